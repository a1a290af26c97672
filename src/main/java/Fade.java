/*
 * Draws black screen transitions, and each call to paint advances the animation by one step.
 * setFadeOut picks one of four styles at random and covers the screen step by step. setFadeIn
 * reuses that style and uncovers the screen again. The two flags are the only state that
 * checkFadeEnd reads, so a caller paints each frame until it reports true. The expected order is
 * setFadeOut, then paint until it ends, then setFadeIn, then paint until it ends.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 转场动作的类
 */
public class Fade {
    /**
     * Style ids compared against type; setFadeIn does not pick a new style, so the fade-in always
     * matches the preceding fade-out.
     */
    private static byte TYPE_PILLAR = 0, TYPE_blind1 = 1, TYPE_blind2 = 2, TYPE_WaveDown = 3;
    /**
     * At most one flag is true at a time; both false means no transition is running.
     */
    private boolean showFadeIn, showFadeOut;
    /**
     * Progress counter whose meaning depends on the style: the left edge of the moving cover for
     * pillar, the square side for blind1, the strip growth for blind2 and a step count for the
     * wave.
     */
    private int fadeX;
    private byte type;
    /**
     * Cell size in pixels for both blind styles.
     */
    private int blindW = 30;
    private short width, height;

    public Fade() {
        width = (short) SceneCanvas.self.width;
        height = (short) SceneCanvas.self.height;
    }

    /**
     * 设置淡出动画
     */
    public void setFadeOut() {
        // Only the pillar style starts off-screen at minus the width; the others grow from zero.
        type = (byte) MyTools.getRandInt(0, 3);
        showFadeIn = false;
        showFadeOut = true;
        if (type == TYPE_PILLAR) {
            fadeX = -width;
        } else if (type == TYPE_blind1) {
            fadeX = 0;
        } else {
            fadeX = 0;
        }
    }

    /**
     * 设置淡入动画
     */
    public void setFadeIn() {
        showFadeIn = true;
        showFadeOut = false;
        // Pillar and blind1 set their start here; blind2 and the wave keep fadeX, which their
        // fade-out reset to 0 at its end.
        if (type == TYPE_PILLAR) {
            fadeX = 0;
        } else if (type == TYPE_blind1) {
            fadeX = blindW;
        }
    }

    /**
     * 检测整个转场动画是否已经结束
     */
    public boolean checkFadeEnd() {
        return !showFadeIn && !showFadeOut;
    }

