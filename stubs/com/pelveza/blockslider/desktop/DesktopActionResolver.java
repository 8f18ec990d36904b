package com.pelveza.blockslider.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.pelveza.blockslider.Assets;
import com.pelveza.blockslider.MyGame;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Desktop stand-in for the game's Android side. Level images are read for real with
 * javax.imageio. Ads, Google Play Games, the cloud save, billing and the Facebook share are plain
 * stand-ins: they log, keep the cloud save in a file beside the prefs, or answer through MyGame's
 * own callbacks, posted to the render thread as a store's answer would arrive. Billing answers
 * unpaid.
 */
public class DesktopActionResolver implements MyGame.ActionResolver {
    private static final String CLOUD_SAVE_FILE = ".prefs/bloq-cloud";

    /**
     * Billing answers unpaid while this is false. Nothing in the game sets it.
     */
    private boolean paid;

    private static MyGame game() {
        return (MyGame) Gdx.app.getApplicationListener();
    }

    @Override
    public int getImageSize(Object image) {
        return ((BufferedImage) image).getWidth();
    }

    @Override
    public int getRGB(Object image, int column, int row) {
        return ((BufferedImage) image).getRGB(column, row);
    }

    @Override
    public Object loadImage(InputStream imageStream) {
        try {
            return ImageIO.read(imageStream);
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(imageStream);
        }
    }

    @Override
    public void fadeBannerAd(boolean fadeIn) {
        Gdx.app.log(Assets.TAG, "Banner ad fades " + (fadeIn ? "in" : "out"));
    }

    @Override
    public void showInterstitalAd() {
        Gdx.app.log(Assets.TAG, "Interstitial ad shown and closed");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                game().onInterstitialClosed();
            }
        });
    }

    @Override
    public void recordLastLevelUnlocked() {
        Gdx.app.log(Assets.TAG, "Achievement: last level unlocked");
    }

    @Override
    public void recordNumLevelsCompleted(int numLevels) {
        Gdx.app.log(Assets.TAG, "Achievement: " + numLevels + " levels completed");
    }

    @Override
    public void onGamesButtonPressed() {
        Gdx.app.log(Assets.TAG, "Play Games button pressed");
    }

    @Override
    public void onTitleScreen() {
        // Signing in brings the cloud save, which is merged with the local data and kept.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                FileHandle cloudSave = Gdx.files.external(CLOUD_SAVE_FILE);
                if (cloudSave.exists()) {
                    byte[] merged = game().saveGameData.mergeDataFromCloud(game(), cloudSave.readBytes());
                    if (merged != null) {
                        saveGame(merged);
                    }
                }
            }
        });
    }

    @Override
    public void shareToFacebook() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                game().onFacebookSuccess();
            }
        });
    }

    @Override
    public void saveGame(byte[] data) {
        Gdx.files.external(CLOUD_SAVE_FILE).writeBytes(data, false);
    }

    @Override
    public void purchaseLevels(boolean restore) {
        answerPurchase(new Runnable() {
            @Override
            public void run() {
                game().saveGameData.fullUnlock(game(), true);
                game().onLevelsPurchased();
            }
        });
    }

    @Override
    public void purchaseSkips() {
        answerPurchase(new Runnable() {
            @Override
            public void run() {
                game().onSkipsPurchased();
            }
        });
    }

    @Override
    public void purchaseDonation() {
        answerPurchase(new Runnable() {
            @Override
            public void run() {
                game().onDonationPurchased();
            }
        });
    }

    private void answerPurchase(Runnable onPaid) {
        Gdx.app.postRunnable(paid ? onPaid : new Runnable() {
            @Override
            public void run() {
                game().onError();
            }
        });
    }
}
