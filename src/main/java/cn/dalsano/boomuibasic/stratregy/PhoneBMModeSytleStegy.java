package cn.dalsano.boomuibasic.stratregy;

/**
 * Style of the meeting modes, phone style. Handed to BusSDKConfig and held there; the
 * present meeting screen has its own fixed order and style.
 */
public class PhoneBMModeSytleStegy {
}
