/*
 * Holds an equation as an undo/redo history of EquationStage snapshots. prevRoots is the stack of
 * earlier stages, currentStage is the live one being edited, and nextRoots holds undone stages
 * available for redo. saveRootsForStep pushes a deep clone of the live roots, with their comment,
 * marking, strategy and graph data, onto prevRoots; it then clears those per-step annotations on
 * the live stage and empties the redo stack. undo and redo move stages between the stacks and keep
 * going past stages not tagged manual. Comment, divider and strategy stages are added through the
 * same forced save, and the roots history can be written as newline-separated node strings and
 * parsed back.
 */
package common.Engine;

import common.Display.GraphData;
import common.Engine.Solver.FingerMove;
import common.Engine.Solver.Reason;
import common.Engine.Solver.enumProblemType;
import common.Markings.Marking;
import common.MathNodes.INode;
import common.MathNodes.NodeState;
import common.MathNodes.Op;
import common.Parser.NodeParser;
import common.Parser.NodeSerializer;
import common.Utilities.Utils;

import java.util.Vector;

// this class contains the equation. History of actions (roots), including the current one.
public class Equation {
	/**
	 * Written by setFingerMove only while still null, so the first move recorded stays until the
	 * field is assigned directly.
	 */
	public FingerMove fingerMove = null;

	/**
	 * Set once: setProblemType accepts a value only while this is null, and a null argument clears
	 * it.
	 */
	private enumProblemType problemType = null;

	public EquationStage currentStage = null; // current state of roots
	/**
	 * History stack, oldest first; the last element is the stage directly before currentStage.
	 * Positions here are the stage indexes used by findStageIndex, getPrevStage and the strategy
	 * methods.
	 */
	public Vector<EquationStage> prevRoots = null;
	/**
	 * Redo stack; the last element is the next stage redo restores. It is emptied whenever a new
	 * step is saved.
	 */
	public Vector<EquationStage> nextRoots = null;

	public Equation() {
		currentStage = new EquationStage();
		prevRoots = new Vector<EquationStage>();
		nextRoots = new Vector<EquationStage>();
	}

	/**
	 * Adopts the given stage as the live one without copying it.
	 */
	public Equation(EquationStage stage) {
		this.currentStage = stage;
		this.prevRoots = new Vector<EquationStage>();
		this.nextRoots = new Vector<EquationStage>();
	}

	public Equation(INode root) {
		this();
		this.currentStage.setRoots(new INode[] { root });
		this.currentStage.setRelation(Relation.AND);
	}

	/**
	 * The text may parse into several roots; no relation is set here.
	 */
	public Equation(String text) {
		this();
		this.currentStage.setRoots(NodeParser.Parse(text));
	}

	public Equation(INode[] nodes, Relation relation) {
		this();
		this.currentStage.setRoots(nodes);
		this.currentStage.setRelation(relation);
	}

	/**
	 * Returns false and keeps the existing type when one is already set and value is non-null.
	 * Example: set A gives true, set B gives false and keeps A, set null gives true, then set B
	 * gives true.
	 */
	public boolean setProblemType(enumProblemType value) {
		boolean ret = true;
		if (value == null)
			problemType = null;
		else if (problemType == null)
			problemType = value;
		else
			ret = false;
		return ret;
	}

	public enumProblemType getProblemType() {
		return problemType;
	}

	public boolean canUndo() {
		return (prevRoots.size() > 0);
	}

	/**
	 * Moves stages from prevRoots to nextRoots one at a time and stops at the first restored stage
	 * tagged manual or when history runs out, so a run of automatic steps is undone together.
	 * Example: history [x, m, a] with current c: c and then a go to nextRoots, m becomes current
	 * because it is manual, and [x] remains.
	 */
	public boolean undo() {
		if (canUndo()) {
			do {
				nextRoots.addElement(currentStage);
				currentStage = prevRoots.get(prevRoots.size() - 1);
				prevRoots.removeElementAt(prevRoots.size() - 1);
			}
			while (!currentStage.manual && prevRoots.size() > 0);
			return true;
		}
		return false;
	}

