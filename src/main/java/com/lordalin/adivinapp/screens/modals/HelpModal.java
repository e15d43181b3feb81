/*
 * Builds a help speech bubble that floats over a dimmed, tap-to-close overlay on a scene2d Stage.
 * The constructor adds a hidden container holding the overlay and an inner group; show builds a
 * fresh bubble through getBubble, sizes the inner group to it and makes the container visible. The
 * arrow image is only created inside getBubble, so the arrow setters and getters work only after
 * show or getBubble has run, and setArrowMiddleLeft and setArrowMiddleRight also rely on the inner
 * group's size that show sets. close hides the container and fires the optional callback, and the
 * bounce methods loop a movement on the inner group until another action replaces it.
 */
package com.lordalin.adivinapp.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.adivinapp.ui.OverlayerActor;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.Tools;

public class HelpModal {
    private Stage mStage;
    /**
     * Multiplier for the bubble text's height and label font size; read only when a bubble is
     * built, so setFontScale must come before show to take effect.
     */
    private float mFontScale;
    private BitmapFont mBmpFont;
    /**
     * Inner group that holds the current bubble; setPosition, the bounce actions and
     * getWidth/getHeight all act on it.
     */
    private Group mModal;
    /**
     * Outer container: overlay first, then the inner group, so the bubble draws above the dim
     * layer and gets touches first.
     */
    private Group mModalGroup;
    /**
     * Bubble built by the last getBubble call, kept so the next call can detach it.
     */
    private Group mBubbleGroup;
    private NinePatch mNinePatch;
    private Image mArrowImage;
    private boolean mIsShowing;
    public Callback<Object> callback;

