/*
 * Holds one financial product's listing data and fills it from a JSON object (InitDB) or from a
 * "¤"-delimited record of at least 23 fields (InitServiceModel and InitModel). Date fields are
 * kept as strings of epoch seconds so that GetProductState can compare them with today and derive
 * the sale state. For that reason the state is computed only after every date field has been
 * assigned. The organisation name is looked up in BankCache from orgCode, and GetComparator
 * returns a comparator keyed by a column name and a direction string.
 */
package com.allemex.P.Model;

import com.allemex.P.Cache.BankCache;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.ArrayListHelper;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.ModelHelper;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

/**
 * 产品基本信息的实体模型
 */
public class MProduct
{
	public String	code;
	public Date		createDate;
	public Date		mineDate;
	public String	pinYin;
	public String	orgCode;
	public String	isBaoben;
	/**
	 * Set to "9999" by the record parsers when the period field is empty or "--"; the ManagePeriod
	 * comparator multiplies it according to managePeriodUnit.
	 */
	public String	managePeriod;
	public String	managePeriodUnit;
	public String	managePeriodToDays;
	public String	fengxinandengji;
	public String	expectAmount;
	/**
	 * After InitDB, startSaleDate, endSaleDate, endDate and startCalDate hold epoch seconds as
	 * decimal strings, or null when the source string was empty. GetProductState parses
	 * startSaleDate, endSaleDate and endDate.
	 */
	public String	startSaleDate;
	public String	delegateAmount;
	public String	createDateStr;
	public String	startCalDate;
	public String	profityType;
	/**
	 * "固定" when profityType is 0, otherwise "浮动"; set only by InitDB.
	 */
	public String	profityTypeName;
	public String	endSaleDate;
	public String	endDate;
	public String	pdtName;
	public String	pdtCode;
	public String	pdtType;
	/**
	 * Sale state label. InitDB and InitModel compute it with GetProductState, while
	 * InitServiceModel copies it from record field 22.
	 */
	public String	saleState;

	public boolean	SelectState;
	public boolean	isSelect;
	public boolean	isSelected;

	public boolean	isAlreadySelected;

	public String	currency;
	public String	orgnaization;
	public String	orgName;
	public boolean	isInMyCollection;
	public String	hotState;
	public String	hotStateValue;

