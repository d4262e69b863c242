package com.zalratec.utils;

import static org.junit.Assert.assertEquals;

import com.zalratec.book.ui.ReadApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CSVFileUtilTest {

    @Test
    public void readsTheCatalogueRecordByRecord() throws Exception {
        CSVFileUtil csv = new CSVFileUtil(ReadApplication.getContext(), "comic.csv");
        assertEquals(Arrays.asList("id", "title", "author", "chapters", "url", "type", "desc"),
                csv.fromCSVLinetoArray(csv.readLine()));
        ArrayList<String> last = null;
        String line;
        int records = 0;
        while ((line = csv.readLine()) != null) {
            last = csv.fromCSVLinetoArray(line);
            records++;
        }
        csv.close();
        assertEquals(12, records);
        assertEquals(Arrays.asList("10012", "风暴骑士", "韩烈", "7-7-6-5", "10012/", "热血",
                "风暴来临前,年轻的骑士必须赶回王城报信。"), last);
    }

    @Test
    public void quotedFieldsHoldCommasAndDoubledQuotes() throws Exception {
        CSVFileUtil csv = new CSVFileUtil(ReadApplication.getContext(), "comic.csv");
        assertEquals(Arrays.asList("a", "b,\"c\"", "", "d"), csv.fromCSVLinetoArray("a,\"b,\"\"c\"\"\",,d"));
        assertEquals(Arrays.asList("", "", ""), csv.fromCSVLinetoArray(",,"));
        assertEquals(Arrays.asList("x,y"), csv.fromCSVLinetoArray("\"x,y\""));
        csv.close();
    }
}
