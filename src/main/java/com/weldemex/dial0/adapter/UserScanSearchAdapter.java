/*
 * Shows a list of scan records, each tied to a user or an organization, and turns taps on a row
 * into detail screens, a PDF catalogue fetch, or a server-side delete. onBindViewHolder fills each
 * row and attaches listeners that capture that row's record. The delete path goes from a
 * confirmation dialog to deleteScanFromList, and then to a success dialog whose OK removes the
 * matching entry from alUserScans and refreshes. The PDF path calls getOrgInfoFromServer, which
 * fetches organization details, saves the catalogue names to preferences and opens the PDF list.
 * Both network calls run on a new thread and deliver results on the main thread, where every
 * dialog and list change happens.
 */
package com.weldemex.dial0.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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

public class UserScanSearchAdapter extends RecyclerView.Adapter<UserScanSearchAdapter.ViewHolder> {


    /**
     * Used to start activities and show dialogs, and cast to FragmentActivity when an organization
     * row is tapped, so it must be a FragmentActivity for that path.
     */
    Context context;
    /**
     * The caller's own list, kept by reference, so removals made here also change the list the
     * caller holds.
     */
    List<UserScanPojo> alUserScans;
    /**
     * Spinner for the PDF fetch, created anew on each call. The callbacks read this field rather
     * than a local, so they act on whichever dialog was created last.
     */
    SweetAlertDialog progressDialog;


