package common.Engine;
import common.MathNodes.ChainOp;
import common.MathNodes.EvalNonNumericException;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.Utilities.Utils;
import java.util.Vector;

public class MathEngine
{
	public static boolean allowAutoTzimtzum = false;

	public static boolean removeBogusChains(Equation equation)
	{
		// The current roots are saved as a step before the chains are changed in place.
		equation.saveRootsForStep(false);

		boolean changed = false;
		for (int i = 0; i < equation.currentStage.getRoots().length; i++)
		{
			NodeState state = new NodeState();
			equation.currentStage.getRoots()[i].removeBogusChains( equation.currentStage.getRoots(), state );
			// Each root is processed with a fresh state; the result is true when any root changed
			// or was replaced.
			changed |= state.changed || state.replaced;
		}
		return changed;
	}

	public static boolean removeBogusChainsNoStep( Equation equation )
	{
		boolean changed = false;

		if ( equation != null && equation.currentStage != null && equation.currentStage.getRoots() != null)
			for (int i = 0; i < equation.currentStage.getRoots().length; i++)
			{
				NodeState state = new NodeState();
				equation.currentStage.getRoots()[i].removeBogusChains( equation.currentStage.getRoots(), state );
				changed |= state.changed || state.replaced;
			}

		return changed;
	}

	public static boolean removeBogusChainsNoStep( EquationStage es )
	{
		boolean changed = false;

		if ( es != null && es.getRoots() != null)
			for (int i = 0; i < es.getRoots().length; i++)
			{
				NodeState state = new NodeState();
				es.getRoots()[i].removeBogusChains( es.getRoots(), state );
				changed |= state.changed || state.replaced;
			}

		return changed;
	}

	// for x*-3 returns x*3; returns null when there is no minus to extract
	private static INode extractMinusFromMult( INode node )
	{
		if ( node == null )
			return null;

		if ( node.isNum() )
		{
			try {
				NumType n = node.Eval();
				// Only a negative value counts as an extractable minus; a failure during
				// evaluation is ignored and the node is treated as having no minus.
				if ( n.Value < 0 )
					return new Num( n.negative() );
			}
			catch (Exception e)
			{

			}
		}
		else if ( node.is( NodeType.minus) && node.GetLeft() == null )
			return node.GetRight();
		else if ( ( node.is( NodeType.times ) || node.is( NodeType.frac ) ) )
		{
			// Only the first minus found is extracted; the left son is tried before the right. For
			// -2*-3 only the -2 is flipped, and the caller flips the sign once.
			INode l = extractMinusFromMult( node.GetLeft() );
			if ( l != null )
			{
				node.SetLeft( l );
				return node;
			}

			INode r = extractMinusFromMult( node.GetRight() );
			if ( r != null )
			{
				node.SetRight( r );
				return node;
			}

		}

		// This check also runs for times and frac nodes in which neither son held a minus; those
		// are not chains, so they fall through to null.
		if ( node.is( NodeType.TimesFracChain) )
		{
			TimesFracChain tfchain = (TimesFracChain)node;

			for (int i = 0; i < tfchain.sons.length; i++)
			{
				INode s = extractMinusFromMult( tfchain.sons[i].node );
				if ( s != null )
				{
					tfchain.sons[i].node = s;
					s.SetParent( node );
					return node;
				}
			}
		}

		return null;
	}

	// recursively call to adjust signs on all nodes of type PlusMinusChain
	public static void adjustSigns( Equation equation, boolean collectExponents )
	{
		for (int i = 0; i < equation.currentStage.getRoots().length; i++)
			adjustSignsRec( equation.currentStage.getRoots()[i], collectExponents );
	}

	private static void adjustSignsRec(INode node, boolean collectExponents )
	{
		if ( node == null )
			return;

		if ( node.GetLeft() != null)
			adjustSignsRec( node.GetLeft(), collectExponents );

		if ( node.GetRight() != null)
			adjustSignsRec( node.GetRight(), collectExponents );

		if ( node instanceof ChainOp )
		{
			ChainOp chain = (ChainOp)node;
			for (int i = 0; i < chain.sons.length; i++)
				adjustSignsRec( chain.sons[i].node, collectExponents );
		}

		if ( node.is( NodeType.PlusMinusChain ) )
			adjustSigns( (PlusMinusChain)node, collectExponents );
	}

