/*
 * ConfigStore holds two untyped slots, primary and secondary, plus a kind number, and each method
 * casts those slots to the types it needs. Depending on which method is called, it acts as a
 * five-slot table looked up by tool type, a step in slideshow and annotation syncing, an auth
 * result handler, a seek bar updater, a user loader or a popup closer. A caller must fill the
 * slots with the types the called method expects, or the casts throw ClassCastException. The
 * companion object filters slides down to those that can be shown offline.
 */
package app.annotation

import android.app.ProgressDialog
import android.content.ContentValues
import android.view.MotionEvent
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast

import androidx.lifecycle.LifecycleOwner

import app.download.AppContainer

import app.sync.FileDownloadTask
import app.sync.SlideshowSync
import app.sync.SyncCompletion

import app.di.AuthCallback
import app.di.AuthError
import app.di.AuthSource

import app.callbacks2.ClickCallback
import app.callbacks2.FileCallback

import app.reader2.AnnotationToolbar
import app.util2.AppUtils
import app.model.ResourceType
import app.model.Slide
import app.model.SlideType
import app.model.Message2
import app.model.User

import ean3133091123925.com.bordasnathan.bibliomanuels.R

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb
import fr.pelnodex.pubreader.data.entity.SlideEntityWeb
import fr.pelnodex.pubreader.data.entity.SlideshowEntity
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideshowEntityDataMapper
import fr.pelnodex.pubreader.data.entity.mapper.data.UserEntityDataMapper
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity

import com.google.common.base.Preconditions

import java.util.Arrays

/**
 * The shown code reads kind only in toString. The marker parameter is not stored.
 */
