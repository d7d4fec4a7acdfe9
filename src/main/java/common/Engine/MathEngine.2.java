package common.Engine;
import common.MathNodes.E;
import common.MathNodes.Eq;
import common.MathNodes.Exp;
import common.MathNodes.Ge;
import common.MathNodes.Gt;
import common.MathNodes.INode;
import common.MathNodes.Le;
import common.MathNodes.Lt;
import common.MathNodes.Neq;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Sqrt;
import common.MathNodes.TimesFracChain;
import common.Utilities.MathLib;
import common.Utilities.Utils;
import java.util.Vector;

public class MathEngine
{	
	/**
	 * Collects every factor that multiplies clickedNode, climbing through parents while they keep
	 * the product relation. A numerator inherits its fraction's multipliers; a denominator instead
	 * yields what the fraction is divided by. Never returns null; a root node gives an empty
	 * array.
	 */
	public static INode[] multipliedBy(INode clickedNode)
	//Finds all operators (from multiplications) that operate / are related to clickedNode. For example, if clickedNode is 'a' in a*b, then b will be returned. 
	//If clickedNode is 'a' in a*b*c, then b,c will be returned. If clickedNode is 'a' in a*(b+c) then b+c will be returned.
	{		
		if (clickedNode.GetParent() == null)
			return new INode[0];
		Vector res = new Vector();
		
		if (clickedNode.GetParent().GetNodeType() == NodeType.times)
		{
			if (clickedNode.GetParent().GetLeft() == clickedNode)
			{
				if (clickedNode.GetParent().GetRight() != null)
					res.addElement(clickedNode.GetParent().GetRight());
			}
			else if (clickedNode.GetParent().GetRight() == clickedNode)
			{
				if (clickedNode.GetParent().GetLeft() != null)
					res.addElement(clickedNode.GetParent().GetLeft());
			}
			
			// Recurse upward so that in (a*b)*c, clicking 'a' yields both b and c.
			INode[] resPar = multipliedBy(clickedNode.GetParent());
			if (resPar != null && resPar.length > 0)
				for (int i = 0 ; i < resPar.length ; i++)
					res.addElement(resPar[i]);
			
			return Utils.toNodeArray(res);
			
		}
		else if (clickedNode.GetParent().GetNodeType() == NodeType.frac)
		{		
			if (clickedNode.GetParent().GetLeft() == clickedNode)
				//Numerator
				return multipliedBy(clickedNode.GetParent());
			else
			{
				// A denominator is related to the outside through division, so the parent's
				// divisors are returned, not its multipliers.
				return dividedBy(clickedNode.GetParent());
			}
		}		
		else if (clickedNode.GetParent().GetNodeType() == NodeType.TimesFracChain)
		{
			TimesFracChain chain = (TimesFracChain)clickedNode.GetParent();
			int ind = chain.whichSon(clickedNode);
			
			// Only siblings joined by the same operator as clickedNode are gathered: in a*b/c,
			// clicking 'a' yields b but not c.
			Op op = chain.sons[ind].op;
			
			for(int i = 0 ; i < chain.sons.length ; i++)
			{
				if (i != ind && chain.sons[i].op == op)
					//With the same operand
					res.addElement(chain.sons[i].node);
			}
			
			INode[] resPar;
			// Inside a divided son, the chain's divisors relate to clickedNode, so the upward
			// search switches to dividedBy.
			if (op == Op.Frac)
				resPar = dividedBy(clickedNode.GetParent());
			else
				resPar = multipliedBy(clickedNode.GetParent());
			
			for (int i = 0 ; i < resPar.length ; i++)
				res.addElement(resPar[i]);			
		}
		else if (clickedNode.GetParent().GetNodeType() == NodeType.minus && clickedNode.GetParent().GetLeft() == null)
			//Unary minus, so it is equivalent to -1 * 
			return multipliedBy(clickedNode.GetParent());
		else if (clickedNode.GetParent().GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain)clickedNode.GetParent()).sons.length == 1)
			return multipliedBy(clickedNode.GetParent());
			
		// Reached by the TimesFracChain branch and by any parent type not handled above; for the
		// latter the result is empty.
		INode[] resArray = new INode[res.size()];
		res.copyInto(resArray);
		
		return resArray;		
	}
	
	/**
	 * Returns the deepest node that is an ancestor of both, counting each node as its own
	 * ancestor. Returns null when either is null or the two lie in different trees.
	 */
	public static INode commonAncestor(INode to, INode from)
	{	
	    if (to == null || from == null)
	        return null;
	    
		//Collect the ancestors of each node up to the root
		Vector<INode> fromAndUp = new Vector<INode>();
		Vector<INode> toAndUp = new Vector<INode>();
		
		for (INode n = from ; n != null ; n = n.GetParent())
			fromAndUp.addElement(n);
		for (INode n = to ; n != null ; n = n.GetParent())
			toAndUp.addElement(n);
		
		//Compare
		if (toAndUp.get(toAndUp.size() - 1) != fromAndUp.get(fromAndUp.size() - 1))
			return null;
		// Both lists end at the root, so the walk starts from the shared root and moves down while
		// the paths still match. For paths root,p,q,to and root,p,r,from the result is p.
		INode node = toAndUp.get(toAndUp.size() - 1);
		while(toAndUp.size() > 0 && fromAndUp.size() > 0)
		{
			if (toAndUp.get(toAndUp.size() - 1) == fromAndUp.get(fromAndUp.size() - 1))
			{
				node = toAndUp.get(toAndUp.size() - 1);
				toAndUp.remove(toAndUp.size() - 1);
				fromAndUp.remove(fromAndUp.size() - 1);
			}
			else
				break;
		}
		
		return node;
	}
	
	/**
	 * Returns the index in roots of the tree that contains node, or -1 if none of them is its
	 * root. Compares by reference, not equivalence.
	 */
	public static int getRootInd(INode node, INode[] roots)
	{
		INode root = node.getRoot();
		
		int rootInd = -1;
		for (int i = 0 ; i < roots.length ; i++)
		{
			if (roots[i] == root)
			{
				rootInd = i;
				break;
			}
		}//for
		
		return rootInd;
	}
	
	/**
	 * Appends to nums every number reachable through products and fractions only, such as the 2
	 * and the 3 in 2*x/3. A sum stops the descent unless it has one son, because its terms cannot
	 * be factored out.
	 */
	public static void findExtractableNumbersTimesFrac(INode root, Vector<INode> nums)
	{
		if (root.isNum())
			nums.add(root);
		else if (root.GetNodeType() == NodeType.times || root.GetNodeType() == NodeType.frac)
		{
			findExtractableNumbersTimesFrac(root.GetLeft(), nums);
			findExtractableNumbersTimesFrac(root.GetRight(), nums);
		}
		else if (root.GetNodeType() == NodeType.TimesFracChain)
		{
			TimesFracChain chain = (TimesFracChain)root;
			
			for (int i = 0 ; i < chain.sons.length ; i++)
			{
				findExtractableNumbersTimesFrac(chain.sons[i].node, nums);
			}
		}
		else if (root.GetNodeType() == NodeType.minus && root.GetLeft() == null)
		{
			findExtractableNumbersTimesFrac(root.GetRight(), nums);
		}
		else if (root.GetNodeType() == NodeType.PlusMinusChain)
		{
			PlusMinusChain chain = (PlusMinusChain)root;
			if (chain.sons.length == 1)
				findExtractableNumbersTimesFrac(chain.sons[0].node, nums);
		}
	}
	
	
	/**
	 * True only when every root is a complete equality, one of them is solved and holds varName as
	 * its only variable, and no other root mentions that variable. Names compare
	 * case-insensitively. Any non-equality root makes the whole answer false, even after a match.
	 */
	public static boolean isSolvedAndAssigned(String varName, Equation equation, MathContext c)
	{
		if (varName == null || equation == null || equation.currentStage == null || equation.currentStage.getRoots() == null || equation.currentStage.getRoots().length == 0)
			return false;
		
		INode[] roots = equation.currentStage.getRoots();
		
		int ind = -1;
		for (int i = 0 ; i < roots.length ; i++)
		{
			if (roots[i].GetNodeType() != NodeType.equal)
				return false;
			if (roots[i].GetLeft() == null || roots[i].GetRight() == null)
				return false;
			
			Vector<String> vars = getVarsList(roots[i]);
			if (vars == null || vars.size() != 1)
				continue;
			
			if (!vars.get(0).equalsIgnoreCase(varName))
				continue;
			
			if (!isSolved(roots[i], equation, c))
				continue;
			
			ind = i;
			break;
		}//for
		
		if (ind < 0)
			return false;
		
		//No other root may depend on the solved variable
		for (int i = 0 ; i < roots.length ; i++)
		{
			if (i == ind)
				continue;
			
			if (dependsOn(roots[i], varName))
				return false;
		}
		
		return true;
	}
	
	
	/**
	 * Returns the first variable name found in a denominator, searching the node itself, then a
	 * chain's divided sons, then children in order. The first divided son of a chain ends the
	 * chain search even when it holds no variable.
	 */
	public static String getVarInDenominator(INode root)
	{
		if (root == null)
			return null;
		
		if (root.GetNodeType() == NodeType.frac && root.GetRight() != null)
		{
			Vector<String> vars = getVarsList(root.GetRight());
			if (vars == null || vars.isEmpty())
				return null;
			else
				return vars.get(0);
		}
		
		if (root.GetNodeType() == NodeType.TimesFracChain)
		{
			TimesFracChain chain = (TimesFracChain)root;
			for (int i = 0 ; i < chain.sons.length ; i++)
			{
				if (chain.sons[i].op == Op.Frac)
				{
					Vector<String> vars = getVarsList(chain.sons[i].node);
					if (vars == null || vars.isEmpty())
						return null;
					else
						return vars.get(0);
				}
				else
				{
					String s = getVarInDenominator(chain.sons[i].node);
					if (s != null)
						return s;
				}
			}
		}
		
		if (root.GetLeft() != null)
		{
			String var = getVarInDenominator(root.GetLeft());
			if (var != null)
				return var;
		}
		if (root.GetRight() != null)
		{
			String var = getVarInDenominator(root.GetRight());
			if (var != null)
				return var;
		}
		
		if (root.GetNodeType() == NodeType.PlusMinusChain)
		{
			PlusMinusChain chain = (PlusMinusChain)root;
			for (int i = 0 ; i < chain.sons.length ; i++)
			{
				String var = getVarInDenominator(chain.sons[i].node);
				if (var != null)
					return var;
			}
		}
		
		return null;
	}
	
	/**
	 * Same search as getVarInDenominator, but returns the whole denominator subtree rather than a
	 * name. A fully numeric subtree is skipped at once.
	 */
	public static INode getVarExpInDenominator(INode root)
	{
		if (root == null)
			return null;
		
		if (root.isNumeric())
			//No vars
			return null;
		
		if (root.GetNodeType() == NodeType.frac && root.GetRight() != null)
		{
			Vector<String> vars = getVarsList(root.GetRight());
			if (vars == null || vars.isEmpty())
				return null;
			else
				return root.GetRight();
		}
		
		if (root.GetNodeType() == NodeType.TimesFracChain)
		{
			TimesFracChain chain = (TimesFracChain)root;
			for (int i = 0 ; i < chain.sons.length ; i++)
			{
				if (chain.sons[i].op == Op.Frac)
				{
					Vector<String> vars = getVarsList(chain.sons[i].node);
					if (vars == null || vars.isEmpty())
						return null;
					else
						return chain.sons[i].node;
				}
				else
				{
					INode s = getVarExpInDenominator(chain.sons[i].node);
					if (s != null)
						return s;
				}
			}				
			
			// A chain's own children are not searched again below, unlike in getVarInDenominator.
			return null;
		}
		
		if (root.GetLeft() != null)
		{
			INode var = getVarExpInDenominator(root.GetLeft());
			if (var != null)
				return var;
		}
		if (root.GetRight() != null)
		{
			INode var = getVarExpInDenominator(root.GetRight());
			if (var != null)
				return var;
		}
		
		if (root.GetNodeType() == NodeType.PlusMinusChain)
		{
			PlusMinusChain chain = (PlusMinusChain)root;
			for (int i = 0 ; i < chain.sons.length ; i++)
			{
				INode var = getVarExpInDenominator(chain.sons[i].node);
				if (var != null)
					return var;
			}
		}
		
		return null;
	}
	
	

	/**
	 * Proposes a step that applies one operator to both sides of an equality: exponentiate logs,
	 * invert trig functions or drop a common base. Returns null when no pattern matches.
	 */
	public static EquationFormula canApplyOperatorBothSides(INode root, Equation equation)
	{		
		if (root == null || root.GetNodeType() != NodeType.equal)
			return null;
		
		if (root.GetLeft() == null || root.GetRight() == null)
			return null;
		
		INode left = root.GetLeft();
		INode right = root.GetRight();		
				
		//ln(x) = ln(y)
		if (left.GetNodeType() == NodeType.ln)
		{
			// Matches on the left side only; the right side is wrapped in e^ whatever its type.
			return EquationFormula.OperatorFormula(root.getID(), new Eq(new Exp(new E(null), left.Clone()), new Exp(new E(null), right.Clone())), "Exp");
		}
		
		if (left.GetNodeType() == NodeType.log)
		{
			if (left.GetLeft().isEquivalent(right.GetRight()))
				return EquationFormula.OperatorFormula(root.getID(), new Eq(left.GetRight().Clone(), right.GetRight().Clone()), "Remove Log");		
			return null;
		}
		
		if (left.GetNodeType() == NodeType.sin && right.isNum())
		{
			NumType val = ((Num)right).GetNumTypeValue();
			// asin and acos are only defined on [-1, 1], so other values give no step. tan has no
			// such limit.
			if (val.Value >= -1 && val.Value <= 1)
				return EquationFormula.OperatorFormula(root.getID(), new Eq(left.GetLeft().Clone(), new Num(MathLib.asin(val.Value))), "Inv");		
		}
		if (right.GetNodeType() == NodeType.sin && left.isNum())
		{
			NumType val = ((Num)left).GetNumTypeValue();
			if (val.Value >= -1 && val.Value <= 1)
				return EquationFormula.OperatorFormula(root.getID(), new Eq(right.GetLeft().Clone(), new Num(MathLib.asin(val.Value))), "Inv");		
		}
		
		if (left.GetNodeType() == NodeType.cos && right.isNum())
		{
			NumType val = ((Num)right).GetNumTypeValue();
			if (val.Value >= -1 && val.Value <= 1)
				return EquationFormula.OperatorFormula(root.getID(), new Eq(left.GetLeft().Clone(), new Num(MathLib.acos(val.Value))), "Inv");		
		}
		if (right.GetNodeType() == NodeType.cos && left.isNum())
		{
			NumType val = ((Num)left).GetNumTypeValue();
			if (val.Value >= -1 && val.Value <= 1)
				return EquationFormula.OperatorFormula(root.getID(), new Eq(right.GetLeft().Clone(), new Num(MathLib.acos(val.Value))), "Inv");		
		}
		
		if (left.GetNodeType() == NodeType.tan && right.isNum())
		{
			NumType val = ((Num)right).GetNumTypeValue();			
			return EquationFormula.OperatorFormula(root.getID(), new Eq(left.GetLeft().Clone(), new Num(MathLib.atan(val.Value))), "Inv");		
		}
		else if (right.GetNodeType() == NodeType.tan && left.isNum())
		{
			NumType val = ((Num)left).GetNumTypeValue();
			
				return EquationFormula.OperatorFormula(root.getID(), new Eq(right.GetLeft().Clone(), new Num(MathLib.atan(val.Value))), "Inv");		
		}			
		
		// The remaining patterns need both sides to share an operator, as in 2^x = 2^y.
		if (left.GetNodeType() != right.GetNodeType())
			return null;
		
		if (left.GetNodeType() == NodeType.exp)
		{
			if (!left.GetLeft().isEquivalent(right.GetRight()))
				return null;
			
			return EquationFormula.OperatorFormula(root.getID(), new Eq(left.GetRight().Clone(), right.GetRight().Clone()), "Remove Exp");
		}		
		
		return null;
	}
	
	
	/**
	 * Returns null unless one side is a lone variable squared with coefficient 1 and the other
	 * side holds no negative number. The step then offers two subscripted roots, such as x_1 and
	 * x_2, equal to plus and minus the square root.
	 */
	public static EquationFormula canApplySqrt(INode root, Equation equation)
	//Equation of the form x^2 = C where C is numerical
	{
		if (root == null || root.GetNodeType() != NodeType.equal)
			return null;
		
		if (root.GetLeft() == null || root.GetRight() == null)
			return null;
		
		if (!((root.GetLeft().GetNodeType() == NodeType.exp || root.GetLeft().isNumeric()) && (root.GetRight().GetNodeType() == NodeType.exp || root.GetRight().isNumeric())))
			return null;
		
		// Eval may throw on a side it cannot compute; that case gives no step.
		try
		{
			if (root.GetLeft().isNum() && root.GetLeft().Eval().Value < 0)
				return null;
			if (root.GetRight().isNum() && root.GetRight().Eval().Value < 0)
				return null;
		}
		catch(Exception e)
		{
			return null;
		}
		
		Monom m;
		INode num;
		if (!root.GetLeft().isNum())
		{
			m = Monom.create(root.GetLeft());
			num = root.GetRight();
		}
		else
		{
			m = Monom.create(root.GetRight());
			num = root.GetLeft();
		}		
			
		if (m == null)
			return null;
		if (!m.getCoeff().isOne())
			//Coefficient needs to be 1
			return null;
		
		// A count of 0 passes here and is caught by the null checks on getVar(0).
		int c = m.getVarsCount();
		if (c > 1)
			//More than one variable
			return null;			
		VarPower vp = m.getVar(0);
		if (vp == null || vp.power == null || !vp.power.isTwo())
			//No variable or variable power isn't 2
			return null;
		
		String varScripted1 = getNextSubscript(equation, vp.varName, 1);
		String varScripted2 = getNextSubscript(equation, vp.varName, 2);
		
		return EquationFormula.RootBothSides(root.getID(), vp.varName, varScripted1, varScripted2, new Sqrt(num.Clone()));					
	}
	
	/**
	 * For product = 0, proposes splitting at the first factor that is a variable or a two-term
	 * linear sum, so that the factor or the rest equals zero. A three-son chain shaped like ax^2,
	 * bx, c falls back to the quadratic formula.
	 */
	public static EquationFormula canApplyRootSplit(INode root, Equation equation)
	//Equation of the form x*(x-1)=0
	{
		if (root == null || root.GetNodeType() != NodeType.equal)
			return null;
		
		if (root.GetLeft() == null || root.GetRight() == null)
			return null;
		
		INode left;
		if (root.GetRight().isZero())
		{
			left = root.GetLeft();
			INode right = root.GetRight();
		}
		else if (root.GetLeft().isZero())
		{
			INode left2 = root.GetLeft();			
			left = root.GetRight();
		}
		else
			return null;
		
		if (left.GetNodeType() == NodeType.TimesFracChain)
		{
			TimesFracChain chain = (TimesFracChain)left;			
			if (chain.sons.length <= 1)
				return null;
			
			for (int i = 0 ; i < chain.sons.length ; i++)
			{
				//Try to split_root at chain.sons[i]
				TimesFracChain copy = (TimesFracChain)chain.Clone();				
				copy.SetParent(null);
				copy.removeSon(i);				
				
				// Splitting here would leave a numeric rest like 3 = 0, which gives no root, so
				// the next factor is tried.
				if (copy.isNumeric())
					continue;
					
				if (chain.sons[i].node.isVar())
				{
					String varName = chain.sons[i].node.toFlatString();
					
					String varScripted1 = getNextSubscript(equation, varName, 1);
					String varScripted2 = getNextSubscript(equation, varName, 2);
				
					return EquationFormula.SplitRoot(root, chain.sons[i].node, varName, varScripted1, varScripted2);
				}
				
				INode element = chain.sons[i].node;
				if (element.GetNodeType() == NodeType.PlusMinusChain)
				{
					PlusMinusChain pmchain = (PlusMinusChain)element;
					if (pmchain.sons.length == 2)
					{
						if (pmchain.sons[0].node.isNum() || pmchain.sons[1].node.isNum())
						{
							int monomInd = 0;
							// The monomial is whichever term is not the number: in (7+2x) that is
							// son 1.
							if (pmchain.sons[0].node.isNum())
								monomInd = 1;
							Monom m = Monom.create(pmchain.sons[monomInd].node);							
							if (m != null && m.getVarsCount() == 1)
							{
								//Something like (x+1) or (2x-7)
								
								VarPower vp = m.getVar(0);
								
								String varScripted1 = getNextSubscript(equation, vp.varName, 1);
								String varScripted2 = getNextSubscript(equation, vp.varName, 2);
								
								return EquationFormula.SplitRoot(root, element, vp.varName, varScripted1, varScripted2);
							}
						}
					}
				}
			}											
			
			if (chain.sons.length == 3)
			{				
				Monom m0;
				Monom m1;
				Monom m2;			
				
				m0 = Monom.create(chain.sons[0].node);
				if (m0 == null || m0.getVarsCount() != 1)
					return null;
				
				m1 = Monom.create(chain.sons[1].node);
				if (m1 == null || m1.getVarsCount() != 1)
					return null;
				
				m2 = Monom.create(chain.sons[2].node);
				if (m2 == null || m2.getVarsCount() != 0)
					return null;				
						
				VarPower vp0 = m0.getVar(0);
				VarPower vp1 = m1.getVar(0);
				
				if (!vp0.varName.equalsIgnoreCase(vp1.varName))
					//Different variables in ax^2 + bx + c
					return null;
				
				if (!vp0.power.isTwo() || !(vp1.power == null || vp1.power.isOne()))
					return null;
				
				// The sign of a son lives in its op, so a minus folds into the coefficient: 3x^2 -
				// 5x + 2 gives a=3, b=-5, c=2.
				INode a = new Num(chain.sons[0].op == Op.Plus ? m0.getCoeff() : m0.getCoeff().negative());
				INode b = new Num(chain.sons[1].op == Op.Plus ? m1.getCoeff() : m1.getCoeff().negative());
				INode c = new Num(chain.sons[2].op == Op.Plus ? m2.getCoeff() : m2.getCoeff().negative());			
				return EquationFormula.QuadraticFormula(root.getID(), vp0.varName, a, b, c);
			}				
			
			if (chain.sons.length == 2)									
			{
			}
		}
		
		return null;
	}
	
	/**
	 * Recognises a three-term sum ax^2 + bx + c equal to zero in that order and returns the
	 * quadratic formula step. The bx term may have power 1 or none.
	 */
	public static EquationFormula canApplyEquationFormula(INode root)
	//Equation of the form ax^2+bx+c = 0
	{
		if (root == null || root.GetNodeType() != NodeType.equal)
			return null;
		
		INode left;
		// Both sides are dereferenced here with no null check, unlike the other checks.
		if (root.GetRight().isZero())
		{
			left = root.GetLeft();
			INode right = root.GetRight();
		}
		else if (root.GetLeft().isZero())
		{
			INode left2 = root.GetLeft();			
			left = root.GetRight();
		}
		else
			return null;
		
		if (left.GetNodeType() == NodeType.PlusMinusChain)
		{
			PlusMinusChain chain = (PlusMinusChain)left;			
			if (chain.sons.length <= 1)
				return null;
			
			if (chain.sons.length == 3)
			{				
				Monom m0;
				Monom m1;
				Monom m2;			
				
				m0 = Monom.create(chain.sons[0].node);
				if (m0 == null || m0.getVarsCount() != 1)
					return null;
				
				m1 = Monom.create(chain.sons[1].node);
				if (m1 == null || m1.getVarsCount() != 1)
					return null;
				
				m2 = Monom.create(chain.sons[2].node);
				if (m2 == null || m2.getVarsCount() != 0)
					return null;				
						
				VarPower vp0 = m0.getVar(0);
				VarPower vp1 = m1.getVar(0);
				
				if (!vp0.varName.equalsIgnoreCase(vp1.varName))
					//Different variables in ax^2 + bx + c
					return null;
				
				if (!(vp0.power != null && vp0.power.isTwo() && (vp1.power == null || vp1.power.isOne())))
					return null;
				
				INode a = new Num(chain.sons[0].op == Op.Plus ? m0.getCoeff() : m0.getCoeff().negative());
				INode b = new Num(chain.sons[1].op == Op.Plus ? m1.getCoeff() : m1.getCoeff().negative());
				INode c = new Num(chain.sons[2].op == Op.Plus ? m2.getCoeff() : m2.getCoeff().negative());			
				return EquationFormula.QuadraticFormula(root.getID(), vp0.varName, a, b, c);
			}				
			
			if (chain.sons.length == 2)
			{				
			}
		}
		
		return null;
	}
	
	/**
	 * Builds the next free subscripted name for varName. The highest existing subscript in the
	 * equation plus hop is used: with x_1 and x_3 present, hop 1 gives x_4 and hop 2 gives x_5.
	 * Any existing subscript on varName is dropped first.
	 */
	private static String getNextSubscript(Equation equation, String varName, int hop)
	{
		int pos = varName.indexOf("_");
		if (pos >= 0)
			varName = varName.substring(0, pos);
			
		int ind = 0;
		Vector<String> vars = getVarsList(equation.currentStage.getRoots());
		for (int i = 0 ; i < vars.size() ; i++)
		{
			String name = vars.get(i);
			// Prefix match, so names like xy are counted with x. A part after "_" that is not an
			// integer makes parseInt throw.
			if (!name.startsWith(varName))
				continue;
			pos = name.indexOf("_");
			if (pos >= 0)
			{
				int indNew = Integer.parseInt(name.substring(pos+1));
				if (indNew > ind)
					ind = indNew;				
			}						
		}
		
		return varName + "_" + (ind + hop);		
	}
	
	/**
	 * Builds the relation node for type t from the two sides. Returns null for any type that is
	 * not a comparison.
	 */
	public static INode createEq(NodeType t, INode left, INode right)
	{
		if (t == NodeType.equal)
			return new Eq(left, right);
		if (t == NodeType.neq)
			return new Neq(left, right);
		if (t == NodeType.ge)
			return new Ge(left, right);
		if (t == NodeType.le)
			return new Le(left, right);
		if (t == NodeType.gt)
			return new Gt(left, right);
		if (t == NodeType.lt)
			return new Lt(left, right);
		
		return null;
	}
	
}
