package common.Display.Springs;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.layouts.Layout;

import java.util.Hashtable;
import java.util.Vector;


/**
 * Places each registered component from its SpringsPlacing. A component anchored to another is
 * placed only after that reference has been placed.
 */
public class SpringsLayout extends Layout

{
	
private Vector<SpringsPlacing> componentsPlacing = new Vector<SpringsPlacing>();



public void layoutContainer(Container parent)
{
	boolean done = false;
	// At most 15 passes. Each pass places components whose anchor references are already placed. A
	// component anchored to one never placed, or in a cycle, keeps its previous bounds.
	int iterationCount = 15 ;
	Hashtable<Component, Boolean> placeIsSet = new Hashtable<Component, Boolean>() ;
	

	while(done == false && (iterationCount-- > 0))
	{
		done = true;

		for (int i = 0; i < componentsPlacing.size(); i++)
		{

			//set New Placing
			SpringsPlacing cp = componentsPlacing.get(i);
			Component comp = cp.getComponent();
			
			// placeIsSet is rebuilt on every layout call. Within one call, a placed component is
			// not recalculated.
			if (!placeIsSet.containsKey(comp))
			{
	
				boolean res = calcComponentPlacing(parent, comp, cp, placeIsSet);
	
				if (res == false)
					done = false; // try again
				else
					placeIsSet.put(comp, true); // placed already
	
			
				// Debug output, only for components that have a name.
				if (comp.getName() != null)
					System.out.println("Component name: " + comp.getName() + 
							" put in (" + comp.getX() + ", " + comp.getY() + ") - " + 
							"(" + (comp.getX() + comp.getWidth()) + ", " + (comp.getY() + comp.getHeight()) + ")");
			}
				
		} // end for all components
		
		
	} //end while ! done
	
}

private boolean isReadyForPlacing(Spring s, Hashtable<Component, Boolean> placeIsSet) {
	boolean ready = true;
	
	// An anchor with a null reference is never ready, so its component is never placed by
	// layoutContainer. An anchor with side NONE still waits for its reference.
	if (s != null && s.getAnchor() != null)
		if (s.getAnchor().referenceComp == null)
			ready = false;
		else
			if (!placeIsSet.containsKey(s.getAnchor().referenceComp))
				ready = false;
		
	return ready;
}

private boolean isReadyForPlacing(SpringsPlacing sp, Hashtable<Component, Boolean> placeIsSet) {
	return (isReadyForPlacing(sp.getLeftSpring(), placeIsSet) &&
			isReadyForPlacing(sp.getRightSpring(), placeIsSet) &&
			isReadyForPlacing(sp.getTopSpring(), placeIsSet) &&
			isReadyForPlacing(sp.getBottomSpring(), placeIsSet));
}



private boolean calcComponentPlacing(Container parent, Component comp, SpringsPlacing cp, Hashtable<Component, Boolean> placeIsSet) 
{
	boolean placed = false;
	
	// A null placeIsSet skips the readiness check. getComponentPlace relies on this, using
	// whatever bounds the references currently have.
	if (placeIsSet == null || isReadyForPlacing(cp, placeIsSet)) {
		

		placed = true; // asume everything is ok

		//////////////////////////
		//calculate width
		//////////////////////////
		if (cp.getWidthSpring() != null) {
			Spring widthSpring = cp.getWidthSpring();

			// Width precedence: width spring, then the span between left and right, then preferred
			// width. Width is set before x because right and centered placement use it.
			if (widthSpring == Spring.PrefferedSize)
				comp.setWidth(comp.getPreferredW());
			else
				comp.setWidth(widthSpring.getLengthX(parent));
		} else if (cp.getLeftSpring() != null && cp.getRightSpring() != null){
			// Example: parent 400 wide, left length 20, right length 30, width 350.
			comp.setWidth(parent.getWidth() - cp.getLeftSpring().getLengthX(parent) - cp.getRightSpring().getLengthX(parent));
		} else {
			// make perferred width
			comp.setWidth(comp.getPreferredW());
		}

		///////////////////////
		//	if component isSet - set left or right coordinates
		///////////////////////////
		if (cp.getLeftSpring() != null) {

			//if component need to be centered
			if (cp.getLeftSpring() == Spring.Centered) 
			{

				comp.setX(parent.getWidth() / 2 - comp.getWidth() / 2);

			} else { 
				//not centered
				comp.setX(cp.getLeftSpring().getLengthX(parent));
			}


		} else if (cp.getRightSpring() != null) {

			//if component need to be centered
			if (cp.getRightSpring() == Spring.Centered) {

				comp.setX(parent.getWidth() / 2 - comp.getWidth() / 2);

			} else { 
				//not centered
				comp.setX(parent.getWidth() -  cp.getRightSpring().getLengthX(parent) - comp.getWidth());
			}

		} else { 

			//if component do not have any right or left position , 
			//we need to set the location to fit the parent dimensions
			//because it might be out of parent bounds (if prefered components missing) 
			if (comp.getX() < 0){
				// With no horizontal spring, the current x is only pulled inside the parent. The
				// right-edge check runs last, so a 500-wide component in a 400 parent gets x -100.
				comp.setX(0);
			}
			if (comp.getX() + comp.getWidth() > parent.getWidth()) {
				comp.setX(parent.getWidth() - comp.getWidth());
			}
		}

		///////////////////////
		//calculate height
		////////////////////
		if (cp.getHeightSpring() != null)
		{
			if (cp.getHeightSpring() == Spring.PrefferedSize)
				comp.setHeight(comp.getPreferredH());
			else
				comp.setHeight(cp.getHeightSpring().getLengthY(parent, comp));
		}
		else if(cp.getTopSpring() != null && cp.getBottomSpring() != null) 
		{
			// if height spring is not set but we know the 
			// top and bottom springs then we set the height 
			// according to both and ignore the prefered height
			comp.setHeight(parent.getHeight() - cp.getTopSpring().getLengthY(parent, comp) - cp.getBottomSpring().getLengthY(parent, comp));
		}
		else 
		{
			// make perferred height
			comp.setHeight(comp.getPreferredH());
		}

		////////////////////
		//calculate y
		////////////////////
		if (cp.getTopSpring() != null)
		{
			if (cp.getTopSpring() == Spring.Centered) 
			{
				comp.setY(parent.getHeight() / 2 - comp.getHeight() / 2);
			}
			else 
			{
				comp.setY(cp.getTopSpring().getLengthY(parent, comp));
			}
		}
		else if (cp.getBottomSpring() != null)
		{
			//if spring of bottom pos is centered
			if (cp.getBottomSpring() == Spring.Centered) 
			{
				comp.setY(parent.getHeight() / 2 - comp.getHeight() / 2);	
			}
			else 
			{ 
				//not centered on Y
				comp.setY(parent.getHeight() - cp.getBottomSpring().getLengthY(parent, comp) - comp.getHeight());
			}
		}
		else 
		{ 
			//if component do not have any y (or bottom) location , 
			//we need to set the location to fit the parent dimensions
			//because it might be out of parent bounds (if prefered components missing) 
			if (comp.getY() < 0)
				comp.setY(0);

			if (comp.getY () + comp.getHeight() > parent.getHeight()) {
				comp.setY(parent.getHeight() - comp.getHeight());
			}

		} 

	} //end if ready for placing

	return placed;

} 



public int getComponentPlace(Container parent, Component comp, int side)
{
	SpringsPlacing sp = getPlacing(comp) ;

	// Moves comp as a side effect. comp must have a placing here, because a null placing throws
	// NullPointerException. Sides: 0 top, 1 left, 2 bottom, 3 right; anything else returns -1.
	calcComponentPlacing(parent, comp, sp, null);


	switch(side)
	{
	case 0: //top
		return comp.getY();

	case 1: //left
		return comp.getX();

	case 2: //bottom
		return comp.getY() + comp.getHeight();

	case 3: //right
		return comp.getX() + comp.getWidth();
	}
	return -1;
}


public void addLayoutComponent(Object value, Component comp, Container c) 
{
	// The component laid out is the one stored in the placing, not the comp argument.
	if(value == null || (value instanceof SpringsPlacing) == false)
		throw new IllegalStateException("Layout doesn't support adding with arguments: " + this.getClass().getName());

	componentsPlacing.add((SpringsPlacing)value);
}

public Object getComponentConstraint(Component comp) 
{
	for (int i = 0; i < componentsPlacing.size(); i++)
	{
		SpringsPlacing placing = componentsPlacing.get(i);
		
		// Matched by identity. The first placing found wins.
		if (placing.getComponent() == comp)
			return placing ;
	}
	
	return null ;
}
 

public SpringsPlacing getPlacing(Component comp)
{
	return (SpringsPlacing) getComponentConstraint(comp) ;
}


public void removeLayoutComponent(Component comp)
{
	for (int i = 0; i < componentsPlacing.size(); i++)
	{
		SpringsPlacing sp = componentsPlacing.get(i);
		if (sp.getComponent() == comp)
		{
			componentsPlacing.removeElementAt(i) ;
			break;
		}
	}

}



public Dimension getPreferredSize(Container parent) {

	// Fixed 100x100 regardless of children.
	return new Dimension(100,100) ;
}




public String toString()
{
	return "SpringsLayout" ;
}

public boolean equals(Object o)
{
	if (componentsPlacing.size() == ((SpringsLayout)o).componentsPlacing.size())
	{
		for (int i = 0; i < componentsPlacing.size(); i++)
			if (componentsPlacing.get(i). equals(((SpringsLayout)o).componentsPlacing.get(i)) == false)
				return false;
		}
	else return false ;

	return true ;
}




public boolean isOverlapSupported() {

	return true;
}


/**
 * Adds one placing per component, stacking comps vertically inside sp's span. Each gets the same
 * height spring h, derived from sp's height, or 100% minus top and bottom, plus the gap and count.
 * An empty array adds nothing.
 */
public static void addEqualSpacingY(Container container, Component[] comps, int gap, SpringsPlacing sp)
{
	Spring hSpring;
	
	if (sp.getHeightSpring() != null)
		hSpring = sp.getHeightSpring();
		else hSpring = (new Spring(100, 0, enumSpringOrientation.top)).subtract(sp.getTopSpring()).subtract(sp.getBottomSpring()) ;
	
	Spring h = (hSpring.subtract(new Spring(0, -gap * (comps.length-1),enumSpringOrientation.top))).mult(1.0f / comps.length);
	
	
	for (int i = 0; i < comps.length; i++)
	{
		
		Spring sTop = null ;
		// Top springs are built only when sp has a top, and bottom springs only when it has a
		// bottom. Each is a fresh Clone, so orientation changes in the new placing do not touch
		// sp's springs.
		if (sp.getTopSpring() != null) {
			sTop = sp.getTopSpring().Clone();
			if (i > 0) 
				sTop = sTop.add(h.mult(i).add(new Spring(0,i * gap, enumSpringOrientation.top)));
		} 
		
		Spring sBottom = null ;
		if (sp.getBottomSpring() != null) {
			sBottom = sp.getBottomSpring().Clone();
			if (i < comps.length - 1)
				sBottom = sBottom.add(h.mult(comps.length-1 - i).add(new Spring(0,(comps.length-1 - i) * gap, enumSpringOrientation.top)));
		}
		
		
		// sp's left, width and right springs and h are shared, not copied, across all new
		// placings.
		container.addComponent(new SpringsPlacing(comps[i], sp.getLeftSpring(), sTop, sp.getWidthSpring(), h, sp.getRightSpring(), sBottom), comps[i]);
		
		
	} //end for
}

}

//end public class SpringsLayout
