package crawler.schedule;

/**
 * 持久化的Job任务, as a ScheduleStore keeps it
 */
public class StoredJob extends Job {
}
