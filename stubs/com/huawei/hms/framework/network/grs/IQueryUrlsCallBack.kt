// Stand-in for HMS GRS's IQueryUrlsCallBack: receives a service's URLs or a failure code.
package com.huawei.hms.framework.network.grs

interface IQueryUrlsCallBack {
    fun onCallBackSuccess(urls: Map<String, String>)
    fun onCallBackFail(code: Int)
}
