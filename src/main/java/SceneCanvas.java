/*
 * Runs a full-screen canvas game in which a worker thread repaints and sleeps to hold a target
 * frame time, while paint and key input are routed by the static state byte to the logo, music
 * prompt, menu or game scene. Scenes advance from logo to the music prompt, or straight to the
 * menu when music is not allowed, then to play through newGame or loadGame, and each step drops
 * the previous scene reference. Hiding the canvas pauses the loop and stops music; showing it
 * again can put up a touch-to-continue screen that restores the saved state. Static helpers drive
 * one background Music, one script sound, and a pool of three Music objects per sound effect that
 * loadAllSound must build before any effect can be fetched.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.meteoroid.core.MeteoroidActivity;

/**
 * 游戏场景，管理流程
 */
public class SceneCanvas extends Canvas implements Runnable {


    /**
     * Holds the message of the last exception caught in paint or keyPressedEx; drawDebug shows it
     * at the top-left only when Config.debug is on.
     */
    public static String ExceptionInfo; //可检测的异常信息
    public static boolean useNumKey; //使用数字键
    /**
     * setFps turns this into a per-frame delay by integer division, so 35 gives 1000 / 35 = 28 ms.
     */
    public static final byte DefaultFps = 35; // 动画帧数
    public static final byte STATE_NONE = 0; //状态 无
    public static final byte STATE_LOGO = 1; //状态 Logo
    public static final byte STATE_MUSIC = 2; //状态 音乐
    public static final byte STATE_MENU = 4; //状态 菜单
    public static final byte STATE_PLAY = 5; //状态 游戏
    /**
     * Entered only from toGame after a recorded hide; fire or any touch then returns to preState
     * through externalEnter.
     */
    public static final byte STATE_EXTERNAL = 6; //状态 切换
    /**
     * 游戏场景
     **/
    public static byte state = STATE_NONE;
    /**
     * 上一个游戏场景
     **/
    public static byte preState = STATE_NONE;
    /**
     * 游戏对象
     **/
    public static SceneCanvas self = null;
    /**
     * 随机数
     **/
    public static Random ran; //随机数
    /**
     * 当前已触摸的键
     **/
    public int pressedKey[];
    /**
     * 游戏帧率
     **/
    private short delay; //帧率
    /**
     * 游戏帧率
     **/
    private long fps; //帧率
    /**
     * 线程时间控制变量
     **/
    private long frameStartTime, paintEndTime, frameEndTime; //时间变量
    /**
     * 监听是否在程序运行,true-运行中,false-停止运行
     */
    private boolean isRun;
    /**
     * 监听是否在程序暂停,true-暂停状态,false-正常运行
     */
    public boolean isPause;
    /**
     * 游戏界面宽度
     **/
    public short width;
    /**
     * 游戏界面高度
     **/
    public short height;
    /**
     * 线程
     */
    private Thread thread;
    /**
     * 线程的运行步骤，0~127
     */
    public short threadStep; //0 ~ 127
    /**
     * 震动时间值,0或1
     */
    public byte shock;
    /**
     * Logo 场景
     */
    public Logo logo;
    /**
     * 菜单场景
     */
    public Menu menu;
    /**
     * 游戏场景
     */
    public Game game;
    /**
     * 音乐图标
     */
    private Image musicIcon;
    /**
     * 是否界面发生改变
     */
    public boolean isDisplayableChange;

    public SceneCanvas() {
        super();
        setFullScreenMode(true);
        self = this;
        // The loop in run sleeps to fill each frame up to this 28 ms delay.
        setFps(DefaultFps);
        isRun = false;
        isPause = false;
        // The generator is static, so a later canvas reuses it and does not reseed it.
        if (ran == null) {
            ran = new Random();
            ran.setSeed(System.currentTimeMillis());
        }

        // A preset size is used only when both entries are positive, and it is consumed by nulling
        // it, so later canvases read the real canvas size; for example {240, 320} gives width 240
        // and height 320.
        if (Config.screenSize != null && Config.screenSize[0] > 0
                && Config.screenSize[1] > 0) {
            width = Config.screenSize[0];
            height = Config.screenSize[1];
            Config.screenSize = null;
        } else {
            width = (short) super.getWidth();
            height = (short) super.getHeight();
        }
    }

