// Stand-in for Logan's (Meituan-Dianping log library) configuration: the folder the day log files go to.
package com.dianping.logan;

public class LoganConfig {

    final String mPath;

    private LoganConfig(String path) {
        mPath = path;
    }

    public static final class Builder {

        private String mPath;

        /** Folder for the log files, one file per day. */
        public Builder setPath(String path) {
            mPath = path;
            return this;
        }

        public LoganConfig build() {
            return new LoganConfig(mPath);
        }
    }
}
