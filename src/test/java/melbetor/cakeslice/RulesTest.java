/*
 * Checks the game's own list type, the maths helpers and the countdown timer outside any running
 * game. The maths singleton is loaded and the screen size is set before each test, so every test
 * starts from the same state. The polygon helper builds vertex lists from flat coordinate pairs,
 * shared by the area and point-inside checks.
 */
package melbetor.cakeslice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.LocalPolyPoint;
import melbetor.cakeslice.globals.Timer;
import melbetor.cakeslice.globals.maths;

/** The game's lists, geometry and timer, which every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private maths m;

    @Before
    public void loadMaths() {
        // load() must run before get(), and the screen size is fixed at 1024 by 1504 before any
        // maths call.
        maths.load();
        m = maths.get();
        MainThread.setScreenSizes(1024, 1504);
    }

    /**
     * Takes x, y pairs in order as the polygon's vertices; an odd count throws on the missing y.
     */
    static GameList<LocalPolyPoint> polygon(float... xy) {
        GameList<LocalPolyPoint> points = new GameList<>();
        for (int i = 0; i < xy.length; i += 2)
            points.add(new LocalPolyPoint(xy[i], xy[i + 1]));
        return points;
    }

    /**
     * Copies the list in its iteration order so it can be compared with List.of.
     */
    private static List<GPoint> items(GameList<GPoint> list) {
        List<GPoint> items = new ArrayList<>();
        for (GPoint p : list)
            items.add(p);
        return items;
    }

    @Test
    public void gameListHoldsAnObjectOnceAndRemovesItFromEveryList() {
        GPoint a = new GPoint(1, 1), b = new GPoint(2, 2), c = new GPoint(3, 3), d = new GPoint(4, 4);
        GameList<GPoint> list = new GameList<>();
        GameList<GPoint> other = new GameList<>();
        list.add(a);
        // Adding an object a list already holds does not add it again.
        list.add(a);
        assertEquals(1, list.size());

        list.add(b);
        list.add(c);
        list.add(d);
        other.add(b);
        other.add(c);
        // Removing through the object takes it out of every list that holds it, leaving the others
        // in order, and its node can no longer be found.
        b.remove();
        assertEquals(List.of(a, c, d), items(list));
        assertEquals(List.of(c), items(other));
        assertNull(b.searchNode(list));

        // Removing through one list leaves the object in the others, and adding it back appends it
        // at the end.
        list.remove(c);
        assertEquals(List.of(a, d), items(list));
        assertEquals(List.of(c), items(other));
        list.add(c);
        assertEquals(List.of(a, d, c), items(list));
    }

    @Test
    public void gameListKeepsWalkingWhileItsObjectsAreRemoved() {
        GameList<GPoint> list = new GameList<>();
        for (int i = 0; i < 5; i++)
            list.add(new GPoint(i, 0));
        List<GPoint> seen = new ArrayList<>();
        for (GPoint p : list) {
            // Removing the current object mid-walk must not cut the walk short: all five are seen,
            // and the even x values 0, 2 and 4 are gone, leaving 1 and 3.
            seen.add(p);
            if (p.x % 2 == 0)
                p.remove();
        }
        assertEquals(5, seen.size());
        assertEquals(2, list.size());
        assertEquals(1f, list.getFirst().x, 0f);
        assertEquals(3f, list.getLast().x, 0f);
        list.removeAll();
        assertTrue(list.isEmpty());
        assertNull(list.getFirst());
    }

    @Test
    public void lineIntersectionGivesThePointAndDistanceOrNothing() {
        GPoint hit = new GPoint();
        maths.DistObj dist = new maths.DistObj();
        // The diagonals of a 10 by 10 square cross at (5, 5), and the distance is measured from
        // the first segment's start: sqrt(25 + 25) is about 7.071.
        assertTrue(m.lineIntersects(0, 0, 10, 10, 0, 10, 10, 0, hit, dist));
        assertEquals(5f, hit.x, 0.001f);
        assertEquals(5f, hit.y, 0.001f);
        assertEquals((float) Math.sqrt(50), dist.getValue(), 0.001f);

        // A vertical first segment still gives the hit point, and the distance output may be null;
        // the later calls pass null for both outputs.
        assertTrue("vertical", m.lineIntersects(5, -5, 5, 5, 0, 0, 10, 0, hit, null));
        assertEquals(5f, hit.x, 0.001f);
        assertEquals(0f, hit.y, 0.001f);

        assertFalse("parallel", m.lineIntersects(0, 0, 10, 0, 0, 1, 10, 1, null, null));
        // The segment ending at (4, 4) stops before the crossing at (5, 5), and one starting
        // exactly on the other line is not counted.
        assertFalse("short of the other line", m.lineIntersects(0, 0, 4, 4, 0, 10, 10, 0, null, null));
        assertFalse("touching at its own start", m.lineIntersects(5, 5, 9, 9, 0, 10, 10, 0, null, null));
    }

    @Test
    public void polygonAreaAndPointInside() {
        GameList<LocalPolyPoint> square = polygon(0, 0, 10, 0, 10, 10, 0, 10);
        assertEquals(100f, m.calcPolygonArea(square), 0.001f);
        // The area is the same for either vertex order, so its sign is dropped; the right triangle
        // gives half of 10 times 10.
        assertEquals(100f, m.calcPolygonArea(polygon(0, 10, 10, 10, 10, 0, 0, 0)), 0.001f);
        assertEquals(50f, m.calcPolygonArea(polygon(0, 0, 10, 0, 0, 10)), 0.001f);

        assertTrue(m.pointInPolygon(new GPoint(5, 5), square, 0));
        assertFalse(m.pointInPolygon(new GPoint(15, 5), square, 0));
        assertFalse(m.pointInPolygon(new GPoint(-1, 5), square, 0));
        // The vertex at (5, 5) makes the top edge dip: (5, 8) lies above it, outside, while (2, 6)
        // lies below the edge from (5, 5) to (0, 10), which is at y 8 there.
        GameList<LocalPolyPoint> notch = polygon(0, 0, 10, 0, 10, 10, 5, 5, 0, 10);
        assertFalse("in the notch", m.pointInPolygon(new GPoint(5, 8), notch, 0));
        assertTrue(m.pointInPolygon(new GPoint(2, 6), notch, 0));
    }

    @Test
    public void bounceMirrorsTheMoveOnTheNormal() {
        // Moving right into a normal at 180 degrees reverses the move to (-1, 0).
        GPoint right = m.calcVector(0);
        GPoint back = m.calcBounceVector(right, m.calcVector(180), 0, 180);
        assertEquals(-1f, back.x, 0.001f);
        assertEquals(0f, back.y, 0.001f);

        GPoint downRight = m.calcVector(315);
        GPoint up = m.calcVector(90);
        // Against a normal at 90 degrees the 315-degree move keeps its x and flips its y.
        GPoint bounce = m.calcBounceVector(downRight, up, 315, 90);
        assertEquals(downRight.x, bounce.x, 0.001f);
        assertEquals(-downRight.y, bounce.y, 0.001f);
    }

    @Test
    public void timerCallsOnEachWholeSecondAndFinishesWithoutCountingTimeBeforeItsLoopStart()
            throws InterruptedException {
        List<Float> calls = new ArrayList<>();
        Timer timer = new Timer() {
            @Override
            public void secondsChangedCallback(float secsPassed) {
                calls.add(getSecondsLeft());
            }
        };
        // With 1.2 seconds the first update reports the starting whole second, and a second update
        // within that same whole second does not.
        timer.setTotalSeconds(1.2f);
        timer.startClock();
        assertFalse(timer.update());
        assertEquals(1, calls.size());
        assertFalse(timer.update());
        assertEquals("same whole second", 1, calls.size());

        Thread.sleep(400);
        // The 0.4 seconds slept before initLoopStart are skipped: counting them would leave 0.8
        // seconds and change the whole second.
        timer.initLoopStart();
        assertFalse(timer.update());
        assertEquals("time before the loop start is not counted", 1, calls.size());

        Thread.sleep(300);
        // Only 0.3 seconds count, leaving 0.9, so the whole second drops from 1 to 0 and the
        // second call comes while the timer still runs.
        assertFalse(timer.update());
        assertEquals(2, calls.size());
        assertTrue(timer.isStarted());

        Thread.sleep(1000);
        // A further second passes zero: update returns true, the timer is finished and no longer
        // started, and the seconds left stop at 0.
        assertTrue(timer.update());
        assertTrue(timer.isFinished());
        assertFalse(timer.isStarted());
        assertEquals(0f, timer.getSecondsLeft(), 0f);
    }
}
