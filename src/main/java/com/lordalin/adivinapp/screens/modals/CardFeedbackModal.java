/*
 * Builds a hidden feedback dialog for a card on the given stage: a dimmed full-stage overlay
 * behind a centered panel with a title, body text, a comment field, like/dislike toggles and
 * send/cancel buttons. The constructor creates every actor once and adds the whole group to the
 * stage invisible. show(Card) stores the card, clears the text, resets the toggle to liked, makes
 * the group visible and brings it to front; close() only hides it. Tapping the overlay or cancel
 * runs negativeCallback when set and otherwise closes. Send either just closes or hands the typed
 * text to sendData, which closes and then notifies positiveCallback.
 */
package com.lordalin.adivinapp.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.adivinapp.model.Card;
import com.lordalin.adivinapp.ui.OverlayerActor;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.Tools;

public class CardFeedbackModal {


    /**
     * Stage the group is attached to; its width and height size the overlay and center the panel,
     * and are read only once, in the constructor.
     */
    private Stage mStage;
    /**
     * Root group holding the overlay and the panel; show and close toggle the visibility of this
     * one group.
     */
    private Group mModalGroup;
    private Card mCard;
    /**
     * Mirrors the visibility set by show and close, and is what isShowing reports.
     */
    private boolean mIsShowing;
    private TextField textField;
    /**
     * When null, the send button only closes the modal; when set, send goes through sendData
     * instead.
     */
    public Callback<Object> positiveCallback;
    /**
     * When set, cancel and overlay taps call it instead of closing, so the callback itself must
     * call close if the modal should disappear.
     */
    public Callback<Object> negativeCallback;
    private Image mLike;
    private Image mDislike;
    /**
     * True while the like image shows its on state; it starts true and show resets it to true.
     */
    protected boolean liked;

