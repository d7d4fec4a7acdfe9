/*
 * Plots the graph attached to an equation stage into a rectangle: a line, a parabola or a circle,
 * chosen by the stage's graph type. Each plotting routine first sets a world window in the
 * minXVal..maxYVal fields from the equation's coefficients or intercepts and widens it with the
 * dilate helpers. Only then does it draw axes, the curve and coordinate labels, because every
 * world-to-pixel conversion reads that window. Pixel sizes for arrows and points are static,
 * computed once by Init from the device image factor and shared by all instances and the static
 * drawing helpers. Labels are built as number nodes and drawn through their own display objects.
 */
package common.Display;

import common.Display.Scaleable.enumDeviceSize;
import common.Engine.Equation;
import common.Engine.EquationStage;
import common.Engine.MathEngine;
import common.Engine.Solver.QuadCoeffs;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathDisplay.AbsGraphics.RectangleHolder;
import common.MathNodes.INode;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Var;
import common.MathNodes.Vec2D;
import common.MathNodes.enumRepMethod;
import common.Utilities.Utils;

public class GraphRenderer 
{
	/**
	 * Pixel area everything is drawn into; axes span its full width and height, and labels are
	 * pushed back inside it.
	 */
	RectangleHolder rect;
	
	/**
	 * World window shown in rect, rewritten by each draw routine before anything is drawn; the
	 * pixel mapping divides by maxXVal - minXVal and maxYVal - minYVal.
	 */
	NumType minXVal;
	NumType maxXVal;
	NumType minYVal;
	NumType maxYVal;
	
	int limitsSpacing = 5;
	
	
	/**
	 * Guards Init so the static sizes are computed once for the whole process.
	 */
	static boolean inited = false;
	
	static float deviceFactor;
	static int arrowHeight; 
	/**
	 * Radius in pixels of plotted points; it stays zero until Init runs, and drawPoint does not
	 * call Init.
	 */
	public static int circleRad;
	
	static final int graphColor = 240;
	
	//axis
	public final int LEFT = -1;
	/**
	 * Horizontal and vertical codes share values (LEFT and TOP are both -1, RIGHT and BOTTOM both
	 * 1), so drawPointCoords reads them from separate halign and valign arguments.
	 */
	public final int CENTER = 0;
	public final int RIGHT = 1;
	public final int TOP = -1;
	public final int BOTTOM = 1;	
	//end axis
	
	
	public GraphRenderer(RectangleHolder rect)
	{
		this.rect = rect;
		
		if(!inited)
		{
			Init();
		}
	}

	public static void Init()
	{
		if(!inited)
		{
			// Scales the base sizes by the medium device factor relative to the global one; with a
			// ratio of 1 arrows are 15 px and points have a 5 px radius, and the int casts
			// truncate, so a ratio of 0.5 gives 7 and 2.
			deviceFactor = enumDeviceSize.medium.getDeviceImageFactor() / enumDeviceSize.getGlobalImageFactor();
			arrowHeight = (int)(15.0f * deviceFactor);
			circleRad = (int)(5.0f * deviceFactor);
			
			inited = true;
		}
	}
	
	/**
	 * Picks the plotting routine from the stage's graph type; any other type draws nothing, and
	 * the boolean results of the linear and circle routines are not used here.
	 */
	public void draw(EquationStage equationStage, GraphicsHolder g, HistoryAlignment alignment) 
	{
		enumGraphType graphType = equationStage.getGraphType();
		
		if(graphType == enumGraphType.Linear)
		{
			drawLinear(equationStage, g, alignment);			
		}
		else if(graphType == enumGraphType.Quadratic)
		{
			drawQuadratic(equationStage, g, alignment);			
		}
		else if(graphType == enumGraphType.GeomCircle)
		{
			drawCircle(equationStage, g, alignment);			
		}
	}

