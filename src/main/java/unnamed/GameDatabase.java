/*
 * Persists a card game's state in SQLite in three tables, game, undo and history, each row found
 * by a text key column. Int arrays are stored as Arrays.toString text and read back through
 * parseIntArray, and booleans are stored as 1 or 0. Every save builds ContentValues and calls
 * upsert, which uses findRowId to look up the key's _id and then updates that row or inserts a new
 * one. The query methods return open cursors already moved to the first row, which the static
 * helpers read by column name. Several methods log exceptions through ErrorLogger instead of
 * throwing.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class GameDatabase extends SQLiteOpenHelper {

    public static GameDatabase instance;

    public GameDatabase(Context context) {
        super(context, "data.db", null, 2);
        // Opening the database here makes onCreate or onUpgrade run at construction rather than at
        // the first query.
        getReadableDatabase();
    }

    /**
     * deck.piles needs 14 rows of at least 52 entries, faceDowns and faceUps need at least 14
     * entries, and cards needs at least 52. Shorter arrays throw ArrayIndexOutOfBoundsException,
     * which is not caught in this method.
     */
    public void saveGame(String key, DeckSnapshot deck, Piece[] cards, int offsetPile9Top, boolean gameOver) {
        ContentValues values = new ContentValues();
        values.put("game_key", key);
        // One 52-slot buffer is reused. Each pile's text is produced before the next pile
        // overwrites the buffer, and afterwards the buffer holds the card variants.
        int[] rolledUpCards = new int[52];
        int[] faceDowns = new int[14];
        int[] faceUps = new int[14];
        for (int i = 0; i < 14; i++) {
            for (int j = 0; j < 52; j++) {
                rolledUpCards[j] = deck.piles[i][j];
            }
            // Each pile becomes its own column, Pile0 to Pile13, holding all 52 slots. For
            // example, a pile starting 5, 17 is stored as text beginning "[5, 17, ".
            values.put("Pile" + i, Arrays.toString(rolledUpCards));
            faceDowns[i] = deck.faceDowns[i];
            faceUps[i] = deck.faceUps[i];
        }
        values.put("FaceDowns", Arrays.toString(faceDowns));
        values.put("FaceUps", Arrays.toString(faceUps));
        for (int i = 0; i < 52; i++) {
            rolledUpCards[i] = cards[i].getVariant();
        }
        values.put("Cards", Arrays.toString(rolledUpCards));
        values.put("OffsetPile9Top", offsetPile9Top);
        // This is read back through getBoolean, which treats only 1 as true.
        values.put("GameOver", gameOver ? 1 : 0);
        upsert("game", "game_key", key, values);
    }

    public void saveHistory(int solveDifficulty, boolean solvePaidForSolution, int[] played) {
        ContentValues values = new ContentValues();
        // History keeps a single row keyed "current", so each call overwrites the previous values.
        values.put("history_key", "current");
        values.put("SolveDifficulty", solveDifficulty);
        values.put("SolvePaidForSolution", solvePaidForSolution ? 1 : 0);
        values.put("Played", Arrays.toString(played));
        upsert("history", "history_key", "current", values);
    }

    /**
     * The entries are flattened into seven parallel arrays, where index i in every array describes
     * entry i and flip is stored as 1 or 0.
     */
    public void saveUndo(String key, ArrayList<UndoEntry> entries, int undoRedealCount, int undoPointer) {
        int count = entries.size();
        int[] from;
        int[] to;
        int[] numCards;
        int[] flip;
        int[] offsetPile9;
        int[] score;
        int[] newScore;
        ContentValues values = new ContentValues();
        try {
            values.put("undo_key", key);
            values.put("UndoCount", count);
            from = new int[count];
            to = new int[count];
            numCards = new int[count];
            flip = new int[count];
            offsetPile9 = new int[count];
            score = new int[count];
            newScore = new int[count];
            for (int i = 0; i < count; i++) {
                from[i] = entries.get(i).from;
                to[i] = entries.get(i).to;
                numCards[i] = entries.get(i).numCards;
                flip[i] = entries.get(i).flip ? 1 : 0;
                offsetPile9[i] = entries.get(i).offsetPile9;
                score[i] = entries.get(i).score;
                newScore[i] = entries.get(i).newScore;
            }
            values.put("UndoFrom", Arrays.toString(from));
            values.put("UndoTo", Arrays.toString(to));
            values.put("UndoNumCards", Arrays.toString(numCards));
            values.put("UndoFlip", Arrays.toString(flip));
            values.put("OffsetPile9", Arrays.toString(offsetPile9));
            values.put("UndoScore", Arrays.toString(score));
            values.put("NewScore", Arrays.toString(newScore));
            values.put("UndoRedealCount", undoRedealCount);
            values.put("UndoPointer", undoPointer);
        } catch (Exception | Error e) {
            // Any exception or Error while the values are built is logged, and nothing is stored.
            ErrorLogger.logException(e);
            return;
        }
        if (count == entries.size()) { // Only store when the list did not change size while the values were built
            upsert("undo", "undo_key", key, values);
        }
    }

    public Cursor queryGame(String key) {
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            // moveToFirst leaves the cursor on the matching row, or past the end when no row
            // exists, so callers must check before reading and must close the cursor.
            Cursor cursor = db.query(true, "game", null, "game_key=?", new String[]{key}, null, null, null, null);
            cursor.moveToFirst();
            return cursor;
        } else {
            return null;
        }
    }

    public Cursor queryUndo(String key) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                // If the query or moveToFirst throws, the failure is logged and whatever cursor
                // was already opened, possibly null, is returned.
                cursor = db.query(true, "undo", null, "undo_key=?", new String[]{key}, null, null, null, null);
                cursor.moveToFirst();
                return cursor;
            } else {
                return null;
            }
        } catch (Exception | Error e) {
            ErrorLogger.logException(e);
            return cursor;
        }
    }

    public Cursor queryHistory() {
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.query(true, "history", null, "history_key=?", new String[]{"current"}, null, null, null, null);
            cursor.moveToFirst();
            return cursor;
        } else {
            return null;
        }
    }

    public static int[] getIntArray(Cursor cursor, String columnName) {
        // Returns null when the column is missing or its value is null or empty. A stored "[]"
        // reaches parseIntArray and comes back as an empty array.
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex > -1) {
            String value = cursor.getString(columnIndex);
            if (value != null && !"".equals(value)) {
                return parseIntArray(value);
            }
        }
        return null;
    }

    /**
     * Reverses Arrays.toString. For example, "[3, 0, 12]" loses its brackets to give "3, 0, 12",
     * which is split on commas and trimmed into {3, 0, 12}. A non-numeric piece throws
     * NumberFormatException to the caller.
     */
    public static int[] parseIntArray(String text) {
        text = text.replace("[", "");
        text = text.replace("]", "");
        if (text.trim().isEmpty()) { // "[]" is written for an empty array
            return new int[0];
        }
        String[] textArray = text.split(",");
        int length = textArray.length;
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            result[i] = Integer.parseInt(textArray[i].trim());
        }
        return result;
    }

    public static boolean getBoolean(Cursor cursor, String columnName) {
        // A missing column gives -1 from getInt, so it reads as false.
        return getInt(cursor, columnName) == 1;
    }

    public static int getInt(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        // -1 is returned both for a missing column and for a stored -1, and callers cannot tell
        // the two apart.
        return columnIndex > -1 ? cursor.getInt(columnIndex) : -1;
    }

    public synchronized void closeDatabase() {
        try {
            // getReadableDatabase returns the helper's cached connection, opening it if needed, so
            // this closes the same connection the other methods use.
            SQLiteDatabase db = getReadableDatabase();
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception | Error e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The tables are created with the full version-2 schema, including NewScore, so onUpgrade
        // only touches older files.
        database.execSQL("CREATE TABLE game(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "game_key TEXT," +
                "Pile0 TEXT," +
                "Pile1 TEXT," +
                "Pile2 TEXT," +
                "Pile3 TEXT," +
                "Pile4 TEXT," +
                "Pile5 TEXT," +
                "Pile6 TEXT," +
                "Pile7 TEXT," +
                "Pile8 TEXT," +
                "Pile9 TEXT," +
                "Pile10 TEXT," +
                "Pile11 TEXT," +
                "Pile12 TEXT," +
                "Pile13 TEXT," +
                "FaceDowns TEXT," +
                "FaceUps TEXT," +
                "Cards TEXT," +
                "OffsetPile9Top INTEGER," +
                "GameOver INTEGER)");
        database.execSQL("CREATE TABLE undo(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "undo_key TEXT," +
                "UndoCount INTEGER," +
                "UndoFrom TEXT," +
                "UndoTo TEXT," +
                "UndoNumCards TEXT," +
                "UndoFlip TEXT," +
                "OffsetPile9 TEXT," +
                "UndoScore TEXT," +
                "UndoRedealCount INTEGER," +
                "UndoPointer INTEGER, " +
                "NewScore TEXT)");
        database.execSQL("CREATE TABLE history(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "history_key TEXT," +
                "SolveDifficulty INTEGER," +
                "SolvePaidForSolution INTEGER," +
                "Played TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Cursor cursor = null;
        try {
            if (oldVersion < 2 && newVersion == 2) {                                                   // Upgrade database
                // SELECT * reports column names even on an empty table, and the check avoids an
                // ALTER that would fail on an existing column. Failures are logged and not
                // rethrown.
                cursor = database.rawQuery("SELECT * FROM undo", null);                      // Check if "undo" table contains "NewScore" column
                int columnIndex = cursor.getColumnIndex("NewScore");
                if (columnIndex < 0) {                                                       // If not, create
                    database.execSQL("ALTER TABLE undo ADD COLUMN NewScore TEXT");
                }
            }
        } catch (Exception | Error e) {
            ErrorLogger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the _id of the first matching row, or -1 when there is no database, no match, no _id
     * column or an exception. The cursor is closed in every case.
     */
    public final int findRowId(String tableName, String key, String value) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query(true, tableName, null, key + "=?", new String[]{value}, null, null, null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                int idColumnIndex = cursor.getColumnIndex("_id");
                if (idColumnIndex > -1) {
                    return cursor.getInt(idColumnIndex);
                }
            }
        } catch (Exception | Error e) {
            ErrorLogger.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * A result of -1 from findRowId leads to an insert, and any other value updates that row by
     * _id. For example, the first saveHistory inserts the row and later calls update it. Write
     * failures are logged.
     */
    public final void upsert(String tableName, String key, String keyValue, ContentValues values) {
        int rowId = findRowId(tableName, key, keyValue);
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                if (rowId == -1) {
                    db.insert(tableName, null, values);
                } else {
                    db.update(tableName, values, "_id=?", new String[]{Integer.toString(rowId)});
                }
            }
        } catch (Exception | Error e) {
            ErrorLogger.logException(e);
        }
    }
}
