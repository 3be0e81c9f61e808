/*
 * Binds spread thumbnails to list rows: each ThumbnailEntity becomes one row with a left and a
 * right image view. The images are loaded from JPEG files named by spine position, inside a book
 * directory obtained through a_2.Q. ThumbnailsFragment builds the entity list and supplies the
 * book and context. Row views are recycled, so each bind rewrites both position tags and both
 * visibilities.
 */
package app.reader2;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.model.Book;

import androidx.appcompat.app.a_2;

import fr.pelnodex.pubreader.data.entity.ThumbnailEntity;

import java.io.File;
import java.util.ArrayList;

public final class ThumbnailAdapter extends BaseAdapter {
    public final ThumbnailsFragment fragment;
    public final ArrayList<ThumbnailEntity> thumbnails;
    /**
     * True in spread layout, where a side with no page turns INVISIBLE and keeps its space; false
     * makes that side GONE so it collapses.
     */
    public final boolean hideMissing;

    public ThumbnailAdapter(ThumbnailsFragment thumbnailsFragment, ArrayList<ThumbnailEntity> thumbnails, boolean hideMissing) {
        this.fragment = thumbnailsFragment;
        this.thumbnails = thumbnails;
        this.hideMissing = hideMissing;
    }

    @Override
    public final int getCount() {
        return this.thumbnails.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.thumbnails.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Ids are simply row positions.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ImageViewPair imageViewPair;
        if (view == null) {
            // Click listeners are attached once per inflated row. They locate their row through
            // the Integer position tag, which is set again on every bind because a recycled row
            // shows a different position.
            view = LayoutInflater.from(this.fragment.requireContext()).inflate(R.layout.spineitem_list_item, viewGroup, false);
            imageViewPair = new ImageViewPair();
            imageViewPair.firstImage = (ImageView) view.findViewById(R.id.left_thumbnail_imageview);
            imageViewPair.secondImage = (ImageView) view.findViewById(R.id.right_thumbnail_imageview);
            imageViewPair.firstImage.setOnClickListener(new ThumbnailClickListener(this, 0));
            imageViewPair.secondImage.setOnClickListener(new ThumbnailClickListener(this, 1));
            view.setTag(imageViewPair);
        } else {
            imageViewPair = (ImageViewPair) view.getTag();
        }
        imageViewPair.firstImage.setTag(Integer.valueOf(i));
        imageViewPair.secondImage.setTag(Integer.valueOf(i));
        if (this.thumbnails.get(i).getLeftPage() != null) {
            Book book = this.fragment.book;
            // For a left position of 3 the file is <directory>/3.jpg; the position is the spine
            // index plus one, as set by ThumbnailsFragment.
            File leftFile = new File(a_2.Q(this.fragment.requireContext(), book.isbn, book.isOnSdCard()).getPath()
                    + "/" + this.thumbnails.get(i).getLeftPostion() + ".jpg");
            if (leftFile.exists()) {
                ImageLoader.getInstance().displayImage(Uri.fromFile(leftFile).toString(), imageViewPair.firstImage);
                imageViewPair.firstImage.setVisibility(View.VISIBLE);
            } else {
                imageViewPair.firstImage.setVisibility(View.INVISIBLE);
            }
        } else {
            imageViewPair.firstImage.setVisibility(this.hideMissing ? View.INVISIBLE : View.GONE);
        }
        if (this.thumbnails.get(i).getRightPage() != null) {
            Book book = this.fragment.book;
            File rightFile = new File(a_2.Q(this.fragment.requireContext(), book.isbn, book.isOnSdCard()).getPath()
                    + "/" + this.thumbnails.get(i).getRightPosition() + ".jpg");
            if (rightFile.exists()) {
                ImageLoader.getInstance().displayImage(Uri.fromFile(rightFile).toString(), imageViewPair.secondImage);
                imageViewPair.secondImage.setVisibility(View.VISIBLE);
            } else {
                imageViewPair.secondImage.setVisibility(View.INVISIBLE);
            }
        } else {
            imageViewPair.secondImage.setVisibility(this.hideMissing ? View.INVISIBLE : View.GONE);
        }
        return view;
    }
}
