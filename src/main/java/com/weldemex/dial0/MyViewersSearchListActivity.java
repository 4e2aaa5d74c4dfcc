/*
 * Shows a paged list of organization scans that match a search text, and lets the user run new
 * searches from the action bar. The first rows come from a "viewers" list passed in the launching
 * intent, and the search text comes from its "searchText" extra. Submitting a query of three or
 * more characters clears everything and loads a fresh first page into a new adapter. A scroll
 * listener then asks for later pages with the stored query, appends them to the shared list and
 * refreshes the adapter. The loading flag, page counter and item counts are shared by the scroll
 * listener, the response callbacks and resetValues, and every subscription goes into one composite
 * so a reset can dispose requests for an old query.
 */
package com.weldemex.dial0;

import android.app.SearchManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weldemex.dial0.adapter.OrganizationScanSearchAdapter;
import com.weldemex.dial0.api.OrganizationScanApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.interfaces.DeleteUserScanById;
import com.weldemex.dial0.pojo.OrganizationScanGetPojo;
import com.weldemex.dial0.pojo.OrganizationScanPojo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

/**
 * Implements DeleteUserScanById so a scan can be removed from the shown list by its id, and passes
 * itself to each adapter it creates.
 */
public class MyViewersSearchListActivity extends AppCompatActivity implements DeleteUserScanById {