	public void InitDB( JSONObject detail )
	{
		try
		{
			if( !detail.isNull( "RiskTypeName" ) )
			{
				fengxinandengji = detail.getString( "RiskTypeName" );
			}

			if( !detail.isNull( "BankCode" ) )
			{
				orgCode = detail.getString( "BankCode" );

				// The display name comes from the bank cache; when no entry matches, orgName keeps
				// its previous value.
				MOrg	org = BankCache.getInstance().getCacheById( orgCode );
				if( org != null )
				{
					orgName = org.orgName;
				}
			}

			if( !detail.isNull( "ProfitType" ) )
			{
				profityType = detail.getString( "ProfitType" );

				// A non-numeric ProfitType throws here; the exception is caught below, so every
				// later key, including the dates and saleState, stays unassigned.
				int	proType = Integer.valueOf( profityType );
				profityTypeName = proType == 0 ? "固定" : "浮动";
			}

			if( !detail.isNull( "ProductCode" ) )
			{
				code = detail.getString( "ProductCode" );
			}

			if( !detail.isNull( "ProductName" ) )
			{
				pdtName = detail.getString( "ProductName" );
			}

			if( !detail.isNull( "ProductType" ) )
			{
				pdtType = detail.getString( "ProductType" );
			}

			if( !detail.isNull( "ExpectedIncome" ) )
			{
				expectAmount = detail.getString( "ExpectedIncome" );
			}

			if( !detail.isNull( "DelegateAmount" ) )
			{
				delegateAmount = detail.getString( "DelegateAmount" );
			}
			if( !detail.isNull( "Currency" ) )
			{
				currency = detail.getString( "Currency" );
			}
			if( !detail.isNull( "InvestmentHorizon" ) )
			{
				managePeriod = detail.getString( "InvestmentHorizon" );
			}
			if( !detail.isNull( "InvestmentHorizonUnit" ) )
			{
				managePeriodUnit = detail.getString( "InvestmentHorizonUnit" );
			}
			if( !detail.isNull( "InvestmentHorizonDay" ) )
			{
				managePeriodToDays = detail.getString( "InvestmentHorizonDay" );
			}

			// Parsing uses the default time zone, so the stored seconds are for local midnight of
			// that day.
			SimpleDateFormat	sdf = new SimpleDateFormat( "yyyy-MM-dd" );

			if( !detail.isNull( "EndSaleDate" ) )
			{
				String	dateStr = detail.getString( "EndSaleDate" );
				if( dateStr != null && !dateStr.isEmpty() )
				{
					Date	tmp = sdf.parse( dateStr );
					//日期统一保存为Long（秒）以便排序
					long	ticks = tmp.getTime() / 1000;
					// For example, a Date of 86,400,000 ms gives ticks 86400 and the string
					// "86400".
					endSaleDate = String.valueOf( ticks );
				}
				else
				{
					// An empty date clears the field, which GetProductState then treats as 0,
					// meaning no date.
					endSaleDate = null;
				}
			}

			if( !detail.isNull( "EndDate" ) )
			{
				String	dateStr = detail.getString( "EndDate" );
				if( dateStr != null && !dateStr.isEmpty() )
				{
					Date	tmp = sdf.parse( dateStr );
					long	ticks = tmp.getTime() / 1000;
					endDate = String.valueOf( ticks );
				}
				else
				{
					endDate = null;
				}
			}

			if( !detail.isNull( "StartCalDate" ) )
			{
				String	dateStr = detail.getString( "StartCalDate" );
				if( dateStr != null && !dateStr.isEmpty() )
				{
					Date	tmp = sdf.parse( dateStr );
					long	ticks = tmp.getTime() / 1000;
					startCalDate = String.valueOf( ticks );
				}
				else
				{
					startCalDate = null;
				}
			}

			if( !detail.isNull( "StartSaleDate" ) )
			{
				String	dateStr = detail.getString( "StartSaleDate" );
				if( dateStr != null && !dateStr.isEmpty() )
				{
					Date	tmp = sdf.parse( dateStr );
					long	ticks = tmp.getTime() / 1000;
					startSaleDate = String.valueOf( ticks );
				}
				else
				{
					startSaleDate = null;
				}
			}

			if( !detail.isNull( "BreakEvenProportion" ) )
			{
				isBaoben = detail.getString( "BreakEvenProportion" );
			}

			if( !detail.isNull( "PdtCode" ) )
			{
				pdtCode = detail.getString( "PdtCode" );
			}

			if( !detail.isNull( "Attention" ) )
			{
				hotState = detail.getString( "Attention" );
			}

			if( !detail.isNull( "AttentionPercentage" ) )
			{
				hotStateValue = detail.getString( "AttentionPercentage" );
			}

			//注意：产品状态取决于开始发行日期，结束发行日期，到期日及当前时间
			saleState = GetProductState();
		}
		catch( Exception e )
		{
			// Parse failures from SimpleDateFormat land here too, leaving saleState uncomputed.
			FoundationalTools.markException( e );
		}
	}
	
