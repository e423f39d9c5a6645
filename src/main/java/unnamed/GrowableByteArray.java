package unnamed;

import java.util.Arrays;

public final class GrowableByteArray extends ArrayBuilder {
    public byte[] buffer;
    public int count;

    @Override
    public final Object toByteArray() {
        // The returned copy is trimmed to count, and later writes to buffer don't change it.
        return Arrays.copyOf(this.buffer, this.count);
    }

    @Override
    public final void ensureCapacity(int i) {
        byte[] bArr = this.buffer;
        if (bArr.length < i) {
            // Grows to the larger of the request and double the current length. A 10-byte buffer
            // asked for 15 becomes 20; asked for 25, it becomes 25.
            int length = bArr.length * 2;
            if (i < length) {
                i = length;
            }
            this.buffer = Arrays.copyOf(bArr, i);
        }
    }

    @Override
    public final int size() {
        return this.count;
    }
}
