/*
 * Robolectric tests of the gameplay screen driven through DeviceRun. play seeds the level, coins
 * and ads purchase into shared preferences, launches, waits for the lobby and taps play. Helpers
 * read each answer box as the Box user object of actor group_on_<i>, and spell letters by tapping
 * visible pool groups group_off_<j>. Assertions cover box states, coin charges, level-ups, server
 * counters in run.server, and activities recorded in run.left, which comeBack answers.
 */
package com.lordalin.adivinapp.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.lordalin.adivinapp.enums.BoxType;
import com.lordalin.adivinapp.model.Box;
import com.lordalin.adivinapp.model.Card;
import com.lordalin.adivinapp.services.CardsService;
import com.lordalin.adivinapp.utils.Constants;
import com.lordalin.adivinapp.utils.Tools;
import com.google.android.gms.ads.AdActivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import host.DeviceRun;

@RunWith(RobolectricTestRunner.class)
public class GameplayScreenTest {
	private DeviceRun run;

	@After
	public void stop() {
		run.stop();
	}

	private void play() throws Exception {
		// The default player is at level 1 with 50 coins and ads not removed.
		play(1, 50, false);
	}

	/** Starts the game for a player restored from preferences and opens the gameplay screen. */
	private void play(int level, int coins, boolean purchased) throws Exception {
		run = DeviceRun.create();
		// Preferences are committed before launch so the game reads them at start. When purchased,
		// prefs_purchased holds an MD5 digest of a fixed string; otherwise it holds an empty
		// string.
		RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_ADIVINAPP", 0).edit()
				.putInt("prefs_game_level", level).putInt("prefs_game_coins", coins)
				.putString("prefs_purchased", purchased ? Tools.MD5("1912") : "").commit();
		run.launch(new Intent(Intent.ACTION_MAIN));
		assertTrue(run.waitUntil(() -> run.screen() instanceof LobbyScreen, 30));
		enter();
	}

	private void enter() {
		run.tap("btn_play");
		// Gives the screen transition time before the screen type is checked.
		run.waitSeconds(1.5f);
		assertTrue(run.screen() instanceof GameplayScreen);
	}

	private Card card() {
		// Uses the level stored in preferences, so the card follows level-ups.
		return CardsService.getCardLevel(Tools.getCurrentLevel());
	}

	private void solve() {
		place(missing(card()));
	}

	private void leave(Runnable how) {
		how.run();
		// If the action started another activity, such as an interstitial, it is answered as
		// cancelled so control returns to the game.
		if (run.left != null)
			run.comeBack(Activity.RESULT_CANCELED);
		run.waitSeconds(0.5f);
	}

	private Actor actor(String name) {
		return run.stage().getRoot().findActor(name);
	}

	private Box box(int i) {
		Actor group = actor("group_on_" + i);
		// Null where no group_on_<i> exists, as for the leading article LA in card 103.
		return group == null ? null : (Box) group.getUserObject();
	}

	/** The letters still to place, in box order. */
	private String missing(Card card) {
		StringBuilder letters = new StringBuilder();
		// Indexes follow card.answer. For LA BELLA Y LA BESTIA, with B solid and the articles not
		// available, the result is ELLABESTIA.
		for (int i = 0; i < card.answer.length(); i++)
			if (box(i) != null && box(i).type == BoxType.AVAILABLE)
				letters.append(card.answer.charAt(i));
		return letters.toString();
	}

	/** Taps the pool letters that spell the given letters. */
	private void place(String letters) {
		for (char c : letters.toCharArray()) {
			Group pool = null;
			// Searches the 16 pool slots for the first visible one whose label, child 1, matches
			// the letter, then taps its child 0.
			for (int j = 0; j < 16 && pool == null; j++) {
				Group g = (Group) actor("group_off_" + j);
				if (g.isVisible() && ((Label) g.getChild(1)).getText().toString().equals(String.valueOf(c)))
					pool = g;
			}
			assertNotNull("no pool letter " + c + "\n" + run.describe(), pool);
			run.tap(pool.getChild(0));
		}
	}

