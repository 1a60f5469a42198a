/*
 * Unit tests that check GameBoard's scoring, refill, swap-back, time drain, level-up and
 * dead-board handling, with no emulator. Each test starts from a fixed board on which no swap
 * makes a line, and then sets a few gems by hand. The tests drive the board by calling its step
 * methods directly, such as markMatches, dropGems, updateSwap and updateFall, in the order the
 * game would.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The board's rules that the jobs rest on, on a board laid out by hand.
 */
public class GameBoardTest {
    GameBoard board = new GameBoard();

    /** Starts level 1 on a board where no swap makes a line. */
    @Before
    public void deadBoard() {
        board.init();
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // Row 0 reads 0,1,2,3,4,5,6,0 and column 0 reads 0,3,6,2,5,1,4,0, so no two
                // neighbours match.
                board.setGem(x, y, (x + 3 * y) % 7);
            }
        }
        // Zero offsets mean no gem is still falling, and phase 0 is the settled state that
        // GameTest also waits for.
        board.fallOffsets = new int[64];
        board.phase = 0;
    }

    /** Runs the scatter of phase 4 until the gems have left the board. */
    void scatter() {
        // The cap of 100 steps ends the loop if the scatter never finishes, so the phase check
        // that follows fails instead of hanging.
        for (int i = 0; i < 100 && board.getPhase() == 4; i++) {
            board.updateSlide();
        }
    }

    @Test
    public void linesScoreMoreWhenLongerAndInACascade() {
        // Row 7 normally reads 0,1,2,3, so x = 3 stays 3 and the run is exactly three. Column 7
        // reads 0,3,6,2,5, so y = 4 ends a run of four.
        for (int x = 0; x < 3; x++) {
            board.setGem(x, 7, 6);
        }
        for (int y = 0; y < 4; y++) {
            board.setGem(7, y, 4);
        }
        int time = board.timeBudget;
        board.markMatches();
        assertTrue(board.hasMatchAt(1, 7));
        assertFalse(board.hasMatchAt(3, 7));
        assertEquals(2, board.scanAllMatches());
        // The row of three scores 10 first, then the column of four 20 times a cascade of 2.
        assertEquals(10 + 40, board.getPoints());
        // The row of three adds 80, and the column of four adds 160 times the cascade of 2.
        assertEquals(time + 80 + 160 * 2, board.timeBudget);
        assertEquals(2, board.getItemCount());
        // With 21-pixel cells, the row's middle cell x = 1 gives 21 plus 10, and y is 8 * 21.
        assertEquals(21 + 10, board.getItem(0).origin.x);
        assertEquals(8 * 21, board.getItem(0).origin.y);
    }

    @Test
    public void clearedGemsAreReplacedByTheOnesAboveAndNewOnes() {
        // Column 0 holds 5 at y = 4, so exactly three cells clear.
        for (int y = 5; y < 8; y++) {
            board.setGem(0, y, 6);
        }
        int[] before = board.gems.clone();
        board.markMatches();
        board.dropGems();
        assertEquals(1, board.getPhase());
        for (int y = 3; y < 8; y++) {
            // The five gems that were at rows 0 to 4 end up at rows 3 to 7, and each starts drawn
            // 63 pixels, three cells, above its cell.
            assertEquals(before[(y - 3) * 8], board.getGem(0, y));
            assertEquals(3 * 21, board.getFallOffset(0, y));
        }
        for (int y = 0; y < 3; y++) {
            assertFalse(board.createsMatch(0, y));
            assertTrue(board.getFallOffset(0, y) > 3 * 21);
        }
        // Column 1 had no line, so its gems stay where they were.
        assertEquals(before[8 * 7 + 1], board.getGem(1, 7));
    }

    @Test
    public void aSwapWithNoLineMovesBackToItsCells() {
        int[] before = board.gems.clone();
        // No line forms, so the phase-2 animation moves the gems out and back in 6 steps and
        // leaves the array unchanged.
        board.startSwap(new Point(2, 3), new Point(3, 3));
        int steps = 0;
        while (board.getPhase() == 2) {
            board.updateSwap();
            steps++;
        }
        assertEquals(6, steps);
        assertArrayEquals(before, board.gems);
        // Cell 2 times 21 pixels: the gem is drawn back at its own cell.
        assertEquals(2 * 21, board.getCurrentStartPixel().x);
        assertEquals(0, board.getPoints());
    }

    @Test
    public void timeDrainsFasterByLevelAndEndsInFailure() {
        board.timeBudget = 1000;
        board.applyTimePenalty();
        // At level 1 one penalty costs 2; at level 6 the next costs 12.
        assertEquals(998, board.timeBudget);
        board.level = 6;
        board.applyTimePenalty();
        assertEquals(988, board.timeBudget);
        board.timeBudget = 10;
        // Taking 12 from 10 leaves the budget below zero, which fails the game, scatters (phase
        // 4), then ends in phase 7.
        board.applyTimePenalty();
        assertTrue(board.isFailed());
        assertEquals(4, board.getPhase());
        scatter();
        assertEquals(7, board.getPhase());
    }

    @Test
    public void eachThreeHundredPointsRaiseTheLevelOnceWhenASwapRemains() {
        // Swapping (2,0) with (3,0) makes 6,6,6 in row 0, so exactly one scoring swap exists.
        board.setGem(0, 0, 6);
        board.setGem(1, 0, 6);
        board.setGem(3, 0, 6);
        board.points = 299;
        board.updateFall();
        assertEquals(1, board.level);
        assertFalse(board.isReady());
        board.points = 300;
        board.updateFall();
        assertEquals(2, board.level);
        assertTrue(board.levelDone);
        assertTrue(board.isReady());
        // With a swap left the level stays 2, and a line of three then scores 15 instead of level
        // 1's 10.
        board.handleNoMoves();
        assertEquals(2, board.level);
        board.scoreMatch(3);
        assertEquals(300 + 15, board.getPoints());
    }

    @Test
    public void aDeadBoardScattersAndANewOneFallsWithThePointsKept() {
        // After the scatter a new board falls in (phase 1), and both point totals carry over.
        board.points = 120;
        board.levelPoints = 120;
        board.handleNoMoves();
        assertEquals(4, board.getPhase());
        scatter();
        assertEquals(1, board.getPhase());
        assertEquals(120, board.getPoints());
        assertEquals(120, board.levelPoints);
        assertFalse(board.isFailed());
    }
}
