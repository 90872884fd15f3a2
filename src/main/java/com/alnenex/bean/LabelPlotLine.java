package com.alnenex.bean;

/**
 * The label of a plot line; Gson writes it into the chart page as {text}.
 */
public class LabelPlotLine {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
