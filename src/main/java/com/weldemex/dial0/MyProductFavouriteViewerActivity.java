/*
 * Shows one favourite product fetched by id from the server: an image pager with a dot indicator,
 * the product name, and one title/value row per control entry. onCreate sets the layout, and
 * getControls binds the views and starts getData only if the connectivity check passes; otherwise
 * the activity closes. getData subscribes to a single-item request on a new thread and handles the
 * result on the main thread. The subscription is kept in the CompositeDisposable that onDestroy
 * clears. On failure, the HTTP error body is parsed into a ResponsePojo and mapped to an alert
 * through showError.
 */
package com.weldemex.dial0;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.weldemex.dial0.api.ProductApi;
import com.weldemex.dial0.constants.ConstantsErrorCodes;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.ProductPojo;
import com.weldemex.dial0.pojo.ResponsePojo;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;

import org.apache.commons.lang3.text.WordUtils;

import retrofit2.HttpException;

public class MyProductFavouriteViewerActivity extends AppCompatActivity implements View.OnClickListener {


    DotsIndicator dotsIndicator;
    ViewPager pagerImages;
    PagerAdapter pagerImagesAdapter;
    ImageButton cancelButton;

    TextView tvProductName;
    ImageView imgProduct;
    LinearLayout llData;
    /**
     * Holds the request subscription so onDestroy can drop it; clear() disposes what it holds but
     * leaves the container usable.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info);
        // getControls both binds views and triggers the load, so it must follow setContentView or
        // findViewById returns null.
        getControls();
    }

    /**
     * Binds every view the response handler writes to before getData runs, so the callback never
     * sees an unset field.
     */
    private void getControls() {

        pagerImages = (ViewPager) findViewById(R.id.pagerImages);
        cancelButton = (ImageButton) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        imgProduct = (ImageView) findViewById(R.id.imgProduct);
        tvProductName = (TextView) findViewById(R.id.tvProductName);
        dotsIndicator = (DotsIndicator) findViewById(R.id.dots_indicator);
        llData = (LinearLayout) findViewById(R.id.llData);
        if (ConstantsMethods.isConnected(MyProductFavouriteViewerActivity.this)) {
            getData();
        } else {
            finish();
        }
    }

