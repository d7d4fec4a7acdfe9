/*
 * Static helpers that read and rewrite the INode expression trees of an Equation's current stage.
 * They collect variables, degrees and coefficients, recognize linear, quadratic, polynomial and
 * fully simplified forms, and prepare the stage for a solver. In-place rewrites go through
 * replace, which swaps a node either in a root array or in its parent's left, right or chain slot,
 * so callers pass the roots array whose entries may change. buildChains flattens binary plus/minus
 * and times/frac trees into PlusMinusChain and TimesFracChain nodes, and most routines handle both
 * shapes side by side. The tzimtzum routines find and divide out common factors through Monom
 * GCDs. split and splitRootsIfNeeded expand chained relations and absolute values into several
 * roots, and isOKForSolver and isLegalEquatonSet run these checks to choose a MathContext and a
 * status.
 */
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
import common.MathNodes.E;
import common.MathNodes.Eq;
import common.MathNodes.Exp;
import common.MathNodes.Ge;
import common.MathNodes.Gt;
import common.MathNodes.Le;
import common.MathNodes.Lt;
import common.MathNodes.Neq;
import common.MathNodes.Sqrt;
import common.Utilities.MathLib;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.Solvers.MathSolver;
import common.Engine.Solver.VarToSolve;
import common.MathNodes.EditBoxNode;
import common.MathNodes.NodeOp;
import common.MathNodes.Plus;
import common.MathNodes.Times;
import common.Parser.NodeSerializer;
import common.Parser.Terminal;
import common.Utilities.ByRef;
import common.MathNodes.enumRepMethod;
import common.Engine.Solver.Solvers.PolySolver;
import common.MathNodes.VarValue;
import common.MathNodes.BaseNode;
import java.util.Hashtable;
import common.Engine.Solver.SolverLocalizer;
import common.MathNodes.EqualityOp;
import common.Engine.Solver.QuadCoeffs;
import common.Engine.Solver.Solvers.QuadraticSolver;
import common.Engine.Solver.Solvers.enumCanSolve;

public class MathEngine
{
	/**
	 * Global switch read by tzimtzumBy: when true, the multi-target method all runs even if the
	 * caller passes autoTzimtzum false.
	 */
	public static boolean allowAutoTzimtzum = false;

	/**
	 * Saves the current roots as a step with saveRootsForStep(false) before cleaning. Each root
	 * then drops its bogus chains with its own NodeState. The result is true if any root reports
	 * changed or replaced.
	 */
	public static boolean removeBogusChains(Equation equation)
	{
		equation.saveRootsForStep(false);

		boolean changed = false;
		for (int i = 0; i < equation.currentStage.getRoots().length; i++)
		{
			NodeState state = new NodeState();
			// The whole roots array is handed over, as with replace, and getRoots() is read again
			// on each pass, so the entry visited is the current one at index i.
			equation.currentStage.getRoots()[i].removeBogusChains( equation.currentStage.getRoots(), state );
			changed |= state.changed || state.replaced;
		}
		return changed;
	}

	/**
	 * Same cleaning as removeBogusChains but without saving a step. A null equation, stage or
	 * roots array makes it return false without doing anything.
	 */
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

	/**
	 * Stage-level form of the no-step cleaning, for callers that hold an EquationStage without an
	 * Equation; a null stage or roots array gives false.
	 */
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

		// A negative number is replaced by a new positive Num. If Eval throws, the node falls
		// through to the chain test below, which does not match a number, so null is returned.
		if ( node.isNum() )
		{
			try {
				NumType n = node.Eval();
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
			// Only one minus is pulled out: the left factor is tried before the right, the child
			// is swapped in place and the same node is returned. Example: (-2)*(-x) returns
			// 2*(-x), so one sign flip at the caller keeps the value.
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

		// A plain if rather than else-if, so a chain is scanned even after the branches above. The
		// first son that yields an extracted node is replaced, re-parented to the chain, and the
		// chain is returned.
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
		// Each root is walked on its own; adjustSignsRec works bottom-up, so chains nested inside
		// a son are adjusted before the chain that holds them.
		for (int i = 0; i < equation.currentStage.getRoots().length; i++)
			adjustSignsRec( equation.currentStage.getRoots()[i], collectExponents );
	}

	/**
	 * Post-order walk over left, right and chain sons. Every PlusMinusChain is passed to
	 * adjustSigns only after its whole subtree has been handled.
	 */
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
		// For each son, extractMinusFromMult removes one negative factor from a product, and the
		// son's op is flipped to keep the value. Example: a + 2*(-x) becomes a - 2*x. With
		// collectExponents, the son is also rebuilt through Monom when Monom.create accepts it.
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
				// Removing one negative factor negates the son, so its op in the chain must be
				// negated as well for the sum to keep its value.
				chain.sons[i].op = chain.sons[i].op.getFlippedOp();
			}
			else if ( collectExponents )
			{
				// No minus was found. With collectExponents the son is only normalized through
				// Monom, and it is left as it is when Monom.create returns null.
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

		// The order of names from getVarsList fixes the matrix columns and the indexes in
		// res.values, so values[v] belongs to vars[v].
		Vector<String> varsNames = MathEngine.getVarsList(roots);
		LinearEqSolution res = new LinearEqSolution(varsNames);

		int n = roots.length;
		// Only square systems are handled. Both a surplus of variables and a surplus of equations
		// return null before any matrix is built.
		if (res.vars.length > n)
			return null; // more variables than equations
		else if (res.vars.length < n)
			return null; // more equations than variables
		else
		{

			// M holds each variable's coefficient, one row per equation and one column per
			// variable, and b holds the free term. getEquationVarCoeff on an equality gives left
			// minus right, so row i reads M[i]·x + b[i] = 0.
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
					// Zero pivot: rows below i are searched for a nonzero entry in column i, and
					// the first one found is swapped up together with its b entry.
					for (j = i + 1; j < res.vars.length; j++)
					{
						if ( M.data[j][i].Value != 0 )
							break;
					}

					// Column i is zero from row i down. res.values[i] is preset to zero and the
					// column is skipped; back-substitution later keeps that value only if row i
					// still holds.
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
						// Gaussian elimination for columns 0 to n-2: factor = M[j][i]/M[i][i], and
						// subtracting factor times row i zeroes M[j][i]. Example: rows (2,1 | 3)
						// and (4,5 | 1) give factor 2, and row 2 becomes (0,3 | -5).
						NumType factor = NumType.Divide( M.data[j][i], M.data[i][i] );
						for (int k = 0; k < res.vars.length; k++)
							M.data[j][k] = NumType.subtract( M.data[j][k], NumType.Mult( M.data[i][k], factor ) );

						b[j] = NumType.subtract( b[j], NumType.Mult( b[i], factor) );
					}
			}