	/**
	 * Restarts from a roots-only copy of the oldest history stage and drops all undo and redo
	 * history; prevRoots must be non-empty, because get(0) throws otherwise.
	 */
	public void clearStages() {
		currentStage = prevRoots.get(0).CloneRootsOnly();
		prevRoots.clear();
		nextRoots.clear();
	}

	public boolean canRedo() {
		return (nextRoots.size() > 0);
	}

	/**
	 * Mirror of undo: it takes stages from the end of nextRoots until the restored stage is manual
	 * or nextRoots is empty. Undo pushed them newest first, so taking from the end restores them
	 * in their original order.
	 */
	public boolean redo() {
		if (canRedo()) {
			do {
				prevRoots.addElement(currentStage);
				currentStage = nextRoots.get(nextRoots.size() - 1);
				nextRoots.remove(nextRoots.size() - 1);
			}
			while (!currentStage.manual && nextRoots.size() > 0);
			return true;
		}
		return false;
	}

	/**
	 * Returns false when there is no history. Otherwise it undoes down to the oldest stage, then
	 * invalidates cached sizes in each root's display subtree and reruns setNeedsBracesRec on it.
	 */
	public boolean reset() {
		boolean ret = true;
		if (!canUndo())
			ret = false;
		else {
			while (canUndo()) {
				undo();
			}

			INode[] currentEqRoots = currentStage.getRoots();
			for (int i = 0; i < currentEqRoots.length; i++) {
				currentEqRoots[i].getDisplay().invalidateSizeSubTree();
				currentEqRoots[i].setNeedsBracesRec(null, true);
			}
		}

		return ret;
	}

	/**
	 * Replaces the whole equation with a fresh stage holding roots and empty history. Relation and
	 * the other stage settings start from a new EquationStage rather than the previous one.
	 */
	public void setRoots(INode[] roots) {
		currentStage = new EquationStage();
		currentStage.setRoots(roots);
		prevRoots = new Vector<EquationStage>();
		nextRoots = new Vector<EquationStage>();
	}

	/**
	 * Inverse of getDataStr. Each non-empty line before the last newline becomes a history stage,
	 * and the text after it becomes the current roots. Example: "A\nB\nC" gives prevRoots [A, B]
	 * and current C. Only roots are restored.
	 */
	public static Equation ParseQuestionData(String data) throws Exception {
		Equation ret = new Equation();
		int start = 0, pos = data.indexOf("\n");
		while (pos > 0) {
			String str = data.substring(start, pos);
			if (str != null && str.length() != 0)
				ret.prevRoots.addElement(new EquationStage(NodeSerializer.NodeFromString(str)));
			start = pos + 1;
			pos = data.indexOf("\n", start);
		}
		ret.currentStage.setRoots(NodeSerializer.NodeFromString(data.substring(start)));
		return ret;
	}

	/**
	 * Writes one line per history stage, oldest first, then the current stage with no trailing
	 * newline. Only roots are serialized, so comments, markings and strategies are not carried.
	 */
	public String getDataStr() {
		String ret = "";
		if (prevRoots != null)
			for (int i = 0; i < prevRoots.size(); i++) {
				String nodeStr = NodeSerializer.NodeToString(prevRoots.get(i).getRoots());
				ret += nodeStr;
				ret += "\n";
			}
		ret += NodeSerializer.NodeToString(currentStage.getRoots());

		return ret;
	}

	public boolean saveRootsForStep() {
		return saveRootsForStep(false);
	}