	public void InitServiceModel(String modelStr)
	{
		// Uses the same 23-field layout as InitModel, but this variant runs the four date fields
		// through DateFormatUtils.ConverLongToDate and keeps the sale state from field 22 instead
		// of recomputing it.
		String	vPdt[] = modelStr.split( "¤" );
		if( vPdt.length >= 23 )
		{
			code = vPdt[ 0 ];
			pdtName = vPdt[ 1 ];
			pdtType = vPdt[ 2 ];
			expectAmount = vPdt[ 3 ];
			delegateAmount = vPdt[ 4 ];
			currency = vPdt[ 5 ];
			if( vPdt[ 6 ] == null || vPdt[ 6 ].isEmpty()||vPdt[ 6 ].equals("--") )
			{
				managePeriod = "9999";
			}
			else
			{
				managePeriod = vPdt[ 6 ];
			}
			managePeriodUnit = vPdt[ 7 ];
			managePeriodToDays = vPdt[ 8 ];
			endSaleDate = vPdt[ 9 ];
			endDate = vPdt[ 10 ];
			startCalDate = vPdt[ 11 ];
			startSaleDate = vPdt[ 12 ];
			
			endSaleDate = DateFormatUtils.ConverLongToDate(endSaleDate );
			endDate = DateFormatUtils.ConverLongToDate(endDate );
			startCalDate = DateFormatUtils.ConverLongToDate(startCalDate );
			startSaleDate = DateFormatUtils.ConverLongToDate(startSaleDate );
			
			orgCode = vPdt[ 13 ];			
			profityType = vPdt[ 14 ];
			isBaoben = vPdt[ 15 ];
			fengxinandengji = vPdt[ 16 ];
			pdtCode = vPdt[ 17 ];
			orgnaization = vPdt[ 18 ];
			createDateStr = vPdt[ 19 ];
			hotState = vPdt[ 20 ];
			hotStateValue = vPdt[ 21 ];
			saleState = vPdt[ 22 ];

			// pdtCode is cleaned before it is used in the name below, so a code read with a
			// trailing newline still matches. For example, the name "Alpha(X01)" with code "X01"
			// becomes "Alpha".
			pdtCode = pdtCode.replace( "\n", "" );
			code = code.replace( "\r\n", "" );
			pdtName = pdtName.replace( "\\", "" );
			pdtName = pdtName.replace( "(" + pdtCode + ")", "" );
			
			if( managePeriod == null || managePeriod.equals( "" ) )
			{
				managePeriodToDays = "9999";
			}
			
			createDate = new Date();

			// Uses GetById, whereas InitDB uses getCacheById; a missing entry leaves orgName
			// unchanged.
			MOrg	org = BankCache.getInstance().GetById( orgCode );
			if( org != null )
			{
				orgName = org.orgName;
			}
			
			if( createDate == null )
			{
				createDate = new Date();
			}
		}
	}

	public void InitModel(String modelStr)
	{
		String	vPdt[] = modelStr.split( "¤" );
		// A record with fewer than 23 fields, including one shortened by split dropping trailing
		// empty fields, leaves the object untouched.
		if( vPdt.length >= 23 )
		{
			code = vPdt[ 0 ];
			pdtName = vPdt[ 1 ];
			pdtType = vPdt[ 2 ];
			expectAmount = vPdt[ 3 ];
			delegateAmount = vPdt[ 4 ];
			currency = vPdt[ 5 ];
			if( vPdt[ 6 ] == null || vPdt[ 6 ].isEmpty()||vPdt[ 6 ].equals("--") )
			{
				managePeriod = "9999";
			}
			else
			{
				managePeriod = vPdt[ 6 ];
			}
			managePeriodUnit = vPdt[ 7 ];
			managePeriodToDays = vPdt[ 8 ];
			// Dates are stored as given, so each must already be epoch seconds, empty or "null"
			// for the GetProductState call at the end; any other text makes Long.parseLong throw
			// out of this method.
			endSaleDate = vPdt[ 9 ];
			endDate = vPdt[ 10 ];
			startCalDate = vPdt[ 11 ];
			startSaleDate = vPdt[ 12 ];

			orgCode = vPdt[ 13 ];
			profityType = vPdt[ 14 ];
			isBaoben = vPdt[ 15 ];
			fengxinandengji = vPdt[ 16 ];
			pdtCode = vPdt[ 17 ];
			orgnaization = vPdt[ 18 ];
			createDateStr = vPdt[ 19 ];

			hotState = vPdt[ 20 ];
			hotStateValue = vPdt[ 21 ];
			//产品状态的处理
			saleState = vPdt[ 22 ];

			pdtCode = pdtCode.replace( "\n", "" );
			code = code.replace( "\r\n", "" );
			pdtName = pdtName.replace( "\\", "" );
			pdtName = pdtName.replace( "(" + pdtCode + ")", "" );

			if( managePeriod == null || managePeriod.equals( "" ) )
			{
				managePeriodToDays = "9999";
			}


			createDate = new Date();

			MOrg	org = BankCache.getInstance().GetById( orgCode );
			if( org != null )
			{
				orgName = org.orgName;
			}
			
			if( createDate == null )
			{
				createDate = new Date();
			}
			// Replaces the state read from field 22 with one derived from the dates and today.
			saleState = GetProductState();
		}
	}

