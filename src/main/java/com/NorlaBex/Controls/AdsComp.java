/*
 * Ads component that only forwards the given ID to its superclass.
 */
package com.NorlaBex.Controls;

import com.codename1.components.Ads;

public class AdsComp extends Ads {

	public AdsComp(String ID) {
		super(ID);
	}
}
