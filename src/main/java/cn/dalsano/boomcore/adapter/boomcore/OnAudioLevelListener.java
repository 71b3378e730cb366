package cn.dalsano.boomcore.adapter.boomcore;

/**
 * Audio level of a stream, 0 (silent) to 9 (loudest).
 */
interface OnAudioLevelListener {

    void onAudioLevel(String streamId, int level);
}
