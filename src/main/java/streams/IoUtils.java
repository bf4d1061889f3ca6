/*
 * Copies a stream to another and returns the number of bytes copied.
 */
package streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
  private IoUtils() {}

  public static long copy(InputStream input, OutputStream output) throws IOException {
    byte[] buffer = new byte[8192];
    long total = 0L;
    int read;
    while ((read = input.read(buffer)) >= 0) {
      output.write(buffer, 0, read);
      total += read;
    }
    return total;
  }
}
