/*
 * Wraps another descriptor to describe the nullable form of the same type. It reports itself
 * nullable and appends "?" to the serial name and text form. Element names, indices, kinds,
 * annotations and child descriptors all come from the wrapped descriptor. The serial name and
 * cached names are computed once, in the constructor, so later reads do not go back to the wrapped
 * descriptor.
 */
package unnamed;

import java.util.List;
import java.util.Set;

public final class NullableSerialDescriptor implements ReadContext, SerialDescriptorLike {
    public final ReadContext delegate;
    public final String serialName;
    public final Set cachedNames;

    public NullableSerialDescriptor(ReadContext delegate) {
        this.delegate = delegate;
        this.serialName = getDelegate().getSerialName() + "?";
        this.cachedNames = SerialNames.of(getDelegate());
    }

    @Override
    public Set getCachedNames() {
        return this.cachedNames;
    }

    @Override
    public boolean isNullable() {
        // Always true, whatever the wrapped descriptor reports.
        return true;
    }

    @Override
    public int getElementIndex(String name) {
        return getDelegate().getElementIndex(name);
    }

    @Override
    public SerialKind getKind() {
        return getDelegate().getKind();
    }

    @Override
    public int getElementsCount() {
        return getDelegate().getElementsCount();
    }

    public final ReadContext getDelegate() {
        return this.delegate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only another nullable wrapper can be equal, and a bare descriptor never equals its own
        // wrapper.
        return (obj instanceof NullableSerialDescriptor) && Intrinsics.areEqual(getDelegate(), ((NullableSerialDescriptor) obj).getDelegate());
    }

    @Override
    public String getElementName(int index) {
        return getDelegate().getElementName(index);
    }

    @Override
    public List getElementAnnotations(int index) {
        return getDelegate().getElementAnnotations(index);
    }

    @Override
    public List getAnnotations() {
        return getDelegate().getAnnotations();
    }

    @Override
    public ReadContext getElementDescriptor(int index) {
        return getDelegate().getElementDescriptor(index);
    }

    @Override
    public int hashCode() {
        // Scaling by 31 keeps the wrapper's hash apart from the wrapped one's in nearly all cases;
        // a wrapped hash of 2 gives 62.
        return getDelegate().hashCode() * 31;
    }

    @Override
    public String toString() {
        return getDelegate() + "?";
    }

    @Override
    public String getSerialName() {
        return this.serialName;
    }

    @Override
    public boolean isInline() {
        return getDelegate().isInline();
    }

    @Override
    public boolean isElementOptional(int index) {
        return getDelegate().isElementOptional(index);
    }
}
