/*
 * Declares the contract between InputManager and a panel of editable fields. It covers routing
 * typed keys, selection and error marking by index, and conversion of the contents to and from
 * string arrays, plus layout and paint calls such as invalidate and revalidate that a Container
 * subclass already provides.
 */
package common.Controls.Input;

import com.codename1.ui.Component;
import com.codename1.ui.Form;

public interface IInputPanel {
    boolean addIfPossible(String digit, boolean longClick);
    boolean setError(int line);
    
    void deleteItem(Component item);
    void itemWasClicked(Component item);
    void setSelected(int line);
    BuilderListItem getSelectedItem();
    Form getForm();
    void invalidate();
    boolean setAsActiveCtrl(BuilderLineLabel bll);
    void revalidate();
    Runnable getOnContentChanged();
    int getFontOffset();
    int getPreferredH();
    int countSelectables();
    void repaint();
    String getPrompt(String ID);
    boolean drawPrompts();
    String [] getStrings();
    BuilderLineLabel getBLL(String ID);
    boolean setStrings(String[] strings);
    enumInputType getInputPageType();
}
