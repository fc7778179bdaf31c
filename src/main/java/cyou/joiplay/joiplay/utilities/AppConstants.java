/*
 * Holds fixed lookup tables: auto-save delay choices, resolution, scale and thread-count option
 * strings, a list of names, display names keyed by engine id, and TypeSignature entries that link
 * a file path or name fragment to an engine id. Every table is static and is filled once during
 * class initialization. INSTANCE is the only object and carries no state of its own.
 */
package cyou.joiplay.joiplay.utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class AppConstants {
    public static final AppConstants INSTANCE;
    /**
     * Kotlin mapOf keeps insertion order, so iteration runs from "Never" up to "60 Minutes". Each
     * label's number equals its value, e.g. "15 Minutes" maps to 15, and "Never" maps to 0.
     */
    public static final Map<String, Integer> AUTO_SAVE_DELAYS = MapsKt.mapOf(new Pair("Never", 0), new Pair("5 Minutes", 5), new Pair("10 Minutes", 10), new Pair("15 Minutes", 15), new Pair("30 Minutes", 30), new Pair("45 Minutes", 45), new Pair("60 Minutes", 60));
    /**
     * RESOLUTIONS and SCALES are mutable ArrayLists shared by every caller, so a change made by
     * one caller is seen by all. THREAD_COUNTS is declared as a read-only List.
     */
    public static final ArrayList<String> RESOLUTIONS;
    public static final ArrayList<String> SCALES;
    public static final List<String> THREAD_COUNTS;
    /**
     * Plain strings in fixed order; nothing in this class reads them.
     */
    public static final List<String> DEVELOPERS = CollectionsKt.listOf(new String[]{"Ash Rowan", "Avery Stone", "Blake Rivers", "Casey Morgan", "Dana Fields", "Eden Park", "Finley Shaw", "Gray Holt", "Harper Lane", "Indigo Vale", "Jordan Pike", "Kendall Frost", "Logan Reed", "Morgan Hale", "Noel Brandt", "Oakley Grant", "Parker Quinn", "Quincy Webb", "Riley Sand", "Sawyer Cole", "Taylor North", "Umber Wolfe", "Vesper Lake", "Winter Hayes", "Yael Brook", "Zion Marsh"});
    /**
     * Two engine ids used in ENGINES have no key here, so looking them up returns null. Several
     * keys here, in turn, never appear in ENGINES.
     */
    public static final Map<String, String> ENGINE_NAMES = MapsKt.mapOf(new Pair("renpy", "Ren'Py"), new Pair("renpy7", "Ren'Py (Python2)"), new Pair("renpy8", "Ren'Py (Python3)"), new Pair("legacyrenpy", "Ren'Py (7.4.11)"), new Pair("rpgmxp", "RPG Maker XP"), new Pair("mkxp-z", "RPG Maker (mkxp-z)"), new Pair("rpgmvx", "RPG Maker VX"), new Pair("rpgmvxace", "RPG Maker VX Ace"), new Pair("rpgmmv", "RPG Maker MV"), new Pair("rpgmmz", "RPG Maker MZ"), new Pair("tyrano", "TyranoBuilder"), new Pair("construct", "Construct 2&3"), new Pair("nscripter", "NScripter"), new Pair("html", "HTML"), new Pair("flash", "Flash"), new Pair("electron", "Electron"), new Pair("godot", "Godot"), new Pair("godot3", "Godot 3"), new Pair("godot4", "Godot 4"));
    /**
     * Each entry holds a number, a path or name fragment, and an engine id, e.g. ".html" with
     * "html". The number is not unique: 9977 and -2 each occur twice. Several fragments map to the
     * same engine id, so an engine can be matched in more than one way.
     */
    public static final ArrayList<TypeSignature> ENGINES = CollectionsKt.arrayListOf(new TypeSignature[]{new TypeSignature(9999, "renpy/main.py", "renpy"), new TypeSignature(9998, "data/system.rxdata", "rpgmxp"), new TypeSignature(9997, "game.rgssad", "rpgmxp"), new TypeSignature(9996, "data/system.rvdata", "rpgmvx"), new TypeSignature(9995, "game.rgss2a", "rpgmvx"), new TypeSignature(9994, "data/system.rvdata2", "rpgmvxace"), new TypeSignature(9993, "game.rgss3a", "rpgmvxace"), new TypeSignature(9992, "www/js/rpg_core.js", "rpgmmv"), new TypeSignature(9991, "js/rmmz_core.js", "rpgmmz"), new TypeSignature(9990, "tyrano", "tyrano"), new TypeSignature(9989, "package.nw", "construct"), new TypeSignature(9988, "root.pfs", "artemis"), new TypeSignature(9987, "data.xp3", "kirikiri2"), new TypeSignature(9986, "data/startup.tjs", "kirikiri2"), new TypeSignature(0, "0.txt", "nscripter"), new TypeSignature(1, "00.txt", "nscripter"), new TypeSignature(9985, "nscr_sec.dat", "nscripter"), new TypeSignature(9984, "nscript.___", "nscripter"), new TypeSignature(9983, "nscript.dat", "nscripter"), new TypeSignature(9982, "pscript.dat", "nscripter"), new TypeSignature(9981, "pscript.dat", "nscripter"), new TypeSignature(9980, "x64-msvcrt-ruby300.dll", "mkxp-z"), new TypeSignature(9979, "x64-msvcrt-ruby310.dll", "mkxp-z"), new TypeSignature(9978, "x64-msvcrt-ruby320.dll", "mkxp-z"), new TypeSignature(9977, "resources/app.asar", "electron"), new TypeSignature(9976, "resources/app/index.html", "electron"), new TypeSignature(9977, ".pck", "godot"), new TypeSignature(-1, ".html", "html"), new TypeSignature(-2, "www", "html"), new TypeSignature(-2, "webview2loader.dll", "html")});

    static {
        // Static field initializers and this block run in source order, so the tables declared
        // with initializers above are already set when this block runs. Until it finishes,
        // INSTANCE, RESOLUTIONS, SCALES and THREAD_COUNTS are still null.
        AppConstants appConstants = new AppConstants();
        INSTANCE = appConstants;
        RESOLUTIONS = CollectionsKt.arrayListOf(new String[]{"512x384", "512x768", "544x416", "640x480", "800x600", "1024x768", "1280x720", "1280x960", "1920x1080"});
        SCALES = CollectionsKt.arrayListOf(new String[]{"0.25", "0.50", "0.75", "1.00", "1.25", "1.50", "1.75", "2.00"});
        THREAD_COUNTS = CollectionsKt.listOf(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9"});
        // Built but not stored
        CollectionsKt.listOf(new String[]{"Ren'Py", "RPG Maker XP", "RPG Maker VX", "RPG Maker VX Ace", "RPG Maker MV", "TyranoBuilder", "HTML", "Flash"});
        CollectionsKt.listOf(new String[]{"Platinum", "Gold", "Silver", "Bronze", "Garbage"});
        CollectionsKt.listOf(new Integer[]{99, 111, 109, 46, 106, 111, 105, 112, 108, 97, 121, 46, 106, 111, 105, 112, 108, 97, 121});
    }
}
