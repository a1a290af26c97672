/*
 * Abstract base for the player's weapons: the constructor fills every stat from one row of the
 * GameData weapon table, found by the weapon number. Remodelling reads one string per level from
 * Wea_RemNeed or Wea_RemAdd. checkRemRes and getRemNote inspect the cost of the current level,
 * remConsumeRes pays it, and remould applies the bonuses and then raises remLv. Because remould
 * raises remLv, it must run after remConsumeRes, or the next level's cost would be charged. The
 * static helpers keep Data.teamEquip as an array that is rebuilt on every add or remove.
 * createEquipByNum builds a Knife or a Gun depending on the table's type.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 武器类(抽象)
 */
public abstract class Weapon {
	/**
	 * These are the values kept in state; getAllEquipWeapon and checkEquip treat only STATE_EQUIP
	 * as equipped.
	 */
	public static final byte STATE_NEW = 0;         //武器状态--新获取
	public static final byte STATE_NOEQUIP = 1;     //武器状态--未装备
	public static final byte STATE_EQUIP = 2;       //武器状态--已装备
	
	//武器最大属性
	public static final short MAX_SHOT = 280;
	public static final short MAX_ABI = 1800;
	public static final short MAX_ADDTIME = 45;
	public static final short MAX_DEV = 18;
	public static final short MAX_BUL = 120;
	
	/**
	 * These are the weaponType codes. Within this class only Weapon_Knife is ever tested, and
	 * every other type is handled as a Gun.
	 */
	public static final byte Weapon_Knife = 1;            //刀
	public static final byte Weapon_Pistol = 2;           //手枪
	public static final byte Weapon_ShootGun = 3;          //霰弹枪
	public static final byte Weapon_SmallMachinaGun = 4;   //小型机枪
	public static final byte Weapon_Bazooka = 5;          //火箭炮
	public static final byte Weapon_MP5 = 6;              //MP5
	public static final byte Weapon_Grenade = 7;          //手雷
	public static final byte Weapon_Mine = 8;             //地雷
	public static final byte Weapon_Flamethrower = 9;      //喷火器
	public static final byte Weapon_BigMachineGun = 10;    //大机枪
	
	public static final byte IMAGE_COUNT = 11;      //图片数量
	public static final byte SHOOTGUN_BUL_COUNT = 7;//每个霰弹的霰弹个数

	/**
	 * remLv runs from 0 up to this cap. Each remodel string must therefore hold at least
	 * REM_MAX_LV level entries, because row[remLv] is read whenever remLv is below the cap.
	 */
	public static final byte REM_MAX_LV = 3;              //武器改造--最高

	/**
	 * Each instance gets its own id from Data.getMaxID. Removal and getPlayerWeaponIndex match by
	 * id, whereas number is shared by every weapon built from the same table row.
	 */
	public int id;      //唯一标识
	public byte remLv;  //此武器的改造等级
	public MyPlayer role;  //持有者
	public byte state;  //装备状态
	
	public int price;	//价格
	public String note;	//介绍
	public short number;     //编号
	public String name;	//名字
	public short atk;	//攻击伤害
	public byte fireSpeed;  //射击速度
	public byte weaponType; //武器类型
	public byte aniNum;     //角色使用此武器时的动作ID
	public byte beatBackDis;//击退距离
	public String soundPath;//武器音效路径
    /**
     * remould lowers entries of this array in place, and getPropertyData reads its last element.
     */
    public byte[] deviationArr;       //扩散数组
    /**
     * getPropertyData divides this by 100. For example, 1500 gives 15, shown as 45 - 15 = 30.
     */
    public int addAmmoTime;           //回子弹时间
    public short maxAmmoAm;              //弹夹子弹数

	public short gunShot;    //飞行射程
	public boolean allAngle;//能否全角度射击
	public byte imgIndex;   //图片索引