	/**
	 * Plots y = ax^2 + bx + c taken from the first root. For y = x^2 - 4 (a=1, b=0, c=-4) the
	 * discriminant is 16, the roots are -2 and 2 and the vertex y is -4, so x is [-2,2] and y is
	 * [-4,0] until dilation by 0.2 makes them [-2.8,2.8] and [-4.8,0.8].
	 */
	private void drawQuadratic(EquationStage equationStage,
			GraphicsHolder g, HistoryAlignment alignment) 
	{
		INode root = equationStage.getRoots()[0];
		MathEngine.getVarsList(root);	
		
		INode root_rs;
		
		// If the left side is the variable y (in any case) the polynomial is the right side;
		// otherwise the left side is used as it is.
		if(root.GetLeft().isVar() && ((Var)root.GetLeft()).getName().equalsIgnoreCase("y"))
		{
			root_rs = root.GetRight();
		}
		else
		{
			root_rs = root.GetLeft();
		}
		
		QuadCoeffs coeffs = QuadCoeffs.create(root_rs, "x");
		
		NumType twoa = NumType.Mult(coeffs.a, new NumType(2.0));
		NumType discriminant = NumType.subtract(NumType.Mult(coeffs.b, coeffs.b), NumType.Mult(new NumType(4.0), NumType.Mult(coeffs.a, coeffs.c)));
		NumType x1 = null;
		NumType x2 = null;
		
		NumType xSymmetry;
		
		// Roots are computed only for a positive discriminant; a zero or negative one leaves x1
		// and x2 null, which later selects the vertex-only branches.
		if(discriminant.Value > 0.0)
		{
			NumType discriminantSqrt = NumType.sqrt(discriminant);
			
			x1 = NumType.Divide(NumType.subtract(coeffs.b.negative(), discriminantSqrt), twoa);
			x2 = NumType.Divide(NumType.add(coeffs.b.negative(), discriminantSqrt), twoa);
			
			xSymmetry = NumType.avg(x1, x2);
		}
		else
		{
			xSymmetry = NumType.Divide(coeffs.b.negative(), twoa);
		}
		
		// Vertex x is -b/2a, and y0_flat is the polynomial evaluated there, that is, the vertex
		// height.
		NumType x_half = NumType.Divide(coeffs.b.negative(), twoa);					
		NumType y0_flat = NumType.add(NumType.add(NumType.Mult(coeffs.a, NumType.Mult(x_half, x_half)), NumType.Mult(x_half, coeffs.b)), coeffs.c);
		
		// The y range runs from zero to the vertex; when the vertex lies on the side the parabola
		// opens toward, twice its height is used so the curve has room to move away from it.
		if(coeffs.a.Value > 0.0)
		{		
			if(y0_flat.Value < 0.0)
			{
				minYVal = y0_flat;
				maxYVal = new NumType(0.0);
			}
			else
			{
				minYVal = new NumType(0.0);
				maxYVal = NumType.Mult(y0_flat, new NumType(2.0));
			}
		}
		else
		{
			if(y0_flat.Value > 0.0)
			{
				maxYVal = y0_flat;
				minYVal = new NumType(0.0);
			}
			else
			{
				maxYVal = new NumType(0.0);
				minYVal = NumType.Mult(y0_flat, new NumType(2.0));
			}
		}
		
		// A vertex exactly on zero gives an empty y span, which worldToPixelsY would divide by, so
		// both ends are pushed apart.
		if(maxYVal.isEqual(minYVal))
		{
			maxYVal = NumType.add(maxYVal, new NumType(3,1));
			minYVal = NumType.subtract(minYVal, new NumType(3,1));
		}
		
		if(x1 != null && x2 != null)
		{
			minXVal = NumType.Min(x1, x2);
			maxXVal = NumType.Max(x1, x2);
		}
		else
		{
			// Without two roots the x span is set equal to the y span and centred on the axis of
			// symmetry; y from 0 to 4 gives x from xSymmetry-2 to xSymmetry+2.
			double ySpan = maxYVal.Value - minYVal.Value;
			
			minXVal = NumType.subtract(xSymmetry, new NumType(ySpan / 2));
			maxXVal = NumType.add(xSymmetry, new NumType(ySpan / 2));
		}
				
		dilateArea(0.2);
		
		// Axes and ticks come after dilateArea because they map through the final window.
		drawXAxis(g, true);
		drawYAxis(g, true);
		
		drawQuadFunc(g, coeffs);
		
		drawQuadRoots(g, x1, x2, coeffs, alignment);
	}

	/**
	 * Widens the x window by the given fraction of its span on each side: [0,10] with 0.2 becomes
	 * [-2,12], and a dilation of 1 triples the span.
	 */
	private void dilateAreaX(double dilation) 
	{
		double dX = maxXVal.Value - minXVal.Value;
		
		minXVal = new NumType(minXVal.Value - dX * dilation);
		maxXVal = new NumType(maxXVal.Value + dX * dilation);
	}
	
	private void dilateAreaY(double dilation) 
	{
		double dY = maxYVal.Value - minYVal.Value;
						
		minYVal = new NumType(minYVal.Value - dY * dilation);
		maxYVal = new NumType(maxYVal.Value + dY * dilation);
	}
	
	private void dilateArea(double dilation) 
	{
		dilateAreaX(dilation);		
		dilateAreaY(dilation);
	}

	/**
	 * Grows the smaller span to equal the larger, keeping its midpoint: x [0,4] and y [0,2] make y
	 * [-1,3]. Equal spans take the else branch and change nothing.
	 */
	private void dilateToEqual() 
	{
		double dX = maxXVal.Value - minXVal.Value;
		double dY = maxYVal.Value - minYVal.Value;
		
		if(dX > dY)
		{
			double average_y = (minYVal.Value + maxYVal.Value) / 2;
			
			minYVal = new NumType(average_y - dX / 2);
			maxYVal = new NumType(average_y + dX / 2);
		}
		else
		{
			double average_x = (minXVal.Value + maxXVal.Value) / 2;
			
			minXVal = new NumType(average_x - dY / 2);
			maxXVal = new NumType(average_x + dY / 2);
		}
	}

	/**
	 * Extends the window so every point whose coordinate evaluates lies inside it; each axis is
	 * checked on its own, so a point with only x known still widens x. A null or empty array
	 * changes nothing.
	 */
	private void dilateToInclude(Vec2D[] points) 
	{
		if(points == null || points.length == 0)
		{
			return;
		}
		
		for(int i = 0; i < points.length; i++)
		{	
			NumType point_x = points[i].GetLeft().EvalOrNull();
			NumType point_y = points[i].GetRight().EvalOrNull();
			
			if(point_x != null)
			{
				minXVal = NumType.Min(minXVal, point_x);
				maxXVal = NumType.Max(maxXVal, point_x);
			}
			
			if(point_y != null)
			{
				minYVal = NumType.Min(minYVal, point_y);
				maxYVal = NumType.Max(maxYVal, point_y);
			}						
		}
	}

