// Put into every web view's content. fhwebviewonpush(text) is how a push message reaches a web view
// with pushmonitor: the content gets it as the DOM event "pushmonitor", the text in e.data.
if (!window.fhwebviewonpush) {
	window.fhwebviewonpush = function (text) {
		var e = document.createEvent('HTMLEvents');
		e.initEvent('pushmonitor', false, true);
		e.data = text;
		document.dispatchEvent(e);
	};
}
