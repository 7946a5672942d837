/*
 * Static state shared by every caller. computeTotal records four of its arguments as seeds, clears
 * tag and detail, stores the sum of all 23 arguments in total and clears the pending flags.
 * flagIfFarApart can then set tag and detail, and the tag checks and describeDetail read them. A
 * tag set before computeTotal is lost, because computeTotal resets tag to the empty string. No
 * field is synchronized.
 */
package unnamed;

public abstract class SessionState
{
    public static String tag = "";
    public static String detail = "";
    public static boolean clearPending = false;
    public static boolean resetPending = false;
    public static int seed1;
    public static int seed2;
    public static int seed3;
    public static int seed4;
    public static int total;

    public static int hash(final int val)
    {
        final short s1 = 1451;
        final short s2 = 457;
        // Java's % keeps the sign of the dividend, and val * 1451 can wrap. Example: val 1 gives
        // 1451 % 457 = 80, and 80 ^ 0x01C3 = 403.
        return (val * s1 % s2) ^ 0x01C3;
    }

    public static String getTag()
    {
        return tag;
    }

    public static boolean flagIfFarApart(final int a, final int b)
    {
        // The subtraction can wrap: a = Integer.MIN_VALUE and b = 1 gives Integer.MAX_VALUE, which
        // counts as far apart.
        if (Math.abs(a - b) > 100)
        {
            tag = "_27";
            // The detail records both numbers joined by an underscore, for example "150_20".
            detail = a + "_" + b;
            return true;
        }
        else
        {
            return false;
        }
    }

    public static String describeDetail()
    {
        // Empty detail gives an empty string; otherwise the detail is prefixed with two
        // underscores, for example "__150_20".
        if ("".equals(detail))
        {
            return "";
        }
        else
        {
            return "__" + detail;
        }
    }

    public static boolean isRetryableTag()
    {
        // "_27", the tag set by flagIfFarApart, passes this check but is absent from isKnownTag's
        // list.
        if (
            "_07".equals(tag) ||
                "_08".equals(tag) ||
                "_13".equals(tag) ||
                "_14".equals(tag) ||
                "_27".equals(tag)
        )
        {
            return true;
        }
        return false;
    }

    public static boolean isKnownTag()
    {
        if (
            "_01".equals(tag) ||
                "_02".equals(tag) ||
                "_03".equals(tag) ||
                "_04".equals(tag) ||
                "_05".equals(tag) ||
                "_06".equals(tag) ||
                "_07".equals(tag) ||
                "_08".equals(tag) ||
                "_09".equals(tag) ||
                "_10".equals(tag) ||
                "_11".equals(tag) ||
                "_12".equals(tag) ||
                "_13".equals(tag) ||
                "_14".equals(tag) ||
                "_15".equals(tag) ||
                "_16".equals(tag) ||
                "_17".equals(tag) ||
                "_18".equals(tag) ||
                "_19".equals(tag) ||
                "_20".equals(tag) ||
                "_24".equals(tag) ||
                "_25".equals(tag)
        )
        {
            return true;
        }
        return false;
    }

    public static boolean isTotalLarge()
    {
        final int limit = 56348912;
        // A total equal to the limit counts as not large; only a strictly greater total returns
        // true.
        if (total <= limit)
        {
            return false;
        }
        return true;
    }

    public static void reset()
    {
        clearPending = false;
        resetPending = false;
    }

    public static int computeTotal(final int a1, final int a2, final int a3, final int a4, final int a5, final int a6, final int a7, final int a8, final int a9, final int a10, final int a11, final int a12, final int a13, final int a14, final int a15, final int a16, final int a17, final int a18, final int a19, final int a20, final int a21, final int a22, final int a23)
    {
        seed1 = a3;
        seed2 = a8;
        seed3 = a13;
        seed4 = a19;
        tag = "";
        detail = "";
        final int sum = a1 + a2 + a3;
        // The sum is plain int addition, so a large total wraps around and can come out negative.
        total = sum + a4 + a5 + a6 + a7 + a8 + a9 + a10 + a11 + a12 + a13 + a14 + a15 + a16 + a17 + a18 + a19 + a20 + a21 + a22 + a23;
        // Both flags end up false whether or not this branch runs, so a pending request never
        // outlives a computeTotal call.
        if (resetPending || clearPending)
        {
            reset();
        }
        return total;
    }
}
