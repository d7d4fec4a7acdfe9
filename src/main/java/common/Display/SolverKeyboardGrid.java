/*
 * Lays out and manages the solver's on-screen keyboard. Each key label is mapped to a rectangle
 * given as percentages of a 640×385 reference layout, and buttons are placed there with
 * SpringsPlacing. getButtonPosition picks a column, row and page from the label and the current
 * keyboard type, and the private pixel helpers turn those into percentage rectangles. add puts
 * each button either into a per-page tab container, when kbPages is set, or into one shared
 * container, and records page-bound buttons so setPage can hide one page and reveal another. With
 * tabs, finalizeTabs must run after all buttons are added, and an optional KBPopup from
 * createPopup makes changePage show or hide the popup instead of cycling pages.
 */
package common.Display;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Tabs;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Dimension;

import common.Controls.ImageButton;
import common.Credits.Activator;
import common.Database.enumKeyboardType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Management.AppInfo;
import common.Utilities.PointF;
import common.Utilities.RectangleF;

import java.util.Vector;

public class SolverKeyboardGrid
{
	/**
	 * Reference keyboard size in pixels. Every pix* measurement below is in this space and is
	 * divided by these to get percentages, e.g. 15/640*100 = 2.34375% for the left side gap.
	 */
	public static final float kbHeight = 385;
	public static final float kbWidth = 640;
    
    /**
     * Grid-unit sizes used only by getX and getY: getY steps by btnH plus hGap from hStart, and
     * getX steps by btnV plus vGap from vStart.
     */
    public int btnH = 23;
	public int hStart = 3,hGap=1,vStart=2,vGap=1;
	public int btnV = 11;
    
    /**
     * When true, each page gets its own container inside tabs. When false, all buttons share one
     * container and pages are switched by toggling button visibility.
     */
    boolean kbPages = false;

    
    /**
     * Reference-pixel column metrics. On a page that is not a two-column page, column 0 spans
     * 15–139, columns 1–4 are 84 wide with 5-pixel gaps (144–228, 233–317, 322–406, 411–495), and
     * column 5 spans 500–624, leaving 15 on the right of the 640 width.
     */
    public float     pixSideGapH = 15;
    public float     pixGapH = 5;
    public float     pixLargeH = 124;
    public float     pixH = 84;
    /**
     * Row pitch is pixV plus pixGapV = 91, starting at pixBottom, so rows 0–3 start at 15, 106,
     * 197 and 288 in columns 0 and 5, and one pixel higher in the other columns.
     */
    public float     pixV = 82;
    
    public float     pixGapV = 9;

    public float     pixBottom = 15;

    /**
     * Highest page index passed to add with a non-negative page; the non-tab page count and the
     * changePage cycle are both derived from it.
     */
    int maxPage = 0;
    /**
     * Capacity for page containers and page button lists; pages at or above this are refused by
     * setPage and get no tab container.
     */
    final int maxPages = 5;
    /**
     * Created by the first add call, with one list per page up to maxPages. Only buttons with a
     * non-negative page are recorded, so buttons with page -1 are never hidden by page switching.
     */
    Vector<Vector<Button>> pageButtons = null;
    Container[] pageTabs = new Container[maxPages];
    enumKeyboardType keyboardType = enumKeyboardType.Basic_XYZT;
    
    /**
     * Page currently shown in non-tab mode or selected in tab mode; getCurrentPage reports the
     * popup's tab instead when a popup exists.
     */
    private int currentPage = 0;
    
    KBPopup kbPopup = null;
    SpringsPlacing popupSP = null;
    private Container container;
    private Tabs tabs;
    
    //Determine the type of the page matching to the specific Keyboard index
    public static boolean is2ColPage(int page)
    {
        // True only when the global AppInfo keyboard type, not this grid's keyboardType field, is
        // Logarithms and page is above 0. The Trigo branch sets nothing, so Trigo, the four
        // single-page types and negative pages all give false. The result switches getStartX and
        // getStopX to the wide-column layout.
        boolean res = false;
        if(page >= 0)
        {
            if (AppInfo.getInstance().getKeyboardType() != enumKeyboardType.Basic_XYZT &&
                AppInfo.getInstance().getKeyboardType() != enumKeyboardType.Basic_XX2YZ &&
                AppInfo.getInstance().getKeyboardType() != enumKeyboardType.Basic_ANDS &&
                AppInfo.getInstance().getKeyboardType() != enumKeyboardType.Complex)
            {
                if (AppInfo.getInstance().getKeyboardType() == enumKeyboardType.Logarithms)
                {
                    if (page > 0)
                    {
                        res = true;
                    }
                }else if(AppInfo.getInstance().getKeyboardType() == enumKeyboardType.Trigo)
                {
                }
            }
        }
        return res;
        
    }

	/**
	 * With kbPages, the Tabs component is created once here and pinned to all four edges of the
	 * container; page containers are attached to it later by finalizeTabs. Without kbPages, tabs
	 * stays null, and every method here that touches tabs checks kbPages first.
	 */
	public SolverKeyboardGrid(Container container,enumKeyboardType keyboardType,boolean kbPages)
	{
        this.container = container;
        this.keyboardType = keyboardType;
		this.kbPages = kbPages;
        if(kbPages)
        {
            tabs = new Tabs();
            tabs.setUIID("TransparentLabel");

            container.addComponent(new SpringsPlacing(tabs, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), tabs);
        }
	}
    
    public void setPopup(KBPopup kbPopup)
    {
        this.kbPopup = kbPopup;
    }
	
