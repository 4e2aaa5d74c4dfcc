/*
 * Loads the products of one organization from ProductApi and lists them in a RecyclerView. The
 * "type" argument picks the request: "normal" fetches by node id, and "search" fetches by names
 * containing nodeName. onAttach finds the organization fragment; onCreateView then runs
 * geControls, which sets up the list, reads the arguments, adds a breadcrumb and finally calls
 * getData. Each request's Disposable is kept in disposables, and onDestroyView clears them and
 * removes the breadcrumb. An empty or failed result ends in a dialog whose confirm pops the back
 * stack. In "normal" mode, stored catalogue PDFs instead open PdfListActivity.
 */
package com.weldemex.dial0.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weldemex.dial0.PdfListActivity;
import com.weldemex.dial0.R;
import com.weldemex.dial0.adapter.ProductAdapter;
import com.weldemex.dial0.api.ProductApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsBreadScrumb;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.BreadScrumbPojo;
import com.weldemex.dial0.pojo.ProductsGetPojo;
import com.white.easysp.EasySP;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the products of organization orgId, either for one node ("normal") or by name search
 * ("search"). While its view exists it adds one breadcrumb entry to the FragmentOrganizationData
 * tagged "f_organization_data", where there is one.
 */
public class FragmentProduct extends Fragment {

