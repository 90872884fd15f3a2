/*
 * Stand-in for jscalendar 1.0's Calendar.setup (no served package has it): written from this
 * project's caller, SelectTimeElement, which loads jscalendar-1.0/calendar-setup.js and calls
 * Calendar.setup({ inputField, ifFormat, button, align, showsTime }).
 * The trigger button puts the current time, in ifFormat, into an empty input field and moves the
 * cursor there; the field is then edited by hand. The real library, when installed in this
 * folder, replaces this file.
 */
var Calendar = window.Calendar || {};

Calendar.MONTHS = ["Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"];

/** Formats a date with the %-codes the callers use: %d %b %m %Y %y %H %M %S %%. */
Calendar.format = function(d, fmt)
{
	function two(n) { return (n < 10 ? "0" : "") + n; }
	return fmt.replace(/%([dbmYyHMS%])/g, function(all, c)
	{
		switch (c)
		{
		case "d": return two(d.getDate());
		case "b": return Calendar.MONTHS[d.getMonth()];
		case "m": return two(d.getMonth() + 1);
		case "Y": return String(d.getFullYear());
		case "y": return two(d.getFullYear() % 100);
		case "H": return two(d.getHours());
		case "M": return two(d.getMinutes());
		case "S": return two(d.getSeconds());
		default: return "%";
		}
	});
};

Calendar.setup = function(p)
{
	var input = document.getElementById(p.inputField);
	var button = document.getElementById(p.button);
	if (!input || !button)
		return;
	button.onclick = function()
	{
		if (input.value.length == 0)
			input.value = Calendar.format(new Date(), p.ifFormat || "%d-%b-%Y %H:%M");
		input.focus();
		return false;
	};
};
