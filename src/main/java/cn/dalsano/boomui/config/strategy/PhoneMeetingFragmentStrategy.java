package cn.dalsano.boomui.config.strategy;

/**
 * Which fragments the meeting screen shows, phone layout. Handed to BusSDKConfig and held there; the
 * present meeting screen has its own fixed layout.
 */
public class PhoneMeetingFragmentStrategy {
}