    /**
     * Receives a new ProductAdapter on each non-empty response.
     */
    RecyclerView rvProduct;
    Context context;
    LinearLayoutManager mLayoutManager;
    /**
     * Read from the "orgId" argument; Bundle.getLong gives 0 when that key is absent.
     */
    long orgId;
    FragmentManager fm;
    FragmentOrganizationData fragm;
    /**
     * Used both as the breadcrumb label and, in "search" mode, as the text the product names must
     * contain. It is replaced by the argument value, which may be null.
     */
    String nodeName = "";
    /**
     * Breadcrumb id this instance added. It stays 0 when nodeName is empty, and onDestroyView
     * still removes id "0" then. Without an organization fragment nothing is added or removed.
     */
    int breadScrumbId = 0;
    /**
     * clear() disposes the pending requests but keeps the container usable. This matters because
     * the fragment can build a new view later, and getData adds new subscriptions then.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        fm = getFragmentManager();
        // Both setBreadScrumb and removeBreadScrumb call through fragm. Without a fragment with
        // that tag in this FragmentManager, no breadcrumb entry is kept.
        fragm = (FragmentOrganizationData) fm.findFragmentByTag("f_organization_data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the FragmentManager adds the view to the container.
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        geControls(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing first stops a late onNext from calling setAdapter on a list whose view is
        // already gone.
        disposables.clear();
        if (fragm != null) {
            // The id is turned into a string the same way setBreadScrumbData received it, so
            // removal matches the entry that was added.
            fragm.removeBreadScrumb(String.valueOf(breadScrumbId));
        }
    }

    private void geControls(View view) {
        rvProduct = (RecyclerView) view.findViewById(R.id.rvProduct);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // The list's own size does not depend on the adapter's content, so RecyclerView can skip
        // relayout when items change.
        rvProduct.setHasFixedSize(true);
        rvProduct.setLayoutManager(mLayoutManager);
        nodeName = getArguments().getString("nodeName");
        orgId = getArguments().getLong("orgId");
        // A breadcrumb is added only with a non-empty node name and a found organization fragment;
        // otherwise breadScrumbId stays 0.
        if (nodeName != null && nodeName.length() > 0 && fragm != null) {
            // Pre-increment of the shared static counter, so the id is the counter's new value,
            // e.g. counter 2 -> breadScrumbId = 3 and the counter is now 3.
            breadScrumbId = ++ConstantsBreadScrumb.BREADSCRUMB_INIT;
            setBreadScrumbData(nodeName, String.valueOf(breadScrumbId));
        }
        // Runs after nodeName is read, because the "search" request sends it.
        getData();
    }

    private void getData() {
        // Types other than "normal" and "search" start no request. When there is no connection, no
        // request and no message follow either.
        String type = getArguments().getString("type");
        if (type.equalsIgnoreCase("normal")) {
            String nodeId = getArguments().getString("nodeId");
            if (ConstantsMethods.isConnected(context)) {
                //--show loader
                ConstantsMethods.showProgessDialog(context, "Loading Product's...");
                ProductApi productApi = ApplicationController.retrofit.create(ProductApi.class);
                // Subscribing on a new thread keeps the network call off the main thread.
                // Observing on the main thread lets onNext touch the dialog and the RecyclerView.
                productApi.getProductsByOrgIdAndLeafId(orgId, nodeId, "detail", Constants.DEFAULT_PRODUCT_GET_SIZE, Constants.DEFAULT_PAGE).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ProductsGetPojo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ProductsGetPojo productsGetPojo) {
                        //--dismiss loader
                        ConstantsMethods.cancleProgessDialog();
                        // The response's embedded product list decides between filling the list
                        // and the empty handling below.
                        if (productsGetPojo.getEmbedded().getProducts().size() > 0) {

                            ProductAdapter productAdapter = new ProductAdapter(productsGetPojo.getEmbedded().getProducts(), context, orgId);
                            rvProduct.setAdapter(productAdapter);
                        } else if (productsGetPojo.getEmbedded().getProducts().size() == 0) {
                            EasySP easySP = EasySP.init(context);
                            Set<String> cataloguesPdf = easySP.getStringSet("CataloguesPdf");
                            // The stored set is copied into an ArrayList, a Serializable type, so
                            // it can travel as an Intent extra.
                            List<String> pdfList = new ArrayList<>(cataloguesPdf);

                            if (pdfList.size() > 0){
                                // This fragment is popped before the activity starts, so returning
                                // from the PDF list does not show an empty product screen.
                                getActivity().getSupportFragmentManager().popBackStack();
                                Intent intent = new Intent(context, PdfListActivity.class);
                                intent.putExtra("pdfList", (Serializable) pdfList);
                                startActivity(intent);
                            }else {
                                // Reached only when there are no products and no stored catalogue
                                // PDFs.
                                showMessage("Empty", "No Products Found", SweetAlertDialog.ERROR_TYPE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //--dismiss loader
                        ConstantsMethods.cancleProgessDialog();
                        // Any failure, whether in the network or in conversion, gets the same
                        // dialog. Confirming it pops the back stack.
                        showMessage("Unknown Error", "Please contact Admin", SweetAlertDialog.ERROR_TYPE);

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        } else if (type.equalsIgnoreCase("search")) {
            // Same flow as "normal", but an empty result always shows the dialog, with no PDF
            // fallback.
            if (ConstantsMethods.isConnected(context)) {
                //--show loader
                ConstantsMethods.showProgessDialog(context, "Searching Product's...");
                ProductApi productApi = ApplicationController.retrofit.create(ProductApi.class);
                productApi.searchProductsByContainingNameAndOrgId(orgId, nodeName, "detail", Constants.DEFAULT_PRODUCT_GET_SIZE, Constants.DEFAULT_PAGE).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ProductsGetPojo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ProductsGetPojo productsGetPojo) {
                        //--dismiss loader
                        ConstantsMethods.cancleProgessDialog();
                        if (productsGetPojo.getEmbedded().getProducts().size() > 0) {

                            ProductAdapter productAdapter = new ProductAdapter(productsGetPojo.getEmbedded().getProducts(), context, orgId);
                            rvProduct.setAdapter(productAdapter);
                        } else if (productsGetPojo.getEmbedded().getProducts().size() == 0) {
                            showMessage("Empty", "No Products Found", SweetAlertDialog.ERROR_TYPE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //--dismiss loader
                        ConstantsMethods.cancleProgessDialog();
                        showMessage("Unknown Error", "Please contact Admin", SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when a FragmentManager hides or shows this fragment, not when it is first added.
        if (hidden) {
            Toast.makeText(context, "hide", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "show", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called only after the fragm null check in geControls, since it calls fragm directly.
     */
    private void setBreadScrumbData(String name, String id) {
        BreadScrumbPojo pojo = new BreadScrumbPojo(name, id);
        fragm.setBreadScrumb(pojo);
    }

    private void showMessage(String title, String message, int type) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, type);
        pDialog.setTitleText(title);
        pDialog.setContentText(message);
        pDialog.show();
        // Made non-cancelable, so back or an outside tap cannot close the dialog; only confirm
        // can. Confirm also leaves this screen.
        pDialog.setCancelable(false);
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                // Pops the top entry of the activity's back stack, which removes this product
                // list.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }
}
