// Stand-in for Huawei HMS push's HmsInstanceId (com.huawei.hms.aaid), which no registry serves.
// Push tokens come from HMS Core, which is not on this device, so both calls fail.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    private static final String NO_HMS = "HMS Core is not available";

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(NO_HMS);
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        throw new ApiException(NO_HMS);
    }
}
