// The web content's side of the bridge to the page script: Bridge.callRetStr calls a page-script
// function through NativeBridge and returns its answer; the page script's webview.bridgeNotify(json)
// reaches Bridge.bridgeNotify, which hands the notice to the listeners.
if (!window.Bridge) {
	window.Bridge = {
		callId: 0,
		listeners: [],
		callRetStr: function (fn) {
			var a = [];
			for (var i = 1; i < 8; i++) {
				a.push(arguments[i] == null ? null : String(arguments[i]));
			}
			return NativeBridge.callRetStr(fn, ++Bridge.callId, a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
		},
		bridgeNotify: function (json) {
			for (var i = 0; i < Bridge.listeners.length; i++) {
				Bridge.listeners[i](json);
			}
		}
	};
}