	/**
	 * When not forced, it skips saving and returns false if history is non-empty and the live
	 * stage is unchanged and equal to the last saved stage, so repeated calls do not duplicate a
	 * step.
	 */
	public boolean saveRootsForStep(boolean forceSave) {
		boolean ret = true;
		if (!forceSave && prevRoots != null && prevRoots.size() > 0 && !currentStage.changed
				&& currentStage.isEqual(prevRoots.get(prevRoots.size() - 1)))
			ret = false;
		else {
			// Roots are cloned with positions so later edits to the live roots do not alter the
			// saved stage; null slots stay null.
			INode[] arr = currentStage.getRoots();
			INode[] clones = new INode[arr.length];

			for (int i = 0; i < arr.length; i++) {
				if (arr[i] != null)
					clones[i] = arr[i].cloneWithPos();
			}
			// The snapshot keeps this step's comment, marking, strategy and graph data. These are
			// then cleared from the live stage, so each belongs to exactly one history entry.
			EquationStage es = new EquationStage(clones, currentStage.getCommentStr(), currentStage.getOp(),
					currentStage.getCommentNodes(), currentStage.commentRootInd, currentStage.getMarking(),
					currentStage.getRelation(), currentStage.getDrawMath(), currentStage.getStrategy(),
					GraphData.Clone(currentStage.graphData));
			// manual is copied before the live flag is reset, so undo and redo stop at this saved
			// stage when the step was tagged manual.
			es.manual = currentStage.manual;
			es.setStageType(currentStage.getStageType());
			prevRoots.addElement(es);
			currentStage.clearComment();
			currentStage.commentRootInd = -1;
			currentStage.setMarking(null);
			currentStage.setStrategy(null);
			currentStage.manual = false;
			// A new step discards any redo branch.
			nextRoots = new Vector<EquationStage>();
			currentStage.changed = false;
		}
		return ret;
	}

	/**
	 * A null reason is recorded as an empty comment.
	 */
	public void setLastComment(Reason reason, Op op, INode node, int commentRootInd) {
		if (reason == null) {
			setLastComment("", op, node, commentRootInd);
		}
		else {
			setLastComment(reason.toString(), op, node, commentRootInd);
		}
	}

	/**
	 * Annotates the most recently saved stage, not the live one, because saveRootsForStep has
	 * already moved the step's comment off currentStage. Does nothing when history is empty.
	 */
	public void setLastComment(String text, Op op, INode node, int commentRootInd) {
		if (!prevRoots.isEmpty()) {
			this.prevRoots.get(prevRoots.size() - 1).setComment(text, op, node);
			prevRoots.get(prevRoots.size() - 1).commentRootInd = commentRootInd;
		}
	}

	public void setLastMarking(Marking m) {
		if (!prevRoots.isEmpty())
			this.prevRoots.get(prevRoots.size() - 1).setMarking(m);
	}

	public EquationStage getFirstStage() {
		return (prevRoots != null && !prevRoots.isEmpty() ? prevRoots.get(0) : currentStage);
	}

	/**
	 * Scans history from the oldest stage for the first one whose math is drawn. Falls back to the
	 * current stage when none is drawn or history is empty, so hidden-math comment stages are
	 * skipped.
	 */
	public EquationStage getFirstMathStage() {
		EquationStage ret;

		if ((prevRoots == null) || (prevRoots.isEmpty()))
			return currentStage;

		int pos = 0;
		ret = prevRoots.get(pos);

		while (!ret.getDrawMath()) {
			pos++;
			if (prevRoots.size() <= pos)
				return currentStage;
			ret = prevRoots.get(pos);
		}

		return ret;
	}

	/**
	 * Undoes the last save by making the newest history stage current again. The stage that was
	 * current is discarded and nextRoots is left as is; history must be non-empty.
	 */
	public void unsaveRootsForStep() {
		currentStage = prevRoots.get(prevRoots.size() - 1);
		prevRoots.remove(prevRoots.size() - 1);
	}

	public int getPrevRootsSize() {
		return (prevRoots == null ? 0 : prevRoots.size());
	}

	public EquationStage getPrevStage() {
		return (prevRoots != null && !prevRoots.isEmpty() ? prevRoots.get(prevRoots.size() - 1) : null);
	}

	public EquationStage getPrevStage(int ind) {
		return (ind >= 0 && prevRoots != null && ind < prevRoots.size() ? prevRoots.get(ind) : null);
	}

