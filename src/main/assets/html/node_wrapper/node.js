// The node wrapper: a CommonJS require() for games that ship node modules (Electron, Tyrano with
// the node option). Built-in fs/path come from the NWJSApi interface; other modules are read
// from node_modules/ through the player's request handler and run in a module scope.
(function () {
  if (window.__joiNode) return;
  window.__joiNode = true;
  var api = typeof NWJSApi !== "undefined" ? NWJSApi : null;
  var root = api ? api.getRootPath() : "";
  var cache = {};
  function load(url) {
    var x = new XMLHttpRequest();
    x.open("GET", url, false);
    x.send(null);
    return (x.status === 200 || x.status === 0) && x.responseText ? x.responseText : null;
  }
  var builtins = {
    path: {
      sep: "/",
      join: function () { return Array.prototype.slice.call(arguments).join("/").replace(/\/+/g, "/"); },
      dirname: function (p) { var i = String(p).lastIndexOf("/"); return i > 0 ? p.substring(0, i) : "."; },
      basename: function (p) { return String(p).split("/").pop(); }
    },
    fs: api ? {
      existsSync: function (p) { return api.existsSync(String(p)); },
      readFileSync: function (p) { var d = api.readFileSync(String(p)); if (d == null) throw new Error("ENOENT: " + p); return d; },
      writeFileSync: function (p, d) { if (!api.writeFileSync(String(p), String(d))) throw new Error("EACCES: " + p); },
      mkdirSync: function (p) { api.mkdirSync(String(p)); },
      unlinkSync: function (p) { api.unlinkSync(String(p)); },
      renameSync: function (a, b) { api.renameSync(String(a), String(b)); },
      readdirSync: function (p) { return JSON.parse(api.readdirSync(String(p))); }
    } : {}
  };
  window.require = function (name) {
    if (builtins[name]) return builtins[name];
    if (cache[name]) return cache[name].exports;
    var base = "node_modules/" + name;
    var src = /\.js$/.test(name) ? load(name) : (load(base + ".js") || load(base + "/index.js"));
    if (src === null) throw new Error("Cannot find module '" + name + "'");
    var module = { exports: {} };
    cache[name] = module;
    new Function("module", "exports", "require", src)(module, module.exports, window.require);
    return module.exports;
  };
  window.process = window.process || {
    platform: "android", env: {}, argv: [], versions: { node: "10.0.0" },
    mainModule: { filename: root + "/index.html" }, cwd: function () { return root; }, on: function () { }
  };
})();
