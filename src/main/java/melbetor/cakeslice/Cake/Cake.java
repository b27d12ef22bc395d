/*
 * Keeps the playable cake as a polygon and cuts it as the player swipes across it.
 * handleSwipePoints receives each swipe segment and records where it crosses the polygon's edges
 * in SliceInfo paths. Once a path enters and leaves the cake, slice splits the outline into two
 * pieces and asks EnemyHandler which piece holds the enemies. That piece stays as the main
 * polygon, and the other is shown faded in slicedPolygon for a few frames and scored. update and
 * draw run that fade and render the pieces, cake objects and open slice paths.
 */
package melbetor.cakeslice.Cake;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import melbetor.cakeslice.FlickerAnimHandler;
import melbetor.cakeslice.Logic;
import melbetor.cakeslice.MainThread;
import melbetor.cakeslice.cake_objs.CakeObjsHandler;
import melbetor.cakeslice.debug.GLog;
import melbetor.cakeslice.enemy.EnemyHandler;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.game_list.Node;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.LocalPolyPoint;
import melbetor.cakeslice.globals.Polygon;
import melbetor.cakeslice.globals.maths;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.score.ScoreHandler;
import melbetor.cakeslice.sound.SoundHandler;
import melbetor.cakeslice.swipe.SwipeHandler;

public class Cake {

    /**
     * Both statics start at -1 as an unset marker. The constructor refuses to run while MIN_AREA
     * is negative, so both must be assigned before any Cake is built. SCALE is passed to both
     * polygons.
     */
    public static float SCALE = -1.0f;
    public static float MIN_AREA = -1.0f;
    /**
     * When true, cakeObjsHandler is never created, so every use of it is guarded by this flag. In
     * that mode slice also keeps the larger piece instead of asking EnemyHandler.
     */
    private static boolean DEBUG_CAKE_ONLY = false;
    private static final float MAX_DIST_PRC = 1.0f;
    /**
     * Sets the lower bound of the random spawn distance in setRandomCakePos: (random * 0.5 + 0.5)
     * gives 50% up to just under 100% of the free distance.
     */
    private static final float MIN_DIST_PRC = 0.5f;
    /**
     * Number of update calls the cut-off piece stays visible after a slice.
     */
    private final static int SLICED_OPACITY_COUNT = 10;
    /**
     * Crossing that opened a cut on an earlier swipe segment and has not yet been closed by a
     * crossing that leaves the cake. It is null while no cut is open.
     */
    private IntersectCakeLineInfo lastIntersectInfo = null;
    private boolean swipeStartedInCake = false;
    private boolean areaIsMin = false;
    private int slicedOpacityCount = SLICED_OPACITY_COUNT, sliceCount = 0;
    private Polygon polygon, slicedPolygon;
    private CakeObjsHandler cakeObjsHandler;
    private Bitmap baseImage;
    private Images.ImageName[][] imageNames;
    /**
     * Reused by calcAnyCakeLineCollisionDist to receive the distance from each intersection test.
     */
    maths.DistObj distObj = new maths.DistObj();
    /**
     * Open or finished slice paths in local coordinates. A path starts at an entry crossing, gains
     * bend points, and ends at an exit crossing.
     */
    private GameList<SliceInfo> sliceInfos;

    /**
     * Applies one opacity to the cake, every enemy and, outside debug mode, the cake objects, so
     * they fade together.
     */
    public void setAllObjsOpacity(float opacity) {
        polygon.setOpacity(opacity);
        EnemyHandler.get().setAllEnemiesOpacity(opacity);
        if (!DEBUG_CAKE_ONLY) cakeObjsHandler.setAllObjsOpacity(opacity);
    }

    /**
     * Shifts the cake, enemies and cake objects horizontally by the same offset so they keep their
     * relative positions.
     */
    public void updateOffsetX(float offset) {
        polygon.updateOffsetX(offset);
        EnemyHandler.get().updateAllEnemiesOffsetX(offset);
        if (!DEBUG_CAKE_ONLY) cakeObjsHandler.updateAllObjsOffsetX(offset);
    }

