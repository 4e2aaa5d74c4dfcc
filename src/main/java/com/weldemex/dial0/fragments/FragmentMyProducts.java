/*
 * Lists products from the local database, either the products under one organization node or the
 * results of a name search, chosen by the "type" argument. When its view is created it reads its
 * arguments, pushes a breadcrumb to the hosting MyOrganizationDataActivity if a node name is
 * given, and loads the list synchronously into a MyProductAdapter. The breadcrumb is removed by
 * its id in onDestroyView, so the host activity must be a MyOrganizationDataActivity.
 */
package com.weldemex.dial0.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weldemex.dial0.MyOrganizationDataActivity;
import com.weldemex.dial0.R;
import com.weldemex.dial0.adapter.MyProductAdapter;
import com.weldemex.dial0.constants.ConstantsBreadScrumb;
import com.weldemex.dial0.database.DatabaseAccess;
import com.weldemex.dial0.pojo.BreadScrumbPojo;
import com.weldemex.dial0.pojo.ProductPojo;

import java.util.List;

public class FragmentMyProducts extends Fragment {

    Context context;

    RecyclerView rvMyProduct;
    List<ProductPojo> alMyProducts;
    LinearLayoutManager mLayoutManager;

    /**
     * Not used for the query; it is passed through to the adapter.
     */
    long orgId;

    String nodeName = "";
    /**
     * Stays 0 when no node name is given, and onDestroyView then asks the activity to remove
     * breadcrumb "0".
     */
    int breadScrumbId = 0;

    public FragmentMyProducts() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_products, container, false);

        geControls(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MyOrganizationDataActivity) context).removeBreadScrumb(String.valueOf(breadScrumbId));
    }

    private void geControls(View view) {
        rvMyProduct = (RecyclerView) view.findViewById(R.id.rvMyProduct);
        mLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        rvMyProduct.setHasFixedSize(true);
        rvMyProduct.setLayoutManager(mLayoutManager);

        // The fragment must be created with arguments: nodeName, orgId and type are read here and
        // in getData, and nodeId for the "normal" type.
        nodeName = getArguments().getString("nodeName");
        orgId = getArguments().getLong("orgId");

        if(nodeName!=null && nodeName.length() > 0){
            // Pre-increments a shared static counter, so each fragment with a name gets a new id:
            // a counter at 3 gives this fragment id 4.
            breadScrumbId = ++ConstantsBreadScrumb.BREADSCRUMB_INIT;
            setBreadScrumbData(nodeName, String.valueOf(breadScrumbId));
        }

        getData();
    }

    private void getData() {
        // type must be present; it is compared ignoring case, and any value other than "normal" or
        // "search" leaves the list empty.
        String type = getArguments().getString("type");

        if (type.equalsIgnoreCase("normal")) {
            String nodeId = getArguments().getString("nodeId");

            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
            databaseAccess.open();
            // Reads the products stored under the given leaf node id.
            alMyProducts = databaseAccess.getProductsByLeafNode(nodeId);

            if (alMyProducts != null && alMyProducts.size() > 0) {
                MyProductAdapter adapter = new MyProductAdapter(alMyProducts, context, orgId, type, nodeId);
                rvMyProduct.setAdapter(adapter);
            }
        } else if (type.equalsIgnoreCase("search")) {
            // In search mode the nodeName argument is the search text, and it doubles as the
            // breadcrumb label.
            String searchName = getArguments().getString("nodeName");

            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
            databaseAccess.open();
            List<ProductPojo> searchList = databaseAccess.searchProductsByName(searchName);
            databaseAccess.close();

            // No matches means no adapter is set, so the list simply shows nothing.
            if (searchList.size() > 0) {
                MyProductAdapter adapter = new MyProductAdapter(searchList, context, orgId, type, searchName);
                rvMyProduct.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden)
            Toast.makeText(context, "hide", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, "show", Toast.LENGTH_SHORT).show();
    }

    /**
     * Wraps the label and id and hands them to the host activity's breadcrumb list.
     */
    private void setBreadScrumbData(String nodeName, String breadscrumbId){
        BreadScrumbPojo breadScrumbPojo = new BreadScrumbPojo(nodeName, breadscrumbId);
        ((MyOrganizationDataActivity)context).setBreadScrumb(breadScrumbPojo);
    }

    /**
     * Confirming dismisses the dialog and pops the back stack, which returns to the previous
     * screen.
     */
    private void showMessage(String title, String message, int error_type) {
        final SweetAlertDialog pdialog = new SweetAlertDialog(context, error_type);
        pdialog.setTitleText(title);
        pdialog.setContentText(message);
        pdialog.show();
        pdialog.setCancelable(false);
        pdialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                pdialog.dismissWithAnimation();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

}
