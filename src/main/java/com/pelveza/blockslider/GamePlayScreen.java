/*
 * Runs one sliding-block level at a time. show() wires input and stacks the stage groups, and
 * loadLevel() fills the blocking and non-blocking grids and fades the level in. Each frame,
 * render() handles button hits, sends a pending fling to every movable block, and then commits the
 * removal and placement orders held in blocksToRemove and blocksToAdd, which the getters expose.
 * Flings come in through the nested GestureHandler; one made while blocks still move or a
 * transition animates is held briefly and replayed once motion stops. When no movable blocks
 * remain, the next level is unlocked, the blocks fade, and either an interstitial ad or the next
 * level follows.
 */
package com.pelveza.blockslider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.TimeUtils;
import com.telbeno.bloq.BuildConfig;

import java.util.HashSet;
import java.util.LinkedList;

public class GamePlayScreen implements Screen {

    /**
     * Number of render frames a stored fling stays pending; render decrements it once per frame
     * and drops the stored direction when it reaches zero.
     */
    private static final int FLING_STORE_DURATION = 10;
    /**
     * Unless the game is fully unlocked, ads are enabled or the following level is already
     * unlocked, loadLevel shows the unlock UI at this level instead of loading it.
     */
    private static final int FIRST_LOCKED_LEVEL = 15;

    /**
     * Corner buttons are inset by SIDE_PADDING minus BUTTON_PADDING; for example, restart's right
     * edge ends up 40 - 15 = 25 units from the stage's right side.
     */
    public static final int SIDE_PADDING = 40;

    public static final float BUTTON_PADDING = 15;

    public final MyGame game;
    private final Stage stage;

    private int levelNum;
    /**
     * Both grids are indexed [column][row] and replaced on every successful load; render writes
     * and clears their cells only through the queued orders.
     */
    private BlockActor[][] blockingLevel, nonBlockingLevel;

    /**
     * Movable blocks still on the board; the level counts as complete when this set empties.
     */
    private final HashSet<MovableBlockActor> movableBlocks;
    /**
     * Subset of movable blocks currently sliding; while it is non-empty, new flings are stored
     * rather than applied.
     */
    private final HashSet<MovableBlockActor> movingBlocks;
    private final LinkedList<AddRemoveOrder> blocksToAdd;
    private final LinkedList<AddRemoveOrder> blocksToRemove;
    /**
     * Removal orders held back when the last movable blocks leave, so those blocks stay visible
     * and are only removed in the completion fade's callback.
     */
    private final LinkedList<AddRemoveOrder> blocksToRemoveLater;

    private final Group skipOverlayGroup;
    private final Group superUiGroup;
    private final Group uiGroup;
    private final Group blockingGroup;
    private final Group nonBlockingGroup;
    private final Group levelUnlockGroup;

    private final BaseActor lockAds;
    private final BaseActor storeAdsButton;
    private final BaseActor adsButton;
    private final BaseActor overlay;
    private final BaseActor lockSkips;
    private final BaseActor facebookButton;
    private final BaseActor storeSkipsButton;
    private final BaseActor backOverlayButton;
    private final BaseActor restartButton;
    private final BaseActor backButton;
    private final SkipButtonActor skipButton;
    private final LevelFontActor levelFont;
    private final HandActor hand;

    private final BaseActor vignette;

    private BackButtonHandler backButtonHandler;

    /**
     * Starts true so render's completion check cannot fire before the first level has faded in;
     * loadLevel's fade-in callback clears it.
     */
    private boolean levelCompleted;
    /**
     * Set once fadeToScreen starts so a second call cannot start another transition.
     */
    private boolean fading;
    /**
     * Set when a movable block of the level's important color is removed while other movable
     * blocks remain; every later fling then replays the restart hint until the next load resets
     * it.
     */
    private boolean wrongColor;

    private int storedFlingCountdown;
    private boolean printLevel;
    /**
     * Direction applied by the next render to all movable blocks; storedFlingDirection is the
     * deferred fling waiting for motion to stop.
     */
    private Direction flingDirection;
    private Direction storedFlingDirection;

