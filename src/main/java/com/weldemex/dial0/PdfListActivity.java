package com.weldemex.dial0;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.weldemex.dial0.adapter.PdfAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the catalogue PDF links of the "pdfList" extra by file name; a tap opens one.
 */
public class PdfListActivity extends AppCompatActivity {

    RecyclerView rvPdfList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_list);
        rvPdfList = (RecyclerView) findViewById(R.id.rvPdfList);
        rvPdfList.setLayoutManager(new LinearLayoutManager(this));
        List<String> alPdf = (List<String>) getIntent().getSerializableExtra("pdfList");
        if (alPdf == null) {
            alPdf = new ArrayList<>();
        }
        rvPdfList.setAdapter(new PdfAdapter(alPdf, this));
    }
}
