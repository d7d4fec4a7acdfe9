package common.Engine.Solver.Solvers;

import common.Engine.Equation;
import common.Engine.MathEngine;
import common.Engine.Solver.Tzimtzum.TzimtzumElimination;
import common.Engine.Solver.enumSolveEqStatus;
import common.Markings.CalculateMarking;
import common.Markings.Marking;
import common.MathNodes.EvalNonNumericException;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.TimesFracChain;
import common.MathNodes.enumRepMethod;

import java.util.Vector;

public class MathSolver {
	
	/**
	 * Performs one numeric step on a times/fraction chain: first an elimination between numeric
	 * sons if the chain holds both a Double multiplier and a Double divisor, then combining of the
	 * first two numeric sons. Returns OK after a combination, null when fewer than two sons are
	 * numeric or an operand is non-numeric.
	 */
	private static enumSolveEqStatus niceNumericMult1(TimesFracChain tfchain, Equation equation,int rootInd) {
		// first look for eliminations
		try{
			boolean hasMone = false;
			boolean hasMechane = false;
			Vector<Integer> numIndices = new Vector<Integer>();
			NumType val = NumType.One();
			for(int i = 0; i < tfchain.sons.length; i++) {
				if(! tfchain.sons[i].node.isNumeric()) continue;
				numIndices.add(i);
				try{					
					NumType num = tfchain.sons[i].node.Eval();
					if(num.repMethod == enumRepMethod.Double) {
						if(tfchain.sons[i].op == Op.Times) {
							hasMone = true;
						} else {
							hasMechane = true;
						}
					}
				}catch(Exception e){
				}			
			}
			
			// A single numeric son has nothing to combine with, so the chain is left untouched.
			if(numIndices.size() <= 1){
				return null;
			}
			
			boolean hasFrac = hasMone && hasMechane;
			
		
			if(hasFrac) {
				TzimtzumElimination bestTE = null;
				for(int i = 0; i < numIndices.size(); i++) {
					int ind1 = numIndices.get(i);
					NumType num1 = tfchain.sons[ind1].node.Eval();
					// Sons equal to 1 or -1 are not offered as elimination candidates.
					if(num1.isOneOrMinusOne()){
						continue;
					}
					Op op1 = tfchain.sons[ind1].op;
					for(int j = i+1; j < numIndices.size() ; j++) {
						int ind2 = numIndices.get(j);
						NumType num2 = tfchain.sons[ind2].node.Eval();
						if(num2.isOneOrMinusOne()){
							continue;
						}
						Op op2 = tfchain.sons[ind2].op;
						
						TzimtzumElimination te = TzimtzumElimination.create(ind1,num1,tfchain.sons[ind1].node,op1,ind2,num2,tfchain.sons[ind2].node,op2);
						if(te != null) {
							// A lower eliminationType wins; among equal types the first pair found
							// in index order is kept.
							if(bestTE == null || te.eliminationType < bestTE.eliminationType){
								bestTE = te;
							}
						}
					}
				}
				if(bestTE != null){
					if(bestTE.eliminationType == 1){
						// Removing the son with the higher index first keeps the other target's
						// index valid, since removing a son shifts the later ones down.
						if(bestTE.target1.sonIndex > bestTE.target2.sonIndex){
							bestTE.target1.removeFrom(tfchain);
							bestTE.target2.removeFrom(tfchain);
						} else {
							bestTE.target2.removeFrom(tfchain);
							bestTE.target1.removeFrom(tfchain);
						}
					} else if(bestTE.eliminationType == 2){
						if(bestTE.target1.sonIndex > bestTE.target2.sonIndex){
							bestTE.target1.removeFrom(tfchain);
							bestTE.target2.removeFrom(tfchain);
						} else {
							bestTE.target2.removeFrom(tfchain);
							bestTE.target1.removeFrom(tfchain);
						}
						// Type 2 eliminations leave a sign change, so the whole chain is wrapped
						// in a Minus after both targets are removed.
						MathEngine.replace(new Minus(null, tfchain.Clone()) , tfchain , equation.currentStage.getRoots());
					}
				}
			}
			
			// numIndices was taken before any elimination, so these indices refer to the sons as
			// they were then.
			if(numIndices.size() > 1) {
				// now combine the first two numeric sons
				int ind1 = numIndices.get(0);
				int ind2 = numIndices.get(1);
				INode n1 = tfchain.sons[ind1].node;
				INode n2 = tfchain.sons[ind2].node;
				Op op1 = tfchain.sons[ind1].op;
				Op op2 = tfchain.sons[ind2].op;
	
				boolean countAsStep = true;
				// a fraction of two ints that is already in lowest terms is not counted as a step
				if(numIndices.size()== 2 && op1 != op2 && n1.isInt() && n2.isInt()){
					NumType val1,val2;
					try{
						val1 = n1.Eval();
						val2 = n2.Eval();
						if(op1 == Op.Times) {
							val = NumType.Mult(val, val1);
						} else {
							val = NumType.Divide(val, val1);
						}
						if(op2 == Op.Times) {
							val = NumType.Mult(val, val2);
						} else {
							val = NumType.Divide(val, val2);
						}
					}catch(Exception e){
						// An evaluation failure here aborts the whole step rather than returning
						// null.
						return enumSolveEqStatus.Failed;
					}
					// Compares absolute numerators and denominator: e.g. 3 / 4 gives val 3/4,
					// matching both operands, so no step is recorded; 6 / 4 reduces to 3/2 and
					// counts.
					if( (Math.abs(val1.GetMoneAsFrac()) == Math.abs(val.GetMoneAsFrac()) && Math.abs(val2.GetMoneAsFrac()) == Math.abs(val.Mechane)) ||
							(Math.abs(val2.GetMoneAsFrac()) == Math.abs(val.GetMoneAsFrac()) && Math.abs(val1.GetMoneAsFrac()) == Math.abs(val.Mechane))){
						countAsStep=false;
					}
					
				}
				
				Marking marking = null;
				
				if(op1 == op2) { // do multiplication 
					if(countAsStep){
						equation.saveRootsForStep(true);
						marking=new CalculateMarking(rootInd);
						marking.setFrom(new INode[]{n1,n2});
					}
					// The second son is removed first and its value is folded into the first son's
					// position.
					tfchain.removeSon(numIndices.get(1));
					
					// The pretty path records two steps: first the combined fraction with
					// multiplied numerators and denominators, then its evaluated value.
					if(countAsStep && canDoPrettyMult(n1,n2)){						
						Num num1 = (Num)n1;
						Num num2 = (Num)n2;
						TimesFracChain f=TimesFracChain.createFrac(createTimesOrNumIf1(num1.GetMone(), num2.GetMone()), createTimesOrNumIf1(num1.GetMechane(), num2.GetMechane()));
						MathEngine.replace(f, tfchain.sons[numIndices.get(0)].node, equation.currentStage.getRoots());
						equation.setLastMarking(marking);
						equation.saveRootsForStep(true);
						marking=new CalculateMarking(rootInd);
						marking.setFrom(f);
						Num num = new Num(NumType.Mult(n1.Eval(), n2.Eval()));
						equation.replace(num, f);
					}
					else{
						Num num = new Num(NumType.Mult(n1.Eval(), n2.Eval()));
						MathEngine.replace(num, tfchain.sons[numIndices.get(0)].node, equation.currentStage.getRoots());
					}
					if(countAsStep){
						equation.setLastMarking(marking);
					}
				} else{
					if(countAsStep){
						equation.saveRootsForStep(true);
						marking=new CalculateMarking(rootInd);
						marking.setFrom(new INode[]{n1,n2});
					}
					tfchain.removeSon(numIndices.get(1));
				
					if(op1 == Op.Times) { 
						if(countAsStep && canDoPrettyMult(n1,n2)){						
							Num num1 = (Num)n1;
							Num num2 = (Num)n2;
							// For a times followed by a divide the cross product is used:
							// numerator of the first with denominator of the second over the
							// reverse.
							TimesFracChain f=TimesFracChain.createFrac(createTimesOrNumIf1(num1.GetMone(),num2.GetMechane()), createTimesOrNumIf1(num1.GetMechane(), num2.GetMone()));
							MathEngine.replace(f, tfchain.sons[numIndices.get(0)].node, equation.currentStage.getRoots());
							equation.setLastMarking(marking);
							equation.saveRootsForStep(true);
							marking=new CalculateMarking(rootInd);
							marking.setFrom(f);
							Num num = new Num(NumType.Divide(n1.Eval(), n2.Eval()));
							equation.replace(num, f);
						}
						else{
							Num num = new Num(NumType.Divide(n1.Eval(), n2.Eval()));
							MathEngine.replace(num, tfchain.sons[numIndices.get(0)].node, equation.currentStage.getRoots());
						}
					}else {
						if(countAsStep && canDoPrettyMult(n1,n2)){						
							Num num1 = (Num)n1;
							Num num2 = (Num)n2;
							TimesFracChain f=TimesFracChain.createFrac(createTimesOrNumIf1(num1.GetMechane(), num2.GetMone()), createTimesOrNumIf1(num1.GetMone(), num2.GetMechane()));
							MathEngine.replace(f, tfchain.sons[numIndices.get(0)].node, equation.currentStage.getRoots());
							equation.setLastMarking(marking);
							equation.saveRootsForStep(true);
							marking=new CalculateMarking(rootInd);
							marking.setFrom(f);
							// The first son is a divisor here, so the result is n2/n1 and the
							// son's op must become Times; the pretty path places the result
							// through equation.replace instead.
							Num num = new Num(NumType.Divide(n2.Eval(), n1.Eval()));
							equation.replace(num, f);
						}else{
							Num num = new Num(NumType.Divide(n2.Eval(), n1.Eval()));
							MathEngine.replace(num, tfchain.sons[numIndices.get(0)].node, equation.currentStage.getRoots());
							tfchain.sons[numIndices.get(0)].op = Op.Times;
						}
					}
					if(countAsStep){
						equation.setLastMarking(marking);
					}
				}
				
				return enumSolveEqStatus.OK;
				
			} 
		} catch(EvalNonNumericException e) {
			
		}
		return null;
	}

	/**
	 * Builds a product node only when neither factor is 1; otherwise returns the plain product,
	 * e.g. (1, 5) gives Num 5.
	 */
	private static INode createTimesOrNumIf1(int n1, int n2) {
		if(n1 != 1 && n2 != 1){
			return TimesFracChain.createTimes(new Num(n1), new Num(n2));
		}
		return new Num(n1*n2);
	}

	/**
	 * True only for two Num nodes with no non-integer Double, not both integers, and at least one
	 * non-integer whose absolute value exceeds 1.
	 */
	private static boolean canDoPrettyMult(INode n1, INode n2) {
		boolean dd = n1.isNum() && n2.isNum();
		if(! dd) {
			return false;
		}
		
		Num num1 = (Num)n1;
		Num num2 = (Num)n2;
		if((num1.GetRepMethod() == enumRepMethod.Double && !num1.isInt()) || (num2.GetRepMethod() == enumRepMethod.Double && !num2.isInt())) {
			return false;
		}
		if(num1.isInt() && num2.isInt()) {
			return false;
		}
		if(( !num1.isInt() && Math.abs(num1.GetValue()) > 1) || ( !num2.isInt() && Math.abs(num2.GetValue()) > 1)) {
			return true;
		}
		
		return false;
	}
	
}
