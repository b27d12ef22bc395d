/*
 * A mutable 2D float point that is also a GameObject, so points can be kept in GameLists.
 */
package melbetor.cakeslice.globals;

import melbetor.cakeslice.game_list.GameObject;

public class GPoint extends GameObject {
	public float x;
	public float y;

	public GPoint() {
		this(0, 0);
	}

	public GPoint(float inputX, float inputY) {
		set(inputX, inputY);
	}

	public GPoint(GPoint pos){
		set(pos.x, pos.y);
	}

	public void set(GPoint otherPos) {
		set(otherPos.x, otherPos.y);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		return "(" + x + " " + y + ")";
	}

	/**
	 * Exact float comparison, so two points that differ only by rounding are not equal.
	 */
	public boolean isEqual(GPoint point) {
		return x == point.x && y == point.y;
	}
}
