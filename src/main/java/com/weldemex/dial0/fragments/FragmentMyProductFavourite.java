/*
 * Shows a paged list of favourites on the user's products, fetched through FavouriteApi with
 * RxJava. getData asks for page 0, then builds the adapter over a fresh list and shows it. The
 * scroll listener set up in getControls then calls loadMoreData, which asks for the next page and
 * appends it to the same list the adapter holds. The scroll fields loading, previousTotal and page
 * are shared by the listener and the network callbacks, and resetValues puts them back to a
 * first-page state. Each subscription is kept in one CompositeDisposable, which is cleared when
 * the view is destroyed.
 */
package com.weldemex.dial0.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weldemex.dial0.R;
import com.weldemex.dial0.adapter.FavouriteProductViewerAdapter;
import com.weldemex.dial0.api.FavouriteApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.MyProductFavouriteViewerGetPojo;
import com.weldemex.dial0.pojo.MyProductFavouriteViewerPojo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

public class FragmentMyProductFavourite extends Fragment {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is ready for
     * the layout manager, connectivity checks and dialogs.
     */
    Context context;
    RecyclerView rvFavouriteMyProductViewer;
    LinearLayoutManager mLayoutManager;
    /**
     * The adapter shows this exact list: getData swaps in a new list with a new adapter, while
     * loadMoreData appends to it in place and only notifies the adapter.
     */
    List<MyProductFavouriteViewerPojo> alMyProductFavouritePojo = new ArrayList<>();
    FavouriteProductViewerAdapter adapter = null;

    /**
     * Blocks a second page request while one is in flight; it starts true so that the first scroll
     * after data arrives only records the item count.
     */
    private boolean loading = true;
    int visibleItemCount, totalItemCount;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem;
    /**
     * Index of the last page asked for: getData sends it as is (0 after resetValues), and
     * loadMoreData increments it before sending.
     */
    int page = 0;
    ProgressBar progressbar;

