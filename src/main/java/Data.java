/*
 * Holds the whole game state in static fields and stores it in the MIDP record store in two parts.
 * The first part is a header record with mode unlocks, each slot's title, time and difficulty, and
 * the story pass flags; it is written together with a "_bak" copy. The second part is one
 * game-data record per save slot. initModel must run first, because it builds the slot names and
 * arrays. save fills the slot's header entry, rewrites the header, then serialises the game
 * through writeDataToByte. load reads a slot back through readDataFromByte, which must read fields
 * in exactly the order writeDataToByte wrote them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/** 数据类，用于存储当前游戏的所有数据 */
public class Data {
	// 存档相关
	private static String				HandRecordName;																// 头记录文件地址
	/**
	 * Parallel arrays indexed by save slot, each of length Config.rmsCount. Names are record store
	 * names; a title of "" marks an empty slot.
	 */
	static public String[]				Story_Record_Name, Story_Record_Title, Story_Record_Time;	// 记录的存档文件地址
	/**
	 * Holds storyDifficuityNumber as it was when the slot was saved.
	 */
	static public byte[]				Story_Record_DN;															// 记录的存档难度
	public static final byte	MODELTYPE_STORY		= 0;															// 剧情模式标识
	public static final byte	MODELTYPE_DRIVE		= 1;															// 无尽模式标识
	public static final byte	MODELTYPE_EXIST		= 2;															// 生存模式标识
	public static final byte	RECOM_DN				= 4;
	/**
	 * Indexed by the MODELTYPE_ constants, so it has exactly three entries.
	 */
	static public boolean[]		Model_State;																			// 各个模式是否开启了的标识

	/**
	 * passStory, allBadge and openDN are saved and loaded in step by one loop, so they must have
	 * the same length and be allocated before saveHandData or loadHandData runs.
	 */
	static public boolean[]		passStory;																				// 记录是否通关剧情
	static public boolean[]		allBadge;																					// 记录全部主线收集菜单
	static public boolean[]		openDN;																						// 是否解锁全剧情难度

	private static byte				curModelType;																			// 当前的游戏模式

	/**
	 * Next id handed out by getMaxID; clear() sets it back to 1000.
	 */
	static private short			MaxID						= 1000;														//场景物体的最大ID号
	static public byte				alreadyRescueCount	= 0;																	//当前难度已经救援的矿工数量

	//==================================  以下为整个游戏玩家信息    ==================================//
	static public byte				useRecordIndex			= -1;															//当前使用的是哪一个档存（目的：是决定显示在读存历史中的哪一档要显示使用标识）

	//==================================  以下为整个游戏对象的信息  ==================================//
	static public boolean			musicSwitch;																			//背景音开关
	static public boolean			soundSwitch;																			//音效开关						（false = on,   true = off）
	static public boolean			allowShowRadar;																			//是否允许显示小地图
	static public short				openedBoxNumArr[];																			//已开启的宝箱编号
	static public short				deleteRoleIdArr[];																	//是否已经删除队伍中的角色，如果删除了则不再显示
	static public short				cnId[];																							//跟第一个角色有对话玩的大脸人物html中的id
	static public short				mechineHp[];																				//每个机器的血量
	static public String			cnName[];																						//跟第一个角色有对话玩的大脸人物名称
	static public int				finishedEvents[];																		//完成了的事件
	static public byte				challengeState[];																		//玩家的挑战状态
	static public short				mechAlready[];																			//玩家已拥有的机器编号,包含基础机甲，商店。NPC给的机甲
	static public byte				mechState[];																			//所有机甲构件的状态
	static public int				phase;																								//当前主线阶段
	static public int				teamItems[][];																			//队伍道具  ( 格式为   [道具编号][道具数量] )
	static public int				teamMoney;																						//队伍的资金
	static public MySprite[] teamRole;
	static public Weapon[]	teamEquip;
	static public Task[]		doTasks;																		//已接的任务
	static public byte			taskState[];																								// 这里是表示ID号为0的任务是处于哪个状态，这里表示的是任务表里每个任务的状态的值
	static public boolean		openRoleInfoUI;																		//是否开启了个人资料面板
	static public boolean		openWeaponUI;																		//是否开启了武器面板
	static public boolean		openSysUI;																			//是否开启了系统状态面板
	static public boolean		openMapUI;																			//是否开启了地图状态面板
	static public boolean		openShortCutUI;																		//是否开启了快捷方式面板
	static public boolean		openFindUI;																		//是否开启了背包面板
	static public boolean		openRemSkill;																			//是否开启了随机技能面板
	static public short			boxMoveData[][];																											// 箱子移动数据
	static public byte			storyDifficuityNumber;																						//当前打的是一周目还是二周目
	static public MyPlayer	player;

