/*
 * Four grid moves, each with a column step, a row step and an angle in degrees; row steps grow
 * downward, so UP is -1 and DOWN is +1.
 */
package com.pelveza.blockslider;

public enum Direction {

    UP(0, -1, 90),
    RIGHT(1, 0, 0),
    LEFT(-1, 0, 180),
    DOWN(0, 1, 270);

    public Direction opposite;
    public final int columnShift;
    public final int rowShift;
    public final float angle;

    Direction(int columnShift, int rowShift, float angle) {
        this.columnShift = columnShift;
        this.rowShift = rowShift;
        this.angle = angle;
    }
}
