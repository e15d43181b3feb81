/*
 * Provides a reusable dialog with a title, a scrolling body, one to three buttons, a close button
 * and a half-transparent overlay, built once and hidden on the stage. Callers set the public
 * callback fields, then call a show variant. A button runs its callback if one is set and
 * otherwise just closes, so a callback that wants the modal closed must call close itself. show()
 * picks one or two buttons from positiveCallback, show(title, body, …) picks them from negText and
 * strips neutral buttons, and showWithMultipleButtons adds a neutral button at 0.7 scale.
 * mCancelable controls overlay clicks and the close button.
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
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.adivinapp.ui.OverlayerActor;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.Tools;

public class GenericModal {

    private final BitmapFont bmpFontLight;
    private boolean mIsShowing;
    private Stage mStage;
    private Group mModalGroup, mModal;
    private Label mLabelTitle, mLabelBody;
    private ScrollPane mScrollPane;
    private TextButton mPositiveButton, mNegativeButton;
    private ImageButton mCloseButton;
    private boolean mCancelable;

    public Callback<Object> positiveCallback, negativeCallback, neutralCallback, closeCallback;

    public GenericModal(final Stage pStage) {
        mStage = pStage;

        Image mBkgImage = new Image(AssetsHandler.getInstance().findRegion("modal_generic_body"));

        // The background's size drives all layout. The modal is centred by taking half that size
        // off the stage centre, and children are placed relative to the background's bottom-left
        // corner.
        float modalX = mStage.getWidth() / 2 - mBkgImage.getWidth() / 2;
        float modalY = mStage.getHeight() / 2 - mBkgImage.getHeight() / 2;

        mModal = new Group();
        mModal.setPosition(modalX, modalY);
        mModal.setWidth(mBkgImage.getWidth());
        mModal.setHeight(mBkgImage.getHeight());
        mModal.addActor(mBkgImage);

        LabelStyle lblStyleTitle = new LabelStyle(AssetsHandler.getInstance().findBitmapFont("dimbo_regular_100"), Color.WHITE);
        mLabelTitle = new Label("Title", lblStyleTitle);
        mLabelTitle.setAlignment(Align.top, Align.center);
        mLabelTitle.setFontScale(1.3f);
        // The title spans the whole modal, moved down by 40 scaled pixels and aligned to the top,
        // so it wraps within the modal width just under the upper edge.
        mLabelTitle.setBounds(Tools.getScreenPixels(0), -Tools.getScreenPixels(40), mModal.getWidth(), mModal.getHeight());
        mLabelTitle.setWrap(true);
        mLabelTitle.setTouchable(Touchable.disabled);

        bmpFontLight = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_55");
        // With markup on, body text may carry libGDX colour tags such as [RED]…[].
        bmpFontLight.getData().markupEnabled = true;
        mModal.addActor(mLabelTitle);

        TextButtonStyle style = Tools.getModalButtonStyle();
        mPositiveButton = new TextButton("", style);
        mPositiveButton.padBottom(Tools.getScreenPixels(10));
        mPositiveButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With no callback this only closes. With a callback the modal stays open unless
                // the callback closes it.
                if (positiveCallback == null)
                    close();
                else
                    positiveCallback.onCallback(null);
            }
        });

        mModal.addActor(mPositiveButton);

        mNegativeButton = new TextButton(Tools.getString("cancel").toUpperCase(), style);
        mNegativeButton.padBottom(Tools.getScreenPixels(10));
        mNegativeButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (negativeCallback == null) close();
                else negativeCallback.onCallback(null);
            }
        });
        // Each show variant overwrites this position, and the button stays hidden until a
        // two-button layout needs it.
        mNegativeButton.setPosition(mModal.getWidth() / 2 - mNegativeButton.getWidth() / 2, -Tools.getScreenPixels(20));
        mNegativeButton.setVisible(false);

        mModal.addActor(mNegativeButton);

        LabelStyle mLblStyleBody = new LabelStyle(bmpFontLight, new Color(0.16862746f, 0.5058824f, 0.8f, 1));
        mLabelBody = new Label("", mLblStyleBody);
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
        // Only vertical scrolling is allowed, so the wrapped body keeps to the pane's width.
        mScrollPane.setScrollingDisabled(true, false);
        mScrollPane.setFadeScrollBars(true);
        // Insets are 120 on each side, 285 from the bottom and 260 from the top (545−285). With an
        // 800x900 background and unscaled pixels, the pane sits at (120,285) with a size of
        // 560x355.
        mScrollPane.setBounds(mBkgImage.getX() + Tools.getScreenPixels(120), mBkgImage.getY() + Tools.getScreenPixels(285), mBkgImage.getWidth() - Tools.getScreenPixels(240),
                mBkgImage.getHeight() - Tools.getScreenPixels(545));

        mModal.addActor(mScrollPane);

        mCloseButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("button_close")), new TextureRegionDrawable(AssetsHandler
                .getInstance().findRegion("button_close_over")));
        mCloseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With no closeCallback the modal closes and then reports a cancel through
                // negativeCallback. With one, only that callback runs.
                if (closeCallback == null) {
                    close();
                    if (negativeCallback != null) negativeCallback.onCallback(null);
                } else {
                    closeCallback.onCallback(null);
                }
            }
        });
        // Sets the button at the top-right corner, 10 pixels right and 40 up, so it hangs over the
        // corner.
        mCloseButton.setPosition(mModal.getWidth() - mCloseButton.getWidth() + Tools.getScreenPixels(10), mModal.getHeight() - mCloseButton.getHeight() + Tools.getScreenPixels(40));

        mModal.addActor(mCloseButton);

        OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, .5f));
        overlayerActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A click outside closes only while cancelable, and it calls no callback.
                if (mCancelable) {
                    close();
                }
            }
        });

        mModalGroup = new Group();
        mModalGroup.addActor(overlayerActor);
        mModalGroup.addActor(mModal);

        mModalGroup.setVisible(false);
        mCancelable = true;
        mModalGroup.setName("generic_modal");

        mStage.addActor(mModalGroup);

    }

    public void show() {
        mIsShowing = true;

        // This variant keeps the current texts and shows the negative button only when
        // positiveCallback is set. In the two-button layout the positive button ends 7 pixels left
        // of centre and the negative starts 7 pixels right of it, both at y 80.
        if (positiveCallback != null) {
            mNegativeButton.setVisible(true);
            mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() - Tools.getScreenPixels(7), Tools.getScreenPixels(80));
            mNegativeButton.setPosition(mModal.getWidth() / 2 + Tools.getScreenPixels(7), mPositiveButton.getY());
        } else {
            mNegativeButton.setVisible(false);
            mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() / 2, Tools.getScreenPixels(80));
        }

        mModalGroup.setVisible(true);
    }

    public void setFontBodyWhite() {
        LabelStyle mLblStyleBodyWhite = new LabelStyle(bmpFontLight, Color.WHITE);
        mLabelBody.setStyle(mLblStyleBodyWhite);
    }
    
    
    public void show(final String title, final String body, final String posText) {
        show(title, body, posText, null);
    }

    public void show(final String title, final String body, final String posText, final String negText) {

        mLabelBody.setText(body);
        mLabelTitle.setText(title.toUpperCase());
        mIsShowing = true;
        // Scrolls back to the top so a new body doesn't open midway down.
        mScrollPane.setScrollPercentY(0);

        mPositiveButton.setText(posText.toUpperCase());

        // Undoes the 0.7 scale that showWithMultipleButtons may have left.
        mPositiveButton.setScale(1);
        mNegativeButton.setScale(1);

        // Removes the extra buttons that showWithMultipleButtons added, so the two-button layout
        // shows no leftover.
        Actor  neutralActor = mModal.findActor("neutral_button");
        while(  neutralActor != null ){
            neutralActor.remove();
            neutralActor = mModal.findActor("neutral_button");
        }

        // With an 800-wide modal and 300-wide buttons, the positive button lands at x 93 and the
        // negative at x 407.
        if (negText != null) {
            mNegativeButton.setText(negText.toUpperCase());
            mNegativeButton.setVisible(true);
            mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() - Tools.getScreenPixels(7), Tools.getScreenPixels(80));
            mNegativeButton.setPosition(mModal.getWidth() / 2 + Tools.getScreenPixels(7), mPositiveButton.getY());
        } else {
            mNegativeButton.setVisible(false);
            mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() / 2, Tools.getScreenPixels(80));
        }

        mModalGroup.setVisible(true);
        mModalGroup.toFront();

    }

    public void alignLeft() {
        // Keeps the text block vertically centred but starts each line at the left edge.
        mLabelBody.setAlignment(Align.center, Align.left);
    }

    public void alignCenter() {
        mLabelBody.setAlignment(Align.center, Align.center);
    }

    /**
     * Shows three buttons at 0.7 scale. A new neutral button is built on every call; the next
     * two-button show removes every one of them by their name.
     */
    public void showWithMultipleButtons(final String title, final String body, final String posText, String neutralText, String negText) {
        mLabelBody.setText(body);
        mLabelTitle.setText(title);
        mIsShowing = true;
        float scale = .7f;
        mPositiveButton.setTransform(true);
        mPositiveButton.setScale(scale);
        mModal.addActor(mPositiveButton);
        // Scaled width is 0.7×w, and the positive button's right edge is 10 pixels left of the
        // centred neutral button. With an 800-wide modal and 300-wide buttons (210 scaled),
        // positive spans 75–285, neutral 295–505 and negative 515–725.
        mPositiveButton.setPosition(mModal.getWidth() / 2 - mPositiveButton.getWidth() * scale - mPositiveButton.getWidth() / 2 * scale - Tools.getScreenPixels(10), Tools.getScreenPixels(80));

        // Its initial text is replaced by neutralText further down.
        TextButton neutralButton = new TextButton(Tools.getString("cancel"), Tools.getModalButtonStyle());
        neutralButton.padBottom(Tools.getScreenPixels(15));
        neutralButton.setName("neutral_button");
        neutralButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (neutralCallback == null) close();
                else neutralCallback.onCallback(null);

            }
        });

        // The negative button shows here whether or not any callback is set.
        mNegativeButton.setVisible(true);
        neutralButton.setTransform(true);
        neutralButton.setScale(scale);
        neutralButton.setPosition(mModal.getWidth() / 2 - neutralButton.getWidth() * scale / 2, mPositiveButton.getY());
        mModal.addActor(neutralButton);

        mNegativeButton.setTransform(true);
        mNegativeButton.setScale(scale);

        mModal.addActor(mNegativeButton);
        mNegativeButton.setPosition(mModal.getWidth() / 2 + mNegativeButton.getWidth() * (scale) / 2 + Tools.getScreenPixels(10), mPositiveButton.getY());

        // Unlike the other show variants, these texts aren't upper-cased.
        mPositiveButton.setText(posText);
        neutralButton.setText(neutralText);
        mNegativeButton.setText(negText);

        mModalGroup.setVisible(true);
        mModalGroup.toFront();
    }

    public void close() {
        mIsShowing = false;

        mModalGroup.setVisible(false);
    }

    public void dispose() {

    }

    public boolean isShowing() {
        return mIsShowing;
    }


    public void toFront() {
        mModalGroup.toFront();
    }

    public void setTitle(String pTitle) {
        mLabelTitle.setText(pTitle);

    }

    public void setBody(String pBody) {
        mLabelBody.setText(pBody);
        mScrollPane.setWidget(mLabelBody);
    }

    public void setNegativeButtonText(String pText) {
        mNegativeButton.setText(pText.toUpperCase());
    }

    public void setPositiveButtonText(String pText) {
        mPositiveButton.setText(pText.toUpperCase());
    }

    public void setCancelable(boolean cancelable) {
        // Also toggles the close button. disableClose and enableClose change only the button, so
        // overlay clicks still follow mCancelable.
        this.mCancelable = cancelable;
        if (mCancelable)
            mCloseButton.setVisible(true);
        else
            mCloseButton.setVisible(false);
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
        mModalGroup.setName(name);
    }

}
