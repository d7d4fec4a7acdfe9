/*
 * Tip that offers an equation formula for one root and applies it when clicked. draw paints a
 * labelled box above the root's operator and stores its rectangle, which isInside uses for hit
 * tests, so a hit is only possible after a draw. click saves the roots for the step and records
 * cloned roots on the transition before and after formula.apply. It then removes bogus chains,
 * sorts and simplifies.
 */
package common.MathMagics.Tips;

import com.codename1.ui.geom.Rectangle;

import common.Analytics.DB.enumAnalyticsEventType;
import common.Analytics.Network.Analytics;
import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.Engine.Equation;
import common.Engine.EquationFormula;
import common.Engine.MathEngine;
import common.Engine.enumMathTransitionAction;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathDisplay.EqDisplay;
import common.MathMagics.Controls.MathLabel;
import common.MathMagics.Display.MathSession;
import common.MathMagics.Engine.MathInteractive;
import common.MathMagics.Engine.Transitions.MathTransition;
import common.MathNodes.INode;
import common.Utilities.Utils;

public class FormulaTip extends TipBase
{
	EquationFormula formula = null;
	INode root = null;
	String title = null;
	Rectangle rect = null;
	
	public FormulaTip(INode root, EquationFormula formula, String title) {
		this.m_eTipType = TipType.Formula;
		this.root = root;
		this.formula = formula;
		this.title = title;
	}
	
	/**
	 * Only the root is remapped by ID; the formula and title objects are passed along as they are,
	 * and a missing root gives null.
	 */
	public ITip Clone(Equation from, Equation to)
	{
		INode toRoot = to.find(root.getID());
		return toRoot == null ? null : new FormulaTip(toRoot, formula, title);
	}
	
	public String getNodeID()
	{
		return root.getID();
	}
	
	public EquationFormula getFormula() { return formula; }
		
	@Override
	public void click(Equation equation, MathLabel mathLabel, MathTransition mathTransition)
	{
		equation.saveRootsForStep(true);

		System.out.println("MathMagics - Using a formula");
		try {
			Analytics.report(enumAnalyticsEventType.Math_FormulaButton, MathSession.getCurrentQuestionID(), null, null);
		} catch (Exception e) {}
		
		mathTransition.startNewPhase();
		mathTransition.setTip(this);
		mathTransition.setAction(enumMathTransitionAction.Default);
		mathTransition.setRootsBefore(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
		
		mathTransition.setFrom(root.cloneWithPos());
		
		// apply changes the equation in place, which is why the before-roots are cloned first.
		formula.apply(equation);
		
		mathTransition.setTo(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
		mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots())) ;
		
		MathEngine.removeBogusChains(equation);
		try {
			// Sorting runs before simplifying here, and errors from either step are ignored.
			MathInteractive.sortChains(equation.currentStage.getRoots(), mathTransition, false);
			MathInteractive.simplifyRoots01(equation.currentStage.getRoots(), equation, mathTransition);
		} catch (Exception e) {}

	}

	@Override
	public void draw()
	{
		FontHolder font = enumDeviceSize.getTipFont();
		
		// Half the font height pads the box on every side and sets the corner size as well.
		int margin = font.getHeight()/2;
		
		float x = root.getDisplay().getX();
		// x1 is the operator's middle: the root's x, plus its left child's width, plus half the
		// operator width.
		float x1 = x + root.GetLeft().getDisplay().getWidthBruto() + ((EqDisplay)root.getDisplay()).getOpWidth()/2.0f;
		// The box top sits above the row: the root's y plus its height over the row, minus one
		// line of the root's font and two margins.
		float y = root.getDisplay().getY() + root.getDisplay().getHeightOverRowBruto() - MathFontManager.getFont(root.getDisplay().getFontNum()).getHeight() - 2 * margin;
		
		EquationLayout.canvas.setFont(font);
		EquationLayout.canvas.setColor(EquationLayout.allowedOpColor);
		
		// Centers the title on x1; for example, a 40-pixel title at x1 = 100 starts at 80.
		int startX = (int) (x1 - font.stringWidth(title)/2.0f);
		
		rect = new Rectangle(startX - margin, (int) y, margin * 2 + (int) font.stringWidth(title), margin * 2 + font.getHeight());
		
		// iOS gets a plain rectangle, while other platforms get rounded corners.
		if (Utils.isIOS())
		{
			EquationLayout.canvas.fillRect(rect.getX(), rect.getY(), rect.getSize().getWidth(), rect.getSize().getHeight());
		}
		else
		{
			EquationLayout.canvas.fillRoundRect(rect.getX(), rect.getY(),
					rect.getSize().getWidth(), rect.getSize().getHeight(), margin * 4, margin * 4);
		}
		
		EquationLayout.canvas.setColor(0xffffff);
		EquationLayout.canvas.drawString(title, (int)startX, (int)y + margin);
	}

	@Override
	public boolean isInside(int x, int y)
	{
		return (rect == null ? false : rect.contains(x, y));
	}
}
