/*
 * Shows one organization's node structure as a stack of fragments, with a horizontal breadcrumb
 * bar above them. When the screen is created and the device is online, a cancelable progress
 * dialog opens and getData sends the node request; it first fetches the organization's details if
 * the "orgId" extra is above zero. Returned nodes replace the local node tables. attachData then
 * reads the root nodes back from the database and shows them in a FragmentNode. Fragments are
 * tagged with numbers from the shared counter ConstantsBreadScrumb.BREADSCRUMB_INIT, which the
 * search action also advances. The SetBreadScrumb callbacks edit the breadcrumb list and drop
 * every fragment above a clicked level.
 */
package com.weldemex.dial0;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.weldemex.dial0.adapter.BreadScrumbAdapter;
import com.weldemex.dial0.api.NodeApi;
import com.weldemex.dial0.api.OrganizationApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsBreadScrumb;
import com.weldemex.dial0.constants.ConstantsErrorCodes;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.database.DatabaseAccess;
import com.weldemex.dial0.fragments.FragmentNode;
import com.weldemex.dial0.fragments.FragmentProduct;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.interfaces.SetBreadScrumb;
import com.weldemex.dial0.pojo.BreadScrumbPojo;
import com.weldemex.dial0.pojo.NodePojo;
import com.weldemex.dial0.pojo.NodesGetPojo;
import com.weldemex.dial0.pojo.OrganizationInfoPojo;
import com.weldemex.dial0.pojo.ResponsePojo;
import com.white.easysp.EasySP;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.HttpException;

public class OrganizationDataActivity extends AppCompatActivity implements SetBreadScrumb, View.OnClickListener {

