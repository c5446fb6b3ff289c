/*
 * The pages' tool-bar buttons (needs Global.js first): $(div).MenuButton_Add(id, html, js) adds a button with that id
 * that shows html and runs the script js when clicked.
 */
(function($) {
	$.fn.MenuButton_Add = function(id, html, js) {
		return this.append($("<button type='button'></button>").attr("id", id).html(html).click(function() {
			jQuery.globalEval(js);
		}));
	};
})(jQuery);
