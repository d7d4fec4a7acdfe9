/*
 * Package-private holder grouping a root index, a name, an expression node and a variable node,
 * set once by the constructor.
 */
package common.MathMagics.Engine;

import common.MathNodes.INode;

class AssignableVar {
  public int rootNum;
  public String name;
  public INode expNode;
  public INode varNode;
  public AssignableVar(int rootNum_, String name_, INode expNode_, INode varNode_) {
    rootNum = rootNum_;
    name = name_;
    expNode = expNode_;
    varNode = varNode_;
  }

}
