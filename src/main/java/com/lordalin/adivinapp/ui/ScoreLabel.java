/*
 * Integer label that spin animates from one value to another. Each act call adds the frame time
 * and rewrites the text until SPIN_TIME has passed.
 */
package com.lordalin.adivinapp.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A number label that can count from one value to another over a short time.
 */
public class ScoreLabel extends Label {
	private static final float SPIN_TIME = 1f;

	private int mFrom;
	private int mTo;
	private float mElapsed;
	private boolean mSpinning;

	public ScoreLabel(int value, LabelStyle style) {
		super(String.valueOf(value), style);
	}

	public void spin(int from, int to) {
		mFrom = from;
		mTo = to;
		mElapsed = 0;
		mSpinning = true;
		setText(from);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (mSpinning) {
			mElapsed += delta;
			float progress = Math.min(1f, mElapsed / SPIN_TIME);
			// The count is linear and rounded, so spin(50, 60) shows 55 after 0.5 s. Clamping
			// progress to 1 makes the last step land exactly on the target.
			setText(Math.round(mFrom + (mTo - mFrom) * progress));
			if (progress >= 1f)
				mSpinning = false;
		}
	}
}
