/*
 * Carries out the edit (action 0) or delete (any other action) choice from a slideshow's popup
 * menu. Edit opens SlideshowEditFragment for the slideshow's id. Delete either flags and updates
 * the slideshow or removes it, depending on its subject, and then the controller reloads its
 * slides.
 */
package app.reader.adapter;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.a_2;

import app.annotation.ShelfDispatcher;
import app.dialog.SlideshowEditFragment;
import app.download.AppContainer;
import app.model.Message2;

import java.util.Date;

public final class SlideshowMenuListener
  implements MenuItem.OnMenuItemClickListener
{
  public final int action;
  public final SlideshowItemClickListener owner;
  
  public SlideshowMenuListener(SlideshowItemClickListener owner, int action)
  {
    this.action = action;
    this.owner = owner;
  }
  
  @Override
  public final boolean onMenuItemClick(MenuItem item)
  {
    switch (this.action)
    {
    case 0:
    {
      SlideshowItemClickListener owner = this.owner;
      String slideId = owner.slide.id;
      Intent intent = new Intent();
      intent.putExtra("modified_slide_id", slideId);
      intent.putExtra("is_slideshow", true);
      SlideshowEditFragment editFragment = new SlideshowEditFragment();
      editFragment.setArguments(a_2.h0(intent));
      // The controller is stored on the fragment inside the argument expression, so it is set
      // before show; the dialog uses the list fragment's parent manager.
      editFragment.show((editFragment.adapter = owner.adapter).slideshowFragment.getParentFragmentManager(), SlideshowEditFragment.class.getSimpleName());
      return true;
    }
    default:
    {
      SlideshowItemClickListener owner = this.owner;
      String subject = owner.slide.subject;
      SlideshowListController adapter = owner.adapter;
      Message2 slide = owner.slide;
      // A null or empty subject, or one equal to "null" ignoring case, takes the direct delete
      // path; for example "NULL" deletes, while "abc" updates.
      if (subject != null && !subject.isEmpty() && !slide.subject.equalsIgnoreCase("null"))
      {
        // Already synchronized: flag it and push the update
        slide.sentAt = new Date();
        slide.read = true;
        AppContainer.syncState.updateSlideshow(slide);
      }
      else
      {
        ShelfDispatcher.deleteSlideshow(slide);
      }
      // Reloaded after either branch, so the list reflects the update or the removal.
      adapter.reloadSlides();
      // Returning true marks the menu click as handled.
      return true;
    }
    }
  }
}
