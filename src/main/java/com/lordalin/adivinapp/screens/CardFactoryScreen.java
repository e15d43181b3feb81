/*
 * Builds and runs a form for suggesting a new card: a row of category buttons, a description text
 * area and an answer text field, each with a placeholder label, plus a send button. Sending checks
 * connectivity and the inputs, serializes a FactoryCard to JSON and pushes it asynchronously onto
 * a Redis list. The result is shown on the render thread, and a success clears the form. On
 * Android and iOS, tapping the answer field slides the whole form group up. Enter or a back-key
 * flag held by the platform utils slides it back down; each handled key is followed by a call to
 * init.
 */
package com.lordalin.adivinapp.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.adivinapp.enums.Analytics;
import com.lordalin.adivinapp.enums.Category;
import com.lordalin.adivinapp.model.FactoryCard;
import com.lordalin.adivinapp.model.Profile;
import com.lordalin.adivinapp.screens.modals.GenericModal;
import com.lordalin.adivinapp.screens.modals.LoadingModal;
import com.lordalin.adivinapp.screens.modals.NotificationsBar;
import com.lordalin.adivinapp.services.JedisService;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.LogUtil;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.Tools;

public class CardFactoryScreen extends BaseScreen implements InputProcessor {

	/**
	 * Caps the answer field's length through setMaxLength; the description area has no cap.
	 */
	private static final int MAX_LENGTH = 18;
	private Stage mStage = new Stage(Tools.getViewport());
	private Profile mProfile;
	private  Group GROUP_MAIN;
	/**
	 * Ordinal of the chosen Category, or -1 when none is chosen; sendEmail refuses -1 and
	 * cleanData resets to it.
	 */
	private int mSelectedCategory;
	private Label mSuggestDesc;
	private TextArea mTextFieldDesc;
	private Label mSuggestAnswer;
	private TextField mTextFieldAnswer;
	private LoadingModal mLoadingModal;
	private NotificationsBar mNotificationsBar;
	private GenericModal mGenericModal;
	/**
	 * Set by shrink and cleared by enlarge, so repeated taps on the answer field queue only one
	 * upward move.
	 */
	private boolean mShrinked;//container is currently moved up

	public CardFactoryScreen() {

		Tools.addBaseBackground(mStage);
		mProfile = Profile.getProfile();
		GROUP_MAIN = new Group();
		GROUP_MAIN.setSize(mStage.getWidth(), mStage.getHeight());
		
		ScreenManager.getPlatformUtils().init();
		
		mSelectedCategory =-1;
				
		// HEADER
		Group header = Tools.addHeader(GROUP_MAIN,
				Tools.getString("suggest_card"));
		
		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_55");
		Label.LabelStyle styleSuggest = new Label.LabelStyle(bmpFont, new Color(0.7411765f, 0.7372549f, 0.7490196f, 1f));

		TextField.TextFieldStyle tFstyle = new TextField.TextFieldStyle();
		tFstyle.font = bmpFont;
		tFstyle.fontColor = new Color(0.32156864f, 0.27058825f, 0.70980394f, 1f);
		tFstyle.cursor = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("cursor") );
		
		// CATEGORY
		final Group separatorLevel = Tools.getSeparator(Tools.getString("select_category"));
		// Centered horizontally, 35 scaled pixels below the header.
		separatorLevel.setPosition(mStage.getWidth() / 2 - separatorLevel.getWidth() / 2, header.getY() - separatorLevel.getHeight() - Tools.getScreenPixels(35));
		
		GROUP_MAIN.addActor(separatorLevel);
		
		final Image imageCatSelected = new Image(AssetsHandler.getInstance().findRegion("f_cat_selected"));
		imageCatSelected.setName("imageCatSelected");
		imageCatSelected.setVisible(false);
		
		// Left edge of the first category button; buttons are then laid out left to right from
		// here.
		float initX = Tools.getScreenPixels(30);
		
		//Extra space when the aspect ratio is not kept
		if(!Tools.keepAspectRatio()){
			initX += Tools.getScreenPixels(115);
		}
		
		// Every category button shares this y, 224 scaled pixels below the category separator.
		final float initY = separatorLevel.getY() - Tools.getScreenPixels(224);

