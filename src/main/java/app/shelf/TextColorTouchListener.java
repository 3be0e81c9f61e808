/*
 * Gives one of the about screen's three links a pressed colour: the secondary colour on touch down
 * and black on touch up. The mode fixed at construction picks the link: 0 the support link, 1 the
 * website link, any other value the privacy link.
 */
package app.shelf;

import android.view.MotionEvent;
import android.view.View;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public final class TextColorTouchListener implements View.OnTouchListener {
	public final int mode;
	public final AboutFragment holder;
	
	public TextColorTouchListener(AboutFragment settingsFragment, int i) {
		this.mode = i;
		this.holder = settingsFragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (mode) {
			case 0:
				int action = event.getAction();
				AboutFragment fragment = this.holder;
				if (action == MotionEvent.ACTION_DOWN) {
					fragment.supportLink.setTextColor(fragment.getResources().getColor(R.color.pubreader_secondary_color));
				} else if (action == MotionEvent.ACTION_UP) {
					fragment.supportLink.setTextColor(fragment.getResources().getColor(R.color.black));
				}
				// Returning false leaves the event to the view's own handling, so a tap on the
				// link still produces its click.
				return false;
			case 1:
				int action1 = event.getAction();
				AboutFragment holder1 = this.holder;
				if (action1 == MotionEvent.ACTION_DOWN) {
					holder1.websiteLink.setTextColor(holder1.getResources().getColor(R.color.pubreader_secondary_color));
				} else if (action1 == MotionEvent.ACTION_UP) {
					holder1.websiteLink.setTextColor(holder1.getResources().getColor(R.color.black));
				}
				return false;
			// Every mode other than 0 and 1 lands here.
			default:
				int action2 = event.getAction();
				AboutFragment holder2 = this.holder;
				if (action2 == MotionEvent.ACTION_DOWN) {
					holder2.privacyLink.setTextColor(holder2.getResources().getColor(R.color.pubreader_secondary_color));
				} else if (action2 == MotionEvent.ACTION_UP) {
					holder2.privacyLink.setTextColor(holder2.getResources().getColor(R.color.black));
				}
				return false;
		}
	}
	
}
