/*
 * Builds a time-lapse input panel with a title and two rows, "From" and "To". Each row holds an
 * hour field and a minute field around a colon, and all four fields are one-line integer
 * ActionListCtrl editors. Keypad input reaches addIfPossible, which passes it to activeField, the
 * editor that takes keys at the moment. Clicks, setSelected and setAsActiveCtrl move activeField
 * between the two hour editors. getRoots, getStrings and toString read back each editor's single
 * parsed root. setStrings and setRoots fill the hour editors, set activeField back to firstH and
 * refresh both hour lines.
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
import common.Display.Springs.enumAnchorType;
import common.MathNodes.INode;
import common.Utilities.Utils;

public class ClockContainer extends Container implements IInputPanel {
    /**
     * Converted with enumDeviceSize.pixelsOnDevice and passed to each row as the minimum for the
     * spring after its time fields.
     */
    public static final int RightGap = 46;
    public int selectedIndex = -1;
    private int margin = 10;
    ActionListCtrl firstH = null;
    ActionListCtrl firstM = null;
    ActionListCtrl secondH = null;
    ActionListCtrl secondM = null;
    /**
     * Receives every key that addIfPossible forwards; it starts as firstH and setStrings and
     * setRoots set it back to firstH.
     */
    ActionListCtrl activeField = null;
    /**
     * Each ID is given to its editor and matched case-insensitively in getPrompt and getBLL.
     */
    public final String FirstHID = "firstH", FirstMID = "firstM", SecondHID = "secondH", SecondMID = "secondM";
    private Runnable onClose = null;
    Container linesContainer = null;
    public int fontOffset;
    public Form form;

    public ClockContainer(Form form, int fontOffset, boolean drawFrame) {
        this.fontOffset = fontOffset;
        this.form = form;

        if (drawFrame) {
            this.setUIID("TextArea");
        } else {
            this.setUIID("TransparentLabel");
        }
        // Margin and padding of 10 on all four sides, set through the style that Utils returns for
        // all modes.
        Style s = Utils.getStyleAllModes(this);
        s.setMargin(margin, margin, margin, margin);
        s.setPadding(margin, margin, margin, margin);

        // The painter fills the whole rectangle with white, so the background is white whichever
        // UIID was chosen above.
        s.setBgPainter(new Painter() {
            @Override
            public void paint(Graphics g, Rectangle rect) {
                g.setColor(0xffffff);
                g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            }
        });

        this.setLayout(new SpringsLayout());

        // A blank button pinned to all four edges by zero springs, added before linesContainer.
        Button bg = new Button(" ");
        bg.setUIID("TransparentLabel");
        this.addComponent(new SpringsPlacing(bg,
            Spring.Zero, Spring.Zero, null, null,
            Spring.Zero, Spring.Zero
        ), bg);

        // Each editor is limited to one line and integer input, with this panel passed as its
        // owner. The "From" fields prompt "00" and the "To" fields have an empty prompt.
        firstH = new ActionListCtrl(FirstHID, 1, form, fontOffset, true, this, enumInputPattern.IntNumber);
        firstH.setPrompt("00");
        firstM = new ActionListCtrl(FirstMID, 1, form, fontOffset, true, this, enumInputPattern.IntNumber);
        firstM.setPrompt("00");
        secondH = new ActionListCtrl(SecondHID, 1, form, fontOffset, true, this, enumInputPattern.IntNumber);
        secondH.setPrompt("");
        secondM = new ActionListCtrl(SecondMID, 1, form, fontOffset, true, this, enumInputPattern.IntNumber);
        secondM.setPrompt("");
        activeField = firstH;

        // Stacks the title and the two rows top to bottom, and scrolls vertically when they do not
        // fit.
        linesContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        linesContainer.setScrollableY(true);
        this.addComponent(new SpringsPlacing(linesContainer,
            Spring.Zero, Spring.Zero, null, null,
            Spring.Zero, Spring.Zero
        ), linesContainer);

        Label title = new Label("Calculate time lapse");
        title.setUIID("TransparentLabel");
        // The same font serves the title, the row labels and the colons.
        Font font = enumDeviceSize.getCreditsFont().font;
        Utils.getStyleAllModes(title).setFont(font);
        linesContainer.addComponent(title);

        LineCont lc1 = new LineCont("From: ", font, firstH, firstM, enumDeviceSize.pixelsOnDevice(RightGap));
        linesContainer.addComponent(lc1);

        LineCont lc2 = new LineCont("To: ", font, secondH, secondM, enumDeviceSize.pixelsOnDevice(RightGap));
        linesContainer.addComponent(lc2);

    }

    /**
     * Keys "E", "Enter" and "New" are compared case-sensitively and ignored, giving false. A
     * long-press backspace sends "clear" to the active editor and always gives true. Any other key
     * is forwarded; on rejection the error sound plays and false comes back, on acceptance the
     * layout is invalidated and true comes back.
     */
    @Override
    public boolean addIfPossible(String digit, boolean longClick) {
        boolean result = false;

        if (digit.compareTo("E") == 0 || digit.compareTo("Enter") == 0 || digit.compareTo("New") == 0) {
            // control keys are not handled by this panel
        } else {
            if (this.activeField == null) {
                this.activeField = this.firstH;
            }
            // Backspace is recognised in three spellings, case-insensitively.
            if (digit.equalsIgnoreCase("<-") || digit.equalsIgnoreCase("←") || digit.equalsIgnoreCase("back")) {
                if (longClick) {
                    this.activeField.addIfPossible("clear", longClick);
                    this.calcPreferredH();
                    result = true;
                    return result;
                }
                // A short backspace on an empty line returns false without the error sound a
                // rejected key would play.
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
     * Index 0 marks the first hour editor and index 1 the second; any other index changes nothing
     * and returns false.
     */
    @Override
    public boolean setError(int index) {
        boolean result = true;
        if (index == 0) {
            firstH.getItemAt(0).setError();
        } else if (index == 1) {
            secondH.getItemAt(0).setError();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns the root only when the editor yields exactly one; no roots or several give null. The
     * three getters below follow the same rule.
     */
    public INode getFirstH() {
        INode[] roots = firstH.getRoots();
        return (roots != null && roots.length == 1) ? roots[0] : null;
    }

    public INode getFirstM() {
        INode[] roots = firstM.getRoots();
        return (roots != null && roots.length == 1) ? roots[0] : null;
    }

    public INode getSecondH() {
        INode[] roots = secondH.getRoots();
        return (roots != null && roots.length == 1) ? roots[0] : null;
    }

    public INode getSecondM() {
        INode[] roots = secondM.getRoots();
        return (roots != null && roots.length == 1) ? roots[0] : null;
    }

    /**
     * Fixed order: from-hour, from-minute, to-hour, to-minute; any entry may be null.
     */
    public INode[] getRoots() {
        INode[] roots = new INode[]{getFirstH(), getFirstM(), getSecondH(), getSecondM()};
        return roots;
    }

    /**
     * Empties the text of the two hour editors; the minute editors are left as they are.
     */
    public void clear() {
        firstH.getLine(0).bll.clear();
        secondH.getLine(0).bll.clear();
    }

    /**
     * Takes one or two strings; null, empty or longer arrays return false and change nothing.
     * Entry 0 goes to the first hour editor and entry 1 to the second, and null entries are
     * skipped. Afterwards both hour lines are told their selection changed, because activeField
     * was moved to firstH.
     */
    @Override
    public boolean setStrings(String[] equations) {
        boolean result = true;
        if (equations == null || equations.length == 0 || equations.length > 2) {
            result = false;
        } else {
            if (equations[0] != null) {
                firstH.getLine(0).bll.setText(equations[0]);
            }
            if (equations.length > 1 && equations[1] != null) {
                secondH.getLine(0).bll.setText(equations[1]);
            }
            activeField = firstH;

            firstH.getLine(0).selectedChanged();
            secondH.getLine(0).selectedChanged();
        }
        return result;
    }

    /**
     * Same rules as setStrings, with each root converted to text by toFlatString.
     */
    public boolean setRoots(INode roots[]) {
        boolean result = true;
        if (roots == null || roots.length == 0 || roots.length > 2) {
            result = false;
        } else {
            if (roots[0] != null) {
                firstH.getLine(0).bll.setText(roots[0].toFlatString());
            }
            if (roots.length > 1 && roots[1] != null) {
                secondH.getLine(0).bll.setText(roots[1].toFlatString());
            }
            activeField = firstH;

            firstH.getLine(0).selectedChanged();
            secondH.getLine(0).selectedChanged();
        }
        return result;
    }

    /**
     * Invalidating makes the next layout pass recompute sizes after a key changes the content; the
     * return value is always false.
     */
    public boolean calcPreferredH() {
        this.invalidate();

        return false;
    }

    @Override
    public void deleteItem(Component item) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Only the two hour editors move activeField; any other component leaves it unchanged.
     */
    @Override
    public void itemWasClicked(Component item) {
        if (item == this.firstH) {
            this.activeField = this.firstH;
        } else if (item == this.secondH) {
            this.activeField = this.secondH;
        }
    }

    @Override
    public BuilderListItem getSelectedItem() {
        // The first line of the active editor, or null when none is active.
        return this.activeField != null ? this.activeField.getLine(0) : null;
    }

    @Override
    public Form getForm() {
        return this.form;
    }

    /**
     * Two independent steps. First, if bll is the label of an hour editor's first line, that
     * editor becomes active and both hour lines refresh. Second, only when InputManager holds a
     * different non-null panel, this panel takes its place, both panels are revalidated and the
     * result is true; otherwise false, even if the first step changed the field.
     */
    @Override
    public boolean setAsActiveCtrl(BuilderLineLabel bll) {
        boolean result = false;
        if (bll != null) {
            boolean changed = false;
            if (this.firstH != null && this.firstH.getLine(0).bll == bll) {
                this.activeField = this.firstH;
                changed = true;
            } else if (this.secondH != null && this.secondH.getLine(0).bll == bll) {
                this.activeField = this.secondH;
                changed = true;
            }
            if (changed) {
                this.firstH.getLine(0).selectedChanged();
                this.secondH.getLine(0).selectedChanged();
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

    /**
     * Matches the two indexes setSelected accepts.
     */
    @Override
    public int countSelectables() {
        return 2;
    }

    /**
     * Both hour IDs prompt "number", matched case-insensitively; the minute IDs and any other ID
     * get an empty prompt.
     */
    @Override
    public String getPrompt(String ID) {
        return ID.equalsIgnoreCase(FirstHID) ? "number"
            : ID.equalsIgnoreCase(SecondHID) ? "number"
                : "";
    }

    /**
     * Index 0 selects firstH and index 1 selects secondH, refreshing both lines only when the
     * field really changes; other indexes are ignored.
     */
    @Override
    public void setSelected(int index) {
        if (index == 0) {
            if (this.activeField != this.firstH) {
                this.activeField = this.firstH;
                this.firstH.getLine(0).selectedChanged();
                this.secondH.getLine(0).selectedChanged();
            }
        } else if (index == 1) {
            if (this.activeField != this.secondH) {
                this.activeField = this.secondH;
                this.firstH.getLine(0).selectedChanged();
                this.secondH.getLine(0).selectedChanged();
            }
        }
    }

    public void forceRefresh() {

        this.firstH.getLine(0).selectedChanged();
        this.secondH.getLine(0).selectedChanged();
    }

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    @Override
    public enumInputType getInputPageType() {
        return enumInputType.Clock;
    }

    /**
     * Joins the four values with "|" and writes the literal text null for a missing root, so with
     * only the first row filled the last two parts read null.
     */
    @Override
    public String toString() {
        INode fh = this.getFirstH();
        INode fm = this.getFirstM();
        INode sh = this.getSecondH();
        INode sm = this.getSecondM();

        return (fh == null ? "null" : fh.toFlatString()) + "|" + (fm == null ? "null" : fm.toFlatString()) + "|" + (sh == null ? "null" : sh.toFlatString()) + "|" + (sm == null ? "null" : sm.toFlatString());
    }

    /**
     * Always four entries in getRoots order, with an empty string where a root is missing instead
     * of toString's "null".
     */
    @Override
    public String[] getStrings() {
        INode fh = this.getFirstH();
        INode fm = this.getFirstM();
        INode sh = this.getSecondH();
        INode sm = this.getSecondM();
        String[] res = new String[4];

        if (fh == null) {
            res[0] = "";
        } else {
            res[0] = fh.toFlatString();
        }
        if (fm == null) {
            res[1] = "";
        } else {
            res[1] = fm.toFlatString();
        }
        if (sh == null) {
            res[2] = "";
        } else {
            res[2] = sh.toFlatString();
        }
        if (sm == null) {
            res[3] = "";
        } else {
            res[3] = sm.toFlatString();
        }

        return res;
    }

    @Override
    public boolean drawPrompts() {
        return true;
    }

    /**
     * Case-insensitive match on the four IDs; an unknown ID gives null.
     */
    @Override
    public BuilderLineLabel getBLL(String ID) {
        return ID.equalsIgnoreCase(FirstHID) ? this.firstH.getLine(0).getBLL()
            : ID.equalsIgnoreCase(FirstMID) ? this.firstM.getLine(0).getBLL()
                : ID.equalsIgnoreCase(SecondHID) ? this.secondH.getLine(0).getBLL()
                    : ID.equalsIgnoreCase(SecondMID) ? this.secondM.getLine(0).getBLL()
                        : null;
    }

    @Override
    public Runnable getOnContentChanged() {
        return null;
    }

    /**
     * One row: the label on the left, then a nested container with the hour editor, a colon and
     * the minute editor.
     */
    private class LineCont extends Container {

        ActionListCtrl ctrlH = null;
        ActionListCtrl ctrlM = null;
        Font font = null;

        public LineCont(String txt, Font font, ActionListCtrl ctrlH, ActionListCtrl ctrlM, int leftGap) {
            this.setUIID("TransparentLabel");
            this.ctrlH = ctrlH;
            this.ctrlM = ctrlM;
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

            // The time container's left spring is shared with the title's right spring, and its
            // other spring has leftGap as minimum.
            Container timeCont = new Container(new SpringsLayout());

            this.addComponent(new SpringsPlacing(timeCont,
                new Spring(50f, 0), Spring.Zero, null, null,
                new Spring(0f, 25).setMin(leftGap),
                Spring.Zero
            ), timeCont);

            // The colon is centered in the time container with a width of exactly ":" in this
            // font. The hour editor ends at the colon's left side and the minute editor starts at
            // its right side.
            Label lblSemi = new Label(":");
            Utils.getStyleAllModes(lblSemi).setFont(font);

            timeCont.addComponent(new SpringsPlacing(lblSemi,
                Spring.Centered, Spring.Zero,
                Spring.FromPixels(font.stringWidth(":")), null,
                null, Spring.Zero
            ), lblSemi);

            timeCont.addComponent(new SpringsPlacing(ctrlH,
                Spring.Zero, Spring.Centered, null, null,
                new Spring(0f, 0f).setAnchor(lblSemi, enumAnchorType.LEFT),
                null
            ), ctrlH);

            timeCont.addComponent(new SpringsPlacing(ctrlM,
                new Spring(0f, 0f).setAnchor(lblSemi, enumAnchorType.RIGHT),
                Spring.Centered, null, null,
                Spring.Zero, null
            ), ctrlM);
        }

        /**
         * Hour editor height plus half the font height; for example 40 plus 24/2 gives 52.
         */
        @Override
        public int getPreferredH() {
            return this.ctrlH.getPreferredH() + font.getHeight() / 2;
        }
    }
}
