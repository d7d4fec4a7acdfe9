/*
 * Finger command that targets a node, a launch point, or the gap between two nodes, tagged by a
 * point type. The constructor stores its node as left; the factories build the launch case with no
 * node and the between case with both neighbours.
 */
package common.MathMagics.Display.Finger;

import common.MathNodes.INode;

public class MoveToCommand implements IFingerCommand {
  
  /**
   * Hand-made enum: the constructor is private, so only these five static instances exist, each
   * with an int value and a display name.
   */
  public static class enumNodePointType {
    public static enumNodePointType drag = new enumNodePointType(0, "drag");
    public static enumNodePointType over = new enumNodePointType(1, "over");
    public static enumNodePointType under = new enumNodePointType(-1, "under");
    public static enumNodePointType launch = new enumNodePointType(3, "launch");
    public static enumNodePointType between = new enumNodePointType(2, "between");
    
    private int val = 0;
    private String name = "";
    private enumNodePointType(int val_, String name_) {
      val = val_;
      name = name_;
    }
    public int getValue() {
      return val;
    }
    public String toString() {
      return name;
    }
  }
  
  INode right;
  INode left;
  public MoveToCommand(INode node, enumNodePointType pointType) {
    left = node;
    this.pointType = pointType;
  }
  
  public static MoveToCommand toLaunchPoint() {
    MoveToCommand com = new MoveToCommand(null, enumNodePointType.launch);
    return com;
  }
  
  public static MoveToCommand clickBetween(INode left, INode right) {
    MoveToCommand com = new MoveToCommand(null, enumNodePointType.between);
    com.left = left;
    com.right = right;
    return com;
  }
  
  
  /**
   * Java runs field initializers before the constructor body, so the constructor's argument always
   * replaces this drag default.
   */
  enumNodePointType pointType = enumNodePointType.drag;
  /**
   * Instance ints that match the values of drag, over and under.
   */
  public final int drag = 0;
  public final int over = 1;
  public final int under = -1;
}
