/*
 * Shows one product as a page inside a ViewPager: a swipeable strip of product images with a dots
 * indicator, the product name, a list of name/value rows built from the product's controls, and a
 * favourite star that talks to the server. The product and organization id come from the fragment
 * arguments, so onCreateView reads them before anything uses productPojo. Taps on the data and
 * slide areas go to the host ProductViewActivity's touch method, and the cancel button finishes
 * that activity. Favourite state lives in isFavourite and favouriteId: favouritePost fills them
 * from a 201 reply, deleteFavourite clears them on a 204 reply, and the star icon is switched with
 * them.
 */
package com.weldemex.dial0.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weldemex.dial0.PhotoViewActivity;
import com.weldemex.dial0.ProductViewActivity;
import com.weldemex.dial0.R;
import com.weldemex.dial0.api.FavouriteApi;
import com.weldemex.dial0.constants.ConstantsErrorCodes;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.interfaces.Communicator;
import com.weldemex.dial0.pojo.ProductPojo;
import com.weldemex.dial0.pojo.ResponsePojo;
import com.weldemex.dial0.pojojson.FavouriteProductPostjsonPojo;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;

import org.apache.commons.lang3.text.WordUtils;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One onClick, switching on view id, serves every view that onCreateView registers with this
 * fragment as its listener.
 */
public class ProductViewFragment extends Fragment implements View.OnClickListener
{
    ProductPojo productPojo;
    ImageView imgProduct, imgFavorite;
    TextView tvProductName;
    ImageButton cancelButton;
    LinearLayout llData,llSlideClickLayout;
    ViewPager pagerImages;
    PagerAdapter pagerImagesAdapter;
    ViewPager pager;
    /**
     * Starts false in every new fragment, matching the empty star set in onCreateView; only a body
     * status of 201 in favouritePost sets it true.
     */
    boolean isFavourite=false;
    /**
     * Read from the "orgId" argument, where getLong gives 0 if the key is absent; it is the
     * organization passed to postOrganizationFavouriteProduct.
     */
    long orgId=0;

    DotsIndicator dotsIndicator;
    RelativeLayout rlSlideClickLayout;
    /**
     * Holds the id the server returned for the favourite; an empty string means no id is known,
     * and onClick will not call deleteFavourite while it is empty.
     */
    String favouriteId="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast assumes the fragment is placed inside a ViewPager, which passes itself as the
        // container.
        pager = (ViewPager) container;

        // attachToRoot is false because the pager attaches the returned view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_product_list_slide, container, false);

        // Precondition: the arguments must exist and hold a Serializable ProductPojo under
        // "productPojo", since later steps dereference it without checks.
        productPojo = (ProductPojo) this.getArguments().getSerializable("productPojo");
        orgId = this.getArguments().getLong("orgId");
        cancelButton = (ImageButton) rootView.findViewById(R.id.cancelButton);
        imgFavorite = (ImageView)rootView.findViewById(R.id.imgFavorite);
        imgFavorite.setOnClickListener(this);
        imgFavorite.setImageResource(R.drawable.favorite_empty);
        cancelButton.setOnClickListener(this);
        imgProduct = (ImageView) rootView.findViewById(R.id.imgProduct);
        tvProductName = (TextView) rootView.findViewById(R.id.tvProductName);
        pagerImages = (ViewPager) rootView.findViewById(R.id.pagerImages);

        // Pages come from productPojo.getImgUrls(); the adapter is attached before the dots
        // indicator is bound to the same pager below.
        pagerImagesAdapter = new ImagesSlidePagerAdapter(inflater);
        pagerImages.setAdapter(pagerImagesAdapter);

        dotsIndicator = (DotsIndicator) rootView.findViewById(R.id.dots_indicator);

        dotsIndicator.setViewPager(pagerImages);

        tvProductName.setText(productPojo.getName());
        rlSlideClickLayout = (RelativeLayout) rootView.findViewById(R.id.rlSlideClickLayout);
        llSlideClickLayout = (LinearLayout) rootView.findViewById(R.id.llSlideClickLayout);
        llSlideClickLayout.setOnClickListener(this);
        llData = (LinearLayout) rootView.findViewById(R.id.llData);
        llData.setOnClickListener(this);
        rlSlideClickLayout.setOnClickListener(this);
        // Runs after llData is looked up, because getData appends its rows into llData.
        getData(inflater, container);

