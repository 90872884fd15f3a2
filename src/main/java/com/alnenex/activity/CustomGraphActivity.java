/*
 * Lets a signed-in user build, preview, save and reopen multi-sensor graph panels, switching
 * between a list of panels stored in the local database and an editor tab. The editor shows a
 * checkable tree, built either from a station-to-sensor response or from a sensor-to-station
 * response. Below the tree, the date choice is either a preset day range or a start date plus a
 * day span. Tree selections are flattened into comma-separated id strings in passSensorId and
 * passSiteId, which the save, preview and reload paths all read, so the tree is read again just
 * before each use. Network calls run through APIRequestAsyncTask and most return to
 * onTaskComplete, which dispatches on the request tag, while rebuilding a tree for a saved panel
 * runs as a background task that swaps in the new root when it completes.
 */
package com.alnenex.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;
import com.google.gson.Gson;
import com.alnenex.LoginActivity;
import com.alnenex.R;
import com.alnenex.ResponseBean.ChartResponseBean;
import com.alnenex.ResponseBean.GetAllSiteResponseBean;
import com.alnenex.ResponseBean.MyGraphRespnseBean;
import com.alnenex.ResponseBean.MyPloatResponseBean;
import com.alnenex.ResponseBean.SelectGraphResponseBean;
import com.alnenex.ResponseBean.StationResponseBean;
import com.alnenex.Util.Utility;
import com.alnenex.adapter.MyGraphSpinnerAdapter;
import com.alnenex.adapter.MyGraphSpinnerAdapterDb;
import com.alnenex.adapter.MyPlotAdapter;
import com.alnenex.bean.ChartDataBean;
import com.alnenex.bean.PanelInfoBean;
import com.alnenex.bean.SelectGraphBean;
import com.alnenex.bean.SensorDetailBean;
import com.alnenex.bean.SensorValueBean;
import com.alnenex.bean.SiteBean;
import com.alnenex.bean.StationTreeBean;
import com.alnenex.common.AppConstant;
import com.alnenex.common.DateUtils;
import com.alnenex.common.Logger;
import com.alnenex.common.Preferences;
import com.alnenex.common.StringUtils;
import com.alnenex.common.Utils;
import com.alnenex.dbBean.PanelDbBean;
import com.alnenex.dbHelper.DBhelper;
import com.alnenex.dbHelper.dbresponse;
import com.alnenex.interfaces.onItemClick;
import com.alnenex.requestBean.ChartHtmlRequestBean;
import com.alnenex.services.utils.APIRequestAsyncTask;
import com.alnenex.services.utils.AsyncTaskCompleteListener;
import com.alnenex.services.utils.Connectivity;
import com.alnenex.services.utils.DividerItemDecoration;
import com.alnenex.services.utils.WSUtils;
import com.alnenex.treeview.bean.MainHeaderBean;
import com.alnenex.treeview.bean.SubHeaderBean;
import com.alnenex.treeview.bean.SubHeaderItemBean;
import com.alnenex.treeview.holder.CheckHeaderItemHolder;
import com.alnenex.treeview.holder.MainHeader;
import com.alnenex.treeview.holder.SelectableItemHolder;
import com.alnenex.treeview.holder.SensorItemHolder;
import com.alnenex.treeview.holder.SubHeaderHolder;
import com.alnenex.treeview.holder.SubHeaderItemHolder;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.galrorio.library.APIRequest;
import com.galrorio.library.ServiceResponse;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the shared completion callback, so every request started with this activity as
 * listener arrives in onTaskComplete, told apart by the tag string given to APIRequestAsyncTask.
 */
public class CustomGraphActivity extends FragmentActivity implements AsyncTaskCompleteListener<ServiceResponse> {

    private WebView webview;
    private RelativeLayout rlMyPlotTab, rlCustomPlotTab;
    private LinearLayout rlMyPloat;
    private ViewGroup containerView;
    private Button btnCreatePlot, btnPreview, btnSlidingGraph, btnSave;
    private TextView tvMyPlot, tvCustomPlot, tvGraphVisibility, tvPanelName, tvExpand;
    private View ulMyPlot, ulCustomPlot;
    private RelativeLayout rlCustomPlot, rlPlotItems;
    private RadioButton rbPreRange, rbStartDate, rbSation, rbSensor;
    private TextView tvStartDate;
    private Spinner sprnEndDate, sprnPreRange, sprnGraph;
    private ArrayAdapter<CharSequence> rangeAdapter, rangeAdapterAfter;
    private int loginId, userId;
    private String dbServer;
    private TreeNode root;
    private AndroidTreeView tView;
    private ImageView ivBack, ivHeaderLogout;
    private LinearLayout llStationDetail;
    private RelativeLayout rlStartDate, rlNoPlot, rlDialog;
    private int check;
    private boolean isStationVisible, isSensorVisible, isCalledFromSelectGraph;
    private StationResponseBean[] stationResponseBean;
    private SelectGraphResponseBean asignSelectedSensorData;

    /**
     * Logout confirmation: clears the stored login flag, user id and user detail, writes the base
     * service address preference back to its fixed value and lets WSUtils react to that, then
     * opens the login screen.
     */
    DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
        public void onClick(
                DialogInterface dialog, int which) {
            try {
                /**
                 * Reset preference values to their defaults.
                 **/
                Preferences.setLogin(false);
                Preferences.setUserId(0);
                Preferences.setUserDetail(null);
                Utility.writeSharedPreferences(CustomGraphActivity.this, "hydra_base_url",
                        "http://www.hydro-service.example/TempestWebServiceDesignTest/resources/");
                WSUtils.isBaseURLChanged(CustomGraphActivity.this);
                Intent intent = new Intent(CustomGraphActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // finish() runs before the login screen starts, so this screen is not left
                // underneath it.
                finish();
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    };
    /**
     * Cancel on the logout dialog only closes it and changes nothing.
     */
    DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    };

    /**
     * Static entry point so callers need not build the intent themselves.
     */
    public static void openActivity(Activity mContext) {
        Intent intent = new Intent(mContext, CustomGraphActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Full timestamp format used for startDateM values stored in panels or sent to the server;
     * displayFormat below is the shorter date shown in tvStartDate.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Slide picker callback: shows the date part in tvStartDate and keeps the full timestamp in
     * startDateM, the value that the save and preview paths read.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            tvStartDate.setText(displayFormat.format(date));
            startDateM = mFormatter.format(date);
        }

        @Override
        public void onDateTimeCancel() {
            Toast.makeText(CustomGraphActivity.this, R.string.canceled, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Series whose values contained letters and so could not be plotted; renderWebView replaces
     * this list on every page load.
     */
    private ArrayList<ChartDataBean> lstNoPlotedGraph;
    private String timeZone;
    /**
     * Start timestamp in yyyy-MM-dd HH:mm:ss form when the start-date option is used;
     * customPlotUiSetting resets it to empty.
     */
    private String startDateM;
    private int groupId = 0;
    /**
     * Comma-separated ids of the current tree selection, rewritten by each of the tree readers;
     * passSensorId also decides which nodes the rebuild methods pre-check, ahead of any saved
     * panel.
     */
    private String passSiteId, passSensorId;
    private List<String> saveSensorList = new ArrayList<>();
    private List<String> siteList = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Day-span labels; an index into this list doubles as the position in sprnPreRange and
     * sprnEndDate, so the list and those spinners must hold the same labels in the same order.
     */
    private ArrayList<String> daySelection = new ArrayList<>();
    private List<PanelInfoBean> data = new ArrayList<>();
    private String selectGraphPanelId;
    /**
     * Rows for sprnGraph: the saved local panels followed by a trailing row with panel id 0, which
     * onItemSelected treats as the no-panel choice.
     */
    private List<PanelDbBean> lstGraph = new ArrayList<>();
    private DBhelper dBhelper;
    /**
     * Name of the panel being edited; empty means the next save asks for a new name, non-empty
     * means it offers Save or Save As.
     */
    private String updatePanelTitle = "";
    private MyGraphSpinnerAdapterDb myGraphSpinnerAdapter;
    private List<PanelDbBean> lstMyPlot = new ArrayList<>();
    private MyPlotAdapter myPlotAdapter;
    private RecyclerView rvMyPlot;
    /**
     * Sites grouped by group id from the last station response, kept so the station tree can be
     * rebuilt later without another request.
     */
    private ImmutableMap<String, Collection<SiteBean>> stringCollectionImmutableMap;
    /**
     * Sorted copy of the last sensor-to-station response, reused by the sensor-tree rebuilds.
     */
    private List<StationResponseBean> stationArray;
    /**
     * mainSelectDbPanel is the panel last chosen in sprnGraph; the tree rebuilds take its sensor
     * ids when passSensorId is empty.
     */
    private PanelDbBean mainSelectDbPanel, panelDbBeanForSensor;

    /**
     * Native picker callback; DatePicker months are zero-based, so one is added before the values
     * go to DateUtils, and both the stored timestamp and the shown date are built from the same
     * day, month and year.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                              int selectedDay) {
            String st_date = String.valueOf(selectedYear);
            String st_month = String.valueOf(selectedMonth + 1);
            String st_day = String.valueOf(selectedDay);
            startDateM = DateUtils.getDateYYYYMMDDHHmmss(Integer.parseInt(st_day), Integer.parseInt(st_month), Integer.parseInt(st_date));
            tvStartDate.setText(DateUtils.getDateYYYYMMDD(Integer.parseInt(st_day), Integer.parseInt(st_month), Integer.parseInt(st_date)));
        }
    };

    /**
     * Index of the last My Plot row that was rendered; -1 means none, which also keeps
     * btnSlidingGraph from doing anything.
     */
    private int previousPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customgraph);
        // The database helper must exist before panels are read a few lines below.
        createDatabase();

        daySelection.add("1-day");
        daySelection.add("2-day");
        daySelection.add("3-day");
        daySelection.add("5-day");
        daySelection.add("7-day");
        daySelection.add("15-day");
        // Session values are loaded before the views so the plot adapter gets real ids when the
        // list is filled.
        getAllInfoFromPref();
        allInitViews();
        // With at least one saved panel the list opens first; a null or empty result opens the
        // editor, which also starts loading the station tree.
        List<PanelDbBean> panellst = dBhelper.retrivePanelData();
        if (panellst != null && panellst.size() > 0) {
            initViwsMyPlot();
        } else {
            initViewsCustomPlot();
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Logout asks first; positiveClick and negativeClick handle the two answers.
        ivHeaderLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppConstant.displayAlertDialog(CustomGraphActivity.this,
                        getString(R.string.app_name),
                        getString(R.string.str_logout_message),
                        getString(R.string.str_ok),
                        getString(R.string.str_cancel), positiveClick,
                        negativeClick);
            }
        });

    }

    /**
     * Shows the list area and loads the saved panels; disableSelection keeps the date controls in
     * line with the preset-range option checked in listnerEvent.
     */
    private void initViwsMyPlot() {
        rlNoPlot.setVisibility(View.GONE);
        rlPlotItems.setVisibility(View.VISIBLE);
        setMyPlotData();
        disableSelection();
    }

    /**
     * Reloads the panels from the database on every call, so a panel saved in the editor appears
     * once this runs, and hands the adapter the login, server, group and user values along with
     * the list.
     */
    private void setMyPlotData() {
        rlMyPloat.setVisibility(View.VISIBLE);
        rlNoPlot.setVisibility(View.GONE);
        rlPlotItems.setVisibility(View.VISIBLE);
        llStationDetail.setVisibility(View.GONE);
        lstMyPlot.clear();
        lstMyPlot = dBhelper.retrivePanelData();
        myPlotAdapter.setListSensors(lstMyPlot);
        myPlotAdapter.setLoginId(loginId);
        myPlotAdapter.setDbServer(dbServer);
        myPlotAdapter.setGroupId(groupId);
        myPlotAdapter.setUserId(userId);
        myPlotVisibility();
    }

