/*
 * Chooses where a single formula tree that is too wide for the screen is split into lines.
 * setLineBreaks measures the root and then calls setLinesBreaksRec, which walks the tree with a
 * shared Pos cursor. The cursor moves past each node that fits; where a node does not fit, that
 * node is recorded as a break and a new line starts. Sums and plus-minus chains are entered so
 * that breaks fall between terms, and the two sides of an equation each get their own cursor. The
 * result is left in the static lineBreaks array, which is set to null when roots is null or holds
 * more than one tree.
 */
package common.Display;

import com.codename1.ui.Display;

import common.MathDisplay.BinaryOpDisplay;
import common.MathNodes.INode;
import common.MathNodes.NodeType;
import common.MathNodes.PlusMinusChain;

import java.util.Vector;

public class LineBreak {

	public static INode[] lineBreaks = null;

	public static void setLineBreaks(INode[] roots) {

		if (roots == null || roots.length > 1) {
			lineBreaks = null;
			return;
		}

		INode root = roots[0];

		// Sizes must be computed here, before any getWidthBruto call below.
		root.getDisplay().calcSize(false);

		int width = (int) Display.getInstance().getDisplayWidth();

		Vector<INode> breaks = new Vector<INode>();
		// Estimated line count: a 1000-wide formula on a 480-wide screen gives 1000/480 truncated
		// to 2, plus 1, so 3.
		int targetWidth = (int) (root.getDisplay().getWidthBruto() / width)
				+ 1;

		Pos pos = new Pos(0, 0, targetWidth, 0, width);
		setLinesBreaksRec(root, root, pos, breaks);
		lineBreaks = new INode[breaks.size()];
		breaks.toArray(lineBreaks);
	}

	private static void setLinesBreaksRec(INode root, INode head, Pos pos,
			Vector<INode> breaks) {
		// A node that fits is passed over whole; only overflowing nodes are searched for break
		// points.
		if (!pos.canFit(head.getDisplay().getWidthBruto())) {

			if (head.GetNodeType() == NodeType.PlusMinusChain) {

				PlusMinusChain chain = (PlusMinusChain) head;

				for (int i = 0; i < chain.sons.length; i++) {

					if (pos.canFit(chain.sons[i].node.getDisplay()
							.getWidthBruto())) {
						pos.y += chain.sons[i].node.getDisplay().getWidthBruto();
					} else {

						setLinesBreaksRec(root, chain.sons[i].node, pos, breaks);

						if (!pos.canFit(chain.sons[i].node.getDisplay()
								.getWidthBruto())) {
							// The son is not added when the last break is its ancestor.
							if (breaks.isEmpty()
									|| !breaks.get(breaks.size() - 1)
											.ancesstorOf(chain.sons[i].node)) {
								breaks.add(chain.sons[i].node);
								pos.newLine();
							}
						}
					}
				}
			} else if (head.isEqualityOp()) {

				float lWidth = head.GetLeft().getDisplay().getWidthBruto();
				float rWidth = head.GetRight().getDisplay().getWidthBruto();
				float total = lWidth + rWidth;

				float opWidth = ((BinaryOpDisplay) (head.getDisplay()))
						.getOpWidth();

				float allocatedWidth = pos.maxWidth - opWidth;

				lWidth = allocatedWidth * lWidth / total;
				rWidth = allocatedWidth * rWidth / total;

				setLinesBreaksRec(root, head.GetLeft(), new Pos(0, 0,
						(int) (lWidth), 0, (int) (lWidth)), breaks);

				// If the left side's first break is the left node itself, it could not be split,
				// so it keeps its full width and the right side gets what remains.
				if (breaks.get(0) == head.GetLeft()) {
					breaks.clear();

					lWidth = head.GetLeft().getDisplay().getWidthBruto();
					rWidth = allocatedWidth - lWidth;

				}

				// The right side's lineStart is set after the operator, so its wrapped lines
				// restart there.
				setLinesBreaksRec(root, head.GetRight(), new Pos((int) (lWidth
						+ opWidth), 0, (int) (rWidth),
						(int) (lWidth + opWidth), (int) (rWidth)), breaks);

				if (!breaks.isEmpty()
						&& breaks.get(breaks.size() - 1) == head.GetRight()) {
					breaks.remove(breaks.size() - 1);
				}
			} else if (head.GetNodeType() == NodeType.plus
					|| head.GetNodeType() == NodeType.minus
					&& head.GetLeft() != null) {

				if (!pos.canFit(head.GetLeft().getDisplay().getWidthBruto())) {
					setLinesBreaksRec(root, head.GetLeft(), pos, breaks);
					if (!pos.canFit(head.getDisplay().getWidthBruto())) {
						// The sum is added as a break only when the last recorded break does not
						// lie inside it.
						if (breaks.isEmpty()
								|| !head.ancesstorOf(breaks
										.get(breaks.size() - 1))) {
							breaks.add(head);
							pos.newLine();
						}
					}

				} else {

					// The left operand fits, so the cursor moves past it and only the right
					// operand is searched.
					pos.y += head.GetLeft().getDisplay().getWidthBruto();
					setLinesBreaksRec(root, head.GetRight(), pos, breaks);
				}

			} else {
				breaks.add(head);
				pos.newLine();
			}

		} else {
			pos.y += head.getDisplay().getWidthBruto();
		}

	}

	/**
	 * Cursor for one line region: y is the horizontal offset, lineStart is where wrapped lines
	 * restart, and maxWidth is the room measured from there.
	 */
	static class Pos {
		public int y = 0;
		public int line = 0;
		public int targetWidth = 0;
		private int maxWidth = 0;

		private int lineStart = 0;

		public Pos(int y, int line, int targetWidth, int lineStart, int maxWidth) {
			this.y = y;
			this.line = line;
			this.targetWidth = targetWidth;
			this.maxWidth = maxWidth;
			this.lineStart = lineStart;
		}

		private void newLine() {
			this.y = lineStart;
			line++;
		}

		public boolean canFit(float width) {
			return canFit((int) width);
		}

		public boolean canFit(int width) {
			// The bound is strict: with lineStart 0, maxWidth 480 and y 400, a width of 79 fits
			// but 80 does not.
			return y + width < lineStart + maxWidth;
		}
	}
}
