package cn.dalsano.pelnotec.opensdk.bean;

/**
 * Envelope of the business server's answers: {"code": 200, "msg": "...", "data": ...}.
 */
public class ResponseBase<T> {

    private int code;
    private String msg;
    private T data;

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
