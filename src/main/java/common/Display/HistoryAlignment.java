/*
 * Collects the widths, gaps, colours and flags used to align lines of math into an image, with
 * helpers that derive the line gap, total widths and font numbers. getImageWidth adds both margins
 * and all three math widths, plus the gap and comments width when comments are shown.
 */
package common.Display;

import common.Display.Scaleable.enumDeviceSize;

public class HistoryAlignment {
	public int mathWidthLeft=0;
	public int mathWidthRight=0;
	public int mathWidthMid=0;
	public int gap;//minimum gap
	public int commentsWidth;
	public int overallWidth;
	public int fontOffset;
	public boolean showComments;//comments vs first line strategies
	public boolean showArrows;//arrows between transitions
	public int passGap;//gap between passes
	public int margines;
	public int fgColor=0;
	public int firstLineColor=0x35A035;
	public int inactiveColor=0x7F7F7F;
	public int bgColor;
	public enumAlignmentMethod alignmentMethod=enumAlignmentMethod.EqualsAligned;
	public static boolean showStrategy=false;//global setting to enable strategies
	public static final int strategyGap=5;//lines-gap for strategy picture
	public int getLineGap(){
		// The line gap is 60% of passGap, truncated; e.g. a passGap of 25 gives 15.
		return (int)(passGap*0.6f);
	}
	public int getMathWidth(){
		return mathWidthLeft+mathWidthMid+mathWidthRight;
	}
	public int getImageWidth(){
		int leftPart=margines*2+mathWidthLeft+mathWidthMid;
		int fullPart=mathWidthRight+leftPart;
		return (showComments?gap+commentsWidth:0)+fullPart;
	}
	public int getFontNum(){
		return enumDeviceSize.getMathFontNum();
	}
	public int getStrategyFontNum(){
		// One font step smaller than the math font, but never below 0.
		return Math.max(0,getFontNum()-1);
	}
	HistoryAlignment cloneChangeColor(int color){
		// Builds a copy of the alignment settings whose fgColor is the given colour instead of the
		// original.
		HistoryAlignment res=new HistoryAlignment();
		res.mathWidthLeft=mathWidthLeft;
		res.mathWidthRight=mathWidthRight;
		res.mathWidthMid=mathWidthMid;
		res.commentsWidth=commentsWidth;
		res.overallWidth=overallWidth;
		res.gap=gap;
		res.fontOffset=fontOffset;
		res.showComments=showComments;
		res.showArrows=showArrows;
		res.passGap=passGap;
		res.margines=margines;
		res.fgColor=color;//changed
		res.inactiveColor=inactiveColor;
		res.firstLineColor=firstLineColor;
		res.bgColor=bgColor;
		return res;
	}
}
