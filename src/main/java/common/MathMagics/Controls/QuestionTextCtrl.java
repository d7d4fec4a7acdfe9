/*
 * Extends Label with a paint override that draws nothing, so neither the text nor the background
 * is rendered by this method.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Graphics;
import com.codename1.ui.Label;

public class QuestionTextCtrl extends Label
{
    public QuestionTextCtrl()
    {
    }
    
    @Override
    public void paint(Graphics g)
    {
        getBounds();
    }
}
