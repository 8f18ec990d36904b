package com.pelveza.blockslider;

public class StickyBlockActor extends BlockActor {
    public StickyBlockActor(GamePlayScreen screen, int row, int column, float sideLength, float padding, String pieceData) {
        super(screen, Assets.stickyBlock, row, column, false, false, sideLength, padding, pieceData);
    }

    /**
     * Any movable block reaching this one plays the wall-hit sound and stops moving.
     */
    @Override
    public void actOnBlock(MovableBlockActor block) {
        SoundManager.playSound(Assets.wallHit);
        block.stopMoving();
    }
}
