package app.importer;

import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Plain holder for the views of one row of the import list, filled in after construction.
 */
public final class ImportViewHolder {
    /**
     * Both fields stay null until assigned; nothing here fills them.
     */
    public TextView fileName;
    public RadioGroup radioGroup;
}
