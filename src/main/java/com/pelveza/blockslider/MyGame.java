/*
 * Holds the state that outlives individual screens: the stage with its 1080×1920 stretch viewport,
 * the preferences, the save data and the error overlay. It also passes platform callbacks on to
 * whichever screen is current. create loads assets and preferences, builds the stage and then
 * hands control to the splash screen. render fades blurred background blocks in and out on a grid
 * of cells before the current screen renders. Purchase, share and interstitial callbacks update
 * SaveGameData, then call into GamePlayScreen or LevelSelectionScreen when one of them is showing.
 */
package com.pelveza.blockslider;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.io.InputStream;

/**
 * Game class that persists in between screens.
 */
public class MyGame extends Game {

    // Actions supported by Android only.
    public interface ActionResolver {
        public int getImageSize(Object image);
        public int getRGB(Object image, int column, int row);
        public Object loadImage(InputStream imageStream);
        public void fadeBannerAd(boolean fadeIn);
        public void showInterstitalAd();
        public void recordLastLevelUnlocked();
        /**
         * Called at start-up, whenever a level is first completed, and after a cloud save is
         * merged.
         */
        public void recordNumLevelsCompleted(int numLevels);
        public void onGamesButtonPressed();
        public void onTitleScreen();
        public void shareToFacebook();
        /**
         * Receives the bytes SaveGameData produces by serializing itself each time it persists.
         */
        public void saveGame(byte[] data);
        public void purchaseLevels(boolean restore);
        public void purchaseSkips();
        public void purchaseDonation();

    }

    public static final String DONATION_PREF = "donation";

    /**
     * Constants for display values.
     */
    public static final int WIDTH = 1080;
    public static final int HEIGHT = 1920;
    public static final float TITLE_ALPHA = 0.4f;
    public static final float GAMEPLAY_ALPHA = 0.15f;
    /**
     * 9 columns and 16 rows of SIZE-unit cells give 9×120 = 1080 by 16×120 = 1920, so the
     * background grid fills the virtual screen exactly.
     */
    private static final int COLUMNS = 9;
    private static final int ROWS = 16;
    /**
     * Each background block is drawn PADDING × PADDING_MULT = 50 units larger than its cell and
     * shifted by 25, so its blurred edges overhang the cell by 25 on every side.
     */
    private static final float PADDING = 25;
    private static final float PADDING_MULT = 2;
    private static final int SIZE = 120;

    /**
     * Constants for asset spawning.
     */
    private static final int BLOCK_SPAWN_DELAY = 1;

    /**
     * When to show interstitial ad
     */
    public static final int LEVELS_PER_INTERSTITIAL = 3;
    public static final long TIME_PER_INTERSTITIAL = 300000;

    /**
     * Global variables.
     */
    public final ActionResolver actionResolver;
    private Preferences prefs;
    private Stage stage;
    public final FadeGroup backgroundBlocks;
    public final Group errorGroup;
    /**
     * Indexed [column][row]; a non-null cell holds a block that is still fading in or out, so
     * render never stacks two blocks in one cell.
     */
    private BaseActor[][] backgroundBlockGrid;
    private BaseActor overlay;
    private BaseActor error;
    public final SaveGameData saveGameData;

    public int levelsSinceInterstitial = LEVELS_PER_INTERSTITIAL;
    /**
     * Selects which background colors can appear: 0 gives only red blocks, 1 adds green, and 2
     * adds both green and blue.
     */
    public int extraColorCount;
    public long lastInterstitialTime;

    /**
     *
     * @param actionResolver Callback implemented in Android to support Google Play Services
     *                       features
     */
    public MyGame(ActionResolver actionResolver) {
        this.actionResolver = actionResolver;
        backgroundBlocks = new FadeGroup();
        errorGroup = new Group();
        // Built empty here and filled only in create, once preferences are available.
        saveGameData = new SaveGameData(this);
    }

