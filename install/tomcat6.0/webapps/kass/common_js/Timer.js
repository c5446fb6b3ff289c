/*
 * Timers on elements (needs Global.js first): $(obj).oneTime(ms, fn) runs fn once, ms milliseconds later, with this as
 * the element.
 */
(function($) {
	$.fn.oneTime = function(ms, fn) {
		return this.each(function() {
			var element = this;
			setTimeout(function() {
				fn.call(element);
			}, ms);
		});
	};
})(jQuery);
