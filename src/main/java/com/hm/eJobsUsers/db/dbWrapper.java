/*
 * Manages the app's local SQLite database of lookup lists. On first run it copies a bundled asset
 * file into the app's database folder. It then opens that file and creates any of sixteen expected
 * tables that are missing. getNomenclatoare reads each lookup table into a nomenclator that holds
 * parallel Romanian and English item lists, deduplicated by id. insertDownloadedData maps
 * downloaded nomenclators onto tables, inserts or updates every item, deletes rows whose ids are
 * absent from the download, and stamps per-table update times in the settings table. initDB must
 * run first, because it sets DB_PATH and opens myDataBase, which every other method uses.
 */
package com.hm.eJobsUsers.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResponse;
import com.hm.eJobsUsers.nomenclatoare.nomenclatoareContainer;
import com.hm.eJobsUsers.nomenclatoare.nomenclator;
import com.hm.eJobsUsers.nomenclatoare.nomenclatorObj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class dbWrapper extends SQLiteOpenHelper {

	public static final String DB_NAME = "ejobs.sqlite";

	public static final String TABLE_NIVEL_CARIERA_NAME = "nivelcariera";
	public static final String TABLE_DEPARTAMENTE_NAME = "departamente";
	public static final String TABLE_LIMBI_NAME = "limba";
	public static final String TABLE_CONFIDENTIALITATE_NAME = "confidentialitate";
	public static final String TABLE_TIP_JOB_NAME = "tipjob";
	public static final String TABLE_NIVEL_EDUCATIE_NAME = "niveleducatie";
	public static final String TABLE_NIVEL_STUDII = "nivelstudii";
	public static final String TABLE_INDUSTRII_NAME = "industrie";
	public static final String TABLE_JUDETE_NAME = "judete";
	public static final String TABLE_ORASE_NAME = "orase";
	public static final String TABLE_SEX_NAME = "sex";
	public static final String TABLE_NIVEL_LIMBI_NAME = "nivellimba";
	public static final String TABLE_STARE_CIVILA_NAME = "starecivila";
	public static final String TABLE_MONEDA_NAME = "moneda";
	public static final String TABLE_PERMIS_CONDUCERE_NAME = "permisconducere";
	public static final String TABLE_ALTE_DETALII_NAME = "otherInfosCateg";

	/**
	 * Connection shared by all queries; set by openDataBase and replaced by existsTable when it
	 * finds the connection closed.
	 */
	private SQLiteDatabase myDataBase;
	private Context myContext;
	/**
	 * Static folder path ending in a slash; empty until initDB fills it, and copyDataBase and
	 * getExistingDatabasePath build file paths from it.
	 */
	private static String DB_PATH = "";
	/**
	 * Number of expected tables found already present during the last checkAllTables pass.
	 */
	int countAll = 0;

	private final static String LIMBA_ROMANA = "ro";
	private final static String LIMBA_ENGLEZA = "en";

	public dbWrapper(Context context) {
		// Passes version 2 to the helper; the onCreate and onUpgrade hooks below are empty, so the
		// schema comes only from the copied asset and checkAllTables.
		super(context, DB_NAME, null, 2);
		this.myContext = context;
	}

	@SuppressLint("NewApi")
	public boolean initDB() throws IOException {
		// From API 17 the data directory is read from ApplicationInfo; older devices use the fixed
		// /data/data/<package> layout.
		if (Build.VERSION.SDK_INT >= 17) {
			DB_PATH = myContext.getApplicationInfo().dataDir + "/databases/";
		} else {
			DB_PATH = "/data/data/" + myContext.getPackageName() + "/databases/";
		}
		// Order matters: the asset must be copied before openDataBase looks for the file, and the
		// table check needs the open connection.
		this.createDataBase();
		this.openDataBase();
		int dbUpdated = GlobalSingleton.getInstance().getInteger("KEY_TABLES_UPDATED");
		// The stored value reaches 16 only once a checkAllTables pass found every table already
		// present, so later launches skip the check.
		if (dbUpdated != 16) {
			checkAllTables();
		}
		return true;
	}

	/**
	 * Writes every table name in sqlite_master to the error log, for inspection only; nothing in
	 * this class calls it.
	 */
	private void getAllTables() {
		SQLiteDatabase db = myDataBase;
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				Log.e("f_king database", "Table Name=> " + c.getString(0));
				c.moveToNext();
			}
		}
	}

	/**
	 * Checks sixteen table names in turn, creating each missing one and counting each present one;
	 * for example, if a copied asset lacks only "settings", this pass creates it and counts 15, so
	 * the flag stays unset and the next launch counts 16 and stores it.
	 */
	private void checkAllTables() {
		countAll = 0;
		// Passing !isOpen() makes existsTable reopen the connection only when it has been closed.
		if (!existsTable("nivelstudii", !myDataBase.isOpen())) {
			addNivelStudii();
		} else {
			countAll++;
		}
		if (!existsTable("settings", !myDataBase.isOpen())) {
			addSettings();
		} else {
			countAll++;
		}
		if (!existsTable("tipJob", !myDataBase.isOpen())) {
			addTipJob();
		} else {
			countAll++;
		}
		if (!existsTable("confidentialitate", !myDataBase.isOpen())) {
			addConfidentialitate();
		} else {
			countAll++;
		}
		if (!existsTable("niveleducatie", !myDataBase.isOpen())) {
			addNivelEducatie();
		} else {
			countAll++;
		}
		if (!existsTable("departamente", !myDataBase.isOpen())) {
			addDepartamente();
		} else {
			countAll++;
		}
		if (!existsTable("industrie", !myDataBase.isOpen())) {
			addIndustrie();
		} else {
			countAll++;
		}
		if (!existsTable("limbi", !myDataBase.isOpen())) {
			addLimbi();
		} else {
			countAll++;
		}
		if (!existsTable("moneda", !myDataBase.isOpen())) {
			addMoneda();
		} else {
			countAll++;
		}
		if (!existsTable("nivelcariera", !myDataBase.isOpen())) {
			addNivelCariera();
		} else {
			countAll++;
		}

		if (!existsTable("nivellimba", !myDataBase.isOpen())) {
			addNivelLimba();
		} else {
			countAll++;
		}

		if (!existsTable("orase", !myDataBase.isOpen())) {
			addOrase();
		} else {
			countAll++;
		}

		if (!existsTable("permisconducere", !myDataBase.isOpen())) {
			addPermisConducere();
		} else {
			countAll++;
		}

		if (!existsTable("sex", !myDataBase.isOpen())) {
			addSex();
		} else {
			countAll++;
		}

		if (!existsTable("starecivila", !myDataBase.isOpen())) {
			addStareCivila();
		} else {
			countAll++;
		}


		// the sqlite_sequence table may be missing
		if (!existsTable("sqlite_sequence", !myDataBase.isOpen())) {
			addSqliteSequence();
		} else {
			countAll++;
		}
		// Only a pass in which all sixteen tables already existed sets the flag; a pass that had
		// to create any of them leaves it unset.
		if (countAll == 16) {
			GlobalSingleton.getInstance().setInteger("KEY_TABLES_UPDATED", countAll);
		}
	}

	private void openDataBase() {
		String dbName = null;
		dbName = getExistingDatabasePath();
		// When neither candidate file exists, myDataBase keeps its previous value, which is null
		// on a fresh instance.
		if (dbName != null) {
			Log.e("DB NAME", dbName);
			// NO_LOCALIZED_COLLATORS alone implies read-write mode, without installing the
			// locale-dependent collators.
			myDataBase = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
	}

	private boolean checkDatabasePathExist(String dbName) {
		File dbPathFile = myContext.getDatabasePath(dbName);
		return dbPathFile.exists();
	}

	private String getExistingDatabasePath() {
		String dbName = null;
		// Prefers a file named with DB_NAME repeated twice over the plain DB_NAME file; returns
		// null when neither exists.
		if (checkDatabasePathExist(DB_NAME + DB_NAME)) {
			// The existence test uses Context.getDatabasePath, but the returned path is built from
			// DB_PATH, so the two folders are expected to match.
			dbName = DB_PATH + DB_NAME + DB_NAME;
		} else {
			if (checkDatabasePathExist(DB_NAME)) {
				dbName = DB_PATH + DB_NAME;
			}
		}
		return dbName;
	}

	private void addConfidentialitate() {
		String sql = "CREATE TABLE IF NOT EXISTS confidentialitate ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , 'confid' INTEGER, 'nume' VARCHAR, 'numeen' VARCHAR)";
		myDataBase.execSQL(sql);
	}

	private void addDepartamente() {
		String sql = "CREATE TABLE IF NOT EXISTS departamente ('id' INTEGER  NOT NULL  , 'departamentid' INTEGER, 'nume' VARCHAR, 'numeen' VARCHAR, 'short' VARCHAR, 'subdomain' VARCHAR, 'link' VARCHAR)";
		myDataBase.execSQL(sql);
	}

	private void addIndustrie() {
		String sql = "CREATE TABLE IF NOT EXISTS industrie ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , 'industrieid' INTEGER, 'nume' VARCHAR, 'numeen' VARCHAR)";
		myDataBase.execSQL(sql);
	}

	private void addLimbi() {
		String sql = "CREATE TABLE IF NOT EXISTS limbi ('id' INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL  , 'idlimba' INTEGER, 'nume' VARCHAR, 'numeen' VARCHAR)";
		myDataBase.execSQL(sql);
	}

	private void addMoneda() {
		String sql = "CREATE TABLE IF NOT EXISTS moneda ('id' INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE  , 'monedaid' INTEGER, 'nume' VARCHAR, 'numeen' VARCHAR)";
		myDataBase.execSQL(sql);
	}

	private void addNivelStudii() {
		String sql = "CREATE TABLE IF NOT EXISTS nivelstudii ('nivelid' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'nume' VARCHAR, 'en_nume' VARCHAR)";
		myDataBase.execSQL(sql);
	}

	private void addNivelCariera() {
		String sql = "CREATE TABLE IF NOT EXISTS nivelcariera ('id' INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE  , 'nivelid' INTEGER, 'nume' VARCHAR, 'numeen' VARCHAR)";
		myDataBase.execSQL(sql);
	}

	private void addNivelEducatie() {
		String sql = "CREATE TABLE IF NOT EXISTS niveleducatie ('nivelid' INTEGER NOT NULL UNIQUE , 'nume' VARCHAR, 'en_nume' VARCHAR)";
		myDataBase.execSQL(sql);
	}

	private void addNivelLimba() {
		String sql = "CREATE TABLE IF NOT EXISTS nivellimba ('id' INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE  , 'nivelid' INTEGER, 'nume' VARCHAR, 'numeen' VARCHAR)";
		myDataBase.execSQL(sql);
	}

	private void addOrase() {

		String sql = "CREATE TABLE IF NOT EXISTS orase ('id' INTEGER NOT NULL , 'orasid' INTEGER, 'nume' VARCHAR, 'isCity' INTEGER DEFAULT (1))";
		myDataBase.execSQL(sql);
	}

	private void addPermisConducere() {

		String sql = "CREATE TABLE IF NOT EXISTS permisconducere ('id' INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL  , 'permisid' VARCHAR, 'nume' VARCHAR, 'numeen' VARCHAR)";
		myDataBase.execSQL(sql);
	}

	private void addSettings() {
		String sql = "CREATE TABLE IF NOT EXISTS settings ('name' VARCHAR NOT NULL UNIQUE, 'value' VARCHAR NOT NULL)";
		myDataBase.execSQL(sql);
	}

	private void addSex() {
		String sql = "CREATE TABLE IF NOT EXISTS sex ('id' INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL  , 'sexid' INTEGER, 'nume' VARCHAR, 'numeen' VARCHAR)";
		myDataBase.execSQL(sql);
	}

	private void addStareCivila() {
		String sql = "CREATE TABLE IF NOT EXISTS starecivila ('id' INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL  , 'starecivilaid' INTEGER, 'nume' VARCHAR, 'numeen' VARCHAR)";
		myDataBase.execSQL(sql);
	}

	private void addTipJob() {
		String sql = "CREATE TABLE IF NOT EXISTS tipJob ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , 'tipJobId' INTEGER, 'nume' VARCHAR, 'numeen' VARCHAR)";
		myDataBase.execSQL(sql);
	}

	private void addSqliteSequence() {
		String sql = "CREATE TABLE IF NOT EXISTS sqlite_sequence ( 'name' TEXT, 'seq' TEXT)";
		myDataBase.execSQL(sql);
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database. verifica lista de locatii in care ar putea sa fie instalata
	 * aplicatia si incearca sa deschida fisierul
	 * */
	public void createDataBase() {
		// The "existinguser" preference is written only when a database file was already present
		// and openable, that is, on launches after the first.
		boolean dbExist = checkDataBase();

		if (dbExist) {
			SharedPreferences.Editor ed = myContext.getSharedPreferences("prefsg3", Context.MODE_PRIVATE).edit();
			ed.putBoolean("existinguser", true);
			ed.commit();
		} else {
			// Makes the helper create an empty database file at the target path, which
			// copyDataBase then overwrites with the asset bytes.
			this.getReadableDatabase();
			try {
				copyDataBase();
			} catch (IOException e) {
				// An IOException here is rethrown as an Error, which most catch (Exception)
				// handlers will not intercept.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Verifica daca exista baza de date
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			// Opens the file read-only purely as a probe; a missing file yields null, and a
			// corrupt file throws SQLiteException, which also yields false.
			String myPath = getExistingDatabasePath();
			if (myPath != null) {
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db

		String newFile = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(newFile);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		// Copies in 1024-byte chunks; the loop ends when read returns 0 or -1 at end of stream.
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		// The output is always written to DB_PATH + DB_NAME, which is the plain name and not the
		// doubled name that getExistingDatabasePath checks first.
		myOutput.close();
		myInput.close();

	}

	@Override
	public synchronized void close() {

		// Closes this class's own connection before the helper's, since the two can be separate
		// handles.
		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase arg0) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}

	/**
	 * Reads one lookup table into a nomenclator with the given id; numeColumnID names the column
	 * used as each item's id, and the Romanian label always comes from "nume".
	 */
	public nomenclator getNomenclator(String tableName, String nomenclatorId, String numeColumnID) {

		// Only nivelstudii is created on demand here; a query against any other missing table
		// throws from rawQuery.
		if (tableName.equals("nivelstudii")) {
			if (!existsTable("nivelstudii", !myDataBase.isOpen())) {
				addNivelStudii();
			}
		}

		nomenclator retVal = new nomenclator(nomenclatorId);
		// These flags drive the label corrections below and match only the exact names "industrii"
		// and "niveleducatie", ignoring case.
		boolean isIndustrii = tableName.equalsIgnoreCase("industrii");
		boolean isNivelEducatie = tableName.equalsIgnoreCase("niveleducatie");

		String sqlQuery = "SELECT * FROM " + tableName;
		// Cities are filtered to rows with isCity = 1, so other rows in orase never reach callers
		// or the pruning in updateValuesEx.
		if (tableName.equalsIgnoreCase("orase")) {
			sqlQuery = "SELECT * FROM " + tableName + " where isCity = 1";
		}
		// Two specific job-type rows are deleted from the table before every read of tipjob.
		if (tableName.equalsIgnoreCase("tipjob")) {

			if (checkRowHasData(tableName, "nume", "Practica (Neplatita)")) {
				deleteRow(tableName, "nume", "Practica (Neplatita)");
			}

			if (checkRowHasData(tableName, "nume", "Project Based")) {
				deleteRow(tableName, "nume", "Project Based");
			}

		}
		Cursor citire = myDataBase.rawQuery(sqlQuery, null);

		ArrayList<nomenclatorObj> cpRo = new ArrayList<nomenclatorObj>();

		while (citire.moveToNext()) {
			String id = citire.getString(citire.getColumnIndex(numeColumnID));
			String numeRo = citire.getString(citire.getColumnIndex("nume"));
			String numeEn;
			// The English label comes from a different column per table: orase repeats "nume", the
			// two education tables use "en_nume", and all others use "numeen".
			if (tableName.equalsIgnoreCase("orase")) {
				numeEn = citire.getString(citire.getColumnIndex("nume"));
			} else {
				if (tableName.equalsIgnoreCase("niveleducatie") || tableName.equalsIgnoreCase("nivelstudii")) {
					numeEn = citire.getString(citire.getColumnIndex("en_nume"));
				} else {
					numeEn = citire.getString(citire.getColumnIndex("numeen"));
				}
			}

			if (numeEn != null) {
				if (isNivelEducatie && numeEn.equalsIgnoreCase("masterate")) {
					numeEn = "Master's degree";
				}

				if (isIndustrii && numeEn.equalsIgnoreCase("chemestry")) {
					numeEn = "Chemistry";
				}
			}
			

			// Keeps only the first row for each id; for example, rows (5,"A") and (5,"B") yield a
			// single item 5 labelled "A" in both lists.
			boolean existItemID = existItem(retVal, id);

			if(!existItemID){
			// itemsRo and itemsEn are filled in step, so index i refers to the same id in both
			// lists.
			retVal.itemsRo.add(new nomenclatorObj(id, numeRo));
			retVal.itemsEn.add(new nomenclatorObj(id, numeEn));
			}

		}

		citire.close();
		return retVal;
	}

	/**
	 * Linear scan over the Romanian list with exact, case-sensitive id matching, so a full read
	 * costs quadratic time in the row count.
	 */
	private boolean existItem(nomenclator nomenclator, String id) {
		for(nomenclatorObj item : nomenclator.itemsRo){
			if(item.id.equals(id)){
				return true;
			}
		}		
		return false;
	}

	/**
	 * Returns the stored seconds value for the key, or the fixed fallback when the settings table
	 * or the key row is missing; a missing table is created first.
	 */
	public long getLastUpdatefor(String tableName) {
		String sql;
		Cursor citire;
		int ultimaUpdate = 1391595941;
		if (existsTable("settings", !myDataBase.isOpen())) {

			sql = "SELECT * FROM settings WHERE name = ?";
			citire = myDataBase.rawQuery(sql, new String[] { String.valueOf(tableName) });
			if (citire != null && citire.getCount() > 0) {
				while (citire.moveToNext()) {
					String value = citire.getString(citire.getColumnIndex("value"));
					citire.close();
					// The value is parsed as an int; setLastUpdateFor stores seconds since the
					// epoch, which currently fit in an int.
					return Integer.parseInt(value);
				}
			}
		} else {
			addSettings();
			if (existsTable("settings", !myDataBase.isOpen())) {

				sql = "SELECT * FROM settings WHERE name = ?";
				citire = myDataBase.rawQuery(sql, new String[] { String.valueOf(tableName) });
				if (citire != null && citire.getCount() > 0) {
					while (citire.moveToNext()) {
						String value = citire.getString(citire.getColumnIndex("value"));
						citire.close();
						return Integer.parseInt(value);
					}
				} else {
					return ultimaUpdate;
				}

			} else {
				return ultimaUpdate;
			}
		}
		return ultimaUpdate;

	}

	@SuppressWarnings("unused")
	private boolean deleteRow(String table, String whereFieldName, String rowToDelete) {
		// The delete is parameterized on the value, but the table and field names are concatenated
		// into the SQL text.
		int deletedRows = myDataBase.delete(table, whereFieldName + "=?", new String[] { rowToDelete });
		return deletedRows > 0;
	}

	/**
	 * Returns true when at least one row has whereFieldName equal to the value, reopening the
	 * connection first if it was closed.
	 */
	private boolean checkRowHasData(String table, String whereFieldName, String rowToDelete) {
		String Query = "SELECT " + whereFieldName + " FROM " + table + " WHERE " + whereFieldName + " = ?";
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		Cursor cursor = myDataBase.rawQuery(Query, new String[] { rowToDelete });
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			return count > 0 ? true : false;
		}
		return false;
	}

	private void setLastUpdateFor(String tableName) {
		// Stores the current time in whole seconds, matching the integer parsing in
		// getLastUpdatefor.
		long timpCurent = System.currentTimeMillis() / 1000;
		setSetting(tableName, String.valueOf(timpCurent));
	}

	/**
	 * Upsert on the settings table: a null result from getSetting means no row exists, so a new
	 * one is inserted; otherwise the existing row's value is replaced.
	 */
	public void setSetting(String tableName, String timpUltimaAdaugare) {
		String defaultValue = getSetting(tableName, null);
		String sql;
		if (defaultValue == null) {
			String id = tableName;
			String value = timpUltimaAdaugare;

			sql = "INSERT INTO settings (name,value) VALUES (?,?)";

			myDataBase.execSQL(sql, new Object[] { String.valueOf(id), String.valueOf(value) });

		} else {
			String id = tableName;
			String value = timpUltimaAdaugare;

			sql = "UPDATE settings SET value = ? WHERE " + "name" + " = ?";

			myDataBase.execSQL(sql, new Object[] { String.valueOf(value), String.valueOf(id) });
		}
	}

	/**
	 * Returns the value of the first settings row named tableName, or defaultValue when there is
	 * none; a missing settings table is created, and the lookup is then retried.
	 */
	public String getSetting(String tableName, String defaultValue) {
		String sql;
		Cursor citire;

		if (existsTable("settings", !myDataBase.isOpen())) {

			sql = "SELECT * FROM settings WHERE name = ?";
			citire = myDataBase.rawQuery(sql, new String[] { String.valueOf(tableName) });
			if (citire.moveToNext()) {
				String name = citire.getString(citire.getColumnIndex("name"));
				defaultValue = citire.getString(citire.getColumnIndex("value"));
			}
			citire.close();
		} else {
			addSettings();
			if (existsTable("settings", !myDataBase.isOpen())) {

				sql = "SELECT * FROM settings WHERE name = ?";
				citire = myDataBase.rawQuery(sql, new String[] { String.valueOf(tableName) });
				if (citire.moveToNext()) {
					String name = citire.getString(citire.getColumnIndex("name"));
					defaultValue = citire.getString(citire.getColumnIndex("value"));
				}
				citire.close();
			}
		}

		return defaultValue;
	}

	/**
	 * Builds fourteen nomenclators in a fixed order; each call gives the table name, the id the
	 * result is labelled with, and the id column.
	 */
	public nomenclatoareContainer getNomenclatoare() {
		nomenclatoareContainer retVal = new nomenclatoareContainer();

		nomenclator nomTipJobs = getNomenclator("tipJob", "tipjob", "tipJobId");
		retVal.getNomenclatoare().add(nomTipJobs);

		nomenclator nomConfidentialitate = getNomenclator(TABLE_CONFIDENTIALITATE_NAME, "confidentialitate", "confid");
		retVal.getNomenclatoare().add(nomConfidentialitate);

		nomenclator nomDepartamente = getNomenclator(TABLE_DEPARTAMENTE_NAME, "departamente", "departamentid");
		retVal.getNomenclatoare().add(nomDepartamente);

		// The label "industrii" differs from the table name "industrie"; insertDownloadedData uses
		// the same label to route downloads back to this table.
		nomenclator nomIndustrie = getNomenclator(TABLE_INDUSTRII_NAME, "industrii", "industrieid");
		retVal.getNomenclatoare().add(nomIndustrie);

		// The table is "limbi", while the label is "limba", the key that insertDownloadedData
		// matches.
		nomenclator nomLimbi = getNomenclator("limbi", "limba", "idlimba");
		retVal.getNomenclatoare().add(nomLimbi);

		nomenclator nomMoneda = getNomenclator(TABLE_MONEDA_NAME, "moneda", "monedaid");
		retVal.getNomenclatoare().add(nomMoneda);

		nomenclator nomNivelCariera = getNomenclator(TABLE_NIVEL_CARIERA_NAME, "nivelcariera", "nivelid");
		retVal.getNomenclatoare().add(nomNivelCariera);

		nomenclator nomNivelEducatie = getNomenclator(TABLE_NIVEL_EDUCATIE_NAME, "niveleducatie", "nivelid");
		retVal.getNomenclatoare().add(nomNivelEducatie);

		nomenclator nomNivelStudii = getNomenclator("nivelstudii", "nivelstudii", "nivelid");
		retVal.getNomenclatoare().add(nomNivelStudii);

		nomenclator nomNivelLimba = getNomenclator("nivellimba", "nivellimba", "nivelid");
		retVal.getNomenclatoare().add(nomNivelLimba);

		nomenclator nomOrase = getNomenclator(TABLE_ORASE_NAME, "orase", "orasid");
		retVal.getNomenclatoare().add(nomOrase);

		nomenclator nomPermisConducere = getNomenclator(TABLE_PERMIS_CONDUCERE_NAME, "permisconducere", "permisid");
		retVal.getNomenclatoare().add(nomPermisConducere);

		nomenclator nomSex = getNomenclator(TABLE_SEX_NAME, "sex", "sexid");
		retVal.getNomenclatoare().add(nomSex);

		nomenclator nomStareCivila = getNomenclator(TABLE_STARE_CIVILA_NAME, "starecivila", "starecivilaid");
		retVal.getNomenclatoare().add(nomStareCivila);

		return retVal;
	}

	public NomenclatorResponse.Rezultate getNomenclatoareMerged() {
		nomenclatoareContainer response = getNomenclatoare();
		return response.getSingletonData();
	}

	/**
	 * Routes each downloaded nomenclator by its id to a table, id column and flags, skipping
	 * unknown ids, and applies the writes after the loop so they do not run during iteration.
	 */
	public synchronized void insertDownloadedData(nomenclatoareContainer response) {
		ArrayList<updateQuery> queryList = new ArrayList<dbWrapper.updateQuery>();
		try {
			// If the container's list changes during iteration, ConcurrentModificationException
			// ends collection early, and only the entries gathered so far are written.
			for (nomenclator item : response.getNomenclatoare()) {

				if (item.id.equalsIgnoreCase("nivellimba")) {
					// The fifth constructor argument is stored as isCity and the sixth as
					// useEnName; orase is the only entry with the city flag set.
					queryList.add(new updateQuery("nivellimba", "nivelid", item, true, false, false));
					continue;
				}
				if (item.id.equalsIgnoreCase("orase")) {
					queryList.add(new updateQuery("orase", "orasid", item, true, true, false));
					continue;
				}
				if (item.id.equalsIgnoreCase("tipjob")) {
					queryList.add(new updateQuery("tipJob", "tipJobId", item, true, false, false));
					// This extra stamp uses the download key "tipjob", while updateValuesEx also
					// stamps the table name "tipJob", so two settings rows result.
					setLastUpdateFor("tipjob");
					continue;
				}

				if (item.id.equalsIgnoreCase("departamente")) {
					queryList.add(new updateQuery("departamente", "departamentid", item, true, false, false));
					continue;
				}

				if (item.id.equalsIgnoreCase("nivelcariera")) {
					queryList.add(new updateQuery("nivelcariera", "nivelid", item, true, false, false));
					setLastUpdateFor("nivelcariera");
					continue;
				}
				if (item.id.equalsIgnoreCase("sex")) {
					queryList.add(new updateQuery("sex", "sexid", item, true, false, false));
					continue;
				}

				if (item.id.equalsIgnoreCase("moneda")) {
					queryList.add(new updateQuery("moneda", "monedaid", item, true, false, false));
					continue;
				}
				if (item.id.equalsIgnoreCase("starecivila")) {
					queryList.add(new updateQuery("starecivila", "starecivilaid", item, true, false, false));
					continue;
				}

				if (item.id.equalsIgnoreCase("permisconducere")) {
					queryList.add(new updateQuery("permisconducere", "permisid", item, true, false, false));
					continue;
				}
				if (item.id.equalsIgnoreCase("confidentialitate")) {
					queryList.add(new updateQuery("confidentialitate", "confid", item, true, false, false));
					continue;
				}
				if (item.id.equalsIgnoreCase(TABLE_NIVEL_STUDII)) {
					// The education tables have no "id" column, so hasId is false and labels go to
					// "en_nume".
					queryList.add(new updateQuery("nivelstudii", "nivelid", item, false, false, true));
					continue;
				}
				if (item.id.equalsIgnoreCase("niveleducatie")) {
					queryList.add(new updateQuery("niveleducatie", "nivelid", item, false, false, true));
					continue;
				}
				if (item.id.equalsIgnoreCase("limba")) {
					queryList.add(new updateQuery("limbi", "idlimba", item, true, false, false));
					setLastUpdateFor("limba");
					continue;
				}
				if (item.id.equalsIgnoreCase("industrii")) {
					// With hasId false, the id column of industrie is left for SQLite to
					// auto-assign, and only industrieid carries the downloaded id.
					queryList.add(new updateQuery("industrie", "industrieid", item, false, false, false));
					setLastUpdateFor("industrie");
					continue;
				}

			}
		} catch (ConcurrentModificationException e) {

		}

		for (updateQuery updateObj : queryList) {
			updateValuesEx(updateObj.tableName, updateObj.idColumn, updateObj.nomenclator, updateObj.hasId,
					updateObj.isCity, updateObj.useEnName);
		}

	}

	/**
	 * Tests for a table name in sqlite_master; when checkReadOnly is true, it first replaces a
	 * closed or writable connection with the helper's readable one.
	 */
	private boolean existsTable(String tableName, boolean checkReadOnly) {
		String mySqlQuery;
		if (checkReadOnly) {
			if (myDataBase == null || !myDataBase.isOpen()) {
				myDataBase = this.getReadableDatabase();
			}
			if (!myDataBase.isReadOnly()) {
				myDataBase.close();
				myDataBase = this.getReadableDatabase();
			}
		}
		// The name is placed inside quotes in the SQL text, so it must not contain a single quote.
		mySqlQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = " + "'" + tableName + "'";

		Cursor mCursor = myDataBase.rawQuery(mySqlQuery, null);
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.close();
				return true;
			}
			mCursor.close();
		}

		return false;
	}

	/**
	 * Holds the routing for one downloaded nomenclator until insertDownloadedData applies it
	 * through updateValuesEx.
	 */
	class updateQuery {

		public String tableName;
		public String idColumn;
		public nomenclator nomenclator;
		public boolean hasId;
		public boolean isCity;
		public boolean useEnName;

		public updateQuery(String query, String column2, com.hm.eJobsUsers.nomenclatoare.nomenclator item, boolean b,
				boolean useEnName, boolean isCity) {
			tableName = query;
			idColumn = column2;
			nomenclator = item;
			hasId = b;
			// The parameter named useEnName fills isCity and the one named isCity fills useEnName,
			// so positional callers pass the city flag fifth.
			this.isCity = useEnName;
			this.useEnName = isCity;
		}

	}

	/**
	 * Brings one table in line with the download: it updates rows whose id exists, inserts those
	 * that do not, and then deletes rows whose ids the download lacks.
	 */
	private void updateValuesEx(String tableName, String tableNameID, nomenclator nomenclator, boolean hasIdColumn,
			boolean isOras, boolean useEnName) {

		// The update time is stored under the table name before any row is written, so it is
		// recorded even if a later step throws.
		setLastUpdateFor(tableName);
		if (!myDataBase.isOpen()) {
			openDataBase();
		}
		for (nomenclatorObj objRo : nomenclator.itemsRo) {

			nomenclatorObj objEn = nomenclator.getENBasedOnRo(objRo.id);
			String ID = objRo.id;
			String NUME_RO = objRo.content;
			// An item with no English match by id is stored with "-" as its English label.
			String NUME_EN = objEn != null ? objEn.content : "-";

			boolean rowExists = existsEntry(tableName, tableNameID, objRo.id);
			if (rowExists) {

				String sql;
				// City rows update only the Romanian name, since orase has no English column.
				if (isOras) {
					sql = "UPDATE " + tableName + " SET " + "nume" + " = ? WHERE " + tableNameID + " = ?";
					myDataBase.execSQL(sql, new Object[] { NUME_RO, ID });
				} else {
					sql = "UPDATE " + tableName + " SET " + "nume" + " = ?" + ", " + "numeen" + " = ? WHERE "
							+ tableNameID + " = ?";
					if (useEnName) {
						sql = "UPDATE " + tableName + " SET " + "nume" + " = ?" + ", " + "en_nume" + " = ? WHERE "
								+ tableNameID + " = ?";
					}
					myDataBase.execSQL(sql, new Object[] { NUME_RO, NUME_EN, ID });
				}

			} else {
				ContentValues initialValues = new ContentValues();
				if (isOras) {
					// For cities, both id and orasid get the downloaded id, and isCity is set to 1
					// so that getNomenclator reads the row back.
					initialValues.put("id", ID);
					initialValues.put("orasid", ID);
					initialValues.put("nume", NUME_RO);
					initialValues.put("isCity", "1");
				} else {
					if (hasIdColumn) {
						initialValues.put("id", ID);
					}
					initialValues.put(tableNameID, ID);
					initialValues.put("nume", NUME_RO);
					if (useEnName) {
						initialValues.put("en_nume", NUME_EN);
					} else {
						initialValues.put("numeen", NUME_EN);
					}
				}
				if (!myDataBase.isOpen()) {
					openDataBase();
				}
				try {
					// A failed insert, for example a duplicate UNIQUE id, is logged and skipped,
					// so the remaining items are still processed.
					myDataBase.insert(tableName, null, initialValues);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// remove the rows that are no longer present in the downloaded data
		ArrayList<String> idsToDelete = new ArrayList<String>();

		// Reads the table back through getNomenclator, so only rows that it returns, such as orase
		// rows with isCity = 1, can be pruned.
		nomenclator NomFromDB = getNomenclator(tableName, nomenclator.id, tableNameID);
		if (NomFromDB != null && NomFromDB.itemsRo != null) {

			for (nomenclatorObj obj : NomFromDB.itemsRo) {

				boolean foundItem = false;

				for (nomenclatorObj newObj : nomenclator.itemsRo) {
					// Ids are compared ignoring case; for example, if the table holds 1, 2 and 3
					// and the download has 1 and 3, only 2 is deleted.
					if (newObj.id.equalsIgnoreCase(obj.id)) {
						foundItem = true;
					}
				}

				if (!foundItem && obj.id != null) {
					idsToDelete.add(obj.id);
				}

			}
		}

		if (idsToDelete != null && idsToDelete.size() > 0) {
			for (String idToDelete : idsToDelete) {
				myDataBase.delete(tableName, tableNameID + " = ?", new String[] { idToDelete });
			}
		}

	}

	/**
	 * Runs the SQL text as given on the shared connection; synchronized with insertDownloadedData,
	 * so the two never run at the same time.
	 */
	public synchronized void executeStringQuery(String sql) {
		myDataBase.execSQL(sql);
	}

	/**
	 * Doubles each single quote so the text can sit inside a quoted SQL literal, for example it's
	 * becomes it''s.
	 */
	public String escape(String input) {
		return input.replace("'", "''");
	}

	@SuppressWarnings("unused")
	private synchronized void updateValues(String tableName, String tableNameID, nomenclator nomenclator,
			boolean hasIdColumn, boolean isOras) {

		// Uses the "numeen" English column, because useEnName is always false here.
		updateValuesEx(tableName, tableNameID, nomenclator, hasIdColumn, isOras, false);

	}

	/**
	 * Returns true when the table exists and has a row whose tableID equals entryID; a query error
	 * such as an unknown column is logged and reported as false.
	 */
	private boolean existsEntry(String tableName, String tableID, String entryID) {
		Cursor mCursor = null;
		if (existsTable(tableName, !myDataBase.isOpen())) {
			String querySql = "SELECT * FROM " + tableName + " WHERE " + tableID + " = ?";
			try {
				mCursor = myDataBase.rawQuery(querySql, new String[] { entryID });
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					mCursor.close();
					return true;
				}
				mCursor.close();
			}
		}
		return false;
	}

	@SuppressWarnings("unused")
	private void insertValues(String tableName, String tableNameID, nomenclator nomenclator) {
		for (nomenclatorObj objRo : nomenclator.itemsRo) {

			nomenclatorObj objEn = nomenclator.getENBasedOnRo(objRo.id);
			String ID = objRo.id;
			String NUME_RO = objRo.content;
			String NUME_EN = objEn != null ? objEn.content : "-";

			ContentValues initialValues = new ContentValues();
			initialValues.put("id", ID);
			initialValues.put(tableNameID, ID);
			initialValues.put("nume", NUME_RO);
			initialValues.put("numeen", NUME_EN);

			myDataBase.insert(tableName, null, initialValues);

		}
	}

	@SuppressWarnings("unused")
	private void insertValuesNOID(String tableName, String tableNameID, nomenclator nomenclator) {
		for (nomenclatorObj objRo : nomenclator.itemsRo) {

			nomenclatorObj objEn = nomenclator.getENBasedOnRo(objRo.id);
			String ID = objRo.id;
			String NUME_RO = objRo.content;
			String NUME_EN = objEn != null ? objEn.content : "-";

			ContentValues initialValues = new ContentValues();
			initialValues.put(tableNameID, ID);
			initialValues.put("nume", NUME_RO);
			initialValues.put("numeen", NUME_EN);

			myDataBase.insert(tableName, null, initialValues);

		}
	}

	/**
	 * Inserts every city with id and orasid both set to the item id and isCity set to 1; the
	 * English label is not stored, since orase has no column for it.
	 */
	private void insertValuesOrase(nomenclator nomenclator) {

		for (nomenclatorObj objRo : nomenclator.itemsRo) {

			nomenclatorObj objEn = nomenclator.getENBasedOnRo(objRo.id);
			String ID = objRo.id;
			String NUME_RO = objRo.content;
			String NUME_EN = objEn != null ? objEn.content : "-";

			ContentValues initialValues = new ContentValues();
			initialValues.put("id", ID);
			initialValues.put("orasid", ID);
			initialValues.put("nume", NUME_RO);
			initialValues.put("isCity", "1");

			myDataBase.insert("orase", null, initialValues);
		}
	}

}
