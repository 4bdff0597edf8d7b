package com.pririzo.core.tools.response;

/**
 * HTTPTools parses the answer into T, read from the implementing class's type argument.
 */
public interface HttpDataResponse<T> {
    void onSuccess(T data);

    void onError(Exception e);
}
