/*
 * Checks the game's rules by calling the handlers directly after Play.leave stops the loop, so
 * each step runs exactly once, when the test calls it. squareCake swaps in a 400 × 400 square, so
 * areas after a cut are exact, and placeEnemies pins the enemies to chosen points. The tests cover
 * slicing, enemy spread and hit timing, the score arithmetic, the score file, flicker frames, menu
 * swaps through the black screen, and the digit and text bitmaps.
 */
package melbetor.cakeslice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import melbetor.cakeslice.Cake.Cake;
import melbetor.cakeslice.Cake.CakeCreator;
import melbetor.cakeslice.cake_objs.CakeObj;
import melbetor.cakeslice.cake_objs.CakeObjsHandler;
import melbetor.cakeslice.cake_objs.PowerUpInfos;
import melbetor.cakeslice.enemy.Enemy;
import melbetor.cakeslice.enemy.EnemyHandler;
import melbetor.cakeslice.enemy.EnemyHandler.EnemySpreadStatus;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.LocalPolyPoint;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.MenuHandler;
import melbetor.cakeslice.menus.MenuHandler.MenuType;
import melbetor.cakeslice.menus.title.TextCreator;
import melbetor.cakeslice.saved.SavedFileHandler;
import melbetor.cakeslice.score.ScoreHandler;

/**
 * The rules the jobs rest on, run on the loaded game with its loop stopped (the surface is left),
 * so the test drives the game's classes alone.
 */
public class GameRulesTest extends GameTest {

    /** Puts the enemies at these points local to (startX, startY). */
    private static void placeEnemies(float startX, float startY, float... xy) {
        // i steps through xy in pairs but stops at the last pair, so enemies beyond the given
        // points reuse it. For example, xy = {50, 50} puts every enemy at (startX + 50, startY +
        // 50). xy needs at least one pair.
        int i = 0;
        for (Enemy enemy : enemies()) {
            enemy.setCenterX(startX + xy[i]);
            enemy.setCenterY(startY + xy[i + 1]);
            i = Math.min(i + 2, xy.length - 2);
        }
    }

    /** A 400 x 400 cake in the game's place, made as CakeCreator makes its cakes. */
    private static Cake squareCake() {
        Cake current = cake();
        // The square reuses the current cake's images and start position, so its drawing and
        // buffer coordinates match the game's. Writing it into Logic's cake field makes cake() and
        // the game use it.
        Cake cake = new Cake(RulesTest.polygon(0, 0, 400, 0, 400, 400, 0, 400), field(current, "imageNames"),
                field(current, "baseImage"), current.getStartX(), current.getStartY(),
                CakeCreator.MAX_CAKE_WIDTH, CakeCreator.MAX_CAKE_HEIGHT);
        setField(Logic.get(), "cake", cake);
        return cake;
    }

    /** One swipe segment down across the cake at local x. */
    private static void cutAt(Cake cake, float x) {
        // The segment runs from 50 above the cake to 50 below it, so it crosses both the top and
        // bottom edges of the 400-high square.
        cake.handleSwipePoints(new GPoint(cake.getStartX() + x, cake.getStartY() - 50),
                new GPoint(cake.getStartX() + x, cake.getStartY() + 450), false, false);
    }

    @Test
    public void sliceKeepsTheEnemiesPieceRefusesASplitAndEndsACakeAtItsMinimumArea() {
        newGame(false);
        Play.leave();
        Cake cake = squareCake();
        int lives = field(MenuHandler.get().getTopBar(), "curLifeCount");

        // With enemies at x 50 and 300, the cut at x 100 has an enemy on each side. The area stays
        // 400 × 400 = 160000, it costs a life, and nothing is scored.
        placeEnemies(cake.getStartX(), cake.getStartY(), 50, 200, 300, 200);
        cutAt(cake, 100);
        assertEquals("refused", 160000f, cake.getMainPolygon().getCurArea(), 1f);
        assertEquals("a refused cut is a hit", lives - 1, (int) field(MenuHandler.get().getTopBar(), "curLifeCount"));
        assertEquals(0, Logic.get().getCurScore());

        // All enemies are at (300, 200), so the cut keeps the right side. The left 100 × 400 =
        // 40000 is removed, leaving 120000, and a quarter of the cake doubles the truncated area
        // score.
        placeEnemies(cake.getStartX(), cake.getStartY(), 300, 200);
        cutAt(cake, 100);
        assertEquals(120000f, cake.getMainPolygon().getCurArea(), 1f);
        assertFalse(cake.localPointInCake(new GPoint(50, 200)));
        assertTrue(cake.localPointInCake(new GPoint(300, 200)));
        assertFalse(cake.isAreaIsMin());
        assertEquals("a quarter is x2", (int) (ScoreHandler.SCORE_UNIT * 40000) * 2, Logic.get().getCurScore());

        float speed = EnemyHandler.get().getCurEnemySpeed();
        // Of the piece from x 100 to 400, the cut at x 220 keeps 180 × 400 = 72000 around the
        // enemies. That is below MIN_AREA, so the cake is done, and the next update replaces it.
        cutAt(cake, 220);
        assertEquals(72000f, cake.getMainPolygon().getCurArea(), 1f);
        assertTrue(72000f < Cake.MIN_AREA);
        assertTrue(cake.isAreaIsMin());
        assertTrue("endless enemies speed up", EnemyHandler.get().getCurEnemySpeed() > speed);
        Logic.get().update();
        assertNotSame("a new cake", cake, cake());
    }