	@Test
	public void lettersFillTheBoxesAndTheRightAnswerPaysAndLevelsUp() throws Exception {
		play();
		Card card = CardsService.getCardLevel(1);
		// Level 1 shows its level title, the category frame, the upper-case category name and the
		// 50 coins.
		assertTrue(run.shows(Tools.getString("level", 1)));
		assertTrue(run.shows("frame_" + card.getCategory()));
		assertTrue(run.shows(Tools.getString(card.getCategory()).toUpperCase()));
		assertTrue(run.shows("50"));
		String letters = missing(card);
		// Level 1 gives no letters, so every non-space character is still to place.
		assertEquals(card.answer.replace(" ", "").length(), letters.length());

		String wrong = new StringBuilder(letters).reverse().toString();
		// One wrong letter occupies box 0, and tapping that box sends the letter back, leaving the
		// box available again.
		place(wrong.substring(0, 1));
		assertEquals(BoxType.OCCUPIED, box(0).type);
		run.tap(((Group) actor("group_on_0")).getChild(0));
		assertEquals(BoxType.AVAILABLE, box(0).type);

		// Filling the boxes with the reversed letters gives the incorrect state.
		place(wrong);
		assertTrue(run.shows("incorrect"));
		// While the wrong answer is shown, the letter power-up does not open its modal.
		run.tap("btn_power_up_letter");
		assertFalse(run.shows(Tools.getString("power_up_bomb_title").toUpperCase()));
		Map<String, String> stats = run.server.hash("count:card:" + card.id);
		// The card's view counter reaches 1 on the server within a limit of 5, with no guessed
		// count yet.
		assertTrue(run.waitUntil(() -> "1".equals(run.server.hash("count:card:" + card.id).get("view")), 5));
		assertNull(stats.get("guessed"));
		// Tapping every box clears the wrong letters before the right ones go in.
		for (int i = 0; i < card.answer.length(); i++)
			run.tap(((Group) actor("group_on_" + i)).getChild(0));

		place(letters);
		assertTrue(run.shows("correct"));
		// A right answer moves to level 2 and pays 10 coins, taking them from 50 to 60. The server
		// then counts one guess and a second view.
		assertEquals(2, Tools.getCurrentLevel());
		assertEquals(60, Tools.getCurrentCoins());
		assertTrue(run.waitUntil(() -> "1".equals(run.server.hash("count:card:" + card.id).get("guessed")), 5));
		assertEquals("2", run.server.hash("count:card:" + card.id).get("view"));
		// After 3 seconds the screen shows the new total of 60 and the +10 reward.
		run.waitSeconds(3);
		assertTrue(run.shows("60"));
		assertTrue(run.shows("+10"));

		run.tap(Tools.getString("continue").toUpperCase());
		run.waitSeconds(1.5f);
		assertTrue(run.shows(Tools.getString("level", 2)));
		assertFalse(run.shows("correct"));
	}

	@Test
	public void withAdsEveryThirdLevelShowsAnInterstitialBeforeTheNextCard() throws Exception {
		// Solving level 2 leads to level 3, where continue first opens AdActivity. The continue
		// button stays on screen until the ad returns.
		play(2, 50, false);
		solve();
		run.waitSeconds(3);
		run.tap(Tools.getString("continue").toUpperCase());
		assertEquals(AdActivity.class.getName(), run.left.getComponent().getClassName());
		assertTrue(run.shows(Tools.getString("continue").toUpperCase()));
		run.comeBack(Activity.RESULT_CANCELED);
		run.waitSeconds(1.5f);
		assertTrue(run.shows(Tools.getString("level", 3)));
		assertFalse(run.shows(Tools.getString("continue").toUpperCase()));
	}

	@Test
	public void afterRemovingAdsNoInterstitialShows() throws Exception {
		play(2, 50, true);
		solve();
		run.waitSeconds(3);
		run.tap(Tools.getString("continue").toUpperCase());
		// With ads removed, neither continue nor back from gameplay starts another activity, and
		// back goes straight to the lobby.
		assertNull(run.left);
		run.waitSeconds(1.5f);
		assertTrue(run.shows(Tools.getString("level", 3)));
		run.back();
		assertNull(run.left);
		assertTrue(run.screen() instanceof LobbyScreen);
	}

