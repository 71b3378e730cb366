/*
 * Records the fields of one user-list row that are compared between updates, alongside the BMUser
 * they came from. equals delegates to diffEquals, which checks the diff string, subject tag,
 * nickname, audio and video flags and permission. hashCode hashes exactly those six, so objects
 * equal under equals get the same hash. The user object, position and screen flag take no part in
 * either.
 */
package cn.dalsano.pelnotec.ui.bean;

import android.text.TextUtils;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.sdk.bean.BMUser;

import java.util.Objects;

/**
 * 用于定义用户列表中，比较用户的更新的字段
 */
public class BMUserDiff {

    /**
     * Stays -1 until setPosition is called, and is not part of equality.
     */
    private int position = -1;
    private BMUser bmUser;
    private String nickName;
    private boolean audioEnable;
    private boolean videoEnable;
    /**
     * Stored and settable but outside equals and hashCode, so a change in this flag alone leaves
     * two snapshots equal.
     */
    private boolean hasScreen;
    private String subjetTag;
    private String diff;
    private BCConstant.BCUserPermission permission;

    public BMUserDiff(BMUser user){
        bmUser = user;
    }

    public BMUser getBmUser() {
        return bmUser;
    }

    public void setBmUser(BMUser bmUser) {
        this.bmUser = bmUser;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public boolean isHasScreen() {
        return hasScreen;
    }

    public void setHasScreen(boolean hasScreen) {
        this.hasScreen = hasScreen;
    }

    public BCConstant.BCUserPermission getPermission() {
        return permission;
    }

    public void setPermission(BCConstant.BCUserPermission permission) {
        this.permission = permission;
    }

    public String getSubjetTag() {
        return subjetTag;
    }

    public void setSubjetTag(String subjetTag) {
        this.subjetTag = subjetTag;
    }

    public String getDiff() {
        return diff;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null){
            return false;
        }
        if (getClass() != obj.getClass()){
            return false;
        }

        // The class check above guarantees this cast succeeds, and equality then rests only on the
        // six fields diffEquals reads.
        return diffEquals(this, (BMUserDiff) obj);

    }

    @Override
    public int hashCode() {

        return Objects.hash(
                getDiff(),
                getSubjetTag(),
                getNickName(),
                isAudioEnable(),
                isVideoEnable(),
                getPermission()
        );
    }

    /**
     * Strings go through TextUtils.equals, so two nulls match while null and an empty string do
     * not. Permission is compared by reference. Both arguments must be non-null, and the receiver
     * itself is not consulted.
     */
    public boolean diffEquals(BMUserDiff diffBefore, BMUserDiff diffCurrent){

        if (!TextUtils.equals(diffBefore.getDiff(), diffCurrent.getDiff())){
            return false;
        }

        if (!TextUtils.equals(diffBefore.getSubjetTag(), diffCurrent.getSubjetTag())){
            return false;
        }

        if (!TextUtils.equals(diffBefore.getNickName(), diffCurrent.getNickName())){
            return false;
        }

        if (diffBefore.isAudioEnable() != diffCurrent.isAudioEnable()){
            return false;
        }

        if (diffBefore.isVideoEnable() != diffCurrent.isVideoEnable()){
            return false;
        }

        if (diffBefore.getPermission() != diffCurrent.getPermission()){
            return false;
        }

        return true;

    }
}
