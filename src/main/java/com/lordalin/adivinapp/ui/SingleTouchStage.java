package com.lordalin.adivinapp.ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A stage that takes the first pointer only, so a second finger can't press another letter at the
 * same time.
 */
public class SingleTouchStage extends Stage {

	public SingleTouchStage(Viewport viewport) {
		super(viewport);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Other pointers return false, leaving the event unhandled for any other input processor.
		return pointer == 0 && super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return pointer == 0 && super.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Up events are filtered too, so no actor receives an up for a down it never saw.
		return pointer == 0 && super.touchUp(screenX, screenY, pointer, button);
	}
}
