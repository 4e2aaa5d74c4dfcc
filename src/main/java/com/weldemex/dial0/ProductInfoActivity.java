/*
 * Shows the details of one product fetched from the server. On creation it binds its views; if a
 * connection is available it requests the product by the ids passed in the intent, otherwise it
 * closes. The request runs on a background thread and its result arrives on the main thread, where
 * each name/value control becomes a row in llData, the image URLs feed a swipeable pager with a
 * dots indicator, and the name fills the title. A failed request has its error body mapped to an
 * alert dialog. The subscription is kept in a CompositeDisposable that onDestroy clears, so no
 * callback touches views after the activity is gone.
 */
package com.weldemex.dial0;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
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

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.text.WordUtils;

import retrofit2.HttpException;

public class ProductInfoActivity extends AppCompatActivity implements View.OnClickListener {

    ViewPager pagerImages;
    PagerAdapter pagerImagesAdapter;
    ImageButton cancelButton;
    ImageView imgProduct;
    TextView tvProductName;
    DotsIndicator dotsIndicator;
    LinearLayout llData;
    /**
     * Holds the product request's subscription so onDestroy can dispose it; disposal stops
     * onSuccess or onError from running against a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info);
        getControls();

    }

    /**
     * Binds every view before getData runs, since the success callback writes into llData,
     * pagerImages, tvProductName and dotsIndicator; without a connection the screen finishes
     * instead of showing empty views.
     */
    private void getControls() {

        pagerImages = (ViewPager) findViewById(R.id.pagerImages);
        cancelButton = (ImageButton) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        imgProduct = (ImageView) findViewById(R.id.imgProduct);
        tvProductName = (TextView) findViewById(R.id.tvProductName);
        dotsIndicator = (DotsIndicator) findViewById(R.id.dots_indicator);
        llData = (LinearLayout) findViewById(R.id.llData);

        if (ConstantsMethods.isConnected(ProductInfoActivity.this)) {
            getData();
        } else {
            finish();
        }
    }

