package app.importer;

import android.widget.RadioGroup;

import app.epub.EpubFile;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

/**
 * The storage choice of one row of the import list: the SD card button sends that package to the
 * SD card, the other one to the device.
 */
public final class ImportCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final EpubFile item;

    public ImportCheckedListener(EpubFile item) {
        this.item = item;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id stores the package on the device, including -1 when the group is
        // cleared.
        item.sdCard = checkedId == R.id.import_epub_radio_sd;
    }
}
