/*
 * Shows the title menu. show lays out the title and buttons in a group over the shared background
 * blocks and fades that group in. render fades the clear color from black to white after a splash,
 * hit-tests each new touch against the buttons and dispatches it, then acts and draws the stage.
 * Leaving goes through fadeToScreen, which fades the group out before switching screens; an unlock
 * code typed into a text prompt fully unlocks the saved game data.
 */
package com.pelveza.blockslider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.TimeUtils;

public class TitleScreen implements Screen {
    private static final float FADE_SPEED = 0.05F;
    private static final String UNLOCK_CODE = "redditandroids";
    /**
     * Compared with TimeUtils.millis(), so it is in milliseconds since the epoch; from then on the
     * code button is not added.
     */
    private static final long UNLOCK_DEADLINE = 1425455999000L;

    private boolean fadingIn;

    private final MyGame game;

    private final Stage stage;
    private final Group uiGroup;
    private final BaseActor title;
    private final BaseActor playButton;
    private final BaseActor musicButton;
    private final BaseActor soundButton;
    private final BaseActor facebookButton;
    private final BaseActor playGamesButton;
    private final BaseActor codeButton;
    private final BaseActor vignette;

    /**
     * Starts white; cameFromSplash swaps in black so render can fade it up.
     */
    private Color clearColor;

    private final Input.TextInputListener textInputListener;

    public TitleScreen(MyGame game) {
        this.game = game;
        this.stage = game.getStage();

        uiGroup = new Group();
        title = new BaseActor(Assets.title);
        playButton = new BaseActor(Assets.play);
        musicButton = new BaseActor(Assets.music);
        soundButton = new BaseActor(Assets.sound);
        facebookButton = new BaseActor(Assets.facebook);
        playGamesButton = new BaseActor(Assets.playGames);
        codeButton = new BaseActor(Assets.code);
        vignette = new BaseActor(Assets.vignette);

        clearColor = new Color(Color.WHITE);

        textInputListener = new Input.TextInputListener() {
            @Override
            public void input(String text) {
                // Matching ignores case because the entered text is lowercased first; any other
                // text reports an error through the game.
                if(text.toLowerCase().equals(UNLOCK_CODE)) {
                    TitleScreen.this.game.saveGameData.fullUnlock(TitleScreen.this.game, true);
                    SoundManager.playSound(Assets.success);
                    fadeToScreen(new LevelSelectionScreen(TitleScreen.this.game));
                } else {
                    TitleScreen.this.game.onError();
                }
            }

            @Override
            public void canceled() {

            }
        };
    }

    @Override
    public void show() {
        // The stage sees each input event before the back-button handler.
        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(new BackButtonHandler(this, game));
        Gdx.input.setInputProcessor(inputMultiplexer);

        // Clearing first lets show run again on a later visit without stacking a second copy of
        // the background and UI on the stage.
        stage.clear();
        stage.addActor(game.backgroundBlocks);
        stage.addActor(uiGroup);

        // Every x position here centres on x = 540; the title sits 150 units below the top edge.
        title.setPosition(540f - title.getWidth() / 2f
                , MyGame.HEIGHT - title.getHeight() - 150f);
        uiGroup.addActor(title);

        playButton.setPosition(540f - playButton.getWidth() / 2f, 1060f);
        uiGroup.addActor(playButton);

        // The music button's right edge is 35 left of 540 and the sound button starts at 575, 35
        // right of it, leaving a 70-unit gap that matches the 70-unit spacing between rows.
        musicButton.setPosition(540f - musicButton.getWidth() - 35f, playButton.getY() - musicButton.getHeight() - 70f);
        uiGroup.addActor(musicButton);

        soundButton.setPosition(575f, musicButton.getY());
        uiGroup.addActor(soundButton);

        // Both social buttons take the music button's size so the second row lines up under the
        // first.
        facebookButton.setWidth(musicButton.getWidth());
        facebookButton.setHeight(musicButton.getHeight());
        facebookButton.setPosition(musicButton.getX(), musicButton.getY() - facebookButton.getHeight() - 70f);
        uiGroup.addActor(facebookButton);

        playGamesButton.setWidth(musicButton.getWidth());
        playGamesButton.setHeight(musicButton.getHeight());
        playGamesButton.setPosition(soundButton.getX(), musicButton.getY() - playGamesButton.getHeight() - 70f);
        uiGroup.addActor(playGamesButton);

        codeButton.setX(540f - codeButton.getWidth() / 2f);
        // The code button appears only before the deadline and while the game is not yet fully
        // unlocked.
        if(TimeUtils.millis() < UNLOCK_DEADLINE && !game.saveGameData.isFullyUnlocked()) {
            uiGroup.addActor(codeButton);
        }

        // Added last so it draws over everything; with touch disabled it never wins the hit tests
        // in render.
        vignette.setTouchable(Touchable.disabled);
        vignette.setSize(MyGame.WIDTH, MyGame.HEIGHT);
        stage.addActor(vignette);

        SoundManager.initButtons(musicButton, soundButton);

        TransitionAnimator.fadeGroup(true, uiGroup, null);
    }

    @Override
    public void render(float delta) {
        // From black, adding 0.05 per frame reaches white in about 20 frames; clamp trims any
        // overshoot above 1, and the action resolver is told once, when the fade ends.
        if(fadingIn) {
            clearColor.add(FADE_SPEED, FADE_SPEED, FADE_SPEED, 0f);
            if(clearColor.r >= 1f) {
                clearColor.clamp();
                fadingIn = false;
                game.actionResolver.onTitleScreen();
            }
        }

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if(Gdx.input.justTouched()) {
            Vector2 touchPoint = stage.screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
            // Hit testing with touchable set skips the vignette and returns the topmost actor
            // under the touch.
            Actor actor = stage.hit(touchPoint.x, touchPoint.y, true);
            if(actor == playButton) {
                SoundManager.playSound(Assets.buttonUp);
                fadeToScreen(new LevelSelectionScreen(game));
            } else if(actor == musicButton) {
                SoundManager.toggleMusic(musicButton);
            } else if(actor == soundButton) {
                // Toggling first means the click sound is queued only when sound has just been
                // turned on.
                SoundManager.toggleSound(soundButton);
                SoundManager.playSound(Assets.buttonUp);
            } else if(actor == facebookButton) {
                game.actionResolver.shareToFacebook();
            } else if(actor == playGamesButton) {
                game.actionResolver.onGamesButtonPressed();
            } else if(actor == codeButton) {
                Gdx.input.getTextInput(textInputListener, "", "");
            }
        }

        stage.act();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing false leaves the camera where it is instead of centring it.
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

    /**
     * Switches render into its fade from black and starts the title music.
     */
    public void cameFromSplash() {
        clearColor = new Color(Color.BLACK);
        fadingIn = true;

        SoundManager.onTitleScreen();
    }

    private void fadeToScreen(final Screen screen) {
        // The global count is reset so this fade-out is the only counted transition while the
        // screen changes.
        TransitionAnimator.clearAnimationCount();
        TransitionAnimator.fadeGroup(false, uiGroup, new TransitionAnimator.AnimationFinishedCallback() {
            @Override
            public void onAnimationFinished() {
                game.setScreen(screen);
            }
        });
    }
}
