/*
 * Builds the settings screen. onCreateView inflates the layout, stores each switch and button in a
 * field, collapses every section, attaches click listeners, and passes the option lists to
 * bindSettingsTexts so the buttons can show stored values. Every listener gets the same
 * Ref.ObjectRef holding the global Settings. A change to that object, or a replacement of the held
 * element, is therefore seen by all of them. loadSettings chooses a game's settings or the global
 * ones and posts an ApplySettingsTask to the main looper. Many listeners take an integer argument,
 * and no two instances of one listener class in onCreateView share a value.
 */
package cyou.joiplay.joiplay.fragments

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import app.config.GlobalStore
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import cyou.joiplay.commons.models.Game
import cyou.joiplay.commons.models.Settings
import cyou.joiplay.commons.theme.ThemeManager.ThemeConfig
import cyou.joiplay.joiplay.R
import cyou.joiplay.joiplay.activities.LauncherExceptionHandler
import cyou.joiplay.joiplay.activities.MainActivity
import cyou.joiplay.joiplay.models.SettingsFactory
import cyou.joiplay.joiplay.utilities.AppConstants
import cyou.joiplay.joiplay.utilities.ButtonOptions
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The lateinit view fields below are assigned in onCreateView. Reading one before that, for
 * example from a task that loadSettings posted before the view existed, throws
 * UninitializedPropertyAccessException.
 */
class SettingsFragment : Fragment() {
    /**
     * Starts empty. onCreateView sets it to the absolute path of the external storage root before
     * the default-folder button gets its listener, so that listener never sees the empty value.
     */
    var storagePath: String = ""

    // 游戏设置Tab开关
    lateinit var localSaveSwitch: Switch
    lateinit var webGLSwitch: Switch
    lateinit var useServerSwitch: Switch
    lateinit var desktopModeSwitch: Switch
    lateinit var allowExternalModulesSwitch: Switch

    // 基础Tab开关
    lateinit var renpyLessMemorySwitch: Switch
    lateinit var renpyLessUpdatesSwitch: Switch
    lateinit var disableModelBasedRenderingSwitch: Switch
    lateinit var autosaveSwitch: Switch
    lateinit var hwVideoSwitch: Switch
    lateinit var phonesmallvariantSwitch: Switch
    lateinit var renpyVSYNCSwitch: Switch
    lateinit var recompileScriptsSwitch: Switch
    lateinit var debugSwitch: Switch
    lateinit var experimentalSwitch: Switch
    lateinit var contentFilterSwitch: Switch
    lateinit var screenTimeoutButton: Button
    lateinit var updateCoreScriptSwitch: Switch
    lateinit var lockSwitch: Switch
    lateinit var verticalScreenAlignButton: Button

    // 其他Tab开关
    lateinit var smoothScalingSwitch: Switch
    lateinit var vsyncSwitch: Switch
    lateinit var frameSkipSwitch: Switch
    lateinit var solidFontsSwitch: Switch
    lateinit var windowSizeButton: Button
    lateinit var speedUpButton: Button
    lateinit var fontScaleButton: Button
    var selectedFontScale: Int = 0
    /**
     * Fixed defaults. Each string default is a key in one of the option maps built in
     * onCreateView: "opengl" in rendererValues, "high" in qualityValues, "showall" in
     * scaleModeValues, "on" in letterboxValues and "streaming" in loadValues.
     */
    val cheatsDefault = true
    val webglDefault = true
    val useRuby18Default = true
    val smoothScalingDefault = true
    val prebuiltPathCacheDefault = true
    val enablePostloadScriptsDefault = true
    val downscaleBitmapsDefault = true
    val fastPathEnumDefault = true
    val pokefixDefault = true
    val inorifixDefault = true
    val disableautotilesDefault = true
    val defaultRenderer = "opengl"
    val defaultRuffleQuality = "high"
    val defaultRuffleScaleMode = "showall"
    val defaultRuffleLetterbox = "on"
    val defaultRuffleLoadBehavior = "streaming"
    /**
     * Path-cache and Ruby switches for the RPG section. They are looked up in onCreateView
     * together with the window-size, speed-up and font-scale buttons.
     */
    lateinit var pathCacheSwitch: Switch
    lateinit var prebuiltPathCacheSwitch: Switch
    lateinit var enablePostloadScriptsSwitch: Switch
    lateinit var useRuby18Switch: Switch
    lateinit var useMinizSwitch: Switch
    lateinit var copyTextToClipboardSwitch: Switch
    lateinit var usePIXI6Switch: Switch
    lateinit var useWebGL2Switch: Switch
    lateinit var downscaleBitmapsSwitch: Switch
    lateinit var fastPathEnumSwitch: Switch

