/*
 * Shows the installed games in a RecyclerView and drives the dialogs that add a new game. The list
 * is loaded from LauncherUtils in the background, copied into `games` on the UI thread, and drawn
 * by a GameListAdapter under one of three saved layout modes. Adding a game runs as a chain of
 * dialogs: an optional intent reader, the entry dialog, then the icon dialog, then
 * `importArchive`. These dialogs share one mutable `gameEntry`, and `importArchive` also reads
 * `tempPath` and `tempFolder`. Background work runs in ad-hoc coroutine scopes, and every view
 * change is handed back to the main thread through `postToUi` or a Handler.
 */
package cyou.joiplay.joiplay.fragments

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import androidx.core.net.toUri
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale
import coil.transform.RoundedCornersTransformation
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import cyou.joiplay.joiplay.JoiPlay
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.adapters.GameEntryAdapter
import cyou.joiplay.joiplay.adapters.GameListAdapter
import cyou.joiplay.joiplay.adapters.GameItemTouchCallback
import cyou.joiplay.joiplay.utilities.FileUtils
import cyou.joiplay.joiplay.utilities.LauncherUtils
import cyou.joiplay.joiplay.utilities.SdpConverter
import cyou.joiplay.joiplay.views.GridListManager
import java.io.File
import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.config.GlobalStore
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.utilities.GameEntry
import dialogs.ColorTransformation
import dialogs.SafeMaterialDialog
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.joiplay.models.SettingsFactory

class LauncherFragment : Fragment() {
    lateinit var gListView: RecyclerView
    /**
     * The same list object is handed to the adapter, and `updateGameList` refills it in place
     * rather than replacing it.
     */
    lateinit var games: ArrayList<Game>
    lateinit var adapter: GameListAdapter
    /**
     * Filled by `showTitleDialogWithIntent`. While it is non-null, every showing of the entry
     * dialog rebuilds `gameEntry` from it. Only the entry dialog's Cancel sets it back to null.
     */
    var intentGameEntry: SimpleGameEntry? = null

    var searchText: String = ""
    /**
     * The game being added. The entry, icon and import steps all read and write this one object,
     * and the icon dialog's Cancel replaces it with an empty entry.
     */
    var gameEntry = SimpleGameEntry()

    init {
        MainScope()
    }

    /**
     * Six sdp converted to pixels once at construction, then used to round the corners of the icon
     * preview.
     */
    private val cornerRadius: Float = SdpConverter.sdpToPixels(6).toFloat()
    /**
     * Read once when the fragment is constructed, so later changes to JoiPlay.colorPrimaryDark do not
     * reach the adapter.
     */
    val colorPrimaryDark: Int? = JoiPlay.colorPrimaryDark

    /**
     * Starts empty, and the entry dialog copies whatever is present when it opens. Suggestions
     * loaded later reach the field through `gameTitleLay`, not through this list.
     */
    var titleSuggestions = emptyList<GameEntry>()
    /** The title field of the entry dialog last shown (its catalog suggestions go there). */
    lateinit var gameTitleLay: TextInputLayout
    var pendingItems: ArrayList<String> = ArrayList()

    enum class LayoutMode {
        GridSmall, GridLarge, List
    }

    var titleText: String = ""

    /**
     * A non-blank `tempPath` sends `importArchive` down its archive branch, and that branch clears
     * both `tempPath` and `tempFolder` when it finishes, even on failure.
     */
    var tempName = ""
    var tempPath = ""
    var tempFolder = ""

