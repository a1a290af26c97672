/*
 * Loads task definitions from a tab-separated data file into parallel static arrays. It then wraps
 * individual entries as Task objects whose progress lives in Data.taskState, indexed by definition
 * position. Tasks for a scene go into an acceptable list, move to Data.doTasks when accepted, and
 * are ended with an award. updataAllTaskIcon re-evaluates each listed task from its conditions and
 * places a highlight icon over the relevant NPC, which drawAllTaskIcon paints. readTaskData must
 * run before any Task is constructed, because the constructor reads the parallel arrays and
 * Data.taskState.
 */
import javax.microedition.lcdui.Graphics;

public class Task {
	// 任务状态
	public static final byte STATE_CANNOTACCEPT = 0; // 不可接
	public static final byte STATE_CANACCEPT = 1; // 可接
	public static final byte STATE_DOING = 2; // 进行中
	public static final byte STATE_FINISH = 3; // 已完成
	public static final byte STATE_END = 4; // 已结束
	// 任务配置信息
	public static short[] Task_SceneNum;// 场景编号
	public static short[] Task_Num;// 任务编号
	public static String[] Task_Name;// 任务名
	public static String[] Task_Note;// 任务描述
	public static byte[] Task_Type;// 任务类型
	public static short[] Task_AcceptNpcId;// 任务接受NPC 编号
	public static short[] Task_EndNpcId;// 任务完成NPC 编号
	// 接受条件 Phase结果 = 类型1,物品编号,数量 or 类型2,任务编号 or 类型3,event编号
	public static short[][][] Task_AcceptCon;
	// 完成条件 Phase结果 = 类型1,杀怪编号,杀怪数量 or 类型2,物品编号,数量 or 类型3,装备编号 or
	// 类型4,客户端event编号
	public static short[][][] Task_FinishCon;
	// 完成奖励 Phase结果=
	//1,金钱
	//2,物品编号,数量 
	//3,装备编号  
	public static short[][][] Task_Awards;// 完成任务奖励
	// 可接任务表
	private static Task[] sceneTask;
	// 高亮图标
	private Animate taskAni;
	// 编号
	public short number;
	// 数组下标
	public short index;
	// 名称
	public String name;
	// 描述
	public String note;
	// 任务类型
	public byte type;
	// 接任务NPC id
	private short acceptNpcId;
	// 完成任务NPC id
	private short finishNpcId;
	// 当前显示的图标所在的NPC系统编号
	private short showIconNpcId;
	// 完成任务条件时 杀怪的数量{编号，已杀怪数量}
	private short[] curKilledEnemy;

	/**
	 * The array reads below require n to exist in Task_Num. Writing back the stored state changes
	 * nothing, because the state is kept in Data.taskState rather than in the object.
	 */
	public Task(int n) {
		number=(short)n;
		index = GameData.getIndexByShort(Task_Num, number);
		name = Task_Name[index];
		type = Task_Type[index];
		acceptNpcId = Task_AcceptNpcId[index];
		finishNpcId = Task_EndNpcId[index];
		note = Task_Note[index];
		setState(Data.taskState[index]);
		taskAni = MyTools.loadAni(null, "/battle/taskIcon.av",
				MyTools.Pool_Game, true);
	}

	// 设置任务状态
	private void updateTaskState() {
		// Ended tasks keep their state, but the icon update below still runs so that their icon is
		// hidden.
		if (getState() != STATE_END) {
			// Unaccepted tasks switch between CANNOTACCEPT and CANACCEPT, and accepted ones
			// between DOING and FINISH, on every call. A finished task therefore drops back to
			// DOING if, say, a required item is used up.
			if (getState() == STATE_CANNOTACCEPT
					|| getState() == STATE_CANACCEPT) {
				if (checkAllowAccept()) {
					setState(STATE_CANACCEPT);
				} else {
					setState(STATE_CANNOTACCEPT);
				}
			}  
			else {
				if (checkFinish()) {
					setState(STATE_FINISH);
				} else {
					setState(STATE_DOING);
				}
			}
		}
		setIconState();
	}

