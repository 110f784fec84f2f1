/*
 * Reads and writes schedule rows through the context's DAO and turns them into Job objects for the
 * scheduler. loadJobsBySite and findDueJobs first add the same built-in system jobs, whose last
 * run times come from the scheduler's recorded fire times, and then add one Job per stored row.
 * Queries are built as filter strings with the site id, due time, task name and status
 * concatenated in. addSchedule and updateSchedule reset nextTime to -1 before writing. The crawl
 * helpers convert between a site's crawl schedule string (every N minutes, every Day HH:mm, or a
 * fixed date and time) and the date and time pair that callers exchange.
 */
package crawler.schedule;

import com.soso.crawler.model.Crawler_ScheduleTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 任务数据操作
 */
public final class ScheduleService {

    /**
     * The context supplies both the DAO used by every query and write and the scheduler that
     * addSystemJobs reads fire times from.
     */
    private CrawlerContext context;

    public ScheduleService(CrawlerContext context) {
        this.context = context;
    }

    /**
     * 按照schedule配置生成job列表
     */
    public List<Job> loadJobs() {
        // A null siteId leaves the filter without a where clause, so every stored schedule is
        // loaded.
        return loadJobsBySite(null);
    }

    /**
     * 按照siteId生成job列表
     * 
     * @param siteId
     * @return
     */
    public List<Job> loadJobsBySite(Long siteId) {
        List<Crawler_ScheduleTable> scheduleTables = findSchedules(siteId);
        // 转换为job对象
        List<Job> list =
            new ArrayList<Job>();
        // 增加系统任务
        addSystemJobs(list);
        // The system jobs are added before this check, so the list always contains them even when
        // no rows are found.
        if (scheduleTables != null && !scheduleTables.isEmpty()) {
            for (Crawler_ScheduleTable sc : scheduleTables) {
                list.add(toJob(sc));
            }
        }
        return list;
    }

    /**
     * 根据siteId获得查询结果
     * 
     * @param siteId
     * @return
     */
    @SuppressWarnings("unchecked")
    public List<Crawler_ScheduleTable> findSchedules(Long siteId) {
        // The filter names the schedule class by its full name, and siteId is appended as an
        // unquoted number.
        String filter = "select from " + Crawler_ScheduleTable.class
            .getName();
        if (siteId != null) {
            filter += " where siteId==" + siteId;
        }
        return (List<Crawler_ScheduleTable>) context.getDao()
            .query(filter);
    }
    
    /**
     * 取出nextTime<dueTime的schedule
     * 
     * @param defaultDueTime
     * @return
     */
    @SuppressWarnings("unchecked")
    public List<Job> findDueJobs(long defaultDueTime) {
        // Selects rows whose nextTime is below the given bound; rows that addSchedule or
        // updateSchedule set to -1 match any bound above -1, for example 0.
        String filter = "select from " + Crawler_ScheduleTable.class
            .getName() + " where nextTime < " + defaultDueTime;
        List<Crawler_ScheduleTable> scheduleTables = 
            (List<Crawler_ScheduleTable>) context.getDao()
                .query(filter);
        //转换为job对象
        List<Job> list =
            new ArrayList<Job>();
        //增加系统任务
        addSystemJobs(list);
        if (scheduleTables != null && !scheduleTables.isEmpty()) {
            for (Crawler_ScheduleTable sc : scheduleTables) {
                list.add(toJob(sc));
            }
        }
        return list;
    }

