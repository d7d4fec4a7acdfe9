/*
 * Holds a sum of Monom terms and converts between expression trees and that term list. parse walks
 * single monoms, plus, binary and unary minus, and PlusMinusChain nodes recursively. Like terms
 * stay separate until pack merges them. The static add, subtract and mult return new polynomials
 * built from clones, while negate and divideByScalar change this instance. divide performs long
 * division in one variable on power-sorted copies, CanSolve peels numeric terms and common monom
 * factors off polynom = val, and toNode/toString render the terms back into a tree.
 */
package common.Engine;

import common.MathNodes.INode;
import common.MathNodes.NodeType;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;

import java.util.Vector;

// internal polynom holder class
public class Polynom {
	
	/**
	 * Order is significant: sortByDeg reorders it so index 0 is the leading term, and like terms
	 * may appear more than once until pack runs.
	 */
	public Vector<Monom> monoms =new Vector<Monom> ();
	
	// parse tree to polynom
	// return null if cannot parse
	public static Polynom parse(INode node){
		
		if (node==null) return null;
		
		Polynom result=null;
		Polynom left,right;
		Monom monom;
		
		
		// A node that already forms one monom (a product, say) is taken whole before any
		// structural split is tried.
		monom=Monom.create(node);
		if (monom!=null){
			result=new Polynom();
			result.add(monom);
		} else {
			if (node.is(NodeType.plus)){
				left=parse(node.GetLeft());
				right=parse(node.GetRight());
				if (left==null) result=right;
				else{
					if (right==null) result=left;
					else result=add(left,right);
				}
			} else if (node.is(NodeType.minus)){
				// A minus with no left son is unary: parse the operand, then flip its signs in
				// place on that freshly built result.
				if (node.GetLeft()==null){
					result=parse(node.GetRight());
					if (result!=null) result.negate();
				} else{
					left=parse(node.GetLeft());
					right=parse(node.GetRight());
					// subtract clones its first argument, so a null left side returns null
					// instead of calling it.
					result=(left==null) ? null : subtract(left,right);
				}
			} else if (node.is(NodeType.PlusMinusChain)){
				PlusMinusChain pmChain=(PlusMinusChain)node;
				// The chain starts from an empty polynomial and folds each son in by its op, e.g.
				// sons (+x, -3) give [x] and then [x, -3]; any son that cannot be parsed makes the
				// whole chain null.
				result=new Polynom();
				for (int i=0; i<pmChain.sons.length; i++){
					right=parse(pmChain.sons[i].node);
					if (right==null) {
						result=null;
						break;
					}
					if(pmChain.sons[i].op==Op.Plus)
						result=add(result,right);
					else
						result=subtract(result,right);
				}
			} 
		}	
		return result;
	}
	
	public String toString(){
		INode node=toNode();
		return node.toFlatString();
	}
	
	/**
	 * Mutates each term in place and returns this so calls can be chained.
	 */
	public Polynom negate(){
		for (int i=0; i<monoms.size(); i++)
			monoms.get(i).negate();
		return this;
	}
	
	public void pack(){
		// Each pass merges only the first combinable pair found, replacing term i with the sum and
		// removing term j, then rescans from the start because removal shifts the indices. The
		// counter allows at most 99 passes. Example: [2x, 3, 5x] becomes [7x, 3] on the first
		// pass, and the second pass finds nothing.
		int itToGo=100;
		boolean changed=true;
		Monom mi;
		while (changed && --itToGo>0){
			changed=false;
			for (int i=0; i<monoms.size()-1; i++){
				mi=monoms.get(i);
				for (int j=i+1; j<monoms.size(); j++){
					if (Monom.canAddSubtract(mi,monoms.get(j))){
						monoms.set(i,Monom.add(mi,monoms.get(j)));
						monoms.removeElementAt(j);
						changed=true;
						break;
					}
				}
				if (changed) break;
			}
		}
	}
	
