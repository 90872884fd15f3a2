/* Stand-in for OpenDCS decodes.comp.ComputationProcessor: written from this project's callers.
   The project only declares a field of this type and never sets or calls it, so it has no members. */
package decodes.comp;

/** The DECODES computation processor that runs after decoding (not run by this project). */
public class ComputationProcessor
{
}
