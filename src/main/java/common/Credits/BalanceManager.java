package common.Credits;

import com.codename1.messaging.Message;
import com.codename1.payment.Product;
import com.codename1.payment.Purchase;
import com.codename1.ui.Display;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.util.EventDispatcher;

import common.Database.PadLogger;
import common.Database.SolverDB;
import common.Facebook.FacebookHelper;
import common.Facebook.FriendOnFacebook;
import common.Facebook.IFacebookInviter;
import common.Facebook.InvitedFriendsCollection;
import common.Mail.enumMsgIcon;
import common.Management.AppInfo;
import common.Utilities.TestGroupsManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Static holder of the user's balance: credits, unlimited ("Pro") state, subscription, ads choice,
 * free-credit rewards and sharpy points, kept in SolverDB params and cached here. A balance of
 * LifeTime's creditsValue or more is unlimited. Purchases are handed to the platform store; only
 * the store's answers (itemPurchased, the subscription re-check) and the server's answers grant
 * credits, Pro or a subscription. Every change is announced to the listeners on the EDT.
 */
public class BalanceManager {
	private final static String creditsParamName = "credits";
	/**
	 * When the balance last changed here (ms); absent while it is still the initial grant.
	 */
	private final static String creditsTimeParamName = "creditsTime";
	private final static String showAdsParamName = "showAds";
	private final static String likedParamName = "liked";
	private final static String invitedByEmailParamName = "invitedByEmail";
	private final static String sharedParamName = "shared";
	private final static String ranPushParamPrefix = "ranPush_";

	/**
	 * Any balance at or above this counts as unlimited, so adding credits to a Pro keeps the Pro
	 * state.
	 */
	private final static int UNLIMITED = enumPack.LifeTime.creditsValue;
	/**
	 * A pack whose creditsValue is this is a subscription and grants no credits.
	 */
	private final static int SUBSCRIPTION = -1;

	private static boolean loaded = false;
	private static boolean statsAsked = false;
	private static int credits = 0;
	private static int sharpPoints = 0;
	private static boolean showingAds = false;
	private static boolean liked = false;
	private static boolean invitedByEmail = false;
	private static boolean shared = false;
	private static boolean subscriptionActive = false;

	/**
	 * Localized prices by SKU; null until the store has listed the products.
	 */
	private static Hashtable<String, String> prices = null;

	private static EventDispatcher dispatcher = new EventDispatcher();

	/**
	 * Reloads the balance from the database (it may have been reset) and, once per run, asks the
	 * server for its record of the balance (answered through setCreditsStat).
	 */
	public static void init() {
		// The flag is reset under the class lock so no other thread sees half-reloaded values.
		synchronized (BalanceManager.class) {
			loaded = false;
			ensureLoaded();
		}
		// The server is asked once per run, however often init is called.
		if (!statsAsked) {
			statsAsked = true;
			Activator.getCreditsStats();
		}
	}

	/**
	 * Loads the cached state on first use; a new install starts with the default initial credits.
	 */
	private static synchronized void ensureLoaded() {
		if (loaded) return;
		SolverDB.initDatabase();

		String str = SolverDB.loadParam(creditsParamName);
		// The default is set first, so a stored value that doesn't parse leaves the default in
		// memory without rewriting the param.
		credits = TestGroupsManager.getDefaultInitialCredits();
		if (str == null) {
			// No creditsTime is saved here, so the first server record always wins over the
			// initial grant.
			SolverDB.saveParam(creditsParamName, credits);
		} else {
			try {
				credits = Integer.parseInt(str.trim());
			} catch (Exception ex) {
				PadLogger.warning(ex);
			}
		}
		sharpPoints = SolverDB.loadIntParam(SolverDB.sharpPointsParamName, 0);
		showingAds = SolverDB.loadBooleanParam(showAdsParamName, false);
		liked = SolverDB.loadBooleanParam(likedParamName, false);
		invitedByEmail = SolverDB.loadBooleanParam(invitedByEmailParamName, false);
		shared = SolverDB.loadBooleanParam(sharedParamName, false);
		subscriptionActive = SolverDB.loadBooleanParam(SolverDB.subscriptionActiveParam, false);
		loaded = true;
	}

