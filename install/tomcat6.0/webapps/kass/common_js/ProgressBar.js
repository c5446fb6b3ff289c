/*
 * The pages' progress bar (needs Global.js first): $(div).ProgressBar_Set(percent) shows the div as a bar filled to
 * percent (0 to 100) with the number on it.
 */
(function($) {
	$.fn.ProgressBar_Set = function(percent) {
		percent = Math.max(0, Math.min(100, parseInt(percent) || 0));
		if (this.find(".ProgressBar_Done").length == 0) {
			this.html("<div style='position:relative;height:18px;border:1px solid #999'><div class='ProgressBar_Done' style='height:100%;background:#8cb8e8'></div>"
					+ "<div class='ProgressBar_Text' style='position:absolute;top:0;width:100%;text-align:center;line-height:18px'></div></div>");
		}
		this.find(".ProgressBar_Done").css("width", percent + "%");
		this.find(".ProgressBar_Text").text(percent + "%");
		return this;
	};
})(jQuery);