	/** 初始化模式信息 */
	public static void initModel() {
		// The null check makes repeat calls do nothing, so names and titles are built only once
		// per run.
		if (Model_State == null) {
			// 设置存档文件的地址
			HandRecordName = Config.rmsName[0] + "hand";
			// 初始化模式简单数据
			Model_State = new boolean[3];
			// Only story mode starts unlocked; loadHandData can overwrite all three flags
			// afterwards.
			Model_State[MODELTYPE_STORY] = true;

			// 初始化存档信息字符串
			Story_Record_Name = new String[Config.rmsCount];
			Story_Record_Title = new String[Config.rmsCount];
			Story_Record_Time = new String[Config.rmsCount];
			Story_Record_DN = new byte[Config.rmsCount];
			for (int i = 0; i < Config.rmsCount; i++) {
				// Slot names are 1-based: with rmsCount 3, the slots are prefix+"story_1" to
				// prefix+"story_3".
				Story_Record_Name[i] = Config.rmsName[0] + "story_" + (i + 1);
				Story_Record_Title[i] = "";
				Story_Record_Time[i] = "";
			}
		}
	}

	// --------------------------------------- API --------------------------------------- // 

	/** 检测游戏模式是否存在 */
	public static boolean checkModel(int type) {
		boolean result = true;
		// Only 0, 1 and 2 are valid mode types.
		if (type != MODELTYPE_STORY && type != MODELTYPE_DRIVE && type != MODELTYPE_EXIST) {
			result = false;
		}
		return result;
	}

	/** 设置当前游戏模式 */
	public static void setModel(int type) {
		if (checkModel(type)) {
			// The value is narrowed to a byte only after the range check, so it is always 0, 1 or
			// 2.
			curModelType = (byte) type;
			System.out.println("设置模式成功 当前模式：" + curModelType);
		} else {
			System.out.println("设置游戏模式失败，不存在的游戏模式:" + type);
		}
	}

	/** 检测是否为当前模式 */
	public static boolean checkCurModel(int type) {
		// Before any setModel call, curModelType still holds its default 0, so story mode counts
		// as current.
		if (type == curModelType) {
			return true;
		} else {
			return false;
		}
	}

	/** 开启游戏模式 */
	public static void openModel(byte modelType) {
		if (checkModel(modelType)) {
			Model_State[modelType] = true;
			saveHandData();
		} else {
			System.out.println("打开游戏模式失败，不存在的游戏模式:" + modelType);
		}
	}

	/** 检测某种模式是否开启了 */
	public static boolean checkModelOpen(int type) {
		// Starts as true, so an unknown type reports open. For example, checkModelOpen(5) fails
		// checkModel and returns true.
		boolean result = true;
		if (checkModel(type)) {
			result = Model_State[type];
		}
		return result;
	}

	/** 检测是否存在存档记录 */
	public static boolean checkHaveStoryRecord() {
		for (int i = 0; i < Story_Record_Title.length; i++) {
			// Relies on every title being non-null. initModel sets titles to "", and load or save
			// replace them with read or scene-name strings.
			if (!Story_Record_Title[i].equals("")) {
				return true;
			}
		}
		return false;
	}

	/** 检测是否通过了剧情模式 */
	public static boolean checkPassStory() {
		for (int i = 0; i < passStory.length; i++) {
			if (passStory[i]) {
				return true;
			}
		}
		return false;
	}

