/*
 * User context held in the session that removes itself when the session is activated or
 * passivated. It drops the "TwUserCtx" attribute and calls clearTmpFiles, so the servlets build a
 * fresh context on the next request.
 */
package com.pelrifen.analysis.webgen;

import com.pelrifen.analysis.web.UserContext;

import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionEvent;

public class TwUserContext extends UserContext implements
        HttpSessionActivationListener {

    public void sessionDidActivate(HttpSessionEvent hse) {
        System.out.println("TwUserContext.sessionDidActivate");
        hse.getSession().removeAttribute("TwUserCtx");
        clearTmpFiles();
    }

    public void sessionWillPassivate(HttpSessionEvent hse) {
        System.out.println("TwUserContext.sessionWillPassivate");
        hse.getSession().removeAttribute("TwUserCtx");
        clearTmpFiles();

    }

}
