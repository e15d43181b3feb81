/*
 * Shows a full-screen loading overlay whose spinning icon cycles through one image per Category
 * value. The constructor builds the overlay and icon once, starts an endless animation on the icon
 * and adds the hidden group to the stage; show and close only toggle visibility and the showing
 * flag. A message passed to show is stored in a label and can be read back through getText.
 */
package com.lordalin.adivinapp.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.adivinapp.enums.Category;
import com.lordalin.adivinapp.ui.OverlayerActor;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Tools;

public class LoadingModal {
    private Stage mStage;
    private Group mModalGroup;
    private boolean mIsShowing;
    private Label mLabelTitle;
    /**
     * Index into Category.values() of the icon currently shown; the animation callback advances
     * it.
     */
    private int mIndex;

    public LoadingModal(Stage pStage) {
        mStage = pStage;
        mModalGroup = new Group();

        OverlayerActor overlayer = new OverlayerActor(0,0,mStage.getWidth(),mStage.getHeight(),new Color(0,0,0,0.5f));

        BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_100");
        Label.LabelStyle lblStyle = new Label.LabelStyle(bmpFont,Color.WHITE);
        mLabelTitle = new Label("",lblStyle);
        mLabelTitle.setAlignment(Align.center);
        mLabelTitle.setFontScale(1.1f);
        // Bounds span the stage width less 50 units per side and the full stage height, shifted
        // 150 units down, so centered text sits below the middle.
        mLabelTitle.setBounds(
                Tools.getScreenPixels(50),
                -Tools.getScreenPixels(150),
                mStage.getWidth() - Tools.getScreenPixels(100),
                mStage.getHeight()
        );
        mLabelTitle.setWrap(true);

        final Category[] cats = Category.values();
        mIndex = 0;
        // Icon region names follow "load_" plus the lowercase category name, starting at the first
        // category.
        final Image loadingImage = new Image(AssetsHandler.getInstance().findRegion("load_"+cats[mIndex].toString().toLowerCase()));
        loadingImage.setScale(1.5f);
        // Centered with the 1.5 scale in mind, then shifted 35 units to the right.
        loadingImage.setPosition(
                (mStage.getWidth()/2) - ((loadingImage.getWidth()/2) * loadingImage.getScaleX()) + Tools.getScreenPixels(35),
                (mStage.getHeight()/2) - ((loadingImage.getHeight()/2) * loadingImage.getScaleY())
        );
        Action rotate = Actions.rotateBy(-360, 1f,Interpolation.exp10Out);
        // Swaps to the next category icon while the image is faded out
        Action endFaded = Actions.run(new Runnable() {
            @Override
            public void run() {

                // Wraps to the first category after the last: with three categories the index runs
                // 0, 1, 2, 0.
                mIndex++;
                if(mIndex == cats.length){
                    mIndex = 0;
                }

                loadingImage.setDrawable(
                        new TextureRegionDrawable(
                                AssetsHandler.getInstance()
                                        .findRegion("load_"+cats[mIndex].toString().toLowerCase())
                        )
                );
            }
        });

        float speed = 0.3f;
        Action fadeIn = Actions.fadeIn(speed);
        Action scaleOut = Actions.scaleTo(0, 0, speed);
        // Grows back to 1.5, the starting scale, so every icon returns at the same size.
        Action scaleIn = Actions.scaleTo(1.5f, 1.5f, speed);
        Action fadeOut = Actions.fadeOut(speed);
        Action paralellOut = Actions.parallel(fadeOut, scaleOut);
        Action paralellIn = Actions.parallel(fadeIn, scaleIn);

        // One cycle is a 1 s spin, a 0.3 s fade and shrink, the icon swap while invisible, then a
        // 0.3 s fade and grow: 1.6 s per icon, repeated forever.
        Action repeat = Actions.repeat(-1, Actions.sequence(
                rotate, paralellOut, endFaded, paralellIn
        ));
        loadingImage.addAction(repeat);

        // Rotation and scaling then happen around the icon's center; actions only run when the
        // stage acts, so setting this after addAction still applies to the first frame.
        loadingImage.setOrigin(loadingImage.getWidth()/2,loadingImage.getHeight()/2);

        mModalGroup.addActor(overlayer);
        mModalGroup.addActor(loadingImage);

        mModalGroup.setVisible(false);
        mModalGroup.setName("loading_modal");

        mStage.addActor(mModalGroup);
    }
    public void show(String pText){
        // Brought to the front so it covers actors added to the stage after this modal was built.
        toFront();
        mLabelTitle.setText(pText);
        mModalGroup.setVisible(true);
        mIsShowing = true;
    }
    public void show(){
        toFront();
        mModalGroup.setVisible(true);
        mIsShowing = true;
    }
    public String getText(){
        return mLabelTitle.getText().toString();
    }
    public void close(){
        mIsShowing = false;
        mModalGroup.setVisible(false);
    }
    public void dispose(){
        mModalGroup.remove();
    }
    public boolean isShowing(){
        return mIsShowing;
    }
    public void setZIndex(int pZindex){
        mModalGroup.setZIndex(pZindex);
    }
    /**
     * Used by both show methods.
     */
    public void toFront(){
        mModalGroup.toFront();
    }
}
