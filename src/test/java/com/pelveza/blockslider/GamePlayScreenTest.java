/*
 * Plays GamePlayScreen through the same paths a player uses: swipes, arrow keys and taps on its
 * buttons, all sent through GameTest's helpers. Each test then checks the result in save data,
 * stored prefs, private screen fields read by reflection and the lines the desktop resolver logs.
 * Every test first lets the splash pass with toTitle, and levels past the first are unlocked in
 * save data before play opens them.
 */
package com.pelveza.blockslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;

public class GamePlayScreenTest extends GameTest {
    /**
     * These are screen pixels; swipe covers them in 40 ms of event time, which these tests count
     * on being a fling.
     */
    private static final int SWIPE = 300;

    /**
     * Shared by the swipe and arrow key tests, so both inputs must end the same way: level 0
     * completed, level 1 unlocked in save data and in the unlocked_1 pref, the screen on levelNum
     * 1 with new blocks, and the achievement logged.
     */
    private void assertLevel1CompletedAndLevel2Loaded(GamePlayScreen screen) {
        assertTrue(game.saveGameData.isLevelCompleted(0));
        assertTrue(game.saveGameData.isLevelUnlocked(1));
        assertTrue(game.getPreferences().getBoolean("unlocked_1"));
        assertEquals(1, (int) (Integer) field(screen, "levelNum"));
        assertFalse(screen.getMovableBlocks().isEmpty());
        assertTrue(log.toString().contains("Achievement: 1 levels completed"));
    }

    @Test
    public void swipeRightCompletesLevel1AndLoadsLevel2() {
        toTitle();
        GamePlayScreen screen = play(0);
        swipe(SWIPE, 0);
        assertLevel1CompletedAndLevel2Loaded(screen);
    }

    @Test
    public void rightArrowKeyCompletesLevel1() {
        toTitle();
        GamePlayScreen screen = play(0);
        key(Keys.RIGHT);
        assertLevel1CompletedAndLevel2Loaded(screen);
    }

    @Test
    public void upArrowMovesBlocksUpTheScreenAndRestartPutsThemBack() {
        toTitle();
        GamePlayScreen screen = play(0);
        MovableBlockActor block = screen.getMovableBlocks().iterator().next();
        // An up fling raises the block's row by one, so rows count up the screen.
        int row = block.row;
        key(Keys.UP);
        assertEquals(row + 1, block.row);

        tap((Actor) field(screen, "restartButton"));
        frames(100);
        // The block is fetched again rather than reusing the earlier actor, after 100 frames have
        // let the restart finish.
        block = screen.getMovableBlocks().iterator().next();
        assertEquals(row, block.row);
    }

    @Test
    public void lockedLevelStartsNothing() {
        toTitle();
        game.setScreen(new LevelSelectionScreen(game));
        frames(60);
        // Buttons are indexed column first, so [1][0] is level 1, which is locked on a fresh save.
        LevelSelectionButton[][] buttons = field(game.getScreen(), "levelButtons");
        assertFalse(buttons[1][0].unlocked);
        tap(buttons[1][0]);
        assertTrue(game.getScreen() instanceof LevelSelectionScreen);
    }

    @Test
    public void backButtonAndBackKeyReturnToLevelSelection() {
        toTitle();
        GamePlayScreen screen = play(0);
        tap((Actor) field(screen, "backButton"));
        assertTrue(game.getScreen() instanceof LevelSelectionScreen);

        screen = play(0);
        // Back is sent as keyUp, and 100 frames then let the change of screen finish.
        inputProcessor().keyUp(Keys.BACK);
        frames(100);
        assertTrue(game.getScreen() instanceof LevelSelectionScreen);
    }

