/*
 * Reduces an expression tree to the coefficients a, b, c of a x^2 + b x + c in a named variable,
 * or fails when the tree is not at most quadratic. collectCoeffs walks the tree recursively with a
 * running sign. The right side of a minus and of any relation node is collected with the flipped
 * sign, so a relation yields left minus right. Products and powers are collected into fresh
 * instances, combined with setToMult, then added to or subtracted from the receiver. create starts
 * the walk with a positive sign and returns null on failure; toChain and negate work on the
 * finished triple.
 */
package common.Engine.Solver;

import common.Engine.MathEngine;
import common.Engine.Solver.Solvers.MathSolver;
import common.MathNodes.Exp;
import common.MathNodes.INode;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;

public class QuadCoeffs
{
	/**
	 * Each starts at NumType.Zero; a is the squared term's coefficient, b the linear one, c the
	 * constant.
	 */
	public NumType a = NumType.Zero;
	public NumType b = NumType.Zero;
	public NumType c = NumType.Zero;
	
	/**
	 * Returns null when any part of node fails to reduce; on success it also writes the node and
	 * the triple to standard error.
	 */
	public static QuadCoeffs create(INode node, String varName)
	{				
		QuadCoeffs res = new QuadCoeffs();
		boolean OK = res.collectCoeffs(node, Op.Plus, varName);
		if (!OK)
		{
			res=null;
		}
		else
		{
			System.err.println("Collecting coeffs for "+node.toFlatString()+" => "+res.toString());
		}
		return res;
	}
	
	@Override
	public String toString()
	{
		return "("+a.Value+", "+b.Value+", "+c.Value+")";
	}

	public void add(QuadCoeffs coeffs)
	{
		a = NumType.add(a, coeffs.a);
		b = NumType.add(b, coeffs.b);
		c = NumType.add(c, coeffs.c);		
	}
	
	public void subtract(QuadCoeffs coeffs)
	{
		a = NumType.subtract(a, coeffs.a);
		b = NumType.subtract(b, coeffs.b);
		c = NumType.subtract(c, coeffs.c);		
	}
	
	/**
	 * Multiplies two quadratics and keeps only degrees 0 to 2. The x^2 term gets a1·c2 + c1·a2 +
	 * b1·b2, x gets b1·c2 + c1·b2, the constant is c1·c2, and the x^3 and x^4 terms are dropped.
	 * For (x+1)(x+2), (0,1,1) and (0,1,2) give (1,3,2).
	 */
	public void setToMult(QuadCoeffs c1, QuadCoeffs c2)
	{
		NumType aNew = NumType.add(NumType.add(NumType.Mult(c1.a, c2.c), NumType.Mult(c1.c, c2.a)), NumType.Mult(c1.b, c2.b));
		NumType bNew = NumType.add(NumType.Mult(c1.b, c2.c), NumType.Mult(c1.c, c2.b));
		NumType cNew = NumType.Mult(c1.c, c2.c);
		
		// All three results are computed before any field is written, so c1 or c2 may be this
		// object, as the callers pass.
		a = aNew; b = bNew; c = cNew;
	}
	
	public void setTo(QuadCoeffs coeffs)
	{
		a = coeffs.a;
		b = coeffs.b;
		c = coeffs.c;
	}
	
