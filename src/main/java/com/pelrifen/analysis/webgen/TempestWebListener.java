/*
 * Tomcat lifecycle listener that only logs. It prints every event's type and data, plus an extra
 * line before the component starts and after it stops. appPath is a plain property that is logged
 * when it is set.
 */
package com.pelrifen.analysis.webgen;

import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;

public class TempestWebListener implements LifecycleListener {

    private String appPath;

    public TempestWebListener() {
        System.out.println("TempestWebListener created.");
    }

    /**
     * Events other than before-start and after-stop get only the first log line.
     */
    public void lifecycleEvent(LifecycleEvent event) {

        String type = event.getType();
        System.out.println("LifecycleEvent: type=" + type + ", data="
                + event.getData());
        if (type.equals(Lifecycle.BEFORE_START_EVENT)) {
            System.out.println("TempestWeb is about to start!");
        } else if (type.equals(Lifecycle.AFTER_STOP_EVENT)) {
            System.out.println("TempestWeb has stopped!");

        }

    }

    /**
     * @param appPath the appPath to set
     */
    public void setAppPath(String appPath) {
        this.appPath = appPath;
        System.out.println("AppPath set to '" + appPath + "'");
    }

    /**
     * @return the appPath
     */
    public String getAppPath() {
        return appPath;
    }
}
