package cyou.joiplay.joiplay.models;

import json.JsonParser;

import app.config.GlobalStore;

import cyou.joiplay.joiplay.JoiPlay;

import java.io.File;

import kotlin.io.j_2;
import kotlin.text.c_2;

public final class IntroLoader {
    public static final IntroLoader INSTANCE = new IntroLoader();

    private IntroLoader() {
    }

    public final Intro load() {
        Intro intro;
        JoiPlay.Companion.getClass();
        String absolutePath = GlobalStore.getConfigurationDir().getAbsolutePath();
        Intro.Companion companion = Intro.Companion;
        // The relative path is appended directly, so it must carry its own leading separator.
        File file = new File(absolutePath + IntroKt.getRelativePath(companion));
        // There is no try here: read or decode errors propagate to the caller, and a missing file
        // gives Intro(false).
        if (file.exists()) {
            JsonParser jsonParser = JsonParser.INSTANCE;
            String content = j_2.O(file, c_2.a);
            intro = (Intro) jsonParser.decode(content, companion.serializer());
        } else {
            intro = new Intro(false);
        }
        return intro;
    }
}
