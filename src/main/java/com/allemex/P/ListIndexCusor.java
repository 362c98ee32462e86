/*
 * Serves as a cursor for AlphabetIndexer over a picker adapter. Each read takes the adapter item
 * at the cursor's current position and finds its pinyin field by reflection. It returns the
 * upper-cased first letter. The count always comes live from the adapter. An observer on the
 * adapter calls `requery`, which tells the cursor's own observers about the change.
 */
package com.allemex.P;

import android.database.AbstractCursor;
import android.database.DataSetObserver;
import android.widget.BaseAdapter;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * One-column cursor over a picker's adapter for AlphabetIndexer: row i holds the index letter of
 * adapter item i, the first character of its pinyin upper-cased, or "#" when it has none.
 * Adapter changes are passed on, so the indexer drops its cached section positions.
 */
public class ListIndexCusor extends AbstractCursor {

	/**
	 * Pinyin field names of the listed models: MCity/MBranch "PinYin", MOrg/MFundCompany/
	 * MTrustCompany "pinyin", MCustomer "pinYin".
	 */
	private static final String[] PINYIN_FIELDS = { "PinYin", "pinyin", "pinYin" };
	private static final String[] COLUMNS = { "letter" };

	/**
	 * The adapter is not copied; the count and rows are read from it on every call.
	 */
	private final BaseAdapter adapter;

	public ListIndexCusor(BaseAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// AbstractCursor's `requery` notifies the cursor's DataSetObservers; this is how
				// an AlphabetIndexer watching the cursor learns that the data changed.
				requery();
			}

			@Override
			public void onInvalidated() {
				requery();
			}
		});
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public String[] getColumnNames() {
		return COLUMNS;
	}

	@Override
	public String getString(int column) {
		// The column argument is ignored and the row comes from `getPosition`. For example, pinyin
		// "beijing" gives "B", while null or "" gives "#".
		String pinyin = getPinyin(adapter.getItem(getPosition()));
		return pinyin == null || pinyin.length() <= 0 ? "#" : pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH);
	}

	private static String getPinyin(Object item) {
		if (item == null)
			return null;
		for (String name : PINYIN_FIELDS) {
			try {
				// `getField` finds only public fields, inherited ones included. A non-public field
				// throws `NoSuchFieldException`, falls through to the next name and ends as "#".
				Field field = item.getClass().getField(name);
				Object value = field.get(item);
				// The first name found wins; a null value gives "#".
				return value != null ? value.toString() : null;
			} catch (NoSuchFieldException e) {
				// not this model's field name; try the next one
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public boolean isNull(int column) {
		// Every row yields a letter or "#", so no cell is null.
		return false;
	}

	@Override
	public short getShort(int column) {
		throw new UnsupportedOperationException("ListIndexCusor holds only index letters");
	}

	@Override
	public int getInt(int column) {
		throw new UnsupportedOperationException("ListIndexCusor holds only index letters");
	}

	@Override
	public long getLong(int column) {
		throw new UnsupportedOperationException("ListIndexCusor holds only index letters");
	}

	@Override
	public float getFloat(int column) {
		throw new UnsupportedOperationException("ListIndexCusor holds only index letters");
	}

	@Override
	public double getDouble(int column) {
		throw new UnsupportedOperationException("ListIndexCusor holds only index letters");
	}
}
