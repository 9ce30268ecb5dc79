/*
 * Gives React Native a native method that sends a multipart form-data POST built from a
 * FormData-like JavaScript object and resolves a promise with the server's reply. The `_parts`
 * array supplies the text fields and the files, which arrive as base64 data URIs, and `_headers`
 * supplies the request headers. The HTTP call blocks the thread that invokes send until the
 * response arrives or fails.
 */
package com.dradenix.mobile;

import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeMap;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadRequest extends ReactContextBaseJavaModule {
    public UploadRequest(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        // JavaScript finds this module in NativeModules under this name.
        return "UploadRequest";
    }

    @ReactMethod
    public void send(String url, ReadableMap data, ReadableMap _headers, Promise promise) {
        // Each entry of `_parts` is a two-element array: the field name at index 0 and either a
        // string or a file map at index 1.
        ReadableArray parts = data.getArray("_parts");
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        for(int i = 0, l = parts.size(); i < l; i++) {
            ReadableArray part = parts.getArray(i);
            String key = part.getString(0);
            ReadableType partType = part.getType(1);
            // A part whose value is neither a string nor a map, such as a number, boolean or null,
            // is skipped.
            switch (partType) {
                case String:
                    String value = part.getString(1);
                    multipartBuilder.addFormDataPart(key, value);
                    break;
                case Map:
                    ReadableMap valueMap = part.getMap(1);
                    String type = valueMap.getString("type");
                    String uri = valueMap.getString("uri");
                    String name = valueMap.getString("name");
                    // uri is a data URI; the payload after the comma is base64
                    String file = uri.split(",")[1];
                    // The decoded bytes become a file part, with `name` as its filename and `type`
                    // as its content type.
                    byte[] decodedByteArray = Base64.decode(file, Base64.DEFAULT);
                    multipartBuilder.addFormDataPart(key, name, RequestBody.create(MediaType.parse(type), decodedByteArray));
                    break;
                default:
                    break;
            }
        }

        Headers.Builder headersBuilder = new Headers.Builder();

        // Each value in `_headers` is read as a string, so every header value must be a string.
        ReadableMapKeySetIterator it = _headers.keySetIterator();
        while(it.hasNextKey()) {
            String key = it.nextKey();
            headersBuilder.add(key, _headers.getString(key));
        }

        Request request = new Request.Builder()
                .url(url)
                .headers(headersBuilder.build())
                .post(multipartBuilder.build())
                .build();
        // try-with-resources closes the response after its body has been read.
        try (Response response = client.newCall(request).execute()) {
            WritableNativeMap resultMap = new WritableNativeMap();
            resultMap.putInt("code", response.code());
            resultMap.putString("message", response.message());
            resultMap.putString("body", response.body().string());
            // Success and error statuses resolve with the same map, so callers tell them apart by
            // `code`.
            if (response.isSuccessful()) {
                promise.resolve(resultMap);
            } else {
                promise.resolve(resultMap);
            }
        } catch (Exception e) {
            // Failures such as network errors also resolve rather than reject, but with the
            // exception message as a string instead of a map.
            promise.resolve(e.getMessage());
        }
    }
}
