/*
 * Keeps two checkable buttons in step with a ViewPager: selecting page 0 checks the first button
 * and unchecks the second, and page 1 does the reverse. Scroll callbacks are ignored.
 */
package app.reader2;

import android.widget.CompoundButton;

import androidx.viewpager.widget.ViewPager;

import fr.pelnodex.pubreader.presentation.view.component.checkableimagebutton.CheckableButton;

public final class CheckedButtonSync implements ViewPager.OnPageChangeListener {
    public final CheckableButton firstButton;
    public final CheckableButton secondButton;

    public CheckedButtonSync(CheckableButton firstButton, CheckableButton secondButton) {
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    @Override
    public void onPageScrollStateChanged(int index) {
    }

    @Override
    public void onPageSelected(int index) {
        CompoundButton second = this.secondButton;
        CompoundButton first = this.firstButton;
        // Any other index leaves both buttons as they are.
        if (index == 0) {
            first.setChecked(true);
            second.setChecked(false);
        }
        if (index == 1) {
            first.setChecked(false);
            second.setChecked(true);
        }
    }

    @Override
    public void onPageScrolled(int index, float progress, int progressPixels) {
    }
}
