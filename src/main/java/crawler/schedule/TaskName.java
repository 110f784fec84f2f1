/*
 * Fixed set of task names; ordinals follow the declaration order shown.
 */
package crawler.schedule;

/**
 * 任务名称
 */
public enum TaskName {
    PERSISTENT_CACHE, RETRY_DEPOLY, STATISTIC_INFO, EVERY_MINS_TASK, CRAWL
}
