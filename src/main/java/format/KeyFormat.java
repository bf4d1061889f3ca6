/*
 * A feature's composite key: key, scope and version joined by colons.
 */
package format;

public final class KeyFormat {
    private KeyFormat() {}

    public static StringBuilder build(String key, String scope, int version) {
        return new StringBuilder(key).append(':').append(scope).append(':').append(version);
    }
}
