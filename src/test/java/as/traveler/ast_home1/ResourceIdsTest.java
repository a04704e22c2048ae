/*
 * Checks the generated resource-id tables by reflection. Within each table every public field must
 * hold a distinct id, and all ids must share the table's expected upper 16 bits. The three arrays
 * are parallel, indexed by table.
 */
package as.traveler.ast_home1;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The resource-id tables compile unchanged: distinct ids, each table under its own type. */
public class ResourceIdsTest {
    @Test
    public void tablesHoldDistinctIdsOfTheirType() throws Exception {
        Class<?>[] tables = {app.resources.DimenIds.class, app.resources.dimen.DimenIds.class, app.resources.DrawableIds.class};
        int[] types = {0x7f07, 0x7f07, 0x7f08};
        int[] sizes = {117, 326, 108};
        for (int t = 0; t < tables.length; t++) {
            Set<Integer> ids = new HashSet<>();
            for (Field field : tables[t].getFields()) {
                ids.add(field.getInt(null));
                // Unsigned shift keeps the upper 16 bits, the part an Android resource id uses for
                // package and type.
                assertEquals(types[t], field.getInt(null) >>> 16);
            }
            // Duplicate ids collapse in the set, so a smaller size than expected means a repeated
            // id.
            assertEquals(sizes[t], ids.size());
        }
    }
}
