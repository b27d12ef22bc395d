/*
 * Builds a line sprite spanning two local cake points. It is centered on their midpoint in screen
 * coordinates, rotated from the segment's angle and sized to the segment length, and it draws
 * through the shared image wrapper passed in.
 */
package melbetor.cakeslice.Cake;

import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.maths;
import melbetor.cakeslice.image.Images;
import melbetor.cakeslice.image.Sprite;

public class SliceLine extends Sprite {

    private GPoint startLocalPoint = null;
    private GPoint endLocalPoint = null;

    public SliceLine(Sprite.ImageWrapper imageWrapper, float cakeStartX, float cakeStartY, GPoint startLocalPoint, GPoint endLocalPoint) {
        super(Images.get().getBitmap(Images.ImageName.WHITE_LINE), 0, -1, -1, SCALE, SCALE);

        setImageWrapper(imageWrapper);

        float xvec = endLocalPoint.x - startLocalPoint.x;
        float yvec = endLocalPoint.y - startLocalPoint.y;

        // For local points (0,0) and (30,40), the center is (15,20) plus the cake offset, and the
        // height set below is 50.
        float centerX = startLocalPoint.x + cakeStartX + 0.5f * xvec;
        float centerY = startLocalPoint.y + cakeStartY + 0.5f * yvec;
        // Copies are stored, so the getters return objects separate from the caller's points.
        this.startLocalPoint = new GPoint(startLocalPoint.x, startLocalPoint.y);
        this.endLocalPoint = new GPoint(endLocalPoint.x, endLocalPoint.y);
        float dist = maths.get().calcPointDist(startLocalPoint, endLocalPoint);

        // The rotation is 450 minus the angle calcAngle reports, and the segment length goes into
        // the height rather than the width.
        float angle = 360 - maths.get().calcAngle(startLocalPoint, endLocalPoint) + 90;

        setCenterX(centerX);
        setCenterY(centerY);
        setAngle(angle);
        setHeight(dist);
    }

    public GPoint getStartLocalPoint() {
        return startLocalPoint;
    }

    public GPoint getEndLocalPoint() {
        return endLocalPoint;
    }
}
