/*
 * Wraps one shared SQLite connection: a single DatabaseAccess holds the open helper and the open
 * database, and every other method reuses that connection. Node rows in NODES and MY_NODES become
 * NodePojo trees, walked from root rows down by parent id. Product rows in MY_PRODUCTS become
 * ProductPojo objects, and the list columns stored there as JSON text are parsed with Gson. Scan
 * records live in SCANS and MY_SCANS. Call open() once before anything else: the methods call
 * database.isOpen(), and while database is still null that call throws, so most methods just
 * return their default value.
 */
package com.weldemex.dial0.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldemex.dial0.pojo.ControlsPojo;
import com.weldemex.dial0.pojo.NodePojo;
import com.weldemex.dial0.pojo.OrganizationPojo;
import com.weldemex.dial0.pojo.ProductPojo;
import com.weldemex.dial0.pojo.ScanPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Most methods here catch their own exceptions and return a default (0, -2, an empty string or an
 * empty or partial list), so callers can't tell a failure from an empty result.
 */
public class DatabaseAccess {

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static DatabaseAccess instance;
    /**
     * Stays null until open() runs; close() does not clear it, so later calls see a closed
     * database and reopen it through isOpen().
     */
    public SQLiteDatabase database;
    private SQLiteOpenHelper openHelper;

