/*
 * Static helpers for a libGDX guessing game where players fill in the letters of a card's answer.
 * They cover screen density and aspect checks, scene2d widget builders, sound playback,
 * preferences, text and time formatting, remote avatar loading, and per-match and per-profile
 * bookkeeping that goes through JedisService. usedDensity and the two baseline sizes are shared
 * state: setGameDefinition writes them, and getScreenPixels, getDefFolder and getViewport read
 * them, so it must run before any layout or viewport is built. Latency is kept in Cache and
 * refreshed by ping. Every preference helper reads and writes the single "PREFS_ADIVINAPP" store.
 */
package com.lordalin.adivinapp.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.lordalin.adivinapp.enums.Analytics;
import com.lordalin.adivinapp.enums.BoxType;
import com.lordalin.adivinapp.enums.Gender;
import com.lordalin.adivinapp.enums.LoginMode;
import com.lordalin.adivinapp.enums.Provider;
import com.lordalin.adivinapp.interfaces.ILanguagesManager;
import com.lordalin.adivinapp.interfaces.IPlatformUtils;
import com.lordalin.adivinapp.model.Box;
import com.lordalin.adivinapp.model.Card;
import com.lordalin.adivinapp.model.Content;
import com.lordalin.adivinapp.model.Data;
import com.lordalin.adivinapp.model.Letter;
import com.lordalin.adivinapp.model.Match;
import com.lordalin.adivinapp.model.Profile;
import com.lordalin.adivinapp.model.Round;
import com.lordalin.adivinapp.model.User;
import com.lordalin.adivinapp.screens.modals.GenericModal;
import com.lordalin.adivinapp.services.JedisService;

