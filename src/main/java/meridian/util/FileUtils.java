package meridian.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {
  /** The file's text (UTF-8), or null when it is missing or unreadable. */
  public static String readString(File file) {
    try {
      // An unopenable file throws here; read errors after opening already give null inside
      // StreamUtils, which also closes the stream.
      return StreamUtils.readString(new FileInputStream(file));
    } catch (IOException e) {
      return null;
    }
  }

  /** Writes the text as UTF-8, replacing the file; a failure is printed. */
  public static void writeString(File file, String text) {
    try {
      // Opening truncates an existing file before anything is written.
      FileOutputStream out = new FileOutputStream(file);
      try {
        out.write(text.getBytes("UTF-8"));
      } finally {
        out.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /** Deletes the file, or the directory with everything in it. */
  public static void delete(File file) {
    // listFiles gives null for a plain file, so recursion stops there. Children go first because a
    // directory must be empty before it can be deleted.
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    file.delete();
  }
}
