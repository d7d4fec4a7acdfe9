/*
 * SpringAnchor ties a spring to one side or center of a reference component, and calc turns that
 * into a coordinate which Spring.anchorOffset uses.
 */
package common.Display.Springs;

import com.codename1.ui.Component;

public class SpringAnchor {
	
	public enumAnchorType side ;
	public Component referenceComp ;
	
	public SpringAnchor(Component referenceComp, enumAnchorType side)
	{
		this.side = side ;
		this.referenceComp = referenceComp ;
	}

	/**
	 * Coordinates come from the reference component's own x and y. Example for CENTER_TO_CENTER_Y:
	 * a reference at y 100 with height 60, and c with height 20, gives 100 + 30 - 10 = 120. NONE
	 * gives 0.
	 */
	public int calc(Component c)
	{
		return side == enumAnchorType.TOP ? referenceComp.getY() :
			side == enumAnchorType.BOTTOM ? referenceComp.getY() + referenceComp.getHeight() : 
			side == enumAnchorType.LEFT ? referenceComp.getX() : 
			side == enumAnchorType.RIGHT ? referenceComp.getX() + referenceComp.getWidth() : 
			side == enumAnchorType.CENTER_X ? referenceComp.getX() + referenceComp.getWidth()/2 : 
			side == enumAnchorType.CENTER_Y ? referenceComp.getY() + referenceComp.getHeight()/2 : 
			side == enumAnchorType.CENTER_TO_CENTER_Y ? referenceComp.getY() + referenceComp.getHeight()/2 - c.getHeight()/2 : 0;
	}
	
}
