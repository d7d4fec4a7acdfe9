/*
 * Spring describes one edge offset or size as a percentage of a containing length plus a pixel
 * amount scaled to the current display, clamped between min and max. getLengthX and getLengthY add
 * an anchor offset, taken from another component's edge, to the length computed by calcLen.
 * SpringsPlacing writes the orientation field when it stores a spring, and that orientation
 * decides whether the anchor offset counts from the near or the far edge. The shared instances
 * below work as markers that SpringsLayout checks by reference.
 */
package common.Display.Springs;

import com.codename1.ui.Component;
import com.codename1.ui.Display;
import com.codename1.ui.geom.Rectangle;

import common.Utilities.Utils;

public class Spring  
  
{

static final int DIR_NEG = -1 ;
static final int DIR_POS = 1 ;


// reference screen size used to scale pixel values to the current display
private static final int heightBenchmark = 768 ;
private static final int widthBenchmark = 1024;

/**
 * These are matched with ==, so a new Spring(-1,-1) or Spring(-2,-2) is treated as an ordinary
 * spring, not as preferred size or centered.
 */
public static final Spring PrefferedSize = new Spring(-1,-1, null) ;  
public static final Spring Centered = new Spring(-2, -2, null) ;  
public static final Spring Zero = new Spring(0, 0, null) ;


private SpringAnchor anchor = null ;
/**
 * Set only by FromPixels; it makes calcLen return pixels unchanged, ignoring percent, display
 * scaling and min/max.
 */
private boolean isAbsolutePixel = false ;
/**
 * The defaults are wide enough that clamping normally has no effect until setMin or setMax is
 * called.
 */
private int min = -100000 , max = 100000 ;

private float percent ;
private float pixels ;
/**
 * This is package-visible so that SpringsPlacing can set it directly; when it is null,
 * anchorOffset measures from the far edge.
 */
enumSpringOrientation orientation ;

/*
percent - the percent of the containing length we wish to be the length of the spring. 
Negative values (=-1) means prefered width of component
pixels - extra length in pixels, scaled to the display size
*/
public Spring(float percent , float pixels)
{
   this.percent = percent ;
   this.pixels = pixels ;
   this.orientation = null ;
}


public Spring(float percent , float pixels, enumSpringOrientation orientation)
{
   this.percent = percent ;
   this.pixels = pixels ;
   this.orientation = orientation ;
}

public SpringAnchor getAnchor() {
	return anchor;
}

public Spring setAnchor(Component comp, enumAnchorType side) {
	this.anchor = new SpringAnchor(comp, side);
	return this;
}
public Spring setMin(int pix)
{
	min = pix ;
	return this ;
}

public Spring setMin(double pix)
{
	min = Utils.round(pix) ;
	return this;
}
public Spring setMax(int pix)
{
	max = pix ;
	return this;
}
public Spring setMax(double pix)
{
	max = Utils.round(pix) ;
	return this;
}
public Spring add(Spring s)
{
	// Percent and pixels are summed and this spring's orientation is kept, and the result's min is
	// the sum of both mins. The result's max, anchor and absolute flag start from their defaults.
	return new Spring(percent + s.percent, pixels + s.pixels, orientation).setMin(min + s.min);
}
public Spring subtract(Spring s)
{
	return new Spring(percent - s.percent, pixels - s.pixels, orientation);
}
public Spring mult(float f)
{
	return new Spring(percent * f, pixels * f, orientation);
} 

/**
 * With a left or top orientation it returns the anchor coordinate as is; any other orientation
 * gives the distance from the far edge. For example, a right spring in a 400-wide container
 * anchored at x 300 gives 100.
 */
private int anchorOffset(int total, Component comp)
{
	int val ;
	if (anchor != null && anchor.side != enumAnchorType.NONE)
	{
		val = anchor.calc(comp) ;

		if ((orientation == enumSpringOrientation.left)||(orientation == enumSpringOrientation.top)) 
			return val ;
		else
			return total - val ;

	} 
	else
		return 0 ;
	
}

public int getLengthX(Rectangle containingRect, Component c)
{
	return getLengthX(containingRect.getSize().getWidth(), c) ;
}

public int getLengthX(Component c)
{
	return getLengthX(c.getWidth(), c) ;
}

public int getLengthX(int displayWidth, Component comp)
{
	return anchorOffset(displayWidth, comp) + calcLen(displayWidth) ;
}

/**
 * Uses the whole display width and applies no anchor offset.
 */
public int getLengthX()
{
	return calcLen(Display.getInstance().getDisplayWidth()) ;
	
}

/**
 * Example: with percent 50, total 400 and pixels 10 on a 2048x1536 display, the scale ratio is 2,
 * so the result is 200 + 20 = 220, which is then clamped to [min, max].
 */
private int calcLen(int total)
{
	int res ;
	//  check if absolute pixels
	if (isAbsolutePixel)
		return (int)pixels;
	else
	{
		res = Math.min(max, Math.max(min, Utils.round((percent * total) / 100) + MinRatio(pixels)));
		return res ;
	}

}


public int getLengthY( Rectangle containingRect, Component comp)
{
	return getLengthY(containingRect.getSize().getHeight(), comp) ;
}

public int getLengthY(Component container, Component comp)
	{
	return getLengthY(container.getHeight(), comp) ;
	}

public int getLengthY(int displayHeight, Component comp)  
{
	return  anchorOffset(displayHeight, comp) + calcLen(displayHeight) ;
}

public int getLengthY()  
{
	return calcLen(Display.getInstance().getDisplayHeight()) ;
}


/**
 * The scale is the smaller of width/1024 and height/768. On an 800x1536 display that is 0.78125,
 * so 64 pixels become 50, and the cast truncates toward zero.
 */
public static int MinRatio(int pixels) {

	float wRatio = Display.getInstance().getDisplayWidth() / (float)widthBenchmark;
	float hRatio = Display.getInstance().getDisplayHeight() / (float)heightBenchmark;
	float ratio = Math.min(wRatio,hRatio);

	return (int)(pixels * ratio);
}


public static int MinRatio(float pixels) {

	float wRatio = Display.getInstance().getDisplayWidth() / (float)widthBenchmark;
	float hRatio = Display.getInstance().getDisplayHeight() / (float)heightBenchmark;
	float ratio = Math.min(wRatio, hRatio);

	return (int)(pixels * ratio);
}



public static Spring FromPixels(int pixels)
{
	Spring res = new Spring(0, pixels) ;
	
	res.isAbsolutePixel = true ;
	
	return res;
	}

public static Spring FromPixels(double pixels)
{
	Spring res = new Spring(0, Utils.round(pixels )) ;
	
	res.isAbsolutePixel = true ;
	
	return res;
}

/**
 * Only percent and pixels are compared; orientation, anchor, min, max and the absolute flag are
 * ignored.
 */
public boolean equals(Object o)
{
   return o instanceof Spring ? ((Spring)o).percent == percent && ((Spring)o).pixels == pixels : false ;
}


/**
 * The copy keeps percent, pixels and orientation, but min, max, anchor and the absolute flag start
 * from their defaults.
 */
public Spring Clone()
{
	return new Spring(percent, pixels, orientation);
}

} 

//end public class Spring
