/*
 * Builds a hidden email-entry dialog on the given stage: a dimmed full-stage overlay behind a
 * centered panel with a title, body text, an email label above a text field, and OK/cancel
 * buttons. All actors are created once in the constructor, and the group is added to the stage
 * invisible. show and close only toggle visibility and the isShowing flag. OK passes the field's
 * current text to positiveCallback without closing, so the callback decides whether the modal goes
 * away; with no callback, OK just closes. Cancel and overlay taps call negativeCallback, or close
 * when it is null.
 */
package com.lordalin.adivinapp.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import com.lordalin.adivinapp.ui.OverlayerActor;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.Tools;

public class EmailModal {


    /**
     * Its width and height are read once, to size the overlay and center the panel.
     */
    private Stage mStage;
    /**
     * Root group whose visibility show and close toggle.
     */
    private Group mModalGroup;
    /**
     * Mirrors the visibility set by show and close.
     */
    private boolean mIsShowing;

    /**
     * Receives the raw field text as a String; when null, OK only closes.
     */
    public Callback<Object> positiveCallback;
    /**
     * When set, it replaces closing on cancel and overlay taps, so it must call close itself if
     * the modal should disappear.
     */
    public Callback<Object> negativeCallback;

    public EmailModal(Stage pStage) {
        mStage = pStage;
        Image mBkgImage = new Image(AssetsHandler.getInstance().findRegion("modal_generic_body"));
        // Centers the panel. For example, a 1080x1920 stage and an 800x600 panel give x 140 and y
        // 660; all platforms then add 100 units, and iOS adds another 110.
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
        // Translucent full-stage layer under the panel; taps outside the panel hit it and act like
        // cancel.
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
        Label mLabelTitle = new Label(Tools.getString("modal_email_title").toUpperCase(), lblStyleTitle);
        mLabelTitle.setAlignment(Align.top, Align.center);
        mLabelTitle.setFontScale(1.3f);
        // The bounds sit 40 units below the panel and are panel-tall, so the top-aligned title
        // starts 40 units under the panel's top edge.
        mLabelTitle.setBounds(Tools.getScreenPixels(5), -Tools.getScreenPixels(40), mModal.getWidth() - Tools.getScreenPixels(10), mModal.getHeight());
        mLabelTitle.setWrap(true);
        mLabelTitle.setTouchable(Touchable.disabled);

        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_55");
        Label.LabelStyle mLblStyleBody = new Label.LabelStyle(bmpFont, new Color(43f / 255f, 129f / 255f, 204f / 255f, 1));
        Label labelBody = new Label(Tools.getString("modal_email_body"), mLblStyleBody);
        labelBody.setAlignment(Align.top, Align.center);
        // Top-aligned in a box shifted down 250 units, so the body text starts 250 units under the
        // panel's top, inset 150 units on each side.
        labelBody.setBounds(Tools.getScreenPixels(150), -Tools.getScreenPixels(250), mModal.getWidth() - Tools.getScreenPixels(300), mModal.getHeight());
        labelBody.setWrap(true);

        mModal.addActor(mLabelTitle);
        mModal.addActor(labelBody);

        Label labelEmail = new Label(Tools.getString("email") + ":", mLblStyleBody);

        TextureAtlas.AtlasRegion region = AssetsHandler.getInstance().findRegion("input_chat");
        Image inputImage = new Image(region);
        // The input background is centered horizontally, with its center 220 units below the
        // panel's middle.
        inputImage.setPosition(mModal.getWidth() / 2f - inputImage.getWidth() / 2f, mModal.getHeight() / 2f - inputImage.getHeight() / 2f - Tools.getScreenPixels(220));
        // The label sits at x 170, with its bottom 30 units above the input image's top edge.
        labelEmail.setPosition(Tools.getScreenPixels(170), inputImage.getY() + inputImage.getHeight() + Tools.getScreenPixels(30));

        TextField.TextFieldStyle tFstyle = new TextField.TextFieldStyle();
        tFstyle.font = bmpFont;
        tFstyle.fontColor = new Color(82f / 255f, 69f / 255f, 181f / 255f, 1);
        tFstyle.cursor = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("cursor"));
        // The field is sized from the atlas region's pixel size, then narrowed by 80 units and
        // offset 40 units from the image's left and 10 up, so it fits inside the input artwork.
        float width = region.getRegionWidth();
        float height = region.getRegionHeight();
        final TextField textField = new TextField("", tFstyle);
        textField.setWidth(width - Tools.getScreenPixels(80));
        textField.setHeight(height);
        textField.setPosition(inputImage.getX() + Tools.getScreenPixels(40), inputImage.getY() + Tools.getScreenPixels(10));
        textField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {
                // Stores, on every keystroke, whether it was Enter or Return, so the flag is
                // cleared again by the next ordinary key.
                boolean keyEnterPressed = c == '\n' || c == '\r';
                ScreenManager.getPlatformUtils().setKeyEnterPressed(keyEnterPressed);

                // On Android only, Enter also triggers the platform utilities' init().
                if (ScreenManager.getPlatformUtils().isKeyEnterPressed() && Tools.isAndroid()) {
                    ScreenManager.getPlatformUtils().init();
                }
            }
        });

        TextButton.TextButtonStyle style = Tools.getModalButtonStyle();

        TextButton positiveButton = new TextButton(Tools.getString("ok").toUpperCase(), style);
        TextButton negativeButton = new TextButton(Tools.getString("cancel").toUpperCase(), style);

        positiveButton.padBottom(Tools.getScreenPixels(10));
        negativeButton.padBottom(Tools.getScreenPixels(10));

        // OK sits just left of the panel's middle and cancel just right of it, 14 units apart, on
        // the same row.
        positiveButton.setPosition(mModal.getWidth() / 2f - positiveButton.getWidth() - Tools.getScreenPixels(7), Tools.getScreenPixels(80));
        negativeButton.setPosition(mModal.getWidth() / 2f + Tools.getScreenPixels(7), positiveButton.getY());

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
                if (positiveCallback == null) {
                    close();
                } else {
                    // The modal stays open after this call; the text is handed over as typed,
                    // including an empty string.
                    String email = textField.getText();
                    positiveCallback.onCallback(email);
                }
            }
        });

        mModal.addActor(positiveButton);
        mModal.addActor(negativeButton);
        mModal.addActor(inputImage);
        mModal.addActor(textField);
        mModal.addActor(labelEmail);

        // Adding the overlay first puts it beneath the panel, so only touches outside the panel
        // reach it.
        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(mModal);
        // Built hidden; show makes it appear.
        mModalGroup.setVisible(false);
        mStage.addActor(mModalGroup);
        // Set after addActor because a z-index only applies inside a parent; libGDX puts the group
        // at the end of the stage's children if 200 exceeds their count.
        mModalGroup.setZIndex(200);
    }

    /**
     * Only makes the group visible. Unlike CardFeedbackModal.show it does not call toFront and
     * does not clear the field, so the previous entry remains.
     */
    public void show() {
        mIsShowing = true;
        mModalGroup.setVisible(true);
    }

    /**
     * Hides the group but keeps the typed text.
     */
    public void close() {
        mIsShowing = false;
        mModalGroup.setVisible(false);
    }

    /**
     * Detaches the group from the stage, so later show calls draw nothing.
     */
    public void dispose() {
        mModalGroup.remove();
    }

    public boolean isShowing() {
        return mIsShowing;
    }
}
