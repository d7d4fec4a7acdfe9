package common.Engine;
import common.Engine.Solver.Solvers.MathSolver;
import common.MathNodes.Exp;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Sqrt;
import common.MathNodes.TimesFracChain;
import common.MathNodes.enumRepMethod;
import common.Utilities.Utils;
import java.util.Vector;

public class MathEngine {

	public static boolean allowAutoTzimtzum=false;

	/**
	 * Returns the op that node ends up under when walking down from root with op as the starting
	 * sense, or null if node is not reached through equality, product, fraction, chain or
	 * unary-minus nodes.
	 */
	public static Op getOpInTreeTF(INode root,INode node, Op op) {
		if (root==null) return null;
		if (root==node)
			return op;

		if (root.isEqualityOp()) {
			Op l=getOpInTreeTF(root.GetLeft(), node, op);
			if (l!=null) return l;
			// The right side of an equality is tracked with the flipped op, so a node there
			// reports the opposite sense to the same node on the left.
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
			// A denominator flips the op, so the factor sits on the other side of the division
			// from its fraction.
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
			// Only a unary minus (no left operand) is transparent; a binary minus stops the search
			// and yields null.
			if (root.GetLeft()==null) {
				Op l = getOpInTreeTF(root.GetRight(),node,op);
				if (l!=null) return l;
			}
		}
		return null;
	}

