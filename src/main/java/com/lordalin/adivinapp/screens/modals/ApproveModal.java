/*
 * Builds a centred modal dialog on a scene2d Stage and switches it between one-button, two-button
 * and three-button layouts. The constructor creates every actor once, adds them hidden to the
 * stage, and the show methods fill in text, avatar and button layout before making the group
 * visible. Button clicks either run the matching public callback or fall back to close(), which
 * hides the group and undoes the button wrapping done by showWithMultipleButtons. A second modal
 * owned by this one shows a profile's Facebook image when the avatar frame is clicked.
 */
package com.lordalin.adivinapp.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.adivinapp.model.Profile;
import com.lordalin.adivinapp.ui.OverlayerActor;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Cache;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.Tools;

public class ApproveModal {

    private Label mLabelTitle;
    private TextButton mPositiveButton;
    /**
     * Set to true by every show variant and to false only by close(); nothing else changes it.
     */
    private boolean mIsShowing;
    private Stage mStage;
    /**
     * Inner group holding the dialog's own actors; its origin is the background image's
     * bottom-left corner, so child positions are relative to the dialog.
     */
    private Group mModal;
    private TextButton mNegativeButton;
    private Label mLabelBody;
    private ScrollPane mScrollPane;
    private boolean mCancelable;
    /**
     * Root group added to the stage: the dimming overlay first, then the dialog, so the dialog
     * draws above the overlay.
     */
    private Group mModalGroup;
    private ImageButton mCloseButton;
    private Image mImage;
    /**
     * Profile passed to the five-argument show; the avatar click handler reads it to decide
     * whether to open the Facebook image.
     */
    private Profile mProfile;
    private FbImageModal mFbImageModal;

    /**
     * A non-null callback replaces the default close() on its button, so the callback must close
     * the modal itself if it should disappear.
     */
    public Callback<Object> closeCallback;
    public Callback<Object> positiveCallback;
    public Callback<Object> negativeCallback;
    public Callback<Object> neutralCallback;

    public ApproveModal(Stage pStage) {
        mStage = pStage;

        Image mBkgImage = new Image(AssetsHandler.getInstance().findRegion("modal_generic_body"));

        // Centres the dialog by subtracting half the background size from the stage centre; e.g. a
        // 1080-wide stage and 800-wide image give x = 540 - 400 = 140.
        float modalX = mStage.getWidth() / 2 - mBkgImage.getWidth() / 2;
        float modalY = mStage.getHeight() / 2 - mBkgImage.getHeight() / 2 ;

        mModal = new Group();
        mModal.setPosition(modalX, modalY);
        mModal.setWidth(mBkgImage.getWidth());
        mModal.setHeight(mBkgImage.getHeight());

        mModal.addActor(mBkgImage);

        Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("dimbo_regular_100"), Color.WHITE);
        mLabelTitle  = new Label("Title", lblStyleTitle);
        mLabelTitle.setAlignment(Align.top, Align.center);
        mLabelTitle.setFontScale(1.3f);
        // The label spans the whole dialog, is shifted 40 screen pixels down and aligns its text
        // to the top, so the title sits near the dialog's upper edge.
        mLabelTitle.setBounds(Tools.getScreenPixels(0), -Tools.getScreenPixels(40), mModal.getWidth(), mModal.getHeight());
        mLabelTitle.setWrap(true);
        mLabelTitle.setTouchable(Touchable.disabled);
        BitmapFont bmpFontLight =  AssetsHandler.getInstance().findBitmapFont("dimbo_regular_55");

        mModal.addActor(mLabelTitle);

        TextButton.TextButtonStyle style = Tools.getModalButtonStyle();

