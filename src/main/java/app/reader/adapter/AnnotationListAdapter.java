/*
 * Shows a RecyclerView list of annotations. setItems copies the non-deleted annotations into
 * items. getItemViewType maps each annotation type to a view type, and onCreateViewHolder inflates
 * the matching row layout and holder for it. onBindViewHolder hands the annotation, its selection
 * state and the change listener to that holder's bind. The selection tracker and listener are
 * public fields that may stay null, but items must be filled through setItems before the list is
 * laid out, because getItemCount reads it without a null check.
 */
package app.reader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Annotation;
import app.model.AnnotationType;
import app.reader2.AnnotationChangeListener;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.component.audioplayer.AudioPlayerView;

import androidx.recyclerview.selection.SelectionTracker;

import java.util.ArrayList;
import java.util.List;

public final class AnnotationListAdapter extends RecyclerView.Adapter {

  public ArrayList items;
  public SelectionTracker<String> selection;
  public AnnotationChangeListener listener;

  @Override
  public final int getItemCount() {
    return this.items.size();
  }

  @Override
  public final long getItemId(int position) {
    // Ids are just positions, so an id does not follow an annotation when the list changes;
    // selection is looked up by annotation.id instead.
    return position;
  }

  @Override
  public final int getItemViewType(int position) {
    // TEXT gives 0, AUDIO 1, HIGHLIGHT 2 and BOOKMARK 3; any other type falls through to 0 and is
    // drawn as a text row.
    Annotation annotation = (Annotation) this.items.get(position);
    if (annotation.type.equals(AnnotationType.TEXT)) {
      return 0;
    }
    if (annotation.type.equals(AnnotationType.AUDIO)) {
      return 1;
    }
    if (annotation.type.equals(AnnotationType.HIGHLIGHT)) {
      return 2;
    }
    if (annotation.type.equals(AnnotationType.BOOKMARK)) {
      return 3;
    }
    return 0;
  }

  /**
   * Selection is false when no selection tracker is set; otherwise the tracker is asked for the
   * id.
   */
  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    AnnotationViewHolder vh = (AnnotationViewHolder) holder;
    Annotation annotation = (Annotation) items.get(position);
    SelectionTracker<String> selectionState = selection;
    boolean selected = false;
    if (selectionState != null) {
      selected = selectionState.isSelected(annotation.id);
    }
    vh.bind(annotation, selected, listener);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
  {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view;
    AnnotationViewHolder holder;
    switch (type)
    {
      // Type 3 (bookmark) and any unknown type land here: bookmark layout, holder kind 0, content
      // shown in bookmark_title_tv.
      default:
        view = inflater.inflate(R.layout.annotation_list_bookmark_item, parent, false);
        holder = new BookmarkOrTextViewHolder(view, 0);
        ((BookmarkOrTextViewHolder) holder).contentView = ((TextView) view.findViewById(R.id.bookmark_title_tv));
        break;
      case 1:
        view = inflater.inflate(R.layout.annotation_list_audio_item, parent, false);
        // Audio rows use kind 0, which picks the audio date label in TimedAnnotationViewHolder.
        holder = new TimedAnnotationViewHolder(view, 0);
        AudioPlayerView audioPlayerView = (AudioPlayerView) view.findViewById(R.id.audio_controller);
        break;
      case 2:
        // Highlight rows reuse the timed holder with kind 1, which picks the highlight date label.
        holder = new TimedAnnotationViewHolder(inflater.inflate(R.layout.annotation_list_highlight_item, parent, false), 1);
        break;
      case 0:
        view = inflater.inflate(R.layout.annotation_list_text_item, parent, false);
        // Text rows use kind 1, so the holder shows the annotated text in annotation_content_tv.
        holder = new BookmarkOrTextViewHolder(view, 1);
        ((BookmarkOrTextViewHolder) holder).contentView = ((TextView) view.findViewById(R.id.annotation_content_tv));
    }
    return holder;
  }

  // Keeps only the annotations that are not flagged as deleted.
  public final void setItems(List list) {
    // Created on first use, so setItems can be called before anything else touches the list.
    if (items == null) {
      items = new ArrayList<>();
    }
    // Cleared and refilled in place, so each call replaces the old contents instead of appending;
    // three annotations with one deleted leave two rows.
    items.clear();
    for (Annotation annotation : (List<Annotation>) list) {
      if (!annotation.deleted) {
        items.add(annotation);
      }
    }
    notifyDataSetChanged();
  }
}
