/*
 * Runs an 8×8 match-three board one frame at a time, with updateState dispatching on phase.
 * startSwap begins a move (phase 2). A swap that forms no run slides back. Otherwise phase 3
 * pauses, dropGems collapses and refills columns, and phase 1 shrinks fallOffsets to zero before
 * rescanning. This repeats as a cascade until nothing matches and phase 0 waits. gems, matchMask
 * and fallOffsets are row-major at y*boardSize+x and sized 64, so boardSize must stay 8. Scoring
 * adds points and time, the time budget drains each frame, and running out of time or moves starts
 * the phase 4 fly-out.
 */
package unnamed;

import java.util.Random;

public class GameBoard {
    public Random random;
    /**
     * Width and height of one cell in pixels; positions, fall distances and item origins are all
     * built from it.
     */
    public int cellSize;
    /**
     * Base pixels removed from a fall offset per frame; updateFall adds 3 more for each frame
     * already spent falling.
     */
    public int fallStep;
    /**
     * Pixels a swapping gem moves per step of swapProgress; with cellSize 21 a swap resolves once
     * progress passes 21/8 = 2.
     */
    public int swapStep;
    /**
     * Sets levelTarget and is the divisor handleNoMoves applies to total points when granting
     * level-ups.
     */
    public int pointsPerLevel;
    public int idleLimit;
    public int idleFrames;
    /**
     * Time added per scored run of three, scaled by run length and cascade count in scoreMatch.
     */
    public int timeBonus;
    /**
     * Time budget a fresh board starts with, and the scale used by getLevelProgress.
     */
    public int fullTime;
    /**
     * Per-frame drain factor used by applyTimePenalty.
     */
    public int timeDrain;
    /**
     * Score for a three-run at level 1; scoreMatch raises it by half of this per extra level.
     */
    public int baseScore;
    public int matchLength;
    /**
     * Side length of the board; the 64-element arrays fix it at 8.
     */
    public int boardSize;
    /**
     * Number of gem colors; gems hold 0 to colorCount-1.
     */
    public int colorCount;
    /**
     * How many cell heights above the board a score item may rise before updateItems stops moving
     * it.
     */
    public int offscreenRows;
    /**
     * resetBoard turns on timed mode when level is at least this.
     */
    public int startLevel;
    public final int STATE_INIT;
    /**
     * Values of swapDirection: 1 down, 2 left, 3 right; 0, which has no constant here, is up.
     */
    public final int DIR_DOWN;
    public final int DIR_LEFT;
    public final int DIR_RIGHT;
    public final int MODE_ZERO;
    public final int MODE_ONE;
    public final int MODE_TWO;
    public final int MODE_THREE;
    public final int MODE_FOUR;
    public final int MODE_FIVE;
    public final int MODE_SIX;
    public final int MODE_SEVEN;
    /**
     * Size of the items ring; spawnItem wraps itemCount back to 0 when it reaches this.
     */
    public int itemCapacity;
    /**
     * Frame counter reused by updateFall to accelerate falling and by updateWait to time its
     * pause; zeroed whenever those phases change.
     */
    public int stepCounter;
    public int swapDirection;
    public int level;
    /**
     * Remaining time in timed mode, lowered each frame by applyTimePenalty and raised by
     * scoreMatch up to 4200.
     */
    public int timeBudget;
    /**
     * Runs scored since the board last settled; multiplies both score and time bonus.
     */
    public int cascadeCount;
    /**
     * Number of item slots in use; updateItems moves only slots below it.
     */
    public int itemCount;
    public Spawner[] items;
    /**
     * Pixel positions and velocities of each cell during the phase 4 fly-out started by reshuffle.
     */
    public Point[] cellPositions;
    public Point[] cellVelocities;
    /**
     * Cell found by the last findHint call.
     */
    public Point hint;
    /**
     * Pair passed to the most recent testSwap, whether it matched or not.
     */
    public Point swapFrom;
    public Point swapTo;
    /**
     * Cells of the move in progress, in grid coordinates.
     */
    public Point swapStart;
    public Point swapEnd;
    public boolean settled;
    /**
     * When set, the next fall, wait, slide or hover frame ends its phase at once; each of those
     * clears it.
     */
    public boolean forceStep;
    /**
     * Total score across levels.
     */
    public int points;
    /**
     * Level-ups already granted; handleNoMoves grants another while points/pointsPerLevel exceeds
     * it.
     */
    public int levelBonusCount;
    /**
     * Score since the last reset that found boardReady set; drives getPointProgress.
     */
    public int levelPoints;
    /**
     * Current state: 0 waiting for input, 1 falling, 2 swapping, 3 pausing before a drop, 4
     * fly-out, 5 hover, 6 level complete, 7 after a failed fly-out.
     */
    public int phase;
    public int lastMatchLength;
    public int lastMatchMark;
    public int levelTarget;
    /**
     * 0 for an unmatched cell, otherwise the matched gem's color plus one, so color 0 stays
     * distinct from no match.
     */
    public int[] matchMask;
    public int[] gems;
    /**
     * Pixels each cell is drawn above its resting place; updateFall counts them down to 0.
     */
    public int[] fallOffsets;
    /**
     * True while a rejected swap animates back to its start.
     */
    public boolean swapping;
    public boolean timedMode;
    public boolean failed;
    /**
     * Read by resetBoard to decide whether levelPoints and timeBudget restart.
     */
    public boolean boardReady;
    /**
     * Animation steps taken by the current swap, 0 to 3.
     */
    public int swapProgress;
    public boolean levelDone;

