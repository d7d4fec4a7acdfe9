/*
 * Holds application-wide display settings as mutable static fields: feature flags, gaps, page
 * margins, colours and the canvases used for drawing. setIPadSkin overwrites several colours and
 * gaps, then calls Language.getCurrent and initialises the math font manager. pushDrawConfig and
 * popDrawConfig save and restore the canvas, font offset, pen and background colour on a stack, so
 * each push must be matched by a later pop in reverse order.
 */
package common.Display;

import common.Display.Scaleable.enumDeviceSize;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathDisplay.AbsGraphics.GraphicsHolder;

import java.util.Vector;

public class EquationLayout {
	//Configuration contsants
	public static final int Green=0x72BA08;
	//global state
	public static boolean soundOn=true;
	public static boolean vibrateOn=true;
	public static boolean debug=false;
	public static boolean interactive=false;
	public static boolean mathAlignEquals=false;
	public static GraphicsHolder canvas = null;
	public static GraphicsHolder coverCanvas = null;
	private static FontHolder tipFont = null;
	private static FontHolder tipFontPen = null;
	public static boolean dragBackground = false;
	
	public static int markingColor = 0xFF939E;
	
	public static int VGap = 2;
	public static int HGap = 2;
	public static int commentsGap = 10;
	//Sizes
	public static int PageTopMargine = 30;
	public static int PageBottomMargine = 10;
	public static int PageLeftMargine = 10;
	public static int PageRightMargine = 10;
	//Colors
	public static int chosenColor =	0xFFFF82;
	public static int unChosenColor = 0xFFFFFF;
	public static int exprFramePen = 0xFFFFFF;
	public static int framePen = 0x969696;
	public static int framePenActiveEquation =0x0000FF;
	public static int framePenChosen = 0x0000FF;
	public static int pen=0x000000;
	public static int menuBG = 0x3A5776;
	public static int menuFG = 0xFFFFFF;
	public static int allowedOpColor=0x00A810;
	public static boolean drawFrames=false;
	
	//for desktop
	public static int WindowWidth = 1024;
	public static int WindowHeight = 768;
	private static boolean useBitmapFonts=true;
	
	public static boolean RTL=true;
	public static boolean playSound(){
		return soundOn;
	}
	

	public static int getLinesGapOnImage(){
		// The gap is 1.5 times the height of the current math font, but at least 10; e.g. a
		// 12-pixel font gives 18.
		return Math.max(10,(int)(MathFontManager.getFont(enumDeviceSize.getMathFontNum()).getHeight()*1.5));
	}
	
	public static int getLineGap(){
		return 20;
	}
	//graphics state stack
	static Vector<DrawConfig> stackDrawConfig = new Vector<DrawConfig>();
	//for IPad
	public static void setIPadSkin()
	{
		pen=0x0F0F0F;
		framePen=0x969696;
		exprFramePen=0x646464;
		unChosenColor=0x000000;
		framePenChosen=0x0FFFFF;
		drawFrames=false;
		HGap = 2;
		Language.getCurrent();
		MathFontManager.init();
	}
	
	public static int getMiniMenuFontOffset(){
		return 0;
	}
	public static int getMiniMenuBG(){
		return 0x105DFF;
	}
	public static int getMiniMenuFG(){
		return 0x000000;
	}
	public static int getMiniMenuTextColor(){
		return 0xFFFFFF;
	}
	//***************************************************
	//graphics state stack settings
	public static void pushDrawConfig(){
		// The snapshot stores unChosenColor as its background colour, so popDrawConfig restores
		// both pen and unChosenColor.
		DrawConfig fc=new DrawConfig(canvas,MathFontManager.getFontOffset(),pen,unChosenColor);
		stackDrawConfig.add(fc);
		
	}
	public static boolean popDrawConfig(){
		//restore from the stack
		if (stackDrawConfig==null||stackDrawConfig.isEmpty()){
			return false;
		}
		// The last pushed entry is read first and removed only after all its values are restored.
		DrawConfig dc = stackDrawConfig.get(stackDrawConfig.size()-1);
		canvas=dc.graphics;
		MathFontManager.setFontOffset(dc.fontOffset);
		pen=dc.penColor;
		unChosenColor=dc.bgColor;
		stackDrawConfig.remove(stackDrawConfig.size()-1);
		return true;
	}
}
