/*
 * Lays out and draws a multiplication/division chain as a single row or as a fraction. Sons whose
 * op is Times form the numerator and all others form the denominator, so a denominator exists
 * exactly when some son has a non-Times op. calcInnerSize sets the font on every son, sizes them,
 * measures both rows with skipOp deciding where an op gap appears, and stores OpWidth on the chain
 * node. drawInner reads those sizes and OpWidth, so it must run after calcInnerSize. Hit testing
 * and the drag point are worked out from the sons' displays.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.Engine.MathEngine;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.MathNodes.Num;
import common.MathNodes.Op;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;
import common.Utilities.PointF;
import common.Utilities.Utils;

import java.util.Vector;

/**
 * Display of a *,/ chain.
 * Sons with a '*' op form the numerator, all other sons form the denominator.
 * Without a denominator the chain is drawn in one row, otherwise as a frac with a horizontal line.
 */
public class TimesFracChainDisplay extends BaseNodeDisplay {

    /**
     * getNeedsPadding still reports no padding for a one-son chain, whatever this default is set
     * to.
     */
    public TimesFracChainDisplay(final INode inode) {
        super(inode);
        setNeedsPadding(false); //default - no padding
    }

    // Decides whether the op between two neighbouring items is left out.
    // In coupled chains two num/frac items (or two frac-drawn items) keep their op.
    public static boolean skipOp(final INode iprev, final INode icurr, final boolean coupled) {
        // The mode is read from shared static layout state, so the same pair of nodes can give
        // different answers in interactive and non-interactive layouts.
        final boolean interactive = EquationLayout.interactive;
        boolean res = true;

        //always skip in solver skin (non interactive) if iprev = num, and icurr = var/expr-with-braces
        if (!Utils.isSolverSkin() || interactive || !iprev.isNum() || !icurr.isVar() && !icurr.getNeedsBraces()) {
            // This branch runs unless it is the solver skin, non-interactive, the left item is a
            // number and the right is a variable or braced expression; that case always skips the
            // op. For example, 2 followed by x in a non-interactive solver layout gets no op.
            if (!coupled) {
                // In an uncoupled chain every op is drawn apart from the solver-skin case above.
                res = false;
            } else if (MathEngine.isNumOrFrac(iprev) && MathEngine.isNumOrFrac(icurr)) {
                //both are num/frac --> draw op
                res = false;
            } else if (MathEngine.drawAsFrac(iprev) && MathEngine.drawAsFrac(icurr)) {
                // A coupled pair that is neither both num/frac nor both drawn as frac keeps res
                // true, so the op is dropped.
                res = false;
            }
        }

        // True means callers add no OpWidth and draw no op symbol before icurr.
        return res;
    }

    /**
     * Returns null outside this display's bounds, otherwise the first son, in son order, whose
     * display reports a node at the point, else the chain itself.
     */
    @Override
    public INode getNode(final int x, final int y) {
        final TimesFracChain tfchain = (TimesFracChain) mathNode;

        INode N = tfchain; //default

        if (!isInside(x, y)) return null;

        // In a coupled chain the sons are never returned, even when the point lies on one of them.
        if (tfchain.coupled) return tfchain; //coupled tfchain is handled as a whole

        var res = (INode) null;
        for (int i = 0; i < tfchain.sons.length; i++) {
            res = tfchain.sons[i].node.getDisplay().getNode(x, y);
            if (res != null) {
                N = res; //child will override
                break;
            }
        }

        return N;
    }

    //returns the leaf under the point, or the chain itself if no son has one
    @Override
    public INode getLeaf(final int x, final int y) {
        // Sons are asked first; if none holds a leaf at a point inside this display, the chain
        // itself counts as the leaf.
        final TimesFracChain tfchain = (TimesFracChain) mathNode;

        // Look for leaves under us
        if (isInside(x, y)) {

            for (int i = 0; i < tfchain.sons.length; i++) {
                final INode leaf = tfchain.sons[i].node.getDisplay().getLeaf(x, y);
                if (leaf != null) {
                    return leaf;
                }
            }
            return tfchain;
        }

        return null;
    }


