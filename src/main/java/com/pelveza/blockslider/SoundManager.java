/*
 * Keeps the music and sound on/off settings in the given Preferences, and drives the music track's
 * volume fades and the queued sound effects. onCreate must run first, since every other method
 * reads the stored prefs. fadeMusic only records the fade state; onRender, called once per frame,
 * steps the volume and plays every sound queued since the previous frame.
 */
package com.pelveza.blockslider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;

import java.util.HashSet;

public class SoundManager {
    public static final String MUSIC_PREF = "music";
    public static final String SOUND_PREF = "sound";

    private static final float MUSIC_FADE_SPEED_FAST = 0.015f;
    private static final float MUSIC_FADE_SPEED_SLOW = 0.001f;

    private static final float MUSIC_MAX_VOLUME = 0.4f;
    private static final float DISABLED_BUTTON_ALPHA = 0.5f;

    /**
     * Sounds queued by playSound for the next onRender; being a set, a sound requested several
     * times in one frame is played once.
     */
    private static final HashSet<Sound> SOUNDS = new HashSet<Sound>();

    private static Preferences prefs;

    private static float fadeSpeed;
    private static float volume;
    private static boolean fading;
    private static boolean fadeIn;

    /**
     * Writes true for each setting that is absent and flushes, so later reads without a default
     * find a stored value.
     */
    public static void onCreate(Preferences prefs) {
        SoundManager.prefs = prefs;
        prefs.putBoolean(MUSIC_PREF, prefs.getBoolean(MUSIC_PREF, true));
        prefs.putBoolean(SOUND_PREF, prefs.getBoolean(SOUND_PREF, true));
        prefs.flush();
    }

    public static void onRender() {
        if(fading) {
            // Each frame adds fadeSpeed while the volume is below MUSIC_MAX_VOLUME: at the slow
            // 0.001 that takes about 400 frames, at the fast 0.015 about 27.
            if(fadeIn && volume < MUSIC_MAX_VOLUME) {
                volume += fadeSpeed;
                Assets.musicAudio.setVolume(volume);
            } else if(!fadeIn) {
                // Clamping at zero makes the following frame take the stop branch.
                if(volume > 0f) {
                    volume = Math.max(0f, volume - fadeSpeed);
                    Assets.musicAudio.setVolume(volume);
                } else {
                    // A fade-out ends by stopping the track once the volume is at zero.
                    Assets.musicAudio.stop();
                    fading = false;
                }
            } else {
                fading = false;
            }
        }

        for(Sound sound: SOUNDS) {
            sound.play();
        }
        SOUNDS.clear();
    }

    /**
     * The track always starts at zero volume; with music off it keeps playing silently until
     * toggleMusic fades it in.
     */
    public static void onTitleScreen() {
        Assets.musicAudio.setVolume(0f);
        Assets.musicAudio.play();

        if(prefs.getBoolean(MUSIC_PREF)) {
            fadeMusic(true, MUSIC_FADE_SPEED_SLOW);
        }
    }

    public static void initButtons(BaseActor musicButton, BaseActor soundButton) {
        setButtonAlpha(musicButton, prefs.getBoolean(MUSIC_PREF));
        setButtonAlpha(soundButton, prefs.getBoolean(SOUND_PREF));
    }

    public static void toggleMusic(BaseActor button) {
        boolean setting = togglePref(button, MUSIC_PREF);

        if(setting) {
            Assets.musicAudio.play();
        }
        fadeMusic(setting, MUSIC_FADE_SPEED_FAST);
    }

    /**
     * The four effects are stopped whichever way the setting flips.
     */
    public static void toggleSound(BaseActor button) {
        togglePref(button, SOUND_PREF);
        Assets.buttonUp.stop();
        Assets.buttonDown.stop();
        Assets.success.stop();
        Assets.wallHit.stop();
    }

    public static void playSound(Sound sound) {
        // Queued only while the sound setting is on; otherwise the request is dropped.
        if(Gdx.app.getPreferences("bloq").getBoolean(SOUND_PREF)) {
            SOUNDS.add(sound);
        }
    }

    private static boolean togglePref(BaseActor button, String pref) {
        boolean newValue = !prefs.getBoolean(pref);
        setButtonAlpha(button, newValue);
        prefs.putBoolean(pref, newValue);

        prefs.flush();
        return newValue;
    }

    /**
     * Disabled buttons are drawn at alpha 0.5, enabled ones fully opaque.
     */
    private static void setButtonAlpha(BaseActor button, boolean enabled) {
        button.setFadeAlpha(1f);
        button.getColor().a = enabled? 1f: DISABLED_BUTTON_ALPHA;
    }

    private static void fadeMusic(boolean in, float speed) {
        fadeIn = in;
        fadeSpeed = speed;
        fading = true;
    }
}
