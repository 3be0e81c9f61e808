/*
 * Click handler for a TocFragment2. Mode 0 opens a SlideshowDialog for the fragment's videoPath,
 * titled with nameView's text, with subtype VIDEO and title editing turned off. Any other mode
 * shows the fragment's subtitlesPopup.
 */
package app.reader2;

import android.content.Intent;
import android.view.View;

import app.dialog.SlideshowDialog;
import app.model.ResourceType;

public final class ZoomClickListener implements View.OnClickListener {
    final public TocFragment2 owner;
    final public int mode;
    public ZoomClickListener(TocFragment2 fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                TocFragment2 fragment = this.owner;

                // The title is read from nameView at click time, so it reflects whatever that view
                // shows when tapped.
                Intent intent =
                        SlideshowDialog.createResultIntent(fragment.videoPath, fragment.nameView
                                .getText().toString());
                intent.putExtra("current_subtype", ResourceType.VIDEO.toString());
                intent.putExtra("can_edit_title", false);

                SlideshowDialog.fromIntent(intent).show(fragment.getParentFragmentManager(), SlideshowDialog.class.getSimpleName());
                break;
            }

            default: {
                this.owner.subtitlesPopup.show();
            }
        }
    }
}
