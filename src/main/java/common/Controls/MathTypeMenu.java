/*
 * Pops up a horizontal row of buttons, each showing a rendered math node, with a triangular arrow
 * pointing at a spot on a builder line label; picking one writes that item's string into the label
 * and hides the menu. set() builds the items from two parallel arrays, measures them with calcDim
 * and then places them with adjustPos, which must come after the measuring because it reads
 * totalWidth and maxHeight. paint() draws the rounded box and the arrow from the startX, originY
 * and up fields that adjustPos set, and the child buttons are painted over it. clear() drops the
 * label and items and hides the control until set() runs again.
 */
package common.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.Rectangle;

import common.Controls.Input.BuilderLineLabel;
import common.Display.EquationLayout;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathNodes.INode;

import java.util.Vector;

public class MathTypeMenu extends Container{
	public static Font miniMenuFont = null;
	/**
	 * Label that receives the chosen text; null while the menu is cleared.
	 */
	BuilderLineLabel bll = null;
	Vector<MathTypeMenuItem>items = new Vector<MathTypeMenuItem>();
	public int originX;
	public int originY;
	/**
	 * Left and right pixel edges of the item row, set by adjustPos and reused by paint for the
	 * box.
	 */
	int startX;
	int stopX;
	/**
	 * maxHeight is the tallest item's height and totalWidth the sum of all item widths, both from
	 * calcDim.
	 */
	private int maxHeight=0;
	private int totalWidth=0;
	/**
	 * HMargin and WMargin pad the box vertically and horizontally, and also serve as its corner
	 * arc sizes.
	 */
	private int HMargin = 10;
	private int WMargin = 10;
	/**
	 * Height of the arrow and half its base width.
	 */
	private int arrowH = 15;
	private int editLineHeight = 50;
	/**
	 * True when the menu sits above the origin, with the arrow pointing down at originYtop.
	 */
	public boolean up;
	
	/**
	 * strs[i] is the text written to the label and nodes[i] the node drawn for it. Old children
	 * are removed first, so repeated calls do not stack items. On null arrays or unequal lengths
	 * it returns false with an empty item list and leaves visibility unchanged.
	 */
	public boolean set(BuilderLineLabel bll, String[] strs, INode[] nodes, int originX, int originYtop, int originYbottom){
		boolean res = true;
		this.bll = bll;
		removeAll();
		items = new Vector<MathTypeMenuItem>();
		if ( strs==null || nodes==null || (strs.length!=nodes.length) ){
			res = false;
		}
		else{
			for (int i=0; i<strs.length; i++){
				items.add(new MathTypeMenuItem(strs[i], nodes[i]));
			}
			setRequiredSize();
			adjustPos(originX, originYtop, originYbottom);
			setFocusable(true);
			setVisible(true);
			setEnabled(true);
		}
		return res;
	}
	public void clear(){
		bll = null;
		items = null;
		setFocusable(false);
		setVisible(false);
		setEnabled(false);
	}
	public MathTypeMenu(){
		super(new SpringsLayout());
		bll = null;
		items = null;
		items = new Vector<MathTypeMenuItem>();
	}
	
	/**
	 * The label is read before clear(), because clear() nulls bll.
	 */
	private void OnChosen(MathTypeMenuItem item){
		bll.setText(item.str);
		bll.refresh();
		clear();
	}
	
	
	private void setRequiredSize(){
		Dimension dim = calcDim();
		totalWidth = dim.getWidth();
		maxHeight  = dim.getHeight();
	}
	
		
	/**
	 * Items sit edge to edge, so the width is the sum of the node widths and the height is the
	 * tallest node: nodes of 30x20 and 40x25 give 70x25. Both buttons then get a preferred height
	 * of 25, so the row is even.
	 */
	private Dimension calcDim(){
		int requiredWidth = 0;
		int requiredHeight = 0;
		for (int i=0; i<items.size(); i++){
			MathTypeMenuItem item = items.get(i);
			Dimension d = item.getNodeSize();
			requiredWidth += d.getWidth();
			if (requiredHeight < d.getHeight()){
				requiredHeight = d.getHeight();
			}
		}
		for (int i=0; i<items.size(); i++){
			MathTypeMenuItem item = items.get(i);
			item.setPreferredH(requiredHeight);
		}
		return new Dimension(requiredWidth, requiredHeight);		
	}
	