    @Test
    public void enemySpreadIsJudgedOverAllEnemiesAndHitsCountOncePerSecond() throws InterruptedException {
        newGame(true);
        Play.leave();
        EnemyHandler handler = EnemyHandler.get();
        GameList<LocalPolyPoint> square = RulesTest.polygon(0, 0, 100, 0, 100, 100, 0, 100);
        // Every enemy sits at (1050, 1050). With the square offset to (1000, 1000) that is inside;
        // with no offset it is outside.
        placeEnemies(1000, 1000, 50, 50);
        assertEquals(EnemySpreadStatus.IN_POLYGON, handler.checkEnemySpreadStatus(square, 1000, 1000));
        assertEquals(EnemySpreadStatus.OUT_OF_POLYGON, handler.checkEnemySpreadStatus(square, 0, 0));
        // Only the first enemy is inside; 429 puts the others inside instead. Both give
        // IN_BOTH_POLYGONS, so every enemy is judged, not only the first.
        placeEnemies(1000, 1000, 50, 50, 500, 50);
        assertEquals(EnemySpreadStatus.IN_BOTH_POLYGONS, handler.checkEnemySpreadStatus(square, 1000, 1000));
        placeEnemies(1000, 1000, 500, 50, 50, 50);
        assertEquals(EnemySpreadStatus.IN_BOTH_POLYGONS, handler.checkEnemySpreadStatus(square, 1000, 1000));

        // Runs update and impact checks for up to three seconds until the first hit is reported.
        long end = System.currentTimeMillis() + 3000;
        boolean first = false;
        while (!first && System.currentTimeMillis() < end) {
            handler.update();
            first = handler.handleEnemyImpact();
            Thread.sleep(20);
        }
        assertTrue(first);
        assertFalse(handler.handleEnemyImpact());
        Thread.sleep(500);
        handler.update();
        // At about 0.5 s after the hit a second one is still refused, and at about 1.1 s it is
        // counted, so hits count at most once per second.
        assertFalse("within the second", handler.handleEnemyImpact());
        Thread.sleep(600);
        handler.update();
        assertTrue(handler.handleEnemyImpact());
    }

    @Test
    public void scoreMultipliesAreaByComboAndX2AndEatenObjectsByTheirNumber() {
        newGame(true);
        Play.leave();
        ScoreHandler score = field(Logic.get(), "scoreHandler");
        // The 0.5 above ten keeps truncation to ten points safe from float error. The cut piece
        // stays tenPoints while the first argument grows, so the piece's share falls through 1/5,
        // 1/4, 2/5 and 1/2, and the expected combo rises from 1 to 4.
        float tenPoints = 10.5f / ScoreHandler.SCORE_UNIT;
        float[] cakeAreas = {5 * tenPoints, 4 * tenPoints, 2.5f * tenPoints, 2 * tenPoints};
        int[] combos = {1, 2, 3, 4};
        for (int i = 0; i < cakeAreas.length; i++) {
            score.initScore();
            score.handleCakeAreaScore(cakeAreas[i], tenPoints, false, 2);
            assertEquals(10 * combos[i], score.getCurScore());
        }
        score.setPowerUpAdditionFactor(2);
        score.initScore();
        score.handleCakeAreaScore(2 * tenPoints, tenPoints, false, 2);
        // The combo of 4 on 10 points, times the addition factor of 2, gives 80.
        assertEquals("x4 and x2", 80, score.getCurScore());

        CakeObjsHandler handler = field(cake(), "cakeObjsHandler");
        CakeObj[] objs = field(handler, "cakeObjs");
        GameList<CakeObj> eaten = new GameList<>();
        for (CakeObj obj : objs) {
            // Clearing powerUpInfo makes every object a plain fruit worth 10, and four eaten
            // objects multiply by four: 4 × 10 × 4 = 160.
            setField(obj, "powerUpInfo", null);
            eaten.add(obj);
        }
        score.setPowerUpAdditionFactor(1);
        score.initScore();
        score.handleCakeObjsScore(eaten);
        assertEquals("four fruits, each +10, times four", 160, score.getCurScore());

        // A gold medal worth 50 plus one fruit worth 10, times 2 for two eaten, times an addition
        // factor of 2, gives 240.
        setField(objs[0], "powerUpInfo", PowerUpInfos.get().getPowerUpInfo(PowerUpInfos.PowerUpType.GOLD_MEDAL));
        GameList<CakeObj> two = new GameList<>();
        two.add(objs[0]);
        two.add(objs[1]);
        score.setPowerUpAdditionFactor(2);
        score.initScore();
        score.handleCakeObjsScore(two);
        assertEquals("(50 + 10) x 2 eaten x2", 240, score.getCurScore());
    }

