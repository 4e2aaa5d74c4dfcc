/*
 * Shows user scans that match a search query as a paged list in a RecyclerView. getControls wires
 * the views and reads the starting query from the "searchQuery" argument, then getData fetches the
 * first page. A submitted query of at least three characters goes through
 * searchUserScanContaining, which restarts paging and swaps in a new list and adapter. Scrolling
 * near the end calls searchMoreUserScans, which appends the next page. The request methods share
 * alSearchUserScans, page, loading, previousTotal and queryText, and the three search requests put
 * their subscriptions into disposables, which are cleared when the view is destroyed.
 */
package com.weldemex.dial0.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weldemex.dial0.R;
import com.weldemex.dial0.adapter.UserScanAdapter;
import com.weldemex.dial0.api.UserScanApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.interfaces.DeleteOrganizationScanById;
import com.weldemex.dial0.interfaces.FinishOrgDataAndUserScanActivity;
import com.weldemex.dial0.pojo.UserScanGetPojo;
import com.weldemex.dial0.pojo.UserScanPojo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * deleteOrganizationScanById passes the scan id on to the current adapter, and
 * finishOrgDataAndUserScanActivity does nothing here.
 */
public class FragmentMyScanSearchList extends Fragment implements DeleteOrganizationScanById, FinishOrgDataAndUserScanActivity {
    /**
     * The backing list the adapter is built on: replaced with a new list when a first page
     * arrives, and appended to in place for later pages, which become visible through
     * notifyDataSetChanged.
     */
    List<UserScanPojo> alSearchUserScans = new ArrayList<>();
    LinearLayoutManager mLayoutManager;
    Context context;
    RecyclerView rvMyScanList;
    UserScanAdapter adapter = null;
    /**
     * A snapshot taken in onScrolled on each scroll event, used only to decide whether to ask for
     * the next page.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * True while a page request is outstanding; cleared once the adapter's item count grows past
     * previousTotal, or when the request is skipped or fails.
     */
    private boolean loading = true;
    /**
     * Item count recorded when the last page was seen to arrive; a count above it is what clears
     * loading.
     */
    private int previousTotal = 0;
    /**
     * How many items from the end of the list the next page is requested; resetValues sets it back
     * to 5.
     */
    private int visibleThreshold = 5;
    ProgressBar progressbar;
    /**
     * Last page number requested; it is pre-incremented before each follow-up request, so the
     * first follow-up after a reset asks for page 1.
     */
    int page = 0;
    SearchView search;
    /**
     * Query used for follow-up pages, set from the fragment argument and replaced only when a new
     * search returns results.
     */
    String queryText = "";
    /**
     * Holds the subscriptions of the search requests so onDestroyView can drop them all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_my_scan_search_list, container, false);
        // Returning true consumes every touch on the root view, so touches do not fall through to
        // views lying beneath this layout.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // context is already set here, because onAttach runs before onCreateView.
        getControls(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for system services, toasts and connectivity checks made from listeners.
        this.context = context;
    }

    private void getControls(View view) {
        // Starts from an empty list with paging at page 0 and loading set to true.
        resetValues();
        rvMyScanList = (RecyclerView) view.findViewById(R.id.rvMyScanList);
        // Hides any soft keyboard left open by the screen that opened this list.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rvMyScanList.getWindowToken(), 0);

        search = (SearchView) view.findViewById(R.id.searchView);
        // The fragment must be created with arguments that hold a "searchQuery" string, because
        // getArguments() returns null otherwise and this line throws.
        queryText = getArguments().getString("searchQuery");

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // The RecyclerView's own size does not change with its content, so adapter changes skip a
        // full relayout of it.
        rvMyScanList.setHasFixedSize(true);
        rvMyScanList.setLayoutManager(mLayoutManager);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.INVISIBLE);

        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Later pages are requested with the query whose results show
                // (searchUserScanContaining stores it).
                query = query.trim();
                // The length is checked after trimming, so "  ab " becomes "ab", which has 2
                // characters, and only shows the toast.
                if (query.length() < 3) {
                    Toast.makeText(context, "Enter minimum 3 chars", Toast.LENGTH_SHORT).show();
                } else {
                    if (ConstantsMethods.isConnected(context)) {
                        search.setIconified(true);
                        search.clearFocus();
                        searchUserScanContaining(query);
                    }
                }
                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never starts a search; only a submit does.
                return true;
            }
        });

        //check for lazy loading
        rvMyScanList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = rvMyScanList.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                // While a page is outstanding, loading is cleared only once the adapter reports
                // more items than at the last arrival.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // For example, with 20 items in total, 8 of them on screen and the first one
                // visible at position 7, 20 - 8 = 12 and 7 + 5 = 12, so the next page is
                // requested; loading is set first so that later scroll events do not request it
                // again.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    loading = true;
                    //load more user scans
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ConstantsMethods.isConnected(getActivity())) {
                                // Follow-up pages use the stored queryText, not whatever is typed
                                // in the SearchView at the moment.
                                searchMoreUserScans(queryText);
                            } else {
                                // Nothing was requested: a later scroll asks again.
                                loading = false;
                            }
                        }
                    });
                }
            }
        });

        // Without a connection no first page is requested, and the list stays empty until a query
        // is submitted.
        if (ConstantsMethods.isConnected(getActivity())) {
            getData();
        }
    }

    //load more user scans
    private void loadMoreUserScans() {
        // Pages through the unfiltered user scan list with getUserScanList instead of the search
        // endpoint, showing only the progress bar and no dialog.
        if (ConstantsMethods.isConnectedWithoutMessage(getActivity())) {
            progressbar.setVisibility(View.VISIBLE);

            try {
                UserScanApi apiServices = ApplicationController.retrofit.create(UserScanApi.class);
                // page is incremented before the call, and a failed request does not decrement it
                // again.
                Observable<UserScanGetPojo> call = apiServices.getUserScanList("detail", Constants.DEFAULT_USER_SCAN_LOADING_SIZE, ++page);
                // The request runs on a new background thread, and its callbacks are delivered on
                // the main thread so they can touch views.
                call.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<UserScanGetPojo>() {

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressbar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onNext(UserScanGetPojo pojo) {
                                progressbar.setVisibility(View.INVISIBLE);
                                if (pojo != null) {
                                    // An empty page leaves the list as it is.
                                    if (pojo.getEmbedded().getUserScans().size() > 0) {
                                        alSearchUserScans.addAll(pojo.getEmbedded().getUserScans());
                                        // adapter must already exist from a first-page load, or
                                        // this call throws.
                                        adapter.notifyDataSetChanged();
                                    } else if (pojo != null && pojo.getEmbedded().getUserScans().size() == 0) {
                                    }
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                            }
                        });

            } catch (Exception ex) {
                progressbar.setVisibility(View.INVISIBLE);
            } finally {
            }
        }
    }

    //search user scans containing
    private void searchUserScanContaining(String queryText) {
        // Runs a new search from the first page; the current results are replaced only if the
        // answer holds at least one scan.
        if (ConstantsMethods.isConnected(getActivity())) {

            try {
                // The progress dialog is dismissed in both onNext and onError.
                ConstantsMethods.showProgessDialogWithCancelable(getActivity(), "Searching...");
                UserScanApi apiServices = ApplicationController.retrofit.create(UserScanApi.class);
                // The query is lowercased before it is sent, and the request always asks for
                // Constants.DEFAULT_PAGE.
                Observable<UserScanGetPojo> call = apiServices.searchUserScanContaining(queryText.toLowerCase(),
                        "detail", Constants.DEFAULT_USER_SCAN_LOADING_SIZE, Constants.DEFAULT_PAGE);
                call.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<UserScanGetPojo>() {

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                ConstantsMethods.cancleProgessDialog();
                                // On failure a dialog is shown but the fragment stays, still
                                // showing the earlier results.
                                showErrorWithoutFinish("Not found", "User scan data not found", SweetAlertDialog.ERROR_TYPE);
                            }

                            @Override
                            public void onNext(UserScanGetPojo pojo) {
                                ConstantsMethods.cancleProgessDialog();
                                if (pojo != null) {
                                    if (pojo.getEmbedded().getUserScans().size() > 0) {
                                        search.setIconified(true);
                                        search.clearFocus();

                                        // The new results restart paging on their query.
                                        resetValues();
                                        // The parameter hides the field, so the new query is
                                        // stored through the qualified reference for later pages
                                        // to use.
                                        FragmentMyScanSearchList.this.queryText = queryText;
                                        // resetValues has just emptied the old list in place; a
                                        // fresh list and adapter are installed, so the
                                        // RecyclerView starts again from its first item.
                                        alSearchUserScans = new ArrayList<UserScanPojo>();
                                        alSearchUserScans.addAll(pojo.getEmbedded().getUserScans());
                                        adapter = new UserScanAdapter(alSearchUserScans, getActivity());
                                        rvMyScanList.setAdapter(adapter);
                                    } else if (pojo != null && pojo.getEmbedded().getUserScans().size() == 0) {
                                        // No match keeps the previous results and the previous
                                        // query and only reports it.
                                        showErrorWithoutFinish("Not found", "User scan data not found", SweetAlertDialog.ERROR_TYPE);
                                    }
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }
                        });
            } catch (Exception ex) {
            } finally {
            }
        }
    }

    //search more user scans
    private void searchMoreUserScans(String queryText) {
        // Fetches the next page for the given query; the progress bar is shown instead of a dialog
        // so the list stays usable while it loads.
        if (ConstantsMethods.isConnectedWithoutMessage(context)) {

            progressbar.setVisibility(View.VISIBLE);
            try {
                UserScanApi apiServices = ApplicationController.retrofit.create(UserScanApi.class);
                Observable<UserScanGetPojo> call = apiServices.searchUserScanContaining(queryText.toLowerCase(),
                        "detail", Constants.DEFAULT_USER_SCAN_LOADING_SIZE, ++page);
                call.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<UserScanGetPojo>() {

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressbar.setVisibility(View.INVISIBLE);
                                // The same page is asked for again on a later scroll.
                                loading = false;
                                // For example, if the request for page 2 fails, page returns to 1
                                // and the next trigger asks for page 2 again.
                                page--;
                            }

                            @Override
                            public void onNext(UserScanGetPojo pojo) {
                                progressbar.setVisibility(View.INVISIBLE);
                                if (pojo != null) {
                                    // On an empty page nothing is appended, so the item count
                                    // never rises above previousTotal, loading stays true and no
                                    // further page is requested until a new search resets paging.
                                    if (pojo.getEmbedded().getUserScans().size() > 0) {
                                        search.setIconified(true);
                                        search.clearFocus();

                                        // Appended in place, so the list keeps its scroll position.
                                        alSearchUserScans.addAll(pojo.getEmbedded().getUserScans());
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }
                        });
            } catch (Exception ex) {
                progressbar.setVisibility(View.INVISIBLE);
            } finally {
            }
        }
    }

    //get user scan list containing the query
    public void getData() {

        // Loads the first page for the query from the fragment argument; it does not call
        // resetValues, because getControls already did before calling it.
        try {
            ConstantsMethods.showProgessDialogWithCancelable(getActivity(), "Searching...");
            UserScanApi apiServices = ApplicationController.retrofit.create(UserScanApi.class);
            Observable<UserScanGetPojo> call = apiServices.searchUserScanContaining(queryText.toLowerCase(),
                    "detail", Constants.DEFAULT_USER_SCAN_LOADING_SIZE, Constants.DEFAULT_PAGE);
            call.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<UserScanGetPojo>() {

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ConstantsMethods.cancleProgessDialog();
                            // A request failure only reports the problem, leaving the empty list
                            // on screen.
                            showErrorWithoutFinish("Not found", "User scan data not found", SweetAlertDialog.ERROR_TYPE);
                        }

                        @Override
                        public void onNext(UserScanGetPojo pojo) {
                            ConstantsMethods.cancleProgessDialog();
                            if (pojo != null) {
                                if (pojo.getEmbedded().getUserScans().size() > 0) {
                                    search.setIconified(true);
                                    search.clearFocus();

                                    alSearchUserScans = new ArrayList<UserScanPojo>();
                                    alSearchUserScans.addAll(pojo.getEmbedded().getUserScans());
                                    adapter = new UserScanAdapter(alSearchUserScans, getActivity());
                                    rvMyScanList.setAdapter(adapter);
                                } else if (pojo != null && pojo.getEmbedded().getUserScans().size() == 0) {
                                    // Unlike a later search, an empty first result pops this
                                    // fragment off the back stack once the dialog is confirmed.
                                    showErrorWithFinish("Not found", "User scan data not found", SweetAlertDialog.ERROR_TYPE);
                                }
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }
                    });
        } catch (Exception ex) {
        } finally {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers still on their way would touch this view and a detached activity.
        disposables.clear();
    }

    /**
     * An alert that can be closed only through its confirm button, which just dismisses it.
     */
    private void showError(String title, String contentText, int alertType) {
        SweetAlertDialog sd = new SweetAlertDialog(getActivity(), alertType);
        sd.setTitleText(title)
                .setContentText(contentText);
        sd.show();
        // Back presses and taps outside the alert no longer close it, so the confirm button is the
        // only way out.
        sd.setCancelable(false);
        sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog
                        .dismissWithAnimation();
            }
        });
    }

    /**
     * Used where the list should stay on screen after the user acknowledges the error.
     */
    private void showErrorWithoutFinish(String title, String contentText, int alertType) {
        SweetAlertDialog sd = new SweetAlertDialog(getActivity(), alertType);
        sd.setTitleText(title)
                .setContentText(contentText);
        sd.show();
        sd.setCancelable(false);
        sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
    }

    /**
     * The same alert as showErrorWithoutFinish, but confirming it also pops the back stack and
     * leaves this list.
     */
    private void showErrorWithFinish(String title, String contentText, int alertType) {
        SweetAlertDialog sd = new SweetAlertDialog(getActivity(), alertType);
        sd.setTitleText(title)
                .setContentText(contentText);
        sd.show();
        sd.setCancelable(false);
        sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog
                        .dismissWithAnimation();
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Clears the current list in place, so an adapter still holding it is emptied too, and puts
     * every paging and scroll counter back to its starting value.
     */
    public void resetValues() {
        alSearchUserScans.clear();
        page = 0;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
        loading = true;
        previousTotal = 0;
        visibleThreshold = 5;
    }

    /**
     * The result comes back to this fragment's onActivityResult, tagged with request code 505.
     */
    public void startForActivityResult(Intent rightIntent) {
        startActivityForResult(rightIntent, 505);
    }

    @Override
    public void finishOrgDataAndUserScanActivity() {

    }

    @Override
    public void deleteOrganizationScanById(String scanId) {
        // adapter is set only after a first page with results arrives, so this call throws if none
        // has arrived yet.
        adapter.deleteScanFromFragment(scanId);
    }

    public void deleteScanFromFragment(String s) {

    }

}
