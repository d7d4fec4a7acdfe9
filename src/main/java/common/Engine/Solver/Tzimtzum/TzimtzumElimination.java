/*
 * Decides how two numeric factors, c at son index term1 and d at son index term2, can cancel or be
 * reduced together. It returns a TzimtzumElimination holding a type code and two TzimtzumTarget
 * entries, each saying whether the whole son, only its Mone or only its Mechane is affected.
 * create tests cases in a fixed order and returns on the first match, so earlier checks win:
 * equality or inverse, then matching Mone or Mechane parts, then a shared gcd. When op1 and op2
 * differ, c and d are compared directly; when they match, d is compared with c's inverse and parts
 * are cross-matched.
 */
package common.Engine.Solver.Tzimtzum;

import common.MathNodes.INode;
import common.MathNodes.NumType;
import common.MathNodes.Op;

public class TzimtzumElimination {
    /**
     * Stays NONE only on an instance built directly; every return path of create sets a type
     * first.
     */
    public int eliminationType = NONE;
    public TzimtzumTarget target1 = null;
    public TzimtzumTarget target2 = null;

    /**
     * NONE is 10, apart from the codes 1 to 4 that create assigns.
     */
    public static final int NONE = 10;
    public static final int ELIMINATION = 1;
    public static final int ELIMINATION_W_SIGN = 2;
    public static final int TZIMTZUM_W_ELIMINATION = 3;
    public static final int TZIMTZUM = 4;

