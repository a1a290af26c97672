/*
 * Runs scene event scripts: it loads event definitions from text, checks each frame whether the
 * player's movement box touches an automatic or manual event, and interprets the chosen event's
 * script one line at a time. run() calls checkAutoEvent, checkManualEvent and executeEvent in that
 * order. An automatic hit goes through doEvent to startEvent, which resets the per-run state that
 * executeEvent, doCommonEvent and exeScript then share: step, prepStep, the nesting layer, and the
 * condition and choice stacks. Each script line is a string array whose first field names a
 * command. Conditional commands set lastCondition, which "{" pushes onto a per-layer stack that
 * gates later lines. Commands move on by calling nextScript; a command that doesn't leaves the
 * script waiting until other code calls nextScript, skipStep or againScript.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class EventManager {
	public static boolean loadAutoEventScene;
	//特殊自动事件
	public static Event[] specialAutoEvents;
	//是否在自动进行事件执行
	public boolean inEventAutoPlay;
	//是否在手动事件中
	public boolean inManualEvent;
	//当前执行的事件
	public Event eventObj;
	//当前场景的事件
	public Event[] events;
	//脚本步骤
	private short step;
	//上一次执行的脚本步骤
	private short prepStep = -1;
	//是否执行脚本
	public boolean toExecuteEvent;
	//执行脚本时嵌套的层，最顶层为0
	private short nestedLayer;
	//手动事件
	public Event manualEvent;
	public byte specialAreaByte;
	//连续执行脚本的个数（以指令为单位）
	private short continueExecScript;
	//共同开始执行的脚本个数（以指令为单位）
	private short coopScriptCount;
	//注释开始
	private boolean remark;
	//选择结果层栈
	private String[] chooseResultStack;
	//条件栈，存放条件结果，前一个位是第几脚本层，后一位为当前脚本层的判断结果
	private short[] conditionStack;
	//末尾条件判断
	private boolean lastCondition;
	//条件标志：0=未判断，1=条件成立，2=条件不成立
	private byte conditionTag;
	//暂停开始时间
	private long pauseStartTime;
	//暂停时长
	private short pauseTime;
	//是否暂停中
	private boolean doPause;
	//新旧事件
	private Event newEvent;
	//上一次碰到的事件
	private Event lastEvent;

	public EventManager() {
		// Creating a manager resets the shared phase to 1, which readEventByData uses to filter
		// events.
		Data.phase = 1;
	}
	//右键选择后加入选择结果
	
	public void addChooseStack(String result) {
		Debug.println("加入选择结果" + nestedLayer + "," + result);
		boolean found = false;
		if (chooseResultStack != null) {
			for (int i = 0; i < chooseResultStack.length; i += 2) {
				if (chooseResultStack[i].equals(String.valueOf(nestedLayer))) {
					chooseResultStack[i + 1] = result;
					return;
				}
			}
			if (!found) {
				// Grows the array by one pair; e.g. ["0","A"] at layer 1 becomes
				// ["0","A","1",result].
				String[] tmp = new String[chooseResultStack.length + 2];
				System.arraycopy(chooseResultStack, 0, tmp, 0, chooseResultStack.length);
				chooseResultStack = tmp;
				tmp[tmp.length - 2] = String.valueOf(nestedLayer);
				tmp[tmp.length - 1] = result;
			}
		} else {
			chooseResultStack = new String[2];
			chooseResultStack[0] = String.valueOf(nestedLayer);
			chooseResultStack[1] = result;
		}
	}
	
	//移出栈顶层的选择结果数据
	private void removeChooseStack() {
		if (chooseResultStack != null) {
			short index = -1;
			// Walks pairs from the end toward the start, so index ends at the first pair for this
			// layer; that pair and every pair after it are dropped.
			for (int i = chooseResultStack.length - 1; i > 0; i -= 2) {
				if (Tools.str2int(chooseResultStack[i - 1]) == (nestedLayer)) {
					index = (short) (i - 1);
				}
			}
			// E.g. ["0","A","1","B"] at layer 1 gives index 2 and leaves ["0","A"]; at layer 0
			// index is 0 and the stack becomes null.
			if (index > 0) {
				String[] tmp = new String[index];
				System.arraycopy(chooseResultStack, 0, tmp, 0, tmp.length);
				chooseResultStack = tmp;
				Debug.println("移出选择结果层" + nestedLayer);
			} else if (index == 0) {
				chooseResultStack = null;
				Debug.println("移出选择结果层" + nestedLayer);
			}
		}
	}
	//获取选择的结果，如果返回null代表还没有右键选择
	private String getChooseResultFromStack() {
		// Returns the first pair whose layer parses to the current layer. Null means no choice is
		// stored for this layer yet, which makes the choice conditions fail.
		for (int i = 0; chooseResultStack != null && i < chooseResultStack.length - 1; i += 2) {
			if (Tools.str2int(chooseResultStack[i]) == (nestedLayer)) {
				return chooseResultStack[i + 1];
			}
		}
		return null;
	}
	//往条件判断栈中加入层的判断结果
	private void addToConditionStack(boolean result) {
		boolean found = false;
		if (conditionStack != null) {
			// An existing pair for this layer is overwritten in place, so sibling blocks at the
			// same depth don't pile up entries.
			for (int i = 0; i < conditionStack.length; i += 2) {
				if (conditionStack[i] == (nestedLayer)) {
					conditionStack[i + 1] = (short) (!result ? 0 : 1);
					return;
				}
			}
			if (!found) {
				short[] tmp = new short[conditionStack.length + 2];
				System.arraycopy(conditionStack, 0, tmp, 0, conditionStack.length);
				conditionStack = tmp;
				tmp[tmp.length - 2] = (nestedLayer);
				tmp[tmp.length - 1] = (short) (!result ? 0 : 1);
			}
		} else {
			// First entry; the result is stored as 1 or 0, as in the other branches.
			conditionStack = new short[2];
			conditionStack[0] = nestedLayer;
			conditionStack[1] = (short) (result ? 1 : 0);
		}
	}
	//判断结束，移出栈顶层的判断信息
	private void removeLastFromConditionStack() {
		if (conditionStack != null) {
			short index = -1;
			// Same backward scan as removeChooseStack; e.g. [1,1,2,0] at layer 2 gives index 2 and
			// leaves [1,1].
			for (int i = conditionStack.length - 1; i > 0; i -= 2) {
				if (conditionStack[i - 1] == (nestedLayer)) {
					index = (short) (i - 1);
				}
			}
			if (index > 0) {
				short[] tmp = new short[index];
				System.arraycopy(conditionStack, 0, tmp, 0, tmp.length);
				conditionStack = tmp;
				Debug.println("跳出层" + nestedLayer);
			} else if (index == 0) {
				conditionStack = null;
				Debug.println("跳出层" + nestedLayer);
			}
		}
	}
	//获取当前层或是上层的判断结果
	private boolean getConditionFromStack() {
		// A line may run only if no pair at this layer or an outer layer holds 0. E.g. [1,1,2,0]
		// gives false at layer 2 and true at layer 1; a null stack gives true.
		for (int i = 0; conditionStack != null && i < conditionStack.length - 1; i += 2) {
			if (conditionStack[i] <= (nestedLayer) && conditionStack[i + 1] == 0) {
				return false;
			}
		}
		return true;

	}
	
	public void run() {
		// The order matters: an automatic event found here is started before executeEvent, so its
		// first lines run in the same frame.
		checkAutoEvent(Data.player.getBlock(MySprite.Block_Move));
		checkManualEvent(Data.player.getBlock(MySprite.Block_Move));
		executeEvent();
	}

	public void debugPaint(Graphics g) {
		if (Config.debug) {
			paintEventBlock(g);
		}
	}
	//检测自动事件
	public void checkAutoEvent(short[] roleBlock) {
		// Skipped while a script runs, so lastEvent keeps its value through the event.
		if (!inEventAutoPlay) {
			if (roleBlock != null && Data.player != null) {
				// getTouchedEvent only returns enabled automatic events that are not finished, so
				// a finished event counts as no touch and clears lastEvent.
				newEvent = getTouchedEvent(roleBlock, events);
				if (newEvent != null) {
					if (lastEvent == null) {
						lastEvent = newEvent;
						if (lastEvent.isAuto && lastEvent.enable) {
							doEvent(lastEvent);
						}
					} else {
						// The player now touches a different event than last time: switch to it
						// and start it.
						if (lastEvent != newEvent) {
							if (lastEvent != null) {
								lastEvent = null;
							}
							lastEvent = newEvent;
							if (lastEvent.isAuto && lastEvent.enable) {
								doEvent(lastEvent);
							}
						}
					}
				} else {
					// Leaving every event area clears lastEvent, so re-entering the same area can
					// fire a looping event again.
					if (lastEvent != null) {
						lastEvent = null;
					}
				}
			}
		}
	}
	//获取碰撞事件
	private Event getTouchedEvent(short[] checkBox, Event[] events) {
		// When areas overlap, the first match in array order wins.
		if (inEventAutoPlay || checkBox == null || events == null) {
			return null;
		}
		for (int i = 0; events != null && i < events.length; i++) {
			if (Tools.checkBoxInter(events[i].area[0], events[i].area[1], events[i].area[2], events[i].area[3],
					checkBox[0], checkBox[1], checkBox[2], checkBox[3]) && events[i].enable) {
				if (events[i].isAuto && !isFinishedEvent(events[i].id)) {
					return events[i];
				}
			}
		}
		return null;
	}
	//手动检测事件
	public void checkManualEvent(short[] checkBox) {
		// Records the first overlapping event that is enabled, has a script, is not automatic, has
		// a type of at most 1 and is not finished; with no match both fields are cleared. Nothing
		// here starts the script, and a null box leaves the previous values.
		if (!inEventAutoPlay) {
			if (checkBox != null) {
				boolean eventFound = false;
				for (int i = 0; events != null && i < events.length; i++) {
					if (Tools.checkBoxInter(events[i].area[0], events[i].area[1], events[i].area[2],
							events[i].area[3], checkBox[0], checkBox[1], checkBox[2], checkBox[3])) {
						if (events[i].enable && events[i].script != null && !events[i].isAuto && events[i].type <= 1) {
							if (!isFinishedEvent(events[i].id)) {
								inManualEvent = true;
								manualEvent = events[i];
								eventFound = true;
								break;
							}
						}
					}
				}
				if (!eventFound) {
					inManualEvent = false;
					manualEvent = null;
				}
			}
		}
	}
	//开始事件
	private void doEvent(Event eventTile) {
		// Puts the player in the stand state before the script starts; a non-automatic event is
		// not started here.
		if (!inEventAutoPlay) {
			Data.player.setState(MySprite.STATE_STAND);
			if (eventTile.isAuto) {
				startEvent(eventTile);
			}
		}
	}
	//开始事件
	public void startEvent(Event eventObj) {
		// Does nothing while another script runs. Otherwise it resets step, nesting, both stacks,
		// the condition state and the continuous-run counters, so the new script starts from a
		// clean state.
		if (!inEventAutoPlay) {
			inEventAutoPlay = true;//自动事件开始标志
			this.eventObj = eventObj;//事件数据
			step = 0;//脚本步骤
			prepStep = -1;
			nestedLayer = 0;//嵌套层初始化为0
			chooseResultStack = null;//选择结果清空
			conditionStack = null;//判断结果清空
			lastCondition = true;//上一次判断恢复为初始值
			conditionTag = 0;
			continueExecScript = 0;//连续执行的步骤恢复为初始值
			coopScriptCount = 0;
			Debug.println("执行事件 : " + eventObj.name + ",编号 = " + eventObj.id);
			toExecuteEvent = true;//开始执行脚本总开关置为true
		}
	}
	//结束脚本
	public void stopEvent() {
		// Clearing eventObj stops executeEvent's loop and skips its end check, so an event stopped
		// this way is never passed to checkFinishEvent.
		toExecuteEvent = false;//关闭执行脚本开关
		eventObj = null;//事件数据清空
		inEventAutoPlay = false;//自动事件结束标志
	}
	//执行事件
	public void executeEvent() {
		if (toExecuteEvent) {
			// A pause set by 暂停 holds the script. Once the time has passed, nextScript moves past
			// the pause line and this same call goes on running lines.
			if (doPause) {
				if (System.currentTimeMillis() - pauseStartTime > pauseTime) {
					doPause = false;
					nextScript(0, 27);
				} else {
					return;
				}
			}
			// Runs line i only when i equals step and step is above prepStep. If the line calls
			// nextScript, step becomes i+1 and the next pass runs that line too, so instant
			// commands chain within one call. E.g. a line 更新阶段 followed by a line 对话 runs both;
			// step then stays 1 with prepStep 1, and nothing runs until step changes.
			for (int i = 0; eventObj != null && eventObj.script != null && i < eventObj.script.length; i++) {
				if (i == step && step > this.prepStep) {
					this.prepStep = step;
					// Each line uses up one unit of a 连续执行 count before the command itself can
					// call nextScript type 1.
					if (continueExecScript > 0) {
						continueExecScript--;
					}
					if (!remark) {
						if (eventObj.script[i][0].startsWith("/*")) {
							remark = true;
							step++;
						} else {
							doCommonEvent(eventObj.script[i], (short) 0);
						}
					} else {
						if (eventObj.script[i][0].startsWith("*/")) {
							remark = false;
							step++;
						} else {
							step++;
						}
					}
				}
			}
			// step past the last line ends the event: it is recorded as finished where
			// checkFinishEvent allows, then stopped.
			if (eventObj != null && eventObj.script != null && step > eventObj.script.length - 1) {
				Debug.println("step越界，结束脚本");
				Debug.println("事件“" + eventObj.name + " " + eventObj.id + "”执行结束");
				checkFinishEvent();
				stopEvent();
			}
		}
	}
	//检测事件是否完成
	private void checkFinishEvent() {
		// Only non-looping events with a positive id are recorded, so looping events and id 0 can
		// fire again.
		if (eventObj != null && !eventObj.loop) {
			if (eventObj.id > 0) {
				addFinishedEvent(eventObj.id);
				Debug.println("事件“" + eventObj.name + " " + eventObj.id + "”自动加入到完成列表");
			}
		}
	}
	//执行普通类型事件，逻辑包含了判断和选择的功能
	private void doCommonEvent(String[] script, int startIndex) {
		// Also runs the rest of a line after a condition passed, with startIndex pointing past the
		// condition's fields. Running out of fields just advances, which is how a bare condition
		// line sets lastCondition.
		if (startIndex < script.length) {
			if (script[startIndex].equals("}")) {
				// Both stacks are trimmed at the current layer before it is lowered, so the
				// entries removed belong to the block being closed.
				removeLastFromConditionStack();
				removeChooseStack();
				if (nestedLayer > 0) {
					nestedLayer--;
				}
				nextScript(0, 28);
			} else if (script[startIndex].equals("{")) {
				// The layer is raised first, so lastCondition is stored under the new layer; e.g.
				// a passed 已发生 line followed by "{" at layer 0 pushes the pair [1,1].
				nestedLayer++;
				addToConditionStack(lastCondition);
				nextScript(0, 29);
			} else {
				// A false block skips its lines, but braces inside it are still handled above,
				// which keeps the layers balanced.
				if (!getConditionFromStack()) {
					nextScript(0, 30);
				} else {
					exeScript(script, startIndex);
				}
			}
		} else {
			nextScript(0, 52);
		}
	}
	//执行脚本
	private void exeScript(String[] script, int startIndex) {
		Debug.println("当前脚本命令 ： " + script[startIndex]);
		// Conditional commands share one pattern. On success they set conditionTag to 1 unless it
		// is already set and carry on with the remaining fields of the same line; on failure they
		// set 2 and advance. E.g. ["有道具","3"] with item 3 held recurses at index 2, finds no
		// fields and calls nextScript, which turns tag 1 into lastCondition true.
		if (script[startIndex].equals("选择了")) {
			String result = getChooseResultFromStack();
			if (result != null && result.equals(script[startIndex + 1])) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 2);
			} else {
				conditionTag = 2;
				nextScript(0, 49);
			}
		} else if (script[startIndex].equals("已发生")) {
			int eventId = Tools.str2int(script[startIndex + 1]);
			if (Tools.intArrContain(Data.finishedEvents, eventId)) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 2);
			} else {
				conditionTag = 2;
				nextScript(0, 59);
			}
		} else if (script[startIndex].equals("未发生")) {
			int eventId = Tools.str2int(script[startIndex + 1]);
			if (!Tools.intArrContain(Data.finishedEvents, eventId)) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 2);
			} else {
				conditionTag = 2;
				nextScript(0, 61);
			}
		} else if (script[startIndex].equals("有道具")) {
			if (Item.getItemCount(Tools.str2int(script[startIndex + 1])) > 0) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 2);
			} else {
				conditionTag = 2;
				nextScript(0, 63);
			}
		} else if (script[startIndex].equals("无道具")) {
			if (Item.getItemCount(Tools.str2int(script[startIndex + 1])) <= 0) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 2);
			} else {
				conditionTag = 2;
				nextScript(0, 65);
			}
		} else if (script[startIndex].equals("道具数")) {
			// Fields are the item number, a comparison (大于 or >, 小于 or <) and a count; the action
			// fields start at +4. Any other comparison advances without setting conditionTag, so
			// lastCondition keeps its previous value.
			short itemNum = Tools.str2short(script[startIndex + 1]);
			String compare = script[startIndex + 2];
			int itemCount = Tools.str2int(script[startIndex + 3]);
			if (compare.equals("大于") || compare.equals(">")) {
				if (Item.getItemCount(itemNum) > itemCount) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					doCommonEvent(script, startIndex + 4);
				} else {
					conditionTag = 2;
					nextScript(0, 80);
				}
			} else if (compare.equals("小于") || compare.equals("<")) {
				if (Item.getItemCount(itemNum) < itemCount) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					doCommonEvent(script, startIndex + 4);
				} else {
					conditionTag = 2;
					nextScript(0, 82);
				}
			} else {
				nextScript(0, 83);
			}
		} else if (script[startIndex].equals("判断属性")) {
			int roleId = Tools.str2int(script[startIndex + 1]);
			int prop = Tools.str2int(script[startIndex + 2]);
			String compare = script[startIndex + 3];
			int value = Tools.str2int(script[startIndex + 4]);
			if (compare.equals("大于") || compare.equals(">")) {
				boolean found = false;
				// Only the player's data is checked; any other role id fails.
				if (Data.player.id == roleId) {
					if (Data.player.data[prop] > value) {
						if (conditionTag == 0) {
							conditionTag = 1;
						}
						doCommonEvent(script, startIndex + 5);
						found = true;
					} else {
						conditionTag = 2;
					}
				}
				if (!found) {
					conditionTag = 2;
					nextScript(0, 90);
				}
			} else if (compare.equals("小于") || compare.equals("<")) {
				if (Data.player.id == roleId && Data.player.data[prop] < value) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					doCommonEvent(script, startIndex + 5);
				} else {
					conditionTag = 2;
					nextScript(0, 91);
				}
			} else {
				nextScript(0, 92);
			}
		} else if (script[startIndex].equals("是否满血")) {
			boolean found = false;
			// Field value 0 passes when HP is below max, 1 passes when HP is full, and any other
			// value fails.
			boolean isFull = Data.player.data[MyPlayer.Data_CurHp] >= Data.player.data[MyPlayer.Data_MaxHp];
			boolean checkResult = false;
			if (Tools.str2int(script[startIndex + 1]) == 0) {
				if (isFull) {
					checkResult = false;
				} else {
					checkResult = true;
				}
			} else if (Tools.str2int(script[startIndex + 1]) == 1) {
				checkResult = isFull;
			}
			if (checkResult) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 2);
				found = true;
			} else {
				conditionTag = 2;
			}
			if (!found) {
				nextScript(0, 90);
			}
		} else if (script[startIndex].equals("有装备")) {
			if (Weapon.checkHaveEquipByNum(Data.teamEquip, Tools.str2int(script[startIndex + 1]))) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 2);
			} else {
				conditionTag = 2;
				nextScript(0, 96);
			}
		} else if (script[startIndex].equals("无装备")) {
			if (!Weapon.checkHaveEquipByNum(Data.teamEquip, Tools.str2int(script[startIndex + 1]))) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 2);
			} else {
				conditionTag = 2;
				nextScript(0, 98);
			}
		} else if (script[startIndex].equals("已装备")) {
			if (Weapon.checkEquip(Data.teamEquip, Tools.str2int(script[startIndex + 1]))) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 2);
			} else {
				conditionTag = 2;
				nextScript(0, 96);
			}
		} else if (script[startIndex].equals("未装备")) {
			if (!Weapon.checkEquip(Data.teamEquip, Tools.str2int(script[startIndex + 1]))) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 2);
			} else {
				conditionTag = 2;
				nextScript(0, 98);
			}
		} else if (script[startIndex].equals("金钱")) {
			String compare = script[startIndex + 1];
			int value = Tools.str2int(script[startIndex + 2]);
			if (compare.equals("大于") || compare.equals(">")) {
				if (Data.teamMoney > value) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					doCommonEvent(script, startIndex + 3);
				} else {
					conditionTag = 2;
					nextScript(0, 100);
				}
			} else if (compare.equals("小于") || compare.equals("<")) {
				if (Data.teamMoney < value) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					doCommonEvent(script, startIndex + 3);
				} else {
					conditionTag = 2;
					nextScript(0, 102);
				}
			} else {
				nextScript(0, 103);
			}
		} else if (script[startIndex].equals("已发送")) {
			if (Tools.intArrContain(UISms.AlreadyBuy, Tools.str2int(script[startIndex + 1]))) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 2);
			} else {
				conditionTag = 2;
				nextScript(0, 98);
			}
		} else if (script[startIndex].equals("未发送")) {
			if (!Tools.intArrContain(UISms.AlreadyBuy, Tools.str2int(script[startIndex + 1]))) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 2);
			} else {
				conditionTag = 2;
				nextScript(0, 98);
			}
		} else if (script[startIndex].equals("阶段")) {
			if (Data.phase == (Tools.str2byte(script[startIndex + 1]))) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 2);
			} else {
				conditionTag = 2;
				nextScript(0, 53);
			}
		} else if (script[startIndex].equals("机关状态")) {
			// An unknown mechanism number fails in the same way as a state mismatch.
			short mechIndex = GameData.getIndexByShort(Mech.Mech_Num, Tools.str2short(script[startIndex + 1]));
			if (mechIndex >= 0) {
				if (Data.mechState[mechIndex] == Tools.str2byte(script[startIndex + 2])) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					doCommonEvent(script, startIndex + 3);
				} else {
					conditionTag = 2;
					nextScript(0, 53);
				}
			} else {
				conditionTag = 2;
				nextScript(0, 53);
			}
		} else if (script[startIndex].equals("判断模式")) {
			byte modeType = Tools.str2byte(script[startIndex + 1]);
			boolean condition;
			if (Tools.str2byte(script[startIndex + 2]) == 1) {
				condition = true;
			} else {
				condition = false;
			}
			// Only mode types below 3 are checked; a larger type fails and is logged.
			if (modeType < 3) {
				if (Data.checkModelOpen(modeType) == condition) {
					if (conditionTag == 0) {
						conditionTag = 1;
					}
					doCommonEvent(script, startIndex + 3);
				} else {
					conditionTag = 2;
					nextScript(0, 53);
				}
			} else {
				conditionTag = 2;
				nextScript(0, 53);
				System.out.println("不存在的模式类型，错误码：" + modeType);
			}
		} else if (script[startIndex].equals("有短信")) {
			if (GameData.useSms) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 1);
			} else {
				conditionTag = 2;
				nextScript(0, 53);
			}
		} else if (script[startIndex].equals("无短信")) {
			if (!GameData.useSms) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 1);
			} else {
				conditionTag = 2;
				nextScript(0, 53);
			}
		} else if (script[startIndex].equals("有敌人")) {
			if (Enemy.checkHaveLiveEnemy()) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 1);
			} else {
				conditionTag = 2;
				nextScript(0, 53);
			}
		} else if (script[startIndex].equals("无敌人")) {
			if (!Enemy.checkHaveLiveEnemy()) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 1);
			} else {
				conditionTag = 2;
				nextScript(0, 53);
			}
		} else if (script[startIndex].equals("当前游戏难度")) {
			if (Data.storyDifficuityNumber == Tools.str2int(script[startIndex + 1])) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 2);
			} else {
				conditionTag = 2;
				nextScript(0, 53);
			}
		} else if (script[startIndex].equals("判断难度通关")) {
			// The boolean in field +2 is compared with the stored passed flag for that difficulty.
			short index = GameData.getIndexByByte(GameData.Diff_Num, Tools.str2int(script[startIndex + 1]));
			if (Data.passStory[index] == Tools.str2boolean(script[startIndex + 2])) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 3);
			} else {
				conditionTag = 2;
				nextScript(0, 53);
			}
		} else if (script[startIndex].equals("判断难度状态")) {
			short index = GameData.getIndexByByte(GameData.Diff_Num, Tools.str2int(script[startIndex + 1]));
			if (Data.openDN[index] == Tools.str2boolean(script[startIndex + 2])) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 3);
			} else {
				conditionTag = 2;
				nextScript(0, 53);
			}
		} else if (script[startIndex].equals("未验证")) {
			if (NetCenter.loadDownloadFile() == null) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 1);
			} else {
				conditionTag = 2;
				nextScript(0, 100);
			}
		} else if (script[startIndex].equals("对话")) {
			// Dialogue and thought lines don't call nextScript; the script waits here until other
			// code advances step.
			Chat.doChat((byte) 0, new String[] { script[startIndex + 1] });
		} else if (script[startIndex].equals("心理")) {
			Chat.doChat((byte) 1, new String[] { script[startIndex + 1] });
		} else if (script[startIndex].equals("删除人物")) {
			Game.deleteRole(Tools.str2short(script[startIndex + 1]));
		} else if (script[startIndex].equals("恢复人物")) {
			Game.recoverRole(Tools.str2short(script[startIndex + 1]));
		} else if (script[startIndex].equals("更新阶段")) {
			// Changes the phase that readEventByData filters by; events already loaded stay as
			// they are.
			Data.phase = Tools.str2byte(script[startIndex + 1]);
			nextScript(0, 32);
		} else if (script[startIndex].equals("去除事件")) {
			addFinishedEvent(Tools.str2int(script[startIndex + 1]));
			nextScript(0, 33);
		} else if (script[startIndex].equals("恢复事件")) {
			resetFinishedEvent(Tools.str2int(script[startIndex + 1]));
			nextScript(0, 33);
		} else if (script[startIndex].equals("获取道具")) {
			int itemNum = Tools.str2int(script[startIndex + 1]);
			int itemAm = 1;
			// The name is looked up before the item is added. The amount field is optional and
			// defaults to 1; e.g. ["获取道具","12"] adds one and shows the name followed by +1.
			String itemName = GameData.Item_Name[GameData.getIndexByShort(GameData.Item_Num, itemNum)];
			if (startIndex + 2 <= script.length - 1) {
				itemAm = Tools.str2int(script[startIndex + 2]);
			}
			Item.addItem(itemNum, itemAm);
			SceneCanvas.self.game.scene.addItemPrompt(itemName + " +" + itemAm, 0);
			nextScript(0, 35);
		} else if (script[startIndex].equals("移除道具")) {
			if (startIndex + 2 <= script.length - 1) {
				Item.removeItem(Tools.str2int(script[startIndex + 1]), Tools.str2int(script[startIndex + 2]));
			} else {
				Item.removeItem(Tools.str2int(script[startIndex + 1]), 1);
			}
			nextScript(0, 70);
		} else if (script[startIndex].equals("获取装备")) {
			int weaNum = Tools.str2int(script[startIndex + 1]);
			String weaName = Weapon.getEquipNameByNum(weaNum);
			Weapon.addEquipToArr(weaNum);
			SceneCanvas.self.game.scene.addItemPrompt("获得 " + weaName, 0);
			nextScript(0, 37);
		} else if (script[startIndex].equals("移除装备")) {
			Weapon.removeEquipFromArr(Tools.str2int(script[startIndex + 1]));
			nextScript(0, 37);
		} else if (script[startIndex].equals("提示")) {
			Message.showInfoMsgEvent(script[startIndex + 1]);
		} else if (script[startIndex].equals("信息")) {
			Message.showShortMsgEvent(script[startIndex + 1]);
		} else if (script[startIndex].equals("询问")) {
			Message.showOperateMsg(script[startIndex + 1], (byte) 1);
		} else if (script[startIndex].equals("询问确定") || script[startIndex].equals("询问返回")) {
			String result = getChooseResultFromStack();
			if (result != null && result.equals(script[startIndex])) {
				if (conditionTag == 0) {
					conditionTag = 1;
				}
				doCommonEvent(script, startIndex + 1);
			} else {
				conditionTag = 2;
				nextScript(0, 49);
			}
		} else if (script[startIndex].equals("换场景")) {
			short[] changeSceneData = null;
			// Every remaining field is parsed into the scene-change data. The script stops right
			// after, so this event is not marked finished.
			for (int i = startIndex + 1; i < script.length; i++) {
				changeSceneData = Tools.addToShortArr(changeSceneData, Tools.str2short(script[i]));
			}
			SceneCanvas.self.game.scene.changeScene(changeSceneData);
			stopEvent();
			return;
		} else if (script[startIndex].equals("瞬移")) {
			short roleId = Tools.str2short(script[startIndex + 1]);
			MySprite role = Game.getSprite(roleId);
			if (role != null) {
				role.setPosition(Tools.str2int(script[startIndex + 2]), Tools.str2int(script[startIndex + 3]));
				role.changeDirect(Tools.str2int(script[startIndex + 4]));
			} else {
				System.out.println("瞬移对象不存在！");
			}
			nextScript(0, 41);
		} else if (script[startIndex].equals("走动")) {
			MySprite role = Game.getSprite(Tools.str2int(script[startIndex + 1]));
			if (role != null) {
				// The field count from the command picks the form: 5 or 6 fields give one
				// coordinate pair and a byte, 7 or 8 give four values and a byte, and the optional
				// last field sets speed. Any other count starts no move but still reaches
				// nextScript.
				if (script.length - startIndex == 5 || script.length - startIndex == 6) {
					role.setAutoMove(Tools.str2int(script[startIndex + 2]), Tools.str2int(script[startIndex + 3]),
							(byte) 0, Tools.str2byte(script[startIndex + 4]));
					if (script.length - startIndex >= 6) {
						role.speed = Tools.str2byte(script[startIndex + 5]);
					}
				} else if (script.length - startIndex == 7 || script.length - startIndex == 8) {
					role.setAutoMove(Tools.str2int(script[startIndex + 2]), Tools.str2int(script[startIndex + 3]),
							Tools.str2int(script[startIndex + 4]), Tools.str2int(script[startIndex + 5]), (byte) 0,
							Tools.str2byte(script[startIndex + 6]));
					if (script.length - startIndex >= 8) {
						role.speed = Tools.str2byte(script[startIndex + 7]);
					}
				}
				// Type 1 waits for the move unless a 连续执行 count is running; a missing role uses
				// type 2 so the script can still advance.
				nextScript(1, 43);//状态1
			} else {
				System.out.println("要走动的人物不存在！");
				nextScript(2, 44);//状态2
			}
		} else if (script[startIndex].equals("转向")) {
			short roleId = Tools.str2short(script[startIndex + 1]);
			MySprite role = Game.getSprite(roleId);
			if (role != null) {
				byte dir = Tools.str2byte(script[startIndex + 2]);
				role.changeDirect(dir);
			}
			nextScript(0, 41);
		} else if (script[startIndex].equals("选择")) {
			// All remaining fields become the options; the script waits until step is moved on
			// from elsewhere, and 选择了 then reads the choice stored by addChooseStack.
			String[] chooseStr = new String[script.length - (startIndex + 1)];
			for (int i = startIndex + 1; i < script.length; i++) {
				chooseStr[i - (startIndex + 1)] = script[i];
			}
			Chat.doChat((byte) 2, chooseStr);
			return;
		} else if (script[startIndex].equals("结束脚本")) {
			// Stops at once; as with 换场景, the event is not added to the finished list.
			stopEvent();
		} else if (script[startIndex].equals("结局")) {
			
		} else if (script[startIndex].equals("抖动")) {
			Scene.startScriptShake();
			nextScript(0, 72);
		} else if (script[startIndex].equals("抖动停")) {
			Scene.stopScriptShake();
			nextScript(0, 73);
		} else if (script[startIndex].equals("加入")) {
			MySprite role = Game.getSprite(Tools.str2int(script[startIndex + 1]));
			if (role != null && role.st == MySprite.ST_NPC) {
				// On success the move starts with no nextScript call, so the script waits; the
				// failure cases advance at once.
				role.setAutoMove(Tools.str2int(script[startIndex + 2]), Data.player.xPosition, Data.player.yPosition, -1,
						(byte) 1, (byte) 1);
			} else {
				if (role == null) {
					System.out.println("指定加入队伍的人物不存在!");
				} else {
					System.out.println("指定加入队伍的人物不是NPC!");
				}
				nextScript(0, 72);
			}
		} else if (script[startIndex].equals("离开")) {
			int roleId = Tools.str2int(script[startIndex + 1]);
			MySprite role = null;
			// Searches the team for the role; only a team member can leave.
			for (int i = 0; Data.teamRole != null && i < Data.teamRole.length; i++) {
				if (roleId == Data.teamRole[i].id) {
					role = Data.teamRole[i];
					break;
				}
			}
			if (role != null) {
				role.setPosition(Data.player.xPosition, Data.player.yPosition);
				role.setAutoMove(Tools.str2int(script[startIndex + 2]), Tools.str2int(script[startIndex + 3]),
						Tools.str2int(script[startIndex + 4]), Tools.str2int(script[startIndex + 5]), (byte) 2, (byte) 1);
			} else {
				System.out.println("指定离开队伍的人物不存在!");
				nextScript(0, 72);
			}
		} else if (script[startIndex].equals("改变属性")) {
			short roleId = Tools.str2short(script[startIndex + 1]);
			if (roleId == Data.player.id) {
				int prop = Tools.str2int(script[startIndex + 2]);
				// The property index is range-checked against the player's data array; the value
				// is added, so a negative number lowers the property.
				if (prop < Data.player.data.length) {
					int valueChange = Tools.str2int(script[startIndex + 3]);
					Data.player.data[prop] += valueChange;
				}
			}
			nextScript(0, 76);
		} else if (script[startIndex].equals("移除人物")) {
			int roleId = Tools.str2int(script[startIndex + 1]);
			Npc npc = (Npc) Game.getSprite(roleId);
			if (npc != null) {
				Npc.removeNpcFromArr(npc);
			} else {
				System.out.println("要移除的人物不存在！");
			}
			nextScript(0, 150);
		} else if (script[startIndex].equals("播放动作")) {
			MySprite role = Game.getSprite(Tools.str2int(script[startIndex + 1]));
			if (role != null) {
				role.setPlayAct(Tools.str2int(script[startIndex + 2]), Tools.str2int(script[startIndex + 3]),
						Tools.str2int(script[startIndex + 4]), true);
				nextScript(1, 43);
			} else {
				System.out.println("指定播放动作的人物不存在！");
				nextScript(2, 150);
			}
		} else if (script[startIndex].equals("载入人物")) {
			if (GameData.getIndexByShort(Scene.Role_Num, Tools.str2int(script[startIndex + 1])) >= 0) {
				Npc npc = new Npc(Tools.str2int(script[startIndex + 1]),//编号
						Tools.str2int(script[startIndex + 2]),//中心点X
						Tools.str2int(script[startIndex + 3]),//中心点Y
						Tools.str2int(script[startIndex + 4]));//载入动作ID
				npc.setAutoPlay(Tools.str2int(script[startIndex + 5]) == 1);
				Npc.addNpcToArr(npc);
			} else {
				System.out.println("持久数据中未找到要载入的人物ID");
			}
			nextScript(0, 150);
		} else if (script[startIndex].equals("储存进度")) {
			SceneCanvas.self.game.openGameUI(new UIRecord(UIRecord.OPERTYPE_SAVE));
			nextScript(0, 150);
		} else if(script[startIndex].equals("改变金钱")){
			Data.teamMoney += Tools.str2int(script[startIndex + 1]);
			// Money never goes below 0; e.g. 50 plus -80 becomes 0.
			if(Data.teamMoney < 0) {
				Data.teamMoney = 0;
			}
			nextScript(0, 106);
		} else if(script[startIndex].equals("平移")){
			MySprite role = Game.getSprite(Tools.str2int(script[startIndex + 1]));
			if(role != null) {
				byte dir = Tools.str2byte(script[startIndex + 2]);
				short dis = Tools.str2short(script[startIndex + 3]);
				// Direction 0 adds dis to y, 1 subtracts it from y, 2 subtracts it from x and 3
				// adds it to x; other values move nothing.
				if(dir == 0) {
					MySprite.movePosition(role, 0, dis, false);
				} else if(dir == 1) {
					MySprite.movePosition(role, 0, -dis, false);
				} else if(dir == 2) {
					MySprite.movePosition(role, -dis, 0, false);
				} else if(dir == 3) {
					MySprite.movePosition(role, dis, 0, false);
				}
			} else {
				System.out.println("平移对象不存在！");
			}
			nextScript(0, 150);
		} else if(script[startIndex].equals("连续执行")){
			// nextScript runs before the counters are set, so this line's own advance doesn't use
			// them up. With 3, executeEvent lowers the count to 2 and then 1 on the next two
			// lines, letting their type-1 waits pass, and to 0 on the third line, which waits.
			nextScript(0, 105);
			continueExecScript = Tools.str2short(script[startIndex + 1]);
			coopScriptCount = continueExecScript;
		} else if (script[startIndex].equals("加入任务")) {
			for (int i = startIndex + 1; i < script.length; i++) {
				Task.acceptTask(Tools.str2short(script[i]));
			}
			Message.showShortMsg("有任务加入！");
			nextScript(0, 150);
			return;
		} else if (script[startIndex].equals("移除任务")) {
			Task.endTask(Tools.str2short(script[startIndex + 1]));
		} else if (script[startIndex].equals("切换焦点")) {
			byte type = Tools.str2byte(script[startIndex + 1]);
			// Position focus reads x, y and an optional speed at +4; sprite focus reads a role and
			// an optional speed at +3. The speed defaults to the player's, and neither form calls
			// nextScript.
			if(type == Scene.ControlFocus_Pos) {
				short conSpeed = Data.player.speed;
				if (script.length - startIndex >= 5) {
					conSpeed = Tools.str2short(script[startIndex + 4]);
				}
				Scene.setControlFocusByPos(Tools.str2int(script[startIndex + 2]),
					Tools.str2int(script[startIndex + 3]), conSpeed, true);
			} else if(type == Scene.ControlFocus_Sprite) {
				int roleId = Tools.str2int(script[startIndex + 2]);
				MySprite sprite = Game.getSprite(roleId);
				if(sprite != null) {
					short conSpeed = Data.player.speed;
					if (script.length - startIndex >= 4){
						conSpeed = Tools.str2short(script[startIndex + 3]);
					}
					Scene.setControlFocusBySprite(sprite, conSpeed, true);
				} else {
					System.out.println("焦点对象不存在，人物编号：" + roleId);
				}
			} else {
				System.out.println("焦点控制类型错误");
			}
		} else if (script[startIndex].equals("恢复焦点")) {
			Scene.clearControlFocusRes(true);
		} else if (script[startIndex].equals("暂停")) {
			// A positive value starts a timed pause that the top of executeEvent checks; zero or
			// less advances at once.
			pauseTime = Tools.str2short(script[startIndex + 1]);
			if (pauseTime > 0) {
				pauseStartTime = System.currentTimeMillis();
				doPause = true;
			} else {
				nextScript(0, 115);
			}
		} else if (script[startIndex].equals("载入敌人")) {
			Enemy.addEnemyToArr(new Enemy(Tools.str2int(script[startIndex + 1]),
					Tools.str2int(script[startIndex + 2]),
					Tools.str2int(script[startIndex + 3]),
					Tools.str2int(script[startIndex + 4]),
					MyTools.Pool_Scene));
			nextScript(0, 150);
		} else if (script[startIndex].equals("自动事件")) {
			if (specialAutoEvents != null) {
			}else {
				System.out.println("自动事件数据为空！");
			}
			nextScript(0, 150);
		}else if (script[startIndex].equals("播放动画")) {
			Scene.addScriptAni(script[startIndex + 1],
				Tools.str2int(script[startIndex + 2]),
				Tools.str2int(script[startIndex + 3]),
				Tools.str2byte(script[startIndex + 4]),
				Tools.str2byte(script[startIndex + 5]));
			// Type 1 waits for the animation unless a 连续执行 count is running.
			nextScript(1, 135);
		} else if (script[startIndex].equals("播放音效")) {
			SceneCanvas.playSpecialSound(script[startIndex + 1], Tools.str2int(script[startIndex + 2]));
			nextScript(0, 150);
		} else if (script[startIndex].equals("背景音乐")) {
			SceneCanvas.playMusicByPath(script[startIndex + 1]);
			nextScript(0, 150);
		} else if (script[startIndex].equals("恢复背景音乐") || script[startIndex].equals("恢复场景音乐")) {
			SceneCanvas.playMusic();
			nextScript(0, 150);
		} else if (script[startIndex].equals("发送")) {
			Game.inScriptUI = true;
			// Opens the screen without calling nextScript, so the script waits.
			SceneCanvas.self.game.openGameUI(new UISms(Tools.str2byte(script[startIndex + 1])));
		} else if (script[startIndex].equals("换动作")) {
			MySprite role = Game.getSprite(Tools.str2int(script[startIndex + 1]));
			if (role != null) {
				short actId = Tools.str2short(script[startIndex + 2]);
				role.changeActById(actId);
			} else {
				System.out.println("换动作人物不存在！");
			}
			nextScript(0, 150);
		} else if (script[startIndex].equals("打开界面")) {
			SceneCanvas.self.game.openGameUI(Tools.str2byte(script[startIndex + 1]));
			nextScript(0, 150);
		} else if (script[startIndex].equals("关闭界面")) {
			SceneCanvas.self.game.commonCall();
			nextScript(0, 150);
		} else if (script[startIndex].equals("更新商店")) {
			UIShop.updShopPhase(Tools.str2byte(script[startIndex + 1]),
				Tools.str2byte(script[startIndex + 2]),
				Tools.str2byte(script[startIndex + 3]));
			nextScript(0, 150);
		} else if (script[startIndex].equals("改名")) {
			// Data.cnId and Data.cnName are parallel lists of renamed roles. Renaming back to the
			// name in Scene.Role_Name removes the entry, another name replaces it, and a role not
			// in the list is appended.
			short cnId = Tools.str2short(script[startIndex + 1]);
			String cnName = script[startIndex + 2];
			MySprite role = Game.getSprite(cnId);
			if (role != null) {
				if (Tools.intArrContain(Data.cnId, cnId)) {
					for (int i = 0; i < Data.cnId.length; i++) {
						if (Data.cnId[i] == cnId) {
							short roleIndex = GameData.getIndexByShort(Scene.Role_Num, cnId);
							if (Scene.Role_Name[roleIndex].equals(cnName)) {
								Data.cnId = Tools.removeOneFromShortArr(Data.cnId, i);
								Data.cnName = Tools.removeOneFromStrArr(Data.cnName, i);
							} else {
								Data.cnName[i] = script[startIndex + 2];
							}
							break;
						}
					}
				} else {
					Data.cnId = Tools.addToShortArr(Data.cnId, Tools.str2short(script[startIndex + 1]));
					Data.cnName = Tools.addToStrArr(Data.cnName, script[startIndex + 2]);
				}
				role.name = script[startIndex + 2];
				System.out.println("改名数组长度：" + Data.cnId.length);
			} else {
				System.out.println("未找到改名目标人物！");
			}
			nextScript(0, 150);
		} else if (script[startIndex].equals("进入战斗")) {
			byte type = Tools.str2byte(script[startIndex + 1]);
			// Neither battle type calls nextScript, so the script waits during the battle.
			if (type == 1) {
				Game.inScriptBattle = true;
				Game.scriptBattleType = type;
				System.out.println("进入脚本战斗（类型1）！暂停执行脚本.");
			} else if (type == 2) {
				// Takes the first enemy in Enemy.enemyVc with the given number; if nothing sets
				// Game.inScriptBattle, the number is logged and the method returns.
				short enemyNum = Tools.str2short(script[startIndex + 2]);
				byte residueHp = Tools.str2byte(script[startIndex + 3]);
				for (int i = 0; Enemy.enemyVc != null && i < Enemy.enemyVc.size(); i++) {
					Enemy enemy = (Enemy) Enemy.enemyVc.elementAt(i);
					if (enemy.number == enemyNum) {
						Game.scriptBattleEnemy = enemy;
						Game.scriptBattleResidueHp = residueHp;
						Game.inScriptBattle = true;
						break;
					}
				}
				if (Game.inScriptBattle) {
					Game.scriptBattleType = type;
					System.out.println("进入脚本战斗（类型2）！暂停执行脚本.");
				} else {
					System.out.println("进入脚本战斗（类型2）失败，错误码：" + enemyNum);
					return;
				}
			}
		} else if (script[startIndex].equals("表情")) {
			MySprite role = Game.getSprite(Tools.str2int(script[startIndex + 1]));
			if (role != null) {
				Scene.addEmotion(role, Tools.str2int(script[startIndex + 2]));
				// The script waits for the emotion unless a 连续执行 count is running; a missing role
				// uses type 2.
				nextScript(1, 0);
			} else {
				System.out.println("释放表情的人物不存在！");
				nextScript(2, 0);
			}
		} else if (script[startIndex].equals("人变怪")) {
			short npcNum = Tools.str2short(script[startIndex + 1]);
			short enemyNum = Tools.str2short(script[startIndex+2]);
			MySprite role = Game.getSprite(npcNum);
			if (role != null) {
				// The role is hidden and replaced by an enemy at its position and facing; the
				// sprite found must be an Npc for the cast.
				role.visible = false;
				Enemy.addEnemyToArr(new Enemy(enemyNum, role.xPosition, role.yPosition, role.currentDirect, MyTools.Pool_Scene));
				Npc.removeNpcFromArr((Npc) role);
			} else {
				System.out.println("指定变怪的人物不存在！");
			}
			nextScript(0, 150);
		} else if (script[startIndex].equals("怪变人")) {
			short enemyNum = Tools.str2short(script[startIndex + 1]);
			short npcNum = Tools.str2short(script[startIndex + 2]);
			boolean success = false;
			// Only the first enemy with the number is converted, and it keeps its position and
			// current action.
			for (int i = 0; Enemy.enemyVc != null && i < Enemy.enemyVc.size(); i++) {
				Enemy enemy = (Enemy) Enemy.enemyVc.elementAt(i);
				if (enemy.number == enemyNum) {
					Npc.addNpcToArr(new Npc(npcNum, enemy.xPosition, enemy.yPosition, enemy.ani.getActID()));
					Enemy.removeEnemyFromArr(enemy);
					success = true;
					break;
				}

			}
			if (!success) {
				System.out.println("怪变人失败，数据：" + enemyNum + " " + npcNum);
			}
			nextScript(0, 150);
		} else if (script[startIndex].equals("进攻模式")) {
			EnAtk.startEnAtk(Tools.str2byte(script[startIndex + 1]));
			System.out.println("进入进攻模式！");
			nextScript(0, 150);
		} else if (script[startIndex].equals("必败战斗")) {
			Game.inMustLoseBattle = true;
			// The time and event fields are optional; the start time is taken only when a time is
			// given. No nextScript call follows.
			if (script.length > (startIndex + 1)) {
				Game.mustLoseBattleTime = Tools.str2byte(script[startIndex + 1]);
				Game.mustLoseBattleStartTime = System.currentTimeMillis();
				if (script.length > (startIndex + 2)) {
					Game.mustLoseBattleEvent = Tools.str2short(script[startIndex + 2]);
				}
			}
			System.out.println("进入必败战斗！暂停执行脚本.");
		} else if (script[startIndex].equals("开启电影")) {
			Movie.openMovie();
		} else if (script[startIndex].equals("关闭电影")) {
			Movie.closeMovie();
		} else if (script[startIndex].equals("按键提示")) {
			int[] key = null;
			// Fields from +4 onward are script key codes mapped through getKeyValue; the method
			// returns without advancing.
			for (int i = 4; startIndex + i < script.length; i++) {
				key = Tools.addToIntArr(key, getKeyValue(Tools.str2int(script[startIndex + i])));
			}
			Scene.initKeyPrompt(script[startIndex + 1], Tools.str2int(script[startIndex + 2]),
				Tools.str2int(script[startIndex + 3]), key);
			return;
		} else if (script[startIndex].equals("开启属性")) {
			Data.openRoleInfoUI = true;
			nextScript(0, 150);
		} else if (script[startIndex].equals("开启武器")) {
			Data.openWeaponUI = true;
			nextScript(0, 150);
		} else if (script[startIndex].equals("开启地图")) {
			Data.openMapUI = true;
			nextScript(0, 150);
		} else if (script[startIndex].equals("开启系统")) {
			Data.openSysUI = true;
			nextScript(0, 150);
		} else if (script[startIndex].equals("开启快捷")) {
			Data.openShortCutUI = true;
			nextScript(0, 150);
		} else if (script[startIndex].equals("开启调查")) {
			Data.openFindUI = true;
			nextScript(0, 150);
		} else if (script[startIndex].equals("全部关闭") || script[startIndex].equals("关闭所有")) {
			Data.operateAllUI(false);
			nextScript(0, 150);
		} else if (script[startIndex].equals("全部开启") || script[startIndex].equals("开启所有")) {
			Data.operateAllUI(true);
			nextScript(0, 150);
		} else if (script[startIndex].equals("按键")) {
			SceneCanvas.self.game.exeKey(getKeyValue(Tools.str2int(script[startIndex + 1])));
			nextScript(0, 150);
		} else if (script[startIndex].equals("操作机关")) {
			Mech.changeMechState(Tools.str2int(script[startIndex + 1]), Tools.str2int(script[startIndex + 2]));
			nextScript(0, 150);
		} else if (script[startIndex].equals("地面物品")) {
			short type = Tools.str2short(script[startIndex + 1]);
			// Money takes amount, x and y; an item takes number, amount, x and y; any other type
			// drops nothing but still advances.
			if (type == GG.GT_Money) {
				short am = Tools.str2short(script[startIndex + 2]);
				int x = Tools.str2int(script[startIndex + 3]);
				int y = Tools.str2int(script[startIndex + 4]);
				GG.addGGToGroundVector(new short[] { GG.GT_Money, am }, x, y, false);
			} else if (type == GG.GT_Item) {
				short num = Tools.str2short(script[startIndex + 2]);
				short am = Tools.str2short(script[startIndex + 3]);
				int x = Tools.str2int(script[startIndex + 4]);
				int y = Tools.str2int(script[startIndex + 5]);
				GG.addGGToGroundVector(new short[] { GG.GT_Item, num, am }, x, y, false);
			}
			nextScript(0, 150);
		} else if (script[startIndex].equals("完全恢复")) {
			Data.player.recoverState();
			nextScript(0, 0);
		} else if (script[startIndex].equals("打开商店")) {
			SceneCanvas.self.game.openGameUI(new UIShop(Tools.str2byte(script[startIndex + 1]), Tools.str2int(script[startIndex + 2])));
			nextScript(0, 150);
		} else if (script[startIndex].equals("打开大地图")) {
			Game.inScriptUI = true;
			SceneCanvas.self.game.openGameUI(new UIMap(Tools.str2byte(script[startIndex + 1])));
		} else if (script[startIndex].equals("结束游戏")) {
			// Marks the current difficulty as passed and saves only the first time.
			short index = GameData.getIndexByByte(GameData.Diff_Num, Data.storyDifficuityNumber);
			if (!Data.passStory[index]) {
				Data.passStory[index] = true;
				Data.saveHandData();
			}
			SceneCanvas.self.game.exit = true;
		} else if (script[startIndex].equals("制作人员")) {
			Chapter.intoChapter(1);
		} else if (script[startIndex].equals("开启模式")) {
			byte modeType = Tools.str2byte(script[startIndex + 1]);
			if (modeType < 3) {
				Data.openModel(modeType);
			} else {
				System.out.println("不存在的模式类型，错误码：" + modeType);
			}
			nextScript(0, 150);
		} else if (script[startIndex].equals("完成挑战")) {
			UIChallenge.finishChallenge(Tools.str2byte(script[startIndex + 1]));
			nextScript(0, 150);
		} else if (script[startIndex].equals("倒计时")) {
			Game.startCD(Tools.str2int(script[startIndex + 1]));
		} else if (script[startIndex].equals("调用事件")) {
			short eventNum = Tools.str2short(script[startIndex + 1]);
			int eventIndex = -1;
			// Looks only in the current scene's events. Stopping first is needed because
			// startEvent ignores calls while a script runs; the new event begins at step 0 on the
			// next executeEvent call.
			for (int i = 0; events != null && i < events.length; i++) {
				if (events[i].id == eventNum) {
					eventIndex = i;
					break;
				}
			}
			if (eventIndex >= 0) {
				stopEvent();
				startEvent(events[eventIndex]);
				return;
			} else {
				System.out.println("当前场景不存在指定事件！");
				nextScript(0, 150);
				return;
			}
		} else if (script[startIndex].equals("黑屏")) {
			byte type = Tools.str2byte(script[startIndex + 1]);
			if (type == BlackScreen.Type_UnTime) {
				String note = null;
				if (script.length - startIndex == 3) {
					note = script[startIndex + 2];
				}
				BlackScreen.intoBlack(type, note, 0, 0, null);
			} else if (type == BlackScreen.Type_Effect) {
				// A positive skip gives a target relative to the current step, e.g. step 10 and
				// skip 3 give 13; zero or less gives 0.
				int skipStep = Tools.str2int(script[startIndex + 3]);
				int toStep = 0;
				if (skipStep > 0) {
					toStep = step + skipStep;
				}
				BlackScreen.intoBlack(type, script[startIndex + 2], toStep, 0, null);
			} else if (type == BlackScreen.Type_Timeing) {
				BlackScreen.intoBlack(type, script[startIndex + 2], 0, Tools.str2int(script[startIndex + 3]), null);
			} else if(type == BlackScreen.Type_Feature) {
				BlackScreen.intoBlack(type, script[startIndex + 2], 0, 0, script[startIndex + 3]);
			} else {
				System.out.println("不存在的黑屏类型！");
				nextScript(0, 150);
			}
		} else if (script[startIndex].equals("更改黑屏信息")) {
			BlackScreen.setBlackStr(script[startIndex + 1]);
		} else if (script[startIndex].equals("结束黑屏")) {
			BlackScreen.exitBlack();
		} else if (script[startIndex].equals("驾驶模式")) {
			int eventId = 0;
			// The event id is read only when exactly four fields are present and is 0 otherwise;
			// the script stops after the call.
			if (script.length - startIndex == 4) {
				eventId = Tools.str2int(script[startIndex + 3]);
			}
			Drive.startDrive(Tools.str2int(script[startIndex + 1]), Tools.str2int(script[startIndex + 2]), eventId);
			stopEvent();
		} else if (script[startIndex].equals("限制帧速")) {
			SceneCanvas.self.setFps(10);
			nextScript(0, 150);
		} else if (script[startIndex].equals("恢复帧速")) {
			SceneCanvas.self.setFps(SceneCanvas.DefaultFps);
			nextScript(0, 150);
		} else if (script[startIndex].equals("闪屏")) {
			Game.startFlash();
			nextScript(0, 150);
		} else if (script[startIndex].equals("增加基地人数")) {
			Data.alreadyRescueCount += Tools.str2byte(script[startIndex + 1]);
			nextScript(0, 150);
		} else if (script[startIndex].equals("显示基地人数")) {
			Message.showInfoMsgEvent("当前基地人数为" + Data.alreadyRescueCount + "人");
		} else if (script[startIndex].equals("开启改造技术")) {
			Data.openRemSkill = true;
			nextScript(0, 150);
		} else if (script[startIndex].equals("立即死亡")) {
			// The damage equals current HP.
			Data.player.beAtk(Data.player.data[MyPlayer.Data_CurHp], Data.player.xPosition, Data.player.yPosition, 0, (byte) 1, null);
			nextScript(0, 150);
		} else if (script[startIndex].equals("移动人物到地面")) {
			MySprite role = Game.getSprite(Tools.str2int(script[startIndex+1]));
			if (role != null) {
				Game.spriteLayer.moveGroundToFloorLayer(role);
			} else {
				System.out.println("要移动到地面的角色未找到");
			}
			nextScript(0, 150);
		} else if (script[startIndex].equals("打开网页")) {
			Main.self.openURL(script[startIndex+1]);
		} else if (script[startIndex].equals("集齐勋章")) {
			short index = GameData.getIndexByByte(GameData.Diff_Num, Data.storyDifficuityNumber);
			// Sets the badge flag for the current difficulty and saves only the first time; a
			// repeat is logged.
			if (!Data.allBadge[index]) {
				Data.allBadge[index] = true;
				Data.saveHandData();
			} else {
				System.out.println("重复的集齐勋章操作，错误码：" + Data.storyDifficuityNumber);
			}
			nextScript(0, 150);
		} else if (script[startIndex].equals("解锁难度")) {
			Data.openDNByNum(Tools.str2int(script[startIndex+1]));
			nextScript(0, 150);
		} else if (script[startIndex].equals("怪物强化")) {
			UploadData.addExistAddHpPercent();
			nextScript(0, 150);
		} else if (script[startIndex].equals("驾驶模式加入精灵")) {
			Drive.getIns().addScriptSprite(Tools.str2int(script[startIndex + 1]));
			nextScript(0, 150);
		} else if (script[startIndex].equals("驾驶模式重置金钱")) {
			Drive.getIns().resetDriveMoney();
			nextScript(0, 150);
		} else if (script[startIndex].equals("瞄准模式")) {
			AimModel.start();
		} else if (script[startIndex].equals("下载文件")) {
			NetCenter.getInstance().downloadFile(script[startIndex + 1], new Game.GameNet());
		} else {
			// Unknown commands are skipped, so a misspelt command advances rather than stalling
			// the script.
			nextScript(0, 150);
			return;
		}
	}

	public void eclipse32(String[] script, short startIndex) {}
	
	/**
	 * Maps script key codes to key constants by a fixed table; codes not in the table give 0.
	 */
	private int getKeyValue(int scriptValue) {
		int keyValue = 0;
		if (scriptValue == 1) {
			keyValue = Canvas.UP;
		} else if (scriptValue == 6) {
			keyValue = Canvas.DOWN;
		} else if (scriptValue == 2) {
			keyValue = Canvas.LEFT;
		} else if (scriptValue == 5) {
			keyValue = Canvas.RIGHT;
		} else if (scriptValue == 8) {
			keyValue = Canvas.FIRE;
		} else if (scriptValue == 49) {
			keyValue = Canvas.KEY_NUM1;
		} else if (scriptValue == 51) {
			keyValue = Canvas.KEY_NUM3;
		} else if (scriptValue == 55) {
			keyValue = Canvas.KEY_NUM7;
		} else if (scriptValue == 57) {
			keyValue = Canvas.KEY_NUM5;
		} else if (scriptValue == 98) {
			keyValue = Key.LEFT_SOFT;
		} else if (scriptValue == 99) {
			keyValue = Key.RIGHT_SOFT;
		}
		return keyValue;
	}
	//脚本条件转移 fromIndex:指令序号,哪条脚本调用该方法.type:决定条件
	public void nextScript(int type, int fromIndex) {
		// Type 0 always advances, type 1 advances only during a 连续执行 run, and type 2 or higher
		// advances when the cooperative count is zero or drops to zero.
		if (type == 0) {
			step++;
			if(coopScriptCount > 0) {
				coopScriptCount--;
			}
		} else if (type == 1) {
			if (continueExecScript > 0) {
				step++;
			}
		} else if(type >= 2) {
			// E.g. with a count of 2, the first type-2 call lowers it to 1 without advancing, and
			// a second call lowers it to 0 and advances.
			if(coopScriptCount > 0) {
				coopScriptCount--;
			}
			if(coopScriptCount == 0) {
				step++;
			}
		}
		// Every call copies the pending condition into lastCondition (0 leaves it alone) and
		// resets the tag, so the next "{" sees this outcome.
		if (conditionTag == 1) {
			lastCondition = true;
		} else if (conditionTag == 2) {
			lastCondition = false;
		}
		conditionTag = 0;
	}
	
	public void againScript() {
		// Lets the current step run again on the next executeEvent call, because lines only run
		// when step is above prepStep.
		prepStep = -1;
	}

	/** 强制脚本跳转到指定的脚本步次 */
	public void skipStep(int skipStep) {
		// A jump to a step at or below prepStep won't run until againScript resets prepStep.
		step = (short) skipStep;
	}
	//画事件坐标模块
	public void paintEventBlock(Graphics g) {
		// Finished events are drawn red and others white; area is used as x, y, width and height.
		for (int i = 0; events != null && i < events.length; i++) {
			if (Tools.intArrContain(Data.finishedEvents, events[i].id)) {
				g.setColor(0xee0000);
			} else {
				g.setColor(0xFFFFFF);
			}
			g.drawRect(events[i].area[0], events[i].area[1], events[i].area[2], events[i].area[3]);
			g.drawString("" + events[i].name, events[i].area[0], events[i].area[1], Graphics.TOP | Graphics.LEFT);
		}
	}
	//检测特殊自动事件
	public void checkSpecialAutoEvent(byte autoEventNo) {
		// autoEventNo is 1-based, so 1 selects index 0. The call is ignored while a script runs,
		// or when the event is missing, disabled or finished.
		if (!this.inEventAutoPlay) {
			if (specialAutoEvents != null && (autoEventNo - 1) < specialAutoEvents.length
					&& specialAutoEvents[autoEventNo -1] != null && specialAutoEvents[autoEventNo -1].enable) {
				if (!Tools.intArrContain(Data.finishedEvents, specialAutoEvents[autoEventNo - 1].id)) {
					startEvent(specialAutoEvents[autoEventNo - 1]);
				}
			}
		}
	}

	public boolean checkManualPrompt() {
		// In this class inManualEvent and manualEvent are set and cleared together, so manualEvent
		// is read only when one was found.
		return inManualEvent && manualEvent.type == 1;
	}
	//根据文件名读取事件
	public void readEventByFile(String path) {
		String eventData = Tools.readUTFFile(path);
		readEventByData(eventData);
	}
	//根据事件数据文本读取事件
	public void readEventByData(String eventData) {
		if (eventData != null) {
			Vector vc = new Vector();
			// Blocks are numbered from 1, each running from event1: to event1End and so on.
			short allPhaseEventAmount = Tools.getShortProperty(eventData, "eventAmount");
			for (int i = 0; i < allPhaseEventAmount; i++) {
				String eventContent = Tools.getSubString(eventData, "event" + (i + 1) + ":", "event" + (i + 1) + "End");
				if (eventContent != null) {
					short id = Tools.getShortProperty(eventContent, "id");
					byte type = Tools.getByteProperty(eventContent, "type");
					short[] eventPhase = Tools.getShortArrProperty(eventContent, "phase");
					short[] preEvent = Tools.getShortArrProperty(eventContent, "preEvent");
					// A phase list of exactly [0] means any phase; likewise a preEvent list of [0]
					// means no prerequisites.
					if (eventPhase != null && eventPhase.length == 1 && eventPhase[0] == 0) {
						eventPhase = null;
					}
					boolean allowAdd = true;
					if (eventPhase != null && !Tools.intArrContain(eventPhase, Data.phase)) {
						allowAdd = false;
					}
					if (preEvent != null && preEvent.length == 1 && preEvent[0] == 0) {
						preEvent = null;
					}
					if (allowAdd) {
						if (preEvent != null) {
							// Positive prerequisite ids must be finished and negative ones must
							// not be.
							allowAdd = EventManager.checkEventOver(preEvent);
						}
					}
					if (allowAdd) {
						String name = Tools.getStrProperty(eventContent, "name");
						short[] area = Tools.getShortArrProperty(eventContent, "area");
						boolean isAuto = Tools.getBooleanProperty(eventContent, "auto");
						boolean loop = Tools.getBooleanProperty(eventContent, "loop");
						boolean enable = Tools.getBooleanProperty(eventContent, "enable");
						String[][] script = Tools.getStrLineArrEx2(eventContent, "script:", "scriptEnd", null);
						// 根据阶段号添加事件
						if (area != null && (eventPhase == null || eventPhase != null && Tools.intArrContain(eventPhase, Data.phase))) {
							Event spEvent = new Event();
							spEvent.id = id;
							spEvent.type = type;
							spEvent.name = name;
							spEvent.area = area;
							spEvent.isAuto = isAuto;
							spEvent.loop = loop;
							spEvent.enable = enable;
							spEvent.script = script;
							vc.addElement(spEvent);
						}
					}
				}
			}
			// When no event is kept, events keeps its previous array instead of being emptied.
			if (vc.size() > 0) {
				events = new Event[vc.size()];
				vc.copyInto(events);
			}
		}
	}
	//读取特殊事件
	public static void  readSpecialAutoEvents() {
		// Loads only while the static array is null. Every entry is automatic, non-looping and has
		// no area, so the area checks never find it; unlike readEventByData, no phase or
		// prerequisite filtering is applied.
		if (specialAutoEvents == null) {
			String eventFile = Tools.readUTFFile("/data/autoEvent.txt");
			if (eventFile != null) {
				Vector vc = new Vector();
				short eventAmount = Tools.getShortProperty(eventFile, "eventAmount");
				for (int i = 0; i < eventAmount; i++) {
					String eventContent = Tools.getSubString(eventFile, "event" + (i + 1) + ":", "event" + (i + 1) + "End");
					short id = Tools.getShortProperty(eventContent, "id");
					String name = Tools.getStrProperty(eventContent, "name");
					boolean enable = Tools.getBooleanProperty(eventContent, "enable");
					String[][] script = Tools.getStrLineArrEx2(eventContent, "script:", "scriptEnd", "=");
					short[] focus = Tools.getShortArrProperty(eventContent, "focus");
					Event spEvent = new Event();
					spEvent.id = id;
					spEvent.name = name;
					spEvent.area = null;
					spEvent.isAuto = true;
					spEvent.loop = false;
					spEvent.enable = enable;
					spEvent.script = script;
					spEvent.focus = focus;
					vc.addElement(spEvent);
				}
				if (vc.size() > 0) {
					specialAutoEvents = new Event[vc.size()];
					vc.copyInto(specialAutoEvents);
				}
			}
		}
	}

	/** 在持久数据中加入已完成事件 */
	public static void addFinishedEvent(int eventId) {
		// Ids of 0 or less and duplicates are ignored; the sprite layer receives the updated list
		// on each change.
		if (eventId > 0 && !Tools.intArrContain(Data.finishedEvents, eventId)) {
			Data.finishedEvents = Tools.addToIntArr(Data.finishedEvents, eventId);
			Game.spriteLayer.setFinishedEvent(Data.finishedEvents);
			Debug.println("去除事件： " + eventId);
		}
	}

	public static void resetFinishedEvent(int eventId) {
		// The inverse of addFinishedEvent, with the same id rule; it lets an event load and fire
		// again.
		if (eventId > 0 && Tools.intArrContain(Data.finishedEvents, eventId)) {
			Data.finishedEvents = Tools.removeNumberFromIntArr(Data.finishedEvents, eventId);
			Game.spriteLayer.setFinishedEvent(Data.finishedEvents);
			Debug.println("恢复事件： " + eventId);
		}
	}

	public static boolean isFinishedEvent(int eventId) {
		return Tools.intArrContain(Data.finishedEvents, eventId);
	}
	//检测阶段是否完成
	public static boolean checkPhaseOver(byte[] phaseArr) {
		// A null array means no phase restriction.
		return phaseArr == null || Tools.intArrContain(phaseArr, Data.phase);
	}
	//检测事件是否通过
	public static boolean checkEventOver(short[] eventArr) {
		// E.g. [3,-7] passes only if 3 is finished and 7 is not; 0 entries are ignored, and a null
		// or empty array passes.
		boolean result = true;
		for (int i = 0; eventArr != null && i < eventArr.length; i++) {
			if (eventArr[i] > 0) {
				if (!Tools.intArrContain(Data.finishedEvents, eventArr[i])) {
					result = false;
					break;
				} 
			} else if (eventArr[i] < 0) {
				if (Tools.intArrContain(Data.finishedEvents, Math.abs(eventArr[i]))) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

}
