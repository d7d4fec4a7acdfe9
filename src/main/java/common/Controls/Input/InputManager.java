/*
 * Holds one static active panel for the whole program; getActiveBLL follows it to the selected
 * item's label and returns null when no panel is set or nothing is selected.
 */
package common.Controls.Input;

public class InputManager {

    private static IInputPanel activePanel = null;

    public static void setActivePanel(IInputPanel panel) {
        activePanel = panel;
    }

    public static IInputPanel getActivePanel() {
        return activePanel;
    }

    public static BuilderLineLabel getActiveBLL() {
        BuilderLineLabel label = null;
        if (activePanel != null) {
            BuilderListItem li = activePanel.getSelectedItem();
            if (li != null) {
                label = li.getBLL();
            }
        }
        return label;
    }
}
