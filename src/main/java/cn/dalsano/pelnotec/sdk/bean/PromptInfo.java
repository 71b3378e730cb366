package cn.dalsano.pelnotec.sdk.bean;

/**
 * Answer of POST {hostUrl}/api/v1/system/prompt.
 * JSON: {"code":200,"data":{"is_guard":"1","is_join":"0","tip":"..."}}
 */
public class PromptInfo {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PromptInfo{code=" + code + ", data=" + data + "}";
    }

    public static class Data {

        /**
         * "1" = show the tip.
         */
        private String is_guard;
        /**
         * "0" = the user has not been in a meeting yet, so the tip is stored.
         */
        private String is_join;
        private String tip;

        public String getIs_guard() {
            return is_guard;
        }

        public String getIs_join() {
            return is_join;
        }

        public String getTip() {
            return tip;
        }

        @Override
        public String toString() {
            return "Data{is_guard=" + is_guard + ", is_join=" + is_join + ", tip=" + tip + "}";
        }
    }
}
