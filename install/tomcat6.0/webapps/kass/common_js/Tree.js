/*
 * The pages' tree (needs Global.js first): $(div).Tree_init() empties the div for a tree (its argument is not read);
 * Tree_addNode(id, parentId, icon, input, name, isFold, openJs, closeJs, selectJs) adds a node under the node parentId
 * (null: at the top) with an icon, the html input (null: none) and the text name; a folder (isFold) holds the nodes
 * added under it, closed until Tree_openFold(id) or a click on its +/- opens it (openJs runs) or closes it (closeJs);
 * a click on a node's name runs selectJs.
 */
(function($) {
	function run(js) {
		if (js != null && js.length > 0) jQuery.globalEval(js);
	}
	function isOpen(node) {
		return node.children("ul").css("display") != "none";
	}
	function setOpen(node, open) {
		node.children("ul").toggle(open);
		node.children(".Tree_Toggle").text(open ? "-" : "+");
		run(open ? node.data("openJs") : node.data("closeJs"));
	}
	$.fn.Tree_init = function() {
		return this.html("<ul style='list-style:none;margin:0;padding-left:4px'></ul>").data("Tree_Nodes", {});
	};
	$.fn.Tree_addNode = function(id, parentId, icon, input, name, isFold, openJs, closeJs, selectJs) {
		var nodes = this.data("Tree_Nodes"), parent = parentId == null ? null : nodes[parentId];
		var node = $("<li style='white-space:nowrap'></li>").data({ openJs: openJs, closeJs: closeJs });
		var toggle = $("<span class='Tree_Toggle' style='display:inline-block;width:14px;cursor:pointer'></span>").click(function() {
			if (node.children("ul").children().length > 0) setOpen(node, !isOpen(node));
		});
		var label = $("<span style='cursor:pointer'></span>").text(name).click(function() {
			run(selectJs);
		});
		node.append(toggle, icon ? $("<img style='vertical-align:middle'>").attr("src", icon) : "", input || "", label);
		if (isFold) node.append("<ul style='list-style:none;padding-left:16px;display:none'></ul>");
		nodes[id] = node;
		if (parent == null) {
			this.children("ul").append(node);
		} else {
			parent.children("ul").append(node);
			parent.children(".Tree_Toggle").text(isOpen(parent) ? "-" : "+");
		}
		return this;
	};
	$.fn.Tree_openFold = function(id) {
		var node = this.data("Tree_Nodes")[id];
		if (node != null) setOpen(node, true);
		return this;
	};
})(jQuery);
