/*
 * Implements the player-controlled sprite. The constructor reads the role's stats and starting
 * weapons and items from a team text file. input() and checkRoll() turn key state into walking,
 * dodge rolls, box pushing and pulling, or attacks, and run() advances weapons and the
 * invincibility, infinite-stamina and poison timers, regenerates stamina and checks
 * scripted-battle victory. Hit points and stamina live in the data array, while useEquipWeapon
 * (the equipped weapon) and atkWeapon (the weapon that actually fires, possibly the knife) drive
 * which animation block setAct selects. readGameRes must run first, because it creates Data.player
 * and loads the static animations that the paint helpers and the static save/load wrappers use.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MyPlayer extends MySprite {

    /**
     * Action codes 0..6 are body actions with four directions each; codes 7..26 are weapon pairs
     * where each stand code is followed by its attack code, matching a weapon's aniNum and aniNum
     * + 1.
     */
    private static final byte Stand = 0;
    private static final byte Walk = 1;
    private static final byte Roll = 2;
    private static final byte Beatk = 3;
    private static final byte Push = 4;
    private static final byte Pull = 5;
    private static final byte Died = 6;
    private static final byte KnifeStand = 7;
    private static final byte KnifeAtk = 8;
    private static final byte PistolStand = 9;
    private static final byte PistolAtk = 10;
    private static final byte ShootGunStand = 11;
    private static final byte ShootGunAtk = 12;
    private static final byte SmallMachineGunStand = 13;
    private static final byte SmallMachineGunAtk = 14;
    private static final byte BazookaStand = 15;
    private static final byte BazookaAtk = 16;
    private static final byte MP5Stand = 17;
    private static final byte MP5Atk = 18;
    private static final byte GrenadeStand = 19;
    private static final byte GrenadeAtk = 20;
    private static final byte MineStand = 21;
    private static final byte MineAtk = 22;
    private static final byte FlamethrowerStand = 23;
    private static final byte FlamethrowerAtk = 24;
    private static final byte BigMachinaGunStand = 25;
    private static final byte BigMachinaGunAtk = 26;
    public static final byte KNIFE_ONE = 5;
    public static final byte KNIFE_TWO = 11;
    /**
     * With the maximum stamina fixed at 100, a full bar allows three rolls. checkRoll requires
     * this amount and deducts it unless infinite stamina is active.
     */
    private static final byte RollUsePhysical = 30;//闪避所需的体力
    /**
     * Index-aligned with GunAtk: entry i of each holds the stand and attack codes of the same
     * weapon. getStateByActId uses both tables to tell weapon actions from body actions.
     */
    private static final byte[] GunStand = {
        KnifeStand, PistolStand, ShootGunStand, SmallMachineGunStand, BazookaStand,
        MP5Stand, GrenadeStand, MineStand, FlamethrowerStand, BigMachinaGunStand
    };
    private static final byte[] GunAtk = {
        KnifeAtk, PistolAtk, ShootGunAtk, SmallMachineGunAtk, BazookaAtk,
        MP5Atk, GrenadeAtk, MineAtk, FlamethrowerAtk, BigMachinaGunAtk
    };
    /**
     * One point is added per interval, but the timer restarts only on the run call after the
     * increment, so each point takes at least 100 ms plus one tick. A refill from 0 to 100
     * therefore takes over 10 seconds.
     */
    private static final short RecoverPhysicalTime = 100;//恢复体力的间隔（毫秒）
    /**
     * Labels are index-aligned with the Data_* constants below.
     */
    public static final String[] dataName = new String[]{"最大血量", "当前血量", "最大体力", "当前体力"};
    public static final byte Data_MaxHp = 0;
    public static final byte Data_CurHp = 1;
    public static final byte Data_MaxPhysical = 2;
    public static final byte Data_CurPhysical = 3;
    public static final byte DataLength = 4;
    /**
     * Indexed by the Data_* constants with length DataLength. loadData replaces the whole array.
     */
    public int[] data;//血量与体力数据
    /**
     * Base speed from the team file. setState restores speed to it for standing and walking and
     * derives the roll speed from it.
     */
    private byte waitSpeed;
    private Weapon useEquipWeapon;//正在使用的装备
    /**
     * Either the knife or useEquipWeapon, chosen per attack in weaponAtk. setAtkWeapon binds it to
     * this player as owner.
     */
    private Weapon atkWeapon;//可供攻击的武器
    /**
     * Found lazily in Data.teamEquip on the first weaponAtk call, and cleared again by
     * removeAllEquip.
     */
    private Knife knife;//随身刀
    /**
     * Set true once loadData has restored a saved position.
     */
    public boolean isLoadGamePos;
    /**
     * True only while checkRoll probes the scene for blocks. During that probe
     * checkTacticsBySprite returns TACTICS_SKIP for ordinary enemies.
     */
    private boolean checkRollEnemy;
    private Animate invincibleAni;
    private boolean inInvincible;
    /**
     * startInvTime and invincibleTime are in milliseconds; runInv ends the effect once their sum
     * has passed.
     */
    private long startInvTime;
    private int invincibleTime;
    private long startInfPhyTime;
    private boolean inInfPhy;
    /**
     * Duration in seconds. setInfPhysicalTime casts to byte, so only values 0..127 keep their
     * meaning.
     */
    private byte infPhysicalTime;
    private long startPoiTime;
    private boolean inPoisoning;
    /**
     * Poison duration in seconds, held in a byte like infPhysicalTime.
     */
    private byte poiTime;
    /**
     * The team-file hit point value, kept so recoverData can reset the maximum after it has
     * changed.
     */
    private int maxHpData;//最大血量初始值
    /**
     * The static animations are shared and loaded once in readGameRes. indAni marks the aim
     * target, proButton3 is the key prompt and loadBul is the reload indicator.
     */
    private static Animate indAni;
    private static Animate proButton3;//按键提示动画
    private static Animate loadBul;
    /**
     * runCheckKey and runCheckTime hold the last direction key pressed and when, for double-tap
     * roll detection in checkRoll.
     */
    private int runCheckKey;
    private long runCheckTime;
    /**
     * Zero means no regeneration interval is being timed.
     */
    private long startRecoverPhysicalTime;//开始恢复体力的时间
    /**
     * An item number, not an index into the item tables; zero or below means no shortcut item is
     * set.
     */
    private int shortCutItemNum;

    public MyPlayer(int x, int y, int dir) {
        // The role block lies between "role:" and "roleEnd" in the team file, and its properties
        // give the role number, speed, hit points and money.
        String teamFile = Tools.readUTFFile("/data/team.txt");
        String content = Tools.getSubString(teamFile, "role:", "roleEnd");
        // roleIndex is the role number's position in Scene.Role_Num; the same index picks the
        // animation file from Scene.Role_File, so the two arrays are parallel.
        short roleIndex = GameData.getIndexByShort(Scene.Role_Num,
                Tools.getShortProperty(content, "编号"));
        id = Scene.Role_Num[roleIndex];
        name = Scene.getRoleName(id);
        waitSpeed = Tools.getByteProperty(content, "速度");
        speed = waitSpeed;
        data = new int[DataLength];
        data[Data_MaxHp] = Tools.getIntProperty(content, "血量");
        maxHpData = data[Data_MaxHp];
        data[Data_CurHp] = data[Data_MaxHp];
        // Maximum stamina is always 100 and is not read from the team file.
        data[Data_MaxPhysical] = 100;
        data[Data_CurPhysical] = data[Data_MaxPhysical];
        // Loading the player also sets the team's money as a side effect.
        Data.teamMoney = Tools.getIntProperty(content, "金钱");
        Animate ani = MyTools.loadAni(null, "/role/" + Scene.Role_File[roleIndex], MyTools.Pool_Game, true);
        // initSprite has to come before readTeamItems, since that method ends with setState and
        // needs the animation and data already in place.
        initSprite(ST_PLAYER, ani, waitSpeed, x, y, STATE_STAND, dir);
        readTeamItems(teamFile);
    }

    /**
     * Resets the maximum to the team-file value and refills hit points and stamina. recoverState
     * keeps the current maxima instead.
     */
    public void recoverData() {
        data[Data_MaxHp] = maxHpData;
        data[Data_CurHp] = data[Data_MaxHp];
        data[Data_MaxPhysical] = 100;
        data[Data_CurPhysical] = data[Data_MaxPhysical];
    }

    private void readTeamItems(String teamFile) {
        // Each listed number creates a weapon, registers it, marks it equipped and puts it on.
        // Because putOnWeapon replaces the current one, the last listed weapon ends up as
        // useEquipWeapon.
        short[] curEquipNum = Tools.getShortArrProperty(
                Tools.getSubString(teamFile, "curEquip:", "end"), "武器");
        for (int i = 0; curEquipNum != null && i < curEquipNum.length; i++) {
            Weapon equipWeapon = Weapon.createEquipByNum(curEquipNum[i]);
            Weapon.addEquipToArr(equipWeapon);
            equipWeapon.setState(Weapon.STATE_EQUIP);
            putOnWeapon(equipWeapon);
        }
        // Bag weapons are registered but not equipped. Their type in GameData.Wea_Type decides
        // whether a Knife or a Gun object is built.
        short[][] bagEquipArr = Tools.getShortLineArrEx2(teamFile, "bagEquip:", "end", "=");
        for (int i = 0; i < bagEquipArr.length; i++) {
            for (int n = 0; bagEquipArr[i] != null && n < bagEquipArr[i].length; n++) {
                short index = GameData.getIndexByShort(GameData.Wea_Num, bagEquipArr[i][n]);
                if (GameData.Wea_Type[index]
                        == Weapon.Weapon_Knife) {
                    Weapon.addEquipToArr(new Knife(bagEquipArr[i][n]));
                } else {
                    Weapon.addEquipToArr(new Gun(bagEquipArr[i][n]));
                }
            }
        }
        // Each row holds an item, and run reads column 0 as the item number when refilling the
        // shortcut.
        Data.teamItems = Tools.getIntLineArrEx2(teamFile, "bagItem:", "end", "=");
        setState(STATE_STAND);
    }

    @Override
    public void paint(Graphics g) {
        paintBody(g);
        drawAim(g);
        drawLoadBul(g);
        drawDebug(g);
        paintInv(g);
    }

    @Override
    public void run() {
        Ammo.runAmmo();
        runWeapon();
        bodyData();
        runInv();
        setAimSprite();
        //恢复体力
        if (data[Data_CurPhysical] < data[Data_MaxPhysical]) {
            if (startRecoverPhysicalTime == 0) {
                startRecoverPhysicalTime = System.currentTimeMillis();
            } else {
                //经过一定时间，恢复一点点
                if (System.currentTimeMillis() - startRecoverPhysicalTime >= RecoverPhysicalTime) {
                    data[Data_CurPhysical]++;
                    startRecoverPhysicalTime = 0;
                }
            }
        }
        // Victory is checked only while a scripted battle is active and the player is alive.
        if (Game.inScriptBattle && actState != STATE_DIED) {
            //线式战斗胜利
            boolean enemyClear = false;
            // Type 1 is won when no enemy attack is in progress and no living enemy remains.
            if (Game.scriptBattleType == 1) {
                if (!EnAtk.inEnAtk() && !Enemy.checkHaveLiveEnemy()) {
                    enemyClear = true;
                }
            }
            //敌人血量低于指定百分比时战胜
            boolean enemyHpLow = false;
            if (Game.scriptBattleType == 2) {
                // The remaining hit points are converted to a whole percentage: hp 30 of maxHp 200
                // gives 15, which wins when scriptBattleResidueHp is 20.
                int curHp = Game.scriptBattleEnemy.hp * 100 /Game.scriptBattleEnemy.maxHp;
                if (curHp <= Game.scriptBattleResidueHp) {
                    enemyHpLow = true;
                }
            }
            // Victory also waits until no enemy bullet is in flight. The battle data is cleared
            // before the next script runs, so this branch fires only once.
            if ((enemyClear || enemyHpLow) && !Ammo.checkHavaEnemyBullet()) {
                Game.clearScriptBattleData();
                setState(STATE_STAND);
                SceneCanvas.self.game.eventManager.nextScript(0, 0);
                System.out.println("脚本战斗结束！");
            }
        }
        // The stored duration is in seconds, so it is multiplied by 1000 to compare with the
        // millisecond clock.
        if (inInfPhy && System.currentTimeMillis()
                - startInfPhyTime >= infPhysicalTime * 1000) {
            inInfPhy = false;
            startInfPhyTime = 0;
            infPhysicalTime = 0;
        }
        if (inPoisoning
                && System.currentTimeMillis() - startPoiTime >= poiTime * 1000) {
            removePoisoning();
        }
        //当使用的快捷道具用完时，由系统自定道具补上
        if (Data.openShortCutUI && (shortCutItemNum <= 0 || Item.getItemCount(shortCutItemNum) == 0)) {
            for (int i = 0; Data.teamItems != null && i < Data.teamItems.length; i++) {
                short itemIndex = GameData.getIndexByShort(GameData.Item_Num, Data.teamItems[i][0]);
                byte itemType = GameData.Item_Type[itemIndex];
                if (itemType == 1
                        && (GameData.Item_Function[itemIndex][0] == 1
                        || GameData.Item_Function[itemIndex][0] == 2)) {
                    shortCutItemNum = Data.teamItems[i][0];
                    break;
                }
            }
        }
        //当血量小于等于总血量的1/4时，屏幕闪烁红光
        if (data[Data_CurHp] <= data[Data_MaxHp] / 4) {
            if (SceneCanvas.self.threadStep % 4 == 0) {
                SceneCanvas.self.game.scene.showFlashFrame(0x9c0000);
            }
        }
    }

    private void drawDebug(Graphics g) {
        // Debug builds print the current hit points above the sprite's head.
        if (Config.debug) {
            g.setColor(0xffffff);
            g.drawString("血量：" + data[Data_CurHp],
                    xPosition, getSpriteStandTop(), Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Called for a direction key press. A second press of the same key within 399 ms tries to
     * start a roll, and any other press starts walking.
     */
    public void checkRoll(int gameAction) {
        if (checkAction()) {
            long nowTime = System.currentTimeMillis();
            // For example, LEFT at 1000 ms and LEFT again at 1300 ms gives 300 < 399, so a roll is
            // tried; LEFT then RIGHT resets the sequence instead.
            if (runCheckTime > 0 && nowTime - runCheckTime < 399 && gameAction == runCheckKey) {
                // The one-step offset in the key's direction is used only to probe for a scene
                // block before rolling.
                int moveW = 0;
                int moveH = 0;
                if (runCheckKey == Canvas.LEFT) {
                    moveW = -speed;
                } else if (runCheckKey == Canvas.RIGHT) {
                    moveW = speed;
                } else if (runCheckKey == Canvas.UP) {
                    moveH = -speed;
                } else if (runCheckKey == Canvas.DOWN) {
                    moveH = speed;
                }
                // Raised only around the block probe, so checkTacticsBySprite lets ordinary
                // enemies be rolled through.
                checkRollEnemy = true;
                // If stamina is below 30 or the step is blocked, the double tap does nothing and
                // the current state is kept.
                if (data[Data_CurPhysical] >= RollUsePhysical
                        && !checkSceneBlock(this, getBlock(Block_Move), moveW, moveH)) {
                    //消耗体力后才能闪去
                    setState(STATE_ROLL);
                    // Infinite stamina still requires 30 stamina to roll but consumes none.
                    if (inInfPhy) {
                        System.out.println("无限体力中。。。");
                    } else {
                        data[Data_CurPhysical] -= RollUsePhysical;
                    }
                }
                checkRollEnemy = false;
            } else {
                setState(STATE_WALK);
            }
            // Stored on every press, so a double tap is always measured from the latest press.
            runCheckTime = nowTime;
            runCheckKey = gameAction;
        }
    }

    /**
     * Polled each tick. Only one key is handled in the order LEFT, RIGHT, UP, DOWN, FIRE, so fire
     * works only when no direction is held. Direction codes are 0 down, 1 up, 2 left and 3 right.
     */
    public void input() {
        if (checkAction()) {
            byte moveDir = -1;
            if (SceneCanvas.self.checkPressedKey(Canvas.LEFT)) {
                moveDir = 2;
            } else if (SceneCanvas.self.checkPressedKey(Canvas.RIGHT)) {
                moveDir = 3;
            } else if (SceneCanvas.self.checkPressedKey(Canvas.UP)) {
                moveDir = 1;
            } else if (SceneCanvas.self.checkPressedKey(Canvas.DOWN)) {
                moveDir = 0;
            } else if (SceneCanvas.self.checkPressedKey(Canvas.FIRE)) {
                weaponAtk();
            } else {
                if (actState == STATE_WALK) {
                    setState(STATE_STAND);
                }
            }
            // While a box is grabbed, movement is allowed only in the box's permitted directions.
            // Moving in Box.roleDirByBox pulls and any other permitted direction pushes.
            if (Box.checkBoxInMove()) {
                if (moveDir >= 0 && Tools.intArrContain(Box.canMoveDirArr, moveDir)) {
                    if (moveDir == Box.roleDirByBox) {
                        //拉箱子
                        if (!Box.checkBoxMoveBlock(moveDir, Game.boxArr[Box.moveBoxIndex], this)) {
                            // When pulling, the player moves before the box; when pushing, the box
                            // moves first. In both cases the one in front moves before the one
                            // behind it.
                            setMoveState(STATE_PULL);
                            move(moveDir);
                            Box.moveBox(moveDir);
                        } else {
                            System.out.println("不满足拉动条件，方向 ： " + moveDir);
                        }
                    } else {
                        //推箱子
                        if (!Box.checkBoxMoveBlock(moveDir, this, Game.boxArr[Box.moveBoxIndex])) {
                            Box.moveBox(moveDir);
                            setMoveState(STATE_PUSH);
                            move(moveDir);
                        } else {
                            System.out.println("不满足推动条件，方向 ： " + moveDir);
                        }
                    }
                } else {
                    //不支持推拉时直接停止
                    if (actState == STATE_PULL) {
                        setState(STATE_PULL_STAND);
                    } else if (actState == STATE_PUSH) {
                        setState(STATE_PUSH_STAND);
                    }
                }
            } else if (moveDir >= 0) {
                move(moveDir);
            }
        } else if (actState == STATE_ROLL) {
            //翻滚，直接不考虑其它动作
            setMoveState(STATE_ROLL);
            move(currentDirect);
        }
        //处理连续攻击状态为false
        if (!SceneCanvas.self.checkPressedKey(Canvas.FIRE)
                && atkWeapon != null) {
            atkWeapon.updContunue(false);
        }
    }

    /**
     * The equipped weapon also runs when a different weapon is attacking, for example a gun
     * reloading while the knife is in use. Weapons are compared by id.
     */
    private void runWeapon() {
        if (atkWeapon != null) {
            atkWeapon.run();
            if (useEquipWeapon != null && atkWeapon.id != useEquipWeapon.id) {
                useEquipWeapon.run();
            }
        }
    }

    /**
     * Chooses the attacking weapon and fires it. The knife is used when an aimable living enemy or
     * a breakable closed box is within 35 units, and the equipped weapon otherwise.
     */
    public void weaponAtk() {
        if (knife == null) {
            for (int i = 0; Data.teamEquip != null && i < Data.teamEquip.length; i++) {
                if (Data.teamEquip[i].weaponType == Weapon.Weapon_Knife) {
                    knife = (Knife) Data.teamEquip[i];
                    break;
                }
            }
        }
        //小怪半径范围内用刀攻击，否则攻击使用的武器
        if (knife != null) {
            boolean reactionResult = false;
            // Distances are measured from the player's position to the target's position, in the
            // same units as xPosition and yPosition.
            final byte reactionDis = 35;
            short i;
            //检测怪物
            for (i = 0; i < Enemy.enemyVc.size(); i++) {
                Enemy enemy = (Enemy) Enemy.enemyVc.elementAt(i);
                if (enemy.checkCanAim()
                        && enemy.actState != STATE_DIED
                        && enemy.visible
                        && Tools.getDistance(enemy.xPosition, enemy.yPosition, xPosition, yPosition) < reactionDis) {
                    reactionResult = true;
                    break;
                }
            }
            //检测箱子
            if (!reactionResult) {
                for (i = 0; Game.boxArr != null && i < Game.boxArr.length; i++) {
                    if (Tools.intArrContain(Game.boxArr[i].opType, Box.Op_Fracture)
                            && Game.boxArr[i].ani.getActID() == Box.Ani_Close
                            && Tools.getDistance(Game.boxArr[i].xPosition, Game.boxArr[i].yPosition,
                            xPosition, yPosition) < reactionDis) {
                        reactionResult = true;
                        break;
                    }
                }
            }
            // setAtkWeapon ignores null, so if the knife exists but nothing is equipped, a distant
            // attack keeps the previous attack weapon.
            if (reactionResult) {
                setAtkWeapon(knife);
            } else {
                setAtkWeapon(useEquipWeapon);
            }
        } else if (useEquipWeapon != null) {
            setAtkWeapon(useEquipWeapon);
        } else {
            clearAtkWeapon();
        }
        if (atkWeapon != null) {
            setAimSprite();
            boolean isAimBul = false;
            // When the bazooka's ammo has skill 1, the player keeps its facing. Otherwise it turns
            // toward aimSprite, or keeps its direction when there is no target.
            if (atkWeapon.weaponType == Weapon.Weapon_Bazooka) {
                if (Ammo.checkHaveSkill(((Gun) atkWeapon).getAmmoNum(),
                        (byte) 1)) {
                    isAimBul = true;
                }
            }
            if (!isAimBul) {
                changeDirect(getDirByAim());
            }
            // The continuous-fire flag is set while fire is held and cleared in input when it is
            // released.
            atkWeapon.updContunue(true);
            atkWeapon.atk();
        }
    }

    /**
     * Acts only for a non-null weapon with a different id, so repeated calls while fire is held
     * don't restart the stance. On a change, the aim target is dropped, the old weapon is released
     * and the arms-stand animation of the new weapon starts.
     */
    public void setAtkWeapon(Weapon weapon) {
        if (weapon != null && (atkWeapon == null || weapon.id != atkWeapon.id)) {
            aimSprite = null;
            if (atkWeapon != null) {
                atkWeapon.clearOwner();
            }
            atkWeapon = weapon;
            setState(STATE_ARMS_STAND);
            atkWeapon.setOwner(this);//角色和武器进行绑定
        }
    }

    private void clearAtkWeapon() {
        if (atkWeapon != null) {
            atkWeapon = null;
        }
    }

    /**
     * Only replaces the equipped reference; atkWeapon and the animation stay as they are until the
     * next weaponAtk.
     */
    public void putOnWeapon(Weapon wea) {
        if (wea != null && (useEquipWeapon == null || wea.id != useEquipWeapon.id)) {
            useEquipWeapon = wea;
        }
    }

    /**
     * The attack weapon is kept, and only the equipped slot is emptied.
     */
    public void putOffWeapon() {
        if (useEquipWeapon != null) {
            useEquipWeapon = null;
            setState(STATE_STAND);
        }
    }

    public void startAddBul() {
        // Every equipped weapon other than the knife is handled as a Gun here.
        if (useEquipWeapon != null && useEquipWeapon.weaponType != Weapon.Weapon_Knife) {
            ((Gun) useEquipWeapon).goAddBul();
        }
    }

    public Weapon getUseEquipWeapon() {
        return useEquipWeapon;
    }

    public Weapon getAtkWeapon() {
        return atkWeapon;
    }

    /**
     * Returns -1 when no attack weapon is set.
     */
    public byte getAtkWeaponType() {
        byte result = -1;
        if (atkWeapon != null) {
            result = atkWeapon.weaponType;
        }
        return result;
    }

    /**
     * Clears the team's equipment array along with every weapon reference. The knife is searched
     * for again on the next attack.
     */
    public void removeAllEquip() {
        Data.teamEquip = null;
        atkWeapon = null;
        useEquipWeapon = null;
        knife = null;
    }

    /**
     * Shown above the head only while a gun is reloading, advancing one frame every second thread
     * step.
     */
    private void drawLoadBul(Graphics g) {
        if (atkWeapon != null
                && atkWeapon.weaponType != Weapon.Weapon_Knife
                && ((Gun) atkWeapon).inAddBul()) {
            loadBul.setPosition(xPosition, getSpriteStandTop());
            loadBul.paint(g);
            if (SceneCanvas.self.threadStep % 2 == 0) {
                loadBul.nextFrame(true);
            }
        }
    }

    /**
     * Body acts 0..6 use four directions: actId = act * 4 + dir, so Walk facing 2 gives 6. Weapon
     * acts start at 28 with eight directions: actId = 28 + (act - 7) * 8 + dir, so PistolStand
     * facing 5 gives 49.
     */
    @Override
    public void setAct(int act) {
        if (ani != null) {
            int actId = 0;
            if (act <= Died) {
                if (currentDirect > 3) {
                    currentDirect -= 4;
                }
                actId = act * 4 + currentDirect;
            } else {
                actId += 7 * 4;
                actId += (act - 7) * 8 + currentDirect;
            }
            // If that direction has no frames, the four-direction counterpart is used: 49 falls
            // back to 45, facing 1.
            if (ani.getFrameLength(actId) <= 0) {
                currentDirect -= 4;
                actId -= 4;
            }
            // The animation is restarted only when the action id changes, so setting the same
            // state each tick keeps it playing.
            if (ani.getActID() != actId) {
                ani.setAct(actId);
                ani.setFrame(0);
            }
        }
    }

    /**
     * Reverses setAct's numbering. For example, 49 / 4 = 12 > 7, so act = (49 - 28) / 8 + 7 = 9,
     * which is PistolStand.
     */
    @Override
    public byte getAct(int actId) {
        int act;
        if (actId / 4 <= 7) {
            act = actId / 4;
        } else {
            act = (actId - 7 * 4) / 8 + 7;
        }
        return (byte) act;
    }

    @Override
    public void setState(byte sta) {
        // Once hit points reach zero, every state change except dying is ignored.
        if (data[Data_CurHp] > 0 || sta == STATE_DIED) {
            actState = sta;
            if (actState == STATE_STAND) {
                speed = waitSpeed;
                setAct(Stand);
            } else if (actState == STATE_WALK) {
                speed = waitSpeed;
                setAct(Walk);
            } else if (actState == STATE_ROLL) {
                // The roll runs at 1.5 times the base speed, truncated: base 5 gives 7.
                speed = (byte) (waitSpeed * 3 / 2);
                setAct(Roll);
            } else if (actState == STATE_ARMS_STAND) {
                // The arms states read atkWeapon.aniNum, so they need an attack weapon to be set.
                // The stand uses aniNum and the attack uses aniNum + 1.
                setAct(atkWeapon.aniNum);
            } else if (actState == STATE_ARMS_ATK) {
                atkWeapon.playSound();
                setAct(atkWeapon.aniNum + 1);
            } else if (actState == STATE_BEATK) {
                setAct(Beatk);
            } else if (actState == STATE_PUSH || actState == STATE_PUSH_STAND) {
                speed = Box.moveSpeed;
                setAct(Push);
            } else if (actState == STATE_PULL || actState == STATE_PULL_STAND) {
                speed = Box.moveSpeed;
                setAct(Pull);
            } else if (actState == STATE_DIED) {
                setAct(Died);
            } else if (actState == STATE_OTHER) {
                // Plays the raw action id stored by getStateByActId for actions that match no
                // known state.
                ani.setAct(otherActId);
                ani.setFrame(0);
            }
            updNextFrameResult(actState);
        }
    }

    @Override
    public byte getStateByActId(int actId) {
        byte result;
        byte act = getAct(actId);
        if (act == Walk) {
            result = STATE_WALK;
        } else if (act == Roll) {
            result = STATE_ROLL;
        } else if (act == Stand) {
            result = STATE_STAND;
        } else if (act == Beatk) {
            result = STATE_BEATK;
        } else if (act == Push) {
            result = STATE_PUSH;
        } else if (act == Pull) {
            result = STATE_PULL;
        } else if (act == Died) {
            result = STATE_DIED;
        } else if (Tools.intArrContain(GunStand, act)
                || Tools.intArrContain(GunAtk, act)) {
            Weapon wea = getWeaponByAct(act);
            if (wea != null) {
                setAtkWeapon(wea);
                if (Tools.intArrContain(GunStand, act)) {
                    result = STATE_ARMS_STAND;
                } else {
                    result = STATE_ARMS_ATK;
                }
            } else {
                // When no team weapon uses that action code, the player falls back to standing.
                System.out.println("根据动作ID获取状态：操作失败，指定类型的枪械未找到。错误码：" + act);
                result = STATE_STAND;
            }
        } else {
            otherActId = (short) actId;
            result = STATE_OTHER;
        }
        return result;
    }

    @Override
    public byte getDirByActId(int actId) {
        int dir = currentDirect;
        if (getStateByActId(actId) != STATE_OTHER) {
            if (actId / 4 <= 5) {
                //第一部分动作，除枪类动作
                dir = actId % 4;
            } else {
                //枪类动作
                dir = (actId - 4 * 5) % 8;
            }
        }
        return (byte) dir;
    }

    /**
     * Matches either the stand code or the attack code of a weapon, and the first match in the
     * team equipment wins.
     */
    private Weapon getWeaponByAct(byte act) {
        for (int i = 0; Data.teamEquip != null && i < Data.teamEquip.length; i++) {
            Weapon wea = Data.teamEquip[i];
            if (wea.aniNum == act || wea.aniNum + 1 == act) {
                return wea;
            }
        }
        System.out.println("getWeaponByAct 背包中未找到需要的武器");
        return null;
    }

    /**
     * Only guns aim. In arms stand, the current target is kept while valid and within aimRange,
     * and otherwise the nearest valid sprite within range is chosen. During an attack the target
     * is left as it is, and in any other state it is cleared.
     */
    private void setAimSprite() {
        if (atkWeapon != null
                && atkWeapon.weaponType != Weapon.Weapon_Knife
                && Game.spriteLayer != null) {
            if (actState == STATE_ARMS_STAND || actState == STATE_ARMS_ATK) {
                if (actState == STATE_ARMS_STAND) {
                    if (aimSprite != null) {
                        int dis = Tools.getDistance(xPosition, yPosition, aimSprite.xPosition, aimSprite.yPosition);
                        if (!checkCanUseAimSprite(aimSprite)
                                || dis >= ((Gun) atkWeapon).aimRange) {
                            aimSprite = null;
                        } else {
                            return;
                        }
                    }
                    if (aimSprite == null) {
                        //查找最近的瞄准目标
                        int curShortestDis = 0;
                        int minDisIndex = -1;
                        MyLayer[] layer = Game.spriteLayer.sprites;
                        for (int i = 0; layer != null && i < layer.length; i++) {
                            if (checkCanUseAimSprite(layer[i])) {
                                int dis = Tools.getDistance(xPosition, yPosition, layer[i].xPosition, layer[i].yPosition);
                                if (dis < ((Gun) atkWeapon).aimRange) {
                                    // A strictly shorter distance is needed to replace the best
                                    // candidate, so among equal distances the earliest layer wins.
                                    if (curShortestDis == 0 || dis < curShortestDis) {
                                        //获取最短距离的
                                        minDisIndex = i;
                                        curShortestDis = dis;
                                    }
                                }
                            }
                        }
                        if (minDisIndex >= 0) {
                            aimSprite = layer[minDisIndex];
                        }
                    }
                }
            } else if (aimSprite != null) {
                aimSprite = null;
            }
        }
    }

    /**
     * Layer type 1 qualifies when it is a visible, aimable, living enemy with a hit block; type 12
     * when it is a closed box that can explode or fracture; type 13 when it is a machine that
     * isn't dead. Anything else, or null, does not.
     */
    private boolean checkCanUseAimSprite(MyLayer layer) {
        boolean result = false;
        if (layer != null) {
            if (layer.layerType == 1) {
                if (layer.visible && ((MySprite) layer).st == ST_ENEMY) {
                    Enemy enemy = (Enemy) layer;
                    if (enemy.checkCanAim()
                            && enemy.actState != STATE_DIED
                            && enemy.getBlock(Block_Beatk) != null) {
                        result = true;
                    }
                }
            } else if (layer.layerType == 12) {
                Box box = (Box) layer;
                if ((Tools.intArrContain(box.opType, Box.Op_Explode)
                        || Tools.intArrContain(box.opType, Box.Op_Fracture))
                        && box.checkBoxState(Box.Ani_Close)) {
                    result = true;
                }
            } else if (layer.layerType == 13) {
                Mechine mechine = (Mechine) layer;
                if (mechine.getAct() != Mechine.Act_Died) {
                    result = true;
                }
            }
        }
        return result;
    }

    private void drawAim(Graphics g) {
        if (aimSprite != null) {
            short yPos = 0;
            if (aimSprite.layerType == 1) {
                Enemy enemy = (Enemy) aimSprite;
                // The marker action reflects remaining health: with maxHp 90, hp 29 selects 2, hp
                // 59 selects 1 and hp 60 selects 0. Boxes keep the last action set.
                if (enemy.hp < enemy.maxHp / 3) {
                    indAni.setAct(2);
                } else if (enemy.hp < enemy.maxHp * 2 / 3) {
                    indAni.setAct(1);
                } else {
                    indAni.setAct(0);
                }
                yPos = enemy.getSpriteStandTop();
            } else if (aimSprite.layerType == 12) {
                yPos = ((Box) aimSprite).getSpriteTop();
            } else if (aimSprite.layerType == 13) {
                Mechine mechine = (Mechine) aimSprite;
                if (mechine.hp < mechine.maxHp / 3) {
                    indAni.setAct(2);
                } else if (mechine.hp < mechine.maxHp * 2 / 3) {
                    indAni.setAct(1);
                } else {
                    indAni.setAct(0);
                }
                yPos = mechine.getSpriteTop();
            }
            indAni.setPosition(aimSprite.xPosition, yPos);
            indAni.paint(g);
            if (SceneCanvas.self.threadStep % 2 == 0) {
                indAni.nextFrame(true);
            }
        }
    }

    /**
     * Falls back to the current direction when there is no target.
     */
    private byte getDirByAim() {
        byte dir = currentDirect;
        if (aimSprite != null) {
            int angle = getAngleToAim();
            dir = MyTools.getDirByAngle(angle);
        }
        return dir;
    }

    @Override
    public void beAtk(int atk, int atkX, int atkY, int backDis, int effectNum,
            short[] effectBlock) {
        // Hits are ignored while already being hit, while invincible, or when atk is not positive.
        if (actState != STATE_BEATK && !inInvincible && atk > 0) {
            SceneCanvas.self.game.scene.showFlashFrame(0x9c0000);
            int loseHp = atk;
            if (loseHp <= 0) {
                loseHp = 1;
            } else if (loseHp > data[Data_CurHp]) {
                loseHp = data[Data_CurHp];
            }
            if (Debug.Cheat_Kill) {
                loseHp = 0;
            }
            data[Data_CurHp] -= loseHp;
            // In survival mode, the actual damage taken is added to the upload statistics.
            if (Data.checkCurModel(Data.MODELTYPE_EXIST)) {
                UploadData.damageHp += loseHp;
            }
            if (Debug.Cheat_God) {
                if (data[Data_CurHp] <= 0) {
                    data[Data_CurHp] = data[Data_MaxHp];
                }
            }
            int angle = getBackAngle(atkX, atkY);
            if (data[Data_CurHp] <= 0 && actState != STATE_DIED) {
                //死亡
                aimSprite = null;
                setState(STATE_DIED);
                SceneCanvas.self.game.scene.intoDiedState();
            } else {
                checkRecoverToArmsStand();
                setState(STATE_BEATK);
                backMove(backDis, angle);
                // A surviving hit grants 500 ms of invincibility, so the following hits within
                // that time are ignored.
                setInv(500);
                Scene.addBeatkSceneBlood();
            }
            setEffectAni(effectNum, angle, effectBlock);
        }
    }
    /**
     * 设置无敌状态
     * @param time 无敌的时间
     */
    public void setInv(int time) {
        if (time >= 10000) {
            invincibleAni = MyTools.loadAni(null, "/battle/invincible.av", MyTools.Pool_None, false);
            System.out.println("加载无敌动画");
        }
        invincibleTime = time;
        startInvTime = System.currentTimeMillis();
        inInvincible = true;
    }

    /**
     * When the time is up, the flag, timer and overlay are all cleared.
     */
    private void runInv() {
        if (inInvincible && System.currentTimeMillis() - startInvTime >= invincibleTime) {
            inInvincible = false;
            invincibleTime = 0;
            startInvTime = 0;
            invincibleAni = null;
        }
    }

    private void paintInv(Graphics g) {
        if (inInvincible && invincibleAni != null) {
            invincibleAni.paint(g, xPosition, yPosition);
            invincibleAni.nextFrame(true);
        }
    }

    /**
     * Seconds, stored in a byte. A new call restarts the timer and replaces any remaining time.
     */
    public void addPoisoning(int poiTime) {
        this.poiTime = (byte) poiTime;
        startPoiTime = System.currentTimeMillis();
        inPoisoning = true;
    }

    public void removePoisoning() {
        inPoisoning = false;
        poiTime = 0;
        startPoiTime = 0;
    }

    public void setShortcutItemNum(int shortcutItemNum) {
        this.shortCutItemNum = shortcutItemNum;
    }

    public int getShortcutItemNum() {
        return shortCutItemNum;
    }

    /**
     * Seconds, stored in a byte. A new call restarts the effect from now.
     */
    public void setInfPhysicalTime(int time) {
        inInfPhy = true;
        infPhysicalTime = (byte) time;
        startInfPhyTime = System.currentTimeMillis();
    }

    public boolean isInInfPhy() {
        return inInfPhy;
    }

    /**
     * Sets the state and Stand action directly instead of through setState, so speed and the
     * frame-result update are left untouched.
     */
    public void relive() {
        recoverState();
        actState = STATE_STAND;
        setAct(Stand);
    }

    /**
     * Refills hit points and stamina to the current maxima, unlike recoverData, which also resets
     * the maximum hit points.
     */
    public void recoverState() {
        data[Data_CurHp] = data[Data_MaxHp];
        data[Data_CurPhysical] = data[Data_MaxPhysical];
    }

    @Override
    public int checkTacticsBySprite(MyLayer layer, short[] block) {
        int result = TACTICS_NONE;
        if (layer.layerType == 1) {
            MySprite sprite = (MySprite) layer;
            if (sprite.st == ST_ENEMY) {
                //普通怪物情况，如果不是在翻滚状态则需要战斗
                if (((Enemy) sprite).number == 22) {
                    if (MyTools.checkBlocks(block, sprite.getBlock(Block_Move))) {
                        result = TACTICS_BLOCK;
                    }
                } else if (actState == STATE_ROLL || checkRollEnemy) {
                    result = TACTICS_SKIP;
                }
            }
        }
        return result;
    }

    @Override
    public boolean checkTacticsByBuild() {
        return true;
    }

    @Override
    public boolean checkTacticsByMap() {
        return true;
    }

    /**
     * Survival statistics count only the healing actually applied: at 90/100, adding 30 records 30
     * and then subtracts 20, leaving 10.
     */
    public void addHp(int addValue) {
        if (Data.checkCurModel(Data.MODELTYPE_EXIST)) {
            UploadData.recoverHp += addValue;
            if (data[Data_CurHp] + addValue > data[Data_MaxHp]) {
                UploadData.recoverHp -= (data[Data_CurHp] + addValue - data[Data_MaxHp]);
            }
        }
        data[Data_CurHp] += addValue;
        //最大值处理
        if (data[Data_CurHp] > data[Data_MaxHp]) {
            data[Data_CurHp] = data[Data_MaxHp];
        }
    }

    /**
     * Only the upper bound is enforced, so a negative value is not clamped at zero.
     */
    public void addPhy(int addValue) {
        data[Data_CurPhysical] += addValue;
        if (data[Data_CurPhysical] > data[Data_MaxPhysical]) {
            data[Data_CurPhysical] = data[Data_MaxPhysical];
        }
    }

    /**
     * Writes in a fixed order: position, direction, the four data values, the equipped weapon
     * number (0 for none) followed by that weapon's own data when positive, then the shortcut
     * item. loadData reads in the same order.
     */
    private void saveData(DataOutputStream dos) throws IOException {
        Data.writeShort(dos, xPosition, "xPosition");
        Data.writeShort(dos, yPosition, "yPosition");
        Data.writeByte(dos, currentDirect, "currentDirect");
        for (int i = 0; i < data.length; i++) {
            Data.writeInt(dos, data[i], "data");
        }
        short number;
        if (useEquipWeapon != null) {
            number = useEquipWeapon.number;
        } else {
            number = 0;
        }
        Data.writeShort(dos, number, "curEquip");
        if (number > 0) {
            useEquipWeapon.saveData(dos);
        }
        Data.writeInt(dos, shortCutItemNum, "shortcutItemNum");
    }

    private void loadData(DataInputStream dis) throws IOException {
        short xPos = Data.readShort(dis, "xPosition");
        short yPos = Data.readShort(dis, "yPosition");
        byte dir = Data.readByte(dis, "currentDirect");
        // Applied to Data.player, the same object save and load are called on.
        Data.player.setPosition(xPos, yPos);
        Data.player.changeDirect(dir);
        isLoadGamePos = true;
        data = new int[DataLength];
        for (int i = 0; i < data.length; i++) {
            data[i] = Data.readInt(dis, "data");
        }
        // A zero number leaves the current equipped weapon in place, since putOnWeapon runs only
        // when a weapon was saved.
        short weaponNum = dis.readShort();
        if (weaponNum > 0) {
            Weapon loadWeapon = Weapon.createEquipByNum(weaponNum);
            loadWeapon.loadData(dis);
            putOnWeapon(loadWeapon);
        }
        // atkWeapon is nulled first so setAtkWeapon always rebinds, even when the loaded weapon
        // has the same id.
        atkWeapon = null;
        setAtkWeapon(useEquipWeapon);
        shortCutItemNum = Data.readInt(dis, "shortcutItemNum");
    }
    /**
     * 绘制提示按键
     */
    public static void drawKeyPrompt(Graphics g, int windowX, int windowY) {
        if (!SceneCanvas.self.game.eventManager.inEventAutoPlay) {
            boolean showPrompt = false;
            if (SceneCanvas.self.game.eventManager.checkManualPrompt()
                    || Mech.checkMechPrompt()) {
                showPrompt = true;
            }
            if (showPrompt) {
                g.translate(-windowX, -windowY);
                proButton3.setPosition(Data.player.xPosition, Data.player.getSpriteStandTop());
                proButton3.paint(g);
                if (SceneCanvas.self.threadStep % 3 == 0) {
                    proButton3.nextFrame(true);
                }
                g.translate(windowX, windowY);
            }
        }
    }

    /**
     * Static entry points that delegate to Data.player, which readGameRes creates.
     */
    public static void save(DataOutputStream dos) throws IOException {
        Data.player.saveData(dos);
    }

    public static void load(DataInputStream dis) throws IOException {
        Data.player.loadData(dis);
    }

    /**
     * Gives the stand action code for a weapon type; an unknown type gives 0, the plain Stand
     * action.
     */
    public static byte getAniActByWeaponType(byte weaponType) {
        byte act = 0;
        if (weaponType == Weapon.Weapon_Knife) {
            act = KnifeStand;
        } else if (weaponType == Weapon.Weapon_Pistol) {
            act = PistolStand;
        } else if (weaponType == Weapon.Weapon_ShootGun) {
            act = ShootGunStand;
        } else if (weaponType == Weapon.Weapon_BigMachineGun) {
            act = BigMachinaGunStand;
        } else if (weaponType == Weapon.Weapon_Bazooka) {
            act = BazookaStand;
        } else if (weaponType == Weapon.Weapon_SmallMachinaGun) {
            act = SmallMachineGunStand;
        } else if (weaponType == Weapon.Weapon_MP5) {
            act = MP5Stand;
        } else if (weaponType == Weapon.Weapon_Grenade) {
            act = GrenadeStand;
        } else if (weaponType == Weapon.Weapon_Mine) {
            act = MineStand;
        } else if (weaponType == Weapon.Weapon_Flamethrower) {
            act = FlamethrowerStand;
        }
        return act;
    }

    /**
     * Must run before the player is painted or saved: it builds the player from the team file at
     * the origin facing 0 and loads the shared marker, prompt and reload animations.
     */
    public static void readGameRes() {
        Data.player = new MyPlayer(0, 0, 0);
        indAni = MyTools.loadAni(null, "/battle/indicator.av", MyTools.Pool_Game, true);
        proButton3 = MyTools.loadAni(null, "/battle/pro_button_3.av", MyTools.Pool_Game, true);
        loadBul = MyTools.loadAni(null, "/battle/loadbul.av", MyTools.Pool_Game, true);
    }
}
