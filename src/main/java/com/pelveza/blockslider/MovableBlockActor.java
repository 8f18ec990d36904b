package com.pelveza.blockslider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Class representing a movable block that moves in a particular direction across the screen and
 * stops when it either hits a wall or a blocking block.
 */
public class MovableBlockActor extends BlockActor{

    /** Added to the block width when computing the distance moved per tick. */
    private final static float SLIDE_SCALE = 100;
    /** Divided by the scaled block width to get the distance moved per tick. */
    private final static float SLIDE_SPEED = 4000;

    /** Movement speed in x and y dimensions. */
    private final float slideDistance;
    /** The color that this piece can trigger. */
    private final Color color;

    /** Direction the block is currently sliding. null if stopped. */
    private Direction direction;
    /** Used to keep track of distance moved at each tick for this block. */
    private float slideAccumulator;

    public MovableBlockActor(GamePlayScreen screen, int row, int column, Color color,
                             float width, float height, String code) {
        // No texture is passed up here; the color branch below supplies one.
        super(screen, null, row, column, true, true, width, height, code);

        // Colors are compared by reference, so only the exact Assets instances are accepted. An
        // equal Color created elsewhere throws.
        if (color == Assets.RED) {
            updateTexture(Assets.redSlidingBlock, true);
        } else if (color == Assets.GREEN){
            updateTexture(Assets.greenSlidingBlock, true);
        } else if (color == Assets.BLUE) {
            updateTexture(Assets.blueSlidingBlock, true);
        } else {
            throw new RuntimeException("Unsupported color");
        }
        this.color = color;
        // Distance shrinks as blocks get wider. For example, a 120-unit block moves 4000 / (100 +
        // 120) ≈ 18.2 units per tick.
        slideDistance = SLIDE_SPEED / (SLIDE_SCALE + blockWidth);
    }

