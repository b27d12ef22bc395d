/*
 * Turns the stream of touch positions into a short trail of cross markers joined by line sprites,
 * and passes trail segments to the cake for slicing. One instance is created by load, fetched by
 * get and cleared by destroy; calling load twice, or get before load, throws. Each call to
 * handleTouchPoints either clears the trail when no touch is down or appends the current touch,
 * keeping at most three crosses and two lines. handleSwipeLine builds and colours the newest line,
 * and handleSwipePointsSet decides which segments reach cake.handleSwipePoints. draw paints
 * whatever trail is currently stored.
 */
package melbetor.cakeslice.swipe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import melbetor.cakeslice.Cake.Cake;
import melbetor.cakeslice.Logic;
import melbetor.cakeslice.MainPanel;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.game_list.Node;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.maths;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;

public class SwipeHandler {

    /**
     * The single shared instance; it is null until load runs and again after destroy.
     */
    private static SwipeHandler instance = null;
    /**
     * Minimum distance from the stored anchor before a segment that stays on one side of the cake
     * edge is forwarded to the cake; while this keeps its initial -1, every such segment passes.
     */
    public static float MIN_DIST_FOR_SWIPE_LINE = -1;

    /**
     * Throws if an instance already exists, so destroy must run before loading again.
     */
    public static void load() {
        if(instance != null)
            throw new RuntimeException();
        instance = new SwipeHandler();
    }
    /**
     * Throws rather than returning null when load has not run.
     */
    public static SwipeHandler get() {
        if(instance == null)
            throw new RuntimeException();
        return instance;
    }

    public void destroy() {
        instance = null;
    }

    /**
     * Cap on stored crosses; with three crosses there are at most two lines between them.
     */
    private final int TOUCH_POINT_COUNT = 3;
    private final int LOOP_DELAY_COUNT = 1;

    private int loopCounter;
    private  GPoint lastPos = null;
    private boolean lastPosInCake = false;

    /**
     * Touches closer than this to the newest cross are ignored, so a resting finger adds no new
     * cross.
     */
    private final float SAME_TOUCH_POINT_RADIUS = 10;

    private GameList<SwipeLine> swipeLines;
    private GameList<Sprite> swipeCrosses;

    private SwipeHandler() {

        loopCounter = 0;

        Log.d("csl", "loading SwipeHandler...");

        swipeLines = new GameList<SwipeLine>();
        swipeCrosses  = new GameList<Sprite>();
    }

    /**
     * Resets the cake's swipe info and empties the trail; the anchor used by handleSwipePointsSet
     * is left alone, and initLastPos clears it.
     */
    public void initSwipe(Cake cake) {

        cake.initSwipeInfo();
        swipeLines = new GameList<SwipeLine>();
        swipeCrosses = new GameList<Sprite>();
    }

    public void initLastPos() {

        lastPos = null;
        lastPosInCake = false;
    }

    // must have at least 2 swipeCrosses to add line!
    private void handleSwipeLine(Cake cake, boolean touchPointInCake) {

        // Needs at least two crosses: it joins the second-to-last and last cross with a new line
        // and forwards the segment unless the game is switching to its end. It then picks images
        // and visibility for both crosses and the line.
        Sprite prevCross = (Sprite)swipeCrosses.getLastNode().prev.gameObject;
        Sprite curCross = swipeCrosses.getLast();
        GPoint prevPos = new GPoint(prevCross.getCenterX(), prevCross.getCenterY());
        GPoint curPos = new GPoint(curCross.getCenterX(), curCross.getCenterY());
        SwipeLine swipeLine = new SwipeLine(prevPos, curPos);
        swipeLines.add(swipeLine);

        boolean swipeStartInPoly = cake.pointInCake(prevPos);
        boolean swipeEndInPoly = touchPointInCake;

        if(!Logic.get().isSwapToGameEnd())
            handleSwipePointsSet(cake, prevPos, curPos, swipeStartInPoly, swipeEndInPoly);

        Images images = Images.get();
        Bitmap blackCross = images.getBitmap(Images.ImageName.BLACK_CROSS);
        Bitmap redCross = images.getBitmap(Images.ImageName.RED_CROSS);
        Bitmap blackLine = images.getBitmap(Images.ImageName.BLACK_LINE);
        Bitmap redLine = images.getBitmap(Images.ImageName.RED_LINE);

        // Once the swipe began inside the cake, the whole new segment is shown in red; otherwise
        // any end inside the cake is hidden, and the line is drawn black only when both ends lie
        // outside.
        if(cake.isSwipeStartedInCake()) {
            prevCross.setImage(redCross);
            curCross.setImage(redCross);
            swipeLine.setImage(redLine);
            prevCross.isDrawn(true);
            curCross.isDrawn(true);
            swipeLine.isDrawn(true);
        }
        else {
            if(swipeStartInPoly) prevCross.isDrawn(false);
            else {
                prevCross.setImage(blackCross);
                prevCross.isDrawn(true);
            }
            if(swipeEndInPoly) curCross.isDrawn(false);
            else {
                curCross.setImage(blackCross);
                curCross.isDrawn(true);
            }
            if(swipeStartInPoly || swipeEndInPoly) swipeLine.isDrawn(false);
            else {
                swipeLine.setImage(blackLine);
                swipeLine.isDrawn(true);
            }
        }
    }

