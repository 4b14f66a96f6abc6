package com.ralsatec.global.http;

import com.ralsatec.global.domain.ApiResult;

/**
 * 返回的对象解析
 */
public abstract class AbstractDomainCallback<T extends ApiResult> implements DomainCallback<T> {
    /**
     * 实际的model class
     */
    private Class<T> modelClass;

    public AbstractDomainCallback(final Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public T createModel() {
        try {
            // Requires the model class to have an accessible no-argument constructor. On failure
            // it returns null, and parsing that null model is caught in HttpUtils as a parse
            // failure.
            return modelClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
