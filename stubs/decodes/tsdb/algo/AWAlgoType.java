/* Stand-in for OpenDCS decodes.tsdb.algo.AWAlgoType: written from this project's callers. */
package decodes.tsdb.algo;

/**
 * How an algorithm walks its data: one slice at a time, once per aggregate period, or once
 * per period ending at each new value.
 */
public enum AWAlgoType
{
	TIME_SLICE,
	AGGREGATING,
	RUNNING_AGGREGATE
}
