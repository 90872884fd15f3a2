/* Stand-in for OpenDCS decodes.tsdb.VarFlags: written from this project's callers. The Android code
 * (com.alnenex.common.DataFlag) only extends it and uses none of its members. */
package decodes.tsdb;

public class VarFlags {
    public VarFlags() {
    }
}