    /**
     * Builds every actor and group once; show() positions them and attaches them to the stage.
     */
    public GamePlayScreen(MyGame game, int levelNum) {
        this.levelCompleted = true;
        this.game = game;
        this.stage = game.getStage();
        this.levelNum = levelNum;

        movableBlocks = new HashSet<MovableBlockActor>();
        movingBlocks = new HashSet<MovableBlockActor>();

        blocksToAdd = new LinkedList<AddRemoveOrder>();
        blocksToRemove = new LinkedList<AddRemoveOrder>();
        blocksToRemoveLater = new LinkedList<AddRemoveOrder>();

        skipOverlayGroup = new Group();
        superUiGroup = new Group();
        uiGroup = new Group();
        blockingGroup = new Group();
        nonBlockingGroup = new Group();
        levelUnlockGroup = new Group();

        lockAds = new BaseActor(Assets.lock);
        storeAdsButton = new BaseActor(Assets.store);
        adsButton = new BaseActor(Assets.ads);
        overlay = new BaseActor(Assets.pixel);
        lockSkips = new BaseActor(Assets.lock);
        facebookButton = new BaseActor(Assets.facebook);
        storeSkipsButton = new BaseActor(Assets.store);
        backOverlayButton = new BaseActor(Assets.back);
        restartButton = new BaseActor(Assets.restart);
        backButton = new BaseActor(Assets.back);
        skipButton = new SkipButtonActor(this.game);
        levelFont = new LevelFontActor();
        hand = new HandActor();
        vignette = new BaseActor(Assets.vignette);
    }

