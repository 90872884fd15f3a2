/*
 * Browser side of the TempestWeb pages (loaded by every page, see website.xml <js>).
 *
 * The page elements write controls whose names differ from the parameters the servlet reads:
 *   selgrp:TYPE selects (SelectGroupElement)        -> group:TYPE, and group (the deepest choice)
 *   siteId checkboxes (SelectSiteElement)             -> siteIds, a comma list
 *   dataId checkboxes (SelectTsElement)               -> dataIds, a comma list
 *   timeRangeSelect "start__end" (SelectTimeElement)  -> timestart, timeend
 *   cal_start / cal_end (SelectTimeElement calendar)  -> timestart, timeend
 * gotoPage builds the request from them. Any other named control is sent as it is, and a
 * parameter of the current request that no control on this page sets is carried on.
 */

/** Event.add(target, type, fn): target is an element, window, or an element id. */
Event.add = function(target, type, fn)
{
	var el = (typeof target == "string") ? document.getElementById(target) : target;
	if (!el)
		return false;
	if (el.addEventListener)
		el.addEventListener(type, fn, false);
	else if (el.attachEvent)
		el.attachEvent("on" + type, function() { return fn.call(el, window.event); });
	return true;
};

/* Choices now shown in each group select, by group type. */
var twLevels = {};
/* Group named by the page (setgroup, refinegroup) through setGroupByValue. */
var twWantedGroup = null;
/* Set once the selects are first filled; until then selections come from the request. */
var twLoaded = false;

/** Parameters of the current request, name -> value. */
function twRequestParams()
{
	var ret = {};
	var q = window.location.search;
	if (q.length > 1)
	{
		var parts = q.substring(1).split("&");
		for (var i = 0; i < parts.length; i++)
		{
			if (parts[i].length == 0)
				continue;
			var eq = parts[i].indexOf("=");
			var n = eq < 0 ? parts[i] : parts[i].substring(0, eq);
			var v = eq < 0 ? "" : parts[i].substring(eq + 1);
			try
			{
				ret[decodeURIComponent(n.replace(/\+/g, " "))] = decodeURIComponent(v.replace(/\+/g, " "));
			}
			catch (e) { }
		}
	}
	return ret;
}

