/*
 * Runs the wrapped Runnable and catches any Throwable, including Errors, logging its message and
 * class name instead of letting it propagate.
 */
package com.pririzo.core.scheduler;

import com.pririzo.core.util.YHFactory;

public class RunnableWrapper implements Runnable {
    public Runnable wrapped;

    public RunnableWrapper(Runnable wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void run() {
        try {
            wrapped.run();
        } catch (Throwable e) {
            YHFactory.getLogger().error("Runnable error [%s] of type [%s]", e.getMessage(),
                    e.getClass().getCanonicalName());
        }
    }
}
