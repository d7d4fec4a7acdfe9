/*
 * Shows a pop-up strip of rewrite choices above or below the selected part of an equation in a
 * MathLabel, plus the keyboard panel and sum control that some choices open. setNodes clones the
 * selection, shows a loading state, and gathers options from MathInteractive and FormulaBank on a
 * background thread. Display.callSerially then fills items, trims them to fit 90% of the display
 * width, and ends the waiting state. adjustPos, getIndex and paint share startX, stopX, originX,
 * originY, up, totalWidth and maxHeight, so setRequiredSize and adjustPos must run before
 * hit-testing or painting.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.spinner.NumericSpinner;

import common.AppManager.AppManagerBase;
import common.Database.enumKeyboardType;
import common.Database.enumMathPackage;
import common.Display.Drawers.DrawerManager;
import common.Display.EquationLayout;
import common.Display.KeyboardManager;
import common.Display.MathFontManager;
import common.Display.Point;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Engine.FormulaBank;
import common.Engine.FormulaImplementation;
import common.Engine.MathEngine;
import common.MathMagics.Display.AnimationManager;
import common.MathMagics.Display.MathSession;
import common.MathMagics.Display.SelectionRectManager;
import common.MathMagics.Engine.MathInteractive;
import common.MathMagics.Engine.ReplaceOption;
import common.MathNodes.ChainOp;
import common.MathNodes.INode;
import common.MathNodes.MathVerifier;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Plus;
import common.Parser.NodeParser;
import common.Utilities.Utils;

import java.util.Vector;

public class MiniMenu extends Container
{
	static public Font					miniMenuFont	= null;

/**
 * Implementations kept for the current selection after filtering; null after clear and until the
 * background search finishes.
 */
public FormulaImplementation[]			formulaImps		= null;

	/**
	 * Horizontal extent of the item strip in this container's coordinates, set by adjustPos and
	 * read by getIndex and paint.
	 */
	int									startX, stopX;

	/**
	 * While true, paint skips the strip because a SumCtrl is shown in its place.
	 */
	boolean								sumVisible		= false;
	Button								btnSumOK		= null;
	Label								lblSumRight		= null;
	Button								btnSumUp		= null;
	Button								btnSumDown		= null;
	Label								lblSumLeft		= null;
	/**
	 * After clear, the first release outside the items goes to SelectionRectManager as a first
	 * release and cannot close the menu; later releases may close it.
	 */
	boolean								firstMouseUp	= true;
	boolean								keyboardVisible	= false;
	KeyboardManager						keyboardManager	= new KeyboardManager();
	/**
	 * Edits editLine from keyboard buttons. Any of four backspace labels drops the last character,
	 * doing nothing on empty text. A clear label empties the text, and any other label is
	 * appended, so text 12 plus button 3 gives 123.
	 */
	ActionListener						kbListener		= new ActionListener()
														{
															@Override
															public void actionPerformed(ActionEvent evt)
															{

																Button btn = (Button) evt.getComponent();
																String digit = btn.getText();
																String str = editLine.getText();
																// Missing text is treated as empty so the string
																// operations below cannot fail.
																if (str == null)
																	str = "";
																if (digit.compareTo("\b") == 0 || digit.compareTo("<-") == 0 || digit.compareTo("\u2190") == 0 || digit.compareTo("?") == 0)
																{
																	if (str.length() > 0)
																		str = str.substring(0, str.length() - 1);
																}
																else if (digit.compareTo("clear") == 0 || digit.compareTo("C") == 0)
																	str = "";
																else
																	str = str + digit;
																editLine.setText(str);
															}
														};
	/**
	 * Menu entries in left-to-right drawing order; getIndex returns and selectedIndex stores
	 * positions in this vector.
	 */
	private Vector<IMiniMenuItem>		items			= new Vector<IMiniMenuItem>();
/**
 * Clone of the current selection, or null once an empty selection closes the menu. Its identity
 * also tells the callSerially block whether its results are stale.
 */
