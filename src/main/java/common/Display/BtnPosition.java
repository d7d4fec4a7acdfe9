/*
 * Pairs a component with a popup flag and a page index that defaults to -1.
 */
package common.Display;

import com.codename1.ui.Component;

public class BtnPosition{
	public Component comp;
	public boolean inPopup=false;
	public int pageIndex=-1;
	public BtnPosition(Component comp,boolean inPopup,int pageIndex){
		this.comp=comp;
		this.inPopup=inPopup;
		this.pageIndex=pageIndex;
	}
}
