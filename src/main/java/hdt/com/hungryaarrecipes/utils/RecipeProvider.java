/*
 * Exposes a local SQLite database with two tables, recipes and their ingredients, through a
 * ContentProvider. URIs with the path cte reach the recipe table and cte2 the ingredients table.
 * Each of query, insert, update and delete uses the UriMatcher code to pick the table and runs on
 * the single database opened in onCreate. Insert, update and delete then notify observers of the
 * URI, while query registers its cursor for those notifications. The nested helper creates both
 * tables on first open and drops and recreates them when DATABASE_VERSION rises.
 */
package hdt.com.hungryaarrecipes.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class RecipeProvider extends ContentProvider {
    //Base URL for our content provider
    static final String PROVIDER_NAME = "hdt.com.hungryaarrecipes.utils.RecipeProvider";
    /**
     * Both URIs share one authority, which must match the authority declared for this provider in
     * the manifest; only the last path segment picks the table.
     */
    public static final String URL = "content://" + PROVIDER_NAME + "/cte";
    public static final String URL2 = "content://" + PROVIDER_NAME + "/cte2";

    //Parsing the content URL
    public static final Uri CONTENT_URI = Uri.parse(URL);
    public static final Uri CONTENT_URI2 = Uri.parse(URL2);

    //Integer values used in content URI
    static final int uriCode = 1;
    /**
     * Two codes, one per table; a URI that matches neither gives UriMatcher.NO_MATCH and falls to
     * the default branches.
     */
    static final int uriCode2 = 2;
    static final UriMatcher uriMatcher;
    private static HashMap<String, String> projectionMap;

    /**
     * _id is the autoincrement key in both tables and the default sort column for queries.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_RECIPE_ID = "recipeId";
    public static final String COLUMN_RECIPENAME = "recipeName";
    public static final String COLUMN_INGREDIENTQTY = "ingredientQty";
    public static final String COLUMN_INGREDIENTNAME = "ingredientName";
    public static final String COLUMN_INGREDIENTID = "ingredientId";

    // Table name
    public static final String TABLE_RECIPE = "recipe";
    public static final String TABLE_INGREDIENTS = "ingredients";

    static final String DATABASE_NAME = "recipeDB";
    static final int DATABASE_VERSION = 1;

    // Creating table query
    private static final String DATABASE_CREATE =
            " create table " + TABLE_RECIPE +
                    "(" + COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_RECIPE_ID + " integer, " +
                    COLUMN_RECIPENAME + " text not null);";

    /**
     * An ingredient row is tied to its recipe only by the recipeId value it stores. Its name and
     * integer quantity may not be null, so an insert without them fails.
     */
    private static final String DATABASE_CREATE_INGRAD =
            " create table " + TABLE_INGREDIENTS +
                    "(" + COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_RECIPE_ID + " integer, " + COLUMN_INGREDIENTID + " integer, " +
                    COLUMN_INGREDIENTNAME + " text not null, " +
                    COLUMN_INGREDIENTQTY + " integer not null);";
/**
 * Opened once in onCreate and shared by every operation, so it is only valid after onCreate has
 * run.
 */
private SQLiteDatabase db;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        //To add a URI to the matcher which will match against the format
        uriMatcher.addURI(PROVIDER_NAME, "cte", uriCode);
        // A URI with an id, such as cte/5, gives the same code as plain cte. No method reads the
        // id segment, so rows are filtered only by the selection argument.
        uriMatcher.addURI(PROVIDER_NAME, "cte/#", uriCode);
        uriMatcher.addURI(PROVIDER_NAME, "cte2", uriCode2);
        uriMatcher.addURI(PROVIDER_NAME, "cte2/#", uriCode2);
    }

    public RecipeProvider() {

    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 1; raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on the
            // next open.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, and creates both tables in
            // order.
            db.execSQL(DATABASE_CREATE);
            db.execSQL(DATABASE_CREATE_INGRAD);
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops both tables and builds them again, so all stored recipes and
            // ingredients are lost.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECIPE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_INGREDIENTS);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Getting the writable database here creates the file and tables on first run; returning
        // false tells the system the provider failed to start.
        db = dbHelper.getWritableDatabase();
        return (db == null) ? false : true;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        int match = uriMatcher.match(uri);
        switch (match) {
            case uriCode:
                // A null selection deletes every row in the table; the count of removed rows is
                // returned.
                count = db.delete(TABLE_RECIPE, selection, selectionArgs);
                break;
            case uriCode2:
                count = db.delete(TABLE_INGREDIENTS, selection, selectionArgs);

                break;

            default:
                throw new IllegalArgumentException("Unknown URI 1 " + uri);
        }
        // Notifies with the URI the caller passed, after either table's delete.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int matchUri = uriMatcher.match(uri);
        switch (matchUri) {
            case uriCode:
                // Both tables report the same directory MIME type.
                return "vnd.android.cursor.dir/cte";
            case uriCode2:
                return "vnd.android.cursor.dir/cte";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long row = -1;
        Uri _uri = null;
        switch (uriMatcher.match(uri)) {
            case uriCode:
                //Adding a record to the database
                row = db.insert(TABLE_RECIPE, "", values);
                //If record is added successfully
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(CONTENT_URI, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
            case uriCode2:
                //Adding a record to the database
                row = db.insert(TABLE_INGREDIENTS, "", values);
                //If record is added successfully
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(CONTENT_URI2, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
        }
        // Reached for an unmatched URI, or when no insert returns a positive row id; the caller
        // gets an SQLException instead of a null URI.
        throw new SQLException("Failed to add a record into " + uri);
    }

    //Return cursor which execute on some process
    @Override
    public Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case uriCode:
                qb.setTables(TABLE_RECIPE);
                qb.setProjectionMap(projectionMap);
                break;
            case uriCode2:
                qb.setTables(TABLE_INGREDIENTS);
                qb.setProjectionMap(projectionMap);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI 2 " + uri);
        }
        // Without a sort order, rows come back by ascending _id, which with autoincrement is
        // insertion order.
        if (sortOrder == null || sortOrder.isEmpty()){
            //If sortOrder is null or empty then order by _id
            sortOrder = COLUMN_ID;
        }
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        //Register to watch a content URI for changes

        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case uriCode:
                // A null selection updates every row; count is the number of rows changed.
                count = db.update(TABLE_RECIPE, values, selection, selectionArgs);

                break;
            case uriCode2:
                count = db.update(TABLE_INGREDIENTS, values, selection, selectionArgs);

                break;
            default:
                throw new IllegalArgumentException("Unknown URI 3 " + uri);
        }
        // Observers are notified even when no row changed, that is, when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
}
