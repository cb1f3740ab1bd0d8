/*
 * Round-trips an Item through ReflectiveJsonAdapter. toMap turns it into a map, org.json renders
 * the map as text, the text is wrapped in b, and fromJson rebuilds an Item. Every set field must
 * match, including the one inherited from Base and the nested Inner.
 */
package com.meta.android.mpg.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meta.android.mpg.mix.json.ReflectiveJsonAdapter;

import org.json.JSONObject;
import org.json.alipay.b;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonAdapterTest {

    public static class Base {
        long id;
    }

    public static class Inner {
        String label;
        double ratio;
    }

    public static class Item extends Base {
        String name;
        int count;
        boolean on;
        Inner inner;
        String missing;
    }

    @Test
    public void objectRoundTripsThroughTheAlipayJsonObject() throws Exception {
        Item item = new Item();
        // 1L << 40 is 1,099,511,627,776, which is beyond int range, so any narrowing of the long
        // would fail the check.
        item.id = 1L << 40;
        item.name = "金币";
        item.count = 3;
        item.on = true;
        item.inner = new Inner();
        item.inner.label = "x";
        item.inner.ratio = 0.5;
        ReflectiveJsonAdapter adapter = new ReflectiveJsonAdapter();

        Map<?, ?> map = (Map<?, ?>) adapter.toMap(item);
        // A null field is left out of the map, and it comes back null.
        assertFalse(map.containsKey("missing"));
        Item back = (Item) adapter.fromJson(new b(new JSONObject(map).toString()), Item.class);

        assertEquals(item.id, back.id);
        assertEquals(item.name, back.name);
        assertEquals(item.count, back.count);
        assertTrue(back.on);
        assertEquals("x", back.inner.label);
        assertEquals(0.5, back.inner.ratio, 0);
        assertNull(back.missing);
    }
}