	/**
	 * 根据武器编号从武器表数据中初始化
	 * @param num 武器编号
	 */
	public Weapon(int num) {
		// The same index selects every column below, so all of these stats come from one table
		// row.
		short index = GameData.getIndexByShort(GameData.Wea_Num, num);
		id = Data.getMaxID();
		number = (short)num;
		name = GameData.Wea_Name[index];
		atk = GameData.Wea_Atk[index];
		fireSpeed = GameData.Wea_Speed[index];
		weaponType = GameData.Wea_Type[index];
		// The animation is derived from the weapon type rather than read from the table.
		aniNum = MyPlayer.getAniActByWeaponType(weaponType);
		beatBackDis = GameData.Wea_BeatBackDis[index];
		// The weapon's sound number is looked up in the music table. When that lookup is negative,
		// soundPath stays null.
		short soundIndex = GameData.getIndexByByte(GameData.Music_Num, GameData.Wea_MusicFile[index]);
		if(soundIndex >= 0){
			soundPath = GameData.Music_File[soundIndex];
		}
		note = GameData.Wea_Note[index];
		price = GameData.Wea_Price[index];
		deviationArr = MyTools.cloneByteArr(GameData.Wea_Deviation[index]);
		addAmmoTime = GameData.Wea_addAmmoTime[index];
		maxAmmoAm = GameData.Wea_AmmoAmount[index];
		gunShot = GameData.Wea_FlyRange[index];
		imgIndex = GameData.Wea_ImgIndex[index];
		allAngle = GameData.Wea_AllAngle[index] == 1;
	}

	/**
	 * 装备状态设置
	 * @param s
	 */
	public void setState(byte s){
		this.state = s;
	}
	
	/**
	 * 装备持有者设置
	 * @param r
	 */
	public void setOwner(MyPlayer r) {
        role = r;
    }
	
	/**
	 * 装备持有者清除
	 */
	public void clearOwner() {
		role = null;
	}

	/**
	 * 连续射击，是否保持射击动作
	 * 由具体子类实现
	 * @param continuing	是否继续 
	 */
	public abstract void updContunue(boolean continuing);
	
    /**
     * 攻击
     */
	public abstract void atk();
	
	/**
	 * 运行
	 */
	public abstract void run();
	
	 /**
     * 播放武器音效
     */
    public void playSound(){
        //播放声音
        SceneCanvas.playSound(soundPath);
    }
	
	/**
	 * 读取属性值
	 * 1，弹药
	 * 2，威力
	 * 3，精准
	 * 4，备弹
	 * 5，射程
	 * @return
	 */
	public short[] getPropertyData() {
		// The order is ammo, power, accuracy, reserve and range, matching the list in the doc
		// comment above.
		short[] property = new short[5];
		property[0] = maxAmmoAm;
		// Power is atk times fireSpeed; for example, 20 * 5 gives 100. The product is cast to
		// short.
		property[1] = (short)(atk * fireSpeed);
		// Accuracy uses only the last deviation value. For example, a last value of 6 gives 18 - 6
		// = 12.
		property[2] = (short)(MAX_DEV - (deviationArr[deviationArr.length - 1]));
		property[3] = (short)(MAX_ADDTIME - (addAmmoTime / 100));
		property[4] = gunShot;
		return property;
	}
	
	  /**
     * 检查改造武器的资源是否足够
     * @return null则是足够，否则返回不足的资源类型
     */
    public String checkRemRes(){
        // str is never assigned, so a null return means every requirement of the current level is
        // met.
        String str = null;
        short index = GameData.getIndexByShort(GameData.Wea_Num, this.number);
        // Level entries are separated by "|#|", and row[remLv] picks the current one. Within it,
        // requirements are split by "|" and fields by ",". Field 0 is the kind: 1 money, 2 item
        // (number, count), 3 rescued people, 4 remodel skill. For example, "1,500|2,7,3" asks for
        // 500 money and three of item 7.
        String[] row = Tools.splitStr(GameData.Wea_RemNeed[index],"|#|");
        short[][] data = Tools.splitStrToShortArr2(row[this.remLv], "|", ",");
        // The method returns at the first unmet requirement, in table order.
        for(int i = 0;data != null && i < data.length; i++){
            if(data[i][0] == 1){
                if(Data.teamMoney < data[i][1]){
                    return "金钱不足";
                }
            }
            else if(data[i][0] == 2){
                if(Item.getItemCount(data[i][1]) < data[i][2]){
                    return "材料不足";
                }
            }
            else if(data[i][0] == 3){
                if(Data.alreadyRescueCount < data[i][1]){
                    return "基地人数不足";
                }
            }
            else if(data[i][0] == 4){
                if(!Data.openRemSkill){
                    return "缺乏技术支持";
                }
            }
        }
        return str;
    }
    
