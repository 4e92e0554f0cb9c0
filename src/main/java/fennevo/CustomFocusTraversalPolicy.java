package fennevo;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Vector;

/**
 * Focus policy that cycles through a fixed list, wrapping at both ends and skipping hidden or
 * disabled components. At most the n-1 other entries are tried; null is returned if none
 * qualifies.
 */
class CustomFocusTraversalPolicy extends FocusTraversalPolicy
{
    // constructor of CustomFocusTraversalPolicy class
    public CustomFocusTraversalPolicy(Vector<Component> order)
    {
        // Copied, so later changes to the caller's vector leave the traversal order unchanged.
        this.order = new Vector<>(order.size());
        this.order.addAll(order);
    }

    // method returns the next component in focus traversal cycle relative to defined component
    @Override
    public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
    {
        // get number of components in original component vector
        int noOfComponents = order.size();

        // define variable "modifier" to denote gap between "aComponent" and the next component to be returned;
        // +modifier means moving up towards end of vector, -modifier means moving down towards beginning of vector
        int modifier = -1;

        // candidate component
        Component c;

        // this cycle finds the next component in chain and returns it if suitable
        do
        {
            // modify the modifier
            modifier++;
            // stop when all other components have been checked
            if (modifier > noOfComponents - 1 - 1)
                return null;
            // get candidate component
            c = order.get( (order.indexOf(aComponent) + 1 + modifier) %
                                          noOfComponents );
        }
        // check if candidate, before being returned, is visible and enabled
        while (!c.isVisible() || !c.isEnabled());

        // return selected component
        return c;
    }

    // method returns the previous component in focus traversal cycle relative to defined component
    @Override
    public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
    {
        // get number of components in original component vector
        int noOfComponents = order.size();

        // define variable "modifier" to denote gap between "aComponent" and the next component to be returned;
        // +modifier means moving up towards end of vector, -modifier means moving down towards beginning of vector
        int modifier = 1;

        // candidate component
        Component c;

        // this cycle finds the previous component in chain and returns it if suitable
        do
        {
            // modify the modifier
            modifier--;
            // stop when all other components have been checked
            if (modifier < -(noOfComponents - 1) + 1)
                return null;
            // get candidate component
            int idx = (order.indexOf(aComponent) - 1 + modifier) % order.size();
            // Java's % keeps the sign of the dividend, so a negative index is wrapped by adding
            // the size; from index 0 in a list of 4, -1 becomes 3.
            if (idx < 0)
                idx = order.size() + idx;
            c = order.get(idx);
        }
        // check if candidate, before being returned, is visible and enabled
        while (!c.isVisible() || !c.isEnabled());

        // return selected component
        return c;
    }

    // method returns first component in focus traversal that should be
    // focused on when the given container (root i.e. jFrame) receives focus
    @Override
    public Component getDefaultComponent(Container focusCycleRoot)
    {
        // Returns the first entry even when it is hidden or disabled; an empty order makes this
        // throw.
        return order.get(0);
    }

    // method returns last component in focus traversal cycle
    @Override
    public Component getLastComponent(Container focusCycleRoot)
    {
        // lastElement throws on an empty order.
        return order.lastElement();
    }

    // method returns first component in focus traversal cycle
    @Override
    public Component getFirstComponent(Container focusCycleRoot)
    {
        return order.get(0);
    }
    
    // vector representing the order of components in focus traversal cycle
    private Vector<Component> order;

}
