/**
 * Parses the game's text configuration into static lookup tables and settings, plus a few progress
 * arrays in Data. readGlobalData reads the tab-separated sections of /data/data.txt into groups of
 * parallel arrays, where index i of every array in one group (Enemy_*, Wea_*, Ammo_* and so on)
 * describes the same source row; it also preloads animations and sounds, and it parses only while
 * Enemy_Num is still null. readGameSet loads /data/gameSet.txt into gameSetText and scalar
 * settings, and readSetDebug must come after it because it reads that text and then clears it.
 * readUiPosFile must run before getUiPosConfig, which slices the loaded text. The getIndexBy*
 * helpers turn an id from a *_Num column into the row index used with the other arrays of that
 * group.
 */
public class GameData {
    // 属性文件文本
    private static String uiPos;
    /**
     * Raw gameSet.txt text, set by readGameSet; readSetDebug reads it once more and then sets it
     * to null.
     */
    public static String gameSetText;

    // GameSet.txt 中的数据
    public static short[] storyDefault; // 故事模式初始允许存在的剧情点seenId
    public static short[] existDefault; // 初始允许存在的剧情点eventId
    public static short[] driveDefault; // 初始允许存在的触发点triggerId
    public static byte smsItemShopNum;
    public static byte existWeaponShopNum;
    /**
     * firstBuffer, music and sound are true only when their property equals 1; any other value, 0
     * included, gives false.
     */
    public static boolean firstBuffer;
    public static boolean music;
    public static boolean sound;
    /**
     * Set by readGameSet from the "edition" property rather than from a key of its own name.
     */
    public static boolean useSms;
    public static short[] noAimEnemyNum; // 不允许作为瞄准目标的敌人Id
    public static short downloadSceneNum;
    public static String pirateStr;
    public static String copyRight;

