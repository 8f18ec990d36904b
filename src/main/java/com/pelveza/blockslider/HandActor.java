package com.pelveza.blockslider;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * This class is the hand icon that shows the player
 * how to slide a block or restart a level
 */
public class HandActor extends BaseActor
{
    /**
     * These positions are in stage units, as used by setPosition.
     */
    private static final float X_SLIDE = 150f; //position of the hand at the beginning of the sliding animation
    private static final float Y_SLIDE = 200f;
    private static final float X_RESTART = 700f; //position of the hand at the beginning of the restart animation
    private static final float Y_RESTART = 1350f;
    private static final float SHADOW_DISTANCE = 200f; //largest offset of the shadow from the hand image
    private static final float DISTANCE = 450f; //distance the hand moves

    /**
     * HIDDEN is 0, the default for an int field, so a new actor starts hidden and accepts its
     * first start call.
     */
    private static final int HIDDEN = 0;
    private static final int TOUCH_TIME = 15; //number of frames the hand is touching something
    private static final int DELAY_TIME = 50; //number of frames waiting in the delay state before fading in

    private static final float HEIGHT_SPEED = 3f; //speed of height animation
    private static final float FADE_SPEED = 0.05f; //speed of fade animation
    private static final float SPEED = 25f; //speed of slide animation

    private static final int PRE_TOUCH = 2; //the hand is a state machine.  These are the states and their respective logic and rendering
    private static final int FADING_IN = 3;
    private static final int SLIDING = 4;
    private static final int POST_TOUCH = 5;
    private static final int FADING_OUT = 6;
    private static final int DELAY = 1;

    private int state;
    private int time;
    private float distance;
    private boolean isSlideAnimation; //true if this is a "slide block" animation, else it is a "restart" animation

    public HandActor()
    {
        super(Assets.hand);
        setVisible(false);
    }

    public void startSlideAnimation()
    {
        startAnimation(true);
    }

    public void startRestartAnimation()
    {
        startAnimation(false);
    }

    /**
     * this function starts a hand animation.  The two different functions startSlideAnimation
     * and startRestartAnimation exists for readability
     * @param isSlideAnimation true if it is a "slide block" animation, else it is a "restart" animation
     */
    private void startAnimation(boolean isSlideAnimation)
    {
        // A start request while any state other than HIDDEN is active is ignored, so animations
        // never overlap or restart midway.
        if(state == HIDDEN)
        {
            if(isSlideAnimation)
                setPosition(X_SLIDE, Y_SLIDE);
            else
                setPosition(X_RESTART, Y_RESTART);
            // flip() toggles, so this XOR leaves the texture mirrored for the restart animation
            // and unmirrored for the slide one, whatever its current flip state.
            textureRegion.flip(!textureRegion.isFlipX() ^ isSlideAnimation, false);
            setVisible(true);
            distance = 0;
            time = 0;
            // Alpha starts at 0 so FADING_IN ramps up from fully transparent.
            setColor(new Color(1, 1, 1, 0));
            state = DELAY;
            this.isSlideAnimation = isSlideAnimation;
        }
    }

    /**
     * cancels the animations
     * @param cancelRestartAnimation if true it cancels a "restart" animation, else it will ignore it
     *                               if it is a restart animation
     */
    public void cancelAnimation(boolean cancelRestartAnimation)
    {
        // Slide animations always cancel; restart animations only cancel when asked. In DELAY
        // alpha is still 0, so it can stop at once; other states fade out from their current
        // alpha.
        if((isSlideAnimation || cancelRestartAnimation) && state != HIDDEN)
        {
            if(state == DELAY)
                state = HIDDEN;
            else
                state = FADING_OUT;
        }
    }

    public void act(float delta)
    {
        Color color;
        switch(state)
        {
            case DELAY:
                // time counts act() calls, not seconds. With time at 0 and the post-increment
                // against >, the switch happens on the 52nd call.
                if(time++ > DELAY_TIME)
                {
                    time = 0;
                    state = FADING_IN;
                }
                break;
            case FADING_IN:
                color = getColor();
                // 0.05 per frame takes about 20 frames, moving the hand down about 60 units.
                // clamp() caps any float overshoot at 1.
                if (color.a < 1)
                {
                    color.a += FADE_SPEED;
                    setColor(color.clamp());
                    setPosition(getX(), getY() - HEIGHT_SPEED);
                }
                else
                    state = PRE_TOUCH;
                break;
            case PRE_TOUCH:
                if(time++ > TOUCH_TIME)
                {
                    time = 0;
                    // The restart animation has no slide, only a press and a release in place.
                    state = isSlideAnimation ? SLIDING : POST_TOUCH;
                }
                break;
            case SLIDING:
                // 25 per frame reaches 450 in 18 frames, leaving the hand at x = 150 + 450 = 600.
                if (distance < DISTANCE)
                {
                    distance += SPEED;
                    setPosition(X_SLIDE + distance, getY());
                }
                else
                    state = POST_TOUCH;
                break;
            case POST_TOUCH:
                if(time++ > TOUCH_TIME)
                {
                    time = 0;
                    state = FADING_OUT;
                }
                break;
            case FADING_OUT:
                color = getColor();
                // Mirrors FADING_IN: the hand rises 3 units per frame while alpha drops.
                if (color.a > 0)
                {
                    color.a -= FADE_SPEED;
                    setColor(color.clamp());
                    setPosition(getX(), getY() + HEIGHT_SPEED);
                }
                else
                {
                    state = HIDDEN;
                    // This is the only place the actor is made invisible again.
                    setVisible(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * the extra drawing in this function is to simulate the shadow on the hand.
     * @param batch object responsible for drawing
     * @param parentAlpha alpha value
     */
    public void draw(Batch batch, float parentAlpha)
    {
        float move = 0;
        // getColor() is the actor's own color, and mul() changes in place, so this copy keeps the
        // real tint for restoring.
        Color color = getColor().cpy();
        switch(state)
        {
            case FADING_IN:
                // The shadow sits further off as alpha drops, e.g. alpha 0.5 gives a 100 unit
                // offset and alpha 1 gives none.
                move = SHADOW_DISTANCE - SHADOW_DISTANCE * color.a;
                break;
            case FADING_OUT:
                move = SHADOW_DISTANCE * (1 - color.a);
                break;
            case SLIDING:
                move = 0;
                break;
            default:
                break;
        }
        // The shift is undone below, so after draw() the actor's real position is unchanged.
        setPosition(getX() + move, getY() - move);
        // The shadow is the same image tinted black with the hand's alpha, drawn with 0.15 as
        // parentAlpha.
        setColor(color.cpy().mul(0, 0, 0, 1));
        super.draw(batch, 0.15f); //actual shadow
        setPosition(getX() - move, getY() + move);
        setColor(color);
        super.draw(batch, parentAlpha);
    }
}
