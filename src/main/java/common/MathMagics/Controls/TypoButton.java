/*
 * Button that draws one TypoReplacer's node and, when clicked, writes the replacement text and
 * cursor into the label, fires its change event and has the menu recompute its options.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Graphics;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;

import common.Controls.Input.BuilderLineLabel;
import common.MathDisplay.AbsGraphics.GraphicsHolder;

class TypoButton extends Button {
    TypoReplacer rep = null;
    BuilderLineLabel bll = null;
    TypingMenuCtrl menu = null;

    public TypoButton(TypoReplacer rep, BuilderLineLabel bll, TypingMenuCtrl menu) {
        super();
        setUIID("TransparentLabel");
        this.bll = bll;
        this.rep = rep;
        this.menu = menu;
        // Sizes are computed first so widthBruto and heightBruto are ready below.
        rep.display.getDisplay().calcSizeDefault(false);
        // Adds 20 pixels of height, and WMargin on each side, around the node.
        setPreferredH((int) rep.display.getDisplay().getHeightBruto() + 20);
        setPreferredW((int) rep.display.getDisplay().getWidthBruto() + TypingMenuCtrl.WMargin * 2);

        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onClick();
            }
        });
    }

    private void onClick() {
        bll.setText(rep.to);
        bll.cursorPosition.cursorPos = rep.cursorPos;
        bll.setShowCursor(true);
        bll.forceChangeEvent();

        // Options are rebuilt from the new text, so the menu shows only what still applies.
        menu.refreshOptions();
        menu.getComponentForm().repaint();
    }

    @Override
    public void paint(Graphics g) {
        System.out.println("Inside paint of typoButton");
        super.paint(g);
        final Rectangle rect = getBounds();

        // When pressed the colours swap: a white fill, with the node drawn in the menu background
        // colour.
        final boolean pressed = super.getState() == STATE_PRESSED;
        final float widthBruto = rep.display.getDisplay().getWidthBruto();
        final float heightBruto = rep.display.getDisplay().getHeightBruto();
        if (pressed) {
            g.setColor(0xffffff);
            g.fillRect(rect.getX(), rect.getY(), rect.getWidth() - 1, rect.getHeight() - 1);
        }
        // Centres the node in the bounds; e.g. width 100 and widthBruto 60 start it 20 pixels in.
        rep.display.getDisplay().drawAtTempLoc(rect.getX() + rect.getWidth() / 2 - widthBruto / 2, rect.getY() + rect.getHeight() / 2 - heightBruto / 2, new GraphicsHolder(g), pressed ? TypingMenuCtrl.bgColor : 0xffffff, pressed ? 0xffffff : 0x0);
    }

}
