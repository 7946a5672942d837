/*
 * A Holder whose base state comes from HolderFactory.create() at construction.
 */
package unnamed;

public final class ByteHolder extends HolderBase implements Holder {
    public ByteHolder(byte[] data) {
        super(HolderFactory.create());
    }
}
