package crawler.schedule;

import java.util.List;

/**
 * 持久化任务接口
 */
public interface ScheduleStore {

    /**
     * Store初始化
     */
    void init();

    /**
     * 查询所有的Job任务
     * 
     * @return
     */
    List<Job> findAllJobs();

    /**
     * 存入系统Job任务
     * 
     * @param id
     * @param job
     */
    void putSystemJob(Enum<?> id, StoredJob job);

    /**
     * 存入Job任务
     * 
     * @param id
     * @param job
     */
    void putJob(String id, StoredJob job);

    /**
     * 查询单一Job
     * @param id
     * @return
     */
    StoredJob findJob(String id);
}
