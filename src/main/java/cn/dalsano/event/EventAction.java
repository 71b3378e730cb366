package cn.dalsano.event;

/**
 * Actions of the participant menu (making a user host, co-host or guest of honour, or undoing it)
 * that the menu reports as events.
 */
public enum EventAction {
    FRIEND_HOST_AFF_CLICK,
    FRIEND_UN_HOST_AFF_CLICK,
    FRIEND_CO_HOST_AFF_CLICK,
    FRIEND_UN_CO_HOST_AFF_CLICK,
    FRIEND_GUEST_HOST_CLICK,
    FRIEND_UN_GUEST_HOST_AFF_CLICK
}