	/**
	 * Filled triangle with its tip at (x, y) and its base arrowHeight away; left=true puts the
	 * base left of the tip, so it points right. Calls Init because it is static and may run before
	 * any renderer exists.
	 */
	public static void drawArrowH(GraphicsHolder g, int x, int y, boolean left) 
	{
		Init();
		
		if(left)
		{
			g.fillPolygon(new int[]{x, x - arrowHeight, x - arrowHeight}, new int[]{y, y - arrowHeight / 2, y + arrowHeight / 2}, 3);
		}
		else
		{
			g.fillPolygon(new int[]{x, x + arrowHeight, x + arrowHeight}, new int[]{y, y - arrowHeight / 2, y + arrowHeight / 2}, 3);			
		}
	}
	
	/**
	 * Draws the horizontal axis at world y = 0 across the whole rect; it is skipped unless zero is
	 * strictly inside the y window.
	 */
	private void drawXAxis(GraphicsHolder g, boolean drawScales) 
	{
		if(!(minYVal.Value < 0.0 && maxYVal.Value > 0.0))
		{
			//all area is on the one side of x-axis.
			return;
		}
		
		int zeroLevel_Y = (int)worldToPixelsY(new NumType(0.0));
		
		g.setColor(0);
		g.drawLine(rect.getX(), zeroLevel_Y, rect.getX() + rect.getWidth(), zeroLevel_Y);
		
		int stopAxisX = rect.getX() + rect.getWidth();
		
		// Each edge arrow is placed with its base inward, so both sit inside rect and point
		// outward.
		drawArrowH(g, rect.getX(), zeroLevel_Y, false);
		drawArrowH(g, stopAxisX, zeroLevel_Y, true);
		
		// Unit ticks are drawn only when fewer than 15 units are visible. start is the smallest
		// integer not below minXVal: (int) truncates toward zero, so 2.3 becomes 2 and is bumped
		// to 3, while -2.8 becomes -2 and stays.
		if(drawScales && maxXVal.Value - minXVal.Value < 15)
		{
			int start = (int) minXVal.Value;
			if (start < minXVal.Value) {
				start = start + 1;
			}
			
			for (int i = start; i < maxXVal.Value ; i++) 
			{
				int worldToPixelsX = (int) worldToPixelsX(i);
				// Ticks within two arrow heights of either edge are skipped so they do not overlap
				// the arrows.
				if (worldToPixelsX >= rect.getX() + arrowHeight * 2 && worldToPixelsX <= rect.getX() + rect.getWidth() - arrowHeight * 2) 
				{
					g.drawLine(worldToPixelsX, zeroLevel_Y - 3, worldToPixelsX, zeroLevel_Y + 3);
				}
			}
		}
	}

	/**
	 * up=true puts the base below the tip, so the triangle points up; the y axis uses it at the
	 * top edge and the opposite at the bottom edge.
	 */
	public static void drawArrowV(GraphicsHolder g, int x, int y, boolean up) 
	{
		Init();
		
		if(up)
		{
			g.fillPolygon(new int[]{x, x + arrowHeight / 2, x - arrowHeight / 2}, new int[]{y, y + arrowHeight, y + arrowHeight}, 3);
		}
		else
		{
			g.fillPolygon(new int[]{x, x + arrowHeight / 2, x - arrowHeight / 2}, new int[]{y, y - arrowHeight, y - arrowHeight}, 3);			
		}
	}

	
	/**
	 * Vertical counterpart of drawXAxis: drawn at world x = 0 only when zero is strictly inside
	 * the x window, with ticks on integers below maxYVal when the y span is under 15.
	 */
	private void drawYAxis(GraphicsHolder g, boolean drawScales) 
	{
		if(!(minXVal.Value < 0.0 && maxXVal.Value > 0.0))
		{
			//all area is on the one side of y-axis.
			return;
		}
		
		int zeroLevel_X = (int)worldToPixelsX(new NumType(0.0));
		
		g.setColor(0);
		g.drawLine(zeroLevel_X, rect.getY(), zeroLevel_X, rect.getY() + rect.getHeight());
		
		drawArrowV(g, zeroLevel_X, rect.getY(), true);
		drawArrowV(g, zeroLevel_X, rect.getY() + rect.getHeight(), false);
		
		if(drawScales && maxYVal.Value - minYVal.Value < 15)
		{
			int start = (int) minYVal.Value;
			if (start < minYVal.Value) {
				start = start + 1;
			}
			
			for (int i = start; i < maxYVal.Value ; i++) 
			{
				int worldToPixelsY = (int) worldToPixelsY(i);
				if (worldToPixelsY >= rect.getY() + arrowHeight * 2 && worldToPixelsY <= rect.getY() + rect.getHeight() - arrowHeight * 2) 
				{
					g.drawLine(zeroLevel_X - 3, worldToPixelsY, zeroLevel_X + 3, worldToPixelsY);
				}
			}
		}		
	}

	
	/**
	 * Maps a world y to pixels with the axis flipped, since pixel y grows downward: with rect y 0,
	 * height 100 and window [-2,2], y=0 gives 50 and y=2 gives 0. Values outside the window map
	 * outside rect.
	 */
	private double worldToPixelsY(double val) 
	{
		double r = (val - minYVal.Value) / (maxYVal.Value - minYVal.Value);
		
		return rect.getY() + rect.getHeight() - rect.getHeight() * r;
	}
	/**
	 * Linear map of world x onto the rect width; minXVal lands on the left edge and maxXVal on the
	 * right.
	 */
	private double worldToPixelsX(double val) 
	{
		double r = (val - minXVal.Value) / (maxXVal.Value - minXVal.Value);
		
		return rect.getX() + rect.getWidth() * r;
	}
	
