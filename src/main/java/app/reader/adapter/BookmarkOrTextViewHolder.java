/*
 * Holder shared by bookmark and text annotation rows. After the base bind runs, kind decides which
 * date label string is used and which field fills contentView.
 */
package app.reader.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.a_2;

import app.model.Annotation;
import app.reader2.AnnotationChangeListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.Date;

public final class BookmarkOrTextViewHolder extends AnnotationViewHolder
{
  /**
   * Assigned by the adapter right after construction; bind dereferences it, so it must be set
   * before the first bind.
   */
  public TextView contentView;
  /**
   * 0 for bookmark rows and any other value for text rows, matching what the adapter passes.
   */
  public final int kind;
  
  public BookmarkOrTextViewHolder(View view, int kind)
  {
    super(view);
    this.kind = kind;
  }
  
  @Override
  public final void bind(Annotation item, boolean selected, AnnotationChangeListener listener)
  {
    TextView labelView = this.labelView;
    View itemView = this.itemView;
    switch (this.kind)
    {
      case 0:
      {
        super.bind(item, selected, listener);
        // The modification time and the date_format string go through a_2.C, and the result is
        // placed into the bookmark date label.
        String date = a_2.C(itemView.getResources().getString(R.string.date_format), new Date(item.modifiedAt));
        labelView.setText(itemView.getResources().getString(R.string.reader_annotation_list_bookmark_date_label, date));
        String content = item.content;
        this.contentView.setText(content);
        return;
      }
      default:
      {
        super.bind(item, selected, listener);
        String date = a_2.C(itemView.getResources().getString(R.string.date_format), new Date(item.modifiedAt));
        labelView.setText(itemView.getResources().getString(R.string.reader_annotation_list_text_annotation_date_label, date));
        String annotatedText = item.annotatedText;
        // Text annotations show the annotated passage here, while the base bind puts item.content
        // in its own view.
        this.contentView.setText(annotatedText);
        return;
      }
    }
  }
}
