// Stand-in for HMS's client Result: an API call's outcome, its status code and returned entity.
package com.huawei.hms.support.api.client

import com.huawei.hms.core.aidl.i_2

open class Result(val statusCode: Int, val entity: i_2?)
