/*
 * Measures and draws a node as its flat string in one font. The size is the string's width by the
 * font height, split evenly above and below the row line. When not drawing, or when there is no
 * canvas, drawInner only records the position.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.INode;
import common.Utilities.PointF;

public class SymbolDisplay extends BaseNodeDisplay {

	public SymbolDisplay(INode node) {
		super(node);
	}

	@Override
	public void drawInner(float x1, float y1, boolean draw) {
		setPos(x1, y1);
		if (!draw || EquationLayout.canvas == null) return;
		
		FontHolder font = MathFontManager.getFont(getFontNum()+ MathFontManager.getFontOffset());
		EquationLayout.canvas.setColor(EquationLayout.pen);
		float stringWidth = font.stringWidth(mathNode.toFlatString());
		EquationLayout.canvas.setFont(font);
		// The text is centred in Width; the offset is zero while Width equals the measured string
		// width.
		EquationLayout.canvas.drawString(mathNode.toFlatString(),
				(int) (x1 + Width / 2 - stringWidth / 2), (int) y1);
    }

	@Override
	public void calcInnerSize(boolean preserveBraces) {
		// A symbol never needs braces.
		mathNode.setNeedsBraces(false);
		
		FontHolder font = MathFontManager.getFont(getFontNum()+ MathFontManager.getFontOffset());
		float Height = font.getHeight();
		HeightOverRow = Height / 2;
		HeightUnderRow = Height / 2;
		Width = font.stringWidth(mathNode.toFlatString());
	}

    @Override
    public PointF getDragPoint() {
        return getCenterPoint();
    }

}