    public GameList<LocalPolyPoint> getLocalPoints() {
        return polygon.getLocalPoints();
    }
    public float getStartX() {
        return polygon.getStartX();
    }
    public float getStartY() {
        return polygon.getStartY();
    }
    public float getOriginalWidth() {
        return polygon.getOriginalWidth();
    }
    public float getOriginalHeight() {
        return polygon.getOriginalHeight();
    }

    public void destroy() {
        polygon.destroy();
        slicedPolygon.destroy();
    }

    /**
     * Throws if MIN_AREA has not been set. The sliced polygon starts with no points and hidden
     * until the first slice fills it. Outside debug mode, EnemyHandler is told about this cake
     * before the cake objects are created.
     */
    public Cake(GameList<LocalPolyPoint> localPoints, Images.ImageName[][] imageNames, Bitmap baseImage, float startX, float startY, float width, float height) {

        if (MIN_AREA < 0) throw new RuntimeException();

        this.baseImage = baseImage;
        this.imageNames = imageNames;
        sliceInfos = new GameList<SliceInfo>();
        polygon = new Polygon(startX, startY, width, height, baseImage, imageNames, SCALE, localPoints, true);
        slicedPolygon = new Polygon(startX, startY, width, height, baseImage, imageNames, SCALE, null, false);
        slicedPolygon.isDrawn(false);

        if (!DEBUG_CAKE_ONLY) {
            EnemyHandler.get().newCakeCallback(this);
            cakeObjsHandler = new CakeObjsHandler(this);
        }
    }

    /**
     * Resets the swipe state: the open crossing is dropped, every slice path is removed, and the
     * start-inside flag is cleared.
     */
    public void initSwipeInfo() {
        lastIntersectInfo = null;
        for (SliceInfo sliceInfo: sliceInfos)
            sliceInfo.remove();
        swipeStartedInCake = false;
    }

    public SliceInfo getLastSliceInfo() {
        return sliceInfos.getLast();
    }

    public boolean isAreaIsMin() {
        return areaIsMin;
    }

    public boolean isSwipeStartedInCake() {
        return swipeStartedInCake;
    }

    /**
     * Tests the new swipe segment, in screen coordinates, against every segment of every slice
     * path, after adding the cake origin to each local point. A segment whose end equals the swipe
     * start is skipped, because the new segment grows from that point and would always touch it.
     * The inner loop stops at the last point of a path, which has no next node.
     */
    public boolean newSwipeIntersectsWithCurSlices(float swipeStartX, float swipeStartY, float swipeLineEndX, float swipeLineEndY) {
        Node curNode;
        GPoint nextLocalPoint;
        float x1, y1, x2, y2;
        GameList<GPoint> slicePoints;
        boolean intersects;
        for (SliceInfo aSliceInfo: sliceInfos) {
            slicePoints = aSliceInfo.getLocalSlicePoints();
            for (GPoint aLocalPoint: slicePoints) {
                curNode = aLocalPoint.searchNode(slicePoints);
                curNode = curNode.next;
                if (curNode == null) break;
                nextLocalPoint = (GPoint) curNode.gameObject;
                x1 = getStartX() + aLocalPoint.x;
                y1 = getStartY() + aLocalPoint.y;
                x2 = getStartX() + nextLocalPoint.x;
                y2 = getStartY() + nextLocalPoint.y;
                if (swipeStartX == x2 && swipeStartY == y2) continue;
                intersects = maths.get().lineIntersects(swipeStartX, swipeStartY, swipeLineEndX, swipeLineEndY, x1, y1, x2, y2, null, null);
                if (intersects) return true;
            }
        }
        return false;
    }

