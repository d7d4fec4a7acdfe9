/*
 * Renders an equation's solution history into raster images, one stage at a time, and can also
 * compose all stages into a single exported picture. createAlignment runs measureStage over every
 * stage to fill one shared HistoryAlignment, so all stages use the same column widths.
 * drawRootsToImages then sizes a stage with calcImageSize and paints it in horizontal slices
 * through drawRootsToImageSlice. That method branches to dividers, graphs and inequality number
 * lines, comment-only stages, or equation rows followed by the markings chosen in drawMarkings.
 * Drawing goes through the shared EquationLayout.canvas and EquationLayout.pen and the
 * MathFontManager font-offset stack, and every push onto that stack is popped in the same method.
 * calcImageSize pushes an EquationLayout draw configuration for each non-divider stage that has
 * roots, and afterSlicesDrawing pops it, so each sized stage must be finished with
 * afterSlicesDrawing exactly once.
 */
package common.Display;

import common.Database.PadLogger;
import common.Display.Scaleable.enumDeviceSize;
import common.Engine.Equation;
import common.Engine.EquationStage;
import common.Engine.MathEngine;
import common.Engine.Solver.Limit;
import common.Engine.Solver.Solvers.InequalitiesSolver;
import common.Engine.Solver.enumInequalityOp;
import common.Engine.Solver.enumProblemType;
import common.Engine.enumEquationStageType;
import common.Engine.enumMarkingType;
import common.Markings.OpenBracesMarking;
import common.Markings.SolvedMarking;
import common.MathDisplay.AbsGraphics.DimensionHolder;
import common.MathDisplay.AbsGraphics.DisplayHolder;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathDisplay.AbsGraphics.ImageHolder;
import common.MathDisplay.AbsGraphics.RectangleHolder;
import common.MathDisplay.BinaryOpDisplay;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.TimesFracChain;
import common.Utilities.PointF;
import common.Utilities.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public class Renderer
{
   /**
    * Stroke width for axis, connector and arrow lines. It is read once when the class loads, so a
    * later enumDeviceSize.setInstance call, such as the one in exportToSingleImage, does not
    * change it.
    */
   private static int lineWidth = enumDeviceSize.getInstance().getLineWidth();
   /**
    * Lazily filled by nextLineImage on its first call and then reused for the life of the class.
    */
   static ImageHolder[] lineImages = null;
   /**
    * Rotating cursor into lineImages. It is pre-incremented before use, so with seven images the
    * first call returns the second image and the sequence then runs 2..7, 1, 2 and so on.
    */
   static int lineImageIndex = 0;
   /**
    * Extra horizontal offset that calcImageSize adds to the start x of any stage with more than
    * one root.
    */
   private static int curlersWidth = 10;
   /**
    * Vertical gap in pixels placed before illustrations, before the Wrong, QED and NoSolution
    * images, and between a single-root equation and its MoveSide marking row. It is public and is
    * read through Renderer.markingGap in calcIllustrationHeight.
    */
   public static int markingGap = 10;

   /**
    * Padding between a solved root and the frame drawn around it by drawResRect. The value is set
    * in the static block below.
    */
   private static int resRectTopMargin;
   private static int resRectRightMargin;
   private static int resRectLeftMargin;
   private static int resRectBottomMargin;

   static
   {
       resRectTopMargin = 12;
       resRectRightMargin = 8;
       resRectLeftMargin = 8;
       resRectBottomMargin = 8;
   }


   /**
    * Returns the on-screen size of the Wrong image, scaled by the ratio of the current device's
    * image factor to the medium device's. For example, with a factor ratio of 2, a 100x40 image
    * measures 50x20. The image is loaded again on every call. measureStage uses this size for
    * Wrong, QED and NoSolution stages alike, and calcImageSize uses it for every non-Default stage
    * type.
    */
   private static DimensionHolder wrongImageDim()
   {
       float factor = enumDeviceSize.getInstance().getDeviceImageFactor() / enumDeviceSize.medium.getDeviceImageFactor();
       ImageHolder image = Utils.loadImage("/Wrong.png");
       return new DimensionHolder((int)(image.getWidth() / factor), (int)(image.getHeight() / factor));
   }


   /**
    * Horizontal spacing left between a marking and the side it sits under: the width of three "X"
    * characters in the given font, but never less than 10 pixels.
    */
   private static int getMarkingSpacingGap(FontHolder font)
   {
        return (int)Math.max(10, font.stringWidth("XXX"));
   }

   /**
    * Returns the next of seven underline images, cycling through them so consecutive MoveSide
    * markings on multi-root stages do not all look the same.
    */
   private static ImageHolder nextLineImage()
   {
       if (lineImages == null)
       {
           lineImages = new ImageHolder[] {
             Utils.loadImage("/line1.png"),
             Utils.loadImage("/line2.png"),
             Utils.loadImage("/line3.png"),
             Utils.loadImage("/line4.png"),
             Utils.loadImage("/line5.png"),
             Utils.loadImage("/line6.png"),
             Utils.loadImage("/line7.png")};
       }

       // The modulo keeps the ever-growing index inside the array. With lineImageIndex at 6, the
       // next call uses 7 % 7 = 0, the first image.
       return lineImages[++lineImageIndex % lineImages.length];
   }
   /**
    * Draws every history stage and then the current stage into a list of slice images in stage
    * order. It returns null when the equation is null or the current stage has no roots. With
    * manualStagesOnly, stages after the first are skipped unless they are manual, and the first
    * stage is always kept.
    */
   public static ImageHolder[] drawHistoryToImages(Equation e, HistoryAlignment alignment, boolean manualStagesOnly)
   {
       if (e == null)
       {
           return null;
       }
       PadLogger.warning("drawHistoryToImages");

       // Without roots on the current stage there is nothing to lay out, so no images are produced
       // at all.
       if (e.currentStage.getRoots() == null || e.currentStage.getRoots().length == 0)
       {
           return null;
       }

       Vector<ImageHolder> resImages = new Vector<ImageHolder>();

       for (int i = 0; i < e.getPrevRootsSize(); i++)
       {
           final EquationStage stage = e.getPrevStage(i);

           // Index 0 is exempt from the manual-only filter, so the starting equation always heads
           // the output.
           if (i > 0 && manualStagesOnly && stage.isManualStage() == false)
           {
               continue;
           }

           // firstStage is true only for index 0, which makes drawRootsToImageSlice paint it in
           // alignment.firstLineColor. lastStage is false here because the current stage is drawn
           // after the loop.
           DrawerRunnable dr = new DrawerRunnable(e,
                                                  stage,
                                                  alignment,
                                                  (i == 0)?true:false,
                                                  false,
                                                  resImages);

           // The runnable appends its slices to resImages itself. Running each runnable through
           // Utils.callSeriallyAndWait before the next one is built keeps resImages in stage
           // order.
           Utils.callSeriallyAndWait(dr);
       }

       // The current stage is drawn last with lastStage true, which suppresses its trailing
       // divider in addStageDivider.
       DrawerRunnable dr = new DrawerRunnable(e,
                                                  e.currentStage,
                                                  alignment,
                                                  false,
                                                  true,
                                                  resImages);

       Utils.callSeriallyAndWait(dr);

       // Copies the collected slices into an array. An empty array is possible if every stage
       // produced no slices.
       ImageHolder res[] = new ImageHolder[resImages.size()];
       resImages.toArray(res);
       return res;
   }


   /**
    * Widens the shared alignment so this stage's content fits. The alignment fields only ever
    * grow, which lets createAlignment fold every stage into common column widths. Graph stages
    * contribute nothing. For other stages the method reserves room for the Wrong image, the
    * strategy text, comments, and the left, middle and right columns of equality roots.
    */
   private static void measureStage(EquationStage stage, HistoryAlignment alignment)
   {
       FontHolder font = MathFontManager.getFont(alignment.getFontNum());
       INode[] proots = stage.getRoots();

       if (stage.getStageType() != enumEquationStageType.Graph)
       {
           // These three stage types draw an image under the math. Half its width is reserved on
           // each side of the equals column so that a centred image also fits in EqualsAligned
           // layouts.
           if (stage.getStageType() == enumEquationStageType.Wrong ||
               stage.getStageType() == enumEquationStageType.QED ||
               stage.getStageType() == enumEquationStageType.NoSolution)
           {
               int wrongImageW = (int)wrongImageDim().getWidth();
               if (alignment.overallWidth < wrongImageW)
               {
                   alignment.overallWidth = wrongImageW;
               }
               if (alignment.mathWidthLeft < wrongImageW / 2)
               {
                   alignment.mathWidthLeft = wrongImageW / 2;
               }
               if (alignment.mathWidthRight < wrongImageW / 2)
               {
                   alignment.mathWidthRight = wrongImageW / 2;
               }
           }

           int markingSpacingGap = getMarkingSpacingGap(font);
           NodeDimensions nd = new NodeDimensions(0f, 0f, 0f);

           // Strategy text is measured only when the global flag, this stage's flag and the
           // current language all allow it. The same three conditions gate drawing in
           // calcImageSize and drawStrategy.
           if (HistoryAlignment.showStrategy)
           {
               if (stage.getShowStrategy())
               {
                   if (isStrategyLanguage())
                   {
                       NodeDimensions strategyDim = getStrategySize(stage, getStrategyFont(alignment), alignment.getStrategyFontNum());
                       if (strategyDim.Width > alignment.overallWidth)
                       {
                           // The +1 makes up for the truncation of the float width, so the stored
                           // width is never narrower than the text.
                           alignment.overallWidth = (int)(strategyDim.Width) + 1;
                       }
                   }
               }
           }

           // The current font offset is saved and measurement runs at offset zero. The offset is
           // restored after the loop, so callers see it unchanged.
           int fontOffset = MathFontManager.getFontOffset();
           MathFontManager.setFontOffset(0);

           for (int k = 0; k < proots.length; k++)
           {
               if (proots[k] != null && proots[k].getDisplay() != null)
               {
                   boolean recursive = false;

                   // Cached sizes are cleared first because the font number is changed next, and
                   // calcSize would otherwise return sizes computed for another font.
                   proots[k].getDisplay().invalidateSizeSubTree();

                   // Subtracting the saved offset sets the node's own font number relative to the
                   // offset that was active before measurement began.
                   proots[k].getDisplay().setFontNum(alignment.getFontNum() - fontOffset);
                   nd = proots[k].getDisplay().calcSize(recursive);

                   // The comment is measured once per root. When math is drawn, the comment sits
                   // beside it and widens only commentsWidth. A comment-only stage spans the image
                   // and widens overallWidth instead.
                   if (alignment.showComments)
                   {
                       NodeDimensions commentsDim = getCommentSize(stage, font, alignment.getFontNum());
                       if (stage.getDrawMath())
                       {
                           if (commentsDim.Width > alignment.commentsWidth)
                           {
                               alignment.commentsWidth = (int)(commentsDim.Width) + 1;
                           }
                       }
                       else
                       {
                           if (commentsDim.Width > alignment.overallWidth)
                           {
                               alignment.overallWidth = (int)(commentsDim.Width) + 1;
                           }
                       }
                   }

                   if (stage.getDrawMath())
                   {
                       // Equality roots are split into a left side, operator and right side, so
                       // that EqualsAligned drawing can line up the operators of every stage in
                       // one column.
                       if (proots[k].isEqualityOp())
                       {
                           NodeDimensions dimR = proots[k].GetRight().getDisplay().calcSize(recursive);
                           float opWidth = ((BinaryOpDisplay)proots[k].getDisplay()).getOpWidth();
                           NodeDimensions dimL = proots[k].GetLeft().getDisplay().calcSize(recursive);

                           float opNodeWidth = 0;
                           float minSideWidth=0;

                           // For adding or subtracting equations, comment node 0 is the resulting
                           // equation drawn below the pair. Each side must fit that result's side
                           // plus a sign width. For example, with opDimL 40, opDimR 30 and a "+"
                           // width of 8, dimL becomes at least 48, dimR at least 38, and
                           // minSideWidth is 40+30+16 = 86.
                           if (stage.getMarking() != null && (
                               stage.getMarking().getMarkingType() == enumMarkingType.AddEquations ||
                               stage.getMarking().getMarkingType() == enumMarkingType.SubtractEquations))
                           {
                               NodeDimensions opDimL = stage.getCommentNodes()[0].GetLeft().getDisplay().calcSize(recursive);
                               NodeDimensions opDimR = stage.getCommentNodes()[0].GetRight().getDisplay().calcSize(recursive);

                               float extra = font.stringWidth("+");
                               if (dimR.Width < (opDimR.Width + extra))
                               {
                                   dimR.Width = opDimR.Width + extra;
                               }
                               if (dimL.Width < (opDimL.Width + extra))
                               {
                                   dimL.Width = opDimL.Width + extra;
                               }
                               minSideWidth = (int)(opDimL.Width + opDimR.Width + 2 * extra);
                           }
                           else
                           {
                               // For other markings with an operator, both sides must fit the
                               // marking drawn beneath them: the operand node, the operator symbol
                               // and the marking gap. For example, a node 30 wide, a symbol 8 wide
                               // and a gap of 24 give minSideWidth 62, and the left column also
                               // adds the 8 for the symbol.
                               if (stage.getCommentNodes() != null && stage.getOp() != null)
                               {
                                   NodeDimensions opNodeDim = stage.getCommentNodes()[0].getDisplay().calcSize(recursive);
                                   opNodeWidth = font.stringWidth(stage.getOp().toString());
                                   minSideWidth =  (int)(opNodeDim.Width) + opNodeWidth + markingSpacingGap;
                               }
                           }

                           // Each column is raised to the larger of the side's own width and the
                           // marking's minimum, plus 1 for truncation.
                           if (Math.max(minSideWidth, dimR.Width) > alignment.mathWidthRight)
                           {
                               alignment.mathWidthRight = (int)Math.max(minSideWidth, dimR.Width) + 1;
                           }
                           if (Math.max(minSideWidth, (dimL.Width +  opNodeWidth)) > alignment.mathWidthLeft)
                           {
                               alignment.mathWidthLeft = (int)Math.max(minSideWidth, dimL.Width + opNodeWidth) + 1;
                           }
                           // The middle column is the operator width itself and is stored without
                           // the +1 rounding.
                           if (opWidth > alignment.mathWidthMid)
                           {
                               alignment.mathWidthMid = (int)opWidth;
                           }
                       }
                       else
                       {
                           // Non-equality roots are not split, so their whole width counts against
                           // the left column only.
                           if ((int)nd.Width > alignment.mathWidthLeft)
                           {
                               alignment.mathWidthLeft = (int)nd.Width + 1;
                           }
                       }
                   }
               }
           }
           MathFontManager.setFontOffset(fontOffset);
       }
   }


   /**
    * Builds the HistoryAlignment shared by all stages of an export. It copies the display options,
    * chooses the alignment method and then measures every history stage plus the current stage.
    * The comment gap is a tenth of the display width, for example 48 pixels on a 480-wide display.
    */
   private static HistoryAlignment createAlignment(final Equation e,
		   int passGap,
		   int fgColor,
		   int bgColor,
		   boolean showComments,
		   boolean showArrows)
   {
	   int fontNum = enumDeviceSize.getMathFontNum();
	   HistoryAlignment alignment = new HistoryAlignment();
	   int commentsGap = DisplayHolder.getDisplayWidth() / 10;
    alignment.gap = commentsGap;
    alignment.passGap = passGap;
    alignment.showArrows = showArrows;
    alignment.showComments = showComments;
    alignment.fontOffset = fontNum - enumDeviceSize.getMathFontNum();

    alignment.margines = enumDeviceSize.getEquationMargines();
    alignment.fgColor = fgColor;
    alignment.bgColor = bgColor;
    // Several roots on the current stage (a system) are left-aligned. A single root aligns stages
    // on their equality operator.
    if (e.currentStage.getRoots().length > 1)
    {
        alignment.alignmentMethod = enumAlignmentMethod.Left;
    }
    else
    {
        alignment.alignmentMethod = enumAlignmentMethod.EqualsAligned;
    }


    // Measurement runs with a font offset of 0 pushed onto the stack, and the matching pop follows
    // the measuring loop.
    MathFontManager.pushFontOffset(0);
    MathFontManager.getFont(fontNum);
    // Widths are zeroed before measuring because measureStage only ever raises them.
    alignment.mathWidthRight = 0;
    alignment.mathWidthLeft = 0;
    alignment.mathWidthMid = 0;
    alignment.commentsWidth = 0;
    alignment.overallWidth = 0;

    for (int j = 0; j < e.getPrevRootsSize(); j++)
    {
        EquationStage stage = e.getPrevStage(j);
        measureStage(stage, alignment);
    }
    measureStage(e.currentStage, alignment);
    MathFontManager.popFontOffset();

    return alignment;
}

   /**
    * Public entry that validates the equation, builds an alignment from the given colours and
    * options, and draws all stages, including non-manual ones. It returns null when the equation,
    * its current stage or that stage's roots are missing.
    */
   public static ImageHolder[] drawHistoryToImagesFixedFont(final Equation e,
                                                            int passGap,
                                                            int fgColor,
                                                            int bgColor,
                                                            boolean showComments,
                                                            boolean showArrows)
   {
       if (e == null || e.currentStage == null || e.currentStage.getRoots() == null)
       {
           return null;
       }

       HistoryAlignment alignment = createAlignment(e, passGap, fgColor, bgColor, showComments, showArrows);

       return drawHistoryToImages(e, alignment, false);
   }


   /**
    * Paints a Graph stage's illustration into the slice at the pen position. Inequality sets
    * become a horizontal number line with one labelled row per limit and a shaded band where every
    * limit holds. Other graphs go to GraphRenderer inside a square. drawCentered places the
    * content around pageWidth/2 instead of at the pen.
    */
   private static void drawIllustrationToSlice(ImageHolder slice,
                                               PointF pen,
                                               int imageHeight,
                                               Equation equation,
                                               EquationStage stage,
                                               HistoryAlignment alignment,
                                               boolean isInequality,
                                               int pageWidth, boolean drawCentered)
   {
       GraphicsHolder imgCanvas = slice.getGraphics();
       // Drawing helpers and node displays paint through EquationLayout.canvas, so it is pointed
       // at this slice before anything is drawn.
       EquationLayout.canvas = imgCanvas;
       EquationLayout.canvas.setAntiAliased(true);
       EquationLayout.canvas.setAntiAliasedText(true);

       if (isInequality)
       {
           MathFontManager.pushFontOffset(0);
           GraphRenderer.Init();

           try
           {
               int limitsSpacing = 5;
               Vector<Limit> limits = InequalitiesSolver.getLimits(stage);

               NumType m = null;
               NumType M = null;
               int[] limitsY = new int[limits.size()];

               // Each limit gets its own row below the pen and a marking gap. Rows are stacked
               // down by 10 pixels plus the height of the limit's value, and the same spacing is
               // mirrored by calcIllustrationHeight. m and M track the smallest and largest limit
               // values.
               int y = (int) pen.y + markingGap;
               for (int i = 0; i < limits.size(); i++)
               {
                   NumType val = limits.get(i).getVal();
                   limitsY[i] = y;
                   if (m == null || m.Value > val.Value)
                   {
                       m = val;
                   }
                   if (M == null || M.Value < val.Value)
                   {
                       M = val;
                   }

                   Num n = new Num(limits.get(i).getVal());
                   n.getDisplay().setFontNum(alignment.getFontNum());
                   NodeDimensions dim = n.getDisplay().calcSize(false);
                   y += (10 + (dim.HeightOverRow + dim.HeightUnderRow));
               }
               // A single limit would give a zero-length range, so 0 is added to it. A limit of 3
               // gives the range 0..3, and a limit of -2 gives -2..0.
               if (limits.size() == 1)
               {
                   if (m == null || m.Value > 0)
                   {
                       m = new NumType(0.0);
                   }
                   if (M == null || M.Value < 0)
                   {
                       M = new NumType(0.0);
                   }
               }

               // The axis lies below the last limit row, so the vertical lines drawn later run
               // upward from the axis to their rows.
               int yAxis = y;

               //Draw axis:
               EquationLayout.canvas.setColor(0);
               // The axis covers 10% to 90% of the usable width. When centred, it spans 90% of
               // that width around the page centre. For example, with availableWidth 500 and
               // pageWidth 800 it runs from 50 to 450, or from 175 to 625 when centred.
               int availableWidth = Math.min((int) slice.getWidth(), DisplayHolder.getDisplayWidth());
               int startAxisX =  (int)(availableWidth * 0.1);
               int stopAxisX = (int)(availableWidth * 0.9);
               if (drawCentered)
               {
                   startAxisX = (int)(pageWidth / 2 - (availableWidth * 0.9) / 2);
                   stopAxisX = (int)(pageWidth / 2 + (availableWidth * 0.9) / 2);
               }

               Utils.drawLine(EquationLayout.canvas, startAxisX, yAxis, stopAxisX, yAxis, lineWidth);
               GraphRenderer.drawArrowH(EquationLayout.canvas, startAxisX, yAxis, false);
               GraphRenderer.drawArrowH(EquationLayout.canvas, stopAxisX, yAxis, true);

               // Values map linearly to x with the range padded by 20% of its span on each side,
               // so the whole axis covers 1.4 spans. With m=0, M=3 and an axis from 50 to 450:
               // span becomes 4.2, factor is about 95.24 and offset about -107.1. So 0 lands near
               // x=107, 3 near x=393, and the padded ends -0.6 and 3.6 land on 50 and 450.
               double span = M.Value - m.Value;
               NumType m1 = new NumType(m.Value - 0.2 * span);
               new NumType(M.Value + 0.2 * span);

               span *= 1.4;
               double factor = (stopAxisX - startAxisX) / span;
               double offset = m1.Value * factor - startAxisX;

               Vector<NumType> dividers = new Vector<NumType>();
               for (int i = 0; i < limits.size(); i++)
               {
                   Limit l = limits.get(i);
                   int x = (int) (l.getVal().Value * factor - offset);

                   dividers.add(l.getVal());

                   // The connector starts circleRad above the axis so it meets the edge of the
                   // point marker drawn on the axis rather than its centre.
                   Utils.drawLine(EquationLayout.canvas, x, yAxis - GraphRenderer.circleRad, x, limitsY[i], lineWidth);

                   boolean goRight = false;
                   // Greater-than limits extend their row line right to the axis end, and
                   // less-than limits extend it left to the axis start. goRight remembers the
                   // direction for the label.
                   if (l.getOp() == enumInequalityOp.GE || l.getOp() == enumInequalityOp.GT)
                   {
                       goRight = true;
                       Utils.drawLine(EquationLayout.canvas, x, limitsY[i], stopAxisX, limitsY[i], lineWidth);
                   }
                   else if (l.getOp() == enumInequalityOp.LE || l.getOp() == enumInequalityOp.LT)
                   {
                       goRight = false;
                       Utils.drawLine(EquationLayout.canvas, x, limitsY[i], startAxisX, limitsY[i], lineWidth);
                   }

                   // Inclusive limits (GE, LE) draw a filled point and strict ones (LT, GT) a
                   // hollow point.
                   if (l.getOp() == enumInequalityOp.GE || l.getOp() == enumInequalityOp.LE)
                   {
                       EquationLayout.canvas.setColor(0);
                       GraphRenderer.drawPoint(EquationLayout.canvas, x, yAxis, true);
                   }
                   else if (l.getOp() == enumInequalityOp.LT || l.getOp() == enumInequalityOp.GT)
                   {
                       EquationLayout.canvas.setColor(0);
                       GraphRenderer.drawPoint(EquationLayout.canvas, x, yAxis, false);
                   }

                   //Draw lines and equality signs:
                   Num n = new Num(l.getVal());
                   // The label is an expression node for the limit's operator. The value becomes
                   // its right operand for rightward rays and its left operand otherwise, and the
                   // node is resized at the alignment font before placement.
                   INode root = enumInequalityOp.getEqualityOp(l.getOp());

                   if (root != null)
                   {
                       if (goRight)
                       {
                           root.SetRight(n);
                       }
                       else
                       {
                           root.SetLeft(n);
                       }
                       root.getDisplay().invalidateSizeSubTree();
                       root.getDisplay().setFontNum(alignment.getFontNum());
                       root.getDisplay().calcSize(false);
                   }

                   // A rightward label starts just past the connector but is pulled left so it
                   // ends at the axis end when it would overflow. A leftward label ends just
                   // before the connector but never starts left of the axis start.
                   if (goRight)
                   {
                       if (stopAxisX < x + limitsSpacing + root.getDisplay().getWidthBruto())
                       {
                           root.getDisplay().drawAt(stopAxisX - root.getDisplay().getWidthBruto(), limitsY[i] + limitsSpacing, true);
                       }
                       else
                       {
                           root.getDisplay().drawAt(x + limitsSpacing, limitsY[i] + limitsSpacing, true);
                       }
                   }
                   else
                   {
                       root.getDisplay().drawAt(Math.max(startAxisX, x - limitsSpacing - root.getDisplay().getWidthBruto()), limitsY[i] + limitsSpacing, true);
                   }
               }

               //Draw background illustration:
               dividers = Utils.sort(dividers);

               // validVec holds validUpTo for each sorted divider value, plus one more entry for
               // the value one past the last divider.
               Vector<Boolean> validVec = new Vector<Boolean>();

               for (int i = 0; i < dividers.size(); i++)
               {
                   NumType val = dividers.get(i);
                   validVec.add(validUpTo(limits, val));
               }
               validVec.add(validUpTo(limits, NumType.add(dividers.get(dividers.size() - 1), new NumType(1, 1))));


               // The shading is drawn at alpha 128 so the axis and points stay visible, and the
               // previous alpha is restored afterwards.
               int alpha = EquationLayout.canvas.getAlpha();
               EquationLayout.canvas.setAlpha(128);
               EquationLayout.canvas.setColor(0x329E00);

               // Fills an 8-pixel band centred on the axis from the previous boundary to each
               // divider, but only for dividers whose validVec entry is true. The first band
               // starts at the axis start.
               int x = startAxisX;
               for (int i = 0; i < dividers.size(); i++)
               {
                   int stopX = (int) (dividers.get(i).Value * factor - offset);
                   if (validVec.get(i))
                   {
                       EquationLayout.canvas.fillRect(x, yAxis - 4, stopX - x, 8);
                   }
                   x = stopX;
               }

               EquationLayout.canvas.setAlpha(alpha);
           }
           catch (Exception e)
           {
               PadLogger.debug(e.toString());
           }

           MathFontManager.popFontOffset();
       }
       else
       {
           // Non-inequality graphs get a square whose side is 80% of the smaller display
           // dimension. For example, a 480x800 display gives 384. The square is placed one marking
           // gap below the pen.
           int H = DisplayHolder.getDisplayHeight();
           int W = DisplayHolder.getDisplayWidth();
           int m = Math.min(H, W);
           int height = (int)(m * 0.8);

           pen.y += markingGap;
           RectangleHolder rect = null;
           if (drawCentered)
           {
               rect = new RectangleHolder(pageWidth / 2 - height / 2,
                                          (int)pen.y, height, height);
           }
           else
           {
               rect = new RectangleHolder((int)pen.x,
                                          (int)pen.y, height, height);
           }
           GraphRenderer gr = new GraphRenderer(rect);
           gr.draw(stage, EquationLayout.canvas, alignment);
       }
   }


   /**
    * Returns true only when every limit accepts the value, and true for an empty list. The check
    * stops at the first limit that rejects it.
    */
   private static boolean validUpTo(Vector<Limit> limits, NumType val)
   {
       boolean valid = true;
       for (int j = 0; j < limits.size(); j++)
       {
           Limit l = limits.get(j);
           if (l.validUpto(val) == false)
           {
               valid = false;
               break;
           }
       }

       return valid;
   }

   /**
    * Predicts the pixel height drawIllustrationToSlice will use, so calcImageSize can reserve it.
    * Inequalities add each limit's number height plus 10, as the drawing rows do, plus an arrow
    * allowance. Any failure yields 0. Other graphs use 80% of the smaller display side plus the
    * marking gap, for example 384 + 10 = 394 on a 480x800 display.
    */
   private static int calcIllustrationHeight(EquationStage stage, boolean isInequality)
   {
       int height = 0;

       if (isInequality)
       {
           // The arrow allowance is 15 pixels scaled by the global image factor relative to the
           // medium device, so a ratio of 1.5 gives 22 pixels.
           float deviceFactor = enumDeviceSize.getGlobalImageFactor() / enumDeviceSize.medium.getDeviceImageFactor();
           int arrowHeight = (int)(15 * deviceFactor);
           int markingGap = Renderer.markingGap;

           try
           {
               Vector<Limit> limits = InequalitiesSolver.getLimits(stage);

               NumType m = null;
               NumType M = null;

               for (int i = 0; i < limits.size(); i++)
               {
                   NumType val = limits.get(i).getVal();
                   if (m == null || m.Value > val.Value)
                   {
                       m = val;
                   }
                   if (M == null || M.Value < val.Value)
                   {
                       M = val;
                   }

                   Num n = new Num(limits.get(i).getVal());
                   NodeDimensions dim = n.getDisplay().calcSize(false);
                   height += (dim.HeightOverRow + dim.HeightUnderRow) + 10;
               }

               double span = M.Value - m.Value;
               NumType m1 = new NumType(m.Value - 0.2 * span);
               NumType M1 = new NumType(M.Value + 0.2 * span);

               span *= 1.4;

               height += arrowHeight;
           }
           catch (Exception e)
           {
               PadLogger.debug(e.toString());
               height = 0;
           }
       }
       else
       {
           int H = DisplayHolder.getDisplayHeight();
           int W = DisplayHolder.getDisplayWidth();
           int m = Math.min(H, W);
           height = (int)(m * 0.8);
           height += Renderer.markingGap;
       }


       return height;
   }

   /**
    * Strategy text is only measured and drawn when the current language is one of these five.
    */
   public static boolean isStrategyLanguage()
       {
           return (Language.getCurrent() == Language.EnglishUS ||
                   Language.getCurrent() == Language.EnglishUK ||
                   Language.getCurrent() == Language.Hebrew ||
                   Language.getCurrent() == Language.French ||
                   Language.getCurrent() == Language.German);
       }

   /**
    * Measures multi-line text in which each "<node>" placeholder stands for a rendered math node.
    * Lines are split on real newlines and on the two-character sequence backslash-n, and each line
    * is at least two font heights tall. The result's over-row height is the tallest node over-row
    * on the first line, and the under-row height is the rest of the total. An empty string
    * measures zero.
    */
   private static NodeDimensions measureStringWithNodes(String str, INode[] nodes, FontHolder font, int fontNum, int gap)
   {
       float height = 0;
       float width = 0;
       float maxHeightOverRow = 0;
       float maxHeightUnderRow = 0;

       MathFontManager.pushFontOffset(0);

       if (str.length() > 0)
       {
           String[] lines = Utils.split(str, new String[] {"\n", "\\n"});
           int nodeInd = 0;

           for (int i = 0; i < lines.length; i++)
           {
               String line = lines[i];
               float w = 0;

               if (nodes == null || line.indexOf("<node>") < 0)
               {
                   w = gap + font.stringWidth(line);
                   height += font.getHeight() * 2;
               }
               else if (nodes.length == 1)
               {
            	   INode repNode = nodes[0];
                   repNode.getDisplay().setFontNum(fontNum);
                   repNode.getDisplay().invalidateSizeSubTree();
                   repNode.getDisplay().calcSize(false);
                   height += Math.max(font.getHeight() * 2, repNode.getDisplay().getHeightBruto());
                   if (i == 0)
                   {
                       maxHeightOverRow = Math.max(maxHeightOverRow, repNode.getDisplay().getHeightOverRowBruto());
                   }
                   if (i == lines.length - 1)
                   {
                       maxHeightUnderRow = Math.max(maxHeightUnderRow, repNode.getDisplay().getHeightUnderRowBruto());
                   }
                   line = Utils.replace(line, "<node>", "");
                   w = gap + font.stringWidth(line) + (int)repNode.getDisplay().getWidthBruto();
               }
               else
               {
                   // With several nodes, placeholders consume nodes in order across all lines and
                   // wrap around with the modulo when there are more placeholders than nodes.
                   int pos = 0;
                   float wNodes = 0;
                   float maxHeight = 0;

                   pos = line.indexOf("<node>", pos);
                   while (pos >= 0)
                   {
                       // Each placeholder is cut out of the line before searching again from the
                       // same position, so the next search finds the following placeholder and the
                       // final line width covers text only.
                       line = line.substring(0, pos) + line.substring(pos + "<node>".length());
                       INode node = nodes[nodeInd % nodes.length];
                       node.getDisplay().setFontNum(fontNum);
                       node.getDisplay().invalidateSizeSubTree();
                       node.getDisplay().calcSize(false);
                       wNodes += node.getDisplay().getWidthBruto();
                       maxHeight = Math.max(maxHeight, node.getDisplay().getHeightBruto());
                       if (i == 0)
                       {
                           maxHeightOverRow = Math.max(maxHeightOverRow, node.getDisplay().getHeightOverRowBruto());
                       }
                       if (i == lines.length - 1)
                       {
                           maxHeightUnderRow = Math.max(maxHeightUnderRow, node.getDisplay().getHeightUnderRowBruto());
                       }
                       // nodeInd is not reset between lines, so the second line continues with the
                       // node after the last one used on the first line.
                       nodeInd ++;

                       pos = line.indexOf("<node>", pos);
                   }
                   height += Math.max(font.getHeight() * 2, maxHeight);
                   w = gap + font.stringWidth(line) + wNodes;
               }
               if (width < w)
               {
                   width = w;
               }
           }
       }

       MathFontManager.popFontOffset();

       // The under-row part is the total stacked height minus the first line's over-row, so over
       // plus under always equals the full height.
       return new NodeDimensions(width, maxHeightOverRow, height - maxHeightOverRow);
   }

   /**
    * Draws text with embedded "<node>" placeholders line by line from the top-left corner at (x,
    * y), alternating text pieces with the nodes they stand for. Nodes are taken in order across
    * lines, wrapping around the array. The returned height is the sum of each line's advance.
    * Callers rely on the height component. The nodes must already be sized, because their bruto
    * dimensions are read and not recalculated here.
    */
   private static DimensionHolder drawStringWithNodes(GraphicsHolder g, int x, int y, int color, String str, INode[] nodes, FontHolder font, int gap)
   {
       MathFontManager.pushFontOffset(0);

       float height = 0;
       float width = 0;

       if (str.length() > 0)
       {
           String[] lines = Utils.split(str, new String[] {"\n", "\\n"});
           int lineY = y;

           int nodeInd = 0;
           for (int i = 0; i < lines.length; i++)
           {
               int penX = x;
               String line = lines[i];

               Vector<String> lineTxts = new Vector<String>();
               Vector<INode> lineNodes = new Vector<INode>();

               int start = 0;
               int end = 0;
               // Splits the line at each placeholder. "a <node> b" gives the texts "a " and " b"
               // and one node, so there is always one more text piece than nodes.
               while (end >= 0)
               {
                   end = line.indexOf("<node>", start);
                   if (end >= 0)
                   {
                       lineTxts.add(line.substring(start, end));
                       start = end + "<node>".length();
                       INode node = nodes[nodeInd % nodes.length];
                       lineNodes.add(node);
                      nodeInd ++;
                      // Keeping nodeInd reduced modulo the array length means it never grows past
                      // the node count, however many placeholders the text holds.
                      nodeInd %= nodes.length;
                   }
                   else
                   {
                       lineTxts.add(line.substring(start));
                   }
               }

               float maxHeightOverRow = 0;
               float maxHeightUnderRow = 0;
               for (int n = 0; n < lineNodes.size(); n++)
               {
                   INode node = lineNodes.get(n);
                   if (maxHeightOverRow < node.getDisplay().getHeightOverRowBruto())
                   {
                       maxHeightOverRow = node.getDisplay().getHeightOverRowBruto();
                   }
                   if (maxHeightUnderRow < node.getDisplay().getHeightUnderRowBruto())
                   {
                       maxHeightUnderRow = node.getDisplay().getHeightUnderRowBruto();
                   }
               }
               // The row line sits at least one font height below the line top, so lines without
               // tall nodes still leave room for the text.
               if (maxHeightOverRow < font.getHeight())
               {
                   maxHeightOverRow = font.getHeight();
               }

               // Alternate text pieces and nodes along the line
               boolean done = false;
               // Each pass draws one text piece and then one node, advancing penX by each width.
               // Because texts outnumber nodes by one, the line starts and ends with text.
               while (done == false)
               {
                   done = true;

                   if (lineTxts.size() > 0)
                   {
                       String txt = lineTxts.get(0);
                       g.setColor(color);
                       g.setFont(font);
                       g.drawString(txt, penX, (int)(lineY + maxHeightOverRow - font.getHeight() / 2));
                       penX = (int)(penX + font.stringWidth(txt));
                       lineTxts.removeElementAt(0);
                       done = false;
                   }

                   if (lineNodes.size() > 0)
                   {
                       INode node = lineNodes.get(0);
                       // The node's top is placed at the row line minus its own over-row height,
                       // so its row line matches the shared row line of the text.
                       node.getDisplay().drawAtTempLoc(penX, lineY + maxHeightOverRow - node.getDisplay().getHeightOverRowBruto(), g, color, -1);
                       penX = (int)(penX + node.getDisplay().getWidthBruto());
                       lineNodes.removeElementAt(0);
                       done = false;
                   }
               }
               // Each line advances by its node height or two font heights, whichever is larger,
               // matching the per-line height used in measureStringWithNodes.
               height += Math.max(font.getHeight() * 2, maxHeightOverRow + maxHeightUnderRow);
               lineY += Math.max(maxHeightOverRow + maxHeightUnderRow, font.getHeight() * 2);
           }
       }

       MathFontManager.popFontOffset();

       return new DimensionHolder((int)width, (int)height);
   }

   /**
    * Computes the pixel size of a stage's image and fills startPoint with the pen origin for
    * drawing it. It returns null when the stage has no roots. For non-divider stages it also
    * pushes an EquationLayout draw configuration and sets the pen and background colours, and
    * afterSlicesDrawing must later pop that configuration. The height adds the same pieces that
    * drawRootsToImageSlice advances the pen through.
    */
   private static DimensionHolder calcImageSize(Equation equation,
                                    EquationStage stage,
                                    EquationStage nextStage,
                                    HistoryAlignment alignment,
                                    boolean firstStage,
                                    boolean lastStage,
                                    PointF startPoint)
   {
       DimensionHolder drawHeight = null;

       if (stage.getRoots() == null || stage.getRoots().length == 0)
       {
           drawHeight = null;
       }
       else
       {
           boolean autoDividers = true;

           // These problem types never get automatic stage dividers. drawRootsToImageSlice applies
           // the same list, so size and drawing agree.
           if (equation.getProblemType() == enumProblemType.GCD ||
               equation.getProblemType() == enumProblemType.Percents ||
               equation.getProblemType() == enumProblemType.GeomLineEq ||
               equation.getProblemType() == enumProblemType.GeomCircleEq)
           {
               autoDividers = false;
           }

           // A non-negative margin sets both start coordinates. Multi-root stages are shifted a
           // further curlersWidth to the right, so a margin of 10 gives x = 20 for a system.
           if (alignment.margines >= 0)
           {
               startPoint.x = alignment.margines;
           }

           if (stage.getRoots().length > 1)
           {
               startPoint.x += curlersWidth;
           }

           if (alignment.margines >= 0)
           {
               startPoint.y = alignment.margines;
           }

           float height = 0;
           float width = 0;

           // A divider stage is just the divider image, as wide as the alignment's image width.
           if (stage.getStageType() == enumEquationStageType.Divider)
           {
               ImageHolder stageDivider = Utils.loadImage("/stage-divider.png");
               height += stageDivider.getHeight();
               drawHeight = new DimensionHolder((int)alignment.getImageWidth(), (int)(stageDivider.getHeight()));
           }
           else
           {
               EquationLayout.pushDrawConfig();

               MathFontManager.setFontOffset(0);
               if (alignment.fgColor >= 0)
               {
                   EquationLayout.pen = alignment.fgColor;
               }
               if (alignment.bgColor >= 0)
               {
                   EquationLayout.unChosenColor = alignment.bgColor;
               }

               // Strategy text is measured with gap 5, the same gap drawStrategy uses, so its
               // reserved height matches the drawn height.
               if (HistoryAlignment.showStrategy && stage.getShowStrategy())
               {
            	   if (isStrategyLanguage())
                   {
                       FontHolder font = getStrategyFont(alignment);

                       String str = stage.getStrategy();
                       int gap = 5;

                       NodeDimensions strategyDim = measureStringWithNodes(str, stage.getCommentNodes(), font, alignment.getFontNum(), gap);

                       height += strategyDim.HeightOverRow + strategyDim.HeightUnderRow;

                       width = Math.max(width, strategyDim.Width);
                   }
               }

               if (stage.getDrawMath() == false)
               {
                   String commentStr = stage.getCommentStr();
                   if (commentStr != null && commentStr.length() > 0)
                   {
                       FontHolder font = getCommentsFont(alignment);

                       NodeDimensions dimComment = measureStringWithNodes(commentStr, stage.getCommentNodes(), font, alignment.getFontNum(), 0);

                       height += dimComment.HeightOverRow + dimComment.HeightUnderRow;

                       width = Math.max(width, dimComment.Width);
                   }
               }
               else
               {

                   // Root heights are summed with one line gap between consecutive non-null roots.
                   // A side comment's nodes can raise a root's over-row or under-row height, as
                   // they do when drawing.
                   int paintedRoots = 0;

                   for (int i = 0; i < stage.getRoots().length; i++)
                   {
                       if (stage.getRoots()[i] != null)
                       {
                           boolean recursive = false;

                           stage.getRoots()[i].getDisplay().invalidateSizeSubTree();

                           MathFontManager.setFontOffset(0);
                           stage.getRoots()[i].getDisplay().setFontNum(alignment.getFontNum());
                           NodeDimensions dim = stage.getRoots()[i].getDisplay().calcSize(recursive);

                           if (dim.Width > width)
                           {
                               width = (int)(dim.Width);
                           }

                           if (paintedRoots > 0)
                           {
                               height += alignment.getLineGap();
                           }
                           paintedRoots++;

                           if (alignment.showComments && (stage.getCommentNodes() != null))
                           {
                               for (int n = 0; n < stage.getCommentNodes().length; n++)
                               {
                                   stage.getCommentNodes()[n].getDisplay().setFontNum(alignment.getFontNum());
                                   NodeDimensions dimComment = stage.getCommentNodes()[n].getDisplay().calcSize(recursive);

                                   if (dimComment.HeightOverRow > dim.HeightOverRow)
                                   {
                                       dim.HeightOverRow = dimComment.HeightOverRow;
                                   }
                                   if (dimComment.HeightUnderRow > dim.HeightUnderRow)
                                   {
                                       dim.HeightUnderRow = dimComment.HeightUnderRow;
                                   }
                               }
                           }

                           height += dim.HeightOverRow + dim.HeightUnderRow;
                        }
                    }

                    // A MoveSide marking on a single equation is drawn as a row below it, so its
                    // operand's height plus the marking gap is reserved.
                    if (stage.getRoots().length == 1 && alignment.showArrows && stage.getMarking() != null)
                    {
                        if (stage.getMarking().getMarkingType() == enumMarkingType.MoveSide)
                        {
                            INode opNode = stage.getCommentNodes()[0];
                            if (opNode != null)
                            {
                                opNode.getDisplay().invalidateSizeSubTree();
                                opNode.getDisplay().setFontNum(alignment.getFontNum());
                                NodeDimensions dim = opNode.getDisplay().calcSize(false);

                                height += dim.HeightOverRow + dim.HeightUnderRow + markingGap;
                            }
                        }
                    }
                    //Drawing Wrong marking:
                    if (stage.getStageType() != enumEquationStageType.Default)
                    {
                        height += markingGap;
                        height += wrongImageDim().getHeight();
                    }

                    //Stage markings - last card:
                    if (stage.getMarking() != null)
                    {
                        if (stage.getMarking().getMarkingType() == enumMarkingType.Assign && stage.getRoots().length > 1)
                        {
                            height += alignment.getLineGap();
                        }
                        else if (stage.getMarking().getMarkingType() == enumMarkingType.OpenBraces)
                        {
                            height += alignment.getLineGap();
                        }
                        else if (stage.getMarking().getMarkingType() == enumMarkingType.AddEquations || stage.getMarking().getMarkingType() == enumMarkingType.SubtractEquations)
                        {

                            INode opNode = stage.getCommentNodes()[0];

                            opNode.getDisplay().invalidateSizeSubTree();
                            opNode.getDisplay().setFontNum(alignment.getFontNum());
                            opNode.getDisplay().calcSize(false);

                            height += getMarkingSpacingGap(MathFontManager.getFont(alignment.getFontNum())) + opNode.getDisplay().getHeightBruto();
                        }
                        else if (stage.getMarking().getMarkingType() == enumMarkingType.Solved)
                        {
                            height += SolvedMarking.topGap;
                        }
                    }
               }

               int minWidth = 0;

               // Graph stages add the illustration height and need a minimum width of 80% of the
               // display width.
               if (stage.getStageType() == enumEquationStageType.Graph)
               {
                     boolean isInequality = MathEngine.isInequalitiesSet(stage);
                     MathEngine.isQuadraticEquation(equation.getFirstStage());

                     height += markingGap;
                     height += calcIllustrationHeight(stage, isInequality);

                     minWidth = (int)(DisplayHolder.getDisplayWidth() * 0.8);
               }

               // When a divider will be drawn at the bottom of the image, its height is added here
               // so it does not cover the content.
               if (addStageDivider(stage,
                                   nextStage,
                                   autoDividers,
                                   lastStage))
               {
                   height += Utils.loadImage("/stage-divider.png").getHeight();
               }
               // Content narrower than the minimum is centred by shifting the start x. For
               // example, with minWidth 384, width 200 and image width 300, the shift is max(0,
               // 192 - 150) = 42.
               if (width < minWidth)
               {
                   startPoint.x += Math.max(0, (minWidth / 2) - (Math.max(width, alignment.getImageWidth()) / 2));
                   width = minWidth;
               }

               if (alignment.overallWidth > (int)width)
               {
                   width = alignment.overallWidth;
               }

               // Without a measured math width, the image is just large enough for the start
               // offset plus the content. Otherwise it is at least the alignment's image width,
               // and its height gets a margin above and below: margines 10 and height 100 give
               // 120.
               if (alignment.getMathWidth() <= 0)
               {
                   drawHeight = new DimensionHolder((int)(startPoint.x + width),(int)(startPoint.y + height));
               }
               else
               {
                   drawHeight = new DimensionHolder((int)Math.max(width, alignment.getImageWidth()), (int)(alignment.margines * 2 + height));
               }
           }
       }

       return drawHeight;
   }

   /**
    * Decides whether a divider image goes at the bottom of this stage. There is never a divider on
    * or next to a Graph stage, after the last stage, or when automatic dividers are off. Otherwise
    * a divider separates two math-drawing stages when either of them has more than one root.
    */
   public static boolean addStageDivider(EquationStage stage,
                                          EquationStage nextStage,
                                          boolean autoDividers,
                                          boolean isLastStage)
   {
       if (stage == null || (stage != null && stage.getStageType() == enumEquationStageType.Graph) ||
           (nextStage != null && nextStage.getStageType() == enumEquationStageType.Graph))
       {
           return false;
       }
       
       if (isLastStage)
       {
           return false;
       }

       if (autoDividers &&
               ((stage.getRoots().length > 1 && stage.getDrawMath() && nextStage != null && nextStage.getDrawMath()) ||
                (nextStage != null && nextStage.getRoots().length > 1 && stage.getDrawMath() && nextStage.getDrawMath())))
       {
           return true;
       }
       
       return false;
   }

   /**
    * Strategy text uses the strategy font size, except in Hebrew, where the question text font is
    * used instead.
    */
   private static FontHolder getStrategyFont(HistoryAlignment alignment)
   {
       FontHolder font = MathFontManager.getFont(alignment.getStrategyFontNum());
       if (Language.getCurrent() == Language.Hebrew)
       {
           font = enumDeviceSize.getQuestionTextFont();
       }
       return font;
   }

   /**
    * Comments use the math font size, except in Hebrew, where the question text font is used
    * instead.
    */
   private static FontHolder getCommentsFont(HistoryAlignment alignment)
   {
       FontHolder font = MathFontManager.getFont(alignment.getFontNum());
       if (Language.getCurrent() == Language.Hebrew)
       {
           font = enumDeviceSize.getQuestionTextFont();
       }
       return font;
   }



   /**
    * Paints one stage into an image slice, starting at pen, and advances pen.y past what it drew.
    * drawRootsToImages gives each successive slice a pen y that is lower by the height already
    * used, so the whole stage is laid out at a negative offset and only the band that falls inside
    * the slice appears. imageHeight is the full stage height and places the bottom divider.
    */
   private static void drawRootsToImageSlice(ImageHolder slice,
                                    PointF pen,
                                    int imageHeight,
                                    Equation equation,
                                    EquationStage stage,
                                    EquationStage nextStage,
                                    HistoryAlignment alignment,
                                    int pageWidth,
                                    boolean drawCentered,
                                    boolean firstStage,
                                    boolean lastStage)
   {
       ImageHolder stageDivider = Utils.loadImage("/stage-divider.png");


       GraphicsHolder imgCanvas = slice.getGraphics();

       EquationLayout.canvas = imgCanvas;

       boolean autoDividers = true;

       if (equation.getProblemType() == enumProblemType.GCD ||
           equation.getProblemType() == enumProblemType.Percents ||
           equation.getProblemType() == enumProblemType.GeomLineEq ||
           equation.getProblemType() == enumProblemType.GeomCircleEq)
       {
           autoDividers = false;
       }
       EquationLayout.canvas.setAntiAliased(true);
       EquationLayout.canvas.setAntiAliasedText(true);
       
       // With a background colour set, the slice is filled from the pen y down, which covers the
       // full slice whenever pen.y is zero or negative.
       if (alignment.bgColor >= 0)
       {
          imgCanvas.setColor(alignment.bgColor);
          imgCanvas.fillRect(0, (int)pen.y, (int)slice.getWidth(), (int)(slice.getHeight() - pen.y));
       }

       enumEquationStageType stageType = stage.getStageType();

       // Divider stages stretch the divider image across the slice, inset by the margin on both
       // sides.
       if (stageType == enumEquationStageType.Divider)
       {
           EquationLayout.canvas.drawImage(stageDivider, alignment.margines, (int)pen.y, (int)(slice.getWidth() - 2 * alignment.margines), (int)(stageDivider.getHeight()));
       }
       else if (stageType == enumEquationStageType.Graph)
       {
           boolean isInequality = MathEngine.isInequalitiesSet(stage);
           MathEngine.isQuadraticEquation(equation.getPrevStage(0));

           drawIllustrationToSlice(slice,
                          pen,
                          imageHeight,
                          equation,
                          stage,
                          alignment,
                          isInequality,
                          pageWidth, drawCentered);
       }
       else if (stage.getDrawMath() == false)
       {
           if (HistoryAlignment.showStrategy)
           {
               if (isStrategyLanguage())
               {
                   drawStrategy(EquationLayout.canvas, pen, MathFontManager.getFontOffset(), stage, alignment);
               }
           }

           float maxHeightOverRowBruto = 0;
           float maxHeightUnderRowBruto = 0;

           if (stage.getCommentNodes() != null)
           {
            for (int i = 0; i < stage.getCommentNodes().length; i++)
            {
                stage.getCommentNodes()[i].getDisplay().invalidateSizeSubTree();
                stage.getCommentNodes()[i].getDisplay().calcSize(false);
                float over = stage.getCommentNodes()[i].getDisplay().getHeightOverRowBruto();
                if (over > maxHeightOverRowBruto)
                {
                    maxHeightOverRowBruto = over;
                }
                float under = stage.getCommentNodes()[i].getDisplay().getHeightUnderRowBruto();
                if (under > maxHeightUnderRowBruto)
                {
                    maxHeightUnderRowBruto = under;
                }
            }
           }

           FontHolder font = getCommentsFont(alignment);
           int yLine = (int)(pen.y + ((stage.getCommentNodes() == null)?(font.getHeight()):(maxHeightOverRowBruto)));
           int color = 0x000000;
           drawComment(EquationLayout.canvas, (int)pen.x, yLine, font, color, alignment, stage);

           if (stage.getCommentNodes() == null)
           {
               pen.y = yLine + font.getHeight();
           }
           else
           {
               pen.y = yLine + maxHeightUnderRowBruto;
           }

           if (addStageDivider(stage,
               nextStage,
               autoDividers,
               lastStage))
           {
               // The divider goes at the bottom of the full stage height, inside the space
               // calcImageSize reserved for it.
               EquationLayout.canvas.drawImage(stageDivider, 0, imageHeight - stageDivider.getHeight(), slice.getWidth(), stageDivider.getHeight());
           }
       }
       else //draw math
       {
           if (HistoryAlignment.showStrategy)
           {
               if (isStrategyLanguage())
               {
                   drawStrategy(EquationLayout.canvas, pen, MathFontManager.getFontOffset(), stage, alignment);
               }
           }

           // The comment nodes' tallest over-row and under-row heights are read from sizes already
           // computed in calcImageSize. They are used to give the comment's row enough height.
           float maxHeightOverRow = 0;
           float maxHeightUnderRow = 0;
           if (alignment.showComments && (stage.getCommentNodes() != null))
           {
               for (int n = 0; n < stage.getCommentNodes().length; n++)
               {
                   maxHeightOverRow = Math.max(maxHeightOverRow, stage.getCommentNodes()[n].getDisplay().getHeightOverRowBruto());
                   maxHeightUnderRow = Math.max(maxHeightUnderRow, stage.getCommentNodes()[n].getDisplay().getHeightUnderRowBruto());
               }
           }

           int paintedRoots = 0;

           for (int i = 0; i < stage.getRoots().length; i++)//draw math
           {
               // The first stage uses firstLineColor. Later stages paint a root in the foreground
               // colour when there is no marking or the marking targets it (rootInd equal to the
               // index, or -1 for all roots). Other roots use the inactive colour.
               if (firstStage)
               {
                   EquationLayout.pen = alignment.firstLineColor;
               }
               else
               {
            	   if (stage.getMarking() == null ||
            		       stage.getMarking().rootInd == i || stage.getMarking().rootInd == -1)
            	   {
                       EquationLayout.pen = alignment.fgColor;
            	   }
                   else
                   {
                       EquationLayout.pen = alignment.inactiveColor;
                   }
               }

               INode root = stage.getRoots()[i];

               if (root != null)
               {

                   if (paintedRoots > 0)
                   {
                       pen.y += alignment.getLineGap();
                   }
                   paintedRoots++;

                   // yLine is the root's row line. A Solved marking on this root pushes it down by
                   // the frame's top gap, and a taller side comment pushes it down to the
                   // comment's over-row height.
                   float yLine = pen.y + root.getDisplay().getHeightOverRowBruto();

                   //Solved marking needs top margin:
                   if (stage.getMarking() != null &&
                       stage.getMarking().getMarkingType() == enumMarkingType.Solved &&
                       stage.getMarking().rootInd == i)
                   {
                       yLine += SolvedMarking.topGap;
                   }

                   if (i == stage.commentRootInd && alignment.showComments && (root.getDisplay().getHeightOverRowBruto() < maxHeightOverRow))
                   {
                       yLine = pen.y + maxHeightOverRow;
                   }
                   float yRoot = yLine - root.getDisplay().getHeightOverRowBruto();

                   // In EqualsAligned layout, an equality root is placed so its left side ends at
                   // mathWidthLeft. With pen.x 10, mathWidthLeft 120 and a left side 70 wide, it
                   // is drawn at x = 60, and its operator starts at 130 in every stage.
                   // Non-equality roots and Center layout centre the root in the math width. Left
                   // layout, or no math width, draws at the pen.
                   if (alignment.getMathWidth() > 0 && alignment.alignmentMethod != enumAlignmentMethod.Left)
                   {
                       if (alignment.alignmentMethod == enumAlignmentMethod.Center)
                       {
                           stage.getRoots()[i].getDisplay().drawAt(pen.x + alignment.getMathWidth() / 2 - root.getDisplay().getWidthBruto() / 2, yRoot, true);
                       }
                       else if (alignment.alignmentMethod == enumAlignmentMethod.EqualsAligned)
                       {
                           if (stage.getRoots()[i].isEqualityOp())
                           {
                               stage.getRoots()[i].getDisplay().drawAt(pen.x + alignment.mathWidthLeft - root.GetLeft().getDisplay().getWidthBruto(), yRoot, true);
                           }
                           else
                           {
                               stage.getRoots()[i].getDisplay().drawAt(pen.x + alignment.getMathWidth() / 2 - root.getDisplay().getWidthBruto() / 2, yRoot, true);
                           }
                       }
                   }
                   else
                   {
                       stage.getRoots()[i].getDisplay().drawAt(pen.x, yRoot, true);
                   }

                       //Draw Comments:
                       if (stageType == enumEquationStageType.Default &&
                           alignment.showComments &&
                           stage.getCommentStr() != null
                           && stage.commentRootInd == i)
                       {
                           FontHolder font = MathFontManager.getFont(alignment.getFontNum());
                           if (Language.getCurrent() == Language.Hebrew)
                           {
                               font = enumDeviceSize.getQuestionTextFont();
                           }
                           EquationLayout.canvas.setAntiAliasedText(true);
                           drawComment(EquationLayout.canvas,
                                       alignment.getMathWidth() + alignment.gap + alignment.margines,
                                       (int)yLine,
                                       font,
                                       alignment.fgColor,
                                       alignment,
                                       stage);
                       }

                       // The pen moves below the root, or below the comment when that root carries
                       // a comment with a deeper under-row.
                       if (i == stage.commentRootInd && stage.getCommentNodes() != null && root.getDisplay().getHeightUnderRowBruto() < maxHeightUnderRow)
                       {
                           pen.y = yLine + maxHeightUnderRow;
                       }
                       else
                       {
                           pen.y = root.getDisplay().getHeightUnderRow() + yLine;
                       }

                       // For a system, the relation between the roots is written between the first
                       // and second rows in the inactive colour, one font size smaller, and
                       // vertically centred in the line gap.
                       if (i == 0 && stage.getRoots().length > 1 && stage.getRelation() != null)
                       {
                           int color = EquationLayout.canvas.getColor();
                           EquationLayout.canvas.setColor(alignment.inactiveColor);
                           FontHolder font = MathFontManager.getFont(stage.getRoots()[0].getDisplay().getFontNum() + MathFontManager.getFontOffset() - 1);
                           EquationLayout.canvas.setFont(font);
                           EquationLayout.canvas.drawString(stage.getRelation().toString(), (int)pen.x, (int)pen.y + alignment.getLineGap() / 2 - font.getHeight() / 2);
                           EquationLayout.canvas.setColor(color);
                       }

                       // Assign markings on systems and OpenBraces markings on the targeted root
                       // get an extra line gap for their connecting arrows, matching the height
                       // added in calcImageSize.
                       if (stage.getMarking() != null &&
                           stage.getMarking().getMarkingType() == enumMarkingType.Assign &&
                           stage.getRoots().length > 1)
                       {
                           pen.y += alignment.getLineGap();
                       }
                       else if (stage.getMarking() != null &&
                                stage.getMarking().getMarkingType() == enumMarkingType.OpenBraces &&
                                stage.getMarking().rootInd == i)
                       {
                           pen.y += alignment.getLineGap();
                       }
                   }
           }

           //QED, Wrong and NoSolution images
           if (stageType == enumEquationStageType.QED)
           {
               ImageHolder image = Utils.loadImage("/QED.png");

               float factor = enumDeviceSize.getInstance().getDeviceImageFactor() / enumDeviceSize.medium.getDeviceImageFactor();

               int imageW = (int)(image.getWidth() / factor);
               int imageH = (int)(image.getHeight() / factor);

               if (slice.getWidth() - (int)pen.x < imageW)
               {
                   EquationLayout.canvas.drawImage(image, slice.getWidth() - imageW, (int)pen.y, imageW, imageH);
               }
               else
               {
                   EquationLayout.canvas.drawImage(image, (int)pen.x, (int)pen.y, imageW, imageH);
               }
           }
           else if (stageType == enumEquationStageType.Wrong)
           {
               ImageHolder image = Utils.loadImage("/Wrong.png");

               float factor = enumDeviceSize.getInstance().getDeviceImageFactor() / enumDeviceSize.medium.getDeviceImageFactor();

               int imageW = (int)(image.getWidth() / factor);
               int imageH = (int)(image.getHeight() / factor);

               if (slice.getWidth() - (int)pen.x < imageW)
               {
                   EquationLayout.canvas.drawImage(image, slice.getWidth() - imageW, (int)pen.y, imageW, imageH);
               }
               else
               {
                   EquationLayout.canvas.drawImage(image, (int)pen.x, (int)pen.y, imageW, imageH);
               }
           }
           else if (stageType == enumEquationStageType.NoSolution)
           {
               ImageHolder image = Utils.loadImage("/NoSolution.png");

               float factor = enumDeviceSize.getInstance().getDeviceImageFactor() / enumDeviceSize.medium.getDeviceImageFactor();

               int imageW = (int)(image.getWidth() / factor);
               int imageH = (int)(image.getHeight() / factor);

               if (slice.getWidth() - (int)pen.x < imageW)
               {
                   EquationLayout.canvas.drawImage(image, slice.getWidth() - imageW, (int)pen.y, imageW, imageH);
               }
               else
               {
                   EquationLayout.canvas.drawImage(image, (int)pen.x, (int)pen.y, imageW, imageH);
               }
           }

           // Markings run after the roots are drawn because they read the node positions that
           // drawAt has just assigned.
           drawMarkings(equation, stage, alignment, pen.x);

           if (addStageDivider(stage,
                                             nextStage,
                                             autoDividers,
                                             lastStage))
           {
               EquationLayout.canvas.drawImage(stageDivider, 0, imageHeight - stageDivider.getHeight(), slice.getWidth(), stageDivider.getHeight());
           }
       }
   }


   /**
    * Pops the draw configuration pushed by calcImageSize for non-divider stages. It then clears
    * the roots' cached sizes so a later layout, possibly at another font, measures them again.
    */
   private static void afterSlicesDrawing(EquationStage stage)
   {
       if (stage.getStageType() != enumEquationStageType.Divider)
       {
           EquationLayout.popDrawConfig();
       }

       for (int i = 0; i < stage.getRoots().length; i++)
       {
           if (stage.getRoots()[i] != null)
           {
               stage.getRoots()[i].getDisplay().invalidateSizeSubTree();
           }
       }

   }

   /**
    * Draws one stage as a list of image slices, top to bottom. It turns off interactive layout,
    * sizes the stage, then creates slices of at most 1000 pixels. Whenever an image is not
    * created, the slice height is halved. It returns null when the stage has no roots. The draw
    * configuration is popped by afterSlicesDrawing before returning.
    */
   public static ImageHolder[] drawRootsToImages(Equation equation,
                                    EquationStage stage,
                                    HistoryAlignment alignment,
                                    boolean firstStage,
                                    boolean lastStage)
   {
	   EquationLayout.interactive = false;

       if (stage.getRoots() == null || stage.getRoots().length == 0)
       {
           return null;
       }

       EquationStage nextStage = equation.getNextStage(stage);

       PointF startPoint = new PointF(0,0);
       DimensionHolder imageSize = calcImageSize(equation, stage, nextStage, alignment, firstStage, lastStage, startPoint);

       // Slices start with the alignment's background colour when one is set, and with colour 0
       // otherwise.
       int bgcolor = 0;
       if (alignment.bgColor >= 0)
       {
           bgcolor = alignment.bgColor;
       }

       // The loop gives up after 99 passes or once more than 20 slices exist, so repeated image
       // failures cannot loop forever.
       int itterationsToGo = 100;
       Vector<ImageHolder> slices = new Vector<ImageHolder>();
       float y = startPoint.y;
       int hUsed = 0;
       int step = imageSize.getHeight();
       // Slice width is capped at five times the larger display dimension.
       int maxWidth = Math.max(DisplayHolder.getDisplayHeight(), DisplayHolder.getDisplayWidth()) * 5;

       boolean done = false;

       // Draw the stage in slices; halve the slice height whenever an image can't be created
       while ((done == false) && (--itterationsToGo > 0))
       {
           // Each slice takes the current step or what is left of the height. For example, a
           // 2500-pixel stage fails at 2500 and 1250 because of the 1000-pixel limit, then
           // produces four 625-pixel slices and stops when nothing remains.
           int targetStep = Math.min(step, imageSize.getHeight() - hUsed);
           if (targetStep <= 0 || slices.size() > 20)
           {
               break;
           }

           int h = targetStep;

           ImageHolder img = null;

           try
           {
        	   // Heights over 1000 or a negative width never create an image, and exceptions from
        	   // createImage are swallowed. Both cases leave img null, and the step is then
        	   // halved.
        	   if (imageSize.getWidth() >= 0 && h <= 1000 && h > 0)
        	   {
                   img = ImageHolder.createImage(Math.min(maxWidth, (int)imageSize.getWidth()), h, bgcolor);
        	   }
           }
           catch (Exception e)
           {
           }

           if (img != null)
           {
               hUsed += targetStep;

               PointF pen = new PointF(startPoint.x, y);
               drawRootsToImageSlice(img,
                                     pen,
                                     (int)imageSize.getHeight(),
                                     equation,
                                     stage,
                                     nextStage,
                                     alignment,
                                     DisplayHolder.getDisplayWidth(),
                                     false,
                                     firstStage,
                                     lastStage);

               img = Utils.shrinkInMem(img);

               slices.add(img);

               // Moving the pen origin up by the height just drawn makes the next slice show the
               // next band of the same layout.
               y -= targetStep;
           }
           else
           {
               step /= 2;
           }
       }

       afterSlicesDrawing(stage);

       ImageHolder res[] = new ImageHolder[slices.size()];
       slices.toArray(res);
       return res;
   }




   /**
    * Draws the marking of a stage after its roots are placed. Nothing is drawn unless arrows are
    * enabled and the stage has a marking, and each marking type has its own drawer. Types without
    * a drawer produce nothing.
    */
   private static void drawMarkings(Equation equation, EquationStage stage, HistoryAlignment alignment, float startX)
   {
	   if (stage == null || alignment == null)
	   {
		   return;
	   }

      if (alignment.showArrows && stage.getMarking() != null)
      {
    	  if (stage.getMarking().getMarkingType() == enumMarkingType.MoveSide)
          {
              drawMoveSideMarkings(stage, alignment, startX);
          }
          else if (stage.getMarking().getMarkingType() == enumMarkingType.Calculate)
          {
              drawCalculateMarkings(stage, alignment);
          }
          else if (stage.getMarking().getMarkingType() == enumMarkingType.Tzimtzum)
          {
          	drawTzimtzumMarkings(stage);
          }
          else if (stage.getMarking().getMarkingType() == enumMarkingType.XMarking)
          {
          	drawXMarkings(stage);
          }
          else if (stage.getMarking().getMarkingType() == enumMarkingType.Collect)
          {
          	drawCollectMarkings(stage);
          }
          else if (stage.getMarking().getMarkingType() == enumMarkingType.Split)
          {
              drawSplitMarkings(stage);
          }
          else if (stage.getMarking().getMarkingType() == enumMarkingType.Solved)
          {
              drawSolvedMarkings(stage);
          }
          else if (stage.getMarking().getMarkingType() == enumMarkingType.Assign)
          {
              drawAssignMarkings(stage);
          }
          else if (stage.getMarking().getMarkingType() == enumMarkingType.OpenBraces)
          {
              drawOpenBracesMarkings(stage, alignment);
          }
          else if (stage.getMarking().getMarkingType() == enumMarkingType.AddEquations ||
        	stage.getMarking().getMarkingType() == enumMarkingType.SubtractEquations)
          {
        	  drawAddSubEquationsMarkings(stage, alignment);
          }
      }
   }


   /**
    * Frames the solved root with drawResRect, or every root when rootInd is -1. Any other
    * out-of-range index draws nothing.
    */
   private static void drawSolvedMarkings(EquationStage stage)
   {
       if (stage.getMarking().rootInd >= 0 && stage.getMarking().rootInd < stage.getRoots().length)
       {
           INode root = stage.getRoots()[stage.getMarking().rootInd];

           drawResRect(EquationLayout.canvas,
                       (int)root.getDisplay().getX(),
                       (int)root.getDisplay().getY(),
                       (int)root.getDisplay().getWidthBruto(),
                       (int)(root.getDisplay().getHeightOverRowBruto() + root.getDisplay().getHeightUnderRowBruto()));
       }
       else if (stage.getMarking().rootInd == -1)
       {
           for (int i = 0; i < stage.getRoots().length; i++)
           {
               INode root = stage.getRoots()[i];

               drawResRect(EquationLayout.canvas,
                           (int)root.getDisplay().getX(),
                           (int)root.getDisplay().getY(),
                           (int)root.getDisplay().getWidthBruto(),
                           (int)(root.getDisplay().getHeightOverRowBruto() + root.getDisplay().getHeightUnderRowBruto()));
           }
       }
   }

   /**
    * Highlights each source node of the marking, looked up by ID among the stage's roots.
    * highlight ignores IDs that are not found.
    */
   public static void drawCalculateMarkings(EquationStage stage, HistoryAlignment alignment)
   {
       if (stage.getMarking().from != null)
       {
           INode node;
           for (int i = 0; i < stage.getMarking().from.length; i++)
           {
        	   node = MathEngine.getNodeFromID(stage.getMarking().from[i].getID(), stage.getRoots());
               highlight(node);
           }
       }
   }

   /**
    * Shows a term moved across the equals sign. In a system, a translucent underline image is
    * drawn under the moved node, filling the margin below its root. In a single equation, the
    * operator and its operand are written under both sides, one copy under the node's side and one
    * under the other side.
    */
   private static void drawMoveSideMarkings(EquationStage stage, HistoryAlignment alignment, float startX)
   {
       INode node = null;
       if (stage.getMarking().from != null)
       {
           node = MathEngine.getNodeFromID(stage.getMarking().from[0].getID(), stage.getRoots());
       }

       if (stage.getRoots().length > 1)
       {
           int marginY = 1;

           if (node != null)
           {
               INode root = node.getRoot();
               EquationLayout.canvas.setAlpha(128);
               EquationLayout.canvas.setAntiAliased(true);
               EquationLayout.canvas.drawImage(nextLineImage(),
                                           (int)node.getDisplay().getX(),
                                           (int)(root.getDisplay().getY() + root.getDisplay().getHeightOverRowBruto() + root.getDisplay().getHeightUnderRowBruto()) + marginY,
                                           (int)node.getDisplay().getWidthBruto(),
                                           alignment.margines - marginY);
               EquationLayout.canvas.setAlpha(255);
           }
       }
       else //single root
       {
           INode opNode = stage.getCommentNodes()[0];

           if (opNode != null)
           {
               EquationLayout.canvas.setColor(EquationLayout.markingColor);

               String opStr = stage.getOp().toString();
               if (stage.getOp() == Op.Frac)
               {
                   // A fraction operation is shown as the division sign rather than its own string
                   // form.
                   opStr = "\u00f7";
               }

               FontHolder font = MathFontManager.getFont(alignment.getFontNum());
               float opWidth = font.stringWidth(opStr);

               INode root = stage.getRoots()[0];

               int markingSpacingGap = getMarkingSpacingGap(font);
               // The operand is sized with braces enabled and at the alignment font, adjusted by
               // the current offset, before positions are computed from its width.
               opNode.setNeedsBracesRec(null, true);
               opNode.getDisplay().invalidateSizeSubTree();
               opNode.getDisplay().setFontNum(alignment.getFontNum() - MathFontManager.getFontOffset());
               opNode.getDisplay().calcSize(true);
               // The marking row starts one marking gap below the bottom of the equation, which is
               // the space calcImageSize reserved for it.
               int yMarking = (int)(root.getDisplay().getY() + root.getDisplay().getHeightOverRowBruto() + root.getDisplay().getHeightUnderRowBruto() + markingGap);
               int markingX;

               INode fromNode = null;
               if (node != null)
               {
                   fromNode = MathEngine.getNodeFromID(node.getID(), stage.getRoots());
               }

               EqSides sides = new EqSides(fromNode, root);

               // When EqSides cannot place the node on a side, the marking is treated as belonging
               // to the left side.
               if (sides.mySide == null)
               {
                   sides.mySide = root.GetLeft();
                   sides.otherSide = root.GetRight();
                   sides.onLeft = true;
               }

               // The first copy starts at the moved node when it is found. Otherwise it is
               // right-aligned under the left side, or indented by the operator width on the right
               // side. The operator string is then drawn just before it.
               if (fromNode != null)
               {
                   markingX = (int)fromNode.getDisplay().getX();
               }
               else if (sides.onLeft)
               {
                   markingX = (int)(root.GetLeft().getDisplay().getX() + root.GetLeft().getDisplay().getWidthBruto() - opNode.getDisplay().getWidthBruto());
               }
               else
               {
                   markingX = (int)(root.GetRight().getDisplay().getX() + opWidth);
               }
               opNode.getDisplay().drawAtTempLoc(markingX, yMarking, EquationLayout.canvas, EquationLayout.markingColor, -1);
               int color = EquationLayout.canvas.getColor();

               EquationLayout.canvas.drawString(opStr, (int)(markingX - opWidth), (int)(yMarking + opNode.getDisplay().getHeightOverRowBruto() - font.getHeight() / 2));

               //Draw the second op on the other side:

               if (sides.onLeft)
               {
                   // The second copy goes under the other side: after one operator width and the
                   // spacing gap on the right side, or right-aligned minus the gap on the left
                   // side.
                   markingX = (int)(sides.otherSide.getDisplay().getX() + font.stringWidth(opStr) + markingSpacingGap);
               }

               else
               {
                   markingX = (int)(sides.otherSide.getDisplay().getX() + sides.otherSide.getDisplay().getWidthBruto() - opNode.getDisplay().getWidthBruto() - markingSpacingGap);
               }

               opNode.getDisplay().drawAtTempLoc(markingX, yMarking, EquationLayout.canvas, EquationLayout.markingColor, -1);

               EquationLayout.canvas.drawString(opStr,
                          (int)(markingX - font.stringWidth(opStr)),
                          (int)(yMarking + opNode.getDisplay().getHeightOverRowBruto() - font.getHeight() / 2));

               EquationLayout.canvas.setColor(color);
           }
       }
   }

   /**
    * Draws the highlight image stretched over the part of the node below its row line.
    */
   private static void highlight(INode node)
   {
       if (node != null)
       {
           ImageHolder highlightImage = Utils.loadImage("/highlight.png");

           EquationLayout.canvas.drawImage(highlightImage,
                   (int)node.getDisplay().getX(),
                   (int)(node.getDisplay().getY() + node.getDisplay().getHeightBruto() - node.getDisplay().getHeightUnderRowBruto()),
                   (int)node.getDisplay().getWidthBruto(),
                   (int)node.getDisplay().getHeightUnderRowBruto());
       }
   }

   /**
    * Strikes through a node with one red translucent diagonal from top right to bottom left across
    * a centred square of side min(height, width), extended 3 pixels at each end. The stroke is
    * thickened by drawing lineW x lineW offset copies, so a width of 2 draws four lines.
    */
   private static void cross(INode node)
   {
       if (node != null)
       {
           int marginY = 1;

           EquationLayout.canvas.setAlpha(100);
           EquationLayout.canvas.setAntiAliased(true);
           EquationLayout.canvas.setColor(0x00FF0000);
           int h = (int)(node.getDisplay().getHeightOverRowBruto() + node.getDisplay().getHeightUnderRowBruto()) + marginY;
           int w = (int)(node.getDisplay().getWidthBruto()) + marginY;
           int s = Math.min(h, w);

           int fromx = (int) node.getDisplay().getX() + (int) node.getDisplay().getWidthBruto() / 2 + s / 2 + 3;
           int fromy = (int)(node.getDisplay().getY() + h / 2 - s / 2 - 3);
           int tox = (int) node.getDisplay().getX() + (int) node.getDisplay().getWidthBruto() / 2 - s / 2 - 3;
           int toy = (int) node.getDisplay().getY() + h / 2 + s / 2 + 3;

           int lineW = enumDeviceSize.getTzimtzumLineWidth();

           for (int l = 0; l < lineW; l++)
           {
               for (int m = 0; m < lineW; m++)
               {
                   Utils.drawLine(EquationLayout.canvas, fromx + l, fromy + m, tox + l, toy + m, lineWidth);
               }
           }

           EquationLayout.canvas.setAlpha(255);
       }
   }

   /**
    * Draws an X over a node: two red translucent diagonals across a square of side equal to the
    * node's height, centred horizontally and inset 3 pixels. Each diagonal is thickened by lineW x
    * lineW offset copies.
    */
   private static void Xcross(INode node)
   {
       if (node != null)
       {
           int marginY = 1;
           EquationLayout.canvas.setAlpha(100);
           EquationLayout.canvas.setAntiAliased(true);
           EquationLayout.canvas.setColor(0x00FF0000);
           int h = (int)(node.getDisplay().getHeightOverRowBruto() + node.getDisplay().getHeightUnderRowBruto()) + marginY;

           int fromx = (int) node.getDisplay().getX() + (int) node.getDisplay().getWidthBruto() / 2 - h / 2 + 3;
           int fromy = (int)(node.getDisplay().getY() + h - 3);
           int tox = (int) node.getDisplay().getX() + (int) node.getDisplay().getWidthBruto() / 2 + h / 2 - 3;
           int toy = (int) node.getDisplay().getY() + 3;

           int lineW = enumDeviceSize.getTzimtzumLineWidth();
           for (int l = 0; l < lineW; l++)
           {
               for (int m = 0; m < lineW; m++)
               {
                   Utils.drawLine(EquationLayout.canvas, fromx + l, fromy + m, tox + l, toy + m, lineWidth);
               }
           }

           //swap the x ends to draw the second diagonal
           int tmp = fromx;
           fromx = tox;
           tox = tmp;

           for (int l = 0; l < lineW; l++)
           {
               for (int m = 0; m < lineW; m++)
               {
                   Utils.drawLine(EquationLayout.canvas, fromx + l, fromy + m, tox + l, toy + m, lineWidth);
               }
           }

           EquationLayout.canvas.setAlpha(255);
       }
   }

   /**
    * Split markings highlight their source nodes, like Calculate markings.
    */
   private static void drawSplitMarkings(EquationStage stage)
   {
       if (stage.getMarking().from != null)
       {
           INode node;
           for (int i = 0; i < stage.getMarking().from.length; i++)
           {
        	   node = MathEngine.getNodeFromID(stage.getMarking().from[i].getID(), stage.getRoots());
               highlight(node);
           }
       }
   }

   /**
    * Collect markings highlight their source nodes, like Calculate markings.
    */
   private static void drawCollectMarkings(EquationStage stage)
   {
       if (stage.getMarking().from != null)
       {
           INode node;

           for (int i = 0; i < stage.getMarking().from.length; i++)
           {
        	   node = MathEngine.getNodeFromID(stage.getMarking().from[i].getID(), stage.getRoots());
               highlight(node);
           }
       }
   }



   /**
    * Tzimtzum markings strike through each source node found among the roots.
    */
   private static void drawTzimtzumMarkings(EquationStage stage)
   {
       if (stage.getMarking().from != null)
       {
           INode node;

           for (int i = 0; i < stage.getMarking().from.length; i++)
           {
        	   node = MathEngine.getNodeFromID(stage.getMarking().from[i].getID(), stage.getRoots());
               cross(node);
           }
       }
   }

   /**
    * XMarking markings cross out each source node found among the roots.
    */
   private static void drawXMarkings(EquationStage stage)
   {
       if (stage.getMarking().from != null)
       {
           INode node;
           for (int i = 0; i < stage.getMarking().from.length; i++)
           {
               node = MathEngine.getNodeFromID(stage.getMarking().from[i].getID(), stage.getRoots());
               Xcross(node);
           }
       }
   }

	/**
	 * Draws the addition or subtraction of two equations. The sign goes to the left of the
	 * leftmost root, halfway between the rows. The result equation from comment node 0 is drawn
	 * below the second row with its left side ending where the first root's left side ends, so the
	 * equals signs line up. A divider image spans the result. Stages without exactly two roots
	 * draw nothing.
	 */
	private static void drawAddSubEquationsMarkings(EquationStage stage, HistoryAlignment alignment)
	{
		String opStr;
		if (stage.getMarking().getMarkingType() == enumMarkingType.AddEquations)
		{
			opStr = "+";
		}
		else
		{
			opStr = "-";
		}

		if (stage.getRoots().length == 2)
		{
			EquationLayout.canvas.setColor(EquationLayout.markingColor);
			FontHolder font = MathFontManager.getFont(alignment.getFontNum());
			EquationLayout.canvas.setFont(font);
			int minX = 100000;
			for (int i = 0; i < stage.getRoots().length; i++)
			{
				if (stage.getRoots()[i].getDisplay().getX() < minX)
				{
					minX = (int) stage.getRoots()[i].getDisplay().getX();
				}
			}
			float y = (stage.getRoots()[0].getDisplay().getBottom() + stage.getRoots()[1].getDisplay().getY()) / 2 - font.getHeight() / 2;
			EquationLayout.canvas.drawString(opStr, (int)(minX - font.stringWidth(opStr)), (int)y);

			if (stage.getCommentNodes() != null)
			{
				stage.getCommentNodes()[0].getDisplay().invalidateSizeSubTree();
				float eqX = stage.getRoots()[0].GetLeft().getDisplay().getX() + stage.getRoots()[0].GetLeft().getDisplay().getWidthBruto();
				stage.getCommentNodes()[0].getDisplay().setFontNum(alignment.getFontNum() - MathFontManager.getFontOffset());
				stage.getCommentNodes()[0].getDisplay().calcSize(false);
				float resX = eqX - stage.getCommentNodes()[0].GetLeft().getDisplay().getWidthBruto();
				stage.getCommentNodes()[0].getDisplay().drawAtTempLoc(resX, stage.getRoots()[1].getDisplay().getBottom() + alignment.getLineGap(), EquationLayout.canvas, EquationLayout.markingColor, -1);

				//draw divider:
				ImageHolder divider = Utils.loadImage("/divider_pink.png");
				float extra = font.stringWidth("+");
				EquationLayout.canvas.drawImage(divider,
												 (int)(resX - extra),
												 (int)(stage.getRoots()[1].getDisplay().getBottom() + alignment.getLineGap() / 2 - divider.getHeight() / 4),
												 (int)(stage.getCommentNodes()[0].getDisplay().getWidthBruto() + 2 * extra),
												 divider.getHeight() / 2);
			}
		}
	}

	/**
	 * Draws arrows from a factor, or from consecutive factors, to the terms it multiplies into. A
	 * bracket is drawn over the sources with a path to each target: even-indexed targets get an
	 * arrow from above and odd ones from below. It returns false without drawing when a node ID is
	 * not found, when several sources are not consecutive multiplications in one TimesFracChain,
	 * or when the first source is a divisor or sits inside a fraction.
	 */
	private static boolean drawOpenBracesMarkings(EquationStage stage, HistoryAlignment alignment)
	{
		OpenBracesMarking marking = (OpenBracesMarking)stage.getMarking();

		if (marking.from == null || marking.from.length == 0 ||
			marking.to == null || marking.to.length == 0)
		{
			return false;
		}

		INode[] from = new INode[marking.from.length];
		INode source;
		int i;

		for (i = 0; i < marking.from.length; i++)
		{
			source = MathEngine.getNodeFromID(marking.from[i].getID(), stage.getRoots());
			if (source == null)
			{
				PadLogger.debug("drawOpenBracesMarkings - Unable to find node " + marking.from[i].toFlatString());
				return false;
			}
			from[i] = source;
		}

		INode par;
		if (from.length > 1)
		{
			if (from[0].GetParent() == null || from[0].GetParent().is(NodeType.TimesFracChain) == false)
			{
				return false;
			}

			TimesFracChain tfchain = (TimesFracChain)from[0].GetParent();
			if (tfchain.areConsecutiveMults(from) == false)
			{
				return false;
			}
		}


		// minFromX and maxFromX span only the sources and place the bracket. minY and maxY span
		// sources and targets, so the routing lines pass above and below everything involved.
		int minX = 10000;
		int maxX = -1;
		int minFromX = 10000;
		int maxFromX = -1;
		int minY = 10000;
		int maxY = -1;

		int startX, endX;

		int fromY, toY;

		for (i = 0; i < from.length; i++)
		{
			startX = (int)from[i].getDisplay().getX();
			endX = (int)(startX + from[i].getDisplay().getWidthBruto());

			if (minX > startX)
			{
				minX = startX;
			}
			if (maxX < endX)
			{
				maxX = endX;
			}
			if (minFromX > startX)
			{
				minFromX = startX;
			}
			if (maxFromX < endX)
			{
				maxFromX = endX;
			}

			fromY = (int)from[i].getDisplay().getY();
			toY = (int)(from[i].getDisplay().getY() + from[i].getDisplay().getHeightBruto());

			if (minY > fromY)
			{
				minY = fromY;
			}
			if (maxY < toY)
			{
				maxY = toY;
			}
		}

		if (from[0].GetParent() != null)
		{
			par = from[0].GetParent();
			if (par.GetNodeType() == NodeType.TimesFracChain)
			{
				TimesFracChain c = (TimesFracChain)par;
				if (c.whichOp(from[0]) == Op.Frac)
				{
					return false;
				}
			}
			else if (par.GetNodeType() == NodeType.frac)
			{
				return false;
			}
		}

		INode target;
		INode[] to = new INode[marking.to.length];
		int x;
		for (i = 0; i < to.length; i++)
		{
			target = MathEngine.getNodeFromID(marking.to[i].getID(), stage.getRoots());
			if (target == null)
			{
				PadLogger.debug("drawOpenBracesMarkings - Unable to find node " + marking.to[i].toFlatString());
				return false;
			}
			to[i] = target;
			x = (int)to[i].getDisplay().getCenterPoint().x;
			if (minX > x)
			{
				minX = x;
			}
			if (maxX < x)
			{
				maxX = x;
			}

			fromY = (int)to[i].getDisplay().getY();
			toY = (int)(to[i].getDisplay().getY() + to[i].getDisplay().getHeightBruto());

			if (minY > fromY)
			{
				minY = fromY;
			}
			if (maxY < toY)
			{
				maxY = toY;
			}
		}

		int y;

		// The upper route runs one margin above the highest node, and the lower route one margin
		// plus a line gap below the lowest.
		int heightH = minY - alignment.margines;
		int heightL = maxY + alignment.margines + alignment.getLineGap() - 1;

		EquationLayout.canvas.setColor(EquationLayout.markingColor);

		int firstX = (int)from[0].getDisplay().getCenterPoint().x;
		// Bracket ends rise 7 pixels, scaled by the medium image factor relative to the global
		// factor.
		float referenceFactor = enumDeviceSize.medium.getDeviceImageFactor() / enumDeviceSize.getGlobalImageFactor();
		int arrowSize = (int)(15 * referenceFactor);
		int support = (int)(7 * referenceFactor);
		int w = enumDeviceSize.getInstance().getLineWidth();
		// Even targets get an arrow from above, odd targets from below
		for (i = 0; i < to.length; i++)
		{
			if (i % 2 == 0)
			{
				x = (int)to[i].getDisplay().getCenterPoint().x;
				y = (int)to[i].getDisplay().getY() + alignment.margines;
				Utils.drawLine(EquationLayout.canvas, minFromX, minY, maxFromX, minY, w);
				Utils.drawLine(EquationLayout.canvas, minFromX, minY, minFromX, minY + support, w);
				Utils.drawLine(EquationLayout.canvas, maxFromX, minY, maxFromX, minY + support, w);
				int midFromX = (minFromX + maxFromX) / 2;
				Utils.drawLine(EquationLayout.canvas, midFromX, minY, midFromX, heightH, w);
				Utils.drawLine(EquationLayout.canvas, midFromX, heightH, x, heightH, lineWidth);
				Utils.drawLine(EquationLayout.canvas, x, heightH, x, y, lineWidth);

				GraphRenderer.drawArrowV(EquationLayout.canvas, x, y, false);
			}
			else
			{
				x = (int)to[i].getDisplay().getCenterPoint().x;
				y = (int)to[i].getDisplay().getBottom() + alignment.margines;
				Utils.drawLine(EquationLayout.canvas, minFromX, maxY, maxFromX, maxY, lineWidth);
				Utils.drawLine(EquationLayout.canvas, minFromX, maxY, minFromX, maxY - support, lineWidth);
				Utils.drawLine(EquationLayout.canvas, maxFromX, maxY, maxFromX, maxY - support, lineWidth);

				int midFromX = (minFromX + maxFromX) / 2;
				Utils.drawLine(EquationLayout.canvas, midFromX, maxY, midFromX, heightL, lineWidth);
				Utils.drawLine(EquationLayout.canvas, midFromX, heightL, x, heightL, lineWidth);
				Utils.drawLine(EquationLayout.canvas, x, heightL, x, y, lineWidth);

				GraphRenderer.drawArrowV(EquationLayout.canvas, x, y, true);
			}
		}

		return true;
	}

	/**
	 * Draws arrows from an assigned variable to the same-named variables in the other roots.
	 * Nothing is drawn when there is no source, no target, or more than two roots. A horizontal
	 * line at midHeight joins the source and target centres, with vertical legs to each node.
	 */
	private static void drawAssignMarkings(EquationStage stage)
	{
		if (stage.getMarking().from == null || stage.getMarking().from.length == 0)
		{
			return;
		}

		INode source = MathEngine.getNodeFromID(stage.getMarking().from[0].getID(), stage.getRoots());

		if (source == null)
		{
			return;
		}

		Vector<INode> targets = new Vector<INode>();

		String strVarName = source.toFlatString();
		//find all other roots that contain additional variables with the same name:
		int i;
		for (i = 0; i < stage.getRoots().length; i++)
		{
			if (i != stage.getMarking().rootInd)
			{
				MathEngine.findAddVar(stage.getRoots()[i],
									  strVarName,
									  targets);
			}
		}

		if (targets.isEmpty() || stage.getRoots().length > 2)
		{
			return;
		}

		float midHeight;

		INode sRoot = source.getRoot();
		INode tRoot = targets.get(0).getRoot();

		// midHeight is halfway between the top of the lower root and the bottom of the upper root.
		// An upper root at y 10 that is 30 tall and a lower root at y 60 give (60 + 10 + 30) / 2 =
		// 50.
		if (sRoot.getDisplay().getY() > tRoot.getDisplay().getY())
		{
			midHeight = sRoot.getDisplay().getY() + tRoot.getDisplay().getY() +
						tRoot.getDisplay().getHeightUnderRowBruto() +
						tRoot.getDisplay().getHeightOverRowBruto();
			midHeight /= 2;
		}
		else
		{
			midHeight = tRoot.getDisplay().getY() + sRoot.getDisplay().getY() +
						sRoot.getDisplay().getHeightUnderRowBruto() +
						sRoot.getDisplay().getHeightOverRowBruto();

			midHeight /= 2;
		}

		float minx = -1;
		float maxx = -1;
		float fx;
		Vector<Float> xEntries = new Vector<Float>();

		for (i = 0; i < targets.size(); i++)
		{
			fx = targets.get(i).getDisplay().getCenterPoint().x;

			if (minx < 0 || fx < minx)
			{
				minx = fx;
			}
			if (maxx < 0 || fx > maxx)
			{
				maxx = fx;
			}

			xEntries.add(fx);
		}

		//Draw the applied-from var:
		PointF sourceCenter = source.getDisplay().getCenterPoint();
		float sx = sourceCenter.x;

		if (sx < minx)
		{
			minx = sx;
		}
		if (maxx < sx)
		{
			maxx = sx;
		}

		EquationLayout.canvas.setColor(0x7F7FFF);
		Utils.drawLine(EquationLayout.canvas, (int)minx, (int)midHeight, (int)maxx, (int)midHeight, lineWidth);

		// When the source is above the midline, its leg starts at its bottom and the arrows point
		// down onto the tops of the targets. Otherwise its leg starts at its top and the arrows
		// rise from the bottoms of the targets.
		if (sourceCenter.y < midHeight)
		{
			Utils.drawLine(EquationLayout.canvas, (int)sourceCenter.x, (int)(source.getDisplay().getY() + source.getDisplay().getHeightOverRowBruto() + source.getDisplay().getHeightUnderRowBruto()), (int)sourceCenter.x, (int)midHeight, lineWidth);

			for (i = 0; i < targets.size(); i++)
			{
				INode target = targets.get(i);
				PointF targetCenter = targets.get(i).getDisplay().getCenterPoint();
				Utils.drawLine(EquationLayout.canvas, (int)targetCenter.x, (int)target.getDisplay().getY(), (int)targetCenter.x, (int)midHeight, lineWidth);
				GraphRenderer.drawArrowV(EquationLayout.canvas, (int)targetCenter.x, (int)target.getDisplay().getY(), true);
			}
		}
		else
		{
			Utils.drawLine(EquationLayout.canvas, (int)sourceCenter.x, (int)source.getDisplay().getY(), (int)sourceCenter.x, (int)midHeight, lineWidth);

			for (i = 0; i < targets.size(); i++)
			{
				INode target = targets.get(i);
				PointF targetCenter = target.getDisplay().getCenterPoint();
				int ytarget = (int)(target.getDisplay().getY() + target.getDisplay().getHeightOverRowBruto() + target.getDisplay().getHeightUnderRowBruto());
				Utils.drawLine(EquationLayout.canvas, (int) targetCenter.x, ytarget, (int) targetCenter.x, (int)midHeight, lineWidth);
				GraphRenderer.drawArrowV(EquationLayout.canvas, (int) targetCenter.x, ytarget, true);
			}
		}
	}

    /**
     * Draws a stage's comment with its row line at yLine. The text's top is placed above the row
     * line by the tallest over-row among the nodes on the first line, or by one font height. It
     * does nothing when the stage, font, canvas or comment string is missing.
     */
    private static void drawComment(GraphicsHolder g, int x, int yLine, FontHolder font, int color, HistoryAlignment alignment, EquationStage stage)
    {
        if (stage == null || font == null || g == null)
        {
            return;
        }

        int fontOffset = alignment.fontOffset;

        String comment = stage.getCommentStr();
        INode[] nodes = stage.getCommentNodes();

        if (comment == null)
        {
            return;
        }

        MathFontManager.pushFontOffset(0);

        // Only the nodes on the first line affect the baseline
        float maxHeightOverRowBruto = font.getHeight();
        if (stage.getCommentNodes() != null)
        {
            String strComment = stage.getCommentStr();
            String firstLine = Utils.split(strComment, new String[] {"\n", "\\n"})[0];
            // Counts the placeholders on the first line from the length lost when they are
            // removed. For example, "x<node>y<node>" is 14 characters and 2 without them, so (14 -
            // 2) / 6 = 2, and only the first two nodes are checked.
            int count = (firstLine.length() - Utils.replace(firstLine, "<node>", "").length()) / "<node>".length();
            for (int i = 0; i < stage.getCommentNodes().length && i < count; i++)
            {
                float over = stage.getCommentNodes()[i].getDisplay().getHeightOverRowBruto();
                if (over > maxHeightOverRowBruto)
                {
                    maxHeightOverRowBruto = over;
                }
            }
        }

        float yStart = yLine - maxHeightOverRowBruto;
        drawStringWithNodes(g,
                            x,
                            (int)yStart,
                            color,
                            comment,
                            nodes,
                            font,
                            0);

        MathFontManager.popFontOffset();
    }

    /**
     * Draws the strategy text at the pen, indented 5 pixels, with text gap 5, and moves pen.y down
     * by its height. Empty or missing strategy text draws nothing. The font offset is put back to
     * its value on entry.
     */
    private static void drawStrategy(GraphicsHolder g, PointF pen, int fontOffset, EquationStage stage, HistoryAlignment alignment)
    {
       if (stage == null || g == null)
        {
            return;
        }

       FontHolder font = getStrategyFont(alignment);
       int x = (int)(pen.x + 5);
       int color = 0x26D5;

       String strategy = stage.getStrategy();
       if (strategy == null || strategy.length() == 0)
       {
           return;
       }
       int offset = MathFontManager.getFontOffset();


       DimensionHolder dh = drawStringWithNodes(g,
                                 x,
                                 (int)pen.y,
                                 color,
                                 strategy,
                                 stage.getCommentNodes(),
                                 font,
                                 5);
       pen.y += dh.getHeight();
       MathFontManager.setFontOffset(offset);
    }

    /**
     * Frames a rectangle with nine image pieces (four edges, four corners) drawn at half their
     * natural size and expanded by the resRect margins. For example, content at x 100 that is 50
     * wide gives a frame from x 92, 66 wide. Edges are shortened by half the size of the
     * neighbouring pieces so the corners sit on top of the joins.
     */
    private static void drawResRect(GraphicsHolder g, int x, int y, int width, int height)
    {
        boolean useImageRect = true;
        if (useImageRect)
        {


            int rectX = x - resRectLeftMargin;
            int rectW = width + (resRectLeftMargin + resRectRightMargin);

            int rectY = y - resRectTopMargin;
            int rectH = height + (resRectTopMargin + resRectBottomMargin);


            ImageHolder l = Utils.loadImage("/rect_L.png");
            ImageHolder t = Utils.loadImage("/rect_T.png");
            ImageHolder b = Utils.loadImage("/rect_B.png");
            ImageHolder r = Utils.loadImage("/rect_R.png");
            g.drawImage(l, rectX, rectY + t.getHeight() / 2, l.getWidth() / 2, rectH - t.getHeight() / 2 - b.getHeight() / 2);
            g.drawImage(r, rectX + rectW - r.getWidth() / 2, rectY + t.getHeight() / 2, r.getWidth() / 2, rectH - t.getHeight() / 2 - b.getHeight() / 2);
            g.drawImage(t, rectX + l.getWidth() / 2, rectY, rectW - l.getWidth() / 2 - r.getWidth() / 2, t.getHeight() / 2);
            g.drawImage(b, rectX + l.getWidth() / 2, rectY + rectH - b.getHeight() / 2, rectW - l.getWidth() / 2 - r.getWidth() / 2, b.getHeight() / 2);

            ImageHolder tl = Utils.loadImage("/rect_TL.png");
            g.drawImage(tl, rectX, rectY, tl.getWidth() / 2, tl.getHeight() / 2);
            ImageHolder tr = Utils.loadImage("/rect_TR.png");
            g.drawImage(tr, rectX + rectW - r.getWidth() / 2, rectY, tr.getWidth() / 2, tr.getHeight() / 2);
            ImageHolder bl = Utils.loadImage("/rect_BL.png");
            g.drawImage(bl, rectX, rectY + rectH - b.getHeight() / 2, bl.getWidth() / 2, bl.getHeight() / 2);
            ImageHolder br = Utils.loadImage("/rect_BR.png");
            g.drawImage(br, rectX + rectW - r.getWidth() / 2, rectY + rectH - b.getHeight() / 2, br.getWidth() / 2, br.getHeight() / 2);
        }
        else
        {
            int o = 2;
            ImageHolder l = Utils.loadImage("/rect_L.png");
            g.drawImage(l, x - resRectLeftMargin, y + o + 2, l.getWidth(), height - o - 4);
            ImageHolder r = Utils.loadImage("/rect_R.png");

            g.drawImage(r, x + width - r.getWidth() + resRectRightMargin, y + o + 2, r.getWidth(), height - o - 4);
            ImageHolder t = Utils.loadImage("/rect_T.png");
            g.drawImage(t, x, y - resRectTopMargin + o, width, t.getHeight());
            ImageHolder b = Utils.loadImage("/rect_B.png");
            g.drawImage(b, x, y + height - b.getHeight() + resRectBottomMargin, width, b.getHeight());

            ImageHolder tl = Utils.loadImage("/rect_TL.png");
            g.drawImage(tl, x - resRectLeftMargin, y - resRectTopMargin + o);
            ImageHolder tr = Utils.loadImage("/rect_TR.png");
            g.drawImage(tr, x + width + tr.getWidth() - resRectRightMargin, y - resRectTopMargin + o);
            ImageHolder bl = Utils.loadImage("/rect_BL.png");
            g.drawImage(bl, x - resRectLeftMargin, y + height - bl.getHeight() + resRectBottomMargin);
            ImageHolder br = Utils.loadImage("/rect_BR.png");
            g.drawImage(br, x + width + br.getWidth() - resRectRightMargin, y + height - br.getHeight() + resRectBottomMargin);
        }
    }

    /**
     * Measures strategy text with gap 5, matching drawStrategy and calcImageSize.
     */
    private static NodeDimensions getStrategySize(EquationStage stage, FontHolder font, int fontNum)
    {
        NodeDimensions dim;
        String strategy = stage.getStrategy();

        dim = measureStringWithNodes(strategy, stage.getCommentNodes(), font, fontNum, 5);

        return new NodeDimensions((float)dim.Width, dim.HeightOverRow, dim.HeightUnderRow);
    }

    /**
     * Measures a comment: zero when it is empty, plain text width with half a font height above
     * and below the row when it has no nodes or placeholders, and a full measurement otherwise.
     */
    private static NodeDimensions getCommentSize(EquationStage stage, FontHolder font, int fontNum)
    {
        String comment = stage.getCommentStr();
        if (comment == null || comment.length() == 0)
        {
            return new NodeDimensions(0, 0, 0);
        }
        else
        {
            if (stage.getCommentNodes() == null || comment.indexOf("<node>") < 0)
            {
                return new NodeDimensions(font.stringWidth(comment), font.getHeight() / 2.0f, font.getHeight() / 2.0f);
            }
            else
            {
                NodeDimensions dim = measureStringWithNodes(comment, stage.getCommentNodes(), font, fontNum, 0);
                return new NodeDimensions(dim.Width, dim.HeightOverRow, dim.HeightUnderRow);
            }
        }
    }





   /**
    * Renders the whole solution into one image for a given device size, with stages centred under
    * a title band, plus an optional title, credit lines and images at the bottom. The device size
    * is switched for the duration and restored in the finally block, including on early returns.
    * It returns null when a history stage has no roots or the image cannot be built.
    */
   public static ImageHolder exportToSingleImage(Equation e,
                                          int minWidth,
                                          int minHeight,
                                          boolean showComments,
                                          boolean showArrows,
                                          int passGap,
                                          boolean manualStagesOnly,
                                          boolean addSignature,
                                          enumDeviceSize deviceSize)
   {
      enumDeviceSize curr = enumDeviceSize.getInstance();

      try
      {
         enumDeviceSize.setInstance(deviceSize);

         HistoryAlignment alignment = createAlignment(e, passGap, 0x00000000, 0x00FFFFFF, showComments, showArrows);

         int solutionH = 0;
         int solutionW = 0;

         Vector<EquationStage> stages = new Vector<EquationStage>();
         Vector<DimensionHolder> stagesDims = new Vector<DimensionHolder>();

         for (int i = 0; i < e.getPrevRootsSize(); i++)
         {
            EquationStage stage = e.getPrevStage(i);
            // Stage filtering matches drawHistoryToImages: the first stage is always kept and
            // later non-manual stages are dropped when requested.
            if (i > 0 && manualStagesOnly && stage.isManualStage() == false)
            {
               continue;
            }

            if (stage.getRoots() == null || stage.getRoots().length == 0)
            {
               return null;
            }

            EquationStage nextStage = e.getNextStage(stage);
            PointF startPoint = new PointF(0, 0);
            // Every stage is sized before any drawing, which pushes one draw configuration per
            // non-divider stage. The loop over afterSlicesDrawing below pops the same set.
            DimensionHolder imageSize = calcImageSize(e, stage, nextStage, alignment, i == 0, false, startPoint);

            stages.add(stage);

            stagesDims.add(imageSize);

            solutionH += imageSize.getHeight();

            solutionW = Math.max(solutionW, (int)imageSize.getWidth());
         }

         PointF startPoint = new PointF(0, 0);
         // The current stage is sized with no next stage, so it never gets a trailing divider.
         DimensionHolder imageSize = calcImageSize(e, e.currentStage, null, alignment, false, false, startPoint);

         stages.add(e.currentStage);
         stagesDims.add(imageSize);

         solutionH += imageSize.getHeight();
         solutionW = Math.max(solutionW, (int)imageSize.getWidth());

         System.out.println("totalH=" + solutionH);

         ImageHolder resImage = null;
         try
         {
            ImageHolder sig = Utils.loadImage("/signature.png");
            
            ImageHolder geek = Utils.loadImage("/secondhappy3.png");
            
            FontHolder font = enumDeviceSize.getCreditsFont();
            
            String sigTextLine1 = "Solved by Sumwise - Math Solver";
            String sigTextLine2 = "Download free at sumwise.example";

            // The signature width covers the longer credit line, the signature image and half the
            // second image, with the images at 1.2 times size.
            float sigWidth = Math.max(font.stringWidth(sigTextLine1), font.stringWidth(sigTextLine2)) + 1 + sig.getWidth() * 1.2f + geek.getWidth() / 2 * 1.2f;
            float max = Math.max(font.getHeight(), sig.getHeight() * 1.2f);

            // The canvas height is a 130-pixel top band, the stages, the signature height when
            // enabled, and a further 65 pixels, but at least minHeight. For example, stages
            // totalling 500 and a 60-pixel signature give 755. The width adds 160 pixels of side
            // space to the widest stage.
            int canvasH = (int)Math.max(minHeight, solutionH + 130 + (addSignature?max:0) + 65);
            int canvasW = (int)Math.max(Math.max(minWidth, (addSignature?sigWidth:0)), solutionW + 160);

            resImage = ImageHolder.createImage(canvasW, canvasH, 0xFFFFFF);
            if (resImage == null)
            {
               return null;
            }

            GraphicsHolder imgCanvas = resImage.getGraphics();
            imgCanvas.setColor(0xFFFFFF);
            imgCanvas.fillRect(0, 0, canvasW, canvasH);

            // The pen starts below the top band, horizontally centred on the widest stage: canvas
            // width 800 and solution width 600 give x = 100.
            PointF pen = new PointF(canvasW / 2 - solutionW / 2, 130);
            for (int i = 0; i < stages.size(); i++)
            {
               EquationStage stage = stages.get(i);

               float yorg = pen.y;
               drawRootsToImageSlice(resImage,
                                     pen,
                                     canvasH - (int)pen.y,
                                     e,
                                     stage,
                                     e.getNextStage(stage),
                                     alignment,
                                     canvasW, true,
                                     i == 0,
                                     i == stages.size() - 1);

               // After each stage the pen is reset to the stage's measured height from where it
               // started, so every stage begins at its reserved offset whatever the drawing
               // advanced.
               pen.y = yorg + stagesDims.get(i).getHeight();
            }

            // Draw configurations and cached sizes are released only after all stages are drawn,
            // once per stage.
            for (int i = 0; i < stages.size(); i++)
            {
               afterSlicesDrawing(stages.get(i));
            }

            if (addSignature)
            {
                imgCanvas.drawImage(sig, sig.getWidth() / 10,(int)(canvasH - sig.getHeight() * 1.1f));

                imgCanvas.setColor(0x000000);
                FontHolder titleFont = font.derive((int)(font.getHeight() * 1.5), false);
                imgCanvas.setFont(titleFont);
                String title = "Step-by-Step Solution";
                // The title is centred horizontally on the 65-pixel line in the middle of the
                // 130-pixel top band.
                imgCanvas.drawString(title, (int)(canvasW / 2 - titleFont.stringWidth(title) / 2), (int)(65 - titleFont.getHeight() / 2));

                imgCanvas.setFont(font);

                int centerY = canvasH - sig.getHeight() / 2 - sig.getHeight() / 10;
                imgCanvas.drawString(sigTextLine1, (int)(canvasW / 2 - font.stringWidth(sigTextLine1) / 2), centerY - font.getHeight() * 5/4);
                imgCanvas.drawString(sigTextLine2, (int)(canvasW / 2 - font.stringWidth(sigTextLine2) / 2), font.getHeight() / 4 + centerY);

                imgCanvas.drawImage(geek, (int)(canvasW - geek.getWidth() / 2 * 1.1f), canvasH - geek.getHeight() / 2, geek.getWidth() / 2, geek.getHeight() / 2);
            }
         }
         catch (Exception e1)
         {
        	 e1.printStackTrace();
             return null;
         }

         PadLogger.debug("drawHistoryToImagesBestFont - alignment created");

         return resImage;
      }
      finally
      {
         enumDeviceSize.setInstance(curr);
      }
   }


   /**
    * Stacks already drawn images at x = 80, starting 130 pixels down, on a white canvas at least
    * 160 pixels wider than the first image. It optionally adds credit lines and images at the
    * bottom, and saves the result to the file. It returns the value from Utils.saveToDisk, or null
    * when anything fails while composing, including an empty image array.
    */
   public static String exportToImage(ImageHolder[] images,
                                      String filename,
                                      int minWidth,
                                      int minHeight,
                                      boolean addSignature) throws FileNotFoundException, IOException
   {
      System.out.println("inside exportToImage, images=" + images.length);

      int solutionH = 0;
      int i;

      for (i = 0; i < images.length; i++)
      {
         solutionH += images[i].getHeight();
      }

      System.out.println("totalH=" + solutionH);

      String s = null;

      ImageHolder resImage;
      try
      {
          ImageHolder sig = Utils.loadImage("/signature.png");
          ImageHolder barcode = Utils.loadImage("/barcode.png");
          FontHolder font = enumDeviceSize.getCreditsFont();
          String sigTextLine1 = "Powered by Sumwise - Math Solver";
          String sigTextLine2 = "Download free at sumwise.example";
          float f = Math.max(font.stringWidth(sigTextLine1), font.stringWidth(sigTextLine2)) + 1 + sig.getWidth() * 1.2f + barcode.getWidth() * 1.2f;
          float max = Math.max(font.getHeight(), sig.getHeight() * 1.2f);

          // The canvas height is the summed image heights plus the 130-pixel top band and the
          // signature allowance, but at least minHeight.
          int canvasH = (int)Math.max(minHeight, solutionH + 130 + (addSignature?max:0));
          int canvasW = (int)Math.max(Math.max(minWidth, addSignature?f:0), images[0].getWidth() + 160);
          resImage = ImageHolder.createImage(canvasW, canvasH);

          GraphicsHolder imgCanvas = resImage.getGraphics();
          imgCanvas.setColor(0xFFFFFF);
          imgCanvas.fillRect(0, 0, canvasW, canvasH);

          int y = 130;

          for (i = 0; i < images.length; i++)
          {
             imgCanvas.drawImage(images[i], 80, y);
             y += images[i].getHeight();
          }

          if (addSignature)
          {
            imgCanvas.drawImage(sig, sig.getWidth() / 10, (int)(canvasH - sig.getHeight() * 1.1f));

            imgCanvas.setFont(font);
            imgCanvas.setColor(0x000000);
            int centerY = canvasH - sig.getHeight() / 2 - sig.getHeight() / 10;
            imgCanvas.drawString(sigTextLine1, (int)(sig.getWidth() * 1.2f), centerY - font.getHeight() * 5/4);
            imgCanvas.drawString(sigTextLine2, (int)(sig.getWidth() * 1.2f), font.getHeight() / 4 + centerY);
            imgCanvas.drawImage(barcode, (int)(canvasW - barcode.getWidth() * 1.2f), (int)(canvasH - barcode.getHeight() * 1.1f));
          }
      }
      catch (Exception e)
      {
          return s;
      }

      s = Utils.saveToDisk(resImage, filename);

      return s;
   }

    /**
     * Carries one stage's drawing request so it can be passed to Utils.callSeriallyAndWait. The
     * runnable appends its slices to the shared images vector given by the caller.
     */
    static class DrawerRunnable implements Runnable
    {
       Vector<ImageHolder> images = null;
       boolean firstStage = false;
       boolean lastStage = false;
       HistoryAlignment alignment;
       EquationStage stage;
       Equation equation;

       public DrawerRunnable(Equation equation,
    		   				 EquationStage stage,
                             HistoryAlignment alignment,
                             boolean firstStage,
                             boolean lastStage,
                             Vector<ImageHolder> images)
       {
          this.images = images;
          this.firstStage = firstStage;
          this.lastStage = lastStage;

          this.alignment = alignment;

          this.stage = stage;
          this.equation = equation;
       }

       @Override
       public void run()
       {
          // Draws the stage with the captured alignment and flags, then appends its slices in
          // order to the caller's vector.
          ImageHolder[] res = Renderer.drawRootsToImages(equation,
        		  										 stage,
                                                         alignment,
                                                         firstStage,
                                                         lastStage);

          // drawRootsToImages returns null for a stage without roots, which adds no images.
          for (int i = 0; res != null && i < res.length; i++)
          {
              images.add(res[i]);
          }
       }
    }
}
