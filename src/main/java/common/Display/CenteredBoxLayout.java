/*
 * Runs the standard box layout and then, for the Y axis only, stretches every child to the
 * container's inner width and shifts the whole column down to centre it vertically. The shift
 * happens only when the children's heights plus their vertical margins are less than the inner
 * height; otherwise the box layout's placement stands.
 */
package common.Display;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

//Box layout that centers its components vertically when laid out along the Y axis
public class CenteredBoxLayout extends BoxLayout {
  	int axis;
  	public CenteredBoxLayout(int axis){
  		super(axis);
  		this.axis=axis;
  	}
  	@Override
  	public void layoutContainer(Container parent) {
  		super.layoutContainer(parent);
  		if (axis==BoxLayout.Y_AXIS){
	  		int height= parent.getLayoutHeight()-parent.getBottomGap()-
	  				parent.getStyle().getPadding(false, Component.BOTTOM) -
  					parent.getStyle().getPadding(false, Component.TOP);
	  		
	  		int numOfcomponents = parent.getComponentCount();
    		if (numOfcomponents!=0){
	    		int top = parent.getStyle().getPadding(false, Component.TOP);
	    		int i;
	    		int w = parent.getHeight();
	         w -= parent.getStyle().getPadding(false, Component.BOTTOM);
	         int totalH=0;
	         //compute
	         for (i=0; i < numOfcomponents; i++) {
	         	 Component cmp = parent.getComponentAt(i);
	        	 Style stl = cmp.getStyle();
	        	 // The heights read here are the ones the box layout just set, which is why
	        	 // super.layoutContainer has to run first.
	        	 totalH+=stl.getMargin(false,Component.TOP)+stl.getMargin(false,Component.BOTTOM)+cmp.getHeight();
	        	 int width=parent.getLayoutWidth()-parent.getStyle().getPadding(false, Component.LEFT) -
	   			  		parent.getStyle().getPadding(false, Component.RIGHT)-
	   			  		parent.getStyle().getMargin(false, Component.LEFT) -
	   			  		parent.getStyle().getMargin(false, Component.RIGHT);
	        	 cmp.setWidth(width);
	         }
	         if (totalH<height){
	        	 // One offset moves the first child to the centred start and every other child by
	        	 // the same amount, which keeps their spacing; e.g. an inner height of 400 and a
	        	 // total of 100 give a startY of 150 plus the top padding.
	        	 int startY=(height-totalH)/2+parent.getStyle().getPadding(false, Component.TOP);
	        	 int offset=startY-parent.getComponentAt(0).getY();
	        	 for (i=0; i < numOfcomponents; i++) {
	        		 Component cmp = parent.getComponentAt(i);
	        		 cmp.setY(cmp.getY()+offset);
	        	 }
	         }
    		}
  		}
  	}  
}
