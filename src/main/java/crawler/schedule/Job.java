/*
 * In-memory schedule entry returned by ScheduleService.findDueJobs; JobScheduler passes it through
 * the trigger chain and, once it fires, reads its last and next times to record and store them.
 * Loose extra values ride in the params map.
 */
package crawler.schedule;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 调度任务
 */
public class Job {

    private Long id;
    private String scheduleTime;
    private String taskName;
    private String type;
    private String status;
    private String description;
    private Date lastTime;
    /**
     * A primitive, so it is 0 rather than null until set; the stored schedule holds Long.MAX_VALUE
     * after a one-shot fire.
     */
    private long nextTime;
    private boolean repeat;
    /**
     * Nothing in this class sets it, so it stays 0 unless a subclass overrides getAdvanceMinutes,
     * as the trigger test does with 10.
     */
    private int advanceMinutes;
    private Map<String, Object> params = new HashMap<String, Object>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    public long getNextTime() {
        return nextTime;
    }

    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * 提前触发的分钟数
     */
    public int getAdvanceMinutes() {
        return advanceMinutes;
    }

    public Object getParam(String name) {
        return params.get(name);
    }

    /**
     * A repeated name replaces the earlier value.
     */
    public void putParam(String name, Object value) {
        params.put(name, value);
    }
}
