package com.allemex.P;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.allemex.P.Model.MCity;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.MOrg;
import com.allemex.P.ui.view.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The pickers' A-Z index: SideBar's touched section and ListIndexCusor's letters for AlphabetIndexer. */
@RunWith(RobolectricTestRunner.class)
public class LetterIndexTest {
    private static final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    @Test
    public void aTouchGivesTheSectionOfTheLetterUnderIt() {
        SideBar bar = new SideBar(RuntimeEnvironment.getApplication(), null);
        bar.layout(0, 0, 20, 270); // 10 px a letter
        StringBuilder touched = new StringBuilder();
        bar.setOnSidebarTouchListener((event, section) -> {
            touched.append(SECTIONS.charAt(section));
            return true;
        });
        for (float y : new float[] { 5, 15, 95, 265, 400, -30 })
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, y, 0));
        // dragged past either end it stays on the last or the first letter
        assertEquals("#AIZZ#", touched.toString());
    }

    @Test
    public void lettersComeFromEachModelsPinyinAndFollowTheAdapter() {
        ArrayAdapter<MCity> cities = new ArrayAdapter<>(RuntimeEnvironment.getApplication(), 0,
                new ArrayList<>(List.of(city(""), city("BEIJING"), city("chengdu"), city("CHONGQING"), city("SHANGHAI"))));
        AlphabetIndexer indexer = new AlphabetIndexer(new ListIndexCusor(cities), 0, SECTIONS);
        assertEquals(0, indexer.getPositionForSection(0));
        assertEquals(1, indexer.getPositionForSection(SECTIONS.indexOf('B')));
        assertEquals(2, indexer.getPositionForSection(SECTIONS.indexOf('C')));
        assertEquals(4, indexer.getPositionForSection(SECTIONS.indexOf('D')));
        assertEquals(4, indexer.getPositionForSection(SECTIONS.indexOf('S')));
        assertEquals(SECTIONS.indexOf('C'), indexer.getSectionForPosition(3));
        // a change of the list reaches the indexer, which drops the positions it keeps
        cities.insert(city("GUANGZHOU"), 4);
        assertEquals(5, indexer.getPositionForSection(SECTIONS.indexOf('S')));

        MCustomer wang = new MCustomer();
        wang.pinYin = "wang";
        MOrg icbc = new MOrg();
        icbc.pinyin = "GSYH";
        assertEquals("W", letterOf(wang));
        assertEquals("G", letterOf(icbc));
    }

    private static String letterOf(Object model) {
        ListIndexCusor cursor = new ListIndexCusor(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), 0, List.of(model)));
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    private static MCity city(String pinyin) {
        MCity city = new MCity();
        city.PinYin = pinyin;
        return city;
    }
}
