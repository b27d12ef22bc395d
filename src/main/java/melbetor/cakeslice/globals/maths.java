/*
 * Static-style 2D geometry helpers kept in a single instance: polygon area, segment intersection,
 * point-in-polygon tests, angle and unit-vector conversions, and bounce directions. load() must
 * run before get(), which returns null until then. Angles are in degrees, counterclockwise, with
 * screen y growing downward, so calcAngle and calcVector negate y. calcBounceVector builds on
 * getAngleBtnVectors, valueInArea and calcVector, and pointInPolygon counts hits from
 * lineIntersects.
 */
package melbetor.cakeslice.globals;

import android.util.Log;

import melbetor.cakeslice.Cake.Cake;
import melbetor.cakeslice.MainThread;
import melbetor.cakeslice.debug.GLog;
import melbetor.cakeslice.game_list.GameList;
import melbetor.cakeslice.game_list.Node;

public class maths {

	/**
	 * Absolute tolerance shared by several methods: an angle match in degrees (valueInArea), the
	 * parallel and near-zero direction tests in lineIntersects, and the inward push in
	 * calcRandomLinePoint.
	 */
	public static final float MIN_VALUE = 0.01f;
	public static final float PUSH_OFFSET = 0.01f;
	// a direction's x or y at or below this counts as zero
	public static final float EPS = 0.0001f;

	private static maths instance = null;
	public static boolean DEBUG = false;

	/**
	 * Creates the instance only on the first call; later calls keep the existing one.
	 */
	public static void load() {
		if (instance == null) {
			instance = new maths();
		}
	}

	public static maths get() {
		return instance;
	}

	private maths() {
		Log.d("csl", "loading maths...");
	}

	// shoelace formula over the polygon's points; -1 if the list is broken
	public float calcPolygonArea(GameList<LocalPolyPoint> points) {
		float area = 0.0f;
		float x1, y1, x2, y2;
		if (points == null) {
			return area;
		}

		// The loop walks from the first to the last node, adding each point's cross term with its
		// successor. The last-to-first edge is added after the loop. Unit square
		// (0,0),(1,0),(1,1),(0,1) gives 0+0.5+0.5+0 = 1. A null list returns 0, and Math.abs makes
		// the winding direction irrelevant.
		GPoint firstPoint = points.getFirst();
		GPoint lastPoint = points.getLast();
		Node lastPointNode = lastPoint.searchNode(points);
		Node curNode = firstPoint.searchNode(points);
		GPoint point;
		Node nextNode;
		while (curNode != lastPointNode) {
			point = (GPoint) curNode.gameObject;
			nextNode = point.searchNode(points).next;
			if (nextNode == null) {
				return -1.0f;
			}
			x1 = point.x;
			y1 = point.y;
			x2 = ((GPoint) nextNode.gameObject).x;
			y2 = ((GPoint) nextNode.gameObject).y;
			area += 0.5f * (x1 * y2 - x2 * y1);

			curNode = curNode.next;
		}
		x1 = ((GPoint) lastPointNode.gameObject).x;
		y1 = ((GPoint) lastPointNode.gameObject).y;

		x2 = firstPoint.x;
		y2 = firstPoint.y;
		area += 0.5f * (x1 * y2 - x2 * y1);

		return Math.abs(area);
	}

	/**
	 * Inclusive window of plus or minus MIN_VALUE around reqValue. For example, 90.005 against 90
	 * gives true.
	 */
	private boolean valueInArea(float value, float reqValue) {
		float leMin = reqValue - MIN_VALUE;
		float leMax = reqValue + MIN_VALUE;
		if (value >= leMin && value <= leMax) {
			return true;
		}
		return false;
	}

	private float calcTriangleArea(GPoint p1, GPoint p2, GPoint p3) {
		return 0.5f * ((p1.x - p3.x)*(p2.y - p1.y) - (p1.x - p2.x)*(p3.y - p1.y));
	}

	public GPoint calcCenterPos(GPoint start, GPoint end) {
		float xvec = end.x - start.x;
		float yvec = end.y - start.y;
		return new GPoint(start.x + xvec * 0.5f, start.y + 0.5f * yvec);
	}

	/**
	 * Only correct for unit vectors. The result is 0..180, and a dot product outside [-1,1] makes
	 * acos return NaN.
	 */
	public float getAngleBtnVectors(GPoint vec1, GPoint vec2) {
		return (float)Math.toDegrees(Math.acos(vec1.x * vec2.x + vec1.y * vec2.y));
	}

