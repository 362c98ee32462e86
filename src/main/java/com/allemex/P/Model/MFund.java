/*
 * Holds one fund's listing data as strings and fills it either from a JSON object (InitDB) or from
 * a "¤"-delimited record (InitModel). Both paths end by turning the numeric fund type into a
 * display label through setFundTypeChar. GetComparator builds a comparator over the yield, net
 * value and mineDate fields so that fund lists can be sorted by a chosen column and direction,
 * with numeric values compared as strings through ArrayListHelper.GetCompareResult.
 */
package com.allemex.P.Model;

import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.ArrayListHelper;

import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

public class MFund
{
	public String	code;
	public String	fundName;
	public String	fundType;
	/**
	 * Display label derived from fundType by setFundTypeChar; stays null until fundType has been
	 * read.
	 */
	public String	fundTypeChar;
	public String	oneMonthYield;
	public String	threeMonthYield;
	public String	sixMonthYield;
	public String	netWorth;
	public String	accumulatedNetValue;
	public Date		createDate;
	public Date		mineDate;
	public boolean	isSelected;
	public String	createStr;
	public String	fundScope;
	public String	fundCompanyCode;
	public String	investmentStyle;
	public String	hotState;
	public String	hotStateValue;
	/**
	 * Filled from the "PurchaseState" JSON key or from record field 15.
	 */
	public int      RedeemStatus;

	public void InitDB(JSONObject detail )
	{
		// All fields are read in order inside one try. The first failure, such as a non-numeric
		// FundType in Integer.valueOf, is logged, and every later field stays unassigned while
		// earlier ones keep their values.
		try
		{
			if( !detail.isNull( "FundCode" ) )
			{
				code = detail.getString( "FundCode" );
			}

			if( !detail.isNull( "FundName" ) )
			{
				fundName = detail.getString( "FundName" );
				// The pattern is one backslash followed by a slash, so an escaped slash in the
				// name becomes a plain "/".
				fundName = fundName.replace( "\\/", "/" );
			}

			if( !detail.isNull( "FundType" ) )
			{
				fundType = detail.getString( "FundType" );
				setFundTypeChar( Integer.valueOf( fundType ) );
			}

			if( !detail.isNull( "OneMonthlYield" ) )
			{
				oneMonthYield = detail.getString( "OneMonthlYield" );
			}

			if( !detail.isNull( "ThreeMonthlYield" ) )
			{
				threeMonthYield = detail.getString( "ThreeMonthlYield" );
			}
			if( !detail.isNull( "SixMonthYield" ) )
			{
				sixMonthYield = detail.getString( "SixMonthYield" );
			}
			if( !detail.isNull( "UnitNetValue" ) )
			{
				netWorth = detail.getString( "UnitNetValue" );
			}
			if( !detail.isNull( "AccumulatedNetValue" ) )
			{
				accumulatedNetValue = detail.getString( "AccumulatedNetValue" );
			}
			if( !detail.isNull( "FundSize" ) )
			{
				fundScope = detail.getString( "FundSize" );
			}
			if( !detail.isNull( "FundCompanyCode" ) )
			{
				fundCompanyCode = detail.getString( "FundCompanyCode" );
			}
			if( !detail.isNull( "InvestmentStyle" ) )
			{
				investmentStyle = detail.getString( "InvestmentStyle" );
			}
			if( !detail.isNull( "Attention" ) )
			{
				hotState = detail.getString( "Attention" );
			}
			if( !detail.isNull( "AttentionPercentage" ) )
			{
				hotStateValue = detail.getString( "AttentionPercentage" );
			}
			
			if( !detail.isNull( "PurchaseState" ) )
			{
			RedeemStatus = detail.getInt( "PurchaseState" );
			}
		}
		catch( Exception e )
		{
			FoundationalTools.markException( e );
		}
	}
	
