/*
 * A firearm that adds a magazine and reloading to Weapon. The magazine holds rounds of one ammo
 * type taken from the inventory through Item. atk spends a round and starts the attack state. run
 * spawns bullets and shell casings on animation frames that carry the matching blocks, and
 * finishes a timed reload. Spread depends on how many shots have been fired in a row, and a recoil
 * shake follows each shot. saveData and loadData store the magazine along with the modification
 * level.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Gun extends Weapon {

    /**
     * Rounds in the magazine; these rounds are not counted in the inventory.
     */
    private short ammoAm;            //当前枪内子弹数量
    private short ammoNum;        //当前使用的子弹编号
    /**
     * While true, atk does nothing; run clears it once addAmmoTime milliseconds have passed.
     */
    private boolean inAddAmmo;        //正在装弹
    private long startAddAmmoTime;                //开始装弹时间
    /**
     * Random spread in angle units, applied as plus or minus this value to each non-shotgun shot.
     */
    private byte deviation;    //射击偏移角度
    /**
     * Shots fired in the current burst; setDev uses this count to pick the spread.
     */
    private short alreadyContinueAmount;    //已经射击的次数

    public short aimRange;    //自动瞄准的范围
    public short[] canUseAmmoNum;    //可以使用的子弹编号
    private short[] curCanUseAmmoNum;    //当前可以使用的子弹编号

    public Gun(int num) {
        super(num);
        short index = GameData.getIndexByShort(GameData.Wea_Num, number);
        //初始的准星
        setDev();
        //瞄准范围
        aimRange = (short) (gunShot + 70);
        //可以使用的子弹编号
        canUseAmmoNum = GameData.Wea_UseAmmo[index];
        // A new gun starts full: ammoNum is still 0, so setAmmoNum returns nothing, and goAddBul
        // skips the reload because the magazine is full.
        ammoAm = maxAmmoAm;
        curCanUseAmmoNum = new short[]{canUseAmmoNum[0]};
        //设置当前使用子弹的类型，改变当前子弹数量
        setAmmoNum(canUseAmmoNum[0]);
    }


    public void atk() {
        if (role.actState == MySprite.STATE_ARMS_STAND) {
            if (!inAddAmmo) {
                // With infinite ammo the magazine count is never reduced.
                if (infiniteBul()) {
                    role.setState(MySprite.STATE_ARMS_ATK);
                } else {
                    if (ammoAm > 0) {
                        role.setState(MySprite.STATE_ARMS_ATK);
                        ammoAm--;
                    }
                    // For example, firing the last round leaves 0 and starts the reload in the
                    // same call.
                    if (ammoAm <= 0) {
                        goAddBul();
                    }

                }
            }
        } else if (role.actState != MySprite.STATE_ARMS_ATK) {
            //正在射击的时候不能重复设置
            role.setState(MySprite.STATE_ARMS_STAND);
        }
    }

    /**
     * 循环，检测射击
     */
    public void run() {
        // Bullets and casings are spawned only on attack frames that pass the role's thread step
        // check.
        if (role != null && role.actState == MySprite.STATE_ARMS_ATK && role.checkThreadStep()) {
            //检测子弹和抛壳的创建
            checkFireByBlock();
            checkCaseByBlock();
        }
        //检测装弹时间是否已到
        if (inAddAmmo && System.currentTimeMillis() - startAddAmmoTime >= addAmmoTime) {
            short useBulAm = Item.getItemCount(ammoNum);
            if (useBulAm >= maxAmmoAm) {
                useBulAm = maxAmmoAm;
            }
            ammoAm = useBulAm;
            Item.removeItem(ammoNum, ammoAm);
            inAddAmmo = false;
        }
    }


    /**
     * Returns unfired rounds of the old type to the inventory, then reloads with the new type; 0
     * means no type was set yet.
     */
    public void setAmmoNum(int num) {
        //先恢复之前未使用完的子弹到背包
        if (ammoNum != 0) {
            Item.addItem(ammoNum, ammoAm);
            ammoAm = 0;
        }
        ammoNum = (short) num;
        goAddBul();
    }

    /**
     * 补充子弹
     */
    public void goAddBul() {
        // Reloads only when the magazine is not full and stock exists; current rounds go back
        // first, so the reload refills from the combined pool.
        if (ammoAm < maxAmmoAm && Item.getItemCount(ammoNum) > 0) {
            //先恢复之前未使用完的子弹到背包
            Item.addItem(ammoNum, ammoAm);
            ammoAm = 0;
            //装填子弹
            if (Item.getItemCount(ammoNum) > 0) {
                inAddAmmo = true;
                startAddAmmoTime = System.currentTimeMillis();
            } else {
                System.out.println("没有这把枪的子弹可用！");
            }
        }
    }

    private void checkFireByBlock() {
        short[] atkBlock = role.getBlock(MySprite.Block_Atk);
        if (atkBlock != null) {
            // The fire point and the base angle both come from the facing direction and the attack
            // block of the current frame.
            short[] firePos = Ammo.getFirePos(role.currentDirect, atkBlock);    //得到子弹的位置
            int angle = MyTools.getAngleFromTable(role.currentDirect);
            //计算是否有自动锁定的情况
            if (weaponType == Weapon_ShootGun || aniNum == 5) {
                Ammo.addAmmoToArr(ammoNum, atk, MySprite.ST_PLAYER, beatBackDis, gunShot,
                        firePos[0], firePos[1], angle,
                        role, role.aimSprite);
            } else {
                if (allAngle) {
                    angle = angle_360(angle, firePos[0], firePos[1]);
                }
                // The spread is applied after any aim, so aimed shots scatter too.
                angle += MyTools.getRandInt(-deviation, deviation);
                //添加子弹
                Ammo.addAmmoToArr(ammoNum, atk, MySprite.ST_PLAYER, beatBackDis, gunShot,
                        firePos[0], firePos[1], angle,
                        role, role.aimSprite);
            }
            //开始抖动
            startShake(role.currentDirect);
            addContinue();
        }
    }

    public void startShake(byte dir) {
        // Pairs directions by parity: an even dir becomes dir + 1 and an odd dir becomes dir - 1,
        // for example 2 gives 3 and 3 gives 2.
        byte shakeDir = (byte) (((dir % 2) == 0 ? (dir + 1) : (dir - 1)));
        // The shake pattern follows the player's current attack weapon type, not this gun's own
        // type.
        if (Data.player.getAtkWeaponType() == Weapon_Pistol) {
            Scene.startShake(shakeDir, new byte[]{2, -1, 0});
        } else if (Data.player.getAtkWeaponType() == Weapon_SmallMachinaGun || Data.player.getAtkWeaponType() == Weapon_BigMachineGun) {
            Scene.startShake(shakeDir, new byte[]{3, 0});
        } else if (Data.player.getAtkWeaponType() == Weapon_ShootGun) {
            Scene.startShake(shakeDir, new byte[]{4, -2, 0});
        } else if (Data.player.getAtkWeaponType() == Weapon_Bazooka) {
            Scene.startShake(shakeDir, new byte[]{6, -3, 0});
        }
    }

    /**
     * 全域下锁定角度
     */
    private int angle_360(int angle, int x, int y) {
        //全域下面的自动瞄准
        //角色依然自己移动，瞄准依然自己瞄准
        short[] pos = role.getAimPos();
        if (pos != null) {
            return Tools.getAngleByLine(x, y, pos[0], pos[1]);
        }
        return angle;
    }


    /**
     * The deviation is only recomputed here and in the constructor, not after each shot.
     */
    public void updContunue(boolean inContinue) {
        //先清空
        if (!inContinue) {
            alreadyContinueAmount = 0;
        }
        //再计算
        setDev();
    }

    private void addContinue() {
        alreadyContinueAmount++;
    }

    /**
     * deviationArr is read as threshold and spread pairs plus a final default; for {3,2,8,5,9},
     * bursts of 0 to 3 shots give 2, 4 to 8 give 5 and more give 9. An even or single-entry array
     * always uses its last value.
     */
    private void setDev() {
        if (deviationArr != null) {
            if (deviationArr.length <= 1 || deviationArr.length % 2 != 1) {
                deviation = deviationArr[deviationArr.length - 1];
            } else {
                boolean use = false;
                for (int i = 0; i <= deviationArr.length - 3; i += 2) {
                    if (alreadyContinueAmount <= deviationArr[i]) {
                        deviation = deviationArr[i + 1];
                        use = true;
                        break;
                    }
                }
                if (!use) {
                    deviation = deviationArr[deviationArr.length - 1];
                }
            }
        }
    }


    private void checkCaseByBlock() {
        short[] caseBlock = role.getBlock(MySprite.Block_BulCase);
        if (caseBlock != null) {
            // The casing starts at the centre of the case block; the role's y is passed along as
            // well.
            BulletCase.addBulletCase(role.currentDirect, caseBlock[0] + caseBlock[2] / 2,
                    caseBlock[1] + caseBlock[3] / 2, role.yPosition);
        }
    }


    public short getBulAm() {
        return ammoAm;
    }

    public short getAmmoNum() {
        return ammoNum;
    }

    public boolean inAddBul() {
        return inAddAmmo;
    }

    public short[] getCurCanUseBulNum() {
        return curCanUseAmmoNum;
    }

    /**
     * 设置当前可以使用的子弹编号
     */
    public void setCurCanUseBulNum(short[] curCanUseBulNum) {
        this.curCanUseAmmoNum = curCanUseBulNum;
    }

    /**
     * Field order here must match loadData: state, modification level, ammo type, rounds.
     */
    public void saveData(DataOutputStream dos) throws IOException {
        Data.writeByte(dos, state, "gun");
        Data.writeByte(dos, remLv, "gun");
        Data.writeShort(dos, ammoNum, "gun");
        Data.writeShort(dos, ammoAm, "gun");
    }

    public void loadData(DataInputStream dis) throws IOException {
        state = Data.readByte(dis, "gun");
        short loadRemLv = Data.readByte(dis, "gun");
        // The modification level is rebuilt by calling remould the stored number of times, not by
        // assigning it.
        for (int i = 0; i < loadRemLv; i++) {
            remould();
        }
        ammoNum = Data.readShort(dis, "gun");
        // Restores the magazine directly without touching the inventory.
        ammoAm = Data.readShort(dis, "gun");
    }

    /**
     * 特定难度或开启作弊时子弹无限
     */
    public static boolean infiniteBul() {
        // Difficulty number 4 or the debug cheat flag makes ammo infinite for every gun.
        return Data.storyDifficuityNumber == 4 || Debug.Cheat_InfiniteBul;
    }
}
