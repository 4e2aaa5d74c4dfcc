/*
 * Checks DatabaseAccess on the Robolectric application's SQLite database, with a fresh instance
 * per test opened before it and closed after it. Small helpers build ContentValues rows for nodes,
 * products and offline scans, and ids() reduces query results to their ids for list comparisons.
 * The tests cover two separate node trees (the plain one and the "My" one), product upserts and
 * searches, the product counts for a leaf, and offline scans selected by user and organization and
 * deleted by internal id.
 */
package com.weldemex.dial0.database;

import android.content.ContentValues;

import com.weldemex.dial0.pojo.NodePojo;
import com.weldemex.dial0.pojo.ProductPojo;
import com.weldemex.dial0.pojo.ScanPojo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessTest {

    /**
     * Opened before each test and closed after it; every query in the tests goes through this
     * instance.
     */
    private DatabaseAccess db;

    @Before
    public void setUp() throws Exception {
        // The singleton keeps the first test's context; each test gets a fresh one.
        Field instance = DatabaseAccess.class.getDeclaredField("instance");
        // The field is private, so it is made accessible before it is cleared.
        instance.setAccessible(true);
        // Clearing the static field makes the following getInstance build a new instance with this
        // test's application.
        instance.set(null, null);
        db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        // The database must be opened before any insert or query.
        db.open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Column names match the node table; a null or empty parent both mark a root node, as the
     * first test shows.
     */
    private static ContentValues node(String id, String name, String parentId, int leaf) {
        ContentValues v = new ContentValues();
        v.put("SERVER_ID", id);
        v.put("DISPLAY_NAME", name);
        v.put("PARENT_SERVER_ID", parentId);
        v.put("IS_LEAF", leaf);
        return v;
    }

    /**
     * Every product gets organization 7 and IMG_URLS as a JSON array holding one URL built from
     * its id, which the upsert test reads back as the first image URL.
     */
    private static ContentValues product(String id, String name, String leafId, String controls) {
        ContentValues v = new ContentValues();
        v.put("ORG_ID", 7L);
        v.put("SERVER_ID", id);
        v.put("NAME", name);
        v.put("LEAF_NODE_SERVER_ID", leafId);
        v.put("IMG_URLS", "[\"http://h/" + id + ".png\"]");
        v.put("CONTROLS", controls);
        return v;
    }

    /**
     * The scanned name is derived from the id, so scan 12 is named "s12"; the flag is stored as 1
     * or 0.
     */
    private static ContentValues scan(int scannedId, boolean org, long userId, long userOrgId) {
        ContentValues v = new ContentValues();
        v.put("SCANNED_ID", scannedId);
        v.put("SCANNED_NAME", "s" + scannedId);
        v.put("IS_ORG", org ? 1 : 0);
        v.put("USER_ID", userId);
        v.put("USER_ORG_ID", userOrgId);
        return v;
    }

    private static List<String> ids(List<?> list) {
        List<String> ids = new ArrayList<>();
        for (Object o : list) {
            // Anything that is not a NodePojo is cast to ProductPojo, so only lists of those two
            // types can be passed.
            ids.add(o instanceof NodePojo ? ((NodePojo) o).getId() : ((ProductPojo) o).getId());
        }
        return ids;
    }

    @Test
    public void rootNodesHaveNullOrEmptyParentAndChildrenComeByParent() {
        db.insertNode(node("a", "Pumps", null, 0));
        db.insertNode(node("b", "Valves", "", 0));
        db.insertNode(node("c", "Small pumps", "a", 1));
        db.insertNode(node("d", "Gate valves", "b", 1));

        List<NodePojo> roots = db.getRootNodes();
        // Roots come back in insertion order: "a" has a null parent and "b" an empty one, and both
        // count as roots.
        assertEquals(Arrays.asList("a", "b"), ids(roots));
        assertEquals("Pumps", roots.get(0).getDisplayName());
        assertFalse(roots.get(0).isLeaf());
        List<NodePojo> children = db.getNodes("a");
        assertEquals(Collections.singletonList("c"), ids(children));
        assertTrue(children.get(0).isLeaf());
        assertEquals("a", children.get(0).getParentId());

        // The "My" tree is kept apart: its queries return only nodes inserted with insertMyNodes.
        db.insertMyNodes(node("m", "Mine", "", 0));
        db.insertMyNodes(node("n", "Child", "m", 1));
        assertEquals(Collections.singletonList("m"), ids(db.getMyRootNodes()));
        assertEquals(Collections.singletonList("n"), ids(db.getMyNodes("m")));
    }

    @Test
    public void upsertsInsertOnceThenUpdateAndReturnTheExistingId() {
        // An empty string means the row was new and inserted; a second call with the same id
        // returns that id and updates the row instead of adding another.
        assertEquals("", db.checkNodeExistOrNot(node("m", "Old", null, 0)));
        assertEquals("m", db.checkNodeExistOrNot(node("m", "New", null, 0)));
        List<NodePojo> roots = db.getMyRootNodes();
        assertEquals(1, roots.size());
        assertEquals("New", roots.get(0).getDisplayName());

        // Products follow the same upsert rule, keyed by server id.
        assertEquals("", db.checkProductExistOrNot(product("p", "Old", "leaf", "")));
        assertEquals("p", db.checkProductExistOrNot(product("p", "New", "leaf", "")));
        List<ProductPojo> products = db.getProductsByLeafNode("leaf");
        assertEquals(1, products.size());
        assertEquals("New", products.get(0).getName());
        // The stored JSON array is parsed back into the list of image URLs.
        assertEquals("http://h/p.png", products.get(0).getImgUrls().get(0));
    }

    @Test
    public void productSearchMatchesNameOrControlsText() {
        db.insertMyProducts(product("p1", "Water Pump", "l", "[{\"name\":\"Power\",\"value\":\"2kW\"}]"));
        db.insertMyProducts(product("p2", "Valve", "l", "[{\"name\":\"Fits\",\"value\":\"pump X\"}]"));
        db.insertMyProducts(product("p3", "Hose", "l", "[{\"name\":\"Material\",\"value\":\"rubber\"}]"));

        // "pump" finds p1 by its name and p2 only by the text of its controls JSON, and the match
        // ignores case, since p1 is named "Water Pump".
        List<ProductPojo> found = db.searchProductsByName("pump");
        assertEquals(Arrays.asList("p1", "p2"), ids(found));
        assertEquals("2kW", found.get(0).getControls().get(0).getValue());
        // The total for a search equals the size of its list, and a query with no match gives 0.
        assertEquals(2, db.getTotalCountProductsSearch("pump"));
        assertEquals(0, db.getTotalCountProductsSearch("steel"));
    }

    @Test
    public void aLeafsProductTotalCountsTheProductsItsListShows() {
        db.insertMyProducts(product("p1", "Water Pump", "l", "[]"));
        db.insertMyProducts(product("p2", "Valve", "l", "[]"));
        db.insertMyProducts(product("p3", "Hose", "m", "[]"));
        assertEquals(2, db.getProductsByLeafNode("l").size());
        // The count for leaf "l" skips p3 under leaf "m" and matches the two rows the list
        // returns.
        assertEquals(2, db.getTotalCountProductsByLeafNode("l"));
    }

    @Test
    public void offlineScansOfOneUserAndOrganizationInIdOrderAndDeleteByInternalId() {
        db.insertMyScanOrgInfo(scan(12, true, 1, 5));
        db.insertMyScanOrgInfo(scan(13, false, 1, 6));
        db.insertMyScanOrgInfo(scan(14, false, 2, 5));
        db.insertMyScanOrgInfo(scan(15, false, 1, 5));

        // Only rows matching both user 1 and organization 5 come back: 13 has another organization
        // and 14 another user, leaving 12 and 15.
        List<ScanPojo> scans = db.getOfflineScanListByUserIdAndUserOrgId(1, 5);
        assertEquals(2, scans.size());
        assertEquals(12, scans.get(0).getScannedId());
        assertTrue(scans.get(0).isOrg());
        assertEquals(15, scans.get(1).getScannedId());
        assertFalse(scans.get(1).isOrg());
        // Rows come back in increasing internal id, which here is insertion order.
        assertTrue(scans.get(0).getId() < scans.get(1).getId());

        // The delete returns the number of rows removed, 1 for an existing internal id.
        assertEquals(1, db.deleteScanByInternalId(scans.get(0).getId()));
        List<ScanPojo> left = db.getOfflineScanListByUserIdAndUserOrgId(1, 5);
        assertEquals(1, left.size());
        assertEquals(15, left.get(0).getScannedId());
        // Scan 13 under organization 6 is untouched by the delete.
        assertEquals(1, db.getOfflineScanListByUserIdAndUserOrgId(1, 6).size());
    }
}
