/*
 * Draws a fade as black horizontal bands spaced height/rows apart: setFading picks the starting
 * band height, and each fadeStep paints the bands, shrinks them by one pixel and reports true once
 * the height is below -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 简单的淡入淡出效果控制
 */
public final class FadeEffect {
    private int width;
    private int height;
    private int fadeRowIndex;
    private int rows;
    public final void setFading(boolean fadeIn) {
        // 控制淡入淡出的起始和结束条件
        this.fadeRowIndex = fadeIn ? height/rows : -5;
    }
    public FadeEffect(int width, int height,int rows) {
        this.width = width;
        this.height = height;
        this.rows = rows;
        setFading(true); // 默认为淡入
    }

    /**
     * 每次调用，绘制一组逐次变窄的横向黑条
     * 渐变完成返回true,渐变还未完成返回false
     */
    public final boolean fadeStep(Graphics g) {
        if (fadeRowIndex >= -1) {
            int bandHeight = height/rows;
            g.setColor(0, 0, 0);
            for (int i = 0; i <= rows; i++) {
                g.fillRect(0, (bandHeight * i), width, fadeRowIndex);
            }
            fadeRowIndex--;
            return false;
        }else{
            return true;
        }
    }

}
