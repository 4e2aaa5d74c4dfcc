/*
 * Shows one product's details: its name, a swipeable image strip with a dot indicator, and one
 * title/value row for each of its controls. onCreateView reads the ProductPojo and orgId from the
 * arguments and stores the remote image count in NUM_PAGES. It then sets up the inner adapter,
 * which reads productPojo and NUM_PAGES from the fragment, and calls getData to fill llData with
 * rows. Tapping an image opens PhotoViewActivity at that image, or shows an error dialog when the
 * product has no local image list. The cancel button finishes the host activity.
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
import android.text.Spanned;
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
import com.weldemex.dial0.PhotoViewActivity;
import com.weldemex.dial0.R;
import com.weldemex.dial0.pojo.ControlsPojo;
import com.weldemex.dial0.pojo.ProductPojo;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.io.Serializable;

import org.apache.commons.lang3.text.WordUtils;

public class MyProductViewFragment extends Fragment implements View.OnClickListener{


    ViewPager pager;
    PagerAdapter pagerImagesAdapter;
    ViewPager pagerImages;
    DotsIndicator dotsIndicator;

    TextView tvProductName;
    RelativeLayout rlSlideClickLayout;
    LinearLayout llSlideClickLayout;
    LinearLayout llData;
    ImageButton cancelButton;

    ProductPojo productPojo;
    ImageView imgProduct;

    long orgId = 0;
    boolean   isFavourite = false;
    String favouriteId = "";

    /**
     * Number of remote image URLs; it stays 0 when getImgUrls is null or empty and is used by the
     * adapter to size its fallback page count.
     */
    int NUM_PAGES =0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the fragment's container is a ViewPager; any other parent type would throw
        // ClassCastException here.
        pager = (ViewPager) container;
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.fragment_my_product_list_slide, container, false);
        // Both arguments must be present; productPojo is read by the adapter and getData, so it
        // has to be set before either of them runs.
        productPojo = (ProductPojo)getArguments().getSerializable("productPojo");
        orgId = getArguments().getLong("orgId");

        cancelButton = (ImageButton) root.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        imgProduct = (ImageView) root.findViewById(R.id.imgProduct);
        tvProductName = (TextView)root.findViewById(R.id.tvProductName);

        if(productPojo.getImgUrls()!=null && productPojo.getImgUrls().size()>0){
            NUM_PAGES = productPojo.getImgUrls().size();
        }
        pagerImages = (ViewPager) root.findViewById(R.id.pagerImages);
        pagerImagesAdapter = new ImagesSlidePagerAdapter(inflater);
        pagerImages.setAdapter(pagerImagesAdapter);
        dotsIndicator = (DotsIndicator) root.findViewById(R.id.dots_indicator);

        // The adapter is set first so that the indicator has a page count to draw dots for.
        dotsIndicator.setViewPager(pagerImages);

        tvProductName.setText(productPojo.getName());
        rlSlideClickLayout = (RelativeLayout) root.findViewById(R.id.rlSlideClickLayout);
        llSlideClickLayout = (LinearLayout) root.findViewById(R.id.llSlideClickLayout);

        llSlideClickLayout.setOnClickListener(this);
        llData = (LinearLayout) root.findViewById(R.id.llData);
        llData.setOnClickListener(this);
        rlSlideClickLayout.setOnClickListener(this);

        // Runs after llData is found, since getData adds its rows to it.
        getData(inflater, container);
        return root;
    }


    /**
     * Pages come from the product's local image URLs when there are any; otherwise every page
     * shows the default product image.
     */
    public class ImagesSlidePagerAdapter extends PagerAdapter {

        LayoutInflater mLayoutInflater;

        public ImagesSlidePagerAdapter(LayoutInflater layoutInflater) {
            mLayoutInflater = layoutInflater;
        }

        @Override
        public int getCount() {
            // Example: 4 local URLs give 4 pages. With no local URLs and 3 remote ones, the count
            // is 3+1 = 4 placeholder pages. With no images at all, there is 1 placeholder page.
            if(productPojo.getLocalImgUrls()!=null && productPojo.getLocalImgUrls().size()>0){
                return productPojo.getLocalImgUrls().size();
            }else {

                return NUM_PAGES+1;
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Both this check and destroyItem cast to LinearLayout, so the root of image_viewpager
            // has to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View itemView = mLayoutInflater.inflate(R.layout.image_viewpager, container, false);

            ImageView productImage = (ImageView) itemView.findViewById(R.id.product_image);



            // Every branch that doesn't find a usable local URL at this position falls back to
            // default_product_image, including a null or empty entry inside a non-empty list.
            if(NUM_PAGES!=0 || productPojo.getLocalImgUrls()!=null){
                if(productPojo.getLocalImgUrls()!=null && productPojo.getLocalImgUrls().size()>0){
                    if((productPojo.getLocalImgUrls().get(position)!=null && productPojo.getLocalImgUrls().get(position).length()>0)){
                        // Memory and disk caching are both skipped, so each page reloads its image
                        // whenever the pager creates it again.
                        Glide.with(getActivity())
                                .load(productPojo.getLocalImgUrls().get(position))
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(productImage);
                    }else {
                        Glide.with(getActivity())
                                .load(R.drawable.default_product_image)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(productImage);
                    }

                }else {
                    Glide.with(getActivity())
                            .load(R.drawable.default_product_image)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(productImage);
                }


            }else {
                Glide.with(getActivity())
                        .load(R.drawable.default_product_image)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(productImage);
            }

            productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the whole local URL list together with the tapped position, so the
                    // viewer can open at the same image. Remote URLs alone are not enough to open
                    // it.
                    if(productPojo.getLocalImgUrls()!=null && productPojo.getLocalImgUrls().size()>0){

                            Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                            intent.putExtra("imgUrls",(Serializable) productPojo.getLocalImgUrls());
                            intent.putExtra("imagePosition", position);
                            startActivity(intent);

                    }else {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText("No Image");
                        sweetAlertDialog.setContentText("No Image Found !");
                        sweetAlertDialog.show();
                    }
                }
            });

            // The pager expects instantiateItem to attach the page to the container itself; the
            // returned view is the key that isViewFromObject matches.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);

        }
    }

    private void getData(LayoutInflater inflater, ViewGroup container) {

        // Adds one inflated row per control, in list order; a null or empty control list adds
        // nothing.
        if(productPojo.getControls()!=null && productPojo.getControls().size()>0){
        for(int i=0; i<productPojo.getControls().size();i++){
            // The container is passed only so the row gets layout parameters; the row is attached
            // to llData further down, not to the container.
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(
                    R.layout.layout_controls, container, false);

            TextView tvTitle = (TextView) viewGroup.findViewById(R.id.tvTitle);
            TextView tvValue = (TextView)viewGroup.findViewById(R.id.tvValue);
            // WordUtils.capitalize upper-cases the first letter of each whitespace-separated word,
            // for example "max load" becomes "Max Load".
            tvTitle.setText(WordUtils.capitalize(productPojo.getControls().get(i).getName()));
            // The value goes through String.valueOf and trim before the URL test, so a value with
            // stray spaces can still count as a link.
            if(URLUtil.isValidUrl(String.valueOf(productPojo.getControls().get(i).getValue()).trim())){
                Spanned styledText = Html.fromHtml("<u>Click Here</u>");
                tvValue.setText(styledText);
                tvValue.setTextColor(ContextCompat.getColor(getContext(), R.color.link));
                // The anonymous listener needs a final copy of the loop index to look up the same
                // control when it is clicked.
                final int finalI = i;
                tvValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // The click path uses the value's own toString without trimming. Any
                            // failure, such as no app to handle the intent, is caught and reported
                            // with a short toast.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(productPojo.getControls().get(finalI).getValue().toString()));
                            getContext().startActivity(intent);
                        }catch (Exception e){
                            Toast.makeText(getContext(),"Unable To Open Link", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else{
                // Non-link values are shown through String.valueOf, so a null value shows up as
                // the text "null".
                tvValue.setText(String.valueOf(productPojo.getControls().get(i).getValue()));
            }

            llData.addView(viewGroup);
        }

        }

    }

    @Override
    public void onClick(View view) {
        // The slide layouts and llData also send clicks here, but only cancelButton has a branch,
        // so taps on the others do nothing.
        int id = view.getId();

        if(id==R.id.cancelButton){
            getActivity().finish();
        }
    }
}
