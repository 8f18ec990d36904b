package com.pelveza.blockslider;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;

/**
 * Turns the arrow keys into the flings a swipe that way would make. Every other input returns
 * false.
 */
public class KeyboardController extends InputAdapter {
    /**
     * Well above the speed below which GestureHandler ignores a fling.
     */
    private static final float FLING_VELOCITY = 1000f;

    private final GamePlayScreen.GestureHandler gestureHandler;

    public KeyboardController(GamePlayScreen.GestureHandler gestureHandler) {
        this.gestureHandler = gestureHandler;
    }

    @Override
    public boolean keyDown(int keycode) {
        // As in GestureDetector, velocityY is positive for a swipe down the screen.
        switch (keycode) {
            case Keys.LEFT:
                return gestureHandler.fling(-FLING_VELOCITY, 0f, 0);
            case Keys.RIGHT:
                return gestureHandler.fling(FLING_VELOCITY, 0f, 0);
            case Keys.UP:
                return gestureHandler.fling(0f, -FLING_VELOCITY, 0);
            case Keys.DOWN:
                return gestureHandler.fling(0f, FLING_VELOCITY, 0);
            default:
                return false;
        }
    }
}
