/*
 * Makes two alarmed series with only one of them in a time-series group, then hands the web alarm
 * bean a UserContext naming that group and UTC. It checks the listing the bean builds and the
 * detail it fills for the one alarm left.
 */
package com.pelrifen.analysis.alarms;

import static com.pelrifen.analysis.alarms.AlarmTestData.makeSeries;
import static com.pelrifen.analysis.alarms.AlarmTestData.severity;
import static org.junit.Assert.assertEquals;

import com.pelrifen.TestDb;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsdbTestData;
import com.pelrifen.analysis.web.UserContext;

import java.util.Date;

import org.junit.Test;

/** The web's alarm bean on a TempestTsdb connected as the web connects it. */
public class AlarmsAssertionGuiTest
{
	private final String u = Long.toString(System.nanoTime(), 36);

	/** Lists the current alarms of the session's group only, with their values and colour. */
	@Test
	public void listsAlarmsOfTheGroup()
		throws Exception
	{
		TempestTsdb tsdb = TsdbTestData.open("TempestWeb");
		int in = makeSeries(tsdb, "IN" + u, "In group", "in group", "Stage").getDataId();
		int out = makeSeries(tsdb, "OUT" + u, "Out of group", "out of group", "Stage").getDataId();
		int sev = severity(tsdb, "web-" + u).getSeverityId();
		// Only the IN series joins the group, so the OUT alarm, with the same severity and time,
		// must be filtered out, leaving one row.
		TestDb.exec("INSERT INTO tsdb_group(group_name) VALUES('web-" + u + "')",
			"INSERT INTO tsdb_group_member_ts SELECT group_id, " + in + " FROM tsdb_group WHERE group_name = 'web-" + u + "'",
			"INSERT INTO tsdb_alarm_assertion VALUES (" + in + ", 1, " + sev + ", 32, 'Stage high', "
			+ "'2030-01-02 03:04:00', 'watching'), (" + out + ", 1, " + sev + ", 32, 'Stage high', '2030-01-02 03:04:00', NULL)");
		UserContext ctx = new UserContext();
		ctx.setTsdb(tsdb);
		ctx.setProperty("group", "web-" + u);
		ctx.setProperty("timezone", "UTC");

		AlarmsAssertionGui bean = new AlarmsAssertionGui();
		bean.init(ctx);
		bean.refreshAlarms(new Date(), new Date(), false);
		assertEquals(1, bean.getRowCount());
		assertEquals("" + in, bean.getvalue(AlarmsAssertionGui.DATA_ID, 0));
		assertEquals("IN" + u, bean.getvalue(AlarmsAssertionGui.SITE, 0));
		// The assert time is shown in the context's UTC zone as day, month abbreviation, two-digit
		// year and hours:minutes.
		assertEquals("02Jan30 03:04", bean.getvalue(AlarmsAssertionGui.ASSERT_TIME, 0));
		AlarmAssertion aa = bean.getVect().get(0);
		assertEquals("web-" + u, bean.getValue(aa, AlarmsAssertionGui.SEVERITY));
		assertEquals("VRH", bean.getValue(aa, AlarmsAssertionGui.FLAGS));
		assertEquals("red", bean.getSevColor(aa));
		// The second argument matches the 1 stored in the row's second column; the detail then
		// holds the series name, the 'watching' comment and not dismissed.
		bean.fillAlarmValues(in, 1);
		assertEquals("Stage|watching|false", bean.getTsNameStr() + "|" + bean.getCommentStr() + "|" + bean.getDismissedStr());
		tsdb.closeConnection();
	}
}
