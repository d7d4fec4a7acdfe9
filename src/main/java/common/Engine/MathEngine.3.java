package common.Engine;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.Solvers.MathSolver;
import common.Engine.Solver.VarToSolve;
import common.MathNodes.ChainOp;
import common.MathNodes.EditBoxNode;
import common.MathNodes.Eq;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Plus;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;
import common.Parser.NodeSerializer;
import common.Parser.Terminal;
import common.Utilities.ByRef;
import java.util.Vector;

public class MathEngine
{
	/**
	 * Combines two equations of a stage so that one variable cancels. Returns the op used, or null
	 * when the indices are invalid or equal, either root is not an equation, or no variable
	 * cancels.
	 */
	public static Op addSubtractEquations(EquationStage stage, int fromInd, int toInd)
	{
		if(stage == null || fromInd < 0 || fromInd >= stage.getRoots().length || toInd < 0 || toInd >= stage.getRoots().length || fromInd == toInd)
			return null;
			
		INode root0 = stage.getRoots()[fromInd];
		INode root1 = stage.getRoots()[toInd];
		
		if(root0.GetNodeType() != NodeType.equal || root1.GetNodeType() != NodeType.equal)
			return null;
		
		Vector<String> vars0 = getVarsList(root0);
		getVarsList(root1);
		
		String varChosen = null;
		Op opChosen = null;
		
		for(int i = 0; i < vars0.size(); i++)
		{
			try
			{
		    	String var = vars0.get(i);
		    	NumType coeff0R = getEquationVarCoeff(root0.GetRight(), var);
		    	NumType coeff0L = getEquationVarCoeff(root0.GetLeft(), var);
		    	NumType coeff1R = getEquationVarCoeff(root1.GetRight(), var);
		    	NumType coeff1L = getEquationVarCoeff(root1.GetLeft(), var);
		    	
		    	// A side without the variable counts as coefficient zero, so x+y=3 and 2y=1 are
		    	// compared as x-coefficients 1 and 0 on the left.
		    	if(coeff0R == null) coeff0R = NumType.Zero;
		    	if(coeff0L == null) coeff0L = NumType.Zero;
		    	if(coeff1R == null) coeff1R = NumType.Zero;
		    	if(coeff1L == null) coeff1L = NumType.Zero;
		    	
		    	// Equal coefficients on both sides mean subtracting the equations cancels this
		    	// variable; the first variable that cancels either way wins.
		    	if(coeff0R.isEqual(coeff1R) && coeff0L.isEqual(coeff1L))
		    	{
		    		opChosen = Op.Minus;
		    		varChosen = var;
		    		break;
		    	}
		    	// Opposite coefficients on both sides mean adding the equations cancels this
		    	// variable; e.g. 2x on one and -2x on the other sum to 0x.
		    	if(coeff0R.isEqual(coeff1R.negative()) && coeff0L.isEqual(coeff1L.negative()))
		    	{
		    		opChosen = Op.Plus;
		    		varChosen = var;
		    		break;
		    	}
			} catch(Exception ex) {}
	    }
	    
	    if(varChosen == null || opChosen == null)
	    	return null;
	    // Both sides are cloned with new IDs so the result shares no nodes with either source
	    // equation; the result is target op source, e.g. Minus gives root1 - root0.
	    INode newL = opChosen == Op.Plus ? new Plus(root1.GetLeft().CloneNewID(), root0.GetLeft().CloneNewID()) : new Minus(root1.GetLeft().CloneNewID(), root0.GetLeft().CloneNewID());
	    INode newR = opChosen == Op.Plus ? new Plus(root1.GetRight().CloneNewID(), root0.GetRight().CloneNewID()) : new Minus(root1.GetRight().CloneNewID(), root0.GetRight().CloneNewID());
	    // Only the target root is replaced; the source equation at fromInd stays as it was.
	    stage.getRoots()[toInd] = new Eq(newL, newR);
	    return opChosen;
	}
	
