/*
 * Builds a vertically scrolling market grid with one tile per Market constant, laid out three per
 * row. The constructor puts a ScrollPane on the stage from y = 0 up to the header, and each
 * update() clears and refills its inner table. Tapping a tile's background passes that Market to
 * the public callback, which must be set before the first tap. The stage must already contain an
 * actor named "label_header", because the constructor reads its Y.
 */
package com.lordalin.adivinapp.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lordalin.adivinapp.enums.Market;
import com.lordalin.adivinapp.utils.AssetsHandler;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.Tools;

public class GridMarketList
{
	private Stage mStage;
	
	public Callback<Object> callback;
	
	private Table mTable;
	private ScrollPane mPanel;
	
	public GridMarketList(Stage pStage)
	{
		mStage = pStage;
		
		/*
		 * We will use the Header label to make a division between Panel Size and Top as 
		 * the connecting point.
		 */
		Group header = mStage.getRoot().findActor("label_header");
		final float mInitPaneY = 0f;
		// The panel height is the header's Y minus 110 scaled pixels, since the pane starts at
		// zero. For example, a header at 1200 and a scaled gap of 110 give a height of 1090.
		final float mFinalPaneY = header.getY() - mInitPaneY - Tools.getScreenPixels(110f);
		mTable = new Table();
		mTable.align(Align.top | Align.center);
		mTable.padTop(Tools.getScreenPixels(40f));
			
		ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
		// The borders of the nine patches are 3 pixels for the track and 5 pixels for the knob, so
		// only the middle stretches.
		NinePatch nPatch = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y")), 3, 3, 3, 3);
		NinePatch nPatchKnob = new NinePatch(new TextureRegion(AssetsHandler.getInstance().findRegion("scroll_y_knob")), 5, 5, 5, 5);
		style.vScroll = new NinePatchDrawable(nPatch);
		style.vScrollKnob = new NinePatchDrawable(nPatchKnob);
		
		// Make the Panel on top of all to capture the input events.
		mPanel = new ScrollPane(mTable, style);
		// The pane is added before setZIndex, because scene2d ignores a z-index on an actor that
		// has no parent yet.
		mStage.addActor(mPanel);
		// Only horizontal scrolling is turned off, so the grid scrolls vertically.
		mPanel.setScrollingDisabled(true, false);
		mPanel.setFadeScrollBars(true);
		mPanel.setBounds(0, mInitPaneY, mStage.getWidth(), mFinalPaneY);
		mPanel.setZIndex(50); // Mid Layer Z Index
	}
	
