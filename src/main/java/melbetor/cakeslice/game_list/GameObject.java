package melbetor.cakeslice.game_list;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * Element of the intrusive game lists: it keeps the Node it has in each list it is in, so it can
 * find itself in a list and leave every list at once.
 */
public class GameObject {
	private ArrayList<Node> nodes = new ArrayList<>();

	// returns this object's node in the given list, or null if it is not in that list
	public Node searchNode(_GameList list) {
		for (Node node : nodes) {
			// A node flagged removed may still sit in nodes, but it does not count as being in
			// that list.
			if (node.list == list && !node.removed)
				return node;
		}
		return null;
	}

	public void add(Node node) {
		nodes.add(node);
	}

	public void removeNode(Node node) {
		nodes.remove(node);
	}

	// takes the object out of every list it is in
	public void remove() {
		// Walks a copy, since taking this object out of its lists can shrink nodes during the
		// loop.
		for (Node node : new ArrayList<>(nodes)) {
			node.list.remove(node);
		}
	}

	public void draw(Canvas canvas) {
	}
}