    LinearLayoutManager mLayoutManager;
    /**
     * Backing list for the adapters; resetValues empties it and every fetched page is appended to
     * it.
     */
    List<OrganizationScanPojo> alViewersList = new ArrayList<>();
    /**
     * Null until a first set of results is shown, and set back to null by resetValues.
     */
    OrganizationScanSearchAdapter adapter = null;
    ProgressBar progressbar;
    private boolean loading = true;
    /**
     * page is the last page number asked for by scrolling; it starts at 0, so the first scroll
     * request, made with ++page, asks for page 1.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount, page = 0;
    /**
     * previousTotal is the item count at the moment loading last cleared; visibleThreshold is how
     * many rows before the end a new page is requested.
     */
    private int previousTotal = 0, visibleThreshold = 5;
    RecyclerView rvMyViewersList;
    /**
     * Query used by scroll requests; it is set from the intent and then replaced by each accepted
     * submitted query, in lower case.
     */
    String queryText = "";
    SearchView search;
    /**
     * Holds every request subscription, so resetValues can dispose them all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_viewers_search_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getControls();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getControls() {
        // Runs before any view is looked up; adapter is still null here, so only the fields are
        // reset.
        resetValues();
        // Null if the intent lacks the extra; later page requests pass it on as it is.
        queryText = getIntent().getStringExtra("searchText");
        rvMyViewersList = (RecyclerView) findViewById(R.id.rvMyViewersList);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvMyViewersList.setHasFixedSize(true);
        rvMyViewersList.setLayoutManager(mLayoutManager);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        progressbar.setVisibility(View.INVISIBLE);

        // Endless scrolling: fetch the next page when nearing the end of the list
        rvMyViewersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = rvMyViewersList.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();


                // While loading is true, nothing new is requested. It clears once the item count
                // grows past the count seen at the last request, or when that request fails or is
                // skipped. If a page comes back empty, the count never grows, so scrolling stops
                // asking for more.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: with 20 items, 6 rows on screen and first visible position 9, 20 - 6 =
                // 14 is not above 9 + 5 = 14, so a page is requested; at first visible position 8
                // the sum is 13 and nothing is requested.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

                    // This is set at once, not when the response arrives, so further scroll events
                    // cannot queue duplicate page requests. A skipped or failed request clears it.
                    loading = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ConstantsMethods.isConnected(MyViewersSearchListActivity.this)) {
                                searchMoreViewers();
                            } else {
                                loading = false;
                            }
                        }
                    });
                }
            }
        });
        // The first rows come from the intent rather than the network, so when the connectivity
        // check fails the list starts empty.
        if (ConstantsMethods.isConnected(MyViewersSearchListActivity.this)) {
            getData();
        }
    }

    private void searchMoreViewers() {

        if (ConstantsMethods.isConnectedWithoutMessage(MyViewersSearchListActivity.this)) {
            progressbar.setVisibility(View.VISIBLE);
            try {
                Retrofit retrofit = ApplicationController.retrofit;
                OrganizationScanApi organizationScanApi = retrofit.create(OrganizationScanApi.class);
                // ++page increments before the call, so the counter already holds the number of
                // the page being fetched, and onError can step it back.
                Observable<OrganizationScanGetPojo> observable = organizationScanApi.searchOrgScanListContainingName(queryText, "detail", Constants.DEFAULT_LAZY_LOADING_SIZE, ++page);

                // The request runs on a new thread and its callbacks come back on the main thread,
                // where the views and the list are touched.
                observable.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<OrganizationScanGetPojo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(OrganizationScanGetPojo pojo) {
                                progressbar.setVisibility(View.INVISIBLE);
                                // Appends to the list the current adapter already shows, so a
                                // notify is enough and no new adapter is built.
                                if (pojo != null && pojo.getEmbedded().getOrganizationScans().size() > 0) {
                                    alViewersList.addAll(pojo.getEmbedded().getOrganizationScans());
                                    adapter.notifyDataSetChanged();
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                progressbar.setVisibility(View.INVISIBLE);
                                // The page is asked for again on the next scroll.
                                loading = false;
                                page--;
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception ex) {
                // A request that cannot be built only hides the progress bar.
                progressbar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_viewers_search_list_activity, menu);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // The search view lives in the action bar menu, so its listener can only be attached once
        // the menu is created.
        search = (SearchView) menu.findItem(R.id.action_search).getActionView();

        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // A query such as "ab" is rejected with a toast, and the current results and
                // paging are left untouched.
                if (query.length() < 3) {
                    Toast.makeText(MyViewersSearchListActivity.this, "Enter minimum 3 chars", Toast.LENGTH_SHORT).show();
                } else {
                        if (ConstantsMethods.isConnected(MyViewersSearchListActivity.this)) {
                            // The old results and paging state are cleared before the new query is
                            // stored, so later pages use the new query, lower-cased as its first page.
                            resetValues();
                            queryText = query.toLowerCase();
                            searchViewersContaining(query);
                        }

                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing alone starts no search; only submitting does.
                return true;
            }
        });

        return true;
    }


    private void searchViewersContaining(String query) {
        if (ConstantsMethods.isConnected(MyViewersSearchListActivity.this)) {


            try {
                // The dialog is closed in both onNext and onError.
                ConstantsMethods.showProgessDialogWithCancelable(MyViewersSearchListActivity.this, "Searching...");
                Retrofit retrofit = ApplicationController.retrofit;
                OrganizationScanApi organizationScanApi = retrofit.create(OrganizationScanApi.class);
                // The first page uses Constants.DEFAULT_PAGE rather than the page field, so page
                // stays 0 until scrolling asks for more.
                Observable<OrganizationScanGetPojo> observable = organizationScanApi.searchOrgScanListContainingName(query.toLowerCase(), "detail", Constants.DEFAULT_LAZY_LOADING_SIZE, Constants.DEFAULT_PAGE);

                observable.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<OrganizationScanGetPojo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(OrganizationScanGetPojo pojo) {
                                ConstantsMethods.cancleProgessDialog();
                                if (pojo != null && pojo.getEmbedded().getOrganizationScans().size() > 0) {
                                    alViewersList.addAll(pojo.getEmbedded().getOrganizationScans());
                                    // A new adapter is built because resetValues left adapter
                                    // null; later scroll pages reuse it and only notify it.
                                    adapter = new OrganizationScanSearchAdapter(alViewersList, MyViewersSearchListActivity.this);
                                    rvMyViewersList.setAdapter(adapter);
                                } else {
                                    // With no results the list stays empty and adapter stays null.
                                    showErrorWithoutFinish("Not found", "Viewers data not found", SweetAlertDialog.ERROR_TYPE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ConstantsMethods.cancleProgessDialog();
                                showErrorWithoutFinish("Not found", "Viewers data not found", SweetAlertDialog.ERROR_TYPE);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception ex) {

            }
        }
    }


    public void getData() {
        // The cast is unchecked and assumes the extra is a serialized list of scans; a missing or
        // empty extra leaves the list empty and adapter null.
        List<OrganizationScanPojo> alViewersListTemp = (List<OrganizationScanPojo>) getIntent().getSerializableExtra("viewers");

        if (alViewersListTemp != null && alViewersListTemp.size() > 0) {

            alViewersList.addAll(alViewersListTemp);
            adapter = new OrganizationScanSearchAdapter(alViewersList, MyViewersSearchListActivity.this);

            rvMyViewersList.setAdapter(adapter);
        }
    }

    /**
     * Works like showErrorWithoutFinish, but confirming also closes this activity.
     */
    private void showError(String title, String message, int alertType) {
        SweetAlertDialog pDialog = new SweetAlertDialog(MyViewersSearchListActivity.this, alertType);
        pDialog.setTitleText(title)
                .setContentText(message);
        pDialog.show();
        pDialog.setCancelable(false);

        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                MyViewersSearchListActivity.this.finish();
            }
        });
    }

    /**
     * Shows a modal alert that cannot be cancelled, so it closes only through its confirm button,
     * and the activity stays open.
     */
    private void showErrorWithoutFinish(String title, String message, int alertType) {
        SweetAlertDialog pDialog = new SweetAlertDialog(MyViewersSearchListActivity.this, alertType);
        pDialog.setTitleText(title)
                .setContentText(message);
        pDialog.show();
        pDialog.setCancelable(false);

        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }
        });
    }

    /**
     * Returns paging to its start state and drops the requests still running for the old query.
     * This drops the adapter reference but leaves the RecyclerView's current adapter in place,
     * told that its list is now empty.
     */
    public void resetValues() {
        // Disposing first means a response for the old query cannot append rows to the list after
        // it has been cleared.
        disposables.clear();
        alViewersList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        adapter = null;
        page = 0;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
        // loading starts true, so no page is requested until the item count rises above
        // previousTotal of 0, that is, until a first set of rows is shown.
        loading = true;
        previousTotal = 0;
        visibleThreshold = 5;
    }

    @Override
    public void deleteUserScanById(String scanId) {
        // Ids are matched ignoring case; on a match the scan is removed and a fresh adapter on the
        // same list is set on the view.
        for (int i = 0; i < alViewersList.size(); i++) {
            if (alViewersList.get(i).getId().equalsIgnoreCase(scanId)) {
                alViewersList.remove(i);
                adapter = new OrganizationScanSearchAdapter(alViewersList, MyViewersSearchListActivity.this);
                adapter.notifyDataSetChanged();
                rvMyViewersList.setAdapter(adapter);
            }
        }
    }
}
