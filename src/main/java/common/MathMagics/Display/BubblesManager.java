/*
 * Shows short-lived bubbles, each holding one content node and rising from the centre of its
 * paired source node, with all state kept in static fields. Callers first pair the nodes with
 * setBubbles and then call start, which records the start time and turns display on. While display
 * is on, drawBubbles paints the bubbles and expandRect grows a repaint rectangle to cover them.
 * isDone turns display off once a second has passed since start. Progress runs from 0 to 100, and
 * drawBubble and calcBubbleRect compute the same geometry from it, so the painted area matches the
 * reported area.
 */
package common.MathMagics.Display;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.animations.Motion;
import com.codename1.ui.geom.Rectangle;

import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathNodes.INode;
import common.Utilities.NaturalTimer;
import common.Utilities.PointF;
import common.Utilities.Utils;

public class BubblesManager {
	public static final float speed = 1.5f;
	static NaturalTimer timer = null;
	static Motion bubblesMotion = null;
	static INode[] sources = null;
	static INode[] content = null;
	static boolean showingBubbles = false;
	static Image bubblesImage = null;
	static long startTime = 0;
	public static void setBubbles(INode[] sources, INode[] content) {
		BubblesManager.sources = sources;
		BubblesManager.content = content;
	}
	public static void start(){
		startTime = System.currentTimeMillis();
		showingBubbles = true;
	}
	public static boolean isDone(){		
		// One second after start this returns true and clears the flag, which stops drawBubbles,
		// calcAllBubblesRect and expandRect from doing anything.
		boolean res = System.currentTimeMillis() - startTime > 1000;
		if (res)
			showingBubbles = false;
		
		return res;		
	}
	private static int getValue(){
		// With no Motion set, progress is the elapsed time scaled to 0–100 over one second. For
		// example, 500 ms gives 50, and after 1000 ms the value passes 100 and the bubbles stop
		// drawing.
		return bubblesMotion != null ? bubblesMotion.getValue() : (int) (100 * (System.currentTimeMillis() - startTime) / 1000);
	}
	private static void drawBubble(Graphics g, INode source, INode content){		
		int val = getValue();
		// When progress reaches 100 the bubble ends, and a null content entry draws nothing.
		if (val >= 100 || content == null)
			return;
		PointF start = source.getDisplay().getCenterPoint();
		
		// The point rises 1.8 pixels per progress unit, so at a value of 50 it sits 90 pixels
		// above the source centre.
		start.y = start.y - val * 1.5f * 1.2f;
		
		content.getDisplay().calcSize(false);
		float M = Math.max(content.getDisplay().getHeightOverRowBruto(), content.getDisplay().getHeightUnderRowBruto());
		// The radius is the diagonal of the content width and the larger of its above-row and
		// below-row heights, so a 2*radius square around the point holds the content. For example,
		// width 30 and M 40 give radius 50 and a 100x100 image.
		float radius = (float) Math.sqrt(content.getDisplay().getWidthBruto() * content.getDisplay().getWidthBruto() + M * M);
		// The image loads on first use and is cached in a static field that drawBubble and
		// calcBubbleRect share.
		if (bubblesImage == null)
			bubblesImage = Utils.loadImage("/Bubble2.png").image;
		
		int alpha = g.getAlpha();
		try {
			if (val > 50) {
				// Over the second half of the run, alpha fades in a straight line from 255 to 0.
				// At a value of 75 it is 255*25/50 = 127.
				int a = (int) (255 * (100 - val) / 50f);
				if (a < 0)
					a = 0;
				if (a > 255)
					a = 255;
				g.setAlpha(a);
			}
			float factor = 1f;
			g.drawImage(bubblesImage, (int) (start.x - radius * factor), (int) (start.y - radius * factor), (int) (2 * radius * factor), (int) (2 * radius * factor));
			// The content is centred across the point, with its row line placed at the bubble
			// centre (its top sits the above-row height higher).
			content.getDisplay().drawAtTempLoc(start.x - content.getDisplay().getWidthBruto() / 2f, start.y - content.getDisplay().getHeightOverRowBruto(), new GraphicsHolder(g), 0xffffff, -1);
		} finally {
			// Alpha is restored in finally, so later drawing on the same Graphics is not left
			// faded even if drawing throws.
			g.setAlpha(alpha);
		}
	}
    /**
     * Uses drawBubble's geometry without drawing, giving the square the bubble image fills, or
     * null when there is no bubble.
     */
    private static Rectangle calcBubbleRect(INode source, INode content){		
		int val = getValue();
		if (val >= 100 || content == null)
			return null;
		PointF start = source.getDisplay().getCenterPoint();
		
		start.y = start.y - val * 1.5f * 1.2f;
		
		content.getDisplay().calcSize(false);
		float M = Math.max(content.getDisplay().getHeightOverRowBruto(), content.getDisplay().getHeightUnderRowBruto());
		float radius = (float) Math.sqrt(content.getDisplay().getWidthBruto() * content.getDisplay().getWidthBruto() + M * M);
		if (bubblesImage == null)
			bubblesImage = Utils.loadImage("/Bubble2.png").image;
		
		float factor = 1f;
		return new Rectangle((int) (start.x - radius * factor), (int) (start.y - radius * factor), (int) (2 * radius * factor), (int) (2 * radius * factor));		
	}
	private static Rectangle calcAllBubblesRect(){
		Rectangle res = null;
    	if (!showingBubbles || content == null || content.length == 0 || sources == null ||  sources.length == 0)
    		return null;
    	// Sources and contents are paired by index, and any source without a matching content
    	// entry is skipped.
    	for (int i = 0; i < sources.length; i++) {
    		if (content.length <= i)
    			continue;
    		Rectangle r = calcBubbleRect(sources[i], content[i]);
    		if (res == null)
    			res = r;
    		else
    			if (r != null)
    				res = Utils.unite(res, r);
		}
    	return res;
    }
	public static void drawBubbles(Graphics g, int canvasWidth, int canvasHeight) {
    	if (!showingBubbles || content == null || content.length == 0 || sources == null ||  sources.length == 0)
    		return;
    	for (int i = 0; i < sources.length; i++) {
    		if (content.length <= i)
    			continue;
    		drawBubble(g, sources[i], content[i]);
		}
    }
    /**
     * Returns rect as it was when no bubble shows. Otherwise returns the union with the bubble
     * bounds, and a null rect becomes the bubble bounds.
     */
    public static Rectangle expandRect(Rectangle rect){
    	if (showingBubbles){
    		Rectangle r = calcAllBubblesRect();
    		if (r != null){
    			if (rect == null){
    				rect = r;
    			}else{
    				rect = Utils.unite(rect, r);
    			}
    		}
    	}
    	return rect;
    }
}
