package com.symedex.fubalytics.video;

import java.util.concurrent.ThreadFactory;

/**
 * Names the worker threads of the video executors, so they can be told apart.
 */
public class SimpleThreadFactory implements ThreadFactory {
    private final String mName;

    public SimpleThreadFactory(String name) {
        mName = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, mName);
    }
}
