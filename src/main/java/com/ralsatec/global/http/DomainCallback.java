package com.ralsatec.global.http;

import com.ralsatec.global.domain.ApiResult;

/**
 * 后台访问后返回值简单处理
 */

public interface DomainCallback<T extends ApiResult> {
    /**
     * 成功回调
     *
     * @param data
     * @param fromLocal 是否来自于本地
     */
    void onSuccess(T data, boolean fromLocal);

    /**
     * 服务器返回错误
     */
    void onError(int errCode, String errMsg);

    /**
     * 创建相应的类型
     */
    T createModel();
}