class ConfigStore(
    @JvmField val kind: Int,
    marker: Byte
) : FileCallback, ClickCallback, AuthCallback {

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    /**
     * The two secondary constructors take the same values in a different order. The second one's
     * flag is not read.
     */
    constructor(primary: Any?, kind: Int, secondary: Any?) : this(kind, 0) {
        this.primary = primary
        this.secondary = secondary
    }

    constructor(secondary: Any?, primary: Any?, kind: Int, flag: Boolean) : this(kind, 0) {
        this.secondary = secondary
        this.primary = primary
    }

    /**
     * Kind 11 builds the tool-type table. Arrays.asList returns a fixed-size list backed by an
     * array, so setting a slot works but adding or removing one throws
     * UnsupportedOperationException.
     */
    constructor(fallback: Any?) : this(11, 0) {
        primary = Arrays.asList<Any?>(null, null, null, null, null)
        secondary = fallback
        for (index in 0 until 5) {
            (primary as MutableList<Any?>)[index] = null
        }
    }

    fun setItem(key: Int, value: Any?) {
        // The key must be in 0..4. Each slot may be set only once: a second setItem on the same
        // key fails checkState and throws IllegalStateException.
        Preconditions.checkArgument(key >= 0 && key <= 4)
        val items = primary as MutableList<Any?>
        Preconditions.checkState(items[key] == null)
        items[key] = value
    }

    /**
     * The tool type of pointer 0 indexes the table, so TOOL_TYPE_STYLUS (2) reads slot 2. A slot
     * that was never set falls back to secondary. A tool type outside 0..4 would throw
     * IndexOutOfBoundsException.
     */
    fun selectByToolType(event: MotionEvent): Any? {
        val toolType = event.getToolType(0)
        val value = (primary as List<*>)[toolType]
        return value ?: secondary
    }

    fun reset() {
        primary = null
        secondary = null
    }

    /**
     * Converts the current web slideshow to an entity and inserts it into the "slideshows" table.
     * It then reloads the remote slideshows, matches one to the current web slideshow and prepares
     * the writer. Finally it syncs slides or moves straight to the next step.
     */
    override fun refresh() {
        val store = AppContainer.syncState
        val sync = secondary as SlideshowSync
        val web = sync.slideshowEntities.get(sync.index) as SlideshowEntityWeb
        val userId = sync.userId
        val epubId = sync.epubId
        val slideshow = (store.second as SlideshowEntityDataMapper).transformFromEntityWeb(web, epubId, userId, null)
        val shelfDatabase = (store.first as androidx.emoji2.text.n_2).b()
        val entity: SlideshowEntity = (store.second as SlideshowEntityDataMapper).transformToEntity(slideshow)
        val values: ContentValues = shelfDatabase.slideshowMapper.toContentValues(entity)
        shelfDatabase.database.insert("slideshows", null, values)
        sync.remoteSlideshows = AppContainer.downloadQueue.annotations.loadSlideshows()
        val slideshows = sync.remoteSlideshows

        // Cleared before the search so that no match leaves currentSlideshow null, not a value
        // from an earlier pass.
        sync.currentSlideshow = null
        for (item in slideshows as List<Message2>) {
            // Matching compares the web slideshow id with each item's subject and ignores case.
            // The first match wins.
            if ((sync.slideshowEntities.get(sync.index) as SlideshowEntityWeb).id.equals(item.subject, ignoreCase = true)) {
                sync.currentSlideshow = item
                break
            }
        }

        val slides = sync.slides
        val annotations = sync.annotations
        val source = sync.currentSlideshow
        val remoteSlideshowId: String? = if (source != null) source.subject else null
        val slideshowId: String? = if (source != null) source.id else null

        // The next step is built from the sync object and primary. It runs directly when there is
        // no match or no slides, and otherwise runs through SyncCompletion once the writer
        // finishes.
        val next = ReaderPrefs(sync, primary as ClickCallback?, 6, false)
        val writer = sync.writer
        writer.slides = null
        writer.remoteSlideshowId = remoteSlideshowId
        writer.slideshowId = slideshowId
        writer.annotations = annotations as ArrayList<AnnotationEntityWeb>?
        if (remoteSlideshowId != null) {
            if (slides != null) {
                writer.remoteSlides = slides as List<SlideEntityWeb>
                writer.sortSlides()
                // Slides are sorted first, and syncing starts from the last index, so three slides
                // give index 2.
                writer.index = slides.size - 1
                writer.syncSlide(SyncCompletion(next, 0))
            } else {
                next.refresh()
            }
        } else {
            next.refresh()
        }
    }

    /**
     * Maps the error's ordinal to a toast. Ordinals 7 and 8 log out only when a network is
     * available. Ordinal 1 always logs out, and 5 shows the same unauthorized message without
     * logging out. Any other ordinal shows nothing. The progress dialog is dismissed in every
     * case.
     */
    override fun onError(error: AuthError) {
        val ordinal = error.ordinal
        val activity = secondary as ShelfActivity
        when (ordinal) {
            7 -> {
                if (AppUtils.isNetworkAvailable(activity)) {
                    AppContainer.settings.logout()
                }
                Toast.makeText(activity, R.string.shelf_auth_error_bad_credentials, Toast.LENGTH_LONG).show()
            }
            8 -> {
                if (AppUtils.isNetworkAvailable(activity)) {
                    AppContainer.settings.logout()
                }
                Toast.makeText(activity, R.string.error_expired_session, Toast.LENGTH_LONG).show()
            }
            4, 6, 0 -> {
                Toast.makeText(activity, R.string.shelf_auth_error_server_unreachable, Toast.LENGTH_LONG).show()
            }
            1 -> {
                Toast.makeText(activity, R.string.shelf_auth_error_unauthorized, Toast.LENGTH_LONG).show()
                AppContainer.settings.logout()
            }
            5 -> {
                Toast.makeText(activity, R.string.shelf_auth_error_unauthorized, Toast.LENGTH_LONG).show()
            }
        }
        (primary as ProgressDialog).dismiss()
    }

    /**
     * On success the only action is to close the progress dialog.
     */
    override fun onSuccess(first: String?, second: String?, source: AuthSource?) {
        (primary as ProgressDialog).dismiss()
    }

    /**
     * The string is read as a fraction and inverted into a percentage, so "0.25" gives 100 - 25 =
     * 75. Text that is not a number throws NumberFormatException. The bar's progress is read back
     * from panel.mode rather than from the local value.
     */
    fun updateProgress(s: String) {
        val bar: ProgressBar? = primary as SeekBar?
        if (bar != null) {
            val value = 100 - (s.toFloat() * 100.0f).toInt()
            val panel = secondary as AnnotationToolbar
            panel.mode = value
            bar.progress = panel.mode
        }
    }

    /**
     * Looks up the user by editId in the database returned by primary's b(), then converts the
     * result with the mapper held in secondary.
     */
    fun loadUserData(editId: String?): User? {
        val db = (primary as androidx.emoji2.text.n_2).b()
        return (secondary as UserEntityDataMapper).transform(db.findUser(editId))
    }

    fun dismissPopup() {
        (secondary as PopupWindow).dismiss()
    }

    /**
     * Moves on to the next annotation without storing anything for the current one.
     */
    override fun onCancel() {
        val task = secondary as FileDownloadTask
        task.annotationSync.processNext(task.listener)
    }

    /**
     * Stores the received path as the current annotation's audioPath. It then inserts the mapped
     * annotation, with primary passed as the last mapping argument, and moves on to the next item.
     */
    override fun onError(path: String?) {
        val task = secondary as FileDownloadTask
        val owner = task.annotationSync
        (owner.annotationWebs.get(owner.index) as AnnotationEntityWeb).audioPath = path
        val store = AppContainer.cacheIndex
        val sync = task.annotationSync
        val web = sync.annotationWebs.get(sync.index) as AnnotationEntityWeb
        val epubId = sync.epubId
        val pageId = sync.pageId
        store.insertAnnotation(
            (store.secondary as AnnotationEntityDataMapper).transformFromEntityWeb(web, epubId, pageId, primary as String?)
        )
        sync.processNext(task.listener)
    }

    /**
     * Kind 17 formats as "LoaderManager{hash in Owner{hash}}". Every other kind uses the default
     * toString.
     */
    override fun toString(): String {
        when (kind) {
            17 -> {
                val sb2 = StringBuilder(128)
                sb2.append("LoaderManager{")
                sb2.append(Integer.toHexString(System.identityHashCode(this)))
                sb2.append(" in ")
                val owner = primary as LifecycleOwner?
                if (owner == null) sb2.append("null")
                else {
                    var cls = owner.javaClass.simpleName
                    // Anonymous classes have an empty simpleName, so the full name is cut after
                    // its last dot. For example "a.b.Foo$1" gives "Foo$1".
                    if (cls.length <= 0) {
                        cls = owner.javaClass.name
                        val idx = cls.lastIndexOf('.')
                        if (idx > 0) cls = cls.substring(idx + 1)
                    }
                    sb2.append(cls)
                    sb2.append('{')
                    sb2.append(Integer.toHexString(System.identityHashCode(owner)))
                }
                sb2.append("}}")
                return sb2.toString()
            }
        }
        return super.toString()
    }

    companion object {
        @JvmField
        var instance: ConfigStore? = null

        @JvmStatic
        fun filterDisplayable(slideshow: Message2): ArrayList<Slide> {
            val slides = ArrayList<Slide>()
            for (slide in slideshow.attachments as List<Slide>) {
                if (isOfflineItem(slide)) slides.add(slide)
            }
            return slides
        }

        @JvmStatic
        fun isOfflineItem(slide: Slide): Boolean {
            return when (slide.type) {
                SlideType.ARTICLE, SlideType.ZOOM, SlideType.ZOOM_CORRECTED, SlideType.RESOURCE -> {
                    slide.subType != ResourceType.URL
                }
                else -> false
            }
        }
    }
}