    /**
     * 获得改造消费资源列表信息
     * @return 拼接好的消费字符串
     */
    public String getRemNote(){
    	// Entries are joined with "|". Each value is wrapped in "<", a colour code and ">", and
    	// the colour depends on whether that requirement is met.
    	StringBuffer str = new StringBuffer();
    	// At the cap the table row is not read at all, so row[remLv] is never indexed past the
    	// last level.
    	if(remLv < REM_MAX_LV){
	    	str.append("改造消耗：|");
	        short index = GameData.getIndexByShort(GameData.Wea_Num, this.number);
	        String[] row = Tools.splitStr(GameData.Wea_RemNeed[index],"|#|");
	        short[][] data = Tools.splitStrToShortArr2(row[this.remLv], "|", ",");
	        
	        for(int i = 0;data != null && i < data.length; i++){
	            if(data[i][0] == 1){//金钱
	            	str.append("金钱：");
	                if(Data.teamMoney >= data[i][1]){
	                	str.append("<0xb2a88c");
	                }
	                else{
	                	str.append("<0xF23131");
	                }
	                // This shows the amount needed and then the amount owned, e.g. "500 / 320".
	                str.append(data[i][1] + " / " + Data.teamMoney + ">|");
	            }
	            else if(data[i][0] == 2){//材料
	            	// This reuses index for the item table; the weapon row has already been
	            	// read above.
	            	index = GameData.getIndexByShort(GameData.Item_Num, data[i][1]);
	            	str.append("材料：" + GameData.Item_Name[index] + " ");
	                if(Item.getItemCount(data[i][1]) >= data[i][2]){
	                	str.append("<0xb2a88c");
	                }
	                else{
	                	str.append("<0xF23131");
	                }
	                str.append(data[i][2] + " / " + Item.getItemCount(data[i][1]) + ">|");
	            }
	            else if(data[i][0] == 3){//基地人数
	            	str.append("基地人数：");
	                if(Data.alreadyRescueCount >= data[i][1]){
	                	str.append("<0xb2a88c");
	                }
	                else{
	                	str.append("<0xF23131");
	                }
	                str.append(data[i][1] + " / " + Data.alreadyRescueCount + ">|");
	            }
	            else if(data[i][0] == 4){
	            	  // A kind 4 requirement is only listed when the skill is missing.
	            	  if(!Data.openRemSkill){
	  	                str.append("<0xF23131缺乏技术支持>|");
	  	            }
	            }
	        }
	    }
    	else{
	    	str.append("已改造完全。");
	    }
    	return str.toString();
    }
    
    /**
     * 扣除改造武器所需的资源
     */
    public void remConsumeRes(){
        // Only kinds 1 and 2 are deducted; kinds 3 and 4 are checked but not spent. This reads
        // row[remLv], so it must run before remould raises remLv.
        short index = GameData.getIndexByShort(GameData.Wea_Num, this.number);
        String[] row = Tools.splitStr(GameData.Wea_RemNeed[index],"|#|");
        short[][] data = Tools.splitStrToShortArr2(row[this.remLv], "|", ",");
        
        for(int i = 0;data != null && i < data.length; i++){
            if(data[i][0] == 1){
               Data.teamMoney -= data[i][1];
            }
            else if(data[i][0] == 2){
               Item.removeItem(data[i][1],data[i][2]);
            }
        }
    }
	
