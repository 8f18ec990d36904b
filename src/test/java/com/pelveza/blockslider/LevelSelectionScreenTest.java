/*
 * Opens the level selection by tapping the title's play button, then checks the store button and
 * the error overlay, with billing answering through DesktopActionResolver's private paid flag.
 */
package com.pelveza.blockslider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pelveza.blockslider.desktop.DesktopActionResolver;

import org.junit.Test;

import java.lang.reflect.Field;

public class LevelSelectionScreenTest extends GameTest {

    private LevelSelectionScreen openFromTitle() {
        tap((Actor) field(toTitle(), "playButton"));
        return (LevelSelectionScreen) game.getScreen();
    }

    @Test
    public void unpaidStoreShowsTheErrorOverlayWhichATapDismisses() {
        game.saveGameData.setAdsEnabled(game, true, true);
        LevelSelectionScreen screen = openFromTitle();
        tap((Actor) field(screen, "storeButton"));
        // Unpaid billing posts onError, which attaches the game's error group.
        assertTrue(game.errorGroup.hasParent());
        assertFalse(game.saveGameData.isFullyUnlocked());

        // Tapping the overlay's first child dismisses it without leaving the screen.
        tap(game.errorGroup.getChildren().first());
        assertFalse(game.errorGroup.hasParent());
        assertTrue(game.getScreen() instanceof LevelSelectionScreen);
    }

    @Test
    public void backClosesTheErrorOverlayThenReturnsToTheTitle() {
        openFromTitle();
        game.onError();
        frames(30);
        // The first back closes only the overlay; the second leaves for the title screen.
        inputProcessor().keyUp(Keys.BACK);
        frames(30);
        assertFalse(game.errorGroup.hasParent());
        assertTrue(game.getScreen() instanceof LevelSelectionScreen);

        inputProcessor().keyUp(Keys.BACK);
        frames(60);
        assertTrue(game.getScreen() instanceof TitleScreen);
    }

    @Test
    public void paidStoreUnlocksEveryLevelWithoutAdsAndHidesItsButton() throws Exception {
        // Set by reflection because nothing in the game sets it; while it is true, each purchase
        // runs its success callback.
        Field paid = DesktopActionResolver.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(resolver, true);
        game.saveGameData.setAdsEnabled(game, true, true);
        LevelSelectionScreen screen = openFromTitle();
        tap((Actor) field(screen, "storeButton"));
        assertTrue(game.saveGameData.isFullyUnlocked());
        assertTrue(game.saveGameData.isLevelUnlocked(39));
        // A full unlock also turns ads off and hides the store button.
        assertFalse(game.saveGameData.areAdsEnabled());
        assertFalse(game.errorGroup.hasParent());
        assertFalse(((Actor) field(screen, "storeButton")).isVisible());
    }
}
