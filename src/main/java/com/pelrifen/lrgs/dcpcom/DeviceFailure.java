/*
 * Checked DcpComException that Device methods declare for failed device operations.
 */
package com.pelrifen.lrgs.dcpcom;

public class DeviceFailure extends DcpComException {
    private static final long serialVersionUID = 1L;
    public DeviceFailure(String reason) {
        super(reason);
    }
}
