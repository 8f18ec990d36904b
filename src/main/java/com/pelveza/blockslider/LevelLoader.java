/*
 * Turns a 0-indexed level number into a playable board. The number picks an image file name from a
 * fixed ordered list. The game's action resolver decodes that image and reads each pixel. Each
 * recognised ARGB pixel becomes a block actor. Movable blocks and walls go into a foreground grid
 * and the screen's blocking group. Targets and sticky tiles go into a background grid and the
 * non-blocking group. Before building, loadLevel empties the screen's movable block list and
 * removes the actors held in the screen's current grids. Both new grids are then returned in a
 * LevelContainer.
 */
package com.pelveza.blockslider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is responsible for loading levels from a list of filenames
 * and parsing the images to display them
 */
public class LevelLoader
{
    //these are the colours so that when we read the images we can tell
    //what type of pixels they are representing
    private static final int BLUE_BLOCK = 0xFF0000FF;
    /**
     * Matching in loadLevel is by exact int equality, so a pixel that differs in any channel,
     * alpha included, falls to the default case and leaves that cell empty.
     */
    private static final int BLUE_TARGET = 0xFF8888FF;
    private static final int RED_BLOCK = 0xFFFF0000;
    private static final int RED_TARGET = 0xFFFF8888;
    private static final int STICKY = 0xFF888888;
    private static final int WALL = 0xFF000000;
    private static final int GREEN_BLOCK = 0xFF00FF00;
    private static final int GREEN_TARGET = 0xFF88FF88;

    /**
     * A file's index in this list is its level number, and getNumLevels returns the list size.
     */
    private static final ArrayList<String> LEVEL_FILE_ORDER = new ArrayList<String>(); //list of level file names in the order we would like the levels to appear
    /**
     * Keys must match the file names in LEVEL_FILE_ORDER exactly; a level with no entry gets null
     * from getImportantColorBlockForLevel.
     */
    private static final HashMap<String, Color> IMPORTANT_COLOR_BLOCK = new HashMap<String, Color>(); //map between level names and their important block

    static
    {
        //adding levels to LEVEL_FILE_ORDER
        LEVEL_FILE_ORDER.add("level_0.png");
        LEVEL_FILE_ORDER.add("level_1.png");
        LEVEL_FILE_ORDER.add("level_2.png");
        LEVEL_FILE_ORDER.add("level_3.png");
        LEVEL_FILE_ORDER.add("level_3-2.png");
        LEVEL_FILE_ORDER.add("level_4.png");
        LEVEL_FILE_ORDER.add("level_5.png");
        LEVEL_FILE_ORDER.add("level_5-2.png");
        LEVEL_FILE_ORDER.add("level_6.png");
        // The list order is not the file name order: "level_8-5.png" is the tenth entry, so it is
        // level number 9, shown to the player as level 10.
        LEVEL_FILE_ORDER.add("level_8-5.png");
        LEVEL_FILE_ORDER.add("level_6-2.png");
        LEVEL_FILE_ORDER.add("level_6-3.png");
        LEVEL_FILE_ORDER.add("level_8-2.png");
        LEVEL_FILE_ORDER.add("level_8.png");
        LEVEL_FILE_ORDER.add("level_8-6.png");
        LEVEL_FILE_ORDER.add("level_7.png");
        LEVEL_FILE_ORDER.add("level_8-3.png");
        LEVEL_FILE_ORDER.add("level_6-1.png");
        LEVEL_FILE_ORDER.add("level_8-4.png");
        LEVEL_FILE_ORDER.add("level_8-7.png");
        LEVEL_FILE_ORDER.add("level_12.png");
        LEVEL_FILE_ORDER.add("level_13.png");
        LEVEL_FILE_ORDER.add("level_13-2.png");
        LEVEL_FILE_ORDER.add("level_13-3.png");
        LEVEL_FILE_ORDER.add("level_13-4.png");
        LEVEL_FILE_ORDER.add("level_13-5.png");
        LEVEL_FILE_ORDER.add("level_13-7.png");
        LEVEL_FILE_ORDER.add("level_14.png");
        LEVEL_FILE_ORDER.add("level_14-2.png");
        LEVEL_FILE_ORDER.add("level_13-6.png");
        LEVEL_FILE_ORDER.add("level_9.png");
        LEVEL_FILE_ORDER.add("level_10.png");
        LEVEL_FILE_ORDER.add("level_10-2.png");
        LEVEL_FILE_ORDER.add("level_15.png");
        LEVEL_FILE_ORDER.add("level_11.png");
        LEVEL_FILE_ORDER.add("level_20.png");
        LEVEL_FILE_ORDER.add("level_17.png");
        LEVEL_FILE_ORDER.add("level_18.png");
        LEVEL_FILE_ORDER.add("level_16.png");
        LEVEL_FILE_ORDER.add("level_19.png");

        //adding important color blocks for specific levels
        IMPORTANT_COLOR_BLOCK.put("level_8.png", Assets.GREEN);
        IMPORTANT_COLOR_BLOCK.put("level_8-2.png", Assets.RED);
    }

