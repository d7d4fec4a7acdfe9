/*
 * Shows saved history entries in a popup: a dark backdrop, a centered panel with a "History"
 * title, a vertically scrolling list of HistoryEntryButton items, and a close button at the
 * panel's top-right corner. refresh rebuilds the list through loadHistory, which asks
 * HistoryManager to load its records and keeps only those HistoryEntryButton.parse accepts.
 * Tapping an entry hides the popup and has the equations form solve that entry's equation again.
 * Tapping the backdrop or the close button only hides the popup.
 */
package com.NorlaBex.Popups;

import com.NorlaBex.Controls.HistoryEntryButton;
import com.NorlaBex.General.HistoryManager;
import com.NorlaBex.General.SolverAppManager;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Controls.TextLayoutCont;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.Utils;

import java.util.Vector;

public class HistoryPopup extends Container
{
	Label lblFooter;
	private final int spacerHeight=20;
	Container innerCont=null;
	/**
	 * Filled by loadHistory and never left null once loadHistory has run; it holds only entries
	 * that parsed.
	 */
	HistoryEntryButton[] history=null;
	Runnable afterNext=null;
	Button bg=null;
	Container mainCont=null;
	Container bgCont;
	Label lblTitle;
	ImageButton btnClose;
	/**
	 * The placeholder added to the popup when the list is empty, kept so the next refresh can
	 * remove it.
	 */
	TextLayoutCont emptyCont=null;
	public HistoryPopup()
	{
		setFocusable(true);
		setScrollableX(false);
		setScrollableY(false);
		setLayout(new SpringsLayout());
		bg=new Button(" ");
		bg.setUIID("DarkBG");
		addComponent(new SpringsPlacing(bg,Spring.Zero,Spring.Zero,null,null,Spring.Zero,Spring.Zero),bg);
		// Unlike the grade popup, tapping outside the panel here closes the popup.
		bg.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent evt){
					SolverAppManager.getInstance().equationsForm.hideHistoryPopup();
				}
				
		});
		mainCont = new Container(new SpringsLayout());
		addComponent(new SpringsPlacing(mainCont,Spring.Centered,Spring.Centered,null,null,null,null), mainCont);
		mainCont.setUIID("popupBG_flat");
		bgCont = new Container(new SpringsLayout());
		mainCont.addComponent(new SpringsPlacing(bgCont,new Spring(0,0).setMin(10),new Spring(0,0).setMin(10),null,
			null,new Spring(0,0).setMin(10),new Spring(0,0).setMin(10)),bgCont);
		bgCont.setFocusable(true);
		bgCont.setScrollableX(false);
		bgCont.setScrollableY(false);
		lblTitle = new Label("History");
		lblTitle.setUIID("TransparentLabel");
		Style titleStyle = Utils.getStyleAllModes(lblTitle);
		Font creditFont = enumDeviceSize.getCreditsFont().font;
		titleStyle.setFont(creditFont);
		titleStyle.setFgColor(0xb9f95b);
		bgCont.addComponent(new SpringsPlacing(lblTitle, Spring.Centered, new Spring(0, spacerHeight), null
			, Spring.FromPixels(lblTitle.getStyle().getFont().getHeight()*2), null, null), lblTitle);
		BoxLayout layout=new BoxLayout(BoxLayout.Y_AXIS);
		innerCont = new Container(layout);
		innerCont.setUIID("TransparentLabel");
		innerCont.setFocusable(true);
		innerCont.setScrollableX(false);
		innerCont.setScrollableY(true);
		// Runs before the list is placed, so the first set of entries or the placeholder exists
		// from construction.
		refresh();
		Spring widthSpring = new Spring(80, 0);
		bgCont.addComponent(new SpringsPlacing(innerCont, Spring.Centered, new Spring(0,25).setAnchor(lblTitle, enumAnchorType.BOTTOM),
			(widthSpring == null)? null : widthSpring.Clone(), null, null, new Spring(0, 25)), innerCont);
		btnClose=new ImageButton("close-button", "close-button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		// Added to the outer container rather than the panel and anchored to the panel's top and
		// right edges, so it sits on the panel's corner.
		addComponent(new SpringsPlacing(btnClose, null, new Spring(0,0).setAnchor(mainCont,enumAnchorType.TOP),
			null, null, new Spring(0,0).setAnchor(mainCont, enumAnchorType.RIGHT), null), btnClose);
		btnClose.addActionListener(new ActionListener(){
					
				public void actionPerformed(ActionEvent evt){
					SolverAppManager.getInstance().equationsForm.hideHistoryPopup();
				}
						
		});
		adjustSize();
	}
	
	private void addSpacer(Container innerCont)
	{
		Label lblSpacer=new Label(" ");
		lblSpacer.setUIID("TransparentLabel");
		lblSpacer.setPreferredH(new Spring(0,spacerHeight).getLengthY(Display.getInstance().getDisplayHeight(), null));
		innerCont.addComponent(lblSpacer);
	}
	
	public final void adjustSize()
	{
		int w=Display.getInstance().getDisplayWidth();
		int h=Display.getInstance().getDisplayHeight();
		int s=(int)(0.9*Math.min(w, h));
		if(h>w)mainCont.setPreferredH((int)(w*1.2f));
		else mainCont.setPreferredH(s);
		mainCont.setPreferredW(s);
	}
	
	public void refresh()
	{
		// Clears earlier buttons first, so calling refresh again does not list entries twice.
		innerCont.removeAll();
		if(emptyCont!=null)
			removeComponent(emptyCont);
		emptyCont=null;
		loadHistory();
		if(history!=null)
			for (int i = 0; i < history.length; i++)
			if(history[i]!=null)
			{
				innerCont.addComponent(history[i]);
				// A final copy is needed because the anonymous listener cannot capture the
				// changing array slot.
				final HistoryEntryButton entry=history[i];
				history[i].addActionListener(new ActionListener(){
					
						public void actionPerformed(ActionEvent evt){
							SolverAppManager.getInstance().equationsForm.hideHistoryPopup();
							// Hides the popup before re-solving, using the equation, nodes and
							// input type stored on the tapped entry.
							SolverAppManager.getInstance().equationsForm.solveEquation(entry.equation,entry.nodes,false,true,
								entry.inputType,true);
						}
						
				});
			}
		// When the list is empty, a placeholder message is added to the popup itself, filling it,
		// rather than to the list; the next refresh takes it away first.
		if(innerCont.getComponentCount()==0)
		{
			Font font=enumDeviceSize.getCreditsFont().font;
			TextLayoutCont cont=new TextLayoutCont("Problems will\nappear here",
				font,0x5f5f5f,font.getHeight(),false,0);
			addComponent(SpringsPlacing.fill(cont),cont);
			emptyCont=cont;
		}
	}
	
	public void setAfterNext(Runnable runnable){afterNext=runnable;}
	
	/**
	 * With three stored records of which one fails to parse, history ends up as an array of two
	 * buttons in their stored order.
	 */
	public void loadHistory()
	{
		HistoryManager.loadHistory();
		// A null or empty store gives a zero-length array, which makes refresh show the
		// placeholder.
		if(HistoryManager.history!=null&&HistoryManager.history.length>0)
		{
			history=new HistoryEntryButton[HistoryManager.history.length];
			Vector<HistoryEntryButton> entries=new Vector<HistoryEntryButton>();
			for(int i=0;i<HistoryManager.history.length;i++)
			{
				HistoryEntryButton parsed=HistoryEntryButton.parse(HistoryManager.history[i]);
				if(parsed!=null)entries.addElement(parsed);
			}
			// Sized from the parsed entries, so entries that fail to parse leave no null gaps.
			history=entries.toArray(new HistoryEntryButton[entries.size()]);
		}
		else history=new HistoryEntryButton[0];
	}
}
