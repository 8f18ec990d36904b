/*
 * Grid cell actor that keeps a row and column, places itself on screen from them, and scales its
 * texture to the cell size. setPosition adds a fixed board origin and subtracts PADDING from every
 * position, so callers pass pixel coordinates relative to the grid. setPositionUnshifted bypasses
 * that shift. wrapColumn and wrapRow wrap moves around the board edges, using the size of the
 * screen's blocking level array. Here actOnBlock does nothing and canMove returns false, leaving
 * both for subclasses.
 */
package com.pelveza.blockslider;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * @see MovableBlockActor
 */
public class BlockActor extends BaseActor {

    public static final float PADDING = 13;
    protected final GamePlayScreen screen;
    protected final float blockHeight;
    protected final float blockWidth;
    protected int row;
    protected int column;
    public final boolean movable;
    public final boolean blocking;
    private final String code;

    /**
     *
     * @param blockWidth block width without padding
     * @param blockHeight block height without padding
     */
    public BlockActor(GamePlayScreen screen, TextureRegion textureRegion, int row, int column,
                      boolean movable, boolean blocking,
                      float blockWidth, float blockHeight, String code) {
        // With null, the base constructor's updateTexture call returns early, before blockWidth
        // and blockHeight are assigned; the real texture is applied at the end of this
        // constructor.
        super(null);
        this.screen = screen;
        this.row = row;
        this.column = column;
        this.movable = movable;
        this.blocking = blocking;
        this.code = code;
        this.blockHeight = blockHeight;
        this.blockWidth = blockWidth;
        updateTexture(textureRegion, true);
        // For example, column 2, row 3 with 100 by 100 cells gives 200,300, which setPosition
        // turns into 227,707 (40+200-13, 420+300-13).
        setPosition(column * blockWidth, row * blockHeight);
    }

    @Override
    public String toString() {
        return getColor() + " " + column + "," + row + " " + movable + " " + getX() + "," + getY();
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(40f + x - PADDING,
            420f + y - PADDING);
    }

    public void setPositionUnshifted(float x, float y) {
        super.setPosition(x, y);
    }

    public String getPrintString() {
        return code;
    }

    /**
     * Takes column before row, the reverse of the constructor's order.
     */
    public void setRowAndColumn(int column, int row) {
        this.column = column;
        this.row = row;
        setPosition(column * blockWidth, row * blockHeight);
    }

    public void actOnBlock(MovableBlockActor block) {
        // override
    }

    @Override
    protected void updateTexture(TextureRegion tr, boolean updateSize) {
        textureRegion = tr;
        if (textureRegion == null) {
            return;
        }
        if (updateSize) {
            // Region sizes act as percentages of a cell: a region 120 pixels wide in an 80-wide
            // cell becomes 120/100*80 = 96 wide.
            setWidth(textureRegion.getRegionWidth() / 100f * blockWidth);
            setHeight(textureRegion.getRegionHeight() / 100f * blockHeight);
            setOrigin(getWidth() / 2, getHeight() / 2);
        }
    }

    protected boolean canMove() {
        return false;
    }

    protected int wrapColumn(int column) {
        BlockActor[][] level = screen.getBlockingLevel();
        // Only one step past either edge wraps: column equal to length becomes 0 and -1 becomes
        // length-1, while farther values pass unchanged; level.length is the column count here and
        // level[0].length the row count.
        if (column == level.length) {
            column = 0;
        } else if (column < 0) {
            column = level.length - 1;
        }
        return column;
    }

    protected int wrapRow(int row) {
        BlockActor[][] level = screen.getBlockingLevel();
        if (row == level[0].length) {
            row = 0;
        } else if (row < 0) {
            row = level[0].length - 1;
        }
        return row;
    }
}
