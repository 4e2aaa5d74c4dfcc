/*
 * Shows the user's scans as a paged list with a search box, loaded from UserScanApi with RxJava.
 * getControls wires the views and, when online, calls getData, which resets the paging state and
 * fetches page 0 into a new UserScanAdapter. Scrolling near the end calls loadMoreUserScans, which
 * appends the next page to the same list. Submitting a query of at least three characters opens
 * FragmentMyScanSearchList on top of this fragment. Delete requests that arrive through
 * DeleteOrganizationScanById are passed on to the adapter, and pending requests are dropped when
 * the view is destroyed.
 */
package com.weldemex.dial0.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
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

import com.google.android.gms.analytics.Tracker;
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

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyScanList extends Fragment implements DeleteOrganizationScanById, FinishOrgDataAndUserScanActivity {

    Context context;
    RecyclerView rvMyScanList;
    LinearLayoutManager mLayoutManager;
    /**
     * The adapter shows this exact list: getData replaces it along with the adapter, while
     * loadMoreUserScans appends to it in place.
     */
    List<UserScanPojo> alUserScans = new ArrayList<>();
    List<UserScanPojo> alRefreshUserScans = new ArrayList<>();
    UserScanAdapter adapter = null;

    /**
     * Stops a second page request while one is pending; it starts true so that the first scroll
     * after data arrives only records the count.
     */
    private boolean loading = true;
    int visibleItemCount, totalItemCount;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem;
    /**
     * Last page asked for: getData sends 0, and loadMoreUserScans increments it before each
     * request.
     */
    int page = 0;
    ProgressBar progressbar;

    SearchView search;

    Tracker tracker;
    /**
     * Collects every request so onDestroyView can cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public FragmentMyScanList() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_scan_list, container, false);
        // Consuming every touch on the root view keeps taps from falling through to views that lie
        // beneath this fragment in the same container.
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

    private void getControls(final View view) {
        // resetValues only touches the list and counters, so it can run before the views are
        // found.
        resetValues();

        rvMyScanList = (RecyclerView) view.findViewById(R.id.rvMyScanList);
        search = (SearchView) view.findViewById(R.id.searchView);
        mLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        rvMyScanList.setHasFixedSize(true);
        rvMyScanList.setLayoutManager(mLayoutManager);

        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressbar.setVisibility(View.INVISIBLE);
        SearchManager searchManager = (SearchManager) context.getSystemService(context.SEARCH_SERVICE);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries shorter than three characters are refused with a toast and the search
                // box stays open: "ab" is rejected, "abc" is searched.
                if (query.length() < 3){
                    Toast.makeText(context, "Enter minimum 3 chars", Toast.LENGTH_SHORT).show();
                } else {
                    if (ConstantsMethods.isConnected(context)) {
                        // Collapsing the box and clearing focus before opening the results leaves
                        // the search box closed for when the user comes back.
                        search.setIconified(true);
                        search.clearFocus();
                        searchUserScanContaining(query);
                    }
                }
                // Returning true tells SearchView the submit was handled, so it does not start its
                // own search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing; only a submitted query opens a search.
                return true;
            }
        });

        rvMyScanList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = rvMyScanList.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                // The loading flag clears only when the item count grows, so an empty page stops
                // further scroll loads.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // Requests more when no more than visibleThreshold rows lie below the screen: with
                // 30 items, 10 visible and first visible at 15, 30 - 10 = 20 <= 15 + 5 = 20, so a
                // load starts.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    loading = true;
                    // onScrolled already runs on the main thread, so runOnUiThread runs the
                    // Runnable at once.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ConstantsMethods.isConnected(getActivity()))
                                loadMoreUserScans();
                            else
                                loading = false;   // nothing was requested: a later scroll asks again
                        }
                    });
                }
            }
        });

        // Offline, the first load is skipped and the list stays empty, so scrolling has nothing to
        // page through.
        if (ConstantsMethods.isConnected(getActivity()))
            getData();
    }

    /**
     * Appends the next page; it runs only from the scroll listener after loading was set to true,
     * and needs the adapter that getData created.
     */
    private void loadMoreUserScans() {
        if (ConstantsMethods.isConnectedWithoutMessage(getActivity())) {
            progressbar.setVisibility(View.VISIBLE);
            try {
                UserScanApi userScanApi = ApplicationController.retrofit.create(UserScanApi.class);
                // page is raised before the call so the request asks for the page after the last
                // one loaded; onError takes it back.
                userScanApi.getUserScanList("detail", Constants.DEFAULT_USER_SCAN_LOADING_SIZE, ++page)

                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<UserScanGetPojo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(UserScanGetPojo pojo) {
                                progressbar.setVisibility(View.INVISIBLE);
                                // A non-empty page is appended and the existing adapter is
                                // notified; an empty page only hides the bar and leaves loading
                                // true.
                                if (pojo != null && pojo.getEmbedded().getUserScans().size() > 0) {
                                    alUserScans.addAll(pojo.getEmbedded().getUserScans());
                                    adapter.notifyDataSetChanged();
                                } else if (pojo != null && pojo.getEmbedded().getUserScans().size() == 0) {
                                    progressbar.setVisibility(View.INVISIBLE);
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
                progressbar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the keyboard, then opens the search results as a new fragment with the query passed in
     * its arguments.
     */
    private void searchUserScanContaining(String searchText) {
        if (ConstantsMethods.isConnected(getActivity())) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any view's window token is enough to hide the keyboard for this window; the list's
            // token is used here.
            imm.hideSoftInputFromWindow(rvMyScanList.getWindowToken(), 0);

            Bundle bundle = new Bundle();
            bundle.putString("searchQuery", searchText);

            FragmentMyScanSearchList fragmentMyScanSearchList = new FragmentMyScanSearchList();
            fragmentMyScanSearchList.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // add rather than replace keeps this fragment and its loaded list alive underneath,
            // and the back stack entry lets Back remove the results again.
            fragmentTransaction.add(R.id.frame_layout, fragmentMyScanSearchList, "f_my_scan_search_list");
            fragmentTransaction.addToBackStack(String.valueOf(fragmentMyScanSearchList));
            fragmentTransaction.commit();
        }
    }

    /**
     * Starts over from page 0: the paging state is reset and, on a non-empty answer, a new list
     * and adapter replace the old ones.
     */
    public void getData() {
        if (ConstantsMethods.isConnected(context)) {
            try {
                ConstantsMethods.showProgessDialogWithCancelable(context,"Loading Scan List...");
                // Resetting before the request makes page 0 and sets loading back to true, so the
                // scroll listener waits for the new data.
                resetValues();
                UserScanApi userScanApi = ApplicationController.retrofit.create(UserScanApi.class);
                userScanApi.getUserScanList("detail", Constants.DEFAULT_USER_SCAN_LOADING_SIZE, page)

                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<UserScanGetPojo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(UserScanGetPojo pojo) {
                                ConstantsMethods.cancleProgessDialog();
                                if (pojo != null && pojo.getEmbedded().getUserScans().size() > 0) {
                                    // A new list is made here and given to the new adapter; later
                                    // appends go into this list.
                                    alUserScans = new ArrayList<UserScanPojo>();
                                    alUserScans.addAll(pojo.getEmbedded().getUserScans());

                                    adapter = new UserScanAdapter(alUserScans, getActivity());
                                    rvMyScanList.setAdapter(adapter);
                                } else if (pojo != null && pojo.getEmbedded().getUserScans().size() == 0) {
                                    // An empty first page shows a blocking dialog, and whatever
                                    // list was shown before stays on screen.
                                    showError("Not found", "User scan data not found", SweetAlertDialog.ERROR_TYPE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed first load only closes the progress dialog; the user
                                // sees no message.
                                ConstantsMethods.cancleProgessDialog();
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } catch (Exception e) {
                // If building or starting the request throws, the dialog opened above is still
                // closed.
                ConstantsMethods.cancleProgessDialog();
            } finally {
            }
        }
    }

    /**
     * Non-cancelable dialog; its confirm button only dismisses it.
     */
    private void showError(String title, String content, int error_type) {
        final SweetAlertDialog pdialog = new SweetAlertDialog(getActivity(), error_type);
        pdialog.setTitleText(title);
        pdialog.setContentText(content);
        pdialog.show();
        pdialog.setCancelable(false);
        pdialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                pdialog.dismissWithAnimation();
            }
        });
    }

    /**
     * Behaves exactly as showError: the confirm button only dismisses the dialog.
     */
    private void showErrorWithoutFinish(String title, String content, int error_type) {
        final SweetAlertDialog pdialog = new SweetAlertDialog(getActivity(), error_type);
        pdialog.setTitleText(title);
        pdialog.setContentText(content);
        pdialog.show();
        pdialog.setCancelable(false);
        pdialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                pdialog.dismissWithAnimation();
            }
        });
    }

    /**
     * Resets only list and counters; the RecyclerView keeps its current adapter until getData sets
     * a new one.
     */
    public void resetValues() {
        alUserScans.clear();
        page = 0;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
        loading = true;
        previousTotal = 0;
        visibleThreshold = 5;
    }

    public void startForActivityResult(Intent intent){
        // Starting through the fragment with request code 505 routes the result back to this
        // fragment rather than only to the activity.
        startActivityForResult(intent, 505);
    }

    @Override
    public void deleteOrganizationScanById(String id) {
        // Delegates to the adapter, so it needs getData to have created one first.
        adapter.deleteScanFromFragment(id);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers still on their way would touch this view and a detached activity.
        disposables.clear();
    }

    @Override
    public void finishOrgDataAndUserScanActivity() {

    }

    public void deleteScanFromFragment(String scanId){

    }
}
