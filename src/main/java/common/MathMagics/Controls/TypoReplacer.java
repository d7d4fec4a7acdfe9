/*
 * Holds one suggestion: the full replacement text, the cursor position to set, and the node drawn
 * on its button.
 */
package common.MathMagics.Controls;

import common.MathNodes.INode;

class TypoReplacer {
    public String to = null;
    public int cursorPos = -1;
    public INode display = null;

    public TypoReplacer(String to, int cursorPos, INode display) {
        this.to = to;
        this.cursorPos = cursorPos;
        this.display = display;
    }
}
