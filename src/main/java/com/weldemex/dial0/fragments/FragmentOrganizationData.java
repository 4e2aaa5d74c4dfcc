/*
 * Shows one organization's screen: its name, a horizontal breadcrumb strip, a PDF catalogue link,
 * favourite, info and delete buttons, and a product search box. When the device is online at view
 * creation, it opens a shared progress dialog and sends two requests side by side: organization
 * details, and the node tree. The nodes replace the local node tables, then the root nodes are
 * read back from the database and shown in a FragmentNode put into frameLayout1. Each fragment
 * placed there is tagged with the next value of the static counter
 * ConstantsBreadScrumb.BREADSCRUMB_INIT, so a higher tag means a newer screen. Breadcrumb entries
 * are added and removed by tag through setBreadScrumb and removeBreadScrumb, and
 * removeBreadScrumbOnClik drops every fragment tagged above a given one.
 */
package com.weldemex.dial0.fragments;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.weldemex.dial0.FavouriteProductListActivity;
import com.weldemex.dial0.OrganizationInfoActivity;
import com.weldemex.dial0.PdfListActivity;
import com.weldemex.dial0.R;
import com.weldemex.dial0.adapter.BreadScrumbAdapter;
import com.weldemex.dial0.api.NodeApi;
import com.weldemex.dial0.api.OrganizationApi;
import com.weldemex.dial0.api.UserScanApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsBreadScrumb;
import com.weldemex.dial0.constants.ConstantsControls;
import com.weldemex.dial0.constants.ConstantsErrorCodes;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.database.DatabaseAccess;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.interfaces.SetBreadScrumb;
import com.weldemex.dial0.pojo.BreadScrumbPojo;
import com.weldemex.dial0.pojo.NodePojo;
import com.weldemex.dial0.pojo.NodesGetPojo;
import com.weldemex.dial0.pojo.OrganizationInfoPojo;
import com.weldemex.dial0.pojo.ResponsePojo;
import com.weldemex.dial0.ui.UiThreadRunner;
import com.white.easysp.EasySP;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.text.WordUtils;

import retrofit2.HttpException;
import retrofit2.Response;

public class FragmentOrganizationData extends Fragment implements SetBreadScrumb, View.OnClickListener {

