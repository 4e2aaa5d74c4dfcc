package com.weldemex.dial0.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldemex.dial0.FavouriteProductListActivity;
import com.weldemex.dial0.MainActivity;
import com.weldemex.dial0.R;
import com.weldemex.dial0.pojo.FavouriteOrganizationGetPojo;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Organizations the user has favourite products in. A tap opens that organization's favourite
 * products for a result: MainActivity reloads the list when the last one was removed.
 */
public class FavouriteOrganizationAdapter extends RecyclerView.Adapter<FavouriteOrganizationAdapter.ViewHolder> {

    Context context;
    List<FavouriteOrganizationGetPojo> alOrganizations;

    public FavouriteOrganizationAdapter(List<FavouriteOrganizationGetPojo> alOrganizations, Context context) {
        this.alOrganizations = alOrganizations;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrganization;

        public ViewHolder(View itemView) {
            super(itemView);
            tvOrganization = itemView.findViewById(R.id.tvOrganization);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_favourite_organization_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FavouriteOrganizationGetPojo pojo = alOrganizations.get(position);
        holder.tvOrganization.setText(WordUtils.capitalize(pojo.getDisplayName()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FavouriteProductListActivity.class);
                intent.putExtra("orgId", pojo.getId());
                intent.putExtra("orgName", pojo.getDisplayName());
                ((Activity) context).startActivityForResult(intent, MainActivity.REQUEST_FAVOURITE_PRODUCTS);
            }
        });
    }

    @Override
    public int getItemCount() {
        return alOrganizations.size();
    }
}