    private void getData() {
        if (ConstantsMethods.isConnectedWithoutMessage(ProductInfoActivity.this)) {
            String id = getIntent().getStringExtra("id");
            // NumberUtils.toLong returns 0 for a missing or non-numeric extra rather than
            // throwing, so "42" gives 42, while null or "abc" gives 0 and the request is still
            // made with that value.
            long orgId =  NumberUtils.toLong(getIntent().getStringExtra("orgId"));
            try {
                ConstantsMethods.showProgessDialogWithCancelable(ProductInfoActivity.this, "Loading proudct...");

                // Builds the ProductApi from the shared Retrofit instance and asks for the product
                // with the "detail" argument; the call itself only runs once it is subscribed
                // below.
                ProductApi apiService = ApplicationController.retrofit.create(ProductApi.class);
                Single<ProductPojo> productPojoSingle = apiService.getProductById(orgId, id, "detail");

                // The network call runs on a new thread, and observeOn moves the callbacks to the
                // main thread because they change views and dialogs.
                productPojoSingle.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<ProductPojo>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onSuccess(ProductPojo productPojo) {
                                ConstantsMethods.cancleProgessDialog();

                                if (productPojo != null) {
                                    // Adds one inflated row per control, with the title
                                    // capitalised word by word ("max power" becomes "Max Power")
                                    // and the value turned to text with String.valueOf; a null or
                                    // empty controls list adds no rows.
                                    if(null!=productPojo.getControls() && productPojo.getControls().size()>0) {
                                        for(int i=0;i<productPojo.getControls().size();i++) {
                                            View rowView = getLayoutInflater().inflate(R.layout.layout_controls, null, false);
                                            TextView tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
                                            TextView tvValue = (TextView) rowView.findViewById(R.id.tvValue);
                                            tvTitle.setText(WordUtils.capitalize(productPojo.getControls().get(i).getName()));
                                            tvValue.setText(String.valueOf(productPojo.getControls().get(i).getValue()));
                                            llData.addView(rowView);
                                        }
                                    }
                                    // The adapter is set on the pager before
                                    // dotsIndicator.setViewPager because the indicator reads its
                                    // page count from the pager's adapter.
                                    pagerImagesAdapter = new ImagesSlidePagerAdapter(productPojo);
                                    pagerImages.setAdapter(pagerImagesAdapter);
                                    // A null or empty name leaves whatever text the layout gave
                                    // tvProductName.
                                    if(null!=productPojo.getName() && productPojo.getName().length()>0)
                                        tvProductName.setText(productPojo.getName());

                                    dotsIndicator.setViewPager(pagerImages);
                                }
                            }

                            // Only HTTP failures carry a body to parse: any other Throwable fails
                            // the HttpException cast, and a missing error body or unparsable JSON
                            // also throws, so all of these fall through to the generic alert in
                            // the catch.
                            @Override
                            public void onError(Throwable e) {
                                ConstantsMethods.cancleProgessDialog();
                                String responseMsg = "";
                                try {
                                    responseMsg = ((HttpException) e).response().errorBody().string();
                                    ResponsePojo responsePojo = new Gson().fromJson(responseMsg, ResponsePojo.class);

                                    if (responsePojo != null) {
                                        // Maps the parsed status and response code to a message:
                                        // 401 is split by the two error codes, 403 and 500 have
                                        // their own text, and any other combination shows no
                                        // dialog at all.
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
                                } catch (Exception e2) {
                                    showError("Error", "Something went wrong please try later.");
                                } finally {
                                    ConstantsMethods.cancleProgessDialog();
                                }
                            }
                        });
            } catch (Exception e) {

            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancelButton) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    /**
     * One page per image URL; a null image list gives no pages.
     */
    public class ImagesSlidePagerAdapter extends PagerAdapter {

        /**
         * The product whose image URL list gives the pages; getCount, instantiateItem and the
         * click handler all read the list from it each time.
         */
        ProductPojo productPojo;

        public ImagesSlidePagerAdapter(ProductPojo productPojo) {
            this.productPojo = productPojo;
        }

        @Override
        public int getCount() {
            return productPojo.getImgUrls() != null ? productPojo.getImgUrls().size() : 0;
        }

        /**
         * The cast requires the root of image_viewpager to be a LinearLayout, since
         * instantiateItem returns that root as the page key; destroyItem relies on the same cast.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflates with attachToRoot false and adds the view to the container explicitly
            // below, which is how ViewPager expects pages to be attached.
            View itemView = getLayoutInflater().inflate(R.layout.image_viewpager, container, false);

            final ImageView imageView = (ImageView) itemView.findViewById(R.id.product_image);

                if (productPojo.getImgUrls() != null && productPojo.getImgUrls().size()>0) {
                    if (ConstantsMethods.isConnectedWithoutMessage(ProductInfoActivity.this)) {
                        // Both caches are turned off, so each time a page is instantiated again
                        // after being destroyed its image is downloaded anew; with no connection
                        // the ImageView keeps whatever the layout gives it.
                        Glide.with(ProductInfoActivity.this)
                                .load(productPojo.getImgUrls().get(position))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imageView);
                    }
                }

            // Tapping an image opens PhotoViewActivity with the whole URL list and this page's
            // position, so the viewer can start on the tapped image.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (productPojo.getImgUrls()!=null && productPojo.getImgUrls().size()>0) {
                        if (ConstantsMethods.isConnectedWithoutMessage(ProductInfoActivity.this)) {
                            Intent intent = new Intent(ProductInfoActivity.this, PhotoViewActivity.class);
                            intent.putExtra("imgUrls", (Serializable) productPojo.getImgUrls());
                            intent.putExtra("imagePosition", position);
                            startActivity(intent);
                        }
                    } else {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(ProductInfoActivity.this,SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText("No Image");
                        sweetAlertDialog.setContentText("No Image Found !");
                        sweetAlertDialog.show();
                    }
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Shows a non-cancelable error dialog: back presses and outside touches are ignored, and only
     * the confirm button closes it, with the dismiss animation.
     */
    private void showError(String title, String message) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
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
}
