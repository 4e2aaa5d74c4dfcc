package com.weldemex.dial0.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldemex.dial0.R;
import com.weldemex.dial0.adapter.NodeAdapter;
import com.weldemex.dial0.constants.ConstantsBreadScrumb;
import com.weldemex.dial0.pojo.BreadScrumbPojo;
import com.weldemex.dial0.pojo.NodePojo;
import com.stone.vega.library.VegaLayoutManager;

import java.util.List;

/**
 * Shows one level of nodes from the "nodes" argument. When it has a "nodeName", it adds a matching
 * breadcrumb entry to the fragment tagged "f_organization_data", where there is one, for as long
 * as its view exists.
 */
public class FragmentNode extends Fragment {

    Context context;
    RecyclerView rvNode;
    /**
     * Stays 0 when no title is given or no organization fragment holds the breadcrumbs.
     * onDestroyView then asks to remove tag "0", which matches only an entry carrying that tag.
     */
    int breadScrumbId = 0;
    int orgId;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_node, container, false);
        geControls(view);
        return view;
    }

    private void geControls(View view) {
        rvNode = view.findViewById(R.id.rvNode);
        rvNode.setHasFixedSize(true);

        VegaLayoutManager layoutManager = new VegaLayoutManager();
        rvNode.setLayoutManager(layoutManager);

        String titleName = getArguments().getString("nodeName");
        orgId = getArguments().getInt("orgId");
        FragmentOrganizationData fragmentOrganizationData = (FragmentOrganizationData) getFragmentManager().findFragmentByTag("f_organization_data");
        if (titleName != null && titleName.length() > 0 && fragmentOrganizationData != null) {
            // Each titled view takes the next value of the shared counter, e.g. 4 becomes 5. Its
            // breadcrumb tag therefore differs from every other tag drawn from the same counter.
            breadScrumbId = ++ConstantsBreadScrumb.BREADSCRUMB_INIT;
            setBreadScrumbData(fragmentOrganizationData, titleName, String.valueOf(breadScrumbId));

        }

        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The lookup or the cast fails when the organization fragment is absent. The exception is
        // swallowed so teardown still completes.
        try {
            FragmentOrganizationData fragmentOrganizationData = (FragmentOrganizationData) getFragmentManager().findFragmentByTag("f_organization_data");
            fragmentOrganizationData.removeBreadScrumb(String.valueOf(breadScrumbId));
        } catch (Exception ignored) {
        }
    }

    private void getData() {
        // Expects a serializable List of NodePojo under "nodes"; the cast is unchecked.
        List<NodePojo> nodes = (List<NodePojo>) getArguments().getSerializable("nodes");
        NodeAdapter adapter = new NodeAdapter(nodes, context, orgId);
        rvNode.setAdapter(adapter);
    }

    private void setBreadScrumbData(FragmentOrganizationData fragmentOrganizationData, String breadName, String tag) {
        BreadScrumbPojo breadScrumbPojo = new BreadScrumbPojo(breadName, tag);
        fragmentOrganizationData.setBreadScrumb(breadScrumbPojo);
    }
}