	/**
	 * Integer grid helpers: getX(2) = 2 + (11+1)*2 = 26 and getY(2) = 3 + (23+1)*2 = 51.
	 */
	public int getX(int col)
	{
		return vStart+(btnV+vGap)*col;
	}
	
	public int getY(int row)
	{
		return hStart+(btnH+hGap)*row;
	}
	
	/**
	 * Counts button widths and gaps separately, then truncates, e.g. getX(1.5f, 1) = (int)(2 +
	 * 16.5 + 1) = 19.
	 */
	public int getX(float cols,int gaps)
	{
		return (int)(vStart+btnV*cols+vGap*gaps);
	}
	
	public int getY(float rows,int gaps)
	{
		return (int)(hStart+btnH*rows+hGap*gaps);
	}
    
    /**
     * The percentage forms divide reference pixels by kbWidth or kbHeight. For the row methods,
     * the middle argument goes to getStartY or getStopY, which treat it as a column, not a page.
     */
    public float getStartXPercent(int col,int page,boolean bigButtons)
    {
        return 100*getStartX(col,page,bigButtons)/kbWidth;
    }

    public float getStopXPercent(int col,int page,boolean bigButtons)
    {
        return 100*getStopX(col,page,bigButtons)/kbWidth;
    }
    
    public float getStartYPercent(int row,int page,boolean bigButtons)
    {
        return 100*getStartY(row,page,bigButtons)/kbHeight;
    }
    
    public float getStopYPercent(int row,int page,boolean bigButtons)
    {
        return 100*getStopY(row,page,bigButtons)/kbHeight;
    }

    /**
     * Scales the percentage to a real keyboard size, e.g. column 1 starts at 144 px, which is
     * 22.5%, or 72 on a 320-wide keyboard.
     */
    public float getStartX(int col,int page,Dimension kbDim,boolean bigButtons)
    {
        float percent = getStartXPercent(col,page,bigButtons);
        return kbDim.getWidth()*percent/100;
    }

    public float getStopX(int col,int page,Dimension kbDim,boolean bigButtons)
    {
        float percent = getStopXPercent(col,page,bigButtons);
        return kbDim.getWidth()*percent/100;
    }
    
    public float getStartY(int row,int page,Dimension kbDim,boolean bigButtons)
    {
        float percent = getStartYPercent(row,page,bigButtons);
        return kbDim.getHeight()*percent/100;
    }
    
    public float getStopY(int row,int page,Dimension kbDim,boolean bigButtons)
    {
        float percent = getStopYPercent(row,page,bigButtons);
        return kbDim.getHeight()*percent/100;
    }

    /**
     * Starts from the side gap and adds column 0's large width plus a gap for any later column.
     * Big buttons in columns 1 and 2 step by large widths (144, 273). Otherwise, columns past 1
     * step by large widths on a two-column page and by small widths plus gaps elsewhere, e.g.
     * column 3 starts at 144 + 2*89 = 322 normally and at 144 + 2*124 + 5 = 397 on a two-column
     * page.
     */
    private float getStartX(int col,int page,boolean bigButtons)
    {
        float res = pixSideGapH;
        
        if(col > 0)
        {
            res += pixLargeH + pixGapH;
        }
        
        //biggest size for two columns pages
        if(bigButtons && (col==1 || col==2))
        {
            res += (col-1)*(pixLargeH+pixGapH);
        }else
        {
            if(col > 1)
            {
                if(is2ColPage(page))
                {
                    res += ((col-1) *(pixLargeH) + pixGapH);
                }else
                    res += (col-1)*(pixH + pixGapH);
            }
        }
        return res;
    }
	
    /**
     * The width is chosen per column: big buttons in columns 1–2 are large. On a two-column page
     * columns 0, 1, 2 and 4 are large and column 3 is small; on other pages only columns 0 and 5
     * are large. Everything else gets pixH, so column 1 on page 0 runs from 144 to 228.
     */
    private float getStopX(int col,int page,boolean bigButtons)
	{
        float start = getStartX(col,page,bigButtons);
        float stop;
        if (bigButtons && (col == 1 || col == 2))
        {
            stop = pixLargeH + start;
        }else
        {
            if(is2ColPage(page))
            {
                if(col == 0 || col == 1 || col == 2 || col == 4)
                {
                    stop = pixLargeH + start;
                    return stop;
                }
            }else
            {
                if(col == 0 || col == 5)
                {
                    stop = pixLargeH + start;
                    return stop;
                }
            }
            
            stop = pixH + start;
        }
		return stop;
	}
	
    /**
     * Columns 0 and 5 start exactly on the row pitch and the inner columns start one pixel higher,
     * so row 1 begins at 106 in column 0 and at 105 in column 1.
     */
    private float getStartY(int row,int col,boolean bigButtons)
	{
		if(col==0 || col==5)
		{
			if(row==0)
				return pixBottom;
			else
				return pixBottom+row*(pixGapV+pixV);
			
		}else
		{
			if(row == 0)
				return pixBottom-1;
			else
				return pixBottom+row*(pixGapV+pixV)-1;
		}
	}
	
    /**
     * Side columns get one extra pixel of height (83 versus 82), so row 0 ends at 98 in column 0
     * and at 96 in column 1.
     */
    private float getStopY(int row,int col,boolean bigButtons)
	{
		if(col==0 || col==5)
			return getStartY(row,col,bigButtons) + pixV +1;
		else
			return getStartY(row,col,bigButtons) + pixV ;
	}
    