    /**
     * 显示logo界面
     */
    public void showLogo() {
        // Guarded so repeated calls neither reset state nor rebuild an existing Logo; showMusic
        // later nulls logo.
        if (logo == null) {
            state = STATE_LOGO;
            logo = new Logo();
        }
    }

    /**
     * 显示音乐图标
     */
    public void showMusic() {
        // When music is not allowed the prompt is skipped and the menu opens at once; logo is
        // released on both paths.
        if (Config.allowMusic) {
            musicIcon = MyTools.loadImage(null, "/sys/musicicon.png", MyTools.Pool_None, true);
            state = STATE_MUSIC;
        } else {
            showMenu();
        }
        logo = null;
    }

    /**
     * 显示菜单界面
     */
    public void showMenu() {
        menu = new Menu();
        menu.loadStart();
        state = STATE_MENU;
        // The prompt icon is no longer drawn once the menu is active, so its reference is released
        // here.
        musicIcon = null;
    }

    /**
     * 开始新游戏
     */
    public void newGame() {
        // Stored game data is cleared before the new Game is built, and the menu is released only
        // after loadStart returns.
        Game.clearGameData();
        state = STATE_PLAY;
        game = new Game();
        game.loadStart();
        menu = null;
        MyTools.clearAlphaRect();
        if (Data.checkCurModel(0)) {
            UISms.addBuyRecordSmsItem();
        }
    }

    /**
     * 加载存档
     */
    public void loadGame(int recordIndex) {
        // State is parked at STATE_NONE while the record loads, so paint draws only the black
        // background and no input reaches a scene until play begins.
        state = STATE_NONE;
        Game.clearGameData();
        game = new Game();
        // 获取选择的存档下标
        Data.useRecordIndex = (byte) recordIndex;
        // 进行相关存档的读取
        Data.load(recordIndex);

        // The record is already in Data before loadStart runs.
        state = STATE_PLAY;
        game.loadStart();
        menu = null;
        MyTools.clearAlphaRect();
        if (Data.checkCurModel(0)) {
            UISms.addBuyRecordSmsItem();
        }
    }

    /**
     * 启动游戏,线程开始
     */
    public void start() {
        // Both checks stop a second call from starting another loop; stop clears only isRun and
        // leaves thread set, so a later start does not launch a new thread.
        if (thread == null && !isRun) {
            isRun = true;
            thread = new Thread(this);
            thread.start();
            Debug.println("启动游戏主线程");
        }
    }

    /**
     * 停止游戏,线程停止
     */
    public void stop() {
        // run tests isRun at the top of each pass, so the thread ends after the current frame or
        // pause sleep.
        isRun = false;
    }