	/**
	 * Adds to coeffs every non-equality node reached while the tracked op equals wantedOp, the
	 * same way getOpInTreeTF tracks it; parents are added before their children.
	 */
	public static void collectCoeffsTF(INode root, Vector<INode> coeffs, Op op, Op wantedOp) {
		if (root==null) return;
		// Equality nodes are never collected themselves, only walked through.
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
	 * Cancels against each factor of node1 in turn, feeding node2 as already reduced by the
	 * earlier factors into the next step, so a common factor is never taken out twice.
	 */
	public static AfterTzimtzum canTzimtzumAny(INode node1, INode node2, MathContext context) {
		if (node1==null||node2==null) return null;
		else if (node1.GetNodeType()==NodeType.times) {
			// This result is used without a null check, so a left factor that cannot cancel with
			// node2 is not tolerated here.
			AfterTzimtzum at=MathEngine.canTzimtzumAny(node1.GetLeft(), node2, context);
			INode n2after=node2.Clone();
			n2after.SetParent(null);
			INode[] roots={n2after};
			at.applyTo(roots);
			n2after=roots[0];
			AfterTzimtzum at2=MathEngine.canTzimtzumAny(node1.GetRight(), n2after, context);
			return at.chain(at2);
		}
		else if (node1.GetNodeType()==NodeType.TimesFracChain) {
			// Starts from a unit result, so a chain whose Times sons give no cancellation returns
			// a gcd of 1 rather than null.
			AfterTzimtzum at=new AfterTzimtzum(new Num(1.0));
			INode n2=node2;
			TimesFracChain chain = (TimesFracChain)node1;
			for (int i=0;i<chain.sons.length;i++) {
				// Only numerator sons are tried; denominator sons of the chain are skipped.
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
	 * Checks whether node1 and node2 lie on opposite sides of a fraction bar within the same
	 * product, and only then returns the cancellation from canTzimtzumFrac.
	 */
	public static AfterTzimtzum canTzimtzum(INode node1, INode node2, MathContext context) {
		if (node1!=null&&node2==null) {
			// A lone rational number with a denominator other than 1 reduces by itself; the gcd of
			// its numerator and denominator is reported.
			if (node1.GetNodeType()==NodeType.num&&((Num)node1).GetRepMethod()==enumRepMethod.Rational&&((Num)node1).GetMechane()!=1) {
				NumType num=((Num)node1).GetNumTypeValue();
				NumType v=num.tzimtzum();
				return new AfterTzimtzum(node1,new Num(v),null,null,new Num(NumType.gcd(num.GetMoneAsFrac(), num.Mechane)));
			}
			else {
				INode node=node1;
				boolean done=false;
				int flips=0;
				// Caps the climb at 100 parents so a cyclic parent link cannot loop forever;
				// hitting the cap returns null.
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
				// After the climb, node2 is still null, so this branch always ends in null at the
				// next check.
				if (iterationsToGo<=0) return null;
			}
		}
		if (node1==null||node2==null) return null;

		// Nodes from different trees cannot cancel.
		if (node1.getRoot()!=node2.getRoot()) return null;

		INode[] path=MathEngine.getPath(node1, node2);
		// Every node strictly between the two ends must be a product or fraction; a sum or other
		// operator on the path blocks cancellation.
		for (int i=1;i<path.length-1;i++) {
			if (path[i].GetNodeType()!=NodeType.times&&path[i].GetNodeType()!=NodeType.frac&&path[i].GetNodeType()!=NodeType.TimesFracChain) return null;
		}
		int flips=0;
		for (int i=1;i<path.length;i++) {
			// Each step across the left/right edge of a fraction counts as one crossing of the
			// bar.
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
		// An even number of crossings leaves both nodes on the same side of the bar, where they
		// cannot cancel each other.
		if (flips%2!=1) return null;

		return canTzimtzumFrac(node1, node2, context);
	}


	/**
	 * Cancels the common factor of node and the targets. Returns the gcd and the nodes changed, or
	 * null when nothing other than 1 or -1 is common. With replaceNodes false the equation is left
	 * unchanged, so it can serve as a dry run.
	 */
	public static TzimtzumRes tzimtzumBy(INode[] targetNodes, INode node, Equation equation, TzimtzumMethod method,boolean replaceNodes, boolean autoTzimtzum) {
		if (targetNodes==null||node==null) return null;
		if (targetNodes.length==0) return null;
		// The static switch and the autoTzimtzum argument both enable the multi-target "all" mode;
		// either one is enough.
		boolean allowAutoTzimtzum=MathEngine.allowAutoTzimtzum;

		boolean affectNode=false;
		// node is reported as affected only if it belongs to the current stage of the equation.
		if (getNodeFromID(node.getID(), equation.currentStage.getRoots())!=null)
			affectNode=true;

		if (targetNodes.length==1) {
			// Two square roots cancel through their radicands; the pointers re-find both nodes
			// after the inner call may have replaced them.
			if (node.is(NodeType.sqrt)&&((INode)targetNodes[0]).is(NodeType.sqrt)) {
				SubTreePointer pNode=new SubTreePointer(equation,node);
				SubTreePointer pTargetNode=new SubTreePointer(equation,targetNodes[0]);
				TzimtzumRes res=tzimtzumBy(new INode[]{((INode)targetNodes[0]).GetLeft()},node.GetLeft(),equation,method,replaceNodes,autoTzimtzum);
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

			INode t=(INode)targetNodes[0];

			if (t.isEquivalent(node)) {
				INode path[]=getPath(node, t);
				boolean okToEliminate=true;
				if (path==null) okToEliminate=true;
				else for (int i=0;i<path.length;i++) {
					// An equal pair separated by a power or root is not cancelled, since removing
					// one would change the exponent.
					if (path[i].is(NodeType.exp)||path[i].is(NodeType.sqrt))
							okToEliminate=false;
				}
				if (okToEliminate) {
					t.Clone();

				if (replaceNodes) {
					int rootInd=equation.getRootInd((INode)targetNodes[0]);
					if (rootInd<0) rootInd=equation.getRootInd(node);
					// Both equal nodes become 1 and then the 1s are cleaned out of the root that
					// held them.
					equation.replace(new Num(1.0), t);
					equation.replace(new Num(1.0), node);
					if (rootInd>=0) MathSolver.remove01sInNode(equation.currentStage.getRoots()[rootInd],MathContext.general);
				}
					if (affectNode)
						return new TzimtzumRes(t.Clone(),new INode[]{node,t});
					return new TzimtzumRes(t.Clone(),new INode[]{t});
				}
			}
			Monom m1=Monom.create(t);
			if (m1==null) {

				// For a product chain, cancelling any one numerator factor is enough, hence method
				// any.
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
					// For a sum, the factor must divide every term, hence method all.
					return tzimtzumBy(Utils.toNodeArray(targets),node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
				}

				else if (t.is(NodeType.PlusOrMinus)) {
					return tzimtzumBy(new INode[]{t.GetRight()},node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
				}
				else if (t.GetNodeType()==NodeType.plus) {
					return tzimtzumBy(new INode[]{t.GetLeft(),t.GetRight()},node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
				}
				else if (t.GetNodeType()==NodeType.minus) {
					if (((INode)targetNodes[0]).GetLeft()!=null) {
						return tzimtzumBy(new INode[]{t.GetLeft(),t.GetRight()},node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
					}
					else {
						return tzimtzumBy(new INode[]{t.GetLeft(),t.GetRight()},node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
					}
				}
				else if (t.GetNodeType()==NodeType.times) {
					return tzimtzumBy(new INode[]{t.GetLeft(),t.GetRight()},node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
				}
				else if (t.GetNodeType()==NodeType.frac) {
					return tzimtzumBy(new INode[]{t.GetLeft(),t.GetRight()},node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
				}
				else if (t.is(NodeType.sqrt)) {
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
					// sqrt(b) with n is tried as b against n squared in a scratch equation, so the
					// real equation is only changed once that succeeds.
					Num two=new Num(1,2);
					INode n=node.Clone();
					INode[] tmpRoots=new INode[]{base,n};
					TzimtzumRes r=tzimtzumBy(new INode[]{new Exp(n,new Num(2.0))},base,new Equation(tmpRoots,Relation.AND),TzimtzumMethod.all,replaceNodes,autoTzimtzum);
					if (r!=null) {
						if (replaceNodes) {
							equation.replace(tmpRoots[1],node);
							// 1/2 - 1 gives -1/2, so the isOne branch below is never taken here.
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
					INode base=t.GetLeft().Clone();
					INode exponent=t.GetRight().Clone();
					INode n=(INode) node.Clone();
					INode[] tmpRoots=new INode[]{base,n};
					// Works on clones in a scratch equation so the exponent arithmetic is done
					// before the real equation is touched.
					TzimtzumRes r=tzimtzumBy(new INode[]{base},n,new Equation(tmpRoots,Relation.AND),TzimtzumMethod.all,replaceNodes,autoTzimtzum);
					if (r!=null) {
						if (replaceNodes) {
							equation.replace(tmpRoots[1],node);
							INode newExponent;
							if (((INode)targetNodes[0]).GetRight().isNum()) {
								NumType n_=((Num)t.GetRight()).GetNumTypeValue();
								// A numeric exponent k becomes k-1, e.g. x^3 over x leaves x^2; a
								// symbolic exponent becomes the expression k-1.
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

			if (m1!=null&&m2!=null) {
				Monom mGCD=Monom.monomGCD(m1, m2);
				// A gcd of 1 or -1 means nothing cancels.
				if (mGCD==null||mGCD.isOneOrMinusOne()) return null;

				m1=Monom.divide(m1, mGCD);
				m2=Monom.divide(m2, mGCD);
				if (replaceNodes) {
					equation.replace(m1.getNode(), (INode)targetNodes[0]);
					equation.replace(m2.getNode(), node);
				}
				if (affectNode)
					return new TzimtzumRes(mGCD.getNode(),new INode[]{node.cloneWithPos(),t.cloneWithPos()});
				else
					return new TzimtzumRes(mGCD.getNode(),new INode[]{t.cloneWithPos()});
			}
		}
		else {
			if (method==TzimtzumMethod.all) {
				if (allowAutoTzimtzum||autoTzimtzum) {
					boolean valid=true;
					INode gcdNode=node.cloneWithPos();
					// First pass is a dry run narrowing gcdNode against each target in turn, e.g.
					// 6x and 4x with 2 give gcd 2. Replacement runs only if every target shares a
					// factor other than 1 or -1.
					for (int i=0;i<targetNodes.length;i++) {
						TzimtzumRes midRes=tzimtzumBy(new INode[]{(INode)targetNodes[i]},gcdNode,equation,TzimtzumMethod.all,false,autoTzimtzum);
						if (midRes==null||midRes.gcd.isOne()||midRes.gcd.isMinusOne()) {
							valid=false;
							break;
						}
						gcdNode=midRes.gcd;
					}
					if (!valid) return null;
					TzimtzumRes res=new TzimtzumRes(gcdNode,new INode[]{});
					for (int i=0;i<targetNodes.length;i++) {
						TzimtzumRes midRes=tzimtzumBy(new INode[]{(INode)targetNodes[i]},gcdNode.CloneNewID(),equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
						for (int j=0;j<midRes.affected.length;j++) {
							// node itself is added once at the end, not once per target.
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
				// An exact match with any target cancels whole against that target before any
				// partial factor is looked for.
				for (int i=0;i<targetNodes.length;i++) {
					if (((INode)targetNodes[i]).isEquivalent(node)) {
						TzimtzumRes equivalentRes=tzimtzumBy(new INode[]{(INode)targetNodes[i]},node,equation,TzimtzumMethod.all,replaceNodes,autoTzimtzum);
						return equivalentRes;
					}
				}
				INode gcdNode=node.cloneWithPos();
				TzimtzumRes res=new TzimtzumRes(gcdNode,new INode[]{});
				for (int i=0;i<targetNodes.length;i++) {
					// Stops at the first target sharing a factor; with replaceNodes it repeats
					// that cancellation for real.
					TzimtzumRes midRes=tzimtzumBy(new INode[]{(INode)targetNodes[i]},gcdNode,equation,TzimtzumMethod.all,false,autoTzimtzum);
					if (midRes!=null&&!midRes.gcd.isOneOrMinusOne()) {
						if (!replaceNodes)
							return midRes;
						else {
							res=tzimtzumBy(new INode[]{(INode)targetNodes[i]},node,equation,TzimtzumMethod.all,true,autoTzimtzum);
							return res;
						}
					}

				}
			}
		}
		return null;
	}


}