    /**
     * Builds a percentage rectangle as x, y, width and height; the Y calls receive col so the
     * side-column offsets apply. Column 0, row 0, page 0 gives x 2.34%, y 3.90%, width 19.375% and
     * height about 21.56%.
     */
    public RectangleF getRect(int col,int row,int page,boolean bigButtons)
    {
        float startX = getStartXPercent(col,page,bigButtons);
        float stopX = getStopXPercent(col,page,bigButtons);
        
        float startY = getStartYPercent(row,col,bigButtons);
        float stopY = getStopYPercent(row,col,bigButtons);
        
        return new RectangleF(startX,startY,stopX-startX,stopY-startY);
    }
    
    /**
     * Positions without the big-button flag use the normal column widths.
     */
    private BtnPos getBtnPos(int col,int row,int page)
    {
        return getBtnPos(col, row, page, false);
    }

    private BtnPos getBtnPos(int col,int row,int page,boolean bigButtons)
    {
        return new BtnPos(getRect(col, row, page,bigButtons), page);
    }
    
    /**
     * Gap between the end of column 0 (139) and the start of column 1 (144) on page 0: 5 px, or
     * 0.78125%.
     */
    public float getHGapPercents(boolean bigButtons)
    {
        return getStartXPercent(1, 0, bigButtons) - getStopXPercent(0, 0, bigButtons);
    }
    
    /**
     * The middle arguments are column 0, so this measures row 1's start (106) minus row 0's end
     * (98): 8 px, about 2.08% of 385.
     */
    public float getVGapPercents(boolean bigButtons)
    {
        return getStartYPercent(1,0,bigButtons) - getStopYPercent(0,0,bigButtons);
    }
    
    /**
     * Measures column 1 on page 0 for the width (84 px, 13.125%) and column 0 for the height (83
     * px, about 21.56%).
     */
    public PointF getSmallBtnSize()
    {
        float startX = getStartX(1, 0, false);
        float stopX = getStopX(1, 0, false);
        float startY = getStartY(0, 0, false);
        float stopY = getStopY(0, 0, false);
        return new PointF((stopX-startX)*100/kbWidth,(stopY-startY)*100/kbHeight);
    }

    /**
     * Column 0's width, 124 px or 19.375%, with the same 83 px height as getSmallBtnSize.
     */
    public PointF getLargeBtnSize()
    {
        float startX = getStartX(0, 0, false);
        float stopX = getStopX(0, 0, false);
        float startY = getStartY(0, 0, false);
        float stopY = getStopY(0, 0, false);
        return new PointF((stopX-startX)*100/kbWidth,(stopY-startY)*100/kbHeight);
    }
    
	/**
	 * Page for the digit keys. Algebra gives 0, so its digits hide when page 1 is shown; every
	 * other type gives -1, so its digits stay on every page.
	 */
	private int numPadPage(enumKeyboardType keyboardType)
	{
        if(keyboardType == enumKeyboardType.Algebra)
			return 0;
		else
			return -1;
	}	
    
    /**
     * Page count per keyboard type; any type not named here, such as Basic, counts as one page.
     */
    int getNumPages(enumKeyboardType keyboardType)
	{
		if(keyboardType == enumKeyboardType.Basic_XX2YZ || keyboardType == enumKeyboardType.Basic_XYZT || keyboardType == enumKeyboardType.Basic_ANDS || keyboardType == enumKeyboardType.Complex)
			return 1;
		else if(keyboardType == enumKeyboardType.Logarithms) 
			return 2;
		else if(keyboardType == enumKeyboardType.Trigo)
			return 3;
		else if(keyboardType == enumKeyboardType.Inequalities)
		    return 2;
		else if(keyboardType == enumKeyboardType.Algebra)
		    return 2;
		else 
			return 1;
	}
    
    public boolean getUsingKBPages()
    {
        return kbPages;
    }

