package com.pelveza.blockslider;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class LevelSelectionButton extends BaseActor
{
    public final int levelNum;
    public final boolean completed;
    public final boolean unlocked;

    private static final float LOCKED_OPACITY = 0.75f;

    private static final float X = 82f; //position of level number on block
    private static final float Y = 163f;
    private static final float X_SHIFT_10 = 15f; //if level num is 10 or greater shift it this much to the left
    private static final float X_SHIFT_20 = 20f; //if level num is 20 or greater shift it this much to the left

    public LevelSelectionButton(int levelNum, boolean completed, boolean unlocked)
    {
        super(null);
        this.levelNum = levelNum;
        this.completed = completed;
        this.unlocked = unlocked;

        //the base class constructor is called but I still have to set its texture
        if(this.unlocked && !this.completed)
            updateTexture(Assets.stickyBlock, true);
        else
            updateTexture(Assets.wallBlock, true);

        // Locked buttons are drawn at 75% opacity and show no number.
        if(!this.unlocked)
            setColor(1, 1, 1, LOCKED_OPACITY);
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);
        if(unlocked)
        {
            BitmapFont font;
            if(completed)
                font = Assets.smallFontWhite;
            else
                font = Assets.smallFontBlack;
            // The fonts belong to Assets, so their colour is set again on every draw.
            font.setColor(getColor().cpy().mul(1, 1, 1, fadeAlpha));
            // levelNum is 0-based, so >= 19 means a shown number of 20 or more. Example: levelNum
            // 9 shows "10" shifted 15 left.
            float xShift = levelNum >= 19 ? X_SHIFT_20 : levelNum >= 9 ? X_SHIFT_10 : 0;
            font.draw(batch, Integer.toString(levelNum + 1), getX() + X - xShift, getY() + Y);
        }
    }
}
