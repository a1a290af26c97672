/*
 * Manages money and item pickups lying on the ground. Creation runs as a thread-pool task: it
 * checks the info array, finds a free spot and queues the new object under a lock. runCreateGGVc
 * then moves queued objects into the live list and the sprite layer. checkGetGG tests ground
 * objects against the player's move block; a hit credits the goods, shows a prompt and moves the
 * object from the sprite layer into the picked-up state. While picked up, drawGetGG paints a
 * rising "+amount" label above the player. After about 20 frames the object drops out of the list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 地面上的物品(金钱、道具)的处理类
 */
public class GG extends MyLayer {
    public static final byte GT_Money = 1;    // 金钱
    public static final byte GT_Item = 2;    // 道具

    /**
     * Lifecycle states: on the ground and collidable, or picked up and showing the floating
     * amount.
     */
    private static final byte State_Ground = 1;
    private static final byte State_Get = 2;

    /**
     * Block id looked up in the icon animation for the pickup box.
     */
    private static final byte Block_GetOn = 2;//碰撞块
    private short amount;
    private byte goodsType;
    private byte offH;
    private byte state;
    private short number;
    /**
     * Every live object, in either state; each object stays here after pickup until its label
     * finishes.
     */
    private static Vector goodsVc = new Vector();
    /**
     * Objects built on worker threads, waiting to be moved into goodsVc; guarded by lock.
     */
    private static Vector createGGVc = new Vector();
    /**
     * Zero-length array used only as a monitor for createGGVc.
     */
    private static byte[] lock = new byte[0];

    /**
     * info layout is {type, amount} for money and {type, number, amount} for items; CreateGG
     * checks these lengths before calling this.
     */
    public GG(short[] info, int x, int y) {


        type = 0;
        layerType = 2;
        //道具类型
        goodsType = (byte) info[0];
        byte avIconNum = 0;
        //数量, 道具有编号，工具类型有识图
        if (goodsType == GT_Money) {
            //0:类型;1:数量
            amount = info[1];
            avIconNum = 1;
        } else if (goodsType == GT_Item) {
            //0:类型;1:编号;2:数量
            number = info[1];
            amount = info[2];
            // The item's table row supplies which icon to show; money uses icon 1.
            short itemIndex = GameData.getIndexByShort(GameData.Item_Num, number);
            avIconNum = GameData.Item_AvIcon[itemIndex];
        }
        // Loads the icon animation from the file name in the icon table at frame 0 of act 0.
        ani = MyTools.loadAni(null, "/icon/" +
                        GameData.AvIcon_File[GameData.getIndexByByte(GameData.AvIcon_Num, avIconNum)],
                MyTools.Pool_Game, false);
        ani.setAct(0);
        ani.setFrame(0);
        setPosition(x, y);
        state = State_Ground;
    }

