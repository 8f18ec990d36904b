/*
 * Shows the logo and its text on black, fades them in together as one group, holds them for a
 * fixed number of frames, fades them out and then hands the game a new TitleScreen. The fade-in
 * callback sets shown, and render counts frames only while shown is set. Clearing shown when the
 * fade-out starts keeps that fade-out from being started twice.
 */
package com.pelveza.blockslider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * The first screen: the logo fades in on black, stays a moment, fades out, and the title screen
 * follows.
 */
public class SplashScreen implements Screen {
    /**
     * Counted in render frames once the logo has faded in.
     */
    private static final int DISPLAY_DURATION = 60;

    private final MyGame game;
    private final Stage stage;
    private final Group uiGroup;
    private final BaseActor logo;
    private final BaseActor logoText;

    private boolean shown;
    private int time;

    public SplashScreen(MyGame game) {
        this.game = game;
        this.stage = game.getStage();

        uiGroup = new Group();
        logo = new BaseActor(Assets.logo);
        logoText = new BaseActor(Assets.logoText);
    }

    @Override
    public void show() {
        // The stage gets each event first; the back button handler sees only the events the stage
        // does not handle.
        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(new BackButtonHandler(this, game));
        Gdx.input.setInputProcessor(inputMultiplexer);

        // The stage comes from the game and is shared, so actors left by an earlier screen are
        // removed first.
        stage.clear();
        stage.addActor(uiGroup);

        logo.setCenterPosition(540f, 1060f);
        uiGroup.addActor(logo);

        // The centre y is the logo's lower edge minus half the text's height minus 70, which puts
        // the text's top edge 70 units below the logo.
        logoText.setCenterPosition(540f, logo.getY() - logoText.getHeight() / 2f - 70f);
        uiGroup.addActor(logoText);

        TransitionAnimator.fadeGroup(true, uiGroup, new TransitionAnimator.AnimationFinishedCallback() {
            @Override
            public void onAnimationFinished() {
                shown = true;
            }
        });
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The logo fades out once, after it has been shown for the whole duration.
        if (shown && ++time > DISPLAY_DURATION) {
            // Because ++time runs only while shown is set, the fade-out starts on the 61st frame
            // after the fade-in ends. time is never reset, but with shown false the check cannot
            // pass again.
            shown = false;
            TransitionAnimator.fadeGroup(false, uiGroup, new TransitionAnimator.AnimationFinishedCallback() {
                @Override
                public void onAnimationFinished() {
                    TitleScreen titleScreen = new TitleScreen(game);
                    titleScreen.cameFromSplash();
                    game.setScreen(titleScreen);
                }
            });
        }

        stage.act();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, false);
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }
}
