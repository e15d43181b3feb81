package com.lordalin.adivinapp.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;

/**
 * Root view of the activity: a gradient background behind the game view, with the banner laid
 * over it by RelativeLayout rules.
 */
public class LinearLayoutGradient extends RelativeLayout {

	public LinearLayoutGradient(Context context) {
		super(context);
		// Two opaque ARGB colours, with the top colour first.
		setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xFF1E3C72, 0xFF2A5298 }));
	}
}
