/*
 * Starts fades on BaseActors and reports when a batch of them finishes. Each method wraps the
 * caller's callback in one that counts down per finished actor and passes the call on once the
 * batch count reaches zero. A static count of all pending counted fades lets isAnimating tell
 * whether any is still running.
 */
package com.pelveza.blockslider;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class TransitionAnimator {
    private static int totalAnimationCount = 0;

    public static boolean isAnimating() {
        return totalAnimationCount > 0;
    }

    private static final int FADE_DELAY_RANGE = 25;

    /**
     * Drops every pending count, so isAnimating reports false until a new fade is counted.
     */
    public static void clearAnimationCount() {
        totalAnimationCount = 0;
    }

    /**
     * Every child must be a BaseActor. An empty group calls the callback at once and adds nothing
     * to the count.
     */
    public static void fadeGroup(boolean in, final Group group, final AnimationFinishedCallback callback) {
        if(!group.hasChildren()) {
            if(callback != null) {
                callback.onAnimationFinished();
            }
            return;
        } else {
            totalAnimationCount += group.getChildren().size;
        }

        // One instance is shared by all children and is called once per finished actor.
        AnimationFinishedCallback singleCallback = new AnimationFinishedCallback() {
            int animationCount = group.getChildren().size;

            @Override
            public void onAnimationFinished() {
                totalAnimationCount--;
                animationCount--;
                if(callback != null && animationCount == 0) {
                    callback.onAnimationFinished();
                }
            }
        };

        // Fade-ins set the fade alpha to zero, so actors begin invisible.
        for(Actor actor: group.getChildren()) {
            ((BaseActor) actor).startFade(in, 0, singleCallback);
            if(in) {
                ((BaseActor) actor).setFadeAlpha(0f);
            }
        }
    }

    /**
     * With ignoreTotal true the fade is left out of the global count, so isAnimating never waits
     * for it.
     */
    public static void fadeActor(boolean in, final boolean ignoreTotal, BaseActor actor, final AnimationFinishedCallback callback) {
        if(!ignoreTotal) {
            totalAnimationCount++;
        }

        AnimationFinishedCallback singleCallback = new AnimationFinishedCallback() {
            int animationCount = 1;

            @Override
            public void onAnimationFinished() {
                if(!ignoreTotal) {
                    totalAnimationCount--;
                }
                animationCount--;
                if(callback != null && animationCount == 0) {
                    callback.onAnimationFinished();
                }
            }
        };

        actor.startFade(in, 0, singleCallback);
        if(in) {
            actor.setFadeAlpha(0f);
        }
    }

    /**
     * Fades both groups as one batch: with 3 and 2 children the callback fires when the fifth
     * actor finishes.
     */
    public static void fadeAllBlocks(boolean in, final Group blockingGroup, final Group nonBlockingGroup, final AnimationFinishedCallback callback) {
        if(!blockingGroup.hasChildren() && !nonBlockingGroup.hasChildren()) {
            if(callback != null) {
                callback.onAnimationFinished();
            }
            return;
        }

        final int count = blockingGroup.getChildren().size + nonBlockingGroup.getChildren().size;
        totalAnimationCount += count;

        AnimationFinishedCallback singleCallback = new AnimationFinishedCallback() {
            int animationCount = count;

            @Override
            public void onAnimationFinished() {
                totalAnimationCount--;
                animationCount--;
                if(callback != null && animationCount == 0) {
                    callback.onAnimationFinished();
                }
            }
        };

        // Each actor gets its own start delay from 0 to 24, so blocks fade in a scattered order
        // rather than all together.
        for(Actor actor: blockingGroup.getChildren()) {
            ((BaseActor) actor).startFade(in, (int) (Math.random() * FADE_DELAY_RANGE), singleCallback);
            if(in) {
                ((BaseActor) actor).setFadeAlpha(0f);
            }
        }

        for(Actor actor: nonBlockingGroup.getChildren()) {
            ((BaseActor) actor).startFade(in, (int) (Math.random() * FADE_DELAY_RANGE), singleCallback);
            if(in) {
                ((BaseActor) actor).setFadeAlpha(0f);
            }
        }
    }

    /**
     * Called once a whole batch of fades has finished.
     */
    public static interface AnimationFinishedCallback {
        public void onAnimationFinished();
    }
}
