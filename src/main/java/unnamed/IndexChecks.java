/*
 * Throws IndexOutOfBoundsException with a message made of the prefix, the index and then the
 * object.
 */
package unnamed;

public final class IndexChecks
{
    public static void throwIndexError(String s, int i, Object obj)
    {
        throw new IndexOutOfBoundsException((new StringBuilder(s)).append(i).append(obj).toString());
    }
}
