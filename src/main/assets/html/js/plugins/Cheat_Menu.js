//=============================================================================
// Cheat_Menu.js
//=============================================================================
/*:
 * @plugindesc Cheat Menu
 * @help Injected by the app when cheats are on. Press 1 in a game to pick a cheat.
 */
(function () {
  var cheats = {
    "1": ["Gold +10000", function () { $gameParty.gainGold(10000); }],
    "2": ["Recover all", function () { $gameParty.members().forEach(function (a) { a.recoverAll(); }); }],
    "3": ["Walk through walls on/off", function () { $gamePlayer.setThrough(!$gamePlayer.isThrough()); }]
  };
  document.addEventListener("keydown", function (e) {
    if (e.keyCode !== 49 || !window.$gameParty || !window.$gamePlayer) return;
    var list = Object.keys(cheats).map(function (k) { return k + ": " + cheats[k][0]; }).join("\n");
    var choice = window.prompt("Cheat Menu\n" + list, "");
    if (cheats[choice]) cheats[choice][1]();
  });
})();