	public String GetProductState()
	{
		String	pdtState = "预售";

		// Today's time in seconds, to match the units stored in the date fields.
		long	nowDate = DateFormatUtils.GetToday().getTime() / 1000;
		// A missing date stays 0, which the branches below treat as not set.
		long	startSale = 0, endSale = 0, endDateL = 0;

		if( startSaleDate != null && !startSaleDate.isEmpty() && !startSaleDate.equals( "null" ) )
		{
			startSale = Long.parseLong( startSaleDate );
		}
		if( endSaleDate != null && !endSaleDate.isEmpty() && !endSaleDate.equals( "null" ) )
		{
			endSale = Long.parseLong( endSaleDate );
		}
		if( endDate != null && !endDate.isEmpty() && !endDate.equals( "null" ) )
		{
			endDateL = Long.parseLong( endDate );
		}

		//预售:在发售开始日期之前是可以预定的
		if( nowDate < startSale )
		{
			pdtState = "预售";
		}
		//开始发售日期为空
		else	if( startSale == 0 )
		{
			// With no start date, an end of sale that has passed before maturity means "停售". When
			// endDateL is 0 this test fails, so a set endSale alone leads to "预售".
			if( nowDate <= endDateL && nowDate > endSale && endSale != 0 )
			{
				pdtState = "停售";
			}
			else	if( nowDate > endDateL && endDateL != 0 )
			{
				pdtState = "过期";
			}
			else
			{
				pdtState = "预售";
			}
		}
		else
		{
			// For example, with startSale 100, endSale 200 and endDateL 300, now 150 gives "在售",
			// now 250 gives "停售" and now 350 gives "过期". With endSale 0, a started product stays
			// "在售".
			if( nowDate > endSale && endSale != 0 )
			{
				if( nowDate > endDateL && endDateL != 0 )
				{
					pdtState = "过期";
				}
				else	{
					pdtState = "停售";
				}
			}
			else	{
				pdtState = "在售";
			}
		}
		return pdtState;
	}

	public String GetProductTypeName()
	{
		return ModelHelper.GetProductTypeName( pdtType );
	}