    /**
     * Processes one swipe segment. If it crosses the player's own slice path, or starts inside the
     * cake and then hits an edge, the swipe is reset through SwipeHandler. Otherwise it collects
     * the segment's crossings with the cake outline, extends or creates SliceInfo paths, and
     * slices for each entry/exit pair. Any unpaired crossing is kept in lastIntersectInfo.
     */
    public void handleSwipePoints(GPoint swipeLineStart, GPoint swipeLineEnd, boolean lastSwipeStartInPolygon, boolean curSwipeEndInPolygon) {
        Node sliceInfoNode;
        SliceInfo sliceInfo;

        if (newSwipeIntersectsWithCurSlices(swipeLineStart.x, swipeLineStart.y, swipeLineEnd.x, swipeLineEnd.y))
            SwipeHandler.get().initSwipe(this);
        else {
            // The flag is only set on the first segment of a swipe, before any crossing is open. A
            // swipe that begins inside the cake cannot cut, so any later edge hit resets it.
            if (!swipeStartedInCake && lastIntersectInfo == null && pointInCake(swipeLineStart))
                swipeStartedInCake = true;
            GameList<IntersectCakeLineInfo> curSwipeLineIntersectInfos = new GameList<IntersectCakeLineInfo>();
            GPoint localIntersectPoint = new GPoint(0, 0);
            IntersectCakeLineInfo[] sortedCurSwipeLineIntersectInfos;
            // The segment is converted to the cake's local coordinates because the polygon points
            // and slice points are stored relative to the cake origin.
            GPoint localSwipeLineStart = new GPoint(swipeLineStart);
            localSwipeLineStart.x -= getStartX();
            localSwipeLineStart.y -= getStartY();
            GPoint localSwipeLineEnd = new GPoint(swipeLineEnd);
            localSwipeLineEnd.x -= getStartX();
            localSwipeLineEnd.y -= getStartY();
            // A segment with neither end inside the cake while a cut is still open resets the
            // swipe.
            if (lastSwipeStartInPolygon || curSwipeEndInPolygon || lastIntersectInfo == null) {
                float distVal;
                maths.DistObj distObj = new maths.DistObj();
                boolean intersects;
                for (LocalPolyPoint polygonLocalPoint : polygon.getLocalPoints()) {
                    LocalPolyPoint nextPolygonLocalPoint = polygonLocalPoint.getNextPoint();
                    intersects = maths.get().lineIntersects(localSwipeLineStart, localSwipeLineEnd, polygonLocalPoint, nextPolygonLocalPoint, localIntersectPoint, distObj);
                    if (intersects) {
                        if (swipeStartedInCake) {
                            SwipeHandler.get().initSwipe(this);
                            return;
                        }
                        distVal = distObj.getValue();
                        // localIntersectPoint is overwritten by each test, so a copy is stored
                        // along with the edge's start point and the reported distance.
                        curSwipeLineIntersectInfos.add(new IntersectCakeLineInfo(distVal, polygonLocalPoint, new GPoint(localIntersectPoint)));
                    }
                }
                if (curSwipeLineIntersectInfos.size() > 0) {
                    sortedCurSwipeLineIntersectInfos =
                            new IntersectCakeLineInfo[curSwipeLineIntersectInfos.size()];
                    int ind = 0;
                    for (IntersectCakeLineInfo intersectInfo : curSwipeLineIntersectInfos) {
                        sortedCurSwipeLineIntersectInfos[ind] = intersectInfo;
                        ind++;
                    }
                    // Sorting by the reported distance lets the code pair crossings by their order
                    // in the array.
                    IntersectCakeLineInfo.qsortInfoList(sortedCurSwipeLineIntersectInfos);
                    boolean sameSwipeLine = false;
                    for (int i = 0; i < sortedCurSwipeLineIntersectInfos.length; i++) {
                        // Each crossing either opens a new path, when none is open, or closes the
                        // open one. A path opened on an earlier segment first gets this segment's
                        // start as a bend point. Example with three crossings and nothing open:
                        // crossing 0 opens A, crossing 1 closes A with no bend because
                        // sameSwipeLine is true, and crossing 2 opens B.
                        if (sliceInfos.isEmpty() || sliceInfos.getLast().isTwoIntersectPointsExists()) {
                            sliceInfo = new SliceInfo(this, sortedCurSwipeLineIntersectInfos[i].getLocalIntersectPoint());
                            sliceInfos.add(sliceInfo);
                            sameSwipeLine = true;
                        }
                        else {
                            if (!sameSwipeLine) sliceInfos.getLast().addSlicePoint(localSwipeLineStart);
                            sliceInfos.getLast().addEndLocalIntersectPoint(sortedCurSwipeLineIntersectInfos[i].getLocalIntersectPoint());
                        }
                    }
                    IntersectCakeLineInfo intersectInfoStart;
                    IntersectCakeLineInfo intersectInfoEnd;
                    // With a cut already open, crossing 0 closes it against lastIntersectInfo on
                    // the first path. The remaining crossings then pair as (1,2), (3,4)… Each
                    // finished path is removed after its next node is saved, so the walk can
                    // continue.
                    if (lastIntersectInfo != null && sortedCurSwipeLineIntersectInfos.length > 0) {
                        intersectInfoStart = lastIntersectInfo;
                        intersectInfoEnd = sortedCurSwipeLineIntersectInfos[0];
                        sliceInfo = sliceInfos.getFirst();
                        slice(sliceInfo, intersectInfoStart, intersectInfoEnd);
                        sliceInfoNode = sliceInfo.searchNode(sliceInfos);
                        sliceInfoNode = sliceInfoNode.next;
                        sliceInfo.remove();
                        for (int i = 1; i < sortedCurSwipeLineIntersectInfos.length - 1; i += 2) {
                            intersectInfoStart = sortedCurSwipeLineIntersectInfos[i];
                            intersectInfoEnd = sortedCurSwipeLineIntersectInfos[i + 1];
                            sliceInfo = (SliceInfo) sliceInfoNode.gameObject;
                            slice(sliceInfo, intersectInfoStart, intersectInfoEnd);
                            sliceInfoNode = sliceInfoNode.next;
                            sliceInfo.remove();
                        }
                    }
                    else if (sortedCurSwipeLineIntersectInfos.length > 1) {
                        sliceInfo = sliceInfos.getFirst();
                        sliceInfoNode = sliceInfo.searchNode(sliceInfos);
                        for (int i = 0; i < sortedCurSwipeLineIntersectInfos.length - 1; i += 2) {
                            intersectInfoStart = sortedCurSwipeLineIntersectInfos[i];
                            intersectInfoEnd = sortedCurSwipeLineIntersectInfos[i + 1];
                            sliceInfo = (SliceInfo) sliceInfoNode.gameObject;
                            slice(sliceInfo, intersectInfoStart, intersectInfoEnd);
                            sliceInfoNode = sliceInfoNode.next;
                            sliceInfo.remove();
                        }
                    }

                    // keep the last intersection open if the swipe ends inside the cake
                    if (lastIntersectInfo == null && (sortedCurSwipeLineIntersectInfos.length & 1) != 0 ||
                            lastIntersectInfo != null &&  (sortedCurSwipeLineIntersectInfos.length & 1) == 0)
                        lastIntersectInfo = sortedCurSwipeLineIntersectInfos[sortedCurSwipeLineIntersectInfos.length - 1];
                    else
                        lastIntersectInfo = null;
                }
                else {
                    // With no crossings, a path that is still open only gains this segment's start
                    // as a bend point.
                    if (sliceInfos.isEmpty() || sliceInfos.getLast().isTwoIntersectPointsExists()) {
                    }
                    else {
                        sliceInfos.getLast().addSlicePoint(localSwipeLineStart);
                    }
                }
            }
            else {
                SwipeHandler.get().initSwipe(this);
            }
        }
    }

