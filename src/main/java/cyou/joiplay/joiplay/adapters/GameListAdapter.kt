/*
 * Shows the game library in a RecyclerView and handles the actions for each game. Each bind fills
 * a card with the title, an optional version and the engine name. It then starts an IO coroutine
 * that resolves and loads the icon through bindItemIcon, and passes clicks to listener objects
 * built with the game and this adapter. The card layout and the entry animation both follow
 * layoutMode, and lastAnimatedPosition keeps rows at or below the highest animated position from
 * animating again. The games list is the caller's own instance, which sortGames changes in place
 * before redrawing every row, while gamesSnapshot is a separate copy that only resetGames
 * refreshes.
 */
package cyou.joiplay.joiplay.adapters

import android.content.Context
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ListPopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.request.CachePolicy
import coil.size.Scale
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.textview.MaterialTextView
import app.config.GlobalStore
import cyou.joiplay.commons.models.Game
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.fragments.LauncherFragment.LayoutMode
import cyou.joiplay.joiplay.models.GameMenuItem
import cyou.joiplay.joiplay.utilities.SdpConverter
import cyou.joiplay.joiplay.utilities.LauncherUtils
import dialogs.ColorTransformation
import dialogs.SafeMaterialDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ImageLoadListener
import cyou.joiplay.commons.models.PrimitiveDataReader
import cyou.joiplay.joiplay.utilities.AppConstants
import java.io.File
import kotlinx.serialization.Serializable

/**
 * Adapter for the game list.
 * Handles sorting and the per-game menu.
 * @param gList list of games to be displayed.
 */
