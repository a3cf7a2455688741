/*
 * Builds one OSS client per instance from the STS credentials in an OSSData reply, then uploads
 * local files or Uris as new objects. objectKey makes each key from the server's upload directory
 * plus a random name that keeps the source's extension. send adds the server callback settings
 * when the reply has them, then starts the asynchronous put. The OSSData given to the constructor
 * is kept and read again on every upload, so one instance serves all uploads made with those
 * credentials.
 */
package com.elvarix.mdcar.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.elvarix.mdcar.data.OSSData;
import com.elvarix.mdcar.utils.httpUtil.BackendHost;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads images to Aliyun OSS with the temporary (STS) credentials from get_android_signature.
 * Each object goes under the upload_dir the server gave, and OSS then calls the server's callback
 * (callbackUrl, callbackBody, callbackBodyType); what that callback answers comes back in
 * PutObjectResult.getServerCallbackReturnBody(), e.g. {"Status":"OK","image_url":...}.
 * The OSS endpoint and bucket are neither in the reply nor in the code: they are read from the
 * application's meta-data OSS_ENDPOINT (through BackendHost) and OSS_BUCKET.
 */
public class FileUploadUtil {

    private final OSS oss;
    private final OSSData ossData;
    private final String bucketName;

    public FileUploadUtil(Activity activity, OSSData ossData) {
        this.ossData = ossData;
        Bundle metaData = null;
        try {
            // GET_META_DATA is needed for info.metaData to be filled in; without the flag the
            // bundle is null.
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When the meta-data can't be read, the key is null, BackendHost.url passes null through,
        // and the client gets a null endpoint; the bucket is null in the same way.
        String endpoint = BackendHost.url(metaData == null ? null : metaData.getString("OSS_ENDPOINT"));
        bucketName = metaData == null ? null : metaData.getString("OSS_BUCKET");

        OSSData.CredentialsBean credentials = ossData.getCredentials();
        OSSCredentialProvider provider = new OSSStsTokenCredentialProvider(credentials.getAccessKeyId(),
                credentials.getAccessKeySecret(), credentials.getSecurityToken());
        // The application context keeps the long-lived client from holding on to the Activity.
        oss = new OSSClient(activity.getApplicationContext(), endpoint, provider, new ClientConfiguration());
    }

    /**
     * Uploads a local file; the callback runs on an OSS worker thread.
     */
    public void syncUpload(String path, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        PutObjectRequest request = new PutObjectRequest(bucketName, objectKey(path), path);
        send(request, callback);
    }

    public void syncUpload(Uri uri, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // The Uri's path is used only to pick an extension for the key; the bytes are read through
        // the Uri itself.
        PutObjectRequest request = new PutObjectRequest(bucketName, objectKey(uri.getPath()), uri);
        send(request, callback);
    }

    private void send(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        OSSData.CallbackBean serverCallback = ossData.getCallback();
        // When the reply has no callback, the request goes out without callback parameters.
        if (serverCallback != null) {
            Map<String, String> callbackParam = new HashMap<>();
            callbackParam.put("callbackUrl", serverCallback.getCallbackUrl());
            callbackParam.put("callbackBody", serverCallback.getCallbackBody());
            callbackParam.put("callbackBodyType", serverCallback.getCallbackBodyType());
            request.setCallbackParam(callbackParam);
        }
        oss.asyncPutObject(request, callback);
    }

    /**
     * upload_dir plus a unique name that keeps the file's extension, e.g. "dir/3f2a….jpg".
     */
    private String objectKey(String path) {
        // The directory is put in front with no separator added, so upload_dir must carry its own
        // trailing slash to act as a folder.
        String dir = ossData.getUpload_dir() == null ? "" : ossData.getUpload_dir();
        String suffix = "";
        if (path != null) {
            int dot = path.lastIndexOf('.');
            // The extension is taken only when the last dot lies after the last slash:
            // "/sd/img.jpg" gives ".jpg", while "/a.b/photo" and "photo" give none.
            if (dot > path.lastIndexOf('/')) {
                suffix = path.substring(dot);
            }
        }
        return dir + UUID.randomUUID().toString().replace("-", "") + suffix;
    }
}
