/*
 * The fields have only getters, so they are filled by JSON parsing matched by name. A key missing
 * from the answer leaves its field null.
 */
package cn.dalsano.pelnotec.net.bean;

/**
 * Answer of GET {hostUrl}/api/app/conference/v1/meetingAppInfo?room_id=.
 * JSON: {"data":{"title":"...","startDate":"yyyy-MM-dd","startTime":"HH:mm","endDate":"yyyy-MM-dd","endTime":"HH:mm"}}
 */
public class BMMeetingAppInfoResult {

    /**
     * Null when the answer has no data object, so check it before calling the getters.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String title;
        /**
         * Dates and times stay as text in the formats shown above; nothing here parses them.
         */
        private String startDate;
        private String startTime;
        private String endDate;
        private String endTime;

        public String getTitle() {
            return title;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