    /**
     * Resolves a key label to a rectangle and a page. The type-specific branch is tried first and
     * returns when the label matches. Unmatched labels fall through to the shared section below:
     * change, digits, operators, Enter, backspace and parentheses. A page of -1 marks a key
     * present on every page.
     */
    BtnPos getButtonPosition(String text)
	{
		int col = 0;
		int row = 0;
		if(keyboardType == enumKeyboardType.Basic)
		{
			// For Basic, prefix tests let label variants such as frac forms or √ followed by more
			// text match.
			if(text.startsWith("/") || text.startsWith("frac"))
				return getBtnPos(0, 0,0);
			else if(text.equals("%"))
				return getBtnPos(0, 1,0);
			else if(text.startsWith("sqrt") || text.startsWith("√"))
				return getBtnPos(0, 2,0);
			else if(text.equals("{}^{}"))
				return getBtnPos(0, 3,0);
			else if(text.startsWith("|{}|"))
				return getBtnPos(5, 1,0);				
		}else if(keyboardType == enumKeyboardType.Algebra)
		{
			// Algebra keys are split over two pages. Variables, digits and arithmetic go on page
			// 0; fractions, roots, powers, functions, comparisons and logic go on page 1, where
			// the function keys in columns 1–2 use big buttons. The "e" prefix test is
			// case-sensitive, so "Enter" is not caught by it.
			if(text.equals("x"))
				return getBtnPos(0, 0,0);
			else if(text.equals("x^2"))
				return getBtnPos(0, 1,0);
			else if(text.equals("y"))
				return getBtnPos(0, 2,0);
			else if(text.startsWith("frac"))
				return getBtnPos(0, 0,1);
			else if(text.startsWith("|{}|"))
				return getBtnPos(0, 1,1);
			else if(text.startsWith("%"))
				return getBtnPos(0, 2,1);
			else if(text.startsWith("sqrt"))
                return getBtnPos(1, 0,1,true);
            else if(text.startsWith("{}^{}"))
                return getBtnPos(1, 1,1,true);
			else if(text.startsWith("log"))
                return getBtnPos(1, 2,1,true);
			else if(text.startsWith("e"))
                return getBtnPos(1, 3,1,true);
			else if(text.startsWith("sin"))
                return getBtnPos(2, 0,1,true);
			else if(text.startsWith("cos"))
                return getBtnPos(2, 1,1,true);
			else if(text.startsWith("tan"))
                return getBtnPos(2, 2,1,true);
			else if(text.startsWith("pi"))
                return getBtnPos(2, 3,1,true);

			else if(text.compareTo(">") == 0)
				return getBtnPos(4, 0,1);
			else if(text.startsWith(">="))
				return getBtnPos(4, 1,1);
			else if(text.compareTo("<") == 0)
				return getBtnPos(4, 2,1);
			else if(text.startsWith("<="))
				return getBtnPos(4, 3,1);
			
			else if(text.equals("+"))
				return getBtnPos(4, 0,0);
			else if(text.equals("-"))
				return getBtnPos(4, 1,0);
			else if(text.equals("*") || text.equals("×"))
				return getBtnPos(4, 2,0);
			else if(text.equals("/"))
				return getBtnPos(4, 3,0);
			else if(text.equals("÷"))
				return getBtnPos(4, 3,0);
			
			else if(text.startsWith("or"))
				return getBtnPos(5, 2,1);
			else if(text.startsWith("and"))
				return getBtnPos(5, 3,1);
			else if(text.equals("Enter"))
				return getBtnPos(5, 1,-1);
			else if(text.equals("="))
				return getBtnPos(5, 3,0);
			
			//Parenthesis
			else if(text.equalsIgnoreCase("("))
			{
				// The parenthesis keys split column 5, row 2 in half. "(" runs from 500 to 562
				// reference pixels (78.125% to 87.8125%) and ")" from 562 to 624 (to 97.5%); both
				// use the row's Y range of 197 to 280.
				float startX = getStartXPercent(5, 0, false);
				float stopX = 100*(getStartX(5, 0, false) + pixLargeH/2)/kbWidth;
				float startY = getStartYPercent(2,5, false);
                float stopY = getStopYPercent(2,5, false);
				return new BtnPos(new RectangleF(startX,startY,stopX-startX,stopY-startY), 0);
			}
			else if(text.equalsIgnoreCase(")")) 
			{
				// Right half of the same cell. Its start equals the left half's stop, so the two
				// keys meet without a gap or overlap.
				float startX = 100*(getStartX(5, 0, false) + pixLargeH/2)/kbWidth;
				float stopX = getStopXPercent(5, 0, false);
				float startY = getStartYPercent(2,5, false);
                float stopY = getStopYPercent(2,5, false);
                return new BtnPos(new RectangleF(startX,startY,stopX-startX,stopY-startY), 0);
			}
		}
		
		else if(keyboardType == enumKeyboardType.Basic_XX2YZ)
		{
			// The single-page letter keyboards put their variable keys down column 0, rows 0–3, on
			// page 0.
			if(text.equals("x"))
				return getBtnPos(0, 0,0);
			else if(text.equals("x^2") || text.equals("x^{2}"))
				return getBtnPos(0, 1,0);
			else if(text.equals("y"))
				return getBtnPos(0, 2,0);
			else if(text.equals("z"))
				return getBtnPos(0, 3,0);			
		}
		else if(keyboardType == enumKeyboardType.Basic_XYZT)
		{
			if(text.equals("x"))
				return getBtnPos(0, 0,0);
			else if(text.equals("y"))
				return getBtnPos(0, 1,0);
			else if(text.equals("z"))
				return getBtnPos(0, 2,0);
			else if(text.equals("t"))
				return getBtnPos(0, 3,0);			
		}
		else if(keyboardType == enumKeyboardType.Basic_ANDS)
		{
			if(text.equals("a"))
				return getBtnPos(0, 0,0);
			else if(text.equals("n"))
				return getBtnPos(0, 1,0);
			else if(text.equals("d"))
				return getBtnPos(0, 2,0);
			else if(text.equals("s"))
				return getBtnPos(0, 3,0);			
		}
		else if(keyboardType == enumKeyboardType.Complex)
		{
			// Complex puts x, a bar, a square and i down column 0 in place of the other letter
			// sets.
			if(text.equals("x"))
				return getBtnPos(0, 0,0);
			else if(text.equals("|"))
				return getBtnPos(0, 1,0);
			else if(text.equals("^2"))
				return getBtnPos(0, 2,0);
			else if(text.equals("i"))
				return getBtnPos(0, 3,0);			
		}

		else if(keyboardType == enumKeyboardType.Logarithms)
		{
			// The Logarithms variables use page -1 so they stay visible on both pages. The log and
			// power functions go to page 1, which is laid out as a two-column page.
			if(text.equals("x"))
				return getBtnPos(0, 0,-1);
			else if(text.equals("y"))
				return getBtnPos(0, 1,-1);
			else if(text.equals("z"))
				return getBtnPos(0, 2,-1);

			else if(text.equals("log("))
				return getBtnPos(1, 0,1);
			else if(text.equals("ln("))
				return getBtnPos(1, 1,1);
			else if(text.equals("log_10("))
				return getBtnPos(1, 2,1);
			else if(text.equals("e"))
				return getBtnPos(1, 3,1);

			else if(text.equals("a^{2}") || text.equals("^(2)"))
				return getBtnPos(2, 0,1);
			else if(text.startsWith("sqrt")||text.startsWith("√"))
				return getBtnPos(2, 1,1);
			else if(text.equals("^("))
				return getBtnPos(2, 2,1);
			else if(text.equals("root") || text.equals("root("))
				return getBtnPos(2, 3,1);
		}else if (keyboardType == enumKeyboardType.Trigo)
        {
            // Trigo spreads its keys over three pages. Variables x, y and z go on page 0; trig
            // functions and their squares, powers and π go on page 1; logarithms go on page 2. The
            // Greek letters share column 0 of page 1.
            if (text.equals("x"))
                return getBtnPos(0, 0, 0);
            else if (text.equals("y"))
                return getBtnPos(0, 1, 0);
            else if (text.equals("z"))
                return getBtnPos(0, 2, 0);

            else if (text.equals("sin("))
                return getBtnPos(1, 0, 1);
            else if (text.equals("cos("))
                return getBtnPos(1, 1, 1);
            else if (text.equals("tan("))
                return getBtnPos(1, 2, 1);
            else if (text.equals("cot("))
                return getBtnPos(1, 3, 1);

            else if (text.equals("sin^2("))
                return getBtnPos(2, 0, 1);
            else if (text.equals("cos^2("))
                return getBtnPos(2, 1, 1);
            else if (text.equals("tan^2("))
                return getBtnPos(2, 2, 1);
            else if (text.equals("cot^2("))
                return getBtnPos(2, 3, 1);

            else if (text.equals("log("))
                return getBtnPos(1, 0, 2);
            else if (text.equals("ln("))
                return getBtnPos(1, 1, 2);
            else if (text.equals("log_10("))
                return getBtnPos(1, 2, 2);
            else if (text.equals("e"))
                return getBtnPos(1, 3, 2);

            else if (text.equals("a^{2}") || text.equals("^(2)"))
                return getBtnPos(3, 0, 1);
            else if (text.startsWith("sqrt") || text.startsWith("√"))
                return getBtnPos(3, 1, 1);
            else if (text.equals("^("))
                return getBtnPos(3, 2, 1);
            else if (text.equals("pi") || text.equalsIgnoreCase("π"))
                return getBtnPos(3, 3, 1);

            else if (text.equals("alpha") || text.equalsIgnoreCase("α"))
                return getBtnPos(0, 0, 1);//CENTER
            else if (text.equals("beta") || text.equalsIgnoreCase("β"))
                return getBtnPos(0, 1, 1);//CENTER
            else if (text.equals("gamma") || text.equalsIgnoreCase("γ"))
                return getBtnPos(0, 2, 1);//CENTER

            else if (text.equals("e"))
                return getBtnPos(1, 3, 1);//duplicate
        }
		else if(keyboardType == enumKeyboardType.Inequalities)
		{
		    // Inequalities puts variables on page 0 and the percent, root and square keys in
		    // column 0 of page 1. Comparisons take column 4 of page 1 and and/or/absolute value
		    // take column 5 of page 1, while arithmetic, Enter and = stay on page 0.
		    if(text.equals("x"))
                return getBtnPos(0, 0,0);
		    else if(text.equals("x^2"))
			    return getBtnPos(0, 1,0);
		    else if(text.equals("y"))
			    return getBtnPos(0, 2,0);

		    else if(text.equals("%"))
			    return getBtnPos(0, 0,1);
		    else if(text.startsWith("sqrt") || text.startsWith("√"))
			    return getBtnPos(0, 1,1);
		    else if(text.equals("^2") || text.equals("^(2)") || text.equals("\u00B2"))
			    return getBtnPos(0, 2,1);

		    else if(text.equals("and"))
			    return getBtnPos(5, 1,1);
		    else if(text.equals("or"))
			    return getBtnPos(5, 2,1);
		    else if(text.equals("|□|") || text.equals("|"))
			    return getBtnPos(5, 3,1);

		    else if(text.equals(">"))
			    return getBtnPos(4, 0,1);
		    else if(text.equals(">="))
			    return getBtnPos(4, 1,1);
		    else if(text.equals("<"))
			    return getBtnPos(4, 2,1);
		    else if(text.equals("<="))
			    return getBtnPos(4, 3,1);

		    else if(text.equals("+"))
			    return getBtnPos(4, 0,0);
		    else if(text.equals("-"))
			    return getBtnPos(4, 1,0);
		    else if(text.equals("*") || text.equals("×"))
			    return getBtnPos(4, 2,0);
		    else if(text.equals("/"))
			    return getBtnPos(4, 3,0);
		    else if(text.equals("÷"))
			    return getBtnPos(4, 3,0);

		    else if(text.equals("Enter"))
			    return getBtnPos(5, 1,0);
		    else if(text.equals("="))
			    return getBtnPos(5, 3,0);
		    else if(text.equalsIgnoreCase("("))
		    {
		        // Same half-cell split of column 5, row 2 as in Algebra, placed on page 0.
		        float startX = getStartXPercent(5, 0, false);
		        float stopX = 100*(getStartX(5, 0, false) + pixLargeH/2)/kbWidth;
		        float startY = getStartYPercent(2,5, false);
		        float stopY = getStopYPercent(2,5, false);
		        return new BtnPos(new RectangleF(startX,startY,stopX-startX,stopY-startY), 0);
		    }
		    else if(text.equalsIgnoreCase(")"))
		    {
		        float startX = 100*(getStartX(5, 0, false) + pixLargeH/2)/kbWidth;
		        float stopX = getStopXPercent(5, 0, false);
		        float startY = getStartYPercent(2,5, false);
		        float stopY = getStopYPercent(2,5, false);
		        return new BtnPos(new RectangleF(startX,startY,stopX-startX,stopY-startY), 0);
		    }
		}else if(keyboardType == enumKeyboardType.Basic)
        {
            if(text.equals("x"))
                return getBtnPos(0, 0,0);
            else if(text.equals("x^2"))
                return getBtnPos(0, 1,0);
            else if(text.equals("y"))
                return getBtnPos(0, 2,0);

            else if(text.equals("%"))
                return getBtnPos(0, 0,1);
            else if(text.startsWith("sqrt") || text.startsWith("√"))
                return getBtnPos(0, 1,1);
            else if(text.equals("^2") || text.equals("^(2)") || text.equals("\u00B2"))
                return getBtnPos(0, 2,1);

            else if(text.equals("and"))
                return getBtnPos(5, 1,1);
            else if(text.equals("or"))
                return getBtnPos(5, 2,1);
            else if(text.equals("|□|") || text.equals("|"))
                return getBtnPos(5, 3,1);

            else if(text.equals(">"))
                return getBtnPos(4, 0,1);
            else if(text.equals(">="))
                return getBtnPos(4, 1,1);
            else if(text.equals("<"))
                return getBtnPos(4, 2,1);
            else if(text.equals("<="))
                return getBtnPos(4, 3,1);

            else if(text.equals("+"))
                return getBtnPos(4, 0,0);
            else if(text.equals("-"))
                return getBtnPos(4, 1,0);
            else if(text.equals("*") || text.equals("×"))
                return getBtnPos(4, 2,0);
            else if(text.equals("/"))
                return getBtnPos(4, 3,0);
            else if(text.equals("÷"))
                return getBtnPos(4, 3,0);

            else if(text.equals("Enter"))
                return getBtnPos(5, 1,0);
            else if(text.equals("="))
                return getBtnPos(5, 3,0);
            else if(text.equalsIgnoreCase("("))
            {
                float startX = getStartXPercent(5, 0, false);
                float stopX = 100*(getStartX(5, 0, false) + pixLargeH/2)/kbWidth;
                float startY = getStartYPercent(2,5, false);
                float stopY = getStopYPercent(2,5, false);
                return new BtnPos(new RectangleF(startX,startY,stopX-startX,stopY-startY), 0);
            }
            else if(text.equalsIgnoreCase(")"))
            {
                float startX = 100*(getStartX(5, 0, false) + pixLargeH/2)/kbWidth;
                float stopX = getStopXPercent(5, 0, false);
                float startY = getStartYPercent(2,5, false);
                float stopY = getStopYPercent(2,5, false);
                return new BtnPos(new RectangleF(startX,startY,stopX-startX,stopY-startY), 0);
            }

        }
        // Shared keys, reached when the type's own branch did not match. The change key sits in
        // column 0, row 3 on every page. The keypad fills columns 1–3 in rows 0–2, with 7, 8 and 9
        // in row 0.
        if(text.equals("change"))
        {
            return getBtnPos(0, 3,-1);
        }else if(text.equals("7"))
		{
			// Digits take numPadPage, so they are page-bound only on Algebra.
			return getBtnPos(1, 0,numPadPage(keyboardType));
		}else if(text.equals("4"))
		{
			return getBtnPos(1, 1,numPadPage(keyboardType));
		}else if(text.equals("1"))
		{
			return getBtnPos(1, 2,numPadPage(keyboardType));
		}else if(text.equals("8"))
		{
			return getBtnPos(2, 0,numPadPage(keyboardType));
		}else if(text.equals("5"))
		{
			return getBtnPos(2, 1,numPadPage(keyboardType));
		}else if(text.equals("2"))
		{
			return getBtnPos(2, 2,numPadPage(keyboardType));
		}else if(text.equals("9"))
		{
			return getBtnPos(3, 0,numPadPage(keyboardType));
		}else if(text.equals("6"))
		{
			return getBtnPos(3, 1,numPadPage(keyboardType));
		}else if(text.equals("3"))
		{
			return getBtnPos(3, 2,numPadPage(keyboardType));
		}else if(text.equals("."))
		{
			return getBtnPos(3, 3,numPadPage(keyboardType));
		}else if(keyboardType != enumKeyboardType.Inequalities && text.equals("+"))
		{
			return getBtnPos(4, 0,-1);
		}else if(keyboardType != enumKeyboardType.Inequalities && text.equals("-"))
		{
			return getBtnPos(4, 1,-1);
		}else if(keyboardType != enumKeyboardType.Inequalities && (text.equals("*") || text.equals("×")))
		{
			return getBtnPos(4, 2,-1);
		}else if(keyboardType != enumKeyboardType.Inequalities && text.equals("/"))
		{
			return getBtnPos(4, 3,-1);
		}else if(keyboardType != enumKeyboardType.Inequalities && text.equals("÷"))
		{
			return getBtnPos(4, 3,-1);
		}else if(text.equals("Enter"))
		{
			return getBtnPos(5, 1,-1);
		}else if(text.equals("="))
		{
			return getBtnPos(5, 3,-1);
		}else if(text.equals("<-") || text.equals("←") || text.equals("←"))
		{
		    // Backspace accepts either the ASCII arrow or the arrow character, in column 5, row 0.
		    return getBtnPos(5,0,-1);
		}else if(text.equalsIgnoreCase("0"))
		{
			// Zero spans columns 1 and 2 of row 3: from 144 to 317 px (22.5% to about 49.53%),
			// with row 3's inner-column height of 287 to 369.
			float startX = getStartXPercent(1, 0, false);
            float stopX = getStopXPercent(2, 0, false);

            float startY = getStartYPercent(3,1, false);
            float stopY = getStopYPercent(3,1, false);
		    BtnPos btnPos;
		    // Zero is shared across pages for Inequalities and placed on page 0 for every other
		    // type.
		    if(keyboardType==enumKeyboardType.Inequalities) {
		         btnPos = new BtnPos(new RectangleF(startX,startY,stopX-startX,stopY-startY), -1);
		    }else {
                btnPos = new BtnPos(new RectangleF(startX,startY,stopX-startX,stopY-startY), 0);
            }
            return btnPos;
		}else if(keyboardType != enumKeyboardType.Inequalities && text.equalsIgnoreCase("("))
		{
			// For the remaining types, the parentheses get the same half-cell geometry but page
			// -1, so they show on every page.
			float startX = getStartXPercent(5, 0, false);
			float stopX = 100*(getStartX(5, 0, false) + pixLargeH/2)/kbWidth;
            float startY = getStartYPercent(2,5, false);
            float stopY = getStopYPercent(2,5, false);
			return new BtnPos(new RectangleF(startX,startY,stopX-startX,stopY-startY), -1);
		}else if(keyboardType != enumKeyboardType.Inequalities && text.equalsIgnoreCase(")")) 
		{
			float startX = 100*(getStartX(5, 0, false) + pixLargeH/2)/kbWidth;
			float stopX = getStopXPercent(5, 0, false);
            float startY = getStartYPercent(2,5, false);
            float stopY = getStopYPercent(2,5, false);
            return new BtnPos(new RectangleF(startX,startY,stopX-startX,stopY-startY), -1);
		}else
		{
		    // Fallback with col and row still 0: the label gets the cell of column 0, row 0 on
		    // page 0.
		    float startX = getStartXPercent(col, 0, false);
		    float stopX = getStopXPercent(col, 0, false);

		    float startY = getStartYPercent(row, col, false);
		    float stopY = getStopYPercent(row, col, false);

		    return new BtnPos(new RectangleF(startX,startY,stopX-startX,stopY-startY), 0);
		}
	}
    
