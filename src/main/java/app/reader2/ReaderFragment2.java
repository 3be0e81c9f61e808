/*
 * Shows one slide in a WebView running a bundled HTML reader and lets the user draw graphical
 * annotations over it. onCreateView builds the shared state (the WebView and its settings, the
 * AnnotationController bridge wired to the page through a "LauncherUI" JavaScript interface, the
 * AnnotationToolbar and the action-mode callback), so the other methods expect it to have run
 * first. Entering drawing starts GraphicalActionModeCallback, and leaving it triggers load(),
 * which asks the page to return the slide's drawings as JSON. The ComparatorItem methods expose
 * the toolbar and bridge and let a comparator screen take over the WebView's touch handling.
 */
package app.reader2;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.a_2;
import androidx.appcompat.widget.x_2;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.ComparatorActivity;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.readium.sdk.android.Container;

import app.canvas.ReaderJsBridge;
import app.download.AppContainer;
import app.reader.http.ReaderHolder;
import app.shelf.LoadingFragment;
import reader.bridge.AnnotationController;
import reader.bridge.AnnotationControls;
import reader.bridge.ForwardingListener;
import reader.bridge.ReaderSession;
import reader.bridge.WebViewHolder;

public class ReaderFragment2
  extends LoadingFragment
  implements ComparatorItem
{
  public static final int NO_FLAGS = 0;
  public AnnotationToolbar drawingController;
  public GestureDetector gestureDetector;
  /**
   * Starts false and is flipped on each canvas visibility toggle; the toggle icon is picked from
   * the value before the flip.
   */
  public boolean graphicalMode;
  /**
   * Read from the "slide_id" argument, embedded into the script load() runs and handed to the
   * canvas listener.
   */
  public String slideId;
  public MenuItem toggleItem;
  public WebView webView;
  public GraphicalActionModeCallback actionModeCallback;
  public AnnotationController readerBridge;
  
  public static ReaderFragment2 newInstance()
  {
    ReaderFragment2 localReaderFragment2 = new ReaderFragment2();
    localReaderFragment2.setArguments(a_2.h0(new Intent()));
    return localReaderFragment2;
  }
  
  @Override
  public final void onCreate(Bundle paramBundle)
  {
    Objects.toString(paramBundle);
    super.onCreate(paramBundle);
  }
  
  @Override
  public final void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater)
  {
    ReaderSession localReaderSession = AppContainer.downloadQueue;
    Boolean.parseBoolean(((Container)localReaderSession.book.container).getDefaultPackage().getProperty("pelnodex", "teacherEdition"));
    // The annotation menu is only inflated on tablets, so on other devices toggleItem stays null
    // and entering drawing mode skips the visibility reset.
    if (localReaderSession.activity.getResources().getBoolean(R.bool.isTablet))
    {
      paramMenuInflater.inflate(R.menu.menu_reader_fragment_annotations, paramMenu);
      MenuItem localMenuItem = paramMenu.findItem(R.id.action_toggle_graphical_annotation);
      toggleItem = localMenuItem;
      localMenuItem.setEnabled(true);
      paramMenu.findItem(R.id.action_add_bookmark).setVisible(false);
    }
  }
  
  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.fragment_reader_resource, paramViewGroup, false);
    webView = ((WebView)localView.findViewById(R.id.webview));
    loadingOverlay = ((RelativeLayout)localView.findViewById(R.id.noAnnotationMessage));
    WebSettings localWebSettings = webView.getSettings();
    localWebSettings.setSupportZoom(true);
    localWebSettings.setBuiltInZoomControls(true);
    localWebSettings.setDisplayZoomControls(false);
    localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    localWebSettings.setUseWideViewPort(true);
    localWebSettings.setAllowContentAccess(true);
    localWebSettings.setAllowFileAccess(false);
    localWebSettings.setAllowUniversalAccessFromFileURLs(false);
    localWebSettings.setAllowFileAccessFromFileURLs(false);
    localWebSettings.setMediaPlaybackRequiresUserGesture(false);
    localWebSettings.setNeedInitialFocus(true);
    localWebSettings.setLoadsImagesAutomatically(true);
    localWebSettings.setBlockNetworkLoads(false);
    localWebSettings.setBlockNetworkImage(false);
    localWebSettings.setDatabaseEnabled(true);
    localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    localWebSettings.setJavaScriptEnabled(true);
    localWebSettings.setSupportMultipleWindows(false);
    localWebSettings.setLoadWithOverviewMode(true);
    localWebSettings.setSavePassword(true);
    localWebSettings.setSaveFormData(true);
    localWebSettings.setCacheMode(1);
    localWebSettings.setDefaultTextEncodingName("UTF-8");
    localWebSettings.setDomStorageEnabled(true);
    gestureDetector = new GestureDetector(getContext(), new PageGestureListener(this, 1));
    slideId = getArguments().getString("slide_id");
    // Kind 0 forwarding is the normal reading touch handler; onDestroyActionMode later installs
    // kind 1, and drawing mode or a comparator replace it meanwhile.
    webView.setOnTouchListener(new TouchForwarder(this, 0));
    webView.setWebViewClient(new ReaderWebViewClient(0, this));
    // Web contents debugging is only turned on when bit 2 of the application info flags is set.
    if ((getActivity().getApplicationInfo().flags & 2) != 0) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    ReaderSession localReaderSession = AppContainer.downloadQueue;
    AnnotationController localAnnotationController = new AnnotationController(localReaderSession, false);
    readerBridge = localAnnotationController;
    actionModeCallback = new GraphicalActionModeCallback(this);
    WebView localWebView = webView;
    ReaderJsBridge localReaderJsBridge = new ReaderJsBridge();
    localAnnotationController.annotationModule = localReaderJsBridge;
    localReaderJsBridge.contentHandler = new ForwardingListener(localAnnotationController);
    localReaderJsBridge.pageHandler = new ForwardingListener(localAnnotationController);
    localReaderJsBridge.graphicalHandler = new ForwardingListener(localAnnotationController);
    // The three page handlers all forward to the same controller, and the interface is registered
    // before loadUrl because a WebView only exposes injected objects to pages loaded after they
    // are added.
    localWebView.addJavascriptInterface(localReaderJsBridge, "LauncherUI");
    localAnnotationController.webView = new ReaderHolder(new WebViewHolder(localWebView, 1));
    localWebView.loadUrl("file:///android_asset/pubreader-html/pelnodex_pubreader_reader.html");
    // The toolbar needs readerBridge and the main_content layout, so it is built after both exist,
    // and the canvas listener then links bridge, toolbar and slideId.
    drawingController = new AnnotationToolbar(getActivity(), (RelativeLayout)localView.findViewById(R.id.main_content), readerBridge);
    readerBridge.canvasListener = new x_2(getActivity(), readerBridge, drawingController, slideId);
    setHasOptionsMenu(true);
    return localView;
  }
  
  @Override
  public final void onDestroyView()
  {
    super.onDestroyView();
    // The WebView is emptied, its cache and history cleared and then destroyed; release() or
    // attachToolbar() called afterwards would act on a destroyed view.
    webView.removeAllViews();
    webView.clearCache(true);
    webView.clearHistory();
    webView.destroy();
  }
  
  @Override
  public final boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    int i = paramMenuItem.getItemId();
    if (i == R.id.action_graphical_annotation)
    {
      // If graphicalMode is true and the toggle item exists, the toggle runs once first:
      // graphicalMode becomes false and the icon becomes drawing_hide_drawing_pressed, so editing
      // then starts with graphicalMode false.
      if (graphicalMode)
      {
        MenuItem localMenuItem = toggleItem;
        if (localMenuItem != null)
        {
          readerBridge.toggleCanvasVisibility();
          boolean bool = graphicalMode;
          graphicalMode = !bool;
          if (!bool) {
            localMenuItem.setIcon(R.drawable.bar_toggle_graphical_annot_icon);
          } else {
            localMenuItem.setIcon(R.drawable.drawing_hide_drawing_pressed);
          }
        }
      }
      // Entering drawing: the action mode opens, the toolbar's cleanupTask takes over touches, the
      // page enters edition mode and orientation request 14 is set;
      // GraphicalActionModeCallback.onDestroyActionMode reverses each step.
      webView.startActionMode(actionModeCallback);
      webView.setOnTouchListener(drawingController.cleanupTask);
      readerBridge.setEditionMode(true);
      drawingController.show();
      getActivity().setRequestedOrientation(14);
    }
    else
    {
      if (i != R.id.action_toggle_graphical_annotation) {
        // Other items return false so the activity or other fragments can handle them.
        return false;
      }
      // Example: graphicalMode false flips to true and the item gets
      // bar_toggle_graphical_annot_icon; the next tap flips it back and shows
      // drawing_hide_drawing_pressed.
      readerBridge.toggleCanvasVisibility();
      boolean bool = graphicalMode;
      graphicalMode = !bool;
      if (!bool) {
        paramMenuItem.setIcon(R.drawable.bar_toggle_graphical_annot_icon);
      } else {
        paramMenuItem.setIcon(R.drawable.drawing_hide_drawing_pressed);
      }
    }
    return true;
  }
  
  @Override
  public final List getSubtitles()
  {
    return drawingController.selectedTools;
  }
  
  @Override
  public final void onStart()
  {
    super.onStart();
  }
  
  @Override
  public final UUID getUuid()
  {
    return drawingController.ownerId;
  }
  
  @Override
  public final void load()
  {
    AnnotationController localAnnotationController = readerBridge;
    String localSlideId = slideId;
    ReaderHolder localReaderHolder = localAnnotationController.webView;
    // The page's JSON comes back through window.LauncherUI.onGraphicalData instead of being
    // returned here; for slideId s1 the script calls saveToJSONForAndroid('s1'), and a null
    // slideId becomes the text null inside the quotes.
    localReaderHolder.evaluate("window.LauncherUI.onGraphicalData(ReadiumSDK.graphicalAnnotations.saveToJSONForAndroid('" + localSlideId + "'));");
  }
  
  @Override
  public final void release()
  {
    // With no listener the WebView falls back to its own touch handling until attachToolbar sets
    // another.
    webView.setOnTouchListener(null);
  }
  
  @Override
  public final void attachActivity(ComparatorActivity paramComparatorActivity)
  {
    drawingController.comparator = paramComparatorActivity;
  }
  
  @Override
  public final void attachToolbar(View.OnTouchListener paramTouchHandler)
  {
    webView.setOnTouchListener(paramTouchHandler);
  }
  
  @Override
  public final AnnotationControls getMetadata()
  {
    return readerBridge;
  }
}
