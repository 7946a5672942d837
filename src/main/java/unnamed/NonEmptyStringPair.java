/*
 * Pairs a key with a tag, rejecting null or empty strings for either at construction.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

public final class NonEmptyStringPair extends PairBase {
    public final String tag;

    public NonEmptyStringPair(String key, String tag) {
        this.key = Preconditions.checkNotEmpty(key);
        this.tag = Preconditions.checkNotEmpty(tag);
    }
}
