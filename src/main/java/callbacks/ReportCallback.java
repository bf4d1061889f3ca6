/*
 * Receives one diagnostic event with its detail, e.g. the decoder a renderer picked.
 */
package callbacks;

public interface ReportCallback {
  void report(String event, String detail);
}
