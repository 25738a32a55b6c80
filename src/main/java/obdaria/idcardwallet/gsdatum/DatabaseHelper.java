/*
 * Keeps the card store in a SQLite file named aaa.db inside the folder given to the constructor,
 * seeded from the asset sqlite/aaa.db. initialize must run first: it copies the asset when the
 * file is absent, or replaces the file when its dbVersion row is below the current version. Every
 * query and write then opens that file directly with SQLiteDatabase.openDatabase, runs one
 * statement and closes it, so no connection is held between calls. The SQLiteOpenHelper callbacks
 * run only when the database is opened through the helper's own getReadableDatabase or
 * getWritableDatabase.
 */
package obdaria.idcardwallet.gsdatum;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;
    /**
     * This table holds every card row; the columns used here are id, name, front, back and pid.
     */
    private String tableName = "idcardwallet";
    private String databasePath;

    public DatabaseHelper(Context context, String databaseFolder) {
        // The helper resolves "aaa.db" inside the app's default database folder, which need not be
        // the databaseFolder used by every other method here.
        super(context, "aaa.db", null, 1);
        this.context = context;
        // The path is the folder plus "/aaa.db", so the folder "db" gives "db/aaa.db". The folder
        // is not created here, so it must exist before copyFromAssets writes there.
        this.databasePath = new StringBuffer(databaseFolder).append("/").append("aaa.db").toString();
    }

    private boolean databaseExists() {
        try {
            File file = new File(this.databasePath);
            return file.exists();
        } catch (SQLiteException e) {
            Log.d("DatabaseHelper", e.getMessage());
            return false;
        }
    }

    /**
     * Copy db from assets
     *
     * @throws IOException
     */
    private void copyFromAssets() throws IOException {
        // Opening the output stream creates or truncates the file. The asset is then copied in
        // 1024-byte chunks until read returns -1 at end of stream.
        FileOutputStream fos = new FileOutputStream(this.databasePath);
        InputStream is = this.context.getAssets().open("sqlite/aaa.db");
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf)) > 0) {
            fos.write(buf, 0, len);
        }
        is.close();
        fos.flush();
        fos.close();
    }

    /**
     * Read the database version
     *
     * @return The database version
     */
    private int readVersion() {
        // Opens the file read-only and expects a dbVersion table with at least one row. With no
        // row, moveToFirst returns false and getInt throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT version_id FROM dbVersion", null);
        cursor.moveToFirst();
        int version = cursor.getInt(0);
        cursor.close();
        db.close();
        return version;
    }

    /**
     * Read the cards with the given pid
     *
     * @return The matching cards
     */

    public ArrayList<CardRecord> getCardsByPid(int pid) {

        ArrayList<CardRecord> cards;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

        // Columns are read by index in this order, so back is index 2 and front is index 3.
        // Changing the SELECT list means changing the getBlob indices below.
        String selectQuery = "SELECT  id,name,back,front FROM " + tableName + " where pid = " + pid;
        Cursor cursor = db.rawQuery(selectQuery, null);

        CardRecord card;
        cards = new ArrayList<>();
        // moveToNext starts before the first row, so an empty result leaves the list empty rather
        // than null.
        while (cursor.moveToNext()) {
            card = new CardRecord();
            card.setId(cursor.getInt(0));
            card.setName(cursor.getString(1));
            card.setBack(cursor.getBlob(2));
            card.setFront(cursor.getBlob(3));
            cards.add(card);
        }
        cursor.close();
        db.close();
        return cards;
    }

    public void initialize() throws IOException {
        if (databaseExists()) {
            Log.d("DatabaseHelper", "Database exists.");
            // This is the bundled schema version. A stored version below it causes the file to be
            // deleted and recopied: a stored 1 is replaced when currentVersion is 2 and kept when
            // it is 1. The asset's own dbVersion row has to match, or every start recopies.
            int currentVersion = 1;
            int oldVersion = readVersion();
            if (currentVersion > oldVersion) {
                Log.d("DatabaseHelper", "Database version is higher than old.");
                // The old file is removed before the copy. A copy failure is only logged, which
                // leaves the file missing or partly written.
                deleteDatabase();
                try {
                    copyFromAssets();
                } catch (IOException e) {
                    Log.e("DatabaseHelper", e.getMessage());
                }
            }
        } else {
            try {
                copyFromAssets();
            } catch (IOException e) {
                Log.e("DatabaseHelper", e.getMessage());
            }
        }
    }

    public void insertCard(String name, byte[] front, byte[] back, int pid)
    {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

        ContentValues values = new ContentValues();
        // Setting card values
        values.put("name", name);
        values.put("front", front);
        values.put("back", back);
        values.put("pid", pid);

        // Inserting
        db.insert(tableName, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Returns a list, not a single record. The list is empty when no row has that id and holds one
     * entry per matching row otherwise.
     */
    public ArrayList<CardRecord> getCardById(int _id) {

        ArrayList<CardRecord> cards;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

        String selectQuery = "SELECT  id,name,back,front FROM " + tableName + " where id="+ _id ;
        Cursor cursor = db.rawQuery(selectQuery, null);

        CardRecord card;
        cards = new ArrayList<>();
        while (cursor.moveToNext()) {
            card = new CardRecord();
            card.setId(cursor.getInt(0));
            card.setName(cursor.getString(1));
            card.setBack(cursor.getBlob(2));
            card.setFront(cursor.getBlob(3));
            cards.add(card);
        }
        cursor.close();
        db.close();
        return cards;
    }

    public void deleteDatabase() {
        File file = new File(this.databasePath);
        if (file.exists()) {
            file.delete();
            Log.d("DatabaseHelper", "Database deleted.");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Only logs; the tables come from the copied asset, not from SQL run here.
        Log.d("DatabaseHelper", "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Disabling write-ahead logging keeps all changes in the main aaa.db file instead of
        // separate -wal and -shm files. This applies only to connections opened through the
        // helper.
        db.disableWriteAheadLogging();
    }

    public void updateCard( String name, byte[] front, byte[] back, int _id)
    {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

        ContentValues values = new ContentValues();
        // Setting card values
        values.put("name", name);
        values.put("front", front);
        values.put("back", back);

        // Only name, front and back change, and pid is kept. Rows are matched by id, and when no
        // row matches nothing is updated and no error is raised.
        db.update(tableName, values,"id=" + _id ,null);
        db.close(); // Closing database connection
    }

    public boolean deleteCard(int  id)   {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

        // delete returns the number of rows removed, so the result is true when at least one row
        // had that id.
        boolean result = db.delete(tableName,"id="+ id , null) > 0;
        db.close();
        return result;
    }

    /**
     * Counts the rows with the given pid by reading each name into a CategoryItem and taking the
     * list size. Three matching rows give 3, and none gives 0.
     */
    public int countByPid (int pid) {

        ArrayList<CategoryItem> categoryItems;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READWRITE);

        String selectQuery = "SELECT name  FROM " + tableName + " where pid=" + pid;
        Cursor cursor = db.rawQuery(selectQuery, null);

        CategoryItem categoryItem;
        categoryItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            categoryItem = new CategoryItem();
            categoryItem.setName(cursor.getString(0));
            categoryItems.add(categoryItem);
        }
        int count = categoryItems.size();
        cursor.close();
        db.close();
        return count;
    }
}