	// get a plusminus chain and move the minus of multiplied sons into the chain's sign

	public static PlusMinusChain adjustSigns(PlusMinusChain chain, boolean collectExponents)
	{
		for (int i = 0; i < chain.sons.length; i++)
		{
			INode node = extractMinusFromMult( chain.sons[i].node );
			if ( node != null  )
			{
				if ( collectExponents )
				{
					Monom m = Monom.create( node );
					if (m != null)
						node = m.getNode();
				}

				chain.sons[i].node = node;
				node.SetParent(chain);
				// The minus pulled out of the son is moved into the chain, so flipping the son's
				// operator keeps the value unchanged: a + x*-3 becomes a - x*3.
				chain.sons[i].op = chain.sons[i].op.getFlippedOp();
			}
			else if ( collectExponents )
			{
				Monom m = Monom.create( chain.sons[i].node );
				if ( m != null )
					node = m.getNode();

				if ( node != null )
				{
					chain.sons[i].node = node;
					node.SetParent(chain);
				}
			}
		}

		return chain;
	}

	// solve a set of linear equations which is provided in the roots array
	public static LinearEqSolution solveLinearEquationsSet(INode roots[]) throws EvalNonNumericException
	{
		// make sure all roots are equality nodes
		for (int i = 0; i < roots.length; i++)
			if (roots[i].GetNodeType() != NodeType.equal)
				return null;

		Vector<String> varsNames = MathEngine.getVarsList(roots);
		LinearEqSolution res = new LinearEqSolution(varsNames);

		int n = roots.length;
		// Only square systems are solved: the number of distinct variables must equal the number
		// of equations, otherwise null is returned.
		if (res.vars.length > n)
			return null; // more variables than equations
		else if (res.vars.length < n)
			return null; // more equations than variables
		else
		{

			NumTypeMatrix M = new NumTypeMatrix(n, res.vars.length);
			NumType[] b = new NumType[n];

			// fill M and b with coeffs of roots
			for (int i = 0; i < roots.length; i++)
			{
				for (int v = 0; v < res.vars.length; v++)
				{
					NumType coeff = MathEngine.getEquationVarCoeff(roots[i], res.vars[v]);
					M.data[i][v] = coeff;
				}

				// The free term is kept on the same side as the variables, so each row means M·x +
				// b = 0 and back substitution negates b.
				NumType coeff = MathEngine.getEquationVarCoeff(roots[i], null);
				b[i] = coeff;
			}

			// Elimination
			for (int i = 0; i < res.vars.length - 1; i++)
			{

				// M[i][i] must not be zero - if it is, find another row and swap
				// this row with it
				if ( M.data[i][i].Value == 0 )
				{
					// find a row > i where value is not zero
					int j;
					for (j = i + 1; j < res.vars.length; j++)
					{
						if ( M.data[j][i].Value != 0 )
							break;
					}

					// When no lower row has a nonzero in column i, a zero b[i] makes the value of
					// variable i zero and skips elimination for this column; a nonzero b[i] makes
					// the system unsolvable.
					if (j == res.vars.length)
					{
						// no row with M[i][i] != 0 is found
						if ( b[i].Value == 0 )
						{
							res.values[i] = NumType.Zero;
							continue;
						}
						else
							return null; // system has no solution
					}

					// swap row i with row j
					for (int k = 0; k < res.vars.length; k++)
					{
						NumType T = M.data[j][k];
						M.data[j][k] = M.data[i][k];
						M.data[i][k] = T;
					}

					// swap b[i] and b[j]
					NumType T = b[j];
					b[j] = b[i];
					b[i] = T;
				}

				// multiply  M[i][i] row by something so the following rows will
				// have zero at their [i] column member
				for (int j = i + 1; j < res.vars.length; j++)
					if ( M.data[j][i].Value != 0 )
					{
						// Row j is reduced by factor = M[j][i]/M[i][i] times row i, so M[j][i]
						// becomes zero. For M[i][i]=2, M[j][i]=6 the factor is 3.
						NumType factor = NumType.Divide( M.data[j][i], M.data[i][i] );
						for (int k = 0; k < res.vars.length; k++)
							M.data[j][k] = NumType.subtract( M.data[j][k], NumType.Mult( M.data[i][k], factor ) );

						b[j] = NumType.subtract( b[j], NumType.Mult( b[i], factor) );
					}
			}

			// Backsubstitution
			for (int v = res.vars.length - 1; v >= 0; v--)
			{
				NumType total = NumType.Zero;
				for (int i = v + 1; i < res.vars.length; i++)
					total = NumType.add( total, NumType.Mult( res.values[i], M.data[v][i] ) );

				// Back substitution: each row reads M[v]·x + b[v] = 0, so x_v = -(Σ M[v][i]·x_i +
				// b[v]) / M[v][v]. For 2x - 4 = 0, x = -(0 + -4)/2 = 2.
				res.values[v] = NumType.Divide( NumType.add( total, b[v] ).negative(), M.data[v][v]);
			}
		}

		return res;
	}

