/*
 * Pairs a block actor with a grid column and row; all three fields are final and set once by the
 * constructor.
 */
package com.pelveza.blockslider;

public class AddRemoveOrder {

    public final int column;
    public final int row;
    public final BlockActor block;

    public AddRemoveOrder(int col, int row, BlockActor block) {
        this.column = col;
        this.row = row;
        this.block = block;
    }
}
