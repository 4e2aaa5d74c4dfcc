/*
 * Runs the download as a chain of threads. getControls checks the connection, empties the tables
 * and queues getData on a shared executor. The node request runs on an Rx thread, and its result
 * arrives on the main thread in onNext, which stores the nodes. A plain thread then fetches
 * product pages with blocking calls and saves image files. That thread changes labels and the
 * display counters only through runOnUiThread. Results appear in non-cancelable dialogs, and their
 * confirm buttons call finish.
 */
package com.weldemex.dial0;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.weldemex.dial0.api.ImageApi;
import com.weldemex.dial0.api.NodeApi;
import com.weldemex.dial0.api.ProductApi;
import com.weldemex.dial0.constants.Constants;
import com.weldemex.dial0.constants.ConstantsErrorCodes;
import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.database.DatabaseAccess;
import com.weldemex.dial0.interceptor.ApplicationController;
import com.weldemex.dial0.pojo.NodePojo;
import com.weldemex.dial0.pojo.NodesGetPojo;
import com.weldemex.dial0.pojo.ProductPojo;
import com.weldemex.dial0.pojo.ProductsGetPojo;
import com.weldemex.dial0.pojo.ResponsePojo;
import com.white.easysp.EasySP;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Downloads one organisation's nodes, then its products page by page, then each product's images,
 * into the local database. The "isDataDownload" preference records whether the last run finished,
 * and "dataDownloadOrgId" the organisation it was for.
 */
