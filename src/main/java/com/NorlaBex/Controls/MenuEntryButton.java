package com.NorlaBex.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Painter;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;

import common.Credits.Activator;
import common.Database.PadLogger;
import common.Display.Scaleable.ScaledImage;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

/**
 * A button with text aside.
 * Buttons with no text can be implemented by the ImageButton class.
 *
 */
public class MenuEntryButton extends Button 
{
	private String defaultImageName=null;
	private String pressedImageName=null;

	ImageTextPainter enabledPainter=null;
	ImageTextPainter disabledPainter=null;
        
	public final int fgColor = 0xB1FF5C;
	public final int fgSelColor = 0xD9DCD9;

 	protected enumDeviceSize deviceSizeImage;  
        private String txt;
        private Font font;
        enumScalableBGType BackgroundType;
	/**
	 * Creates a transparent button with the given text beside its icon.
	 * @param imageName       Name of icon to use when button is not pressed. 
	 * @param pressedImageName Name of icon to use when button is pressed.
	 * @param BackgroundType enum. determines size of preferred size. Unless SIZE_BY_IMAGE
	 * no icon is needed at constructor
	 * @param deviceSizeImage image size is relative to device according to this param.
	 * @param txt text painted beside the icon
	 */
	public MenuEntryButton(String imageName, String pressedImageName, 
		enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage, String txt)
	{
	 	this.deviceSizeImage=deviceSizeImage;
                this.txt = txt;
                font = enumDeviceSize.getCreditsFont().font;

		// A single space keeps a non-empty label; the real text is drawn by the painters.
		setText(" ");
		setUIID("TransparentLabel");

		// The same margin is applied to every style state so the button does not shift when its
		// state changes.
		int margin=enumDeviceSize.pixelsOnDevice(5);
		getUnselectedStyle().setMargin(margin, margin, margin, margin);
		getSelectedStyle().setMargin(margin, margin, margin, margin);
		getPressedStyle().setMargin(margin, margin, margin, margin);
		getDisabledStyle().setMargin(margin, margin, margin, margin);

		// A null background type falls back to SIZE_BY_IMAGE, which makes setDefaultImage size the
		// button from the icon.
		this.BackgroundType=(BackgroundType==null) ? 
			enumScalableBGType.SIZE_BY_IMAGE : BackgroundType;

		// Painters must exist before the images are set, since both setters write into them.
		initPainters();

		setDefaultImage(imageName);
		setPressedImage(pressedImageName);
                
		addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent evt) {
				// The button text identifies the menu entry to Activator.
				Activator.menuPressed(txt);
			}});
	}

	/**
	 * Creates a transparent button with the given text beside its icon.
	 * @param imageName       Name of icon to use when button is not pressed. 
	 * @param pressedImageName Name of icon to use when button is pressed.
	 * @param BackgroundType enum. determines size of preferred size. Unless SIZE_BY_IMAGE
	 * no icon is needed at constructor
	 * @param deviceSizeImage image size is relative to device according to this param
	 * @param pressedBGColor not used
	 */
	public MenuEntryButton(String imageName, String pressedImageName, enumScalableBGType BackgroundType,
		enumDeviceSize deviceSizeImage, String txt, int pressedBGColor)
	{
	 	this.deviceSizeImage=deviceSizeImage;
                this.txt = txt;
                font = enumDeviceSize.getCreditsFont().font;
		// Unlike the first constructor, this one sets no margins.
		setText(" ");
		setUIID("TransparentLabel");

		this.BackgroundType=(BackgroundType==null) ? 
			enumScalableBGType.SIZE_BY_IMAGE : BackgroundType;

		initPainters();

		setDefaultImage(imageName);
		setPressedImage(pressedImageName);

		addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent evt) {
				Activator.menuPressed(txt);
			}});
	}

	/**
	 * Creates a transparent button with the given text beside its icon.
	 * @param imageName Name of icon to use when button is not pressed. 
	 * @param pressedImageName Name of icon to use when button is pressed.
	 * @param BackgroundType enum. determines size of preferred size. Unless SIZE_BY_IMAGE
	 * no icon is needed at constructor
         * @param deviceSizeImage image size is relative to device according to this param
	 * @param pressedBGImage not used
	 */
	public MenuEntryButton(String imageName, String pressedImageName, enumScalableBGType BackgroundType,
		enumDeviceSize deviceSizeImage, String txt, ScaledImage pressedBGImage)
	{
	 	this.deviceSizeImage=deviceSizeImage;
                this.txt = txt;
                font = enumDeviceSize.getCreditsFont().font;
		setText(" ");
		setUIID("TransparentLabel");

		this.BackgroundType=(BackgroundType==null) ? 
			enumScalableBGType.SIZE_BY_IMAGE : BackgroundType;

		initPainters();

		setDefaultImage(imageName);
		setPressedImage(pressedImageName);
                
		addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent evt) {
				Activator.menuPressed(txt);
			}});
	}

	private void paintUnselected(Graphics g,Rectangle rect)
	{
		if (this.isEnabled())
		{
			enabledPainter.paint(g, rect);
		}
		else
		{
			disabledPainter.paint(g, rect);
		}
	}
	
	/**
	 * Creates the painters for the enabled, disabled, selected, unselected
	 * and pressed states.
	 * Both style and image properties should kept synched
	 */
	private void initPainters()
	{
		// prepare painters - one for enabled, one for disabled
                enabledPainter = new ImageTextPainter(null,BackgroundType,deviceSizeImage,font,fgColor,txt);
                // Disabled text uses the selected colour; its icon is later replaced by
                // setDisabledImage.
                disabledPainter = new ImageTextPainter(null,BackgroundType,deviceSizeImage,font,fgSelColor,txt);

		getSelectedStyle().setBgPainter( new Painter() 
		{
			@Override
			public void paint(Graphics g, Rectangle rect) 
			{
				// Selected and unselected states share one painter that picks enabled or disabled,
				// so focus changes nothing visually.
				paintUnselected( g, rect);
			}
		});
		
		// The pressed painter is only reachable through the pressed style; setPressedImage depends
		// on it staying an ImageTextPainter.
		getPressedStyle().setBgPainter(new ImageTextPainter(null,BackgroundType,deviceSizeImage,font,fgSelColor,txt));
		getDisabledStyle().setBgPainter(disabledPainter);

		getUnselectedStyle().setBgPainter( new Painter() 
		{
			@Override
			public void paint(Graphics g, Rectangle rect) 
			{
				paintUnselected( g, rect);
			}
		});
	}

	/**
	 * Set image to be default - can be used to set the icon into a previously 
	 * created and non-iconed button	  
	 * @param defaultImageName Name of icon to use when button is not pressed. 
	 */
	public final void setDefaultImage(String defaultImageName)
	{
		this.defaultImageName = defaultImageName;

		enabledPainter.setImage(defaultImageName);
		// The disabled painter also gets the default icon, so a later setDisabledImage must come
		// after this call.
		disabledPainter.setImage(defaultImageName);

		// Preferred size is set only for SIZE_BY_IMAGE and only when the icon actually loaded;
		// otherwise the previous size stays.
		if (BackgroundType==enumScalableBGType.SIZE_BY_IMAGE)
		{
			if (enabledPainter.hasImage() == true)
			{
				setPreferredW(enabledPainter.getPrefferedWidth()); 
				setPreferredH(enabledPainter.getPrefferedHeight());
			}
			else
				PadLogger.debug("image is null: " + defaultImageName);

		}

	}

	/**
	 * Set image to be used when pressed - can be used to set the icon into a previously 
	 * created and non-iconed button
	 * @param pressedImageName Name of icon to use when button is pressed.
	 */
	public final void setPressedImage(String pressedImageName)
	{
		this.pressedImageName = pressedImageName;
		((ImageTextPainter)getPressedStyle().getBgPainter()).setImage(pressedImageName);
	}
	
	/**
	 * Set image to be used when disabled. 
	 * @param imageName   Name of icon to use when button is disabled.
	 */
	public void setDisabledImage(String imageName)
	{
		disabledPainter.setImage(imageName);
	}
	
	/**
	 * Suggests size of image relative to device
	 * @return device size parameter
	 */
	public enumDeviceSize getDeviceSizeImage() 
	{
		return deviceSizeImage;
	}


	/**
	 * determines size of preferred size. Unless SIZE_BY_IMAGE no icon is needed at constructor
	 */
	public enumScalableBGType getBackgroundType() 
	{
		return BackgroundType;
	}


	/**
	 * Returns name of default icon.
	 */
	public String getDefaultImageName() 
	{
		return defaultImageName;
	}


	/**
	 * Returns name of pressed image icon.
	 */
	public String getPressedImageName() 
	{
		return pressedImageName;
	}
}
