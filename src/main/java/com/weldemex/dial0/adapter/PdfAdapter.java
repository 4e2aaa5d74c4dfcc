/*
 * Lists document links by the file name after their last separator. On a tap it asks the system to
 * open the full link with an ACTION_VIEW intent. If that fails, a SweetAlert dialog asks the user
 * to install an app that can view the file. Unlike the other adapters, the click is handled inside
 * the ViewHolder, which reads the row from getAdapterPosition at tap time rather than at bind
 * time.
 */
package com.weldemex.dial0.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weldemex.dial0.R;

import java.io.File;
import java.util.List;

public class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.ViewHolder> {
    List<String> alPdf;
    Context context;

    public PdfAdapter(List<String> alPdf, Context context) {
        this.alPdf = alPdf;
        this.context = context;
    }

    /**
     * Each position gets its own view type, so a holder is only reused for the same row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_pdf_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Only the file name is displayed; the full link stays in alPdf for the click handler.
        String filename = getFileNameFromLink(alPdf.get(position));
        holder.tvPDF.setText(filename);
    }

    /**
     * Takes everything after the last separator character, so "docs/manual.pdf" gives
     * "manual.pdf". With no separator, lastIndexOf returns -1 and the whole link is returned; on
     * Android, File.separatorChar is '/'.
     */
    public String getFileNameFromLink(String fileLINK) {
        String lastFileName = fileLINK.substring(fileLINK.lastIndexOf(File.separatorChar) + 1, fileLINK.length());

        return lastFileName;
    }

    @Override
    public int getItemCount() {
        return alPdf.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvPDF;

        RelativeLayout rlPDF;

        public ViewHolder(View itemView) {
            super(itemView);
            rlPDF = (RelativeLayout) itemView.findViewById(R.id.rlPDF);
            tvPDF = (TextView) itemView.findViewById(R.id.tvPDF);
            rlPDF.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rlPDF:
                    try {
                        // Any exception here, such as ActivityNotFoundException when no installed
                        // app handles the link, shows the dialog below instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(alPdf.get(getAdapterPosition())));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("No App Found !")
                                .setContentText("Please Click on Install Button to View File")
                                .setConfirmText(" OK ")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.cancel();
                                    }
                                });
                        // Being cancelable lets Back close the dialog as well as the OK button,
                        // whose listener cancels it.
                        sweetAlertDialog.setCancelable(true);
                        sweetAlertDialog.show();
                    }
                    break;
            }
        }
    }
}
