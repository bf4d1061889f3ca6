// Stand-in for WorkManager's work database of the build this code was shrunk with (not served
// with these members): one SQLite table of work items and their constraint bits; workSpecDao()
// gives its work items.
package androidx.work.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.WorkItem;

public final class WorkDatabase extends SQLiteOpenHelper {
  private final WorkItems items = new WorkItems();

  public WorkDatabase(Context context) {
    super(context, "work.db", null, 1);
  }

  @Override public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE work_item (id TEXT PRIMARY KEY, constraints INTEGER NOT NULL)");
  }

  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

  public WorkItems workSpecDao() {
    return items;
  }

  public final class WorkItems {
    public void insert(WorkItem item) {
      ContentValues values = new ContentValues();
      values.put("id", item.id);
      values.put("constraints", item.constraints);
      getWritableDatabase().insertWithOnConflict("work_item", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public WorkItem getWorkItem(String id) {
      try (Cursor row = getReadableDatabase().rawQuery(
          "SELECT constraints FROM work_item WHERE id = ?", new String[] {id})) {
        return row.moveToFirst() ? new WorkItem(id, row.getInt(0)) : null;
      }
    }
  }
}
