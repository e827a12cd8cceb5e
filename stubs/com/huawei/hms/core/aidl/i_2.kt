// Stand-in for HMS's IPC message entity: the payload that comes back with an IPC result.
package com.huawei.hms.core.aidl

open class i_2
