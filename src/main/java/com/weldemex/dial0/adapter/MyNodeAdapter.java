package com.weldemex.dial0.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldemex.dial0.R;
import com.weldemex.dial0.constants.ConstantsBreadScrumb;
import com.weldemex.dial0.database.DatabaseAccess;
import com.weldemex.dial0.fragments.FragmentMyNode;
import com.weldemex.dial0.fragments.FragmentMyProducts;
import com.weldemex.dial0.pojo.NodePojo;

import java.io.Serializable;
import java.util.List;

/**
 * Offline twin of NodeAdapter over the MY_ tables. Tapping a leaf opens its downloaded products;
 * tapping any other node loads its children from MY_NODES and stacks a new level on top, in the
 * host's R.id.frameLayout1 (MyOrganizationDataActivity).
 */
public class MyNodeAdapter extends RecyclerView.Adapter<MyNodeAdapter.ViewHolder> {
    List<NodePojo> alNodes;
    Context context;
    int orgId;

    public MyNodeAdapter(List<NodePojo> alNodes, Context context, int orgId) {
        this.alNodes = alNodes;
        this.context = context;
        this.orgId = orgId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_node_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NodePojo nodePojo = alNodes.get(position);
        holder.tvNode.setText(nodePojo.getDisplayName());
        // The row and the text share one handler.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("nodeName", nodePojo.getDisplayName());
                if (nodePojo.isLeaf()) {
                    // As in NodeAdapter, the raised counter is the new fragment's tag; orgId goes
                    // in as a long here and as an int for FragmentMyNode.
                    ConstantsBreadScrumb.BREADSCRUMB_INIT++;
                    bundle.putString("nodeId", nodePojo.getId());
                    bundle.putLong("orgId", orgId);
                    bundle.putString("type", "normal");
                    addFragment(new FragmentMyProducts(), bundle);
                } else {
                    DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                    databaseAccess.open();
                    List<NodePojo> alChildren = databaseAccess.getMyNodes(nodePojo.getId());
                    databaseAccess.close();

                    if (alChildren.size() > 0) {
                        ConstantsBreadScrumb.BREADSCRUMB_INIT++;
                        bundle.putString("nodeId", String.valueOf(ConstantsBreadScrumb.BREADSCRUMB_INIT));
                        bundle.putInt("orgId", orgId);
                        bundle.putSerializable("nodes", (Serializable) alChildren);
                        addFragment(new FragmentMyNode(), bundle);
                    } else {
                        Toast.makeText(context, "not found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        holder.llNode.setOnClickListener(listener);
        holder.tvNode.setOnClickListener(listener);
    }

    /**
     * Adds the level on top of the previous one, tagged with the breadcrumb counter, so Back
     * removes only this level.
     */
    private void addFragment(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.add(R.id.frameLayout1, fragment, String.valueOf(ConstantsBreadScrumb.BREADSCRUMB_INIT));
        ft.addToBackStack(String.valueOf(fragment));
        ft.commit();
    }

    @Override
    public int getItemCount() {
        return alNodes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llNode;
        TextView tvNode;

        public ViewHolder(View itemView) {
            super(itemView);
            llNode = itemView.findViewById(R.id.llNode);
            tvNode = itemView.findViewById(R.id.tvNode);
        }
    }
}
