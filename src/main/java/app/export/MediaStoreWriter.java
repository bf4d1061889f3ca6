/*
 * Publishes a finished video file into the shared Movies/ZUNO collection and tells whether a name
 * has already been published. On Android 10 and later it inserts a pending MediaStore row,
 * remembers that row's URI in shared preferences under the file name, streams the bytes, then
 * clears the pending flag. isPublished reads the remembered URI back and deletes half-written rows
 * it finds. On older releases the file is copied straight into the public Movies/ZUNO folder and
 * indexed by its path. One static lock serialises both entry points across all instances, and
 * publishVideo re-enters it through isPublished.
 */
package app.export;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import logging.ErrorLogger;
import streams.CloseUtils;
import streams.IoUtils;
import strings.StringConcat;
import text.StringUtils;
import tuples.ValuePair;

public final class MediaStoreWriter {
  /**
   * Shared by every instance, so checks and publishes in one process never interleave.
   */
  public static final Object lock = new Object();

  public final ContentResolver resolver;
  /**
   * Maps a published file name to the string form of its MediaStore row URI; read and written only
   * on Q and later.
   */
  public final SharedPreferences prefs;
  public final String relativePath;

  public MediaStoreWriter(Context context) {
    resolver = context.getContentResolver();
    prefs = context.getSharedPreferences("zuno_gallery", Context.MODE_PRIVATE);
    // Relative path given to MediaStore on Q and later; the legacy branch builds the same folder
    // from the public Movies directory.
    relativePath = StringConcat.concat(Environment.DIRECTORY_MOVIES, "/ZUNO/");
  }

