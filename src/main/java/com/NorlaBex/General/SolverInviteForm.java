/*
 * Builds a screen that covers the form with a brick-textured background container. That container
 * holds a DanceCardCtrl in the centre, a top toolbar with a title image and a back button, and an
 * empty bottom toolbar. The on-screen back button returns to the equations form through
 * SolverAppManager. The back command first closes the solution form's balance popup if it is
 * visible; otherwise it saves the solver state as EQUATIONS_FORM and then switches. The first call
 * to show also starts the Facebook connection, once per form instance.
 */
package com.NorlaBex.General;

import com.codename1.ui.Command;
import com.codename1.ui.Container;
import com.codename1.ui.Form;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Credits.DanceCardCtrl;
import common.Database.PadLogger;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Utilities.Utils;

public class SolverInviteForm extends Form {

	ImageButton btnInvite;

	Container historyContInner;

	Container bgCont = null;
	
	/**
	 * Set on the first show, so the SolverFacebookConnection init call runs at most once for this
	 * form.
	 */
	private boolean shown = false;
	ImageButton btnBack;

	public SolverInviteForm()

	{
		setLayout(new SpringsLayout());

		bgCont = new Container(new BorderLayout());

		addComponent(new SpringsPlacing(bgCont, Spring.Zero, Spring.Zero, null,
				null, Spring.Zero, Spring.Zero), bgCont);

		setTitle("");

		PadLogger.debug("SolverInviteForm.create");

		Style s3 = bgCont.getUnselectedStyle();
		s3.setBackgroundType((byte) 2);

		s3.setBgImage(Utils.loadImage("/brick_pattern.jpg").image);

		// The one Style object from bgCont is handed to every state, so the margin, padding and
		// transparency set after these calls are made on that shared object rather than on a copy
		// made here.
		bgCont.setSelectedStyle(s3);
		bgCont.setDisabledStyle(s3);
		bgCont.setPressedStyle(s3);
		s3.setMargin(0, 0, 0, 0);
		s3.setPadding(0, 0, 0, 0);
		s3.setBgTransparency(0);

		setScrollable(false);
		bgCont.setScrollable(false);

		DanceCardCtrl danceCard = new DanceCardCtrl(new Spring(100, 0), true);

		bgCont.addComponent(BorderLayout.CENTER, danceCard);

		Container toolbarDownCont = new Container(new SpringsLayout());
		toolbarDownCont.setUIID("toolbar");

		Container toolbarTopCont = new Container(new SpringsLayout());
		toolbarTopCont.setUIID("toolbarTop");

		ImageButton yTitle = new ImageButton("y",
				"y", enumScalableBGType.SIZE_BY_IMAGE,
				enumDeviceSize.medium);

		toolbarTopCont.addComponent(new SpringsPlacing(yTitle,
				Spring.Centered, Spring.Centered, null, null, null, null),
				yTitle);

		btnBack = new ImageButton(
				enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		btnBack.setDefaultImage("back_button");
		btnBack.setPressedImage("back_button_sel");

		// Unlike BackCommand, this listener saves no solver state and ignores the balance popup;
		// it only switches to the equations form.
		btnBack.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {

				SolverAppManager.getInstance().ShowForm(
						(EquationsForm) SolverAppManager.getInstance().equationsForm, false);

			}

		});

		toolbarTopCont
				.addComponent(
						new SpringsPlacing(btnBack,
								new Spring(0, 25),
								null, null, null, null, new Spring(0,
										25)), btnBack);

		// The top toolbar's height is the back button's preferred height plus twice the vertical
		// length of a Spring(0, 25) measured against the form's bounds. That is the same spring
		// used in the button's placing, so the bar leaves room for it twice.
		toolbarTopCont.setPreferredH(btnBack.getPreferredH()
				+ (new Spring(0, 25)
						.getLengthY(getBounds(), null) * 2));

		bgCont.addComponent(BorderLayout.NORTH, toolbarTopCont);
		bgCont.addComponent(BorderLayout.SOUTH, toolbarDownCont);

		PadLogger.debug("SolverInviteForm.created successfully");

		// Routes the platform back action through BackCommand instead of the on-screen button's
		// listener.
		setBackCommand(new BackCommand());

	}

	class BackCommand extends Command {
		public BackCommand() {
			super("back");
		}

		@Override
		public void actionPerformed(ActionEvent evt) {

			// If the balance popup is open, back only hides it and leaves the event unconsumed.
			// Otherwise the state is saved with EQUATIONS_FORM before the form switch, and the
			// event is consumed.
			if (SolverAppManager.getInstance().solutionForm.getBalancePopup()
					.isVisible()) {
				SolverAppManager.getInstance().solutionForm
						.hideBalancePopup();
			} else {
				SolverAppManager.getInstance().equationsForm
						.saveSolverState(SolverState.EQUATIONS_FORM);

				SolverAppManager.getInstance().ShowForm(
						(EquationsForm) SolverAppManager.getInstance().equationsForm, false);
				evt.consume();
			}
		}
	}

	@Override
	public void show() {
		
		if(!shown)
    	{
			shown = true;
			// Passing null to init is the only setup this form does for the connection, and it
			// happens on first show rather than in the constructor.
			SolverFacebookConnection.getInstance().init(null);
    	}
		
		super.show();
	}
	
}
