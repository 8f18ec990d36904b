/*
 * Draws the skip button and, unless the game is fully unlocked, one token per remaining skip,
 * stacked beside the button's left edge.
 */
package com.pelveza.blockslider;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * The in game skip button
 */
public class SkipButtonActor extends BaseActor {

    private static final float TOKEN_SCALE = 1.4f;
    private static final float EDGE_SHADOW_OFFSET = 5;
    public static final int MAX_NUM_SKIPS = 3;
    private final MyGame game;

    public SkipButtonActor(MyGame game) {
        super(Assets.skip);
        this.game = game;
    }

    /**
     * Draw this button and the skip counter.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!game.saveGameData.isFullyUnlocked()) {
            // For example, a height of 150 gives 50 + 5/3 ≈ 51.7, and each token is drawn 1.4
            // times that size.
            float tokenHeight = getHeight() / 3f + EDGE_SHADOW_OFFSET / 3f;
            // Slot i sits (MAX_NUM_SKIPS - i - 1) steps up, so the first token takes the top slot
            // and fewer skips leave the lower slots empty.
            for (int i = 0; i < game.saveGameData.getNumSkips(); i++) {
                batch.draw(Assets.skipToken, EDGE_SHADOW_OFFSET + (getX() - tokenHeight),
                        getY() + (tokenHeight - EDGE_SHADOW_OFFSET) * (MAX_NUM_SKIPS - i - 1),
                        getOriginX(), getOriginY(), tokenHeight * TOKEN_SCALE,
                        tokenHeight * TOKEN_SCALE, getScaleX(), getScaleY(), getRotation());
            }
        }
    }
}
