package com.pelveza.blockslider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * All persisted game data except for the donation amount. Used for sync between play store.
 */
public class SaveGameData implements Serializable {

    /**
     * Kept fixed so cloud saves stay readable. Changing it makes existing saves fail to
     * deserialize.
     */
    private static final long serialVersionUID = 8046213945968168315L;

    private static final String LEVEL_UNLOCKED_PREF = "unlocked_";
    private static final String LEVEL_COMPLETED_PREF = "completed_";
    private static final String FULL_UNLOCK_PREF = "full_unlock";
    private static final String ADS_ENABLED_PREF = "ads";
    private static final String FACEBOOK_SHARED_PREF = "facebook";
    private static final String SKIP_COUNT_PREF = "num_skips";

    /** If all levels were purchased at once and the ads were disabled */
    private boolean fullUnlock;
    /** Whether the player must watch ads for the next level */
    private boolean adsEnabled;
    /** Whether the player has shared to Facebook this game */
    private boolean facebookShared;
    /** Number of skips available to the player */
    private int numSkips;

    /** Number of levels completed by the user */
    private int numLevelsCompleted;

    /** Whether each level is unlocked */
    private final boolean[] levelUnlocked = new boolean[LevelLoader.getNumLevels()];
    /** Whether each level is completed */
    private final boolean[] levelCompleted = new boolean[LevelLoader.getNumLevels()];

