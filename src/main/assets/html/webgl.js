// A canvas that cannot give the WebGL context a game asks for falls back to the older ones.
(function () {
  var get = HTMLCanvasElement.prototype.getContext;
  var order = ["webgl2", "webgl", "experimental-webgl"];
  HTMLCanvasElement.prototype.getContext = function (type, attrs) {
    var ctx = get.call(this, type, attrs);
    var i = order.indexOf(type);
    while (!ctx && i >= 0 && i < order.length - 1) {
      i++;
      ctx = get.call(this, order[i], attrs);
    }
    return ctx;
  };
})();