    /**
     * Passing null re-reads the saved mode and rebuilds the layout manager for the new
     * configuration. Because `animate` is null, the layout animation is cleared rather than
     * replayed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutMode(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val activity = requireActivity()
        (activity as MainActivity).showHomeToolbar()
        // Takes only the device's language code, so a regional locale such as pt-BR becomes plain
        // "pt". The code then sets it as the JVM default and writes it into the activity's base
        // resources before any view is inflated.
        val systemLocale = Resources.getSystem().configuration.locale.language

        val locale = Locale(systemLocale)
        val config = Configuration(activity.resources.configuration)
        Locale.setDefault(locale)
        config.setLocale(locale)
        activity.baseContext.resources.updateConfiguration(
            config,
            activity.baseContext.resources.displayMetrics
        )


        val launcher_page = inflater.inflate(R.layout.launcher_page, container, false)
        gListView = launcher_page.findViewById(R.id.gameList)

        gListView.setHasFixedSize(true)
        // Keeps up to 64 off-screen item views bound, so scrolling back to them does not rebind.
        gListView.setItemViewCacheSize(64)
        @Suppress("UNCHECKED_CAST")
        games = LauncherUtils.getGameList() as ArrayList<Game>

        adapter = GameListAdapter(
            games,
            colorPrimaryDark
        )

        // Attaches the adapter-backed touch callback, so the list's touch gestures are routed to
        // the adapter.
        val callback = GameItemTouchCallback(adapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(gListView)

        // Must run before the two calls after it, because `setLayoutMode` is what installs the
        // layout manager and attaches the adapter. Then a redraw is queued, and a fresh list is
        // fetched asynchronously.
        setLayoutMode(null, null)
        postDeferredUpdate()
        updateGameList()

        return launcher_page
    }

    /** Lists the game map's games again, in the saved sort order (AdapterRefreshRunnable kind 0). */
    fun updateGameList() {
        // Runs the fetch on the Default dispatcher, and any exception is only logged, leaving the
        // current list unchanged.
        CoroutineScope(Dispatchers.Default).launch(
            CoroutineExceptionHandler { _, exception ->
                Log.e("LauncherFragment", "Error getting updated game list", exception)
            }) {
            // Silently drops any element that is not a Game.
            val updated = LauncherUtils.getGameListAsync().filterIsInstance<Game>()
            postToUi {
                // The fragment may have been removed while the fetch ran, and in that case the
                // fresh list is discarded.
                if (!isAdded) return@postToUi
                games.clear()
                games.addAll(updated)
                adapter.resetGames()
                AdapterRefreshRunnable(this@LauncherFragment, 0).run()
            }
        }
    }

    /**
     * Resolves the mode and the item-animation flag, either from the arguments or from the saved
     * settings. It then rebuilds the layout manager, reattaches the adapter and persists the mode.
     */
    fun setLayoutMode(
        mode: LayoutMode? = null,
        animate: Boolean? = null
    ) {
        if (!isAdded) return
        // With a null mode, the stored "layoutMode" string is used, defaulting to GridSmall. A
        // stored string that is not one of the three constant names makes `valueOf` throw.
        val layoutToSet = mode
            ?: LayoutMode.valueOf(
                PrimitiveDataReader.getString(GlobalStore.getSettings().app, "layoutMode", LayoutMode.GridSmall.toString())
            )
        // A non-null `animate` overrides the saved "layoutAnimations" flag. For example,
        // `setLayoutMode(List, false)` disables new-item animation whatever was saved.
        val animateItems = animate ?: PrimitiveDataReader.getBoolean("layoutAnimations", GlobalStore.getSettings().app, true)
        Log.d("Animations", animateItems.toString())

        adapter.layoutMode = layoutToSet
        // The layout animation only runs when it was requested explicitly
        when (layoutToSet) {
            LayoutMode.GridSmall -> {
                if (animate == true) gListView.layoutAnimation = AnimationUtils.loadLayoutAnimation(
                    requireContext(),
                    R.anim.grid_layout_animation_from_bottom
                )
                else gListView.clearAnimation()
                // GridSmall and GridLarge differ only in the size passed to GridListManager: 52
                // sdp here and 128 sdp for the large grid.
                val gridLayoutManager = GridListManager(
                    requireActivity(),
                    this.gListView,
                    SdpConverter.sdpToPixels(52)
                )
                gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
                gListView.layoutManager = gridLayoutManager
            }

            LayoutMode.GridLarge -> {
                if (animate == true)
                    gListView.layoutAnimation = AnimationUtils.loadLayoutAnimation(
                        requireContext(),
                        R.anim.grid_layout_animation_from_bottom
                    )
                else gListView.clearAnimation()
                val gridLayoutManager = GridListManager(
                    requireActivity(),
                    this.gListView,
                    SdpConverter.sdpToPixels(128)
                )
                gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
                gListView.layoutManager = gridLayoutManager
            }

            LayoutMode.List -> {
                if (animate == true) gListView.layoutAnimation = AnimationUtils.loadLayoutAnimation(
                    requireContext(),
                    R.anim.layout_animation_from_bottom
                )
                else gListView.clearAnimation()
                gListView.layoutManager = LinearLayoutManager(requireContext())
            }
        }

        adapter.animateNewItems = animateItems
        // Detaching and reattaching the adapter discards the views that were already bound, so
        // every item is rebound for the new `layoutMode`.
        gListView.adapter = null
        gListView.adapter = this.adapter
        refreshLayout(layoutToSet)
    }

