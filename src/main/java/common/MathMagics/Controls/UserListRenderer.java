/*
 * List cell renderer whose focus component is an empty label with a blue unselected background at
 * transparency 100, shown for the focused entry in place of the default.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Component;
import com.codename1.ui.Label;
import com.codename1.ui.List;
import com.codename1.ui.list.DefaultListCellRenderer;
import com.codename1.ui.list.ListCellRenderer;

public class UserListRenderer extends DefaultListCellRenderer implements ListCellRenderer {

    @Override
    public Component getListFocusComponent(List list) {
        Label label = new Label("");
        label.getUnselectedStyle().setBgColor(0xff, true);
        label.getStyle().setBgTransparency(100);
        return label;
    }

}
