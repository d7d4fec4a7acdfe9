/*
 * Abstract form for creating equations, declaring text typing into an input panel, pausing, and
 * the overlays that AppManagerBase routes to it.
 */
package common.AppManager;

import com.codename1.ui.Form;

import common.Controls.Input.IInputPanel;

public abstract class CreateEquationsFormBase extends Form {
	public abstract void typeText(final String text, IInputPanel fieldName, final boolean unity);

	public abstract void pause();
	public abstract void showMissionComplete(boolean showComment);
	public abstract void hideMissionComplete();
	public abstract void hideEasierHarderPanel();
	public abstract void showGeek(boolean showAd);

}
