/*
 * Holds one step of an equation's worked solution. It stores the roots shown at that step and a
 * comment whose "<node>" placeholder is filled from commentNodes, together with an op, a marking,
 * a relation, a stage type, a strategy and graph data. Setters raise the changed flag, and every
 * constructor clears it. toString gives a compact signature of the stage, exportAsText writes it
 * as readable lines, and isEqual compares two stages field by field and then root by root.
 */
package common.Engine;

import common.Display.GraphData;
import common.Display.enumGraphType;
import common.Engine.Solver.Reason;
import common.Markings.Marking;
import common.MathNodes.INode;
import common.MathNodes.NodeType;
import common.MathNodes.Op;
import common.Utilities.Utils;

public class EquationStage {
	private Relation relation = null;
	private String comment = null;
	private INode[] commentNodes = null;
	private Op op = null;

	private enumEquationStageType stageType = enumEquationStageType.Default;
	private boolean drawMath = true;
	private String strategy = null;
	public GraphData graphData = null;
	/**
	 * Read by isManualStage and copied by Clone; no method here sets it.
	 */
	boolean manual = false;
	/**
	 * Index of the root under which exportAsText prints the comment; -1 matches no root.
	 */
	public int commentRootInd = -1;

	private INode[] roots = null;
	private Marking marking = null;
	
	/* changed = true => this stage was modified */
	boolean changed = false;
	
	public EquationStage() {
		roots = null;
		comment = null;
		op = null;
		commentNodes = null;
		marking = null;
		commentRootInd = -1;
		relation = null;
		drawMath = true;
		strategy = null;
		graphData = null;
		changed = false;
	}
	
	public EquationStage(INode roots[]) {
		this.roots = roots;
		comment = null;
		op = null;
		commentNodes = null;
		marking = null;
		commentRootInd = -1;
		relation = null;
		drawMath = true;
		strategy = null;
		graphData = null;
		changed = false;
	}
	
	public EquationStage(INode roots[], Relation relation) {
		this.roots = roots;
		comment = null;
		op = null;
		commentNodes = null;
		marking = null;
		commentRootInd = -1;
		this.relation = relation;
		drawMath = true;
		strategy = null;
		graphData = null;
		changed = false;
	}

	
	/**
	 * A non-null commentNode is wrapped in a one-element array; a null one leaves commentNodes
	 * null. stageType stays Default and manual stays false.
	 */
	EquationStage(INode roots[], String comment, Op op, INode commentNode, int commentRootInd, 
			Marking marking, Relation relation,  boolean drawMath, String strategy, GraphData graphData) {
		this.comment = comment;
		this.op = op;
		if (commentNode != null) {
			this.commentNodes = new INode[1];
			this.commentNodes[0] = commentNode;
		}
		this.commentRootInd = commentRootInd;
		this.roots = roots;
		this.marking = marking;
		this.relation = relation;
		this.drawMath = drawMath;
		this.strategy = strategy;
		this.graphData = graphData;
		this.changed = false;
	}
	
	EquationStage(INode roots[], String comment, Op op, INode[] commentNodes, int commentRootInd, 
			Marking marking, Relation relation, boolean drawMath, String strategy, GraphData graphData) {
		this.comment = comment;
		this.op = op;
		this.commentNodes = commentNodes;
		this.commentRootInd = commentRootInd;
		this.roots = roots;
		this.marking = marking;
		this.relation = relation;
		this.drawMath = drawMath;
		this.strategy = strategy;
		this.graphData = graphData;
		this.changed = false;
	}

	/**
	 * A strategy counts as shown only when it is non-null and non-empty.
	 */
	public boolean getShowStrategy() {
		return (strategy != null && strategy.length() > 0);
	}
	public boolean isManualStage() { return manual; }
	public String getStrategy() { return strategy==null?"":strategy; }
	public void setStrategy(String strategy) {
		this.strategy = strategy; 
		changed = true;
	}
	public String getCommentStr() { return comment; }
	public Op getOp() { return op; }
	public INode[] getCommentNodes() { return commentNodes; }
	public Relation getRelation() { return relation; }
	public void setRelation(Relation relation) { this.relation = relation; changed = true; }
	public void hideMath() { drawMath = false; changed = true; }
	public void showMath() { drawMath = true; changed = true; }
	