    /**
     * Builds the two outlines on either side of a closed slice path. The first piece is the
     * polygon points from after the exit edge round to the entry edge's start, followed by the
     * slice points in order. The second piece is the points from after the entry edge up to the
     * exit edge, followed by the slice points in reverse. Enemy placement then decides which piece
     * remains.
     */
    private void slice(SliceInfo sliceInfo, IntersectCakeLineInfo intersectInfoStart, IntersectCakeLineInfo intersectInfoEnd) {
        sliceCount++;
        sliceInfo.assertSameIntersectPoints(intersectInfoStart.getLocalIntersectPoint(), intersectInfoEnd.getLocalIntersectPoint());
        LocalPolyPoint startIntersectLinePoint = intersectInfoStart.getStartLinePoint();
        LocalPolyPoint endIntersectLinePoint = intersectInfoEnd.getStartLinePoint();
        boolean intersectPointsOnSameLine = false;
        // When both crossings lie on the same edge, the first loop adds nothing, so the first
        // piece is just the slice path. The second piece then becomes the whole outline plus the
        // path.
        if (startIntersectLinePoint == endIntersectLinePoint) intersectPointsOnSameLine = true;
        GameList<LocalPolyPoint> firstCutPolygon = new GameList<LocalPolyPoint>();
        GameList<LocalPolyPoint> secondCutPolygon = new GameList<LocalPolyPoint>();
        GameList<GPoint> slicePoints = sliceInfo.getLocalSlicePoints();

        LocalPolyPoint curPolyPoint;
        curPolyPoint = endIntersectLinePoint.getNextPoint();
        while (curPolyPoint != startIntersectLinePoint.getNextPoint()) {
            firstCutPolygon.add(curPolyPoint);
            curPolyPoint = curPolyPoint.getNextPoint();
        }
        for (GPoint sliceLocalPoint: slicePoints)
            firstCutPolygon.add(new LocalPolyPoint(sliceLocalPoint));

        curPolyPoint = startIntersectLinePoint.getNextPoint();
        while (curPolyPoint != endIntersectLinePoint) {
            secondCutPolygon.add(curPolyPoint);
            curPolyPoint = curPolyPoint.getNextPoint();
        }
        if (intersectPointsOnSameLine) {
            secondCutPolygon.add(startIntersectLinePoint);
            float startSlicePointDist = maths.get().calcPointDist(startIntersectLinePoint, slicePoints.getFirst());
            float lastSlicePointDist = maths.get().calcPointDist(startIntersectLinePoint, slicePoints.getLast());
            // In the same-edge case the path is appended from whichever end lies nearer to the
            // edge's start point, so the outline continues along the edge without crossing itself.
            if (startSlicePointDist < lastSlicePointDist) {
                for (GPoint sliceLocalPoint: slicePoints)
                    secondCutPolygon.add(new LocalPolyPoint(sliceLocalPoint));
            }
            else {
                Node curNode = slicePoints.getLastNode();
                while (curNode != null) {
                    GPoint sliceLocalPoint = (GPoint) curNode.gameObject;
                    secondCutPolygon.add(new LocalPolyPoint(sliceLocalPoint));
                    curNode = curNode.prev;
                }
            }
        }
        else {
            secondCutPolygon.add(endIntersectLinePoint);
            Node curNode = slicePoints.getLastNode();
            while (curNode != null) {
                GPoint sliceLocalPoint = (GPoint) curNode.gameObject;
                secondCutPolygon.add(new LocalPolyPoint(sliceLocalPoint));
                curNode = curNode.prev;
            }
        }
        float firstPolyArea = maths.get().calcPolygonArea(firstCutPolygon);
        float secondPolyArea = maths.get().calcPolygonArea(secondCutPolygon);
        EnemyHandler.EnemySpreadStatus enemySpreadStatus;
        if (DEBUG_CAKE_ONLY) {
            if (firstPolyArea > secondPolyArea) enemySpreadStatus = EnemyHandler.EnemySpreadStatus.IN_POLYGON;
            else enemySpreadStatus = EnemyHandler.EnemySpreadStatus.OUT_OF_POLYGON;
        }
        else enemySpreadStatus = EnemyHandler.get().checkEnemySpreadStatus(firstCutPolygon, getStartX(), getStartY());
        switch (enemySpreadStatus) {
            case IN_POLYGON:
                // The kept piece decides areaIsMin. The cut-off piece is handled before the main
                // polygon is replaced, so updateScore still sees the area from before the cut.
                if (firstPolyArea <= Cake.MIN_AREA) areaIsMin = true;
                handleSlicedPolygon(secondCutPolygon, secondPolyArea);
                handleNewPolygon(firstCutPolygon, firstPolyArea);
                Logic.get().setIsFirstSwipeHappened(true);
                SoundHandler.get().startSound(SoundHandler.SoundType.EAT, SoundHandler.MAX_VOLUME / 2.0f);
                break;
            case OUT_OF_POLYGON:
                if (secondPolyArea <= Cake.MIN_AREA) areaIsMin = true;
                // A cut-off piece worth less than one whole score unit, after truncation, is
                // ignored and the cake is left uncut, although areaIsMin may already be set.
                if ((int) (firstPolyArea * ScoreHandler.SCORE_UNIT) > 0) {
                    handleSlicedPolygon(firstCutPolygon, firstPolyArea);
                    handleNewPolygon(secondCutPolygon, secondPolyArea);
                    Logic.get().setIsFirstSwipeHappened(true);
                    SoundHandler.get().startSound(SoundHandler.SoundType.EAT, SoundHandler.MAX_VOLUME / 2.0f);
                }
                break;
            // Enemies on both sides count as a hit. The enemies, the slice path and the cake all
            // flicker red.
            case IN_BOTH_POLYGONS:
                GameList<FlickerAnimHandler.FlickerInfo> flickerInfos = new GameList<FlickerAnimHandler.FlickerInfo>();
                EnemyHandler.get().addAllEnemiesToFlickerInfos(flickerInfos);
                flickerInfos.add(sliceInfo.getFlickerInfo());
                flickerInfos.add(polygon.getRedFlickerInfo());
                handleEnemyImpact(flickerInfos, true);
                break;
        }
    }