    View rootView;
    /**
     * Holds every request's Disposable so onDestroyView can cancel them all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public FragmentMyProductFavourite() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_favourite_myproduct_list, container, false);
        getControls(rootView);
        return rootView;
    }

    /**
     * resetValues must run after the RecyclerView is found, because it clears that view's adapter
     * and the field is still null on first creation.
     */
    private void getControls(final View view) {
        rvFavouriteMyProductViewer = (RecyclerView) view.findViewById(R.id.rvFavouriteMyProductViewer);
        mLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        // Tells RecyclerView that item changes never resize the list view itself, so it can skip
        // re-measuring itself when data changes.
        rvFavouriteMyProductViewer.setHasFixedSize(true);
        rvFavouriteMyProductViewer.setLayoutManager(mLayoutManager);

        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so showing it during a
        // page load does not shift the list.
        progressbar.setVisibility(View.INVISIBLE);

        resetValues();
        rvFavouriteMyProductViewer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Child count is the number of rows currently laid out, not the total in the
                // adapter.
                visibleItemCount = rvFavouriteMyProductViewer.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                // A load counts as finished only once the adapter reports more items than before.
                // A page that comes back empty leaves the count unchanged, so loading stays true
                // and no further pages are requested.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // Fires when no more than visibleThreshold rows remain below the screen: with 20
                // items, 8 on screen and the first at position 7, 20 - 8 = 12 <= 7 + 5 = 12, so
                // the next page is requested.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    loading = true;
                    // onScrolled is delivered on the main thread, so runOnUiThread runs the
                    // Runnable at once rather than posting it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With no connection nothing is requested, so loading is cleared again
                            // and a later scroll can retry.
                            if (ConstantsMethods.isConnected(context))
                                loadMoreData();
                            else
                                loading = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the first page and creates the adapter; loadMoreData calls notifyDataSetChanged on
     * that adapter, so this call must have succeeded with a non-empty page before scroll loads can
     * append.
     */
    public void getData() {
        if (ConstantsMethods.isConnected(context)) {
            try {
                // The dialog opened here is closed in onNext and in onError.
                ConstantsMethods.showProgessDialogWithCancelable(context,"Loading Favourites By Others List...");
                FavouriteApi favouriteApi = ApplicationController.retrofit.create(FavouriteApi.class);
                favouriteApi.getMyProductFavouriteList("detail", Constants.DEFAULT_LAZY_LOADING_SIZE, page)

                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<MyProductFavouriteViewerGetPojo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(MyProductFavouriteViewerGetPojo pojo) {
                                ConstantsMethods.cancleProgessDialog();
                                // Only a non-empty page replaces the list and adapter; a null list
                                // closes the dialog and changes nothing else.
                                if (pojo.getEmbedded().getAlMyFavourite() != null && pojo.getEmbedded().getAlMyFavourite().size() > 0) {
                                    alMyProductFavouritePojo = new ArrayList<MyProductFavouriteViewerPojo>();
                                    alMyProductFavouritePojo.addAll(pojo.getEmbedded().getAlMyFavourite());

                                    adapter = new FavouriteProductViewerAdapter(alMyProductFavouritePojo, getActivity());
                                    rvFavouriteMyProductViewer.setAdapter(adapter);
                                } else if (pojo.getEmbedded().getAlMyFavourite() != null && pojo.getEmbedded().getAlMyFavourite().size() == 0) {
                                    // An empty first page shows a blocking dialog, and the list
                                    // stays as it was.
                                    showError("Not found", "Favourite organization data not found", SweetAlertDialog.ERROR_TYPE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ConstantsMethods.cancleProgessDialog();
                                try {
                                    // Any error that is not an HttpException fails this cast and
                                    // lands in the catch, so every error ends in the same dialog.
                                    HttpException exception = (HttpException) e;

                                    if (exception != null) {
                                        showError("Not found", "Favourite organization data not found", SweetAlertDialog.ERROR_TYPE);
                                    }
                                } catch (Exception exc) {
                                    showError("Not found", "Favourite organization data not found", SweetAlertDialog.ERROR_TYPE);
                                }

                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Appends the next page to the shown list; it runs only from the scroll listener, with loading
     * already set to true.
     */
    private void loadMoreData() {
        if (ConstantsMethods.isConnectedWithoutMessage(context)) {
            progressbar.setVisibility(View.VISIBLE);
            try {
                FavouriteApi favouriteApi = ApplicationController.retrofit.create(FavouriteApi.class);
                // page is advanced before the call, so the request asks for the page after the
                // last one loaded; onError steps it back.
                favouriteApi.getMyProductFavouriteList("detail", Constants.DEFAULT_LAZY_LOADING_SIZE, ++page)

                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<MyProductFavouriteViewerGetPojo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(MyProductFavouriteViewerGetPojo pojo) {
                                progressbar.setVisibility(View.INVISIBLE);
                                // New items go into the list the adapter already holds, so one
                                // notifyDataSetChanged redraws them without a new adapter.
                                if (pojo.getEmbedded().getAlMyFavourite() != null && pojo.getEmbedded().getAlMyFavourite().size() > 0) {
                                    alMyProductFavouritePojo.addAll(pojo.getEmbedded().getAlMyFavourite());
                                    adapter.notifyDataSetChanged();
                                } else if (pojo.getEmbedded().getAlMyFavourite() != null && pojo.getEmbedded().getAlMyFavourite().size() ==0) {
                                    progressbar.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressbar.setVisibility(View.INVISIBLE);
                                // the same page is asked for again on the next scroll
                                page--;
                                loading = false;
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
     * Builds a non-cancelable dialog, so it closes only through its confirm button.
     */
    private void showError(String title, String content, int error_type) {
        final SweetAlertDialog pdialog = new SweetAlertDialog(context, error_type);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests still in flight so their callbacks never touch the destroyed views;
        // clear rather than dispose leaves the container usable when the view is created again.
        disposables.clear();
    }

    /**
     * Returns the paging fields to their first-page values and empties the list; the adapter field
     * keeps its old object until getData replaces it.
     */
    public void resetValues() {
        alMyProductFavouritePojo.clear();
        page = 0;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
        loading = true;
        previousTotal = 0;
        visibleThreshold = 5;

        // Detaching the adapter empties the screen at once, so old rows do not linger before the
        // next getData.
        rvFavouriteMyProductViewer.setAdapter(null);
    }
}
