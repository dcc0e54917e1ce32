/*
 * Stores diary entries in one SQLite table of date, time of day, ten category ratings, a mens flag
 * and a note, and offers add, read-all, update and delete by id, each of which opens the database
 * and closes it again. Schema upgrades run inside onUpgrade. From version 1 the rows are exported
 * to a tab-separated file on external storage, the table is dropped and recreated, and the rows
 * are read back with old ratings mapped to the new scale. From version 3 every rating is shifted
 * up by 5, and from versions 3 and 4 categories without a title in the SETTINGS preferences are
 * blanked to 99. The context is kept for string resources and those preferences.
 */
package de.alrarix.stimmungstagebuch;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Used only by the upgrade helpers: for localized CSV headers, the app name in the backup path
     * and the SETTINGS preferences that hold category titles.
     */
    private final Context ctx;

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "entryManager";

    // Entry Tabelle
    private static final String TABLE_ENTRYS = "entry";

    // Entry Tabelle Spalten
    private static final String KEY_ID = "id";
    private static final String KEY_DATE = "date";
    private static final String KEY_TIME = "time";
    /**
     * cat1 to cat10 hold one rating each; optimizeDatabase reads their titles from the SETTINGS
     * keys cat1 to cat10, and the upgrade code uses 99 for a category without a value.
     */
    private static final String KEY_CAT1 = "cat1";
    private static final String KEY_CAT2 = "cat2";
    private static final String KEY_CAT3 = "cat3";
    private static final String KEY_CAT4 = "cat4";
    private static final String KEY_CAT5 = "cat5";
    private static final String KEY_CAT6 = "cat6";
    private static final String KEY_CAT7 = "cat7";
    private static final String KEY_CAT8 = "cat8";
    private static final String KEY_CAT9 = "cat9";
    private static final String KEY_CAT10 = "cat10";
    /**
     * Declared BOOLEAN, so it is stored as 1 or 0 and read back by testing for a value greater
     * than zero.
     */
    private static final String KEY_MENS = "mens";
    private static final String KEY_NOTE = "note";

    public DatabaseHandler(Context context) {
        // Passing version 5 makes SQLiteOpenHelper call onCreate on a new install, or onUpgrade
        // with the stored version for an older file, on the first getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.ctx = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here does not fix cursor indices, since every query lists its columns
        // explicitly and reads them by the position in that list.
        String CREATE_ENTRYS_TABLE = "CREATE TABLE " + TABLE_ENTRYS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_DATE + " TEXT,"
                + KEY_TIME + " INTEGER," + KEY_CAT1 + " INTEGER,"
                + KEY_CAT2 + " INTEGER," + KEY_CAT3 + " INTEGER,"
                + KEY_CAT4 + " INTEGER," + KEY_CAT5 + " INTEGER," + KEY_CAT6 + " INTEGER,"
                + KEY_CAT7 + " INTEGER," + KEY_CAT8 + " INTEGER,"
                + KEY_CAT9 + " INTEGER," + KEY_CAT10 + " INTEGER," + KEY_MENS + " BOOLEAN,"
                + KEY_NOTE + " TEXT" + ")";
        db.execSQL(CREATE_ENTRYS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 gets a full export, rebuild and reimport; version 3 gets its ratings shifted;
        // versions 3 and 4 then get untitled categories blanked. An old version of 2 matches no
        // branch, so its rows stay as they are.
        if (oldVersion == 1) {
            backupcsv(db);
        } else if (oldVersion == 3) {
            upgradeValues(db);
        }
        // For version 3 this runs after upgradeValues, so it reads the already shifted values back
        // from the table.
        if (oldVersion == 3 || oldVersion == 4) {
            optimizeDatabase(db);
        }
    }

    //Einträge in Sqliteliste speichern
    void addEntry(DBEntry entry) {
        // No id is put, so the INTEGER PRIMARY KEY column gets a new row id; the entry's own id is
        // ignored and the row id returned by insert is discarded.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DATE, entry.getDate()); // Entry Datum
        values.put(KEY_TIME, entry.getTime()); // Entry Tageszeit
        values.put(KEY_CAT1, entry.getCat1());
        values.put(KEY_CAT2, entry.getCat2());
        values.put(KEY_CAT3, entry.getCat3());
        values.put(KEY_CAT4, entry.getCat4());
        values.put(KEY_CAT5, entry.getCat5());
        values.put(KEY_CAT6, entry.getCat6());
        values.put(KEY_CAT7, entry.getCat7());
        values.put(KEY_CAT8, entry.getCat8());
        values.put(KEY_CAT9, entry.getCat9());
        values.put(KEY_CAT10, entry.getCat10());
        // The boolean is stored as 1 or 0 in the BOOLEAN column.
        values.put(KEY_MENS, entry.getMens());
        values.put(KEY_NOTE, entry.getNote());

        // Einfügen der Reihe
        db.insert(TABLE_ENTRYS, null, values);

        db.close(); // Datenbankverbindung schließen
    }

    // Alle Einträge auslesen und in Liste hinzufügen
    public List<DBEntry> getAllEntrys() {
        List<DBEntry> entryList = new ArrayList<>();

        // The database is closed again before returning, so the list holds plain objects that stay
        // valid after the connection and cursor are gone.
        SQLiteDatabase db = this.getWritableDatabase();
        // Sorted by date, then time of day, both ascending; date is a TEXT column, so dates are
        // compared as strings, character by character.
        Cursor cursor = db.query(TABLE_ENTRYS, new String[]{KEY_ID,
                        KEY_DATE, KEY_TIME, KEY_CAT1, KEY_CAT2, KEY_CAT3, KEY_CAT4, KEY_CAT5, KEY_CAT6, KEY_CAT7, KEY_CAT8, KEY_CAT9,
                        KEY_CAT10, KEY_MENS, KEY_NOTE}, null,
                null, null, null, KEY_DATE
                + " ASC," + KEY_TIME + " ASC");

        // On an empty table moveToFirst returns false and the empty list is returned; the indices
        // 0 to 14 follow the order of the column list above.
        if (cursor.moveToFirst()) {
            do {
                DBEntry entry = new DBEntry();
                entry.setId(cursor.getInt(0));
                entry.setDate(cursor.getString(1));
                entry.setTime(cursor.getInt(2));
                entry.setCat1(cursor.getInt(3));
                entry.setCat2(cursor.getInt(4));
                entry.setCat3(cursor.getInt(5));
                entry.setCat4(cursor.getInt(6));
                entry.setCat5(cursor.getInt(7));
                entry.setCat6(cursor.getInt(8));
                entry.setCat7(cursor.getInt(9));
                entry.setCat8(cursor.getInt(10));
                entry.setCat9(cursor.getInt(11));
                entry.setCat10(cursor.getInt(12));
                // Any nonzero stored value reads as true.
                entry.setMens((cursor.getInt(13) > 0));
                entry.setNote(cursor.getString(14));
                entryList.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();

        return entryList;
    }

    // Einträge updaten
    public int updateEntry(DBEntry entry) {
        // Every column except id is overwritten, so callers must pass a fully filled entry, not
        // only the fields they changed.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DATE, entry.getDate());
        values.put(KEY_TIME, entry.getTime());
        values.put(KEY_CAT1, entry.getCat1());
        values.put(KEY_CAT2, entry.getCat2());
        values.put(KEY_CAT3, entry.getCat3());
        values.put(KEY_CAT4, entry.getCat4());
        values.put(KEY_CAT5, entry.getCat5());
        values.put(KEY_CAT6, entry.getCat6());
        values.put(KEY_CAT7, entry.getCat7());
        values.put(KEY_CAT8, entry.getCat8());
        values.put(KEY_CAT9, entry.getCat9());
        values.put(KEY_CAT10, entry.getCat10());
        values.put(KEY_MENS, entry.getMens());
        values.put(KEY_NOTE, entry.getNote());

        // Reihe mit ID updaten
        int result = db.update(TABLE_ENTRYS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(entry.getId())});

        db.close(); // Datenbankverbindung schließen
        // The number of rows whose id matched: 1 for an existing entry, since id is the primary
        // key, and 0 if no row has that id.
        return result;
    }

    // Einträge löschen
    public void deleteEntry(DBEntry entry) {
        // Deleting an id that no row has changes nothing and raises no error.
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_ENTRYS, KEY_ID + " = ?",
                new String[]{String.valueOf(entry.getId())});
        db.close();
    }

    private void backupcsv(SQLiteDatabase db) {
        // The backup file is <external storage>/<app name>/backup/backup_database_upgrade.csv;
        // restorecsv builds the same path on its own, so both must change together.
        File sd = Environment.getExternalStorageDirectory();

        File dir = new File(sd.getAbsolutePath() + "/" + ctx.getString(R.string.app_name) + "/backup");
        dir.mkdirs();

        String csv = sd.getAbsolutePath() + "/" + ctx.getString(R.string.app_name) + "/backup/backup_database_upgrade.csv";
        try {
            // Tab as separator, double quotes for quoting, backslash as escape and CRLF line ends;
            // restorecsv reads with tab as separator, so a change here must be mirrored there.
            CSVWriter writer = new CSVWriter(new FileWriter(csv), '\t', '"', '\\', "\r\n");

            List<String[]> exportlist = new ArrayList<>();

            // Nine header fields: date, time of day, the five strings sleep through nervousness,
            // then mens and comment. restorecsv takes fields 2 to 6 of this row as the titles of
            // categories 1 to 5.
            String[] header = new String[]{ctx.getString(R.string.date), ctx.getString(R.string.daytimes), ctx.getString(R.string.sleep), ctx.getString(R.string.mood), ctx.getString(R.string.anxiety), ctx.getString(R.string.activity), ctx.getString(R.string.nervousness), ctx.getString(R.string.mens), ctx.getString(R.string.comment)};
            exportlist.add(header);

            List<DBEntry> entryList = new ArrayList<>();

            // Reads the version-1 columns schlaf, stimmung, angst, aktiv and nerv, which the table
            // created by onCreate does not have, so this query only works on the version-1 table
            // that onUpgrade hands over.
            Cursor cursor = db.query(TABLE_ENTRYS, new String[]{KEY_ID,
                            KEY_DATE, KEY_TIME, "schlaf", "stimmung", "angst", "aktiv", "nerv", KEY_MENS, KEY_NOTE}, null,
                    null, null, null, KEY_DATE
                    + " ASC," + KEY_TIME + " ASC");

            // Rows are loaded into memory and the cursor is closed before any writing starts.
            if (cursor.moveToFirst()) {
                do {
                    DBEntry entry = new DBEntry();
                    entry.setId(cursor.getInt(0));
                    entry.setDate(cursor.getString(1));
                    entry.setTime(cursor.getInt(2));
                    entry.setSchlaf(cursor.getInt(3));
                    entry.setStimmung(cursor.getInt(4));
                    entry.setAngst(cursor.getInt(5));
                    entry.setAktiv(cursor.getInt(6));
                    entry.setNerv(cursor.getInt(7));
                    entry.setMens((cursor.getInt(8) > 0));
                    entry.setNote(cursor.getString(9));

                    entryList.add(entry);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // export query to CSV
            for (DBEntry cn : entryList) {
                // mens is written as true or false by String.valueOf, which Boolean.parseBoolean
                // turns back into a boolean in restorecsv.
                String arrStr1[] = {cn.getDate(), String.valueOf(cn.getTime()), String.valueOf(cn.getSchlaf()), String.valueOf(cn.getStimmung()), String.valueOf(cn.getAngst()), String.valueOf(cn.getAktiv()), String.valueOf(cn.getNerv()), String.valueOf(cn.getMens()), cn.getNote()};
                exportlist.add(arrStr1);
            }

            // One-field trailer row; restorecsv skips any data row whose first field contains a
            // bracket, so this line is never imported as an entry.
            exportlist.add(new String[]{"[" + ctx.getString(R.string.app_version) + "]"});

            // Writes the header, then one row per entry in date and time order, then the trailer.
            writer.writeAll(exportlist);
            // Closing flushes the file to disk, which has to happen before the table is dropped
            // and the same file is read back.
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Without its backup the old table must not be dropped: the upgrade is rolled back and
            // runs again at the next start
            throw new SQLiteException("upgrade backup not written", e);
        }

        // Only reached once the file is written, since the catch above rethrows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENTRYS);

        // Create tables again
        onCreate(db);

        // Reads the file just written into the fresh table, through the same database handle and
        // so within the same upgrade transaction.
        restorecsv(db);
    }

    private void restorecsv(SQLiteDatabase db) {
        File sd = Environment.getExternalStorageDirectory();
        String csv = sd.getAbsolutePath() + "/" + ctx.getString(R.string.app_name) + "/backup/backup_database_upgrade.csv";
        SharedPreferences settingsprefs = ctx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

        try {
            // Tab separator, matching the writer in backupcsv.
            CSVReader reader = new CSVReader(new FileReader(csv), '\t');
            String[] nextLine;
            int count = 0;
            // All ten titles are cleared first, so categories 6 to 10, for which the old file has
            // no columns, end up untitled.
            resetcategories();
            while ((nextLine = reader.readNext()) != null) {
                int sum = nextLine.length;

                // The first row is the header. With the 9 fields backupcsv writes, sum is 9 and i
                // runs from 2 to 6, so fields 2 to 6 become titles cat1 to cat5.
                if (count == 0) {
                    for (int i = 2; i <= sum - 3; i++) {
                        try {
                            settingsprefs.edit().putString("cat" + String.valueOf(i - 1), nextLine[i]).apply();
                        } catch (Exception e) {
                            break;
                        }
                    }
                    count++;
                } else {
                    // Any failure within a row, such as non-numeric text given to Integer.parseInt
                    // or a row with fewer than 9 fields, is caught below and only that row is
                    // skipped.
                    try {
                        String date = "";
                        int daytime = 0;
                        // cat6 to cat10 keep 99 because the old file has no values for them.
                        int cat1 = 99;
                        int cat2 = 99;
                        int cat3 = 99;
                        int cat4 = 99;
                        int cat5 = 99;
                        int cat6 = 99;
                        int cat7 = 99;
                        int cat8 = 99;
                        int cat9 = 99;
                        int cat10 = 99;
                        boolean mens = false;
                        String anmerkung = "";
                        // Skips the trailer row written by backupcsv, whose first field is the
                        // bracketed app version.
                        if (!nextLine[0].contains("[")) {
                            if (nextLine[0] != null) {
                                date = nextLine[0];
                            }
                            if (nextLine[1] != null) {
                                daytime = Integer.parseInt(nextLine[1]);
                            }
                            if (nextLine[2] != null) {
                                // Old ratings are mapped by convertOldBackup; for example, an old
                                // 3 is stored as 7.
                                cat1 = convertOldBackup(Integer.parseInt(nextLine[2]));
                            }
                            if (nextLine[3] != null) {
                                cat2 = convertOldBackup(Integer.parseInt(nextLine[3]));
                            }
                            if (nextLine[4] != null) {
                                cat3 = convertOldBackup(Integer.parseInt(nextLine[4]));
                            }
                            if (nextLine[5] != null) {
                                cat4 = convertOldBackup(Integer.parseInt(nextLine[5]));
                            }
                            if (nextLine[6] != null) {
                                cat5 = convertOldBackup(Integer.parseInt(nextLine[6]));
                            }
                            if (nextLine[7] != null) {
                                // Boolean.parseBoolean gives true only for the text true in any
                                // letter case, and false for anything else.
                                mens = Boolean.parseBoolean(nextLine[7]);
                            }
                            if (nextLine[8] != null) {
                                anmerkung = nextLine[8];
                            }

                            ContentValues values = new ContentValues();
                            values.put(KEY_DATE, date); // Entry Datum
                            values.put(KEY_TIME, daytime); // Entry Tageszeit
                            values.put(KEY_CAT1, cat1);
                            values.put(KEY_CAT2, cat2);
                            values.put(KEY_CAT3, cat3);
                            values.put(KEY_CAT4, cat4);
                            values.put(KEY_CAT5, cat5);
                            values.put(KEY_CAT6, cat6);
                            values.put(KEY_CAT7, cat7);
                            values.put(KEY_CAT8, cat8);
                            values.put(KEY_CAT9, cat9);
                            values.put(KEY_CAT10, cat10);
                            values.put(KEY_MENS, mens);
                            values.put(KEY_NOTE, anmerkung);

                            // Einfügen der Reihe
                            db.insert(TABLE_ENTRYS, null, values);
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every rating except 99 is raised by 5, so a stored 3 becomes 8 and a stored 99 stays 99. All
     * rows are read into memory first, and each row is then rewritten by its id.
     */
    private void upgradeValues(SQLiteDatabase db) {
        List<DBEntry> entryList = new ArrayList<>();

        Cursor cursor = db.query(TABLE_ENTRYS, new String[]{KEY_ID,
                        KEY_DATE, KEY_TIME, KEY_CAT1, KEY_CAT2, KEY_CAT3, KEY_CAT4, KEY_CAT5, KEY_CAT6, KEY_CAT7, KEY_CAT8, KEY_CAT9,
                        KEY_CAT10, KEY_MENS, KEY_NOTE}, null,
                null, null, null, KEY_DATE
                + " ASC," + KEY_TIME + " ASC");

        if (cursor.moveToFirst()) {
            do {
                DBEntry entry = new DBEntry();
                entry.setId(cursor.getInt(0));
                entry.setDate(cursor.getString(1));
                entry.setTime(cursor.getInt(2));
                entry.setCat1(cursor.getInt(3));
                entry.setCat2(cursor.getInt(4));
                entry.setCat3(cursor.getInt(5));
                entry.setCat4(cursor.getInt(6));
                entry.setCat5(cursor.getInt(7));
                entry.setCat6(cursor.getInt(8));
                entry.setCat7(cursor.getInt(9));
                entry.setCat8(cursor.getInt(10));
                entry.setCat9(cursor.getInt(11));
                entry.setCat10(cursor.getInt(12));
                entry.setMens((cursor.getInt(13) > 0));
                entry.setNote(cursor.getString(14));
                entryList.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Each row is rewritten in full, with date, time, mens and note carried over unchanged.
        for (DBEntry cn : entryList) {
            ContentValues values = new ContentValues();
            values.put(KEY_DATE, cn.getDate());
            values.put(KEY_TIME, cn.getTime());
            if (cn.getCat1() == 99) {
                values.put(KEY_CAT1, 99);
            } else {
                values.put(KEY_CAT1, cn.getCat1() + 5);
            }
            if (cn.getCat2() == 99) {
                values.put(KEY_CAT2, 99);
            } else {
                values.put(KEY_CAT2, cn.getCat2() + 5);
            }
            if (cn.getCat3() == 99) {
                values.put(KEY_CAT3, 99);
            } else {
                values.put(KEY_CAT3, cn.getCat3() + 5);
            }
            if (cn.getCat4() == 99) {
                values.put(KEY_CAT4, 99);
            } else {
                values.put(KEY_CAT4, cn.getCat4() + 5);
            }
            if (cn.getCat5() == 99) {
                values.put(KEY_CAT5, 99);
            } else {
                values.put(KEY_CAT5, cn.getCat5() + 5);
            }
            if (cn.getCat6() == 99) {
                values.put(KEY_CAT6, 99);
            } else {
                values.put(KEY_CAT6, cn.getCat6() + 5);
            }
            if (cn.getCat7() == 99) {
                values.put(KEY_CAT7, 99);
            } else {
                values.put(KEY_CAT7, cn.getCat7() + 5);
            }
            if (cn.getCat8() == 99) {
                values.put(KEY_CAT8, 99);
            } else {
                values.put(KEY_CAT8, cn.getCat8() + 5);
            }
            if (cn.getCat9() == 99) {
                values.put(KEY_CAT9, 99);
            } else {
                values.put(KEY_CAT9, cn.getCat9() + 5);
            }
            if (cn.getCat10() == 99) {
                values.put(KEY_CAT10, 99);
            } else {
                values.put(KEY_CAT10, cn.getCat10() + 5);
            }
            values.put(KEY_MENS, cn.getMens());
            values.put(KEY_NOTE, cn.getNote());

            // Reihe mit ID updaten
            db.update(TABLE_ENTRYS, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(cn.getId())});
        }
    }

    /**
     * Blanks whole categories: each category whose title in SETTINGS is missing or empty gets 99
     * in every row, while titled categories keep their values. For example, with only cat1 and
     * cat2 titled, cat3 to cat10 become 99 everywhere.
     */
    private void optimizeDatabase(SQLiteDatabase db) {
        List<DBEntry> entryList = new ArrayList<>();

        Cursor cursor = db.query(TABLE_ENTRYS, new String[]{KEY_ID,
                        KEY_DATE, KEY_TIME, KEY_CAT1, KEY_CAT2, KEY_CAT3, KEY_CAT4, KEY_CAT5, KEY_CAT6, KEY_CAT7, KEY_CAT8, KEY_CAT9,
                        KEY_CAT10, KEY_MENS, KEY_NOTE}, null,
                null, null, null, KEY_DATE
                + " ASC," + KEY_TIME + " ASC");

        if (cursor.moveToFirst()) {
            do {
                DBEntry entry = new DBEntry();
                entry.setId(cursor.getInt(0));
                entry.setDate(cursor.getString(1));
                entry.setTime(cursor.getInt(2));
                entry.setCat1(cursor.getInt(3));
                entry.setCat2(cursor.getInt(4));
                entry.setCat3(cursor.getInt(5));
                entry.setCat4(cursor.getInt(6));
                entry.setCat5(cursor.getInt(7));
                entry.setCat6(cursor.getInt(8));
                entry.setCat7(cursor.getInt(9));
                entry.setCat8(cursor.getInt(10));
                entry.setCat9(cursor.getInt(11));
                entry.setCat10(cursor.getInt(12));
                entry.setMens((cursor.getInt(13) > 0));
                entry.setNote(cursor.getString(14));
                entryList.add(entry);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The titles are read once before the loop; a missing key falls back to the empty string,
        // so it counts as untitled below.
        SharedPreferences settingsprefs = ctx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        String cat1title = settingsprefs.getString("cat1", "");
        String cat2title = settingsprefs.getString("cat2", "");
        String cat3title = settingsprefs.getString("cat3", "");
        String cat4title = settingsprefs.getString("cat4", "");
        String cat5title = settingsprefs.getString("cat5", "");
        String cat6title = settingsprefs.getString("cat6", "");
        String cat7title = settingsprefs.getString("cat7", "");
        String cat8title = settingsprefs.getString("cat8", "");
        String cat9title = settingsprefs.getString("cat9", "");
        String cat10title = settingsprefs.getString("cat10", "");

        // Like upgradeValues, this rewrites each row by id from the in-memory copy, keeping date,
        // time, mens and note.
        for (DBEntry cn : entryList) {
            ContentValues values = new ContentValues();
            values.put(KEY_DATE, cn.getDate());
            values.put(KEY_TIME, cn.getTime());
            if (cat1title.equals("")) {
                values.put(KEY_CAT1, 99);
            } else {
                values.put(KEY_CAT1, cn.getCat1());
            }
            if (cat2title.equals("")) {
                values.put(KEY_CAT2, 99);
            } else {
                values.put(KEY_CAT2, cn.getCat2());
            }
            if (cat3title.equals("")) {
                values.put(KEY_CAT3, 99);
            } else {
                values.put(KEY_CAT3, cn.getCat3());
            }
            if (cat4title.equals("")) {
                values.put(KEY_CAT4, 99);
            } else {
                values.put(KEY_CAT4, cn.getCat4());
            }
            if (cat5title.equals("")) {
                values.put(KEY_CAT5, 99);
            } else {
                values.put(KEY_CAT5, cn.getCat5());
            }
            if (cat6title.equals("")) {
                values.put(KEY_CAT6, 99);
            } else {
                values.put(KEY_CAT6, cn.getCat6());
            }
            if (cat7title.equals("")) {
                values.put(KEY_CAT7, 99);
            } else {
                values.put(KEY_CAT7, cn.getCat7());
            }
            if (cat8title.equals("")) {
                values.put(KEY_CAT8, 99);
            } else {
                values.put(KEY_CAT8, cn.getCat8());
            }
            if (cat9title.equals("")) {
                values.put(KEY_CAT9, 99);
            } else {
                values.put(KEY_CAT9, cn.getCat9());
            }
            if (cat10title.equals("")) {
                values.put(KEY_CAT10, 99);
            } else {
                values.put(KEY_CAT10, cn.getCat10());
            }
            values.put(KEY_MENS, cn.getMens());
            values.put(KEY_NOTE, cn.getNote());

            // Reihe mit ID updaten
            db.update(TABLE_ENTRYS, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(cn.getId())});
        }
    }

    /**
     * Maps an old rating of 0 to 4 onto the new scale: 0 gives 99, 1 gives 0, 2 gives 3, 3 gives 7
     * and 4 gives 10. Any other number also gives 99.
     */
    private int convertOldBackup(int cat) {
        int newvalue = 99;
        if (cat == 0) {
            newvalue = 99;
        } else if (cat == 1) {
            newvalue = 0;
        } else if (cat == 2) {
            newvalue = 3;
        } else if (cat == 3) {
            newvalue = 7;
        } else if (cat == 4) {
            newvalue = 10;
        }
        return newvalue;
    }

    /**
     * Sets titles cat1 to cat10 in SETTINGS to the empty string, each through its own editor and
     * asynchronous apply; optimizeDatabase treats an empty title as an unused category.
     */
    private void resetcategories() {
        SharedPreferences settingsprefs = ctx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        settingsprefs.edit().putString("cat" + String.valueOf(1), "").apply();
        settingsprefs.edit().putString("cat" + String.valueOf(2), "").apply();
        settingsprefs.edit().putString("cat" + String.valueOf(3), "").apply();
        settingsprefs.edit().putString("cat" + String.valueOf(4), "").apply();
        settingsprefs.edit().putString("cat" + String.valueOf(5), "").apply();
        settingsprefs.edit().putString("cat" + String.valueOf(6), "").apply();
        settingsprefs.edit().putString("cat" + String.valueOf(7), "").apply();
        settingsprefs.edit().putString("cat" + String.valueOf(8), "").apply();
        settingsprefs.edit().putString("cat" + String.valueOf(9), "").apply();
        settingsprefs.edit().putString("cat" + String.valueOf(10), "").apply();
    }
}
