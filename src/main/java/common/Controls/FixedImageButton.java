/*
 * A button drawn as a single image stretched over its whole bounds by a background painter set on
 * every style mode. Its preferred size is the image's own size, and a blank text with a
 * transparent UIID means only the image shows.
 */
package common.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.Rectangle;

import common.Utilities.Utils;

public class FixedImageButton  extends Button {
    public Image image = null;
    
    public FixedImageButton(Image image) {
        super(" ");
        this.image = image;
        this.setUIID("TransparentLabel");
        
        Utils.getStyleAllModes(this).setBgPainter(new Painter() {
           public void paint(Graphics g, Rectangle rect) {
               // Scaled to the current bounds, so a layout that gives another size stretches the
               // image.
               g.drawImage(image, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
           } 
        });

        // Reads the image's size, so a null image throws here.
        setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
    }

}
