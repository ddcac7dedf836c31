package com.raldeto.sdk;

/** SDK results (U8SDK.CODE_*); msg is a JSON object literal. */
public interface IU8SDKListener {
    void onResult(int code, String msg);
}
