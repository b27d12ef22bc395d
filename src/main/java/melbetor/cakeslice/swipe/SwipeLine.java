/*
 * A sprite that stretches a line bitmap between two points: it is centred between them, its height
 * is set to their distance, and it is rotated to follow them.
 */
package melbetor.cakeslice.swipe;

import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.maths;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;

public class SwipeLine extends Sprite {

    private GPoint startPos;
    private GPoint endPos;

    /**
     * Defaults to the black line bitmap; SwipeHandler swaps the image afterwards.
     */
    public SwipeLine(GPoint startPos, GPoint endPos) {
        this(Images.ImageName.BLACK_LINE, startPos, endPos);
    }

    public SwipeLine(Images.ImageName imageName, GPoint startPos, GPoint endPos) {

        super(  Images.get().getBitmap(imageName),
                90.0f,
                0.0f,
                0.0f,
                Sprite.SCALE,
                1.0f);

        this.startPos = startPos;
        this.endPos = endPos;
        GPoint center = maths.get().calcCenterPos(startPos, endPos);
        float dist = maths.get().calcPointDist(startPos, endPos);
        // Mirrors the angle returned by calcAngle (360 minus it) and adds a quarter turn, because
        // the bitmap's length runs along its height.
        float angle = 360 - maths.get().calcAngle(startPos, endPos) + 90.0f;

        this.setCenterX(center.x);
        this.setCenterY(center.y);
        this.setAngle(angle);
        this.setHeight(dist);
    }

    public GPoint getStartPos() {
        return startPos;
    }
    public GPoint getEndPos() {
        return endPos;
    }
}
