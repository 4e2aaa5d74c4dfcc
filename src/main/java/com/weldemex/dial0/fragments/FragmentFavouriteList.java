/*
 * Shows the user's favourite organizations in a vertical RecyclerView and pages through them as
 * the user scrolls. getControls binds the views, resets the paging state and fetches the first
 * page through getData, which builds the list and the adapter. A scroll listener then calls
 * loadMoreData near the end of the list; it asks for the next page and appends it to that same
 * list. The loading flag, previousTotal and page are shared by the listener and both request
 * paths, and loadMoreData relies on getData having created the adapter first. Every request's
 * Disposable goes into one CompositeDisposable that is cleared with the view.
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
import com.weldemex.dial0.adapter.FavouriteOrganizationAdapter;
import com.weldemex.dial0.api.FavouriteApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.FavouriteOrganizationGetPojo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

public class FragmentFavouriteList extends Fragment  {

    /**
     * Root view inflated in onCreateView; getControls finds its children through it.
     */
    View v;
    RecyclerView rvFavourite;
    LinearLayoutManager mLayoutManager;
    /**
     * Set in onAttach, which runs before onCreateView, so getControls and both requests can use
     * it.
     */
    Context context;
    /**
     * Scroll figures refreshed on each onScrolled call and compared against visibleThreshold to
     * decide when to load the next page.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Starts empty. getData replaces it with a new list holding the first page, and loadMoreData
     * appends later pages to that same instance, which the adapter also holds.
     */
    List<FavouriteOrganizationGetPojo> alFavoriteOrganzations =  new ArrayList<>();
    /**
     * Null until the first page comes back with items; loadMoreData calls notifyDataSetChanged on
     * it.
     */
    FavouriteOrganizationAdapter adapter = null;
    /**
     * True while a request is outstanding or no page has been shown yet; while true, the scroll
     * listener starts no request.
     */
    private boolean loading = true;
    /**
     * Item count recorded when loading was last cleared; a larger count means a page has arrived.
     */
    private int previousTotal = 0;
    /**
     * How many items before the end of the list the next page is requested.
     */
    private int visibleThreshold = 5;
    /**
     * Zero-based page number sent with each request; getData sends its current value, and
     * loadMoreData advances it before sending.
     */
    int page = 0;
    ProgressBar progressbar;
    /**
     * Holds the subscriptions of all requests so onDestroyView can dispose them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        v  = inflater.inflate(R.layout.fragment_favourite_list, container, false);


        getControls(v);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void getControls(View v) {

        rvFavourite = (RecyclerView) v.findViewById(R.id.rvFavourite);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvFavourite.setHasFixedSize(true);
        rvFavourite.setLayoutManager(mLayoutManager);
        progressbar = (ProgressBar) v.findViewById(R.id.progressbar);
        // hide progress bar
        progressbar.setVisibility(View.INVISIBLE);

        // Must come after the rvFavourite lookup, since resetValues also clears the RecyclerView's
        // adapter.
        resetValues();

        rvFavourite.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Read fresh on each scroll because pages may have been appended since the last
                // call.
                visibleItemCount = rvFavourite.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();


                // loading clears only once the item count has grown past the count seen at the
                // last request, i.e. after a page has been appended. If a page comes back empty,
                // loading stays true and no further pages are requested.
                if (loading)
                {
                    if (totalItemCount > previousTotal)
                    {
                        loading = false;
                        previousTotal = totalItemCount;

                    }
                }
                // Example: with 20 items, 6 on screen and the first visible item at position 9, 20
                // - 6 = 14 is not greater than 9 + 5 = 14, so the next page is requested.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold))
                {
                    // near the end of the list, load the next page

                    loading = true;
                    // loading is set before the request starts, so scroll events that arrive in
                    // the meantime do not start a second one.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (ConstantsMethods.isConnected(context))
                            {
                                loadMoreData();
                            }else {
                                // nothing was requested, so a later scroll tries again
                                loading = false;
                            }
                        }
                    });

                }

            }
        });

        // check internet connection and call method for get organization list
        if (ConstantsMethods.isConnected(context))
        {
            // Only the first page is fetched here; later pages come from the scroll listener.
            getData();
        }


    }

    // get data
    public void getData(){

        try
        {

            if (ConstantsMethods.isConnected(context))
            {
                // The dialog is closed in onNext or in onError, whichever arrives.
                ConstantsMethods.showProgessDialogWithCancelable(context, "Loading Favourite organization List...");

                FavouriteApi api = ApplicationController.retrofit.create(FavouriteApi.class);
                // Sends DEFAULT_LAZY_LOADING_SIZE and the current page, which is 0 after
                // resetValues. The call runs on a new thread and its result is delivered on the
                // main thread, where the views are touched.
                api.getFavouriteOrganizationList(Constants.DEFAULT_LAZY_LOADING_SIZE, page)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<FavouriteOrganizationGetPojo>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Stored so that onDestroyView can dispose it if the view goes
                                // away before the reply.
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(List<FavouriteOrganizationGetPojo> favouriteOrgList) {


                                ConstantsMethods.cancleProgessDialog();
                                // check list not null and size greater than 0
                                if (favouriteOrgList != null && favouriteOrgList.size() > 0)
                                {


                                    // set to local variable
                                    alFavoriteOrganzations = new ArrayList<FavouriteOrganizationGetPojo>();
                                    alFavoriteOrganzations.addAll(favouriteOrgList);

                                    // set adapter
                                    adapter = new FavouriteOrganizationAdapter(alFavoriteOrganzations, getActivity());
                                    // Attaching the adapter gives the RecyclerView a positive item
                                    // count. That count is what lets the scroll listener clear
                                    // loading and start paging.
                                    rvFavourite.setAdapter(adapter);

                                }else if (favouriteOrgList != null && favouriteOrgList.size() == 0)
                                {
                                    // An empty first page leaves no adapter, so the item count
                                    // stays 0, loading stays true and no further page is
                                    // requested.
                                    showError("Not found","Favourite organization data not found", SweetAlertDialog.ERROR_TYPE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ConstantsMethods.cancleProgessDialog();

                                try
                                {
                                    // An error that is not an HttpException makes this cast throw,
                                    // and the catch below shows the same message.
                                    HttpException exception = (HttpException) e;

                                    if (exception != null)
                                    {
                                        showError("Not found","Favourite organization data not found", SweetAlertDialog.ERROR_TYPE);
                                    }
                                }catch (Exception ex){

                                    showError("Not found","Favourite organization data not found", SweetAlertDialog.ERROR_TYPE);
                                }

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }

        }catch (Exception e){

        }




    }

    // load more data for pagination
    private void loadMoreData() {


        // check internet connection and call method for get next page
        if (ConstantsMethods.isConnectedWithoutMessage(context))
        {
            // show progress bar
            progressbar.setVisibility(View.VISIBLE);


            try
            {
                // increment page value for next call and for pagination
                page = page + 1;

                // Because page was advanced just before, the first scroll-triggered load after the
                // initial page asks for page 1.
                FavouriteApi api = ApplicationController.retrofit.create(FavouriteApi.class);
                api.getFavouriteOrganizationList(Constants.DEFAULT_LAZY_LOADING_SIZE, page)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<FavouriteOrganizationGetPojo>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(List<FavouriteOrganizationGetPojo> favouriteOrgList) {


                                // Hidden on every reply, before the list is checked for items.
                                progressbar.setVisibility(View.INVISIBLE);
                                if (favouriteOrgList != null && favouriteOrgList.size() > 0)
                                {

                                    // Appending to the list the adapter already holds and then
                                    // notifying it keeps the items already shown in place.
                                    alFavoriteOrganzations.addAll(favouriteOrgList);
                                    adapter.notifyDataSetChanged();

                                }else if (favouriteOrgList != null && favouriteOrgList.size() == 0)
                                {
                                    // An empty page does not grow the item count, so loading stays
                                    // true and paging stops, silently: the shown list was found.
                                }
                            }

                            @Override
                            public void onError(Throwable e) {


                                // hide progress bar
                                progressbar.setVisibility(View.INVISIBLE);
                                // the same page is asked for again on the next scroll
                                page--;
                                // Clearing loading lets the scroll listener request again; without
                                // it, paging would stop after any failure.
                                loading = false;

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }catch (Exception e){
                // hide progress bar
                progressbar.setVisibility(View.INVISIBLE);
            }
        }
    }


    // show error
    private void showError(String title,String message, int errorType)
    {
        // Builds an alert of the given type that the user can close only with its confirm button,
        // because setCancelable(false) turns off back-press and outside-touch dismissal.
        SweetAlertDialog alertDialog = new SweetAlertDialog(context, errorType);
        alertDialog.setTitleText(title);
        alertDialog.setContentText(message);
        alertDialog.show();
        alertDialog.setCancelable(false);
        alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                sweetAlertDialog.dismissWithAnimation();

            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes pending requests so their callbacks do not touch the views of a destroyed
        // layout.
        disposables.clear();
    }

    // reset all values
    public void resetValues()
    {
        // Puts every paging field back to its start state: page 0, loading true and previousTotal
        // 0. The first page appearing is then what clears loading.
        alFavoriteOrganzations.clear();
        page = 0;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
        loading = true;
        previousTotal = 0;
        visibleThreshold = 5;
        // Detaching the adapter empties the shown list until getData attaches a new one.
        rvFavourite.setAdapter(null);
    }


}
