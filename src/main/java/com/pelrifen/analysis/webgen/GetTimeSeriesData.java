/*
 * Renders an HTML page listing, for each site, the most recent value and time of each of its time
 * series. doGet sets up the session's TwUserContext and a database connection and copies the
 * request parameters into it. getSitesAndDataDescriptor then gathers either every data descriptor
 * or those of the time-series group named by the "group" property, and groups them by site through
 * addDdToSite. getMostRecentDataForSite turns one site's descriptors into table rows. These
 * methods share per-request state in instance fields, so getMostRecentDataForSite needs doGet to
 * have set userContext and out, and getSitesAndDataDescriptor to have filled the site lists first.
 */
package com.pelrifen.analysis.webgen;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.web.TempestWebXmlIo;
import com.pelrifen.analysis.web.UserContext;
import com.pelrifen.analysis.web.WebPageException;
import com.pelrifen.analysis.web.WebSite;
import com.pelrifen.analysis.web.WebXmlException;

import decodes.db.Site;
import decodes.tsdb.DbIoException;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GetTimeSeriesData extends HttpServlet {
    /**
     * Writer of the request being served; getMostRecentDataForSite writes its error markup here.
     */
    PrintWriter out;
    /**
     * Time-series group name; null means every data descriptor in the database is listed. doGet
     * resets it to null, so a value set here lasts only until the next request.
     */
    private String group = null;
    /**
     * Distinct sites in the order their first descriptor was seen; this order is the order of the
     * tables on the page.
     */
    ArrayList<Site> siteList = new ArrayList<Site>();
    /**
     * Site ids that already have a list in siteDdListHash; addDdToSite uses it as its membership
     * test.
     */
    ArrayList<Integer> siteIdList = new ArrayList<Integer>();
    HashMap<Integer, StringBuilder> siteHash = new HashMap();
    HashMap<String, Integer> siteNameHash = new HashMap<String, Integer>();
    HashMap<Integer, String> siteDataIdHash = new HashMap<Integer, String>();
    /**
     * Descriptors of each site, keyed by site id, as collected by addDdToSite.
     */
    HashMap<Integer, ArrayList<DataDescriptor>> siteDdListHash = new HashMap();
    /**
     * Context of the current request, used by getMostRecentDataForSite to fetch values.
     */
    TwUserContext userContext = null;

    /**
     * Two fixed decimals and at least one integer digit: 3.14159 gives "3.14" and 0.5 gives
     * "0.50".
     */
    DecimalFormat df = new DecimalFormat("###0.00");
    /**
     * Shared by every request; doGet sets its time zone before any row is formatted.
     */
    SimpleDateFormat psdf = new SimpleDateFormat("ddMMMyyyy HH:mm");

    /**
     * Synchronized because out, the site lists, userContext and psdf are instance fields shared by
     * all requests to this servlet; concurrent requests would otherwise mix their sites and
     * writers.
     */
    @Override
    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        WebSite webSite = getWebSite();
        HttpSession session = request.getSession(true);
        response.setContentType("text/html");
        out = response.getWriter();
        // The lists are this request's: the servlet is shared by all requests.
        group = null;
        siteList.clear();
        siteIdList.clear();
        siteDdListHash.clear();

        // The context is kept in the session under "TwUserCtx". A new one gets a temp directory
        // under /tw/tmp, which is created if missing; a reused one is cleared.
        TwUserContext userCtx = (TwUserContext) session.getAttribute("TwUserCtx");
        if (userCtx == null) {
            System.out.println("Creating new UserContext.");
            userCtx = new TwUserContext();
            session.setAttribute("TwUserCtx", userCtx);
            File twtmp = new File(this.getServletContext().getRealPath("/tw/tmp"));
            if (!twtmp.isDirectory()) {
                twtmp.mkdirs();

            }
            userCtx.setTmpDir(twtmp);
        } else {
            System.out.println("Using existing UserContext.");
            userCtx.clear();
        }
        // TZ comes from the site configuration, but the request parameters are copied afterwards,
        // so a "TZ" parameter replaces it.
        userCtx.setProperty("TZ", webSite.getTZ());
        userCtx.setTsdb(TempestDbCon.getTempestDbCon());
        userContext = userCtx;
        System.out.println("Calling getServletContext.");
        ServletContext servletContext = getServletContext();
        String twPath = servletContext.getRealPath("/tw");
        userCtx.setSitedefPath(twPath);
        System.out.println("Populating UserContext.");

        Enumeration paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String paramName = (String) paramNames.nextElement();
            String value = request.getParameter(paramName);
            userCtx.setProperty(paramName, value);
        }
        // Row times use the user's time zone when the context has one, otherwise the site's.
        psdf.setTimeZone(userCtx.getTimeZone() != null ? userCtx.getTimeZone() : webSite.getTimeZone());
        try {
            getSitesAndDataDescriptor(userCtx);
            // The latest value of each series of each site (or of the site named by "site").
            out.println("<html><head><title>Latest values</title>");
            out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"tw/tw-styles.css\"/></head><body>");
            for (Site site : siteList) {
                String name = site.getDisplayName();
                // A "site" parameter restricts the page to the site whose display name equals it
                // exactly; without the parameter, every collected site gets a table.
                if (userCtx.getProperty("site") != null && !userCtx.getProperty("site").equals(name)) {
                    continue;
                }
                out.println("<table class=\"twtable\"><caption>" + name + "</caption>");
                out.println("<tr><th>Time series</th><th>Last updated</th><th>Value</th></tr>");
                for (SiteDatahandler sdh : getMostRecentDataForSite(name)) {
                    out.println("<tr><td>" + sdh.getTSName() + "</td><td>" + sdh.getLastUpdated()
                            + "</td><td>" + sdh.getDataValue() + "</td></tr>");
                }
                out.println("</table>");
            }
            out.println("</body></html>");
        } catch (Exception ex) {
            // Any exception, including the RuntimeException wrapped by getSitesAndDataDescriptor,
            // appends the error markup after whatever was already written.
            errorResponse(out, "Error displaying page .");
        }
        // Closes the connection obtained at the start, whether the listing succeeded or failed.
        TempestDbCon.discardTempestDbCon(userCtx.getTsdb());
        System.out.println("doGet Done.");
    }

    /**
     * Fills siteList, siteIdList and siteDdListHash from the data descriptors. For example,
     * descriptors A and B at site 7 and C at site 9 give siteList [7, 9] and siteDdListHash {7:
     * [A, B], 9: [C]}. The collections are only appended to, so doGet clears them first.
     */
    public void getSitesAndDataDescriptor(UserContext uc) throws DbIoException, WebPageException {
        try {
            // A group already set on the field takes precedence over the "group" property.
            if (group == null) {
                group = uc.getProperty("group");
            }
            ArrayList<DataDescriptor> dd_dataResult = null;
            if (group == null) {
                dd_dataResult = uc.getTsdb().listDataDescriptors(true);
            } else {
                TsGroup group = uc.getGroup(this.group);
                // An unknown group leaves the lists empty, so doGet renders a page with no tables.
                if (group == null) {
                    Logger.instance().warning("no such time-series group '" + this.group + "'");
                    return;
                }
                ArrayList<TimeSeriesIdentifier> groupResult = group.getExpandedList();
                dd_dataResult = new ArrayList<DataDescriptor>();
                for (TimeSeriesIdentifier tsid : groupResult) {
                    // Expects each of the group's identifiers to be a DataDescriptor; any other
                    // type throws ClassCastException, which the catch below rethrows.
                    dd_dataResult.add((DataDescriptor) tsid);
                }
                System.out.println(" Group desc in else= " + group.getDescription() + " dds size = " + dd_dataResult.size());

            }

            //Gets formatting of last updated time.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm");
            sdf.setTimeZone(WebSite.getInstance().getTimeZone());
            if (uc.getTimeZone() != null) {
                sdf.setTimeZone(uc.getTimeZone());
            }
            DecimalFormat df = new DecimalFormat("###0.00");

            for (DataDescriptor dd : dd_dataResult) {
                if (dd == null) {
                    continue;
                }

                // Descriptors without a site are dropped.
                Site site = dd.getSite();
                if (site != null) {
                    Integer siteId = site.getId();
                    // This check must come before addDdToSite, which records the id; in the
                    // reverse order no site would ever reach siteList.
                    if (!siteIdList.contains(siteId)) {
                        siteList.add(site);
                    }
                    addDdToSite(siteId, dd);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping lets checked and unchecked failures reach doGet's catch the same way.
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the group
     */
    public String getGroup() {
        return group;
    }

    /**
     * @param group the group to set
     */
    public void setGroup(String group) {
        this.group = group;
    }   

    /**
     * The first descriptor for a site creates its list and records the id; later descriptors for
     * that site are appended to that list.
     */
    public void addDdToSite(Integer siteId, DataDescriptor dd) {
        if (siteIdList.contains(siteId)) {
            ArrayList created = siteDdListHash.get(siteId);
            created.add(dd);
        } else {
            ArrayList<DataDescriptor> newlyAdded = new ArrayList<DataDescriptor>();
            newlyAdded.add(dd);
            siteDdListHash.put(siteId, newlyAdded);
            siteIdList.add(siteId);
        }

    }

    /**
     * Builds one row per descriptor for every listed site whose display name equals siteName. The
     * loop doesn't stop at the first match, so two sites sharing a name contribute rows together.
     * A descriptor whose fetch fails yields a row with an empty time and an error text; a
     * descriptor with no value yields no row.
     */
    public ArrayList<SiteDatahandler> getMostRecentDataForSite(String siteName) {
        ArrayList<SiteDatahandler> tempold = new ArrayList<SiteDatahandler>();
        for (int i = 0; i < siteList.size(); i++) {
            if (siteName.equals(siteList.get(i).getDisplayName())) {
                Site site = siteList.get(i);
                if (site == null) {
                    errorResponse(out, "No such site :" + siteName);
                    return null;
                } else {
                    // The lookup goes by site id, because siteDdListHash is keyed by id, not by
                    // name.
                    ArrayList<DataDescriptor> resultListss = siteDdListHash.get(site.getId());
                    try {
                        for (DataDescriptor dd : resultListss) {
                            if (dd == null) {
                                continue;
                            }
                            String format = dd.getTsName();
                            System.out.println("TimeSeriesData fetching most recent value.");
                            TimedVariable tv;
                            try {
                                tv = userContext.getMostRecentValue(dd);
                            } catch (Exception ex) {
                                Logger.instance().warning("Error while retriving data for '" + format + "': " + ex);
                                tempold.add(new SiteDatahandler(format, "", "Error while retriving data"));
                                continue;
                            }
                            if (tv == null) {
                                // With no stored value, the series is left out of the table.
                                continue;
                            }
                            System.out.println("TimeSeriesData done: " + tv.toString());
                            String value = "";
                            try {
                                // Numeric values get two decimals; values that can't be converted
                                // fall back to their string form.
                                value = df.format(tv.getDoubleValue());
                            } catch (NoConversionException ncex) {
                                value = tv.getStringValue();
                            }
                            Date date = tv.getTime();

                            SiteDatahandler sdh = new SiteDatahandler(format, psdf.format(date), value);
                            tempold.add(sdh);

                        }

                    } catch (Exception e) {
                        // Rows built before the failure are still returned.
                        Logger.instance().warning("Error while retriving data for site '" + siteName + "': " + e);
                    }
                }
            }
        }
        return tempold;
    }

    /**
     * Loads website.xml from the /tw directory once and caches it as the WebSite singleton. If the
     * file can't be read, an empty WebSite is cached instead, and later requests reuse it without
     * rereading the file.
     */
    private WebSite getWebSite() {
        WebSite webSite = WebSite.getInstance();
        if (webSite == null) {
            ServletContext servletContext = this.getServletContext();
            String twPath = servletContext.getRealPath("/tw");
            System.out.println("twPath = '" + twPath + "'");
            try {
                TempestWebXmlIo.setTwPath(twPath);
                webSite = TempestWebXmlIo.readWebSiteFile(twPath + "/website.xml");
            } catch (WebXmlException ex) {
                System.out.println("Can't read website.xml: " + ex);
                webSite = new WebSite();
            }
            WebSite.setInstance(webSite);
        }
        return webSite;
    }

    /**
     * The message goes into the page as is, without escaping.
     */
    private void errorResponse(PrintWriter p, String msg) {
        p.println("<html>");
        p.println("<head>");
        p.println("<title>Tempest Web Error</title>");
        p.println("</head>");
        p.println("<body>");
        p.println("<h1>Tempest Web Error:</h1>");
        p.println("<p>" + msg + "</p>");
        p.println("</body>");
        p.println("</html>");
    }

    public String getCtrlName() {
        return "GoogleMap";
    }

}
