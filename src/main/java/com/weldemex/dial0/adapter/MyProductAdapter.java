/*
 * Binds products into rows that show the name and the first local image, and opens
 * MyProductViewActivity when the row or the name is tapped. Each tap sends the whole product list
 * with the tapped position, plus the organization id, type and text given to the constructor. The
 * next screen therefore receives the same list it was opened from. Images load through Glide with
 * both memory and disk caching turned off, so every bind reads the image again.
 */
package com.weldemex.dial0.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weldemex.dial0.MyProductViewActivity;
import com.weldemex.dial0.R;
import com.weldemex.dial0.pojo.ProductPojo;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class MyProductAdapter extends RecyclerView.Adapter<MyProductAdapter.ViewHolder> {
    List<ProductPojo> alProducts;
    Context context;
    long orgId;
    String type = "", text = "";

    public MyProductAdapter(List<ProductPojo> alProducts, Context context, long orgId, String type, String text) {
        this.alProducts = alProducts;
        this.context = context;
        this.orgId = orgId;
        this.type = type;
        this.text = text;
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only ever reused
     * for the same position. onCreateViewHolder ignores viewType and inflates the same layout for
     * all of them.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_my_product_list, parent, false);
        return new ViewHolder(view);
    }

    @Override

    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ProductPojo pojo = alProducts.get(position);

        if (pojo != null) {
            holder.tvProductName.setText(WordUtils.capitalize(pojo.getName()));
            // A null or empty local list falls back to default_product_image. Only index 0 is
            // shown, so a product with three local images displays its first one.
            if (pojo.getLocalImgUrls() != null) {
                if (pojo.getLocalImgUrls().size() > 0) {
                    try {
                    Glide.with(context).load(pojo.getLocalImgUrls().get(0)).priority(Priority.IMMEDIATE).skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.imgProduct);
                    } catch (Exception e) {
                        // Any exception from the load is shown as a short toast and the bind
                        // carries on.
                        Toast.makeText(context,""+e.toString(),Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Glide.with(context).load(R.drawable.default_product_image).priority(Priority.IMMEDIATE)
                            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.imgProduct);
                }
            } else {
                Glide.with(context).load(R.drawable.default_product_image).priority(Priority.IMMEDIATE)
                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.imgProduct);
            }
            // The row and the name get the same listener, so a tap on either opens the same
            // screen. Both replace the listeners the ViewHolder constructor registered.
            holder.llProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MyProductViewActivity.class);
                    // The cast throws ClassCastException unless the list's runtime class is
                    // Serializable, as ArrayList is.
                    intent.putExtra("products", (Serializable) alProducts);
                    // The position is the adapter index captured at bind time; for example, the
                    // third row sends 2.
                    intent.putExtra("position", position);
                    intent.putExtra("orgId", orgId);
                    intent.putExtra("type", type);
                    intent.putExtra("text", text);
                    context.startActivity(intent);
                }
            });
            holder.tvProductName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MyProductViewActivity.class);
                    intent.putExtra("products", (Serializable) alProducts);
                    intent.putExtra("position", position);
                    intent.putExtra("orgId", orgId);
                    intent.putExtra("type", type);
                    intent.putExtra("text", text);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Returns everything after the last separator character, so "/sdcard/img/a.jpg" gives "a.jpg".
     * With no separator, lastIndexOf returns -1 and the whole string comes back.
     */
    String getFileName(String url) {
        return url.substring(url.lastIndexOf(File.separatorChar) + 1, url.length());
    }

    @Override
    public int getItemCount() {
        return  alProducts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout llProduct;
        TextView tvProductName;
        ImageView imgProduct;

        public ViewHolder(View itemView) {
            super(itemView);
            llProduct=(LinearLayout)itemView.findViewById(R.id.llProduct);
            tvProductName=(TextView)itemView.findViewById(R.id.tvProductName);
            imgProduct=(ImageView)itemView.findViewById(R.id.imgProduct);
            // Both listeners are replaced in onBindViewHolder whenever the row's pojo is non-null.
            // So this holder's onClick only receives taps for rows whose item is null.
            llProduct.setOnClickListener(this);
            tvProductName.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llProduct:
                    break;
            }
        }
    }
}
