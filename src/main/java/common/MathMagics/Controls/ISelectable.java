package common.MathMagics.Controls;

/**
 * ISelectable abstracts the abilty to get a status of selecte/unselected status
 */
public interface ISelectable {
    /**
     * True when the item is currently selected.
     */
    public  boolean getSelected();
    
}
