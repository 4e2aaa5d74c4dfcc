/*
 * Shows breadcrumb entries as a row of capitalized text items, one per BreadScrumbPojo. The
 * constructor looks up the fragment tagged "f_organization_data" once, so that fragment must
 * already be in the activity's fragment manager when the adapter is built. Tapping an entry passes
 * that entry's tag to the fragment's removeBreadScrumbOnClik.
 */
package com.weldemex.dial0.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldemex.dial0.R;
import com.weldemex.dial0.fragments.FragmentOrganizationData;
import com.weldemex.dial0.pojo.BreadScrumbPojo;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class BreadScrumbAdapter extends RecyclerView.Adapter<BreadScrumbAdapter.ViewHolder> {
    List<BreadScrumbPojo> alBreadScrumList;
    Context context;
    FragmentOrganizationData fragm;
    FragmentManager fm;

    public BreadScrumbAdapter(List<BreadScrumbPojo> alBreadScrumList, Context context) {
        this.alBreadScrumList = alBreadScrumList;
        this.context = context;
        // The cast means the Context passed in must be an AppCompatActivity; any other Context
        // throws ClassCastException here.
        fm = ((AppCompatActivity) context).getSupportFragmentManager();
        // The result is kept for the adapter's lifetime. If no fragment has this tag, fragm is
        // null, the call in the click listener throws, and the empty catch turns the tap into a
        // no-op.
        fragm = (FragmentOrganizationData) fm.findFragmentByTag("f_organization_data");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_bread_scrumb_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
   public void onBindViewHolder(ViewHolder holder, final int position) {
        final BreadScrumbPojo breadScrumbPojo = alBreadScrumList.get(position);

        if (breadScrumbPojo != null) {
            // WordUtils.capitalize upper-cases the first letter of each whitespace-separated word,
            // so "main menu" becomes "Main Menu".
            holder.tvDisplayName.setText(WordUtils.capitalize(breadScrumbPojo.getDisplayText()));
            // This replaces the listener the ViewHolder constructor set, so once the row is bound
            // the holder's own onClick no longer receives taps on this view.
            holder.tvDisplayName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        fragm.removeBreadScrumbOnClik(breadScrumbPojo.getTag());
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return alBreadScrumList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvDisplayName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDisplayName = (TextView) itemView.findViewById(R.id.tvDisplayName);
           tvDisplayName.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            view.getId();
        }
    }
}
