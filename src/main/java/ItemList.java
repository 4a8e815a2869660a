/**
 * A doubly-linked list.
 */
public final class ItemList
{
    public final boolean isEmpty()
    {
        // The sentinel head holds the first item in its prev field, so a null there means nothing
        // is linked.
        if( head.prev == null )
        {
            return true;
        }
        return false;
    }

    public final ListNode getFirst()
    {
        return head.prev;
    }

    public static ListNode getNext( final ListNode i )
    {
        // Both adding methods set next, so an item with both links null was never added; the last
        // item has a null prev but passes.
        if( i.prev == null && i.next == null )
        {
            throw new IllegalArgumentException( "ListNode: getNext from item not in list" );
        }

        // Links run forward through prev, so the following item is i.prev, and null marks the end.
        return i.prev;
    }

    private ListNode getLast()
    {
        ListNode i = getFirst();
        if( i != null )
        {
            // Walks the whole chain on every call, so addLast costs time in proportion to the list
            // length.
            while( i.prev != null )
            {
                i = i.prev;
            }
        }

        return i;
    }

    public static void remove( final ListNode i )
    {
       i.unlink();
    }

    public final void addFirst( final ListNode i )
    {
        if( i.prev != null || i.next != null )
        {
            throw new IllegalArgumentException( "LinkedList: addFirst item already in list" );
        }

        // The old first item becomes i's successor, and its back link (next) now points at i.
        i.prev = head.prev;
        if( i.prev != null )
        {
            i.prev.next = i;
        }

        // i links back to the sentinel, and the sentinel now points forward to i.
        i.next = head;
        head.prev = i;
    }

    public final void addLast( final ListNode i )
    {
        if( i.prev != null || i.next != null )
        {
            throw new IllegalArgumentException( "LinkedList: addLast item already in list" );
        }

        ListNode tail = getLast();
        if( tail != null )
        {
            tail.prev = i;
            i.next = tail;
            // prev stays null, which marks i as the new end of the chain.
            i.prev = null;
        }
        else
		{
            addFirst( i );
		}
    }

    /**
     * Sentinel node; only its prev field is used, as the pointer to the first item.
     */
    private final ListNode head = new ListNode();
}
