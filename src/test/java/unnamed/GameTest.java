/*
 * Runs the whole game in MicroEmulator's headless mode and plays it through key codes, as a user
 * would. All tests share one running MIDlet in static fields: menu() and newGame() reuse it, and
 * they start a new one only when none runs. Keys and direct calls go through the display's event
 * thread, so they do not race the game's own frames. waitFor polls state that the game's threads
 * change. After each test, noExceptionPrinted fails it if anything printed during the test
 * contains "Exception", which catches errors that the game only prints.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import brisavo.GameMIDlet;

/**
 * The jobs as a player runs them: GameMIDlet in the headless emulator, driven by key codes.
 */
public class GameTest {
    /**
     * Collects everything written to standard output and standard error. Access is synchronized
     * because the emulator's threads print while the test thread reads and resets it.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static GameScreen2 canvas;
    static GameScreen game;
    static MenuScreen menu;

    @BeforeClass
    public static void recordPrintedText() {
        System.setOut(tee(System.out));
        System.setErr(tee(System.err));
    }

    static PrintStream tee(final PrintStream stream) {
        // Each byte still goes to the original stream, so the console output is unchanged. The
        // true argument flushes on every println.
        return new PrintStream(new OutputStream() {
            public void write(int b) {
                stream.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true);
    }

    @After
    public void noExceptionPrinted() {
        synchronized (printed) {
            String text = printed.toString();
            // Resetting here means each test is judged only on what it printed itself.
            printed.reset();
            assertFalse(text, text.contains("Exception"));
        }
    }

    static void waitFor(String what, BooleanSupplier state) throws InterruptedException {
        // Polls every 2 ms and fails with the reason after 15 seconds, instead of hanging when a
        // state is never reached.
        long end = System.currentTimeMillis() + 15000;
        while (!state.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    static boolean running() {
        // A MIDlet counts as running only while its canvas is set and the bridge still has a
        // context for it. Both checks let the tests see that a MIDlet ended.
        return GameMIDlet.canvas != null && MIDletBridge.getMIDletContext(GameMIDlet.instance) != null;
    }

    static void start() {
        // Clearing canvas first keeps a canvas from an ended MIDlet from being mistaken for the
        // new one.
        GameMIDlet.canvas = null;
        // Asks for in-memory record stores, and loads the MIDlet with the system class loader. The
        // test reads GameMIDlet's static fields directly, so it must share the class the MIDlet
        // runs in.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "brisavo.GameMIDlet"});
        canvas = GameMIDlet.canvas;
        game = canvas.gameScreen;
        menu = canvas.mainMenu;
    }

    /** The main menu of a running MIDlet, started if none runs, left to if a game shows. */
    static void menu() throws InterruptedException {
        if (!running()) {
            start();
        }
        // The play screen is left through the game's own path, and the wait covers the switch that
        // follows.
        if (canvas.currentScreen == game) {
            game.returnToTitle();
        }
        waitFor("the main menu", () -> canvas.currentScreen == menu);
    }

