/*
 * Exposes the current display's width and height as static calls on the shared Display instance.
 */
package common.MathDisplay.AbsGraphics;

import com.codename1.ui.Display;

public class DisplayHolder {
    

	static public  int getDisplayWidth() {
		return Display.getInstance().getDisplayWidth();
	}

	static public  int getDisplayHeight() {
		return Display.getInstance().getDisplayHeight();
	}


    
}
