package com.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Data of POST api/v1/system/prompt: is_guard "1" when a prompt is set, is_join "1" when the user
 * entered a meeting before, and the prompt text.
 */
public class PromptInfo {

    @SerializedName("is_guard")
    private String isGuard;

    @SerializedName("is_join")
    private String isJoin;

    private String tip;

    public String getIsGuard() {
        return isGuard;
    }

    public String getIsJoin() {
        return isJoin;
    }

    public String getTip() {
        return tip;
    }
}