  public static android.net.Uri videoContentUri() {
    // From Q the primary external volume is named explicitly; earlier releases use the single
    // external video URI.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
      return MediaStore.Video.Media.getContentUri("external_primary");
    }
    return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
  }

  public final boolean isPublished(String name) throws IOException {
    synchronized (lock) {
      // The name must be one plain file name, not empty, not . or .., and free of both slashes,
      // because it serves as a preference key and as a file name in the Movies folder.
      if (StringUtils.isEmpty(name)
          || name.equals(".")
          || name.equals("..")
          || StringUtils.contains(name, '/')
          || StringUtils.contains(name, '\\')) throw new IllegalArgumentException("Failed requirement."); else {
        boolean invalid = false;
        // Any character below space, such as a tab or newline, is rejected too.
        for (int _i = 0; _i < name.length(); _i++) if (name.charAt(_i) < ' ') {
          invalid = true;
          break;
        }
        if (invalid) throw new IllegalArgumentException("Failed requirement.");
        boolean found = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
          // No remembered URI means not published, and no query is made.
          String encoded = prefs.getString(name, null);
          if (encoded != null) {
            android.net.Uri row = android.net.Uri.parse(encoded);
            String[] columns = new String[] { MediaStore.MediaColumns.IS_PENDING, MediaStore.MediaColumns.SIZE };
            android.database.Cursor cursor = resolver.query(row, columns, null, null, null);
            if (cursor == null) throw new IOException("Catalogue vidéo Android indisponible");
            ValuePair state = null;
            try {
              // An empty cursor leaves state null, meaning the row no longer exists.
              if (cursor.moveToFirst()) {
                Integer pending = cursor.getInt(0);
                Long size = cursor.getLong(1);
                state = new ValuePair(pending, size);
              }
            } catch (Throwable _t) {
              CloseUtils.closeWith(cursor, _t);
              throw _t;
            }
            cursor.close();
            // Published only when the row is not pending and has a positive size: pending 0 with
            // size 2048 counts, while pending 0 with size 0 does not.
            found =
                state != null
                    && ((Number) state.first).intValue() == 0
                    && ((Number) state.second).longValue() > 0L;
            // Anything else is stale: a row still pending from an interrupted publish is deleted,
            // and in every not-found case the name is forgotten so the next publish starts fresh.
            if (!found) {
              if (state != null && ((Number) state.first).intValue() == 1) resolver.delete(row, null, null);
              prefs.edit().remove(name).commit();
            }
          }
        } else {
          // Before Q a name counts only if the file exists with some bytes and MediaStore also
          // holds a row whose data path equals its absolute path.
          File legacy = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ZUNO"), name);
          if (legacy.isFile() && legacy.length() != 0L) {
            String[] columns = new String[] { MediaStore.MediaColumns._ID };
            String[] args = new String[] { legacy.getAbsolutePath() };
            android.database.Cursor cursor = resolver.query(videoContentUri(), columns, "_data = ?", args, null);
            if (cursor == null) throw new IOException("Catalogue vidéo Android indisponible");
            try {
              found = cursor.moveToFirst();
            } catch (Throwable _t) {
              CloseUtils.closeWith(cursor, _t);
              throw _t;
            }
            cursor.close();
          }
        }
        return found;
      }
    }
  }

  public final void publishVideo(String name, File source, String mimeType) throws IOException {
    synchronized (lock) {
      // Requires a non-empty regular source file and a MIME type starting with video/, otherwise
      // IllegalArgumentException.
      if (!source.isFile() || source.length() <= 0L || !mimeType.startsWith("video/")) throw new IllegalArgumentException("Failed requirement.");
      // An already published name returns at once; this check also clears stale entries first and
      // re-enters the shared lock.
      if (isPublished(name)) return;
      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
      values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // The row stays pending, so not yet published, until the copy is verified.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        android.net.Uri row = resolver.insert(videoContentUri(), values);
        if (row == null) throw new IOException("Insertion MediaStore refusée");
        try {
          Long copied = null;
          // The URI is remembered before any byte is written, so a crash leaves a tracked pending
          // row that isPublished later deletes.
          if (!prefs.edit().putString(name, row.toString()).commit()) throw new IOException("Publication impossible à mémoriser");
          OutputStream output = resolver.openOutputStream(row, "w");
          // A null stream leaves copied null, which the size check below turns into an
          // IOException.
          if (output != null) {
            try {
              FileInputStream input = new FileInputStream(source);
              try {
                copied = IoUtils.copy(input, output);
              } catch (Throwable _t) {
                CloseUtils.closeWith(input, _t);
                throw _t;
              }
              input.close();
            } catch (Throwable _t) {
              CloseUtils.closeWith(output, _t);
              throw _t;
            }
            output.close();
          }
          long expected = source.length();
          // A source of 5000 bytes must report exactly 5000 copied; a short copy aborts the
          // publish.
          if (copied == null || copied != expected) throw new IOException("Copie MediaStore incomplète");
          ContentValues ready = new ContentValues();
          ready.put(MediaStore.MediaColumns.IS_PENDING, 0);
          // Exactly one row must change, otherwise the publish counts as failed.
          if (resolver.update(row, ready, null, null) != 1) throw new IOException("Publication MediaStore refusée");
        } catch (Exception _e) {
          // Retire l'entrée inachevée avant de propager l'erreur.
          boolean deleted;
          try {
            // The preference entry is removed only if the delete did not throw, so a row that
            // survives stays tracked for isPublished to clean up; only Exceptions reach this
            // cleanup.
            resolver.delete(row, null, null);
            deleted = true;
          } catch (Throwable _t) {
            deleted = false;
          }
          if (deleted) prefs.edit().remove(name).commit();
          throw _e;
        }
      } else {
        // Before Q the file is written directly and indexed by path.
        copyToMovies(source, name, values);
      }
    }
  }

  public final void copyToMovies(File source, String name, ContentValues values) throws IOException {
    // Same folder and name that isPublished checks on the legacy branch.
    File target = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ZUNO"), name);
    File parent = target.getParentFile();
    // A folder that is missing and cannot be created is only logged; the caller sees no error.
    if (parent == null || (!parent.isDirectory() && !parent.mkdirs())) {
      ErrorLogger.warn("Dossier Movies indisponible");
      return;
    }
    if (!target.exists()) {
      // Bytes go to a hidden temp file in the same folder and are renamed into place only after
      // the length matches and the data is synced, so the final name never holds a partial copy.
      File temp = File.createTempFile(".zuno-", ".part", parent);
      boolean moved = false;
      try {
        FileOutputStream output = new FileOutputStream(temp);
        try {
          FileInputStream input = new FileInputStream(source);
          long copied;
          try {
            copied = IoUtils.copy(input, output);
          } catch (Throwable _t) {
            CloseUtils.closeWith(input, _t);
            throw _t;
          }
          input.close();
          if (copied != source.length()) throw new IOException("Copie incomplète");
          output.getFD().sync();
            } catch (Throwable _t) {
          CloseUtils.closeWith(output, _t);
          throw _t;
        }
        output.close();
        if (!temp.renameTo(target)) throw new IOException("Création de la vidéo impossible");
        moved = true;
      } finally {
        // Any failure before the rename removes the temp file.
        if (!moved) temp.delete();
      }
    }
    // An existing file of a different length is left alone and only logged, while one of equal
    // length is taken as this video and indexed.
    if (target.length() != source.length()) {
      ErrorLogger.warn("Un fichier différent porte déjà ce nom");
      return;
    }
    values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
    values.put(MediaStore.MediaColumns.SIZE, target.length());
    // Indexing is skipped when a row already matches the path; a refused insert is logged, not
    // thrown.
    if (!isPublished(name) && resolver.insert(videoContentUri(), values) == null) ErrorLogger.warn("Indexation vidéo refusée");
  }
}