    // Data.txt 中的数据
    public static byte[] Em_Num; // 表情编号
    public static String[] Em_File; // 表情动画文件名
    public static byte[] AvIcon_Num; // 头像编号
    public static String[] AvIcon_File; // 头像文件名
    public static byte[] ImgIcon_Num; // imgIcon编号
    public static String[] ImgIcon_File1; // imgIcon图片文件名
    public static String[] ImgIcon_File2; // imgIcon图片文件名
    public static byte[] ImgIcon_Size; // imgIcon尺寸倍率
    public static byte[] BeAtkEffect_Num; // 被攻击编号
    public static String[] BeAtkEffect_File; // 被攻击文件名
    public static byte[] Music_Num; // 音乐编号
    public static String[] Music_File; // 音乐文件名
    public static byte[] Music_Type; // 音乐类型
    public static short[] Item_Num; // 道具编号
    public static String[] Item_Name; // 名字
    /**
     * One byte array per item, split from a comma-separated column.
     */
    public static byte[][] Item_ImgIcon; // 在场景中显示用图片
    public static byte[] Item_AvIcon; // 道具图片
    public static byte[] Item_Type; // 类型
    /**
     * One short array per item, split from a comma-separated column; the row lengths need not
     * match.
     */
    public static short[][] Item_Function; // 道具功能
    public static byte[] Item_Discard; // 是否能够丢弃
    public static short[] Item_Pirce; // 售价
    public static String[] Item_Note; // 备注
    public static byte[] Change_Num; // 切换编号
    public static String[][] Change_BeChange; // 被切换img
    public static String[][] Change_ToChange; // 切换到img
    public static byte[] EnRange_Num; // 范围攻击编号
    public static short[] EnRange_BulNum; // 发射子弹数量
    public static short[] EnRange_Range; // 发射范围角度
    public static short[] Enemy_Num; // 敌人编号
    public static String[] Enemy_Name; // 名字
    /**
     * One byte array per enemy, split from column 2 on commas.
     */
    public static byte[][] Enemy_ChangNum; // 切换编号
    public static String[] Enemy_Av; // 头像
    public static int[] Enemy_Hp; // 血量
    public static byte[] Enemy_Speed; // 移动速度
    public static short[] Enemy_View; // 视觉范围
    public static short[] Enemy_Hearing; // 听觉范围
    public static short[] Enemy_Atk; // 攻击力
    public static short[] Enemy_Def; // 防御力
    public static short[] Enemy_AtkType; // 攻击方式
    public static short[] Enemy_aiSpace; // ai时间间距
    public static byte[] Enemy_Rigidity; // 受击硬直
    /**
     * Per enemy, a table split on "|" into rows and on "," into values; the slot stays null when
     * the column is "0", and Enemy_Odds[i] is null in that same case.
     */
    public static short[][][] Enemy_Item; // 道具
    public static short[][] Enemy_Odds; // 道具概率
    public static byte[] Enemy_Score; // 分数
    public static byte[] Enemy_SpecialAiNum; // 特殊AI编号
    public static byte[] Enemy_HarmHPPer; // 危机程度血量百分比
    public static byte[] Enemy_RemTime; // 敌人移除时间
    public static byte[] Enmey_RemoveCrisis; // 是否在HPper低于危机值时移除
    public static byte[] Enemy_BeatBackDis; // 敌人被打击退距离
    public static byte[] Enemy_CanDFS; // 攻击是否有效
    public static short[] Wea_Num; // 武器编号
    public static String[] Wea_Name; // 名字
    public static byte[] Wea_Type; // 武器类型
    public static short[] Wea_Atk; // 攻击力
    public static byte[] Wea_Speed; // 攻击速度
    public static byte[][] Wea_Deviation; // 攻击偏差
    public static short[] Wea_FlyRange; // 飞行范围
    /**
     * One short array per weapon, split from column 7 on commas.
     */
    public static short[][] Wea_UseAmmo; // 使用子弹编号,开,锁
    public static short[] Wea_AmmoAmount; // 每一弹弹匣数量
    public static byte[] Wea_BeatBackDis; // 击退距离
    public static int[] Wea_addAmmoTime; // 子弹上弹时间
    public static byte[] Wea_MusicFile; // 声音
    public static String[] Wea_Note; // 备注
    public static int[] Wea_Price; // 建议售价
    public static byte[] Wea_ImgIndex; // 空中UI img
    public static String[] Wea_RemNeed; // 所需远程武器邮件
    public static String[] Wea_RemAdd; // 远程武器添加邮件
    public static byte[] Wea_AllAngle; // 是否全角度
    public static short[] Ammo_Num; // 子弹编号
    public static byte[] Ammo_Type; // 子弹类型
    public static byte[] Ammo_Speed; // 子弹速度
    public static short[] Ammo_Atk; // 子弹攻击力
    public static short[] Ammo_BurstScope; // 子弹爆炸范围
    /**
     * Ammo_BurstFile, Ammo_Skill, Ammo_HeadFile and Ammo_TailFile are pre-sized to the ammo row
     * count; entries stay null where the source column is "0".
     */
    public static String[] Ammo_BurstFile; // 子弹爆炸动画根目录
    public static byte[][] Ammo_Skill; // 子弹技能
    public static byte[] Ammo_MusicEffectFile; // 子弹音效
    public static String[] Ammo_HeadFile; // 飞行动画文件
    public static String[] Ammo_TailFile; // 飞行动画影子
    public static String[] Ammo_ImgFile; // 飞行动画img图片
    public static byte[] Ammo_ImgShowAm;
    public static byte[] Ammo_BeAtkEffectNum; // 被攻击编号
    public static String[] Challenge_Name;
    /**
     * Null for a challenge whose event column is "0".
     */
    public static short[][] Challenge_Event;
    public static short[][] Challenge_Connect;
    public static byte[] Challenge_Num;
    public static byte[] Diff_Num; //难度编号
    public static String[] Diff_Name; //难度名称
    public static short[] Diff_HPPer; //敌人血量百分比
    public static short[] Diff_AtkPer; //敌人攻击力百分比
    public static String[] Diff_LockPrompt; //未解锁成就提示信息
    /**
     * The starting value for Data.openDN, which readGlobalData builds from this array with
     * MyTools.cloneBooleanArr.
     */
    public static boolean[] Diff_InitState; //初始解锁状态
    public static byte[] Diff_ImgIndex; //难度characterIndex
    public static byte[] EnAtk_Num; //敌人攻击事件编号
    public static byte[] EnAtk_TargetType;
    public static short[] EnAtk_SceneNum; //场景编号
    /**
     * Null for rows whose rect column is "0"; the other EnAtk_* arrays always get one entry per
     * row.
     */
    public static short[][] EnAtk_TargetRect;
    public static byte[] EnAtk_Times;
    public static short[][] EnAtk_EnNum;
    public static byte[][] EnAtk_Amount;
    public static short[][] EnAtk_Pos;
    public static byte[][] EnAtk_SpaceTime;
    public static byte[] Sms_Num;
    public static String[] Sms_Type;
    public static String[] Sms_SubType;
    public static byte[] Sms_Price;
    public static String[] Sms_BuyNote;
    public static String[] Sms_SuccessNote;

    /**
     * Parallel arrays from the bulletcase section, filled from columns 0 to 7 in declaration
     * order; they are package-private, unlike the other tables.
     */
    static byte[] DirNum;
    static byte[] SpeedXN;
    static byte[] SpeedXD;
    static byte[] SpeedYN;
    static byte[] SpeedYD;
    static byte[] AccN;
    static byte[] AccD;
    static byte[] EndOffY;