		// One button per Category constant, with textures looked up by lowercase name; a constant
		// FOO would use regions f_foo and f_foo_over.
		for (final Category category : Category.values()) {
			final ImageButton imageCat = new ImageButton(new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("f_" + category.toString().toLowerCase())),
					new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("f_" + category.toString()
							.toLowerCase() + "_over")));

			imageCat.setPosition(initX, initY);
			
			imageCat.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Stored as an ordinal; sendEmail maps it back with Category.getByNumber.
					mSelectedCategory = category.ordinal();

					imageCatSelected.setVisible(true);
					// Centers the highlight on the tapped button and raises it by 6 scaled pixels.
					imageCatSelected.setPosition(imageCat.getX() + imageCat.getWidth() / 2 - imageCatSelected.getWidth() / 2, imageCat.getY() + imageCat.getHeight() / 2
							- imageCatSelected.getHeight() / 2 + Tools.getScreenPixels(6));

					// cleanData later resets this same label by its name.
					Label lbl = separatorLevel.findActor("separator_label");
					lbl.setText(Tools.getString("cat_selected", Tools.getString(category.toString().toLowerCase())));

				}
			});
			
			// Moves the next button's x past this one, plus a 13-pixel gap.
			initX += imageCat.getWidth() + Tools.getScreenPixels(13);

			GROUP_MAIN.addActor(imageCat);
		}

		// Added after the buttons so it draws on top of them.
		GROUP_MAIN.addActor(imageCatSelected);
		
		// DESCRIPTION
		final Group separatorDesc = Tools.getSeparator(Tools.getString("description"));
		separatorDesc.setPosition(mStage.getWidth() / 2 - separatorDesc.getWidth() / 2, initY - separatorDesc.getHeight() - Tools.getScreenPixels(50));
		
		GROUP_MAIN.addActor(separatorDesc);
		
		
		Image inputDescImage = new Image(AssetsHandler.getInstance().findRegion("text_area"));
		inputDescImage.setPosition(mStage.getWidth() / 2 - inputDescImage.getWidth() / 2, separatorDesc.getY() - inputDescImage.getHeight() - Tools.getScreenPixels(50));
		
		GROUP_MAIN.addActor(inputDescImage);
		
		// Placeholder for the description; it is hidden on tap or once text exists, and cleanData
		// shows it again.
		mSuggestDesc = new Label(Tools.getString("description_long"), styleSuggest);
		mSuggestDesc.setWrap(true);
		mSuggestDesc.setFontScale(0.9f);
		mSuggestDesc.setAlignment(Align.top | Align.left);
		// Inset 40 scaled pixels on each side of the background image.
		mSuggestDesc.setBounds(inputDescImage.getX() + Tools.getScreenPixels(40), inputDescImage.getY() - Tools.getScreenPixels(20), inputDescImage.getWidth()
				- Tools.getScreenPixels(80), inputDescImage.getHeight());
		
		GROUP_MAIN.addActor(mSuggestDesc);
		
		mTextFieldDesc = new TextArea("", tFstyle);
		mTextFieldDesc.setAlignment(Align.top | Align.left);
		mTextFieldDesc.setBounds(inputDescImage.getX() + Tools.getScreenPixels(40), inputDescImage.getY() + Tools.getScreenPixels(20), inputDescImage.getWidth()
				- Tools.getScreenPixels(80), inputDescImage.getHeight() - Tools.getScreenPixels(40));
		// This later call replaces the top-left alignment set a few lines above.
		mTextFieldDesc.setAlignment(Align.top);
		
		mTextFieldDesc.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				mSuggestDesc.setVisible(false);
				// Gives keyboard focus to the area explicitly on tap.
				mStage.setKeyboardFocus(mTextFieldDesc);
			}
			
		});
		
		mTextFieldDesc.setTextFieldListener(new TextField.TextFieldListener() {

			@Override
			public void keyTyped(TextField textField, char key) {
				// Treats either newline character as Enter and records the result in the platform
				// utils, which are reset with init when it is set.
				boolean enterKey = key == '\n' || key =='\r'? true : false;
				ScreenManager.getPlatformUtils().setKeyEnterPressed(enterKey);
				
				if(ScreenManager.getPlatformUtils().isKeyEnterPressed()){
					ScreenManager.getPlatformUtils().init();
				}
				
				// After every key the placeholder follows whether the area is empty.
				if("".equals(textField.getText())){
					mSuggestDesc.setVisible(true);
				} else {
					mSuggestDesc.setVisible(false);
				}
			}

		});

		GROUP_MAIN.addActor(mTextFieldDesc);
		
		//ANSWER
		final Group separatorAnswer = Tools.getSeparator(Tools.getString("answer"));
		separatorAnswer.setPosition(mStage.getWidth() / 2 - separatorAnswer.getWidth() / 2, mTextFieldDesc.getY() - separatorAnswer.getHeight() - Tools.getScreenPixels(50));
		
		GROUP_MAIN.addActor(separatorAnswer);
		
		Image inputImage = new Image(AssetsHandler.getInstance().findRegion("input_long"));
		inputImage.setPosition(mStage.getWidth() / 2 - inputImage.getWidth() / 2, separatorAnswer.getY() - inputImage.getHeight() - Tools.getScreenPixels(50));
		
		//Suggest
		mSuggestAnswer = new Label(Tools.getString("answer_long"), styleSuggest);
		mSuggestAnswer.setWrap(true);
		mSuggestAnswer.setFontScale(0.9f);
		mSuggestAnswer.setAlignment(Align.top | Align.left);
		// Same placeholder layout as the description's, but 30 scaled pixels below the input
		// image.
		mSuggestAnswer.setBounds(inputImage.getX() + Tools.getScreenPixels(40), inputImage.getY() - Tools.getScreenPixels(30), inputImage.getWidth()
				- Tools.getScreenPixels(80), inputImage.getHeight());
		
		
		mTextFieldAnswer = new TextField("", tFstyle);
		mTextFieldAnswer.setWidth(inputImage.getWidth() - Tools.getScreenPixels(80));
		mTextFieldAnswer.setHeight(inputImage.getHeight());
		mTextFieldAnswer.setMaxLength(MAX_LENGTH);
		mTextFieldAnswer.setPosition(inputImage.getX() + Tools.getScreenPixels(40), inputImage.getY() + Tools.getScreenPixels(10));
		mTextFieldAnswer.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				mSuggestAnswer.setVisible(false);
				// Only mobile platforms slide the form, and only when it is not already up.
				if((Tools.isAndroid() || Tools.isIOS()) && !mShrinked){
					shrink();
				}
			}
			
		});
		mTextFieldAnswer.setTextFieldListener(new TextField.TextFieldListener() {
			
			@Override
			public void keyTyped(TextField textField, char key) {
				boolean enterKey = key == '\n' || key =='\r'? true : false;
				ScreenManager.getPlatformUtils().setKeyEnterPressed(enterKey);
				
				if(ScreenManager.getPlatformUtils().isKeyEnterPressed()){
					ScreenManager.getPlatformUtils().init();
					// Enter on the answer field also slides the form back down.
					enlarge();
				}
				
				if("".equals(textField.getText())){
					mSuggestAnswer.setVisible(true);
				} else {
					mSuggestAnswer.setVisible(false);
				}
						
			}
		});
		
		// Background, placeholder, then field, so the field draws last and is hit-tested first.
		GROUP_MAIN.addActor(inputImage);
		GROUP_MAIN.addActor(mSuggestAnswer);
		GROUP_MAIN.addActor(mTextFieldAnswer);
		
		// The main group goes in before the send button, so the button stays on top and does not
		// move with the group.
		mStage.addActor(GROUP_MAIN);
		
				
		TextButton.TextButtonStyle style = Tools.getButtonStyle();
		TextButton sendButton = new TextButton(Tools.getString("send").toUpperCase(), style);
		sendButton.padBottom(Tools.getScreenPixels(20));
		sendButton.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float xx, float yy) {
				Tools.playGenericClick();
				sendEmail();
			}
			
		});
		// Transform must be on for setScale to change how the button is drawn.
		sendButton.setTransform(true);
		
		//Smaller button when the aspect ratio is not kept
		if(!Tools.keepAspectRatio()){
			sendButton.setScale(0.7f);
		}
		
		// Centers using the scaled width; for a 400-pixel button at scale 0.7 the left edge is 140
		// pixels left of center.
		sendButton.setPosition(mStage.getWidth() / 2 - sendButton.getWidth() * sendButton.getScaleX() / 2, Tools.getScreenPixels(30));
		
		mStage.addActor(sendButton);
		
		mLoadingModal = new LoadingModal(mStage);
		mNotificationsBar = new NotificationsBar(mStage);
		mGenericModal = new GenericModal(mStage);
		

		Tools.addBackButton(mStage);
	}

	/** Move the container up by a third of the stage height */
	protected void shrink() {
		// Animates to an absolute y of one third of the stage height over 0.3 seconds (a 1920-high
		// stage gives 640), so repeated calls do not stack.
		GROUP_MAIN.addAction(Actions.moveTo(GROUP_MAIN.getX(), mStage.getHeight() / 3, 0.3f));
		ScreenManager.getPlatformUtils().init();
		mShrinked = true;
	}

	/** Move the container back to its original position */
	private void enlarge() {
		// Returns to y = 0 over 0.3 seconds; calling it when already down is harmless.
		GROUP_MAIN.addAction(Actions.moveTo(GROUP_MAIN.getX(), 0f, 0.3f));
		mShrinked = false;
	}

	/**
	 * Checks run in order: connection, then category, then answer, then description. The first
	 * failure shows one message and returns before any network call.
	 */
	public void sendEmail() {
		if(!Tools.hasInternetConnection()){
			Tools.showNoConnectionModal(mGenericModal);
			return;
		}
		if (mSelectedCategory == -1) {
			mNotificationsBar.show(Tools.getString("select_category"));
			return;
		} else if ("".equals(mTextFieldAnswer.getText())) {
			mNotificationsBar.show(Tools.getString("answer_validation_blank"));
			return;
		} else if ("".equals(mTextFieldDesc.getText())) {
			mNotificationsBar.show(Tools.getString("desc_validation_blank"));
			return;
		}

		// The loading modal stays up until the push callback closes it.
		mLoadingModal.show(Tools.getString("sending"));

		final FactoryCard factory = new FactoryCard();
		factory.answer = mTextFieldAnswer.getText();
		factory.description = mTextFieldDesc.getText();
		factory.emailId = mProfile.emailId;
		// The category is sent as its localized display string, not as the ordinal.
		factory.category =  Tools.getString(Category.getByNumber(mSelectedCategory).toString().toLowerCase());
		String json = factory.toJson();
		
		
		//Save in redis server
		JedisService.rpush("factory_cards", json, new Callback<String>() {
			
			@Override
			public void onCallback(final String pCallbackValue) {
				// Logged before switching threads.
				LogUtil.i("Card '" + factory.toJson() + "' added to queue: " + pCallbackValue);
				
				// UI changes are posted through postRunnable so they run on the render thread.
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						mLoadingModal.close();
						if (pCallbackValue == null) {
							mNotificationsBar.show(Tools.getString("suggest_card_error"));
						} else {
							ScreenManager.getPlatformUtils().trackEvent(Analytics.FACTORY.toString(), "Card suggested", "success");
							cleanData();
							// 200 is passed as the message's format argument.
							mNotificationsBar.show(Tools.getString("suggest_card_success", 200));
						}
						
					}
				});
			}
		});

	}

	/** Clean all text fields and the selected category to enter other card */
	protected void cleanData(){
		// Resets the text, placeholders, selection, highlight and category separator text so the
		// next card starts from an empty form.
		mTextFieldAnswer.setText("");
		mTextFieldDesc.setText("");
		mSuggestAnswer.setVisible(true);
		mSuggestDesc.setVisible(true);
		mSelectedCategory = -1;
		// findActor searches the group's descendants by name, so the highlight and separator label
		// are found without stored references.
		GROUP_MAIN.findActor("imageCatSelected").setVisible(false);
		((Label) GROUP_MAIN.findActor("separator_label")).setText(Tools.getString("select_category"));
	}

	@Override
	public boolean keyDown(int keycode) {
		// Returning false lets the event pass on to other processors.
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		boolean used = false;
		// The back key closes the generic modal if it is open, otherwise it leaves the screen;
		// either way the event is consumed.
		if (keycode == Keys.BACK) {
			if(mGenericModal.isShowing()){
				mGenericModal.close();
			} else {
				ScreenManager.getInstance().popScreen();	
			}
			used = true;
		}

		return used;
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

	@Override
	public void show() {
		// The stage comes first in the multiplexer, so widgets see input before this screen's key
		// handlers.
		Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));
		super.show();
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		// Clears the frame before the stage draws.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		mStage.act(delta);
		mStage.draw();
		
		
		// The back flag is polled every frame: the form slides down, keyboard focus is dropped,
		// and init resets the flag so this runs once per press.
		if(ScreenManager.getPlatformUtils().isKeyBackPressed()){
			enlarge();
			LogUtil.i("KEY BACK PRESSED");
			mStage.setKeyboardFocus(null);
			
			ScreenManager.getPlatformUtils().init();
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
		// Disposes the stage that every actor and modal here was built on.
		mStage.dispose();
	}

}
