// Host side: the device run. Robolectric is the Android host but has no GPU and never runs the GL
// thread, so this plays the phone's part: it launches AndroidLauncher, gives libGDX the GL
// stand-in and a phone-sized surface, renders frames while moving Robolectric's clock, and
// delivers what a player does (taps, BACK, typing, waiting, leaving for another activity and
// coming back, restarting the app). After each step of a script it prints what the screen shows.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.adivinapp.AndroidLauncher;
import com.lordalin.adivinapp.services.JedisService;
import com.lordalin.adivinapp.utils.NotificationService;
import com.lordalin.adivinapp.utils.ScreenManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class DeviceRun {
	public static final int WIDTH = 1080;
	public static final int HEIGHT = 1920;
	private static final int FRAME_MS = 16;

	public final GameServer server;
	public AndroidLauncher activity;
	public AndroidGraphics graphics;
	/** The last activity the game started (ad, share chooser, browser), if the player left for it. */
	public Intent left;
	private ActivityController<AndroidLauncher> controller;
	/** Whether the run has said that the game's activity finished. */
	private boolean closed;
	private final GL20 gl = GlStandIn.gl20();
	private final GL10 gl10 = GlStandIn.gl10();

	/** The phone, once per run: its media player, SIM and browser. */
	private DeviceRun(GameServer server) {
		this.server = server;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperatorName("");
		installBrowser();
	}

	/** Starts the server stand-in and the game, with the app's host pointed at the stand-in. */
	public static DeviceRun start() throws IOException {
		return create().launch(new Intent(Intent.ACTION_MAIN));
	}

	/** Starts the server stand-in only; launch() then starts the game. */
	public static DeviceRun create() throws IOException {
		return new DeviceRun(GameServer.start(0, secret()));
	}

	private static String secret() {
		try {
			Field field = JedisService.class.getDeclaredField("PASSWORD_HASH");
			field.setAccessible(true);
			return (String) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public DeviceRun launch(Intent launch) {
		RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_ADIVINAPP", Context.MODE_PRIVATE).edit()
				.putString("host", server.url()).commit();
		launch.setClass(RuntimeEnvironment.getApplication(), AndroidLauncher.class);
		controller = Robolectric.buildActivity(AndroidLauncher.class, launch).setup();
		activity = controller.get();
		closed = false;
		graphics = (AndroidGraphics) activity.getGraphics();
		graphics.setGL20(gl);
		graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
		frames(1);
		return this;
	}

	/** The phone's browser and store app, which open the links the game hands to Android. */
	private static void installBrowser() {
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		for (String scheme : new String[] { "http", "https", "market" })
			filter.addDataScheme(scheme);
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(browser);
		packages.addIntentFilterForActivity(browser, filter);
	}

	// ---- time ----

	/** Renders n frames of 16 ms each, running the main thread's posted work between them. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS));
			shadowOf(Looper.getMainLooper()).idle();
			graphics.onDrawFrame(gl10);
			shadowOf(Looper.getMainLooper()).idle();
			checkLeft();
			try {
				Thread.sleep(1); // lets the loader and network threads move on
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void waitSeconds(float seconds) {
		frames(Math.max(1, Math.round(seconds * 1000 / FRAME_MS)));
	}

	/** Renders frames until the condition holds; false if it did not within the given seconds. */
	public boolean waitUntil(java.util.function.BooleanSupplier condition, float seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000) + 5000;
		int max = Math.round(seconds * 1000 / FRAME_MS);
		for (int i = 0; i < max || System.currentTimeMillis() < end; i++) {
			if (condition.getAsBoolean())
				return true;
			frames(1);
		}
		return condition.getAsBoolean();
	}

	// ---- what the player does ----

	public void tapAt(float x, float y) {
		View view = graphics.getView();
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		frames(1);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		frames(2);
	}

	/** Taps the centre of the topmost visible actor that shows this text or region name. */
	public void tap(String name) {
		Actor actor = find(name);
		if (actor == null)
			throw new AssertionError("Nothing on screen shows '" + name + "'\n" + describe());
		tap(actor);
	}

	public void tap(Actor actor) {
		float[] r = screenRect(actor);
		tapAt(r[0] + r[2] / 2, r[1] + r[3] / 2);
	}

	public void back() {
		View view = graphics.getView();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(1);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(2);
	}

	/** Types the text into the focused field, as the on-screen keyboard does. */
	public void type(String text) {
		graphics.getView().dispatchKeyEvent(
				new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
		frames(2);
	}

	/**
	 * Comes back to the game from the activity it started, with that activity's result. After a
	 * permission request, ok allows the permissions asked for and cancel denies them.
	 */
	public void comeBack(int resultCode) {
		if (left != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(left.getAction()))
			shadowOf(activity).receiveResult(left, resultCode, permissionsAnswer(resultCode == Activity.RESULT_OK));
		else if (left != null && isForResult(left))
			shadowOf(activity).receiveResult(left, resultCode, null);
		controller.restart().resume();
		left = null;
		frames(2);
	}

	/** What the permission dialog hands back: the permissions asked for, each granted or denied. */
	private Intent permissionsAnswer(boolean allow) {
		String[] names = left.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		int[] results = new int[names.length];
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (allow)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
		return new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
	}

	private static boolean isForResult(Intent intent) {
		return Intent.ACTION_CHOOSER.equals(intent.getAction());
	}

	private void checkLeft() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started == null || left != null)
			return;
		left = started;
		System.out.println("[device] the game started another activity: " + started + extras(started));
		pumping(() -> controller.pause().stop());
	}

	/** What the intent carries, with the extras of an intent inside it (the chooser's share). */
	private static String extras(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null)
			return "";
		StringBuilder text = new StringBuilder();
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			text.append("\n  ").append(key).append(" = ")
					.append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
			if (value instanceof Intent)
				text.append(extras((Intent) value).replace("\n", "\n  "));
		}
		return text.toString();
	}

	/** Closes the app (its stored preferences stay) and starts it again as the launcher does. */
	public void restart() {
		close();
		launch(new Intent(Intent.ACTION_MAIN));
	}

	/** The player leaves the game for good: the activity finishes and the game is disposed. */
	public void close() {
		activity.finish();
		pumping(() -> controller.pause().stop().destroy());
		left = null;
	}

	/** Runs a lifecycle change while another thread renders, as the GL thread does on a phone. */
	private void pumping(Runnable lifecycle) {
		final boolean[] done = { false };
		Thread glThread = new Thread(() -> {
			while (!done[0]) {
				graphics.onDrawFrame(gl10);
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "device-gl");
		glThread.start();
		try {
			lifecycle.run();
		} finally {
			done[0] = true;
			try {
				glThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Closes the game and stops the server stand-in. */
	public void stop() {
		try {
			close();
		} finally {
			server.stop();
		}
	}

	// ---- what the screen shows ----

	public Screen screen() {
		return ScreenManager.getInstance().getGame() == null ? null : ScreenManager.getInstance().getGame().getScreen();
	}

	public Stage stage() {
		InputProcessor processor = Gdx.input.getInputProcessor();
		if (processor instanceof InputMultiplexer)
			for (InputProcessor p : ((InputMultiplexer) processor).getProcessors())
				if (p instanceof Stage)
					return (Stage) p;
		return processor instanceof Stage ? (Stage) processor : null;
	}

	/** Every visible actor on the screen that shows something, in drawing order. */
	public List<Actor> shown() {
		List<Actor> list = new ArrayList<Actor>();
		if (stage() != null)
			collect(stage().getRoot(), list);
		return list;
	}

	private void collect(Group group, List<Actor> list) {
		for (Actor actor : group.getChildren()) {
			if (!actor.isVisible())
				continue;
			if (actor instanceof Button || actor instanceof TextField || !(actor instanceof Group)) {
				float[] r = screenRect(actor);
				if (r[0] < WIDTH && r[1] < HEIGHT && r[0] + r[2] > 0 && r[1] + r[3] > 0)
					list.add(actor);
			} else
				collect((Group) actor, list);
		}
	}

	public Actor find(String name) {
		List<Actor> list = shown();
		for (int i = list.size() - 1; i >= 0; i--) {
			Actor actor = list.get(i);
			if (name.equalsIgnoreCase(label(actor)))
				return actor;
		}
		return null;
	}

	public boolean shows(String name) {
		return find(name) != null;
	}

	/** What an actor shows: its text, or the name of its image region. */
	public static String label(Actor actor) {
		if (actor instanceof Label)
			return ((Label) actor).getText().toString();
		if (actor instanceof TextButton)
			return ((TextButton) actor).getText().toString();
		if (actor instanceof TextField)
			return ((TextField) actor).getText();
		if (actor instanceof ImageButton)
			return region(((ImageButton) actor).getStyle().imageUp);
		if (actor instanceof Button)
			return region(((Button) actor).getStyle().up);
		if (actor instanceof Image)
			return region(((Image) actor).getDrawable());
		return actor.getClass().getSimpleName();
	}

	private static String region(Drawable drawable) {
		TextureRegion region = null;
		if (drawable instanceof TextureRegionDrawable)
			region = ((TextureRegionDrawable) drawable).getRegion();
		if (drawable instanceof SpriteDrawable) {
			Sprite sprite = ((SpriteDrawable) drawable).getSprite();
			region = sprite instanceof AtlasSprite ? ((AtlasSprite) sprite).getAtlasRegion() : sprite;
		}
		if (region instanceof AtlasRegion)
			return ((AtlasRegion) region).name;
		return drawable == null ? "" : drawable.getClass().getSimpleName();
	}

	/** x, y (from the top), width and height on the phone's screen. */
	public float[] screenRect(Actor actor) {
		Stage stage = actor.getStage();
		Vector2 a = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(0, 0)));
		Vector2 b = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight())));
		return new float[] { Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y) };
	}

	public String describe() {
		StringBuilder sb = new StringBuilder();
		Screen screen = screen();
		sb.append("screen: ").append(screen == null ? "none" : screen.getClass().getSimpleName()).append('\n');
		for (Actor actor : shown()) {
			float[] r = screenRect(actor);
			String kind = actor instanceof Label ? "text" : actor instanceof Button ? "button" : actor instanceof TextField ? "field" : actor instanceof Image ? "image" : "shape";
			sb.append(String.format("  %-6s %-34s at %5.0f,%5.0f size %5.0fx%5.0f%n", kind, '"' + label(actor) + '"', r[0], r[1], r[2], r[3]));
		}
		List<String> modals = openModals(screen);
		modals.addAll(openModals(notifications()));
		for (String modal : modals)
			sb.append("modal open: ").append(modal).append('\n');
		return sb.toString();
	}

	private static Object notifications() {
		try {
			Field field = NotificationService.class.getDeclaredField("instance");
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/** The modals (fields with an isShowing() method) of a screen or service that are showing. */
	private static List<String> openModals(Object holder) {
		List<String> open = new ArrayList<String>();
		if (holder == null)
			return open;
		for (Field field : holder.getClass().getDeclaredFields()) {
			try {
				Method showing = field.getType().getMethod("isShowing");
				field.setAccessible(true);
				Object modal = field.get(holder);
				if (modal != null && Boolean.TRUE.equals(showing.invoke(modal)))
					open.add(field.getType().getSimpleName() + " (" + field.getName() + ")");
			} catch (ReflectiveOperationException e) {
				// not a modal
			}
		}
		return open;
	}

	// ---- scripts ----

	/**
	 * Runs one step: tap NAME | tap X Y | back | type TEXT | wait SECONDS | return [ok|cancel] |
	 * restart. Lines starting with # are comments.
	 */
	public void step(String line) {
		String[] parts = line.trim().split("\\s+", 2);
		String arg = parts.length > 1 ? parts[1] : "";
		switch (parts[0]) {
		case "tap":
			String[] xy = arg.split("\\s+");
			if (xy.length == 2 && xy[0].matches("[0-9.]+") && xy[1].matches("[0-9.]+"))
				tapAt(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			else
				tap(arg);
			break;
		case "back":
			back();
			break;
		case "type":
			type(arg);
			break;
		case "wait":
			waitSeconds(Float.parseFloat(arg));
			break;
		case "return":
			comeBack("ok".equals(arg) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
			break;
		case "restart":
			restart();
			break;
		default:
			throw new IllegalArgumentException("Unknown step: " + line);
		}
		if (activity.isFinishing() && !closed) {
			closed = true;
			System.out.println("[device] the game closed");
		}
	}
}
