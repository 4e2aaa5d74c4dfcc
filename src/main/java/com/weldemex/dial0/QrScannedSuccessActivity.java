/*
 * Shows a confirmation screen after a QR scan; its continue button hands RESULT_OK back to the
 * activity that started this one and closes this screen.
 */
package com.weldemex.dial0;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class QrScannedSuccessActivity extends AppCompatActivity {

    Button btnContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanned_success);
        getControls();

    }

    private void getControls() {

        btnContinue = (Button)findViewById(R.id.btnContinue);
        getData();
    }

    private void getData() {
        btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent only carries the result data to the caller's onActivityResult;
                    // naming MainActivity in it does not launch that activity.
                    Intent returnIntent = new Intent(QrScannedSuccessActivity.this,
                            MainActivity.class);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });

    }
}
