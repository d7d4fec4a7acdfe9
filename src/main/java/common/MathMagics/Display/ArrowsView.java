/*
 * Draws a set of equations as coloured bars laid along number lines. The equations are solved
 * first, and nothing is drawn unless every variable value is an integer. Each term becomes a bar
 * whose length is its absolute value times scale, starting where the previous bar ended. The pen
 * drops to a new row whenever a term's sign differs from the one before. draw walks every tree
 * twice over shared static state (pen position, extents, line count, scale): the first pass only
 * measures, and the second draws using a scale and horizontal offset fitted to the drawing area.
 */
package common.MathMagics.Display;

import common.Database.PadLogger;
import common.Display.Scaleable.enumDeviceSize;
import common.Engine.LinearEqSolution;
import common.Engine.MathEngine;
import common.Engine.ReplaceException;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathDisplay.AbsGraphics.RectangleHolder;
import common.MathNodes.EvalNonNumericException;
import common.MathNodes.INode;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Var;
import common.Utilities.Utils;

public class ArrowsView {
    /**
     * minX and maxX hold the leftmost and rightmost pen x reached by any bar. draw resets them
     * before the measuring pass and reads them to fit the scale.
     */
    private static float minX = 0; // keeps minimum x
    private static float maxX = 0;
    private static float minY = 0;
    private static float maxY = 0;
    /**
     * The pen position. Each bar starts at penX, and penX then moves to the bar's far end, so
     * consecutive terms chain end to end.
     */
    private static float penX = 300; // pen X
    private static float penY = 500;
    /**
     * The x at which each side of an equality starts drawing.
     */
    private static float zeroX = 300;
    /**
     * Counts rows: one for each sign change in changeDir and one for each equality separator. draw
     * only paints when the measuring pass counts at most four.
     */
    private static int linesCount = 0; // increased when changing line
    /**
     * Set at the start of each equality side, so changeDir labels the side's first row once before
     * moving down.
     */
    private static boolean firstLine = false; // marks the first line of an equality side
    public static int equalityLineMargin = 170;
    public static float marginLeft = 300;
    public static float marginTop = 350;
    public static boolean visible = false;
    /**
     * draw overwrites this with the fitted scale, so the next call measures with the previous
     * call's scale.
     */
    public static float scale = 30;  // screen length of one unit
    /**
     * Filled by calcScaleAndColors and read by evaluate and varInd, so those two depend on it
     * having succeeded.
     */
    private static LinearEqSolution solution = null; // contains solution for variables.
    private static boolean isIntegerSolution = false;
    /**
     * Indexed by a variable's position in solution.vars for variable bars, and by unit count minus
     * one for number bars.
     */
    private static int colors[] = { 0xffffff ,0xff0000 ,0x9dd500 ,0xc000f0 ,0xf0d400 ,0xa200 ,0x808000 ,0x603000 ,0x60f0 ,0xf09000 };
    private static RectangleHolder drawingArea = null;

