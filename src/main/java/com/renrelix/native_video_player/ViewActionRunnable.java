/*
 * Runs one deferred action chosen by an integer code. Codes 0 through 6 each call a different
 * static NativeVideoView method with target. Any other code treats target as an
 * AiPreflightGate.UiRegistration and toggles it.
 */
package com.renrelix.native_video_player;

import com.renrelix.native_video_player.logic.AiPreflightGate;

public final class ViewActionRunnable implements Runnable {
  public final int action;
  public final Object target;

  public ViewActionRunnable(Object target, int action) {
    this.action = action;
    this.target = target;
  }

  @Override
  public final void run() {
    // target must have the type its code expects, or the cast throws ClassCastException when the
    // runnable executes.
    switch (this.action) {
      case 0:
        NativeVideoView.onRenderedFirstFrameCallback((NativeVideoView) this.target);
        break;
      case 1:
        NativeVideoView.runOutputSurfaceChanged((NativeVideoView) this.target);
        break;
      case 2:
        NativeVideoView.onFrameClockTick((NativeVideoView) this.target);
        break;
      case 3:
        NativeVideoView.initView((NativeVideoView) this.target);
        break;
      case 4:
        NativeVideoView.bindGlIfNeeded((NativeVideoView) this.target);
        break;
      case 5:
        NativeVideoView.copyFrameDeferred((NativeVideoView) this.target);
        break;
      case 6:
        NativeVideoView.noteTrackClosedCallback((NativeVideoView) this.target);
        break;
      default:
        ((AiPreflightGate.UiRegistration) this.target).toggle();
    }
  }
}
