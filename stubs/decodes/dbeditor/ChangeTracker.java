/* Stand-in for OpenDCS decodes.dbeditor.ChangeTracker: written from this project's callers. */
package decodes.dbeditor;

/** An editor that knows whether it holds unsaved changes, and can save them. */
public interface ChangeTracker
{
	boolean hasChanged();

	/** @return true if saved (or nothing to save). */
	boolean saveChanges();
}
