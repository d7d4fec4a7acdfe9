/*
 * Builds a panel of five one-line decimal input fields that define a line by two points and a
 * slope. The constructor stacks a title, two point rows and a slope row in a vertically scrolling
 * box placed with springs. The private row containers set each label beside its fields. Typed keys
 * reach addIfPossible and go to activeField, which is changed by clicks, setSelected and
 * setAsActiveCtrl. Contents move in and out as five-slot arrays in ctrls order: first x, first y,
 * second x, second y, slope.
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

import java.util.Vector;

public class GeomLineEqContainer extends Container implements IInputPanel {

    public int selectedIndex = -1;

    /**
     * Used for all four margin sides and all four padding sides of the panel style in the
     * constructor.
     */
    private int margin = 10;

    /**
     * The five entry fields; each is also held in ctrls, whose order fixes the array indices used
     * by setError, getRoots, setRoots, setStrings and getStrings.
     */
    ActionListCtrl firstX = null, firstY = null, secondX = null, secondY = null, slope = null;
    /**
     * Receives the keys passed to addIfPossible; it starts as firstX and is reset to firstX by
     * setStrings and setRoots.
     */
    ActionListCtrl activeField = null;

    public final String FirstXID = "firstX", FirstYID = "firstY", SecondYID = "secondX", SecondXID = "secondY", SlopeID = "slope";

    private Runnable onClose = null;

    Container linesContainer = null;

    /**
     * Holds the five fields in the order firstX, firstY, secondX, secondY, slope; every refresh,
     * clear and array loop walks this list.
     */
    Vector<ActionListCtrl> ctrls = new Vector<ActionListCtrl>();

    /**
     * Only handed out through getOnContentChanged; nothing in this class runs it.
     */
    public Runnable onContentChanged = null;

    /**
     * Passed to each field's constructor and returned by getFontOffset.
     */
    public int fontOffset = 0;

    public Form form = null;

    public GeomLineEqContainer(Form form, int fontOffset, boolean drawFrame) {
        this.fontOffset = fontOffset;
        this.form = form;
        // drawFrame only picks the theme UIID of the panel; the white background painter below is
        // installed in both cases.
        if (drawFrame)
            setUIID("TextArea");
        else
            setUIID("TransparentLabel");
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
        setLayout(new SpringsLayout());
        // A blank transparent button with Spring.Zero in its four edge slots, the same placement
        // that linesContainer gets; it is added first.
        final Button bg = new Button(" ");
        bg.setUIID("TransparentLabel");
        addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero,
                null, null, Spring.Zero, Spring.Zero), bg);

        //Controls
        firstX = new ActionListCtrl(FirstXID, 1, form, fontOffset, true, this, enumInputPattern.Decimal);
        firstX.setPrompt("");
        ctrls.add(firstX);

        firstY = new ActionListCtrl(FirstYID, 1, form, fontOffset, true, this, enumInputPattern.Decimal);
        firstY.setPrompt("");
        ctrls.add(firstY);

        secondX = new ActionListCtrl(SecondXID, 1, form, fontOffset, true, this, enumInputPattern.Decimal);
        secondX.setPrompt("");
        ctrls.add(secondX);

        secondY = new ActionListCtrl(SecondYID, 1, form, fontOffset, true, this, enumInputPattern.Decimal);
        secondY.setPrompt("");
        ctrls.add(secondY);

        slope = new ActionListCtrl(SlopeID, 1, form, fontOffset, true, this, enumInputPattern.Decimal);
        slope.setPrompt("");
        ctrls.add(slope);

        // Makes keys typed before any click go into the first x coordinate.
        activeField = firstX;

        //Display
        this.linesContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        this.linesContainer.setScrollableY(true);
        addComponent(new SpringsPlacing(this.linesContainer, Spring.Zero, Spring.Zero,
                null, null, Spring.Zero, Spring.Zero), this.linesContainer);
       
        
        //Title
        Label title = new Label("Line from points/slope");
        title.setUIID("TransparentLabel");

        // One font is shared by the title and every row label, so the row heights follow its
        // height.
        Font font = enumDeviceSize.getCreditsFont().font;
        Utils.getStyleAllModes(title).setFont(font);
        linesContainer.addComponent(title);

        //First point
        PointCont lc1 = new PointCont(font, "First Point: ", firstX, firstY, enumDeviceSize.pixelsOnDevice(46));
        linesContainer.addComponent(lc1);

        //Second point
        PointCont lc2 = new PointCont(font, "Second Point: ", secondX, secondY, enumDeviceSize.pixelsOnDevice(46));
        linesContainer.addComponent(lc2);

        //slope
        LTCont slopeLine = new LTCont("Slope: ", font, slope, enumDeviceSize.pixelsOnDevice(46));
        linesContainer.addComponent(slopeLine);
    }

    /**
     * Returns a transparent, centered label in the given font whose preferred height is 1.2 times
     * the font height; for example, a 20-pixel font gives (int) 24.0 = 24.
     */
    private Label styleLabel(String txt, Font font)
    {
        Label lbl= new Label(txt);
        lbl.setUIID("TransparentLabel");
        Style lblStyle = Utils.getStyleAllModes(lbl);
        lblStyle.setFont(font);
        lblStyle.setAlignment(Component.CENTER);
        lbl.setPreferredH((int) (font.getHeight() * 1.2f));
        return lbl;
    }

    @Override
    public boolean addIfPossible(String digit, boolean longClick) {
        boolean added = false;
        // Keys listed here are dropped, so the method returns false without the error sound. E,
        // Enter and New match case-sensitively through compareTo; the others ignore case.
        if ((digit.compareTo("E") != 0)&& (digit.compareTo("Enter") != 0) && (digit.compareTo("New") != 0) && (!digit.equalsIgnoreCase("or")) && (!digit.equalsIgnoreCase("and")) && (!digit.equalsIgnoreCase("/")) && (!digit.equalsIgnoreCase("\u00f7")) && (!digit.equalsIgnoreCase("*")) && (!digit.equalsIgnoreCase("\u00d7"))) {
            // Falls back to the first x field if no field is active.
            if (activeField == null) {
                activeField = firstX;
            }
            // Any of the three back keys. A long press sends "clear" to the field and returns
            // true. A short press on an empty first line returns false so no error sound plays.
            // Otherwise the key falls through and is passed to the field like any other key.
            if ((digit.equalsIgnoreCase("<-"))||(digit.equalsIgnoreCase("\u2190"))||(digit.equalsIgnoreCase("back"))) {
                if (longClick) {
                    activeField.addIfPossible("clear", longClick);
                    calcPreferredH();
                    return true;
                } else {
                    //nothing to delete in an empty field
                    if (activeField.getLine(0).isEmpty()) {
                        return false;
                    }
                }
            } else if ((digit.compareTo("-") == 0) && ((activeField.getTypedStringCurrLine() != null)&& (activeField.getTypedStringCurrLine().length() == 0))) {
            }

            if (activeField != null) {
                // added is still false at this point, so every remaining key reaches the field. A
                // refusal plays the error sound and returns false; acceptance invalidates the
                // layout and returns true.
                if (!added && !activeField.addIfPossible(digit, longClick)) {
                    //invalid char
                    Sound.error();
                } else {
                    calcPreferredH();
                    added = true;
                }
            }
        }
        return added;
    }

    @Override
    public boolean setError(int index) {
        if (index == 0) {
            firstX.getItemAt(0).setError();
        } else if (index == 1) {
            firstY.getItemAt(0).setError();
        } else if (index == 2) {
            secondX.getItemAt(0).setError();
        } else if (index == 3) {
            secondY.getItemAt(0).setError();
        } else if (index == 4) {
            slope.getItemAt(0).setError();
        } else {
            return false;
        }
        return true;
    }

    /**
     * These five getters share one rule: a field gives a node only when it yields exactly one
     * root. A null root array or any other count gives null.
     */
    public INode getFirstX() {
        INode[] roots = firstX.getRoots();
        return (roots != null) && (roots.length == 1) ? roots[0] : null;
    }

    public INode getFirstY() {
        INode[] roots = firstY.getRoots();
        return (roots != null) && (roots.length == 1) ? roots[0] : null;
    }

    public INode getSecondX() {
        INode[] roots = secondX.getRoots();
        return (roots != null) && (roots.length == 1) ? roots[0] : null;
    }

    public INode getSecondY() {
        INode[] roots = secondY.getRoots();
        return (roots != null) && (roots.length == 1) ? roots[0] : null;
    }

    public INode getSlope() {
        INode[] roots = slope.getRoots();
        return (roots != null) && (roots.length == 1) ? roots[0] : null;
    }

    /**
     * Always five slots in ctrls order, any of which may be null; setRoots accepts the same shape.
     */
    public INode[] getRoots() {
        INode[] roots = {getFirstX(), getFirstY(), getSecondX(), getSecondY(), getSlope()};
        return roots;
    }

    /**
     * Empties every field but leaves activeField unchanged.
     */
    public void clear() {
        for (int i = 0; i < ctrls.size(); i++) {
            ctrls.get(i).clear();
        }
    }

    @Override
    public boolean setStrings(String[] equations) {
        if ((equations == null) || (equations.length != 5)) {
            return false;
        }
        if (equations[0] != null) {
            firstX.getLine(0).bll.setText(equations[0]);
        }
        if (equations[1] != null) {
            firstY.getLine(0).bll.setText(equations[1]);
        }
        if (equations[2] != null) {
            secondX.getLine(0).bll.setText(equations[2]);
        }
        if (equations[3] != null) {
            secondY.getLine(0).bll.setText(equations[3]);
        }
        if (equations[4] != null) {
            slope.getLine(0).bll.setText(equations[4]);
        }
        // The active field is set before the loop, which calls selectedChanged on all five lines
        // so each one can update for the new selection.
        activeField = firstX;
        for (int i = 0; i < ctrls.size(); i++) {
            ctrls.get(i).getLine(0).selectedChanged();
        }
        return true;
    }

    /**
     * Works like setStrings, except each non-null node is written as its toFlatString text, so the
     * output of getRoots can be fed straight back in.
     */
    public boolean setRoots(INode[] roots) {
        if ((roots == null) || (roots.length != 5)) {
            return false;
        }
        if (roots[0] != null) {
            firstX.getLine(0).bll.setText(roots[0].toFlatString());
        }
        if (roots[1] != null) {
            firstY.getLine(0).bll.setText(roots[1].toFlatString());
        }
        if (roots[2] != null) {
            secondX.getLine(0).bll.setText(roots[2].toFlatString());
        }
        if (roots[3] != null) {
            secondY.getLine(0).bll.setText(roots[3].toFlatString());
        }
        if (roots[4] != null) {
            slope.getLine(0).bll.setText(roots[4].toFlatString());
        }
        activeField = firstX;
        for (int i = 0; i < ctrls.size(); i++) {
            ctrls.get(i).getLine(0).selectedChanged();
        }
        return true;
    }

    /**
     * Only marks the layout invalid so it is recomputed, and always returns false.
     */
    public boolean calcPreferredH() {
        invalidate();
        return false;
    }

    @Override
    public void deleteItem(Component item) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void itemWasClicked(Component item) {
        // Compares by identity, so only one of the five fields can become active; any other
        // component leaves activeField as it was. Unlike setSelected, this does not call
        // selectedChanged.
        for (int i = 0; i < ctrls.size(); i++) {
            if (item == ctrls.get(i)) {
                activeField = (ActionListCtrl) item;
                break;
            }
        }
    }

    @Override
    public BuilderListItem getSelectedItem() {
        // Returns the first line of the active field; InputManager.getActiveBLL reads its label
        // through this.
        return activeField != null ? activeField.getLine(0) : null;
    }

    @Override
    public Form getForm() {
        return form;
    }

    @Override
    public boolean setAsActiveCtrl(BuilderLineLabel bll) {
        if (bll != null) {
            boolean changed = false;
            for (int i = 0; i < ctrls.size(); i++) {
                ActionListCtrl ctrl = ctrls.get(i);
                if ((ctrl.getLine(0) != null) && (ctrl.getLine(0).bll != null) && (ctrl.getLine(0).bll == bll)) {
                    activeField = ctrl;
                    changed = true;
                    break;
                }
            }
            if (changed) {
                for (int i = 0; i < ctrls.size(); i++) {
                    ctrls.get(i).getLine(0).selectedChanged();
                }
            }
        }
        boolean scrolled = false;
        // True only when a different panel is registered: this panel then takes the slot, both
        // panels are revalidated, and true is returned. If no panel is registered yet, nothing is
        // set here and false is returned.
        if ((InputManager.getActivePanel() != null) && (this != InputManager.getActivePanel())) {
            IInputPanel ctrl = InputManager.getActivePanel();
            InputManager.setActivePanel(this);
            if (ctrl != null) {
                ctrl.revalidate();
            }
            scrolled = true;
            revalidate();
        }
        return scrolled;
    }

    @Override
    public int getFontOffset() {
        return fontOffset;
    }

    @Override
    public int countSelectables() {
        return 2;
    }

    @Override
    public String getPrompt(String ID) {
        return ID.equalsIgnoreCase((FirstXID)) ? "x"
                : (ID.equalsIgnoreCase((FirstYID)) ? "y" : (ID.equalsIgnoreCase((SecondXID)) ? "x" : (ID.equalsIgnoreCase((SecondYID)) ? "y" : (ID.equalsIgnoreCase((SlopeID)) ? "slope" : ""))));
    }

    @Override
    public void setSelected(int index) {
        // Indices outside 0 to 4 are ignored; selecting the field that is already active skips the
        // refresh loop.
        if ((index < 0) || (index >= ctrls.size())) {
            return;
        }
        ActionListCtrl ctrl = ctrls.get(index);
        if (this.activeField != ctrl) {
            this.activeField = ctrl;
            for (int i = 0; i < ctrls.size(); i++) {
                ctrls.get(i).getLine(0).selectedChanged();
            }
        }
    }

    /**
     * Runs the same selectedChanged loop as setSelected without changing activeField.
     */
    public void forceRefresh() {
        for (int i = 0; i < ctrls.size(); i++) {
            ctrls.get(i).getLine(0).selectedChanged();
        }
    }

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    @Override
    public common.Controls.Input.enumInputType getInputPageType() {
        return enumInputType.LineEq;
    }

    @Override
    public String toString() {
        // Joins the five fields with "|", writing "null" where a field has no root; for example,
        // "1|2|null|null|3". It takes roots[0] even when a field has several roots, unlike
        // getFirstX and the other getters.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ctrls.size(); i++) {
            if (i != 0) {
                sb.append("|");
            }
            ActionListCtrl ctrl = ctrls.get(i);
            INode[] roots = ctrl.getRoots();
            INode node = roots != null ? roots[0] : null;
            sb.append(node == null ? "null" : node.toFlatString());
        }
        return sb.toString();
    }

    @Override
    public String[] getStrings() {
        // Uses the same first-root rule as toString, but writes an empty string where a field has
        // no root, giving five slots in ctrls order that setStrings accepts.
        String[] res = new String[5];

        for (int i = 0; i < ctrls.size(); i++) {
            ActionListCtrl ctrl = ctrls.get(i);
            INode[] roots = ctrl.getRoots();
            INode node = roots != null ? roots[0] : null;
            if (node == null) {
                res[i] = "";
            } else {
                res[i] = node.toFlatString();
            }
        }
        return res;
    }

    @Override
    public boolean drawPrompts() {
        return true;
    }

    @Override
    public BuilderLineLabel getBLL(String ID) {
        // Uses the same ID mapping as getPrompt and returns that field's first-line label, or null
        // for an unknown ID.
        return ID.equalsIgnoreCase((FirstXID)) ? firstX.getLine(0).getBLL()
                : (ID.equalsIgnoreCase((FirstYID)) ? firstY.getLine(0).getBLL()
                        : (ID.equalsIgnoreCase((SecondXID)) ? secondX.getLine(0).getBLL()
                                : (ID.equalsIgnoreCase((SecondYID)) ? secondY.getLine(0).getBLL()
                                        : (ID.equalsIgnoreCase((SlopeID)) ? slope.getLine(0).getBLL()
                                                : null))));
    }

    @Override
    public Runnable getOnContentChanged() {
        return onContentChanged;
    }

    /**
     * A row with a title label and one field, placed with springs. Its preferred height is the
     * field height plus half the font height.
     */
    private class LineCont extends Container {

        ActionListCtrl ctrl = null;

        Font font = null;

        public LineCont(String txt, Font font, ActionListCtrl ctrl, int leftGap)
        {
            setUIID("TransparentLabel");
            this.ctrl = ctrl;
            this.font = font;
            setLayout(new SpringsLayout());
            Label title = new Label(txt);
            title.setUIID("TransparentLabel");
            Utils.getStyleAllModes(title).setFont(font);

            final Button bg = new Button(" ");
            bg.setUIID("TransparentLabel");
            addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero,
                    null, null, Spring.Zero, Spring.Zero), bg);
            addComponent(new SpringsPlacing(title, null, Spring.Centered, null, null,
                    new Spring(50, 0), null), title);
            addComponent(new SpringsPlacing(this.ctrl, new Spring(50, 0),
                    Spring.Centered, null, null, new Spring(0, 25).setMin(leftGap), null), this.ctrl);
        }

        @Override
        public int getPreferredH()
        {
            // The division is integer division; for example, a 40-pixel field and a 21-pixel font
            // give 40 + 10 = 50.
            return ctrl.getPreferredH() + (int)(font.getHeight()/2);
        }
    }

    /**
     * A row in which the field is placed first and the label is then anchored to the field's left
     * edge, so the label follows wherever the field sits.
     */
    private class LTCont extends Container {

        Component ctrl = null;

        Font font = null;
        Label lbl = null;

        public LTCont(String txt, Font font, Component ctrl, int leftGap)
        {
            setUIID("TransparentLabel");
            this.ctrl = ctrl;
            this.font = font;
            this.lbl = styleLabel(txt, font);
            setLayout(new SpringsLayout());
            final Button bg = new Button(" ");
            bg.setUIID("TransparentLabel");
            addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero,
                    null, null, Spring.Zero, Spring.Zero), bg);
            
            addComponent(new SpringsPlacing(ctrl, null, Spring.Centered, new Spring(30, 0),
                    null, new Spring(0, 25).setMin(leftGap), null), ctrl);
            if (lbl != null)
            {
                addComponent(new SpringsPlacing(lbl, new Spring(0, 25).setMin(leftGap), Spring.Centered, null, null,
                        new Spring(0, 25).setAnchor(ctrl, enumAnchorType.LEFT), null), lbl);            
            }
        }

        @Override
        public int getPreferredH()
        {
            // styleLabel always returns a label, so lbl is set here. The row is as tall as the
            // taller of the field and the label.
            return Math.max(ctrl.getPreferredH(), lbl.getPreferredH());
        }
    }

    /**
     * A row that reads label, x field, comma, y field, with every part vertically centered.
     */
    private class PointCont extends Container {

        Component ctrlx = null;
        ActionListCtrl ctrly = null;

        Label lbl = null;
        
        public PointCont(Font font, String txt, Component ctrlx, ActionListCtrl ctrly, int leftGap)
        {
            setUIID("TransparentLabel");
            lbl = styleLabel(txt, font);
            this.ctrlx = ctrlx;
            this.ctrly = ctrly;
            setLayout(new SpringsLayout());

            final Button bg = new Button(" ");
            bg.setUIID("TransparentLabel");
            addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero,
                    null, null, Spring.Zero, Spring.Zero), bg);

            addComponent(new SpringsPlacing(lbl, new Spring(0, 25).setMin(leftGap), Spring.Centered, null, null,
                    new Spring(50, 0), null), lbl);

            // Each later part anchors to the right edge of the part added just before it, so the x
            // field, the comma and the y field form a chain that starts at the label.
            addComponent(new SpringsPlacing(this.ctrlx, new Spring(0, 25).setAnchor(lbl, enumAnchorType.RIGHT), Spring.Centered, new Spring(20, 0), null, null, null), this.ctrlx);


            Label lblComma = styleLabel(", ", font);
            addComponent(new SpringsPlacing(lblComma, new Spring(0, 5).setAnchor(this.ctrlx, enumAnchorType.RIGHT), Spring.Centered, null, null, null,
                    null), lblComma);
            addComponent(new SpringsPlacing(this.ctrly, new Spring(0, 5).setAnchor(lblComma, enumAnchorType.RIGHT), Spring.Centered, new Spring(20, 0), null, null, null), ctrly);
        }

        @Override
        public int getPreferredH()
        {
            // Only the two fields count toward the height; the label and the comma are ignored.
            return Math.max(this.ctrlx.getPreferredH(), this.ctrly.getPreferredH());
        }
    }

}