			// Backsubstitution
			for (int v = res.vars.length - 1; v >= 0; v--)
			{
				// Back-substitution from the last variable up: total sums M[v][i]*x_i over the
				// already solved i > v, and x_v = -(total + b[v]) / M[v][v]. Continuing the
				// example: x_2 = 5/3, then x_1 = -(5/3 + 3)/2 = -7/3.
				NumType total = NumType.Zero;
				for (int i = v + 1; i < res.vars.length; i++)
					total = NumType.add( total, NumType.Mult( res.values[i], M.data[v][i] ) );

				if ( M.data[v][v].Value == 0 )
				{
					// A zero pivot keeps the value set during elimination when the row holds;
					// otherwise the system has no single solution.
					if ( res.values[v] == null || NumType.add( total, b[v] ).Value != 0 )
						return null;
					continue;
				}
				res.values[v] = NumType.Divide( NumType.add( total, b[v] ).negative(), M.data[v][v]);
			}
		}

		return res;
	}

	/**
	 * Builds a new node equal to minus node, cloning rather than sharing subtrees. A number is
	 * negated, a unary minus is unwrapped, a - b becomes b - a, a cloned PlusMinusChain has its
	 * signs flipped, and anything else is wrapped in a unary Minus.
	 */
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

		// A variable counts 1 toward its own coefficient, nothing toward other variables, and 0
		// toward the free term.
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
			// In a product, the side that depends on the variable gives its coefficient and the
			// other side is read as a number through the null-variable path. With a null variable
			// a binary product yields null, so it adds nothing to the free term.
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
			// Same split as for times, dividing instead. Example: x/4 with variable x gives 1/4,
			// and 4/x gives 4 divided by x's coefficient 1.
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
			// Free term of a chain: a chain with variables multiplies or divides the value of each
			// son, and any son whose value is null or the shared NumType.Zero instance makes the
			// whole result zero. So 2*x gives 0, while a chain without variables is simply
			// evaluated.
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
				// A chain that does not mention the variable has no term for it. Otherwise sons
				// holding the variable give their coefficient, numeric sons give their value, and
				// other sons are skipped. Example: 2*x/5 with x gives 1*2*1/5 = 2/5.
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
			// An equality gives left minus right for both coefficients and free term, which is
			// what solveLinearEquationsSet relies on for its M·x + b = 0 rows.
			NumType lval = MathEngine.getEquationVarCoeff(head.GetLeft(), variable);
			NumType rval = MathEngine.getEquationVarCoeff(head.GetRight(), variable);

			if (lval == null)
				lval = NumType.Zero;
			if (rval == null)
				rval = NumType.Zero;

			type = NumType.subtract( lval, rval );
		}
		else
			type = null;

		return type;
	}

	/**
	 * Returns the first node with that ID under the roots, scanning roots in order and skipping
	 * null entries. null when roots is null or nothing matches.
	 */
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
		// A one-element array lets the array overload swap the root itself when the ID names the
		// root; roots[0] then holds the new root that is returned.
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
		// Search order: an identical entry in roots is swapped first and newNode's parent is
		// cleared. Otherwise the parent's left, right or chain son slot is tried. This method does
		// not reset oldNode's own parent link. Replacing a node with itself, or a node found in
		// none of these places, returns false.
		if (oldNode != newNode)
		{
			for (int i = 0; i < roots.length; i++)
				if ( roots[i] == oldNode )
				{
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
	
	/**
	 * Deletes a node by collapsing its parent around the part that is left. false when the ID is
	 * missing, the node is a root, or the parent is an equality; a sqrt parent is deleted whole by
	 * recursing on it.
	 */
	public static boolean killNode( String ID, INode[] roots )
	{
		INode node = getNodeFromID(ID, roots);

		if (node == null)
			return false;

		INode par = node.GetParent();
		if (par == null)
			return false;

		if (par.isEqualityOp())
		    return false;

		boolean result = false;

		if (par.is( NodeType.sqrt ) )
			result = killNode( par.getID(), roots);
		else
		{
			// Under a minus, removing the left operand leaves a unary minus of the right. Removing
			// the right operand replaces the minus by its left operand, so removing 3 from 5-3
			// leaves 5.
			if (par.GetNodeType() == NodeType.minus)
			{
				if (par.GetLeft() == node)
					par.SetLeft(null);
				else
					MathEngine.replace(par.GetLeft(), par, roots);
			}
			else if (par.GetNodeType() == NodeType.frac)
			{
				// Removing a numerator leaves 1 over the denominator, and removing a denominator
				// leaves the numerator alone. Under plus or times the parent is replaced by the
				// other operand.
				if (par.GetLeft() == node)
					MathEngine.replace(new Num(1.0), node, roots);
				else
					MathEngine.replace(par.GetLeft(), par, roots);
			}
			else if (par.GetNodeType() == NodeType.plus || par.GetNodeType() == NodeType.times)
				MathEngine.replace(node.otherSon(), par, roots);
			else if (par.GetNodeType() == NodeType.exp)
			{
				// The base of a power is not removed and false is returned; removing the exponent
				// replaces the whole power by its base.
				if (par.GetLeft() == node)
					return false;
				MathEngine.replace(par.GetLeft(), par, roots);
			} else if (par.GetNodeType() == NodeType.PlusMinusChain || par.GetNodeType() == NodeType.TimesFracChain)
			{
				// The son is dropped from its chain. An emptied PlusMinusChain becomes 0 and an
				// emptied TimesFracChain becomes 1, the value each empty operation stands for.
				ChainOp chain = (ChainOp) par;
				int ind = chain.whichSon(node);
				chain.removeSon(ind);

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

		// A node that is the base of a power stands for the whole power, so x in x^2/b finds b.
		if (node.GetParent().GetNodeType() == NodeType.exp)
			if (node.GetParent().GetLeft() == node)
				node = node.GetParent();

		if (node.GetParent() == null)
			return new INode[0];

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

			// When the node is the denominator, the walk continues with multipliedBy of the frac;
			// a numerator keeps collecting with dividedBy.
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
		
		// In a TimesFracChain, sons whose op differs from the node's op are collected. The walk
		// then continues with dividedBy for a multiplied son and with multipliedBy for a divided
		// one, since the chain's own context flips for a divisor.
		if (node.GetParent().GetNodeType() == NodeType.TimesFracChain)
		{
			TimesFracChain chain = (TimesFracChain) node.GetParent();
			int ind = chain.whichSon(node);
			INode resPar[];
			Op op = chain.sons[ind].op;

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
			// A unary minus, or a PlusMinusChain with one son, does not change what is multiplied
			// or divided, so the search starts again from that node.
			if ( node.GetParent().GetLeft() == null  )
				return dividedBy( node.GetParent() );
		}
		else if ( node.GetParent().GetNodeType() == NodeType.PlusMinusChain)
		{
			PlusMinusChain chain = (PlusMinusChain)node.GetParent();
			if ( chain.sons.length == 1 )
				return dividedBy( node.GetParent() );
		}

		return Utils.toNodeArray(res);
	}
	


	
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
			
			INode[] resPar = multipliedBy(clickedNode.GetParent());
			if (resPar != null && resPar.length > 0)
				for (int i = 0 ; i < resPar.length ; i++)
					res.addElement(resPar[i]);
			
			return Utils.toNodeArray(res);
			
		}
		else if (clickedNode.GetParent().GetNodeType() == NodeType.frac)
		{		
			// A numerator shares the multipliers of its frac, while a denominator's multipliers
			// are what the frac itself is divided by.
			if (clickedNode.GetParent().GetLeft() == clickedNode)
				//Numerator
				return multipliedBy(clickedNode.GetParent());
			else
			{
				return dividedBy(clickedNode.GetParent());
			}
		}		
		else if (clickedNode.GetParent().GetNodeType() == NodeType.TimesFracChain)
		{
			// Sons with the same op as the node are collected, and then the walk continues upward,
			// switching to dividedBy when the node is an Op.Frac son. Example: for a in the chain
			// a*b/c the result holds only b.
			TimesFracChain chain = (TimesFracChain)clickedNode.GetParent();
			int ind = chain.whichSon(clickedNode);
			
			Op op = chain.sons[ind].op;
			
			for(int i = 0 ; i < chain.sons.length ; i++)
			{
				if (i != ind && chain.sons[i].op == op)
					//With the same operand
					res.addElement(chain.sons[i].node);
			}
			
			INode[] resPar;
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
			
		// The raw Vector is copied into an exact-size array; an empty result gives a zero-length
		// array, not null.
		INode[] resArray = new INode[res.size()];
		res.copyInto(resArray);
		
		return resArray;		
	}
	
	/**
	 * Builds the ancestor lists of both nodes and removes shared entries from the root end.
	 * Different roots give null; otherwise the deepest shared node is returned, which is one of
	 * the two nodes when it is an ancestor of the other.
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
	 * Index of the roots entry that is node's top ancestor, compared by identity with
	 * node.getRoot(); -1 when the node's tree is not in roots.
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
	 * Appends every Num reachable from root through multiplication alone: times, both sides of
	 * frac, TimesFracChain sons, unary minus and one-son PlusMinusChains. A number inside a sum of
	 * two terms, or under any other operator, is not collected.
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
	 * True when some root is an equation in varName alone (compared ignoring case) that isSolved
	 * accepts, and no other root depends on varName. The first loop returns false on any non-Eq or
	 * half-empty root it meets before the matching one.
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
	 * chain's divided sons, then children in order. A divided son of a chain that holds no
	 * variable does not end the chain search.
	 */
	public static String getVarInDenominator(INode root)
	{
		if (root == null)
			return null;
		
		// For a frac only its denominator is examined: if no variable is found there, null is
		// returned without searching the numerator.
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
					if (vars != null && !vars.isEmpty())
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
	
	public static INode getVarExpInDenominator(INode root)
	{
		if (root == null)
			return null;
		
		// A fully numeric subtree can hold no variable denominator, so it returns null before any
		// descent.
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
		
		// Unlike getVarInDenominator, the first divided son of a chain decides: if it has no
		// variable the search stops with null, and a chain whose divided sons do not match returns
		// null without checking its left or right.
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
	 * Looks for a function applied to one side of an Eq and returns an EquationFormula that
	 * removes it, built from clones of the sides. ln on the left exponentiates both sides,
	 * equal-base logs and powers are stripped, and sin, cos or tan against a number is inverted.
	 * null when no pattern fits; the equation argument is not read.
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
			return EquationFormula.OperatorFormula(root.getID(), new Eq(new Exp(new E(null), left.Clone()), new Exp(new E(null), right.Clone())), "Exp");
		}
		
		if (left.GetNodeType() == NodeType.log)
		{
			if (right.GetNodeType() == NodeType.log && left.GetLeft().isEquivalent(right.GetLeft()))
				return EquationFormula.OperatorFormula(root.getID(), new Eq(left.GetRight().Clone(), right.GetRight().Clone()), "Remove Log");		
			return null;
		}
		
		// asin and acos accept only [-1, 1], so values outside skip the formula. Example: sin(x) =
		// 0.5 becomes x = asin(0.5). The tan cases below take any number.
		if (left.GetNodeType() == NodeType.sin && right.isNum())
		{
			NumType val = ((Num)right).GetNumTypeValue();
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
		
		// The remaining pattern needs both sides to be the same node type. For powers the bases
		// must be equivalent, and b^u = b^v becomes u = v.
		if (left.GetNodeType() != right.GetNodeType())
			return null;
		
		if (left.GetNodeType() == NodeType.exp)
		{
			if (!left.GetLeft().isEquivalent(right.GetLeft()))
				return null;
			
			return EquationFormula.OperatorFormula(root.getID(), new Eq(left.GetRight().Clone(), right.GetRight().Clone()), "Remove Exp");
		}		
		
		return null;
	}
	
	
	public static EquationFormula canApplySqrt(INode root, Equation equation)
	//Equation of the form x^2 = C where C is numerical
	{
		if (root == null || root.GetNodeType() != NodeType.equal)
			return null;
		
		if (root.GetLeft() == null || root.GetRight() == null)
			return null;
		
		// Each side must be a power or numeric, and a negative number on either side rejects the
		// equation, since no real root exists. An Eval failure also returns null.
		if (!((root.GetLeft().GetNodeType() == NodeType.exp || root.GetLeft().isNumeric()) && (root.GetRight().GetNodeType() == NodeType.exp || root.GetRight().isNumeric())))
			return null;
		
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
		
		// The non-number side is read as a Monom. It must have coefficient 1, at most one variable
		// and power 2, as in x^2 = 9. The two new roots get names from getNextSubscript, x_1 and
		// x_2 when no x_ names exist yet.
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
	
	public static EquationFormula canApplyRootSplit(INode root, Equation equation)
	//Equation of the form x*(x-1)=0
	{
		if (root == null || root.GetNodeType() != NodeType.equal)
			return null;
		
		if (root.GetLeft() == null || root.GetRight() == null)
			return null;
		
		// One side must be zero; the other side is the product whose factors may be split.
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
		
		// For each son, the rest of the product (a clone with that son removed) must still hold
		// something non-numeric. The first son that is a bare variable, or a two-term sum of a
		// one-variable monom and a number, yields a SplitRoot formula. Example: x*(x-1) = 0 splits
		// on x.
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
			
			// With three sons, the same three-term quadratic test as canApplyEquationFormula is
			// applied to the product's sons.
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
	
	public static EquationFormula canApplyEquationFormula(INode root)
	//Equation of the form ax^2+bx+c = 0
	{
		if (root == null || root.GetNodeType() != NodeType.equal)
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
		
		// The nonzero side must be a PlusMinusChain of exactly three sons in this order: a power-2
		// monom, a power-1 monom in the same variable (ignoring case), then a constant. Each
		// coefficient takes the sign of its son's op. Example: 2x^2 - 3x + 1 = 0 gives a=2, b=-3,
		// c=1.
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
	 * Returns the text before the first underscore in varName, then an underscore and hop plus the
	 * largest numeric suffix found among the current stage's variables with that prefix. Names
	 * without an underscore count as 0. Example: with x_1 and x_3 present, hop 1 gives x_4 and hop
	 * 2 gives x_5.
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
	 * Maps an equality or inequality node type to a new node of that kind over left and right; any
	 * other type gives null.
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
	


	/**
	 * Eliminates a variable between two Eq roots. The first variable of the from-root whose
	 * per-side coefficients equal the to-root's picks subtraction, and one whose coefficients are
	 * their negatives picks addition. The to-root becomes (to ± from) on each side, from clones
	 * with new IDs. Example: x+y=3 and x-y=1 give Minus and (x-y)-(x+y) = 1-3.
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
		    	
		    	if(coeff0R == null) coeff0R = NumType.Zero;
		    	if(coeff0L == null) coeff0L = NumType.Zero;
		    	if(coeff1R == null) coeff1R = NumType.Zero;
		    	if(coeff1L == null) coeff1L = NumType.Zero;
		    	
		    	if(coeff0R.isEqual(coeff1R) && coeff0L.isEqual(coeff1L))
		    	{
		    		opChosen = Op.Minus;
		    		varChosen = var;
		    		break;
		    	}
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
	    INode newL = opChosen == Op.Plus ? new Plus(root1.GetLeft().CloneNewID(), root0.GetLeft().CloneNewID()) : new Minus(root1.GetLeft().CloneNewID(), root0.GetLeft().CloneNewID());
	    INode newR = opChosen == Op.Plus ? new Plus(root1.GetRight().CloneNewID(), root0.GetRight().CloneNewID()) : new Minus(root1.GetRight().CloneNewID(), root0.GetRight().CloneNewID());
	    stage.getRoots()[toInd] = new Eq(newL, newR);
	    return opChosen;
	}
	
	/**
	 * Runs MathSolver.solveLinear for varName on eq and, when the status is OK, reads eq's first
	 * root: the side without the variable is evaluated and returned. null when solving fails, the
	 * variable is on both sides or neither, or evaluation throws.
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
	
	/**
	 * Evaluates y at x = 0 and at x = 1 on clones of root and returns y(1) - y(0). For a linear
	 * relation this is the slope, e.g. y = 2x + 1 gives 3 - 1 = 2. null when y cannot be read at
	 * either point.
	 */
	public static NumType getSlope(INode root) throws ReplaceException
	{
		INode root0 = MathEngine.assignInSubtree(root.Clone(), "x", new Num(0.0));
		NumType ans0 = MathEngine.getValueOf(new Equation(new EquationStage(new INode[]{root0})), "y");
		INode root1 = MathEngine.assignInSubtree(root.Clone(), "x", new Num(1.0));
		NumType ans1 = MathEngine.getValueOf(new Equation(new EquationStage(new INode[]{root1})), "y");
		if(ans0 == null || ans1 == null) return null;
		else if(ans0.Value == ans1.Value) return NumType.Zero;
		else return NumType.subtract(ans1, ans0);
	}
	
	/**
	 * True when an Abs node occurs anywhere, chain sons included. With isComplexAllowed, an Abs
	 * over a numeric argument does not count and its inside is not searched.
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
	
	/**
	 * True when a square root of a numeric, variable-free argument occurs anywhere in the tree,
	 * such as √2 in x + √2; √x does not count.
	 */
	public static boolean hasRadicals(INode root)
	{
		if(root == null) return false;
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
	 * Checks denominators for numeric square roots: a frac tests its denominator with hasRadicals
	 * and searches its numerator again. In a TimesFracChain the first divided son gives the
	 * answer. Powers, trig functions and sqrt pass only their left argument on.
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
				if(chain.sons[i].op == Op.Frac)
					return hasRadicals(chain.sons[i].node);
				if(hasRadicalsInMechane(chain.sons[i].node)) return true;
			}
		}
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
	 * Accepts a variable, a power with a non-negative integer exponent, a number, a Monom, or a
	 * two-term sum of a number and a one-variable monom whose Monom.monomGCD is ±1. Odd degree, or
	 * radicalsAllowed, accepts the two-term case; even degree falls back to result. So x^2 - 4
	 * fails without radicals while x^2 + 4 and x^3 - 8 pass.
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
			// result is true only for a sum; for a two-son chain it is true when both sons have
			// the same op.
			result = root.is(NodeType.plus);
		}
		else if(root.is(NodeType.PlusMinusChain))
		{
			PlusMinusChain pmchain = (PlusMinusChain) root;
			if(pmchain.sons.length == 2)
			{
				left = pmchain.sons[0].node;
				right = pmchain.sons[1].node;
				result = pmchain.sons[0].op == pmchain.sons[1].op;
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
	 * Replaces a numeric subtree with one Num holding its value; if evaluation throws, the input
	 * node is returned unchanged.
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
	 * Bottom-up pass removing 0 and 1 operands: a+0, a-0, a*1, a/1 and a^1 become a, and a product
	 * with a zero factor or a frac with a zero numerator becomes 0. Children are reduced first, so
	 * the parent tests see simplified operands. The returned node must take root's place in the
	 * caller.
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
			if(root.GetLeft().isZero())
				return root.GetLeft();
		}
		if(root.is(NodeType.exp))
		{
			if(root.GetRight().isOne())
				return root.GetLeft();
		}
		// Sons equal to 1 are removed from the end backward while more than one son remains, and a
		// Times son equal to zero zeroes the whole chain. A single multiplied son left over
		// replaces the chain. Example: 1*x*1 becomes x.
		if(root.is(NodeType.TimesFracChain))
		{
			TimesFracChain tfchain = (TimesFracChain) root;
			for(int i = tfchain.sons.length - 1; i >= 0; i--)
			{
				if(tfchain.sons[i].op == Op.Times && tfchain.sons[i].node.isZero())
					return new Num(0.0);
				if(tfchain.sons[i].node.isOne() && tfchain.sons.length > 1)
					tfchain.removeSon(i);
			}
			if(tfchain.sons.length == 1 && tfchain.sons[0].op == Op.Times)
				return tfchain.sons[0].node;
		}
		return root;
	}
	
	/**
	 * Collects every node of the given type in pre-order. A matching node is not searched further,
	 * so matches nested under it are left out, and an EditBoxNode is searched through its
	 * terminals' nodes.
	 */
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
	 * For two nodes where neither is an ancestor of the other, returns Op.Times when both reach
	 * their lowest common ancestor with the same sign from accessibleTimesFrac, and Op.Frac when
	 * the signs differ. The ancestor must be product-like, and either path meeting another
	 * operator gives null. Example: x and y in x*(1/y) give Op.Frac.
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
		// Var nodes are paired in findIn order and pairs of the same variable are skipped; the
		// first pair linked by isMultipliedOrDivided decides the result.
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
	
	/**
	 * Instance convenience over the static getRootInd, using the equation's current roots.
	 */
	public int getRootInd(INode root, Equation equation)
	{
		return getRootInd(root, equation.currentStage.getRoots());
	}
	
	/**
	 * Deep-copies a tree by serializing it with NodeSerializer and parsing it back, then copies
	 * the display position from the original. null when serialization, parsing or the position
	 * copy throws.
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
    
    /**
     * Array form: the roots are serialized together, and positions are copied index by index. null
     * on any failure.
     */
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
     * Flattens a plus/minus tree into pchain, with mult the sign of the current subtree. A binary
     * minus adds its right operand with the opposite sign unless noChangeBetweenMults keeps it
     * whole; a unary minus is unfolded in both modes. Nested chains are spliced in with their
     * signs combined. Example: (a+b)-c gives +a, +b, -c.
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
	
	/**
	 * Flattens times and frac trees into mchain: a denominator is unfolded with the flipped op,
	 * and a numerator equal to 1 is dropped. Example: (a*b)/c gives a and b as Times and c as
	 * Frac, and 1/x gives only x as Frac.
	 */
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
			if(!subtree.GetLeft().isOne())
				MathEngine.unfoldTimesFracChain(mchain, mult, subtree.GetLeft());
			MathEngine.unfoldTimesFracChain(mchain, mult.getFlippedOp(), subtree.GetRight());
		}
		else
			mchain.addSon(subtree, mult);
	}
	
	/**
	 * Runs buildChains on each root of the current stage, passing the roots array so a replaced
	 * root is written back. The two flags arrive in the node-level method as keepNegativeRight and
	 * symbsReplaced.
	 */
	public static void buildChains(Equation eq, boolean onlyGetUnfolded, boolean moveEveryChain)
	{
		if(eq == null || eq.currentStage == null || eq.currentStage.getRoots() == null || eq.currentStage.getRoots().length == 0)
			return;
		for(int i = 0; i < eq.currentStage.getRoots().length; i++)
			MathEngine.buildChains(eq.currentStage.getRoots()[i], eq.currentStage.getRoots(), onlyGetUnfolded, moveEveryChain);
	}
	
	/**
	 * Same as the Equation form, for a bare stage; an empty or null stage is left untouched.
	 */
	public static void buildChains(EquationStage stage, boolean onlyGetUnfolded, boolean moveEveryChain)
	{
		if(stage == null || stage.getRoots() == null || stage.getRoots().length == 0)
			return;
		for(int i = 0; i < stage.getRoots().length; i++)
			MathEngine.buildChains(stage.getRoots()[i], stage.getRoots(), onlyGetUnfolded, moveEveryChain);
	}


	
	/** 
	 * builds a tree made of PlusMinusChain and TimesFracChain nodes from a normal expression tree
	 * replaces the original tree with the new chains
	 *
	 */
	public static INode buildChains(INode head, INode[] allNodes, boolean keepNegativeRight, boolean symbsReplaced)
	{
		if (head == null) return head;
		// A binary plus/minus or times/frac head is flattened into a new chain, and a clone of
		// that chain takes head's place in allNodes or in head's parent.
		if (head.GetNodeType() == NodeType.plus || head.GetNodeType() == NodeType.minus)
		{
			PlusMinusChain chain = new PlusMinusChain(null);
			unfoldPlusMinusChain(chain, Op.Plus, head, keepNegativeRight);
			PlusMinusChain old = (PlusMinusChain)chain.Clone();
			replace(old, head, allNodes);
			head = old;
		}
		else if (head.GetNodeType() == NodeType.times || head.GetNodeType() == NodeType.frac)
		{
			TimesFracChain chain = new TimesFracChain(null);
			unfoldTimesFracChain(chain, Op.Times, head);
			TimesFracChain old = (TimesFracChain)chain.Clone();
			replace(old, head, allNodes);
			head = old;
		}
		
		if (head.GetNodeType() == NodeType.PlusMinusChain || head.GetNodeType() == NodeType.TimesFracChain)
		{
			//first recursively compact the children
			ChainOp chain = (ChainOp)head;
			// Each son is then rebuilt recursively and its brace flag recomputed for its new
			// position. A son that is the chain itself is skipped.
			for (int i=0; i<chain.sons.length; i++)
			{
				if (chain.sons[i].node != chain)
				{
					buildChains(chain.sons[i].node, allNodes, keepNegativeRight, symbsReplaced);
					chain.adjustSonNeedsBraces(i);
				}
			}
			//might have swallowed some of the child root's sons, if the child root was a PlusMinusChain
			if (head.GetNodeType() == NodeType.PlusMinusChain)
			{
				PlusMinusChain plus = (PlusMinusChain)chain;
				plus.swallowChildChains(allNodes, new NodeState());
			}
			else if (head.GetNodeType() == NodeType.TimesFracChain)
			{
				TimesFracChain tmp = (TimesFracChain)chain;
				tmp.swallowChildChains(allNodes, symbsReplaced, new NodeState());
			}
		}
		else
		{
			// Other node types stay in place, and only their two children are rebuilt.
			if (head.GetLeft() != null)
				buildChains(head.GetLeft(), allNodes, keepNegativeRight, symbsReplaced);
			if (head.GetRight() != null)
				buildChains(head.GetRight(), allNodes, keepNegativeRight, symbsReplaced);
		}
		return head;
	}
	

	
		
	
	/**
	 * Descends to the first term of a sum: the left operand of a plus or minus, the right one of a
	 * unary minus, or the first chain son, repeatedly. Any other node is returned as is.
	 */
	public static INode getPlusMinusElement(INode n)
	{
		INode isEq = n;
		if (n.is(NodeType.plus) || n.is(NodeType.minus))
		{
			if (n.GetLeft() != null)
				isEq = MathEngine.getPlusMinusElement(n.GetLeft());
			else if (n.GetRight() != null)
				isEq = MathEngine.getPlusMinusElement(n.GetRight());
		}
		else if (n.is(NodeType.PlusMinusChain))
		{
			PlusMinusChain chain = (PlusMinusChain)n;
			if (chain.sons.length>0)
				isEq = getPlusMinusElement(chain.sons[0].node);
		}
		return isEq;
	}
	
	/**
	 * Counts the terms of a sum: plus nodes and PlusMinusChain sons are counted recursively, and
	 * any other node, a minus included, counts as one. Example: (a+b)+c gives 3.
	 */
	public static int countElements(INode n)
	{
		int elements = 1;
		if (n.is(NodeType.plus))
		{
			elements = 0;
			if (n.GetLeft() != null)
				elements += countElements(n.GetLeft());
			if (n.GetRight() != null)
				elements += countElements(n.GetRight());
		}
		else if (n.is(NodeType.PlusMinusChain))
		{
			elements = 0;
			PlusMinusChain chain = (PlusMinusChain)n;
			for (int i=0; i<chain.sons.length; i++)
				elements += countElements(chain.sons[i].node);
		}
		return elements;
	}
	
	
	/** returns the common ancessor of both in their tree */
	public static INode getLowestCommonAncesstor(INode root1, INode root2)
	{
		if (root2 == null || root1 == null)
			return null;
		//get vectors containing all ancestors of both nodes
		Vector<INode> rootPropParents = new Vector<INode>();
		Vector<INode> myParents = new Vector<INode>();
		INode node = root1;
		while (node != null)
		{
			rootPropParents.addElement(node);
			node = node.GetParent();
		}
		node = root2;
		while (node != null)
		{
			myParents.addElement(node);
			node = node.GetParent();
		}
		//check if root equal - means all trees share the same root
		INode ancessor = null;
		// Same procedure and result as commonAncestor: null for different trees, else the deepest
		// node shared by both ancestor lists.
		if (myParents.get(myParents.size()-1) == rootPropParents.get(rootPropParents.size()-1))
		{
			ancessor = myParents.get(myParents.size()-1);
			while (myParents.size() > 0 && rootPropParents.size() > 0 &&
					myParents.get(myParents.size()-1) == rootPropParents.get(rootPropParents.size()-1))
			{
				ancessor = myParents.get(myParents.size()-1);				
				myParents.remove(myParents.size()-1);
				rootPropParents.remove(rootPropParents.size()-1);
			}
		}
		return ancessor;
	}
	
	
	/** returns a path between two nodes. */
	public static INode[] getPath(INode root1, INode root2)
	{
		if (root2 == null || root1 == null)
			return null;
		//get vectors containing all ancestors of both nodes
		Vector<INode> rootPropParents = new Vector<INode>();
		Vector<INode> myParents = new Vector<INode>();
		INode node = root1;
		while (node != null)
		{
			rootPropParents.addElement(node);
			node = node.GetParent();
		}
		node = root2;
		while (node != null)
		{
			myParents.addElement(node);
			node = node.GetParent();
		}
		//check if root equal - means all trees share the same root
		INode ancessor = null;
		if (myParents.get(myParents.size()-1) == rootPropParents.get(rootPropParents.size()-1))
		{
			ancessor = myParents.get(myParents.size()-1);
			while (myParents.size() > 0 && rootPropParents.size() > 0 &&
					myParents.get(myParents.size()-1) == rootPropParents.get(rootPropParents.size()-1))
			{
				ancessor = myParents.get(myParents.size()-1);				
				myParents.remove(myParents.size()-1);
				rootPropParents.remove(rootPropParents.size()-1);
			}
		}
		else	//no shared root
			return null;
		
		// After the shared tail is removed, rootPropParents runs from root1 to just below the
		// ancestor and myParents from root2 to just below it. The path is the first list, the
		// ancestor, then the second list reversed. Example: b and c in a*(b+c) give b, plus, c.
		Vector<INode> stubbedPath = new Vector<INode>();
		int i;
		for (i=0; i<rootPropParents.size(); i++)
			stubbedPath.add(rootPropParents.get(i));
		stubbedPath.add(ancessor);
		if (myParents.size() > 0)
			for (i=myParents.size()-1; i>=0; i--)
				stubbedPath.add(myParents.get(i));
		return (INode[])Utils.toNodeArray(stubbedPath);
	}
	
	
	/**
	 * checks if a given (sub) is accessible only by traversing through pluses (positive values)
	 * @param sub
	 * @return 1 if accessible with a positive sign, -1 if accessible with a negative sign,
	 * 0 if it is the root, has no parent, or another operator lies on the way
	 */
		public static int accessiblePlusMinus(INode sub)
		{
			int ret = 0;
			INode root = sub.getRoot();
			if (sub == root)
				ret = 0;		//the root itself cannot be moved
			else if (sub.GetParent() == null)
				ret = 0;		//no parent
			else if (sub.GetParent() == root)	//parent is root
			{
				ret = 1;
			}
			else
			{
				//get a vector containing all of sub ancessors
				Vector<INode> stubbedPath = new Vector<INode>();
				INode node = sub;
				while (node != null)
				{
					stubbedPath.addElement(node);
					node = node.GetParent();
				}
				INode[] path = Utils.toNodeArray(stubbedPath);
				
				ret = 1;	//default
				int i;
				// path runs from sub up to the tree top, and the loop checks each ancestor
				// strictly between them. A minus entered from its right side, or a chain son with
				// Op.Minus, flips the sign; a one-son Times chain passes; any other operator gives
				// 0. Example: c in a-(b+c) under an equality gives -1.
				for (i=1; i<path.length-1; i++)
				{
					if (path[i].GetNodeType() == NodeType.plus){}
					else if (path[i].GetNodeType() == NodeType.minus)
					{
						if (path[i-1] == path[i].GetRight())
							ret = -ret;
					}
					else if (path[i].GetNodeType() == NodeType.PlusMinusChain)
					{
						PlusMinusChain chain = (PlusMinusChain)path[i];
						int ind = chain.whichSon(path[i-1]);
						NodeOp son = chain.sons[ind];
						if (son.op == Op.Minus)
							ret = -ret;
					}
					else if (path[i].GetNodeType() == NodeType.TimesFracChain)
					{
						TimesFracChain prod = (TimesFracChain)path[i];
						if (prod.sons.length == 1 && prod.sons[0].op == Op.Times)
						{
							;
						}
						else
						{
							ret = 0;
							break;
						}
					}
					else
					{
						ret = 0;		//cannot move to plus
						break;
					}
				}
			}
			return ret;
		}
		
		
		/** returns the sub itself, now detached */
		public static INode extractPlusMinus(INode sub, INode[] allNodes)
			throws ReplaceException
		{
			// Detaches sub from a sum and fills the gap. A term directly under the root is
			// replaced by Num(0,1), and a plus parent or binary minus parent is replaced by the
			// other operand. A chain son is removed, an emptied chain becomes Num(0,1), and bogus
			// chains are then cleaned from the root. null when sub has no parent or sits under
			// another operator.
			if (sub.GetParent() == null)
				sub = null;	//anything is fine as is, if sub already alone
			else
			{
				INode root = sub.getRoot();
				if (sub.GetParent() == root)	//parent is manipulation root: manip = manip<op>sub
				{
					replace(new Num(0,1), sub, allNodes);
					sub.SetParent(null);
				}
				else if (sub.GetParent().GetNodeType() == NodeType.plus)
				{
					INode other = sub.otherSon();
					replace(other, sub.GetParent(), allNodes);
					sub.SetParent(null);
				}
				else if (sub.GetParent().GetNodeType() == NodeType.minus)
				{
					if (sub.GetParent().GetLeft() == sub)	//left of minus root
					{
						// The left operand of a minus is cut away, leaving a unary minus of the
						// right; for the right side of a unary minus, the minus itself is
						// extracted instead.
						sub.GetParent().SetLeft(null);
						sub.SetParent(null);
					}
					else if (sub.GetParent().GetRight() == sub)	//right of minus root
					{
						INode other = sub.otherSon();
						if (other == null)
						{
							extractPlusMinus(sub.GetParent(), allNodes);
							sub.SetParent(null);
						}
						else
						{
							replace(other, sub.GetParent(), allNodes);
							sub.SetParent(null);
						}
					}
					else
						sub = null;
				}
				else if (sub.GetParent().GetNodeType() == NodeType.PlusMinusChain)
				{
					PlusMinusChain chain = (PlusMinusChain)sub.GetParent();
					//in case the parent chain is just what's going to be deleted
					//need to be careful in those cases
					chain.removeSon(chain.whichSon(sub));
					if (chain.sons.length == 0)
					{
						replace(new Num(0,1), chain, allNodes);
					}	
					root.removeBogusChains(allNodes, new NodeState());
					sub.SetParent(null);
				}
				else
					sub = null;
			}
			return sub;
		}
		
		
		/**
		 * checks if a given (sub) is accessible only by traversing through times and fracs
		 * @param sub
		 * @return 1 if accessible as a factor, -1 if accessible as a divisor,
		 * 0 if it is the root, has no parent, or another operator lies on the way
		 */
		public static int accessibleTimesFrac(INode sub)
		{
			INode root = sub.getRoot();
			return accessibleTimesFrac(root, sub);
		}
			
		/**
		 * checks if a given (sub) is accessible only by traversing through times and fracs
		 * @param root the node at which the search stops
		 * @param sub
		 * @return 1 if accessible as a factor, -1 if accessible as a divisor,
		 * 0 if it is the root, has no parent, or another operator lies on the way
		 */
		private static int accessibleTimesFrac(INode root, INode sub)
		{
			int ret = 0;
			if (sub == root)
				ret = 0;		//the root itself cannot be moved
			else if (sub.GetParent() == null)
				ret = 0;		//no parent
			else if (sub.GetParent() == root)	//parent is root
			{
				ret = 1;
			}
			else
			{
				//get a vector containing all of sub ancessors
				Vector<INode> stubbedPath = new Vector<INode>();
				// Unlike accessiblePlusMinus, the walk stops at the given root rather than at the
				// tree top, so every ancestor below root is checked. root must be an ancestor of
				// sub; otherwise the walk runs to the top. A frac entered from its denominator, or
				// an Op.Frac chain son, flips the sign. Example: y in x*(1/y) measured from the
				// times gives -1.
				INode node = sub;
				while (node != null && node != root)
				{
					stubbedPath.addElement(node);
					node = node.GetParent();
				}
				INode[] path = Utils.toNodeArray(stubbedPath);

				ret = 1;	//default
				int i;
				for (i=1; i<path.length; i++)
				{
					if (path[i].GetNodeType() == NodeType.times){}
					else if (path[i].GetNodeType() == NodeType.frac)
					{
						if (path[i-1] == path[i].GetRight())
							ret = -ret;
					}
					else if (path[i].GetNodeType() == NodeType.TimesFracChain)
					{
						TimesFracChain prod = (TimesFracChain)path[i];
						int ind = prod.whichSon(path[i-1]);
						NodeOp son = prod.sons[ind];
						if (son.op == Op.Frac)
							ret = -ret;
					}
					else if (path[i].GetNodeType() == NodeType.minus && path[i].GetLeft()==null){}
					else if (path[i].GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain)path[i]).sons.length == 1)
					{}
					else
					{
						ret = 0;		//cannot move to times
						break;
					}
				}
			}
			return ret;
		}
		
		
		
		/**
		 * extracts a times-frac variable from a times-frac chain<br>
		 * in case it's direct child of a times/frac node we replace it with a filler
		 * @return the sub itself, now detached
		 */
		public static INode extractTimesFrac(INode sub, INode[] allNodes)
			throws ReplaceException
		{
			if (sub.GetParent() == null)
			{
				sub = null;
			}
			else
			{
				INode root = sub.getRoot();

				// A factor directly under the root is replaced by Num(1,1). Under times the other
				// operand takes the parent's place; a numerator is replaced by 1, and a
				// denominator removes the frac, leaving the numerator. A chain son is dropped
				// before bogus chains are cleaned, and under a one-son PlusMinusChain sub is
				// replaced by 1.
				if (sub.GetParent() == root)	//parent is manipulation root: manip = manip<op>sub
				{
					//need to fill either left or right
					replace(new Num(1,1), sub, allNodes);
					sub.SetParent(null);
				}
				else if (sub.GetParent().GetNodeType() == NodeType.times)
				{
					INode other = sub.otherSon();
					replace(other, sub.GetParent(), allNodes);	//uses left or right of times parent to fill its place
					sub.SetParent(null);
				}
				else if (sub.GetParent().GetNodeType() == NodeType.frac)
				{
					if (sub.GetParent().GetLeft() == sub)	//left of divide root
					{
						Num one = new Num(1.0);
						sub.GetParent().SetLeft(one);
						one.SetParent(sub.GetParent());
						sub.SetParent(null);
					}
					else if (sub.GetParent().GetRight() == sub)	//right of divide root
					{
						//the divide node is replaced by its numerator
						INode other = sub.otherSon();
						replace(other, sub.GetParent(), allNodes);
						sub.SetParent(null);
					}
					else
						sub = null;
				}
				else if (sub.GetParent().GetNodeType() == NodeType.TimesFracChain)
				{
					TimesFracChain prod = (TimesFracChain)sub.GetParent();
					prod.removeSon(prod.whichSon(sub));
					root.removeBogusChains(allNodes, new NodeState());
					sub.SetParent(null);
				}
				else if (sub.GetParent().GetNodeType() == NodeType.PlusMinusChain)
				{
					PlusMinusChain chain = (PlusMinusChain)sub.GetParent();
					if (chain.sons.length == 1)
					{
						//replace with a filler 1
						replace(new Num(1.0), sub, allNodes);
					}
					else
						sub = null;
				}
				else
					sub = null;
			}
			return sub;
		}
		
		
		/** negates both sides of an equation root */
		public static boolean negateBothSides(INode root, INode[] allRoots)
		{
			// Each side is negated in the simplest form: a unary minus is unwrapped, a
			// PlusMinusChain clone gets every op flipped, a number is replaced by its negative,
			// and anything else is wrapped in a new unary Minus. Example: -x = 3 - y as a chain
			// becomes x = -3 + y. Replacements go through allRoots, and the method returns true.
			if (root.GetLeft() != null && root.GetLeft().GetNodeType() == NodeType.minus && root.GetLeft().GetLeft() == null)
			{
				replace(root.GetLeft().GetRight().cloneWithPos(), root.GetLeft(), allRoots);
			}
			else if (root.GetLeft().GetNodeType() == NodeType.PlusMinusChain)
			{
				PlusMinusChain oppLeft = (PlusMinusChain)root.GetLeft().cloneWithPos();
				for (int i=0; i<oppLeft.sons.length; i++)
				{
					oppLeft.sons[i].op = oppLeft.sons[i].op.getFlippedOp();	
				}
				replace(oppLeft, root.GetLeft(), allRoots);
			}
			else if (root.GetLeft().isNum())
			{
				Num left = (Num)root.GetLeft();
				Num negLeft = new Num(left.GetNumTypeValue().negative());			
				replace(negLeft, left, allRoots);
			}
			else
			{
				replace(new Minus(null, root.GetLeft().cloneWithPos()), root.GetLeft(), allRoots);
			}
			
			if (root.GetRight() != null && root.GetRight().GetNodeType() == NodeType.minus && root.GetRight().GetLeft() == null)
			{
				replace(root.GetRight().GetRight().cloneWithPos(), root.GetRight(), allRoots);
			}
			else if (root.GetRight().GetNodeType() == NodeType.PlusMinusChain)
			{
				PlusMinusChain oppRight = (PlusMinusChain)root.GetRight().cloneWithPos();
				for (int i=0; i<oppRight.sons.length; i++)
				{
					oppRight.sons[i].op = oppRight.sons[i].op.getFlippedOp();	
				}
				replace(oppRight, root.GetRight(), allRoots);
			}
			else if (root.GetRight().isNum())
			{
				Num right = (Num)root.GetRight();
				Num negRight = new Num(right.GetNumTypeValue().negative());			
				replace(negRight, right, allRoots);
			}
			else
			{
				replace(new Minus(null, root.GetRight().cloneWithPos()), root.GetRight(), allRoots);
			}
			return true;
		}
		
		
		/**
		 * True when a Var whose flat text equals varName, ignoring case, appears anywhere below
		 * tree, chain sons included; false for a null tree or name.
		 */
		public static boolean dependsOn(INode tree, String varName)
		{
			boolean ret = true;
			if (tree == null || varName == null)
				ret = false;
			else if (tree.isVar() && varName.equalsIgnoreCase(tree.toFlatString()))
			{}
			else if (tree.GetLeft() != null && dependsOn(tree.GetLeft(), varName))
			{}
			else if (tree.GetRight() != null && dependsOn(tree.GetRight(), varName))
			{}
			else if (tree instanceof ChainOp)
			{
				ChainOp chain = (ChainOp)tree;
				int i;
				for (i=0; i<chain.sons.length; i++)
				{
					if (dependsOn(chain.sons[i].node, varName))
						return true;
				}
				ret = false;
			}
			else
				ret = false;
			return ret;
		}
		
		/**
		 * collects statistics on the vars under the given node
		 * @return the number of var occurrences found
		 */
		 public static int getVarsStats(INode tree, int rootInd, Vector<LinearVarStat> stats, boolean coeffFree)
		{
			int c = 0;
			if (tree == null)
				;
			else if (tree.isVar())
			{
				String name = ((Var)tree).getName();
				int i;
				for (i=0; i<stats.size(); i++)
				{
					LinearVarStat stat = stats.get(i);
					if (name.equalsIgnoreCase(stat.varName))
					{
						if (stat.rootInd == rootInd)
						{
							stat.count++;
							stat.coeffFree = false;
							break;
						}
					}
				}
				stats.add(new LinearVarStat(name, rootInd, coeffFree));
				c = 1;
			}
			else
			{
				// coeffFree is passed down and turns false once the walk goes through a times,
				// frac or TimesFracChain, so a var's stat records whether it stood without a
				// factor. The returned count includes repeated occurrences.
				if (tree.GetNodeType() == NodeType.TimesFracChain || 
					tree.GetNodeType() == NodeType.times || tree.GetNodeType() == NodeType.frac)
				{
					coeffFree = false;
				}
				if (tree.GetLeft() != null)
					c += getVarsStats(tree.GetLeft(), rootInd, stats, coeffFree);
				if (tree.GetRight() != null)
					c += getVarsStats(tree.GetRight(), rootInd, stats, coeffFree);
				if (tree instanceof ChainOp)
				{
					ChainOp chain = (ChainOp)tree;
					int i;
					for (i=0; i<chain.sons.length; i++)
						c += getVarsStats(chain.sons[i].node, rootInd, stats, coeffFree);
				}
			}
			return c;
		}
		
		
		/**
		 * goes over the given roots and returns a list of all var names
		 * @return list of string names, empty if none
		 */
		public static Vector<String> getVarsList(INode[] roots)
		{
			Vector<String> names = new Vector<String>();
			if (roots != null)
			{
				int i;
				// One names vector is shared across all roots, so each name appears once, in
				// first-seen order.
				for (i=0; i<roots.length; i++)
					MathEngine.getVarsList(roots[i], null, names);
			}
			return names;
		}
		
	
		/**
		 * Names are compared case-sensitively here with compareTo, unlike dependsOn and
		 * getExpList, which ignore case.
		 */
		public static Vector<String> getVarsList(INode root)
		{
			Vector<String> names = new Vector<String>();
			MathEngine.getVarsList(root, null, names);
			return names;
		}
		
		/**
		 * The only variable name in root, or null when it has none or more than one.
		 */
		public static String getSingleVar(INode root)
		{
			Vector<String> names = new Vector<String>();
			MathEngine.getVarsList(root, null, names);
			return names.size() == 1? names.get(0) : null;
		}
		
		/**
		 * Same as the single-tree form but counts distinct names across both trees, so x in one
		 * and x in the other still gives x.
		 */
		public static String getSingleVar(INode root1, INode root2)
		{
			Vector<String> names = new Vector<String>();
			MathEngine.getVarsList(root1, null, names);
			MathEngine.getVarsList(root2, null, names);
			return names.size() == 1? names.get(0) : null;
		}
		
		/**
		 * Adds root's names to an existing vector, so names already present are not repeated.
		 */
		public static void getVarsList(INode tree, Vector<String> names)
		{
			getVarsList(tree, null, names);
		}
		
		/**
		 * Pre-order walk that appends each Var name not yet in names. A subtree that is, by
		 * reference, an entry of skip is left out entirely.
		 */
		public static void getVarsList(INode tree, INode[] skip, Vector<String> names)
		{
			if (tree == null)
				;
			else
			{
				int i;
				if (skip != null && skip.length > 0)
					for (i=0; i<skip.length; i++)
					{
						if (skip[i] == tree)
							return;
					}
				if (tree.isVar())
				{
					String name = ((Var)tree).getName();
					int i1;
					for (i1=0; i1<names.size(); i1++)
					{
						if (name.compareTo(names.get(i1)) == 0)
							return;
					}
					names.addElement(name);
				}
				else 
				{
					if (tree.GetLeft() != null)
						getVarsList(tree.GetLeft(), skip, names);
					if (tree.GetRight() != null)
						getVarsList(tree.GetRight(), skip, names);
					if (tree instanceof ChainOp)
					{
						ChainOp chain = (ChainOp)tree;
						int i2;
						for (i2=0; i2<chain.sons.length; i2++)
						{
							getVarsList(chain.sons[i2].node, skip, names);
						}
					}
				}
			}
		}
		
		
		/**
		 * returns a list of the vars and of the var^number expressions found in the tree
		 * @return list of string names, empty if none
		 */
		public static Vector<String> getExpList(INode tree)
		{
			Vector<String> names = new Vector<String>();
			getExpList(tree, names);
			return names;
		}
		
		
		/**
		 * A var is added by name and a var^number power as text such as x^2, from toFlatString of
		 * both parts, both deduplicated ignoring case. For other nodes the children are passed to
		 * getVarsList, which adds plain variable names only.
		 */
		public static void getExpList(INode tree, Vector<String> names)
		{
			if (tree == null)
				;
			else if (tree.isVar())
			{
				String name = ((Var)tree).getName();
				int i;
				for (i=0; i<names.size(); i++)
				{
					if (name.equalsIgnoreCase(names.get(i)))
						return;
				}
				names.addElement(name);
			}
			else if (tree.GetNodeType() == NodeType.exp && tree.GetLeft().isVar() && tree.GetRight().isNum())
			{
				String name = tree.GetLeft().toFlatString() + "^" + tree.GetRight().toFlatString();
				int i;
				for (i=0; i<names.size(); i++)
				{
					if (name.equalsIgnoreCase(names.get(i)))
						return;
				}
				names.add(name);
			}
			else 
			{
				if (tree.GetLeft() != null)
					getVarsList(tree.GetLeft(), names);
				if (tree.GetRight() != null)
					getVarsList(tree.GetRight(), names);
				if (tree instanceof ChainOp)
				{
					ChainOp chain = (ChainOp)tree;
					int i;
					for (i=0; i<chain.sons.length; i++)
						getVarsList(chain.sons[i].node, names);
				}
			}
		}



		/**
		 * tests whether a node is var^2, or the var or the exponent 2 of such an expression
		 * @param n
		 * @return the var^2 node or null if none of the above
		 */
		public static INode isXSquared(INode n)
		{
			INode x = null;
			if (n == null)
				;
			else if (n.GetNodeType() == NodeType.exp)
			{
				if (n.GetLeft() != null && n.GetLeft().isVar() && n.GetRight() != null && n.GetRight().isInt())
				{
					Num r = (Num)n.GetRight();
					if (r.GetNumTypeValue().is2())
						x = n;
				}
			}
			else if (n.isVar())
			{
				// Given the variable, its parent power is returned when the exponent is an integer
				// Num equal to 2. Given the number 2, its parent is returned when the parent's
				// left is a variable.
				if (n.GetParent() != null && n.GetParent().GetNodeType() == NodeType.exp && n.GetParent().GetRight().isInt())
				{
					Num r = (Num)n.GetParent().GetRight();
					if (r.GetNumTypeValue().is2())
						x = n.GetParent();
				}
			}
			else if (n.isInt())
			{
				if (n.GetParent() != null && n.GetParent().GetLeft() != null && n.GetParent().GetLeft().isVar())
				{
					Num num = (Num)n;
					if (num.GetNumTypeValue().is2())
						x = n.GetParent();
				}
			}
			return x;
		}
		
		
		/**
		 * same as the array version, taking the target nodes as a vector
		 */
		public static TzimtzumRes tzimtzumBy(Vector<INode> lookFor, INode tzimtzumby, Equation eq, 
				TzimtzumMethod method, boolean replaceNodes, boolean autoTzimtzum)
		{
			// Converts the vector to an array and calls the array form with the same arguments.
			INode[] nodes = new INode[lookFor.size()];
			nodes = lookFor.toArray(nodes);
			return tzimtzumBy(nodes, tzimtzumby, eq, 
					method, replaceNodes, autoTzimtzum);
		}
		






	/**
	 * Finds node below root and reports whether it ends up on the op side or the flipped side. The
	 * right side of an equality, a denominator and Op.Frac chain sons each flip op, while times
	 * and unary minus keep it. Example: from Op.Times in x/y = z, y and z give Op.Frac and x gives
	 * Op.Times. null when node is not reached this way.
	 */
	public static Op getOpInTreeTF(INode root,INode node, Op op) {
		if (root==null) return null;
		if (root==node)
			return op;

		if (root.isEqualityOp()) {
			Op l=getOpInTreeTF(root.GetLeft(), node, op);
			if (l!=null) return l;
			Op r = getOpInTreeTF(root.GetRight(), node, op.getFlippedOp());
			if (r!=null) return r;
		}
		else if (root.is(NodeType.times)) {
			Op l = getOpInTreeTF(root.GetLeft(),node,op);
			if (l!=null) return l;
			Op r = getOpInTreeTF(root.GetRight(),node,op);
			if (r!=null) return r;
		}
		else if (root.is(NodeType.frac)) {
			Op l = getOpInTreeTF(root.GetLeft(),node,op);
			if (l!=null) return l;
			Op r = getOpInTreeTF(root.GetRight(),node,op.getFlippedOp());
			if (r!=null) return r;
		}
		else if (root.is(NodeType.TimesFracChain)) {
			TimesFracChain tfchain = (TimesFracChain)root;
			for (int i=0;i<tfchain.sons.length;i++) {
				if (tfchain.sons[i].op==Op.Times) {
					Op r = getOpInTreeTF(tfchain.sons[i].node, node,op);
					if (r!=null) return r;
				}
				else  {
					Op r = getOpInTreeTF(tfchain.sons[i].node, node,op.getFlippedOp());
					if (r!=null) return r;
				}
			}
		}
		else if (root.is(NodeType.minus)) {
			if (root.GetLeft()==null) {
				Op l = getOpInTreeTF(root.GetRight(),node,op);
				if (l!=null) return l;
			}
		}
		return null;
	}

	/**
	 * Walks the same operators as getOpInTreeTF, tracking op the same way, and adds each
	 * non-equality node whose current op equals wantedOp. A node is added and its children are
	 * still visited, so nested factors appear as well. Only an Eq root is descended among
	 * relations.
	 */
	public static void collectCoeffsTF(INode root, Vector<INode> coeffs, Op op, Op wantedOp) {
		if (root==null) return;
		if (op==wantedOp&&!root.isEqualityOp())
			coeffs.add(root);
		if (root.is(NodeType.equal)) {
			collectCoeffsTF(root.GetLeft(),coeffs,op,wantedOp);
			collectCoeffsTF(root.GetRight(),coeffs,op.getFlippedOp(),wantedOp);
		}
		else if (root.is(NodeType.times)) {
			collectCoeffsTF(root.GetLeft(),coeffs,op,wantedOp);
			collectCoeffsTF(root.GetRight(),coeffs,op,wantedOp);
		}
		else if (root.is(NodeType.frac)) {
			collectCoeffsTF(root.GetLeft(),coeffs,op,wantedOp);
			collectCoeffsTF(root.GetRight(),coeffs,op.getFlippedOp(),wantedOp);
		}
		else if (root.is(NodeType.TimesFracChain)) {
			TimesFracChain tfchain = (TimesFracChain)root;
			for (int i=0;i<tfchain.sons.length;i++) {
				if (tfchain.sons[i].op==Op.Times)
					collectCoeffsTF(tfchain.sons[i].node, coeffs,op,wantedOp);
				else
					collectCoeffsTF(tfchain.sons[i].node, coeffs,op.getFlippedOp(),wantedOp);
			}
		}
		else if (root.is(NodeType.minus)) {
			if (root.GetLeft()==null)
				collectCoeffsTF(root.GetRight(),coeffs,op,wantedOp);
		}
	}

	/**
	 * Tries to cancel factors of node1 against node2 and chains the results. For times the left
	 * factor is tried first, its result is applied to a detached clone of node2, and the right
	 * factor is tried on what is left. In a TimesFracChain each Times son is tried in turn the
	 * same way, starting from an AfterTzimtzum over 1. Other nodes go to canTzimtzumFrac.
	 */
	public static AfterTzimtzum canTzimtzumAny(INode node1, INode node2, MathContext context) {
		if (node1==null||node2==null) return null;
		else if (node1.GetNodeType()==NodeType.times) {
			// When the left factor cannot cancel with node2, only the right factor is tried.
			AfterTzimtzum at=MathEngine.canTzimtzumAny(node1.GetLeft(), node2, context);
			if (at==null) return MathEngine.canTzimtzumAny(node1.GetRight(), node2, context);
			INode n2after=node2.Clone();
			n2after.SetParent(null);
			// The clone is detached and held in a one-element array so that applyTo can replace
			// the root, and roots[0] is read back afterwards.
			INode[] roots={n2after};
			at.applyTo(roots);
			n2after=roots[0];
			AfterTzimtzum at2=MathEngine.canTzimtzumAny(node1.GetRight(), n2after, context);
			return at2==null ? at : at.chain(at2);
		}
		else if (node1.GetNodeType()==NodeType.TimesFracChain) {
			AfterTzimtzum at=new AfterTzimtzum(new Num(1.0));
			INode n2=node2;
			TimesFracChain chain = (TimesFracChain)node1;
			for (int i=0;i<chain.sons.length;i++) {
				if (chain.sons[i].op==Op.Times) {
					AfterTzimtzum at2=MathEngine.canTzimtzumAny(chain.sons[i].node, n2, context);
					if (at2!=null) {
						INode n2after=n2.Clone();
						n2after.SetParent(null);
						INode[] roots={n2after};
						at2.applyTo(roots);
						at=at.chain(at2);
						n2=roots[0];
					}
				}
			}
			return at;
		}
		else {
			return canTzimtzumFrac(node1, node2, context);
		}
	}
	/**
	 * Checks whether node1 and node2 may cancel as factors across a fraction line. With node2
	 * null, a rational Num whose Mechane is not 1 gives its NumType.tzimtzum value and NumType.gcd
	 * of GetMoneAsFrac and Mechane. Two nodes must share a root, have only times, frac or
	 * TimesFracChain between them, and cross an odd number of flips before canTzimtzumFrac does
	 * the work.
	 */
	public static AfterTzimtzum canTzimtzum(INode node1, INode node2, MathContext context) {
		if (node1!=null&&node2==null) {
			if (node1.GetNodeType()==NodeType.num&&((Num)node1).GetRepMethod()==enumRepMethod.Rational&&((Num)node1).GetMechane()!=1) {
				NumType num=((Num)node1).GetNumTypeValue();
				NumType v=num.tzimtzum();
				return new AfterTzimtzum(node1,new Num(v),null,null,new Num(NumType.gcd(num.GetMoneAsFrac(), num.Mechane)));
			}
			else {
				INode node=node1;
				boolean done=false;
				int flips=0;
				// The upward climb is capped at 100 iterations; reaching the cap returns null.
				int iterationsToGo=100;
				// climb through sign and product parents, counting denominator flips
				while (!done&&--iterationsToGo>0) {
					done=true;
					if (node.GetParent()==null) {}
					else if (node.GetParent().GetNodeType()==NodeType.minus&&node.GetParent().GetLeft()==null) {
						node=node.GetParent();
						done = false;
					}
					else if (node.GetParent().GetNodeType()==NodeType.PlusMinusChain&&((PlusMinusChain)(PlusMinusChain)node.GetParent()).sons.length==1) {
						node=node.GetParent();
						done = false;
					}
					else if (node.GetParent().GetNodeType()==NodeType.TimesFracChain) {
						if (((TimesFracChain)(TimesFracChain)node.GetParent()).sons[0].op==Op.Frac)
							flips++;
						node=node.GetParent();
						done = false;
					}
					else if (node.GetParent().GetNodeType()==NodeType.times) {
						node=node.GetParent();
						done = false;
					}
					else if (node.GetParent().GetNodeType()==NodeType.frac) {
						if (node.GetParent().GetRight()==node)
							flips++;
						node=node.GetParent();
						done = false;
					}
				}
				if (iterationsToGo<=0) return null;
			}
		}
		if (node1==null||node2==null) return null;

		if (node1.getRoot()!=node2.getRoot()) return null;

		INode[] path=MathEngine.getPath(node1, node2);
		for (int i=1;i<path.length-1;i++) {
			if (path[i].GetNodeType()!=NodeType.times&&path[i].GetNodeType()!=NodeType.frac&&path[i].GetNodeType()!=NodeType.TimesFracChain) return null;
		}
		int flips=0;
		// An edge between a frac and its left operand counts one flip, and so does an edge into an
		// Op.Frac chain son. x and y in x/y, or in a chain x with y as an Op.Frac son, give one
		// flip, while x and a in x*a give none and are rejected.
		for (int i=1;i<path.length;i++) {
			if ((path[i].GetNodeType()==NodeType.frac||path[i-1].GetNodeType()==NodeType.frac)&&(path[i].GetLeft()==path[i-1]||path[i-1].GetLeft()==path[i]))
				flips++;
			if (path[i-1].GetNodeType()==NodeType.TimesFracChain) {
				if (path[i].GetParent()==path[i-1]) {
					int ind=((TimesFracChain)(TimesFracChain)path[i-1]).whichSon(path[i]);
					if (((TimesFracChain)(TimesFracChain)path[i-1]).sons[ind].op==Op.Frac)
						flips++;
				}
			}
			else if (path[i].GetNodeType()==NodeType.TimesFracChain) {
				if (path[i-1].GetParent()==path[i]) {
					int ind=((TimesFracChain)(TimesFracChain)path[i]).whichSon(path[i-1]);
					if (((TimesFracChain)(TimesFracChain)path[i]).sons[ind].op==Op.Frac)
						flips++;
				}
			}
		}
		if (flips%2!=1) return null;

		return canTzimtzumFrac(node1, node2, context);
	}


	/**
	 * Finds a common factor between node and the targets and, with replaceNodes, divides it out of
	 * both in the equation. The result carries the factor as gcd and the affected nodes. One
	 * target is handled case by case: square roots, equivalent nodes, non-monomials split into
	 * parts, and Monom pairs. Several targets use method all, where every target must share the
	 * factor, or any, where the first one is enough.
	 */
	public static TzimtzumRes tzimtzumBy(INode[] targetNodes, INode node, Equation equation, TzimtzumMethod method,boolean replaceNodes, boolean autoTzimtzum) {
		if (targetNodes==null||node==null) return null;
		if (targetNodes.length==0) return null;
		boolean allowAutoTzimtzum=MathEngine.allowAutoTzimtzum;

		// affectNode records whether node itself lies in the equation's current roots; only then
		// is node listed among the affected nodes.
		boolean affectNode=false;
		if (getNodeFromID(node.getID(), equation.currentStage.getRoots())!=null)
			affectNode=true;

		if (targetNodes.length==1) {
			// For √a against √b the radicands are matched recursively. The SubTreePointer objects
			// are made before that call and read after it to fetch the two sqrt nodes, which are
			// then removed with killNode.
			if (node.is(NodeType.sqrt)&&targetNodes[0].is(NodeType.sqrt)) {
				SubTreePointer pNode=new SubTreePointer(equation,node);
				SubTreePointer pTargetNode=new SubTreePointer(equation,targetNodes[0]);
				TzimtzumRes res=tzimtzumBy(new INode[]{targetNodes[0].GetLeft()},node.GetLeft(),equation,method,replaceNodes,autoTzimtzum);
				if (res!=null&&replaceNodes) {
					INode n,t;
					n=(INode)pNode.getNode();t=pTargetNode.getNode();
					if (n!=null&&t!=null) {
						killNode(n.getID(),equation.currentStage.getRoots());
						killNode(t.getID(),equation.currentStage.getRoots());
						res=new TzimtzumRes(res.gcd,new INode[]{n,t});
					}
				}
				return res;
			}

			INode t=targetNodes[0];

			// Equivalent nodes cancel completely unless the path between them passes a power or
			// square root. With replaceNodes both become 1, and 0/1 leftovers are cleaned from the
			// affected root; the returned gcd is a clone of t.
			if (t.isEquivalent(node)) {
				INode path[]=getPath(node, t);
				boolean okToEliminate=true;
				if (path==null) okToEliminate=true;
				else for (int i=0;i<path.length;i++) {
					if (path[i].is(NodeType.exp)||path[i].is(NodeType.sqrt))
							okToEliminate=false;
				}
				if (okToEliminate) {
					t.Clone();

				if (replaceNodes) {
					int rootInd=equation.getRootInd(targetNodes[0]);
					if (rootInd<0) rootInd=equation.getRootInd(node);
					equation.replace(new Num(1.0), t);
					equation.replace(new Num(1.0), node);
					if (rootInd>=0) MathSolver.remove01sInNode(equation.currentStage.getRoots()[rootInd],MathContext.general);
				}
					if (affectNode)
						return new TzimtzumRes(t.Clone(),new INode[]{node,t});
					return new TzimtzumRes(t.Clone(),new INode[]{t});
				}
			}
			// The target is not a Monom, so it is broken into parts and tried again. A chain's
			// Times sons use method any, while sums, differences, times and frac use all, so a
			// factor must divide every term of a sum. Example: 2x + 4 against 2 recurses on 2x and
			// 4 with all.
			Monom m1=Monom.create(t);
			if (m1==null) {

				if (t.GetNodeType()==NodeType.TimesFracChain) {
					TimesFracChain chain=(TimesFracChain)targetNodes[0];
					Vector targetNodes_v=new Vector();
					for (int i=0;i<chain.sons.length;i++) {
						if (chain.sons[i].op==Op.Times)
							targetNodes_v.addElement(chain.sons[i].node);
					}
					return tzimtzumBy(Utils.toNodeArray(targetNodes_v),node,equation,TzimtzumMethod.any,replaceNodes,autoTzimtzum);
				}
				else if (t.GetNodeType()==NodeType.PlusMinusChain) {
					PlusMinusChain chain=(PlusMinusChain)t;
					Vector<INode> targets=new Vector<INode>();
					for (int i=0;i<chain.sons.length;i++) {
						targets.add(chain.sons[i].node);
					}
					return tzimtzumBy(Utils.toNodeArray(targets),node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
				}

				else if (t.is(NodeType.PlusOrMinus)) {
					return tzimtzumBy(new INode[]{t.GetRight()},node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
				}
				else if (t.GetNodeType()==NodeType.plus) {
					return tzimtzumBy(new INode[]{t.GetLeft(),t.GetRight()},node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
				}
				else if (t.GetNodeType()==NodeType.minus) {
					if (targetNodes[0].GetLeft()!=null) {
						return tzimtzumBy(new INode[]{t.GetLeft(),t.GetRight()},node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
					}
					else {
						return tzimtzumBy(new INode[]{t.GetRight()},node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
					}
				}
				else if (t.GetNodeType()==NodeType.times) {
					return tzimtzumBy(new INode[]{t.GetLeft(),t.GetRight()},node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
				}
				else if (t.GetNodeType()==NodeType.frac) {
					return tzimtzumBy(new INode[]{t.GetLeft(),t.GetRight()},node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
				}
				else if (t.is(NodeType.sqrt)) {
					// For a square root target, a node equivalent to its radicand turns node into
					// √node and removes t; otherwise node² is tested against the radicand.
					INode base=t.GetLeft().Clone();
					if (node.isEquivalent(base)) {
						if (replaceNodes) {
							equation.replace(new Sqrt(node.Clone()),node);
							killNode(t.getID(),equation);
						}
						return new TzimtzumRes(new Sqrt(base),new INode[]{t,node});
					}

					else if (base.is(NodeType.exp)) {
						if (base.GetRight().isTwo()) {
						}
					}
					Num two=new Num(1,2);
					INode n=node.Clone();
					// tmpRoots forms a scratch two-root equation, so the recursive call's
					// replacements land there and not in the caller's equation; tmpRoots[1] is
					// then copied back over node.
					INode[] tmpRoots=new INode[]{base,n};
					TzimtzumRes r=tzimtzumBy(new INode[]{new Exp(n,new Num(2.0))},base,new Equation(tmpRoots,Relation.AND),TzimtzumMethod.all,replaceNodes,autoTzimtzum);
					if (r!=null) {
						if (replaceNodes) {
							equation.replace(tmpRoots[1],node);
							// The radicand's remaining power is built as 1/2 minus 1, and t is
							// rebuilt from what is left of the base and that exponent.
							INode newExponent=new Num(NumType.subtract(new NumType(1,2), NumType.One()));
							if (newExponent.isOne()) {
								if (tmpRoots[0].isOne()) {
									equation.replace(t.GetLeft().Clone(), t);
								}
								else equation.replace(base.CloneNewID(), t);
							}
							else if (tmpRoots[0].isOne())
							equation.replace(new Exp(t.GetLeft().Clone(), newExponent), t);
							else
								equation.replace(TimesFracChain.createTimes(tmpRoots[0], new Exp(t.GetLeft().Clone(), newExponent)), t);
						}
						return new TzimtzumRes(r.gcd,new INode[]{node,t});
					}
				}
				else if (t.is(NodeType.exp)) {
					// For a power target, the base is cancelled against node on scratch roots,
					// then the exponent drops by one: a numeric exponent is decremented, otherwise
					// e - 1 is built. Example: x^3 against x leaves x^2, and node becomes 1.
					INode base=t.GetLeft().Clone();
					INode exponent=t.GetRight().Clone();
					INode n=node.Clone();
					INode[] tmpRoots=new INode[]{base,n};
					TzimtzumRes r=tzimtzumBy(new INode[]{base},n,new Equation(tmpRoots,Relation.AND),TzimtzumMethod.all,replaceNodes,autoTzimtzum);
					if (r!=null) {
						if (replaceNodes) {
							equation.replace(tmpRoots[1],node);
							INode newExponent;
							if (targetNodes[0].GetRight().isNum()) {
								NumType n_=((Num)t.GetRight()).GetNumTypeValue();
								newExponent=new Num(NumType.subtract(n_, NumType.One()));
							}
							else
								newExponent=new Minus(t.GetRight(),new Num(1.0));
							
							if (newExponent.isOne()) {
								if (tmpRoots[0].isOne()) {
									equation.replace(t.GetLeft().Clone(), t);
								}
								else equation.replace(base.CloneNewID(), t);
							}
							
							else if (tmpRoots[0].isOne())
							equation.replace(new Exp(t.GetLeft().Clone(), newExponent), t);
							else equation.replace(TimesFracChain.createTimes(tmpRoots[0],
									new Exp(t.GetLeft().Clone(),newExponent)),t );
						}
						return new TzimtzumRes(r.gcd,new INode[]{node,t});
					}
				}
				return null;
			}

			Monom m2=Monom.create(node);

			// Both are Monoms: their Monom GCD must be something other than ±1, and each is
			// divided by it, with the quotients replacing the originals under replaceNodes.
			// Example: if monomGCD of 6x^2 and 4x is 2x, they become 3x and 2.
			if (m1!=null&&m2!=null) {
				Monom mGCD=Monom.monomGCD(m1, m2);
				if (mGCD==null||mGCD.isOneOrMinusOne()) return null;

				m1=Monom.divide(m1, mGCD);
				m2=Monom.divide(m2, mGCD);
				if (replaceNodes) {
					equation.replace(m1.getNode(), targetNodes[0]);
					equation.replace(m2.getNode(), node);
				}
				if (affectNode)
					return new TzimtzumRes(mGCD.getNode(),new INode[]{node.cloneWithPos(),t.cloneWithPos()});
				else
					return new TzimtzumRes(mGCD.getNode(),new INode[]{t.cloneWithPos()});
			}
		}
		else {
			// Method all first checks, without replacing, that a factor other than ±1 survives
			// each target in turn, narrowing gcdNode target by target. Only then does a second
			// pass divide every target, and finally node, by that factor. It runs only when the
			// global allowAutoTzimtzum or the autoTzimtzum argument is set.
			if (method==TzimtzumMethod.all) {
				if (allowAutoTzimtzum||autoTzimtzum) {
					boolean valid=true;
					INode gcdNode=node.cloneWithPos();
					for (int i=0;i<targetNodes.length;i++) {
						TzimtzumRes midRes=tzimtzumBy(new INode[]{targetNodes[i]},gcdNode,equation,TzimtzumMethod.all,false,autoTzimtzum);
						if (midRes==null||midRes.gcd.isOne()||midRes.gcd.isMinusOne()) {
							valid=false;
							break;
						}
						gcdNode=midRes.gcd;
					}
					if (!valid) return null;
					TzimtzumRes res=new TzimtzumRes(gcdNode,new INode[]{});
					for (int i=0;i<targetNodes.length;i++) {
						TzimtzumRes midRes=tzimtzumBy(new INode[]{targetNodes[i]},gcdNode.CloneNewID(),equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
						for (int j=0;j<midRes.affected.length;j++) {
							// The gcd node itself is kept out of the affected list, compared by ID
							// ignoring case.
							if (!midRes.affected[j].getID().equalsIgnoreCase(gcdNode.getID())) {
								res.addAffected(midRes.affected[j]);
							}
						}
					}
					tzimtzumBy(new INode[]{node},gcdNode,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
					if (affectNode)
						res.addAffected(node.cloneWithPos());
					return res;
				} else
					return null;
			}
			else {
				// Method any prefers a target equivalent to node. Otherwise the first target
				// sharing a factor other than ±1 wins: its dry-run result is returned, or the call
				// is repeated with replacement.
				for (int i=0;i<targetNodes.length;i++) {
					if (targetNodes[i].isEquivalent(node)) {
						TzimtzumRes equivalentRes=tzimtzumBy(new INode[]{targetNodes[i]},node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
						return equivalentRes;
					}
				}
				INode gcdNode=node.cloneWithPos();
				TzimtzumRes res=new TzimtzumRes(gcdNode,new INode[]{});
				for (int i=0;i<targetNodes.length;i++) {
					TzimtzumRes midRes=tzimtzumBy(new INode[]{targetNodes[i]},gcdNode,equation,TzimtzumMethod.all,false,autoTzimtzum);
					if (midRes!=null&&!midRes.gcd.isOneOrMinusOne()) {
						if (!replaceNodes)
							return midRes;
						else {
							res=tzimtzumBy(new INode[]{targetNodes[i]},node,equation,TzimtzumMethod.all,true,autoTzimtzum);
							return res;
						}
					}

				}
			}
		}
		return null;
	}




	
	/**
	 * Looks for a factor shared by mone and mechane and returns an AfterTzimtzum with both
	 * replacements and the factor. Two integers give the parts of NumType.tzimtzum applied to
	 * n1/n2, with NumType.gcd(n1, n2) as factor. Equal variables cancel to 1, and Monoms use
	 * Monom.monomGCD. Otherwise both sides are split into factor lists and the first matching pair
	 * cancels; null if none.
	 */
	public static AfterTzimtzum canTzimtzumFrac(INode mone, INode mechane, MathContext context) {
		if (mone.isNum() && mechane.isNum() && mone.isInt() && mechane.isInt()) { //mone and mechane are integers
			NumType n1 = ((Num)mone).GetNumTypeValue();
			NumType n2 = ((Num)mechane).GetNumTypeValue();
			NumType toTzimtzum = NumType.Divide(n1, n2).tzimtzum();
			return new AfterTzimtzum(mone, new Num(toTzimtzum.GetMoneAsFrac(),1), mechane, new Num(toTzimtzum.Mechane,1), new Num(NumType.gcd(n1, n2)));
		}
		else if (mone.isVar() && mone.isEqual(mechane)) {
        	return new AfterTzimtzum(mone, Num.One(), mechane, Num.One(), mone.Clone());
        }
		else if (mone.isNum() && mechane.isNum()) {
			//do nothing. frac (3/2,5/2)
		}
		else { // handling with monoms
			Monom monom1 = Monom.create(mone);
			Monom monom2 = Monom.create(mechane);
			if (monom1 != null && monom2 != null) {
				Monom monomGCD = Monom.monomGCD(monom1, monom2);
				if (monomGCD != null && !monomGCD.isOne()) {
					return new AfterTzimtzum(mone, Monom.divide(monom1, monomGCD).getNode(),
							                 mechane, Monom.divide(monom2, monomGCD).getNode(),
							                 monomGCD.getNode());
				}
			}
		}

        //Tzimtzeum Process
        Vector<INode> moneElements = new Vector<INode>();
        // Factor lists: Times sons and the numerator of mone go to moneElements and its divided
        // parts to mechaneElements, with the reverse for mechane. So a divided part on one side
        // acts as a factor on the other side.
        Vector<INode> mechaneElements = new Vector<INode>();
        //split mone into many element
        if (mone.GetNodeType() == NodeType.TimesFracChain) {
            TimesFracChain timesFracChain = (TimesFracChain)mone;
            for (int i = 0; i < timesFracChain.sons.length; i++) {
                if (timesFracChain.sons[i].op == Op.Times) {
                    moneElements.add(timesFracChain.sons[i].node);
                }
                else { // op == Frac
                    mechaneElements.add(timesFracChain.sons[i].node);
                }
            }
        }
        else if (mone.GetNodeType() == NodeType.times) {
            moneElements.add(mone.GetLeft());
            moneElements.add(mone.GetRight());
        }
        else if (mone.GetNodeType() == NodeType.frac) {
            if (mone.GetLeft() != null) {
                moneElements.add(mone.GetLeft());
            }
            if (mone.GetRight() != null) {
                mechaneElements.add(mone.GetRight());
            }
        }
        else { //can't be split new var becomes the only element
            moneElements.add(mone);
        }
        //split mechane into many element
        if (mechane.GetNodeType() == NodeType.TimesFracChain) {
            TimesFracChain timesFracChain = (TimesFracChain)mechane;
            for (int i = 0; i < timesFracChain.sons.length; i++) {
                if (timesFracChain.sons[i].op == Op.Times) {
                    mechaneElements.add(timesFracChain.sons[i].node);
                }
                else { // op == Frac
                    moneElements.add(timesFracChain.sons[i].node);
                }
            }
        }
        else if (mechane.GetNodeType() == NodeType.times) {
            mechaneElements.add(mechane.GetLeft());
            mechaneElements.add(mechane.GetRight());
        }
        else if (mechane.GetNodeType() == NodeType.frac) {
            if (mechane.GetLeft() != null) {
                mechaneElements.add(mechane.GetLeft());
            }
            if (mechane.GetRight() != null) {
                moneElements.add(mechane.GetRight());
            }
        }
        else {
            mechaneElements.add(mechane);
        }
        //try to Tzimtzum and element from MONE and element from MECHANE
        for (int i = 0; i < moneElements.size(); i++) {
            // Pairs are tested in order and the first match returns. Equivalent factors cancel to
            // 1, x^n with integer n other than 1 against x leaves x^(n-1), and two integer powers
            // of one base leave base^(m-n) over 1. Example: x^3 over x gives x^2 over 1. In the
            // polynoms context, PolySolver is asked about the whole mone and mechane for a
            // non-matching pair.
            for (int j = 0; j < mechaneElements.size(); j++) {
                INode moneElement = moneElements.get(i);
                INode mechaneElement = mechaneElements.get(j);
                if (moneElement.isEquivalent(mechaneElement)) {
                    return new AfterTzimtzum(moneElement, new Num(1.0), mechaneElement, new Num(1.0), moneElement.Clone());
                }
                else if (moneElement.GetNodeType() == NodeType.exp && moneElement.GetRight().isInt() && !moneElement.GetRight().isOne() &&
                		 moneElement.GetLeft().isEquivalent(mechaneElement)) {
                	//return y^(x-1) or x^(-3)
                	return new AfterTzimtzum(moneElement, simplify01(new Exp(moneElement.GetLeft().Clone(), simplifyIfNum(new Minus(moneElement.GetRight().Clone(), new Num(1.0))))), 
                			mechaneElement, new Num(1.0), mechaneElement.Clone()); 
                }
                else if (mechaneElement.GetNodeType() == NodeType.exp && mechaneElement.GetRight().isInt() && !mechaneElement.GetRight().isOne() &&
                		 mechaneElement.GetLeft().isEquivalent(moneElement)) {
                	//return y^(x-1) or x^(-3)
                	return new AfterTzimtzum(moneElement, new Num(1.0), 
                			 				 mechaneElement, new Exp(mechaneElement.GetLeft().Clone(), new Minus(mechaneElement.GetRight().Clone(), new Num(1.0))), 
                			 				 moneElement.Clone()); 
                }
                else if (moneElement.GetNodeType() == NodeType.exp && moneElement.GetRight().isInt() &&
               		 	 mechaneElement.GetNodeType() == NodeType.exp && mechaneElement.GetRight().isInt() &&
               		 	 moneElement.GetLeft().isEquivalent(mechaneElement.GetLeft())) {
               		return new AfterTzimtzum(moneElement, new Exp(moneElement.GetLeft().Clone(), new Minus(moneElement.GetRight().Clone(), mechaneElement.GetRight().Clone())), 
               				                 mechaneElement, new Num(1.0), mechaneElement); 
               	 }
                else if (context == MathContext.polynoms) {
                	String varName = getSingleVar(mone, mechane);
                	AfterTzimtzum at = PolySolver.canTzimtumPoly(mone, mechane, varName);
                	if (at != null && at.residue != null && !at.residue.isOne()) {
                		return at;
                	}
                }
            }
        }
        return null;
    }
	
	/**
	 * True for a frac node, or for a TimesFracChain that hasFrac reports; false for null,
	 * variables, numbers and other nodes.
	 */
	public static boolean drawAsFrac(INode root) {
		boolean ret = false;
        if (root != null && !root.isVar() && !root.isNum()) {
            if (root.GetNodeType() == NodeType.frac) {
                ret = true;
            } else if (root.GetNodeType() == NodeType.TimesFracChain) {
                TimesFracChain dcr = (TimesFracChain)root;
                ret = dcr.hasFrac();
            }
        }
        
        return ret;
    }
	
	/**
	 * True for a number, or for a fraction of two integers in lowest terms, either as a frac node
	 * or as a two-son TimesFracChain with opposite ops. A one-son chain is judged by its son.
	 * Example: 6/4 fails when tzimtzumBy reports the factor 2.
	 */
	public static boolean isNumOrFrac(INode root) {
		boolean ret = false;
        if (root != null) {
            if (root.isNum()) {
                ret = true;
            } else if (root.GetNodeType() == NodeType.frac) {
            	if (root.GetLeft().isNum() && root.GetRight().isNum() &&
            		root.GetLeft().isInt() && root.GetRight().isInt()) {
            		// An integer fraction counts only when it is already in lowest terms, meaning
            		// no common factor is found or its gcd evaluates to 1.
            		TzimtzumRes res = tzimtzumBy(new INode[] { root.GetLeft() }, root.GetRight(), new Equation(root), TzimtzumMethod.any, false, false);
            		if (res == null) {
            			ret = true;
            		}
            		else {
            			try {
            				NumType gcdVal = res.gcd.Eval();
            				if (gcdVal.Value == 1) {
            					ret = true;
            				}
            			} catch (EvalNonNumericException e) {
						}
            		}
            	}
            } else if (root.GetNodeType() == NodeType.TimesFracChain) {
                TimesFracChain dcr = (TimesFracChain)root;
                if (dcr.sons.length == 1) {
                	ret = isNumOrFrac(dcr.sons[0].node);
                }
                else if (dcr.sons.length <= 2) {
	                if (dcr.sons[0].node.isNum() && dcr.sons[1].node.isNum() &&
	                	dcr.sons[0].op != dcr.sons[1].op &&
	                	dcr.sons[0].node.isInt() && dcr.sons[1].node.isInt()) {
	                	TzimtzumRes res = tzimtzumBy(new INode[] { dcr.sons[0].node }, dcr.sons[1].node, new Equation(root), TzimtzumMethod.any, false, false);
	            		if (res != null) {
	            			try {
		            			NumType gcdVal = res.gcd.Eval();
		            			if (gcdVal.Value != 1) {
		            				return false;
		            			}
	            			} catch (Exception e) {
            					return false;
	            			}
	            		}
	            		ret = true;
		            }
                }
            }
            else if (root.GetNodeType() == NodeType.PlusMinusChain) {
                PlusMinusChain dcr = (PlusMinusChain)root;
                if (dcr.sons.length == 1) {
                	ret = isNumOrFrac(dcr.sons[0].node);
                }
            }
        }
        
        return ret;
    }
	
	/**
	 * True for an integer Num whose NumType.sqrt is an integer, such as 49; any non-integer node
	 * gives false.
	 */
	public static boolean isFullSquare(INode node) {
        boolean ret = false;
        if (node.isInt()) { //ret = y is integer sqrt
            NumType nt = ((Num)node).GetNumTypeValue();
            ret = NumType.sqrt(nt).isInt();
        }
        return ret;
    }
	
	/**
	 * Value of an integer fraction: a frac of two integers, or a two-son TimesFracChain with one
	 * Times and one Frac son in either order. Example: chain [Frac 4, Times 3] gives 3/4. null for
	 * anything else.
	 */
	public static NumType isIntFrac(INode root) {
        NumType ret = null;
        if (root.isNumeric()) {
            if (root.GetNodeType() == NodeType.frac) {
            	if (root.GetLeft().isInt() && root.GetRight().isInt()) {
            		ret = NumType.Divide(new NumType(((Num)root.GetLeft()).GetNumTypeValue()), new NumType(((Num)root.GetRight()).GetNumTypeValue()));
            	}
            }
            else if (root.GetNodeType() == NodeType.TimesFracChain) {
            	TimesFracChain tfchain = (TimesFracChain)root;
            	if (tfchain.sons.length == 2 &&
            		tfchain.sons[0].node.isInt() && 
            		tfchain.sons[1].node.isInt() &&
            		tfchain.sons[0].op != tfchain.sons[1].op) {
            		if (tfchain.sons[0].op == Op.Times) {
            			ret = NumType.Divide(((Num)tfchain.sons[0].node).GetNumTypeValue(), ((Num)tfchain.sons[1].node).GetNumTypeValue());
            		}
            		else {
            			ret = NumType.Divide(((Num)tfchain.sons[1].node).GetNumTypeValue(), ((Num)tfchain.sons[0].node).GetNumTypeValue());
            		}
            	}
            }
        }
        return ret;
    }
    
    /**
     * True for √n with integer n that has no square factor above 1, tested by whether n/i² is
     * whole for i from 2 to √|n| in float arithmetic. √12 fails at i=2 and √10 passes. A
     * non-integer number under the root counts as irrational, and a symbolic radicand defers to
     * isSimplifiedMonom.
     */
    private static boolean isIrrationalRoot(INode root) {
    	boolean ret = false;
    	
    	if (root.GetNodeType() == NodeType.sqrt) {
    		if (root.GetLeft().isInt()) {
    			int val = ((Num)root.GetLeft()).GetNumTypeValue().GetMoneAsFrac();
    			int stop = (int)Math.sqrt(Math.abs(val));
    			ret = true;
    			for (int i = 2 ; i <= stop ; i++) {
    				float f = (float)val / i / i;
    				if (f == (int)f) {
    					return false;
    				}
    			}
    		}
    		else if (root.GetLeft().isNum()) {
    			ret = true;
    		}
    		else { //check if symbolic num can be inside the sqrt
    			ret = isSimplifiedMonom(root.GetLeft());
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * Judges whether root is already in simplest form, by node kind. Variables and numbers pass,
     * and trees with square roots defer to Radicals. Numeric trees pass as a trig or ln of a
     * reduced number, or an integer fraction with gcd 1. Sums must be rebuilt chains of simplified
     * Monoms with no like terms, and products must have nothing that cancels across the fraction
     * line.
     */
    public static boolean isFullySimplified(INode root, Equation Eq, MathContext context) {
    	boolean ret = false;
    	if (root.isVar()) {
    		ret = true;
    	}
    	else if (root.isNum()) {
    		ret = true;
		}
    	else {
    		// Only a tree that has a sqrt and that Radicals accepts passes here; other sqrt trees
    		// go on to the checks below.
    		NodeType[] nt = new NodeType[1];
    		nt[0] = NodeType.sqrt;
    		if (root.hasAnyClues(nt) && Radicals.isFullySimplifiedRadicals(root)) {
    			ret = true;
    		}
    		else if (root.isNumeric()) { //rational num or func num(num)
    			if (root.GetNodeType() == NodeType.sin && root.GetLeft() != null && isNumOrFrac(root.GetLeft())) {
                	ret = true;
                }
                else if (root.GetNodeType() == NodeType.cos && root.GetLeft() != null && isNumOrFrac(root.GetLeft())) {
                	ret = true;
                }
                else if (root.GetNodeType() == NodeType.tan && root.GetLeft() != null && isNumOrFrac(root.GetLeft())) {
                	ret = true;
                }
                else if (root.GetNodeType() == NodeType.ln && root.GetLeft() != null && isNumOrFrac(root.GetLeft())) {
                	ret = true;
                }
    			else if (root.is(NodeType.TimesFracChain)) {
    				TimesFracChain tfchain = (TimesFracChain)root;
    				if (tfchain.sons.length == 1 &&
    					tfchain.sons[0].op == Op.Frac &&
    					isFullySimplified(tfchain.sons[0].node, Eq, context)) {
    					ret = true;
    				}
    				else if (tfchain.sons.length == 2 &&
    						 tfchain.sons[0].op != tfchain.sons[1].op &&
    						 tfchain.sons[0].node.isInt() &&
    						 tfchain.sons[1].node.isInt()) {
    					// Two integer sons with opposite ops pass only when their gcd is 1: 3 and
    					// 4 pass, 6 and 4 do not.
    					try {
    						int m1 = tfchain.sons[0].node.getIntVal();
    						int m2 = tfchain.sons[1].node.getIntVal();
    						if (NumType.gcd(m1, m2) == 1) {
    							ret = true;
    						}
    					} catch (Exception e) {
    						//do nothing
    					}
    				}
    			}
    			else if (root.is(NodeType.frac)) {
    				try {
    					int m1 = root.GetLeft().getIntVal();
    					int m2 = root.GetRight().getIntVal();
    					if (NumType.gcd(m1, m2) == 1) {
    						ret = true;
    					}
    				} catch (Exception e) {
						//do nothing
					}
    			}
			}
    		else if (isSimplifiedMonom(root)) {
    			ret = true;
    		}
    		else if (root.GetNodeType() == NodeType.plus || 
    				 root.GetNodeType() == NodeType.minus ||
    				 root.GetNodeType() == NodeType.PlusMinusChain) {
    			// The sum is checked on a clone rebuilt by buildChains, so the caller's tree keeps
    			// its shape. Each term must be a simplified Monom, and at most one term may be
    			// numeric.
    			INode treeClone = root.cloneWithPos();
    			INode[] roots = new INode[1];
        		roots[0] = treeClone;
        		buildChains(treeClone, roots, false, true);
        		if (roots[0].GetNodeType() == NodeType.PlusMinusChain) {
        			PlusMinusChain chain = (PlusMinusChain)roots[0];
        			int countNums = 0;
        			Vector<Monom> chainMons = new Vector<Monom>();
        			for (int i = 0; i < chain.sons.length; i++) {
        				//one monom cant inside the sqrt and cant be simplify with other monoms
        				//but simp monom can already eliminate monoms valled var^fraction.
        				if (!isSimplifiedMonom(chain.sons[i].node)) {
        					return ret;
        				}
        				
        				if (chain.sons[i].node.isNumeric()) { //at most one num(symbolic) in the chain
        					countNums++;
        				}
        				
        				//check if add + subtruct cause a simplify
        				Monom mon1 = Monom.create(chain.sons[i].node);
        				if (mon1 != null) {
        					chainMons.add(mon1);
        				}
        				else {
        					return ret;
        				}
        			}
        			if (countNums > 1) {
        				return ret;
        			}
        			else {
        				// Any pair that Monom.canAddSubtract accepts, such as 2x and 3x, shows
        				// that like terms remain, so the sum is not fully simplified.
        				for (int i = 0; i < chainMons.size(); i++) {
        					for (int j = i + 1 ; j < chainMons.size() ; j++) {
        						if (Monom.canAddSubtract(chainMons.get(i), chainMons.get(j))) {
        							return ret; //return false
        						}
        					}
        				}
        				//if we are here we didn't find any argument for false that the root is fully simplify
        				return true;
        			}
        		}
        		else { //NonDerivable/NonSimplify/Num/-Num
        			ret = true;
        		}
    		}
    		else if (root.GetNodeType() == NodeType.TimesFracChain) {
    			// Each mone factor is tested against all mechane factors, and the other way round,
    			// with a dry-run tzimtzumBy (replaceNodes false). A shared factor other than ±1
    			// means the fraction can still be reduced.
    			TimesFracChain tfchain = (TimesFracChain)root;
				INode[] moneNodes = tfchain.getMoneNodes();
				INode[] mechaneNodes = tfchain.getMechaneNodes();
				if (moneNodes != null && moneNodes.length > 0 &&
					mechaneNodes != null && mechaneNodes.length > 0) {
					for (int i = 0; i < moneNodes.length; i++) {
						TzimtzumRes tr = tzimtzumBy(mechaneNodes, moneNodes[i], Eq, TzimtzumMethod.any, false, true);
						if (tr != null && tr.gcd != null && !tr.gcd.isOne() && !tr.gcd.isMinusOne()) {
							return ret;
						}
					}
					for (int j = 0; j < mechaneNodes.length; j++) {
						TzimtzumRes tr = tzimtzumBy(moneNodes, mechaneNodes[j], Eq, TzimtzumMethod.any, false, true);
						if (tr != null && tr.gcd != null && !tr.gcd.isOne() && !tr.gcd.isMinusOne()) {
							return ret;
						}
					}
				}
    			
    			//handle regular root or poly
    			if (context == MathContext.polynoms) {
	    			//rational function with one variable
	    			//number of variables in the tree can be only 1
	    			Vector<String> vars = getVarsList(root);
	    			// In the polynoms context, a product in one variable passes when every factor
	    			// that is not a plain number or variable has a value from getRootValue, and no
	    			// two factors on the same side share that value. So (x-1)*(x-1) on one side is
	    			// rejected.
	    			if (vars.size() > 1) {
	    				return ret;
	    			}
	    			//all the expression in the MONE and MECHANE have to be of the type var^integernumber or Num 
	    			Vector<NumType> moneRoots = new Vector<NumType>();
	    			if (moneNodes != null) {
	    				for (int i = 0; i < moneNodes.length; i++) {
	    					if (moneNodes[i].isNum() || moneNodes[i].isVar()) {
	    						continue;
	    					}
	    					INode node = moneNodes[i];
	    					NumType rootVal = getRootValue(node);
	    					if (rootVal == null) {
	    						return ret;
	    					}
	    					else {
	    						//check that any element represent different root vlaue
	    						for (int j = 0; j < moneRoots.size(); j++) {
	    							if (moneRoots.get(j).isEqual(rootVal)) {
	    								return ret;
	    							}
	    						}
	    						moneRoots.add(rootVal);
	    					}
	    				}
	    			}
	    			Vector<NumType> mechaneRoots = new Vector<NumType>();
	    			if (mechaneNodes != null) {
	    				for (int i = 0; i < mechaneNodes.length; i++) {
	    					if (mechaneNodes[i].isNum() || mechaneNodes[i].isVar()) {
	    						continue;
	    					}
	    					INode node = mechaneNodes[i];
	    					NumType rootVal = getRootValue(node);
	    					if (rootVal == null) {
	    						return ret;
	    					}
	    					else {
	    						//check that any element represent different root vlaue
	    						for (int j = 0; j < mechaneRoots.size(); j++) {
	    							if (mechaneRoots.get(j).isEqual(rootVal)) {
	    								return ret;
	    							}
	    						}
	    						mechaneRoots.add(rootVal);
	    					}
	    				}
	    			}
	    			ret = true;
    			}
    			else {
	    			// Otherwise every son must itself be fully simplified. The product passes only
	    			// when the numerator holds at most one factor, and that factor is a sum, and
	    			// when at most one son is a number.
	    			int countNums = 0;
	    			int numPlusInMoneNodes = 0;
	    			//check again sub-node fullysimplified
	    			for (int i = 0; i < tfchain.sons.length; i++) {
	    				if (isFullySimplified(tfchain.sons[i].node, Eq, context)) { //candidate to be simplify and return true
		    				if (tfchain.sons[i].op == Op.Times && 
		    					(tfchain.sons[i].node.is(NodeType.plus) || tfchain.sons[i].node.is(NodeType.PlusMinusChain) || tfchain.sons[i].node.is(NodeType.minus))) {
		    					numPlusInMoneNodes++;
		    				}
		    				if (tfchain.sons[i].node.is(NodeType.num)) {
		    					countNums++;
		    				}
		    			}
	    				else {
	    					return ret;
	    				}
	    			}
	    			if (numPlusInMoneNodes > 1 || tfchain.getMoneNodes().length > numPlusInMoneNodes) {
	    				return ret;
	    			}
	    			else {
	    				if (countNums > 1) {
	    					return ret;
	    				}
	    				else {
	    					//we didn't find anything that could be deteriotes that this frac is simplify
	    					ret = true;
	    				}
	    			}
    			}
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * Reads a value from a linear factor: a bare variable gives 0, and a unary minus or integer
     * power defers to its inner node. A two-term chain of a number n and a simplified term, whose
     * value m comes from EvalWith with VarValue(null, 1), gives m/n, with n negated when both ops
     * agree. Example: x + 2 gives -1/2 and x - 1 gives 1.
     */
    private static NumType getRootValue(INode node) {
    	NumType ret = null;
    	
    	if (node.isVar()) {
			ret = NumType.Zero;
		}
		else if (node.GetNodeType() == NodeType.minus && node.GetLeft() == null) {
			ret = getRootValue(node.GetRight());
		}
		else if (node.GetNodeType() == NodeType.exp) {
			ret = node.GetRight().isInt() ? getRootValue(node.GetLeft()) : null;
		}
		else if (node.GetNodeType() == NodeType.PlusMinusChain) {
			PlusMinusChain pmchain = (PlusMinusChain)node;
			if (pmchain.sons.length == 0) {
				ret = null;
			}
			else if (pmchain.sons.length == 1) {
				ret = getRootValue(pmchain.sons[0].node);
			}
			else if (pmchain.sons.length > 2) {
				ret = null;
			}
			else { //size = 2
				int num = 0;
				if (pmchain.sons[0].node.isNum()) {
					num++;
				}
				if (pmchain.sons[1].node.isNum()) {
					num++;
				}
				if (num != 1) {
					ret = null;
				}
				else if (isSimplifiedMonom(pmchain.sons[0].node) == false) {
					ret = null;
				}
				else if (isSimplifiedMonom(pmchain.sons[1].node) == false) {
					ret = null;
				}
				else {
					if (pmchain.sons[0].node.isNum()) {
						ret = null;
						try {
							NumType n = ((Num)pmchain.sons[0].node).GetNumTypeValue();
							NumType m = pmchain.sons[1].node.EvalWith(new VarValue[] {new VarValue(null, NumType.One())});
							if (pmchain.sons[0].op == pmchain.sons[1].op) {
								ret = NumType.Divide(m, n.negative());
							}
							else {
								ret = NumType.Divide(m, n);
							}
						}
						catch (Exception e) {
							//do nothing
						}
					}
					else { //num must be on the right side
						ret = null;
						try {
							NumType m = pmchain.sons[0].node.EvalWith(new VarValue[] {new VarValue(null, NumType.One())});
							NumType n = ((Num)pmchain.sons[1].node).GetNumTypeValue();
							if (pmchain.sons[0].op == pmchain.sons[1].op) {
								ret = NumType.Divide(m, n.negative());
							}
							else {
								ret = NumType.Divide(m, n);
							}
						}
						catch (Exception e) {
							//do nothing
						}
					}
				}
			}
		}
		else {
			ret = null;
		}
		
		return ret;
    }
    
    /**
     * True when both vectors are the same object, or have equal size and every name in v1 occurs
     * in v2, ignoring case.
     */
    private static boolean equivalent(Vector<String> v1, Vector<String> v2) {
    	boolean ret = false;
    	
    	if (v1 == v2) {
    		ret = true;
    	}
    	else if (v1 == null || v2 == null) {
    		ret = false;
    	}
    	else if (v1.size() == v2.size()) {
    		for (int i = 0; i < v1.size(); i++) {
    			String varName = v1.get(i);
    			boolean found = false;
    			for (int j = 0; j < v2.size(); j++) {
    				if (v2.get(j).equalsIgnoreCase(varName)) {
    					found = true;
    					break;
    				}
    			}
    			if (found == false) {
    				return false;
    			}
    		}
    		ret = true;
    	}
    	else {
    		ret = false;
    	}
    	
    	return ret;
    }



	// ***************************************************************************
	public static boolean isSimplifiedMonom(INode node) {
		TimesFracChain chain = null;
		if (node.isVar()) {
			return true;
		}
		if (node.isNum()) {
			return true;
		}
		if (node.GetNodeType() == NodeType.times || node.GetNodeType() == NodeType.frac) {
			INode root = node.Clone();
			chain = new TimesFracChain();
			unfoldTimesFracChain(chain, Op.Times, root);
		} else if (node.GetNodeType() == NodeType.TimesFracChain) {
			chain = (TimesFracChain) node;
			INode[] roots = new INode[] { chain };
			chain.swallowChildChains(roots, true, new NodeState());
			if (roots[0].GetNodeType() != NodeType.TimesFracChain) {
				return false;
			}
			chain = (TimesFracChain) roots[0];
		}
		if (chain == null) {
			return false;
		}
		Vector<INode> underRoots = new Vector<INode>();
		Hashtable<String, Integer> vars = new Hashtable<String, Integer>();
		int numericsCount = 0;
		for (int i = 0; i < chain.sons.length; i++) {
			if (chain.sons[i].node.GetNodeType() == NodeType.sqrt) {
				if (!Radicals.isFullySimplifiedRadicals(chain.sons[i].node)) {
					return false;
				}
				underRoots.add(chain.sons[i].node);
			} else if (chain.sons[i].node.isNumeric()) {
				++numericsCount;
			}
			if (hasPlusMinus(chain.sons[i].node)) {
				return false;
			}
			Vector<String> varsList = new Vector<String>();
			getVarsList(chain.sons[i].node, varsList);
			// A name already seen in an earlier son means one variable is spread over several
			// factors, as in x*y*x, which is not simplified.
			for (int j = 0; j < varsList.size(); j++) {
				String name = varsList.get(j);
				if (vars.containsKey(name)) {
					return false;
				}
				vars.put(name, 1);
			}
		}
		// Check if there are more than one numeric coefficients
		if (numericsCount - underRoots.size() > 1) {
			return false;
		}
		// Check if there are mutual factors between sqrt factors
		if (underRoots.size() > 1) {
			for (int i = 0; i < underRoots.size() - 1; i++) {
				Monom m = Monom.create(underRoots.get(i));
				if (m != null) {
					for (int j = 1; j < underRoots.size(); j++) {
						Monom m1 = Monom.create(underRoots.get(j));
						if (m1 != null) {
							if (!Monom.monomGCD(m, m1).isOne()) {
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	// ***************************************************************************
	private static boolean hasPlusMinus(INode root) {
		if (root == null) {
			return false;
		}
		if (root.isVar() || root.isNum()) {
			return false;
		}
		if (root.GetLeft() != null && hasPlusMinus(root.GetLeft())) {
			return true;
		}
		if (root.GetRight() != null && hasPlusMinus(root.GetRight())) {
			return true;
		}
		if (root.GetNodeType() == NodeType.plus || root.GetNodeType() == NodeType.minus) {
			return root.GetLeft() != null && root.GetRight() != null;
		}
		if (root.GetNodeType() == NodeType.PlusMinusChain) {
			if (((PlusMinusChain) root).sons.length > 1) {
				return true;
			}
		}
		if (root instanceof ChainOp) {
			ChainOp chain = (ChainOp) root;
			for (int i = 0; i < chain.sons.length; i++) {
				if (hasPlusMinus(chain.sons[i].node)) {
					return true;
				}
			}
		}
		return false;
	}

	// ***************************************************************************
	public static boolean isSolved(INode[] roots, Equation equation, MathContext context) {
		if (roots.length == 0) {
			return false;
		}
		for (int i = 0; i < roots.length; i++) {
			if (!isSolved(roots[i], equation, context)) {
				return false;
			}
		}
		return true;
	}

	// ***************************************************************************
	public static boolean isSolved(INode root, Equation equation, MathContext context) {
		if (root == null) {
			return false;
		}
		if (!root.isEqualityOp()) {
			return isFullySimplified(root, equation, context);
		}
		if ((root.GetLeft().isZero()) && (root.GetRight().isZero())) {
			return true;
		}
		if ((root.GetLeft().isVar()) && (isNumOrFrac(root.GetRight()))) {
			return true;
		}

		if (root.GetLeft().isVar() && root.GetRight().GetNodeType() == NodeType.sqrt) {
			if (context != MathContext.radicals) return false;
			else {
				if (root.GetRight().GetLeft().isNumeric()) {
					try {
						NumType val = root.GetRight().Eval();
						if (!val.isInt()) {
							return true;
						} else {
							return false; // an integer root can still be simplified
						}
					} catch (Exception e) {
						return false;
					}
				}
			}
		}

		if (isNumOrFrac(root.GetLeft()) && root.GetRight().isVar()) {
			return true;
		}
		if (root.GetLeft().isNumeric() && root.GetRight().isNumeric()) {
			if (root.GetLeft().isEqual(root.GetRight())) {
				return true;
			}
		}
		return false;
	}

	// ***************************************************************************
	public static boolean allSolved(INode[] roots, Equation equation, MathContext context) {
		for (int i = 0; i < roots.length; i++) {
			if (!isSolved(roots[i], equation, context)) {
				return false;
			}
		}
		return true;
	}

	// ***************************************************************************
	public static FracRepresentation asFrac(INode node) {
		FracRepresentation res = new FracRepresentation();
		if (node.isVar()) {
			res.mone = node.Clone();
			res.mechane = Num.One();
		} else if (node.isNum()) {
			Num n = (Num) node;
			if ((n.GetRepMethod() == enumRepMethod.Rational || n.GetRepMethod() == enumRepMethod.IntFrac)
					&& n.GetMechane() != 1) {
				res.mone = new Num(n.GetMone());
				res.mechane = new Num(n.GetMechane());
			} else {
				res.mone = node.Clone();
				res.mechane = Num.One();
			}
		} else if (node.GetNodeType() == NodeType.frac) {
			res.mone = node.GetLeft().Clone();
			res.mechane = node.GetRight().Clone();
		} else if (node.GetNodeType() == NodeType.TimesFracChain) {
			TimesFracChain chain = (TimesFracChain) node;
			if (chain.sons.length == 1) {
				if (chain.sons[0].op == Op.Times) {
					res = asFrac(chain.sons[0].node);
				} else {
					res.mone = Num.One();
					res.mechane = chain.sons[0].node.Clone();
				}
			} else {
				res.mone = new TimesFracChain(null);
				res.mechane = new TimesFracChain(null);
				for (int i = 0; i < chain.sons.length; i++) {
					if (chain.sons[i].op == Op.Times) {
						((TimesFracChain) res.mone).addSon(chain.sons[i].node.Clone(), Op.Times);
					} else {
						((TimesFracChain) res.mechane).addSon(chain.sons[i].node.Clone(), Op.Times);
					}
				}
				if (((TimesFracChain) res.mone).sons.length == 0) {
					res.mone = Num.One();
				} else if (((TimesFracChain) res.mone).sons.length == 1) {
					res.mone = ((TimesFracChain) res.mone).sons[0].node;
				}
				if (((TimesFracChain) res.mechane).sons.length == 0) {
					res.mechane = Num.One();
				} else if (((TimesFracChain) res.mechane).sons.length == 1) {
					res.mechane = ((TimesFracChain) res.mechane).sons[0].node;
				}
			}
		} else if (node.GetNodeType() == NodeType.PlusMinusChain) {
			PlusMinusChain chain = (PlusMinusChain) node;
			if (chain.sons.length == 1) {
				res = asFrac(chain.sons[0].node);
				if (chain.sons[0].op != Op.Plus) {
					res.mone = TimesFracChain.createTimes(Num.MinusOne(), res.mone.Clone());
				}
				return res;
			}
			res.mone = node.Clone();
			res.mechane = Num.One();
		} else {
			res.mone = node.Clone();
			res.mechane = Num.One();
		}
		return res;
	}

	// *******************************************************************************
	/** Takes each var from assignHash and replaces it in subtree */
	public static INode assignInSubtree(INode subtree, Hashtable<String, INode> assignHash) throws ReplaceException {
		// The one-element array lets replace swap subtree itself when subtree is a variable being
		// assigned; the possibly new root is read back from it.
		INode[] trees = new INode[] { subtree };
		Vector<INode> assignments = new Vector<INode>();
		Vector<INode> oldNodes = new Vector<INode>();
		assignRec(subtree, assignHash, trees, assignments, oldNodes);
		return trees[0];
	}

	// *******************************************************************************
	private static boolean assignRec(INode head, Hashtable<String, INode> assignHash, INode[] roots,
			Vector<INode> assignments, Vector<INode> oldNodes) throws ReplaceException {
		if (head.isVar()) {
			String varName = ((Var) head).getName();
			if (assignHash.containsKey(varName)) {
				INode c = assignHash.get(varName).Clone();
				BaseNode.replaceIDs(c);
				replace(c, head, roots);
				oldNodes.add(head.cloneWithPos());
				assignments.add(c);
				return true;
			}
		}
		boolean changed = false;
		if (head.GetLeft() != null && assignRec(head.GetLeft(), assignHash, roots, assignments, oldNodes)) {
			changed = true;
		}
		if (head.GetRight() != null && assignRec(head.GetRight(), assignHash, roots, assignments, oldNodes)) {
			changed = true;
		}
		if (head instanceof ChainOp) {
			ChainOp chain = (ChainOp) head;
			for (int i = 0; i < chain.sons.length; i++) {
				if (assignRec(chain.sons[i].node, assignHash, roots, assignments, oldNodes)) {
					changed = true;
				}
			}
			if (changed && head instanceof TimesFracChain) {
				INode headChain = (TimesFracChain) head;
				((TimesFracChain) headChain).coupled = false;
			}
		}
		return changed;
	}

	// *******************************************************************************
	public static INode assignInSubtree(INode subtree, String varName, INode exp) throws ReplaceException {
		INode[] trees = new INode[] { subtree };
		Vector<INode> assignments = new Vector<INode>();
		Vector<INode> oldNodes = new Vector<INode>();
		assignRec(subtree, varName, exp, trees, assignments, oldNodes);
		return trees[0];
	}

	// *******************************************************************************
	public static boolean assignRec(INode head, String varName, INode node, INode[] roots, Vector<INode> assignments,
			Vector<INode> oldNodes) throws ReplaceException {
		boolean changed = false;
		if (head.isVar() && ((Var) head).getName().compareTo(varName) == 0) {
			INode c = node.Clone();
			BaseNode.replaceIDs(c);
			replace(c, head, roots);
			oldNodes.add(head.cloneWithPos());
			assignments.addElement(c);
			changed = true;
		} else {
			if (head.GetLeft() != null && assignRec(head.GetLeft(), varName, node, roots, assignments, oldNodes)) {
				changed = true;
			}
			if (head.GetRight() != null && assignRec(head.GetRight(), varName, node, roots, assignments, oldNodes)) {
				changed = true;
			}
			if (head instanceof ChainOp) {
				ChainOp chain = (ChainOp) head;
				for (int i = 0; i < chain.sons.length; i++) {
					if (assignRec(chain.sons[i].node, varName, node, roots, assignments, oldNodes)) {
						changed = true;
					}
				}
				if (changed && head instanceof TimesFracChain) {
					((TimesFracChain) head).coupled = false;
				}
			}
		}
		return changed;
	}

	// *******************************************************************************
	public static enumEquationType getEquationType(INode[] roots) {
		if (roots.length != 1) {
			for (int i = 0; i < roots.length; i++) {
				if (!isLinearEquation(roots[i]).isSolvable) {
					return null;
				}
			}
			return enumEquationType.MultipleLinear;
		}
		ExpStatus linear = isLinearEquation(roots[0]);
		if (linear.isSolvable) {
			return enumEquationType.BasicLinear;
		}

		if (isTrigo(roots[0], true)) {
			return enumEquationType.Trigo;
		}

		return null;
	}

	// ***********************************************************************************************
	public static ExpStatus isLinearExpression(INode head, boolean hasAbs) {
		if (head.isNumeric()) {
			return new ExpStatus(true, 0, hasAbs);
		} else if (head.GetNodeType() == NodeType.Abs) {
			return isLinearExpression(head.GetLeft(), true);
		} else if (head.isVar()) {
			return new ExpStatus(true, 0, hasAbs);
		}
		// Handle Unary minus
		if (head.GetLeft() == null && head.GetRight() != null) {
			return isLinearExpression(head.GetRight(), hasAbs);
		}
		if (head.GetLeft() != null && head.GetRight() == null) {
			return isLinearExpression(head.GetLeft(), hasAbs);
		}
		ExpStatus status;
		if (head.GetNodeType() == NodeType.plus || head.GetNodeType() == NodeType.minus) {
			ExpStatus leftStatus = head.GetLeft() == null ? new ExpStatus(true, 0, hasAbs)
					: isLinearExpression(head.GetLeft(), hasAbs);
			status = leftStatus.and(head.GetRight() == null ? new ExpStatus(true, 0, hasAbs)
					: isLinearExpression(head.GetRight(), hasAbs));
		} else if (head.GetNodeType() == NodeType.PlusMinusChain) {
			PlusMinusChain chain = (PlusMinusChain) head;
			for (int i = 0; i < chain.sons.length; i++) {
				status = isLinearExpression(chain.sons[i].node, hasAbs);
				if (!status.isSolvable) {
					return status;
				}
			}
			return new ExpStatus(true, 0, hasAbs);
		} else if (head.GetNodeType() == NodeType.times) {
			status = isLinearExpression(head.GetLeft(), hasAbs);
			if (status.isSolvable) {
				status = isLinearExpression(head.GetRight(), hasAbs);
				if (status.isSolvable) {
					Vector<String> lvars = new Vector<String>();
					getVarsList(head.GetLeft(), lvars);
					Vector<String> rvars = new Vector<String>();
					getVarsList(head.GetRight(), rvars);
					if (rvars.size() + lvars.size() > 1) {
						status = new ExpStatus(false, 2, hasAbs);
					} else {
						status = new ExpStatus(true, 0, hasAbs);
					}
				}
			}
		} else if (head.GetNodeType() == NodeType.TimesFracChain) {
			TimesFracChain chain = (TimesFracChain) head;
			int countLinears = 0;
			for (int i = 0; i < chain.sons.length; i++) {
				if (!chain.sons[i].node.isNumeric()) {
					if (chain.sons[i].op == Op.Frac) {
						return new ExpStatus(false, 3, hasAbs);
					}
					status = isLinearExpression(chain.sons[i].node, hasAbs);
					if (!status.isSolvable) {
						return status;
					} else {
						++countLinears;
						if (countLinears > 1) {
							return new ExpStatus(false, 4, hasAbs);
						}
					}
				}
			}
			return new ExpStatus(true, 0, hasAbs);
		} else if (head.GetNodeType() == NodeType.Abs) {
			if (head.GetLeft().isNumeric()) {
				status = new ExpStatus(true, 0, hasAbs);
			} else {
				status = new ExpStatus(false, 5, hasAbs);
			}

		} else {
			status = new ExpStatus(false, 5, hasAbs);
		}
		return status;
	}

	// ***************************************************************************
	public static ExpStatus isLinearEquation(INode root) {
		if (root.GetNodeType() != NodeType.equal) {
			return new ExpStatus(false, 1, false);
		}
		ExpStatus leftStatus = root.GetLeft() == null ? new ExpStatus(true, 0, false) : isLinearExpression(root.GetLeft(), false);
		ExpStatus status = leftStatus.and(root.GetRight() == null ? new ExpStatus(true, 0, false)
				: isLinearExpression(root.GetRight(), false));
		return status;
	}

	// ***************************************************************************
	public static boolean isLogarithms(INode head, boolean allowNumerics) {
		if (head.GetNodeType() == NodeType.ln) {
			return !allowNumerics || !head.isNumeric();
		}
		if (head.GetNodeType() == NodeType.log) {
			return !allowNumerics || !head.isNumeric();
		}
		if (head.GetNodeType() == NodeType.E) {
			return true;
		}
		if (head.GetLeft() != null && isLogarithms(head.GetLeft(), allowNumerics)) {
			return !allowNumerics || !head.isNumeric();
		}
		if (head.GetRight() != null && isLogarithms(head.GetRight(), allowNumerics)) {
			return !allowNumerics || !head.isNumeric();
		}
		if (head instanceof ChainOp) {
			ChainOp chain = (ChainOp) head;
			for (int i = 0; i < chain.sons.length; i++) {
				if (isLogarithms(chain.sons[i].node, allowNumerics)) {
					return true;
				}
			}
		}
		return false;
	}

	// ***************************************************************************
	public static boolean isTrigo(INode head, boolean allowNumerics) {
		if (head.GetNodeType() == NodeType.sin) {
			return !allowNumerics || !head.isNumeric();
		}
		if (head.GetNodeType() == NodeType.cos) {
			return !allowNumerics || !head.isNumeric();
		}
		if (head.GetNodeType() == NodeType.tan) {
			return !allowNumerics || !head.isNumeric();
		}
		if (head.GetLeft() != null && isTrigo(head.GetLeft(), allowNumerics)) {
			return true;
		}
		if (head.GetRight() != null && isTrigo(head.GetRight(), allowNumerics)) {
			return true;
		}
		if (head instanceof ChainOp) {
			ChainOp chain = (ChainOp) head;
			for (int i = 0; i < chain.sons.length; i++) {
				if (isTrigo(chain.sons[i].node, allowNumerics)) {
					return true;
				}
			}
		}
		return false;
	}

	// ***********************************************************************************************
	// A*B, if A==1, returns B
	public static INode timesIfNeeded(INode left, INode right) {
		// A null factor is treated like 1, so either side may be dropped; two real factors go into
		// a new TimesFracChain.
		if (left == null || left.isOne()) {
			return right;
		}
		if (right == null || right.isOne()) {
			return left;
		}
		TimesFracChain chain = new TimesFracChain();
		chain.addSon(left, Op.Times);
		chain.addSon(right, Op.Times);
		return chain;
	}

	// ***************************************************************************
	// A*B*C, if A==1 doesn't add it
	public static INode timesIfNeeded(INode n1, INode n2, INode n3) {
		// A chain is returned even with zero or one son, so three factors equal to 1 give an empty
		// chain.
		TimesFracChain res = new TimesFracChain();
		if (n1 != null && !n1.isOne()) {
			res.addSon(n1, Op.Times);
		}
		if (n2 != null && !n2.isOne()) {
			res.addSon(n2, Op.Times);
		}
		if (n3 != null && !n3.isOne()) {
			res.addSon(n3, Op.Times);
		}
		return res;
	}

	// ***************************************************************************
	public static boolean hasBraces(INode root) {
		if (root.getNeedsBraces()) {
			return true;
		}
		if (root.GetLeft() != null && hasBraces(root.GetLeft())) {
			return true;
		}
		if (root.GetRight() != null && hasBraces(root.GetRight())) {
			return true;
		}
		if (root instanceof ChainOp) {
			ChainOp chain = (ChainOp) root;
			for (int i = 0; i < chain.sons.length; i++) {
				if (hasBraces(chain.sons[i].node)) {
					return true;
				}
			}
		}
		return false;
	}




    /**
     * Rewrites one root of e for the solver, returning Split after changing e, OK when nothing is
     * needed, and Fail or Error otherwise. A chained relation such as a = b = c becomes two roots.
     * An equation with Abs opens into OR cases, and an inequality with Abs on one side into two
     * bounding inequalities. A non-relation with Abs becomes one root per sign choice.
     */
    public static SplitRes split(INode node, Equation e) {

        if (node.isEqualityOp()) {
            if (node.GetLeft() != null && node.GetLeft().isEqualityOp()) {
                SplitRes res;
                e.addCommentStage(SolverLocalizer.getSplitNode(), null, node);
                // Inner relation on the left: its rightmost operand becomes the left side of a
                // clone of node, the inner relation replaces node, and the clone is inserted after
                // it. Example: (a = b) = c gives the roots a = b and b = c.
                INode r = node.GetLeft();
                while (r.isEqualityOp()) {
                    r = r.GetRight();
                }
                r = r.CloneNewID();
                INode node2 = node.Clone();
                node2.SetLeft(r);
                r = node.GetLeft();
                e.replace(r, node);
                int rootInd = e.getRootInd(r);
                e.insertRootAt(rootInd + 1, node2);
                if (e.currentStage.getRelation() == Relation.OR) {
                    res = new SplitRes(enumSplitRes.Fail,"Not supported yet");
                } else {
                    // A stage that is not OR is set to AND, so both new roots have to hold
                    // together.
                    e.currentStage.setRelation(Relation.AND);
                    e.setLastComment(SolverLocalizer.getSplittingConditions(), null, null, rootInd);
                    res = new SplitRes(enumSplitRes.Split,null);
                }
                return res;
            } else  if (node.GetRight() != null && node.GetRight().isEqualityOp()) {
                SplitRes res;
                e.addCommentStage(SolverLocalizer.getSplitNode(), null, node);
                INode r = node.GetRight();
                while (r.isEqualityOp()) {
                    r = r.GetLeft();
                }
                r = r.CloneNewID();
                INode node2 = node.Clone();
                node2.SetRight(r);
                r = node.GetRight();
                e.replace(r, node);
                int rootInd = e.getRootInd(r);
                e.insertRootAt(rootInd + 1, node2);
                if (e.currentStage.getRelation() == Relation.OR) {
                    res = new SplitRes(enumSplitRes.Fail,"Not supported yet");
                } else {
                    e.currentStage.setRelation(Relation.AND);
                    e.setLastComment(SolverLocalizer.getSplittingConditions(), null, null, rootInd);
                    res = new SplitRes(enumSplitRes.Split,null);
                }
                return res;
            }
            else {
                boolean hasAbs = node.hasAnyClues(new NodeType[]{NodeType.Abs});
                if (!hasAbs) {
                    return new SplitRes(enumSplitRes.OK,null);
                }
                boolean left = node.GetLeft().GetNodeType() == NodeType.Abs;
                boolean right = node.GetRight().GetNodeType() == NodeType.Abs;
                if (node.GetNodeType() == NodeType.equal) {
                    e.currentStage.setRelation(Relation.OR);
                    // |A| = |B| becomes A = B or A = -B, |A| = B becomes A = B or -A = B, and A =
                    // |B| becomes A = B or A = -B; the stage relation is OR.
                    if (left && right) {
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        int rootInd = e.getRootInd(node);
                        e.replace(
                                new Eq(node.GetLeft().GetLeft().Clone(),node.GetRight().GetLeft().Clone()),
                                node);

                        e.insertRootAt(rootInd + 1,
                                new Eq(node.GetLeft().GetLeft().Clone(),new Minus(null,node.GetRight().GetLeft().Clone())));
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                    if (left) {
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        int rootInd = e.getRootInd(node);
                        // replace the original with 2 options
                        e.replace(
                                new Eq(node.GetLeft().GetLeft().Clone(),node.GetRight().Clone()),
                                node);

                        e.insertRootAt(rootInd + 1,
                                new Eq(new Minus(null,node.GetLeft().GetLeft().Clone()),node.GetRight().Clone()));
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                    if (right) {
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        int rootInd = e.getRootInd(node);
                        e.replace(
                                new Eq(node.GetLeft().Clone(), node.GetRight().GetLeft().Clone()),
                                node);

                        e.insertRootAt(rootInd + 1,
                                new Eq(node.GetLeft().Clone(),new Minus(null,node.GetRight().GetLeft().Clone())));
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                    // An Abs inside a side: with exactly one non-numeric Abs, the original gets it
                    // replaced by its argument and a clone gets the negated argument, inserted
                    // after. More Abs nodes end in Error below.
                    Vector<INode> absNodes = new Vector<>();
                    findAbs(node, absNodes);
                    if (absNodes.size() == 1) {
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        int rootInd = e.getRootInd(node);
                        INode n1 = node.Clone();
                        e.replace(absNodes.get(0).GetLeft().CloneNewID(), absNodes.get(0));
                        INode absInner = getNodeFromID(absNodes.get(0).getID(), new INode[]{n1});
                        replace(new Minus(null, absInner.GetLeft()), absInner, new INode[]{n1});

                        e.insertRootAt(rootInd + 1, n1.CloneNewID());
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                } else if (node.GetNodeType() == NodeType.ge || node.GetNodeType() == NodeType.gt) {
                    if (left && right) {
                        return new SplitRes(enumSplitRes.Error,"Absolute value on both sides");
                    }
                    // |A| against a constant bound: a negative bound, or 0 with >=, holds for
                    // every value, so the root is saved as a step and removed. Otherwise it
                    // becomes A op B or A opposite -B, joined by OR, using
                    // EqualityOp.equalityOpOpposite for the second.
                    if (left) {
                        int rootInd = e.getRootInd(node);
                        if (node.GetRight().isNumeric()) {
                            try {
                                NumType val = node.GetRight().Eval();
                                // |x| >= 0
                                // |x| > -1
                                if (val.Value < 0.0 || (val.Value == 0.0 && node.GetNodeType() == NodeType.ge)) {
                                    e.setLastComment("This is always true", null, null, rootInd);
                                    e.replace(
                                            new Ge(
                                                    node.GetLeft().Clone(),
                                                    EqualityOp.equalityOpLike(node, new Num(0.0), node.GetRight().Clone())),
                                            node);
                                    e.saveRootsForStep(true);
                                    e.removeRootAt(rootInd);
                                    return new SplitRes(enumSplitRes.Split,null);
                                }
                            } catch (EvalNonNumericException evalNonNumericException) {
                                return new SplitRes(enumSplitRes.Error,"Unable to solve");
                            }
                        }
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        e.currentStage.setRelation(Relation.OR);
                        e.replace(
                                EqualityOp.equalityOpLike(node, node.GetLeft().GetLeft().Clone(), node.GetRight().Clone()),
                                node);
                        e.insertRootAt(rootInd + 1,
                                EqualityOp.equalityOpOpposite(node, node.GetLeft().GetLeft().Clone(),
                                        new Minus(null, node.GetRight().Clone())));
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                    if (right) {
                        // A >= |B| or A > |B| gives the AND of A op B and -A opposite B.
                        int rootInd = e.getRootInd(node);
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        e.currentStage.setRelation(Relation.AND);

                        e.replace(
                                EqualityOp.equalityOpLike(node, node.GetLeft().Clone(), node.GetRight().GetLeft().Clone()),
                                node);
                        e.insertRootAt(rootInd + 1,
                                EqualityOp.equalityOpOpposite(node,
                                        new Minus(null, node.GetLeft().Clone()),
                                        node.GetRight().GetLeft().Clone()));
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                    return new SplitRes(enumSplitRes.OK,null);
                } else if (node.GetNodeType() == NodeType.le || node.GetNodeType() == NodeType.lt) {
                    // <= and < mirror the cases above: |A| on the left gives an AND of A op B and
                    // A opposite -B. A constant bound against |B| on the right may again hold for
                    // every value, and otherwise gives an OR.
                    int rootInd = e.getRootInd(node);

                    if (left && right) {
                        return new SplitRes(enumSplitRes.Error,"Absolute value on both sides");
                    }
                    if (left) {
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        e.currentStage.setRelation(Relation.AND);
                        e.replace(
                                EqualityOp.equalityOpLike(node, node.GetLeft().GetLeft().Clone(),node.GetRight().Clone()),
                                node);

                        e.insertRootAt(rootInd + 1,
                                EqualityOp.equalityOpOpposite(node,
                                        node.GetLeft().GetLeft().Clone(),
                                        new Minus(null,node.GetRight().Clone())));
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                    if (right) {
                        if (node.GetLeft().isNumeric()) {
                            try {
                                NumType val = node.GetLeft().Eval();
                                // 0 <= |x|
                                // -1 <= |x|
                                if (val.Value < 0.0 || (val.Value == 0.0 && node.GetNodeType() == NodeType.le)) {
                                    e.setLastComment("This is always true", null, null, rootInd);
                                    e.replace(
                                            new Le(node.GetLeft().Clone(), EqualityOp.equalityOpLike(node, new Num(0.0), node.GetRight().Clone())),
                                            node);
                                    e.saveRootsForStep(true);
                                    e.removeRootAt(rootInd);
                                    return new SplitRes(enumSplitRes.Split,null);
                                }
                            } catch (EvalNonNumericException evalNonNumericException) {
                                return new SplitRes(enumSplitRes.Error,"Unable to solve");
                            }
                        }
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        e.currentStage.setRelation(Relation.OR);

                        e.replace(
                                EqualityOp.equalityOpLike(node,node.GetLeft().Clone(),node.GetRight().GetLeft().Clone()),
                                node);

                        e.insertRootAt(rootInd + 1,
                                EqualityOp.equalityOpOpposite(node,
                                        new Minus(null, node.GetLeft().Clone()),
                                        node.GetRight().GetLeft().Clone()));
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                }
                // Relations whose Abs nodes fit none of the patterns above end here with Error.
                return new SplitRes(enumSplitRes.Error,"Unable to solve :-(");
            }
        } else {
            // A non-relation root: up to four non-numeric Abs nodes are expanded into 2^k roots,
            // each from a fresh clone. Bit j of i chooses +A or -A for the j-th Abs in findAbs
            // order. The original root is removed first and the copies are inserted at its index.
            // Example: two Abs nodes give four roots.
            boolean hasAbs = node.hasAnyClues(new NodeType[]{NodeType.Abs});
            if (!hasAbs) {
                return new SplitRes(enumSplitRes.OK,null);
            }
            int rootInd = e.getRootInd(node);
            Vector<INode> absNodes = new Vector<>();
            findAbs(node, absNodes);
            if (absNodes.size() > 4) {
                return new SplitRes(enumSplitRes.Error,"Too many options");
            }else if (absNodes.size() > 0) {
                e.removeRootAt(rootInd);
                // one root per sign combination of the absolute values
                for (int i = 0; i < 1 << absNodes.size(); i++) {
                    INode n = node.CloneNewID();
                    Vector<INode> absNodesTemp = new Vector<>();
                    findAbs(n, absNodesTemp);
                    INode[] roots = new INode[]{n};
                    for (int j = 0; j < absNodesTemp.size(); j++) {
                        if ((1 << j & i) > 0) {
                            replace(absNodesTemp.get(j).GetLeft(), absNodesTemp.get(j), roots);
                        } else {
                            replace(new Minus(null, absNodesTemp.get(j).GetLeft()), absNodesTemp.get(j), roots);
                        }
                    }
                    e.insertRootAt(rootInd + i, roots[0]);
                }

                return new SplitRes(enumSplitRes.Split,null);
            } else {
                return new SplitRes(enumSplitRes.OK,null);
            }
        }
    }

    /**
     * Marks every multiplication in every current root as coupled.
     */
    public static void coupleMultiplicationsRec(Equation e) {

        INode[] roots = e.currentStage.getRoots();
        for (int i = 0; i < roots.length; i++) {
            coupleMultiplicationsRec(roots[i]);
        }
    }
    /**
     * Pre-order walk setting coupled on each Times and TimesFracChain node; head is returned
     * unchanged.
     */
    public static INode coupleMultiplicationsRec(INode head) {
        if (head != null) {
            if (head.is(NodeType.times)) {
                Times tt = (Times) head;
                tt.coupled = true;
            }
            if (head.is(NodeType.TimesFracChain)) {
                TimesFracChain tt = (TimesFracChain) head;
                tt.coupled = true;
            }
            if (head.GetLeft() != null) {
                coupleMultiplicationsRec(head.GetLeft());
            }
            if (head.GetRight() != null) {
                coupleMultiplicationsRec(head.GetRight());
            }
            if (head instanceof ChainOp) {
                ChainOp chain = (ChainOp) head;
                for (int i = 0; i < chain.sons.length; i++) {
                    coupleMultiplicationsRec(chain.sons[i].node);
                }
            }
        }
        return head;
    }

    /**
     * Collects Abs nodes with non-numeric arguments in pre-order and searches inside each Abs for
     * nested ones. An Abs over a numeric argument is not collected but is still searched.
     */
    private static void findAbs(INode head, Vector<INode> absNodes) {
        if (head != null) {
            if (head.GetNodeType() == NodeType.Abs) {
                if (!head.GetLeft().isNumeric()) {
                    absNodes.add(head);
                }
                findAbs(head.GetLeft(), absNodes);
            } else if (head.GetNodeType() == NodeType.PlusMinusChain || head.GetNodeType() == NodeType.TimesFracChain) {
                ChainOp chain = (ChainOp) head;
                for (int i = 0; i < chain.sons.length; i++) {
                    findAbs(chain.sons[i].node, absNodes);
                }
            } else {
                if (head.GetLeft() != null) {
                    findAbs(head.GetLeft(), absNodes);
                }
                if (head.GetRight() != null) {
                    findAbs(head.GetRight(), absNodes);
                }
            }
        }
    }


    // removes empty roots
    // false if there are no roots or a root contains edit boxes
    public static boolean clearNullRoots(Equation e) {
        boolean result = false;
        if (e.currentStage.getRoots() != null && e.currentStage.getRoots().length != 0) {
            // Scanning from the end keeps the indexes of unvisited roots valid while removeRootAt
            // shrinks the array.
            for (int i = e.currentStage.getRoots().length - 1; i >= 0; i--) {

                if (e.currentStage.getRoots()[i] == null) {
                    e.removeRootAt(i);
                } else if (e.currentStage.getRoots()[i].hasAnyClues(new NodeType[]{NodeType.EditBoxNode})) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }
    /**
     * Repeats split over the roots until a full pass changes nothing, restarting from the first
     * root after each Split because indexes shift. One step is saved up front and dropped on
     * Error, at the pass cap of 100, or when nothing changed. changed, when given, reports whether
     * any split happened.
     */
    public static boolean splitRootsIfNeeded(Equation e, ByRef<Boolean> changed) {
        boolean result = false;
        if (e != null && e.currentStage != null && e.currentStage.getRoots() != null && e.currentStage.getRoots().length != 0) {
            e.saveRootsForStep(true);
            boolean wasChanged = false;
            boolean done = false;
            int iterationsToGo = 100;
            while (!done) {
                if (--iterationsToGo <= 0) {
                    break;
                }
                done = true;

                for (int i = 0; i < e.currentStage.getRoots().length; i++) {
                    SplitRes res = split(e.currentStage.getRoots()[i], e);
                    if (res.res == enumSplitRes.Error) {
                        e.unsaveRootsForStep();
                        if (changed != null) {
                            changed.element = wasChanged;
                        }
                        return result;
                    } else if (res.res == enumSplitRes.Split) {
                        wasChanged = true;
                        done = false;
                        break;
                    }
                }
            }
            if (changed != null) {
                changed.element = wasChanged;
            }
            if (iterationsToGo <= 0) {
                e.unsaveRootsForStep();
                return result;
            }
            if (!wasChanged) {
                e.unsaveRootsForStep();
            }
            result = true;
        }
        return result;
    }
    /**
     * Returns the node whose negation is node when that shows directly: the operand of a unary
     * minus, or the son of a one-son PlusMinusChain with Op.Minus, looking through a one-son Times
     * chain. null otherwise.
     */
    public static INode isEasilyNegated(INode node) {
        INode node1 = null;
        if (node != null && !node.isVar()) {
            if (node.GetNodeType() == NodeType.minus && node.GetLeft() == null) {
                node1 = node.GetRight();
            } else if (node.GetNodeType() == NodeType.PlusMinusChain) {
                PlusMinusChain chain = (PlusMinusChain) node;
                if (chain.sons.length == 1 && (chain.sons[0].op == Op.Minus)) {
                    return chain.sons[0].node;
                }
            } else if (node.GetNodeType() == NodeType.TimesFracChain) {
                TimesFracChain chain = (TimesFracChain) node;
                if (chain.sons.length == 1 && (chain.sons[0].op == Op.Times)) {
                    node1 = isEasilyNegated(chain.sons[0].node);
                }
            }
        }
        return node1;
    }
    /**
     * Appends every Var matching strVarName, ignoring case, in pre-order.
     */
    public static void findAddVar(INode head, String strVarName, Vector<INode> targets) {
        if (head.isVar() && head.toFlatString().equalsIgnoreCase(strVarName)) {
            targets.add(head);
        }
        if (head.GetLeft() != null) {
            findAddVar(head.GetLeft(), strVarName, targets);
        }
        if (head.GetRight() != null) {
            findAddVar(head.GetRight(), strVarName, targets);
        }
        if (head instanceof ChainOp) {
            ChainOp chain = (ChainOp) head;
            for (int i = 0; i < chain.sons.length; i++) {
                findAddVar(chain.sons[i].node, strVarName, targets);
            }

        }

    }
    /**
     * A missing equation or stage is not complex.
     */
    public static boolean isComplexEquation(Equation e) {
        if (e == null || e.currentStage == null) {
            return false;
        }
        return isComplexEquation(e.currentStage);
    }
    public static boolean isComplexEquation(EquationStage stage) {
        boolean result = false;
        if (stage.getRoots().length == 1) {
            INode root = stage.getRoots()[0];
            result = isComplex(root);
        }
        return result;
    }
    public static boolean isComplex(INode root) {
        return root.hasAnyClues(new NodeType[]{NodeType.I});
    }
    /**
     * True when every root is a relation other than Eq, so a non-null empty array also gives true;
     * a null root gives false.
     */
    public static boolean isInequalitiesSet(EquationStage stage) {
        boolean result = false;
        if (stage != null && stage.getRoots() != null) {
            INode[] roots = stage.getRoots();
            for (int i = 0; i < roots.length; i++) {
                if (roots[i] == null || roots[i].GetNodeType() == common.MathNodes.NodeType.equal || !roots[i].isEqualityOp()) {
                    return result;
                }
            }

            result = true;

            return result;
        }
        return result;
    }
    /**
     * Any exception raised during the stage check gives false.
     */
    public static boolean isInequalitiesSet(Equation e) {
        boolean result = false;
        try {
            if (e != null && e.currentStage != null) {
                result = isInequalitiesSet(e.currentStage);
            }
        } catch (Exception ee) {


            result = false;
        }
        return result;
    }

    public static boolean isQuadraticEquationOrInEq(Equation e) {
        if (e != null && e.currentStage != null) {
            return isQuadraticEquationOrInEq(e.currentStage);
        }
        return false;
    }

    /**
     * A single root that is any relation is passed to isQuadraticExpression; the Eq-only variant
     * follows below.
     */
    public static boolean isQuadraticEquationOrInEq(EquationStage stage) {
        boolean result = false;
        if (stage != null && stage.getRoots() != null) {
            if (stage.getRoots().length == 1 && stage.getRoots()[0].isEqualityOp()) {
                return isQuadraticExpression(stage.getRoots()[0]);
            }

        }
        return result;
    }

    public static boolean isQuadraticEquation(Equation e) {
        if (e != null && e.currentStage != null) {
            return isQuadraticEquation(e.currentStage);
        }
        return false;
    }
    /**
     * Same as the form above but only a single Eq root qualifies.
     */
    public static boolean isQuadraticEquation(EquationStage stage) {
        boolean result = false;
        if (stage != null && stage.getRoots() != null) {
            if (stage.getRoots().length == 1 && stage.getRoots()[0].is(NodeType.equal)) {
                return isQuadraticExpression(stage.getRoots()[0]);
            }

        }
        return result;
    }
    /**
     * Requires exactly one variable. getRanks gathers its possible exponents across terms: at most
     * three, each a whole number from 0 to 2, and at least one equal to 2. Example: x^2 - 3x = 4
     * gives {2, 1, 0} and passes, while x^3 + x fails.
     */
    public static boolean isQuadraticExpression(INode root) {
        boolean result;
        Vector<String> varsList = getVarsList(root);
        if (varsList.size() != 1) {
            result = false;
        } else {
            String varName = varsList.get(0);
            ExponentsCollection res = getRanks(root, varName);
            if (res.exponents.size() <= 3) {
                result = false;

                for (int i = 0; i < res.exponents.size(); i++) {
                    NumType exp = res.exponents.get(i);
                    if (exp.Value > 2.0) {
                        return false;
                    }
                    if (exp.Value < 0.0) {
                        return false;
                    }
                    if (!exp.isInt()) {
                        return false;
                    }
                    if (exp.isOne() || exp.isZero()) {
                    } else if (exp.is2()) {
                        result = true;//at least one.
                    }
                }
            } else {
                result = false;
            }
        }
        return result;
    }
    /**
     * Degree of varName in root: sums and relations take the larger side, products add degrees and
     * divisions subtract them, numeric powers multiply the base's degree, and √ halves it.
     * Subtrees without the variable count 0. Example: (x^2*x)/x gives 2, while x^y returns null.
     */
    public static NumType getRank(INode root, String varName) {
        NumType type = null;
        if (root == null) {
            type = NumType.Zero;
        } else if (root.isVar() && root.toFlatString().equalsIgnoreCase(varName)) {
            type = NumType.One();
        } else if (root.isNumeric()) {
            type = NumType.Zero;
        } else if (!dependsOn(root, varName)) {
            type = NumType.Zero;
        } else if (root.GetNodeType() == NodeType.plus || root.GetNodeType() == NodeType.minus || root.isEqualityOp()) {
            type = NumType.Max(getRank(root.GetLeft(), varName), getRank(root.GetRight(), varName));
        } else if (root.GetNodeType() == NodeType.times) {
            type = NumType.add(getRank(root.GetLeft(), varName), getRank(root.GetRight(), varName));
        } else if (root.GetNodeType() == NodeType.frac) {
            type = NumType.subtract(getRank(root.GetLeft(), varName), getRank(root.GetRight(), varName));
        } else if (root.GetNodeType() == NodeType.PlusMinusChain) {
            PlusMinusChain chain = (PlusMinusChain) root;
            type = null;
            for (int i = 0; i < chain.sons.length; i++) {
                NumType rank = getRank(chain.sons[i].node, varName);
                if (type == null) {
                    type = rank;
                } else {
                    type = NumType.Max(type, rank);
                }
            }
        } else if (root.GetNodeType() == NodeType.TimesFracChain) {
            TimesFracChain chain = (TimesFracChain) root;
            type = NumType.Zero;
            for (int i = 0; i < chain.sons.length; i++) {
                if (chain.sons[i].op == Op.Times) {
                    type = NumType.add(type, getRank(chain.sons[i].node, varName));
                } else {
                    type = NumType.subtract(type, getRank(chain.sons[i].node, varName));
                }
            }
        } else if (root.GetNodeType() == NodeType.exp) {
            if (root.GetRight().isNumeric()) {
                try {
                    NumType e = root.GetRight().Eval();
                    type = NumType.Mult(getRank(root.GetLeft(), varName), e);
                } catch (Exception e) {
                }
            }
        } else if (root.GetNodeType() == NodeType.sqrt) {
            type = NumType.Mult(getRank(root.GetLeft(), varName), new NumType(1, 2));
        } else {
            type = NumType.Zero;
        }
        return type;
    }

// -------------------------------------------------------------------------------
// -------------------------------------------------------------------------------


    // getRanks - collects the possible exponents of varName in root
    public static ExponentsCollection getRanks(INode root, String varName) {
        // Unlike getRank, sums keep every term's exponent, products form every pairwise sum and
        // divisions every difference. Example: x^2 + 3x + 1 gives {2, 1, 0}.
        ExponentsCollection collection = null;
        if (root == null)
            collection = new ExponentsCollection(NumType.Zero);
        else if (root.isVar() && root.toFlatString().equalsIgnoreCase(varName)) collection = new ExponentsCollection(NumType.One());
        else if (root.isNumeric()) collection = new ExponentsCollection(NumType.Zero);
        else if (root.GetNodeType() == NodeType.plus || root.GetNodeType() == NodeType.minus || root.isEqualityOp())
            collection = getRanks(root.GetLeft(), varName).join(getRanks(root.GetRight(), varName));
        else if (root.GetNodeType() == NodeType.times) collection = getRanks(root.GetLeft(), varName).add(getRanks(root.GetRight(), varName));
        else if (root.GetNodeType() == NodeType.frac) collection = getRanks(root.GetLeft(), varName).subtract(getRanks(root.GetRight(), varName));
        else if (root.GetNodeType() == NodeType.PlusMinusChain) {
            PlusMinusChain chain = (PlusMinusChain) root;
            collection = new ExponentsCollection();
            for (int i = 0; i < chain.sons.length; i++)
                collection.join(getRanks(chain.sons[i].node, varName));
        } else if (root.GetNodeType() == NodeType.TimesFracChain) {
            TimesFracChain chain = (TimesFracChain) root;
            collection = new ExponentsCollection();
            for (int i = 0; i < chain.sons.length; i++)
                if (chain.sons[i].op == Op.Times) collection = collection.add(getRanks(chain.sons[i].node, varName));
                else collection = collection.subtract(getRanks(chain.sons[i].node, varName));
        } else if (root.GetNodeType() == NodeType.exp) {
            if (root.GetRight().isNumeric()) try {
                NumType e = root.GetRight().Eval();
                collection = getRanks(root.GetLeft(), varName).mult(e);
            } catch (Exception e) {
            }
        } else if (root.GetNodeType() == NodeType.sqrt) collection = getRanks(root.GetLeft(), varName).mult(new NumType(1, 2));
        else collection = new ExponentsCollection();
        return collection;
    }

    // -------------------------------------------------------------------------------------------
    public static boolean isEquivalent(INode[] roots, EquationStage stage) {
        if (stage == null || roots == null || roots.length != stage.getRoots().length) return false;
        for (int i = 0; i < roots.length; i++)
            if (!roots[i].isEquivalent(stage.getRoots()[i])) return false;
        return true;
    }

    // -------------------------------------------------------------------------------------------
    public static boolean isInside(INode node, Equation eq) { // check if node is in eq.roots
        boolean z = false; // check by going up

        INode n = node;
        int genToGo = 100;
        // Climbs parent links, checking at each step that the parent really holds the node as
        // left, right or chain son; a broken link returns false. The top node must then be a root
        // of eq. The climb stops after 99 steps.
        while (--genToGo > 0 && n.GetParent() != null) {
            INode par = n.GetParent();
            if (par.GetLeft() != n && par.GetRight() != n && (!(par instanceof ChainOp) || ((ChainOp) par).whichSon(n) < 0)) return z;
            n = par;
        }
        z = (eq.getRootInd(n) >= 0);
        return z;
    }

// -------------------------------------------------------------------------------------------
// isTooSimple - true when the expression is already too simple to work on
    private static boolean isTooSimple(INode root) {
        boolean z = true;
        if (root.isNum() || root.isVar()) return z;
        Vector<String> vars = getVarsList(root);
        String strRoot = root.toFlatString();
        // An expression with variables and none of the listed markers in its flat text
        // (parentheses, '=', the root sign, trig names, '%') is judged by Monom. A non-monomial
        // goes through isFullySimplified on a clone, and a monomial through isSimplifiedMonom.
        if (vars.size() > 0 && strRoot.indexOf("(") < 0 && strRoot.indexOf("=") < 0 && strRoot.indexOf("√") < 0 && strRoot.indexOf("sin") < 0 && strRoot.indexOf("cos") < 0 && strRoot.indexOf("tan") < 0 && strRoot.indexOf("asin") < 0 && strRoot.indexOf("acos") < 0 && strRoot.indexOf("atan") < 0 && strRoot.indexOf("%") < 0) {
            Monom m = Monom.create(root);
            if (m == null) {
                INode rootClone = root.Clone();
                return isFullySimplified(rootClone, new Equation(rootClone), MathContext.general);
            }
            return isSimplifiedMonom(root);
        } else {
            if (root.GetNodeType() == NodeType.minus && root.GetLeft() == null) { // unary minus and son is n/v
                if (root.GetRight().isNum() || root.GetRight().isVar()) return z;
            }
            else if (root instanceof ChainOp) {
                ChainOp chain = (ChainOp) root;
                if (chain.sons.length == 1 && (chain.sons[0].node.isVar() || chain.sons[0].node.isNum())) return z;
            }
            Monom m = Monom.create(root);
            if (m != null && vars.size() > 0) return z;
            // A sum of monomials is too simple only when no pair can be added or subtracted and no
            // pair shares the same variable powers; a non-monomial term gives false.
            if (root.GetNodeType() == NodeType.PlusMinusChain) {
                PlusMinusChain chain = (PlusMinusChain) root;
                if (chain.sons.length >= 2) {
                    Monom[] mArray = new Monom[chain.sons.length];
                    for (int i = 0; i < chain.sons.length; i++) {
                        mArray[i] = Monom.create(chain.sons[i].node);
                        if (mArray[i] == null) return false;
                    }
                    for (int i = 0; i < chain.sons.length; i++)
                        // m(i)/m(j) are same-vars combinables?
                        for (int j = i + 1; j < chain.sons.length; j++) if (Monom.canAddSubtract(mArray[i], mArray[j])) return false;
                        else if (mArray[i].sameVarPowers(mArray[j])) return false; // same vars, diff coeff
                    return z;
                }
            } else if (root.GetNodeType() == NodeType.plus || root.GetNodeType() == NodeType.minus) {
                Monom m1 = Monom.create(root.GetLeft());
                Monom m2 = Monom.create(root.GetRight());
                if (m1 == null || m2 == null || Monom.canAddSubtract(m1, m2)) return false;
                else return z;
            }
        }
        return false;
    }

    //---------------------------------------------------------------------------
    public static enumEquationSetStatus isLegalInequalitiesSet(EquationStage stage) { // simple check only for inequalities
        // Returns null when any root is not an inequality, so callers can go on to other checks. A
        // nested relation is NotSolvable, and the set must have exactly one variable. A root whose
        // sides both read as QuadCoeffs with different x² coefficients counts as quadratic, and
        // more than one gives MoreThanOneQuad. A side that reads as neither gives Error.
        enumEquationSetStatus status = null;
        if (stage != null && stage.getRoots() != null) {
            for (int i = 0; i < stage.getRoots().length; i++)
                if (!stage.getRoots()[i].isEqualityOp() || stage.getRoots()[i].GetNodeType() == NodeType.equal) return status;
            for (int i = 0; i < stage.getRoots().length; i++)
                if (stage.getRoots()[i].isEqualityOp()) {
                    if (stage.getRoots()[i].GetLeft() != null && stage.getRoots()[i].GetLeft().isEqualityOp()) return enumEquationSetStatus.NotSolvable;
                    if (stage.getRoots()[i].GetRight() != null && stage.getRoots()[i].GetRight().isEqualityOp()) return enumEquationSetStatus.NotSolvable;
                }
            Vector<String> vars = getVarsList(stage.getRoots());
            if (vars.isEmpty()) return enumEquationSetStatus.AtLeastOneVarInequality;
            else if (vars.size() > 1) return enumEquationSetStatus.TooManyVarsInequality;
            String varName = vars.get(0);
            int quads = 0;
            for (int i = 0; i < stage.getRoots().length; i++) {
                QuadCoeffs a1 = QuadCoeffs.create(stage.getRoots()[i].GetLeft(), varName);
                QuadCoeffs a2 = QuadCoeffs.create(stage.getRoots()[i].GetRight(), varName);
                if (a1 != null && a2 != null) {
                    if (!a1.a.isEqual(a2.a)) quads++;
                } else if (!isLinearExpression(stage.getRoots()[i].GetLeft(), false).isSolvable || !isLinearExpression(stage.getRoots()[i].GetRight(), false).isSolvable) return enumEquationSetStatus.Error;
            }
            status = (quads > 1 ? enumEquationSetStatus.MoreThanOneQuad : enumEquationSetStatus.OK);
        }
        return status;
    }

    // ----------------------------------------------------------------------------------------------------------
    // isLinearGraphForm -- a special case for linear graphs
    // accepts only a single linear equation in the variables x and y
    private static boolean isLinearGraphForm(INode root) {
        boolean z = false;
        // The root must be an Eq without Abs, logs or trig, using exactly the variables x and y
        // (ignoring case), and isLinearEquation must report reason 0. Example: 2x + y = 3
        // qualifies, while x + z = 1 does not.
        if (!hasAbs(root, true) && !isLogarithms(root, true) && !isTrigo(root, true) && root.GetNodeType() == NodeType.equal) {
            Vector<String> vars = getVarsList(root);
            if (vars.size() == 2) {
                boolean xfound = false, yfound = false;
                for (int i = 0; i < vars.size(); i++)
                    if (vars.get(i).equalsIgnoreCase("x")) xfound = true;
                    else if (vars.get(i).equalsIgnoreCase("y")) yfound = true;
                if (xfound && yfound) z = (isLinearEquation(root).reason == 0);
            }
        }
        return z;
    }

    /**
     * A missing equation or stage gives false.
     */
    public static boolean isLinearGraphForm(Equation equation) {
        return equation == null || equation.currentStage == null ? false : isLinearGraphForm(equation.currentStage);
    }

    public static boolean isLinearGraphForm(EquationStage stage) {
        boolean z = false;
        // Only a stage with exactly one non-null root is tested.
        if (stage != null && stage.getRoots() != null && stage.getRoots().length == 1 && stage.getRoots()[0] != null) {
            INode root = stage.getRoots()[0];
            z = isLinearGraphForm(root);
        }
        return z;
    }

    // -------------------------------------------------------------------------------------------
    public static boolean isPolynom(INode root) {
        boolean res = false;
        if (root == null) ;
        else if (root.isNum()) res = true;
        else if (root.isVar()) res = true;
        else if (root.is(NodeType.times) || root.is(NodeType.frac) || root.is(NodeType.plus) || root.is(NodeType.minus)) {
            res = true;
            if (root.GetLeft() != null) if (res && isPolynom(root.GetLeft())) res = true;
            else res = false;
            if (root.GetRight() != null) if (res && isPolynom(root.GetRight())) res = true;
            else res = false;
        } else if (root instanceof ChainOp) {
            ChainOp chain = (ChainOp) root;
            for (int i = 0; i < chain.sons.length; i++)
                if (!isPolynom(chain.sons[i].node)) return res;
            return true;
        } else if (root.is(NodeType.exp) && root.GetRight().isInt()) res = isPolynom(root.GetLeft());
        return res;
    }

    // -------------------------------------------------------------------------------------------
    public static enumEquationSetStatus isOKForSolver(EquationStage stage, ByRef<MathContext> context) {
        enumEquationSetStatus status = null;
        if (stage == null) status = enumEquationSetStatus.Error;
        else {
            Equation eq = new Equation(stage);
            if (stage == null || stage.getRoots() == null) {
                System.out.println("getRoots returned null");
                status = enumEquationSetStatus.Error;
            } else if (!clearNullRoots(eq)) status = enumEquationSetStatus.Error;
            else if (!splitRootsIfNeeded(eq, null)) status = enumEquationSetStatus.Error;
            else if (canFactorize(eq)) {
                context.element = MathContext.factorize;
                status = enumEquationSetStatus.OK;
            } else {
                for (int i = 0; i < eq.currentStage.getRoots().length; i++)
                    buildChains(eq.currentStage.getRoots()[i], eq.currentStage.getRoots(), true, true);
                status = isLegalEquatonSet(eq.currentStage, context);
            }
        }
        return status;
    }

    // -------------------------------------------------------------------------------------------
    public static enumEquationSetStatus isOKForInteractive(EquationStage stage, ByRef<MathContext> context) {
        enumEquationSetStatus status = null;
        if (stage == null) status = enumEquationSetStatus.Error;
        else {
            Equation eq = new Equation(stage);
            if (stage == null || stage.getRoots() == null) {
                System.out.println("getRoots returned null");
                status = enumEquationSetStatus.Error;
            } else if (!clearNullRoots(eq)) status = enumEquationSetStatus.Error;
            else {
                for (int i = 0; i < stage.getRoots().length; i++)
                    if (hasAbs(stage.getRoots()[i], false)) return enumEquationSetStatus.Error;
                if (!splitRootsIfNeeded(eq, null)) return enumEquationSetStatus.Error;
                if (isQuadraticExpression(stage.getRoots()[0]) && stage.getRoots()[0].isEqualityOp() && !stage.getRoots()[0].is(NodeType.equal)) return enumEquationSetStatus.Error;
                if (canFactorize(eq)) return enumEquationSetStatus.OK;
                for (int i = 0; i < eq.currentStage.getRoots().length; i++)
                    buildChains(eq.currentStage.getRoots()[i], eq.currentStage.getRoots(), false, true);
                status = isLegalEquatonSet(eq.currentStage, context);
                if (context.element != MathContext.general) status = enumEquationSetStatus.Error;
            }
        }
        return status;
    }

    /**
     * True when the equation is a single positive integer, such as 12; a non-integer root fails
     * isInt before EvalOrNull is read.
     */
    public static boolean canFactorize(Equation equation) {
        return equation.currentStage.getRoots().length == 1 && equation.currentStage.getRoots()[0].isInt() && equation.currentStage.getRoots()[0].EvalOrNull().Value > 0;
    }

    // -------------------------------------------------------------------------------------------
    public static enumEquationSetStatus isLegalEquatonSet(EquationStage stage, ByRef<MathContext> context) {
        int i, j, r;
        enumEquationSetStatus res;

        if (stage == null || stage.getRoots() == null || stage.getRoots().length == 0 || stage.getRoots()[0] == null) {
            Utils.debug("roots are empty");
            res = enumEquationSetStatus.Error;
        } else {
            for (i = 0; i < stage.getRoots().length; i++) {
                // An Eq with two numeric sides, or two equivalent sides such as x = x, is an
                // Error.
                if (stage.getRoots()[i].GetNodeType() == NodeType.equal) // not a boolean eq
                    if (stage.getRoots()[i].GetLeft() != null && stage.getRoots()[i].GetLeft().isNumeric() && stage.getRoots()[i].GetRight() != null && stage.getRoots()[i].GetRight().isNumeric())
                        return enumEquationSetStatus.Error;
                    else if (stage.getRoots()[i].GetLeft().isEquivalent(stage.getRoots()[i].GetRight())) return enumEquationSetStatus.Error;
                // A frac with a zero denominator, or a chain whose single mechane element is zero,
                // makes the stage an Error.
                INode[] fracs = findIn(stage.getRoots()[i], NodeType.frac);
                if (fracs != null && fracs.length > 0) for (j = 0; j < fracs.length; j++)
                    if (fracs[j].GetRight().isZero()) return enumEquationSetStatus.Error;
                INode[] chains = findIn(stage.getRoots()[i], NodeType.TimesFracChain);
                if (chains != null && chains.length > 0) for (j = 0; j < chains.length; j++) {
                    TimesFracChain tfchain = (TimesFracChain) chains[j];
                    if (tfchain.countMechaneElements() == 1) if (tfchain.getMechaneNodes()[0].isZero()) return enumEquationSetStatus.Error;
                }
            }
            if (stage.getRoots().length == 1) {
                INode root = stage.getRoots()[0];
                if (isLinearGraphForm(root)) {
                    context.element = MathContext.general;
                    return enumEquationSetStatus.Graph;
                } else if (QuadraticSolver.isGraphMode(root)) {
                    context.element = MathContext.general;
                    return enumEquationSetStatus.Graph;
                }
            }

            // inequality set
            res = isLegalInequalitiesSet(stage);
            if (res != null) {
                context.element = MathContext.general;
                return res;
            }

            for (i = 0; i < stage.getRoots().length; i++) {
                if (stage.getRoots()[i] == null) return enumEquationSetStatus.Error;
                int countEquals = stage.getRoots()[i].countEquals();
                if (countEquals > 1) return enumEquationSetStatus.Error;
                if (countEquals == 0 && stage.getRoots().length > 1) return enumEquationSetStatus.Error;
                if (countEquals == 0) {
                    if (isLinearExpression(stage.getRoots()[0], false).isSolvable) {
                        if (isTooSimple(stage.getRoots()[0])) return enumEquationSetStatus.Error;
                        context.element = MathContext.general;
                        return enumEquationSetStatus.OK;
                    }

                    if (stage.getRoots()[0].hasAnyClues(new NodeType[]{NodeType.I})) {
                        context.element = MathContext.complex;
                        return enumEquationSetStatus.OK;
                    }
                    if (PolySolver.canSolve(new Equation(stage.Clone())) == enumCanSolve.Yes) {
                        context.element = MathContext.polynoms;
                        return enumEquationSetStatus.OK;
                    }
                    return enumEquationSetStatus.Error;
                } else if (countEquals == 1) {
                    // A relation without variables is OK only when both sides evaluate to equal
                    // values, such as 2+2 = 4; an evaluation error counts as Error.
                    Vector<String> vars = getVarsList(stage.getRoots()[i]);
                    if (vars == null || vars.isEmpty()) try {
                        if (!stage.getRoots()[i].isEqualityOp()) return enumEquationSetStatus.Error;
                        INode left = stage.getRoots()[i].GetLeft();
                        if (left == null) return enumEquationSetStatus.Error;
                        INode right = stage.getRoots()[i].GetRight();
                        if (right == null) return enumEquationSetStatus.Error;
                        NumType lval, rval;
                        lval = left.Eval();
                        rval = right.Eval();
                        if (lval.isEqual(rval)) {
                            context.element = MathContext.general;
                            return enumEquationSetStatus.OK;
                        }
                        return enumEquationSetStatus.Error;
                    } catch (Exception ex) {
                        System.out.println("MathMagics - " + ex.toString());
                        return enumEquationSetStatus.Error;
                    }
                }
            }

            try {
                // More distinct variables than roots is TooManyVars. Equal counts, a single
                // variable-free root, or a stage not joined by AND are OK. Fewer variables than
                // roots under AND gives TooManyEquations.
                Vector<String> vars = new Vector<String>();
                for (i = 0; i < stage.getRoots().length; i++)
                    getVarsList(stage.getRoots()[i], vars);
                if (vars.size() > stage.getRoots().length) return enumEquationSetStatus.TooManyVars;
                else if ((vars.isEmpty() && stage.getRoots().length == 1) || (vars.size() >= stage.getRoots().length) || (stage.getRelation() != Relation.AND)) {
                    // context becomes polynoms when any variable has a degree other than 0 or ±1
                    // in any root, as in x^2 + y = 1; otherwise it stays general.
                    context.element = MathContext.general;
                    for (i = 0; i < vars.size(); i++)
                        for (r = 0; r < stage.getRoots().length; r++) {
                            NumType rank = getRank(stage.getRoots()[r], vars.get(i));
                            if (!rank.isZero() && !rank.isOneOrMinusOne()) context.element = MathContext.polynoms;
                        }
                    return enumEquationSetStatus.OK;
                } else return enumEquationSetStatus.TooManyEquations;
            } catch (Exception ex) {
                Utils.warning(ex);
                return enumEquationSetStatus.Error;
            }
        }

        return res;
    }



    /* Ranks builder */
    public static class ExponentsCollection {

        public ExponentsCollection() {
        }

        /**
         * Starts the collection with one exponent.
         */
        public ExponentsCollection(NumType val) {
            join(val);
        }

        /**
         * Distinct exponents in insertion order; join keeps out values that isEqual already finds
         * in the vector.
         */
        public Vector<NumType> exponents = new Vector<NumType>();

        /**
         * Adds val unless an equal exponent is present, and returns this for chaining.
         */
        public final ExponentsCollection join(NumType val) {
            boolean found = false;
            for (int i = 0; i < exponents.size(); i++)
                if (exponents.get(i).isEqual(val)) {
                    found = true;
                    break;
                }
            if (!found) exponents.add(val);
            return this;
        }

        /**
         * Merges another collection's exponents into this one in place and returns this.
         */
        public ExponentsCollection join(ExponentsCollection collection) {
            for (int i = 0; i < collection.exponents.size(); i++)
                join(collection.exponents.get(i));
            return this;
        }

        /**
         * Exponents of a product: every pairwise sum, e.g. {1, 0} + {1} = {2, 1}. An empty side
         * acts as the identity and the other side's exponents are copied.
         */
        private ExponentsCollection add(ExponentsCollection c) {
            ExponentsCollection res = new ExponentsCollection();
            if (exponents.isEmpty()) {
                res.join(c);
            } else if (c.exponents.isEmpty()) {
                res.join(this);
            } else {
                for (int i = 0; i < exponents.size(); i++) {
                    for (int j = 0; j < c.exponents.size(); j++)
                        res.join(NumType.add(exponents.get(i), c.exponents.get(j)));
                }
            }
            return res;
        }

        /**
         * Pairwise differences for a quotient; if either side is empty the result is empty, unlike
         * add.
         */
        private ExponentsCollection subtract(ExponentsCollection c) {
            ExponentsCollection res = new ExponentsCollection();
            for (int i = 0; i < exponents.size(); i++) {
                for (int j = 0; j < c.exponents.size(); j++)
                    res.join(NumType.subtract(exponents.get(i), c.exponents.get(j)));
            }
            return res;
        }

        /**
         * Scales every exponent in place by e, as for a power; {1} times 2 gives {2}.
         */
        private ExponentsCollection mult(NumType e) {
            for (int i = 0; i < exponents.size(); i++)
                exponents.setElementAt(NumType.Mult(exponents.get(i), e), i);
            return this;
        }
    }

}
