/*
 * Builds an input panel for one expression to be derived by x. It shows a title and a single
 * one-line editor with the default input pattern, stacked in a scrolling column. Keypad input goes
 * through addIfPossible to that editor, and the other panel methods all refer to it. getRoots,
 * getStrings and toString read its one parsed root. setRoots and setStrings fill it, and
 * onContentChanged is a hook returned by getOnContentChanged.
 */
package common.Controls.Input;

import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Font;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Label;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.Display.Scaleable.enumDeviceSize;
import common.Display.Sound;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.MathNodes.INode;
import common.Utilities.Utils;

public class DerivativesContainer extends Container implements IInputPanel {
    public int selectedIndex = -1;
    private int margin = 10;
    ActionListCtrl first = null;
    ActionListCtrl activeField = null;
    public final String FirstID = "first";
    private Runnable onClose = null;
    Container linesContainer = null;
    public int fontOffset;
    public Form form;
    /**
     * Handed out by getOnContentChanged; it stays null until a caller assigns it.
     */
    public Runnable onContentChanged=null;

    public DerivativesContainer(Form form, int fontOffset, boolean drawFrame) {
        this.fontOffset = fontOffset;
        this.form = form;

        if (drawFrame) {
            this.setUIID("TextArea");
        } else {
            this.setUIID("TransparentLabel");
        }
        // Margin and padding of 10 on all four sides, with a white painter over the whole
        // background below.
        Style s = Utils.getStyleAllModes(this);
        s.setMargin(margin, margin, margin, margin);
        s.setPadding(margin, margin, margin, margin);

        s.setBgPainter(new Painter() {
            @Override
            public void paint(Graphics g, Rectangle rect) {
                g.setColor(0xffffff);
                g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            }
        });

        this.setLayout(new SpringsLayout());

        // A blank button pinned to all four edges by zero springs, added before the column.
        Button bg = new Button(" ");
        bg.setUIID("TransparentLabel");
        this.addComponent(new SpringsPlacing(bg,
            Spring.Zero, Spring.Zero, null, null,
            Spring.Zero, Spring.Zero
        ), bg);

        // One-line editor owned by this panel, with prompt "x"; it is the only field, so
        // activeField always ends up pointing to it.
        first = new ActionListCtrl(FirstID, 1, form, fontOffset, true, this, enumInputPattern.Default);
        first.setPrompt("x");
        activeField = first;

        linesContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        linesContainer.setScrollableY(true);
        this.addComponent(new SpringsPlacing(linesContainer,
            Spring.Zero, Spring.Zero, null, null,
            Spring.Zero, Spring.Zero
        ), linesContainer);

        Label title = new Label("Derive by x:");
        title.setUIID("TransparentLabel");
        Font font = enumDeviceSize.getCreditsFont().font;
        Utils.getStyleAllModes(title).setFont(font);
        linesContainer.addComponent(title);

        // The editor is added directly under the title, not wrapped in a LineCont row.
        linesContainer.addComponent(first);
    }

    /**
     * Same key rules as the clock panel: control keys are ignored and a long-press backspace
     * clears and gives true. A short backspace on an empty line gives false silently, and any
     * other key gives true or plays the error sound.
     */
    @Override
    public boolean addIfPossible(String digit, boolean longClick) {
        boolean result = false;

        if (digit.compareTo("E") == 0 || digit.compareTo("Enter") == 0 || digit.compareTo("New") == 0) {
            // control keys are not handled by this panel
        } else {
            if (this.activeField == null) {
                this.activeField = this.first;
            }
            if (digit.equalsIgnoreCase("<-") || digit.equalsIgnoreCase("←") || digit.equalsIgnoreCase("back")) {
                if (longClick) {
                    this.activeField.addIfPossible("clear", longClick);
                    this.calcPreferredH();
                    result = true;
                    return result;
                }
                if (this.activeField.getLine(0).isEmpty()) {
                    return result;
                }
            }

            if (this.activeField.addIfPossible(digit, longClick) == false) {
                Sound.error();
            } else {
                this.calcPreferredH();
                result = true;
            }
        }
        return result;
    }

    /**
     * Only index 0 exists; any other index returns false without marking anything.
     */
    @Override
    public boolean setError(int index) {
        boolean result = false;
        if (index == 0) {
            first.getItemAt(0).setError();
            result = true;
        }
        return result;
    }

    /**
     * The editor's root when there is exactly one, otherwise null.
     */
    public INode getFirst() {
        INode[] roots = first.getRoots();
        return (roots != null && roots.length == 1) ? roots[0] : null;
    }

    /**
     * Always a one-element array, whose entry may be null.
     */
    public INode[] getRoots() {
        INode[] roots = new INode[]{getFirst()};
        return roots;
    }

    /**
     * Each step is null-checked, so a missing editor, line or label makes this do nothing.
     */
    public void clear() {
        if (this.first != null && this.first.getLine(0) != null && this.first.getLine(0).bll != null) {
            this.first.getLine(0).bll.clear();
        }
    }

