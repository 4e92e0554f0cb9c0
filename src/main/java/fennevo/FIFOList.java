package fennevo;

import java.util.LinkedList;

/**
 * A class wrapping LinkedList class into a FIFO
 * list.
 * 
 * @param <E> type of list elements
 */
class FIFOList<E> extends LinkedList<E>
{
    /** Appends the element, removing the oldest one when the list is full. */
    @Override
    public boolean add(E e)
    {
        // When full, the oldest element is dropped first: capacity 3 holding a, b, c becomes b, c,
        // d after adding d. Only this method checks the capacity.
        if (size() == capacity)
            remove();
        return super.add(e);
    }
    
    int getCapacity() { return capacity; }
    
    /**
     * Constructor of FIFOList class.
     * @param c capacity of the list
     * @throws Exception if the capacity is less than 1
     */
    FIFOList(int c) throws Exception
    {
        if (c < 1)
            throw new Exception("Invalid list capacity.");
        capacity = c;
    }
    
    private int capacity;
}
