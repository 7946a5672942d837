/*
 * Supplies a stored solution blob from a SQLite database shipped in the app's assets.
 * DatabaseHelper copies the asset over the database path when no file exists or a copy is forced,
 * then opens it. loadSolution calls createDatabase, open2, queryCandidates and close2 in that
 * order. A query failure sets forceDatabaseCopy, so the next ensureDatabase copies the file again.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldebex.sol3dtab.Common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class SolutionsDatabase {
	public final DatabaseHelper helper;
	public SQLiteDatabase database;
	
	public static class DatabaseHelper
		extends SQLiteOpenHelper
	{
		public final Context context;
		public SQLiteDatabase database;
	
		public DatabaseHelper(Context context) {
			super(context, "solitaire3d.db", null, 1);
			this.context = context;
		}
		
		/**
		 * A forced copy is used up here by clearing the flag, so it causes one recopy; otherwise a
		 * copy happens only when no database file exists yet.
		 */
		public void ensureDatabase() {
			boolean flag = Common.instance.forceDatabaseCopy;
			boolean flag2 = flag;
			if (flag) {
				Common.instance.forceDatabaseCopy = false;
			} else {
				flag2 = databaseExists();
				flag2 = !flag2;
			}
			if (flag2)
			{ 
				// Opening once makes the helper create the database file and its directory, so the
				// FileOutputStream below has a path to write over.
				getReadableDatabase();
				close();
				try {
					copyDatabase();
					ErrorLogger.logDebug("createDatabase database created");
				} catch (IOException ioException) {	
					ErrorLogger.logError(ioException);
					// An IO failure becomes an Error, which createDatabase catches, logs and
					// replaces with UnableToCreateDatabase.
					throw new Error("ErrorCopyingDatabase");
				}
			}
		}

		public final boolean databaseExists() {
			return this.context.getDatabasePath("solitaire3d.db").exists();
		}

		public final void copyDatabase() throws IOException {
			ErrorLogger.logDebug("copyDatabase");
			String s = this.context.getDatabasePath("solitaire3d.db").getAbsolutePath();
			try (InputStream inputstream = this.context.getAssets().open("solitaire3d.db");
					OutputStream os = new FileOutputStream(s)) {
				byte buffer[] = new byte[1024];
				for (int i = inputstream.read(buffer); i > 0; i = inputstream.read(buffer)) {
					os.write(buffer, 0, i);
				}
				os.flush();
			}
		}

		public void openDatabase() {
			String s = context.getDatabasePath("solitaire3d.db").getAbsolutePath();
			database = SQLiteDatabase.openDatabase(s, null, 268435472);
		}

		@Override
		public synchronized void close() {
			if (database != null) {
				database.close();
			}
			super.close();
		}

		@Override
		public void onCreate(SQLiteDatabase sqlitedatabase) {}

		@Override
		public void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j) {
			ErrorLogger.logInfo((new StringBuilder()).append("Upgrading database from version ").append(i).append(" to ").append(j).append(", which will destroy all old data").toString());
			sqlitedatabase.execSQL("DROP TABLE IF EXISTS solutions");
			onCreate(sqlitedatabase);
		}
	}

	public SolutionsDatabase(Context c) {
		helper = new DatabaseHelper(c);
	}
	
	/**
	 * answerHolder needs at least three slots; slot 0 returns the parsed key index, or -1 when no
	 * row was used.
	 */
	public static byte[] loadSolution(int answerHolder[]) {
		byte solution[] = new byte[192];
		solution[0] = 0;
		answerHolder[0] = -1;
		SolutionsDatabase sd = new SolutionsDatabase(Common.instance);
		try {
			sd.createDatabase();
			sd.open2();
		} catch (Error | Exception error) {
			// Any failure while copying or opening, Error included, returns the untouched zero
			// array after showRedoButton(1).
			sd = null;
		}
		if (sd == null) {
			Common.instance.showRedoButton(1);
			Haptics.signalError();
			return solution;
		}
		boolean availableSolution = false;
		try {
			//answerHolder[1] and answerHolder[2] hold the difficulty range to search
			Cursor cursor = sd.queryCandidates(answerHolder[1],answerHolder[2]);
			if (cursor != null) {
				//Flag to check whether query results found
				availableSolution = cursor.getCount() > 0;
				if (availableSolution) {
					//Pick a random row of the results
					cursor.moveToPosition(Common.instance.random.randomInt(cursor.getCount()));
					//Get solution data and subsequently store the index
					int columnIndex = cursor.getColumnIndex("data");
					availableSolution = columnIndex >= 0;
					if (availableSolution) {
						solution = cursor.getBlob(columnIndex);
						String solutionName = cursor.getString(cursor.getColumnIndex("key"));
						//The key is a three-character prefix followed by the index
						int realIndex = Integer.parseInt(solutionName.substring(3));
						answerHolder[0] = realIndex;
					}
				}
				cursor.close();
			}
		} catch (Exception exception1) {
			ErrorLogger.logError(exception1);
			availableSolution = false;
		} catch (Error error1) {
			ErrorLogger.logError(error1);
			availableSolution = false;
		}
		sd.close2();
		// Every path that used no row resets slot 0 to -1 and calls showRedoButton(2); the array
		// returned may then still be all zeros.
		if (!availableSolution) {
			answerHolder[0] = -1;
			Common.instance.showRedoButton(2);
		}
		return solution;
	}
	
	public void close2() {
		helper.close();
	}

	public void createDatabase() {
		try {
			helper.ensureDatabase();
		} catch (Exception | Error e) {
			ErrorLogger.logError(e);
			throw new Error("UnableToCreateDatabase");
		}
	}

	public final Cursor queryCandidates(int lowDifficulty, int highDifficulty) {
		// Three characters, matching SUBSTR(key,1,3): keepScore 2 with three-card draw gives v3_,
		// and any other keepScore with one-card draw gives n1_.
		String solutionPrefix = (Common.instance.keepScore == 2 ? "v" : "n") + (Common.instance.drawThreeCards ? "3" : "1") + "_";
		Cursor cursor;
		try {
			StringBuilder stringBuilder = new StringBuilder(String.format(Locale.US,
					"SELECT %s, %s, %s FROM %s WHERE SUBSTR(%s,1,3)='%s' AND (%s BETWEEN %d AND %d)",
					"_id", "key", "data", "solutions", "key", solutionPrefix, "difficulty", lowDifficulty, highDifficulty));
			String[] playedSolutions = SolitaireSolver.instance.playedKeys(solutionPrefix);
			if (playedSolutions.length > 0) {
				// Played keys are quoted into a NOT IN list; with none played, no such clause is
				// added.
				stringBuilder.append(String.format(Locale.US, " AND %s NOT IN ('%s'", "key", playedSolutions[0]));
				for (int i = 1; i < playedSolutions.length; i++) {
					stringBuilder.append(String.format(Locale.US, ",'%s'", playedSolutions[i]));
				}
				stringBuilder.append(");");
			}
			ErrorLogger.logDebug(stringBuilder);
			cursor = database.rawQuery(stringBuilder.toString(), null);
			//When every candidate has been played, fall back to a random key
			if (cursor.getCount() == 0) {
				try {
					//Close the last cursor first!
					cursor.close();
					//Reset the played keys
					SolitaireSolver.instance.clearPlayed();
					// The fallback ignores the difficulty range; if no row has this key, the
					// cursor is empty and loadSolution reports no solution.
					String randomKey = solutionPrefix + Common.instance.random.randomInt(2800);
					cursor = database.query(true, "solutions", new String[] {
						"_id", "key", "data"
					}, (new StringBuilder()).append("key='").append(randomKey).append("'").toString(), null, null, null, null, null);
					cursor.moveToFirst();
				}
				catch (Exception error0) {
					ErrorLogger.logError(error0);
					cursor = null;
				}
				catch (Error error0) {
					ErrorLogger.logError(error0);
					cursor = null;
				}
			}
		} catch (Exception e) {
			// Marks the file for a fresh asset copy on the next ensureDatabase and returns null,
			// which loadSolution treats as no solution.
			Common.instance.forceDatabaseCopy = true;
			ErrorLogger.logError(e);
			cursor = null;
		}
		catch (Error e) {
			Common.instance.forceDatabaseCopy = true;
			ErrorLogger.logError(e);
			cursor = null;
		}
		return cursor;
	}

	public void open2() {
		try {
			helper.openDatabase();
			// Two handles are open after this: the helper's directly opened one and this
			// helper-managed one; close2 closes both through DatabaseHelper.close.
			database = helper.getReadableDatabase();
		} catch (SQLException sqlexception) {
			ErrorLogger.logError(sqlexception);
			throw sqlexception;
		}
	}
}
