/*
 * SpringsPlacing holds the constraints for one component: up to six springs for the left, right,
 * top and bottom edges and for width and height, which SpringsLayout reads when it positions the
 * component. Storing an edge spring also writes that edge's orientation into the Spring object,
 * and Spring uses it to measure anchor offsets from the correct side. Per axis, the layout takes
 * the size from the width or height spring, otherwise from both edge springs, otherwise from the
 * preferred size. The setters drop one spring when both edges and a size are given on the same
 * axis. Factory methods build common arrangements from the shared Spring.Zero and Spring.Centered
 * markers.
 */
package common.Display.Springs;

import com.codename1.ui.Component;

public class SpringsPlacing {

	private Spring leftSpring = null ;
	private Spring rightSpring = null ;
	private Spring topSpring = null ;
	private Spring bottomSpring = null ;
	private Spring widthSpring = null ;
	private Spring heightSpring = null ;
	
	/**
	 * The component this placing positions; the layout finds a placing by comparing this field
	 * with ==.
	 */
	private Component comp ;
	
	
	
	/**
	 * A null component is only reported on the console; construction still goes ahead.
	 */
	public SpringsPlacing(Component c, Spring left, Spring top, Spring width, Spring height, Spring right, Spring bottom)
	
	{
		//set the component
		if (c == null)
			System.out.println("Error - component can't be null in SpringsPlacing");
		comp = c ;
		
		//init springs
		leftSpring = left;
		
		// The orientation is written onto the passed object itself, so a spring shared between
		// placings, such as Spring.Zero, takes whichever orientation was assigned last.
		if (leftSpring != null)
				leftSpring.orientation = enumSpringOrientation.left;
		
		topSpring = top ;
		if (topSpring != null)
			topSpring.orientation = enumSpringOrientation.top;
		
		
		widthSpring = width;
		heightSpring = height;
		
	 	rightSpring = right ;
	 	if (rightSpring != null)
	 		rightSpring.orientation = enumSpringOrientation.right;
	 							
	 	bottomSpring = bottom ;
	 	if (bottomSpring != null)
	 		bottomSpring.orientation = enumSpringOrientation.bottom;
		
	}
	
	
	
	
	
	//static functions
	public static SpringsPlacing top(Component c, Spring height)
	{
		// Zero left, right and top springs with no bottom spring: full width, pinned to the top,
		// with the given height.
		return new SpringsPlacing(c, Spring.Zero, Spring.Zero, null, height, Spring.Zero, null);
	}

	
	/**
	 * Like top, but pinned to the bottom edge.
	 */
	public static SpringsPlacing bottom(Component c, Spring height)
	{
		return new SpringsPlacing(c, Spring.Zero, null, null, height, Spring.Zero, Spring.Zero);
	}
	
	
	
	/**
	 * Zero springs on all four edges and no size springs, so width and height are the parent's
	 * size.
	 */
	public static SpringsPlacing fill(Component c)
	{
		return new SpringsPlacing(c, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero);
	}
	
	public Component getComponent() {
		return comp;
	}

	public void setComponent(Component c) {
		
		this.comp = c;
	}

	public Spring getLeftSpring() {
		return leftSpring;
	}


	
	public void setLeftSpring(Spring l) {
		leftSpring = l;
		
		if (leftSpring != null)
				leftSpring.orientation = enumSpringOrientation.left;
		
		// When a right spring and a width spring are both present, the width spring is cleared
		// even if l is null. Width then comes from the two edge springs.
		if (rightSpring != null && widthSpring != null)
			widthSpring = null;
		
	}
	

	

	public Spring getRightSpring() {
		return rightSpring;
	}



	public void setRightSpring(Spring r) {
		rightSpring = r;
		
		if (rightSpring != null)
			rightSpring.orientation = enumSpringOrientation.right;
		
		if (leftSpring != null && widthSpring != null)
			widthSpring = null;
	}



	public Spring getTopSpring() {
		return topSpring;
	}



	public void setTopSpring(Spring t) {
		
		
		topSpring = t;
		
		if (topSpring != null)
			topSpring.orientation = enumSpringOrientation.top;
		
		if (bottomSpring != null && heightSpring != null)
			heightSpring = null;
		
	}



	public Spring getBottomSpring() {
		return bottomSpring;
	}



	public void setBottomSpring(Spring b) {
		bottomSpring = b;
		
		if (bottomSpring != null)
				bottomSpring.orientation = enumSpringOrientation.bottom;
		
		if (topSpring != null && heightSpring != null)
			heightSpring = null;
	}



	public Spring getWidthSpring() {
		return widthSpring;
	}



	/**
	 * Setting a width spring while both edges are set discards the right spring, so the left edge
	 * and the width decide the placement.
	 */
	public void setWidthSpring(Spring t) {
		this.widthSpring = t;
		
		if (leftSpring != null && rightSpring != null)
			rightSpring = null;
		
	}



	public Spring getHeightSpring() {
		return heightSpring;
	}



	/**
	 * Same rule as for width: with both top and bottom set, the bottom spring is dropped.
	 */
	public void setHeightSpring(Spring h) {
		this.heightSpring = h;
		
		if (topSpring != null && bottomSpring != null)
			bottomSpring = null;
	}








	/**
	 * Each spring must be present or absent on both sides, and present springs are compared with
	 * Spring.equals, which checks only percent and pixels.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof SpringsPlacing)
		{
			SpringsPlacing sp = (SpringsPlacing) o ;
			
			return comp.equals(sp.comp) && (sp.leftSpring == null) == (leftSpring == null)
					&& (sp.rightSpring == null) == (rightSpring == null)
					&& (sp.widthSpring == null) == (widthSpring == null)
					&& (sp.topSpring == null) == (topSpring == null)
					&& (sp.bottomSpring == null) == (bottomSpring == null)
					&& (sp.heightSpring == null) == (heightSpring == null)
					&& (leftSpring == null || leftSpring.equals(sp.leftSpring))
					&& (rightSpring == null || rightSpring.equals(sp.rightSpring))
					&& (widthSpring == null || widthSpring.equals(sp.widthSpring))
					&& (topSpring == null || topSpring.equals(sp.topSpring))
					&& (bottomSpring == null || bottomSpring.equals(sp.bottomSpring))
					&& (heightSpring == null || heightSpring.equals(sp.heightSpring)) ;
		}
		else return false ;
	}



	/**
	 * Unlike the single setters, this replaces all six springs without dropping any of them.
	 */
	public void setSprings(Spring left, Spring top, Spring width,
			Spring height, Spring right, Spring bottom) 
	{
			//init springs
		leftSpring = left;
		
		if (leftSpring != null)
				leftSpring.orientation = enumSpringOrientation.left;
		
		topSpring = top ;
		if (topSpring != null)
			topSpring.orientation = enumSpringOrientation.top;
		
		
		widthSpring = width;
		heightSpring = height;
		
	 	rightSpring = right ;
	 	if (rightSpring != null)
	 		rightSpring.orientation = enumSpringOrientation.right;
	 							
	 	bottomSpring = bottom ;
	 	if (bottomSpring != null)
	 		bottomSpring.orientation = enumSpringOrientation.bottom;

		
	} 
	
	
	
	/*
	 * Create a placing for a centered component
	 */
	public static SpringsPlacing createCentered(Component c)
	{
	
		// Width and height stay null and there is no right or bottom spring, so the layout uses
		// the preferred size and centers the component on both axes.
		return new SpringsPlacing(c, Spring.Centered, Spring.Centered, null, null, null, null);
	
	}


	
	public static SpringsPlacing createFill(Component c) {
		return new SpringsPlacing(c, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero);
	}






}
