/*
 * JDO-persisted row of a task schedule, kept per site with its schedule time, task name, type,
 * status and run times. Instances are detachable, so Dao can hand them out after its transaction
 * commits and they keep their values; the class holds only getters and setters.
 */
package com.soso.crawler.model;

import java.util.Date;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

/**
 * 任务日程表
 */
@PersistenceCapable(detachable = "true")
public class Crawler_ScheduleTable {

    /**
     * Generated by the datastore on insert, so it stays null on a new object until Dao.insert has
     * persisted it.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;
    private Long siteId;
    private String scheduleTime;
    private String taskName;
    private String type;
    private String status;
    private Integer runMode;
    /**
     * The scheduler test expects Long.MAX_VALUE here after a one-shot schedule fired, and then no
     * longer finds that schedule among the due jobs a minute later.
     */
    private Long nextTime;
    /**
     * The scheduler test expects this to equal the fire time JobScheduler records for the job.
     */
    private Date lastTime;
    private Date createDate;
    private Date updateDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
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

    public String getType() {
        return type;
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

    public Integer getRunMode() {
        return runMode;
    }

    public void setRunMode(Integer runMode) {
        this.runMode = runMode;
    }

    public Long getNextTime() {
        return nextTime;
    }

    public void setNextTime(Long nextTime) {
        this.nextTime = nextTime;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