    /**
     * Linear scan that returns the first index whose byte equals value, or -1 when arr is null or
     * holds no match. The byte is widened to int before comparing, so a value outside -128..127
     * never matches. Example: arr {3,5,5} with value 5 returns 1.
     */
    public static short getIndexByByte(byte[] arr, int value) {
        short index = -1;
        for (short ii = 0; arr != null && ii < arr.length; ii++) {
            if (arr[ii] == value) {
                index = ii;
                break;
            }
        }
        return index;
    }

    /**
     * Same first-match scan over shorts: duplicates resolve to the lowest index, and a null array
     * or a missing value gives -1.
     */
    public static short getIndexByShort(short[] arr, int value) {
        short index = -1;
        for (short ii = 0; arr != null && ii < arr.length; ii++) {
            if (arr[ii] == value) {
                index = ii;
                break;
            }
        }
        return index;
    }

    /**
     * Int version of the first-match scan; the result is a short index, and -1 means the array is
     * null or holds no match.
     */
    public static short getIndexByInt(int[] arr, int value) {
        short index = -1;
        for (short ii = 0; arr != null && ii < arr.length; ii++) {
            if (arr[ii] == value) {
                index = ii;
                break;
            }
        }
        return index;
    }

    /**
     * Compares with arr[ii].equals(value), so every element must be non-null. A null value never
     * matches and yields -1, as does a null array.
     */
    public static short getIndexByStr(String[] arr, String value) {
        short index = -1;
        for (short ii = 0; arr != null && ii < arr.length; ii++) {
            if (arr[ii].equals(value)) {
                index = ii;
                break;
            }
        }
        return index;
    }

