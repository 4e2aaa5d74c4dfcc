/*
 * Stand-in for the PhotoView library, whose served versions need AndroidX: an ImageView that
 * zooms with two fingers and pans with one. The gestures are handled by its PhotoViewAttacher;
 * attaching another one (as the app does) replaces the view's own.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PhotoView extends AppCompatImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        super(context);
        new PhotoViewAttacher(this);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new PhotoViewAttacher(this);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new PhotoViewAttacher(this);
    }

    /**
     * Called by each new attacher; the previous one lets go of this view.
     */
    void setAttacher(PhotoViewAttacher newAttacher) {
        if (attacher != null) {
            attacher.detach();
        }
        attacher = newAttacher;
    }
}