    public HelpModal(Stage pStage) {
        mStage = pStage;
        mModal = new Group();
        mBmpFont = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_100");

        // Full-stage overlay at 30% black; tapping anywhere outside the bubble closes the modal.
        OverlayerActor overlayer = new OverlayerActor(0,0,mStage.getWidth(),mStage.getHeight(),new Color(0,0,0,0.30f));
        overlayer.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y){
                close();
            }
        });

        // Nine-patch borders (150, 150, 120, 160 in Tools.getScreenPixels units) keep the bubble's
        // corners unstretched whatever size the text needs.
        mNinePatch = new NinePatch(AssetsHandler.getInstance().findRegion("help_base"),(int)Tools.getScreenPixels(150),(int)Tools.getScreenPixels(150),(int)Tools.getScreenPixels(120),(int)Tools.getScreenPixels(160));
        mFontScale = 0.75f;

        mModalGroup = new Group();
        mModalGroup.addActor(overlayer);
        mModalGroup.addActor(mModal);
        mModalGroup.setVisible(false);
        mModalGroup.setName("help_modal");
        mStage.addActor(mModalGroup);
    }

    public void setFontScale(float pScale){
        mFontScale = pScale;
    }
    public void setArrowPos(float pX,float pY){
        mArrowImage.setPosition(pX,pY);
    }
    public void setArrowY(float pY){
        mArrowImage.setY(pY);
    }
    public void setArrowX(float pX){
        mArrowImage.setX(pX);
    }
    public void invertArrowY(){
        mArrowImage.setScaleY(-1);
    }
    public void setPosition(float pX,float pY){
        mModal.setPosition(pX, pY);
    }
    /**
     * Each call replaces the previous bubble, because getBubble detaches the old one before the
     * new one is added here.
     */
    public void show(String pText){

        mIsShowing = true;

        Group bubble = getBubble(pText);

        mModal.addActor(bubble);

        // The inner group takes the bubble's size so getWidth, getHeight and the middle-arrow
        // placements work from it.
        mModal.setHeight(bubble.getHeight());
        mModal.setWidth(bubble.getWidth());

        mModalGroup.setVisible(true);
    }
    /**
     * Public, but it also replaces mArrowImage and mBubbleGroup, so calling it directly changes
     * what the arrow methods and the next show act on.
     */
    public Group getBubble(String text) {

        Color fontColor = new Color(44/255f,53/255f,176/255f,1f);

        Image imageBubble = new Image(new NinePatchDrawable(mNinePatch));

        GlyphLayout tBounds = new GlyphLayout();
        // Measures the text wrapped to 773 units and centered, giving the size used for both the
        // label and the background.
        tBounds.setText(mBmpFont, text,fontColor, Tools.getScreenPixels(773), Align.center, true);
        // Only the height is scaled to match the label's font scale; the width stays as measured.
        tBounds.height = tBounds.height * mFontScale;

        Label.LabelStyle style = new Label.LabelStyle(mBmpFont,fontColor);
        Label contentLabel = new Label(text, style);

        contentLabel.setAlignment(Align.center);
        contentLabel.setWrap(true);
        contentLabel.setFontScale(mFontScale);

        float marginX = Tools.getScreenPixels(60);
        // Bubble text area has a minimum height: text 200 units tall gives max(250, 352) = 352,
        // and the background is then 452 units tall.
        float max = Math.max(tBounds.height + Tools.getScreenPixels(50), Tools.getScreenPixels(352));

        imageBubble.setSize(tBounds.width + marginX * 2, max + Tools.getScreenPixels(100));

        contentLabel.setSize(tBounds.width, tBounds.height);
        // Label is centered vertically in the background and nudged 10 units right and up on top
        // of the margin.
        contentLabel.setPosition(
                imageBubble.getX() + marginX + Tools.getScreenPixels(10),
                (imageBubble.getHeight() / 2) - (contentLabel.getHeight() / 2) + Tools.getScreenPixels(10)
        );

        // Lets taps on the text fall through to the bubble's own close listener.
        contentLabel.setTouchable(Touchable.disabled);

        mArrowImage = new Image(AssetsHandler.getInstance().findRegion("help_arrow"));
        // Arrow's right edge sits at the bubble's horizontal center and its bottom overlaps the
        // top edge by 2 units.
        mArrowImage.setPosition(
                (imageBubble.getWidth() / 2) - (mArrowImage.getWidth()),
                imageBubble.getHeight() - Tools.getScreenPixels(2)
        );

        if (mBubbleGroup != null){
            mBubbleGroup.remove();
        }

        mBubbleGroup = new Group();
        // Arrow is added first so the background draws over any overlap; arrowToFront and the
        // middle placements reverse this.
        mBubbleGroup.addActor(mArrowImage);
        mBubbleGroup.setSize(imageBubble.getWidth(), imageBubble.getHeight());
        mBubbleGroup.addActor(imageBubble);
        mBubbleGroup.addActor(contentLabel);

        ImageButton closeButton = new ImageButton(
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_close")),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_close_over")));
        closeButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Stopped here, so the bubble's own listener doesn't close a second time.
                event.stop();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });

        Group g = new Group();
        // Inside a group scaled by 0.7 the button spans 0.7 of its width, so this x puts its right
        // edge 20 units past the bubble's right edge; the same holds vertically at the top.
        g.setPosition(
                mBubbleGroup.getWidth() - (closeButton.getWidth() * 0.7f) + Tools.getScreenPixels(20),
                mBubbleGroup.getHeight() - (closeButton.getHeight() * 0.7f) + Tools.getScreenPixels(20)
        );
        g.setScale(0.7f);
        g.addActor(closeButton);
        mBubbleGroup.addActor(g);

        // Tapping anywhere on the bubble, not only the close button, closes the modal.
        mBubbleGroup.addListener(
            new ClickListener(){
                @Override
                public void clicked (InputEvent event, float x, float y){
                    close();
                }
            }
        );

        return mBubbleGroup;
    }
    /**
     * Fires the callback with null on every call, including when the modal is already hidden.
     */
    public void close(){
        mIsShowing = false;
        mModalGroup.setVisible(false);
        if (callback != null){
            callback.onCallback(null);
        }
    }
    public void dispose(){
        mModalGroup.remove();
    }
    public boolean isShowing(){
        return mIsShowing;
    }
    public float getHeight(){
        return mModal.getHeight();
    }
    public float getWidth(){
        return mModal.getWidth();
    }
    /**
     * Clearing first makes any new animation replace the running one instead of stacking with it.
     */
    public void addAction(Action seq){
        mModal.clearActions();
        mModal.addAction(seq);
    }
    public float getArrowHeight(){
        return mArrowImage.getHeight();
    }
    public float getArrowWidth(){
        return mArrowImage.getWidth();
    }
    public void arrowToFront (){
        mArrowImage.toFront();
    }
    /**
     * Every cycle waits 0.5 s, drops 30 units in 0.3 s and returns in 0.3 s, so the net move is
     * zero and it repeats until replaced.
     */
    public void bounceDown(){
        float bounce = Tools.getScreenPixels(30);
        Action moveUp = Actions.moveBy(0,-bounce,0.3f, Interpolation.exp10In);
        Action moveDown = Actions.moveBy(0,bounce,0.3f, Interpolation.exp10Out);

        Action seq = Actions.sequence(Actions.delay(0.5f),moveUp,moveDown);

        addAction(Actions.repeat(-1, seq));
    }
    public void bounceUp(){
        float bounce = Tools.getScreenPixels(30);
        Action moveUp = Actions.moveBy(0,bounce,0.3f, Interpolation.exp10In);
        Action moveDown = Actions.moveBy(0,-bounce,0.3f, Interpolation.exp10Out);

        Action seq = Actions.sequence(Actions.delay(0.5f),moveUp,moveDown);

        addAction(Actions.repeat(-1, seq));
    }
    public void setArrowMiddleLeft(){
        // Arrow is centered vertically on the bubble's left side, 20 units in, and rotated 90
        // degrees about its origin.
        mArrowImage.setPosition(Tools.getScreenPixels(20), (mModal.getHeight() / 2) - (mArrowImage.getHeight() / 2));
        mArrowImage.setRotation(90);
        mArrowImage.toFront();
    }
    public void setArrowMiddleRight(){
        // Arrow sits 10 units inside the right edge, vertically centered, rotated -90 degrees.
        mArrowImage.setPosition(
            mModal.getWidth() - Tools.getScreenPixels(10),
            (mModal.getHeight() / 2) - (mArrowImage.getHeight() / 2)
        );
        mArrowImage.setRotation(-90);
        mArrowImage.toFront();
    }
    public void bounceLeft(){
        float bounce = Tools.getScreenPixels(30);
        Action moveRight = Actions.moveBy(bounce,0,0.3f, Interpolation.exp10In);
        Action moveLeft = Actions.moveBy(-bounce,0,0.3f, Interpolation.exp10Out);

        Action seq = Actions.sequence(Actions.delay(0.5f),moveRight,moveLeft);

        addAction(Actions.repeat(-1,seq));
    }
    public void bounceRight(){
        float bounce = Tools.getScreenPixels(30);
        Action moveRight = Actions.moveBy(bounce,0,0.3f, Interpolation.exp10In);
        Action moveLeft = Actions.moveBy(-bounce,0,0.3f, Interpolation.exp10Out);

        // Moves left first and then back right, the opposite order to bounceLeft.
        Action seq = Actions.sequence(Actions.delay(0.5f), moveLeft, moveRight);

        addAction(Actions.repeat(-1,seq));
    }
    public void toFront (){
        mModalGroup.toFront();
    }
    public void setScale (float pScale){
        // Scales the whole container, overlay included.
        mModalGroup.setScale(pScale);
    }
}
