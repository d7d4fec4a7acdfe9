/*
 * Arranges children in a grid with a fixed column count, filling each row left to right and
 * centring every child at its preferred size within its cell. Cells divide the inner width equally
 * and have a fixed height, with lineGap above the first row and between rows. The preferred size
 * asks for cols times the widest child (margins included) and enough rows to hold all children.
 */
package common.Display;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.layouts.Layout;
import com.codename1.ui.plaf.Style;

//Lays out the components in a grid with a fixed number of columns and cell height
public class BoxLayoutCols extends Layout{
  	public static final int Y_AXIS = 2;
  	private int cols;
  	private int cellHeight;
  	private int lineGap;
  	public BoxLayoutCols(int cols,int cellHeight,int lineGap){
  		this.cols=cols;
  		this.cellHeight=cellHeight;
  		this.lineGap=lineGap;
  	}
     
  	public void layoutContainer(Container parent) {
  		int width = parent.getLayoutWidth() - parent.getSideGap() - 
     		parent.getStyle().getPadding(false, Component.RIGHT) - 
     		parent.getStyle().getPadding(false, Component.LEFT);
  		int height= parent.getLayoutHeight() - parent.getBottomGap() - 
     		parent.getStyle().getPadding(false, Component.BOTTOM) - 
     		parent.getStyle().getPadding(false, Component.TOP);
     
  		int x = parent.getStyle().getPadding(parent.isRTL(), Component.LEFT);
  		int y = parent.getStyle().getPadding(false, Component.TOP);
    		
  		int numOfcomponents = parent.getComponentCount();
  		boolean rtl=parent.isRTL();
  		// In right-to-left mode the side gap is added to the start x, but columns still advance in
  		// increasing x.
  		if(rtl){
  			x+=parent.getSideGap();
  		}
  		for (int i=0; i < numOfcomponents; i++) {
     		Component cmp = parent.getComponentAt(i);
        Style stl = cmp.getStyle();
        cmp.setWidth(cmp.getPreferredW());
        cmp.setHeight(cmp.getPreferredH());
       
     		int h = cmp.getPreferredH();
     		
     		int colWidth=width/cols;
     		int row=i/cols;
        // Example: width 300 with 3 columns gives a colWidth of 100; child 4 falls in column 1,
        // row 1, centred at x+150.
        cmp.setX(x+i%cols*colWidth+colWidth/2-cmp.getPreferredW()/2);
        // Row r's cell starts at y + lineGap + r*(lineGap+cellHeight); e.g. lineGap 5 and
        // cellHeight 40 put row 1's cell top at y+50 and its centre at y+70.
        cmp.setY(lineGap+y+(lineGap+cellHeight)*row+cellHeight/2-cmp.getPreferredH()/2);
     }
  }
  
  	public Dimension getPreferredSize(Container parent) {
  		int width=0;
  		int numOfcomponents = parent.getComponentCount();
  		// Rounds up, so 7 children in 3 columns need 3 rows; with no children the height is just
  		// lineGap.
  		int rows=numOfcomponents/cols+(numOfcomponents%cols!=0?1:0);
  		int height=lineGap+(cellHeight+lineGap)*rows;
  		
  		for (int i=0; i < numOfcomponents; i++) {
  			Component cmp = parent.getComponentAt(i);
  			Style stl = cmp.getStyle();
  			// Width is the widest single component plus margins; the total is cols times that.
  			width = Math.max(width, cmp.getPreferredW()+stl.getMargin(false, Component.LEFT) + stl.getMargin(false, Component.RIGHT));
  		}
  		Dimension d = new Dimension(
  				parent.getStyle().getPadding(false, Component.LEFT)+width*cols+parent.getStyle().getPadding(false, Component.RIGHT), 
  				parent.getStyle().getPadding(false, Component.TOP)+height+parent.getStyle().getPadding(false, Component.BOTTOM));
  		return d;
  	}
  
    public String toString() {
        return "BoxLayoutCols, "+cols;
    }
}
