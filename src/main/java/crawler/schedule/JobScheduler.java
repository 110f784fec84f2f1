/*
 * On each check, asks ScheduleService for the jobs due at the given instant, runs each running one
 * through its own trigger chain, and for those that fire records the time in memory and stores the
 * new last and next times.
 */
package crawler.schedule;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 任务调度器: fires the due jobs and remembers when each job last fired.
 */
public class JobScheduler {

    private final ScheduleService scheduleService;

    private final List<Trigger> triggers = Arrays.<Trigger>asList(new FixedDateTrigger());

    /**
     * Concurrent because check runs on the module's executor thread while getFireTime may be
     * called from other threads; held in memory only, so a restart empties it.
     */
    private final Map<Long, Long> fireTimes = new ConcurrentHashMap<Long, Long>();

    public JobScheduler(ScheduleService scheduleService) {
        this.scheduleService = scheduleService;
    }

    /**
     * 最后触发时间, null when the job never fired
     */
    public Long getFireTime(Long id) {
        return fireTimes.get(id);
    }

    /**
     * 检查到期任务: fires each running due job whose trigger matches time.
     */
    public void check(Date time) {
        for (Job job : scheduleService.findDueJobs(time.getTime())) {
            // A new chain per job is needed: TriggerChain keeps a cursor that only moves forward.
            if (!"run".equals(job.getStatus())
                || !new TriggerChain(triggers).fireNext(job, TimeZone.getDefault(), time)) {
                continue;
            }
            fireTimes.put(job.getId(), job.getLastTime().getTime());
            // Only positive ids are written back; the fire time above is recorded for any id.
            if (job.getId() > 0) {
                scheduleService.updateScheduleTime(
                    job.getId(), job.getLastTime(), job.getNextTime());
            }
            CrawlerLog.info("Job[id=" + job.getId() + ", " + job.getTaskName() + ", "
                + job.getScheduleTime() + "] fired.");
        }
    }
}
