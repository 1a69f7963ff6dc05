/*
 * Builds request parameter lists fluently: addParam stores String.valueOf(value), so null becomes
 * "null", and returns the same list for chaining.
 */
package com.huawei.limousine_driver;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParamsBuilder extends ArrayList<NameValuePair> {
    public static ParamsBuilder create() {
        return new ParamsBuilder();
    }

    public ParamsBuilder addParam(String name, Object value) {
        add(new BasicNameValuePair(name, String.valueOf(value)));
        return this;
    }
}