public INode[]							nodes			= null;
	private NumericSpinner				sp1				= new NumericSpinner();
	private Label						sp2				= new Label(" ");
	MathLabel							mathLabel		= null;
	/**
	 * True while a background search runs; calcDim and paint then size and draw the loading
	 * message instead of items.
	 */
	private boolean						waiting			= false;
	
	/** The index of the selected item. If no item is selected, it is -1. */
	private int							selectedIndex	= -1;

	/**
	 * Keyboard-mode parts built by showKeyboard. hideKeyboard removes the picture label, OK button
	 * and edit line and nulls them, so the next showKeyboard recreates them.
	 */
	private Image						nodePic			= null;
	private Label						editLine		= null;
	private Button						btnOK			= null;
	private Container					editLineBG		= null;
	private Label						nodePicLabel	= null;
	
	private SpringsPlacing				btnOKSP			= null;
	private SpringsPlacing				editLineSP		= null;

	private Container					kbContainer		= null;
	private Container					kbContainerBG	= null;

	private final int					gapLineToKB		= 0;

	private final int					gapOverEditLine	= 20;
	/**
	 * Size of the item strip from the last setRequiredSize.
	 */
	private int							maxHeight		=0;
	private int							totalWidth		=0;
/**
 * Tip of the pointer arrow, at the horizontal middle of the selection rectangle and on its top or
 * bottom edge.
 */
