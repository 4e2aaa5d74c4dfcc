/*
 * Lists the organization nodes passed in its arguments with a VegaLayoutManager. It adds a
 * breadcrumb for its node to the host MyOrganizationDataActivity and removes it again when the
 * view is destroyed. Breadcrumb ids come from the shared static counter
 * ConstantsBreadScrumb.BREADSCRUMB_INIT, so each view created with a node name takes the next
 * number. The arguments must be set, and the host must be MyOrganizationDataActivity, for the
 * casts and lookups here to succeed.
 */
package com.weldemex.dial0.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldemex.dial0.MyOrganizationDataActivity;
import com.weldemex.dial0.R;
import com.weldemex.dial0.adapter.MyNodeAdapter;
import com.weldemex.dial0.constants.ConstantsBreadScrumb;
import com.weldemex.dial0.pojo.BreadScrumbPojo;
import com.stone.vega.library.VegaLayoutManager;

import java.util.List;

public class FragmentMyNode extends Fragment {

    Context context;
    RecyclerView rvMyNode;
    int orgId;
    /**
     * Id of this view's breadcrumb. It stays 0 when no node name was given, and onDestroyView
     * removes that id anyway.
     */
    int breadScrumbId = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_my_node, container, false);

        // get controls
        geControls(v);

        return v;
    }

    // get controls
    private void geControls(View v)
    {
        rvMyNode = (RecyclerView) v.findViewById(R.id.rvMyNode);
        rvMyNode.setHasFixedSize(true);
        rvMyNode.setLayoutManager(new VegaLayoutManager());

        // get arguments
        String nodeName = getArguments().getString("nodeName");
        // Bundle.getInt returns 0 if "orgId" was not set.
        orgId = getArguments().getInt("orgId");

        if (nodeName != null)
        {
            if (nodeName.length() > 0)
            {
                // Example: with the counter at 2, this view takes id 3 and leaves the counter at 3
                // for the next one.
                breadScrumbId = ConstantsBreadScrumb.BREADSCRUMB_INIT + 1;
                ConstantsBreadScrumb.BREADSCRUMB_INIT = breadScrumbId;
                setBreadScrumbData(nodeName, String.valueOf(breadScrumbId));
            }
        }



        // set data
        getData();
    }

    @Override
    public void onDestroyView() {
        // Removes the breadcrumb by the id saved at creation; the cast requires the host to be
        // MyOrganizationDataActivity.
        super.onDestroyView();

        ((MyOrganizationDataActivity)context).removeBreadScrumb(String.valueOf(breadScrumbId));
    }

    // get data
    private void getData() {

        // get nodes from arguments
        List nodes = (List) getArguments().getSerializable("nodes");
        // The adapter receives the raw list from the "nodes" argument together with orgId.
        MyNodeAdapter adapter = new MyNodeAdapter(nodes, context, orgId);
        rvMyNode.setAdapter(adapter);
    }

    // set bread scrumb
    private void setBreadScrumbData(String value, String id)
    {
        // create object
        BreadScrumbPojo pojoObject = new BreadScrumbPojo(value, id);

        // set bread scrumb
        ((MyOrganizationDataActivity)context).setBreadScrumb(pojoObject);
    }
}
