/*
 * Plays whole games through the running loop by sending taps, touches and swipes to the view, then
 * polling until a condition holds or a timeout passes. Private game state is read and changed
 * through GameTest's reflection helpers. Each test starts at the start menu and enters a mode with
 * newGame. Several tests gather the enemies and cake objects at the cake's centre so that
 * cornerCut's piece holds neither, and the area alone sets the score. Wall-clock timings are
 * checked with margins: for example, a sixty-second round must take at least 59 s.
 */
package melbetor.cakeslice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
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
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.Timer;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.MenuHandler;
import melbetor.cakeslice.menus.MenuHandler.MenuType;
import melbetor.cakeslice.menus.top_bar.TopBar;
import melbetor.cakeslice.score.ScoreHandler;
import melbetor.cakeslice.sound.SoundHandler;
import melbetor.cakeslice.swipe.SwipeLine;

/** Jobs 3 to 8, 10, 11 and 15: playing a game. */
public class GamePlayTest extends GameTest {

    private static TopBar topBar() {
        return MenuHandler.get().getTopBar();
    }

    /**
     * Returns the handler's own array object, not a copy, so setCenter on its elements moves the
     * objects the game draws and scores.
     */
    private static CakeObj[] cakeObjs() {
        CakeObjsHandler handler = field(cake(), "cakeObjsHandler");
        return field(handler, "cakeObjs");
    }

    /** Moves the objects to the enemies at the centre, and keeps hidden ones from showing up elsewhere. */
    private static void objectsToCentre(CakeObj except) {
        // The object passed as except is left where it is, so the caller can place it inside the
        // cut piece.
        for (CakeObj obj : cakeObjs())
            if (obj != except) {
                // enemiesToCentre puts every enemy on one point, so the first enemy's centre
                // stands for all of them. Moving the objects there keeps them out of any piece
                // cornerCut picks, since that piece never holds the centre.
                obj.setCenter(enemies().getFirst().getCenterX(), enemies().getFirst().getCenterY());
                if (obj.getShowType() == CakeObj.CakeObjShowType.HIDDEN)
                    setField(obj, "timeCounter", 10000);
            }
    }

