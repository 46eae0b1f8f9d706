/*
 * Checks that the type from StringListTypeToken makes Gson build a plain ArrayList holding the
 * strings of a JSON array.
 */
package adcontroller;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class StringListTypeTokenTest {
    @Test
    public void gsonReadsStringList() {
        Object list = new Gson().fromJson("[\"a\",\"b\"]", new StringListTypeToken().getType());
        assertEquals(ArrayList.class, list.getClass());
        assertEquals(Arrays.asList("a", "b"), list);
    }
}