    /**
     * Sets tuning values and allocates arrays, but the item and cell point slots stay null until
     * init, so init must run before spawnItem or reshuffle.
     */
    public GameBoard() {
        this.STATE_INIT = 0;
        this.DIR_DOWN = 1;
        this.DIR_LEFT = 2;
        this.DIR_RIGHT = 3;
        this.MODE_ZERO = 0;
        this.MODE_ONE = 1;
        this.MODE_TWO = 2;
        this.MODE_THREE = 3;
        this.MODE_FOUR = 4;
        this.MODE_FIVE = 5;
        this.MODE_SIX = 6;
        this.MODE_SEVEN = 7;
        this.random = new Random();
        this.cellSize = 21;
        this.fallStep = 21;
        this.swapStep = 8;
        this.pointsPerLevel = 300;
        this.idleLimit = 50;
        this.idleFrames = 50;
        this.timeBonus = 80;
        this.fullTime = 3600;
        this.timeDrain = 2;
        this.baseScore = 10;
        this.matchLength = 3;
        this.boardSize = 8;
        this.colorCount = 7;
        this.offscreenRows = 5;
        this.startLevel = 1;
        this.itemCapacity = 32;
        this.items = new Spawner[this.itemCapacity];
        this.gems = new int[64];
        this.matchMask = new int[64];
        this.fallOffsets = new int[64];
        this.cellPositions = new Point[64];
        this.cellVelocities = new Point[64];
        this.hint = new Point(0, 0);
        this.swapFrom = new Point(0, 0);
        this.swapTo = new Point(0, 0);
        this.swapStart = new Point(0, 0);
        this.swapEnd = new Point(0, 0);
    }

    public boolean isSwapping() {
        return this.swapping;
    }

    public boolean isFailed() {
        return this.failed;
    }

    /**
     * Row-major lookup: cell (x, y) lives at y*boardSize + x.
     */
    public boolean hasMatchAt(int i, int i2) {
        return this.matchMask[(i2 * this.boardSize) + i] > 0;
    }

    public boolean isReady() {
        return this.boardReady;
    }

    public int getStepCounter() {
        return this.stepCounter;
    }

    public int getPoints() {
        return this.points;
    }

