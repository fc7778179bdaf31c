// Node-style globals next to the node wrapper's require().
(function () {
  window.global = window;
  window.module = window.module || { exports: {} };
  window.exports = window.module.exports;
  if (window.process && window.process.mainModule) {
    var f = window.process.mainModule.filename;
    window.__filename = f;
    window.__dirname = f.substring(0, f.lastIndexOf("/"));
  }
})();
