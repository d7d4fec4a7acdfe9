/*
 * Represents a product-and-quotient chain in an expression tree: each son is a NodeOp whose
 * Op.Times marks a numerator factor and whose Op.Frac marks a denominator factor. The factories
 * and constructors build chains, while addSon and addFirstSon rewrite any son of the form 1/x into
 * x with the opposite op. Eval starts at 1 and multiplies or divides son by son. removeBogusChains
 * and swallowChildChains collapse single-son chains and splice nested chains into their parent,
 * swapping nodes inside roots through MathEngine.replace and reporting through NodeState flags.
 * The coupled flag decides which nested chains may merge and whether numeric sons get folded into
 * one product per side.
 */
package common.MathNodes;

import common.Engine.MathEngine;
import common.Utilities.Utils;

import java.util.HashMap;
import java.util.Vector;

public final class TimesFracChain extends ChainOp {
  @Override
  public Op GetDefaultOp() {
    return Op.Times;
  }
  /**
   * Compared between parent and child in swallowChildChains; when true, swallow and swallowFirst
   * fold the numeric sons through sortNumbersIfCoupled. Every constructor sets it false except the
   * one that takes it as an argument.
   */
  public boolean coupled;
  public TimesFracChain(){
    super(null, NodeType.TimesFracChain);
    coupled = false;
  }
  /**
   * Appends the sons of l and then those of r through addSon, so 1/x sons are rewritten, then
   * points each son's parent at this chain. A son that addSon rejects is only reported by a
   * warning; its parent is still set.
   */
  public TimesFracChain(TimesFracChain l, TimesFracChain r) {
    super(null, NodeType.TimesFracChain);
    coupled = false;
    int i;
    for (i = 0; i < l.sons.length; i++) {
      final boolean res = addSon(l.sons[i]);
      if (!res) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Failed to insert ").append(l.sons[i].node.toFlatString()).append(" to the chain.");
        sb.append("; ").append((l.sons[i].op == Op.Times ? "op is times" : "op is not times"));
        sb.append("; ").append((l.sons[i].op == Op.Frac ? "op is frac" : "op is not frac"));
        sb.append("; op string is ").append(l.sons[i].op.getOpString());
        Utils.warning(sb.toString());
      }
      l.sons[i].node.SetParent(this);
    }
    for (i = 0; i < r.sons.length; i++) {
      final boolean res = addSon(r.sons[i]);
      if (!res) {
        Utils.warning("Failed to insert " + r.sons[i].node.toFlatString() + " to the chain.");
      }
      r.sons[i].node.SetParent(this);
      adjustSonNeedsBraces(i);
    }
  }
  public TimesFracChain(String ID) {
    super(ID,NodeType.TimesFracChain);
    coupled = false;
  }
  /**
   * Uses the given array as the sons array without passing through addSon, so 1/x sons are not
   * rewritten here.
   */
  public TimesFracChain(String ID, NodeOp[] _sons, boolean _coupled) {
    super(ID,NodeType.TimesFracChain);
    sons = _sons;
    for (int i = 0; i < sons.length; i++) {
      sons[i].node.SetParent(this);
      adjustSonNeedsBraces(i);
    }
    coupled = _coupled;
  }
  public static TimesFracChain createTimes(INode left, INode right) {
    return createTimes(left, right, false);
  }
  /**
   * Null arguments are skipped, so createTimes(null, null) gives an empty chain, which prints "1"
   * and evaluates to 1.
   */
  public static TimesFracChain createTimes(INode left, INode right, boolean coupled) {
    final TimesFracChain chain = new TimesFracChain();
    if (left != null) {
      chain.addSon(left, Op.Times);
    }
    if (right != null) {
      chain.addSon(right, Op.Times);
    }
    chain.coupled = coupled;
    return chain;
  }
  public static TimesFracChain createTimes(INode one, INode two, INode three) {
    final TimesFracChain chain = new TimesFracChain();
    if (one != null) {
      chain.addSon(one, Op.Times);
    }
    if (two != null) {
      chain.addSon(two, Op.Times);
    }
    if (three != null) {
      chain.addSon(three, Op.Times);
    }
    return chain;
  }
  /**
   * Sons for which isOne() is true are left out, so the arguments must be non-null; if every
   * argument is one, the chain is empty and prints as "1".
   */
  public static TimesFracChain createTimesEliminate1(INode one, INode two){
    final TimesFracChain chain = new TimesFracChain();
    if (!one.isOne()) {
      chain.addSon(one, Op.Times);
    }
    if (!two.isOne()) {
      chain.addSon(two, Op.Times);
    }
    return chain;
  }
  public static TimesFracChain createTimesEliminate1(INode one, INode two, INode three){
    final TimesFracChain chain = new TimesFracChain();
    if (!one.isOne()) {
      chain.addSon(one, Op.Times);
    }
    if (!two.isOne()) {
      chain.addSon(two, Op.Times);
    }
    if (!three.isOne()) {
      chain.addSon(three, Op.Times);
    }
    return chain;
  }
  /**
   * left becomes the numerator and right the denominator. Because addSon rewrites 1/x sons,
   * createFrac(a, 1/b) stores b with Times and yields a*b.
   */
  public static TimesFracChain createFrac(INode left, INode right){
    final TimesFracChain chain = new TimesFracChain();
    chain.addSon(left,Op.Times);
    chain.addSon(right,Op.Frac);
    return chain;
  }
  @Override
  public void adjustSonNeedsBraces(int i){
          if ((sons[i].node.GetNodeType() == NodeType.PlusMinusChain ||
                          sons[i].node.GetNodeType() == NodeType.plus ||
                          sons[i].node.GetNodeType() == NodeType.minus)
                  && sons.length > 1) {
              sons[i].node.setNeedsBraces(true);
          }
  }
  @Override
  public void toFlatString(StringBuilder sb, HashMap<String, Integer> positions) {
    positions.put(getID(), sb.length());
    boolean addBraces = doINeedBracesText(GetParent());
    if (addBraces) {
      sb.append("(");
    }
    // hasFrac is also true for a numeric Times son with a fractional value. In that case
    // mechaneInd stays empty, so no Frac sign and no outer parentheses are printed.
    if (hasFrac()) {
      Vector<Integer> moneInd = new Vector<Integer>();
      Vector<Integer> mechaneInd = new Vector<Integer>();
      int i;
      for (i = 0; i < sons.length; i++) {
        if (sons[i].op == Op.Times) {
          moneInd.add(i);
        } else {
          mechaneInd.add(i);
        }
      }
      if (moneInd.size() > 1) {
        if (mechaneInd.size() > 0) {
          sb.append("(");
        }
        for (i = 0; i < moneInd.size(); i++) {
          if (i != 0) {
            sb.append(Times.getOpString());
          }
          positions.put(sons[moneInd.get(i)].node.getID(), sb.length());
          sons[moneInd.get(i)].node.toFlatString(sb, positions);
        }
        if (mechaneInd.size() > 0) {
          sb.append(")");
        }
      } else if (moneInd.size() == 1) {
        positions.put(sons[moneInd.get(0)].node.getID(), sb.length());
        sons[moneInd.get(0)].node.toFlatString(sb, positions);
      } else {
        // Written as the numerator when every son is a denominator, so a lone c(Frac) prints as 1
        // over c.
        sb.append("1");
      }
      if (mechaneInd.size() > 0) {
        sb.append(Frac.getSign());
      }
      if (mechaneInd.size() > 1) {
        sb.append("(");
        for (i = 0; i < mechaneInd.size(); i++) {
          if (i != 0) {
            sb.append(Times.getOpString());
          }
          positions.put(sons[mechaneInd.get(i)].node.getID(), sb.length());
          sons[mechaneInd.get(i)].node.toFlatString(sb, positions);
        }
        sb.append(")");
      } else if (mechaneInd.size() == 1) {
        positions.put(sons[mechaneInd.get(0)].node.getID(), sb.length());
        sons[mechaneInd.get(0)].node.toFlatString(sb, positions);
      }
    } else {
      if (sons.length > 0) {
        for (int i = 0; i < sons.length; i++) {
          if (i != 0) {
            sb.append(Times.getOpString());
          }
          positions.put(sons[i].node.getID(), sb.length());
          sons[i].node.toFlatString(sb, positions);
        }
      } else {
        sb.append("1");
      }
    }
    if (addBraces) {
      sb.append(")");
    }
  }
  @Override
  public boolean isValidOp(Op op) {
    return (op == Op.Times || op == Op.Frac);
  }
  @Override
  public NodeType GetNodeType() {
    return NodeType.TimesFracChain;
  }
  @Override
  public NumType Eval() throws EvalNonNumericException {
    if (!isNumeric()) {
      throw new EvalNonNumericException();
    }
    NumType val = new NumType(1.0);
    for (int i = 0; i < sons.length; i++) {
      if (sons[i].op == Op.Times) {
        val = NumType.Mult(val, sons[i].node.Eval());
      } else if (sons[i].op == Op.Frac) {
        val = NumType.Divide(val, sons[i].node.Eval());
      } else {
        Utils.warning("Invalid op in TimesFracChain - " + sons[i].op.getClass().getName());
      }
    }
    return val;
  }
  @Override
  public NumType EvalWith(VarValue[] vars) throws EvalNonNumericException {
    NumType val = new NumType(1.0);
    for (int i = 0; i < sons.length; i++) {
      if (sons[i].op == Op.Times) {
        NumType v = sons[i].node.EvalWith(vars);
        if (v == null) {
          throw new EvalNonNumericException();
        }
        val = NumType.Mult(val, v);
      } else if (sons[i].op == Op.Frac) {
        NumType v = sons[i].node.EvalWith(vars);
        if (v == null) {
          throw new EvalNonNumericException();
        }
        val = NumType.Divide(val, v);
      } else {
        Utils.warning("Invalid op in TimesFracChain - " + sons[i].op.getClass().getName());
      }
    }
    return val;
  }
  @Override
  public INode removeBogusChains(INode[] roots, NodeState state) {
    INode node;
    if (sons.length == 1) {
      if (sons[0].op == Op.Times) {
        final INode node1 = sons[0].node.Clone();
        MathEngine.replace(node1, this, roots);
        state.replaced = true;
        node = node1.removeBogusChains(roots, new NodeState());
      } else {
        final INode node1 = sons[0].node;
        if (node1.isInt()) {
          // Any exception from getIntVal or the Num constructor falls through to the general
          // Frac(1, son) form below.
          try {
            node = new Num(1, node1.getIntVal());
            MathEngine.replace(node, this, roots);
            state.replaced = true;
            return node;
          } catch (Exception ee) {
          }
        }
        final Frac frac = new Frac(Num.One(), node1);
        MathEngine.replace(frac, this, roots);
        frac.GetLeft().removeBogusChains(roots, new NodeState());
        state.replaced = true;
        node = frac;
      }
    } else {
      for (int i = 0; i < sons.length; i++) {
        final NodeState sonState = new NodeState();
        sons[i].node.removeBogusChains(roots, sonState);
        state.changed |= sonState.changed || sonState.replaced;
      }
      node = swallowChildChains(roots, false, state);
    }
    return node;
  }
  public TimesFracChain swallowChildChains(INode[] roots, NodeState state) {
    return swallowChildChains(roots, false, state);
  }
  /**
   * Each pass splices at most one nested chain and then rescans, because splicing shifts the
   * indices. The counter allows 99 passes. A chain whose only son is a chain is replaced by that
   * child without any coupling check, and the child is inverted first when its op was Frac.
   */
  public TimesFracChain swallowChildChains(INode[] roots, boolean ignoreCoupling, NodeState state) {
    boolean done = false;
    int iterationsToGo = 100;
    TimesFracChain chain;
    while (!done && --iterationsToGo > 0) {
      done = true;
      if (sons.length == 1 && sons[0].node.GetNodeType() == NodeType.TimesFracChain) {
        final TimesFracChain chain1 = (TimesFracChain) sons[0].node;
        chain = chain1.swallowChildChains(roots, ignoreCoupling, state);

        if (sons[0].op == Op.Frac) {
          chain.flipSign();
        }
        MathEngine.replace(chain, this, roots);
        state.replaced = true;
        return chain;
      } else {
        for (int i = 0; i < sons.length; i++) {
          if (sons[i].node.GetNodeType() == NodeType.TimesFracChain) {
            final TimesFracChain chain1 = (TimesFracChain) sons[i].node;
            final NodeState sonState = new NodeState();
            chain1.swallowChildChains(roots, ignoreCoupling, sonState);
            state.changed |= sonState.changed || sonState.replaced;
            // A child whose coupling differs stays a single factor, although its own nested chains
            // were already flattened by the call above.
            if (chain1.coupled != coupled && !ignoreCoupling) {
              continue;
            }
            done = false;
            // A divided child is inverted so its sons can be spliced in as plain factors. For
            // example, a/(b*c) turns the child into b(Frac), c(Frac), giving the sons a, b(Frac),
            // c(Frac).
            if (sons[i].op == Op.Frac) {
              chain1.flipSign();
              sons[i].op = Op.Times;
            }
            removeSon(i);
            // Walks the child backwards and inserts each son at i, which keeps the child's order:
            // a child [b, c] inserts c and then b, giving b, c.
            for (int j = chain1.sons.length - 1; j >= 0; j--) {
              final NodeOp nop = chain1.sons[j];
              chain1.removeSon(j);
              addSonAt(i, nop);
            }
            state.changed = true;
            break;
          }
        }
      }
    }
    chain = this;
    return chain;
  }
  /**
   * Collects the numbers from right to left and then prepends them, so they end up in front in
   * reverse order: [2, x, 3] becomes [3, 2, x].
   */
  public TimesFracChain numbersToTheLeft(INode[] roots) {
    final Vector<NodeOp> nums = new Vector<NodeOp>();
    int i;
    for (i = sons.length - 1; i >= 0; i--) {
      if (sons[i].node.isNum()) {
        nums.add(sons[i]);
        removeSon(i);
      }
    }
    for (i = nums.size() - 1; i >= 0; i--) {
      addFirstSon(nums.get(i));
    }
    return this;
  }
  /**
   * Returns false if addFirstSon rejects nop; otherwise a coupled chain has its numbers folded
   * afterwards.
   */
  public boolean swallowFirst(NodeOp nop, INode[] roots) {
    boolean z;
    if (!addFirstSon(nop)) {
      z = false;
    } else {
      sortNumbersIfCoupled();
      z = true;
    }
    return z;
  }
  /**
   * For coupled chains, multiplies all numeric Times sons into one value and all numeric Frac sons
   * into another, removes them, and prepends the products. For example, [2, x, 3(Frac), 5] becomes
   * [3(Frac), 10, x]. Even a single number is replaced by a new Num holding 1 times its value.
   */
  private void sortNumbersIfCoupled() {
    if (coupled) {
      NumType moneVal = new NumType(1, 1);
      NumType mechaneVal = new NumType(1, 1);
      final Vector<Integer> moneNumIndices = new Vector<Integer>();
      final Vector<Integer> mechaneNumIndices = new Vector<Integer>();

      int i;
      for (i = sons.length - 1; i >= 0; i--) {
        if (sons[i].node.isNum()) {
          if (sons[i].op == Op.Times) {
            moneNumIndices.add(new Integer(i));
            moneVal = NumType.Mult(moneVal, ((Num) sons[i].node).GetNumTypeValue());
          } else {
            mechaneNumIndices.add(new Integer(i));
            mechaneVal = NumType.Mult(mechaneVal, ((Num) sons[i].node).GetNumTypeValue());
          }
        }
      }
      boolean killMoneNums = false;
      boolean killMechaneNums = false;
      if (moneNumIndices.size() >= 1) {
        killMoneNums = true;
      }
      if (mechaneNumIndices.size() >= 1) {
        killMechaneNums = true;
      }
      if (killMoneNums && killMechaneNums) {
        for (i = sons.length - 1; i >= 0; i--) {
          if (sons[i].node.isNum()) {
            removeSon(i);
          }
        }
        addFirstSon(new NodeOp(new Num(moneVal), Op.Times));
        addFirstSon(new NodeOp(new Num(mechaneVal), Op.Frac));
      } else if (killMoneNums) {
        // The indices were gathered from high to low, so each removal leaves the indices still
        // waiting to be removed valid.
        for (i = 0; i < moneNumIndices.size(); i++) {
          removeSon(moneNumIndices.get(i));
        }
        addFirstSon(new NodeOp(new Num(moneVal), Op.Times));
      } else if (killMechaneNums) {
        for (i = 0; i < mechaneNumIndices.size(); i++) {
          removeSon(mechaneNumIndices.get(i));
        }
        addFirstSon(new NodeOp(new Num(mechaneVal), Op.Frac));
      }
    }
  }
  /**
   * Appends nop. If the new son and the one before it are both numbers with the same op, their
   * product replaces the earlier son and the new son is removed: [x, 2] swallowing 3 gives [x, 6].
   * Numbers with different ops stay separate. The coupled merge runs only when the chain was
   * empty.
   */
  public boolean swallow(NodeOp nop, INode[] roots) {
    boolean z;
    if (sons.length == 0) {
      z = addSon(nop.node, nop.op);
      if (z && coupled) {
        sortNumbersIfCoupled();
      }
    } else if (!addSon(nop.node, nop.op)) {
      z = false;
    } else if (nop.node.isNum() && sons[sons.length - 2].node.isNum()) {
      if (sons[sons.length - 1].op == sons[sons.length - 2].op) {
        final NumType v0 = ((Num) sons[sons.length - 2].node).GetNumTypeValue();
        final NumType v1 = ((Num) sons[sons.length - 1].node).GetNumTypeValue();
        final NumType m = NumType.Mult(v0, v1);
        MathEngine.replace(new Num(m), sons[sons.length - 2].node, roots);
        removeSon(sons.length - 1);
        z = true;
      } else {
        z = true;
      }
    } else {
      z = true;
    }
    return z;
  }
  @Override
  public boolean isEquivalent(INode node) {
    boolean z = false;
    if (node == null || node.GetNodeType() != this.GetNodeType()) {
    } else {
      final TimesFracChain chain = (TimesFracChain) node;
      if (chain.sons.length != sons.length) {
      } else {
        final Boolean[] used = new Boolean[sons.length];
        int i;
        for (i = 0; i < sons.length; i++) {
          used[i] = false;
        }
        for (i = 0; i < sons.length; i++) {
          boolean found = false;
          for (int j = 0; j < chain.sons.length; j++) {
            if (!used[j]) {
              if (sons[i].op == chain.sons[j].op) {
                if (sons[i].node.isEquivalent(chain.sons[j].node)) {
                  used[j] = true;
                  found = true;
                  break;
                }
              }
            }
          }
          if (!found) {
            return z;
          }
        }
        z = true;
      }
    }
    return z;
  }
  @Override
  public void diff(INode node, Vector diffNodes) {
    if (node == null || node.GetNodeType() != this.GetNodeType()) {
      diffNodes.addElement(this);
    } else {
      final TimesFracChain chain = (TimesFracChain) node;
      // one flag per son of the other chain
      final Boolean[] used = new Boolean[chain.sons.length];
      int i;
      for (i = 0; i < chain.sons.length; i++) {
        used[i] = false;
      }
      for (i = 0; i < sons.length; i++) {
        boolean found = false;
        for (int j = 0; j < chain.sons.length; j++) {
          if (!used[j]) {
            if (sons[i].op == chain.sons[j].op) {
              if (sons[i].node.isEquivalent(chain.sons[j].node)) {
                used[j] = true;
                found = true;
                break;
              }
            }
          }
        }
        if (!found) {
          diffNodes.addElement(sons[i].node);
        }
      }
    }
  }
  /**
   * True for any Frac son, or for a numeric son whose value has a denominator other than 0 or 1,
   * such as the number 2/3.
   */
  public boolean hasFrac() {
    boolean z;
    for (int i = 0; i < sons.length; i++) {
      if (sons[i].op == Op.Frac) {
        z = true;
        return z;
      } else if (sons[i].node.isNum()) {
        final NumType num = ((Num) sons[i].node).GetNumTypeValue();
        if (num.Mechane != 0 && num.Mechane != 1) {
          return true;
        }
      }
    }
    z = false;
    return z;
  }
  @Override
  public boolean addSon(NodeOp nop) {
    boolean z;
    if (nop == null) {
      z = false;
    } else {
      if (nop.node.GetNodeType() == NodeType.frac && nop.node.GetLeft().GetNodeType() == NodeType.num && nop.node.GetLeft().isOne()) {
        nop.op = nop.op == Op.Times ? Op.Frac : Op.Times;
        nop.node = nop.node.GetRight();
      }
      z = super.addSon(nop);
    }
    return z;
  }
  @Override
  public boolean addFirstSon(NodeOp nop) {
    boolean z;
    if (nop == null) {
      z = false;
    } else {
      if (nop.node.GetNodeType() == NodeType.frac && nop.node.GetLeft().GetNodeType() == NodeType.num && nop.node.GetLeft().isOne()) {
        nop.op = nop.op == Op.Times ? Op.Frac : Op.Times;
        nop.node = nop.node.GetRight();
      }
      z = super.addFirstSon(nop);
    }
    return z;
  }
  @Override
  public ChainOp flipSign() {
    if (isOne() || isMinusOne()) {
      return this;
    }

    for (int i = 0; i < sons.length; i++) {
      if (sons[i].node.isNum()) {
        if (sons[i].op == Op.Frac) {
          sons[i].op = Op.Times;
        } else {
          final NumType nt = ((Num) sons[i].node).GetNumTypeValue();
          if (nt.Mechane != 0 && nt.Mechane != 1) {
            final int stam = nt.Mechane;
            nt.Mechane = nt.GetMoneAsFrac();
            nt.Mone = stam;
            nt.IntVal = 0;
            nt.Value = (double) nt.GetMoneAsFrac() / nt.Mechane;
          } else {
            sons[i].op = sons[i].op == Op.Times ? Op.Frac : Op.Times;
          }
        }
      } else {
        sons[i].op = sons[i].op == Op.Times ? Op.Frac : Op.Times;
      }
    }
    return this;
  }
  /**
   * Works on a clone and changes only the ops through getFlippedOp, leaving numeric values and
   * this chain untouched, unlike flipSign.
   */
  public TimesFracChain getFlippedChain() {
    final TimesFracChain res = (TimesFracChain) Clone();
    for (int i = 0; i < res.sons.length; i++) {
      res.sons[i].op = res.sons[i].op.getFlippedOp();
    }
    return res;
  }
  /**
   * Returns the NodeOp objects of the Times sons in chain order; these are the chain's own son
   * objects, not copies.
   */
  public NodeOp[] getMoneElements() {
    final Vector<NodeOp> res = new Vector<NodeOp>();
    for (int i = 0; i < sons.length; i++) {
      if (sons[i].op == Op.Times) {
        res.add(sons[i]);
      }
    }
    final NodeOp[] array = new NodeOp[res.size()];
    return res.toArray(array);
  }
  public NodeOp[] getMechaneElements() {
    final Vector<NodeOp> res = new Vector<NodeOp>();
    for (int i = 0; i < sons.length; i++) {
      if (sons[i].op == Op.Frac) {
        res.add(sons[i]);
      }
    }
    final NodeOp[] array = new NodeOp[res.size()];
    return res.toArray(array);
  }
  /**
   * Returns the nodes themselves, not clones, in chain order.
   */
  public INode[] getMoneNodes() {
    final Vector<INode> res = new Vector<INode>();
    for (int i = 0; i < sons.length; i++) {
      if (sons[i].op == Op.Times) {
        res.add(sons[i].node);
      }
    }
    final INode[] array = new INode[res.size()];
    return res.toArray(array);
  }
  public INode[] getMechaneNodes() {
    final Vector<INode> res = new Vector<INode>();
    for (int i = 0; i < sons.length; i++) {
      if (sons[i].op == Op.Frac) {
        res.add(sons[i].node);
      }
    }
    final INode[] array = new INode[res.size()];
    return res.toArray(array);
  }
  /**
   * Splits cloned sons into a numerator chain and a denominator chain, both stored with Times so
   * the Frac does the division. An empty side is an empty chain that prints "1".
   */
  public Frac getFracClone() {
    final TimesFracChain mone = new TimesFracChain();
    final TimesFracChain mechane = new TimesFracChain();
    for (int i = 0; i < sons.length; i++) {
      if (sons[i].op == Op.Times) {
        mone.addSon(new NodeOp(sons[i].node.Clone(), Op.Times));
      } else {
        mechane.addSon(new NodeOp(sons[i].node.Clone(), Op.Times));
      }
    }
    return new Frac(mone, mechane);
  }
  public int countMoneElements() {
    int count = 0;
    for (int i = 0; i < sons.length; i++) {
      if (sons[i].op == Op.Times) {
        count++;
      }
    }
    return count;
  }
  public int countMechaneElements() {
    int count = 0;
    for (int i = 0; i < sons.length; i++) {
      if (sons[i].op == Op.Frac) {
        count++;
      }
    }
    return count;
  }
  /**
   * Matches node by identity. True only when node is a Times son and no other son is Times: for a
   * with [a, b(Frac)] it is true, for a with [a, b] it is false.
   */
  public boolean isOnlyMone(INode node) {
    boolean found = false;
    for (int i = 0; i < sons.length; i++) {
      if (sons[i].node == node) {
        if (sons[i].op != Op.Times) {
          return false;
        }
        found = true;
      } else if (sons[i].op == Op.Times) {
        return false;
      }
    }
    return found;
  }
  public boolean isOnlyMechane(INode node) {
    boolean found = false;
    for (int i = 0; i < sons.length; i++) {
      if (sons[i].node == node) {
        if (sons[i].op != Op.Frac) {
          return false;
        }
        found = true;
      } else if (sons[i].op == Op.Frac) {
        return false;
      }
    }
    return found;
  }
  @Override
  public boolean doINeedBraces(){
    if(GetParent()==null){
      return false;
    }
    boolean z;
    final INode par = GetParent();
    if (par.GetNodeType() == NodeType.Abs) {
      z = false;
    } else if (par.GetNodeType() == NodeType.plus || par.GetNodeType() == NodeType.minus) {
      z = hasFrac();
    } else if (par.GetNodeType() == NodeType.PlusMinusChain) {
      if (((PlusMinusChain) par).whichSon(this) == 0) {
        z = false;
      } else {
        z = true;
      }
    } else if ((this.GetNodeType() == NodeType.plus || this.GetNodeType() == NodeType.minus || this.GetNodeType() == NodeType.PlusOrMinus)
               && this.GetParent() != null) {
      if (par.GetNodeType() == NodeType.TimesFracChain) {
        final TimesFracChain chain = (TimesFracChain) par;
        if (!chain.isOnlyMechane(this) && !chain.isOnlyMone(this)) {
          z = true;
        } else {
          z = false;
        }
      } else if (par.GetNodeType() == NodeType.times) {
        z = true;
      } else if (par.GetNodeType() == NodeType.exp && par.GetLeft() == this) {
        if (this.GetNodeType() != NodeType.frac) {
          z = true;
        } else {
          z = false;
        }
      } else if (par.GetNodeType() == NodeType.minus && par.GetRight() == this) {
        z = true;
      } else if (par.GetNodeType() == NodeType.PlusMinusChain) {
        final PlusMinusChain chain = (PlusMinusChain) par;
        if (chain.sons[chain.whichSon(this)].op == Op.Minus) {
          if (this.GetNodeType() != NodeType.frac) {
            this.setNeedsBraces(true);
          }
        }
        z = false;
      } else {
        z = super.doINeedBraces();
      }
    } else {
      z = false;
    }
    return z;
  }
  @Override
  public boolean doINeedBracesText(INode par){
                if (par != null && !par.isEqualityOp()) {
      if (par.GetNodeType() == NodeType.exp && par.GetLeft() == this) {
        return true;
      }
    }
    return false;
  }
  /**
   * True when every node is a direct Times son of this chain and their indices span exactly
   * nodes.length slots: indices 2, 3, 4 for three nodes give 4 - 2 = 2, so the result is true. An
   * empty array, or the same node given twice, gives false.
   */
  public boolean areConsecutiveMults(INode[] nodes) {
    boolean z = false;
    int minInd = 100000;
    int maxInd = -1;
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i].GetParent() != this) {
        return z;
      }
      int ind = whichSon(nodes[i]);
      if (sons[ind].op != Op.Times) {
        return z;
      }
      if (ind > maxInd) {
        maxInd = ind;
      }
      if (ind < minInd) {
        minInd = ind;
      }
    }
    if (maxInd - minInd == nodes.length - 1) {
      z = true;
    }
    return z;
  }
  /**
   * Returns -1 when no son carries op.
   */
  public int getFirstInd(Op op) {
    int i;
    for (i = 0; i < sons.length; i++) {
      if (sons[i].op == op) {
        return i;
      }
    }
    i = -1;
    return i;
  }
  public TimesFracChain cloneMone() {
    final TimesFracChain mone = new TimesFracChain();
    for (int i = 0; i < sons.length; i++) {
      if (sons[i].op == Op.Times) {
        mone.addSon(sons[i].node.Clone(), sons[i].op);
      }
    }
    return mone;
  }
  /**
   * Keeps the Frac ops on the cloned sons, so the result stands for 1 over the denominator
   * product, unlike the Times-only denominator built by getFracClone.
   */
  public TimesFracChain cloneMechane() {
    final TimesFracChain mechane = new TimesFracChain();
    for (int i = 0; i < sons.length; i++) {
      if (sons[i].op == Op.Frac) {
        mechane.addSon(sons[i].node.Clone(), sons[i].op);
      }
    }
    return mechane;
  }
}
