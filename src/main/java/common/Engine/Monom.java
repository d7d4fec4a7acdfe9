/*
 * Represents one multiplicative term as a numeric coefficient, a list of number bases with powers,
 * a list of variable names with powers and a complex flag, and converts between that form and
 * INode expression trees. create and createSimplifiedMonom walk a tree recursively, turning leaves
 * into small monoms and combining them through mult and divide; getNode goes the other way and
 * rebuilds the smallest fitting tree. The arithmetic methods work on clones of their arguments,
 * merge factors that share a base by adding or subtracting exponents, and fold integer powers of
 * numbers into the coefficient. While doing so they set didTzimtzum and collect the involved
 * source nodes in affected and origins, so callers can tell which parts of the tree a rewrite
 * touched. add and subtract only combine monoms that canAddSubtract accepts as like terms, and
 * return null otherwise.
 */
package common.Engine;

import common.MathNodes.BaseNode;
import common.MathNodes.EvalNonNumericException;
import common.MathNodes.Exp;
import common.MathNodes.Frac;
import common.MathNodes.I;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Plus;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Sqrt;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.Utilities.ByRef;

import java.util.Vector;

/// A product of a numeric coefficient, powers of numbers (nums), powers of variables (vars)
/// and optionally the imaginary unit i.
public class Monom {
    /**
     * Number bases with their powers, where a null power counts as one. After mult or divide this
     * list only keeps entries whose power is not an integer, because tzimtzumRadicalsCoeff folds
     * integer powers into coeff.
     */
    private Vector<NumPower> nums;
    /**
     * Variable names with power nodes. A null power means power one (getPowerOf reports Num(1.0)
     * for it), and powers may be symbolic nodes, not just numbers.
     */
    private Vector<VarPower> vars;
    private boolean isComplex;
    /**
     * The numeric factor of the term. isZero and isOne read it, and the private createMonom
     * replaces a zero coefficient with NumType.Zero when no number factors remain.
     */
    private NumType coeff;
    /**
     * Set when two factors with the same base were merged or a number power was folded into the
     * coefficient. Clone copies it and mult ORs in the flags of both inputs, so it survives chains
     * of operations.
     */
    private boolean didTzimtzum;
    /**
     * The tree node the coefficient came from. setCoeffOrigin picks it for products and quotients,
     * and several operations add it to affected when the coefficient changes.
     */
    private INode coeffOrigin;
    /**
     * Source nodes touched by a merge or fold. addAffected keeps it free of duplicates, and
     * getAffected hands out copies as arrays.
     */
    java.util.Vector<INode> affected;
    /**
     * Source nodes this term was built from. It stays null until addOrigin receives a non-null
     * node, and uniteOrigins may fill it with repeated nodes.
     */
    private java.util.Vector<INode> origins;
    /**
     * The lists start empty, and origins is only created when org is non-null. The coefficient is
     * stored exactly as passed.
     */
    private Monom(NumType coefficient, boolean isCompMonom, INode org) {
        affected = new Vector<INode>();
        this.origins = null;
        nums = new Vector<NumPower>();
        vars = new Vector<VarPower>();
        isComplex = false;
        didTzimtzum = false;

        coeff = coefficient;
        isComplex = isCompMonom;
        this.coeffOrigin = org;
        addOrigin(org);
        if (coefficient == null)
            coefficient = NumType.One();
        vars = new Vector<VarPower>();
        nums = new Vector<NumPower>();
    }
    /**
     * Builds a single variable with coefficient one and a null power, which stands for power one.
     */
    private Monom(String varName, INode org) {
        affected = new Vector<INode>();
        this.origins = null;
        nums = new Vector<NumPower>();
        vars = new Vector<VarPower>();
        isComplex = false;
        didTzimtzum = false;

        coeff = NumType.One();
        vars.addElement(new VarPower(varName, null));
        isComplex = false;
        addOrigin(org);
    }
    public boolean isComplexMonom() {
        return isComplex;
    }
    /**
     * Returns true only when a non-null node that is not already present (by contains, that is
     * equals) is appended, and creates the list on first use.
     */
    private boolean addOrigin(INode node) {
        if (node != null) {
            if (this.origins == null) this.origins = new Vector<INode>();
            if (!origins.contains(node)) {
                origins.add(node);
                return true;
            }
        }
        return false;
    }
    /**
     * Builds the monom with no default origin, then appends each given origin through addOrigin,
     * which skips nulls and nodes already present.
     */
    public static Monom createMonom(NumType coefficient, INode coeffOrigin,
                             Vector<VarPower> vars, Vector<NumPower> nums, boolean isComplex, Vector<INode> origins) {
        Monom m = createMonom(coefficient, coeffOrigin, vars, nums, isComplex, (INode)null);
        if (origins != null && origins.size() > 0) {
            for (int i = 0; i < origins.size(); i++)
                m.addOrigin(origins.get(i));
        }
        return m;
    }
    /**
     * The vars and nums vectors are stored as given rather than copied, so callers pass lists they
     * no longer use, as Clone and the arithmetic methods do.
     */
    private static Monom createMonom(NumType coefficient, INode coeffOrigin,
                             Vector<VarPower> vars, Vector<NumPower> nums, boolean isComplex, INode defaultOrg) {
        Monom res = new Monom(coefficient, isComplex, coeffOrigin);
        res.vars = vars;
        res.nums = nums;
        // The local is replaced by one so the zero test below can read Value even when null was
        // passed.
        if (coefficient == null)
            coefficient = NumType.One();
        if (res.vars == null)
            res.vars = new Vector<VarPower>();
        if (res.nums == null)
            res.nums = new Vector<NumPower>();
        // A zero coefficient with no number factors collapses to a plain zero and drops its
        // variables, so for example 0·x² becomes 0. With a number factor present, as in 0·2^(1/2),
        // the monom is kept unchanged.
        if (coefficient.Value == 0.0 &&
                (res.nums == null || res.nums.isEmpty())) {
            res.vars = new Vector<VarPower>();
            res.nums = new Vector<NumPower>();
            res.coeff = NumType.Zero;
        }
        res.addOrigin(defaultOrg);
        return res;
    }
	/**
	 * Writes the coefficient's Value, then the number factors joined by "*", then the variables,
	 * then "i" when the complex flag is set.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
        if (coeff != null)
            sb.append(coeff.Value);
		if (nums != null && nums.size() > 0) {
			for (int i = 0; i < nums.size(); i++) {
                // A star goes before the first number factor only when a coefficient was written,
                // and before each later one.
                if (i == 0 && coeff != null)
						sb.append("*");
				else if (i > 0)
						sb.append("*");
				sb.append(nums.get(i).toString());
			}
		}
		if (vars != null && vars.size() > 0) {
			for (int i = 0; i < vars.size(); i++) {
				// A star goes before the first variable only when number factors precede it. With
				// no number factors, the first variable follows the coefficient with no separator.
				if (i == 0 && nums.isEmpty() == false)
						sb.append("*");
				sb.append(vars.get(i).toString());
			}
		}
		if (isComplex)
            sb.append("i");

        return sb.toString();
	}
    /**
     * Picks the smallest tree shape that matches the term: a bare number, a lone variable or
     * number power with coefficient one, or else a TimesFracChain. Entries with zero power are
     * first removed from this monom's own lists, so the call changes the monom.
     */
    public INode getNode() {
        int i;
        if (nums == null) nums = new Vector<NumPower>();
        // The loop runs backwards so that removing an entry does not skip the one after it.
        for (i = nums.size() - 1; i >= 0 ; i--)
            if (nums.get(i).power != null && nums.get(i).power.isZero())
                nums.remove(i);
        if (vars == null) vars = new Vector<VarPower>();
        for (i = vars.size() - 1; i >= 0; i--)
            if (vars.get(i).power != null && vars.get(i).power.isZero())
                vars.remove(i);
		if (coeff == null) coeff = NumType.One();
        INode node;
		if (nums.isEmpty() == true && vars.isEmpty() == true) {
            if (isComplex)
                node = TimesFracChain.createTimes(new Num(coeff), new I(null));
            else
                node = new Num(coeff);
            return node;
		}
		// A single variable with coefficient exactly 1 and no number factors. A half power becomes
		// Sqrt, any other power that is not one becomes Exp with a cloned exponent, and power one
		// or null gives the bare Var.
		if (vars.size() == 1 && coeff.Value == 1.0 && nums.isEmpty() == true) {
			VarPower vp = vars.get(0);
            if (vp.power != null && vp.power.isOne() == false)
            {
                if (vp.power.isHalf())
                {
                    if (isComplex)
                        node = TimesFracChain.createTimes(new Sqrt(new Var(vp.varName, null)), new I(null));
                    else
                        node = new Sqrt(new Var(vp.varName, null));
                    return node;
                }
                if (isComplex)
                    node = TimesFracChain.createTimes(new Exp(new Var(vp.varName, null), vp.power.Clone()), new I());
                else
                    node = new Exp(new Var(vp.varName, null), vp.power.Clone());
                return node;
            }
            else
            {
                if (isComplex)
                    node = TimesFracChain.createTimes(new Var(vp.varName, null), new I(null));
                else
                    node = new Var(vp.varName, null);
                return node;
            }
		}
        // The same shortcut for a single number factor with coefficient 1 and no variables,
        // producing Sqrt, Exp or a bare Num.
        if (coeff.Value == 1.0 && vars.isEmpty() && nums.size() == 1)
        {
            NumPower np = nums.get(0);
            if (np.power != null && !np.power.isOne())
            {
                if (np.power.isHalf())
                {
                    if (isComplex)
                        node = TimesFracChain.createTimes(new Sqrt(new Num(np.num)), new I());
                    else
                        node = new Sqrt(new Num(np.num));
                    return node;
                }
                if (isComplex)
                    node = TimesFracChain.createTimes(new Exp(new Num(np.num), np.power.Clone()), new I());
                else
                    node = new Exp(new Num(np.num), np.power.Clone());
                return node;
            }
            else
            {
                if (isComplex)
                    node = TimesFracChain.createTimes(new Num(np.num), new I());
                else
                    node = new Num(np.num);
                return node;
            }
        }
        // General case. The chain holds the coefficient unless it is 1, then every number factor,
        // then every variable, then the complex factor. Negative powers go into the denominator
        // with their sign removed, so coeff 3, nums [5^-1] and vars [x^2] give the sons 3 (Times),
        // 5 (Frac) and x^2 (Times).
        TimesFracChain t = new TimesFracChain(null);
        if (coeff != null && coeff.Value != 1.0)
            t.addSon(new Num(coeff), Op.Times);
        for (i = 0; i < nums.size(); i++)
        {
            node = null;
            try
            {
                NumPower np = nums.get(i);

                if (np.power != null && !np.power.isOne())
                {
                    // A power of -1/2 puts Sqrt(base) under Frac, -1 puts the bare base under
                    // Frac, and any other negative numeric power puts base^(-power) under Frac
                    // through a Minus node.
                    if (np.power.isHalf())
                        t.addSon(new Sqrt(new Num(np.num)), Op.Times);
                    else if (np.power.isMinusHalf())
                        t.addSon(new Sqrt(new Num(np.num)), Op.Frac);
                    else if (np.power.isMinusOne())
                        t.addSon(new Num(np.num), Op.Frac);
                    else if (np.power.isNum() && np.power.Eval().Value < 0.0)
                        t.addSon(new Exp(new Num(np.num), new Minus(null, np.power.Clone())), Op.Frac);
                    else
                        t.addSon(new Exp(new Num(np.num), np.power.Clone()), Op.Times);
                }
                else
                    t.addSon(new Num(np.num), Op.Times);
            }
            catch (EvalNonNumericException ee)
            {
                // An exponent that claims to be numeric but fails to evaluate makes the whole
                // conversion return null, not a partial chain.
                return null;
            }
        }
        // Variables follow the same rules as number factors, except that there is no separate -1/2
        // case here.
        for (i=0;i<vars.size();i++)
        {
            node = null;
            try
            {
                VarPower vp = vars.get(i);
                if (vp.power != null && !vp.power.isOne())
                {
                    if (vp.power.isHalf())
                        t.addSon(new Sqrt(new Var(vp.varName, null)), Op.Times);
                    else if (vp.power.isMinusOne())
                        t.addSon(new Var(vp.varName, null), Op.Frac);
                    else if (vp.power.isNum() && vp.power.Eval().Value < 0.0)
                        t.addSon(new Exp(new Var(vp.varName, null), new Minus(null, vp.power.Clone())), Op.Frac);
                    else
                        t.addSon(new Exp(new Var(vp.varName, null), vp.power.Clone()), Op.Times);
                }
                else
                    t.addSon(new Var(vp.varName, null), Op.Times);
            } catch (EvalNonNumericException ee)
            {
                return null;
            }
        }
        if (isComplex)
            t.addSon(new NodeOp(new I(), Op.Times));
        return t;
    }

