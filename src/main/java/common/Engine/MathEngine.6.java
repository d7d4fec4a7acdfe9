package common.Engine;
import common.Engine.Solver.Solvers.PolySolver;
import common.MathNodes.EvalNonNumericException;
import common.MathNodes.Exp;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.MathNodes.VarValue;
import java.util.Vector;

public class MathEngine {
	
	public static AfterTzimtzum canTzimtzumFrac(INode mone, INode mechane, MathContext context) {
		// Two integers reduce by their gcd; e.g. 6 and 4 give numerator 3, denominator 2 and
		// residue 2.
		if (mone.isNum() && mechane.isNum() && mone.isInt() && mechane.isInt()) { //mone and mechane are integers
			NumType n1 = ((Num)mone).GetNumTypeValue();
			NumType n2 = ((Num)mechane).GetNumTypeValue();
			NumType toTzimtzum = NumType.Divide(n1, n2).tzimtzum();
			return new AfterTzimtzum(mone, new Num(toTzimtzum.GetMoneAsFrac(),1), mechane, new Num(toTzimtzum.Mechane,1), new Num(NumType.gcd(n1, n2)));
		}
		else if (mone.isVar() && mone.isEqual(mechane)) {
        	// A variable over an identical variable cancels completely, leaving 1 over 1 with the
        	// variable itself as the residue.
        	return new AfterTzimtzum(mone, Num.One(), mechane, Num.One(), mone.Clone());
        }
		else if (mone.isNum() && mechane.isNum()) {
			//do nothing. frac (3/2,5/2)
		}
		else { // handling with monoms
			// Monom.create returns null for nodes that are not a single monom, and then the
			// element-wise pass below is tried instead.
			Monom monom1 = Monom.create(mone);
			Monom monom2 = Monom.create(mechane);
			if (monom1 != null && monom2 != null) {
				Monom monomGCD = Monom.monomGCD(monom1, monom2);
				// A gcd of one would leave both sides unchanged, so it is not reported as a
				// reduction.
				if (monomGCD != null && !monomGCD.isOne()) {
					return new AfterTzimtzum(mone, Monom.divide(monom1, monomGCD).getNode(),
							                 mechane, Monom.divide(monom2, monomGCD).getNode(),
							                 monomGCD.getNode());
				}
			}
		}

        //Tzimtzeum Process
        Vector<INode> moneElements = new Vector<INode>();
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
            for (int j = 0; j < mechaneElements.size(); j++) {
                INode moneElement = moneElements.get(i);
                INode mechaneElement = mechaneElements.get(j);
                if (moneElement.isEquivalent(mechaneElement)) {
                    // An equivalent pair cancels to 1 over 1, with the numerator element as the
                    // residue.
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
               		// Both exponents are integers with equivalent bases, so the numerator gets
               		// base^(a-b) and the denominator becomes 1; e.g. x^5 over x^2 gives x^3 over
               		// 1. The residue returned here is the denominator element itself, not a clone.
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
        // Null means no common factor was found.
        return null;
    }
	
	/**
	 * Only a real fraction node, or a chain that holds a division, is drawn with a fraction bar.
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
	
	public static boolean isNumOrFrac(INode root) {
		boolean ret = false;
        if (root != null) {
            if (root.isNum()) {
                ret = true;
            } else if (root.GetNodeType() == NodeType.frac) {
            	if (root.GetLeft().isNum() && root.GetRight().isNum() &&
            		root.GetLeft().isInt() && root.GetRight().isInt()) {
            		// An integer fraction counts only when it is already in lowest terms, meaning
            		// its gcd evaluates to 1.
            		TzimtzumRes res = tzimtzumBy(new INode[] { root.GetLeft() }, root.GetRight(), new Equation(root), TzimtzumMethod.any, false, false);
            		if (res != null) {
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
	                // Exactly one times factor and one division factor, both integers, form a
	                // plain fraction; two factors with the same operator do not qualify.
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
	
	public static boolean isFullSquare(INode node) {
        boolean ret = false;
        if (node.isInt()) { //ret = y is integer sqrt
            NumType nt = ((Num)node).GetNumTypeValue();
            // This is true only when the square root of the integer is itself an integer; e.g. 9
            // is a full square and 8 is not.
            ret = NumType.sqrt(nt).isInt();
        }
        return ret;
    }
	
	public static NumType isIntFrac(INode root) {
        NumType ret = null;
        if (root.isNumeric()) {
            if (root.GetNodeType() == NodeType.frac) {
            	if (root.GetLeft().isInt() && root.GetRight().isInt()) {
            		// Null is returned unless the node is an integer over integer, written either
            		// as a fraction or as a two-factor chain.
            		ret = NumType.Divide(new NumType(((Num)root.GetLeft()).GetNumTypeValue()), new NumType(((Num)root.GetRight()).GetNumTypeValue()));
            	}
            }
            else if (root.GetNodeType() == NodeType.TimesFracChain) {
            	TimesFracChain tfchain = (TimesFracChain)root;
            	if (tfchain.sons.length == 2 &&
            		tfchain.sons[0].node.isInt() && 
            		tfchain.sons[1].node.isInt() &&
            		tfchain.sons[0].op != tfchain.sons[1].op) {
            		// The factor with the times operator is the numerator, whichever position it
            		// holds in the chain.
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
    
    private static boolean isIrrationalRoot(INode root) {
    	boolean ret = false;
    	
    	if (root.GetNodeType() == NodeType.sqrt) {
    		if (root.GetLeft().isInt()) {
    			int val = ((Num)root.GetLeft()).GetNumTypeValue().GetMoneAsFrac();
    			// Only divisors from 2 up to the square root of |val| can be squares that divide
    			// val, so the loop stops there; e.g. val 12 gives stop 3, and 12/2/2 = 3 returns
    			// false.
    			int stop = (int)Math.sqrt(Math.abs(val));
    			ret = true;
    			for (int i = 2 ; i <= stop ; i++) {
    				// The float division is exact for small values, so a whole result means i*i
    				// divides val and the radical is not irrational in simplest form.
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
    
    public static boolean isFullySimplified(INode root, Equation Eq, MathContext context) {
    	boolean ret = false;
    	if (root.isVar()) {
    		ret = true;
    	}
    	else if (root.isNum()) {
    		ret = true;
		}
    	else {
    		NodeType[] nt = new NodeType[1];
    		nt[0] = NodeType.sqrt;
    		// Radicals are checked first because a sqrt node can also be numeric.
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
    			// The work is done on a clone, so building chains never changes the caller's tree.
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
        				
        				// Two numeric terms could be added together, so more than one makes the
        				// chain not simplified.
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
        				for (int i = 0; i < chainMons.size(); i++) {
        					for (int j = i + 1 ; j < chainMons.size() ; j++) {
        						// Any pair of like terms that can be combined means the chain is
        						// not simplified.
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
    			TimesFracChain tfchain = (TimesFracChain)root;
				INode[] moneNodes = tfchain.getMoneNodes();
				INode[] mechaneNodes = tfchain.getMechaneNodes();
				if (moneNodes != null && moneNodes.length > 0 &&
					mechaneNodes != null && mechaneNodes.length > 0) {
					for (int i = 0; i < moneNodes.length; i++) {
						// A common factor other than 1 or -1 between a numerator node and the
						// denominator nodes means the fraction can still be reduced.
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
	    			// A rational function in this context must have a single variable.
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
	    							// Two factors with the same root value would form a power of
	    							// that factor, so the chain is not simplified.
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
	    			int countNums = 0;
	    			int numPlusInMoneNodes = 0;
	    			//check again sub-node fullysimplified
	    			for (int i = 0; i < tfchain.sons.length; i++) {
	    				// Every factor must itself be simplified before the chain as a whole can
	    				// be.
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
	    			// The chain passes only if it has at most one sum factor and every numerator
	    			// node is that sum; any other numerator factor could be distributed or
	    			// cancelled.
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
     * Returns the root value of a linear factor: 0 for a bare variable, the root of the base for
     * an integer power, and a value for a two-term sum of one monom and one number. Anything else
     * returns null.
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
			// A fractional exponent does not give a root value here.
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
				// Exactly one of the two terms must be a number, so x+y and 2+3 are both rejected.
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
							// The variable is evaluated at 1 so that only its coefficient remains;
							// e.g. 3x evaluates to 3.
							NumType m = pmchain.sons[1].node.EvalWith(new VarValue[] {new VarValue(null, NumType.One())});
							// Same sign on both terms means the root is the negated ratio; e.g.
							// 2x+4 gives 2/(-4). Opposite signs give the plain ratio, e.g. 2x-4
							// gives 2/4.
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
     * Compares the sets of names without regard to case or order. Duplicate names are not counted,
     * so the lists [x, x] and [x, y] both match [x, x].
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
}