    /**
     * Shows the empty placeholder when there is no saved panel and the list otherwise.
     */
    private void myPlotVisibility() {
        if (lstMyPlot != null && lstMyPlot.size() > 0) {
            rlNoPlot.setVisibility(View.GONE);
            rlPlotItems.setVisibility(View.VISIBLE);
        } else {
            rlNoPlot.setVisibility(View.VISIBLE);
            rlPlotItems.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the chart for the saved panel at the given list position after working out its date
     * window. For a start-date panel the end comes from the day count in its span label: an
     * endDate of "5-day" splits to "5", so the window runs five days past the stored start. For a
     * preset panel the label in startDate, for example "7-day", gives a window from seven days
     * back up to today. Without a connection only a toast is shown.
     */
    private void renderPlot(int position) {
        final PanelDbBean localPanelDbBean = lstMyPlot.get(position);

        tvPanelName.setText(localPanelDbBean.getPanelName());
        // The expand control opens the full chart for the same panel directly, without any
        // request.
        tvExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChartActivity.openChartActivity(CustomGraphActivity.this, localPanelDbBean);
            }
        });
        String selectedSensor = localPanelDbBean.getSensorId();
        String siteId = localPanelDbBean.getSiteId();
        String startDate = localPanelDbBean.getStartDate();
        String endDate = localPanelDbBean.getEndDate();
        String startDate1;
        String endDate1;
        if (!localPanelDbBean.isPredefined()) {
            startDate1 = startDate;
            endDate1 = DateUtils.nextDaysDateAfterParticularDate(Integer.parseInt(endDate.split("-")[0]), startDate);
        } else {
            startDate1 = DateUtils.lastDaysDate(Integer.parseInt(startDate.split("-")[0]));
            endDate1 = DateUtils.getCurrentDate();
        }
        if (Connectivity.isConnected(this)) {
            // All chart parameters go in a POST body built from the session values and the window
            // worked out above.
            APIRequest apiRequest = new APIRequest(WSUtils.GET_SITE_SENSOR_CHART_DATA);
            apiRequest.addParam("ischartdata", "1");
            apiRequest.addParam("browsername", "FF");
            apiRequest.addParam("graphtype", "multiplegraph");
            apiRequest.addParam("offset", "2");
            apiRequest.addParam("graphStyle", "1");
            apiRequest.addParam("loginid", String.valueOf(loginId));
            apiRequest.addParam("userId", String.valueOf(userId));
            apiRequest.addParam("siteid", siteId);
            apiRequest.addParam("sensorid", selectedSensor);
            apiRequest.addParam("startdate", startDate1);
            apiRequest.addParam("enddate", endDate1);
            apiRequest.addParam("dbserver", dbServer);
            apiRequest.addParam("timezone", timeZone);
            apiRequest.addParam("browsertz", Utils.getGMTOffset());
            apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
            // A dedicated listener is used, so this reply does not pass through onTaskComplete;
            // whether or not it carries data, completion opens ChartActivity for the same panel.
            APIRequestAsyncTask task = new APIRequestAsyncTask(this, WSUtils.GET_SITE_SENSOR_CHART_DATA, new AsyncTaskCompleteListener<ServiceResponse>() {
                @Override
                public void onTaskComplete(ServiceResponse response, String tag) {
                    if (response.getData() != null) {
                        ChartResponseBean chartResponseBean = new Gson().fromJson(response.getData().toString(), ChartResponseBean.class);
                        List<ChartDataBean> listChart = chartResponseBean.getListChart();
                        ChartActivity.openChartActivity(CustomGraphActivity.this, localPanelDbBean);
                    } else {
                        ChartActivity.openChartActivity(CustomGraphActivity.this, localPanelDbBean);
                    }
                }
            });
            task.execute(apiRequest);
        } else {
            Toast.makeText(this, "" + getString(R.string.str_no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the embedded page with chart series. The page is blanked, JavaScript is enabled and
     * the local MultiGraph.html is loaded; the data is built and pushed only once that page
     * reports finished, so plot is never called on a page that has not loaded.
     */
    private void renderWebView(final List<ChartDataBean> listChart) {
        showProgress();
        webview.loadUrl("");
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.loadUrl("file:///android_asset/MultiGraph.html");
        llStationDetail.setVisibility(View.VISIBLE);
        webview.setVisibility(View.VISIBLE);
        tvExpand.setVisibility(View.VISIBLE);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The URL check limits the plotting work to the chart asset page.
                if (url.equals("file:///android_asset/MultiGraph.html")) {
                    ArrayList<ChartHtmlRequestBean> dataLst = new ArrayList<>();
                    ChartHtmlRequestBean bean;
                    ArrayList<String> dateTimeList1 = new ArrayList<>();
                    lstNoPlotedGraph = new ArrayList<>();
                    for (int i = 0; i < listChart.size(); i++) {
                        String[] datetime;
                        String[] value;
                        ChartDataBean chartDataBean = listChart.get(i);
                        datetime = chartDataBean.getDatetime();
                        value = chartDataBean.getValue();
                        boolean spcialChar = false;
                        String sensorNameDate = chartDataBean.getSensorname();
                        String siteNameDate = chartDataBean.getSitename();
                        bean = new ChartHtmlRequestBean();
                        bean.setName(siteNameDate + "-" + sensorNameDate);
                        ArrayList<String> dateTimeList = new ArrayList<>();
                        // A series in which any value contains a letter is left out whole and
                        // added to lstNoPlotedGraph; otherwise every value is parsed into the
                        // float array.
                        Float[] floatArray = new Float[value.length];
                        for (int j = 0; j < value.length; j++) {
                            // Example: values "1.5" and "2" are plotted, while "1.5" and "NA" move
                            // the whole series to lstNoPlotedGraph.
                            if (value[j].matches(".*[a-zA-Z]+.*")) {
                                spcialChar = true;
                                break;
                            } else {
                                floatArray[j] = Float.parseFloat(value[j]);
                            }
                        }
                        if (!spcialChar) {
                            bean.setData(floatArray);
                            // Timestamps are converted with the user's time zone and appended to
                            // one list shared by all plotted series, so two series of three points
                            // each give six entries in dateString.
                            for (int j = 0; j < datetime.length; j++) {
                                String s = Utils.graphDateConvert(datetime[j], timeZone);
                                dateTimeList.add(s);
                            }
                            for (int j = 0; j < dateTimeList.size(); j++) {
                                dateTimeList1.add(dateTimeList.get(j));
                            }
                            dataLst.add(bean);
                        } else {
                            lstNoPlotedGraph.add(chartDataBean);
                        }
                    }
                    String[] dateTimeArray = new String[dateTimeList1.size()];
                    for (int i = 0; i < dateTimeList1.size(); i++) {
                        dateTimeArray[i] = dateTimeList1.get(i);
                    }
                    Gson gson = new Gson();
                    String beanJson = gson.toJson(dataLst);
                    String dateString = gson.toJson(dateTimeArray);
                    // Both arrays are passed as JSON literals directly into the page's plot
                    // function; the progress dialog from showProgress closes right after.
                    webview.loadUrl("javascript:plot(" + beanJson + "," + dateString + ")");
                    hideProgress();
                }
            }
        });
    }