public int								originX, originY;
	/**
	 * True when the strip sits above the selection, false when below.
	 */
	public boolean						up;
	private final int					HMargin			=10;
	private final int					WMargin			=10;
	/**
	 * Height of the pointer triangle; the strip starts this far from the origin, and the same gap
	 * is used in hit-testing.
	 */
	private final int					arrowH			=15;
	
	private final int					editLineHeight	=50;

	private final String				loadingMsg		="Loading...";
	private final String				noAlgernativesMsg="No alternatives";


	/**
	 * Private; instances come from getMiniMenu. Children are placed by SpringsLayout, and the
	 * spinner gets step 1 and starting value 0.
	 */
	private MiniMenu(MathLabel mathLabel)
	{
		super();
		setLayout(new SpringsLayout());
		this.mathLabel = mathLabel;
		sp1.setStep(1);
		sp1.setMax(Double.MAX_VALUE);
		sp1.setMin(Double.MIN_VALUE);
		sp1.setValue(0);
		sp2.setUIID("TransparentLabel");
	}
	
	/**
	 * 
	 * The method gets two arrays. nodes are the selection and imps are the
	 * implementations that can be applied to more or less all nodes. The method
	 * selects the implementations that are relevant to the selection: an
	 * implementation is kept if it covers more than 80% of the selected nodes,
	 * where a chain node counts as covered if more than 80% of its sons are
	 * covered.
	 * 
	 * @param nodes
	 *            The selection
	 * @param imps
	 *            implementaitons
	 * @return The relevant implementations for the selection.
	 */
	public static FormulaImplementation[] selectImplementaitons(INode[] nodes, FormulaImplementation[] imps)
	{
		// Nothing to filter, so the input is returned as is; a null array stays null.
		if (imps == null || imps.length == 0 || nodes == null || nodes.length == 0)
		{
			return imps;
		}
		Vector<FormulaImplementation> res = new Vector<FormulaImplementation>();
		for (int i = 0; i < imps.length; i++)
		{
			int coveredCount = 0;
			for (int n = 0; n < nodes.length; n++)
			{
				// A directly covered node counts once; only uncovered chain nodes are checked son
				// by son.
				if (imps[i].assignment.isCovered(nodes[n].getID()))
				{
					coveredCount++;
				}
				else if (nodes[n] instanceof ChainOp)
				{
					ChainOp chain = (ChainOp) nodes[n];
					int coveredSons = 0;
					for (int s = 0; s < chain.sons.length; s++)
					{
						if (imps[i].assignment.isCovered(chain.sons[s].node.getID()))
						{
							coveredSons++;
						}
					}
					// Strict 80% test: a chain with 5 sons needs all 5 covered (5 > 4.0), and one
					// with 10 sons needs 9.
					if (coveredSons > chain.sons.length * 0.8)
						coveredCount++;
				}
			}
			// Same strict rule over the selection: with 2 nodes both must count (2 > 1.6), with 10
			// nodes 9 are needed.
			if (coveredCount > (nodes.length * 0.8))
			{
				res.add(imps[i]);
			}
		}

		// When nothing passes, an empty array is returned rather than null.
		FormulaImplementation[] a = new FormulaImplementation[res.size()];
		res.toArray(a);
		imps = a;
		return imps;
	}
	/**
	 * setRequiredSize must come before adjustPos, which reads the totalWidth and maxHeight it
	 * sets, here sized to the loading message.
	 */
	public void startWaiting()
	{
		waiting = true;
		setRequiredSize();
		adjustPos();
		AppManagerBase.getInstance().mathForm.showMiniMenu(this);
	}
	
	/**
	 * Back to item mode: the keyboard is removed, the size recomputed from items, the menu shown
	 * again, and the equation laid out and repainted.
	 */
	public void stopWaiting()
	{
		waiting = false;
		hideKeyboard();
		setRequiredSize();
		adjustPos();
		AppManagerBase.getInstance().mathForm.showMiniMenu(this);
		mathLabel.refreshLayout(mathLabel.equation.currentStage.getRoots());
		mathLabel.repaint();
		repaint();
	}
	
	public void setNodes(INode[] nodes)
	{
		// A null or empty selection closes the menu instead of searching.
		if (nodes == null || nodes.length == 0)
		{
			this.nodes = null;
			hideMe();
		}
		else
		{
			sumVisible = false;
			this.setFocusable(true);
			this.setVisible(true);
			this.setEnabled(true);

			// Old items, implementations and any SumCtrl are dropped before the new search starts.
			this.clear();
			this.adjustPos();
			((Form) AppManagerBase.getInstance().mathForm).revalidate();
			
			startWaiting();
			// A fresh array is stored on every call, so the identity check against current shows
			// whether another selection has replaced this one.
			this.nodes = MathEngine.cloneWithPos(nodes);
			final INode[] current = this.nodes;
			// The search runs off the UI thread and only fills the local found list; items and
			// formulaImps are changed later inside callSerially.
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final ReplaceOption[] options;
					final Vector<IMiniMenuItem> found = new Vector<IMiniMenuItem>();
					
					StringBuilder sb = new StringBuilder();
					sb.append("Start looking for MiniMenu for ");
					for (int i = 0; i < nodes.length; i++)
					{
						sb.append(nodes[i].toFlatString() + " ");
					}
					System.out.println(sb.toString());
					
					// Each MathInteractive option becomes one MiniMenuItem, placed ahead of any
					// formula or sum entry.
					options = MathInteractive.getOptions(nodes, mathLabel.equation);
					if (options != null)
					{
						for (int i = 0; i < options.length; i++)
						{
							found.addElement(new MiniMenuItem(options[i]));
						}
					}
					INode[] reps;
					FormulaImplementation[] formImps = FormulaBank.getInstance().canApplyTo(mathLabel.equation.currentStage.getRoots(), nodes);
					formImps = selectImplementaitons(nodes, formImps);
					if (formImps != null && formImps.length > 0)
					{
						// A single implementation is applied at once to a cloned root set and
						// shown as a direct replace option; several are grouped under one 64 by 64
						// FormulaMenuItem.
						if (formImps.length == 1)
						{
							reps = formImps[0].apply(MathEngine.cloneWithPos(mathLabel.equation.currentStage.getRoots()));
							ReplaceOption ro = new ReplaceOption(reps[0], mathLabel.equation.currentStage.getRoots(), reps);
							found.addElement(new MiniMenuItem(ro));
						}
						else
						{
							found.addElement(new FormulaMenuItem(new Dimension(64, 64), formImps));
						}
					}
					final FormulaImplementation[] foundImps = formImps;

					// A lone integer selection also gets a SumMenuItem, which splits the number
					// into a sum.
					if (nodes.length == 1 && nodes[0].isInt())
					{
						found.addElement(new SumMenuItem(new Dimension(48, 48), nodes[0]));
					}
					// Items are changed on the EDT so painting and hit-testing never see a
					// half-filled vector.
					Display.getInstance().callSerially(new Runnable()
					{
					@Override
					public void run()
					{
					// Results for a selection that was replaced or closed meanwhile are dropped.
					if (MiniMenu.this.nodes != current)
						return;
					items.addAll(found);
					formulaImps = foundImps;
					Dimension dim = calcDim();
					// If the strip is too wide and a single formula was shown as a direct option,
					// that item becomes the compact FormulaMenuItem. It follows the
					// MathInteractive options, so its index is options.length, or 0 without
					// options.
					if (tooWide(dim.getWidth()) && formulaImps != null && formulaImps.length == 1)
					{
						if (options != null)
							items.set(options.length, new FormulaMenuItem(new Dimension(64, 64), formulaImps));
						else
							items.set(0, new FormulaMenuItem(new Dimension(64, 64), formulaImps));
						dim = calcDim();
					}

					int n = 0;
					if (options != null)
					{
						n = options.length;
					}
					// Then the widest MathInteractive option is removed, one at a time, until the
					// strip fits. n counts the options still at the front, so formula and sum
					// items are never removed. Example: widths 120, 200, 80 with a 300 limit
					// remove the 200, leaving 200.
					while (tooWide(dim.getWidth()) && n > 0)
					{
						int widestInd = -1;
						int widest = 0;
						for (int i = 0; i < (n); i++)
						{
							if ((widestInd < 0) || (items.get(i).getSize().getWidth() > widest))
							{
								widest = items.get(i).getSize().getWidth();
								widestInd = i;
							}
						}
						items.remove(widestInd);
						dim = calcDim();
						n = n - 1;
					}

					setSize(dim);
					adjustPos();
					System.out.println("done");
					// stopWaiting recomputes the size from the trimmed items and shows the menu
					// again.
					stopWaiting();
					}
					});
				}
			});
			t.start();

		}
	} // setNodes()


	/**
	 * The only way to create a MiniMenu; the result is made focusable so it receives pointer
	 * input.
	 */
	public static MiniMenu getMiniMenu(MathLabel mathLabel)
	{
		MiniMenu mm = new MiniMenu(mathLabel);
		mm.setFocusable(true);
		return mm;
	}

	/**
	 * The strip goes above the selection when maxHeight plus 10 is less than the first node's y,
	 * otherwise below. It is centred on the selection midpoint. If it fits within 90% of the
	 * display but crosses an edge, it is moved to start or end one tenth of the display width from
	 * that edge. Example: display 1000, strip 400, origin 100 gives startX -100, moved to 100 with
	 * stopX 500.
	 */
	public void adjustPos()
	{
		int displayWidth = Display.getInstance().getDisplayWidth();

		up = true;
		if (nodes != null)
		{
			up = maxHeight + 10 < nodes[0].getDisplay().getY();
		}
		originX = SelectionRectManager.getMidRectX();
		if (up)
			originY = SelectionRectManager.getRectTop();
		else
			originY = SelectionRectManager.getRectBottom();
		startX = originX - totalWidth / 2;
		stopX = originX + totalWidth / 2;
		if (!tooWide(totalWidth))
		{
			if (startX < 0)
			{
				startX = displayWidth / 10;
				stopX = startX + totalWidth;
			}
			else if (stopX > displayWidth)
			{
				stopX = displayWidth - displayWidth / 10;
				startX = stopX - totalWidth;
			}
		}
	}

	/**
	 * Example: on a 1000 px wide display any width above 900 counts as too wide.
	 */
	boolean tooWide(int width)
	{
		return width > 0.9 * Display.getInstance().getDisplayWidth();
	}
	
	/**
	 * Returns a new array, so callers cannot change the order of items through it.
	 */
	IMiniMenuItem[] getMenuItems()
	{
		IMiniMenuItem[] a = new IMiniMenuItem[items.size()];
		items.toArray(a);
		return a;
	}

	/**
	 * Resets item state and removes SumCtrl children, walking backward so a removal does not shift
	 * indexes still to be visited; nodes and keyboard parts are left as they are.
	 */
	public void clear()
	{
		firstMouseUp = true;
		this.formulaImps = null;
		if (items != null)
		{
			items.removeAllElements();
		}
		for (int i = getComponentCount() - 1; i >= 0; i--)
		{
			Component c = getComponentAt(i);
			if (c instanceof SumCtrl)
			{
				removeComponent(c);
			}
		}
		selectedIndex = -1;
	} // clear

	/**
	 * Coordinates are made relative to this container before hit-testing. The press also goes to
	 * SelectionRectManager, so the selection rectangle can be worked through the menu.
	 */
	@Override
	public void pointerPressed(int x, int y)
	{
		super.pointerPressed(x, y);
		x -= getAbsoluteX(); y -= getAbsoluteY();
		System.out.println("MiniMenu - pointerPressed");
		selectedIndex = getIndex(x, y);

		SelectionRectManager.onMouseDown(x, y, mathLabel);
		
		repaint();
	}

	@Override
	public void pointerReleased(int x, int y)
	{
		super.pointerReleased(x, y);
		x -= getAbsoluteX(); y -= getAbsoluteY();
		System.out.println("MiniMenu - PointerReleased");
		selectedIndex = getIndex(x, y);
		System.out.println("selectedIndex = " + selectedIndex);
		// A release outside the items goes to SelectionRectManager; after the first such release,
		// a false result clears the drawers and closes the menu.
		if (selectedIndex == -1)
		{
			if (firstMouseUp)
			{
				SelectionRectManager.onMouseUp(true, x, y, mathLabel);
				firstMouseUp = false;
			}
			else if (!SelectionRectManager.onMouseUp(false, x, y, mathLabel))
			{
				DrawerManager.clear();
				hideMe();
			}
		}
		else
		{
			// A release over an item runs that item's action.
			OnChosen(items.get(selectedIndex));
		}

	}

	/**
	 * Repaints only when the highlighted index changes, so dragging within one item costs no
	 * redraw.
	 */
	@Override
	public void pointerDragged(int x, int y)
	{
		x -= getAbsoluteX(); y -= getAbsoluteY();
		int indexBefore = selectedIndex;
		selectedIndex = getIndex(x, y);
		SelectionRectManager.onMouseMove(x, y, mathLabel);
		if (selectedIndex != indexBefore)
		{
			repaint();
		}
	}

	/**
	 * Returns -1 outside the band from arrowH to arrowH plus maxHeight plus HMargin away from
	 * originY, on the side set by up, or outside startX to stopX. Inside, it walks items from
	 * startX adding widths: with widths 60 and 80 from startX 100, x 150 gives 0 and x 170 gives
	 * 1.
	 */
	private int getIndex(int x, int y)
	{
		if (up)
		{
			if (y > originY - arrowH || y < originY - arrowH - maxHeight - HMargin)
				return -1;
		}
		else
		{
			if (y < originY + arrowH || y > originY + arrowH + maxHeight + HMargin)
				return -1;
		}
		if (x < startX || x > stopX)
			return -1;

		int currX = startX;
		for (int i = 0; i < items.size(); i++)
		{
			int w = items.get(i).getSize().getWidth();
			if (x < currX + w)
				return i;
			currX = currX + w;
		}
		return -1;
	}

	/**
	 * Switches to keyboard mode and needs nodes to be non-null. The first selected node is drawn
	 * at double scale, the current question's keyboard is loaded (Basic_XX2YZ when there is no
	 * question), and the OK button and edit line are added.
	 */
	public void showKeyboard()
	{
		nodePic = nodes[0].getDisplay().drawToImage(EquationLayout.getMiniMenuFontOffset(), 2.0f, 2.0f, EquationLayout.getMiniMenuBG(), EquationLayout.getMiniMenuTextColor()).image;

		enumMathPackage mathPackage = MathSession.getMathPackage();
		// With no math package set, the first one in enumMathPackage.values is chosen and read
		// back.
		if (mathPackage == null)
		{
			MathSession.setMathPackage(enumMathPackage.values[0]);
			mathPackage = MathSession.getMathPackage();
		}

		kbContainer = new Container(new SpringsLayout());
		kbContainerBG = new Container(new SpringsLayout());
		kbContainerBG.setUIID("TransparentLabel");
		Style style = kbContainerBG.getUnselectedStyle();
		style.setBackgroundType(Style.BACKGROUND_IMAGE_SCALED);
		style.setBgImage(Utils.loadImage("/keyboard-bg.png").image, true);
		// The keyboard background is rebuilt on every call, and the keyboard sits inside it on
		// fixed 25-unit springs.
		addComponent(new SpringsPlacing(kbContainerBG, Spring.Centered, null, new Spring(arrowH * 4, 0), new Spring(40, 0), null, new Spring(0, 0)), kbContainerBG);
		
		kbContainerBG.addComponent(new SpringsPlacing(kbContainer,
																		new Spring(0, 25.0f),
																		new Spring(0,25.0f),
																		null,
																		null,
																		new Spring(0,25.0f),
																		new Spring(0,25.0f)), 
																		kbContainer);

		if (MathSession.getCurrentQuestion() != null)
		{
			keyboardManager.loadSolverKeyboard(kbContainer, kbListener,
					((Form) AppManagerBase.getInstance().mathForm),
					MathSession.getCurrentQuestion().keyboard, false);
		}
		else
		{
			keyboardManager.loadSolverKeyboard(kbContainer, kbListener,
					((Form) AppManagerBase.getInstance().mathForm),
					enumKeyboardType.Basic_XX2YZ, false);
		}
		
		// Picture label, OK button and edit line are created when missing; they and the keyboard
		// background, which is rebuilt on every call, are removed again by hideKeyboard.
		if (nodePicLabel == null)
		{
			nodePicLabel = new Label(nodePic);
			nodePicLabel.setUIID("TransparentLabel");
			Style lblStyle = nodePicLabel.getUnselectedStyle();
			nodePicLabel.setSelectedStyle(lblStyle);
			nodePicLabel.setPressedStyle(lblStyle);
			lblStyle.setBackgroundType(Style.BACKGROUND_IMAGE_SCALED);
			lblStyle.setBgImage(nodePic, true);
			nodePicLabel.setPreferredH(nodePic.getHeight());
			nodePicLabel.setPreferredW(nodePic.getWidth());
			addComponent(new SpringsPlacing(nodePicLabel,
																			new Spring(0f, HMargin).setAnchor(kbContainerBG, enumAnchorType.LEFT),
																			null,
																			null,
																			null,
																			null,
																			new Spring(0f, 0).setAnchor(kbContainerBG, enumAnchorType.TOP)),
																			nodePicLabel);
		}
		
		if (btnOK == null)
		{
			btnOK = new Button(Utils.loadImage("/tick.png").image.scaledSmallerRatio(48, 48));
			btnOK.setUIID("TransparentLabel");
			btnOKSP = new SpringsPlacing(btnOK,	
													null,
													null,
													new Spring(0, 75.0f),
													new Spring(0,50.0f),
													new Spring(0, 0f).setAnchor(kbContainerBG, enumAnchorType.RIGHT),
													new Spring(0f, 0f).setAnchor(kbContainerBG, enumAnchorType.TOP));
			// Parses the typed text and puts its first node in place of the selected node in the
			// live equation after saving the roots as a step, then removes the menu from its
			// parent.
			btnOK.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					String txt = editLine.getText(); 
					INode[] nodesParsed = NodeParser.Parse(txt);
					INode newNode = null;
					if (nodesParsed != null && nodesParsed.length > 0)
					{
						newNode = nodesParsed[0]; 
					}

					
				// Looked up by ID in the live equation because nodes holds clones with positions,
				// not the equation's own nodes.
				INode node = MathSession.getNodeFromID(nodes[0].getID(), mathLabel.equation);
					mathLabel.equation.saveRootsForStep();
					mathLabel.equation.replace(newNode, node);
					mathLabel.refreshLayout(mathLabel.equation.currentStage.getRoots());
					setVisible(false);
					getParent().removeComponent(AppManagerBase.getInstance().mathForm.getMiniMenu());
					mathLabel.repaint();
					mathLabel.mathSpringBack();
				}
			});
			addComponent(btnOKSP, btnOK);
		}
		
		if (editLine == null)
		{
			editLine = new Label(" ");
			Style editLineStyle = editLine.getUnselectedStyle();
			editLine.setSelectedStyle(editLineStyle);
			editLine.setPressedStyle(editLineStyle);
			editLine.setDisabledStyle(editLineStyle);
			editLineStyle.setFont(MathFontManager.getFont(enumDeviceSize
					.getMathFontNum()).font);
			// The edit line sits between the picture label and the OK button, anchored to their
			// edges and to the top of the keyboard background.
			editLineSP = new SpringsPlacing(editLine,
																			new Spring(0, 25.0f).setAnchor(nodePicLabel, enumAnchorType.RIGHT),
																			null,
																			null,
																			new Spring(0, 50.0f),
																			new Spring(0, HMargin).setAnchor(btnOK, enumAnchorType.LEFT),
																			new Spring(0, 0f).setAnchor(kbContainerBG, enumAnchorType.TOP));
			addComponent(editLineSP, editLine);

		}

		// paint reads this flag to draw the keyboard panel instead of the item strip.
		keyboardVisible = true;
		revalidate();

	} // showKeyboard

	/**
	 * Does nothing unless the keyboard background is a child, so repeated calls, as from
	 * stopWaiting, are harmless.
	 */
	public void hideKeyboard()
	{
		keyboardVisible = false;
		if (kbContainerBG != null && this.contains(kbContainerBG))
		{
			this.removeComponent(kbContainerBG);
			if (nodePicLabel != null && this.contains(nodePicLabel))
				this.removeComponent(nodePicLabel);
			if (btnOK != null && this.contains(btnOK))
				this.removeComponent(btnOK);
			if (editLine != null && this.contains(editLine))
				this.removeComponent(editLine);
			nodePicLabel = null;
			btnOK = null;
			editLine = null;
			revalidate();
		}
	} // hideKeyboard

	/**
	 * Needs a parent. The menu removes itself, then the equation is laid out again from the
	 * current stage so it redraws without the menu.
	 */
	private void hideMe()
	{
		sumVisible = false;
		this.setVisible(false);
		getParent().removeComponent(this);
		mathLabel.refreshLayout(mathLabel.equation.currentStage.getRoots());
		mathLabel.repaint();
	}

	/**
	 * Dispatches on the item's type; items that match none of the four types do nothing.
	 */
	private void OnChosen(IMiniMenuItem item)
	{
		if (item instanceof EditMenuItem)
		{
			boolean globalEdit = false;
			if (globalEdit)
			{
				hideMe();
				AppManagerBase.getInstance().mathForm
						.globalEdit(false);
			}
			else
			{
				// The equation is animated so the bottom centre of the first selected node moves
				// toward the menu's horizontal middle, and the Runnable opens the keyboard once
				// the animation ends.
				Point pTarget = new Point(getWidth() / 2, new Spring(
						arrowH*4f, 0).subtract(new Spring(0,
						85f)).getLengthY(this, null));
				Point pNodeButtom = new Point((int) (nodes[0].getDisplay()
						.getX() + nodes[0].getDisplay().getWidthBruto() / 2f),
						(int) nodes[0].getDisplay().getBottom());
				

				Runnable r = new Runnable()
				{
					public void run()
					{
						MiniMenu mm = (MiniMenu) AppManagerBase.getInstance().mathForm.getMiniMenu();
						mm.showKeyboard();
						MiniMenu.this.repaint();
					}
				};
				AnimationManager
						.AnimateMathTo(mathLabel.mathPivot,
								mathLabel.mathPivot.add(pTarget
										.subtract(pNodeButtom)), this.mathLabel,
										((Form) (Form) AppManagerBase.getInstance().mathForm), r);

			}
		}
		else if (item instanceof MiniMenuItem)
		{
			// The change is applied to a draft. Each from node is found by ID in the draft and
			// replaced by a clone of the to node at the same index, so from and to are paired by
			// position.
			MiniMenuItem mmi = (MiniMenuItem) item;
			mathLabel.createDraft();
			mathLabel.draft.saveRootsForStep(true);
			if (Utils.isDebug())
				MathVerifier.checkPointers(mathLabel.draft.currentStage.getRoots()[0]);
			for (int i = 0; i < mmi.option.from.length; i++)
			{
				INode from = mathLabel.draft.find(mmi.option.from[i].getID());
				mathLabel.draft.replace(mmi.option.to[i].Clone(), from);
			}
			if (Utils.isDebug())
				MathVerifier.checkPointers(mathLabel.draft.currentStage.getRoots()[0]);
			hideMe();
			
			MathSession.updateAndAnimate(true,mathLabel);
		}
		else if (item instanceof FormulaMenuItem)
		{
			// The whole implementation group goes to the math form, and the menu closes.
			FormulaImplementation[] imp = ((FormulaMenuItem) item).imps;

			AppManagerBase.getInstance().mathForm.showFormulas(imp);
			hideMe();
			mathLabel.mathSpringBack();
		}
		else if (item instanceof SumMenuItem)
		{
			// SumCtrl starts at the selected integer. On its action the node becomes Plus(leftVal,
			// val minus leftVal), so val 7 with leftVal 3 gives 3 + 4.
			final SumMenuItem smi = (SumMenuItem) item;
			NumType num = ((Num) smi.node).GetNumTypeValue();
			final SumCtrl sc = new SumCtrl((int) num.Value);
			addComponent(new SpringsPlacing(sc, Spring.Centered, Spring.Centered, null, null, null, null), sc);
			sc.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					MiniMenu mm = (MiniMenu) AppManagerBase.getInstance().mathForm.getMiniMenu();
					mm.removeComponent(sc);
					mathLabel.equation.saveRootsForStep(true);
					mathLabel.equation.replace(new Plus(new Num(sc.leftVal),
							new Num(sc.val - sc.leftVal)), smi.node);
					hideMe();
					mathLabel.mathSpringBack();
				}
			});
			sumVisible = true;
			revalidate();
		}
	} // OnChosen

	/**
	 * Stores the strip size that adjustPos, getIndex and paint read.
	 */
	private void setRequiredSize()
	{
		Dimension dim = calcDim();
		totalWidth = dim.getWidth();
		maxHeight = dim.getHeight();
	}
	
	/**
	 * Loading and empty cases take the message size in the label font. Otherwise widths add up and
	 * the height is the tallest item, and each item is stretched to that height, so this call
	 * changes item sizes. Example: 60x40 and 80x50 give 140x50.
	 */
	private Dimension calcDim()
	{
		int requiredWidth = 0;
		int requiredHeight = 0;
		if (waiting)
		{
			Font font = enumDeviceSize.getLabelFont().font;
			requiredWidth = font.stringWidth(loadingMsg);
			requiredHeight = font.getHeight();
		}
		else
		{
			if (items == null || items.isEmpty())
			{
				Font font = enumDeviceSize.getLabelFont().font;
				requiredWidth = font.stringWidth(noAlgernativesMsg);
				requiredHeight = font.getHeight();
			}
			for (int i = 0; i < items.size(); i++)
			{
				IMiniMenuItem item = (items.get(i));
				Dimension d = item.getSize();
				requiredWidth = requiredWidth + d.getWidth();
				if (requiredHeight < d.getHeight())
				{
					requiredHeight = d.getHeight();
				}
			}
			for (int i = 0; i < items.size(); i++)
			{
				IMiniMenuItem item = (items.get(i));
				Dimension d = item.getSize();
				item.setSize(new Dimension(d.getWidth(), requiredHeight));
			}			
		}
		return new Dimension(requiredWidth, requiredHeight);
	}

	/**
	 * In keyboard mode a rounded panel runs from just above the edit line or picture to the
	 * display bottom, with an arrow at its top centre. It is drawn before the children so they
	 * appear on top.
	 */
	@Override
	public void paint(Graphics g)
	{
		if (keyboardVisible)
		{
			int fx = kbContainerBG.getX();
			int tx = kbContainerBG.getX() + kbContainerBG.getWidth();
			int fy = Math.min(editLine.getY() - HMargin, nodePicLabel.getY() - HMargin);
			int ty = Display.getInstance().getDisplayHeight();
			g.setColor(EquationLayout.getMiniMenuBG());
			g.fillRoundRect(fx, fy, tx - fx, ty - fy, 2 * HMargin,
					2 * HMargin);
			g.setColor(EquationLayout.getMiniMenuFG());
			g.drawRoundRect(fx, fy, tx - fx, ty - fy, 2 * HMargin,
					2 * HMargin);
			int mx = getWidth() / 2;
			g.fillTriangle(mx, fy - arrowH, mx - arrowH, fy,
					mx + arrowH, fy);
		}
		
		super.paint(g);

		// The item strip, its arrow and its contents are drawn after the children, and only when
		// neither the keyboard nor a SumCtrl is shown.
		if (!keyboardVisible && !sumVisible)
		{

			// Same band as getIndex: above the origin when up, otherwise below it past the arrow
			// and margin.
			int startY = originY - arrowH - maxHeight - HMargin;
			if (!up)
				startY = originY + arrowH + HMargin;

			g.setColor(EquationLayout.getMiniMenuBG());
			g.fillRoundRect(startX - HMargin, startY - HMargin, totalWidth + 2 * HMargin,
					maxHeight + 2 * HMargin, HMargin, HMargin);
			g.setColor(EquationLayout.getMiniMenuFG());
			g.drawRoundRect(startX - HMargin, startY - HMargin, totalWidth + 2 * HMargin,
					maxHeight + 2 * HMargin, HMargin, HMargin);
			if (up)
			{
				g.fillTriangle(originX, originY, originX - arrowH, originY - arrowH, originX + arrowH,
						originY - arrowH);
			}
			else
			{
				g.fillTriangle(originX, originY, originX - arrowH, originY + arrowH, originX + arrowH,
						originY + arrowH);
			}
			
			if (waiting)
			{
				g.setColor(0xffffff);
				g.setFont(enumDeviceSize.getLabelFont().font);
				g.drawString(loadingMsg, startX, startY);
			}
			else
			{
				if (items == null || items.isEmpty())
				{
					g.setColor(0xffffff);
					g.setFont(enumDeviceSize.getLabelFont().font);
					g.drawString(noAlgernativesMsg, startX, startY);
				}
				else
				{
					int currX = startX;
					for (int i = 0; i < items.size(); i++)
					{
						IMiniMenuItem item = items.get(i);
						item.paint(g, currX, startY);
						if (selectedIndex == i)
						{
							g.setColor(0x3030ff);
							// The selected item gets a translucent blue overlay, alpha 100, over
							// the full strip height.
							g.fillRect(currX, startY, item.getSize().getWidth(), maxHeight, (byte) 100);
						}
						// A separator line is drawn before every item except the first.
						if (i != 0)
						{
							g.setColor(EquationLayout.getMiniMenuTextColor());
							g.drawLine(currX, startY + HMargin / 2, currX, maxHeight + startY - HMargin / 2);
						}
						currX = currX + item.getSize().getWidth();
					}
				}
			}
		}
	}

}
