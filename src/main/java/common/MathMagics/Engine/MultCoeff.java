/*
 * Holds an expression and its power as clones, compares two such pairs part by part, either
 * exactly or by equivalence, and rebuilds the pair as an Exp from fresh clones.
 */
package common.MathMagics.Engine;

import common.MathNodes.Exp;
import common.MathNodes.INode;

public class MultCoeff {
  public INode expression = null;
  public INode power = null;
  public MultCoeff(INode expr, INode p) {
    expression = expr.Clone();
    // A null power is left null.
    if (p != null) {
      power = p.Clone();
    }
  }
  public boolean isEqual(MultCoeff mc) {
    return expression.isEqual(mc.expression) && power.isEqual(mc.power);
  }
  
  public boolean isEquivalent(MultCoeff mc) {
    return expression.isEquivalent(mc.expression) && power.isEquivalent(mc.power);
  }
  
  public INode toExp() {
    return new Exp(expression.Clone(), power.Clone());
  }
}