	public void  InitModel(String modelStr)
	{
		// String.split drops trailing empty fields, so a record whose last fields are empty can
		// come back with fewer than 16 pieces; it is then ignored and the object is left
		// unchanged.
		String	vFund[] = modelStr.split( "¤" );
		if( vFund.length >= 16 )
		{
			code = vFund[ 0 ];
			fundName = vFund[ 1 ];
			fundType = vFund[ 2 ];
			// Field 3 is skipped; the yields start at index 4.
			oneMonthYield = vFund[ 4 ];
			threeMonthYield = vFund[ 5 ];
			sixMonthYield = vFund[ 6 ];
			netWorth = vFund[ 7 ];
			accumulatedNetValue = vFund[ 8 ];
			createStr = vFund[ 9 ];
			fundScope = vFund[ 10 ];
			fundCompanyCode = vFund[ 11 ];
			investmentStyle = vFund[ 12 ];
			hotState = vFund[ 13 ];
			hotStateValue = vFund[ 14 ];
			// Parsed as a double and truncated, so "1.0" gives 1 and "2.9" gives 2.
			RedeemStatus = ( int ) Double.parseDouble( vFund[ 15 ] );

			createDate = new Date();

			fundName = fundName.replace( "\\/", "/" );

			// Unlike InitDB, this parse is not inside a try, so a non-numeric type throws out of
			// the method after all other fields are already assigned.
			int	fundTypeNum = Integer.parseInt( fundType );
			setFundTypeChar( fundTypeNum );
		}
	}

	/**
	 * Maps type codes 0 to 6 to their labels; any other code, negatives included, gets "--".
	 */
	private void setFundTypeChar( int type )
	{
		if( type == 0 )
		{
			fundTypeChar = "混合型";
		}
		else	if( type == 1 )
		{
			fundTypeChar = "股票型";
		}
		else	if( type == 2 )
		{
			fundTypeChar = "债券型";
		}
		else	if( type == 3 )
		{
			fundTypeChar = "货币型";
		}
		else	if( type == 4 )
		{
			fundTypeChar = "QDII";
		}
		else	if( type == 5 )
		{
			fundTypeChar = "封闭式";
		}
		else	if( type == 6 )
		{
			fundTypeChar = "短期理财";
		}
		else
		{
			fundTypeChar = "--";
		}
	}

	public static Comparator<MFund> GetComparator(
		final String	column,
		final String	sortDirection )
	{
		Comparator<MFund> cComparator = new Comparator<MFund>()
		{
			@Override
			public int compare( MFund o1, MFund o2 )
			{
				//compareTo()方法返回的是一个int值，有三种情境：
				//1、负数：当前实例对象小于指定对象
				//2、零：当前实例对象等于指定对象
				//3、正数：当前实例对象大于指定对象
				int	iResult = -1;
				// The column must match a field name exactly; numeric fields are passed to
				// GetCompareResult as strings, together with the direction.
				if( column.equals( "netWorth" ) )
				{
					iResult = ArrayListHelper.GetCompareResult( o1.netWorth, o2.netWorth, column, sortDirection );
				}
				else	if( column.equals( "threeMonthYield" ) )
				{
					iResult = ArrayListHelper.GetCompareResult( o1.threeMonthYield, o2.threeMonthYield, column, sortDirection );
				}
				else	if( column.equals( "sixMonthYield" ) )
				{
					iResult = ArrayListHelper.GetCompareResult( o1.sixMonthYield, o2.sixMonthYield, column, sortDirection );
				}
				else	if( column.equals( "accumulatedNetValue" ) )
				{
					iResult = ArrayListHelper.GetCompareResult( o1.accumulatedNetValue, o2.accumulatedNetValue, column, sortDirection );
				}
				else	if( column.equals( "oneMonthYield" ) )
				{
					iResult = ArrayListHelper.GetCompareResult( o1.oneMonthYield, o2.oneMonthYield, column, sortDirection );
				}
				else	if( column.equals( "mineDate" ) )
				{
					// A null mineDate sorts before a set one, and two nulls compare equal.
					if( o1.mineDate==null)
					{
						iResult = o2.mineDate == null ? 0 : -1;
					}
					else if (o2.mineDate== null)
					{
						iResult = 1;
					}
					else
					{
					// Both dates become millisecond counts passed as decimal strings, so their
					// order follows GetCompareResult and sortDirection, while the null cases above
					// ignore sortDirection.
					long	pid1 = o1.mineDate.getTime();
					long	pid2 = o2.mineDate.getTime();
					iResult = ArrayListHelper.GetCompareResult( String.valueOf( pid1 ), String.valueOf( pid2 ), column, sortDirection );
					}
				}
				return iResult;
			}
		};
		return cComparator;
	}
}
