/*
 * A Tabs control with hidden tab headers that pages added components into grids of rows by cols,
 * creating a new page whenever the existing ones are full. count tracks how many icons were added
 * and is used to map a flat index to a page and a cell.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Tabs;
import com.codename1.ui.layouts.GridLayout;

public class IconsCaroselCtrl extends Tabs {

    int count = 0;
    int rows;
    int cols;

    public IconsCaroselCtrl(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        hideTabs();
        setUIID("TransparentLabel");
    }

    @Override
    public void addComponent(Component comp) {
        // With rows 2 and cols 3 each page holds 6, so the seventh component (count 6) goes to
        // page 1, which is created here.
        int page = getNextCompPage();
        if (page >= getTabCount()) {
            Container tab = new Container(new GridLayout(rows, cols));
            tab.setUIID("TransparentLabel");
            addTab("tab" + getTabCount(), tab);
        }
        Container tab = (Container) getTabComponentAt(page);
        tab.addComponent(comp);
        count++;
    }

    public int getIconsCount() {
        return count;
    }

    /**
     * Index 7 with 6 per page gives page 1, cell 1; indexes at or past count have no cell.
     */
    public Component getIcon(int index) {
        int perPage = rows * cols;
        int page = index / perPage;
        int inPage = index % perPage;
        Container tab = (Container) getTabComponentAt(page);
        return tab.getComponentAt(inPage);
    }

    @Override
    public void removeAll() {
        count = 0;
        super.removeAll();
    }

    private int getNextCompPage() {
        int perPage = rows * cols;
        return count / perPage;
    }

    private boolean firstInPage(int index) {
        int perPage = rows * cols;
        return (index % perPage) == 0;
    }

    public void clearAllIcons() {
        int n = getTabCount();
        // Tab 0 is removed n times because the remaining tabs shift down after each removal; count
        // is then reset so the next icon starts page 0 again.
        for (int i = 0; i < n; i++) {
            removeTabAt(0);
        }
        count = 0;
    }
}
