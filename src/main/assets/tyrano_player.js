// Injected before </head> of a TyranoScript game's index.html by the app's player.
// It names the player and routes the game's exit to the activity.
(function () {
  window.TyranoPlayer = { platform: "android", version: "1.0" };
  window.close = function () { try { NWJSApi.quit(); } catch (e) { } };
})();