    /**
     * Write an object into a byte array
     * @param obj object to serialize
     * @return byte array containing the object data
     */
    public static byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        return out.toByteArray();
    }

    /**
     * Read a byte array into an object
     * @param data byte buffer containing object data
     */
    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
        // Only SaveGameData and boolean[] may appear in the stream. Any other class throws
        // InvalidClassException, which mergeDataFromCloud turns into a null result.
        ObjectInputStream objectIn = new ObjectInputStream(bytesIn) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!name.equals(SaveGameData.class.getName())
                        && !name.equals(boolean[].class.getName())) {
                    throw new InvalidClassException(name, "Unexpected class in save game data");
                }
                return super.resolveClass(desc);
            }
        };
        return  objectIn.readObject();
    }

    public SaveGameData(MyGame game) {
    }

    public boolean isLevelUnlocked(int level) {
        return levelUnlocked[level];
    }

    public boolean isLevelCompleted(int level) {
        return levelCompleted[level];
    }

    public boolean isFullyUnlocked() {
        return fullUnlock;
    }

    public boolean areAdsEnabled() {
        return adsEnabled;
    }

    public boolean isFacebookShared() {
        return facebookShared;
    }

    public int getNumLevelsCompleted() {
        return numLevelsCompleted;
    }

    public int getNumSkips() {
        return numSkips;
    }

    /**
     * Load data from the prefs.
     */
    public void loadDataFromPrefs(MyGame game) {
        Preferences prefs = game.getPreferences();
        // The count is rebuilt from the arrays. |= keeps levels already marked in memory even when
        // the pref is false.
        numLevelsCompleted = 0;
        for (int i = 0; i < LevelLoader.getNumLevels(); i++) {
            levelUnlocked[i] |= prefs.getBoolean(LEVEL_UNLOCKED_PREF + i);
            levelCompleted[i] |= prefs.getBoolean(LEVEL_COMPLETED_PREF + i);
            if (levelCompleted[i]) {
                numLevelsCompleted++;
            }
        }

        fullUnlock = prefs.getBoolean(FULL_UNLOCK_PREF);
        adsEnabled = prefs.getBoolean(ADS_ENABLED_PREF);
        facebookShared = prefs.getBoolean(FACEBOOK_SHARED_PREF);
        // Defaults to 1 skip when nothing is stored.
        numSkips = prefs.getInteger(SKIP_COUNT_PREF, 1);

        if (fullUnlock) {
            // This re-marks every level and persists, which also uploads through saveGame.
            fullUnlock(game, true);
        }
    }

    /**
     * Merge this data with the data in the cloud. Either the cloud or the local data could be
     * dropped, but the merge solution is the most user friendly.
     */
    public byte[] mergeDataFromCloud(MyGame game, byte[] data) {
        SaveGameData temp;
        try {
            temp = (SaveGameData) deserialize(data);
        } catch (Exception e) {
            Gdx.app.error(Assets.TAG, "Unable to load save game data from Google Play Games Service.",
                    e);
            return null;
        }

        // Merge rules: flags are OR'd, skips take the larger value, and the completed count is
        // recounted.
        fullUnlock |= temp.fullUnlock;
        if (fullUnlock) {
            // This persists even though false is passed; fullUnlock always calls persistData.
            fullUnlock(game, false);
        }

        numLevelsCompleted = 0;
        // A cloud save from a version with fewer levels has shorter arrays; the levels it lacks
        // keep their local state.
        for (int i = 0; i < LevelLoader.getNumLevels(); i++) {
            levelUnlocked[i] |= i < temp.levelUnlocked.length && temp.levelUnlocked[i];
            levelCompleted[i] |= i < temp.levelCompleted.length && temp.levelCompleted[i];
            if (levelCompleted[i]) {
                numLevelsCompleted++;
            }
        }

        game.actionResolver.recordNumLevelsCompleted(numLevelsCompleted);

        // For example, 2 local skips and 3 in the cloud gives 3.
        numSkips = numSkips > temp.numSkips ? numSkips : temp.numSkips;

        facebookShared |= temp.facebookShared;

        Preferences prefs = game.getPreferences();

        // Turn ads on once level 16 is unlocked and no ads preference has been stored yet
        if (levelUnlocked[16] && !prefs.contains(ADS_ENABLED_PREF)) {
            adsEnabled = true;
        }
        prefs.putBoolean(ADS_ENABLED_PREF, adsEnabled);
        prefs.putInteger(SKIP_COUNT_PREF, numSkips);
        prefs.putBoolean(FACEBOOK_SHARED_PREF, facebookShared);

        for (int i = 0; i < LevelLoader.getNumLevels(); i++) {
            prefs.putBoolean(LEVEL_UNLOCKED_PREF + i, levelUnlocked[i]);
            prefs.putBoolean(LEVEL_COMPLETED_PREF + i, levelCompleted[i]);
        }
        prefs.flush();

        // Returns the merged bytes, or null on serialize or deserialize failure; callers must
        // handle null.
        byte[] cloudData;
        try {
            cloudData = serialize(this);
        } catch (Exception e) {
            Gdx.app.error(Assets.TAG, "Unable to load save game data from Google Play Games Service.",
                    e);
            cloudData = null;
        }
        return cloudData;
    }

    /**
     * Unlock a level.
     * @param persist whether to immediately persist this change to the prefs
     */
    public void unlockLevel(MyGame game, int level, boolean persist) {
        Preferences prefs = game.getPreferences();
        // An already-unlocked level writes no pref and fires no callback, but persist still
        // flushes.
        if (!levelUnlocked[level]) {
            levelUnlocked[level] = true;
            prefs.putBoolean(LEVEL_UNLOCKED_PREF + level, true);
            // android callback for google play
            if (level == LevelLoader.getNumLevels() - 1) {
                game.actionResolver.recordLastLevelUnlocked();
            }
        }

        if (persist) {
            persistData(game, prefs);
        }
    }

    /**
     * Completes a level.
     * @param persist whether to immediately persist this change to the prefs
     */
    public void completeLevel(MyGame game, int level, boolean persist) {
        Preferences prefs = game.getPreferences();
        if (!levelCompleted[level]) {
            // Counted only on first completion, so replays do not inflate the total.
            numLevelsCompleted++;
            game.actionResolver.recordNumLevelsCompleted(numLevelsCompleted);
            levelCompleted[level] = true;
            prefs.putBoolean(LEVEL_COMPLETED_PREF + level, true);
        }

        if (persist) {
            persistData(game, prefs);
        }
    }

    /**
     * Full unlocks all levels and removes all ads. The change is always persisted.
     */
    public void fullUnlock(MyGame game, boolean persist) {
        fullUnlock = true;
        Preferences prefs = game.getPreferences();
        prefs.putBoolean(FULL_UNLOCK_PREF, true);
        prefs.putBoolean(ADS_ENABLED_PREF, false);
        for (int i = 0; i < levelUnlocked.length; i++) {
            levelUnlocked[i] = true;
            prefs.putBoolean(LEVEL_UNLOCKED_PREF + i, true);
        }
        game.actionResolver.recordLastLevelUnlocked();
        persistData(game, prefs);
    }

    /**
     * Consumes a skip, reducing the number of skips available to the user by one.
     * @param  persist whether to immediately persist this change to the prefs
     */
    public void useSkip(MyGame game, boolean persist) {
        // After a full unlock, skips are never consumed.
        if (!fullUnlock) {
            // At zero only an error is logged, so the count never goes negative.
            if (numSkips == 0) {
                Gdx.app.error(Assets.TAG, "Error, no skips available.");
            } else {
                setNumSkips(game, numSkips - 1, persist);
            }
        }
    }

    public void resetSkips(MyGame game, boolean persist) {
        setNumSkips(game, SkipButtonActor.MAX_NUM_SKIPS, persist);
    }

    /**
     * Completes a facebook share.
     * @param  persist whether to immediately persist this change to the prefs
     */
    public void onFacebookShare(MyGame game, boolean persist) {
        facebookShared = true;
        Preferences prefs = game.getPreferences();
        prefs.putBoolean(FACEBOOK_SHARED_PREF, true);
        if (persist) {
            persistData(game, prefs);
        }
    }

    /**
     * Enables or disables ads
     * @param  adsEnabled whether ads should be enabled
     * @param  persist whether to immediately persist this change to the prefs
     */
    public void setAdsEnabled(MyGame game, boolean adsEnabled, boolean persist) {
        this.adsEnabled = adsEnabled;
        Preferences prefs = game.getPreferences();
        prefs.putBoolean(ADS_ENABLED_PREF, this.adsEnabled);
        if (persist) {
            persistData(game, prefs);
        }
    }

    private void setNumSkips(MyGame game, int numSkips, boolean persist) {
        this.numSkips = numSkips;
        Preferences prefs = game.getPreferences();
        prefs.putInteger(SKIP_COUNT_PREF, this.numSkips);
        if (persist) {
            persistData(game, prefs);
        }
    }

    private void persistData(MyGame game, Preferences prefs) {
        // Prefs are flushed before the upload, so a serialization failure still leaves the local
        // data saved.
        prefs.flush();
        try {
            game.actionResolver.saveGame(serialize(this));
        } catch (IOException e) {
            Gdx.app.error(Assets.TAG, "Unable to save game to cloud.", e);
        }
    }
}