function twHtml(s)
{
	return String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;")
		.replace(/"/g, "&quot;");
}

/** Set of the items of a comma list. */
function twListSet(s)
{
	var ret = {};
	if (s)
	{
		var a = s.split(",");
		for (var i = 0; i < a.length; i++)
			ret[a[i]] = true;
	}
	return ret;
}

function twIndexOfName(choices, name)
{
	if (name == null)
		return -1;
	for (var i = 0; i < choices.length; i++)
		if (choices[i].nm != null && choices[i].nm.toLowerCase() == name.toLowerCase())
			return i;
	return -1;
}

/** Index of the choice that is the named group or holds it in a cascaded level, or -1. */
function twIndexHolding(choices, name)
{
	if (name == null)
		return -1;
	for (var i = 0; i < choices.length; i++)
	{
		var c = choices[i];
		if (c.nm != null && c.nm.toLowerCase() == name.toLowerCase())
			return i;
		if (c.members && c.memberTyp != "ts" && c.memberTyp != "site" && twIndexHolding(c.members, name) >= 0)
			return i;
	}
	return -1;
}

/** Fills the select of a group type with its choices and selects one, then cascades. */
function twFillGroupSelect(type, choices, defIdx)
{
	twLevels[type] = choices;
	var sel = document.getElementById("selgrp:" + type);
	if (!sel)
		return;
	sel.options.length = 0;
	for (var i = 0; i < choices.length; i++)
	{
		var opt = new Option(choices[i].nm, choices[i].nm);
		if (choices[i].dsc)
			opt.title = choices[i].dsc;
		sel.options[sel.options.length] = opt;
	}
	if (choices.length == 0)
		return;
	var idx = twIndexHolding(choices, twWantedGroup);
	if (idx < 0 && !twLoaded)
		idx = twIndexOfName(choices, twRequestParams()["group:" + type]);
	if (idx < 0)
		idx = (defIdx >= 0 && defIdx < choices.length) ? defIdx : 0;
	sel.selectedIndex = idx;
	selectGroup(type);
}

/** Writes a checkbox list of members into a div (the sitelist or tslist of the page). */
function twFillChecks(divId, ctrlName, members, key, param)
{
	var div = document.getElementById(divId);
	if (!div)
		return;
	var chosen = twLoaded ? {} : twListSet(twRequestParams()[param]);
	var html = "";
	for (var i = 0; i < members.length; i++)
	{
		var v = String(members[i][key]);
		html += "<input type=\"checkbox\" name=\"" + ctrlName + "\" value=\"" + twHtml(v) + "\""
			+ (chosen[v] ? " checked" : "") + "/>" + twHtml(members[i].nm) + "<br/>\n";
	}
	div.innerHTML = html;
}

/** Called when the select of a group type changes: records the choice and fills the next level. */
function selectGroup(type)
{
	var sel = document.getElementById("selgrp:" + type);
	var choices = twLevels[type];
	if (!sel || !choices || sel.selectedIndex < 0 || sel.selectedIndex >= choices.length)
		return;
	var c = choices[sel.selectedIndex];
	var hidden = document.getElementById("group:" + type);
	if (hidden)
		hidden.value = c.nm;
	var grp = document.getElementById("group");
	if (grp)
		grp.value = c.nm;
	if (!c.members)
		return;
	if (c.memberTyp == "ts")
		twFillChecks("tslist", "dataId", c.members, "tid", "dataIds");
	else if (c.memberTyp == "site")
		twFillChecks("sitelist", "siteId", c.members, "sid", "siteIds");
	else
		twFillGroupSelect(c.memberTyp, c.members, c.mdefidx);
}

/** Body onload of a page with group selects: fills the top select from groupTopChoices. */
function selectTopGroup()
{
	if (typeof groupTopChoices != "undefined" && typeof groupTopType != "undefined")
		twFillGroupSelect(groupTopType, groupTopChoices,
			typeof groupTopDefIdx != "undefined" ? groupTopDefIdx : 0);
	twLoaded = true;
}

/** The page set the group (setgroup, refinegroup): show it in the selects where it is a choice. */
function setGroupByValue(name)
{
	twWantedGroup = name;
	var grp = document.getElementById("group");
	if (grp)
		grp.value = name;
	for (var type in twLevels)
	{
		var idx = twIndexOfName(twLevels[type], name);
		var sel = document.getElementById("selgrp:" + type);
		if (idx >= 0 && sel)
		{
			sel.selectedIndex = idx;
			selectGroup(type);
		}
	}
}

function twRadioValue(name)
{
	var r = document.getElementsByName(name);
	for (var i = 0; i < r.length; i++)
		if (r[i].checked)
			return r[i].value;
	return null;
}

function twEnable(ids, on)
{
	for (var i = 0; i < ids.length; i++)
	{
		var el = document.getElementById(ids[i]);
		if (el)
			el.disabled = !on;
	}
}

/** Radio buttons of SelectTimeElement: pre-defined range or calendar. */
function timeRadioPress()
{
	var cal = twRadioValue("timeRadio") == "calendar";
	twEnable(["cal_start", "cal_start_trig", "cal_end", "cal_end_trig"], cal);
	twEnable(["timeRangeSelect"], !cal);
}

function twCheckedList(ctrlName)
{
	var boxes = document.getElementsByName(ctrlName);
	var ids = [];
	for (var i = 0; i < boxes.length; i++)
		if (boxes[i].checked)
			ids.push(boxes[i].value);
	return ids.join(",");
}

/* Controls that gotoPage turns into other parameters, or that carry nothing. */
var twNotSent = { siteId: 1, dataId: 1, cal_start: 1, cal_end: 1, cal_start_trig: 1, cal_end_trig: 1,
	timeRangeSelect: 1, timeRadio: 1, starttime: 1, endtime: 1, ts: 1, group: 1 };

/** Goes to a page with the selections of this one as the parameters the servlet reads. */
function gotoPage(page)
{
	var out = [];
	var set = {};
	function put(n, v)
	{
		set[n] = true;
		if (v != null && String(v).length > 0)
			out.push(encodeURIComponent(n) + "=" + encodeURIComponent(v));
	}

	// Groups: every group select as group:TYPE; the deepest choice (or the page's) as group.
	var hasSelect = false;
	for (var type in twLevels)
	{
		var sel = document.getElementById("selgrp:" + type);
		if (sel)
		{
			hasSelect = true;
			put("group:" + type, sel.selectedIndex >= 0 ? sel.options[sel.selectedIndex].value : "");
		}
	}
	var grp = document.getElementById("group");
	if (hasSelect || (grp && grp.value.length > 0))
		put("group", grp ? grp.value : "");

	// Checked sites and time series as comma lists.
	if (document.getElementsByName("siteId").length > 0 || document.getElementById("sitelist"))
		put("siteIds", twCheckedList("siteId"));
	if (document.getElementsByName("dataId").length > 0 || document.getElementById("tslist"))
		put("dataIds", twCheckedList("dataId"));

	// Time: the calendar fields when chosen, else the pre-defined range "start__end".
	var rangeSel = document.getElementById("timeRangeSelect");
	var calStart = document.getElementById("cal_start");
	var calEnd = document.getElementById("cal_end");
	if (rangeSel || calStart)
	{
		var start = "", end = "";
		if (calStart && !calStart.disabled)
		{
			start = calStart.value;
			end = calEnd ? calEnd.value : "";
		}
		else if (rangeSel && rangeSel.selectedIndex >= 0)
		{
			var se = rangeSel.options[rangeSel.selectedIndex].value.split("__");
			start = se[0] == "null" ? "" : se[0];
			end = (se.length < 2 || se[1] == "null") ? "" : se[1];
		}
		put("timestart", start);
		put("timeend", end);
	}

	// Other named controls of the form, as they are.
	var form = document.forms["twform"];
	if (form)
	{
		for (var i = 0; i < form.elements.length; i++)
		{
			var el = form.elements[i];
			if (!el.name || twNotSent[el.name] || el.name.indexOf("selgrp") == 0 || el.disabled)
				continue;
			if ((el.type == "checkbox" || el.type == "radio") && !el.checked)
				continue;
			if (el.type == "button" || el.type == "submit")
				continue;
			put(el.name, el.value);
		}
	}

	// Parameters of this request that no control here sets.
	var cur = twRequestParams();
	for (var n in cur)
		if (!set[n])
			put(n, cur[n]);

	window.location.href = page + (out.length > 0 ? "?" + out.join("&") : "");
}

/** Page load: shows the request's choices in the server-filled lists and the time controls. */
function twInit()
{
	var cur = twRequestParams();
	var lists = [["siteId", "siteIds"], ["dataId", "dataIds"]];
	for (var l = 0; l < lists.length; l++)
	{
		var chosen = twListSet(cur[lists[l][1]]);
		var boxes = document.getElementsByName(lists[l][0]);
		for (var i = 0; i < boxes.length; i++)
			if (chosen[boxes[i].value])
				boxes[i].checked = true;
	}

	// Other text fields of the page keep the value they were sent with.
	var form = document.forms["twform"];
	for (var f = 0; form && f < form.elements.length; f++)
	{
		var el = form.elements[f];
		if (el.type == "text" && el.name && !twNotSent[el.name] && el.value.length == 0 && cur[el.name])
			el.value = cur[el.name];
	}

	var rangeSel = document.getElementById("timeRangeSelect");
	var calStart = document.getElementById("cal_start");
	if (cur.timestart)
	{
		var found = false;
		if (rangeSel)
			for (var j = 0; j < rangeSel.options.length; j++)
				if (rangeSel.options[j].value == cur.timestart + "__" + (cur.timeend || ""))
				{
					rangeSel.selectedIndex = j;
					found = true;
				}
		if (!found && calStart)
		{
			calStart.value = cur.timestart;
			var calEnd = document.getElementById("cal_end");
			if (calEnd && cur.timeend)
				calEnd.value = cur.timeend;
			var radios = document.getElementsByName("timeRadio");
			for (var k = 0; k < radios.length; k++)
				radios[k].checked = radios[k].value == "calendar";
			timeRadioPress();
		}
	}

	// Enter in a text field goes through gotoPage too, to this same page.
	if (form)
		form.onsubmit = function()
		{
			var path = window.location.pathname;
			gotoPage(path.substring(path.lastIndexOf("/") + 1));
			return false;
		};
}

Event.add(window, "load", twInit);
