package cn.dalsano.pelnotec.ui.base;

/**
 * Marks the view side of a contract; T is the presenter that drives it.
 */
public interface BaseView<T> {
}
