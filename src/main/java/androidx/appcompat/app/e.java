package androidx.appcompat.app;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.x_2;

import app.reader2.NavigationTableFragment;

import java.util.ArrayList;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;

/**
 * List item click listeners, told apart by kind. Kind 1: a table of contents entry opens its
 * target (content relative to the table's source file) through the fragment's host; the list is
 * the flattened table, in the adapter's order.
 */
public final class e implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;
    public final Object items;

    public e(Object target, int kind, Object items) {
        this.kind = kind;
        this.target = target;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (kind) {
            case 1: {
                NavigationTableFragment fragment = (NavigationTableFragment) target;
                // position indexes the flattened list directly, so items must hold exactly the
                // adapter's rows in the same order, or a click opens another entry.
                NavigationElement element = ((ArrayList<NavigationElement>) items).get(position);
                // Headings without a target open nothing.
                if (element instanceof NavigationPoint) {
                    String sourceHref = fragment.getTableOfContents2().getSourceHref();
                    // Links in the table are relative to its source file, so they are resolved
                    // against it before the host opens them.
                    fragment.host.onPageSelected(x_2.g(((NavigationPoint) element).getContent(), sourceHref));
                    // getDialog is null when the fragment is embedded rather than shown as a
                    // dialog; only a dialog is closed after a pick.
                    if (fragment.getDialog() != null) {
                        fragment.dismiss();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
