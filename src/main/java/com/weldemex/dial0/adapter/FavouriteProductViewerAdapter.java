/*
 * Shows one row per favourite record, with capitalized user and product names and a formatted
 * date. A row tap starts MyProductFavouriteViewerActivity with the product id. The delete icon
 * asks for confirmation, checks connectivity, then calls FavouriteApi on a new thread. A
 * successful delete removes the record from the list shared with the caller and redraws; any
 * failure leaves the list alone and shows an error dialog.
 */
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

import com.weldemex.dial0.MyProductFavouriteViewerActivity;
import com.weldemex.dial0.R;
import com.weldemex.dial0.api.FavouriteApi;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.MyProductFavouriteViewerPojo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

import retrofit2.Response;

/**
 * Favourites other users made of this organization's products: who, which product and when. A
 * tap opens the product; delete removes the favourite.
 */
public class FavouriteProductViewerAdapter extends RecyclerView.Adapter<FavouriteProductViewerAdapter.ViewHolder> {

    /**
     * Hosts every dialog shown here and launches the product screen.
     */
    Context context;
    List<MyProductFavouriteViewerPojo> alFavouriteViewers;

    /**
     * The list is kept by reference, so deletions here also change the caller's list.
     */
    public FavouriteProductViewerAdapter(List<MyProductFavouriteViewerPojo> alFavouriteViewers, Context context) {
        this.alFavouriteViewers = alFavouriteViewers;
        this.context = context;
    }

    /**
     * Looks up the row's views once per inflated row, so each bind only sets text and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvProductName, tvScannedDate;
        ImageView imgDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvScannedDate = itemView.findViewById(R.id.tvScannedDate);
            imgDelete = itemView.findViewById(R.id.imgDelete);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's size parameters apply.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_favourite_viewer_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listeners below capture pojo, so each action targets the record bound now rather
        // than a position that may shift after removals.
        final MyProductFavouriteViewerPojo pojo = alFavouriteViewers.get(position);
        // WordUtils.capitalize upper-cases the first letter of each space-separated word, e.g.
        // "john smith" becomes "John Smith"; null stays null.
        holder.tvName.setText(WordUtils.capitalize(pojo.getUserName()));
        holder.tvProductName.setText(WordUtils.capitalize(pojo.getProductName()));
        holder.tvScannedDate.setText(ConstantsMethods.convertStringToDateStringFull(pojo.getCreated()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyProductFavouriteViewerActivity.class);
                // Only the product id travels in the intent, under the key "productId".
                intent.putExtra("productId", pojo.getProductId());
                context.startActivity(intent);
            }
        });
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are You Sure")
                        .setContentText("Want to Delete " + WordUtils.capitalize(pojo.getUserName()) + "'s favourite?")
                        .setConfirmText("    OK    ")
                        .setCancelText("     CANCEL    ")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sd) {
                                // Dismissed before the connectivity check, so it closes whether or
                                // not the request is made.
                                sd.dismiss();
                                // When offline, isConnected shows its no-internet dialog and
                                // nothing is deleted; the user has to tap delete again.
                                if (ConstantsMethods.isConnected(context)) {
                                    deleteFavouriteViewer(pojo);
                                }
                            }
                        }).show();
            }
        });
    }

    private void deleteFavouriteViewer(final MyProductFavouriteViewerPojo pojo) {
        // Not cancelable by the user, so it stays until one of the two callbacks below closes it.
        ConstantsMethods.showProgessDialog(context, "Please Wait...");
        // newThread runs the request on a fresh thread; observeOn brings both callbacks back to
        // the main thread, where changing the list and notifying the adapter is allowed.
        ApplicationController.retrofit.create(FavouriteApi.class).deleteMyFavouriteViewer(pojo.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<Void>>() {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        ConstantsMethods.cancleProgessDialog();
                        // Response<Void> delivers a non-2xx status as a value.
                        if (response.isSuccessful()) {
                            // remove(Object) drops the first element equal to pojo; if it is no
                            // longer in the list nothing is removed, but every row is still
                            // rebound.
                            alFavouriteViewers.remove(pojo);
                            notifyDataSetChanged();
                        } else {
                            showError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Timeouts and other transport failures end here and look the same to the
                        // user as a rejected delete.
                        ConstantsMethods.cancleProgessDialog();
                        showError();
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
        return alFavouriteViewers.size();
    }
}