	private double worldToPixelsY(NumType val)
	{
		return worldToPixelsY(val.Value);
	}
	
	private double worldToPixelsX(NumType val)
	{
		return worldToPixelsX(val.Value);
	}
	
	/**
	 * Samples the parabola at 30 evenly spaced x values, the first at minXVal and the last at
	 * maxXVal, and joins the kept samples with straight segments.
	 */
	private void drawQuadFunc(GraphicsHolder g, QuadCoeffs coeffs) 
	{
		int plotResolution = 30;
		
		double[] pointsX = new double[plotResolution];
		double[] pointsY = new double[plotResolution];
		
		double dX = maxXVal.Value - minXVal.Value;		
		double dXStep = dX / (plotResolution - 1);
		
		boolean lastPrinted = false;
		int nextPointInd = 0;
		
		for(int i = 0; i < plotResolution; i++)
		{	
			double val_x = i * dXStep + minXVal.Value;
			double val_y = coeffs.a.Value * val_x*val_x + coeffs.b.Value * val_x + coeffs.c.Value;
			
			if(val_y > maxYVal.Value || val_y < minYVal.Value)
			{
				// An out-of-window sample is stored only as the first point or directly after an
				// in-window one, so the curve runs to the edge where it leaves; nextPointInd
				// indexes stored points, so skipped samples leave no gaps.
				if(nextPointInd == 0)
				{
					pointsX[nextPointInd] = worldToPixelsX(val_x);
					pointsY[nextPointInd] = worldToPixelsY(val_y);
					nextPointInd++;
				}
				else if(lastPrinted)
				{
					pointsX[nextPointInd] = worldToPixelsX(val_x);
					pointsY[nextPointInd] = worldToPixelsY(val_y);
					nextPointInd++;
				}
				
				lastPrinted = false;
			}
			else
			{
				lastPrinted = true;
				
				pointsX[nextPointInd] = worldToPixelsX(val_x);
				pointsY[nextPointInd] = worldToPixelsY(val_y);
				nextPointInd++;
			}
		}
		
		g.setColor(graphColor);
		
		// Point 0 is clipped toward point 1; inside the loop each point i is clipped toward point
		// i-1 just before its segment is drawn.
		clipToY(pointsX, pointsY, 0);
		
		for(int i = 1; i < nextPointInd; i++)
		{
			clipToY(pointsX, pointsY, i);
						
			g.drawLine(Utils.round(pointsX[i-1]), Utils.round(pointsY[i-1]), Utils.round(pointsX[i]), Utils.round(pointsY[i]));			
		}		
	}
	/**
	 * Moves the point at ind onto the vertical bounds of the area, along the segment to its neighbour.
	 * 
	 * @return - true if point was clipped
	 */
	private boolean clipToY(double[] pointX, double[] pointY, int ind)
	{
		if(pointX.length <= 1)
		{
			return false;
		}
		
		// The neighbour used for interpolation is point 1 for index 0 and the previous point
		// otherwise.
		int outerPoint = ind == 0 ? 1 : ind - 1;
		
		// In pixels the bottom bound M is the larger value and the top bound m the smaller,
		// because worldToPixelsY flips the axis.
		double M = worldToPixelsY(minYVal.Value);//bottom
		double m = worldToPixelsY(maxYVal.Value);//top
		
		if(!(pointY[ind] > M || pointY[ind] < m))
		{
			return false;//no clip
		}
		
		//clip
		double pp = pointY[ind];
		
		if(pp < m)
		{
			pp = m;
		}
		else if(pp > M)
		{
			pp = M;
		}
		
		double dY = pointY[ind] - pointY[outerPoint];
		double dYK = pp - pointY[outerPoint];
		
		// k is how far from the neighbour toward the original point the bound is crossed;
		// neighbour (10,50), point (20,150) and bound 100 give k 0.5 and new x 15.
		double k = dYK / dY;
		
		double p1 = pointX[outerPoint];
		double p2 = pointX[ind];
		
		double dX = p2 - p1;
		
		double p = p1 + dX * k;
		
		pointX[ind] = p;
		pointY[ind] = pp;		
		
		return true;
	}
	
	/**
	 * Draws a black circle of radius circleRad centred on (x, y), filled or as an outline.
	 */
	public static void drawPoint(GraphicsHolder g, int x, int y, boolean filled) 
	{
		g.setColor(0);
		if(filled)
		{
			g.fillArc(x - circleRad, y - circleRad, circleRad * 2, circleRad * 2, 0, 360);			
		}
		else
		{
			g.drawArc(x - circleRad, y - circleRad, circleRad * 2, circleRad * 2, 0, 360);			
		}
	}

