package com.dalvodex.nameid.emoji.boyfriendscontact.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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

	/**
	 * Call open() first: database is static and shared by every instance. The MAX() makes this an
	 * aggregate, so the cursor always holds one row, with null columns when no prefix matches.
	 * SQLite fills the other columns from the row with the longest prefix.
	 */
	public Cursor queryNumberingPlan(int countrycode, String phonenumber)
	{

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

		@Override
		public void onCreate(SQLiteDatabase db)
		{
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{

			onCreate(db);
		}
	}
}