        return rootView;
    }

    /**
     * Appends one inflated layout_controls row to llData per control, in list order; a null or
     * empty control list adds nothing. Titles go through WordUtils.capitalize, which upper-cases
     * the first letter of each whitespace-separated word, so "max speed" shows as "Max Speed".
     */
    private void getData(LayoutInflater inflater, ViewGroup container)
    {
        if(productPojo.getControls()!=null&&productPojo.getControls().size()>0)
        {

            for(int i=0;i<productPojo.getControls().size();i++)
            {
                ViewGroup controlsView = (ViewGroup) inflater.inflate(R.layout.layout_controls, container, false);

                TextView tvTitle = (TextView) controlsView.findViewById(R.id.tvTitle);
                TextView tvValue = (TextView) controlsView.findViewById(R.id.tvValue);

                tvTitle.setText(WordUtils.capitalize(productPojo.getControls().get(i).getName()));

                if(URLUtil.isValidUrl(String.valueOf(productPojo.getControls().get(i).getValue()).trim()))
                {
                    tvValue.setText(Html.fromHtml("<u>Click Here</u>"));
                    tvValue.setTextColor(ContextCompat.getColor(getContext(),R.color.link));
                    // The listener is an anonymous class, so it needs a final copy of the loop
                    // index rather than i, which keeps changing.
                    final int index =i;
                    tvValue.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            try
                            {
                                // ACTION_VIEW lets the system choose an app for the URI; if none
                                // can handle it, startActivity throws ActivityNotFoundException,
                                // which the catch turns into a toast.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(productPojo.getControls().get(index).getValue().toString()));
                                getContext().startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                Toast.makeText(getContext(),"Unable To Open Link",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
                else
                {
                    tvValue.setText(String.valueOf(productPojo.getControls().get(i).getValue()));
                }

                llData.addView(controlsView);
            }
        }

    }

    @Override
    public void onClick(View view) {

        // Three layout ids forward to the host's touch method, so each of those areas reacts the
        // same way to a tap.
        switch (view.getId())
        {

            // The cast requires the host activity to be a ProductViewActivity.
            case R.id.llData:
                ((ProductViewActivity)getActivity()).touch();
                break;
            case R.id.cancelButton:
                getActivity().finish();
                break;
            case R.id.llSlideClickLayout:
                ((ProductViewActivity)getActivity()).touch();
                break;
            case R.id.rlSlideClickLayout:
                ((ProductViewActivity)getActivity()).touch();
                break;
            // Taps toggle the favourite: a known favourite with an id is deleted, anything else is
            // posted. Both called methods check connectivity again before sending.
            case R.id.imgFavorite:
                    if(isFavourite)
                    {
                        if(favouriteId.length()>0&&ConstantsMethods.isConnected(getContext()))
                        {
                            deleteFavourite(favouriteId);
                        }
                    }
                    else
                    {
                        if(ConstantsMethods.isConnected(getContext()))
                        {
                            favouritePost();
                        }
                    }
                break;

        }

    }

    /**
     * Shows a cancelable progress dialog, builds FavouriteApi from the shared Retrofit in
     * ApplicationController and sends the delete. The reply type Response<Void> exposes the HTTP
     * code of a reply with no body, and only 204 clears the favourite. The parameter shadows the
     * field of the same name.
     */
    private void deleteFavourite(String favouriteId)
    {
        if(ConstantsMethods.isConnected(getActivity()))
        {
            ConstantsMethods.showProgessDialogWithCancelable(getContext(),"Please wait.");
            try
            {
                Retrofit retrofit = ApplicationController.retrofit ;

                FavouriteApi favouriteApi=retrofit.create(FavouriteApi.class);
                // The request runs on a new thread and its callbacks are delivered on the main
                // thread, so the views can be updated inside them.
                favouriteApi.deleteFavouriteProduct(favouriteId).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<Void>>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(Response<Void> response)
                    {
                        // Any other success code leaves the state and icon as they were; the
                        // progress dialog is then closed in onComplete.
                        if(response.code() == 204) {
                            isFavourite = false;
                            // The explicit outer this is needed because the method parameter
                            // favouriteId hides the field.
                            ProductViewFragment.this.favouriteId ="";
                            imgFavorite.setImageResource(R.drawable.favorite_empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        ConstantsMethods.cancleProgessDialog();
                        try
                        {
                            // Only a Retrofit HttpException carries an error body. Any other
                            // throwable, such as a network IOException, fails this cast, and the
                            // catch below shows the generic "Error" dialog. The body is parsed
                            // into ResponsePojo; Gson returns null for an empty body, and then no
                            // dialog appears.
                            String message = ((HttpException) e).response().errorBody().string();
                            Gson gson=new Gson();
                            ResponsePojo response=gson.fromJson(message,ResponsePojo.class);
                            if(response!=null)
                            {
                                // Both 401 cases are told apart by the body's responseCode and are
                                // checked before the plain status branches; any status not listed
                                // gets the generic failure dialog.
                                if(response.getStatus()==401&&response.getResponseCode()==ConstantsErrorCodes.INVALID_USERNAME_PASSWORD)
                                {
                                    showError("Unauthorized","Please check email and password.");

                                }
                                else if(response.getStatus()==401&&response.getResponseCode()==ConstantsErrorCodes.EMAIL_NOT_VERIFIED)
                                {
                                    showError("User not verified","Please verify through email and try again.");
                                }
                                else if(response.getStatus()==403)
                                {
                                    showError("Not access","Please try again or contact admin.");
                                }
                                else if(response.getStatus()==500)
                                {
                                    showError("Intermal server error","Something went wrong please try later.");
                                }
                                else
                                {
                                    showError("Failed","Not added in Favourites.");
                                }
                            }
                        }
                        catch (Exception e1)
                        {
                            showError("Error","Something went wrong please try later.");
                        }
                        finally
                        {
                            ConstantsMethods.cancleProgessDialog();
                            // After any delete error the filled star is shown again; isFavourite
                            // and favouriteId are not changed, so the next tap tries the delete
                            // again.
                            imgFavorite.setImageResource(R.drawable.favorite_filled);
                        }
                    }

                    @Override
                    public void onComplete() {
                        ConstantsMethods.cancleProgessDialog();
                    }
                });

            }
            catch (Exception e)
            {
                // Catches failures thrown while building or subscribing to the request, before any
                // callback runs.
                ConstantsMethods.cancleProgessDialog();
                showError("Failed","Not reomved from Favourites.");
                imgFavorite.setImageResource(R.drawable.favorite_filled);
            }
        }

    }

    /**
     * Posts the current product as a favourite of organization orgId. The request body starts as a
     * POJO and is sent as a Gson JsonObject tree. The call yields a Single, so exactly one of
     * onSuccess or onError runs, and each closes the progress dialog.
     */
    private void favouritePost()
    {
        if(ConstantsMethods.isConnected(getContext()))
        {
            ConstantsMethods.showProgessDialogWithCancelable(getContext(),"Please wait.");
            try
            {
                // The product id is the only value put into the request body.
                FavouriteProductPostjsonPojo favouritePojo=new FavouriteProductPostjsonPojo(productPojo.getId());
                Gson gson=new Gson();
                // Serialize the request body into a JSON tree
                JsonElement favouriteJsonElement=gson.toJsonTree(favouritePojo);


                // The downcast to JsonObject is only a cast but not a parsing or serialization
                JsonObject favouriteJsonObject = favouriteJsonElement.getAsJsonObject();

                Retrofit retrofit = ApplicationController.retrofit ;



                FavouriteApi favouriteApi=retrofit.create(FavouriteApi.class);
                favouriteApi.postOrganizationFavouriteProduct(orgId,favouriteJsonObject).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<ResponsePojo>() {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        ConstantsMethods.cancleProgessDialog();
                        try
                        {
                            String message = ((HttpException) e).response().errorBody().string();
                            Gson gson=new Gson();
                            ResponsePojo response=gson.fromJson(message,ResponsePojo.class);
                            if(response!=null)
                            {
                                if(response.getStatus()==401&&response.getResponseCode()==ConstantsErrorCodes.INVALID_USERNAME_PASSWORD)
                                {
                                    showError("Unauthorized","Please check email and password.");

                                }
                                else if(response.getStatus()==401&&response.getResponseCode()==ConstantsErrorCodes.EMAIL_NOT_VERIFIED)
                                {
                                    showError("User not verified","Please verify through email and try again.");
                                }
                                else if(response.getStatus()==403)
                                {
                                    showError("Not access","Please try again or contact admin.");
                                }
                                else if(response.getStatus()==500)
                                {
                                    showError("Intermal server error","Something went wrong please try later.");
                                }
                                else
                                {
                                    showError("Failed","Not added in Favourites.");
                                }
                            }
                        }
                        catch (Exception e1)
                        {
                            showError("Error","Something went wrong please try later.");
                        }
                        finally
                        {
                            // On any post error, whichever branch above ran, the state returns to
                            // not favourite with an empty star and no id.
                            favouriteId="";
                            isFavourite = false;
                            ConstantsMethods.cancleProgessDialog();
                            imgFavorite.setImageResource(R.drawable.favorite_empty);
                        }
                    }

                    @Override
                    public void onSuccess(ResponsePojo responsePojo)
                    {
                        ConstantsMethods.cancleProgessDialog();
                        // This checks the status field in the response body, not the HTTP code.
                        // Only 201 records the favourite, and the id from extras is what
                        // deleteFavourite later sends.
                        if(responsePojo.getStatus() == 201) {
                            isFavourite = true;
                            favouriteId =responsePojo.getExtras().getId();
                            imgFavorite.setImageResource(R.drawable.favorite_filled);
                        }
                    }
                });

            }
            catch (Exception e)
            {
                ConstantsMethods.cancleProgessDialog();
                showError("Failed","Not added in Favourites.");
                imgFavorite.setImageResource(R.drawable.favorite_empty);
            }
        }

    }

    /**
     * Shows a modal error dialog. Because setCancelable(false) blocks back and outside taps, only
     * the confirm button closes it. Confirming also pops the host's support fragment back stack,
     * which does nothing when that stack is empty.
     */
    private void showError(String title,String msg)
    {
        final SweetAlertDialog pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(title);
        pDialog.setContentText(msg);

        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

    }


    /**
     * Being an inner class, it reads the fragment's productPojo and getActivity directly, so its
     * pages always reflect the fragment's current product.
     */
    public class ImagesSlidePagerAdapter extends PagerAdapter {

        LayoutInflater mLayoutInflater;

        public ImagesSlidePagerAdapter(LayoutInflater layoutInflater)
        {
            this.mLayoutInflater =layoutInflater;
        }

        @Override
        public int getCount()
        {
            // A null list and an empty list both give zero pages.
            if(productPojo.getImgUrls()!=null&&productPojo.getImgUrls().size()>0)
                return productPojo.getImgUrls().size();
            else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so a page matches only
            // its own view; the cast assumes image_viewpager has a LinearLayout root.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View itemView = mLayoutInflater.inflate(R.layout.image_viewpager, container, false);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.product_image);

            if(productPojo.getImgUrls()!=null&&productPojo.getImgUrls().size()>0)
            {
                // When this check reports no connection, no load is started and the ImageView
                // keeps whatever its layout gives it.
                if(ConstantsMethods.isConnectedWithoutMessage(getActivity()))
                {
                    // A null or empty URL at this position loads the default product drawable
                    // instead.
                    if(productPojo.getImgUrls().get(position)!=null&&productPojo.getImgUrls().get(position).length()>0)
                    {
                        // With the memory cache skipped and DiskCacheStrategy.NONE, every time the
                        // pager recreates a page the image is fetched again from the network.
                        Glide.with(getActivity())
                                .load(productPojo.getImgUrls().get(position))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imageView);
                    }
                    else
                    {
                        Glide.with(getActivity())
                                .load(R.drawable.default_product_image)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imageView);

                    }

                }
            }

            else
            {
                Glide.with(getActivity())
                        .load(R.drawable.default_product_image)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            }

            // The listener reads the final position parameter, so each page opens the viewer at
            // its own index.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if(productPojo.getImgUrls()!=null&&productPojo.getImgUrls().size()>0)
                    {
                        // The host must implement Communicator; its background is paused before
                        // the viewer opens. PhotoViewActivity gets the whole URL list and the
                        // tapped index, so tapping the third page sends imagePosition 2.
                        if(ConstantsMethods.isConnectedWithoutMessage(getActivity()))
                        {
                            ((Communicator)getActivity()).pauseBackground();
                            Intent intent=new Intent(getContext(),PhotoViewActivity.class);
                            // The cast to Serializable needs the list returned by getImgUrls to be
                            // serializable, as ArrayList is.
                            intent.putExtra("imgUrls",(Serializable) productPojo.getImgUrls());
                            intent.putExtra("imagePosition",position);
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        // Unlike showError, this dialog keeps the default cancelable setting and
                        // does not touch the back stack.
                        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("No Image");
                        pDialog.setContentText("No Image Found !");
                        pDialog.show();


                    }

                }
            });


            // PagerAdapter expects instantiateItem to add the page to the container itself;
            // destroyItem removes the same view.
            container.addView(itemView);

            return itemView;

        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned as this page's key.
            container.removeView((LinearLayout) object);
        }
    }

}
