/* Stand-in for OpenDCS decodes.comp.TableBoundsException: written from this project's callers. */
package decodes.comp;

/** A lookup outside a table's range, where the bound may not be exceeded. */
public class TableBoundsException extends Exception
{
	public TableBoundsException(String msg)
	{
		super(msg);
	}
}
