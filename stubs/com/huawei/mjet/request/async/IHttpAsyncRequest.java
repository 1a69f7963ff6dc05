/* Stand-in for the vendor's mobile framework (com.huawei.mjet): asynchronous HTTP requester. */
package com.huawei.mjet.request.async;

public interface IHttpAsyncRequest {
}
