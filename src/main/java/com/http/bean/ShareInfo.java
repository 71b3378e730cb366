package com.http.bean;

/**
 * Data of POST api/v1/user/share: the invitation link and its WeChat card (a mini program when
 * userName is set).
 */
public class ShareInfo {

    private String url;
    private String img_url;
    private String title;
    private String content;
    private String userName;
    private String path;

    public String getUrl() {
        return url;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public String getPath() {
        return path;
    }
}
