/*
 * Builds a circular-looking button from two background images, one for normal and one for pressed,
 * with optional text and a scaled icon. The constructor runs init first so styles and images exist
 * before the text, icon, size and zero spacing are applied. The label font is static, so every
 * instance shares the one loaded by the first button built.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Font;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Border;
import com.codename1.ui.plaf.Style;

import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Utilities.Utils;

// can appear as a round button
public final class RoundButton extends Button
{
    /**
     * Filled once by the first init call and reused by all later instances.
     */
    private static Font btnFont = null;
    private Image bgImageDefault = null;
    private Image bgImagePressed = null;

    public RoundButton(String txt, Image icon, int iconWidth, int iconHeight)
    {
        init();
        setText(txt);
        setIcon(icon, iconWidth, iconHeight);
        
        // The width and height are given the same value so that the round background image is not
        // stretched.
        setPreferredH(Spring.MinRatio(100));
        setPreferredW(Spring.MinRatio(100));
        // The text position is changed only when both text and icon are present; a text-only or
        // icon-only button keeps the default.
        if (txt != null && icon != null)
            setTextPosition(2);

        // Margins and padding are cleared in every state, so the background image fills the whole
        // preferred size.
        getUnselectedStyle().setMargin(0, 0, 0, 0);
        getUnselectedStyle().setPadding(0, 0, 0, 0);
        getSelectedStyle().setMargin(0, 0, 0, 0);
        getSelectedStyle().setPadding(0, 0, 0, 0);
        getPressedStyle().setMargin(0, 0, 0, 0);
        getPressedStyle().setPadding(0, 0, 0, 0);
    }

    private void init()
    {
        // Both images are loaded again for each instance, unlike the shared font.
        bgImageDefault = Utils.loadImage("/ButtonBlue100.png").image;
        bgImagePressed = Utils.loadImage("/ButtonBlue95.png").image;

        if (btnFont == null)
        	btnFont = enumDeviceSize.getLabelFont().font;

        Style sDefault = getUnselectedStyle();
        sDefault.setFont(btnFont);
        sDefault.setBgTransparency(0);
        sDefault.setBorder(Border.createEmpty());
        sDefault.setBgImage(bgImageDefault);

        // The selected and disabled states reuse the unselected style, so they look the same as
        // the normal button.
        this.setSelectedStyle(sDefault);
        this.setDisabledStyle(sDefault);

        Style sPressed = getPressedStyle();
        sPressed.setFont(btnFont);
        // The pressed background is nearly opaque (240 of 255), while the default background is
        // fully transparent.
        sPressed.setBgTransparency(240);
        sPressed.setBorder(Border.createEmpty());
        sPressed.setBgImage(bgImagePressed);

        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Every click also prints the event to standard output, in addition to any
                // listeners added by callers.
                System.out.println(evt.toString());
            }
        });
    }

    /**
     * The icon is scaled to fit inside the requested box while keeping its aspect ratio; passing
     * null clears any existing icon.
     */
    public void setIcon(Image icon, int iconWidth, int iconHeight)
    {
        if (icon != null)
        	setIcon(icon.scaledSmallerRatio(Spring.MinRatio(iconWidth), 
        			Spring.MinRatio(iconHeight)));
        else
        	setIcon(null);
    }
}