    /**
     * Parsing runs only while Enemy_Num is null; the enemy loop sets it on its first row, so later
     * calls do nothing once enemies are loaded.
     */
    public static void readGlobalData() {
        if (GameData.Enemy_Num == null) {
            // 预加载数据
            String gameData = Tools.readUTFFile("/data/data.txt");
            String[][] enemy = Tools.getStrLineArrEx2(gameData, "enemy:", "enemyEnd", null, "\t");
            String[][] enAtkType = Tools.getStrLineArrEx2(gameData, "enatktype:", "enatktypeEnd", null, "\t");
            String[][] wea = Tools.getStrLineArrEx2(gameData, "weapon:", "weaponEnd", null, "\t");
            String[][] ammo = Tools.getStrLineArrEx2(gameData, "ammo:", "ammoEnd", null, "\t");
            String[][] beAtkEffect = Tools.getStrLineArrEx2(gameData, "beatkeffect:", "beatkeffectEnd", null, "\t");
            String[][] item = Tools.getStrLineArrEx2(gameData, "item:", "itemEnd", null, "\t");
            String[][] music = Tools.getStrLineArrEx2(gameData, "music:", "musicEnd", null, "\t");
            String[][] imgIcon = Tools.getStrLineArrEx2(gameData, "imgicon:", "imgiconEnd", null, "\t");
            String[][] avIcon = Tools.getStrLineArrEx2(gameData, "avicon:", "aviconEnd", null, "\t");
            String[][] change = Tools.getStrLineArrEx2(gameData, "change:", "changeEnd", null, "\t");
            String[][] em = Tools.getStrLineArrEx2(gameData, "emotion:", "emotionEnd", null, "\t");
            String[][] enAtk = Tools.getStrLineArrEx2(gameData, "enemyatk:", "enemyatkEnd", null, "\t");
            String[][] challenges = Tools.getStrLineArrEx2(gameData, "challenge:", "challengeEnd", null, "\t");
            String[][] difficuity = Tools.getStrLineArrEx2(gameData, "difficuity:", "difficuityEnd", null, "\t");
            String[][] sms = Tools.getStrLineArrEx2(gameData, "sms:", "smsEnd", null, "\t");
            String[][] bulletCase = Tools.getStrLineArrEx2(gameData, "bulletcase:", "bulletcaseEnd", null, "\t");

            // Pre-sized because rows whose item column is "0" leave their slot null, which keeps
            // index i aligned with Enemy_Num[i].
            GameData.Enemy_Item = new short[enemy.length][][];
            GameData.Enemy_Odds = new short[enemy.length][];
            // Each enemy row supplies columns 0 to 21; every add call appends exactly one element
            // per row, which keeps the Enemy_* arrays index-aligned.
            for (int i = 0; enemy != null && i < enemy.length; i++) {
                GameData.Enemy_Num = Tools.addToShortArr(GameData.Enemy_Num, Tools.str2short(enemy[i][0]));
                GameData.Enemy_Name = Tools.addToStrArr(GameData.Enemy_Name, enemy[i][1]);
                GameData.Enemy_ChangNum = Tools.addToByteArr2(GameData.Enemy_ChangNum, Tools.splitStrToByteArr(enemy[i][2], ","));
                GameData.Enemy_Av = Tools.addToStrArr(GameData.Enemy_Av, enemy[i][3]);
                GameData.Enemy_Hp = Tools.addToIntArr(GameData.Enemy_Hp, Tools.str2int(enemy[i][4]));
                GameData.Enemy_Speed = Tools.addToByteArr(GameData.Enemy_Speed, Tools.str2byte(enemy[i][5]));
                GameData.Enemy_View = Tools.addToShortArr(GameData.Enemy_View, Tools.str2short(enemy[i][6]));
                GameData.Enemy_Hearing = Tools.addToShortArr(GameData.Enemy_Hearing, Tools.str2short(enemy[i][7]));
                GameData.Enemy_Atk = Tools.addToShortArr(GameData.Enemy_Atk, Tools.str2short(enemy[i][8]));
                GameData.Enemy_Def = Tools.addToShortArr(GameData.Enemy_Def, Tools.str2short(enemy[i][9]));
                GameData.Enemy_AtkType = Tools.addToShortArr(GameData.Enemy_AtkType, Tools.str2short(enemy[i][10]));
                GameData.Enemy_aiSpace = Tools.addToShortArr(GameData.Enemy_aiSpace, Tools.str2short(enemy[i][11]));
                GameData.Enemy_Rigidity = Tools.addToByteArr(GameData.Enemy_Rigidity, Tools.str2byte(enemy[i][12]));
                // A missing or "0" item column means no drop table; the odds in column 14 are read
                // only when items exist.
                if (enemy[i][13] != null && !enemy[i][13].equals("0")) {
                    GameData.Enemy_Item[i] = Tools.splitStrToShortArr2(enemy[i][13], "|", ",");
                    GameData.Enemy_Odds[i] = Tools.splitStrToShortArr(enemy[i][14], ",");
                }
                GameData.Enemy_Score = Tools.addToByteArr(GameData.Enemy_Score, Tools.str2int(enemy[i][15]));
                GameData.Enemy_SpecialAiNum = Tools.addToByteArr(GameData.Enemy_SpecialAiNum, Tools.str2int(enemy[i][16]));
                GameData.Enemy_HarmHPPer = Tools.addToByteArr(GameData.Enemy_HarmHPPer, Tools.str2int(enemy[i][17]));
                GameData.Enemy_RemTime = Tools.addToByteArr(GameData.Enemy_RemTime, Tools.str2int(enemy[i][18]));
                GameData.Enmey_RemoveCrisis = Tools.addToByteArr(GameData.Enmey_RemoveCrisis, Tools.str2int(enemy[i][19]));
                GameData.Enemy_BeatBackDis = Tools.addToByteArr(GameData.Enemy_BeatBackDis, Tools.str2int(enemy[i][20]));
                GameData.Enemy_CanDFS = Tools.addToByteArr(GameData.Enemy_CanDFS, Tools.str2int(enemy[i][21]));
            }

            // Each row gives an id, a bullet count and a spread angle, indexed together by row.
            for (int i = 0; enAtkType != null && i < enAtkType.length; i++) {
                GameData.EnRange_Num = Tools.addToByteArr(GameData.EnRange_Num, Tools.str2int(enAtkType[i][0]));
                GameData.EnRange_BulNum = Tools.addToShortArr(GameData.EnRange_BulNum, Tools.str2int(enAtkType[i][1]));
                GameData.EnRange_Range = Tools.addToShortArr(GameData.EnRange_Range, Tools.str2int(enAtkType[i][2]));
            }

            // Each weapon row supplies columns 0 to 17, one appended element per array per row.
            for (int i = 0; wea != null && i < wea.length; i++) {
                GameData.Wea_Num = Tools.addToShortArr(GameData.Wea_Num, Tools.str2short(wea[i][0]));
                GameData.Wea_Name = Tools.addToStrArr(GameData.Wea_Name, wea[i][1]);
                GameData.Wea_Type = Tools.addToByteArr(GameData.Wea_Type, Tools.str2byte(wea[i][2]));
                GameData.Wea_Atk = Tools.addToShortArr(GameData.Wea_Atk, Tools.str2short(wea[i][3]));
                GameData.Wea_Speed = Tools.addToByteArr(GameData.Wea_Speed, Tools.str2byte(wea[i][4]));
                GameData.Wea_Deviation = Tools.addToByteArr2(GameData.Wea_Deviation, Tools.splitStrToByteArr(wea[i][5], ","));
                GameData.Wea_FlyRange = Tools.addToShortArr(GameData.Wea_FlyRange, Tools.str2short(wea[i][6]));
                GameData.Wea_UseAmmo = Tools.addToShortArr2(GameData.Wea_UseAmmo, Tools.splitStrToShortArr(wea[i][7], ","));
                GameData.Wea_AmmoAmount = Tools.addToShortArr(GameData.Wea_AmmoAmount, Tools.str2int(wea[i][8]));
                GameData.Wea_BeatBackDis = Tools.addToByteArr(GameData.Wea_BeatBackDis, Tools.str2byte(wea[i][9]));
                GameData.Wea_addAmmoTime = Tools.addToIntArr(GameData.Wea_addAmmoTime, Tools.str2int(wea[i][10]));
                GameData.Wea_MusicFile = Tools.addToByteArr(GameData.Wea_MusicFile, Tools.str2byte(wea[i][11]));
                GameData.Wea_Note = Tools.addToStrArr(GameData.Wea_Note, wea[i][12]);
                GameData.Wea_Price = Tools.addToIntArr(GameData.Wea_Price, Tools.str2int(wea[i][13]));
                GameData.Wea_ImgIndex = Tools.addToByteArr(GameData.Wea_ImgIndex, Tools.str2int(wea[i][14]));
                GameData.Wea_RemNeed = Tools.addToStrArr(GameData.Wea_RemNeed, wea[i][15]);
                GameData.Wea_RemAdd = Tools.addToStrArr(GameData.Wea_RemAdd, wea[i][16]);
                GameData.Wea_AllAngle = Tools.addToByteArr(GameData.Wea_AllAngle, Tools.str2int(wea[i][17]));
            }

            // Pre-sized so that rows with "0" in the optional columns leave null slots at the
            // matching index instead of shifting later rows.
            GameData.Ammo_BurstFile = new String[ammo.length];
            GameData.Ammo_Skill = new byte[ammo.length][];
            GameData.Ammo_HeadFile = new String[ammo.length];
            GameData.Ammo_TailFile = new String[ammo.length];
            for (int i = 0; ammo != null && i < ammo.length; i++) {
                GameData.Ammo_Num = Tools.addToShortArr(GameData.Ammo_Num, Tools.str2short(ammo[i][0]));
                GameData.Ammo_Type = Tools.addToByteArr(GameData.Ammo_Type, Tools.str2short(ammo[i][1]));
                GameData.Ammo_Speed = Tools.addToByteArr(GameData.Ammo_Speed, Tools.str2byte(ammo[i][2]));
                GameData.Ammo_Atk = Tools.addToShortArr(GameData.Ammo_Atk, Tools.str2short(ammo[i][3]));
                GameData.Ammo_BurstScope = Tools.addToShortArr(GameData.Ammo_BurstScope, Tools.str2short(ammo[i][4]));
                // A burst file column such as "boom" is stored and its animation is preloaded from
                // "/battle/boom" into MyTools.Pool_Game. Burst files pass true as the last loadAni
                // argument, while head and tail files below pass false.
                if (ammo[i][5] != null && !ammo[i][5].equals("0")) {
                    GameData.Ammo_BurstFile[i] = ammo[i][5];
                    MyTools.loadAni(null, "/battle/" + GameData.Ammo_BurstFile[i], MyTools.Pool_Game, true);
                }
                if (ammo[i][6] != null && !ammo[i][6].equals("0")) {
                    GameData.Ammo_Skill[i] = Tools.splitStrToByteArr(ammo[i][6], ",");
                }
                // Unlike the optional file columns above, this one is appended on every row, so
                // "0" stays a stored value here.
                GameData.Ammo_MusicEffectFile = Tools.addToByteArr(GameData.Ammo_MusicEffectFile, Tools.str2byte(ammo[i][7]));
                if (ammo[i][8] != null && !ammo[i][8].equals("0")) {
                    GameData.Ammo_HeadFile[i] = ammo[i][8];
                    MyTools.loadAni(null, "/battle/" + GameData.Ammo_HeadFile[i], MyTools.Pool_Game, false);

                }
                if (ammo[i][9] != null && !ammo[i][9].equals("0")) {
                    GameData.Ammo_TailFile[i] = ammo[i][9];
                    MyTools.loadAni(null, "/battle/" + GameData.Ammo_TailFile[i], MyTools.Pool_Game, false);

                }
                // Columns 10 to 12 are appended on every row, keeping these arrays aligned with
                // Ammo_Num.
                GameData.Ammo_ImgFile = Tools.addToStrArr(GameData.Ammo_ImgFile, ammo[i][10]);
                GameData.Ammo_ImgShowAm = Tools.addToByteArr(GameData.Ammo_ImgShowAm, Tools.str2int(ammo[i][11]));
                GameData.Ammo_BeAtkEffectNum = Tools.addToByteArr(GameData.Ammo_BeAtkEffectNum, Tools.str2int(ammo[i][12]));
            }
            // BeAtkEffect_File[i] was appended just before, so the animation loaded is this row's
            // file from /battle/.
            for (int i = 0; beAtkEffect != null && i < beAtkEffect.length; i++) {
                GameData.BeAtkEffect_Num = Tools.addToByteArr(GameData.BeAtkEffect_Num, Tools.str2int(beAtkEffect[i][0]));
                GameData.BeAtkEffect_File = Tools.addToStrArr(GameData.BeAtkEffect_File, beAtkEffect[i][1]);
                MyTools.loadAni(null, "/battle/" + GameData.BeAtkEffect_File[i], MyTools.Pool_Game, false);
            }

            // Each item row supplies columns 0 to 8.
            for (int i = 0; item != null && i < item.length; i++) {
                GameData.Item_Num = Tools.addToShortArr(GameData.Item_Num, Tools.str2short(item[i][0]));
                GameData.Item_Name = Tools.addToStrArr(GameData.Item_Name, item[i][1]);
                GameData.Item_ImgIcon = Tools.addToByteArr2(GameData.Item_ImgIcon, Tools.splitStrToByteArr(item[i][2], ","));
                GameData.Item_AvIcon = Tools.addToByteArr(GameData.Item_AvIcon, Tools.str2byte(item[i][3]));
                GameData.Item_Type = Tools.addToByteArr(GameData.Item_Type, Tools.str2byte(item[i][4]));
                GameData.Item_Function = Tools.addToShortArr2(GameData.Item_Function, Tools.splitStrToShortArr(item[i][5], ","));
                GameData.Item_Discard = Tools.addToByteArr(GameData.Item_Discard, Tools.str2int(item[i][6]));
                GameData.Item_Pirce = Tools.addToShortArr(GameData.Item_Pirce, Tools.str2int(item[i][7]));
                GameData.Item_Note = Tools.addToStrArr(GameData.Item_Note, item[i][8]);
            }

            // Each row pairs an id with a music file name and a type.
            for (int i = 0; music != null && i < music.length; i++) {
                GameData.Music_Num = Tools.addToByteArr(GameData.Music_Num, Tools.str2int(music[i][0]));
                GameData.Music_File = Tools.addToStrArr(GameData.Music_File, music[i][1]);
                GameData.Music_Type = Tools.addToByteArr(GameData.Music_Type, Tools.str2byte(music[i][2]));
            }

            // Each row gives an id, two image file names and a size multiplier.
            for (int i = 0; imgIcon != null && i < imgIcon.length; i++) {
                GameData.ImgIcon_Num = Tools.addToByteArr(GameData.ImgIcon_Num, Tools.str2byte(imgIcon[i][0]));
                GameData.ImgIcon_File1 = Tools.addToStrArr(GameData.ImgIcon_File1, imgIcon[i][1]);
                GameData.ImgIcon_File2 = Tools.addToStrArr(GameData.ImgIcon_File2, imgIcon[i][2]);
                GameData.ImgIcon_Size = Tools.addToByteArr(GameData.ImgIcon_Size, Tools.str2byte(imgIcon[i][3]));
            }

            // Each avatar icon's animation is preloaded from /icon/ right after its file name is
            // appended.
            for (int i = 0; avIcon != null && i < avIcon.length; i++) {
                GameData.AvIcon_Num = Tools.addToByteArr(GameData.AvIcon_Num, Tools.str2byte(avIcon[i][0]));
                GameData.AvIcon_File = Tools.addToStrArr(GameData.AvIcon_File, avIcon[i][1]);
                MyTools.loadAni(null, "/icon/" + GameData.AvIcon_File[i], MyTools.Pool_Game, false);
            }

            // Pre-sized for the same reason as the ammo arrays: a "0" column leaves a null entry
            // at the row's own index.
            GameData.Change_BeChange = new String[change.length][];
            GameData.Change_ToChange = new String[change.length][];
            for (int i = 0; change != null && i < change.length; i++) {
                GameData.Change_Num = Tools.addToByteArr(GameData.Change_Num, Tools.str2byte(change[i][0]));
                // 0无切换
                if (!change[i][1].equals("0")) {
                    // A non-"0" column becomes a list of image names split on commas.
                    GameData.Change_BeChange[i] = Tools.splitStr(change[i][1], ",");
                }
                if (!change[i][2].equals("0")) {
                    GameData.Change_ToChange[i] = Tools.splitStr(change[i][2], ",");
                }
            }

            // Emotion animations are preloaded from /emotion/, passing true to loadAni like the
            // burst files do.
            for (int i = 0; em != null && i < em.length; i++) {
                GameData.Em_Num = Tools.addToByteArr(GameData.Em_Num, Tools.str2short(em[i][0]));
                GameData.Em_File = Tools.addToStrArr(GameData.Em_File, em[i][1]);
                MyTools.loadAni(null, "/emotion/" + GameData.Em_File[i], MyTools.Pool_Game, true);
            }

            // The scene id comes first in column 0 and the event id second in column 1; the rect
            // in column 3 is optional.
            GameData.EnAtk_TargetRect = new short[enAtk.length][];
            for (int i = 0; enAtk != null && i < enAtk.length; i++) {
                GameData.EnAtk_SceneNum = Tools.addToShortArr(GameData.EnAtk_SceneNum, Tools.str2short(enAtk[i][0]));
                GameData.EnAtk_Num = Tools.addToByteArr(GameData.EnAtk_Num, Tools.str2byte(enAtk[i][1]));
                GameData.EnAtk_TargetType = Tools.addToByteArr(GameData.EnAtk_TargetType, Tools.str2byte(enAtk[i][2]));
                if (enAtk[i][3] != null && !enAtk[i][3].equals("0")) {
                    GameData.EnAtk_TargetRect[i] = Tools.splitStrToShortArr(enAtk[i][3], ",");
                }
                GameData.EnAtk_EnNum = Tools.addToShortArr2(GameData.EnAtk_EnNum, Tools.splitStrToShortArr(enAtk[i][4], ","));
                GameData.EnAtk_Amount = Tools.addToByteArr2(GameData.EnAtk_Amount, Tools.splitStrToByteArr(enAtk[i][5], ","));
                GameData.EnAtk_Times = Tools.addToByteArr(GameData.EnAtk_Times, Tools.str2byte(enAtk[i][6]));
                GameData.EnAtk_Pos = Tools.addToShortArr2(GameData.EnAtk_Pos, Tools.splitStrToShortArr(enAtk[i][7], ","));
                GameData.EnAtk_SpaceTime = Tools.addToByteArr2(GameData.EnAtk_SpaceTime, Tools.splitStrToByteArr(enAtk[i][8], ","));
            }

            // Pre-sized so that a challenge with event column "0" keeps a null slot at its own
            // index.
            GameData.Challenge_Event = new short[challenges.length][];
            for (int i = 0; challenges != null && i < challenges.length; i++) {
                GameData.Challenge_Num = Tools.addToByteArr(GameData.Challenge_Num, Tools.str2int(challenges[i][0]));
                GameData.Challenge_Name = Tools.addToStrArr(GameData.Challenge_Name, challenges[i][1]);
                if (challenges[i][2] != null && !challenges[i][2].equals("0")) {
                    GameData.Challenge_Event[i] = Tools.splitStrToShortArr(challenges[i][2], ",");
                }
                GameData.Challenge_Connect = Tools.addToShortArr2(GameData.Challenge_Connect, Tools.splitStrToShortArr(challenges[i][3], ","));
            }
            // Sized after the challenge loop so that there is one state byte per challenge row; it
            // needs at least one row, since Challenge_Num stays null otherwise.
            Data.challengeState = new byte[GameData.Challenge_Num.length];
            for (int i = 0; difficuity != null && i < difficuity.length; i++) {
                GameData.Diff_Num = Tools.addToByteArr(GameData.Diff_Num, Tools.str2int(difficuity[i][0]));
                GameData.Diff_Name = Tools.addToStrArr(GameData.Diff_Name, difficuity[i][1]);
                GameData.Diff_InitState = Tools.addToBooleanArr(GameData.Diff_InitState, Tools.str2boolean(difficuity[i][2]));
                GameData.Diff_HPPer = Tools.addToShortArr(GameData.Diff_HPPer, Tools.str2int(difficuity[i][3]));
                GameData.Diff_AtkPer = Tools.addToShortArr(GameData.Diff_AtkPer, Tools.str2int(difficuity[i][4]));
                GameData.Diff_ImgIndex = Tools.addToByteArr(GameData.Diff_ImgIndex, Tools.str2int(difficuity[i][5]));
                GameData.Diff_LockPrompt = Tools.addToStrArr(GameData.Diff_LockPrompt, difficuity[i][6]);
            }
            // Story-pass and badge flags get one entry per difficulty, and openDN is built from
            // each difficulty's initial unlock state.
            Data.passStory = new boolean[GameData.Diff_Num.length];
            Data.allBadge = new boolean[GameData.Diff_Num.length];
            Data.openDN = MyTools.cloneBooleanArr(GameData.Diff_InitState);
            // Each SMS row supplies columns 0 to 5: id, type, subtype, price, purchase note and
            // success note.
            for (int i = 0; sms != null && i < sms.length; i++) {
                GameData.Sms_Num = Tools.addToByteArr(GameData.Sms_Num, Tools.str2int(sms[i][0]));
                GameData.Sms_Type = Tools.addToStrArr(GameData.Sms_Type, sms[i][1]);
                GameData.Sms_SubType = Tools.addToStrArr(GameData.Sms_SubType, sms[i][2]);
                GameData.Sms_Price = Tools.addToByteArr(GameData.Sms_Price, Tools.str2int(sms[i][3]));
                GameData.Sms_BuyNote = Tools.addToStrArr(GameData.Sms_BuyNote, sms[i][4]);
                GameData.Sms_SuccessNote = Tools.addToStrArr(GameData.Sms_SuccessNote, sms[i][5]);
            }
            // Eight columns per bulletcase row, appended in the order of the static fields.
            for (int i = 0; i < bulletCase.length; i++) {
                
                GameData.DirNum = Tools.addToByteArr(GameData.DirNum, Tools.str2int(bulletCase[i][0]));
                GameData.SpeedXN = Tools.addToByteArr(GameData.SpeedXN, Tools.str2int(bulletCase[i][1]));
                GameData.SpeedXD = Tools.addToByteArr(GameData.SpeedXD, Tools.str2int(bulletCase[i][2]));
                GameData.SpeedYN = Tools.addToByteArr(GameData.SpeedYN, Tools.str2int(bulletCase[i][3]));
                GameData.SpeedYD = Tools.addToByteArr(GameData.SpeedYD, Tools.str2int(bulletCase[i][4]));
                GameData.AccN = Tools.addToByteArr(GameData.AccN, Tools.str2int(bulletCase[i][5]));
                GameData.AccD = Tools.addToByteArr(GameData.AccD, Tools.str2int(bulletCase[i][6]));
                GameData.EndOffY = Tools.addToByteArr(GameData.EndOffY, Tools.str2int(bulletCase[i][7]));
            }
            // Runs last, after every table above has been parsed.
            SceneCanvas.loadAllSound();
        }
    }