	/**
	 * op is the sign for the whole subtree: Op.Plus adds and the other value subtracts. Returns
	 * false as soon as any part fails; the receiver may already hold partial sums by then, which
	 * create discards.
	 */
	private boolean collectCoeffs(INode node, Op op, String varName)
	{
		if (node.GetNodeType()==NodeType.plus)
		{
			boolean OK = collectCoeffs(node.GetLeft(), op, varName);
			if (!OK)
				return false;
			OK = collectCoeffs(node.GetRight(), op, varName);
			if (!OK)
				return false;
		}
		else if (node.GetNodeType()==NodeType.minus)
		{
			// A minus with no left operand is unary, so only its right side is collected, with the
			// sign flipped.
			boolean OK = node.GetLeft()==null ? true : collectCoeffs(node.GetLeft(), op, varName);
			if (!OK) return false;
			OK = collectCoeffs(node.GetRight(), op.getFlippedOp(), varName);
			if (!OK) return false;
		}
		else if (node.GetNodeType()==NodeType.PlusMinusChain)
		{
			PlusMinusChain chain = (PlusMinusChain)node;
			
			for (int i=0; i < chain.sons.length; i++)
			{
				// Each son carries its own sign, which is kept under Plus and flipped under the
				// other sign, so minus of (p − q) adds q.
				boolean OK = collectCoeffs(chain.sons[i].node, op==Op.Plus ? chain.sons[i].op : chain.sons[i].op.getFlippedOp(), varName);
				if (!OK)
					return false;
			}
		}
		else if (node.GetNodeType()==NodeType.equal || node.GetNodeType()==NodeType.ge ||
				node.GetNodeType()==NodeType.gt || node.GetNodeType()==NodeType.le || node.GetNodeType()==NodeType.lt )
		{
			// For x^2 = 4x, the left gives a = 1 and the flipped right gives b = −4, so the triple
			// is (1, −4, 0).
			boolean OK = collectCoeffs(node.GetLeft(), op, varName);
			if (!OK) return false;
			OK = collectCoeffs(node.GetRight(), op.getFlippedOp(), varName);
			if (!OK) return false;						
		}
		else if (node.GetNodeType() == NodeType.times)
		{
			QuadCoeffs c1 = new QuadCoeffs();
			// A failure inside either factor rejects the whole tree.
			if (!c1.collectCoeffs(node.GetLeft(), op, varName))
				return false;
			QuadCoeffs c2 = new QuadCoeffs();
			if (!c2.collectCoeffs(node.GetRight(), op, varName))
				return false;
			c1.setToMult(c1, c2);
			if (op==Op.Plus)
				add(c1);
			else
				subtract(c1);
		}
		else if (node.GetNodeType() == NodeType.TimesFracChain)
		{
			TimesFracChain tfchain = (TimesFracChain)node;
			
			QuadCoeffs coeffs = new QuadCoeffs();
			// The running product starts as the constant 1, so the first son multiplies into it
			// unchanged.
			coeffs.c = new NumType(1.0);
			
			for (int i=0; i < tfchain.sons.length; i++)
			{
				QuadCoeffs cSon = new QuadCoeffs();
				if (!cSon.collectCoeffs(tfchain.sons[i].node, Op.Plus, varName))
					return false;
				
				if (tfchain.sons[i].op == Op.Times)
				{
					coeffs.setToMult(coeffs, cSon);
				}
				else
				{
					// only a constant divisor keeps the expression quadratic
					if (!cSon.a.isZero() || !cSon.b.isZero())
						return false;					
					
					coeffs.divideBy(cSon.c);
				}
			}
			
			if (op==Op.Plus)
				add(coeffs);
			else
				subtract(coeffs);
			
		}
		else if (node.is(NodeType.exp))
		{
			// Only an integer exponent is handled; any exception inside this branch, such as from
			// getIntVal, rejects the node.
			if (node.GetRight().isInt())
			{
				try
				{
					int power = node.GetRight().getIntVal();
					
					QuadCoeffs cSon = new QuadCoeffs();
					if (!cSon.collectCoeffs(node.GetLeft(), Op.Plus, varName))
						return false;
					
					QuadCoeffs total = new QuadCoeffs();
					total.c = new NumType(1.0);
					
					// Repeated multiplication from 1; a power of 0 gives the constant 1. Because
					// setToMult drops higher terms, a result above degree 2 is rejected first.
					if ((!cSon.a.isZero() && power > 1) || (!cSon.b.isZero() && power > 2))
						return false;
					for (int i=0; i < power; i++)
						total.setToMult(total, cSon);
					
					if (op==Op.Plus)
						add(total);
					else
						subtract(total);
				}
				catch (Exception e)
				{ return false; }
			}
			else
				return false;				
		}
		else
		{
			// Leaf terms are sorted by their degree in varName. Any degree other than 0, 1 or 2
			// cannot be reduced and returns false.
			NumType rank = MathEngine.getRank(node, varName);
			// A degree-0 term is evaluated to a number; an evaluation that throws rejects the
			// node.
			if (rank.isZero())
			{
				try
				{
					NumType val = node.Eval();
					
					if (op==Op.Plus)
						c = NumType.add(c, val);
					else
						c = NumType.subtract(c, val);
				}
				catch (Exception e)
				{ return false; }
			}
			else if (rank.isOne())
			{
				// The coefficient of a linear or squared term comes from MathSolver.getCoeff.
				NumType coeff = MathSolver.getCoeff(varName, node);
				if (op==Op.Plus)
					b = NumType.add(b, coeff);
				else
					b = NumType.subtract(b, coeff);
			}
			else if (rank.is2())
			{
				NumType coeff = MathSolver.getCoeff(varName, node);
				if (op==Op.Plus)
					a = NumType.add(a, coeff);
				else
					a = NumType.subtract(a, coeff);
			}
			else
				return false;
		}
		
		return true;
	}
	
	/**
	 * Always adds three sons, x^2, x and the constant in that order, each with the sign of its
	 * coefficient and its absolute value. A coefficient of 1 or −1 drops the factor, and a zero
	 * coefficient still gives a term, with Minus. (2, −1, 0) gives +2·x^2 − x − 0.
	 */
	public PlusMinusChain toChain(String varName)
	{
		PlusMinusChain res = new PlusMinusChain();
		
		if (a.isOneOrMinusOne())
			res.addSon(new Exp(new Var(varName, null), new Num(2.0)) , a.Value>0 ? Op.Plus : Op.Minus);		
		else
			res.addSon(TimesFracChain.createTimes(new Num(a.abs()), new Exp(new Var(varName, null), new  Num(2.0))), a.Value>0 ? Op.Plus : Op.Minus);
				
		if (b.isOneOrMinusOne())
			res.addSon(new Var(varName,null), b.Value>0 ? Op.Plus : Op.Minus);
		else 
			res.addSon(TimesFracChain.createTimes(new Num(b.abs()), new Var(varName,null)), b.Value>0 ? Op.Plus : Op.Minus);
		
		res.addSon(new Num(c.abs()), c.Value>0 ? Op.Plus : Op.Minus);
		
		return res;
	}

	public void negate()
	{
		a = a.negative();
		b = b.negative();
		c = c.negative();		
	}

	/**
	 * Used only for a constant divisor in a quotient chain.
	 */
	private void divideBy(NumType divisor)
	{
		a = NumType.Divide(a, divisor);
		b = NumType.Divide(b, divisor);
		c = NumType.Divide(c, divisor);
	}
	
	
}