    public static void setDrawingArea(RectangleHolder r)
    {
        // Stores a new rectangle built from r's values rather than r itself. Until this is called,
        // draw returns false.
        drawingArea = new RectangleHolder(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    public static RectangleHolder getDrawRectangle()
    {
        return drawingArea;
    }

    public static boolean draw(GraphicsHolder g, INode[] roots) throws ReplaceException, EvalNonNumericException
    {

        // The solve runs first, because it also sets isIntegerSolution.
        if (calcScaleAndColors(roots) && isIntegerSolution && drawingArea != null) {
            zeroX = marginLeft;
            linesCount = 0;
            penY = marginTop;
            penX = marginLeft; // 0  is this position for equations
            minX = penX;
            maxX = penX;
            minY = marginTop;
            maxY = 0;


            // Measuring pass: drawArrows is false, so drawExp only moves the pen and updates minX,
            // maxX and linesCount.
            for (int i = 0; i < roots.length; i++) { // each equality line in equation set
                if (i > 0) {
                    penY += 40; // 40 is height of an arrow line
                }
                drawExp(g, roots[i], 1, false);  // draw the nodes just to calc bounds
            }

            // at most four lines are shown
            if (linesCount <= 4) {
                // penY now marks the bottom of everything measured. It is kept before the pen is
                // reset for the drawing pass.
                maxY = penY; // keep record of max Y from last  drawExp()
                penY = marginTop;
                penX = marginLeft;

                float width = drawingArea.getWidth() - marginLeft * 2;

                // Example: drawing width 1000 and marginLeft 300 give width 400. A measured extent
                // of 600 at scale 30 gives newScale 30*400/600 = 20. The cap keeps short equations
                // from growing past 40 px per unit.
                float newScale = scale * width / (maxX - minX);
                if (newScale > 40)
                    newScale = 40;
                // Starts the drawing pass at the area's height minus the measured height, rescaled
                // by newScale/scale.
                penY = drawingArea.getHeight() - (newScale / scale) * (maxY - minY);
                // Centres the rescaled extent, then shifts right by how far bars went left of
                // marginLeft. Example: width 1000, extent 600 at scale 30 and newScale 20 give
                // 500-200 = 300; with minX 240 this adds 60*20/30 = 40, so zeroX is 340.
                zeroX = drawingArea.getWidth() / 2 - ((maxX - minX) * newScale / scale) / 2 + ((marginLeft - minX) * newScale / scale);
                // Assigned only after the two lines above, which still need the old scale in their
                // ratios.
                scale = newScale;

                for (int i = 0; i < roots.length; i++) { // each equality line in equation set
                    drawExp(g, roots[i], 1, true);
                    penY += 40; // 40 is height of an arrow line
                }
                return true;
            }
        }
        return false;
    }

    private static double evaluate(INode head) throws ReplaceException, EvalNonNumericException
    {
        // An equality has no single value. NaN makes sign return 0.
        if(head.GetNodeType() == NodeType.equal)
            return Double.NaN;
        else
        {
            // Each solved value is substituted into a clone, keeping the returned node as the new
            // root, and the result is evaluated.
            INode copy = head.Clone();
            for(int i=0;i<solution.vars.length;i++)
            {
                copy = MathEngine.assignInSubtree(copy, solution.vars[i].toString(), new Num(solution.values[i]));
            }
            return copy.Eval().Value;
        }
    }

    // return index in solution.vars for given Var node
    // or -1 if not found
    private static int varInd(INode head)
    {
        // Stays -1 for non-variable nodes and for names not found in solution.vars.
        int ind = -1;
        if(head.GetNodeType() == NodeType.var) {
            for (int i = 0; i < solution.vars.length; i++) {
                if (((Var) head).getName().compareTo(solution.vars[i]) == 0) {
                    ind = i;
                    break;
                }
            }
        }
        return ind;
    }


    // moves the pen to a new line and draws the sign labels
    private static void changeDir(int dir, GraphicsHolder g, boolean drawArrows)
    {
        {
            g.setColor(0xFFFFFF); // white
            g.setFont(enumDeviceSize.getLabelFont());
            // Only the first row of a side gets a label for the current direction: + for dir > 0,
            // - otherwise.
            if (firstLine)
            {
                if(drawArrows)
                    g.drawString(dir>0?"+":"-", (int) (minX - 30), (int) (penY + scale / 2));

                firstLine = false;
            }

            linesCount++;
            // Moves down at least 25 px, so rows stay apart even when scale is small.
            penY += Math.max(scale, 25);
            // The new row is labelled with the opposite sign, because a row change always means
            // the sign flipped.
            if(drawArrows)
                g.drawString(dir>0?"-":"+", (int) (minX - 30), (int) (penY + scale / 2));
        }
    }

    // dir - 1 - positive. -1 negative. 0 - not set yet.
    private static int drawExp(GraphicsHolder g, INode head, int dir, boolean drawArrows) throws ReplaceException, EvalNonNumericException
    {
        // Each side starts at zeroX with dir 0, so its first term sets the direction without a row
        // change.
        if(head.GetNodeType() == NodeType.equal)
        {
            penX = zeroX; // small margin from left
            firstLine = true;
            drawExp(g, head.GetLeft(), 0, drawArrows);
            g.setColor(0xFFFFFF); // white
            penX = zeroX; // small margin from left
            // Leaves scale plus 20 px below the left side, puts the separator there, and leaves 20
            // px more before the right side.
            penY += scale;
            penY += 20;
            if(drawArrows)
                g.drawLine(drawingArea.getX() + equalityLineMargin, (int)penY, drawingArea.getX() + drawingArea.getWidth() - equalityLineMargin, (int)penY); // draw line
            linesCount++;
            penY += 20;
            firstLine =true;
            dir = drawExp(g, head.GetRight(), 0, drawArrows);
            penY += scale;
        }
        else if(head.GetNodeType() == NodeType.var) {
            int newDir = getDir(head);
            // A sign change moves to a new row, except at the start of a side, where dir is still
            // 0.
            if (newDir != dir) {
                if (dir != 0)
                    changeDir(dir, g, drawArrows);
                dir = newDir;
            }

            float v = (float) Math.abs(evaluate(head));
            int ind = varInd(head);

            // Example: x = 3 with scale 20 and dir -1 gives newX = penX - 60, a bar running
            // leftwards.
            float newX = penX + (dir * scale * v);

            if(newX > maxX)
                maxX = newX;
            if(newX < minX)
                minX = newX;

            if(drawArrows)
                drawArrowTo(g, newX, colors[ind], head.toFlatString(), false);

            penX = newX;
        }
        else if(head.GetNodeType() == NodeType.num)
        {
            int newDir = getDir(head);
            if(newDir != dir) {
                if(dir != 0)
                    changeDir(dir, g, drawArrows);
                dir = newDir;
            }

            float v = (float)Math.abs(evaluate(head));
            float newX = penX + (dir * scale * v);

            if(newX > maxX)
                maxX = newX;
            if(newX < minX)
                minX = newX;

            if(drawArrows)
                drawArrowTo(g, newX, 0xFFFFFF, head.toFlatString(), true);

            penX = newX;
        }
        else if(head.GetNodeType() == NodeType.minus)
        {
            // A minus with no left child has only its right subtree drawn. The sign flip for the
            // right side comes from getDir walking the parents, not from here.
            if(head.GetLeft() != null)
                dir = drawExp(g, head.GetLeft(), dir, drawArrows);
            dir = drawExp(g, head.GetRight(), dir, drawArrows );
        }
        else if(head.GetNodeType() == NodeType.plus)
        {
            dir = drawExp(g, head.GetLeft(), dir, drawArrows );
            dir = drawExp(g, head.GetRight(), dir, drawArrows );
        }
        else if(head.GetNodeType() == NodeType.PlusMinusChain)
        {
            for(int i=0;i<((PlusMinusChain)head).sons.length;i++)
                dir = drawExp(g, ((PlusMinusChain)head).sons[i].node,dir, drawArrows);
        }
        else if(head.GetNodeType() == NodeType.times)
        {
            // A product is evaluated whole and drawn as one grey bar labelled with its text. Its
            // children are not visited.
            int newDir = getDir(head);
            if(newDir != dir) {
                if(dir != 0)
                    changeDir(dir, g,drawArrows);
                dir = newDir;
            }

            float v = (float)Math.abs(evaluate(head));
            float newX = penX + (dir * scale * v);

            if(newX > maxX)
                maxX = newX;
            if(newX < minX)
                minX = newX;

            if(drawArrows)
                drawArrowTo(g, newX, 0x969696, head.toFlatString(), false);

            penX = newX;
        }
        else if(head.GetNodeType() == NodeType.TimesFracChain)
        {
            int newDir = getDir(head);
            if(newDir != dir) {
                if(dir != 0)
                    changeDir(dir, g,drawArrows);
                dir = newDir;
            }

            float v = (float)Math.abs(evaluate(head));
            float newX = penX + (dir * scale * v);

            if(newX > maxX)
                maxX = newX;
            if(newX < minX)
                minX = newX;

            if(drawArrows)
                drawArrowTo(g, newX, 0x969696, head.toFlatString(), false);

            penX = newX;
        }

        // Node types not handled above draw nothing and pass dir through unchanged.
        return dir;
    }


    private static int getDir(INode node)
    {
        // If evaluation throws, the error is logged and v stays 0, so the direction is 0.
        double v = 0;
        try {
            v = evaluate(node);
        } catch (ReplaceException e) {
            PadLogger.warning(e);
        } catch (EvalNonNumericException e) {
            PadLogger.warning(e);
        }
        int dir = sign(v);

        // if we going up the tree  then we must check if sign is reversed
        // good example: 3*5-(8-3)   5 sign should be -
        // good example: 24-(5+8+6*3)*2  reversed
        INode n =node;
        INode p;
        // Flips the sign once for each ancestor link where the node is the right operand of a
        // minus or a Minus son of a chain. Example: in 10-(4-2), the 2 evaluates positive and is
        // flipped twice, giving +1, while the 4 is flipped once, giving -1.
        while(n!= null)
        {
            p = n.GetParent();
            if(p!= null){
                if(p.GetNodeType() == NodeType.minus) {
                    if(n == p.GetRight())
                        dir = -dir;
                }
                else if(p.GetNodeType() == NodeType.PlusMinusChain) {
                    if(((PlusMinusChain)p).sons[((PlusMinusChain)p).whichSon(n)].op==Op.Minus)
                        dir = -dir;
                }
            }
            n = p;
        }

        return dir;
    }

    private static int sign(double v)
    {
        // NaN fails both comparisons, so it gives 0.
        int ret = 0;
        if(v>0)
            ret = 1;
        else if(v<0)
            ret  = -1;
        return ret;
    }

    // sizeKnown - means the arrow size is known, so separators are drawn too
    private static void drawArrowTo(GraphicsHolder g, float toX, int color, String txt, boolean sizeKnown)
    {
        try {
            // The bar spans between the pen and toX in either direction, so leftward bars are
            // drawn from their left end.
            float mX = Math.min(toX, penX);
            float MX = Math.max(toX, penX);

            g.setColor(0); // black
            g.drawRect((int)mX, (int)penY, (int)(MX-mX), (int)scale);
            if (sizeKnown) {
                // Number of unit cells. Example: a bar 60 px long at scale 20 gives n = 3, filled
                // with colors[2], with dividers at 20 and 40 px from its left end.
                int n = Utils.round((MX - mX) / scale);

                g.setColor(0xFFFFFF);
                if (colors.length >= n)
                    g.setColor(colors[n-1]);
                g.fillRect((int) mX, (int) penY, (int) (MX-mX) ,(int) (scale));
                for (int i = 0; i < n; i++) {
                    if (i > 0) {
                        g.setColor(0);
                        g.drawLine((int) (i * scale + mX),
                                (int) (penY),
                                (int) (i * scale + mX),
                                (int) (penY + scale));
                        g.setColor(color);
                    }
                }
            }
            else {
                // Bars of unknown size are grey with the label centred over the bar's midpoint.
                g.setColor(0x969696);
                g.fillRect((int)mX,(int) penY, (int)(MX-mX), (int)(scale));
                g.setColor(0);
                FontHolder font = enumDeviceSize.getLabelFont();
                g.setFont(font);
                float txtWidth = font.stringWidth(txt);
                g.drawString(txt, (int) ((penX + toX) / 2 - txtWidth / 2), (int) (penY + scale / 2 - font.getHeight() / 2.0F));
            }
            penX = toX;
        }
        catch(Exception ex)
        {
            // Any drawing error is logged and the pen is not moved.
            PadLogger.warning(ex);
        }
    }

    // solution contains array - values for variables (in order of var's appears in equation)
    private static boolean calcScaleAndColors(INode[] roots) {
        try {
            // A non-numeric evaluation during solving counts as no solution.
            solution = MathEngine.solveLinearEquationsSet(roots);
        } catch (EvalNonNumericException e) {
            solution = null;
        }
        if (solution != null) {
            int i;
            // all variables values must be integers
            for (i = 0; i < solution.values.length; i++) {
                if (!solution.values[i].isInt()) {
                    isIntegerSolution = false;
                    return false;
                }
            }

            // Also true when the solution has no values at all.
            isIntegerSolution = true;
            return true;
        }
        return false;
    }
}
