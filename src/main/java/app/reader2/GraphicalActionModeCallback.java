/*
 * Drives the drawing toolbar shown as an ActionMode over the reader's WebView: creating the mode
 * inflates the tool menu and a custom strip with clear-all, delete and selection buttons, each
 * tool tap switches the bridge to that drawing mode and swaps icons so only the chosen tool looks
 * selected, and closing the mode saves the drawings and restores normal reading. It shares the
 * fragment's readerBridge and drawingController and keeps the selection button it created so later
 * icon resets can clear it.
 */
package app.reader2;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

public final class GraphicalActionModeCallback
  implements ActionMode.Callback
{
  public final ReaderFragment2 fragment;
  /**
   * Set in onCreateActionMode; applyDrawingIcons dereferences it, so it must not be called before
   * the mode is created.
   */
  public View selectionButton;

  public GraphicalActionModeCallback(ReaderFragment2 paramReaderFragment2)
  {
    fragment = paramReaderFragment2;
  }

  /**
   * Resets all six tool icons to their unselected drawables and unselects the selection button, so
   * callers then mark just one tool as active.
   */
  public final void applyDrawingIcons(ActionMode paramActionMode)
  {
    Menu localMenu = paramActionMode.getMenu();
    localMenu.findItem(R.id.action_graphical_free).setIcon(this.fragment.getResources().getDrawable(R.drawable.drawing_free));
    localMenu.findItem(R.id.action_graphical_highlight).setIcon(this.fragment.getResources().getDrawable(R.drawable.drawing_highlight));
    localMenu.findItem(R.id.action_graphical_rectangle).setIcon(this.fragment.getResources().getDrawable(R.drawable.drawing_rectangle));
    localMenu.findItem(R.id.action_graphical_oval).setIcon(this.fragment.getResources().getDrawable(R.drawable.drawing_circle));
    localMenu.findItem(R.id.action_graphical_line).setIcon(this.fragment.getResources().getDrawable(R.drawable.drawing_line));
    localMenu.findItem(R.id.action_graphical_text).setIcon(this.fragment.getResources().getDrawable(R.drawable.drawing_text));
    this.selectionButton.setSelected(false);
  }

  @Override
  public final boolean onActionItemClicked(ActionMode paramActionMode, MenuItem paramMenuItem)
  {
    ReaderFragment2 localReaderFragment2 = this.fragment;
    AnnotationToolbar localAnnotationToolbar = localReaderFragment2.drawingController;
    // While the toolbar shows a hint, a tap only hides the hint and keeps the current tool; a
    // later tap does the switch.
    if (localAnnotationToolbar.hintView != null)
    {
      localAnnotationToolbar.hideHint();
    }
    else
    {
      switch (paramMenuItem.getItemId())
      {
      default:
        break;
      case R.id.action_graphical_text:
        localReaderFragment2.readerBridge.setTextMode();
        applyDrawingIcons(paramActionMode);
        paramMenuItem.setIcon(localReaderFragment2.getResources().getDrawable(R.drawable.drawing_text_selected));
        break;
      case R.id.action_graphical_rectangle:
        localReaderFragment2.readerBridge.setRectangleMode();
        applyDrawingIcons(paramActionMode);
        paramMenuItem.setIcon(localReaderFragment2.getResources().getDrawable(R.drawable.drawing_rectangle_selected));
        break;
      case R.id.action_graphical_line:
        localReaderFragment2.readerBridge.setLineMode();
        applyDrawingIcons(paramActionMode);
        paramMenuItem.setIcon(localReaderFragment2.getResources().getDrawable(R.drawable.drawing_line_selected));
        break;
      case R.id.action_graphical_oval:
        localReaderFragment2.readerBridge.setCircleMode();
        applyDrawingIcons(paramActionMode);
        paramMenuItem.setIcon(localReaderFragment2.getResources().getDrawable(R.drawable.drawing_circle_selected));
        break;
      case R.id.action_graphical_highlight:
        localReaderFragment2.readerBridge.setHighlightMode();
        applyDrawingIcons(paramActionMode);
        paramMenuItem.setIcon(localReaderFragment2.getResources().getDrawable(R.drawable.drawing_highlight_selected));
        break;
      case R.id.action_graphical_free:
        localReaderFragment2.readerBridge.setFreeMode();
        applyDrawingIcons(paramActionMode);
        paramMenuItem.setIcon(localReaderFragment2.getResources().getDrawable(R.drawable.drawing_free_selected));
        break;
      }
      // Runs for every item once the hint is gone, including ids the switch does not know, which
      // keep their current icons.
      localReaderFragment2.drawingController.updateButtonStates(paramMenuItem.getItemId());
    }
    // Returning false on every path reports the item as not handled to the action mode.
    return false;
  }

  @Override
  public final boolean onCreateActionMode(ActionMode paramActionMode, Menu paramMenu)
  {
    paramActionMode.getMenuInflater().inflate(R.menu.menu_reader_fragment_drawing, paramMenu);
    ReaderFragment2 localReaderFragment2 = this.fragment;
    View localView = View.inflate(localReaderFragment2.getActivity(), R.layout.abc_graphical_options, null);
    localView.findViewById(R.id.action_drawing_clear_all).setOnClickListener(new DeleteClickListener(this, 0));
    localView.findViewById(R.id.action_drawing_delete).setOnClickListener(new DeleteClickListener(this, 1));
    this.selectionButton = localView.findViewById(R.id.action_graphical_selection);
    // Kind 0 makes ActionClickListener treat this callback as payload and the mode as target,
    // switching to selection mode on tap.
    this.selectionButton.setOnClickListener(new ActionClickListener(this, 0, paramActionMode));
    // Only the free tool's icon starts in its selected form; no bridge mode call happens here.
    paramMenu.findItem(R.id.action_graphical_free).setIcon(localReaderFragment2.getResources().getDrawable(R.drawable.drawing_free_selected));
    paramActionMode.setCustomView(localView);
    return true;
  }

  @Override
  public final void onDestroyActionMode(ActionMode paramActionMode)
  {
    ReaderFragment2 localReaderFragment2 = this.fragment;
    // Teardown undoes what ReaderFragment2 did when opening the mode: the toolbar is removed,
    // touch forwarding goes back to a TouchForwarder of kind 1, load() asks the page to send its
    // graphical data back, edition mode is switched off and orientation request 4 replaces the 14
    // set on entry.
    localReaderFragment2.webView.clearFocus();
    localReaderFragment2.drawingController.removeToolbar();
    localReaderFragment2.webView.setOnTouchListener(new TouchForwarder(localReaderFragment2, 1));
    localReaderFragment2.load();
    localReaderFragment2.readerBridge.setEditionMode(false);
    localReaderFragment2.getActivity().setRequestedOrientation(4);
  }

  @Override
  public final boolean onPrepareActionMode(ActionMode paramActionMode, Menu paramMenu)
  {
    // Returning false tells the framework the menu was not changed.
    return false;
  }
}
