package melbetor.cakeslice;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import melbetor.cakeslice.Cake.Cake;
import melbetor.cakeslice.Cake.CakeCreator;
import melbetor.cakeslice.enemy.Enemy;
import melbetor.cakeslice.enemy.EnemyHandler;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.LocalPolyPoint;
import melbetor.cakeslice.globals.maths;
import melbetor.cakeslice.menus.MenuHandler;
import melbetor.cakeslice.menus.MenuHandler.MenuType;
import melbetor.cakeslice.score.ScoreHandler;

/**
 * Starts the game as the README's start does (Play), waits for the start menu, and closes it after
 * each test. Positions are in the view's pixels unless named local or buffer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {
    /**
     * Opaque ARGB colours matched exactly against frame pixels, so any change to the game's
     * palette or anti-aliasing at these spots fails the checks.
     */
    static final int RED_BUTTON = 0xFFD32F2F;
    static final int RED_BUTTON_PRESSED = 0xFF7F1414;
    static final int SOUND_ON_ICON = 0xFFFFFFFF;
    static final int SOUND_OFF_ICON = 0xFF424242;

    @Before
    public void startGame() {
        Play.start();
        assertTrue("start menu", startMenuShown());
    }

    /** The start menu's tutorial button is drawn. */
    static boolean startMenuShown() {
        // The point is in view pixels and is converted to buffer pixels by pixel(); 15 s allows
        // for a slow first launch.
        return Play.waitFor(() -> pixel(110, 307) == RED_BUTTON, 15000);
    }

    @After
    public void closeGame() {
        Play.close();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            while (true) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(owner instanceof Class ? null : owner);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                    if (c == null)
                        throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike field(), this looks only at the runtime class's own fields and takes no Class for
     * statics.
     */
    static void setField(Object owner, String name, Object value) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static MenuType menu() {
        return field(MenuHandler.get(), "curMenuType");
    }

    static boolean waitForMenu(MenuType type, long timeoutMs) {
        return Play.waitFor(() -> menu() == type, timeoutMs);
    }

    static float bufferRatio() {
        // Buffer pixels per view pixel. For example, a 640-wide buffer on a 320-wide view gives 2,
        // so view point (110, 307) reads buffer pixel (220, 614).
        return MainThread.getScreenWidth() / (float) Play.panel.getWidth();
    }

    static int pixel(Bitmap frame, float x, float y) {
        float r = bufferRatio();
        // Truncates to whole buffer pixels; a point outside the view makes getPixel throw.
        return frame.getPixel((int) (x * r), (int) (y * r));
    }

    static int pixel(float x, float y) {
        // Copies a fresh frame on every call; to compare several points from one moment, take the
        // frame once and use the other overload.
        return pixel(Play.holder.frame(), x, y);
    }

    static View adView() {
        ViewGroup content = Play.activity.findViewById(android.R.id.content);
        // Depends on the layout order: the banner is the second child of the content's first
        // child.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    static Cake cake() {
        return field(Logic.get(), "cake");
    }

    static GameList<Enemy> enemies() {
        return field(EnemyHandler.get(), "enemies");
    }

    /** From the start menu into a game of the given mode, through the tutorial if it comes. */
    static void newGame(boolean timed) {
        if (timed)
            Play.tap(226, 202);
        else
            Play.tap(88, 202);
        MenuType game = timed ? MenuType.NEW_GAME_TIMED_MENU : MenuType.NEW_GAME_ENDLESS_MENU;
        assertTrue(Play.waitFor(() -> menu() == game || menu() == MenuType.TUTORIAL_MENU, 5000));
        // At most four taps; the loop stops as soon as the tutorial is left.
        for (int page = 0; page < 4 && menu() == MenuType.TUTORIAL_MENU; page++)
            Play.tap(160, 240);
        assertTrue(waitForMenu(game, 5000));
        // The cake can appear a few frames after the menu switches.
        assertTrue(Play.waitFor(() -> cake() != null, 2000));
    }

    /** View point of a point local to the cake. */
    static float viewX(float localX) {
        // The cake start is in buffer pixels, so the local point is offset there first and only
        // then scaled down to the view.
        return (CakeCreator.get().getCakeStartX() + localX) / bufferRatio();
    }

    static float viewY(float localY) {
        return (CakeCreator.get().getCakeStartY() + localY) / bufferRatio();
    }

    /** Keeps the enemies slow at the cake's centre, where the polygon always is. */
    static void enemiesToCentre() {
        // Set before moving them, so they do not drift far from the centre during the swipe.
        EnemyHandler.get().setCurEnemySpeedFactor(0f);
        for (Enemy enemy : enemies()) {
            enemy.setCenterX(CakeCreator.get().getCakeStartX() + CakeCreator.MAX_CAKE_WIDTH / 2);
            enemy.setCenterY(CakeCreator.get().getCakeStartY() + CakeCreator.MAX_CAKE_HEIGHT / 2);
        }
    }

    /** Holds a swipe from the left of the cake to its centre until cond holds. */
    static boolean holdSwipeInCakeUntil(java.util.function.BooleanSupplier cond, long timeoutMs) {
        float y = viewY(CakeCreator.MAX_CAKE_HEIGHT / 2);
        float x2 = viewX(CakeCreator.MAX_CAKE_WIDTH / 2);
        // steps long enough that each one is handed to the cake, so the cut reaches the centre
        int steps = (int) ((x2 - 5) / 40) + 1;
        Play.touch(MotionEvent.ACTION_DOWN, 5, y);
        Play.waitMs(2 * Play.FRAME_MS);
        for (int i = 1; i <= steps; i++) {
            Play.touch(MotionEvent.ACTION_MOVE, 5 + (x2 - 5) * i / steps, y);
            Play.waitMs(2 * Play.FRAME_MS);
        }
        boolean held = Play.waitFor(cond, timeoutMs);
        // Lifts whether or not cond held; the result says which.
        Play.touch(MotionEvent.ACTION_UP, x2, y);
        Play.waitMs(3 * Play.FRAME_MS);
        return held;
    }

    /**
     * A swipe, local to the cake, from the middle of one edge to the middle of a later one, that
     * cuts off a piece worth a few points, under a quarter of the cake and away from its centre:
     * {startX, startY, endX, endY, cornerX, cornerY}, the corner point lying in that piece.
     */
    static float[] cornerCut() {
        Cake cake = cake();
        maths m = maths.get();
        GPoint centre = new GPoint(CakeCreator.MAX_CAKE_WIDTH / 2, CakeCreator.MAX_CAKE_HEIGHT / 2);
        float cakeArea = cake.getMainPolygon().getCurArea();
        float[] best = null;
        // A piece must exceed this area. Each better piece raises the bar, so the largest one that
        // fits wins.
        float bestArea = 3 / ScoreHandler.SCORE_UNIT;
        for (LocalPolyPoint first : cake.getLocalPoints()) {
            GameList<LocalPolyPoint> piece = new GameList<>();
            GPoint a = m.calcCenterPos(first, first.getNextPoint());
            piece.add(new LocalPolyPoint(a));
            LocalPolyPoint last = first.getNextPoint();
            // With k = 0 the cut takes off only the vertex after first; each further k adds one
            // more vertex, up to four.
            for (int k = 0; k < 4; k++, last = last.getNextPoint()) {
                piece.add(new LocalPolyPoint(last));
                GPoint b = m.calcCenterPos(last, last.getNextPoint());
                // b goes only into the copy, so piece keeps growing one vertex at a time.
                GameList<LocalPolyPoint> closed = new GameList<>(piece);
                closed.add(new LocalPolyPoint(b));
                float area = m.calcPolygonArea(closed);
                float len = m.calcPointDist(a, b);
                // Pushes both ends 40 local units past the edge midpoints, so the swipe starts and
                // ends outside the cake. For example, a = (0, 100) and b = (100, 100) give start
                // (-40, 100) and end (140, 100).
                GPoint start = new GPoint(a.x + (a.x - b.x) * 40 / len, a.y + (a.y - b.y) * 40 / len);
                GPoint end = new GPoint(b.x + (b.x - a.x) * 40 / len, b.y + (b.y - a.y) * 40 / len);
                // Halfway between the cut's middle and the first cut-off vertex.
                GPoint corner = m.calcCenterPos(m.calcCenterPos(a, b), first.getNextPoint());
                int crossings = 0;
                for (LocalPolyPoint p : cake.getLocalPoints())
                    if (m.lineIntersects(start, end, p, p.getNextPoint(), null, null))
                        crossings++;
                // distance of the centre from the line through a and b
                float centreDist = Math.abs((b.x - a.x) * (a.y - centre.y) - (a.x - centre.x) * (b.y - a.y)) / len;
                // Exactly two edge crossings, between 3 / SCORE_UNIT and 24% of the cake, more
                // than 150 units from the centre, with the centre outside the piece and the corner
                // inside both.
                if (crossings == 2 && area > bestArea && area < 0.24f * cakeArea && centreDist > 150
                        && !m.pointInPolygon(centre, closed, 0) && m.pointInPolygon(corner, closed, 0)
                        && cake.localPointInCake(corner)) {
                    bestArea = area;
                    best = new float[] {start.x, start.y, end.x, end.y, corner.x, corner.y};
                }
            }
        }
        // Null when no edge pair qualifies.
        return best;
    }

    /** Swipes along a cut local to the cake. */
    static void swipeLocal(float[] cut) {
        // The cut is local to the cake; each end is converted to view pixels.
        Play.swipe(viewX(cut[0]), viewY(cut[1]), viewX(cut[2]), viewY(cut[3]));
    }
}
