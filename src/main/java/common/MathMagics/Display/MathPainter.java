package common.MathMagics.Display;

import com.codename1.ui.Graphics;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;

import common.Display.EquationLayout;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathMagics.Controls.MathLabel;

public class MathPainter implements Painter
{
    private boolean visible = true;
    MathLabel mathLabel = null; 

    public MathPainter(MathLabel mathLabel)
    {
        super();
        this.mathLabel = mathLabel;
    }

    public void setVisible(boolean v)
    {
        visible = v;
    }
    
    public boolean getVisible()
    {
        return visible;
    }

    /**
     * Undoes the translate, so the Graphics is left as it was found.
     */
    public void paint(Graphics g, Rectangle rect)
    {
        // if there is no math to paint, dont
    	if (g == null || rect == null)
    		return;
    		
		// transform canvas to equtaion area
		g.translate(rect.getX(), rect.getY());

		// Drawing reaches the graphics through this static field, so it must be set before
		// drawMath and cleared afterwards.
		EquationLayout.canvas = new GraphicsHolder(g);

        if (visible)
        {
        	MathSession.drawMath(mathLabel.equation, mathLabel);
        }
        
        g.translate(-rect.getX(), -rect.getY());
        EquationLayout.canvas = null;
    }
}
