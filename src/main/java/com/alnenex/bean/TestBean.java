package com.alnenex.bean;

/**
 * A count and a label, grouped by the test screen.
 */
public class TestBean {

    private int count;
    private String demo;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDemo() {
        return demo;
    }

    public void setDemo(String demo) {
        this.demo = demo;
    }
}