	/**
	 * Rebuilds the market grid.
	 */
	public void update()
	{
		// reset() also clears the table's alignment and padding, so both are set again on the next
		// lines.
		mTable.reset();
		mTable.align(Align.top | Align.center);
		mTable.padTop(Tools.getScreenPixels(40f));

		// Configure some internal variables to handle custom Grid.
		int rows = 1;
		float posY = mPanel.getY();
		float posX = 0f;
		float padding = Tools.getScreenPixels(30f);
		
		BitmapFont bmpFont = AssetsHandler.getInstance().findBitmapFont("dimbo_regular_55");
		Label.LabelStyle style = new Label.LabelStyle(bmpFont, Color.WHITE);
		Label.LabelStyle stylePink = new Label.LabelStyle(bmpFont, new Color(253f/255f, 91f/255f, 148f/255f, 1f));
		Label.LabelStyle stylePurple = new Label.LabelStyle(bmpFont, new Color(157f/255f, 49f/255f, 138f/255f, 1f));
		Label.LabelStyle styleBlack = new Label.LabelStyle(bmpFont, Color.BLACK);
		/**
		 * Each Row will have 3 Columns, so it will be displayed as:
		 * -------------
		 * X----X----X	 
		 * X----X----X
		 * X----X----X
		 */
		for (final Market market : Market.values())
		{
			String regionName = "";
			String suffix = "";
			// The first matching substring of the enum name picks the artwork. Only the coin and
			// power-up branches set a suffix, and the header text below uses it.
			if (market.toString().contains("COINS"))
			{
				regionName = "base_coins";
				suffix = Tools.getString("coins");
			}
			else if (market.toString().contains("POWER_UP"))
			{
				regionName = "base_power_ups";
				suffix = Tools.getString("power_ups");
			}
			else if (market.toString().contains("ADS"))
				regionName = "base_ads";
			
			else if (market.toString().contains("VIDEO_REWARD"))
				regionName = "base_video";
			
			else if (market.toString().contains("FRIENDS_REWARD"))
				regionName = "base_friends";
			
			else if (market.toString().contains("FACTORY_REWARD"))
				regionName = "base_factory";
			
			// Background of the button.
			ImageButton imageBkg = new ImageButton(
					new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(regionName)), 
					new TextureRegionDrawable(AssetsHandler.getInstance().findRegion(regionName + "_over"))); 
			// The button shows the region when up and the region plus "_over" when pressed.
			imageBkg.setPosition(0f, 0f);
			
			// The price label is bottom-aligned in bounds raised by 20 scaled pixels. For power-up
			// offers its text is replaced with the price cast to int plus the coins word, so a
			// price of 25.5 shows as 25. It ignores touches so that taps reach the background
			// button.
			Label label = new Label("u$d " + market.price, style);
			label.setWrap(true);
			label.setAlignment(Align.bottom);
			label.setTouchable(Touchable.disabled);
			label.setBounds(Tools.getScreenPixels(0f), Tools.getScreenPixels(20f), imageBkg.getWidth(), imageBkg.getHeight());
			
			// For POWER UPS, we must display in coins, not dollars.
			if (market.toString().contains("POWER_UP"))
				label.setText((int)market.price + " " + Tools.getString("coins"));
			
			// Group properly so everything is on place.
			Group g = new Group();
			// The group is as large as the background, so all child offsets below are relative to
			// the tile's lower-left corner.
			g.setBounds(posX, posY, imageBkg.getWidth(), imageBkg.getHeight());
			g.addActor(imageBkg);
			
			// Add extra Header label if it is a reward type.
			if ("base_ads".equals(regionName))
			{
				// This is the pink header of the ads tile. It is added before the price label, so
				// the price is drawn on top.
				Label labelAds = new Label(Tools.getString("ads_gone"), stylePink);
				labelAds.setWrap(true);
				labelAds.setAlignment(Align.center);
				labelAds.setTouchable(Touchable.disabled);
				labelAds.setBounds(Tools.getScreenPixels(0f), -Tools.getScreenPixels(35f), imageBkg.getWidth(), imageBkg.getHeight());
				g.addActor(labelAds);
				g.addActor(label);
			}
			else if ("base_video".equals(regionName))
			{
				// The header is inset 40 scaled pixels on each side, which is why the width is
				// reduced by 80.
				Label labelAds = new Label(Tools.getString("video_reward", Market.VIDEO_REWARD.total), styleBlack);
				labelAds.setWrap(true);
				labelAds.setAlignment(Align.center);
				labelAds.setTouchable(Touchable.disabled);
				labelAds.setBounds(Tools.getScreenPixels(40f), -Tools.getScreenPixels(65f), imageBkg.getWidth() - Tools.getScreenPixels(80f), imageBkg.getHeight());
				g.addActor(labelAds);
				
				Label labelFree = new Label(Tools.getString("free"), style);
				labelFree.setWrap(true);
				labelFree.setAlignment(Align.topLeft);
				labelFree.setTouchable(Touchable.disabled);
				labelFree.setBounds(Tools.getScreenPixels(285f), Tools.getScreenPixels(-90f), imageBkg.getWidth(), imageBkg.getHeight());
				// The "free" badge sits in its own group, so the 40 degree rotation and 0.8 scale
				// turn it around that group's origin and not around the tile.
				Group lblContainer = new Group();
				lblContainer.addActor(labelFree);
				lblContainer.rotateBy(40f);
				lblContainer.setScale(0.8f);
				g.addActor(lblContainer);
			}
			else if ("base_friends".equals(regionName))
			{
				// Once the friend reward preference is set, this tile is skipped before it is
				// added and before rows is incremented. The tiles that follow then move up to fill
				// the gap.
				if (Tools.getPreference("prefs_friend_reward", false))
					continue;
				
				Label labelAds = new Label(Tools.getString("friends_reward"), style);
				labelAds.setWrap(true);
				labelAds.setAlignment(Align.center);
				labelAds.setTouchable(Touchable.disabled);
				labelAds.setBounds(Tools.getScreenPixels(40f), -Tools.getScreenPixels(65f), imageBkg.getWidth() - Tools.getScreenPixels(80f), imageBkg.getHeight());
				g.addActor(labelAds);
				
				Label labelFree = new Label(Tools.getString("free"), style);
				labelFree.setWrap(true);
				labelFree.setAlignment(Align.topLeft);
				labelFree.setTouchable(Touchable.disabled);
				labelFree.setBounds(Tools.getScreenPixels(285f), Tools.getScreenPixels(-90f), imageBkg.getWidth(), imageBkg.getHeight());
				Group lblContainer = new Group();
				lblContainer.addActor(labelFree);
				lblContainer.rotateBy(40f);
				lblContainer.setScale(0.8f);
				g.addActor(lblContainer);
			}
			else if ("base_factory".equals(regionName))
			{
				Label labelAds = new Label(Tools.getString("factory_reward"), stylePurple);
				labelAds.setWrap(true);
				labelAds.setAlignment(Align.center);
				labelAds.setTouchable(Touchable.disabled);
				labelAds.setBounds(Tools.getScreenPixels(40f), -Tools.getScreenPixels(65f), imageBkg.getWidth() - Tools.getScreenPixels(80f), imageBkg.getHeight());
				g.addActor(labelAds);
				
				Label labelFree = new Label(Tools.getString("free"), style);
				labelFree.setWrap(true);
				labelFree.setAlignment(Align.topLeft);
				labelFree.setTouchable(Touchable.disabled);
				labelFree.setBounds(Tools.getScreenPixels(285f), Tools.getScreenPixels(-90f), imageBkg.getWidth(), imageBkg.getHeight());
				Group lblContainer = new Group();
				lblContainer.addActor(labelFree);
				lblContainer.rotateBy(40f);
				lblContainer.setScale(0.8f);
				g.addActor(lblContainer);
			}
			else
			{
				// The fallback branch covers coins, power-ups and any other name. Its header joins
				// the total with the suffix chosen above.
				Label labelHeader = new Label(market.total + " " + suffix, style);
				labelHeader.setWrap(true);
				labelHeader.setAlignment(Align.top);
				labelHeader.setTouchable(Touchable.disabled);
				labelHeader.setBounds(Tools.getScreenPixels(0f), -Tools.getScreenPixels(15f), imageBkg.getWidth(), imageBkg.getHeight());
				g.addActor(labelHeader);
				
				// The image region is "mkt_" plus the lowercased enum name; for example, a
				// constant COINS_X looks up "mkt_coins_x".
				String name = "mkt_" + market.toString().toLowerCase();
				Image mktImage = new Image(AssetsHandler.getInstance().findRegion(name));
				// The offer image is centered on the background.
				mktImage.setPosition(
						imageBkg.getWidth()/2 - mktImage.getWidth()/2, 
						imageBkg.getHeight()/2 - mktImage.getHeight()/2 - Tools.getScreenPixels(0f));
				mktImage.setTouchable(Touchable.disabled);
				g.addActor(mktImage);
				g.addActor(label);
			}
			
			// Special Discount Bubble.
			if (market.discount > 0)
			{
				// The discount bubble sits at the right edge and overhangs it by 15 scaled pixels.
				Image disBubble = new Image(AssetsHandler.getInstance().findRegion("discount_bubble"));
				disBubble.setPosition(
						imageBkg.getWidth() - disBubble.getWidth() + Tools.getScreenPixels(15f),
						Tools.getScreenPixels(55f));
				g.addActor(disBubble);

				Label labelDisc = new Label(market.discount + "%", style);
				labelDisc.setWrap(true);
				labelDisc.setFontScale(0.6f);
				labelDisc.setAlignment(Align.center);
				labelDisc.setTouchable(Touchable.disabled);
				// Both bubble labels take their place from the bubble's coordinates, so they must
				// be created after the bubble has been positioned.
				labelDisc.setBounds(disBubble.getX() +  Tools.getScreenPixels(0f), disBubble.getY() + Tools.getScreenPixels(20f), disBubble.getWidth(), disBubble.getHeight());
				g.addActor(labelDisc);
				Label labelOff = new Label(Tools.getString("more").toUpperCase(), style);
				labelOff.setWrap(true);
				labelOff.setFontScale(0.6f);
				labelOff.setAlignment(Align.center);
				labelOff.setTouchable(Touchable.disabled);
				labelOff.setBounds(disBubble.getX() + Tools.getScreenPixels(0f), disBubble.getY() - Tools.getScreenPixels(10f), disBubble.getWidth(), disBubble.getHeight());
				g.addActor(labelOff);
				
				// Special cases for power ups
				if (market.toString().contains("POWER_UP")) 
				{
					// Power-up tiles lift the bubble and both labels by the same 20 pixels, which
					// keeps their relative layout.
					disBubble.setY(disBubble.getY() + Tools.getScreenPixels(20f));
					labelDisc.setY(labelDisc.getY() + Tools.getScreenPixels(20f));
					labelOff.setY(labelOff.getY() + Tools.getScreenPixels(20f));
				}
			}
			
			// On Click, make the corresponding callback.
			imageBkg.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					// The listener uses the loop's final market, so each tile reports its own
					// constant.
					callback.onCallback(market);
				}
			});
			
			// rows counts the visible tiles from 1, so tiles 3, 6, 9 and so on close a row with
			// row(). The other tiles get right padding as the column gap.
			if ((rows % 3) == 0) // Go to next row
			{
				Cell c = mTable.add(g);
				c.padBottom(Tools.getScreenPixels(30f));
				mTable.row();
				posY -= g.getHeight();
				posX = 0f;
			}
			else // Go to next column
			{
				Cell c = mTable.add(g);
				c.padRight(padding);
				c.padBottom(Tools.getScreenPixels(30f));
				posX += g.getWidth();
			}
			rows++;
		}
	}
	
	/**
	 * This is the panel's fixed viewport height, not the height of the scrolled content.
	 */
	public float getHeight()
	{
		return mPanel.getHeight();
	}
	
	public float getY()
	{
		return mPanel.getY();
	}
}
