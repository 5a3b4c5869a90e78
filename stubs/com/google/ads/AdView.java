// Stand-in for the ad SDK's banner, which is not served: a plain box that keeps the request it
// was given and shows no ad.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdRequest request;

	public AdView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setBackgroundColor(Color.rgb(0x60, 0x7D, 0x8B));
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}
}