    @Test
    public void scoreFileStartsAtZeroAndRewritesOneModeAtATime() throws Exception {
        Play.leave();
        SavedFileHandler saved = SavedFileHandler.get();
        // A fresh install writes both modes at zero and counts as a first game.
        assertEquals("<ENDLESS>0</ENDLESS><TIMED>0</TIMED>", new String(Files.readAllBytes(Play.scoreFile().toPath())));
        assertTrue(saved.isFirstGame());
        // Saving one mode rewrites only that mode's tag and keeps the other's value.
        saved.saveScoreToSaveFile(123, Logic.ModeType.ENDLESS);
        assertEquals("<ENDLESS>123</ENDLESS><TIMED>0</TIMED>", new String(Files.readAllBytes(Play.scoreFile().toPath())));
        saved.saveScoreToSaveFile(7, Logic.ModeType.TIMED);
        assertEquals(123, saved.getSavedScore(Logic.ModeType.ENDLESS));
        assertEquals(7, saved.getSavedScore(Logic.ModeType.TIMED));

        // Reopening reads the kept file back, so the first-game flag is off and the timed best is
        // 7.
        Play.reopen();
        assertTrue(startMenuShown());
        assertFalse("a kept file is no first game", SavedFileHandler.get().isFirstGame());
        assertEquals(7, SavedFileHandler.get().getSavedScore(Logic.ModeType.TIMED));
    }

    @Test
    public void flickerTogglesRestoresTheImagesAndSwapsTheMenuAtItsEnd() {
        newGame(true);
        Play.leave();
        Bitmap main = Images.get().getBitmap(Images.ImageName.BLACK_LINE);
        Bitmap red = Images.get().getBitmap(Images.ImageName.RED_LINE);
        Sprite.ImageWrapper wrapper = new Sprite.ImageWrapper(main);
        GameList<FlickerAnimHandler.FlickerInfo> infos = new GameList<>();
        infos.add(new FlickerAnimHandler.FlickerInfo(wrapper, main, red));
        FlickerAnimHandler flicker = new FlickerAnimHandler();

        // The wrapper starts on main, and each update's image is recorded, to check which frames
        // show main and which show red.
        flicker.startFlicker(infos, FlickerAnimHandler.SwapModeType.NONE);
        List<Bitmap> shown = new ArrayList<>();
        for (int i = 0; i < FlickerAnimHandler.COLLISION_FLICKER_LOOP_COUNT; i++) {
            flicker.update();
            shown.add(wrapper.image);
        }
        assertSame(main, shown.get(4));
        assertSame(red, shown.get(5));
        assertSame(main, shown.get(11));
        assertSame("restored at the end", main, shown.get(17));

        // Extra updates after the flicker ends leave the wrapper on main.
        for (int i = 0; i < 6; i++)
            flicker.update();
        assertSame("stays idle", main, wrapper.image);

        flicker.startFlicker(infos, FlickerAnimHandler.SwapModeType.NONE);
        for (int i = 0; i < 6; i++)
            flicker.update();
        assertSame(red, wrapper.image);
        // Starting another flicker with an empty list first restores the interrupted wrapper to
        // main. It then only counts down its frames and swaps to the times-up menu at the end.
        flicker.startFlicker(new GameList<>(), FlickerAnimHandler.SwapModeType.SWAP_TO_TIMES_UP);
        assertSame("an interrupted flicker is restored", main, wrapper.image);
        assertTrue(flicker.isSwapToGameEnd());
        for (int i = 0; i < FlickerAnimHandler.COLLISION_FLICKER_LOOP_COUNT; i++)
            flicker.update();
        assertEquals(MenuType.TIMES_UP_MENU, menu());
        assertFalse(flicker.isSwapToGameEnd());
    }

