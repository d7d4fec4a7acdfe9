/*
 * A transparent label that shows one or more formula nodes as a single pre-rendered image.
 * setEquation measures every node under the given font offset and creates an image as wide as the
 * widest node and as tall as all nodes plus one font height of gap between each pair. It then
 * draws each node centered horizontally in that image. paint centers the image in the label's
 * bounds, and the preferred size follows the image.
 */
package common.Controls;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.geom.Rectangle;

import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathNodes.INode;

public class EquationLabel extends Label {
    Image image = null;
    
    public EquationLabel() {
        super(" ");
        this.setUIID("TransparentLabel");
    }

    public void setEquation(INode[] nodes, int fontOffset, int fgColor, int bgColor) {
        // A null array, an empty array or a null first node clears the image, so the label paints
        // nothing and reports a size of 10 by 10.
        if (nodes == null || nodes.length == 0 || nodes[0] == null){
            image = null;
            return;
        }
        final int y0 = -2;
        int y = 0;
        int h = 0;
        int w = 0;
        // Read from the offset font directly before the offset is pushed, and used as the gap
        // between lines.
        int fontH = MathFontManager.getFontWithOffset(fontOffset).getHeight();

        // Pushed before calcSize so the measured sizes match the drawn ones, and popped only after
        // drawing.
        MathFontManager.pushFontOffset(fontOffset);
        
        for (int k= 0; k< nodes.length; k++)
        {
            nodes[k].getDisplay().calcSize(false);
            h += nodes[k].getDisplay().getHeightBruto();
            // Gap before every node except the first: heights 20 and 30 with a font height of 10
            // give h = 60.
            if (k>0) h+=fontH;
            w = Math.max(w, (int)nodes[k].getDisplay().getWidthBruto());
        }
        image = Image.createImage(w, h, 0);
        // Alpha 0 makes the whole canvas transparent, so only the drawn nodes show.
        image = image.modifyAlpha((byte)0, 0);
        Graphics g = image.getGraphics();

        for (int k= 0; k< nodes.length; k++)
        {
            // x centers each node within the widest width; y advances by each node's height plus
            // the gap, matching the measuring loop.
            nodes[k].getDisplay().drawAtTempLoc(w/2- nodes[k].getDisplay().getWidthBruto()/2.0f, y, new GraphicsHolder(g), fgColor, y0);
            y+=nodes[k].getDisplay().getHeightBruto()+fontH;
        }
    
        MathFontManager.popFontOffset();
        
    }
    
    @Override
    public void paint(Graphics g) {
       if (image == null)
          return;
        Rectangle rect = getBounds();
        g.drawImage(image, rect.getX()+  rect.getWidth()/2 - image.getWidth()/2, rect.getY() + rect.getHeight()/2 - image.getHeight()/2);
    }
    
    @Override
    public int getPreferredH() {
        return image == null ? 10: image.getHeight();
    }

    public int getPreferredW() {
        return image == null ? 10: image.getWidth();
    }
    
}