	/**
	 * Selection sort by descending numeric power of varName, with each power evaluated through
	 * Eval. If any evaluation throws, it returns false and leaves the list partly sorted. Ties
	 * keep the first-found term, and lists of 0 or 1 terms return true untouched.
	 */
	public boolean sortByDeg(String varName){
		if (monoms.size()>1){
			int i,j,bestInd;
			Monom m;
			
			INode bestPower;
			for (i=0; i<monoms.size()-1; i++){
				bestInd=i;
				bestPower=monoms.get(i).getPowerOf(varName);
				for (j=i+1; j<monoms.size(); j++){
					try{
						if (bestPower.Eval().Value<monoms.get(j).getPowerOf(varName).Eval().Value){
							bestPower=monoms.get(j).getPowerOf(varName);
							bestInd=j;
						}
					}catch (Exception e){ return false; }
				}
				if (bestInd!=i){
					m=monoms.get(i);
					monoms.set(i,monoms.get(bestInd));
					monoms.set(bestInd,m);
				}
			}
			
		}
		return true;
	}
	
	/**
	 * Appends without cloning or merging.
	 */
	public void add(Monom m){
		monoms.add(m);
	}
	
	/**
	 * Concatenates clones of both term lists without merging like terms; p1 must not be null.
	 */
	public static Polynom add(Polynom p1,Polynom p2){
		Polynom res=p1.Clone();
		for (int i=0; i<p2.monoms.size(); i++)
			res.monoms.add(p2.monoms.get(i).Clone());
		return res;
	}
	
	/**
	 * Each cloned term is replaced by Monom.mult(m, term), with m as the first argument.
	 */
	public static Polynom mult(Polynom p,Monom m){
		Polynom res=p.Clone();
		for (int i=0; i<res.monoms.size(); i++)
			res.monoms.set(i,Monom.mult(m,res.monoms.get(i)));
		return res;
	}
	
	public static Polynom mult(Polynom p,NumType num){
		Polynom res=p.Clone();
		for (int i=0; i<res.monoms.size(); i++)
			res.monoms.set(i,Monom.mult(res.monoms.get(i),num));
		return res;
	}
	
	public Polynom Clone(){
		Polynom res=new Polynom();
		for (int i=0; i<monoms.size(); i++)
			res.add(monoms.get(i).Clone());
		return res;
	}
	
	/**
	 * Each term of p2 is subtracted from the first combinable term in the copy, terms appended
	 * earlier included. A term with no match is appended negated. Example: [3x, 2] - [x, 5] gives
	 * [2x, -3].
	 */
	public static Polynom subtract(Polynom p1,Polynom p2){
		Polynom res=p1.Clone();
		
		if (p2==null) return res;
		
		Monom m,mc;
		boolean handled;
		
		for (int i=0; i<p2.monoms.size(); i++){
			m=p2.monoms.get(i);
			handled=false;
			for (int j=0; j<res.monoms.size(); j++){
				if (Monom.canAddSubtract(res.monoms.get(j),m)){
					res.monoms.set(j,Monom.subtract(res.monoms.get(j),m));
					handled=true;
					break;
				}
			}
			if (!handled){
				mc=m.Clone();
				mc.negate();
				res.monoms.add(mc);
			}
		}
		return res;
	}
	
	/**
	 * Counts terms only, so a single zero term still counts as a monom.
	 */
	public boolean isMonom(){
		return monoms.size()==1;
	}
	
	/**
	 * All-or-nothing: every coefficient is first checked with NumType.canTzimtzum, and null is
	 * returned with nothing changed if any fails. Otherwise this polynomial itself is divided in
	 * place and returned.
	 */
	public Polynom divideByScalar(NumType num){
		Polynom polynom=this;
		for (int i=0; i<monoms.size(); i++){
			if (!NumType.canTzimtzum(monoms.get(i).getCoeff(), num)) return null;
		}
		for (int i=0; i<monoms.size(); i++)
			monoms.get(i).divideByScalar(num);
		
		return polynom;
	}
	