	/**
	 * Solves the equation for varName in place, so the current stage is rewritten. Returns null
	 * unless the result has the variable on exactly one side and the other side evaluates.
	 */
	public static NumType getValueOf(Equation eq, String varName)
	{
		if(eq == null || varName == null || eq.currentStage == null || eq.currentStage.getRoots() == null || eq.currentStage.getRoots().length == 0)
			return null;
		Vector<INode> sens = new Vector<INode>();
		SolverRes res = MathSolver.solveLinear(eq, new ByRef<VarToSolve>(new VarToSolve(varName, 0)), false, MathContext.general, sens);
		if(res.status != enumEquationSetStatus.OK) return null;
		INode resNode = eq.currentStage.getRoots()[0];
		if(resNode == null) return null;
		boolean isLeftVarInIt = resNode.GetLeft() != null && MathEngine.dependsOn(resNode.GetLeft(), varName);
		boolean isRightVarInIt = resNode.GetRight() != null && MathEngine.dependsOn(resNode.GetRight(), varName);
		// With the variable on both sides no single value can be read off.
		if(isLeftVarInIt && isRightVarInIt) return null;
		if(isLeftVarInIt)
		{
			try {
				return resNode.GetRight().Eval();
			}
			catch (Exception e) {
				return null;
			}
		}
		else
		{
			if(!isRightVarInIt) return null;
			try {
				return resNode.GetLeft().Eval();
			}
			catch (Exception e) {
				return null;
			}
		}
	}
	
	public static NumType getSlope(INode root) throws ReplaceException
	{
		// Evaluates y at x=0 and x=1 on clones, so the caller's tree is never changed; the slope
		// is y(1)-y(0), e.g. y=3x+2 gives 5-2=3.
		INode root0 = MathEngine.assignInSubtree(root.Clone(), "x", new Num(0.0));
		NumType ans0 = MathEngine.getValueOf(new Equation(new EquationStage(new INode[]{root0})), "y");
		INode root1 = MathEngine.assignInSubtree(root.Clone(), "x", new Num(1.0));
		NumType ans1 = MathEngine.getValueOf(new Equation(new EquationStage(new INode[]{root1})), "y");
		if(ans0 == null || ans1 == null) return null;
		else if(ans0.Value == ans1.Value) return NumType.Zero;
		else return NumType.subtract(ans1, ans0);
	}
	
	/**
	 * With complex numbers allowed, the absolute value of a purely numeric argument does not
	 * count, so only Abs over a variable expression returns true.
	 */
	public static boolean hasAbs(INode root, boolean isComplexAllowed)
	{
		if(root == null) return false;
		if(root.is(NodeType.Abs))
		{
			if(isComplexAllowed && root.GetLeft().isNumeric()) return false;
			else return true;
		}
		if(root.GetLeft() != null && hasAbs(root.GetLeft(), isComplexAllowed)) return true;
		if(root.GetRight() != null && hasAbs(root.GetRight(), isComplexAllowed)) return true;
		if(root instanceof ChainOp)
		{
			ChainOp c = (ChainOp)root;
			for(int i = 0; i < c.sons.length; i++)
			{
				if(hasAbs(c.sons[i].node, isComplexAllowed)) return true;
			}
		}
		return false;
	}
	
	public static boolean hasRadicals(INode root)
	{
		if(root == null) return false;
		// Counts only square roots whose argument is numeric and has no variables, e.g. sqrt(2)
		// but not sqrt(x).
		if(root.is(NodeType.sqrt) && root.GetLeft() != null && root.GetLeft().isNumeric())
		{
			Vector<String> vars = getVarsList(root);
			if(vars.size() == 0)
				return true; //square root of a constant without variables
		}
		if(root.GetLeft() != null && hasRadicals(root.GetLeft())) return true;
		if(root.GetRight() != null && hasRadicals(root.GetRight())) return true;
		if(root instanceof ChainOp)
		{
			ChainOp c = (ChainOp)root;
			for(int i = 0; i < c.sons.length; i++)
			{
				if(hasRadicals(c.sons[i].node)) return true;
			}
		}
		return false;
	}
	
