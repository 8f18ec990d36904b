/*
 * Creates a target block whose texture follows its color: the red, green and blue Assets colors
 * each pick their own target texture, and any other color throws. Colors are matched by reference,
 * so an equal Color that is not one of those instances is rejected.
 */
package com.pelveza.blockslider;

import com.badlogic.gdx.graphics.Color;

public class TargetBlockActor extends BlockActor {
    private final Color color;

    public TargetBlockActor(GamePlayScreen screen, int row, int column, Color color, boolean movable
            , boolean blocking, float blockWidth, float blockHeight, String code) {

        super(screen, null, row, column, movable, blocking, blockWidth, blockHeight, code);

        if(color == Assets.RED) {
            updateTexture(Assets.redTargetBlock, true);
        } else if(color == Assets.GREEN) {
            updateTexture(Assets.greenTargetBlock, true);
        } else if(color == Assets.BLUE) {
            updateTexture(Assets.blueTargetBlock, true);
        } else {
            throw new RuntimeException("Unsupported color");
        }
        this.color = color;
    }

    public Color getTargetColor() {
        return color;
    }
}
