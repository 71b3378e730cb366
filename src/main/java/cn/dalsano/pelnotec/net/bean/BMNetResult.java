package cn.dalsano.pelnotec.net.bean;

/**
 * Plain answer of the business server. JSON: {"code":420,"msg":"..."}
 */
public class BMNetResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
