/*
 * Stand-in for the Google Maps JavaScript API v2 (long withdrawn, and no outside address is
 * reached here): written from this project's caller, the showMap() script that GoogleMapElement
 * writes. Pages with a <googlemap> load it through <include htmlHeader="true">gmap-head.html</include>
 * before the element. It draws no tiles: the map div gets a plain background with each marker
 * placed by a Mercator projection around the centre and zoom, and a click on a marker shows its
 * HTML in a box. Marker images of the gmaps-samples colours are taken from images/.
 */
function GBrowserIsCompatible() { return !!document.getElementById; }

function GLatLng(lat, lng) { this.latValue = lat; this.lngValue = lng; }
GLatLng.prototype.lat = function() { return this.latValue; };
GLatLng.prototype.lng = function() { return this.lngValue; };

function GSize(w, h) { this.width = w; this.height = h; }
function GPoint(x, y) { this.x = x; this.y = y; }
function GSmallMapControl() { }
function GMapTypeControl() { }

function GIcon(copy)
{
	var names = ["image", "shadow", "iconSize", "shadowSize", "iconAnchor", "infoWindowAnchor", "infoShadowAnchor"];
	for (var i = 0; copy && i < names.length; i++)
		this[names[i]] = copy[names[i]];
}

var GEvent = {
	addListener: function(obj, type, fn)
	{
		obj.listeners = obj.listeners || {};
		(obj.listeners[type] = obj.listeners[type] || []).push(fn);
	},
	trigger: function(obj, type)
	{
		var l = obj.listeners && obj.listeners[type];
		for (var i = 0; l && i < l.length; i++)
			l[i].call(obj);
	}
};

function GMarker(point, options)
{
	this.point = point;
	this.icon = (options && options.icon) || new GIcon();
	this.map = null;
}
GMarker.prototype.openInfoWindowHtml = function(html)
{
	if (this.map)
		this.map.showInfo(this, html);
};

function GMap2(div)
{
	this.div = div;
	this.center = new GLatLng(0, 0);
	this.zoom = 1;
	this.markers = [];
	div.style.position = "relative";
	div.style.overflow = "hidden";
	div.style.backgroundColor = "#d6e8f5";
	var note = document.createElement("div");
	note.style.cssText = "position:absolute;left:4px;bottom:2px;font-size:11px;color:#555555";
	note.appendChild(document.createTextNode("Offline map: station markers only"));
	div.appendChild(note);
	this.info = document.createElement("div");
	this.info.style.cssText = "position:absolute;display:none;z-index:1000;background:#ffffff;"
		+ "border:1px solid #555555;padding:6px;font-size:12px;max-width:260px";
	div.appendChild(this.info);
}
GMap2.prototype.setCenter = function(latLng, zoom)
{
	this.center = latLng;
	if (zoom != null)
		this.zoom = zoom;
	for (var i = 0; i < this.markers.length; i++)
		this.place(this.markers[i]);
};
GMap2.prototype.addControl = function(control) { };
GMap2.prototype.getSize = function() { return new GSize(this.div.clientWidth, this.div.clientHeight); };
GMap2.prototype.fromLatLngToContainerPixel = function(latLng)
{
	function mercY(lat) { var r = lat * Math.PI / 180; return Math.log(Math.tan(Math.PI / 4 + r / 2)) * 180 / Math.PI; }
	var pxPerDeg = 256 * Math.pow(2, this.zoom) / 360;
	var size = this.getSize();
	return new GPoint(Math.round(size.width / 2 + (latLng.lng() - this.center.lng()) * pxPerDeg),
		Math.round(size.height / 2 - (mercY(latLng.lat()) - mercY(this.center.lat())) * pxPerDeg));
};
GMap2.prototype.place = function(marker)
{
	var p = this.fromLatLngToContainerPixel(marker.point);
	var icon = marker.icon;
	var ax = icon.iconAnchor ? icon.iconAnchor.x : 0, ay = icon.iconAnchor ? icon.iconAnchor.y : 0;
	marker.img.style.left = (p.x - ax) + "px";
	marker.img.style.top = (p.y - ay) + "px";
};
GMap2.prototype.addOverlay = function(marker)
{
	var img = document.createElement("img");
	var src = String(marker.icon.image || "");
	var m = /\/(green|orange|red)\//.exec(src);
	img.src = m ? "images/" + m[1] + ".png" : src;
	if (marker.icon.iconSize)
	{
		img.width = marker.icon.iconSize.width;
		img.height = marker.icon.iconSize.height;
	}
	img.style.position = "absolute";
	img.style.cursor = "pointer";
	img.style.zIndex = 10;
	marker.img = img;
	marker.map = this;
	img.onclick = function() { GEvent.trigger(marker, "click"); };
	this.div.appendChild(img);
	this.markers.push(marker);
	this.place(marker);
};
GMap2.prototype.showInfo = function(marker, html)
{
	var map = this;
	this.info.innerHTML = "<div style=\"text-align:right;cursor:pointer\">[x]</div>" + html;
	this.info.firstChild.onclick = function() { map.info.style.display = "none"; };
	this.info.style.left = marker.img.style.left;
	this.info.style.top = (parseInt(marker.img.style.top, 10) + 20) + "px";
	this.info.style.display = "block";
};
