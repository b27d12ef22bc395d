/*
 * Keeps game objects of one type in a doubly linked list inherited from _GameList, where an object
 * sits in a given list at most once and holds the node that places it there. Adding and removing
 * go through _GameList, which links the nodes and registers them with their objects, and the
 * iterator walks the next links from first. connectLists splices two lists by relinking their
 * nodes, while merge builds a new list and leaves both inputs unchanged.
 */
package melbetor.cakeslice.game_list;

import java.util.Iterator;

public class GameList<T extends GameObject> extends _GameList implements Iterable<T> {
	public GameList(){
	}

	/**
	 * Adds the same objects, not copies, in the same order; a null list gives an empty list.
	 */
	public GameList(GameList<T> list){
		if(list != null){
			for(T objCopy : list){
				add(objCopy);
			}
		}

	}

	public void copyToList(GameList<T> list){
		if(list != null){
			for(T obj : list){
				add(obj);
			}
		}
	}

// - connects firstList (element 0 inclusive) to secondList, adds the secondList at the end of firstList
// - returns secondList if firstList is null or empty, otherwise firstList (connected with secondList if that is not null or empty)
public static GameList connectLists(GameList firstList, GameList secondList){
		GameList connectedList = firstList;
		if(firstList == null){
			connectedList = secondList;
		}
		else if(secondList != null){
			Node fLastNode = firstList.last;
			Node sFirstNode = secondList.first;
			// An empty firstList has no last node, so secondList is returned as it is.
			if(fLastNode == null){
				connectedList = secondList;
			}
			else if(sFirstNode != null){
				fLastNode.next = sFirstNode;
				sFirstNode.prev = fLastNode;
				connectedList.last = secondList.last;
				// Example: sizes 3 and 2 give a size of 5, and the nodes of secondList now
				// continue the chain of firstList.
				connectedList.size = connectedList.size() + secondList.size();
			}
		}

		return connectedList;
	}

	public Node getFirstNode(){
		return first;
	}

	/**
	 * On an empty list this is a plain add; otherwise an object that already has a node in this
	 * list makes it throw instead of being moved to the head.
	 */
	public void addFirst(T gObj){
		if(first == null){
			add(gObj);
		}
		else{
			Node searchNode = gObj.searchNode(this);
			if(searchNode == null){
				Node node = new Node(this, gObj);
				gObj.add(node);
				insertBeforeNode(node, first);
			}
			else
				throw new RuntimeException();
		}
	}

	/**
	 * Appending an object that already has a node in this list does nothing, as addGameObject
	 * checks for it.
	 */
	public void add(T gobjInput){
		addGameObject(gobjInput);
	}

	public void remove(T gameObj){
		removeGameObject(gameObj);
	}

	public void removeFirst(){
		remove(getFirst());
	}

	public void removeLast(){
		remove(getLast());
	}

	public void removeFirstFromAllLists(){
		T firstObject = getFirst();
		removeFromAllLists(firstObject);
	}

	public void removeAll(){
		for(T gObj : this){
			remove(gObj);
		}
	}

	public void removeFromAllLists(){
		for(T gObj : this)
			gObj.remove();
	}

	public void removeFromAllLists(T gObj){
		gObj.remove();
	}

	public void fill(GameList<T> fillList){
		for(T gObj : fillList){
			add(gObj);
		}
	}

	/**
	 * Throws when gameObjectBefore has no node in this list; the new node is registered with
	 * gameObject before it is linked in.
	 */
	public void insertBeforeNode(T gameObject, T gameObjectBefore){
		Node before = gameObjectBefore.searchNode(this);
		if(gameObjectBefore == null || before == null){
			throw new RuntimeException();
		}
		Node node = new Node(this, gameObject);
		gameObject.add(node);
		insertBeforeNode(node, before);
	}

	// returns null if the list is empty
	public T getFirst(){
		return first == null ? null : (T)first.gameObject;
	}

	public Node getLastNode(){
		return last;
	}

	public T getLast(){
		return last == null ? null : (T)last.gameObject;
	}

	/**
	 * Walks from the first node along the next links; calling next once hasNext is false throws a
	 * NullPointerException, since currentNode is null.
	 */
	private class GIterator implements Iterator<T>{
		private Node currentNode;

		public GIterator(){
			currentNode = first;
		}

		@Override
		public boolean hasNext(){
			return currentNode != null;
		}

		@Override
		public T next(){
			Node curNodePtr = currentNode;
			currentNode = currentNode.next;
			return (T)curNodePtr.gameObject;
		}
	}

	@Override
	public Iterator<T> iterator(){
		return new GIterator();
	}

	/**
	 * Merges two lists already ordered by comp into a new list; on a tie, where bigger is false,
	 * the element of this list goes first. Example with bigger meaning e1 > e2: this [1, 4] and
	 * mergeList [2, 3] give 1, then 2 and 3 because 4 is bigger, then the leftover 4. An object
	 * present in both lists is kept once, because add skips objects already in newList.
	 */
	public GameList<T> merge(GameList<T> mergeList, CompareFunc comp){
		Node thisCur = getFirstNode();
		Node compCur = mergeList.first;

		GameList<T> newList = new GameList<>();

		while(thisCur != null && compCur != null){
			if(comp.bigger((T)thisCur.gameObject, (T)compCur.gameObject)){
				newList.add((T)compCur.gameObject);
				compCur = compCur.next;
			}
			else{
				newList.add((T)thisCur.gameObject);
				thisCur = thisCur.next;
			}
		}

		// At most one of these two tail loops has anything left to copy.
		while(thisCur != null){
			newList.add((T)thisCur.gameObject);
			thisCur = thisCur.next;
		}

		while(compCur != null){
			newList.add((T)compCur.gameObject);
			compCur = compCur.next;
		}

		return newList;
	}

	/**
	 * merge takes the mergeList element first whenever bigger returns true for the pair of this
	 * element and mergeList element.
	 */
	public static abstract class CompareFunc{
		public abstract boolean bigger(GameObject e1, GameObject e2);
	}

	public boolean isEmpty(){
		return size() <= 0;
	}
}
