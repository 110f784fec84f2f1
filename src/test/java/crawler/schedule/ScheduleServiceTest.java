/*
 * Tests ScheduleService on a context from JobSchedulerTest.newContext(), set up before every test
 * with one crawl schedule for each of sites 1 to 3, each created from a different form of the date
 * argument. Each test reads schedules back through findSchedules via stored and assertStored,
 * which require exactly one row per site. The checks cover how the time text is stored, how
 * getCrawlTime turns it back into date and time fields, pausing, job loading, duplicate checks,
 * updates and deletion.
 */
package crawler.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soso.crawler.model.Crawler_ScheduleTable;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ScheduleServiceTest {

    private ScheduleService service;

    /**
     * These hold the ids that createCrawlSchedule returned for sites 1, 2 and 3, so tests can
     * compare stored rows and cronId values against them.
     */
    private Long interval;

    private Long daily;

    private Long fixed;

    @Before
    public void createOneScheduleOfEachFormForSites1To3() throws Exception {
        service = JobSchedulerTest.newContext().getScheduleModule().getScheduleService();
        // With a null date, "01:30" is expected to be stored as an interval of 90 minutes (1 × 60
        // + 30) with run mode 1.
        interval = service.createCrawlSchedule(1L, null, null, "01:30");
        // The test expects this date form to give a daily schedule at 01:30 with run mode 1, while
        // the concrete date below gives a one-off schedule with run mode 2.
        daily = service.createCrawlSchedule(2L, null, "0000-00-00", "01:30");
        fixed = service.createCrawlSchedule(3L, null, "2027-01-02", "01:30");
    }

    private Crawler_ScheduleTable stored(long siteId) {
        List<Crawler_ScheduleTable> schedules = service.findSchedules(siteId);
        // Checking the size first makes any duplicate or missing row fail here rather than pass on
        // whichever row comes first.
        assertEquals(1, schedules.size());
        return schedules.get(0);
    }

    private void assertStored(long siteId, Long id, String scheduleTime, int runMode) {
        Crawler_ScheduleTable schedule = stored(siteId);
        assertEquals(id, schedule.getId());
        assertEquals(scheduleTime, schedule.getScheduleTime());
        assertEquals(runMode, (int) schedule.getRunMode());
        // A schedule that has not been run yet is expected to carry -1 as its next time.
        assertEquals(-1L, (long) schedule.getNextTime());
    }

    @Test
    public void createCrawlSchedule() {
        assertStored(1L, interval, "every 90 minutes", 1);
        assertStored(2L, daily, "every Day 01:30", 1);
        assertStored(3L, fixed, "2027-01-02 01:30", 2);

        // Creating the same site and time again without an id is rejected with null, and so is an
        // empty or null time.
        assertNull(service.createCrawlSchedule(1L, null, null, "01:30"));
        assertNull(service.createCrawlSchedule(1L, null, null, ""));
        assertNull(service.createCrawlSchedule(1L, null, null, null));
        // Passing an existing id updates that schedule in place and returns the same id, so
        // "00:45" becomes an interval of 45 minutes.
        assertEquals(interval, service.createCrawlSchedule(1L, interval, null, "00:45"));
        assertStored(1L, interval, "every 45 minutes", 1);
    }

    private void assertCrawlTime(long siteId, String cronDate, String cronTime, Long cronId) {
        Map<String, String> crawlTime = service.getCrawlTime(siteId);
        assertEquals(cronDate, crawlTime.get("cronDate"));
        assertEquals(cronTime, crawlTime.get("cronTime"));
        // getCrawlTime returns a map of strings, so the id is compared as text; with no schedule
        // the key is expected to be absent or null.
        assertEquals(cronId == null ? null : String.valueOf(cronId), crawlTime.get("cronId"));
    }

    @Test
    public void getCrawlTime() {
        assertCrawlTime(1L, "", "01:30", interval);
        assertCrawlTime(2L, "0000-00-00", "01:30", daily);
        assertCrawlTime(3L, "2027-01-02", "01:30", fixed);
        // Site 4 has no schedule, so the date and time come back as empty strings.
        assertCrawlTime(4L, "", "", null);
    }

    @Test
    public void pauseAndResumeCrawlSwitchOnlyThatSite() {
        service.pauseCrawl(1L);
        assertEquals("stop", stored(1L).getStatus());
        assertEquals("run", stored(2L).getStatus());
        // A paused site reports no crawl time, the same as a site with no schedule.
        assertCrawlTime(1L, "", "", null);

        service.resumeCrawl(1L);
        assertEquals("run", stored(1L).getStatus());
    }

    @Test
    public void loadJobsPutsTheSystemJobsFirst() {
        List<Job> all = service.loadJobs();
        // The seven jobs are four system jobs with negative ids and no last time, followed by the
        // three site schedules.
        assertEquals(7, all.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(Arrays.asList(-1L, -2L, -4L, -5L).get(i), all.get(i).getId());
            assertNull(all.get(i).getLastTime());
        }

        List<Job> site = service.loadJobsBySite(2L);
        // For one site, the result is the four system jobs followed by that site's schedule, which
        // carries its siteId as a job parameter.
        assertEquals(5, site.size());
        assertEquals(daily, site.get(4).getId());
        assertEquals(2L, site.get(4).getParam("siteId"));
    }

    @Test
    public void deleteCheckAndUpdateSchedules() {
        Crawler_ScheduleTable value = new Crawler_ScheduleTable();
        value.setTaskName(TaskName.CRAWL.name());
        value.setScheduleTime("every 90 minutes");
        // A value that carries only a task name and a schedule time counts as a duplicate when its
        // text matches site 1's stored interval; one minute more does not.
        assertTrue(service.isDuplicate(value));
        value.setScheduleTime("every 91 minutes");
        assertFalse(service.isDuplicate(value));

        Date lastTime = new Date(1000000L);
        // This records the last and next run times but leaves the schedule text unchanged.
        service.updateScheduleTime(interval, lastTime, 5L);
        assertEquals(lastTime, stored(1L).getLastTime());
        assertEquals(5L, (long) stored(1L).getNextTime());
        assertEquals("every 90 minutes", stored(1L).getScheduleTime());

        value = new Crawler_ScheduleTable();
        value.setId(interval);
        value.setStatus("stop");
        service.updateSchedule(value);
        assertEquals("stop", stored(1L).getStatus());
        // After updating only id and status, the row keeps its time and run mode, and its next
        // time is expected to be back at -1, even though updateScheduleTime had set it to 5.
        assertStored(1L, interval, "every 90 minutes", 1);

        assertTrue(service.deleteSchedule(interval));
        assertTrue(service.findSchedules(1L).isEmpty());
    }
}
