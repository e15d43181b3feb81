/*
 * Holds a full-stage dimmed overlay with a win and a lose Spine animation, all kept in one hidden
 * group that the constructor adds to the given stage. show(boolean) reveals the group, unpauses
 * the chosen animation and restarts it by name, while close, or a tap anywhere on the overlay,
 * hides the group and both animations again. The stacking helpers act on the outer group, so the
 * overlay and the animations always move together in the stage's draw order.
 */
package com.lordalin.adivinapp.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.lordalin.adivinapp.ui.OverlayerActor;
import com.lordalin.adivinapp.ui.SpineActor;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.Tools;

public class SpineRoundModal {

    private Stage mStage;
    private Group mModalGroup;
    public Callback<Object> callback;
    private boolean mIsShowing;
    private SpineActor mWinActor, mLoseActor;
    private Group mModal;

    public SpineRoundModal(Stage pStage) {

        mStage = pStage;

        mModalGroup = new Group();

        // Covers the whole stage at 70 percent black; as the first child it lies under the
        // animations and receives the taps.
        OverlayerActor overlayerActor = new OverlayerActor(0,0,mStage.getWidth(), mStage.getHeight(), new Color(0,0,0,0.7f));

        ClickListener listener = new ClickListener(){
            @Override
            public void clicked (InputEvent event,float x, float y) {

               close();
            }
        };

        overlayerActor.addListener(listener);

        mModal = new Group();

        // The atlas must already be loaded in the asset manager, since get throws for an asset
        // that is not loaded.
        TextureAtlas atlas = AssetsHandler.getInstance().assetManager.get("gfx/"+Tools.getDefFolder()+"spine.atlas");
        mWinActor = new SpineActor("gfx/spine/modal-win.json", "win", Tools.getScreenPixels(0.8f), false, atlas);
        // Both actors start paused and are unpaused only in show.
        mWinActor.setPause(true);

        mLoseActor = new SpineActor("gfx/spine/modal-lose.json", "animation", Tools.getScreenPixels(0.8f), false, atlas);
        mLoseActor.setPause(true);

        // Both share one anchor: centred horizontally and 600 scaled pixels below the stage's
        // vertical centre.
        mWinActor.setPosition(mStage.getWidth()/2f, (mStage.getHeight()/2f)- Tools.getScreenPixels(600));
        mLoseActor.setPosition(mStage.getWidth()/2f, (mStage.getHeight()/2f)- Tools.getScreenPixels(600));

        mModal.addActor(mWinActor);
        mModal.addActor(mLoseActor);

        // Disabling touch lets taps pass through the animations to the overlay, so tapping
        // anywhere closes the modal.
        mWinActor.setTouchable(Touchable.disabled);
        mLoseActor.setTouchable(Touchable.disabled);

        // show makes one of them visible and close hides both again.
        mWinActor.setVisible(false);
        mLoseActor.setVisible(false);

        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(mModal);

        mModalGroup.setVisible(false);

        mStage.addActor(mModalGroup);


    }

    public void show(boolean pWon){

        mIsShowing = true;

        mModalGroup.setVisible(true);

        if(pWon) {
            mWinActor.setVisible(true);
            mWinActor.setPause(false);
            mWinActor.setAnimation("win", false);
        }
        else{
            mLoseActor.setVisible(true);
            mLoseActor.setPause(false);
            mLoseActor.setAnimation("animation", false);
        }

    }

    public void close(){

        mIsShowing = false;

        mModalGroup.setVisible(false);
        // Both are hidden, even the one not shown, so a later show reveals only the requested
        // result; they are not paused again.
        mWinActor.setVisible(false);
        mLoseActor.setVisible(false);
    }

    public void dispose(){
        mModalGroup.remove();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void setZIndex(int i) {
        mModalGroup.setZIndex(i);
    }

    public void toFront() {
        mModalGroup.toFront();
    }

    public void remove() {
        // Removes the inner group as well as the outer one, detaching the animations from
        // mModalGroup, whereas dispose removes only the outer group.
        mModal.remove();
        mModalGroup.remove();
    }
}
