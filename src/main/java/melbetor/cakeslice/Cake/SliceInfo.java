/*
 * Records one swipe across a cake. Each added local point gets a cross sprite at its screen
 * position, and each point after the first is joined to the previous one by a SliceLine. All lines
 * share one image wrapper, which also goes to a FlickerInfo along with the white and red line
 * bitmaps, so every line shows whatever image the wrapper holds. Adding the end intersection point
 * marks the slice complete and starts a countdown that update() runs down before removing the
 * object.
 */
package melbetor.cakeslice.Cake;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import melbetor.cakeslice.FlickerAnimHandler;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.game_list.GameObject;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;

public class SliceInfo extends GameObject {

    /**
     * This is the number of update calls between adding the end point and removal.
     */
    private static final int TOTAL_TIMEOUT = 5;

    private Sprite mainSprite;

    private boolean twoIntersectPointsExists = false;
    private GameList<GPoint> sliceLocalPoints = new GameList<>();
    private GameList<Sprite> pointSprites = new GameList<>();
    private GameList<SliceLine> sliceLines = new GameList<>();
    /**
     * -1 means no countdown is running; any value of 0 or more is a countdown in progress.
     */
    private int timeout = -1;
    private GPoint prevLocalPoint = null;

    private Sprite.ImageWrapper imageWrapper;
    private FlickerAnimHandler.FlickerInfo flickerInfo;

    private float cakeStartX;
    private float cakeStartY;
    private float cakeOriginalWidth;
    private float cakeOriginalHeight;

    public SliceInfo(Cake cake, GPoint firstLocalSwipePoint) {

        Bitmap whiteLineImage = Images.get().getBitmap(Images.ImageName.WHITE_LINE);
        Bitmap redLineImage = Images.get().getBitmap(Images.ImageName.RED_LINE);

        imageWrapper = new Sprite.ImageWrapper(whiteLineImage);
        flickerInfo = new FlickerAnimHandler.FlickerInfo(imageWrapper, whiteLineImage, redLineImage);

        cakeStartX = cake.getStartX();
        cakeStartY =cake.getStartY();

        cakeOriginalWidth = cake.getOriginalWidth();
        cakeOriginalHeight = cake.getOriginalHeight();

        addPoint(firstLocalSwipePoint);
    }

    public FlickerAnimHandler.FlickerInfo getFlickerInfo() {
        return flickerInfo;
    }

    /**
     * The screen position is the local point plus the cake offset. The first point only sets
     * prevLocalPoint, so n points give n-1 lines.
     */
    public void addPoint(GPoint localPoint) {
        Bitmap crossImage = Images.get().getBitmap(Images.ImageName.WHITE_CROSS);

        Sprite pointSprite = new Sprite(crossImage, localPoint.x + cakeStartX, localPoint.y + cakeStartY, Sprite.SCALE, Sprite.SCALE);
        pointSprites.add(pointSprite);
        sliceLocalPoints.add(localPoint);

        //Линия от предыдущей точки к новой
        if (prevLocalPoint != null) {
            SliceLine sliceLine = new SliceLine(imageWrapper, cakeStartX, cakeStartY, prevLocalPoint, localPoint);
            sliceLines.add(sliceLine);
        }
        prevLocalPoint = localPoint;
    }

    public boolean onlyStartIntersectPointExists() {
        return sliceLocalPoints.size() == 1;
    }

    //А это добавляет все остальные, кроме самой первой
    public void addSlicePoint(GPoint slicePoint) {
        addPoint(slicePoint);
    }

    //Кончились точки
    public void addEndLocalIntersectPoint(GPoint endLocalIntersectPoint) {
        twoIntersectPointsExists = true;

        addPoint(endLocalIntersectPoint);
        setTimeout();
    }

    @Override
    public void remove() {
        // When update() triggers removal, timeout is already 0, so this call leaves it unchanged.
        setSingleTimeout();

        super.remove();
    }

    /**
     * Both setters start a countdown only when none is running, so a later call never shortens or
     * extends an existing one.
     */
    public void setTimeout() {
        if(timeout < 0) {
            timeout = TOTAL_TIMEOUT;
        }
    }

    public void setSingleTimeout() {
        if(timeout < 0) {
            timeout = 1;
        }
    }

    /**
     * With timeout 5, the fifth call brings the count to 0 and removes the object.
     */
    public void update() {
        if (timeout >= 0) {
            timeout--;

            if(timeout <= 0) {
                remove();
            }
        }
    }

    public boolean isTwoIntersectPointsExists() {
        return twoIntersectPointsExists;
    }

    /**
     * This throws unless the recorded first and last points equal the given pair.
     */
    public void assertSameIntersectPoints(GPoint startIntersectPoint, GPoint endIntersectPoint) {
        if (!sliceLocalPoints.getFirst().isEqual(startIntersectPoint) ||
                !sliceLocalPoints.getLast().isEqual(endIntersectPoint)) {
            throw new RuntimeException();
        }
    }

    public GameList<GPoint> getLocalSlicePoints() {
        return sliceLocalPoints;
    }

    public GameList<SliceLine> getSliceLines() {
        return sliceLines;
    }

    /**
     * Crosses are drawn first, so the lines appear on top of them.
     */
    public void draw(Canvas canvas) {
        for (Sprite point: pointSprites) {
            point.draw(canvas);
        }

        for (Sprite line: sliceLines) {
            line.draw(canvas);
        }
    }
}
