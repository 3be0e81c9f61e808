/*
 * Routes debounced clicks by kind. Kinds 0 and 1 call the slideshow and annotation-list handlers
 * of a PersonalSpaceActivity. Any other kind calls addSlideshowClick on a SlideshowListFragment
 * with the clicked view.
 */
package app.shelf2;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowListFragment;

/**
 * Listener des clics sur les boutons.
 */
public final class ClickActionListener extends DebouncingOnClickListener {

    public final Object target;
    public final int kind;

    public ClickActionListener(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void doClick(View view) {
        // The target must be of the class its kind casts to, or the click throws
        // ClassCastException.
        switch (kind) {
            case 0:
                ((PersonalSpaceActivity) target).onShowSlideshowClick();
                break;
            case 1:
                ((PersonalSpaceActivity) target).onShowAnnotationListClick();
                break;
            default:
                ((SlideshowListFragment) target).addSlideshowClick(view);
                break;
        }
    }
}
