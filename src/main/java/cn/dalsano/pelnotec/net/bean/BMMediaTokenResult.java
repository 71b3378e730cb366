package cn.dalsano.pelnotec.net.bean;

/**
 * Answer of GET {url}/api/conference/v1/auth/token: the media server to use and its token.
 * JSON: {"data":{"api":"...","token":"..."}}
 */
public class BMMediaTokenResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Base URL of the media server API.
         */
        private String api;
        private String token;

        public String getApi() {
            return api;
        }

        public String getToken() {
            return token;
        }
    }
}
