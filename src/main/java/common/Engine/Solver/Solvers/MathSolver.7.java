package common.Engine.Solver.Solvers;

import common.Engine.Equation;
import common.Engine.FingerLocalizer;
import common.Engine.MathEngine;
import common.Engine.Solver.FingerMove;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.enumSolveEqStatus;
import common.Engine.Solver.enumSolvingOp;
import common.Markings.CalculateMarking;
import common.Markings.Marking;
import common.Markings.TzimtzumMarking;
import common.MathNodes.EvalNonNumericException;
import common.MathNodes.Frac;
import common.MathNodes.INode;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;

import java.util.Vector;

/**
 * Solver step for a product/quotient chain of numeric factors; each call applies one
 * simplification and records its marking, then returns.
 */
public class MathSolver {

	// Simplifies a product/quotient of numbers: cancels common factors between numerator and
	// denominator, or multiplies/divides two numeric factors.
	private static SolverStepRes niceNumericMult(final TimesFracChain tfchain,final Equation equation,int rootInd)
	{
		SolverStepRes toReturn;
		
		
		// Skips chains with as many distinct variables as factors or more: for example x*y has two
		// variables and two sons, so no two numeric factors can be combined.
		Vector<String> vars = MathEngine.getVarsList(tfchain);
		if(vars.size() > tfchain.sons.length-1){
			toReturn = SolverStepRes.unchanged;
		}
		
		else if(tfchain.sons.length == 1 && (tfchain.sons[0].op == Op.Frac) && tfchain.sons[0].node.isNum())
		{
			// A lone son with Op.Frac means the chain is 1/n, so it is replaced by the reciprocal
			// value: for example /4 becomes 0.25 as a NumType.
			Num n = (Num)tfchain.sons[0].node;
			
			NumType num = n.GetNumTypeValue(); 
			NumType val =NumType.Divide(new NumType(1.0),num);
			
			
			MathEngine.replace(new Num(val), tfchain, equation.currentStage.getRoots());
			toReturn = new SolverStepRes(enumSolveEqStatus.OK,enumSolvingOp.Solved,true);
		}
		
		else 
		{
			
			// Work happens on a clone under a one-element root array, so the original tree is
			// changed only after a candidate is chosen and swapped in with equation.replace.
			INode[] dummyRoots = new INode[1];
		TimesFracChain cc = (TimesFracChain)tfchain.Clone();
		dummyRoots[0]=cc;
		
		try
		{
			int i;
			
			// Splits every fractional numeric son into a numerator-times-1/denominator subchain,
			// so numerators and denominators can be matched one by one.
			for(i=0; i<cc.sons.length; i++)
			{
				if(cc.sons[i].node.isNum())
				{
					NumType num = cc.sons[i].node.Eval(); 
					if(num.isFrac())
					{
						TimesFracChain subChain;
						
						subChain = new TimesFracChain();
						subChain.addSon(new Num(num.GetMoneAsFrac(),1), Op.Times);
						subChain.addSon(new Num(num.Mechane,1), Op.Frac);
						MathEngine.replace(subChain, cc.sons[i].node, dummyRoots);
					}
				}
			}

			Vector<Integer> numIndicesN = new Vector<Integer>();
			NumType totalN = NumType.One();
			Vector<INode> moneN = new Vector<INode>();
			Vector<INode> mechaneN = new Vector<INode>();
				// Flattens the chain into moneN (numerator factors) and mechaneN (denominator
				// factors); a Frac op on the parent subchain swaps which list each inner son lands
				// in.
				for(i=0; i<cc.sons.length; i++)
				{
					if(cc.sons[i].node.isNum())
					{
						numIndicesN.add(new Integer(i));
						try
						{
							if(cc.sons[i].op == Op.Times)
							{
								totalN = NumType.Mult(totalN, cc.sons[i].node.Eval());
								moneN.add(cc.sons[i].node);
							}
							else
							{
								
								totalN = NumType.Divide(totalN, cc.sons[i].node.Eval());
								mechaneN.add(cc.sons[i].node);
							}
						}
						catch(Exception ex)
						{
							// Any evaluation failure ends the step as Failed rather than leaving
							// the chain half-processed.
							return new SolverStepRes(enumSolveEqStatus.Failed,null);
						}
					
					}
					else if(cc.sons[i].node.GetNodeType() == NodeType.TimesFracChain)
					{
						TimesFracChain subChain = (TimesFracChain)cc.sons[i].node;
						for(int j=0;j<subChain.sons.length;j++)
						{
							INode son = subChain.sons[j].node;
							if(cc.sons[i].op == Op.Times)
							{
								if(subChain.sons[j].op == Op.Times)
								{
									totalN = NumType.Mult(totalN, son.Eval());
									moneN.add(son);
								}
								else
								{
									totalN = NumType.Divide(totalN, son.Eval());
									mechaneN.add(son);
								}
							}
							else
							{
								if(subChain.sons[j].op == Op.Times)
								{
									totalN = NumType.Divide(totalN, son.Eval());
									mechaneN.add(son);
								}
								else
								{
									totalN = NumType.Mult(totalN, son.Eval());
									moneN.add(son);
								}
							}
						}
					}
				}
				
				int moneInd,mechaneInd;
				// Zero or one numeric factor leaves nothing to combine.
				if(moneN.size()+mechaneN.size() <= 1){
					return SolverStepRes.unchanged;
				}
				
				
				
				// Cancellation is tried only when at least one numeric factor sits on each side of
				// the fraction bar.
				boolean hasFrac = !moneN.isEmpty() && !mechaneN.isEmpty();
				if(hasFrac)
				{
					
					
					// Candidates are ranked: an exact equal pair wins at once; then equal
					// magnitude with opposite sign; then a pair where one divides the other; then
					// any pair sharing a common factor.
					boolean foundElimination = false, foundEliminationWithSign = false,
							foundTzimtzumWithElimination = false, foundTzimtzum = false;
					moneInd = -1;
					mechaneInd = -1;
					
					NumType mone = NumType.One();
					NumType mechane = NumType.One();
					NumType moneNum;
					NumType mechaneNum;
					for(i=0;i<moneN.size();i++){
						
						moneNum = moneN.get(i).Eval();
						// Factors of 1 or -1 are skipped on both sides, since cancelling them
						// changes nothing.
						if(moneNum.isOne() || moneNum.isMinusOne() )
							continue;
						
						
						for(int j=0;j<mechaneN.size();j++){
							mechaneNum = mechaneN.get(j).Eval();
							
							if(mechaneNum.isOneOrMinusOne())
								continue;
							
							// An exact match stops both loops, so the first equal pair found is
							// the one used.
							if(moneNum.isEqual(mechaneNum)){
								foundElimination = true;
								moneInd = i;
								mechaneInd = j;
								break;
							}
							// Equal magnitudes keep searching, so a later exact match can still
							// win; the last such pair found is kept.
							if(Math.abs(moneNum.Value)==Math.abs(mechaneNum.Value)){
								foundEliminationWithSign = true;
								moneInd = i;
								mechaneInd = j;
							}
							else if(NumType.Divide(moneNum, mechaneNum).tzimtzum().isInt() ||NumType.Divide(mechaneNum, moneNum).tzimtzum().isInt())
							{
								// beats a plain tzimtzum, but not an elimination with sign
								if(foundEliminationWithSign)
									continue;
								
								boolean shouldUpdate = true;
								// Among divisible pairs the one with the smaller largest magnitude
								// is kept: 3/6 is preferred over 12/24.
								if(foundTzimtzumWithElimination){
									NumType oldMoneNum = moneN.get(moneInd).Eval();
									NumType oldMechaneNum = mechaneN.get(mechaneInd).Eval();
									if(Math.max(Math.abs(oldMoneNum.Value), Math.abs(oldMechaneNum.Value)) > Math.max(Math.abs(moneNum.Value), Math.abs(mechaneNum.Value)))
										shouldUpdate = false;
									
								}
								if(shouldUpdate)
								{
									foundTzimtzumWithElimination = true;
									moneInd = i;
									mechaneInd = j;
								}
							}
							else if(NumType.canTzimtzum(moneNum, mechaneNum))
							{
								if(foundEliminationWithSign || foundTzimtzumWithElimination)
									continue;
								boolean shouldUpdate = true;
								if(foundTzimtzum)
								{
									NumType oldMoneNum = moneN.get(moneInd).Eval();
									NumType oldMechaneNum = mechaneN.get(mechaneInd).Eval();
									// Among pairs that only share a factor, the one with the
									// larger gcd is kept: for 12/18 the gcd 6 wins over 2.
									if(NumType.gcd(oldMoneNum, oldMechaneNum).Value  > NumType.gcd(moneNum,mechaneNum).Value)
										shouldUpdate = false;
								}
								if(shouldUpdate){
									foundTzimtzum = true;
									moneInd = i;
									mechaneInd = j;
								}
								
							}
						}
						if(foundElimination)
							break;
					}
					if(foundElimination)
					{
						// The marked clone replaces the original chain before the step is saved,
						// so the killed nodes are the ones shown in the saved stage.
						equation.replace(cc, tfchain);
						equation.saveRootsForStep(true);

						//Simplify
						Marking marking = new TzimtzumMarking(rootInd);
						
						
						INode n1 = moneN.get(moneInd),n2 = mechaneN.get(mechaneInd);
						
						equation.setFingerMove(FingerMove.click(n2, FingerLocalizer.getSimplify()));
						
						marking.setFrom(new INode[]{n1,n2});
						MathEngine.killNode(n1.getID(),equation.currentStage.getRoots());
						MathEngine.killNode(n2.getID(),equation.currentStage.getRoots());
						
						
						// If both cancelled factors were the only sons, the empty chain becomes 1
						// instead of disappearing.
						if(cc.sons.length == 0){
							MathEngine.replace(new Num(1.0), cc, equation.currentStage.getRoots());
						}
						
						MathEngine.buildChains(equation,false,true);
						equation.currentStage.getRoots()[rootInd].removeBogusChains(equation.currentStage.getRoots(), new NodeState());
						equation.setLastMarking(marking);
						return new SolverStepRes(enumSolveEqStatus.OK,enumSolvingOp.Tzimtzum);
						
					}
					if(foundEliminationWithSign)
					{
						equation.replace(cc, tfchain);
						equation.saveRootsForStep(true);
						Marking marking = new TzimtzumMarking(rootInd);
						INode n1 = moneN.get(moneInd),n2 = mechaneN.get(mechaneInd);
						equation.setFingerMove(FingerMove.click(n2, FingerLocalizer.getSimplify()));

						marking.setFrom(new INode[]{n1,n2});
						int killedNodes = 0;
						// A negative factor is replaced by its sign (-1) instead of removed, so
						// 3/(-3) keeps a -1.
						if(n1.sign()>0){
							MathEngine.killNode(n1.getID(),equation.currentStage.getRoots());
							killedNodes++;
						}
						else{
							MathEngine.replace(new Num(n1.sign()), n1, equation.currentStage.getRoots());
						}
						if(n2.sign()>0){
							MathEngine.killNode(n2.getID(),equation.currentStage.getRoots());
							killedNodes++;
						}
						else{
							MathEngine.replace(new Num(n2.sign()), n2, equation.currentStage.getRoots());
						}
						// When every son that was not replaced by -1 has gone, the chain is
						// replaced by its overall sign.
						if(cc.sons.length == 2-killedNodes){
							MathEngine.replace(new Num(cc.sign()), cc, equation.currentStage.getRoots());
						}
						
						equation.setLastMarking(marking);
						return new SolverStepRes(enumSolveEqStatus.OK,enumSolvingOp.Tzimtzum);
					}
					if(foundTzimtzumWithElimination){
						equation.replace(cc, tfchain);
						equation.saveRootsForStep(true);
						//Simplify
						Marking marking = new TzimtzumMarking(rootInd);
						INode n1 = moneN.get(moneInd),n2 = mechaneN.get(mechaneInd);
						equation.setFingerMove(FingerMove.click(n2, FingerLocalizer.getSimplify()));
						moneNum = n1.Eval();
						mechaneNum = n2.Eval();
						marking.setFrom(new INode[]{n1,n2});
						// When the numerator is a multiple of the denominator, the numerator
						// becomes the quotient and the denominator is removed: 12/3 gives 4.
						if(NumType.Divide(moneNum, mechaneNum).isInt()){
							// Above 60, the value is first rewritten as quotient times divisor and
							// saved as its own step, so large cancellations are shown in two
							// stages.
							if(Math.abs(moneNum.Value)>60){
								Num f = new Num(mechaneNum);
								Num g = new Num(NumType.Divide(moneNum, mechaneNum));
								TimesFracChain t = TimesFracChain.createTimes(g,f);
								equation.replace(t,n1);
								equation.saveRootsForStep(true);
								marking.setFrom(new INode[]{f,n2});
								MathEngine.replace(new Num(NumType.Divide(moneNum, mechaneNum)), t, equation.currentStage.getRoots());	
							}
							else{
								MathEngine.replace(new Num(NumType.Divide(moneNum, mechaneNum)), n1, equation.currentStage.getRoots());
								
							}
							MathEngine.killNode(n2.getID(), equation.currentStage.getRoots());
						}
						else{
							if(Math.abs(mechaneNum.Value)>60){
								Num f = new Num(moneNum);
								Num g = new Num(NumType.Divide(mechaneNum, moneNum));
								TimesFracChain t = TimesFracChain.createTimes(g,f);
								equation.replace(t,n2);
								equation.saveRootsForStep(true);
								marking.setFrom(new INode[]{f,n1});
								MathEngine.replace(new Num(NumType.Divide(mechaneNum, moneNum)), t, equation.currentStage.getRoots());	
							}
							else{
								MathEngine.replace(new Num(NumType.Divide(mechaneNum, moneNum)), n2, equation.currentStage.getRoots());
								
							}
							MathEngine.killNode(n1.getID(), equation.currentStage.getRoots());
							MathEngine.killNode(n2.getID(), equation.currentStage.getRoots());
						}
						equation.setLastMarking(marking);
						return new SolverStepRes(enumSolveEqStatus.OK,enumSolvingOp.Tzimtzum);
					}
					if(foundTzimtzum){
						
						equation.replace(cc, tfchain);
						equation.saveRootsForStep(true);
						//Simplify
						
						Marking marking = new TzimtzumMarking(rootInd);
						
						INode n1 = moneN.get(moneInd),n2 = mechaneN.get(mechaneInd);
						equation.setFingerMove(FingerMove.click(n2,FingerLocalizer.getSimplify()));
						moneNum = n1.Eval();
						mechaneNum = n2.Eval();
						// Both factors are divided by their gcd: 8/12 with gcd 4 gives 2/3.
						NumType gcd = NumType.gcd(moneNum, mechaneNum);
						
						// large numbers: show the common factor as a separate step before cancelling it
						if(Math.abs(moneNum.Value)>60 || Math.abs(mechaneNum.Value)>60)
						{
							Num f1 = new Num(NumType.Divide(moneNum, gcd));
							Num g1 = new Num(gcd);
							TimesFracChain t1 = TimesFracChain.createTimes(f1, g1);
							
							MathEngine.replace(t1, n1, equation.currentStage.getRoots());
							
							Num f2 = new Num(NumType.Divide(mechaneNum, gcd));
							Num g2 = new Num(gcd);
							TimesFracChain t2 = TimesFracChain.createTimes(f2, g2);
							
							equation.replace(t2, n2);
							equation.saveRootsForStep(true);
							
							marking.setFrom(new INode[]{g1,g2});
							
							MathEngine.replace(new Num(NumType.Divide(moneNum, gcd)), t1, equation.currentStage.getRoots());
							MathEngine.replace(new Num(NumType.Divide(mechaneNum, gcd)), t2, equation.currentStage.getRoots());
						}
						else
						{
							marking.setFrom(new INode[]{n1,n2});
							
							MathEngine.replace(new Num(NumType.Divide(moneNum, gcd)), n1, equation.currentStage.getRoots());
							MathEngine.replace(new Num(NumType.Divide(mechaneNum, gcd)), n2, equation.currentStage.getRoots());
						}
						equation.setLastMarking(marking);
						return new SolverStepRes(enumSolveEqStatus.OK,enumSolvingOp.Tzimtzum);
					}
				}
				
				//Now go back to original tree
				Vector<Integer> numIndicesOrg = new Vector<Integer>();
				NumType totalOrg = NumType.One();
				Vector<Integer> moneOrg = new Vector<Integer>();
				Vector<Integer> mechaneOrg = new Vector<Integer>();
				for(i=0; i<tfchain.sons.length; i++)
				{
					if(tfchain.sons[i].node.isNumeric())
					{
						numIndicesOrg.add(i);
						try
						{
							if(tfchain.sons[i].op == Op.Times)
							{
								totalOrg = NumType.Mult(totalOrg, tfchain.sons[i].node.Eval());
								moneOrg.add(i);
							}
							else
							{
								
								totalOrg = NumType.Divide(totalOrg, tfchain.sons[i].node.Eval());
								mechaneOrg.add(i);
							}
						}
						catch(Exception ex)
						{
							return new SolverStepRes(enumSolveEqStatus.Failed,null);
						}
					}
				}
				
				if(hasFrac)
				{
					// With a fraction present, two numerator factors are merged first, then two
					// denominator factors.
					if(moneOrg.size()>=2)
					{
						equation.saveRootsForStep();
						
						int ind1 = moneOrg.get(0);
						int ind2 = moneOrg.get(1);
						
						INode n1 = tfchain.sons[ind1].node;
						INode n2 = tfchain.sons[ind2].node;

						Op op1 = tfchain.sons[ind1].op;
						Op op2 = tfchain.sons[ind2].op;
						
						// The second son is removed before the first is replaced; the first index
						// stays valid because it is always the smaller one.
						tfchain.removeSon(moneOrg.get(1).intValue());

						if(op1 == op2)
						{
							
							Marking marking = new CalculateMarking(rootInd);
							marking.setFrom(new INode[]{n1,n2});
							
							
							MathEngine.replace(new Num(NumType.Mult(n1.Eval(), n2.Eval())), tfchain.sons[moneOrg.get(0).intValue()].node,
									equation.currentStage.getRoots());
							equation.setLastMarking(marking);
						}
						else
						{
							MathEngine.replace(new Num(NumType.Divide(n1.Eval(), n2.Eval())), tfchain.sons[moneOrg.get(0).intValue()].node,
									equation.currentStage.getRoots());
						}
						return new SolverStepRes(enumSolveEqStatus.OK,null);
					}

					if(mechaneOrg.size()>=2)
					{
						equation.saveRootsForStep();
						
						int ind1 = mechaneOrg.get(0);
						int ind2 = mechaneOrg.get(1);
						
						INode n1 = tfchain.sons[ind1].node;
						INode n2 = tfchain.sons[ind2].node;

						Op op1 = tfchain.sons[ind1].op;
						Op op2 = tfchain.sons[ind2].op;
						
						tfchain.removeSon(mechaneOrg.get(1).intValue());

						if(op1 == op2)
						{
							
							Marking marking = new CalculateMarking(rootInd);
							marking.setFrom(new INode[]{n1,n2});
							
							
							MathEngine.replace(new Num(NumType.Mult(n1.Eval(), n2.Eval())), tfchain.sons[mechaneOrg.get(0).intValue()].node,
									equation.currentStage.getRoots());
							equation.setLastMarking(marking);
						}
						else
						{
							MathEngine.replace(new Num(NumType.Divide(n1.Eval(), n2.Eval())), tfchain.sons[mechaneOrg.get(0).intValue()].node,
									equation.currentStage.getRoots());
						}
						return new SolverStepRes(enumSolveEqStatus.OK,null);
					}
				}
				
				
				if(numIndicesOrg.size() > 1)
				{
					int ind1 = numIndicesOrg.get(0);
					int ind2 = numIndicesOrg.get(1);
					
					INode n1 = tfchain.sons[ind1].node;
					INode n2 = tfchain.sons[ind2].node;

					Op op1 = tfchain.sons[ind1].op;
					Op op2 = tfchain.sons[ind2].op;
					boolean countAsStep = true;
					// a numerator and denominator that are already in lowest terms are not counted as a step
					if(numIndicesOrg.size() == 2 && op1 != op2)
					{
						
						if(n1.isInt() && n2.isInt())
						{
							NumType val = NumType.One();
							NumType val1,val2;
							try
							{
								val1 = n1.Eval();
								val2 = n2.Eval();
								
								if(op1 == Op.Times)
									val = NumType.Mult(val, val1);
								else
									val = NumType.Divide(val, val1);
								
								if(op2 == Op.Times)
									val = NumType.Mult(val,val2);
								else
									val = NumType.Divide(val,val2);
							}
							catch(Exception ex)
							{
								return new SolverStepRes(enumSolveEqStatus.Failed,null);
							}
							if((Math.abs(val1.GetMoneAsFrac()) == Math.abs(val.GetMoneAsFrac()) &&
									Math.abs(val2.GetMoneAsFrac()) == Math.abs(val.Mechane)) ||
									(Math.abs(val2.GetMoneAsFrac()) == Math.abs(val.GetMoneAsFrac()) &&
									Math.abs(val1.GetMoneAsFrac()) == Math.abs(val.Mechane)))
							{
								countAsStep = false;
							}
							
						}
					}
					Marking marking = null;
					// Same operator on both sons means their values multiply, whether both are in
					// the numerator or both in the denominator.
					if(op1 == op2)
					{
						if(countAsStep)
						{
							equation.saveRootsForStep();

							marking = new CalculateMarking(rootInd);
							marking.setFrom(new INode[]{n1,n2});
						}
						tfchain.removeSon(numIndicesOrg.get(1).intValue());
						// When canDoPrettyMult allows, the product is first shown as one fraction
						// of multiplied numerators over multiplied denominators, saved as a step,
						// then evaluated.
						if(countAsStep && canDoPrettyMult(n1,n2))
						{
							Num num1 = (Num) n1;
							Num num2 = (Num) n2;
							
							TimesFracChain f = TimesFracChain.createFrac(createTimesOrNumIf1(num1.GetMone(),num2.GetMone()),createTimesOrNumIf1(num1.GetMechane(),num2.GetMechane()));
							MathEngine.replace(f, tfchain.sons[numIndicesOrg.get(0).intValue()].node, equation.currentStage.getRoots());
							
							equation.setLastMarking(marking);
							
							equation.saveRootsForStep(true);
							
							marking = new CalculateMarking(rootInd);
							marking.setFrom(f);
							
							Num num = new Num(NumType.Mult(n1.Eval(), n2.Eval()));
							MathEngine.replace(num, f, equation.currentStage.getRoots());
						}
						else
						{
							Num num = new Num(NumType.Mult(n1.Eval(), n2.Eval()));
							MathEngine.replace(num, tfchain.sons[numIndicesOrg.get(0).intValue()].node, equation.currentStage.getRoots());
						}
						
						if(countAsStep)
							equation.setLastMarking(marking);
					}
					else
					{
						if(countAsStep)
						{
							equation.saveRootsForStep(true);
							marking = new CalculateMarking(rootInd);
							marking.setFrom(new INode[]{n1,n2});
						}
						
						tfchain.removeSon(numIndicesOrg.get(1).intValue());
						if(op1 == Op.Times)
						{
							
							if(countAsStep && canDoPrettyMult(n1,n2))
							{
								Num num1 = (Num) n1;
								Num num2 = (Num) n2;
								
								TimesFracChain f = TimesFracChain.createFrac(createTimesOrNumIf1(num1.GetMone(),num2.GetMechane()),createTimesOrNumIf1(num1.GetMechane(),num2.GetMone()));
																
								MathEngine.replace(f, tfchain.sons[numIndicesOrg.get(0).intValue()].node, equation.currentStage.getRoots());
								
								equation.setLastMarking(marking);
								
								equation.saveRootsForStep(true);
								
								marking = new CalculateMarking(rootInd);
								marking.setFrom(f);
								
								Num num = new Num(NumType.Divide(n1.Eval(), n2.Eval()));		
								MathEngine.replace(num, f, equation.currentStage.getRoots());
							}
							else
							{
								Num num;
								if(n1.isInt() && n2.isInt())
									num = new Num(0,(int)n1.EvalOrNull().Value,(int)n2.EvalOrNull().Value);
								else
									num = new Num(NumType.Divide(n1.Eval(), n2.Eval()));
								MathEngine.replace(num, tfchain.sons[numIndicesOrg.get(0).intValue()].node, equation.currentStage.getRoots());
							}
							return new SolverStepRes(enumSolveEqStatus.OK,null);
						}
						else
						{
							if(countAsStep && canDoPrettyMult(n1,n2))
							{
								Num num1 = (Num) n1;
								Num num2 = (Num) n2;
								
								TimesFracChain f = TimesFracChain.createFrac(createTimesOrNumIf1(num1.GetMechane(),num2.GetMone()),createTimesOrNumIf1(num1.GetMone(), num2.GetMechane()));
																
								MathEngine.replace(f, tfchain.sons[numIndicesOrg.get(0).intValue()].node, equation.currentStage.getRoots());
								
								equation.setLastMarking(marking);
								
								equation.saveRootsForStep(true);
								
								marking = new CalculateMarking(rootInd);
								marking.setFrom(f);
								
								Num num = new Num(NumType.Divide(n2.Eval(), n1.Eval()));		
								equation.replace(num, f);
							}
							else
							{
								Num num = new Num(NumType.Divide(n2.Eval(), n1.Eval()));	
								MathEngine.replace(num, tfchain.sons[numIndicesOrg.get(0).intValue()].node, equation.currentStage.getRoots());
								tfchain.sons[numIndicesOrg.get(0).intValue()].op = Op.Times;
							}
							
						}
					}
					
					return new SolverStepRes(enumSolveEqStatus.OK,null);
				}
			}
			catch(EvalNonNumericException ex)
			{
			}
			toReturn = SolverStepRes.unchanged;
		}
		
		
		return toReturn;
	}


}
