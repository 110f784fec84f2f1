package crawler.schedule;

import java.util.Date;
import java.util.TimeZone;

/**
 * 任务触发器
 */
public interface Trigger {

    /**
     * Fires the job at fromDate when this trigger handles its schedule, else hands it to the
     * next trigger of the chain; returns whether it fired.
     */
    boolean firing(Job job, TimeZone timeZone, Date fromDate, TriggerChain chain);
}
