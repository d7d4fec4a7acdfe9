/*
 * Provides a "Back" command that moves to an earlier form through the shared app manager.
 */
package common.MathMagics.AppManager;

import com.codename1.ui.Command;
import com.codename1.ui.events.ActionEvent;

import common.AppManager.AppManagerBase;

public class BackCommand extends Command {

	public BackCommand() {
		super("Back");
	}

	public void actionPerformed(ActionEvent evt) {
		

		// From the create-equations form it jumps straight to the episodes form; from any other
		// form it shows the last form.
		if (AppManagerBase.getInstance().getCurrentForm() == AppManagerBase.getInstance().getCreateEquationsForm())
			AppManagerBase.getInstance().ShowForm(AppManagerBase.getInstance().getEpisodesForm(),false);
			else AppManagerBase.getInstance().ShowLastForm(false);
		
		}

}
