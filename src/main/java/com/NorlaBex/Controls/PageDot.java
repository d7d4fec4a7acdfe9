/*
 * Page indicator dot: a filled circle in one colour, outlined in a border colour, taking a square
 * twice the radius wide.
 */
package com.NorlaBex.Controls;

import com.codename1.ui.Graphics;

import common.Controls.GraphicElement;

public class PageDot extends GraphicElement {

    int rad = 4;
    int color = 0xffffff;
    int border = 0;
    
    public PageDot(int rad, int color, int border) {
        super(null);
        this.rad = rad;
        this.color = color;
        this.border = border;
    }
    
    @Override
    public int getWidth() {
        return rad * 2;
    }

    @Override
    public int getHeight() {
        return rad * 2;
    }

    @Override
    public void paint(Graphics g, int x, int y) {
        g.setColor(color);
        // The fill comes before the outline so the border stays visible; for example, rad 4 gives
        // an 8-by-8 dot at x, y.
        g.fillArc(x, y, rad * 2, rad * 2, 0, 360);
        g.setColor(border);
        g.drawArc(x, y, rad * 2, rad * 2, 0, 360);
    }
}
