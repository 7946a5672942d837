/*
 * Throws an unchecked RuntimeException that carries the given message.
 */
package unnamed;

public final class Errors {

    public static void fail(String message) {
        throw new RuntimeException(message);
    }

}