    public static int getNumLevels()
    {
        return LEVEL_FILE_ORDER.size();
    }

    /**
     * There is no range check here, so an out-of-range levelNum makes ArrayList.get throw
     * IndexOutOfBoundsException instead of returning null.
     */
    public static Color getImportantColorBlockForLevel(int levelNum)
    {
        return IMPORTANT_COLOR_BLOCK.get(LEVEL_FILE_ORDER.get(levelNum));
    }

    /**
     * loads the level into the GamePlayScreen instance
     * @param screen the {@link GamePlayScreen} instance this level has to be drawn
     * @param levelNum the 0-indexed level number
     * @return handle to the level, or null if it could not be loaded
     */
    public static LevelContainer loadLevel(GamePlayScreen screen, int levelNum)
    {
        // The log shows the 1-based number, so levelNum 40 logs "Level 41".
        if(levelNum < 0 || levelNum >= LEVEL_FILE_ORDER.size())
        {
            Gdx.app.log(Assets.TAG, "Level " + (levelNum + 1) + " data not found");
            return null;
        }

        FileHandle file = Gdx.files.internal(LEVEL_FILE_ORDER.get(levelNum));
        if(!file.exists())
        {
            Gdx.app.log(Assets.TAG, "Level " + (levelNum + 1) + " file not found");
            return null;
        }

        // The platform resolver returns the decoded image as an opaque Object, and the same object
        // is passed back to it for the size and pixel reads.
        Object image = screen.game.actionResolver.loadImage(file.read());
        if(image == null)
        {
            Gdx.app.log(Assets.TAG, "Error reading level from disk");
            return null;
        }

        // A size of 0 returns null without logging. The single size is used for both axes, so the
        // board is always size by size.
        int size = screen.game.actionResolver.getImageSize(image);
        if(size == 0)
            return null;

        // Clearing happens only after the image has loaded, so every earlier null return leaves
        // the current level's actors in place.
        screen.getMovableBlocks().clear();
        clearLevel(screen.getBlockingLevel());
        clearLevel(screen.getNonBlockingLevel());

        BlockActor newLevel[][] = new BlockActor[size][size];
        BlockActor newBackgroundLevel[][] = new BlockActor[size][size];

        // The board spans 1000 units, so a size of 8 gives blocks 125 units wide and high.
        float blockWidth = 1000f / size;
        float blockHeight = 1000f / size;

        for (int y = 0; y < size; y++)
        {
            for (int x = 0; x < size; x++)
            {
                BlockActor blockActor = null;
                int rgb = screen.game.actionResolver.getRGB(image, x, y);
                String blockType = null;
                switch (rgb)
                {
                    case BLUE_BLOCK:
                        blockType = "b";
                        break;
                    case RED_BLOCK:
                        blockType = "r";
                        break;
                    case GREEN_BLOCK:
                        blockType = "g";
                        break;
                    case WALL:
                        blockType = "X";
                        break;
                    case STICKY:
                        blockType = "S";
                        break;
                    case BLUE_TARGET:
                        blockType = "B";
                        break;
                    case RED_TARGET:
                        blockType = "R";
                        break;
                    case GREEN_TARGET:
                        blockType = "G";
                        break;
                    default:
                        // This skips to the next x, leaving both grid cells null and creating no
                        // actor.
                        continue;
                }
                // Image rows run top-down, so the row is flipped to make grid row 0 the bottom:
                // with size 8, image row 0 becomes yLevel 7.
                int yLevel = size - 1 - y;
                Color blockColor = null;
                if(blockType.equals("R") || blockType.equals("r"))
                    blockColor = Assets.RED;
                else if(blockType.equals("G") || blockType.equals("g"))
                    blockColor = Assets.GREEN;
                else if(blockType.equals("B") || blockType.equals("b"))
                    blockColor = Assets.BLUE;

                // Only "b", "r" and "g" equal their own lower case, so only those are movable; "X"
                // and "S" become "x" and "s" and fail the test.
                boolean movable = blockType.toLowerCase().equals(blockType);
                // Movable blocks and walls are blocking. The three targets and sticky tiles go to
                // the background grid.
                boolean blocking = !(blockType.equals("R") || blockType.equals("G") || blockType.equals("B") || blockType.equals("S"));

                // The final else is reached only by "R", "G" and "B", which are built as
                // non-blocking targets.
                if(movable)
                    blockActor = new MovableBlockActor(screen, yLevel, x, blockColor, blockWidth, blockHeight, blockType);
                else if(blockType.equals("S"))
                    blockActor = new StickyBlockActor(screen, yLevel, x, blockWidth, blockHeight, blockType);
                else if(blockType.equals("X"))
                    blockActor = new WallBlockActor(screen, yLevel, x, blockWidth, blockHeight, blockType);
                else
                    blockActor = new TargetBlockActor(screen, yLevel, x, blockColor, false, blocking, blockWidth, blockHeight, blockType);

                if(blockActor != null)
                {
                    if(blocking)
                    {
                        newLevel[x][yLevel] = blockActor;
                        screen.getBlockingGroup().addActor(blockActor);
                    }
                    else
                    {
                        newBackgroundLevel[x][yLevel] = blockActor;
                        screen.getNonBlockingGroup().addActor(blockActor);
                    }
                    // The screen's list was emptied above, so after the loops it holds only this
                    // level's movable blocks.
                    if(blockActor.movable)
                        screen.getMovableBlocks().add((MovableBlockActor)blockActor);
                }
            }
        }

        // The grids are returned, not stored, and the next call only clears the grids the screen
        // returns from getBlockingLevel and getNonBlockingLevel.
        return new LevelContainer(newLevel, newBackgroundLevel);
    }

