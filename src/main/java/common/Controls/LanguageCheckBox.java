/*
 * Provides a check box showing one Language's flag images. A click first makes that language
 * current, then forwards the same event to the listeners registered here. adjustLang syncs the
 * checked state with whichever language is current.
 */
package common.Controls;

import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.util.EventDispatcher;

import common.Display.Language;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class LanguageCheckBox extends ImageCheckBox
{
    public Language lang = null;
    public EventDispatcher onClickDispatcher = new EventDispatcher();

    public LanguageCheckBox(Language lang)
    {
        // The language's selected image is passed as both the pressed and the checked image, so
        // pressing and checking look alike.
        super(lang.getImageFileName(), lang.getImageFileNameSel(), lang.getImageFileNameSel(), enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        this.lang = lang;

        addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // The language is switched before listeners are notified, so they already see the
                // new current language.
                Language.setLanguage(lang, true);
                onClickDispatcher.fireActionEvent(evt);

            }
        });

    }

    public void addOnClickEvent(ActionListener listner)
    {
        onClickDispatcher.addListener(listner);
    }

    public void reoveOnClickEvent(ActionListener listener)
    {
        onClickDispatcher.removeListener(listener);
    }

    public void adjustLang()
    {
        // Compares by reference, so only the identical Language object counts as current.
        setSelected(Language.getCurrent() == lang ? true : false);
    }

}
