package com.NorlaBex.Forms;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.NorlaBex.General.SolverAppManager;
import com.NorlaBex.General.UserSteps;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Label;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.layouts.BorderLayout;

import common.Engine.Equation;
import common.MathMagics.Controls.MathLabel;
import common.MathMagics.Controls.MiniMenu;
import common.MathMagics.Display.AnimationManager;
import common.MathNodes.ChainOp;
import common.MathNodes.INode;
import common.MathNodes.NodeOp;
import testsupport.AppRunner;
import testsupport.CN1;

/**
 * Drives the interactive form the way a user does: gestures on the math label sent as screen
 * pointer events on the EDT, buttons pressed, with the app's animations let run between them.
 */
class InteractiveDriver {
	/**
	 * Set by open() on the EDT and read from the test thread afterwards.
	 */
	static InteractiveForm form;

	/** Opens the interactive form on an equation the way the equations screen's button does. */
	static void open(final String eq) throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				// The app keeps one interactive form, so state from an earlier open, such as a
				// mini menu, can still be on it.
				form = SolverAppManager.getInstance().getInteractiveForm();
				// a menu a failed test left open would swallow the next gestures
				if (form.getMiniMenu() != null && form.contains(form.getMiniMenu())) {
					form.removeComponent(form.getMiniMenu());
				}
				form.setEquation(new Equation(eq), false);
				SolverAppManager.getInstance().ShowForm(form, true);
			}
		});
		AppRunner.waitFor(InteractiveForm.class, 10000);
		// The bar is added before settling, because adding it revalidates the form and moves the
		// math label.
		statusBar();
		settleMath();
	}

	/**
	 * Forms on iOS carry a status bar above their content (the simulator's phone skin shows one),
	 * so the math label does not start at the screen's origin there. The in-process port has none;
	 * one is added the same way so that pointer coordinates are not all zero-based.
	 */
	static void statusBar() throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				// The client property marks the bar as added, so repeated opens add only one.
				if (form.getClientProperty("statusBar") == null) {
					Container bar = new Container();
					form.putClientProperty("statusBar", bar);
					bar.setPreferredH(40);
					form.getTitleArea().addComponent(BorderLayout.NORTH, bar);
					form.revalidate();
				}
			}
		});
	}

	/** Makes the port's window w wide (its height kept); hands back the width it had. */
	static int screenWidth(int w) throws Exception {
		// The old width is returned so the caller can restore it, for example in a finally block.
		int was = com.codename1.ui.Display.getInstance().getDisplayWidth();
		CN1.windowSize(w, com.codename1.ui.Display.getInstance().getDisplayHeight());
		return was;
	}

	static MathLabel label() {
		return form.getMathLabel();
	}

	static String eq() {
		return label().equation.currentStage.getRoots()[0].toFlatString();
	}

	static void nodes(INode n, List<INode> out) {
		if (n == null) return;
		out.add(n);
		if (n instanceof ChainOp) {
			// A ChainOp keeps its operands in sons rather than in left and right.
			for (NodeOp s : ((ChainOp) n).sons) nodes(s.node, out);
		} else {
			nodes(n.GetLeft(), out);
			nodes(n.GetRight(), out);
		}
	}

	/** The index'th node (in tree order) that reads as text. */
	static INode node(String text, int index) {
		List<INode> all = new ArrayList<INode>();
		nodes(label().equation.currentStage.getRoots()[0], all);
		for (INode n : all) {
			// index is only counted down when the text matches, so it counts matches: node("5", 1)
			// is the second "5".
			if (n.toFlatString().equals(text) && index-- == 0) return n;
		}
		throw new AssertionError("no node " + text + " in " + eq());
	}

	static int cx(INode n) {
		return (int) n.getDisplay().getCenterPoint().x;
	}

	static int cy(INode n) {
		return (int) n.getDisplay().getCenterPoint().y;
	}

	/** Point halfway between two nodes, on the row: where the operator between them is drawn. */
	static int[] between(INode left, INode right) {
		// x is midway between the right edge of left (x plus its bruto width) and the x of right;
		// y is the centre of left. For example, left at 10 with width 20 and right at 40 gives 35.
		return new int[] { (int) ((left.getDisplay().getX() + left.getDisplay().getWidthBruto() + right.getDisplay().getX()) / 2),
				cy(left) };
	}

	/** A finger drag on the math label, in label coordinates, sent as screen pointer events. */
	static void drag(final int x0, final int y0, final int x1, final int y1) throws Exception {
		final MathLabel l = label();
		// The label's origin is read once, so every point of the drag shares it even if the label
		// moves meanwhile.
		final int ax = l.getAbsoluteX(), ay = l.getAbsoluteY();
		CN1.onEdt(new CN1.Job() {
			public void run() {
				l.pointerPressed(ax + x0, ay + y0);
			}
		});
		// Settled after the press, because a press can start an animation (such as grouping)
		// before any move.
		settleMath();
		// Eight steps end exactly on the target; for example, 0 to 80 moves through 10, 20, ...
		// 80. The steps are not settled in between.
		for (int i = 1; i <= 8; i++) {
			final int x = x0 + (x1 - x0) * i / 8, y = y0 + (y1 - y0) * i / 8;
			CN1.onEdt(new CN1.Job() {
				public void run() {
					l.pointerDragged(ax + x, ay + y);
				}
			});
		}
		CN1.onEdt(new CN1.Job() {
			public void run() {
				l.pointerReleased(ax + x1, ay + y1);
			}
		});
		settleMath();
	}

	/** A short press and release on the math label. */
	static void tap(int x, int y) throws Exception {
		final MathLabel l = label();
		final int ax = l.getAbsoluteX() + x, ay = l.getAbsoluteY() + y;
		CN1.onEdt(new CN1.Job() {
			public void run() {
				l.pointerPressed(ax, ay);
			}
		});
		settleMath();
		CN1.onEdt(new CN1.Job() {
			public void run() {
				l.pointerReleased(ax, ay);
			}
		});
		settleMath();
	}

	/** Press, hold (the port's long press), release: opens the mini menu on what is under it. */
	static MiniMenu longPress(int x, int y) throws Exception {
		final MathLabel l = label();
		final int ax = l.getAbsoluteX() + x, ay = l.getAbsoluteY() + y;
		CN1.onEdt(new CN1.Job() {
			public void run() {
				l.pointerPressed(ax, ay);
			}
		});
		settleMath();
		// The long press is sent explicitly rather than waiting for the port's timer, and the
		// release follows with no settling.
		CN1.onEdt(new CN1.Job() {
			public void run() {
				l.longPointerPress(ax, ay);
			}
		});
		CN1.onEdt(new CN1.Job() {
			public void run() {
				l.pointerReleased(ax, ay);
			}
		});
		// The menu counts as ready only once it exists, has stopped waiting, is shown, and lies on
		// screen.
		UserSteps.waitUntil("the mini menu", 15000, new UserSteps.Check() {
			public boolean holds() throws Exception {
				return form.getMiniMenu() != null && !waiting(form.getMiniMenu()) && form.miniMenuShown()
						&& UserSteps.onScreen(form.getMiniMenu());
			}
		});
		return form.getMiniMenu();
	}

	static Object field(Object o, String name) throws Exception {
		// The field is looked up on MiniMenu itself, so o must be a MiniMenu.
		Field f = MiniMenu.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static boolean waiting(MiniMenu mm) throws Exception {
		return (Boolean) field(mm, "waiting");
	}

	/** Taps the index'th item of the mini menu where it is drawn. */
	static void chooseItem(final MiniMenu mm, int index) throws Exception {
		Vector<?> items = (Vector<?>) field(mm, "items");
		// Starting from startX, the widths of the earlier items are added and the tap lands
		// mid-item. For example, startX 20 with widths 50 and 60 taps index 1 at 100.
		int x = (Integer) field(mm, "startX");
		for (int i = 0; i < index; i++) {
			x += width(items.get(i));
		}
		x += width(items.get(index)) / 2;
		int maxHeight = (Integer) field(mm, "maxHeight");
		// the row sits past the menu's 15-pixel arrow and 10-pixel margin from its origin
		int y = mm.up ? mm.originY - 15 - 10 - maxHeight / 2 : mm.originY + 15 + 10 + maxHeight / 2;
		final int ax = mm.getAbsoluteX() + x, ay = mm.getAbsoluteY() + y;
		CN1.onEdt(new CN1.Job() {
			public void run() {
				mm.pointerPressed(ax, ay);
				mm.pointerReleased(ax, ay);
			}
		});
		settleMath();
	}

	static int width(Object item) throws Exception {
		// getMethod finds only public methods; setAccessible still allows the call when the item's
		// class is not public.
		Method getSize = item.getClass().getMethod("getSize");
		getSize.setAccessible(true);
		return ((Dimension) getSize.invoke(item)).getWidth();
	}

	/**
	 * Waits for the math to be at rest: what the EDT has queued run, no move animating, and the
	 * math drawn again (drawing places its nodes).
	 */
	static void settleMath() throws Exception {
		// The first wait lets queued events start their animation; the second lets the repaint
		// after it place the nodes.
		AppRunner.edtDone();
		UserSteps.waitUntil("the move's animation to end", 10000, new UserSteps.Check() {
			public boolean holds() {
				return !AnimationManager.animationIsRunning;
			}
		});
		AppRunner.edtDone();
	}

	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component cmp = c.getComponentAt(i);
			// Depth first, and the first match wins. A null text matches any component of the
			// type; otherwise only a Label (a Button included) whose text is equal.
			if (type.isInstance(cmp) && (text == null || (cmp instanceof Label && text.equals(((Label) cmp).getText())))) {
				return type.cast(cmp);
			}
			if (cmp instanceof Container) {
				T t = find((Container) cmp, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	static void press(final Button b) throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				// Press and release run in one EDT job, as a single tap.
				b.pressed();
				b.released();
			}
		});
	}

	/** Waits until the finger has played the hint and handed back to the hint button. */
	static void waitHint() throws Exception {
		UserSteps.waitUntil("the hint button back", 20000, new UserSteps.Check() {
			public boolean holds() {
				// The hint button stays hidden while the finger plays.
				return form.btnHint.isVisible();
			}
		});
		settleMath();
	}

	static <T extends Component> T child(Class<T> type, String text) {
		return find(form, type, text);
	}
}