    SearchView search;
    Context context;
    ImageView imgDelete, imgFavorite, imgMoreInfo;
    RecyclerView rvBreadScrumb;
    LinearLayoutManager mLayoutManager;
    TextView tvCompanyName, tvPdf;
    /**
     * Backing list for the breadcrumb strip, in the order entries were added; the adapter holds
     * this same list, so changes show once notifyDataSetChanged runs. Each entry's tag is the
     * string form of a counter value.
     */
    List<BreadScrumbPojo> alBreadScrumb = new ArrayList<>();
    BreadScrumbAdapter adapter = null;
    /**
     * Set in getData from the "orgId" argument, 0 when absent; narrowed to int when passed on to
     * attachData.
     */
    long orgId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_organization_data, container, false);

        // consume touches so they do not reach views underneath this fragment
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        getControls(view);
        // The menu with the search box is built later, in onCreateOptionsMenu.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_my_organization_data_activity, menu);
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchmenu = menu.findItem(R.id.action_search);
        search = (SearchView) searchmenu.getActionView();

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Queries under three characters only show a toast: "ab" is refused, "abc" goes
                // on. Offline submits do nothing at all.
                if (s.length() < 3) {
                    Toast.makeText(context, "Enter minimum 3 chars", Toast.LENGTH_SHORT).show();
                } else {
                    if (ConstantsMethods.isConnected(context)) {
                        search.setIconified(true);
                        search.clearFocus();

                        long orgId = getArguments().getLong("orgId", 0);
                        String orgName = getArguments().getString("orgName");

                        // The pre-increment makes this tag greater than every tag handed out
                        // before it, which removeBreadScrumbOnClik relies on to find the screens
                        // above a tapped crumb.
                        int breadScrumbId = ++ConstantsBreadScrumb.BREADSCRUMB_INIT;

                        FragmentProduct fragmentProduct = new FragmentProduct();
                        Bundle bundle = new Bundle();
                        // The query goes lowercased as "nodeName", and "type" marks the product
                        // screen as a search.
                        bundle.putString("nodeName", s.toLowerCase());
                        bundle.putLong("orgId", orgId);
                        bundle.putString("type", "search");
                        fragmentProduct.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                        // add, not replace, keeps the current screen underneath so that back
                        // returns to it; the counter value is the fragment's tag.
                        fragmentTransaction.add(R.id.frameLayout1, fragmentProduct, String.valueOf(breadScrumbId));
                        fragmentTransaction.addToBackStack(String.valueOf(fragmentProduct));
                        fragmentTransaction.commit();
                    }
                }
                // Returning true marks the submit as handled, so the SearchView does not run its
                // own default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone triggers nothing; only submit searches.
                return true;
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void getControls(View view) {

        tvCompanyName = view.findViewById(R.id.tvCompanyName);
        // WordUtils.capitalize uppercases the first letter of each word, e.g. "blue river" becomes
        // "Blue River".
        String titleName = getArguments().getString("orgName");
        if (titleName != null) {
            tvCompanyName.setText(WordUtils.capitalize(titleName));
        } else {
            tvCompanyName.setText(WordUtils.capitalize("Company Name"));
        }

        imgFavorite = view.findViewById(R.id.imgFavorite);
        imgFavorite.setOnClickListener(this);
        imgMoreInfo = view.findViewById(R.id.imgMoreInfo);
        imgMoreInfo.setOnClickListener(this);
        imgDelete = view.findViewById(R.id.imgDelete);
        imgDelete.setOnClickListener(this);


        rvBreadScrumb = view.findViewById(R.id.rvBreadScrumb);

        // Horizontal so the crumbs read left to right in the order they were added.
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvBreadScrumb.setHasFixedSize(true);
        rvBreadScrumb.setLayoutManager(mLayoutManager);
        adapter = new BreadScrumbAdapter(alBreadScrumb, getContext());
        rvBreadScrumb.setAdapter(adapter);

        tvPdf = view.findViewById(R.id.tvPdf);
        // INVISIBLE keeps the view's space until the details request makes it VISIBLE or GONE.
        tvPdf.setVisibility(View.INVISIBLE);

        // Offline, no dialog opens and nothing is fetched; the title shows only the argument name.
        boolean isConnected = ConstantsMethods.isConnected(getContext());
        if (isConnected) {
            // The dialog is closed by whichever of the two requests answers first.
            showProgessDialogWithCancelableInOrganization(context, "Fetching structure...");
            getData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The home button is consumed here without doing anything.
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void getData() {
        boolean isConnected = ConstantsMethods.isConnected(getContext());
        if (isConnected) {

            // With no "orgId" argument this is 0: the details request is skipped, but the node
            // request is still sent with 0.
            orgId = getArguments().getLong("orgId", 0);
            // The catalogues stored for an earlier organization don't belong to this one;
            // getOrgInfoFromServer stores this one's.
            EasySP.init(getContext()).remove("CataloguesPdf");
            if (orgId > 0) {
                getOrgInfoFromServer(orgId);
            }

            NodeApi nodeApi = ApplicationController.retrofit.create(NodeApi.class);
            // A single request with the default size and page; any further pages are not asked
            // for.
            nodeApi.getNodesByOrganizationId(orgId, "detail", Constants.DEFAULT_NODE_SIZE, Constants.DEFAULT_PAGE)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<NodesGetPojo>() {
                        @Override
                        public void onSuccess(NodesGetPojo nodesGetPojo) {
                            try {
                                // Closed before the content is checked, so it also closes when the
                                // result is empty.
                                cancleProgessDialoginOrganization();
                                if (nodesGetPojo != null) {
                                    // An empty list leaves the tables and the frame untouched,
                                    // with no message. A null embedded part throws and is only
                                    // logged.
                                    if (nodesGetPojo.getEmbedded().getNodes().size() > 0) {
                                        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(getActivity());
                                        databaseAccess.open();
                                        // Cleared before inserting so nodes from an earlier
                                        // organization don't mix in; attachData reads the roots
                                        // from these tables, not from the response.
                                        databaseAccess.clearNodesTables();
                                        databaseAccess.close();

                                        insertNodes(nodesGetPojo);
                                        // Also closes the general progress dialog kept by
                                        // ConstantsMethods.
                                        ConstantsMethods.cancleProgessDialog();
                                        attachData((int) orgId);
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("error", e.toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            cancleProgessDialoginOrganization();
                            try {
                                // The cast throws for failures that are not HTTP errors, such as a
                                // broken connection, which then ends in the generic error dialog.
                                String finalError = ((HttpException) e).response().errorBody().string();
                                Gson gson = new Gson();
                                ResponsePojo response = gson.fromJson(finalError, ResponsePojo.class);

                                if (response != null) {
                                    // Only these status and code pairs get a specific dialog; any
                                    // other status shows nothing.
                                    if (response.getStatus() == 401 && response.getResponseCode() == ConstantsErrorCodes.INVALID_USERNAME_PASSWORD) {
                                        showError("Unauthorized", "Please check email and password.");
                                    } else if (response.getStatus() == 401 && response.getResponseCode() == ConstantsErrorCodes.EMAIL_NOT_VERIFIED) {
                                        showError("User not verified", "Please verify through email and try again.");
                                    } else if (response.getStatus() == 403) {
                                        showError("Not access", "Please try again or contact admin.");
                                    } else if (response.getStatus() == 500) {
                                        showError("Intermal server error", "Something went wrong please try later.");
                                    }
                                }
                            } catch (Exception e2) {
                                showError("Error", "Something went wrong please try later.");
                            } finally {
                                // Closing again is harmless: the cancel call checks isShowing
                                // first.
                                cancleProgessDialoginOrganization();
                            }
                        }
                    });
        }
    }


    /**
     * Runs alongside the node request and fills in the title and the PDF link from the server's
     * organization record.
     */
    private void getOrgInfoFromServer(long orgId) {
        OrganizationApi organizationApi = ApplicationController.retrofit.create(OrganizationApi.class);
        organizationApi.getOrgDetails(orgId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<OrganizationInfoPojo>() {
                    @Override
                    public void onSuccess(OrganizationInfoPojo organizationInfoPojo) {
                        cancleProgessDialoginOrganization();
                        if (organizationInfoPojo != null) {
                            // The server name replaces the title only when it is non-empty, and is
                            // shown as sent, without capitalizing.
                            if (organizationInfoPojo.getDisplayName() != null && organizationInfoPojo.getDisplayName().length() > 0) {
                                tvCompanyName.setText(organizationInfoPojo.getDisplayName());
                            }

                            if (organizationInfoPojo.getCatalogues() != null && organizationInfoPojo.getCatalogues().size() > 0) {
                                tvPdf.setVisibility(View.VISIBLE);
                                // The count is the list size, e.g. three catalogues give "VIEW PDF
                                // (3)".
                                tvPdf.setText("VIEW PDF (" + organizationInfoPojo.getCatalogues().size() + ")");

                                // A set drops duplicate entries, so the stored set can hold fewer
                                // items than the count shown.
                                Set<String> cataloguesPdf = new HashSet<>();
                                cataloguesPdf.addAll(organizationInfoPojo.getCatalogues());
                                EasySP.init(getContext()).remove("CataloguesPdf");
                                EasySP.init(getContext()).putStringSet("CataloguesPdf", cataloguesPdf);

                                tvPdf.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getContext(), PdfListActivity.class);
                                        // The click passes the full catalogue list, duplicates
                                        // included, not the stored set.
                                        intent.putExtra("pdfList", (Serializable) organizationInfoPojo.getCatalogues());
                                        startActivity(intent);
                                    }
                                });

                            } else {
                                tvPdf.setVisibility(View.GONE);
                            }
                        } else {
                            tvPdf.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            // On any failure the PDF link is hidden.
                            tvPdf.setVisibility(View.GONE);
                        } catch (Exception e2) {
                            tvPdf.setVisibility(View.GONE);
                        } finally {
                            tvPdf.setVisibility(View.GONE);
                        }
                    }
                });
    }


    /**
     * Reads the root nodes back from the local tables that insertNodes just filled and shows them
     * as the first level of the tree.
     */
    private void attachData(int orgId) {
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(getContext());
        databaseAccess.open();
        List<NodePojo> rootNodes = databaseAccess.getRootNodes();
        databaseAccess.close();

        if (rootNodes.size() > 0) {

            try {
                // The counter value is both the fragment tag and the "nodeId" argument.
                int breadScrumbId = ++ConstantsBreadScrumb.BREADSCRUMB_INIT;

                FragmentNode fragmnetNode = new FragmentNode();
                Bundle bundle = new Bundle();
                bundle.putSerializable("nodes", (Serializable) rootNodes);
                bundle.putInt("orgId", orgId);
                // FragmentNode adds a "Home" crumb through setBreadScrumb when it finds a fragment
                // under the tag "f_organization_data", and removes it again when its view is
                // destroyed.
                bundle.putString("nodeName", "Home"); // breadscrumb name
                bundle.putString("nodeId", String.valueOf(breadScrumbId));
                fragmnetNode.setArguments(bundle);


                // This is the manager holding this fragment, which search uses too.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // replace removes whatever this manager holds in frameLayout1; no back stack entry
                // is added, so back does not undo it.
                fragmentTransaction.replace(R.id.frameLayout1, fragmnetNode, String.valueOf(breadScrumbId));
                // The nodes may arrive after the screen's state was saved (app in the background).
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {

            }
        } else if (rootNodes.size() == 0) {
            Toast.makeText(getActivity(), "not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a dialog that only its confirm button closes; any exception, such as when no activity
     * is attached, is swallowed.
     */
    private void showError(String header, String message) {
        try {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            sweetAlertDialog.setTitleText(header);
            sweetAlertDialog.setContentText(message);
            sweetAlertDialog.show();
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Copies each node into the local tables, opening and closing the database once per node. The
     * catch sits outside the loop, so the first failing node stops all the inserts after it.
     */
    private void insertNodes(NodesGetPojo response) {
        try {
            for (int i = 0; i < response.getEmbedded().getNodes().size(); i++) {
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(getActivity());
                databaseAccess.open();
                NodePojo nodePojo = response.getEmbedded().getNodes().get(i);
                ContentValues values = new ContentValues();
                values.put("SERVER_ID", nodePojo.getId());
                values.put("DISPLAY_NAME", nodePojo.getDisplayName());
                values.put("PARENT_SERVER_ID", nodePojo.getParentId());

                // Stored as 1 or 0, since SQLite has no boolean column type.
                if (nodePojo.isLeaf()) {
                    values.put("IS_LEAF", 1);
                } else {
                    values.put("IS_LEAF", 0);
                }

                values.put("CREATED", nodePojo.getCreated());
                values.put("UPDATED", nodePojo.getUpdated());
                long insertedNodeId = databaseAccess.insertNode(values);
                Log.i("node insert", String.valueOf(insertedNodeId));
                databaseAccess.close();
            }
        } catch (Exception e) {
            Log.e("node error : ", e.toString());
        }
    }

    /**
     * Appends to the end, so the strip shows crumbs in call order.
     */
    @Override
    public void setBreadScrumb(BreadScrumbPojo breadScrumbPojo) {
        alBreadScrumb.add(breadScrumbPojo);
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches tags without regard to case; the tags used here are all digits.
     */
    @Override
    public void removeBreadScrumb(String tag) {
        for (int i = 0; i < alBreadScrumb.size(); i++) {
            if (alBreadScrumb.get(i).getTag().equalsIgnoreCase(tag)) {
                alBreadScrumb.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks from the current counter down to just above the tapped tag. For example, with the
     * counter at 7 and tag "4", it looks up fragments tagged "7", "6" and "5", removing each one
     * found and popping one back stack entry for it. A tag that is not a number throws
     * NumberFormatException, which is swallowed, and nothing changes.
     */
    @Override
    public void removeBreadScrumbOnClik(String tag) {
        try {
            int topBreadScrumbId = Integer.parseInt(tag);
            for (int i = ConstantsBreadScrumb.BREADSCRUMB_INIT; i > topBreadScrumbId; i--) {

                // Looks in the activity's support fragment manager, while the rest of this class
                // uses getFragmentManager.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(String.valueOf(i));

                if (fragment != null) {
                    try {
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.remove(fragment);
                        fragmentTransaction.commit();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }catch (Exception e){

                    }

                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {

        // Favourites and info open only when a network is available; otherwise the tap does
        // nothing.
        if (view.getId() == R.id.imgFavorite) {
            boolean isNetworkAvailable = ConstantsMethods.isConnected(getActivity());
            if(isNetworkAvailable) {
                getFavouritesByOrganization();
            }

        } else if (view.getId() == R.id.imgMoreInfo) {
            boolean isNetworkAvailable = ConstantsMethods.isConnected(getActivity());
            if(isNetworkAvailable) {
                showOrganizationInfo();
            }

        }else if (view.getId() == R.id.imgDelete) {
            // Asks for confirmation first; only the OK button sends the delete.
            final SweetAlertDialog sd = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
            sd.setTitleText("Are You Sure");
            sd.setContentText("Want to Delete " + getArguments().getString("orgName") + " scan ?");
            sd.setCancelable(false);
            sd.setConfirmText("    OK    ");
            sd.setCancelText("     CANCEL    ");
            sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {

                    boolean isNetworkAvailable = ConstantsMethods.isConnected(context);
                    if (isNetworkAvailable) {
                        // Without a "scanId" argument, or when offline, OK does nothing and the
                        // dialog stays open.
                        String orgScanId = getArguments().getString("scanId");
                        if (orgScanId != null && orgScanId.length() > 0) {
                            ConstantsMethods.showProgessDialog(context, "Please Wait...");
                            deleteScanFromList(orgScanId);
                            // The dialog closes as soon as the request is sent; the outcome
                            // arrives in deleteScanFromList.
                            sweetAlertDialog.dismiss();
                        }

                    }
                }
            });
            sd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    sd.dismiss();
                }
            });
            sd.show();
        }
    }


    /**
     * Sends the delete for one scan. On success, after the user confirms, it removes this fragment
     * and tells the scan list fragment, if present, to drop the same scan id.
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
                            // Any success code shows the success dialog. Response<Void> delivers an
                            // error status here as a value, so it goes on to onError.
                            if (response.isSuccessful()) {
                                ConstantsMethods.cancleProgessDialog();
                                SweetAlertDialog successDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                                successDialog.setTitleText("Deleted!");
                                successDialog.setContentText("Deleted Successfully");
                                successDialog.setCancelable(false);
                                successDialog.setConfirmText("    OK    ");
                                successDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        // Removal is done without a back stack entry, so back
                                        // cannot bring this screen back.
                                        removeFragment(FragmentOrganizationData.this);

                                        try {
                                            FragmentMyScanList fragmentMyScanList = (FragmentMyScanList) getFragmentByTag("f_my_scan_list");
                                            if (fragmentMyScanList != null) {
                                                fragmentMyScanList.deleteOrganizationScanById(orgScanId);
                                            }
                                        } catch (Exception e) {
                                            Log.e("onClick: ", e.toString());
                                        }
                                    }
                                });
                                successDialog.show();
                            } else if (!response.isSuccessful()) {
                                // Wraps the failed response in an HttpException so the error body
                                // is parsed the same way as for other failures.
                                onError(new HttpException(response));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                            try {
                                String finalError = ((HttpException) e).response().errorBody().string();
                                Gson gson = new Gson();
                                ResponsePojo response = gson.fromJson(finalError, ResponsePojo.class);

                                if (response != null) {
                                    // Only statuses 500 and 403 get a dialog; any other error
                                    // status shows nothing.
                                    if (response.getStatus() == 500) {
                                        showError("Internal server error", "Something went wrong please try later.");
                                    } else if (response.getStatus() == 403) {
                                        showError("Access Denied", "Please Try Again");
                                    }
                                }
                            } catch (Exception e2) {
                                showError("Error", "Something went wrong please try later.");
                            } finally {
                                // Runs on every error path, so the "Please Wait..." dialog never
                                // stays open after a failure.
                                ConstantsMethods.cancleProgessDialog();
                            }

                        }
                    });
        } catch (Exception e) {
        }
    }


    private void getFavouritesByOrganization() {

        Intent intent = new Intent(getActivity(), FavouriteProductListActivity.class);
        // The name defaults to "" and the id to 0 when the arguments lack them.
        intent.putExtra("orgName", getArguments().getString("orgName", ""));
        intent.putExtra("orgId", getArguments().getLong("orgId", 0));
        startActivity(intent);
    }

    private void showOrganizationInfo() {
        // The application context only names the target class here; the activity is started from
        // the attached context.
        Intent intent = new Intent(context.getApplicationContext(), OrganizationInfoActivity.class);
        intent.putExtra("orgName", getArguments().getString("orgName", ""));
        intent.putExtra("orgId", getArguments().getLong("orgId", 0));
        context.startActivity(intent);
    }

    /**
     * Commits without adding to the back stack.
     */
    public void removeFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    /**
     * Returns null when no fragment in this fragment's manager has the tag.
     */
    public Fragment getFragmentByTag(String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            return fragment;
        } else {
            return null;
        }
    }

    /**
     * Replaces the dialog held in the static ConstantsControls field, so any later cancel closes
     * this one; the back key can close it too. The work is posted through UiThreadRunner, so
     * callers need not be on the main thread.
     */
    public static void showProgessDialogWithCancelableInOrganization(final Context context, final String msg) {
        UiThreadRunner.runOnUI(new Runnable() {
            @Override
            public void run() {
                try {
                    ConstantsControls.progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                    ConstantsControls.progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    ConstantsControls.progressDialog.setTitleText(msg);
                    ConstantsControls.progressDialog.setCancelable(true);
                    ConstantsControls.progressDialog.show();
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Closes the shared dialog only when it is showing; if none was ever created, the resulting
     * exception is swallowed.
     */
    public static void cancleProgessDialoginOrganization() {
        UiThreadRunner.runOnUI(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ConstantsControls.progressDialog.isShowing()) {
                        ConstantsControls.progressDialog.cancel();
                    }
                } catch (Exception e) {
                }
            }
        });
    }


}
