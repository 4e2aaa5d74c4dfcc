/*
 * Shows a vertically scrolling list of organization scans fetched page by page from
 * OrganizationScanApi, and hands any submitted search query to FragmentMyViewersSearchList.
 * getControls wires the views, the scroll listener and the search listener, then calls getData for
 * the first page. getData builds the adapter over a fresh list; later scrolls near the end call
 * loadMoreViewers, which appends to that same list. The scroll listener and the request callbacks
 * share loading, previousTotal and page, which must change together. Each network subscription
 * goes into one CompositeDisposable, and onDestroyView clears it.
 */
package com.weldemex.dial0.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

public class FragmentMyViewers extends Fragment {
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so getControls can
     * use it for system services and toasts.
     */
    Context context;
    RecyclerView rvMyViewersList;
    LinearLayoutManager mLayoutManager;
    /**
     * Rows the adapter shows. getData swaps in a new list on the first page, loadMoreViewers
     * appends later pages to it, and resetValues empties it in place.
     */
    List<OrganizationScanPojo> alOrganizationScans = new ArrayList<>();
    /**
     * Stays null until getData receives a non-empty first page. loadMoreViewers calls
     * notifyDataSetChanged on it, so paging assumes the first page has loaded.
     */
    OrganizationScanAdapter adapter = null;