    public int getPhase() {
        return this.phase;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    /**
     * Out-of-range indexes fall back to slot 0 rather than throwing.
     */
    public Spawner getItem(int i) {
        if (i >= 0 && i < this.itemCount) {
            return this.items[i];
        }
        return this.items[0];
    }

    public int min(int i, int i2) {
        return i > i2 ? i2 : i;
    }

    /**
     * Builds a new board with no ready-made runs and stacks it above the board so it falls in
     * through phase 1. levelTarget becomes (level+1)*pointsPerLevel, e.g. 600 at level 1.
     */
    public void resetBoard() {
        this.lastMatchLength = 0;
        this.lastMatchMark = this.boardSize - 1;
        this.settled = false;
        this.failed = false;
        this.phase = 1;
        this.swapping = false;
        // With init setting level to 1 and startLevel 1, this is true from the first board.
        this.timedMode = this.level >= this.startLevel;
        this.stepCounter = 0;
        this.itemCount = 0;
        this.cascadeCount = 0;
        this.levelDone = false;
        if (this.boardReady) {
            this.levelPoints = 0;
            // getFullTime ignores the level, so the budget restarts at 3600.
            this.timeBudget = this.timedMode ? getFullTime(this.level) : 0;
        }
        this.swapProgress = 0;
        this.swapDirection = 0;
        this.levelTarget = (this.level + 1) * this.pointsPerLevel;
        // Fills column by column, rerolling a gem while it completes a run of three; cells not yet
        // filled still hold the previous board's colors during the check.
        for (int i = 0; i < this.boardSize; i++) {
            for (int i2 = 0; i2 < this.boardSize; i2++) {
                this.gems[(i2 * this.boardSize) + i] = randomGem();
                while (createsMatch(i, i2)) {
                    this.gems[(i2 * this.boardSize) + i] = randomGem();
                }
            }
        }
        // Stack each column above the board so the gems fall in
        for (int i3 = 0; i3 < this.boardSize; i3++) {
            // Each column gets a random base of 168 to 252 pixels, a full board height plus up to
            // four cells, so columns arrive staggered.
            int randomInRange = (this.boardSize * this.cellSize) + randomInRange(0, this.cellSize * 4);
            int i4 = ((this.boardSize - 1) * this.boardSize) + i3;
            for (int i5 = this.boardSize - 1; i5 >= 0; i5--) {
                // Each higher row adds 21 to 84 more pixels, e.g. base 200 gives the bottom row
                // 200+30 = 230 and the next 230+50 = 280, keeping gems in order as they fall.
                randomInRange += randomInRange(this.cellSize, this.cellSize * 4);
                this.fallOffsets[i4] = randomInRange;
                i4 -= this.boardSize;
            }
        }
    }

    /**
     * Starts a new game: score and level reset, the 32 items and 64 cell point pairs are
     * allocated, and boardReady is set so resetBoard grants the full time budget.
     */
    public void init() {
        this.forceStep = false;
        this.boardReady = true;
        this.timedMode = false;
        this.level = 1;
        this.points = 0;
        this.timeBudget = 0;
        this.levelBonusCount = 0;
        this.levelDone = false;
        for (int i = 0; i < this.itemCapacity; i++) {
            this.items[i] = new Spawner();
        }
        for (int i2 = 0; i2 < 64; i2++) {
            this.cellPositions[i2] = new Point(0, 0);
            this.cellVelocities[i2] = new Point(0, 0);
        }
        resetBoard();
    }

    public int getLevelProgress() {
        if (this.timedMode) {
            // Bar length out of 65: e.g. 1800 of 3600 gives 32; a budget above fullTime, up to
            // 4200, yields up to 75.
            return (this.timeBudget * 65) / this.fullTime;
        }
        return getPointProgress();
    }

    public int getPointProgress() {
        // Capped at 65; e.g. 300 of a 600 target gives 32. Needs resetBoard to have set
        // levelTarget.
        return min(65, (this.levelPoints * 65) / this.levelTarget);
    }

    public int randomGem() {
        // 101 possible draws folded into colorCount colors by modulo.
        return randomInRange(0, 100) % this.colorCount;
    }

    /**
     * True when the gem at (x, y) is part of a three-in-a-line within two cells of it, vertically
     * or horizontally.
     */
    public boolean createsMatch(int i, int i2) {
        return hasVerticalMatch(i, i2) || hasHorizontalMatch(i, i2);
    }

    /**
     * Checks every vertical triple in rows y-2..y+2 clipped to the board: y=0 checks only rows
     * 0-2, y=4 checks triples starting at rows 2, 3 and 4.
     */
    public boolean hasVerticalMatch(int i, int i2) {
        int i3 = i2 + 2;
        int i4 = i2 - 2;
        if (i4 < 0) {
            i4 = 0;
        }
        if (i3 > this.boardSize - 1) {
            i3 = this.boardSize - 1;
        }
        int i5 = (i4 * this.boardSize) + i;
        for (int i6 = i4; i6 <= i3 - 2; i6++) {
            if (this.gems[i5] == this.gems[this.boardSize + i5] && this.gems[i5] == this.gems[i5 + (this.boardSize * 2)]) {
                return true;
            }
            i5 += this.boardSize;
        }
        return false;
    }

    /**
     * Same windowed triple check along row y, over columns x-2..x+2.
     */
    public boolean hasHorizontalMatch(int i, int i2) {
        int i3 = i + 2;
        int i4 = i - 2;
        if (i4 < 0) {
            i4 = 0;
        }
        if (i3 > this.boardSize - 1) {
            i3 = this.boardSize - 1;
        }
        int i5 = (i2 * this.boardSize) + i4;
        for (int i6 = i4; i6 <= i3 - 2; i6++) {
            if (this.gems[i5] == this.gems[i5 + 1] && this.gems[i5] == this.gems[i5 + 2]) {
                return true;
            }
            i5++;
        }
        return false;
    }

    public int getGem(int i, int i2) {
        return this.gems[(i2 * this.boardSize) + i];
    }

    /**
     * Rebuilds matchMask from scratch: each horizontal and vertical triple of equal gems marks its
     * three cells with color+1. Longer runs become overlapping marked triples, and a cell in both
     * a row run and a column run carries the same mark. Always returns true.
     */
    public boolean markMatches() {
        for (int i = 0; i < 64; i++) {
            this.matchMask[i] = 0;
        }
        // x stops at boardSize-3 so x+2 stays in the row.
        for (int i2 = 0; i2 < this.boardSize - 2; i2++) {
            for (int i3 = 0; i3 < this.boardSize; i3++) {
                if (getGem(i2, i3) == getGem(i2 + 1, i3) && getGem(i2, i3) == getGem(i2 + 2, i3)) {
                    int i4 = (i3 * this.boardSize) + i2;
                    this.matchMask[i4 + 2] = getGem(i2, i3) + 1;
                    this.matchMask[i4 + 1] = this.matchMask[i4 + 2];
                    this.matchMask[i4] = this.matchMask[i4 + 1];
                }
            }
        }
        for (int i5 = 0; i5 < this.boardSize; i5++) {
            for (int i6 = 0; i6 < this.boardSize - 2; i6++) {
                if (getGem(i5, i6) == getGem(i5, i6 + 1) && getGem(i5, i6) == getGem(i5, i6 + 2)) {
                    int i7 = (i6 * this.boardSize) + i5;
                    this.matchMask[i7 + this.boardSize] = getGem(i5, i6) + 1;
                    this.matchMask[i7] = this.matchMask[i7 + this.boardSize];
                    this.matchMask[i7 + (this.boardSize * 2)] = this.matchMask[i7 + this.boardSize];
                }
            }
        }
        return true;
    }

    /**
     * Scores all marked runs and returns how many there were; callers treat 0 as no match. Needs
     * markMatches to have run first.
     */
    public int scanAllMatches() {
        this.lastMatchLength = 0;
        return findHorizontalMatches() + findVerticalMatches();
    }

    // Collapses matched cells in each column and refills the top with new gems
    public void dropGems() {
        this.phase = 1;
        for (int i = 0; i < this.boardSize; i++) {
            // i2 walks the destination cell up the column from the bottom; i3 walks the source
            // cell, skipping matched ones.
            int i2 = ((this.boardSize - 1) * this.boardSize) + i;
            int i3 = i2;
            for (int i4 = this.boardSize - 1; i4 >= 0; i4--) {
                int i5 = 0;
                // Skips a block of matched sources; each skipped cell adds one cell height to the
                // distance this cell and everything above it must fall.
                while (i3 >= i && this.matchMask[i3] > 0) {
                    i3 -= this.boardSize;
                    i5 += this.cellSize;
                }
                if (i5 > 0) {
                    for (int i6 = i2; i6 >= 0; i6 -= this.boardSize) {
                        this.fallOffsets[i6] += i5;
                    }
                }
                // i3 below the column index means the source has run past the top row. A fresh gem
                // is rolled, rerolled while it would complete a run, and this cell and all above
                // start one more cell higher. E.g. with rows 5-7 matched, rows 3-7 take the gems
                // of rows 0-4 with offset 63, and new gems at rows 2, 1, 0 get 84, 105 and 126.
                if (i3 < i) {
                    do {
                        this.gems[i2] = randomGem();
                    } while (createsMatch(i, i4));
                    int i7 = i2;
                    for (int i8 = i4; i8 >= 0; i8--) {
                        this.fallOffsets[i7] += this.cellSize;
                        i7 -= this.boardSize;
                    }
                } else if (this.matchMask[i3] <= 0) {
                    // Copies the next unmatched source down and moves the source up one row.
                    this.gems[i2] = this.gems[i3];
                    i3 -= this.boardSize;
                }
                i2 -= this.boardSize;
            }
        }
    }

    /**
     * Inclusive range lo..hi. Negative draws are negated; the mask turns Integer.MIN_VALUE, whose
     * negation overflows, into 0. E.g. (-2, 2): value % 5 gives 0-4, minus 2 gives -2..2.
     */
    public int randomInRange(int i, int i2) {
        int nextInt = this.random.nextInt();
        if (nextInt < 0) {
            nextInt = -nextInt & Integer.MAX_VALUE;
        }
        return (nextInt % ((i2 + 1) - i)) + i;
    }

    /**
     * One frame: advance the phase, move score items, then drain time unless the shared menu or
     * pause flag is up. Phases 0 and 7 have no handler, so the board stands still in them.
     */
    public void updateState() {
        switch (this.phase) {
            case 1:
                updateFall();
                break;
            case 2:
                updateSwap();
                break;
            case 3:
                updateWait();
                break;
            case 4:
                updateSlide();
                break;
            case 5:
                updateHover();
                break;
            case 6:
                onLevelComplete();
                break;
        }
        updateItems();
        if (this.timedMode && !this.failed) {
            if (!GameScreen.menuOpen && !GameScreen.paused) {
                applyTimePenalty();
            }
        }
    }

    public int getFallOffset(int i, int i2) {
        return this.fallOffsets[(i2 * this.boardSize) + i];
    }

    /**
     * Each falling cell drops by 21, then 24, 27 and so on pixels as stepCounter grows, clamped at
     * 0. Once nothing moves, or forceStep is set, any new runs send the board back to the phase 3
     * pause as a cascade. Otherwise the cascade count resets and handleNoMoves checks for moves
     * and level-ups.
     */
    public void updateFall() {
        boolean moving = false;
        for (int i = 0; i < this.boardSize; i++) {
            for (int i2 = 0; i2 < this.boardSize; i2++) {
                if (this.fallOffsets[(i2 * this.boardSize) + i] > 0) {
                    this.fallOffsets[(i2 * this.boardSize) + i] -= this.fallStep + (this.stepCounter * 3);
                    if (this.fallOffsets[(i2 * this.boardSize) + i] <= 0) {
                        this.fallOffsets[(i2 * this.boardSize) + i] = 0;
                    }
                    moving = true;
                }
            }
        }
        this.stepCounter++;
        // Cleared on each fall frame, so a later reset keeps level points unless handleNoMoves
        // sets it again when the board settles.
        this.boardReady = false;
        if (!moving || this.forceStep) {
            this.forceStep = false;
            this.settled = false;
            this.stepCounter = 0;
            markMatches();
            if (scanAllMatches() > 0) {
                this.swapping = false;
                this.swapProgress = 0;
                this.phase = 3;
            } else {
                this.phase = 0;
                this.cascadeCount = 0;
                handleNoMoves();
            }
        }
    }

    public void updateSwap() {
        if (this.swapping) {
            updateSwapBack();
        } else {
            updateSwapForward();
        }
    }

    /**
     * Direction comes from the grid delta: right 3, left 2, down 1, up 0. A vertical delta
     * overrides a horizontal one, and equal cells keep 0. Progress restarts at 0 for
     * updateSwapForward.
     */
    public void startSwap(Point point, Point point2) {
        this.phase = 2;
        this.swapStart.x = point.x;
        this.swapStart.y = point.y;
        this.swapEnd.x = point2.x;
        this.swapEnd.y = point2.y;
        this.swapDirection = 0;
        this.swapProgress = 0;
        int i = point2.x - point.x;
        if (i > 0) {
            this.swapDirection = 3;
        } else if (i < 0) {
            this.swapDirection = 2;
        }
        int i2 = point2.y - point.y;
        if (i2 > 0) {
            this.swapDirection = 1;
        } else if (i2 < 0) {
            this.swapDirection = 0;
        }
        this.swapStart.x = point.x;
        this.swapStart.y = point.y;
        this.swapEnd.x = point2.x;
        this.swapEnd.y = point2.y;
    }

    /**
     * Pixel position of the moving first gem: its cell times cellSize, shifted swapProgress*8
     * pixels in swapDirection, e.g. progress 2 rightward adds 16 to x.
     */
    public Point getCurrentStartPixel() {
        int i = this.swapStart.x * this.cellSize;
        int i2 = this.swapStart.y * this.cellSize;
        int i3 = this.swapProgress * this.swapStep;
        switch (this.swapDirection) {
            case 0:
                i2 -= i3;
                break;
            case 1:
                i2 += i3;
                break;
            case 2:
                i -= i3;
                break;
            case 3:
                i += i3;
                break;
        }
        return new Point(i, i2);
    }

    /**
     * Same as getCurrentStartPixel with the shift negated, so the second gem moves toward the
     * first.
     */
    public Point getCurrentEndPixel() {
        int i = this.swapEnd.x * this.cellSize;
        int i2 = this.swapEnd.y * this.cellSize;
        int i3 = -this.swapProgress * this.swapStep;
        switch (this.swapDirection) {
            case 0:
                i2 -= i3;
                break;
            case 1:
                i2 += i3;
                break;
            case 2:
                i -= i3;
                break;
            case 3:
                i += i3;
                break;
        }
        return new Point(i, i2);
    }

    public void setGem(int i, int i2, int i3) {
        this.gems[(i2 * this.boardSize) + i] = i3;
    }

    /**
     * Counts a rejected swap back down; from progress 3 it takes three frames to reach 0 and
     * return to phase 0.
     */
    public void updateSwapBack() {
        this.swapProgress--;
        if (this.swapProgress <= 0) {
            this.phase = 0;
            this.swapping = false;
        }
    }

    /**
     * On the third frame progress 3 exceeds 21/8 = 2, so the gems are exchanged and matches
     * checked. With no runs the gems are put back and swapping is set, so updateSwap reverses the
     * animation. Found runs are already scored by scanAllMatches, and the board pauses in phase 3.
     */
    public void updateSwapForward() {
        this.swapProgress++;
        if (this.swapProgress > this.cellSize / this.swapStep) {
            int gem = getGem(this.swapStart.x, this.swapStart.y);
            int gem2 = getGem(this.swapEnd.x, this.swapEnd.y);
            setGem(this.swapStart.x, this.swapStart.y, gem2);
            setGem(this.swapEnd.x, this.swapEnd.y, gem);
            markMatches();
            if (scanAllMatches() <= 0) {
                setGem(this.swapStart.x, this.swapStart.y, gem);
                setGem(this.swapEnd.x, this.swapEnd.y, gem2);
                this.swapping = true;
            } else {
                this.swapping = false;
                this.swapProgress = 0;
                this.phase = 3;
                this.stepCounter = 0;
            }
        }
    }

    /**
     * Pause of three frames, counted from stepCounter 0, before collapsing matched cells;
     * forceStep skips it.
     */
    public void updateWait() {
        this.stepCounter++;
        if (this.stepCounter < 3 && !this.forceStep) {
            return;
        }
        this.forceStep = false;
        this.stepCounter = 0;
        this.phase = 1;
        dropGems();
    }

    /**
     * Searches for an adjacent swap that would create a run, testing each cell with its neighbour
     * above, then below, then left, then right, and stops at the first hit. The first cell of the
     * pair is written to point and hint, and swapFrom/swapTo keep the pair. With no move, hint
     * takes point's incoming value.
     */
    public boolean findHint(Point point) {
        for (int i = 0; i < this.boardSize; i++) {
            for (int i2 = 1; i2 < this.boardSize; i2++) {
                Point point2 = new Point(i, i2);
                Point point3 = new Point(i, i2 - 1);
                boolean testSwap = testSwap(point2, point3);
                if (testSwap) {
                    point.x = i;
                    point.y = i2;
                    this.hint.x = point.x;
                    this.hint.y = point.y;
                    return true;
                }
            }
        }
        for (int i3 = 0; i3 < this.boardSize; i3++) {
            for (int i4 = 0; i4 < this.boardSize - 1; i4++) {
                Point point4 = new Point(i3, i4);
                Point point5 = new Point(i3, i4 + 1);
                boolean testSwap2 = testSwap(point4, point5);
                if (testSwap2) {
                    point.x = i3;
                    point.y = i4;
                    this.hint.x = point.x;
                    this.hint.y = point.y;
                    return true;
                }
            }
        }
        for (int i5 = 1; i5 < this.boardSize; i5++) {
            for (int i6 = 0; i6 < this.boardSize; i6++) {
                Point point6 = new Point(i5, i6);
                Point point7 = new Point(i5 - 1, i6);
                boolean testSwap3 = testSwap(point6, point7);
                if (testSwap3) {
                    point.x = i5;
                    point.y = i6;
                    this.hint.x = point.x;
                    this.hint.y = point.y;
                    return true;
                }
            }
        }
        for (int i7 = 0; i7 < this.boardSize - 1; i7++) {
            for (int i8 = 0; i8 < this.boardSize; i8++) {
                Point point8 = new Point(i7, i8);
                Point point9 = new Point(i7 + 1, i8);
                boolean testSwap4 = testSwap(point8, point9);
                if (testSwap4) {
                    point.x = i7;
                    point.y = i8;
                    this.hint.x = point.x;
                    this.hint.y = point.y;
                    return true;
                }
            }
        }
        this.hint.x = point.x;
        this.hint.y = point.y;
        return false;
    }

    /**
     * Swaps the two gems in place, checks for a run at either cell, and restores them, so the
     * board is unchanged afterwards.
     */
    public boolean testSwap(Point point, Point point2) {
        int gem = getGem(point.x, point.y);
        int gem2 = getGem(point2.x, point2.y);
        this.gems[(point.y * this.boardSize) + point.x] = gem2;
        this.gems[(point2.y * this.boardSize) + point2.x] = gem;
        boolean matches = createsMatch(point.x, point.y) || createsMatch(point2.x, point2.y);
        this.gems[(point.y * this.boardSize) + point.x] = gem;
        this.gems[(point2.y * this.boardSize) + point2.x] = gem2;
        this.swapFrom.x = point.x;
        this.swapFrom.y = point.y;
        this.swapTo.x = point2.x;
        this.swapTo.y = point2.y;
        return matches;
    }

    /**
     * Stores the score as the item's points and places it at the bottom centre of the cell. At
     * 32 items the count wraps to 0, so the next spawn reuses slot 0.
     */
    public void spawnItem(int i, int i2, int i3) {
        this.items[this.itemCount].points = i;
        // E.g. cell (3, 2) gives origin (63+10, 42+21) = (73, 63).
        this.items[this.itemCount].origin.x = (this.cellSize * i2) + (this.cellSize / 2);
        this.items[this.itemCount].origin.y = (this.cellSize * i3) + this.cellSize;
        this.itemCount++;
        if (this.itemCount >= this.itemCapacity) {
            this.itemCount = 0;
        }
    }

    /**
     * Floats each active item up 16 pixels a frame until its origin is more than 126 pixels above
     * the board's top edge.
     */
    public void updateItems() {
        if (this.itemCount <= 0) {
            return;
        }
        for (int i = 0; i < this.itemCount; i++) {
            if (this.items[i].origin.y + this.cellSize >= (-this.cellSize) * this.offscreenRows) {
                Point point = this.items[i].origin;
                point.y -= this.swapStep * 2;
            }
        }
    }

    /**
     * Score per run is base*(length-2)*cascadeCount, with base = 10 + 10*(level-1)/2. E.g. at
     * level 3 base is 20, so a four-run scored second in a cascade gives 20*2*2 = 80. In timed
     * mode time grows by 80*(length-2)*cascadeCount, capped at 4200.
     */
    public int scoreMatch(int i) {
        this.cascadeCount++;
        int i2 = this.baseScore + ((this.baseScore * (this.level - 1)) / 2);
        int i3 = (i2 + ((i - 3) * i2)) * this.cascadeCount;
        this.points += i3;
        this.levelPoints += i3;
        if (this.timedMode) {
            this.timeBudget += (this.timeBonus + ((i - 3) * this.timeBonus)) * this.cascadeCount;
            if (this.timeBudget > 4200) {
                this.timeBudget = 4200;
            }
        }
        return i3;
    }

    // Scores every run of three or more marked cells along each row
    public int findHorizontalMatches() {
        int i = 0;
        for (int i2 = this.boardSize - 1; i2 >= 0; i2--) {
            int i4 = i2 * this.boardSize;
            int i5 = 0;
            while (i5 < this.boardSize) {
                if (this.matchMask[i4] < 1) {
                    i5++;
                    i4++;
                    continue;
                }
                // A run is a stretch of equal mask values, so it ends where the color changes;
                // shorter stretches, such as the single cell a vertical run leaves in a row, are
                // passed over.
                int i6 = this.matchMask[i4];
                int i3 = i5;
                do {
                    i5++;
                    i4++;
                } while (i5 < this.boardSize && this.matchMask[i4] == i6);
                int i7 = i5 - i3;
                if (i7 >= 3) {
                    // The item goes to the run's middle cell, e.g. columns 2-5 (length 4) put it
                    // at column 2+2 = 4.
                    spawnItem(scoreMatch(i7), i3 + (i7 / 2), i2);
                    i++;
                    this.lastMatchMark = 1;
                    this.lastMatchLength = i7;
                }
            }
        }
        return i;
    }

    // Scores every run of three or more marked cells along each column, bottom to top
    public int findVerticalMatches() {
        int i = 0;
        int i2 = this.boardSize - 1;
        for (int i3 = 0; i3 < this.boardSize; i3++) {
            int i4 = (i2 * this.boardSize) + i3;
            int i6 = i2;
            while (i6 >= 0) {
                if (this.matchMask[i4] < 1) {
                    i6--;
                    i4 -= this.boardSize;
                    continue;
                }
                int i7 = this.matchMask[i4];
                int i5 = i6;
                do {
                    i6--;
                    i4 -= this.boardSize;
                } while (i6 >= 0 && this.matchMask[i4] == i7);
                // E.g. a run over rows 7-5 ends with i6 at 4, giving length 3 and an item at row
                // 6.
                int i8 = i5 - i6;
                if (i8 >= 3) {
                    spawnItem(scoreMatch(i8), i3, i5 - (i8 / 2));
                    i++;
                    this.lastMatchMark = i8;
                    this.lastMatchLength = i8;
                }
            }
        }
        return i;
    }

    /**
     * Starts the phase 4 fly-out: each cell begins at its grid pixel with a random sideways speed
     * of -2..2 and vertical speed of -8..4.
     */
    public void reshuffle() {
        this.phase = 4;
        for (int i3 = 0; i3 < this.boardSize; i3++) {
            for (int i4 = 0; i4 < this.boardSize; i4++) {
                int i5 = (i4 * this.boardSize) + i3;
                this.cellPositions[i5].x = i3 * this.cellSize;
                this.cellPositions[i5].y = i4 * this.cellSize;
                this.cellVelocities[i5].x = randomInRange(-2, 2);
                this.cellVelocities[i5].y = randomInRange(-8, 4);
            }
        }
    }

    /**
     * Moves each cell still at or above the board's bottom edge (168 pixels) by its velocity,
     * adding 3 to its vertical speed as gravity. Once all cells are below it, or forceStep is set,
     * a failed game goes to phase 7. Otherwise a new board is dealt, keeping levelPoints and time
     * when boardReady is clear.
     */
    public void updateSlide() {
        boolean moving = false;
        int i = this.boardSize * this.cellSize;
        for (int i3 = 0; i3 < this.boardSize; i3++) {
            for (int i4 = 0; i4 < this.boardSize; i4++) {
                int i5 = (i4 * this.boardSize) + i3;
                if (this.cellPositions[i5].y <= i) {
                    this.cellPositions[i5].x += this.cellVelocities[i5].x;
                    this.cellPositions[i5].y += this.cellVelocities[i5].y;
                    this.cellVelocities[i5].y += 3;
                    moving = true;
                }
            }
        }
        if (!moving || this.forceStep) {
            this.forceStep = false;
            if (!this.failed) {
                resetBoard();
            } else {
                this.phase = 7;
            }
        }
    }

    /**
     * Ends via resetBoard once no cell's stored position is at or above 168 pixels, or when
     * forceStep is set.
     */
    public void updateHover() {
        boolean moving = false;
        int i = this.boardSize * this.cellSize;
        for (int i3 = 0; i3 < this.boardSize; i3++) {
            for (int i4 = 0; i4 < this.boardSize; i4++) {
                int i5 = (i4 * this.boardSize) + i3;
                Point point = new Point(this.cellPositions[i5].x, this.cellPositions[i5].y);
                if (point.y <= i) {
                    Point point2 = new Point(this.cellVelocities[i5].x, this.cellVelocities[i5].y);
                    point.x += point2.x;
                    point.y += point2.y;
                    point2.y += point2.y;
                    moving = true;
                }
            }
        }
        if (!moving || this.forceStep) {
            this.forceStep = false;
            resetBoard();
        }
    }

    public void onLevelComplete() {
    }

    public void onLevelUp() {
    }

    public int getFullTime(int i) {
        return this.fullTime;
    }

    /**
     * Per-frame drain is level*2 up to level 4 and level+4 above it, e.g. 6 at level 3 and 10 at
     * level 6; a 3600 budget at level 1 lasts 1800 frames. Reaching 0 outside the fly-out starts
     * one with failed set, so updateSlide ends in phase 7.
     */
    public void applyTimePenalty() {
        if (this.level > 4) {
            this.timeBudget -= ((4 * this.timeDrain) + this.level) - 4;
        } else {
            this.timeBudget -= this.level * this.timeDrain;
        }
        if (this.timeBudget <= 0 && this.phase != 4) {
            reshuffle();
            this.failed = true;
        }
    }

    public void onIdle() {
    }

    /**
     * Runs once the board settles. With no possible move, a fly-out and new board follow, keeping
     * levelPoints and time. Otherwise at most one level-up is granted per settle. E.g. 650 points
     * with none granted gives one now and another at the next settle, since 650/300 = 2.
     */
    public void handleNoMoves() {
        Point point = new Point(0, 0);
        boolean findHint = findHint(point);
        if (!findHint) {
            reshuffle();
            this.boardReady = false;
        } else if (this.points / this.pointsPerLevel > this.levelBonusCount) {
            this.level++;
            onLevelUp();
            this.boardReady = true;
            this.levelBonusCount++;
            this.levelDone = true;
        }
    }
}