	/**
	 * Looks for constant radicals only in denominators: a fraction's numerator is searched again,
	 * its denominator with hasRadicals.
	 */
	public static boolean hasRadicalsInMechane(INode root)
	{
		if(root == null) return false;
		if(root.is(NodeType.frac))
			return hasRadicalsInMechane(root.GetLeft()) || hasRadicals(root.GetRight());
		if(root.is(NodeType.TimesFracChain))
		{
			TimesFracChain chain = (TimesFracChain) root;
			for(int i = 0; i < chain.sons.length; i++)
			{
				// The first Frac son decides the result, so sons after it are not examined.
				if(chain.sons[i].op == Op.Frac)
					return hasRadicals(chain.sons[i].node);
				if(hasRadicalsInMechane(chain.sons[i].node)) return true;
			}
		}
		// Exponents, trig functions and sqrt only pass the check on to their argument; their
		// second child is not searched.
		if(root.is(NodeType.exp) || root.is(NodeType.sin) || root.is(NodeType.cos) || root.is(NodeType.tan) || root.is(NodeType.sqrt))
			return hasRadicalsInMechane(root.GetLeft());
		if(root.GetLeft() != null && hasRadicalsInMechane(root.GetLeft())) return true;
		if(root.GetRight() != null && hasRadicalsInMechane(root.GetRight())) return true;
		if(root.is(NodeType.PlusMinusChain))
		{
			PlusMinusChain pmchain = (PlusMinusChain) root;
			for(int i = 0; i < pmchain.sons.length; i++)
			{
				if(hasRadicalsInMechane(pmchain.sons[i].node)) return true;
			}
		}
		return false;
	}
	
	/**
	 * True for a variable, a non-negative integer power, a number, a monomial, or a two-term sum
	 * of a constant and one-variable monomial with no common factor, e.g. x^2+1.
	 */
	public static boolean isRootForm(INode root, boolean radicalsAllowed)
	{
		if(root == null) return false;
		if(root.isVar()) return true;
		if(root.is(NodeType.exp) && root.GetRight() != null && root.GetRight().isInt() && root.GetRight().EvalOrNull().Value >= 0)
			return true;
		if(root.isNum()) return true;
		Monom m = Monom.create(root);
		if(m != null) return true;
		INode left = null;
		INode right = null;
		//result for the two-term case when the degree does not decide it
		boolean result = false;
		if(root.is(NodeType.plus) || root.is(NodeType.minus))
		{
			left = root.GetLeft();
			right = root.GetRight();
			result = root.is(NodeType.plus);
		}
		else if(root.is(NodeType.PlusMinusChain))
		{
			PlusMinusChain pmchain = (PlusMinusChain) root;
			if(pmchain.sons.length == 2)
			{
				left = pmchain.sons[0].node;
				right = pmchain.sons[1].node;
				// For a two-son chain, sons with different signs play the part of a minus and
				// equal signs that of a plus.
				result = pmchain.sons[0].op != pmchain.sons[1].op;
			}
			else return pmchain.sons.length == 1 && isRootForm(pmchain.sons[0].node, radicalsAllowed);
		}
		else
			return false;
		Monom monomL = null;
		Monom monomR = null;
		if(left != null)
		{
			monomL = Monom.create(left);
			if(monomL == null)
				return false;
		}
		if(right != null)
		{
			monomR = Monom.create(right);
			if(monomR == null)
				return false;
		}
		if(monomR == null || monomL == null)
			return false;
		Monom gcd = Monom.monomGCD(monomR, monomL);
		// Terms sharing a factor, e.g. 2x+4, are not in root form.
		if(!gcd.isOneOrMinusOne())
			return false;
		boolean rIsNum = monomR.isNum();
		boolean lIsNum = monomL.isNum();
		if(rIsNum && lIsNum)
			return false;
		int degL = 0;
		VarPower vpL = monomL.getOnlyVarPower();
		if(vpL != null)
		{
			if(vpL.power == null)
				degL = 1;
			else degL = vpL.getIntPower();
		}
		int degR = 0;
		VarPower vpR = monomR.getOnlyVarPower();
		if(vpR != null)
		{
			if(vpR.power == null)
				degR = 1;
			else degR = vpR.getIntPower();
		}
		if(rIsNum && degL != 0)
		{
			if(radicalsAllowed)
				return true;
			else if((degL % 2) == 1)
				return true;
			return result;
		}
		else if(lIsNum && degR != 0)
		{
			if(radicalsAllowed)
				return true;
			else if((degR % 2) == 1)
				return true;
			return result;
		}
		else
			return false;
	}
	
