/*
 * An immutable set that holds its elements twice. The array elements serves copying, iteration and
 * the list view, and only its first size slots are read. The open-addressed hash table is used
 * only by contains. The hash code is passed in already computed, so hashCode is constant-time and
 * hasFastHashCode reports true. The constructor does no checks, so the caller must pass a table
 * that matches elements, a mask that covers the table and the matching hash code.
 */
package unnamed;

import java.util.Iterator;

public final class HashedImmutableSet extends ImmutableSetBase
{
    public static final Object[] EMPTY_ARRAY;
    public static final HashedImmutableSet EMPTY;
    public final transient Object[] elements;
    public final transient int hashCodeValue;
    /**
     * Each probe index is ANDed with mask, so every value from 0 through mask must be a valid
     * index into table.
     */
    public final transient int mask;
    public final transient int size;
    public final transient Object[] table;

    public HashedImmutableSet(Object[] elements, int hashCodeValue, Object[] table, int mask, int size)
    {
        this.elements = elements;
        this.hashCodeValue = hashCodeValue;
        this.table = table;
        this.mask = mask;
        this.size = size;
    }

    @Override
    public final Object[] rawArray()
    {
        return this.elements;
    }

    @Override
    public final int rawArrayStart()
    {
        return 0;
    }

    @Override
    public final int rawArrayEnd()
    {
        return this.size;
    }

    @Override
    public final boolean contains(Object obj)
    {
        // A null argument returns false without probing, so null is never reported as present.
        if (obj != null)
        {
            Object[] hashTable = this.table;
            // An empty table, as in EMPTY, skips probing, because any index into a zero-length
            // array would throw.
            if (hashTable.length != 0)
            {
                int index = HashSpreader.spread(obj.hashCode());

                // Linear probing until an empty slot or a match is found.
                while (true)
                {
                    // The loop stops only at a null slot or an equal element, so the table must
                    // keep at least one null slot; otherwise a search for a missing element never
                    // ends. Example: with mask 7 and spread hash 13 the search starts at slot 5,
                    // then probes 6 and 7, and wraps to slot 0.
                    index &= this.mask;
                    Object entry = hashTable[index];
                    if (entry == null)
                    {
                        break;
                    }

                    if (entry.equals(obj))
                    {
                        return true;
                    }

                    ++index;
                }
            }
        }

        return false;
    }

    @Override
    public final int copyInto(Object[] dest, int offset)
    {
        Object[] source = this.elements;
        int count = this.size;
        System.arraycopy(source, 0, dest, offset, count);
        // Returns the next free position in dest: offset 2 with size 3 fills dest[2] through
        // dest[4] and returns 5.
        return offset + this.size;
    }

    @Override
    public final ReadOnlyListIterator readOnlyIterator()
    {
        return this.asList().listIterator(0);
    }

    @Override
    public final boolean hasFastHashCode()
    {
        return true;
    }

    @Override
    public final int hashCode()
    {
        return this.hashCodeValue;
    }

    @Override
    public final Iterator iterator()
    {
        return this.asList().listIterator(0);
    }

    @Override
    public final ImmutableListBase createList()
    {
        return ImmutableListBase.fromArray(this.elements, this.size);
    }

    @Override
    public final int size()
    {
        return this.size;
    }

    static
    {
        Object[] empty = new Object[0];
        EMPTY_ARRAY = empty;
        // EMPTY uses one zero-length array as both elements and table, with size and mask 0, so
        // contains returns false through the length check.
        EMPTY = new HashedImmutableSet(empty, 0, empty, 0, 0);
    }
}
