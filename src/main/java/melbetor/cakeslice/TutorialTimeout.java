/*
 * Shows a swipe hint when the player has not yet swiped the first cake. After a five-second wait
 * it dims the scene, builds guide segments along a fixed five-point path across the cake, and
 * moves a hand sprite to the next point every 0.15 seconds. The constructor fixes the path from
 * CakeCreator's start position and maximum size, and loadCurCakeSwipeLines colors the four
 * segments white or black by testing each end against the current cake's polygon. update advances
 * the timers and curDrawInd, draw reads them, and initAll resets them and restores full opacity.
 */
package melbetor.cakeslice;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import melbetor.cakeslice.Cake.Cake;
import melbetor.cakeslice.Cake.CakeCreator;
import melbetor.cakeslice.debug.GLog;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.LocalPolyPoint;
import melbetor.cakeslice.globals.Polygon;
import melbetor.cakeslice.globals.Timer;
import melbetor.cakeslice.globals.maths;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;
import melbetor.cakeslice.menus.MenuHandler;
import melbetor.cakeslice.menus.title.TitleAnim;
import melbetor.cakeslice.swipe.SwipeLine;

public class TutorialTimeout {

    /**
     * Read once when the constructor runs, so changing it later does not rescale an existing
     * title.
     */
    public static float SWIPE_TITLE_SCALE = -1;
    private static final float TITLE_Y_PERCENT = 0.3f;
    private static final float POINT_SPACE_Y_1 = 20;
    private static final float POINT_SPACE_X = 5;
    private static final float POINT_SPACE_Y_2 = 30;
    private static final float HAND_POINT_X_OFFSET = 3; // hand image shift
    private static final float SMALL_SPACE = 5;
    /**
     * Number of path points; the segments number one fewer, which sizes swipeLineInfos.
     */
    private static final int SWIPE_POINT_COUNT = 5;

    private Timer touchScreenTimer = new Timer(), animTimer = new Timer();
    private Sprite[] handSprites = new Sprite[SWIPE_POINT_COUNT];
    private GPoint[] points = new GPoint[SWIPE_POINT_COUNT];
    /**
     * -1 means the hint is inactive, and draw shows nothing until update sets it to 0.
     */
    private int curDrawInd = -1;
    private boolean isDrawn = true;
    private Sprite swipeTitle;
    private TitleAnim swipeAnim;

