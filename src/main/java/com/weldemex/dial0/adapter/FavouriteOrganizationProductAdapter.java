package com.weldemex.dial0.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.weldemex.dial0.FavouriteProductListActivity;
import com.weldemex.dial0.ProductInfoActivity;
import com.weldemex.dial0.R;
import com.weldemex.dial0.api.FavouriteApi;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.FavouriteProductPojo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

import retrofit2.Response;

/**
 * One organization's favourite products. The context must be FavouriteProductListActivity: its
 * "orgId" extra goes to ProductInfoActivity, and its toolbar count is updated after a delete.
 */
public class FavouriteOrganizationProductAdapter extends RecyclerView.Adapter<FavouriteOrganizationProductAdapter.ViewHolder> {

    Context context;
    List<FavouriteProductPojo> alFavouriteProducts;

    /**
     * The list is kept by reference, so deletions here also change the caller's list.
     */
    public FavouriteOrganizationProductAdapter(List<FavouriteProductPojo> alFavouriteProducts, Context context) {
        this.alFavouriteProducts = alFavouriteProducts;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvProductName;
        ImageView imgProduct, imgDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            imgProduct = itemView.findViewById(R.id.imgProduct);
            imgDelete = itemView.findViewById(R.id.imgDelete);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_favourite_product_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FavouriteProductPojo pojo = alFavouriteProducts.get(position);
        holder.tvProductName.setText(WordUtils.capitalize(pojo.getName()));
        if (pojo.getImgUrls() != null && pojo.getImgUrls().size() > 0) {
            Glide.with(context).load(pojo.getImgUrls().get(0)).placeholder(R.drawable.default_product_image).into(holder.imgProduct);
        } else {
            Glide.with(context).load(R.drawable.default_product_image).into(holder.imgProduct);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ProductInfoActivity reads both extras as Strings.
                Intent intent = new Intent(context, ProductInfoActivity.class);
                intent.putExtra("id", pojo.getProductId());
                intent.putExtra("orgId", String.valueOf(((FavouriteProductListActivity) context).getIntent().getLongExtra("orgId", 0L)));
                context.startActivity(intent);
            }
        });
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are You Sure")
                        .setContentText("Want to Delete " + WordUtils.capitalize(pojo.getName()) + " from favourites?")
                        .setConfirmText("    OK    ")
                        .setCancelText("     CANCEL    ")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sd) {
                                sd.dismiss();
                                if (ConstantsMethods.isConnected(context)) {
                                    deleteFavourite(pojo);
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Deletes the favourite on the server; on success the row goes and the host's title count
     * follows (the host closes itself with result 900 at zero).
     */
    private void deleteFavourite(final FavouriteProductPojo pojo) {
        ConstantsMethods.showProgessDialog(context, "Please Wait...");
        ApplicationController.retrofit.create(FavouriteApi.class).deleteFavouriteProduct(pojo.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<Void>>() {
                    @Override
                    public void onNext(Response<Void> response) {
                        ConstantsMethods.cancleProgessDialog();
                        if (response.isSuccessful()) {
                            alFavouriteProducts.remove(pojo);
                            notifyDataSetChanged();
                            ((FavouriteProductListActivity) context).updateToolbar(alFavouriteProducts.size());
                        } else {
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ConstantsMethods.cancleProgessDialog();
                        showError();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showError() {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Error")
                .setContentText("Something went wrong please try later.")
                .show();
    }

    @Override
    public int getItemCount() {
        return alFavouriteProducts.size();
    }
}
