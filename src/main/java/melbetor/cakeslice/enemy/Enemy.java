/*
 * Moves one enemy sprite in a straight line inside a cake polygon, bouncing off its edges, and
 * reacts when its path crosses the cake's latest slice lines. update is the per-frame entry point.
 * It counts down the collision timeout and calls move, which works in cake-local coordinates and
 * recurses after each bounce with the distance still left. It then tests the segment travelled
 * this frame against each slice line, and a hit passes the enemy's and the slice's FlickerInfo to
 * the cake. The setImage override keeps the shown image and the flicker main image equal.
 */
package melbetor.cakeslice.enemy;

import android.graphics.Bitmap;

import melbetor.cakeslice.Cake.Cake;
import melbetor.cakeslice.Cake.SliceInfo;
import melbetor.cakeslice.Cake.SliceLine;
import melbetor.cakeslice.FlickerAnimHandler;
import melbetor.cakeslice.debug.GLog;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.globals.GPoint;
import melbetor.cakeslice.globals.LocalPolyPoint;
import melbetor.cakeslice.globals.maths;
import melbetor.cakeslice.image.Sprite;

public class Enemy extends Sprite {
    /**
     * These tuning values start at -1. The constructor passes SCALE straight to Sprite and
     * EnemyHandler reads START_SPEED, so they must be assigned before the first enemy or handler
     * is built.
     */
    static public float MIN_START_DIST = -1f;
    static public float MAX_START_DIST = -1f;
    static public float START_SPEED = -1f;
    static public float SPEED_PROGRESS = -1f;
    static public float SCALE = -1f;

    private Cake cake;
    private GPoint moveVec = null;
    private Bitmap[] images;
    private FlickerAnimHandler.FlickerInfo flickerInfo = null;

    /**
     * After a slice hit, collision checks pause. The counter is set to 10 and decremented at the
     * start of each update, so the next 9 updates skip the check and the 10th runs it again.
     */
    static private int INTERSECT_COUNT = 10;
    private int intersectTimeoutCount = 0;

    private static class DebugInfo {
        public GPoint localCenter = new GPoint();
        public GPoint localNewCenter = new GPoint();
        public boolean beforeMove = false;

        public DebugInfo(final GPoint localCenter, final GPoint localNewCenter, final boolean beforeMove) {
            this.localCenter.x = localCenter.x;
            this.localCenter.y = localCenter.y;
            this.localNewCenter.x = localNewCenter.x;
            this.localNewCenter.y = localNewCenter.y;
            this.beforeMove = beforeMove;
        }
    }

    private DebugInfo[] debugInfos = new DebugInfo[10];
    private int  debugInfoInd = 0;

    /**
     * Scratch object reused by every move call to receive the intersection distance from
     * lineIntersects.
     */
    private maths.DistObj distObj = new maths.DistObj();

    public Enemy(final Cake cake, final Bitmap[] images) {
        // An enemy starts with its normal YELLOW image. The images array must therefore hold at
        // least BLUE, YELLOW and RED, in enum order.
        super(images[EnemyHandler.EnemyImageType.YELLOW.ordinal()],0, 0, SCALE, SCALE);
        this.cake = cake;
        this.images = images;
        // Flicker alternates between the normal YELLOW image and RED, and its main image is later
        // kept in step with setImage.
        flickerInfo = new FlickerAnimHandler.FlickerInfo(getImageWrapper(),
                                                         getEnemyImage(EnemyHandler.EnemyImageType.YELLOW),
                                                         getEnemyImage(EnemyHandler.EnemyImageType.RED));
        initPos();
    }

    @Override
    public void setImage(final Bitmap image) {
        // flickerInfo must be updated too, so that flicker restores the current image (for example
        // BLUE while frozen) and not a stale one.
        flickerInfo.mainImage = image;
        super.setImage(image);
    }

    public void setFreezeMode() {
        setImage(getEnemyImage(EnemyHandler.EnemyImageType.BLUE));
    }