	/**
	 * A null reason stores an empty comment rather than null, so toString and exportAsText still
	 * treat a comment as present. The op and comment nodes are cleared.
	 */
	public void setComment(Reason reason) { 
		if (reason == null) {
			this.comment = "";
		} else {
			this.comment = reason.toString(); 
		}
		this.op = null;
		this.commentNodes = null;
		changed = true;
	}
	public void setComment(Reason reason, Op op, INode opNode) {
		if (reason == null) {
			setComment("", op, opNode);
		} else {
			setComment(reason.toString(), op, opNode);
		}
		changed = true;
	}
	public void setComment(Reason reason, Op op, INode[] opNodes) { 
		if (reason == null) {
			setComment("", op, opNodes);
		} else {
			setComment(reason.toString(), op, opNodes);
		}
		changed = true;
	}
	public void setComment(String comment) {
		this.comment = comment; this.op = null;
		this.commentNodes = null;
		changed = true;
	}
	/**
	 * A null opNode leaves any earlier commentNodes in place, while comment and op are always
	 * replaced.
	 */
	public void setComment(String comment, Op op, INode opNode) {
		this.comment = comment;
		this.op = op;
		if (opNode != null) {
			this.commentNodes = new INode[1];
			this.commentNodes[0] = opNode;
		}
		changed = true;
	}
	/**
	 * As above, a null array keeps the previous comment nodes.
	 */
	public void setComment(String comment, Op op, INode[] nodes) {
		this.comment = comment;
		this.op = op;
		if (nodes != null) {
			this.commentNodes = nodes;
		}
		changed = true;
	}
	/**
	 * changed is raised only when a comment was present, even though op and commentNodes are
	 * always cleared.
	 */
	public void clearComment() {
		if (comment != null) changed = true;
		this.comment = null;
		this.op = null;
		this.commentNodes = null;
	}
	
	/**
	 * Sets the text and the stage type only; op and commentNodes are kept.
	 */
	public void setComment(String comment, enumEquationStageType stageType) {
		this.comment = comment;
		this.stageType = stageType;
		changed = true;
	}
	
	public INode[] getRoots() { return this.roots; }
	public void setRoots(INode[] roots) { this.roots = roots; changed = true; }
	public void setRoots(INode root) { this.roots = new INode[1]; this.roots[0] = root; changed = true; }
	public void setMarking(Marking marking) { this.marking = marking; changed = true; }
	public Marking getMarking() { return this.marking; }
	public void clearMarking() { this.marking = null; changed = true; }
	public enumEquationStageType getStageType() { return stageType; }
	
	/**
	 * Signature format: each root's flat string followed by "|", or just "|" for a null root, when
	 * math is drawn; then the marking, the comment, and "Graph" with its type. Roots A and B with
	 * comment C give "A|B|C".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		if (roots != null && drawMath) {
			for (int i=0; i<roots.length; i++) {
				if (roots[i] != null) sb.append(roots[i].toFlatString());
				sb.append("|");
			}
		}
		if (marking != null) sb.append(marking.toString());
		if (comment != null) sb.append(comment);
		if (stageType == enumEquationStageType.Graph) {
			sb.append("Graph");
			if (graphData!=null && graphData.graphType!=null) {
				sb.append(", ").append(graphData.graphType.toString());
			}
		}
		
		return sb.toString();
	}
	
	
	/**
	 * When math is drawn, roots must be non-null. The comment goes on a tab-indented line under
	 * root commentRootInd. One comment node fills "<node>" with its flat string, and several use
	 * toFlatStrings. Every stage ends with an extra blank line.
	 */
	void exportAsText(StringBuilder sb) {
		if (drawMath) {
			for (int i=0; i<roots.length; i++) {
				if (roots[i] != null) {
					sb.append(roots[i].toFlatString());
					
					if (commentRootInd == i && comment != null) {
						String c = comment;
						if (comment.indexOf("<node>") >= 0 && commentNodes != null) {
							if (commentNodes.length == 1)
								c = Utils.replace(c, "<node>", commentNodes[0].toFlatString());
							else c = Utils.replace(c, "<node>", Utils.toFlatStrings(commentNodes));
						}
						sb.append("\n\t").append(c);
					}
					
					sb.append("\n");
				}
			}
		} else {
			// With math hidden, only the comment is written, and "<node>" is always filled through
			// toFlatStrings.
			if (comment != null) {
				String c = comment;
				if (comment.indexOf("<node>") >= 0 && commentNodes != null)
					c = Utils.replace(c, "<node>", Utils.toFlatStrings(commentNodes));
				sb.append(c);
			}
		}
		sb.append("\n");
	}
	