	public static INode negativeOf(INode node)
	{
		if (node.isNum())
		{
			NumType num = ((Num) node).GetNumTypeValue();
			return new Num( num.negative() );
		}
		else if (node.GetNodeType() == NodeType.minus)
		{
			if (node.GetLeft() == null)
				return node.GetRight().Clone();
			else
			{
				return new Minus(node.GetRight().Clone(), node.GetLeft().Clone());
			}
		}
		else if (node.GetNodeType() == NodeType.PlusMinusChain)
		{
			PlusMinusChain chain = (PlusMinusChain) node.Clone();
			chain.flipSign();
			return chain;
		}

		return new Minus(null, node.Clone());
	}

	// get what the node has in front of a variable. for 2x returns 2, for
	// x^2 returns null. with a null variable returns the free term
	public static NumType getEquationVarCoeff(INode head, String variable) throws EvalNonNumericException
	{
		NumType type;

		if (head.GetNodeType() == NodeType.var)
		{
			if (variable == null)
				type = NumType.Zero;
			else if (variable.compareTo(((Var) head).getName()) == 0)
				type = NumType.One();
			else
				type = null;
		}
		else if (head.isNumeric())
		{
			if (variable == null)
				type = head.Eval();
			else
				type = null;
		}
		else if (head.GetNodeType() == NodeType.plus)
		{
			NumType lval = MathEngine.getEquationVarCoeff(head.GetLeft(), variable);
			NumType rval = MathEngine.getEquationVarCoeff(head.GetRight(), variable);

			if (lval == null)
				lval = NumType.Zero;
			if (rval == null)
				rval = NumType.Zero;
			type = NumType.add( lval, rval );
		}
		else if (head.GetNodeType() == NodeType.minus)
		{
			NumType lval = MathEngine.getEquationVarCoeff(head.GetLeft(), variable);
			NumType rval = MathEngine.getEquationVarCoeff(head.GetRight(), variable);

			if (lval == null)
				lval = NumType.Zero;
			if (rval == null)
				rval = NumType.Zero;

			type = NumType.subtract( lval, rval );
		}
		else if (head.GetNodeType() == NodeType.PlusMinusChain)
		{
			PlusMinusChain headChain = (PlusMinusChain) head;
			type = NumType.Zero;

			for (int i = 0; i < headChain.sons.length; i++)
			{
				NumType v = MathEngine.getEquationVarCoeff(headChain.sons[i].node, variable);
				if (v != null)
					if (headChain.sons[i].op == Op.Plus)
						type = NumType.add( type, v );
					else
						type = NumType.subtract(  type, v );
			}
		}
		else if (head.GetNodeType() == NodeType.times)
		{
			// A product has no free term here; a lone number is handled earlier by isNumeric.
			if (variable == null)
				type = null;
			else if (MathEngine.dependsOn(head.GetLeft(), variable))
			{
				NumType lval = MathEngine.getEquationVarCoeff(head.GetLeft(), variable);
				NumType rval = MathEngine.getEquationVarCoeff(head.GetRight(), null);

				if (lval == null)
					lval = NumType.Zero;
				if (rval == null)
					rval = NumType.Zero;
				type = NumType.Mult(lval, rval);
			}
			else
			{
				NumType lval = MathEngine.getEquationVarCoeff(head.GetLeft(), null);
				NumType rval = MathEngine.getEquationVarCoeff(head.GetRight(), variable);
				if (lval == null)
					lval = NumType.Zero;
				if (rval == null)
					rval = NumType.Zero;
				type = NumType.Mult(lval, rval);
			}
		}
		else if (head.GetNodeType() == NodeType.frac)
		{
			if (variable == null)
				type = null;
			else if (MathEngine.dependsOn(head.GetLeft(), variable))
			{
				NumType lval = MathEngine.getEquationVarCoeff(head.GetLeft(), variable);
				NumType rval = MathEngine.getEquationVarCoeff(head.GetRight(), null);

				if (lval == null)
					lval = NumType.Zero;
				if (rval == null)
					rval = NumType.Zero;

				type = NumType.Divide(lval, rval);
			}
			else
			{
				NumType lval = MathEngine.getEquationVarCoeff(head.GetLeft(), null);
				NumType rval = MathEngine.getEquationVarCoeff(head.GetRight(), variable);

				if (lval == null)
					lval = NumType.Zero;
				if (rval == null)
					rval = NumType.Zero;

				type = NumType.Divide(lval, rval);
			}
		}
		else if (head.GetNodeType() == NodeType.TimesFracChain)
		{
			// With a null variable a chain that contains any variable contributes only when every
			// son yields a coefficient; a chain with no variables is evaluated as a plain number.
			if (variable == null)
			{
				Vector<String> vars = new Vector<String>();
				MathEngine.getVarsList(head, vars);
				if (!vars.isEmpty())
				{
					type = NumType.One();
					for (int i = 0; i < ((TimesFracChain) head).sons.length; i++)
					{
						NumType v = MathEngine.getEquationVarCoeff(((TimesFracChain) head).sons[i].node, null);

						// A missing or zero coefficient from any son makes the whole product's
						// free term zero. The comparison with NumType.Zero is by reference, so
						// only that shared instance counts as zero here.
						if (v != null && v != NumType.Zero)
						{
							if (((TimesFracChain) head).sons[i].op == Op.Times)
								type = NumType.Mult(type, v);
							else
								type = NumType.Divide(type, v);
						}
						else
							return NumType.Zero;
					}
				}
				else
					type = head.Eval();
			}
			else if (!dependsOn(head, variable))
				type = null;
			else
			{
				// Sons that depend on the variable give its coefficient and numeric sons give
				// constant factors; sons that are neither are left out of the product. A dependent
				// son with no coefficient, such as x^2, makes the whole result null.
				type = NumType.One();
				for (int i = 0; i < ((TimesFracChain) head).sons.length; i++)
				{
					if (dependsOn(((TimesFracChain) head).sons[i].node, variable))
					{
						NumType v = MathEngine.getEquationVarCoeff(((TimesFracChain) head).sons[i].node, variable);

						if (v != null)
						{
							if (((TimesFracChain) head).sons[i].op == Op.Times)
								type = NumType.Mult(type, v);
							else
								type = NumType.Divide(type, v);
						}
						else
							return null;
					}
					else if (((TimesFracChain) head).sons[i].node.isNumeric())
					{
						NumType v = ((TimesFracChain) head).sons[i].node.Eval();
						if (((TimesFracChain) head).sons[i].op == Op.Times)
							type = NumType.Mult(type, v);
						else // frac
							type = NumType.Divide(type, v);
					}

				}
			}
		}
		else if (head.GetNodeType() == NodeType.equal)
		{
			NumType lval = MathEngine.getEquationVarCoeff(head.GetLeft(), variable);
			NumType rval = MathEngine.getEquationVarCoeff(head.GetRight(), variable);

			if (lval == null)
				lval = NumType.Zero;
			if (rval == null)
				rval = NumType.Zero;

			// An equality is turned into left minus right, so 2x = 6 gives 2 for x and -6 as the
			// free term, matching the M·x + b = 0 form the solver expects.
			type = NumType.subtract( lval, rval );
		}
		else
			type = null;

		return type;
	}

