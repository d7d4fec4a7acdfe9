/*
 * Lays text out inside a rectangle and paints it. layoutTextInRect wraps a string with
 * Utils.splitToLines, drops lines that exceed the rect's height, and adds "..." to the last kept
 * line when it had to cut. It records each line with its own position in a TextLayout, whose paint
 * draws every stored TextPos in insertion order with an optional shadow. getPreferredSize and
 * countLines reuse the same line split to measure text without building a layout.
 */
package common.Utilities;

import com.codename1.ui.Component;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.Rectangle;

import java.util.Vector;

public class TextLayout {
	String text;
	Vector<TextPos> strings;
	
	public TextLayout(){
		text = "";
		strings = new Vector<TextPos>();
	}
	
	public void addString(String text, int x, int y, Font font, int color, boolean showShadow, int shadowColor){
		// Pieces are concatenated without separators, so getText returns the lines run together.
		this.text += text;
		TextPos tp = new TextPos(x, y, text, font, color, showShadow, shadowColor);
		strings.add(tp);
	}
	
	public void paint(Graphics g){
		for (int i=0; i<strings.size(); i++){
			TextPos tp = strings.get(i);
			tp.paint(g);
		}
	}
	
	public String getText(){
		return text;
	}
	
	
	class TextPos{
		public boolean showShadow = false;
		public int shadowColor = 0;
		
		public int x;
		public int y;
		public String text;
		public Font font;
		public int color;
		
		public TextPos(int x, int y, String text, Font font, int color, boolean showShadow, int shadowColor){
			this.x = x;
			this.y = y;
			this.text = text;
			this.font = font;
			this.color = color;
			this.showShadow = showShadow;
			this.shadowColor = shadowColor;
		}
		
		void paint(Graphics g){
			g.setFont(font);
			
			// The shadow goes at the four diagonal one-pixel offsets first, so the main colour
			// paints over it.
			if (showShadow){
				g.setColor(shadowColor);
				g.drawString(text, x-1, y-1);
				g.drawString(text, x+1, y+1);
				g.drawString(text, x+1, y-1);
				g.drawString(text, x-1, y+1);
			}
			
			g.setColor(color);
			g.drawString(text, x, y);
		}
	}
	
	
	public static TextLayout layoutTextInRect(String str, Font font, int color, int linesGap, Rectangle rect, int halign, int valign){
		return layoutTextInRect(str, font, color, false, 0, linesGap, rect, halign, valign);
	}
	
	
	public static TextLayout layoutTextInRect(String str, Font font, int color, boolean showShadow, int shadowColor, int linesGap, Rectangle rect, int halign, int valign){
		// A null argument or a negative gap gives null instead of a layout.
		if (str==null || font==null || linesGap<0 || rect == null) return null;
		
		TextLayout res = new TextLayout();
		
		int width = rect.getSize().getWidth();
		
		Vector<String> vLines = Utils.splitToLines(str, font, width);
		boolean needsDots = false;
		
		//check total height
		int textHeight = vLines.size() * font.getHeight() + (vLines.size()-1) * linesGap;
		if (textHeight > rect.getSize().getHeight()){
			needsDots = true;
			
			// Counts how many lines fit, with a gap between each pair. Height 100, font 20 and gap
			// 5 give (100+5)/(20+5) = 4 lines, using 4*20+3*5 = 95 pixels.
			int numLines = (rect.getSize().getHeight() + linesGap)/ (font.getHeight() + linesGap);
			// At least one line is kept even when the rect is shorter than a single line, so text
			// can extend past the bottom.
			while (vLines.size() > numLines && vLines.size() > 1){
				vLines.remove(vLines.size() - 1);
			}
			textHeight = vLines.size() * font.getHeight() + (vLines.size()-1) * linesGap;
		}
		
		// Stays -1 if valign is none of CENTER, TOP or BOTTOM. x below likewise stays 0 for an
		// unknown halign.
		int yStart = -1;
		if (valign == Component.CENTER){
			yStart = rect.getY() + rect.getSize().getHeight() / 2 - textHeight /2;
		}else if (valign == Component.TOP){
			yStart = rect.getY();
		}else if (valign == Component.BOTTOM){
			yStart = rect.getY() + rect.getSize().getHeight()  - textHeight;
		}
		
		for (int i=0; i<vLines.size(); i++){
			String strToDraw = vLines.get(i);
			
			int wordWidth = font.stringWidth(strToDraw);
			
			if (needsDots && i== vLines.size() -1){
				String txt = strToDraw + "...";
				wordWidth = font.stringWidth(txt);
				// Cuts two characters at a time until the text with "..." fits. A very narrow rect
				// stops once the string runs out, leaving only "...".
				while (wordWidth > rect.getSize().getWidth() && strToDraw.length() > 0){
					strToDraw = strToDraw.substring(0, Math.max(0, strToDraw.length()-2));
					txt = strToDraw + "...";
					wordWidth = font.stringWidth(txt);
				}
				strToDraw = txt;
			}					
			
			int x = 0;
			if (halign==Component.CENTER){
				// Centres using the width of the string actually drawn, including any "...".
				x = rect.getX() + width/2 - wordWidth/2;
			}else if (halign == Component.LEFT){
				x = rect.getX();
			}else if (halign == Component.RIGHT){
				x = rect.getX() + width - wordWidth;
			}
			
			// Each line sits one font height plus one gap below the previous line, starting at
			// yStart.
			res.addString(strToDraw, 
					x, 
					(font.getHeight() + linesGap) * i + yStart,
					font, 
					color, 
					showShadow, 
					shadowColor);
		}
		
		return res;
	}
	
	
	public static Dimension getPreferredSize(String str, Font font, int linesGap) {
		Dimension dim = new Dimension();
		
		// The wrap width is twice the string's one-line width, so this gives the text's natural
		// size rather than one fitted to a box. Height includes the gaps between lines, and width
		// is the widest line.
		Vector<String> vLines = Utils.splitToLines(str, font, font.stringWidth(str) * 2);
		dim.setHeight(font.getHeight() * vLines.size() + (vLines.size() -1) * linesGap);
		
		int maxWidth = 0;
		for (int i=0; i<vLines.size(); i++){
			String line = vLines.get(i);
			int w = font.stringWidth(line);
			if (maxWidth<w)
				maxWidth = w;
		}
		dim.setWidth(maxWidth);
		
		return dim;
	}
	
	public static int countLines(String str, Font font, int linesGap, Rectangle rect, int align) {
		if (str==null || font==null || rect == null) return -1;
		
		int width = rect.getSize().getWidth();
		String [] parts = {str};
		
		if (font.stringWidth(str) > width){
			if (str.indexOf(" ")>0)
				parts = Utils.split(str, " ");
		}
		
		Vector<String> vLines = Utils.splitToLines(str, font, width);
		
		//check total height
		int textHeight = vLines.size() * font.getHeight() + (vLines.size()-1) * linesGap;
		if (textHeight > rect.getSize().getHeight()){						
			// Unlike layoutTextInRect, this can trim to zero lines. A rect 10 high with font 20
			// and gap 5 gives (10+5)/25 = 0, so 0 is returned. Null input returns -1.
			int numLines = (rect.getSize().getHeight() + linesGap)/ (font.getHeight() + linesGap);
			while (vLines.size() > numLines){
				vLines.remove(vLines.size() - 1);
			}
			textHeight = vLines.size() * font.getHeight() + (vLines.size()-1) * linesGap;
		}
		
		return vLines.size();
	}
}