    /**
     * Copies each number and variable entry through its own Clone and copies the coefficient
     * through the NumType copy constructor. The origin nodes and the affected nodes are shared by
     * reference in new vectors. The arithmetic methods change their clones in place (mult rewrites
     * powers, divide removes variables), so cloning first keeps the caller's monoms unchanged.
     */
    public Monom Clone()
    {
        Vector<NumPower> resNums = new Vector<NumPower>();
        Vector<VarPower> resVars = new Vector<VarPower>();
        int i;
        if (nums != null)
            for (i = 0; i < nums.size(); i++)
                resNums.add(nums.get(i).Clone());
        if (vars != null)
            for (i = 0; i < vars.size(); i++)
                resVars.add(vars.get(i).Clone());
        Monom res = Monom.createMonom(new NumType(coeff), coeffOrigin, resVars, resNums, isComplex, origins);
        res.didTzimtzum = this.didTzimtzum;
        res.affected = cloneAffected();
        return res;
    }
    /**
     * Multiplies the coefficient by the value of every number factor's node and tests the product.
     * For example, coeff 1/2 with nums [2^1] gives 1 and returns true. Any variable, the complex
     * flag, or a factor that throws while evaluating gives false.
     */
    public boolean isOne()
    {
        if (vars != null && vars.size() > 0)
            return false;
        if (isComplex)
            return false;
        NumType total = NumType.One();
        if (nums != null && nums.size() > 0)
            for (int i = 0; i < nums.size(); i++)
            {
                try
                {
                    total = NumType.Mult(total, nums.get(i).getNode().Eval());
                }
                catch (Exception e)
                {
                    return false;
                }
            }
        return NumType.Mult(coeff, total).isOne();
    }
    /**
     * True only for a lone variable with coefficient 1, no number factors, no complex flag and
     * power null or one. So x passes, while 2x and x^2 do not.
     */
    public boolean isVar() {
        if (isComplex) return false;
        if (vars == null) return false;
        if (vars.size() != 1) return false;
        if (coeff.Value != 1.0) return false;
        if (nums != null && nums.size() > 0) return false;
        if (vars.get(0).power == null || vars.get(0).power.isOne())
            return true;
        return false;
    }
    /**
     * Matches names ignoring case and does not compare powers, so x and x^3 count as sharing a
     * variable.
     */
    private boolean hasVarsInCommon(Monom m)
    {
        if (m.vars.isEmpty() == true) return false;
        if (vars.isEmpty() == true) return false;
        for (int i = 0; i < vars.size(); i++)
            for (int j = 0; j < m.vars.size(); j++)
                if (vars.get(i).varName.equalsIgnoreCase(m.vars.get(j).varName))
                    return true;
        return false;
    }
    public static Monom createOne()
    {
        return new Monom(NumType.One(), false, null);
    }
    /**
     * Climbs the parent chain while each ancestor still converts through create, and returns the
     * monom of the highest node in that unbroken run. mNode is set to that node by the deepest
     * successful call. For 2*x + 1 starting at x, the times node converts but the sum above it
     * does not, so the result is 2x and mNode is the times node. If the start node itself does not
     * convert, the result is null and mNode is left untouched.
     */
    public static Monom createTopMonom(INode node, ByRef<INode> mNode)
    {
        Monom res = create(node);
        if (res == null)
        {
            return null;
        }
        if (node.GetParent() != null)
        {
            // The parent is tried first so that an ancestor that still converts wins over this
            // node. create runs again at every level, so the work grows with depth times subtree
            // size.
            Monom parentRes = createTopMonom(node.GetParent(), mNode);
            if (parentRes != null)
                return parentRes;
        }
        mNode.element = node;
        return res;
    }
    public static Monom create(INode head)
    {
        Monom ml = null, mr = null;
        Monom m = null;
        if (head == null)
            return null;
        if (head.isNum())
            return Monom.createMonom(((Num)head).GetNumTypeValue(), head, null, null, false, head);
        else if (head.isVar())
            return new Monom(((Var)head).getName(), head);
        else if (head.isI())
            return Monom.createMonom(NumType.One(), null, null, null, true, (INode)null);
        else
        {
            // The exp and sqrt checks are nested ifs without braces. When the base or exponent
            // does not fit, control falls through to the later checks and, for these node types,
            // ends in null.
            if (head.GetNodeType() == NodeType.exp)
                if (head.GetRight().isInt() && head.GetLeft().isVar())
                {
                    Vector<VarPower> v = new Vector<VarPower>();
                    // The exponent node from the tree is handed to VarPower as it is.
                    v.add(new VarPower((((Var)head.GetLeft()).getName()), head.GetRight()));
                    return Monom.createMonom(NumType.One(), null, v, null, false, head);
                }
                else if (head.GetRight().isInt() && head.GetLeft().isNum())
                {
                    Vector<NumPower> nums = new Vector<NumPower>();
                    nums.add(new NumPower((((Num)head.GetLeft()).GetNumTypeValue()), head.GetRight(), head));
                    return Monom.createMonom(NumType.One(), null, null, nums, false, head);
                }
            if (head.GetNodeType() == NodeType.sqrt)
                if (head.GetLeft().isVar())
                {
                    Vector<VarPower> v = new Vector<VarPower>();
                    // Square roots become a power built as Num(1,2), which getNode tests with
                    // isHalf to rebuild a Sqrt.
                    v.add(new VarPower(((Var)head.GetLeft()).getName(), new Num(1,2)));
                    return Monom.createMonom(NumType.One(), null, v, null, false, head);
                }
                else if (head.GetLeft().isNum())
                {
                    Vector<NumPower> nums = new Vector<NumPower>();
                    nums.add(new NumPower(((Num)head.GetLeft()).GetNumTypeValue(), new Num(1,2), head));
                    return Monom.createMonom(NumType.One(), null, null, nums, false, head);
                }
            // A unary minus has no left operand. Its operand is converted and the coefficient
            // negated, so -(3x) becomes -3x.
            if ((head.GetNodeType() == NodeType.minus) && (head.GetLeft() == null))
            {
                m = create(head.GetRight());
                if (m == null) return null;
                m.coeff = m.coeff.negative();
                return m;
            }
            // A PlusMinusChain holding a single son under Minus is treated like a unary minus.
            if (head.GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain)head).sons.length == 1 && ((PlusMinusChain)head).sons[0].op == Op.Minus)
            {
                m = create(((PlusMinusChain)head).sons[0].node);
                if (m == null) return null;
                m.coeff = m.coeff.negative();
                return m;
            }
            if (head.GetNodeType() == NodeType.times)
            {
                ml = create(head.GetLeft());
                mr = create(head.GetRight());
                if (ml == null || mr == null)
                    return null;
                return Monom.mult(ml, mr);
            }

