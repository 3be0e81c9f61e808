/*
 * Binds each book of a shelf model to a list or grid row, and turns taps on a row into open,
 * download, update, cancel or menu actions. onCreateViewHolder picks the layout from the
 * fragment's gridMode, looks up the row's views once, and registers the adapter itself as click
 * listener on them, tagging each view with its holder. On every bind, onBindViewHolder rebuilds
 * the metadata panel, the button and progress state, the warning banner and the cover from the
 * book's fields and the default shared preferences. A tap goes through openOrDownloadBook, which
 * checks online-only, a missing SD file, download status, network and storage in that order, then
 * opens the book, shows a dialog or toast, or does nothing.
 */
package app.shelf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.annotation.AnnotationRepository;
import app.annotation.ConfigStore;
import app.di.AppComponent;
import app.purge.PurgeDialogFragment;
import app.model.Book;
import app.model.BookShelf;
import app.model.ConfigProperty;
import app.model.DownloadStatus;
import app.model.StorageType;
import app.model.SyncedBook;
import app.util3.AccountPrefs;
import app.shelf.view.BookRepository;
import app.util2.AppUtils;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.business.BookDownloadService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class ShelfAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	/**
	 * Source of rows: adapter positions from binding and from clicks index straight into its books
	 * list.
	 */
	public final BookShelf shelfModel;
	public final ShelfFragment shelfFragment;
	public final FragmentActivity activity;
	
	public ShelfAdapter(ShelfFragment shelfFragment, FragmentActivity activity, BookShelf shelfModel) {
		super();
		this.shelfFragment = shelfFragment;
		this.shelfModel = shelfModel;
		this.activity = activity;
	}
	
	@Override
	public int getItemCount() {
		return shelfModel.books.size();
	}
	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {
		
		// Every holder comes from onCreateViewHolder, so this cast to BookViewHolder holds.
		final BookViewHolder holder = (BookViewHolder)baseHolder;
		
		final ShelfFragment fragment = shelfFragment;
		
		BookRepository bookRepository = (BookRepository) fragment.downloadController.secondary;
		bookRepository.getClass();

		// Every shelf entry is cast to SyncedBook; a plain Book at this position would throw
		// ClassCastException.
		final SyncedBook book = (SyncedBook) shelfModel.books.get(position);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		
		// Rows are recycled, so metadata views left by the previous book are cleared before this
		// book's are added.
		holder.leftPanel.removeAllViews();
		
		// A page count shows only when positive; a "size" metadata entry below can replace it.
		String numberOfPages = null;
		if (book.pageCount > 0) {
			numberOfPages = String.valueOf(book.pageCount);
		}
		ArrayList<String> metasList = new ArrayList<>();
		// The keys to show, and their order, come from preferences: a count under
		// metadata_key_count and entries metadata_key_0, metadata_key_1 and so on. A missing count
		// of 0 shows no metadata rows.
		int nb = preferences.getInt("metadata_key_count", 0);
		for (int i = 0; i < nb; i++) {
			metasList.add(preferences.getString("metadata_key_" + i, ""));
		}
		for (String key : metasList) {
			LayoutInflater layoutInflater = fragment.getLayoutInflater();
			// Inflated without attaching, so the view joins the panel only if this key yields a
			// non-empty value.
			TextView metadataTv = (TextView) layoutInflater.inflate(R.layout.metadata_text, holder.leftPanel, false);
			ArrayList<ConfigProperty> metas = book.findMetadataByKey(key);
			ArrayList<String> metaValues = new ArrayList<>();
			
			for (ConfigProperty meta : metas) {
				// A "size" entry, matched ignoring case, is not listed; its value replaces the
				// page count shown at the end of the panel.
				if (!meta.key.equalsIgnoreCase("size")) {
					 FragmentActivity localActiviy = fragment.getActivity();
					 String metaValue = meta.value;
					
					SimpleDateFormat sdf;
					Date testDate = null;
					// Only the first pattern's result is used; the other patterns are parsed and discarded
					try {
						// SimpleDateFormat.parse needs only a leading match, so a value such as
						// 2021-03-05T10:00:00Z is also taken here as 5 March 2021.
						sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						testDate = sdf.parse(metaValue);
					} catch (ParseException e10) {
						try {
							sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
							sdf.parse(metaValue);
						} catch (ParseException e) {
							try {
								sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
								sdf.parse(metaValue);
							} catch (ParseException e2) {
								try {
									sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
									sdf.parse(metaValue);
								} catch (ParseException e3) {
								}
							}
						}
					}
					if (testDate != null) {
						// A parsed date is shown again in the device's own short date format, so
						// the same value can read 05/03/2021 or 3/5/2021 depending on locale.
						metaValue = DateFormat.getDateFormat(localActiviy).format(testDate);
					}
					
					
					metaValues.add(metaValue);
				} else {
					numberOfPages = meta.value;
				}
			}
			// Several values for one key join as "A, B". The label is metadata_locale_<key> from
			// preferences, falling back to the raw key, giving for example "author : A, B".
			String stringValues = TextUtils.join(", ", metaValues);
			if (!TextUtils.isEmpty(stringValues)) {
				metadataTv.setText(preferences.getString("metadata_locale_" + key, key) + " : " + stringValues);
				holder.leftPanel.addView(metadataTv);
			}
		}
		// An expiry time of 0 or less counts as no expiry. A real one is shown with the fixed
		// pattern dd/MM/yyyy, not the locale format.
		if (book.expiryDate != null && book.expiryDate.getTime() > 0) {
			LayoutInflater layoutInflater = fragment.getLayoutInflater();
			TextView metadataTv = (TextView) layoutInflater.inflate(R.layout.metadata_text, holder.leftPanel, false);
			
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			String dateString = formatter.format(book.expiryDate);
			
			metadataTv.setText(fragment.getString(R.string.shelf_expiration_date) + " : " + dateString);
			holder.leftPanel.addView(metadataTv);
		}
		LayoutInflater layoutInflater = fragment.getLayoutInflater();
		TextView metadataTv = (TextView) layoutInflater.inflate(R.layout.metadata_text, holder.leftPanel, false);
		// 999999 shows as unlimited; otherwise the remaining count is pageCount2 minus pagesRead2,
		// so 5 and 2 show 3. Unlike the other rows, this row is always added.
		if(book.pageCount2 == 999999) {
			metadataTv.setText(fragment.getString(R.string.book_installations_number_left) + " : " + fragment.getString(R.string.book_installations_number_unlimited));
		}else {
			metadataTv.setText(fragment.getString(R.string.book_installations_number_left) + " : " + (book.pageCount2-book.pagesRead2));
		}
		holder.leftPanel.addView(metadataTv);
		layoutInflater = fragment.getLayoutInflater();
		metadataTv = (TextView) layoutInflater.inflate(R.layout.metadata_text, holder.leftPanel, false);
		// The size row is added only when a positive page count or a size value was found, and it
		// is formatted through the shelf_book_size string.
		if (!TextUtils.isEmpty(numberOfPages)) {
			metadataTv.setText(fragment.getResources().getString(R.string.shelf_book_size, new Object[]{numberOfPages}));
			holder.leftPanel.addView(metadataTv);
		}
		
		holder.subtitleView.setText(book.title);
		
		// The branch is chosen by the ordinal of downloadStatus, so reordering the DownloadStatus
		// constants changes which branch each status takes.
		int bookStatus = book.downloadStatus.ordinal();
		switch (bookStatus) {
			// Ordinal 4 hides download and progress and shows the open button and the menu icon.
			case 4:
				holder.primaryButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.secondaryButton.setVisibility(View.VISIBLE);
				holder.menuIcon.setVisibility(View.VISIBLE);
				holder.rightPanel.setVisibility(View.GONE);
				break;
			// Ordinal 2 shows a fixed 20 percent bar with no buttons or menu; book.hidden picks
			// the bar style.
			case 2:
				holder.primaryButton.setVisibility(View.GONE);
				holder.secondaryButton.setVisibility(View.GONE);
				holder.menuIcon.setVisibility(View.GONE);
				holder.progressBar.setProgress(20);
				holder.progressBar.setProgressDrawable(fragment.getResources().getDrawable(book.hidden ? R.drawable.pubreader_progress_horizontal_local : R.drawable.pubreader_progress_horizontal_holo_light));
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.rightPanel.setVisibility(View.GONE);
				break;
			case 3:
			case 7:
				holder.primaryButton.setVisibility(View.GONE);
				holder.progressBar.setProgressDrawable(fragment.getResources().getDrawable(book.hidden ? R.drawable.pubreader_progress_horizontal_local : R.drawable.pubreader_progress_horizontal_holo_light));
				// Progress is mapped into the band above the fixed 20: a downloadProgress of 50
				// gives round(40) + 20 = 60, and 100 gives 100.
				holder.progressBar.setProgress((int) Math.round(book.downloadProgress * 0.8) + 20);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.secondaryButton.setVisibility(View.GONE);
				holder.menuIcon.setVisibility(View.GONE);
				holder.rightPanel.setVisibility(View.GONE);
				break;
			// Any other ordinal shows only the download button.
			default: {
				holder.primaryButton.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.secondaryButton.setVisibility(View.GONE);
				holder.menuIcon.setVisibility(View.GONE);
				holder.rightPanel.setVisibility(View.GONE);
				break;
			}
		}

		AppComponent.getInstance();
		// True when the download service has an active job for this id, or when the stored status
		// is successful, running or pending.
		boolean isRunning = BookDownloadService.isDownloading(book.id) || book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL ||
				book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_RUNNING ||
				book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_PENDING;

		boolean isLocked = book.locked;

		boolean isFullyDownload = book.isFullyRead();

		boolean isAvailable = isRunning && !isLocked;
		boolean isReachLimit = !isRunning && isFullyDownload && !isLocked;
		// Expired means a date strictly between the epoch and now, so an unset date of 0 never
		// counts as expired.
		boolean isExpired = book.expiryDate != null && book.expiryDate.before(new Date()) && book.expiryDate.after(new Date(0));
		View warningMsgLayout = holder.rootLayout;
		// The banner shows when any flag holds or the book is not archived. Its text follows a
		// fixed priority: expired first, then archived (limit reached), otherwise the online-only
		// message.
		if (isAvailable || isReachLimit || isExpired || !book.archived) {
			warningMsgLayout.setVisibility(View.VISIBLE);

			ImageView warningMsgimage = holder.coverView;
			TextView warningMsg = holder.titleView;
			if (isExpired) {
				warningMsg.setText(R.string.shelf_expired_book);
				warningMsgimage.setImageResource(R.drawable.library_expired_icon);
			} else {
				if (book.archived) {
					warningMsg.setText(R.string.shelf_download_limit_reached);
					warningMsgimage.setImageResource(R.drawable.library_expired_icon);
				} else {
					warningMsg.setText(R.string.shelf_online_book);
					warningMsgimage.setImageResource(R.drawable.ic_readable_online);
				}
			}
		} else {
			warningMsgLayout.setVisibility(View.GONE);
		}


		// Binding requires ImageLoader to be configured first; otherwise the whole bind fails with
		// IllegalStateException.
		if (ImageLoader.getInstance().isInited()) {
			File cacheDir = ImageLoader.getInstance().getDiskCache().get(book.coverUrl);
			// The boolean records whether the cover file is already cached before the load
			// request is made.
			File imgCover = cacheDir.exists() ? cacheDir : null;
			boolean bitmapExist = imgCover != null ? imgCover.exists() : false;
			ImageView imageView = holder.iconView;
			if (!bitmapExist) {
				// Network fetches are allowed again before each request, so a cover missing from
				// the disk cache can still be downloaded into the recycled ImageView.
				ImageLoader.getInstance().denyNetworkDownloads(false);
				ImageLoader.getInstance().displayImage(book.coverUrl, imageView);
			} else {
				ImageLoader.getInstance().denyNetworkDownloads(false);
				ImageLoader.getInstance().displayImage(book.coverUrl, imageView);
			}
		} else {
			throw new IllegalStateException("ImageLoader must be init with configuration before using");
		}
		if (book.isOnSdCard()) {
			holder.badgeView.setVisibility(View.GONE);
		} else {
			holder.badgeView.setVisibility(View.GONE);
		}
	}


	/**
	 * Starts the download through the fragment and switches the row at once to a 20 percent bar
	 * with the download button hidden, without waiting for the next bind. The bar takes the local
	 * style when epubLocalUrl is non-empty, whereas onBindViewHolder picks the style from
	 * book.hidden.
	 */
	public static void showDownloadProgress(ShelfAdapter adapter, BookViewHolder holder, Book book, boolean autostart) {
		ShelfFragment fragment = adapter.shelfFragment;
		ShelfFragment.startDownload(fragment, book, autostart);
		
		holder.primaryButton.setVisibility(View.GONE);
		holder.progressBar.setProgress(20);
		int drawableId = R.drawable.pubreader_progress_horizontal_holo_light;
		if (!TextUtils.isEmpty(book.epubLocalUrl)) {
			drawableId = R.drawable.pubreader_progress_horizontal_local;
		}
		holder.progressBar.setProgressDrawable(fragment.getResources().getDrawable(drawableId));
		holder.progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = null;
		if (this.shelfFragment.gridMode) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelf_grid_item, parent, false);
		} else {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelf_list_item, parent, false);
		}
		BookViewHolder holder = new BookViewHolder(convertView);
		holder.itemRoot = convertView;
		holder.iconView = (ImageView) convertView.findViewById(R.id.shelf_item_cover);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.shelf_item_progress_bar);
		holder.menuIcon = (ImageView) convertView.findViewById(R.id.shelf_item_more_btn);
		holder.primaryButton = (Button) convertView.findViewById(R.id.shelf_item_download);
		holder.secondaryButton = (Button) convertView.findViewById(R.id.shelf_item_open);

		holder.rootLayout = (View) convertView.findViewById(R.id.book_warning_message);
		holder.titleView = (TextView) convertView.findViewById(R.id.book_warning_message_textview);
		holder.coverView = (ImageView) convertView.findViewById(R.id.book_warning_message_image);

		holder.badgeView = (ImageView) convertView.findViewById(R.id.shelf_item_location);
		holder.subtitleView = (TextView) convertView.findViewById(R.id.shelf_item_title_tv);
		holder.leftPanel = (LinearLayout) convertView.findViewById(R.id.shelf_item_metadata_container);
		holder.rightPanel = (LinearLayout) convertView.findViewById(R.id.shelf_item_debug_layout);

		TextView progressTextView = (TextView) convertView.findViewById(R.id.shelf_item_debug_progress);
		TextView downloadedTextView = (TextView) convertView.findViewById(R.id.shelf_item_debug_downloaded);
		TextView downloadSpeedTextView = (TextView) convertView.findViewById(R.id.shelf_item_debug_speed);

		// The adapter is the single click listener. Each clickable view carries the holder as its
		// tag, which onClick reads back.
		convertView.setOnClickListener(this);
		holder.iconView.setOnClickListener(this);
		holder.primaryButton.setOnClickListener(this);
		holder.secondaryButton.setOnClickListener(this);
		holder.menuIcon.setOnClickListener(this);

		convertView.setTag(holder);
		holder.iconView.setTag(holder);
		holder.primaryButton.setTag(holder);
		holder.secondaryButton.setTag(holder);
		holder.menuIcon.setTag(holder);
		return holder;
	}

	@Override
	public void onClick(final View target) {
		// The tag gives the holder, and its current layout position picks the book, so a tap
		// resolves to the row as it is laid out now.
		final BookViewHolder holder = (BookViewHolder)target.getTag();

		final Book book = shelfModel.books.get(holder.getLayoutPosition());
		// In list mode a tap anywhere on the row opens or downloads; in grid mode only the cover
		// and the two buttons do. The views are told apart by id, so each needs a distinct one.
		if ((!this.shelfFragment.gridMode && target.getId() == holder.itemRoot.getId()) || target.getId() == holder.iconView.getId() || target.getId() == holder.primaryButton.getId() || target.getId() == holder.secondaryButton.getId()) {
			openOrDownloadBook(holder, book);
		} else if (target.getId() == holder.menuIcon.getId()) {
			final FragmentActivity activity_ = this.activity;
			View contentView = View.inflate(activity_, R.layout.shelf_popup_layout, null);
			Button shareButton = (Button) contentView.findViewById(R.id.contextual_check_right_button);
			Button deleteButton = (Button) contentView.findViewById(R.id.contextual_delete_button);
			Button sdButton = (Button) contentView.findViewById(R.id.contextual_move_to_sd_button);
			Button localButton = (Button) contentView.findViewById(R.id.contextual_move_to_local_button);
			Button cancelButton = (Button) contentView.findViewById(R.id.contextual_cancel_button);
			Button updateButton = (Button) contentView.findViewById(R.id.contextual_update_button);
			Button shortcutButton = (Button) contentView.findViewById(R.id.contextual_create_shortcut);
			
			// Popup options depend on status. Successful unlocked books get share and delete.
			// Locked ones get delete, update when isDownloaded is true, and a move option by
			// storage type. Running or pending downloads get only cancel. Any other status gets
			// share only when expired or fully read.
			boolean isExpired = ((SyncedBook)book).isExpired();
			
			if (book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL) {
				if (!(((SyncedBook)book).locked)) {
					shareButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.GONE);
					updateButton.setVisibility(View.GONE);
					sdButton.setVisibility(View.GONE);
					localButton.setVisibility(View.GONE);
				} else {
					shareButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.GONE);
					if (book.isDownloaded(activity_)) {
						updateButton.setVisibility(View.VISIBLE);
					} else {
						updateButton.setVisibility(View.GONE);
					}

					// A local book shows move-to-SD only when the a_2.c check passes; an SD-card
					// book shows move-to-local, and any other storage type shows neither.
					if (book.storageType == StorageType.LOCAL && androidx.appcompat.app.a_2.c(activity_)) {
						sdButton.setVisibility(View.VISIBLE);
						localButton.setVisibility(View.GONE);
					} else {
						if (book.storageType == StorageType.SDCARD) {
							sdButton.setVisibility(View.GONE);
							localButton.setVisibility(View.VISIBLE);
						} else {
							sdButton.setVisibility(View.GONE);
							localButton.setVisibility(View.GONE);
						}
					}

					// Checked last so that expiry overrides the locked-book choices made above.
					if (isExpired) {
						shareButton.setVisibility(View.VISIBLE);
						deleteButton.setVisibility(View.VISIBLE);
						cancelButton.setVisibility(View.GONE);
						updateButton.setVisibility(View.GONE);
						sdButton.setVisibility(View.GONE);
						localButton.setVisibility(View.GONE);
					}
				}
			} else if (book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_RUNNING || book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_PENDING) {
				shareButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.GONE);
				sdButton.setVisibility(View.GONE);
				localButton.setVisibility(View.GONE);
			} else {
				if (isExpired) {
					shareButton.setVisibility(View.VISIBLE);
				}else{
					if (((SyncedBook)book).isFullyRead()) {
						shareButton.setVisibility(View.VISIBLE);
					}else{
						shareButton.setVisibility(View.GONE);
					}
				}
				deleteButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				updateButton.setVisibility(View.GONE);
				sdButton.setVisibility(View.GONE);
				localButton.setVisibility(View.GONE);
			}
			// Carries the anchor view as primary and the popup as secondary into every action
			// listener created below.
			ConfigStore  config = new ConfigStore(16, (byte) 0);
			
			contentView.getContext();
			config.primary = target;
			config.secondary = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			PopupWindow popup = (PopupWindow) config.secondary;
			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			// A background is set together with outside-touchable so that a tap outside the popup
			// closes it.
			Drawable transparent = new BitmapDrawable();
			popup.setBackgroundDrawable(transparent);
			popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popup.setAnimationStyle(android.R.style.Animation_Dialog);
			// Measuring with UNSPECIFIED gives the popup's natural size, which is used below to
			// shift it left of or above the anchor.
			popup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			
			Rect screenRect = new Rect();
			target.getWindowVisibleDisplayFrame(screenRect);
			Rect button = new Rect();
			target.getGlobalVisibleRect(button);
			
			
			// Place the popup in the screen quadrant facing away from the anchor
			if (button.top < screenRect.height() / 2) {
				if (button.right < screenRect.width() / 2) {
					popup.showAtLocation(target, Gravity.NO_GRAVITY, button.right, button.bottom);
				} else {
					// Example: on a 1080-wide frame an anchor spanning 950 to 1030 lies past 540,
					// so a 300-wide popup starts at 950 - 300 = 650 and ends at the anchor's left
					// edge.
					popup.showAtLocation(target, Gravity.NO_GRAVITY, button.left - popup.getContentView().getMeasuredWidth(), button.bottom);
				}
			} else {
				if (button.right < screenRect.width() / 2) {
					popup.showAtLocation(target, Gravity.NO_GRAVITY, button.right, button.top - popup.getContentView().getMeasuredHeight());
				} else {
					popup.showAtLocation(target, Gravity.NO_GRAVITY, button.left - popup.getContentView().getMeasuredWidth(), button.top - popup.getContentView().getMeasuredHeight());
				}
			}
			
			// Each listener gets an action code by button: 0 share, 1 delete, 2 cancel, 3 update,
			// 4 move to SD, 5 move to local, 6 shortcut. Listeners are set on hidden buttons too.
			shareButton.setOnClickListener(new ShelfActionClickListener(this, book, config, 0));
			deleteButton.setOnClickListener(new ShelfActionClickListener(this, book, config, 1));
			cancelButton.setOnClickListener(new ShelfActionClickListener(this, book, config, 2));
			updateButton.setOnClickListener(new ShelfActionClickListener(this, book, config, 3));
			sdButton.setOnClickListener(new ShelfActionClickListener(this, book, config, 4));
			localButton.setOnClickListener(new ShelfActionClickListener(this, book, config, 5));
			// The shortcut option appears only while no shortcut for this book is pinned.
			if(!AppUtils.isShortcutPinned(this.shelfFragment.getContext(), book))
			{
				shortcutButton.setVisibility(View.VISIBLE);
				shortcutButton.setOnClickListener(new ShelfActionClickListener(this, book, config, 6));
			}
			else{
				shortcutButton.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * A fully read or expired book goes to the controller's open-or-limit path. Otherwise the user
	 * confirms, and the positive button hands holder and book to a PurgeDialogClickListener with
	 * code 3.
	 */
	public final void confirmDownload(final BookViewHolder holder, final Book book) {
		SyncedBook syncBook = (SyncedBook) book;
		boolean downloadStatus = syncBook.isFullyRead();
		boolean expired = syncBook.isExpired();
		final FragmentActivity activity_ = this.activity;
		if (downloadStatus || expired) {
			ShelfFragment fragment = this.shelfFragment;
			fragment.downloadController.openBookOrShowLimit(book, activity_, "bibliotheque");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
			builder.setTitle(R.string.shelf_dialog_confirm_book_download_title).setMessage(R.string.shelf_dialog_confirm_book_download_message)
					.setPositiveButton(R.string.shelf_book_menu_download_action, new PurgeDialogClickListener(this, holder, book, 3))
					.setNegativeButton(R.string.cancel, null).show();
		}
	}
	
	/**
	 * The checks run in a fixed order, and each one that applies ends the method: not archived,
	 * then a missing SD-card file, then download status.
	 */
	public final void openOrDownloadBook(final BookViewHolder holder, final Book book) {
		// A book that is not archived is only offered online consultation (listener code 0),
		// whatever its download status.
		if (!((SyncedBook)book).archived) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.shelf_dialog_book_online_title).setMessage(R.string.shelf_dialog_book_online_message)
					.setPositiveButton(R.string.shelf_dialog_book_online_consult, new BookActionClickListener(this, book, 0))
					.setNegativeButton(R.string.shelf_dialog_book_online_later, null).show();
			return;
		}
		
		// A successful SD-card book whose file is gone offers a fresh download instead of opening.
		if (book.isOnSdCard() && book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL && !androidx.appcompat.app.a_2.L(activity, book.isbn, book.isOnSdCard()).exists()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.shelf_dialog_book_download_location_title).setMessage(R.string.shelf_dialog_absent_sd_message)
					.setPositiveButton(R.string.shelf_dialog_absent_sd_download_again, new PurgeDialogClickListener(this, book, holder))
					.setNegativeButton(R.string.ok, null).show();
			return;
		}
		
		final FragmentActivity activity_ = this.activity;
		if (book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL) {
			// A book with a newer version on the server offers update or later; an up-to-date one
			// opens.
			if (book.isDownloaded(activity_)) {
					// Update goes through listener code 2; later goes through code 1.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
					builder.setTitle(R.string.shelf_dialog_confirm_book_update_title)
							.setMessage(R.string.shelf_dialog_confirm_book_update_message)
							.setPositiveButton(R.string.shelf_dialog_confirm_book_update_message_update, new BookActionClickListener(this, book, 2))
							.setNegativeButton(R.string.shelf_dialog_confirm_book_update_message_later, new BookActionClickListener(this, book, 1)).show();
			} else {
				ShelfFragment fragment = this.shelfFragment;
				fragment.downloadController.openBookOrShowLimit(book, fragment.getActivity(), "bibliotheque");
			}
		} else {
			if (book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_RUNNING || book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_PENDING) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
				// Yes cancels through listener code 3; No only closes the dialog.
				builder.setTitle(R.string.shelf_dialog_confirm_cancel_download_title).setMessage(R.string.shelf_dialog_confirm_cancel_download_message)
						.setPositiveButton(R.string.yes, new BookActionClickListener(this, book, 3)).setNegativeButton(R.string.no, null).show();
			} else {
				// Only these four statuses can start a download, and only when no service job runs
				// for this id and the network is up.
				if (book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_UNSTARTED || book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_FAILED
						|| book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_CANCELED || book.downloadStatus == DownloadStatus.DOWNLOAD_STATUS_UNKNOWN) {
					ShelfFragment fragment = this.shelfFragment;
					if (!BookDownloadService.isDownloading(book.id) && AppUtils.isNetworkAvailable(fragment.getActivity())) {
						Context appContext = fragment.getActivity();
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
						// The purge preference defaults to true when it has never been set.
						if (preferences.getBoolean("storage_allow_purge", true)) {
							
							AnnotationRepository listener = new AnnotationRepository(this, holder, book, 10, false);
							// When collectBooks returns a non-empty result, the type 1 purge
							// dialog is shown with the annotation repository as listener, and the
							// download waits on it.
							if (!AccountPrefs.collectBooks(fragment.getActivity()).isEmpty()) {
								Bundle args = new Bundle();
								args.putInt("PurgeDialog.EXTRA_TYPE", 1);
								PurgeDialogFragment fragment2 = new PurgeDialogFragment();
								fragment2.setArguments(args);
								fragment2.listener = listener;
								fragment2.show(fragment.getParentFragmentManager(), ShelfFragment.class.getSimpleName());
								return;
							}
							
							// Example: a pageCount of 300 asks hasEnoughFreeSpace for 300 * 1024 =
							// 307200, while the dialog reports 300 * 2 = 600 as needed against
							// free space in MiB (bytes / 1024 / 1024).
							if (!AccountPrefs.hasEnoughFreeSpace(activity_, book.pageCount * 1024, false)) {
								long reqSpace = book.pageCount * 2;
								long freeSpace = new File(activity_.getFilesDir().getAbsolutePath()).getFreeSpace() / 1024 / 1024;
								
								Bundle args = new Bundle();
								args.putInt("PurgeDialog.EXTRA_TYPE", 3);
								args.putLong("PurgeDialog.EXTRA_NEEDED_SPACE", reqSpace);
								args.putLong("PurgeDialog.EXTRA_AVAILABLE_SPACE", freeSpace);
								PurgeDialogFragment fragment2 = new PurgeDialogFragment();
								fragment2.setArguments(args);
								fragment2.listener = listener;
								fragment2.show(fragment.getParentFragmentManager(), ShelfFragment.class.getSimpleName());
								return;
							}
							// With nothing to purge and enough space, the download is confirmed as
							// usual.
							confirmDownload(holder, book);
							return;
						}
						// With purge disabled, storage is not checked before confirming.
						confirmDownload(holder, book);
						return;
					}
				}
				// Reached when no download could start. Only a missing network gets a toast, so an
				// already active service job, or another status while online, does nothing.
				if (!AppUtils.isNetworkAvailable(this.shelfFragment.getActivity())) {
					AppUtils.showToastResource(this.shelfFragment.getActivity(), R.string.shelf_error_start_download_no_network);
				}
			}
		}
	}
}