	public static INode getNodeFromID(String ID, INode[] roots)
	{
		if (roots == null)
			return null;

		for (int i = 0; i < roots.length; i++)
			if (roots[i] != null )
			{
				INode node = roots[i].getNodeFromID(ID);
				if (node != null)
					return node;
			}

		return null;
	}

	// replaces the node with the given ID by 'nodeRep' and returns the root,
	// or null when nothing was replaced
	public static INode replace(INode root, String oldNodeID, INode nodeRep)
	{
		INode roots[] = new INode[1];

		roots[0] = root;
		INode old = MathEngine.getNodeFromID(oldNodeID, roots);
		if (!replace(nodeRep, old, roots))
			return null;

		return roots[0];
	}

	// replaces oldNode with newNode and returns true if oldNode is found
	public static boolean replace(INode newNode, INode oldNode, INode roots[] )
	{
		// A node replaced by itself, or one that is not a root and whose parent does not reference
		// it, leaves the tree unchanged and returns false.
		if (oldNode != newNode)
		{
			for (int i = 0; i < roots.length; i++)
				if ( roots[i] == oldNode )
				{
					// A node that becomes a root has no parent.
					roots[i] = newNode;
					newNode.SetParent(null);
					return true;
				}

			if (oldNode.GetParent() != null)
			{
				if (oldNode.GetParent().GetLeft() == oldNode)
				{
					newNode.SetParent(oldNode.GetParent());
					oldNode.GetParent().SetLeft(newNode);
					return true;
				} else if (oldNode.GetParent().GetRight() == oldNode)
				{
					newNode.SetParent(oldNode.GetParent());
					oldNode.GetParent().SetRight(newNode);
					return true;
				} else if (oldNode.GetParent() instanceof ChainOp)
				{
					ChainOp chain = (ChainOp) oldNode.GetParent();
					if (chain.sons != null)
					{
						for (int i = 0; i < chain.sons.length; i++)
							if (chain.sons[i].node == oldNode)
							{
								chain.sons[i].node = newNode;
								newNode.SetParent(chain);
								return true;
							}
					}
				}
			}

		}

		return false;
	}

