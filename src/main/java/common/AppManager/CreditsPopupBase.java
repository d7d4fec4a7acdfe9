/*
 * Container contract for credits popups: balance refresh, friend refresh, sizing, dance-card
 * visibility.
 */
package common.AppManager;

import com.codename1.ui.Container;

public abstract class CreditsPopupBase extends Container {

	public abstract void adjustToBalance();
	public abstract void refreshFriends();
	public abstract void adjustSize();
	public abstract boolean isDanceCardShown();

}