            else if (head.GetNodeType() == NodeType.TimesFracChain)
            {
                Monom total = new Monom(NumType.One(), false, null);
                TimesFracChain chain = (TimesFracChain)head;
                for (int i = 0; i < chain.sons.length; i++)
                {
                    m = create(chain.sons[i].node);
                    if (m == null) return null;
                    if (chain.sons[i].op == Op.Times)
                        total = Monom.mult(total, m);
                    else
                        total = Monom.divide(total, m);
                    if (total == null) return null;
                }
                return total;
            }
            return null;
        }
    }
    public static Monom createSimplifiedMonom(INode head)
    {
        Monom ml = null, mr = null;
        Monom m = null;
        if (head == null)
            return null;
        if (head.isNum())
            return Monom.createMonom(((Num)head).GetNumTypeValue(), head, null, null, false, head);
        else if (head.isVar())
            return new Monom(((Var)head).getName(), head);
        else if (head.isI())
            return new Monom(NumType.One(), true, head);
        else if (head.GetNodeType() == NodeType.exp && head.GetRight().isInt() && head.GetLeft().isVar())
        {
            Vector<VarPower> v = new Vector<VarPower>();
            v.add(new VarPower((((Var)head.GetLeft()).getName()), head.GetRight()));
            return Monom.createMonom(NumType.One(), null, v, null, false, head);
        }
        else if ((head.GetNodeType() == NodeType.minus) && (head.GetLeft() == null))
        {
            m = createSimplifiedMonom(head.GetRight());
            if (m == null) return null;
            m.coeff = m.coeff.negative();
            return m;
        }
        else if (head.GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain)head).sons.length == 1 && ((PlusMinusChain)head).sons[0].op == Op.Minus)
        {
            // The operand of a single-son minus chain is converted with create, so the coefficient
            // check of this method does not apply inside it.
            m = create(((PlusMinusChain)head).sons[0].node);
            if (m == null) return null;
            m.coeff = m.coeff.negative();
            return m;
        }
        else if (head.GetNodeType() == NodeType.times)
        {
            ml = createSimplifiedMonom(head.GetLeft());
            mr = createSimplifiedMonom(head.GetRight());
            if (ml == null || mr == null)
                return null;
            if (!ml.getCoeff().isOne() && !mr.getCoeff().isOne())
                return null;
            return Monom.mult(ml, mr);
        }
        else if (head.GetNodeType() == NodeType.TimesFracChain)
        {
            Monom total = new Monom(NumType.One(), false, null);
            TimesFracChain chain = (TimesFracChain)head;
            for (int i = 0; i < chain.sons.length; i++)
            {
                m = createSimplifiedMonom(chain.sons[i].node);
                if (m == null) return null;
                // The test uses the running total, so 2·x·3 fails at the third son because the
                // total already has coefficient 2.
                if (!total.getCoeff().isOne() && !m.getCoeff().isOne())
                    return null;
                if (chain.sons[i].op == Op.Times)
                    total = Monom.mult(total, m);
                else
                    total = Monom.divide(total, m);
                if (total == null) return null;
            }
            return total;
        }
        return null;
    }
    /**
     * Merges two number-factor lists into a new monom whose coefficient starts at the given
     * product. Factors with power null or one go straight into the coefficient. Each other factor
     * of nums1 pairs with the first unused factor of nums2 that has an equal base, and their
     * exponents are added. Both powers are cast to Num, so paired powers must be Num nodes. The
     * final fold turns integer results into coefficient factors: 2^(1/2)·2^(1/2) becomes 2^1,
     * which multiplies the coefficient by 2.
     */
    private static Monom mult(NumType coeff, INode coeffOrigin1, INode coeffOrigin2,
                       Vector<NumPower> nums1, Vector<NumPower> nums2)
    {
        Monom res = new Monom(coeff, false, null);
        res.setCoeffOrigin(coeffOrigin1, coeffOrigin2);
        NumPower np1, np2;
        // Marks nums2 entries already paired, so each one merges with at most one factor from
        // nums1.
        boolean[] used = new boolean[nums2.size()];
        int i, j;
        for (j = 0; j < used.length; j++)
            used[j] = false;
        for (i = 0; i < nums1.size(); i++)
        {
            np1 = nums1.get(i);
            if (np1.power == null || np1.power.isOne())
                res.coeff = NumType.Mult(res.coeff, np1.num);
            else
            {
                boolean found = false;
                for (j = 0; j < nums2.size(); j++)
                {
                    if (!used[j])
                    {
                        np2 = nums2.get(j);
                        if (np1.num.isEqual(np2.num))
                        {
                            used[j] = true;
                            res.nums.add(new NumPower(np1.num,
                                new Num(NumType.add(((Num)np1.power).GetNumTypeValue(), (((Num)np2.power).GetNumTypeValue()))), null));
                            res.didTzimtzum = true;
                            res.addAffected(np1.origin);
                            res.addAffected(np2.origin);
                            found = true;
                            break;
                        }
                    }
                }
                if (!found)
                    res.nums.add(np1.Clone());
            }
        }
        // Unpaired nums2 entries are handled like the nums1 side: power one goes into the
        // coefficient, other powers are copied.
        for (j = 0; j < nums2.size(); j++)
        {
            if (!used[j])
            {
                np2 = nums2.get(j);
                if (np2.power == null || np2.power.isOne())
                    res.coeff = NumType.Mult(res.coeff, np2.num);
                else
                    res.nums.add(np2.Clone());
            }
        }
        res = res.tzimtzumRadicalsCoeff();
        return res;
    }
    /**
     * Multiplies two monoms. Both must be non-null: the null checks only guard the cloning, and
     * the coefficient product then reads both clones. Number factors are merged by the private
     * mult, and variables are merged here on the clones.
     */
    public static Monom mult(Monom m1Org, Monom m2Org)
    {
        Monom res;
        Monom m1 = null;
        if (m1Org != null)
            m1 = m1Org.Clone();
        Monom m2 = null;
        if (m2Org != null)
            m2 = m2Org.Clone();
        res = Monom.mult(NumType.Mult(m1.coeff, m2.coeff), m1.coeffOrigin, m2.coeffOrigin,
            m1.nums, m2.nums);
        // Reached only when neither factor is one. The final branch records both coefficient
        // origins as affected, since the new coefficient draws on both.
        if (!m1.isOne() && !m2.isOne())
        {
            if (m1Org.isOne())
                res.coeffOrigin = m2Org.coeffOrigin;
            else if (m2Org.isOne())
                res.coeffOrigin = m1Org.coeffOrigin;
            else
            {
                res.addAffected(m1Org.coeffOrigin);
                res.addAffected(m2Org.coeffOrigin);
            }
        }

        // Two complex factors negate the coefficient and leave the result's flag false, because
        // the private mult created it non-complex. Exactly one complex factor makes the result
        // complex.
        if (m1.isComplex && m2.isComplex)
            res.coeff = res.coeff.negative();
        else if (m1.isComplex || m2.isComplex)
            res.isComplex = true;
        VarPower vp1, vp2;
        int i, j;
        // Every same-named pair (ignoring case) merges into m1's entry with power Plus(p1, p2),
        // which is evaluated to a Num when numeric. m2's entry is marked with a null name so the
        // copy loop below skips it. So x^2·x^3 gives x^5, while x^n·x keeps Plus(n, 1).
        for (i = 0; i < m1.vars.size(); i++)
        {
            vp1 = m1.vars.get(i);
            if (vp1.varName == null)
                continue;
            if (vp1.power == null)
                vp1.power = new Num(1.0);
            for (j = 0; j < m2.vars.size(); j++)
            {
                vp2 = m2.vars.get(j);
                if (vp2.varName == null)
                    continue;
                if (vp2.power == null)
                    vp2.power = new Num(1.0);
                if (vp1.varName.equalsIgnoreCase(vp2.varName))
                {
                    res.didTzimtzum = true;
                    vp1.power = new Plus(vp1.power, vp2.power);
                    if (vp1.power.isNumeric())
                    {
                        try
                        {
                            vp1.power = new Num(vp1.power.Eval());
                        } catch (Exception ee) {}
                    }
                    vp2.varName = null;
                }
            }
        }
        // Every m1 entry is copied into the result, with merged powers already in place.
        for (i = 0; i < m1.vars.size(); i++)
        {
            VarPower vp = m1.vars.get(i);
            if (vp.power == null)
                res.vars.add(new VarPower(vp.varName, null));
            else
                res.vars.add(new VarPower(vp.varName, vp.power.Clone()));
        }
        for (i = 0; i < m2.vars.size(); i++)
        {
            VarPower vp = m2.vars.get(i);
            if (vp.varName == null)
                continue;
            if (vp.power == null)
                res.vars.add(new VarPower(vp.varName, null));
            else
                res.vars.add(new VarPower(vp.varName, vp.power.Clone()));
        }
        // The inputs' flags are added to the flag set during number and variable merging, so any
        // merge is reported.
        res.didTzimtzum = res.didTzimtzum || m1.didTzimtzum || m2.didTzimtzum;
        res.addAffected(m1.getAffected());
        res.addAffected(m2.getAffected());
        // Origins are concatenated, so a node present in both inputs appears twice.
        res.origins = uniteOrigins(m1.origins, m2.origins);
        return res;
    }
    /**
     * Scales a copy of m by num and returns null when either argument is null. The result's
     * origins become a fresh copy of m's list.
     */
    public static Monom mult(Monom m, NumType num)
    {
        Monom res = null;
        if (m == null || num == null)
            return null;
        res = m.Clone();
        res.coeff = NumType.Mult(res.getCoeff(), num);
        res.origins = cloneOrigins(m.origins);
        return res;
    }
    /**
     * Keeps whichever origin is non-null. When both are set, it prefers the one that is not a
     * literal one and otherwise takes the first: origins Num(1) and Num(5) give Num(5).
     */
    private void setCoeffOrigin(INode coeffOrigin1, INode coeffOrigin2)
    {
        if (coeffOrigin1 == null)
            this.coeffOrigin = coeffOrigin2;
        else if (coeffOrigin2 == null)
            this.coeffOrigin = coeffOrigin1;
        else if (coeffOrigin1 == null || coeffOrigin2 == null)
            return;
        else if (coeffOrigin1.isOne())
            this.coeffOrigin = coeffOrigin2;
        else if (coeffOrigin2.isOne())
            this.coeffOrigin = coeffOrigin1;
        else
            this.coeffOrigin = coeffOrigin1;
    }
    /**
     * Same pairing as the private mult, but paired exponents are subtracted. Unpaired denominator
     * factors either divide the coefficient (power one) or are added with a negated power. For
     * example, 3^(1/2) ÷ 3^(3/2) pairs to 3^(-1), and the final fold turns that into a coefficient
     * factor.
     */
    private static Monom divide(NumType coeff, INode coeffOrigin1, INode coeffOrigin2,
        Vector<NumPower> nums1, Vector<NumPower> nums2)
    {
        Monom res = new Monom(coeff, false, null);
        res.setCoeffOrigin(coeffOrigin1, coeffOrigin2);
        NumPower np1, np2;
        boolean[] used = new boolean[nums2.size()];
        int i, j;
        for (j = 0; j < used.length; j++)
            used[j] = false;
        for (i = 0; i < nums1.size(); i++)
        {
            np1 = nums1.get(i);
            if (np1.power == null || np1.power.isOne())
                res.coeff = NumType.Mult(res.coeff, np1.num);
            else
            {
                boolean found = false;
                for (j = 0; j < nums2.size(); j++)
                {
                    if (!used[j])
                    {
                        np2 = nums2.get(j);
                        if (np1.num.isEqual(np2.num))
                        {
                            res.didTzimtzum = true;
                            res.addAffected(np1.origin);
                            res.addAffected(np2.origin);
                            used[j] = true;
                            res.nums.add(new NumPower(np1.num,
                                new Num(NumType.subtract(((Num)np1.power).GetNumTypeValue(), ((Num)np2.power).GetNumTypeValue())), null));
                            found = true;
                            break;
                        }
                    }
                }
                if (!found)
                    res.nums.add(np1.Clone());
            }
        }
        for (j = 0; j < nums2.size(); j++)
        {
            if (!used[j])
            {
                np2 = nums2.get(j);
                if (np2.power == null || np2.power.isOne())
                    res.coeff = NumType.Divide(res.coeff, np2.num);
                else
                {
                    // The clone is negated rather than the input, and the power cast requires a
                    // Num node.
                    NumPower npClone = np2.Clone();
                    NumType v = ((Num)npClone.power).GetNumTypeValue();
                    npClone.power = new Num(v.negative());
                    res.nums.add(npClone);
                }
            }
        }
        res = res.tzimtzumRadicalsCoeff();
        return res;
    }
    /**
     * Works on this monom in place and returns it. The loop runs backwards because entries are
     * removed. A null power is first set to one.
     */
    private Monom tzimtzumRadicalsCoeff()
    {
        if (nums != null && nums.size() > 0)
        {
            for (int i = nums.size() - 1; i >= 0; i--)
            {
                NumPower np = nums.get(i);
                if (np.power == null)
                    np.power = new Num(1.0);
                // An integer power is evaluated and multiplied into the coefficient, and the entry
                // is removed: 2^3 multiplies the coefficient by 8.
                if (np.power.isInt())
                {
                    NumType npVal = NumType.Pow(np.num, np.power.EvalOrNull());
                    coeff = NumType.Mult(coeff, npVal);
                    nums.removeElementAt(i);
                    didTzimtzum = true;
                    addAffected(np.origin);
                    addAffected(coeffOrigin);
                }
                else if (np.power.isNumeric())
                {
                    NumType p = np.power.EvalOrNull();
                    // Rationalises c·n^(-1/2) into (c/n)·n^(1/2) when c is an integer other than
                    // ±1 and divisible by n. For example, 6·2^(-1/2) becomes 3·2^(1/2), because
                    // 6/2 = 3 is an integer.
                    if (p.Value == -0.5 && !coeff.isOneOrMinusOne()
                            && coeff.isInt() && NumType.Divide(coeff, np.num).isInt())
                    {
                        np.power = new Num(new NumType(1, 2));
                        coeff = NumType.Divide(coeff, np.num);
                        didTzimtzum = true;
                        addAffected(np.origin);
                        addAffected(coeffOrigin);
                    }
                }
            }
        }
        return this;
    }
    /**
     * Divides m1 by m2 on clones. Both arguments must be non-null for the same reason as in mult.
     * Number factors go through the private divide, and variables are cancelled here.
     */
    public static Monom divide(Monom m1Org, Monom m2Org)
    {
        Monom m1 = null;
        if (m1Org != null)
            m1 = m1Org.Clone();
        Monom m2 = null;
        if (m2Org != null)
            m2 = m2Org.Clone();
        Monom res = Monom.divide(NumType.Divide(m1.coeff, m2.coeff), m1.coeffOrigin, m2.coeffOrigin,
            m1.nums, m2.nums);
        res.origins = uniteOrigins(m1.origins, m2.origins);
        // A complex numerator alone keeps the flag. A complex denominator alone sets the flag and
        // negates the coefficient. When both are complex the flags cancel and the result is not
        // complex.
        if (m1.isComplex != m2.isComplex)
            if (m1.isComplex)
                res.isComplex = true;
            else
            {
                res.isComplex = true;
                res.coeff = res.coeff.negative();
            }
        int i, j;
        VarPower vp1, vp2;
        // Both lists are walked backwards because matched entries are removed during the walk.
        // Names are compared with compareTo, so matching here is case-sensitive, unlike in mult.
        for (i = m1.vars.size() - 1; i >= 0; i--)
        {
            vp1 = m1.vars.get(i);
            for (j = m2.vars.size() - 1; j >= 0; j--)
            {
                vp2 = m2.vars.get(j);
                if (vp1.varName.compareTo(vp2.varName)==0)
                {
                    res.didTzimtzum = true;
                    // Equal powers, including two null powers, cancel completely: x^2/x^2 removes
                    // x from both sides.
                    if (vp1.power == null && vp2.power == null)
                    {
                        m2.vars.removeElementAt(j);
                        m1.vars.removeElementAt(i);
                        break;
                    }
                    else
                    {
                        INode power1 = vp1.power;
                        INode power2 = vp2.power;
                        if (power1 == null) power1 = Num.One();
                        if (power2 == null) power2 = Num.One();
                        if (power1.isEquivalent(power2))
                        {
                            m2.vars.removeElementAt(j);
                            m1.vars.removeElementAt(i);
                            break;
                        }
                        else if (power1.isNum() && power2.isNum())
                        {
                            NumType v = NumType.subtract(((Num)power1).GetNumTypeValue(), ((Num)power2).GetNumTypeValue());
                            vp1.power = new Num(v);
                            m2.vars.removeElementAt(j);
                            break;
                        }
                        else
                        {
                            // Symbolic powers become Minus(p1, p2) and m2's entry is removed. The
                            // scan continues without break, so a later same-named entry in m2 is
                            // compared against the new power.
                            vp1.power = new Minus(power1.Clone(), power2.Clone());
                            m2.vars.removeElementAt(j);
                        }
                    }
                }
            }
        }
        for (i = 0; i < m1.vars.size(); i++)
        {
            VarPower vp = m1.vars.elementAt(i);
            if (vp.power == null)
                res.vars.addElement(new VarPower(vp.varName, null));
            else
                res.vars.addElement(new VarPower(vp.varName, vp.power.Clone()));
        }
        // Variables left in the denominator enter the result with a negated power, -1 for a null
        // power and a unary Minus otherwise, so x/y gives x·y^(-1).
        for (i = 0; i < m2.vars.size(); i++)
        {
            VarPower vp = m2.vars.elementAt(i);
            if (vp.varName == null)
                continue;
            if (vp.power == null)
                res.vars.addElement(new VarPower(vp.varName, new Num(-1.0)));
            else
                res.vars.addElement(new VarPower(vp.varName, new Minus(null, vp.power.Clone())));
        }
        return res;
    }
    /**
     * Tests for like terms: same complex flag, same number of variables and number factors, and
     * for every entry of m1 a partner in m2 with the same name or base and an equivalent power,
     * where null means one. Coefficients are ignored: 3x and 5x pass, x and x^2 fail, and
     * 2^(1/2)·x and x fail on the count of number factors. Null lists on either argument are
     * replaced by empty ones.
     */
    public static boolean canAddSubtract(Monom m1, Monom m2)
    {
        if (m1.isComplex != m2.isComplex) return false;
        if (m1.vars == null) m1.vars = new Vector<VarPower>();
        if (m2.vars == null) m2.vars = new Vector<VarPower>();
        if (m1.vars.size() != m2.vars.size())
            return false;
        int i, j;
        for (i = 0; i < m1.vars.size(); i++)
        {
            boolean found = false;
            VarPower vp1 = m1.vars.get(i);
            for (j = 0; j < m2.vars.size(); j++)
            {
                VarPower vp2 = m2.vars.get(j);
                // A name match with a different power fails at once, with no search for another
                // entry of the same name.
                if (vp1.varName.compareTo(vp2.varName) == 0)
                {
                    if (vp1.power == vp2.power)
                    {
                        found = true;
                        break;
                    }
                    else
                    {
                        INode power1 = vp1.power;
                        INode power2 = vp2.power;
                        if (power1 == null) power1 = Num.One();
                        if (power2 == null) power2 = Num.One();
                        if (power1.isEquivalent(power2))
                        {
                            found = true;
                            break;
                        }
                        else
                            return false;
                    }
                }
            }
            if (!found)
                return false;
        }
        if (m1.nums == null) m1.nums = new Vector<NumPower>();
        if (m2.nums == null) m2.nums = new Vector<NumPower>();
        if (m1.nums.size() != m2.nums.size())
            return false;
        for (i = 0; i < m1.nums.size(); i++)
        {
            boolean found = false;
            NumPower np1 = m1.nums.get(i);
            for (j = 0; j < m2.nums.size(); j++)
            {
                NumPower np2 = m2.nums.get(j);
                if (np1.num.isEqual(np2.num))
                {
                    if (np1.power == np2.power)
                    {
                        found = true;
                        break;
                    }
                    else
                    {
                        INode power1 = np1.power;
                        INode power2 = np2.power;
                        if (power1 == null) power1 = Num.One();
                        if (power2 == null) power2 = Num.One();
                        if (power1.isEquivalent(power2))
                        {
                            found = true;
                            break;
                        }
                        else
                            return false;
                    }
                }
            }
            if (!found)
                return false;
        }
        return true;
    }

    /**
     * Returns null for an index outside the list instead of throwing.
     */
    public VarPower getVar(int ind)
    {
        if (ind < 0 || ind >= vars.size())
            return null;
        return vars.get(ind);
    }
    /**
     * Returns the first entry whose name matches ignoring case, or null. varName must be non-null
     * since the method is called on it.
     */
    public VarPower getVarPower(String varName)
    {
        for (int i = 0; i < vars.size(); i++)
            if (varName.equalsIgnoreCase(vars.get(i).varName))
                return vars.get(i);
        return null;
    }
    /**
     * A missing variable or a null name yields Num(0.0), and a null power yields Num(1.0).
     * Otherwise the monom's own power node is returned, not a copy.
     */
    public INode getPowerOf(String varName)
    {
        if (varName == null)
            return new Num(0.0);
        for (int i = 0; i < vars.size(); i++)
        {
            if (varName.equalsIgnoreCase(vars.get(i).varName))
                return (vars.get(i).power == null ? new Num(1.0) : vars.get(i).power);
        }
        return new Num(0.0);
    }
    /**
     * Any power that cannot be evaluated, such as x^n, reports 0, the same as an absent variable.
     */
    public NumType getPowerOfVal(String varName)
    {
        INode n = getPowerOf(varName);
        if (n == null)
            return new NumType(0.0);
        else
        {
            try
            {
                return n.Eval();
            } catch (Exception e)
            {
                return new NumType(0.0);
            }
        }
    }
    /**
     * When m2 is zero the result is a copy of m1. When m1 is zero it is a negated copy of m2, with
     * no like-term check. Otherwise unlike terms give null, and like terms keep m1's variables,
     * number factors and complex flag with the coefficient difference. For 5x − 5x the difference
     * is zero and createMonom drops x, giving plain 0.
     */
    public static Monom subtract(Monom m1Org, Monom m2Org)
    {
        Monom res = null;
        if (m2Org.isZero())
            res = m1Org.Clone();
        else if (m1Org.isZero())
        {
            res = m2Org.Clone();
            res.coeff = res.coeff.negative();
        }
        else
        {
            if (!Monom.canAddSubtract(m1Org, m2Org))
                return null;
            Monom m1 = null;
            if (m1Org != null)
                m1  = m1Org.Clone();
            Monom m2 = null;
            if (m2Org != null)
                m2 = m2Org.Clone();
            int i;
            // The clones' lists are copied once more, so the result does not share vectors with
            // m1.
            Vector<VarPower> vars = new Vector<VarPower>();
            for (i = 0; i < m1.vars.size(); i++)
                vars.add(m1.vars.get(i).Clone());
            Vector<NumPower> nums = new Vector<NumPower>();
            for (i = 0; i < m1.nums.size(); i++)
                nums.add(m1.nums.get(i).Clone());
            if (m1.coeff == null)
                m1.coeff = NumType.One();
            if (m2.coeff == null)
                m2.coeff = NumType.One();
            res = Monom.createMonom(NumType.subtract(m1.coeff, m2.coeff), null, vars, nums, m1.isComplex,
                uniteOrigins(m1.origins, m2.origins));
            res.addAffected(m1.coeffOrigin);
            res.addAffected(m2.coeffOrigin);
        }
        return res;
    }
    /**
     * Returns null only when both lists are null, and a copy of the other when one is null.
     * Otherwise it concatenates both lists in order and keeps duplicates.
     */
    public static Vector<INode> uniteOrigins(Vector<INode> o1, Vector<INode> o2)
    {
        if (o1 == null && o2 == null)
            return null;
        if (o1 == null)
            return cloneOrigins(o2);
        if (o2 == null)
            return cloneOrigins(o1);
        Vector<INode> res = new Vector<INode>();
                int i;
        for (i = 0; i < o1.size(); i++)
            res.add(o1.get(i));
        for (i = 0; i < o2.size(); i++)
            res.add(o2.get(i));
        return res;
    }
    /**
     * Mirrors subtract with a coefficient sum. When m1 is zero, a copy of m2 is returned
     * unchanged, and unlike terms give null.
     */
    public static Monom add(Monom m1Org, Monom m2Org)
    {
        Monom res = null;
        if (m1Org.isZero())
            res = m2Org.Clone();
        else if (m2Org.isZero())
            res = m1Org.Clone();
        else if (Monom.canAddSubtract(m1Org, m2Org))
        {
            Monom m1 = null;
            if (m1Org != null)
                m1 =m1Org.Clone();
            Monom m2 = null;
            if (m2Org != null)
                m2 = m2Org.Clone();

            int i;
            Vector<VarPower> vars = new Vector<VarPower>();
            for (i = 0; i < m1.vars.size(); i++)
                vars.add(m1.vars.get(i).Clone());
            Vector<NumPower> nums = new Vector<NumPower>();
            for (i = 0; i < m1.nums.size(); i++)
                nums.add(m1.nums.get(i).Clone());
            if (m1.coeff == null)
                m1.coeff = NumType.One();
            if (m2.coeff == null)
                m2.coeff = NumType.One();
            res = Monom.createMonom(NumType.add(m1.coeff, m2.coeff), null, vars, nums, m1.isComplex,
                uniteOrigins(m1.origins, m2.origins));
            res.addAffected(m1.coeffOrigin);
            res.addAffected(m2.coeffOrigin);
        }
        return res;
    }
    /**
     * Builds a common factor. A variable is kept only when both sides have it under the same
     * case-sensitive name: shared power references give a null power, equivalent powers give that
     * power, and differing numeric powers give the smaller one. Other variables are dropped, so
     * 4x^2y and 6x^3 keep only x^2. Number factors go through gcd, the coefficient through
     * NumType.gcd, and a null coefficient gcd makes the whole result null. The result is complex
     * only when both inputs are.
     */
    public static Monom monomGCD(Monom m1Org, Monom m2Org)
    {
        Monom m1 = null;
        if (m1Org != null)
            m1 = m1Org.Clone();
        Monom m2 = null;
        if (m2Org != null)
            m2 = m2Org.Clone();

        VarPower vp1, vp2;
        int i, j;
        Vector<VarPower> vars = new Vector<VarPower>();
        if (m1.vars == null) m1.vars = new Vector<VarPower>();
        if (m2.vars == null) m2.vars = new Vector<VarPower>();
        for (i = 0; i < m1.vars.size(); i++)
        {
            vp1 = m1.getVar(i);
            for (j = 0; j < m2.vars.size(); j++)
            {
                vp2 = m2.getVar(j);
                if (vp1.varName == null ? vp2.varName == null : vp1.varName.equals(vp2.varName))
                {
                    // This reference test also matches two null powers.
                    if (vp1.power == vp2.power)
                    {
                        vars.addElement(new VarPower(vp1.varName, null));
                        break;
                    }
                    else
                    {
                        INode power1 = vp1.power;
                        INode power2 = vp2.power;
                        if (power1 == null) power1 = Num.One();
                        if (power2 == null) power2 = Num.One();
                        if (power1.isEquivalent(power2))
                        {
                            vars.addElement(new VarPower(vp1.varName, power1.Clone()));
                            break;
                        }
                        else if (power1.isNum() && power2.isNum())
                        {
                            // Differing numeric powers keep the smaller exponent. There is no
                            // break, so later duplicate names in m2 can add more entries.
                            NumType g = NumType.Min(((Num)power1).GetNumTypeValue(), ((Num)power2).GetNumTypeValue());
                            if (g == null)
                                return null;
                            INode power = new Num(g);
                            vars.addElement(new VarPower(vp1.varName, power));
                        }
                    }
                }
            }
        }
        Vector<NumPower> numsGCD = gcd(m1.nums, m2.nums);
        NumType g = NumType.gcd(m1.coeff, m2.coeff);
        if (g == null) return null;
        return Monom.createMonom(g, null, vars, numsGCD, m1.isComplex && m2.isComplex, (INode)null);
    }
    /**
     * Computes m1·m2 ÷ gcd(m1, m2) with the public mult and divide, so all their flags and origin
     * tracking apply.
     */
    public static Monom monomLCM(Monom m1Org, Monom m2Org)
    {
        return Monom.divide(mult(m1Org, m2Org), monomGCD(m1Org, m2Org));
    }
    /**
     * Pairs each nums1 factor with the first unused nums2 factor of equal base and keeps the
     * smaller exponent. Unpaired bases are dropped, and a null or empty list gives an empty
     * result. Both powers are cast to Num.
     */
    private static Vector<NumPower> gcd(Vector<NumPower> nums1, Vector<NumPower> nums2)
    {
        Vector<NumPower> res = new Vector<NumPower>();
        if (nums1 == null || nums2 == null || nums1.isEmpty() || nums2.isEmpty()) return res;
        NumPower np1, np2;
        NumType p1, p2;
        int i, j;
        boolean[] used = new boolean[nums2.size()];
        for (i = 0; i < nums1.size(); i++)
        {
            np1 = nums1.get(i);
            for (j = 0; j < nums2.size(); j++)
            {
                if (!used[j])
                {
                    np2 = nums2.get(j);
                    if (np1.num.isEqual(np2.num))
                    {
                        p1 = ((Num)np1.power).GetNumTypeValue();
                        p2 = ((Num)np2.power).GetNumTypeValue();
                        res.add(new NumPower(new NumType(np1.num), new Num(NumType.Min(p1, p2)), null));
                        used[j] = true;
                        break;
                    }
                }
            }
        }
        return res;
    }
    public NumType getCoeff()
    {
        return coeff;
    }
    public int getVarsCount()
    {
        return (vars == null ? 0 : vars.size());
    }
    public void negate()
    {
        coeff = coeff.negative();
    }
    /**
     * Only the variables and the coefficient are checked. Number factors and the complex flag do
     * not affect the answer.
     */
    public boolean isOneOrMinusOne()
    {
        if (vars != null && vars.isEmpty() == false) return false;
        return coeff.isOneOrMinusOne();
    }
    /**
     * Needs the same number of variables, each matching a name ignoring case with an equivalent
     * power. Unlike canAddSubtract, a null power only matches null, so x and x^1 written as Num(1)
     * differ here.
     */
    public boolean sameVarPowers(Monom m)
    {
        if (vars == null && m.vars == null) return true;
        if (vars.size() == m.vars.size())
        {
            for (int i = 0; i < vars.size(); i++)
            {
                VarPower vp = vars.get(i);
                boolean found = false;
                for (int j = 0; j < m.vars.size(); j++)
                {
                    VarPower other = m.vars.get(j);
                    if (other.varName.equalsIgnoreCase(vp.varName) && (other.power == null ? vp.power == null : other.power.isEquivalent(vp.power)))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found) return false;
            }
            return true;
        }
        return false;
    }
    /**
     * True whenever there are no variables, even with number factors or the complex flag, so
     * 3·2^(1/2) counts.
     */
    public boolean isNum()
    {
        return getVarsCount() == 0;
    }
    /**
     * Returns the power shared by every variable, -1 when two variables differ, and -2 when there
     * are none. So x^2y^2 gives 2 and x^2y gives -1.
     */
    public int getDegAllVars()
    {
        int count = getVarsCount();
        int power = -2;
        for (int i = 0; i < count; i++)
        {
            VarPower vp = getVar(i);
            if (i == 0)
                power = vp.getIntPower();
            else
            {
                int p = vp.getIntPower();
                if (power != p)
                    return -1;
            }
        }
        return power;
    }
    public VarPower getOnlyVarPower()
    {
        if (getVarsCount() != 1)
            return null;
        return getVar(0);
    }
    public boolean isZero()
    {
        return (coeff.isZero());
    }
    /**
     * Removes the first variable whose name matches ignoring case, changes this monom, and returns
     * it for chaining.
     */
    public Monom removeVar(String varName)
    {
        for (int i = 0; i < vars.size(); i++)
        {
            VarPower vp = vars.get(i);
            if (vp.varName.equalsIgnoreCase(varName))
            {
                vars.remove(i);
                break;
            }
        }
        return this;
    }
    /**
     * The coefficient's square root must be an integer, every variable needs a stored power, and
     * integer powers must be even. So 9x^4 passes, 8x^2 fails on the coefficient, and 4x fails
     * because x has a null power. Non-integer powers and number factors are not checked.
     */
    public boolean isSquare()
    {
        if (coeff != null && !NumType.sqrt( coeff).isInt())
            return false;
        for (int i = 0; i < vars.size(); i++)
        {
            VarPower vp = vars.get(i);
            if (vp.power == null)
                return false;
            if (vp.power.isInt())
            {
                try
                {
                    NumType n = vp.power.Eval();
                    if (!NumType.Divide(n, new NumType(2, 1)).isInt())
                        return false;
                }
                catch (Exception e)
                {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Halves each variable power: integer powers are divided numerically (x^4 gives x^2, x^3 gives
     * x^(3/2)), and others are wrapped as Frac(power, 2). Every variable must have a non-null
     * power, as isSquare requires. Number factors are not carried into the result.
     */
    public Monom sqrt()
    {
        Monom.createMonom(NumType.sqrt(coeff), null, null, null, isComplex, Monom.cloneOrigins(origins));
        Vector<VarPower> resVars = new Vector<VarPower>();
        for (int i = 0; i < vars.size(); i++)
        {
            VarPower vp = vars.get(i);
            if (vp.power.isInt())
            {
                try
                {
                    NumType n = vp.power.Eval();
                    INode p = new Num(NumType.Divide(n, new NumType(2, 1)));
                    resVars.add(new VarPower(vp.varName, p));
                }
                catch (Exception e)
                {
                    return null;
                }
            }
            else
            {
                resVars.add(new VarPower(vp.varName, new Frac(vp.power.CloneNewID(), new Num(2.0))));
            }
        }
        return Monom.createMonom(NumType.sqrt(coeff), null, resVars, null, isComplex, Monom.cloneOrigins(origins));
    }
    /**
     * Multiplies the coefficient in place by the given integer and returns this monom.
     */
    public Monom multScalar(int sign)
    {
        coeff = NumType.Mult(coeff, new NumType(sign));
        return this;
    }
    /**
     * Only the coefficient is reset to 1; number factors stay, so 3·2^(1/2)·x gives 2^(1/2)·x.
     */
    public Monom cloneStripCoeff()
    {
        Monom m = Clone();
        m.coeff = new NumType(1.0);
        return m;
    }
    public Monom cloneStripVars()
    {
        Monom m = Clone();
        m.vars = new Vector<VarPower>();
        return m;
    }
    public void divideByScalar(NumType num)
    {
        coeff = NumType.Divide(coeff, num);
    }
    public boolean getDidTzimtzum() {
        return didTzimtzum;
    }
    /**
     * Always returns a new array, empty when nothing was recorded.
     */
    public INode[] getAffected()
    {
        return (affected != null ? affected.toArray(new INode[0]) : new INode[0]);
    }
    /**
     * Creates the list on first use. It returns true for any non-null node, even when the node was
     * already present and nothing was added.
     */
    public boolean addAffected(INode node)
    {
        if (affected == null)
            affected = new Vector<INode>();
        if (node != null)
        {
            if (!affected.contains(node))
                affected.add(node);
            return true;
        }
        return false;
    }
    /**
     * Adds only nodes not yet present and returns true whenever the array is non-empty. The
     * affected list must already exist here.
     */
    public boolean addAffected(INode[] aff)
    {
        if (aff != null && aff.length > 0)
        {
            for (int i = 0; i < aff.length; i++)
                if (!affected.contains(aff[i]))
                    affected.add(aff[i]);
            return true;
        }
        return false;
    }
    public Vector<INode> cloneAffected()
    {
        Vector<INode> res;
        if (affected == null || affected.size() == 0) res = new Vector<INode>();
        else
        {
            res = new Vector<INode>();
            for (int i = 0; i < affected.size(); i++)
                res.add(affected.get(i));
        }
        return res;
    }
    /**
     * Returns a shallow copy that is never null, even for null input.
     */
    public static Vector<INode> cloneOrigins(Vector<INode> o)
    {
        Vector<INode> res = new Vector<INode>();
        if (o != null && o.size() != 0)
        {
            for (int i = 0; i < o.size(); i++)
                res.add(o.get(i));
        }
        return res;
    }
    /**
     * Reports true when any variable power cannot be evaluated or evaluates below zero. So x^-1
     * and x^n both give true, while a null power counts as one.
     */
    public boolean isNegExp()
    {
        for (int i = 0; i < vars.size(); i++)
            if (vars.get(i).power != null)
            {
                NumType v = vars.get(i).power.EvalOrNull();
                if (v == null) return true;
                if (v.Value < 0)
                    return true;
            }
        return false;
    }
}
