/*
 * Stores and reads the app's offline data in one SQLite database: areas, events, operator
 * categories, activity types, area info, weather, webcams, and pictures keyed by string. One
 * shared instance from getInstanceOrCreate wraps an SQLiteOpenHelper. openDB must run before the
 * query and insert methods, because they use the mDb handle that it sets. The per-area readers
 * filter by the current area code from the application object and turn cursor rows into item
 * objects, with serialized lists kept as blobs. Pictures are stored as encoded bytes and decoded
 * on demand through an optional fixed-size memory cache; where inBitmap exists, evicted bitmaps
 * are reused as decode targets.
 */
package it.pelrato.app2date.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import it.pelrato.app2date.item.AreaItem;
import it.pelrato.app2date.item.AtypeItem;
import it.pelrato.app2date.item.EventItem;
import it.pelrato.app2date.item.MeteoItem;
import it.pelrato.app2date.item.OcatItem;
import it.pelrato.app2date.item.OperatorItem;
import it.pelrato.app2date.item.WebcamItem;
import it.pelrato.app2date.serializ.SerializerClass;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the database handles, the one-entry area cache and the instance side of the picture cache;
 * the picture cache itself lives in static fields shared by every caller.
 */
public class DbHelper {
	
	private static final String TAG="DbHelper";
	/**
	 * The context given at creation; the open helper and the application object both come from it.
	 */
	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	/**
	 * Null until openDB runs; every query and addItemToDB read this field directly.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Table and column names used by both the create statements and the queries, so renaming one
	 * here renames it everywhere, but only fresh or upgraded databases get the new schema.
	 */
	public final static String AREAS_TABLE_NAME="ar_table";
	public final static String AREA_TITLE="ar_title";
	public final static String AREA_LOGO_KEY="ar_logo_key";
	public final static String AREA_BACK_KEY="ar_back_key";
	public final static String AREA_UC="ar_uc";
	public final static String AREA_POLYGONS="ar_poligons";

	public final static String EVENT_TABLE_NAME="events_table";
	public final static String EVENT_TITLE="event_title";
	public final static String EVENT_START_DATE="event_sd";
	public final static String EVENT_END_DATE="event_ed";
	public final static String EVENT_SPOT_NAME="event_spot_name";
	public final static String EVENT_SPOT_ADRESS="event_spot_addres";
	public final static String EVENT_SPOT_LATITUDE="event_spot_latitude";
	public final static String EVENT_SPOT_LONGITUDE="event_spot_longitude";
	public final static String EVENT_SPOT_ALTITUDE="event_spot_altitude";
	/**
	 * The event's own identifier is stored as text in this column, separate from the autoincrement
	 * _id key that every table gets from PIC_ID.
	 */
	public final static String EVENT_ID="_event_id";
	public final static String EVENT_IMPORTANCE="event_importance";
	public final static String EVENT_DESCRIPTION="event_des";
	public final static String EVENT_UC="event_uc";
	public final static String EVENT_PIC_KEY="event_pic_key";
	public final static String EVENT_PIC_LIST_KEY="event_pic_list_key";
	public final static String EVENT_ICON_KEY="event_icon_key";
	public final static String EVENT_CATEGORY_TITLE="event_cat_title";

	public final static String OCATS_TABLE_NAME="ocats_table";
	public final static String OCAT_TITLE="ocat_title";
	public final static String OCAT_UC="ocat_uc";
	public final static String OCAT_FILTER="ocat_filter";
	public final static String OCAT_ICON_KEY="ocat_icon_key";
	public final static String OCAT_OPERATORS="ocat_oper";
	public final static String OCAT_ORDER="ocat_order";

	public final static String ATYPE_TABLE_NAME="atypes_table";
	public final static String ATYPE_TITLE="atype_title";
	public final static String ATYPE_UC="atype_uc";
	public final static String ATYPE_ACTS="atype_acts";
	public final static String ATYPE_ORDER="atype_order";
	
	public final static String AI_TABLE_NAME="stat_table";
	public final static String AI_UC="ai_uc";
	public final static String AI_OPER="ai_oper";

	public final static String PIC_TABLE_NAME="pic_table";
	public final static String PIC_ID="_id";
	public final static String PIC_KEY="pic_key";
	public final static String PIC_DATA="pic_data";
	
	public final static String DB_NAME="aetbase.db";
	/**
	 * Raising this number makes the open helper run onUpgrade on existing installs, which drops
	 * every table and its stored data.
	 */
	public final static int DB_VERSION=7;
	
	public final static String METEO_TABLE_NAME="meteo_table";
	public final static String METEO_DATE="m_date";
	public final static String METEO_UC="m_uc";
	public final static String METEO_TEXT="m_text";
	public final static String METEO_DETAILS="m_details";
	public final static String METEO_PIC="m_pic";

	public final static String WEBCAM_TABLE_NAME="webcam_table";
	public final static String WEBCAM_TITLE="wc_title";
	public final static String WEBCAM_SUBTITLE="wc_subtitle";
	/**
	 * Shares the column name m_pic with METEO_PIC, but in a different table; here it holds a
	 * picture key as text, while the weather table stores an integer.
	 */
	public final static String WEBCAM_PIC_KEY="m_pic";
	public final static String WEBCAM_UC="wc_uc";

