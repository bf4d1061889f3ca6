/*
 * Immutable record of a completion flag, a message and a file path.
 */
package app.export;

public final class StatusInfo {
  public final boolean done;
  public final String message;
  public final String path;

  public StatusInfo(boolean done, String message, String path) {
    this.done = done;
    this.message = message;
    this.path = path;
  }
}
