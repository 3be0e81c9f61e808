/*
 * Turns retrofit failures into plain exceptions and rebuilds the slideshow and annotation list
 * fragments of a personal space screen. handleError gives network failures a short message, and a
 * 401 can send a package-local broadcast. updateFragments replaces the list fragments through the
 * activity's fragment manager, with the choice made by the download queue's mode. Both methods
 * read static state from AppContainer and cast the shared target field to the type they need.
 */
package app.reader;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.download.AppContainer;

import ean3133091123925.com.bordasnathan.bibliomanuels.R;

import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowListFragment;

import java.net.SocketTimeoutException;

import app.reader2.AnnotationListFragment;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The app's callbacks merged under this name: kind 14 is the API client's retrofit error handler
 * (target: Context); updateFragments rebuilds the lists of a PersonalSpaceActivity (target); as a
 * plain holder it carries the reader's search query listener to the completion task (target).
 */
public final class ReaderCallback implements ErrorHandler {
    // Selects which of the callbacks this instance serves.
    public final int kind;
    /**
     * Cast to Context in handleError and to PersonalSpaceActivity in updateFragments; a target of
     * the wrong type fails with ClassCastException when that method runs.
     */
    public final Object target;

    /**
     * target is cast to the type its role expects, so a kind must be paired with a matching
     * target.
     */
    public ReaderCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Throwable handleError(RetrofitError error) {
        Exception exc;
        error.getKind().name();
        // Network failures get a fixed message with no cause attached, and a timeout is told apart
        // from other network failures by the cause's type.
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            if (error.getCause() instanceof SocketTimeoutException) {
                exc = new Exception("Connection timeout.");
            } else {
                exc = new Exception("No connection.");
            }
        } else {
            // The response can be null for failures that produced no HTTP reply, so the status is
            // only read after a null check.
            Response response = error.getResponse();
            // Only a 401 from a signed-in, non-anonymous user sends the unauthorized broadcast;
            // the broadcast is limited to this package, where the shelf registers its receiver. The
            // error is still wrapped and returned either way.
            if (response != null && response.getStatus() == 401) {
                boolean loggedIn = AppContainer.settings.isAuthenticated();
                boolean anonymous = AppContainer.settings.isDemoAccount();
                if (loggedIn && !anonymous) {
                    Intent intent = new Intent("ean3133091123925.com.bordasnathan.bibliomanuels.broadcast.BROADCAST_WEBSERVICE_UNAUTHORIZED");
                    Context context = (Context) this.target;
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }
            // Wrapping keeps the RetrofitError as the cause, so callers can still reach its kind
            // and response.
            exc = new Exception(error);
        }
        // Retrofit raises this Throwable in place of the original error.
        return exc;
    }

    public void updateFragments() {
        PersonalSpaceActivity activity = (PersonalSpaceActivity) this.target;
        Fragment slideshowListFragment = activity.slideshowListFragment;
        // Visibility is read before the old fragment is removed, because it decides which list is
        // shown once the replacements are added.
        boolean slideshowShown = slideshowListFragment != null && slideshowListFragment.isVisible();
        if (AppContainer.downloadQueue.isTeacherEditionOnly()) {
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(activity.slideshowListFragment);
            transaction.remove(activity.annotationListFragment);
            // Commits run later on the main thread, in commit order, so the removals take effect
            // before the adds and show or hide calls below.
            transaction.commit();
            // Each new fragment takes its arguments from the activity's current intent.
            Intent intent = activity.getIntent();
            SlideshowListFragment slideshowFragment = new SlideshowListFragment();
            slideshowFragment.setArguments(BaseActivity.intentToFragmentArguments(intent));
            // The activity's fields are set to the new instances before the add transaction, so
            // the later show and hide calls act on them and not on the removed ones.
            activity.slideshowListFragment = slideshowFragment;
            Intent annotationIntent = activity.getIntent();
            AnnotationListFragment annotationFragment = new AnnotationListFragment();
            annotationFragment.setArguments(BaseActivity.intentToFragmentArguments(annotationIntent));
            activity.annotationListFragment = annotationFragment;
            FragmentManager manager2 = activity.getSupportFragmentManager();
            FragmentTransaction transaction2 = manager2.beginTransaction();
            transaction2.add(R.id.slideshow_list_container, activity.slideshowListFragment);
            transaction2.add(R.id.annotation_list_container, activity.annotationListFragment);
            transaction2.commit();
            // One list ends up shown and the other hidden: the slideshow list if it was visible
            // before, else the annotation list.
            if (slideshowShown) {
                FragmentManager manager3 = activity.getSupportFragmentManager();
                FragmentTransaction transaction3 = manager3.beginTransaction();
                transaction3.show(activity.slideshowListFragment);
                transaction3.hide(activity.annotationListFragment);
                transaction3.commit();
            } else {
                FragmentManager manager4 = activity.getSupportFragmentManager();
                FragmentTransaction transaction4 = manager4.beginTransaction();
                transaction4.show(activity.annotationListFragment);
                transaction4.hide(activity.slideshowListFragment);
                transaction4.commit();
            }
        } else {
            // Outside that mode only the annotation list is replaced; the slideshow fragment and
            // its visibility stay as they were.
            FragmentManager manager5 = activity.getSupportFragmentManager();
            FragmentTransaction transaction5 = manager5.beginTransaction();
            transaction5.remove(activity.annotationListFragment);
            transaction5.commit();
            Intent intent2 = activity.getIntent();
            AnnotationListFragment annotationFragment2 = new AnnotationListFragment();
            annotationFragment2.setArguments(BaseActivity.intentToFragmentArguments(intent2));
            activity.annotationListFragment = annotationFragment2;
            FragmentManager manager6 = activity.getSupportFragmentManager();
            FragmentTransaction transaction6 = manager6.beginTransaction();
            transaction6.add(R.id.annotation_list_container, activity.annotationListFragment);
            transaction6.commit();
            FragmentManager manager7 = activity.getSupportFragmentManager();
            manager7.getClass();
            FragmentTransaction transaction7 = manager7.beginTransaction();
            transaction7.show(activity.annotationListFragment);
            transaction7.commit();
        }
    }
}
