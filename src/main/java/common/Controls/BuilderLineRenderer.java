/*
 * Renders each list row by reusing this one label. A node value sets the icon from getImage and
 * clears the text; any other value is cast to String and shown with a trailing underscore. The
 * background color is switched by the selection flag on a style that serves as both the unselected
 * and the selected style.
 */
package common.Controls;

import com.codename1.ui.Component;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.List;
import com.codename1.ui.list.ListCellRenderer;
import com.codename1.ui.plaf.Border;
import com.codename1.ui.plaf.Style;

import common.Display.Scaleable.enumDeviceSize;
import common.MathNodes.INode;

// renderer for a line of formula. 
// Displays nodes or text; the selected line gets a gray background.
public class BuilderLineRenderer extends Label implements ListCellRenderer {
    private final int selectedBG = 0x7F7F7F;
    private final int unselectedBG = 0xFFFFFF;
    private final int selectedFG = 0x000000;
    private final int unselectedFG = 0x000000;
    
    public BuilderLineRenderer() {
        Style s = this.getUnselectedStyle();
        s.setBorder(Border.createEmpty());
        s.setBgColor(unselectedBG);
        
        // Selected and unselected modes now share the same Style instance, so changing s later
        // affects both.
        setSelectedStyle(s);
    }
    
    private Image getImage(INode node, boolean isSelected) {
        return null;
    }
    
    /**
     * The same instance is returned for every cell, so each call must reset its state, which is
     * why both icon and text are set in each branch.
     */
    @Override
    public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {
        Style s = this.getUnselectedStyle();
        s.setFont(enumDeviceSize.getLabelFont().font);

        if (value instanceof INode) {
            Image image = getImage((INode)value, isSelected);
            setIcon(image);
            setText(null);
        }
        else {
            // Non-node values must be Strings, or the cast throws ClassCastException.
            String txt = (String)value;
            setText(txt + "_");
            setIcon(null);
        }

        // Set on every call because the shared style otherwise keeps the previous row's color.
        s.setBgColor(isSelected? selectedBG: unselectedBG);
        
        return this;
    }
    
    @Override
    public Component getListFocusComponent(List list) {
        Label label = new Label("lalalala");
        label.getStyle().setBgTransparency(100);
         return label;
    }

    
}