    /**
     * Binds every view, wires the plot list adapter and its callbacks, then registers all
     * listeners and spinner adapters; it must run before anything else touches these fields.
     */
    private void allInitViews() {
        tvMyPlot = (TextView) findViewById(R.id.tvMyPlot);
        tvCustomPlot = (TextView) findViewById(R.id.tvCustomPlot);
        rlDialog = (RelativeLayout) findViewById(R.id.rlDialog);
        webview = (WebView) findViewById(R.id.webview);
        rlMyPloat = (LinearLayout) findViewById(R.id.rlMyPloat);
        btnCreatePlot = (Button) findViewById(R.id.btnCreatePlot);
        btnPreview = (Button) findViewById(R.id.btnPreview);
        tvGraphVisibility = (TextView) findViewById(R.id.tvGraphVisibility);
        tvPanelName = (TextView) findViewById(R.id.tvPanelName);
        tvExpand = (TextView) findViewById(R.id.tvExpand);
        rlPlotItems = (RelativeLayout) findViewById(R.id.rlPlotItems);
        rlNoPlot = (RelativeLayout) findViewById(R.id.rlNoPlot);
        btnSlidingGraph = (Button) findViewById(R.id.btnSlidingGraph);
        llStationDetail = (LinearLayout) findViewById(R.id.llStationDetail);
        rvMyPlot = (RecyclerView) findViewById(R.id.rvMyPlot);
        btnSlidingGraph = (Button) findViewById(R.id.btnSlidingGraph);
        containerView = (ViewGroup) findViewById(R.id.container);
        ulCustomPlot = findViewById(R.id.ulCustomPlot);
        ulMyPlot = findViewById(R.id.ulMyPlot);
        btnSave = (Button) findViewById(R.id.btnSave);
        rbPreRange = (RadioButton) findViewById(R.id.rbPreRange);
        rbStartDate = (RadioButton) findViewById(R.id.rbStartDate);
        rbSensor = (RadioButton) findViewById(R.id.rbSensor);
        rbSation = (RadioButton) findViewById(R.id.rbSation);
        rlStartDate = (RelativeLayout) findViewById(R.id.rlStartDate);
        rlCustomPlotTab = (RelativeLayout) findViewById(R.id.rlCustomPlotTab);
        rlMyPlotTab = (RelativeLayout) findViewById(R.id.rlMyPlotTab);
        rlCustomPlot = (RelativeLayout) findViewById(R.id.rlCustomPlot);

        tvStartDate = (TextView) findViewById(R.id.tvStartDate);
        sprnEndDate = (Spinner) findViewById(R.id.sprnEndDate);
        sprnPreRange = (Spinner) findViewById(R.id.sprnPreRange);
        sprnGraph = (Spinner) findViewById(R.id.sprnGraph);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivHeaderLogout = (ImageView) findViewById(R.id.ivHeaderLogout);

        // The adapter reports row clicks, an emptied list and requests to hide the detail area
        // through these callbacks.
        myPlotAdapter = new MyPlotAdapter(this, new onItemClick() {
            @Override
            public void itemClickPosition(int pos) {
                // A different row renders its chart; tapping the same row again hides the detail
                // area when it is showing and renders again when it is hidden.
                if (previousPosition != pos) {
                    renderPlot(pos);
                    previousPosition = pos;
                } else {
                    if (llStationDetail.getVisibility() == View.VISIBLE) {
                        // Loading an empty URL clears the page before the area is hidden.
                        webview.loadUrl("");
                        llStationDetail.setVisibility(View.GONE);
                    } else {
                        previousPosition = pos;
                        renderPlot(pos);
                    }

                }
            }

            @Override
            public void emptyView(boolean isEmpty) {
                // Only an empty list is acted on: the local copy is cleared so myPlotVisibility
                // shows the placeholder.
                if (isEmpty) {
                    lstMyPlot.clear();
                    myPlotVisibility();
                }
            }

            @Override
            public void isVisibleWebView(boolean isVisible) {
                if (!isVisible) {
                    llStationDetail.setVisibility(View.GONE);
                    webview.loadUrl("");
                }
            }
        });
        rvMyPlot.setAdapter(myPlotAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        rvMyPlot.setLayoutManager(mLayoutManager);
        DividerItemDecoration.decorate(rvMyPlot, R.drawable.line);
        listnerEvent();
        sprnAdapterSetting();
    }

    private void initViewsCustomPlot() {
        disableSelection();
        customPlotUiSetting();
    }

    /**
     * Loads the two day-span spinners from resource arrays and wires the saved-panel spinner.
     */
    private void sprnAdapterSetting() {
        rangeAdapter = ArrayAdapter.createFromResource(this, R.array.day_selection,
                R.layout.sprn_textview);
        rangeAdapter.setDropDownViewResource(R.layout.sprn_drop_textview1);
        sprnPreRange.setAdapter(rangeAdapter);

        rangeAdapterAfter = ArrayAdapter.createFromResource(this, R.array.day_selection_after,
                R.layout.sprn_textview);
        rangeAdapterAfter.setDropDownViewResource(R.layout.sprn_drop_textview1);
        sprnEndDate.setAdapter(rangeAdapterAfter);

        sprnGraph.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Spinners deliver a selection event on their own once an adapter is set; the
                // counter, reset to 0 in customPlotUiSetting, lets that first event pass without
                // loading anything.
                check += 1;
                if (check > 1) {
                    selectGraphPanelId = String.valueOf(lstGraph.get(position).getPanelId());
                    // A positive panel id loads that saved panel into the form; the trailing row
                    // has id 0 and instead clears the panel name and redraws the current tree with
                    // nothing pre-checked.
                    if (Integer.parseInt(selectGraphPanelId) > 0) {
                        // passSensorId is emptied first so the rebuild takes its ids from the
                        // chosen panel rather than from the old selection.
                        passSensorId = "";
                        updatePanelTitle = lstGraph.get(position).getPanelName();
                        btnSave.setText(getString(R.string.save));
                        onGraphSelect(lstGraph.get(position));
                    } else {
                        updatePanelTitle = "";
                        btnSave.setText(getString(R.string.save));
                        if (rbSation.isChecked()) {
                            // With a null panel and a true flag nothing is pre-checked and the
                            // panel is never read, so passing null here is allowed.
                            selectedTreeViewDb(null, true);
                        } else {
                            sensorTreeSelectedDb(null, true);
                        }
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Wires every control of the editor and the list; preset range is the starting date option.
     */
    private void listnerEvent() {
        rbPreRange.setChecked(true);
        rbStartDate.setChecked(false);
        // Both date radio clicks only re-run disableSelection; the two checked-change listeners
        // further down keep them mutually exclusive.
        rbPreRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableSelection();
            }
        });
        rbStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableSelection();
            }
        });

        // Switching to the station tree. The current selection is read with the reader that
        // matches the tree on screen, since isSensorVisible means the sensor tree is showing.
        rbSation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSensorVisible) {
                    getSensorIdForRbSenorDb();
                } else {
                    getSensorIdForDb();
                }
                // With a panel being edited or ids already selected, the station tree is rebuilt
                // from the cached site map with those sensors pre-checked, which needs a station
                // response from earlier; otherwise the spinner is reset and a fresh site list is
                // fetched.
                if ((updatePanelTitle != null && updatePanelTitle.length() > 0) ||
                        (passSensorId != null && passSensorId.length() > 0)) {
                    selectedTreeViewDb(mainSelectDbPanel, false);
                } else {
                    sprnGraph.setSelection(myGraphSpinnerAdapter.getCount());
                    getAllSiteData();
                }

                // The flags change only after the selection was read, so the reader choice above
                // reflects the tree that was on screen.
                isStationVisible = true;
                isSensorVisible = false;
            }
        });
        // Switching to the sensor tree: clears the spinner choice when no panel is being edited,
        // captures the current selection, then requests sensor-to-station data; the
        // GET_SENSOR_STATION branch redraws the tree and re-checks the captured ids.
        rbSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((updatePanelTitle == null || updatePanelTitle.length() == 0)) {
                    sprnGraph.setSelection(myGraphSpinnerAdapter.getCount());
                }
                if (isSensorVisible) {
                    getSensorIdForRbSenorDb();
                } else {
                    getSensorIdForDb();
                }
                getSensorStationData();
                isStationVisible = false;
                isSensorVisible = true;
            }
        });
        rbPreRange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking either date radio unchecks the other, so at most one date option is
                // active.
                if (isChecked)
                    rbStartDate.setChecked(false);
            }
        });

        rbStartDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbPreRange.setChecked(false);
                }
            }
        });
        // Tapping the start-date row opens the native picker; while preset range is active,
        // disableSelection has disabled this row.
        rlStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });

        // The tab headers switch between the editor and the list, and each rebuilds its content
        // every time it is chosen.
        rlCustomPlotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customPlotUiSetting();
            }
        });
        rlMyPlotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPlotUiSetting();
            }
        });
        // Save checks in this order: more than five sensors, a missing start date while the
        // start-date option is used, then an empty selection. A new panel then asks for a name,
        // while an edited one offers Save or Save As.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbSation.isChecked()) {
                    // The reader also refreshes passSensorId and passSiteId, which the save reads
                    // next.
                    boolean isLimit = getSensorIdForDb();
                    if (!isLimit) {
                        if (!rbPreRange.isChecked() && StringUtils.isEmpty(tvStartDate.getText().toString().trim())) {
                            Toast.makeText(CustomGraphActivity.this, R.string.please_select_date, Toast.LENGTH_SHORT).show();
                        } else if (StringUtils.isEmpty(passSensorId)) {
                            Toast.makeText(CustomGraphActivity.this, R.string.sensor_validation, Toast.LENGTH_SHORT).show();
                        } else {
                            if (updatePanelTitle.length() == 0) {
                                dialogMyGraphName();
                            } else {
                                dialogSaveAs();
                            }
                        }
                    } else {
                        Toast.makeText(CustomGraphActivity.this, R.string.select_sensor_validation, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    boolean isLimit = getSensorIdForRbSenorDb();
                    if (!isLimit) {

                        if (!rbPreRange.isChecked() && StringUtils.isEmpty(tvStartDate.getText().toString().trim())) {
                            Toast.makeText(CustomGraphActivity.this, R.string.please_select_date, Toast.LENGTH_SHORT).show();
                        } else if (StringUtils.isEmpty(passSensorId)) {
                            Toast.makeText(CustomGraphActivity.this, R.string.sensor_validation, Toast.LENGTH_SHORT).show();
                        } else {
                            if (updatePanelTitle.length() == 0) {
                                dialogMyGraphName();
                            } else {
                                dialogSaveAs();
                            }

                        }

                    } else {
                        {
                            Toast.makeText(CustomGraphActivity.this, R.string.select_sensor_validation, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });
        // Shows or hides the detail area, but only once a list row has been rendered.
        btnSlidingGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previousPosition > -1) {
                    if (llStationDetail.getVisibility() == View.VISIBLE) {
                        llStationDetail.setVisibility(View.GONE);
                    } else {
                        llStationDetail.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Create opens the editor tab with a cleared form.
        btnCreatePlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customPlotUiSetting();
            }
        });
        // Preview makes the same checks as Save, but tests for an empty selection before the date,
        // and opens the chart without storing anything.
        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbSation.isChecked()) {
                    boolean isLimit = getSensorIdForDb();
                    if (!isLimit) {
                        if (StringUtils.isEmpty(passSensorId)) {
                            Toast.makeText(CustomGraphActivity.this, R.string.sensor_validation, Toast.LENGTH_SHORT).show();
                        } else if (!rbPreRange.isChecked() && StringUtils.isEmpty(tvStartDate.getText().toString().trim())) {
                            Toast.makeText(CustomGraphActivity.this, R.string.please_select_date, Toast.LENGTH_SHORT).show();
                        } else {
                            viewPlot();
                        }
                    } else {
                        Toast.makeText(CustomGraphActivity.this, R.string.select_sensor_validation, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    boolean isLimit = getSensorIdForRbSenorDb();
                    if (!isLimit) {

                        if (StringUtils.isEmpty(passSensorId)) {
                            Toast.makeText(CustomGraphActivity.this, R.string.sensor_validation, Toast.LENGTH_SHORT).show();
                        } else if (!rbPreRange.isChecked() && StringUtils.isEmpty(tvStartDate.getText().toString().trim())) {
                            Toast.makeText(CustomGraphActivity.this, R.string.please_select_date, Toast.LENGTH_SHORT).show();
                        } else {
                            viewPlot();
                        }
                    } else {
                        {
                            Toast.makeText(CustomGraphActivity.this, R.string.select_sensor_validation, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });
    }

    /**
     * Collects sensor ids from the station tree without removing duplicates or recording sites. A
     * selected node with children is read as a group and its grandchildren as sensors; a selected
     * node without children is read as a sensor.
     */
    private void getSensorId() {
        passSensorId = "";
        saveSensorList.clear();
        List<TreeNode> selected = tView.getSelected();
        for (int i = 0; i < selected.size(); i++) {
            TreeNode treeNode = selected.get(i);
            List<TreeNode> children = treeNode.getChildren();
            if (children != null && children.size() > 0) {
                for (int j = 0; j < children.size(); j++) {
                    List<TreeNode> children1 = children.get(j).getChildren();
                    if (children1 != null && children1.size() > 0) {
                        for (int k = 0; k < children1.size(); k++) {
                            SensorItemHolder.IconTreeItem value1 = (SensorItemHolder.IconTreeItem) children1.get(k).getValue();
                            SubHeaderItemBean subHeaderItemBean = value1.subHeaderItemBean;
                            saveSensorList.add(subHeaderItemBean.getSensorId());
                        }
                    }
                }
            } else {
                SensorItemHolder.IconTreeItem value = (SensorItemHolder.IconTreeItem) treeNode.getValue();
                SubHeaderItemBean subHeaderItemBean = value.subHeaderItemBean;
                saveSensorList.add(subHeaderItemBean.getSensorId());
            }
        }
        // The collected ids are joined into one comma-separated string for the request.
        passSensorId = StringUtils.toCommaSeparatedString(saveSensorList);
    }

    /**
     * Makes the list tab active and reloads the saved panels.
     */
    private void myPlotUiSetting() {
        tvCustomPlot.setTextColor(getResources().getColor(R.color.tab_text_color));
        tvMyPlot.setTextColor(getResources().getColor(R.color.white));
        rlCustomPlotTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_inactive_xhdpi));
        rlMyPlotTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_active_xhdpi));
        ulCustomPlot.setVisibility(View.GONE);
        ulMyPlot.setVisibility(View.GONE);
        rlCustomPlot.setVisibility(View.GONE);
        rlMyPloat.setVisibility(View.VISIBLE);

        setMyPlotData();
    }

    /**
     * Makes the editor active and resets it: no rendered row, spinner counter at 0, empty start
     * date, first entry in every spinner, station tree with preset range. It then fetches the site
     * list and rebuilds the saved-panel spinner.
     */
    private void customPlotUiSetting() {


        tvCustomPlot.setTextColor(getResources().getColor(R.color.white));
        tvMyPlot.setTextColor(getResources().getColor(R.color.tab_text_color));
        rlCustomPlotTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_active_xhdpi));
        rlMyPlotTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_inactive_xhdpi));
        ulCustomPlot.setVisibility(View.GONE);
        ulMyPlot.setVisibility(View.GONE);
        rlCustomPlot.setVisibility(View.VISIBLE);
        rlMyPloat.setVisibility(View.GONE);

        previousPosition = -1;
        check = 0;
        startDateM = "";
        tvStartDate.setText("");
        sprnGraph.setSelection(0);
        sprnEndDate.setSelection(0);
        sprnPreRange.setSelection(0);
        rbSation.setChecked(true);
        rbSensor.setChecked(false);
        rbPreRange.setChecked(true);
        rbStartDate.setChecked(false);
        getAllSiteData();
        retriveGraphDb();
    }

    /**
     * Asks the server for every site with its sensors for this login, user, group and database
     * server; onTaskComplete handles the reply under the same URL tag.
     */
    private void getAllSiteData() {
        if (Connectivity.isConnected(CustomGraphActivity.this)) {
            APIRequest request = new APIRequest(WSUtils.GET_STATION_SENSOR_DATA_URL + "/mob?" + WSUtils.PARM_LOGIN_ID + "=" + loginId + "&"
                    + WSUtils.PARM_USER_ID + "=" + userId + "&groupid=" + groupId + "&" + "dbserver=" + dbServer);

            request.setRequestMethod(APIRequest.RequestMethod.GET);

            APIRequestAsyncTask reqst = new APIRequestAsyncTask(this, WSUtils.GET_STATION_SENSOR_DATA_URL, this);
            reqst.execute(request);
        } else {
            Toast.makeText(CustomGraphActivity.this, "" + getString(R.string.str_no_internet),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the session values. A ClassNotFoundException is ignored silently and an IOException is
     * printed; in both cases any of groupId, loginId and timeZone not yet read keep their
     * defaults, 0 or null, while userId and dbServer are still read.
     */
    private void getAllInfoFromPref() {
        try {
            groupId = Preferences.getUserDetail().getGroupId();
            loginId = Preferences.getUserDetail().getClientId();
            timeZone = Preferences.getUserDetail().getTimeZone();
        } catch (ClassNotFoundException ex) {
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        userId = Preferences.getUserId();
        dbServer = Preferences.getDbServer();
    }

    @Override
    public void onTaskComplete(ServiceResponse response, String tag) {
        if (response != null
                && response.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
            if (tag.equalsIgnoreCase(WSUtils.GET_STATION_SENSOR_DATA_URL)) {
                // Station tree: sites are grouped by group id, each group becomes a header, its
                // sites become children, and each site's sorted sensors become leaves.
                containerView.removeAllViews();
                root = TreeNode.root();
                String response1 = response.getData().toString();
                GetAllSiteResponseBean allSiteResponseBean = new Gson()
                        .fromJson(response1, GetAllSiteResponseBean.class);
                List<SiteBean> data = allSiteResponseBean.getData();
                // Multimaps.index keeps keys in first-seen order and never stores an empty group,
                // so each key below has at least one site.
                stringCollectionImmutableMap = Multimaps.index(data,
                        new Function<SiteBean, String>() {
                            @Override
                            public String apply(SiteBean address) {
                                return address.getGroupid(); // group id is the key
                            }
                        }).asMap();
                TreeNode treeNode = null;
                // The loop variable holds a group id, the map key.
                for (String cityName : stringCollectionImmutableMap.keySet()) {
                    Collection<SiteBean> siteBeans = stringCollectionImmutableMap.get(cityName);
                    List<SiteBean> list = new ArrayList<>(siteBeans);
                    Collections.sort(list, Utils.ALPHABETICAL_ORDER);
                    // Only the first site after sorting is used, to name the group header; the
                    // break stops after it.
                    if (list.size() > 0) {
                        for (SiteBean siteBean : list) {
                            MainHeaderBean mainHeaderBean = new MainHeaderBean();
                            mainHeaderBean.setGroupId(siteBean.getGroupid());
                            mainHeaderBean.setGroupName(siteBean.getGroupname());
                            treeNode = new TreeNode(
                                    new CheckHeaderItemHolder.IconTreeItem(mainHeaderBean))
                                    .setViewHolder(new MainHeader(this));
                            break;
                        }
                    }
                    for (SiteBean siteBean : list) {
                        SubHeaderBean mSubHeaderBean = new SubHeaderBean();
                        mSubHeaderBean.setSiteId(siteBean.getId());
                        mSubHeaderBean.setSiteName(siteBean.getSitename1());
                        TreeNode SubHeader = new TreeNode(
                                new SubHeaderItemHolder.IconTreeItem(mSubHeaderBean))
                                .setViewHolder(new SubHeaderHolder(this));
                        treeNode.addChildren(SubHeader);
                        // Sensors are sorted in place inside the site beans, so later rebuilds
                        // from the cached map see them already in order.
                        List<SensorValueBean> sensorData = siteBean.getSensorData();
                        if (sensorData != null && sensorData.size() > 0) {
                            Collections.sort(sensorData, Utils.ALPHABETICAL_ORDER_SENSOR);
                            for (SensorValueBean sensorValueBean : sensorData) {
                                SubHeaderItemBean mSubHeaderItemBean = new SubHeaderItemBean();
                                mSubHeaderItemBean.setSensorName(sensorValueBean.getSensorname());
                                mSubHeaderItemBean.setSensorId(sensorValueBean.getSensorid());
                                mSubHeaderItemBean.setFlagmobile(sensorValueBean.getFlagmobile());
                                TreeNode SubSubHeader = new TreeNode(
                                        new SensorItemHolder.IconTreeItem(mSubHeaderItemBean))
                                        .setViewHolder(new SelectableItemHolder(this));
                                SubHeader.addChildren(SubSubHeader);
                            }
                        }
                    }
                    root.addChildren(treeNode);
                }
                // A new AndroidTreeView replaces the old one in the container, with selection mode
                // turned on so nodes can be checked.
                tView = new AndroidTreeView(this, root);
                tView.setDefaultAnimation(true);
                containerView.addView(tView.getView());
                tView.setSelectionModeEnabled(true);
                // The saved-panel spinner is rebuilt after the tree, since choosing a panel
                // rebuilds the tree from the site map stored above.
                retriveGraphDb();
            } else if (tag.equalsIgnoreCase(WSUtils.SAVE_SENSOR)) {
                // The reply's status text is shown as is, then the server graph list is reloaded;
                // a reply that is not JSON is only printed.
                String response1 = response.getData().toString();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response1);
                    Toast.makeText(this, obj.optString("status"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getMyGraphList();

            } else if (tag.equalsIgnoreCase(WSUtils.MY_GRAPH)) {
                // A heading row with panel id -1 always comes first, whether or not the server
                // returned graphs, and the server list then becomes the spinner's adapter.
                data.clear();
                String response1 = response.getData().toString();
                MyGraphRespnseBean myGraphRespnseBean = new Gson()
                        .fromJson(response1, MyGraphRespnseBean.class);
                data = myGraphRespnseBean.getData();
                if (data != null && data.size() > 0) {
                    PanelInfoBean bean = new PanelInfoBean();
                    bean.setPanelTitle("Select My Graph");
                    bean.setPanelid("-1");
                    data.add(0, bean);
                } else {
                    data = new ArrayList<>();
                    PanelInfoBean bean = new PanelInfoBean();
                    bean.setPanelTitle("Select My Graph");
                    bean.setPanelid("-1");
                    data.add(bean);
                }
                MyGraphSpinnerAdapter adapter = new MyGraphSpinnerAdapter(this,
                        R.layout.sprn_textview, data);
                adapter.setDropDownViewResource(R.layout.sprn_drop_textview);
                sprnGraph.setAdapter(adapter);
            } else if (tag.equalsIgnoreCase(WSUtils.SELECT_GRAPH)) {
                // Restores a server-side panel into the form from the first entry only; an
                // isSortByStationSensor of "true" restores the station tree, any other value the
                // sensor tree.
                String response1 = response.getData().toString();
                SelectGraphResponseBean selectGraphResponseBean = new Gson()
                        .fromJson(response1, SelectGraphResponseBean.class);
                List<SelectGraphBean> data1 = selectGraphResponseBean.getData();
                if (data1 != null && data1.size() > 0) {
                    String endDateM, startDatM;
                    String graphStartDate = data1.get(0).getGraphStartDate();
                    startDatM = data1.get(0).getStartDateM();
                    endDateM = data1.get(0).getEndDateM();
                    if (data1.get(0).getIsSortByStationSensor().equalsIgnoreCase("true")) {
                        // In the station branch a missing start or end, including the literal text
                        // "null", falls back to preset range and picks the spinner index whose
                        // label equals graphStartDate.
                        if ((startDatM == null || startDatM.length() <= 0)
                                || (startDatM.equalsIgnoreCase("null"))
                                || (endDateM == null || endDateM.length() <= 0)
                                || (endDateM.equalsIgnoreCase("null"))) {
                            rbPreRange.setChecked(true);
                            rbStartDate.setChecked(false);
                            for (int i = 0; i < daySelection.size(); i++) {
                                if (graphStartDate.equalsIgnoreCase(daySelection.get(i))) {
                                    sprnPreRange.setSelection(i);
                                    break;
                                }
                            }
                        } else {
                            // Otherwise the stored start goes into startDateM and its span label
                            // picks the end spinner, so "3-day" selects index 2.
                            startDateM = startDatM;
                            for (int i = 0; i < daySelection.size(); i++) {
                                if (endDateM.equalsIgnoreCase(daySelection.get(i))) {
                                    sprnEndDate.setSelection(i);
                                    break;
                                }
                            }
                            rbStartDate.setChecked(true);
                            rbPreRange.setChecked(false);
                            tvStartDate.setText(DateUtils.changeDateFormat(startDatM,
                                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));

                            disableSelection();
                        }

                        rbSation.setChecked(true);
                        rbSensor.setChecked(false);
                        selectedTreeView(selectGraphResponseBean, false);
                        disableSelection();
                    } else {
                        rbSensor.setChecked(true);
                        rbSation.setChecked(false);
                        // The sensor branch checks only for null or empty values, not for the
                        // literal text "null".
                        if ((startDatM == null || startDatM.length() <= 0)
                                || (endDateM == null || endDateM.length() <= 0)) {
                            rbPreRange.setChecked(true);
                            rbStartDate.setChecked(false);
                            for (int i = 0; i < daySelection.size(); i++) {
                                if (graphStartDate.equalsIgnoreCase(daySelection.get(i))) {
                                    sprnPreRange.setSelection(i);
                                    break;
                                }
                            }
                            disableSelection();
                        } else {
                            startDateM = startDatM;
                            for (int i = 0; i < daySelection.size(); i++) {
                                if (endDateM.equalsIgnoreCase(daySelection.get(i))) {
                                    sprnEndDate.setSelection(i);
                                    break;
                                }
                            }
                            rbStartDate.setChecked(true);
                            rbPreRange.setChecked(false);

                            tvStartDate.setText(DateUtils.changeDateFormat(startDatM,
                                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
                            disableSelection();
                        }
                        // The sensor tree needs the sensor-to-station data: when it is cached the
                        // tree is rebuilt now, otherwise the flag and response are kept, the data
                        // is requested, and the GET_SENSOR_STATION branch redraws the tree.
                        if (stationResponseBean != null && stationResponseBean.length > 0) {
                            isCalledFromSelectGraph = false;
                            sensorTreeSelected(selectGraphResponseBean, false);
                        } else {
                            isCalledFromSelectGraph = true;
                            asignSelectedSensorData = selectGraphResponseBean;
                            getSensorStationData();
                        }
                    }
                }
            } else if (tag.equalsIgnoreCase(WSUtils.UPDATE_SENSOR)) {
                // Only the status text is shown; nothing is reloaded after an update.
                String response1 = response.getData().toString();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response1);
                    Toast.makeText(this, obj.optString("status"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (tag.equalsIgnoreCase(WSUtils.GET_SENSOR_STATION)) {
                String response1 = response.getData().toString();
                // The reply is a bare JSON array, so it parses straight into StationResponseBean[]
                // and is cached for later sensor-panel loads.
                stationResponseBean = new Gson().fromJson(response1, StationResponseBean[].class);
                sensorTree(stationResponseBean);

                // The plain tree is drawn at once, then rebuilt in the background with pre-checked
                // ids when a panel is being restored or edited, or a selection was carried over.
                if (isCalledFromSelectGraph || (updatePanelTitle != null && updatePanelTitle.length() > 0) ||
                        (passSensorId != null && passSensorId.length() > 0)) {
                    sensorTreeSelectedDb(mainSelectDbPanel, false);
                }
            } else if (tag.equalsIgnoreCase("MyPlot")) {
                String response1 = response.getData().toString();
                MyPloatResponseBean myPloatResponseBean = new Gson().fromJson(response1, MyPloatResponseBean.class);

            }
        }
    }

    /**
     * Sensor tree: one header per sensor name, sorted, with that sensor's stations as sorted
     * leaves. Each station leaf stores the sensor id in the siteId slot and the site id in
     * sensorParentId, which is how getSensorIdForRbSenorDb gets both lists from one leaf.
     */
    private void sensorTree(StationResponseBean[] stationResponseBean) {
        containerView.removeAllViews();
        root = TreeNode.root();
        // The response array is copied into stationArray so later rebuilds can run without another
        // request.
        stationArray = new ArrayList<>(Arrays.asList(stationResponseBean));
        Collections.sort(stationArray, Utils.ALPHABETICAL_ORDER_STATION_SENSOR_NAME);
        // An empty response leaves the container empty, since the old views were already removed.
        if (stationArray != null && stationArray.size() > 0) {
            TreeNode sensorNode = null;
            for (int i = 0; i < stationArray.size(); i++) {
                MainHeaderBean mainHeaderBean = new MainHeaderBean();
                // These headers all carry the group id "0"; only their names tell them apart.
                mainHeaderBean.setGroupId("0");
                mainHeaderBean.setGroupName(stationArray.get(i).getSensorname());
                sensorNode = new TreeNode(
                        new CheckHeaderItemHolder.IconTreeItem(mainHeaderBean))
                        .setViewHolder(new MainHeader(this));
                List<StationTreeBean> stationArray1 = stationArray.get(i).getStationArray();
                Collections.sort(stationArray1, Utils.ALPHABETICAL_ORDER_STATION);
                for (StationTreeBean stationTreeBean : stationArray1) {
                    SubHeaderBean stationBean = new SubHeaderBean();
                    stationBean.setSiteId(stationTreeBean.getSensorid());
                    stationBean.setSiteName(stationTreeBean.getTitle());
                    stationBean.setSensorParentId(stationTreeBean.getSiteid());
                    TreeNode stationNode = new TreeNode(
                            new SubHeaderItemHolder.IconTreeItem(stationBean))
                            .setViewHolder(new SubHeaderHolder(this));
                    sensorNode.addChildren(stationNode);
                }
                root.addChildren(sensorNode);
            }
            tView = new AndroidTreeView(this, root);
            tView.setDefaultAnimation(true);
            containerView.addView(tView.getView());
            tView.setSelectionModeEnabled(true);
        }
    }

    /**
     * Same layout as sensorTree, built over the cached stationArray, pre-checking stations whose
     * id appears in the sensordetails of the first entry of a server-side panel; a true flag skips
     * all checking.
     */
    private void sensorTreeSelected(SelectGraphResponseBean selectGraphResponseBean, boolean isSelectMyGraph) {
        containerView.removeAllViews();
        root = TreeNode.root();
        List<SensorDetailBean> sensordetails = null;
        if (!isSelectMyGraph) {
            List<SelectGraphBean> data1 = selectGraphResponseBean.getData();
            sensordetails = data1.get(0).getSensordetails();
        }

        if (stationArray != null && stationArray.size() > 0) {
            TreeNode sensorNode = null;
            for (int i = 0; i < stationArray.size(); i++) {
                MainHeaderBean mainHeaderBean = new MainHeaderBean();
                mainHeaderBean.setGroupId("0");
                mainHeaderBean.setGroupName(stationArray.get(i).getSensorname());
                sensorNode = new TreeNode(
                        new CheckHeaderItemHolder.IconTreeItem(mainHeaderBean))
                        .setViewHolder(new MainHeader(this));
                List<StationTreeBean> stationArray1 = stationArray.get(i).getStationArray();
                for (StationTreeBean stationTreeBean : stationArray1) {
                    SubHeaderBean stationBean = new SubHeaderBean();
                    stationBean.setSiteId(stationTreeBean.getSensorid());
                    stationBean.setSiteName(stationTreeBean.getTitle());
                    TreeNode stationNode = new TreeNode(
                            new SubHeaderItemHolder.IconTreeItem(stationBean))
                            .setViewHolder(new SubHeaderHolder(this));
                    if (!isSelectMyGraph) {
                        if (sensordetails != null) {
                            for (int j = 0; j < sensordetails.size(); j++) {
                                if (sensordetails.get(j).getSensorid().equalsIgnoreCase(stationBean.getSiteId())) {
                                    stationNode.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }
                    sensorNode.addChildren(stationNode);
                }

                root.addChildren(sensorNode);
            }
            tView = new AndroidTreeView(this, root);
            tView.setDefaultAnimation(true);
            containerView.addView(tView.getView());
            tView.setSelectionModeEnabled(true);
            // Expanding and then collapsing leaves every node closed once the view is built.
            tView.expandAll();
            tView.collapseAll();
        }
    }

    /**
     * Station-tree counterpart that rebuilds from the cached site map on the main thread and
     * pre-checks sensors listed in the server panel's sensordetails; sites are taken in map order
     * here rather than sorted.
     */
    private void selectedTreeView(SelectGraphResponseBean selectGraphResponseBean, boolean isSelectMyGraph) {
        containerView.removeAllViews();
        root = TreeNode.root();
        List<SensorDetailBean> sensordetails = null;
        if (!isSelectMyGraph) {
            List<SelectGraphBean> data1 = selectGraphResponseBean.getData();
            sensordetails = data1.get(0).getSensordetails();
        }

        TreeNode treeNode = null;
        for (String cityName : stringCollectionImmutableMap.keySet()) {
            Collection<SiteBean> siteBeans = stringCollectionImmutableMap.get(cityName);
            if (siteBeans != null && siteBeans.size() > 0) {
                for (SiteBean siteBean : siteBeans) {
                    MainHeaderBean mainHeaderBean = new MainHeaderBean();
                    mainHeaderBean.setGroupId(siteBean.getGroupid());
                    mainHeaderBean.setGroupName(siteBean.getGroupname());
                    treeNode = new TreeNode(
                            new CheckHeaderItemHolder.IconTreeItem(mainHeaderBean))
                            .setViewHolder(new MainHeader(this));
                    break;
                }
            }
            for (SiteBean siteBean : siteBeans) {
                SubHeaderBean mSubHeaderBean = new SubHeaderBean();
                mSubHeaderBean.setSiteId(siteBean.getId());
                mSubHeaderBean.setSiteName(siteBean.getSitename1());
                TreeNode SubHeader = new TreeNode(
                        new SubHeaderItemHolder.IconTreeItem(mSubHeaderBean))
                        .setViewHolder(new SubHeaderHolder(this));
                treeNode.addChildren(SubHeader);
                List<SensorValueBean> sensorData = siteBean.getSensorData();
                if (sensorData != null && sensorData.size() > 0) {

                    for (SensorValueBean sensorValueBean : sensorData) {
                        SubHeaderItemBean mSubHeaderItemBean = new SubHeaderItemBean();
                        mSubHeaderItemBean.setSensorName(sensorValueBean.getSensorname());
                        mSubHeaderItemBean.setSensorId(sensorValueBean.getSensorid());
                        mSubHeaderItemBean.setFlagmobile(sensorValueBean.getFlagmobile());
                        TreeNode SubSubHeader = new TreeNode(
                                new SensorItemHolder.IconTreeItem(mSubHeaderItemBean))
                                .setViewHolder(new SelectableItemHolder(this));
                        if (!isSelectMyGraph) {
                            if (sensordetails != null) {
                                for (int i = 0; i < sensordetails.size(); i++) {
                                    if (sensordetails.get(i).getSensorid().equalsIgnoreCase(sensorValueBean.getSensorid())) {
                                        SubSubHeader.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                        SubHeader.addChildren(SubSubHeader);
                    }
                }
            }
            root.addChildren(treeNode);
        }
        tView = new AndroidTreeView(this, root);
        tView.setDefaultAnimation(true);
        containerView.addView(tView.getView());
        tView.setSelectionModeEnabled(true);
        tView.expandAll();
        tView.collapseAll();
    }

    /**
     * Sends a new panel to the server as a GET query. The station flag goes as "true" or "false";
     * with the start-date option the timestamp, spaces written as %20, goes in startDateM and the
     * span label in endDateM, otherwise only the preset label goes in startDate.
     */
    private void saveSensorData(String panelTitle, String sensorId) {
        String rb1 = "";
        if (rbSation.isChecked()) {
            rb1 = "true";
        } else {
            rb1 = "false";
        }

        String startDate, endDate, startDate1 = "";
        if (rbStartDate.isChecked()) {
            startDate = startDateM.replace(" ", "%20");
            int GraphStartDate = sprnEndDate.getSelectedItemPosition();
            endDate = daySelection.get(GraphStartDate);
        } else {
            startDate = "";
            endDate = "";
            int PanelStartDate = sprnPreRange.getSelectedItemPosition();
            startDate1 = daySelection.get(PanelStartDate);
        }
        if (Connectivity.isConnected(this)) {
            String URL = WSUtils.SAVE_SENSOR + "?" + "imgpath=&ishighlighted=false&dashTextArea=&isGraph=false&isTable=false&"
                    + WSUtils.PARM_LOGIN_ID + "=" + loginId + "&" + "paneltitle=" + panelTitle + "&" + "sensorid=" + sensorId
                    + "&isstationsensor=" + rb1 + "&" + "isstationname" + "=" + true + "&" + "isGraph" + "=" + false
                    + "&startDate=" + startDate1 + "&" + "startDateM=" + startDate + "&" + "endDateM" + "=" + endDate
                    + "&dbserver=" + dbServer;
            APIRequest request = new APIRequest(URL);
            request.setRequestMethod(APIRequest.RequestMethod.GET);
            APIRequestAsyncTask reqst = new APIRequestAsyncTask(this, WSUtils.SAVE_SENSOR, this);
            reqst.execute(request);
        } else {
            Toast.makeText(CustomGraphActivity.this, "" + getString(R.string.str_no_internet),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks for a name for a new panel and saves it locally. An empty name, or one already in the
     * database, keeps the dialog open with a toast; a new name closes the dialog and inserts a
     * row.
     */
    private void dialogMyGraphName() {
        final Dialog settingDialog = new Dialog(CustomGraphActivity.this, R.style.NewDialog);

        settingDialog.getWindow();
        settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View layout = LayoutInflater.from(CustomGraphActivity.this).inflate(R.layout.dialog_panel_name, null, false);

        settingDialog.setContentView(layout);
        settingDialog.show();
        final EditText etPanelTitle = (EditText) layout.findViewById(R.id.etPanelTitle);
        Button btnOk = (Button) layout.findViewById(R.id.btnok);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text becomes updatePanelTitle, which saveGraphInDb stores as the
                // panel name.
                updatePanelTitle = etPanelTitle.getText().toString().trim();
                if (StringUtils.isEmpty(updatePanelTitle)) {
                    Toast.makeText(CustomGraphActivity.this, R.string.panel_validation, Toast.LENGTH_SHORT).show();
                } else {
                    List<PanelDbBean> pandelData = dBhelper.isPanelExist(updatePanelTitle);
                    if (pandelData != null && pandelData.size() > 0) {
                        hideProgress();
                        Toast.makeText(CustomGraphActivity.this, R.string.plot_validation, Toast.LENGTH_SHORT).show();
                    } else {
                        settingDialog.dismiss();
                        saveGraphInDb(false);
                    }

                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
            }
        });
    }

    /**
     * Offered when a loaded panel is saved again: Save overwrites that panel under its current
     * name, while Save As stores a copy under a new, unused name. The name field is enabled only
     * while Save As is chosen.
     */
    private void dialogSaveAs() {
        final Dialog settingDialog = new Dialog(CustomGraphActivity.this, R.style.NewDialog);

        settingDialog.getWindow();
        settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View layout = LayoutInflater.from(CustomGraphActivity.this).inflate(R.layout.popup_save_plot, null, false);

        settingDialog.setContentView(layout);
        settingDialog.show();
        final RadioButton rbSave = (RadioButton) layout.findViewById(R.id.rbSave);
        final RadioButton rbSaveAs = (RadioButton) layout.findViewById(R.id.rbSaveAs);
        final TextView tvSave = (TextView) layout.findViewById(R.id.tvSave);
        final EditText edtSaveAs = (EditText) layout.findViewById(R.id.edtSaveAs);
        final Button btnOk = (Button) layout.findViewById(R.id.btnOk);
        final Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        rbSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSaveAs.setEnabled(false);
                rbSave.setChecked(true);
                rbSaveAs.setChecked(false);
            }
        });
        rbSaveAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSaveAs.setEnabled(true);
                rbSave.setChecked(false);
                rbSaveAs.setChecked(true);

            }
        });
        tvSave.setText(updatePanelTitle);
        edtSaveAs.setEnabled(false);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbSave.isChecked()) {
                    // Save overwrites in place; saveGraphInDb finds the panel to replace from the
                    // row chosen in sprnGraph.
                    saveGraphInDb(true);
                } else {
                    String saveAsPanelTitle = edtSaveAs.getText().toString().trim();
                    if (StringUtils.isEmpty(saveAsPanelTitle)) {
                        Toast.makeText(CustomGraphActivity.this, R.string.panel_validation, Toast.LENGTH_SHORT).show();
                        // Returning here leaves the dialog open so the name can be corrected.
                        return;
                    } else {
                        List<PanelDbBean> pandelData = dBhelper.isPanelExist(saveAsPanelTitle);
                        // Only an empty lookup counts as a free name, so a null result is treated
                        // like a taken one; the new name becomes updatePanelTitle before the
                        // insert.
                        if (pandelData != null && pandelData.size() == 0) {
                            updatePanelTitle = saveAsPanelTitle;
                            saveGraphInDb(false);
                        } else {
                            Toast.makeText(CustomGraphActivity.this, R.string.plot_validation, Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }
                }
                settingDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
            }
        });
    }



    /**
     * Requests the server's list of saved graphs; the MY_GRAPH branch fills sprnGraph from it.
     */
    private void getMyGraphList() {
        if (Connectivity.isConnected(CustomGraphActivity.this)) {
            APIRequest request = new APIRequest(WSUtils.MY_GRAPH + "?" + WSUtils.PARM_USER_ID + "=" + loginId + "&" + "dbserver=" + dbServer);
            request.setRequestMethod(APIRequest.RequestMethod.GET);
            APIRequestAsyncTask reqst = new APIRequestAsyncTask(this, WSUtils.MY_GRAPH, this);
            reqst.execute(request);
        } else {
            Toast.makeText(CustomGraphActivity.this, "" + getString(R.string.str_no_internet),
                    Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Requests one server-side panel by selectGraphPanelId; the SELECT_GRAPH branch restores it.
     */
    private void selectGraphData() {
        if (Connectivity.isConnected(CustomGraphActivity.this)) {
            APIRequest request = new APIRequest(WSUtils.SELECT_GRAPH + "?" + "panelid=" + selectGraphPanelId + "&" + "dbserver=" + dbServer);
            request.setRequestMethod(APIRequest.RequestMethod.GET);
            APIRequestAsyncTask reqst = new APIRequestAsyncTask(this, WSUtils.SELECT_GRAPH, this);
            reqst.execute(request);
        } else {
            Toast.makeText(CustomGraphActivity.this, "" + getString(R.string.str_no_internet),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends an edited panel read from the station tree to the server under selectGraphPanelId. Ids
     * come from getSensorId, spaces in the title and start date are written as %20, and the date
     * fields follow the same split as saveSensorData.
     */
    private void updateGraph() {
        getSensorId();
        if (StringUtils.isEmpty(passSensorId)) {
            Toast.makeText(CustomGraphActivity.this, R.string.sensor_validation, Toast.LENGTH_SHORT).show();
        } else {
            String rb1 = "";
            if (rbSation.isChecked()) {
                rb1 = "true";
            } else {
                rb1 = "false";
            }
            String startDate, endDate, startDate1 = "";
            int GraphStartDate;
            if (rbStartDate.isChecked()) {
                startDate = startDateM.replace(" ", "%20");
                GraphStartDate = sprnEndDate.getSelectedItemPosition();
                endDate = daySelection.get(GraphStartDate);
            } else {
                startDate = "";
                endDate = "";
                GraphStartDate = sprnPreRange.getSelectedItemPosition();
                startDate1 = daySelection.get(GraphStartDate);
            }
            String panelTitle = updatePanelTitle.replace(" ", "%20");
            if (Connectivity.isConnected(CustomGraphActivity.this)) {
                String URL = WSUtils.UPDATE_SENSOR + "?" + "imgpath=&ishighlighted=false&dashTextArea=&isGraph=false&isTable=false&"
                        + WSUtils.PARM_LOGIN_ID + "=" + loginId + "&" + "paneltitle=" + panelTitle + "&" + "panelid=" + selectGraphPanelId
                        + "&" + "sensorid=" + passSensorId + "&isstationsensor=" + rb1 + "&" + "isstationname" + "=" + true + "&"
                        + "isGraph" + "=" + false + "&startDate=" + startDate1 + "&" + "startDateM=" + startDate + "&"
                        + "endDateM" + "=" + endDate + "&" + "dbserver=" + dbServer;
                APIRequest request = new APIRequest(URL);
                request.setRequestMethod(APIRequest.RequestMethod.GET);
                APIRequestAsyncTask reqst = new APIRequestAsyncTask(this, WSUtils.UPDATE_SENSOR, this);
                reqst.execute(request);
            } else {
                Toast.makeText(CustomGraphActivity.this, "" + getString(R.string.str_no_internet),
                        Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Same update for the sensor tree, reading the selected station leaves instead.
     */
    private void updateGraphSensor() {
        getSensorIdForRbSenor();
        if (StringUtils.isEmpty(passSensorId)) {
            Toast.makeText(CustomGraphActivity.this, R.string.sensor_validation, Toast.LENGTH_SHORT).show();
        } else {
            String rb1 = "";
            if (rbSation.isChecked()) {
                rb1 = "true";
            } else {
                rb1 = "false";
            }
            String startDate, endDate, startDate1 = "";
            int GraphStartDate;
            if (rbStartDate.isChecked()) {
                startDate = startDateM.replace(" ", "%20");
                GraphStartDate = sprnEndDate.getSelectedItemPosition();
                endDate = daySelection.get(GraphStartDate);
            } else {
                startDate = "";
                endDate = "";
                GraphStartDate = sprnPreRange.getSelectedItemPosition();
                startDate1 = daySelection.get(GraphStartDate);
            }
            String panelTitle = updatePanelTitle.replace(" ", "%20");
            if (Connectivity.isConnected(CustomGraphActivity.this)) {
                String URL = WSUtils.UPDATE_SENSOR + "?" + "imgpath=&ishighlighted=false&dashTextArea=&isGraph=false&isTable=false&"
                        + WSUtils.PARM_LOGIN_ID + "=" + loginId + "&" + "paneltitle=" + panelTitle + "&" + "panelid=" + selectGraphPanelId
                        + "&" + "sensorid=" + passSensorId + "&isstationsensor=" + rb1 + "&" + "isstationname" + "=" + true + "&"
                        + "isGraph" + "=" + false + "&startDate=" + startDate1 + "&" + "startDateM=" + startDate + "&"
                        + "endDateM" + "=" + endDate + "&" + "dbserver=" + dbServer;
                APIRequest request = new APIRequest(URL);
                request.setRequestMethod(APIRequest.RequestMethod.GET);
                APIRequestAsyncTask reqst = new APIRequestAsyncTask(this, WSUtils.UPDATE_SENSOR, this);
                reqst.execute(request);
            } else {
                Toast.makeText(CustomGraphActivity.this, "" + getString(R.string.str_no_internet),
                        Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Requests the sensor-to-station data for the user's group; the GET_SENSOR_STATION branch
     * draws it.
     */
    private void getSensorStationData() {
        if (Connectivity.isConnected(CustomGraphActivity.this)) {
            APIRequest request = new APIRequest(WSUtils.GET_SENSOR_STATION + "?groupid=" + groupId + "&" + "dbserver=" + dbServer);
            request.setRequestMethod(APIRequest.RequestMethod.GET);
            APIRequestAsyncTask reqst = new APIRequestAsyncTask(this, WSUtils.GET_SENSOR_STATION, this);
            reqst.execute(request);
        } else {
            Toast.makeText(CustomGraphActivity.this, "" + getString(R.string.str_no_internet),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the sensor tree: every selected node without children is taken as a station leaf whose
     * siteId slot holds a sensor id, with no duplicate removal and no site list.
     */
    private void getSensorIdForRbSenor() {
        passSensorId = "";
        saveSensorList.clear();
        List<TreeNode> selected = tView.getSelected();
        for (int i = 0; i < selected.size(); i++) {
            TreeNode treeNode = selected.get(i);
            List<TreeNode> children = treeNode.getChildren();
            if (children != null && children.size() == 0) {
                SubHeaderItemHolder.IconTreeItem value = (SubHeaderItemHolder.IconTreeItem) treeNode.getValue();
                SubHeaderBean text = value.text;
                saveSensorList.add(text.getSiteId());
            }
        }
        passSensorId = StringUtils.toCommaSeparatedString(saveSensorList);
        Logger.e("DevLog", "--------------------------------------->" + passSensorId);

    }

    /**
     * Requests the plot list under the tag "MyPlot".
     */
    private void myPlotData() {
        if (Connectivity.isConnected(CustomGraphActivity.this)) {
            APIRequest request = new APIRequest(WSUtils.MY_PLOT_DATA + "?" + WSUtils.PARM_USER_ID + "=" + loginId + "&" + "dbserver=" + dbServer);
            request.setRequestMethod(APIRequest.RequestMethod.GET);
            APIRequestAsyncTask reqst = new APIRequestAsyncTask(this, "MyPlot", this);
            reqst.execute(request);
        } else {
            Toast.makeText(CustomGraphActivity.this, "" + getString(R.string.str_no_internet),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Enables the date controls that belong to the checked range option and disables the others.
     */
    private void disableSelection() {
        if (rbPreRange.isChecked()) {
            tvStartDate.setEnabled(false);
            rlStartDate.setEnabled(false);
            sprnEndDate.setEnabled(false);
            // The unused spinner goes back to its first entry, so a later switch starts from the
            // first span label.
            sprnEndDate.setSelection(0);
            sprnPreRange.setEnabled(true);
        }
        if (rbStartDate.isChecked()) {
            sprnPreRange.setEnabled(false);
            sprnPreRange.setSelection(0);
            tvStartDate.setEnabled(true);
            rlStartDate.setEnabled(true);
            sprnEndDate.setEnabled(true);
        }
    }

    private void createDatabase() {
        // Only builds the helper; every panel read and write in this screen goes through it.
        dBhelper = new DBhelper(this);
    }

    /**
     * Writes the form as a local panel. With the start-date option the panel keeps the timestamp
     * as startDate and the span label as endDate and is not predefined; otherwise startDate holds
     * the preset label, endDate is empty and it is predefined. renderPlot and onGraphSelect read
     * the fields back in that form, and callers must refresh passSensorId and passSiteId first.
     */
    private void saveGraphInDb(final boolean isUpdate) {
        showProgress();
        PanelDbBean dbBean = new PanelDbBean();
        dbBean.setPanelName(updatePanelTitle);
        dbBean.setFromStationSensor(rbSation.isChecked() ? true : false);
        if (rbStartDate.isChecked()) {
            dbBean.setStartDate(startDateM);
            int endDatePos = sprnEndDate.getSelectedItemPosition();
            dbBean.setEndDate(daySelection.get(endDatePos));
            dbBean.setPredefined(false);
        } else {
            int startDatePos = sprnPreRange.getSelectedItemPosition();
            dbBean.setStartDate(daySelection.get(startDatePos));
            dbBean.setEndDate("");
            dbBean.setPredefined(true);
        }
        dbBean.setSensorId(passSensorId);
        dbBean.setSiteId(passSiteId);
        // For an overwrite the panel id comes from the row chosen in sprnGraph, so the spinner
        // must still point at the loaded panel.
        if (isUpdate) {
            dbBean.setPanelId(lstGraph.get(sprnGraph.getSelectedItemPosition()).getPanelId());
        }

        // The progress dialog closes in either case; on success the list tab opens and reloads,
        // showing the stored panel.
        dBhelper.insertPanelData(isUpdate, dbBean, new dbresponse() {
            @Override
            public void onSuccess(boolean response) {
                hideProgress();
                if (response) {
                    myPlotUiSetting();
                }
            }
        });
    }

    /**
     * Reads the station tree into passSensorId and passSiteId, keeping both lists aligned by index
     * and skipping sensor ids already seen. Returns true when more than five distinct sensors are
     * selected, the limit Save and Preview enforce. Example: a checked group holding two sites of
     * three sensors each gives six ids and returns true.
     */
    private boolean getSensorIdForDb() {
        passSensorId = "";
        passSiteId = "";
        saveSensorList.clear();
        siteList.clear();
        boolean isLimit = false;
        // Before any tree exists the selection counts as empty, giving empty id strings and false.
        List<TreeNode> selected = tView != null ? tView.getSelected() : new ArrayList<TreeNode>();
        for (int i = 0; i < selected.size(); i++) {
            TreeNode treeNode = selected.get(i);
            List<TreeNode> children = treeNode.getChildren();
            // A selected node with children is read as a group: its grandchildren are sensors and
            // each sensor's parent gives the site id. A selected site's children are leaves with
            // no children of their own, so a site adds nothing by itself; its sensors count only
            // when they are selected too.
            if (children != null && children.size() > 0) {
                for (int j = 0; j < children.size(); j++) {
                    List<TreeNode> children1 = children.get(j).getChildren();
                    if (children1 != null && children1.size() > 0) {
                        for (int k = 0; k < children1.size(); k++) {
                            TreeNode children2 = children1.get(k);
                            SensorItemHolder.IconTreeItem value1 = (SensorItemHolder.IconTreeItem) children2.getValue();
                            SubHeaderItemBean subHeaderItemBean = value1.subHeaderItemBean;

                            SubHeaderItemHolder.IconTreeItem value = (SubHeaderItemHolder.IconTreeItem) children2.getParent().getValue();
                            SubHeaderBean text = value.text;
                            if (!saveSensorList.contains(subHeaderItemBean.getSensorId())) {
                                saveSensorList.add(subHeaderItemBean.getSensorId());
                                siteList.add(text.getSiteId());
                            }
                            Logger.e("DevLog", "-----------------------------" + ((SubHeaderItemHolder.IconTreeItem) children2.getParent().getValue()).text.getSiteId());
                        }
                    }
                }
            } else {
                // A node without children is used only when it holds a sensor item, so a site
                // without sensors is skipped.
                if (treeNode.getValue() instanceof SensorItemHolder.IconTreeItem) {
                    SensorItemHolder.IconTreeItem value = (SensorItemHolder.IconTreeItem) treeNode.getValue();
                    SubHeaderItemBean subHeaderItemBean = value.subHeaderItemBean;


                    SubHeaderItemHolder.IconTreeItem value1 = (SubHeaderItemHolder.IconTreeItem) treeNode.getParent().getValue();
                    SubHeaderBean text = value1.text;
                    if (!saveSensorList.contains(subHeaderItemBean.getSensorId())) {
                        saveSensorList.add(subHeaderItemBean.getSensorId());
                        siteList.add(text.getSiteId());
                    }
                }
            }
        }
        if (saveSensorList.size() > 5) {
            isLimit = true;
        } else {
            isLimit = false;
        }
        passSensorId = StringUtils.toCommaSeparatedString(saveSensorList);
        passSiteId = StringUtils.toCommaSeparatedString(siteList);
        return isLimit;
    }

    /**
     * Sensor-tree reader: each selected leaf gives the sensor id from siteId and the site id from
     * sensorParentId, with duplicates removed by sensor id and the same limit of more than five.
     */
    private boolean getSensorIdForRbSenorDb() {
        boolean isLimit = false;
        passSensorId = "";
        passSiteId = "";
        siteList.clear();
        saveSensorList.clear();
        List<TreeNode> selected = tView != null ? tView.getSelected() : new ArrayList<TreeNode>();
        for (int i = 0; i < selected.size(); i++) {
            TreeNode treeNode = selected.get(i);
            List<TreeNode> children = treeNode.getChildren();
            if (children != null && children.size() == 0) {
                SubHeaderItemHolder.IconTreeItem value = (SubHeaderItemHolder.IconTreeItem) treeNode.getValue();
                SubHeaderBean text = value.text;
                // The site list grows only when a new sensor is added, so both strings stay
                // aligned by index.
                if (!saveSensorList.contains(text.getSiteId())) {
                    saveSensorList.add(text.getSiteId());
                    siteList.add(text.getSensorParentId());
                }
                Logger.e("TreeView", "--------------------------------------->" + treeNode.getParent().getValue());
            }
        }
        if (saveSensorList.size() > 5) {
            isLimit = true;
        } else {
            isLimit = false;
        }
        passSensorId = StringUtils.toCommaSeparatedString(saveSensorList);
        passSiteId = StringUtils.toCommaSeparatedString(siteList);
        Logger.e("DevLog", "--------------------------------------->" + passSensorId);
        return isLimit;
    }

    /**
     * Rebuilds sprnGraph from the local panels plus a trailing id-0 row labelled with
     * edit_my_plots. With no saved panels, two such rows are added, the adapter gets a true flag
     * and the spinner is disabled. In both cases the selection is set to the adapter's count.
     */
    private void retriveGraphDb() {
        lstGraph.clear();
        lstGraph = dBhelper.retrivePanelData();
        if (lstGraph != null && lstGraph.size() >= 1) {
            PanelDbBean dbBean = new PanelDbBean();
            dbBean.setPanelName(getString(R.string.edit_my_plots));
            dbBean.setPanelId(0);
            lstGraph.add(dbBean);
            myGraphSpinnerAdapter = new MyGraphSpinnerAdapterDb(this, R.layout.sprn_textview, lstGraph, false);
            myGraphSpinnerAdapter.setDropDownViewResource(R.layout.sprn_drop_textview);
            sprnGraph.setAdapter(myGraphSpinnerAdapter);
            sprnGraph.setEnabled(true);
            sprnGraph.setSelection(myGraphSpinnerAdapter.getCount());
        } else {
            lstGraph = new ArrayList<>();

            PanelDbBean dbBean = new PanelDbBean();
            dbBean.setPanelName(getString(R.string.edit_my_plots));
            dbBean.setPanelId(0);
            lstGraph.add(dbBean);

            dbBean = new PanelDbBean();
            dbBean.setPanelName(getString(R.string.edit_my_plots));
            dbBean.setPanelId(0);
            lstGraph.add(dbBean);
            sprnGraph.setEnabled(false);
            myGraphSpinnerAdapter = new MyGraphSpinnerAdapterDb(this, R.layout.sprn_textview, lstGraph, true);
            myGraphSpinnerAdapter.setDropDownViewResource(R.layout.sprn_drop_textview);
            sprnGraph.setAdapter(myGraphSpinnerAdapter);
            sprnGraph.setSelection(myGraphSpinnerAdapter.getCount());
        }


    }

    /**
     * Each call makes a new dialog and replaces the reference, so hideProgress can close only the
     * latest one.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(CustomGraphActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds the station tree off the main thread from the cached site map, showing a busy
     * overlay meanwhile. Sensor ids to pre-check come from passSensorId when it is set, otherwise
     * from the panel; with isSelectMyGraph true nothing is checked and the panel is not read.
     */
    private void selectedTreeViewDb(PanelDbBean dbSetPanelInfo, boolean isSelectMyGraph) {
        rlDialog.setVisibility(View.VISIBLE);
        final TreeNode newRoot = TreeNode.root();
        PanelDbBean panelInfo = dbSetPanelInfo;
        Tasks.executeInBackground(this, new BackgroundWork<String>() {

            @Override
            public String doInBackground() throws Exception {
                List<String> sensorIds = null;
                if (passSensorId != null && passSensorId.length() > 0) {
                    sensorIds = Lists.newArrayList(Splitter.on(",").split(passSensorId));
                } else {
                    if (!isSelectMyGraph) {
                        String sensorId = panelInfo.getSensorId();
                        sensorIds = Lists.newArrayList(Splitter.on(",").split(sensorId));
                    }
                }
                TreeNode treeNode = null;
                for (String cityName : stringCollectionImmutableMap.keySet()) {
                    Collection<SiteBean> siteBeans = stringCollectionImmutableMap.get(cityName);
                    List<SiteBean> list = new ArrayList<>(siteBeans);
                    Collections.sort(list, Utils.ALPHABETICAL_ORDER);
                    if (list.size() > 0) {
                        for (SiteBean siteBean : list) {
                            MainHeaderBean mainHeaderBean = new MainHeaderBean();
                            mainHeaderBean.setGroupId(siteBean.getGroupid());
                            mainHeaderBean.setGroupName(siteBean.getGroupname());
                            treeNode = new TreeNode(
                                    new CheckHeaderItemHolder.IconTreeItem(mainHeaderBean))
                                    .setViewHolder(new MainHeader(CustomGraphActivity.this));
                            break;
                        }
                    }
                    for (SiteBean siteBean : list) {
                        SubHeaderBean mSubHeaderBean = new SubHeaderBean();
                        mSubHeaderBean.setSiteId(siteBean.getId());
                        // The pattern removes a hash, any word characters and a closing hash, so
                        // "#ab#River" is shown as "River".
                        String replaceAll = siteBean.getSitename1().replaceAll("#\\w*#", "");
                        mSubHeaderBean.setSiteName(replaceAll);
                        TreeNode SubHeader = new TreeNode(
                                new SubHeaderItemHolder.IconTreeItem(mSubHeaderBean))
                                .setViewHolder(new SubHeaderHolder(CustomGraphActivity.this));
                        treeNode.addChildren(SubHeader);
                        List<SensorValueBean> sensorData = siteBean.getSensorData();
                        if (sensorData != null && sensorData.size() > 0) {
                            Collections.sort(sensorData, Utils.ALPHABETICAL_ORDER_SENSOR);
                            for (SensorValueBean sensorValueBean : sensorData) {
                                SubHeaderItemBean mSubHeaderItemBean = new SubHeaderItemBean();
                                mSubHeaderItemBean.setSensorName(sensorValueBean.getSensorname());
                                mSubHeaderItemBean.setSensorId(sensorValueBean.getSensorid());
                                mSubHeaderItemBean.setFlagmobile(sensorValueBean.getFlagmobile());
                                TreeNode SubSubHeader = new TreeNode(
                                        new SensorItemHolder.IconTreeItem(mSubHeaderItemBean))
                                        .setViewHolder(new SelectableItemHolder(CustomGraphActivity.this));
                                if (!isSelectMyGraph) {
                                    if (sensorIds != null) {
                                        for (int i = 0; i < sensorIds.size(); i++) {
                                            if (sensorIds.get(i).equalsIgnoreCase(sensorValueBean.getSensorid())) {
                                                SubSubHeader.setSelected(true);
                                                break;
                                            }
                                        }
                                    }
                                }
                                SubHeader.addChildren(SubSubHeader);
                            }
                        }
                    }
                    // Nodes go onto a new root only, and the view keeps showing the old tree until
                    // onSuccess swaps it in.
                    newRoot.addChildren(treeNode);
                }
                return null;
            }
        }, new Completion<String>() {
            @Override
            public void onSuccess(Context context, String result) {
                // Back on the main thread the container gets a view over the new root; a
                // pre-checked tree opens expanded and a cleared one collapsed.
                containerView.removeAllViews();
                root = newRoot;
                tView = new AndroidTreeView(CustomGraphActivity.this, root);
                tView.setDefaultAnimation(true);
                containerView.addView(tView.getView());
                tView.setSelectionModeEnabled(true);
                if (!isSelectMyGraph) {
                    tView.expandAll();
                } else {
                    tView.collapseAll();
                }
                rlDialog.setVisibility(View.GONE);
            }

            @Override
            public void onError(Context context, Exception e) {
                // A failed build only hides the overlay and leaves the previous tree in place.
                rlDialog.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads a saved local panel into the form: the date option and spinners first, then the
     * matching tree with its sensors pre-checked. Example: a panel that is not predefined with
     * endDate "5-day" selects index 3 in sprnEndDate and shows its start as yyyy-MM-dd, while a
     * predefined one with startDate "7-day" selects index 4 in sprnPreRange.
     */
    private void onGraphSelect(PanelDbBean mainSelectDbPanel) {
        this.mainSelectDbPanel = mainSelectDbPanel;
        // Panel id 0 marks the placeholder row, which leaves the form unchanged.
        if (mainSelectDbPanel.getPanelId() != 0) {
            if (mainSelectDbPanel.isFromStationSensor()) {
                if (!mainSelectDbPanel.isPredefined()) {
                    startDateM = mainSelectDbPanel.getStartDate();
                    String endDateM = mainSelectDbPanel.getEndDate();
                    String startDatM = mainSelectDbPanel.getStartDate();
                    for (int i = 0; i < daySelection.size(); i++) {
                        if (endDateM.equalsIgnoreCase(daySelection.get(i))) {
                            sprnEndDate.setSelection(i);
                            break;
                        }
                    }
                    rbStartDate.setChecked(true);
                    rbPreRange.setChecked(false);
                    tvStartDate.setText(DateUtils.changeDateFormat(startDatM,
                            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));

                    disableSelection();
                } else {
                    rbPreRange.setChecked(true);
                    rbStartDate.setChecked(false);
                    String graphStartDate = mainSelectDbPanel.getStartDate();
                    for (int i = 0; i < daySelection.size(); i++) {
                        if (graphStartDate.equalsIgnoreCase(daySelection.get(i))) {
                            sprnPreRange.setSelection(i);
                            break;
                        }
                    }
                }

                rbSation.setChecked(true);
                rbSensor.setChecked(false);
                selectedTreeViewDb(mainSelectDbPanel, false);
                disableSelection();
            } else {
                if (!mainSelectDbPanel.isPredefined()) {
                    startDateM = mainSelectDbPanel.getStartDate();
                    String endDateM = mainSelectDbPanel.getEndDate();
                    String startDatM = mainSelectDbPanel.getStartDate();
                    for (int i = 0; i < daySelection.size(); i++) {
                        if (endDateM.equalsIgnoreCase(daySelection.get(i))) {
                            sprnEndDate.setSelection(i);
                            break;
                        }
                    }
                    rbStartDate.setChecked(true);
                    rbPreRange.setChecked(false);
                    tvStartDate.setText(DateUtils.changeDateFormat(startDatM,
                            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));


                    disableSelection();
                } else {
                    rbPreRange.setChecked(true);
                    rbStartDate.setChecked(false);
                    String graphStartDate = mainSelectDbPanel.getStartDate();
                    for (int i = 0; i < daySelection.size(); i++) {
                        if (graphStartDate.equalsIgnoreCase(daySelection.get(i))) {
                            sprnPreRange.setSelection(i);
                            break;
                        }
                    }
                }
                rbSation.setChecked(false);
                rbSensor.setChecked(true);

                disableSelection();
                // Sensor panels need the sensor-to-station data: when it is cached the tree is
                // rebuilt now, otherwise it is requested and the GET_SENSOR_STATION branch
                // rebuilds it, pre-checking from mainSelectDbPanel.
                if (stationResponseBean != null && stationResponseBean.length > 0) {
                    isCalledFromSelectGraph = false;
                    sensorTreeSelectedDb(mainSelectDbPanel, false);
                } else {
                    isCalledFromSelectGraph = true;
                    panelDbBeanForSensor = mainSelectDbPanel;
                    getSensorStationData();
                }
            }
        }
    }

    /**
     * Sensor-tree counterpart of selectedTreeViewDb over the cached stationArray. The container is
     * emptied before the background build, so no tree shows until onSuccess adds the new one;
     * stations whose sensor id is in the chosen list are pre-checked.
     */
    private void sensorTreeSelectedDb(PanelDbBean panelInfo, boolean isSelectMyGraph) {
        rlDialog.setVisibility(View.VISIBLE);
        containerView.removeAllViews();
        final TreeNode newRoot = TreeNode.root();
        Tasks.executeInBackground(this, new BackgroundWork<String>() {

            @Override
            public String doInBackground() throws Exception {
                List<String> sensorIds = null;
                if (passSensorId != null && passSensorId.length() > 0) {
                    sensorIds = Lists.newArrayList(Splitter.on(",").split(passSensorId));
                } else {
                    if (!isSelectMyGraph) {
                        String sensorId = panelInfo.getSensorId();
                        sensorIds = Lists.newArrayList(Splitter.on(",").split(sensorId));
                    }
                }

                // Without cached station data the new root stays empty and an empty tree is shown.
                if (stationArray != null && stationArray.size() > 0) {
                    TreeNode sensorNode = null;
                    for (int i = 0; i < stationArray.size(); i++) {
                        MainHeaderBean mainHeaderBean = new MainHeaderBean();
                        mainHeaderBean.setGroupId("0");
                        mainHeaderBean.setGroupName(stationArray.get(i).getSensorname());
                        sensorNode = new TreeNode(
                                new CheckHeaderItemHolder.IconTreeItem(mainHeaderBean))
                                .setViewHolder(new MainHeader(CustomGraphActivity.this));
                        List<StationTreeBean> stationArray1 = stationArray.get(i).getStationArray();
                        Collections.sort(stationArray1, Utils.ALPHABETICAL_ORDER_STATION);
                        for (StationTreeBean stationTreeBean : stationArray1) {
                            SubHeaderBean stationBean = new SubHeaderBean();
                            stationBean.setSiteId(stationTreeBean.getSensorid());
                            stationBean.setSiteName(stationTreeBean.getTitle());
                            stationBean.setSensorParentId(stationTreeBean.getSiteid());
                            TreeNode stationNode = new TreeNode(
                                    new SubHeaderItemHolder.IconTreeItem(stationBean))
                                    .setViewHolder(new SubHeaderHolder(CustomGraphActivity.this));
                            if (!isSelectMyGraph) {
                                if (sensorIds != null) {
                                    for (int j = 0; j < sensorIds.size(); j++) {
                                        if (sensorIds.get(j).equalsIgnoreCase(stationBean.getSiteId())) {
                                            stationNode.setSelected(true);
                                            break;
                                        }
                                    }
                                }
                            }
                            sensorNode.addChildren(stationNode);
                        }

                        newRoot.addChildren(sensorNode);
                    }
                }
                return null;
            }
        }, new Completion<String>() {
            @Override
            public void onSuccess(Context context, String result) {
                root = newRoot;
                tView = new AndroidTreeView(CustomGraphActivity.this, root);
                tView.setDefaultAnimation(true);
                containerView.addView(tView.getView());
                tView.setSelectionModeEnabled(true);
                if (!isSelectMyGraph) {
                    tView.expandAll();
                } else {
                    // The cleared case shows a wait toast while the tree is collapsed.
                    Toast.makeText(CustomGraphActivity.this, R.string.please_wait, Toast.LENGTH_LONG).show();
                    tView.collapseAll();
                }
                rlDialog.setVisibility(View.GONE);
            }

            @Override
            public void onError(Context context, Exception e) {
                // On failure the progress dialog, if showing, and the overlay are both closed,
                // leaving the container empty.
                hideProgress();
                rlDialog.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Preview: builds an unsaved panel with id 0 from the current form, using the same field
     * layout as saveGraphInDb, and opens the chart with it. The tree is read again here so the ids
     * match what is on screen.
     */
    private void viewPlot() {
        PanelDbBean dbBean = new PanelDbBean();
        if (rbSation.isChecked()) {
            getSensorIdForDb();
            dbBean.setFromStationSensor(true);
        } else {
            getSensorIdForRbSenorDb();
            dbBean.setFromStationSensor(false);
        }
        dbBean.setPanelId(0);
        dbBean.setPanelName(updatePanelTitle);
        if (rbPreRange.isChecked()) {
            dbBean.setPredefined(true);
            if (updatePanelTitle != null && updatePanelTitle.length() > 0) {
                int spinId = sprnPreRange.getSelectedItemPosition();
                dbBean.setStartDate(daySelection.get(spinId));
                dbBean.setEndDate("");
            } else {
                int endDatePosition = sprnPreRange.getSelectedItemPosition();
                dbBean.setStartDate(daySelection.get(endDatePosition));
                dbBean.setEndDate("");
            }
        } else {
            dbBean.setPredefined(false);
            if (updatePanelTitle != null && updatePanelTitle.length() > 0) {
                dbBean.setStartDate(startDateM);
                int endDatePosition = sprnEndDate.getSelectedItemPosition();
                dbBean.setEndDate(daySelection.get(endDatePosition));
            } else {
                dbBean.setStartDate(startDateM);
                int endDatePosition = sprnEndDate.getSelectedItemPosition();
                dbBean.setEndDate(daySelection.get(endDatePosition));
            }
        }
        dbBean.setSensorId(passSensorId);
        dbBean.setSiteId(passSiteId);
        ChartActivity.openChartActivity(CustomGraphActivity.this, dbBean);
    }

    /**
     * Opens the native picker at the date already shown, split on hyphens into year, month and
     * day, or at today in the device time zone when the field is empty.
     */
    private void openDatePicker() {
        String startDate = tvStartDate.getText().toString().trim();
        int year, month, day;
        if (startDate != null && startDate.length() > 0) {
            String[] split = startDate.split("-");
            year = Integer.parseInt(split[0]);
            // the picker takes a zero-based month
            month = Integer.parseInt(split[1]) - 1;
            day = Integer.parseInt(split[2]);
        } else {
            Calendar calender = Calendar.getInstance(TimeZone.getDefault());
            year = calender.get(Calendar.YEAR);
            month = calender.get(Calendar.MONTH);
            day = calender.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog datePicker = new DatePickerDialog(this,
                0, datePickerListener, year, month, day);
        // Not cancelable, so the picker closes only through its own buttons.
        datePicker.setCancelable(false);
        datePicker.setTitle(getString(R.string.select_date));
        datePicker.show();
    }

}