    /**
     * Always plays the damage sound. It costs a life in ENDLESS mode, or starts the game-over
     * flicker in TIMED mode, only when EnemyHandler reports an impact or the caller passes true.
     */
    public void handleEnemyImpact(GameList<FlickerAnimHandler.FlickerInfo> flickerInfos, boolean bothAreasHaveEnemies) {
        SoundHandler.get().startSound(SoundHandler.SoundType.DAMAGE);
        if (EnemyHandler.get().handleEnemyImpact() || bothAreasHaveEnemies) {
            switch (Logic.get().getCurModeType()) {
                case ENDLESS:
                    Logic.get().reduceLife(flickerInfos);
                    break;
                case TIMED:
                    Logic.get().startFlicker(flickerInfos, FlickerAnimHandler.SwapModeType.SWAP_TO_GAME_OVER);
                    break;
            }
        }
    }

    public FlickerAnimHandler.FlickerInfo getPolygonGreenFlickerInfo() {
        return polygon.getGreenFlickerInfo();
    }

    /**
     * Shows the removed piece: it rebuilds its image, draws it half-faded, and restarts the
     * countdown that hides it in update. Reaching the minimum area in ENDLESS mode also speeds up
     * the enemies.
     */
    private void handleSlicedPolygon(GameList<LocalPolyPoint> slicedPolygonPoints, float slicedPolyArea) {
        slicedPolygon.createMapImage(baseImage, imageNames);
        slicedPolygon.setLocalPoints(slicedPolygonPoints, slicedPolyArea);
        slicedPolygon.isDrawn(true);
        slicedPolygon.setOpacity(127.0f);
        slicedOpacityCount = SLICED_OPACITY_COUNT;
        Logic.get().updateScore(polygon.getCurArea(), slicedPolyArea, isAreaIsMin(), sliceCount);
        if (isAreaIsMin() && Logic.get().getCurModeType() == Logic.ModeType.ENDLESS) EnemyHandler.get().progressEnemySpeed();
        if (!DEBUG_CAKE_ONLY) cakeObjsHandler.handleSlicedCake(slicedPolygon);
    }

