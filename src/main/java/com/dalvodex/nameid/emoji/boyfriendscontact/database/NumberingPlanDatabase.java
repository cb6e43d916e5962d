/*
 * Looks up operator and location for a phone number in a SQLite numbering-plan table built from a
 * bundled text resource. The database handle and context are static, so every instance shares
 * them. open() must run before queryNumberingPlan, which uses that static handle. Raising the
 * version passed to DatabaseHelper makes onUpgrade drop and reload the whole table.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class NumberingPlanDatabase
{
	private static SQLiteDatabase database;
	private static Context appContext;
	private DatabaseHelper helper;

	public NumberingPlanDatabase(Context appContext)
	{
		NumberingPlanDatabase.appContext = appContext;
		helper = new DatabaseHelper(NumberingPlanDatabase.appContext);
	}

	public Cursor queryNumberingPlan(int countrycode, String phonenumber)
	{

		// Returns the row with the longest prefix that matches the start of the number, since
		// SQLite fills bare columns from the row where MAX is reached. SUBSTR starting at 0
		// returns one character fewer than asked, hence the +1. Example: prefixes "98" and "9876"
		// both match "9876543210", and the "9876" row wins. With no match, the aggregate still
		// yields one row with NULL columns.
		String query = "select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix)) from "
				+ "tbl_numbering_plan "
				+ "where np_country_code="
				+ countrycode
				+ " and np_prefix=SUBSTR(?,0"
				+ ",Length(np_prefix)+1)";

		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(phonenumber) });

		if (cursor != null)
		{
			cursor.moveToFirst();
		}

		return cursor;
	}

	public NumberingPlanDatabase open()
	{
		database = helper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		helper.close();
	}

	public static class DatabaseHelper extends SQLiteOpenHelper
	{

		DatabaseHelper(Context context)
		{
			super(context, "call2location.db", null, 3);
		}

		/**
		 * Builds tbl_numbering_plan from res/raw/numbering_plan (lines of country code|prefix|
		 * operator|state|city). The city goes in np_country_name and the state in np_location,
		 * the columns SimDataLoader reads them from.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Runs on first creation and on every upgrade, so the table is always rebuilt from
			// scratch.
			db.execSQL("DROP TABLE IF EXISTS tbl_numbering_plan");
			db.execSQL("CREATE TABLE tbl_numbering_plan (np_id INTEGER PRIMARY KEY AUTOINCREMENT, np_country_code INTEGER, "
					+ "np_country_name TEXT, np_prefix TEXT, np_operator TEXT, np_location TEXT)");
			BufferedReader reader = null;
			// All inserts share one transaction. An IOException leaves it unmarked, so
			// endTransaction rolls the inserts back and the table stays empty.
			db.beginTransaction();
			try
			{
				reader = new BufferedReader(new InputStreamReader(appContext.getResources().openRawResource(R.raw.numbering_plan), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null)
				{
					String[] fields = line.split("\\|");
					// Skips lines starting with '#' and lines with fewer than five fields; extra
					// fields are ignored.
					if (line.startsWith("#") || fields.length < 5)
					{
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("np_country_code", Integer.parseInt(fields[0].trim()));
					values.put("np_prefix", fields[1].trim());
					values.put("np_operator", fields[2].trim());
					values.put("np_location", fields[3].trim());
					values.put("np_country_name", fields[4].trim());
					db.insert("tbl_numbering_plan", null, values);
				}
				db.setTransactionSuccessful();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				db.endTransaction();
				try
				{
					if (reader != null)
					{
						reader.close();
					}
				}
				catch (IOException e)
				{
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{

			onCreate(db);
		}
	}
}
