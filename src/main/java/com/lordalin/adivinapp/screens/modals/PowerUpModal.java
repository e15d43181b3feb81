/*
 * Builds a slide-out power-up panel that the constructor adds straight to the given stage, parked
 * almost fully off the right edge with only its toggle tab showing. Tapping the tab calls show or
 * close, which slide the group left or back right over 0.2 seconds and set mIsShowing at once, not
 * when the move ends. The two power-up buttons and the buy button do no game logic themselves;
 * they forward to the public callback fields, passing the item's cost or null. The total in
 * labelTotPower is read from the profile once at build time and changes only through
 * updateTotalPowerUps.
 */
package com.lordalin.adivinapp.screens.modals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.adivinapp.enums.PowerUp;
import com.lordalin.adivinapp.model.Profile;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.Tools;

public class PowerUpModal {

    private Stage mStage;
    private Group mModalGroup;
    /**
     * These three callbacks must be assigned before the player can tap the matching button,
     * because the listeners call them without a null check.
     */
    public Callback<Object> callbackBomb;
    public Callback<Object> callbackClock;
    public Callback<Object> callbackBuy;
    private boolean mIsShowing;
    /**
     * Kept as a field so updateTotalPowerUps can rewrite the number after construction.
     */
    private Label labelTotPower;