    @Test
    public void skipSpendsASkipAndWithNoneLeftShowsTheSkipOverlay() {
        toTitle();
        game.saveGameData.unlockLevel(game, 5, true);
        GamePlayScreen screen = play(0);
        tap((Actor) field(screen, "skipButton"));
        frames(100);
        // A single skip takes the count to zero, unlocks level 1 and loads it.
        assertEquals(0, game.saveGameData.getNumSkips());
        assertTrue(game.saveGameData.isLevelUnlocked(1));
        assertEquals(1, (int) (Integer) field(screen, "levelNum"));

        tap((Actor) field(screen, "skipButton"));
        // With no skips left, the same button opens the overlay and the level stays at 1.
        assertTrue(((Group) field(screen, "skipOverlayGroup")).hasParent());
        assertEquals(1, (int) (Integer) field(screen, "levelNum"));

        // BACK closes the overlay before it leaves the screen.
        inputProcessor().keyUp(Keys.BACK);
        frames(60);
        assertFalse(((Group) field(screen, "skipOverlayGroup")).hasParent());
        assertSame(screen, game.getScreen());
    }

    @Test
    public void level16IsGatedUntilAdsAreTurnedOn() {
        toTitle();
        // play(15) taps buttons[0][3], since 15 % 5 is 0 and 15 / 5 is 3.
        game.saveGameData.unlockLevel(game, 15, true);
        GamePlayScreen screen = play(15);
        Group unlock = field(screen, "levelUnlockGroup");
        assertTrue(unlock.hasParent());
        // While the gate shows, no blocks are loaded.
        assertTrue(screen.getMovableBlocks().isEmpty());

        tap((Actor) field(screen, "adsButton"));
        frames(60);
        assertTrue(game.saveGameData.areAdsEnabled());
        assertFalse(unlock.hasParent());
        assertFalse(screen.getMovableBlocks().isEmpty());
        assertTrue(log.toString().contains("Banner ad fades in"));
    }

    @Test
    public void withAdsOnTheInterstitialClosesAndTheNextLevelLoads() {
        toTitle();
        game.saveGameData.setAdsEnabled(game, true, true);
        GamePlayScreen screen = play(0);
        key(Keys.RIGHT);
        assertTrue(log.toString().contains("Interstitial ad shown and closed"));
        // The resolver posts onInterstitialClosed, which frames runs at the start of the next
        // frame; key's 300 frames leave time for the next level to load.
        assertEquals(1, game.levelsSinceInterstitial);
        assertEquals(1, (int) (Integer) field(screen, "levelNum"));
        assertFalse(screen.getMovableBlocks().isEmpty());
    }

    /**
     * Maps R, L and U to their arrows and any other letter to down; each move is a full key press
     * followed by 300 frames.
     */
    private void keys(String moves) {
        for (char move : moves.toCharArray()) {
            key(move == 'R' ? Keys.RIGHT : move == 'L' ? Keys.LEFT : move == 'U' ? Keys.UP : Keys.DOWN);
        }
    }

    @Test
    public void takingTheImportantGreenFirstOnLevel8ShowsTheRestartHand() {
        toTitle();
        game.saveGameData.unlockLevel(game, 13, true);
        GamePlayScreen screen = play(13);
        keys("DLUL");
        // Only keyDown is sent, since the arrow key handling acts on keyDown, and just 80 frames
        // run before the checks.
        inputProcessor().keyDown(Keys.DOWN);
        frames(80);
        assertTrue((Boolean) field(screen, "wrongColor"));
        assertTrue(((Actor) field(screen, "hand")).isVisible());
        assertFalse(screen.getMovableBlocks().isEmpty());
    }

    @Test
    public void completingTheLastLevelLeadsBackToLevelSelection() {
        toTitle();
        game.saveGameData.unlockLevel(game, 39, true);
        play(39);
        // play(39) taps buttons[4][7]; the 200 further frames let the last move and the return to
        // level selection finish.
        keys("URDRURULDL");
        frames(200);
        assertTrue(game.saveGameData.isLevelCompleted(39));
        assertTrue(game.getScreen() instanceof LevelSelectionScreen);
    }

    @Test
    public void theBoardIsLoggedOnceLevel1HasLoaded() {
        toTitle();
        play(0);
        // The expected text is matched against the whole log, so the board must appear exactly,
        // trailing newline included.
        assertTrue(log.toString().contains("XXXXX\nX   X\nXr RX\nX   X\nXXXXX\n"));
    }
}