    public void unsetFreezeMode() {
        setImage(getEnemyImage(EnemyHandler.EnemyImageType.YELLOW));
    }

    /**
     * Picks a random heading and a random spot near a randomly chosen cake edge; if the cake has
     * no points, the position stays at the origin.
     */
    private void initPos() {
        GameList<LocalPolyPoint> cakeLocalPoints = cake.getLocalPoints();
        // random move vector
        final float randAngle = (float)(Math.random()*360f);
        moveVec = maths.get().calcVector(randAngle);

        // randLineInd falls in 0..size-1 and counts down while walking the list, so it selects the
        // edge whose start point has that index.
        int randLineInd = (int)(Math.random() * cakeLocalPoints.size());
        for( LocalPolyPoint localPoint : cakeLocalPoints ) {
            final GPoint normal = localPoint.getNormal();
            if( randLineInd > 0 ) {
                randLineInd--;
                continue;
            }

            final GPoint randPoint = maths.get().calcRandomLinePoint(cake, localPoint);
            // The start is moved off the edge line by the edge's normal vector, so the enemy does
            // not begin exactly on the boundary.
            setCenterX(randPoint.x + normal.x);
            setCenterY(randPoint.y + normal.y);
            break;
        }
    }

    public FlickerAnimHandler.FlickerInfo getFlickerInfo() {
        return flickerInfo;
    }

    public void update(final float speed) {
        final float oldCenterX = getCenterX();
        final float oldCenterY = getCenterY();

        // The timeout counts down on every update, even during frames where move does nothing
        // because the speed is zero or negative.
        if( intersectTimeoutCount > 0 )
            intersectTimeoutCount--;

        move(speed);

        // The old and new centres form the segment tested against slices. After a bounce this is
        // the straight chord and not the bent path.
        handleLineIntersectsWithCakeCurSlices(oldCenterX, oldCenterY, getCenterX(), getCenterY());
    }

    public Bitmap getEnemyImage(final EnemyHandler.EnemyImageType enemyImageType) {
        return images[enemyImageType.ordinal()];
    }

    private void handleLineIntersectsWithCakeCurSlices(final float oldEnemyCenterX, final float oldEnemyCenterY,
                                                       final float newEnemyCenterX, final float newEnemyCenterY) {
        // Only the slice lines of the cake's last slice are tested, and nothing is tested while
        // the post-hit timeout runs.
        if( intersectTimeoutCount > 0 )
            return;

        SliceInfo lastSliceInfo = cake.getLastSliceInfo();
        if( lastSliceInfo == null )
            return;

        GameList<SliceLine> lastSliceLines = lastSliceInfo.getSliceLines();
        if( lastSliceLines == null )
            return;

        for( SliceLine sliceLine : lastSliceLines ) {
            final GPoint startLocalSlicePoint = sliceLine.getStartLocalPoint();
            final GPoint endLocalSlicePoint = sliceLine.getEndLocalPoint();

            // Slice points are stored relative to the cake origin and are converted here to the
            // same absolute coordinates as the enemy centre.
            final float sliceStartX = cake.getStartX() + startLocalSlicePoint.x;
            final float sliceStartY = cake.getStartY() + startLocalSlicePoint.y;
            final float sliceEndX = cake.getStartX() + endLocalSlicePoint.x;
            final float sliceEndY = cake.getStartY() + endLocalSlicePoint.y;

            final boolean collides = maths.get().lineIntersects(oldEnemyCenterX, oldEnemyCenterY,
                                                                newEnemyCenterX, newEnemyCenterY,
                                                                sliceStartX, sliceStartY, sliceEndX, sliceEndY,
                                                                null, null);
            // Only the first crossed slice line counts. It restarts the timeout and asks the cake
            // to flicker the enemy together with that slice.
            if( collides ) {
                intersectTimeoutCount = INTERSECT_COUNT;
                GameList<FlickerAnimHandler.FlickerInfo> flickerInfos = new GameList<FlickerAnimHandler.FlickerInfo>();
                flickerInfos.add(flickerInfo);
                flickerInfos.add(lastSliceInfo.getFlickerInfo());
                cake.handleEnemyImpact(flickerInfos, false);
                break;
            }
        }
    }