	public static Comparator<MProduct> GetComparator(
		final String	column,
		final String	sortDirection )
	{
		Comparator<MProduct> cComparator = new Comparator<MProduct>()
		{
			@Override
			public int compare( MProduct o1, MProduct o2 )
			{
				int	iResult = 0;

				//直接判断对象是否相等
				if( o1 == o2 )
				{
					iResult = 0;
				}
				else	if( column.equals( "hotStateValue" ) )
				{
					iResult = ArrayListHelper.GetCompareResult(
						o1.hotStateValue, o2.hotStateValue, column, sortDirection );
				}
				else	if( column.equals( "expectAmount" ) )
				{
					if( o1 != null && o2 != null )
					{
						iResult = ArrayListHelper.GetCompareResult(
							o1.expectAmount, o2.expectAmount, column, sortDirection );
					}
					else
					{
						if( o1 == null && o2 == null )
						{
							iResult = 0;
						}
						else	if( o1 == null )
						{
							// Null products come first when sortDirection contains "asc" and last
							// otherwise.
							iResult = sortDirection.contains( "asc" ) == false ? 1 : -1;
						}
						else
						{
							iResult = sortDirection.contains( "asc" ) == false ? -1 : 1;
						}
					}
				}
				else	if( column.equals( "ManagePeriod" ) )
				{
					// Each period is converted to days, with 360 per "年" and 30 per "月", and other
					// units are kept as counted. For example, 2 "年" gives 720 and 6 "月" gives 180;
					// a missing period or unit gives 0.
					if( o1 != null && o2 != null )
					{
						int	m1 = 0;
						if( o1.managePeriodUnit != null &&
							o1.managePeriodUnit != null &&
							o1.managePeriod != null && !o1.managePeriod.isEmpty() )
						{
							// A non-numeric period throws NumberFormatException out of compare.
							m1 = Integer.parseInt( o1.managePeriod );
							if( o1.managePeriodUnit.equals( "年" ) )
							{
								m1 *= 360;
							}
							else	if( o1.managePeriodUnit.equals( "月" ) )
							{
								m1 *= 30;
							}
						}

						int	m2 = 0;
						if( o2.managePeriodUnit != null &&
							o2.managePeriodUnit != null &&
							o2.managePeriod != null && !o2.managePeriod.isEmpty() )
						{
							m2 = Integer.parseInt( o2.managePeriod );
							if( o2.managePeriodUnit.equals( "年" ) )
							{
								m2 *= 360;
							}
							else	if( o2.managePeriodUnit.equals( "月" ) )
							{
								m2 *= 30;
							}
						}

						// Only the exact string "desc" reverses this ordering; any other direction
						// sorts shorter periods first.
						if( sortDirection.equals( "desc" ) )
						{
							//首先判断大小
							if( m1 == m2 )
							{
								iResult = 0;
							}
							else    {
								iResult = ( m1 <= m2 ) ? 1 : -1;
							}
						}
						else	{
							if( m1 == m2 )
							{
								iResult = 0;
							}
							else	if( m1 > m2 )
							{
								iResult = 1;
							}
							else
							{
								iResult = -1;
							}
						}
					}
					else	if( o1 != null || o2 != null )
					{
						if( o1 == null )
						{
							iResult = sortDirection.contains( "asc" ) == false ? 1 : -1;
						}
						else
						{
							iResult = sortDirection.contains( "asc" ) == false ? -1 : 1;
						}
					}
				}
				else	if( column.equals( "delegateAmount" ) )
				{
					iResult = ArrayListHelper.GetCompareResult(
						o1.delegateAmount, o2.delegateAmount, column, sortDirection );
				}
				else	if( column.equals( "mineDate" ) )
				{
					// A direction containing "asc" puts the earlier mineDate first, and any other
					// direction puts the later one first; both dates must be set.
					if( sortDirection.contains( "asc" ) )
					{
						//o1>o2 正数；o1==o2 0；o1<o2 负数
						if( o1.mineDate.getTime() > o2.mineDate.getTime() )
						{
							iResult = 1;
						}
						else	if( o1.mineDate.getTime() == o2.mineDate.getTime() )
						{
							iResult = 0;
						}
						else
						{
							iResult = -1;
						}
					}
					else	{
						if( o2.mineDate.getTime() > o1.mineDate.getTime() )
						{
							iResult = 1;
						}
						else	if( o1.mineDate.getTime() == o2.mineDate.getTime() )
						{
							iResult = 0;
						}
						else
						{
							iResult = -1;
						}
					}
				}
				else
				{
					// Every column name not matched above lands here. Null products and null
					// createDates sort before set ones, then the sign is flipped when the
					// direction contains "asc". So with "asc" the newest createDate comes first
					// and nulls come last, and without it the oldest comes first.
					int	result = 0;
					if( o1 == null && o2 == null )
					{
						result = 0;
					}
					else	if( o1 == null )
					{
						result = -1;
					}
					else	if( o2 == null )
					{
						result = 1;
					}
					else	if( o1.createDate == null && o2.createDate != null )
					{
						result = -1;
					}
					else	if( o2.createDate == null && o1.createDate != null )
					{
						result = 1;
					}
					else	if( o1.createDate == null && o2.createDate == null )
					{
						result = 0;
					}
					else
					{
						result = o1.createDate.compareTo( o2.createDate );
					}

					if( sortDirection.contains( "asc" ) )
					{
						result = -1 * ( result );
					}

					iResult = result;
				}

				return iResult;
			}
		};
		return cComparator;
	}
}
