/**
 * <p>统计排行模式下用于上传的得分数据。非排行模式不统计。
 * <p>挑战模式下统计击杀的各类型敌人数量、复活次数、生命、金钱、子弹和道具等信息；
 * 炫酷模式下统计低速、高速行驶距离和击杀丧尸得分。
 * <br>此类还统计游戏开始时间、总得分等。
 */
public class UploadData {
	/**最终分数*/
	private static int score;
	/**复活次数*/
	private static short reliveCount;
	/**游戏开始时间*/
	private static long startTime;
	/**已经杀死的对应类型敌人的数量，与GameData.Enemy_Num匹配*/
	private static short[] existKillCount;
	/**已经额外增加的Hp(Lv)百分比*/
	private static short existAddHpPercent;
	/**共受到多少伤害*/
	public static int damageHp;
	/**共恢复HP量*/
	public static int recoverHp;
	/**共花多少金钱购买装备*/
	public static int buycoin;
	/**共得到金钱*/
	public static int getcoin;
	/**炫酷模式低车速单位米数*/
	private static int driveLowDis;
	/**炫酷模式高车速单位米数*/
	private static int driveHighDis;
	/**炫酷模式击杀丧尸得分*/
	private static int driveKillScore;
	/**
	 * 初始化成员数组并记录游戏开始时间<br>
	 * 炫酷模式只记录开始时间。
	 */
	public static void initData(){
		// Type 1 allocates one kill counter per enemy table entry and records the start time. Type
		// 2 only records the start time, and type 0 does nothing.
		if(getScoreType()==1){
			existKillCount=new short[GameData.Enemy_Num.length];
			startTime=System.currentTimeMillis();
		}else if(getScoreType()==2){
			startTime=System.currentTimeMillis();
		}
	}
	/**
	 * 得到上传的得分类型，返回当前游戏对应得分类型，
	 * 非排行游戏，返回0
	 */
	public static int getScoreType(){
		// Every other method branches on this value, so the current model must still be set when
		// they run.
		int type=0;
		if(Data.checkCurModel(Data.MODELTYPE_EXIST)){
			type=1;
		}else if(Data.checkCurModel(Data.MODELTYPE_DRIVE)){
			type=2;
		}
		return type;
	}
	/**
	 * 得到当前分数
	 */
	public static int getScore(){
		return score;
	}
	/**
	 * 增加复活次数
	 */
	public static void addReliveCount(){
		reliveCount+=1;
	}
	/**
	 * 得到游戏开始时间，用于在UISys里面显示时间
	 */
	public static long getStartTime(){
		return startTime;
	}
	/**
	 * 得到用于上传服务器的得分字符串。数据文件形式
	 */
	public static String getUploadScoreData(){
		// The output is a "data:" … "dataEnd" block of tab-separated rows, followed by key=value
		// lines, each ending in CRLF.
		StringBuffer sb=new StringBuffer();
		if(getScoreType()==1){
			sb.append("data:\r\n");
			for(int i=0;existKillCount!=null&&i<existKillCount.length;i++){
				// Only enemies killed at least once get a row: number, name, per-kill score and
				// count.
				if(existKillCount[i]>0){
					sb.append(GameData.Enemy_Num[i]+"\t");
					sb.append(GameData.Enemy_Name[i]+"\t");
					sb.append(GameData.Enemy_Score[i]+"\t");
					sb.append(existKillCount[i]);
					sb.append("\r\n");
				}
			}
			sb.append("dataEnd\r\n");
			sb.append("relive="+reliveCount+"\r\n");
			sb.append("startTime="+MyTools.getDate(startTime)+"\r\n");
			sb.append("endTime="+MyTools.getDate()+"\r\n");
			// Written as data[1]/data[0] of the player, labelled current over maximum HP.
			sb.append("curHp="+Data.player.data[1]+"/"
					+Data.player.data[0]+"\r\n");
			sb.append("damageHp="+damageHp+"\r\n");
			sb.append("recoverHp="+recoverHp+"\r\n");
			sb.append("buycoin="+buycoin+"\r\n");
			sb.append("getcoin="+getcoin+"\r\n");
			sb.append("havacoin="+Data.teamMoney+"\r\n");
			//子弹数据描述，武器名，武器子弹量，武器弹夹量，武器等级|
			StringBuffer bulletSb=new StringBuffer();
			for(int b=0;Data.teamEquip!=null&&b<Data.teamEquip.length;b++){
				// Every equipment entry whose weaponType is not 1 is treated as a Gun.
				if(Data.teamEquip[b].weaponType!=1){
					Gun gun=(Gun)Data.teamEquip[b];
					// A separator goes between two guns; the line break follows the last one.
					if(bulletSb.length()>0){
						bulletSb.append("|");
					}
					bulletSb.append(gun.name+",");
					bulletSb.append(gun.getBulAm()+",");
					bulletSb.append(gun.getMaxAmmoAm()+",");
					bulletSb.append(gun.remLv);
				}
			}
			sb.append("bulletData="+bulletSb.toString()+"\r\n");
			//道具数据描述，道具名，数量|
			StringBuffer itemSb=new StringBuffer();
			for(int m=0;Data.teamItems!=null&&m<Data.teamItems.length;m++){
				short itemIndex=GameData.getIndexByShort(GameData.Item_Num, 
						Data.teamItems[m][0]);
				itemSb.append(GameData.Item_Name[itemIndex]+",");
				itemSb.append(Data.teamItems[m][1]);
				// Items are joined with "|", and a CRLF follows the last one.
				if(m!=Data.teamItems.length-1){
					itemSb.append("|");
				}else{
					itemSb.append("\r\n");
				}
			}
			sb.append("itemData="+itemSb.toString());
		}else if(getScoreType()==2){
			sb.append("data:\r\n");
			// Weights 1 and 3 here match the score formula used in addDriveDis.
			sb.append("1\t低速\t1\t"+driveLowDis/15+"\r\n");//一个点15米
			sb.append("2\t高速\t3\t"+driveHighDis/15+"\r\n");
			sb.append("3\t丧尸\t1\t"+driveKillScore+"\r\n");
			sb.append("dataEnd\r\n");
			sb.append("relive="+reliveCount+"\r\n");
			sb.append("startTime="+MyTools.getDate(startTime)+"\r\n");
			sb.append("endTime="+MyTools.getDate()+"\r\n");
		}
		Debug.println(sb.toString());
		return sb.toString();
	}
	/**
	 * <b>复活</b>时清空数据。<br>
	 * 清空分数及当前模式的统计数据
	 */
	public static void reliveClearData(){
		// Resets the score and per-life counters but keeps reliveCount and startTime, so those
		// span every life.
		score=0;
		if(getScoreType()==1){
			existKillCount=new short[GameData.Enemy_Num.length];
			Data.player.recoverData();
		}else if(getScoreType()==2){
			driveLowDis=0;driveHighDis=0;driveKillScore=0;
		}
	}
	/**
	 * 清空静态数据，各模式处置不同
	 */
	public static void clearData(){
		// Full reset, also used to zero the counters of the current mode.
		score=0;
		startTime=0;
		reliveCount=0;
		if(getScoreType()==1){
			existKillCount=null;
			existAddHpPercent=0;
			damageHp=0;recoverHp=0;buycoin=0;getcoin=0;
		}else if(getScoreType()==2){
			driveLowDis=0;driveHighDis=0;driveKillScore=0;
		}
	}
	/**
	 * 增加击杀敌人的得分和该类型敌人的击杀数量
	 * @param enNum
	 */
	public static void addExistKillData(short enNum){
		// existKillCount must already be allocated by initData or reliveClearData.
		short index=GameData.getIndexByShort(GameData.Enemy_Num, enNum);
		score+=GameData.Enemy_Score[index];
		existKillCount[index]+=1;
	}
	/**
	 * 增加怪物Hp额外增加百分比值，每次增加20
	 */
	public static void addExistAddHpPercent(){
		// Grows by 20 per call, so three calls give 60.
		existAddHpPercent+=20;
	}
	/**
	 * 得到怪物Hp增加百分比
	 */
	public static short getExistAddHpPercent(){
		return existAddHpPercent;
	}
	/**
	 * 更新距离数据，并且计算出新的得分<br>
	 * @param inHighSpeed
	 * @param dis
	 */
	public static void addDriveDis(boolean inHighSpeed,int dis){
		if(inHighSpeed){
			driveHighDis+=dis;
		}else{
			driveLowDis+=dis;
		}
		// Each distance is divided by 15 on its own before weighting. For example, low 40, high 50
		// and kills 5 give 2 + 3×3 + 5 = 16.
		score=driveLowDis/15+driveHighDis/15*3+driveKillScore;
	}
	/**
	 * 更新丧尸数据，并且计算出新的得分<br>
	 * @param s
	 */
	public static void addDriveKillScore(int s){
		driveKillScore+=s;
		// Uses the same formula as addDriveDis, so the score is consistent whichever one updates
		// it.
		score=driveLowDis/15+driveHighDis/15*3+driveKillScore;
	}
	
}
