package com.velrerix.wappo2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules play rests on, on levels set up in the controller's level table and played with the
 * keys: cells are row * 6 + column, the player's pixel position is column * 20, row * 28, and after
 * each move of the player every enemy walks two cells toward him (kind 102 tries the rows first,
 * 103 the columns), a merged one (105) three.
 */
public class BoardRulesTest {

    static MainController game;

    @BeforeClass
    public static void toLevel1() throws Exception {
        Phone.start();
        // The loop's pause between passes only paces the animation: a quicker one plays faster.
        MainController.sleepMs = 20;
        Play.countVibrations();
        Play.skipToLevel1(Phone.text(4) + "1");
        game = Phone.game();
    }

    /** A level in the table's layout from its walls, crumbling walls, special cells and actors. */
    static byte[][] level(int par, int[] walls, int[] crumbling, int[] cells, int[] actors) {
        int enemies = 0;
        for (int i = 1; i < actors.length; i += 2) {
            enemies += actors[i] == 99 ? 0 : 1;
        }
        return new byte[][] {bytes(walls.length / 2, crumbling.length / 2, cells.length / 2, enemies, par),
                bytes(walls), bytes(crumbling), bytes(cells), bytes(actors)};
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    static int[] of(int... values) {
        return values;
    }

    /** An enemy walled into the corner cell 30, for levels where the enemies do not matter. */
    static final int[] PARKED_WALLS = {24, 30, 30, 31};

    static void assertPlayerAt(int cell) {
        assertEquals("player cell", cell, game.cursor.cell);
        assertEquals("player x", cell % 6 * 20, game.cursor.x);
        assertEquals("player y", cell / 6 * 28, game.cursor.y);
    }

    static void assertEnemyAt(int enemy, int cell) {
        ConfigHolder e = game.enemies[enemy];
        assertEquals("enemy " + enemy + " cell", cell, e.cell);
        assertEquals("enemy " + enemy + " x", cell % 6 * 20, e.x);
        assertEquals("enemy " + enemy + " y", cell / 6 * 28, e.y);
    }

    /** A move goes one cell; a wall or the board's edge refuses it, and then no turn passes. */
    @Test
    public void thePlayerMovesOneCellAndWallsAndTheEdgeRefuseTheMove() throws Exception {
        Play.build(level(8, of(14, 15), of(), of(5, 101), of(14, 99, 17, 103)));
        Play.move(Phone.RIGHT);
        assertEquals(104, MainController.state);
        assertPlayerAt(14);
        assertEnemyAt(0, 17);

        Play.move(Phone.LEFT);
        assertEquals(25, MainController.state);
        assertPlayerAt(13);
        assertEnemyAt(0, 15);
        Play.move(Phone.LEFT);
        assertPlayerAt(12);
        assertEnemyAt(0, 15);
        Play.move(Phone.LEFT);
        assertEquals(104, MainController.state);
        assertPlayerAt(12);
    }

    /**
     * Fire (104) is pushed one cell on, leaving an ordinary cell (3); the push is refused when
     * fire, a teleport, an enemy or the board's edge lies beyond.
     */
    @Test
    public void fireIsPushedOneCellUnlessSomethingLiesBeyond() throws Exception {
        Play.build(level(8, PARKED_WALLS, of(),
                of(13, 104, 15, 104, 16, 104, 8, 104, 2, 100, 20, 104, 35, 100, 5, 101),
                of(14, 99, 26, 102, 30, 102)));
        for (int key : new int[] {Phone.RIGHT, Phone.UP, Phone.DOWN}) {
            Play.move(key);
            assertEquals(104, MainController.state);
            assertPlayerAt(14);
        }
        assertEquals(104, game.cells[15].type);
        assertEquals(104, game.cells[8].type);
        assertEquals(104, game.cells[20].type);
        assertEnemyAt(0, 26);

        Play.move(Phone.LEFT);
        assertPlayerAt(13);
        assertEquals(3, game.cells[13].type);
        assertEquals(104, game.cells[12].type);
        Play.move(Phone.LEFT);
        assertEquals(104, MainController.state);
        assertPlayerAt(13);
        assertEquals(104, game.cells[12].type);
    }

    /**
     * 102 walks the rows first and 103 the columns, each turning to the other axis once in line
     * with the player or walled off.
     */
    @Test
    public void eachEnemyKindWalksTwoCellsTowardThePlayerInItsOwnOrder() throws Exception {
        Play.build(level(8, of(29, 35), of(), of(5, 101), of(0, 99, 35, 102, 12, 103)));
        Play.move(Phone.RIGHT);
        assertPlayerAt(1);
        assertEnemyAt(0, 28);
        assertEnemyAt(1, 7);
        assertEquals(102, game.enemies[0].type);
        assertEquals(103, game.enemies[1].type);
    }

    /**
     * Two enemies that reach one cell become one (105) that walks three cells a turn, diagonally
     * while the player is off its row and column.
     */
    @Test
    public void twoEnemiesOnOneCellMergeIntoOneThatWalksThreeCellsDiagonally() throws Exception {
        Play.build(level(8, of(), of(), of(5, 101), of(1, 99, 34, 102, 29, 103)));
        Play.move(Phone.LEFT);
        assertEquals(1, game.enemyCount);
        assertEquals(105, game.enemies[0].type);
        assertEquals(3, game.enemies[0].cellsPerTurn);
        assertEnemyAt(0, 28);

        Play.move(Phone.RIGHT);
        assertEquals(25, MainController.state);
        assertPlayerAt(1);
        assertEnemyAt(0, 7);
    }

    /**
     * A crumbling wall stops 102 and 103 like a wall; a merged enemy breaks it on its way, while a
     * fixed wall turns it to a straight step.
     */
    @Test
    public void crumblingWallsStopPlainEnemiesAndBreakUnderAMergedOne() throws Exception {
        Play.build(level(8, PARKED_WALLS, of(7, 13, 7, 8), of(35, 101), of(1, 99, 13, 102, 9, 103)));
        Play.move(Phone.DOWN);
        assertPlayerAt(7);
        assertEnemyAt(0, 13);
        assertEnemyAt(1, 8);
        assertEquals(MainController.BREAKABLE_WALL, game.cells[13].topWall);
        assertEquals(MainController.BREAKABLE_WALL, game.cells[7].rightWall);

        Play.build(level(8, of(14, 15), of(21, 22), of(5, 101), of(1, 99, 34, 102, 29, 103)));
        assertEquals(MainController.BREAKABLE_WALL, game.cells[21].rightWall);
        Play.move(Phone.LEFT);
        assertEquals(105, game.enemies[0].type);
        Play.move(Phone.RIGHT);
        assertEquals(MainController.EMPTY, game.cells[21].rightWall);
        assertEquals(MainController.FIXED_WALL, game.cells[14].rightWall);
        assertEnemyAt(0, 13);
    }

    /**
     * A teleport (100) puts whoever completes a step on it onto the other one; an enemy then rests
     * for the rest of its turn.
     */
    @Test
    public void teleportsCarryThePlayerAndTheEnemiesToTheOtherOne() throws Exception {
        Play.build(level(8, PARKED_WALLS, of(), of(8, 100, 27, 100, 35, 101), of(7, 99, 30, 102)));
        Play.move(Phone.RIGHT);
        assertPlayerAt(27);
        Play.move(Phone.LEFT);
        assertPlayerAt(26);
        Play.move(Phone.RIGHT);
        assertPlayerAt(8);

        Play.build(level(8, of(), of(), of(8, 100, 27, 100, 35, 101), of(0, 99, 9, 103)));
        Play.move(Phone.DOWN);
        assertPlayerAt(6);
        assertEnemyAt(0, 27);
    }

    /** No enemy walks into fire. */
    @Test
    public void fireStopsTheEnemies() throws Exception {
        Play.build(level(8, of(), of(), of(12, 104, 2, 104, 35, 101), of(1, 99, 18, 102, 3, 103)));
        Play.move(Phone.LEFT);
        assertPlayerAt(0);
        assertEnemyAt(0, 18);
        assertEnemyAt(1, 3);
    }

    /**
     * The exit adds the level's par * 100 / the moves taken to the score, moves on to the next
     * level from the table, and saves the slot's level and score.
     */
    @Test
    public void theExitScoresMovesOnAndSavesTheSlot() throws Exception {
        Play.build(level(6, PARKED_WALLS, of(), of(0, 101), of(3, 99, 30, 102)));
        int slot = game.menu.selectedItem;
        int score = MainController.score;
        int reached = game.getSlotLevel(slot);
        Play.move(Phone.LEFT);
        Play.move(Phone.LEFT);
        Play.move(Phone.LEFT);
        assertEquals(25, MainController.state);
        assertEquals(score + 6 * 100 / 3, MainController.score);
        assertEquals(2, game.levelIndex);
        assertPlayerAt(18);
        assertArrayEquals(new int[] {reached + 1, MainController.score}, Play.slotRecord(slot));
    }

    /**
     * An enemy reaching the player ends the game: the handset vibrates, game over (111), then the
     * pause menu without Continue. An enemy standing on the exit catches the player there.
     */
    @Test
    public void beingCaughtEndsTheGameEvenOnTheExit() throws Exception {
        Play.build(level(8, of(), of(), of(35, 101), of(0, 99, 13, 102)));
        int vibrations = Play.vibrations;
        Phone.key(Phone.RIGHT);
        Phone.waitState(110);
        assertTrue(MainController.caught);
        Phone.waitState(40);
        assertTrue("vibrated", Play.vibrations > vibrations);
        assertEquals("game over shown", 111, MainController.previousState);
        assertTrue(MainController.levelDone);
        assertEquals(Phone.text(21), ((javax.microedition.lcdui.List) Phone.current()).getString(0));

        Play.build(level(8, PARKED_WALLS, of(), of(0, 101), of(1, 99, 0, 102)));
        int score = MainController.score;
        Phone.key(Phone.LEFT);
        Phone.waitState(110);
        Phone.waitState(40);
        assertEquals(1, game.levelIndex);
        assertEquals(score, MainController.score);
    }
}