    RecyclerView rvBreadScrumb;
    /**
     * Handed to the adapter in getControls and then edited in place by the SetBreadScrumb
     * callbacks, each of which calls notifyDataSetChanged afterwards.
     */
    List<BreadScrumbPojo> alBreadScrumb = new ArrayList<>();
    BreadScrumbAdapter adapter = null;
    LinearLayoutManager mLayoutManager;
    TextView tvPdf, tvCompanyName;
    SearchView search;
    LinearLayout llPdf;
    /**
     * Filled from the "orgId" extra in getData; a missing extra leaves it 0.
     */
    long orgId;
    ProgressBar progressPdf;
    FloatingActionButton fabFavourites;
    /**
     * Stays null when the "orgName" extra is absent, and then the header keeps its layout text
     * until the details request supplies a display name.
     */
    String orgName = "";
    /**
     * Holds both network subscriptions so onDestroy can dispose them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_data);
        orgName = getIntent().getStringExtra("orgName");
        getControls();
    }

    @Override
    protected void onDestroy() {
        // Disposing pending requests stops their callbacks from touching the views or dialogs of a
        // destroyed activity.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void getControls() {
        rvBreadScrumb = (RecyclerView) findViewById(R.id.rvBreadScrumb);
        // Horizontal and not reversed, so breadcrumbs read left to right in the order they were
        // added.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvBreadScrumb.setHasFixedSize(true);
        rvBreadScrumb.setLayoutManager(mLayoutManager);
        adapter = new BreadScrumbAdapter(alBreadScrumb, this);
        rvBreadScrumb.setAdapter(adapter);
        tvPdf = (TextView) findViewById(R.id.tvPdf);
        tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
        if (orgName != null) {
            tvCompanyName.setText(orgName);
        }
        // When offline, no dialog is shown and no request is sent, so the fragment area stays
        // empty.
        if (ConstantsMethods.isConnected(OrganizationDataActivity.this)) {
            ConstantsMethods.showProgessDialogWithCancelable(OrganizationDataActivity.this, "Fetching structure...");
            getData();
        }

    }


    private void getData() {
        if (ConstantsMethods.isConnected(OrganizationDataActivity.this)) {
            // With a missing or zero id, the details request is skipped, but the node request
            // below is still sent with 0.
            orgId = getIntent().getLongExtra("orgId", 0);
            if (orgId > 0) {
                getOrgInfoFromServer(orgId);
            }
            // Asks for the first page (Constants.DEFAULT_PAGE) of Constants.DEFAULT_NODE_SIZE
            // nodes. The work runs on a new thread and results are delivered on the main thread,
            // which the view and dialog calls require.
            disposables.add(ApplicationController.retrofit.create(NodeApi.class).getNodesByOrganizationId(orgId, "detail", Constants.DEFAULT_NODE_SIZE, Constants.DEFAULT_PAGE)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<NodesGetPojo>() {
                        @Override
                        public void onSuccess(NodesGetPojo nodesPojo) {
                            try {
                                ConstantsMethods.cancleProgessDialog();
                                // An empty node list leaves the local tables and the screen
                                // unchanged. If the embedded part is null, this throws and the
                                // catch below shows the generic error.
                                if (nodesPojo != null && nodesPojo.getEmbedded().getNodes().size() > 0) {
                                    // The node tables are cleared before inserting, so the root
                                    // query in attachData sees only the nodes from this response.
                                    DatabaseAccess db = DatabaseAccess.getInstance(OrganizationDataActivity.this);
                                    db.open();
                                    db.clearNodesTables();
                                    db.close();
                                    // Insert data in nodes table
                                    insertNodes(nodesPojo);
                                    ConstantsMethods.cancleProgessDialog();
                                    attachData((int) orgId);
                                }
                            } catch (Exception e) {
                                showError("Error", "Something went wrong please try later.");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ConstantsMethods.cancleProgessDialog();
                            try {
                                // A failure that is not an HTTP error, such as a lost connection,
                                // makes this cast throw, and the catch shows the generic error
                                // instead.
                                ResponseBody body = ((HttpException) e).response().errorBody();
                                String error = body.string();
                                Gson gson = new Gson();
                                ResponsePojo responsePojo = gson.fromJson(error, ResponsePojo.class);
                                if (responsePojo != null) {
                                    // 401 is split by the server's response code. Statuses not
                                    // listed here, for example 404, end with the dialog cancelled
                                    // and no message.
                                    if (responsePojo.getStatus() == 401 && responsePojo.getResponseCode() == ConstantsErrorCodes.INVALID_USERNAME_PASSWORD) {
                                        showError("Unauthorized", "Please check email and password.");
                                    } else if (responsePojo.getStatus() == 401 && responsePojo.getResponseCode() == ConstantsErrorCodes.EMAIL_NOT_VERIFIED) {
                                        showError("User not verified", "Please verify through email and try again.");
                                    } else if (responsePojo.getStatus() == 403) {
                                        showError("Not access", "Please try again or contact admin.");
                                    } else if (responsePojo.getStatus() == 500) {
                                        showError("Intermal server error", "Something went wrong please try later.");
                                    }
                                }

                            } catch (Exception ex) {
                                showError("Error", "Something went wrong please try later.");
                            } finally {
                                ConstantsMethods.cancleProgessDialog();
                            }
                        }
                    }));
        }
    }

    /**
     * Fills the header and the PDF label from the organization's details; errors are ignored, so
     * the intent's name and the layout text stay.
     */
    private void getOrgInfoFromServer(long orgId) {
        disposables.add(ApplicationController.retrofit.create(OrganizationApi.class).getOrgDetails(orgId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<OrganizationInfoPojo>() {
                    @Override
                    public void onSuccess(OrganizationInfoPojo organizationInfoPojo) {
                        // Called here as well, so the dialog opened in getControls may close
                        // before the node list has arrived.
                        ConstantsMethods.cancleProgessDialog();
                        if (organizationInfoPojo != null) {
                            if (organizationInfoPojo.getDisplayName() != null && organizationInfoPojo.getDisplayName().length() > 0) {
                                tvCompanyName.setText(organizationInfoPojo.getDisplayName());
                            }
                            if (organizationInfoPojo.getCatalogues() != null && organizationInfoPojo.getCatalogues().size() > 0) {
                                if (progressPdf != null) {
                                    progressPdf.setVisibility(View.GONE);
                                }
                                // The count comes from the raw list, but the stored set drops
                                // duplicates: for ["a.pdf", "b.pdf", "a.pdf"] the label reads
                                // "View PDF (3)" while the set keeps two entries.
                                tvPdf.setText("View PDF" + " (" + organizationInfoPojo.getCatalogues().size() + ")" + "");
                                HashSet<String> cataloguesPdf = new HashSet<>(organizationInfoPojo.getCatalogues());
                                // Removing first and then putting replaces any set stored for an
                                // earlier organization instead of keeping it.
                                EasySP.init(OrganizationDataActivity.this).remove("CataloguesPdf");
                                EasySP.init(OrganizationDataActivity.this).putStringSet("CataloguesPdf", cataloguesPdf);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));
    }


    /**
     * Shows the root nodes from the local database, not from the response, so it depends on
     * insertNodes having run first.
     */
    private void attachData(int orgId) {
        DatabaseAccess db = DatabaseAccess.getInstance(this);
        db.open();
        List<NodePojo> rootNodesList = db.getRootNodes();
        db.close();
        if (rootNodesList.size() > 0) {
            try {
                // The counter is raised before use, so the root fragment takes the next free
                // number. If the counter is 4, the tag and the "nodeId" argument both become "5".
                ConstantsBreadScrumb.BREADSCRUMB_INIT++;
                int breadScrumbId = ConstantsBreadScrumb.BREADSCRUMB_INIT;
                FragmentNode fragmentNode = new FragmentNode();
                Bundle args = new Bundle();
                // Any exception while building or committing the fragment is swallowed, and the
                // screen then stays blank with no message.
                args.putSerializable("nodes", (Serializable) rootNodesList);
                args.putInt("orgId", orgId);
                args.putString("nodeName", "Home");
                args.putString("nodeId", String.valueOf(breadScrumbId));
                fragmentNode.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Uses replace with no back stack entry, so any fragment already in frameLayout1
                // is discarded, unlike the search results, which are added on top.
                transaction.replace(R.id.frameLayout1, fragmentNode, String.valueOf(breadScrumbId));
                transaction.commit();
            } catch (Exception e) {

            }
        } else if (rootNodesList.size() == 0) {
            // Shown when the database holds no root nodes after the insert.
            Toast.makeText(this, "not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a modal error; confirming closes the dialog and the whole activity, and any exception
     * while building or showing the dialog is swallowed.
     */
    private void showError(String title, String msg) {
        try {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText(title);
            pDialog.setContentText(msg);
            pDialog.show();
            // Not cancelable, so only the confirm button closes the dialog, and confirming also
            // finishes the activity.
            pDialog.setCancelable(false);
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    finish();
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Writes one row per node, with the leaf flag stored as 1 or 0. Any exception stops the loop
     * and is only logged, so earlier rows stay: with three nodes where the second fails, only the
     * first is saved.
     */
    private void insertNodes(NodesGetPojo nodesPojo) {
        try {
            for (int pos = 0; pos < nodesPojo.getEmbedded().getNodes().size(); pos++) {
                DatabaseAccess db = DatabaseAccess.getInstance(this);
                db.open();

                NodePojo node = nodesPojo.getEmbedded().getNodes().get(pos);
                ContentValues values = new ContentValues();
                values.put("SERVER_ID", node.getId());
                values.put("DISPLAY_NAME", node.getDisplayName());
                values.put("PARENT_SERVER_ID", node.getParentId());
                if (node.isLeaf()) {
                    values.put("IS_LEAF", 1);
                } else {
                    values.put("IS_LEAF", 0);
                }
                values.put("CREATED", node.getCreated());
                values.put("UPDATED", node.getUpdated());
                long val = db.insertNode(values);
                // Logs the value that insertNode returns, one entry per node.
                Log.i("node insert", String.valueOf(val));
                db.close();
            }
        } catch (Exception e) {
            Log.e("node error : ", e.toString());
        }
    }

    /**
     * Appends to the end of the bar and redraws the whole list.
     */
    @Override
    public void setBreadScrumb(BreadScrumbPojo breadScrumbPojo) {
        alBreadScrumb.add(breadScrumbPojo);
        adapter.notifyDataSetChanged();
    }

    /**
     * Drops the entries whose tag matches, ignoring case, and then redraws the bar.
     */
    @Override
    public void removeBreadScrumb(String tag) {
        for (int x = 0; x < alBreadScrumb.size(); x++) {
            if (alBreadScrumb.get(x).getTag().equalsIgnoreCase(tag)) {
                alBreadScrumb.remove(x);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeBreadScrumbOnClik(String tag) {

        try {
            // A non-numeric tag throws NumberFormatException, which the outer catch absorbs,
            // so nothing is removed.
            int topBreadScrumbId = Integer.parseInt(tag);
            // Walks the tags down from the current counter value to just above the clicked level.
            // With the counter at 5 and tag "3", fragments "5" and "4" are removed and "3"
            // stays. The counter itself is not lowered here.
            for (int removeTag = ConstantsBreadScrumb.BREADSCRUMB_INIT; removeTag > topBreadScrumbId; removeTag--) {
                // fragment manager find fargment
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(removeTag));
                // Tags with no matching fragment, such as numbers used only for breadcrumbs, are
                // skipped.
                if (fragment != null) {
                    try {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.remove(fragment);
                        fragmentTransaction.commit();
                        // Each fragment that is found is removed and also pops one back stack
                        // entry.
                        getSupportFragmentManager().popBackStack();
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wires the search action: a submitted query of three or more characters stacks a
     * FragmentProduct for that query over the current fragments.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_organization_data_activity, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        search = (SearchView) searchItem.getActionView();
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Shorter queries only show a toast; the search view stays open with its text.
                if (s.length() < 3) {
                    Toast.makeText(OrganizationDataActivity.this, "Enter minimum 3 chars", Toast.LENGTH_SHORT).show();
                } else {
                    if (ConstantsMethods.isConnected(OrganizationDataActivity.this)) {
                        // Collapsing the view and clearing focus hides the keyboard before the
                        // results fragment appears.
                        search.setIconified(true);
                        search.clearFocus();
                        long orgId = getIntent().getLongExtra("orgId", 0);
                        String orgName = getIntent().getStringExtra("orgName");
                        // Pre-increment gives the results fragment the next number after the
                        // current top. With the counter at 5, it is tagged "6", so a later
                        // breadcrumb click below 6 can find and remove it.
                        int breadScrumbId = ++ConstantsBreadScrumb.BREADSCRUMB_INIT;
                        FragmentProduct fragmentProduct = new FragmentProduct();
                        Bundle args = new Bundle();
                        // The query is lowercased and passed under "nodeName", along with "type"
                        // set to "search".
                        args.putString("nodeName", s.toLowerCase());
                        args.putLong("orgId", orgId);
                        args.putString("type", "search");
                        fragmentProduct.setArguments(args);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                        // Uses add rather than replace, so the fragments underneath remain and
                        // show again once this one is removed.
                        transaction.add(R.id.frameLayout1, fragmentProduct, String.valueOf(breadScrumbId));
                        transaction.addToBackStack(String.valueOf(fragmentProduct));
                        transaction.commit();
                    }
                }
                // Returning true marks the query as handled, so the SearchView does not also
                // launch its default search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Typing alone triggers nothing; only a submit runs a search.
                return true;
            }
        });

        return true;
    }

    private void getFavouritesByOrganization() {
        Intent intent = new Intent(this, FavouriteProductListActivity.class);
        intent.putExtra("orgName", getIntent().getStringExtra("orgName"));
        intent.putExtra("orgId", getIntent().getLongExtra("orgId", 0));
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
    }
}
