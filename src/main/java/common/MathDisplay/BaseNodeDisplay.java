/*
 * Common drawing logic for node displays: draw uses a drawer registered for the node or falls back
 * to drawDefault, which applies padding, an optional frame and parentheses around the area the
 * subclass's drawInner fills. Rendering goes through the shared static EquationLayout state
 * (canvas, pen, colors) and MathFontManager's font offset, so each entry point that renders
 * somewhere else saves and restores that state around its work. drawToImage renders the tree into
 * one image, and drawToImageSlices cuts it into horizontal bands, redrawing the tree once per band
 * with an upward shift.
 */
package common.MathDisplay;

import common.Display.Drawers.DrawerManager;
import common.Display.Drawers.INodeDrawer;
import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.DimensionHolder;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathDisplay.AbsGraphics.ImageHolder;
import common.MathNodes.INode;
import common.MathNodes.INodeDisplay;
import common.MathNodes.NodeDimensions;
import common.Utilities.PointF;
import common.Utilities.Utils;

import java.util.Vector;

/**
 * Base implementation of @see INodeDisplay
 */
public abstract class BaseNodeDisplay extends BaseNodeDisplayAbs implements INodeDisplay {

    public BaseNodeDisplay(INode node){
        super(node);
    }

    /**
     * Width of "(" in the current font, cached by font height. The width is measured again only
     * when the font height differs from the cached one.
     */
    public float getBracesWidth(){
        FontHolder font = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());
        int height=font.getHeight();
        if(height!=bracesFontHeightCache){
            bracesWidthCache=font.stringWidth("(");
            bracesFontHeightCache=height;
        }
        return bracesWidthCache;
    }


    /**
     * A drawer registered in DrawerManager for this node takes precedence over the default layout.
     */
    public void draw(boolean draw){
        INodeDrawer drawer = DrawerManager.get(mathNode);
        if(drawer!=null)
            drawer.draw(mathNode, draw);
        else
            drawDefault(draw);
    }

    /**
     * Drawing is layered in a fixed order: padding offset, optional debug frame over the full
     * bruto box, parentheses, then the inner content shifted past the left parenthesis.
     */
    public void drawDefault(boolean draw){
        float innerX;
        float innerY;
        // Padding moves the inner origin by HGap and VGap; the frame and parentheses still use the
        // unpadded X and Y.
        if(getNeedsPadding()) {
            innerX = X + EquationLayout.HGap;
            innerY = Y + EquationLayout.VGap;
        }
        else{
            innerX = X;
            innerY = Y;
        }

        // A frame is drawn only when frames are enabled, exprFramePen is non-negative and a canvas
        // exists.
        if(draw&& EquationLayout.drawFrames&& EquationLayout.exprFramePen >=0 && (EquationLayout.canvas!=null)) {
            EquationLayout.canvas.setColor(EquationLayout.exprFramePen);
            EquationLayout.canvas.drawRect((int)X,(int)Y, (int)WidthBruto, (int)(HeightOverRowBruto +HeightUnderRowBruto));
        }

        // The parentheses are drawn only when framePen is non-negative, but the inner content is
        // still offset by their width. Layout therefore matches whether or not the glyphs appear,
        // and also when draw is false.
        boolean needBraces= mathNode.getNeedsBraces();
        if(needBraces){
            GraphicsHolder canvas = EquationLayout.canvas;
            int fontNum=getFontNum()+MathFontManager.getFontOffset();
            FontHolder font = MathFontManager.getFont(fontNum);
            float width = getBracesWidth();
            if(draw&& EquationLayout.framePen >=0 && (canvas!=null)) {
                canvas.setColor(EquationLayout.framePen);
                canvas.setFont(font);
                // Both parentheses sit at HeightOverRowBruto minus half the font height (integer
                // division), and the right one is placed one brace width in from the right edge.
                canvas.drawString("(", (int)X, (int)(Y+HeightOverRowBruto-font.getHeight()/2));
                canvas.drawString(")", (int)(X+WidthBruto-width), (int)(Y+HeightOverRowBruto-font.getHeight()/2));
            }
            innerX+=width;
        }
        // Whatever drawInner does to EquationLayout.pen is undone afterwards, so siblings drawn
        // later start with the same pen.
        int penColorOrig= EquationLayout.pen;

        drawInner(innerX,innerY,draw);

        EquationLayout.pen =penColorOrig;

    }

    /**
     * Temporarily swaps in the given canvas and foreground and background colors, draws the node
     * at x,y, and then puts all of them back. X and Y are saved and restored as well, so the
     * node's layout position is unchanged afterwards.
     */
    public void drawAtTempLoc(float x, float y, GraphicsHolder canvas, int fgColor,int bgColor){
        float orgX =X;
        float orgY=Y;
        GraphicsHolder orgCanvas = EquationLayout.canvas;
        int orgFG = EquationLayout.pen;
        int orgBG= EquationLayout.unChosenColor;
        EquationLayout.canvas =canvas;
        EquationLayout.pen =fgColor;
        EquationLayout.unChosenColor =bgColor;
        this.drawAt(x,y,true);
        EquationLayout.canvas =orgCanvas;
        EquationLayout.pen =orgFG;
        EquationLayout.unChosenColor =orgBG;
        X=orgX;
        Y=orgY;
    }

    /**
     * Renders the whole node into one image at a temporary font offset. Example: with Width 100,
     * HeightOverRow 20, HeightUnderRow 10 and both margins 4, the image is 108 by 38 and the node
     * is drawn at 4,4.
     */
    public ImageHolder drawToImage(int imgFontOffset, float marginX, float marginY, int bgcolor, int fgcolor){
        float startX=0,startY=0;
        if(marginX>=0)
            startX=marginX;
        if(marginY>=0)
            startY=marginY;
        NodeDimensions nodeDimensions;
        ImageHolder img = null;
        // The draw config and font offset are pushed here and popped in finally, so they are
        // restored even if sizing or drawing throws.
        EquationLayout.pushDrawConfig();
        MathFontManager.pushFontOffset(imgFontOffset);
        ImageHolder resultImg;
        try{
            if(fgcolor>=0)
                EquationLayout.pen=fgcolor;
            if(bgcolor>=0)
                EquationLayout.unChosenColor=bgcolor;
            // Cached sizes are cleared so calcSize measures with the pushed font offset.
            invalidateSizeSubTree();
            nodeDimensions=this.calcSize(false);
            if(bgcolor>=0)
                img=ImageHolder.createImage((int)(nodeDimensions.Width+startX+marginX), (int)(nodeDimensions.HeightOverRow +startY+ nodeDimensions.HeightUnderRow +marginY), bgcolor);
            else {
                // With no background color, the image is created with a fixed value and is not
                // filled before drawing.
                img = ImageHolder.createImage((int) (nodeDimensions.Width + startX + marginX), (int) (nodeDimensions.HeightOverRow + startY + nodeDimensions.HeightUnderRow + marginY), 65535);
            }
            GraphicsHolder imgCanvas = img.getGraphics();
            EquationLayout.canvas=imgCanvas;
            if(bgcolor>=0) {
                imgCanvas.setColor(bgcolor);
                imgCanvas.fillRect(0,0,img.getWidth(),img.getHeight());
            }
            drawAt(startX,startY,true);
        }
        catch(Exception e){
        }
        finally {
            EquationLayout.popDrawConfig();
            MathFontManager.popFontOffset();
        }
        resultImg = img;
        // Clearing the sizes again stops measurements taken under the image font offset from
        // leaking into normal layout.
        invalidateSizeSubTree();
        return resultImg;

    }

    /**
     * Renders the node as a series of horizontal image bands; each band redraws the whole tree
     * shifted up by the height already covered. Slices are at most 3000 wide and 1000 tall, so the
     * band height starts at the full image height and is halved on each failure. Example: height
     * 2500 fails at 2500 and at 1250, then succeeds at 625, giving four 625-high slices.
     */
    public ImageHolder[] drawToImageSlices(int imgFontOffset, float marginX, float marginY, int bgcolor, int fgcolor){
        float startX=0,startY=0;
        if(marginX>=0)
            startX=marginX;
        if(marginY>=0)
            startY=marginY;
        PointF startPoint=new PointF(startX,startY);
        common.Display.EquationLayout.pushDrawConfig();
        MathFontManager.pushFontOffset(imgFontOffset);
        if (fgcolor >= 0)
            common.Display.EquationLayout.pen = fgcolor;
        if (bgcolor >= 0)
            common.Display.EquationLayout.unChosenColor = bgcolor;
        invalidateSizeSubTree();
        NodeDimensions nodeDimensions = this.calcSize(false);
        DimensionHolder imageSize = new DimensionHolder(((int) (nodeDimensions.Width + startX + marginX)), (int) (nodeDimensions.HeightOverRow + startY + nodeDimensions.HeightUnderRow + marginY));
        Vector<ImageHolder> slices = new Vector<ImageHolder>();
        float y = startY;
        int hUsed = 0;
        int step = imageSize.getHeight();
        boolean done = false;
        // Caps the loop at 100 passes, so repeated halving or failures cannot loop forever.
        int iterationsToGo = 100;
        while (!done) {
            if (--iterationsToGo <= 0)
                break;
            // The last band is clipped to the remaining height, and a step halved down to 0 also
            // ends the loop here. For an image wider than 3000 this is how an empty array is
            // returned.
            int targetStep = Math.min(step, imageSize.getHeight() - hUsed);
            if (targetStep <= 0)
                break;
            // Slices are added only while 20 or fewer exist, so at most 21 are produced.
            if (slices.size() > 20)// image count limit
                break;
            ImageHolder img;
            try {
                img = null;
                // Dimensions outside the limits leave img null, which takes the halving branch
                // below just as a thrown exception does.
                if (imageSize.getWidth() >= 0 && imageSize.getWidth() <= 3000 && targetStep <= 1000 && targetStep > 0) {
                    if (bgcolor >= 0)
                        img = ImageHolder.createImage(imageSize.getWidth(), targetStep, bgcolor);
                    else {
                        img = ImageHolder.createImage(imageSize.getWidth(), targetStep, 65535);
                        // With no background color, the slice also goes through modifyAlpha with
                        // alpha 0.
                        img = img.modifyAlpha((byte) (0), 65535);
                    }
                }
            } catch (Exception e) {
                img = null;
            }
            if (img != null) {
                // Each successful slice moves the drawing origin up by its height, so the next
                // slice's top row shows the next band of the image.
                hUsed += targetStep;
                PointF pen = new PointF(startPoint.x, y);
                drawToImageSlice(img, startPoint.x, pen, imageSize.getHeight(), bgcolor);
                img = common.Utilities.Utils.shrinkInMem(img);
                slices.add(img);
                y -= targetStep;
            } else {
                // slice could not be created: retry with a smaller slice height
                step /= 2;
            }
        }

        // The pops run in reverse order of the pushes; unlike drawToImage, they are not in a
        // finally block.
        MathFontManager.popFontOffset();
        common.Display.EquationLayout.popDrawConfig();
        invalidateSizeSubTree();
        ImageHolder[] res = new ImageHolder[slices.size()];
        slices.toArray(res);
        return res;
    }

    /**
     * Points EquationLayout.canvas at the slice's graphics with antialiasing on, optionally fills
     * the background, and draws the full tree at pen. Content outside the slice's bounds falls off
     * the image.
     */
    private void drawToImageSlice(ImageHolder slice, float startX, PointF pen, int imageHeight, int bgColor){
        GraphicsHolder canvas;
        canvas = EquationLayout.canvas;
        GraphicsHolder imgCanvas=slice.getGraphics();
        EquationLayout.canvas=imgCanvas;
        EquationLayout.canvas.setAntiAliased(true);
        EquationLayout.canvas.setAntiAliasedText(true);
        if(bgColor>=0) {
            imgCanvas.setColor(bgColor);
            imgCanvas.fillRect(0,0,slice.getWidth(),slice.getHeight());
        }
        drawAt(pen.x,pen.y,true);
    }

    /**
     * Subclasses set Width, HeightOverRow and HeightUnderRow for their content, without padding or
     * braces.
     */
    @Override
    public abstract void calcInnerSize(boolean preserveBraces);

    /**
     * Subclasses draw their content with its origin at x,y, after drawDefault has applied padding
     * and the brace offset.
     */
    @Override
    public abstract void drawInner(float x, float y, boolean draw);

}