	/**
	 * Labels the parabola. With two roots each is marked on the x axis with its value beside it,
	 * and the vertex, at the average of the roots and y = c - b^2/4a, gets a coordinate label.
	 * Otherwise only the vertex is labelled.
	 */
	private void drawQuadRoots(GraphicsHolder g, NumType x1, NumType x2, QuadCoeffs coeffs, HistoryAlignment alignment) 
	{
		if(x1 != null && x2 != null)//two roots
		{
			//both points on x-axis
			int zeroLevel_Y = (int) worldToPixelsY(0.0);
			int x1Pix = (int) worldToPixelsX(x1);
			int x2Pix = (int) worldToPixelsX(x2);			
			
			drawPoint(g, x1Pix, zeroLevel_Y, true);
			drawPoint(g, x2Pix, zeroLevel_Y, true);
		
			//draw coordinates text
			Num num_x1 = new Num(x1);
			num_x1.getDisplay().invalidateSizeSubTree();
			num_x1.getDisplay().calcSize(false);
			Num num_x2 = new Num(x2);
			num_x2.getDisplay().invalidateSizeSubTree();
			num_x2.getDisplay().calcSize(false);
			
			NumType x = NumType.avg(x1, x2);
			Num num_roots = new Num(x);
			num_roots.getDisplay().invalidateSizeSubTree();
			num_roots.getDisplay().calcSize(false);
			
			MathFontManager.getFont(num_roots.getDisplay().getFontNum());
			
			int pixX = (int) worldToPixelsX(x);
			NumType y_NT = NumType.subtract(coeffs.c, NumType.Divide(NumType.Mult(coeffs.b, coeffs.b), NumType.Mult(coeffs.a, new NumType(4.0))));
			int pixY = (int) worldToPixelsY(y_NT);
			
			// Upward parabola: root values are drawn at axis level and held inside rect
			// horizontally, x1 ending at its point and x2 starting at it; the vertex label goes
			// below the minimum via TOP.
			if(coeffs.a.Value > 0.0)
			{
				//lefts - on x1, right - on x2, bottom-center - on y-minimum.
				
				float x1X = x1Pix - num_x1.getDisplay().getWidthBruto();
				if(x1X < rect.getX())
				{
					x1X = rect.getX();
				}
				num_x1.getDisplay().drawAt(x1X, zeroLevel_Y, true);				
				
				float x2X = x2Pix;
				if(x2X + num_x2.getDisplay().getWidthBruto() > rect.getX() + rect.getWidth())
				{
					x2X = rect.getX() + rect.getWidth() - num_x2.getDisplay().getWidthBruto();
				}
				num_x2.getDisplay().drawAt(x2X, zeroLevel_Y, true);
				drawPointCoords(g, pixX, pixY, x, y_NT, CENTER, TOP, alignment);
			}
			else
			{
				//lefts - on x1, right - on x2, top-center - on y-maximum.
				
				num_x1.getDisplay().drawAt(x1Pix - num_x1.getDisplay().getWidthBruto(), zeroLevel_Y - num_x1.getDisplay().getHeightBruto(), true);				
				// Downward parabola: root values are lifted above the axis by their height and not
				// clamped, and the vertex label sits above the maximum via BOTTOM.
				num_x2.getDisplay().drawAt(x2Pix , zeroLevel_Y - num_x2.getDisplay().getHeightBruto(), true);
				drawPointCoords(g, pixX, pixY, x, y_NT, CENTER, BOTTOM, alignment);
			}
		}		
		else//one root
		{
			//draw it on plot maximum/minimum
			NumType rootPointX = NumType.Divide(coeffs.b.negative(), NumType.Mult(new NumType(2,1), coeffs.a));
			NumType rootPointY = NumType.subtract(coeffs.c, NumType.Divide(NumType.Mult(coeffs.b, coeffs.b), NumType.Mult(coeffs.a, new NumType(4.0))));
			
			if(coeffs.a.Value > 0.0)//minimum
			{
				drawPointCoords(g, rootPointX, rootPointY, CENTER, TOP, alignment);
			}
			else//maximum
			{
				drawPointCoords(g, rootPointX, rootPointY, CENTER, BOTTOM, alignment);				
			}
		}
	}
	
	/**
	 * Plots a circle whose centre x, centre y and radius are the stage's three roots. The window
	 * covers the circle and the origin, is made square in world units, then widened by 0.2; the y
	 * axis gets no ticks. Any exception returns false.
	 */
	private boolean drawCircle(EquationStage equationStage, GraphicsHolder g, HistoryAlignment alignment) 
	{
		INode center_x_node = equationStage.getRoots()[0];
		INode center_y_node = equationStage.getRoots()[1];
		INode radius_node = equationStage.getRoots()[2];
		
		GraphData graphData = equationStage.graphData;
		
		NumType center_x = center_x_node.EvalOrNull();
		NumType center_y = center_y_node.EvalOrNull();
		NumType radius = radius_node.EvalOrNull();
		
		try
		{
			minXVal = NumType.Min(new NumType(0.0), NumType.subtract(center_x, radius));
			minYVal = NumType.Min(new NumType(0.0), NumType.subtract(center_y, radius));
			
			maxXVal = NumType.Max(new NumType(0.0), NumType.add(center_x, radius));
			maxYVal = NumType.Max(new NumType(0.0), NumType.add(center_y, radius));
			
			dilateToEqual();
			dilateArea(0.2);
			
			drawXAxis(g, true);
			drawYAxis(g, false);
			
			drawPointCoords(g, center_x, center_y, CENTER, TOP, alignment);
			
			double center_pix_x = worldToPixelsX(center_x);
			double center_pix_y = worldToPixelsY(center_y);
			
			// The radius is converted with the x scale only and used for both width and height, so
			// the arc is round in pixels even if rect is not square.
			double r_pix = worldToPixelsX(NumType.add(radius, center_x)) - center_pix_x; 
			
			g.drawArc((int)(center_pix_x - r_pix), (int)(center_pix_y - r_pix), (int)(r_pix * 2), (int)(r_pix * 2), 0, 360);
			
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}		
	}
	