	/**
	 * Marking, comment nodes and roots are cloned. Relation, op and graphData are shared with the
	 * original, and the changed flag is copied as is.
	 */
	public EquationStage Clone() {
		EquationStage res = new EquationStage();
		res.relation = this.relation;
		res.comment = this.comment;
		res.commentRootInd = this.commentRootInd;
		if (marking != null) res.marking = marking.Clone();
		res.op = this.op;
		if (commentNodes != null) res.commentNodes = (INode[])MathEngine.cloneWithPos(commentNodes);
		if (roots != null) res.roots = (INode[])MathEngine.cloneWithPos(roots);
		res.stageType = this.stageType;
		res.drawMath = this.drawMath;
		res.strategy = this.strategy;
		res.manual = this.manual;
		res.graphData = this.graphData;
		res.changed = this.changed;
		return res;
	}

	
	/** creates a new stage that shares only this stage's roots (no comment, marking or other data) */
	EquationStage CloneRootsOnly() {
		return new EquationStage(this.getRoots());
	}

	public boolean getDrawMath() { return drawMath; }
	/**
	 * Switching to Graph hides the math and drops the comment and strategy. changed is raised only
	 * when the type actually differs.
	 */
	public void setStageType(enumEquationStageType stageType) { 
		if (stageType == enumEquationStageType.Graph) {
			drawMath = false;
			comment = null;
			strategy = null;
		}
		if (this.stageType != stageType) changed = true;
		this.stageType = stageType; 
	}

	public INode find(String ID) {
		return MathEngine.getNodeFromID(ID, getRoots());
	}
	
	/**
	 * Counts roots whose node type is equal; a null roots array gives 0.
	 */
	public int countEqualities() {
		int res;
		if (roots == null) res=0;
		else {
			res=0;
			for (int i=0; i<roots.length; i++) {
				if (roots[i].is(NodeType.equal))
					res++;
			}
		}
		return res;
	}
	
	public int countVars() {
		return MathEngine.getVarsList(roots).size();
	}
	
	public enumGraphType getGraphType() {
		return graphData==null?null:graphData.graphType;
	}

	/**
	 * Compares root count, drawMath, stage type, comment index and text, op identity, comment
	 * nodes, and the marking's type, rootInd and from. It then checks each root pairwise.
	 * Relation, strategy, graphData and manual are not compared.
	 */
	public boolean isEqual(EquationStage stage) {
		if (roots.length == stage.roots.length && drawMath == stage.drawMath && stageType == stage.stageType && 
				commentRootInd == stage.commentRootInd && ((comment==null)==(stage.comment==null)) && 
				(comment==null || comment.compareTo(stage.comment)==0) && op == stage.op && 
				Utils.isEqual(commentNodes, stage.commentNodes) &&
				((marking == null)==(stage.marking == null)) && (marking==null || 
				(marking.getMarkingType() == stage.marking.getMarkingType() && marking.rootInd==stage.marking.rootInd &&
				Utils.isEqual(marking.from, stage.marking.from)))) {
			for (int i=0; i<roots.length; i++) {
				if (!roots[i].isEqual(stage.roots[i])) {
					return false;
				}
			}
			return true;
		} else return false;
	}
}