    /**
     * Keeps an anchor point and whether it lay in the cake. A segment from the anchor to the new
     * point goes to the cake when it crosses the cake edge or is long enough, and the new point
     * then becomes the anchor. Otherwise the anchor stays, so short steps add up until they pass
     * the distance.
     */
    private void handleSwipePointsSet(Cake cake, GPoint prevPos, GPoint curPos, boolean swipeStartInPoly, boolean swipeEndInPoly) {

        // This is the first segment since the anchor was cleared, so the anchor starts at the
        // segment's start.
        if(lastPos == null) {
            lastPos = prevPos;
            lastPosInCake = swipeStartInPoly;
        }

        // The inside/outside flags differ, meaning the segment crosses the cake edge; it is
        // forwarded whatever its length.
        if(lastPosInCake && !swipeEndInPoly ||
                !lastPosInCake && swipeEndInPoly) {
            cake.handleSwipePoints(lastPos, curPos, lastPosInCake, swipeEndInPoly);
            lastPos = curPos;
            lastPosInCake = swipeEndInPoly;
        }
        else {
            float dist = maths.get().calcPointDist(lastPos, curPos);
            if (dist >= MIN_DIST_FOR_SWIPE_LINE) {
                cake.handleSwipePoints(lastPos, curPos, lastPosInCake, swipeEndInPoly);
                lastPos = curPos;
                lastPosInCake = swipeEndInPoly;
            }
        }
    }

    public void handleTouchPoints(Cake cake) {

        // While the finger is lifted, the trail is cleared on every call until the next touch.
        if(!Logic.get().isCurTouchDown()) {

            loopCounter = 0;
            initSwipe(cake);
        }
        else {

            float touchX = MainPanel.get().getTouchX();
            float touchY = MainPanel.get().getTouchY();
            GPoint touchPoint = new GPoint(touchX, touchY);

            boolean touchPointInCake = cake.pointInCake(touchPoint);
            Bitmap crossBitmap = Images.get().getBitmap(Images.ImageName.BLACK_CROSS);

            // skip touch points too close to the last cross
            {
                // getLast is null-checked here because the list is empty after a reset.
                Sprite lastSwipeCross = swipeCrosses.getLast();
                if (lastSwipeCross != null) {

                    float lastX = lastSwipeCross.getCenterX();
                    float lastY = lastSwipeCross.getCenterY();
                    GPoint lastSwipeCrossPos = new GPoint(lastX, lastY);
                    if (maths.get().calcPointDist(lastSwipeCrossPos, touchPoint) < SAME_TOUCH_POINT_RADIUS)
                        return;
                }
            }

            if(swipeCrosses.size() < TOUCH_POINT_COUNT) {

                swipeCrosses.add(new Sprite(crossBitmap, touchX, touchY, Sprite.SCALE, Sprite.SCALE));

                // The first cross has no line yet; it turns red on its own when placed inside the
                // cake.
                if(swipeCrosses.size() > 1) handleSwipeLine(cake, touchPointInCake);
                else if(cake.pointInCake(touchPoint)) {
                    Bitmap redCross = Images.get().getBitmap(Images.ImageName.RED_CROSS);
                    swipeCrosses.getLast().setImage(redCross);
                }
            }
            else {
                // The trail is full, so it is rebuilt from the second node on, dropping the oldest
                // cross. For crosses A, B, C and a new touch D, the list becomes B, C, D, line A–B
                // is removed, and handleSwipeLine adds C–D.
                Node swipeCrossesIter = swipeCrosses.getFirstNode().next;
                GameList<Sprite> newSwipeCrosses = new GameList<Sprite>();

                while(swipeCrossesIter != null) {
                    newSwipeCrosses.add((Sprite)swipeCrossesIter.gameObject);
                    swipeCrossesIter = swipeCrossesIter.next;
                }

                swipeCrosses = newSwipeCrosses;
                swipeCrosses.add(new Sprite(crossBitmap, touchX, touchY, Sprite.SCALE, Sprite.SCALE));
                swipeLines.removeFirst();
                handleSwipeLine(cake, touchPointInCake);
            }
        }
    }

    /**
     * Lines are painted before crosses, so the crosses sit on top of the line ends.
     */
    public void draw(Canvas canvas) {

        for(Sprite swipeLine : swipeLines)
            swipeLine.draw(canvas);
        for(Sprite swipeCross : swipeCrosses) {
            swipeCross.draw(canvas);
        }
    }
}
