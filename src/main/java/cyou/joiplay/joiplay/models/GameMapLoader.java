package cyou.joiplay.joiplay.models;

import kotlinx.serialization.json.Json;

import app.config.GlobalStore;

import cyou.joiplay.commons.models.Game;
import cyou.joiplay.joiplay.JoiPlay;

import java.io.File;
import java.util.LinkedHashMap;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class GameMapLoader {
    public static final GameMapLoader INSTANCE = new GameMapLoader();

    private GameMapLoader() {
    }

    public final GameMap load() {
        GameMap gameMap;
        JoiPlay.Companion.getClass();
        GameMap.Companion companion = GameMap.Companion;
        // The relative path is appended with no separator added, so it must begin with one.
        File file = new File(GlobalStore.getConfigurationDir().getAbsolutePath() + GameMapKt.getRelativePath(companion));
        try {
            if (file.exists()) {
                Json jsonParser = Json.Default;
                String content = FilesKt.readText(file, Charsets.UTF_8);
                gameMap = jsonParser.decodeFromString(companion.serializer(), content);
            } else {
                gameMap = new GameMap(new LinkedHashMap<String, Game>());
            }
            return gameMap;
        } catch (Exception e) {
            return new GameMap(new LinkedHashMap<String, Game>());
        }
    }
}
