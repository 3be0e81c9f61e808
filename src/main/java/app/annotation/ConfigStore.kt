package app.annotation

import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread
import android.os.Trace
import android.view.ActionMode
import android.view.Menu
import android.view.MotionEvent
import android.view.Surface
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import app.download.AppContainer

import app.sync.FileDownloadTask
import app.sync.SlideshowSync
import app.sync.SyncCompletion

import app.di.AppComponent
import app.di.AuthCallback
import app.di.AuthError
import app.di.AuthSource

import app.callbacks.ErrorListener
import app.callbacks2.ClickCallback
import app.callbacks2.FileCallback
import app.async2.ResultCallback
import app.io.callbacks.CloseOnFinishCallback

import app.player.PlayerPanel
import app.reader.http.ResponseListener
import app.util2.AppUtils
import app.model.ResourceType
import app.model.Slide
import app.model.SlideType
import app.model.Slideshow
import app.model.User

import ean3133091123925.com.bordasnathan.bibliomanuels.R

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb
import fr.pelnodex.pubreader.data.entity.SlideshowEntity
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideshowEntityDataMapper
import fr.pelnodex.pubreader.data.entity.mapper.data.UserEntityDataMapper
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity

import java.io.IOException
import java.io.PrintWriter
import java.util.Arrays
import java.util.concurrent.CopyOnWriteArrayList

import net.dortavo.SegmentHeader
import net.dortavo.StreamTask

import org.json.JSONObject

/**
 * One class serves many roles: `kind` records which constructor built it, and each method casts
 * `primary` and `secondary` to the types that constructor stored. Calling a method on an instance
 * built for another role throws ClassCastException.
 */
