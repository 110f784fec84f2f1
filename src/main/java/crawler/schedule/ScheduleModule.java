/*
 * Owns the ScheduleService and a JobScheduler built on it; start hands the scheduler's check to a
 * single-thread executor, first run immediately and then one minute apart.
 */
package crawler.schedule;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 调度模块: holds the ScheduleService and the JobScheduler.
 */
public class ScheduleModule {

    private final ScheduleService scheduleService;

    private final JobScheduler scheduler;

    public ScheduleModule(ScheduleService scheduleService) {
        this.scheduleService = scheduleService;
        this.scheduler = new JobScheduler(scheduleService);
    }

    public ScheduleService getScheduleService() {
        return scheduleService;
    }

    public JobScheduler getScheduler() {
        return scheduler;
    }

    /**
     * 启动, running the scheduler's check once a minute
     */
    public void start() {
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
            try {
                // Exceptions are caught because a scheduleAtFixedRate task that throws is never
                // run again; logging keeps later minutes checking.
                scheduler.check(new Date());
            } catch (RuntimeException e) {
                ExceptionLogger.log(e);
            }
        }, 0, 1, TimeUnit.MINUTES);
    }
}
