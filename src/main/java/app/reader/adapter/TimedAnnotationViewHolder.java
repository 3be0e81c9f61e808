/*
 * Holder for audio and highlight annotation rows. After the base bind, it fills the label with the
 * modification date inside either the audio or the highlight date string, depending on kind.
 */
package app.reader.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.a_2;

import app.model.Annotation;
import app.reader2.AnnotationChangeListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import java.util.Date;

public final class TimedAnnotationViewHolder extends AnnotationViewHolder
{
  /**
   * 0 for audio rows and any other value for highlight rows, as the adapter creates them.
   */
  public final int kind;
  
  public TimedAnnotationViewHolder(View view, int kind)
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
        // modifiedAt is read by Date as epoch milliseconds and passed with the date_format string
        // to a_2.C, and the result goes into the audio label.
        String date = a_2.C(itemView.getResources().getString(R.string.date_format), new Date(item.modifiedAt));
        labelView.setText(itemView.getResources().getString(R.string.reader_annotation_list_audio_annotation_date_label, date));
        return;
      }
      default:
      {
        super.bind(item, selected, listener);
        String date = a_2.C(itemView.getResources().getString(R.string.date_format), new Date(item.modifiedAt));
        labelView.setText(itemView.getResources().getString(R.string.reader_annotation_list_highlight_annotation_date_label, date));
        return;
      }
    }
  }
}
