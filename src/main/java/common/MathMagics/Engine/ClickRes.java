/*
 * Pairs a click outcome with whether it counts as a step; the constructor replaces both field
 * defaults.
 */
package common.MathMagics.Engine;

public class ClickRes {
  public enumClickRes res = enumClickRes.UNHANDLED;
  public boolean countAsStep = false;
  public ClickRes(enumClickRes res_, boolean countAsStep_) {
    res = res_;
    countAsStep = countAsStep_;
  }
}
