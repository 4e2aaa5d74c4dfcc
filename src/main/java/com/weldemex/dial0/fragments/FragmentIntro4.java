/*
 * Shows the fourth intro screen: it inflates the layout and sets the bundled play_bold font on its
 * text view, read through the context stored in onAttach.
 */
package com.weldemex.dial0.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldemex.dial0.R;

public class FragmentIntro4 extends Fragment {

    /**
     * Saved in onAttach, which runs before onCreateView, so the font can be loaded from the app's
     * assets.
     */
    Context context;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_intro_4, container, false);
        TextView tvIntro4 = (TextView) v.findViewById(R.id.tvIntro4);

        Typeface font1 = Typeface.createFromAsset(context.getAssets(), "fonts/play_bold.ttf");

        tvIntro4.setTypeface(font1);
        return v;
    }
}