import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

	/**
	 * Word list used by isValidLanguage. An entry matches anywhere inside the lowercased text, not
	 * only as a whole word, so short entries also reject longer words that contain them. Entries
	 * are compared as written and are not lowercased, so an uppercase entry could never match.
	 */
	public static final String[] INSULTS = {"culieao", "culieado", "culiar", "erecto", "puta", "concha", "pija",
		"cojer", "coger", "trola", "trolo", "puto", "puta", "putito", "putita", "trolita", "coger", "cojo",
		"pijazo", "pijaso", "pijita", "verga", "garcha", "vagina", "pelotudo", "vergazo", "forro", "conchudo",
		"conchita", "idiota", "mierda", "pene", "culear", "anal", "pij", "pendejo", "pene", "sorete", "pajero",
		"paja", "lesbiana", "homosexual", "sexo", "gay", "chota", "lesbi", "lesb", "sexx", "sex", "sexxo",
		"caliente", "petera", "cogedor", "cogemos", "petero", "pij@", "pij-@", "bisex", "bisexual", "conch@", 
		"pijudo", "larga", "gruesa", "pndja", "lesviana", "japi", "cola", "chupas", "chupa", "lesv", "sex", 
		"pendja", "hot", "queres", "chupo", "chupa", "chupar", "whatsapp", "verg@", "verg", "peteame", "cojemos",
		"chat", "verg", "tedoy", "te.doy", "te..doy", "culo", "s.e.x", "grande", "tengo", "paji", "xxx", "tort",
		"amante", "leche", "veinte", "veintiuno", "pendej", "dura", "venosa", "veintidos", "veintitres", "veinticuatro",
		"veinticinco", "veintiseis", "veintisiete", "veintiocho", "veintinueve", "cinco", "cuatro", "seis", "diecisiete",
		"dieciocho", "diecinueve", "tocar", "tocandome", "tocando", "tocamos", "toc\u00e1s", "tocas", "veinti", "venti",
		"casado", "mujer", "busca", "pajea", "pete", "ponerla", "semen", "pito", "pdjas", "pndjas", "pndejas", "pedejas", "tngo"};

	/**
	 * Not final: setGameDefinition replaces it with 600 times usedDensity, and getViewport reads
	 * the current value.
	 */
	public static float BASELINE_WIDTH = 600f;

	public static float BASELINE_HEIGHT = 900f;

	/**
	 * Density currently in use. It is compared with the three constants below by exact float
	 * equality, so it must be assigned from one of them.
	 */
	public static float usedDensity = 2.0f; 

	public static float LOWDEF_DENSITY = 0.5f;

	public static float MEDDEF_DENSITY = 1.0f;

	public static float HIDEF_DENSITY = 2.0f;

	/**
	 * Name length limit used by getShortLastName (14 characters) and, plus one, by getShortName
	 * (15 characters).
	 */
	public static final int MAX_NAME_CHARACTERS = 14;

	private static final int MINUTES_IN_AN_HOUR = 60;

	private static final int SECONDS_IN_A_MINUTE = 60;

	private static int imageCounter = 0;

	/**
	 * Picks the density from the backbuffer width and then scales the baseline virtual size by it.
	 * With density 2 the baseline becomes 1200x1800. Each call computes the size from the 600x900
	 * literals, so calling it again does not compound the scaling.
	 */
	public static void setGameDefinition(){
		LogUtil.i("Width: " + Gdx.graphics.getWidth());
		if(Gdx.graphics.getWidth() < BASELINE_WIDTH){
			LogUtil.i("Using MEDDEF Density");
			usedDensity = HIDEF_DENSITY;
		}
		else{
			LogUtil.i("Using HIDEF Density");
			usedDensity = HIDEF_DENSITY;
		}
		BASELINE_WIDTH = 600f * usedDensity;
		BASELINE_HEIGHT = 900f * usedDensity;
	}

	public static boolean isIphone6(){
		// Treats a tall screen, with height over width above 1.775, as this device class. 1334x750
		// gives 1.779 and is true; 960x640 gives 1.5 and is false. In landscape the ratio is below
		// 1, so the result is false.
		return (float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth() > 1.775f;
	}

	public static boolean isLandscape(IPlatformUtils pUtils){
		// Returns true whatever pUtils is, so every caller of isLandscape takes its landscape
		// branch.
		return true;
	}

	public static boolean isMediumSize() {
		return (Gdx.graphics.getWidth() <= 480);
	}

	public static boolean isIPad(){
		// True only on iOS with a backbuffer at least 1024 wide whose long-to-short ratio is under
		// 1.5. 1024x768 gives 1.33 and qualifies.
		return isIOS() && Gdx.graphics.getWidth() >= 1024 && !keepAspectRatio();
	}

	/**
	 * Converts a size authored for the high-density assets. HIDEF returns it unchanged, MEDDEF
	 * halves it and LOWDEF quarters it, so 30 becomes 30, 15 or 7.5. Any other density value also
	 * returns it unchanged.
	 */
	public static float getScreenPixels(float i){
		if(usedDensity == MEDDEF_DENSITY)
			i /= 2f;
		else if(usedDensity == LOWDEF_DENSITY)
			i /= 4f;
		return i;
	}

	public static boolean isHighDensity(){
		return (usedDensity == HIDEF_DENSITY);
	}

	public static boolean isMedDensity(){
		return (usedDensity == MEDDEF_DENSITY);
	}

	public static boolean isLowDensity(){
		return (usedDensity == LOWDEF_DENSITY);
	}

	public static String getDefFolder(){
		// Asset folder prefix. Only HIDEF maps to "hidef/"; both medium and low density load from
		// "meddef/".
		return (usedDensity == HIDEF_DENSITY ? "hidef/" : "meddef/");
	}

	/**
	 * Returns the first space-separated token. If that token is exactly two characters it returns
	 * the second token instead, so "AB CDEF" gives "CDEF". Any exception, for example from a null
	 * name, is swallowed and the input is returned as it was.
	 */
	public static String getFirstName(String name) {
		try{
			String[] split = name.split(" ");
			if(split[0].length() == 2)
				name = getLastName(name);
			else
				name = split[0];
		}catch(Exception e){
		}
		return name;
	}

	public static boolean isLandscape(){
		return isLandscape(ScreenManager.getPlatformUtils());
	}

	public static boolean isTablet(){
		return ScreenManager.getPlatformUtils().isTablet();
	}

	public static boolean isTablet(IPlatformUtils pUtils){
		return pUtils.isTablet();
	}

	public static boolean hasInternetConnection(){
		// Only Android asks the platform layer; every other backend is assumed to be online.
		if(isAndroid())
			return ScreenManager.getPlatformUtils().hasInternetConnection();
		return true;
	}

	public static boolean hasConnection(){
		// Connected means the last measured round trip was under 7000 ms. While a ping is pending,
		// updateLatency holds the value at Integer.MAX_VALUE, so this reports false until the
		// reply arrives.
		return Cache.latency < 7000;
	}

	/**
	 * Starts a fresh ping and reports true only if the round trip comes in under the same 7000 ms
	 * limit hasConnection uses. A failed ping, which gives MAX_VALUE, reports false.
	 */
	public static void checkConnection(final Callback<Boolean> callback){
		Tools.updateLatency(new Callback<Long>(){
			@Override
			public void onCallback(Long pCallbackValue) {
				callback.onCallback(pCallbackValue < 7000);
			}
		});
	}

	/**
	 * Measures the round trip of a ping to the backend in milliseconds.
	 */
	public static void updateLatency(final Callback<Long> callback){
		// Reset first, so readers of Cache.latency see "no connection" until this ping answers
		// instead of an old figure.
		Cache.latency = Integer.MAX_VALUE;
		final long timestamp = Tools.getCurrentTime();
		JedisService.ping(new Callback<String>(){
			@Override
			public void onCallback(String pCallbackValue){
				// A null reply means the ping failed, so the sentinel is kept. Otherwise the
				// latency is the time elapsed since the timestamp taken before the ping was sent.
				if(pCallbackValue == null)
					Cache.latency = Integer.MAX_VALUE;
				else
					Cache.latency = Tools.getCurrentTime() - timestamp;
				// The callback is optional; passing null only refreshes Cache.latency.
				if(callback != null)
					callback.onCallback(Cache.latency);
			}
		});
	}

	/**
	 * Returns the second space-separated token when there is one, otherwise the input. Tokens
	 * after the second are ignored, so "A B C" gives "B".
	 */
	public static String getLastName(String name){
		try{
			String[] split = name.split(" ");
			if(split.length > 1)
				name = split[1];
		}catch(Exception e){
		}
		return name;
	}

	public static boolean isAndroid(){
		return Application.ApplicationType.Android.equals(Gdx.app.getType());
	}

	public static String getAppType(){
		return Gdx.app.getType().toString();
	}

	public static boolean isIOS(){
		return Application.ApplicationType.iOS.equals(Gdx.app.getType());
	}

	public static boolean isHtml5(){
		return Application.ApplicationType.WebGL.equals(Gdx.app.getType());
	}

	public static String getShortLastName(String name){
		// Turns "first ... last" into "first L." using the first letter of the last token,
		// uppercased. A single word longer than 14 characters is cut to 14.
		String[] split = name.split(" ");

		String n = split[0];
		if(split.length > 1){
			n = split[0] + " " + split[split.length - 1].substring(0, 1).toUpperCase() + ".";
		}
		else{
			if(split[0].length() > MAX_NAME_CHARACTERS){
				n = split[0].substring(0, MAX_NAME_CHARACTERS);
			}
		}

		return n;
	}

	public static String getEmailPrefix(String email){
		// Text before the first '@'. If there is no '@', the whole string is returned.
		return email.split("@")[0];
	}

	/**
	 * Keeps at most the first 12 characters.
	 */
	public static String cutName(String name){
		if(name.length() > 12)
			name = name.substring(0, 12);
		return name;
	}

	/**
	 * Treats null, "", and the literal strings "null" and "error" as empty. This is not the exact
	 * opposite of isValidString, which also rejects "[]" and "err:cli".
	 */
	public static boolean isEmptyString(String value){
		return (value == null || "null".equals(value) || "".equals(value) ||
				"error".equals(value));
	}

	/**
	 * Shuffles in place. Each position is swapped with a random index drawn from the whole list,
	 * so the list must support set.
	 */
	public static void shuffle(List<?> list){
		for(int index = 0; index < list.size(); index++){
			Collections.swap(list, index, MathUtils.random.nextInt(list.size()));
		}
	}

	public static boolean isDesktop(){
		return Application.ApplicationType.Desktop.equals(Gdx.app.getType());
	}

	/**
	 * Builds the title banner: the header image with the uppercased text laid over it at 1.3
	 * scale. The group is centred horizontally and sits 65 screen pixels below the top of the
	 * stage. Every part is set untouchable, so input passes through to the actors underneath.
	 */
	public static Group addHeader(Stage mStage, String header){
		BitmapFont bmpFontHeader = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_100");
		Image image = new Image(AssetsHandler.getInstance().findRegion("header_title"));
		image.setTouchable(Touchable.disabled);
		float scale = 1.3f;

		Label.LabelStyle labelStyleHeader = new Label.LabelStyle(bmpFontHeader, new Color(86f / 255f, 66f / 255f, 180f / 255f, 1.0f));
		Label labelHeader = new Label(header.toUpperCase(), labelStyleHeader);
		labelHeader.setFontScale(scale);
		labelHeader.setTouchable(Touchable.disabled);
		labelHeader.setName("label_header");
		labelHeader.setWrap(true);
		labelHeader.setAlignment(Align.center);
		// The label is given the image's full size, so wrapping and centre alignment happen within
		// the banner. The 10-pixel lift moves the text slightly upward.
		labelHeader.setBounds(0, Tools.getScreenPixels(10), image.getWidth(), image.getHeight());

		Group g = new Group();
		// Screens can find this group by name, and the label inside it has the same name.
		g.setName("label_header");
		g.setWidth(image.getWidth());
		g.setHeight(image.getHeight());
		g.addActor(image);
		g.addActor(labelHeader);
		g.setTouchable(Touchable.disabled);
		g.setPosition(mStage.getWidth() / 2 - g.getWidth() / 2, mStage.getHeight() - g.getHeight() - Tools.getScreenPixels(65));
		mStage.addActor(g);

		return g;
	}

	/**
	 * Same banner as the Stage overload but placed relative to mGroup's size and added to it. Here
	 * the outer group is named "group_header" instead of "label_header".
	 */
	public static Group addHeader(Group mGroup, String header){
		BitmapFont bmpFontHeader = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_100");
		Image image = new Image(AssetsHandler.getInstance().findRegion("header_title"));
		image.setTouchable(Touchable.disabled);
		float scale = 1.3f;

		Label.LabelStyle labelStyleHeader = new Label.LabelStyle(bmpFontHeader, new Color(86f / 255f, 66f / 255f, 180f / 255f, 1.0f));
		Label labelHeader = new Label(header.toUpperCase(), labelStyleHeader);
		labelHeader.setFontScale(scale);
		labelHeader.setTouchable(Touchable.disabled);
		labelHeader.setName("label_header");
		labelHeader.setWrap(true);
		labelHeader.setAlignment(Align.center);
		labelHeader.setBounds(0, Tools.getScreenPixels(10), image.getWidth(), image.getHeight());

		Group g = new Group();
		g.setName("group_header");
		g.setWidth(image.getWidth());
		g.setHeight(image.getHeight());
		g.addActor(image);
		g.addActor(labelHeader);
		g.setTouchable(Touchable.disabled);
		g.setPosition(mGroup.getWidth() / 2 - g.getWidth() / 2, mGroup.getHeight() - g.getHeight() - Tools.getScreenPixels(65));
		mGroup.addActor(g);

		return g;
	}

	/**
	 * Builds the dark screen header: a white label centred 30 screen pixels below the top, with a
	 * flourish image on each side, a top bar, and an ornament strip just below the bar. It adds
	 * five actors straight to the stage, all untouchable, and returns nothing, so callers can only
	 * find the bar and the strip by name.
	 */
	public static void addDarkHeader(Stage mStage, String header){
		BitmapFont bmpFontHeader = AssetsHandler.getInstance().findBitmapFont("menu_font_large");
		Label.LabelStyle labelStyleHeader = new Label.LabelStyle(bmpFontHeader, Color.WHITE);
		Label labelHeader = new Label(header, labelStyleHeader);
		labelHeader.setPosition(mStage.getWidth() / 2 - labelHeader.getWidth() / 2,
				mStage.getHeight() - labelHeader.getHeight() - Tools.getScreenPixels(30));

		Image firulet = new Image(AssetsHandler.getInstance().findRegion("firulet"));
		// A separate region copy is flipped so the shared atlas region stays unflipped; this
		// mirrored copy is drawn to the left of the label.
		TextureRegion tr = new TextureRegion(AssetsHandler.getInstance().findRegion("firulet"));
		tr.flip(true, false);
		Image firuletRight = new Image(tr);

		firuletRight.setPosition(labelHeader.getX() - firulet.getWidth() - Tools.getScreenPixels(30),
				labelHeader.getY() + Tools.getScreenPixels(15));
		firulet.setPosition(labelHeader.getX() + labelHeader.getWidth() + Tools.getScreenPixels(30),
				labelHeader.getY() + Tools.getScreenPixels(15));

		Image bottomBar = new Image(AssetsHandler.getInstance().findRegion("bottom_bar"));
		bottomBar.setName("bottom_bar");
		String guardaRegionName = "guarda";
		float scale = 1;
		// In landscape the bar is stretched to twice its width and a longer ornament region is
		// used.
		if(isLandscape()){
			scale = 2;
			guardaRegionName = "guarda_long";
		}
		bottomBar.setScaleX(scale);
		// setScaleX does not change getWidth, so the scaled width is computed by hand to centre
		// the stretched bar.
		bottomBar.setPosition(mStage.getWidth() / 2 - (bottomBar.getWidth() * scale) / 2, mStage.getHeight() - bottomBar.getHeight());
		Image guardaImage = new Image(AssetsHandler.getInstance().findRegion(guardaRegionName));
		// The strip overlaps the bottom of the bar by 35 screen pixels.
		guardaImage.setPosition(mStage.getWidth() / 2 - guardaImage.getWidth() / 2, bottomBar.getY() - guardaImage.getHeight() + Tools.getScreenPixels(35));
		guardaImage.setName("guarda");

		// At medium and low density the label is nudged down and left by 7.5 screen pixels.
		if(!Tools.isHighDensity()){
			labelHeader.setY(labelHeader.getY() - Tools.getScreenPixels(7.5f));
			labelHeader.setX(labelHeader.getX() - Tools.getScreenPixels(7.5f));
		}

		guardaImage.setTouchable(Touchable.disabled);
		labelHeader.setTouchable(Touchable.disabled);
		firuletRight.setTouchable(Touchable.disabled);
		firulet.setTouchable(Touchable.disabled);
		bottomBar.setTouchable(Touchable.disabled);

		mStage.addActor(bottomBar);
		mStage.addActor(labelHeader);
		mStage.addActor(firulet);
		mStage.addActor(firuletRight);
		mStage.addActor(guardaImage);
	}

	/**
	 * Stacks two background halves vertically, with the second directly under the first. On
	 * screens with a ratio under 1.5 both are stretched to 1.2 times their width and centred using
	 * the scaled width.
	 */
	public static void addBaseBackground(Stage pStage){
		Image bkg1 = new Image(AssetsHandler.getInstance().findRegion("bkd-1"));
		Image bkg2 = new Image(AssetsHandler.getInstance().findRegion("bkd-2"));
		float sc = 1;
		if(!Tools.keepAspectRatio())
			sc = 1.2f;
		bkg1.setScaleX(sc);
		bkg2.setScaleX(sc);
		bkg1.setPosition(pStage.getWidth() / 2 - (bkg1.getWidth() * sc) / 2, pStage.getHeight() - bkg1.getHeight());
		bkg2.setPosition(bkg1.getX(), bkg1.getY() - bkg1.getHeight());

		pStage.addActor(bkg1);
		pStage.addActor(bkg2);
	}

	/**
	 * Adds a back button in the bottom-right corner, 20 screen pixels from the right edge. A click
	 * plays the generic sound and pops the current screen from ScreenManager's stack.
	 */
	public static ImageButton addBackButton(Stage stage) {
		ImageButton backButton = new ImageButton(
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("back_button")),
				new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("back_button_over")));
		backButton.padBottom(getScreenPixels(15));
		backButton.setName("back_button");

		backButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				playGenericClick();
				ScreenManager.getInstance().popScreen();
			}
		});
		backButton.setPosition(stage.getWidth() - backButton.getWidth() - Tools.getScreenPixels(20), Tools.getScreenPixels(5));

		stage.addActor(backButton);

		if(Tools.isAndroid()){
		}

		return backButton;
	}

	public static boolean isDefaultAvatar(String avatar){
		// Only the first avatar of each gender prefix counts as a default.
		return "avatar_m-1".equals(avatar) || "avatar_w-1".equals(avatar);
	}

	public static String getNoName() {
		// MathUtils.random(10) is inclusive, so the key runs from def_name_0 to def_name_10, which
		// is 11 localized names.
		int rnd = MathUtils.random(10);
		String key = "def_name_"+ rnd;
		return ScreenManager.getLanguagesManager().getString(key);
	}

	public static void playMenuClick(){
		SoundsPlayer.getInstance().playSound(
				AssetsHandler.getInstance().assetManager.get("sfx/menu_click.mp3", Sound.class));
	}

	public static void playGenericClick(){
		SoundsPlayer.getInstance().playSound(
				AssetsHandler.getInstance().assetManager.get("sfx/generic_click.mp3", Sound.class));
	}

	/**
	 * The sound is looked up as "sfx/<name>.mp3". The AssetManager must already have loaded it;
	 * libGDX's get throws for an asset that is not loaded.
	 */
	public static void playSound(String name){
		SoundsPlayer.getInstance().playSound(
				AssetsHandler.getInstance().assetManager.get("sfx/" + name + ".mp3", Sound.class));
	}

	public static void playPopupDilaog(){
		SoundsPlayer.getInstance().playSound(
				AssetsHandler.getInstance().assetManager.get("sfx/dialog.mp3", Sound.class));
	}

	/**
	 * Returns the MD5 digest of text as 32 lowercase hex characters. Any failure is swallowed and
	 * returns null, so callers must handle null.
	 */
	public static String MD5(String text) {
		String s = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Characters are encoded as ISO-8859-1, one byte per character, so text.length()
			// equals the byte count passed to update.
			md.update(text.getBytes("iso-8859-1"), 0, text.length());
			s = convertToHex(md.digest());
		}
		catch (Exception e)
		{
		}
		return s;
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first. The do-while runs exactly twice
	 * per byte, because two_halfs goes from 0 to 1. For example, 0xAF becomes "af" and 0x05
	 * becomes "05".
	 */
	public static String convertToHex(byte[] data) { 
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < data.length; i++) { 
			// The mask after the unsigned shift drops the sign bits that a negative byte gets when
			// widened to int.
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do { 
				if ((0 <= halfbyte) && (halfbyte <= 9)) {
					buf.append((char) ('0' + halfbyte)); 
				} else {
					buf.append((char) ('a' + (halfbyte - 10)));
				}

				halfbyte = data[i] & 0x0F;
			} while(two_halfs++ < 1);
		} 

		return buf.toString(); 
	} 

	/**
	 * Purchased if the stored preference equals the MD5 hex of a fixed string, or equals the raw
	 * string when hashing failed, or if Configuration marks the build as the full version. Any
	 * exception leaves the result false.
	 */
	public static boolean hasPurchased() {
		boolean hasPurchased = false;
		try{
			Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");

			String hash = MD5("1912");
			String prefsHash = prefs.getString("prefs_purchased", "");
			if(hash == null)
				hasPurchased = prefsHash.equals("1912");
			else
				hasPurchased = prefsHash.equals(hash);
			LogUtil.i("Pref boolean value for hasPurchased: " + hasPurchased);
			hasPurchased = hasPurchased || Configuration.isFullVersion;
		}catch(Exception e){}
		return hasPurchased;
	}

	public static void forceLeaveConnectedList(){
	}

	/**
	 * Like getShortLastName, but it adds a trailing space after the initial and allows a single
	 * word of up to 15 characters.
	 */
	public static String getShortName(String name){
		String[] split = name.split(" ");

		String n = split[0];
		if(split.length > 1){
			n = split[0] + " " + split[split.length - 1].substring(0, 1).toUpperCase() + ". ";
		}
		else{
			if(split[0].length() > MAX_NAME_CHARACTERS + 1){
				n = split[0].substring(0, MAX_NAME_CHARACTERS + 1);
			}
		}

		return n;
	}

	/**
	 * Base64-decodes into a String using the platform default charset. Malformed input returns ""
	 * instead of throwing.
	 */
	public static String decode(String value){
		String s = "";
		try {
			byte[] g = Base64.decode(value);
			s = new String(g);
		} catch (Base64DecoderException e) {
		}
		return s;
	}

	/**
	 * Any failure, including a null value, returns "" instead of throwing.
	 */
	public static String encode(String value){
		String s = "";
		try{
			s = Base64.encode(value.getBytes());
		}catch(Exception e){

		}
		return s;
	}

	/**
	 * Returns the banner height in pixels from screen-height bands in dp. With density 2 and a
	 * 1280-pixel screen, 400 dp is 800 px and 720 dp is 1440 px, so the 50 dp band applies, giving
	 * 100 px. In landscape or on iOS it adds getScreenPixels(15), giving 115 at high density.
	 */
	public static float getAdsHeight(){
		float height = 0;

		int screenHeight = Gdx.graphics.getHeight();

		if (screenHeight <= Tools.dipToPixel(400))
			height = Tools.dipToPixel(32);

		else if (screenHeight <= Tools.dipToPixel(720))
			height = Tools.dipToPixel(50);

		else
			height = Tools.dipToPixel(90);

		if(isLandscape() || isIOS())
			height += Tools.getScreenPixels(15);

		LogUtil.i("Ad height: " + height);

		return height;
	}

	public static float dipToPixel(float dip) {
		// libGDX reports density as a multiple of a 160 dpi baseline, so 1 dp becomes that many
		// pixels.
		return Gdx.graphics.getDensity() * dip;
	}

	/**
	 * Checks whether the long-to-short side ratio is at least 1.5, whatever the orientation.
	 * 1920x1080 gives 1.78 and is true; 1024x768 gives 1.33 and is false, which callers use to
	 * stretch backgrounds horizontally.
	 */
	public static boolean keepAspectRatio() {
		float	val;

		if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight())
			val = (float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight();
		else
			val = (float)Gdx.graphics.getHeight() / (float)Gdx.graphics.getWidth(); 

		return (val >= (float)1.5); 
	}

	/**
	 * Vertical scrollbar style built from nine-patches: 3-pixel fixed borders for the track and
	 * 5-pixel borders for the knob, so only their centres stretch. getScrollPaneStyle builds the
	 * same style.
	 */
	public static ScrollPane.ScrollPaneStyle getScrollPane(){
		ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();

		NinePatch nPatch = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y")), 3, 3, 3, 3);
		NinePatch nPatchKnob = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y_knob")), 5, 5, 5, 5);

		style.vScroll = new NinePatchDrawable(nPatch);
		style.vScrollKnob = new NinePatchDrawable(nPatchKnob);

		return style;
	}

	/**
	 * Localizes a key. If ScreenManager has no languages manager yet, the key itself is returned.
	 */
	public static String getString(String value){
		ILanguagesManager m = ScreenManager.getLanguagesManager();
		if(m != null)
			return m.getString(value);
		return value;
	}

	public static String getString(String value, Object... args){
		ILanguagesManager m = ScreenManager.getLanguagesManager();
		if(m != null)
			return m.getString(value, args);
		return value;
	}

	/**
	 * Rejects null, "", and the literal strings "null", "[]", "error" and "err:cli". These strings
	 * can be returned in place of real data.
	 */
	public static boolean isValidString(String value){
		return (value != null && !"".equals(value) && !"null".equals(value) && 
				!"[]".equals(value) && !"error".equals(value) && !"err:cli".equals(value));
	}

	public static boolean isValidEmailAddress(String email){
		String expression = ".+@.+\\.[a-z]+";
		Pattern p = Pattern.compile(expression);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static byte[] base64_url_decode(String input) throws Exception {

		return Base64.decode(input);
	}

	/**
	 * Checks the signed request with a one-hour max_age. Any exception is turned into its toString
	 * text and returned in place of a token, so callers cannot tell an error from a token by type.
	 */
	public static String parse_signed_request(String input, String secret) {
		String s = "";
		try {
			s = parse_signed_request(input, secret, 3600);
		} catch (Exception e) {
			s = e.toString();
		}
		return s;
	}

	/**
	 * Verifies a "signature.payload" request and returns its oauth_token. It splits at the first
	 * dot only, decodes the signature, and computes HMAC-SHA256 of the still-encoded payload with
	 * the secret. It compares the two with MessageDigest.isEqual, whose running time does not
	 * depend on where the bytes differ. Only after that does it decode the payload as JSON. A
	 * missing dot throws ArrayIndexOutOfBounds.
	 */
	public static String parse_signed_request(String input, String secret, int max_age) throws Exception{
		String[] split = input.split("[.]", 2);
		String encoded_sig = split[0];
		String encoded_envelope = split[1];

		byte[] sig = base64_url_decode(encoded_sig);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
		byte[] expectedSig = mac.doFinal(encoded_envelope.getBytes("UTF-8"));
		if(!MessageDigest.isEqual(sig, expectedSig))
			throw new Exception("Invalid signed request signature");

		String decoded = new String(base64_url_decode(encoded_envelope));

		JsonReader reader = new JsonReader();
		JsonValue response = reader.parse(decoded);

		String authToken = response.getString("oauth_token").toString();

		return authToken;
	}

	public static long getCurrentTime(){
		return System.currentTimeMillis();
	}

	private static String getDefaultLanguage(){
		// Returns "es" whatever the device locale is, without changing the locale; getDefLanguage
		// does the same but also resets the default locale.
		String lang = Locale.getDefault().getLanguage();
		if(!"es".equals(lang))
			lang = "es";
		return lang;
	}

	/**
	 * Makes sure the image at url is in Cache.imagesCache, and reports true once it is usable. A
	 * cache hit calls back at once, on the caller's thread.
	 */
	public static void loadImageFromURL(final String url, final Callback<Boolean> pCallback){
		TextureRegionDrawable tr = Cache.imagesCache.get(url);
		if(tr != null){
			pCallback.onCallback(true);
			LogUtil.i("Image already loaded: " + url);
		}
		else{
			ScreenManager.getPlatformUtils().getSingleRemotePixmap(url, new Callback<Pixmap>(){
				@Override
				public void onCallback(final Pixmap pPixmap) {

					// Texture creation needs the GL context, so the work is moved to the render
					// thread through postRunnable.
					Gdx.app.postRunnable(new Runnable(){
						@Override
						public void run() {
							// When the pixmap is null, the callback is not invoked at all, so
							// callers must not rely on a reply.
							if(pPixmap != null){

								TextureRegion tr = ImageUtils.getTextureRegion(pPixmap);
								if(tr != null){
									LogUtil.i("Image loaded: " + url);
									// The pixmap is disposed once the texture region has been
									// built from it. It is disposed only on this success path.
									pPixmap.dispose();
									TextureRegionDrawable trd = new TextureRegionDrawable(tr);
									LogUtil.i("W: " + trd.getMinWidth() + ", H: " + trd.getMinHeight());
									Cache.imagesCache.put(url, trd);
									pCallback.onCallback(true);
								}
								else
									pCallback.onCallback(false);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Loads a card image with no cache lookup, so each call fetches again. The pixmap is not
	 * disposed here; it is handed to DynamicTextureManager.register together with its url and
	 * drawable.
	 */
	public static void loadCardFromURL(final String url, final Callback<Boolean> pCallback){
		ScreenManager.getPlatformUtils().getSingleRemotePixmap(url, new Callback<Pixmap>(){
			@Override
			public void onCallback(final Pixmap pPixmap) {

				Gdx.app.postRunnable(new Runnable(){
					@Override
					public void run() {
						if(pPixmap != null){

							TextureRegion tr = ImageUtils.getTextureRegion(pPixmap);
							if(tr != null){
								LogUtil.i("Image loaded: " + url);
								TextureRegionDrawable trd = new TextureRegionDrawable(tr);
								DynamicTextureManager.register(pPixmap, url, trd);
								LogUtil.i("W: " + trd.getMinWidth() + ", H: " + trd.getMinHeight());
								pCallback.onCallback(true);
							}
							else
								pCallback.onCallback(false);
						}
						else
							LogUtil.i("Image pixmap is null for " + url);
					}
				});
			}
		});
	}

	/**
	 * Shows a profile picture in pImage, keyed by facebookId in the caller's optional cache. A
	 * cached drawable is reused at once; otherwise the picture is fetched, cropped square to 65%
	 * of the image's current size on the render thread, set as the drawable and cached. Invalid
	 * ids do nothing.
	 */
	public static void loadFacebookImage(final String facebookId, final Image pImage, 
			final ObjectMap<String, TextureRegionDrawable> imagesCache){
		if(Tools.isValidString(facebookId)){
			TextureRegionDrawable tr = null;
			try{
				if(imagesCache != null)
					tr = imagesCache.get(facebookId);
				if(tr == null){
					String url = getFacebookUrl(facebookId);
					try{
						ScreenManager.getPlatformUtils().getRemotePixmap(url, new Callback<Pixmap>(){
							@Override
							public void onCallback(final Pixmap pPixmap) {
								LogUtil.i("Got to callback");
								Gdx.app.postRunnable(new Runnable(){
									@Override
									public void run() {
										if(pPixmap != null){

											// The crop size comes from pImage's size when the
											// callback runs, so the image should be sized before
											// the picture arrives.
											TextureRegion tr = ImageUtils.getCroppedSquareTextureRegion(pPixmap, 
													(int)(pImage.getWidth() * 0.65f), (int)(pImage.getHeight() * 0.65f));
											if(tr != null){
												pPixmap.dispose();
												TextureRegionDrawable trd = new TextureRegionDrawable(tr);
												pImage.setDrawable(trd);
												if(imagesCache != null)
													imagesCache.put(facebookId, trd);
											}
										}
									}
								});
							}
						});
						LogUtil.i("loading facebook image.");
					}
					catch(Exception e){
						LogUtil.e(e);
					}
				}
				else
					pImage.setDrawable(new TextureRegionDrawable(tr));
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
	}

	/**
	 * Same flow as loadFacebookImage, but it takes the id from the profile and crops to the
	 * image's full current size instead of 65%.
	 */
	public static void loadFixedSizeFacebookImage(Profile profile, final Image pImage, 
			final ObjectMap<String, TextureRegionDrawable> imagesCache){
		// profile must be non-null; it is dereferenced before the try block.
		final String facebookId = profile.facebookId;
		if(Tools.isValidString(facebookId)){
			TextureRegionDrawable tr = null;
			try{
				if(imagesCache != null)
					tr = imagesCache.get(facebookId);
				if(tr == null){
					String url = getFacebookUrl(facebookId);
					try{
						ScreenManager.getPlatformUtils().getRemotePixmap(url, new Callback<Pixmap>(){
							@Override
							public void onCallback(final Pixmap pPixmap) {
								Gdx.app.postRunnable(new Runnable(){
									@Override
									public void run() {
										if(pPixmap != null){

											TextureRegion tr = ImageUtils.getCroppedSquareTextureRegion(pPixmap, (int)pImage.getWidth(), (int)(pImage.getHeight()));
											if(tr != null){
												pPixmap.dispose();
												TextureRegionDrawable trd = new TextureRegionDrawable(tr);
												pImage.setDrawable(trd);
												if(imagesCache != null)
													imagesCache.put(facebookId, trd);
											}
										}
									}
								});
							}
						});
					}
					catch(Exception e){
						LogUtil.e(e);
					}
				}
				else
					pImage.setDrawable(new TextureRegionDrawable(tr));
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
	}

	/**
	 * Builds the picture URL for each backend. iOS and desktop use a fixed 170x170 image endpoint;
	 * HTML5 uses a path relative to the backend base URL; Android and any other type use the
	 * public Graph picture endpoint. "%s" is replaced as plain text, not through String.format.
	 */
	public static String getFacebookUrl(String facebookId){
		String url = "";
		if(Tools.isIOS() || Tools.isDesktop()){
			url = "http://images.example/image/get?fb_id=%s&w=170&h=170";
			url = url.replace("%s", facebookId);
		}
		else if(Tools.isHtml5()){
			url = "/fb/%s/picture?type=large";
			url = JedisService.getBaseUrl() + url.replace("%s", facebookId);
		}
		else{
			url = "http://graph.facebook.com/%s/picture?type=large";
			url = url.replace("%s", facebookId);
		}
		return url;
	}

	public static void leavePlayingList(){
	}

	public static Viewport getViewport(){
		// The virtual size comes from the current baseline fields, so setGameDefinition must run
		// first. Otherwise the 600x900 defaults are used.
		return new ExtendViewport(BASELINE_WIDTH, BASELINE_HEIGHT);
	}

	public static float getBaseY(){
		// Content is raised by the banner height only when ads are shown.
		return showAds() ? getAdsHeight() : 0;
	}

	public static float getBaseExtraY(){
		// Extra offset of 165 + 25 screen pixels when ads are shown, which is 190 at high density
		// and 95 at medium density.
		return (Tools.showAds() ? Tools.getScreenPixels(165) + Tools.getScreenPixels(25) : 0);
	}

	/**
	 * Each save overload flushes immediately, so the value is persisted before it returns.
	 */
	public static void savePreference(String prefName, String prefValue){
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		prefs.putString(prefName, prefValue);
		prefs.flush();
	}

	public static void savePreference(String prefName, int prefValue){
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		prefs.putInteger(prefName, prefValue);
		prefs.flush();
	}

	public static void savePreference(String prefName, boolean prefValue){
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		prefs.putBoolean(prefName, prefValue);
		prefs.flush();
	}

	public static String getPreference(String prefName){
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		// A missing key gives libGDX's defaults: "" for strings here, and 0 for the integer getter
		// that takes no default.
		return prefs.getString(prefName);
	}

	public static boolean getPreferenceBool(String prefName){
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		return prefs.getBoolean(prefName, false);
	}

	public static boolean getPreferenceBool(String prefName, boolean def){
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		return prefs.getBoolean(prefName, def);
	}

	public static int getPreferenceInt(String prefName){
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		return prefs.getInteger(prefName);
	}

	public static int getPreferenceInt(String prefName, int defValue){
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		return prefs.getInteger(prefName, defValue);
	}

	public static String getPreference(String prefName, String def){
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		return prefs.getString(prefName, def);
	}

	public static boolean getPreference(String prefName, boolean def){
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		return prefs.getBoolean(prefName, def);
	}

	/**
	 * Places the two halves side by side: the first ends at the horizontal centre of the stage and
	 * the second starts at its right edge, both on the bottom edge.
	 */
	public static void addMenuBackground(Stage pStage){

		Image bkg1 = new Image(AssetsHandler.getInstance().findRegion("game_background-1"));
		Image bkg2 = new Image(AssetsHandler.getInstance().findRegion("game_background-2"));

		bkg1.setPosition(pStage.getWidth() / 2 - bkg1.getWidth(), 0);
		bkg2.setPosition(bkg1.getRight(), 0);

		pStage.addActor(bkg1);
		pStage.addActor(bkg2);
	}

	public static void addGameplayBackground(Stage pStage) {
		Image bkg1 = new Image(AssetsHandler.getInstance().findRegion("gameplay_background-1"));
		Image bkg2 = new Image(AssetsHandler.getInstance().findRegion("gameplay_background-2"));

		bkg1.setPosition(pStage.getWidth() / 2 - bkg1.getWidth(), 0);
		bkg2.setPosition(bkg1.getRight(), 0);

		pStage.addActor(bkg1);
		pStage.addActor(bkg2);
	}

	public static boolean showAds(){
		// && binds tighter than ||, so the rule reads: on mobile without a purchase, or for an
		// admin account. Admin accounts therefore see ads even after purchasing.
		return (Tools.isAndroid() || Tools.isIOS()) && !Tools.hasPurchased() || isAdminDeviceAccount();
	}

	public static boolean isAdminDeviceAccount() {
		boolean	adminPhone = false;

		if (Profile.getProfile() != null)
		{
			adminPhone = ("tester.one@mail.example".equals(Profile.getProfile().emailId)
					|| "tester.two@mail.example".equals(Profile.getProfile().emailId)
					|| "tester.three@mail.example".equals(Profile.getProfile().emailId)
					|| "tester.four@mail.example".equals(Profile.getProfile().emailId)
					|| "tester.five@mail.example".equals(Profile.getProfile().emailId)
					|| "tester.six@mail.example".equals(Profile.getProfile().emailId)
					|| "tester.seven@mail.example".equals(Profile.getProfile().emailId));

			// Listed accounts only count as admin on Android, where they always get ads.
			adminPhone = (adminPhone && Tools.isAndroid());
		}
		return adminPhone;
	}

	public static void addToPlayingList(){
	}

	/**
	 * Returns false as soon as any INSULTS entry occurs as a substring of the lowercased text, and
	 * true otherwise. Text must not be null.
	 */
	public static boolean isValidLanguage(String text){
		boolean b = true;
		for(String ins: INSULTS){
			if(text.toLowerCase().contains(ins))
				return false;
		}
		return b;
	}

	/**
	 * Rejects text containing any ASCII digit 0 to 9; other kinds of digits pass.
	 */
	public static boolean isValidNameNumber(String text){
		return (!text.contains("0") && !text.contains("1") && !text.contains("2") && !text.contains("3")
				&& !text.contains("4") && !text.contains("5") && !text.contains("6") && !text.contains("7")
				&& !text.contains("8") && !text.contains("9"));
	}

	/**
	 * Returns 11 names, numbered 1 to 11. Any gender string other than MALE's, including null,
	 * gets the women's prefix.
	 */
	public static ArrayList<String> getAvatars(String gender){
		ArrayList<String> avatars = new ArrayList<String>();

		for(int i = 1; i < 12; i++){
			String name = "";
			if(Gender.MALE.toString().equals(gender))
				name = "avatar_m-"+ i;
			else
				name = "avatar_w-"+ i;
			avatars.add(name);
		}

		return avatars;
	}

	public static boolean isGooglePlay(){
		return Provider.GOOGLE_PLAY.equals(Configuration.provider);
	}

	public static boolean isAmazon(){
		return Provider.AMAZON_APPSTORE.equals(Configuration.provider);
	}

	public static String removeSymbols(String name){
		// Keeps only ASCII letters, the accented Spanish vowels and ñ/Ñ, removing spaces, digits
		// and punctuation. "José-1 x" becomes "Joséx".
		return name.replaceAll("[^A-Za-záéíóúñÁÉÍÓÚÑ]", "");
	}

	public static boolean getDefaultJoker(){
		return isJokerAvailable();
	}

	public static boolean isJokerAvailable(){
		return true;
	}

	public static void removeSavedGame(){
		Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
		prefs.remove("prefs_saved_game");
		prefs.flush();
	}

	/**
	 * Builds a guest profile with defaults: the current time for creation and last login, the
	 * device country, a random localized name and avatar, 50 coins and 10 power-ups. Any exception
	 * returns null, so callers must handle a failed creation.
	 */
	public static Profile createNewProfile(){
		Profile profile = null;
		try{
			LogUtil.i("Create a new profile.");
			profile = new Profile();
			profile.creationDate = Tools.getCurrentTime();
			profile.lastLogin = Tools.getCurrentTime();
			profile.emailId = "default@players.example";
			profile.country = Locale.getDefault().getCountry();
			profile.name = Tools.getNoName();
			profile.facebookId = "";
			profile.version = ScreenManager.getPlatformUtils().getVersionCode();
			profile.gender = Gender.MALE.toString();
			profile.lang = getDefaultLanguage();
			profile.avatar = Tools.getRandomAvatar();
			profile.coins = 50;
			profile.powerUps = 10;
			profile.notifications = true;
			Preferences prefs = Gdx.app.getPreferences("PREFS_ADIVINAPP");
			// The login mode is written as LOGGED_OUT before the profile is saved, so getLoginMode
			// treats the new profile as a guest.
			prefs.putString("prefs_login_mode", LoginMode.LOGGED_OUT.toString());
			prefs.flush();
			profile.saveLocally();
			LogUtil.i("New rofile saved!");
			LogUtil.i("Profile is: " + Profile.getProfile());
		}
		catch(Exception e){
			LogUtil.i("Error: createNewProfile");
			LogUtil.e(e);
			profile = null;
		}
		return profile;
	}

	/**
	 * Formats a remaining duration using the largest fitting unit. Each unit is the total duration
	 * in that unit, taken as an absolute value, so negative input formats like positive. 90
	 * minutes gives hours=1 and takes the hour branch; 45 days falls through to "long_time_left".
	 * The singular word is used for values up to 1, including 0.
	 */
	public static String convertMSLeft(long ms){

		int seconds = Math.abs((int)TimeUnit.MILLISECONDS.toSeconds(ms));
		int minutes = Math.abs((int)TimeUnit.MILLISECONDS.toMinutes(ms));
		int hours = Math.abs((int)TimeUnit.MILLISECONDS.toHours(ms));
		int days = Math.abs((int)TimeUnit.MILLISECONDS.toDays(ms));

		// Seconds below a minute: the total is then under 60, so minutes is 0.
		if(seconds < 60 && minutes == 0){
			String t = (seconds > 1 ? Tools.getString("seconds") : Tools.getString("second"));
			return seconds + " " + t + Tools.getString("left");
		}
		else if(minutes < 60 && hours == 0){
			String t = (minutes > 1 ? Tools.getString("minutes") : Tools.getString("minute"));
			return minutes + " " + t + Tools.getString("left");
		}
		else if(hours < 24 && days == 0){
			String t = (hours > 1 ? Tools.getString("hours") : Tools.getString("hour"));
			return hours + " " + t + Tools.getString("left");
		}
		else if(days < 30){
			String t = (days > 1 ? Tools.getString("days") : Tools.getString("day"));
			return days + " " + t + Tools.getString("left");
		}
		else{
			return Tools.getString("long_time_left");
		}
	}

	/**
	 * Same unit selection as convertMSLeft, but it appends the "ago" string and falls back to
	 * "long_time".
	 */
	public static String convertMS(long ms){

		int seconds = Math.abs((int)TimeUnit.MILLISECONDS.toSeconds(ms));
		int minutes = Math.abs((int)TimeUnit.MILLISECONDS.toMinutes(ms));
		int hours = Math.abs((int)TimeUnit.MILLISECONDS.toHours(ms));
		int days = Math.abs((int)TimeUnit.MILLISECONDS.toDays(ms));

		if(seconds < 60 && minutes == 0){
			String t = (seconds > 1 ? Tools.getString("seconds") : Tools.getString("second"));
			return seconds + " " + t + Tools.getString("ago");
		}
		else if(minutes < 60 && hours == 0){
			String t = (minutes > 1 ? Tools.getString("minutes") : Tools.getString("minute"));
			return minutes + " " + t + Tools.getString("ago");
		}
		else if(hours < 24 && days == 0){
			String t = (hours > 1 ? Tools.getString("hours") : Tools.getString("hour"));
			return hours + " " + t + Tools.getString("ago");
		}
		else if(days < 30){
			String t = (days > 1 ? Tools.getString("days") : Tools.getString("day"));
			return days + " " + t + Tools.getString("ago");
		}
		else{
			return Tools.getString("long_time");
		}
	}

	public static int convertMSToHours(long ms){
		// Truncates to whole hours, as an absolute value: 5,399,999 ms gives 1.
		int hours = Math.abs((int)TimeUnit.MILLISECONDS.toHours(ms));
		return hours;
	}

	/**
	 * Picks the status text for a match card. A finished match reports a resignation first, then a
	 * win, loss or tie by coins when round 5 was reached or either side fell below 3 coins. Any
	 * other finished match is reported as not played by whoever's turn it was. An unfinished match
	 * shows its round.
	 */
	public static String getEndText(Match match){
		String endText;
		if(match.finished){
			if(isValidString(match.resigned)){
				// Requires a loaded local profile, and a named opponent profile for the rival
				// messages.
				if(Profile.getProfile().emailId.equals(match.resigned))
					endText = Tools.getString("you_resigned");
				else
					endText = Tools.getString("rival_resigned", Tools.getFirstName(match.opponentProfile.name));
			}
			else if(match.round == 5 || (match.opponentCoins < 3 || match.myCoins < 3)){
				if(match.myCoins > match.opponentCoins)
					endText = Tools.getString("you_won");
				else if(match.myCoins < match.opponentCoins)
					endText = Tools.getString("you_lost");
				else
					endText = Tools.getString("was_tie");
			}
			else{
				if(match.myTurn)
					endText = Tools.getString("you_didnt_play");
				else
					endText = Tools.getString("rival_didnt_play", Tools.getFirstName(match.opponentProfile.name));
			}
		}
		else{
			if(match.round == 5)
				endText = Tools.getString("last_round");
			else
				endText = Tools.getString("round") + match.round;
		}
		return endText;
	}

	/**
	 * Draws a random filler letter for the pool. If any word letter starts with a digit and ct is
	 * below 3, it returns a digit from 0 to 9, both ends included. Otherwise it draws A–Z and
	 * redraws, by recursion, any letter that is paired with a letter in the answer which the
	 * answer lacks the partner of: b/v, c/s/z, c/k and i/y. The result is uppercase.
	 */
	public static String getRandomLetter(Array<Letter> ans, Array<Letter> words, int ct){
		String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String num = "0123456789";
		String answer = "";
		for(Letter letter: ans){
			// The answer is joined from the letter values and lowercased, so the pairing checks
			// below work without regard to case.
			answer += letter.val;
		}
		answer = answer.toLowerCase();
		if(containsNumber(words) && ct < 3){
			char letter = num.charAt(MathUtils.random(9));
			return String.valueOf(letter);
		}
		else{
			char letter = abc.charAt(MathUtils.random(25));
			String let = String.valueOf(letter).toLowerCase();
			// For example, an answer containing "b" but no "v" rejects a drawn "v", while an
			// answer containing both accepts either.
			if(answer.contains("b") && !answer.contains("v") && let.equals("v")){
				LogUtil.i("Answer is " + answer + " and i got letter " + let + ". No good... get another one - 1");
				return getRandomLetter(ans, words, ct);
			}
			else if(answer.contains("v") && !answer.contains("b") && let.equals("b")){
				LogUtil.i("Answer is " + answer + " and i got letter " + let + ". No good... get another one - 2");
				return getRandomLetter(ans, words, ct);
			}
			else if(answer.contains("s") && !answer.contains("c") && !answer.contains("z") && 
					(let.equals("c") || let.equals("z"))){
				LogUtil.i("Answer is " + answer + " and i got letter " + let + ". No good... get another one - 3");
				return getRandomLetter(ans, words, ct);
			}
			else if(answer.contains("c") && !answer.contains("s") && !answer.contains("z") && 
					(let.equals("s") || let.equals("z"))){
				LogUtil.i("Answer is " + answer + " and i got letter " + let + ". No good... get another one - 4");
				return getRandomLetter(ans, words, ct);
			}
			else if(answer.contains("z") && !answer.contains("s") && !answer.contains("c") && 
					(let.equals("s") || let.equals("c"))){
				LogUtil.i("Answer is " + answer + " and i got letter " + let + ". No good... get another one - 5");
				return getRandomLetter(ans, words, ct);
			}
			else if(answer.contains("s") && answer.contains("c") && !answer.contains("z") && 
					let.equals("z")){
				LogUtil.i("Answer is " + answer + " and i got letter " + let + ". No good... get another one - 6");
				return getRandomLetter(ans, words, ct);
			}
			else if(answer.contains("z") && answer.contains("c") && !answer.contains("s") && 
					let.equals("s")){
				LogUtil.i("Answer is " + answer + " and i got letter " + let + ". No good... get another one - 7");
				return getRandomLetter(ans, words, ct);
			}
			else if(answer.contains("z") && answer.contains("s") && !answer.contains("c") && 
					let.equals("c")){
				LogUtil.i("Answer is " + answer + " and i got letter " + let + ". No good... get another one - 8");
				return getRandomLetter(ans, words, ct);
			}
			else if(answer.contains("k") && !answer.contains("c") && 
					let.equals("c")){
				LogUtil.i("Answer is " + answer + " and i got letter " + let + ". No good... get another one - 9");
				return getRandomLetter(ans, words, ct);
			}
			else if(answer.contains("c") && !answer.contains("k") && 
					let.equals("k")){
				LogUtil.i("Answer is " + answer + " and i got letter " + let + ". No good... get another one - 10");
				return getRandomLetter(ans, words, ct);
			}
			else if(answer.contains("y") && !answer.contains("i") && 
					let.equals("i")){
				LogUtil.i("Answer is " + answer + " and i got letter " + let + ". No good... get another one - 9");
				return getRandomLetter(ans, words, ct);
			}
			else if(answer.contains("i") && !answer.contains("y") && 
					let.equals("y")){
				LogUtil.i("Answer is " + answer + " and i got letter " + let + ". No good... get another one - 10");
				return getRandomLetter(ans, words, ct);
			}
			else if(answer.contains("0") && !answer.contains("o") && 
					let.equals("o")){
				LogUtil.i("Answer is " + answer + " and i got letter " + let + ". No good... get another one - 9");
				return getRandomLetter(ans, words, ct);
			}
			else if(answer.contains("o") && !answer.contains("0") && 
					let.equals("0")){
				LogUtil.i("Answer is " + answer + " and i got letter " + let + ". No good... get another one - 10");
				return getRandomLetter(ans, words, ct);
			}
			else{
				return let.toUpperCase();
			}
		}
	}

	/**
	 * Returns true when any letter's first character is a digit. Each val must be non-empty.
	 */
	public static boolean containsNumber(Array<Letter> words){
		boolean isNumber = false;
		for(Letter let: words){
			if(Character.isDigit(let.val.charAt(0))){
				isNumber = true;
				break;
			}
		}
		return isNumber;
	}

	public static LoginMode getLoginMode(){
		// A missing key defaults to LOGGED_OUT and so does an empty value. Any other value must be
		// an exact LoginMode constant name, or Enum.valueOf throws IllegalArgumentException.
		String mode = Tools.getPreferences().getString("prefs_login_mode", LoginMode.LOGGED_OUT.toString());
		if("".equals(mode))
			return LoginMode.LOGGED_OUT;
		return LoginMode.valueOf(mode);
	}

	public static Preferences getPreferences() {
		return Gdx.app.getPreferences("PREFS_ADIVINAPP");
	}

	/**
	 * Logged in means any mode other than EMPTY and LOGGED_OUT.
	 */
	public static boolean isLoggedIn() {
		LoginMode m = Tools.getLoginMode();
		return m != null && !LoginMode.EMPTY.equals(m) && !LoginMode.LOGGED_OUT.equals(m);
	}

	public static boolean isFacebookLoggedIn() {
		LoginMode m = Tools.getLoginMode();
		return m != null && LoginMode.FACEBOOK.equals(m);
	}

	public static void updatePlayersInformation(final Match match){
		updatePlayersInformation(match, false);
	}

	/**
	 * Fetches the local player's profile from the backend first, then the opponent's, so both are
	 * fresh before stats are applied. If either fetch returns null, nothing is updated.
	 */
	public static void updatePlayersInformation(final Match match, final boolean expired){
		JedisService.getProfile(Profile.getProfile().emailId, new Callback<Profile>(){
			@Override
			public void onCallback(final Profile myProfile) {
				if(myProfile != null){
					JedisService.getProfile(match.opponentProfile.emailId, new Callback<Profile>(){
						@Override
						public void onCallback(final Profile opponentProfile){
							if(opponentProfile != null)
								doUpdateInformation(match, myProfile, opponentProfile);
						}
					});
				}
			}
		});
	}

	/**
	 * Applies end-of-match results to both profiles and saves them. Both get totalPlayed
	 * incremented in every case. A resignation awards the win to the other side. Otherwise, when
	 * round 5 was reached or a side fell below 3 coins, the higher coin count wins. In all other
	 * cases only the play count changes.
	 */
	private static void doUpdateInformation(Match match, Profile profile, Profile oppProfile){
		LogUtil.i("***** doUpdateInformation() *****");

		profile.totalPlayed++;
		oppProfile.totalPlayed++;

		ScreenManager.getPlatformUtils().trackEvent(Analytics.GAMEPLAY.toString(), "Match ended", "Success");

		if(isValidString(match.resigned)){
			LogUtil.i("Match ended. " + match.resigned + " resigned.");
			if(profile.emailId.equals(match.resigned)){
				oppProfile.totalWon++;
				// The winner banks the coins earned in the match plus a 10-coin bonus; the loser
				// gains nothing. For example, if the opponent resigns while myCoins is 8, the
				// profile gains 18.
				oppProfile.coins += (match.opponentCoins + 10);
			}
			else{
				profile.totalWon++;
				profile.coins += (match.myCoins + 10);
			}
		}
		else if(match.round == 5 || (match.myCoins < 3 || match.opponentCoins < 3)){
			LogUtil.i("Match has finished successfully.");
			LogUtil.i("My coins BEFORE: " + profile.coins);
			LogUtil.i("Opponent coins BEFORE: " + oppProfile.coins);
			if(match.myCoins >= 3 && match.opponentCoins >= 3)
				ScreenManager.getPlatformUtils().trackEvent(Analytics.GAMEPLAY.toString(), "Match ended, more than 3 coins both", "Success");
			else
				ScreenManager.getPlatformUtils().trackEvent(Analytics.GAMEPLAY.toString(), "Match ended, coins < 3", "Success");
			if(match.myCoins > match.opponentCoins){
				LogUtil.i("I WON.");
				profile.totalWon++;
				profile.coins += (match.myCoins + 10);
			}
			else if(match.myCoins < match.opponentCoins){
				LogUtil.i("I LOST.");
				oppProfile.totalWon++;
				oppProfile.coins += (match.opponentCoins + 10);
			}
			else{
				// On a tie neither side gets the bonus; each banks only its own match coins.
				LogUtil.i("TIE!");
				profile.totalTies++;
				oppProfile.totalTies++;
				profile.coins += match.myCoins;
				oppProfile.coins += match.opponentCoins;
			}
		}

		LogUtil.i("My coins AFTER: " + profile.coins);
		LogUtil.i("Opponent coins AFTER: " + oppProfile.coins);

		// The local profile is written to both the backend and local storage; the opponent's is
		// only written to the backend.
		profile.saveInRedisAndLocal();
		oppProfile.saveInRedis();

		LogUtil.i("updatePlayersInformation(): Profiles updated!");
	}

	/**
	 * Always returns "es". For any other device language it also changes the JVM default locale to
	 * Spanish, which affects later locale-dependent formatting.
	 */
	public static String getDefLanguage(){
		String lang = Locale.getDefault().getLanguage();
		if("es".equals(lang))
			return "es";
		if(!"es".equals(lang)){
			Locale.setDefault(new Locale("es"));
			return "es";
		}
		return lang;
	}

	public static TextureRegion getAvatarRegion(Profile pProfile){
		return AssetsHandler.getInstance().findRegion(pProfile.getAvatar());
	}

	/**
	 * Joins the word's letters in lowercase and checks them against a fixed list of short Spanish
	 * and English connecting words. Only a whole-word match counts: ["L","A"] is true,
	 * ["L","A","S","O"] is false.
	 */
	public static boolean isArticle(Array<String> pWord){
		String finalWord = "";
		for(String string: pWord){
			finalWord += string.toLowerCase();
		}
		String[] strs = {"el", "de", "los", "las", "la", "un", "una", "unas", "unos", "al",
				"del","en", "a", "y", "the", "and", "con", "tu", "sus", "of"};
		for(String string: strs){
			if(string.equals(finalWord))
				return true;
		}
		return false;
	}

	/**
	 * Style for modal buttons: white text, with a light pink tint while pressed.
	 */
	public static TextButton.TextButtonStyle getModalButtonStyle(){
		BitmapFont bmpFontBut = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_55");

		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_modal"));
		style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("btn_modal_over"));
		style.font = bmpFontBut;
		style.fontColor = Color.WHITE;
		style.downFontColor = new Color(239f / 255f, 202f / 255f, 228f / 255f, 1);
		return style;
	}

	/**
	 * Returns a separator bar with a label. The group's width includes the 1.2 horizontal stretch
	 * used below a 1.5 ratio, because setScaleX alone does not change getWidth. The label sits 40
	 * screen pixels from the left and is centred vertically, and it is named so callers can change
	 * its text.
	 */
	public static Group getSeparator(String value){
		BitmapFont bmpFontDimboSmall = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_55");
		Label.LabelStyle lblStyle = new Label.LabelStyle(bmpFontDimboSmall, Color.WHITE);
		Group group = new Group();
		Image separator = new Image(AssetsHandler.getInstance().findRegion("separator_np"));
		if(!Tools.keepAspectRatio())
			separator.setScaleX(1.2f);
		group.setSize(separator.getWidth() * separator.getScaleX(), separator.getHeight());
		group.addActor(separator);
		Label label = new Label(value, lblStyle);
		label.setName("separator_label");
		label.setPosition(getScreenPixels(40), separator.getHeight() / 2 - label.getHeight() / 2);
		label.setTouchable(Touchable.disabled);
		group.addActor(label);
		return group;
	}

	public static String getRandomAvatar() {
		// MathUtils.random(6) is inclusive, so names run from avatar-0 to avatar-6.
		int rnd = MathUtils.random(6);
		String name = "avatar-"+ rnd;
		return name;
	}

	public static TextButton.TextButtonStyle getButtonStyle(){
		BitmapFont bmpFontMed = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_100");
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.up = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("new_game"));
		style.down = new TextureRegionDrawable(AssetsHandler.getInstance().findRegion("new_game_over"));
		style.font = bmpFontMed;
		style.fontColor = Color.WHITE;
		style.downFontColor = new Color(239f / 255f, 202f / 255f, 228f / 255f, 1);
		return style;
	}

	/**
	 * Loads the friend list through the platform's social login, then looks those users up on the
	 * backend and passes that result to finalCallback. The loader's value is assumed to be an
	 * ArrayList of User.
	 */
	public static void getFacebookFriends(final Callback<Object> finalCallback){
		Callback<Object> callback = new Callback<Object>(){

			@Override
			public void onCallback(Object pCallbackValue) {
				ArrayList<User> allFbFriends = (ArrayList<User>)pCallbackValue;
				LogUtil.i("Fb Friends: " + allFbFriends);
				JedisService.getFacebookUsers(allFbFriends, 
						finalCallback);
			}
		};
		
		ScreenManager.getFacebook().loadFriends(callback);
	}

	/**
	 * Formats a second count as mm:ss, leaving the hours out of the text. 3725 seconds gives
	 * hours=1, minutes=2 and seconds=5, which prints "02:05".
	 */
	public static String timeConversion(int totalSeconds) {
		final int MINUTES_IN_AN_HOUR = 60;
		final int SECONDS_IN_A_MINUTE = 60;

		int hours = totalSeconds / MINUTES_IN_AN_HOUR / SECONDS_IN_A_MINUTE;
		int minutes = (totalSeconds - Tools.hoursToSeconds(hours)) / SECONDS_IN_A_MINUTE;
		int seconds = totalSeconds - (Tools.hoursToSeconds(hours) + Tools.minutesToSeconds(minutes));
		String min = "";
		if (minutes < 10)
			min = "0" + minutes;
		else
			min = minutes + "";

		String sec = "";
		if (seconds < 10)
			sec = "0" + seconds;
		else
			sec = seconds + "";

		return min + ":" + sec;
	}

	public static long getMinsFromTimestamp(long timestamp) {
		return TimeUnit.MILLISECONDS.toMinutes(timestamp);
	}

	public static long getHoursFromTimestamp(long timestamp) {
		return TimeUnit.MILLISECONDS.toHours(timestamp);
	}

	public static long getSecondsFromTimestamp(long timestamp) {
		return TimeUnit.MILLISECONDS.toSeconds(timestamp);
	}

	public static int secondsToMinutes(int totalSeconds) {
		// Returns only the minutes within the current hour: 3725 seconds gives 2.
		int hours = totalSeconds / MINUTES_IN_AN_HOUR / SECONDS_IN_A_MINUTE;
		int minutes = (totalSeconds - Tools.hoursToSeconds(hours)) / SECONDS_IN_A_MINUTE;
		return minutes;
	}

	public static int hoursToSeconds(int hours) {
		return hours * MINUTES_IN_AN_HOUR * SECONDS_IN_A_MINUTE;
	}

	public static int minutesToSeconds(int minutes) {
		return minutes * SECONDS_IN_A_MINUTE;
	}

	/**
	 * Counts one attempt in the card's category on the profile, and one guess when correct. It
	 * then saves the profile to the backend and locally. A category not listed in the switch is
	 * still saved, with no counter changed.
	 */
	public static void updateCategoryStat(Profile pProfile, Card mCard, boolean correct){
		switch(mCard.getCategoryEnum()){
		case MOVIES:
			pProfile.totalMovies++;
			if(correct)
				pProfile.guessedMovies++;
			break;
		case SPORTS:
			pProfile.totalSports++;
			if(correct)
				pProfile.guessedSports++;
			break;
		case MUSIC:
			pProfile.totalMusic++;
			if(correct)
				pProfile.guessedMusic++;
			break;
		case PEOPLE:
			pProfile.totalPeople++;
			if(correct)
				pProfile.guessedPeople++;
			break;
		case PLACES:
			pProfile.totalPlaces++;
			if(correct)
				pProfile.guessedPlaces++;
			break;
		case VARIETTE:
			pProfile.totalVariette++;
			if(correct)
				pProfile.guessedVariette++;
			break;
		}
		pProfile.saveInRedisAndLocal();
	}

	/**
	 * Same per-category counting as updateCategoryStat, but on the local player's match fields,
	 * and it does not save; the caller persists the match.
	 */
	public static void updateMatchStat(Match pMatch, Card mCard, boolean correct){
		LogUtil.i("*********");
		LogUtil.i("updateMatchStat(): " + mCard + ", correct: " + correct);
		LogUtil.i("*********");
		switch(mCard.getCategoryEnum()){
		case MOVIES:
			pMatch.myTotalMovies++;
			if(correct)
				pMatch.myGuessedMovies++;
			LogUtil.i("myTotalMovies: " + pMatch.myTotalMovies);
			LogUtil.i("myGuessedMovies: " + pMatch.myGuessedMovies);
			break;
		case SPORTS:
			pMatch.myTotalSports++;
			if(correct)
				pMatch.myGuessedSports++;
			LogUtil.i("myTotalSports: " + pMatch.myTotalSports);
			LogUtil.i("myGuessedSports: " + pMatch.myGuessedSports);
			break;
		case MUSIC:
			pMatch.myTotalMusic++;
			if(correct)
				pMatch.myGuessedMusic++;
			LogUtil.i("myTotalMusic: " + pMatch.myTotalMusic);
			LogUtil.i("myGuessedMusic: " + pMatch.myGuessedMusic);
			break;
		case PEOPLE:
			pMatch.myTotalPeople++;
			if(correct)
				pMatch.myGuessedPeople++;
			LogUtil.i("myTotalPeople: " + pMatch.myTotalPeople);
			LogUtil.i("myGuessedPeople: " + pMatch.myGuessedPeople);
			break;
		case PLACES:
			pMatch.myTotalPlaces++;
			if(correct)
				pMatch.myGuessedPlaces++;
			LogUtil.i("myTotalPlaces: " + pMatch.myTotalPlaces);
			LogUtil.i("myGuessedPlaces: " + pMatch.myGuessedPlaces);
			break;
		case VARIETTE:
			pMatch.myTotalVariette++;
			if(correct)
				pMatch.myGuessedVariette++;
			LogUtil.i("myTotalVariette: " + pMatch.myTotalVariette);
			LogUtil.i("myGuessedVariette: " + pMatch.myGuessedVariette);
			break;
		}
	}

	public static ScrollPane.ScrollPaneStyle getScrollPaneStyle(){
		ScrollPane.ScrollPaneStyle stylePane = new ScrollPane.ScrollPaneStyle();

		NinePatch nPatch = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y")), 3, 3, 3, 3);
		NinePatch nPatchKnob = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y_knob")), 5, 5, 5, 5);

		stylePane.vScroll = new NinePatchDrawable(nPatch);
		stylePane.vScrollKnob = new NinePatchDrawable(nPatchKnob);

		return stylePane;
	}

	/**
	 * Shrinks a letter row as the word gets longer: 8 or fewer letters stay at 1, 9 gives 0.9, 11
	 * gives 0.75, and 14 or more give 0.55.
	 */
	public static float getLettersRowScale(int length){
		float scale = (length >= 14 ? 0.55f : (length == 13 ? 0.6f : (length == 12 ? 0.7f : 
			(length == 11 ? 0.75f : (length == 10 ? 0.8f : (length == 9 ? 0.9f : 1f))))));
		return scale;
	}

	/**
	 * Turns the answer into one box per letter. Letters of a short connecting word become ARTICLE
	 * and the rest AVAILABLE, with a BLANK box between words. Positions listed in charindex,
	 * counted over the whole sequence including blanks, are then marked SOLID. "LA CASA" gives 7
	 * boxes, and charindex [3] makes the C solid.
	 */
	public static Array<Box> getBoxes(Card pCard){
		Array<Array<String>> words = getArray(pCard.answer);

		Array<Box> boxes = new Array<Box>();

		int i = 0;
		for(Array<String> word: words){
			boolean isPrep = isArticle(word);
			for(String letter: word){
				if(isPrep)
					boxes.add(new Box(BoxType.ARTICLE, letter));
				else
					boxes.add(new Box(BoxType.AVAILABLE, letter));
				i++;
			}
			boxes.add(new Box(BoxType.BLANK, " "));
		}
		// A blank is added after every word, so the last one is removed to leave blanks only
		// between words.
		boxes.removeIndex(boxes.size - 1);

		for(Integer index: pCard.charindex){
			// Only an index that exists in the array is applied; out-of-range entries in charindex
			// are skipped.
			for(int k = 0; k < boxes.size; k++){
				if(k == index){
					Box b = boxes.get(index);
					b.type = BoxType.SOLID;
				}
			}
		}

		return boxes;
	}

	/**
	 * Splits on single spaces and uppercases each character. Consecutive spaces produce an empty
	 * inner array for each empty token.
	 */
	public static Array<Array<String>> getArray(String answer){
		Array<Array<String>> finalArray = new Array<Array<String>>();
		String[] split = answer.split(" ");
		for(String word: split){
			Array<String> array = new Array<String>();
			for(char s: word.toCharArray()){
				String v = String.valueOf(s);
				array.add(v.toUpperCase());
			}
			finalArray.add(array);
		}
		return finalArray;
	}

	/**
	 * Keeps only AVAILABLE and SOLID entries, in their original order.
	 */
	public static Array<BoxType> getTouchableBoxes(Array<BoxType> allBoxes){
		Array<BoxType> boxes = new Array<BoxType>();
		for(BoxType type: allBoxes){
			if(BoxType.AVAILABLE.equals(type) || BoxType.SOLID.equals(type))
				boxes.add(type);
		}
		return boxes;
	}

	/**
	 * Linear search for the round whose number equals the match's current round; returns null when
	 * there is none. rounds must be non-null.
	 */
	public static Round findRound(Match pMatch){
		Round round = null;
		for(Round r: pMatch.rounds){
			if(r.number == pMatch.round){
				round = r;
				break;
			}
		}
		return round;
	}

	/**
	 * Inserts or updates the current round's coin totals. rounds is created first if needed,
	 * because findRound iterates it.
	 */
	public static void addRound(Match pMatch, int coinsUser, int coinsOpp){
		LogUtil.i("addRound()");

		if(pMatch.rounds == null){
			pMatch.rounds = new Array<Round>();
		}

		LogUtil.i("COINS USER: " + coinsUser);
		LogUtil.i("COINS OPPONENT: " + coinsOpp);
		Round round = findRound(pMatch);
		LogUtil.i("Round found: " + round);
		if(round == null){
			round = new Round(pMatch.round, coinsUser, coinsOpp);
			pMatch.rounds.add(round);
		}
		else{
			round.myCoins = coinsUser;
			round.oppCoins = coinsOpp;
		}
		LogUtil.i("Round final values: " + round);
	}

	/**
	 * Builds a push-message payload with the match and sender, then appends its JSON to the
	 * "gcm_messages" list on the backend. The callback only logs, so failures are not reported to
	 * the caller.
	 */
	public static void sendGcmMessage(String matchId, String regId, String emailId, String title, String body){
		final Content content = new Content();
		content.registrationId = regId;
		content.title = title;
		content.body = body;
		Data data = new Data();
		data.matchId = matchId;
		data.emailId = emailId;
		content.data = data;
		JedisService.rpush("gcm_messages", content.toJson(), new Callback<String>(){
			@Override
			public void onCallback(String pCallbackValue) {
				LogUtil.i("Message '" + content.toJson() + "' added to queue: " + pCallbackValue);
			}
		});
	}

	/**
	 * Chooses the title by match state, checked in this order: not approved, no opponent responses
	 * yet, finished, otherwise a round was completed.
	 */
	public static String getNotificationHeader(Match mMatch){
		return (!mMatch.approved ? Tools.getString("new_game_header") : 
			(mMatch.opponentResponses == null ? Tools.getString("round_turn_header") : 
				(mMatch.finished ? Tools.getString("end_game_header") : Tools.getString("round_complete_header"))));
	}

	public static String getNotificationBody(Match mMatch){

		Profile p = Profile.getProfile();

		// The message reports the round just completed, which is one less than the current round:
		// round 3 reports 2.
		int round =  mMatch.round - 1; 

		return (!mMatch.approved ? Tools.getString("new_game_body", p.getName()) : 
			(mMatch.opponentResponses == null ? Tools.getString("round_turn_body", p.getName()) : 
				(mMatch.finished ? Tools.getString("end_game_body", p.getName()) : Tools.getString("round_complete_body", p.getName(), round))));
	}

	/**
	 * Returns a random value from a category that is not yet in categs, and adds that category to
	 * categs. A category already used causes a fresh random draw by recursion, so at least one key
	 * must be absent from categs for a value to be returned.
	 */
	public static String getNonRepeatedCategoryCard(HashMap<Integer, String[]> map, Array<Integer> categs){

		Array<Integer> keys = new Array<Integer>();

		for(Map.Entry<Integer, String[]> entry : map.entrySet()) {

			keys.add(entry.getKey());
		}

		// MathUtils.random(n) is inclusive, so size - 1 covers every key.
		int categoryOrdinal = keys.get(MathUtils.random(keys.size - 1));

		String nonRepeated;

		boolean existsCat = existsCat(categoryOrdinal,categs);

		if(existsCat){
			nonRepeated = getNonRepeatedCategoryCard(map,categs);
		}
		else{
			categs.add(categoryOrdinal);

			String[] vals = map.get(categoryOrdinal);

			int id = MathUtils.random(vals.length - 1);

			nonRepeated = vals[id];
		}

		return nonRepeated;
	}

	private static boolean existsCat(int categoryOrdinal, Array<Integer> categs) {
		boolean doesExists = false;
		for(Integer ord: categs){
			// ord is unboxed for the comparison, so values are compared rather than object
			// identity.
			if(ord == categoryOrdinal){
				doesExists = true;
				break;
			}
		}
		return doesExists;
	}

	public static void showNoConnectionModal(GenericModal modal){
		modal.show(Tools.getString("modal_no_connection_title"), 
				Tools.getString("modal_no_connection_body"), 
				Tools.getString("ok"));
	}

	/**
	 * Returns up to 48 friend ids joined by commas with no trailing comma. With 48 or fewer users
	 * all ids are taken in order. With more, 48 random picks are made, and the same user may be
	 * picked more than once. A null list gives "".
	 */
	public static String getRandomFriendsAsString(ArrayList<User> pUsers){

		if(pUsers == null)
			return "";

		String ids = "";

		ArrayList<String> values = new ArrayList<String>();
		int limit = (pUsers.size() > 48 ? 48 : pUsers.size());
		for(int i = 0; i < limit; i++){
			int rnd;
			if(pUsers.size() > 48)
				rnd = MathUtils.random(pUsers.size() - 1);
			else
				rnd = i;
			User user = pUsers.get(rnd);
			ids += user.facebookId + ",";
			values.add(user.facebookId);
		}

		if(!"".equals(ids))
			ids = ids.substring(0, ids.lastIndexOf(","));

		return ids;
	}

	/**
	 * Same cache and crop flow as loadFacebookImage, including the 65% crop, but it fetches from
	 * the given url with the single-pixmap loader. The cache is still keyed by facebookId.
	 */
	public static void loadFacebookImageFromURL(final String facebookId, final String url, final Image pImage, 
			final ObjectMap<String, TextureRegionDrawable> imagesCache){
		if(Tools.isValidString(facebookId)){
			TextureRegionDrawable tr = null;
			try{
				if(imagesCache != null)
					tr = imagesCache.get(facebookId);
				if(tr == null){
					try{
						ScreenManager.getPlatformUtils().getSingleRemotePixmap(url, new Callback<Pixmap>(){
							@Override
							public void onCallback(final Pixmap pPixmap) {
								Gdx.app.postRunnable(new Runnable(){
									@Override
									public void run() {
										if(pPixmap != null){

											TextureRegion tr = ImageUtils.getCroppedSquareTextureRegion(pPixmap, 
													(int)(pImage.getWidth() * 0.65f), (int)(pImage.getHeight() * 0.65f));
											if(tr != null){
												pPixmap.dispose();
												TextureRegionDrawable trd = new TextureRegionDrawable(tr);
												pImage.setDrawable(trd);
												if(imagesCache != null)
													imagesCache.put(facebookId, trd);
											}
										}
									}
								});
							}
						});
					}
					catch(Exception e){
						LogUtil.e(e);
					}
				}
				else
					pImage.setDrawable(new TextureRegionDrawable(tr));
			}catch(Exception e){
				LogUtil.e(e);
			}
		}
	}

	/**
	 * Increments both players' "version_<email>" counters on the backend. The two requests are
	 * independent and their replies are only logged.
	 */
	public static void incrementVersions(String oppEmail){
		final String varUser = "version_" + Profile.getProfile().emailId;
		final String varOpp = "version_" + oppEmail;
		JedisService.incr(varUser, new Callback<String>(){
			@Override
			public void onCallback(String pCallbackValue) {
				LogUtil.i("Refresh user variable '" + varUser + "' updated to: " + pCallbackValue);
			}
		});
		JedisService.incr(varOpp, new Callback<String>(){
			@Override
			public void onCallback(String pCallbackValue) {
				LogUtil.i("Refresh opponent variable '" + varOpp + "' updated to: " + pCallbackValue);
			}
		});
	}

	/**
	 * Picks a card set from the player's record. Efficiency above 20 with more than 21 total
	 * selects the set up to 65 or above 65; anything else gets the "b" set. For example, 70 with a
	 * total of 30 gives suggested_ids_100, and 70 with a total of 10 gives suggested_ids_b.
	 */
	public static String getSuggestedSet(Profile prof){
		int per = prof.getCardsTotalEfficiency();
		int total = prof.getTotal();
		String set = "";
		if(per > 20 && total > 21){
			if(per <= 65)
				set = "suggested_ids_65";
			else
				set = "suggested_ids_100";
		}
		else
			set = "suggested_ids_b";
		return set;
	}
	
	public static int getCurrentCoins(){
		// Without a stored value, a player starts with 50 coins, matching createNewProfile, and at
		// level 1.
		return getPreferenceInt("prefs_game_coins", 50);
	}
	
	public static int getCurrentLevel(){
		return getPreferenceInt("prefs_game_level", 1);
	}

}
