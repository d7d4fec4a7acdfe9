/*
 * Creates a text button whose unselected, selected and pressed styles share one Roboto font, with
 * a flat colour background per state. getCenterPos gives the button's centre in absolute screen
 * coordinates.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Font;
import com.codename1.ui.FontImage;

import common.Display.Scaleable.enumDeviceSize;
import common.Utilities.PointF;

public class RobotoButton extends Button
{
    FontImage image = null;
    FontImage pressed = null;
    
    public RobotoButton(String title, int color, int pressedColor)
    {
        this.setText(title);
        this.setUIID("MaterialButton");
        Font font = enumDeviceSize.getRobotoFont().font;
        // The unselected and selected states use color, and only the pressed state uses
        // pressedColor, so selection shows no visual change.
        this.getUnselectedStyle().setBgPainter(new ColorPainter(color, 0, 0));
        this.getUnselectedStyle().setFont(font);
        this.getUnselectedStyle().setBackgroundType((byte) 24);
        
        this.getSelectedStyle().setBgPainter(new ColorPainter(color, 0, 0));
        this.getSelectedStyle().setFont(font);
        this.getSelectedStyle().setBackgroundType((byte) 24);

        this.getPressedStyle().setBgPainter(new ColorPainter(pressedColor, 0, 0));
        this.getPressedStyle().setFont(font);
        this.getPressedStyle().setBackgroundType((byte) 24);
    }

    public PointF getCenterPos()
    {
        // Integer division truncates the centre; for example, absolute x 100 with width 51 gives
        // 125.
        return new PointF(this.getAbsoluteX() + this.getWidth() / 2, this.getAbsoluteY() + this.getHeight() / 2);
    }
}
