package cn.nornerio.querytest.task;

import cn.nornerio.core.task.ThreadTaskListener;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

/**
 * Application task of the tests: waits on the latch named by params "wait" (if any), records the
 * params, and throws when params has "fail".
 */
@Component
public class QtTaskListener implements ThreadTaskListener {

    public static final Map<String, CountDownLatch> latches = new ConcurrentHashMap<>();
    public static final BlockingQueue<Map> runs = new LinkedBlockingQueue<>();

    @Override
    public void onTaskRun(Map params) throws Exception {
        CountDownLatch latch = latches.get(String.valueOf(params.get("wait")));
        if (latch != null) {
            latch.await(30, TimeUnit.SECONDS);
        }
        runs.add(params);
        if (params.containsKey("fail")) {
            throw new IllegalStateException("task failed: " + params.get("fail"));
        }
    }
}
