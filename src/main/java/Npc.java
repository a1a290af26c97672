/*
 * Keeps the scene's non-player characters in one static list, builds each from the scene role
 * tables and a per-scene text file, and runs, draws and queries them. readSceneRoleFile parses the
 * file and, for each role whose conditions match, constructs an Npc and registers it in both the
 * sprite layer and the list. Action ids pack an action and a facing as act*4+direction. The
 * constructor splits that id into a start state and a facing. clear() must run before any add or
 * runData, since the list is null until then.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Npc extends MySprite {
	
	private static final byte Stand = 0;
	private static final byte Walk = 1;
	
	/**
	 * Shared by every Npc; addNpcToArr and removeNpcFromArr keep it in step with Game.spriteLayer.
	 */
	private static Vector npcVc;
	/**
	 * True when the role table holds 1 for this role; only such NPCs can become the chat sprite or
	 * get the chat prompt.
	 */
	private boolean isRole;
	public boolean autoPlay;
	
	private static Animate proButton3;
	
	/**
	 * Assumes num is in Scene.Role_Num; readSceneRoleFile checks the index before calling. A
	 * nonzero change number reads the animation with that change entry's two arrays.
	 */
	public Npc(int num,int x,int y,int actId) {
		short index = GameData.getIndexByShort(Scene.Role_Num, num);
		this.id = Scene.Role_Num[index];
		this.name = Scene.getRoleName(id);
		this.isRole = Scene.Role_IsRole[index]==1?true:false;
		Animate ani = new Animate();
		if (Scene.Role_ChangeNum[index]>0) {
			short changeIndex = GameData.getIndexByByte(GameData.Change_Num, Scene.Role_ChangeNum[index]);
			ani.readFile("/role/"+Scene.Role_File[index], "pics", 
					GameData.Change_BeChange[changeIndex], GameData.Change_ToChange[changeIndex],MyTools.Pool_Scene);
		} else {
			ani = MyTools.loadAni(null, "/role/"+Scene.Role_File[index], MyTools.Pool_Scene, true);
		}
		// Arguments are evaluated left to right, so getStateByActId sets otherActId before
		// setState can use it. Example: actId 5 gives Walk facing 1.
		initSprite(MySprite.ST_NPC, ani, 6, x, y, getStateByActId(actId), getDirByActId(actId));
		this.autoPlay = true;
	}
	
	/**
	 * Only NPCs with autoPlay set advance each tick.
	 */
	public void run() {
		if (autoPlay) {
			bodyData();
			checkMeleeAtk(0, 0);
		}
	}
	
	public void paint(Graphics g) {
		paintBody(g);
		drawDebug(g);
	}
	
	public void drawDebug(Graphics g) {
		if (Config.debug) {
			g.setColor(0xFFFFFF);
			g.drawString("编号："+id,xPosition,getSpriteStandTop(),Graphics.BOTTOM|Graphics.HCENTER);			
		}
	}
	
	/**
	 * Example: Walk (1) facing 2 gives id 6. The frame resets only when the id changes, so
	 * repeated calls don't restart the animation.
	 */
	public void setAct(int act) {
		if (ani!=null) {
			int actId = act * 4 + currentDirect;
			if (ani.getActID()!=actId) {
				ani.setAct(actId);
				ani.setFrame(0);
			}
		}
	}
	
	public byte getAct(int actId) {
		int act = actId / 4;
		return (byte)act;
	}
	
	/**
	 * STATE_OTHER plays the stored raw id and always restarts at frame 0.
	 */
	public void setState(byte sta) {
		actState = sta;
		if (actState == STATE_STAND) {
			setAct(Stand);
		} else if (actState == STATE_WALK) {
			setAct(Walk);
		} else if (actState == STATE_OTHER) {
			ani.setAct(otherActId);
			ani.setFrame(0);
		}
		updNextFrameResult(actState);
	}
	
	/**
	 * Any act other than 0 or 1 becomes STATE_OTHER and stores the raw id in otherActId; e.g.
	 * actId 9 gives act 2.
	 */
	public byte getStateByActId(int actId) {
		byte act = getAct(actId);
		byte sta = -1;
		if (act == Walk) {
			sta = STATE_WALK;
		} else if (act == Stand) {
			sta = STATE_STAND;
		} else {
			sta = STATE_OTHER;
			otherActId = (short)actId;
		}
		return sta;
	}
	
	public byte getDirByActId(int actId) {
		int dir = currentDirect;
		// For state 12 the direction is left at currentDirect, since the raw action id already
		// fixes the animation. The state is the action id's own, not the current one.
		if (getStateByActId(actId) != STATE_OTHER) {
			dir = actId%4;
		}
		return (byte)dir;
	}
	
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}
	
	/**
	 * An NPC reports no tactic against sprites and always passes the building and map checks.
	 */
	public int checkTacticsBySprite(MyLayer layer,short[] block) {
		return TACTICS_NONE;
	}
	
	public boolean checkTacticsByBuild() {
		return true;
	}
	
	public boolean checkTacticsByMap() {
		return true;
	}
	
	public void beAtk(int atk,int atkX,int atkY,int backDis,int effectNum,short[] effectBlock) {
		
	}
	
	public boolean isRole() {
		return isRole;
	}
	
	public static void runData() {
		for (int i=0;i<npcVc.size();i++) {
			((Npc)npcVc.elementAt(i)).run();
		}
	}
	
	/**
	 * Takes the first role NPC in list order whose largest area intersects block. When none does,
	 * the scene's chat sprite is replaced with null.
	 */
	public static void checkNpcChat(short[] block) {
		Npc role = null;
		for (int i=0;i<npcVc.size();i++) {
			Npc npc = (Npc)npcVc.elementAt(i);
			if (npc.isRole&&Tools.checkBoxInter(npc.getMaxArea(), block)) {
				role = npc;
				break;
			}
		}
		SceneCanvas.self.game.scene.chatSprite = role;
	}
	
	public static void readGameRes() {
		proButton3 = MyTools.loadAni(null, "/battle/pro_button_3.av", MyTools.Pool_Game, true);
	}
	
	/**
	 * Shifts the graphics by the window offset so the prompt draws at the sprite's world position,
	 * then undoes the shift. The frame advances only on even thread steps.
	 */
	public static void drawChatPrompt(Graphics g,int windowX,int windowY) {
		if (!SceneCanvas.self.game.eventManager.inEventAutoPlay && 
			SceneCanvas.self.game.scene.chatSprite!=null&&SceneCanvas.self.game.scene.chatSprite.isRole()) {
			g.translate(-windowX, -windowY);
			proButton3.setPosition(SceneCanvas.self.game.scene.chatSprite.xPosition,
					SceneCanvas.self.game.scene.chatSprite.getSpriteStandTop());
			proButton3.paint(g);
			if (SceneCanvas.self.threadStep%2==0) {
				proButton3.nextFrame(true);
			}
			g.translate(windowX, windowY);
		}
	}
	
	public static void addNpcToArr(Npc npc) {
		Game.spriteLayer.addSprite(npc);
		npcVc.addElement(npc);
	}
	
	public static void removeNpcFromArr(Npc npc) {
		Game.spriteLayer.removeSprite(npc);
		npcVc.removeElement(npc);
	}
	
	public static void clear() {
		npcVc = new Vector();
	}

	/**
	 * Scene 3 reads /bin/s3r.txt; a missing file adds nothing.
	 */
	public static void readSceneRoleFile(short sceneNum) {
		String sceneRoleFile = Tools.readUTFFile("/bin/s"+sceneNum+"r.txt");
		if (sceneRoleFile!=null) {
			short[] roles = Tools.getShortArrProperty(sceneRoleFile, "roles");
			for (int i=0;roles!=null&&i<roles.length;i++) {
				String roleContent = Tools.getSubString(sceneRoleFile, 
						"role"+roles[i]+":", "role"+roles[i]+"End");
				if (roleContent!=null) {
					short id = roles[i];
					boolean loadRole = false;
					short[] rolePos = null;
					byte autoPlay = 0;
					byte groupAmount = Tools.getByteProperty(roleContent, "amount");
					// Groups are tried in order and the first that passes wins; if none passes,
					// the role isn't loaded.
					for (int j=0;j<groupAmount;j++) {
						String groupContent = Tools.getSubString(roleContent, 
								"group"+(j+1)+":", "group"+(j+1)+"End");
						if (groupContent!=null) {
							short[] usePhase = Tools.getShortArrProperty(groupContent, "phase");
							short[] preEvent = Tools.getShortArrProperty(groupContent, "preEvent");
							if (usePhase!=null) {
								// A lone 0 means any phase. A lone 0 in preEvent likewise drops
								// the event check.
								if (usePhase.length == 1&&usePhase[0] == 0) {
									usePhase = null;
								}
							}
							boolean allowAdd = true;
							if (usePhase!=null) {
								allowAdd = Tools.intArrContain(usePhase, Data.phase);
							}
							if (preEvent!=null) {
								if (preEvent.length==1&&preEvent[0] == 0) {
									preEvent = null;
								}
							}
							if (allowAdd) {
								if (preEvent!=null) {
									allowAdd = EventManager.checkEventOver(preEvent);
								}
							}
							if (allowAdd) {
								loadRole = true;
								rolePos = Tools.getShortArrProperty(groupContent, "pos");
								// autoPlay comes from the role section, so it is the same
								// whichever group matched. pos must hold x, y and an action id.
								autoPlay = Tools.getByteProperty(roleContent, "autoPlay");
								break;
							}
						}
					}
					// Roles listed in Data.deleteRoleIdArr are skipped. So are ids not found in
					// Scene.Role_Num, which give a negative index.
					if (loadRole&&!Tools.intArrContain(Data.deleteRoleIdArr, id)) {
						short roleIndex = GameData.getIndexByShort(Scene.Role_Num, id);
						if (roleIndex>=0) {
							Npc newRole = new Npc(id, rolePos[0], rolePos[1], rolePos[2]);
							newRole.setAutoPlay(autoPlay==1);
							addNpcToArr(newRole);
						}
					}
				}
			}
		}
	}
	
}
