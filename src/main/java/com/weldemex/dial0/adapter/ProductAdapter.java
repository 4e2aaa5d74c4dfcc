/*
 * Binds products into rows that show the name and the first entry of getImgUrls, and opens
 * ProductViewActivity when the row or the name is tapped. Each tap sends the whole list, the
 * tapped position and the organization id. Unlike MyProductAdapter, it reads getImgUrls rather
 * than getLocalImgUrls and sends no type or text. Glide memory and disk caching are off, so each
 * bind loads the image again.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weldemex.dial0.ProductViewActivity;
import com.weldemex.dial0.R;
import com.weldemex.dial0.pojo.ProductPojo;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    List<ProductPojo> alProducts;
    Context context;
    long orgId;

    public ProductAdapter(List<ProductPojo> alProducts, Context context, long orgId) {
        this.alProducts = alProducts;
        this.context = context;
        this.orgId = orgId;
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_product_list, parent, false);
        return new ViewHolder(view);
    }

    @Override

    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ProductPojo pojo = alProducts.get(position);

        if (pojo != null) {
            // WordUtils.capitalize upper-cases the first letter of each whitespace-separated word,
            // so "steel pipe" shows as "Steel Pipe".
            holder.tvProductName.setText(WordUtils.capitalize(pojo.getName()));
            // A null or empty URL list falls back to default_product_image; otherwise only index 0
            // is shown.
            if (pojo.getImgUrls() != null) {
                if (pojo.getImgUrls().size() > 0) {
                    // This load has no try/catch, so an exception from it leaves onBindViewHolder,
                    // unlike the local-image load in MyProductAdapter.
                    Glide.with(context).load(pojo.getImgUrls().get(0)).priority(Priority.IMMEDIATE).skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.imgProduct);
                } else {
                    Glide.with(context).load(R.drawable.default_product_image).priority(Priority.IMMEDIATE)
                            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.imgProduct);
                }
            } else {
                Glide.with(context).load(R.drawable.default_product_image).priority(Priority.IMMEDIATE)
                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.imgProduct);
            }
            // The row and the name share the same action, so a tap on either opens the product
            // screen at this row's position.
            holder.llProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ProductViewActivity.class);
                    // The cast throws ClassCastException unless the list's runtime class is
                    // Serializable, as ArrayList is.
                    intent.putExtra("products", (Serializable) alProducts);
                    // The position is the index captured at bind time, so the fourth row sends 3.
                    intent.putExtra("position", position);
                    intent.putExtra("orgId", orgId);
                    context.startActivity(intent);
                }
            });
            holder.tvProductName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ProductViewActivity.class);
                    intent.putExtra("products", (Serializable) alProducts);
                    intent.putExtra("position", position);
                    intent.putExtra("orgId", orgId);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return  alProducts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout llProduct;
        TextView tvProductName;
        ImageView imgProduct;

        /**
         * This constructor registers no listeners. Taps reach a row only through the listeners set
         * in onBindViewHolder, so a row whose pojo is null responds to no tap.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            llProduct=(LinearLayout)itemView.findViewById(R.id.llProduct);
            tvProductName=(TextView)itemView.findViewById(R.id.tvProductName);
            imgProduct=(ImageView)itemView.findViewById(R.id.imgProduct);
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
