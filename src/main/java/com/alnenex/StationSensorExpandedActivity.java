/*
 * Shows one station sensor's readings for a chosen time span, either as a chart drawn by
 * JavaScript in a WebView or as a sortable table, and shares the current view as a PNG or CSV. The
 * first GraphDataBean arrives in the intent extras. Each span button fetches fresh chart data,
 * replaces graphDataBean, and redraws whichever view Preferences.isSelectedGraph() selects. The
 * chart is tied to landscape and the table to portrait, and onConfigurationChanged rebuilds the
 * view after a rotation. setupTableView fills the shared tableBean list, which the CSV export
 * reads afterwards, so the CSV holds the rows of the table built most recently.
 */
package com.alnenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alnenex.ResponseBean.ChartResponseBean;
import com.alnenex.Util.DecimalFormatter;
import com.alnenex.adapter.SensorTabularAdapter;
import com.alnenex.bean.ChartDataBean;
import com.alnenex.bean.GraphDataBean;
import com.alnenex.bean.LabelPlotLine;
import com.alnenex.bean.LimitArray;
import com.alnenex.bean.PloatLineBean;
import com.alnenex.bean.TabularBean;
import com.alnenex.common.Logger;
import com.alnenex.common.Preferences;
import com.alnenex.common.Utils;
import com.alnenex.services.utils.APIRequestAsyncTask;
import com.alnenex.services.utils.AsyncTaskCompleteListener;
import com.alnenex.services.utils.Connectivity;
import com.alnenex.services.utils.JSONParser;
import com.alnenex.services.utils.WSUtils;
import com.galrorio.library.APIRequest;
import com.galrorio.library.AndroidLog;
import com.galrorio.library.Globals;
import com.galrorio.library.ServiceResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as click listener for the header icons and span buttons, and as AsyncTaskCompleteListener
 * for service responses. The chart-data request made here uses its own anonymous listener instead.
 */
public class StationSensorExpandedActivity extends Activity implements View.OnClickListener, AsyncTaskCompleteListener<ServiceResponse> {

    private ImageView ivHeaderBack, ivSorting, ivGraph, ivTable, ivShare;
    private WebView llGraphDetail;
    private LinearLayout llTabularDetail;
    private ListView lstTabular;
    /**
     * Current sensor data shown by both views; taken from extras in onCreate and replaced after
     * each successful fetch.
     */
    private GraphDataBean graphDataBean;
    /**
     * Read from extras and sent as the "siteid" parameter each time a span button is tapped.
     */
    private int siteId;
    private TextView txtStationSensorName;

