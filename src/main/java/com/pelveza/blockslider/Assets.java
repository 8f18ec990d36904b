/*
 * Loads the game's texture regions, fonts, sounds and music into static fields so any class can
 * reach them without passing references around. load() must run before any field is read, because
 * each field is null until then. It opens one texture atlas and looks up named regions in it, then
 * creates fonts and audio from internal files. unload() disposes the atlas, fonts, sounds and
 * music. The region fields need no disposal of their own because they share the atlas texture.
 */
package com.pelveza.blockslider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

public class Assets {
    public static final String TAG = "bloq";
    public static final Color RED = Color.RED;
    public static final Color GREEN = Color.GREEN;
    public static final Color BLUE = Color.BLUE;
    /**
     * Single atlas backing every AtlasRegion field below, so disposing it in unload() invalidates
     * all of them at once.
     */
    public static TextureAtlas atlas;

    public static AtlasRegion title;

    public static AtlasRegion redSlidingBlock;
    public static AtlasRegion blueSlidingBlock;
    public static AtlasRegion greenSlidingBlock;

    public static AtlasRegion redTargetBlock;
    public static AtlasRegion blueTargetBlock;
    public static AtlasRegion greenTargetBlock;

    public static AtlasRegion wallBlock;
    public static AtlasRegion stickyBlock;

    public static AtlasRegion restart;
    public static AtlasRegion restartOutline;
    public static AtlasRegion back;
    public static AtlasRegion play;
    public static AtlasRegion sound;
    public static AtlasRegion music;
    public static AtlasRegion vignette;
    public static AtlasRegion hand;
    public static AtlasRegion pixel;
    public static AtlasRegion store;
    public static AtlasRegion ads;
    public static AtlasRegion lock;
    public static AtlasRegion skip;
    public static AtlasRegion facebook;
    public static AtlasRegion skipToken;
    public static AtlasRegion playGames;

    public static AtlasRegion redSlidingBlockBlur;
    public static AtlasRegion blueSlidingBlockBlur;
    public static AtlasRegion greenSlidingBlockBlur;

    public static AtlasRegion redTargetBlockBlur;
    public static AtlasRegion blueTargetBlockBlur;
    public static AtlasRegion greenTargetBlockBlur;

    public static AtlasRegion wallBlockBlur;
    public static AtlasRegion stickyBlockBlur;

    public static AtlasRegion logo;
    public static AtlasRegion logoText;

    public static AtlasRegion error;
    public static AtlasRegion code;

    public static BitmapFont smallFontWhite;
    public static BitmapFont smallFontBlack;
    public static BitmapFont largeFont;

    public static Sound buttonDown;
    public static Sound buttonUp;
    public static Sound success;
    public static Sound wallHit;

    public static Music musicAudio;
    public static boolean musicOn;

    /**
     * Needs the libGDX application running, since the atlas, fonts and audio use the graphics and
     * audio backends; pair each call with one unload() so no earlier set of native objects is left
     * undisposed.
     */
    public static void load() {
        // Internal file handles read from the application's bundled assets, not from external
        // storage.
        atlas = new TextureAtlas(Gdx.files.internal("texture_pack.atlas"));

        // Textures
        title = atlas.findRegion("title");

        // findRegion returns null for a name not in the pack, so a misspelled name leaves that
        // field null here instead of failing at load time.
        redSlidingBlock = atlas.findRegion("slide_red");
        blueSlidingBlock = atlas.findRegion("slide_blue");
        greenSlidingBlock = atlas.findRegion("slide_green");

        redTargetBlock = atlas.findRegion("target_red");
        blueTargetBlock = atlas.findRegion("target_blue");
        greenTargetBlock = atlas.findRegion("target_green");

        wallBlock = atlas.findRegion("wall");
        stickyBlock = atlas.findRegion("sticky");

        restart = atlas.findRegion("restart");
        restartOutline = atlas.findRegion("restart_outline");
        back = atlas.findRegion("back");
        play = atlas.findRegion("play");
        sound = atlas.findRegion("sound");
        music = atlas.findRegion("music");
        vignette = atlas.findRegion("vignette");
        hand = atlas.findRegion("hand");
        pixel = atlas.findRegion("pixel");
        store = atlas.findRegion("store");
        ads = atlas.findRegion("ads");
        lock = atlas.findRegion("lock");
        skip = atlas.findRegion("skip");
        facebook = atlas.findRegion("facebook");
        skipToken = atlas.findRegion("skip_token");
        playGames = atlas.findRegion("play_games");

        redSlidingBlockBlur = atlas.findRegion("slide_red_blur");
        blueSlidingBlockBlur = atlas.findRegion("slide_blue_blur");
        greenSlidingBlockBlur = atlas.findRegion("slide_green_blur");

        redTargetBlockBlur = atlas.findRegion("target_red_blur");
        blueTargetBlockBlur = atlas.findRegion("target_blue_blur");
        greenTargetBlockBlur = atlas.findRegion("target_green_blur");

        wallBlockBlur = atlas.findRegion("wall_blur");
        stickyBlockBlur = atlas.findRegion("sticky_blur");

        logo = atlas.findRegion("logo");
        logoText = atlas.findRegion("logo_text");

        error = atlas.findRegion("error");
        code = atlas.findRegion("code");

        // Fonts
        smallFontWhite = new BitmapFont(Gdx.files.internal("small_font_white.fnt"));
        // Fonts load from their own .fnt files rather than from the atlas, so unload() disposes
        // them too.
        smallFontBlack = new BitmapFont(Gdx.files.internal("small_font_black.fnt"));
        largeFont = new BitmapFont(Gdx.files.internal("large_font.fnt"));

        // Audio
        buttonDown = Gdx.audio.newSound(Gdx.files.internal("buttonDown.mp3"));
        // Sound loads the whole clip into memory, which suits these short effects that may be
        // replayed rapidly.
        buttonUp = Gdx.audio.newSound(Gdx.files.internal("buttonUp.mp3"));
        success = Gdx.audio.newSound(Gdx.files.internal("success.mp3"));
        wallHit = Gdx.audio.newSound(Gdx.files.internal("wallHit.mp3"));

        // Music streams from the file instead of loading it whole; this one shared instance is
        // what any play or pause call elsewhere acts on.
        musicAudio = Gdx.audio.newMusic(Gdx.files.internal("music.mp3"));
        // Set once here so the track restarts at its end without callers re-triggering it.
        musicAudio.setLooping(true);
    }

    /**
     * After this runs, every field still refers to a disposed object, so load() must run again
     * before any asset is drawn or played.
     */
    public static void unload() {
        // Frees the texture behind all region fields, so none of them may be drawn afterwards.
        atlas.dispose();
        smallFontWhite.dispose();
        smallFontBlack.dispose();
        largeFont.dispose();

        // Audio
        musicAudio.dispose();
        buttonDown.dispose();
        buttonUp.dispose();
        success.dispose();
        wallHit.dispose();
    }

}