	/**
	 * Index 0 has no predecessor and a stage not found gives -1; both return null.
	 */
	public EquationStage getPrevStage(EquationStage stage) {
		int ind = findStageIndex(stage);
		return (ind > 0 ? getPrevStage(ind - 1) : null);
	}

	/**
	 * Also returns null for the current stage, whose index equals getStagesCount, and for a stage
	 * not in this equation.
	 */
	public EquationStage getNextStage(EquationStage stage) {
		EquationStage ret = null;
		try {
			int ind = findStageIndex(stage);
			if (ind >= 0) {
				// The last history index has the current stage after it. Earlier indexes give the
				// next history entry, and the current stage has no successor.
				ret = (ind < getStagesCount() - 1 ? getPrevStage(ind + 1)
						: (ind == getStagesCount() - 1 ? currentStage : null));
			}
		}
		catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * Matches by reference. The current stage gets index prevRoots.size(), one past the last
	 * history entry, so indexes run continuously across history and the live stage. Example: with
	 * three saved stages the current stage is index 3. Any other stage gives -1.
	 */
	public int findStageIndex(EquationStage stage) {
		if (stage != currentStage) {
			for (int i = 0; i < prevRoots.size(); i++) {
				if (prevRoots.get(i) == stage)
					return i;
			}
			return -1;
		}

		if (prevRoots == null)
			return 0;

		return prevRoots.size();
	}

	public INode[] getPrevRoots(int ind) {
		return (ind >= 0 && prevRoots != null && ind < prevRoots.size() ? prevRoots.get(ind).getRoots() : null);
	}

	public INode[] getPrevRoots() {
		return (prevRoots != null && !prevRoots.isEmpty() ? prevRoots.get(prevRoots.size() - 1).getRoots() : null);
	}

	public String getPrevCommentStr() {
		return (prevRoots != null && !prevRoots.isEmpty() ? prevRoots.get(prevRoots.size() - 1).getCommentStr() : null);
	}

	public String getPrevCommentStr(int ind) {
		return (ind >= 0 && prevRoots != null && ind < prevRoots.size() ? prevRoots.get(ind).getCommentStr() : null);
	}

	public int getPrevCommentRootInd(int ind) {
		return (ind >= 0 && prevRoots != null && ind < prevRoots.size() ? prevRoots.get(ind).commentRootInd : -1);
	}

	public Marking getPrevMarking(int ind) {
		return (ind >= 0 && prevRoots != null && ind < prevRoots.size() ? prevRoots.get(ind).getMarking() : null);
	}

	public void pushPrevRoots(INode[] roots) {
		prevRoots.add(new EquationStage(roots));
	}

	public void clearNextRoots() {
		nextRoots = new Vector<EquationStage>();
	}

	/**
	 * Identity match against the live stage's top-level roots only; a node nested inside a root
	 * gives -1.
	 */
	public int getRootInd(INode node) {
		int i;
		for (i = 0; i < currentStage.getRoots().length; i++)
			if (currentStage.getRoots()[i] == node)
				return i;
		return -1;
	}

	/**
	 * Climbs parent links to the top node, bounded to 99 steps. If the bound is hit, time reaches
	 * 0 and -1 is returned. A node 99 levels deep still resolves, but one 100 levels deep does
	 * not.
	 */
	public int getUnderRootInd(INode node) {
		int ret = -1;
		if (node != null) {
			INode node1 = node;
			int time = 100;
			while (node1.GetParent() != null && --time > 0) {
				node1 = node1.GetParent();
			}

			// If found parent root, get index for it.
			if (time != 0)
				ret = getRootInd(node1);
		}
		return ret;
	}

	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		if (prevRoots != null)
			ret.append("prev: ").append(prevRoots.size()).append(" ");
		if (nextRoots != null)
			ret.append("next: ").append(nextRoots.size()).append(" ");
		if (currentStage != null)
			ret.append(currentStage.toString());

		return ret.toString();
	}

	/**
	 * Drops the newest history stage without restoring it; throws when history is empty.
	 */
	public void killPrevStep() {
		prevRoots.removeElementAt(prevRoots.size() - 1);
	}