    /**
     * sp formats the end timestamp and spStart the date-only start. Both are shared fields whose
     * time zone callGraphDataService resets on each fetch before formatting.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat spStart = new SimpleDateFormat("yyyy-MM-dd");

    // region variable declaration
    private TextView tvOneDay, tvTwoDay, tvThreeDay, tvFiveDay, tvWeek, tvTwoWeek;
    /**
     * Span code, one of 1D, 2D, 3D, 5D, WK or 2W; any other value highlights the two-week button.
     * After onCreate it is only used for that first highlight; taps pass their own code.
     */
    private String selectedType = "1D";
    private int sensorid;
    private String stationSensorName;
    /**
     * Maps sensor id to parsed data; rebuilt from each response, and only the entry for sensorid
     * is used.
     */
    private HashMap<Integer, GraphDataBean> graphDataBeanList = null;
    private TextView tvNoData;
    private RelativeLayout rlSorting;
    /**
     * Chooses the table order: true sorts oldest-first by dateTime string, false newest-first. The
     * sorting icon flips it.
     */
    private boolean isAcending = false;
    /**
     * Summary values for the table's Min and Max rows, recomputed on every setupTableView call and
     * set to 0.0 when there are no numeric values.
     */
    private Double min, max;
    /**
     * Arithmetic mean shown in the Avg row, produced by average().
     */
    private double aveg;
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.station_sensor_expand_layout);

        //region findviewById
        tvNoData = findViewById(R.id.tvNoData);

        ivHeaderBack = findViewById(R.id.ivHeaderBack);
        ivSorting = findViewById(R.id.ivSorting);

        ivGraph = findViewById(R.id.ivGraph);
        ivTable = findViewById(R.id.ivTable);
        ivShare = findViewById(R.id.ivShare);

        ivShare.setOnClickListener(this);
        ivHeaderBack.setOnClickListener(this);
        ivGraph.setOnClickListener(this);
        ivTable.setOnClickListener(this);

        rlSorting = findViewById(R.id.rlSorting);

        tvOneDay = findViewById(R.id.tvOneDay);
        tvTwoDay = findViewById(R.id.tvTwoDay);
        tvThreeDay = findViewById(R.id.tvThreeDay);
        tvFiveDay = findViewById(R.id.tvFiveDay);
        tvWeek = findViewById(R.id.tvWeek);
        tvTwoWeek = findViewById(R.id.tvTwoWeek);

        tvOneDay.setOnClickListener(this);
        tvTwoDay.setOnClickListener(this);
        tvThreeDay.setOnClickListener(this);
        tvFiveDay.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
        tvTwoWeek.setOnClickListener(this);

        txtStationSensorName = findViewById(R.id.txtStationSensorName);

        llTabularDetail = findViewById(R.id.llTabularDetail);
        llGraphDetail = findViewById(R.id.llGraphDetail);
        llGraphDetail = findViewById(R.id.llGraphDetail);

        // JavaScript must be on because the chart is drawn by calling the page's plot function
        // through a javascript: URL in setupGraphView.
        llGraphDetail.getSettings().setJavaScriptEnabled(true);
        llGraphDetail.loadUrl("file:///android_asset/BelvarelChartLimit.html");

        lstTabular = findViewById(R.id.lstSensorDetail);
        //endregion

        Bundle bundle = this.getIntent().getExtras();
        // With no extras, graphDataBean stays null and no span button is highlighted.
        if (bundle != null) {
            // Deserialized snapshot of the readings the caller already had, so the first screen
            // needs no network call.
            graphDataBean = (GraphDataBean) bundle.getSerializable("GraphDataBean");
            siteId = bundle.getInt("siteid");
            selectedType = bundle.getString("type");
            sensorid = bundle.getInt("sensorid");
            stationSensorName = bundle.getString("StationInfo");
            txtStationSensorName.setText(stationSensorName);
            // The boolean under the "isDesecding" key seeds isAcending, which decides the table's
            // first sort order.
            isAcending = bundle.getBoolean("isDesecding");

            // Highlights exactly one of the six span buttons to match the span the caller was
            // showing.
            if (selectedType.equalsIgnoreCase("1D")) {
                tvOneDay.setSelected(true);
                tvTwoDay.setSelected(false);
                tvThreeDay.setSelected(false);
                tvFiveDay.setSelected(false);
                tvWeek.setSelected(false);
                tvTwoWeek.setSelected(false);
            } else if (selectedType.equalsIgnoreCase("2D")) {
                tvOneDay.setSelected(false);
                tvTwoDay.setSelected(true);
                tvThreeDay.setSelected(false);
                tvFiveDay.setSelected(false);
                tvWeek.setSelected(false);
                tvTwoWeek.setSelected(false);
            } else if (selectedType.equalsIgnoreCase("3D")) {
                tvOneDay.setSelected(false);
                tvTwoDay.setSelected(false);
                tvThreeDay.setSelected(true);
                tvFiveDay.setSelected(false);
                tvWeek.setSelected(false);
                tvTwoWeek.setSelected(false);
            } else if (selectedType.equalsIgnoreCase("5D")) {
                tvOneDay.setSelected(false);
                tvTwoDay.setSelected(false);
                tvThreeDay.setSelected(false);
                tvFiveDay.setSelected(true);
                tvWeek.setSelected(false);
                tvTwoWeek.setSelected(false);
            } else if (selectedType.equalsIgnoreCase("WK")) {
                tvOneDay.setSelected(false);
                tvTwoDay.setSelected(false);
                tvThreeDay.setSelected(false);
                tvFiveDay.setSelected(false);
                tvWeek.setSelected(true);
                tvTwoWeek.setSelected(false);
            } else {
                tvOneDay.setSelected(false);
                tvTwoDay.setSelected(false);
                tvThreeDay.setSelected(false);
                tvFiveDay.setSelected(false);
                tvWeek.setSelected(false);
                tvTwoWeek.setSelected(true);
            }
        }

        // call for the first time
        if (Preferences.isSelectedGraph()) {
            // The initial view follows the stored preference: the graph in landscape with only the
            // table icon visible, or the table in portrait with only the graph icon visible.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setupGraphView(graphDataBean);
            ivGraph.setVisibility(View.GONE);
            ivTable.setVisibility(View.VISIBLE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setupTableView(graphDataBean);
            ivGraph.setVisibility(View.VISIBLE);
            ivTable.setVisibility(View.GONE);
        }

        // Each tap flips the order and rebuilds the whole table, summary rows included, from
        // graphDataBean.
        ivSorting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isAcending = !isAcending;
                setupTableView(graphDataBean);
            }
        });
    }

    /**
     * Adds the values in index order and divides by the count; for example [2.0, 4.0, 9.0] gives
     * 15.0 / 3 = 5.0.
     */
    private double average(ArrayList<Double> list) {
        // 'average' is undefined if there are no elements in the list.
        double sum = 0.00;
        for (int i = 0; i < list.size(); i++)
            sum += list.get(i);
        return sum / (double) list.size();
    }

    /**
     * Shows the chart when both timestamps and numeric values exist; otherwise it shows a message
     * and turns sharing off. Drawing is deferred until the chart page reports it has finished
     * loading.
     */
    private void setupGraphView(final GraphDataBean graphDataBean) {
        llTabularDetail.setVisibility(View.GONE);
        rlSorting.setVisibility(View.GONE);

        // Both lists must be non-empty. Readings that exist only as text (getAlGraphValuesString)
        // cannot be charted and fall to the else branch.
        if (graphDataBean.getAlDateTime() != null && graphDataBean.getAlDateTime().size() > 0 && graphDataBean.getAlGraphValues() != null &&
                graphDataBean.getAlGraphValues().size() > 0) {
            llGraphDetail.setVisibility(View.VISIBLE);
            ivShare.setEnabled(true);
            tvNoData.setVisibility(View.GONE);
            // Reloads the page so that onPageFinished fires again and plots the current
            // graphDataBean, not data captured on an earlier load.
            llGraphDetail.loadUrl("file:///android_asset/BelvarelChartLimit.html");
            llGraphDetail.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Only the chart page's own load leads to plotting; other finished URLs are
                    // ignored.
                    if (url.equals("file:///android_asset/BelvarelChartLimit.html")) {
                        // Both arrays get one slot per reading, and the loop below fills slot
                        // index from the values and the converted timestamps.
                        double[] data = new double[graphDataBean.getAlDateTime().size()];
                        String[] category = new String[graphDataBean.getAlGraphValues().size()];
                        ArrayList<String> alGraphDateTime = graphDataBean.getAlDateTime();
                        ArrayList<Double> alGraphValues = graphDataBean.getAlGraphValues();

                        for (int index = 0; index < alGraphDateTime.size(); index++) {
                            try {
                                data[index] = alGraphValues.get(index);
                                String strTime = alGraphDateTime.get(index);
                                // Converts each raw timestamp into the user's time zone for the
                                // axis label. If an exception is caught here, that label stays
                                // null while its value has already been stored.
                                category[index] = Utils.graphDateConvert(strTime, Preferences.getUserDetail().getTimeZone());
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Collects the horizontal limit lines; an empty list is still serialized
                        // and passed to plot.
                        List<PloatLineBean> listPlot = new ArrayList<>();
                        List<LimitArray> listLimits = graphDataBean.getLimitArray();
                        if (listLimits != null && listLimits.size() > 0) {
                            // Entries with a null name are skipped; only names that pass the check
                            // below become lines.
                            for (LimitArray bean : listLimits) {
                                if (bean.getLimitPropName() != null) {
                                    String limitArray = bean.getLimitPropName();
                                    // Only the four limit names YH, YL, RH and RL become lines,
                                    // matched ignoring case. Names starting with "Y" or "y" are
                                    // yellow; the others are red.
                                    if (limitArray.equalsIgnoreCase("YH") || limitArray.equalsIgnoreCase("YL") || limitArray.equalsIgnoreCase("RH") ||
                                            limitArray.equalsIgnoreCase("RL")) {
                                        // Each line is labelled with the limit name and drawn at
                                        // the limit value; for example an "rl" entry becomes a red
                                        // line at its value.
                                        PloatLineBean plotLine = new PloatLineBean();

                                        LabelPlotLine label = new LabelPlotLine();
                                        label.setText(bean.getLimitPropName());

                                        plotLine.setLabel(label);
                                        plotLine.setValue(bean.getLimitPropValue());

                                        if (limitArray.regionMatches(true, 0, "Y", 0, 1)) {
                                            plotLine.setColor("yellow");
                                        } else {
                                            plotLine.setColor("red");
                                        }

                                        // The width is stored as the string "2", not as a number.
                                        plotLine.setWidth("2");
                                        listPlot.add(plotLine);
                                    }
                                }
                            }
                        }

                        // Gson turns the arrays into JSON literals; for example data {1.5, 2.0}
                        // becomes [1.5,2.0], so the page runs
                        // plot([1.5,2.0],[...labels],[...lines]).
                        Gson gs = new Gson();
                        String JSON = gs.toJson(listPlot);
                        String graphData = gs.toJson(data);
                        String graphCat = gs.toJson(category);
                        llGraphDetail.loadUrl("javascript:plot(" + graphData + "," + graphCat + "," + JSON + ")");
                    }
                }
            });
        } else {
            // The WebView is hidden and the share icon disabled, so a blank chart cannot be
            // exported.
            llGraphDetail.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
            ivShare.setEnabled(false);

            // Text readings produce a "cannot be plotted" message; no readings at all produce the
            // no-record string.
            ArrayList<String> graphTextValues = graphDataBean.getAlGraphValuesString();
            if (graphTextValues != null && graphTextValues.size() > 0) {
                tvNoData.setText("Graph can not be Ploted");
            } else {
                tvNoData.setText("" + Globals.context.getString(R.string.str_no_record));
            }
        }
    }

    /**
     * Rows of the most recent table, shared with generateCsvFile and sorting(). After
     * setupTableView, positions 0 to 2 hold the Min, Max and Avg rows whenever the list is
     * non-empty.
     */
    ArrayList<TabularBean> tableBean;

    /**
     * Builds one row per timestamp, sorts the rows by time, prepends the summary rows and binds
     * the list. Before the loop, the graph and no-data views are hidden and sharing is enabled.
     */
    private void setupTableView(GraphDataBean graphDataBean) {
        rlSorting.setVisibility(View.VISIBLE);
        llGraphDetail.setVisibility(View.GONE);
        tvNoData.setVisibility(View.GONE);

        ivShare.setEnabled(true);
        llTabularDetail.setVisibility(View.VISIBLE);
        // The old adapter is dropped and tableBean replaced first, so an empty data set leaves an
        // empty list and no stale rows.
        lstTabular.setAdapter(null);
        tableBean = new ArrayList<>();

        // Row count follows the timestamp list. Each value comes from the numeric list when it is
        // non-empty, otherwise from the text list at the same index.
        for (int index = 0; index < graphDataBean.getAlDateTime().size(); index++) {
            TabularBean bean = new TabularBean();
            bean.setDateTime(graphDataBean.getAlDateTime().get(index));

            ArrayList<Double> graphVal = graphDataBean.getAlGraphValues();
            if (graphVal != null && graphVal.size() > 0) {
                bean.setValue("" + String.valueOf(graphDataBean.getAlGraphValues().get(index)));
            } else {
                bean.setValue(graphDataBean.getAlGraphValuesString().get(index));
            }
            tableBean.add(bean);
        }

        // Min, max and mean are computed from the numeric list only; text readings leave them at
        // 0.0.
        if (graphDataBean.getAlGraphValues() != null && graphDataBean.getAlGraphValues().size() > 0) {
            max = Collections.max(graphDataBean.getAlGraphValues());
            Logger.e("Demo", "Maximum value is ======================= " + max);

            min = Collections.min(graphDataBean.getAlGraphValues());
            Logger.e("Demo", "Minimum value is ======================= " + min);

            aveg = average(graphDataBean.getAlGraphValues());
            Logger.e("Demo", "Average value is ======================= " + aveg);
        } else {
            min = 0.0;
            max = 0.0;
            aveg = 0.0;
        }

        // Sorting runs before the summary rows are added, so those rows stay at the top in either
        // order.
        if (isAcending) {
            ivSorting.setBackgroundResource(R.drawable.ic_ascending);
            Collections.sort(tableBean, new Comparator<TabularBean>() {

                @Override
                public int compare(TabularBean bean1, TabularBean bean2) {
                    // Compares timestamps as strings. This matches time order only when every
                    // timestamp uses the same fixed-width, most-significant-first format.
                    return bean1.getDateTime().compareTo(bean2.getDateTime());
                }
            });
        } else {
            ivSorting.setBackgroundResource(R.drawable.ic_descending);
            Collections.sort(tableBean, new Comparator<TabularBean>() {
                @Override
                public int compare(TabularBean o1, TabularBean o2) {
                    return o2.getDateTime().compareTo(o1.getDateTime());
                }
            });
        }

        // Nothing is bound when there are no rows, so the list stays without an adapter.
        if (tableBean != null && tableBean.size() > 0) {
            if (graphDataBean.getAlGraphValues() != null && graphDataBean.getAlGraphValues().size() > 0) {
                TabularBean minBean = new TabularBean();
                minBean.setDateTime(getString(R.string.min));
                minBean.setValue("" + min);

                TabularBean maxBean = new TabularBean();
                maxBean.setDateTime(getString(R.string.max));
                maxBean.setValue("" + max);

                TabularBean avgBean = new TabularBean();
                avgBean.setDateTime(getString(R.string.avg));
                avgBean.setValue("" + aveg);

                // Min, Max and Avg are inserted at positions 0, 1 and 2. generateCsvFile relies on
                // these positions to skip date conversion for these rows.
                tableBean.add(0, minBean);
                tableBean.add(1, maxBean);
                tableBean.add(2, avgBean);
            } else {
                // For text-only data the summary rows show "-" in place of numbers.
                TabularBean minBean = new TabularBean();
                minBean.setDateTime(getString(R.string.min));
                minBean.setValue("-");

                TabularBean maxBean = new TabularBean();
                maxBean.setDateTime(getString(R.string.max));
                maxBean.setValue("-");

                TabularBean avgBean = new TabularBean();
                avgBean.setDateTime(getString(R.string.avg));
                avgBean.setValue("-");

                tableBean.add(0, minBean);
                tableBean.add(1, maxBean);
                tableBean.add(2, avgBean);
            }
            // The adapter receives tableBean itself, so the list on screen and the CSV export read
            // the same rows.
            SensorTabularAdapter adapter = new SensorTabularAdapter(StationSensorExpandedActivity.this, 0, tableBean);
            lstTabular.setVisibility(View.VISIBLE);
            lstTabular.setAdapter(adapter);
        }
    }

    /**
     * Orders the entire tableBean by dateTime string, largest first, the same comparison
     * setupTableView uses when isAcending is false.
     */
    private void sorting() {
        Collections.sort(tableBean, new Comparator<TabularBean>() {
            @Override
            public int compare(TabularBean o1, TabularBean o2) {
                return o2.getDateTime().compareTo(o1.getDateTime());
            }
        });
    }

    /**
     * Rebuilds the view chosen by the preference after the configuration change, so a rotation
     * requested by the graph or table icon redraws the matching view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (Preferences.isSelectedGraph()) {
            setupGraphView(graphDataBean);
            ivGraph.setVisibility(View.GONE);
            ivTable.setVisibility(View.VISIBLE);
        } else {
            setupTableView(graphDataBean);
            ivGraph.setVisibility(View.VISIBLE);
            ivTable.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.ivHeaderBack:
                // Before closing, stores the detail-view preference as true.
                Preferences.setSelectedDetailView(true);
                finish();
                break;

            // Only stores the preference and requests landscape; no view is rebuilt here. The
            // redraw depends on onConfigurationChanged running after the rotation.
            case R.id.ivGraph:
                Preferences.setSelectedDetailView(true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            // Same as the graph case, with the preference stored as false and portrait requested.
            case R.id.ivTable:
                Preferences.setSelectedDetailView(false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case R.id.ivShare:
                // Shares a PNG of the chart or a CSV of the table, depending on which view the
                // preference selects.
                if (Preferences.isSelectedGraph()) {
                    shareGraphView();
                } else {
                    shareTableView();
                }
                break;

            // Each span button highlights itself, clears the other five and fetches that span; for
            // example tvFiveDay requests "5D".
            case R.id.tvOneDay: //region FIRST BUTTON
                tvOneDay.setSelected(true);
                tvTwoDay.setSelected(false);
                tvThreeDay.setSelected(false);
                tvFiveDay.setSelected(false);
                tvWeek.setSelected(false);
                tvTwoWeek.setSelected(false);
                callGraphDataService(siteId, "1D");
                break;//endregion

            case R.id.tvTwoDay: //region SECOND BUTTON
                tvOneDay.setSelected(false);
                tvTwoDay.setSelected(true);
                tvThreeDay.setSelected(false);
                tvFiveDay.setSelected(false);
                tvWeek.setSelected(false);
                tvTwoWeek.setSelected(false);
                callGraphDataService(siteId, "2D");
                break;//endregion

            case R.id.tvThreeDay: //region THIRD BUTTON
                tvOneDay.setSelected(false);
                tvTwoDay.setSelected(false);
                tvThreeDay.setSelected(true);
                tvFiveDay.setSelected(false);
                tvWeek.setSelected(false);
                tvTwoWeek.setSelected(false);
                callGraphDataService(siteId, "3D");
                break;//endregion

            case R.id.tvFiveDay: //region FOURTH BUTTON
                tvOneDay.setSelected(false);
                tvTwoDay.setSelected(false);
                tvThreeDay.setSelected(false);
                tvFiveDay.setSelected(true);
                tvWeek.setSelected(false);
                tvTwoWeek.setSelected(false);
                callGraphDataService(siteId, "5D");
                break;//endregion

            case R.id.tvWeek: //region FIFTH BUTTON
                tvOneDay.setSelected(false);
                tvTwoDay.setSelected(false);
                tvThreeDay.setSelected(false);
                tvFiveDay.setSelected(false);
                tvWeek.setSelected(true);
                tvTwoWeek.setSelected(false);
                callGraphDataService(siteId, "WK");
                break;//endregion

            case R.id.tvTwoWeek: //region SIXTH BUTTON
                tvOneDay.setSelected(false);
                tvTwoDay.setSelected(false);
                tvThreeDay.setSelected(false);
                tvFiveDay.setSelected(false);
                tvWeek.setSelected(false);
                tvTwoWeek.setSelected(true);
                callGraphDataService(siteId, "2W");
                break;//endregion
        }
    }

    /**
     * Captures the WebView's drawing cache as a PNG in the app's external folder and offers it
     * through a share chooser with the station name as subject.
     */
    private void shareGraphView() {
        try {
            // Each share overwrites the same GalroRio/Station.png.
            File folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "GalroRio");
            File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "GalroRio/Station.png");
            // The folder and file are created only when the file is missing; an IOException here
            // is printed, and the stream opened below then decides whether sharing goes ahead.
            if (!file.exists()) {
                try {
                    if (!folder.isDirectory())
                        if (!folder.exists())
                            folder.mkdir();
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // With the drawing cache enabled, getDrawingCache returns a bitmap of the WebView's
            // current content. The PNG format is lossless, so the quality value 95 has no effect.
            llGraphDetail.setDrawingCacheEnabled(true);
            // Opening the stream truncates any earlier image. If it cannot be opened, the
            // FileNotFoundException skips straight to the catch and no chooser appears.
            FileOutputStream outputStream = new FileOutputStream(file);
            llGraphDetail.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 95, outputStream);
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_SUBJECT, txtStationSensorName.getText().toString());
            // An empty recipient array leaves the address for the user to fill in within the
            // chosen app.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            // FileProvider resolves only files under the paths declared for the authority made of
            // the package name plus ".provider". The GalroRio folder must be among those paths,
            // or getUriForFile throws IllegalArgumentException.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "GalroRio/Station.png")));
            // The read grant lets the receiving app open the content URI without storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each share overwrites GalroRio/Station.csv under external storage.
     */
    private void shareTableView() {
        // region Generate CSV FILE
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GalroRio/";
        String fileName = "Station.csv";
        // generateCsvFile both writes the file and starts the share; nothing else happens here.
        generateCsvFile(path, fileName);
        // endregion
    }

    /**
     * Writes tableBean as two columns, DATE/TIME and Sensor Value, into a file named sFileName2 in
     * directory sFileName, then shares it. The output follows whatever order and rows the last
     * setupTableView produced.
     */
    private void generateCsvFile(String sFileName, String sFileName2) {
        DecimalFormat df = new DecimalFormat("####.00");
        File directory = new File(sFileName);
        // Creates any missing parent directories. The result is ignored, and a failure shows up
        // later when the FileWriter is opened.
        directory.mkdirs();
        File file = new File(directory, sFileName2);

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileWriter fileWriter = null;
        try {
            // Opening the FileWriter without append mode truncates the file, so each export
            // replaces the previous CSV.
            fileWriter = new FileWriter(file);
            fileWriter.append("DATE/TIME");
            fileWriter.append(',');
            fileWriter.append("Sensor Value");
            fileWriter.append('\n');
            for (int index = 0; index < tableBean.size(); index++) {
                // Rows 0 to 2 are the Min, Max and Avg rows, whose labels are written as they are;
                // every other row's timestamp is converted to the user's time zone. Each field is
                // prefixed with a space.
                if (index != 0 && index != 1 && index != 2) {
                    fileWriter.append(" " + Utils.covertedDate(tableBean.get(index).getDateTime(), Preferences.getUserDetail().getTimeZone()));
                } else {
                    fileWriter.append(" " + tableBean.get(index).getDateTime());
                }
                fileWriter.append(',');

                String strValue = tableBean.get(index).getValue();
                // Values with letters pass through unchanged; the exact string "0.0" becomes
                // "0.00"; other values go through DecimalFormatter.appFormat.
                if (Utils.isContainAtoZChar(strValue)) {
                    fileWriter.append("" + strValue);
                } else if (!strValue.equalsIgnoreCase("0.0")) {
                    fileWriter.append("" + DecimalFormatter.appFormat(tableBean.get(index).getValue()));
                } else {
                    fileWriter.append("0.00");
                }
                fileWriter.append('\n');
            }
            // The file is flushed and closed before sharing, so the receiving app reads complete
            // content.
            fileWriter.flush();
            fileWriter.close();

            shareFile(stationSensorName, "", file);

        } catch (Exception e) {
            // Any failure while writing or sharing closes the writer if it was opened and shows a
            // toast; no share is offered after a write failure.
            Logger.e("Exception", e.getMessage());
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            Toast.makeText(StationSensorExpandedActivity.this, "Unable to create the CSV file", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the file as text/plain with the given subject and body through a chooser, using the
     * same provider authority as the PNG share.
     */
    public void shareFile(String subject, String message, File media) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", media));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    /**
     * Works out a start and end time for the span code in the user's time zone, posts the
     * chart-data request, and redraws the current view from the response. Without a connection it
     * only shows a toast.
     */
    private void callGraphDataService(int siteId, String strGraphType) {

        // The connectivity check happens first, so offline taps change the highlighted button but
        // leave the shown data as it is.
        if (Connectivity.isConnected(StationSensorExpandedActivity.this)) {
            String userTimeZone = "";

            // If the user detail cannot be read, the exception is printed and userTimeZone keeps
            // its initial value.
            try {
                userTimeZone = Preferences.getUserDetail().getTimeZone();
            } catch (Exception e) {
                e.printStackTrace();
            }

            AndroidLog.e("timezone", "" + userTimeZone);

            String startDate = "", endDate = "";      // Initially startDate and endDate is "" blank.

            if (strGraphType.equalsIgnoreCase("1D")) {

                // 1D Start
                Calendar calendar1D = Calendar.getInstance();        // Creating a calender object.
                // The shared formatters are switched to the user's zone on every fetch, so both
                // printed times use that zone, not the device's.
                sp.setTimeZone(TimeZone.getTimeZone(userTimeZone));
                spStart.setTimeZone(TimeZone.getTimeZone(userTimeZone));
                endDate = sp.format(calendar1D.getTimeInMillis());
                // Calendar is lenient by default, so a day number below 1 rolls back into the
                // previous month. For example, at 14:30 on the 10th, start is the 9th plus "
                // 00:00:00" and end is the 10th at 14:30:00; on the 1st, the start falls on the
                // previous month's last day.
                calendar1D.set(Calendar.DATE, calendar1D.get(Calendar.DAY_OF_MONTH) - 1);  // -1 day
                startDate = spStart.format(calendar1D.getTimeInMillis()) + " 00:00:00";

            } else if (strGraphType.equalsIgnoreCase("2D")) {

                // 2D Start
                Calendar calendar2D = Calendar.getInstance();        // Creating a calender object.
                sp.setTimeZone(TimeZone.getTimeZone(userTimeZone));
                spStart.setTimeZone(TimeZone.getTimeZone(userTimeZone));
                endDate = sp.format(calendar2D.getTimeInMillis());
                calendar2D.set(Calendar.DATE, calendar2D.get(Calendar.DAY_OF_MONTH) - 2);  // -2 DAY
                startDate = spStart.format(calendar2D.getTimeInMillis()) + " 00:00:00";

            } else if (strGraphType.equalsIgnoreCase("3D")) {

                // 3D Start
                Calendar calendar3D = Calendar.getInstance();        // Creating a calender object.
                sp.setTimeZone(TimeZone.getTimeZone(userTimeZone));
                spStart.setTimeZone(TimeZone.getTimeZone(userTimeZone));
                endDate = sp.format(calendar3D.getTimeInMillis());
                calendar3D.set(Calendar.DATE, calendar3D.get(Calendar.DAY_OF_MONTH) - 3);  // -3 DAY
                startDate = spStart.format(calendar3D.getTimeInMillis()) + " 00:00:00";

            } else if (strGraphType.equalsIgnoreCase("5D")) {
                // 5D Start
                Calendar calendar5D = Calendar.getInstance();        // Creating a calender object.
                sp.setTimeZone(TimeZone.getTimeZone(userTimeZone));
                spStart.setTimeZone(TimeZone.getTimeZone(userTimeZone));
                endDate = sp.format(calendar5D.getTimeInMillis());
                calendar5D.set(Calendar.DATE, calendar5D.get(Calendar.DAY_OF_MONTH) - 5);  // -5 DAY
                startDate = spStart.format(calendar5D.getTimeInMillis()) + " 00:00:00";

            } else if (strGraphType.equalsIgnoreCase("WK")) {
                // 1W Start
                Calendar calendar7D = Calendar.getInstance();        // Creating a calender object.
                sp.setTimeZone(TimeZone.getTimeZone(userTimeZone));
                spStart.setTimeZone(TimeZone.getTimeZone(userTimeZone));
                endDate = sp.format(calendar7D.getTimeInMillis());
                int dayOfWeek = calendar7D.get(Calendar.DAY_OF_WEEK);  // Days of a week Like SUN, MON
                // The week span goes back 7 calendar days from today and starts at midnight of
                // that day; dayOfWeek plays no part in the result.
                calendar7D.set(Calendar.DATE, calendar7D.get(Calendar.DAY_OF_MONTH) - 7);     // -7 DAY
                startDate = spStart.format(calendar7D.getTimeInMillis()) + " 00:00:00";

            } else {
                // 2W START
                Calendar calendar14D = Calendar.getInstance();        // Creating a calender object.
                sp.setTimeZone(TimeZone.getTimeZone(userTimeZone));
                spStart.setTimeZone(TimeZone.getTimeZone(userTimeZone));
                endDate = sp.format(calendar14D.getTimeInMillis());
                int dayOfWeek2W = calendar14D.get(Calendar.DAY_OF_WEEK);         // Days of a week Like SUN, MON
                calendar14D.set(Calendar.DATE, calendar14D.get(Calendar.DAY_OF_MONTH) - 14);     // -14 DAY
                startDate = spStart.format(calendar14D.getTimeInMillis()) + " 00:00:00";
            }

            AndroidLog.e("StationActivity", "StartDate: " + startDate);
            AndroidLog.e("StationActivity", "EndDate: " + endDate);

            // clientId and timeZone fall back to 0 and the initial string when the stored user
            // detail cannot be read.
            int clientId = 0;
            String timeZone = "";
            try {
                clientId = Preferences.getUserDetail().getClientId();
                timeZone = Preferences.getUserDetail().getTimeZone();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Posts the span dates, ids, database server and both the user's time zone and the
            // device GMT offset to the site-sensor chart endpoint.
            APIRequest request = new APIRequest(WSUtils.GET_SITE_SENSOR_CHART_DATA);
            request.addParam("ischartdata", "1");
            request.addParam("browsername", "FF");
            request.addParam("graphtype", "multiplegraph");
            request.addParam("offset", "2");
            request.addParam("graphStyle", "1");
            request.addParam("loginid", String.valueOf(clientId));
            request.addParam("userId", String.valueOf(Preferences.getUserId()));
            request.addParam("siteid", String.valueOf(siteId));
            request.addParam("sensorid", String.valueOf(sensorid));
            request.addParam("startdate", startDate);
            request.addParam("enddate", endDate);
            request.addParam("dbserver", Preferences.getDbServer());
            request.addParam("timezone", timeZone);
            request.addParam("browsertz", Utils.getGMTOffset());
            request.setRequestMethod(APIRequest.RequestMethod.POST);

            // Results go to this anonymous listener instead of the activity's onTaskComplete, so
            // that method's method-name check does not apply here.
            APIRequestAsyncTask taskSensorChart = new APIRequestAsyncTask(StationSensorExpandedActivity.this, WSUtils.GET_SITE_SENSOR_CHART_DATA,
                    new AsyncTaskCompleteListener<ServiceResponse>() {

                        @Override
                        public void onTaskComplete(ServiceResponse result, String methodName) {
                            // A response without data leaves the screen unchanged.
                            if (result.getData() != null) {
                                Gson sensorGson = new Gson();
                                ChartResponseBean bean = sensorGson.fromJson(result.getData().toString(), ChartResponseBean.class);

                                List<ChartDataBean> listChart = bean.getListChart();
                                // Only the first chart's limit array is used, and it is passed
                                // into the parser so the parsed bean can draw limit lines.
                                if (listChart != null && listChart.size() > 0) {
                                    ChartDataBean objBean = listChart.get(0);
                                    List<LimitArray> limitArray = null;

                                    if (objBean != null) {
                                        limitArray = objBean.getLimitArray();
                                    }

                                    // The previous map is emptied and replaced in full; no entries
                                    // carry over between fetches.
                                    if (graphDataBeanList != null) {
                                        graphDataBeanList.clear();
                                        graphDataBeanList = null;
                                    }

                                    graphDataBeanList = JSONParser.parseGraphData(result.getData().toString(), limitArray);
                                    // graphDataBean becomes the entry for this activity's
                                    // sensorid, so any other sensors in the response are ignored.
                                    graphDataBean = graphDataBeanList.get(sensorid);

                                    // The same preference as onCreate picks which view to rebuild
                                    // with the new data.
                                    if (Preferences.isSelectedGraph()) {
                                        setupGraphView(graphDataBean);
                                    } else {
                                        setupTableView(graphDataBean);
                                    }
                                }
                            }
                        }
                    });
            taskSensorChart.execute(request);
        } else {
            // Shown when there is no connection; no request is made.
            Toast.makeText(StationSensorExpandedActivity.this, "" + getString(R.string.str_no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles responses delivered to the activity as listener. It acts only when the response has
     * no exception type and the method name matches GET_GRAPH_DATA_URL, and any thrown exception
     * is printed and swallowed.
     */
    @Override
    public void onTaskComplete(ServiceResponse result, String methodName) {
        try {
            if (result.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
                if (methodName.equalsIgnoreCase(WSUtils.GET_GRAPH_DATA_URL)) {
                    if (graphDataBeanList != null) {
                        graphDataBeanList.clear();
                        graphDataBeanList = null;
                    }

                    // Parses with null in place of a limit list, then takes the bean for sensorid
                    // and rebuilds the view selected by the preference.
                    graphDataBeanList = JSONParser.parseGraphData(result.getData().toString(), null);
                    graphDataBean = graphDataBeanList.get(sensorid);

                    if (Preferences.isSelectedGraph()) {
                        setupGraphView(graphDataBean);
                    } else {
                        setupTableView(graphDataBean);
                    }
                }
            } else {
                // Failed responses show the service's exception message as a toast and leave the
                // current data in place.
                Toast.makeText(StationSensorExpandedActivity.this, "" + result.getExceptionMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
