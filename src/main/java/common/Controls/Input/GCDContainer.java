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

/**
 * Input panel for GCD/LCM with two integer fields, "first" and "second", each shown in its own
 * captioned line.
 */
public class GCDContainer extends Container implements IInputPanel {

//#region Default Settings

    // Default Panel Margin
    private int margin = 10;

    // Gap insets for text elements
    public final static int RightGap = 46;

    public int selectedIndex = -1;
    ActionListCtrl first = null;
    ActionListCtrl second = null;

    ActionListCtrl activeField = null;

    /**
     * These ids are passed to the controls and matched again in getPrompt and getBLL, so they must
     * stay in sync.
     */
    public final String FirstID = "first";
    public final String SecondID = "second";

    private Runnable onClose = null;

    Container linesContainer = null;

    public Runnable onContentChanged = null;

    public int getFontOffset() { return fontOffset; }
    public int fontOffset;

    public Form form;

    /**
     * Creates the Input Panel for the GCD/LCM calculation.
     * It shows two Fields: First and Second Number, in both only Integers are Allowed
     *
     * @param form The current form
     * @param fontOffset The, to the default font size added amount of fontSize.
     */
    public GCDContainer(Form form, int fontOffset, boolean drawFrame) {
        this.fontOffset = fontOffset;
        this.form = form;

        if(drawFrame) {
            setUIID("TextArea");
        } else {
            setUIID("TransparentLabel");
        }

        Style style = Utils.getStyleAllModes(this);
        style.setMargin(margin, margin, margin, margin);
        style.setPadding(margin, margin, margin, margin);
        style.setBgPainter(new Painter() {
            @Override
            public void paint(Graphics g, Rectangle rect) {
                // Solid color
                g.setColor( 0xffffff);
                g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            }
        });

        setLayout(new SpringsLayout());

        // invisible Button that occupies the whole Container
        Button bg = new Button(" ");
        bg.setUIID("TransparentLabel");
        // Added first so it lies underneath the lines container and fills the panel's whole area.
        addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bg);

        first = new ActionListCtrl(FirstID, 1, this.form, getFontOffset(), true, this, enumInputPattern.IntNumber);
        first.setPrompt("");
        second = new ActionListCtrl(SecondID, 1, this.form, getFontOffset(), true, this, enumInputPattern.IntNumber);
        second.setPrompt("");

        // Key input goes to the first field until another one is selected.
        activeField = first;

        linesContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        linesContainer.setScrollableY(true);
        addComponent(new SpringsPlacing(linesContainer, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), linesContainer);

        Label title = new Label("Calculate GCD/LCM");
        title.setUIID("TransparentLabel");
        Font font = enumDeviceSize.getCreditsFont().font;
        Utils.getStyleAllModes(title).setFont(font);

        // The title comes first, followed by the two lines in field order. setSelected uses index
        // 0 for the first field and 1 for the second.
        linesContainer.addComponent(title);

        // Both lines use the same font and gap, so their captions and fields line up.
        LineCont lc1 = new LineCont("First Number: ",

                font,
                first,
                enumDeviceSize.pixelsOnDevice(RightGap)
        );
        linesContainer.addComponent(lc1);


        LineCont lc2 = new LineCont("Second Number: ",
                font,
                second,
                enumDeviceSize.pixelsOnDevice(RightGap)
        );
        linesContainer.addComponent(lc2);

    }

//#endregion

