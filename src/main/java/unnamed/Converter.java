/*
 * Converts a given object through apply and yields a value with no input through produce.
 */
package unnamed;

public interface Converter {
    Object apply(Object obj);

    Object produce();
}