    @Override
    public void create() {
        // Loading preferences first lets SoundManager and, later, loadDataFromPrefs read from the
        // same instance.
        prefs = getPreferences();
        Assets.load();
        Gdx.input.setCatchBackKey(true);
        SoundManager.onCreate(prefs);
        stage = new Stage(new StretchViewport(WIDTH, HEIGHT));
        // Centering the camera makes world coordinates run from 0 to 1080 across and 0 to 1920 up,
        // the frame used by the background grid and the error overlay.
        stage.getCamera().position.set(WIDTH / 2, HEIGHT / 2, 0);

        backgroundBlocks.getColor().a = TITLE_ALPHA;
        backgroundBlocks.fadeTo(TITLE_ALPHA);
        backgroundBlockGrid = new BaseActor[COLUMNS][ROWS];
        // The pixel texture is sized to the whole screen to form the backdrop behind the centered
        // error image.
        overlay = new BaseActor(Assets.pixel);
        error = new BaseActor(Assets.error);
        overlay.setSize(WIDTH, HEIGHT);
        errorGroup.addActor(overlay);
        error.setCenterPosition(WIDTH / 2, HEIGHT / 2);
        errorGroup.addActor(error);
        setScreen(new SplashScreen(this));
        // Save data is read after the splash screen is set, and the completed count from
        // preferences is then reported to the platform.
        saveGameData.loadDataFromPrefs(this);
        actionResolver.recordNumLevelsCompleted(saveGameData.getNumLevelsCompleted());
    }

    /**
     * Slowly spawn background blocks while the game is running.
     */
    @Override
    public void render() {
        SoundManager.onRender();
        // Math.random() is below 1 and BLOCK_SPAWN_DELAY is 1, so this test passes every frame:
        // one random cell is tried per frame, and nothing spawns while the splash screen shows.
        if (!(getScreen() instanceof SplashScreen) &&
                Math.random() / BLOCK_SPAWN_DELAY < 1.000) {

            final int row = (int) (Math.random() * ROWS);
            final int column = (int) (Math.random() * COLUMNS);

            // If the chosen cell is occupied, no block spawns this frame; another cell is not
            // picked.
            if (backgroundBlockGrid[column][row] == null) {
                TextureAtlas.AtlasRegion texture = Assets.wallBlockBlur;
                // Ten equal buckets: 0 gives sticky, 3 red target and 6 red sliding; 1, 2, 4 and 5
                // give blue or green only when extraColorCount allows it. Buckets 7 to 9, and any
                // refused color, keep the wall texture, so with extraColorCount 0 a wall comes up
                // 7 times in 10.
                switch ((int) (Math.random() * 10)) {
                    case 0:
                        texture = Assets.stickyBlockBlur;
                        break;
                    case 1:
                        if (extraColorCount == 2)
                            texture = Assets.blueSlidingBlockBlur;
                        break;
                    case 2:
                        if (extraColorCount >= 1)
                            texture = Assets.greenSlidingBlockBlur;
                        break;
                    case 3:
                        texture = Assets.redTargetBlockBlur;
                        break;
                    case 4:
                        if (extraColorCount == 2)
                            texture = Assets.blueTargetBlockBlur;
                        break;
                    case 5:
                        if (extraColorCount >= 1)
                            texture = Assets.greenTargetBlockBlur;
                        break;
                    case 6:
                        texture = Assets.redSlidingBlockBlur;
                        break;
                }
                final BaseActor block = new BaseActor(texture);
                block.setSize(SIZE + PADDING * PADDING_MULT, SIZE + PADDING * PADDING_MULT);
                block.setPosition(column * SIZE - PADDING, row * SIZE - PADDING);
                block.setSlowFade();
                backgroundBlocks.addActor(block);
                backgroundBlockGrid[column][row] = block;
                // The block fades in, and its callback then starts the fade out. Only when that
                // finishes is the cell cleared and the actor removed, so the cell stays reserved
                // for the block's whole life.
                TransitionAnimator.fadeActor(true, true, block,
                        new TransitionAnimator.AnimationFinishedCallback() {
                            @Override
                            public void onAnimationFinished() {
                            TransitionAnimator.fadeActor(false, true, block,
                                new TransitionAnimator.AnimationFinishedCallback() {
                                    @Override
                                    public void onAnimationFinished() {
                                        backgroundBlockGrid[column][row] = null;
                                        block.remove();
                                    }
                                });
                            }
                        }
                );

            }
        }

        // Any touch while the error overlay is attached to the stage dismisses it.
        if (Gdx.input.justTouched() && errorGroup.hasParent()) {
            hideErrorGroup();
        }
        // Calling super last renders the current screen after background spawning and error
        // handling.
        super.render();
    }

