public class ListNode {
	
	// List Node class
	//
	// Items extend ListNode class to be kept in lists.
	
	public ListNode prev = null;
	public ListNode next = null;

	// Unlink()
	
	// Removes this node from the list it is in.
	
	public final void unlink() {
		if ((prev == null) && (next == null))
				throw new IllegalArgumentException("ListNode: remove item not in a list");
		
		if (prev != null)
				prev.next = next;
		
		if (next != null)
				next.prev = prev;
		prev = null;
		next = null;
	}
}