	/**
	 * True as soon as any history stage or the current stage has a non-null comment string; an
	 * empty string counts.
	 */
	public boolean hasComments() {
		boolean ret = true;
		for (int i = 0; i < prevRoots.size(); i++)
			if (prevRoots.get(i).getCommentStr() != null)
				return ret;
		ret = currentStage.getCommentStr() != null;
		return ret;
	}

	/**
	 * Appends each stage's text in history order and ends with the current stage.
	 */
	public String exportAsText() {

		StringBuilder ret = new StringBuilder();

		for (int i = 0; i < prevRoots.size(); ++i) {
			prevRoots.get(i).exportAsText(ret);
		}

		if (currentStage != null) {
			currentStage.exportAsText(ret);
		}

		return ret.toString();
	}

	/**
	 * Deep-copies all three stacks through EquationStage.Clone; problemType and fingerMove are
	 * left at their defaults in the copy.
	 */
	public Equation Clone() {
		Equation ret = new Equation();
		for (int i = 0; i < prevRoots.size(); i++)
			ret.prevRoots.add(prevRoots.get(i).Clone());
		for (int i = 0; i < nextRoots.size(); i++)
			ret.nextRoots.add(nextRoots.get(i).Clone());
		ret.currentStage = currentStage.Clone();
		return ret;
	}

	/**
	 * Same copy as Clone, but into this instance after discarding its stages; this instance's
	 * problemType and fingerMove are kept.
	 */
	public void copyStagesFrom(Equation e) {
		clear();
		for (int i = 0; i < e.prevRoots.size(); i++)
			prevRoots.add(e.prevRoots.get(i).Clone());
		for (int i = 0; i < e.nextRoots.size(); i++)
			nextRoots.add(e.nextRoots.get(i).Clone());
		currentStage = e.currentStage.Clone();
	}

	private void clear() {
		prevRoots = new Vector<EquationStage>();
		nextRoots = new Vector<EquationStage>();
		currentStage = new EquationStage();
	}

	public void setFingerMove(FingerMove m) { // only if not already set
		if (fingerMove == null)
			fingerMove = m;
	}

	/**
	 * Returns false for an out-of-range index. Otherwise it builds chains on that root, passing
	 * all roots, then removes bogus chains; the result reflects only what that removal reports as
	 * changed or replaced.
	 */
	public boolean sortChains(int rootInd, boolean forceNoChange, boolean ignoreCoupling) {
		boolean ret = false;
		if (rootInd < 0 || rootInd >= currentStage.getRoots().length)
			return ret;
		MathEngine.buildChains(currentStage.getRoots()[rootInd], currentStage.getRoots(), forceNoChange, ignoreCoupling);
		NodeState state = new NodeState();
		currentStage.getRoots()[rootInd].removeBogusChains(currentStage.getRoots(), state);
		if (state.changed || state.replaced)
			ret = true;

		return ret;
	}

	/**
	 * Applies the single-root procedure to every root in order; the result is true if any root
	 * reported a change.
	 */
	public boolean sortChains(boolean forceNoChange, boolean ignoreCoupling) {
		boolean ret = false;
		if (currentStage == null || currentStage.getRoots() == null || currentStage.getRoots().length == 0)
			return ret;
		for (int i = 0; i < currentStage.getRoots().length; i++) {
			MathEngine.buildChains(currentStage.getRoots()[i], currentStage.getRoots(), forceNoChange, ignoreCoupling);
			NodeState state = new NodeState();
			currentStage.getRoots()[i].removeBogusChains(currentStage.getRoots(), state);
			ret |= state.changed || state.replaced;
		}

		return ret;
	}

	/**
	 * Copies every root except the one at ind into an array one shorter and installs it; history
	 * is untouched. Example: [a, b, c] with ind 1 gives [a, c].
	 */
	public boolean removeRootAt(int ind) {
		boolean res = false;
		if (currentStage == null || currentStage.getRoots() == null || ind < 0
				|| ind > currentStage.getRoots().length - 1)
			return res;
		INode[] newRoots = new INode[currentStage.getRoots().length - 1];
    	int j = 0;
		for (int i = 0; i < currentStage.getRoots().length; i++) {
			if (i != ind)
				newRoots[j++] = currentStage.getRoots()[i];
		}
		currentStage.setRoots(newRoots);
		res = true;
		return res;
	}

