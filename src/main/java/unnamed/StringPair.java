/*
 * An abstract pair of two strings; of() returns a StringPairImpl built from both values in order.
 */
package unnamed;

public abstract class StringPair
{
    public static StringPair of(String first, String second)
    {
        return new StringPairImpl(first, second);
    }

    public abstract String getFirst();

    public abstract String getSecond();
}