    private void handleNewPolygon(GameList<LocalPolyPoint> newPolygonPoints, float newPolyArea) {
        polygon.setLocalPoints(newPolygonPoints, newPolyArea);
    }

    public Polygon getMainPolygon() {
        return polygon;
    }

    public void setFreezeMode() {
        EnemyHandler.get().setFreezeMode();
    }

    public void unsetFreezeMode() {
        EnemyHandler.get().unsetFreezeMode();
    }

    /**
     * Shifts the caller's point into local coordinates for the test and then shifts it back, so
     * the point ends with its original values.
     */
    public boolean pointInCake(GPoint pointToCheck) {
        pointToCheck.x -= getStartX();
        pointToCheck.y -= getStartY();
        boolean pointIn = localPointInCake(pointToCheck);
        pointToCheck.x += getStartX();
        pointToCheck.y += getStartY();
        return pointIn;
    }

    /**
     * Picks a random edge and a random point on it, then casts a ray along that edge's normal to
     * the nearest edge hit, or the screen's maximum size if there is none. It places newPos
     * 50–100% of that distance along the ray; for example, a 200 px free distance gives 100–200
     * px. A point that lands outside the cake makes it retry recursively with a fresh random edge.
     */
    public void setRandomCakePos(GPoint newPos) {
        GPoint normal, randPoint;
        float randDist;
        float x, y;
        GameList<LocalPolyPoint> cakeLocalPoints = getLocalPoints();
        // Gives an index from 0 to size - 1; the loop skips that many points before using one.
        int randLineInd = (int) (Math.random() * cakeLocalPoints.size());
        float maxDist;
        float maxSize = MainThread.getScreenMaxSize();
        for (LocalPolyPoint localPoint: cakeLocalPoints) {
            normal = localPoint.getNormal();
            if (randLineInd > 0) {
                randLineInd--;
                continue;
            }
            randPoint = maths.get().calcRandomLinePoint(this, localPoint);
            maxDist = calcAnyCakeLineCollisionDist(randPoint, normal, maxSize);
            if (maxDist <= 0) maxDist = maxSize;
            randDist = (float) ((Math.random() * MIN_DIST_PRC + MIN_DIST_PRC) * maxDist);
            x = randPoint.x + randDist * normal.x;
            y = randPoint.y + randDist * normal.y;
            if (!pointInCake(new GPoint(x, y))) {
                GLog.d("setRandomCakePos ERROR " + x + " " + y);
                setRandomCakePos(newPos);
            }
            else
                newPos.set(x, y);
            break;
        }
    }