    /**
     * removes the level from a rectangular grid
     * @param levelGrid the level to be removed
     */
    private static void clearLevel(BlockActor[][] levelGrid)
    {
        // A null grid, as before any level has loaded, is skipped.
        if(levelGrid == null)
            return;
        for (int column = 0; column < levelGrid.length; column++)
        {
            // The row count comes from the first column, so the grid must be rectangular; an empty
            // outer array never reaches the [0] read.
            for (int row = 0; row < levelGrid[0].length; row++)
            {
                if (levelGrid[column][row] != null)
                {
                    // The actor is detached from its parent group before its cell is nulled, so it
                    // stops drawing and is not found again by a later clear.
                    levelGrid[column][row].remove();
                    levelGrid[column][row] = null;
                }
            }
        }
    }

    /**
     * represents a single level
     */
    public static class LevelContainer
    {
        public final BlockActor[][] blockingLevel; //the non-empty pixels in the foreground
        public final BlockActor[][] nonBlockingLevel; //the non-empty pixels in the background

        /**
         * The constructor is private, so only loadLevel creates containers; it keeps the given
         * arrays themselves, not copies.
         */
        private LevelContainer(BlockActor[][] blockingLevel, BlockActor[][] nonBlockingLevel)
        {
            this.blockingLevel = blockingLevel;
            this.nonBlockingLevel = nonBlockingLevel;
        }
    }
}
