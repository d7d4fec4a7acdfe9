/*
 * A button that draws the current equation stage with ArrowsView on every paint. ArrowsView is
 * configured through static fields, so the margins, the visibility and a drawing area sized to
 * this component are set right before each draw. Replace and non-numeric evaluation errors raised
 * while drawing are logged as warnings and do not propagate out of paint.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Graphics;
import com.codename1.ui.plaf.Border;

import common.Database.PadLogger;
import common.Engine.ReplaceException;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathDisplay.AbsGraphics.RectangleHolder;
import common.MathMagics.Display.ArrowsView;
import common.MathNodes.EvalNonNumericException;

public class GraphicsIllustrationCtrl extends Button {

    MathLabel mathLabel = null;

    public GraphicsIllustrationCtrl(MathLabel mathLabel) {
        getUnselectedStyle().setFgColor(0xff0000);
        getUnselectedStyle().setBorder(Border.createDoubleBorder(1), true);

        this.mathLabel = mathLabel;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
System.out.println("repainting graphics illustration");
        ArrowsView.marginLeft = 5;
        ArrowsView.marginTop = 5;
        ArrowsView.visible = true;
        ArrowsView.equalityLineMargin = 10;
        // The area is rebuilt from the component's current width and height on each paint, so it
        // follows resizes.
        ArrowsView.setDrawingArea(new RectangleHolder(0, 0, getWidth(), getHeight()));

        try {
            ArrowsView.draw(new GraphicsHolder(g), mathLabel.equation.currentStage.getRoots());
        } catch (ReplaceException ex) {        	
            PadLogger.warning(ex);
        } catch (EvalNonNumericException ex) {            
            PadLogger.warning(ex);
        }
    }
}