//#region Calculator Methods

    /**
     * Adds a Char to the selected Textbox, only if the char is accepted by it
     *
     * @param ch the char that should get added
     *
     * @return whether the char could get accepted
     */
    public boolean addIfPossible(String ch, boolean repeatedCall) {
        boolean returnVal = false;

        // Reserved keys are returned to the caller without any error sound.
        if (ch.compareTo("E") == 0 || ch.compareTo("Enter") == 0 || ch.compareTo("New") == 0){
            return false;
        }

        // Falls back to the first field when nothing is active.
        if (activeField == null) { activeField = first; }


        // Delete one char from the string
        if (ch.equalsIgnoreCase("<-") || ch.equalsIgnoreCase("←") || ch.equalsIgnoreCase("back")) {

            // if long click, this is an action to delete everything
            if(repeatedCall) {
                // A long backspace clears only the active field and always reports success.
                activeField.addIfPossible("clear", repeatedCall);
                // calculate and revalidate preferred height
                calcPreferredH();
                return true;
            } else { // otherwise short click to remove only the next char

                // If there is at least one char, remove it. Otherwise do nothing
                if (activeField.getLine(0).isEmpty()) {
                    return returnVal;
                }
            }

        }

        // if we could add or remove the char
        returnVal = activeField.addIfPossible(ch, repeatedCall);

        if(!returnVal) {
            // Plays only when the field rejected the character.
            Sound.error(); // Wrong char to add
        } else {
            calcPreferredH(); // calculate and revalidate preferred height

        }

        return returnVal;
    }

    /**
     * Sets the given line of the Container into an Error State
     *
     * @param index    the index of the line
     */
    public boolean setError(int index) {
        // Starts as true. Only indexes other than 0 and 1 turn it false.
        boolean returnVal = true;

        if (index == 0) {
            ((BuilderListItem) first.getItemAt(0)).setError();
        }  else if (index == 1) {
            ((BuilderListItem) second.getItemAt(0)).setError();
        }
        else {
            returnVal = false;
        }

        return returnVal;
    }

    /**
     * Gets the stored INode of the first control.
     *
     * @return the node
     */
    public INode getFirst() {
        INode[] roots = first.getRoots();
        // Yields null unless the field parsed to exactly one node.
        return (roots != null && roots.length == 1) ? roots[0] : null;
    }

    /**
     * Gets the stored INode of the second control.
     *
     * @return the node
     */
    public INode getSecond() {
        INode[] roots = second.getRoots();
        return (roots != null && roots.length == 1) ? roots[0] : null;
    }

    /**
     * All stored INode's
     */
    public INode[] getRoots() {

        INode s = getFirst();
        INode s2 = getSecond();

        // Always two slots in field order. Either slot may be null.
        INode[] rootsFinal = new INode[]{s, s2};

        return rootsFinal;
    }

    /**
     * Clears all content
     */
    public void clear() {
        if (first != null && first.getLine(0) != null && first.getLine(0).bll != null) {
            first.getLine(0).bll.clear();
        }
        if (second != null && second.getLine(0) != null && second.getLine(0).bll != null) {
            second.getLine(0).bll.clear();
        }
    }

    public boolean setStrings(String[] roots){
        boolean ret = true;

        if (roots != null) {
            // Arrays of length 1 or 2 are accepted. With length 1, the second field keeps its
            // text.
            if (roots.length == 0 || roots.length > 2) {
                return false;
            }

            // A null entry leaves that field's text unchanged.
            if (roots[0] != null) {
                first.getLine(0).bll.setText(roots[0]);
            }

            if(roots.length > 1 && roots[1] != null) {
                second.getLine(0).bll.setText(roots[1]);
            }

            // Selection is reset to the first field, and both fields are refreshed so their
            // highlight matches.
            activeField = first;
            first.getLine(0).selectedChanged();
            second.getLine(0).selectedChanged();
        } else {
            ret = false;
        }
        // A null array returns false and changes nothing.
        return ret;
    }

    /**
     * Loads the specified INode
     *
     * @return true if the setup was successful
     */
    public boolean setRoots(INode[] roots) {
        boolean ret = true;

        if (roots != null) {
            // Same length rules as setStrings. Each node is stored through its flat string form.
            if (roots.length == 0 || roots.length > 2) {
                return false;
            }

            if (roots[0] != null) {
                first.getLine(0).bll.setText(roots[0].toFlatString());
            }

            if(roots.length > 1 && roots[1] != null) {
                second.getLine(0).bll.setText(roots[1].toFlatString());
            }

            activeField = first;
            first.getLine(0).selectedChanged();
            second.getLine(0).selectedChanged();
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Invalidates the layout so the preferred height gets recalculated
     */
    public boolean calcPreferredH() {
        // Only marks the layout invalid. The return value is always false.
        invalidate();
        return false;
    }

    public void deleteItem(Component item) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void itemWasClicked(Component lineContainer) {


        // Compared by reference with the ActionListCtrls. Any other component leaves the selection
        // unchanged.
        if (lineContainer == first) {
            activeField = first;
        } else if (lineContainer == second) {
            activeField = second;
        }
    }

    public BuilderListItem getSelectedItem() {
        // Follows the active field, so it may return the second field's item.
        return activeField != null ? activeField.getLine(0) : null;
    }

    public Form getForm() {
        return this.form;
    }

//#endregion

//#region IInputPanel Impelemntation

    public boolean setAsActiveCtrl(BuilderLineLabel bll) {
        boolean r = false;

        if (bll != null) {
            boolean repaint = false;

            // Reference match against each field's label. The first field wins if both match.
            if (first != null && first.getLine(0).bll == bll) {
                activeField = first;
                repaint = true;
            } else if (second != null && second.getLine(0).bll == bll) {
                activeField = second;
                repaint = true;
            }

            // Both fields are refreshed so the old one loses its highlight and the new one gains
            // it.
            if(repaint){
                first.getLine(0).selectedChanged();
                second.getLine(0).selectedChanged();
            }

        }


        // Takes the global active-panel slot only from a different panel that is already active.
        // It returns true only in that case.
        if(InputManager.getActivePanel() != null && this != InputManager.getActivePanel()){

            IInputPanel oldPanel = InputManager.getActivePanel();

            // set the new active ctrl in the InputManager
            InputManager.setActivePanel(this);

            // if there was already an Editor Open, reload the content again with a repaint prompt
            if(oldPanel != null) {
                // Redraws the previous panel in its inactive state.
                oldPanel.revalidate();
            }

            // reload this also
            this.revalidate();

            r = true;
        }

        return r;
    }

    public int countSelectables() {
        // The two fields, index 0 for the first and 1 for the second.
        return 2;
    }

    public String getPrompt(String fieldName){
        return ((fieldName.equalsIgnoreCase("first")) ? "number" :
                (fieldName.equalsIgnoreCase("second")) ? "number" : "");
    }

    public void setSelected(int newIndex) {

        // If first is requested
        if(newIndex == 0) {
            // Only if the value has changed, repaint
            if(activeField != first) {
                activeField = first;
                first.getLine(0).selectedChanged();
                second.getLine(0).selectedChanged();
            }

        } else if (newIndex == 1) {
            // Only if the value has changed, repaint
            if(activeField != second) {
                activeField = second;
                first.getLine(0).selectedChanged();
                second.getLine(0).selectedChanged();
            }
        }

    }

    public void forceRefresh() {
        first.getLine(0).selectedChanged();
        second.getLine(0).selectedChanged();
    }

    /**
     * Sets a Runnable, that gets triggered as soon as the user clicks close
     */
    public void setOnClose(Runnable r){
        onClose = r;
    }

    public enumInputType getInputPageType() {
        return enumInputType.GCD;
    }

    public String toString() {

        INode first = getFirst();
        INode second = getSecond();

        // Joins both values with "|". A missing value prints as "null", for example "12|null".
        return (first == null ? "null" : first.toFlatString()) + "|" + (second == null ? "null" : second.toFlatString());
    }

    public String[] getStrings(){
        INode first = getFirst();
        INode second = getSecond();


        // Always two entries in field order. Missing values become "".
        String[] res = new String[2];
        if(first == null){
            res[0] = "";
        } else {
            res[0] = first.toFlatString();
        }
        if(second == null){
            res[1] = "";
        } else {
            res[1] = second.toFlatString();
        }

        return res;
    }

    public boolean drawPrompts(){
        return true;
    }

    public BuilderLineLabel getBLL(String id) {
        // Uses the id constants, ignoring case. Unknown ids and null give null.
        return FirstID.equalsIgnoreCase(id) ? first.getLine(0).getBLL() :
                SecondID.equalsIgnoreCase(id) ? second.getLine(0).getBLL() :
                        null;
    }

    public Runnable getOnContentChanged() { return onContentChanged; }


//#endregion

//#region Instance Classes

    /**
     * A Container that adds a caption with a customizable font to a line
     */
    private class LineCont extends Container {

        ActionListCtrl ctrl = null;
        Font font = null;

        /**
         * Creates a Line
         * @param txt Caption to be displayed in front of the ctrl
         * @param font Font that shall be used for the height and size of the caption
         * @param ctrl the ActionListControl for the LineCont
         */
        public LineCont(String txt, Font font, ActionListCtrl ctrl, int leftGap){

            setUIID("TransparentLabel");

            this.ctrl = ctrl;
            this.font = font;

            setLayout(new SpringsLayout());

            Label title = new Label(txt);
            title.setUIID("TransparentLabel");
            Utils.getStyleAllModes(title).setFont(font);

            // invisible Button that occupies the whole Container
            Button bg = new Button(" ");
            bg.setUIID("TransparentLabel");
            addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bg);

            // place title and controls
            addComponent(new SpringsPlacing(title, null, Spring.Centered, null, null, new Spring(50f, 0f), null), title);
            // The right spring never drops below leftGap, which keeps space free beside the field.
            addComponent(new SpringsPlacing(ctrl, new Spring(50f, 0f), Spring.Centered, null, null, new Spring(0f, 25f).setMin(leftGap), null), ctrl);
        }


        /**
         * Gets the Prefered Height
         * @return Prefered Height
         */
        public int getPreferredH(){
            // Adds half the caption font height. For example, a 40px control with a 20px font
            // gives 50.
            return ctrl.getPreferredH() + (int)(font.getHeight()/2f);
        }

    }


//#endregion

}