	public static void addActionListener(ActionListener l) {
		dispatcher.addListener(l);
	}

	private static void fireChange() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				dispatcher.fireActionEvent(new ActionEvent(BalanceManager.class));
			}
		};
		// Listeners always run on the EDT; on the EDT they run before the caller continues.
		if (Display.getInstance().isEdt()) {
			r.run();
		} else {
			Display.getInstance().callSerially(r);
		}
	}

	// ---------------------------------------------------------------- balance

	public static int getCredits() {
		ensureLoaded();
		return credits;
	}

	public static String getCreditsText() {
		ensureLoaded();
		return isInifiniteCredits() ? "\u221E" : Integer.toString(credits);
	}

	public static boolean isInifiniteCredits() {
		ensureLoaded();
		return credits >= UNLIMITED;
	}

	public static boolean outOfCredits() {
		ensureLoaded();
		// An unlimited balance is never out, even though the count is not spent.
		return !isInifiniteCredits() && credits <= 0;
	}

	/**
	 * Charges one credit for a solve; unlimited users and subscribers are not charged.
	 */
	public static synchronized void useCredit() {
		ensureLoaded();
		// Balances at zero stay there, so the count never goes negative.
		if (isInifiniteCredits() || subscriptionActive || credits <= 0) return;
		setCredits(credits - 1, System.currentTimeMillis());
		fireChange();
	}

	private static synchronized void setCredits(int val, long changedAt) {
		credits = val;
		SolverDB.saveParam(creditsParamName, credits);
		// The change time is what setCreditsStat compares the server's record against.
		SolverDB.saveParam(creditsTimeParamName, changedAt);
	}

	private static synchronized void addCredits(int count) {
		ensureLoaded();
		setCredits(credits + count, System.currentTimeMillis());
		PadLogger.debug("BalanceManager - added " + count + " credits, balance " + credits);
		fireChange();
	}

	public static void add1Credits() {
		addCredits(1);
	}

	public static void add3Credits() {
		// With getFactor at 1 this grants 3.
		addCredits(3 * getFactor());
	}

	public static void add20Credits() {
		addCredits(20);
	}

	public static void add100Credits() {
		addCredits(100);
	}

	/**
	 * Multiplier of the free-credit rewards (3 x factor per invite).
	 */
	public static int getFactor() {
		return 1;
	}

	/**
	 * The server's record of the balance, made timeAgo seconds ago. It replaces the local balance
	 * only when it is newer than the last local change (a new install has none), and never takes
	 * unlimited credits away. Activation shows the change itself; otherwise it is shown here.
	 */
	public static void setCreditsStat(int serverCredits, long timeAgo, boolean fromActivation) {
		boolean changed = false;
		synchronized (BalanceManager.class) {
			ensureLoaded();
			// Negative values from the server are ignored, and an unlimited balance is never
			// overwritten.
			if (isInifiniteCredits() || serverCredits < 0 || timeAgo < 0) return;

			// timeAgo is in seconds; 60 puts the record 60000 ms before now.
			long recordedAt = System.currentTimeMillis() - timeAgo * 1000;
			long changedAt = SolverDB.loadLongParam(creditsTimeParamName, 0);
			// On a tie the local balance is kept.
			if (recordedAt <= changedAt) {
				PadLogger.debug("BalanceManager - local balance is newer than the server's record");
				return;
			}
			changed = serverCredits != credits;
			// The record's own time becomes the change time, so an older record that arrives later
			// cannot replace it.
			setCredits(serverCredits, recordedAt);
		}
		// Listeners and popups run outside the lock and only when the value really differed.
		if (changed) {
			Activator.restoreCredits();
			fireChange();
			if (!fromActivation && AppInfo.getInstance().showCredits) {
				showBalancePopup();
			}
		}
	}

	/**
	 * The server found a purchase receipt forged: what it granted is taken back.
	 */
	public static synchronized void setHackerCredits() {
		ensureLoaded();
		setCredits(0, System.currentTimeMillis());
		// Called while holding the class lock; the lock is reentrant, so this does not block.
		setSubscriptionActive(false);
		fireChange();
	}

	/**
	 * Makes the user a Pro: unlimited credits.
	 */
	public static synchronized void setFreeUser() {
		ensureLoaded();
		if (isInifiniteCredits()) return;
		setCredits(UNLIMITED, System.currentTimeMillis());
		fireChange();
	}

	// ---------------------------------------------------------------- subscription

	/**
	 * With recheck the store is asked again and its answer kept; without, the last answer is
	 * returned.
	 */
	public static boolean isSubscriptionActive(boolean recheck) {
		ensureLoaded();
		if (recheck) {
			Boolean answer = askStoreForSubscription();
			// A null answer leaves the state and the tested time untouched; an unchanged answer
			// only refreshes the tested time.
			if (answer != null && answer.booleanValue() != subscriptionActive) {
				setSubscriptionActive(answer.booleanValue());
				fireChange();
			} else if (answer != null) {
				SolverDB.saveParam(SolverDB.subscriptionTestedParam, System.currentTimeMillis());
			}
		}
		return subscriptionActive;
	}

	private static synchronized void setSubscriptionActive(boolean active) {
		// Activator hears only of a change from inactive to active, not of a repeat.
		boolean started = active && !subscriptionActive;
		subscriptionActive = active;
		SolverDB.saveParam(SolverDB.subscriptionActiveParam, active);
		SolverDB.saveParam(SolverDB.subscriptionTestedParam, System.currentTimeMillis());
		if (started) {
			Activator.subscriptionActive();
		}
	}

	/**
	 * The store's answer for this platform's subscription SKUs, or null when there is no store or
	 * no such SKU to ask about.
	 */
	private static Boolean askStoreForSubscription() {
		try {
			Vector<String> skus = new Vector<String>();
			for (int i = 0; i < enumPack.values.size(); i++) {
				enumPack pack = enumPack.values.get(i);
				// Only subscription packs with a SKU on this platform are asked about.
				if (pack.creditsValue == SUBSCRIPTION && pack.getSKU() != null) {
					skus.add(pack.getSKU());
				}
			}
			if (skus.size() == 0) return null;

			Purchase store = Purchase.getInAppPurchase();
			if (store == null) return null;

			// wasPurchased is the fallback per SKU and stops at the first true.
			boolean active = store.isSubscribed(skus.toArray(new String[skus.size()]));
			for (int i = 0; i < skus.size() && !active; i++) {
				active = store.wasPurchased(skus.get(i));
			}
			return Boolean.valueOf(active);
		} catch (Exception ex) {
			PadLogger.warning(ex);
			return null;
		}
	}

	// ---------------------------------------------------------------- ads

	/**
	 * In the ads-by-default groups ads show unless the user is a Pro; otherwise they show when the
	 * user chose them.
	 */
	public static boolean isShowingAds() {
		ensureLoaded();
		// In these groups the stored choice is ignored.
		if (TestGroupsManager.showAdsByDefault()) {
			return !isInifiniteCredits();
		}
		return showingAds;
	}

	public static void startShowingAds() {
		setShowingAds(true);
		Activator.showAds();
	}

	public static void stopShowingAds() {
		setShowingAds(false);
		Activator.stopShowingAds();
	}

	private static synchronized void setShowingAds(boolean show) {
		ensureLoaded();
		showingAds = show;
		SolverDB.saveParam(showAdsParamName, show);
		fireChange();
	}

	// ---------------------------------------------------------------- purchases

	public static void purchase10() {
		purchase(enumPack.Beginner10, false);
	}

	public static void purchase50() {
		purchase(enumPack.Value50, false);
	}

	public static void purchaseBeginnersPack() {
		purchase(enumPack.Beginner, false);
	}

	public static void purchaseValuePack() {
		purchase(enumPack.Value, false);
	}

	public static void purchaseApp() {
		purchase(enumPack.LifeTime, false);
	}

	public static void purchaseAppDiscount() {
		purchase(enumPack.DiscountLifetime, false);
	}

	public static void purchaseMonthly() {
		purchase(enumPack.MonthlyNew, true);
	}

	public static void purchaseYearly() {
		purchase(enumPack.Yearly, true);
	}

	public static void removeAds() {
		purchase(enumPack.NoAds, false);
	}

	/**
	 * Asks the store to sell the pack; the store answers through the PurchaseCallback. A pack with
	 * no SKU in this store cannot be bought, and the user is told so.
	 */
	private static void purchase(enumPack pack, boolean subscription) {
		String sku = pack.getSKU();
		Purchase store = null;
		try {
			store = Purchase.getInAppPurchase();
		} catch (Exception ex) {
			PadLogger.warning(ex);
		}
		// Both a pack absent from this store and a platform without a store end here.
		if (sku == null || store == null) {
			PadLogger.warning("BalanceManager - the " + pack + " pack can't be bought here");
			ICallbackHandler handler = CreditsCallbackManager.getInstance();
			if (handler != null) {
				handler.showMessagePopup("Purchase failed", "This item is not available",
						enumMsgIcon.VirgilDisappointed, true, null, null);
			}
			return;
		}
		PadLogger.debug("BalanceManager - purchasing " + sku);
		if (subscription) {
			store.subscribe(sku);
		} else {
			store.purchase(sku);
		}
	}

	/**
	 * The store sold the item: its pack's credits are added (LifeTime's value makes the balance
	 * unlimited) or, for a subscription pack, the subscription starts. Unknown SKUs grant nothing.
	 */
	public static void itemPurchased(String sku) {
		enumPack pack = enumPack.parse(sku);
		if (pack == null) {
			PadLogger.warning("BalanceManager - purchased unknown sku " + sku);
			return;
		}
		// A subscription pack starts the subscription instead of adding its -1 as credits.
		if (pack.creditsValue == SUBSCRIPTION) {
			ensureLoaded();
			setSubscriptionActive(true);
			fireChange();
		} else {
			addCredits(pack.creditsValue);
		}
	}

	/**
	 * Asks the store once for the localized prices of this platform's SKUs.
	 */
	public static void loadLocalizedPrices() {
		// A successful listing, even an empty one, is kept for the run; a failed one leaves null
		// so the next call asks again.
		if (prices != null) return;
		try {
			Purchase store = Purchase.getInAppPurchase();
			if (store == null || !store.isItemListingSupported()) return;
			String[] skus = enumPack.getSkuSet();
			if (skus.length == 0) return;
			Product[] products = store.getProducts(skus);
			if (products == null) return;

			Hashtable<String, String> list = new Hashtable<String, String>();
			for (int i = 0; i < products.length; i++) {
				Product p = products[i];
				if (p != null && p.getSku() != null && p.getLocalizedPrice() != null) {
					list.put(p.getSku(), p.getLocalizedPrice());
				}
			}
			prices = list;
		} catch (Exception ex) {
			PadLogger.warning(ex);
		}
	}

	private static String getPrice(enumPack pack) {
		// Read once into a local, so a listing that arrives meanwhile does not change the map
		// during this call.
		Hashtable<String, String> list = prices;
		String sku = pack.getSKU();
		if (list == null || sku == null) return null;
		return list.get(sku);
	}

	public static String getPrice10() {
		return getPrice(enumPack.Beginner10);
	}

	public static String getPrice50() {
		return getPrice(enumPack.Value50);
	}

	public static String getPriceBeginner() {
		return getPrice(enumPack.Beginner);
	}

	public static String getPriceValue() {
		return getPrice(enumPack.Value);
	}

	public static String getPriceLifetime() {
		return getPrice(enumPack.LifeTime);
	}

	public static String getPriceMonthly() {
		return getPrice(enumPack.MonthlyNew);
	}

	public static String getPriceYearly() {
		return getPrice(enumPack.Yearly);
	}

	public static String getPriceSale() {
		return getPrice(enumPack.DiscountLifetime);
	}

	// ---------------------------------------------------------------- free credits

	/**
	 * The user went to like the app; the reward is the server's to grant.
	 */
	public static synchronized void like() {
		ensureLoaded();
		// Marking happens once; further likes change nothing and fire nothing.
		if (liked) return;
		markAsLiked();
	}

	public static boolean liked() {
		ensureLoaded();
		return liked;
	}

	public static synchronized void markAsLiked() {
		ensureLoaded();
		liked = true;
		SolverDB.saveParam(likedParamName, true);
		fireChange();
	}

	/**
	 * Opens an invitation mail; the reward is the server's to grant.
	 */
	public static void inviteEmail() {
		try {
			Message msg = new Message(AppInfo.getInstance().getShareSignature());
			msg.setMimeType(Message.MIME_HTML);
			// One blank recipient, so the user picks whom to mail.
			Display.getInstance().sendMessage(new String[] {""},
					"Try " + AppInfo.getInstance().getAppTitle() + "!", msg);
		} catch (Exception ex) {
			PadLogger.warning(ex);
		}
		// The mail opens every time, but the flag is set and announced only once.
		synchronized (BalanceManager.class) {
			ensureLoaded();
			if (invitedByEmail) return;
			markAsInvitedByEmail();
		}
	}

	public static boolean getInvitedByEmail() {
		ensureLoaded();
		return invitedByEmail;
	}

	public static synchronized void markAsInvitedByEmail() {
		ensureLoaded();
		invitedByEmail = true;
		SolverDB.saveParam(invitedByEmailParamName, true);
		fireChange();
	}

	/**
	 * Invites through WhatsApp; the reward is the server's to grant.
	 */
	public static void inviteWhatsapp() {
		IFacebookInviter inviter = FacebookHelper.getInstance() == null ? null
				: FacebookHelper.getInstance().facebookInviter;
		// Only an invite the inviter reports as sent marks the app as shared.
		if (inviter == null || !inviter.inviteWhatsapp(AppInfo.getInstance().getAppTitle())) return;
		synchronized (BalanceManager.class) {
			ensureLoaded();
			if (shared) return;
			markAsShared();
		}
	}

	public static synchronized void markAsShared() {
		ensureLoaded();
		shared = true;
		SolverDB.saveParam(sharedParamName, true);
		fireChange();
	}

	/**
	 * Records the friends invited on Facebook and tells the server; rewards are the server's to grant.
	 * Returns how many were newly invited.
	 */
	public static int afterInvite(String[] friendIDs) {
		if (friendIDs == null) return 0;
		InvitedFriendsCollection friends = InvitedFriendsCollection.getInstance();
		int count = 0;
		for (int i = 0; i < friendIDs.length; i++) {
			String id = friendIDs[i];
			// Blank ids and friends already invited are skipped; only ids the collection accepts
			// are reported and counted.
			if (id == null || id.trim().length() == 0 || friends.isInvited(id)) continue;
			if (friends.addToInvitedFriends(id)) {
				Activator.invite(id);
				count++;
			}
		}
		return count;
	}

	public static void afterInvite(FriendOnFacebook friend) {
		if (friend == null || friend.id == null) return;
		InvitedFriendsCollection friends = InvitedFriendsCollection.getInstance();
		if (friends.isInvited(friend.id)) return;
		if (friends.addToInvitedFriendsList(friend)) {
			Activator.invite(friend.id);
		}
	}

	// ---------------------------------------------------------------- sharpy points

	public static int getSharpPoints() {
		ensureLoaded();
		return sharpPoints;
	}

	/**
	 * Spends a sharpy point; Pros have as many as they like.
	 */
	public static synchronized void useSharpyPoint() {
		ensureLoaded();
		// A Pro keeps the count untouched; at zero nothing is spent.
		if (isInifiniteCredits() || sharpPoints <= 0) return;
		setSharpPoints(sharpPoints - 1);
	}

	public static void addShapyPoint() {
		addSharpPoints(1);
	}

	public static void add3ShapyPoint() {
		addSharpPoints(3);
	}

	private static synchronized void addSharpPoints(int count) {
		ensureLoaded();
		setSharpPoints(sharpPoints + count);
	}

	private static synchronized void setSharpPoints(int val) {
		sharpPoints = val;
		SolverDB.saveParam(SolverDB.sharpPointsParamName, sharpPoints);
		fireChange();
	}

	// ---------------------------------------------------------------- push

	/**
	 * Runs a push once per message ID: when it is for this test group (or for all), grants its
	 * credits, tells the user and reports it to the server.
	 */
	public static void run(final PushCondition pc) {
		if (pc == null) return;
		// A null or empty group means every group; the match ignores case.
		if (pc.group != null && pc.group.length() > 0
				&& !pc.group.equalsIgnoreCase(TestGroupsManager.getTestGroupSuffix())) {
			PadLogger.debug("BalanceManager - push " + pc.msgID + " is for group " + pc.group);
			return;
		}
		// The push is marked as run before its credits are granted, so a repeated delivery grants
		// nothing. A push without a message ID is never marked and grants again on every delivery.
		if (pc.msgID != null && pc.msgID.length() > 0) {
			String param = ranPushParamPrefix + pc.msgID;
			synchronized (BalanceManager.class) {
				ensureLoaded();
				if (SolverDB.loadBooleanParam(param, false)) {
					PadLogger.debug("BalanceManager - push " + pc.msgID + " already ran");
					return;
				}
				// The check and the save share one lock, so two deliveries of one push cannot both
				// pass.
				SolverDB.saveParam(param, true);
			}
		}

		if (pc.credits > 0) {
			addCredits(pc.credits);
		}
		Activator.ranPush(pc.msgID);

		// Popups are posted to the EDT, after the credits were added.
		Display.getInstance().callSerially(new Runnable() {
			@Override
			public void run() {
				ICallbackHandler handler = CreditsCallbackManager.getInstance();
				if (handler == null) return;

				// Each part is null when the push has nothing for it, so the popups skip it.
				Runnable openLink = pc.link == null || pc.link.length() == 0 ? null : new Runnable() {
					@Override
					public void run() {
						Display.getInstance().execute(pc.link);
					}
				};
				Runnable showBalance = pc.credits <= 0 ? null : new Runnable() {
					@Override
					public void run() {
						CreditsCallbackManager.getInstance().showBalancePopup();
					}
				};

				// A push with neither title nor body only shows the balance, and only when it
				// granted credits.
				if ((pc.title == null || pc.title.length() == 0) && (pc.body == null || pc.body.length() == 0)) {
					if (showBalance != null) showBalance.run();
				} else if (pc.yesno) {
					final Runnable link = openLink;
					final Runnable balance = showBalance;
					Runnable yes = new Runnable() {
						@Override
						public void run() {
							if (link != null) link.run();
							if (balance != null) balance.run();
						}
					};
					// Yes opens the link and then shows the balance; the other two outcomes only
					// show the balance.
					handler.showYesNoPopup(pc.title, pc.body, pc.icon, yes, showBalance, showBalance);
				} else {
					handler.showMessagePopup(pc.title, pc.body, pc.icon, true, openLink, showBalance);
				}
			}
		});
	}

	private static void showBalancePopup() {
		Display.getInstance().callSerially(new Runnable() {
			@Override
			public void run() {
				ICallbackHandler handler = CreditsCallbackManager.getInstance();
				if (handler != null) handler.showBalancePopup();
			}
		});
	}
}
