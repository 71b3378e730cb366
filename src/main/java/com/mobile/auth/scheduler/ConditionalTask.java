/*
 * Decides whether a task runs: it runs when forced at construction, or else when the subclass's
 * checkCondition() returns true.
 */
package com.mobile.auth.scheduler;

public abstract class ConditionalTask implements Validatable {
    private boolean forced = false;

    public ConditionalTask(boolean forced) {
        this.forced = forced;
    }

    public abstract boolean checkCondition();

    @Override
    public final boolean shouldRun() {
        // Short-circuit evaluation means checkCondition() is never called when forced is true.
        return forced || checkCondition();
    }
}