    /**
     * Draw this block clipped to the grid and, when it is moving over a grid edge, draw a copy on
     * the opposite side so it wraps around.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        final float SCREEN_GRID_DIMENSION= 1000;
        final float OFFSET_X = 40;
        final float OFFSET_Y = 420;
        float widthMult = screen.getStage().getViewport().getScreenWidth() / (float) MyGame.WIDTH;
        float heightMult = screen.getStage().getViewport().getScreenHeight() / (float) MyGame.HEIGHT;

        // The batch is ended first so sprites drawn before this are flushed without the clip.
        batch.end();
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // glScissor works in screen pixels, so the grid rectangle in world units is scaled by the
        // screen-to-world ratio. For example, a 540-pixel-wide screen gives widthMult 0.5, so x =
        // 20 and width = 500.
        Gdx.gl.glScissor((int) (OFFSET_X * widthMult), (int) (OFFSET_Y * heightMult),
                (int) (SCREEN_GRID_DIMENSION * widthMult), (int) (SCREEN_GRID_DIMENSION * heightMult));
        batch.begin();

        super.draw(batch, parentAlpha);

        if (isMoving()) {
            BlockActor[][] blockingLevel = screen.getBlockingLevel();
            float shiftX = 0;
            float shiftY = 0;

            // Leaving through an edge cell, a copy is drawn one grid dimension away on the
            // opposite side. The part clipped at one edge then reappears at the other.
            // blockingLevel is indexed [column][row], so length is the column count.
            if (column == 0 && direction == Direction.LEFT) {
                shiftX = SCREEN_GRID_DIMENSION;
            } else if (row == 0 && direction == Direction.UP) {
                shiftY = SCREEN_GRID_DIMENSION;
            } else if (column == blockingLevel.length -1 && direction == Direction.RIGHT) {
                shiftX = -SCREEN_GRID_DIMENSION;
            } else if (row == blockingLevel[0].length - 1 && direction == Direction.DOWN) {
                shiftY = -SCREEN_GRID_DIMENSION;
            }

            if (shiftX != 0 || shiftY != 0) {
                // The position is shifted only for this draw and restored right after.
                setPositionUnshifted(getX() + shiftX, getY() + shiftY);
                super.draw(batch, parentAlpha);
                setPositionUnshifted(getX() - shiftX, getY() - shiftY);
            }
        }
        // The batch is flushed while the scissor test is still on, so the last sprites are clipped
        // too.
        batch.end();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        batch.begin();
    }

    /**
     * Moves this  block if it's in moving mode, triggers target blocks, and overrides blocks in the
     * case of a conflict. Wraps over screen boundaries if needed.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (movable && direction != null) {

            // The next cell is computed before moving, while column and row still name the cell
            // being left.
            int nextColumn = wrapColumn(column + direction.columnShift);
            int nextRow = wrapRow(row + direction.rowShift);
            if (canMove()) {
                moveBy(slideDistance * direction.columnShift, slideDistance * direction.rowShift);
                slideAccumulator +=  slideDistance;
                // The accumulator is reset to 0 rather than carrying the remainder, and the block
                // snaps to the grid. At 18.2 per tick with width 120, the 7th tick reaches 127 and
                // snaps.
                if (slideAccumulator >= blockWidth) {
                    slideAccumulator = 0;
                    setPosition(nextColumn * blockWidth, nextRow * blockHeight);

                    // The old cell is cleared at once. The new cell is only queued through
                    // getBlocksToAdd.
                    screen.getBlockingLevel()[column][row] = null;

                    BlockActor blocker = screen.getNonBlockingLevel()[nextColumn][nextRow];
                    // A target of the same color removes both blocks and stops the slide. Anything
                    // else lets the block land there, and a non-blocking block in that cell reacts
                    // to it.
                    if (blocker instanceof TargetBlockActor &&
                            ((TargetBlockActor) blocker).getTargetColor().equals(color)) {
                        screen.getBlocksToRemove().add(
                                new AddRemoveOrder(nextColumn, nextRow, blocker));
                        screen.getBlocksToRemove().add(
                                new AddRemoveOrder(nextColumn, nextRow, this));
                        stopMoving();
                        SoundManager.playSound(Assets.success);
                    } else{
                        screen.getBlocksToAdd().add(new AddRemoveOrder(nextColumn, nextRow, this));
                        if (blocker != null) {
                            blocker.actOnBlock(this);
                        }
                    }
                }
            } else {
                SoundManager.playSound(Assets.wallHit);
                stopMoving();
            }
        }
    }

    /**
     * Overrides super implementation by ensuring that this block stops moving.
     */
    @Override
    public void startFade(boolean in, int delay, TransitionAnimator.AnimationFinishedCallback callback){
        super.startFade(in, delay, callback);
        // Unlike stopMoving, this skips checkMove and leaves the screen's moving-blocks list
        // unchanged.
        direction = null;
    }

    /**
     * Return the color that this block can trigger.
     */
    public Color getPlayColor() { return color; }

    /**
     *  @return whether this block is currently moving.
     */
    public boolean isMoving() {
        return (direction != null);
    }

    /**
     * Set the sliding direction of this block to the specified position
     */
    public void slide(Direction direction) {
        // Direction may only change on a cell boundary; see checkMove.
        checkMove();
        this.direction = direction;
    }

    /**
     * Stop this block from moving.
     */
    public void stopMoving() {
        checkMove();
        direction = null;
        screen.getMovingBlocks().remove(this);
    }

    @Override
    protected boolean canMove() {
        boolean canMove = false;
        if (movable && direction != null) {
            int nextColumn = wrapColumn(column + direction.columnShift);
            int nextRow = wrapRow(row + direction.rowShift);

            BlockActor blockingActor = screen.getBlockingLevel()[nextColumn][nextRow];
            // An occupied cell still allows the move if its occupant can itself move.
            canMove = blockingActor == null || blockingActor.canMove();
        }
        return canMove;
    }

    /**
     * A non-zero accumulator means the block sits between cells. The app exits rather than
     * continue with an off-grid block.
     */
    private void checkMove() {
        if (slideAccumulator != 0) {
            System.out.println("Cannot stop mid slide block: " + this);
            Gdx.app.exit();
        }
    }
}
