/*
 * Returns a fixed complexity for any equation: difficulty 500 and the first math package when one
 * is present; the equation itself is never inspected.
 */
package common.MathMagics.Engine;

import common.Database.Complexity;
import common.Database.enumMathPackage;
import common.Engine.Equation;

public class ComplexityAnalyzer {
  
  public static Complexity analyze(Equation e) {
    common.Database.Complexity c = new common.Database.Complexity();
    if (enumMathPackage.values != null && enumMathPackage.values[0] != null) {
      c.mathPackage = enumMathPackage.values[0];
    }
    c.difficulty = 500;
    return c;
  }

}
