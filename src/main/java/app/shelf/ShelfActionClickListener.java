/*
 * Handles clicks on a book's popup actions and on the OK button of a slideshow link dialog; owner,
 * target and extra change type with mode. Modes 0 to 6 take a ShelfAdapter, a Book and a
 * ConfigStore whose popup is dismissed after the action. These actions fetch user details, confirm
 * deletion, cancel a running or pending download, download a finished book again, move it to SD or
 * local storage, or create a widget. Any other mode checks title and URL EditTexts and saves them
 * into the dialog's Slide.
 */
package app.shelf;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.annotation.AnnotationSyncTask;
import app.annotation.ConfigStore;
import app.annotation.ShelfDispatcher;
import app.di.AuthSession;
import app.dispatch.ImageLoader;
import app.util2.AppUtils;
import app.dialog.SlideshowEditUrlDialog;
import app.download.BookAsyncTask;
import app.model.Book;
import app.model.DownloadStatus;
import app.model.Slide;
import app.model.StorageType;
import app.reader.adapter.SlideshowListController;

/**
 * Le clic sur une action (supprimer le livre, synchroniser etc)
 * depuis la page principale d'affichage de la bibliothèque de livres
 */
public final class ShelfActionClickListener
        implements View.OnClickListener {

    public final int mode;
    public final Object owner;
    public final Object target;
    /**
     * A ConfigStore for modes 0 to 6 and the URL field in the default mode.
     */
    public final Object extra;

    public ShelfActionClickListener(Object o1, Object o2, Object o3, int mode) {
        super();
        this.mode = mode;
        this.owner = o1;
        this.target = o2;
        this.extra = o3;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ShelfAdapter adapter = (ShelfAdapter)owner;
                adapter.shelfFragment.downloadController.fetchUserDetails((Book)target, adapter.activity);
                ConfigStore settings = (ConfigStore)extra;
                settings.dismissPopup();
                break;
            case 1:
                ShelfAdapter adapter1 = (ShelfAdapter)owner;
                int message;
                // When more than one user has the book, the dialog uses a different warning
                // message.
                if (ShelfDispatcher.findUsersForBook((Book)target).size() > 1) {
                    message = R.string.shelf_dialog_confirm_delete_book_already_used_message;
                }
                else {
                    message = R.string.shelf_dialog_confirm_delete_book_message;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(adapter1.activity);
                builder.setTitle(R.string.shelf_dialog_confirm_delete_book_title)
                        .setMessage(message)
                        .setPositiveButton(
                                R.string.shelf_book_menu_delete_action, new ShelfDialogConfirmListener(0, this))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                // The popup is dismissed right after the dialog is shown, without waiting for the
                // answer.
                ConfigStore settings1 = (ConfigStore)extra;
                settings1.dismissPopup();
                break;
            case 2:
                Book book2 = ((Book)target);

                DownloadStatus status = book2.downloadStatus;
                // Only a running or pending download is cancelled; in any other state the popup is
                // just dismissed.
                if ((status == DownloadStatus.DOWNLOAD_STATUS_RUNNING) || (status == DownloadStatus.DOWNLOAD_STATUS_PENDING)) {
                    ShelfAdapter adapter2 = (ShelfAdapter)owner;
                    ShelfFragment.cancelDownload(adapter2.shelfFragment, book2);
                    Toast.makeText(adapter2.activity, R.string.shelf_book_download_canceling, Toast.LENGTH_LONG).show();
                }

                ConfigStore settings2 = (ConfigStore)extra;
                settings2.dismissPopup();
                break;
            case 3:
                Book book3 = ((Book)target);
                // Only a successfully downloaded book is fetched again; in other states the popup
                // just closes.
                if (book3.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL) {
                    ShelfFragment fragment = ((ShelfAdapter)owner).shelfFragment;
                    if (AppUtils.isNetworkAvailable(fragment.getContext())) {
                        ShelfDispatcher controller = fragment.downloadController;
                        AnnotationSyncTask syncTask = new AnnotationSyncTask(fragment, book3, 4, false);
                        boolean downloaded = book3.isOnSdCard();
                        AuthSession refreshCallback = new AuthSession(controller, downloaded, book3, syncTask);
                        new BookAsyncTask(controller, book3).execute();
                        controller.sendDownloadCounts(book3, new ImageLoader(controller, book3, refreshCallback, 7));
                    }
                    else {
                        AppUtils.showToastResource(fragment.getContext(), R.string.shelf_error_start_download_no_network);
                    }
                }

                ConfigStore settings3 = (ConfigStore)extra;
                settings3.dismissPopup();
                break;
            case 4:
                // Modes 4 and 5 differ only in the target storage passed to moveToStorage.
                ShelfFragment.moveToStorage(
                        ((ShelfAdapter)owner).shelfFragment, (Book)target, StorageType.SDCARD);
                ((ConfigStore)extra).dismissPopup();
                break;
            case 5:
                ShelfFragment.moveToStorage(
                        ((ShelfAdapter)owner).shelfFragment, (Book)target, StorageType.LOCAL);
                ((ConfigStore)extra).dismissPopup();
                break;
            case 6:
                AppUtils.createWidget(((ShelfAdapter)owner).shelfFragment.getActivity(), (Book)target);
                ConfigStore settings6 = (ConfigStore)extra;
                settings6.dismissPopup();
                break;
            default:
                // In the default mode target is the title field and extra the URL field.
                final EditText titleField = (EditText)target;
                final String slideTitle = titleField.getText().toString();
                final EditText urlField = (EditText)extra;
                final String hyperlink = urlField.getText().toString();
                final boolean isSlideTitleEmpty = TextUtils.isEmpty(slideTitle);
                // Holds URLUtil.isValidUrl, which is false for an empty string as well as for a
                // malformed one.
                final boolean isSlideHyperlinkNotEmpty = URLUtil.isValidUrl(hyperlink);

                // Both errors can be set in the same click, and the dialog stays open until both
                // fields pass.
                if (isSlideTitleEmpty || !isSlideHyperlinkNotEmpty) {
                    if (isSlideTitleEmpty) {
                        SlideshowEditUrlDialog dialog4 = (SlideshowEditUrlDialog)owner;
                        titleField.setError(dialog4.getString(R.string.reader_slideshow_edit_empty_name_error));
                    }

                    if (!isSlideHyperlinkNotEmpty) {
                        SlideshowEditUrlDialog dialog5 = (SlideshowEditUrlDialog)owner;
                        urlField.setError(dialog5.getString(R.string.reader_slideshow_add_hyperlink_no_url_error));
                    }
                }
                else {
                    SlideshowEditUrlDialog dialog6 = (SlideshowEditUrlDialog)owner;
                    Slide slide = dialog6.slide;
                    slide.name = slideTitle;
                    slide.url = hyperlink;
                    // The slide is changed in place first, so the stored copy gets the new name
                    // and URL.
                    ShelfDispatcher.updateSlideshowTime(slide);
                    SlideshowEditUrlDialog dialog7 = (SlideshowEditUrlDialog)owner;
                    SlideshowListController slideshowListAdapter = dialog7.callback;
                    // callback may be null; the slide is then still saved and the dialog closed.
                    if (slideshowListAdapter != null)
                    {
                        slideshowListAdapter.reloadSlides();
                    }

                    SlideshowEditUrlDialog dialog8 = (SlideshowEditUrlDialog)owner;
                    // The dialog is dismissed only after a successful save.
                    dialog8.dismiss();
                }
                break;
        }
    }
}
