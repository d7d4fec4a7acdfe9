/*
 * Makes an ActionListCtrl act as an input panel for up to maxNumOfLines equations, using a fresh
 * ID and no owner panel. Selection and error marking map straight onto list item indexes.
 */
package common.Controls.Input;

import com.codename1.ui.Form;

import common.Utilities.Utils;

public class EquationsPanel extends ActionListCtrl implements IInputPanel {
    public Runnable onContentChanged = null;

    public EquationsPanel(int maxNumOfLines, Form form, int fontOffset, boolean drawFrame) {
        super(Utils.GetNextID(), maxNumOfLines, form, fontOffset, drawFrame, null, enumInputPattern.Default);
    }

    @Override
    public boolean drawPrompts() {
        // Prompts are drawn only while exactly one line is selectable.
        return countSelectables() == 1;
    }

    @Override
    public void setSelected(int index) {
        this.setSelectedIndex(index);
    }

    /**
     * A missing item returns false; otherwise the item is marked and selected.
     */
    @Override
    public boolean setError(int rootInd) {
        BuilderListItem bli = this.getItemAt(rootInd);
        boolean result;
        if (bli == null) {
            result = false;
        } else {
            bli.setError();
            this.setSelectedIndex(rootInd);
            result = true;
        }
        return result;
    }

    @Override
    public BuilderLineLabel getBLL(String ID) {
        // Returns null for every ID.
        return null;
    }

    @Override
    public boolean setStrings(String[] equations) {
        return super.setStrings(equations, 0);
    }

    @Override
    public Runnable getOnContentChanged() {
        return this.onContentChanged;
    }
}
