/*
 * Shows one organization's favourite products in a vertical list that grows as the user scrolls.
 * onCreate sets up the toolbar. getControls then resets the paging state, reads the organization
 * id and name from the launching intent, wires the scroll listener and fetches page 0 through
 * getData. getData creates the list and the adapter over it; loadMoreProducts appends later pages
 * to that same list object and notifies the adapter, so the two methods depend on sharing it. The
 * loading flag and previousTotal keep scroll events from starting a new page request while one is
 * pending, and onDestroy disposes any request still running.
 */
package com.weldemex.dial0;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weldemex.dial0.adapter.FavouriteOrganizationProductAdapter;
import com.weldemex.dial0.api.FavouriteApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.FavouriteProductPojo;
import com.weldemex.dial0.pojo.FavouriteProductsGetPojo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

public class FavouriteProductListActivity extends AppCompatActivity {

    RecyclerView rvFavouriteProducts;
    LinearLayoutManager mLayoutManager;
    /**
     * Backing list for the adapter. getData swaps in a new list object, and loadMoreProducts
     * appends to whichever list is current.
     */
    List<FavouriteProductPojo> alFavoriteproducts = new ArrayList<>();
    /**
     * Stays null until the first page returns items.
     */
    FavouriteOrganizationProductAdapter adapter = null;
    /**
     * Index of the last page requested. getData asks for page 0 and each loadMoreProducts call
     * pre-increments it, so the first scroll-triggered request is page 1.
     */
    int page = 0;
    String organizationName = "";

