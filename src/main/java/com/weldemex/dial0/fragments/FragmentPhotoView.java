/*
 * Displays one image, named by the "localImgUrl" argument, in a zoomable view. onAttach keeps the
 * context, and onCreateView then inflates the layout and calls geControls. geControls loads the
 * image with Glide into the PhotoView and wraps it in a PhotoViewAttacher for pinch and pan
 * gestures. onAttach must run before geControls, because Glide.with uses the stored context.
 */
package com.weldemex.dial0.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.weldemex.dial0.R;

public class FragmentPhotoView extends Fragment {

    PhotoView photoView;
    PhotoViewAttacher attacher;
    Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photoview, container, false);
        geControls(view);
        return view;
    }

    private void geControls(View view) {
        photoView = (PhotoView) view.findViewById(R.id.imgView);
        // The fragment must be created with an arguments bundle holding "localImgUrl"; the value
        // is handed to Glide as is.
        String imageUrl = getArguments().getString("localImgUrl");

        // Disk caching is turned off, so the image is read again from its source each time the
        // view is created.
        Glide.with(context).load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(photoView);
        attacher = new PhotoViewAttacher(photoView);

    }
}
