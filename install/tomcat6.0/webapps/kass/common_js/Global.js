/*
 * The pages' shared script: jQuery as $ (common_js/jquery.min.js, which the build copies from its package),
 * KUrl (a page's URL with parameters as JspTools.getKUrl writes them) and KWin (windows and messages).
 */
document.write('<script type="text/javascript" src="/kass/common_js/jquery.min.js"></script>');

/** A URL with parameters: url.put(name, value), then url.toString(), read back on the server by JspTools.getPara. */
function KUrl(url) {
	this.url = url;
	this.query = "";
}
KUrl.prototype.put = function(name, value) {
	value = value == null ? "" : String(value);
	this.query += name + "~!~" + value.replace(/'/g, "__2__4__").replace(/#/g, "__3__5__").replace(/\+/g, "__4__3__") + "~~!!~~";
};
KUrl.prototype.toString = function() {
	// URLEncoder.encode twice, as JspTools.getKUrl does
	var encode = function(s) {
		return encodeURIComponent(s).replace(/[!'()~]/g, function(c) {
			return "%" + c.charCodeAt(0).toString(16).toUpperCase();
		}).replace(/%20/g, "+");
	};
	return this.query.length == 0 ? this.url : this.url + "?" + encode(encode(this.query));
};

/** Windows: a dialog or page opens in a new window; messages are the browser's. */
var KWin = {
	Dialog_Open: function(win, url) {
		return window.open(String(url), "", "width=600,height=400,resizable=yes,scrollbars=yes");
	},
	Page_Open: function(title, url) {
		return window.open(String(url));
	},
	Dialog_Close: function(win) {
		win.close();
	},
	Page_Close: function(win) {
		win.close();
	},
	Dialog_GetParent: function(win) {
		return win.opener;
	},
	Dialog_SetSize: function(win, width, height) {
		win.resizeTo(width, height);
	},
	Dialog_GetWidth: function(win) {
		return win.outerWidth;
	},
	Alert: function(msg) {
		alert(msg);
	},
	Confirm: function(msg, fn) {
		if (confirm(msg)) fn();
	},
	// the selection dialogs are not in this code: nothing is selected
	GetResultOfSelectOne: function() {
		return "";
	},
	GetResultOfSelectMulti: function() {
		return [];
	}
};