    /**
     * Each dimension of the result is taken from the two rows: width is the wider row, heights are
     * either the single row or the stacked rows with the bar on the row line.
     */
    @Override
    public void calcInnerSize(final boolean preserveBraces) {

        final TimesFracChain tfchain = (TimesFracChain) mathNode;

        //reset before calc
        this.HeightOverRow = 0; this.HeightUnderRow = 0; this.Width = 0;

        final int fontnum = getFontNum();
        // Ops use a font one step smaller than the chain's own font. OpWidth and OpHeight are
        // stored on the chain node, and drawInner reuses OpWidth.
        final FontHolder tfont = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset() - 1);
        tfchain.OpWidth = tfont.stringWidth(Times.getOpString());
        tfchain.OpHeight = 1.4f * tfont.stringWidth("X");

        //all ops are times --> false, else if one has other op --> true, then we have frac
        var fracpresent = false;
        {
            // fracpresent ends true if any son's op is not Times, which is exactly when the
            // denominator list is non-empty.
            for (int i = 0; i < tfchain.sons.length; i++) {
                if (tfchain.sons[i].op != Op.Times) {
                    fracpresent = true;
                }
            }
        }

        final var moneElements = new Vector<INode>();
        final var mechaneElements = new Vector<INode>();
        var i = 0;

        // Each son gets this display's font number before it is sized, so the whole chain is
        // measured in one font.
        for (i = 0; i < tfchain.sons.length; i++) {
            if (tfchain.sons[i].op == Op.Times) moneElements.addElement(tfchain.sons[i].node);
            else mechaneElements.addElement(tfchain.sons[i].node);

            tfchain.sons[i].node.getDisplay().setFontNum(fontnum);
            tfchain.sons[i].node.getDisplay().calcSize(preserveBraces);
        }

        //second pass over the sizes of all sons
        for (i = 0; i < tfchain.sons.length; i++)
            tfchain.sons[i].node.getDisplay().calcSize(preserveBraces);

        final var moneDimensions = new NodeDimensions(0.0f, 0.0f, 0.0f);
        final var mechaneDimensions = new NodeDimensions(0.0f, 0.0f, 0.0f);

        // With no Times son the numerator is measured as a Num 1, the same placeholder drawInner
        // draws, so a chain holding only a divided x sizes as 1 over x.
        if (moneElements.size() == 0) {
            final var o = new Num(1.0);
            o.getDisplay().calcSize(preserveBraces);

            moneDimensions.Width += o.getDisplay().getWidthBruto();
            moneDimensions.HeightOverRow = o.getDisplay().getHeightOverRowBruto();
            moneDimensions.HeightUnderRow = o.getDisplay().getHeightUnderRowBruto();
        } else {
            for (i = 0; i < moneElements.size(); i++) {
                final var o = moneElements.get(i);
                // The first element never has a leading op; between neighbours OpWidth is added
                // only when skipOp says the op is drawn.
                if (i > 0 && false == skipOp(moneElements.get(i - 1), moneElements.get(i), tfchain.coupled)) {
                    moneDimensions.Width += tfchain.OpWidth;
                }
                moneDimensions.Width += o.getDisplay().getWidthBruto();

                // Row heights are maxima over the elements, so the tallest son above and the
                // deepest son below the row line set each row's extent.
                if (moneDimensions.HeightOverRow < o.getDisplay().getHeightOverRowBruto()) moneDimensions.HeightOverRow = o.getDisplay().getHeightOverRowBruto();
                if (moneDimensions.HeightUnderRow < o.getDisplay().getHeightUnderRowBruto()) moneDimensions.HeightUnderRow = o.getDisplay().getHeightUnderRowBruto();
            }
        }
        for (i = 0; i < mechaneElements.size(); i++) {
            final var o = mechaneElements.get(i);
            if (i > 0 && false == skipOp(mechaneElements.get(i - 1), mechaneElements.get(i), tfchain.coupled)) mechaneDimensions.Width += tfchain.OpWidth;
            mechaneDimensions.Width += o.getDisplay().getWidthBruto();

            if (mechaneDimensions.HeightOverRow < o.getDisplay().getHeightOverRowBruto()) mechaneDimensions.HeightOverRow = o.getDisplay().getHeightOverRowBruto();
            if (mechaneDimensions.HeightUnderRow < o.getDisplay().getHeightUnderRowBruto()) mechaneDimensions.HeightUnderRow = o.getDisplay().getHeightUnderRowBruto();
        }