    @Test
    public void firstNewGameIsRedirectedToTheTutorialAndGameMenusSwapBehindTheBlackScreen() {
        Play.leave();
        MenuHandler handler = MenuHandler.get();
        // On a first game, a request for a new game opens the tutorial and remembers the requested
        // menu. A second request from the tutorial swaps at once and clears the first-game flag.
        handler.setCurMenu(MenuType.NEW_GAME_ENDLESS_MENU);
        assertEquals(MenuType.TUTORIAL_MENU, menu());
        assertEquals(MenuType.NEW_GAME_ENDLESS_MENU, field(field(handler, "tutorialMenu"), "lastMenuType"));
        handler.setCurMenu(MenuType.NEW_GAME_ENDLESS_MENU);
        assertEquals("from the tutorial it swaps at once", MenuType.NEW_GAME_ENDLESS_MENU, menu());
        assertFalse(SavedFileHandler.get().isFirstGame());

        handler.setCurMenu(MenuType.PAUSE_MENU);
        assertEquals(MenuType.PAUSE_MENU, menu());
        // A pause menu swaps at once, but the start menu waits for the black screen to close. The
        // menu swaps, then the mode goes from OPENING to NONE.
        handler.setCurMenu(MenuType.START_MENU);
        assertEquals("waits for the black screen", MenuType.PAUSE_MENU, menu());
        for (int i = 0; i < 200 && menu() != MenuType.START_MENU; i++)
            handler.update();
        assertEquals(MenuType.START_MENU, menu());
        // The black-screen mode is compared by its name.
        assertEquals("OPENING", field(handler, "curBlackScreenMode").toString());
        for (int i = 0; i < 200 && !"NONE".equals(field(handler, "curBlackScreenMode").toString()); i++)
            handler.update();
        assertEquals("NONE", field(handler, "curBlackScreenMode").toString());

        handler.setCurMenu(MenuType.NEW_GAME_TIMED_MENU);
        // With the first-game flag cleared, a timed game is no longer redirected; it swaps behind
        // the black screen like the start menu.
        assertEquals("no tutorial once a game was played", MenuType.START_MENU, menu());
        for (int i = 0; i < 200 && menu() == MenuType.START_MENU; i++)
            handler.update();
        assertEquals(MenuType.NEW_GAME_TIMED_MENU, menu());
    }

    @Test
    public void numbersBreakIntoDigitsFromTheLowest() {
        Play.leave();
        ArrayList<Bitmap> digits = new ArrayList<>();
        // The digits come out lowest first, so 907 gives 7, 0, 9. The width adds two gaps of 1
        // between the three digits and scales the sum by 2: (w7 + w0 + w9 + 2) × 2.
        float width = MenuHandler.breakNumberToDigitBitmaps(907, MenuHandler.NumberColor.WHITE, digits, 2f, 1f);
        Bitmap n7 = MenuHandler.getNumberImage(MenuHandler.NumberColor.WHITE, MenuHandler.NumberImage.N_7);
        Bitmap n0 = MenuHandler.getNumberImage(MenuHandler.NumberColor.WHITE, MenuHandler.NumberImage.N_0);
        Bitmap n9 = MenuHandler.getNumberImage(MenuHandler.NumberColor.WHITE, MenuHandler.NumberImage.N_9);
        assertEquals(List.of(n7, n0, n9), digits);
        assertEquals((n7.getWidth() + n0.getWidth() + n9.getWidth() + 2) * 2f, width, 0.001f);

        digits.clear();
        // Zero still yields a single digit, with no gap.
        width = MenuHandler.breakNumberToDigitBitmaps(0, MenuHandler.NumberColor.WHITE, digits, 2f, 1f);
        assertEquals(List.of(n0), digits);
        assertEquals(n0.getWidth() * 2f, width, 0.001f);
    }

    @Test
    public void captionWrapsAtItsWidthKeepsItsLineBreaksAndSpacesUnknownCharacters() {
        Play.leave();
        // glyphs 4 wide and 6 high, 1 apart; spaces 3 wide, lines 3 apart
        Bitmap text = TextCreator.createCenterTextBitmap("AAAA BBBB\nC", TextCreator.TextColor.BLACK_SHINE, 3f, 40f, 1f, 3f);
        // The expected height is three lines of 6 plus 3 apart: AAAA, then BBBB wrapped at the 40
        // width and ended by the line break, then C.
        assertEquals("the wrapped word ends its line at the line break", 3 * (6 + 3), text.getHeight());

        Bitmap spaced = TextCreator.createCenterTextBitmap("A A", TextCreator.TextColor.BLACK_SHINE, 3f, 40f, 1f, 3f);
        Bitmap unknown = TextCreator.createCenterTextBitmap("A\u20acA", TextCreator.TextColor.BLACK_SHINE, 3f, 40f, 1f, 3f);
        // The euro sign, which has no glyph, takes the width of a space, so the two bitmaps are
        // equally wide.
        assertEquals(spaced.getWidth(), unknown.getWidth());
    }
}
