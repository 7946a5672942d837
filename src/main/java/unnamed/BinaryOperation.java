/*
 * A function of two untyped arguments that returns one untyped result.
 */
package unnamed;

public interface BinaryOperation extends Function {
    Object invoke(Object first, Object second);
}
