/*
 * Receives a single video shared with ACTION_SEND and saves it through a VideoSource, showing only
 * a progress bar, then finishes with a toast and a result code. Before any work starts,
 * sharedVideoUri checks that the incoming URI is a granted content URI from another app. The
 * VideoSource first runs `check` on its executor. Once the state reaches CHECKED, the
 * write-storage permission is requested on devices older than API 29, and `save` is queued. The
 * VideoSource is carried across configuration changes through onRetainNonConfigurationInstance,
 * with showState reattached as its `job`. `permissionRequested` is kept in the saved state so a
 * recreated activity does not ask for the permission again.
 */
package com.example.tv_king.gallery

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.widget.ProgressBar
import android.widget.Toast

import androidx.annotation.StringRes

import app.export.SaveState as ShareState
import app.export.VideoSource

import com.sevenmotion.tv.seven_tv.R

/**
 * Receives a video shared through ACTION_SEND, saves it, then exits.
 */
class ReceiveVideoActivity : Activity() {
    private var saver: VideoSource? = null
    private var permissionRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.zuno_share_saving)
        setContentView(ProgressBar(this))
        // Restored so that recreating the activity while the permission dialog is open does not
        // request it a second time.
        permissionRequested = savedInstanceState?.getBoolean(KEY_REQUESTED_PERMISSION) == true

        // A retained saver means `check` has already started, so it is not queued again.
        val runtimeSaver = lastNonConfigurationInstance as? VideoSource
        // Any exception while reading the intent, such as from the package manager lookup, is
        // treated like an invalid share: the failure toast is shown and onCreate returns.
        val source = runCatching { intent.sharedVideoUri() }.getOrNull()
            ?: return finishWithToast(R.string.zuno_share_failed, success = false)
        val videoSource = runtimeSaver ?: VideoSource(
            applicationContext,
            source,
        )
        saver = videoSource
        // Points the source at this instance; onDestroy clears it so a destroyed activity is not
        // held.
        videoSource.job = ::showState
        if (runtimeSaver == null) {
            val step = { videoSource.check() }
            VideoSource.executor.execute { videoSource.runStep(step) }
        } else showState(videoSource.state)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_REQUESTED_PERMISSION, permissionRequested)
    }

    override fun onRetainNonConfigurationInstance(): Any? = saver

    override fun onDestroy() {
        saver?.job = null
        // Cancelled only on a real finish; on rotation the saver survives and continues.
        if (isFinishing) saver?.cancelled = true
        super.onDestroy()
    }

    private fun showState(state: ShareState) {
        when (state) {
            ShareState.SAVED -> finishWithToast(R.string.zuno_share_saved, success = true)
            ShareState.EXISTS -> finishWithToast(R.string.zuno_share_present, success = true)
            ShareState.FAILED -> finishWithToast(R.string.zuno_share_failed, success = false)
            ShareState.CHECKED -> {
                // From API 29 no storage permission is requested here, so the save starts
                // directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    // The request is sent at most once; the activity then waits in CHECKED until
                    // onRequestPermissionsResult.
                    if (!permissionRequested) {
                        permissionRequested = true
                        requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            STORAGE_PERMISSION_REQUEST_CODE,
                        )
                    }
                    return
                }
                // Setting SAVING before queuing means a repeated CHECKED dispatch does not start a
                // second save.
                saver?.takeIf { it.state == ShareState.CHECKED }?.let { source ->
                    source.state = ShareState.SAVING
                    val step = { source.save() }
                    VideoSource.executor.execute { source.runStep(step) }
                }
            }
            else -> Unit
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != STORAGE_PERMISSION_REQUEST_CODE) return
        // Cleared so that a later CHECKED state could ask again.
        permissionRequested = false
        // An empty result, as when the request is cancelled, gives null and takes the denied
        // branch.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            saver?.takeIf { it.state == ShareState.CHECKED }?.let { source ->
                source.state = ShareState.SAVING
                val step = { source.save() }
                VideoSource.executor.execute { source.runStep(step) }
            }
        } else {
            finishWithToast(R.string.zuno_share_denied, success = false)
        }
    }

    private fun finishWithToast(@StringRes userMessage: Int, success: Boolean) {
        Toast.makeText(applicationContext, userMessage, Toast.LENGTH_LONG).show()
        // RESULT_OK covers both a newly saved video and one that was already present.
        setResult(if (success) RESULT_OK else RESULT_CANCELED)
        finish()
    }

    /**
     * Returns the shared video URI only when it is a single, explicitly granted
     * content URI that this app does not serve itself.
     */
    private fun Intent.sharedVideoUri(): Uri? {
        // The checks run from cheapest to costliest, and any failure returns null.
        if (action != Intent.ACTION_SEND) return null
        if (type?.startsWith("video/") != true) return null
        // Only a share with exactly one clip item is accepted, which rules out multi-item shares.
        val clip = clipData?.takeIf { it.itemCount == 1 } ?: return null
        val item = clip.getItemAt(0)?.uri ?: return null
        // From API 33 the typed getParcelableExtra overload is used, and the untyped one is
        // deprecated.
        val stream: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            getParcelableExtra(Intent.EXTRA_STREAM)
        }
        // If EXTRA_STREAM is set, it must match the clip item, so the two fields cannot point at
        // different content.
        if (stream != null && stream != item) return null
        if (item.scheme != "content" || item.authority.isNullOrBlank()) return null
        // The sender must have granted read access on this intent.
        if ((flags and Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0) return null
        // Provider authority attributes can list several names separated by ';', so each one is
        // counted.
        val exportedAuthorities = packageManager
            .getPackageInfo(packageName, PackageManager.GET_PROVIDERS)
            .providers
            ?.flatMap { provider ->
                provider.authority.orEmpty().split(';').asSequence()
            }
            ?.toSet()
            .orEmpty()
        val authority = item.authority.orEmpty()
        // Removes a user prefix: "10@files" becomes "files", and an authority with no '@' stays as
        // it is.
        val authorityName = authority.substringAfter('@')
        // URIs served by this app's own providers are rejected.
        if (authorityName in exportedAuthorities) return null
        // Checks the grant against this process's own pid and uid, so the result reflects what
        // this app can actually read.
        val verified = checkUriPermission(
            item,
            Process.myPid(),
            Process.myUid(),
            Intent.FLAG_GRANT_READ_URI_PERMISSION,
        ) == PackageManager.PERMISSION_GRANTED
        return item.takeIf { verified }
    }

    private companion object {
        /**
         * Request code for the storage permission, matched in onRequestPermissionsResult.
         */
        const val STORAGE_PERMISSION_REQUEST_CODE = 1
        const val KEY_REQUESTED_PERMISSION = "requestedPermission"
    }
}
