/*
 * Slideshow slide used for an error case. It inflates the error layout and sends touches on its
 * root view through a GestureDetector fed by PageGestureListener mode 4, wrapped in
 * ReaderTouchListener mode 3.
 */
package app.reader2;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.shelf.LoadingFragment;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public class SlideshowErrorFragment extends LoadingFragment {

    public static final int size = 0 ;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_slideshow_error_slide, viewGroup, false);
        // The listener sits on the root view, so gestures anywhere on the slide reach the
        // detector.
        view.setOnTouchListener(new ReaderTouchListener(new GestureDetector(getContext(), new PageGestureListener(this,4)),3));
        return view;
    }

      
}