    // Ruffle配置按钮（需要在onCreateView中绑定监听器）
    lateinit var ruffleRendererButton: Button
    lateinit var ruffleQualityButton: Button
    lateinit var ruffleScaleModeButton: Button
    lateinit var ruffleLetterboxButton: Button
    lateinit var ruffleLoadBehaviorButton: Button

    // 自定义按键按钮
    lateinit var btnOpacityButton: Button
    lateinit var btnScaleButton: Button

    // Ruby自定义按钮
    lateinit var diagonalMovementSwitch: Switch
    lateinit var hideGamepadSwitch: Switch

    // Ruby插件配置
    lateinit var inorifixSwitch: Switch
    lateinit var disableautotilesSwitch: Switch
    lateinit var pokefixSwitch: Switch
    lateinit var pokeinputSwitch: Switch

    // 主题开关
    lateinit var enableCheatsSwitch: Switch

    /**
     * Its text is set from the stored theme key inside a coroutine launched near the end of
     * onCreateView, not at the point where the button is looked up.
     */
    lateinit var themeButton: Button

    /**
     * Starts at 0. onCreateView sets it to the first palette colour, and replaces that with the
     * parsed primaryColor only for the amoled, day and night themes, and only when parsing
     * succeeds.
     */
    var backgroundColor = 0

    /**
     * First set of virtual gamepad keys. With lButton, rButton, crButton and clButton they receive
     * KeyOptionClickListener indices 0 through 9.
     */
    lateinit var xButton: Button
    lateinit var yButton: Button
    lateinit var zButton: Button
    lateinit var aButton: Button
    lateinit var bButton: Button
    lateinit var cButton: Button

    lateinit var lButton: Button
    lateinit var rButton: Button
    lateinit var clButton: Button
    lateinit var crButton: Button

    /**
     * Second set of gamepad keys, using indices 10 through 19 in the same x, y, z, a, b, c, l, r,
     * cr, cl order as the first set. Both sets share ButtonOptions.ACTIONS as their choices.
     */
    lateinit var xButton1: Button
    lateinit var yButton1: Button
    lateinit var zButton1: Button
    lateinit var aButton1: Button
    lateinit var bButton1: Button
    lateinit var cButton1: Button

    lateinit var lButton1: Button
    lateinit var rButton1: Button
    lateinit var clButton1: Button
    lateinit var crButton1: Button

    /**
     * Reload settings UI from the game's settings, or from the global settings
     */
    fun loadSettings(game: Game?) {
        // The elvis operator covers the whole left side. The global settings are used when game is
        // null, and also when the let block yields null.
        val settings = game?.let { SettingsFactory.load(it) } ?: GlobalStore.getSettings()

        // Posting to the main looper runs ApplySettingsTask on the UI thread even if loadSettings
        // is called from another thread. The task runs after the current main-thread message
        // finishes, not inline.
        Handler(Looper.getMainLooper()).post(
            ApplySettingsTask(
                this,
                1,
                settings
            )
        )
    }

    // 当前游戏（用于保存游戏特定设置）
    var currentGame: Game? = null

    /**
     * Returns the field unchanged. A null result matches loadSettings, which treats a null game as
     * a request for the global settings.
     */
    fun getGame(): Game? {
        return currentGame
    }

