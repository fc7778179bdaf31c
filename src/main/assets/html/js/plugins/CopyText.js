//=============================================================================
// CopyText.js
//=============================================================================
/*:
 * @plugindesc Copy texts from windows
 * @help Injected by the app when text copying is on: each message shown is copied to the
 * clipboard.
 */
(function () {
  var start = Window_Message.prototype.startMessage;
  Window_Message.prototype.startMessage = function () {
    var text = $gameMessage.allText();
    try { navigator.clipboard.writeText(text); } catch (e) { }
    start.call(this);
  };
})();