    /**
     * Accepts one or two roots but uses only roots[0], skipping it when null. It then makes the
     * editor active, refreshes its selection and returns true.
     */
    public boolean setRoots(INode roots[]) {
        boolean result = false;
        if (roots == null || roots.length == 0 || roots.length > 2) {
            result = false;
        } else {
            if (roots[0] != null) {
                first.getLine(0).bll.setText(roots[0].toFlatString());
            }
            activeField = first;
            first.getLine(0).selectedChanged();
            result = true;
        }
        return result;
    }

    public boolean calcPreferredH() {
        this.invalidate();

        return false;
    }

    @Override
    public void deleteItem(Component item) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Whatever was clicked, the single editor becomes active.
     */
    @Override
    public void itemWasClicked(Component item) {
        this.activeField = this.first;
    }

    /**
     * Returns the editor's first line directly instead of going through activeField.
     */
    @Override
    public BuilderListItem getSelectedItem() {
        return this.first != null ? this.first.getLine(0) : null;
    }

    @Override
    public Form getForm() {
        return this.form;
    }

    /**
     * If bll is the editor's first-line label, its selection refreshes. Independently, when
     * InputManager holds a different non-null panel, this panel replaces it, both are revalidated
     * and true comes back; otherwise false.
     */
    @Override
    public boolean setAsActiveCtrl(BuilderLineLabel bll) {
        boolean result = false;
        if (bll != null) {
            boolean changed = false;
            if (this.first != null && this.first.getLine(0).bll == bll) {
                this.activeField = this.first;
                changed = true;
            }
            if (changed) {
                this.first.getLine(0).selectedChanged();
            }
        }

        if (InputManager.getActivePanel() != null && this != InputManager.getActivePanel()) {
            IInputPanel ctrl = InputManager.getActivePanel();
            InputManager.setActivePanel(this);
            if (ctrl != null) {
                ctrl.revalidate();
            }
            this.revalidate();
            result = true;
        }
        return result;
    }

    @Override
    public int getFontOffset() {
        return fontOffset;
    }

    @Override
    public int countSelectables() {
        return 2;
    }

    /**
     * "function" for the editor's ID, case-insensitively; an empty string otherwise.
     */
    @Override
    public String getPrompt(String ID) {
        return ID.equalsIgnoreCase(FirstID) ? "function"
            : "";
    }

    /**
     * The index is ignored; the editor is made active and refreshed only if it was not already.
     */
    @Override
    public void setSelected(int index) {
        if (this.activeField != this.first) {
            this.activeField = this.first;
            this.first.getLine(0).selectedChanged();
        }
    }

    public void forceRefresh() {
        this.first.getLine(0).selectedChanged();
    }

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    @Override
    public enumInputType getInputPageType() {
        return enumInputType.Derivatives;
    }

    /**
     * The editor's flat text, or the literal text null when it has no single root.
     */
    @Override
    public String toString() {
        INode f = this.getFirst();

        return (f == null ? "null" : f.toFlatString());
    }

    /**
     * One entry, empty when there is no single root.
     */
    @Override
    public String[] getStrings() {
        INode f = this.getFirst();
        String[] res = new String[1];

        if (f == null) {
            res[0] = "";
        } else {
            res[0] = f.toFlatString();
        }

        return res;
    }

    @Override
    public boolean drawPrompts() {
        return true;
    }

    @Override
    public BuilderLineLabel getBLL(String ID) {
        return ID.equalsIgnoreCase(FirstID) ? this.first.getLine(0).getBLL()
            : null;
    }

    /**
     * Passes the array to the editor itself with a starting index of 0.
     */
    @Override
    public boolean setStrings(String[] equations) {
        return this.first.setStrings(equations, 0);
    }

    @Override
    public Runnable getOnContentChanged() {
        return this.onContentChanged;
    }

    /**
     * A row with a label and one editor. The editor's left spring is shared with the label's right
     * spring, and its other spring has leftGap as minimum.
     */
    private class LineCont extends Container {

        ActionListCtrl ctrl = null;
        Font font = null;

        public LineCont(String txt, Font font, ActionListCtrl ctrl, int leftGap) {
            this.setUIID("TransparentLabel");
            this.ctrl = ctrl;
            this.font = font;

            this.setLayout(new SpringsLayout());

            Label title = new Label(txt);
            title.setUIID("TransparentLabel");
            Utils.getStyleAllModes(title).setFont(font);
            Button bg = new Button(" ");
            bg.setUIID("TransparentLabel");
            this.addComponent(new SpringsPlacing(bg,
                Spring.Zero, Spring.Zero, null, null,
                Spring.Zero, Spring.Zero
            ), bg);
            this.addComponent(new SpringsPlacing(title,
                null, Spring.Centered, null, null,
                new Spring(50f, 0),
                null
            ), title);

            this.addComponent(new SpringsPlacing(ctrl,
                new Spring(50f, 0), Spring.Centered, null, null,
                new Spring(0f, 25).setMin(leftGap),
                null
            ), ctrl);
        }

        /**
         * Editor height plus half the font height.
         */
        @Override
        public int getPreferredH() {
            return this.ctrl.getPreferredH() + font.getHeight() / 2;
        }
    }
}
