/*
 * A radio button in the group named grade that paints itself as a rounded dark tile with its title
 * centred, colouring the title green while pressed or selected.
 */
package com.NorlaBex.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.RadioButton;
import com.codename1.ui.geom.Rectangle;

public class PollRadioButton extends RadioButton  {
 
	public String text = "Text";
	public Font font = null;
	
	public PollRadioButton(String title, Font font, boolean chosenStart) {
		// The label text is a single space; the visible title is kept in text and drawn by paint.
		super(" ");
		
		setGroup("grade");
		setUIID("TransparentLabel");
		text = title;
		this.font = font;
		
		setSelected(chosenStart);
		
		// Twice the font height; a null font throws here.
		setPreferredH(font.getHeight() * 2);
	}
	
	
	
	
	@Override
	public void paint(Graphics g) {
		boolean pressed = getState() == Button.STATE_PRESSED;
		boolean chosen = isSelected();
		final Rectangle rect = getBounds();
		
		g.setColor(0);
		g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		// Inset and corner arcs scale with the font: a 30 px font gives a 5 px inset and 15 px
		// arcs.
		int margin = font.getHeight() / 6;
		if(pressed)
		{
			g.setColor(0x2f2f2f);
			g.fillRoundRect(rect.getX() + margin, rect.getY() + margin, rect.getWidth() - margin * 2, rect.getHeight() - margin * 2, font.getHeight()/2, font.getHeight()/2);
		}
		else
		{
			g.setColor(0x1f1f1f);
			g.fillRoundRect(rect.getX() + margin, rect.getY() + margin, rect.getWidth() - margin * 2, rect.getHeight() - margin * 2, font.getHeight()/2, font.getHeight()/2);
		}
		
		g.setColor(0x3f3f3f);
		g.drawRoundRect(rect.getX() + margin, rect.getY() + margin, rect.getWidth() - margin * 2, rect.getHeight() - margin * 2, font.getHeight()/2, font.getHeight()/2);
		
		
		g.setColor((pressed || chosen) ? 0xbbf766 : 0xffffff);
		g.setFont(font);
		// Centred horizontally by string width and vertically by font height, treating y as the
		// top of the text.
		g.drawString(text, rect.getX() + rect.getWidth() / 2 - font.stringWidth(text)/2, rect.getY() + rect.getHeight() / 2 - font.getHeight()/2);
	}
}
