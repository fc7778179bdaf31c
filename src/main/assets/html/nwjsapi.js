// Injected by the app's HTML player when a page starts. It gives an NW.js game the parts of
// NW.js it uses (require('fs'), require('path'), require('nw.gui'), process, nw), backed by the
// app's NWJSApi interface, so saves land in the game's save folder.
(function () {
  if (window.__joiNwjs || typeof NWJSApi === "undefined") return;
  window.__joiNwjs = true;
  var root = NWJSApi.getRootPath();
  var path = {
    sep: "/",
    join: function () {
      var s = Array.prototype.slice.call(arguments).join("/");
      return s.replace(/\/+/g, "/");
    },
    dirname: function (p) {
      p = String(p).replace(/\/+$/, "");
      var i = p.lastIndexOf("/");
      return i > 0 ? p.substring(0, i) : (i === 0 ? "/" : ".");
    },
    basename: function (p, ext) {
      var b = String(p).replace(/\/+$/, "").split("/").pop();
      return ext && b.endsWith(ext) ? b.substring(0, b.length - ext.length) : b;
    },
    extname: function (p) {
      var b = path.basename(p), i = b.lastIndexOf(".");
      return i > 0 ? b.substring(i) : "";
    },
    resolve: function () { return path.join.apply(null, arguments); }
  };
  function fail(p) { var e = new Error("ENOENT: no such file or directory, '" + p + "'"); e.code = "ENOENT"; throw e; }
  var fs = {
    existsSync: function (p) { return NWJSApi.existsSync(String(p)); },
    readFileSync: function (p) {
      var d = NWJSApi.readFileSync(String(p));
      if (d === null || d === undefined) fail(p);
      return d;
    },
    writeFileSync: function (p, data) {
      if (!NWJSApi.writeFileSync(String(p), String(data))) fail(p);
    },
    mkdirSync: function (p) { NWJSApi.mkdirSync(String(p)); },
    unlinkSync: function (p) { if (!NWJSApi.unlinkSync(String(p))) fail(p); },
    renameSync: function (a, b) { if (!NWJSApi.renameSync(String(a), String(b))) fail(a); },
    readdirSync: function (p) { return JSON.parse(NWJSApi.readdirSync(String(p))); },
    statSync: function (p) {
      if (!NWJSApi.existsSync(String(p))) fail(p);
      var dir = NWJSApi.isDirectory(String(p));
      return { isDirectory: function () { return dir; }, isFile: function () { return !dir; } };
    }
  };
  fs.readFile = function (p, o, cb) { cb = cb || o; try { cb(null, fs.readFileSync(p)); } catch (e) { cb(e); } };
  fs.writeFile = function (p, d, o, cb) { cb = cb || o; try { fs.writeFileSync(p, d); cb && cb(null); } catch (e) { cb && cb(e); } };
  var win = {
    close: function () { NWJSApi.quit(); },
    showDevTools: function () { },
    on: function () { },
    focus: function () { }
  };
  var nw = { App: { argv: [], quit: function () { NWJSApi.quit(); } }, Window: { get: function () { return win; } } };
  var modules = { fs: fs, path: path, "nw.gui": nw, os: { platform: function () { return "android"; } } };
  window.nw = nw;
  window.process = window.process || {
    platform: "android",
    env: {},
    argv: [],
    versions: { nw: "0.32.0", node: "10.0.0" },
    mainModule: { filename: root + "/index.html" },
    cwd: function () { return root; },
    on: function () { }
  };
  window.require = function (name) {
    if (modules[name]) return modules[name];
    throw new Error("Cannot find module '" + name + "'");
  };
  window.close = function () { NWJSApi.quit(); };
})();
