/*
 * Decides whether an expression is in simplified radical form. A lone Sqrt is judged by
 * isSimplifiedRadical. A TimesFracChain passes only when: each sqrt son is simplified with a monom
 * radicand; each other non-numeric son forms a Monom; there are at most two numeric sons, on
 * opposite ops and not reducible beyond ±1; and each pair of radicands has a monomGCD of ±1. Any
 * other node type returns false.
 */
package common.Engine;

import common.MathNodes.INode;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Sqrt;
import common.MathNodes.TimesFracChain;

import java.util.Vector;

public class Radicals {

	
	public static boolean isFullySimplifiedRadicals(INode nodeOrg){
		
		// The checks run on a clone, so the caller's tree is never touched.
		INode node=nodeOrg.Clone();
		SimplifiedRadicalState state;
		if (node.GetNodeType()==NodeType.sqrt){
			state=isSimplifiedRadical((Sqrt)node);
			if (state.isSimplifiedRadical) return true;
		}
		else if (node.GetNodeType()==NodeType.TimesFracChain){
			
			Vector<Integer> numInds=new Vector<Integer> ();
			Vector<Monom> monomsUnderRoot=new Vector<Monom> ();
			
			TimesFracChain chain=(TimesFracChain)node;
			for (int i=0; i<chain.sons.length; i++)
				if (chain.sons[i].node.GetNodeType()==NodeType.sqrt){
					state=isSimplifiedRadical((Sqrt)chain.sons[i].node);
					if (!state.isSimplifiedRadical) return false;
					if (state.underRoot!=null){
						Monom monom=Monom.create(state.underRoot);
						if (monom!=null)
							monomsUnderRoot.add(monom);
						else
							return false;
					}
				} else if (chain.sons[i].node.isNum()){
					numInds.add(i);
				} else{
					Monom monom=Monom.create(chain.sons[i].node);
					if (monom==null) return false;
				}
				
			// Three numeric factors, or two on the same op, could still be combined; two on
			// opposite ops pass only when MathEngine.canTzimtzum finds nothing or yields ±1.
			if (numInds.size()>2) return false;
			if (numInds.size()==2){
				if (chain.sons[numInds.get(0)].op==chain.sons[numInds.get(1)].op) return false;
				AfterTzimtzum afterTzimtzum=MathEngine.canTzimtzum(chain.sons[numInds.get(0)].node,
						chain.sons[numInds.get(1)].node,
						MathContext.radicals);
				if (afterTzimtzum!=null){
					if (!afterTzimtzum.isOneOrMinusOne()) return false;
				}
			}
			
			// Zero or one radicand monom leaves nothing to compare; otherwise each pair must have
			// a monomGCD of ±1.
			if (monomsUnderRoot.size()<=1) return true;
			for (int i=0; i<monomsUnderRoot.size()-1; i++)
				for (int j=i+1; j<monomsUnderRoot.size(); j++)
					if (!Monom.monomGCD(monomsUnderRoot.get(i), monomsUnderRoot.get(j)).isOneOrMinusOne()) return false;
			
			return true;
			
		}
		
		return false;
	}
	
	/**
	 * Carries the verdict, a numeric radicand value where one was taken (null for monom
	 * radicands), and a clone of the radicand or null.
	 */
	public static class SimplifiedRadicalState{
		public boolean isSimplifiedRadical;
		public NumType value;
		public INode underRoot;
		
		public SimplifiedRadicalState(boolean isSimplifiedRadical,
										NumType value,
										INode underRoot){
			this.isSimplifiedRadical=isSimplifiedRadical;
			this.value=value;
			this.underRoot=underRoot;
		}
	}
	
	private static SimplifiedRadicalState isSimplifiedRadical(Sqrt node){
			
		SimplifiedRadicalState state;
		
		// An integer radicand is trial-divided by i twice for i from 2 to floor(sqrt|val|); any
		// whole quotient reveals a square factor. For 12: sqrtVal is 3, and 12/2/2 = 3.0 is whole,
		// so not simplified. For 15: 3.75 and 1.67 are not whole, so simplified, with value 15.
		if (node.GetLeft().isInt()){
			
			int val=((Num)node.GetLeft()).GetNumTypeValue().GetMoneAsFrac();
			
			int sqrtVal=(int)Math.sqrt(Math.abs(val));
			for (int i=2; i<=sqrtVal; i++){
				float f=((float)val)/i/i;
				if (f==(int)f)
					return new SimplifiedRadicalState(false,NumType.One(),node.GetLeft().Clone());
			}
			
			return new SimplifiedRadicalState(true,new NumType(val),node.GetLeft().Clone());
			
		} else if (node.GetLeft().isNum()){
			state=new SimplifiedRadicalState(true,
					new NumType(((Num)node.GetLeft()).GetNumTypeValue()),
					node.GetLeft().Clone());
		} else if (MathEngine.isSimplifiedMonom(node.GetLeft())){
			Monom monom=Monom.create(node.GetLeft());
			VarPower vp;
			
			for (int i=0; i<monom.getVarsCount(); i++){
				vp=monom.getVar(i);
				if (vp.power!=null && !vp.power.isOne())
					return new SimplifiedRadicalState(false,null,node.GetLeft().Clone());
			}
			
			if (monom.getCoeff().isInt()){
				NumType[] gormim=monom.getCoeff().gormim();
				if (gormim==null) return new SimplifiedRadicalState(false,null,node.GetLeft().Clone());
				if (gormim.length<=1) 
					return new SimplifiedRadicalState(true,null,node.GetLeft().Clone());
				for (int i=0; i<gormim.length-1; i++)
					for (int j=i+1; j<gormim.length; j++)
						if (gormim[i].isEqual(gormim[j]))
							return new SimplifiedRadicalState(false,null,node.GetLeft().Clone());
			}
			
			return new SimplifiedRadicalState(true,null,node.GetLeft().Clone());
		} else
			state=new SimplifiedRadicalState(false,null,null);
		return state;
	}
		
}
