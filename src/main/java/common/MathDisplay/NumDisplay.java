/*
 * Measures and paints a number node either as formatted text, as a mixed number (whole part
 * followed by a fraction), or as a single fraction with a leading minus when negative.
 * calcInnerSize and drawInner both inspect the node's NumType to pick the case, then build
 * temporary Num, Frac and Minus nodes, size them at this node's font number, and read or draw
 * their results. None of these temporary nodes is kept between calls. drawInner lines the parts up
 * using this node's HeightOverRow, so it relies on the value left by the last size pass.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.Frac;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.enumRepMethod;
import common.Utilities.PointF;

public class NumDisplay extends BaseNodeDisplay {

	public NumDisplay(INode n) {
		super(n);
	}

	@Override
	public PointF getDragPoint() {
		return this.getCenterPoint();
	}

	/**
	 * Writes the node's formatted value at the given point in the node's font and pen colour;
	 * nothing is drawn when there is no canvas.
	 */
	private void drawDouble(float XX, float YY) {
		Num n = (Num) mathNode;
		NumType N = n.GetNumTypeValue();
		FontHolder TextFont = MathFontManager.getFont(this.getFontNum()
				+ MathFontManager.getFontOffset());
		if (EquationLayout.canvas != null) {
			EquationLayout.canvas.setFont(TextFont);
			EquationLayout.canvas.setColor(EquationLayout.pen);
			String txt = n.formatNumber(N.Value);
			EquationLayout.canvas.drawString(txt, (int) XX, (int) YY);
		}

	}

	/**
	 * Sizes the plain text form: width is the formatted value's width, and the font height is
	 * split evenly, e.g. height 18 gives 9 above and 9 below the row.
	 */
	private void calcInnerSizeDouble(Num n) {
		FontHolder TextFont = MathFontManager.getFont(this.getFontNum()
				+ MathFontManager.getFontOffset());
		String txt = n.formatNumber(n.GetValue() );

		Width = TextFont.stringWidth(txt);
		float Height = (TextFont.getHeight());
		HeightOverRow = Height / 2f;
		HeightUnderRow = Height / 2f;
	}

	@Override public void calcInnerSize(boolean Sec) {
		Num n = (Num) mathNode;
		NumType N = n.GetNumTypeValue();
		n.adjustNeedsBraces();

		// Text form is used for the Double representation, a denominator of 1, or a zero numerator
		// or denominator; e.g. Mone 4 with Mechane 1 prints as text rather than 4 over 1.
		if ((N.repMethod == enumRepMethod.Double) || N.Mechane == 1
				|| N.Mone == 0 || N.Mechane == 0) {
			calcInnerSizeDouble(n);
		} else {
			// The sign is taken from the node's value, and the parts below use magnitudes.
			int sgn = (n.GetValue() < 0) ? (-1) : 1;

			int m1 = Math.abs(N.Mone);
			int m2 = Math.abs(N.Mechane);
			if (m2 == 0) {
				calcInnerSizeDouble(n);
				return;
			} else

			if (((N.repMethod == enumRepMethod.IntFrac) || (N.repMethod == enumRepMethod.Rational))
					&& (m1 > m2 || N.IntVal != 0)) {
				// mixed number: whole part followed by a fraction
				int intF = N.IntVal;
				// The mixed form applies to IntFrac or Rational when the numerator's magnitude
				// exceeds the denominator's or there is a whole part; e.g. Mone 7, Mechane 3 take
				// this branch.
				int nEw = N.Mone;
				int dEm = N.Mechane;
				boolean hasFrac = (nEw != 0 );

				Num n1 = new Num(intF);
				// The whole part is sized only when it is non-zero or the whole number is zero;
				// otherwise n1 is never sized here and its width is read as it stands below.
				if ((intF != 0) || this.mathNode.isZero()) {
					NumDisplay n1d = (NumDisplay) n1.getDisplay();
					n1d.setFontNum(this.getFontNum());
					n1d.calcInnerSize(Sec);
				}
				if (hasFrac) {
					// The numerator is made non-negative; a negative value is shown by wrapping
					// the fraction in a Minus node instead.
					Frac f = new Frac(new Num(Math.abs(nEw)), new Num(dEm));
					f.getDisplay().setFontNum(this.getFontNum());
					INode f1 = (sgn < 0) ? (new Minus(null, f)) : f;
					f1.getDisplay().setFontNum(this.getFontNum());
					f1.getDisplay().calcSize(Sec);

					// The whole part and the fraction are separated by EquationLayout.VGap; each
					// height takes the taller of the two parts.
					this.Width = n1.getDisplay().getWidth() + f1.getDisplay().getWidth() + EquationLayout.VGap;

					this.HeightOverRow = Math.max(n1.getDisplay().getHeightOverRow(), f1.getDisplay().getHeightOverRow());
					this.HeightUnderRow = Math.max(n1.getDisplay().getHeightUnderRow(), f1.getDisplay().getHeightUnderRow());
				} else {
					this.Width = n1.getDisplay().getWidth();

					this.HeightOverRow = n1.getDisplay().getHeightOverRow();
					this.HeightUnderRow = n1.getDisplay().getHeightUnderRow();

				}
			} else {
				// Single-fraction case: numerator and denominator magnitudes, with a Minus wrapper
				// for negatives; the bare fraction is sized through calcInnerSize, and only the
				// wrapper goes through calcSize.
				Frac f = new Frac();
				f.getDisplay().setFontNum(this.getFontNum());
				f.SetLeft(new Num(Math.abs(N.Mone)));
				f.SetRight(new Num(Math.abs(N.Mechane)));
				((BaseNodeDisplay) f.getDisplay()).calcInnerSize(Sec);
				INode f1 = f;
				if (sgn < 0) {
					f1 = new Minus(null, f);
					f1.getDisplay().setFontNum(this.getFontNum());
					f1.getDisplay().calcSize(Sec);
				}

				Width = f1.getDisplay().getWidth();
				HeightOverRow = f1.getDisplay().getHeightOverRow();
				HeightUnderRow = f1.getDisplay().getHeightUnderRow();
			}

		}

	}

	/**
	 * Repeats the case choice from calcInnerSize and draws the chosen parts starting at XX, YY.
	 */
	@Override public void drawInner(float XX, float YY, boolean Draw) {
		setPos(XX, YY);
		
		Num n = (Num) mathNode;
		NumType N = n.GetNumTypeValue();
		if ((N.repMethod == enumRepMethod.Double) || N.Mechane == 1
				|| N.Mone == 0) {
			drawDouble(XX, YY);
		} else {
			int sgn = (n.GetValue() < 0) ? (-1) : 1;

			int m1 = Math.abs(N.Mone);
			int m2 = Math.abs(N.Mechane);
			
			if (m2 == 0) {
				drawDouble(XX, YY);
			} else
			if (((N.repMethod == enumRepMethod.Rational) || (N.repMethod == enumRepMethod.IntFrac))
					&& (m1 > m2 || N.IntVal != 0)) {
				// mixed number: whole part followed by a fraction
				int intF=N.IntVal;
				int nEw=N.Mone;
				int dEm=N.Mechane;
				boolean hasFrac=(nEw!=0);
				

				Num n1 = new Num( intF );
				if ((intF != 0) || this.mathNode.isZero()) {
					NumDisplay n1d = (NumDisplay) n1.getDisplay();
					n1d.setFontNum(this.getFontNum());
					n1d.calcInnerSize(false);
					// Shifts the whole part down so its row matches this node's: top = YY + this
					// HeightOverRow - its own height above the row.
					n1d.drawInner(XX, (int)( this.HeightOverRow+ YY - n1.getDisplay().getHeightOverRow() ), Draw);
				}
				if (hasFrac) {
					Frac f = new Frac(new Num(Math.abs(nEw)), new Num(dEm));
					f.getDisplay().setFontNum(this.getFontNum());
					INode f1 = (sgn < 0) ? (new Minus(null, f)) : f;
					f1.getDisplay().setFontNum(this.getFontNum());
					// Each temporary part is invalidated and re-measured just before drawing,
					// since it was created in this call.
					f1.getDisplay().invalidateSizeSubTree();
					// The fraction starts after the whole part plus VGap, its row aligned using
					// the inner fraction's height above the row.
					f1.getDisplay().calcSize(false);
					((BaseNodeDisplay)f1.getDisplay()).drawInner((int) (XX + n1.getDisplay().getWidth() + EquationLayout.VGap ), 
																	 (int) (YY + this.HeightOverRow - f.getDisplay().getHeightOverRow()), Draw);
				} 
			} else 
			{
				Frac f = new Frac();
				f.getDisplay().setFontNum(this.getFontNum());
				f.SetLeft(new Num(Math.abs(N.Mone)));
				f.SetRight(new Num(Math.abs(N.Mechane)));
				// A negative value wraps the fraction in Minus; after that, the display gets this
				// node's font number, a fresh size pass, and is drawn at XX, YY.
				INode f1 = (sgn < 0) ? (new Minus(null, f)) : (f);
				if (sgn < 0) {
					f1.getDisplay().setFontNum(f.getDisplay().getFontNum());
					f1.getDisplay().setNeedSizeRecalc(true);
				}
				((BaseNodeDisplay) f1.getDisplay()).setFontNum(this.getFontNum());
				((BaseNodeDisplay) f1.getDisplay()).invalidateSizeSubTree();
				((BaseNodeDisplay) f1.getDisplay()).calcSize(false);
				((BaseNodeDisplay) f1.getDisplay()).drawInner(XX, YY, Draw);
			}

		}
	}

}
