/*
 * Lets the user enter a circle as a center point (x, y) and a radius, using three decimal-only
 * ActionListCtrl fields arranged in spring-laid-out rows under a title. Key input arrives through
 * addIfPossible and goes to activeField. Clicks or index calls move activeField, and each real
 * change of it is followed by selectedChanged on every field's first line. Values come in as
 * strings or INode roots through setStrings and setRoots, and go out as parsed roots. The order is
 * always center x, center y, radius, which is also the order of ctrls and of the indexes used by
 * setError, setSelected and getStrings.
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

public class GeomCircleEqContainer extends Container implements IInputPanel {

    public int selectedIndex = -1;

    /**
     * Applied in the constructor as both margin and padding on all four sides, so content sits 20
     * px inside the panel's outer edge.
     */
    private int margin = 10;

    ActionListCtrl centerX = null;
    ActionListCtrl centerY = null;
    ActionListCtrl radius = null;
    /**
     * Target of typed input. It starts as centerX, setStrings and setRoots reset it to centerX,
     * and addIfPossible falls back to centerX if it is null.
     */
    ActionListCtrl activeField = null;
    /**
     * These IDs are given to the field constructors and matched case-insensitively by getPrompt
     * and getBLL.
     */
    public final String CenterXID = "centerX";
    public final String CenterYID = "centerY";
    public final String RadiusID = "radius";

    private Runnable onClose = null;

    Container linesContainer = null;

    /**
     * Holds the fields in the order centerX, centerY, radius, so index i here is slot i in
     * getStrings and toString.
     */
    Vector<ActionListCtrl> ctrls = new Vector<ActionListCtrl>();
    public Runnable onContentChanged = null;
    public int fontOffset = 0;
    public Form form = null;

    /**
     * drawFrame only picks the UIID; the background painter below fills white either way.
     */
    public GeomCircleEqContainer(Form form, int fontOffset, boolean drawFrame) {
        this.fontOffset = fontOffset;
        this.form = form;

        if (drawFrame) {
            setUIID("TextArea");
        } else {
            setUIID("TransparentLabel");
        }
        Style style = Utils.getStyleAllModes(this);
        style.setMargin(margin, margin, margin, margin);
        style.setPadding(margin, margin, margin, margin);
        // Whichever UIID was chosen, this painter fills the whole component bounds with white.
        style.setBgPainter(new Painter() {
            public void paint(Graphics g, Rectangle rect) {
                g.setColor(0xffffff);
                g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            }
        });

        this.setLayout(new SpringsLayout());

        //trasparent background for click events
        Button bg = new Button(" ");
        bg.setUIID("TransparentLabel");
        // Zero springs on four sides stretch the button over the whole panel. It is added first so
        // the other children are drawn above it.
        this.addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bg);


        // All three fields accept only decimal input and get an empty prompt; getPrompt supplies
        // "x", "y" and "rad" by ID instead.
        centerX = new ActionListCtrl(CenterXID, 1, form, fontOffset, true, this, enumInputPattern.Decimal);
        centerX.setPrompt("");
        ctrls.add(centerX);
        centerY = new ActionListCtrl(CenterYID, 1, form, fontOffset, true, this, enumInputPattern.Decimal);
        centerY.setPrompt("");
        ctrls.add(centerY);
        radius = new ActionListCtrl(RadiusID, 1, form, fontOffset, true, this, enumInputPattern.Decimal);
        radius.setPrompt("");
        ctrls.add(radius);
        activeField = centerX;

        // Stacks the title, the center row and the radius row vertically, and scrolls when they
        // are taller than the panel.
        linesContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        linesContainer.setScrollableY(true);
        this.addComponent(new SpringsPlacing(linesContainer, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), linesContainer);


        Label title = new Label("Circle equation");
        title.setUIID("TransparentLabel");
        Font font = enumDeviceSize.getCreditsFont().font;

        Utils.getStyleAllModes(title).setFont(font);
        linesContainer.addComponent(title);

        // Both rows get the same minimum left gap of 46 device-scaled pixels, so their labels line
        // up.
        PointCont lc1 = new PointCont(font, "Center Point: ", centerX, centerY, enumDeviceSize.pixelsOnDevice(46));
        linesContainer.addComponent(lc1);

        LTCont radiusLine = new LTCont("Radius: ", font, radius, enumDeviceSize.pixelsOnDevice(46));
        linesContainer.addComponent(radiusLine);
    }

    /**
     * Builds a row label in the given font with a preferred height of 1.2 × font height; for
     * example, a 20 px font gives 24.
     */
    private Label styleLabel(String txt, Font font) {
        Label lbl = new Label(txt);
        lbl.setUIID("TransparentLabel");
        Style lblStyle = Utils.getStyleAllModes(lbl);
        lblStyle.setFont(font);
        lblStyle.setAlignment(4);
        lbl.setPreferredH((int) (font.getHeight() * 1.2f));
        return lbl;
    }

    /**
     * E, Enter, New, or, and, / ÷ * × are swallowed: they return false and touch no field. Any
     * other key goes to activeField. A long backspace clears the field and returns true. A short
     * backspace on an empty line returns false with no error sound. A rejected key plays the error
     * sound, and an accepted one re-lays out the panel and returns true.
     */
    public boolean addIfPossible(String digit, boolean longClick) {
        boolean result = false;

        if (digit.compareTo("E") == 0) {
        } else if (digit.compareTo("Enter") == 0) {
        } else if (digit.compareTo("New") == 0) {
        } else if (digit.equalsIgnoreCase("or")) {
        } else if (digit.equalsIgnoreCase("and")) {
        } else if (digit.equalsIgnoreCase("/")) {
        } else if (digit.equalsIgnoreCase("÷")) {
        } else if (digit.equalsIgnoreCase("*")) {
        } else if (digit.equalsIgnoreCase("×")) {
        } else {
            if (activeField == null) {
                activeField = centerX;
            }
            if (digit.equalsIgnoreCase("<-") || digit.equalsIgnoreCase("←") || digit.equalsIgnoreCase("back")) {
                if (longClick) {
                    activeField.addIfPossible("clear", longClick);
                    calcPreferredH();
                    return true;
                } else {
                    if (activeField.getLine(0).isEmpty()) {
                        return result;
                    }
                }
            } else if (digit.equalsIgnoreCase("-") && activeField.getTypedStringCurrLine() != null && activeField.getTypedStringCurrLine().length() == 0) {
            }
            // A short backspace on a non-empty line and a leading "-" both fall through to here
            // like any other key.
            if (!activeField.addIfPossible(digit, longClick)) {
                Sound.error();
            } else {
                calcPreferredH();
                result = true;
            }
        }

        return result;
    }

    /**
     * Index 0, 1 or 2 marks the first item of centerX, centerY or radius; any other index changes
     * nothing and returns false.
     */
    public boolean setError(int index) {
        boolean result = true;
        if (index == 0) {
            centerX.getItemAt(0).setError();
        } else if (index == 1) {
            centerY.getItemAt(0).setError();
        } else if (index == 2) {
            radius.getItemAt(0).setError();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns a node only when the field parsed to exactly one root; an empty or multi-root field
     * gives null.
     */
    public INode getCenterX() {
        INode[] roots = centerX.getRoots();
        return (roots != null && roots.length == 1) ? roots[0] : null;
    }

    public INode getCenterY() {
        INode[] roots = centerY.getRoots();
        return (roots != null && roots.length == 1) ? roots[0] : null;
    }

    public INode getRadius() {
        INode[] roots = radius.getRoots();
        return (roots != null && roots.length == 1) ? roots[0] : null;
    }

    /**
     * Always three entries in the order x, y, radius, any of which may be null.
     */
    public INode[] getRoots() {
        INode[] roots = new INode[]{getCenterX(), getCenterY(), getRadius()};
        return roots;
    }

    public void clear() {
        for (int i = 0; i < ctrls.size(); i++) {
            ctrls.get(i).clear();
        }
    }

    /**
     * Needs exactly three entries. A null entry leaves that field as it was. Text is written
     * straight into the first line's label, then every field refreshes its selection with centerX
     * active. Returns true whenever the length check passes.
     */
    public boolean setStrings(String[] equations) {
        boolean result = false;
        if (equations == null || equations.length != 3) {
            return result;
        }
        if (equations[0] != null) {
            centerX.getLine(0).bll.setText(equations[0]);
        }
        if (equations[1] != null) {
            centerY.getLine(0).bll.setText(equations[1]);
        }
        if (equations[2] != null) {
            radius.getLine(0).bll.setText(equations[2]);
        }
        activeField = centerX;
        for (int i = 0; i < ctrls.size(); i++) {
            ctrls.get(i).getLine(0).selectedChanged();
        }
        result = true;

        return result;
    }

    /**
     * Same flow as setStrings, but each non-null node is written as its flat string.
     */
    public boolean setRoots(INode[] roots) {
        boolean result = false;
        if (roots == null || roots.length != 3) {
            return result;
        }
        if (roots[0] != null) {
            centerX.getLine(0).bll.setText(roots[0].toFlatString());
        }
        if (roots[1] != null) {
            centerY.getLine(0).bll.setText(roots[1].toFlatString());
        }
        if (roots[2] != null) {
            radius.getLine(0).bll.setText(roots[2].toFlatString());
        }
        activeField = centerX;
        for (int i = 0; i < ctrls.size(); i++) {
            ctrls.get(i).getLine(0).selectedChanged();
        }
        result = true;

        return result;
    }

    /**
     * Invalidating marks the panel for re-layout after the content changes; the return value is
     * always false.
     */
    public boolean calcPreferredH() {
        boolean result = false;
        invalidate();
        return result;
    }

    @Override
    public void deleteItem(Component item) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Only switches activeField when the item is one of the three fields. Unlike setSelected, it
     * does not call selectedChanged.
     */
    public void itemWasClicked(Component item) {
        for (int i = 0; i < ctrls.size(); i++) {
            if (item == ctrls.get(i)) {
                activeField = (ActionListCtrl) item;
                break;
            }
        }
    }

    /**
     * The first line of the active field, or null if there is no active field.
     */
    public BuilderListItem getSelectedItem() {
        return activeField != null ? activeField.getLine(0) : null;

    }

    public Form getForm() {
        return form;
    }

    /**
     * Does two independent things. First, if bll belongs to one of the fields, that field becomes
     * active and all fields refresh. Second, if another panel is active in InputManager, this
     * panel takes over and both panels are revalidated. Returns true only when that switch
     * happens, so it returns false when no panel was active at all.
     */
    public boolean setAsActiveCtrl(BuilderLineLabel bll) {
        if (bll != null) {
            boolean changed = false;

            for (int i = 0; i < ctrls.size(); i++) {
                ActionListCtrl ctrl = ctrls.get(i);
                if (ctrl.getLine(0) != null && ctrl.getLine(0).bll != null && ctrl.getLine(0).bll == bll) {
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
        boolean result = false;

        if (InputManager.getActivePanel() != null && this!=InputManager.getActivePanel()) {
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

    public int getFontOffset() {
        return fontOffset;
    }

    public int countSelectables() {
        return 2;
    }

    /**
     * An unknown ID gives an empty prompt.
     */
    public String getPrompt(String ID) {
        return ID.equalsIgnoreCase(CenterXID) ? "x" : ID.equalsIgnoreCase(CenterYID) ? "y" : ID.equalsIgnoreCase(RadiusID) ? "rad" : "";
    }

    /**
     * Out-of-range indexes are ignored, and the fields refresh only when the selection actually
     * moves.
     */
    public void setSelected(int index) {
        if (index >= 0 && index < ctrls.size()) {
            ActionListCtrl ctrl = ctrls.get(index);
            if (activeField != ctrl) {
                activeField = ctrl;
                for (int i = 0; i < ctrls.size(); i++) {
                    ctrls.get(i).getLine(0).selectedChanged();
                }
            }
        }
    }

    /**
     * Redraws the selection state of all fields without changing activeField.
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
    public enumInputType getInputPageType() {
        return enumInputType.GeomCircle;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ctrls.size(); i++) {
            if (i != 0) {
                sb.append("|");
            }
            ActionListCtrl ctrl = ctrls.get(i);
            INode[] roots = ctrl.getRoots();
            INode node = (roots != null ? roots[0] : null);
            sb.append(node == null ? "null" : node.toFlatString());
        }
        return sb.toString();
    }

    /**
     * Slots 0 to 2 hold the flat strings of x, y and radius, or "" when a field has no root; slots
     * 3 and 4 stay null.
     */
    public String[] getStrings() {
        String[] res = new String[5];
        for (int i = 0; i < ctrls.size(); i++) {
            ActionListCtrl ctrl = ctrls.get(i);
            INode[] roots = ctrl.getRoots();
            INode node = (roots != null ? roots[0] : null);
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
        return ID.equalsIgnoreCase(CenterXID) ? centerX.getLine(0).getBLL() : ID.equalsIgnoreCase(CenterYID) ? centerY.getLine(0).getBLL() : ID.equalsIgnoreCase(RadiusID) ? radius.getLine(0).getBLL() : null;
    }

    public Runnable getOnContentChanged() {
        return this.onContentChanged;
    }

    /**
     * One row with a text label followed by a control. The control's placing uses leftGap as a
     * minimum, and the label is anchored to the control's LEFT edge so it stays beside it.
     */
    private class LTCont extends Container {

        Component ctrl = null;
        Font font = null;
        Label lbl = null;

        public LTCont(String txt, Font font, Component ctrl, int leftGap) {
            setUIID("TransparentLabel");
            this.ctrl = ctrl;
            this.font = font;
            lbl = styleLabel(txt, font);

            this.setLayout(new SpringsLayout());
            //trasparent background for click events
            Button bg = new Button(" ");
            bg.setUIID("TransparentLabel");
            this.addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bg);
            this.addComponent(new SpringsPlacing(ctrl, null, Spring.Centered, new Spring(30, 0), null, new Spring(0, 25).setMin(leftGap), null), ctrl);
            if (lbl != null) {
                this.addComponent(new SpringsPlacing(lbl, new Spring(0, 25).setMin(leftGap), Spring.Centered, null, null, new Spring(0, 25).setAnchor(ctrl, enumAnchorType.LEFT), null), lbl);
            }

        }

        /**
         * The row is as tall as the taller of its control and label.
         */
        public int getPreferredH() {
            return Math.max(ctrl.getPreferredH(), lbl.getPreferredH());
        }
    }

    /**
     * A row with a title and a control that are positioned around a 50-unit spring, each
     * vertically centered.
     */
    private class LineCont extends Container {

        ActionListCtrl ctrl = null;
        Font font = null;

        public LineCont(String txt, Font font, ActionListCtrl ctrl, int leftGap) {
            setUIID("TransparentLabel");
            this.ctrl = ctrl;
            this.font = font;

            this.setLayout(new SpringsLayout());
            Label title = new Label(txt);
            title.setUIID("TransparentLabel");
            Utils.getStyleAllModes(title).setFont(font);
            //trasparent background for click events
            Button bg = new Button(" ");
            bg.setUIID("TransparentLabel");
            this.addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bg);
            this.addComponent(new SpringsPlacing(title, null, Spring.Centered, null, null, new Spring(50, 0), null), title);
            this.addComponent(new SpringsPlacing(ctrl, new Spring(50, 0), Spring.Centered, null, null, new Spring(0, 25).setMin(leftGap), null), ctrl);

        }

        /**
         * Control height plus half the font height; for example, 40 + 20 / 2 = 50.
         */
        public int getPreferredH() {
            return ctrl.getPreferredH() + font.getHeight() / 2;
        }
    }

    /**
     * Chains the label, the x field, a ", " label and the y field from left to right, each
     * anchored to the RIGHT edge of the one before it, so a wider x field pushes the y field
     * along.
     */
    private class PointCont extends Container {

        Component ctrlx = null;
        ActionListCtrl ctrly = null;
        Label lbl = null;

        public PointCont(Font font, String txt, Component ctrlx, ActionListCtrl ctrly, int leftGap) {
            setUIID("TransparentLabel");
            lbl = styleLabel(txt, font);
            this.ctrlx = ctrlx;
            this.ctrly = ctrly;

            this.setLayout(new SpringsLayout());
            //trasparent background for click events
            Button bg = new Button(" ");
            bg.setUIID("TransparentLabel");
            this.addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bg);

            this.addComponent(new SpringsPlacing(lbl, new Spring(0, 25).setMin(leftGap), Spring.Centered, null, null, new Spring(50, 0), null), lbl);
            this.addComponent(new SpringsPlacing(ctrlx, new Spring(0, 25).setAnchor(lbl, enumAnchorType.RIGHT), Spring.Centered, new Spring(20, 0), null, null, null), ctrlx);
            Label lblComma = styleLabel(", ", font);
            this.addComponent(new SpringsPlacing(lblComma, new Spring(0, 5).setAnchor(ctrlx, enumAnchorType.RIGHT), Spring.Centered, null, null, null, null), lblComma);
            this.addComponent(new SpringsPlacing(ctrly, new Spring(0, 5).setAnchor(lblComma, enumAnchorType.RIGHT), Spring.Centered, new Spring(20, 0), null, null, null), ctrly);
        }

        /**
         * Only the two fields count toward height; the labels are left out.
         */
        public int getPreferredH() {
            return Math.max(ctrlx.getPreferredH(), ctrly.getPreferredH());
        }
    }
}