    /**
     * 添加系统任务列表
     * 
     * @param list
     */
    public void addSystemJobs(List<Job> list) {
        // Each system job gets a fixed negative id, and the scheduler is asked for its last fire
        // time under that id; when the scheduler returns null, lastTime is left unset.
        final JobScheduler scheduler =
            this.context.getScheduleModule()
                .getScheduler();
        // 快取清理
        Job persistentCacheTask = 
            new Job();
        persistentCacheTask.setId(-1L);
        persistentCacheTask.setScheduleTime("every 2 minutes");
        persistentCacheTask.setTaskName(
            TaskName.PERSISTENT_CACHE.name());
        persistentCacheTask.setType("1");
        persistentCacheTask.setStatus("run");
        persistentCacheTask.setDescription(
            MessageResources.getMessage("schedule.persistent.cache"));
        Long fireTime =
            scheduler.getFireTime(
                persistentCacheTask.getId());
        if (fireTime != null) {
            persistentCacheTask.setLastTime(new Date(fireTime));
        }
        list.add(persistentCacheTask);

        // 推送失败重发
        Job deployTask = 
            new Job();
        deployTask.setId(-2L);
        deployTask.setScheduleTime("every 30 minutes");
        deployTask.setTaskName(
            TaskName.RETRY_DEPOLY.name());
        deployTask.setType("1");
        deployTask.setStatus("run");
        deployTask.setDescription(
            MessageResources.getMessage("schedule.data.deploy.retry"));
        fireTime =
            scheduler.getFireTime(
                deployTask.getId());
        if (fireTime != null) {
            deployTask.setLastTime(new Date(fireTime));
        }
        list.add(deployTask);
        
	// 统计计数
	Job statisticTask =
		new Job();
	statisticTask.setId(-4L);
	statisticTask.setScheduleTime("every Day 00:01");
	statisticTask.setTaskName(
		TaskName.STATISTIC_INFO.name());
	statisticTask.setType("1");
	statisticTask.setStatus("run");
	statisticTask.setDescription(
		MessageResources.getMessage("schedule.statistic.info"));
	fireTime = scheduler.getFireTime(statisticTask
		.getId());
	if (fireTime != null) {
	    statisticTask.setLastTime(new Date(fireTime));
	}
	list.add(statisticTask);
        
        //系统内部任务
        Job everyMinsTask = 
            new Job();
        // Unlike the other system jobs, this one has type "2" and no description.
        everyMinsTask.setId(-5L);
        everyMinsTask.setScheduleTime("every 1 minutes");
        everyMinsTask.setTaskName(
            TaskName.EVERY_MINS_TASK.name());
        everyMinsTask.setType("2");
        everyMinsTask.setStatus("run");
        fireTime =
            scheduler.getFireTime(
                everyMinsTask.getId());
        if (fireTime != null) {
            everyMinsTask.setLastTime(new Date(fireTime));
        }
        list.add(everyMinsTask);

    }

    /**
     * 返回job对象
     * 
     * @param scheduleTable
     * @return
     */
    public Job toJob(Crawler_ScheduleTable scheduleTable) {
        // Only id, schedule time, task name, status, siteId and last time are copied; type,
        // runMode and nextTime from the row are not carried into the Job.
        Job job =
            new Job();
        job.setId(scheduleTable.getId());
        job.setScheduleTime(scheduleTable.getScheduleTime());
        job.setTaskName(scheduleTable.getTaskName());
        job.setStatus(scheduleTable.getStatus());

        // siteId goes into the job's parameter map, not a dedicated field, and only when the row
        // has one.
        if (scheduleTable.getSiteId() != null) {
            job.putParam("siteId", scheduleTable.getSiteId());
        }        
        job.setLastTime(scheduleTable.getLastTime());
        return job;
    }

    /**
     * 删除日程
     * 
     * @param id
     * @return
     */
    public boolean deleteSchedule(Long id) {
        // Returns true unconditionally, because nothing returned by the DAO delete is checked.
        this.context.getDao()
            .delete(Crawler_ScheduleTable.class, id);
        return true;
    }
    
    /**
     * 新增Schedule
     * 
     * @param scheduleTable
     * @return
     */
    public Long addSchedule(Crawler_ScheduleTable scheduleTable) {
        // nextTime is reset to -1 before insert; the id is read back from the same object
        // afterwards, so it reflects whatever the DAO set on it.
        scheduleTable.setNextTime(-1L);
        this.context.getDao()
            .insert(scheduleTable);
        return scheduleTable.getId();
    }
    
    /**
     * 更新Schedule
     * @param value
     * @return
     */
    public boolean updateSchedule(Crawler_ScheduleTable value) {
        //更新，下次执行时间
        value.setNextTime(-1L);
        // The DAO's update result is used only for its id in the log line.
        Crawler_ScheduleTable update = this.context.getDao()
            .update(Crawler_ScheduleTable.class,
                value.getId(), value);
        CrawlerLog.info("Update Schedule[id=" 
            + update.getId() 
            + "] success.");
        return true;
    }
    
    /**
     * 更新Schedule
     * @param id
     * @param lastTime
     * @param nextTime
     * @return
     */
    public boolean updateScheduleTime(Long id, Date lastTime, Long nextTime) {
        // Only lastTime and nextTime are set on the object passed to update, which is keyed by the
        // given id.
        Crawler_ScheduleTable value = new Crawler_ScheduleTable();
        value.setLastTime(lastTime);
        value.setNextTime(nextTime);
        Crawler_ScheduleTable update = this.context.getDao()
            .update(Crawler_ScheduleTable.class,
                id, value);
        CrawlerLog.info("Update Schedule[id=" 
            + update.getId() 
            + "] success.");
        return true;
    }
    
