/*
 * Supplies the rows of two different lists, with the mode fixed by whichever constructor is used.
 * For a ShelfFragment it shows one message row followed by one row per BookShelf in the fragment's
 * BookRepository, and each of those rows hosts a nested list driven by a cached ShelfAdapter. For
 * a PurgeDialogFragment it shows one PurgeViewHolder per Book. The payload field means a
 * DividerItemDecoration in mode 0 and the Book list in mode 1, and each method casts it to match.
 */
package app.shelf;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.annotation.ShelfDispatcher;
import app.shelf.view.BookRepository;
import app.di.AuthSession;
import app.download.AppContainer;
import app.model.Book;
import app.model.BookShelf;
import app.model.SyncedBook;

import fr.pelnodex.pubreader.presentation.view.component.DividerItemDecoration;
import fr.pelnodex.pubreader.presentation.view.component.layoutmanager.CustomLinearLayoutManager;

import app.purge.PurgeCheckedListener;
import app.purge.PurgeDialogFragment;
import app.purge.PurgeViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Mode 0 lists the shelf collections, mode 1 the books offered for purging
public final class ShelfAdapter2 extends RecyclerView.Adapter {
    /**
     * 0 for the shelf list and 1 for the purge list; set only by the constructors and read by
     * every override to pick its branch.
     */
    public final int viewType;
    public final androidx.fragment.app.Fragment owner;
    public final Object payload;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (this.viewType) {
            case 0:
                {
                    View view;
                    RecyclerView.ViewHolder holder;
                    if (type == 1) {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelf_no_private_book_message, parent, false);
                        holder = new EmptyShelfViewHolder(view);
                        TextView emptyText = (TextView) view.findViewById(R.id.shelf_no_private_book_textview);
                    } else {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelf_collection, parent, false);
                        holder = new CollectionViewHolder(view);
                        RecyclerView bookList = ((CollectionViewHolder) holder).bookList;
                        bookList.setHasFixedSize(false);
                        bookList.setHorizontalScrollBarEnabled(true);
                        ((SimpleItemAnimator) bookList.getItemAnimator()).setSupportsChangeAnimations(false);
                        // Starts horizontal (orientation 0); onBindViewHolder replaces this
                        // manager on every bind according to grid mode.
                        LinearLayoutManager manager = new CustomLinearLayoutManager();
                        manager.setOrientation(0);
                        bookList.setLayoutManager(manager);
                    }
                    return holder;
                }
            default:
                {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purge_book_item, parent, false);
                    return new PurgeViewHolder(this, view);
                }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (this.viewType) {
            case 0:
                {
                    ShelfFragment shelf = (ShelfFragment) this.owner;
                    if (position == 0) {
                        RecyclerView.ViewHolder emptyHolder = (EmptyShelfViewHolder) viewHolder;
                        boolean privateHidden = AppContainer.settings.isDemoAccount();
                        View view = emptyHolder.itemView;
                        // The message shows only for a non-demo account when nothing is loaded (no
                        // controller or an empty repository state map), no refresh or
                        // authentication load is running and hasMenu is false. Otherwise the row
                        // is collapsed.
                        if (!privateHidden) {
                            ShelfDispatcher dispatcher = shelf.downloadController;
                            if ((dispatcher == null || ((HashMap) ((BookRepository) dispatcher.secondary).state).size() <= 0)
                                    && !shelf.swipeRefreshLayout.isRefreshing() && !AuthSession.instance.loading
                                    && !shelf.hasMenu) {
                                view.setVisibility(0);
                                view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                            } else {
                                // Hidden rows get visibility GONE and 0x0 layout params so the
                                // RecyclerView gives them no space at all.
                                view.setVisibility(8);
                                view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                            }
                        } else {
                            view.setVisibility(8);
                            view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                        }
                    } else {
                        CollectionViewHolder collectionHolder = (CollectionViewHolder) viewHolder;
                        // Shifts by one to skip the message row: with three collections
                        // getItemCount is 4, and position 2 binds the collection at index 1.
                        BookShelf bookShelf = (BookShelf) ((ArrayList) ((BookRepository) shelf.downloadController.secondary).items).get(position - 1);
                        String title = bookShelf.title;
                        TextView header = collectionHolder.header;
                        header.setText(title);
                        ArrayList books = bookShelf.books;
                        String count = String.valueOf(books.size());
                        TextView headerCount = collectionHolder.headerCount;
                        headerCount.setText(count);
                        HashMap activeDownloads = shelf.activeDownloads;
                        String id = bookShelf.id;
                        // One ShelfAdapter is created per collection id and kept in the fragment's
                        // activeDownloads map, so rebinding a recycled row reuses the same
                        // adapter. Two collections with the same id would share one.
                        if (!activeDownloads.containsKey(id)) {
                            activeDownloads.put(id, new ShelfAdapter(shelf, shelf.getActivity(), bookShelf));
                        }
                        boolean grid = shelf.gridMode;
                        DividerItemDecoration divider = (DividerItemDecoration) this.payload;
                        RecyclerView bookList = collectionHolder.bookList;
                        if (grid) {
                            bookList.setHorizontalScrollBarEnabled(true);
                            bookList.setVerticalScrollBarEnabled(false);
                            bookList.removeItemDecoration(divider);
                            // A new manager is built on every bind because a LayoutManager can be
                            // attached to only one RecyclerView at a time.
                            LinearLayoutManager manager = new CustomLinearLayoutManager();
                            manager.setOrientation(0);
                            bookList.setLayoutManager(manager);
                            bookList.requestLayout();
                        } else {
                            float coverHeight = shelf.getResources().getDimension(R.dimen.cover_height);
                            // The row size is 20dp converted to pixels plus the cover height. With
                            // density 2 and a 150px cover, itemSize is 190, and five books give a
                            // minimum height of 5 × 194 = 970px.
                            int itemSize = (int) (shelf.getResources().getDisplayMetrics().density * 20.0F + coverHeight);
                            bookList.setVerticalScrollBarEnabled(false);
                            bookList.setHorizontalScrollBarEnabled(true);
                            bookList.setMinimumHeight(books.size() * (itemSize + 4));
                            // Removing before adding keeps exactly one copy of the divider, since
                            // rebinding the same RecyclerView would otherwise stack decorations;
                            // index -1 appends it at the end.
                            bookList.removeItemDecoration(divider);
                            bookList.addItemDecoration(divider, -1);
                            LinearLayoutManager manager = new LinearLayoutManager(shelf.getContext());
                            manager.setOrientation(1);
                            bookList.setLayoutManager(manager);
                            bookList.requestLayout();
                        }
                        ShelfAdapter adapter = (ShelfAdapter) activeDownloads.get(id);
                        bookList.setAdapter(adapter);
                        // The cached adapter may have been attached on an earlier bind, so its
                        // data is refreshed explicitly each time.
                        adapter.notifyDataSetChanged();
                        int itemCount = adapter.getItemCount();
                        View itemView = collectionHolder.itemView;
                        // A collection with no books is collapsed like the message row. Otherwise
                        // every part is made visible again, because a recycled holder may arrive
                        // hidden from an earlier binding.
                        if (itemCount == 0) {
                            itemView.setVisibility(8);
                            itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                        } else {
                            itemView.setVisibility(0);
                            itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                            collectionHolder.emptyText.setVisibility(8);
                            bookList.setVisibility(0);
                            header.setVisibility(0);
                            headerCount.setVisibility(0);
                        }
                    }
                    return;
                }
            default:
                {
                    PurgeViewHolder holder = (PurgeViewHolder) viewHolder;
                    Book book = (Book) ((ArrayList) this.payload).get(position);
                    String title = book.title;
                    holder.titleView.setText(title);
                    // The owning dialog's purge mode decides the second column: mode 3 shows the
                    // page count, and any other mode shows an expiry label.
                    int purgeMode = ((PurgeDialogFragment) holder.adapter.owner).purgeMode;
                    TextView valueView = holder.statusView;
                    if (purgeMode == 3) {
                        valueView.setText(String.valueOf(book.pageCount));
                    } else {
                        // Only a SyncedBook that is not expired reads as not expired; every other
                        // Book, including any that is not a SyncedBook, shows the expired label.
                        valueView.setText(book instanceof SyncedBook && !((SyncedBook) book).isExpired() ? R.string.purge_not_expired : R.string.purge_expired);
                    }
                    int location = book.isOnSdCard() ? R.string.purge_sd_card : R.string.purge_tablet;
                    holder.storageView.setText(location);
                    // Answers yes only when more than one user-book entry exists for this book id.
                    int yesNo = AppContainer.readerPrefs.loadUserBooksById(book.id).size() > 1 ? R.string.yes : R.string.no;
                    holder.multipleView.setText(yesNo);
                    // A fresh listener is set on every bind so a recycled checkbox acts on the
                    // book now shown, not the one it held before.
                    PurgeCheckedListener listener = new PurgeCheckedListener(holder, book);
                    holder.checkBox.setOnCheckedChangeListener(listener);
                    return;
                }
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (this.viewType) {
            case 0:
                // Position 0 maps to type 1, the message row, and every later position maps to
                // type 2, a collection row; onCreateViewHolder tests for type 1.
                if (position == 0) {
                    return 1;
                } else {
                    return 2;
                }
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public final int getItemCount() {
        switch (this.viewType) {
            case 0:
                // One extra row for the empty-shelf message
                return 1 + ((ArrayList) ((BookRepository) ((ShelfFragment) this.owner).downloadController.secondary).items).size();
            default:
                {
                    List items = (ArrayList) this.payload;
                    // A null purge list counts as empty.
                    return items != null ? items.size() : 0;
                }
        }
    }

    public ShelfAdapter2(PurgeDialogFragment dialog, ArrayList items) {
        this.viewType = 1;
        this.owner = dialog;
        this.payload = items;
    }

    public ShelfAdapter2(ShelfFragment shelf, FragmentActivity activity) {
        this.viewType = 0;
        this.owner = shelf;
        // Mode 0 keeps a single divider decoration built from R.drawable.divider and reuses it for
        // every collection row's nested list.
        Drawable drawable = shelf.getResources().getDrawable(R.drawable.divider);
        DividerItemDecoration decoration = new DividerItemDecoration();
        decoration.a = drawable;
        this.payload = decoration;
    }
}
