package com.velrerix.wappo2;

/** Test helper for the jobs that need a level played to its end from a save slot set to it. */
class Reach {

    /**
     * From the main menu, plays save slot 1 set to this level and score (as its record would hold
     * them), and puts the player on cell from, next to the level's exit.
     */
    static void nextToExit(int level, int score, int from) throws Exception {
        MainController game = Phone.game();
        Phone.at(8, MenuScreen.class);
        MainController.slotProgress[0][0] = level;
        MainController.slotProgress[0][1] = score;
        Phone.select(Phone.text(4));
        Phone.waitState(22);
        Play.shown(game.menu.subMenu);
        Phone.select(MainController.slotNames[0]);
        Phone.waitState(25);
        game.cursor.cell = (byte) from;
        game.cursor.x = from % 6 * 20;
        game.cursor.y = from / 6 * 28;
    }
}
