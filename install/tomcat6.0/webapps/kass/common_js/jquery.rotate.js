/*
 * Turning an element, such as the image viewer's image (needs Global.js first): $(img).rotateRight(deg) and
 * rotateLeft(deg) turn it by deg degrees from where it stands (a CSS transform).
 */
(function($) {
	function rotate(elements, deg) {
		return elements.each(function() {
			var angle = ((($(this).data("rotate") || 0) + deg) % 360 + 360) % 360;
			$(this).data("rotate", angle).css("transform", "rotate(" + angle + "deg)");
		});
	}
	$.fn.rotateRight = function(deg) {
		return rotate(this, deg);
	};
	$.fn.rotateLeft = function(deg) {
		return rotate(this, -deg);
	};
})(jQuery);
