//=============================================================================
// JoiMZ.js
//=============================================================================
/*:
 * @target MZ
 * @plugindesc Replace StorageManager functions with JoiPlayer functions
 * @help Injected by the app first in plugins.js: saves go through the app's NWJSApi
 * into the game's save folder instead of the WebView's local storage.
 */
(function () {
  if (typeof NWJSApi === "undefined") return;
  StorageManager.isLocalMode = function () { return true; };
  StorageManager.fileDirectoryPath = function () {
    return NWJSApi.getRootPath() + "/save/";
  };
})();
