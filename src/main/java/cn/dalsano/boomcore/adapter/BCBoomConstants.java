package cn.dalsano.boomcore.adapter;

public class BCBoomConstants {

    /**
     * Video layer wanted from a remote simulcast stream: HD picks the largest layer, LD the
     * smallest, NONE leaves the stream as it is.
     */
    public enum TypeStreamQuality {
        TYPE_STREAM_NONE,
        TYPE_STREAM_LD,
        TYPE_STREAM_HD
    }
}
