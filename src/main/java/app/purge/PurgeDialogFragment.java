package app.purge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.Book;
import app.shelf.ShelfAdapter2;
import app.shelf.view.BookRepository;
import app.util3.AccountPrefs;

import dialogs.PurgeListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;

/**
 * Lists books the user may delete from the device and hands the picked ones to {@link #listener}.
 * The argument "PurgeDialog.EXTRA_TYPE" sets the mode: 1 before a download, 2 from the drawer menu
 * (both list the books collectBooks finds: expired, or not opened for thirty days), 3 when the
 * device lacks room for a download (lists every book on the device, with its size, and tells the
 * room needed, "PurgeDialog.EXTRA_NEEDED_SPACE", and free, "PurgeDialog.EXTRA_AVAILABLE_SPACE", in
 * MB).
 */
public class PurgeDialogFragment extends DialogFragment {
    public PurgeListener listener;
    /**
     * 1 before a download, 2 from the drawer menu, 3 when the device lacks room.
     */
    public int purgeMode;
    public ArrayList books;
    /**
     * Final and owned by the fragment; the row check boxes add and remove books through
     * PurgeCheckedListener.
     */
    public final ArrayList selectedBooks = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments, or no mode key, the dialog acts as if opened from the drawer menu.
        purgeMode = arguments != null ? arguments.getInt("PurgeDialog.EXTRA_TYPE", 2) : 2;
        if (purgeMode == 3) {
            books = new ArrayList();
            // The host activity must be a ShelfActivity, or this cast throws.
            BookRepository repository = ((ShelfActivity) requireActivity()).bookStore;
            // HashMap values come in no set order, so the list order can change between openings.
            for (Book book : ((HashMap<String, Book>) repository.state).values()) {
                // A book is kept only when exists() is true for it.
                if (androidx.appcompat.app.a_2.M(requireContext(), book).exists()) {
                    books.add(book);
                }
            }
        } else {
            // Modes 1 and 2, and any unknown mode, take the books collectBooks returns.
            books = AccountPrefs.collectBooks(requireActivity());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_purge, null);
        TextView messageView = (TextView) view.findViewById(R.id.purge_dialog_message);
        // purgeMode is 3 only when arguments were given, so arguments is not null here; a missing
        // size key reads as 0.
        if (purgeMode == 3) {
            Bundle arguments = getArguments();
            messageView.setText(getString(R.string.purge_dialog_message_no_space,
                    arguments.getLong("PurgeDialog.EXTRA_NEEDED_SPACE"),
                    arguments.getLong("PurgeDialog.EXTRA_AVAILABLE_SPACE")));
        } else if (purgeMode == 1) {
            messageView.setText(R.string.purge_dialog_message_before_download);
        } else {
            messageView.setText(R.string.purge_dialog_message);
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.purge_dialog_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter gets the books list itself; its rows' check boxes fill selectedBooks.
        list.setAdapter(new ShelfAdapter2(this, books));
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.dialog_purge_title)
                .setView(view)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    // With nothing picked, or no listener set, nothing is sent, but the dialog
                    // still closes.
                    if (listener != null && !selectedBooks.isEmpty()) {
                        // A copy is handed over, so later changes to selectedBooks do not reach
                        // the listener.
                        listener.confirmPurge(new ArrayList(selectedBooks));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