    /**
     * c and d must be non-null because both are dereferenced at once; term1node and term2node are
     * only stored in the targets. Returns null when no rule matches: for example, op1 differs from
     * op2, neither value is a fraction, they are not equal, and their gcd is 1 or -1.
     */
    public static TzimtzumElimination create(final int term1,final NumType c,final INode term1node,final Op op1,final int term2,final NumType d,final INode term2node,final Op op2){
        // sameSign only chooses between ELIMINATION and ELIMINATION_W_SIGN; the targets never
        // depend on it.
        final boolean sameSign = c.sign() == d.sign();
        if (op1!=op2) {
            // Equal values cancel whole: c=3 and d=3 give ELIMINATION with ALL on both sons.
            if (c.isEqual(d)) {
                final TzimtzumElimination cel = new TzimtzumElimination();
                cel.eliminationType = ELIMINATION;
                cel.target1 = new TzimtzumTarget(term1node, term1,TzimtzumTarget.ALL);
                cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.ALL);
                return cel;
            }

            if (c.isFrac()) {
                // c's Mone is targeted. d is targeted whole when its Mechane is 1, because
                // MONE_ONLY there would leave a son valued 1.0 in the chain instead of removing
                // it.
                if (c.GetMoneAsFrac() == d.GetMoneAsFrac()) {
                    final TzimtzumElimination cel = new TzimtzumElimination();
                    cel.eliminationType = sameSign ? ELIMINATION : ELIMINATION_W_SIGN;
                    cel.target1 = new TzimtzumTarget(term1node, term1,TzimtzumTarget.MONE_ONLY);
                    if (d.Mechane == 1)
                        cel.target2 = new TzimtzumTarget(term2node, term2,TzimtzumTarget.ALL);
                    else
                        cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.MONE_ONLY);
                    return cel;
                }
                else if (d.isFrac() && c.Mechane == d.Mechane) {
                    final TzimtzumElimination cel = new TzimtzumElimination();
                    cel.eliminationType = sameSign ? ELIMINATION : ELIMINATION_W_SIGN;
                    cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.MECHANE_ONLY);
                    cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.MECHANE_ONLY);
                    return cel;
                }
            } else {
                // Mirror of the case above with the roles swapped: d supplies the fraction and its
                // Mone, and c's Mechane decides between ALL and MONE_ONLY.
                if (d.isFrac() && c.GetMoneAsFrac() == d.GetMoneAsFrac()) {
                    final TzimtzumElimination cel = new TzimtzumElimination();
                    cel.eliminationType = sameSign ? ELIMINATION : ELIMINATION_W_SIGN;
                    cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.MONE_ONLY);
                    if (c.Mechane == 1)
                        cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.ALL);
                    else
                        cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.MONE_ONLY);
                    return cel;
                }
            }
            // A gcd other than 1 or -1 marks a common factor. When the gcd equals c or d, the type
            // is TZIMTZUM_W_ELIMINATION; otherwise it is TZIMTZUM. For example, a gcd of 2 with
            // c=2 and d=6 equals c, while with c=4 and d=6 it equals neither.
            final NumType gcdOfAB = NumType.gcd(c,d);
            if (!gcdOfAB.isOneOrMinusOne()) {
                final TzimtzumElimination cel = new TzimtzumElimination();
                cel.eliminationType = gcdOfAB.isEqual(c) || gcdOfAB.isEqual(d) ? TZIMTZUM_W_ELIMINATION : TZIMTZUM;
                cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.ALL);
                cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.ALL);
                return cel;
            }

            // Int gcd of the two Mones; only results above 1 count. The type follows the same
            // equal-to-either rule as above, and d is targeted whole when its Mechane is 1.
            if (c.isFrac()) {
                final int gcdOfMone = NumType.gcd(c.GetMoneAsFrac(), d.GetMoneAsFrac());
                if (gcdOfMone > 1) {
                    final TzimtzumElimination cel = new TzimtzumElimination();
                    cel.eliminationType = gcdOfMone == c.GetMoneAsFrac() || gcdOfMone == d.GetMoneAsFrac() ? TZIMTZUM_W_ELIMINATION : TZIMTZUM;
                    cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.MONE_ONLY);
                    if (d.Mechane == 1)
                        cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.ALL);
                    else
                        cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.MONE_ONLY);
                    return cel;
                }
                else if (d.isFrac()) {
                    // Here the type is ELIMINATION when the Mechane gcd equals either Mechane and
                    // ELIMINATION_W_SIGN otherwise. sameSign is not consulted.
                    final int gcdOfMechane = NumType.gcd(c.Mechane, d.Mechane);
                    if (gcdOfMechane > 1) {
                        final TzimtzumElimination cel = new TzimtzumElimination();
                        cel.eliminationType = gcdOfMechane == c.Mechane || gcdOfMechane == d.Mechane ? ELIMINATION : ELIMINATION_W_SIGN;
                        cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.MECHANE_ONLY);
                        cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.MECHANE_ONLY);
                        return cel;
                    }
                }
            }
            else {
                // c is not a fraction and d is: the same Mone gcd test, with d's Mone targeted and
                // c's Mechane choosing between ALL and MONE_ONLY.
                if (d.isFrac()) {
                    final int gcdOfMone = NumType.gcd(c.GetMoneAsFrac(), d.GetMoneAsFrac());
                    if (gcdOfMone > 1) {
                        final TzimtzumElimination cel = new TzimtzumElimination();
                        cel.eliminationType = gcdOfMone == c.GetMoneAsFrac() || gcdOfMone == d.GetMoneAsFrac() ? TZIMTZUM_W_ELIMINATION : TZIMTZUM;
                        cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.MONE_ONLY);
                        if (c.Mechane == 1)
                            cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.ALL);
                        else
                            cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.MONE_ONLY);
                        return cel;
                    }
                }
            }
        }
        else
        {
            // With equal ops, the pair cancels whole when d equals c.getInverse().
            if (d.isEqual(c.getInverse())) {
                final TzimtzumElimination cel = new TzimtzumElimination();
                cel.eliminationType = sameSign ? ELIMINATION : ELIMINATION_W_SIGN;
                cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.ALL);
                cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.ALL);
                return cel;
            }

            if (c.isFrac()) {
                // Cross match: c's Mechane equals d's Mone, so c loses its Mechane and d loses its
                // Mone, or all of d when its Mechane is 1. The type here is always ELIMINATION.
                if (c.Mechane == d.GetMoneAsFrac()) {
                    final TzimtzumElimination cel = new TzimtzumElimination();
                    cel.eliminationType = ELIMINATION;
                    cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.MECHANE_ONLY);
                    if (d.Mechane == 1)
                        cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.ALL);
                    else
                        cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.MONE_ONLY);
                    return cel;
                }
            }
            if (d.isFrac()) {
                // Mirror: d's Mechane equals c's Mone, so d loses its Mechane and c loses its
                // Mone, or all of c when c's Mechane is 1.
                if (d.Mechane == c.GetMoneAsFrac()) {
                    final TzimtzumElimination cel = new TzimtzumElimination();
                    cel.eliminationType = sameSign ? ELIMINATION : ELIMINATION_W_SIGN;
                    cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.MECHANE_ONLY);
                    if (c.Mechane == 1)
                        cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.ALL);
                    else
                        cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.MONE_ONLY);
                    return cel;
                }
            }

            // Both cross gcds are computed before either is tested. gcdOfSecondCidiv (c with d's
            // inverse) is checked first, so it wins when both are non-trivial.
            final NumType civ = c.getInverse();
            final NumType div = d.getInverse();
            final NumType gcdOfCiSeconddiv = NumType.gcd(civ,d);
            final NumType gcdOfSecondCidiv = NumType.gcd(c,div);
            // A common factor of c and d's inverse targets c's Mone and d's Mechane. A gcd equal
            // to c or to d's inverse gives TZIMTZUM_W_ELIMINATION instead of TZIMTZUM.
            if (!gcdOfSecondCidiv.isOneOrMinusOne()) {
                final TzimtzumElimination cel = new TzimtzumElimination();
                cel.eliminationType = gcdOfSecondCidiv.isEqual(c) || gcdOfSecondCidiv.isEqual(div) ? TZIMTZUM_W_ELIMINATION : TZIMTZUM;
                cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.MONE_ONLY);
                cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.MECHANE_ONLY);
                return cel;
            }

            // Same test with c inverted instead, so the targets swap to c's Mechane and d's Mone.
            if (!gcdOfCiSeconddiv.isOneOrMinusOne()) {
                final TzimtzumElimination cel = new TzimtzumElimination();
                cel.eliminationType = gcdOfCiSeconddiv.isEqual(civ) || gcdOfCiSeconddiv.isEqual(d) ? TZIMTZUM_W_ELIMINATION : TZIMTZUM;
                cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.MECHANE_ONLY);
                cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.MONE_ONLY);
                return cel;
            }

            // Last int fallbacks: a gcd above 1 between c's Mechane and d's Mone when c is a
            // fraction, or between c's Mone and d's Mechane when only d is.
            if (c.isFrac()) {
                final int gcdOfCMechaneAndSecondMone = NumType.gcd(c.Mechane, d.GetMoneAsFrac());
                if (gcdOfCMechaneAndSecondMone > 1) {
                    final TzimtzumElimination cel = new TzimtzumElimination();
                    cel.eliminationType = ELIMINATION;
                    cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.MECHANE_ONLY);
                    if (d.Mechane == 1)
                        cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.ALL);
                    else
                        cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.MONE_ONLY);
                    return cel;
                }
            } else {
                if (d.isFrac()) {
                    final int gcdOfCMoneAndMechane = NumType.gcd(c.GetMoneAsFrac(), d.Mechane);
                    if (gcdOfCMoneAndMechane > 1) {
                        final TzimtzumElimination cel = new TzimtzumElimination();
                        cel.eliminationType = sameSign ? ELIMINATION : ELIMINATION_W_SIGN;
                        cel.target2 = new TzimtzumTarget(term2node, term2, TzimtzumTarget.MECHANE_ONLY);
                        if (c.Mechane == 1)
                            cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.ALL);
                        else
                            cel.target1 = new TzimtzumTarget(term1node, term1, TzimtzumTarget.MONE_ONLY);
                        return cel;
                    }
                }
            }
        }
        // Callers must handle null, since no instance with type NONE is ever returned.
        return null;
    }
}