    /**
     * Placement result: rect is in percent of the keyboard (x, y, width, height), and page is the
     * page index, or -1 for a key kept on every page.
     */
    class BtnPos
    {
        public RectangleF rect;
        public int page = 0;

        public BtnPos(RectangleF rect,int page)
        {
            this.rect = rect;
            this.page = page;
        }
    }
	
	/**
	 * Returns the container for a page, creating it on first use with a SpringsLayout. Negative
	 * pages map to page 0, and pages at or beyond the array length give null.
	 */
	Container getPageTab(int page)
	{
		if(page < 0)
			page = 0;
		if(pageTabs.length <= page)
            return null;
		else
		{
			if(pageTabs[page] == null)
			{
                pageTabs[page] = new Container(new SpringsLayout());
				pageTabs[page].setUIID("TransparentLabel");
                
			}
			return pageTabs[page];
		}
	}
    
    /**
     * Must run after every add, since it attaches only the containers created so far. Tabs are
     * added in page order as page0, page1 and so on, skipping pages never used. Hiding the tab bar
     * and turning off swipe leaves setPage as the way to change page.
     */
    public void finalizeTabs()
    {
        if(kbPages)
        {
            for (int i = 0; i < pageTabs.length; i++)
            {

                if (pageTabs[i] != null)
                {
                    tabs.addTab(("page" + i), pageTabs[i]);
                }
            }
            tabs.hideTabs();
            
            tabs.setSwipeActivated(false);
        }
    }
    
