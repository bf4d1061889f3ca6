/*
 * Hosts the Flutter UI and bridges it to Android for picture-in-picture, remote-control keys and
 * optional video editing. configureFlutterEngine sets up three things: the video plugins, an
 * edition handler when the manifest asks for one, and two method channels. The pip channel lets
 * Dart report playback, aspect ratio and PiP requests. The field_keys channel is stored in the
 * shared PipState so dispatchKeyEvent can push D-pad moves to Dart. Lifecycle callbacks keep
 * `visible` and `playbackActive` current, forward foreground changes to AppForeground and send
 * each PiP/visibility change to Dart. cleanUpFlutterEngine undoes all of this when the engine goes
 * away.
 */
package com.example.tv_king

import android.app.PictureInPictureParams
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import android.util.Rational
import android.view.KeyEvent

import app.export.EditionChannelHandler

import com.renrelix.native_video_player.logic.AppForeground

import video.FirstFrameListener
import video.VideoPlugins

import fieldkeys.PipState

import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlin.math.roundToInt

/**
 * Activité unique Flutter. Possède le canal `com.sevenmotion.zuno/field_keys`
 * qui relaie les touches de télécommande vers Dart, ainsi que le canal PiP.
 */
class MainActivity : FlutterFragmentActivity() {

    /**
     * Null unless the manifest carries the EDITION metadata key; cleared by cleanUpFlutterEngine,
     * after which permission results are ignored.
     */
    private var editionHandler: EditionChannelHandler? = null
    /**
     * Null before configureFlutterEngine and after cleanUpFlutterEngine, so notifyPipStateChanged
     * is then a no-op.
     */
    private var pipChannel: MethodChannel? = null

    /** Une lecture vidéo est en cours (true) — l’app peut passer en PiP. */
    private var playbackActive = false

    /** L’activité est visible à l’écran. */
    private var visible = false

    /** Ratio courant du média : la PiP garde les dimensions de la source. */
    private var aspectRatio = Rational(16, 9)

    /** Le moteur Flutter a affiché sa première frame UI. */
    internal var flutterReady = false