    /**
     * Private so that instances are only made through getInstance.
     */
    private DatabaseAccess(Context context) {
        openHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Only the context passed on the first call builds the helper; contexts passed on later calls
     * are ignored.
     */
    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    /**
     * Each call asks the helper for its writable database, which creates or upgrades the schema
     * the first time it is needed.
     */
    public void open() {
        this.database = openHelper.getWritableDatabase();
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Empties NODES and PRODUCTS but leaves the MY_ tables and the scan tables alone; any error is
     * swallowed, so a failure can't be seen.
     */
    public void clearAllTables() {
        try {
            if (!database.isOpen()) {
                open();
            }
            database.execSQL("delete from NODES");
            database.execSQL("delete from PRODUCTS");
        } catch (Exception e) {

        }
    }

    /**
     * Same as clearAllTables, but for NODES only.
     */
    public void clearNodesTables() {
        try {
            if (!database.isOpen()) {
                open();
            }
            database.execSQL("delete from NODES");
        } catch (Exception e) {

        }
    }

    /**
     * Empties the user's copies in MY_NODES and MY_PRODUCTS; errors are dropped silently.
     */
    public void clearMyNodesAndMyProductsTables() {
        try {
            if (!database.isOpen()) {
                open();
            }
            database.execSQL("delete from MY_NODES");
            database.execSQL("delete from MY_PRODUCTS");
        } catch (Exception e) {

        }
    }

    public long insertNode(ContentValues values) {
        // Starting at 0 lets a caller tell the cases apart: 0 means an exception was thrown, -1 is
        // what insert itself returns on failure, and any other value is the new row id.
        long rowId = 0;
        try {
            if (!database.isOpen()) {
                open();
            }
            rowId = database.insert("NODES", null, values);
        } catch (Exception e) {
            Log.e("insert node: ", e.toString());
        }
        return rowId;
    }

    public long insertMyNodes(ContentValues values) {
        long rowId = 0;
        try {
            if (!database.isOpen()) {
                open();
            }
            rowId = database.insert("MY_NODES", null, values);
        } catch (Exception e) {
            Log.e("insert myNode: ", e.toString());
        }
        return rowId;
    }

    public long insertMyScanOrgInfo(ContentValues values) {
        // Starts at -2, not 0 as the other inserts do: -2 means an exception, -1 means insert
        // failed, and anything else is the new SCANS row id.
        long rowId = -2;
        try {
            if (!database.isOpen()) {
                open();
            }
            rowId = database.insert("SCANS", null, values);
        } catch (Exception e) {
            Log.e("insert scan: ", e.toString());
        }
        return rowId;
    }

    public long insertProduct(ContentValues values) {
        long rowId = 0;
        try {
            if (!database.isOpen()) {
                open();
            }
            rowId = database.insert("PRODUCTS", null, values);
        } catch (Exception e) {
            Log.e("insert product : ", e.toString());
        }
        return rowId;
    }

    public long insertMyProducts(ContentValues values) {
        long rowId = 0;
        try {
            if (!database.isOpen()) {
                open();
            }
            rowId = database.insert("MY_PRODUCTS", null, values);
        } catch (Exception e) {
            Log.e("insert myProduct : ", e.toString());
        }
        return rowId;
    }

    /**
     * Root nodes are the rows with no parent: PARENT_SERVER_ID is either NULL or the empty string,
     * so both forms count as the top level.
     */
    public List<NodePojo> getRootNodes() {
        List<NodePojo> list = new ArrayList<>();
        try {
            if (!database.isOpen()) {
                open();
            }
            Cursor cursor = database.rawQuery("select * from NODES where PARENT_SERVER_ID is null or PARENT_SERVER_ID = ''", null);

            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs and the list comes back empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NodePojo node = new NodePojo();
                node.setDisplayName(cursor.getString(cursor.getColumnIndex("DISPLAY_NAME")));
                node.setId(cursor.getString(cursor.getColumnIndex("SERVER_ID")));
                node.setParentId(cursor.getString(cursor.getColumnIndex("PARENT_SERVER_ID")));
                // IS_LEAF is kept as an integer, and any value above 0 counts as a leaf.
                node.setLeaf(cursor.getInt(cursor.getColumnIndex("IS_LEAF")) > 0);
                list.add(node);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Same as getRootNodes, but reads the user's copy in MY_NODES.
     */
    public List<NodePojo> getMyRootNodes() {
        List<NodePojo> list = new ArrayList<>();
        try {
            if (!database.isOpen()) {
                open();
            }
            Cursor cursor = database.rawQuery("select * from MY_NODES where PARENT_SERVER_ID is null or PARENT_SERVER_ID = ''", null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NodePojo node = new NodePojo();
                node.setDisplayName(cursor.getString(cursor.getColumnIndex("DISPLAY_NAME")));
                node.setId(cursor.getString(cursor.getColumnIndex("SERVER_ID")));
                node.setParentId(cursor.getString(cursor.getColumnIndex("PARENT_SERVER_ID")));
                node.setLeaf(cursor.getInt(cursor.getColumnIndex("IS_LEAF")) > 0);
                list.add(node);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns the direct children of parentId. LIKE with no wildcard compares the whole value,
     * ignoring ASCII case, while any % or _ in parentId acts as a wildcard. String.valueOf turns a
     * null parentId into the text "null".
     */
    public List<NodePojo> getNodes(String parentId) {
        List<NodePojo> list = new ArrayList<>();
        try {
            if (!database.isOpen()) {
                open();
            }
            Cursor cursor = database.rawQuery("select * from NODES where PARENT_SERVER_ID like ?", new String[]{String.valueOf(parentId)});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                NodePojo node = new NodePojo();
                node.setDisplayName(cursor.getString(cursor.getColumnIndex("DISPLAY_NAME")));
                node.setId(cursor.getString(cursor.getColumnIndex("SERVER_ID")));
                node.setParentId(cursor.getString(cursor.getColumnIndex("PARENT_SERVER_ID")));
                node.setLeaf(cursor.getInt(cursor.getColumnIndex("IS_LEAF")) > 0);
                list.add(node);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {

        }

        return list;
    }

    /**
     * Reads children from MY_NODES with the same LIKE matching as getNodes; any error returns
     * whatever was built so far, possibly an empty list.
     */
    public List<NodePojo> getMyNodes(String parentId) {
        List<NodePojo> list = new ArrayList<>();
        try {
            if (!database.isOpen()) {
                open();
            }
            Cursor cursor = database.rawQuery("select * from MY_NODES where PARENT_SERVER_ID like ?", new String[]{String.valueOf(parentId)});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                NodePojo node = new NodePojo();
                node.setDisplayName(cursor.getString(cursor.getColumnIndex("DISPLAY_NAME")));
                node.setId(cursor.getString(cursor.getColumnIndex("SERVER_ID")));
                node.setParentId(cursor.getString(cursor.getColumnIndex("PARENT_SERVER_ID")));
                node.setLeaf(cursor.getInt(cursor.getColumnIndex("IS_LEAF")) > 0);
                list.add(node);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {

        }

        return list;
    }

    public int getTotalCountProductsByLeafNode(String leafNodeId) {
        int count = 0;
        try {
            if (!database.isOpen()) {
                open();
            }
            // Counts the MY_PRODUCTS rows that getProductsByLeafNode lists.
            Cursor cursor = database.rawQuery("select count(*) as C from MY_PRODUCTS where LEAF_NODE_SERVER_ID like ?", new String[]{String.valueOf(leafNodeId)});
            // count(*) always yields one row, so count stays 0 only when the query throws.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("C"));
            }
            cursor.close();
        } catch (Exception ignored) {

        }
        return count;
    }

    /**
     * Uses the same pattern and WHERE clause as searchProductsByName, so this count matches that
     * list's size. For example, name "arc" becomes "%arc%" and matches any NAME, or any CONTROLS
     * JSON text, that contains "arc".
     */
    public int getTotalCountProductsSearch(String name) {
        int count = 0;
        try {
            if (!database.isOpen()) {
                open();
            }
            String pattern = "%" + name + "%";
            Cursor cursor = database.rawQuery("select count(*) as C from MY_PRODUCTS where NAME like ? or CONTROLS like ?", new String[]{pattern, pattern});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("C"));
            }
            cursor.close();
        } catch (Exception ignored) {

        }
        return count;
    }

    /**
     * Counts MY_PRODUCTS rows whose IMG_URLS is not NULL; a row holding an empty JSON array still
     * counts.
     */
    public int getImagesOrNotForProducts() {
        int count = 0;
        try {
            if (!database.isOpen()) {
                open();
            }
            Cursor cursor = database.rawQuery("select count(*) as C from MY_PRODUCTS where IMG_URLS is not null", null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("C"));
            }
            cursor.close();
        } catch (Exception ignored) {

        }
        return count;
    }

    /**
     * Builds products for one leaf node, matched by LIKE the same way as getNodes. Gson returns
     * null for a NULL column, so missing lists stay null. Malformed JSON throws and stops the
     * loop, and the products read before that row are still returned.
     */
    public List<ProductPojo> getProductsByLeafNode(String leafNodeId) {
        List<ProductPojo> list = new ArrayList<>();
        Gson gson;
        Cursor cursor = null;
        try {
            gson = new Gson();
            if (!database.isOpen()) {
                open();
            }
            cursor = database.rawQuery("select * from MY_PRODUCTS where LEAF_NODE_SERVER_ID like ?", new String[]{String.valueOf(leafNodeId)});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ProductPojo products = new ProductPojo();
                products.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                products.setId(cursor.getString(cursor.getColumnIndex("SERVER_ID")));
                products.setLeafId(cursor.getString(cursor.getColumnIndex("LEAF_NODE_SERVER_ID")));
                products.setImgUrls(gson.fromJson(cursor.getString(cursor.getColumnIndex("IMG_URLS")), new TypeToken<List<String>>() {
                }.getType()));
                products.setControls(gson.fromJson(cursor.getString(cursor.getColumnIndex("CONTROLS")), new TypeToken<List<ControlsPojo>>() {
                }.getType()));
                products.setLocalImgUrls(gson.fromJson(cursor.getString(cursor.getColumnIndex("LOCAL_IMG_URLS")), new TypeToken<List<String>>() {
                }.getType()));

                list.add(products);
                cursor.moveToNext();
            }
        } catch (Exception ignored) {

        } finally {
            // The finally block closes the cursor even when parsing throws partway through.
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Reads MY_SCANS newest first (highest ID first) and keeps only the ORG_INFO JSON, parsed as
     * OrganizationPojo.
     */
    public List<OrganizationPojo> getMyScanLists() {
        List<OrganizationPojo> list = new ArrayList<>();
        Gson gson;
        try {
            gson = new Gson();
            if (!database.isOpen()) {
                open();
            }
            Cursor cursor = database.rawQuery("select * from MY_SCANS order by  ID desc", null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String orgInfoJson = cursor.getString(cursor.getColumnIndex("ORG_INFO"));
                if (orgInfoJson != null && orgInfoJson.length() > 0) {
                    // This inner try skips one unparseable ORG_INFO row without dropping the rows
                    // after it.
                    try {
                        OrganizationPojo organizationPojo = gson.fromJson(orgInfoJson, OrganizationPojo.class);
                        if (organizationPojo != null) {
                            list.add(organizationPojo);
                        }
                    } catch (Exception ignored) {

                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {

        }

        return list;
    }


    /**
     * Returns the scans of one user within one organization, oldest first by ID. The two numbers
     * are written straight into the SQL text.
     */
    public List<ScanPojo> getOfflineScanListByUserIdAndUserOrgId(long userId, long orgId) {

        List<ScanPojo> scanPojos = new ArrayList<>();

        try {

            if (!database.isOpen()) {
                open();
            }
            Cursor cursor = database.rawQuery("select * from SCANS where USER_ID = " + userId + " and USER_ORG_ID = " + orgId + " order by ID", null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ScanPojo scanPojo = new ScanPojo();
                scanPojo.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                scanPojo.setScannedId(cursor.getInt(cursor.getColumnIndex("SCANNED_ID")));
                scanPojo.setScannedName(cursor.getString(cursor.getColumnIndex("SCANNED_NAME")));
                // IS_ORG is stored as an integer; a value above 0 marks the scanned item as an
                // organization.
                scanPojo.setOrg(cursor.getInt(cursor.getColumnIndex("IS_ORG")) > 0);
                scanPojo.setUserId(cursor.getInt(cursor.getColumnIndex("USER_ID")));
                scanPojo.setUserOrgId(cursor.getInt(cursor.getColumnIndex("USER_ORG_ID")));
                scanPojos.add(scanPojo);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {

        }

        return scanPojos;
    }

    /**
     * Matches the search text inside NAME or anywhere in the CONTROLS JSON text, so a control
     * value can find its product; fills the same fields as getProductsByLeafNode.
     */
    public List<ProductPojo> searchProductsByName(String name) {
        List<ProductPojo> list = new ArrayList<>();
        Gson gson;
        Cursor cursor = null;
        try {
            gson = new Gson();
            if (!database.isOpen()) {
                open();
            }
            String pattern = "%" + name + "%";
            cursor = database.rawQuery("select * from MY_PRODUCTS where NAME like ? or CONTROLS like ?", new String[]{pattern, pattern});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ProductPojo products = new ProductPojo();
                products.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                products.setId(cursor.getString(cursor.getColumnIndex("SERVER_ID")));
                products.setLeafId(cursor.getString(cursor.getColumnIndex("LEAF_NODE_SERVER_ID")));
                products.setImgUrls(gson.fromJson(cursor.getString(cursor.getColumnIndex("IMG_URLS")), new TypeToken<List<String>>() {
                }.getType()));
                products.setControls(gson.fromJson(cursor.getString(cursor.getColumnIndex("CONTROLS")), new TypeToken<List<ControlsPojo>>() {
                }.getType()));
                products.setLocalImgUrls(gson.fromJson(cursor.getString(cursor.getColumnIndex("LOCAL_IMG_URLS")), new TypeToken<List<String>>() {
                }.getType()));

                list.add(products);
                cursor.moveToNext();
            }
        } catch (Exception ignored) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns every MY_PRODUCTS row in ID order. Only IMG_URLS is parsed, and both image columns
     * are also kept as raw JSON strings. Leaf id and controls are not set here.
     */
    public List<ProductPojo> getProductsForImageDownload() {
        List<ProductPojo> list = new ArrayList<>();
        Gson gson;
        Cursor cursor = null;
        try {
            gson = new Gson();
            if (!database.isOpen()) {
                open();
            }

            cursor = database.rawQuery("select * from MY_PRODUCTS ORDER BY ID", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ProductPojo products = new ProductPojo();
                products.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                products.setId(cursor.getString(cursor.getColumnIndex("SERVER_ID")));
                String imgUrlsString = cursor.getString(cursor.getColumnIndex("IMG_URLS"));
                products.setImgUrlString(imgUrlsString);

                products.setImgUrls(gson.fromJson(imgUrlsString, new TypeToken<List<String>>() {
                }.getType()));
                products.setLocalImgUrlString(cursor.getString(cursor.getColumnIndex("LOCAL_IMG_URLS")));

                list.add(products);
                cursor.moveToNext();
            }
        } catch (Exception ignored) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Stores the list as JSON in LOCAL_IMG_URLS for rows with this SERVER_ID and returns how many
     * rows changed: 0 means no match or a SQLException. Unlike the other methods, it doesn't
     * reopen a closed database, and only SQLException is caught.
     */
    public int updateLocalImageUrlOfProdcut(String productId, List<String> localImgUrl) {
        int status = 0;
        try {
            Gson gson = new Gson();
            String listString = gson.toJson(localImgUrl);
            ContentValues contentValues = new ContentValues();
            contentValues.put("LOCAL_IMG_URLS", listString);

            status = database.update("MY_PRODUCTS", contentValues, "SERVER_ID = ?", new String[]{String.valueOf(productId)});
        } catch (SQLException e) {
            Log.e("update local url", e.toString());
        }

        return status;
    }

    /**
     * Upserts a MY_NODES row keyed by the SERVER_ID in values. If a row exists it is updated and
     * its id returned, for example "42". If not, the values are inserted and "" is returned, so an
     * empty result means a new row or an error.
     */
    public String checkNodeExistOrNot(ContentValues values) {
        String nodeId = "";
        try {
            if (!database.isOpen()) {
                open();
            }
            Cursor cursor = database.rawQuery("SELECT * FROM MY_NODES WHERE SERVER_ID = ?", new String[]{String.valueOf(values.get("SERVER_ID"))});
            if (cursor != null && cursor.moveToFirst()) {
                nodeId = cursor.getString(cursor.getColumnIndex("SERVER_ID"));
            }
            cursor.close();

            if (nodeId != null && nodeId.length() > 0) {
                // update returns the number of rows changed, not a row id, even though the
                // variable is named rowId.
                long rowId = database.update("MY_NODES", values, "SERVER_ID= ?", new String[]{nodeId});
                Log.d("node update", String.valueOf(rowId));
            } else {
                long rowId = database.insert("MY_NODES", null, values);
                Log.d("node insert", String.valueOf(rowId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nodeId;
    }

    /**
     * Same upsert as checkNodeExistOrNot, for MY_PRODUCTS: returns the existing SERVER_ID after an
     * update, or "" after an insert or an error.
     */
    public String checkProductExistOrNot(ContentValues values) {
        String productId = "";
        try {
            if (!database.isOpen()) {
                open();
            }
            Cursor cursor = database.rawQuery("SELECT * FROM MY_PRODUCTS WHERE SERVER_ID = ?", new String[]{String.valueOf(values.get("SERVER_ID"))});
            if (cursor != null && cursor.moveToFirst()) {
                productId = cursor.getString(cursor.getColumnIndex("SERVER_ID"));
            }
            cursor.close();

            if (productId != null && productId.length() > 0) {
                long rowId = database.update("MY_PRODUCTS", values, "SERVER_ID = ?", new String[]{productId});
                Log.d("p update", String.valueOf(rowId));
            } else {
                long rowId = database.insert("MY_PRODUCTS", null, values);
                Log.d("p insert", String.valueOf(rowId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productId;
    }

    /**
     * Deletes the MY_SCANS rows whose ORG_ID equals id and returns the number deleted. There is no
     * open check and no catch, so errors reach the caller.
     */
    public int deleteMyscans(int id) {
        return database.delete("MY_SCANS", "ORG_ID=" + id, null);
    }

    /**
     * Deletes the SCANS row with this ID and returns 0 or 1, the number deleted; errors are not
     * caught.
     */
    public int deleteScanByInternalId(int id) {
        return database.delete("SCANS", "ID=" + id, null);
    }
}