	/**
	 * Replaces a numeric subtree by its value; if evaluation fails the subtree is returned
	 * unchanged.
	 */
	private static INode simplifyIfNum(INode root)
	{
		if(root.isNumeric())
		{
			try{root = new Num(root.Eval());}
			catch(Exception ex) {}
		}
		return root;
	}
	
	/**
	 * Removes zeros and ones bottom-up in place. Children are simplified first, so e.g. (x*1)+0
	 * becomes x in one pass.
	 */
	private static INode simplify01(INode root)
	{
		if(root == null)
			return null;
		if(root.isVar() || root.isNum())
			return root;
		if(root.GetLeft() != null)
			root.SetLeft(MathEngine.simplify01(root.GetLeft()));
		if(root.GetRight() != null)
			root.SetRight(MathEngine.simplify01(root.GetRight()));
		if(root instanceof ChainOp)
		{
			ChainOp chain = (ChainOp)root;
			for(int i = 0; i < chain.sons.length; i++)
			{
				INode n = MathEngine.simplify01(chain.sons[i].node);
				chain.sons[i].node = n;
				// A replaced chain son must point back to this chain as its parent.
				n.SetParent(root);
			}
		}
		if(root.is(NodeType.plus))
		{
			if(root.GetLeft().isZero())
				return root.GetRight();
			if(root.GetRight().isZero())
				return root.GetLeft();
		}
		if(root.is(NodeType.minus))
		{
			if(root.GetRight().isZero())
				return root.GetLeft();
		}
		if(root.is(NodeType.times))
		{
			if(root.GetLeft().isZero() || root.GetRight().isZero())
				return new Num(0.0);
			if(root.GetLeft().isOne())
				return root.GetRight();
			if(root.GetRight().isOne())
				return root.GetLeft();
		}
		if(root.is(NodeType.frac))
		{
			if(root.GetRight().isOne())
				return root.GetLeft();
			// A zero numerator returns the numerator itself, so 0/x becomes 0.
			if(root.GetLeft().isZero())
				return root.GetLeft();
		}
		if(root.is(NodeType.exp))
		{
			if(root.GetRight().isOne())
				return root.GetLeft();
		}
		if(root.is(NodeType.TimesFracChain))
		{
			TimesFracChain tfchain = (TimesFracChain) root;
			// Walks backwards so removing a son does not shift the indices still to visit; the
			// last remaining son is never removed, even if it is one.
			for(int i = tfchain.sons.length - 1; i >= 0; i--)
			{
				if(tfchain.sons[i].op == Op.Times && tfchain.sons[i].node.isZero())
					return new Num(0.0);
				if(tfchain.sons[i].node.isOne() && tfchain.sons.length > 1)
					tfchain.removeSon(i);
			}
			// A lone Frac son is kept as a chain so that 1/x is not turned into x.
			if(tfchain.sons.length == 1 && tfchain.sons[0].op == Op.Times)
				return tfchain.sons[0].node;
		}
		return root;
	}
	
	public static INode[] findIn(INode root, NodeType type)
	{
		Vector<INode> res = new Vector<INode>();
		findInRecurisve(root, type, res);
		return res.toArray(new INode[res.size()]);
	}
	
