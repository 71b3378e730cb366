/*
 * Holds the meeting configuration in final fields, created only through the nested Build. Each
 * setter stores one value and returns the builder for chaining. build copies every value into a
 * new BusSDKConfig through the private constructor, and unset values stay null. Only the meeting
 * class is exposed by a getter.
 */
package cn.dalsano.pelnotec.opensdk;

import cn.dalsano.boomui.config.strategy.DefaultVideoRenderStrategy;
import cn.dalsano.boomui.config.strategy.PhoneMeetingFragmentStrategy;
import cn.dalsano.boomuibasic.stratregy.DefaultBMStreamModelSortStrategy;
import cn.dalsano.boomuibasic.stratregy.DefaultBMUserSortStrategy;
import cn.dalsano.boomuibasic.stratregy.PhoneBMModeSytleStegy;
import cn.dalsano.pelnotec.sdk.strategy.BMPhoneStreamModelPageStrategy;

/**
 * The meeting screen the SDK opens and the strategies it is handed (PelnoTec.init). Without a
 * meeting class the SDK opens its own MeetingActivity.
 */
public class BusSDKConfig {

    /**
     * Null unless Build.setMeetingClass was called.
     */
    private final Class<?> meetingClass;
    private final DefaultBMStreamModelSortStrategy streamModelSortStrategy;
    private final PhoneMeetingFragmentStrategy meetingFragmentStrategy;
    private final DefaultBMUserSortStrategy userSortStrategy;
    private final DefaultVideoRenderStrategy videoRender;
    private final PhoneBMModeSytleStegy modeStyleStrategy;
    private final BMPhoneStreamModelPageStrategy modelPageStrategy;

    /**
     * Values are copied out of the builder, so later builder calls do not change a config already
     * built.
     */
    private BusSDKConfig(Build build) {
        meetingClass = build.meetingClass;
        streamModelSortStrategy = build.streamModelSortStrategy;
        meetingFragmentStrategy = build.meetingFragmentStrategy;
        userSortStrategy = build.userSortStrategy;
        videoRender = build.videoRender;
        modeStyleStrategy = build.modeStyleStrategy;
        modelPageStrategy = build.modelPageStrategy;
    }

    /**
     * Null when the host set none.
     */
    public Class<?> getMeetingClass() {
        return meetingClass;
    }

    /**
     * Setters may run in any order and be repeated, and the last value wins. Each call to build
     * gives a separate config.
     */
    public static class Build {

        /**
         * Mirrors of the config's fields, null until their setter runs.
         */
        private Class<?> meetingClass;
        private DefaultBMStreamModelSortStrategy streamModelSortStrategy;
        private PhoneMeetingFragmentStrategy meetingFragmentStrategy;
        private DefaultBMUserSortStrategy userSortStrategy;
        private DefaultVideoRenderStrategy videoRender;
        private PhoneBMModeSytleStegy modeStyleStrategy;
        private BMPhoneStreamModelPageStrategy modelPageStrategy;

        /**
         * An activity that extends cn.dalsano.pelnotec.ui.MeetingActivity.
         */
        public Build setMeetingClass(Class<?> meetingClass) {
            this.meetingClass = meetingClass;
            return this;
        }

        /**
         * Each strategy setter accepts null, which clears a value set earlier.
         */
        public Build setBMStreamModelSortStrategy(DefaultBMStreamModelSortStrategy strategy) {
            this.streamModelSortStrategy = strategy;
            return this;
        }

        public Build setMeetingFragmentStrategy(PhoneMeetingFragmentStrategy strategy) {
            this.meetingFragmentStrategy = strategy;
            return this;
        }

        public Build setBMUserSortStrategy(DefaultBMUserSortStrategy strategy) {
            this.userSortStrategy = strategy;
            return this;
        }

        public Build setVideoRender(DefaultVideoRenderStrategy strategy) {
            this.videoRender = strategy;
            return this;
        }

        public Build setModeStyleStrategy(PhoneBMModeSytleStegy strategy) {
            this.modeStyleStrategy = strategy;
            return this;
        }

        public Build setBMmodelPageStrategy(BMPhoneStreamModelPageStrategy strategy) {
            this.modelPageStrategy = strategy;
            return this;
        }

        /**
         * Snapshot of the builder's current values. For example, new
         * Build().setMeetingClass(X.class).build() gives a config whose other six fields are null.
         */
        public BusSDKConfig build() {
            return new BusSDKConfig(this);
        }
    }
}
