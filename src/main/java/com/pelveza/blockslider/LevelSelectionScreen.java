package com.pelveza.blockslider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * The screen where the player selects a level to play
 */
public class LevelSelectionScreen implements Screen
{
    private static final int COLUMNS = 5;
    private static final float SIDE_PADDING = 40f;
    private static final float BUTTON_SPACING = 0f; //horizontal and vertical spacing between the level buttons

    private final Stage stage; //the current stage
    private final MyGame game; //the current instance of the game
    private final Group uiGroup; //all the UI (except the fader vignette) is added to this so that we can fade it in and out easily
    private final BaseActor backButton; //occupies the top-left corner and if tapped, brings the user to the {@link TitleScreen}
    private final BaseActor storeButton; //occupies the top-right corner and if tapped, starts a purchase of more levels or a donation
    private final LevelSelectionButton levelButtons[][]; //the buttons representing the levels
    private final BaseActor vignette; //used to fade in or out the screen

    private boolean fading;

    public LevelSelectionScreen(MyGame game)
    {
        this.game = game;
        stage = game.getStage();

        uiGroup = new Group();
        backButton = new BaseActor(Assets.back);
        storeButton = new BaseActor(Assets.store);
        vignette = new BaseActor(Assets.vignette);
        // One extra row covers any partial last row. 40 levels give 9 rows, so a full count gets
        // one unused row.
        levelButtons = new LevelSelectionButton[COLUMNS][(LevelLoader.getNumLevels() / COLUMNS) + 1];
    }

    @Override
    public void show()
    {
        InputMultiplexer multiplexer = new InputMultiplexer();
        // The stage is added first, so actor taps are seen before the back-button handler.
        multiplexer.addProcessor(stage); //listens for actors to be tapped
        multiplexer.addProcessor(new BackButtonHandler(this, game)); //listens for the back button to be pressed
        Gdx.input.setInputProcessor(multiplexer);
        stage.clear();

        //background blocks
        stage.addActor(game.backgroundBlocks);
        game.backgroundBlocks.fadeTo(MyGame.TITLE_ALPHA);

        stage.addActor(uiGroup);

        //positioning the back button from just the left side of the top left corner
        backButton.setPosition(25f, MyGame.HEIGHT - backButton.getHeight() - SIDE_PADDING + 15f);
        uiGroup.addActor(backButton);

        //positioning the store button from just the right side of the top right corner
        storeButton.setSize(backButton.getWidth(), backButton.getHeight());
        storeButton.setPosition(MyGame.WIDTH - storeButton.getWidth() - SIDE_PADDING + 15f, MyGame.HEIGHT - storeButton.getHeight() - SIDE_PADDING + 15f);
        uiGroup.addActor(storeButton);

        boolean adsEnabled = game.saveGameData.areAdsEnabled();
        boolean donationMade = game.getPreferences().getBoolean(MyGame.DONATION_PREF); //has the user made a donation?
        boolean gameFullyUnlocked = game.saveGameData.isFullyUnlocked(); //have all the levels been unlocked?
        // && binds tighter than ||, so the button shows if ads are enabled, or if the game is
        // fully unlocked and no donation was made.
        storeButton.setVisible(adsEnabled || gameFullyUnlocked && !donationMade); //only shows the store button if the user has either not paid for levels or not made a donation

        //layout the level buttons from left to right top to bottom
        for (int index = 0; index < LevelLoader.getNumLevels(); index++)
        {
            // Five per row, filled row by row. For example, index 7 is column 2, row 1.
            int x = index % COLUMNS;
            int y = index / COLUMNS;

            boolean completed = game.saveGameData.isLevelCompleted(index);
            // Level 0 is unlocked whatever the save data says.
            boolean unlocked = index == 0 || game.saveGameData.isLevelUnlocked(index); //the first level is always unlocked
            LevelSelectionButton button = new LevelSelectionButton(index, completed, unlocked);

            float width = 200f;
            float height = width;
            button.setWidth(width);
            button.setHeight(height);
            float buttonSpacing = BUTTON_SPACING / 2;
            // Row 0 is at the top. Its bottom edge is 1920 - 200 - 40 - back button height - 15,
            // with a half-spacing of 0.
            button.setPosition(x * width + buttonSpacing + SIDE_PADDING, MyGame.HEIGHT - (y + 1) * height + buttonSpacing - SIDE_PADDING - backButton.getHeight() - 15);

            uiGroup.addActor(button);
            levelButtons[x][y] = button;
        }

        // Added last so it draws over everything. It is untouchable, so stage.hit() passes through
        // it to the buttons.
        vignette.setTouchable(Touchable.disabled);
        vignette.setSize(MyGame.WIDTH, MyGame.HEIGHT);
        stage.addActor(vignette);
        TransitionAnimator.fadeGroup(true, uiGroup, null); //fade in from black screen
    }

    @Override
    public void resize(int width, int height)
    {
        // false keeps the camera where it is instead of recentring it.
        stage.getViewport().update(width, height, false);
    }

    @Override
    public void render(float delta)
    {
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Taps are polled once per frame here. justTouched() is true only on the frame a touch
        // starts.
        if(Gdx.input.justTouched())
        {
            Vector2 position = stage.screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
            Actor hit = stage.hit(position.x, position.y, true);
            // Taps on locked buttons do nothing, with no sound.
            if(hit instanceof LevelSelectionButton)
            {
                LevelSelectionButton levelSelButton = (LevelSelectionButton)hit;
                if(levelSelButton.unlocked)
                {
                    SoundManager.playSound(Assets.buttonUp);
                    fadeToScreen(new GamePlayScreen(game, levelSelButton.levelNum));
                }
            }
            else if(hit == backButton)
            {
                SoundManager.playSound(Assets.buttonDown);
                fadeToScreen(new TitleScreen(game));
            }
            else if(hit == storeButton)
            {
                // Once all levels are unlocked, the button offers a donation. Before that, it buys
                // levels, passing whether ads are still on.
                if(game.saveGameData.isFullyUnlocked())
                {
                    game.actionResolver.purchaseDonation();
                }
                else
                {
                    boolean removeAds = game.saveGameData.areAdsEnabled();
                    game.actionResolver.purchaseLevels(removeAds);
                }
            }
        }

        stage.act();
        stage.draw();
    }

    @Override
    public void hide()
    {
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void resume()
    {
    }

    @Override
    public void dispose()
    {
    }

    public void hideStoreButton()
    {
        // Visibility is turned off only after the fade finishes, so the button fades out instead
        // of vanishing.
        TransitionAnimator.fadeActor(false, false, storeButton, new TransitionAnimator.AnimationFinishedCallback()
        {
            @Override
            public void onAnimationFinished()
            {
                storeButton.setVisible(false);
            }
        });
    }

    public void fadeToScreen(final Screen screen)
    {
        // Only the first request while a fade is running is honoured, so repeated taps cannot
        // queue a second screen change.
        if(!fading)
        {
            fading = true;
            TransitionAnimator.clearAnimationCount();
            TransitionAnimator.fadeGroup(false, uiGroup, new TransitionAnimator.AnimationFinishedCallback()
            {
                @Override
                public void onAnimationFinished()
                {
                    game.setScreen(screen);
                }
            });
        }
    }
}