	/**
	 * 改造，升级
	 */
	public void remould(){
		// Past the cap nothing changes and remLv stays as it is.
		if(remLv < REM_MAX_LV){
	        short index = GameData.getIndexByShort(GameData.Wea_Num, this.number);
	        // Wea_RemAdd uses the same layout as Wea_RemNeed. The kinds are 1 attack, 2 accuracy,
	        // 3 range, 4 new ammo types, 5 ammo capacity and 6 reload time.
	        String[] row = Tools.splitStr(GameData.Wea_RemAdd[index],"|#|");
	        short[][] addData = Tools.splitStrToShortArr2(row[this.remLv], "|", ",");
	        for(int i = 0;addData != null && i < addData.length; i++){
	            if(addData[i][0] == 1){//攻击加成
	                this.atk += addData[i][1];
	            }
	            else if(addData[i][0] == 2){//精准加成
	                for(int j = 0; deviationArr != null && j < deviationArr.length; j ++){
	                	//只修改奇数位和最后一位的扩散值
	                	if(j %2 == 1 || j == deviationArr.length - 1){
		                    deviationArr[j] -= addData[i][1];
		                    if(deviationArr[j] < 0){
		                            deviationArr[j] = 0;
		                    }
	                   }
	                }
	            }
	            else if(addData[i][0] == 3){//射程加成
	            	gunShot += addData[i][1];
	            }
	            else if(addData[i][0] == 4){//改造武器增加新弹药类型
	                // The cast to Gun relies on createEquipByNum building a Gun for every
	                // non-knife type.
	                if(this.weaponType != Weapon_Knife){
	                    //主动武器增加新弹夹类型
	                    short[] num = ((Gun)this).getCurCanUseBulNum();
	                    // Fields from index 1 onward are ammo numbers. Each one is appended only
	                    // if it is absent, and the grown array is stored back afterwards.
	                    for(int j = 1;j < addData[i].length;j++){
	                        if(!Tools.intArrContain(num,addData[i][j])){
	                            //新增弹夹类型
	                            num = Tools.addToShortArr(num, addData[i][j]);
	                        }
	                        else{
	                            //已存在的弹夹类型，不操作
	                            System.out.println("错误：要开启的新子弹类型已存在，错误码：" + addData[i][j]);
	                        }
	                    }
	                    ((Gun)this).setCurCanUseBulNum(num);
	                }
	                else{
	                    System.out.println("错误：要开启新子弹类型的武器为刀，错误码：" + this.number);
	                }
	            }
	            else if(addData[i][0] == 5){//弹药容量加成
	                this.maxAmmoAm += addData[i][1];
	            }
	            else if(addData[i][0] == 6){//回子弹效率加成
	                // A lower addAmmoTime means faster refills, and the value is clamped at 0.
	                this.addAmmoTime -= addData[i][1];
	                if(this.addAmmoTime < 0){
	                    this.addAmmoTime = 0;
	                }
	            }
	        }
	        // remLv is raised only after all bonuses are applied, so the next call reads the next
	        // level's row.
	        this.remLv++;
		}
		else{
			System.out.println("武器改造已达到等级上限");
		}
	}
	
	/**
	 * 获取此武器的最大弹药数
	 * @return
	 */
	public short getMaxAmmoAm(){
		return this.maxAmmoAm;
	}
	
	/*static methods-----------------------------------------------------------------*/
	//武器装备
	
	/**
	 * 将所有装备武器按装备队列的顺序加入到数组中
	 * @param curIndex 当前索引
	 * @return
	 */
	public static Weapon[] getAllEquipWeapon(int curIndex){
		// An out-of-range start falls back to 0.
		if(curIndex < 0 || curIndex > Data.teamEquip.length - 1){
    		curIndex = 0;
    	}
		Weapon[] playWea = null;
		// The list is read as a rotation: from curIndex to the end, then wrapping to the start.
		// For example, with length 4 and curIndex 2, the order is 2, 3, 0, 1, keeping only
		// equipped weapons. The result is null if none are equipped.
		for(int i = curIndex;i <= Data.teamEquip.length - 1;i ++){
			if(Data.teamEquip[i].state == STATE_EQUIP){
				playWea = Weapon.addEquipToArr(playWea, Data.teamEquip[i]);
	    	}
		}
		for(int i = 0;i <= curIndex - 1;i ++){
			if(Data.teamEquip[i].state == STATE_EQUIP){
				playWea = Weapon.addEquipToArr(playWea, Data.teamEquip[i]);
	    	}
		}
		return playWea;
	}
	
	/**
	 * 获得角色使用的武器，在装备列表中的索引
	 * @return
	 */
	public static int getPlayerWeaponIndex(){
		// The match is by id, and -1 means the player's weapon is not in Data.teamEquip.
		int curIndex = -1;
		for(int i = 0;i <= Data.teamEquip.length - 1;i ++){
			if(Data.teamEquip[i].id == Data.player.getUseEquipWeapon().id){
				curIndex = i;
				break;
	    	}
		}
		return curIndex;
	}
	