    /**
     * Buttons of the two KeyboardManager kinds report their string through their own getString;
     * any other button uses its text.
     */
    public String getString(Button btn)
    {
        if(btn instanceof KeyboardManager.ThemeButton)
            return ((KeyboardManager.ThemeButton)btn).getString();
        else if(btn instanceof KeyboardManager.kbImageButton)
            return ((KeyboardManager.kbImageButton)btn).getString();
        else
            return btn.getText();
    }

    public void setKeyboardType(enumKeyboardType keyboardType)
    {
        this.keyboardType = keyboardType;
    }

    public enumKeyboardType getKeyboardType()
    {
        return keyboardType;
    }
    
    /**
     * Placement uses the rectangle's percentage x, y, width and height as springs and leaves the
     * right and bottom edges unset. In tab mode the page picks the container, and page -1 lands on
     * page 0's tab; otherwise everything goes into the one container. pos.page must be below
     * maxPages, the number of lists in pageButtons.
     */
    public void add(Button btn,BtnPos pos)
    {
        Container target;
        if(kbPages)
                target = getPageTab(pos.page);
        else
            target = container;
        
        target.addComponent(new SpringsPlacing(btn, new Spring(pos.rect.getX(), 0), new Spring(pos.rect.getY(), 0), new Spring(pos.rect.getWidth(), 0), new Spring(pos.rect.getHeight(), 0),null,null),btn);
        
        if(pageButtons == null)
        {
            pageButtons = new Vector<Vector<Button>>();
            for (int i = 0; i < maxPages; i++)
            {
                pageButtons.add(new Vector<Button>());
            }
        }
        // Only page-bound buttons are tracked and raise maxPage; shared buttons with page -1 are
        // left out, so page switching never hides them.
        if(pos.page>=0) {
            pageButtons.get(pos.page).add(btn);
            if(pos.page > this.maxPage)
                maxPage = pos.page;
        }
        
    }
    
