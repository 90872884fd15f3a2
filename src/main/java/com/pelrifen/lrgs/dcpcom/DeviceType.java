/*
 * Maps device type names to their implementing classes, which are loaded on demand through the
 * current thread's context class loader.
 */
package com.pelrifen.lrgs.dcpcom;

import ilex.util.Logger;

public enum DeviceType {

    CallOutSocket("com.pelrifen.lrgs.dcpcom.TcpCallOutSocket"),

    ComPort("com.pelrifen.lrgs.dcpcom.ComPort");

    private String classname;

    DeviceType(String classname) {
        this.classname = classname;
    }

    /**
     * Returns null, after logging a warning and printing the stack trace, when the named class
     * cannot be loaded.
     */
    public Class getExecClass() {
        try {
            return Thread.currentThread().getContextClassLoader()
                    .loadClass(classname);
        } catch (ClassNotFoundException ex) {
            Logger.instance().warning(
                    "Cannot load class for '" + classname + "': " + ex);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Matching ignores case, so "comport" yields ComPort; an unknown name or null gives null.
     */
    public static DeviceType getByName(String s) {
        for (DeviceType t : DeviceType.values()) {
            if (t.toString().equalsIgnoreCase(s)) {
                return t;
            }
        }

        return null;
    }
}
