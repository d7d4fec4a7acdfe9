/*
 * Shows the user's Facebook friends as a searchable list, and lets a row be picked so that invite
 * callbacks that award credits can be armed. The form has two layers: a brick background with the
 * toolbar, the search field and the list, and above it a dark backdrop with a message popup.
 * Shortly after the form is shown, a timer fetches the user's ID and clears the search field. Text
 * changes in the search field call loadFriends, which uses the shared friends cache or starts an
 * asynchronous fetch whose callback calls loadFriends again. The duringLoading flag keeps
 * overlapping loads from rebuilding the list at the same time.
 */
package com.NorlaBex.General;

import com.codename1.facebook.FaceBookAccess;
import com.codename1.io.NetworkEvent;
import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.Painter;
import com.codename1.ui.TextField;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.events.DataChangedListener;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.layouts.LayeredLayout;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.util.UITimer;

import common.Controls.GeekAminationLabel;
import common.Controls.ImageButton;
import common.Credits.Activator;
import common.Credits.BalanceManager;
import common.Credits.CreditsCallbackManager;
import common.Database.PadLogger;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Facebook.FacebookHelper;
import common.Facebook.FriendOnFacebook;
import common.Facebook.InvitedFriendsCollection;
import common.Forms.enumAnimation;
import common.Mail.enumMsgIcon;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.Popups.MessagePopup;
import common.Utilities.PointF;
import common.Utilities.Utils;

public class ChooseFriendForm extends Form
{
	final boolean ignoreAlreadyInvited = true;

	ImageButton btnInvite;
	Container historyContInner;

	Container bgCont = null;
	Container centerCont = null;

	Container friendsCont = null;
    /**
     * True while loadFriends is rebuilding the list or waiting on the asynchronous friends fetch;
     * other calls made meanwhile only prune invited friends.
     */
    boolean duringLoading = false;
    /**
     * Together with the elapsed time, the cache and the filters, decides whether loadFriends may
     * skip a reload.
     */
    boolean iconsLoaded = false;
    int loadedPicsCount = 0;
    /**
     * Filter used by the previous rebuild; a reload is skipped only when both this and the current
     * filter are empty.
     */
    String lastFilter = "";
    /**
     * Time in milliseconds of the last rebuild or fetch; 0 makes the next call look overdue.
     */
    long lastFriendsLoading = 0;
    
    GeekAminationLabel lblGeek;
    ImageButton btnBack;
	ImageButton btnRefresh;

	TextField txtSearch;

	/**
	 * Added after bgCont under the LayeredLayout, so the dark backdrop and popup draw on top of
	 * the list.
	 */
	Container layer2cont;
	Button popupBG;

	MessagePopup messagePopup;