	/**
	 * 根据武器对象获取可用弹药列表
	 * @param ep
	 * @return
	 */
	public static short[] getBulNumArr(Weapon ep){
		short[] arr = null;
		if(ep != null && ep.weaponType != Weapon_Knife){
			// This returns the Gun's canUseAmmoNum field, whereas getCurBulNumArr goes through
			// getCurCanUseBulNum.
			arr = ((Gun)ep).canUseAmmoNum;
		}
		return arr;
	}
	
	/**
	 * 根据武器对象获取当前可用弹药列表
	 * @param ep
	 * @return
	 */
	public static short[] getCurBulNumArr(Weapon ep){
		short[] arr = null;
		if(ep != null && ep.weaponType != Weapon_Knife){
			arr = ((Gun)ep).getCurCanUseBulNum();
		}
		return arr;
	}
	
	/**
	 * 将所有装备加到存储玩家装备的数据中
	 */
	public static void addAllEquipToArr(){
    	// Every table weapon number not yet owned gets one new instance, so repeated calls add
    	// nothing further.
    	for(int i = 0;i < GameData.Wea_Num.length;i ++){
    		if(!checkHaveEquipByNum(Data.teamEquip,GameData.Wea_Num[i])){
    			addEquipToArr(GameData.Wea_Num[i]);
    		}
    	}
    }
	
