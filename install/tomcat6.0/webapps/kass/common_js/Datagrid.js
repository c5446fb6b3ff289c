/*
 * The pages' table (needs Global.js first): $(div).Datagrid_init() puts a table in the div, Datagrid_SetHeader names
 * its columns, rows and columns are counted from 1. $(div).Datagrid_PageBar links the pages of a list.
 */
(function($) {
	$.fn.Datagrid_init = function() {
		this.css("overflow", "auto").html("<table class='Datagrid' width='100%' border='1' cellspacing='0' cellpadding='3'"
				+ " style='border-collapse:collapse'><thead><tr style='background:#e8e8e8'></tr></thead><tbody></tbody></table>");
	};
	$.fn.Datagrid_SetHeader = function(col, title, width) {
		var tr = this.find("thead tr");
		while (tr.children().length < col) tr.append("<th></th>");
		tr.children().eq(col - 1).html(title).attr("width", width);
	};
	$.fn.Datagrid_AddRow = function() {
		var tr = $("<tr></tr>");
		for (var i = 0; i < arguments.length; i++) tr.append($("<td></td>").html(arguments[i]));
		this.find("tbody").append(tr);
	};
	$.fn.Datagrid_GetSize = function() {
		return this.find("tbody tr").length;
	};
	$.fn.Datagrid_GetRow = function(row) {
		var tr = this.find("tbody tr").eq(row - 1);
		return row > 0 && tr.length > 0 ? tr : null;
	};
	$.fn.Datagrid_GetRowNum = function(obj) {
		return $(obj).closest("tr").index() + 1;
	};
	$.fn.Datagrid_GetObj = function(row, col) {
		return this.find("tbody tr").eq(row - 1).children("td").eq(col - 1);
	};
	$.fn.Datagrid_GetData = function(row, col) {
		return this.Datagrid_GetObj(row, col).html();
	};
	$.fn.Datagrid_SetData = function(row, col, data) {
		this.Datagrid_GetObj(row, col).html(data);
	};
	$.fn.Datagrid_DeleteRow = function(row) {
		this.find("tbody tr").eq(row - 1).remove();
	};
	/** total rows, rows a page, the page shown; a page's link calls the function named fnIndex with its number */
	$.fn.Datagrid_PageBar = function(total, limit, index, fnIndex) {
		var pages = Math.max(1, Math.floor((parseInt(total) - 1) / parseInt(limit)) + 1);
		for (var i = 1; i <= pages; i++) {
			this.append(i == index ? " <b>" + i + "</b>" : " <a href='#' onclick='" + fnIndex + "(" + i + ");return false;'>" + i + "</a>");
		}
	};
})(jQuery);