    /**
     * Writes the mode back to the app settings and saves them on the IO dispatcher. This happens
     * even when the mode was just read from those settings, and `setLayoutMode` does not wait for
     * the write.
     */
    private fun refreshLayout(layoutMode: LayoutMode) {
        CoroutineScope(Dispatchers.IO).launch {
            PrimitiveDataReader.putString(GlobalStore.getSettings().app, "layoutMode", layoutMode.toString())
            SettingsFactory.save(GlobalStore.getSettings(), null)
        }
    }

    /**
     * Stores the negation of its argument, so `disable = true` saves "layoutAnimations" as false.
     */
    private fun disableAnimations(disable: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            PrimitiveDataReader.putBoolean("layoutAnimations", GlobalStore.getSettings().app, !disable)
            SettingsFactory.save(GlobalStore.getSettings(), null)
        }
    }

    fun importArchive() {
        val context = requireContext()
        // The loading dialog cannot be cancelled by the user. The completion handler below is what
        // closes it, whether the job succeeds or fails.
        val dialog = SafeMaterialDialog(context).customView(R.layout.loading_dialog_new)
        val customView = dialog.getCustomView()
        val titleView = customView.findViewById<MaterialTextView>(R.id.filenameTitle)
        val progress = customView.findViewById<LinearProgressIndicator>(R.id.installProgress)
        dialog.cancelable(false)
        dialog.show()

        CoroutineScope(Dispatchers.IO).launch(
            CoroutineExceptionHandler { _, exception ->
                Log.e("LauncherFragment", "Error processing archive", exception)
                postToUi { dialog.dismiss() }
            }) {
            // The title and progress views belong to the UI, so they are updated on the Main
            // dispatcher before any work begins.
            withContext(Dispatchers.Main) {
                titleView.text = gameEntry.title
                progress.isIndeterminate = true
            }
            // The dialog and files are boxed in Ref holders so that `processArchive2`,
            // `runProgressTask` and LauncherTask can read, and possibly replace, the same
            // references.
            val dialogRef = Ref.ObjectRef<MaterialDialog>().also { it.element = dialog }
            if (tempPath.isNotBlank()) {
                // An archive picked with game_import (tempPath, password in tempFolder): unpack it;
                // processArchive2 then opens the entry dialog, whose Next comes back here.
                try {
                    processArchive2(dialogRef, progress, titleView)
                } finally {
                    tempPath = ""
                    tempFolder = ""
                }
            } else {
                // The entry and icon dialogs are done: unpack a packed executable, detect the
                // engine and add the game, then refresh the list and offer the RGSS extraction.
                val executableFile = Ref.ObjectRef<File>().also { it.element = File(gameEntry.executable) }
                val rgssaFile = Ref.ObjectRef<File?>()
                runProgressTask(this@LauncherFragment, executableFile, dialogRef, gameEntry.executable, rgssaFile)
                // This post is queued before the completion handler's post, so LauncherTask kind 2
                // runs ahead of the dialog being dismissed and the list being redrawn.
                postToUi { LauncherTask(this@LauncherFragment, dialogRef, rgssaFile, 2).run() }
            }
        }.invokeOnCompletion {
            postToUi {
                dialog.dismiss()
                postDeferredUpdate()
            }
        }
    }

    fun postToUi(action: () -> Unit) {
        // Needs the fragment to still be attached, because `requireActivity` throws otherwise. The
        // action runs immediately when called on the UI thread and is posted when called from any
        // other thread.
        requireActivity().runOnUiThread(Runnable(action))
    }

    fun postDeferredUpdate() {
        if (!isAdded) return
        val handler = Handler(Looper.getMainLooper())
        // Posting rather than calling directly lets the current UI work finish first, such as
        // `onCreateView` returning its view, before the whole list is redrawn.
        handler.post { adapter.notifyDataSetChanged() }
    }

    /**
     * Traced: `restoreLayout(true)` saves "layoutAnimations" as false and reapplies the saved mode
     * with `animate = false`. The layout animation is therefore cleared and new items are not
     * animated.
     */
    fun restoreLayout(animate: Boolean) {
        if (!isAdded) return
        disableAnimations(animate)
        setLayoutMode(
            LayoutMode.valueOf(
                PrimitiveDataReader.getString(
                    GlobalStore.getSettings().app,
                    "layoutMode",
                    LayoutMode.GridSmall.toString()
                )
            ),
            !animate
        )
    }

    fun showIconDialog(context: Context) {
        if (isAdded && !isDetached) {
            val dialog = SafeMaterialDialog(requireContext()).customView(R.layout.avatar)
            val customView = dialog.getCustomView()
            val imageView = customView.findViewById<ImageView>(R.id.game_avatar)
            Log.d("Launcher", "Icon: ${gameEntry.icon}")
            if (gameEntry.icon.isNotEmpty()) {
                val file = File(gameEntry.icon)
                // An existing local path is turned into a file URI. Any other value is passed
                // through as it stands, for Coil to resolve.
                val data = (if (file.exists()) file.toUri() else gameEntry.icon).toString()
                // The memory cache is disabled so that a replaced image at the same path is read
                // again. If the load fails, the icon is cleared, and the next showing falls back
                // to the default icon.
                imageView.context.imageLoader
                    .enqueue(
                        ImageRequest.Builder(imageView.context)
                            .data(data)
                            .target(imageView)
                            .memoryCachePolicy(CachePolicy.DISABLED)
                            .crossfade(false)
                            .transformations(RoundedCornersTransformation(cornerRadius))
                            .scale(Scale.FILL)
                            .placeholder(R.drawable.placeholder)
                            .listener(onError = { _, _ -> gameEntry.icon = "" }).build()
                    )
            } else {
                val uri = "file:///android_asset/icon/iconwhite.png".toUri()
                val typedValue = TypedValue()
                // Resolving the theme's `colorPrimary` with references followed leaves the final
                // ARGB value in `data`, which then tints the bundled default icon.
                context.theme.resolveAttribute(
                    com.google.android.material.R.attr.colorPrimary,
                    typedValue,
                    true
                )
                val color = typedValue.data
                imageView.context.imageLoader
                    .enqueue(
                        ImageRequest.Builder(imageView.context)
                            .data(uri)
                            .target(imageView)
                            .memoryCachePolicy(CachePolicy.DISABLED)
                            .crossfade(false)
                            .placeholder(R.drawable.placeholder)
                            .transformations(
                                ColorTransformation(color),
                                RoundedCornersTransformation(cornerRadius)
                            )
                            .scale(Scale.FILL).build()
                    )
            }
            dialog.cancelable(false)
            // Tapping the icon opens the chooser of another image for it.
            imageView.setOnClickListener { dialog.dismiss(); FileChooserCallback(context, this)(dialog) }
            dialog.neutralButton(R.string.back) { showGameEntryDialog(context) }
            // `importArchive` picks its branch from `tempPath`. With `tempPath` blank, Next adds
            // `gameEntry` as a game.
            dialog.positiveButton(R.string.next) { importArchive() }
            dialog.negativeButton(R.string.cancel) { gameEntry = SimpleGameEntry() }
            dialog.show()
        }
    }

    fun showGameEntryDialog(context: Context) {
        if (isAdded && !isDetached) {
            if (intentGameEntry != null) {
                Log.d("SimpleGameEntry", "intentGameEntry not null")
                // This runs on every showing while `intentGameEntry` is set, replacing `gameEntry`
                // with a fresh copy built from the intent.
                with(SimpleGameEntry()) {
                    folder = intentGameEntry!!.folder
                    // The intent's entry holds the executable's name in its folder; the add
                    // job reads the executable by its path.
                    executable = "${intentGameEntry!!.folder}/${intentGameEntry!!.executable}"
                    title = intentGameEntry!!.title
                    version = intentGameEntry!!.version
                    // If the icon search throws, the icon becomes empty, so the icon dialog shows
                    // the default image.
                    icon = try {
                        FileUtils.findGameIcon(File("${intentGameEntry!!.folder}/${intentGameEntry!!.executable}"))?.absolutePath ?: ""
                    } catch (_: Exception) {
                        ""
                    }

                    gameEntry = this
                }
            }
            // The content-filter check is made three times, and it must agree each time so that
            // the field id matches the inflated layout.
            val dialog = SafeMaterialDialog(requireContext()).customView(
                if (LauncherUtils.isContentFilterEnabled()) R.layout.dialog_add_game_filter else R.layout.dialog_add_game
            )
            val customView = dialog.getCustomView()
            val gameTitleField: TextInputLayout = customView.findViewById(
                if (LauncherUtils.isContentFilterEnabled()) R.id.gameTitleFilter else R.id.gameTitle
            )
            gameTitleField.editText?.text?.append(gameEntry.title)

            if (!LauncherUtils.isContentFilterEnabled()) {
                // The adapter gets its own copy of the suggestions known so far.
                val adapter = GameEntryAdapter(requireContext(), gameTitleField, ArrayList(titleSuggestions))
                gameTitleField.editText?.let {
                    (it as? AutoCompleteTextView)?.setAdapter(adapter)
                }
                // `gameTitleLay` is assigned before the background loader starts, so the loader
                // can find this field when the suggestions arrive.
                gameTitleLay = gameTitleField
                CoroutineScope(Dispatchers.IO).launch { loadTitleSuggestions(this@LauncherFragment) }
                gameTitleField.editText?.addTextChangedListener(SearchTextWatcher(this, 0))
            } else {
                gameTitleField.editText?.addTextChangedListener(SearchTextWatcher(this, 1))
            }

            // With auto-dismiss off, no button closes the dialog on its own. Cancel dismisses it
            // explicitly, and the Next callback receives the dialog to manage itself.
            dialog.noAutoDismiss()
            dialog.cancelable(false)
            // Next goes on to the version dialog (its title check keeps this dialog open while the
            // title is empty), then the icon dialog.
            dialog.positiveButton(R.string.next, click = ExtractionCallback(this, dialog, context, 0))
            dialog.negativeButton(R.string.cancel) {
                intentGameEntry = null
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /** Puts title suggestions (from the catalog metadata) under the title field of the entry dialog. */
    fun postGameTitleLayout(entries: List<GameEntry>, layout: TextInputLayout) {
        (layout.editText as? AutoCompleteTextView)?.setAdapter(GameEntryAdapter(requireContext(), layout, ArrayList(entries)))
    }

    /**
     * Reads a game path from a URI in the background behind a loading dialog, then opens the entry
     * dialog pre-filled from the file.
     */
    fun showTitleDialogWithIntent(context: Context, uri: Uri) {
        if (isAdded && !isDetached) {
            intentGameEntry = SimpleGameEntry()
            val dialog = SafeMaterialDialog(requireContext()).customView(R.layout.loading_dialog_new)
            val titleView = dialog.getCustomView().findViewById<MaterialTextView>(R.id.filenameTitle)
            titleView.setText(R.string.loading)

            dialog.cancelable(false)
            dialog.show()

            // Becomes false only when the path does not name an existing file. In that case the
            // loading dialog closes and the entry dialog is not opened.
            var isRunning = true
            CoroutineScope(Dispatchers.IO).launch(
                CoroutineExceptionHandler { _, exception ->
                    Log.e("LauncherFragment", "Error reading game from intent", exception)
                    postToUi { dialog.dismiss() }
                }) {
                // Only the URI's path component is used as a file path, and a URI with no path
                // becomes an empty path that cannot exist.
                val file = File(uri.path ?: "")
                if (!file.exists()) {
                    isRunning = false
                    return@launch
                }
                // For example, a path of "/sdcard/Games/Demo/Game.exe" gives the folder
                // "/sdcard/Games/Demo", the executable "Game.exe" and the title "Game".
                intentGameEntry?.folder = file.parent ?: ""
                intentGameEntry?.executable = file.name
                intentGameEntry?.title = file.nameWithoutExtension
            }.invokeOnCompletion {
                postToUi {
                    dialog.dismiss()
                    if (isRunning) showGameEntryDialog(context)
                }
            }
        }
    }
}
