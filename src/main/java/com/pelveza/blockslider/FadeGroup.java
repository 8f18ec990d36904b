/*
 * Group that moves its own colour alpha toward the value given to fadeTo() by 0.003 per frame,
 * then clamps it at the target.
 */
package com.pelveza.blockslider;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;

public class FadeGroup extends Group {

    private static final float FADE_SPEED = .003f;

    private float targetAlpha = 1f;
    private boolean fadeIn;

    @Override
    public void act(float delta) {
        super.act(delta);

        Color c = getColor();
        if (c.a != targetAlpha) {
            c.a += fadeIn ? FADE_SPEED : -FADE_SPEED;
            // Clamping to exactly the target lets the inequality check above stop further steps;
            // going from 1 to 0 takes 334 frames.
            if (fadeIn && c.a > targetAlpha || !fadeIn && c.a < targetAlpha) {
                c.a = targetAlpha;
            }
        }
    }

    public void fadeTo(float a) {
        targetAlpha = a;
        fadeIn = getColor().a < a;
    }
}
