package com.pririzo.core.tools.response;

/**
 * The server's answer: code 0 is success, any other code an error described by msg.
 */
public class Result<T> {
    protected int code;
    protected String msg;
    protected T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
