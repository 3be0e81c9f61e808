/*
 * Shows one book resource in a WebView fetched from the local HTTP server. onCreate reads the
 * resource path from the arguments, and onResume loads it. The options menu offers adding the
 * resource to a slideshow. That item is inflated only for a teacher-edition-only book shown in a
 * ReaderResourceActivity, and it is made visible only on tablets.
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
import app.dialog.SlideshowDialog;
import app.download.AppContainer;
import app.model.ResourceType;
import app.reader3.LocalServer;
import app.shelf.LoadingFragment;
import app.util2.AppUtils;
import app.util3.AccountPrefs;
import ean3133091123925.com.bordasnathan.bibliomanuels.R;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderResourceActivity;

import java.util.List;
import java.util.Objects;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.components.navigation.NavigationElement;

public class ReaderResourceFragment extends LoadingFragment
{

    public static final int DEFAULT_ORDER = 0;
    public String resourcePath;
    public WebView webView;

    public ReaderResourceFragment()
    {
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        Objects.toString(bundle);
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // The path comes from getData() on what a_2.D returns for the arguments, then goes through
        // AppUtils.stripParentPrefix. onResume and the slideshow lookup both depend on it being
        // set here.
        resourcePath = a_2.D(getArguments()).getData().getPath();
        resourcePath = AppUtils.stripParentPrefix(resourcePath);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater)
    {
        if(AppContainer.downloadQueue.isTeacherEditionOnly() && (getActivity() instanceof ReaderResourceActivity))
            menuinflater.inflate(R.menu.menu_add_to_slideshow, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_reader_resource, viewgroup, false);
        webView = (WebView)view.findViewById(R.id.webview);
        // The inherited loadingOverlay field is bound to the layout's noAnnotationMessage view.
        loadingOverlay = (RelativeLayout)view.findViewById(R.id.noAnnotationMessage);
        WebSettings websettings = webView.getSettings();
        // Pinch zoom uses the built-in controls but shows no on-screen zoom buttons. A wide
        // viewport plus overview mode scales the page to fit the screen width.
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setDisplayZoomControls(false);
        websettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
        websettings.setUseWideViewPort(true);
        websettings.setAllowContentAccess(true);
        // Content URIs stay readable, while file access from the page, and file URLs reaching
        // other origins, are turned off. The page itself arrives over HTTP.
        websettings.setAllowFileAccess(false);
        websettings.setAllowUniversalAccessFromFileURLs(false);
        websettings.setAllowFileAccessFromFileURLs(false);
        websettings.setMediaPlaybackRequiresUserGesture(false);
        websettings.setNeedInitialFocus(true);
        websettings.setLoadsImagesAutomatically(true);
        websettings.setBlockNetworkLoads(false);
        websettings.setBlockNetworkImage(false);
        websettings.setDatabaseEnabled(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setSupportMultipleWindows(false);
        websettings.setLoadWithOverviewMode(true);
        websettings.setSavePassword(true);
        websettings.setSaveFormData(true);
        // Cache mode 1 is LOAD_CACHE_ELSE_NETWORK. A cached copy is used even when expired, and
        // the network is used only when nothing is cached.
        websettings.setCacheMode(1);
        websettings.setDefaultTextEncodingName("UTF-8");
        websettings.setDomStorageEnabled(true);
        GestureDetector gesturedetector = new GestureDetector(getContext(), new PageGestureListener(this, 2));
        webView.setOnTouchListener(new ReaderTouchListener(gesturedetector, 1));
        return view;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem)
    {
        // Nothing happens when no spine item of the default package matches resourcePath. The
        // dialog title is the navigation element's title when a_2.Y finds one, and the spine
        // item's title otherwise. The title is marked as not editable.
        if(menuitem.getItemId() == R.id.action_add_to_slideshow)
        {
            List<SpineItem> spineItems = ((Container)AppContainer.downloadQueue.book.container).getDefaultPackage().getSpineItems();
            SpineItem spineitem = AccountPrefs.findSpineItemByHref(resourcePath, spineItems);
            if(spineitem != null)
            {
                String title = spineitem.getTitle();
                NavigationElement element = a_2.Y(resourcePath);
                String s = element != null ? element.getTitle() : title;
                Intent intent = SlideshowDialog.createResultIntent(spineitem.getHref(), s);
                intent.putExtra("current_subtype", ResourceType.HTML.toString());
                intent.putExtra("can_edit_title", false);
                SlideshowDialog.fromIntent(intent).show(getParentFragmentManager(), SlideshowDialog.class.getSimpleName());
            }
        }
        // Returning false even after opening the dialog lets normal menu processing continue to
        // other handlers.
        return false;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(R.id.action_add_to_slideshow);
        // The item exists only when onCreateOptionsMenu inflated it, hence the null check.
        if(menuitem != null)
        {
            if(AppContainer.downloadQueue.isTeacherEditionOnly() && AppUtils.isTablet(getContext()))
                menuitem.setVisible(true);
            else
                menuitem.setVisible(false);
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // The URL joins the loopback address, LocalServer.port and resourcePath with a slash. The
        // page is loaded again on every resume.
        webView.loadUrl("http://127.0.0.1:" + LocalServer.port + "/" + resourcePath);
    }
}
