/*
 * A list row for editing one line of math input: a BuilderLineLabel holds the text and cursor, a
 * delete and an undo button share a slot to its right, and left and right arrow buttons are added
 * below it while the row is selected. Keystrokes should enter through addIfPossible, which rejects
 * invalid operator sequences and then passes to addKey; addKey edits the label and refreshes
 * button visibility and layout. Label changes trigger calcSize and are forwarded to listeners
 * registered through addChangedListener. The delete and undo handlers share txtForUndo, which
 * addIfPossible clears on any non-null input.
 */
package common.Controls.Input;

import com.codename1.ui.Button;
import com.codename1.ui.Graphics;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.util.EventDispatcher;

import common.Controls.ImageButton;
import common.Controls.enumActionListCommand;
import common.Database.PadLogger;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.MathNodes.INode;
import common.MathNodes.Times;
import common.Utilities.Profiler;
import common.Utilities.Utils;

public class BuilderListItem extends ActionListItem {

	/**
	 * Size in device-independent units, converted by pixelsOnDevice; it sets both sides of the
	 * delete and undo buttons and the label's right inset that leaves room for them.
	 */
	private static final int delButtonWidth=64;
	/**
	 * When false, the delete button's spring is offset by minus delButtonWidth instead of 0.
	 */
	private static final boolean showDelButton=true;
	BuilderLineLabel bll=null;
	Button btnDel=null;
	Button btnUnDel=null;
	/**
	 * Text saved by the delete button for the undo button to restore; null when there is nothing
	 * to undo.
	 */
	String txtForUndo=null;
	private ImageButton leftBtn=null;
	private ImageButton rightBtn=null;
	/**
	 * Decimal and IntNumber suppress the arrow buttons; only Default adds the arrow row's height
	 * in getPreferredH.
	 */
	private enumInputPattern inputPattern=enumInputPattern.Default;
	

	
	
	public INode getNode() {
		return bll.getNode();
	}
	
	@Override
	public String getString() {
		return bll.cursorPosition.getText();
	}
	
	/**
	 * Returns the label's own changed flag; the arrows are re-placed because the cursor's room to
	 * move may have changed with the size.
	 */
	public boolean calcSize() {
		boolean changed=bll.calcSize();
		adjustLRButtons();
		return changed;
	}
	
	@Override
	public int getPreferredH() {
		// The arrow row is counted only while the cursor shows and the pattern is Default; the
		// left arrow's height stands for that row.
		int h=bll.getPreferredH();
		int btnH=0;
		if (bll.getShowCursor() && inputPattern==enumInputPattern.Default) {
			Button b=leftBtn;
			btnH=b.getPreferredH();
		}
		return h+btnH;
	}
	
