/*
 * Shows organization scans whose name contains a search text, paged like the main viewer list but
 * through searchOrgScanListContainingName. The starting query arrives in the "searchViewerQuery"
 * argument. getControls resets state and reads that argument, then getData fetches the first page
 * into a fresh list and adapter. Scrolling near the end calls searchMoreViewers with the stored
 * queryText and the next page, appending to the list. A query submitted on this screen goes to
 * searchViewersContaining, which replaces the list, adapter, queryText and paging state only when
 * matches arrive. An empty first result shows a dialog whose button pops this fragment off the
 * back stack.
 */
package com.weldemex.dial0.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weldemex.dial0.R;
import com.weldemex.dial0.adapter.OrganizationScanAdapter;
import com.weldemex.dial0.api.OrganizationScanApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.OrganizationScanGetPojo;
import com.weldemex.dial0.pojo.OrganizationScanPojo;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyViewersSearchList extends Fragment {
    Context context;
    RecyclerView rvMyViewersList;
    LinearLayoutManager mLayoutManager;
    OrganizationScanAdapter adapter = null;
    /**
     * The query that searchMoreViewers pages through. It is set from the arguments and replaced by
     * searchViewersContaining only on a non-empty answer, so a new search that finds nothing keeps
     * paging the old one.
     */
    String queryText = "";

    private boolean loading = true;
    private int previousTotal = 0;
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    ProgressBar progressbar;
    SearchView search;
    /**
     * The page counter for queryText. The first page of each search is requested with
     * Constants.DEFAULT_PAGE rather than this field; searchMoreViewers counts on from here.
     */
    int page = 0;
    /**
     * Rows the adapter shows. Each first page swaps in a new list, and scroll loads append to it.
     */
    List<OrganizationScanPojo> alViewersList = new ArrayList<>();
    /**
     * Holds subscriptions so onDestroyView can cancel answers that are still pending.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the main list's layout, so it has the same ids: rvMyViewersList, searchView and
        // progressbar.
        View view = inflater.inflate(R.layout.fragment_my_viewers, container, false);
        // Consume touches so they don't reach the views underneath this fragment
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        getControls(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void getControls(View view) {
        // Runs before the views and the query are set, so a recreated view starts from page 0 with
        // an empty list and paging locked.
        resetValues();

        rvMyViewersList = view.findViewById(R.id.rvMyViewersList);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvMyViewersList.setHasFixedSize(true);
        search = view.findViewById(R.id.searchView);

        // The fragment must be created with a bundle holding this key, as
        // FragmentMyViewers.searchViewersContaining does.
        queryText = getArguments().getString("searchViewerQuery");

        rvMyViewersList.setLayoutManager(mLayoutManager);
        progressbar = view.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.INVISIBLE);
        // Load the next page of search results once the list is scrolled near its end
        rvMyViewersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Same paging measures as the main list: rows on screen, the adapter's total, and
                // the first visible position.
                visibleItemCount = rvMyViewersList.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                // Paging stays blocked until the item count grows past the last recorded total. An
                // empty page therefore stops further requests.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: with 20 rows, 8 on screen and the first visible at 7, 20 - 8 = 12 <= 7
                // + 5 = 12, so searchMoreViewers is queued.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // Set before posting, so more scroll events from the same gesture don't queue
                    // a second request.
                    loading = true;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ConstantsMethods.isConnected(getActivity())) {
                                searchMoreViewers();
                            } else {
                                // Nothing was requested: a later scroll asks again.
                                loading = false;
                            }
                        }
                    });
                }
            }
        });


        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries shorter than three characters get only a toast; both branches report the
                // submit as handled.
                if (query.length() < 3) {
                    Toast.makeText(context, "Enter minimum 3 chars", Toast.LENGTH_SHORT).show();
                } else {
                    if (ConstantsMethods.isConnected(context)) {
                        search.setIconified(true);
                        search.clearFocus();

                        // Unlike the main list, a new query here reloads this fragment's results
                        // in place instead of opening another fragment. Paging restarts on the new
                        // query once its results arrive (searchViewersContaining).
                        searchViewersContaining(query);
                    }

                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts nothing; only a submitted query searches.
                return true;
            }
        });

        // The first search runs only when a connection is present while the view is being built.
        if (ConstantsMethods.isConnected(getActivity())) {
            getData();
        }
    }

    /**
     * Appends the next page of the unfiltered getOrganizationScanList results to alViewersList,
     * hiding the progress bar when the answer or an error arrives.
     */
    private void loadMoreViewers() {
        if (ConstantsMethods.isConnectedWithoutMessage(getActivity())) {

            progressbar.setVisibility(View.VISIBLE);

            try {
                OrganizationScanApi api = ApplicationController.retrofit.create(OrganizationScanApi.class);


                api.getOrganizationScanList("detail", Constants.DEFAULT_LAZY_LOADING_SIZE, ++page)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer<OrganizationScanGetPojo>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(OrganizationScanGetPojo organizationScanGetPojo) {

                                progressbar.setVisibility(View.INVISIBLE);
                                // A null or empty page appends nothing, and both inner branches
                                // are empty.
                                if (organizationScanGetPojo != null && organizationScanGetPojo.getEmbedded().getOrganizationScans().size() > 0) {
                                    alViewersList.addAll(organizationScanGetPojo.getEmbedded().getOrganizationScans());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    if (organizationScanGetPojo != null && organizationScanGetPojo.getEmbedded().getOrganizationScans().size() > 0) {

                                    } else {

                                    }
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                progressbar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception e) {
                {
                    progressbar.setVisibility(View.INVISIBLE);
                }
            } finally {
            }
        }
    }


    /**
     * Requests the first page of matches for queryText and shows a "Searching..." dialog. An empty
     * queryText sends no request.
     */
    public void getData() {
        if (ConstantsMethods.isConnected(context)) {
            try {
                ConstantsMethods.showProgessDialogWithCancelable(context, "Searching...");


                OrganizationScanApi api = ApplicationController.retrofit.create(OrganizationScanApi.class);
                if (queryText.length() > 0) {
                    // The query is lowercased here and in searchMoreViewers, so every page of one
                    // search is asked for with the same text.
                    api.searchOrgScanListContainingName(queryText.toLowerCase(), "detail", Constants.DEFAULT_LAZY_LOADING_SIZE, Constants.DEFAULT_PAGE)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Observer<OrganizationScanGetPojo>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(OrganizationScanGetPojo organizationScanGetPojo) {
                                    ConstantsMethods.cancleProgessDialog();
                                    if (organizationScanGetPojo != null && organizationScanGetPojo.getEmbedded().getOrganizationScans().size() > 0) {

                                        // A fresh list and adapter take over from any earlier
                                        // rows.
                                        alViewersList = new ArrayList<>();
                                        alViewersList.addAll(organizationScanGetPojo.getEmbedded().getOrganizationScans());

                                        adapter = new OrganizationScanAdapter(alViewersList, getActivity());
                                        rvMyViewersList.setAdapter(adapter);

                                    } else {
                                        if (organizationScanGetPojo != null && organizationScanGetPojo.getEmbedded().getOrganizationScans().size() == 0) {


                                            // No matches for the query this fragment was opened
                                            // with: the dialog's button also pops this fragment,
                                            // returning to the main list.
                                            showErrorWithFinish("Not found", "Viewers not found",
                                                    SweetAlertDialog.ERROR_TYPE);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ConstantsMethods.cancleProgessDialog();

                                    // On failure the fragment stays open and its current rows are
                                    // kept.
                                    showErrorWithoutFinish("Not found", "User scan data not found",
                                            SweetAlertDialog.ERROR_TYPE);
                                }

                                @Override
                                public void onComplete() {


                                }
                            });
                }

            } catch (Exception e) {

            } finally {
            }
        }
    }

    /**
     * Fetches the next page of matches for queryText and appends it, with the small progress bar
     * shown while the request runs.
     */
    private void searchMoreViewers() {
        if (ConstantsMethods.isConnectedWithoutMessage(context)) {

            progressbar.setVisibility(View.VISIBLE);

            try {
                OrganizationScanApi api = ApplicationController.retrofit.create(OrganizationScanApi.class);


                // Pre-increment: page 0 came from getData or searchViewersContaining, so scrolling
                // asks for 1, 2, and so on. A failed request steps it back.
                api.searchOrgScanListContainingName(queryText.toLowerCase(), "detail", Constants.DEFAULT_LAZY_LOADING_SIZE, ++page)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer<OrganizationScanGetPojo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(OrganizationScanGetPojo organizationScanGetPojo) {

                                progressbar.setVisibility(View.INVISIBLE);
                                if (organizationScanGetPojo != null && organizationScanGetPojo.getEmbedded().getOrganizationScans().size() > 0) {
                                    // Collapses the search box each time a further page arrives.
                                    search.setIconified(true);
                                    search.clearFocus();
                                    alViewersList.addAll(organizationScanGetPojo.getEmbedded().getOrganizationScans());
                                    // The item count grows, so the next onScrolled raises
                                    // previousTotal and reopens paging. An empty page leaves
                                    // paging locked.
                                    adapter.notifyDataSetChanged();
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                progressbar.setVisibility(View.INVISIBLE);
                                // The same page is asked for again on a later scroll.
                                loading = false;
                                page--;
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception e) {
                {
                    progressbar.setVisibility(View.INVISIBLE);
                }
            } finally {
            }
        }
    }

    /**
     * Runs a new search from this screen. The old query, rows and paging are replaced only when
     * the answer holds at least one match.
     */
    private void searchViewersContaining(String query) {
        if (ConstantsMethods.isConnected(context)) {
            try {
                ConstantsMethods.showProgessDialogWithCancelable(context, "Searching...");


                OrganizationScanApi api = ApplicationController.retrofit.create(OrganizationScanApi.class);
                api.searchOrgScanListContainingName(query.toLowerCase(), "detail", Constants.DEFAULT_LAZY_LOADING_SIZE, Constants.DEFAULT_PAGE)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer<OrganizationScanGetPojo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(OrganizationScanGetPojo organizationScanGetPojo) {
                                ConstantsMethods.cancleProgessDialog();
                                // A new non-empty result replaces the shown list and adapter
                                // outright rather than appending, and paging restarts on its query.
                                if (organizationScanGetPojo != null && organizationScanGetPojo.getEmbedded().getOrganizationScans().size() > 0) {
                                    // Clears the old list object and sets page to 0, loading to
                                    // true and previousTotal to 0. Any non-empty new list, say 10
                                    // rows, then exceeds previousTotal on the first scroll and
                                    // unlocks paging for the new query.
                                    resetValues();
                                    queryText = query;
                                    alViewersList = new ArrayList<>();
                                    alViewersList.addAll(organizationScanGetPojo.getEmbedded().getOrganizationScans());

                                    // Built with the context stored in onAttach, where getData
                                    // passes getActivity().
                                    adapter = new OrganizationScanAdapter(alViewersList, context);
                                    rvMyViewersList.setAdapter(adapter);

                                } else {


                                    // A null or empty answer reaches this branch. The old query,
                                    // rows and paging stay as they were, and the fragment stays
                                    // open.
                                    showErrorWithoutFinish("Not found", "Viewers data not found",
                                            SweetAlertDialog.ERROR_TYPE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ConstantsMethods.cancleProgessDialog();

                                showErrorWithoutFinish("Not found", "Viewers data not found",
                                        SweetAlertDialog.ERROR_TYPE);
                            }

                            @Override
                            public void onComplete() {


                            }
                        });

            } catch (Exception e) {

            } finally {
            }
        }
    }

    private void searchViewersScanContaining(String query) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers still on their way would touch this view and a detached activity.
        disposables.clear();
    }

    /**
     * The confirm button dismisses the dialog and pops the back stack, removing this fragment,
     * which FragmentMyViewers added with addToBackStack.
     */
    private void showErrorWithFinish(String title, String msg, int sweetError) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), sweetError);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setContentText(msg);
        sweetAlertDialog.show();

        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * The confirm button only dismisses the dialog; the fragment and its rows stay.
     */
    private void showErrorWithoutFinish(String title, String msg, int sweetError) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), sweetError);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setContentText(msg);
        sweetAlertDialog.show();

        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
    }

    /**
     * Empties the current list object in place and restores paging to page 0, loading true,
     * previousTotal 0 and a threshold of 5. getControls and searchViewersContaining call it before
     * new rows arrive.
     */
    public void resetValues() {

        alViewersList.clear();

        page = 0;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
        loading = true;
        previousTotal = 0;
        visibleThreshold = 5;
    }
}
