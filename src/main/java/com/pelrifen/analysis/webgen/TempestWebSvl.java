/*
 * Serves TempestWeb pages defined in XML. GET and POST both go to execute, which maps the request
 * path to a ".page" file, loads and caches that page and its chart specs through getWebPage, and
 * renders it as one HTML document. Before rendering, execute prepares the session's TwUserContext
 * with a database connection, the request parameters and the logged-in client's settings; the page
 * elements draw on that context. The site configuration from website.xml is read once and held in
 * the WebSite singleton. A finally block closes the connection once the page is written.
 */
package com.pelrifen.analysis.webgen;

import com.pelrifen.analysis.web.ChartRefElement;
import com.pelrifen.analysis.web.IncludeElement;
import com.pelrifen.analysis.web.PageElement;
import com.pelrifen.analysis.web.GalroRioClient;
import com.pelrifen.analysis.web.GalroRioLogin;
import com.pelrifen.analysis.web.TempestWebXmlIo;
import com.pelrifen.analysis.web.UserContext;
import com.pelrifen.analysis.web.WebPage;
import com.pelrifen.analysis.web.WebPageException;
import com.pelrifen.analysis.web.WebSite;
import com.pelrifen.analysis.web.WebXmlException;

import ilex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TempestWebSvl extends HttpServlet {

    /**
     * Handles the HTTP <code>GET</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        execute(request, response);        
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {        
        // POST is handled exactly like GET, so form fields arrive as request parameters either
        // way.
        execute(request, response);
    }

    /**
     * Processes requests for both HTTP <code>GET</code> and
     * <code>POST</code> methods.
     */
    private void execute(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        System.out.println("doGet starting.");

        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        //webSite variable contains data of website.xml
        WebSite webSite = getWebSite();

        /*
         getServletPath() returns part of this request's URL that 
         calls the servlet. This path starts with a "/" character
         and includes either the servlet name or a path to the servlet,
         but does not include any extra path information or a query string.
         */
        String servletPath = request.getServletPath();

        //checks for wheher empty or not
        if (servletPath == null
                || servletPath.length() == 0 || servletPath.endsWith("/")) {
            //no page named, use the site's top page
            servletPath = webSite.getTopPage();

            // The site's top page may itself be unset, in which case there is nothing to render.
            if (servletPath == null) {
                errorResponse(out, "No page specified and no default provided.");
                return;
            }
        } else {
            //keep only the part after the last slash
            int lastSlash = servletPath.lastIndexOf('/');

            // Only the last path segment names the page: "/tw/river.page" becomes "river.page".
            if (lastSlash != -1) {
                servletPath = servletPath.substring(lastSlash + 1);
            }
        }

        // The extension is optional in the URL: "status" and "status.page" both load status.page.
        if (!servletPath.endsWith(".page")) {
            servletPath = servletPath + ".page";
        }

        System.out.println("doGet calling getWebPage(" + webSite + ", "
                + servletPath + ")");

        // Null when the page is neither cached nor readable from disk.
        WebPage webPage = getWebPage(webSite, servletPath);
        if (webPage == null) {
            errorResponse(out, "No TempestWeb page named '" + servletPath + "'");
            return;
        }

        System.out.println("Trying to get session.");
        // Each request reuses the session's TwUserContext. The first request creates it with a
        // /tw/tmp temp directory; later requests clear it.
        HttpSession session = request.getSession(true);
        System.out.println("Trying to get UserContext. TempestWebSvl");
        TwUserContext userContext = (TwUserContext) session.getAttribute("TwUserCtx");
        if (userContext == null) {
            System.out.println("Creating new UserContext.");
            userContext = new TwUserContext();
            session.setAttribute("TwUserCtx", userContext);
            File twtmp = new File(this.getServletContext().getRealPath("/tw/tmp"));
            if (!twtmp.isDirectory()) {
                twtmp.mkdirs();
            }
            userContext.setTmpDir(twtmp);
        } else {
            System.out.println("Using existing UserContext.");
            userContext.clear();
        }
        userContext.setProperty("TZ", webSite.getTZ());

        // Obtained before the try, so a failure here leaves execute with no connection to close;
        // from here on, the finally below closes it.
        userContext.setTsdb(TempestDbCon.getTempestDbCon());
        try {

        System.out.println("Calling getServletContext.");
        ServletContext servletContext = getServletContext();
        String twPath = servletContext.getRealPath("/tw");
        userContext.setSitedefPath(twPath);

        System.out.println("Populating UserContext.");
        // Request parameters become context properties, so a "TZ" parameter overwrites the TZ set
        // above.
        Enumeration en = request.getParameterNames();
        while (en.hasMoreElements()) {
            String name = (String) en.nextElement();
            String value = request.getParameter(name);
            userContext.setProperty(name, value);
            System.out.println(name + ":" + value);
        }

        //Copy the logged-in client's settings into the user context
        GalroRioLogin swobj = (GalroRioLogin) session.getAttribute("login");
        // The logged-in client's settings are applied after the request parameters, so they take
        // precedence: a "group" request parameter is replaced by the client's time-series group
        // name.
        if (swobj != null) {
            GalroRioClient swclient = swobj.getSwClient();
            if (swclient != null) {
                userContext.setProperty("timezone", swclient.getTimezone());
                Enumeration props = swclient.getPropertyNames();
                while (props.hasMoreElements()) {
                    String name = (String) props.nextElement();
                    userContext.setProperty(name, swclient.getProperty(name));
                }
                //obtain group name
                userContext.setProperty("group", swclient.getTsgroup().getGroupName());
                //obtain organisation name
                userContext.setProperty("client", swclient.getOrganization_name());
            }
        }

        String doctype = webSite.getDoctype();

        if (doctype != null) {
            out.println("<!" + doctype + "/>");
        }
        out.println("<html>");

        System.out.println("Outputting header.");
        outputHtmlHeader(out, webSite, webPage, userContext);

        System.out.println("Starting body.");

        String bodyTag = "<body ";
        String pageBg = webPage.getBackground();
        // The page's background overrides the site's; with neither, the body tag has no background
        // attribute.
        if (pageBg == null) {
            pageBg = webSite.getBackground();
        }
        if (pageBg != null) {
            bodyTag = "<body background=\"" + pageBg + "\" ";
        }
        if (userContext.getContainsGroupSelect()) {
            bodyTag = bodyTag + "onload=\"selectTopGroup()\"";
        }
        bodyTag = bodyTag + ">";
        out.println(bodyTag);

        // The site's north and south HTML files, when configured, are expanded before and after
        // the page form.
        String nHtml = webSite.getNorthHtmlFile();
        if (nHtml != null) {
            IncludeElement northIncl = new IncludeElement(nHtml, false);
            northIncl.setExpand(true);
            northIncl.run(out, userContext);
        }

        // The page's elements render inside one GET form with no action, so its controls submit
        // back to the same URL and arrive as request parameters on the next request.
        out.println("<form method='get' name='twform'>");
        try {
            // A rendering failure is written into the page and logged; the closing form tag, the
            // south file and the end of the body are still written.
            webPage.run(out, userContext);
        } catch (WebPageException ex) {
            String err = "Error rendering web page: " + ex;
            out.println(err);
            System.err.println(err);
            ex.printStackTrace(System.err);
        }
        out.println("</form>");

        String sHtml = webSite.getSouthHtmlFile();
        if (sHtml != null) {
            IncludeElement southIncl = new IncludeElement(sHtml, false);
            southIncl.setExpand(true);
            southIncl.run(out, userContext);
        }

        System.out.println("Calling webPage.beforeEndOfBody");
        webPage.beforeEndOfBody(out, userContext);

        out.println("</body>");
        out.println("</html>");

        } finally {
            // Closes the connection even when rendering throws.
            TempestDbCon.discardTempestDbCon(userContext.getTsdb());
        }
        System.out.println("doGet Done.");
    }

    /**
     * Loads website.xml once and caches it as the WebSite singleton; a read failure caches an
     * empty WebSite, which later requests reuse without rereading the file.
     */
    private WebSite getWebSite() {
        WebSite webSite = WebSite.getInstance();
        if (webSite == null) {
            ServletContext servletContext = this.getServletContext();
            String twPath = servletContext.getRealPath("/tw");
            System.out.println("twPath = '" + twPath + "'");

            try {
                TempestWebXmlIo.setTwPath(twPath);
                webSite = TempestWebXmlIo.readWebSiteFile(twPath
                        + "/website.xml");
            } catch (WebXmlException ex) {
                System.out.println("Can't read website.xml: " + ex);
                webSite = new WebSite();
            }
            WebSite.setInstance(webSite);
        }
        return webSite;
    }

    private void errorResponse(PrintWriter out, String msg) {
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Tempest Web Error</title>");
        out.println("</head>");
        out.println("<body>");
        out.println("<h1>Tempest Web Error:</h1>");
        // The message can carry the page name taken from the URL, hence the escaping.
        out.println("<p>" + escapeHtml(msg) + "</p>");
        out.println("</body>");
        out.println("</html>");
    }

    // Escapes text so request-derived values can't inject markup.
    private static String escapeHtml(String s) {
        // Null passes through unchanged.
        if (s == null) {
            return null;
        }
        // "&" is replaced first so the entities added by the later replacements aren't escaped
        // again: "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private void outputHtmlHeader(PrintWriter out, WebSite webSite,
            WebPage webPage, UserContext userCtx) {
        out.println("<head>");
        String pgTitle = webPage.getTitle();
        if (pgTitle != null) {
            // The title is cut at its first colon: "Flows: daily" is shown as "Flows".
            int colonIdx = pgTitle.indexOf(':');
            if (colonIdx != -1) {
                pgTitle = pgTitle.substring(0, colonIdx);
            }
            out.println("<title>" + pgTitle + "</title>");
        } else {
            out.println("<title>" + webPage.getName() + "</title>");
        }

        String icon = webSite.getIcon();
        System.out.println("icon is ......" + icon);
        if (icon != null) {
            out.println("<link rel=\"SHORTCUT ICON\" href=\"" + icon + "\"/>");
        }

        String css = webSite.getCss();
        // Without site settings, tw-styles.css and tw-functions.js are referenced relative to the
        // page URL.
        if (css != null) {
            out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + css
                    + "\"/>");
        } else {
            out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"tw-styles.css\"/>");
        }

        if (webSite.getJs() != null) {
            out.println("<script type=\"text/javascript\" src=\""
                    + webSite.getJs() + "\"/>");
        } else {
            out.println("<script type=\"text/javascript\" src=\"tw-functions.js\">");
        }

        out.println("</script>");
        try {
            // Page-specific head content follows the site's stylesheet and script links. If it
            // fails, the error is written into the head and logged, and "</head>" is still
            // written.
            webPage.htmlHeader(out, userCtx);
        } catch (WebPageException ex) {
            String err = "Error rendering web page: " + ex;
            out.println(err);
            System.err.println(err);
            ex.printStackTrace(System.err);
        }
        out.println("</head>");
    }

    /**
     * Returns the requested page file. First it checks to see if the page is
     * already cached. If not, it reads the page from tw/&lt;pagename&gt;.
     *
     */
    private WebPage getWebPage(WebSite webSite, String twPageName) {
        // The page cache lives in the WebSite singleton, so each page file is read once per
        // WebSite instance and later edits to the file are not picked up.
        WebPage webPage = webSite.findPage(twPageName);
        if (webPage != null) {
            return webPage;
        }
        ServletContext servletContext = this.getServletContext();
                
        String twPath = servletContext.getRealPath("/tw");

        String twPageFilesDir = webSite.getPageFilesDir();
        // An optional page-files subdirectory under /tw; the chart specs below are read from the
        // same directory.
        if (twPageFilesDir != null && twPageFilesDir.length() > 0) {
            twPath = twPath + "/" + twPageFilesDir;
        }
        
        System.out.println("twPath = '" + twPath + "', twPageName='"
                + twPageName + "'");
        File webPageFile = new File(twPath, twPageName);
        try {
            webPage = TempestWebXmlIo.readWebPageFile(webPageFile.getPath());
            // The page is cached before its charts load and before init runs. A chart that can't
            // be read is only logged, and the page is still returned without it.
            webSite.addPage(twPageName, webPage);
        } catch (WebXmlException ex) {
            Logger.instance().warning(
                    "Can't read webpage '" + webPageFile.getPath() + ": " + ex);
            return null;
        }

        for (PageElement pe : webPage.getElements()) {
            if (pe instanceof ChartRefElement) {
                String csName = ((ChartRefElement) pe).getChartName();
                File dbLocFile = new File(twPath, csName);
                try {
                    webSite.addChart(csName, TempestWebXmlIo.readChartSpec(dbLocFile.getPath()));
                } catch (WebXmlException ex) {
                    Logger.instance().warning(
                            "Can't read chart '" + dbLocFile.getPath() + ": " + ex);
                }
            }
        }

        // init runs only on first load; cached pages are returned above without it.
        webPage.init();

        return webPage;
    }

    /**
     * Prints the request's paths, attributes and parameters to standard output; the cast assumes
     * every attribute value is a String.
     */
    private void dumpRequest(HttpServletRequest req) {
        System.out.println("contextPath: " + req.getContextPath());
        System.out.println("pathInfo: " + req.getPathInfo());
        System.out.println("pathTranslated: " + req.getPathTranslated());
        System.out.println("requestedSessionId: " + req.getRequestedSessionId());
        System.out.println("servletPath: " + req.getServletPath());

        Enumeration en = req.getAttributeNames();
        while (en.hasMoreElements()) {
            String name = (String) en.nextElement();
            String val = (String) req.getAttribute(name);
            System.out.println("attr: " + name + "=" + val);
        }

        en = req.getParameterNames();
        while (en.hasMoreElements()) {
            String name = (String) en.nextElement();
            String val = req.getParameter(name);
            System.out.println("param: " + name + "=" + val);
        }
    }
}
