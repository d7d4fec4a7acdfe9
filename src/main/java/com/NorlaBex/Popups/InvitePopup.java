/*
 * Declares an empty Container subclass with no fields or methods.
 */
package com.NorlaBex.Popups;

import com.codename1.ui.Container;

public class InvitePopup extends Container
{
}
