/*
 * Byte buffer for a kotlinx.serialization array builder: count bytes are in use, and build returns
 * a copy trimmed to count.
 */
package unnamed;

import java.util.Arrays;
import kotlinx.serialization.internal.PrimitiveArrayBuilder;

public final class GrowableByteArray extends PrimitiveArrayBuilder {
    public byte[] buffer;
    public int count;

    @Override
    public final Object build$kotlinx_serialization_core() {
        return Arrays.copyOf(this.buffer, this.count);
    }

    @Override
    public final void ensureCapacity$kotlinx_serialization_core(int i) {
        byte[] bArr = this.buffer;
        // Grows to the larger of the request and double the length: length 8 asked for 10 gives
        // 16, asked for 20 gives 20.
        if (bArr.length < i) {
            int length = bArr.length * 2;
            if (i < length) {
                i = length;
            }
            this.buffer = Arrays.copyOf(bArr, i);
        }
    }

    @Override
    public final int getPosition$kotlinx_serialization_core() {
        return this.count;
    }
}
