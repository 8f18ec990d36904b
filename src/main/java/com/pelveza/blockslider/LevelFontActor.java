package com.pelveza.blockslider;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * This class displays the level number over the board of the {@link GamePlayScreen}
 */
public class LevelFontActor extends BaseActor
{
    private static final float X = 495f; //position of the text
    private static final float Y = 1740f;

    /**
     * Example: level 10 shifts 45, level 11 shifts 45 - 20 = 25, level 21 shifts 50, level 1
     * shifts -20, which moves it right.
     */
    private static final float X_SHIFT_10 = 45f; //shift to the left when dealing with levels 10 or greater
    private static final float X_SHIFT_20 = 70f; //shift to the left when dealing with levels 20 or greater
    private static final float ONE_SHIFT = 20f; //the shift is reduced by this much if the level ends in 1

    private int num;

    /**
     * these actors do not use the texture feature of an Actor.
     * Instead they crudely use an invisible {@link BaseActor} object
     * and use it as a stub to draw on a board when told to
     */
    public LevelFontActor()
    {
        super(null);
    }

    /**
     * sets the level number this actor is displaying
     * @param numOffset the 0-indexed level number
     */
    public void setLevelNum(int numOffset)
    {
        // Stored 1-based, as it is displayed.
        num = numOffset + 1;
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        // The font belongs to Assets, not to this actor, so its colour is set again on every draw.
        Assets.largeFont.setColor(getColor().cpy().mul(1, 1, 1, fadeAlpha));

        float shiftX;
        if(num >= 20)
            shiftX = X_SHIFT_20;
        else if(num >= 10)
            shiftX = X_SHIFT_10;
        else
            shiftX = 0;
        if((num - 1) % 10 == 0) //levels ending in 1
            shiftX = shiftX - ONE_SHIFT;
        Assets.largeFont.draw(batch, Integer.toString(num), X - shiftX, Y);
    }
}
