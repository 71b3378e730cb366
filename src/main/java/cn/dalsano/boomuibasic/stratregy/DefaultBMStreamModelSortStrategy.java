package cn.dalsano.boomuibasic.stratregy;

/**
 * Order of the video tiles, default order. Handed to BusSDKConfig and held there; the
 * present meeting screen has its own fixed order and style.
 */
public class DefaultBMStreamModelSortStrategy {
}
