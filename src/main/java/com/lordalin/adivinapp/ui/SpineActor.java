/*
 * Actor that wraps a Spine skeleton and its animation state. The constructor loads skeleton data
 * from an internal JSON file with the given atlas and scale, and starts one animation. act
 * advances that state in time unless paused, and draw poses the skeleton at the actor's position
 * and renders it through a SkeletonRenderer.
 */
package com.lordalin.adivinapp.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * Plays one animation of a Spine skeleton (JSON plus its atlas) at the actor's position.
 */
public class SpineActor extends Actor {
	private final Skeleton mSkeleton;
	private final AnimationState mState;
	private final SkeletonRenderer mRenderer = new SkeletonRenderer();
	private boolean mPaused;

	public SpineActor(String skeletonJson, String animation, float scale, boolean loop, TextureAtlas atlas) {
		SkeletonJson json = new SkeletonJson(atlas);
		json.setScale(scale);
		SkeletonData data = json.readSkeletonData(Gdx.files.internal(skeletonJson));
		mSkeleton = new Skeleton(data);
		mState = new AnimationState(new AnimationStateData(data));
		// Track 0 is the only track used, so setAnimation replaces whatever is playing.
		mState.setAnimation(0, animation, loop);
	}

	public void setPause(boolean pause) {
		mPaused = pause;
	}

	public void setAnimation(String name, boolean loop) {
		mState.setAnimation(0, name, loop);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (!mPaused)
			mState.update(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The state is applied before updateWorldTransform so the bones reflect the current frame.
		// While paused, the state stops advancing and the same pose keeps being drawn.
		mState.apply(mSkeleton);
		mSkeleton.setPosition(getX(), getY());
		// Only alpha follows the actor, multiplied by the parent's alpha so fades carry through.
		mSkeleton.getColor().a = getColor().a * parentAlpha;
		mSkeleton.updateWorldTransform();
		mRenderer.draw(batch, mSkeleton);
	}
}