    /**
     * Applies only without tabs and needs add to have run first, since pageButtons is created
     * there. Shared page -1 buttons are not listed and stay visible.
     */
    public void hideAllPages()
    {
		if(!kbPages)
		{
			for (int i = 0; i <= maxPage; i++)
			{
				Vector<Button> vec = pageButtons.get(i);
				if(vec != null)
				{
					for (int j = 0; j < vec.size(); j++)
					{
						vec.get(j).setVisible(false);//Disables the button from drawing
						vec.get(j).setEnabled(false);//Disables the button from drawing
						vec.get(j).setFocusable(false);//Disables the button from drawing
					}
				}
			}
		}
    }
   
    public int getCurrentPage()
    {
        // A popup's own tab selection takes precedence over currentPage.
        return (kbPopup != null) ? kbPopup.tabs.getSelectedIndex():currentPage;
    }
    
    public int getPagesCount()
    {
        // With tabs, the count is the number added by finalizeTabs; otherwise it is maxPage + 1,
        // e.g. 2 after buttons were added on pages 0 and 1.
        return (kbPages)?tabs.getTabCount():maxPage+1;
    }
    
    public boolean setPage(int page)
    {
        if(page == currentPage)
        {}
        
        // Pages outside 0 to maxPages-1 are refused with false. Without tabs, the current page's
        // buttons are hidden, disabled and made unfocusable before the new page's buttons are
        // restored, which needs add to have run first. A page above maxPage but below maxPages is
        // accepted and leaves no page-bound buttons visible.
        if(page>=0 && page < maxPages)
        {
            if(kbPages)
            {
                currentPage = page;
                tabs.setSelectedIndex(page, true);
            }else
            {
				Vector<Button> vec = pageButtons.get(currentPage);
				if(vec != null)
				{
					for (int i = 0; i < vec.size(); i++)
					{
						if(vec.get(i).isVisible())
						{
							vec.get(i).setVisible(false);//Disables the button from drawing
							vec.get(i).setEnabled(false);//Disables the button from drawing
							vec.get(i).setFocusable(false);//Disables the button from drawing
						}
					}
				}
				currentPage = page;
                if (page>=0 && page <= maxPage)
                {
					Vector<Button> vecPage = pageButtons.get(currentPage);
					if(vecPage != null)
					{
						for (int i = 0; i < vecPage.size(); i++)
						{
							if(!vecPage.get(i).isVisible())
							{
								vecPage.get(i).setVisible(true);//Enables the button for drawing
								vecPage.get(i).setEnabled(true);//Enables the button for drawing
								vecPage.get(i).setFocusable(true);//Enables the button for drawing
							}
						}
					}
                }
            }
        }else
            return false;
        return true;
    }
    

    
    /**
     * With a popup, the key toggles it depending on whether the container holds it. Otherwise
     * pages cycle modulo maxPage + 1, so with pages 0 and 1 the sequence is 0, 1, 0.
     */
    public void changePage()
    {
		if(kbPopup != null)
		{
			if(container.contains(kbPopup))
				hidePopup();
			else
				showPopup();
		}else
		{
			if(currentPage < 0)
	            setPage(0);
	        else
				setPage((currentPage + 1) % (maxPage + 1));
		}        
    }
    