class ConfigStore(
    @JvmField val kind: Int,
    marker: Byte
) : FileCallback, ClickCallback, ResultCallback, ErrorListener, m1.k_2, AuthCallback {

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    constructor(primary: Any?, kind: Int, secondary: Any?) : this(kind, 0) {
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Same fields as the three-argument constructor, with the arguments in another order. `flag`
     * is not read.
     */
    constructor(secondary: Any?, primary: Any?, kind: Int, flag: Boolean) : this(kind, 0) {
        this.secondary = secondary
        this.primary = primary
    }

    /**
     * Looks up the model under "androidx.lifecycle.ViewModelProvider.DefaultKey:" plus the
     * canonical class name. An existing instance of the class is reused. Otherwise a new one is
     * stored, and `a()` is called on any model it displaced.
     */
    constructor(owner: androidx.lifecycle.s_2, store: androidx.lifecycle.m0_2) : this(17, 0) {
        primary = owner
        val extras = w0.a_2.b
        // Local and anonymous classes have no canonical name, so no key can be built for them.
        val canonicalName = x0.a_2::class.java.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName
        val modelClass = x0.a_2::class.java
        val models = store.a
        var model = models.get(key) as androidx.lifecycle.k0_2?
        if (!modelClass.isInstance(model)) {
            val map: MutableMap<Any?, Any?> = LinkedHashMap()
            map.putAll(extras.a as LinkedHashMap<Any?, Any?>)
            map[androidx.lifecycle.l0_2.b] = key
            model = try {
                x0.a_2()
            } catch (e: AbstractMethodError) {
                x0.a_2()
            }
            val previous = models.put(key, model) as androidx.lifecycle.k0_2?
            if (previous != null) {
                previous.a()
            }
        }
        secondary = model as x0.a_2
    }

    /**
     * Five slots, all starting null. The list from Arrays.asList has a fixed size, so `set` works
     * but `add` or `remove` throws UnsupportedOperationException.
     */
    constructor(fallback: Any?) : this(11, 0) {
        primary = Arrays.asList<Any?>(null, null, null, null, null)
        secondary = fallback
        for (index in 0 until 5) {
            (primary as MutableList<Any?>)[index] = null
        }
    }

    /**
     * Iterators over this list see a snapshot, so changes made during a dispatch don't affect that
     * pass.
     */
    constructor(manager: androidx.fragment.app.k0_2) : this(2, 0) {
        primary = CopyOnWriteArrayList<Any?>()
        secondary = manager
    }

    /**
     * Both are built from the same id. In `c`, `secondary` feeds the enqueuer and `primary` feeds
     * the adapter.
     */
    constructor(id: Int) : this(13, 0) {
        val primaryThreads = m1.c_2(id, 0)
        val secondaryThreads = m1.c_2(id, 1)
        primary = primaryThreads
        secondary = secondaryThreads
    }

    /**
     * Installs the watcher, then creates the shared editable factory once for all instances.
     */
    constructor(editText: EditText) : this(14, 0) {
        primary = editText
        val watcher = r0.h_2(editText)
        secondary = watcher
        editText.addTextChangedListener(watcher)
        // Checked again under the lock so that two threads racing here create only one factory.
        if (r0.a_2.b == null) {
            val lock = r0.a_2.a
            synchronized(lock) {
                if (r0.a_2.b == null) {
                    val factory = r0.a_2()
                    try {
                        r0.a_2.c = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            r0.a_2::class.java.classLoader
                        )
                    } catch (e: Throwable) {
                        // the watcher class is optional
                    }
                    // Published only after the class lookup, whether it succeeded or not.
                    r0.a_2.b = factory
                }
            }
        }
        editText.setEditableFactory(r0.a_2.b)
    }

    constructor(trackGroups: n4.y0_2, lengths: IntArray) : this(8, 0) {
        primary = n4.h0_2.j(trackGroups)
        secondary = lengths
    }

    /**
     * The two checks require the key to be within the five slots and the slot still null, so each
     * slot is filled at most once.
     */
    fun setItem(key: Int, value: Any?) {
        androidx.appcompat.app.a_2.g(key >= 0 && key <= 4)
        val items = primary as MutableList<Any?>
        androidx.appcompat.app.a_2.k(null, items[key] == null)
        items[key] = value
    }

    /**
     * Indexed by the tool type of pointer 0. Android's tool types 0 to 4 (unknown, finger, stylus,
     * mouse, eraser) match the five slots. An unset slot falls back to `secondary`.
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
     * Only an empty callback list lets this method return normally. The parent manager is notified
     * first, with true, and then any entry throws: ClassCastException if it is non-null,
     * NullPointerException if it is null. The other dispatch methods follow the same pattern.
     */
    fun dispatchPreCreate(view: Boolean) {
        val parent = (secondary as androidx.fragment.app.k0_2).v
        if (parent != null) {
            parent.H().l.dispatchPreCreate(true)
        }
        // any entry of the callback list is unsupported
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (view) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchCreate(view: Boolean) {
        val manager = secondary as androidx.fragment.app.k0_2
        val host: FragmentActivity? = manager.t.w
        val parent = manager.v
        if (parent != null) {
            parent.H().l.dispatchCreate(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (view) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchActivityCreated(view: Boolean) {
        val parent = (secondary as androidx.fragment.app.k0_2).v
        if (parent != null) {
            parent.H().l.dispatchActivityCreated(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (view) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchStart(view: Boolean) {
        val parent = (secondary as androidx.fragment.app.k0_2).v
        if (parent != null) {
            parent.H().l.dispatchStart(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (view) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchResume(view: Boolean) {
        val parent = (secondary as androidx.fragment.app.k0_2).v
        if (parent != null) {
            parent.H().l.dispatchResume(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (view) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchPostResume(view: Boolean) {
        val parent = (secondary as androidx.fragment.app.k0_2).v
        if (parent != null) {
            parent.H().l.dispatchPostResume(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (view) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchPause(view: Boolean) {
        val manager = secondary as androidx.fragment.app.k0_2
        val host: FragmentActivity? = manager.t.w
        val parent = manager.v
        if (parent != null) {
            parent.H().l.dispatchPause(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (view) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchStop(view: Boolean) {
        val parent = (secondary as androidx.fragment.app.k0_2).v
        if (parent != null) {
            parent.H().l.dispatchStop(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (view) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchSaveInstanceState(view: Boolean) {
        val parent = (secondary as androidx.fragment.app.k0_2).v
        if (parent != null) {
            parent.H().l.dispatchSaveInstanceState(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (view) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchDestroyView(view: Boolean) {
        val parent = (secondary as androidx.fragment.app.k0_2).v
        if (parent != null) {
            parent.H().l.dispatchDestroyView(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (view) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchDestroy(view: Boolean) {
        val parent = (secondary as androidx.fragment.app.k0_2).v
        if (parent != null) {
            parent.H().l.dispatchDestroy(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (view) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchPreDestroy(view: Boolean) {
        val parent = (secondary as androidx.fragment.app.k0_2).v
        if (parent != null) {
            parent.H().l.dispatchPreDestroy(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (view) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchDetach(view: Boolean) {
        val parent = (secondary as androidx.fragment.app.k0_2).v
        if (parent != null) {
            parent.H().l.dispatchDetach(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (view) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    fun dispatchAttach(view: Boolean) {
        val parent = (secondary as androidx.fragment.app.k0_2).v
        if (parent != null) {
            parent.H().l.dispatchAttach(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (view) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Stores the slideshow at `sync.index` in the "slideshows" table before searching the shared
     * folder, then hands off to `next` directly or after the slide downloads finish.
     */
    override fun refresh() {
        val store = AppContainer.syncState
        val sync = secondary as SlideshowSync
        val web = sync.slideshowWebs.get(sync.index) as SlideshowEntityWeb
        val userId = sync.userId
        val epubId = sync.epubId
        val slideshow = (store.secondary as SlideshowEntityDataMapper).transformFromEntityWeb(web, userId, epubId, null)
        val shelfDatabase = (store.primary as androidx.emoji2.text.n_2).b()
        val entity: SlideshowEntity = (store.secondary as SlideshowEntityDataMapper).transformToEntity(slideshow)
        val values: ContentValues = shelfDatabase.contentValuesMapper.toContentValues(entity)
        shelfDatabase.database.insert("slideshows", null, values)
        sync.syncFileCallback = AppContainer.downloadQueue.sharedInstance.getSharedFolder()
        val slideshows = sync.syncFileCallback

        // Cleared before the search so a match from an earlier index can't carry over. The first
        // item whose subject equals the web id, ignoring case, wins.
        sync.source = null
        for (item in slideshows as List<Slideshow>) {
            if ((sync.slideshowWebs.get(sync.index) as SlideshowEntityWeb).id.equals(item.subject, ignoreCase = true)) {
                sync.source = item
                break
            }
        }

        val slides = sync.slides
        val annotations = sync.annotations
        val source = sync.source
        val remoteSlideshowId: String? = if (source != null) source.subject else null
        val slideshowId: String? = if (source != null) source.id else null

        val next = ReaderPrefs(sync, primary as ClickCallback?, 6, false)
        val writer = sync.writer
        writer.slides = null
        writer.remoteSlideshowId = remoteSlideshowId
        writer.slideshowId = slideshowId
        writer.annotations = annotations
        // Without a matched slideshow or a slide list, nothing is downloaded and `next` runs
        // immediately.
        if (remoteSlideshowId != null) {
            if (slides != null) {
                writer.remoteSlides = slides
                writer.prepareSync()
                // Starts from the last slide: 3 slides give index 2, and an empty list gives -1.
                writer.index = slides.size - 1
                writer.fetchDownload(SyncCompletion(next, 0))
            } else {
                next.refresh()
            }
        } else {
            next.refresh()
        }
    }

    /**
     * Branches on the enum ordinal, so reordering AuthError's constants changes which message and
     * logout apply. Ordinals 7 and 8 log out only when the network is up, 1 always logs out, 5
     * never does, and unlisted ordinals show no toast. The dialog is dismissed in every case.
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

    override fun onSuccess(first: String?, second: String?, source: AuthSource?) {
        (primary as ProgressDialog).dismiss()
    }

    /**
     * For example, "0.25" gives 75 and "1" gives 0. The fraction is truncated toward zero, and
     * non-numeric text throws NumberFormatException. The bar is set from the panel's value after
     * assignment, and a null bar makes this a no-op.
     */
    fun updateProgress(s: String) {
        val bar: ProgressBar? = primary as SeekBar?
        if (bar != null) {
            val value = 100 - (s.toFloat() * 100.0f).toInt()
            val panel = secondary as PlayerPanel
            panel.progress = value
            bar.progress = panel.progress
        }
    }

    fun loadUserData(editId: String?): User? {
        val db = (primary as androidx.emoji2.text.n_2).b()
        return (secondary as UserEntityDataMapper).transform(db.findUser(editId))
    }

    fun dismissPopup() {
        (secondary as PopupWindow).dismiss()
    }

    /**
     * Both outcomes are posted, so the callback runs on the handler's thread. Code 0 delivers
     * `result.a`, and any other code is passed on as is.
     */
    fun handleCallback(result: d0.e) {
        val code = result.b
        val handler = secondary as Handler
        val callback = primary as v1.i_2?
        if (code == 0) {
            handler.post(StreamTask(callback, result.a, 4, false))
        } else {
            handler.post(androidx.emoji2.text.i_2(callback, code))
        }
    }

    fun prepareActionMode(actionMode: i.a_2, menu: j.k_2): Boolean {
        val subDecor: ViewGroup? = (secondary as androidx.appcompat.app.j0_2).H
        g0.e0_2.c(subDecor)

        val mode = primary as AppComponent
        val wrapper = mode.toActionMode(actionMode)
        val menus = mode.menus as o.i_2

        // Each menu is wrapped once and cached, so later prepares reuse the same wrapper.
        var wrapped = menus.getOrDefault(menu, null) as Menu?
        if (wrapped == null) {
            wrapped = j.y_2(mode.context as Context, menu)
            menus.put(menu, wrapped)
        }
        return (mode.callback as ActionMode.Callback).onPrepareActionMode(wrapper, wrapped)
    }

    /**
     * The client callback is told first, then the delegate's UI is torn down.
     */
    fun finishActionMode(actionMode: i.a_2) {
        val mode = primary as AppComponent
        val wrapper = mode.toActionMode(actionMode)
        (mode.callback as ActionMode.Callback).onDestroyActionMode(wrapper)

        val delegate = secondary as androidx.appcompat.app.j0_2
        if (delegate.C != null) {
            delegate.r.decorView.removeCallbacks(delegate.D)
        }
        if (delegate.B != null) {
            // A running animation is stopped before the fade to 0 starts, so two animations never
            // drive the view at once.
            val running = delegate.E
            if (running != null) {
                running.b()
            }
            val animator = g0.s0_2.a(delegate.B)
            animator.a(0.0f)
            delegate.E = animator
            animator.d(androidx.appcompat.app.x_2(2, this))
        }
        delegate.A = null
        val subDecor: ViewGroup? = delegate.H
        g0.e0_2.c(subDecor)
        delegate.J()
    }

    /**
     * If any step fails, whatever was built is released before rethrowing: the adapter if it
     * exists, otherwise the bare codec. The codec never outlives a failed call.
     */
    @Throws(IOException::class)
    override fun c(configuration: androidx.appcompat.widget.x_2): m1.d_2 {
        val name = (configuration.h as m1.o_2).a
        var adapter: m1.d_2? = null
        var codec: MediaCodec? = null
        try {
            Trace.beginSection("createCodec:$name")
            codec = MediaCodec.createByCodecName(name)
            val enqueuer = m1.f_2(codec, (secondary as m1.c_2).get() as HandlerThread?)
            adapter = m1.d_2(codec, (primary as m1.c_2).get() as HandlerThread?, enqueuer, configuration.m as SlideshowStore?)
            Trace.endSection()
            val surface = configuration.k as Surface?
            // configure flag used when no output surface is given
            val flags = if (surface == null && (configuration.h as m1.o_2).h && d1.a0_2.a >= 35) 8 else 0
            m1.d_2.e(adapter, configuration.i as MediaFormat?, surface, configuration.l as MediaCrypto?, flags)
            return adapter
        } catch (e: Exception) {
            if (adapter == null) {
                if (codec != null) {
                    codec.release()
                }
            } else {
                adapter.release()
            }
            throw e
        }
    }

    override fun onResult(error: Exception?, data: Any?) {
        data as JSONObject?
        // fails when no repository is attached
        secondary as CollectionRepository
        (primary as ResponseListener).onError(error)
    }

    /**
     * A non-null error completes at once. If completing with the header throws, `complete` is
     * called a second time with that exception, so the block can see two calls.
     */
    override fun onError(error: Exception?) {
        val block = primary as CloseOnFinishCallback
        if (error != null) {
            block.complete(error, null)
            return
        }
        try {
            block.complete(null, secondary as SegmentHeader?)
        } catch (ie: Exception) {
            block.complete(ie, null)
        }
    }

    /**
     * A cancelled file records nothing and moves on to the next item.
     */
    override fun onCancel() {
        val task = secondary as FileDownloadTask
        task.owner.processNext(task.listener)
    }

    /**
     * The audio path is set on the current annotation before it is transformed, so the inserted
     * row carries it. Moving to the next item comes last, after the insert.
     */
    override fun onError(path: String?) {
        val task = secondary as FileDownloadTask
        val owner = task.owner
        (owner.annotationWebs.get(owner.index) as AnnotationEntityWeb).audioPath = path
        val store = AppContainer.cacheIndex
        val sync = task.owner
        val web = sync.annotationWebs.get(sync.index) as AnnotationEntityWeb
        val epubId = sync.epubId
        val pageId = sync.pageId
        store.insertAnnotation(
            (store.secondary as AnnotationEntityDataMapper).transformFromEntityWeb(web, epubId, pageId, primary as String?)
        )
        sync.processNext(task.listener)
    }

    /**
     * Returns normally only when `loaders.i` is 0. Otherwise it prints the header and the first
     * key, then throws.
     */
    fun dumpLoaders(prefix: String?, writer: PrintWriter) {
        val loaders = (secondary as x0.a_2).c
        if (loaders.i > 0) {
            writer.print(prefix)
            writer.println("Loaders:")
            if (loaders.i > 0) {
                if (loaders.h[0] != null) {
                    throw ClassCastException()
                }
                writer.print(prefix)
                writer.print("  #")
                writer.print(loaders.g[0])
                writer.print(": ")
                throw NullPointerException()
            }
        }
    }

    /**
     * For kind 17 this gives, for example, "LoaderManager{1a2b3c in MainActivity{4d5e6f}}". Every
     * other kind uses the default form.
     */
    override fun toString(): String {
        when (kind) {
            17 -> {
                val sb2 = StringBuilder(128)
                sb2.append("LoaderManager{")
                sb2.append(Integer.toHexString(System.identityHashCode(this)))
                sb2.append(" in ")
                val owner = primary as androidx.lifecycle.s_2?
                if (owner == null) sb2.append("null")
                else {
                    var cls = owner.javaClass.simpleName
                    // Anonymous classes have an empty simple name, so the text after the last dot
                    // of the full name is used instead.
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

        /**
         * Returns a new list that keeps the attachments' order. The slideshow itself is not
         * changed.
         */
        @JvmStatic
        fun filterDisplayable(slideshow: Slideshow): ArrayList<Slide> {
            val slides = ArrayList<Slide>()
            for (slide in slideshow.attachments as List<Slide>) {
                if (isOfflineItem(slide)) slides.add(slide)
            }
            return slides
        }

        /**
         * Only articles, zooms, corrected zooms and resources qualify, and of those, not URL
         * resources. Every other type gives false.
         */
        @JvmStatic
        fun isOfflineItem(slide: Slide): Boolean {
            return when (slide.type) {
                SlideType.ARTICLE, SlideType.ZOOM, SlideType.ZOOM_CORRECTED, SlideType.RESOURCE -> {
                    slide.subtype != ResourceType.URL
                }
                else -> false
            }
        }
    }
}
