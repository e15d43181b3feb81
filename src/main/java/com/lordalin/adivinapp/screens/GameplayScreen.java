/*
 * Runs one word-guessing round per card on a libGDX stage. The player fills the answer boxes by
 * tapping a pool of sixteen letter tiles, and can spend coins on power-ups that reveal one letter,
 * show extra category tags or reveal the whole answer. initCard() deals the card for the current
 * level and rebuilds the answer rows and the tile pool. addLetter and removeLetter move letters
 * between pool and boxes, and checkEnd compares the filled boxes with the answer once no box is
 * AVAILABLE. Level, coins, bought tags and revealed box indexes are kept in preferences, and the
 * resume and ad-close paths decide whether to deal the next card or leave.
 */
package com.lordalin.adivinapp.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.lordalin.adivinapp.enums.BoxType;
import com.lordalin.adivinapp.enums.Help;
import com.lordalin.adivinapp.enums.PowerUp;
import com.lordalin.adivinapp.model.Box;
import com.lordalin.adivinapp.model.Card;
import com.lordalin.adivinapp.model.Letter;
import com.lordalin.adivinapp.screens.modals.CardFeedbackModal;
import com.lordalin.adivinapp.screens.modals.GenericModal;
import com.lordalin.adivinapp.screens.modals.HelpModal;
import com.lordalin.adivinapp.screens.modals.LoadingModal;
import com.lordalin.adivinapp.screens.modals.NotificationsBar;
import com.lordalin.adivinapp.services.CardsService;
import com.lordalin.adivinapp.ui.ScoreLabel;
import com.lordalin.adivinapp.ui.SingleTouchStage;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.LogUtil;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.SoundsPlayer;
import com.lordalin.adivinapp.utils.Tools;

import java.util.ArrayList;
import java.util.Locale;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * show() places the stage ahead of this screen in an InputMultiplexer, so the InputProcessor
 * methods below only see events the stage leaves unhandled; of those methods, only keyUp acts, and
 * only on BACK.
 */
public class GameplayScreen extends BaseScreen implements InputProcessor {

    /**
     * True after a correct answer or the full-answer power-up, until initCard() deals the next
     * card; while it is set, box taps, the power-up buttons and share are ignored.
     */
    private boolean mGuessed;
    /**
     * Raised by showEndOfCard when the end panel is sent in, and lowered by initCard on every
     * deal.
     */
    private boolean mEndVisible;
    /**
     * Makes initCard() do a plain slide-in on the first deal; every later deal slides the old card
     * out, swaps the picture and slides it back in.
     */
    private boolean mFirstAnswer = true;
    /**
     * Holds every actor, modal and queued power-up animation of the screen; render() acts and
     * draws it, and dispose() frees it.
     */
    private Stage mStage = new SingleTouchStage(Tools.getViewport()) {

        @Override
        public void act(float delta) {
            super.act(delta);
        }
    };

    /**
     * The current card's sixteen pool tiles inside LETTERS_GROUP; createRandomLetters removes it
     * and builds a new one per card.
     */
    private Group mGroupExtraLetters;
    private Label mLabelLevel;
    /**
     * One Box per character of mCard.answer, with the same index; the box type (AVAILABLE,
     * OCCUPIED, SOLID, BLANK, ARTICLE) drives taps, completion and the built answer string.
     */
    private Array<Box> mBoxes;
    /**
     * Table holding the one or two rows of answer boxes; createLetters replaces it per card and
     * bounceLetters shakes it on a wrong answer.
     */
    private Table mMainResponseTable;
    private BitmapFont mBmpFontDimboReg;
    private BitmapFont mBmpFontDimboSmall;
    private Label.LabelStyle mStyle;
    private Label.LabelStyle mStylePurple;
    /**
     * Cached balance used for the affordability checks; updateCoins and updateWinnerData re-read
     * the stored balance before changing it, and show() refreshes it.
     */
    private int mCurrentCoins;
    /**
     * Level of the card being played, kept in step with the "prefs_game_level" preference; it is
     * advanced as soon as a card ends, before Continue is pressed.
     */
    private int mCurrentLevel;
    /**
     * Names of pool tiles (group_off_N) hidden because their letter sits in a box; removeLetter
     * looks a name up here to show that tile again. Replaced with an empty list on each deal.
     */
    private ArrayList<String> mBoxesClicked;
    private Image mImageResponseCorrect;
    private Image mImageResponseIncorrect;
    private Image mImageTag;
    private Label mTagsLabel;
    /**
     * Extra tags bought for the current card, from 0 to 2; saved as "prefs_game_tags" and reset to
     * 0 when the card is solved or fully revealed.
     */
    private int mUsedTags;
    /**
     * Read once in the constructor; decides whether exitScreen and continueGame try an
     * interstitial ad.
     */
    private final boolean mWithAds;
    private Image mImageCard;
    private Image mFrame;
    /**
     * Copy of the boxes as Tools.getBoxes built them for this card; player input never touches it,
     * so doPowerUpLetter always reads the box's intended letter from here.
     */
    private Array<Box> mOriginalBoxes;
    /**
     * True while the language help bubble is up, so that BACK hides the bubble before anything
     * else.
     */
    private boolean mShowingHelps;
    /**
     * Set once the full-answer power-up is confirmed; addLetter ignores taps until showEndOfCard
     * clears it.
     */
    private boolean mShowingAnswer;
    /**
     * Tells resume() and the iOS ad-close callback where an interstitial came from: true means
     * between cards (deal the next one), false means on exit (pop the screen).
     */
    private boolean mShowingAd;
    /**
     * Vertical offset shared by the letters panel, the card group and the end-of-card panel.
     */
    private final float BASE_Y = 0f;
    /**
     * Panel with the letter base image, the answer rows and the pool tiles. It rests off-screen
     * left, slides to the centre on each deal, and slides out right after the card ends.
     */
    private Group LETTERS_GROUP;
    /**
     * Panel with Continue, report and the "+10" coin row. It slides in from the left when a card
     * ends and out to the right on the next deal.
     */
    private Group END_OF_CARD_GROUP;
    /**
     * Card picture, category frame, right/wrong marks, flag and power-up buttons; built on the
     * first deal and reused for every later card.
     */
    private Group GROUP_CARD;
    /**
     * Top bar with the level, the category tag, abandon and coins; its y marks the top of the card
     * area.
     */
    private Group GROUP_HUD;
    private ScoreLabel mLabelCoins;
    private Card mCard;
    /**
     * Shuffled pool for the current card, in the same order as the group_off_N tiles, so an
     * entry's index is its tile's number.
     */
    private Array<Letter> mRandomLetters;
    private GenericModal mGenericModal;
    private LoadingModal mLoadingModal;
    private NotificationsBar mNotificationsBar;
    private final CardFeedbackModal mCardFeedbackModal;