	private static void findInRecurisve(INode root, NodeType type, Vector<INode> res)
	{
		if(root == null)
			return;
		// A match is not searched further, so nested nodes of the same type inside it are not
		// collected.
		if(root.is(type))
			res.add(root);
		else if(root.is(NodeType.EditBoxNode))
		{
			EditBoxNode e = (EditBoxNode) root;
			for(int i = 0; i < e.terminals.size(); i++)
			{
				Terminal t = e.terminals.get(i);
				if(t.node != null)
					findInRecurisve(t.node, type, res);
			}
		}
		else
		{
			findInRecurisve(root.GetLeft(), type, res);
			findInRecurisve(root.GetRight(), type, res);
			if(root instanceof ChainOp)
			{
				ChainOp chain = (ChainOp) root;
				for(int i = 0; i < chain.sons.length; i++)
				{
					findInRecurisve(chain.sons[i].node, type, res);
				}
			}
		}
	}
	
	/**
	 * Returns Times when the two nodes sit on the same side of a product or fraction, Frac when
	 * one divides the other, and null when one contains the other or their lowest common ancestor
	 * is no product, fraction, unary minus or one-son chain.
	 */
	public static Op isMultipliedOrDivided(INode n1, INode n2)
	{
		if(n1.ancesstorOf(n2) || n2.ancesstorOf(n1))
			return null;
		INode lca = getLowestCommonAncesstor(n1, n2);
		if(lca == null)
			return null;
		boolean canExtract = false;
		if(lca.is(NodeType.times)) canExtract = true;
	    if(lca.is(NodeType.frac)) canExtract = true;
	    if(lca.is(NodeType.TimesFracChain)) canExtract = true;
	    if(lca.is(NodeType.minus) && lca.GetLeft() == null) canExtract = true;
	    if(lca.is(NodeType.PlusMinusChain))
	    	if(((PlusMinusChain)lca).sons.length == 1) canExtract = true;
	    if(!canExtract)
	    	return null;
	    int accessTimesFrac1 = accessibleTimesFrac(lca, n1);
	    int accessTimesFrac2 = accessibleTimesFrac(lca, n2);
	    if(accessTimesFrac1 == 0 || accessTimesFrac2 == 0)
	    	return null;
	    if(accessTimesFrac1 == accessTimesFrac2)
	    	return Op.Times;
	    return Op.Frac;
	}
	
	//returns how two different variables are combined (times or frac), or null if they are not
	public static Op hasXTimesY(INode root)
	{
		if(root == null ||  root.isNumeric() || root.isVar())
			return null;
		INode[] vars = MathEngine.findIn(root, NodeType.var);
		// Only pairs with different names are checked; the first pair that is multiplied or
		// divided decides the result.
		for(int i = 0; i < vars.length - 1; i++)
			for(int j = i + 1; j < vars.length; j++)
			{
				if(vars[i].isEqual(vars[j])) continue;
				Op curOp = MathEngine.isMultipliedOrDivided(vars[i], vars[j]);
				if(curOp != null)
					return curOp;
			}
		return null;
	}
	
	public int getRootInd(INode root, Equation equation)
	{
		return getRootInd(root, equation.currentStage.getRoots());
	}
	
	/**
	 * Clones through a serialize-then-parse round trip and copies display positions; returns null
	 * if that fails.
	 */
	public static INode cloneWithPos(INode root)
    {
    	INode node;
    	try
    	{
    		node = NodeSerializer.NodeFromString(NodeSerializer.NodeToString(new INode[]{root}))[0];
	        node.getDisplay().copyPos(root);
    	}
    	catch(Exception ex)
    	{
    		node = null;
    	}
    	return node;
    }
    
    public static INode[] cloneWithPos(INode[] roots)
    {
    	try
    	{
    		INode[] nroots = NodeSerializer.NodeFromString(NodeSerializer.NodeToString(roots));
	        for(int i = 0; i < roots.length; i++)
	        	nroots[i].getDisplay().copyPos(roots[i]);
	        return nroots;
    	}
    	catch(Exception ex)
    	{
    		return null;
    	}
    }
    
