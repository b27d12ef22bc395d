/*
 * A polygon vertex that caches data about the edge running from it to its next vertex: the edge
 * length, its unit direction, a normal turned toward the inside of the polygon and the angle of
 * that normal.
 */
package melbetor.cakeslice.globals;

import melbetor.cakeslice.game_list.GameList;

public class LocalPolyPoint extends GPoint{
	private float lineSize;
	private LocalPolyPoint nextPoint;
	private GPoint vector;
	private GPoint normal;
	private float normalAngle;
	private LocalPolyPoint prevPoint;
	private boolean alreadySet;

	public LocalPolyPoint(float x, float y){
		super(x, y);
		// A lineSize of -1 marks the edge data as not yet computed.
		lineSize = -1;
		alreadySet = false;
	}

	public LocalPolyPoint(GPoint gPoint){
		super(gPoint.x, gPoint.y);
		lineSize = -1;
		alreadySet = false;
	}

	public void setNextPoint(GameList<LocalPolyPoint> localPoints, LocalPolyPoint prev, LocalPolyPoint next){
		prevPoint = prev;
		nextPoint = next;

		// Edge data is computed only on the first call; later calls just update the neighbour
		// links and keep the edge data as first computed.
		if(!alreadySet){
			// Example: this at (0, 0) and next at (3, 4) give lineSize 5, vector (0.6, 0.8) and a
			// midpoint of (1.5, 2).
			lineSize = (float) Math.sqrt((next.x - x) * (next.x - x) + (next.y - y) * (next.y - y));
			vector = new GPoint((next.x - x) / lineSize, (next.y - y) / lineSize);


			float centerX = x + (vector.x * lineSize) / 2f;
			float centerY = y + (vector.y * lineSize) / 2f;

			normal = maths.get().calcLineNormal(this, next);

			//create temporary point for checking if the normal is pointing to the inside of the polygon
			GPoint localTempPoint = new GPoint(normal.x + centerX, normal.y + centerY);

			// If the point one normal beyond the edge midpoint falls outside the polygon, the
			// normal points outward and is negated.
			boolean pointIn = maths.get().pointInPolygon(localTempPoint, localPoints, 0);

			if (!pointIn) {
				//if the tempPoint is not in the polygon flip the normal and recalc the tempPoint
				normal.x = -normal.x;
				normal.y = -normal.y;
				localTempPoint.x = normal.x + centerX;
				localTempPoint.y = normal.y + centerY;
			}

			normalAngle = maths.get().calcAngle(normal);

			alreadySet = true;
		}
	}

	public float getLineSize(){
		return lineSize;
	}

	public GPoint getNormal(){
		return normal;
	}

	public float getNormalAngle(){
		return normalAngle;
	}

	public GPoint getVector(){
		return vector;
	}

	public LocalPolyPoint getPrevPoint(){
		return prevPoint;
	}

	public LocalPolyPoint getNextPoint(){
		return nextPoint;
	}

}
