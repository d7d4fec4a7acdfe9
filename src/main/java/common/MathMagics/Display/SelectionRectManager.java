/*
 * Keeps one app-wide rectangle selection over an equation's nodes, held in static state. A long
 * click seeds the rectangle from the nearest node's bounds. Later moves either stretch it from
 * that origin toward the pointer or drag one corner handle. Each change recomputes which nodes
 * fall inside, highlights them and shows the mini menu. A press on a handle starts a drag, a press
 * elsewhere drops the selection, and a release commits the rectangle as the new origin. The cover
 * canvas draws the rectangle and its four handles.
 */
package common.MathMagics.Display;

import com.codename1.ui.Form;
import com.codename1.ui.Graphics;

import common.AppManager.AppManagerBase;
import common.Database.PadLogger;
import common.Display.Drawers.DrawerManager;
import common.Display.EquationLayout;
import common.Engine.Equation;
import common.MathMagics.Controls.MathLabel;
import common.MathMagics.Controls.MiniMenu;
import common.MathMagics.Display.Drawers.ColorNodeDrawer;
import common.MathMagics.Engine.InteractiveGUI;
import common.MathNodes.INode;
import common.MathNodes.INodeDisplay;
import common.Utilities.PointF;
import common.Utilities.RectangleF;

import java.util.Vector;

public class SelectionRectManager {
	/**
	 * Pixel tolerance around each rectangle edge within which a press counts as grabbing that
	 * edge.
	 */
	private static final float MaxClickDist=20;

	public static int NONE=0;
	public static int TOP_LEFT=1;
	public static int TOP_RIGHT=2;
	public static int BOTTOM_LEFT=3;
	public static int BOTTOM_RIGHT=4;
	
	/**
	 * True from a long click or handle press until mouse up; mouse moves only reshape the
	 * selection while it is set.
	 */
	private static boolean duringLongClick=false;
	private static RectangleF selectionRect=null;
	/**
	 * Base rectangle that stretch-drags grow from. It holds the seed node bounds after a long
	 * click, and the last committed rectangle after mouse up.
	 */
	private static RectangleF selectionRectOrg=null;	
	private static INode[] selectedNodes=null;
	private static int controlPointSelected=NONE;
	
	/**
	 * Returns false when no selection drag is active, so the caller handles the move itself.
	 */
	public static boolean onMouseMove(int x, int y, MathLabel label){
		boolean result=true;
		if (duringLongClick){
			// If the long click found no node, each move retries seeding from the node closest to
			// the pointer.
			if (selectionRect==null){
				INode node=InteractiveGUI.getClosestNode(x, y,label.equation);
				if (node==null)
					return result;			
				INodeDisplay nd=node.getDisplay();
	    		selectionRectOrg=new RectangleF(nd.getX(), nd.getY(), nd.getWidthBruto(),nd.getHeightBruto());						
	    		selectionRect=new RectangleF(nd.getX(), nd.getY(), nd.getWidthBruto(),nd.getHeightBruto());						
			}
			else{
				// Without a handle the rectangle is rebuilt from the origin on every move. It can
				// grow to reach the pointer but never shrinks below the origin rectangle.
				if (controlPointSelected==NONE){
					selectionRect=new RectangleF(selectionRectOrg.getX(),selectionRectOrg.getY(),selectionRectOrg.getWidth(),selectionRectOrg.getHeight());
					selectionRect.extendToInclude(new PointF(x,y));
					
				}
				else{
					// Each handle moves its own corner and keeps the opposite one fixed. For
					// example, rect (10,10,100,50) with TOP_LEFT dragged to (30,20) gives dx=20,
					// dy=10 and becomes (30,20,80,40), so the bottom-right stays at (110,60).
					if (controlPointSelected==TOP_LEFT){
						float dx=x-selectionRect.getX(); 
						float dy=y-selectionRect.getY();
						selectionRect=new RectangleF(x,y,selectionRect.getWidth()-dx,selectionRect.getHeight()-dy);
					}
					if (controlPointSelected==TOP_RIGHT){
						float dy=y-selectionRect.getY();
						selectionRect=new RectangleF(selectionRect.getX(),y,x-selectionRect.getX(),selectionRect.getHeight()-dy);
					}
					if (controlPointSelected==BOTTOM_LEFT){
						float dx=x-selectionRect.getX(); 
						selectionRect=new RectangleF(x,selectionRect.getY(),selectionRect.getWidth()-dx,y-selectionRect.getY());
					}
					if (controlPointSelected==BOTTOM_RIGHT){
						selectionRect=new RectangleF(selectionRect.getX(),selectionRect.getY(),x-selectionRect.getX(),y-selectionRect.getY());
					}
				}				
			}
			updateSelectedNodes(label.equation,label);
		}
		else{
			result=false;
		}
		return result;
	}

