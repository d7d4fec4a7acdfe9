package common.Engine.Solver;

//Hint finger move, used by paths. We need this here so the user will see the
//finger moved to some point only to indicate he's supposed to drag the finger
//to some other position. Something like this.
//at the very least - we need to differ between moving a basic object to some other
//point on user screen, to indicate action like copy/paste etc
public class enumFingerMoveType {
    /**
     * This is a closed set of instances behind a private constructor, so identity comparison with
     * == is valid. Each val is a distinct number from 0 to 4.
     */
    public static final enumFingerMoveType toOtherSideOver = new enumFingerMoveType("ToOtherSideOver", 0); //Move from a template to other side if equation, over "="
    public static final enumFingerMoveType toOtherSideUnder = new enumFingerMoveType("ToOtherSideUnder", 1); //Move from a template to other side if equation, under "="
    public static final enumFingerMoveType path = new enumFingerMoveType("Path", 2); //Move along an arbitrary path, from point A to point B in a transition of 2 seconds.
    /**
     * The names are not consistently capitalized ("ToOtherSideOver", "Path" versus "click",
     * "error"), so code that matches on toString must use the exact spelling.
     */
    public static final enumFingerMoveType click = new enumFingerMoveType("click", 3);
    public static final enumFingerMoveType error = new enumFingerMoveType("error", 4); //Finger moves towards the consequent action button and flashes.

    private String name;
    private int val;

    private enumFingerMoveType(String text, int val) {
        name = text;
        this.val = val;
    }

    public int getValue() {
        return val;
    }

    public String toString() {
        return name;
    }
}
