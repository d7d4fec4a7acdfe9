/*
 * Shows an editable list of math input lines, stacked in an inner container where rows
 * (BuilderListItem) sit at even child positions and ActionListSpacerCtrl separators sit at odd
 * positions between them. Many operations first call checkSpacers to restore that alternation,
 * then convert between row and component indices by doubling or halving. selectedIndex holds the
 * current row: setSelectedIndex notifies the old and new items, focuses and scrolls to the new
 * one, and calcPreferredH resizes the control and informs registered listeners. Keys arrive
 * through addIfPossible, which filters them by the input pattern, turns Enter/or/and into new
 * lines and a Relation, and otherwise forwards them to the selected row. The rows can be read back
 * as strings, as cloned INode roots, or as an EquationStage together with the relation.
 */
package common.Controls.Input;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.util.EventDispatcher;

import common.Database.PadLogger;
import common.Display.CenteredBoxLayout;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Sound;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Engine.EquationStage;
import common.Engine.Relation;
import common.MathNodes.INode;
import common.Utilities.Profiler;

import java.util.Vector;

public class ActionListCtrl extends Container {

    /**
     * Passed to every BuilderListItem this control creates.
     */
    public String ID = null;
    /**
     * Row index of the selected line, counted over rows only and not over spacers; -1 means none.
     * After setSelectedIndex is given an out-of-range value, that value stays stored here, and
     * getSelectedIndex reports it as -1.
     */
    public int selectedIndex = -1;
    /**
     * calcPreferredH adds this value twice to the summed child heights.
     */
    private int margin = 10;
    private int padding = 10;
    /**
     * Handed to each new row and spacer, and made the active panel by setAsActiveCtrl.
     */
    IInputPanel inputPanel = null;
    /**
     * Decides which single characters addIfPossible accepts, and is given to rows made by addLine.
     */
    private enumInputPattern inputPattern = enumInputPattern.Default;
    /**
     * Holds the rows and spacers; all index arithmetic in this class refers to its children.
     */
    private InputCont inputLayer = null;
    private EventDispatcher preferredSizeChangedDispatcher = new EventDispatcher();
    /**
     * Attached to each row created here. When any row changes, every row recomputes its size and
     * the control is invalidated so that layout runs again.
     */
    ActionListener onChange = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            for (int i = 0; i < inputLayer.getComponentCount(); i++) {
                Component c = inputLayer.getComponentAt(i);
                if (c instanceof BuilderListItem) {
                    BuilderListItem li = (BuilderListItem) c;
                    li.calcSize();
                }
            }
            invalidate();
        }
    };
    /**
     * Joins the lines as OR or AND. It is set by the "or" and "and" keys and cleared when the list
     * is reset or shrinks to one row.
     */
    Relation relation = null;
    private String prompt = null;
    public int fontOffset;
    public Form form;
    /**
     * Row limit used by addLine; once it is reached, addLine reuses an empty row instead of
     * appending one.
     */
    private int maxSelectables;

    /**
     * numOnly is stored as the input pattern. The constructor ends with addLine, so the control
     * starts with one empty selected row. With maxNumOfLines of 0 or less, the limit check in
     * addLine is met at once and no row is created.
     */
    public ActionListCtrl(String ID, int maxNumOfLines, Form form, int fontOffset, boolean drawFrame, IInputPanel inputPanel, enumInputPattern numOnly) {
        this.ID = ID;
        this.fontOffset = fontOffset;
        this.form = form;
        this.inputPattern = numOnly;
        // An explicit panel wins, then a subclass that implements IInputPanel; otherwise the field
        // stays null.
        if (inputPanel != null) {
            this.inputPanel = inputPanel;
        } else if (this instanceof IInputPanel) {
            this.inputPanel = (IInputPanel) this;
        }
        setLayout(new SpringsLayout());
        inputLayer = new InputCont();
        if (drawFrame) {
            inputLayer.setUIID("TextArea");
        } else {
            inputLayer.setUIID("TransparentLabel");
        }

        this.addComponent(new SpringsPlacing(inputLayer, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), inputLayer);
        // Must run after inputLayer exists, because it writes into inputLayer's styles.
        setMargin(this.margin, this.padding, false);
        inputLayer.setLayout(new CenteredBoxLayout(2));
        this.setScrollable(false);
        maxSelectables = maxNumOfLines;
        // A single-line control turns off vertical scrolling of the inner container.
        if (maxSelectables == 1) {
            inputLayer.setScrollableY(false);
        } else {
            inputLayer.setScrollableY(true);
        }

        this.addLine();

    }

    public void setInputPanel(IInputPanel inputPanel) {
        this.inputPanel = inputPanel;
    }

    /**
     * Style.setMargin and setPadding take top, bottom, left and right, so zeroBottom sets only the
     * bottom side to 0, and it does so in all four component states. The stored margin also feeds
     * calcPreferredH.
     */
    public final void setMargin(int margin, int padding, boolean zeroBottom) {
        this.margin = margin;
        this.padding = padding;
        inputLayer.getUnselectedStyle().setMargin(margin, zeroBottom ? 0 : margin, margin, margin);
        this.inputLayer.getUnselectedStyle().setPadding(padding, zeroBottom ? 0 : padding, padding, padding);
        this.inputLayer.getSelectedStyle().setMargin(margin, zeroBottom ? 0 : margin, margin, margin);
        this.inputLayer.getSelectedStyle().setPadding(padding, zeroBottom ? 0 : padding, padding, padding);
        this.inputLayer.getPressedStyle().setMargin(margin, zeroBottom ? 0 : margin, margin, margin);
        this.inputLayer.getPressedStyle().setPadding(padding, zeroBottom ? 0 : padding, padding, padding);
        this.inputLayer.getDisabledStyle().setMargin(margin, zeroBottom ? 0 : margin, margin, margin);
        this.inputLayer.getDisabledStyle().setPadding(padding, !zeroBottom ? padding : 0, padding, padding);
    }

    @Override
    public void revalidate() {
        super.revalidate();
    }

    /**
     * Switches input to this control's panel only when some other panel is active; in that case it
     * revalidates both the old panel and this control and returns true. The check compares the
     * active panel with this control itself, not with inputPanel. With no active panel nothing
     * changes and false is returned.
     */
    public boolean setAsActiveCtrl(BuilderLineLabel bll) {
        boolean res = false;
        if (InputManager.getActivePanel() != null && this != InputManager.getActivePanel()) {
            IInputPanel ctrl = InputManager.getActivePanel();
            InputManager.setActivePanel(inputPanel);
            res = true;
            if (ctrl != null) {
                ctrl.revalidate();
            }
            this.revalidate();
        }
        return res;
    }

    /**
     * A click on a control that was not active only activates it; the row is selected only when
     * setAsActiveCtrl returned false. The component index is halved to get the row, so component 4
     * gives row 2 and a spacer at 3 gives row 1.
     */
    public void itemWasClicked(Component clickedItem) {
        if (!this.setAsActiveCtrl(null)) {
            if (clickedItem != null) {
                int index = inputLayer.getComponentIndex(clickedItem);
                int rowInd = getCompRowInd(index);
                this.setSelectedIndex(rowInd);
            } else {
                this.setSelectedIndex(-1);
            }
        }
    }

    /**
     * Number of chooseable rows, not of children.
     */
    public int getSize() {
        return countSelectables();
    }

    /**
     * Counts only BuilderListItem children, skipping spacers, so index is a row index. Returns
     * null for a negative index or for one past the last row.
     */
    public BuilderListItem getItemAt(int index) {
        checkSpacers();
        if (index >= 0) {
            int counter = -1;
            for (int i = 0; i < inputLayer.getComponentCount(); i++) {
                Component c = inputLayer.getComponentAt(i);
                if (c instanceof BuilderListItem) {
                    counter++;
                    if (counter == index) {
                        return (BuilderListItem) c;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Checks that even positions hold rows and odd positions hold spacers, and returns true if so.
     * Otherwise it rebuilds the children. Rows keep their order, and existing spacers are reused
     * in order and refreshed with updateText. New spacers are made when there are too few, extra
     * spacers are dropped, and any other child is removed. The result reports the state before the
     * rebuild, so false means a repair happened; for example, A B s is rebuilt as A s B.
     */
    public boolean checkSpacers() {
        boolean OK = true;
        int n = inputLayer.getComponentCount();
        int i;

        for (i = 0; i < n; i++) {
            if (i % 2 == 0) {
                if (!(inputLayer.getComponentAt(i) instanceof BuilderListItem)) {
                    OK = false;
                    break;
                }
            } else if (!(inputLayer.getComponentAt(i) instanceof ActionListSpacerCtrl)) {
                OK = false;
                break;
            }
        }

        if (!OK) {

            Vector<ActionListItem> items = new Vector<ActionListItem>();
            Vector<ActionListSpacerCtrl> spacers = new Vector<ActionListSpacerCtrl>();
            for (i = 0; i < inputLayer.getComponentCount(); i++) {
                if (inputLayer.getComponentAt(i) instanceof ActionListSpacerCtrl) {
                    spacers.add((ActionListSpacerCtrl) inputLayer.getComponentAt(i));
                } else if (inputLayer.getComponentAt(i) instanceof BuilderListItem) {
                    items.add((BuilderListItem) inputLayer.getComponentAt(i));
                }
            }
            inputLayer.removeAll();

            int spaceInd = 0;
            for (i = 0; i < items.size(); i++) {
                // No spacer goes before the first row.
                if (i != 0) {
                    if (spacers.size() > spaceInd) {
                        ActionListSpacerCtrl s = spacers.get(spaceInd);
                        s.updateText(this);
                        inputLayer.addComponent(s);
                        spaceInd++;
                    } else {
                        inputLayer.addComponent(new ActionListSpacerCtrl(this, inputPanel));
                    }
                }
                inputLayer.addComponent(items.get(i));
            }
        }

        return OK;
    }

    /**
     * Normalizes the children first, then reports -1 when the stored index is not a valid row.
     */
    public int getSelectedIndex() {
        checkSpacers();
        return isSelectable(selectedIndex) ? selectedIndex : -1;
    }

    /**
     * Uses the stored index directly, so a value beyond the rows gives null.
     */
    public BuilderListItem getSelectedItem() {
        return this.getItemAt(this.selectedIndex);
    }

    public String getTypedStringCurrLine() {
        BuilderListItem li = getSelectedItem();
        return li == null ? null : li.getString();
    }

    /**
     * Returns false when the index is not a valid row. Re-selecting the current row only
     * re-notifies its item. Otherwise selectedIndex is set to -1 before the old row is notified,
     * so that notification happens while no row is selected. The new row is then notified, focused
     * and scrolled into view, and the height is recomputed. An out-of-range index is still stored.
     */
    public boolean setSelectedIndex(int index) {
        boolean z = true;
        checkSpacers();
        if (selectedIndex == index) {
            BuilderListItem lir = this.getItemAt(index);
            if (lir != null) {
                lir.selectedChanged();
            }
            if (selectedIndex < 0 || selectedIndex >= this.countSelectables()) {
                z = false;
            }
        } else {
            if (selectedIndex >= 0 && selectedIndex < this.countSelectables()) {
                int oldIndex = selectedIndex;
                selectedIndex = -1;
                BuilderListItem lir = this.getItemAt(oldIndex);
                if (lir != null) {
                    lir.selectedChanged();
                }
            }
            selectedIndex = index;

            if (selectedIndex >= 0 && selectedIndex < this.countSelectables()) {

                BuilderListItem lir = this.getItemAt(selectedIndex);
                // If no row is found, selection falls back to row 0; an empty list gets a line
                // from addLine, which itself selects the line it appends.
                if (lir == null) {
                    selectedIndex = 0;
                    lir = this.getItemAt(selectedIndex);
                    if (lir == null) {
                        this.addLine();
                        lir = this.getItemAt(selectedIndex);
                    }
                }

                if (lir != null) {
                    lir.selectedChanged();
                    lir.requestFocus();
                    inputLayer.scrollComponentToVisible(lir);
                }

                checkSpacers();

                calcPreferredH();
            } else {
                checkSpacers();
                z = false;
            }
        }
        return z;
    }

    /**
     * Asks each row to recompute its size, sums the preferred heights of all children (spacers
     * included), adds the margin twice and sets the total as this control's preferred height. For
     * example, rows of 40 and 40 with a spacer of 10 and a margin of 10 give 40+10+40+20 = 110.
     * Listeners are notified on every call. The returned flag compares the new height with the
     * inner container's earlier preferred height.
     */
    public boolean calcPreferredH() {
        int oldH = inputLayer.getPreferredH();
        int h = 0;
        int count = inputLayer.getComponentCount();
        for (int i = 0; i < count; i++) {
            if (inputLayer.getComponentAt(i) instanceof BuilderListItem) {
                ((BuilderListItem) inputLayer.getComponentAt(i)).calcSize();
            }
            h += inputLayer.getComponentAt(i).getPreferredH();
        }
        h += margin * 2;
        this.setPreferredH(h);
        boolean z = oldH != h;

        if (preferredSizeChangedDispatcher != null) {
            preferredSizeChangedDispatcher.fireActionEvent(new ActionEvent(this));
        }
        return z;
    }

    /**
     * Listeners fire on each calcPreferredH call, whether or not the height changed.
     */
    public void addPreferredSizeChangedListener(ActionListener l) {
        this.preferredSizeChangedDispatcher.addListener(l);
    }

    public void removePreferredSizeChangedListener(ActionListener l) {
        this.preferredSizeChangedDispatcher.removeListener(l);
    }

    /**
     * Takes a component index. It is true only for a row whose isChooseable reports true, so
     * spacers and out-of-range indices give false.
     */
    private boolean isSelectableComp(int compInd) {

        boolean z = false;
        if (compInd >= 0 && compInd < inputLayer.getComponentCount()) {

            if (inputLayer.getComponentAt(compInd) instanceof BuilderListItem) {
                BuilderListItem lir = (BuilderListItem) inputLayer.getComponentAt(compInd);
                if (lir != null) {
                    z = lir.isChooseable();
                }
            }
        }
        return z;
    }

    /**
     * Takes a row index and checks it against the count of chooseable rows.
     */
    private boolean isSelectable(int ind) {
        return ind >= 0 && ind < countSelectables();
    }

    public void add(BuilderListItem item) {
        this.addNoCalcH(item);
        this.calcPreferredH();
        this.checkSpacers();
    }

    /**
     * A spacer is put in front only when more than one child is already present; add calls
     * checkSpacers afterwards, which inserts any spacer still missing between rows.
     */
    public void addNoCalcH(BuilderListItem item) {
        // adding spacer
        if (inputLayer.getComponentCount() > 1) {
            inputLayer.addComponent(new ActionListSpacerCtrl(this, inputPanel));
        }
        inputLayer.addComponent(item);
    }

    /**
     * Places item so that rowCount existing rows stay after it. A rowCount of 0 appends. A count
     * above the number of rows also appends, but returns false. Otherwise the last rowCount*2
     * children are lifted off, the item is added, and they are put back. Example with A s B s C
     * and rowCount 1: the tail is s C, addNoCalcH gives A s B s X, and re-adding the tail yields A
     * s B s X s C.
     */
    public boolean addBeforeLast(int rowCount, BuilderListItem item) {

        boolean z = true;
        checkSpacers();
        if (rowCount == 0) {
            this.add(item);
            checkSpacers();
        } else {

            int totalRows = countSelectables();
            if (rowCount > totalRows) {

                if (totalRows > 0) {
                    inputLayer.addComponent(new ActionListSpacerCtrl(this, inputPanel));
                }

                inputLayer.addComponent(item);
                checkSpacers();
                calcPreferredH();
                z = false;
            } else {
                // Two components per row are taken off the end of inputLayer.
                Component[] tail = new Component[Math.min(rowCount * 2, inputLayer.getComponentCount())];
                int i;
                // Filled from the end backwards, so tail keeps the children in their original
                // order.
                for (i = tail.length - 1; i >= 0; i--) {
                    tail[i] = inputLayer.getComponentAt(inputLayer.getComponentCount() - 1);
                    inputLayer.removeComponent(tail[i]);
                }

                this.addNoCalcH(item);

                // When the tail starts with a row rather than a spacer, a spacer is needed between
                // the new item and that row.
                if (tail.length > 0 && tail[0] instanceof BuilderListItem) {
                    // first row is text - adding spacer
                    inputLayer.addComponent(new ActionListSpacerCtrl(this, inputPanel));
                }
                for (i = 0; i < tail.length; i++) {
                    inputLayer.addComponent(tail[i]);
                }

                // Repairs any remaining misplacement, such as when addNoCalcH added no spacer
                // because one child or none was left.
                checkSpacers();
                calcPreferredH();
            }
        }
        return z;
    }

    /**
     * Rows sit at even component positions, so row r is at 2r, and component c maps back to row
     * c/2; a spacer at 2r+1 maps to row r.
     */
    private int getRowComponentInd(int rowInd) {
        return rowInd * 2;
    }

    private int getCompRowInd(int compInd) {
        return compInd / 2;
    }

    /**
     * Takes a row index. The row's preceding spacer is removed with it; for the first row, the
     * child after it goes instead. Only the first branch recomputes the height. Returns true when
     * a component was found at that position.
     */
    public boolean removeAt(int index) {
        boolean z = false;

        int ind = getRowComponentInd(index);
        Component c = inputLayer.getComponentAt(ind);
        if (c != null) {
            if (ind > 0) {
                // c is held by reference, so removing the spacer first and shifting the indices
                // does not affect the second removal.
                inputLayer.removeComponent(inputLayer.getComponentAt(ind - 1));
                inputLayer.removeComponent(c);
                calcPreferredH();
            } else {
                inputLayer.removeComponent(c);
                if (inputLayer.getComponentCount() > 0) {
                    inputLayer.removeComponent(inputLayer.getComponentAt(0));
                }
            }
            checkSpacers();
            z = true;
        }
        return z;
    }

    /**
     * Same removal rule as removeAt, but the row is located by reference; returns false when comp
     * is not a child.
     */
    private boolean removeCompAndSpacer(Component comp) {
        boolean z = false;
        int compInd = inputLayer.getComponentIndex(comp);
        if (compInd >= 0) {
            inputLayer.removeComponent(comp);
            if (compInd > 0) {
                // Removing comp does not shift the child at compInd-1, so that preceding spacer is
                // still in place to be removed.
                inputLayer.removeComponent(inputLayer.getComponentAt(compInd - 1));
            } else if (inputLayer.getComponentCount() > 0) {
                inputLayer.removeComponent(inputLayer.getComponentAt(0));
            }
            checkSpacers();
            z = true;
        }
        return z;
    }

    /**
     * A row that is not selected is removed, and the selection index is moved down if it came
     * after that row. The selected row is removed too, and selection moves to the row now at
     * that position, or to the previous row if it was the last.
     */
    public void deleteItem(Component comp) {
        // In Java -1/2 is 0, so a component that is not a child maps to row 0.
        int compInd = inputLayer.getComponentIndex(comp);
        int rowInd = getCompRowInd(compInd);

        if (rowInd != selectedIndex) {
            removeCompAndSpacer(comp);
            if (selectedIndex > rowInd) {
                selectedIndex--;
            }
        } else {
            // Counted before removal, so a count of 1 means the list is now empty and the
            // selection becomes -1.
            int componentsCount = inputLayer.getComponentCount();
            removeCompAndSpacer(comp);
            if (componentsCount > 1) {
                // After removal, a row index equal to the row count means the deleted row was the
                // last one; deleting row 2 of 3 leaves 2 rows, so the selection moves to row 1.
                if (rowInd >= countSelectables()) {//last
                    selectedIndex = rowInd - 1;
                    BuilderListItem lir = this.getItemAt(selectedIndex);
                    lir.setFocus(true);
                    lir.selectedChanged();
                } else {
                    selectedIndex = rowInd;
                    BuilderListItem lir = this.getItemAt(selectedIndex);
                    lir.setFocus(true);
                    lir.selectedChanged();
                }
            } else {
                selectedIndex = -1;
            }
        }
        calcPreferredH();
        revalidate();
    }

    /**
     * With exactly one row, only that row's text is cleared and the row is reselected. Otherwise
     * every child is removed, the selection and relation are reset, and one new empty line is
     * added. getLine(0) reads component 0, which is the first row.
     */
    public void clear() {
        if (this.countSelectables() == 1) {
            if (this.getLine(0) != null && this.getLine(0).bll != null) {
                this.getLine(0).bll.clear();
            }
            this.setSelectedIndex(0);
        } else {
            inputLayer.removeAll();
            selectedIndex = -1;
            relation = null;
            addLine();
        }
    }

    /**
     * Returns false when nothing is selected. After the row is removed, the selection moves to the
     * previous row, or stays at 0, where calling setSelectedIndex with the unchanged index
     * re-notifies the new first row. An emptied list gets a fresh line, and the relation is
     * dropped once one row or none remains.
     */
    public boolean removeSelected() {
        boolean z = true;
        if (selectedIndex >= 0) {
            this.removeAt(selectedIndex);
            int count = this.countSelectables();
            if (count == 0) {
                addLine();
                setSelectedIndex(0);
            } else if (selectedIndex > 0) {
                setSelectedIndex(selectedIndex - 1);
            } else {
                setSelectedIndex(selectedIndex);
            }
            calcPreferredH();
            if (this.countSelectables() <= 1) {
                relation = null;
            }
            checkSpacers();
        } else {
            z = false;
        }
        return z;
    }

    /**
     * Counts down from the last component index. isSelectable limits removal to values below the
     * current row count, and removeAt treats each value as a row index. If an exception is thrown
     * it is swallowed, and the reset of selection and relation and the new empty line are skipped.
     */
    public void clearSelectables() {
        try {
            for (int i = inputLayer.getComponentCount() - 1; i >= 0; i--) {
                if (isSelectable(i)) {
                    this.removeAt(i);
                }
            }
            selectedIndex = -1;
            this.setRelation(null);
            addLine();
        } catch (Exception e) {
        }
    }

    /**
     * Appends a spacer (unless the list is empty) and then li, and returns li's row index computed
     * from its component position: with three children the spacer goes to 3 and li to 4, giving
     * row 2.
     */
    public int addLineLastSelectable(BuilderListItem li) {
        this.checkSpacers();
        int targetInd = inputLayer.getComponentCount();
        if (inputLayer.getComponentCount() != 0) {
            inputLayer.addComponent(targetInd, new ActionListSpacerCtrl(this, inputPanel));
            targetInd++;
        }
        inputLayer.addComponent(targetInd, li);
        calcPreferredH();
        repaint();

        this.checkSpacers();
        return getCompRowInd(targetInd);
    }

    /**
     * Counts rows whose isChooseable is true; isSelectable, setSelectedIndex and addLine use this
     * as the row count.
     */
    public int countSelectables() {
        int res = 0;
        for (int i = 0; i < inputLayer.getComponentCount(); i++) {
            if (isSelectableComp(i)) {
                res++;
            }
        }
        return res;
    }

    /**
     * Walks the rows from last to first, so removing one does not shift the rows still to be
     * checked. A row is removed only if it has no node, has no text and is not the selected row.
     * selectedIndex is decremented when the removed row lay before it, so it keeps pointing at the
     * same row.
     */
    public void purgeEmptyLines() {
        int n = this.countSelectables();
        for (int i = n - 1; i >= 0; i--) {
            if (isSelectable(i) && this.selectedIndex != i) {
                BuilderListItem li = this.getItemAt(i);
                if (li != null && li.getNode() == null && (li.getString() == null || li.getString().length() == 0)) {
                    this.removeCompAndSpacer(li);
                    if (selectedIndex > i) {
                        selectedIndex--;
                    }
                }
            }
        }
    }

    /**
     * Appends a new line and selects it. When the line limit is reached,
     * selects an existing empty line instead.
     */
    public final boolean addLine() {

        boolean z = false;
        // At the limit, the first empty row other than the selected one (no node and no text) is
        // selected and false is returned; if there is none, nothing changes.
        if (this.countSelectables() >= maxSelectables) {
            int n = this.countSelectables();
            for (int i = 0; i < n; i++) {
                if (i != selectedIndex) {
                    BuilderListItem li = this.getItemAt(i);
                    if (li != null && li.getNode() == null && (li.getString() == null || li.getString().length() == 0)) {
                        this.setSelectedIndex(i);
                        return z;
                    }
                }
            }
            return z;
        } else {
            BuilderListItem currItem = this.getSelectedItem();
            String txt = null;
            if (currItem != null && currItem.bll != null) {
                txt = currItem.bll.getText();
            }
            // A line is appended only when the list has no rows or the selected row's visible text
            // is non-empty. The row's node is not consulted, and when rows exist but none is
            // selected, nothing is added.
            if (!(txt != null && txt.length() != 0 || this.countSelectables() <= 0)) {
                return z;
            } else {

                // The font number is the device's math font number plus this control's offset.
                BuilderListItem li = new BuilderListItem(inputPanel, null, null, ID, inputPattern, enumDeviceSize.getMathFontNum() + this.fontOffset);
                li.addChangedListener(onChange);
                // The returned row index is selected, which also scrolls the new row into view.
                int ind = addLineLastSelectable(li);
                setSelectedIndex(ind);
                calcPreferredH();
                revalidate();
                z = true;
            }
            return z;
        }
    }

    /**
     * Replaces all rows with one per non-null string, in order; null entries are skipped, so later
     * strings move up a row. Rows made here use the Default pattern rather than this control's
     * pattern, and each goes through add, which recomputes height and spacing per row.
     * selectedIndex is not reset first, so a currentLine equal to the previous selection takes the
     * re-notify branch. Always returns true.
     */
    public boolean setStrings(String[] equations, int currentLine) {

        Profiler.tick("ActionListCtrl.setStrings - entering");
        this.inputLayer.removeAll();

        Profiler.tick("ActionListCtrl.setStrings - removeAll");
        if (equations != null && equations.length > 0) {
            for (int i = 0; i < equations.length; i++) {
                Profiler.tick("ActionListCtrl.setStrings - handling equation[" + i + "]");
                if (equations[i] != null) {
                    BuilderListItem li = new BuilderListItem(inputPanel, null, equations[i], ID, enumInputPattern.Default, enumDeviceSize.getMathFontNum() + fontOffset);
                    Profiler.tick("li created");
                    li.addChangedListener(onChange);
                    Profiler.tick("change listener");
                    add(li);
                    Profiler.tick("ActionListCtrl.setStrings - control " + i + " added");
                }
            }
        }
        Profiler.tick("ActionListCtrl.setStrings - all controls added");
        setSelectedIndex(currentLine);
        Profiler.tick("ActionListCtrl.setStrings - selected item set (" + currentLine + ")");
        // Scrolls the inner container back to the top after the rows are rebuilt.
        this.inputLayer.setScrollY(0);
        Profiler.tick("ActionListCtrl.setStrings - scroll set");

        this.calcPreferredH();
        Profiler.tick("ActionListCtrl.setStrings - leaving");
        return true;
    }

    /**
     * Gives one string per row: the row's text when present, otherwise the flat string of its
     * node, otherwise an empty string. The array length therefore equals the row count.
     */
    public String[] getStrings() {
        Vector<String> res = new Vector<String>();
        int n = this.countSelectables();
        for (int i = 0; i < n; i++) {
            if (this.isSelectable(i)) {
                BuilderListItem li = this.getItemAt(i);
                if (li.getString() != null) {
                    res.add(li.getString());
                } else if (li.getNode() != null) {
                    res.add(li.getNode().toFlatString());
                } else {
                    res.add("");
                }
            }
        }
        String[] a = new String[res.size()];
        return res.toArray(a);
    }

    /**
     * True when no row has non-empty text or a node; a list with no rows counts as empty.
     */
    private boolean isEmpty() {
        int n = this.countSelectables();
        for (int i = 0; i < n; i++) {
            BuilderListItem li = this.getItemAt(i);
            if ((li.getString() != null && li.getString().length() > 0) || li.getNode() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns one entry per row: a Clone of the row's node, or null for a row with neither a node
     * nor non-blank text. The whole result is null when any row has non-blank text but no node.
     * Rows [node x, blank] give {clone of x, null}, while [node x, text without node] gives null.
     * Any exception is logged and yields an empty array.
     */
    public INode[] getRoots() {
        INode[] rootsArray;
        try {
            int count = this.countSelectables();
            rootsArray = new INode[count];
            for (int i = 0; i < count; i++) {
                BuilderListItem li = this.getItemAt(i);
                INode node = li.getNode();
                if (node == null && li.getString() != null && li.getString().trim().length() > 0) {
                    return null;
                } else if (node != null) {
                    rootsArray[i] = node.Clone();
                }
            }
        } catch (Exception ex) {
            PadLogger.warning("Exception: " + ex);
            rootsArray = new INode[0];
        }
        return rootsArray;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }

    @Override
    public void paintBackground(Graphics g) {
        super.paintBackground(g);
    }

    /**
     * Hides every child of the inner container; showAll reverses this. Each changes only children
     * whose visibility actually differs.
     */
    private void hideAll() {
        int n = inputLayer.getComponentCount();
        for (int i = 0; i < n; i++) {
            if (inputLayer.getComponentAt(i).isVisible()) {
                inputLayer.getComponentAt(i).setVisible(false);
            }
        }
    }

    private void showAll() {
        int n = inputLayer.getComponentCount();
        for (int i = 0; i < n; i++) {
            if (!inputLayer.getComponentAt(i).isVisible()) {
                inputLayer.getComponentAt(i).setVisible(true);
            }
        }
    }

    /**
     * Its overrides only delegate to Container. The UIID set here is replaced by the outer
     * constructor according to drawFrame.
     */
    class InputCont extends Container {

        public InputCont() {
            setUIID("TransparentLabel");
        }

        @Override
        public void setScrollY(int y) {
            super.setScrollY(y);
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
        }

        @Override
        public void paintBackground(Graphics g) {
            super.paintBackground(g);

        }
    }

    /**
     * Forwards text to the selected row and plays the error sound when the row refuses it. Unlike
     * addIfPossible, it creates no row when none is selected.
     */
    public void addText(String text) {
        BuilderListItem li = this.getSelectedItem();
        boolean z = li.addIfPossible(text);
        if (!z) {
            Sound.error();
        }
    }

    public Relation getRelation() {
        return relation;
    }

    /**
     * Single-character keys are checked against the pattern: IntNumber allows only digits, and
     * Decimal also allows '-' and '.'. With IntNumber, "E" is therefore refused before it can add
     * a line, while "Enter" passes because it is longer than one character. Returns false when the
     * pattern or the selected row refuses the key.
     */
    public boolean addIfPossible(String digit, boolean longClick) {
        // backspace keys bypass the input pattern check
        if (digit.length() == 1 && !digit.equalsIgnoreCase("<-") && !digit.equals("\u2190") && !digit.equalsIgnoreCase("back")) {
            if (inputPattern == enumInputPattern.IntNumber) {
                if ("0123456789".indexOf(digit) < 0) {
                    return false;
                }
            } else if (inputPattern == enumInputPattern.Decimal) {
                if ("-.0123456789".indexOf(digit) < 0) {
                    return false;
                }
            }
        }

        boolean z = true;
        // E, Enter and New are compared case-sensitively, while or and and ignore case. These keys
        // return true even when addLine appends nothing.
        if (digit.compareTo("E") == 0 || digit.compareTo("Enter") == 0 || digit.compareTo("New") == 0) {
            this.addLine();
        } else if (digit.equalsIgnoreCase("or")) {
            // One relation covers the whole list, so a later "and" replaces an earlier "or".
            this.setRelation(Relation.OR);
            this.addLine();
            this.revalidate();
        } else if (digit.equalsIgnoreCase("and")) {
            this.setRelation(Relation.AND);
            this.addLine();
            this.revalidate();
        } else {
            // With no valid selection, an empty list first gets a row through addBeforeLast(1, …),
            // which appends it when there are no rows; row 0 is then selected.
            if (this.getSelectedIndex() < 0) {
                if (this.inputLayer.getComponentCount() <= 0) {
                    BuilderListItem li = new BuilderListItem(inputPanel, null, null, ID, enumInputPattern.Default, enumDeviceSize.getMathFontNum() + fontOffset);
                    li.addChangedListener(onChange);
                    this.addBeforeLast(1, li);
                }
                this.setSelectedIndex(0);
                calcPreferredH();
                repaint();
            }
            BuilderListItem li = this.getSelectedItem();
            // A long backspace press sends "clear" to the row. A short press on an empty row
            // removes that row unless it is the only one. Both return true. A short press on a
            // non-empty row falls through and is passed to the row like any other key.
            if (digit.equalsIgnoreCase("<-") || digit.equalsIgnoreCase("\u2190") || digit.equalsIgnoreCase("back")) {
                if (longClick) {
                    li.addKey("clear");
                    this.calcPreferredH();
                    return true;
                } else if (li.isEmpty()) {
                    if (this.countSelectables() != 1) {
                        this.removeSelected();
                        calcPreferredH();
                    }
                    return true;
                }
            }
            if (!li.addIfPossible(digit)) {
                Sound.error();
                z = false;
            } else {
                calcPreferredH();
            }
        }
        return z;
    }

    /**
     * The lines are rebuilt with addLine. Each new row is read back through getItemAt, which
     * skips spacers. Returns false for null or empty input,
     * leaving the list as it was.
     */
    public boolean setRoots(INode[] roots) {
        boolean z = false;
        if (roots != null && roots.length != 0) {
            inputLayer.removeAll();
            selectedIndex = -1;
            for (int i = 0; i < roots.length; i++) {
                // addLine appends only when the selected row has text, so each row's text is set
                // before the next call; the first call appends because the list is empty.
                addLine();
                BuilderListItem li = this.getItemAt(i);
                li.addChangedListener(onChange);
                li.bll.setText(roots[i].toFlatString());
            }
            this.setSelectedIndex(0);
            // Component 0 is the first row after the rebuild; its cursor is moved to the end of
            // its text.
            BuilderListItem li = (BuilderListItem) inputLayer.getComponentAt(0);
            li.addChangedListener(onChange);
            li.bll.cursorPosition.cursorPos = li.bll.cursorPosition.getText().length();
            z = true;
        }
        return z;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getPrompt() {
        return this.prompt;
    }

    /**
     * getRoots may return null, which is passed on unchanged.
     */
    public EquationStage getEquationStage() {
        return new EquationStage(getRoots(), this.getRelation());
    }

    /**
     * Every spacer is asked to refresh after the relation changes; then the preferred size is
     * recomputed and layout is invalidated.
     */
    public void setRelation(Relation relation) {
        this.relation = relation;
        for (int i = 0; i < inputLayer.getComponentCount(); i++) {
            Component c = inputLayer.getComponentAt(i);
            if (c instanceof ActionListSpacerCtrl) {
                ((ActionListSpacerCtrl) c).refreshData();
            }
        }
        calcPreferredSize();
        invalidate();
    }

    public Form getForm() {
        return form;
    }

    public int getFontOffset() {
        return fontOffset;
    }

    /**
     * The ID argument is not consulted; the result is the same prompt as getPrompt().
     */
    public String getPrompt(String ID) {
        return prompt;
    }

    /**
     * Always reports the Default input type.
     */
    public enumInputType getInputPageType() {
        return enumInputType.Default;
    }

    /**
     * i is a component index, not a row index, and row r sits at 2r. Returns null when there are
     * no more than i children.
     */
    public BuilderListItem getLine(int i) {
        return inputLayer.getComponentCount() > i ? (BuilderListItem) inputLayer.getComponentAt(i) : null;
    }
}