    public TutorialTimeout() {
	touchScreenTimer.setTotalSeconds(5);
	animTimer.setTotalSeconds(.15f);

	float cakeStartX = CakeCreator.get().getCakeStartX();
	float cakeStartY = CakeCreator.get().getCakeStartY();
	float cakeWidth = CakeCreator.MAX_CAKE_WIDTH;
	float cakeHeight = CakeCreator.MAX_CAKE_HEIGHT;
	float screenW = MainThread.getScreenWidth();
	float screenH = MainThread.getScreenHeight();

	swipeTitle = new Sprite(
		MenuHandler.getTitleTextImage(MenuHandler.TitleText.SWIPE), screenW
		/ 2f, TITLE_Y_PERCENT * screenH, SWIPE_TITLE_SCALE,
		SWIPE_TITLE_SCALE);
	swipeAnim = new TitleAnim(swipeTitle);

	// Example: with p1=(0,100) and p3=(100,50), the slope is (100,-50) and the half-steps are
	// (50,-25). So p2=(50, 75-5*SCALE), p4=(150, 87.5... no, 37.5), and p5=(200+5*SCALE, 25),
	// running up and right past the center.
	GPoint p1 = new GPoint(cakeStartX - POINT_SPACE_X * Sprite.SCALE,
		cakeStartY + cakeHeight - POINT_SPACE_Y_1 * Sprite.SCALE);
	GPoint p3 = new GPoint(cakeStartX + cakeWidth / 2f, cakeStartY
		+ cakeHeight / 2f);
	float xSlope = p3.x - p1.x;
	float ySlope = p3.y - p1.y;
	float slopeX = xSlope / 2f;
	float slopeY = ySlope / 2f;
	GPoint p2 = new GPoint(p1.x + slopeX, p1.y + slopeY - SMALL_SPACE
		* Sprite.SCALE);
	// p4 and p5 keep the same x step as p1 to p3 but only half the y step, so the path flattens
	// beyond the center.
	GPoint p4 = new GPoint(p3.x + slopeX, p3.y + slopeY / 2f);
	GPoint p5 = new GPoint(p4.x + slopeX + POINT_SPACE_X * Sprite.SCALE,
		p4.y + slopeY / 2f);

	Bitmap handBm = Images.get().getBitmap(Images.ImageName.HAND);
	float handPointXOffset = HAND_POINT_X_OFFSET * Images.HAND_SCALE;

	// Each hand is drawn right of its point by handPointXOffset and lower by half its scaled
	// bitmap height.
	handSprites[0] = new Sprite(handBm, p1.x + handPointXOffset, p1.y
		+ handBm.getHeight() * 0.5f * Images.HAND_SCALE,
		Images.HAND_SCALE, Images.HAND_SCALE);
	handSprites[1] = new Sprite(handBm, p2.x + handPointXOffset, p2.y
		+ handBm.getHeight() * 0.5f * Images.HAND_SCALE,
		Images.HAND_SCALE, Images.HAND_SCALE);
	handSprites[2] = new Sprite(handBm, p3.x + handPointXOffset, p3.y
		+ handBm.getHeight() * 0.5f * Images.HAND_SCALE,
		Images.HAND_SCALE, Images.HAND_SCALE);
	handSprites[3] = new Sprite(handBm, p4.x + handPointXOffset, p4.y
		+ handBm.getHeight() * 0.5f * Images.HAND_SCALE,
		Images.HAND_SCALE, Images.HAND_SCALE);
	handSprites[4] = new Sprite(handBm, p5.x + handPointXOffset, p5.y
		+ handBm.getHeight() * 0.5f * Images.HAND_SCALE,
		Images.HAND_SCALE, Images.HAND_SCALE);

	points[0] = p1;
	points[1] = p2;
	points[2] = p3;
	points[3] = p4;
	points[4] = p5;

	// Fills every slot with an empty entry, so the array holds no nulls before the first load.
	for (int i = 0; i < swipeLineInfos.length; i++)
	    swipeLineInfos[i] = new SwipeLineInfo();
    }

    public void isDrawn(boolean isDrawn) {
	this.isDrawn = isDrawn;
    }

    public void initLoopStart() {
	touchScreenTimer.initLoopStart();
	animTimer.initLoopStart();
    }

    /**
     * Undoes the dimming. Setting -1 hides the hint, and stopping both timers makes the next
     * update restart the five-second wait from zero.
     */
    public void initAll() {
	Logic.get().setAllObjsOpacity(Sprite.MAX_OPACITY);
	touchScreenTimer.stopClock();
	animTimer.stopClock();
	curDrawInd = -1;
    }

    public void update(boolean screenTouched, Cake curCake) {
	// Once the first swipe has happened, update changes nothing, so the hint keeps its last state
	// until initAll.
	if (!Logic.get().firstSwipeHappened()) {
	    // anim ind start and touch screen timer
	    if (!animTimer.isStarted()) {
		if (!touchScreenTimer.isStarted())
		    touchScreenTimer.startClock();
		else {
		    boolean update = touchScreenTimer.update();
		    // When the wait timer reports true, the animation starts at point 0, every object is
		    // dimmed to opacity 127, and the segments are rebuilt for the current cake.
		    if (update) // start timer
		    {
			animTimer.startClock();
			curDrawInd = 0;
			Logic.get().setAllObjsOpacity(127);
			loadCurCakeSwipeLines(curCake);
		    }
		}
	    }

	    // update anim ind
	    if (animTimer.isStarted()) {
		boolean update = animTimer.update();
		if (update) {
		    // Example: the index runs 0, 1, 2, 3, 4, 0, and so on. The clock restarts after each
		    // step for the next 0.15-second interval.
		    curDrawInd++;
		    curDrawInd = curDrawInd % SWIPE_POINT_COUNT;
		    animTimer.startClock();
		}
	    }
	    swipeAnim.update();
	}
    }

