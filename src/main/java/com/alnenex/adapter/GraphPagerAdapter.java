/*
 * Two-page ViewPager adapter for one sensor's GraphDataBean. Page 0 draws a chart in a WebView
 * from a bundled HTML page, and page 1 holds a list of timestamped values. getCount returns 2 only
 * when the date list is non-empty; otherwise the pager holds just the chart page. instantiateItem
 * for page 1 stores the list and no-record views in fields that sorting() fills, so sorting must
 * be called after that page exists. Both pages return their root views, and the casts in
 * isViewFromObject and destroyItem require those roots to be LinearLayouts.
 */
package com.alnenex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alnenex.R;
import com.alnenex.bean.GraphDataBean;
import com.alnenex.bean.LabelPlotLine;
import com.alnenex.bean.LimitArray;
import com.alnenex.bean.PloatLineBean;
import com.alnenex.bean.TabularBean;
import com.alnenex.common.Preferences;
import com.alnenex.common.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GraphPagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    GraphDataBean graphBean = null;
    /**
     * Rows for the table page, rebuilt on every sorting call: three summary rows followed by one
     * row per reading.
     */
    private ArrayList<TabularBean> tableBean = new ArrayList<TabularBean>();
    private ListView lstSensorDetail;
    private TextView txtNoRecord;

    public GraphPagerAdapter(Context context, GraphDataBean graphBean) {

        this.context = context;
        this.graphBean = graphBean;

    }

    @Override
    public int getCount() {
        // With no dates there is nothing to tabulate, so only the chart page is offered, and it
        // then shows a message.
        if (graphBean != null && graphBean.getAlDateTime().size() > 0) {
            return 2;
        } else {
            return 1;
        }

    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == ((LinearLayout) arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if (position == 0) {

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            View itemView = inflater.inflate(R.layout.sensor_graph_layout, container, false);

            LinearLayout llMain = (LinearLayout) itemView.findViewById(R.id.llMain);
            WebView webview = (WebView) itemView.findViewById(R.id.webview);
            // The chart needs both dates and numeric values. If either is missing or empty, the
            // else branch shows a text message instead.
            if (graphBean != null && graphBean.getAlDateTime() != null && graphBean.getAlDateTime().size() > 0 && graphBean.getAlGraphValues() != null && graphBean.getAlGraphValues().size() > 0) {


                webview.getSettings().setJavaScriptEnabled(true);

                // Loading is asynchronous, so the data is pushed only from onPageFinished, once
                // the page has loaded and the javascript call runs against it.
                webview.loadUrl("file:///android_asset/BelvarelChartLimit.html");
                webview.setVisibility(View.VISIBLE);

                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // Reacts only to the chart page's own URL and ignores any other page that
                        // finishes loading in this WebView.
                        if (url.equals("file:///android_asset/BelvarelChartLimit.html")) {

                            // data is sized by the date count and lable by the value count, while
                            // the loop below indexes both by date position. The two lists are
                            // therefore expected to have the same length.
                            double[] data = new double[graphBean.getAlDateTime().size()];

                            String[] lable = new String[graphBean.getAlGraphValues().size()];


                            ArrayList<String> alDateTime = graphBean.getAlDateTime();

                            ArrayList<Double> alYAxisValues = graphBean.getAlGraphValues();

                            for (int i = 0; i < alDateTime.size(); i++) {
                                try {
                                    data[i] = alYAxisValues.get(i);
                                    // Each label is the date converted by Utils.graphDateConvert
                                    // for the user's stored time zone. Because data[i] is written
                                    // first, a conversion that throws leaves that label null while
                                    // the value is still in place.
                                    lable[i] = Utils.graphDateConvert(alDateTime.get(i), Preferences.getUserDetail().getTimeZone());
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            List<PloatLineBean> ploatLineBeanArrayList = new ArrayList<PloatLineBean>();
                            List<LimitArray> limitArrayList = graphBean.getLimitArray();

                            if (limitArrayList != null && limitArrayList.size() > 0) {
                                for (LimitArray limitArray : limitArrayList) {
                                    if (limitArray.getLimitPropName() != null) {
                                        String limitPropName = limitArray.getLimitPropName();
                                        // Only the four limit names YH, YL, RH and RL, in any
                                        // letter case, become plot lines; any other name is
                                        // skipped.
                                        if (limitPropName.equalsIgnoreCase("YH") || limitPropName.equalsIgnoreCase("YL") || limitPropName.equalsIgnoreCase("RH") || limitPropName.equalsIgnoreCase("RL")) {
                                            PloatLineBean ploatLineBean = new PloatLineBean();

                                            LabelPlotLine labelPlotLine = new LabelPlotLine();
                                            labelPlotLine.setText(limitArray.getLimitPropName());

                                            ploatLineBean.setLabel(labelPlotLine);
                                            ploatLineBean.setValue(limitArray.getLimitPropValue());
                                            // A name starting with Y or y is drawn yellow and the
                                            // R names red, e.g. yl gives yellow and RH gives red.
                                            if (limitPropName.regionMatches(true, 0, "Y", 0, 1)) {
                                                ploatLineBean.setColor("yellow");
                                            } else {
                                                ploatLineBean.setColor("red");
                                            }

                                            ploatLineBean.setWidth("2");

                                            ploatLineBeanArrayList.add(ploatLineBean);

                                        }
                                    }
                                }
                            }

                            // The arrays and beans become JSON literals inlined into a javascript:
                            // URL. For example, values 1.5 and 2.0 give plot([1.5,2.0],...,...).
                            Gson gson = new Gson();
                            String dataInArray = gson.toJson(data);
                            String lableInArray = gson.toJson(lable);
                            String ploatLineInArray = gson.toJson(ploatLineBeanArrayList);

                            view.loadUrl("javascript:plot(" + dataInArray + "," + lableInArray + "," + ploatLineInArray + ")");
                        }
                    }
                });
            } else {
                webview.setVisibility(View.GONE);
                TextView txtLable = new TextView(context);
                // String values without numeric ones mean readings exist but cannot be plotted,
                // which gives the first message; otherwise the no-record string is shown.
                if (graphBean != null && graphBean.getAlGraphValuesString() != null && graphBean.getAlGraphValuesString().size() > 0) {
                    txtLable.setText("Graph can not be Ploted");
                } else {
                    txtLable.setText("" + context.getString(R.string.str_no_record));
                }
                txtLable.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                llMain.addView(txtLable);

            }

            ((ViewPager) container).addView(itemView);
            return itemView;
        } else {
            // Only inflates the table page and keeps its views; the page stays empty until
            // sorting() is called.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.sensor_table_layout, container, false);

            lstSensorDetail = (ListView) itemView.findViewById(R.id.lstSensorDetail);
            txtNoRecord = (TextView) itemView.findViewById(R.id.txtNoRecord);


            ((ViewPager) container).addView(itemView);
            return itemView;
        }
    }


    /**
     * Rebuilds the table from graphBean: one row per date, holding its numeric value as text, or
     * the string value when there are no numeric values. It then sorts the rows, ascending when
     * sortingFlag is true and descending when false, and prepends min, max and average rows.
     * graphBean and page 1's views must already be set.
     */
    public void sorting(boolean sortingFlag) {
        tableBean.clear();
        for (int i = 0; i < graphBean.getAlDateTime().size(); i++) {

            TabularBean tabularBean = new TabularBean();
            tabularBean.setDateTime(graphBean.getAlDateTime().get(i));


            if (graphBean.getAlGraphValues() != null && graphBean.getAlGraphValues().size() > 0) {
                tabularBean.setValue("" + String.valueOf(graphBean.getAlGraphValues().get(i)));

            } else {
                tabularBean.setValue(graphBean.getAlGraphValuesString().get(i));
            }
            tableBean.add(tabularBean);
        }

        if (!sortingFlag) {
            Collections.sort(tableBean, new Comparator<TabularBean>() {
                @Override
                public int compare(TabularBean t1, TabularBean t2) {

                    // Dates are compared as strings, so the order is chronological only when the
                    // strings sort that way, as a fixed year-first format does.
                    return (t2.getDateTime().compareTo(t1.getDateTime()));
                }
            });
        } else {
            Collections.sort(tableBean, new Comparator<TabularBean>() {
                @Override
                public int compare(TabularBean t1, TabularBean t2) {

                    return (t1.getDateTime().compareTo(t2.getDateTime()));
                }
            });
        }

        // tableBean is never null here. An empty date list shows the no-record text instead of the
        // list.
        if (tableBean != null && tableBean.size() > 0) {


            Double min = 0.0;
            Double max = 0.0;
            double avg;

            // The summary figures come from the unsorted numeric list; e.g. 2.0, 4.0 and 9.0 give
            // min 2.0, max 9.0 and average 5.0.
            if (graphBean.getAlGraphValues() != null && graphBean.getAlGraphValues().size() > 0) {
                avg = average(graphBean.getAlGraphValues());
                min = Collections.min(graphBean.getAlGraphValues());
                max = Collections.max(graphBean.getAlGraphValues());

                TabularBean minTabularBean = new TabularBean();
                minTabularBean.setDateTime(context.getString(R.string.min));
                minTabularBean.setValue("" + String.valueOf(min));

                TabularBean maxTabularBean = new TabularBean();
                maxTabularBean.setDateTime(context.getString(R.string.max));
                maxTabularBean.setValue("" + String.valueOf(max));

                TabularBean avgTabularBean = new TabularBean();
                avgTabularBean.setDateTime(context.getString(R.string.avg));
                avgTabularBean.setValue("" + String.valueOf(avg));

                // Inserted at positions 0, 1 and 2 after sorting, so the summary rows head the
                // list whichever direction the readings are sorted.
                tableBean.add(0, minTabularBean);
                tableBean.add(1, maxTabularBean);
                tableBean.add(2, avgTabularBean);
            } else {
                // With only string values no figures can be computed, so each summary row shows a
                // dash.
                TabularBean minTabularBean = new TabularBean();
                minTabularBean.setDateTime(context.getString(R.string.min));
                minTabularBean.setValue("-");

                TabularBean maxTabularBean = new TabularBean();
                maxTabularBean.setDateTime(context.getString(R.string.max));
                maxTabularBean.setValue("-");

                TabularBean avgTabularBean = new TabularBean();
                avgTabularBean.setDateTime(context.getString(R.string.avg));
                avgTabularBean.setValue("-");

                tableBean.add(0, minTabularBean);
                tableBean.add(1, maxTabularBean);
                tableBean.add(2, avgTabularBean);
            }

            // A new adapter is created on every call and replaces the previous one on the list.
            SensorTabularAdapter sensorTabularAdapter = new SensorTabularAdapter(context, 0, tableBean);
            lstSensorDetail.setVisibility(View.VISIBLE);
            txtNoRecord.setVisibility(View.GONE);
            lstSensorDetail.setAdapter(sensorTabularAdapter);

        } else {
            txtNoRecord.setVisibility(View.VISIBLE);
            lstSensorDetail.setVisibility(View.GONE);

        }
    }

    /**
     * Arithmetic mean. An empty list would give NaN from 0.0 divided by 0, but the only caller
     * passes a non-empty list.
     */
    private double average(ArrayList<Double> mArrayList) {
        double sum = 0;
        for (int i = 0; i < mArrayList.size(); i++) {
            sum = sum + mArrayList.get(i);
        }
        return sum / mArrayList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

}
