/*
 * Represents a byte string spread over several byte arrays without copying them. For each of the s
 * segments, directory holds first the running end offset in the logical string, then at index s +
 * i the index where that segment's bytes begin inside its array. The size is the last end offset.
 * Byte access, range comparison, hashing, digesting and writing to a buffer walk the segments in
 * place, while hex, base64, toString and uppercasing first flatten everything into one array.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

public final class SegmentedByteString extends ByteString {
    public final transient int[] directory;
    public final transient byte[][] segments;

    public SegmentedByteString(byte[][] segments, int[] directory) {
        // The parent holds empty data; the bytes are reached only through segments and directory.
        super(ByteString.EMPTY.getData());
        this.segments = segments;
        this.directory = directory;
    }

    public final int[] getDirectory() {
        return this.directory;
    }

    public final byte[][] getSegments() {
        return this.segments;
    }

    /**
     * Copies all bytes into one plain ByteString, which the text conversions below rely on.
     */
    public final ByteString asByteString() {
        return new ByteString(flatten());
    }

    @Override
    public String base64() {
        return asByteString().base64();
    }

    @Override
    public ByteString digest(String algorithm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            int s = getSegments().length;
            int pos = 0;
            for (int i = 0; i < s; i++) {
                // Here segmentSize is read from the second half of the directory: it is the start
                // index inside segment i, and the span length is the growth of the running offset.
                int segmentSize = getDirectory()[s + i];
                int nextSegmentOffset = getDirectory()[i];
                messageDigest.update(getSegments()[i], segmentSize, nextSegmentOffset - pos);
                pos = nextSegmentOffset;
            }
            byte[] digestBytes = messageDigest.digest();
            Objects.requireNonNull(digestBytes);
            return new ByteString(digestBytes);
        } catch (NoSuchAlgorithmException e) {
            // sneakyThrow lets the checked exception escape without a throws clause.
            throw sneakyThrow(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ByteString) {
            ByteString other = (ByteString) obj;
            // Works against plain and segmented strings alike, because rangeEquals compares
            // segment by segment.
            if (other.size() == size() && rangeEquals(0, other, 0, size())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getSize$okio() {
        return getDirectory()[getSegments().length - 1];
    }

    @Override
    public int hashCode() {
        int cachedHashCode = getCachedHashCode();
        // Zero marks a hash not yet computed, so content whose hash really is 0 is recomputed on
        // every call.
        if (cachedHashCode != 0) {
            return cachedHashCode;
        }
        int s = getSegments().length;
        int pos = 0;
        int h = 1;
        for (int i = 0; i < s; i++) {
            int segmentSize = getDirectory()[s + i];
            int nextSegmentOffset = getDirectory()[i];
            byte[] segment = getSegments()[i];
            int segmentLimit = (nextSegmentOffset - pos) + segmentSize;
            for (int j = segmentSize; j < segmentLimit; j++) {
                // This is the same formula as Arrays.hashCode over the flattened bytes, so equal
                // content hashes equally however it is split into segments.
                h = (h * 31) + segment[j];
            }
            pos = nextSegmentOffset;
        }
        setCachedHashCode(h);
        return h;
    }

    @Override
    public String hex() {
        return asByteString().hex();
    }

    @Override
    public byte[] toByteArray() {
        return flatten();
    }

    /**
     * Example: segment A uses 3 bytes from index 4 and segment B uses 5 bytes from index 0, giving
     * directory [3, 8, 4, 0] and size 8; getByte(5) finds segment 1, offset 3 and start 0, and
     * reads B[2].
     */
    @Override
    public byte getByte(int pos) {
        // Rejects any pos outside 0 to size - 1 before the lookup.
        Util.checkOffsetAndCount(getDirectory()[getSegments().length - 1], pos, 1L);
        int segment = SegmentLookup.segment(this, pos);
        int segmentOffset = segment == 0 ? 0 : getDirectory()[segment - 1];
        int segmentSize = getDirectory()[getSegments().length + segment];
        return getSegments()[segment][(pos - segmentOffset) + segmentSize];
    }

    @Override
    public boolean rangeEquals(int pos, ByteString other, int otherOffset, int byteCount) {
        // Returns false when the range starts below zero or runs past this string's end.
        if (pos >= 0 && pos <= size() - byteCount) {
            int limit = pos + byteCount;
            int s = SegmentLookup.segment(this, pos);
            while (pos < limit) {
                int segmentOffset = s == 0 ? 0 : getDirectory()[s - 1];
                int segmentSize = getDirectory()[s] - segmentOffset;
                int segmentPos = getDirectory()[getSegments().length + s];
                // Each chunk ends at the segment's end or at the range's end, whichever comes
                // first, and other is compared chunk by chunk starting at otherOffset.
                int scanLimit = Math.min(limit, segmentSize + segmentOffset);
                int scanOffset = segmentPos + (pos - segmentOffset);
                if (!other.rangeEquals(otherOffset, getSegments()[s], scanOffset, scanLimit - pos)) {
                    return false;
                }
                otherOffset += scanLimit - pos;
                pos = scanLimit;
                s++;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean rangeEquals(int pos, byte[] other, int otherOffset, int byteCount) {
        // Also requires the range to fit inside other.
        if (pos >= 0 && pos <= size() - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount) {
            int limit = pos + byteCount;
            int s = SegmentLookup.segment(this, pos);
            while (pos < limit) {
                int segmentOffset = s == 0 ? 0 : getDirectory()[s - 1];
                int segmentSize = getDirectory()[s] - segmentOffset;
                int segmentPos = getDirectory()[getSegments().length + s];
                int scanLimit = Math.min(limit, segmentSize + segmentOffset);
                int scanOffset = segmentPos + (pos - segmentOffset);
                if (!Util.arrayRangeEquals(getSegments()[s], scanOffset, other, otherOffset, scanLimit - pos)) {
                    return false;
                }
                otherOffset += scanLimit - pos;
                pos = scanLimit;
                s++;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return asByteString().toString();
    }

    @Override
    public ByteString toAsciiUppercase() {
        return asByteString().toAsciiUppercase();
    }

    @Override
    public byte[] flatten() {
        byte[] result = new byte[size()];
        int s = getSegments().length;
        int pos = 0;
        int resultPos = 0;
        for (int i = 0; i < s; i++) {
            int segmentSize = getDirectory()[s + i];
            int nextSegmentOffset = getDirectory()[i];
            byte[] segment = getSegments()[i];
            int length = nextSegmentOffset - pos;
            // Copies each segment's used span into result at resultPos, which then advances by
            // that span's length.
            ArrayCopy.copy(segment, result, resultPos, segmentSize, segmentSize + length);
            resultPos += length;
            pos = nextSegmentOffset;
        }
        return result;
    }

    @Override
    public void writeTo(Buffer buffer, int offset, int byteCount) {
        // Callers must pass a range inside this string, because it is not checked here.
        int limit = offset + byteCount;
        int s = SegmentLookup.segment(this, offset);
        while (offset < limit) {
            int segmentOffset = s == 0 ? 0 : getDirectory()[s - 1];
            int segmentSize = getDirectory()[s] - segmentOffset;
            int segmentPos = getDirectory()[getSegments().length + s];
            int segmentLimit = Math.min(limit, segmentSize + segmentOffset);
            int byteCountInSegment = segmentLimit - offset;
            int segmentStart = segmentPos + (offset - segmentOffset);
            // Shares the segment's bytes instead of copying them
            Segment segment = new Segment(getSegments()[s], segmentStart, segmentStart + byteCountInSegment, true, false);
            Segment head = buffer.head;
            // The buffer's segments form a circular list. When the buffer is empty, the first
            // segment links to itself and becomes head; later ones are pushed after the tail,
            // head.prev.
            if (head == null) {
                segment.prev = segment;
                segment.next = segment;
                buffer.head = segment;
            } else {
                Segment tail = head.prev;
                tail.push(segment);
            }
            offset += byteCountInSegment;
            s++;
        }
        // The buffer's size grows once, by the whole byteCount, after every segment is linked.
        buffer.setSize(buffer.size() + byteCount);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception is thrown as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
