package cn.dalsano.pelnotec.net.bean;

/**
 * Answer of POST {url}/api/v1/meeting/password for a personal meeting number.
 * JSON: {"code":200,"data":{"needPwd":0|1,"isTruePwd":0|1,"isOwner":0|1,"isJoin":0|1}}
 */
public class BMPersonalResult {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * 1 = the meeting has a password.
         */
        private int needPwd;
        /**
         * 1 = the password sent is right.
         */
        private int isTruePwd;
        /**
         * 1 = the requesting user owns the meeting number.
         */
        private int isOwner;
        /**
         * 1 = others may enter before the owner.
         */
        private int isJoin;

        public int getNeedPwd() {
            return needPwd;
        }

        public int getIsTruePwd() {
            return isTruePwd;
        }

        public int getIsOwner() {
            return isOwner;
        }

        public int getIsJoin() {
            return isJoin;
        }
    }
}
