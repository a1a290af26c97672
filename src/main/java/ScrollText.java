/*
 * Lays out strings as fixed-height rows inside an inset view box and draws them with a vertical
 * offset that is scrolled in one of four modes: by keys, by an auto timer, or by a per-character
 * reveal that pages or scrolls. Each added string is first stripped of inline "<0x…>" colour
 * markers, whose runs are kept in parallel arrays keyed by string number. It is then split into
 * rows, each row becoming a TextItem. The owner calls paint each frame. paint runs init once, then
 * the mode's refresh step, then draws the visible rows; TextItem.paint overdraws the coloured
 * runs. clearData resets everything so the next paint re-initialises.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ScrollText {
    private TextItem gfShowItem;
    /**
     * View box after the constructor has inset it by the padding on every side; rows are laid out
     * from viewX/viewY and split to fit viewW.
     */
    private int viewX, viewY, viewW, viewH;

    private boolean initFinish;
    /**
     * Vertical scroll offset; it is zero at the top and negative as the text moves up, with
     * -(textH - viewH) as the bottom limit.
     */
    private int offInfoY;
    /**
     * Total height of all rows: each row added adds one FONT_ROW_SPACE.
     */
    private int textH;
    private long startScrWaitTime;
    private boolean inScroll;
    /**
     * Number of the string currently being added; it tags that string's rows and colour runs so
     * they can be matched up when drawing.
     */
    private byte strId;
    /**
     * Parallel arrays, one entry per colour run: source string number, start index in the
     * marker-free string, length, and colour.
     */
    private byte[] tId;
    private short[] tIndex;
    private byte[] tLength;
    private int[] tColor;

    private byte drawType;
    private byte space;
    private byte showRows;    
    /**
     * gfCurIndex is the row currently being revealed; gfMaxIndex is the last row allowed to reveal
     * on the current page or scroll step.
     */
    private byte gfCurIndex;
    private byte gfMaxIndex;
    /**
     * Set once the reveal has finished on the last row; isBottom reports it in the reveal modes.
     */
    private boolean gfOver;
    private boolean gfInSetEnd;
    private Vector itemVc;
    
    public static final byte Type_Page = 1;        //手动翻页
    public static final byte Type_Auto = 2;        //自动滚动
    public static final byte Type_PageGF = 3;      //翻页（逐字显示）
    public static final byte Type_ScrGF = 4;       //滚动（逐字显示）

    /**
     * Pixels scrolled per paint in auto mode.
     */
    private static final byte AutoV = 1;

    /**
     * Pixels moved per key press in refershPage.
     */
    private static final byte PageV = 4;
    private final short scrWaitTime = 2000;

    /**
     * The padding spa insets all four sides, so w and h each lose 2*spa. For example, h=100 and
     * spa=5 give viewH=90; with a row spacing of 18 that makes 5 rows per page.
     */
    public ScrollText(byte type, int x, int y, int w, int h, int spa) {
        drawType = type;
        space = (byte) spa;
        viewX = space + x;
        viewY = space + y;
        viewW = w - space * 2;
        viewH = h - space * 2;
        showRows = (byte) (viewH / Tools.FONT_ROW_SPACE);
        itemVc = new Vector();
    }

    public void addStringArr(String[] str, int anchor, int color) {
        // Nothing is added when the array is null or the view has no width.
        for (int k = 0; str != null && viewW > 0 && k < str.length; k++) {
            addStr(TextItem.Data_String, str[k], null, anchor, color, 0);
        }
    }

    public void addString(String str, String clipStr, int anchor, int color) {
        addStr(TextItem.Data_String, str, clipStr, anchor, color, 0);
    }

    public void addDoubleString(String str, String clipStr, int anchor, int color1, int color2) {
        addStr(TextItem.Data_Double, str, clipStr, anchor, color1, color2);
    }

    /**
     * The markers are stripped first, so the row split, the row start offsets and the run indices
     * all refer to the same cleaned string.
     */
    private void addStr(byte type, String str, String clipStr, int anchor, int color1, int color2) {
        if (str == null || str.equals("") || viewW <= 0) {
            return;
        }
        str = updStr(strId, str, clipStr);
        String[] strArr = Tools.splitStr(str, clipStr, viewW);
        short[] startIndexArr = null;
        short[] lengthArr = null;
        short rowStartIndex = 0;
        for (short i = 0; i < strArr.length; i++) {
            // rowStartIndex is where this row begins in the cleaned string; TextItem.paint
            // subtracts it to place runs inside the row.
            startIndexArr = Tools.addToShortArr(startIndexArr, rowStartIndex);
            lengthArr = Tools.addToShortArr(lengthArr, (short) strArr[i].length());
            rowStartIndex += strArr[i].length();
            itemVc.addElement(new TextItem(type, strArr[i], anchor, color1, color2, strId, startIndexArr[i]));
            textH += Tools.FONT_ROW_SPACE;
        }
        // strId still refers to the current string here, and splitRunsAtRows relies on that. The increment
        // has to come after this call.
        splitRunsAtRows(startIndexArr, lengthArr);
        strId++;
    }

    /**
     * Removes every colour marker and records its run, then shifts this string's run indices down
     * by one for each clipStr occurrence before them.
     */
    private String updStr(byte strId,String str, String clipStr) {
        // 解析 "<0xRRGGBB文字>" 形式的彩色片段，记录其位置、长度和颜色并去掉标记
        for (int searchIndex = 0; searchIndex < str.length() - 1 && str.indexOf("<0x", searchIndex) != -1;) {
            int startIndex = str.indexOf("<0x", searchIndex);
            // The marker ends at the first '>' after its start.
            int endIndex = str.indexOf(">", startIndex);

            tId = Tools.addToByteArr(tId, strId);
            tIndex = Tools.addToShortArr(tIndex, (short) startIndex);
            // A marker adds 10 characters (9 for "<0x" plus six digits, and 1 for '>'). For
            // "ab<0xRRGGBBcd>e", startIndex=2 and endIndex=13, so the run length is 13-2-10+1=2
            // ("cd").
            tLength = Tools.addToByteArr(tLength, (byte) (endIndex - startIndex - 10 + 1));
            tColor = Tools.addToIntArr(tColor, Tools.str2int(str.substring(startIndex + 1, startIndex + 9)));

            StringBuffer newStr = new StringBuffer();
            newStr.append(str.substring(0, startIndex));
            // This keeps only the run text between the marker head and the '>'.
            newStr.append(str.substring(startIndex + 9, endIndex));
            newStr.append(str.substring(endIndex + 1, str.length()));
            str = newStr.toString();
            // Continues searching just after the run in the shortened string: 13-10+1=4 in the
            // example, where "abcde" has the run at 2..3.
            searchIndex = endIndex - 10 + 1;
        }
        // Without a separator in the string, the indices need no adjustment.
        if (clipStr == null || tIndex == null || str.indexOf(clipStr) == -1) {
            return str;
        }
        int findIndex = 0;
        int[] clipIndexArr = null;
        for (; findIndex < str.length() - 1 && str.indexOf(clipStr, findIndex) != -1;) {
            int index = str.indexOf(clipStr, findIndex);
            clipIndexArr = Tools.addToIntArr(clipIndexArr, index);
            findIndex = clipIndexArr[clipIndexArr.length - 1] + 1;
        }
        // The last character's index is added as a final bound so runs after the last separator
        // are also matched.
        clipIndexArr = Tools.addToIntArr(clipIndexArr, str.length() - 1);

        //按前面出现的分隔符个数修正索引
        for (int i = 0; i < tIndex.length; i++) {
            // Finds the first separator after the run and subtracts the number of separators
            // before it; only runs of the current string are touched.
            for (int k = 0; tId[i] == strId && k < clipIndexArr.length; k++) {
                if (tIndex[i] < clipIndexArr[k]) {
                    tIndex[i] = (short) (tIndex[i] - k);
                    break;
                }
            }
        }
        return str;
    }

    /**
     * Splits any run of the current string that starts in one row and ends in a later one into a
     * head that ends at the row end and a tail that starts the next row. The head and tail are
     * appended and the original is removed.
     */
    private void splitRunsAtRows(short[] rowStartIndex, short[] rowLength) {
        if (tIndex == null) {
            return;
        }
        for (byte index = 0, length = (byte) tIndex.length; index < length;) {
            boolean needNext = true;
            for (int k = 0; k < rowStartIndex.length; k++) {
                //是该item内的
                if (strId == tId[index]) {
                    boolean startsInRow = tIndex[index] >= rowStartIndex[k] && tIndex[index] <= rowStartIndex[k] + rowLength[k] - 1;
                    //是否跨行
                    boolean endsLater = tIndex[index] + tLength[index] - 1 > rowStartIndex[k] + rowLength[k] - 1;
                    //如该点位于该行且结束在后一行，则需要进行分割
                    if (startsInRow && endsLater) {
                        //原纪录需拆分：即移去一个并在尾部加入两个纪录
                        int offLength = tIndex[index] + tLength[index] - 1 - (rowStartIndex[k] + rowLength[k] - 1);
                        //加入第一条纪录
                        tId = Tools.addToByteArr(tId, tId[index]);
                        tIndex = Tools.addToShortArr(tIndex, tIndex[index]);
                        tLength = Tools.addToByteArr(tLength, (byte) (tLength[index] - offLength));
                        tColor = Tools.addToIntArr(tColor, tColor[index]);
                        //加入第二条纪录
                        tId = Tools.addToByteArr(tId, tId[index]);
                        // Example: rows start at 0 and 5 with length 5, and a run starts at 3 with
                        // length 4 (3..6). The row ends at 4, so offLength=2; the head is at 3
                        // with length 2 and the tail at 5 with length 2.
                        tIndex = Tools.addToShortArr(tIndex, rowStartIndex[k + 1]);
                        tLength = Tools.addToByteArr(tLength, (byte) offLength);
                        tColor = Tools.addToIntArr(tColor, tColor[index]);
                        //移去原纪录
                        tId = Tools.removeOneFromByteArr(tId, index);
                        tIndex = Tools.removeOneFromShortArr(tIndex, index);
                        tLength = Tools.removeOneFromByteArr(tLength, index);
                        tColor = Tools.removeOneFromIntArr(tColor, index);
                        needNext = false;
                    }
                }
            }
            //如未移去该纪录则转到下一条,否则不需要转到下条纪录
            if (needNext) {
                // The index only moves on when nothing was removed; otherwise the next entry has
                // shifted into this slot. length shrinks so that appended pieces are not
                // rescanned.
                index++;
            } else {
                length--;
            }
        }
    }

    /**
     * Runs once, on the first paint that has rows to show, and again after clearData. Items added
     * later do not change gfMaxIndex.
     */
    private void init() {
        if (initFinish) {
            return;
        }

        if (drawType == Type_Auto) {
            startScrWaitTime = System.currentTimeMillis();
        } else if (drawType == Type_Page) {
        } else if (drawType == Type_PageGF || drawType == Type_ScrGF) {
            // The first page reveals up to showRows rows, or fewer if there are fewer items.
            gfMaxIndex = (byte) (showRows - 1);
            if (gfMaxIndex > itemVc.size() - 1) {
                gfMaxIndex = (byte) (itemVc.size() - 1);
            }

            // paint calls this only once there is at least one item.
            gfShowItem = (TextItem) itemVc.elementAt(gfCurIndex);
            gfShowItem.gfStart();
        }
        initFinish = true;
    }

    public void paint(Graphics g) {
        // With no rows added, init is skipped, so the reveal modes never fetch an item from an
        // empty list.
        if (textH <= 0) {
            return;
        }
        // init must run before the refresh step because refreshGF reads gfShowItem.
        init();
        if (drawType == Type_Auto) {
            refreshAuto();
        } else if (drawType == Type_Page) {
        } else if (drawType == Type_PageGF) {
            refreshGF();
        } else if (drawType == Type_ScrGF) {
            refreshGF();
            refreshScrGF();
        }
        drawContent(g);
    }

    /**
     * Key-driven scrolling for the owner to call; it does nothing until the first paint has run
     * init.
     */
    public void refershPage() {
        if (!initFinish) {
            return;
        }
        if (SceneCanvas.self.checkPressedKey(Canvas.UP)) {
            // UP moves toward the top and is clamped at 0; the other keys move down and are
            // clamped at the bottom limit.
            offInfoY += PageV;
            if (offInfoY > 0) {
                offInfoY = 0;
            }
        } else if (SceneCanvas.self.checkPressedKey(Canvas.DOWN) ||
                SceneCanvas.self.checkPressedKey(Canvas.FIRE) ||
                SceneCanvas.self.checkPressedKey(Canvas.KEY_NUM3) ||
                SceneCanvas.self.checkPressedKey(Key.LEFT_SOFT)) {
            offInfoY -= PageV;
            if (offInfoY < -(textH - viewH)) {
                offInfoY = -(textH - viewH);
            }
        }
    }

    /**
     * This is a cycle: wait scrWaitTime ms at the top, scroll AutoV per paint down to the bottom,
     * wait again, jump back to the top, and repeat.
     */
    private void refreshAuto() {
        if (textH <= viewH) {
            return;
        }
        if (inScroll) {
            offInfoY -= AutoV;
            if (offInfoY <= -(textH - viewH)) {
                inScroll = false;
                startScrWaitTime = System.currentTimeMillis();
            }
        } else {
            // After the wait, being at the bottom means jump to the top and restart the wait;
            // being at the top means start scrolling.
            if (System.currentTimeMillis() - startScrWaitTime >= scrWaitTime) {
                if (offInfoY <= -(textH - viewH)) {
                    offInfoY = 0;
                    startScrWaitTime = System.currentTimeMillis();
                } else if (offInfoY == 0) {
                    startScrWaitTime = 0;
                    inScroll = true;
                }
            }
        }
    }

    /**
     * When the row being revealed finishes, it hands over to the next row, but only up to
     * gfMaxIndex. gfOver is set only when the finished row is the last item.
     */
    private void refreshGF() {
        if (gfShowItem.gfEnd()) {
            if (gfCurIndex < gfMaxIndex) {
                gfCurIndex++;
                gfShowItem = (TextItem) itemVc.elementAt(gfCurIndex);
                gfShowItem.gfStart();
            } else {
                //如已经滚动到底则置结束
                if (gfCurIndex >= itemVc.size() - 1) {
                    gfOver = true;
                }
            }
        }
    }

    /**
     * Once the last allowed row has finished and more rows remain, the text scrolls up one row and
     * one more row is allowed, so refreshGF continues into it.
     */
    private void refreshScrGF() {
        if (!((TextItem) itemVc.elementAt(gfMaxIndex)).gfEnd() || gfMaxIndex >= itemVc.size() - 1) {
            return;
        }
        offInfoY -= Tools.FONT_ROW_SPACE;
        gfMaxIndex++;
        if (gfMaxIndex > itemVc.size() - 1) {
            gfMaxIndex = (byte) (itemVc.size() - 1);
        }
    }

    private void drawContent(Graphics g) {
        Debug.deBugRect(g, viewX, viewY, viewW, viewH);
        // Clips to the view band across the full canvas width, so the translated rows cannot draw
        // outside it.
        MyTools.setClip(g, 0, viewY, SceneCanvas.self.width, viewH);
        if (textH > viewH) {
            // The offset applies only when the text overflows the view; this translate is undone
            // before the clip is restored.
            g.translate(0, offInfoY);
        }
        int curMaxH = 0;
        TextItem item;
        for (int i = 0; i < itemVc.size(); i++) {
            item = (TextItem) itemVc.elementAt(i);
            // Culling allows one row of margin: a row is drawn if it lies in the band, or within
            // one row above or below it.
            if (offInfoY + curMaxH + Tools.FONT_ROW_SPACE >= 0 && viewH - (offInfoY + curMaxH - Tools.FONT_ROW_SPACE) >= 0) {
                item.paint(g, viewX, viewY + curMaxH);
            }
            curMaxH += item.rowHeight;
        }
        if (textH > viewH) {
            g.translate(0, -offInfoY);
        }
        MyTools.recoverClip(g);
    }

    public void keyPressed(int gameAction) {
        if (!initFinish || drawType != Type_PageGF) {
            return;
        }
        // Paging is driven by FIRE and key 3. If the page is still revealing, a first press
        // finishes it and a later press advances the page.
        if (gameAction == Canvas.FIRE || gameAction == Canvas.KEY_NUM3) {
            //如果当前所有项状态均结束则更新到下一页
            if (((TextItem) itemVc.elementAt(gfMaxIndex)).gfEnd()) {
                //并非尾页
                if (gfMaxIndex < itemVc.size() - 1) {
                    // Moves a full page up and allows showRows more rows to reveal, clamped to the
                    // last item.
                    offInfoY -= showRows * Tools.FONT_ROW_SPACE;
                    gfMaxIndex += showRows;
                    if (gfMaxIndex > itemVc.size() - 1) {
                        gfMaxIndex = (byte) (itemVc.size() - 1);
                    }
                }
            //如当前状态未结束则设状态结束
            } else {
                if (gfInSetEnd) {
                    return;
                }
                // The flag blocks re-entry while every row from gfCurIndex to gfMaxIndex is forced
                // to its finished state.
                gfInSetEnd = true;
                for (int i = gfCurIndex; i <= gfMaxIndex; i++) {
                    ((TextItem) itemVc.elementAt(i)).setGfState(false);
                }
                gfInSetEnd = false;
            }
        }
    }

    public void setTop() {
        offInfoY = 0;
    }

    public void setBottom() {
        // Jumps straight to the bottom limit that refershPage and refreshAuto clamp to.
        offInfoY = -(textH - viewH);
    }

    public boolean isBottom() {
        // In the reveal modes, "bottom" means the reveal has finished, not the scroll position.
        if (drawType == Type_PageGF || drawType == Type_ScrGF) {
            return gfOver;
        }
        return offInfoY <= -(textH - viewH);
    }

    /**
     * Clears the content and all scroll and reveal state; mode and view geometry are kept, and
     * initFinish=false makes the next paint run init again.
     */
    public void clearData() {
        itemVc.removeAllElements();
        textH = 0;
        offInfoY = 0;
        strId = 0;
        tId = null;
        tIndex = null;
        tLength = null;
        tColor = null;
        inScroll = false;
        startScrWaitTime = 0L;
        initFinish = false;
        gfShowItem = null;
        gfCurIndex = 0;
        gfMaxIndex = 0;
        gfOver = false;
    }

    public int getTextH() {
        return textH;
    }

    /**
     * One laid-out row of a source string; it draws the row text, its part of the reveal, and the
     * colour runs that fall inside it.
     */
    class TextItem {

        private byte dateType;        //1-普通文本，2-阴影文本
        private String str;
        private int anchor;
        private int color1, color2;
        private byte strNum;
        /**
         * strNum matches the run tag tId, and rowStartIndex is this row's offset in the cleaned
         * source string.
         */
        private short rowStartIndex;
        public int rowHeight;
        private boolean inGf;
        private byte gfStrIndex;
        private boolean allowUpdGf;

        private static final byte Data_String = 1;
        private static final byte Data_Double = 2;

        public TextItem(byte type, String str, int anchor, int color1, int color2, byte strNum, short rowStartIndex) {
            dateType = type;
            this.str = str;
            this.anchor = anchor;
            this.color1 = color1;
            this.color2 = color2;
            this.strNum = strNum;
            this.rowStartIndex = rowStartIndex;
            rowHeight = Tools.FONT_ROW_SPACE;
            // In the reveal modes each row starts hidden; it stays blank until gfStart lets
            // gfRefresh advance it.
            setGfState(true);
        }

        public void setGfState(boolean gfInShow){
            // Outside the two reveal modes inGf stays false, so rows always draw in full.
            if (drawType != ScrollText.Type_PageGF && drawType != ScrollText.Type_ScrGF) {
                return;
            }
            inGf = gfInShow;
        }

        public void gfStart(){
            allowUpdGf = true;
        }

        public boolean gfEnd() {
            return !inGf;
        }

        //每4帧多显示一个字
        private void gfRefresh() {
            // Reveals one more character every fourth threadStep tick, and only after gfStart. For
            // "abc", gfStrIndex goes 1 then 2, and the next step ends the reveal.
            if (!inGf || !allowUpdGf || SceneCanvas.self.threadStep % 4 != 0) {
                return;
            }
            if (gfStrIndex < str.length() - 1) {
                gfStrIndex++;
            } else {
                inGf = false;
            }
        }

        public void paint(Graphics g, int itemX, int itemY) {
            gfRefresh();

            if (dateType == Data_String || dateType == Data_Double) {
                String showStr = str;
                if (inGf) {
                    // While revealing, the first gfStrIndex characters are shown; once it ends,
                    // the whole row is drawn.
                    showStr = str.substring(0, gfStrIndex);
                }

                if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
                    drawStrByType(g, showStr, itemX, itemY, color1, color2, anchor);
                } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                    // A centred row is drawn with its anchor at the middle of the view width.
                    drawStrByType(g, showStr, itemX + viewW / 2, itemY, color1, color2, anchor);
                }
                for (int i = 0; tId != null && i < tId.length; i++) {
                    // Only runs from this row's source string that start inside this row are
                    // drawn. splitRunsAtRows has already moved the overflow of a run onto the next row.
                    if (strNum == tId[i] && tIndex[i] >= rowStartIndex && tIndex[i] <= rowStartIndex + str.length() - 1) {
                        // Converts the run's string index into an index within this row.
                        int startIndex = tIndex[i] - rowStartIndex;
                        int endIndex = tLength[i] + startIndex - 1;

                        int offX = 0;
                        if (startIndex >= 0) {
                            if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
                                offX = Tools.myFont.stringWidth(str.substring(0, startIndex));
                            } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                                // The centred row's left edge is half the view width minus half
                                // the row width; the width of the text before the run is added to
                                // that.
                                offX = viewW / 2 - Tools.myFont.stringWidth(str) / 2 + Tools.myFont.stringWidth(str.substring(0, startIndex));
                            }
                        }

                        String showStr2 = str.substring(startIndex, endIndex + 1);
                        if (inGf) {
                            // During the reveal only the revealed part of the run is overdrawn; a
                            // run not yet reached draws nothing.
                            if (gfStrIndex > startIndex) {
                                if (gfStrIndex <= endIndex) {
                                    showStr2 = str.substring(startIndex, gfStrIndex);
                                }
                            } else {
                                showStr2 = "";
                            }
                        }
                        drawStrByType(g, showStr2, itemX + offX, itemY, tColor[i], color2, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        }

        private void drawStrByType(Graphics g, String str, int x, int y, int c1, int c2, int anchor) {
            if (str == null || str.equals("")) {
                return;
            }
            // Type 1 draws in a single colour; type 2 draws a shadowed string using c2.
            if (dateType == Data_String) {
                g.setColor(c1);
                g.drawString(str, x, y, anchor);
            } else if (dateType == Data_Double) {
                MyTools.drawShadowStr(g, str, x, y, c1, c2, anchor);
            }
        }
    }
}