class GameListAdapter(
    gList: ArrayList<Game>,
    colorPrimaryDark: Int?,
) : RecyclerView.Adapter<FileViewHolder>() {

    /**
     * This is the same ArrayList passed to the constructor, so in-place changes made here and by
     * the caller are seen by both.
     */
    val games = gList

    /**
     * The copy is taken once at construction, and later changes to games don't reach it until
     * resetGames runs.
     */
    val gamesSnapshot = ArrayList<Game>().apply { addAll(0, games) }

    /**
     * Starting at -1 lets position 0 animate on its first bind.
     */
    var lastAnimatedPosition = -1

    /**
     * Read when views are created and bound. Holders that already exist keep the layout they were
     * inflated with.
     */
    var layoutMode = LayoutMode.GridSmall

    var animateNewItems = true

    /**
     * Converted from 3 sdp to pixels once, when the adapter is created.
     */
    val cardElevation = SdpConverter.sdpToPixels(3)

    var filterText = ""
    var selectedPosition = 0

    /**
     * These are the four types that get both the RTP selection and icon conversion entries in
     * showGameMenu.
     */
    val legacyEngineTypes =
        listOf(
            "rpgmxp",
            "rpgmvx",
            "rpgmvxace",
            "mkxp-z",
        )

    // Names of the standard folders of the shared storage
    val reservedFolderNames =
        listOf(
            "alarms",
            "android",
            "dcim",
            "documents",
            "download",
            "games",
            "joiplay",
            "movies",
            "notifications",
            "pictures",
            "podcasts",
            "recordings",
            "ringtones",
            "subtitles",
        )

    override fun getItemCount(): Int = games.size


    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val game = games[position]
        val name = holder.itemView.findViewById<MaterialTextView>(R.id.game_name)
        val version = holder.itemView.findViewById<MaterialTextView>(R.id.game_version)
        val type = holder.itemView.findViewById<MaterialTextView>(R.id.game_type)
        val icon = holder.itemView.findViewById<AppCompatImageView>(R.id.game_icon)
        val actions = holder.itemView.findViewById<ImageButton>(R.id.game_actions_menu)

        name.text = game.title

        // The version row is hidden when the version is null or blank, so a recycled card never
        // shows the previous game's version.
        game.version?.takeIf { it.isNotBlank() }?.let {
            version.isVisible = true
            version.text = game.version
        }
            ?: run {
                version.isVisible = false
            }

        val name0 = AppConstants.ENGINE_NAMES[game.type]
        type.text = name0

        actions.setOnClickListener(ItemClickListener(holder, 1, actions, game))

        // A blank id is replaced by one built from the title, and bindItemIcon uses it as the name
        // of the game's folder under external files.
        val gameId = game.id.takeIf { it.isNotBlank() } ?: LauncherUtils.makeUniqueId(game.title)

        // Loads the game icon off the main thread
        CoroutineScope(Dispatchers.IO).launch(CoroutineErrorHandler(icon, holder)) {
            bindItemIcon(game, gameId, icon, holder)
        }

        // ConsumeLongClickListener is set on every bind, alongside the click listener on the next
        // line.
        holder.itemView.setOnLongClickListener(ConsumeLongClickListener())
        holder.itemView.setOnClickListener(GameActionClickListener(game, 0, this))

        // Only positions beyond the highest one animated so far play the animation. Scrolling back
        // up doesn't replay it, and animateNewItems can turn it off entirely.
        if (position > lastAnimatedPosition && animateNewItems) {

            // Both grid modes share one animation, while the list mode uses its own.
            val animationId =
                when (layoutMode) {
                    LayoutMode.GridSmall -> R.anim.grid_layout_item
                    LayoutMode.GridLarge -> R.anim.grid_layout_item
                    LayoutMode.List -> R.anim.list_layout_item
                }

            val slideIn = AnimationUtils.loadAnimation(holder.itemView.context, animationId)
            holder.itemView.startAnimation(slideIn)
            lastAnimatedPosition = position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {

        // The layout depends only on layoutMode, not on viewType.
        val layoutId = when (layoutMode) {
            LayoutMode.GridSmall -> R.layout.card_game_compact
            LayoutMode.GridLarge -> R.layout.card_game
            LayoutMode.List -> R.layout.card_game_list
        }

        val layout = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

        return FileViewHolder(this, layout)
    }

    override fun onViewDetachedFromWindow(holder: FileViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Stops any running entry animation, so a view reused after detaching doesn't continue a
        // half-finished slide-in.
        holder.itemView.clearAnimation()
    }

    companion object {
        /**
         * Fills the info dialog with the icon, title, engine name, version and folder from the
         * game, then shows it.
         */
        fun showGameInfo(holder: FileViewHolder, game: Game) {

            val dialog = SafeMaterialDialog(holder.itemView.context).customView(R.layout.dialog_game_info)

            val view = dialog.getCustomView()

            val dialogIcon = view.findViewById<AppCompatImageView>(R.id.icon)
            val dialogTitle = view.findViewById<MaterialTextView>(R.id.title)
            val dialogType = view.findViewById<MaterialTextView>(R.id.type)
            val dialogVersion = view.findViewById<MaterialTextView>(R.id.version)
            val dialogFolder = view.findViewById<MaterialTextView>(R.id.folder)

            val iconPath = game.icon
            // Unlike bindItemIcon, the dialog tries only the icon value itself, as a URL or a
            // local file, and falls straight back to the bundled icon.
            if (iconPath != null && iconPath.startsWith("http")) {
                val uri = game.icon?.let { Uri.parse(it) }
                dialogIcon.load(uri) {
                    networkCachePolicy(CachePolicy.ENABLED)
                    scale(Scale.FILL)
                    crossfade(false)
                    placeholder(R.drawable.iconwhite)
                    listener(ImageLoadListener(dialogIcon, 8, holder))
                }
            } else {
                val file = File(game.icon ?: "")
                // A local icon is used only when it names an existing regular file. Because and
                // does not short-circuit, isFile is evaluated even when exists is false.
                if (file.exists() and file.isFile) {
                    dialogIcon.load(file) {
                        memoryCachePolicy(CachePolicy.DISABLED)
                        diskCachePolicy(CachePolicy.DISABLED)
                        scale(Scale.FILL)
                        crossfade(false)
                        placeholder(R.drawable.iconwhite)
                    }
                } else {
                    // Fall back to the bundled icon, tinted with the theme's surface text colour
                    val uri = Uri.parse("file:///android_asset/icon/iconwhite.png")
                    dialogIcon.load(uri) {
                        memoryCachePolicy(CachePolicy.DISABLED)
                        diskCachePolicy(CachePolicy.DISABLED)
                        scale(Scale.FILL)
                        crossfade(false)
                        placeholder(R.drawable.iconwhite)
                        val typedValue = TypedValue()
                        holder.itemView.context.theme.resolveAttribute(R.attr.colorOnSurface, typedValue, true)
                        transformations(ColorTransformation(typedValue.data))
                    }
                }
            }

            dialogTitle.text =
                holder.itemView.context.resources.getString(
                    R.string.game_info_title,
                    game.title,
                )
            dialogVersion.text =
                holder.itemView.context.resources.getString(
                    R.string.game_info_version,
                    game.version,
                )
            // Engine names are mapped here from the type string, and any type not listed is shown
            // as "Unknown".
            dialogType.text =
                holder.itemView.context.resources.getString(
                    R.string.game_info_engine,
                    when (game.type) {
                        "rpgmmv" -> "RPG Maker MV"
                        "renpy" -> "Ren'Py"
                        "flash" -> "Flash"
                        "rpgmvxace" -> "RPG Maker VX Ace"
                        "rpgmvx" -> "RPG Maker VX"
                        "rpgmxp" -> "RPG Maker XP"
                        "tyrano" -> "TyranoBuilder"
                        "twine" -> "Twine"
                        "html" -> "HTML"
                        "kirikiri2" -> "Kirikiri2"
                        "artemis" -> "Artemis"
                        "rpgmmz" -> "RPG Maker MZ"
                        "godot" -> "Godot"
                        "godot3" -> "Godot 3"
                        "godot4" -> "Godot 4"
                        "construct" -> "Construct"
                        "mkxp-z"    ->  "RPG Maker (mkxp-z)"
                        else -> "Unknown"
                    },
                )
            dialogFolder.text =
                holder.itemView.context.resources.getString(
                    R.string.game_info_folder,
                    game.folder,
                )

            dialog.show()
        }
    }

    /**
     * Replaces the snapshot's contents with the current games, in the current order.
     */
    fun resetGames() {
        gamesSnapshot.clear()
        gamesSnapshot.addAll(0, games)
    }

    fun showGameMenu(
        holder: FileViewHolder,
        view: View,
        game: Game,
    ) {
        // This is the base menu of ten entries shown for every game. Engine-specific entries are
        // inserted from index 2, after the run and plugins entries.
        val items =
            arrayListOf(
                GameMenuItem(R.string.open, R.string.run_the_game),
                GameMenuItem(R.string.openPlugins, R.string.open_plugins_description),
                GameMenuItem(R.string.game_info, R.string.view_information_about_the_game),
                GameMenuItem(R.string.open_location, R.string.view_location_of_the_folder),
                GameMenuItem(R.string.reloadGame, R.string.reload_game_description),
                GameMenuItem(R.string.removeGame, R.string.remove_the_game_from_the_list),
                GameMenuItem(R.string.game_menu_shortcut, R.string.game_menu_shortcut_description),
                GameMenuItem(R.string.game_menu_edit, R.string.game_menu_edit_description),
                GameMenuItem(R.string.game_menu_options, R.string.game_menu_options_description),
                GameMenuItem(R.string.game_menu_patch, R.string.game_menu_patch_description),
            )

        // For rpgmxp the three inserts push game info from index 2 to 5, giving 13 entries. Types
        // not listed keep the base ten.
        when (game.type) {
            "rpgmxp", "mkxp-z" -> {
                items.add(2, GameMenuItem(R.string.selectRTP, R.string.select_rtp_description))
                items.add(3, GameMenuItem(R.string.convert_icons, R.string.convert_icons_description))
                items.add(4, GameMenuItem(R.string.game_menu_rv, R.string.game_menu_rv_description))
            }

            "rpgmvx", "rpgmvxace" -> {
                items.add(2, GameMenuItem(R.string.selectRTP, R.string.select_rtp_description))
                items.add(3, GameMenuItem(R.string.convert_icons, R.string.convert_icons_description))
            }

            "rpgmmv", "rpgmmz" -> {
                items.add(2, GameMenuItem(R.string.selectRTP, R.string.select_rtp_description))
                items.add(3, GameMenuItem(R.string.extract_resources, R.string.extract_resources_description))
            }

            "renpy" -> {
                items.add(2, GameMenuItem(R.string.extract_rpa, R.string.extract_rpa_description))
                items.add(3, GameMenuItem(R.string.force_renpy_sdk, R.string.force_renpy_sdk_description))
            }
        }


        val listPopupWindow = ListPopupWindow(view.context)

        val adapter = GameMenuAdapter()
        adapter.inflater = LayoutInflater.from(view.context)
        adapter.items = items

        listPopupWindow.anchorView = view
        listPopupWindow.setAdapter(adapter)
        // The listener is given the same items list that the popup displays, including the
        // engine-specific inserts.
        listPopupWindow.setOnItemClickListener(GameSelection(game, items, this, holder, listPopupWindow))
        listPopupWindow.isModal = true
        // Uses three quarters of the screen width in integer pixels. For example, 1080 * 3 / 4 =
        // 810, since the multiplication happens before the division.
        listPopupWindow.width = (view.context.resources.displayMetrics.widthPixels) * 3 / 4

        listPopupWindow.show()
    }


    /**
     * A null sortedBy falls back to the saved "sort" setting, and to the first option if that is
     * absent. The first option reloads games from the global game map in its values order. The
     * other options sort in place with a GameComparator.
     */
    fun sortGames(
        context: Context,
        sortedBy: String?,
    ) {
        val sortQueryArray = context.resources.getStringArray(R.array.sortQueryArray).toList()

        val sortBy = sortedBy ?: PrimitiveDataReader.getString(GlobalStore.getSettings().app, "sort", sortQueryArray[0])

        if (sortBy == sortQueryArray[0]) {
            // The list is cleared and refilled rather than replaced, so the caller's reference
            // stays valid.
            games.clear()
            val gameMap = GlobalStore.getGameMap().map.values.toList()
            games.addAll(0, gameMap)
        } else if (sortBy == sortQueryArray[1]) {
            // Lists with zero or one game are left as they are.
            if (games.size > 1) {
                games.sortWith(GameComparator(8))
            }
        } else if (sortBy == sortQueryArray[2]) {
            if (games.size > 1) {
                games.sortWith(GameComparator(11))
            }
        } else if (sortBy == sortQueryArray[3]) {
            if (games.size > 1) {
                games.sortWith(GameComparator(12))
            }
        } else if (sortBy == sortQueryArray[4]) {
            if (games.size > 1) {
                games.sortWith(GameComparator(9))
            }
        } else if (sortBy == sortQueryArray[5]) {
            if (games.size > 1) {
                games.sortWith(GameComparator(10))
            }
        } else if (sortBy == sortQueryArray[6]) {
            if (games.size > 1) {
                games.sortWith(GameComparator(13))
            }
        }
        // Every row is redrawn, even when sortBy matched no option and nothing changed.
        notifyDataSetChanged()
    }

    /**
     * All seven fields are required strings with no defaults, so kotlinx.serialization rejects
     * input that lacks any of them.
     */
    @Serializable
    data class Manifest(
        val id: String,
        val name: String,
        val version: String,
        val description: String,
        val icon: String,
        val executable: String,
        val type: String,
    )
}