    public void paint(Graphics g) {

        //设定icon的位置
        short iconX = 0, iconY = 0;
        //设定icon的大小
        short iconSize = ani.getMaxSize()[2];
        //地面
        if (state == State_Ground) {
            iconX = xPosition;
            iconY = yPosition;
        } else if (state == State_Get) {
            //得到数量
            String str = " +" + amount;
            // offH rises one pixel per paint, so the label climbs for 21 frames (0 to 20) and then
            // the object removes itself from goodsVc.
            if (offH <= 20) {
                //自动定位中心坐标
                iconX = (short) (Data.player.xPosition - Tools.myFont.stringWidth(str) / 2);
                iconY = (short) (Data.player.getSpriteStandTop() - offH);
                offH++;
            } else {
                removeGGFromVector(this);
                return;
            }
            g.setColor(0xffffff);
            // The text is offset by half the icon size and placed against the font row spacing, so
            // it sits beside the icon.
            g.drawString(str, iconSize / 2 + iconX,
                    iconY - iconSize / 2 - (Tools.FONT_ROW_SPACE - iconSize) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
        ani.setPosition(iconX, iconY);
        ani.paint(g);
        // Advances the icon animation on every paint.
        ani.nextFrame(true);
    }


    /**
     * Only the pickup block id yields a box, taken from frame 0 of the current act; other ids give
     * null.
     */
    public short[] getBlock(int blockType) {
        short block[] = null;
        if (blockType == Block_GetOn) {
            block = ani.getBlockByActFrame(ani.getActID(), 0, Block_GetOn);
        }
        return block;
    }


    public short[] getMaxSize() {
        return ani.getMaxSize();
    }


    public void paintBlock(Graphics g) {
        ani.paintBlock(g);
    }


    /**
     * 根据对象的类型，得到相对应的物品
     */
    private void getGoods() {
        if (goodsType == GT_Money) {
            Data.teamMoney += amount;
            // Money also counts toward the upload coin total, but only while the current model is
            // MODELTYPE_EXIST.
            if (Data.checkCurModel(Data.MODELTYPE_EXIST)) {
                UploadData.getcoin += amount;
            }
        } else if (goodsType == GT_Item) {
            Item.addItem(number, amount);
        }
    }


    /**
     * 检测角色与地面物品的碰撞
     */
    private void checkBlockByPlayer() {
        // Only ground objects collide, so the goods are credited once.
        if (state == State_Ground && Tools.checkBoxInter(Data.player.getBlock(MySprite.Block_Move),
                this.getBlock(GG.Block_GetOn))) {
            getGoods();

            String itemName = "";
            if (goodsType == GT_Money) {
                itemName = "金钱";
            } else if (goodsType == GT_Item) {
                short index = GameData.getIndexByShort(GameData.Item_Num, number);
                itemName = GameData.Item_Name[index];
            }
            // The prompt text is the goods name plus the amount, for example a money pickup of 50
            // shows the money name followed by " +50".
            SceneCanvas.self.game.scene.addItemPrompt(itemName + " +" + amount, 0);
            // Removed from the sprite layer but kept in goodsVc, so drawGetGG can still paint the
            // label in the picked-up state.
            removeGGFromLayer(this);
            state = State_Get;
        }
    }

    private boolean checkState(byte state) {
        return this.state == state;
    }

    //==========================================================================static
    public static void drawGetGG(Graphics g, int windowX, int windowY) {
        // Moves the origin from world to screen coordinates for the labels and restores it
        // afterwards.
        g.translate(-windowX, -windowY);
        for (int i = 0; i < goodsVc.size(); i++) {
            GG gg = (GG) goodsVc.elementAt(i);
            if (gg.checkState(State_Get)) {
                gg.paint(g);
            }
        }
        g.translate(windowX, windowY);
    }


    /**
     * 检测碰撞并得到物品
     */
    public static void checkGetGG() {
        for (short i = 0; i < goodsVc.size(); i++) {
            GG gg = (GG) goodsVc.elementAt(i);
            if (gg.checkState(State_Ground)) {
                gg.checkBlockByPlayer();
            }
        }
    }


    /**
     * 创建地面物品
     */
    public static void addGGToGroundVector(short[] info, int x, int y, boolean checkBlock) {
        // Creation is deferred, so the object does not appear or collide until a later
        // runCreateGGVc call moves it in.
        ThreadPool.getInstance().addTask(new CreateGG(info, x, y, checkBlock));
    }

    private static void addGGToVector(GG gg) {
        goodsVc.addElement(gg);
        Game.spriteLayer.addSprite(gg);
    }

    private static void removeGGFromLayer(GG gg) {
        Game.spriteLayer.removeSprite(gg);
    }

    private static void removeGGFromVector(GG gg) {
        goodsVc.removeElement(gg);
    }

    /**
     * Drains the queue under the same lock the worker uses, adding each object to goodsVc and the
     * sprite layer, then empties the queue.
     */
    public static void runCreateGGVc() {
        synchronized (lock) {
            if (createGGVc.size() > 0) {
                for (int i = 0; i < createGGVc.size(); i++) {
                    addGGToVector((GG) createGGVc.elementAt(i));
                }
                createGGVc.removeAllElements();
            }
        }
    }

    private static void addGGToCreateGGVc(GG gg, Vector vc) {
        synchronized (lock) {
            vc.addElement(gg);
        }
    }

    public static void clear() {
        // Swaps in new vectors; a creation task still running queues onto the list it was made
        // with, which is no longer read.
        goodsVc = new Vector();
        createGGVc = new Vector();
    }
//==========================================================================threadTask


    private static class CreateGG implements ThreadTask {
        private short[] c_info;
        private short c_x, c_y;
        /**
         * Captures the queue current at creation, so the task adds to that vector even if clear
         * swaps in a new one.
         */
        private Vector c_vc = createGGVc;
        /**
         * When true, a nearby random spot is searched for; when false, the given point is used as
         * is.
         */
        private boolean c_checkBlock;//是否检测碰撞: 是：在附近随机找一个不在地图阻挡上且在场景范围内的位置；否：直接放

        public CreateGG(short[] info, int x, int y, boolean checkBlock) {
            c_info = info;
            c_x = (short) x;
            c_y = (short) y;
            c_checkBlock = checkBlock;
        }

        public void exe() {
            // Money needs at least 2 entries and items at least 3; any other type passes without a
            // check.
            boolean allowAdd = true;
            if (c_info[0] == GT_Money) {
                if (c_info.length >= 2) {
                    allowAdd = true;
                } else {
                    allowAdd = false;
                }
            } else if (c_info[0] == GT_Item) {
                if (c_info.length >= 3) {
                    allowAdd = true;
                } else {
                    allowAdd = false;
                }
            }
            if (allowAdd) {
                short xPos = c_x;
                short yPos = c_y;
                if (c_checkBlock) {
                    byte count = 0;
                    boolean run;
                    do {
                        // Tries a random point within about 8 pixels of the requested one.
                        xPos = (short) MyTools.getRandInt(c_x - 8, c_x + 8);
                        yPos = (short) MyTools.getRandInt(c_y - 8, c_y + 8);
                        boolean checkMap = SceneCanvas.self.game.scene.map.checkBlock(new short[]{xPos, yPos, 0, 0}, 1);
                        boolean checkOut = !MyTools.checkPointBlocks(xPos, yPos, new short[]{0, 0, SceneCanvas.self.game.scene.groundWidth,
                                SceneCanvas.self.game.scene.groundHeight});
                        // A point is rejected if the map reports a block there or if it lies
                        // outside the ground rectangle from 0,0 to groundWidth, groundHeight.
                        run = checkMap || checkOut;
                        if (run) {
                            count++;
                        }
                        // After 10 rejected tries, falls back to the requested point so the loop
                        // always ends.
                        if (count >= 10) {
                            xPos = c_x;
                            yPos = c_y;
                            run = false;
                            System.out.println("循环次数满，强行设置地面物品位置");
                        }
                    } while (run);

                }
                // The object, including its icon load, is built on this worker thread; only the
                // queue insert takes the lock.
                addGGToCreateGGVc(new GG(c_info, xPos, yPos), c_vc);
            } else {
                System.out.println("地面物品信息参数错误！ length : " + (c_info == null ? 0 : c_info.length));
            }

        }

    }


}