    /**
     * Called once per frame; drawing and advancing happen together, so skipping calls stalls the
     * transition.
     */
    public void paint(Graphics g) {
        g.setColor(0);
        if (type == TYPE_PILLAR) {
            if (showFadeIn) {
                int colSpace = 20;
                g.fillRect(fadeX, 0, 4, height);
                g.fillRect(fadeX + colSpace, 0, 8, height);
                g.fillRect(fadeX + 2 * colSpace, 0, 12, height);
                g.fillRect(fadeX + 3 * colSpace, 0, 16, height);
                // The solid part begins 80 pixels right of fadeX, with thin bars ahead of it; at
                // width 240 fadeX reaches 260 > 240 after 13 paints.
                g.fillRect(fadeX + 4 * colSpace, 0, width, height);
                fadeX += colSpace;
                if (fadeX > width) {
                    showFadeIn = false;
                }
            } else if (showFadeOut) {
                // The flag is cleared before drawing, so the final frame at fadeX 0 still paints a
                // full cover.
                if (fadeX >= 0) {
                    showFadeOut = false;
                }
                int colSpace = 20;
                g.fillRect(fadeX, 0, 4, height);
                g.fillRect(fadeX + colSpace, 0, 8, height);
                g.fillRect(fadeX + 2 * colSpace, 0, 12, height);
                g.fillRect(fadeX + 3 * colSpace, 0, 16, height);
                // Solid block from fadeX to fadeX + width, with bars of widths 16, 12, 8 and 4
                // trailing past its right edge.
                g.fillRect(fadeX, 0, width, height);
                g.fillRect(fadeX + width + colSpace - 16, 0, 16, height);
                g.fillRect(fadeX + width + 2 * colSpace - 12, 0, 12, height);
                g.fillRect(fadeX + width + 3 * colSpace - 8, 0, 8, height);
                g.fillRect(fadeX + width + 4 * colSpace - 4, 0, 4, height);
                // The step is clamped to land exactly on 0; at width 240, fadeX goes from -240 to
                // 0 in 12 paints.
                if (fadeX + colSpace <= 0) {
                    fadeX += colSpace;
                } else {
                    fadeX = 0;
                }
            }
        } else if (type == TYPE_blind1) {
            // One extra column and row so partly visible cells at the right and bottom edges are
            // covered too.
            byte columns = (byte) (width / blindW + 1);
            byte rows = (byte) (height / blindW + 1);
            if (showFadeIn) {
                for (int i = 0; i < columns; i++) {
                    for (int j = 0; j < rows; j++) {
                        g.fillRect(blindW * i, blindW * j, fadeX, fadeX);
                    }
                }
                // Squares shrink from 30 by 3 per paint; the last one drawn has side 0, and fadeX
                // -3 ends the fade after 11 paints.
                fadeX -= 3;
                if (fadeX < 0) {
                    showFadeIn = false;
                }

            } else if (showFadeOut) {
                for (int i = 0; i < columns; i++) {
                    for (int j = 0; j < rows; j++) {
                        g.fillRect(blindW * i, blindW * j, fadeX, fadeX);
                    }
                }
                // Squares grow from 0 by 3 per paint; fadeX 33 > 30 ends it after 11 paints and
                // resets fadeX to 0 for the fade-in.
                fadeX += 3;
                if (fadeX > blindW) {
                    showFadeOut = false;
                    fadeX = 0;
                }
            }
        } else if (type == TYPE_blind2) {
            // Ceiling division, so a partial strip at the right edge is counted.
            int count = width / blindW;
            if (width % blindW != 0) {
                count++;
            }
            if (showFadeIn) {
                for (int i = 0; i < count; i++) {
                    // Each strip stays at the left of its cell and narrows; once fadeX passes 30
                    // the width is negative and nothing is drawn.
                    g.fillRect(blindW * i, 0, blindW - fadeX, height);
                }
                fadeX += 3;
                // The end test at blindW + 6 (36) adds two paints after the strips have vanished;
                // from 0 this takes 12 paints.
                if (fadeX >= blindW + 6) {
                    showFadeIn = false;
                }
            } else if (showFadeOut) {
                for (int i = 0; i < count; i++) {
                    // Strips reach 33 pixels, wider than a 30 pixel cell, so neighbours overlap
                    // and the screen is solid before fadeX reaches 36.
                    g.fillRect(blindW * i, 0, fadeX,
                            height);
                }
                fadeX += 3;
                if (fadeX >= blindW + 6) {
                    showFadeOut = false;
                    fadeX = 0;
                }
            }
        } else if (type == TYPE_WaveDown) {
            if (showFadeIn) {
                // One band per 8 pixels of height; at height 320, num is 40 and the wave ends once
                // fadeX reaches 50, after 17 paints.
                int num = height / 8;
                for (int i = 0; i < num; i++) {
                    // Each 8 pixel band is drawn bottom up with a height that shrinks by i, so
                    // lower bands clear first and a wave moves upward; the start height grows with
                    // the band count so upper bands begin covered.
                    MyTools.setClip(g, 0, (num - 1 - i) * 8, width, num + 4 - fadeX - i);
                    g.fillRect(0, (num - 1 - i) * 8, width, num + 4 - fadeX - i);
                    MyTools.recoverClip(g);
                }
                fadeX += 3;
                if (fadeX >= num + 10) {
                    showFadeIn = false;
                }
            } else if (showFadeOut) {
                int num = height / 8;
                for (int i = 0; i < num; i++) {
                    // Band i starts i paints late, because its height is fadeX - i, which gives a
                    // downward wave; heights are not clamped to 8, so bands overlap. The fade runs
                    // until the last band is 8 pixels high.
                    MyTools.setClip(g, 0, i * 8, width, fadeX - i);
                    g.fillRect(0, i * 8, width, fadeX - i);
                    MyTools.recoverClip(g);
                }
                fadeX += 3;
                if (fadeX >= num + 10) {
                    showFadeOut = false;
                    fadeX = 0;
                }
            }
        }
    }

}