    /**
     * Moves distToMove along moveVec, bouncing at the first edge in list order that the segment
     * crosses. Each bounce recurses with the distance left, and a zero or negative value ends the
     * recursion.
     */
    private void move(float distToMove) {
        if( distToMove <= 0f )
            return;

        final float cakeStartX = cake.getStartX();
        final float cakeStartY = cake.getStartY();

        float oldCenterX = getCenterX();
        float oldCenterY = getCenterY();

        float newCenterX = getCenterX() + moveVec.x*distToMove;
        float newCenterY = getCenterY() + moveVec.y*distToMove;

        GameList<LocalPolyPoint> cakeLocalPoints = cake.getLocalPoints();
        // Edge points are cake-local, so both ends of the step are shifted by the cake origin
        // before testing.
        GPoint localCenter = new GPoint(getCenterX() - cakeStartX, getCenterY() - cakeStartY);
        GPoint localNewCenter = new GPoint(newCenterX - cakeStartX, newCenterY - cakeStartY);
        GPoint localIntersectPoint = new GPoint();

        for( LocalPolyPoint localPoint : cakeLocalPoints ) {
            final LocalPolyPoint nextLocalPoint = localPoint.getNextPoint();

            final boolean intersects = maths.get().lineIntersects(localCenter, localNewCenter, localPoint, nextLocalPoint, localIntersectPoint, distObj);
            // The distance is read before the intersects check, but it is used only when the
            // segment crosses this edge.
            final float intersectDist = distObj.getValue();
            final GPoint normal = localPoint.getNormal();
            final float normalAngle = localPoint.getNormalAngle();
            if( !intersects )
                continue;

            // The enemy is placed at the hit point, pushed 0.01 along the edge normal, so the next
            // leg does not start exactly on that edge.
            setCenterX(localIntersectPoint.x + cakeStartX + normal.x*0.01f);
            setCenterY(localIntersectPoint.y + cakeStartY + normal.y*0.01f);

            final float moveVecAngle = maths.get().calcAngle(moveVec);
            // The heading is reflected about the edge normal, using both angles.
            this.moveVec = maths.get().calcBounceVector(this.moveVec, normal, moveVecAngle, normalAngle);

            // Recursing with the distance left after the hit keeps the total travel per update
            // equal to the speed, across any number of bounces.
            move(distToMove-intersectDist);
            return;
        }

        setCenterX(newCenterX);
        setCenterY(newCenterY);

        // check inside polygon
        final GPoint newPoint = new GPoint(newCenterX, newCenterY);
        // Backstop if the move still ends outside the cake: the heading is reversed and the enemy
        // is placed 0.01 back along it from where this call started.
        if( !cake.pointInCake(newPoint) ) {
            moveVec.x = -moveVec.x;
            moveVec.y = -moveVec.y;
            setCenterX(moveVec.x*0.01f+oldCenterX);
            setCenterY(moveVec.y*0.01f+oldCenterY);
            // If even that point is outside, the enemy is moved to a random position the cake
            // picks, and the reversed heading is kept.
            if( !cake.pointInCake(new GPoint(getCenterX(),getCenterY())) ) {
                GLog.d("Enemy.move ERROR 1 "+getCenterX()+" "+getCenterY());
                GPoint newPos = new GPoint();
                cake.setRandomCakePos(newPos);
                setCenterX(newPos.x);
                setCenterY(newPos.y);
                return;
            }
            GLog.d("Enemy.move ERROR 2 "+getCenterX()+" "+getCenterY());
        }
    }
}
