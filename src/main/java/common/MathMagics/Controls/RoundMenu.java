/*
 * Shows a circular menu around an equality sign, and then an on-screen keyboard that applies one
 * operation to both sides of the equation. setNode centres the ring under an Eq node and fills it
 * with four operator items. paint draws a ring image with the items spaced evenly on a circle, and
 * the pointer handlers map a touch to an item index by its angle around the centre. Choosing an
 * operator moves the equation by animation, then opens the keyboard. OK applies the typed
 * expression to both sides and rebuilds the display. setNode must run first, because xEq and yEq
 * anchor all hit testing.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Font;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.plaf.UIManager;
import com.codename1.ui.util.EventDispatcher;

import common.AppManager.AppManagerBase;
import common.Controls.Input.BuilderListItem;
import common.Controls.Input.EquationsPanel;
import common.Controls.Input.enumInputPattern;
import common.Database.PadLogger;
import common.Database.enumKeyboardType;
import common.Display.KeyboardManager;
import common.Display.MathFontManager;
import common.Display.Point;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Sound;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Engine.Equation;
import common.Engine.MathEngine;
import common.MathDisplay.BinaryOpDisplay;
import common.MathDisplay.EqDisplay;
import common.MathMagics.Display.AnimationManager;
import common.MathMagics.Display.MathSession;
import common.MathMagics.Engine.InteractiveGUI;
import common.MathNodes.Eq;
import common.MathNodes.Frac;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.Op;
import common.MathNodes.Plus;
import common.MathNodes.TimesFracChain;
import common.Utilities.MathLib;
import common.Utilities.PointF;
import common.Utilities.Utils;

import java.util.Vector;

public class RoundMenu extends Container {

	public static Font miniMenuFont = null;

	private Label lblOp;

	/**
	 * Operator chosen on the ring; it is set in the animation callback and read by OK to pick
	 * which node wraps each side.
	 */
	private Op opClicked;

	public boolean up;

	/**
	 * Ring centre in this container's coordinates, set by setNode; every distance and angle test
	 * is measured from here.
	 */
	public int xEq;

	public int yEq;

	private EquationsPanel editLine = null;

	private Button btnOK = null;

	private SpringsPlacing btnOKSP = null;

	private SpringsPlacing editLineSP = null;

	Button btnClose = null;

	/**
	 * Added to lineHeight to set how far above the keyboard's start the equality sign is moved by
	 * the animation.
	 */
	private int gapOverEditLine = 100;

	/**
	 * The first release that lands in the ring's hole is ignored; a later one removes the menu
	 * from its parent.
	 */
	boolean firstMouseUp = true;

	boolean keyboardVisible = false;

	KeyboardManager keyboardManager = new KeyboardManager();

	/**
	 * Handles keyboard keys: E, Enter and New are ignored, and any other key text goes into the
	 * selected edit-line item, first creating and selecting an item when none is selected.
	 */
	ActionListener kbListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent evt) {

			Button btn = (Button) evt.getComponent();

			String digit = btn.getText();

			if ((digit.compareTo("E") == 0) || (digit.compareTo("Enter") == 0) || (digit.compareTo("New") == 0)) {
				return;
			}

			// With nothing selected, a panel holding at most one component gets a fresh item
			// through addBeforeLast; index 0 is then selected either way.
			if (editLine.getSelectedIndex() < 0) {
				// an item wasn't selected in edit panel

				if (editLine.getComponentCount() <= 1) {
					// there are no items when current item was unselected

					BuilderListItem li = new BuilderListItem(editLine, null, null, null, enumInputPattern.Default,
							enumDeviceSize.getMathFontNum());
					// Revalidating on each item change lets the menu lay out again as the typed
					// expression changes size.
					li.addChangedListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							revalidate();
						}
					});

					editLine.addBeforeLast(1, li);
				}

				editLine.setSelectedIndex(0);

				editLine.repaint();
			}

			BuilderListItem li = editLine.getSelectedItem();

			if (digit.equalsIgnoreCase("<-") || digit.equalsIgnoreCase("\u2190") || digit.equalsIgnoreCase("back")) {
				// backspace on an empty item removes the item itself
				if (li.isEmpty()) {
					editLine.removeSelected();
					return;
				}
			}

			// A rejected key plays the error sound; an accepted key only rechecks and logs whether
			// the edit line forms a valid operand.
			if (!li.addIfPossible(digit)) {
				Sound.error();
			} else {

				boolean correctEquations = isEquationSetOK();

				PadLogger.debug("kbListener - equations are " + (correctEquations ? "OK" : "wrong"));

				PadLogger.debug("kbListener - exiting");
			}

		}

	};

	/**
	 * Menu entries in angular order: item i sits at i/size of a full turn, so the order fixes each
	 * item's position.
	 */
	private Vector<IRoundMenuItem> items = new Vector<IRoundMenuItem>();

	public INode node = null;

	public MathLabel mathLabel = null;

	Container kbContainer = null;

	Container kbContainerBG = null;

	SpringsPlacing kbBGSP = null;

	int lineHeight = 100;

	/**
	 * -1 means no item lies under the pointer.
	 */
	private int selectedIndex = -1;

	/**
	 * Close listeners; the event source is null after OK or the close button, and this menu after
	 * a release outside the ring or a simplify.
	 */
	private EventDispatcher dispatcher = new EventDispatcher();

	/**
	 * Distance from the centre to where each item is drawn; a touch only selects an item when its
	 * distance lies between MinR and MaxR.
	 */
	private final float radius = 100;

	private final float MinR = 50;

	private final float MaxR = 150;

	/**
	 * The keyboard is built and detached at once, so the menu starts in ring mode with
	 * keyboardVisible false.
	 */
	public RoundMenu(MathLabel mathLabel) {
		super();

		setLayout(new SpringsLayout());

		this.mathLabel = mathLabel;

		createKeyboard();

		hideKeyboard();
	}

	/**
	 * Wraps the edit line's roots in a temporary Equation, clears null roots, splits roots if
	 * needed and builds chains. The result is true only when exactly one root remains and it is
	 * not an equality. A null root list gives false, and so does any input that leaves an equality
	 * sign or several roots.
	 */
	private boolean isEquationSetOK() {
		boolean result = false;

		INode[] editedRoot = editLine.getRoots();

		if (editedRoot != null) {
			Equation eq = new Equation(editedRoot, null);

			// Because of the &&, splitting runs only if clearing succeeded.
			boolean correct = MathEngine.clearNullRoots(eq);
			correct = correct && MathEngine.splitRootsIfNeeded(eq, null);

			if (correct) {
				for (int i = 0; i < eq.currentStage.getRoots().length; i++) {
					MathEngine.buildChains(eq.currentStage.getRoots()[i], eq.currentStage.getRoots(), true, true);
				}

				if (eq.currentStage.getRoots().length == 1 && (!eq.currentStage.getRoots()[0].isEqualityOp())) {
					result = true;
				}
			}

		}

		return result;
	}

	/**
	 * Assembles the keyboard panel: keys in a background container, the operator label on the
	 * left, the close button on the right, the edit line between them and OK just left of close.
	 * showKeyboard calls this each time it opens, so these fields point to new components after
	 * every opening.
	 */
	private void createKeyboard() {

		kbContainer = new Container(new SpringsLayout());

		kbContainerBG = new Container(new SpringsLayout());

		if (Utils.useStyle) {
			kbContainerBG.setUIID("TextArea");
		} else {
			kbContainerBG.setUIID("TransparentLabel");
			Style style = Utils.getStyleAllModes(kbContainerBG);
			style.setBackgroundType(Style.BACKGROUND_IMAGE_SCALED);
			style.setBgImage(Utils.loadImage("/keyboard-bg.png").image, true);
		}

		kbBGSP = new SpringsPlacing(kbContainerBG, Spring.Centered, null, new Spring(60, 0), new Spring(40,
				lineHeight + 25), null, Spring.Zero);

		kbContainerBG.addComponent(new SpringsPlacing(kbContainer, new Spring(0, 25), new Spring(0, lineHeight + 50),
				null, null, new Spring(0, 25), new Spring(0, 25)), kbContainer);

		// The key layout follows the current question's keyboard type, falling back to Basic_XYZT
		// when no question is active.
		keyboardManager.loadSolverKeyboard(kbContainer, kbListener, (Form) AppManagerBase.getInstance().mathForm, (MathSession.getCurrentQuestion() != null) ? MathSession
				.getCurrentQuestion().keyboard
				: enumKeyboardType.Basic_XYZT, false);

		lblOp = new Label(" ");

		lblOp.setUIID("TransparentLabel");
		lblOp.getUnselectedStyle().setFont(MathFontManager.getFont(enumDeviceSize.getMathFontNum()).font);

		// The operator symbol is shown in the math font, aligned with the keys' left edge, so that
		// the row reads as operator then operand.
		kbContainerBG.addComponent(new SpringsPlacing(lblOp, new Spring(0, 0).setAnchor(kbContainer, enumAnchorType.LEFT),
				null, new Spring(0, 50), new Spring(0, lineHeight),
				null, new Spring(0, 25).setAnchor(kbContainer, enumAnchorType.TOP)),
				lblOp);

		btnClose = new Button(" ");

		if (Utils.useStyle) {
			btnClose.setUIID("Button");
		} else {
			btnClose.setUIID("TransparentLabel");
			btnClose.setIcon(Utils.loadImage("/x-close.png").image);
			btnClose.setPressedIcon(Utils.loadImage("/x-close-sel.png").image);
		}

		// Cancelling makes no replacement: it hides the keyboard, springs the equation back and
		// notifies listeners with a null source.
		btnClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				hideKeyboard();

				mathLabel.repaint();

				mathLabel.mathSpringBack();

				dispatcher.fireActionEvent(new ActionEvent(null));

			}

		});

		kbContainerBG
				.addComponent(new SpringsPlacing(btnClose, null, new Spring(0, 0), new Spring(0, lineHeight),
						new Spring(0, lineHeight), new Spring(0, 0), null), btnClose);

		editLine = new EquationsPanel(1, (Form) AppManagerBase.getInstance().mathForm, 0, false);
		editLine.setPrompt(UIManager.getInstance().localize("on both sides", "on both sides"));

		editLineSP = new SpringsPlacing(editLine,// 编辑区
				new Spring(0, 0).setAnchor(lblOp, enumAnchorType.RIGHT), // 紧贴于Op区的右边
				null, null, new Spring(0, lineHeight),
				new Spring(0, 75).setAnchor(btnClose, enumAnchorType.LEFT),
				new Spring(0, 25).setAnchor(kbContainer, enumAnchorType.TOP));

		btnOK = new Button("OK");

		btnOK.setUIID("KBGreen");

		// OK is centred vertically on the edit line and placed against the close button's left
		// edge; its size spring uses the smaller of lineHeight and 75.
		btnOKSP = new SpringsPlacing(btnOK, null, new Spring(0, 0).setAnchor(editLine, enumAnchorType.CENTER_TO_CENTER_Y), new Spring(
				0, 75), new Spring(0, Math.min(lineHeight, 75)), new Spring(0, 0).setAnchor(btnClose, enumAnchorType.LEFT), null);

		btnOK.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {

				// An invalid operand leaves the keyboard open and changes nothing.
				boolean correctEquations = isEquationSetOK();
				if (!correctEquations) {
					return;
				}

				// Each side is cloned and wrapped with the operator and a fresh-ID copy of the
				// operand, and the result replaces that side. For example, x+1=5 with Minus and
				// typed 1 becomes (x+1)-1=5-1.
				INode nodeEdited = editLine.getRoots()[0];

				if (opClicked == Op.Plus) {
					mathLabel.equation.replace(new Plus(node.GetLeft().Clone(), nodeEdited.CloneNewID()),
							node.GetLeft());
					mathLabel.equation.replace(new Plus(node.GetRight().Clone(), nodeEdited.CloneNewID()),
							node.GetRight());
				} else if (opClicked == Op.Minus) {
					mathLabel.equation.replace(new Minus(node.GetLeft().Clone(), nodeEdited.CloneNewID()),
							node.GetLeft());
					mathLabel.equation.replace(new Minus(node.GetRight().Clone(), nodeEdited.CloneNewID()),
							node.GetRight());
				} else if (opClicked == Op.Times) {
					mathLabel.equation.replace(
							TimesFracChain.createTimes(node.GetLeft().Clone(), nodeEdited.CloneNewID()), node.GetLeft());
					mathLabel.equation.replace(TimesFracChain.createTimes(node.GetRight().Clone(), nodeEdited
							.CloneNewID()), node.GetRight());
				} else if (opClicked == Op.Frac) {
					mathLabel.equation.replace(new Frac(node.GetLeft().Clone(), nodeEdited.CloneNewID()), node
							.GetLeft());
					mathLabel.equation.replace(new Frac(node.GetRight().Clone(), nodeEdited.CloneNewID()), node
							.GetRight());
				}

				// Chains are rebuilt and bogus ones removed, so the new nodes join the surrounding
				// operations before the font is refitted and the layout refreshed.
				MathEngine.buildChains(mathLabel.equation, true, false);
				MathEngine.removeBogusChains(mathLabel.equation);

				mathLabel.bestFitFont(mathLabel.equation);

				mathLabel.refreshLayout(mathLabel.equation.currentStage.getRoots());

				mathLabel.repaint();

				hideKeyboard();

				mathLabel.repaint();

				mathLabel.mathSpringBack();

				dispatcher.fireActionEvent(new ActionEvent(null));

			}

		});

		kbContainerBG.addComponent(btnOKSP, btnOK);

		kbContainerBG.addComponent(editLineSP, editLine);

	}

	/**
	 * Returns Plus, Minus, Times and Frac in that order, which puts them right, below, left and
	 * above the centre, since screen y grows downward. The root argument is not read.
	 */
	static IRoundMenuItem[] getOptions(INode root) {

		final Op[] ops = new Op[] { Op.Plus, Op.Minus, Op.Times, Op.Frac };

		IRoundMenuItem[] arr = new IRoundMenuItem[ops.length];

		arr[0] = new OpRoundMenuItem(ops[0]);

		arr[1] = new OpRoundMenuItem(ops[1]);

		arr[2] = new OpRoundMenuItem(ops[2]);

		arr[3] = new OpRoundMenuItem(ops[3]);

		return arr;

	}

	/**
	 * Only an equality node is accepted. Its items are replaced, and the ring is centred on the
	 * sign: node x plus the left side's full width plus half the operator width. For example, x
	 * 100, left width 60 and sign width 20 give xEq 170. yEq sits a third of a font height below
	 * the row's upper part. Otherwise the method returns false with items untouched, though
	 * keyboardVisible is reset in both cases.
	 */
	public boolean setNode(INode node) {

		boolean result = false;

		keyboardVisible = false;

		if ((node != null) && (node.isEqualityOp())) {
			setFocusable(true);
			items.clear();
			this.node = node;

			Eq eq = (Eq) node;

			// the menu is centred under the equality sign
			float x = eq.getDisplay().getX();
			float leftEdge = eq.GetLeft().getDisplay().getWidthBruto() + x;
			this.xEq = (int) (leftEdge + ((EqDisplay) eq.getDisplay()).getOpWidth() / 2);
			this.yEq = (int) (eq.getDisplay().getY() + eq.getDisplay().getHeightOverRowBruto()) + (MathFontManager
					.getFont(eq.getDisplay().getFontNum())).getHeight() / 3;

			IRoundMenuItem[] mItems = getOptions(this.node);
			for (int i = 0; i < mItems.length; i++) {
				this.items.add(mItems[i]);
			}

			result = true;
		}

		return result;
	}

	MiniMenuItem[] getMenuItems() {
		MiniMenuItem[] anArray = new MiniMenuItem[items.size()];
		items.copyInto(anArray);
		return anArray;
	}

	/**
	 * Resetting the selection together with the list keeps a stale index from pointing past the
	 * end.
	 */
	public void clear() {
		this.items.removeAllElements();
		selectedIndex = -1;
	}

	public void add(IRoundMenuItem item) {
		this.items.add(item);
	}

	@Override
	public void pointerPressed(int x, int y) {

		super.pointerPressed(xEq, yEq);

		System.out.println("RoundMenu - pointerPressed");

		selectedIndex = getIndex(x, y);

		repaint();

	}

	/**
	 * The hole inside MinR also counts as inside; only points at MaxR or farther are outside.
	 */
	private boolean isInside(int x, int y) {
		final PointF centerPoint = new PointF(xEq, yEq);

		final double dist = centerPoint.dist(new PointF(x, y));

		return dist < MaxR;
	}

	public void addCloseEventListener(ActionListener listener) {
		dispatcher.addListener(listener);
	}

	@Override
	public void pointerReleased(int x, int y) {

		super.pointerReleased(xEq, yEq);

		// A release beyond the outer edge of the ring closes the keyboard and notifies close listeners with this
		// menu as the source.
		if (!isInside(x, y)) {
			hideKeyboard();

			dispatcher.fireActionEvent(new ActionEvent(this));
		} else {

			System.out.println("RoundMenu - PointerReleased");

			selectedIndex = getIndex(x, y);

			System.out.println("selectedIndex = " + selectedIndex);

			// Here -1 can only mean the release fell inside MinR, since points at MaxR or beyond
			// were handled above.
			if (selectedIndex == -1) {
				if (firstMouseUp) {
					firstMouseUp = false;
				} else {

					// Removing itself from its parent ends the menu without firing the close
					// listeners.
					setVisible(false);

					getParent().removeComponent(this);

					mathLabel.repaint();

				}
			} else {
				OnChosen(items.get(selectedIndex));
			}
		}
	}

	/**
	 * Repaints only when the pointer moves to a different item or off the band, not on every move
	 * event.
	 */
	@Override
	public void pointerDragged(int x, int y) {

		super.pointerDragged(x, y);

		int indexBefore = selectedIndex;

		selectedIndex = getIndex(x, y);

		if (selectedIndex != indexBefore) {
			repaint();
		}

		System.out.println("RoundMenu - pointerDragged");
	}

	/**
	 * With four items, index 1 is at angle π/2, which gives (xEq, yEq+100), straight below the
	 * centre.
	 */
	private PointF layoutItem(int index) {
		final double ang = (double) (index) / (double) items.size() * Math.PI * 2;

		return new PointF(xEq + ((float) Math.cos(ang)) * radius, yEq + ((float) Math.sin(ang)) * radius);
	}

	/**
	 * Packs the distance from the ring centre into x and the angle in radians into y.
	 */
	private PointF cartToPolar(PointF point) {
		double dx = point.x - xEq;
		double dy = point.y - yEq;
		MathLib.atan2(point.y - yEq, point.x - xEq);
		return new PointF((float) Math.sqrt(dx * dx + dy * dy), (float) MathLib.atan2(dy, dx));
	}

	private PointF polarToCart(PointF point) {
		return new PointF((float) (xEq + point.x * Math.cos(point.y)), (float) (yEq + point.x * Math.sin(point.y)));

	}

	private double getAngle(int x, int y) {
		return cartToPolar(new PointF(x, y)).y;
	}

	/**
	 * Snaps the angle to the nearest slot. With n = 4 each slot spans π/2, so 1.2 rad gives 0.76,
	 * which rounds to 1. A negative angle such as -1.5 rad rounds to -1, and adding n turns that
	 * into 3, the top item.
	 */
	private int getIndex(int x, int y) {
		final int n = items.size();

		PointF polar = cartToPolar(new PointF(x, y));

		int ind;

		if (polar.x < MinR || polar.x > MaxR) {
			ind = -1;
		} else {
			final float ang = polar.y;

			ind = Utils.round((float) (ang / (Math.PI * 2 / n))) % n;

			if (ind < 0) {
				ind += n;
			}
		}

		return ind;
	}

	/**
	 * Detaching the panel and clearing keyboardVisible makes paint draw the ring again.
	 */
	private void hideKeyboard() {
		removeComponent(kbContainerBG);
		keyboardVisible = false;
		revalidate();
	}

	/**
	 * Any attached panel is removed first, then a fresh one is built, so the keyboard layout
	 * follows the current question and the edit line starts empty, with txt shown as the operator.
	 */
	public void showKeyboard(String txt) {

		if (contains(kbContainerBG)) {
			hideKeyboard();
		}

		createKeyboard();

		addComponent(kbBGSP, kbContainerBG);

		keyboardVisible = true;

		lblOp.setText(txt);

		editLine.clear();

		revalidate();

	}

	/**
	 * Simplify acts at once through clickRoot, notifies listeners and refreshes. An operator item
	 * instead animates the equation so that the bottom centre of the sign moves to mid-width,
	 * lineHeight plus gapOverEditLine above the keyboard's start, and only then opens the
	 * keyboard.
	 */
	private void OnChosen(IRoundMenuItem item) {

		if (item instanceof SimplifyRoundMenuItem) {
			InteractiveGUI.clickRoot(node, mathLabel);

			dispatcher.fireActionEvent(new ActionEvent(this));

			mathLabel.refreshLayout(mathLabel.equation.currentStage.getRoots());
			mathLabel.repaint();
			mathLabel.mathSpringBack();

		} else if (item instanceof OpRoundMenuItem) {

			int halfWidth = getWidth() / 2;
			int lengthY = KeyboardManager.KeyboardStartY.subtract(new Spring(0, lineHeight + gapOverEditLine)).getLengthY(this, null);
			Point pTarget = new Point(halfWidth, lengthY);

			float x = node.getDisplay().getX();
			float leftEdge = node.GetLeft().getDisplay().getWidthBruto() + x;

			int nodeX = (int) (leftEdge + ((BinaryOpDisplay) node.getDisplay()).getOpWidth() / 2);
			int nodeBottom = (int) (node.getDisplay().getY() + node.getDisplay().getHeightBruto());

			Point pNodeButtom = new Point(nodeX, nodeBottom);

			final OpRoundMenuItem mi = (OpRoundMenuItem) item;

			final Runnable r = new Runnable() {
				public void run() {

					// The roots are saved as a step before editing, so the state before the
					// operation is kept.
					mathLabel.equation.saveRootsForStep(true);

					showKeyboard(mi.op.getOpString());

					opClicked = mi.op;

				}
			};

			// center, animate and then show keyboard

			AnimationManager.AnimateMathTo(mathLabel.mathPivot, mathLabel.mathPivot.add(pTarget.subtract(pNodeButtom)),
					mathLabel, (Form) AppManagerBase.getInstance().mathForm, r);

		}
	}

	/**
	 * The ring image, centred on (xEq, yEq), and its items are drawn only while the keyboard is
	 * hidden.
	 */
	@Override
	public void paint(Graphics g) {

		super.paint(g);

		if (!keyboardVisible) {

			Image torusImage = Utils.loadImage("/torus.png").image;
			g.drawImage(torusImage, xEq
                    - (int) torusImage.getWidth() / 2, yEq
                    - (int) torusImage.getHeight() / 2);

			for (int i = 0; i < items.size(); i++) {
				PointF pos = layoutItem(i);

				items.get(i).paint(g, pos);
			}
		}
	}
}
