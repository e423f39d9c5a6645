/*
 * Computes one value per get() call, chosen by mode: a platform-level and system-property check, a
 * random token, a new DefaultInstance, a parsed vendor property, or a class lookup; any other mode
 * throws IllegalStateException.
 */
package unnamed;

import android.os.Build;
import android.util.Base64;

import java.util.Objects;

public final class AudioFeatureProbe implements ValueSupplier {

    // Selects which value get() produces.
    public final int mode;

    public AudioFeatureProbe(int mode) {
        this.mode = mode;
    }

    @Override // unnamed.ValueSupplier
    public final Object get() {
        switch (this.mode) {
            case 0:
                return Boolean.valueOf(Build.VERSION.SDK_INT > 37 && Objects.equals(PropertyReader.read("persist.audio.compressed_offload_implicit_aac"), "false"));
            case 1:
                byte[] bytes = new byte[12];
                RandomSource.random.nextBytes(bytes);
                // Flags 10 combine URL_SAFE and NO_WRAP, so the 12 random bytes become a
                // 16-character string with no padding or line break.
                return Base64.encodeToString(bytes, 10);
            case 2:
                return new DefaultInstance();
            case 3:
                String vendorProperty = PropertyReader.read("ro.vendor.api_level");
                // A missing property becomes the empty string, so Closer.parse never receives
                // null.
                if (vendorProperty == null) {
                    vendorProperty = "";
                }
                return Closer.parse(vendorProperty);
            case 4:
                try {
                    return Class.forName("androidx.media3.effect.DefaultVideoFrameProcessor$Factory$Builder");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            default:
                throw new IllegalStateException();
        }
    }
}
