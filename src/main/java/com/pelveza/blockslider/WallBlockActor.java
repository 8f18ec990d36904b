package com.pelveza.blockslider;

public class WallBlockActor extends BlockActor {
    public WallBlockActor(GamePlayScreen screen, int row, int column, float blockWidth, float blockHeight, String code) {
        // Set up like a sticky block, except that the blocking flag is true.
        super(screen, Assets.wallBlock, row, column, false, true, blockWidth, blockHeight, code);
    }
}