	// remove the node with a given ID from the equation
	public static boolean killNode(String ID, Equation equation)
	{
		return killNode(ID, equation.currentStage.getRoots());
	}
	
	public static boolean killNode( String ID, INode[] roots )
	{
		INode node = getNodeFromID(ID, roots);

		if (node == null)
			return false;

		INode par = node.GetParent();
		if (par == null)
			return false;

		// Sides of an equality and roots are never removed.
		if (par.isEqualityOp())
		    return false;

		boolean result = false;

		// Removing a son of a square root removes the whole root by recursing on the parent.
		if (par.is( NodeType.sqrt ) )
			result = killNode( par.getID(), roots);
		else
		{
			if (par.GetNodeType() == NodeType.minus)
			{
				// Removing the left side of a binary minus leaves a unary minus; removing its
				// right side keeps only the left side.
				if (par.GetLeft() == node)
					par.SetLeft(null);
				else
					MathEngine.replace(par.GetLeft(), par, roots);
			}
			else if (par.GetNodeType() == NodeType.frac)
			{
				// Removing a numerator leaves 1 over the denominator; removing a denominator
				// leaves only the numerator.
				if (par.GetLeft() == node)
					MathEngine.replace(new Num(1.0), node, roots);
				else
					MathEngine.replace(par.GetLeft(), par, roots);
			}
			else if (par.GetNodeType() == NodeType.plus || par.GetNodeType() == NodeType.times)
				MathEngine.replace(node.otherSon(), par, roots);
			else if (par.GetNodeType() == NodeType.exp)
			{
				// A base cannot be removed from a power; removing the exponent leaves only the
				// base.
				if (par.GetLeft() == node)
					return false;
				MathEngine.replace(par.GetLeft(), par, roots);
			} else if (par.GetNodeType() == NodeType.PlusMinusChain || par.GetNodeType() == NodeType.TimesFracChain)
			{
				ChainOp chain = (ChainOp) par;
				int ind = chain.whichSon(node);
				chain.removeSon(ind);

				// An emptied chain is replaced by its neutral element: 0 for a sum chain and 1 for
				// a product chain.
				if (chain.sons.length == 0)
				{
					if (par.is( NodeType.PlusMinusChain ) )
						MathEngine.replace(new Num(0.0), par, roots);
					else if (par.is( NodeType.TimesFracChain))
						MathEngine.replace(new Num(1.0), par, roots);
				}
			}

			result = true;
		}

		return result;
	}

