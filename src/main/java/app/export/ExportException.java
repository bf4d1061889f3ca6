/*
 * Carries a short error code alongside the message of an I/O failure.
 */
package app.export;

import java.io.IOException;

public final class ExportException extends IOException {
  public final String code;

  public ExportException(String code, String message) {
    super(message);
    this.code = code;
  }
}
