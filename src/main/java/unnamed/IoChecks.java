/*
 * Builds an IOException message of the form "prefix, first object, to, second object" and throws
 * it without a throws clause.
 */
package unnamed;

import java.io.IOException;

public final class IoChecks
{
    public static void throwIoError(String s, Object obj, Object obj1)
    {
        try
        {
            throw new IOException((new StringBuilder(s)).append(obj).append(" to ").append(obj1).toString());
        }
        catch (Throwable thrown)
        {
            // sneakyThrow rethrows the same IOException and never returns; the outer throw only
            // ends the statement.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
