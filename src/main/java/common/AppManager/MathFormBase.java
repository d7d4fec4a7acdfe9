package common.AppManager;

import com.codename1.ui.Component;

import common.Engine.FormulaImplementation;
import common.MathMagics.Controls.MathLabel;
import common.MathMagics.Display.Finger.FingerContainer;
import common.MathNodes.INode;

/**
 * provides the interface to allow the mathLabel to control all aspects of the
 * form's behavior
 */
public interface MathFormBase {

	public MathLabel getMathLabel();

	public void showFormulas(FormulaImplementation[] expressionImplementations);

	public void hideFormulas();

	public void showHistory(boolean animated);

	public void hideHistory();

	public void adjustButtons();

	public Component getMiniMenu();

	public void showRoundMenu();

	public void showMiniMenu(Component cmpChosenNode);

	public boolean miniMenuShown();

	public void showFinger(boolean directionDown);

	public void hideFinger();

	public void closeFingerTip();

	public FingerContainer getFingerContainer();

	public void Play();

	public void scan();

	public void prepareFingerTip(boolean descriptiveTip);

	public void toggleHelp();

	/**
	 * @return true if the miniMenu is currently shown, or the roundMenu should be shown
	 */
	public boolean setRoundMenuNode(INode equalNode);

	public void showMissionComplete(boolean synced);

	public void hideMissionComplete();

	public void hideEasierHarderPanel();

	public void hideTutorial();

	public void globalEdit(boolean remove);

}
