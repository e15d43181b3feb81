/*
 * Drives one notification bar that slides down from above the top of the stage, shows a wrapped
 * message and slides back up. The constructor removes any earlier actor named "notifications_bar"
 * from the stage, centers the new bar just off the top edge and records whether ads should be
 * shown. show runs a down, wait, up sequence that can also hide ads and detach the bar; fixedShow
 * slides down and stays until close. mSequenceAction holds the latest sequence so show and
 * cancelAction can remove it.
 */
package com.lordalin.adivinapp.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.Tools;

public class NotificationsBar {
    private Stage mStage;
    private Label mLabelBody;
    private Group mModalGroup;
    private SequenceAction mSequenceAction;
    private float mInitialX;
    private float mInitialY;
    private boolean mIsShowing;
    /**
     * Ad visibility read once at construction; it is restored after a timed show that hid ads and
     * whenever close runs.
     */
    private boolean mShowAds;
    private boolean mFixed;
    public Callback<Object> callback;

    public static final int WAITING_TIME = 20;

    public NotificationsBar(Stage pStage) {
        mStage = pStage;
        Image bkgImage = new Image(AssetsHandler.getInstance().findRegion("notibar"));
        float scale = 1;

        // findActor also searches nested groups, so a bar left by an earlier instance anywhere
        // under the root is removed first.
        Actor notif = pStage.getRoot().findActor("notifications_bar");
        if(notif != null){
            notif.remove();
        }

        mModalGroup = new Group();
        // Horizontally centered; y equal to the stage height keeps the bar just above the visible
        // area.
        mInitialX = (mStage.getWidth() / 2 ) - ((bkgImage.getWidth() * scale) / 2);
        mInitialY = mStage.getHeight();
        mModalGroup = new Group();
        mModalGroup.setPosition(mInitialX, mInitialY);
        mModalGroup.setHeight(bkgImage.getHeight() * scale);
        mModalGroup.setWidth(bkgImage.getWidth() * scale);

        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_55");
        // Sets the font data's line step so wrapped lines are 58 units apart.
        bmpFont.getData().down = - Tools.getScreenPixels(58);

        Label.LabelStyle lblStyle = new Label.LabelStyle(bmpFont,Color.WHITE);
        mLabelBody = new Label("",lblStyle);
        mLabelBody.setAlignment(Align.center);
        mLabelBody.setFontScale(1.2f);
        // Text keeps 120 units clear on each side, 240 in all, and is raised 13 units.
        mLabelBody.setBounds(
                Tools.getScreenPixels(120),
                Tools.getScreenPixels(13),
                mModalGroup.getWidth() - Tools.getScreenPixels(240),
                mModalGroup.getHeight()
        );
        mLabelBody.setWrap(true);

        // Swallows clicks so they don't reach actors below the bar
        mModalGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });

        mModalGroup.addActor(bkgImage);
        mModalGroup.addActor(mLabelBody);

        mModalGroup.setName("notifications_bar");
        mStage.addActor(mModalGroup);
        // An index past the last child places the bar at the end, drawn above its siblings.
        mModalGroup.setZIndex(500);
        mModalGroup.setScale(scale);

        mShowAds = Tools.showAds();
    }

    public void show(String pBody, float pDelay){
        show(pBody,pDelay,false,false);
    }
    /**
     * Default timing is 4 s on screen plus 0.2 s down and 0.2 s up, 4.4 s in all.
     */
    public void show(String pBody){
        show(pBody,4,false,false);
    }
    public void show(String pBody,boolean pRemove){
        show(pBody,4,pRemove,false);
    }
    public void show(String pBody,boolean pRemove,boolean pHideAds){
        show(pBody,4,pRemove, pHideAds);
    }
    public void show(String pBody,float pDelay,boolean pRemove,final boolean pHideAds){
        if (pHideAds){
            ScreenManager.getHandler().showAds(false);
        }

        mLabelBody.setText(pBody);
        mIsShowing = true;
        // Captured before mSequenceAction is reassigned so the earlier sequence can still be
        // removed below.
        Action previous = mSequenceAction;

        // Slides to where the bar's top meets the stage's top edge in 0.2 s, keeping the x it has
        // now.
        Action actionMoveDown = Actions.moveTo(mModalGroup.getX(), mStage.getHeight()-mModalGroup.getHeight(),0.2f);
        Action actionDelay = Actions.delay(pDelay);
        Action actionMoveUp = Actions.moveTo(mModalGroup.getX(), mStage.getHeight(),0.2f);

        // Returning true ends this action in one frame, after which the sequence moves on.
        Action completeAction = new Action() {
            @Override
            public boolean act(float delta) {
                mIsShowing = false;
                if (pHideAds){
                    ScreenManager.getHandler().showAds(mShowAds);
                }
                return true;
            }
        };

        if(pRemove){
            // With pRemove the bar detaches from the stage once hidden and must be added again to
            // reappear.
            mSequenceAction = Actions.sequence(actionMoveDown,actionDelay,actionMoveUp,completeAction,Actions.removeActor());
        }else{
            mSequenceAction = Actions.sequence(actionMoveDown,actionDelay,actionMoveUp,completeAction);
        }

        // A sequence still running from an earlier call is dropped, so only this one moves the bar.
        mModalGroup.removeAction(previous);
        mModalGroup.addAction(mSequenceAction);

        toFront();
    }
    /**
     * Stays down with no timer; mFixed remains true until close.
     */
    public void fixedShow(String pBody){
        ScreenManager.getHandler().showAds(false);

        mFixed = true;
        mLabelBody.setText(pBody);
        mIsShowing = true;

        Action actionMoveDown = Actions.moveTo(mModalGroup.getX(), mStage.getHeight()-mModalGroup.getHeight(),0.2f);

        mSequenceAction = Actions.sequence(actionMoveDown);

        mModalGroup.addAction(mSequenceAction);
    }
    /**
     * Restores ads to the value read at construction whether or not they were hidden.
     */
    public void close(){
        ScreenManager.getHandler().showAds(mShowAds);

        Action actionMoveUp = Actions.moveTo(mModalGroup.getX(), mStage.getHeight(),0.2f);

        mSequenceAction = Actions.sequence(actionMoveUp);

        mModalGroup.addAction(mSequenceAction);

        mFixed = false;
        mIsShowing = false;
    }
    public void updateText(String pText){
        mLabelBody.setText(pText);
    }
    public void dispose(){
        mModalGroup.remove();
    }
    public boolean isShowing(){
        return mIsShowing;
    }
    public boolean isFixed(){
        return mFixed;
    }
    public void setZIndex(int pZindex){
        mModalGroup.setZIndex(pZindex);
    }
    public void toFront(){
        mModalGroup.toFront();
    }
    /**
     * Stops the current sequence and snaps the bar back to its off-screen start without animating.
     */
    public void cancelAction(){
        try{
            mModalGroup.removeAction(mSequenceAction);
            mIsShowing = false;
            mModalGroup.setPosition(mInitialX,mInitialY);
        }catch (Exception e){

        }
    }
    public void setName(String pName){
        mModalGroup.setName(pName);
    }
}