	public BuilderListItem(IInputPanel ctrl, INode node, String text, String ID, enumInputPattern numOnly,final int fontNum) {
		super(ctrl);
		this.inputPattern=numOnly;
		setLayout(new SpringsLayout());
		bll=new BuilderLineLabel(ctrl.getForm(),ctrl, ID, fontNum);
		// The label is pinned at the top-left and inset on the right by the delete button's width,
		// leaving that gap for the delete and undo buttons.
		addComponent(new SpringsPlacing(bll, Spring.Zero, Spring.Zero,null,null, Spring.FromPixels(enumDeviceSize.pixelsOnDevice(delButtonWidth)),null), bll);
		
		btnDel=new Button(" ");
		btnDel.setUIID("TransparentLabel");
		Style bStyle=Utils.getStyleAllModes(btnDel);
		bStyle.setBackgroundType((byte) 34);
		bStyle.setBgImage(Utils.loadImage("/delLine.png").image);
		btnDel.setPreferredH(enumDeviceSize.pixelsOnDevice(delButtonWidth));
		btnDel.setPreferredW(enumDeviceSize.pixelsOnDevice(delButtonWidth));
		btnDel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Text is saved before clearing so undo can restore it; the content-changed
				// callback is optional and its exceptions are swallowed. Undo is shown and focus
				// returned to the label even when delete was invisible.
				if (btnDel.isVisible() ) {
					txtForUndo=bll.getText();
					bll.clear();
					adjustDelBtn();
					revalidate();
					Runnable r=ctrl.getOnContentChanged();
					if (r!=null) try { r.run(); } catch (Exception e) {}
				}
				btnUnDel.setVisible(true);btnUnDel.setFocusable(true);btnUnDel.setEnabled(true);
				ctrl.setAsActiveCtrl(bll);
			}
		});
		// Right edge at zero and vertically centred on the label, inside the gap left by the
		// label's right inset.
		addComponent(new SpringsPlacing(btnDel, null, 
				new Spring( (showDelButton ?0 :-delButtonWidth), 0).setAnchor(bll, enumAnchorType.CENTER_TO_CENTER_Y),null,null,Spring.Zero,null), btnDel);
		
		btnUnDel=new Button(" ");
		btnUnDel.setUIID("TransparentLabel");
		bStyle=Utils.getStyleAllModes(btnUnDel);
		bStyle.setBackgroundType((byte) 34);
		bStyle.setBgImage(Utils.loadImage("/delLineUndo.png").image);
		btnUnDel.setPreferredH(enumDeviceSize.pixelsOnDevice(delButtonWidth));
		btnUnDel.setPreferredW(enumDeviceSize.pixelsOnDevice(delButtonWidth));
		btnUnDel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Restores the saved text and empties the undo slot; delete reappears only if the
				// restored text is non-empty.
				bll.setText(txtForUndo);
				txtForUndo=null;
				ctrl.setAsActiveCtrl(bll);
				Utils.hide(btnUnDel);
				String txt=bll.getText();
				if (txt!=null&& txt.length()>0) {btnDel.setVisible(true); btnDel.setEnabled(true);btnDel.setFocusable(true);} 
			}
		});
		// Same slot as the delete button; it starts hidden and is shown only after a delete.
		addComponent(new SpringsPlacing(btnUnDel, null, 
				new Spring(0, 0).setAnchor(bll, enumAnchorType.CENTER_TO_CENTER_Y),null,null,Spring.Zero,null), btnUnDel);
		Utils.hide(btnUnDel);
		Profiler.tick("bll created");
		
		// A node takes precedence over the plain text argument.
		String txt=(node!=null) ? node.toFlatString() : text;
		Profiler.tick("text to set = "+txt);
		bll.setText(txt);
		Profiler.tick("text is set");
		
		
		// Size is recomputed before forwarding, so the arrows are already re-placed when listeners
		// hear of the change.
		bll.addChangedActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				calcSize();
				dispatcher.fireActionEvent(evt);
			}
		});
		
		leftBtn=new ImageButton("arrow_green_left","arrow_green_left",enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium);
		leftBtn.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent evt) {
				bll.goLeft();
				revalidate();
			}
		});
		rightBtn=new ImageButton("arrow_green_right","arrow_green_right",enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium);
		rightBtn.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent evt) {
				bll.goRight();
				revalidate();
			}
		});
		setFocusable(true);
		Profiler.tick("LR buttons created");
		int margin=0;
		// Margin is zeroed in all four style states so the row sits flush whatever its state.
		getUnselectedStyle().setMargin(margin,0,0,0);
        	getSelectedStyle().setMargin(margin,0,0,0);
        	getDisabledStyle().setMargin(margin,0,0,0);
        	getPressedStyle().setMargin(margin,0,0,0);
        	this.setScrollableX(true);
		getUnselectedStyle().setBgColor(0xff0000);
		getSelectedStyle().setBgColor(0xff0000);
	}
	
	/**
	 * Although declared after the constructor, Java runs field initializers before the constructor
	 * body, so the dispatcher exists when the label's listener fires.
	 */
	private final EventDispatcher dispatcher=new EventDispatcher();
    public void addChangedListener(ActionListener l) {
        dispatcher.addListener(l);
    }
    public void removeChangedListener(ActionListener l) {
    	dispatcher.removeListener(l);
    }

	public BuilderLineLabel getBLL() {
		return bll;
	}
	/**
	 * Re-places the arrows before each layout pass so they match the current cursor position.
	 */
	@Override
	public void revalidate() {
		adjustLRButtons();
		super.revalidate();
	}
	
	/**
	 * Both arrows are removed first so repeated calls never add them twice; they return only when
	 * this row is selected in the active panel and the cursor can move that way. Each arrow is
	 * anchored to the label's bottom, 50 units in from its side.
	 */
	private void adjustLRButtons() {
		if (contains(leftBtn)) removeComponent(leftBtn);
		if (contains(rightBtn)) removeComponent(rightBtn);
		if (inputPattern==enumInputPattern.Decimal|| inputPattern==enumInputPattern.IntNumber) return;
		if (InputManager.getActivePanel()==listCtrl && getSelected()) {
			bll.getCursorPos();
			if (bll.canGoLeft()) {
				addComponent(new SpringsPlacing(leftBtn, null, 
						new Spring(0, 0).setAnchor(bll, enumAnchorType.BOTTOM),null,null,new Spring(50, 0),null), leftBtn);
			}
			if (bll.canGoRight()) {
				addComponent(new SpringsPlacing(rightBtn, new Spring(50,0), 
						new Spring(0, 0).setAnchor(bll, enumAnchorType.BOTTOM),null,null,null,null), rightBtn);
			}
		}
	}
	
	@Override
	public boolean isChooseable() {
		return true;
	}
	
	@Override
	public void selectedChanged() {
		bll.setShowCursor(this.getSelected());
		bll.refresh();
		revalidate();
		adjustDelBtn();
	}
	
	/**
	 * Delete is visible only for a selected row with text; selecting a row also hides undo, so an
	 * undo does not outlive a selection change.
	 */
	private void adjustDelBtn() {
		boolean vis=false;
		if (getSelected()) {
			String txt=bll.cursorPosition.getText();
			vis=(txt!=null&& txt.length()>0);
			btnDel.setVisible(vis);
			Utils.hide(btnUnDel);
		} else btnDel.setVisible(false);
	}
	
	public INode flushStrToNode() {
		return bll.getNode();
	}
	
	/**
	 * A single space counts as empty, as do null and "".
	 */
	public boolean isEmpty() {
		String str=getString();
		return (str==null || str.length()==0 || str.equalsIgnoreCase(" "));
	}
	
	public String getPrevChars(int number) {
		return bll.cursorPosition.getPrevChars(number);
	}
	
	public void addKey(String str) {
		if (getString()==null) bll.setText("");
		String oldText=getString();
		if (str.compareTo("\b")==0 || str.compareTo("<-")==0 || str.compareTo("\u2190")==0 || str.compareTo("back")==0 || str.compareTo("?")==0) {
			if (oldText.length()>0) {
				bll.backspace();
			}
		} else if (str.compareTo("clear")==0 || str.compareTo("C")==0) {
			bll.clear();
		} else {
			bll.addKey(str);
			Utils.hide(btnUnDel);
		}
		adjustDelBtn();adjustLRButtons();
		listCtrl.revalidate();
	}
	

		
	/**
	 * Returns false when the input is rejected, leaving the text unchanged, or when addKey throws,
	 * after restoring the prior text; null input returns true and does nothing. Example: with "3+"
	 * before the cursor, "*" is rejected.
	 */
	public boolean addIfPossible(String str) {
		boolean isOK=true;
		String bc=getPrevChars(2);
		if (str != null) {
			txtForUndo=null;
			// Two-character comparisons become single symbols before any check, so they are
			// treated as one key.
			if (str.equalsIgnoreCase("<=")) str="\u2264";
			if (str.equalsIgnoreCase(">=")) str="\u2265";
			// The operator rules apply only when text precedes the cursor and the last character
			// is not '{'; otherwise the start-of-input rule below applies.
			if (bc != null && bc.length() != 0 && bc.charAt(bc.length() - 1)!='{') { //process character before cursor:
				if (bc.endsWith("+")) { //last bc is plus:
					if (str.equalsIgnoreCase("+")) {
						return false; //no plus+
					}
					if(str.equalsIgnoreCase("*")|| str.equalsIgnoreCase(Times.getOpString())) {
						return false; //no plus*
					}
					if (str.equalsIgnoreCase("/")) {
						return false; //no plus/
					}
					if (str.equalsIgnoreCase("\u00f7")) {
						return false; //no plus\div
					}
					if (str.equalsIgnoreCase("=")) {
						return false; //no plus=
					}
					if (str.equalsIgnoreCase("-")) {
						return false; //no plus: -
					}
				} else if (bc.endsWith("-")) { //last bc is subtract:
					if (str.equalsIgnoreCase("*")|| str.equalsIgnoreCase(Times.getOpString())) {
						return false; //no minus*
					}
					if (str.equalsIgnoreCase("/")) {
						return false; //no minus/
					}
					if (str.equalsIgnoreCase("\u00f7")) {
						return false; //no minus\div
					}
					if (str.equalsIgnoreCase("+")) {
						return false; //no minus: +                                
					}
					if (str.equalsIgnoreCase("=")) {
						return false; //no minus=
					}
					if (str.equalsIgnoreCase("-")) {
						return false; //no minus: -
					}
				} else if (bc.endsWith("*") || bc.endsWith(Times.getOpString())) { //last bc is *:
					if (str.equalsIgnoreCase("+")) {
						return false; //no *plus:
					}
					if (str.equalsIgnoreCase("*")|| str.equalsIgnoreCase(Times.getOpString())) {
						return false; //no *times
					}
					if (str.equalsIgnoreCase("=")) {
						return false; //no *=
					}
					if (str.equalsIgnoreCase("/")) {
						return false; //no *:/
					}
					if (str.equalsIgnoreCase("\u00f7")) {
						return false; //no * \div
					}
					if (str.equalsIgnoreCase("-")) {
						return false; //no *: -
					}
				} else if (bc.endsWith("/")) { //last bc is /:
					if (str.equalsIgnoreCase("+")) {
						return false; //no /plus:
					}
					if (str.equalsIgnoreCase("*")|| str.equalsIgnoreCase(Times.getOpString())) {
						return false; //no /times
					}
					if (str.equalsIgnoreCase("/")) {
						return false; //no /:/
					}
					if (str.equalsIgnoreCase("\u00f7")) {
						return false; //no /:\div
					}
					if (str.equalsIgnoreCase("=")) {
						return false; //no /=
					}
				} else if (bc.endsWith("\u00f7")) { //\(div) is last bc:
					if (str.equalsIgnoreCase("+")) {
						return false; //no \:plus
					}
					if (str.equalsIgnoreCase("*")|| str.equalsIgnoreCase(Times.getOpString())) {
						return false; //no \:times
					}
					if (str.equalsIgnoreCase("/")) {
						return false; //no \:/
					}
					if (str.equalsIgnoreCase("\u00f7")) {
						return false; //no \:div
					}
					if (str.equalsIgnoreCase("=")) {
						return false; //no \:=
					}
				} else if (bc.endsWith("=")) { //= is last bc:
					if (str.equalsIgnoreCase("+")) {
						return false; //no =plus
					}
					if (str.equalsIgnoreCase("*")|| str.equalsIgnoreCase(Times.getOpString())) {
						return false; //no =times
					}
					if (str.equalsIgnoreCase("/")) {
						return false; //no =/
					}
					if (str.equalsIgnoreCase("\u00f7")) {
						return false; //no =\div
					}
					if (str.equalsIgnoreCase("=")) {
						return false; //no ==
					}
				} else {
					if (bc.endsWith(".")) { //decimal point:
						if (str.equalsIgnoreCase(".")) {
							return false; // no two decimal points in a row
						}
					} else { //last character is not decimal point:
						if (str.equalsIgnoreCase(".")) { //i.e. trying to add decimal
							//something like a decimal point in a previous sub-eqn should not inhibit:
							if (bc.length()>1) {
								// Scans up to 100 preceding characters and strips trailing digits;
								// a remaining '.' means the current number already has one.
								// Example: "3.14" strips to "3.", rejecting a second point, while
								// "3.1+2" strips to "3.1+", allowing it.
								String backToOperator=getPrevChars(100);
								while (backToOperator.length()>1 && Utils.isDigit(backToOperator.substring(backToOperator.length()-1))) {
									backToOperator=backToOperator.substring(0,backToOperator.length()-1);
								}
								if (backToOperator.endsWith(".")) return false;
							}
						}
					}
				}
				//remove explicit multiplication between a digit and a variable or bracket:
				if (  (bc.endsWith("*") || bc.endsWith("\u00d7"))
								&& ( Utils.isVar(str)||str.equals("(")) && bc.length() > 1 && Utils.isDigit(bc.substring(bc.length()-2,bc.length()-1))) {
					// A digit followed by a multiplication sign, then a variable or "(", drops the
					// sign by backspacing: "2*" plus "x" gives "2x".
					addKey("<-");
				}
			} else {
				// nothing before cursor: no operators at start
				if (str.equalsIgnoreCase("/") || str.equalsIgnoreCase("\u00f7")||
							str.equalsIgnoreCase("=")||str.equalsIgnoreCase("*")||str.equalsIgnoreCase(Times.getOpString()) ||str.equalsIgnoreCase("+")|| str.equalsIgnoreCase(")")) return false;
			}
			// Snapshot for rollback if addKey throws.
			String strBefore=getString();
			try {
				addKey(str);						
			} catch (Exception ex) {
				PadLogger.warning(ex);
				bll.setText(strBefore);
				isOK=false;
			}
		}
		return isOK;
	}
	
	public void setText(String str) {
		bll.setText(str);
	}
	
	@Override
	public void refreshData() {
		
	}
	
	public void setError() {
		bll.setError();
	}
	
	@Override
	public void ClickAction(enumActionListCommand c) {
		System.out.println(c+" clicked");
		if (c==enumActionListCommand.DeleteCommand) {
			listCtrl.deleteItem(this);
		}
	}
	
	public Button getFWDBtn() {
		return rightBtn;
	}
	public Button getBWDBtn() {
		return leftBtn;
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}
	
	@Override
	public void paintBackground(Graphics g) {
		// Fills the bounds white before the style's background is painted.
		Utils.fillRect(g, getBounds(), 0xffffff);
		super.paintBackground(g);
	}
	
}
