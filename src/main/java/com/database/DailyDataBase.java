/*
 * Keeps one SQLiteOpenHelper that makes sure a prepared SQLite file sits at the app's database
 * path, then loads its rows into lists held by DailyApplication. getInstance builds the helper
 * once, using the database name the application gives. When the file is missing, isLoadDBFile
 * creates an empty database to learn its path and starts an asynchronous download, with the
 * bundled asset as fallback; the download callback then calls populateQuotes. openDataBase reads
 * the Pediadaily table through getData, and falls back to readAssets or a fresh asset copy when
 * that fails. The application's isHasCategory and isStory flags choose the columns, and its
 * total_record and item lists receive the results.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.torvavel.DailyApplication;
import com.torvavel.dbFileDownload.ApiClient;
import com.torvavel.dbFileDownload.ApiInterface;
import com.torvavel.dbFileDownload.PopulateDataInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyDataBase extends SQLiteOpenHelper {

    /**
     * The single instance, assigned only inside getInstance.
     */
    private static DailyDataBase _dbHelper;
    private final Context myContext;
    /**
     * Told through populateQuotes when a download attempt ends; a later getInstance call with a
     * non-null callback replaces it.
     */
    private PopulateDataInterface populateData;
    /**
     * Starts as the context's path for DB_NAME; isLoadDBFile may replace it with the opened
     * database's path or the path stored in the application.
     */
    private String db_path;
    private final String TAG = getClass().getName();
    private static DailyApplication dailyApplication;
    /**
     * Set only after a response body has been written to the file; the download callback checks it
     * to decide on the asset fallback.
     */
    private boolean isDBFileDownLoaded;
    private SQLiteDatabase myDataBase = null;
    /**
     * Not final: getInstance overwrites it with the application's name before the constructor
     * runs, so the helper, the preferences file and the copy target all use that name.
     */
    private static String DB_NAME = "dailypedia.db";
    /**
     * Name of the bundled asset file, which is copied whatever DB_NAME is.
     */
    private final static String DB_NAME_Default = "dailypedia.db";
    private static final String DATABASE_TABLE_PEDIA = "Pediadaily";
    private static final String CREATE_TABLE_NFO =
            "CREATE TABLE android_metadata (_id integer primary key autoincrement,locale text);";
    /**
     * The DATABASE_TABLE_NAME placeholder is replaced by createTables.
     */
    private static final String DATABASE_CREATE =
            "create table DATABASE_TABLE_NAME(Item_txt text not null, Item_ID integer primary key autoincrement);";
    private static final String DATABASE_CREATE_with_Cat =
            "create table DATABASE_TABLE_NAME(_id integer primary key autoincrement, Item_txt text not null,Item_Cat text not null);";

    /**
     * Version 1 with empty onCreate and onUpgrade, so the helper never builds a schema; tables
     * come from the copied or downloaded file.
     */
    private DailyDataBase(Context context, PopulateDataInterface populateData ) throws IOException {

        super(context, DB_NAME, null, 1);
        this.myContext = context;
        this.populateData = populateData;
        db_path = myContext.getDatabasePath(DB_NAME).getPath();

    }
    /**
     * Returns true when data can be read now, and false when a download has started and the caller
     * must wait for populateQuotes. A SQLiteException also returns true.
     */
    public boolean isLoadDBFile(){
        try {

            boolean dbExist = checkDataBase();
            if (!dbExist) {
                // download the database file, or copy it from the assets folder to the app db path
                dailyApplication.progressBar(true);
                // Creates an empty file under the helper's name so its real path is known;
                // onCreate adds no tables.
                myDataBase = getWritableDatabase();
                if (myDataBase != null && myDataBase.isOpen()) {
                    db_path = myDataBase.getPath();
                    Log.d(TAG, "Database path: "+db_path);
                    dailyApplication.setDbPath(db_path);
                    // The handle is closed and dropped so the download can overwrite the file.
                    myDataBase.close();
                    myDataBase = null;
                    downLoadDBFile(myContext , db_path);
                    return false;

                }
                // Reached only when no open database came back, so the asset copy is used at once.
                copyDataBase();
                Log.d(TAG, "Database copyDataBase");
                return true;
            } else {
                // An empty stored path keeps the path set by the constructor.
                db_path = (dailyApplication.getDbPath().length() ==0) ? db_path : dailyApplication.getDbPath();

                return true;
            }

        }
         catch (SQLiteException e) {
            Log.d(TAG, "Database load DB File: "+e);
            return  true;
        }
    }

    /**
     * If construction throws IOException, the trace is printed and the still-null field is
     * returned.
     */
    public static DailyDataBase getInstance(Context context, PopulateDataInterface populateData) {

        try {
            if (_dbHelper == null) {

                // Every other method reads this static, so the application instance must exist
                // before the first call.
                dailyApplication =DailyApplication.getInstance();
                // DB_NAME must be set before the constructor runs, because super() opens by that
                // name. Only the first call builds the instance; later calls keep its context, but
                // a later caller that gives populateData gets the download callbacks.
                DB_NAME = dailyApplication.getDataBaseName();
                _dbHelper = new DailyDataBase(context, populateData);

            } else if (populateData != null) {
                _dbHelper.populateData = populateData;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return _dbHelper;
    }
    @Override
    public void onCreate(SQLiteDatabase db) { }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    /**
     * Queries Pediadaily through the helper's own connection, records the row count, and lets
     * getData fill the lists.
     */
    private void readAssets(){
        try {
            Log.d(TAG, "Database readAssets");
           SQLiteDatabase  openDatabase = getWritableDatabase();
            String[] columns_params = {"Item_Cat", "Item_ID", "Item_txt"};
            String[] columns_default = {"Item_ID", "Item_txt"};
            String[] columns_stories = {"Item_Shlokas", "Item_Meaning", "Item_ID", "Item_Text"};
            // Category columns win over story columns, as in getData, so the column set and the
            // flags agree.
            Cursor cur = openDatabase.query(DATABASE_TABLE_PEDIA,
            (dailyApplication.isHasCategory()) ? columns_params  : (dailyApplication.isStory()) ? columns_stories  : columns_default,
                       null, null, null, null, null);

            Log.d(TAG, "read Assets: "+cur.getCount());
            dailyApplication.total_record = cur.getCount();
            getData(cur);
        }catch (Exception e){
            Log.d(TAG, "read Assets Exception: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * True only when a file exists at db_path; an exception yields false.
     */
    private boolean checkDataBase() {
        try {
            File dbFile = new File(db_path);

            return dbFile.exists();
        } catch (Exception e) {


            e.printStackTrace();
        }

        return false;
    }

    /**
     * Opens the file at db_path once, then reads it. getData closes and nulls myDataBase
     * afterwards, so any later read goes through the helper.
     */
    public void openDataBase() throws SQLException {
        try {
            if (myDataBase == null) {
                myDataBase = SQLiteDatabase.openDatabase(db_path,null, SQLiteDatabase.OPEN_READWRITE);

            }
            // The result is only logged; it does not change the flow.
            Log.d(TAG, "tableExists: "+tableExists(myDataBase, DATABASE_TABLE_PEDIA));
            Cursor c = selectItemDetails();
            getData(c);
            Log.d(TAG, "tableExistsend: ");
            // Zero means the table was empty or could not be read, so one more read is tried
            // through the helper.
            if (dailyApplication.total_record == 0) {
                readAssets();
            }
        }
        catch (SQLiteException e) {

            // The handle is closed before the copy, so the file is not held open while it is
            // overwritten.
            if (myDataBase != null) {
               myDataBase.close();
               myDataBase = null;
            }
            Log.e(TAG, " Database SQLiteException openDataBase:" +e);
            e.printStackTrace();
            copyDataBase();
            // getData closes this helper connection again once it has read the rows.
            myDataBase = getReadableDatabase();
            getData(selectItemDetails());
        }
       catch (Exception e) {
           Log.e(TAG, " Database Exception openDataBase:" +e);
           readAssets();
           e.printStackTrace();
        }
    }

    /**
     * The two open-and-close calls make sure the file and its folder exist before the asset bytes
     * are written over it in 1024-byte chunks. Any exception is only logged.
     */
    private void copyDataBase() {

        try {
            SQLiteDatabase.openOrCreateDatabase(db_path, null, null).close();
            getReadableDatabase().close();
            Log.d(TAG, "Database copying db file");
            InputStream inDb = myContext.getAssets().open(DB_NAME_Default);
            OutputStream outDb = Files.newOutputStream(myContext.getDatabasePath(DB_NAME).toPath());
            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = inDb.read(buff)) > 0) {
                outDb.write(buff, 0, read);
            }

            outDb.flush();
            outDb.close();
            inDb.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception CopyDatabase" + e);
        }
    }

    /**
     * SELECT * lets the columns follow whatever file is present; null is returned when the query
     * fails.
     */
    private Cursor selectItemDetails() {

        Cursor cursor = null;

        try {
            cursor = myDataBase.rawQuery("SELECT * FROM " + DATABASE_TABLE_PEDIA, null);
        } catch (Exception e) {

            Log.d(TAG, "Database exception selectItemDetails:" + e);

        }
        return cursor;
    }
    /**
     * Fills the application's lists from the cursor. It replaces item_details, item_cats and
     * item_text only when there is at least one row. An empty cursor makes it copy the asset file
     * instead.
     */
    private void getData(Cursor cur) {

        try {
            // Set before the empty check, so an empty table leaves total_record at 0 for
            // openDataBase to see.
            dailyApplication.total_record = cur.getCount();
            if (cur.moveToFirst()) {
                DailyApplication.item_details = new ArrayList<>();
                dailyApplication.item_cats = new ArrayList<>();
                dailyApplication.item_text = new ArrayList<>();
                dailyApplication.total_record = cur.getCount();
                do {
                    // The category flag wins over the story flag. Each row adds one entry to each
                    // list it uses, so index i matches across lists: a story row fills item_cats,
                    // item_text and item_details, and a category row leaves item_text empty.
                    if (dailyApplication.isHasCategory()) {
                        dailyApplication.item_cats.add(cur.getString(cur.getColumnIndexOrThrow ("Item_Cat")).trim());
                        DailyApplication.item_details.add(cur.getString(cur.getColumnIndexOrThrow("Item_txt")).trim());
                    } else if (dailyApplication.isStory()) {
                        dailyApplication.item_cats.add(cur.getString(cur.getColumnIndexOrThrow ("Item_Shlokas"))
                                .trim());
                        dailyApplication.item_text.add( cur.getString(cur.getColumnIndexOrThrow ("Item_Text"))
                                        .trim());
                        DailyApplication.item_details.add(cur.getString(cur.getColumnIndexOrThrow ("Item_Meaning"))
                                .trim());
                    } else {
                        DailyApplication.item_details.add(cur.getString(cur.getColumnIndexOrThrow("Item_txt")).trim());
                    }

                }
                while (cur.moveToNext());
            }
            else {
                copyDataBase();
            }
            cur.close();
        } 
        catch (Exception e) {
           e.printStackTrace();  
        }
        // Runs after success and after failure, so myDataBase is always null when this method
        // returns.
        if (myDataBase != null) {
            myDataBase.close();
            myDataBase = null;
        }
    }
    
    /**
     * Builds a Retrofit call for the URL the application gives, and writes the response over
     * dbPath on the callback.
     */
    private void downLoadDBFile(Context context, String dbPath){

       final ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
      Log.d(TAG, "Database Start to connecting.....");
       Call<ResponseBody> call = apiService.downloadFileWithDynamicUrlSync(dailyApplication.getDBFilePath());
        // An empty path only shows a toast; the request is still enqueued.
        if (dailyApplication.getDBFilePath().length() ==0){
            Toast.makeText(context, "DB file path is not set, Please set the db file path from App!"
                    , Toast.LENGTH_LONG).show();

        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "Database server contacted and has file");

                    // The file and the body are closed on every path, errors included.
                    try (FileOutputStream fos = new FileOutputStream(dbPath);
                         ResponseBody body = response.body()) {

                        // The body is streamed to the file in 256-byte chunks.
                        byte[] bytes = new byte[256];

                        if (body != null) {
                            InputStream inputStream = body.byteStream();
                            int i = 0;
                            while ((i = inputStream.read(bytes)) != -1) {
                                fos.write(bytes, 0, i);
                            }
                            fos.flush();
                            fos.close();
                            inputStream.close();
                            isDBFileDownLoaded = true;
                            Log.d(TAG, "Database Db file downloaded");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A missing body, or a failed write, falls back to the asset copy.
                    if (!isDBFileDownLoaded) {
                        copyDataBase();
                    }
                } else {
                    Log.d(TAG, "Database server contact failed then read from copyDataBase");
                    copyDataBase();
                }
                // The progress bar is hidden and populateQuotes is called after success and after
                // fallback alike, so populateData must be set by then.
                dailyApplication.progressBar(false);
                populateData.populateQuotes();
            }

           @Override
           public void onFailure( Call<ResponseBody> call, Throwable t) {
               Log.d(TAG, "Database onFailure");

                copyDataBase();
                populateData.populateQuotes();
               dailyApplication.progressBar(false);
            }

        });
    }


    /**
     * Closes this class's own handle first, then the helper's cached connection.
     */
    @Override
    public synchronized void close() {
        if (myDataBase != null)
            myDataBase.close();
        myDataBase = null;
        super.close();

    }
    private SQLiteDatabase getDataBase(boolean isWriteable) {
        return (isWriteable) ? getWritableDatabase(): getReadableDatabase();
    }

    /**
     * row_id is the WHERE clause, with its ? marks filled from whereArgs; returns the number of
     * rows changed and leaves the helper's connection open.
     */
    public int update (String table_name, ContentValues updatedValues,
                       String row_id, String[] whereArgs)
    {
        SQLiteDatabase db = getDataBase(true);
        return db.update(table_name, updatedValues, row_id, whereArgs);
    }
    /**
     * Fills the placeholder in the schema the category flag picks. For example,
     * createTables("Quotes") without categories gives "create table Quotes(Item_txt text not null,
     * Item_ID integer primary key autoincrement);".
     */
    private String createTables(String tablename){
        if(dailyApplication.isHasCategory()) {
            return   DATABASE_CREATE_with_Cat.replace("DATABASE_TABLE_NAME", tablename);
        }
        else {
            return   DATABASE_CREATE.replace("DATABASE_TABLE_NAME", tablename);
        }
    }
    /**
     * Counts sqlite_master rows of type table with that name; a null name, or a null or closed
     * database, gives false. The cursor is closed by try-with-resources.
     */
    boolean tableExists(SQLiteDatabase db, String tableName) {
        if (tableName == null || db == null || !db.isOpen()) {
            return false;
        }
        String query = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
        try (Cursor cursor = db.rawQuery(query, new String[]{"table", tableName})) {
            if (!cursor.moveToFirst()) {
                return false;
            }
            return cursor.getInt(0) > 0;
        }
    }
    // Deletes the stored database when the app version is newer than the one last recorded
    private boolean checkAppVersion() {

        // The preferences file is named after DB_NAME, so each database name keeps its own
        // version.
        SharedPreferences sharedPreferences = myContext.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            // versionName must parse as a float. For example, "1.2" gives 1.2 against a stored
            // default of 0, so the version is stored, the database is deleted and false is
            // returned; the next run with "1.2" returns true. A name like "1.2.3" throws, is
            // caught, and returns false.
            float manifest_version = Float.parseFloat(myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0)
                    .versionName);
            float preference_version = sharedPreferences.getFloat("manifest_version", 0);
            if (manifest_version > preference_version && editor != null) {

                editor.putFloat("manifest_version", manifest_version);
                editor.apply();
                myContext.deleteDatabase(DB_NAME);
                return false;
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "exception checkAppVersion: "+e);
            e.printStackTrace();
        }
        return false;
    }

}
