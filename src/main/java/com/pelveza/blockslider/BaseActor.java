/*
 * Scene2D actor that draws one texture region and can fade itself in or out in fixed steps. draw()
 * multiplies the actor colour's alpha by the parent alpha and by a separate fadeAlpha, so fading
 * never changes the actor's own colour or interferes with colour actions. startFade() arms a fade.
 * act() then waits fadeDelay frames and moves fadeAlpha one step per frame. When fadeAlpha nears 0
 * or 1, act() stops the fade and fires the optional callback.
 */
package com.pelveza.blockslider;

import com.pelveza.blockslider.TransitionAnimator.AnimationFinishedCallback;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Actor with texture
 */
public class BaseActor extends Actor {

    private static final float FADE_SPEED = .05f;
    private static final float FADE_SPEED_SLOW = .0075f;

    protected float fadeAlpha = 1;
    protected TextureRegion textureRegion;

    private boolean fading;
    private boolean slowFade;
    private boolean fadeIn;
    private int fadeDelay;
    private AnimationFinishedCallback fadeCallback;

    public BaseActor(TextureRegion tr) {
        updateTexture(tr, true);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha * fadeAlpha);
        batch.draw(textureRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
            getScaleX(), getScaleY(), getRotation());
    }


    @Override
    public void act(float delta) {
        super.act(delta);

        if (fading) {
            if (fadeDelay > 0) {
                --fadeDelay;
            } else {

                // Steps are per frame and not scaled by delta: fading out from 1 takes 20 frames
                // at 0.05 (1 - 20*0.05 reaches 0.01 or below) and about 132 frames at the slow
                // speed.
                float speed = slowFade ? FADE_SPEED_SLOW : FADE_SPEED;
                fadeAlpha += fadeIn ? speed : -speed;
                // Ending at .99 or .01 instead of exactly 1 or 0 keeps float drift from missing
                // the end; the clamp below only keeps an overshoot within 0..1.
                if (fadeIn && fadeAlpha >= .99f || !fadeIn && fadeAlpha <= .01f) {
                    fading = false;
                    if (fadeCallback != null) {
                        fadeCallback.onAnimationFinished();
                    }
                }
                if (fadeAlpha > 1) {
                    fadeAlpha = 1;
                } else if (fadeAlpha < 0) {
                    fadeAlpha = 0;
                }
            }
        }
    }

    public void setSlowFade() {
        this.slowFade = true;
    }

    public boolean isFading() {
        return fading;
    }

    public void setFadeAlpha(float a) {
        fadeAlpha = a;
    }

    /**
     * Sets only direction, delay and callback; fadeAlpha continues from its current value, so call
     * setFadeAlpha first to start from a fixed alpha, and once setSlowFade has run every later
     * fade is slow.
     */
    public void startFade(boolean in, int delay, AnimationFinishedCallback callback) {
        fadeIn = in;
        fadeDelay = delay;
        fadeCallback = callback;
        fading = true;
    }

    /**
     * A null region leaves the actor's size and origin unchanged.
     */
    protected void updateTexture(TextureRegion tr, boolean updateSize) {
        textureRegion = tr;
        if (textureRegion == null) {
            return;
        }
        if (updateSize) {
            setWidth(textureRegion.getRegionWidth());
            setHeight(textureRegion.getRegionHeight());
            setOrigin(getWidth() / 2, getHeight() / 2);
        }
    }
}
