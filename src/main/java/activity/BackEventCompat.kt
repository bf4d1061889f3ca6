/*
 * A step of a back gesture: how far it has gone (0 to 1) and from which screen edge.
 */
package activity

import android.os.Build
import android.window.BackEvent
import androidx.annotation.RequiresApi

class BackEventCompat(val progress: Float, val swipeEdge: Int) {
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    constructor(backEvent: BackEvent) : this(backEvent.progress, backEvent.swipeEdge)
}
