// Node-style globals that NW.js pages expect next to require().
(function () {
  window.global = window;
  if (window.process && window.process.mainModule) {
    var f = window.process.mainModule.filename;
    window.__filename = f;
    window.__dirname = f.substring(0, f.lastIndexOf("/"));
  }
})();