    @Override
    public void show() {

        // InputMultiplexer offers each event to its processors in order until one returns true, so
        // stage actors see touches before the back handler, the gesture detector and the keyboard
        // controller.
        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(backButtonHandler = new BackButtonHandler(this, game));
        GestureHandler gestureHandler = new GestureHandler();
        inputMultiplexer.addProcessor(new GestureDetector(gestureHandler));
        // The keyboard controller shares the same gesture handler, so key input ends up on the
        // same fling path as touch gestures.
        inputMultiplexer.addProcessor(new KeyboardController(gestureHandler));
        Gdx.input.setInputProcessor(inputMultiplexer);

        // The stage is shared through game.getStage(), so anything left from the previous screen
        // is cleared first.
        stage.clear();

        stage.addActor(game.backgroundBlocks);
        game.backgroundBlocks.fadeTo(MyGame.GAMEPLAY_ALPHA);

        // Add order sets draw order: non-blocking blocks below blocking blocks, below the UI,
        // below the hand hint.
        stage.addActor(nonBlockingGroup);
        stage.addActor(blockingGroup);
        stage.addActor(uiGroup);
        stage.addActor(superUiGroup);

        restartButton.setPosition(MyGame.WIDTH - restartButton.getWidth() - SIDE_PADDING + BUTTON_PADDING,
                MyGame.HEIGHT - restartButton.getHeight() - SIDE_PADDING + BUTTON_PADDING);
        restartButton.setTouchable(Touchable.enabled);
        uiGroup.addActor(restartButton);

        backButton.setPosition(SIDE_PADDING - BUTTON_PADDING,
                MyGame.HEIGHT - backButton.getHeight() - SIDE_PADDING + BUTTON_PADDING);
        backButton.setTouchable(Touchable.enabled);
        uiGroup.addActor(backButton);

        // Positioned here but attached later, because loadLevel only adds the skip button once
        // level 5 is unlocked.
        skipButton.setPosition(540f - skipButton.getWidth() / 2f, MyGame.HEIGHT - skipButton.getHeight());
        uiGroup.addActor(levelFont);

        hand.setTouchable(Touchable.disabled);
        superUiGroup.addActor(hand);

        // The full-screen overlay makes stage.hit return the overlay itself for taps outside the
        // overlay buttons, so those taps reach render's final branch, where the attached overlay
        // suppresses the hint.
        overlay.setSize(MyGame.WIDTH, MyGame.HEIGHT);

        final float centerX = 540f;
        // Both overlays share one layout: a lock centered at y 1420, one button 50 units right of
        // center and 50 below the lock, and another 50 units left of center at the same height.
        lockSkips.setPosition(centerX - lockSkips.getWidth() / 2f, 1420f);

        storeSkipsButton.setPosition(centerX + 50,
                lockSkips.getY() - storeSkipsButton.getHeight() - 50);

        facebookButton.setPosition(centerX - facebookButton.getWidth() - 50,
                storeSkipsButton.getY());

        if (game.saveGameData.isFacebookShared()) {
            disableFacebookButton();
        }

        backOverlayButton.setPosition(SIDE_PADDING - BUTTON_PADDING,
                MyGame.HEIGHT - backOverlayButton.getHeight() - SIDE_PADDING + BUTTON_PADDING);

        skipOverlayGroup.addActor(overlay);
        skipOverlayGroup.addActor(lockSkips);
        skipOverlayGroup.addActor(storeSkipsButton);
        skipOverlayGroup.addActor(facebookButton);
        skipOverlayGroup.addActor(backOverlayButton);

        lockAds.setPosition(centerX - lockAds.getWidth() / 2f, 1420f);

        storeAdsButton.setPosition(centerX + 50,
                lockAds.getY() - storeAdsButton.getHeight() - 50);

        adsButton.setPosition(centerX - adsButton.getWidth() - 50,
                storeAdsButton.getY());

        levelUnlockGroup.addActor(lockAds);
        levelUnlockGroup.addActor(storeAdsButton);
        levelUnlockGroup.addActor(adsButton);

        vignette.setTouchable(Touchable.disabled);
        vignette.setSize(MyGame.WIDTH, MyGame.HEIGHT);
        // The vignette is added last so it draws above everything; it is untouchable, so hits pass
        // through it.
        stage.addActor(vignette);

        TransitionAnimator.fadeGroup(true, uiGroup, null);

        // Called last because loadLevel relies on the groups and buttons placed above.
        loadLevel();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, false);
    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);

        // button touch handling
        if (Gdx.input.justTouched()) {
            // Input coordinates have y pointing down, so they are converted to stage coordinates
            // before the hit test.
            Vector2 coordinates = stage.screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
            Actor hitActor = stage.hit(coordinates.x, coordinates.y, true);
            if (hitActor == restartButton) {
                // ignore restart while the unlock ui is shown
                if (!levelUnlockGroup.hasParent()) {
                    SoundManager.playSound(Assets.buttonUp);
                    unloadAndLoadLevel();
                }
            } else if (hitActor == backButton) {
                // Both buttons are disabled so a second tap during the fade cannot leave or
                // restart again.
                backButton.setTouchable(Touchable.disabled);
                restartButton.setTouchable(Touchable.disabled);
                SoundManager.playSound(Assets.buttonDown);
                fadeToScreen(new LevelSelectionScreen(game));
            } else if (hitActor == adsButton) {
                // Enabling ads unlocks play; hideUnlockUi(true) then reloads, and loadLevel's gate
                // passes this time because ads are enabled.
                game.saveGameData.setAdsEnabled(game, true, true);
                hideUnlockUi(true);
            } else if (hitActor == storeAdsButton) {
                game.actionResolver.purchaseLevels(game.saveGameData.areAdsEnabled());
            } else if (hitActor == backOverlayButton) {
                SoundManager.playSound(Assets.buttonDown);
                fadeSkipUi(false, false, null);
            } else if (hitActor == skipButton) {
                if (!levelUnlockGroup.hasParent()) {
                    SoundManager.playSound(Assets.buttonUp);
                    // Skips are spent only when the next level is still locked. For example, with
                    // 0 skips and the next level unlocked, the player advances for free; with 2
                    // skips and the next level locked, one skip is used and that level is
                    // unlocked.
                    boolean nextLevelUnlocked = game.saveGameData.isLevelUnlocked(levelNum + 1);
                    if (game.saveGameData.getNumSkips() <= 0 && !nextLevelUnlocked) {
                        fadeSkipUi(true, false, null);
                    } else {
                        levelNum++;
                        if (!nextLevelUnlocked) {
                            game.saveGameData.useSkip(game, false);
                            game.saveGameData.unlockLevel(game, levelNum, true);
                        }
                        TransitionAnimator.fadeActor(false, false, levelFont, null);
                        unloadAndLoadLevel();
                    }
                }
            } else if (hitActor == facebookButton) {
                game.actionResolver.shareToFacebook();
            } else if (hitActor == storeSkipsButton) {
                game.actionResolver.purchaseSkips();
            } else {
                // overlay swallows event
                if (!skipOverlayGroup.hasParent()) {
                    // Levels 0 and 1 replay the slide hint on a tap, but only while no block is
                    // moving.
                    if (levelNum < 2) {
                        if (movingBlocks.isEmpty()) {
                            hand.startSlideAnimation();
                        }
                    }
                }
            }
        }

        stage.act();
        stage.draw();

        // send the move block actors out if they were flung
        if (flingDirection != null) {
            for (MovableBlockActor mba : movableBlocks) {
                mba.slide(flingDirection);
                movingBlocks.add(mba);
            }
            flingDirection = null;
        }

        // Counts the movable blocks among this frame's removals to tell whether the last of them
        // are leaving.
        int count = 0;
        for (AddRemoveOrder blockToRemove : blocksToRemove) {
            // count movable blocks being removed
            if (blockToRemove.block instanceof MovableBlockActor) {
                count++;
            }
        }

        boolean fade = true;
        // When the count equals the remaining movable blocks (for example, 2 of 2), the removals
        // skip their individual fade. The test also passes when both are zero, but then there is
        // nothing to copy.
        if (count == movableBlocks.size()) {

            // if all movable blocks are being removed, don't fade them now; remove them after the level fade
            fade = false;
            blocksToRemoveLater.addAll(blocksToRemove);
        }

        // cleanup block actors and remove when done moving
        for (final AddRemoveOrder blockToRemove : blocksToRemove) {

            // The fade callback removes the actor from the stage only after it finishes; the grid
            // cell is cleared at once below.
            if (fade) {
                blockToRemove.block.startFade(false, 0, new TransitionAnimator.AnimationFinishedCallback() {

                    @Override
                    public void onAnimationFinished() {
                        blockToRemove.block.remove();
                    }
                });
            }

            // Removals run before placements, so a block moving into a cell vacated this frame is
            // not wiped by the clear.
            if (blockToRemove.block.blocking) {
                blockingLevel[blockToRemove.column][blockToRemove.row] = null;
            } else {
                nonBlockingLevel[blockToRemove.column][blockToRemove.row] = null;
            }

            movableBlocks.remove(blockToRemove.block);
            movingBlocks.remove(blockToRemove.block);

            // This check runs after this block has left movableBlocks, so it flags the important
            // color only when other movable blocks are still in play.
            if (!movableBlocks.isEmpty() && blockToRemove.block instanceof MovableBlockActor) {
                if (((MovableBlockActor) blockToRemove.block).getPlayColor() == LevelLoader.getImportantColorBlockForLevel(levelNum)) {
                    hand.startRestartAnimation();
                    wrongColor = true;
                }
            }
        }
        blocksToRemove.clear();

        // set block actors when blocks move
        for (AddRemoveOrder blockToAdd : blocksToAdd) {
            if (blockToAdd.block.blocking) {
                blockingLevel[blockToAdd.column][blockToAdd.row] = blockToAdd.block;
            } else {
                nonBlockingLevel[blockToAdd.column][blockToAdd.row] = blockToAdd.block;
            }

            blockToAdd.block.setRowAndColumn(blockToAdd.column, blockToAdd.row);
        }
        blocksToAdd.clear();

        // print level after blocks fully move
        if (movingBlocks.isEmpty() && printLevel) {
            printLevel = false;
            printLevel();
        }

        // handle completion and load new level
        if (movableBlocks.isEmpty() && !levelCompleted) {

            // levelNum advances even past the last level, but only an existing index is unlocked;
            // completeLevel then records the finished level. For example, finishing level 3
            // unlocks 4 and completes 3.
            if (++levelNum < LevelLoader.getNumLevels()) {
                game.saveGameData.unlockLevel(game, levelNum, false);
            }

            game.saveGameData.completeLevel(game, levelNum - 1, true);

            // prevent restarting completion logic
            levelCompleted = true;
            TransitionAnimator.fadeActor(false, false, levelFont, null);
            TransitionAnimator.fadeAllBlocks(false, blockingGroup, nonBlockingGroup, new TransitionAnimator.AnimationFinishedCallback() {
                @Override
                public void onAnimationFinished() {
                    for (AddRemoveOrder order : blocksToRemoveLater) {
                        order.block.remove();
                    }
                    blocksToRemoveLater.clear();

                    // show interstitial before loading next level
                    if (game.saveGameData.areAdsEnabled() && (game.levelsSinceInterstitial == MyGame.LEVELS_PER_INTERSTITIAL || (TimeUtils.timeSinceMillis(game.lastInterstitialTime) > MyGame.TIME_PER_INTERSTITIAL))) {
                        game.actionResolver.showInterstitalAd();
                    } else {
                        loadLevel();
                        game.levelsSinceInterstitial++;
                    }
                }
            });
        }

        // start fling action if previous fling is complete
        if (movingBlocks.isEmpty() && storedFlingDirection != null) {
            flingDirection = storedFlingDirection;
            storedFlingDirection = null;
            printLevel = true;
        }

        // unregister stored fling action if its duration elapsed before moving blocks finished moving
        if (storedFlingCountdown > 0) {
            if (--storedFlingCountdown == 0) {
                storedFlingDirection = null;
            }
        }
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
     * Restart and skip stay disabled from here until loadLevel's fade-in callback turns them back
     * on, so they cannot stack reloads during the fade.
     */
    private void unloadAndLoadLevel() {
        hand.cancelAnimation(true);
        restartButton.setTouchable(Touchable.disabled);
        skipButton.setTouchable(Touchable.disabled);
        TransitionAnimator.fadeAllBlocks(false, blockingGroup, nonBlockingGroup, new TransitionAnimator.AnimationFinishedCallback() {
            @Override
            public void onAnimationFinished() {
                loadLevel();
            }
        });
    }

    private void loadLevel() {
        hand.cancelAnimation(true); // just in case its showing

        // Gate at the first locked level: with nothing purchased, the next level locked and ads
        // off, the unlock UI replaces the level and nothing is loaded.
        if (!game.saveGameData.isFullyUnlocked() && levelNum == FIRST_LOCKED_LEVEL && !game.saveGameData.isLevelUnlocked(levelNum + 1) && !game.saveGameData.areAdsEnabled()) {
            TransitionAnimator.fadeActor(false, false, levelFont, null);
            showUnlockUi();
        } else {
            // Clears per-level state before the loader runs, so leftover orders or blocks from the
            // previous level cannot touch the new grids.
            wrongColor = false;
            movableBlocks.clear();
            movingBlocks.clear();
            blocksToAdd.clear();
            blocksToRemove.clear();
            LevelLoader.LevelContainer levelContainer = LevelLoader.loadLevel(this, levelNum);
            // A null container ends the session: the next level is unlocked if one exists, and
            // play returns to level selection.
            if (levelContainer == null) {
                if (levelNum < LevelLoader.getNumLevels() - 1) {
                    game.saveGameData.unlockLevel(game, levelNum + 1, true);
                }
                fadeToScreen(new LevelSelectionScreen(game));
            } else {
                blockingLevel = levelContainer.blockingLevel;
                nonBlockingLevel = levelContainer.nonBlockingLevel;
                printLevel = true;
                if (levelNum == 0 && !game.saveGameData.isLevelCompleted(0)) {
                    hand.startSlideAnimation();
                }
                levelFont.setLevelNum(levelNum);
                // The skip button appears once level 5 is unlocked; on the last level it fades out
                // and is removed, since there is no later level to skip to.
                if (game.saveGameData.isLevelUnlocked(5)) {
                    if (levelNum == LevelLoader.getNumLevels() - 1) {
                        TransitionAnimator.fadeActor(false, false, skipButton, new TransitionAnimator.AnimationFinishedCallback() {
                            @Override
                            public void onAnimationFinished() {
                                skipButton.remove();
                            }
                        });
                    } else {
                        if (!skipButton.hasParent()) {
                            uiGroup.addActor(skipButton);
                            TransitionAnimator.fadeActor(true, false, skipButton, null);
                        }
                    }
                }
                // movableBlocks was cleared above, so this counts only what the load added; for
                // example, three movable blocks give 2.
                game.extraColorCount = movableBlocks.size() - 1;
                // Avoids restarting the level font's fade when it is already fading.
                if (!levelFont.isFading()) {
                    TransitionAnimator.fadeActor(true, false, levelFont, null);
                }
                // The fade-in callback re-enables the buttons and clears levelCompleted, which
                // arms render's completion check for the new level.
                TransitionAnimator.fadeAllBlocks(true, blockingGroup, nonBlockingGroup, new TransitionAnimator.AnimationFinishedCallback() {

                    @Override
                    public void onAnimationFinished() {
                        skipButton.setTouchable(Touchable.enabled);
                        restartButton.setTouchable(Touchable.enabled);
                        levelCompleted = false;
                        if (game.saveGameData.areAdsEnabled()) {
                            game.actionResolver.fadeBannerAd(true);
                        }
                    }
                });
            }
        }
    }

    public Stage getStage() {
        return stage;
    }

    public HashSet<MovableBlockActor> getMovableBlocks() {
        return movableBlocks;
    }

    public HashSet<MovableBlockActor> getMovingBlocks() {
        return movingBlocks;
    }

    public BlockActor[][] getBlockingLevel() {
        return blockingLevel;
    }

    public BlockActor[][] getNonBlockingLevel() {
        return nonBlockingLevel;
    }

    public LinkedList<AddRemoveOrder> getBlocksToRemove() {
        return blocksToRemove;
    }

    public LinkedList<AddRemoveOrder> getBlocksToAdd() {
        return blocksToAdd;
    }

    public Group getBlockingGroup() {
        return blockingGroup;
    }

    public Group getNonBlockingGroup() {
        return nonBlockingGroup;
    }

    /**
     * The group is attached before fading in and detached only after fading out, so hasParent()
     * stays true during the fade and gameplay input stays blocked until it ends. The optional
     * runnable runs after either fade.
     */
    public void fadeSkipUi(final boolean in, boolean fadeLevelFont, final Runnable runnable) {
        if (in) {
            stage.addActor(skipOverlayGroup);
        }
        // The back button handler is told about the overlay as soon as the fade starts, not when
        // it ends.
        backButtonHandler.onSkipUiVisibilityChanged(in);
        if (fadeLevelFont) {
            TransitionAnimator.fadeActor(false, false, levelFont, null);
        }
        TransitionAnimator.fadeGroup(in, skipOverlayGroup, new TransitionAnimator.AnimationFinishedCallback() {
            @Override
            public void onAnimationFinished() {
                if (!in) {
                    skipOverlayGroup.remove();
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Only fling is handled; every other gesture returns false so the detector passes it on.
     */
    public class GestureHandler implements GestureDetector.GestureListener {
        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {
            return false;
        }

        @Override
        public boolean longPress(float x, float y) {
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            boolean storeFlingForLater = false;
            // During a transition the fling is stored rather than applied.
            if (TransitionAnimator.isAnimating()) {
                storeFlingForLater = true;
            }
            // Every fling updates the hint, even while an overlay is shown: it replays the restart
            // hint after a wrong-color removal and otherwise cancels the hint.
            if (wrongColor) {
                hand.startRestartAnimation();
            } else {
                hand.cancelAnimation(false);
            }

            // control gets swallowed by overlay
            if (!skipOverlayGroup.hasParent() && !levelUnlockGroup.hasParent()) {
                // A fling made while blocks still slide is deferred, not dropped.
                if (!movingBlocks.isEmpty()) {
                    storeFlingForLater = true;
                }
                // Flings under 10 units per second on both axes are ignored.
                if (!(Math.abs(velocityX) < 10 && Math.abs(velocityY) < 10)) {
                    Direction direction;

                    // get direction from velocity
                    if (Math.abs(velocityX) > Math.abs(velocityY)) {
                        if (velocityX > 0) {
                            direction = Direction.RIGHT;
                        } else {
                            direction = Direction.LEFT;
                        }
                    } else {
                        if (velocityY > 0) {
                            direction = Direction.UP;
                        } else {
                            direction = Direction.DOWN;
                        }
                    }

                    if (storeFlingForLater) {
                        storedFlingDirection = direction;
                        storedFlingCountdown = FLING_STORE_DURATION;
                    } else {
                        flingDirection = direction;
                    }

                    printLevel = true;
                }
            }
            // Always returns true, so a fling is consumed even when an overlay ignores it.
            return true;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            return false;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean zoom(float initialDistance, float distance) {
            return false;
        }

        @Override
        public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
            return false;
        }
    }

    /**
     * Loads the level deferred by the completion callback, then restarts both interstitial
     * counters; the counter starts at 1 to count this level.
     */
    public void onInterstitialClosed() {
        loadLevel();
        game.lastInterstitialTime = TimeUtils.millis();
        game.levelsSinceInterstitial = 1;
    }

    /**
     * Resets and spends a skip, advances to the next level and unlocks it. After the overlay and
     * level font have faded out, it greys out the Facebook button and reloads.
     */
    public void onFacebookOrSkipPurchaseSuccess() {
        game.saveGameData.resetSkips(game, false);
        game.saveGameData.useSkip(game, true);
        levelNum++;
        game.saveGameData.unlockLevel(game, levelNum, true);
        fadeSkipUi(false, true, new Runnable() {
            @Override
            public void run() {
                disableFacebookButton();
                unloadAndLoadLevel();
            }
        });
    }

    private void disableFacebookButton() {
        facebookButton.setTouchable(Touchable.disabled);
        // The button stays on the overlay but is untouchable, and 0.7 alpha shows it as inactive.
        facebookButton.getColor().a = 0.7f;
    }

    private void showUnlockUi() {
        stage.addActor(levelUnlockGroup);
        TransitionAnimator.fadeGroup(true, levelUnlockGroup, null);
    }

    /**
     * The group is removed only after its fade-out; loadLevel is optional so fadeToScreen can hide
     * the UI without starting a level.
     */
    public void hideUnlockUi(final boolean loadLevel) {
        TransitionAnimator.fadeGroup(false, levelUnlockGroup, new TransitionAnimator.AnimationFinishedCallback() {
            @Override
            public void onAnimationFinished() {
                levelUnlockGroup.remove();
                if (loadLevel) {
                    loadLevel();
                }
            }
        });
    }

    public void fadeToScreen(final Screen screen) {
        if (!fading) {
            fading = true;
            if (game.saveGameData.areAdsEnabled()) {
                game.actionResolver.fadeBannerAd(false);
            }
            final TransitionAnimator.AnimationFinishedCallback callback = new TransitionAnimator.AnimationFinishedCallback() {
                @Override
                public void onAnimationFinished() {
                    game.setScreen(screen);
                }
            };
            // The animation count is cleared before the exit fades start.
            TransitionAnimator.clearAnimationCount();
            if (levelUnlockGroup.hasParent()) {
                hideUnlockUi(false);
            }
            // The screen-switch callback goes on exactly one fade: the block fade when any blocks
            // exist, otherwise the UI fade. This way setScreen runs once, after the visible fade.
            final boolean hasBlocks = blockingGroup.hasChildren() || nonBlockingGroup.hasChildren();
            TransitionAnimator.fadeGroup(false, uiGroup, hasBlocks ? null : callback);
            TransitionAnimator.fadeAllBlocks(false, blockingGroup, nonBlockingGroup, hasBlocks ? callback : null);
        }
    }

    /**
     * Logs only in debug builds; each cell prints the blocking block when present, otherwise the
     * non-blocking one, and a space when both are empty.
     */
    private void printLevel() {
        if (BuildConfig.DEBUG) {
            // The highest row is the top of the board, so it is logged first.
            for (int row = blockingLevel[0].length - 1; row >= 0; row--) {
                StringBuilder line = new StringBuilder();
                for (int column = 0; column < blockingLevel.length; column++) {
                    BlockActor block = blockingLevel[column][row] != null
                            ? blockingLevel[column][row] : nonBlockingLevel[column][row];
                    line.append(block != null ? block.getPrintString() : " ");
                }
                Gdx.app.log(Assets.TAG, line.toString());
            }
        }
    }
}
