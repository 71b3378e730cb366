package com.http.bean;

/**
 * Data of GET api/conference/v1/meetingInfo; id is the meeting's server id (not its number).
 */
public class RoomInfo {

    private String id;

    public String getId() {
        return id;
    }
}
