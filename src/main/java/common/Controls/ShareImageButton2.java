package common.Controls;

import com.codename1.components.ShareButton;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

/**
 * Sets up a Button to invoke the share functionality for the given
 * image or text.
 */
public class ShareImageButton2 extends ImageButton {

    ShareButton shareButton = null;
    public Runnable beforeRun = null;

    public ShareImageButton2(enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage) {
        super(BackgroundType,deviceSizeImage);
        init();
    }

    public ShareImageButton2(String imageName, String pressedImageName, enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage) {
        super( imageName,  pressedImageName, BackgroundType, deviceSizeImage);
        init();
    }
    private void init()
    {
        shareButton = new ShareButton();
        this.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                // beforeRun can prepare the content to share just before the share starts; its
                // exceptions are printed and the share still goes ahead.
                if (beforeRun != null) {
                    try {
                        beforeRun.run();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The hidden ShareButton is never added to a form; it is driven only through this
                // call.
                shareButton.actionPerformed(evt);

            }
        });

    }

    /**
     * Sets up an image to share once the button is clicked
     *
     * @param filename The actual filename including file:// or similar prefix
     * so that the file path can be resolved
     * @param mime The mime type such as image/jpeg
     * @return false if there is no share button to pass the image to
     */
    public boolean setImageToShare(String filename, String mime) {
        if (shareButton == null) {
            return false;
        }
        shareButton.setImageToShare(filename, mime);
        // Clearing the text makes sure only the image is shared.
        shareButton.setTextToShare("");

        return true;
    }

    /**
     * Sets up a text snippet to share once the button is clicked
     *
     * @param txt The text to share
     * @return false if there is no share button to pass the text to
     */
    public boolean setTextToShare(String txt) {
        if (shareButton == null) {
            return false;
        }
        // Clearing the image makes sure only the text is shared.
        shareButton.setImageToShare(null, null);
        shareButton.setTextToShare(txt);

        return true;
    }

}