public class DataDownloadActivity extends AppCompatActivity {
    /**
     * imgLoading shows the loading animation. The text views show the phase name, the product
     * range and the image counter.
     */
    ImageView imgLoading;
    TextView tvCount,tvTotal,tvName,tvLoading,tvCountProducts,tvTotalProducts;
    /**
     * Set by the image loop when an image fails, and read once after that loop to choose the
     * failure dialog. It is never reset, and each activity instance starts with false.
     */
    boolean isImageDownloadError = false;
    /**
     * Read from the intent in getControls, with 0 when the extra is absent. It is written into
     * every node and product row and saved as dataDownloadOrgId on success.
     */
    long orgId;
    /**
     * onCreate replaces this default with getStringExtra, so the value is null when the intent
     * lacks the extra. It is only passed on to MyOrganizationDataActivity.
     */
    String orgName = "";
    /**
     * Start and end of the product range in tvTotal. Only runnables posted to the main thread read
     * or change them, so the product thread never touches them directly. The 50 matches the page
     * size the product request asks for.
     */
    int displayCount = 1,totalSize = 50;
    /**
     * Written only by the product thread. It is true when a page fetch threw, had a null body or
     * had no product list, and then showErrorWithFinish runs instead of the image phase.
     */
    boolean isError = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_download);

        orgName = getIntent().getStringExtra("orgName");

        // A touch outside the window does not close the activity. Back is also ignored, so the
        // confirm buttons of the dialogs end the screen.
        setFinishOnTouchOutside(false);
        getControls();



    }

    /**
     * Must run after setContentView, because findViewById looks in the inflated layout. The
     * download starts only from here, after the views it updates are bound.
     */
    private void getControls(){

        imgLoading = findViewById(R.id.imgLoading);
        tvCount = findViewById(R.id.tvCount);
        tvTotal = findViewById(R.id.tvTotal);
        tvName = findViewById(R.id.tvName);
        tvLoading = findViewById(R.id.tvLoading);
        tvCountProducts = findViewById(R.id.tvCountProducts);
        tvTotalProducts = findViewById(R.id.tvTotalProducts);

        orgId = getIntent().getLongExtra("orgId",0);
        //Animation loading
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(2000); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        // REVERSE with INFINITE repeats fades tvName in over 2000 ms and back out again, so the
        // phase label blinks for as long as the view is shown.
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        tvName.startAnimation(anim);


        // SOURCE disk caching keeps the drawable's source data rather than resized copies.
        Glide.with(this).load(R.drawable.loading)
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgLoading);

        // The connection is checked once, at the start. The tables are cleared only on the online
        // path, so an offline start leaves the earlier data and the isDataDownload flag as they
        // were.
        if (ConstantsMethods.isConnectedWithoutMessage(DataDownloadActivity.this)){
            // Runs on the main thread before getData is queued, so the tables are already empty
            // when the first row is inserted.
            clearTables();
            // getData only builds and subscribes to the node request, which runs on a new Rx
            // thread, so this executor task ends quickly.
            ApplicationController.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            });
        }else{
            ConstantsMethods.cancleProgessDialog();
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DataDownloadActivity.this,SweetAlertDialog.ERROR_TYPE);
            sweetAlertDialog.setTitleText("No Internet");
            sweetAlertDialog.setContentText("Please check Intenet connection.");
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    finish();
                }
            });
            sweetAlertDialog.show();
        }
    }

    /**
     * Uses one open/close pair around the clear.
     */
    private void clearTables(){
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(DataDownloadActivity.this);
        databaseAccess.open();
        databaseAccess.clearMyNodesAndMyProductsTables();
        databaseAccess.close();
        // The cleared data is no finished download, whichever organisation it was for.
        EasySP.init(DataDownloadActivity.this).putBoolean("isDataDownload",false);
    }

    /**
     * Requests the organisation's nodes as one page of size 100 at Constants.DEFAULT_PAGE. onNext
     * drives the rest of the run, and onError maps a failure to a dialog.
     */
    private void getData(){
        try{
            ApplicationController.retrofit.create(NodeApi.class).getMyNodesByOrganizationId(orgId,"detail",100,Constants.DEFAULT_PAGE).subscribeOn(Schedulers.newThread()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Observer<NodesGetPojo>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(NodesGetPojo nodesGetPojo) {
                            // observeOn places this on the main thread, so the nodes are written
                            // there before the product thread starts. A null result ends the run
                            // without any dialog.
                            if (nodesGetPojo!=null){
                                // insertMyNodes logs and swallows its exceptions, so products are
                                // fetched even when nodes were stored only in part.
                                insertMyNodes(nodesGetPojo);
                                // Blocking Retrofit calls and database writes must not run on the
                                // main thread. This thread runs the page loop and then the image
                                // phase.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tvName.setText("Products");
                                            }
                                        });


                                        // Fetch product pages until an empty page is returned or a request fails
                                        int page = 0;
                                        while (true){

                                            // The update is posted before the request, so a page's
                                            // range appears while that page is fetched. The final
                                            // empty page shows a range too.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (displayCount == 1){
                                                        // Worked example: each posted update runs before the
                                                        // next posted increment. Page 0 shows "1 - 50".
                                                        // The increment makes displayCount 2, and this
                                                        // branch then shows "51 - 100". The next pass gives
                                                        // 52 + 49 = 101 and shows "101 - 150".
                                                        tvTotal.setText(displayCount+" - "+totalSize+" products )");
                                                    }else {
                                                        // Adding 49 here, plus the posted increment of one,
                                                        // moves the start forward by exactly one page of 50.
                                                        displayCount = displayCount+49;
                                                        totalSize =  totalSize+50;
                                                        tvTotal.setText(displayCount+" - "+totalSize+" products )");
                                                    }
                                                }
                                            });


                                            // The product request carries no organisation id, and
                                            // each row is tagged with orgId when it is inserted.
                                            Call<ProductsGetPojo> call = ApplicationController.retrofit.create(ProductApi.class).getMyProducts("detail",50,page);
                                            // An empty product list, a missing one or an exception
                                            // sets this. A stored page requests the next.
                                            boolean isLastPage = false;
                                            try {
                                                // execute() blocks this thread until the page
                                                // arrives. A null embedded object makes the check
                                                // below throw, and the catch treats that as an
                                                // error.
                                                ProductsGetPojo productsGetPojo = call.execute().body();
                                                // An HTTP error status leaves the body null; it and a
                                                // page without a product list end the loop as an error.
                                                isError = productsGetPojo == null || productsGetPojo.getEmbedded().getProducts() == null;
                                                isLastPage = isError;
                                                if (productsGetPojo!=null){
                                                    if (productsGetPojo.getEmbedded().getProducts()!=null){
                                                        // An empty list is the normal end: isError stays
                                                        // false, and the loop goes on to the image phase.
                                                        if(productsGetPojo.getEmbedded().getProducts().size() > 0){
                                                            insertProduct(productsGetPojo);
                                                            // An exception inside insertProduct is thrown on,
                                                            // so a page stored only in part ends the loop.
                                                            page++;
                                                        }else{
                                                            isLastPage = true;
                                                        }
                                                    }
                                                }
                                            }catch (Exception e){
                                                // Catches network failures, a null embedded object
                                                // and exceptions passed on from insertProduct.
                                                isError=true;
                                                isLastPage = true;
                                            }

                                            // displayCount is bumped on the main thread, after this
                                            // page's posted update, so the next one takes the else
                                            // branch.
                                            if (!isLastPage){
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        displayCount++;
                                                    }
                                                });
                                                // continue skips the image phase and the break at
                                                // the end of the loop.
                                                continue;
                                            }

                                            // Rows from the pages already stored stay in the
                                            // tables. isDataDownload is still false from
                                            // clearTables.
                                            if (isError){
                                                showErrorWithFinish("Error","Something went Wrong please try again");
                                            }else{
                                                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(DataDownloadActivity.this);
                                                databaseAccess.open();
                                                // When this returns 0, the image phase is skipped
                                                // and the run counts as complete.
                                                int isImages = databaseAccess.getImagesOrNotForProducts();
                                                databaseAccess.close();
                                                if (isImages == 0){
                                                    dataDownloadComplete();
                                                }else{
                                                    databaseAccess.open();
                                                    // The products for image download are read back from
                                                    // the database after all pages are stored, not taken
                                                    // from the pages held in memory.
                                                    List<ProductPojo> productsForImages = databaseAccess.getProductsForImageDownload();
                                                    databaseAccess.close();
                                                    final int count = productsForImages.size();
                                                    if (productsForImages.size()>0){
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                tvName.setText("Product Images");
                                                                // The image total replaces the product range, and
                                                                // tvCount supplies the current position.
                                                                tvTotal.setText(" / "+count+" )");
                                                            }
                                                        });

                                                        // This one client gives each image up to 600 seconds
                                                        // to connect and 600 to read. Every per-URL Retrofit
                                                        // built below shares it.
                                                        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                                                .connectTimeout(600, TimeUnit.SECONDS)
                                                                .readTimeout(600, TimeUnit.SECONDS)
                                                                .build();

                                                        // The label lets a failure on any image stop the
                                                        // whole product loop, not only the current product's
                                                        // URL loop.
                                                        imageLoop:
                                                        for(int i = 0;i<productsForImages.size();i++){
                                                            final int index = i;

                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Shows the product's position counting from 1, so
                                                                    // the first product reads 1.
                                                                    tvCount.setText(String.valueOf(1+index));
                                                                }
                                                            });

                                                            ProductPojo pojo = productsForImages.get(i);
                                                            List<String> localImages = new ArrayList<>();

                                                            // A null list, a null entry or an empty string is
                                                            // skipped and does not count as an error.
                                                            if (pojo.getImgUrls()!=null){
                                                                if (pojo.getImgUrls().size()>0){
                                                                    for(int j=0;j<pojo.getImgUrls().size();j++){
                                                                        try {
                                                                            if (pojo.getImgUrls().get(j)!=null){
                                                                                if (pojo.getImgUrls().get(j).length()>0){
                                                                                    // The file name is the part after the last '/'. For
                                                                                    // "x/y/a.png", lastIndexOf gives 3, so the name is
                                                                                    // "a.png".
                                                                                    String fileName = getFileName(pojo.getImgUrls().get(j)).trim();
                                                                                    // For that example the base is "x/y/". Cutting off
                                                                                    // only the name keeps the trailing slash that
                                                                                    // Retrofit needs at the end of a base URL. A URL
                                                                                    // without any '/' gives the whole string as the name
                                                                                    // and an empty base, which Retrofit rejects, and the
                                                                                    // catch records that as an image error.
                                                                                    String baseurl = pojo.getImgUrls().get(j).substring(0,pojo.getImgUrls().get(j).length()-fileName.length());
                                                                                    // A new Retrofit is built for each image, because
                                                                                    // the base URL comes from that image's own URL.
                                                                                    Retrofit retrofit = new Retrofit.Builder()
                                                                                            .baseUrl(baseurl)
                                                                                            .client(okHttpClient)
                                                                                            .addConverterFactory(GsonConverterFactory.create())
                                                                                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                                                                            .build();
                                                                                    Call<ResponseBody> imageCall = retrofit.create(ImageApi.class).getImage(fileName);
                                                                                    // A null body, as returned for an HTTP error status,
                                                                                    // skips this image without setting
                                                                                    // isImageDownloadError.
                                                                                    ResponseBody responseBody = imageCall.execute().body();
                                                                                    if (responseBody!=null){

                                                                                        // saveImage throws when the write fails, and through
                                                                                        // the catch below that ends the whole image phase.
                                                                                        // Two URLs that end in the same name are saved to
                                                                                        // the same file.
                                                                                        File file = saveImage(fileName,responseBody);
                                                                                        Uri uri = Uri.fromFile(file);
                                                                                        // Stored as file URI strings in URL order, and only
                                                                                        // for images that were saved.
                                                                                        localImages.add(uri.toString());
                                                                                        Log.i("uri",uri.getPath());
                                                                                    }

                                                                                }
                                                                            }
                                                                        }catch (Exception e){
                                                                            isImageDownloadError = true;
                                                                            // Breaking out of the loop skips the update below,
                                                                            // so the images already saved for this product are
                                                                            // not recorded. Products handled earlier keep their
                                                                            // updates.
                                                                            break imageLoop;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // Products with no saved image are not updated.
                                                            if (localImages.size()>0){
                                                                DatabaseAccess databaseAccess2 = DatabaseAccess.getInstance(DataDownloadActivity.this);
                                                                databaseAccess2.open();
                                                                databaseAccess2.updateLocalImageUrlOfProdcut(pojo.getId(),localImages);
                                                                databaseAccess2.close();
                                                            }
                                                        }
                                                    }

                                                    // nodesGetPojo is non-null here because of the check
                                                    // in onNext. Any image error leads to the failure
                                                    // dialog. So does an empty list after
                                                    // getImagesOrNotForProducts returned a non-zero
                                                    // value.
                                                    if (nodesGetPojo!=null && productsForImages.size() > 0 && !isImageDownloadError){
                                                        dataDownloadComplete();
                                                    }else{
                                                        showDataDownloadError();
                                                    }

                                                }
                                            }
                                            break;
                                        }
                                    }
                                }).start();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try{
                                // A non-HTTP error fails this cast, and a missing error body fails
                                // the read. Both go to the catch and show the generic failure
                                // dialog.
                                String jsonString = ((HttpException) e).response().errorBody().string();
                                Gson gson = new Gson();
                                ResponsePojo responsePojo = gson.fromJson(jsonString,ResponsePojo.class);
                                if (responsePojo!=null){
                                    // The same HTTP status maps to different messages depending on
                                    // the server's responseCode. Statuses not listed here, and an
                                    // error without a body, show the generic download error.
                                    if (responsePojo.getStatus() == 401 && responsePojo.getResponseCode() == ConstantsErrorCodes.INVALID_USERNAME_PASSWORD){
                                        showError("Unauthorized","Please check email and password.");
                                    }else if(responsePojo.getStatus() == 401 && responsePojo.getResponseCode() == ConstantsErrorCodes.EMAIL_NOT_VERIFIED){
                                        showError("User not verified","Please verify through email and try again.");
                                    }else if(responsePojo.getStatus() == 403){
                                        showError("Not access","Please try again or contact admin.");
                                    }else if(responsePojo.getStatus() == 500){
                                        showError("Internal server error","Something went wrong please try later.");
                                    }else{
                                        showDataDownloadError();
                                    }
                                }else{
                                    showDataDownloadError();
                                }

                            }catch (Exception ee){
                                showDataDownloadError();
                            }finally {
                                // Runs for every outcome, after the dialog has been created.
                                ConstantsMethods.cancleProgessDialog();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }catch (Exception e){
            // Catches only failures while the request is built and subscribed. Failures of the
            // request itself arrive in onError.
            showDataDownloadError();
        }
    }

    /**
     * Saves into the "imagesx" folder under the app's files directory. A file with the same name
     * is overwritten. A failed write throws.
     */
    private File saveImage(String fileName, ResponseBody body){
        File filesLocation = new File(getFilesDir() + File.separator + "imagesx");
        if (!filesLocation.exists()) {
            filesLocation.mkdirs();
        }
        Log.d("sdf", "saveImage: " + filesLocation + File.separator + fileName);

        File futureStudioMediaFile = new File(filesLocation + File.separator + fileName);
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            // read returns -1 at the end of the stream, so the loop copies chunks of up to 4096
            // bytes until then.
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(futureStudioMediaFile);
            byte[] fileReader = new byte[4096];
            int read;
            while ((read = inputStream.read(fileReader)) > 0) {
                outputStream.write(fileReader, 0, read);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or partial file is not the image: the caller counts it as a failed download.
            throw new RuntimeException(e);
        } finally {
            // Both streams are closed even when the copy fails. Errors from close are only logged,
            // so they never replace the exception thrown above.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {

                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return futureStudioMediaFile;

    }

    /**
     * Returns everything after the last File.separatorChar, which is '/' on Android. With no
     * separator, lastIndexOf gives -1 and the whole string comes back. It is applied to image
     * URLs.
     */
    String getFileName(String filePath) {
        int lastSeparatorIndex = filePath.lastIndexOf(File.separatorChar);
        return filePath.substring(lastSeparatorIndex + 1,filePath.length());

    }

    /**
     * Back does nothing here, and the dialogs' confirm buttons call finish.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Posted to the UI thread, so the product thread and onError can both call it. It writes
     * isDataDownload as false before the dialog appears.
     */
    private void showDataDownloadError(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConstantsMethods.cancleProgessDialog();
                EasySP.init(DataDownloadActivity.this).putBoolean("isDataDownload",false);
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DataDownloadActivity.this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText("Data download fail");
                sweetAlertDialog.setContentText("Try again or contact admin");
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        finish();
                    }
                });
                sweetAlertDialog.show();
            }
        });

    }

    /**
     * Called on the main thread from onNext, with one open/close pair per node. A null node list
     * throws in the loop condition. Like any other exception, that is logged, stops the remaining
     * nodes and does not reach the caller.
     */
    private void insertMyNodes(NodesGetPojo nodesGet){
        try {
            for (int i=0;i<nodesGet.getEmbedded().getNodes().size();i++){
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(DataDownloadActivity.this);
                databaseAccess.open();
                if (nodesGet.getEmbedded().getNodes() != null && nodesGet.getEmbedded().getNodes().size() > 0){
                    NodePojo nodePojo = nodesGet.getEmbedded().getNodes().get(i);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ORG_ID",orgId);
                    contentValues.put("SERVER_ID", nodePojo.getId());
                    contentValues.put("DISPLAY_NAME", nodePojo.getDisplayName());
                    contentValues.put("PARENT_SERVER_ID", nodePojo.getParentId());
                    // The boolean leaf flag is stored as 1 or 0.
                    if (nodePojo.isLeaf()){
                        contentValues.put("IS_LEAF", 1);
                    }else{
                        contentValues.put("IS_LEAF", 0);
                    }
                    contentValues.put("CREATED", nodePojo.getCreated());
                    contentValues.put("UPDATED", nodePojo.getUpdated());

                    long index = databaseAccess.insertMyNodes(contentValues);
                    Log.i("myNode insert",String.valueOf(index));
                    databaseAccess.close();
                }
            }
        }catch (Exception e){
            Log.e("node error : ",e.toString());
        }
    }

    /**
     * Posted to the UI thread because the product thread calls it. The flag and the organisation
     * id are saved when the dialog appears, before the user confirms. lastSyncedDate is written
     * only on confirm.
     */
    private void dataDownloadComplete(){
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                EasySP.init(DataDownloadActivity.this).putBoolean("isDataDownload",true);
                EasySP.init(DataDownloadActivity.this).put("dataDownloadOrgId",orgId);
                ConstantsMethods.cancleProgessDialog();
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DataDownloadActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                sweetAlertDialog.setTitleText("Done");
                sweetAlertDialog.setContentText("Products download completed.");
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        Calendar calendar = Calendar.getInstance();
                        // Day first, with a 12-hour clock and an AM/PM marker. It uses the
                        // device's default locale and time zone.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
                        String lastSyncedDate = simpleDateFormat.format(calendar.getTime());
                        EasySP.init(DataDownloadActivity.this).putString("lastSyncedDate",lastSyncedDate);
                        // The same formatted time is stored in preferences and also passed as the
                        // lastSynced extra.
                        Intent intent = new Intent(DataDownloadActivity.this,MyOrganizationDataActivity.class);
                        intent.putExtra("orgName",orgName);
                        intent.putExtra("orgId",orgId);
                        intent.putExtra("lastSynced",lastSyncedDate);
                        startActivity(intent);
                        finish();
                    }
                });
                sweetAlertDialog.show();
            }
        });
    }

    /**
     * Inserts one page of products. An exception stops the rest of that page, is logged and thrown
     * on to the page loop, which ends with the error dialog.
     */
    private void insertProduct(ProductsGetPojo productsGetPojo){
        // This instance serializes CONTROLS. IMG_URLS is serialized with a new Gson for each
        // product.
        Gson gson = new Gson();
        try {
            for(int i=0;i<productsGetPojo.getEmbedded().getProducts().size();i++){

                // Uses one open/close pair per product row.
                DatabaseAccess databaseAccess2 = DatabaseAccess.getInstance(DataDownloadActivity.this);
                databaseAccess2.open();

                ProductPojo productPojo = productsGetPojo.getEmbedded().getProducts().get(i);
                ContentValues contentValues2 = new ContentValues();
                contentValues2.put("ORG_ID",orgId);
                contentValues2.put("SERVER_ID",productPojo.getId());
                contentValues2.put("NAME",productPojo.getName());
                contentValues2.put("LEAF_NODE_SERVER_ID",productPojo.getLeafId());
                // Gson writes a null list as the string "null". The image phase later reads the
                // URLs back from the database, not from this page.
                String jsonImges = new Gson().toJson(productPojo.getImgUrls());
                contentValues2.put("IMG_URLS",jsonImges);

                // Null and empty controls both store an empty string rather than JSON, so the
                // stored value does not tell them apart.
                if (productPojo.getControls() != null){
                    if (productPojo.getControls().size()>0){
                        String jsonControls = gson.toJson(productPojo.getControls());
                        contentValues2.put("CONTROLS",jsonControls);
                    }else if(productPojo.getControls().size() == 0){
                        contentValues2.put("CONTROLS","");
                    }
                }else{
                    contentValues2.put("CONTROLS","");
                }
                long index = databaseAccess2.insertMyProducts(contentValues2);
                databaseAccess2.close();
                Log.i("product ",String.valueOf(index));

            }
        }catch (Exception e){
            Log.e("insert product error:"," "+ productsGetPojo.getEmbedded().getProducts().size());
            throw new RuntimeException(e);
        }

    }

    /**
     * Unlike the other dialogs, this one is not posted to the UI thread and must be called from
     * the main thread. Confirming dismisses it and finishes the activity, as back is disabled.
     */
    private void showError(String title,String description){
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DataDownloadActivity.this,SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setContentText(description);
        sweetAlertDialog.show();
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                finish();
            }
        });
    }

    /**
     * The posted counterpart of showError, used from the product thread. It leaves isDataDownload
     * alone, because clearTables already set it to false.
     */
    private void showErrorWithFinish(final String title, final String description){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DataDownloadActivity.this,SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText(title);
                sweetAlertDialog.setContentText(description);
                sweetAlertDialog.show();
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        finish();
                    }
                });
            }
        });

    }
}