    /**
     * 渲染方法
     */
    protected void paint(Graphics g) {
        // Shares the canvas lock with keyPressedEx and keyReleasedEx, so scene changes made by key
        // handlers never happen in the middle of a frame.
        synchronized (this) {
            try {
                g.setFont(Tools.myFont);
                g.setColor(0);
                // Clears to black each frame before the scene draws over it.
                g.fillRect(0, 0, width, height);
                if (state == STATE_LOGO) {
                    if (logo != null) {
                        logo.paint(g);
                    }
                } else if (state == STATE_MUSIC) {
                    g.setColor(0x9A735D);
                    g.drawString("是否开启音乐", width / 2, height / 2, Graphics.HCENTER | Graphics.BOTTOM);
                    // The question mark starts at the right edge of the centred question, half its
                    // text width right of centre.
                    g.drawString("？", width / 2 + Tools.myFont.stringWidth("是否开启音乐") / 2, height / 2, Graphics.LEFT | Graphics.BOTTOM);
                    g.setColor(0xFF0000);
                    // The hint stays on one row only if it fits with 10 px to spare on each side;
                    // otherwise it splits into two rows one FONT_ROW_SPACE apart.
                    if (Tools.myFont.stringWidth("关闭音乐可以使游戏更流畅") <= width - 20) {
                        g.drawString("关闭音乐可以使游戏更流畅", width / 2, height / 2 + Tools.FONT_ROW_SPACE, Graphics.HCENTER | Graphics.BOTTOM);
                    } else {
                        g.drawString("关闭音乐", width / 2, height / 2 + Tools.FONT_ROW_SPACE, Graphics.HCENTER | Graphics.BOTTOM);
                        g.drawString("可以使游戏更流畅", width / 2, height / 2 + Tools.FONT_ROW_SPACE * 2, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    // The icon's bottom edge sits one text row plus 5 px above the question's
                    // baseline.
                    g.drawImage(musicIcon, width / 2, height / 2 - Tools.FONT_ROW_SPACE - 5, Graphics.HCENTER | Graphics.BOTTOM);
                    MyTools.drawStrOR(g, "是", "否");
                } else if (state == STATE_MENU) {
                    if (menu != null) {
                        menu.paint(g);
                    }
                } else if (state == STATE_PLAY) {
                    if (game != null) {
                        // The loop thread only calls repaint, so game.run here is the game's sole
                        // per-frame call.
                        game.run(g);
                    }
                } else if (state == STATE_EXTERNAL) {
                    g.setColor(0);
                    g.fillRect(0, 0, width, height);
                    g.setColor(0xFFFFFF);
                    g.drawString("触摸屏幕继续", width / 2, height / 2, Graphics.HCENTER | Graphics.BOTTOM);
                }
                // Messages, debug text and the network service overlay are drawn after the scene
                // so they sit on top.
                Message.drawMsg(g);
                drawDebug(g);
                // threadStep advances once per painted frame and runs 0 to 126; reaching 127
                // resets it to 0.
                threadStep++;
                if (threadStep >= 127) {
                    threadStep = 0;
                }
                // shock toggles whenever the step is a multiple of 4, so it holds each value for
                // four frames, except across the wrap, where 124 is followed by 125, 126 and 0, a
                // span of three.
                if ((self.threadStep % 4) == 0) {
                    if (shock == 0) {
                        shock = 1;
                    } else {
                        shock = 0;
                    }
                }
                NetCenter.drawService(g);
            } catch (Exception e) {
                // Exceptions are caught per frame so one failing frame does not end the loop
                // thread.
                ExceptionInfo = e.getMessage();
                e.printStackTrace();
            }
        }
    }

    /**
     * Debug线下检测代码
     */
    private void drawDebug(Graphics g) {
        g.setColor(0xFF0000);
        if (Config.debug) {
            // Free and total heap are shown in KB, since shifting by 10 divides by 1024; 524288
            // bytes shows as 512.
            g.drawString("内存:" + (Runtime.getRuntime().freeMemory() >> 10) + "/"
                    + (Runtime.getRuntime().totalMemory() >> 10), 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
            if (ExceptionInfo != null) {
                g.setColor(0xFFFFFF);
                g.drawString(ExceptionInfo, 0, 0, Graphics.LEFT | Graphics.TOP);
            }
        }
        if (Config.debug || Debug.Cheat_Fsp) {
            // The FPS line is drawn one text row above the memory line.
            g.drawString("FPS:" + fps, 2, height - Tools.FONT_ROW_SPACE - 2, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * 按键触发
     **/
    protected void keyPressed(int keyCode) {
        // How raw codes map to actions depends on useNumKey.
        int gameAction = getActionByCode(keyCode);
        keyPressedEx(gameAction);
    }

    /**
     * 按键触发
     **/
    protected void keyPressedEx(int gameAction) {
        synchronized (this) {
            try {
                // The key is recorded before any early return, so it still counts for
                // checkPressedKey while a service or message takes the input; a key already held
                // is not added twice.
                if (!Tools.intArrContain(pressedKey, gameAction)) {
                    pressedKey = Tools.addToIntArr(pressedKey, gameAction);
                }
                // The network service takes precedence over messages, and either one swallows the
                // key before any scene sees it.
                if (NetCenter.inService()) {
                    return;
                }
                if (Message.keyMsg(gameAction)) {
                    return;
                }
                if (state == STATE_LOGO) {
                    if (logo != null) {
                        logo.keyPressed(gameAction);
                    }
                } else if (state == STATE_MUSIC) {
                    // Fire is accepted here as well as the left soft key, and turning music on
                    // also sets the volume to 50 percent.
                    if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
                        Data.musicSwitch = true;
                        Data.soundSwitch = true;
                        MeteoroidActivity.self.setVolumePercent(50);
                        showMenu();
                    } else if (gameAction == Key.RIGHT_SOFT) {
                        showMenu();
                    }
                } else if (state == STATE_MENU) {
                    if (menu != null) {
                        menu.keyPressed(gameAction);
                    }
                } else if (state == STATE_PLAY) {
                    if (game != null) {
                        game.keyPressed(gameAction);
                    }
                } else if (state == STATE_EXTERNAL) {
                    // On the resume screen only fire continues; every other key is ignored.
                    if (gameAction == Canvas.FIRE) {
                        externalEnter();
                    }
                }
            } catch (Exception e) {
                ExceptionInfo = e.getMessage();
                e.printStackTrace();
            }
        }
    }

    /**
     * 按键松开
     **/
    protected void keyReleased(int keyCode) {
        int gameAction = getActionByCode(keyCode);
        keyReleasedEx(gameAction);
    }

    /**
     * 按键松开
     **/
    public void keyReleasedEx(int gameAction) {
        synchronized (this) {
            // toGame also sets pressedKey to null, so keys held while hidden are forgotten even
            // without a release.
            if (Tools.intArrContain(pressedKey, gameAction)) {
                pressedKey = Tools.removeNumberFromIntArr(pressedKey, gameAction);
            }
        }
    }

    /**
     * 检查键
     */
    public boolean checkPressedKey(int gameAction) {
        // Reads through self, the most recently constructed canvas, not through this.
        return Tools.intArrContain(self.pressedKey, gameAction);
    }

    /**
     * 获取游戏键值
     */
    private int getActionByCode(int keyCode) {
        int gameAction = 0;
        // useNumKey selects Key.getGameAction with false; otherwise Key.getGameKey maps the code.
        if (useNumKey) {
            gameAction = Key.getGameAction(keyCode, false);
        } else {
            gameAction = Key.getGameKey(keyCode);
        }
        return gameAction;
    }

    /**
     * 指针按下
     **/
    public void pointerPressed(int x, int y) {
        // Messages get touches before the network service check, the reverse of the key path's
        // order.
        if (Message.pointerMsg(x, y)) {
            return;
        }
        if (NetCenter.inService()) {
            return;
        }
        // Any touch resumes from the resume screen, wherever it lands.
        if (state == STATE_EXTERNAL) {
            externalEnter();
            return;
        }
        // Builds 50 px corner squares as x, y, width, height; on a 240 by 320 screen the
        // bottom-left square is {0, 270, 50, 50} and acts as the left soft key, while the
        // bottom-right square is {190, 270, 50, 50} and acts as the right soft key.
        byte size = 50;
        short[] okArea = new short[]{0, (short) (height - size), size, size};
        short[] returnArea = new short[]{(short) (width - size), (short) (height - size), size, size};
        short[] debugArea = new short[]{(short) (width - size), 0, size, size};
        if (MyTools.checkPointBlocks(x, y, okArea)) {
            keyPressedEx(Key.LEFT_SOFT);
        } else if (MyTools.checkPointBlocks(x, y, returnArea)) {
            keyPressedEx(Key.RIGHT_SOFT);
        } else {
            MyTools.checkPointBlocks(x, y, debugArea);
            // Touches outside both soft-key corners reach only the menu or the game; the logo and
            // music prompt get none.
            if (state == STATE_MENU) {
                if (menu != null) {
                    menu.pointerPressed(x, y);
                }
            } else if (state == STATE_PLAY) {
                if (game != null) {
                    game.pointerPressed(x, y);
                }
            }
        }
    }

    /**
     * 指针拖拽
     **/
    public void pointerDragged(int x, int y) {
        // Drags are dropped while the service runs, but pointerReleased has no such check, so
        // releases still reach the scene.
        if (NetCenter.inService()) {
            return;
        }
        if (state == STATE_MENU) {
            if (menu != null) {
                menu.pointerDragged(x, y);
            }
        } else if (state == STATE_PLAY) {
            if (game != null) {
                game.pointerDragged(x, y);
            }
        }
    }

    /**
     * 指针释放
     **/
    public void pointerReleased(int x, int y) {
        if (state == STATE_MENU) {
            if (menu != null) {
                menu.pointerReleased(x, y);
            }
        } else if (state == STATE_PLAY) {
            if (game != null) {
                game.pointerReleased(x, y);
            }
        }
    }

    /**
     * 游戏主循环函数,不断重绘屏幕.
     */
    public void run() {
        // Sleep fills each frame up to delay; with a 28 ms delay, a 10 ms paint sleeps 18 ms and
        // fps reads 1000 / 28 = 35, while a 40 ms paint skips the sleep and reads 1000 / 40 = 25.
        while (isRun) {
            if (!isPause) {
                frameStartTime = System.currentTimeMillis();
                repaint();
                serviceRepaints();
                paintEndTime = System.currentTimeMillis();

                if (paintEndTime - frameStartTime < delay) {
                    try {
                        Thread.sleep(delay - (paintEndTime - frameStartTime));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                frameEndTime = System.currentTimeMillis();
                // Skipping a zero-length frame avoids dividing by zero, and fps keeps its previous
                // value.
                if (frameEndTime > frameStartTime) {
                    fps = 1000 / (frameEndTime - frameStartTime);
                }
            } else {
                // While paused the loop polls every 2 s, so the first frame after resuming can lag
                // by up to that long.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 可显示方法
     */
    protected void showNotify() {
        toGame();
    }

    /**
     * 隐藏方法
     */
    protected void hideNotify() {
        toExternal();
    }

    /**
     * 跳转到外部程序
     */
    public void toExternal() {
        // preState is saved only on the first hide after a resume and not during a deliberate
        // display change; it is never set to STATE_EXTERNAL, so repeated hides keep the real
        // scene.
        if (!Main.pauseAppHideNotify && !isDisplayableChange) {
            Main.pauseAppHideNotify = true;
            if (state != STATE_EXTERNAL) {
                preState = state;
            }
        }
        stopMusic();
        isPause = true;
    }

    /**
     * 重新回到游戏
     */
    public void toGame() {
        // After a recorded hide, music waits until externalEnter; otherwise it resumes at once.
        if (Main.pauseAppHideNotify) {
            Main.pauseAppHideNotify = false;
            state = STATE_EXTERNAL;
        } else {
            playMusic();
        }
        // Clearing the held keys drops any whose release was missed while the canvas was hidden.
        pressedKey = null;
        isDisplayableChange = false;
        isPause = false;
    }

    /**
     * 通知进入
     */
    private void externalEnter() {
        playMusic();
        state = preState;
    }

    /////////////////////////////////////////////////////
    ////////////////////音频方法块////////////////////////
    /////////////////////////////////////////////////////

    /**
     * 设置游戏帧率
     *
     * @param fpsChange 游戏帧率
     */
    public void setFps(int fpsChange) {
        // Integer division: 35 gives 28 ms, 60 gives 16 ms, and zero throws ArithmeticException.
        delay = (short) (1000 / fpsChange);
    }

    /**
     * 获取游戏帧率
     *
     * @return 当前游戏帧率
     */
    public long getFps() {
        return fps;
    }

    /**
     * 主音乐对象
     */
    private static Music music;

    /**
     * 播放主音乐
     *
     * @param fileName
     */
    public static void playMusicByFile(String fileName) {
        if (GameData.music) {
            // Background music files are resolved under /music/.
            playMusicByPath("/music/" + fileName);
        }
    }

    /**
     * 播放主音乐
     *
     * @param path
     */
    public static void playMusicByPath(String path) {
        if (GameData.music) {
            if (path != null && !path.equals("")) {
                // One Music object is reused; it is stopped and closed before it takes the new
                // path, and it is given a loop count of -1 where pooled effects get 1.
                if (music == null) {
                    music = new Music();
                } else {
                    music.stopSound();
                    music.close();
                }
                music.setSound(path);
                music.setLoopCount(-1);
                music.setVolume(MeteoroidActivity.self.getVolumePercent());
                playMusic();
            } else {
                System.out.println("背景音乐路径错误！");
            }
        }
    }

    /**
     * 播放主音乐
     */
    public static void playMusic() {
        if (GameData.music) {
            if (music != null) {
                // This both starts and stops music, so calling it after the switch or the volume
                // changes applies the new setting.
                if (Data.musicSwitch && MeteoroidActivity.self.getVolumePercent() > 0) {
                    music.playSound();
                } else {
                    music.stopSound();
                }
            }
        }
    }

    /**
     * 停止主音乐
     */
    public static void stopMusic() {
        if (GameData.music) {
            if (music != null) {
                music.stopSound();
            }
        }
    }

    /**
     * 脚本小音乐
     */
    private static Music specialSound;

    /**
     * 脚本小音乐
     *
     * @param path
     * @param amount
     */
    public static void playSpecialSound(String path, int amount) {
        if (GameData.music) {
            // Script sounds follow the music switch, not the sound switch, and play only when the
            // volume is above zero.
            if (Data.musicSwitch && MeteoroidActivity.self.getVolumePercent() > 0) {
                if (path != null && !path.equals("")) {
                    if (specialSound == null) {
                        specialSound = new Music();
                    } else {
                        specialSound.stopSound();
                        specialSound.close();
                    }
                    specialSound.setSound(path);
                    specialSound.setLoopCount(amount);
                    specialSound.setVolume(MeteoroidActivity.self.getVolumePercent());
                    specialSound.playSound();
                } else {
                    System.out.println("脚本音效路径错误！");
                }
            }
        }
    }

    /**
     * 播放音效
     *
     * @param fileName 音效文件名
     */
    public static void playSound(String fileName) {
        if (GameData.sound && Data.soundSwitch && MeteoroidActivity.self.getVolumePercent() > 0) {
            playSound(getSoundByFile(fileName));
        }
    }

    /**
     * 播放音效
     *
     * @param sound 对象sound
     */
    public static void playSound(Music sound) {
        if (GameData.sound && sound != null) {
            if (Data.soundSwitch && MeteoroidActivity.self.getVolumePercent() > 0) {
                sound.setVolume(MeteoroidActivity.self.getVolumePercent());
                sound.playSound();
            }
        }
    }

    /**
     * 获取音频对象，编号
     *
     * @param num
     * @return sound音频对象
     */
    public static Music getSoundByNum(short num) {
        Music sound = null;
        if (GameData.sound && Data.soundSwitch && MeteoroidActivity.self.getVolumePercent() > 0) {
            // Numbers of zero or below return null; otherwise the file name is found through the
            // index of num in Music_Num.
            if (num > 0) {
                String fileName = GameData.Music_File[GameData.getIndexByByte(GameData.Music_Num, num)];
                sound = getSoundByFile(fileName);
            }
        }
        return sound;
    }

    /**
     * 获取音频对象，文件名
     *
     * @param fileName
     * @return sound音频对象
     */
    private static Music getSoundByFile(String fileName) {
        Music sound = null;
        if (GameData.sound && Data.soundSwitch && MeteoroidActivity.self.getVolumePercent() > 0) {
            if (fileName != null && !fileName.equals("")) {
                // Effect i owns pool slots 3i to 3i+2, and its counter cycles 0, 1, 2, 0; for
                // soundIndex 2 with counter 1 the result is sObjArr[7] and the counter becomes 2,
                // so three requests in a row for one effect get different Music objects.
                short soundIndex = GameData.getIndexByStr(sFileArr, fileName);
                if (soundIndex >= 0) {
                    sound = sObjArr[soundIndex * 3 + sIndexArr[soundIndex]];
                    sIndexArr[soundIndex]++;
                    if (sIndexArr[soundIndex] > 2) {
                        sIndexArr[soundIndex] = 0;
                    }
                }
            }
        }
        return sound;
    }

    /**
     * 音效文件名数组
     */
    private static String sFileArr[];
    /**
     * 音效句柄
     */
    private static Music sObjArr[];
    /**
     * 音效循环句柄
     */
    private static byte sIndexArr[];

    /**
     * 加载音效
     */
    public static void loadAllSound() {
        if (GameData.sound) {
            for (int i = 0; GameData.Music_Num != null && i < GameData.Music_Num.length; i++) {
                // Only entries of type 1 or 2 are pooled, and Music_Type and Music_File are read
                // at the same index as Music_Num.
                if (GameData.Music_Type[i] == 1 || GameData.Music_Type[i] == 2) {
                    sFileArr = Tools.addToStrArr(sFileArr, GameData.Music_File[i]);
                }
            }
            if (sFileArr != null) {
                // Three Music objects per effect file, each pointed at /music/ plus the file name
                // and set to loop once.
                sObjArr = new Music[sFileArr.length * 3];
                for (int i = 0; sFileArr != null && i < sFileArr.length; i++) {
                    for (int j = 0; j < 3; j++) {
                        sObjArr[i * 3 + j] = new Music();
                        sObjArr[i * 3 + j].setSound("/music/" + sFileArr[i]);
                        sObjArr[i * 3 + j].setLoopCount(1);
                    }
                }
                // One rotation counter per effect, starting at slot 0.
                sIndexArr = new byte[sFileArr.length];
            }
        }
    }
}
