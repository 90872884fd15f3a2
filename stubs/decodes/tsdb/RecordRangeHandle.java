/* Stand-in for OpenDCS decodes.tsdb.RecordRangeHandle: written from this project's callers. */
package decodes.tsdb;

import java.util.ArrayList;

/** The computation tasklist record numbers read for one application, to delete once done. */
public class RecordRangeHandle
{
	private int appId;
	private ArrayList<Integer> recNums = new ArrayList<Integer>();

	public RecordRangeHandle(int appId)
	{
		this.appId = appId;
	}

	public int getAppId()
	{
		return appId;
	}

	public void addRecNum(int recNum)
	{
		recNums.add(recNum);
	}

	public ArrayList<Integer> getRecNums()
	{
		return recNums;
	}
}