	/**
	 * Every create statement starts with PIC_ID as INTEGER PRIMARY KEY AUTOINCREMENT, so each
	 * table has an _id row key apart from its own data columns.
	 */
	public static String CREATE_EVENT_TABLE="CREATE TABLE "+EVENT_TABLE_NAME+" ("+PIC_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
	+EVENT_ID+" TEXT, "
	+EVENT_TITLE+" TEXT, "
	+EVENT_START_DATE+" TEXT, "
	+EVENT_END_DATE+" TEXT, "
	+EVENT_SPOT_NAME+" TEXT, "
	+EVENT_SPOT_ADRESS+" TEXT, "
	+EVENT_SPOT_LONGITUDE+" TEXT, "
	+EVENT_SPOT_LATITUDE+" TEXT, "
	+EVENT_SPOT_ALTITUDE+" TEXT, "
	+EVENT_IMPORTANCE+" TEXT, "
	+EVENT_DESCRIPTION+" TEXT, "
	+EVENT_UC+" TEXT, "
	+EVENT_PIC_KEY+" TEXT, "
	+EVENT_PIC_LIST_KEY+" BLOB, "
	+EVENT_ICON_KEY+" TEXT, "
	+EVENT_CATEGORY_TITLE+ " TEXT);";

	public static String CREATE_OCATS_TABLE="CREATE TABLE "+OCATS_TABLE_NAME+" ("+PIC_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
	+OCAT_TITLE+" TEXT, "
	+OCAT_UC+" TEXT, "
	+OCAT_FILTER+" INTEGER, "
	+OCAT_ICON_KEY+" TEXT, "
	+OCAT_ORDER+" INTEGER, "
	+OCAT_OPERATORS+" BLOB);";
	
	public static String CREATE_ATYPE_TABLE="CREATE TABLE "+ATYPE_TABLE_NAME+" ("+PIC_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
	+ATYPE_TITLE+" TEXT, "
	+ATYPE_UC+" TEXT, "
	+ATYPE_ORDER+" INTEGER, "
	+ATYPE_ACTS+" BLOB);";
	
	public static String CREATE_PIC_TABLE="CREATE TABLE "+PIC_TABLE_NAME+" ("+PIC_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
	+PIC_KEY+" TEXT, "
	+PIC_DATA+" BLOB);";
	
	public static String CREATE_AREAS_TABLE="CREATE TABLE "+AREAS_TABLE_NAME+" ("+PIC_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
	+AREA_TITLE+" TEXT, "
	+AREA_LOGO_KEY+" TEXT, "
	+AREA_BACK_KEY+" TEXT, "
	+AREA_UC+" TEXT, "
	+AREA_POLYGONS+" BLOB);";
	
	public static String CREATE_METEO_TABLE="CREATE TABLE "+METEO_TABLE_NAME+" ("+PIC_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
	+METEO_DATE+" TEXT, "
	+METEO_UC+" TEXT, "
	+METEO_TEXT+" TEXT, "
	+METEO_DETAILS+" TEXT, "
	+METEO_PIC+" INTEGER);";
	
	public static String CREATE_WEBCAM_TABLE="CREATE TABLE "+WEBCAM_TABLE_NAME+" ("+PIC_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
	+WEBCAM_TITLE+" TEXT, "
	+WEBCAM_SUBTITLE+" TEXT, "
	+WEBCAM_PIC_KEY+" TEXT, "
	+WEBCAM_UC+" TEXT );";
	
	public static String CREATE_AI_TABLE="CREATE TABLE "+AI_TABLE_NAME+" ("+PIC_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
	+AI_UC+" TEXT, "
	+AI_OPER+" BLOB);";
	
	/**
	 * The application object; it supplies the current area code for the filtered queries, and
	 * onUpgrade resets update stamps through it.
	 */
	private HttpUtilApp app;
	
