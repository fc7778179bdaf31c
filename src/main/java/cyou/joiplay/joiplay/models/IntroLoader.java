/*
 * Loads the intro settings from a JSON file in the configuration directory, or returns new
 * Intro(false) when that file does not exist. INSTANCE is the single object, and load rereads the
 * file on each call without caching.
 */
package cyou.joiplay.joiplay.models;

import kotlinx.serialization.json.Json;

import app.config.GlobalStore;

import cyou.joiplay.joiplay.JoiPlay;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class IntroLoader {
    public static final IntroLoader INSTANCE = new IntroLoader();

    private IntroLoader() {
    }

    public final Intro load() {
        Intro intro;
        JoiPlay.Companion.getClass();
        String absolutePath = GlobalStore.getConfigurationDir().getAbsolutePath();
        Intro.Companion companion = Intro.Companion;
        // The relative path is appended by plain string concatenation, so any separator has to
        // come from it.
        File file = new File(absolutePath + IntroKt.getRelativePath(companion));
        if (file.exists()) {
            Json jsonParser = Json.Default;
            String content = FilesKt.readText(file, Charsets.UTF_8);
            // Malformed or mismatched JSON makes decodeFromString throw, and load does not catch
            // it.
            intro = jsonParser.decodeFromString(companion.serializer(), content);
        } else {
            intro = new Intro(false);
        }
        return intro;
    }
}
