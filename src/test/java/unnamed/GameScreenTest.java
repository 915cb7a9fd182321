/*
 * Plays the game end to end: key presses and touches go into MicroEmulator's DisplayAccess, and
 * sync then waits on a callSerially latch so the handlers have run before anything is checked.
 * waitFor polls for results that only the game's own timer can produce. GameScreen's private
 * fields are read by reflection and the board's cells through its TiledLayer. Most steps set the
 * saved unlocked level first and end with backToLevelMenu, so the next step starts on the level
 * menu whatever was unlocked before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sensiblemobiles.InTheTemple.InTheTemple;
import com.sensiblemobiles.InTheTemple.LevelMenu;
import com.sensiblemobiles.InTheTemple.MainCanvas;

/**
 * Plays the game in MicroEmulator's headless host, in this JVM: keys and touches go through the
 * emulator's event queue, and its timer and painting run the game as on a phone. The steps run in
 * name order, each starting where the one before left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenTest {

    /**
     * Key codes as MainCanvas and LevelMenu read them; PLAY and BACK are the left and right soft
     * keys.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, PLAY = -6, BACK = -7;
    /**
     * Values of GameScreen.currentState as these steps see them; 0, which covers both the intro
     * and the level menu, has no name here.
     */
    private static final int PLAYING = 1, GAME_OVER = 2, POPUP = 3, LEVEL_UP = 4, COMPLETE = 5, INSTRUCTIONS = 7;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The memory option keeps record stores in memory for the run; the system class loader
        // means the statics this test reads are the MIDlet's own.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
            "com.sensiblemobiles.InTheTemple.InTheTemple"});
        // The instance is checked as well, since before start-up current() and the instance are
        // both null and would compare equal.
        waitFor("the main menu", () -> current() == MainCanvas.instance && MainCanvas.instance != null);
    }

    @Test
    public void step1PlayOnTheMainMenuShowsGameScreen() throws Exception {
        press(FIRE);
        waitFor("GameScreen", () -> current() == GameScreen.instance && GameScreen.instance != null);
        assertEquals(0, GameScreen.currentState);
    }

    @Test
    public void step2AKeyLeavesTheIntroForTheLevelMenu() throws Exception {
        // The first fire leaves the intro with the state still 0; the second chooses the selected
        // index 0, level 1, which is always unlocked.
        press(FIRE);
        assertEquals("the intro takes the first key", 0, GameScreen.currentState);
        press(FIRE);
        assertEquals("the menu chooses level 1", INSTRUCTIONS, GameScreen.currentState);
        backToLevelMenu();
    }

    @Test
    public void step3ChoosingALevelLoadsItAndLockedLevelsStayShut() throws Exception {
        // Sets exactly level 1 as unlocked, whatever earlier runs saved.
        LevelMenu.saveUnlockedLevel(1);
        touchLevel(2);
        assertEquals("level 2 is locked", 0, GameScreen.currentState);
        touchLevel(1);
        assertEquals(INSTRUCTIONS, GameScreen.currentState);
        // cell takes the column first: column 1, row 5.
        assertEquals("level 1's wall", 1, cell(1, 5));
        assertEquals("the player's start is floor", 0, cell(2, 5));
        backToLevelMenu();
    }

    @Test
    public void step4CatchingTheLastEnemiesOpensTheExitThatLeadsToTheNextLevel() throws Exception {
        LevelMenu.saveUnlockedLevel(1);
        touchLevel(1);
        // The player starts at column 2, row 5, and level 1 has a wall in column 1 of that row.
        move(LEFT);
        assertEquals("the wall stops the player", 2, player().col);
        move(RIGHT);
        move(RIGHT);
        waitFor("the exit at 8,5", () -> cell(8, 5) == 2);
        for (int i = 0; i < 3; i++) {
            move(RIGHT);
        }
        // A plain press rather than move, because the popup that follows is handled by
        // confirmPopup.
        press(RIGHT);
        confirmPopup();
        assertEquals("the level-up screen", LEVEL_UP, GameScreen.currentState);
        // The level-up screen moves on to the next level's instructions without a key press.
        waitFor("level 2's instructions", () -> GameScreen.currentState == INSTRUCTIONS);
        assertEquals(2, LevelMenu.getUnlockedLevel());
        assertEquals("level 2's wall", 1, cell(2, 6));
        backToLevelMenu();

        // Second part: on level 4, every enemy is moved onto the player in the same frame.
        LevelMenu.saveUnlockedLevel(4);
        touchLevel(4);
        press(FIRE);
        Enemy[] enemies = (Enemy[]) field("enemies");
        Player player = player();
        // The enemies are moved on the event thread, so the change falls between two frames rather
        // than partway through one.
        Display.getDisplay(InTheTemple.midlet).callSerially(() -> {
            for (Enemy enemy : enemies) {
                if (enemy != null) {
                    enemy.x = player.x;
                    enemy.y = player.y;
                }
            }
        });
        waitFor("the last two enemies, caught in one frame, to open the exit at 1,1", () -> cell(1, 1) == 2);
        backToLevelMenu();
    }

    @Test
    public void step5DiamondTurnsToFloorAndTntEndsTheGame() throws Exception {
        // Uses whatever unlocked level step 4 left saved; level 1 is open in any case.
        touchLevel(1);
        // Moving up from 2,5 reaches the diamond at 2,4, which Player.enter turns to floor (0).
        move(UP);
        assertEquals(PLAYING, GameScreen.currentState);
        assertEquals("the diamond is taken", 0, cell(2, 4));
        move(DOWN);
        move(DOWN);
        // The third move down lands on the TNT; a press is used for the same reason as in step 4.
        press(DOWN);
        confirmPopup();
        waitFor("the game-over screen", () -> GameScreen.currentState == GAME_OVER);
        press(BACK);
        assertEquals("back to the level menu", 0, GameScreen.currentState);
    }

    @Test
    public void step6BackDuringPlayAsksBeforeLeaving() throws Exception {
        touchLevel(1);
        press(FIRE);
        assertEquals(PLAYING, GameScreen.currentState);
        press(BACK);
        waitFor("the popup", () -> GameScreen.currentState == POPUP);
        // The popup is drawn by GameScreen itself, so it stays the current displayable.
        assertSame(GameScreen.instance, current());
        confirmPopup();
        waitFor("the main menu", () -> current() == MainCanvas.instance);
        // The left soft key on the main menu runs Play, which brings back the same GameScreen on
        // its level menu.
        press(PLAY);
        waitFor("GameScreen", () -> current() == GameScreen.instance);
        assertEquals("the level menu", 0, GameScreen.currentState);
    }

    @Test
    public void step7FinishingLevel20CompletesTheGame() throws Exception {
        // Level 20 is on the second page, so touchLevel turns the page first.
        LevelMenu.saveUnlockedLevel(20);
        touchLevel(20);
        move(LEFT);
        waitFor("the exit at 1,1", () -> cell(1, 1) == 2);
        press(LEFT);
        confirmPopup();
        waitFor("the game-complete screen", () -> GameScreen.currentState == COMPLETE);
        press(BACK);
        assertEquals("back to the level menu", 0, GameScreen.currentState);
    }

    @Test
    public void step8TheSavedLevelIsWhatTheMenuOpens() throws Exception {
        LevelMenu.saveUnlockedLevel(3);
        assertEquals(3, LevelMenu.getUnlockedLevel());
        touchLevel(4);
        assertEquals("level 4 is locked", 0, GameScreen.currentState);
        touchLevel(3);
        assertEquals(INSTRUCTIONS, GameScreen.currentState);
        backToLevelMenu();
    }

    /**
     * The name sorts after every stepN name, so this test runs last.
     */
    @Test
    public void walkingEnemiesMoveAndTurnBackBeforeWalls() throws Exception {
        LevelMenu.saveUnlockedLevel(9);
        touchLevel(9); // its walker at 2,6 has walls at columns 0 and 3
        press(FIRE);
        Enemy[] enemies = (Enemy[]) field("enemies");
        int[] startX = new int[enemies.length];
        for (int i = 0; i < enemies.length; i++) {
            // Empty slots get 0, so startX stays index-aligned with enemies.
            startX[i] = enemies[i] == null ? 0 : enemies[i].x;
        }
        boolean moved = false;
        int cellWidth = GameScreen.instance.board.getCellWidth();
        int originX = GameScreen.instance.board.getOriginX();
        // 100 samples about 20 ms apart, taken while the game's timer keeps running.
        for (int sample = 0; sample < 100; sample++) {
            for (int i = 0; i < enemies.length; i++) {
                Enemy enemy = enemies[i];
                if (enemy != null) {
                    int x = enemy.x - originX;
                    moved |= enemy.x != startX[i];
                    // x is measured from the board's left edge, and the board is 13 columns wide.
                    assertTrue("on the board", x >= 0 && x + cellWidth <= 13 * cellWidth);
                    // Both the left and right edges are checked: with a cell width of 18 and x at
                    // 20, these are columns 1 and 2.
                    assertTrue("no wall under the left edge", open(x / cellWidth, enemy.row));
                    assertTrue("no wall under the right edge", open((x + cellWidth - 1) / cellWidth, enemy.row));
                }
            }
            Thread.sleep(20);
        }
        assertTrue(moved);
        backToLevelMenu();
    }

    /** From the instructions or play: back, confirm the popup, and Play on the main menu. */
    private static void backToLevelMenu() throws Exception {
        press(BACK);
        confirmPopup();
        waitFor("the main menu", () -> current() == MainCanvas.instance);
        press(PLAY);
        waitFor("GameScreen", () -> current() == GameScreen.instance);
    }

    /** Fire on the popup; a press before the popup's first frame is not taken, so it presses again. */
    private static void confirmPopup() throws Exception {
        waitFor("the popup", () -> GameScreen.currentState == POPUP);
        // Presses fire up to 30 times, waiting up to 300 ms after each press for the popup to
        // close.
        for (int tries = 0; GameScreen.currentState == POPUP; tries++) {
            assertTrue("the popup takes fire", tries < 30);
            press(FIRE);
            long end = System.currentTimeMillis() + 300;
            while (GameScreen.currentState == POPUP && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
    }

    /** Touches level's button on the level menu, turning to its page with the next button. */
    private static void touchLevel(int level) throws Exception {
        int width = GameScreen.instance.getWidth();
        int height = GameScreen.instance.getHeight();
        // Worked example: level 12 gives page 1 and index 1.
        int page = (level - 1) / 10;
        int index = (level - 1) % 10;
        int spacing = width / 5;
        if (menu().page != page) {
            // When the menu is showing the other page, a touch near the bottom-left corner turns
            // it.
            touch(2, height - 2);
        }
        // Touches the centre of the button: index 6 is column 1, row 1, at 1.5 spacings across and
        // 1.5 spacings below the top of the grid, the same layout LevelMenu uses.
        touch((index % 5) * spacing + spacing / 2, height * 30 / 100 + (index / 5) * spacing + spacing / 2);
    }

    private static void move(int key) throws Exception {
        press(key);
        waitFor("the player to stand", () -> {
            sync(); // so no frame is half done when the fields are read
            // A move is finished when the player is standing and has no key waiting.
            return player().state == 0 && player().pendingKey == 0;
        });
    }

    private static int cell(int col, int row) {
        return GameScreen.instance.board.getTiledLayer().getCell(col, row);
    }

    private static boolean open(int col, int row) {
        int tile = cell(col, row);
        return tile == 0 || tile == 2 || tile == 4 || tile == 5;
    }

    private static Player player() throws Exception {
        return (Player) field("player");
    }

    private static LevelMenu menu() throws Exception {
        // The level menu is held in GameScreen's field named touchMenu.
        return (LevelMenu) field("touchMenu");
    }

    private static Object field(String name) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        // The fields are private, so access has to be opened before reading them.
        field.setAccessible(true);
        return field.get(GameScreen.instance);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(InTheTemple.midlet).getDisplayAccess();
    }

    private static Object current() {
        return display().getCurrent();
    }

    private static void press(int key) throws Exception {
        // Sends both press and release; sync makes sure both have been handled before the caller
        // checks anything.
        display().keyPressed(key);
        display().keyReleased(key);
        sync();
    }

    private static void touch(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        sync();
    }

    /** Waits until the emulator's event queue has handled what was put in it so far. */
    private static void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The runnable runs after the events queued before it, so when the latch opens those
        // events have been handled.
        Display.getDisplay(InTheTemple.midlet).callSerially(done::countDown);
        // Fails if the queue does not drain within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(String what, Condition condition) throws Exception {
        // Checks every 20 ms for up to 10 seconds; a timeout fails with the description passed in.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
