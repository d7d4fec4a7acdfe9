/*
 * Defines a fixed set of three list-action commands, each with a number and a title. The private
 * constructor allows no other instances, and toString gives the title for display.
 */
package common.Controls;

public class enumActionListCommand {

    public static final enumActionListCommand NewCommand = new enumActionListCommand(1, "New");
    public static final enumActionListCommand ClearCommand = new enumActionListCommand(2, "Clear");
    public static final enumActionListCommand DeleteCommand = new enumActionListCommand(3, "Delete");
    int val;
    String title;

    private enumActionListCommand(int val, String title) {
        this.val = val;
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