	// try to divide by a polynom
	// return null if failed
	public Polynom divide(Polynom divisor, String varName){
		
		Polynom res;
		// With a numeric divisor this polynomial is divided in place through divideByScalar, and
		// any exception from Eval leaves the result null. The other branch works only on clones.
		if (divisor.isNum()){
			res=null;
			try{
				res=divideByScalar(divisor.toNode().Eval());
			}catch (Exception e){}	
		} else {
			Polynom dividend=this.Clone();
			
			Polynom divisorCopy=divisor.Clone();
			// After both lists are sorted, index 0 holds each side's leading term in varName.
			if (!dividend.sortByDeg(varName)) return null;
			if (!divisorCopy.sortByDeg(varName)) return null;
			
			// check it is actually divisible
			if (divisorCopy.monoms.get(0).getPowerOfVal(varName).Value
					>dividend.monoms.get(0).getPowerOfVal(varName).Value)
				return null;
			
			// Scalar multiplied back into the quotient at the end; a value of 1 means no scaling
			// took place.
			NumType resFactor=new NumType(1.0);
			
			res=new Polynom();
			Monom term=Monom.divide(dividend.monoms.get(0), divisorCopy.monoms.get(0));
			
			if (term==null) return null;
			
			// leading coefficient is a unit fraction: try to scale one side by an integer
			if (!term.getCoeff().isInt() && 
				(term.getCoeff().GetMoneAsFrac()==1 ||
				 term.getCoeff().GetMoneAsFrac()==-1))
				if (term.getCoeff().Mechane>1){
					// For a non-integer leading ratio whose GetMoneAsFrac is ±1 and whose Mechane
					// exceeds 1, try to clear it. If canDivideByScalar allows, the dividend is
					// divided by the inverse and that inverse is remembered. Otherwise the divisor
					// copy is divided by the inverse and the coefficient itself is remembered.
					// Multiplying by resFactor at the end restores the true ratio in either case.
					if (dividend.canDivideByScalar(term.getCoeff().getInverse())){
						resFactor=term.getCoeff().getInverse();
						dividend=dividend.divideByScalar(resFactor);
						term=Monom.divide(dividend.monoms.get(0), divisorCopy.monoms.get(0));
						if (term==null) return null;
					} else if (divisorCopy.canDivideByScalar(term.getCoeff().getInverse())){
						resFactor=term.getCoeff();
						divisorCopy=divisorCopy.divideByScalar(term.getCoeff().getInverse());
						term=Monom.divide(dividend.monoms.get(0), divisorCopy.monoms.get(0));
						if (term==null) return null;
					}
				}		
			
			// we got a term
			res.add(term);
			
			// Long division repeats while the newest quotient term still holds a variable:
			// subtract divisor*term, merge, re-sort, then take the next leading ratio. It allows
			// at most 19 rounds, and the first numeric term ends the loop.
			int itToGo=20;			
			while (!term.isNum() && --itToGo>0){
				dividend=subtract(dividend, mult(divisorCopy,term));
				dividend.pack();
				if (!dividend.sortByDeg(varName)) return null;
				
				
				term=Monom.divide(dividend.monoms.get(0), divisorCopy.monoms.get(0));
				if (term==null) return null;
				
				res.add(term);
			}
			if (itToGo<=0) return null;
			
			// check remainder
			Polynom residue=subtract(dividend, mult(divisorCopy,term));
			// Only exact division succeeds; any non-zero remainder yields null.
			if (!residue.isZero()) return null;
			
			// introduce scalar
			if (!resFactor.isOne()) 
				res=mult(res, resFactor);
			
		}
		
		return res;
	}
	
	
	
