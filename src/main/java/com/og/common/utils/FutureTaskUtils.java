/*
 * Runs a caller's task on a single worker thread, reached through a singleton that the holder
 * class creates on first use. asynchronous blocks the caller until the task ends, then hands the
 * result to onfinish on the caller's thread; if the task throws or the wait is interrupted, the
 * stack trace is printed and onfinish is skipped.
 */
package com.og.common.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class FutureTaskUtils {

    /**
     * With one thread, tasks from different callers run one at a time, in the order they are
     * submitted.
     */
    private ExecutorService mExecutorService =  Executors.newFixedThreadPool(1) ;

    private FutureTaskUtils() {
    }
    public static FutureTaskUtils getInstance(){
        return Holder.instance;
    }
    public <T> void asynchronous(FutureTaskCallBack<T> callBack) {

        FutureTask<T> t = new FutureTask<>(new Callable<T>() {
            @Override
            public T call() throws Exception {
                if (null != callBack) {
                    return callBack.onExecuteTask();
                }
                return null;
            }
        });
        mExecutorService.execute(t);
        try {
            t.get();
            if (null != callBack) {
                // The task has already finished here, so this get returns the stored result
                // without waiting.
                callBack.onfinish(t.get());
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private static class  Holder{
        private static final   FutureTaskUtils instance =  new FutureTaskUtils();
    }
    public interface FutureTaskCallBack<T> {
        T onExecuteTask();
        void onfinish(T task);
    }
}
