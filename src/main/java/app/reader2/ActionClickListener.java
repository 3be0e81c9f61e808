/*
 * Routes a click to one of five behaviours chosen by the integer kind set at construction, with
 * payload and target holding the objects that behaviour needs. Kinds 0 and 1 switch a drawing
 * action mode to selection mode, kind 2 hands an annotation to a change listener, kind 3 opens an
 * edit/delete popup for a slide, and any other kind finishes a widget configuration screen by
 * binding a book to the widget. Each branch casts payload and target to the types it expects, so a
 * mismatched pair fails with ClassCastException on click.
 */
package app.reader2;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Spinner;

import androidx.appcompat.widget.PopupMenu;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import app.download.AppContainer;
import app.model.Annotation;
import app.model.Book;
import app.model.Slide;
import app.model.SlideType;
import app.reader.adapter.SlideMenuListener;
import app.reader.adapter.SlideshowListController;

import fr.pelnodex.pubreader.appwidget.WidgetConfigureActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util2.AppUtils;

public final class ActionClickListener
  implements View.OnClickListener
{
  public final int kind;
  public final Object target;
  public final Object payload;
  
  /**
   * The first argument becomes payload and the third becomes target; GraphicalActionModeCallback,
   * for example, passes itself with kind 0 and its ActionMode, which case 0 then casts back.
   */
  public ActionClickListener(Object paramObject1, int paramInt, Object paramObject2)
  {
    kind = paramInt;
    payload = paramObject1;
    target = paramObject2;
  }
  
  public ActionClickListener(AnnotationChangeListener paramAnnotationChangeListener, Annotation paramAnnotation)
  {
    kind = 2;
    target = paramAnnotationChangeListener;
    payload = paramAnnotation;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    switch (kind)
    {
    default: 
    {
      // Reached for every kind other than 0 to 3; target must be the book Spinner and payload the
      // configuring activity.
      Book localBook = (Book)((Spinner)target).getSelectedItem();
      WidgetConfigureActivity localActivity = (WidgetConfigureActivity)payload;
      // An already pinned book only gets a toast, leaving the activity open so another book can be
      // picked.
      if (AppUtils.isShortcutPinned(localActivity.getApplicationContext(), localBook)) {
        AppUtils.showToastResource(localActivity.getApplicationContext(), R.string.shortcut_already_added);
      } else {
        localActivity.remoteViews = new RemoteViews(localActivity.getPackageName(), R.layout.widget_cover);
        localActivity.remoteViews.setImageViewBitmap(R.id.book_cover, ImageLoader.getInstance().loadImageSync(localBook.coverUrl));
        localActivity.remoteViews.setTextViewText(R.id.book_title, localBook.title);
        // The extra PendingIntent flag is only added on API levels above 23.
        int flags = Build.VERSION.SDK_INT > 23 ? 67108864 : 0;
        localActivity.remoteViews.setOnClickPendingIntent(R.id.book_widget,
            PendingIntent.getActivity(localActivity.getApplicationContext(), 0,
            AppUtils.buildOpenBookIntent(localActivity.getApplicationContext(), localBook), flags));
        localActivity.appWidgetManager.updateAppWidget(localActivity.appWidgetId, localActivity.remoteViews);
        // The book records the widget id in pagesRead and is saved through the library, then the
        // id is returned in the "appWidgetId" extra with result code -1 before the activity
        // finishes.
        localBook.pagesRead = localActivity.appWidgetId;
        AppContainer.library.updateBook(localBook);
        Intent localIntent = new Intent();
        localIntent.putExtra("appWidgetId", localActivity.appWidgetId);
        localActivity.setResult(-1, localIntent);
        localActivity.finish();
      }
      break;
    }
    case 3: 
    {
      PopupMenu localImageLoader = new PopupMenu(((SlideshowListController)payload).slideshowFragment.getContext(), paramView);
      Slide localSlide = (Slide)target;
      SlideType localSlideType = localSlide.type;
      SlideType localSlideType1 = SlideType.ARTICLE;
      android.view.Menu localMenuBuilder = localImageLoader.getMenu();
      // Edit is offered for every slide type except ARTICLE, RESOURCE and FILE, and delete for all
      // but FILE, so a FILE slide gets a popup with no items; the SlideMenuListener index 0 or 1
      // tells which item was picked.
      if ((localSlideType != localSlideType1) && (localSlideType != SlideType.RESOURCE) && (localSlideType != SlideType.FILE))
      {
        MenuItem localMenuItem = localMenuBuilder.add(R.string.reader_slideshow_edit);
        SlideMenuListener localSlideMenuListener = new SlideMenuListener(this, 0);
        localMenuItem.setOnMenuItemClickListener(localSlideMenuListener);
      }
      if (localSlide.type != SlideType.FILE)
      {
        MenuItem localMenuItem1 = localMenuBuilder.add(R.string.delete);
        SlideMenuListener localSlideMenuListener1 = new SlideMenuListener(this, 1);
        localMenuItem1.setOnMenuItemClickListener(localSlideMenuListener1);
      }
      // The popup is anchored to the clicked view.
      localImageLoader.show();
      break;
    }
    case 2: 
      ((AnnotationChangeListener)target).onAnnotationChanged((Annotation)payload);
      break;
    case 1: 
      ((DrawingActionCallback)payload).drawingTool.setSelectionMode();
      ((DrawingActionCallback)payload).resetToolIcons((ActionMode)target);
      ((DrawingActionCallback)payload).optionsView.setSelected(true);
      ((DrawingActionCallback)payload).host.updateButtonStates(R.id.action_graphical_selection);
      break;
    // Same steps as case 1 but on a GraphicalActionModeCallback: selection mode on the bridge,
    // every tool icon reset, the selection button marked selected and the toolbar told the
    // selection button is active.
    case 0: 
      ((GraphicalActionModeCallback)payload).fragment.readerBridge.setSelectionMode();
      ((GraphicalActionModeCallback)payload).applyDrawingIcons((ActionMode)target);
      ((GraphicalActionModeCallback)payload).selectionButton.setSelected(true);
      ((GraphicalActionModeCallback)payload).fragment.drawingController.updateButtonStates(R.id.action_graphical_selection);
      break;
    }
  }
}
