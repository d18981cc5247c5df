// The query holds appid, title, apppath (the site's folder), apiproxy, appserver, apilevel, urlscheme and <kind>_id.
function param(name) {
	var match = new RegExp("[?&]" + name + "=([^&]*)").exec(location.search);
	return match ? decodeURIComponent(match[1]) : "";
}

// The item of that id in the site's data: appdata.json (zip form) or app.json (JSON form). The app's web views
// let file pages read files, but reach no other origin.
function find(list, id) {
	var files = ["appdata.json", "app.json"];
	for (var i = 0; i < files.length; i++) {
		try {
			var request = new XMLHttpRequest();
			request.open("GET", "file://" + param("apppath") + files[i], false);
			request.send();
			var items = JSON.parse(request.responseText)[list] || [];
			for (var j = 0; j < items.length; j++)
				if (items[j].id == id)
					return items[j];
		} catch (e) {
		}
	}
	return {};
}

// The app calls it with the text it was given.
function setDescription(text) {
	document.getElementById("description").textContent = text;
}

// Shows the item of that id in the list (its name or title, and its description) and returns it.
function show(list, idName) {
	var item = find(list, param(idName));
	document.getElementById("name").textContent = item.name || item.title || param("title");
	setDescription(item.description || "");
	return item;
}
