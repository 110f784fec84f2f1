/*
 * Walks a trigger list with a cursor; each trigger receives the chain and may call fireNext to
 * pass the job on.
 */
package crawler.schedule;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 触发器链
 */
public class TriggerChain {

    private final List<Trigger> triggers;
    /**
     * Never reset, so a chain serves one job once.
     */
    private int next;

    public TriggerChain(List<Trigger> triggers) {
        this.triggers = triggers;
    }

    /**
     * Hands the job to the next trigger; past the last one nothing fires.
     */
    public boolean fireNext(Job job, TimeZone timeZone, Date fromDate) {
        if (next >= triggers.size()) {
            return false;
        }
        return triggers.get(next++).firing(job, timeZone, fromDate, this);
    }
}
