/*
 * Keeps a per-thread trace log. begin installs a fresh context, end removes it, and getCurrent
 * returns the thread's context, creating one if none exists. nextCallId hands out ids 0, 1, 2 and
 * so on, while record counts its own entries separately.
 */
package cn.nornerio.base.context;

/**
 * 打日志时跟踪信息
 */
public class TraceContext {

    private static ThreadLocal<TraceContext> local = ThreadLocal.withInitial(TraceContext::new);

    private int callCount = 0;
    private int entryCount = 0;
    private StringBuilder log = new StringBuilder();

    private int flag = 0;

    public static TraceContext getCurrent() {
        return local.get();
    }

    public static void begin() {
        TraceContext context = new TraceContext();
        local.set(context);
    }

    public static void end() {
        local.remove();
    }

    public int nextCallId() {
        return callCount++;
    }

    public void record(String name, long time, int key) {
        // For example, the first record("q", 15, 3) appends "#0.q@3@15", and entries are joined
        // with no separator.
        log.append('#').append(entryCount++).append('.').append(name).append('@').append(key)
                .append('@').append(time);
    }

    public int getCallCount() {
        return callCount;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public String getLog() {
        return log.toString();
    }
}