	/**
	 * Each row is {type, id, count}. Type 1 needs at least count of item id, type 2 needs task
	 * number id to be ENDed, and type 3 needs event id over. The first failing row returns false;
	 * unknown types and an empty list pass.
	 */
	private boolean checkAllowAccept() {
		boolean result = true;
		short i, preTaskIndex;
		if (Task_AcceptCon[index] != null) {
			short[][] con = Task_AcceptCon[index];
			for (i = 0; con != null && i < con.length; i++) {
				if (con[i][0] == 1) {
					int havecount = Item.getItemCount(con[i][1]);
					if (havecount < con[i][2]) {
						return false;
					}
				} else if (con[i][0] == 2) {
					preTaskIndex = GameData.getIndexByShort(Task_Num, con[i][1]);
					// A prerequisite task number missing from Task_Num only prints a message and
					// does not block acceptance.
					if (preTaskIndex >= 0) {
						if (Data.taskState[preTaskIndex] != STATE_END) {
							return false;
						}
					}
					else{
						System.out.println("接任务 条件任务 不存在！");
					}
				} else if (con[i][0] == 3) {
					if (!EventManager.checkEventOver(new short[] { con[i][1] })) {
						return false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Every row must pass. Type 1 needs enough kills of enemy id, 2 enough of item id, 3 equipment
	 * id owned, 4 event id over, 5 mech id in state count, and 6 a Weapon.checkEquip match.
	 * Unknown types pass, and an unknown index passes.
	 */
	private boolean checkFinish() {
		short i, mechIndex;
		if (index >= 0) {
			if (Task_FinishCon[index] != null) {
				short[][] con = Task_FinishCon[index];
				for (i = 0; con != null && i < con.length; i++) {
					if (con[i][0] == 1) {
						// 判断是否杀怪数量足够
						short killPairIndex = -1;
						// curKilledEnemy holds flat pairs {enemyNum, killed, ...}, so only even
						// positions are scanned. Example: {7,2,9,5} with row {1,9,5} matches at
						// k=2; curKilledEnemy[3]=5 is not below 5, so the row passes. An enemy
						// with no pair fails.
						for (int k = 0; curKilledEnemy != null && k < curKilledEnemy.length - 1; k += 2) {
							if (curKilledEnemy[k] == con[i][1]) {
								killPairIndex = (short) k;
								break;
							}
						}
						if (killPairIndex >= 0) {
							if (curKilledEnemy[killPairIndex + 1] < con[i][2]) {
								return false;
							}
						} else {
							return false;
						}
					} else if (con[i][0] == 2) {
						int havecount = Item.getItemCount(con[i][1]);
						if (havecount < con[i][2]) {
							return false;
						}
					} else if (con[i][0] == 3) {
						if (!Weapon.checkHaveEquipByNum(Data.teamEquip, con[i][1])) {
							return false;
						}
					} else if (con[i][0] == 4) {
						if (!EventManager.checkEventOver(new short[] { con[i][1] })) {
							return false;
						}
					} else if (con[i][0] == 5) {
						// mechIndex is used without a check, so the mech number in the condition must
						// exist in Mech_Num.
						mechIndex = GameData.getIndexByShort(Mech.Mech_Num, con[i][1]);
						if (Data.mechState[mechIndex] != con[i][2]) {
							return false;
						}
					} else if (con[i][0] == 6) {
						if (!Weapon.checkEquip(Data.teamEquip, con[i][1])) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	// 获得奖励
	private void getAward() {
		// Builds one '|'-separated message that lists each award while applying it. Money goes to
		// Data.teamMoney, items go through Item.addItem and equipment through
		// Weapon.addEquipToArr, and each award also raises a scene prompt.
		StringBuffer bf=new StringBuffer();
		bf.append("<0xffff00任务--"+name+" 完成>|");
		if (Task_Awards != null) {
			if (Task_Awards[index] != null) {
				bf.append("获得：|");
				short[][] con = Task_Awards[index];
				for (short i = 0; con != null && i < con.length; i++) {
					if (con[i][0] == 1) {
						Data.teamMoney += con[i][1];//金钱
						bf.append("金钱 "+con[i][1]+"|");
						SceneCanvas.self.game.scene.addItemPrompt("金钱 +"+con[i][1], 0);
					} else if (con[i][0] == 2) {//物品
						short itemIndex = GameData.getIndexByShort(GameData.Item_Num,
								con[i][1]);
						// Item numbers not found in GameData.Item_Num are skipped, with no award
						// and no message line.
						if (itemIndex >= 0) {
							// Items of type 2 or 4 are wrapped in the same markup prefix used for
							// equipment; other items are written plain.
							if(GameData.Item_Type[itemIndex]==2||GameData.Item_Type[itemIndex]==4){
								bf.append("<0xFFF043"+GameData.Item_Name[itemIndex]+" X" + con[i][2]+">|");
							}
							else{
								bf.append(GameData.Item_Name[itemIndex] + " X" + con[i][2]+"|");
							}
							Item.addItem(con[i][1], con[i][2]);
							SceneCanvas.self.game.scene.addItemPrompt(GameData.Item_Name[itemIndex] + " +" + con[i][2], 0);
						}
					} else if (con[i][0] == 3) {//装备
						bf.append("<0xFFF043"+Weapon.getEquipNameByNum(con[i][1])+">|");
						Weapon.addEquipToArr(con[i][1]);
						SceneCanvas.self.game.scene.addItemPrompt("获得 " + Weapon.getEquipNameByNum(con[i][1]), 0);
					}
				}
			}
		}
		Message.showInfoMsgEvent(bf.toString());
	}

	// 更新杀怪数量
	private void updataKillEnemyAmount(short enemyNum) {
		// Only DOING tasks count kills. For each kill row naming enemyNum, the pair's count rises
		// by one but stops at the required count. The first kill appends a new pair.
		if (getState() == STATE_DOING) {
			if (index >= 0) {
				if (Task_FinishCon[index] != null) {
					short[][] con = Task_FinishCon[index];
					for (short j = 0; con != null && j < con.length; j++) {
						if (con[j][0] == 1) {// 杀怪检查
							short enemyNum2 = con[j][1];
							if (enemyNum2 == enemyNum) {
								// 判断是否杀怪数量足够
								short killPairIndex = -1;
								for (int k = 0; curKilledEnemy != null && k < curKilledEnemy.length - 1; k += 2) {
									if (curKilledEnemy[k] == con[j][1]) {
										killPairIndex = (short) k;
										break;
									}
								}
								if (killPairIndex >= 0) {
									if (curKilledEnemy[killPairIndex + 1] < con[j][2]) {
										curKilledEnemy[killPairIndex + 1]++;
									}
								} else {
									// 添加
									curKilledEnemy = Tools
											.addToShortArr(
													curKilledEnemy,
													enemyNum);
									curKilledEnemy = Tools
											.addToShortArr(
													curKilledEnemy,
													(short) 1);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writes through to Data.taskState, so the state outlives this object and is shared by every
	 * Task built for the same definition.
	 */
	private void setState(byte num) {
		if (Data.taskState[index] != num) {
			Data.taskState[index] = num;
		}
	}

	private byte getState() {
		return Data.taskState[index];
	}

	/**
	 * The icon starts hidden each time. CANACCEPT shows act 0 over the accept NPC, while DOING
	 * (act 1) and FINISH (act 2) show over the finish NPC. When Game.getSprite finds no sprite,
	 * the icon stays hidden.
	 */
	private void setIconState() {
		taskAni.visible = false;
		if (getState() == STATE_END)// 已结束
		{
			return;
		}
		showIconNpcId = 0;
		if (getState() == STATE_CANACCEPT){
			showIconNpcId=acceptNpcId;
		}
		else if(getState() == STATE_DOING||getState() == STATE_FINISH){
			showIconNpcId=finishNpcId;
		}
		MySprite role = Game.getSprite(showIconNpcId);
		if (role != null) {
			if (this.getState() == STATE_CANACCEPT) {
				setIconAct(0);
			} else if (this.getState() == STATE_DOING) {
				setIconAct(1);
			} else if (this.getState() == STATE_FINISH) {
				setIconAct(2);
			}
			taskAni.setPosition(role.xPosition, role.getSpriteStandTop());
			taskAni.visible = true;
		}
	}

	/**
	 * Resetting to frame 0 only when the act changes keeps the animation running smoothly across
	 * repeated state updates.
	 */
	private void setIconAct(int num) {
		if (taskAni.getActID() != num) {
			taskAni.setAct(num);
			taskAni.setFrame(0);
		}
	}

	private void drawIcon(Graphics g) {
		if (taskAni.visible) {
			taskAni.paint(g);
			// Advances one frame every third canvas step, so the icon animates at a third of the
			// thread rate.
			if (SceneCanvas.self.threadStep % 3 == 0) {
				taskAni.nextFrame(true);
			}
		}
	}

	public static void drawAllTaskIcon(Graphics g, int x, int y) {
		int i;
		// Icons are placed in world coordinates. Shifting g by the camera offset maps them to the
		// screen, and the reverse translate leaves g as it was for later drawing.
		g.translate(-x, -y);
		for (i = 0; sceneTask != null && i < sceneTask.length; i++) {
			sceneTask[i].drawIcon(g);
		}
		for (i = 0; Data.doTasks != null && i < Data.doTasks.length; i++) {
			Data.doTasks[i].drawIcon(g);
		}
		g.translate(x, y);
	}
	
	//修改所有任务图标状态
	public static void updataAllTaskIcon(){
		int i;
		for (i = 0; sceneTask != null && i < sceneTask.length; i++) {
			sceneTask[i].updateTaskState();
		}
		for (i = 0; Data.doTasks != null && i < Data.doTasks.length; i++) {
			Data.doTasks[i].updateTaskState();
		}
	}

	// 检查、更新所有正在做的任务的杀怪情况
	public static void updateTaskArrKillEnemy(short enemyNum) {
		int i;
		for (i = 0; Data.doTasks != null && i < Data.doTasks.length; i++) {
			Data.doTasks[i].updataKillEnemyAmount(enemyNum);
		}
	}

	// 从可接任务列表 转到 正在做的任务list
	public static void acceptTask(short taskNum) {
		// sceneTask[index] is used before removeOneFromTaskArr shifts the list, so the same object
		// is added, marked DOING and then removed.
		short index = getIndexByTaskArr(sceneTask, taskNum);
		if (index >= 0) {
			Data.doTasks = addTaskToArr(Data.doTasks, sceneTask[index]);
			sceneTask[index].setState(STATE_DOING);
			sceneTask = removeOneFromTaskArr(sceneTask, index);
		} else {
			System.out.println("场景中无此任务！" + taskNum);
		}
	}

	// 结束任务
	public static void endTask(short taskNum) {
		// When the task is found and not yet ended, it is awarded and marked END but stays in
		// doTasks. Only if it is missing or already ended does the script advance here.
		boolean canNext = true;
		short index = getIndexByTaskArr(Data.doTasks, taskNum);
		if (index >= 0) {
			if (Data.doTasks[index].getState() != STATE_END) {
				Data.doTasks[index].getAward();
				Data.doTasks[index].setState(STATE_END);
				canNext = false;
			} else {
				System.out.println("编号 " + taskNum + " 任务已经被移除过了！");
			}
		}
		if (canNext) {
			SceneCanvas.self.game.eventManager.nextScript(0, 0);
		}
	}
	
	// 接指定场景的任务 到---可接任务列表去
	public static void addTaskBySceneNum(short scenenum) {
		// Position i indexes both the definition arrays and Data.taskState. Calling twice for a
		// scene without clear() adds the same tasks twice.
		for (short i = 0; Task_Num != null && i < Task_Num.length; i++) {
			if (Task_SceneNum[i]==scenenum) {
				if(Data.taskState[i]==STATE_CANNOTACCEPT||Data.taskState[i]==STATE_CANACCEPT){
					sceneTask = addTaskToArr(sceneTask, new Task(Task_Num[i]));
				}
			}
		}
	}

	/** 清空整场景数据 */
	public static void clear() {
		// Only the acceptable list is dropped; Data.doTasks and all task states are kept.
		sceneTask = null;
	}

	/** 读取任务配置文件 */
	public static void readTaskData() {
		// The guard prevents a second load, which would otherwise grow the arrays again through
		// the add calls.
		if (Task_Num == null) {
			// 格式为
			// 场景号 任务编号 任务名 任务描述 任务类型 任务接受NPC编号 任务完成NPC编号 接受条件任务 完成条件 完成奖励
			String txt = Tools.readUTFFile("/data/task.txt");// 读取文件
			// Rows between the "task:" and "taskEnd" markers are split on tabs into the ten
			// columns listed below.
			String[][] tmpAllArr = Tools.getStrLineArrEx2(txt,"task:","taskEnd", null, "\t");
			if (tmpAllArr != null) {
				//[0]场景号 [1]任务编号 [2]任务名  [3]任务描述  [4]任务类型 [5]任务接受NPC编号 
				//[6]任务完成NPC编号 [7]接受条件任务  [8]完成条件 [9]完成奖励
				Task_AcceptCon = new short[tmpAllArr.length][][];
				Task_FinishCon = new short[tmpAllArr.length][][];
				Task_Awards = new short[tmpAllArr.length][][];
				for (short i = 0; i < tmpAllArr.length; i++) {
					Task_SceneNum = Tools.addToShortArr(Task_SceneNum, Tools.str2short(tmpAllArr[i][0]));
					Task_Num = Tools.addToShortArr(Task_Num, Tools.str2short(tmpAllArr[i][1]));
					Task_Name = Tools.addToStrArr(Task_Name, tmpAllArr[i][2]);
					Task_Note = Tools.addToStrArr(Task_Note, tmpAllArr[i][3]);
					Task_Type = Tools.addToByteArr(Task_Type, Tools.str2byte(tmpAllArr[i][4]));
					Task_AcceptNpcId = Tools.addToShortArr(Task_AcceptNpcId, Tools.str2short(tmpAllArr[i][5]));
					Task_EndNpcId = Tools.addToShortArr(Task_EndNpcId, Tools.str2short(tmpAllArr[i][6]));
					// "0" or a missing column means no rows; otherwise '|' separates rows and ','
					// separates fields, e.g. "1,101,3|2,5".
					if (tmpAllArr[i][7] != null&& !tmpAllArr[i][7].equals("0")) {
						Task_AcceptCon[i] = Tools.splitStrToShortArr2(tmpAllArr[i][7], "|", ",");
					}
					if (tmpAllArr[i][8] != null&& !tmpAllArr[i][8].equals("0")) {
						Task_FinishCon[i] = Tools.splitStrToShortArr2(tmpAllArr[i][8], "|", ",");
					}
					if (tmpAllArr[i][9] != null&& !tmpAllArr[i][9].equals("0")) {
						Task_Awards[i] = Tools.splitStrToShortArr2(tmpAllArr[i][9], "|", ",");
					}
				}
			}
			// Each state starts at 0, which is STATE_CANNOTACCEPT.
			Data.taskState = new byte[Task_Num.length];
		}
	}

	/**
	 * Returns a new array one longer, with task last; the input array is left unchanged.
	 */
	public static Task[] addTaskToArr(Task[] arr, Task task) {
		Task[] arr2;
		if (arr == null) {
			arr2 = new Task[1];
			arr2[0] = task;
		} else {
			arr2 = new Task[arr.length + 1];
			System.arraycopy(arr, 0, arr2, 0, arr.length);
			arr2[arr2.length - 1] = task;
		}
		return arr2;
	}

	/**
	 * Shifts the tail left inside the passed array itself, then copies all but its last slot.
	 * Example: {A,B,C} with index 1 leaves arr as {A,C,C} and returns {A,C}. A one-element array
	 * returns null whatever the index.
	 */
	public static Task[] removeOneFromTaskArr(Task[] arr, short index) {
		if (arr != null && arr.length != 1) {
			for (short i = index; i < arr.length - 1; i++) {
				arr[i] = arr[i + 1];
			}
			Task[] arr2 = new Task[arr.length - 1];
			System.arraycopy(arr, 0, arr2, 0, arr.length - 1);
			return arr2;
		} else {
			return null;
		}
	}

	// 验证并返回任务编号在Task[]中的数组下标
	public static short getIndexByTaskArr(Task[] arr, int num) {
		// Returns the first position whose task number equals num, or -1 when arr is null or has
		// no match.
		for (short i = 0; arr != null && i < arr.length; i++) {
			if (arr[i].number == num) {
				return i;
			}
		}
		return -1;
	}

	public static void readGameRes() {
		// Preloads the icon animation into the game pool ahead of construction; the returned
		// animation is discarded.
		MyTools.loadAni(null, "/battle/taskIcon.av", MyTools.Pool_Game, true);
	}
}
