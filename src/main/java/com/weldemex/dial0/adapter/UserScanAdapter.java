/*
 * Backs a RecyclerView of scan records, each naming either a scanned organization or a scanned
 * user, and wires each row's controls to navigation, deletion and catalogue lookup.
 * onBindViewHolder fills the row text and tag, then attaches listeners that open a fragment or
 * activity for the scan, confirm and send a delete request, or fetch an organization's PDF
 * catalogues. The delete request and the catalogue fetch run as RxJava Singles subscribed on a new
 * thread and observed on the main thread, so their callbacks touch dialogs, the list and the
 * adapter on the UI thread. The list handed to the constructor is the one that deletion mutates.
 * Row taps on organization scans need the context to be a FragmentActivity.
 */
package com.weldemex.dial0.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.weldemex.dial0.MyScannedUserInfoActivity;
import com.weldemex.dial0.OrganizationInfoActivity;
import com.weldemex.dial0.PdfListActivity;
import com.weldemex.dial0.R;
import com.weldemex.dial0.api.OrganizationApi;
import com.weldemex.dial0.api.UserScanApi;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.fragments.FragmentOrganizationData;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.OrganizationInfoPojo;
import com.weldemex.dial0.pojo.ResponsePojo;
import com.weldemex.dial0.pojo.UserScanPojo;
import com.white.easysp.EasySP;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.text.WordUtils;

import retrofit2.HttpException;
import retrofit2.Response;

public class UserScanAdapter extends RecyclerView.Adapter<UserScanAdapter.ViewHolder> {

    /**
     * Used for every dialog, toast and intent the adapter creates, and cast to FragmentActivity
     * when an organization row is tapped.
     */
    Context context;
    /**
     * Held by reference, not copied, so removals after a delete also change the caller's list.
     */
    List<UserScanPojo> alUserScans;
    /**
     * Holds the catalogue-fetch dialog; the fetch callbacks read this field rather than a local,
     * so they act on whichever dialog the latest fetch stored.
     */
    SweetAlertDialog progressDialog;

    public UserScanAdapter(List<UserScanPojo> alUserScans, Context context) {
        this.alUserScans = alUserScans;
        this.context = context;
    }

