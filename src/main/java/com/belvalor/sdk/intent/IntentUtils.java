/*
 * Parses a fixed JSON document, held as a string constant, into a GameIntentData tree with Gson.
 * Each call to parseJsonToIntentData builds a new Gson and a new object graph, so two callers
 * never share a result. The document carries a game record, three post-load script names, and the
 * app and gamepad settings sections.
 */
package com.belvalor.sdk.intent;

import com.google.gson.Gson;

public class IntentUtils {

    /**
     * Only the app and gamepad sections appear under settings, so the renpy, html, rpg, essentials
     * and ruffle fields of Settings stay null. The gamepad object holds six key codes:
     * GamepadSettings maps only x and y, and Gson ignores the rest.
     */
    private static final String JSON_DATA = "{\n" +
            "  \"game\": {\n" +
            "    \"title\": \"e8fd373378db\",\n" +
            "    \"id\": \"e8fd373378db\",\n" +
            "    \"folder\": \"/storage/emulated/0/JoiPlay/games/e8fd373378db\",\n" +
            "    \"execFile\": \"Game.exe\",\n" +
            "    \"icon\": \"/storage/emulated/0/JoiPlay/games/e8fd373378db/www/icon/icon.png\",\n" +
            "    \"type\": \"rpgmmv\",\n" +
            "    \"date\": 1749522281042,\n" +
            "    \"playCount\": 4\n" +
            "  },\n" +
            "  \"postloadScripts\": [\"pokefix.rb\", \"inoritilemapfix.rb\", \"disableautotiles.rb\"],\n" +
            "  \"settings\": {\n" +
            "    \"app\": {\n" +
            "      \"cheats\": {\"int\": null, \"string\": null, \"boolean\": true},\n" +
            "      \"defFolder\": {\"int\": null, \"string\": \"/storage/emulated/0\", \"boolean\": null},\n" +
            "      \"followsystemtheme\": {\"int\": null, \"string\": null, \"boolean\": false},\n" +
            "      \"language\": {\"int\": null, \"string\": \"en\", \"boolean\": null},\n" +
            "      \"scopedstorage\": {\"int\": null, \"string\": null, \"boolean\": false},\n" +
            "      \"lockscreen\": {\"int\": null, \"string\": null, \"boolean\": false},\n" +
            "      \"experimental\": {\"int\": null, \"string\": null, \"boolean\": false},\n" +
            "      \"contentFilter\": {\"int\": null, \"string\": null, \"boolean\": false},\n" +
            "      \"layoutMode\": {\"int\": null, \"string\": \"GridSmall\", \"boolean\": null},\n" +
            "      \"hideNotifications\": {\"int\": null, \"string\": null, \"boolean\": true}\n" +
            "    },\n" +
            "    \"gamepad\": {\n" +
            "      \"xKeyCode\": 54,\n" +
            "      \"yKeyCode\": 113,\n" +
            "      \"zKeyCode\": 45,\n" +
            "      \"aKeyCode\": 52,\n" +
            "      \"bKeyCode\": 59,\n" +
            "      \"cKeyCode\": 46\n" +
            "    }\n" +
            "  }\n" +
            "}";

    /**
     * Gson fills fields by reflection, so the model classes need no setters. A malformed JSON
     * string, or a value whose JSON type does not fit its field, makes fromJson throw
     * JsonSyntaxException.
     */
    public static GameIntentData parseJsonToIntentData() {
        Gson gson = new Gson();
        return gson.fromJson(JSON_DATA, GameIntentData.class);
    }
}