	/**
	 * Plots a straight line by solving the first root for y at x = 0 and x = 1; x0 and x1 hold
	 * those y values. Their comparison picks a horizontal line, a line through the origin or a
	 * general line; if y cannot be found, the equation is solved for x as a vertical line.
	 * Exceptions return false.
	 */
	private boolean drawLinear(EquationStage equationStage, GraphicsHolder g, HistoryAlignment alignment) 
	{
		INode root = equationStage.getRoots()[0];
		
		GraphData graphData = equationStage.graphData;
		
		try
		{
			INode rootX0 = MathEngine.assignInSubtree(root.Clone(), "x", new Num(0.0));
			Equation eq_x0 = new Equation(new EquationStage(new INode[]{rootX0}));
			
			NumType x0 = MathEngine.getValueOf(eq_x0, "y");
			
			INode rootX1 = MathEngine.assignInSubtree(root.Clone(), "x", new Num(1.0));
			Equation eq_x1 = new Equation(new EquationStage(new INode[]{rootX1}));
			
			NumType x1 = MathEngine.getValueOf(eq_x1, "y");
			
			if(x0 != null && x1 != null)
			{								
				// Same y at x = 0 and 1 means a horizontal line; y = 4 gives a y window [0,4] and
				// an x window [-2,2].
				if(x0.Value == x1.Value)
				{
					//const line on y0 level
					
					minYVal = NumType.Min(new NumType(0.0), x0);
					maxYVal = NumType.Max(new NumType(0.0), x0);
					
					minXVal = NumType.Mult(NumType.abs(x0), new NumType(0.5)).negative();					
					maxXVal = NumType.Mult(NumType.abs(x0), new NumType(0.5));
					
					dilateToInclude(graphData.points);
					dilateArea(0.2);
					
					drawXAxis(g, false);
					drawYAxis(g, true);
					
					drawLineFuncYConst(g, x0, alignment);
					drawGraphData(g, graphData, alignment);
				}
				else if(x0.Value == 0.0)
				{
					//line through (0,0)
					
					minXVal = new NumType(-3.0);
					// Through the origin the window is fixed at [-3,3] on both axes, widened only
					// by graph points and dilation.
					maxXVal = new NumType(3.0);

					minYVal = new NumType(-3.0);
					maxYVal = new NumType(3.0);
					dilateToInclude(graphData.points);
					dilateArea(0.2);
					
					drawXAxis(g, true);
					drawYAxis(g, true);
					
					drawLineFuncThrough00(g, x1);
					
					drawGraphData(g, graphData, alignment);
				}
				else
				{
					//at least one intersection is available
					
					NumType x = NumType.Divide(x0, NumType.subtract(x0, x1));
					
					// x is the x-intercept of y = x0 + (x1 - x0)x, which is x0/(x0 - x1); for y =
					// 2x + 4, x0=4, x1=6 and x=-2. The window spans from each intercept to zero.
					minXVal = NumType.Min(x, new NumType(0.0));
					maxXVal = NumType.Max(x, new NumType(0.0));
	
					minYVal = NumType.Min(new NumType(0.0), x0);
					maxYVal = NumType.Max(new NumType(0.0), x0);
					
					dilateToInclude(graphData.points);
					
					// If one span is more than five times the other, the short one is tripled by
					// dilating it by 1 on each side: x span 10 and y span 1 make the y span 3.
					if(maxXVal.Value - minXVal.Value > 5 * (maxYVal.Value - minYVal.Value))
					{
						dilateAreaY(1);
					}
					else if(5 * (maxXVal.Value - minXVal.Value) < (maxYVal.Value - minYVal.Value))
					{
						dilateAreaX(1);
					}
					
					dilateArea(0.2);
					
					drawXAxis(g, true);
					drawYAxis(g, true);
					
					drawLineFunc(g, x, x0, alignment);
					
					drawGraphData(g, graphData, alignment);
				}
				
				return true;
			}
			else//vertical line x = const
			{
				// Neither y value was found, so the line is taken as x = const and solved for x;
				// if that fails the method returns false.
				Equation eq = new Equation(new EquationStage(new INode[]{root.Clone()}));
				NumType x = MathEngine.getValueOf(eq, "x");
				
				if(x == null)
				{
					return false;
				}
				
				// Vertical line window: y fixed at [-2,2], and x from 0 to twice the constant (x =
				// 3 gives [0,6]), or [-1,1] when the line is the y axis.
				minYVal = new NumType(-2.0);
				maxYVal = new NumType(2.0);
				
				if(x.Value == 0.0)
				{
					minXVal = new NumType(-1.0);					
					maxXVal = new NumType(1.0);					
				}
				else
				{
					NumType xx = NumType.Mult(new NumType(2.0), x);					
					minXVal = NumType.Min(new NumType(0.0), xx);					
					maxXVal = NumType.Max(new NumType(0.0), xx);					
				}
				
				dilateToInclude(graphData.points);
				dilateArea(0.2);
				
				drawXAxis(g, true);
				drawYAxis(g, false);
				
				drawLineFuncXConst(g, x, alignment);
				
				drawGraphData(g, graphData, alignment);
				
				return true;
			}
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Vertical graph line across the full rect height, labelled where it crosses the x axis.
	 */
	private void drawLineFuncXConst(GraphicsHolder g, NumType xval, HistoryAlignment alignment) 
	{
		int x = Utils.round(worldToPixelsX(xval));
		g.setColor(graphColor);
		g.drawLine(x, rect.getY(), x, rect.getY() + rect.getHeight());
		
		drawPointCoords(g, xval, new NumType(0.0), CENTER, TOP, alignment);
	}

	/**
	 * Horizontal graph line across the full width, labelled where it crosses the y axis.
	 */
	private void drawLineFuncYConst(GraphicsHolder g, NumType yval, HistoryAlignment alignment) 
	{
		int y = Utils.round(worldToPixelsY(yval));
		g.setColor(graphColor);
		g.drawLine(rect.getX(), y, rect.getX() + rect.getWidth(), y);
		
		drawPointCoords(g, new NumType(0.0), yval, CENTER, TOP, alignment);
	}
	
	/**
	 * Labels every extra graph point whose two coordinates both evaluate; nothing is drawn when
	 * points or showCoords is missing or the two arrays differ in length.
	 */
	private void drawGraphData(GraphicsHolder g, GraphData graphData, HistoryAlignment alignment) 
	{
		if(graphData == null || graphData.points == null || graphData.showCoords == null || graphData.points.length != graphData.showCoords.length)
		{
			return;
		}
		
		for(int i = 0; i < graphData.points.length; i++)
		{
			NumType px = graphData.points[i].GetLeft().EvalOrNull();
			NumType py = graphData.points[i].GetRight().EvalOrNull();
			
			if(px != null && py != null)
			{
				drawPointCoords(g, px, py, CENTER, TOP, alignment);
			}
		}
	}
	
	/**
	 * Extends the line through the pixel points for (0,0) and (1, x1), where x1 is the y value at
	 * x = 1, to the left and right edges of rect. Where an edge's y falls above or below rect,
	 * that end slides along the line to the top or bottom edge. The origin is marked with a point.
	 */
	private void drawLineFuncThrough00(GraphicsHolder g, NumType x1) 
	{
		double x0Pix = worldToPixelsX(0.0);
		double y0Pix = worldToPixelsY(0.0);
		
		double x1Pix = worldToPixelsX(1.0);
		double y1Pix = worldToPixelsY(x1);
		
		double dY = y1Pix - y0Pix;
		double dX = x1Pix - x0Pix;
		
		//back edge
		double backX = rect.getX();
		// Point-slope form in pixels: y at the left edge is y0Pix plus the x distance times dY/dX.
		double backY = (rect.getX() - x0Pix) * dY / dX + y0Pix;
		
		if(backY < rect.getY())
		{
			double backXnew = backX + (rect.getY() - backY) * dX / dY;
			
			backX = backXnew;
			backY = rect.getY();
		}
		else if(backY > rect.getY() + rect.getHeight())
		{
			double backXnew = backX + (rect.getY() + rect.getHeight() - backY) * dX / dY;
			
			backX = backXnew;
			backY = rect.getY() + rect.getHeight();
		}
		
		//fwd edge
		double fwdX = rect.getX() + rect.getWidth();
		double fwdY = (rect.getX() + rect.getWidth() - x0Pix) * dY / dX + y0Pix;
		
		if(fwdY < rect.getY())
		{
			double fwdXnew = fwdX + (rect.getY() - fwdY) * dX / dY;
			
			fwdX = fwdXnew;
			fwdY = rect.getY();
		}
		else if(fwdY > rect.getY() + rect.getHeight())
		{
			double fwdXnew = fwdX + (rect.getY() + rect.getHeight() - fwdY) * dX / dY;
			
			fwdX = fwdXnew;
			fwdY = rect.getY() + rect.getHeight();
		}
					
		g.setColor(graphColor);
		g.drawLine((int)backX, (int) backY, (int) fwdX, (int) fwdY);
		
		drawPoint(g, (int)x0Pix, (int)y0Pix, true);
	}
		
	/**
	 * Same edge extension as drawLineFuncThrough00, through the x-intercept (x, 0) and the
	 * y-intercept (0, x0). The segment between the intercepts is drawn again in a second colour,
	 * and both intercepts get a point and a label starting at the point.
	 */
	private void drawLineFunc(GraphicsHolder g, NumType x, NumType x0, HistoryAlignment alignment) 
	{
		double x0Pix = worldToPixelsX(x);
		double y0Pix = worldToPixelsY(0.0);
		
		double x1Pix = worldToPixelsX(0.0);
		double y1Pix = worldToPixelsY(x0);
		
		double dY = y1Pix - y0Pix;
		double dX = x1Pix - x0Pix;

		//back edge
		double backX = rect.getX();
		double backY = (rect.getX() - x0Pix) * dY / dX + y0Pix;
		
		if(backY < rect.getY())
		{
			double backXnew = backX + (rect.getY() - backY) * dX / dY;
			
			backX = backXnew;
			backY = rect.getY();
		}
		else if(backY > rect.getY() + rect.getHeight())
		{
			double backXnew = backX + (rect.getY() + rect.getHeight() - backY) * dX / dY;
			
			backX = backXnew;
			backY = rect.getY() + rect.getHeight();
		}
		
		//fwd edge
		double fwdX = rect.getX() + rect.getWidth();
		double fwdY = (rect.getX() + rect.getWidth() - x0Pix) * dY / dX + y0Pix;
		
		if(fwdY < rect.getY())
		{
			double fwdXnew = fwdX + (rect.getY() - fwdY) * dX / dY;
			
			fwdX = fwdXnew;
			fwdY = rect.getY();
		}
		else if(fwdY > rect.getY() + rect.getHeight())
		{
			double fwdXnew = fwdX + (rect.getY() + rect.getHeight() - fwdY) * dX / dY;
			
			fwdX = fwdXnew;
			fwdY = rect.getY() + rect.getHeight();
		}
			
		g.setColor(graphColor);
		g.drawLine((int)backX, (int) backY, (int) fwdX, (int) fwdY);
		
		g.setColor(0xFF0000);
		g.drawLine((int)x0Pix, (int) y0Pix, (int) x1Pix, (int) y1Pix);
		
		drawPoint(g, (int) x0Pix, (int) y0Pix, true);
		drawPointCoords(g, x0Pix, y0Pix, x, new NumType(0.0), LEFT, TOP, alignment);
		
		drawPoint(g, (int) x1Pix, (int) y1Pix, true);
		drawPointCoords(g, x1Pix, y1Pix, new NumType(0.0), x0, LEFT, TOP, alignment);
				
	}
	
	/**
	 * Converts world coordinates to pixels and delegates, still passing the world values for the
	 * label text.
	 */
	private void drawPointCoords(GraphicsHolder g, NumType xval, NumType yval, int halign, int valign, HistoryAlignment alignment) 
	{
		double x = worldToPixelsX(xval);
		double y = worldToPixelsY(yval);
		
		drawPointCoords(g, x, y, xval, yval, halign, valign, alignment);
	}
	
	/**
	 * Draws a point and its label "(x,y)", each number built as a node in IntFrac form with the
	 * alignment's font. halign and valign place the label against the point, then it is pushed
	 * back inside rect, and the five parts are drawn left to right, each advancing xpos by its
	 * width.
	 */
	private void drawPointCoords(GraphicsHolder g, double x, double y, NumType xval, NumType yval, int halign, int valign, HistoryAlignment alignment) 
	{
		// The number displays are drawn through drawAt with no GraphicsHolder argument, so the
		// shared canvas is set to g first.
		EquationLayout.canvas = g;
		
		drawPoint(g, (int)x, (int)y, true);
		
		//draw coordinates
		Num nx1 = new Num(xval, enumRepMethod.IntFrac);
		Num ny1 = new Num(yval, enumRepMethod.IntFrac);		
		
		nx1.getDisplay().invalidateSizeSubTree();
		nx1.getDisplay().setFontNum(alignment.getFontNum());
		nx1.getDisplay().calcSize(false);
		
		ny1.getDisplay().invalidateSizeSubTree();
		ny1.getDisplay().setFontNum(alignment.getFontNum());
		ny1.getDisplay().calcSize(false);
		
		FontHolder f = MathFontManager.getFont(nx1.getDisplay().getFontNum());
		
		float w = f.stringWidth("(,)") + nx1.getDisplay().getWidthBruto() + ny1.getDisplay().getWidthBruto();
		float h = Math.max(nx1.getDisplay().getHeightBruto(), ny1.getDisplay().getHeightBruto());
		float heightOverRow = Math.max(nx1.getDisplay().getHeightOverRow(), ny1.getDisplay().getHeightOverRow());
		
		double xpos = x;
		// CENTER shifts left by half the punctuation width plus the x number, putting the middle
		// of the label near the point; LEFT starts the label at the point and RIGHT ends it there.
		if(halign == CENTER)
		{
			xpos = x - f.stringWidth("(,)") / 2.0f - nx1.getDisplay().getWidthBruto();
		}
		else if(halign == LEFT)
		{
			xpos = x;
		}
		else if(halign ==  RIGHT)
		{
			xpos = x - w;
		}

		// Pixel y grows downward, so TOP starts the label at the point and thus below it, BOTTOM
		// lifts it by its height to sit above, and CENTER aligns the number row with the point.
		double ypos = y;
		if(valign == CENTER)
		{
			ypos = y - heightOverRow;
		}
		else if(valign == TOP)
		{
			ypos = y;
		}
		else if(valign == BOTTOM)
		{
			ypos = y - h;
		}
		
		//keep the label inside the rectangle
		{
			// The tests use the point, not the aligned position: a point closer than w to the
			// right edge pins the label to that edge, and one closer than h to the bottom moves
			// the label above the point if there is room, else onto the bottom edge.
			if(rect.getX() + rect.getWidth() - w < x)
			{
				xpos = rect.getX() + rect.getWidth() - w;
			}
			if(rect.getY() + rect.getHeight() - h < y)
			{
				if(y - rect.getY() > h)//enough room above the point
				{
					ypos = y - h;
				}
				else
				{
					ypos = rect.getY() + rect.getHeight() - h;
				}
			}
		}
		//end checking limits
		
		g.setFont(f);
		
		// Punctuation is centred on the shared row line heightOverRow + ypos, and each number is
		// offset by its own height over row, so both numbers sit on that line whatever their
		// heights.
		g.drawString("(", (int)xpos, (int)(heightOverRow + ypos - f.getHeight() / 2));
		xpos += f.stringWidth("(");
		
		nx1.getDisplay().drawAt((float)xpos, (float)(heightOverRow + ypos - nx1.getDisplay().getHeightOverRow()), true);
		xpos += nx1.getDisplay().getWidthBruto();
		
		g.setFont(f);
		g.drawString(",", (int)xpos, (int)(heightOverRow + ypos - f.getHeight() / 2));
		xpos += f.stringWidth(",");
		
		ny1.getDisplay().drawAt((float)xpos,(float)(heightOverRow + ypos - ny1.getDisplay().getHeightOverRow()), true);
		xpos += ny1.getDisplay().getWidthBruto();
		
		g.setFont(f);
		g.drawString(")", (int)xpos, (int)(heightOverRow + ypos - f.getHeight() / 2));
	}
}
