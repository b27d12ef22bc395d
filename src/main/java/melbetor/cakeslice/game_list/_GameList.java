/*
 * Stores the nodes as a doubly linked chain with first, last and a size counter that every link
 * and unlink updates. addGameObject appends only objects that have no node here yet, and remove
 * unlinks a node once, marks it removed and hands it back to its object through removeNode.
 */
package melbetor.cakeslice.game_list;

public class _GameList{
	protected Node first;
	protected Node last;
	protected int size;

	_GameList(){
		first = null;
		last = null;
		size = 0;
	}

	/**
	 * Appends; an object already holding a node for this list is ignored, so size counts distinct
	 * objects.
	 */
	protected void addGameObject(GameObject object){
		Node searchNode = object.searchNode(this);
		if(searchNode == null){
			Node node = new Node(this, object);
			size ++;

			if(last == null){
				last = node;
				first = node;
			}
			else{
				node.prev = last;
				last.next = node;
				node.next = null;
				last = node;
			}
			object.add(node);
		}
	}

	// links nodeToInsert into the list directly in front of nodeToInsertBefore
	protected void insertBeforeNode(Node nodeToInsert, Node nodeToInsertBefore){
		if(nodeToInsertBefore == null){
			throw new RuntimeException();
		}
		Node prev = nodeToInsertBefore.prev;
		nodeToInsertBefore.prev = nodeToInsert;
		// No predecessor means the insert is at the head, so first moves to the new node; last is
		// never changed here.
		if(prev == null){
			first = nodeToInsert;
			if(first != null){
				nodeToInsert.next = nodeToInsertBefore;
			}
		}
		else{
			prev.next = nodeToInsert;
			if(nodeToInsert != null){
				nodeToInsert.next = nodeToInsertBefore;
				nodeToInsert.prev = prev;
			}
		}

		size ++;
	}

	public int size(){
		return size;
	}

	protected void removeGameObject(GameObject object){
		Node searchNode = object.searchNode(this);
		remove(searchNode);
	}

	public void remove(Node node){
		// The removed flag keeps a second remove of the same node from unlinking it again and
		// lowering size twice.
		if(node != null && first != null && last != null && !node.removed){
			size --;
			if(first == last){
				if(node == first){
					last = null;
					first = null;
				}
			}
			else{
				if(node == first){
					first = first.next;
					first.prev = null;
				}
				else if(node == last){
					last = last.prev;
					last.next = null;
				}
				else{
					node.prev.next = node.next;
					node.next.prev = node.prev;
				}
			}
			// The node is detached and flagged before its object is told through removeNode to
			// drop it.
			node.prev = null;
			node.next = null;
			node.removed = true;

			node.gameObject.removeNode(node);
		}
	}

	/**
	 * Example: two nodes print as "[ a b ]", using each node's own string form, and an empty list
	 * gives "[ ]".
	 */
	public String toString(){
		Node cur = first;
		String list = "[ ";
		while(cur != null){
			list += cur + " ";
			cur = cur.next;
		}
		list += "]";
		return list;
	}
}
