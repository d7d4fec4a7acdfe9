/*
 * Describes an action with candidate expected results, each with a comment, and the index of the
 * recommended candidate.
 */
package common.MathMagics.Engine;

import common.MathNodes.INode;

public class MathAction {

  public class MathActionOption {
    public INode expectedResult;
    public String comment;
  }
  public MathActionOption[] options;
  public int recommendedOption;
  public enumNodeAction action;

}
