package cyou.joiplay.joiplay.models;

import json.JsonParser;

import app.config.GlobalStore;

import cyou.joiplay.commons.models.Game;
import cyou.joiplay.joiplay.JoiPlay;

import java.io.File;
import java.util.LinkedHashMap;

import kotlin.io.j_2;
import kotlin.text.c_2;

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
                JsonParser jsonParser = JsonParser.INSTANCE;
                String content = j_2.O(file, c_2.a);
                gameMap = (GameMap) jsonParser.decode(content, companion.serializer());
            } else {
                gameMap = new GameMap(new LinkedHashMap<String, Game>());
            }
            return gameMap;
        } catch (Exception e) {
            return new GameMap(new LinkedHashMap<String, Game>());
        }
    }
}