    public UserScanSearchAdapter(List<UserScanPojo> alUserScans, Context context) {
        this.alUserScans = alUserScans;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_user_scan_search_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // If the record is null, the row keeps the layout's defaults and gets only the PDF
        // listener below.
        final UserScanPojo userScanPojo = alUserScans.get(position);
        if (userScanPojo != null) {
            if (userScanPojo.getName() != null && userScanPojo.getName().length() > 0) {
                // Capitalizes the first letter of each word, so "acme steel works" becomes "Acme
                // Steel Works".
                holder.tvOrganization.setText(WordUtils.capitalize(userScanPojo.getName()));
            }
            if (userScanPojo.getCreated() != null && userScanPojo.getCreated().length() > 0) {
                holder.tvScannedDate.setText(ConstantsMethods.convertStringToDateStringFull(userScanPojo.getCreated()));
            }
            // The user id is tested first, so a record with both ids shows the user tag with the
            // PDF link hidden. The tap handlers below test the organization id first, so that same
            // record opens organization screens. With neither id positive, the tag and link keep
            // the layout's state.
            if (userScanPojo.getUserId() > 0) {
                holder.imgtag.setBackgroundResource(R.drawable.tag_user);
                holder.tvViewPdf.setVisibility(View.INVISIBLE);
            } else if (userScanPojo.getOrganizationId() > 0) {
                holder.imgtag.setBackgroundResource(R.drawable.tag_org);
                holder.tvViewPdf.setVisibility(View.VISIBLE);
            }
            holder.llUserScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When there is no connection the tap does nothing here.
                    if (ConstantsMethods.isConnected(context)) {
                        if (userScanPojo.getOrganizationId() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("orgName", userScanPojo.getName());
                            bundle.putLong("orgId", userScanPojo.getOrganizationId());
                            bundle.putString("scanId", userScanPojo.getId());
                            FragmentOrganizationData fragmentOrganizationData = new FragmentOrganizationData();
                            fragmentOrganizationData.setArguments(bundle);
                            // The cast needs context to be a FragmentActivity; any other context
                            // throws ClassCastException.
                            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // add, not replace: the fragment is layered over whatever frameLayout1
                            // already shows. The back-stack entry lets Back pop it, and its name
                            // is the fragment's toString.
                            fragmentTransaction.add(R.id.frameLayout1, fragmentOrganizationData, "f_organization_data");
                            fragmentTransaction.addToBackStack(String.valueOf(fragmentOrganizationData));
                            fragmentTransaction.commit();
                        } else if (userScanPojo.getUserId() > 0) {
                            Intent intent = new Intent(context, MyScannedUserInfoActivity.class);
                            intent.putExtra("userId", userScanPojo.getUserId());
                            intent.putExtra("userName", userScanPojo.getName());
                            context.startActivity(intent);
                        }
                    }

                }
            });
            // Organization records open OrganizationInfoActivity; user records open the same
            // screen as a row tap.
            holder.imgInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.setTitleText("Are You Sure");
                    sweetAlertDialog.setContentText("Want to Delete " + userScanPojo.getName() + " scan?");
                    sweetAlertDialog.setCancelable(false);
                    sweetAlertDialog.setConfirmText("    OK    ");
                    sweetAlertDialog.setCancelText("     CANCEL    ");
                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override

                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            // The dialog is dismissed only inside these checks, so when offline or
                            // with a null id the confirm tap leaves it open.
                            if (ConstantsMethods.isConnected(context)) {

                                if (userScanPojo.getId() != null) {
                                    // This shared progress dialog is closed by cancleProgessDialog
                                    // in deleteScanFromList, either on success or in the finally
                                    // of onError.
                                    ConstantsMethods.showProgessDialog(context, "Please Wait...");
                                    String orgScanId = userScanPojo.getId();

                                    // The request starts before this dialog closes, and its result
                                    // comes back later on the main thread.
                                    deleteScanFromList(orgScanId);
                                    sweetAlertDialog.dismiss();
                                }
                            }
                        }
                    });
                    sweetAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    sweetAlertDialog.show();
                }
            });
        }
        // Attached for every row, including a null record. The link is hidden on user rows above,
        // so taps come from organization rows or rows with neither id.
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
     * Shows a cancelable spinner, then asks OrganizationApi for the organization's details. A
     * non-empty catalogue list is saved and opened in PdfListActivity. Any other outcome dismisses
     * the spinner and shows a "PDF list not found" toast.
     */
    private void getOrgInfoFromServer(long orgId, final TextView tvViewPdf) {
        try {
            progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressDialog.setTitleText("Fetching PDF list.");
            progressDialog.setCancelable(true);
            progressDialog.show();
            OrganizationApi organizationApi = ApplicationController.retrofit.create(OrganizationApi.class);
            organizationApi.getOrgDetails(orgId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<OrganizationInfoPojo>() {
                        @Override
                        public void onSuccess(OrganizationInfoPojo organizationInfoPojo) {

                            // Closes the shared ConstantsMethods dialog, which is separate from
                            // progressDialog.
                            ConstantsMethods.cancleProgessDialog();
                            if (organizationInfoPojo != null) {
                                if (organizationInfoPojo.getCatalogues() != null && organizationInfoPojo.getCatalogues().size() > 0) {
                                    // progressDialog is cancelable, so if the user dismissed it
                                    // while waiting, isShowing is false and the result is dropped:
                                    // nothing is saved and no screen opens.
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismissWithAnimation();
                                        // The set drops duplicates while the intent extra keeps
                                        // them: ["a.pdf","b.pdf","a.pdf"] stores two names but
                                        // passes three.
                                        Set<String> cataloguesPdf = new HashSet<String>(organizationInfoPojo.getCatalogues());
                                        // Removing the key first means the stored set is the
                                        // current organization's alone, with nothing carried over
                                        // from an earlier fetch.
                                        EasySP.init(context).remove("CataloguesPdf");
                                        EasySP.init(context).putStringSet("CataloguesPdf", cataloguesPdf);
                                        Intent intent = new Intent(context, PdfListActivity.class);
                                        // The cast succeeds only if the returned list instance is
                                        // Serializable, for example an ArrayList.
                                        intent.putExtra("pdfList", (Serializable) organizationInfoPojo.getCatalogues());
                                        context.startActivity(intent);
                                    }
                                } else {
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
                            // Every error, HTTP or network, ends in the same toast.
                            try {
                                progressDialog.dismissWithAnimation();
                                Toast.makeText(context, "PDF list not found", Toast.LENGTH_SHORT).show();
                            } catch (Exception e1) {
                                progressDialog.dismissWithAnimation();
                                Toast.makeText(context, "PDF list not found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches only failures raised while building the dialog or subscribing; errors inside
            // the callbacks go to onError.
            Toast.makeText(context, "PDF list not found", Toast.LENGTH_SHORT).show();
        }
    }

    // Every position gets its own view type, so holders are never reused across rows.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return alUserScans.size();
    }

    /**
     * Removes the first entry whose id matches, ignoring case, then redraws every row. Only one
     * entry goes even if several match. A null searchScanId matches nothing. An exception, such as
     * one from an entry with a null id, is swallowed and ends the search.
     */
    public void deleteScanFromFragment(String searchScanId) {
        try {
            for (int i = 0; i < alUserScans.size(); i++) {
                if (alUserScans.get(i).getId().equalsIgnoreCase(searchScanId)) {
                    alUserScans.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }

        } catch (Exception e) {

        }
    }


    /**
     * Sends the delete for the scan id through deleteScannedOrganization. This call is used for
     * user and organization rows alike. Failures thrown while creating or subscribing are
     * swallowed by the outer catch.
     */
    private void deleteScanFromList(final String orgScanId) {

        try {
            UserScanApi userScanApi = ApplicationController.retrofit.create(UserScanApi.class);
            userScanApi.deleteScannedOrganization(orgScanId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Response<Void>>() {
                        @Override
                        public void onSuccess(Response<Void> response) {
                            // Any success code, such as 204, shows the success dialog. The row
                            // leaves the list only when the user presses OK there. Response<Void>
                            // delivers an error status here as a value, so it goes on to onError.
                            if (response.isSuccessful()) {
                                ConstantsMethods.cancleProgessDialog();
                                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                                sweetAlertDialog.setTitleText("Deleted!");
                                sweetAlertDialog.setContentText("Deleted Successfully");
                                sweetAlertDialog.setCancelable(false);
                                sweetAlertDialog.setConfirmText("    OK    ");
                                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // The dialog is dismissed inside the match branch, so it
                                        // closes only while an entry with this id is still in the
                                        // list.
                                        for (int i = 0; i < alUserScans.size(); i++) {
                                            if (alUserScans.get(i).getId().equalsIgnoreCase(orgScanId)) {
                                                alUserScans.remove(i);
                                                notifyDataSetChanged();
                                                sDialog.dismiss();
                                                break;
                                            }
                                        }

                                    }
                                });
                                sweetAlertDialog.show();
                            } else {
                                // Wrapping the response lets onError read its error body the same
                                // way as a thrown HttpException.
                                onError(new HttpException(response));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                            try {

                                // Errors that are not HttpException, such as network failures,
                                // fail this cast and fall to the generic error dialog below.
                                String str = ((HttpException) e).response().errorBody().string();
                                Gson gson = new Gson();
                                ResponsePojo responsePojo = gson.fromJson(str, ResponsePojo.class);
                                if (responsePojo != null) {
                                    // Tests the status field of the JSON body, not the HTTP code.
                                    // A body status of 403 gives "Access Denied". Any status other
                                    // than 500 or 403, such as 404, shows no dialog; only the
                                    // progress closes.
                                    if (responsePojo.getStatus() == 500) {
                                        showError("Internal server error", "Something went wrong please try later.");

                                    } else if (responsePojo.getStatus() == 403) {
                                        showError("Access Denied", "Please Try Again");
                                    }
                                }
                            } catch (Exception error) {
                                showError("Error", "Something went wrong please try later.");
                            } finally {
                                // Runs on every error path, so the progress opened before the
                                // delete always closes.
                                ConstantsMethods.cancleProgessDialog();
                            }
                        }
                    });
        } catch (Exception e) {

        }
    }


    /**
     * Shows a non-cancelable error dialog with the given title and text, closed with an animation
     * when its confirm button is pressed.
     */
    private void showError(String title, String desc) {
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setContentText(desc);
        sweetAlertDialog.show();
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();

            }
        });
    }
    public static void showProgessDialogWithCancelable(Context context, String msg) {
    }


    /**
     * Looks up the row's views once per holder, so binding does no view search. Every id must
     * exist in rv_user_scan_search_list, or the field is null and binding fails.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llUserScan;
        ImageView imgInfo;
        ImageView imgDelete;
        TextView tvViewPdf;
        TextView tvOrganization;
        TextView tvScannedDate;
        ImageView imgtag;

        public ViewHolder(View itemView) {
            super(itemView);
            llUserScan = (LinearLayout) itemView.findViewById(R.id.llUserScan);
            imgInfo = (ImageView) itemView.findViewById(R.id.imgInfo);
            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            tvOrganization = (TextView) itemView.findViewById(R.id.tvOrganization);
            tvScannedDate = (TextView) itemView.findViewById(R.id.tvScannedDate);
            tvViewPdf = (TextView) itemView.findViewById(R.id.tvViewPdf);
            imgtag = (ImageView) itemView.findViewById(R.id.imgTag);
        }
    }
}
