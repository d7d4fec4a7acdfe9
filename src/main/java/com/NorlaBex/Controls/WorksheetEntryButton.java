/*
 * A button that draws the first stage of a worksheet equation as stacked math lines inside a
 * frame, and sizes itself from those lines. It shows an eye image when its ID is in the seen set.
 * That set is a static map shared by all instances. It is loaded once from SolverDB on first use,
 * and markAsSeen adds to it only after the database write succeeds.
 */
package com.NorlaBex.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.geom.Rectangle;

import common.Database.SolverDB;
import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Display.Scaleable.ScaledImage;
import common.Display.Scaleable.enumDeviceSize;
import common.Engine.Equation;
import common.Engine.EquationStage;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathNodes.INode;
import common.Utilities.Utils;

import java.util.HashMap;

public class WorksheetEntryButton extends Button
{
	/**
	 * Null until first loaded; keys are entry IDs and values are the millisecond times they were
	 * marked.
	 */
	private static HashMap<String, Long> seenHash = null;
	
	public Equation equation = null;
	public int fontNum = enumDeviceSize.getMathFontNum();
	public boolean isHard = true;
	public String ID = null;

	public Font font = null;
	
	private static boolean loadSeenHash()
	{
		// Returns false when the map is already loaded, so the database is read at most once per
		// process.
		if (seenHash != null) return false;
		
		seenHash = new HashMap<String, Long>();
		
		SolverDB.loadSeenHash(seenHash);

		return true;
	}
	
	private static boolean wasSeen(String ID)
	{
		if (seenHash==null) loadSeenHash();
		
		return seenHash.containsKey(ID);
	}
	
	public static boolean markAsSeen(String ID)
	{
		// Does nothing if the map is already loaded; either way seenHash is non-null before the
		// put below.
		loadSeenHash();
		
		long date = System.currentTimeMillis();

		// The in-memory map changes only when the database accepts the mark, which keeps the two
		// in step.
		if  (SolverDB.markAsSeen(ID, date))
		{
			seenHash.put(ID, date);
			return true;
		}
		
		return false;
	}

	public WorksheetEntryButton()
	{
		super();
	}
	
	public WorksheetEntryButton(String ID, Equation equation, boolean isHard, Font font, boolean chosenStart)
	{
		super(" ");
		this.setUIID("TransparentLabel");

		this.ID = ID;
		this.equation = equation;
		this.font = font;
		// One size below the device math font, the same size that calcSize measures with.
		this.fontNum = enumDeviceSize.getMathFontNum() - 1;
		this.isHard = isHard;
		
		calcSize();
	}
	
	private void calcSize()
	{
		float height = 0;
		float width = 0;

		// Each push must be matched by the pop after the loop, or later math text would keep the
		// smaller offset.
		MathFontManager.pushFontOffset(-1);

		INode[] roots = this.equation.getFirstStage().getRoots();

		for (int i = 0; i < roots.length; i++)
		{
			roots[i].getDisplay().setFontNum(enumDeviceSize.getMathFontNum() - 1);
			
			roots[i].getDisplay().calcSize(false);
			height += roots[i].getDisplay().getHeightBruto();
			width = Math.max(width, roots[i].getDisplay().getWidthBruto());
			
			if (i != 0) height += EquationLayout.getLineGap();
		}
		
		MathFontManager.popFontOffset();

		// Pads each axis by one font height beyond the measured equation.
		this.setPreferredH(Utils.round(height) + this.font.getHeight());
		this.setPreferredW(Utils.round(width) + this.font.getHeight());
	}

	@Override
	public void paint(Graphics g)
	{
		boolean pressed = (this.getState()==Button.STATE_PRESSED);

		Rectangle rect = this.getBounds();

		// For example, a font 24 high gives a margin of 4, so lines start 8 pixels in from the
		// left edge.
		int margin = this.font.getHeight()/6;

		HistoryEntryButton.drawFrame(g, rect, pressed, this.font);

		int fgColor = pressed ? 0xbbf766 : 0xffffff;
		g.setColor(fgColor);

		MathFontManager.pushFontOffset(-1);

		int startX = rect.getX() + margin*2;

		EquationStage stage = this.equation.getFirstStage();

		INode[] roots = this.equation.getFirstStage().getRoots();
		int y = rect.getY() + this.font.getHeight()/2;
		for (int i = 0; i < roots.length; i++)
		{
			GraphicsHolder gh = new GraphicsHolder(g);

			// The relation sign is drawn between the first and second root
			if ((i==1) && (stage.getRelation()!=null))
			{
				g.setColor(fgColor);
				FontHolder font = MathFontManager.getFont(this.fontNum-2);
				gh.setFont(font);
				// At i==1, y is the top of the second line, so subtracting half the gap and half
				// the font height centres the sign in the gap above it.
				gh.drawString(stage.getRelation().toString(), margin*2+startX, y-EquationLayout.getLineGap()/2 - font.getHeight()/2);
			}

			roots[i].getDisplay().setFontNum(this.fontNum);
			// fontNum is public and may differ from the size calcSize used, so cached sizes are
			// dropped and measured again on every paint.
			roots[i].getDisplay().invalidateSizeSubTree();
			roots[i].getDisplay().calcSize(false);

			roots[i].getDisplay().drawAtTempLoc(startX, y, new GraphicsHolder(g), fgColor, 0);
			y += roots[i].getDisplay().getHeightBruto();

			// y advances by the same line height and gap that calcSize summed, so the lines fill
			// the preferred height.
			y += EquationLayout.getLineGap();
		}

		// wasSeen loads the seen map on first use, so the first paint may read the database.
		if (wasSeen(this.ID))
		{
			ScaledImage eye = new ScaledImage("eye", enumDeviceSize.medium);
			// The eye is right-aligned with an inset of twice the margin and centred vertically in
			// the bounds.
			g.drawImage(eye.image, rect.getX() + rect.getWidth() - margin*2 - eye.getImageWidth(), rect.getY() + rect.getHeight()/2 - eye.getImageHeight()/2, eye.getImageWidth(), eye.getImageHeight());
		}

		MathFontManager.popFontOffset();
	}
}