    public ChooseFriendForm()
    {
    	setLayout(new LayeredLayout());
    	bgCont = new Container(new BorderLayout());
    	addComponent(bgCont);

        setTitle("");

        PadLogger.debug("SolverInviteForm.create");

        // The same Style object becomes the selected, disabled and pressed style, so the margin,
        // padding and transparency set after that apply to every state.
        Style style = bgCont.getUnselectedStyle();
		style.setBackgroundType(Style.BACKGROUND_IMAGE_TILE_BOTH);
	    style.setBgImage(Utils.loadImage("/brick_pattern.jpg").image);
	    bgCont.setSelectedStyle(style);
	    bgCont.setDisabledStyle(style);
	    bgCont.setPressedStyle(style);
	    style.setMargin(0, 0, 0, 0);
	    style.setPadding(0, 0, 0, 0);
	    style.setBgTransparency(0);

	    setScrollable(false);
	    bgCont.setScrollable(false);

	    //the center part of the board contains the friends list and the loading "geek"
        {
        	// The list and the loading animation are both pinned to all four edges with zero
        	// springs, so they overlap; showGeek and hideGeek keep only one of them visible.
        	centerCont = new Container(new SpringsLayout());

        	friendsCont = new Container( new BoxLayout(BoxLayout.Y_AXIS));
        	friendsCont.setScrollableX(false);
        	friendsCont.setScrollableY(true);
        	centerCont.addComponent(
					new SpringsPlacing(
							friendsCont,
							Spring.Zero,
							Spring.Zero,
							null,
							null,
							Spring.Zero,
							Spring.Zero),
				friendsCont);

        	lblGeek = new GeekAminationLabel(this); 
        	centerCont.addComponent(
					new SpringsPlacing(
							lblGeek,
							Spring.Zero,
							Spring.Zero,
							null,
							null,
							Spring.Zero,
							Spring.Zero),
				lblGeek);
        	//to make sure "geek" will be invisible and not focusable
    		lblGeek.setVisible(false);
    		lblGeek.setEnabled(false);
    		lblGeek.setFocusable(false);
        	
        	bgCont.addComponent(BorderLayout.CENTER, centerCont);
        }

        //the SOUTH part of the board contains only the toolbar
        {
        	Container toolbarDownCont = new Container(new SpringsLayout());
        	toolbarDownCont.setUIID("toolbar");

        	//the top toolbar container contains our title and all the toolbar buttons
    		//<editor-fold defaultstate="collapsed">
        	Container toolbarTopCont = new Container(new SpringsLayout());
            toolbarTopCont.setUIID("toolbarTop");

            //title
            ImageButton yTitle = new ImageButton("y", "y", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			toolbarTopCont.addComponent(
					new SpringsPlacing(yTitle,
							Spring.Centered,
							Spring.Centered,
							null, null, null, null),
				yTitle);


	    	{
		    	btnBack = new ImageButton(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		    	btnBack.setDefaultImage("back_button");
		    	btnBack.setPressedImage("back_button_sel");
		    	btnBack.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent evt)
				{
                    // Returns to the equations form held by the app manager.
                    SolverAppManager.getInstance().ShowForm((EquationsForm)SolverAppManager.getInstance().equationsForm, false);
				}});

		    	SpringsPlacing place = new SpringsPlacing(btnBack,
		    			new Spring(0.0f, 25.0f),
		    			null, null, null, null,
		    			new Spring(0.0f, 25.0f)
		    			);
		    	toolbarTopCont.addComponent(place,
			    	btnBack);

		    	// The top toolbar is as tall as the back button plus the same 25-unit spring above
		    	// and below it.
		    	toolbarTopCont.setPreferredH(
		    			btnBack.getPreferredH() +
		    			(new Spring(0.0f, 25.0f)).getLengthY(getBounds(), null) * 2);
	    	}

            //add refresh BTN
	    	{
	    		btnRefresh = new ImageButton(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
	    		btnRefresh.setDefaultImage("refresh");
	    		btnRefresh.setPressedImage("refresh-sel");
	    		btnRefresh.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(
							ActionEvent ae)
			{
	            // Pressing refresh only shows this failure popup with an OK button; it does not
	            // call loadFriends.
	            showMessagePopup(
	            			"Problem...",
	            			"Facebook doesn't answer me!",
	            			enumMsgIcon.VirgilDisappointed,
	            			true);
			}});

				toolbarTopCont.addComponent(
	            		new SpringsPlacing(btnRefresh,
			                    null,
			                    null,
			                    null,
			                    null,
			                    new Spring(0.0f, 25.0f),
			                    new Spring(0.0f, 25.0f)
			            ),
	            	btnRefresh);
	    	}

             //</editor-fold>