	/**
	 * Example: normal at 90° is (0,-1) and the move at 315° is (0.707,0.707). Their angle is 135,
	 * so normalMoveAngle is 45 and bounceAngle is 135. Its opposite, 315, equals moveVecAngle, so
	 * the mirror gives 90-45 = 45, which is up-right.
	 */
	public GPoint calcBounceVector(GPoint moveVec, GPoint normal, float moveVecAngle, float normalAngle) {
		float normalMoveAngle = getAngleBtnVectors(moveVec, normal);
		normalMoveAngle = 180.0f - normalMoveAngle;
		if (normalMoveAngle < 0.0f) {
			normalMoveAngle = normalMoveAngle + 360.0f;
		}
		float bounceAngle = normalAngle + normalMoveAngle;
		if (bounceAngle >= 360.0f) {
			bounceAngle = bounceAngle - 360.0f;
		}
		float bounceAngle180 = bounceAngle + 180.0f;
		if (bounceAngle180 >= 360.0f) {
			bounceAngle180 = bounceAngle180 - 360.0f;
		}

		// bounce would go along the move line, mirror to the other side of the normal
		if (valueInArea(bounceAngle, moveVecAngle) || valueInArea(bounceAngle180, moveVecAngle)) {
			bounceAngle = normalAngle - normalMoveAngle;
			if (bounceAngle < 0.0f) {
				bounceAngle = bounceAngle  + 360.0f;
			}
		}

		return calcVector(bounceAngle);
	}

	public float calcPointDist(GPoint start, GPoint end) {
		return (float)Math.sqrt((end.x - start.x) * (end.x - start.x) + (end.y - start.y) * (end.y - start.y));
	}

	/**
	 * The y difference is flipped for screen coordinates, and the result is left in atan2's
	 * -180..180 range.
	 */
	public float calcAngle(GPoint start, GPoint end) {
		return (float)Math.toDegrees(Math.atan2( start.y - end.y, end.x - start.x));
	}

	/**
	 * Same convention as the two-point form, but normalized into [0,360).
	 */
	public float calcAngle(GPoint vec) {
		float angle = (float)Math.toDegrees(Math.atan2(-vec.y, vec.x));
		if (angle >= 360.0f) {
			angle = angle - 360.0f;
		}
		if (angle < 0.0f) {
			angle = angle + 360.0f;
		}
		return angle;
	}

	/**
	 * Inverse of calcAngle(GPoint): returns a unit vector with y negated, so 90° points up the
	 * screen, (0,-1).
	 */
	public GPoint calcVector(float angle) {
		float xvec = (float)Math.cos(Math.toRadians(angle));
		float yvec = (float)Math.sin(Math.toRadians(angle));
		return new GPoint(xvec, -yvec);
	}

	/**
	 * Rotating the edge direction by +90° gives a unit normal. Reversing start and end flips it.
	 */
	public GPoint calcLineNormal(GPoint start, GPoint end) {
		float angle = calcAngle(start, end);
		angle = angle + 90.0f;
		if (angle >= 360.0f) {
			angle = angle - 360.0f;
		}
		return calcVector(angle);
	}

	// ray casting: odd number of edge crossings means the point is inside
	public boolean pointInPolygon(GPoint localPointToCheckIn, GameList<LocalPolyPoint> localPoints, float startPolyX) {
		// Horizontal ray from the point to a fixed x past the screen width, shifted by startPolyX.
		GPoint endPoint = new GPoint(MainThread.getScreenMaxSize() + startPolyX, localPointToCheckIn.y);
		boolean lineIntersects = false;

		int collideCount = 0;

		Node nextNode;
		GPoint nextPoint;
		// Each point pairs with its successor, and the last one wraps to the first, so every edge
		// is tested once.
		for (GPoint point : localPoints) {
			nextNode = point.searchNode(localPoints).next;
			if (nextNode == null) {
				nextPoint = localPoints.getFirst();
			} else {
				nextPoint = (GPoint) nextNode.gameObject;
			}

			lineIntersects = lineIntersects(localPointToCheckIn, endPoint, point, nextPoint, null, null);
			if (lineIntersects) {
				collideCount++;
			}
		}
		return (collideCount & 1) != 0;
	}

	public boolean lineIntersects(GPoint swipeLineStart, GPoint swipeLineEnd, GPoint cakeLineStart, GPoint cakeLineEnd, GPoint pointResult, DistObj distObj) {
		return lineIntersects(swipeLineStart.x, swipeLineStart.y, swipeLineEnd.x, swipeLineEnd.y,
				cakeLineStart.x, cakeLineStart.y, cakeLineEnd.x, cakeLineEnd.y,
				pointResult, distObj);
	}