	/**
	 * A press on a handle starts a drag and returns true. Any other press discards the whole
	 * selection and returns false so the press is handled elsewhere.
	 */
	public static boolean onMouseDown(int x, int y, MathLabel label){
		boolean result=true;
		try{
			controlPointSelected=SelectionRectManager.isOnSelectionRectHandle(x,y);
		}
		catch (Exception e){
			controlPointSelected=NONE;
		}
		if (controlPointSelected!=NONE){
	 		duringLongClick=true;	    		
		}
		else{
			if (selectionRect!=null){
				selectionRect=null;
				selectionRectOrg=null;
				selectedNodes=null;
			}			
			result=false;
		}
		return result;
	}
	
	/**
	 * Ends any drag. The current rectangle becomes the origin, so a later stretch starts from it.
	 * Sharing the object is harmless because moves build new rectangles rather than mutating it.
	 */
	public static boolean onMouseUp(boolean firstMouseUp, int x, int y, MathLabel mathLabel){
		boolean result=true;
		duringLongClick=false;
		controlPointSelected=SelectionRectManager.NONE;
		selectionRectOrg=selectionRect;
		if (!firstMouseUp){
			if (duringLongClick){
				updateSelectedNodes(mathLabel.equation,mathLabel);
			}
			else{
				result=false;
			}
		}
		return result;
	}
	
	private static boolean duringUpdateSelectedNodes=false;
	/**
	 * Recomputes the nodes inside the rectangle. When the set differs, it recolours them green and
	 * hands them to the mini menu; otherwise it only repositions the menu. The guard skips a
	 * nested call made during a drag.
	 */
	public static void updateSelectedNodes(Equation equation, MathLabel mathLabel) {
		if (duringUpdateSelectedNodes && duringLongClick)
			return;
		INode[] nodes=getSelectedNodes(equation);
		boolean changed=false;
		// A null on exactly one side means a selection appeared or vanished. Two nulls fall
		// through as unchanged.
		if ((selectedNodes==null)!=(nodes==null)){
			changed=true;
		}
		else if (nodes!=null){
			try{
				// Sets count as equal when the lengths match and every new ID is found among the
				// old ones, case-insensitively and in any order.
				if (selectedNodes.length==nodes.length){
					for (int i=0;i<nodes.length;i++){
						boolean found=false;
						for (int j=0;j<selectedNodes.length;j++){
							if (nodes[i].getID().equalsIgnoreCase(selectedNodes[j].getID())){
								found=true;
								break;
							}
						}
						if (!found){
							changed=true;
							break;
						}
					}
				}
				else{
					changed=true;
				}
			}
			catch (Exception ex){
				System.out.println(ex.toString());
				changed=true;
			}
		}
		duringUpdateSelectedNodes=true;
		try{
			if (changed){
				selectedNodes=nodes;
				mathLabel.clearMathTransition();
				// The old highlights are cleared before the new set is painted, so deselected
				// nodes lose their colour.
				DrawerManager.clear();
				if (nodes!=null){
					for (int i=0;i<nodes.length;i++){
						DrawerManager.put(nodes[i], new ColorNodeDrawer(0x007f00));
					}
				}
				MiniMenu mm=(MiniMenu)AppManagerBase.getInstance().mathForm.getMiniMenu();
				if (mm==null)
					mm=MiniMenu.getMiniMenu(mathLabel);
				if (mm!=null){
					AppManagerBase.getInstance().mathForm.showMiniMenu(mm);
					mm.setNodes(selectedNodes);
					// The mouse is marked as up, presumably so that the menu appearing mid-gesture
					// does not leave the press state set.
					InteractiveGUI.mouseIsDown=false;
				}
			}
			else{
				((MiniMenu)AppManagerBase.getInstance().mathForm.getMiniMenu()).adjustPos();
				((Form)AppManagerBase.getInstance().mathForm).revalidate();				
			}
		}
		catch(Exception e){
			System.out.println(e.toString());
			PadLogger.warning("Exception getting mini menu: "+e.toString());
		}
		finally{
			duringUpdateSelectedNodes=false;
		}
	}
	
	
	/**
	 * Collects the nodes inside the rectangle from every root of the current stage. It returns
	 * null rather than an empty array, which the null comparison in the update relies on.
	 */
	private static INode[] getSelectedNodes(Equation equation) {
		Vector<INode> nodes=new Vector<INode>();
		INode[] selectedArray;
		for (int i=0;i<equation.currentStage.getRoots().length;i++){
			equation.currentStage.getRoots()[i].getDisplay().getNodesInRect(selectionRect, nodes);
		}
		if (nodes.size()>0){
			INode[] newArray=new INode[nodes.size()];
			selectedArray=nodes.toArray(newArray);
		}
		else
			selectedArray=null;
		return selectedArray;
	}

