/*
 * Wraps an image and draws it at a given point at its reported size. That size is half the image's
 * pixel size when neither Utils.useStyle nor Utils.isHD() is true, and the full size otherwise.
 */
package common.Controls;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;

import common.Utilities.Utils;

public class GraphicElement {
    Image image = null;
    
    public GraphicElement(Image image) {
        this.image = image;
    }
    
    public int getWidth(){
        // A 65-pixel-wide image reports 32 in the halved case, because integer division drops the
        // odd pixel.
        return !Utils.useStyle && !Utils.isHD() ? this.image.getWidth()/2 : this.image.getWidth();
    }
    
    public int getHeight(){
        return !Utils.useStyle && !Utils.isHD() ? this.image.getHeight()/2 : this.image.getHeight();
    }
   
    public void paint(Graphics g, int x, int y) {
        g.drawImage(image, x, y, getWidth(), getHeight());
    }
}