	public boolean lineIntersects(
			float s1x, float s1y, float e1x, float e1y,
			float s2x, float s2y, float e2x, float e2y,
			GPoint pointResult, DistObj distObj) {
		float d1x = e1x - s1x;
		float d1y = e1y - s1y;
		float d2x = e2x - s2x;
		float d2y = e2y - s2y;
		float intersectX, intersectY;

		if (e1x == s1x) {
			if (e2x == s2x) {
				return false;
			}

			float s = (s1x - s2x) / d2x;
			intersectX = s2x + s * d2x;
			intersectY = s2y + s * d2y;
		} else if (e2x == s2x) {
			float t = (s2x - s1x) / d1x;
			intersectX = s1x + t * d1x;
			intersectY = s1y + t * d1y;
		} else {
			if (DEBUG) {
				GLog.d("reached 1");
			}
			// Lines in A·x + B·y = C form, solved by Cramer's rule. For (0,0)-(2,2) and
			// (0,2)-(2,0), delta is -8 and the intersection is (1,1). A delta within MIN_VALUE is
			// treated as parallel.
			float A1 = d1y;
			float B1 = -d1x;
			float C1 = d1y * s1x - s1y * d1x;

			float A2 = d2y;
			float B2 = -d2x;
			float C2 = d2y * s2x - s2y * d2x;

			float delta = A1 * B2 - A2 * B1;

			if (Math.abs(delta) <= MIN_VALUE) {
				if (DEBUG) {
					GLog.d("reached 2");
				}
				return false;
			}
			intersectX = (B2 * C1 - B1 * C2) / delta;
			intersectY = (A1 * C2 - A2 * C1) / delta;
		}

		// Parameter along segment 1, using y when the segment is nearly vertical so the division
		// stays stable.
		float t;
		if (Math.abs(d1x) <= MIN_VALUE) {
			if (Math.abs(d1y) <= MIN_VALUE) {
				if (DEBUG) {
					GLog.d("reached 3");
				}
				return false;
			}
			t = (intersectY - s1y) / d1y;
		} else {
			t = (intersectX - s1x) / d1x;
		}

		float s;
		if (Math.abs(d2x) <= MIN_VALUE) {
			if (Math.abs(d2y) <= MIN_VALUE) {
				if (DEBUG) {
					GLog.d("reached 4");
				}
				return false;
			}
			s = (intersectY - s2y) / d2y;
		} else {
			s = (intersectX - s2x) / d2x;
		}

		// dist1 is the distance from s1 to the hit. A hit exactly at segment 1's start is rejected
		// and one at its end is accepted, while segment 2 accepts both ends.
		float size1 = (float) Math.sqrt(d1x * d1x + d1y * d1y);
		float size2 = (float) Math.sqrt(d2x * d2x + d2y * d2y);
		float dist1 = t * size1;
		float dist2 = s * size2;
		if (dist1 <= 0.0f || dist1 > size1) {
			if (DEBUG) {
				GLog.d("reached 5");
			}
			return false;
		}
		if (dist2 < 0.0 || dist2 > size2) {
			if (DEBUG) {
				GLog.d("reached 6");
			}
			return false;
		}

		// Out-parameters are written only on a hit. distObj receives the distance along the first
		// segment, e.g. 1.414 in the example above.
		if (pointResult != null) {
			pointResult.set(intersectX, intersectY);
		}
		if (distObj != null) {
			distObj.setValue(dist1);
		}

		return true;
	}


	/**
	 * Picks a uniform point on the edge starting at startLocalPoint and nudges it MIN_VALUE along
	 * the edge normal. It then converts from cake-local to world coordinates by adding the cake's
	 * start.
	 */
	public GPoint calcRandomLinePoint(Cake cake, LocalPolyPoint startLocalPoint) {

		GPoint normal = startLocalPoint.getNormal();
		float lineSize = startLocalPoint.getLineSize();
		GPoint vector = startLocalPoint.getVector();
		GPoint randPoint = new GPoint();

		float randDist = (float)(Math.random() * lineSize);
		randPoint.set( startLocalPoint.x + vector.x * randDist + normal.x * MIN_VALUE, startLocalPoint.y + vector.y * randDist + normal.y * MIN_VALUE);
		float cakeStartX = cake.getStartX(), cakeStartY = cake.getStartY();
		randPoint.set(randPoint.x + cakeStartX, randPoint.y + cakeStartY);

		return randPoint;
	}

	/**
	 * Mutable holder so lineIntersects can hand back a distance alongside its boolean result.
	 */
	public static class DistObj {
		private float value;
		public void setValue(float value) {
			this.value = value;
		}
		public float getValue() {
			return value;
		}
	}
}
