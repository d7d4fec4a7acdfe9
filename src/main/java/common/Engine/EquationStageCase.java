package common.Engine;

import common.MathNodes.INode;

/** handles cases such as:
 * 1/a < 5
 * 	case a<0: a > 1/5
 *  case a>0: a < 1/5
 * 
 *
 */
public class EquationStageCase {
	/**
	 * Each case pairs its conditions with the roots that hold under them.
	 */
	INode[] conditions; // e.g. a<0 or a>0. This could include more than one condition per case
	INode[] roots; // e.g. a > 1/5 or a < 1/5. This could include more than one root per case
}
