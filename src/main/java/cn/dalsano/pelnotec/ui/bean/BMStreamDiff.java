/*
 * Holds the state of one video view slot (user and stream ids, nickname, audio and video flags, a
 * diff string, a position and a stream model) plus an ordered list of child entries of the same
 * type. The copy constructor copies each field and builds a new child list that holds the same
 * child objects. equals compares the view type and child count, then compares the children index
 * by index through diffEquals. It never compares the top-level entry's own ids, flags or nickname.
 */
package cn.dalsano.pelnotec.ui.bean;

import android.text.TextUtils;

import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.bean.BMStreamModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 用于实现流的 diff 比较
 */
public class BMStreamDiff {

    // 默认初始化值为 -1
    private int mPosition = -1;
    /**
     * Starts as an empty string, not null. diffEquals uses TextUtils.equals, under which an empty
     * string and null differ, so a child whose diff was set to null does not match one left at
     * this default.
     */
    private String mDiff = "";
    private String userId;
    private String streamId;
    private String nickName;
    /**
     * Copied along but read by neither equals nor diffEquals, so two entries that differ only in
     * their stream model compare equal.
     */
    private BMStreamModel bmStreamModel;
    private BMConstants.TypeVideoView viewType;
    private boolean audioEnable;
    private boolean videoEnable;

    /**
     * Order matters: equals pairs children by index, so the same children in another order make
     * the parents unequal.
     */
    private List<BMStreamDiff> bmStreamDiffs;

    public BMStreamDiff(BMConstants.TypeVideoView viewType){
        this.viewType = viewType;
        bmStreamDiffs = new ArrayList<>();
    }

    public BMStreamDiff(BMStreamDiff streamDiff){
        this.viewType = streamDiff.getViewType();
        bmStreamDiffs = new ArrayList<>();
        setAudioEnable(streamDiff.audioEnable);
        setBmStreamModel(streamDiff.bmStreamModel);
        setDiff(streamDiff.mDiff);
        setNickName(streamDiff.nickName);
        setPosition(streamDiff.mPosition);
        setStreamId(streamDiff.streamId);
        setUserId(streamDiff.userId);
        setVideoEnable(streamDiff.videoEnable);

        // Children are added by reference, not copied, so the copy and the source share them.
        for (BMStreamDiff item : streamDiff.bmStreamDiffs){
            addBMStreamDiff(item);
        }

    }

    /**
     * No null check; a null child later makes equals throw a NullPointerException when diffEquals
     * calls its getters.
     */
    public void addBMStreamDiff(BMStreamDiff streamDiff){
        bmStreamDiffs.add(streamDiff);
    }

    /**
     * Returns the live list, so adding or removing through it changes what equals and hashCode see
     * for this entry.
     */
    public List<BMStreamDiff> getBMStreamDiffs(){
        return bmStreamDiffs;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setDiff(String diff) {
        mDiff = diff;
    }

    public String getDiff() {
        return mDiff;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamId() {
        return streamId;
    }

    public BMConstants.TypeVideoView getViewType(){
        return viewType;
    }

    public boolean isAudioEnable() {
        return audioEnable;
    }

    public void setAudioEnable(boolean audioEnable) {
        this.audioEnable = audioEnable;
    }

    public boolean isVideoEnable() {
        return videoEnable;
    }

    public void setVideoEnable(boolean videoEnable) {
        this.videoEnable = videoEnable;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public BMStreamModel getBmStreamModel() {
        return bmStreamModel;
    }

    public void setBmStreamModel(BMStreamModel bmStreamModel) {
        this.bmStreamModel = bmStreamModel;
    }

    /**
     * Hashes only the view type and the number of children, which equals() compares as they are;
     * the children themselves are compared by diffEquals, which their own hashCode does not follow.
     */
    @Override
    public int hashCode() {

        return Objects.hash(
                getViewType(),
                getBMStreamDiffs().size()
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null){
            return false;
        }
        if (getClass() != obj.getClass()){
            return false;
        }

        BMStreamDiff streamDiff = (BMStreamDiff)obj;

        if (getViewType() != streamDiff.getViewType()){
            return false;
        }

        // Sizes are checked first so the loop below can read both lists at the same index without
        // running past the shorter one.
        if (getBMStreamDiffs().size() != streamDiff.getBMStreamDiffs().size()){
            return false;
        }

        List<BMStreamDiff> streamDiffs = streamDiff.getBMStreamDiffs();

        for (int i=0; i<bmStreamDiffs.size(); i++){
            if (!diffEquals(bmStreamDiffs.get(i), streamDiffs.get(i))){
                return false;
            }
        }

        return true;

    }

    /**
     * Compares six fields of the two arguments and ignores the receiver. Position, view type,
     * stream model and grandchildren are left out, so two children identical except that one sits
     * at position 0 and the other at 3 still match. Both arguments must be non-null.
     */
    public boolean diffEquals(BMStreamDiff streamDiff1, BMStreamDiff streamDiff2){

        if (!TextUtils.equals(streamDiff1.getDiff(), streamDiff2.getDiff())){
            return false;
        }

        if (!TextUtils.equals(streamDiff1.getUserId(), streamDiff2.getUserId())){
            return false;
        }

        if (!TextUtils.equals(streamDiff1.getStreamId(), streamDiff2.getStreamId())){
            return false;
        }

        if (streamDiff1.isAudioEnable() != streamDiff2.isAudioEnable()){
            return false;
        }

        if (streamDiff1.isVideoEnable() != streamDiff2.isVideoEnable()){
            return false;
        }

        if (!TextUtils.equals(streamDiff1.getNickName(), streamDiff2.getNickName())){
            return false;
        }

        return true;

    }
}