        // Width is the wider of the two rows; a numerator of 40 and a denominator of 25 give 40.
        this.Width = moneDimensions.Width; if (mechaneDimensions.Width > this.Width) this.Width = mechaneDimensions.Width;

        if (fracpresent) {
            // The whole numerator stacks above the row line and the whole denominator below it,
            // each plus VGap, so the bar lies on the row line. For example, numerator heights 10
            // over and 6 under with VGap 2 give HeightOverRow 18.
            this.HeightOverRow = moneDimensions.HeightOverRow + moneDimensions.HeightUnderRow + EquationLayout.VGap;
            this.HeightUnderRow = mechaneDimensions.HeightOverRow + mechaneDimensions.HeightUnderRow + EquationLayout.VGap;

            // A fraction nested deeper than one level gets one more OpWidth of width.
            if (mathNode.getFracLevel() > 1) this.Width += tfchain.OpWidth; //innerfrac --> add '*'
        } else {
            this.HeightOverRow = moneDimensions.HeightOverRow;
            this.HeightUnderRow = moneDimensions.HeightUnderRow;
        }

    }

    @Override
    public void drawInner(final float X, final float Y, final boolean doDraw) {

        // Records X,Y as this display's position before anything is placed.
        setPos(X, Y);

        int i;
        final TimesFracChain tfchain = (TimesFracChain) mathNode;

        //TODO refactor the dublication below in calcInnerSize !

        //split into numerator and denominator
        final var tfont = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset() - 1);
        final var moneNodes = new Vector<INode>();
        final var mechaneNodes = new Vector<INode>();

        for (i = 0; i < tfchain.sons.length; i++) {
            if (tfchain.sons[i].op == Op.Times) {
                moneNodes.addElement(tfchain.sons[i].node);
            } else {
                mechaneNodes.addElement(tfchain.sons[i].node);
            }
        }
        // The placeholder 1 is not a son, so it is sized here in this chain's font before being
        // measured and drawn.
        if (moneNodes.isEmpty()) {
            {
                final var newnum = new Num(1.0);
                newnum.getDisplay().setFontNum(getFontNum()); //inherit font from initial (if defined)
                newnum.getDisplay().calcSize(false);
                moneNodes.addElement(newnum);
            }
        }

        //now sure we have numerator
        final var moneDimensions = new NodeDimensions(0.0f, 0.0f, 0.0f);
        final var mechaneDimensions = new NodeDimensions(0.0f, 0.0f, 0.0f);

        // Row sizes are measured again from the son sizes left by calcInnerSize, using the same
        // skipOp rule, so these widths match the ones that set Width.
        for (i = 0; i < moneNodes.size(); i++)
        {
            final var moneNode = moneNodes.get(i);
            if (i > 0 && false == skipOp(moneNodes.get(i - 1), moneNodes.get(i), tfchain.coupled)) {
                moneDimensions.Width += tfchain.OpWidth;
            }
            moneDimensions.Width += moneNode.getDisplay().getWidthBruto();
            if (moneDimensions.HeightOverRow < moneNode.getDisplay().getHeightOverRowBruto()) moneDimensions.HeightOverRow = moneNode.getDisplay().getHeightOverRowBruto();
            if (moneDimensions.HeightUnderRow < moneNode.getDisplay().getHeightUnderRowBruto())
                moneDimensions.HeightUnderRow = moneNode.getDisplay().getHeightUnderRowBruto();
        }
        for (i = 0; i < mechaneNodes.size(); i++)
        {
            final var mechaneNode = mechaneNodes.get(i);
            if (i > 0 && false == skipOp(mechaneNodes.get(i - 1), mechaneNodes.get(i), tfchain.coupled)) {
                mechaneDimensions.Width += tfchain.OpWidth;
            }
            mechaneDimensions.Width += mechaneNode.getDisplay().getWidthBruto();
            if (mechaneDimensions.HeightOverRow < mechaneNode.getDisplay().getHeightOverRowBruto())
                mechaneDimensions.HeightOverRow = mechaneNode.getDisplay().getHeightOverRowBruto();
            if (mechaneDimensions.HeightUnderRow < mechaneNode.getDisplay().getHeightUnderRowBruto())
                mechaneDimensions.HeightUnderRow = mechaneNode.getDisplay().getHeightUnderRowBruto();
        }

        // The pen colour is set once up front; ops, sons and the bar are drawn after it.
        if (EquationLayout.canvas != null) EquationLayout.canvas.setColor(EquationLayout.pen);

        final var innerFrac = (((TimesFracChain) mathNode).hasFrac()) && (mathNode.getFracLevel() > 1);

        // Without a denominator every son has a Times op, so the sons are drawn left to right in
        // their original order.
        if (mechaneNodes.isEmpty())
            //draw in simple expression layout, NO horiz line
        {
            var currXPos = (int) (X);
            for (i = 0; i < tfchain.sons.length; i++) {
                // Only the first son lands in this empty branch, so sons[i - 1] is read only when
                // i is at least 1.
                if (i == 0 && tfchain.sons[i].op == Op.Times) {
                }
                //we can skip drawing the initial '*'
                else if (false == skipOp(tfchain.sons[i - 1].node, tfchain.sons[i].node, tfchain.coupled)) {
                    if (doDraw && EquationLayout.canvas != null) {
                        EquationLayout.canvas.setFont(tfont);
                        // The op is drawn at the row line (Y + HeightOverRow) minus half the op
                        // font's height.
                        EquationLayout.canvas.drawString(tfchain.sons[i].op.getOpString(), currXPos, (int) (Y + this.HeightOverRow - tfont.getHeight() / 2));
                    }
                    currXPos += tfchain.OpWidth;
                }

                // Each son's top is set so that its own row line falls on the chain's row line.
                tfchain.sons[i].node.getDisplay().drawAt(currXPos, Y + this.HeightOverRow - tfchain.sons[i].node.getDisplay().getHeightOverRowBruto(), doDraw);

                currXPos += tfchain.sons[i].node.getDisplay().getWidthBruto();
            }
        } else //draw in frac layout, WITH horiz line
        {
            //draw numerator
            var currXPos = (int) (X + this.Width / 2 - moneDimensions.Width / 2);
            // The numerator starts at X + (Width - numerator width) / 2, centring it; with Width
            // 40 and a numerator of 30 it starts at X + 5.
            for (i = 0; i < moneNodes.size(); i++) {
                if (i == 0) {
                }
                //we can skip drawing the initial '*'
                else if (false == skipOp(moneNodes.get(i - 1), moneNodes.get(i), tfchain.coupled)) {
                    if (doDraw && EquationLayout.canvas != null) {
                        EquationLayout.canvas.setFont(tfont);
                        EquationLayout.canvas.drawString(Times.getOpString(), currXPos, (int) (Y + moneDimensions.HeightOverRow - tfont.getHeight() / 2));
                    }
                    currXPos += tfchain.OpWidth;
                }

                // The son's top is offset so its row line sits at the numerator's row line,
                // leaving the numerator's lower part plus VGap above the bar.
                moneNodes.get(i).getDisplay().drawAt(currXPos, (int) (this.HeightOverRow + Y - moneDimensions.HeightUnderRow - moneNodes.get(i).getDisplay().getHeightOverRowBruto() - EquationLayout.VGap), doDraw);
                currXPos += moneNodes.get(i).getDisplay().getWidthBruto();
            }


            //draw denominator
            currXPos = (int) (X + this.Width / 2 - mechaneDimensions.Width / 2);
            // The denominator is centred the same way, its row line set so the denominator's lower
            // edge meets the bottom of this display.
            for (i = 0; i < mechaneNodes.size(); i++) {
                if (i == 0) {
                }
                //we can skip drawing the initial '*'
                else if (false == skipOp(mechaneNodes.get(i - 1), mechaneNodes.get(i), tfchain.coupled)) {
                    if (doDraw && EquationLayout.canvas != null) {
                        EquationLayout.canvas.setFont(tfont);
                        EquationLayout.canvas.drawString(Times.getOpString(), currXPos, (int) (Y + this.HeightOverRowBruto + mechaneDimensions.HeightOverRow - tfont.getHeight() / 2));
                    }
                    currXPos += tfchain.OpWidth;
                }

                // Denominator sons are placed even when doDraw is false, like numerator sons.
                mechaneNodes.get(i).getDisplay().drawAt(currXPos, (int) (this.HeightOverRowBruto + Y + this.HeightUnderRow - mechaneDimensions.HeightUnderRow - mechaneNodes.get(i).getDisplay().getHeightOverRowBruto()), doDraw);

                // The cursor moves by the son's full width including its own padding or braces, as
                // the measuring loop counted.
                currXPos += mechaneNodes.get(i).getDisplay().getWidthBruto();


            }
            // The bar runs the full inner width at Y + HeightOverRowBruto, using the device's line
            // width.
            if (doDraw && EquationLayout.canvas != null)
                Utils.drawLine(EquationLayout.canvas, (int) (X), (int) (Y + getHeightOverRowBruto()), (int) (X + getWidth()), (int) (Y + getHeightOverRowBruto()), enumDeviceSize.getInstance().getLineWidth());
        }

    }

    /**
     * A single son supplies its own drag point. Otherwise the first pair i < j with equal ops, not
     * necessarily neighbours, gives the point halfway between the end of son i and the start of
     * son j, on son i's row line. For sons *a, /b, *c that pair is a and c. If no pair shares an
     * op, the chain's centre on its row line is used.
     */
    @Override
    public PointF getDragPoint() {
        final TimesFracChain tfchain = (TimesFracChain) mathNode;
        if (tfchain.sons.length == 1) //single son --> its own drag point
        {
            return tfchain.sons[0].node.getDisplay().getDragPoint();
        }


        for (int i = 0; i < tfchain.sons.length - 1; i++) {
            for (int j = i + 1; j < tfchain.sons.length; j++) {
                if (tfchain.sons[i].op == tfchain.sons[j].op) //if we find 2 sons with equal op - return point between them
                {
                    final float x = (tfchain.sons[i].node.getDisplay().getX() + tfchain.sons[i].node.getDisplay().getWidthBruto() + tfchain.sons[j].node.getDisplay().getX()) / 2.0f;
                    final float y = tfchain.sons[i].node.getDisplay().getY() + tfchain.sons[i].node.getDisplay().getHeightOverRowBruto();
                    return new PointF(x, y);
                }
            }
        }

        //following case - just return our default point -for horizontal line of times
        return new PointF(getX() + getWidthBruto() / 2.0f, getY() + getHeightOverRowBruto());
    }

    /**
     * Distance runs from the centre point of this display to the given point.
     */
    @Override
    public float distFromNode(final int x, final int y) {
        return (float) getCenterPoint().dist(new PointF(x, y));
    }


    /**override default
     * if more than one expr in timesFrac chain --> padding
     */
    @Override
    public boolean getNeedsPadding() {
        // A one-son chain never asks for padding; longer chains use the inherited setting.
        return (((TimesFracChain) mathNode).sons.length > 1) ? super.getNeedsPadding() : false;
    }
}
