/*
 * Places a container's children along one horizontal line, centring each on evenly spaced points
 * that run from one side inset to the other. Each child is aligned to the top, bottom or centre of
 * the container. Children keep their preferred size, and the layout reports a zero preferred size,
 * so the container's own size has to be set by its parent.
 */
package common.Display;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.layouts.Layout;
import com.codename1.ui.plaf.Style;

//Spreads the components evenly along a horizontal line
public class BarLayout extends Layout{
  	public static final int X_AXIS = 1;
  	public static final int Y_AXIS = 2;
  	private int sidesGap;
	private int valign;
   
  	public BarLayout(int sidesGap,int valign){
  		this.sidesGap=sidesGap;
  		this.valign=valign;
  	}
  	public BarLayout(int sidesGap){
  		this.sidesGap=sidesGap;
  		// With this constructor, components are aligned to the bottom edge.
  		valign=Component.BOTTOM;
  	}
  	
  	@Override
  	public void layoutContainer(Container parent) {
  		int width = parent.getLayoutWidth() - parent.getSideGap() - 
  				parent.getStyle().getPadding(false, Component.RIGHT) - 
  				parent.getStyle().getPadding(false, Component.LEFT);
  		int height= parent.getLayoutHeight() - parent.getBottomGap() - 
  				parent.getStyle().getPadding(false, Component.BOTTOM) - 
  				parent.getStyle().getPadding(false, Component.TOP);
  		width-=sidesGap*2;
     	int y = parent.getStyle().getPadding(false, Component.TOP);
    		
    	int numOfcomponents = parent.getComponentCount();
    	int initX=parent.getStyle().getPadding(parent.isRTL(), Component.LEFT) + sidesGap;
    	int gap;
    	// With n components, the n points split the inset width into n-1 equal steps, so the first
    	// and last centres fall on the insets; e.g. width 300 and 4 components give a gap of 100
    	// and centres at initX, +100, +200 and +300. A single component sits at initX.
    	if (numOfcomponents>1)
    		gap = width/(numOfcomponents-1);
    	else
    		gap = width/2;

    	for (int i=0; i < numOfcomponents; i++) {
    		Component cmp = parent.getComponentAt(i);
        	Style stl = cmp.getStyle();
        	cmp.setWidth(cmp.getPreferredW());
        	cmp.setHeight(cmp.getPreferredH());
        	// Subtracting half the width centres the component on its point, so the end components
        	// extend past the inset by half their width.
        	cmp.setX(i*gap+initX-cmp.getWidth()/2);
        	// Vertical placement measures from the full layout height and does not subtract
        	// padding; a valign other than TOP, BOTTOM or CENTER leaves y unchanged.
        	if (valign==Component.TOP)
        		cmp.setY(0);
        	else if (valign==Component.BOTTOM)
        		cmp.setY(parent.getLayoutHeight()-cmp.getHeight());
        	else if (valign==Component.CENTER)
        		cmp.setY(parent.getLayoutHeight()/2-cmp.getHeight()/2);
       }
  	}
	public int getSidesGap() {
		return sidesGap;
	}
	@Override
	public Dimension getPreferredSize(Container parent) {
		return new Dimension(0,0);
	}
	    
    public String toString() {
        return "BarLayout";
    }
	@Override
	public boolean equals(Object o) {
		return false;
	}
}
