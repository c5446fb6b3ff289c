/*
 * The pages' shared script: jQuery as $ (common_js/jquery.min.js, which the build copies from its package),
 * KUrl (a page's URL with parameters as JspTools.getKUrl writes them), KWin (windows and messages), HashMap and
 * Ajax (a request to an ajax page, whose answer an AjaxObject writes).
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

/** A map as the pages use it: put, get (null when absent), containsKey, keys (an array), size. */
function HashMap() {
	this.map = {};
}
HashMap.prototype.put = function(key, value) {
	this.map[key] = value;
};
HashMap.prototype.get = function(key) {
	return this.containsKey(key) ? this.map[key] : null;
};
HashMap.prototype.containsKey = function(key) {
	return Object.prototype.hasOwnProperty.call(this.map, key);
};
HashMap.prototype.keys = function() {
	var keys = [];
	for (var key in this.map) if (this.containsKey(key)) keys.push(key);
	return keys;
};
HashMap.prototype.size = function() {
	return this.keys().length;
};

/**
 * Posts params ({name: value}, an array value as the name repeated) to url and waits for the answer, which the page
 * reads as request parameters: an AjaxObject's map ({"name":"value",...}) comes back as a HashMap, any other answer
 * as its text.
 */
function Ajax(url, params) {
	var text = $.trim($.ajax({ url: String(url), type: "POST", data: params, traditional: true, async: false, cache: false }).responseText);
	if (text.charAt(0) == "{") {
		try {
			var values = $.parseJSON(text), map = new HashMap();
			for (var name in values) map.put(name, values[name]);
			return map;
		} catch (e) {
		}
	}
	return text;
}

/** The page box of the image viewer: a number that is not NaN. */
Number.prototype.isNumber = function() {
	return !isNaN(this);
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
	/** a file or folder name: none of \ / : * ? " < > | */
	isNameString: function(name) {
		return !/[\\\/:*?"<>|]/.test(name);
	},
	// the selection dialogs are not in this code: nothing is selected
	GetResultOfSelectOne: function() {
		return "";
	},
	GetResultOfSelectMulti: function() {
		return [];
	}
};
