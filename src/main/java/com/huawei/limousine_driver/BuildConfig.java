package com.huawei.limousine_driver;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