        mPositiveButton = new TextButton("", style);
        mPositiveButton.padBottom(Tools.getScreenPixels(10));
        mPositiveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With no callback the button just closes; with one, the modal stays open unless
                // the callback closes it.
                if(positiveCallback == null) {
                    close();
                }else if(positiveCallback != null){
                    positiveCallback.onCallback(null);
                }

            }
        });
        mModal.addActor(mPositiveButton);

        mNegativeButton = new TextButton(Tools.getString("cancel").toUpperCase(), style);
        mNegativeButton.padBottom(Tools.getScreenPixels(10));
        mNegativeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(negativeCallback == null){
                    close();
                }else if (negativeCallback != null){
                    negativeCallback.onCallback(null);
                }
            }
        });
        // Placed below the dialog and hidden here; each show variant repositions it before it can
        // appear.
        mNegativeButton.setPosition(mModal.getWidth()/2 - mNegativeButton.getWidth()/2, -Tools.getScreenPixels(20));

        mNegativeButton.setVisible(false);
        mModal.addActor(mNegativeButton);

        /* Body */
        Label.LabelStyle mLblStyleBody = new Label.LabelStyle(bmpFontLight, new Color(0.16862745f,0.50588235f, 0.8f, 1));
        mLabelBody = new Label("",mLblStyleBody);
        mLabelBody.setFontScale(1.2f);
        mLabelBody.setAlignment(Align.center);
        mLabelBody.setWrap(true);
        mLabelBody.setTouchable(Touchable.disabled);

        ScrollPane.ScrollPaneStyle stylePane = new ScrollPane.ScrollPaneStyle();

        NinePatch nPatch = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y")), 3, 3, 3, 3);
        NinePatch nPatchKnob = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y_knob-3")), 5, 5, 5, 5);

        stylePane.vScroll = new NinePatchDrawable(nPatch);
        stylePane.vScrollKnob = new NinePatchDrawable(nPatchKnob);

        mScrollPane = new ScrollPane(mLabelBody, stylePane);
        // Horizontal scrolling off, vertical on, so long wrapped body text scrolls up and down.
        mScrollPane.setScrollingDisabled(true,false);

        mScrollPane.setFadeScrollBars(true);

        // Insets the body by 150 screen pixels on each side (width minus 300), starts it 170 above
        // the bottom and leaves 580 of the height for the title, avatar and buttons.
        mScrollPane.setBounds(mBkgImage.getX() + Tools.getScreenPixels(150), mBkgImage.getY() + Tools.getScreenPixels(170), mBkgImage.getWidth() - Tools.getScreenPixels(300), mBkgImage.getHeight() - Tools.getScreenPixels(580));

        mModal.addActor(mScrollPane);

        mCloseButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_close")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_close_over")));
        mCloseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Unlike the other buttons, the default path both closes and then notifies
                // negativeCallback, so dismissing counts as a negative answer when only that
                // callback is set.
                if(closeCallback == null) {
                    close();
                    if(negativeCallback != null){
                        negativeCallback.onCallback(null);
                    }
                }else{
                    closeCallback.onCallback(null);
                }
            }
        });

        // Pushes the close button 10 screen pixels past the right edge and 40 above the top so it
        // overhangs the corner.
        mCloseButton.setPosition(mModal.getWidth() - mCloseButton.getWidth() + Tools.getScreenPixels(10), mModal.getHeight() - mCloseButton.getHeight() + Tools.getScreenPixels(40));
        mModal.addActor(mCloseButton);

        float sc = 2.0f;
        Image avatarOver = new Image(AssetsHandler.getInstance().findRegion("user_frame_row"));
        // setScale does not change getWidth or getHeight, so the scaled size is computed by hand
        // with sc; the frame's top ends 320 screen pixels below the dialog's top.
        avatarOver.setPosition(mModal.getWidth() / 2 - avatarOver.getWidth() * sc / 2, mModal.getHeight() - avatarOver.getHeight() * sc - Tools.getScreenPixels(320));
        avatarOver.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // mFbImageModal is assigned at the end of the constructor, before any click can
                // reach this handler.
                if(mProfile != null && mProfile.hasFacebook()){
                    mFbImageModal.show(mProfile.facebookId);
                    mFbImageModal.toFront();
                }
            }
        });
        avatarOver.setScale(sc);

        mImage = new Image();
        mImage.setHeight( Tools.getScreenPixels(205));
        mImage.setWidth(Tools.getScreenPixels(200));
        // Centres the avatar on the scaled frame's centre, then lifts it 13 screen pixels.
        mImage.setPosition(avatarOver.getX() + avatarOver.getWidth() * sc / 2 - mImage.getWidth()/2,
                           avatarOver.getY() + avatarOver.getHeight() * sc / 2 - mImage.getHeight()/2 + Tools.getScreenPixels(13));
        // The avatar is added before the frame so the frame is drawn over it.
        mModal.addActor(mImage);
        mModal.addActor(avatarOver);

        OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));

        mModalGroup = new Group();
        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(mModal);
        mModalGroup.setVisible(false);

        mCancelable = true;

        mModalGroup.setName("generic_modal");
        mStage.addActor(mModalGroup);

        // Created after this modal's group is on the stage; the avatar handler calls toFront on it
        // so it appears above this dialog.
        mFbImageModal = new FbImageModal(mStage);

    }

    public void show(){
        mIsShowing = true;
        // This variant keys the layout on positiveCallback rather than on any text, and unlike the
        // other show variants does not bring the group to the front.
        if(positiveCallback != null){
            mNegativeButton.setVisible(true);
            // Two-button layout: the positive button's right edge sits 7 screen pixels left of
            // centre and the negative button's left edge 7 to the right, a 14-pixel gap, both 80
            // above the bottom.
            mPositiveButton.setPosition(mModal.getWidth()/2 - mPositiveButton.getWidth() - Tools.getScreenPixels(7), Tools.getScreenPixels(80));
            mNegativeButton.setPosition(mModal.getWidth()/2 + Tools.getScreenPixels(7), mPositiveButton.getY());
        } else {
            mNegativeButton.setVisible(false);
            // Single-button layout: the positive button alone is centred horizontally.
            mPositiveButton.setPosition(mModal.getWidth()/2 - mPositiveButton.getWidth()/2, Tools.getScreenPixels(80));
        }
        mModalGroup.setVisible(true);
    }

    public void show(String title, String body, String posText){
        // Passes a null profile, so the avatar is set up from whatever Tools returns for null.
        show(title, body, posText,null, null);
    }

    public void show(String title, String body, String posText, String negText, Profile profile){

        mProfile = profile;

        // The default avatar region is drawn first, then the Facebook image is loaded through the
        // shared cache for the same Image.
        TextureRegion  tr = Tools.getAvatarRegion(profile);
        mImage.setDrawable(new TextureRegionDrawable(tr));
        Tools.loadFixedSizeFacebookImage(profile, mImage,Cache.imagesCache);

        mLabelBody.setText(body);
        // title and posText are uppercased and so must be non-null; body and negText may be null,
        // and a null negText selects the single-button layout.
        mLabelTitle.setText(title.toUpperCase());
        mIsShowing = true;
        // Resets scrolling to the top so a new body never opens mid-way through the previous one's
        // scroll position.
        mScrollPane.setScrollPercentY(0);

        mPositiveButton.setText(posText.toUpperCase());

        if(negText != null){
            mNegativeButton.setText(negText.toUpperCase());
            mNegativeButton.setVisible(true);
            mPositiveButton.setPosition(mModal.getWidth()/2 - mPositiveButton.getWidth() - Tools.getScreenPixels(7), Tools.getScreenPixels(80));
            mNegativeButton.setPosition(mModal.getWidth()/2 + Tools.getScreenPixels(7), mPositiveButton.getY());
        } else {
            mNegativeButton.setVisible(false);
            mPositiveButton.setPosition(mModal.getWidth()/2 - mPositiveButton.getWidth()/2, Tools.getScreenPixels(80));
        }
        mModalGroup.setVisible(true);
        mModalGroup.toFront();
    }

    public void alignLeft(){
        // Keeps the text block vertically centred while left-aligning its lines.
        mLabelBody.setAlignment(Align.center, Align.left);
    }

    public void alignCenter(){
        mLabelBody.setAlignment(Align.center, Align.center);
    }

    /**
     * Each call adds three new wrapper tables to mModal and reparents the positive and negative
     * buttons into them; close() puts the buttons back and removes the wrappers. Buttons are scaled
     * to 0.79 and placed by their unscaled widths around the centre.
     */
    public void showWithMultipleButtons(String title, String body, String posText, String neutralText, String negText){

        // Unlike show, title and button texts are not uppercased and the avatar, profile and
        // scroll position are left as before.
        mLabelBody.setText(body);
        mLabelTitle.setText(title);
        mIsShowing = true;

        float scale = 0.79f;

        Table wrapper = new Table();
        wrapper.setName("button_wrapper");
        wrapper.add(mPositiveButton);
        wrapper.setTransform(true);
        wrapper.setScale(scale);

        mModal.addActor(wrapper);
        wrapper.setPosition(mModal.getWidth()/2 - mPositiveButton.getWidth(), Tools.getScreenPixels(80));

        TextButton.TextButtonStyle styleNeg = new TextButton.TextButtonStyle();
        styleNeg.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_neutral"));
        styleNeg.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("modal_button_neutral_over"));

        styleNeg.font = AssetsHandler.getInstance().findBitmapFont("burbank_bold");

        // A new neutral button is created on every call; close() discards it along with its
        // wrapper.
        TextButton neutralButton = new TextButton(Tools.getString("cancel"), styleNeg );
        neutralButton.padBottom(Tools.getScreenPixels(15));
        neutralButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(neutralCallback == null){
                    close();

                }else{
                    neutralCallback.onCallback(null);
                }
            }
        });

        // Made visible regardless of callbacks, since this layout always shows all three buttons.
        mNegativeButton.setVisible(true);

        Table wrapperNeutral = new Table();
        wrapperNeutral.setName("button_wrapper");
        wrapperNeutral.add(neutralButton);
        wrapperNeutral.setTransform(true);
        wrapperNeutral.setScale(scale);

        // The neutral wrapper starts at the centre, the positive wrapper one positive-button width
        // left of it and the negative wrapper one negative-button width right of it.
        wrapperNeutral.setPosition(mModal.getWidth()/2, wrapper.getY());

        mModal.addActor(wrapperNeutral);

        Table wrapperNeg = new Table();
        wrapperNeg.setName("button_wrapper");
        wrapperNeg.add(mNegativeButton);
        wrapperNeg.setTransform(true);
        wrapperNeg.setScale(scale);

        mModal.addActor(wrapperNeg);
        wrapperNeg.setPosition(mModal.getWidth()/2 + mNegativeButton.getWidth(), wrapper.getY());

        // Texts are set after the wrappers are placed, so positions use the widths the buttons had
        // before the new text.
        mPositiveButton.setText(posText);
        neutralButton.setText(neutralText);
        mNegativeButton.setText(negText);

        mModalGroup.setVisible(true);
        mModalGroup.toFront();

    }


    public void close(){
        mIsShowing = false;
        mModalGroup.setVisible(false);
        // Adding to mModal moves each button out of any wrapper table, and also to the end of
        // mModal's children, so it draws above the other dialog actors.
        mModal.addActor(mPositiveButton);
        mModal.addActor(mNegativeButton);
        Actor wrapper = mModal.findActor("button_wrapper");
        // findActor returns one match at a time, so the loop repeats until every wrapper named
        // button_wrapper is gone, including any left by repeated showWithMultipleButtons calls.
        while(wrapper != null){
            wrapper.remove();
            wrapper = mModal.findActor("button_wrapper");
        }
    }

    public void dispose(){
    }

    public boolean isShowing(){
        return mIsShowing;
    }

    public void toFront() {
        mModalGroup.toFront();
    }

    public void setTitle(String pTitle){
        mLabelTitle.setText(pTitle);
    }

    public void setBody(String pBody){
        mLabelBody.setText(pBody);
        // Setting the same label as the widget again makes the scroll pane lay out the changed
        // text.
        mScrollPane.setWidget(mLabelBody);
    }

    public void setNegativeButtonText(String pText){
        // pText must be non-null, as it is uppercased to match the show methods.
        mNegativeButton.setText(pText.toUpperCase());
    }

    public void setPositiveButtonText(String pText){
        mPositiveButton.setText(pText.toUpperCase());
    }

    public void setCancelable(boolean pCancelable) {
        mCancelable = pCancelable;
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    public void disableClose() {
        mCloseButton.setVisible(false);
    }

    public void enableClose() {
        mCloseButton.setVisible(true);
    }

    public void setName(String name) {
        // Replaces the constructor's default group name, so a lookup by the old name no longer
        // finds this modal.
        mModalGroup.setName(name);
    }

    public boolean isFbShowing() {
        // Reports the nested Facebook image modal, which is shown and hidden separately from this
        // dialog.
        return mFbImageModal.isShowing();
    }

    public void closeFb() {
        mFbImageModal.close();
    }
}
