/*
 * Covers the launch into the title screen and the title screen's own buttons, back key and cloud
 * sign-in merge. Tests that call launch again keep the prefs and cloud save on disk, so settings
 * and saves carry across a restart of the game.
 */
package com.pelveza.blockslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

import java.lang.reflect.Field;

public class TitleScreenTest extends GameTest {

    @Test
    public void startShowsSplashThenTitleWithMusicAndBackgroundBlocks() {
        assertTrue(game.getScreen() instanceof SplashScreen);
        frames(50);
        // Fifty frames in, the splash is still showing and no background blocks have been added.
        assertFalse("no background blocks behind the splash", game.backgroundBlocks.hasChildren());

        toTitle();
        assertTrue(game.getScreen() instanceof TitleScreen);
        // musicAudio must be a mock for verify to work, and it comes from the mocked audio.
        verify(Assets.musicAudio).play();
        assertTrue(game.backgroundBlocks.hasChildren());
    }

    @Test
    public void musicAndSoundButtonsFlipTheirSettingsWhichLastAcrossRestarts() {
        TitleScreen title = toTitle();
        BaseActor music = field(title, "musicButton");
        BaseActor sound = field(title, "soundButton");
        tap(music);
        tap(sound);
        assertFalse(game.getPreferences().getBoolean(SoundManager.MUSIC_PREF));
        assertFalse(game.getPreferences().getBoolean(SoundManager.SOUND_PREF));
        // A setting that is off shows its button at half alpha.
        assertEquals(0.5f, music.getColor().a, 0f);

        // launch keeps the prefs, so both buttons start dimmed, and one tap turns sound back on.
        launch();
        title = toTitle();
        assertEquals(0.5f, ((Actor) field(title, "musicButton")).getColor().a, 0f);
        assertEquals(0.5f, ((Actor) field(title, "soundButton")).getColor().a, 0f);
        tap((Actor) field(title, "soundButton"));
        assertTrue(game.getPreferences().getBoolean(SoundManager.SOUND_PREF));
    }

    @Test
    public void facebookShareResetsSkipsOnce() {
        TitleScreen title = toTitle();
        game.saveGameData.useSkip(game, true);
        tap((Actor) field(title, "facebookButton"));
        assertTrue(game.saveGameData.isFacebookShared());
        // The resolver answers the share with onFacebookSuccess on the next frame, which refills
        // the skips to the maximum; a second share leaves the count one short.
        assertEquals(SkipButtonActor.MAX_NUM_SKIPS, game.saveGameData.getNumSkips());

        game.saveGameData.useSkip(game, true);
        tap((Actor) field(title, "facebookButton"));
        assertEquals(SkipButtonActor.MAX_NUM_SKIPS - 1, game.saveGameData.getNumSkips());
    }

    @Test
    public void playGamesButtonReachesTheStandIn() {
        tap((Actor) field(toTitle(), "playGamesButton"));
        assertTrue(log.toString().contains("Play Games button pressed"));
    }

    @Test
    public void cloudSaveIsMergedWhenTheTitleScreenSignsIn() {
        toTitle();
        // The rest of the test relies on this unlock reaching the cloud save file as well as the
        // prefs.
        game.saveGameData.unlockLevel(game, 7, true);
        // A new install: the local prefs are gone, the cloud save is not.
        game.getPreferences().clear();
        game.getPreferences().flush();

        launch();
        // Before the title screen signs in, only the cleared prefs are loaded.
        assertFalse(game.saveGameData.isLevelUnlocked(7));
        toTitle();
        assertTrue(game.saveGameData.isLevelUnlocked(7));
        assertTrue(game.getPreferences().getBoolean("unlocked_7"));
    }

    @Test
    public void cloudSaveFromAVersionWithFewerLevelsStillMerges() throws Exception {
        // An older save is built with 20-level arrays and only level 7 unlocked, then written to
        // the file the resolver reads as the cloud save.
        SaveGameData older = new SaveGameData(game);
        for (String name : new String[] {"levelUnlocked", "levelCompleted"}) {
            Field levels = SaveGameData.class.getDeclaredField(name);
            levels.setAccessible(true);
            levels.set(older, new boolean[20]);
        }
        ((boolean[]) field(older, "levelUnlocked"))[7] = true;
        Gdx.files.external(".prefs/bloq-cloud").writeBytes(SaveGameData.serialize(older), false);

        toTitle();
        assertTrue(game.saveGameData.isLevelUnlocked(7));
        // Merging keeps level 7 and leaves level 30, beyond the older arrays, locked.
        assertFalse(game.saveGameData.isLevelUnlocked(30));
    }

    @Test
    public void aFadeGroupStaysOpaqueUntilAskedToFade() {
        FadeGroup group = new FadeGroup();
        group.act(1f);
        assertEquals(1f, group.getColor().a, 0f);
    }

    @Test
    public void codeButtonIsAbsentPastItsDeadline() {
        assertFalse(((Actor) field(toTitle(), "codeButton")).hasParent());
    }

    @Test
    public void backExitsFromTheTitleScreen() {
        toTitle();
        inputProcessor().keyUp(Keys.BACK);
        // exit is overridden in GameTest to set exited instead of stopping the application.
        assertTrue(exited);
    }
}
