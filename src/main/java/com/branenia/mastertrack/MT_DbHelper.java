/*
 * Keeps a local SQLite database, "MT.db", with a single table of tracking events and inserts rows
 * built from Evento objects. The framework calls onCreate to build the table the first time the
 * database is opened. Any change between the stored version and DATABASE_VERSION, up or down,
 * drops the table and builds it again, so stored rows do not survive a version change. addEvento
 * opens the writable database and writes one row whose id SQLite assigns.
 */
package com.branenia.mastertrack;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class MT_DbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "eventos" ;
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_USUARIO = "usuario";
    public static final String COLUMN_NAME_PASSWORD = "password";
    public static final String COLUMN_NAME_UNITID = "unitid";
    public static final String COLUMN_NAME_FECHA = "fecha";
    public static final String COLUMN_NAME_HORA = "hora";
    public static final String COLUMN_NAME_EVENTO = "evento";

    /**
     * The id autoincrements, so callers never supply it; the other six columns are unconstrained
     * TEXT, so null values and duplicate rows are accepted.
     */
    private static final String SQL_CREATE_TABLE_EVENTOS = "CREATE TABLE " + TABLE_NAME + " (" +
            COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_NAME_USUARIO + " TEXT, " +
            COLUMN_NAME_PASSWORD + " TEXT, " +
            COLUMN_NAME_UNITID + " TEXT, " +
            COLUMN_NAME_FECHA + " TEXT, " +
            COLUMN_NAME_HORA + " TEXT, " +
            COLUMN_NAME_EVENTO+ " TEXT)";

    private static final String SQL_DELETE_TABLES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "MT.db";

    String[] Datos;
    String strComando="";
    String strDatosRecividos="";
    int inputChar;
    int RegistroActual=0;

    List<Evento> eventosList;

    public MT_DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_EVENTOS);
    }
    /**
     * Drops the table before recreating it, so every stored event is lost when DATABASE_VERSION
     * changes.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_TABLES);
        onCreate(db);
    }
    /**
     * Sends downgrades to onUpgrade so that a lower version also rebuilds the table;
     * SQLiteOpenHelper's default onDowngrade would throw instead.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Copies the six Evento fields into columns by name and returns the new row id, or -1 if
     * SQLiteDatabase.insert fails.
     */
    public long addEvento(Evento evento) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_USUARIO,evento.Usuario);
        values.put(COLUMN_NAME_PASSWORD,evento.Password);
        values.put(COLUMN_NAME_UNITID,evento.UnitID);
        values.put(COLUMN_NAME_FECHA,evento.Fecha);
        values.put(COLUMN_NAME_HORA,evento.Hora);
        values.put(COLUMN_NAME_EVENTO,evento.Evento);

        return db.insert(TABLE_NAME,null, values);
    }

}
