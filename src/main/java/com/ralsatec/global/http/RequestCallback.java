package com.ralsatec.global.http;

public interface RequestCallback<T extends JsonModel> {

    /**
     * fromCache is passed as false by HttpUtils.
     */
    void onSuccess(T model, boolean fromCache);

    void onError(int code, String message);

    T createModel();
}