    private void loadCurCakeSwipeLines(Cake curCake) {
	Polygon cakePoly = curCake.getMainPolygon();

	float cakeStartX = cakePoly.getStartX();
	float cakeStartY = cakePoly.getStartY();

	GPoint localCurPoint = new GPoint();
	GPoint localNextPoint = new GPoint();

	Bitmap blackCrossBm = Images.get().getBitmap(Images.ImageName.BLACK_CROSS);
	Bitmap whiteCrossBm = Images.get().getBitmap(Images.ImageName.WHITE_CROSS);

	for (int i = 0; i < points.length - 1; i++) {
	    // Replacing each entry instead of adding to it keeps the lines from an earlier activation
	    // from piling up.
	    swipeLineInfos[i] = new SwipeLineInfo();
	    GPoint tutPoint = points[i];
	    // localPointInCake works in cake-local coordinates, so both segment ends are shifted by
	    // the polygon's start.
	    localCurPoint.x = tutPoint.x - cakeStartX;
	    localCurPoint.y = tutPoint.y - cakeStartY;
	    GPoint tutTwoPoint = points[i + 1];
	    localNextPoint.x = tutTwoPoint.x - cakeStartX;
	    localNextPoint.y = tutTwoPoint.y - cakeStartY;
	    // swipe line from tutPoint to tutTwoPoint

	    // 1
	    if (curCake.localPointInCake(localCurPoint)) {
		// 11
		if (curCake.localPointInCake(localNextPoint)) {
		    // Both ends are inside: one white segment with white crosses at both ends.
		    swipeLineInfos[i].swipeLines.add(newSwipeLine(
			    Images.ImageName.WHITE_LINE,
			    localCurPoint, localNextPoint, cakeStartX,
			    cakeStartY));

		    swipeLineInfos[i].crossSprites.add(newCrossSprite(
			    whiteCrossBm, localCurPoint, cakeStartX,
			    cakeStartY));
		    swipeLineInfos[i].crossSprites.add(newCrossSprite(
			    whiteCrossBm, localNextPoint, cakeStartX,
			    cakeStartY));
		}
		// 10
		else {
		    // Only the start is inside: the segment is split where it meets the polygon edge. The
		    // inside part and its crosses are white, and the outside part and its far cross are
		    // black.
		    GPoint localIntersectPoint = new GPoint(-1, -1);
		    calcLocalIntersectPoint(curCake, localCurPoint,
			    localNextPoint, localIntersectPoint);

		    swipeLineInfos[i].swipeLines.add(newSwipeLine(
			    Images.ImageName.WHITE_LINE,
			    localCurPoint, localIntersectPoint, cakeStartX,
			    cakeStartY));
		    swipeLineInfos[i].swipeLines.add(newSwipeLine(
			    Images.ImageName.BLACK_LINE,
			    localIntersectPoint, localNextPoint, cakeStartX,
			    cakeStartY));

		    swipeLineInfos[i].crossSprites.add(newCrossSprite(
			    whiteCrossBm, localCurPoint, cakeStartX,
			    cakeStartY));
		    swipeLineInfos[i].crossSprites.add(newCrossSprite(
			    whiteCrossBm, localIntersectPoint, cakeStartX,
			    cakeStartY));
		    swipeLineInfos[i].crossSprites.add(newCrossSprite(
			    blackCrossBm, localNextPoint, cakeStartX,
			    cakeStartY));
		}
	    }
	    // 0
	    else {
		// 01
		if (curCake.localPointInCake(localNextPoint)) {
		    // Only the end is inside: the mirror of the previous case, black from outside up to
		    // the crossing and white from there on.
		    GPoint localIntersectPoint = new GPoint(-1, -1);
		    calcLocalIntersectPoint(curCake, localCurPoint,
			    localNextPoint, localIntersectPoint);

		    swipeLineInfos[i].swipeLines.add(newSwipeLine(
			    Images.ImageName.WHITE_LINE,
			    localIntersectPoint, localNextPoint, cakeStartX,
			    cakeStartY));
		    swipeLineInfos[i].swipeLines.add(newSwipeLine(
			    Images.ImageName.BLACK_LINE,
			    localCurPoint, localIntersectPoint, cakeStartX,
			    cakeStartY));

		    swipeLineInfos[i].crossSprites.add(newCrossSprite(
			    blackCrossBm, localCurPoint, cakeStartX, cakeStartY));
		    swipeLineInfos[i].crossSprites.add(newCrossSprite(
			    blackCrossBm, localIntersectPoint, cakeStartX,
			    cakeStartY));
		    swipeLineInfos[i].crossSprites.add(newCrossSprite(
			    whiteCrossBm, localNextPoint, cakeStartX,
			    cakeStartY));
		}
		// 00
		else {
		    // Both ends are outside: the whole segment and both crosses are black, and no crossing
		    // point is computed here.
		    swipeLineInfos[i].swipeLines.add(newSwipeLine(
			    Images.ImageName.BLACK_LINE,
			    localCurPoint, localNextPoint, cakeStartX,
			    cakeStartY));

		    swipeLineInfos[i].crossSprites.add(newCrossSprite(
			    blackCrossBm, localCurPoint, cakeStartX, cakeStartY));
		    swipeLineInfos[i].crossSprites.add(newCrossSprite(
			    blackCrossBm, localNextPoint, cakeStartX,
			    cakeStartY));
		}
	    }
	}
    }