	/**
	 * Maps a point to the handle it grabs. A point inside the rectangle counts as near the edges
	 * of its quadrant, so any interior press picks that quadrant's corner. For example, rect
	 * (0,0,100,100) and point (70,30) give right and top, so TOP_RIGHT.
	 */
	public static int isOnSelectionRectHandle(int x, int y){
		if (selectionRect==null)
			return NONE;
		boolean nearLeft=false;
		boolean nearRight=false;
		boolean nearTop=false;
		boolean nearBottom=false;		
		if (Math.abs(x-selectionRect.getX())<MaxClickDist)
			nearLeft=true;
		if (Math.abs(x-selectionRect.getX()-selectionRect.getWidth())<MaxClickDist)
			nearRight=true;
		if (Math.abs(y-selectionRect.getY())<MaxClickDist)
			nearTop=true;
		if (Math.abs(y-selectionRect.getY()-selectionRect.getHeight())<MaxClickDist)
			nearBottom=true;
		if (selectionRect.includes(new PointF(x, y))){
			if (x<selectionRect.getX()+selectionRect.getWidth()/2)
				nearLeft=true;
			else
				nearRight=true;
			if (y<selectionRect.getY()+selectionRect.getHeight()/2)
				nearTop=true;
			else
				nearBottom=true;
	
		}

		// Left is tested before right, so a rectangle narrower than twice the tolerance resolves
		// ambiguous presses to the left corners.
		if (nearTop && nearLeft)
			return TOP_LEFT;
		if (nearTop && nearRight)
			return TOP_RIGHT;
		if (nearBottom && nearLeft)
			return BOTTOM_LEFT;
		if (nearBottom && nearRight)
			return BOTTOM_RIGHT;
		return NONE;
	}
	
	/**
	 * Discards any earlier selection and keeps the drag flag set, so moves after the long click
	 * stretch the selection from the seed node.
	 */
	public static void onLongClick(int x, int y, MathLabel mathLabel) {
		duringLongClick=true;
		selectionRect=null;
		selectionRectOrg=null;
		selectedNodes=null;
		
		INode node=InteractiveGUI.getClosestNode(x, y,mathLabel.equation);
		if (node!=null){
			INodeDisplay nd=node.getDisplay();
    		selectionRectOrg=new RectangleF(nd.getX(), nd.getY(), nd.getWidthBruto(),nd.getHeightBruto());						
    		selectionRect=new RectangleF(nd.getX(), nd.getY(), nd.getWidthBruto(),nd.getHeightBruto());						
    		updateSelectedNodes(mathLabel.equation,mathLabel);
		}
	}

	/**
	 * A black disc of radius 7 under a white disc of radius 5 leaves a 2-pixel ring.
	 */
	private static void drawControlPoint(Graphics g, int x, int y){
		final int externalRad=7;
		final int internalRad=5;
		g.setColor(0);
		g.fillArc(x-externalRad, y-externalRad, externalRad*2, externalRad*2, 0, 360);
		g.setColor(0xffffff);
		g.fillArc(x-internalRad, y-internalRad, internalRad*2, internalRad*2, 0, 360);		
	}
	
	public static void drawSelectionRect(){
		if (selectionRect!=null){
			// Colour and alpha are saved and restored so the translucent blue fill (alpha 0x20)
			// does not leak into later drawing on the cover canvas.
			int color=EquationLayout.coverCanvas.getColor();
			EquationLayout.coverCanvas.setColor(0xff);
			int alpha=EquationLayout.coverCanvas.getAlpha();
			EquationLayout.coverCanvas.setAlpha(0x20);
			EquationLayout.coverCanvas.fillRect((int)selectionRect.getX(),(int)selectionRect.getY(),(int)selectionRect.getWidth(),(int)selectionRect.getHeight());			
			EquationLayout.coverCanvas.setAlpha(alpha);
			EquationLayout.coverCanvas.setColor(color);
			drawControlPoint(EquationLayout.coverCanvas.graphics, (int)selectionRect.getX(),(int)selectionRect.getY());			
			drawControlPoint(EquationLayout.coverCanvas.graphics, (int)selectionRect.getX()+(int)selectionRect.getWidth(),(int)selectionRect.getY());			
			drawControlPoint(EquationLayout.coverCanvas.graphics, (int)selectionRect.getX(),(int)selectionRect.getY()+(int)selectionRect.getHeight());			
			drawControlPoint(EquationLayout.coverCanvas.graphics, (int)selectionRect.getX()+(int)selectionRect.getWidth(),(int)selectionRect.getY()+(int)selectionRect.getHeight());			
		}
	}

	/**
	 * Returns 0 when nothing is selected. The top and bottom getters below have no such check and
	 * need a selection to exist.
	 */
	public static int getMidRectX() {
		return selectionRect==null?0:(int)(selectionRect.getX()+selectionRect.getWidth()/2);
	}
	
	public static int getRectTop(){
		return (int)selectionRect.getY();
	}

	public static int getRectBottom(){
		return (int)(selectionRect.getY()+selectionRect.getHeight());
	}
}
