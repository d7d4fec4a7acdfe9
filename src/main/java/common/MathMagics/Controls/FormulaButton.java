/*
 * Builds a button that previews one formula application: it shows the formula, any variable
 * assignments and the result, and applies the formula to the live equation when pressed. The
 * constructor computes the preview result on a clone of the target node's root, renders each
 * assignment as an image, and sizes both trees under a font offset of -1. It then sets its
 * preferred height by running drawContent without a Graphics. Because drawContent serves both
 * paint and that measuring pass, drawing and sizing always share one vertical layout.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;

import common.AppManager.AppManagerBase;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.Engine.FormulaBank;
import common.Engine.FormulaImplementation;
import common.Engine.MathEngine;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathNodes.Eq;
import common.MathNodes.INode;
import common.MathNodes.Var;

import java.util.Enumeration;
import java.util.Vector;

public class FormulaButton extends Button {

	/**
	 * node is the formula's expression from the bank; root is the previewed outcome, left null
	 * when the target node isn't found or apply returns null.
	 */
	INode node = null, root = null;
	Image[] assignImages = null;
	MathLabel mathLabel = null;
	FormulaImplementation imp;

	public FormulaButton(FormulaImplementation imp, MathLabel label) {
		super(" ");
		this.imp = imp;
		setUIID("BlueButton");
		
		node = FormulaBank.getFormula(imp.formulaID).exp;

		INode targetNode = MathEngine.getNodeFromID(imp.nodeID,
				label.equation.currentStage.getRoots());
		
		// Applying to a clone of the target's whole tree builds the preview while the equation on
		// screen stays unchanged.
		if (targetNode != null) {
			INode[] roots = imp.apply(new INode[] { targetNode.getRoot()
					.Clone() });
			if (roots != null) {
				root = roots[0].Clone();

			}
		}
		assignImages = createAssignImages();		

		// The two getMathFontNum calls cancel, so the offset pushed is -1, the same offset
		// drawContent uses when it draws and measures the trees.
		MathFontManager.pushFontOffset(enumDeviceSize.getMathFontNum()
				- enumDeviceSize.getMathFontNum() - 1);
		if (node != null) {
			node.getDisplay().invalidateSizeSubTree();
			node.getDisplay().calcSize(false);
		}
		if (root != null) {
			root.getDisplay().invalidateSizeSubTree();
			root.getDisplay().calcSize(false);
		}
		MathFontManager.popFontOffset();

		// This must come after the sizes above are computed, since drawContent(null) reads the
		// trees' heights.
		setHeightFromNodes();
		
		
		mathLabel = label;
		addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				
				// The current roots are saved as a step before applying; when apply reports false
				// the saved step is withdrawn, so a failed application leaves no saved step
				// behind.
				mathLabel.equation.saveRootsForStep(true);				
				if (!imp.apply(mathLabel.equation))
					mathLabel.equation.unsaveRootsForStep();				
				AppManagerBase.getInstance().mathForm.hideFormulas();				
				
				 // Relayout from the current stage's roots, which now hold the applied result.
				 mathLabel.refreshLayout
				 (mathLabel.equation.currentStage.getRoots());
				 
				mathLabel.repaint();
			}
		});

	}

	/**
	 * Returns one image per pattern variable, each drawn as the equation "variable = assigned
	 * expression" in white at one font step below the math font. It returns null when there is no
	 * assignment, and drawContent then skips the "where:" section.
	 */
	private Image[] createAssignImages() {
		Image[] res = null;

		if (imp != null && imp.assignment!=null) {
			Vector<Image> imagesVec = new Vector<Image>();
			
			Enumeration<String> e = imp.assignment.patternVars();
			while (e.hasMoreElements()) {
				String varName = e.nextElement();
				INode exp = imp.assignment.get(varName);
				Eq eq = new Eq(new Var(varName,null),exp.Clone());
				imagesVec.add(eq.getDisplay()
						.drawToImage(enumDeviceSize.getMathFontNum() - 1, 0, 0,
								-1,
								0xFFFFFF).image);
			}
			res = new Image[imagesVec.size()];
			imagesVec.toArray(res);
		}

		return res;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		drawContent(g);
	}

	/**
	 * Draws the content when g is not null; with a null g only measures it.
	 * Returns the height of the content.
	 */
	private int drawContent(Graphics g) {
		// Sections stack top to bottom: a 10-pixel gap, "Apply:", the formula, an optional
		// "where:" with the assignment images, "To get:", then the result with 10 more pixels
		// above it. With label height 20, formula height 40, no assignments and result height 30:
		// 10+20+40+10+20+10+30 = 140, so setHeightFromNodes sets 150.
		int y;
		Font font = MathFontManager.getFont(enumDeviceSize.getMathFontNum()).font;
		Rectangle rect = getBounds();
		int x = rect.getX();
		y = rect.getY();
		Font labelFont = enumDeviceSize.getLabelFont().font;

		y += 10;
		if (g != null) {
			g.setColor(0xFFFFFF);
			g.setFont(labelFont);			
			g.drawString("Apply:", x + 10, y);
		}
		y += labelFont.getHeight();

		if (node != null) {
			MathFontManager.pushFontOffset(-1);
			if (g != null){
				// Centers horizontally: x plus half the button's width minus half the formula's
				// width.
				node.getDisplay().drawAtTempLoc(rect.getSize().getWidth() / 2 + x - (int) (node.getDisplay().getWidthBruto() / 2f), y,
						new GraphicsHolder(g),
						0xFFFFFF, -1);
			}
			else {
				// In the measuring pass sizes are recomputed under the same -1 offset that drawing
				// uses, so the heights added below match what paint draws.
				node.getDisplay().invalidateSizeSubTree();
				node.getDisplay().calcSize(true);
			}
			MathFontManager.popFontOffset();
			y += node.getDisplay().getHeightBruto();
		}

		if (assignImages != null && assignImages.length > 0) {
			y += 10;			
			if (g != null){
				g.setFont(labelFont);			
				g.drawString("where:", x + 10, y);
			}
			y += labelFont.getHeight();
			for (int i = 0; i < assignImages.length; i++) {

				// Consecutive assignment images are separated by one label-font height.
				if (i > 0)
					y += labelFont.getHeight();
				
				if (g != null)
					g.drawImage(assignImages[i],
					x
							+ rect.getSize().getWidth() / 2 - assignImages[i].getWidth() / 2, y);
				
				y += assignImages[i].getHeight();
			}
		}

		y += 10;
		if (g != null){
			g.setFont(labelFont);			
			g.drawString("To get:", x + 10, y);
		}
		
		y += labelFont.getHeight();

		if (root != null) {
			y += 10;
			MathFontManager.pushFontOffset(-1);
			if (g != null){
				root.getDisplay().drawAtTempLoc(rect.getSize().getWidth() / 2 + x - (int) (root.getDisplay().getWidthBruto() / 2f), y,
						new GraphicsHolder(g),
						0xFFFFFF, -1);
			}
			else {
				root.getDisplay().invalidateSizeSubTree();
				root.getDisplay().calcSize(true);
			}
			
			MathFontManager.popFontOffset();
			y += root.getDisplay().getHeightBruto();
		}
		// Returned as a height relative to the button's top, not an absolute y.
		return y - rect.getY();

	}
	
	private void setHeightFromNodes() {
		int height = drawContent(null);
		// Adds 10 pixels of bottom padding below the measured content.
		setPreferredH(height + 10);
	}

}
