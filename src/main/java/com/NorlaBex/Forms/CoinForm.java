/*
 * Form with no content: the constructor adds nothing and both containers stay null.
 */
package com.NorlaBex.Forms;

import com.codename1.ui.Container;
import com.codename1.ui.Form;

public class CoinForm extends Form {
	Container success = null;
	Container failed = null;

	
	public CoinForm(final String imagePrefix) {
	}
	
}