	@Test
	public void powerUpsChargeTheirPriceAndTheRevealedLetterStays() throws Exception {
		play();
		String ok = Tools.getString("ok").toUpperCase();
		run.tap("btn_power_up_letter");
		assertTrue(run.shows(Tools.getString("power_up_bomb_title").toUpperCase()));
		run.tap(ok);
		// The bomb costs 20 coins, taking them from 50 to 30, and makes one box SOLID with the
		// answer's letter at that index.
		assertEquals(30, Tools.getCurrentCoins());
		// The revealed index is stored in prefs_game_letters after a leading character.
		int revealed = Integer.parseInt(Tools.getPreference("prefs_game_letters").substring(1));
		assertEquals(BoxType.SOLID, box(revealed).type);
		assertEquals(String.valueOf(card().answer.charAt(revealed)), box(revealed).letter);

		leave(() -> run.tap("btn_abandon"));
		assertTrue(run.screen() instanceof LobbyScreen);
		enter();
		// The revealed box is still SOLID after leaving the card and entering it again.
		assertEquals(BoxType.SOLID, box(revealed).type);

		Card card = card();
		run.tap("btn_power_up_tag");
		run.tap(ok);
		run.waitSeconds(1);
		// Tag 0 is the category, so the first purchase shows tag 1 and the second adds tag 2 after
		// a slash.
		assertTrue(run.shows(card.tags.get(1).toUpperCase()));
		run.tap("btn_power_up_tag");
		run.tap(ok);
		run.waitSeconds(1);
		assertTrue(run.shows(card.tags.get(1).toUpperCase() + " / " + card.tags.get(2).toUpperCase()));
		// Two tag purchases at 10 coins each take the total from 30 to 10.
		assertEquals(10, Tools.getCurrentCoins());
		run.tap("btn_power_up_tag");
		// With no tags left, the third tap only shows a message. The 20-coin bomb is then refused
		// at 10 coins without any charge.
		assertTrue(run.shows(Tools.getString("power_up_tags_no_more")));
		run.tap("btn_power_up_letter");
		assertTrue(run.shows(Tools.getString("power_up_no_coins")));
		assertEquals(10, Tools.getCurrentCoins());
	}

	@Test
	public void theAnswerPowerUpFillsEveryBoxAndLevelsUpWithoutTheReward() throws Exception {
		play(5, 100, false);
		Card card = card();
		run.tap("btn_power_up_card");
		run.tap(Tools.getString("ok").toUpperCase());
		// The answer power-up costs 60, taking the coins from 100 to 40. The wait allows 0.3
		// seconds per answer character plus 5 seconds for the reveal to finish.
		assertEquals(40, Tools.getCurrentCoins());
		run.waitSeconds(0.3f * card.answer.length() + 5);
		// Blank boxes are skipped; every other box must hold its answer letter, compared in upper
		// case.
		for (int i = 0; i < card.answer.length(); i++)
			if (box(i) != null && box(i).type != BoxType.BLANK)
				assertEquals(String.valueOf(card.answer.charAt(i)), box(i).letter.toUpperCase());
		// The level still rises, to 6, but no +10 reward is shown.
		assertEquals(6, Tools.getCurrentLevel());
		assertTrue(run.shows(Tools.getString("continue").toUpperCase()));
		assertFalse(run.shows("+10"));
	}

	@Test
	public void shareAsksForStorageFirstThenOpensTheChooser() throws Exception {
		play();
		run.tap("btn_share");
		// The first share tap asks for permission with request code 22222 instead of sharing.
		assertEquals(22222, shadowOf(run.activity).getLastRequestedPermission().requestCode);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, run.left.getAction());
		run.comeBack(Activity.RESULT_OK);

