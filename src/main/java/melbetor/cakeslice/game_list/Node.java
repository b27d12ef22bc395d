/*
 * Links one game object into one list through its prev and next neighbours and the owning list,
 * with a removed flag that _GameList.remove sets once the node is unlinked.
 */
package melbetor.cakeslice.game_list;

public class Node{
	public Node next;
	public Node prev;
	public _GameList list;
	public GameObject gameObject;
	public boolean removed;

	public Node(Node n){
		next = null;
		prev = null;
		list = null;
		set(n);
	}
	public Node(_GameList listInput, GameObject gameObject){
		next = null;
		prev = null;
		list = listInput;
		this.gameObject = gameObject;
	}

	public void set(Node n){
		next = n.next;
		prev = n.prev;
		list = n.list;
		gameObject = n.gameObject;
	}
}