            //search container and components
    		//<editor-fold defaultstate="collapsed">
            {
            	Container searchCont = new Container(new SpringsLayout());
            	txtSearch = new TextField();
            	txtSearch.setHint("Search");
            	Style searchStyle = Utils.getStyleAllModes(txtSearch);
            	searchStyle.setFont(enumDeviceSize.getLabelFont().font);
            	// The field is twice the label font height, and its container is 1.5 times that; a
            	// 20 px font gives a 40 px field in a 60 px row.
            	txtSearch.setPreferredH(enumDeviceSize.getLabelFont().getHeight() * 2);
            	searchCont.addComponent(
						new SpringsPlacing(
								txtSearch,
			            		Spring.Centered,
			            		Spring.Centered,
		            		new Spring(90.0f, 0.0f),
		            		null,
		            		null,
		            		null),
					txtSearch);
            	searchCont.setPreferredH((int)(txtSearch.getPreferredH() * 1.5f));

				txtSearch.addDataChangeListener(new DataChangedListener()
				{
					public void dataChanged(int type, int index)
					{
                        // Every edit reruns loadFriends with both flags false, so a keystroke
                        // during a load only prunes already-invited rows.
                        loadFriends(false, false);
					}
				});

            	Container topCont = new Container(new BorderLayout());
            	topCont.addComponent(BorderLayout.NORTH, toolbarTopCont);
            	topCont.addComponent(BorderLayout.CENTER, searchCont);

            	bgCont.addComponent(BorderLayout.NORTH, topCont);
            	bgCont.addComponent(BorderLayout.SOUTH, toolbarDownCont);
            }        	
            //</editor-fold>


        }

        //add another layer to our form
		layer2cont = new Container(new SpringsLayout());
        addComponent(layer2cont);
		//the dark-BG for the msgPopup
		popupBG = new Button(" ");    			
		popupBG.setUIID("DarkBG");
		SpringsPlacing check = new SpringsPlacing(
                popupBG,
                Spring.Zero,
                Spring.Zero,
                null,
                null,
                Spring.Zero,
                Spring.Zero
                );
        layer2cont.addComponent(
				check,
					popupBG);
        	// Tapping the dark backdrop anywhere dismisses the popup.
        	popupBG.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(
							ActionEvent ae)
			{
				hideMessagePopup();	
			}});

        messagePopup = new MessagePopup();
        layer2cont.addComponent(
				new SpringsPlacing(messagePopup,
                    Spring.Centered,
                    Spring.Centered,
                    null,
                    null,
                    null,
                    null
                    ),
					messagePopup);

		//hide the messagePopup
		hideMessagePopup();	


        PadLogger.debug("SolverInviteForm.created successfully");

        // The hardware back key goes through BackCommand instead of the toolbar button.
        setBackCommand(new BackCommand());    	
    }
    
    /**
     * Swaps the list for the endless work animation and re-lays out the form so the change shows
     * at once.
     */
    public void showGeek()
    {
    	PadLogger.debug("showGeek called");
		
		//turn on geek
    	lblGeek.setVisible(true);
		lblGeek.setEnabled(true);
		lblGeek.setFocusable(true);

		//turn off the list
		friendsCont.setVisible(false);

		lblGeek.startAnimation(enumAnimation.EndlessWork, -1, true, true);
		
		revalidate();
    }

    public void hideGeek()
    {
    	PadLogger.debug("hideGeek called");
		
		// Skips the swap and the revalidate when the animation is already hidden, so repeated
		// calls cost nothing.
		if (lblGeek.isVisible())
		{
			//turn off geek
			lblGeek.setVisible(false);
			lblGeek.setEnabled(false);
			lblGeek.setFocusable(false);
	
			//turn on the list
			friendsCont.setVisible(true);
	
			revalidate();
		}
    }


    @Override
	public void show() {
		super.show();
          UITimer timer = new UITimer(new Runnable()
          {
              public void run()
              {
            	  FacebookHelper.getInstance().getMyID();
            	  txtSearch.clear();
              }
          });
          //run the delayed initialization once, 200ms after showing
          timer.schedule(200, false, this);
	}

    /**
     * Sends nothing itself; it replaces the finish and fail callbacks on the shared inviter, so
     * the code that drives that inviter later decides which of them runs for this friend.
     */
    private void onChoose(FriendOnFacebook friend)
    {
		Runnable onFinish = new Runnable()
		{
			@Override
			public void run()
			{
				PadLogger.debug("inside onFinish callback");
				
				//add credit for "inviting"
            	BalanceManager.afterInvite(friend);

            	SolverAppManager.getInstance().ShowForm((EquationsForm)SolverAppManager.getInstance().equationsForm, false);
                // The shown amount is the balance factor times 3; a factor of 2 reads "You got 6
                // credits!". The last Runnable opens the balance popup afterward.
                SolverAppManager.getInstance().showMessagePopup(
            				"You got " + BalanceManager.getFactor() * 3 + " credits!",
            				friend.name + " would be happy!",
                            //icon
                            enumMsgIcon.Virgil,  
                            //showBtn
                            false, 
                            //no callback
                            null,
                            new Runnable()
                            {
								public void run()
								{
									SolverAppManager.getInstance().showBalancePopup();
								}
                            });
			}
		};

		FacebookHelper.getInstance().facebookInviter.setOnFinish(onFinish);
		//on failure go back to the equations form
		FacebookHelper.getInstance().facebookInviter.setOnFail(new Runnable()
		{
			@Override
			public void run()
			{
		    	SolverAppManager.getInstance().ShowForm((EquationsForm)SolverAppManager.getInstance().equationsForm, false);
			}
		});
    }

	private void showLoading()
	{
	}

	private void hideLoading()
	{
	}

    /**
     * forceEnter lets a call pass the duringLoading guard and is used by the fetch callback.
     * forceReload bypasses the five-minute cache check. With a cached array, the list is cleared
     * and rebuilt from friends that match the filter and are not invited.
     */
    private void loadFriends(boolean forceEnter, boolean forceReload)
    {
        PadLogger.debug("inside loadFriends, forceEnter=" + forceEnter + " (duringLoading=" + duringLoading +")");
        //don't run if we are in the middle of loading
        if (duringLoading && !forceEnter)
        {
            PadLogger.debug("loadFriends - Already loading - bail out");
        	// Even when bailing out, invited friends are removed from the rows already shown.
        	removeAlreadyInvited();
            return;
        }
        
        String filter = null;
        // A null field or null text is treated as an empty filter, so the length checks below
        // never see null.
        if (txtSearch != null)
    	{
        	filter = txtSearch.getText();
    	}
        
        if (filter == null)
    	{
    		filter = "";
    	}

        duringLoading = true;

        try
        {
            FriendOnFacebook[] friends = FriendOnFacebook.getFriendsCache();
            PadLogger.debug("friends cache = " + (friends != null ? friends.length + " friends" : "null"));


            long timeout = 5 * 60 * 1000;//5 min
            long timeAgo = System.currentTimeMillis() - lastFriendsLoading;
            // The reload is skipped only if every condition holds. Example: icons loaded, cache
            // present, both filters empty and the last load 120 s ago, which is under 300 s, so
            // the method returns and clears duringLoading.
            if (!forceReload &&
            		iconsLoaded &&
            		timeAgo < timeout && 
            		friends != null && 
            		filter.length() == 0 && 
            		lastFilter.length() == 0)
            {
                PadLogger.debug("last loadFriends was " + (timeAgo/1000) + " sec ago - not reloading (timeout=" + timeout / 1000 + ")");
                duringLoading = false;
                return;
            }
            else
            {
                PadLogger.debug("last loadFriends was " + (timeAgo / 1000) + " sec ago, filter "+ ((filter.length() == 0 && lastFilter.length() == 0) ? "match" : "doesn't match") + " (timeout=" + timeout / 1000 + ")");
            }
            
            lastFilter = filter;

            
            lastFriendsLoading = System.currentTimeMillis();
            

            // With no cache, a non-forced call shows a placeholder label and starts the fetch,
            // returning with duringLoading still true. The finish callback re-enters, and the
            // error callbacks reset the flag.
            if (friends == null)
            {
                if (!forceEnter)
                {
                    final Label lblLoading = new Label("Loading friends list");
                    lblLoading.setUIID("TransparentLabel");
                    friendsCont.addComponent(lblLoading);
                    revalidate();

            		// A static handler, so it replaces whatever error hook another screen had set
            		// on Activator.
            		Activator.onError = new Runnable()
            		{
						@Override
            			public void run()
            			{
            				PadLogger.debug("Activator.onError called");
            				duringLoading = false;
            			}
            		};
            		Activator.setNetErrorHandler();

                    FriendOnFacebook.getMyFriends_old(
							new Runnable()
							{
								public void run()
								{
									FriendOnFacebook[] friends = FriendOnFacebook.getFriendsCache();
									PadLogger.debug("onFinish - finished loading friends, has " + (friends == null ? "null" : "" + (friends.length + " friends")));

									// Re-enters with forceEnter true because duringLoading is
									// still set by the call that started the fetch.
									loadFriends(true, false);
								}
							},
							new Runnable()
							{
								public void run()
								{
				                    PadLogger.debug("onError - showing can't load label and stopping");

									final Label lblFailed = new Label("Can't load friends list :-(");
									lblFailed.setUIID("TransparentLabel");
									// The list, including the loading label, is replaced by the
									// failure label.
									friendsCont.removeAll();
									friendsCont.addComponent(lblFailed);
									revalidate();
									// Zeroing the timestamp makes the next call treat the cache as
									// stale.
									lastFriendsLoading = 0;
									duringLoading = false;
								}
							}
					);
                }
                return;
            }

            PadLogger.debug("we have friends - loading the list");
            //because apparently we have friends!
            boolean ignoreAlreadySolving = false;
            boolean checkAlreadySolving = false;
            showGeek();
            repaint();
            // The list is rebuilt from scratch, which also removes the placeholder label added
            // while fetching.
            friendsCont.removeAll();
            loadedPicsCount = 0;
            String[] registeredFriends = null;
            
            if (checkAlreadySolving)
            {
                registeredFriends = SolverFacebookConnection.getInstance().getRegisteredFriends();
            }

            for (int i = 0; i < friends.length; i++)
            {
       			// Case-insensitive substring match; the filter "an" keeps "Dana" and "ANNA" but
       			// drops "Bob".
       			if (filter != null && filter.length() > 0 && friends[i].name.toLowerCase().indexOf(filter.toLowerCase()) < 0)
       			{
       				PadLogger.debug("filter removed - " + friends[i].name);
           		}
       			else
       			{
					PadLogger.debug("ignoring already invited friends");
					
					// Invited friends are skipped no matter which flags are set.
					if (!InvitedFriendsCollection.getInstance().isInvited(friends[i].id))
                    {
                        //create component
		               	//check whether the friend is already solving (only if necessary)
	               		boolean alreadySolving = false;
		               	if (checkAlreadySolving)
		               	{
		               		PadLogger.debug("check if already solving");
		                        
		                        if (registeredFriends != null)
		                        {
		                            for (int j = 0; j < registeredFriends.length; j++)
		                            {
		                                // IDs are compared ignoring case, the same way as in the
		                                // duplicate check below.
		                                if (friends[i].id.equalsIgnoreCase(registeredFriends[j]))
		                                {
		                                	alreadySolving = true;
		                                	break;
		                                }
		                            }
		                        }
		               		if (ignoreAlreadySolving && alreadySolving)
		               		{
		               			//don't add this friend to the list because he is already solving
		               			PadLogger.debug("ignoring " + friends[i].name + " - already solving");
		               			continue;
		               		}
		               	}
                       	FriendComp comp = new FriendComp(this, friends[i], alreadySolving);

						//check if the component already in the list
						boolean alreadyInList = false;
						// A linear scan over the rows already added keeps one row per ID even if
						// the cache holds duplicates.
						for (int j = 0; j < friendsCont.getComponentCount(); j++)
						{
							Component fc = friendsCont.getComponentAt(j);
							if (fc instanceof FriendComp && ((FriendComp)fc).friend.id.equalsIgnoreCase(comp.friend.id))
							{
                    			PadLogger.debug("ignoring " + comp.friend.name + " - already in the list");
								alreadyInList = true;
								break;
							}
						}
						
						if (!alreadyInList)
						{
                    			PadLogger.debug("adding " + comp.friend.name + " to the list");
							friendsCont.addComponent(comp);
						}
       				}
					else
					{
                        PadLogger.debug("ignoring " + friends[i].name + " - already invited");
					}
           		}
            }

            //turn off geek
        	hideGeek();
		} catch (Exception error)
        {
        }


        // Reached after a rebuild or a caught exception; the early-return paths above set or keep
        // the flag themselves.
        duringLoading = false;
        revalidate();
    }

    //returns true if it found friends to remove
	private boolean removeAlreadyInvited()
	{
		PadLogger.debug("inside removeAlreadyInvited");
		boolean removedFriends = false;
		
		//remove the friends that are already invited
		for (int i = friendsCont.getComponentCount() - 1; i >= 0; i--)
		{
			Component comp = friendsCont.getComponentAt(i);
			if (comp instanceof FriendComp)
			{
				FriendOnFacebook friend = ((FriendComp )comp).friend;
				if (InvitedFriendsCollection.getInstance().isInvited(friend.id))
				{
					removedFriends = true;
					friendsCont.removeComponent(comp);
				}
			}
		}
		
		return removedFriends;
	}

    /**
     * Fills the shared popup, then enables the backdrop and the popup together so the backdrop
     * blocks taps on the list beneath.
     */
    public void showMessagePopup(
    							String title,
    						    String message,
                                enumMsgIcon icon,
                                boolean showOKBtn)
    {
    	//Sets the different messages and strings for this messagePopup
    	messagePopup.setTitle(title);
    	messagePopup.setMessage(message);
    	messagePopup.setMsgIcon(icon);
    	messagePopup.setShowOKBtn(showOKBtn);

		popupBG.setVisible(true);
		popupBG.setFocusable(true);
		popupBG.setEnabled(true);

		messagePopup.setVisible(true);
		messagePopup.setFocusable(true);
		messagePopup.setEnabled(true);
		revalidate();
    }

    public final void hideMessagePopup()
    {
		// Checks for null before touching the popup's components.
		if (messagePopup != null)
		{
			popupBG.setVisible(false);
			popupBG.setFocusable(false);
			popupBG.setEnabled(false);
	
			messagePopup.setVisible(false);
			messagePopup.setFocusable(false);
			messagePopup.setEnabled(false);
	
			revalidate();
	
    		// The manager's afterPopup runs on every hide, including the hide in the constructor
    		// and hides from backdrop taps.
    		SolverAppManager.getInstance().afterPopup();
		}
               
    }

    public final int getPicHeight()
    {
		// 128 units scaled for the device; used as the row height and as the size of the requested
		// friend picture.
		return enumDeviceSize.pixelsOnDevice(128);
    }

    /**
     * One list row: the picture on the left, the status label on the right and the name stretched
     * between them. A short tap calls onChoose.
     */
    class FriendComp extends Container
    {
        PointF mouseDownPoint = null;
    	boolean checked = false;
        FriendOnFacebook friend;
        boolean alreadySolving;
        FriendPicLabel pic;
        Label solvingStatus;
        Label name;

        public FriendComp(ChooseFriendForm form, FriendOnFacebook friend, boolean alreadySolving)
        {
            setUIID("TransparentLabel");
            Utils.getStyleAllModes(this).setMargin(1, 1, 1, 1);
            setLayout(new SpringsLayout());
            setFocusable(true);
            Style style = getUnselectedStyle();
            // The unselected style is shared across states, so a focused or pressed row looks the
            // same as an idle one.
            setSelectedStyle(style);
            setPressedStyle(style);
            setDisabledStyle(style);
            this.friend = friend;
            this.alreadySolving = alreadySolving;

            int height = getPicHeight();
            setPreferredH(height);

            pic = new FriendPicLabel(form, friend);
            addComponent(
					new SpringsPlacing(
							pic,
				            Spring.Zero,
				            Spring.Zero,
				            Spring.FromPixels(height),
				            Spring.FromPixels(height),
				            null,
				            null),
				pic);

            //add solving status label; if the friend is already solving, paint a tick as its background
            solvingStatus = new Label(" ");
            solvingStatus.setUIID("TransparentLabel");
            // Only rows for friends who are already solving get the tick painter and a width of
            // their own.
            if (alreadySolving)
            {
                Style racingStyle = solvingStatus.getUnselectedStyle();
                solvingStatus.setSelectedStyle(racingStyle);
                solvingStatus.setPressedStyle(racingStyle);
                solvingStatus.setDisabledStyle(racingStyle);
                final Image image = Utils.loadImage("/tick.png").image;
                racingStyle.setBgPainter(new Painter()
                {
                	public void paint(
									Graphics g,
									Rectangle rect)
					{
						// The tick is scaled to fit the label's bounds and drawn from its top-left
						// corner.
						Dimension dim = Utils.scaleToFit(image,
								rect.getSize().getWidth(),
								rect.getSize().getHeight());
							g.drawImage(image,
									rect.getX(),
									rect.getY(),
									dim.getWidth(),
									dim.getHeight()
								);
					}
                });
                
                // The width keeps the tick's aspect ratio at the row height; a 64x32 image in a
                // 128 px row gives a width of 256.
                solvingStatus.setPreferredW((int)((float)image.getWidth() * getPreferredH() / image.getHeight()));
            }
            addComponent(
            		new SpringsPlacing(
            				solvingStatus,
                            null,
                            Spring.Zero,
                            null,
                            null,
                            Spring.Zero,
                            Spring.Zero),
            	solvingStatus);

            name = new Label(friend.name);
            name.setUIID("TransparentLabel");
            Style nameStyle = name.getUnselectedStyle();
            nameStyle.setFont(enumDeviceSize.getLabelFont().font);
            nameStyle.setAlignment(Component.LEFT);
            name.setSelectedStyle(nameStyle);
            name.setPressedStyle(nameStyle);
            name.setDisabledStyle(nameStyle);
            addComponent(
					new SpringsPlacing(
							name,
		                    new Spring(0.0f, 25.0f).setAnchor(pic, enumAnchorType.RIGHT),
		                    Spring.Zero,
		                    null,
		                    null,
		                    new Spring(0.0f, 25.0f).setAnchor(solvingStatus, enumAnchorType.LEFT),
		                    Spring.Zero),
				name
			);
		}

		public void pointerPressed(int x, int y)
		{
			// No press point is recorded for already-solving friends, so pointerReleased never
			// calls onClick for them.
			if (!alreadySolving)
			{
				mouseDownPoint = new PointF(x, y);
			}
			super.pointerPressed(x, y);
		}

		public void pointerReleased(int x, int y)
		{
			if (mouseDownPoint != null)
			{
				PointF point = new PointF(x, y);
	            // A release within 10 px of the press counts as a tap; a 12 px move, such as a
	            // scroll, does not choose the friend.
	            if (point.dist(mouseDownPoint) < 10)
	            {
	            	onClick();
	            }

	            //cancel the mouseDown point
	            mouseDownPoint = null;
	            
	            // The container's release handling runs only when a press point had been recorded.
	            super.pointerReleased(x, y);
			}
		}

        public void onClick()
        {
            onChoose(friend);
        }
    }

    /**
     * Shows a placeholder user image until the friend's picture arrives. The first paint starts
     * the download, and a later paint switches the icon to the stored image.
     */
    class FriendPicLabel extends Label
    {
        ChooseFriendForm form = null;
        FriendOnFacebook friend = null;
        int height = 0;
        boolean imageLoaded = false;
        public FriendPicLabel(ChooseFriendForm form, FriendOnFacebook friend)
        {
            super(" ");
            this.friend = friend;
            this.form = form;
            Style picStyle = Utils.getStyleAllModes(this);
            picStyle.setBackgroundType((byte) 34);
            picStyle.setBgImage(Utils.loadImage("/user.png").image);

            
            // Stored once so the picture request matches the row height.
            height = getPicHeight();
        }

		@Override
		public void paint(Graphics g)
		{
			GraphicsHolder gh = new GraphicsHolder(g);
			Utils.pushState(gh);

			//switch to the downloaded picture once it is available
            if (getIcon() != friend.image && friend.image != null)
            {
                this.setIcon(friend.image);
            }
            else
            {
            	super.paint(g);
            }

            if (!imageLoaded)
            {
            	// Set before the request, so each label asks for its picture once, even if the
            	// request throws.
            	imageLoaded = true;
            	try
				{
	                PadLogger.debug("starting to load image for " + friend.name);

			     	// Requests a square picture of the row height; the callback only stores it on
			     	// the friend, and a later repaint shows it.
			     	FaceBookAccess.getInstance().getPicture(
						friend.id,
			            new ActionListener()
				        {
							@Override
				            public void actionPerformed(ActionEvent evt)
				            {
				                PadLogger.debug("image downloaded for " + friend.name);
				                NetworkEvent ne = (NetworkEvent) evt;
                                Image image = (Image) ne.getMetaData();
                                friend.image = image;
				            }
				        },
				        new Dimension(height, height), true);
				} catch (Exception e)
				{
				}
            }

            super.paint(g);
			// Restores the graphics state pushed at the start of paint, so changes made while
			// painting stay inside this label.
			Utils.popState(gh);
		}

    }

    /**
     * Handles the device back key: it first closes a visible balance popup, and otherwise saves
     * the equations state and returns to that form.
     */
    class BackCommand extends Command
    {
    	public BackCommand()
    	{
    		super("back");
		}

    	@Override
    	public void actionPerformed(ActionEvent evt)
    	{

    		// The check reads the balance popup of the solution form, not this form's message
    		// popup.
    		if (SolverAppManager.getInstance().solutionForm.getBalancePopup().isVisible())
    		{
    			CreditsCallbackManager.getInstance().hideBalancePopup();
    		}
    		else
    		{
                    SolverAppManager.getInstance().equationsForm.saveSolverState("Equations");
                    SolverAppManager.getInstance().ShowForm((EquationsForm)SolverAppManager.getInstance().equationsForm, false);
                    // Consumed only on the navigation branch, so closing the balance popup leaves
                    // the event unconsumed.
                    evt.consume();
    		}
    	}
    }

}
