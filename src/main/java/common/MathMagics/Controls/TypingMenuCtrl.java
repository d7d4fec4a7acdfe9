/*
 * Shows a floating bar of suggested rewrites for the text just before the cursor of a
 * BuilderLineLabel, drawn over a translucent rounded box with an arrow pointing at the cursor.
 * setBLL, or a click on a button, calls refreshOptions, which asks getOptions for TypoReplacer
 * candidates. When there are candidates, createButtons builds one TypoButton for each, calcDim
 * stores totalWidth and maxHeight for the painter, and adjustPos computes originX and originY from
 * the cursor and moves the bar through its springs. The painter reads that shared state, so sizes
 * and origin must be recomputed before a repaint.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.Controls.Input.BuilderLineLabel;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.MathNodes.Exp;
import common.MathNodes.Frac;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Var;
import common.MathNodes.enumRepMethod;
import common.Parser.enumTerminalSign;
import common.Utilities.Utils;

import java.util.Vector;

public class TypingMenuCtrl extends Container {
    public static final int HMargin = 10;
    static final int bgColor = 0x545454;
    public static Font miniMenuFont = null;
    public static int WMargin = 10;
    /**
     * Cursor point in this container's coordinates, set by adjustPos; the painter puts the arrow
     * tip here and centres the box on originX.
     */
    public int originX;
    public int originY;
    int startX;
    int stopX;
    Painter painter = new Painter() {
        @Override
        public void paint(Graphics g, Rectangle rect) {
            // The old alpha is restored in finally so later painting on the same Graphics is not
            // left translucent.
            int originalAlpha = g.getAlpha();
            g.setAlpha(220);
            try {
                final int displayWidth = Display.getInstance().getDisplayWidth();
                //draw background
                int startX = Math.min(displayWidth - totalWidth - WMargin * 2, Math.max(HMargin, TypingMenuCtrl.this.originX - totalWidth / 2));
                int startY = originY - arrowH - buttonsBar.getPreferredH() - HMargin;
                g.setColor(bgColor);
                g.fillRoundRect(startX - WMargin, startY - HMargin, totalWidth + WMargin * 2, maxHeight + HMargin * 2, WMargin, HMargin);
                g.drawRoundRect(startX - WMargin, startY - HMargin, totalWidth + WMargin * 2, maxHeight + HMargin * 2, WMargin, HMargin);
                // Downward triangle with its tip at the origin and its base arrowH above, joining
                // the box to the cursor.
                g.fillTriangle(originX, originY, originX - arrowH, originY - arrowH, originX + arrowH, originY - arrowH);
            } finally {
                g.setAlpha(originalAlpha);
            }
        }

    };
    private int maxHeight = 0;
    private int totalWidth = 0;
    private final int arrowH = 15;
    private Container buttonsBar = null;
    private SpringsPlacing buttonsBarSP = null;
    /**
     * Mirrors the TypoButtons in buttonsBar; createButtons and clear empty both together.
     */
    private Vector<TypoButton> items = new Vector<TypoButton>();
    private TypoReplacer[] options = null;
    BuilderLineLabel ctrl = null;

    public TypingMenuCtrl() {
        super();
        setLayout(new SpringsLayout());
        setUIID("TransparentLabel");
        setFocusable(false);
        setGrabsPointerEvents(false);

        buttonsBar = new Container(new BoxLayout(BoxLayout.X_AXIS));
        buttonsBar.setUIID("TransparentLabel");
        buttonsBar.setPreferredH(HMargin);
        buttonsBar.setPreferredW(HMargin);
        buttonsBarSP = new SpringsPlacing(buttonsBar, Spring.Zero, null, null, null, null, Spring.Zero);
        addComponent(buttonsBarSP, buttonsBar);
        final Style style = Utils.getStyleAllModes(this);
        // Set for all style modes so the box and arrow are drawn in every state.
        style.setBgPainter(painter);
    }

    public void setBLL(BuilderLineLabel ctrl) {
        this.ctrl = ctrl;
        // ctrl must be set before refreshOptions, since getOptions reads its text and cursor.
        refreshOptions();
    }

    SpringsPlacing getButtonsSP() {
        return buttonsBarSP;
    }

    private static TypoReplacer[] getOptions(final BuilderLineLabel bll) {
        final String txt = bll.getText();
        TypoReplacer[] replacers = null;
        // Needs the cursor past the start and at least two characters, otherwise null is returned,
        // meaning no options.
        if (bll.cursorPosition.cursorPos > 0 && txt != null && txt.length() > 1) {
            if (txt.substring(0, bll.cursorPosition.cursorPos).endsWith("x2")) {
                // Text before the cursor ending in "x2" becomes 'x' plus the Sqr sign text, with
                // the rest kept; the cursor value stays the old cursorPos, and the button draws x
                // to the power 2. The y2 branch does the same with y.
                replacers = new TypoReplacer[]{new TypoReplacer(txt.substring(0, bll.cursorPosition.cursorPos - 2) + 'x' + enumTerminalSign.Sqr.getText() + txt.substring(bll.cursorPosition.cursorPos), bll.cursorPosition.cursorPos, new Exp(new Var("x", null), new Num(2.0)))};
            } else if (txt.substring(0, bll.cursorPosition.cursorPos).endsWith("y2")) {
                replacers = new TypoReplacer[]{new TypoReplacer(txt.substring(0, bll.cursorPosition.cursorPos - 2) + 'y' + enumTerminalSign.Sqr.getText() + txt.substring(bll.cursorPosition.cursorPos), bll.cursorPosition.cursorPos, new Exp(new Var("y", null), new Num(2.0)))};
            } else {
                //first option: integer+ string(divide-symbol) ...
                final int beforeInt = Utils.trimIntAtEnd(txt, bll.cursorPosition.cursorPos);
                // The Utils results are used as substring bounds: beforeInt starts the digits that
                // end at the cursor, beforeDivide ends the digits before the Frac sign, and
                // beforeMone starts them.
                if (beforeInt > 0) {
                    final int beforeDivide = Utils.trimStringAtEnd(txt, Frac.getSign(), beforeInt);
                    if (beforeDivide > 0) {
                        final int beforeMone = Utils.trimIntAtEnd(txt, beforeDivide);
                        if (beforeMone >= 0 && beforeDivide - beforeMone > 1) {
                            final Vector<TypoReplacer> res = new Vector<TypoReplacer>();

                            //position of beginning of int is a space!
                            //add all options of mone/mechane
                            if(beforeMone >= 1 && txt.charAt(beforeMone-1) == ' '){
                                //don't do anything
                            }else {
                                // Tries each split of the digits before the sign into strWhole and
                                // strMone, kept only if strMone is at most strMechane; e.g. "123"
                                // with strMechane "4": 1|23 is dropped since 23 > 4, while 12|3
                                // gives 12 and 3 over 4. Digits preceded by a space give no
                                // options.
                                for (int i = beforeMone + 1; i < beforeDivide; i++) {
                                    try {
                                        final String strWhole = txt.substring(beforeMone, i);
                                        final String strMone = txt.substring(i, beforeDivide);
                                        final String strMechane = txt.substring(beforeInt, bll.cursorPosition.cursorPos);
                                        final int whole = Integer.parseInt(strWhole);
                                        final int mone = Integer.parseInt(strMone);
                                        final int mechane = Integer.parseInt(strMechane);
                                        if (mone <= mechane) {
                                            // The rebuilt text adds a space between strWhole and
                                            // strMone, so the cursor moves one place right.
                                            res.add(new TypoReplacer(txt.substring(0, beforeMone) + strWhole + " " + strMone + Frac.getSign() + strMechane + txt.substring(bll.cursorPosition.cursorPos), bll.cursorPosition.cursorPos + 1, new Num(new NumType(whole, mone, mechane), enumRepMethod.IntFrac)));
                                        }
                                    } catch (Exception ex) {
                                        //don't add this option
                                    }
                                }
                            }
                            if (res.size() > 0) {
                                replacers = res.toArray(new TypoReplacer[res.size()]);
                            }
                        }
                    }
                }
            }
        }
        return replacers;
    }

    private void createButtons() {
        buttonsBar.removeAll();
        items.clear();
        if (options != null) {
            buttonsBar.setVisible(true);
            for (int i = 0; i < options.length; i++) {
                final TypoButton but = new TypoButton(options[i], ctrl, this);
                items.addElement(but);
                but.setName("TypoButton_" + i);
                buttonsBar.addComponent(but);
            }
        }

        // calcDim must run after items is filled; it also sets the painter's totalWidth and
        // maxHeight.
        final Dimension dim = calcDim();
        buttonsBar.setPreferredH(dim.getHeight());
        // Past 90% of the display width the bar scrolls horizontally at 80% of it.
        if (tooWide(dim.getWidth())) {
            buttonsBar.setScrollableX(true);
            final int displayWidth = Display.getInstance().getDisplayWidth();
            buttonsBar.setPreferredW((int) (displayWidth * 0.8));
        } else {
            buttonsBar.setScrollableX(false);
            buttonsBar.setPreferredW(dim.getWidth());
        }
        // adjustPos runs last because its left spring uses the bar's new preferred width.
        adjustPos();
        System.out.println("buttons created");
    }

    public boolean shouldShow() {
        return options != null && options.length > 0;
    }

    public void refreshOptions() {
        this.options = getOptions(this.ctrl);
        // An empty array is turned into null so shouldShow and createButtons test only one case.
        if (options == null || options.length == 0) {
            options = null;
            buttonsBar.removeAll();
            hideMe();
        } else {
            createButtons();
            setVisible(true);
            setEnabled(true);
            // Relayouts the whole form so the new bar size takes effect; the menu is expected to
            // be on a form by now.
            getComponentForm().revalidate();
        }
    }

    public void adjustPos() {
        final int displayWidth = Display.getInstance().getDisplayWidth();
        final Rectangle rect = getBounds();

        // Cursor position inside ctrl, moved into this container's coordinates through both
        // absolute positions and offset by the bounds origin.
        this.originX = (int) (rect.getX() + ctrl.getCursorX() + ctrl.getAbsoluteX() - this.getAbsoluteX());
        this.originY = (int) (rect.getY() + ctrl.getCursorY() + ctrl.getAbsoluteY() - this.getAbsoluteY());

        buttonsBarSP.setLeftSpring(Spring.FromPixels(Math.min(displayWidth - buttonsBar.getPreferredW() - WMargin * 2 - rect.getX(), Math.max(HMargin, originX - buttonsBar.getPreferredW() / 2 - rect.getX()))));
        // Gap from the bottom of the bounds to a point arrowH plus HMargin above the cursor, so
        // the bar sits above the arrow.
        buttonsBarSP.setBottomSpring(Spring.FromPixels(rect.getY() + rect.getHeight() - (originY - arrowH - HMargin)));
        revalidate();
        buttonsBar.revalidate();
    }

    boolean tooWide(int width) {
        return width > 0.9 * Display.getInstance().getDisplayWidth();
    }

    public void clear() {
        buttonsBar.removeAll();
        if (items != null) {
            items.removeAllElements();
        }
    }

    private void hideMe() {
        setVisible(false);
    }

    private Dimension calcDim() {
        int requiredWidth = 0, requiredHeight = 0;
        if (items == null || items.isEmpty()) {
            // With no buttons, the width of four X characters and one line of label font is still
            // reserved.
            final Font font = enumDeviceSize.getLabelFont().font;
            requiredWidth = font.stringWidth("XXXX");
            requiredHeight = font.getHeight();
        }
        // Widths add up because the buttons sit side by side, and the height is the tallest; e.g.
        // 60x40 and 80x50 give 140x50.
        for (int i = 0; i < items.size(); i++) {
            final TypoButton item = items.get(i);
            final Dimension d = item.getPreferredSize();
            requiredWidth += d.getWidth();
            if (requiredHeight < d.getHeight()) {
                requiredHeight = d.getHeight();
            }
        }
        this.totalWidth = requiredWidth;
        this.maxHeight = requiredHeight;
        return new Dimension(requiredWidth, requiredHeight);
    }

}