	/**
	 * Opens the database file under DB_NAME at DB_VERSION and builds the schema on first creation
	 * or after a version change.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper{
		DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The create order doesn't matter, because no table references another; every table
			// needs its create statement here.
			db.execSQL(CREATE_AREAS_TABLE);
			db.execSQL(CREATE_EVENT_TABLE);
			db.execSQL(CREATE_OCATS_TABLE);
			db.execSQL(CREATE_ATYPE_TABLE);
			db.execSQL(CREATE_AI_TABLE);
			db.execSQL(CREATE_METEO_TABLE);
			db.execSQL(CREATE_PIC_TABLE);
			db.execSQL(CREATE_WEBCAM_TABLE);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			/*all tables are dropped and recreated, stored data is lost and update stamps are reset*/
			db.execSQL("DROP TABLE IF EXISTS "+AREAS_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS "+EVENT_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS "+OCATS_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS "+ATYPE_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS "+AI_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS "+METEO_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS "+PIC_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS "+WEBCAM_TABLE_NAME);
			// This goes through the static instance rather than the outer object, so it needs the
			// singleton to exist with app set. That holds when the upgrade runs from openDB, after
			// the constructor has finished.
			DbHelper.getInstance().app.resetAllUpdateStamps();
			// Recreating right after the drops leaves the schema matching the current create
			// strings, so the readers find every column they ask for.
			onCreate(db);
		}
	}
	
	private static DbHelper instance;
	/**
	 * Builds the single instance on first call, and only then is the context used; later calls
	 * return the existing object whatever context they pass.
	 */
	public static DbHelper getInstanceOrCreate(Context ctx){
		if(instance==null) instance=new DbHelper(ctx);
		return instance;
	}
	public static DbHelper getInstanceOrCreate(){
		// Falls back to the application-wide context kept by HttpUtilApp when no caller supplied
		// one.
		if(instance==null) instance=getInstanceOrCreate(HttpUtilApp.getAppContext());
		return instance;
	}
	/**
	 * Returns null until one of the getInstanceOrCreate methods has run.
	 */
	public static DbHelper getInstance(){
		return instance;
	}
	/**
	 * Private, so the getInstanceOrCreate methods are the only way to build one, which keeps the
	 * static picture cache state tied to a single helper.
	 */
	private DbHelper(Context ctx){
		mCtx=ctx;
		mDbHelper=new DatabaseHelper(mCtx);
		// The cast requires the application class to be HttpUtilApp; any other application type
		// throws here.
		app=(HttpUtilApp)ctx.getApplicationContext();
		options=new BitmapFactory.Options();
		try {
			// Looked up by reflection so the same code runs where BitmapFactory.Options lacks
			// these fields. If inBitmap is missing, the exception skips the inMutable lookup too,
			// and both stay null.
			fieldBitmapFactoryOptionsInBitmap=BitmapFactory.Options.class.getField("inBitmap");
			fieldBitmapFactoryOptionsInMutable=BitmapFactory.Options.class.getField("inMutable");
		} catch (NoSuchFieldException e) {
			Log.d(TAG,"inBitmap not supported");
		}
		CACHE_SIZE=50;
		// Recreated on each construction, but it is static, so it is shared by all code reading
		// the picture cache.
		picCacheKeyList=new ArrayList<String>(CACHE_SIZE);
	}

	/**
	 * Replaces the application object used for area codes and stamp resets, for example after the
	 * helper was built from a different context.
	 */
	public void setApp(Context con){
		app=(HttpUtilApp)con.getApplicationContext();
	}

	/**
	 * The reset methods drop and recreate a whole table, which removes rows for every area; the
	 * clean methods delete only the rows of one area code.
	 */
	public void resetEventsTable(){
		openDB();
		mDb.execSQL("DROP TABLE IF EXISTS "+EVENT_TABLE_NAME);
		mDb.execSQL(CREATE_EVENT_TABLE);
	}
	
	public void cleanEventsForArea(String uc){
		openDB();
		// String.valueOf on a null code yields the text "null", so a null argument matches only
		// rows whose code is literally that text, not rows holding NULL.
		mDb.execSQL("DELETE FROM "+EVENT_TABLE_NAME+" WHERE "+EVENT_UC+" =?", new Object[]{String.valueOf(uc)});
	}
	
	public void resetAreasTable(){
		openDB();
		mDb.execSQL("DROP TABLE IF EXISTS "+AREAS_TABLE_NAME);
		mDb.execSQL(CREATE_AREAS_TABLE);
	}

	public void resetMeteoTable(){
		openDB();
		mDb.execSQL("DROP TABLE IF EXISTS "+METEO_TABLE_NAME);
		mDb.execSQL(CREATE_METEO_TABLE);
	}
	
	public void cleanMeteoForArea(String uc){
		openDB();
		mDb.execSQL("DELETE FROM "+METEO_TABLE_NAME+" WHERE "+METEO_UC+" =?", new Object[]{String.valueOf(uc)});
	}
	
	public void resetWebcamsTable(){
		openDB();
		mDb.execSQL("DROP TABLE IF EXISTS "+WEBCAM_TABLE_NAME);
		mDb.execSQL(CREATE_WEBCAM_TABLE);
	}
	
	public void cleanWebcamsForArea(String uc){
		openDB();
		mDb.execSQL("DELETE FROM "+WEBCAM_TABLE_NAME+" WHERE "+WEBCAM_UC+" =?", new Object[]{String.valueOf(uc)});
	}
	
	public void resetOpersTable(){
		openDB();
		mDb.execSQL("DROP TABLE IF EXISTS "+OCATS_TABLE_NAME);
		mDb.execSQL(CREATE_OCATS_TABLE);
	}
	
	public void cleanOpersForArea(String uc){
		openDB();
		mDb.execSQL("DELETE FROM "+OCATS_TABLE_NAME+" WHERE "+OCAT_UC+" =?", new Object[]{String.valueOf(uc)});
	}
	
	public void resetAreaInfoTable(){
		openDB();
		mDb.execSQL("DROP TABLE IF EXISTS "+AI_TABLE_NAME);
		mDb.execSQL(CREATE_AI_TABLE);
	}
	
	public void cleanAreaInfoForArea(String uc){
		openDB();
		mDb.execSQL("DELETE FROM "+AI_TABLE_NAME+" WHERE "+AI_UC+" =?", new Object[]{String.valueOf(uc)});
	}
	
	public void resetActsTable(){
		openDB();
		mDb.execSQL("DROP TABLE IF EXISTS "+ATYPE_TABLE_NAME);
		mDb.execSQL(CREATE_ATYPE_TABLE);
	}
	
	public void cleanActsForArea(String uc){
		openDB();
		mDb.execSQL("DELETE FROM "+ATYPE_TABLE_NAME+" WHERE "+ATYPE_UC+" =?", new Object[]{String.valueOf(uc)});
	}
	
	/**
	 * Tracks whether mDb is open, so repeated openDB calls reuse one handle instead of asking the
	 * helper again.
	 */
	private boolean opened=false;
	
	/**
	 * The first call may create or upgrade the database file through the helper; later calls
	 * return the cached handle until closeDB clears the flag.
	 */
	private SQLiteDatabase openDB(){
		if(!opened)	mDb=mDbHelper.getWritableDatabase();
		opened=true;
		return mDb;
	}
	/**
	 * Gives outside code the same shared writable handle; it stays valid only until closeDB.
	 */
	public SQLiteDatabase getHandle(){
		return openDB();
	}
	/**
	 * Closing the helper also closes mDb. The flag reset makes the next openDB fetch a fresh
	 * handle; query methods called before that would use the closed one.
	 */
	public void closeDB(){
		if(opened) mDbHelper.close();
		opened=false;
	}

	/**
	 * Inserts through mDb directly, so openDB or getHandle must have been called first; insert
	 * failures are not reported to the caller.
	 */
	public void addItemToDB(String table_name, ContentValues init_values){
		mDb.insert(table_name, null, init_values);
	}

	/**
	 * Reads the current area's events whose importance column holds the text 1; the importance
	 * filter is the only difference from getALLEventsFromDB.
	 */
	public List<EventItem> getHighlightedEventsFromDB() throws SQLException{
		String[] val={EVENT_ID,EVENT_TITLE,EVENT_START_DATE,EVENT_END_DATE,EVENT_SPOT_NAME,EVENT_SPOT_ADRESS,EVENT_SPOT_LONGITUDE,
				EVENT_SPOT_LATITUDE,EVENT_SPOT_ALTITUDE,EVENT_IMPORTANCE,EVENT_DESCRIPTION,
				EVENT_UC,EVENT_CATEGORY_TITLE,EVENT_PIC_KEY,EVENT_PIC_LIST_KEY,EVENT_ICON_KEY};
    // The first argument asks for distinct rows, so identical duplicate event rows come back once.
    Cursor cur = mDb.query(true, EVENT_TABLE_NAME, val , 
    		EVENT_UC+"=? and "+EVENT_IMPORTANCE+"='1'", new String[]{String.valueOf(app.getUC())}, null, null, null, null);
    return createEventsFromCursor(cur);
	}
	public List<EventItem> getALLEventsFromDB() throws SQLException{
		String[] val={EVENT_ID,EVENT_TITLE,EVENT_START_DATE,EVENT_END_DATE,EVENT_SPOT_NAME,EVENT_SPOT_ADRESS,EVENT_SPOT_LONGITUDE,
				EVENT_SPOT_LATITUDE,EVENT_SPOT_ALTITUDE,EVENT_IMPORTANCE,EVENT_DESCRIPTION,
				EVENT_UC,EVENT_CATEGORY_TITLE,EVENT_PIC_KEY,EVENT_PIC_LIST_KEY,EVENT_ICON_KEY};
    Cursor cur = mDb.query(true, EVENT_TABLE_NAME, val , 
    		EVENT_UC+"=?", new String[]{String.valueOf(app.getUC())}, null, null, null, null);
    return createEventsFromCursor(cur);
	}
	/**
	 * Copies every event column into an EventItem and closes the cursor once the rows are
	 * consumed; the pic list blob is handed to the item to decode.
	 */
	private List<EventItem> createEventsFromCursor(Cursor cur) throws SQLException{
		List<EventItem> list=new ArrayList<EventItem>();
		while(cur.moveToNext()){
			EventItem event=new EventItem(true,false);
			event.setTitle(cur.getString(cur.getColumnIndex(EVENT_TITLE)));
			event.setCategory_title(cur.getString(cur.getColumnIndex(EVENT_CATEGORY_TITLE)));
			event.setIconKey(cur.getString(cur.getColumnIndex(EVENT_ICON_KEY)));
			event.setPicKey(cur.getString(cur.getColumnIndex(EVENT_PIC_KEY)));
			event.setPicListFromData(cur.getBlob(cur.getColumnIndex(EVENT_PIC_LIST_KEY)));
			event.setDescription(cur.getString(cur.getColumnIndex(EVENT_DESCRIPTION)));
			event.setStart_date(cur.getString(cur.getColumnIndex(EVENT_START_DATE)));
			event.setEnd_date(cur.getString(cur.getColumnIndex(EVENT_END_DATE)));
			event.setIdS(cur.getString(cur.getColumnIndex(EVENT_ID)));
			event.setSpot_name(cur.getString(cur.getColumnIndex(EVENT_SPOT_NAME)));
			event.setSpot_address(cur.getString(cur.getColumnIndex(EVENT_SPOT_ADRESS)));
			event.setSpot_latitude(cur.getString(cur.getColumnIndex(EVENT_SPOT_LATITUDE)));
			event.setSpot_longitude(cur.getString(cur.getColumnIndex(EVENT_SPOT_LONGITUDE)));
			event.setSpot_altitude(cur.getString(cur.getColumnIndex(EVENT_SPOT_ALTITUDE)));
			event.setImportance(cur.getString(cur.getColumnIndex(EVENT_IMPORTANCE)));
			event.setUC(cur.getString(cur.getColumnIndex(EVENT_UC)));
			list.add(event);
		}
		cur.close();
		return list;
	}
	
	/**
	 * True when at least one row has this key; the cursor is closed on both branches before
	 * returning.
	 */
	public boolean containsPic(String picKey){
		boolean res=true;
		Cursor cur=mDb.query(true,PIC_TABLE_NAME,new String[]{PIC_ID,PIC_KEY} ,
				PIC_KEY+"=?", new String[]{String.valueOf(picKey)}, null, null, null, null);
		if(cur.moveToNext()) cur.close();
		else{
			res=false;
			cur.close();
		}
		return res;
	}
	
	public void removePic(String picKey){
		openDB();
		mDb.execSQL("DELETE FROM "+PIC_TABLE_NAME+" WHERE "+PIC_KEY+" =?", new Object[]{String.valueOf(picKey)});
	}
	
	/**
	 * Decoded bitmaps by key. picCacheKeyList holds the same keys in insertion slots, and
	 * cachePointer marks the slot to overwrite next once the list is full.
	 */
	private static Map<String,Bitmap> picCache=new HashMap<String, Bitmap>();
	private static List<String> picCacheKeyList;
	private static BitmapFactory.Options options;
	private static Field fieldBitmapFactoryOptionsInMutable;       //decoded bitmaps are made mutable so they can be reused through inBitmap
	private static Field fieldBitmapFactoryOptionsInBitmap;
	/**
	 * Reassigned to the same value in the constructor; changing the cache size means changing both
	 * places.
	 */
	private static int CACHE_SIZE=50;
	private static int cachePointer=0; //must be released when cache is cleaned!
	
	/**
	 * Decodes without caching, so the bitmap is immutable and never becomes a reuse target.
	 */
	public Bitmap getPicByKey(String picKey){
		return getPicByKey(picKey,false);
	}
	/**
	 * Returns a cached bitmap when present, otherwise decodes the stored bytes. It returns null
	 * for a null key, a missing picture, data that is not an image, or any exception while
	 * decoding.
	 */
	public Bitmap getPicByKey(String picKey,boolean addToCache){
		Bitmap bitmap=null;

		if(picKey==null) return bitmap;
		if(picCache.containsKey(picKey)) bitmap=picCache.get(picKey);
		else try{
			byte[] data=getPicDataByKey(picKey);
			int scale=1;
			if(data!=null){
				// Each decode starts at full size; the OutOfMemoryError handler below raises this
				// only for the current call.
				options.inSampleSize=scale;
				if(fieldBitmapFactoryOptionsInMutable!=null){
					// Only bitmaps headed for the cache are decoded as mutable, because only those
					// can later be evicted and reused as an inBitmap target.
					fieldBitmapFactoryOptionsInMutable.set(options,addToCache);
				}
				if(addToCache){
					// Ring eviction: after 50 keys fill the list, the 51st key overwrites slot 0
					// and moves the pointer to 1, the 100th overwrites slot 49, and the pointer
					// wraps back to 0.
					if(picCacheKeyList.size()>=CACHE_SIZE){
						String evictedKey=picCacheKeyList.get(cachePointer);
						bitmap=picCache.remove(evictedKey);
						if(bitmap!=null){
							if(fieldBitmapFactoryOptionsInBitmap!=null){
								// The evicted bitmap becomes the decode target, so the new picture
								// is written into its memory instead of allocating another bitmap.
								fieldBitmapFactoryOptionsInBitmap.set(options,bitmap);//reuse space
							} else{
								// Without inBitmap support the evicted bitmap can't be reused, so
								// its memory is freed at once.
								bitmap.recycle();
								bitmap=null;
							}
						}
						picCacheKeyList.set(cachePointer, picKey);
						cachePointer++;
						if(cachePointer>=picCacheKeyList.size()) cachePointer=0;
					} else picCacheKeyList.add(picKey);
				}
				// Retries with halved resolution after each out-of-memory error. Sample sizes 1,
				// 2, 4 and 8 are tried; once scale reaches 16 the condition stops the loop.
				do{
					try {
						bitmap=BitmapFactory.decodeByteArray(data, 0, data.length, options);
						if(bitmap==null) break; // not a picture: a smaller scale won't help
					} catch (OutOfMemoryError e) {
						Log.w(TAG, "Memory limit hit while decoding: ["+picKey+"] ");
						clearPicCache();
						System.gc();
						// Doubling inSampleSize makes the decoder skip pixels; for example a
						// 2000x1000 image decoded at 2 comes out 1000x500, about a quarter of the
						// memory.
						options.inSampleSize=(scale*=2);
						Log.w(TAG, "Use scale factor: "+scale);
					} catch(IllegalArgumentException ex){
						Log.w(TAG, "IllegalArgumentException while bitmap decoding: "+ex.getMessage());
						// An argument error here comes from a reuse target that can't hold the new
						// picture. Clearing inBitmap makes the next pass decode into a fresh
						// bitmap at the same sample size.
						if(fieldBitmapFactoryOptionsInBitmap!=null && fieldBitmapFactoryOptionsInMutable!=null){
							fieldBitmapFactoryOptionsInBitmap.set(options, null);
							if(bitmap!=null) bitmap.recycle();
							bitmap=null;
						}
					}
				} while (bitmap==null&&scale<16);
				// the reused bitmap now holds this picture: later decodes must not write into it
				if(fieldBitmapFactoryOptionsInBitmap!=null) fieldBitmapFactoryOptionsInBitmap.set(options, null);
				data=null;
				if(cachePointer%10==11) System.gc();
				// Only successful decodes enter the map. A key added to the list for a failed
				// decode still takes a ring slot until it is overwritten.
				if(addToCache&&bitmap!=null) picCache.put(picKey, bitmap);
			}
		}catch(Exception ex){
			Log.d(TAG,"Picture problem: "+ex.getMessage());
			ex.printStackTrace();
			bitmap=null;
		}
		return bitmap;
	}
	/**
	 * Returns the raw bytes of the first row with this key, or null when none exists; callers must
	 * have opened the database.
	 */
	public byte[] getPicDataByKey(String key) throws SQLException{
		byte[] res=null;
		Cursor cur=mDb.query(true,PIC_TABLE_NAME,new String[]{PIC_ID,PIC_KEY,PIC_DATA} ,
				PIC_KEY+"=?", new String[]{String.valueOf(key)}, null, null, null, null);
		if(cur.moveToNext()){
			res=cur.getBlob(cur.getColumnIndex(PIC_DATA));
			cur.close();
		}
		else cur.close();
		return res;
	}
	
	/**
	 * Clearing runs on a new thread, so this returns before the cache is empty, and a decode on
	 * the calling thread can run alongside it. Resetting cachePointer keeps the ring from pointing
	 * past the emptied list.
	 */
	public static void clearPicCache(){
		Thread thr=new Thread(){
			public void run(){
				Log.d(TAG,"Clean pic cache");
				try{
					// Dropping inBitmap keeps later decodes from writing into a bitmap that is no
					// longer tracked by the cache.
					if(fieldBitmapFactoryOptionsInBitmap!=null) fieldBitmapFactoryOptionsInBitmap.set(options, null);
				}catch(Exception ex){ex.printStackTrace();}
				picCache.clear();
				picCacheKeyList.clear();
				cachePointer=0;
			}
		};
		thr.start();
	}
	
	/**
	 * A one-entry cache holding the logo and background keys of the last area looked up by code.
	 */
	private AreaItem lastArea;
	
	/**
	 * @return FALSE: no area found or exception occurred
	 */
	private boolean cacheLastArea(String uc){
		boolean res=true;
		// Queries only when no area is cached, the cached code is null, or a different code is
		// asked for; repeated calls for the same code reuse the entry.
		if(lastArea==null||lastArea.getUC()==null||!lastArea.getUC().equals(uc)){
			Cursor c=mDb.query(true,AREAS_TABLE_NAME, 
					new String[]{AREA_UC,AREA_LOGO_KEY,AREA_BACK_KEY},
					AREA_UC+"=?",
					new String[]{String.valueOf(uc)}, null, null, null, null);
			try{
				if(c.moveToFirst()){
					lastArea=new AreaItem();
					lastArea.setLogoKey(c.getString(c.getColumnIndex(AREA_LOGO_KEY)));
					lastArea.setBackgroundKey(c.getString(c.getColumnIndex(AREA_BACK_KEY)));
					lastArea.setUC(uc);
				}else return false;
			}catch(Exception ex){
				ex.printStackTrace();
				return false;
			}finally{c.close();}
		}
		return res;
	}

	/**
	 * Refuses a second picture under an existing key, logging a warning and returning false, so
	 * the first stored image for a key stays.
	 */
	public boolean addPic(String key,byte[] data) throws SQLException{
		boolean res=false;
		if(containsPic(key)) 	Log.w(TAG, "Attempt to add image with the same key: ["+key+"]");
		else{
			ContentValues ctv=new ContentValues();
			ctv.put(PIC_KEY, key);
			ctv.put(PIC_DATA, data);
			addItemToDB(PIC_TABLE_NAME, ctv);
			res=true;
		}
		return res;
	}
	/**
	 * Stores wide pictures scaled to limitWidth, keeping the aspect ratio. For example, a 1200x800
	 * image with limit 600 gives w/h 1.5 and a 600x400 result, re-encoded as PNG. Images no wider
	 * than the limit are stored as the original bytes.
	 */
	public boolean addPicWithResize(String key,byte[] data, int limitWidth) throws SQLException{
		boolean res=false;
		Bitmap bm=BitmapFactory.decodeByteArray(data, 0, data.length);
		float w=bm.getWidth();
		float h=bm.getHeight();
		// Width over height in float, so the scaled height limitWidth/h_w keeps the ratio; the int
		// cast then truncates any fraction.
		float h_w=w/h;

		if(w>limitWidth){
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				Bitmap scaled=Bitmap.createScaledBitmap(bm, limitWidth, (int)(limitWidth/h_w), true);
				scaled.compress(Bitmap.CompressFormat.PNG, 100, bytes);
				byte[] insData=bytes.toByteArray();
				bytes.close();
				res=addPic(key, insData);
			} catch (Exception ex) {
				Log.e(TAG, "Resize failed: "+ex.getMessage());
				ex.printStackTrace();
				bm.recycle();
			}
		} else{ //add without resize
			res=addPic(key, data);
		}
		return res;
	}
	/**
	 * Reads the current area's operator categories; they are sorted by the order column only when
	 * the database version is 4 or higher.
	 */
	public List<OcatItem> getALLOcatsFromDB() throws SQLException{
		List<OcatItem> list=new ArrayList<OcatItem>();
		Cursor cur;
		if(mDb.getVersion()<4){
			cur=mDb.query(true, OCATS_TABLE_NAME, 
					new String[]{OCAT_TITLE,OCAT_ICON_KEY,OCAT_OPERATORS,OCAT_UC,OCAT_FILTER} , 
					OCAT_UC+"=?", new String[]{String.valueOf(app.getUC())}, null, null, null, null);
		}else{
			cur=mDb.query(true, OCATS_TABLE_NAME, 
					new String[]{OCAT_TITLE,OCAT_ICON_KEY,OCAT_OPERATORS,OCAT_UC,OCAT_FILTER} , 
					OCAT_UC+"=?", new String[]{String.valueOf(app.getUC())}, null, null, OCAT_ORDER, null);
		}
		while(cur.moveToNext()){
			OcatItem ocat=new OcatItem();
			ocat.setIconKey(cur.getString(cur.getColumnIndex(OCAT_ICON_KEY)));
			ocat.setTitle(cur.getString(cur.getColumnIndex(OCAT_TITLE)));
			ocat.setUC(cur.getString(cur.getColumnIndex(OCAT_UC)));
			// The filter column is read as an int flag rather than text, matching its INTEGER
			// column type.
			ocat.setFlag(cur.getInt(cur.getColumnIndex(OCAT_FILTER)));
			
			ocat.setOperatorListFromData(cur.getBlob(cur.getColumnIndex(OCAT_OPERATORS)));
			list.add(ocat);
		}
		cur.close();
		return list;
	}
	/**
	 * Activity types for the current area, following the same version rule for ordering by the
	 * order column.
	 */
	public List<AtypeItem> getAtypesFromDb() throws SQLException{
		List<AtypeItem> list=new ArrayList<AtypeItem>();
		Cursor cur;
		if(mDb.getVersion()<4){
			cur=mDb.query(true,
				ATYPE_TABLE_NAME ,
				new String[]{ATYPE_TITLE,ATYPE_ACTS,ATYPE_UC} , 
				ATYPE_UC+"=?", new String[]{String.valueOf(app.getUC())}, null, null, null, null);
		}else{
			cur=mDb.query(true,
				ATYPE_TABLE_NAME ,
				new String[]{ATYPE_TITLE,ATYPE_ACTS,ATYPE_UC} , 
				ATYPE_UC+"=?", new String[]{String.valueOf(app.getUC())}, null, null, ATYPE_ORDER, null);
		}
		while(cur.moveToNext()){
			AtypeItem atype=new AtypeItem();
			atype.setTitle(cur.getString(cur.getColumnIndex(ATYPE_TITLE)));
			atype.setUc(cur.getString(cur.getColumnIndex(ATYPE_UC)));
			atype.setActListFromData(cur.getBlob(cur.getColumnIndex(ATYPE_ACTS)));
			list.add(atype);
		}
		cur.close();
		return list;
	}
	/**
	 * Reads only the first matching row and deserializes its blob into an OperatorItem. It returns
	 * null when no row exists or deserialization yields null, closing the cursor on every path.
	 */
	public OperatorItem getAreaInfoFromDb() throws SQLException{
		Cursor cur=mDb.query(true,AI_TABLE_NAME ,new String[]{
				AI_UC,AI_OPER} ,
				AI_UC+"=?",
				new String[]{String.valueOf(app.getUC())}, null, null, null, null);
		if(cur.moveToNext()){
			byte[] b=cur.getBlob(cur.getColumnIndex(AI_OPER));
			OperatorItem op=null;
			Object o=SerializerClass.deserializeObject(b);
			// The cast throws if the blob holds some other serialized type; that exception reaches
			// the caller.
			if(o!=null)	op=(OperatorItem)o;
			else{
				cur.close();
				return null;
			}
			cur.close();
			return op;
		}
		cur.close();
		return null;
	}
	/**
	 * Unlike the other readers, this returns areas of every code, not just the current one.
	 */
	public List<AreaItem> getALLAreasFromDB() throws SQLException{
		List<AreaItem> list=new ArrayList<AreaItem>();
		Cursor cur=mDb.query(true, AREAS_TABLE_NAME, 
				new String[]{AREA_TITLE,AREA_LOGO_KEY,AREA_BACK_KEY,AREA_UC,AREA_POLYGONS} , 
				null, null, null, null, null, null);
		while(cur.moveToNext()){
			AreaItem area=new AreaItem();
			area.setTitle(cur.getString(cur.getColumnIndex(AREA_TITLE)));
			area.setUC(cur.getString(cur.getColumnIndex(AREA_UC)));
			area.setLogoKey(cur.getString(cur.getColumnIndex(AREA_LOGO_KEY)));
			area.setBackgroundKey(cur.getString(cur.getColumnIndex(AREA_BACK_KEY)));
			area.setPoligonListB(cur.getBlob(cur.getColumnIndex(AREA_POLYGONS)));
			list.add(area);
		}
		cur.close();
		return list;
	}
	
	/**
	 * Matches today's date formatted by formatDateCompact against the stored text, so rows must be
	 * saved in the same compact format to be found; only the first match is used.
	 */
	public MeteoItem getTodayMeteoFromDB() throws SQLException{
		String todayDateStr=CommonUtil.formatDateCompact(new Date());
    Cursor cur = mDb.query(true, METEO_TABLE_NAME, 
    		new String[]{METEO_DATE, METEO_TEXT, METEO_DETAILS, METEO_PIC} , 
    		METEO_UC+"=?"+" AND "+METEO_DATE+"=?",
    		new String[]{String.valueOf(app.getUC()), String.valueOf(todayDateStr)}, null, null, null, null);
    MeteoItem item=null;
    if(cur.moveToFirst()){
    	item=new MeteoItem();
    	String txt=cur.getString(cur.getColumnIndex(METEO_TEXT));
    	String detail=cur.getString(cur.getColumnIndex(METEO_DETAILS));
    	int picID=cur.getInt(cur.getColumnIndex(METEO_PIC));
    	Date date=CommonUtil.parseDateCompact(cur.getString(cur.getColumnIndex(METEO_DATE)));
    	item.setDate(date);
    	item.setText(txt);
    	item.setDetails(detail);
    	item.setPicId(picID);
    }
    cur.close();
    return item;
	}
	/**
	 * Rows are sorted by the stored date text, and each date is parsed back with the same compact
	 * format used when saving.
	 */
	public List<MeteoItem> getAllMeteoFromDB() throws SQLException{
		List<MeteoItem> list=new ArrayList<MeteoItem>();
    Cursor cur = mDb.query(true, METEO_TABLE_NAME, 
    		new String[]{METEO_DATE, METEO_TEXT, METEO_DETAILS, METEO_PIC} , 
    		METEO_UC+"=?", new String[]{String.valueOf(app.getUC())}, null, null, METEO_DATE, null);
    while (cur.moveToNext()){
    	MeteoItem item=new MeteoItem();
    	String txt=cur.getString(cur.getColumnIndex(METEO_TEXT));
    	String detail=cur.getString(cur.getColumnIndex(METEO_DETAILS));
    	int picID=cur.getInt(cur.getColumnIndex(METEO_PIC));
    	Date date=CommonUtil.parseDateCompact(cur.getString(cur.getColumnIndex(METEO_DATE)));
    	item.setDate(date);
    	item.setText(txt);
    	item.setDetails(detail);
    	item.setPicId(picID);
			list.add(item);
		}
		cur.close();
		return list;
	}
	/**
	 * Webcams of the current area, sorted by title text.
	 */
	public List<WebcamItem> getWebcamsFromDB() throws SQLException{
		List<WebcamItem> list=new ArrayList<WebcamItem>();
		Cursor cur=mDb.query(true, WEBCAM_TABLE_NAME, 
				new String[]{WEBCAM_TITLE,WEBCAM_SUBTITLE,WEBCAM_PIC_KEY,WEBCAM_UC} , 
				WEBCAM_UC+"=?", 
				new String[]{String.valueOf(app.getUC())}, null, null, WEBCAM_TITLE, null);
		while(cur.moveToNext()){
			WebcamItem item=new WebcamItem();
			item.setTitle(cur.getString(cur.getColumnIndex(WEBCAM_TITLE)));
			item.setSubtitle(cur.getString(cur.getColumnIndex(WEBCAM_SUBTITLE)));
			item.setPicKey(cur.getString(cur.getColumnIndex(WEBCAM_PIC_KEY)));
			list.add(item);
		}
		cur.close();
		return list;
	}
	/**
	 * Goes through the one-entry area cache, so repeated calls for the same code don't query the
	 * table again; unknown codes give null.
	 */
	public Bitmap getAreaLogo(String uc){
		return cacheLastArea(uc)?lastArea.getLogo():null;
	}
	public Bitmap getAreaBackground(String uc){
		return cacheLastArea(uc)?lastArea.getBackground():null;
	}
	
	/**
	 * Returns only the stored picture key; getPicByKey turns it into a bitmap.
	 */
	public String getAreaLogoKey(String uc){
		return cacheLastArea(uc)?lastArea.getLogoKey():null;
	}
	public String getAreaBackgroundKey(String uc){
		return cacheLastArea(uc)?lastArea.getBackgroundKey():null;
	}
	
}
