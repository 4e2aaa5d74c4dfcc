/*
 * Shows tree nodes by display name and drills one level deeper when a node is tapped. A leaf opens
 * a FragmentProduct for that node. For a non-leaf, its children are read through DatabaseAccess:
 * if any exist a FragmentNode holding them opens, otherwise a "not found" toast appears. Before
 * adding a fragment, each path increments the shared static counter
 * ConstantsBreadScrumb.BREADSCRUMB_INIT and uses the new value as the fragment's tag. The row
 * layout and the name text carry identical listeners, so either one triggers the same flow.
 */
package com.weldemex.dial0.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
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
import com.weldemex.dial0.fragments.FragmentNode;
import com.weldemex.dial0.fragments.FragmentProduct;
import com.weldemex.dial0.pojo.NodePojo;

import java.io.Serializable;
import java.util.List;

public class NodeAdapter extends RecyclerView.Adapter<NodeAdapter.ViewHolder> {
    List<NodePojo> alNodes;
    Context context;
    /**
     * orgId is an int, but the leaf path stores it with putLong and the branch path with putInt.
     * Each receiving fragment must read it back with the matching type.
     */
    int orgId;

    public NodeAdapter(List<NodePojo> alNodes, Context context, int orgId) {
        this.alNodes = alNodes;
        this.context = context;
        this.orgId = orgId;
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position; the layout is the same for all.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_node_list, parent, false);
        return new ViewHolder(view);
    }

    @Override

    public void onBindViewHolder(ViewHolder holder, final int position) {
        final NodePojo nodePojo = alNodes.get(position);

        if (nodePojo != null) {
            holder.tvNode.setText(nodePojo.getDisplayName());
            holder.tvNode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isLeaf picks between the product list and the next level of nodes. A leaf
                    // triggers no database read.
                    if (nodePojo.isLeaf()) {
                        // The increment comes first so the new value becomes the tag in ft.add;
                        // for example, a counter at 2 tags the new fragment "3".
                        ConstantsBreadScrumb.BREADSCRUMB_INIT++;

                        FragmentProduct fragment = new FragmentProduct();
                        Bundle bundle = new Bundle();
                        bundle.putString("nodeName", nodePojo.getDisplayName());
                        // The leaf path passes the node's own id as "nodeId", whereas the branch
                        // path passes the counter value under the same key.
                        bundle.putString("nodeId", nodePojo.getId());
                        bundle.putLong("orgId", orgId);
                        bundle.putString("type", "normal");
                        fragment.setArguments(bundle);

                        FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                        // The leaf path uses the app's own fade animations, while the branch path
                        // uses the platform's android.R ones.
                        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                        // add stacks the new fragment over the current one in frameLayout1 rather
                        // than replacing it. addToBackStack lets Back pop it, with the fragment's
                        // toString as the entry name.
                        ft.add(R.id.frameLayout1, fragment, String.valueOf(ConstantsBreadScrumb.BREADSCRUMB_INIT));
                        ft.addToBackStack(String.valueOf(fragment));
                        ft.commit();
                    } else {
                        // The database is opened only for this query and closed right after it, on
                        // the click's thread, before any fragment work starts.
                        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                        databaseAccess.open();
                        List<NodePojo> alChildren = databaseAccess.getNodes(nodePojo.getId());
                        databaseAccess.close();

                        // A size can't be negative, so the else-if covers exactly the empty case.
                        // A branch with no child rows shows the toast, and neither the counter nor
                        // the back stack changes.
                        if (alChildren.size() > 0) {
                            ConstantsBreadScrumb.BREADSCRUMB_INIT++;

                            FragmentNode fragment = new FragmentNode();
                            Bundle bundle = new Bundle();
                            bundle.putString("nodeName", nodePojo.getDisplayName());
                            // Here "nodeId" carries the counter as a string, such as "4", which
                            // equals the tag this fragment gets in ft.add below.
                            bundle.putString("nodeId", String.valueOf(ConstantsBreadScrumb.BREADSCRUMB_INIT));
                            bundle.putInt("orgId", orgId);
                            // The cast needs a Serializable list at runtime, such as an ArrayList;
                            // the children reach FragmentNode through its arguments.
                            bundle.putSerializable("nodes", (Serializable) alChildren);
                            fragment.setArguments(bundle);

                            FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                            ft.add(R.id.frameLayout1, fragment, String.valueOf(ConstantsBreadScrumb.BREADSCRUMB_INIT));
                            ft.addToBackStack(String.valueOf(fragment));
                            ft.commit();
                        } else if (alChildren.size() == 0) {
                            Toast.makeText(context, "not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // This repeats the tvNode listener above step for step, so a tap on either view
            // behaves the same. Any change must be made in both places.
            holder.llNode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nodePojo.isLeaf()) {
                        ConstantsBreadScrumb.BREADSCRUMB_INIT++;

                        FragmentProduct fragment = new FragmentProduct();
                        Bundle bundle = new Bundle();
                        bundle.putString("nodeName", nodePojo.getDisplayName());
                        bundle.putString("nodeId", nodePojo.getId());
                        bundle.putLong("orgId", orgId);
                        bundle.putString("type", "normal");
                        fragment.setArguments(bundle);

                        FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                        ft.add(R.id.frameLayout1, fragment, String.valueOf(ConstantsBreadScrumb.BREADSCRUMB_INIT));
                        ft.addToBackStack(String.valueOf(fragment));
                        ft.commit();
                    } else {
                        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                        databaseAccess.open();
                        List<NodePojo> alChildren = databaseAccess.getNodes(nodePojo.getId());
                        databaseAccess.close();

                        if (alChildren.size() > 0) {
                            ConstantsBreadScrumb.BREADSCRUMB_INIT++;

                            FragmentNode fragment = new FragmentNode();
                            Bundle bundle = new Bundle();
                            bundle.putString("nodeName", nodePojo.getDisplayName());
                            bundle.putString("nodeId", String.valueOf(ConstantsBreadScrumb.BREADSCRUMB_INIT));
                            bundle.putInt("orgId", orgId);
                            bundle.putSerializable("nodes", (Serializable) alChildren);
                            fragment.setArguments(bundle);

                            FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                            ft.add(R.id.frameLayout1, fragment, String.valueOf(ConstantsBreadScrumb.BREADSCRUMB_INIT));
                            ft.addToBackStack(String.valueOf(fragment));
                            ft.commit();
                        } else if (alChildren.size() == 0) {
                            Toast.makeText(context, "not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return alNodes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout llNode;
        TextView tvNode;

        public ViewHolder(View itemView) {
            super(itemView);
            llNode = (LinearLayout) itemView.findViewById(R.id.llNode);
            tvNode = (TextView) itemView.findViewById(R.id.tvNode);
            // Both listeners are replaced in onBindViewHolder when the node is non-null, so this
            // holder's onClick only sees taps on rows whose item is null.
            llNode.setOnClickListener(this);
            tvNode.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llNode:
                    break;
            }
        }
    }
}