	/**
	 * ind may equal the current length to append. Slot ind receives root, and j advances only over
	 * existing roots, so [a, b] with ind 1 gives [a, root, b].
	 */
	public boolean insertRootAt(int ind, INode root) {
		boolean res = false;
		if (currentStage == null || currentStage.getRoots() == null || ind < 0
				|| ind > currentStage.getRoots().length)
			return res;
		INode[] newRoots = new INode[currentStage.getRoots().length + 1];
		int j = 0;
		for (int i = 0; i < currentStage.getRoots().length + 1; i++) {
			if (i == ind)
				newRoots[i] = root;
			else
				newRoots[i] = currentStage.getRoots()[j++];
		}
		currentStage.setRoots(newRoots);
		res = true;
		return res;
	}

	/**
	 * Counts history stages only, so the count equals the current stage's index from
	 * findStageIndex.
	 */
	public int getStagesCount() {
		int ret = 0;
		if (prevRoots != null)
			ret += prevRoots.size();

		return ret;
	}

	public boolean contains(INode node) {
		return MathEngine.isInside(node, this);
	}

	public INode find(String guid) {
		return (currentStage == null ? null : currentStage.find(guid));
	}

	/**
	 * Records a comment-only step. The live stage is hidden, commented and force-saved, so the
	 * comment lands on a history entry even when roots are unchanged. The live stage's type and
	 * math visibility are then restored.
	 */
	public void addCommentStage(Reason reason) {
		boolean hasMath = currentStage.getDrawMath();
		enumEquationStageType type = currentStage.getStageType();
		currentStage.hideMath();
		currentStage.setComment(reason.toString(), enumEquationStageType.Default);
		this.saveRootsForStep(true);
		currentStage.setStageType(type);
		if (hasMath)
			currentStage.showMath();
	}

	/**
	 * Same sequence as the Reason-only variant, with the stage type set to Default explicitly
	 * before the forced save.
	 */
	public void addCommentStage(Reason reason, Op op, INode node) {
		boolean hasMath = currentStage.getDrawMath();
		enumEquationStageType type = currentStage.getStageType();
		currentStage.hideMath();
		currentStage.setComment(reason, op, node);
		currentStage.setStageType(enumEquationStageType.Default);
		this.saveRootsForStep(true);
		currentStage.setStageType(type);
		if (hasMath)
			currentStage.showMath();
	}

	public void addCommentStage(Reason reason, Op op, INode[] nodes) {
		boolean hasMath = currentStage.getDrawMath();
		enumEquationStageType type = currentStage.getStageType();
		currentStage.hideMath();
		currentStage.setComment(reason, op, nodes);
		currentStage.setStageType(enumEquationStageType.Default);
		this.saveRootsForStep(true);
		currentStage.setStageType(type);
		if (hasMath)
			currentStage.showMath();
	}

