/* Stand-in for OpenDCS lrgs.common.SearchSyntaxException: written from this project's callers. */
package lrgs.common;

/** A search-criteria file holds a line that cannot be read. */
public class SearchSyntaxException extends Exception
{
	public SearchSyntaxException(String msg)
	{
		super(msg);
	}
}
