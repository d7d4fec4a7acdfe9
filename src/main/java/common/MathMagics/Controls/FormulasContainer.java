/*
 * Builds the formulas sheet popup: a title label over a vertically scrolling list with one
 * FormulaButton per formula implementation, all placed with SpringsLayout. The background is a
 * shadowed ColorPainter when Utils.useStyle is set and a PaintedPopup otherwise.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Container;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.Painter;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.Display.PaintedPopup;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Engine.FormulaImplementation;
import common.Utilities.Utils;

public class FormulasContainer extends Container {

    Label title = null;
    FormulaImplementation[] formulaImps = null;
    Container list = null;
    Image[] titleImages = null;
    MathLabel mathLabel = null;

    /**
     * formulaImps must be non-null; an empty array gives a sheet with only its title.
     */
    public FormulasContainer(FormulaImplementation[] formulaImps, MathLabel mathLabel) {
        setUIID("TransparentLabel");
        setLayout(new SpringsLayout());
        this.mathLabel = mathLabel;
        Style style = Utils.getStyleAllModes(this);
        if (Utils.useStyle) {
            int shadowSize = enumDeviceSize.pixelsOnDevice(10);
            style.setBgPainter(new ColorPainter(0xFFFFFF,
                    0, 0, -shadowSize, shadowSize, shadowSize, -shadowSize));
        } else {
            	
			Painter painter = new PaintedPopup(null);
			style.setBgPainter(painter);
        }

        title = new Label(" ");
        title.setUIID("TransparentLabel");
        // One Style object is shared by all four states, so the color and font set on it
        // afterwards apply in every state of the title.
        Style titleStyle = title.getUnselectedStyle();
        title.setUnselectedStyle(titleStyle);
        title.setSelectedStyle(titleStyle);
        title.setPressedStyle(titleStyle);
        title.setDisabledStyle(titleStyle);

        titleStyle.setFgColor(0xFFFFFF);
        titleStyle.setFont(enumDeviceSize.getQuestionTextFont().font);
        title.setText("Formulas Sheet");
        addComponent(new SpringsPlacing(title,
                Spring.Centered,
                new Spring(0, 25),
                new Spring(80, 0),
                new Spring(0, 100),
                null,
                null),
                title);
        


        list = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        list.setScrollableY(true);
        // The list's top spring is anchored to the title's bottom, so the list starts right below
        // the title.
        addComponent(new SpringsPlacing(list,
        	Spring.Centered,
               new Spring(0, 0).setAnchor(title, enumAnchorType.BOTTOM),
                new Spring(90,0),
                null,
                null,
                new Spring(0,75)
                ),
                list);

        for (int i = 0; i < formulaImps.length; i++) {
            // Each button computes its preview and height in its constructor, so building the list
            // applies every formula once to a clone of the equation.
            FormulaButton b = new FormulaButton(formulaImps[i], mathLabel);
            list.addComponent(b);

        }
    }
}