    /**
     * Reads key/value properties from gameSet.txt into the fields; it must run before
     * readSetDebug, which reads gameSetText again.
     */
    public static void readGameSet() {
        GameData.gameSetText = Tools.readUTFFile("/data/gameSet.txt");
        GameData.storyDefault = Tools.getShortArrProperty(GameData.gameSetText, "storyDefault");
        GameData.existDefault = Tools.getShortArrProperty(GameData.gameSetText, "existDefault");
        GameData.driveDefault = Tools.getShortArrProperty(GameData.gameSetText, "driveDefault");
        GameData.smsItemShopNum = Tools.getByteProperty(GameData.gameSetText, "smsItemShopNum");
        GameData.existWeaponShopNum = Tools.getByteProperty(GameData.gameSetText, "existWeaponShopNum");
        // Any value other than 1, or an absent key if getByteProperty yields 0, leaves the flag
        // false.
        GameData.firstBuffer = (Tools.getByteProperty(GameData.gameSetText, "firstBuffer") == 1);
        GameData.music = (Tools.getByteProperty(GameData.gameSetText, "music") == 1);
        GameData.sound = (Tools.getByteProperty(GameData.gameSetText, "sound") == 1);
        // useSms is false only when the edition property equals this one value; any other edition
        // enables it.
        GameData.useSms = (Tools.getIntProperty(GameData.gameSetText, "edition") != 1001001);
        GameData.noAimEnemyNum = Tools.getShortArrProperty(GameData.gameSetText, "noAimEnemyNum");
        GameData.downloadSceneNum = Tools.getShortProperty(GameData.gameSetText, "downloadSceneNum");
        GameData.pirateStr = Tools.getStrProperty(GameData.gameSetText, "ps");
        GameData.copyRight = Tools.getStrProperty(GameData.gameSetText, "cr");
    }
    /**
     * Builds the starting team from the "team" id list, creating one Npc per id at arguments
     * 0,0,0; with no such key, Data.teamRole is left unchanged. It must follow readGameSet.
     */
    public static void readSetDebug(){
         // debug用
        short[] roleId = Tools.getShortArrProperty(GameData.gameSetText,"team");
        if(roleId != null){
        	Data.teamRole = new MySprite[roleId.length];
            for(int i=0; i<roleId.length; i++){
                Data.teamRole[i] = new Npc(roleId[i],0,0,0);
            }
        }
        // Finished events come from the "finishedEvent" key; clearing gameSetText afterwards means
        // a second call finds no text to read.
        Data.finishedEvents = Tools.getIntArrProperty(gameSetText,"finishedEvent");
        GameData.gameSetText = null;
    }
    /**
     * Loads the UI position text that every later getUiPosConfig call reads.
     */
    public static void readUiPosFile(){
    	uiPos = Tools.readUTFFile("/data/uiPos.txt");
    }
    /**
     * Returns the text between tag+":" and tag+"End"; for example, tag "menu" yields what lies
     * between "menu:" and "menuEnd". readUiPosFile must have run first.
     */
    public static String getUiPosConfig(String tag){
    	return Tools.getSubString(uiPos, tag+":", tag+"End");
    }
}