    /**
     * Scroll-paging state. loading stays true from the moment a page is requested until the
     * adapter's item count grows past previousTotal. An empty page therefore leaves paging stopped;
     * a skipped or failed request clears it again.
     */
    private boolean loading = true;
    private int previousTotal = 0;
    /**
     * Number of rows from the end at which the next page is requested. Example: with 20 rows, 8 on
     * screen and the first visible at position 7, 20 - 8 = 12 <= 7 + 5 = 12, so a load starts.
     */
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    ProgressBar progressbar;
    SearchView search;
    /**
     * Index of the last page requested. getData sends its current value, which is 0 on the first
     * call, and loadMoreViewers raises it before each request.
     */
    int page = 0;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_viewers, container, false);
        // Consume touches so they don't reach the views underneath this fragment
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // Needs the context stored in onAttach, because getControls uses it for the search
        // service.
        getControls(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void getControls(View view) {
        rvMyViewersList = view.findViewById(R.id.rvMyViewersList);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvMyViewersList.setHasFixedSize(true);
        search = view.findViewById(R.id.searchView);

        rvMyViewersList.setLayoutManager(mLayoutManager);
        progressbar = view.findViewById(R.id.progressbar);
        // Hidden until a scroll-triggered load starts. The first page shows a progress dialog
        // instead.
        progressbar.setVisibility(View.INVISIBLE);
        // Load the next page once the list is scrolled near its end
        rvMyViewersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // visibleItemCount counts the rows attached on screen, while totalItemCount is the
                // adapter's full size. Both are read fresh on every scroll event.
                visibleItemCount = rvMyViewersList.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                // A completed load that added rows raises the total above previousTotal. That
                // unlocks paging and records the new total as the next baseline.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Fires once the rows not yet on screen are no more than visibleThreshold past the
                // first visible position; the worked example is on visibleThreshold.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // Set before the block is posted, so further scroll events in the same gesture
                    // see loading and don't start a second request.
                    loading = true;
                    // onScrolled is called on the main thread, and Activity.runOnUiThread runs the
                    // block at once when it is already on that thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ConstantsMethods.isConnected(getActivity())) {
                                loadMoreViewers();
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
                // Queries shorter than three characters get only a toast. Returning true in both
                // branches marks the submit as handled, so the SearchView does nothing more with
                // it.
                if (query.length() < 3) {
                    Toast.makeText(context, "Enter minimum 3 chars", Toast.LENGTH_SHORT).show();
                } else {
                    if (ConstantsMethods.isConnected(context)) {
                        // Collapses the search box and drops focus before the results fragment
                        // opens on top.
                        search.setIconified(true);
                        search.clearFocus();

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
        // The first page is requested here only when a connection is present while the view is
        // being built.
        if (ConstantsMethods.isConnected(getActivity())) {
            getData();
        }
    }


    /**
     * Opens FragmentMyViewersSearchList on top of this list. The query is passed under the key
     * "searchViewerQuery", which that fragment reads in its getControls.
     */
    private void searchViewersContaining(String query) {
        if (ConstantsMethods.isConnected(getActivity())) {

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard left open by the SearchView.
            imm.hideSoftInputFromWindow(rvMyViewersList.getWindowToken(), 0);

            Bundle bundle = new Bundle();
            bundle.putString("searchViewerQuery", query);
            Fragment fragment = new FragmentMyViewersSearchList();
            fragment.setArguments(bundle);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // add keeps this fragment and its view in place underneath. The search fragment's root
            // consumes touches so they don't reach this list.
            ft.add(R.id.frame_layout, fragment, "f_my_viewer_search_list");
            // Back, or the search fragment's popBackStack, removes the search list and shows this
            // one again with its rows and paging intact.
            ft.addToBackStack(String.valueOf(fragment));
            ft.commit();

        }
    }

    /**
     * Fetches the next page of scans and appends it to alOrganizationScans, showing the small
     * progress bar while the request runs.
     */
    private void loadMoreViewers() {
        if (ConstantsMethods.isConnectedWithoutMessage(getActivity())) {

            progressbar.setVisibility(View.VISIBLE);

            try {
                OrganizationScanApi api = ApplicationController.retrofit.create(OrganizationScanApi.class);


                // Pre-increment: getData fetched page 0, so the first scroll load asks for page 1.
                // A failed request steps it back. The call runs on a new thread, and results
                // arrive on the main thread so the callbacks can update views.
                api.getOrganizationScanList("detail", Constants.DEFAULT_LAZY_LOADING_SIZE, ++page)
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
                                // A null or empty page appends nothing, and the else branches take
                                // no action. Because the row count doesn't grow, loading stays
                                // true and scrolling asks for no more pages.
                                if (organizationScanGetPojo != null && organizationScanGetPojo.getEmbedded().getOrganizationScans().size() > 0) {
                                    alOrganizationScans.addAll(organizationScanGetPojo.getEmbedded().getOrganizationScans());
                                    // The adapter's item count grows, so the next onScrolled sees
                                    // totalItemCount above previousTotal and reopens paging.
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
                    // If building or subscribing the request throws, only the progress bar is
                    // hidden; loading is not reset here.
                    progressbar.setVisibility(View.INVISIBLE);
                }
            } finally {
            }
        }
    }


    /**
     * Requests page `page` and shows a dialog until the answer arrives. A non-empty answer
     * replaces the list and the adapter, an empty one shows a "Not found" dialog, and a failure
     * shows the same dialog.
     */
    public void getData() {
        if (ConstantsMethods.isConnected(getActivity())) {
            try {
                // The dialog is closed in onNext or in onError, whichever runs.
                ConstantsMethods.showProgessDialogWithCancelable(context, "Loading Viewer List...");

                OrganizationScanApi api = ApplicationController.retrofit.create(OrganizationScanApi.class);
                api.getOrganizationScanList("detail", Constants.DEFAULT_LAZY_LOADING_SIZE, page)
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

                                    // The field and the adapter are replaced together, so later
                                    // appends in loadMoreViewers reach the list this adapter
                                    // shows.
                                    alOrganizationScans = new ArrayList<>();
                                    alOrganizationScans.addAll(organizationScanGetPojo.getEmbedded().getOrganizationScans());

                                    adapter = new OrganizationScanAdapter(alOrganizationScans, getActivity());
                                    rvMyViewersList.setAdapter(adapter);

                                } else {
                                    // A null answer closes the progress dialog and shows nothing
                                    // else.
                                    if (organizationScanGetPojo != null && organizationScanGetPojo.getEmbedded().getOrganizationScans().size() == 0) {


                                        showError("Not found", "User scan data not found",
                                                SweetAlertDialog.ERROR_TYPE);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ConstantsMethods.cancleProgessDialog();

                                // Network and parsing failures show the same "not found" text as
                                // an empty result.
                                showError("Not found", "User scan data not found",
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers still on their way would touch this view and a detached activity.
        disposables.clear();
    }

    /**
     * Builds a non-cancelable dialog that closes only through its confirm button; this screen
     * stays open.
     */
    private void showError(String title, String msg, int sweetError) {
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
     * Behaves like showError: the confirm button only dismisses the dialog.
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
     * Empties the current list in place and puts paging back to its start values: page 0, loading
     * true, previousTotal 0 and a threshold of 5. The next getData therefore asks for the first
     * page again.
     */
    public void resetValues() {

        alOrganizationScans.clear();

        page = 0;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
        loading = true;
        previousTotal = 0;
        visibleThreshold = 5;
    }
}