    /**
     * The popup's SpringsPlacing pins it to all four edges and is kept so showPopup can re-add the
     * same popup. showPopup and hidePopup do nothing until this has run.
     */
    public void createPopup(ActionListener listener,Dimension kbDim)
    {
        kbPopup = new KBPopup(listener,this,kbDim);
        setPopup(kbPopup);
        
        popupSP = new SpringsPlacing(kbPopup, Spring.Zero, Spring.Zero,null,null,Spring.Zero,Spring.Zero);

    }
    
    /**
     * Returns true only when the popup was in the container and was removed; the container is then
     * marked for layout and repainted.
     */
    public boolean hidePopup()
    {
        if(kbPopup != null && container.contains(kbPopup))
        {
            container.removeComponent(kbPopup);
            container.invalidate();
            container.repaint();
            return true;
        }
        return false;
    }
    
    /**
     * Adds the prepared popup placement, marks the container for layout and repaint, and calls
     * Activator.openPopup. Returns false only when no popup exists.
     */
    public boolean showPopup()
    {
        if(kbPopup != null)
        {
            container.addComponent(popupSP,kbPopup);
            container.invalidate();
            container.repaint();
            Activator.openPopup();
            return true;
        }
        
        return false;
    }
    
    /**
     * Gives a listener that forwards any action to changePage, for wiring a page-switch key.
     */
    ActionListener changePageActionListener()
    {  
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                changePage();
            }
        };
    }

    public Tabs getKBPopupTabs()
    {
        // This and the two key accessors below return null until a popup exists.
        return kbPopup != null ? kbPopup.tabs:null;
    }
    
    public ImageButton getPopupRightKey()
    {
        return (kbPopup == null) ? null:kbPopup.btnRight;
    }
    
    public ImageButton getPopupLeftKey()
    {
        return (kbPopup == null) ? null:kbPopup.btnLeft;
    }
}