    /**
     * The activity is cast to MainActivity, so hosting this fragment in any other activity throws
     * ClassCastException before anything is inflated. The remaining steps run in layout order:
     * locale, global and theme, Ren'Py, HTML, RPG, Essentials, gamepad, Ruffle, then the action
     * buttons.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        (requireActivity() as MainActivity).showSubPageToolbar()

        // 按系统语言设置界面语言
        val activity = requireActivity()
        // Only the language is kept and the country is dropped. For example, a system locale of
        // pt-BR becomes Locale("pt") here.
        val language = Resources.getSystem().configuration.locale.language
        val locale = Locale(language)
        val configuration = Configuration(activity.resources.configuration)
        // Locale.setDefault changes the default for the whole process, not just this screen, so
        // later string formatting elsewhere in the app uses it too.
        Locale.setDefault(locale)
        configuration.setLocale(locale)
        // The configuration is updated on the activity's base context before inflation, so strings
        // resolved while inflating and in the resources.getString calls below use the chosen
        // language.
        activity.baseContext.resources.updateConfiguration(
            configuration, activity.baseContext.resources.displayMetrics
        )

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container. Attaching here as well would add it twice.
        val layout = inflater.inflate(R.layout.fragment_settings, container, false)
        // A mutable holder, so every listener built below refers to one shared slot. Replacing
        // element later, for example after a reset, is visible to all listeners without rebuilding
        // them.
        val settings = Ref.ObjectRef<Settings>()
        settings.element = GlobalStore.getSettings()

        // 初始化游戏选择器
        val gameSelector = layout.findViewById<TextInputLayout>(R.id.gamePicker)

        // 初始化游戏设置Tab
        val appSettingsContent = layout.findViewById<LinearLayout>(R.id.appSettingsContent)
        val appSettingsHeader = layout.findViewById<RelativeLayout>(R.id.appSettingsHeader)
        val appSettingsArrow = layout.findViewById<ImageButton>(R.id.appSettingsArrow)
        // Settings Folder Chooser
        val defaultFolderButton = layout.findViewById<Button>(R.id.defaultFolderButton)

        // 主题选择
        themeButton = layout.findViewById(R.id.themeButton)
        // 屏幕超时
        screenTimeoutButton = layout.findViewById(R.id.screenTimeoutButton)
        val primaryColorButton = layout.findViewById<Button>(R.id.primaryColorButton)
        enableCheatsSwitch = layout.findViewById(R.id.enableCheatsSwitch)
        debugSwitch = layout.findViewById(R.id.debugSwitch)
        lockSwitch = layout.findViewById(R.id.lockSwitch)
        experimentalSwitch = layout.findViewById(R.id.experimentalSwitch)
        contentFilterSwitch = layout.findViewById(R.id.contentFilterSwitch)

        // 设置游戏选择器
        // 1. 准备下拉列表数据
        val gameTitles: List<Game> = GlobalStore.getGameMap().map.values.toList()
        // Position 0 is the global entry, and each game follows in the map's iteration order. A
        // dropdown position n therefore corresponds to gameTitles[n - 1], and any mapping from
        // position back to game must subtract one.
        val displayItems: MutableList<String> = mutableListOf(
            this.resources.getString(R.string.settings_global)
        )
        for (game in gameTitles) {
            displayItems.add(game.title)
        }
        // The three safe casts below yield null when editText is not an AutoCompleteTextView; in
        // that case the picker gets no adapter, listener or text. setText passes filter=false, so
        // showing the global title does not narrow the dropdown to that one entry.
        val adapter = ArrayAdapter<String>(
            this.requireContext(),
            R.layout.settings_game_picker_item,
            displayItems.toTypedArray<String>()
        )
        (gameSelector.editText as? AutoCompleteTextView)?.setAdapter(adapter)
        (gameSelector.editText as? AutoCompleteTextView)?.onItemClickListener =
            GamePickerItemClickListener(
                this,
                gameTitles
            )
        (gameSelector.editText as? AutoCompleteTextView)?.setText(
            this.resources.getString(R.string.settings_global), false
        )

        // Toggle语言和游戏版本Tab
        appSettingsContent.visibility = View.GONE
        // Every section starts hidden (GONE). CollapseToggleClickListener receives indices 0 to 5
        // across the app, Ruffle, Ren'Py, HTML, Essentials and gamepad sections, each index used
        // once.
        appSettingsHeader.setOnClickListener(CollapseToggleClickListener(appSettingsContent, appSettingsArrow, 0))

        storagePath = Environment.getExternalStorageDirectory().absolutePath
        // SettingsOptionClickListener is created three times in this method, with index 0 for
        // save, 1 for the default folder and 2 for RTP install.
        defaultFolderButton.setOnClickListener(SettingsOptionClickListener(this, 1))

        // Palette order matters. Index 0 is the default colour and becomes the fallback for
        // backgroundColor, and the whole array is handed to ThemeColorClickListener.
        val rgb = intArrayOf(
            ContextCompat.getColor(this.requireContext(), R.color.theme_palette_default),
            ContextCompat.getColor(this.requireContext(), R.color.theme_palette_blue),
            ContextCompat.getColor(this.requireContext(), R.color.theme_palette_green),
            ContextCompat.getColor(this.requireContext(), R.color.theme_palette_red),
            ContextCompat.getColor(this.requireContext(), R.color.theme_palette_amber),
            ContextCompat.getColor(this.requireContext(), R.color.theme_palette_purple)
        )

        // If the stored themeConfig is null, a fresh ThemeConfig is created but not written back
        // into settings. The later listeners then receive this detached object rather than one
        // held by settings.element.
        val themeConfig = settings.element.themeConfig ?: ThemeConfig()
        backgroundColor = rgb[0]
        // Only these three theme keys read primaryColor. Any other theme, including "default",
        // "system" and "wallpaper", keeps the first palette colour.
        when (themeConfig.theme) {
            "amoled", "day", "night" -> {
                try {
                    // 主题色
                    backgroundColor = themeConfig.primaryColor.let {
                        // The stored value is expected without a leading #. For example, "FF5722"
                        // becomes "#FF5722" and parses to an opaque colour. Any value
                        // Color.parseColor rejects throws, the catch discards the error, and
                        // backgroundColor stays at rgb[0].
                        Color.parseColor("#" + it + "")
                    }
                } catch (_: Exception) {
                }
            }
        }

        // mapOf keeps insertion order, so the key list and title list built next line up by index.
        // For example, index 3 pairs "day" with the theme_day title.
        val availableThemes = mapOf(
            "default" to this.resources.getString(R.string.theme_default),
            "system" to this.resources.getString(R.string.theme_system),
            "wallpaper" to this.resources.getString(R.string.theme_wallpaper),
            "day" to this.resources.getString(R.string.theme_day),
            "night" to this.resources.getString(R.string.theme_night),
            "amoled" to this.resources.getString(R.string.theme_amoled),
        )

        // values and titles come from the same map, so position i in one always matches position i
        // in the other. The coroutine near the end of the method relies on titles.first() being
        // the default theme's title.
        val values = availableThemes.keys.toList()
        val titles = availableThemes.values.toList()
        themeButton.setOnClickListener(
            SettingsDialogClickListener(this, titles, availableThemes, settings, values)
        )

        // The integer 3 is the last argument to ThemeColorClickListener, alongside the palette,
        // the themeConfig object and the shared settings holder.
        primaryColorButton.setOnClickListener(ThemeColorClickListener(this, rgb, themeConfig, settings, 3))

        // Keys and values of AUTO_SAVE_DELAYS are split into two lists that line up by index,
        // relying on the map's iteration order.
        val timeoutTitles = AppConstants.AUTO_SAVE_DELAYS.keys.toList()
        val timeoutValues = AppConstants.AUTO_SAVE_DELAYS.values.toList()
        // This call uses a different SettingsDialogClickListener constructor from the theme
        // button. Here the argument order is values, settings, titles, then the source map.
        screenTimeoutButton.setOnClickListener(
            SettingsDialogClickListener(
                this,
                timeoutValues,
                settings,
                timeoutTitles,
                AppConstants.AUTO_SAVE_DELAYS,
            )
        )

        // The lock switch gets a listener at creation time. Switches without listeners are
        // presumably read back by whatever handles saving.
        lockSwitch.setOnCheckedChangeListener(FragmentCheckListener(this, 1))

        // 初始化基础Tab开关
        val renpyContent = layout.findViewById<LinearLayout>(R.id.renpyContent)
        val renpyHeader = layout.findViewById<RelativeLayout>(R.id.renpyHeader)
        val renpyExpandButton = layout.findViewById<ImageButton>(R.id.renpyExpandButton)
        autosaveSwitch = layout.findViewById(R.id.autosaveSwitch)
        hwVideoSwitch = layout.findViewById(R.id.hwVideoSwitch)
        phonesmallvariantSwitch = layout.findViewById(R.id.phonesmallvariantSwitch)
        renpyVSYNCSwitch = layout.findViewById(R.id.renpyVSYNCSwitch)
        renpyLessMemorySwitch = layout.findViewById(R.id.renpyLessMemorySwitch)
        renpyLessUpdatesSwitch = layout.findViewById(R.id.renpyLessUpdatesSwitch)
        disableModelBasedRenderingSwitch = layout.findViewById(R.id.disableModelBasedRenderingSwitch)
        recompileScriptsSwitch = layout.findViewById(R.id.recompileScriptsSwitch)

        // 默认收起基础Tab内容
        renpyContent.visibility = View.GONE
        // Ren'Py section header, index 2 in the CollapseToggleClickListener sequence.
        renpyHeader.setOnClickListener(CollapseToggleClickListener(renpyContent, renpyExpandButton, 2))

        // 初始化游戏Tab开关
        val htmlContent = layout.findViewById<LinearLayout>(R.id.htmlContent)
        val htmlHeader = layout.findViewById<RelativeLayout>(R.id.htmlHeader)
        val htmlExpandButton = layout.findViewById<ImageButton>(R.id.htmlExpandButton)
        localSaveSwitch = layout.findViewById(R.id.localSaveSwitch)
        webGLSwitch = layout.findViewById(R.id.webGLSwitch)
        useServerSwitch = layout.findViewById(R.id.useServerSwitch)
        desktopModeSwitch = layout.findViewById(R.id.desktopModeSwitch)
        allowExternalModulesSwitch = layout.findViewById(R.id.allowExternalModulesSwitch)

        // 默认收起游戏Tab内容
        htmlContent.visibility = View.GONE
        // HTML section header, index 3 in the CollapseToggleClickListener sequence.
        htmlHeader.setOnClickListener(CollapseToggleClickListener(htmlContent, htmlExpandButton, 3))

        // 初始化其他Tab开关
        val rpgContent = layout.findViewById<LinearLayout>(R.id.rpgContent)
        val rpgHeader = layout.findViewById<RelativeLayout>(R.id.rpgHeader)
        // Unlike the other sections, this expand icon is looked up as an ImageView rather than an
        // ImageButton.
        val rpgExpandButton = layout.findViewById<ImageView>(R.id.rpgExpandButton)
        val customFontButton = layout.findViewById<Button>(R.id.customFontButton)
        smoothScalingSwitch = layout.findViewById(R.id.smoothScalingSwitch)
        vsyncSwitch = layout.findViewById(R.id.vsyncSwitch)
        frameSkipSwitch = layout.findViewById(R.id.frameSkipSwitch)
        solidFontsSwitch = layout.findViewById(R.id.solidFontsSwitch)
        // 窗口尺寸按钮
        windowSizeButton = layout.findViewById(R.id.windowSizeButton)
        speedUpButton = layout.findViewById(R.id.speedUpButton)
        fontScaleButton = layout.findViewById(R.id.fontScaleButton)
        pathCacheSwitch = layout.findViewById(R.id.pathCacheSwitch)
        prebuiltPathCacheSwitch = layout.findViewById(R.id.prebuiltPathCacheSwitch)
        enablePostloadScriptsSwitch = layout.findViewById(R.id.enablePostloadScriptsSwitch)
        useRuby18Switch = layout.findViewById(R.id.useRuby18Switch)
        useMinizSwitch = layout.findViewById(R.id.useMinizSwitch)
        copyTextToClipboardSwitch = layout.findViewById(R.id.copyTextToClipboardSwitch)
        usePIXI6Switch = layout.findViewById(R.id.usePIXI6Switch)
        updateCoreScriptSwitch = layout.findViewById(R.id.updateCoreScriptSwitch)
        useWebGL2Switch = layout.findViewById(R.id.useWebGL2Switch)
        downscaleBitmapsSwitch = layout.findViewById(R.id.downscaleBitmapsSwitch)
        fastPathEnumSwitch = layout.findViewById(R.id.fastPathEnumSwitch)
        verticalScreenAlignButton = layout.findViewById(R.id.verticalScreenAlignButton)

        // 默认收起其他Tab内容
        rpgContent.visibility = View.GONE
        // This is the only section that uses ClickDispatcher instead of
        // CollapseToggleClickListener. Its arguments are content, index 2, then the icon, in a
        // different order from the other sections.
        rpgHeader.setOnClickListener(ClickDispatcher(rpgContent, 2, rpgExpandButton))

        // 窗口尺寸选择
        GlobalStore.getUtility()
        // KeyOptionClickListener indices: 0 to 19 are gamepad keys, 20 is opacity, 21 is button
        // scale, 22 is window resolution and 23 is font scale. Each value appears once in this
        // method.
        windowSizeButton.setOnClickListener(
            KeyOptionClickListener(this, AppConstants.RESOLUTIONS, settings, 22)
        )

        // Screen Alignment (top, top-center, center)
        val alignValues = mapOf(
            "top" to R.string.align_top,
            "top-center" to R.string.align_top_center,
            "center" to R.string.align_center
        )
        // Keys are what gets stored and titles are what the user sees. Both come from one ordered
        // map, so "top-center" sits at index 1 in both lists.
        val alignKeys = alignValues.keys.toList()
        val alignTitles = alignValues.values.toList().map { this.resources.getString(it) }

        // SettingsChoiceClickListener indices: 0 to 4 are the five Ruffle options and 5 is
        // vertical alignment.
        verticalScreenAlignButton.setOnClickListener(
            SettingsChoiceClickListener(
                this, alignKeys, settings, alignTitles, 5
            )
        )

        // 字体缩放选择
        GlobalStore.getUtility()
        fontScaleButton.setOnClickListener(
            KeyOptionClickListener(this, AppConstants.SCALES, settings, 23)
        )

        // 线程数选择
        GlobalStore.getUtility()
        // FragmentClickListener is built twice in this method. Here it takes an option map, the
        // settings holder and 3; the RTP cleanup button uses another constructor with the button,
        // a list and 2.
        speedUpButton.setOnClickListener(
            FragmentClickListener(this, AppConstants.THREAD_COUNTS, settings, 3)
        )

        // The custom font button uses the (fragment, settings) constructor. The reset button
        // further down uses the same class with the arguments in the opposite order.
        customFontButton.setOnClickListener(FileChooserClickListener(this, settings))

        // 初始化Ruby插件Tab开关
        val essentialsContent = layout.findViewById<LinearLayout>(R.id.essentialsContent)
        val essentialsHeader = layout.findViewById<RelativeLayout>(R.id.essentialsHeader)
        val essentialsExpandButton = layout.findViewById<ImageButton>(R.id.essentialsExpandButton)
        pokefixSwitch = layout.findViewById(R.id.pokefixSwitch)
        inorifixSwitch = layout.findViewById(R.id.inorifixSwitch)
        pokeinputSwitch = layout.findViewById(R.id.pokeinputSwitch)
        disableautotilesSwitch = layout.findViewById(R.id.disableautotilesSwitch)

        // 默认收起Ruby插件Tab内容
        essentialsContent.visibility = View.GONE
        // Essentials section header, index 4 in the CollapseToggleClickListener sequence.
        essentialsHeader.setOnClickListener(CollapseToggleClickListener(essentialsContent, essentialsExpandButton, 4))

        // 初始化虚拟手柄Tab按钮
        val gamepadContent = layout.findViewById<LinearLayout>(R.id.gamepadContent)
        val gamepadHeader = layout.findViewById<RelativeLayout>(R.id.gamepadHeader)
        val gamepadExpandButton = layout.findViewById<ImageButton>(R.id.gamepadExpandButton)
        xButton = layout.findViewById(R.id.xButton)
        yButton = layout.findViewById(R.id.yButton)
        zButton = layout.findViewById(R.id.zButton)
        aButton = layout.findViewById(R.id.aButton)
        bButton = layout.findViewById(R.id.bButton)
        cButton = layout.findViewById(R.id.cButton)

        lButton = layout.findViewById(R.id.lButton)
        rButton = layout.findViewById(R.id.rButton)
        clButton = layout.findViewById(R.id.clButton)
        crButton = layout.findViewById(R.id.crButton)

        xButton1 = layout.findViewById(R.id.xButton1)
        yButton1 = layout.findViewById(R.id.yButton1)
        zButton1 = layout.findViewById(R.id.zButton1)
        aButton1 = layout.findViewById(R.id.aButton1)
        bButton1 = layout.findViewById(R.id.bButton1)
        cButton1 = layout.findViewById(R.id.cButton1)

        lButton1 = layout.findViewById(R.id.lButton1)
        rButton1 = layout.findViewById(R.id.rButton1)
        clButton1 = layout.findViewById(R.id.clButton1)
        crButton1 = layout.findViewById(R.id.crButton1)

        // 自定义按键透明度和大小按钮
        btnOpacityButton = layout.findViewById(R.id.btnOpacityButton)
        btnScaleButton = layout.findViewById(R.id.btnScaleButton)

        // Ruby自定义按钮开关
        diagonalMovementSwitch = layout.findViewById(R.id.diagonalMovementSwitch)
        hideGamepadSwitch = layout.findViewById(R.id.hideGamepadSwitch)

        // 默认收起虚拟手柄Tab内容（初始不可见）
        gamepadContent.visibility = View.GONE

        // 展开/折叠点击事件
        gamepadHeader.setOnClickListener(CollapseToggleClickListener(gamepadContent, gamepadExpandButton, 5))

        // 设置虚拟手柄按钮的点击事件
        val actionKeys = ButtonOptions.ACTIONS
        // All twenty gamepad buttons share the ButtonOptions.ACTIONS list and the same settings
        // holder, and differ only by index.
        xButton.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 0))
        yButton.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 1))
        zButton.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 2))
        aButton.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 3))
        bButton.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 4))
        cButton.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 5))

        lButton.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 6))
        rButton.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 7))
        // crButton takes 8 and clButton takes 9, so cr comes before cl in the index order even
        // though clButton is declared first.
        crButton.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 8))
        clButton.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 9))

        xButton1.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 10))
        yButton1.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 11))
        zButton1.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 12))
        aButton1.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 13))
        bButton1.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 14))
        cButton1.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 15))

        lButton1.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 16))
        rButton1.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 17))
        crButton1.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 18))
        clButton1.setOnClickListener(KeyOptionClickListener(this, actionKeys, settings, 19))

        // btnOpacityButton
        val opacityOptions = ButtonOptions.OPACITIES
        // Opacity and scale use separate option lists from ButtonOptions but the same
        // KeyOptionClickListener class, with indices 20 and 21.
        btnOpacityButton.setOnClickListener(KeyOptionClickListener(this, opacityOptions, settings, 20))

        // btnScaleButton
        val scaleOptions = ButtonOptions.SCALES
        btnScaleButton.setOnClickListener(KeyOptionClickListener(this, scaleOptions, settings, 21))

        // --- Ruffle 配置初始化 ---
        val ruffleConfig = layout.findViewById<LinearLayout>(R.id.ruffleContent)
        val ruffleConfigToggle = layout.findViewById<RelativeLayout>(R.id.ruffleHeader)
        val ruffleConfigToggleIcon = layout.findViewById<ImageButton>(R.id.ruffleExpandButton)
        ruffleRendererButton = layout.findViewById(R.id.ruffleRendererButton)
        ruffleQualityButton = layout.findViewById(R.id.ruffleQualityButton)
        ruffleScaleModeButton = layout.findViewById(R.id.ruffleScaleModeButton)
        ruffleLetterboxButton = layout.findViewById(R.id.ruffleLetterboxButton)
        ruffleLoadBehaviorButton = layout.findViewById(R.id.ruffleLoadBehaviorButton)

        // 设置默认展开/折叠监听器
        ruffleConfig.visibility = View.GONE
        // Ruffle section header, index 1 in the CollapseToggleClickListener sequence.
        ruffleConfigToggle.setOnClickListener(
            CollapseToggleClickListener(ruffleConfig, ruffleConfigToggleIcon, 1)
        )

        // --- Ruffle 选项初始化 ---
        // Renderer
        val rendererValues = mapOf(
            "auto" to R.string.renderer_auto,
            "opengl" to R.string.renderer_opengl,
            "vulkan" to R.string.renderer_vulkan
        )
        // Each Ruffle option follows the same pattern: an ordered map from stored key to string
        // resource, split into a key list and a resolved title list.
        val rendererKeys = rendererValues.keys.toList()
        val rendererTitles = rendererValues.values.toList().map { this.resources.getString(it) }
        ruffleRendererButton.setOnClickListener(
            SettingsChoiceClickListener(this, rendererKeys, settings, rendererTitles, 0)
        )

        // Quality
        val qualityValues = mapOf(
            "low" to R.string.quality_low,
            "medium" to R.string.quality_medium,
            "high" to R.string.quality_high,
            "best" to R.string.quality_best
        )
        // "high" sits at index 2 in qualityKeys, and the quality_high title sits at the same index
        // in qualityTitles.
        val qualityKeys = qualityValues.keys.toList()
        val qualityTitles = qualityValues.values.toList().map { this.resources.getString(it) }
        ruffleQualityButton.setOnClickListener(
            SettingsChoiceClickListener(this, qualityKeys, settings, qualityTitles, 1)
        )

        // Scale Mode
        val scaleModeValues = mapOf(
            "exactfit" to R.string.scale_mode_exactfit,
            "noborder" to R.string.scale_mode_noborder,
            "noscale" to R.string.scale_mode_noscale,
            "showall" to R.string.scale_mode_showall
        )
        // Four scale modes. "showall" is last here, at index 3, and matches
        // defaultRuffleScaleMode.
        val scaleModeKeys = scaleModeValues.keys.toList()
        val scaleModeTitles = scaleModeValues.values.toList().map { this.resources.getString(it) }
        ruffleScaleModeButton.setOnClickListener(
            SettingsChoiceClickListener(this, scaleModeKeys, settings, scaleModeTitles, 2)
        )

        // Letterbox
        val letterboxValues = mapOf(
            "on" to R.string.letterbox_on,
            "off" to R.string.letterbox_off
        )
        // Only two letterbox keys, "on" at index 0 and "off" at index 1.
        val letterboxKeys = letterboxValues.keys.toList()
        val letterboxTitles = letterboxValues.values.toList().map { this.resources.getString(it) }
        ruffleLetterboxButton.setOnClickListener(
            SettingsChoiceClickListener(this, letterboxKeys, settings, letterboxTitles, 3)
        )

        // Load Behavior
        val loadValues = mapOf(
            "streaming" to R.string.load_streaming,
            "delayed" to R.string.load_delayed,
            "blocking" to R.string.load_blocking
        )
        // Load behaviour keys. "streaming" is at index 0 and matches defaultRuffleLoadBehavior.
        val loadKeys = loadValues.keys.toList()
        val loadTitles = loadValues.values.toList().map { this.resources.getString(it) }
        ruffleLoadBehaviorButton.setOnClickListener(
            SettingsChoiceClickListener(this, loadKeys, settings, loadTitles, 4)
        )

        // The save button is looked up here but gets its listener only after the theme coroutine
        // is launched.
        val saveButton =
            layout.findViewById<FloatingActionButton>(R.id.saveSettingsButton)

        // Reset goes through FileChooserClickListener using its (settings, fragment) constructor.
        layout.findViewById<Button>(R.id.resetSettingsButton).setOnClickListener(
            FileChooserClickListener(
                settings,
                this
            )
        )

        // The three RTP identifiers are passed as a plain list together with the button itself.
        layout.findViewById<Button>(R.id.cleanRtpButton).let { cleanRtpButton ->
            val options = listOf("rpgmxp", "rpgmvx", "rpgmvxace")
            cleanRtpButton.setOnClickListener(
                FragmentClickListener(
                    this,
                    cleanRtpButton, options, 2
                )
            )
        }

        // RTP install shares SettingsOptionClickListener with the save and folder buttons, under
        // index 2.
        layout.findViewById<Button>(R.id.installRtpButton).let { installRtpButton ->
            installRtpButton.setOnClickListener(SettingsOptionClickListener(this, 2))
        }

        // 显示当前主题
        CoroutineScope(Dispatchers.Main).launch(
            LauncherExceptionHandler(CoroutineExceptionHandler.Key, 6)
        ) {
            // Dispatchers.Main does not run the block inline, so the text is set on a later
            // main-thread pass. A theme key that is null or not in the map falls back to the
            // default theme's title. The scope is not tied to the fragment's lifecycle.
            themeButton.text = availableThemes[themeConfig.theme] ?: titles.first()
        }

        // Save uses SettingsOptionClickListener index 0.
        saveButton.setOnClickListener(SettingsOptionClickListener(this, 0))

        // The buttons show the stored values, and loadSettings fills the switches.
        bindSettingsTexts(
            availableThemes, settings, titles, timeoutTitles, timeoutValues,
            alignTitles, alignKeys, rendererTitles, rendererKeys, qualityTitles, qualityKeys,
            scaleModeTitles, scaleModeKeys, letterboxTitles, letterboxKeys, loadTitles, loadKeys
        )

        // Every lateinit view field declared above has been assigned by this point, so
        // ApplySettingsTask work posted afterwards can reach them.
        return layout
    }
}
