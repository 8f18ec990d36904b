/*
 * Handles the device back key and ignores every other input event by returning false, so other
 * processors still receive them. On key release it closes an open error overlay first. If there is
 * none, it hides the skip prompt when that prompt was last reported visible. Otherwise it fades
 * back one screen, from gameplay to level selection to title, or exits the app from the title or
 * splash screen. The skip flag changes only through onSkipUiVisibilityChanged, so the screen
 * showing that prompt must report each change.
 */
package com.pelveza.blockslider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;

public class BackButtonHandler implements InputProcessor {

    private final Screen screen;
    private final MyGame game;

    private boolean skipUiVisible;

    public BackButtonHandler(Screen screen, MyGame game) {
        this.screen = screen;
        this.game = game;
    }

    public void onSkipUiVisibilityChanged(boolean visible) {
        skipUiVisible = visible;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {

        boolean result = false;
        if (keycode == Keys.BACK) {
            if (game.errorGroup.hasParent()) {
                game.hideErrorGroup();
            } else if (skipUiVisible) {
                ((GamePlayScreen) screen).fadeSkipUi(false, false, null);
            } else {
                if (screen instanceof GamePlayScreen) {
                    ((GamePlayScreen) screen).fadeToScreen(new LevelSelectionScreen(game));
                } else if (screen instanceof LevelSelectionScreen) {
                    ((LevelSelectionScreen) screen).fadeToScreen(new TitleScreen(game));
                } else if (screen instanceof TitleScreen || screen instanceof SplashScreen) {
                    Gdx.app.exit();
                }
            }
            // The back key is reported as handled even when no screen type matches, so processors
            // after this one never see it.
            result = true;
        }
        return result;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }
}
