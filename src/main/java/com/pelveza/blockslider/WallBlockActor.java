package com.pelveza.blockslider;

public class WallBlockActor extends BlockActor {
    public WallBlockActor(GamePlayScreen screen, int row, int column, float sideLength, float padding, String pieceData) {
        // Set up like a sticky block, except that the diagonal flag is true.
        super(screen, Assets.wallBlock, row, column, false, true, sideLength, padding, pieceData);
    }
}