	/**
	 * Inserts a hidden-math comment copy at history index ind, cloned from the stage just before
	 * that position, or from the first or current stage when ind is 0, and clears its strategy.
	 * For ind beyond the history size it appends through addCommentStage and still returns false.
	 * Exceptions are printed and give false.
	 */
	public boolean addCommentStageAt(int ind, Reason reason, Op op, INode node) {
		boolean ret = false;
		EquationStage stage = null;
		try {
			if (prevRoots.size() >= ind) {
				if (ind > 0)
					stage = prevRoots.get(ind - 1);
				else
					stage = prevRoots.size() > 0 ? prevRoots.get(0) : currentStage;
				if (stage != null) {
					stage = stage.Clone();
					prevRoots.insertElementAt(stage, ind);
					stage.setStrategy(null);

					stage.hideMath();
					stage.setComment(reason, op, node);
					stage.setStageType(enumEquationStageType.Default);
					ret = true;
				}
			}
			else
				addCommentStage(reason, op, node);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns false only when there is no current stage or setting the strategy throws.
	 */
	public boolean setStrategy(String text) {
		boolean ret = false;
		try {
			if (currentStage != null) {
				currentStage.setStrategy(text);
				ret = true;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * When a node is given, its flat string replaces the <node> placeholder in the reason text.
	 */
	public boolean setStrategy(Reason strategy, Op op, INode node) {
		boolean ret = false;
		try {
			if (currentStage != null) {
				if (node != null) {
					currentStage.setStrategy(Utils.replace(strategy.toString(), "<node>", node.toFlatString()));
				}
				else {
					currentStage.setStrategy(strategy.toString());
				}
				ret = true;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Targets a history stage by index; returns false for an index outside prevRoots.
	 */
	public boolean addStrategy(int stageInd, String txt) {
		boolean ret = false;
		try {
			EquationStage stage = getPrevStage(stageInd);
			if (stage != null) {
				stage.setStrategy(txt);
				ret = true;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Like the text version, but an index equal to prevRoots.size() addresses the current stage,
	 * matching findStageIndex numbering. A null strategy returns false at once.
	 */
	public boolean addStrategy(int stageInd, Reason strategy, Op op, INode node) {
		boolean ret = false;
		if (strategy == null)
			return ret;
		try {
			EquationStage stage = getPrevStage(stageInd);
			if (stage == null && prevRoots.size() == stageInd) {
				stage = currentStage;
			}
			if (stage != null) {
				if (node != null) {
					stage.setStrategy(Utils.replace(strategy.toString(), "<node>", node.toFlatString()));
				}
				else {
					stage.setStrategy(strategy.toString());
				}
				ret = true;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Searches from newest to oldest for a history stage with a non-empty strategy; the current
	 * stage is not checked.
	 */
	public int getLastStrategyStepIndex() {
		int ret = -1;
		try {
			for (int i = prevRoots.size() - 1; i >= 0; i--) {
				String str = prevRoots.get(i).getStrategy();
				if (str != null && str.length() > 0) {
					return i;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	/**
	 * Force-saves a copy of the live stage typed Divider, then restores the live stage's own type.
	 */
	public void addDividerStage() {
		enumEquationStageType type = currentStage.getStageType();
		currentStage.setStageType(enumEquationStageType.Divider);;
		this.saveRootsForStep(true);
		currentStage.setStageType(type);
	}

	/**
	 * Checks history stages only, using getShowStrategy rather than the strategy text.
	 */
	public boolean hasStrategy() {
		boolean ret = true;
		for (int i = 0; i < prevRoots.size(); i++) {
			if (prevRoots.get(i).getShowStrategy())
				return ret;
		}
		ret = false;
		return ret;
	}

	/**
	 * Counts stages whose math is drawn, across history plus the current stage.
	 */
	public int countMathStages() {
		int ret = 0;
		for (int i = 0; i < prevRoots.size(); i++) {
			ret += (prevRoots.get(i).getDrawMath() ? 1 : 0);
		}
		ret += (currentStage.getDrawMath() ? 1 : 0);
		return ret;
	}

	/**
	 * Once the live stage is saved, undo and redo stop at it.
	 */
	public void tagStageAsManual() {
		currentStage.manual = true;
	}

	public boolean replace(INode newNode, INode oldNode) {
		return MathEngine.replace(newNode, oldNode, currentStage.getRoots());
	}

	/**
	 * True if any history stage or the current stage has type Graph; null history entries are
	 * skipped.
	 */
	public boolean hasGraph() {
		boolean ret = true;
		
		if (prevRoots != null) {
			for (int i = 0; i < prevRoots.size(); i++) {
				if ((prevRoots.get(i) != null) && (prevRoots.get(i).getStageType() == enumEquationStageType.Graph)) {
					return ret;
				}
			}
		}

		ret = (currentStage != null ? currentStage.getStageType() == enumEquationStageType.Graph : false);

		return ret;
	}
}