    /**
     * 查看cron时间是否重复
     * @param value
     * @return
     */
    public boolean isDuplicate(Crawler_ScheduleTable value) {
        // Loads every schedule, with no site filter, and compares task name and schedule time;
        // siteId is not compared, and the row being checked is not excluded by its id.
        String filter = "select from " + Crawler_ScheduleTable.class.getName();
        @SuppressWarnings("unchecked")
        List<Crawler_ScheduleTable> result =
            (List<Crawler_ScheduleTable>) this.context.getDao()
                .query(filter);
        if (result != null) {
            for (Crawler_ScheduleTable scheduleTable : result) {
                if (sameText(value.getTaskName(), scheduleTable.getTaskName())
                    && sameText(value.getScheduleTime(),
                        scheduleTable.getScheduleTime())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares two strings where a null matches only another null.
     */
    private static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
    
    /**
     * 暂停网站的爬取任务
     * @param siteId
     */
    public void pauseCrawl(Long siteId) {
        //构造查询语句
        String filter = "select from " + Crawler_ScheduleTable.class.getName()
            + " where taskName=='" + TaskName.CRAWL.name() + "'"
            + " && status=='" 
            + "run"
            +"' && siteId==" + siteId;
        
        // Only CRAWL rows in "run" state for this site are selected, and each is set to "stop" and
        // saved one at a time; with no matches nothing changes.
        @SuppressWarnings("unchecked")
        List<Crawler_ScheduleTable> result = 
            (List<Crawler_ScheduleTable>) this.context.getDao()
                .query(filter);
        
        if (result !=null 
            && !result.isEmpty()) {
            for (Crawler_ScheduleTable scheduleTable : result) {
                scheduleTable.setStatus("stop");
                this.context.getDao()
                    .save(scheduleTable);
            }
        }
    }
    
    /**
     * 重启网站的爬取任务
     * @param siteId
     */
    public void resumeCrawl(Long siteId) {
        //构造查询语句
        String filter = "select from " + Crawler_ScheduleTable.class.getName()
            + " where taskName=='" + TaskName.CRAWL.name() + "'"
            + " && status=='" 
            + "stop"
            +"' && siteId==" + siteId;
        
        // Mirrors pauseCrawl: CRAWL rows in "stop" state for this site are set back to "run" and
        // saved one at a time.
        @SuppressWarnings("unchecked")
        List<Crawler_ScheduleTable> result = 
            (List<Crawler_ScheduleTable>) this.context.getDao()
                .query(filter);
        
        if (result !=null 
            && !result.isEmpty()) {
            for (Crawler_ScheduleTable scheduleTable : result) {
                scheduleTable.setStatus("run");
                this.context.getDao()
                    .save(scheduleTable);
            }
        }
    }

    /**
     * 查询爬取时间
     * @param siteId
     * @return
     */
    public Map<String, String> getCrawlTime(Long siteId) {
        //构造查询语句
        String cronTime = "";
        // Both strings stay empty and cronId stays null when the site has no matching running
        // crawl row.
        String cronDate = "";
        Long cronId = null;
        
        String filter = "select from " + Crawler_ScheduleTable.class.getName()
            + " where taskName=='" + TaskName.CRAWL.name() + "'"
            + " && status=='" 
            + "run"
            +"' && siteId==" + siteId;
        
        @SuppressWarnings("unchecked")
        List<Crawler_ScheduleTable> result = 
            (List<Crawler_ScheduleTable>) this.context.getDao()
                .query(filter);
        
        if (result !=null 
            && !result.isEmpty()) {
            for (Crawler_ScheduleTable scheduleTable : result) {
                String scheduleTime = scheduleTable.getScheduleTime();
                // The three alternatives set different groups: group 2 for every N minutes, group
                // 4 for every Day, and groups 6 and 7 for a fixed date and time. find is
                // unanchored, so each form is matched anywhere in the string.
                Pattern cronPattern = Pattern.compile(
                    "(every (\\d+) minutes)" +
                    "|(every Day (\\d+:\\d+))" +
                    "|((\\d\\d\\d\\d-\\d\\d-\\d\\d) (\\d\\d:\\d\\d))");
                Matcher matcher = cronPattern.matcher(scheduleTime);
                if (matcher.find()) {
                    cronId = scheduleTable.getId();
                    //1、every x minutes
                    String minuteStr = matcher.group(2);
                    // Interval minutes are shown as an HH:mm time. For example, every 90 minutes
                    // gives "01:30", every 5 gives "00:05", and 6000 minutes gives "100:00".
                    if (minuteStr != null) {
                        int hour = Integer.parseInt(minuteStr) / 60;
                        int minute = Integer.parseInt(minuteStr) % 60;
                        String hourStr = hour+"";
                        if (hour < 10) {
                            hourStr = "0"+ hourStr;
                        }
                        if (minute < 10) {
                            cronTime = hourStr + ":0" + minute;
                        } else {
                            cronTime = hourStr + ":" + minute;
                        }
                    } else {
                        //2、every Day x:x
                        String dailyTime = matcher.group(4);
                        if (dailyTime != null) {
                            // The placeholder date "0000-00-00" marks the daily form, and
                            // createCrawlSchedule turns that same marker back into "every Day".
                            cronDate = "0000-00-00";
                            cronTime = dailyTime;
                        } else {
                            //3、x-x-x x:x
                            cronDate = matcher.group(6);
                            // Fixed form: group 6 holds the date and group 7 the time.
                            cronTime = matcher.group(7);
                        }
                    }
                    // Only the first running row whose schedule matches is used; rows after it are
                    // ignored.
                    break;
                }
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("cronDate", cronDate);
        map.put("cronTime", cronTime);
        if (cronId != null) {
            map.put("cronId", String.valueOf(cronId));
        }
        return map;
    }
    
    /**
     * 第一次创建爬取任务
     * @param siteId
     * @param id
     * @param date
     * @param time
     * @return
     */
    public Long createCrawlSchedule(Long siteId, Long id, String date, String time) {
        //非立即执行
        if (time != null && !"".equals(time)) {
          //构造Crawl Schedule对象
            Crawler_ScheduleTable scheduleTable = new Crawler_ScheduleTable();
            // runMode is 1 for the daily and interval forms and is changed to 2 only for a fixed
            // date.
            String scheduleTime = "";
          //类型
            Integer runMode = 1;
    
          //指定时间执行  
            if (date != null && !"".equals(date)) {
                // A date of "0000-00-00" means daily at time, any other date gives a one-off
                // date-and-time schedule, and an empty date means an interval built from time.
                if ("0000-00-00".equals(date)) {
                    scheduleTime = "every Day " + time;
                } else {
                    scheduleTime = date+ " " + time;
                    runMode = 2;
                }
            } else {
          //按间隔分钟执行       
                String hourStr = time.substring(0, 2);
                // time must be in HH:mm form; for example, "01:30" gives 1 × 60 + 30 = "every 90
                // minutes". A shorter string throws StringIndexOutOfBoundsException, and
                // non-digits throw NumberFormatException.
                String minuteStr = time.substring(3, 5);
                int minutes = Integer.parseInt(hourStr) * 60 
                    + Integer.parseInt(minuteStr);
                scheduleTime = "every " + minutes + " minutes";
            }
            scheduleTable.setId(id);
            scheduleTable.setSiteId(siteId);
            scheduleTable.setScheduleTime(scheduleTime);
            scheduleTable.setTaskName(
                TaskName.CRAWL.name());
            scheduleTable.setType("0");
            scheduleTable.setStatus("run");
            scheduleTable.setRunMode(runMode);
            scheduleTable.setUpdateDate(new Date());
            // createDate is set only for new rows, and it reuses the update timestamp so that both
            // dates are equal.
            if (id == null) {
                scheduleTable.setCreateDate(scheduleTable.getUpdateDate());
            }
          //爬取配制
            if (id !=null ) {
                // With an id the existing row is updated, and updateSchedule also resets nextTime;
                // the duplicate check below is skipped.
                this.updateSchedule(scheduleTable);
            } else {
                String filter = "select from " + Crawler_ScheduleTable.class.getName()
                        + " where siteId==" + siteId + " & taskName=='"
                        + TaskName.CRAWL.name() + "'"
                        + " && status=='"
                        + "run"
                        +"'";
                @SuppressWarnings("unchecked")
                List<Crawler_ScheduleTable> existing =
                    (List<Crawler_ScheduleTable>) this.context.getDao()
                        .query(filter);
                // Counts the running CRAWL rows for this site that already have exactly the same
                // schedule string.
                int count = 0;
                if (existing != null) {
                    for (Crawler_ScheduleTable existingTable : existing) {
                        if (scheduleTime.equals(existingTable.getScheduleTime())) {
                            count++;
                        }
                    }
                }
                // A new row is inserted only when no such row exists; otherwise id stays null and
                // null is returned.
                if (count <= 0) {
                    id= addSchedule(scheduleTable);
                }
            }
            // Returns the given id for updates and the new id for inserts.
            return id;
        }
        // A null or empty time returns null without touching storage.
        return null;
    }
}
