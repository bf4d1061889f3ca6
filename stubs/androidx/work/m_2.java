// Stand-in for WorkManager's work result of the build this code was shrunk with (not served under
// this name).
package androidx.work;

public enum m_2 {
  SUCCESS,
  FAILURE,
  RETRY
}