    /**
     * Snapshots taken on each scroll event and used only by the threshold check.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Starts true so scroll events before the first page arrives cannot request a page. It is
     * cleared when the item count grows past previousTotal, or when a page request fails or is
     * skipped offline.
     */
    private boolean loading = true;
    /**
     * Item count recorded when the last pending load was seen to finish; a load counts as finished
     * only once the layout manager reports more items than this.
     */
    private int previousTotal = 0;
    /**
     * How close, in items, the first visible row may come to the end of the list before the next
     * page is requested.
     */
    private int visibleThreshold = 5;
    /**
     * Read from the orgId extra; defaults to 0 when the extra is absent, and that value is still
     * sent in requests.
     */
    Long organizationId;
    ProgressBar progressbar;
    boolean isEmpty = false;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_product_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getControls sets the action bar title, so the toolbar must be installed as the action
        // bar first.
        getControls();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checks the id of clicked item
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();  // finish activity
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void getControls() {
        // Runs before anything is fetched so paging starts from page 0 with loading true.
        resetValues();

        organizationId = getIntent().getLongExtra("orgId", 0L);
        organizationName = getIntent().getStringExtra("orgName");
        getSupportActionBar().setTitle(organizationName);

        rvFavouriteProducts = (RecyclerView) findViewById(R.id.rvFavouriteProducts);
        mLayoutManager = new LinearLayoutManager(FavouriteProductListActivity.this, LinearLayoutManager.VERTICAL, false);
        rvFavouriteProducts.setHasFixedSize(true);
        rvFavouriteProducts.setLayoutManager(mLayoutManager);

        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        // Hidden until a later page is fetched; the first page uses a progress dialog instead.
        progressbar.setVisibility(View.INVISIBLE);

        rvFavouriteProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = rvFavouriteProducts.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                // An item count above the last recorded total means the pending page has arrived;
                // recording the new total re-arms the threshold check.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: with 20 items, 6 children on screen and the first visible at position
                // 9, 20 - 6 = 14 is at most 9 + 5 = 14, so the next page is requested.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // Set before the request so further scroll events do not queue duplicate page
                    // requests; a skipped or failed request clears it again. If a page adds no
                    // items, the count never exceeds previousTotal and no more pages are requested.
                    loading = true;
                    // End has been reached
                    FavouriteProductListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Connectivity is checked again on the UI thread; when offline,
                            // loading is cleared so a later scroll can try again.
                            if (ConstantsMethods.isConnected(FavouriteProductListActivity.this)) {
                                loadMoreProducts();
                            } else {
                                loading = false;
                            }
                        }
                    });
                }
            }
        });
        // Page 0 is fetched only when online; otherwise the list stays empty and loading stays
        // true.
        if (ConstantsMethods.isConnected(FavouriteProductListActivity.this)) {
            getData();
        }
    }

    //loading data at the end of recyclerview
    private void loadMoreProducts() {
        if (!ConstantsMethods.isConnectedWithoutMessage(this)) {
        } else {
            // The bar shows while the page is fetched and is hidden when a reply or error arrives.
            progressbar.setVisibility(View.VISIBLE);
            try {
                // ++page raises the field before the call, so it already names the requested page.
                // The network work runs on a new thread, and results are delivered on the main
                // thread, where views are touched.
                ApplicationController.retrofit.create(FavouriteApi.class).getFavouriteProductsByOrganizationId(organizationId, "detail", Constants.DEFAULT_LAZY_LOADING_SIZE, ++page)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<FavouriteProductsGetPojo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Kept so onDestroy can dispose the request.
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(FavouriteProductsGetPojo favouriteProductsGetPojo) {
                                progressbar.setVisibility(View.INVISIBLE);
                                if (favouriteProductsGetPojo != null && favouriteProductsGetPojo.getEmbedded().getFavouriteProducts().size() > 0) {
                                    alFavoriteproducts.addAll(favouriteProductsGetPojo.getEmbedded().getFavouriteProducts());
                                    adapter.notifyDataSetChanged();
                                    // Example: 20 items plus a page of 10 gives the title "(30) "
                                    // followed by the organization name.
                                    getSupportActionBar().setTitle("(" + alFavoriteproducts.size() + ") " + organizationName);
                                } else {
                                    // The not-found dialog finishes the activity, so it appears
                                    // only when nothing at all has been loaded.
                                    if (alFavoriteproducts != null && alFavoriteproducts.size() == 0) {
                                        showError("Not found", "Favourite organization data not found", SweetAlertDialog.ERROR_TYPE);
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressbar.setVisibility(View.INVISIBLE);
                                // The page is asked for again on the next scroll.
                                loading = false;
                                // Example: a failed request for page 3 sets page back to 2, so the
                                // next ++page asks for page 3 again.
                                page--;
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception e) {
                progressbar.setVisibility(View.INVISIBLE);
            } finally {
            }
        }
    }

    /**
     * Fetches page 0 behind a cancelable progress dialog and builds the adapter from the result.
     */
    public void getData() {
        if (ConstantsMethods.isConnected(FavouriteProductListActivity.this)) {
            try {
                ConstantsMethods.showProgessDialogWithCancelable(this, "Loading favourite proudcts...");
                ApplicationController.retrofit.create(FavouriteApi.class).getFavouriteProductsByOrganizationId(organizationId, "detail", Constants.DEFAULT_LAZY_LOADING_SIZE, page)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<FavouriteProductsGetPojo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(FavouriteProductsGetPojo favouriteProductsGetPojo) {
                                ConstantsMethods.cancleProgessDialog();
                                if (favouriteProductsGetPojo != null && favouriteProductsGetPojo.getEmbedded().getFavouriteProducts().size() > 0) {

                                    // A fresh list and a new adapter are created, so a repeated
                                    // call replaces the contents rather than appending;
                                    // loadMoreProducts then appends to this new list.
                                    alFavoriteproducts = new ArrayList<>();
                                    alFavoriteproducts.addAll(favouriteProductsGetPojo.getEmbedded().getFavouriteProducts());
                                    adapter = new FavouriteOrganizationProductAdapter(alFavoriteproducts, FavouriteProductListActivity.this);
                                    rvFavouriteProducts.setAdapter(adapter);

                                    getSupportActionBar().setTitle("(" + alFavoriteproducts.size() + ") " + organizationName);
                                } else if (alFavoriteproducts != null && alFavoriteproducts.size() == 0) {
                                    showError("Not found", "Favourite products data not found", SweetAlertDialog.ERROR_TYPE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ConstantsMethods.cancleProgessDialog();
                                // Every failure ends in the same dialog. An HTTP error passes the
                                // cast, while any other error throws ClassCastException, which is
                                // caught.
                                try {
                                    HttpException httpException = (HttpException) e;
                                    if (httpException != null) {
                                        showError("Not found", "Favourite products data not found", SweetAlertDialog.ERROR_TYPE);
                                    }
                                } catch (Exception e1) {
                                    showError("Not found", "Favourite products data not found", SweetAlertDialog.ERROR_TYPE);
                                }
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
    protected void onDestroy() {
        super.onDestroy();
        // Disposing pending requests stops their callbacks from touching this activity's views
        // after it is destroyed.
        disposables.clear();
    }

    /**
     * Sets the title to the given count, e.g. "(4) " before the name. At zero it returns result
     * code 900 with an empty intent and closes the screen.
     */
    public void updateToolbar(int count) {
        getSupportActionBar().setTitle("(" + count + ") " + organizationName);
        if (count == 0) {
            Intent returnIntent = new Intent();
            setResult(900, returnIntent);
            finish();
        }
    }

    /**
     * Confirming the dialog also finishes the activity; because it is not cancelable, the back key
     * and outside taps do not close it.
     */
    private void showError(String title, String message, int type) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(FavouriteProductListActivity.this, type);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.show();
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                FavouriteProductListActivity.this.finish();
            }
        });
    }

    /**
     * Same dialog as showError, but confirming only dismisses it and the activity stays open.
     */
    private void showErrorWithoutFinish(String title, String message, int type) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(FavouriteProductListActivity.this, type);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setContentText(message);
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
     * Restores the paging fields to their start values: page 0, loading true, all counts 0 and a
     * threshold of 5. The current list is cleared in place.
     */
    public void resetValues() {
        alFavoriteproducts.clear();
        page = 0;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
        loading = true;
        previousTotal = 0;
        visibleThreshold = 5;

    }
}
