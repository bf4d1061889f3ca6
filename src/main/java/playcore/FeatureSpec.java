/*
 * A feature to prewarm: its key, scope, version and extras.
 */
package playcore;

import android.os.Bundle;

public final class FeatureSpec {
    public final String key;
    public final String scope;
    public final int version;
    public final Bundle extras;

    public FeatureSpec(String key, String scope, int version, Bundle extras) {
        this.key = key;
        this.scope = scope;
        this.version = version;
        this.extras = extras;
    }
}