		run.tap("btn_share");
		// Once permission is granted, the second tap opens a chooser that wraps a send intent with
		// a subject, a category-specific body and an attached stream.
		assertEquals(Intent.ACTION_CHOOSER, run.left.getAction());
		Intent share = run.left.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Tools.getString("share_subject"), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Tools.getString("share_body", Tools.getString(card().getCategory())), share.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		run.comeBack(Activity.RESULT_OK);
		// A RESULT_OK answer to the chooser sets Constants.SHARE_COMPLETED.
		assertTrue(Constants.SHARE_COMPLETED);
	}

	@Test
	public void theReportModalSendsOrCancels() throws Exception {
		play();
		solve();
		run.waitSeconds(3);
		run.tap("btn_report");
		String title = Tools.getString("add_comment_title").toUpperCase();
		assertTrue(run.shows(title));
		// The dislike toggle switches from its off image to its on image, and cancel closes the
		// modal.
		run.tap("dislike_off");
		assertTrue(run.shows("dislike_on"));
		run.tap(Tools.getString("cancel").toUpperCase());
		assertFalse(run.shows(title));

		run.tap("btn_report");
		// Send closes the modal and shows the success message.
		run.tap(Tools.getString("send").toUpperCase());
		assertFalse(run.shows(title));
		assertTrue(run.shows(Tools.getString("card_opinion_success")));
	}

	@Test
	public void backClosesAModalFirstAndTheCoinBadgeOpensTheMarket() throws Exception {
		play();
		run.tap("btn_power_up_letter");
		// Back closes the open power-up modal and keeps the gameplay screen.
		run.back();
		assertFalse(run.shows(Tools.getString("power_up_bomb_title").toUpperCase()));
		assertTrue(run.screen() instanceof GameplayScreen);

		run.tap("coins_base");
		assertTrue(run.screen() instanceof MarketScreen);
		// Coins changed while in the market are shown once back returns to gameplay.
		Tools.savePreference("prefs_game_coins", 250);
		run.back();
		assertTrue(run.screen() instanceof GameplayScreen);
		assertTrue(run.shows("250"));

		// Without the ads purchase, back from gameplay opens an interstitial, and after it is
		// cancelled the lobby shows.
		run.back();
		assertEquals(AdActivity.class.getName(), run.left.getComponent().getClassName());
		run.comeBack(Activity.RESULT_CANCELED);
		assertTrue(run.screen() instanceof LobbyScreen);
	}

	@Test
	public void afterTheLastCardThePlayerStartsOverOrLeaves() throws Exception {
		// Level 53 lies past the 52 loaded cards, so the end modal opens. Yes restarts at level 1
		// with the power-ups visible.
		play(53, 50, true);
		String title = Tools.getString("modal_end_title").toUpperCase();
		assertTrue(run.shows(title));
		run.tap(Tools.getString("yes").toUpperCase());
		run.waitSeconds(1.5f);
		assertEquals(1, Tools.getCurrentLevel());
		assertTrue(run.shows(Tools.getString("level", 1)));
		assertFalse(run.shows(title));
		assertTrue(run.shows("btn_power_up_letter"));

		// Storing level 53 again and re-entering brings the modal back, and no returns to the
		// lobby.
		Tools.savePreference("prefs_game_level", 53);
		leave(() -> run.back());
		enter();
		run.tap(Tools.getString("no").toUpperCase());
		assertTrue(run.screen() instanceof LobbyScreen);
	}

	@Test
	public void articlesAndGivenLettersArePlacedAndLongAnswersTakeTwoRows() throws Exception {
		play();
		// Jumps to card 103 by storing its level and re-entering the gameplay screen.
		Tools.savePreference("prefs_game_level", CardsService.getCardById(103).level);
		leave(() -> run.tap("btn_abandon"));
		enter();
		Card card = card();
		assertEquals("LA BELLA Y LA BESTIA", card.answer);
		// The leading article LA gets no box, and B at index 3 is given as SOLID.
		assertNull(box(0));
		assertEquals(BoxType.SOLID, box(3).type);
		assertEquals("ELLABESTIA", missing(card));
		// Box 3 has a smaller screen y than box 14, which puts BELLA and BESTIA on different rows.
		assertTrue(run.screenRect(actor("group_on_3"))[1] < run.screenRect(actor("group_on_14"))[1]);
		solve();
		assertTrue(run.shows("correct"));
	}
}