    public PowerUpModal(Stage pStage) {

        Profile profile = Profile.getProfile();

        BitmapFont fontBig = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_100");

        Label.LabelStyle styleTotal = new Label.LabelStyle(fontBig, Color.WHITE);
        // Channels are divided by 255 because libGDX Color takes components from 0 to 1; this
        // colour is used for both cost labels.
        Label.LabelStyle style = new Label.LabelStyle(fontBig, new Color(79f / 255f, 67f / 255f, 153f / 255f, 1f));

        mStage = pStage;

        Image bkgImage = new Image(AssetsHandler.getInstance().findRegion("power_up_box"));

        mModalGroup = new Group();
        mModalGroup.setName("power_ups_group");
        // The group takes the background image's size, so every child offset below is measured
        // inside that box.
        mModalGroup.setSize(bkgImage.getWidth(), bkgImage.getHeight());

        labelTotPower = new Label(profile.powerUps+"", styleTotal);
        labelTotPower.setEllipsis(true);
        labelTotPower.setAlignment(Align.top);
        // The label spans the whole group and relies on top alignment to put the number near the
        // top edge; the offsets then shift it right by 60 and down by 30 scaled pixels.
        labelTotPower.setBounds(Tools.getScreenPixels(60), -Tools.getScreenPixels(30), mModalGroup.getWidth(), mModalGroup.getHeight());
        labelTotPower.setTouchable(Touchable.disabled);

        Image powerUpIcon = new Image(AssetsHandler.getInstance().findRegion("mkt_power_up_one"));
        powerUpIcon.setScale(0.7f);
        // Setting a scale does not change getHeight, so the drawn height is worked out by hand
        // with the same 0.7 factor to keep the icon 25 scaled pixels below the group's top.
        powerUpIcon.setPosition(Tools.getScreenPixels(65), mModalGroup.getHeight()-(powerUpIcon.getHeight()*0.7f)-Tools.getScreenPixels(25));

        // Closed position: x is the stage width minus 10 scaled pixels, so only a sliver of the
        // panel is on screen, and y centres the panel vertically then lifts it 115 scaled pixels;
        // close returns to this same x.
        mModalGroup.setPosition(mStage.getWidth()-Tools.getScreenPixels(10), ((mStage.getHeight() / 2f) - mModalGroup.getHeight() / 2f)+Tools.getScreenPixels(115));

        // Final so the anonymous listener can capture it; the same value is shown in
        // labelCostBomb.
        final int costBomb = PowerUp.BOMB.val;

        ImageButton powerUpBombBox = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("power_up_icon_box")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("power_up_icon_box_over")));
        powerUpBombBox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                callbackBomb.onCallback(costBomb);

            }
        });
        powerUpBombBox.setPosition(Tools.getScreenPixels(30), (powerUpIcon.getY()-powerUpBombBox.getHeight()-Tools.getScreenPixels(38)));

        Image powerUpBomb = new Image(AssetsHandler.getInstance().findRegion("power_up_bomb"));
        powerUpBomb.setPosition((powerUpBombBox.getX()+Tools.getScreenPixels(35)),(powerUpBombBox.getY()+(powerUpBombBox.getHeight()/2f)-(powerUpBomb.getHeight()/2f))+Tools.getScreenPixels(5));
        powerUpBomb.setTouchable(Touchable.disabled);

        // The clock button's cost comes from PowerUp.TAGS, and that value is both what
        // labelCostClock shows and what callbackClock receives.
        final int costClock = PowerUp.TAGS.val;


        ImageButton powerUpClockBox = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("power_up_clock")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("power_up_clock")));
        powerUpClockBox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                callbackClock.onCallback(costClock);

            }
        });
        // Stacked under the bomb box with a 20 scaled-pixel gap and the same x, so moving the bomb
        // box moves this one too.
        powerUpClockBox.setPosition(powerUpBombBox.getX(), (powerUpBombBox.getY()-powerUpClockBox.getHeight()-Tools.getScreenPixels(20)));


        Image powerUpClock = new Image(AssetsHandler.getInstance().findRegion("power_up_clock"));
        // Centred vertically in its box, unlike the bomb image, which is nudged up 5 scaled
        // pixels.
        powerUpClock.setPosition((powerUpClockBox.getX()+Tools.getScreenPixels(35)),(powerUpClockBox.getY()+(powerUpClockBox.getHeight()/2f)-(powerUpClock.getHeight()/2f)));
        powerUpClock.setTouchable(Touchable.disabled);

        Label labelCostBomb = new Label(costBomb+"", style);
        labelCostBomb.setEllipsis(true);
        labelCostBomb.setAlignment(Align.center);
        // Like the total label, the bounds cover the whole group and centre alignment places the
        // text, so only these x and y offsets decide where the cost sits.
        labelCostBomb.setBounds(Tools.getScreenPixels(50), Tools.getScreenPixels(60), mModalGroup.getWidth(), mModalGroup.getHeight());
        labelCostBomb.setTouchable(Touchable.disabled);

        Label labelCostClock = new Label(costClock+"", style);
        labelCostClock.setEllipsis(true);
        labelCostClock.setAlignment(Align.center);
        labelCostClock.setBounds(Tools.getScreenPixels(50), -Tools.getScreenPixels(110), mModalGroup.getWidth(), mModalGroup.getHeight());
        labelCostClock.setTouchable(Touchable.disabled);

        //BUY
        BitmapFont bmpFontBut = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_55");

        TextButton.TextButtonStyle styleBut = new TextButton.TextButtonStyle();
        styleBut.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_buy"));
        styleBut.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_buy_over"));
        styleBut.font = bmpFontBut;
        styleBut.fontColor = Color.WHITE;
        styleBut.downFontColor = new Color(239f / 255f, 202f / 255f, 228f / 255f, 1f);

        TextButton buyButton = new TextButton(Tools.getString("buy").toUpperCase(), styleBut);
        buyButton.padBottom(Tools.getScreenPixels(10));
        buyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // The buy action carries no payload, so the callback gets null.
                callbackBuy.onCallback(null);

            }
        });
        buyButton.setPosition((mModalGroup.getWidth()/2f)-(buyButton.getWidth()/2f), Tools.getScreenPixels(45));

        ImageButton showButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_power_up")), new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_power_up_over")));
        showButton.setName("btn_power_up");
        showButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                Tools.playGenericClick();
                // Toggles on the flag rather than on the group's position, so a tap during the
                // 0.2-second slide reverses direction straight away.
                if(isShowing()){
                    close();
                }
                else{
                    show();
                }

            }
        });
        // A negative x puts the tab left of the panel's own origin, so it stays on screen while
        // the panel is parked off the right edge.
        showButton.setPosition(-showButton.getWidth()+Tools.getScreenPixels(15), (mModalGroup.getHeight()/2f)-(showButton.getHeight()/2f));


        // Actors draw in the order added: the tab goes under the background, the boxes under their
        // icons, the labels over the images, and the buy button last so it is drawn on top.
        mModalGroup.addActor(showButton);

        mModalGroup.addActor(bkgImage);

        mModalGroup.addActor(powerUpBombBox);
        mModalGroup.addActor(powerUpClockBox);

        mModalGroup.addActor(powerUpIcon);
        mModalGroup.addActor(powerUpBomb);
        mModalGroup.addActor(powerUpClock);

        mModalGroup.addActor(labelTotPower);

        mModalGroup.addActor(labelCostClock);
        mModalGroup.addActor(labelCostBomb);


        mModalGroup.addActor(buyButton);

        // This second setName replaces power_ups_group, so a lookup by name on the stage finds the
        // panel as notifications_bar.
        mModalGroup.setName("notifications_bar");

        mStage.addActor(mModalGroup);

    }

    public void updateTotalPowerUps(int total){
        // Only the label changes; the profile's stored count is not touched here.
        labelTotPower.setText(""+total);
    }

    public void show(){
        mIsShowing = true;

        // Slides left until the panel's right edge meets the stage's right edge, keeping the
        // current y.
        Action actionMove = Actions.moveTo(mStage.getWidth()-mModalGroup.getWidth(), mModalGroup.getY(), .2f);

        mModalGroup.addAction(actionMove);


    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void close(){

        Action actionMove = Actions.moveTo(mStage.getWidth()-Tools.getScreenPixels(10), mModalGroup.getY(), .2f);

        mModalGroup.addAction(actionMove);

        mIsShowing = false;
    }

}
