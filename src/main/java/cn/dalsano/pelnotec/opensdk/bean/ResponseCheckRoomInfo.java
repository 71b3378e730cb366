package cn.dalsano.pelnotec.opensdk.bean;

/**
 * Data of the phone call-in answer (BoomBusService.phoneCall); nothing reads its fields.
 */
public class ResponseCheckRoomInfo {
}
