/*
 * Hears the prewarm service's answer to a prewarm request.
 */
package playcore;

import android.os.Bundle;

public interface PrewarmListener {
    void onPrewarmed(Bundle answer);
}
