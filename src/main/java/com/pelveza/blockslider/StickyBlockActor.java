/*
 * An immovable, non-blocking block whose actOnBlock plays the wall-hit sound and stops the moving
 * block it is given.
 */
package com.pelveza.blockslider;

public class StickyBlockActor extends BlockActor {
    public StickyBlockActor(GamePlayScreen screen, int row, int column, float blockWidth, float blockHeight, String code) {
        super(screen, Assets.stickyBlock, row, column, false, false, blockWidth, blockHeight, code);
    }

    @Override
    public void actOnBlock(MovableBlockActor block) {
        SoundManager.playSound(Assets.wallHit);
        block.stopMoving();
    }
}
