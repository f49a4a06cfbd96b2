// What the web content's own script uses of the bridge: Bridge.onNotify(fn) calls fn(json) on each
// notice of the page script.
if (window.Bridge && !Bridge.onNotify) {
	Bridge.onNotify = function (fn) {
		Bridge.listeners.push(fn);
	};
}
