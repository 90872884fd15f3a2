package com.alnenex.requestBean;

/**
 * One series handed to MultiGraph.html's plot(): Gson writes it as {name, data}.
 */
public class ChartHtmlRequestBean {

    private String name;
    private Float[] data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float[] getData() {
        return data;
    }

    public void setData(Float[] data) {
        this.data = data;
    }
}