    /**
     * Caches the child views of one rv_user_scan_list row so binding does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llUserScan;
        ImageView imgInfo, imgDelete, imgtag;
        TextView tvOrganization, tvScannedDate, tvViewPdf;

        public ViewHolder(View viewItem) {
            super(viewItem);
            llUserScan = viewItem.findViewById(R.id.llUserScan);
            imgInfo = viewItem.findViewById(R.id.imgInfo);
            imgDelete = viewItem.findViewById(R.id.imgDelete);
            tvOrganization = viewItem.findViewById(R.id.tvOrganization);
            tvScannedDate = viewItem.findViewById(R.id.tvScannedDate);
            tvViewPdf = viewItem.findViewById(R.id.tvViewPdf);
            imgtag = viewItem.findViewById(R.id.imgTag);
        }
    }

    /**
     * The viewType argument is ignored; every row uses the same layout even though getItemViewType
     * returns a distinct type per position.
     */
    @Override
    public UserScanAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_user_scan_list, parent, false);
        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Get the data model based on position
        final UserScanPojo userScanPojo = alUserScans.get(position);

        // Text, tag and the row, info and delete listeners are set only for a non-null record.
        if (userScanPojo != null) {


            // Setting Scanned date and organization
            if (userScanPojo.getName() != null && userScanPojo.getName().length() > 0) {
                // capitalize upper-cases the first letter of each whitespace-separated word, e.g.
                // "acme steel works" becomes "Acme Steel Works".
                holder.tvOrganization.setText(WordUtils.capitalize(userScanPojo.getName()));
            }
            if (userScanPojo.getCreated() != null && userScanPojo.getCreated().length() > 0) {
                holder.tvScannedDate.setText(ConstantsMethods.convertStringToDateStringFull(userScanPojo.getCreated()));
            }

            // A positive user id wins here, so a record with both ids positive gets the user tag
            // and a hidden PDF link; only organization rows show the link.
            if (userScanPojo.getUserId() > 0) {
                holder.imgtag.setBackgroundResource(R.drawable.tag_user);
                holder.tvViewPdf.setVisibility(View.INVISIBLE);
            } else if (userScanPojo.getOrganizationId() > 0) {
                holder.imgtag.setBackgroundResource(R.drawable.tag_org);
                holder.tvViewPdf.setVisibility(View.VISIBLE);
            }

            /**
             * This onClick method shows organization's details
             * in a fragment - 'FragmentOrganizationData'
             */
            holder.llUserScan.setOnClickListener(new View.OnClickListener() {
                // When offline the tap does nothing.
                @Override
                public void onClick(View v) {
                    if (ConstantsMethods.isConnected(context)) {
                        // The click handlers test the organization id first, the reverse of the
                        // binding order above, so a record with both ids positive opens
                        // organization screens.
                        if (userScanPojo.getOrganizationId() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("orgName", userScanPojo.getName());
                            bundle.putLong("orgId", userScanPojo.getOrganizationId());
                            bundle.putString("scanId", userScanPojo.getId());
                            FragmentOrganizationData fOrganizationData = new FragmentOrganizationData();
                            fOrganizationData.setArguments(bundle);
                            // Throws ClassCastException unless the adapter was built with a
                            // FragmentActivity context.
                            FragmentActivity activity = (FragmentActivity) (context);
                            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                            // add rather than replace stacks the fragment over what frame_layout
                            // already shows; the back-stack entry lets the back button pop it
                            // again.
                            ft.add(R.id.frame_layout, fOrganizationData, "f_organization_data");
                            // Adds the transaction to the back stack
                            ft.addToBackStack(String.valueOf(fOrganizationData));
                            ft.commit();
                        } else if (userScanPojo.getUserId() > 0) {
                            Intent intent = new Intent(context, MyScannedUserInfoActivity.class);
                            intent.putExtra("userId", userScanPojo.getUserId());
                            intent.putExtra("userName", userScanPojo.getName());
                            context.startActivity(intent);
                        }
                    }
                }
            });

            /**
             * Showing Info by clicking Info icon
             */
            holder.imgInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ConstantsMethods.isConnected(context)) {
                        if (userScanPojo.getOrganizationId() > 0) {
                            Intent intent = new Intent(context, OrganizationInfoActivity.class);
                            intent.putExtra("orgId", userScanPojo.getOrganizationId());
                            intent.putExtra("orgName", userScanPojo.getName());
                            context.startActivity(intent);
                        } else if (userScanPojo.getUserId() > 0) {
                            Intent intent = new Intent(context, MyScannedUserInfoActivity.class);
                            intent.putExtra("userId", userScanPojo.getUserId());
                            intent.putExtra("userName", userScanPojo.getName());
                            context.startActivity(intent);
                        }
                    }
                }
            });

            /**
             * This OnClick method is responsible for two tasks,
             * 1. For confirming the deletion of user scan.
             * 2. Delete the user scan from DB.
             */
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirmation dialog; with cancelable false, back presses do not close it.
                    final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.setTitleText("Are You Sure");
                    sweetAlertDialog.setContentText("Want to Delete " + userScanPojo.getName() + " scan?");
                    sweetAlertDialog.setCancelable(false);
                    sweetAlertDialog.setConfirmText("    OK    ");
                    sweetAlertDialog.setCancelText("     CANCEL    ");
                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sd) {
                            // Offline, or with a null scan id, OK does nothing and the
                            // confirmation dialog stays open.
                            if (ConstantsMethods.isConnected(context)) {
                                if (userScanPojo.getId() != null) {
                                    // This shared progress dialog is closed by cancleProgessDialog
                                    // in either delete callback.
                                    ConstantsMethods.showProgessDialog(context, "Please Wait...");
                                    String scanId = userScanPojo.getId();
                                    // The delete request is asynchronous, so the confirmation
                                    // dialog is dismissed at once while the result arrives later.
                                    deleteScanFromList(scanId);
                                    sd.dismiss();
                                }
                            }
                        }
                    });
                    sweetAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    sweetAlertDialog.show();
                }
            });
        }

        /**
         * Fetches the organization's PDF catalogues and opens the PDF list.
         */
        holder.tvViewPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConstantsMethods.isConnected(context)) {

                    getOrgInfoFromServer(userScanPojo.getOrganizationId(), holder.tvViewPdf);
                }

            }
        });

    }

    /**
     * ##API call to fetch 'OrganizationInfoPojo' and show its PDF catalogues
     */
    private void getOrgInfoFromServer(long orgId, final TextView tvViewPdf) {
        try {
            progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // Tints the spinner of the progress-type dialog.
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressDialog.setTitleText("Fetching PDF list.");
            // Cancelable, so the user can back out; onSuccess then sees the dialog is no longer
            // showing and opens nothing.
            progressDialog.setCancelable(true);
            progressDialog.show();
            OrganizationApi organizationApi = ApplicationController.retrofit.create(OrganizationApi.class);
            // Builds the call only; no request is made until subscribe runs.
            final Single<OrganizationInfoPojo> singleCall = organizationApi.getOrgDetails(orgId);
            singleCall.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<OrganizationInfoPojo>() {
                        @Override
                        public void onSuccess(OrganizationInfoPojo organizationInfoPojo) {
                            ConstantsMethods.cancleProgessDialog();
                            if (organizationInfoPojo != null) {
                                if (organizationInfoPojo.getCatalogues() != null && organizationInfoPojo.getCatalogues().size() > 0) {
                                    // Acts only while this dialog is still visible, which is how a
                                    // cancelled fetch is ignored.
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismissWithAnimation();
                                        // The HashSet drops duplicate names and order; the stored
                                        // set replaces any earlier "CataloguesPdf" entry, while
                                        // the intent below carries the full ordered list.
                                        Set<String> stringSet = new HashSet<String>(organizationInfoPojo.getCatalogues());
                                        EasySP.init(context).remove("CataloguesPdf");
                                        EasySP.init(context).putStringSet("CataloguesPdf", stringSet);
                                        Intent intent = new Intent(context, PdfListActivity.class);
                                        // The cast needs the returned List to be Serializable, or
                                        // it throws.
                                        intent.putExtra("pdfList", (Serializable) organizationInfoPojo.getCatalogues());
                                        context.startActivity(intent);
                                    }
                                } else {
                                    // A null or empty catalogue list gives the same "not found"
                                    // toast as a missing response.
                                    progressDialog.dismissWithAnimation();
                                    Toast.makeText(context, "PDF list not found", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                progressDialog.dismissWithAnimation();
                                Toast.makeText(context, "PDF list not found", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any failure, whether network or HTTP, ends with the dialog dismissed
                            // and one toast.
                            try {
                                progressDialog.dismissWithAnimation();
                                Toast.makeText(context, "PDF list not found", Toast.LENGTH_SHORT).show();
                            } catch (Exception exc) {
                                progressDialog.dismissWithAnimation();
                                Toast.makeText(context, "PDF list not found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(context, "PDF list not found", Toast.LENGTH_SHORT).show();
        }
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        // Counts rows straight from the shared list, so it reflects removals made by either delete
        // path.
        return alUserScans.size();
    }

    /**
     * Removes the user scan with the given id from the list
     */

    public void deleteScanFromFragment(String orgScanId) {
        // Removes only the first id match, compared ignoring case, then redraws the whole list;
        // any exception, such as from a null id, ends the search silently.
        try {
            for (int i = 0; i < alUserScans.size(); i++) {
                if (alUserScans.get(i).getId().equalsIgnoreCase(orgScanId)) {
                    alUserScans.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception exc) {

        }
    }

    public static void showProgessDialogWithCancelable(Context context, String tMsg) {
    }

    /**
     * Calling API to delete the user scan
     */
    private void deleteScanFromList(final String orgScanId) {
        try {
            // Removal from the list waits for the server's reply and then for the user's OK on the
            // success dialog.
            ApplicationController.retrofit.create(UserScanApi.class).deleteScannedOrganization(orgScanId).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Response<Void>>() {
                        @Override
                        public void onSuccess(Response<Void> voidResponse) {
                            // Any success code, such as 204 (No Content), counts as deleted;
                            // Response<Void> delivers an error status here as a value, so it goes
                            // on to onError.
                            if (voidResponse.isSuccessful()) {
                                ConstantsMethods.cancleProgessDialog();
                                // Not cancelable, so the OK button is the way out, and tapping it
                                // is what removes the row.
                                final SweetAlertDialog deleteDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                                deleteDialog.setTitleText("Deleted!");
                                deleteDialog.setContentText("Deleted Successfully");
                                deleteDialog.setCancelable(false);
                                deleteDialog.setConfirmText("    OK    ");
                                deleteDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sd) {
                                        // Same case-insensitive first-match search as
                                        // deleteScanFromFragment, but the dialog is dismissed only
                                        // when a match is found.
                                        for (int i = 0; i < alUserScans.size(); i++) {
                                            if (alUserScans.get(i).getId().equalsIgnoreCase(orgScanId)) {
                                                alUserScans.remove(i);
                                                notifyDataSetChanged();
                                                sd.dismiss();
                                                break;
                                            }
                                        }
                                    }
                                });
                                deleteDialog.show();
                            } else if (!voidResponse.isSuccessful()) {
                                onError(new HttpException(voidResponse));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // A non-HTTP failure, such as an IOException from a lost
                                // connection, fails this cast and lands in the catch, which shows
                                // the generic "Error" dialog.
                                String error = ((HttpException) e).response().errorBody().string();
                                ResponsePojo errorResponse = new Gson().fromJson(error, ResponsePojo.class);
                                if (errorResponse != null) {
                                    // Branches on the status field parsed from the body, not on
                                    // the HTTP code; a body status of 500 or 403 gets its own
                                    // dialog, while any other status, e.g. 404, shows nothing and
                                    // only closes the progress dialog.
                                    if (errorResponse.getStatus() == 500) {
                                        showError("Internal server error", "Something went wrong please try later.");
                                    } else {
                                        if (errorResponse.getStatus() == 403) {
                                            showError("Access Denied", "Please Try Again");
                                        }
                                    }
                                }
                            } catch (Exception e1) {
                                showError("Error", "Something went wrong please try later.");
                            } finally {
                                // Runs on every path through onError, so the progress dialog from
                                // the confirmation step is always closed here.
                                ConstantsMethods.cancleProgessDialog();
                            }
                        }
                    });
        } catch (Exception exc) {

        }
    }

    /**
     * Shows a non-cancelable error dialog whose confirm button closes it with animation; used for
     * delete failures.
     */
    private void showError(String tittle, String msg) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(tittle);
        sweetAlertDialog.setContentText(msg);
        sweetAlertDialog.show();
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each row its own view type, so the recycler reuses a holder only at the position
        // it was created for.
        return position;
    }
}
