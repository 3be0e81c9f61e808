/*
 * Base holder for annotation rows. The constructor finds the shared label and annotated-text
 * views, and bind records the item id, applies the selection state, shows or hides the text, and
 * sets the click listener. Subclasses call this bind first and then fill in their own label.
 */
package app.reader.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Annotation;
import app.reader2.ActionClickListener;
import app.reader2.AnnotationChangeListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public abstract class AnnotationViewHolder extends RecyclerView.ViewHolder
{
  /**
   * Set on every bind; AnnotationKey compares it together with the adapter position.
   */
  public String itemId;
  public final TextView labelView;
  public final TextView textView;
  
  public AnnotationViewHolder(View view)
  {
    super(view);
    this.labelView = ((TextView)view.findViewById(R.id.annotation_label_tv));
    this.textView = ((TextView)view.findViewById(R.id.annotation_annotated_text_tv));
  }

  public void bind(Annotation item, boolean selected, AnnotationChangeListener listener) {
    this.itemId = item.id;
    this.itemView.setActivated(selected);
    TextView textView = this.textView;
    if (textView != null) {
      // Null or empty content hides the view so it takes no space; a recycled row is made VISIBLE
      // again when content is present.
      if (TextUtils.isEmpty(item.content)) {
        textView.setVisibility(View.GONE);
      } else {
        textView.setVisibility(View.VISIBLE);
        textView.setText(item.content);
      }
    }
    this.itemView.setOnClickListener(new ActionClickListener(listener, item));
  }
}
