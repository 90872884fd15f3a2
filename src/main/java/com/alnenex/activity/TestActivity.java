/*
 * Builds three TestBean objects and groups them by their demo string with Guava's Multimaps.index,
 * viewed as a map from string to collection. With the values set here the map has two keys in
 * first-seen order: "Hello" holds the beans counted 101 and 201, and "abc" holds the bean counted
 * 115. The screen shows the customgraph layout.
 */
package com.alnenex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Spinner;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimaps;
import com.alnenex.R;
import com.alnenex.bean.TestBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TestActivity extends Activity {

    private Spinner sprnGraph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customgraph);

        List<TestBean> arrayList = new ArrayList<>();

        TestBean testBean = new TestBean();
        testBean.setCount(101);
        testBean.setDemo("Hello");

        TestBean testBean1 = new TestBean();
        testBean1.setCount(201);
        testBean1.setDemo("Hello");

        TestBean testBean2 = new TestBean();
        testBean2.setCount(115);
        testBean2.setDemo("abc");

        arrayList.add(testBean);
        arrayList.add(testBean1);
        arrayList.add(testBean2);

        // index builds an immutable list multimap, so beans that share a key keep their list
        // order. A null key returned by getDemo would make it throw.
        ImmutableMap<String, Collection<TestBean>> byGroup = Multimaps.index(arrayList, new Function<TestBean, String>() {
            @Override
            public String apply(TestBean test) {
                return test.getDemo();
            }
        }).asMap();

        for (String group : byGroup.keySet()) {
            for (TestBean person : byGroup.get(group)) {

            }
        }
    }
}
