/*
 * Wraps SQLite access for two app databases behind two shared instances. It turns model objects,
 * ContentValues and JSONObject rows into SQL writes, and turns query cursors back into lists of
 * JSONObject. Callers get an instance from a getInstance factory, which lazily creates that
 * instance's DatabaseHelper and sets DataType; every later call picks its helper through
 * getDatabaseHelper. Most writes take the instance's lock, open the writable database, run their
 * statements in one transaction and log failures through FoundationalTools. Reads build their
 * results through GetJson, which closes the cursor and the database after each query.
 */
package com.allemex.P.ws;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Model.KeyValue;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.Model.SqlInfo;
import com.allemex.P.Worker.FoundationalTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class DataBaseService {

	/**
	 * Instance handed out by getInstance(), bound to the helper built with DatabaseHelper's
	 * single-argument constructor.
	 */
	private static DataBaseService dataBaseService = new DataBaseService();
	// The user database has its own instance, so a kept reference to it stays on that database.
	private static DataBaseService userDataBaseService = new DataBaseService();
	
	/**
	 * Chooses the helper in getDatabaseHelper. Each factory call overwrites it, so it holds
	 * whatever the latest factory call set for that instance.
	 */
	private String DataType = "";
	
	/**
	 * The factories set dbOpenHelper only on dataBaseService and dbOpenHelper2 only on
	 * userDataBaseService.
	 */
	public DatabaseHelper dbOpenHelper = null;
	public DatabaseHelper dbOpenHelper2 = null;
	
	/**
	 * Per-instance lock held across each database operation, so calls on the same instance run one
	 * at a time. The two instances have separate locks and do not block each other.
	 */
	private Lock databaseLocker = new ReentrantLock();

	/**
	 * @return the instance of database service class
	 */
	public static synchronized DataBaseService getInstance(String DataType) {

		// getDatabaseHelper returns dbOpenHelper2 only when DataType is exactly "userdatabase".
		// Any other argument routes this instance to dbOpenHelper, which this factory does not
		// create. DataType must not be null, since getDatabaseHelper calls equals on it.
		userDataBaseService.DataType = DataType;
				
		if (null == userDataBaseService.dbOpenHelper2) {
			userDataBaseService.dbOpenHelper2 = new DatabaseHelper(
					CacheManager.AppContext ,"userdatabase",1);
		}

		return userDataBaseService;
	}
	
	/**
	 * Resets DataType to empty so this instance uses dbOpenHelper, which is created here from
	 * CacheManager.AppContext on first use.
	 */
	public static synchronized DataBaseService getInstance() {

		dataBaseService.DataType = "";
		
		if (null == dataBaseService.dbOpenHelper) {
			dataBaseService.dbOpenHelper = new DatabaseHelper(
					CacheManager.AppContext);
		}

		return dataBaseService;
	}
	
	/**
	 * Selection is an exact, case-sensitive string match against "userdatabase".
	 */
	private DatabaseHelper getDatabaseHelper()
	{
		if (DataType.equals("userdatabase")) {
			return dbOpenHelper2;
		} else {
			return dbOpenHelper;
		}
	}

	/**
	 * Reports only whether a file named dbname exists in the fixed databases directory; it does
	 * not check that the file is a usable database.
	 */
	public static boolean CheckDataBase(String dbname) {

		String DATABASE_PATH = "/data/data/com.allemex.P/databases/";
		String databaseFilenames = DATABASE_PATH + dbname;
		File dir = new File(databaseFilenames);

		return dir.exists();
	}

	/**
	 * Copies the raw resource whose name equals dbname into a file of the same name in the fixed
	 * databases directory, overwriting any existing file. The resource id is looked up in the
	 * given context's package, while the stream is opened through CacheManager.AppContext.
	 */
	public static void WriteToOrgInfo(Context context, String dbname){
	
		
		FileOutputStream os = null;
		InputStream is = null;
		
		try {
			
			String DATABASE_PATH = "/data/data/com.allemex.P/databases/";
			String databaseFilenames = DATABASE_PATH + dbname;
			File dir = new File(DATABASE_PATH);
			// mkdir creates only the last directory level, so the parent path must already exist.
			if (!dir.exists())
				dir.mkdir();

				try {
					os = new FileOutputStream(databaseFilenames);
				} catch (Exception e) {
					FoundationalTools.markException(e);
				}
				// getIdentifier returns 0 when no raw resource has this name, and openRawResource
				// then throws.
				int id = context.getResources()
						.getIdentifier(dbname, "raw", context.getPackageName());
				is = CacheManager.AppContext.getResources()
						.openRawResource(id);

				byte buffer[] = new byte[8192];
				int count;
				try {

					// Copies in 8192-byte chunks until read returns -1 at end of stream, flushing
					// after each chunk.
					while ((count = is.read(buffer)) > 0) {
						os.write(buffer, 0, count);
						os.flush();
					}
				} catch (Exception e) {
				}

		} finally {
			try {
				is.close();
				os.close();
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}

		}
		
		
	}
	
	/**
	 * insert to table
	 * @param TableName
	 * @return
	 */
	public boolean Save(String TableName,ContentValues contentValues){
		
		// Inserts one row in its own transaction. The result is true only when no exception
		// escapes; the row id returned by insert is not read.
		boolean isok =false;
		
		SQLiteDatabase db = null;
		
		try {
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();
			db.insert(TableName, null, contentValues);
			
			db.setTransactionSuccessful(); 
			db.endTransaction(); 
			
			databaseLocker.unlock();
			
			isok = true;
		} catch (Exception e) {
			db.setTransactionSuccessful(); 
			db.endTransaction(); 
			databaseLocker.unlock();
			FoundationalTools.markException(e);
		}
		
		return isok;
	}
	
	/**
	 * insert list
	 * @param contentValues
	 * @return
	 */
	public boolean Save(String TableName,ArrayList<ContentValues> contentValues){
		
		// Inserts every row of the list in list order, inside one transaction and under a single
		// hold of the lock. An empty list commits nothing and returns true.
		boolean isok = true;
		SQLiteDatabase db = null;
		try {
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();
			
			for (int i = 0; i < contentValues.size(); i++) {
				ContentValues cv = contentValues.get(i);
				db.insert(TableName, null, cv);
			}
			
			db.setTransactionSuccessful(); 
			db.endTransaction();
			
			databaseLocker.unlock();
			
			isok = true;
		} catch (Exception e) {
			db.setTransactionSuccessful(); 
			db.endTransaction();
			databaseLocker.unlock();
			FoundationalTools.markException(e);
			isok =false;
		}
		
		return isok;
	}

	/**
	 * insert to table, replacing the row with the same key
	 * @param pkColumn
	 * @return
	 */
	public boolean Save(String TableName,ContentValues contentValues,String pkColumn){
		
		// Replaces by key. It deletes rows whose pkColumn equals this row's own pkColumn value,
		// then inserts the row, with both steps in one transaction. Returns true unless an
		// exception escapes.
		boolean isok = true;
		SQLiteDatabase db =null;
		try {
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();
			db.delete(TableName, pkColumn+"=?", new String[]{contentValues.getAsString(pkColumn)});
			db.insert(TableName, null, contentValues);
			
			db.setTransactionSuccessful(); 
			db.endTransaction();
			
			databaseLocker.unlock();
		} catch (Exception e) {
			db.setTransactionSuccessful(); 
			db.endTransaction();
			databaseLocker.unlock();
			FoundationalTools.markException(e);
			isok =false;
		}
		
		return isok;
	}

	/**
	 * insert list
	 * @param contentValues
	 * @return
	 */
	public boolean Save(String TableName,ArrayList<ContentValues> contentValues,String pkColumn){
		
		// Applies the same delete-then-insert to each row in list order inside one transaction.
		// Duplicate keys leave only the last row: with two rows keyed "A", the first is inserted,
		// then the second deletes it and inserts itself.
		boolean isok = true;
		
		SQLiteDatabase db = null;
		try {
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();

			for (int i = 0; i < contentValues.size(); i++) {
				ContentValues cv = contentValues.get(i);
				db.delete(TableName, pkColumn+"=?", new String[]{cv.getAsString(pkColumn)});
				db.insert(TableName, null, cv);
			}
			
			db.setTransactionSuccessful(); 
			db.endTransaction();
			databaseLocker.unlock();
		} catch (Exception e) {
			db.setTransactionSuccessful(); 
			db.endTransaction();
			databaseLocker.unlock();
			FoundationalTools.markException(e);
			isok =false;
		}
		
		return isok;
	}
	
	/**
	 * delete Fund list
	 */
	public boolean DeleteFund(ArrayList<String> list){
		
		// Deletes fund rows by fundcode using one compiled statement, rebinding its single
		// parameter for each code. Codes that match nothing change no rows and raise no error, and
		// an empty list returns true.
		boolean isok = true;
		
		SQLiteDatabase db = null;
		try {
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();

			String sqlString = "delete from fund where fundcode = ? ";
			SQLiteStatement stat = db.compileStatement(sqlString);
			
			for (String code : list) {
				stat.bindString(1, code);
				stat.executeUpdateDelete();
			}
			
			db.setTransactionSuccessful(); 
			db.endTransaction();
			
			databaseLocker.unlock();
		} catch (Exception e) {
			
			FoundationalTools.markException(e);
			db.setTransactionSuccessful(); 
			db.endTransaction();
			databaseLocker.unlock();
			
			isok =false;
		}
		
		return isok;
	}
	
	/**
	 * delete product list
	 */
	public boolean DeleteProduct(ArrayList<String> list){
		
		// Same pattern as DeleteFund, matching productcode in the product table.
		boolean isok = true;
		
		SQLiteDatabase db = null;
		try {
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();

			String sqlString = "delete from product where productcode = ? ";
			SQLiteStatement stat = db.compileStatement(sqlString);
			
			for (String code : list) {
				stat.bindString(1, code);
				stat.executeUpdateDelete();
			}
			
			db.setTransactionSuccessful(); 
			db.endTransaction();
			
			databaseLocker.unlock();
		} catch (Exception e) {
			
			FoundationalTools.markException(e);
			db.setTransactionSuccessful(); 
			db.endTransaction();
			databaseLocker.unlock();
			
			isok =false;
		}
		
		return isok;
	}
	
	/**
	 * delete PrivateTrust list
	 */
	public boolean DeletePrivateTrust(String TableName ,ArrayList<String> list){
		
		// The table name is joined into the SQL text, while each code is bound as a parameter
		// against InnerCode.
		boolean isok = true;
		
		SQLiteDatabase db = null;
		try {
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();

			String sqlString = "delete from "+TableName+" where InnerCode = ? ";
			SQLiteStatement stat = db.compileStatement(sqlString);
			
			for (String code : list) {
				stat.bindString(1, code);
				stat.executeUpdateDelete();
			}
			
			db.setTransactionSuccessful(); 
			db.endTransaction();
			
			databaseLocker.unlock();
		} catch (Exception e) {
			
			FoundationalTools.markException(e);
			db.setTransactionSuccessful(); 
			db.endTransaction();
			databaseLocker.unlock();
			
			isok =false;
		}
		
		return isok;
	}
	
	/**
	 * Binds the value at the index, or null when the value is null or empty.
	 * @param index
	 * @param stat
	 * @param value
	 * @return the same statement
	 */
	private SQLiteStatement checkStatement(int index,SQLiteStatement stat,String value)
	{
		// Empty text is stored as NULL rather than as an empty string, so "" and null read back
		// alike. Returning the statement lets callers reassign it in a chain; the object itself
		// stays the same.
		if(value ==null ||value.isEmpty())
			stat.bindNull(index);
		else
			stat.bindString(index, value);
		return stat;
	}
	
	/**
	 * Update fund list
	 * funds whose row was not updated are inserted afterwards
	 * @param list
	 * @return
	 */
	public boolean UpdateFund(ArrayList<MFund> list){
		
		// Parameter 15 selects the row by FundCode, and parameter 1 writes the same code back, so
		// the key does not change.
		String sql = "update Fund set FundCode=?,FundName=?,FundType=?,OneMonthlYield=?,ThreeMonthlYield=?,SixMonthYield=?,UnitNetValue=?,AccumulatedNetValue=?,FundSize=?,FundCompanyCode=?,InvestmentStyle=?,Attention=?,AttentionPercentage=?,PurchaseState=? where FundCode=?";
		
		ArrayList<MFund> insertArray = new ArrayList<MFund>();
		
		SQLiteDatabase db = null;
		boolean isok = true;
		try {
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();

			SQLiteStatement stat = db.compileStatement(sql);
			
			for (MFund pe : list) {
				
				stat = checkStatement(1, stat, pe.code);
				stat = checkStatement(2, stat, pe.fundName);
				stat = checkStatement(3, stat, pe.fundType);
				stat = checkStatement(4, stat, pe.oneMonthYield);
				stat = checkStatement(5, stat, pe.threeMonthYield);
				stat = checkStatement(6, stat, pe.sixMonthYield);
				stat = checkStatement(7, stat, pe.netWorth);
				stat = checkStatement(8, stat, pe.accumulatedNetValue);
				stat = checkStatement(9, stat, pe.fundScope);
				stat = checkStatement(10, stat, pe.fundCompanyCode);
				stat = checkStatement(11, stat, pe.investmentStyle);
				stat = checkStatement(12, stat, pe.hotState);
				stat = checkStatement(13, stat, pe.hotStateValue);
				// RedeemStatus is turned into text with String.valueOf, since every parameter here
				// is bound as a string.
				stat = checkStatement(14, stat, String.valueOf(pe.RedeemStatus));
				stat = checkStatement(15, stat, pe.code);

				// executeUpdateDelete returns the number of changed rows. A result of 0 means the
				// fund is new, and more than 1 means several rows share the code; in either case
				// the fund is queued for insert.
				int value = stat.executeUpdateDelete();
				
				if (value != 1) {
					insertArray.add(pe);
				}
			}
			
			db.setTransactionSuccessful(); 
			db.endTransaction();
			
			databaseLocker.unlock();
		} catch (Exception e) {
			
			FoundationalTools.markException(e);
			db.setTransactionSuccessful(); 
			db.endTransaction();
			databaseLocker.unlock();
			
			isok =false;
		}
		
		// Inserts run after the update transaction has committed and the lock was released, in
		// InsertFund's own transaction. Funds queued before a failure are still inserted, and
		// InsertFund's result does not change the returned value.
		if (insertArray.size() > 0) {
			InsertFund(insertArray);
		}
		
		return isok;
	}
	
	/**
	 * Executes the insert statements in one transaction.
	 * @param TableName
	 * @param sqlInfos
	 * @return
	 */
	public boolean Insert(String TableName ,ArrayList<SqlInfo> sqlInfos){
		
		// Executes each SqlInfo with its bind values, all in one transaction and under one hold of
		// the lock.
		boolean isok = true;
		SQLiteDatabase db = null;
		try {
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();

			SQLiteStatement stat = null;
			int i = 0;
			for (SqlInfo si : sqlInfos) {
				// i stays 0, so this branch compiles each SqlInfo's own SQL before its values are
				// bound.
				if (i== 0) {
					stat = db.compileStatement(si.getSql());	
				}
			
				LinkedList<Object> list = si.getBindArgs();
				for (int j = 0; j < list.size(); j++) {
					Object obj = list.get(j);
					// Each value is bound as the text from toString, and null or empty values
					// become NULL. Example: bind args 5, null and "x" bind "5", NULL and "x" at
					// positions 1 to 3.
					stat = checkStatement(j+1, stat, obj==null?"":obj.toString());
				}
				stat.executeInsert();
			}
			db.setTransactionSuccessful(); 
			db.endTransaction();
			
			databaseLocker.unlock();
		} catch (Exception e) {
			
			FoundationalTools.markException(e);
			db.setTransactionSuccessful(); 
			db.endTransaction();
			databaseLocker.unlock();
			
			isok = false;
		}
		
		return isok;
	}	
	
	/**
	 * Builds a parameterised INSERT whose column list follows the key order and stores each value
	 * in that same order. Example: table t with keys a=1 and b=2 gives "INSERT INTO t (a,b) VALUES
	 * ( ?,?)" with values 1 and 2. Keys must be non-empty: with none, the first comma removal
	 * takes off the opening parenthesis instead.
	 */
	public SqlInfo GetSqlInfo(String tableName,ArrayList<KeyValue> keys){
		
		SqlInfo sqlInfo = new SqlInfo();
		
		StringBuffer strSQL = new StringBuffer();		
		
		strSQL.append("INSERT INTO ");
		strSQL.append(tableName);
		strSQL.append(" (");

		for (KeyValue kv : keys) {
			strSQL.append(kv.getKey()).append(",");
			sqlInfo.addValue(kv.getValue());
		}

		// drop the trailing comma
		strSQL.deleteCharAt(strSQL.length() - 1);

		strSQL.append(") VALUES ( ");
		int len = keys.size();
		for (int i = 0; i < len; i++) {
			strSQL.append("?,");
		}

		// drop the trailing comma
		strSQL.deleteCharAt(strSQL.length() - 1);
		strSQL.append(")");
		
		sqlInfo.setSql(strSQL.toString());
		
		return sqlInfo;
	}
	
	/**
	 * insert fund list
	 * @param list
	 * @return
	 */
	public boolean InsertFund(ArrayList<MFund> list){
		
		// Inserts each fund using the same fourteen columns and the same bindings as UpdateFund's
		// first fourteen parameters. Returns true in every case, including after a caught
		// exception.
		SQLiteDatabase db = null;
		try {
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();

			String sqlString = "Insert into Fund(FundCode,FundName,FundType,OneMonthlYield,ThreeMonthlYield,SixMonthYield,UnitNetValue,AccumulatedNetValue,FundSize,FundCompanyCode,InvestmentStyle,Attention,AttentionPercentage,PurchaseState) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement stat = db.compileStatement(sqlString);
			
			for (MFund pe : list) {

				stat = checkStatement(1, stat, pe.code);
				stat = checkStatement(2, stat, pe.fundName);
				stat = checkStatement(3, stat, pe.fundType);
				stat = checkStatement(4, stat, pe.oneMonthYield);
				stat = checkStatement(5, stat, pe.threeMonthYield);
				stat = checkStatement(6, stat, pe.sixMonthYield);
				stat = checkStatement(7, stat, pe.netWorth);
				stat = checkStatement(8, stat, pe.accumulatedNetValue);
				stat = checkStatement(9, stat, pe.fundScope);
				stat = checkStatement(10, stat, pe.fundCompanyCode);
				stat = checkStatement(11, stat, pe.investmentStyle);
				stat = checkStatement(12, stat, pe.hotState);
				stat = checkStatement(13, stat, pe.hotStateValue);
				stat = checkStatement(14, stat, String.valueOf(pe.RedeemStatus));
				
				stat.executeInsert();
			}

			db.setTransactionSuccessful();
			db.endTransaction();
			
			databaseLocker.unlock();
		} catch (Exception e) {

			FoundationalTools.markException(e);

			db.setTransactionSuccessful();
			db.endTransaction();
			
			databaseLocker.unlock();
		}
		
		return true;
	}
	
	/**
	 * update product list
	 * @param pdts
	 */
	public boolean UpdateProduct(ArrayList<MProduct> pdts){
		
		// Same update-then-insert flow as UpdateFund, for products. Parameter 23 selects the row
		// by productcode, and parameter 1 writes the same code back.
		ArrayList<MProduct> insertArray = new ArrayList<MProduct>();
		
		SQLiteDatabase db = null;
		boolean isok = true;
		try {

			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();

			String sqlString = "update product set ProductCode=?,ProductName=?,ProductType=?,ExpectedIncome=?,DelegateAmount=?,Currency=?,InvestmentHorizon=?,InvestmentHorizonUnit=?,InvestmentHorizonDay=?,EndSaleDate=?,EndDate=?,StartCalDate=?,StartSaleDate=?,BankCode=?,ProfitType=?,BreakEvenProportion=?,RiskTypeName=?,PdtCode=?,IssAreaRelCodes=?,CreateDate=?,Attention=?,AttentionPercentage=? where productcode=?";
			SQLiteStatement stat = db.compileStatement(sqlString);
			
			for (MProduct pe : pdts) {
				stat = checkStatement(1, stat, pe.code);
				stat = checkStatement(2, stat, pe.pdtName);
				stat = checkStatement(3, stat, pe.pdtType);
				stat = checkStatement(4, stat, pe.expectAmount);
				stat = checkStatement(5, stat, pe.delegateAmount);
				stat = checkStatement(6, stat, pe.currency);
				stat = checkStatement(7, stat, pe.managePeriod);
				stat = checkStatement(8, stat, pe.managePeriodUnit);
				stat = checkStatement(9, stat, pe.managePeriodToDays);
				stat = checkStatement(10, stat, pe.endSaleDate);
				stat = checkStatement(11, stat, pe.endDate);
				stat = checkStatement(12, stat, pe.startCalDate);
				stat = checkStatement(13, stat, pe.startSaleDate);
				stat = checkStatement(14, stat, pe.orgCode);
				stat = checkStatement(15, stat, pe.profityType);
				stat = checkStatement(16, stat, pe.isBaoben);
				stat = checkStatement(17, stat, pe.fengxinandengji);
				stat = checkStatement(18, stat, pe.pdtCode);
				stat = checkStatement(19, stat, pe.orgnaization);
				stat = checkStatement(20, stat, pe.createDateStr);
				stat = checkStatement(21, stat, pe.hotState);
				stat = checkStatement(22, stat, pe.hotStateValue);
				stat = checkStatement(23, stat, pe.code);

				int value = stat.executeUpdateDelete();

				if (value != 1) {
					insertArray.add(pe);
				} 
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();

			databaseLocker.unlock();

		}
		catch (Exception e) {

			FoundationalTools.markException(e);

			db.setTransactionSuccessful();
			db.endTransaction();
			
			databaseLocker.unlock();
			
			isok = false;
		}
		
		// When products were queued, the result becomes InsertProduct's, which is always true, so
		// it replaces a false left by a failed update phase.
		if(insertArray.size()>0)
		{
			isok = InsertProduct(insertArray);
		}
		
		return isok;
	}
	
	/**
	 * Inserts each product with the same twenty-two columns, in the same order as UpdateProduct
	 * binds them, and returns true in every case.
	 */
	public boolean InsertProduct(ArrayList<MProduct> pdts){
		
		SQLiteDatabase db = null;
		try {
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();

			String sqlString = "insert into product(ProductCode,ProductName,ProductType,ExpectedIncome,DelegateAmount,Currency,InvestmentHorizon,InvestmentHorizonUnit,InvestmentHorizonDay,EndSaleDate,EndDate,StartCalDate,StartSaleDate,BankCode,ProfitType,BreakEvenProportion,RiskTypeName,PdtCode,IssAreaRelCodes,CreateDate,Attention,AttentionPercentage) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement stat = db.compileStatement(sqlString);
			
			for (MProduct pe : pdts) {
				stat = checkStatement(1, stat, pe.code);
				stat = checkStatement(2, stat, pe.pdtName);
				stat = checkStatement(3, stat, pe.pdtType);
				stat = checkStatement(4, stat, pe.expectAmount);
				stat = checkStatement(5, stat, pe.delegateAmount);
				stat = checkStatement(6, stat, pe.currency);
				stat = checkStatement(7, stat, pe.managePeriod);
				stat = checkStatement(8, stat, pe.managePeriodUnit);
				stat = checkStatement(9, stat, pe.managePeriodToDays);
				stat = checkStatement(10, stat, pe.endSaleDate);
				stat = checkStatement(11, stat, pe.endDate);
				stat = checkStatement(12, stat, pe.startCalDate);
				stat = checkStatement(13, stat, pe.startSaleDate);
				stat = checkStatement(14, stat, pe.orgCode);
				stat = checkStatement(15, stat, pe.profityType);
				stat = checkStatement(16, stat, pe.isBaoben);
				stat = checkStatement(17, stat, pe.fengxinandengji);
				stat = checkStatement(18, stat, pe.pdtCode);
				stat = checkStatement(19, stat, pe.orgnaization);
				stat = checkStatement(20, stat, pe.createDateStr);
				stat = checkStatement(21, stat, pe.hotState);
				stat = checkStatement(22, stat, pe.hotStateValue);
				
				stat.executeInsert();
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
			
			databaseLocker.unlock();
		} catch (Exception e) {
			FoundationalTools.markException(e);
			db.setTransactionSuccessful();
			db.endTransaction();
			
			databaseLocker.unlock();
		}
		
		return true;
	}
	
	/**
	 * Inserts each trust record into the named table with twenty-one bound columns in one
	 * transaction. Any escaped exception gives false.
	 */
	public boolean SavePrivateTrust(String TableName ,ArrayList<MTrustPEInfo> arrayList){
		
		boolean isok = true;
		
		SQLiteDatabase db = null;
		try {
			
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();

			String sqlString = "Insert into " + TableName + "(TrustName,BankName,PinYin,InnerCode,IsPe,IsStru,TrustPeri,TrustPeriUnit,TrustPeriDay,TrustType,UntNet,OrgCode,MonthGrFac,Month3GrFac,HalfAnnuGrFac,AnnuGrFac,MinCap,YldDisRate,InvFld,ExpectAmountMin,ExpectAmountMax) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement stat = db.compileStatement(sqlString);
			
			for (MTrustPEInfo pe : arrayList) {

				stat = checkStatement(1, stat, pe.TrustName);
				stat = checkStatement(2, stat, pe.BankName);
				stat = checkStatement(3, stat, pe.PinYin);
				stat = checkStatement(4, stat, pe.InnerCode);
				stat = checkStatement(5, stat, pe.IsPe);
				stat = checkStatement(6, stat, pe.IsStru);
				stat = checkStatement(7, stat, pe.TrustPeri);
				stat = checkStatement(8, stat, pe.TrustPeriUnit);
				stat = checkStatement(9, stat, pe.TrustPeriDay);
				stat = checkStatement(10, stat, pe.TrustType);
				stat = checkStatement(11, stat, pe.UntNet);
				stat = checkStatement(12, stat, pe.OrgCode);
				stat = checkStatement(13, stat, pe.MonthGrFac);
				stat = checkStatement(14, stat, pe.Month3GrFac);
				stat = checkStatement(15, stat, pe.HalfAnnuGrFac);
				stat = checkStatement(16, stat, pe.AnnuGrFac);
				stat = checkStatement(17, stat, pe.MinCap);
				stat = checkStatement(18, stat, pe.PayInterests);
				stat = checkStatement(19, stat, pe.InvFld);
				stat = checkStatement(20, stat, pe.ExpectAmountMin);
				stat = checkStatement(21, stat, pe.ExpectAmountMax);
				stat.executeInsert();
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
			
			databaseLocker.unlock();
		} catch (Exception e) {
			FoundationalTools.markException(e);
			db.setTransactionSuccessful();
			db.endTransaction();
			databaseLocker.unlock();
			isok =false;
		}
		
		return isok;
	}
	
	/**
	 * Inserts one row built from the JSON keys and skips keys whose text value is empty, so those
	 * columns take the table default. Example: {"a":"x","b":""} runs "insert into T (a) values (?)
	 * " with "x". JSONObject.NULL has the text "null", so it is stored as that text rather than as
	 * NULL.
	 */
	public boolean Save(String TableName, JSONObject json) {
		
		boolean isok = false;
		
		SQLiteDatabase db = null;

		try {
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();

			String ColNameString = "";
			String ColNameValue = "";
			ArrayList<Object> bindArgs = new ArrayList<Object>();
			Iterator<String> keyIter = json.keys();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = json.get(key).toString();
				if (value.isEmpty() || value == null || value == "") {

				} else {
					ColNameString = ColNameString + key + ",";
					ColNameValue = ColNameValue + "?,";
					bindArgs.add(value);
				}
			}

			// When every value is empty the column list is empty, so substring(0, -1) throws and
			// the method returns false.
			ColNameString = ColNameString.substring(0,
					ColNameString.length() - 1);
			ColNameValue = ColNameValue.substring(0, ColNameValue.length() - 1);
			String sql = "insert into " + TableName + " (" + ColNameString
					+ ") values (" + ColNameValue + ") ";

			db.execSQL(sql, bindArgs.toArray());
			
			db.setTransactionSuccessful(); 
			db.endTransaction();
			
			databaseLocker.unlock();
			
			isok = true;
		} catch (Exception e) {
			db.setTransactionSuccessful(); 
			db.endTransaction();
			databaseLocker.unlock();
			FoundationalTools.markException(e);
		}
		
		return isok;
	}

	/**
	 * Unlike the JSON Save, this puts every key as a string, empty values included, then updates
	 * the rows matching whereClause and whereArgs. It returns true when no exception escapes,
	 * whatever the number of rows matched. Empty JSON gives empty ContentValues, which
	 * SQLiteDatabase.update rejects with an exception, so the result is false.
	 */
	public boolean Update(String TableName, JSONObject json, String whereClause, String[] whereArgs) {

		boolean isok = false;
		
		SQLiteDatabase db = null;
		
		try {
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();

			ContentValues cv = new ContentValues();
			Iterator<String> keyIter = json.keys();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = json.get(key).toString();
				cv.put(key, value);
			}
			db.beginTransaction();
			db.update(TableName, cv, whereClause, whereArgs);
			db.setTransactionSuccessful(); 
			db.endTransaction();
			
			databaseLocker.unlock();
			
			isok = true;
		} catch (Exception e) {
			db.setTransactionSuccessful(); 
			db.endTransaction();
			databaseLocker.unlock();
			FoundationalTools.markException(e);
		}
		
		return isok;
	}

	/**
	 * Updates the matching rows with cv in one transaction. A true result means no exception was
	 * raised, even if no row matched.
	 */
	public boolean Update(String TableName, ContentValues cv, String whereClause, String[] whereArgs) {
		
		boolean isok = false;
		SQLiteDatabase db = null;
		try {
			databaseLocker.lock();
			db = getDatabaseHelper().getWritableDatabase();

			db.beginTransaction();
			db.update(TableName, cv, whereClause, whereArgs);
			db.setTransactionSuccessful(); 
			db.endTransaction();
			
			databaseLocker.unlock();
			
			isok = true;
		} catch (Exception e) {
			db.setTransactionSuccessful(); 
			db.endTransaction();
			databaseLocker.unlock();
			FoundationalTools.markException(e);
		}
		
		return isok;
	}


	/**
	 * Runs a raw query with no bind arguments and returns its rows as JSON. The result is null if
	 * the query fails before GetJson builds the list.
	 */
	public List<JSONObject> execSql(String sql) {

		List<JSONObject> list = null;
		FoundationalTools.LogE("Sql:", sql);
		databaseLocker.lock();
		try {

			SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
			Cursor cursor = db.rawQuery(sql, null);
			list = GetJson(db, cursor);

			cursor.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		databaseLocker.unlock();

		return list;
	}

	/**
	 * Closes the cursor and the database once the rows are read.
	 */
	private List<JSONObject> GetJson(SQLiteDatabase db, Cursor cursor) {

		return GetJson(db, cursor, true);
	}

	/**
	 * Reads every row into a JSONObject keyed by column name, taking each column through
	 * getString, so numbers come back as text. org.json's put with a null value removes the key,
	 * so SQL NULL columns are absent from that row's object. A row that fails to convert is
	 * skipped, and a failure while moving the cursor forces the close.
	 */
	private List<JSONObject> GetJson(SQLiteDatabase db, Cursor cursor,
			boolean isNeedToClose) {

		List<JSONObject> object = new ArrayList<JSONObject>();
		try {
			if (cursor.moveToFirst()) {
				do {

					try {
						JSONObject json = new JSONObject();
						for (int j = 0; j < cursor.getColumnCount(); j++) {

							String colName = cursor.getColumnName(j);
							json.put(colName, cursor.getString(j));
						}
						
						object.add(json);
						
					} catch (Exception e) {
						FoundationalTools.markException(e);
					}

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
			isNeedToClose = true;
		}

		// After this close, the next getWritableDatabase or getReadableDatabase call on the helper
		// opens the database again.
		if (isNeedToClose) {
			cursor.close();
			if (db != null)
				db.close();
		}

		return object;
	}

	/**
	 * Deletes using a where clause written into the SQL text as given, outside any transaction,
	 * then closes the database.
	 */
	public void delete(String TableName, String where) {

		databaseLocker.lock();
		try {

			SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
			String sql = "delete from " + TableName + " where " + where;

			db.execSQL(sql);
			db.close();

		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		databaseLocker.unlock();
	}

	/**
	 * Returns the first row matching the raw where clause, or null when no row matches or the
	 * query fails.
	 */
	public JSONObject FindById(String TableName, String where) {

		JSONObject object = null;
		SQLiteDatabase db = null;
		databaseLocker.lock();
		try {
			db = getDatabaseHelper().getReadableDatabase();

			Cursor cursor = db.rawQuery("select * from " + TableName
					+ " where " + where, null);
			List<JSONObject> list = GetJson(db, cursor);

			if (list.size() > 0)
				object = list.get(0);

		} catch (Exception ex) {
			try {
				db.close();
			} catch (Exception e) {
			}
			ex.printStackTrace();
		}

		databaseLocker.unlock();

		return object;
	}

	/**
	 * Returns the matching rows. On failure it returns an empty list, while the other FindAll
	 * overloads return null.
	 */
	public List<JSONObject> FindAll(String TableName, String where) {

		List<JSONObject> list = new ArrayList<JSONObject>();

		SQLiteDatabase db = null;
		databaseLocker.lock();

		try {
			db = getDatabaseHelper().getReadableDatabase();

			Cursor cursor = db.rawQuery("select * from " + TableName
					+ " where " + where, null);
			if (cursor != null) {
				list = GetJson(db, cursor);
			}

		} catch (Exception ex) {
			try {
				db.close();
			} catch (Exception e) {
			}
			ex.printStackTrace();
		}

		databaseLocker.unlock();

		return list;
	}

	/**
	 * Returns every row of the table, or null when the query fails.
	 */
	public List<JSONObject> FindAll(String TableName) {

		List<JSONObject> list = null;

		SQLiteDatabase db = null;
		databaseLocker.lock();
		try {
			db = getDatabaseHelper().getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from " + TableName, null);
			list = GetJson(db, cursor);

		} catch (Exception ex) {
			try {
				db.close();
			} catch (Exception e) {
			}
			ex.printStackTrace();
		}

		databaseLocker.unlock();

		return list;
	}

	/**
	 * orderby and limit go into the SQL text unchanged, so limit accepts SQLite forms such as "10"
	 * or "20,10". Returns null on failure.
	 */
	public List<JSONObject> FindAll(String TableName, String orderby, String limit) {

		List<JSONObject> list = null;

		SQLiteDatabase db = null;
		databaseLocker.lock();
		try {
			db = getDatabaseHelper().getReadableDatabase();

			Cursor cursor = db.rawQuery("select * from " + TableName + " order by " + orderby + " limit " + limit, null);
			list = GetJson(db, cursor);

		} catch (Exception ex) {
			try {
				db.close();
			} catch (Exception e) {
				ex.printStackTrace();
			}
		}

		databaseLocker.unlock();

		return list;
	}

	/**
	 * Matches rows where any listed column contains any search term, narrowed further by whereAnd.
	 */
	public List<JSONObject> SearchLikeData(String TableName, String[] colnames,
			String[] par, String whereAnd) {

		List<JSONObject> list = null;

		SQLiteDatabase db = null;
		databaseLocker.lock();
		try {
			db = getDatabaseHelper().getReadableDatabase();
			String whpar = "";
			ArrayList<String> likeArgs = new ArrayList<String>();

			// Adds one LIKE test for each column and term pair. Example: columns name and code
			// with the term ab give "name like ? or code like ? or " and two args "%ab%". A % or _
			// inside a term also acts as a wildcard.
			for (int i = 0; i < colnames.length; i++) {
				for (int j = 0; j < par.length; j++) {
					whpar = whpar + colnames[i] + " like ? or ";
					likeArgs.add("%" + par[j] + "%");
				}
			}

			// Trimming drops the trailing space, and cutting three more characters removes the
			// final " or", leaving "name like ? or code like ?". With no columns or no terms the
			// string is empty, so substring(0, -3) throws and the method returns null.
			whpar = whpar.substring(0, whpar.trim().length() - 3);
			// whereAnd is required text. A clause such as 1=1 leaves the LIKE match unchanged.
			String sql = "select * from " + TableName + " where  (" + whpar
					+ ") and (" + whereAnd + ")";

			Cursor cursor = db.rawQuery(sql, likeArgs.toArray(new String[0]));
			list = GetJson(db, cursor);

		} catch (Exception ex) {
			try {
				db.close();
			} catch (Exception e) {
			}
			ex.printStackTrace();
		}

		databaseLocker.unlock();

		return list;
	}

}