	// returns the nodes that the given node is divided by
	public static INode[] dividedBy(INode clickedNode )
	{
		// a node under a fraction is divided by the other son of the fraction
		INode node = clickedNode;
		INode parent = node.GetParent();

		if (parent == null)
			return new INode[0];

		Vector<INode> res = new Vector<INode>();

		// A node that is the base of a power is treated as the power itself.
		if (node.GetParent().GetNodeType() == NodeType.exp)
			if (node.GetParent().GetLeft() == node)
				node = node.GetParent();

		if (node.GetParent() == null)
			return null;

		if (node.GetParent().GetNodeType() == NodeType.frac)
		{
			if (node.GetParent().GetLeft() == node)
			{
				if (node.GetParent().GetRight() != null)
					res.addElement(node.GetParent().GetRight());
			}
			else if (node.GetParent().GetRight() == node)
			{
				if (node.GetParent().GetLeft() != null)
					res.addElement(node.GetParent().GetLeft());
			}

			// A denominator inherits what its fraction is multiplied by, while a numerator
			// inherits what the fraction is divided by, because dividing by a/b is multiplying by
			// b/a.
			if (node.GetParent().GetRight() == node)
			{
				INode resPar[] = multipliedBy(node.GetParent());
				if (resPar != null)
					if (resPar.length > 0)
						for (int i = 0; i < resPar.length; i++)
							res.addElement(resPar[i]);
			} else
			{
				INode resPar[] = dividedBy(node.GetParent());
				if (resPar != null)
					if (resPar.length > 0)
						for (int i = 0; i < resPar.length; i++)
							res.addElement(resPar[i]);
			}
			return Utils.toNodeArray(res);
		} 
		
		if (node.GetParent().GetNodeType() == NodeType.times )
			return dividedBy( node.GetParent() );
		
		if (node.GetParent().GetNodeType() == NodeType.TimesFracChain)
		{
			TimesFracChain chain = (TimesFracChain) node.GetParent();
			int ind = chain.whichSon(node);
			INode resPar[];
			Op op = chain.sons[ind].op;

			// Sons carrying the opposite operator from the given son divide it: in a*b/c, c
			// divides a and b, and a and b divide c.
			for (int i = 0; i < chain.sons.length; i++)
				if (i != ind)
					if (chain.sons[i].op != op)
						res.addElement(chain.sons[i].node);

			if (op == Op.Times)
				resPar = dividedBy(node.GetParent());
			else
				resPar = multipliedBy(node.GetParent());
			for (int i = 0; i < resPar.length; i++)
				res.addElement(resPar[i]);
		} 
		else if ( node.GetParent().GetNodeType() == NodeType.minus)
		{
			// This checks the left son of the node itself, not of the minus parent.
			if ( node.GetLeft() == null  )
				return dividedBy( node.GetParent() );
		}
		else if ( node.GetParent().GetNodeType() == NodeType.PlusMinusChain)
		{
			PlusMinusChain chain = (PlusMinusChain)node.GetParent();
			// A one-son sum chain is transparent, so the search moves up to its parent.
			if ( chain.sons.length == 1 )
				return dividedBy( node.GetParent() );
		}

		return Utils.toNodeArray(res);
	}
	

}
