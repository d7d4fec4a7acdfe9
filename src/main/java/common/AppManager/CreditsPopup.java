/*
 * Builds the credits popup: a square container holding a title, a balance footer, a close button
 * and a scrollable column of purchase and invite buttons, all placed with spring layouts. The
 * constructor creates the labels and buttons once. orderButtons then fills the column based on
 * Facebook login state and WhatsApp availability. adjustToBalance runs that ordering again and
 * updates button states and texts each time the balance manager fires an event. Each constructed
 * popup is kept in a static list so afterFBLogin can reorder all of them after a login.
 */
package common.AppManager;

import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Label;
import com.codename1.ui.Painter;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.layouts.Layout;
import com.codename1.ui.plaf.Style;

import common.Controls.AutoSizeButton;
import common.Controls.ImageButton;
import common.Credits.CreditsCallbackManager;
import common.Credits.DanceCardCtrl;
import common.Display.PaintedPopup;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Facebook.FacebookHelper;
import common.Management.AppInfo;
import common.MathMagics.Controls.ColorPainter;

import java.util.Vector;

public class CreditsPopup extends CreditsPopupBase {
	/**
	 * Gets one entry per popup, added in the constructor; nothing here removes entries, so
	 * afterFBLogin reaches every popup ever created.
	 */
	static Vector<CreditsPopup> instances = new Vector<CreditsPopup>();

	/**
	 * Rebuilds each popup's button column, because orderButtons picks between the login prompt and
	 * the Facebook invite button by login state; only visible popups are re-laid out.
	 */
	public static void afterFBLogin() {
		for (int i = 0; i < instances.size(); i++) {
			CreditsPopup instance = instances.get(i);
			instance.orderButtons();
			if (instance.isVisible()) {
				instance.revalidate();
			}
		}
	}


	AutoSizeButton btnBeginner;
	ImageButton btnClose;
	AutoSizeButton btnFBInvite;
	ImageButton	btnInvite;
	AutoSizeButton btnLifetime;
	ImageButton btnLike;
	ImageButton btnLogin;
	ImageButton btnShare;
	AutoSizeButton btnValue;
	AutoSizeButton btnWhatsappInvite;
	DanceCardCtrl danceCard;

	public final boolean showShareBtn = false;
	public final boolean singleFBInvite = true;
	public final boolean useFacebookInvites = true;
	public final boolean showInviteBtn = false;
	/**
	 * Passed as the second Spring argument in addSpacer and resolved against the display height.
	 */
	private final int spacerHeight = 20;

	PaintedPopup painter = null;
	Container innerCont = null, bgCont;
	Label lblTitle;
	Label lblFooter;

