/*
 * Checked exception with a numeric error code and an optional JSON detail, which is either derived
 * from a mask or passed in directly.
 */
package unnamed;

import kotlinx.serialization.json.JsonElement;

public final class ApiException extends Exception {
    public final int code;
    public final JsonElement detail;

    // The code is -32601 unless bit 2 of the mask is set
    public ApiException(String message, int mask) {
        super(message);
        // Worked values: mask 2 or 3 gives code 0, and mask 0 or 1 gives -32601.
        int resolvedCode = (mask & 2) != 0 ? 0 : -32601;
        this.code = resolvedCode;
        this.detail = null;
    }

    public ApiException(int code, String message, JsonElement detail) {
        super(message);
        this.code = code;
        this.detail = detail;
    }
}