	/** 根据剧情难度编号开放剧情难度 */
	public static void openDNByNum(int num) {
		// Maps a difficulty number to its position in GameData.Diff_Num. That position indexes
		// openDN.
		short index = GameData.getIndexByByte(GameData.Diff_Num, num);
		// The header is rewritten only on the first unlock, so repeat calls cost no store write.
		if (!openDN[index]) {
			openDN[index] = true;
			saveHandData();
		} else {
			System.out.println("重复的解锁难度操作，错误码：" + num);
		}
	}

	// --------------------------------------- 存档相关 API --------------------------------------- //

	/** 获取全局的MaxID */
	public static short getMaxID() {
		// Post-increment returns the current value and then advances it. After clear(), the first
		// call gives 1000 and the next gives 1001. Past 32767 the short wraps to -32768.
		return MaxID++;
	}

	/** 操作所有的UI窗口 */
	public static void operateAllUI(boolean state) {
		// Sets six panel flags together; openRemSkill is not touched.
		openRoleInfoUI = state;
		openWeaponUI = state;
		openMapUI = state;
		openSysUI = state;
		openShortCutUI = state;
		openFindUI = state;
	}

	// --------------------------------------- 存档相关 API --------------------------------------- //
	/** 将头记录保存到RMS中 */
	public static void saveHandData() {
		// The field order written here is the header format. loadHandData reads the same fields in
		// the same order and with the same array lengths. If Config.rmsCount or passStory's length
		// changes, older header bytes no longer line up.
		try {
			System.out.println("------头记录 存档-------");

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			// 模式是否开启状态
			for (int i = 0; i < Model_State.length; i++) {
				// Labels passed to the write helpers only feed Debug output and are not stored in
				// the data.
				writeBoolean(dos, Model_State[i], "Model_Open");
			}

			// 记录标题
			for (int i = 0; i < Story_Record_Title.length; i++) {
				writeUTF(dos, Story_Record_Title[i], "Model_TitleName");
				writeUTF(dos, Story_Record_Time[i], "Model_Time");
				writeByte(dos, Story_Record_DN[i], "Model_DL");
			}

			// 是否通过剧情模式
			for (int i = 0; i < passStory.length; i++) {
				// The three flags for one index are interleaved: pass, badge, unlock, then the
				// next index.
				writeBoolean(dos, passStory[i], "Model_Pass");
				writeBoolean(dos, allBadge[i], "allBadge");
				writeBoolean(dos, openDN[i], "openDN");
			}

			byte[] data = bos.toByteArray();
			if (data != null) {
				// The main header is written first, then the backup, so the two hold the same
				// bytes once both writes finish.
				writeByteToRms(HandRecordName, data);
				System.out.println("------存档完成,数据长度 : " + data.length + "------");

				writeByteToRms(HandRecordName + "_bak", data);
				System.out.println("------更新头文件备份存档------");
			} else {
				System.out.println("获取存储数据失败,数据为空！");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}

	/** 读取头记录 */
	public static void loadHandData() {
		try {
			System.out.println("------头记录 取挡-------");

			// readByteFromRms gives null when the store is missing or empty; only then is the
			// backup tried.
			byte[] data = readByteFromRms(HandRecordName);
			if (data == null) {
				data = readByteFromRms(HandRecordName + "_bak");
				System.out.println("------头文件不存在，搜索头文件备份存档-------");
			}
			if (data != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);

				// 模式是否开启状态
				for (int i = 0; i < Model_State.length; i++) {
					Model_State[i] = readBoolean(dis, "Model_Open");
				}

				// 记录标题
				for (int i = 0; i < Story_Record_Title.length; i++) {
					Story_Record_Title[i] = readUTF(dis, "Model_TitleName");
					Story_Record_Time[i] = readUTF(dis, "Model_Time");
					Story_Record_DN[i] = readByte(dis, "Model_DL");
				}

				// 是否通过剧情模式
				for (int i = 0; i < passStory.length; i++) {
					passStory[i] = readBoolean(dis, "Model_Pass");
					allBadge[i] = readBoolean(dis, "allBadge");
					openDN[i] = readBoolean(dis, "openDN");
				}

				System.out.println("------取挡完成,数据长度 : " + data.length + "------");
			} else {
				System.out.println("读取存档数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/** 将数据进行存档 */
	public static void save(int index, final CommonBackListener listener) {
		try {
			// The slot's title, time and difficulty are set and the header is saved before the
			// game data is built. As a result, the header shows this save even when the data write
			// below fails.
			Story_Record_Title[index] = SceneCanvas.self.game.scene.getSceneName();
			Story_Record_Time[index] = MyTools.getDate();
			Story_Record_DN[index] = Data.storyDifficuityNumber;
			saveHandData();

			System.out.println("------游戏 存档-------");
			byte[] data = writeDataToByte();
			// 判断数据是否完整
			if (data != null && writeByteToRms(Story_Record_Name[index], data)) {
				UISms.removeBuyRecord();
				// Marks which slot the load history should flag as in use.
				useRecordIndex = (byte) index;

				System.out.println("------存档完成,数据长度 : " + data.length + "------");
				// 提示存档完成
				Message.showShortMsg("存档已完成！");
			} else {
				System.out.println("获取存储数据失败,数据为空！");
				Message.showShortMsg("存档失败！");
			}
			// The listener runs after both the success and failure messages. An exception thrown
			// earlier skips it.
			listener.commonCall();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/** 读取玩家保存的游戏数据 */
	public static void load(int index) {
		try {
			System.out.println("------游戏 取挡-------");
			// Reads only the slot's record. The header entries were already loaded by
			// loadHandData.
			byte[] data = readByteFromRms(Story_Record_Name[index]);
			if (data != null) {
				// readDataFromByte appends to several arrays instead of replacing them, so clear()
				// should run before load to get exactly the saved lists.
				readDataFromByte(data);
				System.out.println("------取挡完成,数据长度 : " + data.length + "------");
			} else {
				System.out.println("读取存档数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/** 将要保存的数据读取到BYTE上 */
	static private byte[] writeDataToByte() {
		// Every section is a count followed by entries. readDataFromByte must mirror this order
		// exactly, because no field names or offsets are stored.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			// 场景 ID（String)
			Scene.save(dos);
			//玩家形象 形象ID（String)	
			MyPlayer.save(dos);
			//队伍的NPC角色ID（short）
			writeByte(dos, teamRole != null ? (byte) teamRole.length : (byte) 0, "teamRole");
			for (int i = 0; teamRole != null && i < teamRole.length; i++) {
				writeShort(dos, teamRole[i].id, "teamRole");
			}
			//队伍中已装备的武器    （byte，武器装备对象数据） 
			writeByte(dos, teamEquip != null ? (byte) teamEquip.length : (byte) 0, "teamEquip");
			for (int i = 0; teamEquip != null && i < teamEquip.length; i++) {
				// Each weapon is stored as its number followed by its own saveData block.
				// Weapon.loadData on the read side must consume exactly what saveData writes.
				writeShort(dos, teamEquip[i].number, "teamEquip");
				teamEquip[i].saveData(dos);
			}
			//队伍中已拥有物品的信息  （byte，（Int 编号，Int 数量）
			writeByte(dos, teamItems != null ? (byte) teamItems.length : (byte) 0, "teamItems");
			for (int i = 0; teamItems != null && i < teamItems.length; i++) {
				writeInt(dos, teamItems[i][0], "teamItems");// 编号
				writeInt(dos, teamItems[i][1], "teamItems");// 数量
			}
			//队伍的资金
			writeInt(dos, teamMoney, "teamMoney");
			//已被开启的宝箱 （short，宝箱编号）
			writeShort(dos, openedBoxNumArr != null ? (short) openedBoxNumArr.length : 0, "openedBoxNumArr");
			for (int i = 0; openedBoxNumArr != null && i < openedBoxNumArr.length; i++) {
				writeShort(dos, openedBoxNumArr[i], "openedBoxNumArr");
			}
			//机甲构件数据的状态
			writeShort(dos, (short) mechState.length, "mechState");
			for (int i = 0; i < mechState.length; i++) {
				writeShort(dos, Mech.Mech_Num[i], "mechState_num");
				writeByte(dos, mechState[i], "mechState");
			}
			//未装戴的机甲构件（short）ID 应与Mech里的一致
			writeByte(dos, mechAlready != null ? (byte) mechAlready.length : (byte) 0, "mechAlready");
			for (int i = 0; mechAlready != null && i < mechAlready.length; i++) {
				writeShort(dos, mechAlready[i], "mechAlready");
			}
			//每个场景中被删除的角色ID （byte，short）
			writeByte(dos, deleteRoleIdArr != null ? (byte) deleteRoleIdArr.length : (byte) 0, "deleteRoleIdArr");
			for (int i = 0; deleteRoleIdArr != null && i < deleteRoleIdArr.length; i++) {
				writeShort(dos, deleteRoleIdArr[i], "deleteRoleIdArr");
			}
			//是否显示小地图（boolean）
			writeBoolean(dos, allowShowRadar, "allowShowRadar");
			//第一代的角色信息 可能为多个 （byte,short 角色ID，String 名字）
			writeByte(dos, cnId != null ? (byte) cnId.length : (byte) 0, "cnId");
			for (int i = 0; cnId != null && i < cnId.length; i++) {
				writeShort(dos, cnId[i], "cnId");
				// cnName is read at the same index as cnId, so the two arrays must have the same
				// length.
				writeUTF(dos, cnName[i], "cnName");
			}
			//完成了的事件
			writeShort(dos, finishedEvents != null ? (short) finishedEvents.length : 0, "finishedEvents");
			for (int i = 0; finishedEvents != null && i < finishedEvents.length; i++) {
				writeInt(dos, finishedEvents[i], "finishedEvents");
			}
			//当前主线阶段（int）
			writeInt(dos, phase, "phase");
			//任务的状态 这里是表示ID号为0的任务是处于哪个状态，
			//这里表示的是任务表里每个任务的状态的值
			writeShort(dos, (short) taskState.length, "taskState");
			for (int i = 0; i < taskState.length; i++) {
				// Uses the same number-plus-state pairing as mechState, keyed by Task.Task_Num.
				writeShort(dos, Task.Task_Num[i], "taskState_num");
				writeByte(dos, taskState[i], "taskState");
			}
			//已接的任务（task.number) 
			writeByte(dos, doTasks != null ? (byte) doTasks.length : (byte) 0, "doTasks");
			for (int i = 0; doTasks != null && i < doTasks.length; i++) {
				writeShort(dos, doTasks[i].number, "doTasks");
			}
			//个人资料面板状态
			writeBoolean(dos, openRoleInfoUI, "openRoleInfoUI");
			//武器控制面板状态
			writeBoolean(dos, openWeaponUI, "openWeaponUI");
			//系统面板状态
			writeBoolean(dos, openSysUI, "openSysUI");
			//地图面板状态
			writeBoolean(dos, openMapUI, "openMapUI");
			//快捷面板状态
			writeBoolean(dos, openShortCutUI, "openShortCutUI");
			//百宝箱面板状态
			writeBoolean(dos, openFindUI, "openFindUI");
			//商店
			UIShop.saveData(dos);
			//最终挑战
			writeByte(dos, (byte) (challengeState != null ? challengeState.length : 0), "challengeState");
			for (int i = 0; i < challengeState.length; i++) {
				// Challenge keys are one byte here and are matched with getIndexByByte on load.
				writeByte(dos, GameData.Challenge_Num[i], "challengeState");
				writeByte(dos, challengeState[i], "challengeState");
			}
			//每一个机器的血量
			writeShort(dos, (short) mechineHp.length, "mechine");
			for (int i = 0; i < mechineHp.length; i++) {
				writeShort(dos, mechineHp[i], "mechine");
			}
			//箱子推动数据
			writeShort(dos, boxMoveData != null ? (short) boxMoveData.length : (short) 0, "moveBoxData");
			for (int i = 0; boxMoveData != null && i < boxMoveData.length; i++) {
				// Each entry is a triple: box number, x and y.
				writeShort(dos, boxMoveData[i][0], "moveBoxData");
				writeShort(dos, boxMoveData[i][1], "moveBoxData");
				writeShort(dos, boxMoveData[i][2], "moveBoxData");
			}
			//当前难度已经救援的矿船的数量
			writeByte(dos, alreadyRescueCount, "alreadyRescueCount");
			//是否开启了随机技能
			writeBoolean(dos, openRemSkill, "openRemSkill");
			//当前是一周目还是二周目
			writeByte(dos, storyDifficuityNumber, "difficuityNumber");
		} catch (Exception e) {
			e.printStackTrace();
			// Returning null tells save that the data is incomplete, so nothing is written to the
			// slot.
			return null;
		}
		return bos.toByteArray();
	}

	/** 将读取的数据赋值到类中 */
	private static void readDataFromByte(byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);

			// 保存数据
			//场景ID
			Scene.load(dis);
			//玩家形象 形象ID（String)
			MyPlayer.load(dis);
			//队伍中角色ID
			int len = readByte(dis, "teamRole");
			// With a count of 0, teamRole keeps its previous value instead of becoming empty.
			if (len > 0) {
				teamRole = new MySprite[len];
				for (int i = 0; i < len; i++) {
					// Roles are rebuilt as Npc objects from their ids alone. Position arguments
					// are zero.
					teamRole[i] = new Npc(readShort(dis, "teamRole"), 0, 0, 0);
				}
				Game.paintTeamInfo();
			}
			//队伍中已装备的武器
			len = readByte(dis, "teamEquip");
			// Cleared first because each loaded weapon goes through Weapon.addEquipToArr.
			teamEquip = null;
			for (int i = 0; i < len; i++) {
				Weapon wea = Weapon.createEquipByNum(readShort(dis, "teamEquip"));
				wea.loadData(dis);
				Weapon.addEquipToArr(wea);
				//更新当前佩戴中的武器编号
				if (player.getUseEquipWeapon() != null && wea.number == player.getUseEquipWeapon().number) {
					System.out.println("武器ID：" + wea.id + " 替换武器ID：" + player.getUseEquipWeapon().id);
					player.putOnWeapon(wea);
				}
			}
			//队伍中已拥有物品的信息
			len = readByte(dis, "teamItems");
			// Cleared before Item.addItem rebuilds the items from number and count pairs.
			teamItems = null;
			for (int i = 0; i < len; i++) {
				int num = readInt(dis, "teamItems");
				int count = readInt(dis, "teamItems");
				Item.addItem(num, count);
			}
			//队伍的资金
			teamMoney = readInt(dis, "teamMoney");
			//已被开启的宝箱
			len = readShort(dis, "openedBoxNumArr");
			for (int i = 0; i < len; i++) {
				// No reset before this loop, so the saved box numbers are appended to whatever the
				// array held already.
				openedBoxNumArr = Tools.addToShortArr(openedBoxNumArr, readShort(dis, "openedBoxNumArr"));
			}
			//机甲构件数据的状态
			len = readShort(dis, "mechState");
			for (int i = 0; i < len; i++) {
				short num = readShort(dis, "mechState_num");
				byte state = readByte(dis, "mechState");
				// Saved part numbers missing from Mech.Mech_Num give a negative index and are
				// skipped.
				short index = GameData.getIndexByShort(Mech.Mech_Num, num);
				if (index >= 0) {
					mechState[index] = state;
				}
			}
			//未装戴的机甲构件（short）
			len = readByte(dis, "mechAlready");
			for (int i = 0; i < len; i++) {
				mechAlready = Tools.addToShortArr(mechAlready, readShort(dis, "mechAlready"));
			}
			//每个场景中被删除的角色ID
			len = readByte(dis, "deleteRoleIdArr");
			for (int i = 0; i < len; i++) {
				deleteRoleIdArr = Tools.addToShortArr(deleteRoleIdArr, readShort(dis, "deleteRoleIdArr"));
			}
			//是否显示小地图
			allowShowRadar = readBoolean(dis, "allowShowRadar");
			//第一代的角色信息 可能为多个
			len = readByte(dis, "cnId");
			for (int i = 0; i < len; i++) {
				cnId = Tools.addToShortArr(cnId, readShort(dis, "cnId"));
				cnName = Tools.addToStrArr(cnName, readUTF(dis, "cnName"));
			}
			//完成了的事件
			finishedEvents = null;
			len = readShort(dis, "finishedEvents");
			for (int i = 0; i < len; i++) {
				finishedEvents = Tools.addToIntArr(finishedEvents, readInt(dis, "finishedEvents"));
			}
			//当前主线阶段
			phase = readInt(dis, "phase");
			//任务的状态
			len = readShort(dis, "taskState");
			for (int i = 0; i < len; i++) {
				short num = readShort(dis, "taskState_num");
				byte state = readByte(dis, "taskState");
				// Task numbers missing from Task.Task_Num are skipped the same way.
				short index = GameData.getIndexByShort(Task.Task_Num, num);
				if (index >= 0) {
					taskState[index] = state;
				}
			}
			//已接的任务（task.number) 
			len = readByte(dis, "doTasks");
			for (int i = 0; i < len; i++) {
				doTasks = Task.addTaskToArr(doTasks, new Task(readShort(dis, "doTasks")));
			}
			//个人资料面板状态
			openRoleInfoUI = readBoolean(dis, "openRoleInfoUI");
			//武器控制面板状态
			openWeaponUI = readBoolean(dis, "openWeaponUI");
			//系统面板状态
			openSysUI = readBoolean(dis, "openSysUI");
			//地图面板状态
			openMapUI = readBoolean(dis, "openMapUI");
			//快捷面板状态
			openShortCutUI = readBoolean(dis, "openShortCutUI");
			//百宝箱面板状态
			openFindUI = readBoolean(dis, "openFindUI");

			//商店
			UIShop.loadData(dis);
			//最终挑战
			len = readByte(dis, "challenge");
			for (int i = 0; i < len; i++) {
				byte num = readByte(dis, "challenge");
				byte state = readByte(dis, "challenge");
				short index = GameData.getIndexByByte(GameData.Challenge_Num, num);
				if (index >= 0) {
					challengeState[index] = state;
				}
			}
			//每一个机器的血量
			len = readShort(dis, "mechine");
			for (int i = 0; i < len; i++) {
				// Hp values are stored by position, so mechineHp must already have at least len
				// entries; clear() sizes it from Mechine.Mechine_Hp.
				mechineHp[i] = readShort(dis, "mechine");
			}
			//箱子推动数据
			len = readShort(dis, "boxMoveData");
			for (int i = 0; i < len; i++) {
				short num = readShort(dis, "boxMoveData");
				short x = readShort(dis, "boxMoveData");
				short y = readShort(dis, "boxMoveData");
				// Rebuilds each triple in the same number, x, y order it was written in.
				boxMoveData = Tools.addToShortArr2(boxMoveData, new short[] { num, x, y });
			}
			//当前难度已经救援的矿船的数量
			alreadyRescueCount = readByte(dis, "alreadyRescueCount");
			//是否开启了随机技能
			openRemSkill = readBoolean(dis, "openRemSkill");
			//当前是一周目还是二周目
			storyDifficuityNumber = readByte(dis, "difficuityNumber");
		} catch (Exception e) {
			// Errors are only printed; fields read before the failure keep their new values.
			e.printStackTrace();
		}
	}

	/** 写整型数据 */
	static public void writeInt(DataOutputStream dos, int v, String info) throws IOException {
		// Every write helper logs the label and value, then writes to the stream. IOException is
		// passed on to the caller.
		Debug.println(info + " " + v);
		dos.writeInt(v);
	}

	/** 写短整型数据 */
	static public void writeShort(DataOutputStream dos, short v, String info) throws IOException {
		Debug.println(info + " " + v);
		dos.writeShort(v);
	}

	/** 写字节数据 */
	static public void writeByte(DataOutputStream dos, byte v, String info) throws IOException {
		Debug.println(info + " " + v);
		dos.writeByte(v);
	}

	/** 写字符串数据 */
	static public void writeUTF(DataOutputStream dos, String v, String info) throws IOException {
		Debug.println(info + " " + v);
		dos.writeUTF(v);
	}

	/** 写布尔数据 */
	static public void writeBoolean(DataOutputStream dos, boolean v, String info) throws IOException {
		Debug.println(info + " " + v);
		dos.writeBoolean(v);
	}

	/** 读整型数据 */
	static public int readInt(DataInputStream dis, String info) throws IOException {
		// Every read helper reads first, then logs, so a failed read logs nothing and throws.
		int v = dis.readInt();
		Debug.println(info + " " + v);
		return v;
	}

	/** 读短整型数据 */
	static public short readShort(DataInputStream dis, String info) throws IOException {
		short v = dis.readShort();
		Debug.println(info + " " + v);
		return v;
	}

	/** 读字节数据 */
	static public byte readByte(DataInputStream dis, String info) throws IOException {
		byte v = dis.readByte();
		Debug.println(info + " " + v);
		return v;
	}

	/** 读字符串数据 */
	static public String readUTF(DataInputStream dis, String info) throws IOException {
		String v = dis.readUTF();
		Debug.println(info + " " + v);
		return v;
	}

	/** 读取布尔数据 */
	static public boolean readBoolean(DataInputStream dis, String info) throws IOException {
		boolean v = dis.readBoolean();
		Debug.println(info + " " + v);
		return v;
	}

	/** 将byte[]写入rms中保存，写成时返回true；写不成时原有记录不变 */
	static public boolean writeByteToRms(String rmsName, byte[] data) {
		RecordStore rs = null;
		RecordEnumeration enumRec = null;
		try {
			// Opening with true creates the store if it does not exist. If opening fails, enumRec
			// stays null and the next try ends in the catch, returning false.
			rs = RecordStore.openRecordStore(rmsName, true);
			enumRec = rs.enumerateRecords(null, null, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// 已有记录时原地替换，替换失败时旧记录仍在
			if (enumRec.hasNextElement()) {
				rs.setRecord(enumRec.nextRecordId(), data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
			// Nulling rs after a successful close stops the finally block from closing it again.
			rs = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/** 从rms中读取byte[] */
	static public byte[] readByteFromRms(String rmsName) {
		byte[] result = null;
		RecordStore rs = null;
		byte[] data = null;
		try {
			// Opening with false throws RecordStoreNotFoundException for a missing store, which
			// gives null instead of creating the store.
			rs = RecordStore.openRecordStore(rmsName, false);
			if (rs != null) {
				RecordEnumeration enumRec = rs.enumerateRecords(null, null, false);
				// Only the first record is read, matching the single record writeByteToRms keeps.
				if (enumRec.hasNextElement()) {
					int rId = enumRec.nextRecordId();
					data = rs.getRecord(rId);
				}
			}
		} catch (RecordStoreNotFoundException e) {
			System.out.println("未找到指定存档：" + rmsName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (data != null) {
			result = data;
		}
		return result;
	}

	// 清空游戏数据
	static public void clear() {
		// Resets per-game fields for a new game. The header fields, Model_State and slot info, are
		// kept.
		teamRole = null;
		teamEquip = null;
		teamItems = null;
		teamMoney = 0;
		openedBoxNumArr = null;
		boxMoveData = null;
		mechAlready = null;
		deleteRoleIdArr = null;
		cnId = null;
		cnName = null;
		allowShowRadar = false;
		finishedEvents = null;
		phase = 0;
		doTasks = null;
		openRoleInfoUI = false;
		openWeaponUI = false;
		openSysUI = false;
		openMapUI = false;
		openShortCutUI = false;
		openFindUI = false;
		alreadyRescueCount = 0;
		openRemSkill = false;
		storyDifficuityNumber = 0;
		UIShop.clear();
		// Mech states and machine hp start from the Mech.Mech_State and Mechine.Mechine_Hp tables.
		mechState = MyTools.cloneByteArr(Mech.Mech_State);
		mechineHp = MyTools.cloneShortArr(Mechine.Mechine_Hp);
		// Zero-filled arrays sized to their tables, which readDataFromByte indexes by table
		// position.
		taskState = new byte[Task.Task_Num.length];
		challengeState = new byte[GameData.Challenge_Num.length];
		MaxID = 1000;
		// -1 means no slot is marked as in use.
		useRecordIndex = -1;
		// A fresh player replaces the old one; readDataFromByte relies on player being set when it
		// restores weapons.
		player = new MyPlayer(0, 0, 0);
	}
}
