package com.alnenex.bean;

/**
 * A limit line of the sensor chart; Gson writes it into the chart page as {label, value, color, width}.
 */
public class PloatLineBean {

    private LabelPlotLine label;
    private String value;
    private String color;
    private String width;

    public LabelPlotLine getLabel() {
        return label;
    }

    public void setLabel(LabelPlotLine label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
