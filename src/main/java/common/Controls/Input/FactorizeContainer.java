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
 * Input panel for prime factorization with a single integer field "first". Every selection and
 * edit path forces the active field back to that field.
 */
public class FactorizeContainer extends Container implements IInputPanel {

//#region Default Settings

    // Default Panel Margin
    private int margin = 10;

    public int selectedIndex = -1;
    ActionListCtrl first = null;

    ActionListCtrl activeField = null;

    /**
     * This id is passed to the ActionListCtrl; getPrompt and getBLL match against the literal
     * "first", so both must stay equal to it.
     */
    public final String FirstID = "first";

    private Runnable onClose = null;

    Container linesContainer = null;

    public Runnable onContentChanged = null;

    public int getFontOffset() { return fontOffset; }
    public int fontOffset;

    public Form form;

    /**
     * Creates the Input Panel for the Prime Factorization.
     * It shows one Field, in which only Integers are Allowed
     *
     * @param form The current form
     * @param fontOffset The, to the default font size added amount of fontSize.
     */
    public FactorizeContainer(Form form, int fontOffset, boolean drawFrame) {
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
                g.setColor(0xffffff);
                g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            }
        });

        setLayout(new SpringsLayout());

        // invisible Button that occupies the whole Container
        Button bg = new Button(" ");
        bg.setUIID("TransparentLabel");
        // Added before linesContainer so it sits underneath it. Stretched to all four edges, it
        // fills the panel wherever the lines leave space.
        addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bg);

        // The pattern restricts the field to integer input. The child gets this panel as its
        // owner, so it reports selection changes back here.
        first = new ActionListCtrl(FirstID, 1, this.form, getFontOffset(), true, this, enumInputPattern.IntNumber);
        first.setPrompt("");

        // The field is active from the start, so key input works before the user taps anything.
        activeField = first;

        linesContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        linesContainer.setScrollableY(true);
        // Fills the whole panel. The title and field scroll vertically when they are taller than
        // the panel.
        addComponent(new SpringsPlacing(linesContainer, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), linesContainer);

        Label title = new Label("Prime Factorization");
        title.setUIID("TransparentLabel");
        Font font = enumDeviceSize.getCreditsFont().font;
        Utils.getStyleAllModes(title).setFont(font);

        linesContainer.addComponent(title);
        linesContainer.addComponent(first);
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

        // These keys are left for the caller to handle. Returning false here skips the error sound
        // further down.
        if (ch.compareTo("E") == 0 || ch.compareTo("Enter") == 0 || ch.compareTo("New") == 0){
            return false;
        }

        // A null active field falls back to the only field, so input is never dropped.
        if (activeField == null) { activeField = first; }

        // Delete one char from the string
        if (ch.equalsIgnoreCase("<-") || ch.equalsIgnoreCase("←") || ch.equalsIgnoreCase("back")) {

            // if long click, this is an action to delete everything
            if(repeatedCall) {
                // A repeated (long-press) backspace clears the field instead of deleting one
                // character. It always reports success, even when the field was already empty.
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
            // Plays only for rejected input. Empty-field backspaces and the reserved keys return
            // earlier.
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
        boolean returnVal = false;

        // Only index 0 exists here. Any other index leaves the field unchanged and returns false.
        if (index == 0) {
            ((BuilderListItem) first.getItemAt(0)).setError();
            returnVal = true;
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
        // Yields null unless the field parses to exactly one root, so empty or multi-part input
        // counts as no value.
        return (roots != null && roots.length == 1) ? roots[0] : null;
    }

    /**
     * All stored INode's
     */
    public INode[] getRoots() {

        INode s = getFirst();

        // Always one element. It holds null when getFirst found no single root.
        INode[] rootsFinal = new INode[]{s};

        return rootsFinal;
    }

    /**
     * Clears all content
     */
    public void clear() {
        if (first != null && first.getLine(0) != null && first.getLine(0).bll != null) {
            first.getLine(0).bll.clear();
        }
    }

    /**
     * Loads the specified INode
     *
     * @return true if the convert was successful
     */
    public boolean setRoots(INode[] roots) {
        boolean ret = false;

        if (roots != null) {
            // Arrays of length 1 or 2 are accepted. Only index 0 is used, so a second entry is
            // ignored.
            if (roots.length == 0 || roots.length > 2) {
                return ret;
            }

            if (roots[0] != null) {
                // A null first entry keeps the current text but still selects the field and
                // returns true.
                first.getLine(0).bll.setText(roots[0].toFlatString());
            }

            activeField = first;
            // Refreshes the field display after its text or selection changed.
            first.getLine(0).selectedChanged();

            ret = true;
        }

        // A null array returns false and changes nothing.
        return ret;
    }

    /**
     * Invalidates the layout so the preferred height gets recalculated
     */
    public boolean calcPreferredH() {
        // Only marks the layout invalid for the next layout pass. The return value is always
        // false.
        invalidate();
        return false;
    }

    public void deleteItem(Component item) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void itemWasClicked(Component lineContainer) {
        // Force Reset
        activeField = first;
    }

    public BuilderListItem getSelectedItem() {
        return first != null ? first.getLine(0) : null;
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

            if(first != null) {
                // Compared by reference, so only the label of this panel's own field makes it
                // active.
                if (first.getLine(0).bll == bll) {
                    activeField = first;
                    repaint = true;
                }
            }

            if(repaint){
                first.getLine(0).selectedChanged();
            }
        }


        // Switches the global active panel only when another panel is currently active. With no
        // active panel at all, nothing is registered and the method returns false.
        if(InputManager.getActivePanel() != null && this != InputManager.getActivePanel()){

            IInputPanel oldPanel = InputManager.getActivePanel();

            // set the new active ctrl in the InputManager
            InputManager.setActivePanel(this);

            // if there was already an Editor Open, reload the content again with a repaint prompt
            if(oldPanel != null) {
                // Revalidates the previous panel so it redraws as inactive.
                oldPanel.revalidate();
            }

            // reload this also
            this.revalidate();

            r = true;
        }

        return r;
    }

    public int countSelectables() {
        // Reports 2 although there is only one field. setSelected ignores the index, so either
        // value selects "first".
        return 2;
    }

    public String getPrompt(String fieldName){
        return ((fieldName.equalsIgnoreCase("first")) ? "number" : "");
    }

    public void setSelected(int newIndex) {

        // Only if the value has changed, repaint
        if(activeField != first) {
            activeField = first;
            first.getLine(0).selectedChanged();
        }
    }

    public void forceRefresh() {
        first.getLine(0).selectedChanged();
    }

    /**
     * Sets a Runnable, that gets triggered as soon as the user clicks close
     */
    public void setOnClose(Runnable r){
        onClose = r;
    }

    public enumInputType getInputPageType() {
        return enumInputType.Factorization;
    }

    public String toString() {

        INode first = getFirst();

        // Matches the text form of GCDContainer, where a missing value prints as "null".
        return first == null ? "null" : first.toFlatString();
    }

    public String[] getStrings(){
        INode first = getFirst();

        String[] res = new String[1];
        if(first == null){
            // An empty or unparsable field gives an empty string, never null.
            res[0] = "";
        } else {
            res[0] = first.toFlatString();
        }

        return res;
    }

    public boolean drawPrompts(){
        return true;
    }

    public BuilderLineLabel getBLL(String id) {
        // Compared case-insensitively. Any other id returns null.
        return id.equalsIgnoreCase("first") ? first.getLine(0).getBLL() : null;
    }

    public boolean setStrings(String[] strings) {
        return first.setStrings(strings, 0);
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
            // The control starts at the same 50 spring where the caption ends. Its right spring is
            // never smaller than leftGap.
            addComponent(new SpringsPlacing(ctrl, new Spring(50f, 0f), Spring.Centered, null, null, new Spring(0f, 25f).setMin(leftGap), null), ctrl);

        }

        /**
         * Gets the Prefered Height
         * @return Prefered Height
         */
        public int getPreferredH(){
            // Adds half the caption font height as vertical room around the control. For example,
            // a 40px control with a 20px font gives 50.
            return ctrl.getPreferredH() + (int)(font.getHeight()/2f);
        }

    }

//#endregion

}
