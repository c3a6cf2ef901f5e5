/*
 * Checks that getDescriptionData splits a description on its strong labels into one entry per
 * label, keeping the colon in each key and the leading space in each value.
 */
package com.evlerio.android.wave.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;

public class RSSItemTest {

    @Test
    public void eachLabelOfADescriptionLineIsItsOwnEntry() {
        RSSItem item = new RSSItem();
        item.setDescription("<strong>Wind Speed:</strong> 13.6 knots<br /><strong>Wind Gust:</strong> 17.5 knots<br />");

        Map<String, String> data = item.getDescriptionData();
        assertEquals(2, data.size());
        assertEquals(" 13.6 knots", data.get("Wind Speed:"));
        assertEquals(" 17.5 knots", data.get("Wind Gust:"));
    }
}