	/**
	 * A single term becomes its own node. Otherwise every term is added to a chain with Op.Plus,
	 * and the result of MathEngine.adjustSigns on that chain is returned. An empty polynomial
	 * yields an empty chain.
	 */
	public INode toNode(){
		INode node;
		if (isMonom()){
			node=MathEngine.coupleMultiplicationsRec(monoms.get(0).getNode());
		} else{
			PlusMinusChain chain=new PlusMinusChain();
			for (int i=0; i<monoms.size(); i++){
				chain.addSon(monoms.get(i).getNode(), Op.Plus);
			}
			
			MathEngine.coupleMultiplicationsRec(chain);
			node=MathEngine.adjustSigns(chain,true);
		}
		return node;
	}

	private boolean isNum(){
		return monoms.size()==1 && monoms.get(0).isNum();
	}
	
	/**
	 * Packs a clone so that checking leaves this unchanged; a polynomial with no terms, or one
	 * zero term after merging, counts as zero.
	 */
	private boolean isZero(){
		Polynom p=this.Clone();
		p.pack();
		return p.monoms.size()==0 || 
			   (p.monoms.size()==1 && p.monoms.get(0).isZero());
	}
	
	/**
	 * The scalar must be an integer, and so must each coefficient divided by it. For example, [4x,
	 * 6] passes with 2 but fails with 4, since 6/4 is not whole. An empty polynomial passes any
	 * integer.
	 */
	private boolean canDivideByScalar(NumType scalar){
		if (!scalar.isInt()) return false;
		for (int i=0; i<monoms.size(); i++)
			if (!NumType.Divide(monoms.get(i).getCoeff(), scalar).isInt())
				return false;
		
		return true;
	}
	
	// checks whether the equation polynom = val can be solved
	public boolean CanSolve(NumType val){
		
		// No terms means the left side is 0, so only val 0 is solvable. A single non-numeric term
		// is taken as solvable for any val, while a numeric one must equal val.
		if (monoms.size()==0) return val.isZero();
		if (monoms.size()==1) 
			return !monoms.get(0).isNum() || monoms.get(0).getCoeff().isEqual(val);
		
		// The first numeric term moves to the other side, e.g. 2x+3 = 7 recurses on [2x] with 4. A
		// term flagged isNegExp met before any numeric term gives false.
		for (int i=0; i<monoms.size(); i++){			
			if (monoms.get(i).isNum()){
				NumType c=monoms.get(i).getCoeff();
				Polynom rest=this.Clone();
				rest.monoms.removeElementAt(i);
				return rest.CanSolve(NumType.subtract(val,c));
			}else if (monoms.get(i).isNegExp()) return false;
		}
		
		// With no numeric term and val 0, divide out the monomGCD of all terms when it is neither
		// numeric nor isNegExp, then retest the quotient.
		if (val.isZero()){
			Monom m=canDivideByMonom();
			
			if (!m.isNum() && !m.isNegExp())
				return divideByMonom(m).CanSolve(val);
		}
		
		return false;
	}
	
	private Monom canDivideByMonom(){
		
		// Folds monomGCD across every term; at least one term is required.
		Monom gcd=monoms.get(0);
		for (int i=1; i<monoms.size(); i++){
			gcd=Monom.monomGCD(gcd, monoms.get(i));
		}
		
		return gcd;
	}
	
	private Polynom divideByMonom(Monom m){
		Polynom p=new Polynom();
		for (int i=0; i<monoms.size(); i++)
			p.add(Monom.divide(monoms.get(i),m));
		
		return p;
	}
	
	// sum of the numeric monoms, null if there are none
	public NumType getNum(){
		// Starting from 0 lets numeric terms that cancel, as in [x, 3, -3], give 0 rather than
		// null.
		boolean foundNum=false;
		NumType val=new NumType(0.0);
		for(int i=0; i<monoms.size(); i++){
			if (monoms.get(i).isNum()){
				foundNum=true;
				val=NumType.add(val,monoms.get(i).getCoeff());
			}
		}
		if (!foundNum) val=null;
		return val;
	}
}
