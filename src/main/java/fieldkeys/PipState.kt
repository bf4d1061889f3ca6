/*
 * Shared between MainActivity's field_keys channel and its key dispatch: while `active`, D-pad
 * keys are sent to Dart on `channel` as `move` calls.
 */
package fieldkeys

import io.flutter.plugin.common.MethodChannel

object PipState {
    var channel: MethodChannel? = null

    @Volatile
    var active = false
}