	/**
	 * 根据装备编号判断其是否已存在于传入的数组中
	 * @param equipArr 装备数组
	 * @param equipNum 装备数据中的编号
	 * @return 如果数组中存在，则返回true，否则返回false
	 */
	public static boolean checkHaveEquipByNum(Weapon[] equipArr, int equipNum){
		boolean isExist = false;
		for(int i = 0;equipArr != null && i < equipArr.length;i ++){
			if(equipArr[i] != null && equipArr[i].number == equipNum){
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	/**
	 * 根据装备id获取装备
	 * @param equipArr 装备数组
	 * @param id id
	 * @return 返回要取的装备，不存在则返回null
	 */
	public static Weapon getEquipById(Weapon[] equipArr, int id){
		Weapon equip = null;
		for(int i = 0;equipArr != null && i < equipArr.length;i ++){
			if(equipArr[i] != null && equipArr[i].id == id){
				equip = equipArr[i];
				break;
			}
		}
		return equip;
	}
	
	/**
	 * 根据装备num获取装备
	 * @param equipArr 装备数组
	 * @param num num
	 * @return 返回要取的装备，不存在则返回null
	 */
	public static Weapon getEquipByNum(Weapon[] equipArr, int num){
		Weapon equip = null;
		for(int i = 0;equipArr != null && i < equipArr.length;i ++){
			if(equipArr[i] != null && equipArr[i].number == num){
				equip = equipArr[i];
				break;
			}
		}
		return equip;
	}
	
	/**
	 * 检查装备是否已装备
	 * @param equipArr 装备数组
	 * @param num 装备编号
	 * @return 如果存在于装备队列中，且状态为已装备，则返回true，否则返回false
	 */
	public static boolean checkEquip(Weapon[] equipArr, int num){
		// The result is false both when no weapon has that number and when it is not equipped.
		boolean isEquip = false;
		Weapon equip = getEquipByNum(equipArr, num);
		if(equip != null){
			if(equip.state == Weapon.STATE_EQUIP){
				isEquip = true;
			}
			else{
				isEquip = false;
			}
		}
		return isEquip;
	}
	
	/**
	 * 获取在装备表数据中的装备名字
	 * @param num 武器装备编号
	 * @return
	 */
	public static String getEquipNameByNum(int num){
		short index = GameData.getIndexByShort(GameData.Wea_Num, num);
		return GameData.Wea_Name[index];
	}
	
	/**
	 * 获取在装备表数据中的装备介绍
	 * @param num 装备编号
	 * @return
	 */
	public static String getEquipNoteByNum(int num){
		short index = GameData.getIndexByShort(GameData.Wea_Num, num);
		return GameData.Wea_Note[index];
	}
	
    /**
     * 根据编号，获取装备对象并加入到数组中
     * @param eN 装备编号
     */
    public static void addEquipToArr(int eN){
    	addEquipToArr(createEquipByNum(eN));
    }
    
    /**
     * 将装备加入到玩家装备数组中
     * @param weapon 
     */
    public static void addEquipToArr(Weapon weapon){
    	// The helper returns a new array rather than changing the old one, so Data.teamEquip must
    	// be reassigned.
    	Data.teamEquip = addEquipToArr(Data.teamEquip, weapon);
    }
    
    /**
     * 移除或去除装备
     * @param num 装备编号
     */
    public static void removeEquipFromArr(int num){
    	boolean isSuc = false;
    	for(int i = 0;Data.teamEquip != null && i < Data.teamEquip.length;i ++){
    		// Only the first weapon with that number is removed.
    		if(Data.teamEquip[i].number == num){
    			removeEquipFromArr(Data.teamEquip[i]);
    			isSuc = true;
    			break;
    		}
    	}
    	if(!isSuc){
    		System.out.println("要移除的装备在装备数组中未找到，错误码：" + num);
    	}
    }
    
    /**
     * 移除或去除装备
     * @param weapon 
     */
    public static void removeEquipFromArr(Weapon weapon){
    	Data.teamEquip = removeEquipFromArr(Data.teamEquip, weapon);
    }
    
    /**
     * 根据编号，获取装备对象并加入到数组中
     * @param weaArr 装备类型对象数组
     * @param eN 装备编号
     * @return
     */
    public static Weapon[] addEquipToArr(Weapon[] weaArr, int eN){
    	return addEquipToArr(weaArr, createEquipByNum(eN));
    }

    /**
     * 将装备加到一个装备数组中
     * @param weaArr 装备类型对象数组
     * @param weapon 装备对象
     * @return 
     */
    public static Weapon[] addEquipToArr(Weapon[] weaArr, Weapon weapon){
        // A null weapon leaves the array unchanged, and a null array becomes a one-element array.
        if(weapon != null){
            if(weaArr == null){
            	weaArr = new Weapon[]{weapon};
            }
            else{
                Weapon[]temp=new Weapon[weaArr.length+1];
                System.arraycopy(weaArr, 0, temp, 0, weaArr.length);
                temp[temp.length - 1] = weapon;
                weaArr = temp;
            }
        }
        return weaArr;
    }
    
    /**
     * 移除或去除装备
     * @param weaArr 装备类型对象数组
     * @param weapon 装备对象
     * @return
     */
    public static Weapon[] removeEquipFromArr(Weapon[] weaArr, Weapon weapon){
        if(weapon != null){
            if(weaArr != null){
                // The match is by id. If no match is found, the same array is returned unchanged.
                int delAt = -1;
                for(int i = 0;i < weaArr.length;i ++){
                    if(weapon.id == weaArr[i].id){
                       delAt = i;
                       break;
                    }
                
                }
                if(delAt>=0){
                    // Later entries shift left over the removed slot, and the now-duplicated last
                    // slot is dropped by copying into a shorter array.
                    for(int i = delAt;i < weaArr.length -1;i ++){
                        weaArr[i] = weaArr[i + 1];
                    }
                    Weapon[] temp = new Weapon[weaArr.length - 1];
                    System.arraycopy(weaArr, 0, temp, 0, weaArr.length - 1);
                    weaArr = temp;
                }
            }
        }
        else{
            System.out.println("要移除的装备对象为空");
        }
        return weaArr;
    }

	/**
	 * 根据编码返回装备对象
	 * @param n
	 * @return
	 */
	public static Weapon createEquipByNum(int n){
        Weapon equip = null;
        // A number of 0 or below yields null, which the addEquipToArr overloads then ignore.
        if(n > 0){
        	short index=GameData.getIndexByShort(GameData.Wea_Num,n);
	        // Type 1 builds a Knife; every other type builds a Gun.
	        if(GameData.Wea_Type[index] == Weapon_Knife){//类型（1--近战，否则远战）
	        	equip = new Knife(n);
	        }
	        else{
	        	equip = new Gun(n);
	        }
        }
        else{
        	System.out.println("要创造的装备的编号错误：" + n);
        }
        return equip;
	}
	
	/*static methods end--------------------------------------------------------*/
	
	/* 存档用-------------------------------------------------------*/
    public abstract void saveData(DataOutputStream dos)throws IOException;
    
    /**
     * Subclasses write and read their own save data in matching order.
     */
    public abstract void loadData(DataInputStream dis)throws IOException;
	
}