    /**
     * The second connectivity check uses isConnectedWithoutMessage; on false the activity closes
     * without the request.
     */
    private void getData() {
        if (ConstantsMethods.isConnectedWithoutMessage(MyProductFavouriteViewerActivity.this)) {
            final String productId = getIntent().getStringExtra("productId");
            // A missing or empty "productId" extra skips the request entirely, leaving the screen
            // empty with no progress dialog.
            if (productId != null && productId.length() > 0) {
                try {
                    ConstantsMethods.showProgessDialogWithCancelable(MyProductFavouriteViewerActivity.this, "Loading product...");
                    // The request passes the id and the fixed value "detail";
                    // subscribeOn(newThread) starts a fresh thread per call, and
                    // observeOn(mainThread) lets the callbacks touch views.
                    ApplicationController.retrofit.create(ProductApi.class).getMyFavouriteProductViewList(productId, "detail").subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SingleObserver<ProductPojo>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Registering the Disposable lets onDestroy's clear stop a
                                    // pending result from updating views of a finished activity.
                                    disposables.add(d);
                                }

                                @Override
                                public void onSuccess(ProductPojo productPojo) {
                                    // The progress dialog is closed before any check, so it goes
                                    // away even when productPojo is null.
                                    ConstantsMethods.cancleProgessDialog();
                                    if (productPojo != null) {
                                        if (productPojo.getControls() != null && productPojo.getControls().size() > 0) {
                                            // Each control becomes one inflated row appended to
                                            // llData in list order; existing rows are not removed
                                            // first.
                                            for (int i = 0; i < productPojo.getControls().size(); i++) {
                                                LayoutInflater layoutInflater = getLayoutInflater();
                                                // With a null parent, the row root's layout_
                                                // attributes are dropped and addView gives it the
                                                // LinearLayout's default params.
                                                View view = layoutInflater.inflate(R.layout.layout_controls, null, false);
                                                TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                                                TextView tvValue = (TextView) view.findViewById(R.id.tvValue);
                                                // WordUtils.capitalize upper-cases the first letter
                                                // of each whitespace-separated word, so "max power"
                                                // shows as "Max Power".
                                                tvTitle.setText(WordUtils.capitalize(productPojo.getControls().get(i).getName()));
                                                // String.valueOf turns the value into text; for a
                                                // null object reference it gives the text "null".
                                                tvValue.setText(String.valueOf(productPojo.getControls().get(i).getValue()));
                                                llData.addView(view);
                                            }
                                        }
                                        // A null image list gives the pager no pages.
                                        pagerImagesAdapter = new ImagesSlidePagerAdapter(productPojo);
                                        pagerImages.setAdapter(pagerImagesAdapter);
                                        // The name is set only when non-empty, otherwise the
                                        // layout's default text stays.
                                        if (productPojo.getName() != null && productPojo.getName().length() > 0) {
                                            tvProductName.setText(productPojo.getName());
                                        }
                                        // Attached after setAdapter, so the indicator binds to a
                                        // pager that already has its pages.
                                        dotsIndicator.setViewPager(pagerImages);

                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ConstantsMethods.cancleProgessDialog();

                                    try {
                                        // Only an HttpException carries an error body; any other
                                        // Throwable fails this cast, and a missing body or bad
                                        // JSON also throws, all landing in the generic "Error"
                                        // alert below.
                                        String errorMessage = ((HttpException) e).response().errorBody().string();
                                        Gson gson = new Gson();
                                        ResponsePojo responsePojo = gson.fromJson(errorMessage, ResponsePojo.class);
                                        if (responsePojo != null) {
                                            // Status 401 is split by response code, while 403 and
                                            // 500 get fixed alerts; any other status, or a 401
                                            // with another code, shows no alert. Example: status
                                            // 401 with EMAIL_NOT_VERIFIED shows "User not
                                            // verified".
                                            if (responsePojo.getStatus() == 401 && responsePojo.getResponseCode() == ConstantsErrorCodes.INVALID_USERNAME_PASSWORD) {
                                                showError("Unauthorized",
                                                        "Please check email and password.");
                                            } else if (responsePojo.getStatus() == 401 && responsePojo.getResponseCode() == ConstantsErrorCodes.EMAIL_NOT_VERIFIED) {
                                                showError("User not verified",
                                                        "Please verify through email and try again.");
                                            } else if (responsePojo.getStatus() == 403) {
                                                showError("Not access",
                                                        "Please try again or contact admin.");

                                            } else if (responsePojo.getStatus() == 500) {
                                                showError("Intermal server error",
                                                        "Something went wrong please try later.");

                                            }
                                        }
                                    } catch (Exception ex) {
                                        showError("Error",
                                                "Something went wrong please try later.");

                                    } finally {
                                        ConstantsMethods.cancleProgessDialog();
                                    }
                                }
                            });
                } catch (Exception e) {
                }
            }
        } else {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        // The activity is the shared click listener, so the id check picks out the cancel button.
        if (v.getId() == R.id.cancelButton) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes the pending request before the views are torn down.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * One page per image URL: each page is a freshly inflated image_viewpager view, added to the
     * container and returned as its own key object.
     */
    public class ImagesSlidePagerAdapter extends PagerAdapter {
        ProductPojo productPojo;

        public ImagesSlidePagerAdapter(ProductPojo productPojo) {
            this.productPojo = productPojo;
        }

        @Override
        public int getCount() {
            return productPojo.getImgUrls() != null ? productPojo.getImgUrls().size() : 0;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key; the cast
            // needs the image_viewpager root to be a LinearLayout, or it throws
            // ClassCastException.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = getLayoutInflater();

            // attachToRoot is false because the view is added explicitly below; ViewPager expects
            // instantiateItem to add its page.
            View itemView = inflater.inflate(R.layout.image_viewpager, container,
                    false);
            // Locate the ImageView in the page layout
            ImageView imageView = (ImageView) itemView.findViewById(R.id.product_image);
            if (productPojo.getImgUrls() != null && productPojo.getImgUrls().size() > 0) {
                if (ConstantsMethods.isConnectedWithoutMessage(MyProductFavouriteViewerActivity.this)) {
                    // Loads the URL at this page's position with both memory and disk caching off,
                    // so each rebind downloads again; offline, the ImageView keeps whatever the
                    // layout set.
                    Glide.with(MyProductFavouriteViewerActivity.this).load(productPojo.getImgUrls().get(position)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);

                }

            }
            // A tap opens PhotoViewActivity with the whole URL list and the tapped index.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (productPojo.getImgUrls() != null && productPojo.getImgUrls().size() > 0) {
                        if (ConstantsMethods.isConnectedWithoutMessage(MyProductFavouriteViewerActivity.this)) {

                            Intent intent = new Intent(MyProductFavouriteViewerActivity.this, PhotoViewActivity.class);
                            // The cast needs the returned list's class to implement Serializable,
                            // or it throws ClassCastException.
                            intent.putExtra("imgUrls", (Serializable) productPojo.getImgUrls());
                            // position is captured per page, so each page opens the viewer at its
                            // own index.
                            intent.putExtra("imagePosition", position);
                            startActivity(intent);

                        }

                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(MyProductFavouriteViewerActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("No Image");
                        pDialog.setContentText("No Image Found !");
                        pDialog.show();
                    }

                }
            });

            // Add the page view to the ViewPager
            container.addView(itemView);
            // The returned view becomes the key passed to isViewFromObject and destroyItem.
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the page view from the ViewPager
            container.removeView((LinearLayout) object);

        }

    }

    /**
     * The alert is non-cancelable, so back or outside taps do not close it; only the confirm
     * button does, animating it away.
     */
    private void showError(String title, String message) {
        SweetAlertDialog pDialog = new SweetAlertDialog(MyProductFavouriteViewerActivity.this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(title);
        pDialog.setContentText(message);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }
        });
    }

}
