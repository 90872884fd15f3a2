/*
 * Shows a sensor chart for the panel passed in the launching intent. onCreate binds the views,
 * loads the login, user, time zone and database server from Preferences, and then displayGraph
 * turns the panel's stored range into start and end dates and posts a chart request. The response
 * is parsed into ChartDataBean series, which renderGraph hands to a local HTML page in a WebView
 * once that page has loaded. The share button saves the WebView as a PNG on external storage and
 * sends it through a FileProvider URI. passMyPloatBean, the ids and timeZone are shared state that
 * the request, the rendering and the sharing all read.
 */
package com.alnenex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alnenex.R;
import com.alnenex.ResponseBean.ChartResponseBean;
import com.alnenex.bean.ChartDataBean;
import com.alnenex.common.DateUtils;
import com.alnenex.common.Preferences;
import com.alnenex.common.Utils;
import com.alnenex.dbBean.PanelDbBean;
import com.alnenex.languages.LocalizationActivity;
import com.alnenex.requestBean.ChartHtmlRequestBean;
import com.alnenex.services.utils.APIRequestAsyncTask;
import com.alnenex.services.utils.AsyncTaskCompleteListener;
import com.alnenex.services.utils.Connectivity;
import com.alnenex.services.utils.WSUtils;
import com.galrorio.library.APIRequest;
import com.galrorio.library.ServiceResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class ChartActivity extends LocalizationActivity {
    /**
     * Series that renderGraph left out because a value was not numeric; the list is rebuilt on
     * every page load.
     */
    private ArrayList<ChartDataBean> lstNoPlotedGraph;
    private ImageView ivHeaderBack, ivShare;
    private PanelDbBean passMyPloatBean;
    private ProgressBar pbDialog;
    private int loginId;
    private int userId;
    private int groupId;
    private String timeZone, dbServer;
    private WebView webview;
    private TextView txtStationSensorName;
    private TextView tvNoData;
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    /**
     * The bean travels as a Serializable extra under "Chart", which is the key onCreate reads
     * back.
     */
    public static void openChartActivity(Activity activity, PanelDbBean dto) {
        Intent intent = new Intent(activity, ChartActivity.class);
        intent.putExtra("Chart", dto);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        // Views are bound first and preference data loaded second, because displayGraph's request
        // needs the ids and time zone and its callback changes these views.
        initViews();
        getAllInfoFromPref();
        if (getIntent().getExtras() != null) {
            passMyPloatBean = (PanelDbBean) getIntent().getExtras().getSerializable("Chart");
            txtStationSensorName.setText(passMyPloatBean.getPanelName());
        }
        // A chart is requested only when a panel bean arrived; otherwise the screen keeps the
        // empty state set up in initViews.
        if (passMyPloatBean != null) {
            displayGraph(passMyPloatBean);
        }
    }

    private void initViews() {
        ivShare = (ImageView) findViewById(R.id.ivShare);
        txtStationSensorName = (TextView) findViewById(R.id.txtStationSensorName);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        tvNoData.setVisibility(View.GONE);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareGraphView();
            }
        });
        webview = (WebView) findViewById(R.id.webview);
        pbDialog = (ProgressBar) findViewById(R.id.pbDialog);
        pbDialog.setVisibility(View.GONE);

        ivHeaderBack = (ImageView) findViewById(R.id.ivHeaderBack);
        ivHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the date range from the bean. For a custom range, the text before the first '-' in
     * endDate is a day count: "7-..." makes the end 7 days after startDate. For a predefined
     * range, the same part of startDate is read: "30-..." makes the start 30 days back, and the
     * end is today. A blank leading part gives an empty date, and it must otherwise parse as an
     * integer.
     */
    private void displayGraph(PanelDbBean dto) {
        String sensorId = dto.getSensorId();
        String siteId = dto.getSiteId();
        String startDate = dto.getStartDate();
        String endDate = dto.getEndDate();
        String days;
        if (!dto.isPredefined()) {
            days = endDate.split("-")[0];
            if (days != null && days.trim().length() > 0) {
                endDate = DateUtils.nextDaysDateAfterParticularDate(Integer.parseInt(days), startDate);
            } else {
                endDate = "";
            }
        } else {
            days = startDate.split("-")[0];
            if (days != null && days.trim().length() > 0) {
                startDate = DateUtils.lastDaysDate(Integer.parseInt(days));
            } else {
                startDate = "";
            }
            endDate = DateUtils.getCurrentDate();
        }

        // When there is no connection, a toast is the only result and no request is made.
        if (Connectivity.isConnected(this)) {
            // loginId is sent from the preferences client id, and the remaining fixed parameters
            // are passed through unchanged.
            APIRequest request = new APIRequest(WSUtils.GET_SITE_SENSOR_CHART_DATA);
            request.addParam("ischartdata", "1");
            request.addParam("browsername", "FF");
            request.addParam("graphtype", "multiplegraph");
            request.addParam("offset", "2");
            request.addParam("graphStyle", "1");
            request.addParam("loginid", String.valueOf(loginId));
            request.addParam("userId", String.valueOf(userId));
            request.addParam("siteid", siteId);
            request.addParam("sensorid", sensorId);
            request.addParam("startdate", startDate);
            request.addParam("enddate", endDate);
            request.addParam("dbserver", dbServer);
            request.addParam("timezone", timeZone);
            request.addParam("browsertz", Utils.getGMTOffset());
            request.setRequestMethod(APIRequest.RequestMethod.POST);
            new APIRequestAsyncTask(ChartActivity.this, WSUtils.GET_SITE_SENSOR_CHART_DATA, new AsyncTaskCompleteListener<ServiceResponse>() {
                @Override
                public void onTaskComplete(ServiceResponse response, String data) {
                    // A null payload and an empty series list both lead to the same no-data state.
                    // The share button is made INVISIBLE, so the header layout keeps its space.
                    if (response.getData() != null) {
                        ChartResponseBean chartResponseBean = new Gson().fromJson(response.getData().toString(), ChartResponseBean.class);
                        List<ChartDataBean> listChart = chartResponseBean.getListChart();
                        if (listChart != null && listChart.size() > 0) {
                            // The spinner stays visible while the HTML page loads, and
                            // onPageFinished hides it after plotting.
                            pbDialog.setVisibility(View.VISIBLE);
                            renderGraph(listChart);
                        } else {
                            tvNoData.setVisibility(View.VISIBLE);
                            pbDialog.setVisibility(View.GONE);
                            webview.setVisibility(View.GONE);
                            ivShare.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                        pbDialog.setVisibility(View.GONE);
                        webview.setVisibility(View.GONE);
                        ivShare.setVisibility(View.INVISIBLE);
                    }
                }
            }).execute(request);
        } else {
            Toast.makeText(ChartActivity.this, "" + getString(R.string.str_no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * If reading the user detail fails, loginId, groupId and timeZone keep their defaults (0 or
     * null) and the request still goes out with those values. A ClassNotFoundException is dropped
     * with no log at all.
     */
    private void getAllInfoFromPref() {
        try {
            groupId = Preferences.getUserDetail().getGroupId();
            loginId = Preferences.getUserDetail().getClientId();
            timeZone = Preferences.getUserDetail().getTimeZone();

        } catch (ClassNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }

        userId = Preferences.getUserId();
        dbServer = Preferences.getDbServer();
    }

    private void retriveData() {
        webview.setVisibility(View.VISIBLE);
        InputStream is = getResources().openRawResource(R.raw.test);
        final Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String jsonString = writer.toString();
        ChartResponseBean chartResponseBean = new Gson().fromJson(jsonString, ChartResponseBean.class);
        List<ChartDataBean> listChart = chartResponseBean.getListChart();
        if (listChart != null && listChart.size() > 0) {
            renderGraph(listChart);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void renderGraph(final List<ChartDataBean> listChart) {
        Pattern pattern = Pattern.compile("[^A-Za-z]");
        // JavaScript must be on for the later javascript:plot call to run.
        webview.getSettings().setJavaScriptEnabled(true);

        webview.loadUrl("file:///android_asset/MultiGraph.html");
        webview.setVisibility(View.VISIBLE);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Checking the URL means only the chart page finishing a load triggers plotting,
                // not other loads in the WebView.
                if (url.equals("file:///android_asset/MultiGraph.html")) {
                    ArrayList<ChartHtmlRequestBean> lstPlotData = new ArrayList<ChartHtmlRequestBean>();
                    ArrayList<String> lstDateValue = new ArrayList<String>();
                    lstNoPlotedGraph = new ArrayList<ChartDataBean>();
                    for (int count = 0; count < listChart.size(); count++) {
                        ChartDataBean objEntry = listChart.get(count);
                        String[] date = objEntry.getDatetime();
                        String[] value = objEntry.getValue();
                        boolean isNonNumericFound = false;
                        String serName = objEntry.getSensorname();
                        String stationName = objEntry.getSitename();
                        // Sized to the number of values, so each plotted series keeps one float
                        // per raw value, in order.
                        Float[] dataList = new Float[value.length];
                        for (int i = 0; i < value.length; i++) {
                            // A series with any value containing a letter or not parsing as a float
                            // is left out entirely and collected in lstNoPlotedGraph.
                            if (value[i].matches(".*[a-zA-Z]+.*")) {
                                isNonNumericFound = true;
                                break;
                            } else {
                                try {
                                    dataList[i] = Float.parseFloat(value[i]);
                                } catch (NumberFormatException e) {
                                    isNonNumericFound = true;
                                    break;
                                }
                            }
                        }

                        // The dates of all plotted series are added to a single list. Two series
                        // with 3 timestamps each give 6 date strings, while each data array still
                        // holds 3 values.
                        if (!isNonNumericFound) {
                            ArrayList<String> lstTempDate = new ArrayList<String>();

                            for (int i = 0; i < date.length; i++) {
                                // Each raw timestamp is converted using the time zone loaded from
                                // preferences.
                                String tempStrDate = Utils.graphDateConvert(date[i], timeZone);
                                lstTempDate.add(tempStrDate);
                            }
                            for (int j = 0; j < lstTempDate.size(); j++) {
                                lstDateValue.add(lstTempDate.get(j));
                            }

                            ChartHtmlRequestBean dtoPlot = new ChartHtmlRequestBean();
                            // Series are labelled "site-sensor", for example "Station1-Temp".
                            dtoPlot.setName(stationName + "-" + serName);
                            dtoPlot.setData(dataList);
                            lstPlotData.add(dtoPlot);

                        } else {
                            lstNoPlotedGraph.add(objEntry);
                        }
                    }

                    // An array is built so that Gson writes a JSON array of strings, the second
                    // argument of plot.
                    String[] dateArray = new String[lstDateValue.size()];
                    for (int k = 0; k < lstDateValue.size(); k++) {
                        dateArray[k] = lstDateValue.get(k);
                    }

                    Gson gson = new Gson();
                    String strJsonObj = gson.toJson(lstPlotData);
                    String strdatearray = gson.toJson(dateArray);
                    // The Gson JSON is placed directly into the script as the arguments of the
                    // page's plot function, the series list first and the shared date array
                    // second.
                    webview.loadUrl("javascript:plot(" + strJsonObj + "," + strdatearray + ")");
                    pbDialog.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Take screenshot of webview/graph and save at SDcard
     */
    private void shareGraphView() {
        try {
            String fileName = "";
            if (passMyPloatBean.getPanelName() != null && passMyPloatBean.getPanelName().length() > 0) {
                fileName = passMyPloatBean.getPanelName();
            }

            // Each share writes to the same fixed path, ChartExports/CustomPlot.png, so it
            // overwrites the previous image.
            File path = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "ChartExports");
            File plotImage = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "ChartExports/CustomPlot.png");

            if (!plotImage.exists()) {
                try {
                    if (!path.isDirectory() && !path.exists()) {
                        // mkdir creates only this one folder, directly under the external storage
                        // root.
                        path.mkdir();
                    }
                    // A failure here is only logged. The FileOutputStream below then throws
                    // FileNotFoundException, which the outer catch handles, and nothing is shared.
                    plotImage.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            // The drawing cache has to be enabled before getDrawingCache returns a bitmap of the
            // WebView's current content.
            webview.setDrawingCacheEnabled(true);
            FileOutputStream plotOut = new FileOutputStream(plotImage);
            try {
                // PNG is lossless, so the quality value of 95 has no effect on the output.
                webview.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 95, plotOut);
            } finally {
                try {
                    plotOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            String name = "Custom Plot";
            if (passMyPloatBean.getPanelName() != null && passMyPloatBean.getPanelName().length() > 0) {
                name = passMyPloatBean.getPanelName();
            }
            // The subject is the panel name, or "Custom Plot" when the name is null or empty.
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, name);
            String[] targets = new String[]{};
            shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, targets);
            // The authority is the package name plus ".provider" and must match a provider
            // declared for the app, whose configured paths must include the ChartExports folder.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    ChartActivity.this,
                    getApplicationContext()
                            .getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "ChartExports/CustomPlot.png")));
            // The receiving app needs this read grant to open the content URI; without it the
            // attachment cannot be read.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Send mail..."));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