    /**
     * Construction order matters. The HUD must exist before initCard(), because initCard reads
     * mLabelLevel, mImageTag and GROUP_HUD's Y. initCard() builds GROUP_CARD with the first card
     * it deals and then calls createPowerUpsHUD(), which does nothing while it is null. The boxes
     * and random letters must exist before updateLetters() replays the saved reveals.
     */
    public GameplayScreen() {
        // The background is added first so every later actor draws on top of it.
        Tools.addBaseBackground(mStage);

        mBmpFontDimboReg = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_100");
        mBmpFontDimboSmall = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_55");
        mStyle = new Label.LabelStyle(mBmpFontDimboReg, Color.WHITE);
        mStylePurple = new Label.LabelStyle(mBmpFontDimboReg, new Color(0.309803921f, 0.262745098f, 0.6f, 1f));
        mWithAds = Tools.showAds();

        // Level, coins and bought tags must be loaded before the HUD and the first card are built,
        // since both read them.
        restoreData();

        //BOTONES OPINION
        createEndOfCardGroup();
        // The end panel is added to the stage before the letters panel, so the letters panel draws
        // above it.
        mStage.addActor(END_OF_CARD_GROUP);

        Image imageBaseLettersOff = new Image(AssetsHandler.getInstance().findRegion("base_letter_off"));
        imageBaseLettersOff.setPosition(0, 0);
        // When the aspect ratio is not kept, the letter base is stretched to the full stage width.
        if (!Tools.keepAspectRatio()) imageBaseLettersOff.setWidth(mStage.getWidth());
        imageBaseLettersOff.setName("imageBaseLettersOff");

        LETTERS_GROUP = new Group();
        LETTERS_GROUP.addActor(imageBaseLettersOff);
        LETTERS_GROUP.setWidth(imageBaseLettersOff.getWidth() * imageBaseLettersOff.getScaleX());
        // Starts one stage width plus a 5-pixel margin past the left edge; initCard slides it to
        // the centre.
        LETTERS_GROUP.setX(-mStage.getWidth() - Tools.getScreenPixels(5));
        LETTERS_GROUP.setY(BASE_Y);

        mStage.addActor(LETTERS_GROUP);

        mGenericModal = new GenericModal(mStage);
        mLoadingModal = new LoadingModal(mStage);
        mNotificationsBar = new NotificationsBar(mStage);

        mCardFeedbackModal = new CardFeedbackModal(mStage);
        // Only the positive outcome is handled here: a notification confirms the card opinion was
        // sent.
        mCardFeedbackModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mNotificationsBar.show(Tools.getString("card_opinion_success"));
            }
        };

        createHUD();

        initCard();

        // Restores the bought tag text for this card, now that both mCard and mTagsLabel exist.
        updateTags();


        // Replays the box indexes that powerUpLetter saved, without sound, so letters bought
        // before leaving show again as solid boxes.
        updateLetters();

        // On iOS the handler reports a closed interstitial through this callback. As in resume(),
        // an ad between cards reloads an ad and deals the next card, and an ad on exit pops the
        // screen.
        if(Tools.isIOS()){
            ScreenManager.getHandler().setupInterCloseCallback(new Callback<Object>() {
                @Override
                public void onCallback(Object pCallbackValue) {
                    if(mShowingAd){
                        ScreenManager.getHandler().loadInterstitial();
                        initCard();
                    }else{
                        LogUtil.i("POP SCREEN");
                        ScreenManager.getInstance().popScreen();
                    }
                }
            });
        }

    }

    /**
     * Reads the saved comma-separated index list: for example ",3,7" splits into "", "3" and "7".
     * Only pieces that pass Tools.isValidString are parsed, and each one is revealed through
     * doPowerUpLetter. It needs the current card's boxes and pool, because it looks up their
     * actors.
     */
    private void updateLetters() {
        String letters = Tools.getPreference("prefs_game_letters", "");
        String[] lets = letters.split(",");
        for (String letter : lets) {
            if(Tools.isValidString(letter)) {
                int index = Integer.valueOf(letter);
                doPowerUpLetter(index, false);
            }
        }
    }

    /**
     * Deals the card for mCurrentLevel. It resets per-card state and, if CardsService reports the
     * end, offers a restart at level 1; if no card comes back, it leaves the screen. Otherwise it
     * slides the panels, swaps picture, frame and tag, and rebuilds boxes and pool. Called from
     * the constructor, continueGame, the end modal and the ad-close paths.
     */
    private void initCard() {
        mGuessed = false;

        // Saves the tag count as it stands at deal time; answerGuessed and powerUpCard set it to 0
        // first, so a new card starts with no bought tags.
        Tools.savePreference("prefs_game_tags", mUsedTags);


        mLabelLevel.setText(Tools.getString("level", mCurrentLevel));

        mEndVisible = false;
        // New list for this card; tiles of the previous card no longer exist.
        mBoxesClicked = new ArrayList<String>(16);


        // When CardsService says the levels are exhausted, nothing is dealt and only the restart
        // question is shown.
        if (CardsService.checkEnd(mCurrentLevel)) {
            showNoMoreCardsModal();
        } else {
            mCard = CardsService.getCardLevel(mCurrentLevel);

            if (mCard == null) {
                exitScreen(); //no more cards
                return;
            }

            // Runs after the letters panel arrives and parks the end panel off-screen left, ready
            // for its next slide-in from that side.
            Action end = run(new Runnable() {
                @Override
                public void run() {
                    END_OF_CARD_GROUP.setX(-mStage.getWidth()-Tools.getScreenPixels(10));
                }
            });

            LETTERS_GROUP.addAction(sequence(
                            moveTo(mStage.getWidth() / 2f - LETTERS_GROUP.getWidth() / 2f, LETTERS_GROUP.getY(), 1f, Interpolation.exp10In),
                            end));
            // The end panel is slid out right only when it is on screen (x at 0 or more); on the
            // first deal it is still off to the left.
            if (END_OF_CARD_GROUP.getX() >= 0) {
                END_OF_CARD_GROUP.addAction(moveTo(mStage.getWidth(), END_OF_CARD_GROUP.getY(), 1f, Interpolation.exp10Out));
            }


            // First deal only: builds the card group, centres it vertically between the letter
            // base and the HUD tag, and attaches the power-up buttons.
            if (mImageCard == null) {
                mFrame = new Image(AssetsHandler.getInstance().findRegion("frame_" + mCard.getCategory()));
                mImageCard = new Image();
                mImageCard.setSize(Tools.getScreenPixels(981), Tools.getScreenPixels(587));

                Image im = mStage.getRoot().findActor("imageBaseLettersOff");
                float base = im.getY();
                // Free band for the card: from the letter base's y up to the bottom of the tag
                // that hangs below the HUD.
                float top = GROUP_HUD.getY() - mImageTag.getHeight();
                float height = top - base;

                mImageResponseCorrect = new Image(AssetsHandler.getInstance().findRegion("correct"));
                mImageResponseIncorrect = new Image(AssetsHandler.getInstance().findRegion("incorrect"));
                // Placed from the frame's centre while the frame sits at its own origin, so these
                // are positions inside GROUP_CARD, 90 pixels right of centre.
                mImageResponseCorrect.setPosition(mFrame.getX() + mFrame.getWidth() / 2f - mImageResponseCorrect.getHeight() / 2f + Tools.getScreenPixels(90), mFrame.getY() + mFrame.getHeight() / 2f - mImageResponseCorrect.getWidth() / 2f);
                mImageResponseIncorrect.setPosition(mImageResponseCorrect.getX() - Tools.getScreenPixels(50), mImageResponseCorrect.getY());

                Image flag = new Image(AssetsHandler.getInstance().findRegion("gp_english_flag"));

                GROUP_CARD = new Group();
                // Scale used by the vertical centring below; the group itself keeps scale 1.
                float scaleCard = 1f;
                GROUP_CARD.setScale(scaleCard);
                GROUP_CARD.setScale(1f);
                GROUP_CARD.setSize(mFrame.getWidth(),
                        mFrame.getHeight());
                GROUP_CARD.addActor(mImageCard);
                GROUP_CARD.addActor(mFrame);
                GROUP_CARD.addActor(mImageResponseCorrect);
                GROUP_CARD.addActor(mImageResponseIncorrect);
                // Once on the stage, the group is placed 50 pixels past the left edge, with its
                // centre in the middle of the free band and lowered by 30 pixels.
                mStage.addActor(GROUP_CARD);

                //CENTRAR CONTENEDOR CARTA A PARTIR DE LOS LIMITES DE LETTERS_GROUP
                GROUP_CARD.setPosition(-GROUP_CARD.getWidth() - Tools.getScreenPixels(50),
                        im.getHeight() + base + height / 2 - GROUP_CARD.getHeight() * scaleCard / 2 - Tools.getScreenPixels(30));
                flag.setName("imageFlag");
                flag.setPosition(Tools.getScreenPixels(45), GROUP_CARD.getHeight() - flag.getHeight() - Tools.getScreenPixels(18));
                GROUP_CARD.addActor(flag);

                // The flag starts hidden; each deal shows it only for English-language cards.
                flag.setVisible(false);
                flag.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                    }
                });

                GROUP_CARD.setY(GROUP_CARD.getY() + BASE_Y);
                // Called only after GROUP_CARD exists, so the buttons attach to the card group and
                // move with it.
                createPowerUpsHUD();
            }

            // Right/wrong marks from the previous card are hidden on every deal.
            mImageResponseCorrect.setVisible(false);
            mImageResponseIncorrect.setVisible(false);


            // Drops any unfinished slide from the previous deal before a new one is queued.
            GROUP_CARD.clearActions();
            if(mFirstAnswer) {
                // First deal: the picture is set at once and the whole group slides in from the
                // left in one second.
                mImageCard.setDrawable(mCard.getRegionDrawable());
                Action moveIn = moveTo(mStage.getWidth() / 2f - GROUP_CARD.getWidth() * GROUP_CARD.getScaleX() / 2f, GROUP_CARD.getY(), 1f, Interpolation.exp10In);
                GROUP_CARD.addAction(moveIn);
            } else {
                LogUtil.i("INIT");
                // Later deals run out, swap, in. The old card slides off right; the runnable frees
                // its texture, jumps off-screen left and sets the new picture and frame; then the
                // card slides back in. Swapping mid-sequence keeps the old picture visible while
                // it leaves.
                Action moveIn = Actions.moveTo(mStage.getWidth() / 2f - GROUP_CARD.getWidth() / 2f, GROUP_CARD.getY(), 0.5f, Interpolation.exp10In);
                Action endMove = Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("END MOVE END MOVE");
                        //DISPOSE OF CARD IMAGE
                        TextureRegionDrawable trd = (TextureRegionDrawable)mImageCard.getDrawable();
                        TextureRegion region =  trd.getRegion();
                        Texture texture =  region.getTexture();
                        texture.dispose();

                        mCard.disposeDrawable(mImageCard);
                        LogUtil.i("Card image disposed!!");

                        GROUP_CARD.setPosition(-GROUP_CARD.getWidth() * GROUP_CARD.getScaleX()- Tools.getScreenPixels(50), GROUP_CARD.getY());
                        mImageCard.setDrawable(mCard.getRegionDrawable());
                        mFrame.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("frame_" + mCard.getCategory())));
                    }
                });
                Action moveOut = Actions.moveTo(mStage.getWidth() + Tools.getScreenPixels(50), GROUP_CARD.getY(), 0.5f, Interpolation.exp10Out);

                GROUP_CARD.addAction(sequence(moveOut, endMove, moveIn));
            }

            final Image flag = GROUP_CARD.findActor("imageFlag");
            // Compares the card's language code with English's ("en"). English cards show the flag
            // and, on the first such card, the language help bubble.
            if (Locale.ENGLISH.getLanguage().toLowerCase().equals(mCard.lang.toLowerCase())) {
                flag.setVisible(true);
                showLangHelp();
            } else {
                flag.setVisible(false);
            }

            // Centres the picture inside the group and raises it 12 screen pixels.
            mImageCard.setPosition(GROUP_CARD.getWidth() * GROUP_CARD.getScaleX() / 2f - mImageCard.getWidth() * GROUP_CARD.getScaleX() / 2f, GROUP_CARD.getHeight() * GROUP_CARD.getScaleY() / 2f - mImageCard.getHeight() * GROUP_CARD.getScaleY() / 2f + Tools.getScreenPixels(12));
            // Starts from the category name; during construction, updateTags then swaps in any
            // tags already bought.
            mTagsLabel.setText(Tools.getString(mCard.getCategory()).toUpperCase());
            mImageTag.setDrawable(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("tag_" + mCard.getCategory())));

            // Boxes come first, because getExtraLetters reads mBoxes to leave SOLID and article
            // letters out of the pool.
            createLetters();
            createRandomLetters();

            if(mFirstAnswer) {
                mFirstAnswer = false;
            }
        }
    }

    /**
     * Shows the language help bubble beside the flag once. The Help.ANSWER_LANGUAGE flag is saved
     * as soon as it shows, so it does not appear again even if closed with BACK.
     */
    private void showLangHelp() {
        boolean langShown = Tools.getPreferenceBool(Help.ANSWER_LANGUAGE.toString());
        if(!langShown) {
            final Image flag = GROUP_CARD.findActor("imageFlag");
            if(flag.isVisible()) {
                Actor actorFlag = GROUP_CARD.findActor("imageFlag");
                if (actorFlag != null) {
                    // Lets BACK hide the bubble first; the bubble's own callback clears the flag
                    // when it is dismissed normally.
                    mShowingHelps = true;
                    final HelpModal langHelp = new HelpModal(mStage);

                    float scale = GROUP_CARD.getScaleX();
                    langHelp.show(Tools.getString("help_" + Help.ANSWER_LANGUAGE.toString().toLowerCase()));
                    langHelp.setArrowMiddleLeft();
                    langHelp.bounceLeft();
                    // Placed to the right of the flag and 530 pixels above it, with the arrow on
                    // its left side.
                    langHelp.setPosition(actorFlag.getX() + actorFlag.getWidth()*scale + Tools.getScreenPixels(110), actorFlag.getY()  + Tools.getScreenPixels(530));
                    langHelp.toFront();
                    langHelp.setScale(scale);
                    langHelp.callback = new Callback<Object>() {
                        @Override
                        public void onCallback(Object pCallbackValue) {
                            mShowingHelps = false;
                        }
                    };

                    Tools.savePreference(Help.ANSWER_LANGUAGE.toString(), true);
                }
            }
        }
    }

    /**
     * Asks, with the close button disabled, whether to start again. Yes saves level 1 and deals
     * again; no leaves the screen.
     */
    private void showNoMoreCardsModal() {
        mGenericModal.positiveCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                mGenericModal.close();
                Tools.savePreference("prefs_game_level", 1);
                mCurrentLevel = 1;
                initCard();
            }
        };
        mGenericModal.negativeCallback = new Callback<Object>() {
            @Override
            public void onCallback(Object pCallbackValue) {
                exitScreen();
            }
        };

        mGenericModal.disableClose();
        mGenericModal.show(Tools.getString("modal_end_title"), Tools.getString("modal_end_body"),
                Tools.getString("yes"), Tools.getString("no"));
    }

    private void restoreData() {
        mCurrentLevel = Tools.getCurrentLevel();
        mCurrentCoins = Tools.getCurrentCoins();
        // Tags bought for the unfinished card, 0 when none were saved.
        mUsedTags= Tools.getPreferenceInt("prefs_game_tags", 0);
    }

    /**
     * One bought tag shows tags[1] and two show "tags[1] / tags[2]". For example, tags (sport,
     * football, ball) with a count of 2 give "FOOTBALL / BALL". With 0, the category label set by
     * initCard stays.
     */
    public void updateTags() {
        if (mCard != null) {
            if(mUsedTags == 1){
                //First Help, first tag
                String text = mCard.tags.get(1).toUpperCase();
                mTagsLabel.setText(text);
            }else if(mUsedTags == 2){
                //Power Up, second tag.
                String text = mCard.tags.get(1).toUpperCase() + " / " + mCard.tags.get(2).toUpperCase();
                mTagsLabel.setText(text);
            }
        }
    }

    /**
     * Without ads it pops the screen at once. With ads it clears mShowingAd, so the ad-close paths
     * pop rather than deal, and asks for an interstitial; if none shows, it pops directly.
     */
    private void exitScreen() {
        SoundsPlayer.getInstance().pauseGameplayMusic();
        if (!mWithAds) {
            ScreenManager.getInstance().popScreen();
        } else {
            mShowingAd = false;
            boolean showAd = ScreenManager.getInstance().showInterAds();
            ScreenManager.getHandler().setCloseScreen(true);
            if(!showAd){
                ScreenManager.getInstance().resumeFromInterAd = false;
                ScreenManager.getInstance().popScreen();
            }
        }
    }

    /**
     * Lays the pool out in two rows of eight tiles, centred in LETTERS_GROUP and starting 182
     * pixels up, wrapping after the eighth tile (i == 7). Each tile is named group_off_i in pool
     * order and stores its solid flag; solid tiles are hidden and ignore taps.
     */
    private void createRandomLetters() {
        mRandomLetters = getExtraLetters();

        TextureRegion reg = AssetsHandler.getInstance().findRegion("letter_off_container");
        // Row width is 8 tiles plus 7 gaps of 15 pixels, used to centre the row in the panel.
        float lettersWidth = reg.getRegionWidth() * 8 + (Tools.getScreenPixels(15) * 7f);
        float baseX = LETTERS_GROUP.getWidth() / 2f - lettersWidth / 2f;
        float initX = baseX;
        float initY = Tools.getScreenPixels(182);
        int i = 0;
        // The previous card's pool is removed before the new group is built.
        if (mGroupExtraLetters != null) {
            mGroupExtraLetters.remove();
        }
        mGroupExtraLetters = new Group();
        for (final Letter letter : mRandomLetters) {
            final Group letterGroup = new Group();
            letterGroup.setPosition(initX, initY);
            letterGroup.setName("group_off_" + i);
            ImageButton imageLetter = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("letter_off_container")),
                    new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("letter_off_container_over")));
            imageLetter.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    if (letter.solid) {
                        LogUtil.i("Solid letter ");
                    } else {
                        addLetter(letter.val, letterGroup);
                    }
                }
            });
            Label l = new Label(letter.val, mStyle);
            l.setWrap(true);
            l.setAlignment(Align.center);
            l.setBounds(0f, 0f, imageLetter.getWidth(), imageLetter.getHeight());
            l.setTouchable(Touchable.disabled);
            // The Ñ glyph is drawn 10 pixels lower than the other letters.
            if (letter.val.toUpperCase().equals("Ñ"))
                l.setY(l.getY() - Tools.getScreenPixels(10));
            letterGroup.setUserObject(new Boolean(letter.solid));
            letterGroup.addActor(imageLetter);
            letterGroup.addActor(l);

            if (letter.solid) {
                LogUtil.i("Letter " + letter + " going as solid");
                letterGroup.setVisible(false);
            }

            mGroupExtraLetters.addActor(letterGroup);
            // After the eighth tile, x goes back to the row start and y drops by one tile height
            // plus 15 pixels.
            if (7 == i) {
                initX = baseX;
                initY = initY - imageLetter.getHeight() - Tools.getScreenPixels(15);
            } else {
                initX = initX + imageLetter.getWidth() + Tools.getScreenPixels(15);
            }

            i++;
        }

        // The whole pool sits 5 pixels lower than its computed rows.
        mGroupExtraLetters.setY(mGroupExtraLetters.getY()-Tools.getScreenPixels(5));

        LETTERS_GROUP.addActor(mGroupExtraLetters);
    }


    /**
     * Moves a tapped pool letter into the leftmost AVAILABLE box. Taps are ignored after a solve
     * or while the answer is being revealed. The tile is hidden, and its name goes both into
     * mBoxesClicked and onto the box label, which lets removeLetter bring that tile back.
     */
    protected void addLetter(String letter, Group groupOff) {
        if (!mGuessed && !mShowingAnswer) {
            int index = getFirstAvailabeBox();

            // With every box filled the index is -1; no group_on_-1 exists, so the tap does
            // nothing.
            Group group = LETTERS_GROUP.findActor("group_on_" + index);
            if (group != null) {
                SoundsPlayer.getInstance().playSound(AssetsHandler.getInstance().assetManager.get("sfx/tap_in.wav", Sound.class));

                Label freeLabel = group.findActor("letter_on");

                mBoxesClicked.add(groupOff.getName());
                groupOff.setVisible(false);


                try {
                    String let = String.valueOf(mCard.answer.charAt(index)).toLowerCase();
                    if (letter.toLowerCase().equals(let)) {
                    }
                } catch (Exception e) {
                }

                freeLabel.setText(letter);
                freeLabel.setVisible(true);
                freeLabel.setUserObject(groupOff.getName());

                // The Box is marked OCCUPIED with the tapped letter; getAnswer reads this to build
                // the player's answer.
                Box b = mBoxes.get(index);
                b.type = BoxType.OCCUPIED;
                b.letter = letter;
                if (letter.toUpperCase().equals("Ñ"))
                    freeLabel.setY(-Tools.getScreenPixels(10));
                else
                    freeLabel.setY(Tools.getScreenPixels(0));

                // Filling the last box triggers the answer check.
                checkEnd();
            }
        }
    }

    /**
     * Acts only when no box is AVAILABLE. The player's answer from getAnswer is compared with the
     * card's answer without blanks using String.equals, so case must match.
     */
    protected void checkEnd() {
        if (getFirstAvailabeBox() == -1) { //has ended
            String userAnswer = getAnswer();
            String origAnswer = mCard.getNonBlankAnswer();
            boolean correct = userAnswer.equals(origAnswer);

            answerGuessed(correct);


        }
    }

    /**
     * A right answer clears the saved tags and revealed letters; a wrong one keeps the paid hints.
     * A wrong answer leaves the boxes filled; the player fixes it by removing letters.
     */
    private void answerGuessed(boolean correct) {
            // Only a right answer marks the card guessed and moves on; a wrong one just shows the
            // mark and shakes the rows.
            if (correct) {
                mUsedTags = 0;
                Tools.savePreference("prefs_game_tags", mUsedTags);

                Tools.savePreference("prefs_game_letters", "");

                mGuessed = true;
                Tools.playSound("correct");
                mImageResponseCorrect.setVisible(true);

                // Adds the reward and advances the level before the end panel shows.
                updateWinnerData();

                showEndOfCard(true);
            } else {
                Tools.playSound("wrong");
                mImageResponseIncorrect.setVisible(true);
                bounceLetters();
            }
            // Every full attempt, right or wrong, is reported to CardsService.
            CardsService.saveStat(mCard, correct);
    }

    /**
     * Advances the stored level by one and adds 10 to the stored balance, then spins the label
     * from the old cached value. For example, level 4 with 50 coins becomes level 5 with 60.
     */
    private void updateWinnerData() {
        int coins = mCurrentCoins;
        mCurrentLevel = Tools.getPreferenceInt("prefs_game_level", 1);
        mCurrentLevel++;
        Tools.savePreference("prefs_game_level", mCurrentLevel);
        mCurrentCoins = Tools.getCurrentCoins();
        mCurrentCoins += 10;
        Tools.savePreference("prefs_game_coins", mCurrentCoins);

        mLabelCoins.spin(coins, mCurrentCoins);
    }

    /**
     * After 1.5 s, slides the letters panel out right and the end panel in from the left; a
     * runnable then parks the letters panel off-screen left for the next deal. With showCoins
     * false (answer bought) the "+10" row is hidden and the report button sits 50 pixels higher.
     */
    private void showEndOfCard(boolean showCoins) {
        // Clears the lock that the full-answer power-up set on addLetter.
        mShowingAnswer = false;

        Action end = run(new Runnable() {
            @Override
            public void run() {
                LETTERS_GROUP.setX(-mStage.getWidth()-Tools.getScreenPixels(5));
            }
        });
        final Actor btnContinue = END_OF_CARD_GROUP.findActor("btn_continue");
        Group group = END_OF_CARD_GROUP.findActor("data_end_card_group");
        Actor coins = group.findActor("coins");
        Actor coinsLabel = group.findActor("coins_label");
        if(showCoins){
            coinsLabel.setVisible(true);
            coins.setVisible(true);
            group.setY(btnContinue.getY() + btnContinue.getHeight() + Tools.getScreenPixels(50));
        }else{
            coinsLabel.setVisible(false);
            coins.setVisible(false);
            group.setY(btnContinue.getY() + btnContinue.getHeight() + Tools.getScreenPixels(100));
        }
        LETTERS_GROUP.addAction(
                sequence(
                        delay(1.5f),
                        moveTo(mStage.getWidth(), LETTERS_GROUP.getY(), 1f, Interpolation.exp10Out), end));
        END_OF_CARD_GROUP.addAction(
                sequence(
                        delay(1.5f),
                        moveTo(0, END_OF_CARD_GROUP.getY(), 1f, Interpolation.exp10In)));

        mEndVisible = true;
    }

    /**
     * Shakes the answer rows right 20, left 40 and right 20 pixels, 0.2 s each, so the table ends
     * where it started.
     */
    private void bounceLetters() {
        Action move = moveBy(Tools.getScreenPixels(20), 0, 0.2f, Interpolation.bounce);
        Action moveTwo = moveBy(-Tools.getScreenPixels(40), 0, 0.2f, Interpolation.bounce);
        Action moveThree = moveBy(Tools.getScreenPixels(20), 0, 0.2f, Interpolation.bounce);
        Action seq = sequence(move, moveTwo, moveThree);
        mMainResponseTable.addAction(seq);
    }


    /**
     * Joins box letters in order, skipping BLANK and AVAILABLE boxes; every other box type adds
     * its letter.
     */
    private String getAnswer() {
        String answer = "";
        for (int i = 0; i < mBoxes.size; i++) {
            Box b = mBoxes.get(i);
            if (!BoxType.BLANK.equals(b.type) && !BoxType.AVAILABLE.equals(b.type)) {
                answer += b.letter;
            }
        }
        LogUtil.i("Answer is: " + answer);
        return answer;
    }

    /**
     * Index of the leftmost AVAILABLE box, or -1 when none is left; callers read -1 as a filled
     * answer.
     */
    private int getFirstAvailabeBox() {
        int i;
        for (i = 0; i < mBoxes.size; i++) {
            Box box = mBoxes.get(i);
            if (BoxType.AVAILABLE.equals(box.type)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the 16-tile pool from every answer letter outside articles and boxes that start
     * SOLID. It pads with Tools.getRandomLetter up to 16, keeps the first 16 and shuffles. For
     * example, 5 needed letters get 11 extras.
     */
    private Array<Letter> getExtraLetters() {
        Array<Array<String>> words = Tools.getArray(mCard.answer);
        int cant = 0;
        Array<Letter> letters = getNonArticleLetters(words);
        Array<Letter> answer = new Array<Letter>();

        // answer keeps only the needed letters and is passed to getRandomLetter, while letters
        // also collects the extras.
        answer.addAll(letters);

        if (16 > letters.size) {
            int diff = Math.abs(letters.size - 16);
            for (int i = 0; i < diff; i++) {
                String randomLetter = Tools.getRandomLetter(answer, letters, cant);
                // cant counts the digit extras handed out so far and is passed back to
                // getRandomLetter on later calls.
                if (Character.isDigit(randomLetter.charAt(0))) cant++;
                Letter l = new Letter(randomLetter, false);
                letters.add(l);
            }
        }

        // With more than 16 needed letters, only the first 16 stay before the shuffle.
        letters.truncate(16);
        letters.shuffle();

        return letters;
    }

    /**
     * i runs over every character across all words and indexes nonBlankBoxes, so the words must
     * list the non-blank characters in answer order. Letters in article words or SOLID boxes are
     * kept out of the pool.
     */
    private Array<Letter> getNonArticleLetters(Array<Array<String>> words) {
        Array<Box> nonBlankBoxes = getNonBlankBoxes();
        Array<Letter> letters = new Array<Letter>();
        int i = 0;
        for (Array<String> word : words) {
            boolean isPrep = Tools.isArticle(word);
            for (String str : word) {
                boolean isSolid = isSolid(i, nonBlankBoxes);
                if (!isPrep && !isSolid) {
                    Letter l = new Letter(str, false);
                    letters.add(l);
                }
                i++;
            }
        }
        return letters;
    }

    private boolean isSolid(int i, Array<Box> boxes) {
        Box box = boxes.get(i);
        return BoxType.SOLID.equals(box.type);
    }

    /**
     * The answer boxes without spaces, in order; getNonArticleLetters indexes them by character
     * position across words.
     */
    private Array<Box> getNonBlankBoxes() {
        Array<Box> boxes = new Array<Box>();
        for(Box box : mBoxes) {
            if(!BoxType.BLANK.equals(box.type)) boxes.add(box);
        }
        return boxes;
    }

    /**
     * Builds the answer boxes in one row, or in two when the answer has at least 9 characters and
     * contains a space. Row one takes the characters before the break space and row two those
     * after it; the table is then scaled by its longer row and centred over the letter base.
     */
    private void createLetters() {

        Image im = mStage.getRoot().findActor("imageBaseLettersOff");
        int rows;
        float wordSize = mCard.answer.length();
        // wordSize counts spaces too.
        if (wordSize < 9 || !mCard.answer.contains(" ")) {
            rows = 1;
        } else {
            rows = 2;
        }
        // Midpoint guess, for example MathUtils.round(11 / 2f) = 6 for an 11-character answer.
        int indexBreak = MathUtils.round(wordSize / rows);

        int lineBreak = 0;
        // With one row lineBreak stays 0, so the first loop adds nothing; lineBreak is then set to
        // -1, and the second loop starts at 0 and adds every character.
        if (rows > 1) {
            lineBreak = getLineBreakIndex(indexBreak);
        }

        LogUtil.i("word length: " + wordSize);
        LogUtil.i("indexBreak: " + indexBreak);
        LogUtil.i("LINEBREAK: " + lineBreak);


        if (mMainResponseTable != null) mMainResponseTable.remove();
        mMainResponseTable = new Table();

        // A fresh set of boxes per card; mOriginalBoxes below keeps separate Box objects that
        // player input does not change.
        mBoxes = Tools.getBoxes(mCard);

        //Save original Boxes
        mOriginalBoxes = new Array<Box>();
        for(Box box : mBoxes) {
            Box b = new Box(box.type, box.letter);
            mOriginalBoxes.add(b);
        }


        //First Row
        String letter;
        Actor groupLetter;
        int ctBlanksRowOne = 0;
        // Starts at 1 so rowTwoSize also subtracts the break position itself. With one row, "LA
        // LUNA" gives lineBreak -1 and the count 2, so rowTwoSize is 7 - (-1 + 2) = 6 letters.
        int ctBlanksRowTwo = 1;
        Cell<Table> cell;
        Table firstRow = new Table();
        int i;
        for (i = 0; i < lineBreak; i++) {
            letter = String.valueOf(mCard.answer.charAt(i));
            if(" ".equals(letter)) {
                ctBlanksRowOne++;
            }

            groupLetter = getActorLetter(letter, i);
            firstRow.add(groupLetter).padRight(Tools.getScreenPixels(10));
        }
        cell = mMainResponseTable.add(firstRow).padBottom(Tools.getScreenPixels(20));

        //Second Row
        cell.row();
        Table secondRow = new Table();

        if (rows == 1) lineBreak = lineBreak - 1;
        for (i = lineBreak + 1; i < wordSize; i++) {
            letter = String.valueOf(mCard.answer.charAt(i));
            if(" ".equals(letter)) {
                ctBlanksRowTwo++;
            }

            groupLetter = getActorLetter(letter, i);
            secondRow.add(groupLetter).padRight(Tools.getScreenPixels(10));
        }

        mMainResponseTable.add(secondRow).row();
        mMainResponseTable.pack();
        // Box counts per row without spaces; the longer row picks the scale through
        // Tools.getLettersRowScale.
        float rowOneSize = lineBreak - ctBlanksRowOne;
        float rowTwoSize = wordSize - (lineBreak + ctBlanksRowTwo);
        float scale = Tools.getLettersRowScale((int)(rowOneSize > rowTwoSize ?  rowOneSize : rowTwoSize));

        mMainResponseTable.setTransform(true);
        mMainResponseTable.setScale(scale);
        // Centres the scaled rows vertically in the space between the top of the letter base and
        // the card group.
        float yOffset = (GROUP_CARD.getY() - im.getHeight()) / 2 - mMainResponseTable.getHeight() * scale / 2f;
        mMainResponseTable.setX(mStage.getWidth() / 2f - mMainResponseTable.getWidth() * scale / 2f);
        mMainResponseTable.setY(im.getTop() + yOffset);
        LETTERS_GROUP.addActor(mMainResponseTable);


    }

    /**
     * Returns indexBreak when it falls on a space. Otherwise it returns the nearer of the first
     * space after and the last space before, taking the one before on a tie; a side with no space
     * counts as index 0. For example, "PLAYA DEL CARMEN" (16 characters) gives indexBreak 8; the
     * next space is 9 and the previous is 5, with gaps 1 and 3, so 9.
     */
    private int getLineBreakIndex(int indexBreak) {
        int prev;
        int next;
        String answer = mCard.answer;
        if (" ".equals(answer) || " ".equals(String.valueOf(answer.charAt(indexBreak)))) {
            //si cae exactamente en un espacio, perfecto.
            return indexBreak;
        } else {
            next = 0;
            for (int i = indexBreak + 1; i < answer.length(); i++) {
                String character = String.valueOf(answer.charAt(i));
                if (" ".equals(character)) {
                    next = i;
                    break;
                }
            }

            prev = 0;
            for (int i = indexBreak - 1; i >= 0; i--) {
                String character = String.valueOf(answer.charAt(i));
                if (" ".equals(character)) {
                    prev = i;
                    break;
                }
            }
        }

        // A missing side stays 0, so its gap is indexBreak itself.
        int diffNext = Math.abs(indexBreak - next);
        int diffPref = Math.abs(indexBreak - prev);

        if (diffNext < diffPref) {
            return next;
        } else {
            return prev;
        }
    }

    /**
     * Builds the actor for answer character i, named group_on_i and carrying its Box. A BLANK
     * gives an empty 64-pixel spacer, an ARTICLE gives a bare white label, and other types give a
     * container whose label shows only when SOLID. For ARTICLE the label is returned, so no
     * group_on_i exists for that index.
     */
    private Actor getActorLetter(String letter, final int i) {
        final Group letterGroup = new Group();
        Actor actor = letterGroup;
        letterGroup.setName("group_on_" + i);
        Box box = mBoxes.get(i);
        letterGroup.setUserObject(box);

        if (BoxType.BLANK.equals(box.type)) {
            letterGroup.setSize(Tools.getScreenPixels(64), letterGroup.getHeight());
        } else {
            final Label letterLabel = new Label(letter.toUpperCase(), mStylePurple);
            letterLabel.setName("letter_on");
            letterLabel.setAlignment(Align.center);
            letterLabel.setBounds(0f, Tools.getScreenPixels(5), Tools.getScreenPixels(128), Tools.getScreenPixels(135));
            letterLabel.setTouchable(Touchable.disabled);

            if (BoxType.ARTICLE.equals(box.type)) {
                letterLabel.setStyle(mStyle);
                actor = letterLabel;
            } else {
                // AVAILABLE boxes start with a hidden label; addLetter shows it when a tile is
                // placed.
                letterLabel.setVisible(BoxType.SOLID.equals(box.type));

                letterLabel.setY(letterLabel.getY() - Tools.getScreenPixels(7));
                ImageButton imageLetter = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("letter_container")),
                        new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("letter_container_over")));

                imageLetter.setName("image_letter");
                //if LETTER.ISSOLID, make it unclickable
                if (BoxType.SOLID.equals(box.type)) {
                    imageLetter.setTouchable(Touchable.disabled);
                    imageLetter.setStyle(new ImageButton.ImageButtonStyle(null, null, null,
                            new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("letter_container_solid")),
                            new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("letter_container_solid")), null));
                    letterLabel.setStyle(mStyle);
                } else {
                    letterLabel.setStyle(mStylePurple);
                }

                // Tapping a box clears it only while its letter shows, so tapping an empty box
                // does nothing.
                imageLetter.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        if (letterLabel.isVisible()) {
                            removeLetter(letterGroup);
                        }
                    }
                });
                float width;
                if (BoxType.ARTICLE.equals(box.type)) {
                    width = imageLetter.getWidth();
                } else if (BoxType.BLANK.equals(box.type)) {
                    width = imageLetter.getWidth() / 2f;
                } else {
                    width = imageLetter.getWidth();
                }

                letterGroup.setSize(width, imageLetter.getHeight());
                letterGroup.addActor(imageLetter);
                letterGroup.addActor(letterLabel);
            }
        }
        return actor;
    }

    /**
     * Turns a tapped box back to AVAILABLE and shows again the pool tile whose name the box label
     * stored. The right/wrong marks are hidden so a wrong answer can be corrected, and failed
     * lookups are logged rather than thrown.
     */
    protected void removeLetter(Group group) {
        if (!mGuessed) {
            SoundsPlayer.getInstance().playSound(AssetsHandler.getInstance().assetManager.get("sfx/tap_out.wav", Sound.class));
            mImageResponseCorrect.setVisible(false);
            mImageResponseIncorrect.setVisible(false);

            Label label = group.findActor("letter_on");

            try {
                int index = Integer.valueOf(group.getName().replace("group_on_", ""));
                String let = String.valueOf(mCard.answer.charAt(index)).toLowerCase();
                if (label.getText().toString().toLowerCase().equals(let)) {
                }
            } catch (Exception e) {
            }

            label.setVisible(false);
            Box box = ((Box) group.getUserObject());
            box.letter = "";
            box.type = BoxType.AVAILABLE;

            // The label's user object is the tile name saved by addLetter or doPowerUpLetter; once
            // the tile is shown again, its name leaves the list.
            try {
                int ind = mBoxesClicked.indexOf(label.getUserObject());
                String groupName = mBoxesClicked.get(ind);
                LETTERS_GROUP.findActor(groupName).setVisible(true);
                mBoxesClicked.remove(groupName);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }


    /**
     * Adds a column at the card group's right edge: reveal-letter on top, extra tags in the
     * middle, full answer below, 40-pixel gaps, scale 0.8. A share button goes at the left edge.
     * Each power-up checks the cached coins and asks for confirmation; coins are spent only in the
     * modal's positive callback.
     */
    private void createPowerUpsHUD() {
        if (GROUP_CARD != null) {

            float scale = 0.8f;

            //POWER UP LETTER
            ImageButton powerUpLetter = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_power_up_letter")),
                    new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_power_up_letter_over")));
            powerUpLetter.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    // Needs at least one AVAILABLE box; with the answer filled there is nothing to
                    // reveal.
                    if (!mGuessed && getFirstAvailabeBox() != -1) {
                        Tools.playGenericClick();

                        // A balance that would fall below zero only shows a notice; no modal
                        // opens.
                        int futureCoins = mCurrentCoins - PowerUp.BOMB.val;
                        if(futureCoins < 0) {
                            mNotificationsBar.show(Tools.getString("power_up_no_coins"));
                        } else {
                            mGenericModal.positiveCallback = new Callback<Object>() {
                                @Override
                                public void onCallback(Object pCallbackValue) {
                                    mGenericModal.close();
                                    updateCoins(-PowerUp.BOMB.val);
                                    powerUpLetter();
                                }
                            };
                            mGenericModal.setFontBodyWhite();
                            mGenericModal.show(Tools.getString("power_up_bomb_title"),
                                    Tools.getString("power_up_bomb_body", PowerUp.BOMB.val),
                                    Tools.getString("ok"), Tools.getString("cancel"));
                        }
                    }
                }
            });
            powerUpLetter.setTransform(true);
            powerUpLetter.setScale(scale);

            //POWER UP TAG
            ImageButton powerUpTag = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_power_up_tag")),
                    new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_power_up_tag_over")));
            powerUpTag.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    if (!mGuessed) {
                        Tools.playGenericClick();

                        int futureCoins = mCurrentCoins - PowerUp.TAGS.val;
                        if(futureCoins < 0) {
                            mNotificationsBar.show(Tools.getString("power_up_no_coins"));
                        } else if (mUsedTags == 2){
                            mNotificationsBar.show(Tools.getString("power_up_tags_no_more"),5);
                        } else {
                            mGenericModal.positiveCallback = new Callback<Object>() {
                                @Override
                                public void onCallback(Object pCallbackValue) {
                                    mGenericModal.close();
                                    updateCoins(-PowerUp.TAGS.val);
                                    powerUpTags();
                                }
                            };
                            mGenericModal.setFontBodyWhite();
                            mGenericModal.show(Tools.getString("power_up_tags_title"),
                                    Tools.getString("power_up_tags_body", PowerUp.TAGS.val),
                                    Tools.getString("ok"), Tools.getString("cancel"));
                        }
                    }
                }
            });

            float span = Tools.getScreenPixels(40);
            // The tag button sits in the middle of the right edge, pushed 40 pixels past it; the
            // other two are placed relative to it.
            powerUpTag.setPosition(GROUP_CARD.getWidth() - powerUpLetter.getWidth() * scale + span, GROUP_CARD.getHeight() / 2f - powerUpLetter.getHeight() * scale / 2f);
            GROUP_CARD.addActor(powerUpTag);

            powerUpLetter.setPosition(powerUpTag.getX(), powerUpTag.getY() + powerUpTag.getHeight() * scale + Tools.getScreenPixels(40));
            GROUP_CARD.addActor(powerUpLetter);

            //POWER UP CARD
            final ImageButton powerUpCard = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_power_up_card")),
                    new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_power_up_card_over")));
            powerUpCard.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    if (!mGuessed) {
                        Tools.playGenericClick();
                        int futureCoins = mCurrentCoins - PowerUp.CARD.val;
                        if(futureCoins < 0) {
                            mNotificationsBar.show(Tools.getString("power_up_no_coins"));
                        } else {
                            mGenericModal.positiveCallback = new Callback<Object>() {
                                @Override
                                public void onCallback(Object pCallbackValue) {
                                    mGenericModal.close();
                                    updateCoins(-PowerUp.CARD.val);
                                    powerUpCard();
                                    // Set after powerUpCard() queues the reveal, so pool taps are
                                    // ignored until showEndOfCard clears it.
                                    mShowingAnswer = true;
                                }
                            };
                            mGenericModal.setFontBodyWhite();
                            mGenericModal.show(Tools.getString("power_up_card_title"),
                                    Tools.getString("power_up_card_body", PowerUp.CARD.val),
                                    Tools.getString("ok"), Tools.getString("cancel"));
                        }
                    }
                }
            });
            powerUpCard.setPosition(powerUpTag.getX(), powerUpTag.getY() - powerUpCard.getHeight() * scale - Tools.getScreenPixels(40));

            powerUpTag.setTransform(true);
            powerUpCard.setTransform(true);
            powerUpTag.setScale(scale);
            powerUpCard.setScale(scale);
            GROUP_CARD.addActor(powerUpCard);

            final ImageButton shareButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_share")),
                    new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_share_over")));
            shareButton.setName("btn_share");
            shareButton.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    if (!mGuessed) {
                        Tools.playGenericClick();
                        doShare();
                    }
                }
            });
            // Aligned with the tag button, 40 pixels left of the card's edge.
            shareButton.setPosition(-span, powerUpTag.getY());
            GROUP_CARD.addActor(shareButton);
        }
    }

    /**
     * Applies a signed change to the stored balance, saves it and spins the label from the old
     * cached value. For example, cached 40, stored 40 and coins -15 give 25.
     */
    private void updateCoins(int coins) {
        int curr = mCurrentCoins;
        mCurrentCoins = Tools.getCurrentCoins();
        mCurrentCoins += coins;
        Tools.savePreference("prefs_game_coins", mCurrentCoins);
        mLabelCoins.spin(curr, mCurrentCoins);
    }

    /**
     * Reveals the answer. It marks the card guessed, clears saved tags and letters, and queues one
     * step 0.3 s apart for each OCCUPIED or AVAILABLE box that lacks the right visible letter.
     * After that total plus 1.5 s it advances the stored level and shows the end panel without
     * coins; for example, 4 steps end at 2.7 s.
     */
    private void powerUpCard() {
        SequenceAction sequence = sequence();
        float letterDelay = 0.3f;
        float delay=0f;
        mGuessed = true;
        mUsedTags = 0;
        Tools.savePreference("prefs_game_tags", mUsedTags);

        Tools.savePreference("prefs_game_letters", "");
        for (int i = 0; i < mBoxes.size; i++) {
            final int index = i;
            Box b = mBoxes.get(i);
            // BLANK, ARTICLE and SOLID boxes already show their final content.
            if (!BoxType.OCCUPIED.equals(b.type) && !BoxType.AVAILABLE.equals(b.type)) continue;
            final Group group = LETTERS_GROUP.findActor("group_on_" + i);
            if(group == null){
                LogUtil.i("group wass null, index: " + i +", box: " + b);
                // Returning here skips both the queued reveal sequence and the level advance
                // below.
                return;
            }
            final String correctLetter = String.valueOf(mCard.answer.charAt(i)).toLowerCase();
            final Label freeLabel = group.findActor("letter_on");

            // A correct letter already showing is left alone, so only wrong or empty boxes
            // animate.
            if(freeLabel.getText().toString().toLowerCase().equals(correctLetter) && freeLabel.isVisible()) {
                LogUtil.i("La letra " + correctLetter + " ya fue adivinada.");
                continue;
            }

            Action end = run(new Runnable() {
                @Override
                public void run() {
                    addCorrectLetter(index, correctLetter, freeLabel);
                }
            });

            delay = delay + letterDelay;
            // Each step waits 0.3 s after the previous one, so the letters appear one by one.
            sequence.addAction(delay(letterDelay));
            sequence.addAction(end);
        }

        mStage.addAction(sequence);

        Action end = run(new Runnable() {
            @Override
            public void run() {
                mCurrentLevel = Tools.getPreferenceInt("prefs_game_level", 1);
                mCurrentLevel++;
                Tools.savePreference("prefs_game_level", mCurrentLevel);
                showEndOfCard(false);
            }
        });
        // The end step waits for all reveals plus 1.5 s more.
        delay = delay + 1.5f;
        mStage.addAction(sequence(delay(delay), end));
    }

    /**
     * Writes the right letter into box i and makes it SOLID, with the solid container, no touch
     * and the white style, the same as a bought letter.
     */
    private void addCorrectLetter(int i, String correctLetter, Label freeLabel) {
        Box b = mBoxes.get(i);
        freeLabel.setText(correctLetter.toUpperCase());
        freeLabel.setVisible(true);
        b.type = BoxType.SOLID;
        b.letter = correctLetter;
        if (correctLetter.toUpperCase().equals("Ñ"))
            freeLabel.setY(-Tools.getScreenPixels(10));
        else
            freeLabel.setY(Tools.getScreenPixels(0));

        ImageButton imageLetter = ((Group)  LETTERS_GROUP.findActor("group_on_" + i)).findActor("image_letter");
        imageLetter.setTouchable(Touchable.disabled);
        imageLetter.setStyle(new ImageButton.ImageButtonStyle(null, null, null,
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("letter_container_solid")),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("letter_container_solid")), null));
        freeLabel.setStyle(mStyle);
        SoundsPlayer.getInstance().playSound(AssetsHandler.getInstance().assetManager.get("sfx/tap_in.wav", Sound.class));
    }


    /**
     * Raises the tag count and saves it at once so the tags survive leaving the screen. The label
     * fades out, swaps text and fades back in over 0.6 s in total; the button stops a third
     * purchase.
     */
    private void powerUpTags() {
        mUsedTags++;

        final String text;
        if(mUsedTags==1) {
            text = mCard.tags.get(1).toUpperCase();
        }else{
            text = mCard.tags.get(1).toUpperCase() + " / " + mCard.tags.get(2).toUpperCase();
        }

        Tools.savePreference("prefs_game_tags", mUsedTags);
        Action end = run(new Runnable() {
            @Override
            public void run() {
                mTagsLabel.setText(text);
                Tools.playSound("new_tag");
            }
        });
        mTagsLabel.addAction(sequence(fadeOut(0.3f), end, fadeIn(0.3f)));
    }


    /**
     * Picks a random AVAILABLE box, appends its index to the saved list (for example "" becomes
     * ",5", then ",5,2") and reveals it with sound.
     */
    protected void powerUpLetter() {
        if (!mGuessed) {
            int index = getRandomAvailabeBox();
            String savedLetters = Tools.getPreference("prefs_game_letters", "");
            savedLetters += "," + index;
            Tools.savePreference("prefs_game_letters", savedLetters);



            doPowerUpLetter(index, true);
        }
    }

    /**
     * Puts box index's original letter in as SOLID and takes a matching tile from the pool: the
     * first pool entry with that value is hidden and recorded as a tap would be. When no entry
     * matches, i ends past the last tile and the box is left untouched. checkEnd follows, so a
     * reveal that fills the last box ends the card.
     */
    private void doPowerUpLetter(int index, boolean playSound) {
        Group group = LETTERS_GROUP.findActor("group_on_" + index);
        if (group != null) {
            if(playSound) {
                Tools.playSound("bomb");
            }

            // The letter comes from the untouched copy, so a wrong letter the player put in that
            // box is overwritten.
            Box box = mOriginalBoxes.get(index);
            Label freeLabel = group.findActor("letter_on");

            String letter = box.letter;
            int i = 0;
            for(Letter value : mRandomLetters) {
                if(value.val.equals(letter)) break;
                i++;
            }
            Group groupOff = LETTERS_GROUP.findActor("group_off_" + i);
            if(groupOff != null) {
                mBoxesClicked.add(groupOff.getName());
                groupOff.setVisible(false);
                freeLabel.setText(letter);
                freeLabel.setVisible(true);
                freeLabel.setUserObject(groupOff.getName());

                Box b = mBoxes.get(index);
                b.type = BoxType.SOLID;
                b.letter = letter;

                ImageButton imageLetter = group.findActor("image_letter");
                imageLetter.setTouchable(Touchable.disabled);
                imageLetter.setStyle(new ImageButton.ImageButtonStyle(null, null, null,
                        new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("letter_container_solid")),
                        new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("letter_container_solid")), null));
                freeLabel.setStyle(mStyle);

                if (letter.toUpperCase().equals("Ñ"))
                    freeLabel.setY(-Tools.getScreenPixels(10));
                else
                    freeLabel.setY(Tools.getScreenPixels(0));

                checkEnd();
            }
        }
    }

    /**
     * Collects the AVAILABLE indexes and picks one at random. With none, MathUtils.random(-1)
     * throws and the catch keeps -1.
     */
    private int getRandomAvailabeBox() {
        int i = -1;

        try {
            Array<Integer> vals = new Array<Integer>();

            for (int boxIndex = 0; boxIndex < mBoxes.size; boxIndex++) {
                Box box = mBoxes.get(boxIndex);
                if (BoxType.AVAILABLE.equals(box.type)) {
                    vals.add(boxIndex);
                }
            }

            int ind = MathUtils.random(vals.size - 1);

            i = vals.get(ind);
        } catch (Exception e) {
            // No available box: keep -1.
        }
        return i;
    }

    /**
     * Builds the top bar: a base image widened 1.2 times when the aspect is not kept, a centred
     * level label, the category tag below the bar with its text label, abandon at the left, and at
     * the right a coin counter that opens the market.
     */
    private void createHUD() {
        GROUP_HUD = new Group();



        Image bkg = new Image(AssetsHandler.getInstance().findRegion("base_hud"));

        if (!Tools.keepAspectRatio())
            bkg.setScaleX(1.2f);

        GROUP_HUD.setSize(bkg.getWidth() * bkg.getScaleX(), bkg.getHeight());
        GROUP_HUD.setPosition(mStage.getWidth() / 2f - GROUP_HUD.getWidth() / 2f, mStage.getHeight() - GROUP_HUD.getHeight());
        GROUP_HUD.addActor(bkg);

        mImageTag = new Image(AssetsHandler.getInstance().findRegion("tag_sports"));
        mImageTag.setName("image_tag");
        // A negative y hangs the tag just below the bar; initCard uses the tag height to find the
        // top of the card area.
        mImageTag.setPosition(GROUP_HUD.getWidth() / 2f - mImageTag.getWidth() / 2f, -mImageTag.getHeight());
        GROUP_HUD.addActor(mImageTag);

        mTagsLabel = new Label("", mStyle);
        mTagsLabel.setWrap(true);
        mTagsLabel.setFontScale(0.8f);
        mTagsLabel.setAlignment(Align.center);
        mTagsLabel.setBounds(mImageTag.getX() + Tools.getScreenPixels(125), mImageTag.getY() + Tools.getScreenPixels(15), mImageTag.getWidth() - Tools.getScreenPixels(120), mImageTag.getHeight());
        mTagsLabel.setTouchable(Touchable.disabled);
        // Starts transparent; fadeIn(0) makes it opaque on the first act, and powerUpTags later
        // fades it out and back in.
        mTagsLabel.setColor(new Color(1, 1, 1, 0));
        mTagsLabel.addAction(fadeIn(0f));
        GROUP_HUD.addActor(mTagsLabel);
        mTagsLabel.setTouchable(Touchable.disabled);

        Label.LabelStyle style = new Label.LabelStyle(mBmpFontDimboReg, Color.WHITE);
        mLabelLevel = new Label(Tools.getString("level", mCurrentLevel), style);
        mLabelLevel.setWrap(true);
        mLabelLevel.setAlignment(Align.center);
        mLabelLevel.setFontScale(1.1f);
        mLabelLevel.setBounds(0,0, GROUP_HUD.getWidth(), GROUP_HUD.getHeight());
        GROUP_HUD.addActor(mLabelLevel);
        mLabelLevel.setTouchable(Touchable.disabled);

        ImageButton abandonButton = null;
        abandonButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_abandon")),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_abandon_over")));
        abandonButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                // Abandoning goes through exitScreen, so it can show an interstitial first.
                exitScreen();
            }
        });

        abandonButton.setTransform(true);

        abandonButton.setName("btn_abandon");
        abandonButton.setScale(0.7f);
        abandonButton.setPosition(Tools.getScreenPixels(30), GROUP_HUD.getHeight() / 2 - abandonButton.getHeight() * abandonButton.getScaleY() / 2f);
        GROUP_HUD.addActor(abandonButton);
        if (!Tools.keepAspectRatio())
            abandonButton.setX(abandonButton.getX() + Tools.getScreenPixels(30));


        Group myCoins = new Group();
        ImageButton coin = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("coins_base")),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("coins_base_over")));
        coin.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                ScreenManager.getInstance().pushScreen(new MarketScreen());
            }
        });
        coin.setTransform(true);
        coin.setScale(0.75f);
        myCoins.setSize(coin.getWidth() * coin.getScaleX(), coin.getHeight() * coin.getScaleY());
        myCoins.addActor(coin);
        // Sits 30 pixels in from the right edge, or 60 when the bar is widened.
        myCoins.setPosition(GROUP_HUD.getWidth() - myCoins.getWidth() - Tools.getScreenPixels(30), GROUP_HUD.getHeight() / 2f - myCoins.getHeight() / 2f);
        if (!Tools.keepAspectRatio())
            myCoins.setX(myCoins.getX() - Tools.getScreenPixels(30));

        Label.LabelStyle styleCoins = new Label.LabelStyle(mBmpFontDimboReg, Color.WHITE);
        mLabelCoins = new ScoreLabel(mCurrentCoins, styleCoins);
        mLabelCoins.setWrap(true);
        mLabelCoins.setFontScale(0.8f);
        mLabelCoins.setAlignment(Align.center);
        mLabelCoins.setBounds(Tools.getScreenPixels(40), Tools.getScreenPixels(10), myCoins.getWidth(), myCoins.getHeight());
        myCoins.addActor(mLabelCoins);
        mLabelCoins.setTouchable(Touchable.disabled);

        GROUP_HUD.addActor(myCoins);

        mStage.addActor(GROUP_HUD);
    }

    /**
     * Builds the end panel: Continue 40 pixels above the bottom, with the report button and the
     * "+10" coin row above it. Continue leads to continueGame and report opens the card opinion
     * modal; the panel starts one stage width off-screen left.
     */
    private void createEndOfCardGroup() {
        END_OF_CARD_GROUP = new Group();

        TextButton.TextButtonStyle style = Tools.getButtonStyle();
        TextButton continueButton = new TextButton(Tools.getString("continue").toUpperCase(), style);
        continueButton.padBottom(Tools.getScreenPixels(20));
        continueButton.setName("btn_continue");
        continueButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Tools.playMenuClick();
                continueGame();
            }
        });
        continueButton.setPosition(mStage.getWidth() / 2f - continueButton.getWidth() / 2f, Tools.getScreenPixels(40));
        END_OF_CARD_GROUP.addActor(continueButton);

        Group group = new Group();
        group.setName("data_end_card_group");

        ImageButton reportButton = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_report")),
                new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_report_over")));
        reportButton.setName("btn_report");
        reportButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                Tools.playGenericClick();
                mCardFeedbackModal.show(mCard);
            }
        });
        Image coins = new Image(AssetsHandler.getInstance().findRegion("stats_coin"));
        coins.setName("coins");
        group.addActor(reportButton);
        group.addActor(coins);
        group.setPosition(mStage.getWidth() / 2f - reportButton.getWidth() / 2f, continueButton.getY() + continueButton.getHeight() + Tools.getScreenPixels(50));

        reportButton.setPosition(0, 0);
        // The coin icon sits 80 pixels left of the report button and 30 above it, with the "+10"
        // label to its right.
        coins.setPosition(-Tools.getScreenPixels(80), reportButton.getY() + reportButton.getHeight() + Tools.getScreenPixels(30));

        Label.LabelStyle styleLabel = new Label.LabelStyle(mBmpFontDimboReg, Color.WHITE);
        Label coinsLabel = new Label("+10", styleLabel);
        coinsLabel.setName("coins_label");
        coinsLabel.setWrap(true);
        coinsLabel.setAlignment(Align.left);
        coinsLabel.setBounds(coins.getX() + coins.getWidth() + Tools.getScreenPixels(15), coins.getY(), coins.getWidth(), coins.getHeight());
        coinsLabel.setTouchable(Touchable.disabled);
        group.addActor(coinsLabel);

        END_OF_CARD_GROUP.addActor(group);

        END_OF_CARD_GROUP.setX(-mStage.getWidth());
        END_OF_CARD_GROUP.setY(BASE_Y);
    }


    private void doShare() {
        ScreenManager.getPlatformUtils().share(mCard);
    }

    /**
     * With ads on and the level a multiple of 3 (3, 6, 9, ...), it tries an interstitial. If one
     * shows, mShowingAd makes the ad-close path deal the next card; otherwise the card is dealt at
     * once. mCurrentLevel was already advanced when the card ended, so this is the level about to
     * be played.
     */
    protected void continueGame() {
        if(mCurrentLevel % 3 == 0 && mWithAds) {
            boolean showAd = ScreenManager.getInstance().showInterAds();
            if(showAd) {
                mShowingAd = true;
                ScreenManager.getHandler().setCloseScreen(false);
            } else {
                ScreenManager.getInstance().resumeFromInterAd = false;
                initCard();
            }

        } else {
            initCard();
        }
    }

    @Override
    public void show() {
        // The stage gets input first, then this screen.
        Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
        // Coins are re-read from storage on every show, including the return from the market
        // screen that the coin button pushes.
        mCurrentCoins = Tools.getCurrentCoins();
        mLabelCoins.setText(mCurrentCoins);
        // Preloads an interstitial so it is ready for exitScreen or continueGame.
        ScreenManager.getHandler().loadInterstitial();
        super.show();
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // Clears the frame before the stage draws, covering the full screen.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        mStage.act(delta);
        mStage.draw();


        // A pressed back key clears keyboard focus on the stage.
        if (ScreenManager.getPlatformUtils().isKeyBackPressed()) {
            mStage.setKeyboardFocus(null);
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    /**
     * BACK first hides an open help bubble, then closes the generic modal, and otherwise leaves
     * the screen; only the first two consume the key.
     */
    @Override
    public boolean keyUp(int keycode) {
        if (keycode == Input.Keys.BACK) {

            if(mShowingHelps) {
                // The bubble is looked up by the "help_modal" name on the stage root; if it is
                // absent, BACK falls through to the modal check.
                Group g = mStage.getRoot().findActor("help_modal");
                if (g != null) {
                    g.setVisible(false);
                    mShowingHelps = false;
                    return true;
                }
            }

            if(mGenericModal.isShowing()) {
                mGenericModal.close();
                return true;
            }

            exitScreen();
        }
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }



    /**
     * On devices, a return from an interstitial consumes resumeFromInterAd: an ad between cards
     * reloads an ad and deals the next card, and an ad on exit pops the screen. Desktop skips all
     * of this, including the superclass resume.
     */
    @Override
    public void resume() {
        if(Tools.isDesktop()){
            LogUtil.i("Avoid pause(). Is desktop version.");
        }else{
            if(ScreenManager.getInstance().resumeFromInterAd) {
                ScreenManager.getInstance().resumeFromInterAd = false;
                if(mShowingAd) {
                    ScreenManager.getHandler().loadInterstitial();
                    initCard();
                } else {
                    LogUtil.i("POP SCREEN");
                    ScreenManager.getInstance().popScreen();
                }
            }else{
                super.resume();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void hide() {
        // Leaving the screen swaps gameplay music for menu music.
        SoundsPlayer.getInstance().pauseGameplayMusic();
        SoundsPlayer.getInstance().playMenuMusic();
    }

    @Override
    public void dispose() {
        // The stage owns every actor of the screen, including the modals built on it.
        mStage.dispose();
        mLoadingModal.dispose();
    }

}
