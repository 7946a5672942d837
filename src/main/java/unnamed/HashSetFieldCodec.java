/*
 * Adapts the dt base to HashSet values. a() makes an empty set, n adds each element and ignores
 * its position, b reports the size, and k and l convert between Set and HashSet. The descriptor
 * wraps the element codec's descriptor in an m61 once, at construction.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class HashSetFieldCodec extends dt {
	public final l03 descriptor;

    public int getSize(HashSet set) {
        return set.size();
    }

    @Override
    public int b(Object obj) {
        return this.getSize((HashSet)obj);
    }

    public void clearItems(HashSet set, int size) {
        // Nothing to do for a HashSet
    }

    @Override
    public void c(Object instance, int size) {
        this.clearItems((HashSet)instance, size);
    }

    public HashSetFieldCodec(kn1 elementCodec) {
        super(elementCodec);
        this.descriptor = new m61(elementCodec.getDescriptor());
    }

    @Override
    public l03 getDescriptor() {
        return this.descriptor;
    }

    @Override
    public HashSet a() {
        return new HashSet();
    }

    @Override
    public Object k(Object obj) {
        return this.copyToHashSet((Set)obj);
    }

    public void addItem(HashSet set, int position, Object element) {
        // Duplicates are absorbed by the set, so the final size can be smaller than the number of
        // n calls.
        set.add(element);
    }

    @Override
    public void n(Object instance, int position, Object element) {
        this.addItem((HashSet)instance, position, element);
    }

    public Set asSet(HashSet set) {
        return set;
    }

    @Override
    public Object l(Object obj) {
        return this.asSet((HashSet)obj);
    }

    public HashSet copyToHashSet(Set set) {
        // An existing HashSet is returned as is, without a copy; any other Set, such as a TreeSet,
        // is copied into a new HashSet, and a null set makes the HashSet constructor throw.
        HashSet hashSet = set instanceof HashSet ? (HashSet)set : null;
        return hashSet == null ? new HashSet(set) : hashSet;
    }
}
