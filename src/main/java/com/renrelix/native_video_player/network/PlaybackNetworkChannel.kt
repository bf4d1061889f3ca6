/*
 * Bridges a Flutter method channel to a store of network settings: each read, write or clear runs
 * on one background thread, and its reply is sent back on the main looper. onMethodCall parks each
 * call's Result in pending under a fresh id. The worker posts the outcome back, and deliverResult
 * takes that Result out by the same id. Once close runs, new calls get the detached error, every
 * parked Result is failed once, and late deliveries are dropped.
 */
package com.renrelix.native_video_player.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.LinkedHashMap
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

internal class PlaybackNetworkChannel(
    context: Context,
    messenger: BinaryMessenger,
) : MethodChannel.MethodCallHandler,
    AutoCloseable {
    private val appContext = context.applicationContext
    private val main = Handler(Looper.getMainLooper())
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * Created lazily on first use, and only the worker-run actions touch it, so construction
     * happens on the worker thread.
     */
    private val store by lazy { SecurePlaybackNetworkStore(appContext) }
    private val channel = MethodChannel(messenger, "zuno/playback_network")
    /**
     * Results still waiting for an answer, keyed by id. An entry is removed exactly once, either
     * by deliverResult, by the rejection path or by close.
     */
    private val pending = LinkedHashMap<Long, MethodChannel.Result>()
    private var nextId = 0L
    /**
     * Volatile because the worker thread reads it in runOnWorker, while close sets it elsewhere.
     */
    @Volatile private var closed = false

    init {
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        if (closed) {
            result.error(
                "network_storage_detached",
                "Réglages réseau indisponibles.",
                null,
            )
            return
        }
        // Each accepted method becomes a no-argument lambda that runs later on the worker. Invalid
        // arguments and unknown methods are answered at once and return without registering an id.
        val action: () -> Any? = when (call.method) {
            "readSettings" -> ::readStore
            "writeSettings" -> {
                // Requires a map argument holding a String under "json". A missing key, a non-map
                // argument or a non-string value all give "network_settings_invalid".
                val json =
                    (call.arguments as? Map<*, *>)?.get("json") as? String ?: run {
                        result.error(
                            "network_settings_invalid",
                            "Réglages réseau invalides.",
                            null,
                        )
                        return
                    }
                ({ writeStore(json) })
            }
            "clearSettings" -> ::clearStore
            else -> {
                result.notImplemented()
                return
            }
        }
        // Pre-increment, so the first id is 1. The entry is stored before submission so the posted
        // delivery can always find it.
        val id = ++nextId
        pending[id] = result
        try {
            worker.execute { runOnWorker(id, action) }
        } catch (_: RejectedExecutionException) {
            // execute rejects tasks after shutdownNow. The entry is removed and failed here so the
            // Result is still answered.
            pending.remove(id)?.error(
                "network_storage_detached",
                "Réglages réseau indisponibles.",
                null,
            )
        }
    }

    override fun close() {
        closed = true
        channel.setMethodCallHandler(null)
        // shutdownNow drops queued tasks and interrupts the running one. Their Results are still
        // in pending and are failed below.
        worker.shutdownNow()
        // Copy then clear, so each Result is answered only here. A deliverResult posted later
        // finds no entry.
        val results = pending.values.toList()
        pending.clear()
        for (result in results) {
            // A throwing reply must not stop the remaining Results from being failed.
            try {
                result.error(
                    "network_storage_detached",
                    "Réglages réseau indisponibles.",
                    null,
                )
            } catch (_: RuntimeException) {
                // Erreur de livraison ignorée.
            }
        }
    }

    private fun runOnWorker(
        id: Long,
        action: () -> Any?,
    ) {
        var value: Any? = null
        var errorCode: String? = null
        try {
            // Skips the store work if close ran after submission; the reply is then dropped in
            // deliverResult.
            if (!closed) value = action()
        } catch (failure: SecurePlaybackNetworkStore.Failure) {
            errorCode = failure.code
        } catch (_: Exception) {
            errorCode = "network_storage_unavailable"
        }
        // Hops back to the main looper, where Flutter expects Result replies.
        main.post { deliverResult(id, errorCode, value) }
    }

    private fun deliverResult(
        id: Long,
        errorCode: String?,
        value: Any?,
    ) {
        // A missing id means close already answered this call, so returning avoids a second reply.
        val result = pending.remove(id) ?: return
        if (closed) return
        try {
            if (errorCode == null) {
                result.success(value)
            } else {
                result.error(errorCode, "Réglages réseau indisponibles.", null)
            }
        } catch (_: RuntimeException) {
            // Erreur de livraison ignorée.
        }
    }

    private fun readStore(): Any? = store.read()

    /**
     * Write and clear return null, so Flutter receives success(null).
     */
    private fun writeStore(json: String): Any? {
        store.write(json)
        return null
    }

    private fun clearStore(): Any? {
        store.clear()
        return null
    }
}
