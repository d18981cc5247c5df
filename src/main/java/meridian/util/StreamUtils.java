package meridian.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
  /** Reads the stream to its end as UTF-8 and closes it; null for a null stream or a read error. */
  public static String readString(InputStream in) {
    if (in == null) {
      return null;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      copy(in, out);
      // Decoding happens only after the whole stream is read, so multibyte characters split across
      // buffers stay intact.
      return out.toString("UTF-8");
    } catch (IOException e) {
      return null;
    }
  }

  /** Copies everything from in to out, then closes both. */
  public static void copy(InputStream in, OutputStream out) throws IOException {
    try {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    } finally {
      // The nested finally closes out even when closing in throws.
      try {
        in.close();
      } finally {
        out.close();
      }
    }
  }
}