    /**
     * BitmapFactory returns null when the bytes are not a decodable image, so a corrupt screenshot
     * fails in pixel rather than here.
     */
    private static Bitmap decode(File png) throws Exception {
        byte[] bytes = Files.readAllBytes(png.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Current area of the cake's main polygon, in local units; tests subtract two readings to get
     * the area a swipe removed.
     */
    private static float area() {
        return cake().getMainPolygon().getCurArea();
    }

    /** Ends a game through a hit, with a score of at least one slice when slice is set. */
    private static void endTimedGame(boolean slice) {
        newGame(true);
        if (slice) {
            // Setting slice scores at least 3 points first: cornerCut only picks pieces worth more
            // than 3 / SCORE_UNIT of area.
            enemiesToCentre();
            objectsToCentre(null);
            swipeLocal(cornerCut());
            assertTrue(Play.waitFor(() -> Logic.get().getCurScore() > 0, 3000));
            // Restores normal enemy speed after enemiesToCentre set the factor to 0; without this
            // the enemies stay put and never cross the held swipe.
            EnemyHandler.get().setCurEnemySpeedFactor(1f);
        }
        // The swipe stays down from the cake's left edge to its centre until an enemy crosses it
        // and the game-over menu comes up.
        assertTrue("hit", holdSwipeInCakeUntil(() -> menu() == MenuType.GAME_OVER_MENU, 30000));
        // Waits until the game-over menu stops its local updates, so callers tap or read a menu
        // that is already in place.
        assertTrue("end menu in place", Play.waitFor(
                () -> (boolean) field(field(MenuHandler.get(), "curMenu"), "stopLocalUpdates"), 3000));
    }

    @Test
    public void timedGameCountsDownSixtySecondsThenTimesUp() {
        newGame(true);
        long start = System.currentTimeMillis();
        Sprite clock = field(topBar(), "clockSprite");
        Bitmap firstCircle = MenuHandler.getTimeCircleImage(MenuHandler.TimeCircleType.TIME_CIRCLE_0);
        MediaPlayer clockSound = ((MediaPlayer[]) field(SoundHandler.get(), "sounds"))[SoundHandler.SoundType.CLOCK.ordinal()];
        Bitmap green = Images.get().getBitmap(Images.ImageName.GREEN_LINE);
        Sprite.ImageWrapper cakeLines = field(cake().getMainPolygon(), "lineImageWrapper");
        // Each flag latches, because the clock frame change, the sound start and the green flash
        // may each last only a few polls.
        boolean[] seen = new boolean[3];
        assertTrue(Play.waitFor(() -> {
            seen[0] |= clock.getImage() != firstCircle;
            seen[1] |= shadowOf(clockSound).getState() != ShadowMediaPlayer.State.PREPARED;
            seen[2] |= cakeLines.image == green;
            return menu() == MenuType.TIMES_UP_MENU;
        }, 70000));
        long took = System.currentTimeMillis() - start;
        // One second of slack under sixty, for timer rounding and the delay before the first poll.
        assertTrue("took " + took, took >= 59000);
        Timer clockTimer = field(topBar(), "clockTimer");
        assertEquals(0f, clockTimer.getSecondsLeft(), 0f);
        assertTrue("time circle frames", seen[0]);
        assertTrue("clock sound", seen[1]);
        assertTrue("green flash", seen[2]);
    }

    @Test
    public void endlessGameLosesAHeartForEachHitAndEndsWithTheLast() {
        newGame(false);
        assertEquals(3, (int) field(topBar(), "curLifeCount"));
        List<Integer> lives = new ArrayList<>();
        assertTrue(holdSwipeInCakeUntil(() -> {
            int life = field(topBar(), "curLifeCount");
            // Only changes are recorded, so the list is the sequence of distinct heart counts. [3,
            // 2, 1, 0] shows one heart lost per hit, with none skipped.
            if (lives.isEmpty() || lives.get(lives.size() - 1) != life)
                lives.add(life);
            return menu() == MenuType.GAME_OVER_MENU;
        }, 60000));
        assertEquals(List.of(3, 2, 1, 0), lives);
        MediaPlayer damage = ((MediaPlayer[]) field(SoundHandler.get(), "sounds"))[SoundHandler.SoundType.DAMAGE.ordinal()];
        assertEquals("hit sound at full volume", 1f, shadowOf(damage).getLeftVolume(), 0f);
    }

    @Test
    public void swipeCutsOffThePieceWithoutEnemiesAndScoresIt() {
        newGame(true);
        enemiesToCentre();
        objectsToCentre(null);
        float[] cut = cornerCut();
        assertNotNull(cut);
        float before = area();
        swipeLocal(cut);
        assertTrue(Play.waitFor(() -> Logic.get().getCurScore() > 0, 3000));
        float removed = before - area();
        assertTrue(removed > 0);
        // cut[4], cut[5] is the corner point cornerCut proved lies inside the cut-off piece.
        assertFalse("the corner is gone", cake().localPointInCake(new GPoint(cut[4], cut[5])));
        // The tolerance of 1.5 covers the integer score truncating SCORE_UNIT × removed area.
        assertEquals(ScoreHandler.SCORE_UNIT * removed, Logic.get().getCurScore(), 1.5f);
    }

    @Test
    public void enemyCrossingTheCutEndsATimedGame() {
        newGame(true);
        boolean[] flashed = new boolean[1];
        assertTrue(holdSwipeInCakeUntil(() -> {
            // The red enemy image may show only for a few frames of the flicker, so it is latched
            // over every poll.
            for (Enemy enemy : enemies())
                flashed[0] |= enemy.getImage() == enemy.getEnemyImage(EnemyHandler.EnemyImageType.RED);
            return menu() == MenuType.GAME_OVER_MENU;
        }, 30000));
        assertTrue("red flash", flashed[0]);
    }

    @Test
    public void eatenFreezeScoresAndSlowsTheEnemiesForTenSeconds() {
        newGame(false);
        // Objects appear over time, so this waits up to five seconds for one to be SHOWN before
        // choosing it.
        assertTrue(Play.waitFor(() -> {
            for (CakeObj obj : cakeObjs())
                if (obj.getShowType() == CakeObj.CakeObjShowType.SHOWN)
                    return true;
            return false;
        }, 5000));
        enemiesToCentre();
        CakeObj shown = null;
        // If several are shown, the last one found in the array is used.
        for (CakeObj obj : cakeObjs())
            if (obj.getShowType() == CakeObj.CakeObjShowType.SHOWN)
                shown = obj;
        objectsToCentre(shown);
        float[] cut = cornerCut();
        assertNotNull(cut);
        // The corner point is local to the cake, so the cake's start position is added to place
        // the object in buffer coordinates.
        shown.setCenter(CakeCreator.get().getCakeStartX() + cut[4], CakeCreator.get().getCakeStartY() + cut[5]);
        // The handler counts the object as a power-up before FREEZE info is forced onto it.
        if (!shown.isPowerUp()) {
            CakeObjsHandler handler = field(cake(), "cakeObjsHandler");
            handler.increasePowerUpCount();
        }
        setField(shown, "powerUpInfo", PowerUpInfos.get().getPowerUpInfo(PowerUpInfos.PowerUpType.FREEZE));
        float before = area();
        swipeLocal(cut);
        assertTrue(Play.waitFor(() -> Logic.get().getCurScore() > 0, 3000));
        float removed = before - area();
        // The expected score is the area score plus 30 for the eaten freeze.
        assertEquals(ScoreHandler.SCORE_UNIT * removed + 30, Logic.get().getCurScore(), 1.5f);
        assertTrue((boolean) field(Logic.get(), "isFreezeMode"));
        for (Enemy enemy : enemies())
            assertSame(enemy.getEnemyImage(EnemyHandler.EnemyImageType.BLUE), enemy.getImage());
        // While the freeze runs, the top bar's first empty power-up slot index is 1, meaning one
        // slot is taken; 237 checks that it goes back to 0.
        assertEquals(1, (int) field(topBar(), "lastEmptyPowerUpArrInd"));
        long start = System.currentTimeMillis();
        // The bounds of more than 8 s and at most 13 s bracket the ten-second freeze, allowing for
        // polling and frame timing.
        assertTrue(Play.waitFor(() -> !(boolean) field(Logic.get(), "isFreezeMode"), 13000));
        assertTrue(System.currentTimeMillis() - start > 8000);
        assertEquals(0, (int) field(topBar(), "lastEmptyPowerUpArrInd"));
    }

    @Test
    public void swipeHintOfAlaterGameHoldsOnlyTheCurrentCakesLines() {
        newGame(true);
        TutorialTimeout hint = field(Logic.get(), "tutorialTimeout");
        // A curDrawInd of 0 or more means the hint is being drawn; 245 checks that all objects are
        // dimmed to an opacity of 127 while it is.
        assertTrue(Play.waitFor(() -> (int) field(hint, "curDrawInd") >= 0, 8000));
        assertEquals(127f, Logic.get().getAllObjsOpacity(), 0f);
        // The taps are in view pixels: the top bar's pause button, then the pause menu button that
        // starts a new game of the same mode.
        Play.tap(272, 47);
        assertTrue(waitForMenu(MenuType.PAUSE_MENU, 3000));
        Play.tap(234, 275);
        assertTrue(waitForMenu(MenuType.NEW_GAME_MENU, 3000));
        // The hint first has to clear (an index below 0) and then appear again for the new cake,
        // so the lines checked below belong to this game.
        assertTrue(Play.waitFor(() -> (int) field(hint, "curDrawInd") < 0, 3000));
        assertTrue(Play.waitFor(() -> (int) field(hint, "curDrawInd") >= 0, 8000));
        Cake cake = cake();
        Bitmap white = Images.get().getBitmap(Images.ImageName.WHITE_LINE);
        for (Object info : (Object[]) field(hint, "swipeLineInfos")) {
            GameList<SwipeLine> lines = field(info, "swipeLines");
            GameList<Sprite> crosses = field(info, "crossSprites");
            assertTrue(lines.size() >= 1 && lines.size() <= 2);
            // Each hint path has one more cross sprite than it has lines, one at each end of every
            // segment.
            assertEquals(lines.size() + 1, crosses.size());
            for (SwipeLine line : lines)
                if (line.getImage() == white)
                    assertTrue("white lines lie in the cake", cake.pointInCake(
                            new GPoint(line.getCenterX(), line.getCenterY())));
        }
    }

    @Test
    public void gameEndShowsTheScoreAndKeepsANewBest() throws Exception {
        endTimedGame(true);
        int score = Logic.get().getCurScore();
        assertTrue(score > 0);
        String saved = new String(Files.readAllBytes(Play.scoreFile().toPath()));
        // The score file stores each mode's best between mode tags, as GameRulesTest checks for
        // the whole file.
        assertTrue(saved, saved.contains("<TIMED>" + score + "</TIMED>"));
        Object menu = field(MenuHandler.get(), "curMenu");
        assertTrue("new best", ((Sprite) field(menu, "newScoreSprite")).isDrawn());
        assertEquals(View.VISIBLE, adView().getVisibility());
    }

    @Test
    public void shareSavesTheFrameWithButtonsReleasedAndOpensAChooser() throws Exception {
        // Ends without scoring, so the share button is the only thing the tap at (234, 315) can
        // hit.
        endTimedGame(false);
        Play.tap(234, 315);
        File shot = new File(Play.activity.getCacheDir(), "images/screenshot.png");
        Intent chooser = null;
        // Polls for up to 50 frames, because the screenshot is written and the chooser started
        // only after the tap is handled.
        for (int i = 0; i < 50 && chooser == null; i++) {
            Play.waitMs(Play.FRAME_MS);
            chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(chooser);
        assertTrue(shot.isFile());
        // The button pixel in the saved shot is the released red, not RED_BUTTON_PRESSED.
        assertEquals(RED_BUTTON, pixel(decode(shot), 185, 315));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("melbetor.cakeslice.fileprovider", uri.getAuthority());
        assertEquals(uri, send.getData());
    }

    @Test
    public void leavingAndComingBackGoesOnWithoutCountingTheTimeAway() {
        newGame(true);
        // Lets the clock run for a moment, so the reading below is taken mid-round.
        Play.waitMs(1500);
        Timer clockTimer = field(topBar(), "clockTimer");
        Cake cake = cake();
        float before = clockTimer.getSecondsLeft();
        Play.leave();
        Play.waitMs(4000);
        Play.comeBack();
        Play.waitMs(500);
        assertSame(cake, cake());
        assertEquals(MenuType.NEW_GAME_TIMED_MENU, menu());
        // The clock drops at most 2 s, though the app was away for 4 s, so the time away is not
        // counted.
        assertTrue(before - clockTimer.getSecondsLeft() <= 2f);
        Play.tap(272, 47);
        assertTrue("touches still land on the buttons", waitForMenu(MenuType.PAUSE_MENU, 3000));
    }
}