    /**
     * Tests a segment of length maxSize, starting at the screen-space point and running along
     * normal, against every cake edge in local coordinates. It returns the smallest distance among
     * the hits, or -1 when nothing is hit.
     */
    private float calcAnyCakeLineCollisionDist(GPoint point, GPoint normal, float maxSize) {
        LocalPolyPoint nextLocalCakePoint;
        float x1, y1, x2, y2;
        float x3, y3, x4, y4;
        float cakeStartX = getStartX(), cakeStartY = getStartY();
        GameList<LocalPolyPoint> cakeLocalPoints = getLocalPoints();
        float minDist = -1;
        float dist;
        boolean intersects;
        x1 = point.x - cakeStartX;
        y1 = point.y - cakeStartY;
        x2 = x1 + normal.x * maxSize;
        y2 = y1 + normal.y * maxSize;
        for (LocalPolyPoint aLocalPoint: cakeLocalPoints) {
            nextLocalCakePoint = aLocalPoint.getNextPoint();
            x3 = aLocalPoint.x; y3 = aLocalPoint.y;
            x4 = nextLocalCakePoint.x; y4 = nextLocalCakePoint.y;
            intersects = maths.get().lineIntersects(x1, y1, x2, y2, x3, y3, x4, y4, null, distObj);
            dist = distObj.getValue();
            if (intersects && (minDist < 0 || dist < minDist)) {
                minDist = dist;
            }
        }
        return minDist;
    }

    public boolean localPointInCake(GPoint localPointToCheck) {
        return maths.get().pointInPolygon(localPointToCheck, polygon.getLocalPoints(), 0);
    }

    /**
     * Counts down the cut-off piece's visibility once per call and hides it at zero.
     */
    public void update() {
        for (SliceInfo sliceInfo: sliceInfos)
            sliceInfo.update();
        if (slicedOpacityCount > 0) slicedOpacityCount--;
        else {
            slicedOpacityCount = 0;
            slicedPolygon.isDrawn(false);
        }
        if (!DEBUG_CAKE_ONLY) cakeObjsHandler.update();
    }

    /**
     * The cut-off piece is drawn first so it sits beneath the remaining cake, and the slice paths
     * are drawn last so they stay on top.
     */
    public void draw(Canvas canvas) {
        slicedPolygon.draw(canvas);
        polygon.draw(canvas);
        if (!DEBUG_CAKE_ONLY) cakeObjsHandler.draw(canvas);
        for (SliceInfo sliceInfo: sliceInfos)
            sliceInfo.draw(canvas);
    }
}
