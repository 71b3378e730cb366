package cn.dalsano.boomui.config.strategy;

/**
 * How video tiles are rendered, default renderer. Handed to BusSDKConfig and held there; the
 * present meeting screen has its own fixed layout.
 */
public class DefaultVideoRenderStrategy {
}