    public CardFeedbackModal(Stage pStage) {
        mStage = pStage;
        Image mBkgImage = new Image(AssetsHandler.getInstance().findRegion("modal_generic_body"));
        // Centers the panel on the stage. For example, a 1080x1920 stage and an 800x600 panel give
        // x 140 and y 660; every platform then adds 100 units below, and iOS adds another 110.
        float modalX = mStage.getWidth() / 2f - mBkgImage.getWidth() / 2f;
        float modalY = mStage.getHeight() / 2f - mBkgImage.getHeight() / 2f;
        if (Tools.isIOS()) {
            modalY += Tools.getScreenPixels(110);
        }
        Group mModal = new Group();
        mModal.setPosition(modalX, Tools.getScreenPixels(100) + modalY);
        mModal.setWidth(mBkgImage.getWidth());
        mModal.setHeight(mBkgImage.getHeight());
        mModal.addActor(mBkgImage);

        mModalGroup = new Group();
        // Full-stage translucent black layer drawn under the panel; taps that land outside the
        // panel hit it and act like cancel.
        OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 0.5f));
        overlayerActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (negativeCallback == null) {
                    close();
                } else {
                    negativeCallback.onCallback(null);
                }
            }
        });

        Label.LabelStyle lblStyleTitle = new Label.LabelStyle(AssetsHandler.getInstance().findBitmapFont("dimbo_regular_100"), Color.WHITE);
        Label mLabelTitle = new Label(Tools.getString("add_comment_title").toUpperCase(), lblStyleTitle);
        mLabelTitle.setAlignment(Align.top, Align.center);
        mLabelTitle.setFontScale(1.3f);
        // The bounds start 40 units below the panel's bottom and are as tall as the panel, so
        // top-aligned text begins 40 units below the panel's top edge.
        mLabelTitle.setBounds(Tools.getScreenPixels(5), -Tools.getScreenPixels(40), mModal.getWidth() - Tools.getScreenPixels(10), mModal.getHeight());
        mLabelTitle.setWrap(true);
        mLabelTitle.setTouchable(Touchable.disabled);

        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_55");
        Label.LabelStyle mLblStyleBody = new Label.LabelStyle(bmpFont, new Color(43f / 255f, 129f / 255f, 204f / 255f, 1));
        Label labelBody = new Label(Tools.getString("add_comment_body"), mLblStyleBody);
        labelBody.setAlignment(Align.top, Align.center);
        // Same approach as the title: the text's top edge lands 270 units under the panel's top,
        // and a 150-unit inset on each side narrows the wrap width.
        labelBody.setBounds(Tools.getScreenPixels(150), -Tools.getScreenPixels(270), mModal.getWidth() - Tools.getScreenPixels(300), mModal.getHeight());
        labelBody.setWrap(true);

        mModal.addActor(mLabelTitle);
        mModal.addActor(labelBody);

        Label labelComment = new Label(Tools.getString("add_comment"), mLblStyleBody);
        labelComment.setAlignment(Align.center);
        // Centered in a panel-sized box shifted down 80 units, so the text sits 80 units below the
        // panel's middle.
        labelComment.setBounds(0, -Tools.getScreenPixels(80), mModal.getWidth() - Tools.getScreenPixels(10), mModal.getHeight());
        labelComment.setWrap(true);
        labelComment.setTouchable(Touchable.disabled);

        Image inputImage = new Image(AssetsHandler.getInstance().findRegion("input_chat"));
        // The input background is centered horizontally, with its center 220 units below the
        // panel's middle.
        inputImage.setPosition(mModal.getWidth() / 2f - inputImage.getWidth() / 2f, mModal.getHeight() / 2f - inputImage.getHeight() / 2f - Tools.getScreenPixels(220));

        TextField.TextFieldStyle tFstyle = new TextField.TextFieldStyle();
        tFstyle.font = bmpFont;
        tFstyle.fontColor = new Color(82f / 255f, 69f / 255f, 181f / 255f, 1);
        tFstyle.cursor = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("cursor"));
        textField = new TextField("", tFstyle);
        textField.setWidth(inputImage.getWidth() - Tools.getScreenPixels(80));
        textField.setHeight(inputImage.getHeight());
        // The field is inset 40 units from the image's left edge and is 80 units narrower, which
        // leaves 40 on each side; it is raised 10 units so the text sits inside the artwork.
        textField.setPosition(inputImage.getX() + Tools.getScreenPixels(40), inputImage.getY() + Tools.getScreenPixels(10));
        textField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {
                // On every typed character, records in the shared platform utilities whether it
                // was Enter or Return, so any later ordinary key clears the flag again.
                boolean keyEnterPressed = c == '\n' || c == '\r';
                ScreenManager.getPlatformUtils().setKeyEnterPressed(keyEnterPressed);

                // On Android only, an Enter keystroke also calls the platform utilities' init().
                if (ScreenManager.getPlatformUtils().isKeyEnterPressed() && Tools.isAndroid()) {
                    ScreenManager.getPlatformUtils().init();
                }
            }
        });

        TextButton.TextButtonStyle style = Tools.getModalButtonStyle();

        TextButton positiveButton = new TextButton(Tools.getString("send").toUpperCase(), style);
        TextButton negativeButton = new TextButton(Tools.getString("cancel").toUpperCase(), style);

        positiveButton.padBottom(Tools.getScreenPixels(10));
        negativeButton.padBottom(Tools.getScreenPixels(10));

        // Send sits just left of the panel's middle and cancel just right of it, leaving a 14-unit
        // gap between them; cancel copies send's y so the two line up.
        positiveButton.setPosition(mModal.getWidth() / 2f - positiveButton.getWidth() - Tools.getScreenPixels(7), Tools.getScreenPixels(80));
        negativeButton.setPosition(mModal.getWidth() / 2f + Tools.getScreenPixels(7), positiveButton.getY());

        // Behaves the same as a tap on the overlay.
        negativeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (negativeCallback == null) {
                    close();
                } else {
                    negativeCallback.onCallback(null);
                }
            }
        });

        positiveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Without a positive callback, send only closes and the typed text is dropped;
                // with one, the text is passed to sendData.
                if (positiveCallback == null) {
                    close();
                } else {
                    String data = textField.getText();
                    sendData(data);
                }
            }
        });

        mLike = new Image(AssetsHandler.getInstance().findRegion("like_on"));
        mDislike = new Image(AssetsHandler.getInstance().findRegion("dislike_off"));

        mLike.setPosition(mModal.getWidth() / 2f - mLike.getWidth() - Tools.getScreenPixels(50), mModal.getHeight() / 2f + Tools.getScreenPixels(30));
        mDislike.setPosition(mModal.getWidth() / 2f + Tools.getScreenPixels(50), mLike.getY());
        liked = true;

        // One listener is shared by both images, so a tap on either flips the pair; tapping like
        // while already liked switches to dislike.
        ClickListener click = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                if (liked) {
                    mLike.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("like_off")));
                    mDislike.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("dislike_on")));
                } else {
                    mLike.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("like_on")));
                    mDislike.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("dislike_off")));
                }
                // Flipped after the drawables change, so the branch above reads the state from
                // before the tap.
                liked = !liked;
            }
        };

        mLike.addListener(click);
        mDislike.addListener(click);

        mModal.addActor(positiveButton);
        mModal.addActor(negativeButton);
        mModal.addActor(labelComment);
        mModal.addActor(inputImage);
        mModal.addActor(textField);
        mModal.addActor(mLike);
        mModal.addActor(mDislike);

        // The overlay is added before the panel, so it is drawn beneath it and only receives
        // touches that fall outside the panel.
        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(mModal);
        // Built hidden; nothing appears until show is called.
        mModalGroup.setVisible(false);
        mStage.addActor(mModalGroup);
        // Called after addActor because a z-index only applies within a parent; libGDX moves the
        // group to the end of the stage's children when 200 exceeds their count.
        mModalGroup.setZIndex(200);
    }

    /**
     * Hides the modal first, then calls positiveCallback with null. It is reached only from the
     * send button, and only when positiveCallback is non-null.
     */
    protected void sendData(String data) {
        close();
        positiveCallback.onCallback(null);
    }

    /**
     * Reuses the actors built once. It clears the previous comment, resets the toggle to liked
     * with fresh drawables, and brings the group to front so it draws above actors added to the
     * stage after construction.
     */
    public void show(Card pCard) {
        mCard = pCard;
        textField.setText("");
        mIsShowing = true;
        mModalGroup.setVisible(true);
        mModalGroup.toFront();
        mLike.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("like_on")));
        mDislike.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("dislike_off")));
        liked = true;
    }

    /**
     * Only hides the group; the card, text and toggle stay as they are until the next show resets
     * them.
     */
    public void close() {
        mIsShowing = false;
        mModalGroup.setVisible(false);
    }

    /**
     * Detaches the group from the stage; after this, show only changes the visibility of a
     * detached group, so nothing is drawn.
     */
    public void dispose() {
        mModalGroup.remove();
    }

    public boolean isShowing() {
        return mIsShowing;
    }
}