    /**
     * Flattens nested plus/minus into the chain, each term signed relative to mult. With
     * noChangeBetweenMults set, binary minus and minus-chains are added whole instead of split.
     */
    public static void unfoldPlusMinusChain(PlusMinusChain pchain, Op mult, INode subtree, boolean noChangeBetweenMults)
	{
		if(subtree == null) return;
		if(subtree.GetNodeType() == NodeType.plus)
		{
			MathEngine.unfoldPlusMinusChain(pchain, mult, subtree.GetLeft(), noChangeBetweenMults);
			MathEngine.unfoldPlusMinusChain(pchain, mult, subtree.GetRight(), noChangeBetweenMults);
		}
		else if(subtree.GetNodeType() == NodeType.minus && !noChangeBetweenMults)
		{
			MathEngine.unfoldPlusMinusChain(pchain, mult, subtree.GetLeft(), noChangeBetweenMults);
			pchain.addSon(new NodeOp(subtree.GetRight(), mult == Op.Plus ? Op.Minus : Op.Plus));
		}
		else if(subtree.GetNodeType() == NodeType.minus && subtree.GetLeft() == null)
			pchain.addSon(new NodeOp(subtree.GetRight(), mult == Op.Plus ? Op.Minus : Op.Plus));
		else if(subtree.GetNodeType() == NodeType.PlusMinusChain && (mult == Op.Plus || !noChangeBetweenMults))
		{
			PlusMinusChain ch = (PlusMinusChain) subtree;
			for(int i = 0; i < ch.sons.length; i++)
				MathEngine.unfoldPlusMinusChain(pchain, mult == ch.sons[i].op ? Op.Plus : Op.Minus, ch.sons[i].node, noChangeBetweenMults);
		}
		else
			pchain.addSon(new NodeOp(subtree, mult));
	}
	
	public static void unfoldTimesFracChain(TimesFracChain mchain, Op mult, INode subtree)
	{
		if(subtree == null) return;
		if(subtree.GetNodeType() == NodeType.times)
		{
			MathEngine.unfoldTimesFracChain(mchain, mult, subtree.GetLeft());
			MathEngine.unfoldTimesFracChain(mchain, mult, subtree.GetRight());
		}
		else if(subtree.GetNodeType() == NodeType.frac)
		{
			// A numerator of one adds no son, so 1/x becomes just Frac x.
			if(!subtree.GetLeft().isOne())
				MathEngine.unfoldTimesFracChain(mchain, mult, subtree.GetLeft());
			// Flipping the op makes the denominator's factors divide and its own denominators
			// multiply, e.g. a/(b/c) gives a, Frac b, Times c.
			MathEngine.unfoldTimesFracChain(mchain, mult.getFlippedOp(), subtree.GetRight());
		}
		else
			mchain.addSon(subtree, mult);
	}
	
	/**
	 * Does nothing on a missing or empty stage; otherwise each root is processed with the full
	 * roots array.
	 */
	public static void buildChains(Equation eq, boolean onlyGetUnfolded, boolean moveEveryChain)
	{
		if(eq == null || eq.currentStage == null || eq.currentStage.getRoots() == null || eq.currentStage.getRoots().length == 0)
			return;
		for(int i = 0; i < eq.currentStage.getRoots().length; i++)
			MathEngine.buildChains(eq.currentStage.getRoots()[i], eq.currentStage.getRoots(), onlyGetUnfolded, moveEveryChain);
	}
	
	public static void buildChains(EquationStage stage, boolean onlyGetUnfolded, boolean moveEveryChain)
	{
		if(stage == null || stage.getRoots() == null || stage.getRoots().length == 0)
			return;
		for(int i = 0; i < stage.getRoots().length; i++)
			MathEngine.buildChains(stage.getRoots()[i], stage.getRoots(), onlyGetUnfolded, moveEveryChain);
	}
}
