//=============================================================================
// JoiMV.js
//=============================================================================
/*:
 * @plugindesc Replace StorageManager functions with JoiPlayer functions
 * @help Injected by the app first in plugins.js: saves go through the app's NWJSApi
 * into the game's save folder (www/save) instead of the WebView's local storage.
 */
(function () {
  if (typeof NWJSApi === "undefined") return;
  StorageManager.isLocalMode = function () { return true; };
  StorageManager.localFileDirectoryPath = function () {
    return NWJSApi.getRootPath() + "/save/";
  };
})();