    private SwipeLine newSwipeLine(Images.ImageName imageName, GPoint localP1,
	    GPoint localP2, float cakeStartX, float cakeStartY) {
	// Builds new absolute GPoints, so reusing the two scratch local points across loop passes does
	// not change lines already made.
	GPoint curPoint = new GPoint(localP1.x + cakeStartX, localP1.y
		+ cakeStartY);
	GPoint nextPoint = new GPoint(localP2.x + cakeStartX, localP2.y
		+ cakeStartY);

	return new SwipeLine(imageName, curPoint, nextPoint);
    }

    private Sprite newCrossSprite(Bitmap image, GPoint localP1,
	    float cakeStartX, float cakeStartY) {
	return new Sprite(image, localP1.x + cakeStartX, localP1.y
		+ cakeStartY, Sprite.SCALE, Sprite.SCALE);
    }

    private void calcLocalIntersectPoint(Cake curCake, GPoint localCurPoint,
	    GPoint localNextPoint, GPoint localIntersectPoint) {
	Polygon cakePoly = curCake.getMainPolygon();

	// Walks each polygon edge, from a local point to its next, and stops at the first edge the
	// segment crosses, with lineIntersects writing that point. If none crosses, it logs and the
	// point keeps the (-1,-1) the caller gave it.
	for (LocalPolyPoint poly1Point : cakePoly.getLocalPoints()) {
	    LocalPolyPoint poly2Point = poly1Point.getNextPoint();
	    boolean intersects = maths.get().lineIntersects(localCurPoint,
		    localNextPoint, poly1Point, poly2Point, localIntersectPoint,
		    null);
	    if (intersects)
		return;
	}

	GLog.d("calcLocalIntersectPoint ERROR");
    }

    private SwipeLineInfo[] swipeLineInfos = new SwipeLineInfo[SWIPE_POINT_COUNT - 1];

    private class SwipeLineInfo {
	public GameList<SwipeLine> swipeLines = new GameList<SwipeLine>();
	public GameList<Sprite> crossSprites = new GameList<Sprite>();

	public SwipeLineInfo() {
	}

	public void draw(Canvas canvas) {
	    for (SwipeLine swipeLine : swipeLines)
		swipeLine.draw(canvas);

	    for (Sprite crossSprite : crossSprites)
		crossSprite.draw(canvas);
	}
    }

    public void draw(Canvas canvas) {
	// Example: at curDrawInd 3, segments 0 to 2 (p1 to p4) are drawn with the hand on p4, and at 0
	// only the hand on p1 shows. The index stays below 5, so i reaches at most 3, the last of the
	// four segment entries.
	if (curDrawInd >= 0 && isDrawn) {

	    swipeTitle.draw(canvas);
	    for (int i = 0; i < curDrawInd; i++) { // draw lines up to the hand
		swipeLineInfos[i].draw(canvas);
	    }
	    // hand at the current point
	    handSprites[curDrawInd].draw(canvas);
	}
    }

}
