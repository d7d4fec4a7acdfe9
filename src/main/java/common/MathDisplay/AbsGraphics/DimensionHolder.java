/*
 * Wraps a toolkit Dimension so callers can read its width and height without using the toolkit
 * type directly.
 */
package common.MathDisplay.AbsGraphics;

import com.codename1.ui.geom.Dimension;

public class DimensionHolder {
	public Dimension dim;

	public DimensionHolder(Dimension d)
	{
		dim = d;
	}
	
	public DimensionHolder(int w,int h){
		dim = new Dimension(w, h);
	}

	public int getHeight() {
		return dim.getHeight();
	}
	
	public int getWidth() {
		return dim.getWidth();
	}
	


}