	private void adjustPos(int originX, int originYTop, int originYBottom){
		Rectangle rect = this.getBounds();
		this.originX = originX;
		int displayWidth = Display.getInstance().getDisplayWidth();
		up = true; //use from origin (top or bottom?)
		if (items!=null){
			// The menu goes above only if the tallest item plus margin fits between this
			// container's top and originYTop: maxHeight 40, HMargin 10, bounds y 0 and originYTop
			// 60 give 50 < 60, so up.
			up = ( (maxHeight+HMargin) < (originYTop-rect.getY()) );
		}
		if (up){
			this.originY = originYTop;
		}
		else{ 
			this.originY = originYBottom;
		}
		startX = originX - (totalWidth/2); 
		stopX  = originX + (totalWidth/2);
		// Only a row within 90% of the display is shifted back on screen, to start or end a tenth
		// of the width from the edge. With display 400, width 200 and originX 50, startX is -50,
		// becomes 40, and stopX becomes 240.
		if (!tooWide(totalWidth)){
			if (startX<0){
				startX = displayWidth/10;
				stopX = startX + totalWidth;
			}
			else if (stopX>displayWidth){
				stopX = displayWidth-displayWidth/10;
				startX = stopX - totalWidth;
			}
		}
		// Above the origin, the row's top sits arrow + margin + row height higher; below, it
		// starts arrow + margin lower.
		int startY = this.originY - arrowH - maxHeight - HMargin;
		if (!up){
			startY = this.originY + arrowH + HMargin;
		}
		
		// add items:
		int currX = startX;
		// Each item is pinned with absolute pixel springs at currX and startY, and currX then
		// advances by that node's width.
		for (int i=0; i<items.size(); i++){
			MathTypeMenuItem item = items.get(i);
			item.sp = new SpringsPlacing(item, Spring.FromPixels(currX),
										Spring.FromPixels(startY), null, null, null, null);
			this.addComponent(item.sp, item);
			currX += (int)item.getNodeSize().getWidth();  
		}
	}
	
	
	boolean tooWide(int width){
		return width>0.9*Display.getInstance().getDisplayWidth();
	}
	
	

	/**
	 * Button holding the text to insert and the node it displays; sp is its placement, assigned in
	 * adjustPos.
	 */
	class MathTypeMenuItem extends Button{
		public String str;
		public INode node;
		public SpringsPlacing sp;
		public MathTypeMenuItem(final String str, INode node){
			sp = null;
			this.str = null;
			this.node = null;
			setUIID("TransparentLabel");
			this.str = str;
			this.node = node;
			addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					OnChosen(MathTypeMenuItem.this);
				}
			});
		}
		

		
		@Override
		public void paint(Graphics g){
			EquationLayout.pushDrawConfig();
			Rectangle rect = this.getBounds();
			g.setColor(EquationLayout.getMiniMenuFG());
			// Fills the button with the menu foreground colour, then draws the node centred in the
			// bounds using half its float width and height.
			g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
			
			node.getDisplay().drawAtTempLoc( 	rect.getX()+(rect.getWidth()/2) - (node.getDisplay().getWidthBruto()/2f),
												rect.getY()+(rect.getHeight()/2)- (node.getDisplay().getHeightBruto()/2f),
												new GraphicsHolder(g),
												EquationLayout.getMiniMenuFG(),
												EquationLayout.getMiniMenuBG());

			EquationLayout.popDrawConfig();
		}
		
		/**
		 * Truncates the node's float size to whole pixels.
		 */
		private Dimension getNodeSize(){
			return new Dimension((int)node.getDisplay().getWidthBruto(), (int)node.getDisplay().getHeightBruto());
		}
		
	}
	
	@Override
	public void paint(Graphics g){
		// Same startY formula as in adjustPos; the two must stay in step or the box will not
		// surround the items.
		int startY = originY - arrowH - maxHeight - HMargin;
		if (!up){
			startY = originY + arrowH + HMargin;
		}
		g.setColor(EquationLayout.getMiniMenuBG());
		// The box reaches WMargin and HMargin beyond the item row on every side.
		g.fillRoundRect(startX - WMargin, startY - HMargin, totalWidth + 2*WMargin, maxHeight + 2*HMargin, WMargin, HMargin);
		g.setColor(EquationLayout.getMiniMenuFG());
		g.drawRoundRect(startX - WMargin, startY - HMargin, totalWidth + 2*WMargin, maxHeight + 2*HMargin, WMargin, HMargin);
		
		//arrow:
		if (up){
			// The apex sits on the origin and the base lies arrowH toward the menu, 2*arrowH wide.
			g.fillTriangle(originX, originY, originX-arrowH, originY-arrowH, originX+arrowH, originY-arrowH);
		}
		else{
			g.fillTriangle(originX, originY, originX-arrowH, originY+arrowH, originX+arrowH, originY+arrowH);
		}
		// The items are painted last, over the box.
		super.paint(g);
	}


}
