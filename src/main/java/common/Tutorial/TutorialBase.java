/*
 * Abstract container for tutorials: subclasses report completed, running and stopped state and
 * implement show, hide, reset and showing the equation form.
 */
package common.Tutorial;

import com.codename1.ui.Container;

public abstract class TutorialBase extends Container
{
	abstract public boolean isCompleted();

	abstract public boolean isRunning();

	abstract public void hide();

	abstract public void show();

	abstract public void reset();

	abstract public boolean tutorialCompleted();

	abstract public boolean tutorialStopped();
	
	abstract public void showEquationForm();

	final boolean holdAnimation = false;

}