    /**
     * Donne le focus à la FlutterView quand la fenêtre a le focus et qu’aucune
     * vue ne l’a encore. N'agit que si `flutterReady` est vrai.
     */
    internal fun requestFlutterFocus() {
        // Focus is only handed over while the Flutter UI is shown full-size and idle; during
        // playback or PiP the current focus is left alone.
        if (!flutterReady || !hasWindowFocus() || playbackActive || isInPipMode) return
        // Never steals focus from a view that already holds it, and never touches a finishing or
        // destroyed activity.
        if (currentFocus != null || isFinishing || isDestroyed) return
        val flutterViewId = FlutterFragment.FLUTTER_VIEW_ID
        val flutterView = findViewById<FlutterView>(flutterViewId) ?: return
        if (!flutterView.isAttachedToWindow || !flutterView.isShown) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById<FlutterView>(flutterViewId)?.defaultFocusHighlightEnabled = false
        }
        // requestFocus can fail, for example when the view is not focusable yet, so the log line
        // only marks a real success.
        if (flutterView.requestFocus()) Log.i("ZunoStartup", "native.flutterViewFocused")
    }

    /** True while the Activity is currently rendered as a picture-in-picture window. */
    private val isInPipMode: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode

    /** Snapshot du mode PiP + visibilité, envoyé à Dart. */
    private fun getPipState(): Map<String, Any?> = mapOf(
        "inPip" to isInPipMode,
        "visible" to visible,
    )

    /** Notifie Dart que l’état PiP vient de changer. */
    private fun notifyPipStateChanged() {
        // Sends the same map that getPipState returns, e.g. {inPip=false, visible=true} after
        // onResume outside PiP.
        pipChannel?.invokeMethod("onPipModeChanged", getPipState())
    }

    /**
     * True when this device can host a picture-in-picture playback window; TV
     * devices are excluded.
     */
    private fun isPipSupported(): Boolean {
        // PictureInPictureParams and enterPictureInPictureMode(params) need API 26, so older
        // devices report no support.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
        val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        if (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            return false
        }
        // Leanback devices are rejected even when the UI mode manager does not report television
        // mode.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) return false
        return packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    /** Demande l’entrée en PiP — true si le mode PiP est actif. */
    private fun enterPipMode(): Boolean {
        // Entry requires active playback, a visible activity and a supporting device; `castHome`
        // clears playbackActive, so PiP is refused after it.
        if (!playbackActive || !visible || !isPipSupported() ||
            isFinishing || isDestroyed
        ) {
            return false
        }
        // Already in PiP counts as success, so a repeated request does not rebuild the window.
        if (isInPipMode) return true
        // The system can refuse entry by throwing, for instance when the activity state does not
        // allow PiP; that is reported as false, and onUserLeaveHint then falls back to normal
        // backgrounding.
        return try {
            enterPictureInPictureMode(
                PictureInPictureParams.Builder().setAspectRatio(aspectRatio).build(),
            )
        } catch (_: RuntimeException) {
            false
        }
    }

    /**
     * Tears down in the reverse of configureFlutterEngine, before super releases the engine, so no
     * channel handler or listener outlives it.
     */
    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        editionHandler?.let {
            it.attached = false
            it.channel.setMethodCallHandler(null)
            // Dropping the pending request makes a later onRequestPermissionsResult return early
            // instead of answering a dead channel.
            it.pendingPermission = null
        }
        editionHandler = null
        flutterEngine.renderer.removeIsDisplayingFlutterUiListener(firstFrameListener)
        flutterReady = false
        // PipState is shared with dispatchKeyEvent; clearing `active` stops key interception, and
        // nulling the channel stops sends to the old engine.
        PipState.channel?.setMethodCallHandler(null)
        PipState.channel = null
        PipState.active = false
        pipChannel?.setMethodCallHandler(null)
        pipChannel = null
        // Resets playback so a new engine starts with PiP disabled until Dart reports playback
        // again.
        playbackActive = false
        super.cleanUpFlutterEngine(flutterEngine)
    }

    /**
     * Listener enregistré sur le renderer du moteur pour la première frame UI
     * produite par Flutter.
     */
    private val firstFrameListener = FirstFrameListener(this)

    /**
     * Order matters: super registers the generated plugins before the video plugins and channels
     * are attached to the same binary messenger.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        Log.i("ZunoStartup", "native.plugins.begin")
        super.configureFlutterEngine(flutterEngine)

        VideoPlugins(this, flutterEngine)

        // Édition vidéo : uniquement si le manifeste déclare la clé EDITION.
        val editionFlag = packageManager.getApplicationInfo(
            packageName,
            PackageManager.GET_META_DATA,
        ).metaData?.containsKey("com.sevenmotion.zuno.EDITION") == true
        if (editionFlag) {
            editionHandler = EditionChannelHandler(
                flutterEngine.dartExecutor.binaryMessenger,
                applicationContext,
                this,
            )
        }
        // Détection de la première frame UI.
        flutterEngine.renderer.addIsDisplayingFlutterUiListener(firstFrameListener)
        Log.i("ZunoStartup", "native.plugins.end")

        // Sends `move` events to Dart; Dart switches the relay with setActive({active}), where
        // only a real boolean true enables it. Any other call is answered notImplemented.
        val channel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.sevenmotion.zuno/field_keys",
        )
        channel.setMethodCallHandler { call, result ->
            if (call.method != "setActive") return@setMethodCallHandler result.notImplemented()
            PipState.active = call.argument<Any>("active") == true
            result.success(true)
        }
        PipState.channel = channel

        // All PiP commands from Dart go through handleMethodCall.
        pipChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.sevenmotion.zuno/pip",
        ).also { it.setMethodCallHandler(::handleMethodCall) }
    }

    /**
     * While PipState.active is set, the mapped keys are consumed and never reach the Flutter view.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (PipState.active) {
            // Touches de télécommande relayées vers Dart comme déplacement.
            val direction = when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_PAGE_UP,
                KeyEvent.KEYCODE_CHANNEL_UP -> "up"
                // Enter and numpad Enter count as "down", like D-pad down, page down and channel
                // down.
                KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_NUMPAD_ENTER,
                KeyEvent.KEYCODE_PAGE_DOWN,
                KeyEvent.KEYCODE_CHANNEL_DOWN -> "down"
                else -> null
            }
            if (direction != null) {
                // Both press and release are consumed, but only the press is sent, so each key
                // press yields exactly one move.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    PipState.channel?.invokeMethod("move", direction)
                }
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Handles Dart's `com.sevenmotion.zuno/pip` calls (fullscreen player PiP):
     * - `isPipSupported()` — probes the hardware/OS capability.
     * - `enterPip()` — enters the picture-in-picture window now.
     * - `setPlaybackActive({active})` — the playback page reports itself as
     *   the foreground video source eligible for automatic PiP on home.
     * - `setAspectRatio({num, den})` — lets the player keep the PiP window
     *   shaped like the current media instead of deriving it from the screen.
     */
    private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "isPipSupported" -> result.success(isPipSupported())
            "enterPip" -> result.success(enterPipMode())
            "setAspectRatio" -> {
                // A missing `num` or `den` defaults to 16 and 9.
                val num = call.argument<Number>("num")?.toDouble() ?: 16.0
                val den = call.argument<Number>("den")?.toDouble() ?: 9.0
                // A zero `den` gives an infinite or NaN ratio, and a negative value gives a ratio
                // at or below zero; both fall back to 16:9.
                val ratio = num / den
                val clamped = if (
                    ratio.isFinite() && ratio > 0
                ) {
                    // Keeps the ratio between 0.42 and 2.39. For example, num 4 and den 1 give
                    // 4.0, which becomes 2.39 and then Rational(23900, 10000).
                    ratio.coerceIn(0.42, 2.39)
                } else {
                    16.0 / 9.0
                }
                // Keep 4 decimal places of the clamped ratio.
                aspectRatio = Rational(
                    (clamped * 10000).roundToInt(),
                    10000,
                )
                // isPipSupported checks the API level first, so setPictureInPictureParams is only
                // reached on API 26+; the result tells Dart whether the live window was updated,
                // while aspectRatio is stored either way for the next enterPipMode.
                val updated = isPipSupported() && try {
                    setPictureInPictureParams(
                        PictureInPictureParams.Builder()
                            .setAspectRatio(aspectRatio)
                            .build(),
                    )
                    true
                } catch (_: RuntimeException) {
                    false
                }
                result.success(updated)
            }
            "setPlaybackActive" -> {
                // Only a real boolean true enables playback; a missing or non-boolean argument
                // disables it.
                playbackActive = call.argument<Any>("active") == true
                result.success(true)
            }
            "isInPipMode" -> result.success(isInPipMode)
            "castHome" -> {
                playbackActive = false
                // Replies with moveTaskToBack's result, which says whether the task was actually
                // moved.
                result.success(moveTaskToBack(true))
            }
            "getPipState" -> result.success(getPipState())
            else -> result.notImplemented()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // AppForeground is told about every focus change, but the Flutter view is only refocused
        // when focus is gained.
        AppForeground.onWindowFocus(hasFocus)
        if (hasFocus) requestFlutterFocus()
    }

    override fun onStart() {
        super.onStart()
        // Pas de surbrillance de focus par défaut sur la FlutterView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val flutterViewId = FlutterFragment.FLUTTER_VIEW_ID
            findViewById<FlutterView>(flutterViewId)?.defaultFocusHighlightEnabled = false
        }
        visible = true
        // Restarting while already in PiP counts as foreground, because onResume may not follow in
        // that state.
        if (isInPipMode) AppForeground.onResume()
        notifyPipStateChanged()
    }

    override fun onPause() {
        // En mode PiP, l’app reste considérée au premier plan.
        if (!isInPipMode) AppForeground.onPause()
        super.onPause()
    }

    override fun onStop() {
        // Cleared before notifying so Dart receives visible=false.
        visible = false
        AppForeground.onStop()
        notifyPipStateChanged()
        super.onStop()
    }

    override fun onResume() {
        // Marks foreground before super.onResume, ahead of the state sent to Dart.
        AppForeground.onResume()
        visible = true
        super.onResume()
        notifyPipStateChanged()
    }

    override fun onUserLeaveHint() {
        // Home/task switch: try to enter PiP; fall back to classic
        // backgrounding when PiP is unsupported or refused.
        if (!enterPipMode()) AppForeground.onUserLeaveHint()
        super.onUserLeaveHint()
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration,
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Dart is told about every PiP change; the snapshot reads isInPipMode from the activity
        // itself.
        notifyPipStateChanged()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Réponse à la demande d’accès au dossier Movies : on consomme la requête en attente.
        val handler = editionHandler ?: return
        // Only request code 55021 belongs to the edition handler; other codes are left to super.
        if (requestCode != 55021) return
        val (args, result) = handler.pendingPermission ?: return
        // Cleared before use so a repeated callback cannot answer the same result twice.
        handler.pendingPermission = null
        // An empty grantResults array, which happens when the request is interrupted, counts as
        // denied.
        val granted = grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        if (granted) {
            // Saving runs on the edition handler's executor, off the main thread.
            EditionChannelHandler.executor.execute { handler.saveGif(args, result) }
        } else if (handler.attached) {
            result.error("PERMISSION_DENIED", "Accès au dossier Movies refusé", null)
        }
    }
}
