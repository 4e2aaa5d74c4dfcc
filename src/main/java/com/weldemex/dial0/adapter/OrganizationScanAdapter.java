/*
 * Lists scan records with a capitalized name and a formatted date, each row carrying a delete
 * icon. Deleting asks for confirmation, checks connectivity, shows a blocking progress dialog and
 * calls OrganizationScanApi on a new thread, returning to the main thread for the result. The row
 * is dropped through removeViewer, which a subclass may override. A success or error dialog
 * follows.
 */
package com.weldemex.dial0.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weldemex.dial0.R;
import com.weldemex.dial0.api.OrganizationScanApi;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.OrganizationScanPojo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

import retrofit2.Response;

/**
 * Users who scanned the user's organization (viewers), with the scan date. Delete asks first,
 * removes the scan on the server, and on 204 drops the row.
 */
public class OrganizationScanAdapter extends RecyclerView.Adapter<OrganizationScanAdapter.ViewHolder> {

    /**
     * Hosts the confirm, progress and result dialogs; the search subclass also casts it to its
     * host interface.
     */
    Context context;
    List<OrganizationScanPojo> alViewers;

    /**
     * The list is kept by reference, so deletions here also change the caller's list.
     */
    public OrganizationScanAdapter(List<OrganizationScanPojo> alViewers, Context context) {
        this.alViewers = alViewers;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvScannedDate;
        ImageView imgDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvScannedDate = itemView.findViewById(R.id.tvScannedDate);
            imgDelete = itemView.findViewById(R.id.imgDelete);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_organization_scan_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured by the delete listener, so the request uses this record's id even if positions
        // change before the tap.
        final OrganizationScanPojo pojo = alViewers.get(position);
        holder.tvName.setText(WordUtils.capitalize(pojo.getName()));
        holder.tvScannedDate.setText(ConstantsMethods.convertStringToDateStringFull(pojo.getCreated()));
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are You Sure")
                        .setContentText("Want to Delete " + WordUtils.capitalize(pojo.getName()) + " scan?")
                        .setConfirmText("    OK    ")
                        .setCancelText("     CANCEL    ")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sd) {
                                sd.dismiss();
                                // Offline, isConnected shows the no-internet dialog and no request
                                // is made.
                                if (ConstantsMethods.isConnected(context)) {
                                    deleteViewer(pojo);
                                }
                            }
                        }).show();
            }
        });
    }

    private void deleteViewer(final OrganizationScanPojo pojo) {
        // Non-cancelable; each callback closes it first, before the row changes or any result
        // dialog opens.
        ConstantsMethods.showProgessDialog(context, "Please Wait...");
        // Callbacks arrive on the main thread, which removeViewer needs because it changes adapter
        // data.
        ApplicationController.retrofit.create(OrganizationScanApi.class).deleteScannedUser(pojo.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<Void>>() {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        ConstantsMethods.cancleProgessDialog();
                        // Only 204 (No Content) counts as deleted.
                        if (response.code() == 204) {
                            // Reached only after a 204, so the row stays whenever the server did
                            // not confirm the delete.
                            removeViewer(pojo);
                            showMessage("Deleted!", "Deleted Successfully", SweetAlertDialog.SUCCESS_TYPE);
                        } else {
                            showMessage("Error", "Something went wrong please try later.", SweetAlertDialog.ERROR_TYPE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Timeouts and other transport failures get the same generic message as a
                        // non-204 reply.
                        ConstantsMethods.cancleProgessDialog();
                        showMessage("Error", "Something went wrong please try later.", SweetAlertDialog.ERROR_TYPE);
                    }
                });
    }

    /**
     * Drops the deleted scan's row. OrganizationScanSearchAdapter hands this to its host instead.
     */
    void removeViewer(OrganizationScanPojo pojo) {
        // Removes the first equal element; notifyDataSetChanged then rebinds every row, since no
        // position is tracked.
        alViewers.remove(pojo);
        notifyDataSetChanged();
    }

    /**
     * type picks the dialog style: SUCCESS_TYPE or ERROR_TYPE in the calls above.
     */
    private void showMessage(String title, String message, int type) {
        new SweetAlertDialog(context, type).setTitleText(title).setContentText(message).show();
    }

    @Override
    public int getItemCount() {
        return alViewers.size();
    }
}
