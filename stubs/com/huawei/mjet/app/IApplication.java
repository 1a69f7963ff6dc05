/* Stand-in for the vendor's mobile framework (com.huawei.mjet): the application type the framework hands out. */
package com.huawei.mjet.app;

public interface IApplication {
}
