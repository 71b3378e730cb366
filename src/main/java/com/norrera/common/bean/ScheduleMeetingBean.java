package com.norrera.common.bean;

/**
 * A meeting put into the calendar from JS; kept as JSON so its start can be announced. Times are
 * in milliseconds.
 */
public class ScheduleMeetingBean {

    private String title;
    private String description;
    private String eventLocation;
    private long beginTime;
    private long endTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
