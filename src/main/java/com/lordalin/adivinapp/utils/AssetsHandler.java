/*
 * Holds one libGDX AssetManager behind a lazily created static instance, queues the game's
 * atlases, fonts, sounds and music, and looks up what has loaded. Atlas and font paths are built
 * from Tools.getDefFolder(), so lookups resolve against whatever folder it returns at call time.
 * Region lookups scan each loaded texture atlas in the manager's asset order and return the first
 * match. A separate string-keyed map caches arbitrary image objects.
 */
package com.lordalin.adivinapp.utils;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

public class AssetsHandler {

    /**
     * getInstance creates it lazily without locking, so the first call has to happen on a single
     * thread.
     */
    public static AssetsHandler instance = null;
    public AssetManager assetManager;
    private BitmapFontLoader.BitmapFontParameter mFontParam;
    public Map<String, BitmapFont> fontsCache;
    /**
     * Created by loadGenericAssets or by the first putImage; getImage and areRegLoaded throw
     * NullPointerException if called before either.
     */
    public Map<String, Object> imagesCache;


    public static AssetsHandler getInstance() {
        if (instance == null) {
            instance = new AssetsHandler();
        }
        return instance;
    }

    public AssetsHandler() {
        assetManager = new AssetManager();
    }

    /**
     * Only queues assets; none can be fetched until the manager's update or finishLoading
     * completes them, and nothing in this class drives that. It also replaces imagesCache with an
     * empty map, so anything cached before is dropped.
     */
    public void loadGenericAssets() {
        imagesCache = new HashMap<String, Object>();

        //Loading atlases
        assetManager.load("gfx/" + Tools.getDefFolder() + "commons.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "lobby.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "gameplay.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "gameplay_extra.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "modals.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "background-1.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "background-2.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "loading.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "login.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "lobby.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "factory.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "market.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "help.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "frames.atlas", TextureAtlas.class);
        assetManager.load("gfx/" + Tools.getDefFolder() + "frames-2.atlas", TextureAtlas.class);

        //Font assets
        mFontParam = new BitmapFontLoader.BitmapFontParameter();
        // Linear filtering when fonts shrink or grow, so they scale smoothly; all four fonts share
        // this one parameter object.
        mFontParam.minFilter = Texture.TextureFilter.Linear;
        mFontParam.magFilter = Texture.TextureFilter.Linear;
        assetManager.load("fnt/" + Tools.getDefFolder() + "dimbo_regular_100.fnt", BitmapFont.class, mFontParam);
        assetManager.load("fnt/" + Tools.getDefFolder() + "dimbo_regular_55.fnt", BitmapFont.class, mFontParam);
        assetManager.load("fnt/" + Tools.getDefFolder() + "swiss_40.fnt", BitmapFont.class, mFontParam);
        assetManager.load("fnt/" + Tools.getDefFolder() + "swiss_bold_40.fnt", BitmapFont.class, mFontParam);


        // Sounds and music come from fixed folders with no getDefFolder part.
        assetManager.load("sfx/generic_click.mp3", Sound.class);
        assetManager.load("sfx/menu_click.mp3", Sound.class);
        assetManager.load("sfx/coins.mp3", Sound.class);
        assetManager.load("sfx/correct.mp3", Sound.class);
        assetManager.load("sfx/new_tag.mp3", Sound.class);
        assetManager.load("sfx/wrong.mp3", Sound.class);
        assetManager.load("sfx/bomb.mp3", Sound.class);
        assetManager.load("sfx/winner.mp3", Sound.class);
        assetManager.load("sfx/loser.mp3", Sound.class);
        assetManager.load("sfx/tap_in.wav", Sound.class);
        assetManager.load("sfx/tap_out.wav", Sound.class);

        assetManager.load("mfx/menu_theme.mp3", Music.class);
    }

    public BitmapFont findBitmapFont(String name) {
        // name is the file stem, for example dimbo_regular_55; get throws if that font has not
        // finished loading.
        return (BitmapFont) assetManager.get("fnt/" + Tools.getDefFolder() + name + ".fnt");
    }

    public boolean areCardsLoaded() {
        // Cards count as loaded once this one text asset under the current folder has loaded.
        return assetManager.isLoaded("gfx/" + Tools.getDefFolder() + "cards_swords.txt");
    }

    public Object getImage(String key) {
        // Null for a missing key and also for a key mapped to null.
        return imagesCache.containsKey(key) ? imagesCache.get(key) : null;
    }

    public void putImage(String key, Object object) {
        if (imagesCache == null) {
            imagesCache = new HashMap<String, Object>();
        }
        imagesCache.put(key, object);
    }

    public boolean areRegLoaded() {
        // True once a non-null object is cached under the region_atlas key.
        return (imagesCache.get("region_atlas") != null);
    }

    public TextureAtlas.AtlasRegion findRegion(final String pKeyRegion) {
        final Array<String> assetNames = assetManager.getAssetNames();
        TextureAtlas textureAtlas;
        TextureAtlas.AtlasRegion result = null;

        // Follows the order of getAssetNames, so when several atlases share a region name, the
        // first one in that order wins.
        for (String assetName : assetNames) {
            if (assetManager.getAssetType(assetName) != TextureAtlas.class) {
                continue;
            }
            textureAtlas = assetManager.get(assetName, TextureAtlas.class);

            result = textureAtlas.findRegion(pKeyRegion);

            if (result != null)
                return result;
        }

        return null;
    }

    public Array<TextureAtlas.AtlasRegion> findRegions(final String pKeyRegion) {
        final Array<String> assetNames = assetManager.getAssetNames();
        TextureAtlas textureAtlas;
        Array<TextureAtlas.AtlasRegion> result = null;
        for (String assetName : assetNames) {
            if (assetManager.getAssetType(assetName) != TextureAtlas.class) {
                continue;
            }
            textureAtlas = assetManager.get(assetName, TextureAtlas.class);

            // findRegions gives an empty array, not null, when the atlas lacks the name, so the
            // size check decides whether to keep searching.
            result = textureAtlas.findRegions(pKeyRegion);

            if (result.size > 0) {
                return result;
            }
        }
        //There is no region with the specified key
        return null;
    }

    public void dispose() {
        // Disposes every loaded asset but, unlike clear, keeps the instance and the manager
        // reference.
        assetManager.dispose();
    }

    public void clear() {
        // Disposes the singleton's manager and then drops both references, so the next
        // getInstance() starts from a fresh AssetManager.
        getInstance().assetManager.dispose();
        assetManager = null;
        instance = null;
    }
}
