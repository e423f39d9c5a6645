/*
 * Supplies an Android Bundle through a single getter for callers to read.
 */
package unnamed;

import android.os.Bundle;

public interface BundleProvider {
   Bundle getBundle();
}