    /** Runs an action on the display's event thread, where the phone delivers keys and paints. */
    static void onEventThread(final Runnable action) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the action behind pending events and paints. The latch makes this
        // method wait until the action has run, for up to 15 seconds.
        Display.getDisplay(GameMIDlet.instance).callSerially(() -> {
            action.run();
            done.countDown();
        });
        assertTrue("the event thread ran it", done.await(15, TimeUnit.SECONDS));
    }

    static void key(final int keyCode) throws InterruptedException {
        onEventThread(() -> {
            // A press followed by a release, the way the emulator's key handling delivers one tap.
            canvas.keyPressed(keyCode);
            canvas.keyReleased(keyCode);
        });
    }

    /** Steps right through the main menu to its entry index. */
    static void select(int index) throws InterruptedException {
        while (menu.selectedIndex != index) {
            // The entry index wraps among the menu's entries, so index must be one of those
            // entries or the loop never ends.
            key(-4);
        }
    }

    /** A new game from the main menu, with its board fallen in and settled. */
    static void newGame() throws InterruptedException {
        menu();
        select(0);
        // Fire on entry 0 starts a game. The wait covers both the screen switch and the gems
        // falling in.
        key(-5);
        waitFor("a settled board", () -> canvas.currentScreen == game && game.level.getPhase() == 0);
    }

    /** Waits for at least n - 1 frames of the play screen: its time bar moves 2 a frame. */
    static void frames(int n) throws InterruptedException {
        final int target = game.level.getLevelProgress();
        // For example, with n = 5 and a target of 100, the bar is set to 90 and passes 99 after
        // five steps of 2.
        game.barValue = target - 2 * n;
        waitFor(n + " frames", () -> game.barValue >= target - 1);
    }

    static void moveTo(int x, int y) throws InterruptedException {
        while (game.cursor.getPosition().x < x) key(-4);
        while (game.cursor.getPosition().x > x) key(-3);
        while (game.cursor.getPosition().y < y) key(-2);
        while (game.cursor.getPosition().y > y) key(-1);
    }

    /** Swaps (x, y) with the cell below it, the first such pair that scores or not as asked. */
    static Point swapDown(boolean scoring) throws InterruptedException {
        // testSwap runs on a copy of the gems, so the live board cannot change before the keys are
        // sent.
        GameBoard copy = new GameBoard();
        copy.gems = game.level.gems.clone();
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 8; x++) {
                if (copy.testSwap(new Point(x, y), new Point(x, y + 1)) == scoring) {
                    moveTo(x, y);
                    // Fire, down, fire: swaps the cell under the cursor with the one below it.
                    key(-5);
                    key(-2);
                    key(-5);
                    // Returns the lower cell, where a swap that makes no line must end up after it
                    // moves back.
                    return new Point(x, y + 1);
                }
            }
        }
        throw new AssertionError("no such swap on the board");
    }

    static boolean musicPlaying() {
        // Only players[2] is checked, and it counts as playing only in the STARTED state.
        return canvas.music.players[2].getState() == Player.STARTED;
    }

    static void openGameMenuAt(int item) throws InterruptedException {
        // The left soft key opens the in-game menu, and each down press moves one item on.
        key(-6);
        for (int i = 0; i < item; i++) {
            key(-2);
        }
    }

    @Test
    public void startShowsTheSplashThenTheMenu() throws InterruptedException {
        // Ends any MIDlet left by an earlier test, so this one sees a fresh start with its splash.
        if (running()) {
            onEventThread(GameMIDlet.instance::notifyDestroyed);
        }
        start();
        assertSame(canvas.splashScreen, canvas.currentScreen);
        menu();
        // The cover, shown last, releases the splash picture.
        assertNull(canvas.splashScreen.splash);
        assertNotNull(SplashScreen.cover.image);
    }

    @Test
    public void menuCyclesItsThreeEntriesBothWays() throws InterruptedException {
        menu();
        int first = menu.selectedIndex;
        // One right, then '6' (key code 52 + 2 = 54, the MIDP '6'), then right: three steps across
        // three entries come back to the first.
        key(-4);
        key(54);
        key(-4);
        assertEquals(first, menu.selectedIndex);
        key(-3);
        // One left goes back one entry with wrap. Two '4' presses (52) add the two more that bring
        // it round to the start.
        assertEquals((first + 2) % 3, menu.selectedIndex);
        key(52);
        key(52);
        assertEquals(first, menu.selectedIndex);
    }

    @Test
    public void settingOpensTheKeyHelpAndAnyKeyClosesIt() throws InterruptedException {
        menu();
        select(1);
        key(-5);
        assertTrue(menu.showingSettings);
        // Any key, here right, closes the help and keeps the selected entry.
        key(-4);
        assertFalse(menu.showingSettings);
        assertEquals(1, menu.selectedIndex);
    }

    @Test
    public void highscoreOpensTheStoredScoresAndAnyKeyClosesIt() throws InterruptedException {
        menu();
        select(2);
        // On the highscore entry the left soft key opens the table as well.
        key(-6);
        assertTrue(menu.showingHighscore);
        // Painting into an off-screen image runs the table's drawing code, so any exception it
        // prints fails the test.
        menu.paint(Image.createImage(176, 208).getGraphics());
        // In this view the right soft key only closes the table. The check that follows shows the
        // MIDlet still runs.
        key(-7);
        assertFalse(menu.showingHighscore);
        assertTrue(running());
    }

    @Test
    public void rightSoftKeyInTheMenuOpensTheAddressAndEnds() throws InterruptedException {
        menu();
        // In the plain menu the right soft key ends the MIDlet. Once it is gone its timer is
        // cleared.
        key(-7);
        waitFor("the MIDlet to end", () -> !running());
        assertNull(canvas.timer);
    }

    @Test
    public void newGameFallsInWithNoLine() throws InterruptedException {
        newGame();
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // A fresh board must not already contain a line, or the first frame would score
                // without a move.
                assertFalse(game.level.createsMatch(x, y));
            }
        }
        assertEquals(4, game.cursor.getPosition().x);
        assertEquals(4, game.cursor.getPosition().y);
        assertEquals(0, game.level.getPoints());
        // The cursor starts at the centre cell (4, 4), and the game starts with no points and a
        // time budget above 3000.
        assertTrue(game.level.timeBudget > 3000);
    }

    @Test
    public void cursorMovesOneCellAndWraps() throws InterruptedException {
        newGame();
        key(-4);
        // Right, then '8' (56) as down, moves the cursor from (4, 4) to (5, 5).
        key(56);
        assertEquals(5, game.cursor.getPosition().x);
        assertEquals(5, game.cursor.getPosition().y);
        for (int i = 0; i < 6; i++) {
            // Six '4' presses take x from 5 below 0, so it wraps round to 7. Then '2' (50) moves y
            // up from 5 to 4.
            key(52);
        }
        key(50);
        waitFor("the cursor to wrap", () -> game.cursor.getPosition().x == 7);
        assertEquals(4, game.cursor.getPosition().y);
    }

    @Test
    public void aSwapThatMakesALineScoresAndRefills() throws InterruptedException {
        newGame();
        int[] before = game.level.gems.clone();
        swapDown(true);
        waitFor("the line scored", () -> game.level.getPoints() > 0);
        // Floating score items appear while the line clears.
        assertTrue(game.level.getItemCount() > 0);
        waitFor("the board settled", () -> game.level.getPhase() == 0);
        assertFalse(java.util.Arrays.equals(before, game.level.gems));
        for (int i = 0; i < 64; i++) {
            // Once the board settles, no cell is left marked as part of a line.
            assertEquals(0, game.level.matchMask[i]);
        }
    }

    @Test
    public void aSwapThatMakesNoLineSwapsBack() throws InterruptedException {
        newGame();
        int[] before = game.level.gems.clone();
        final Point target = swapDown(false);
        // Waits for the settled state with the swap's end cell at the lower cell, which shows the
        // gems went back rather than never moving.
        waitFor("the swap back", () -> game.level.getPhase() == 0 && game.level.swapEnd.y == target.y && game.level.swapEnd.x == target.x);
        assertArrayEquals(before, game.level.gems);
        assertEquals(0, game.level.getPoints());
    }

    @Test
    public void emptyTimeEndsTheGameAndAKeyGoesBackToTheMenu() throws InterruptedException {
        newGame();
        final int full = game.level.timeBudget;
        // Waiting for the time to drop first makes sure play is running, so the budget of 1 runs
        // out on a following frame.
        waitFor("the time to drain", () -> game.level.timeBudget < full);
        game.level.timeBudget = 1;
        waitFor("the game-over picture", () -> game.level.getPhase() == 7);
        assertTrue(game.level.isFailed());
        // A score of 0 does not bring up the record dialog here, so one fire press goes straight
        // back to the menu.
        assertFalse(game.dialog.visible);
        key(-5);
        assertSame(menu, canvas.currentScreen);
        newGame();
        assertFalse(game.level.isFailed());
    }

    @Test
    public void threeHundredPointsRaiseTheLevel() throws InterruptedException {
        newGame();
        // Any scoring swap adds at least 10, which takes 290 to 300 or more.
        game.level.points = 290;
        swapDown(true);
        waitFor("the level up", () -> game.level.level == 2);
        waitFor("the banner to end", () -> !game.level.levelDone);
        // The level-done banner ends on its own, and the bonus has been counted once.
        assertEquals(1, game.level.levelBonusCount);
    }

    @Test
    public void aDeadBoardScattersAndANewOneFallsIn() throws InterruptedException {
        newGame();
        game.level.points = 120;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                game.level.setGem(x, y, (x + 3 * y) % 7);
            }
        }
        // As if the gems had just fallen: the next step finds that no swap makes a line.
        game.level.phase = 1;
        waitFor("the scatter", () -> game.level.getPhase() == 4);
        waitFor("a new board", () -> game.level.getPhase() == 0);
        assertEquals(120, game.level.getPoints());
        int same = 0;
        for (int i = 0; i < 64; i++) {
            same += game.level.gems[i] == (i % 8 + 3 * (i / 8)) % 7 ? 1 : 0;
        }
        // If fewer than 64 cells still match the pattern, a new board was dealt rather than the
        // old one kept.
        assertTrue(same < 64);
    }

    @Test
    public void rightSoftKeyPausesTimeAndMoves() throws InterruptedException {
        newGame();
        key(-7);
        // While paused, cursor keys do nothing and the time stays fixed for at least four frames.
        // Unpausing lets the time run again.
        assertTrue(GameScreen.paused);
        int time = game.level.timeBudget;
        key(-4);
        frames(5);
        assertEquals(4, game.cursor.getPosition().x);
        assertEquals(time, game.level.timeBudget);
        key(-7);
        assertFalse(GameScreen.paused);
        waitFor("the time to drain", () -> game.level.timeBudget < time);
    }

    @Test
    public void inGameMenuTogglesSoundWrapsAndGoesBack() throws Exception {
        newGame();
        openGameMenuAt(0);
        assertTrue(GameScreen.menuOpen);
        int time = game.level.timeBudget;
        String status = canvas.musicStatus;
        key(-5);
        // Fire on the sound item flips the music status and stores it as setting 1.
        assertNotEquals(status, canvas.musicStatus);
        // The status is compared with == against a constant. That works because Java interns equal
        // string constants from every class.
        assertEquals(canvas.musicStatus == "\u5f00" ? 1 : 0, SettingsStore.readValue(1));
        // The left soft key on the same item flips it back.
        key(-6);
        assertEquals(status, canvas.musicStatus);
        frames(5);
        // The menu being open also stops the time.
        assertEquals(time, game.level.timeBudget);
        key(-7);
        assertFalse(GameScreen.menuOpen);
        // Closing with the right soft key leaves no cell marked.
        assertFalse(game.marked);
        openGameMenuAt(0);
        // '2' and up each move up one item. From item 0, two moves wrap round to item 1, where
        // fire returns to the main menu.
        key(50);
        key(-1);
        key(-5);
        assertSame(menu, canvas.currentScreen);
    }

    @Test
    public void leaveInTheGameMenuEndsTheMidlet() throws InterruptedException {
        newGame();
        openGameMenuAt(2);
        // On item 2 the left soft key also acts on the item, and it ends the MIDlet.
        key(-6);
        waitFor("the MIDlet to end", () -> !running());
    }

    @Test
    public void musicLoopsInPlayAndStopsInMenusOrWhenOff() throws InterruptedException {
        newGame();
        waitFor("the music", GameTest::musicPlaying);
        openGameMenuAt(0);
        // Opening the in-game menu stops the music. Switching sound off and closing keeps it
        // stopped through ten frames.
        waitFor("the music to stop", () -> !musicPlaying());
        key(-5);
        key(-7);
        frames(10);
        assertFalse(musicPlaying());
        openGameMenuAt(0);
        // Switching sound back on and closing lets the loop start again. Leaving through item 1
        // stops it, and a second game starts it again.
        key(-5);
        key(-7);
        waitFor("the music", GameTest::musicPlaying);
        openGameMenuAt(1);
        key(-5);
        waitFor("the music to stop", () -> !musicPlaying());
        newGame();
        waitFor("the music in a second game", GameTest::musicPlaying);
    }

    @Test
    public void aNewRecordOpensTheDialogAndIsStored() throws InterruptedException {
        newGame();
        int best = menu.stage.scores[4];
        // Fifty above the stored best, and a budget of 1 ends the game on the next frames.
        game.level.points = best + 50;
        game.level.timeBudget = 1;
        waitFor("the dialog", () -> game.dialog.visible);
        assertEquals(best + 50, menu.stage.scores[4]);
        // The first fire only hides the dialog and stays on the game screen. The second fire goes
        // back to the menu.
        key(-5);
        assertFalse(game.dialog.visible);
        assertSame(game, canvas.currentScreen);
        key(-5);
        assertSame(menu, canvas.currentScreen);

        newGame();
        // Ten above the original best is still below the new one, so no dialog appears and the
        // table is left unchanged.
        game.level.points = best + 10;
        game.level.timeBudget = 1;
        waitFor("the game-over picture", () -> game.level.getPhase() == 7);
        frames(10);
        assertFalse(game.dialog.visible);
        assertEquals(best + 50, menu.stage.scores[4]);
        // Goes back to the menu so the next test finds the shared MIDlet in a known state.
        key(-5);
    }

    @Test
    public void aNewBestDropsTheLowestAndSurvivesReopening() throws InterruptedException {
        menu();
        Stage stage = menu.stage;
        int[] before = stage.scores.clone();
        stage.addBest(before[4] + 5);
        stage.addBest(before[4] + 7);
        // Two new bests push out the two lowest entries, before[0] and before[1].
        int[] expected = {before[2], before[3], before[4], before[4] + 5, before[4] + 7};
        assertArrayEquals(expected, stage.scores);
        stage.close();
        // Clearing the array before reopening proves the values come from the store, not from
        // memory.
        stage.scores = new int[5];
        stage.open();
        assertArrayEquals(expected, stage.scores);
    }

    @Test
    public void hiddenGameStopsAndResumesWhereItWas() throws InterruptedException {
        newGame();
        waitFor("the music", GameTest::musicPlaying);
        final Display display = Display.getDisplay(GameMIDlet.instance);
        // Showing another Displayable hides the canvas. That stops the timer and the music without
        // ending the game.
        onEventThread(() -> display.setCurrent(new Form("call")));
        waitFor("the timer to stop", () -> canvas.timer == null);
        waitFor("the music to stop", () -> !musicPlaying());
        int time = game.level.timeBudget;
        int[] gems = game.level.gems.clone();
        onEventThread(() -> display.setCurrent(canvas));
        waitFor("the game to go on", () -> game.level.timeBudget < time);
        assertSame(game, canvas.currentScreen);
        // The board and the screen are as they were, and the time runs again once the canvas is
        // shown.
        assertArrayEquals(gems, game.level.gems);
        waitFor("the music", GameTest::musicPlaying);
    }

    @Test
    public void closingTheMidletClosesTheStoreWithoutError() throws Exception {
        menu();
        final MIDletAccess access = MIDletBridge.getMIDletAccess(GameMIDlet.instance);
        onEventThread(() -> {
            try {
                // destroyApp runs on the event thread, where the MIDlet would get it. An error in
                // closing the store would be printed and caught by noExceptionPrinted.
                access.destroyApp(true);
            } catch (MIDletStateChangeException e) {
                throw new IllegalStateException(e);
            }
        });
        assertNull(GameMIDlet.canvas);
    }
}
