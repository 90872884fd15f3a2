/*
 * Checked exception holding a text reason; DeviceFailure extends it.
 */
package com.pelrifen.lrgs.dcpcom;

public class DcpComException extends Exception {
    private static final long serialVersionUID = 1L;
    public DcpComException(String reason) {
        super(reason);
    }
}