	/**
	 * Order matters: lblTitle and lblFooter must exist before createButtons, since innerCont is
	 * anchored to both of them, and createButtons must run before orderButtons, which adds the
	 * buttons it creates.
	 */
	public CreditsPopup() {
		super();
		instances.add(this);
		setFocusable(true);
		setScrollableX(false);
		setScrollableY(false);
		setLayout(new SpringsLayout());
		setUIID("TransparentLabel");


		{
			// background painter for the popup
			Style style = common.Utilities.Utils.getStyleAllModes(this);
			// With useStyle set, the background is a ColorPainter whose negative offsets give an
			// inner shadow, per the existing comment; otherwise a PaintedPopup draws it.
			if (common.Utilities.Utils.useStyle) {
				int shadowSize = enumDeviceSize.pixelsOnDevice(10);

				// negative means inside shadow
				ColorPainter p = new ColorPainter(0xffffff, 0, 0, -shadowSize, shadowSize,
						shadowSize,
						-shadowSize);
				style.setBgPainter(p);
			} else {
				Painter painter = new PaintedPopup(null);
				style.setBgPainter(painter);
			}

		}

		// bgCont is the panel that holds title, footer and button column; its springs each have a
		// minimum of 20, leaving room around it inside the popup.
		bgCont = new InnerContainer(new SpringsLayout());
		addComponent(new SpringsPlacing(bgCont,
				new Spring(0, 0).setMin(20),
				new Spring(0, 0).setMin(20),
				null, null,
				new Spring(0, 0).setMin(20),
				new Spring(0, 10).setMin(20)), bgCont);
		bgCont.setFocusable(true);
		bgCont.setScrollableX(false);
		bgCont.setScrollableY(false);

		lblTitle = new Label("Get more credits");
		lblTitle.setUIID("TransparentLabel");
		{
			// apply credits style to lblTitle
			Style style = common.Utilities.Utils.getStyleAllModes(lblTitle);
			style.setFont(enumDeviceSize.getCreditsFont().font);
			style.setFgColor(0xb9f95b);
		}


		// The title is centered, and one spring reserves twice the credits font height for it.
		bgCont.addComponent(new SpringsPlacing(lblTitle,
				Spring.Centered,
				new Spring(0, 10).setMin(10),
				null,
				Spring.FromPixels(enumDeviceSize.getCreditsFont().font.getHeight() * 2),
				null,
				null), lblTitle);

		// adjustToBalance builds this same text again later, so the two must change together;
		// infinite credits replace it with a fixed message.
		String str = "You have " + common.Credits.BalanceManager.getCreditsText() + " credits";
		if (common.Credits.BalanceManager.isInifiniteCredits()) {
			str = "Unlimited credits!";
		}
		lblFooter = new Label(str);
		lblFooter.setUIID("TransparentLabel");
		{
			// apply credits style to lblFooter
			Style style = common.Utilities.Utils.getStyleAllModes(lblFooter);
			style.setFont(enumDeviceSize.getCreditsFont().font);
			style.setFgColor(0xb9f95b);
		}

		bgCont.addComponent(new SpringsPlacing(lblFooter,
				Spring.Centered,
				null,
				new Spring(90, 0),
				new Spring(0, 0).setMin(enumDeviceSize.getCreditsFont().font.getHeight() * 2),
				null,
				new Spring(0, 30).setMin(25)), lblFooter);

		// innerCont is the only container here that scrolls vertically, so a long button list
		// still fits between title and footer.
		BoxLayout bl = new BoxLayout(BoxLayout.Y_AXIS);
		innerCont = new Container(bl);
		innerCont.setUIID("TransparentLabel");
		innerCont.setFocusable(true);
		innerCont.setScrollableX(false);
		innerCont.setScrollableY(true);
		createButtons(innerCont);
		orderButtons();
		adjustSize();

		// Each balance event runs adjustToBalance, which also rebuilds the button column.
		common.Credits.BalanceManager.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				adjustToBalance();
			}
		});

	}

	class InnerContainer extends Container {

		public InnerContainer(Layout layout) {
			super(layout);
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);


		}

	}

	/**
	 * Clears innerCont and fills it again, so repeated calls do not duplicate components; the
	 * buttons are reused, while labels and spacers are recreated each time. A user who has ever
	 * logged in gets the Facebook invite button, and anyone else gets a prompt label plus the
	 * login button. The WhatsApp invite appears only if the inviter reports WhatsApp. The three
	 * purchase buttons always come last, each preceded by a spacer.
	 */
	private void orderButtons() {
		innerCont.removeAll();
		Font creditFont = enumDeviceSize.getCreditsFont().font;

		if (FacebookHelper.getInstance().everLoggedIn()) {
			innerCont.addComponent(btnFBInvite);
		} else {
			Label lblFreeCredits = new Label("Get free credits:");
			lblFreeCredits.setUIID("TransparentLabel");
			{
				// apply credits style to lblFreeCredits
				Style style = common.Utilities.Utils.getStyleAllModes(lblFreeCredits);
				style.setFont(creditFont);
				style.setFgColor(0xb9f95b);
			}
			addSpacer(innerCont);
			innerCont.addComponent(lblFreeCredits);
			innerCont.addComponent(btnLogin);
		}
		if (FacebookHelper.getInstance().facebookInviter.hasWhatsapp()) {
			addSpacer(innerCont);
			innerCont.addComponent(btnWhatsappInvite);
		}

		addSpacer(innerCont);

		Label lblBuy = new Label("Buy more credits:");
		lblBuy.setUIID("TransparentLabel");
		{
			// apply credits style to lblBuy
			Style style = common.Utilities.Utils.getStyleAllModes(lblBuy);
			style.setFont(creditFont);
			style.setFgColor(0xb9f95b);
		}
		innerCont.addComponent(lblBuy);

		addSpacer(innerCont);
		innerCont.addComponent(btnBeginner);
		addSpacer(innerCont);
		innerCont.addComponent(btnValue);
		addSpacer(innerCont);
		innerCont.addComponent(btnLifetime);
	}


	/**
	 * True only when a dance card exists and is currently a child of innerCont.
	 */
	@Override
	public boolean isDanceCardShown()
	{
		if(danceCard==null)return false;
		else return innerCont.contains(danceCard);
	}

	/**
	 * Creates the buttons, wires their listeners and places innerCont and the close button; the
	 * parameter shadows the field, and the constructor passes that same field.
	 */
	private void createButtons(Container innerCont) {
		btnBeginner = null;
		// Off Android, a background thread asks the balance manager for a price; if the result is
		// neither null nor the text "null", it is appended to the label and the popup is re-laid
		// out. On Android the plain label stays.
		if (common.Utilities.Utils.isAndroid()) {
			btnBeginner = new AutoSizeButton("Quiz Pack", "KBBlue");
		} else {
			btnBeginner = new AutoSizeButton("Quiz Pack", "KBBlue");
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					String str = common.Credits.BalanceManager.getPriceBeginner();

					if ((str != null) && (!str.equalsIgnoreCase("null"))) {
						btnBeginner.setText("Quiz Pack" + " " + str);
						revalidate();
					}
				}
			});
			t.start();
		}

		// If the beginner button is wider than the popup side minus 20, innerCont gets an explicit
		// width spring. Example: a 400x800 display gives s = 360, so any button wider than 340
		// triggers it.
		Spring widthSpring = null;
		int w = Display.getInstance().getDisplayWidth();
		int h = Display.getInstance().getDisplayHeight();
		int s = (int) (.9 * Math.min(w, h));
		if (btnBeginner.getPreferredW() > (s - 20)) {
			widthSpring = new Spring(80, 0);
		}

		// innerCont is centered horizontally and stretched between the bottom of the title and the
		// top of the footer.
		bgCont.addComponent(new SpringsPlacing(innerCont,
				Spring.Centered,
				new Spring(0, 0).setAnchor(lblTitle,
						enumAnchorType.BOTTOM),
				widthSpring == null ? null : widthSpring.Clone(),
				null,
				null,
				new Spring(0, 0).setAnchor(lblFooter, enumAnchorType.TOP)), innerCont);


		btnLike = new ImageButton("Like50",
				"Like50-sel",
				enumScalableBGType.SIZE_BY_IMAGE,
				enumDeviceSize.medium);
		btnLike.setDisabledImage("Like50-sel");

		// Like disables itself at once and hides the popup. It then records the like with
		// Activator, opens the page through the platform, and finally credits the like in the
		// balance manager.
		btnLike.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				btnLike.setEnabled(false);
				CreditsPopup.this.revalidate();
				CreditsCallbackManager.getInstance().hideCreditsPopup(true);
				common.Credits.Activator.like();
				Display.getInstance().execute("http://facebook.com/examplepage");
				common.Credits.BalanceManager.like();
			}
		});

		// Each purchase button logs its press with Activator, starts the matching purchase, then
		// hides the popup passing true; the close button passes false instead.
		btnBeginner.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				common.Credits.Activator.purchase("BeginnerButtonPressed");
				common.Credits.BalanceManager.purchaseBeginnersPack();
				CreditsCallbackManager.getInstance().hideCreditsPopup(true);
			}
		});

		if (common.Utilities.Utils.isAndroid()) {
			btnValue = new AutoSizeButton("Exam Pack",
					"KBBlue");
		} else {
			btnValue = new AutoSizeButton("Exam Pack",
					"KBBlue");
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					String str = common.Credits.BalanceManager.getPriceValue();

					if ((str != null) && (!str.equalsIgnoreCase("null"))) {
						btnValue.setText("Exam Pack" + " " + str);
						revalidate();
					}
				}
			});
			t.start();
		}

		btnValue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				common.Credits.Activator.purchase("ValueButtonPressed");
				common.Credits.BalanceManager.purchaseValuePack();
				CreditsCallbackManager.getInstance().hideCreditsPopup(true);
			}
		});

		if (common.Utilities.Utils.isAndroid()) {
			btnLifetime = new AutoSizeButton("Unlimited", "KBBlue");
		} else {
			btnLifetime = new AutoSizeButton("Unlimited", "KBBlue");
			new Thread(new Runnable() {
				@Override
				public void run() {
					String str = common.Credits.BalanceManager.getPriceLifetime();

					if ((str != null) && (!str.equalsIgnoreCase("null"))) {
						btnLifetime = new AutoSizeButton("Unlimited" + " "
								+ str, "KBBlue");
						revalidate();
					}
				}
			});
		}

		btnLifetime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				common.Credits.Activator.purchase("LifetimeButtonPressed");
				common.Credits.BalanceManager.purchaseApp();
				CreditsCallbackManager.getInstance().hideCreditsPopup(true);
			}
		});

		// Added to the popup itself rather than to bgCont, with two 25-unit springs fixing its
		// position.
		btnClose = new ImageButton("x-close",
				"x-close-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		addComponent(new SpringsPlacing(btnClose,
				null,
				new Spring(0, 25),
				null,
				null,
				new Spring(0, 25),
				null), btnClose);

		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				CreditsCallbackManager.getInstance().hideCreditsPopup(false);
			}
		});

		btnWhatsappInvite = new AutoSizeButton("Whatsapp Invite", "KBBlue");
		// The login button is created only when app info enables Facebook Connect. Its callback
		// runs after FacebookHelper init: it logs the connection, then reorders the column so
		// login state decides which Facebook control shows.
		if (AppInfo.getInstance().FacebookConnect) {
			btnLogin = new ImageButton("facebook-connect", "facebook-connect", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			btnLogin.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					FacebookHelper.getInstance().init(new Runnable() {
						@Override
						public void run() {
							common.Credits.Activator.connectToFacebook();
							orderButtons();
							revalidate();
						}
					});
				}
			});
		}
	}

	/**
	 * A spacer is a blank label whose preferred height is a Spring of (0, spacerHeight) resolved
	 * against the display height.
	 */
	private void addSpacer(Container innerCont) {
		Label lblSpacer = new Label(" ");
		lblSpacer.setUIID("TransparentLabel");
		lblSpacer.setPreferredH(new Spring(0, spacerHeight).getLengthY(Display.getInstance().getDisplayHeight(), null));

		innerCont.addComponent(lblSpacer);
	}


	/**
	 * Makes the popup a square of 90% of the shorter display side; for 480x800, s = (int)(0.9*480)
	 * = 432, giving 432x432.
	 */
	@Override
	public final void adjustSize() {
		int w = Display.getInstance().getDisplayWidth();
		int h = Display.getInstance().getDisplayHeight();
		int s = (int) (.9 * Math.min(w, h));
		setPreferredH(s);
		setPreferredW(s);
	}

	/**
	 * Refreshes everything that depends on the balance. Purchase buttons are disabled once credits
	 * are unlimited, and like is disabled after a like. The title switches to the out-of-credits
	 * text at exactly zero credits, and the footer text is rebuilt.
	 */
	@Override
	public void adjustToBalance() {
		orderButtons();
		boolean purchasedTheApp = common.Credits.BalanceManager.isInifiniteCredits();

		btnLifetime.setEnabled(!purchasedTheApp);
		btnBeginner.setEnabled(!purchasedTheApp);
		btnValue.setEnabled(!purchasedTheApp);

		btnLike.setEnabled(!common.Credits.BalanceManager.liked());

		lblTitle.setText(common.Credits.BalanceManager.getCredits()==0?"Out of credits!":"Get more credits");
		String str = "You have " + common.Credits.BalanceManager.getCreditsText() + " credits"; 
		if (common.Credits.BalanceManager.isInifiniteCredits()) {
			str = "Unlimited credits!";
		}
		lblFooter.setText(str);

		if (danceCard != null) {

			if (FacebookHelper.getInstance().everLoggedIn()) {
			}



			if((innerCont != null) && (!innerCont.contains(danceCard))) {
			}
		}
	}

	@Override
	public void refreshFriends() {
		if (isDanceCardShown()) {

		}
	}


}