    @Override
    public void dispose() {
        Assets.unload();
    }

    @Override
    public void setScreen(Screen screen) {
        // The outgoing screen is disposed before the switch; Game.setScreen then hides it and
        // shows the new one.
        if (getScreen() != null) {
            getScreen().dispose();
        }
        super.setScreen(screen);
    }

    public void hideErrorGroup() {
        // Repeat calls are ignored while the error image is fading. The group is detached only
        // after it has faded out, which is what render checks through hasParent.
        if (!error.isFading()) {
            TransitionAnimator.fadeGroup(false, errorGroup,
                    new TransitionAnimator.AnimationFinishedCallback() {
                        @Override
                        public void onAnimationFinished() {
                            errorGroup.remove();
                        }
                    });
        }
    }

    public Preferences getPreferences() {
        // Opened on the first call and reused afterwards; create also goes through here.
        if (prefs == null) {
            prefs = Gdx.app.getPreferences("bloq");
        }
        return prefs;
    }

    public Stage getStage() { return stage; }

    /*
        Callbacks from the android project.
     */

    public void onInterstitialClosed() {
        // Only the gameplay screen reacts to a closed interstitial; on any other screen the
        // callback does nothing.
        if (getScreen() instanceof GamePlayScreen) {
            ((GamePlayScreen) getScreen()).onInterstitialClosed();
        }
    }

    public void onFacebookSuccess() {
        // Only the first share counts: it is stored and persisted, then grants the same reward as
        // a skip purchase.
        if (!saveGameData.isFacebookShared()) {
            saveGameData.onFacebookShare(this, true);
            onFacebookOrSkipPurchaseSuccess();
        }
    }

    public void onError() {
        // Attaches the group and fades it in; the next touch removes it again through render and
        // hideErrorGroup.
        stage.addActor(errorGroup);
        TransitionAnimator.fadeGroup(true, errorGroup, null);
    }

    public void onLevelsPurchased() {
        // The sound plays only if ads were still enabled, so a purchase made after ads are already
        // off stays silent; either way, ads are turned off and persisted.
        if (saveGameData.areAdsEnabled()) {
            SoundManager.playSound(Assets.success);
        }
        saveGameData.setAdsEnabled(this, false, true);
        if (getScreen() instanceof GamePlayScreen) {
            ((GamePlayScreen) getScreen()).hideUnlockUi(true);
        } else if (getScreen() instanceof LevelSelectionScreen) {
            ((LevelSelectionScreen) getScreen()).hideStoreButton();
        }
    }

    public void onSkipsPurchased() {
        onFacebookOrSkipPurchaseSuccess();
    }

    /**
     * On the gameplay screen the reward is handed to that screen; on any other screen skips are
     * refilled to SkipButtonActor.MAX_NUM_SKIPS, which is 3, and persisted.
     */
    private void onFacebookOrSkipPurchaseSuccess() {
        SoundManager.playSound(Assets.success);
        if (getScreen() instanceof GamePlayScreen) {
            ((GamePlayScreen) getScreen()).onFacebookOrSkipPurchaseSuccess();
        } else {
            saveGameData.resetSkips(this, true);
        }
    }

    public void onDonationPurchased() {
        if (prefs.getBoolean(DONATION_PREF, true)) {
            SoundManager.playSound(Assets.success);
        }
        // The flag is written and flushed straight to preferences, outside SaveGameData.
        prefs.putBoolean(DONATION_PREF, true);
        prefs.flush();

        if (getScreen() instanceof LevelSelectionScreen) {
            ((LevelSelectionScreen) getScreen()).hideStoreButton();
        }
    }
}
