/*
 * Tests the schedule path from ScheduleService through JobScheduler into the stored table, and
 * FixedDateTrigger's advance in a given time zone. newContext is shared with the data-return test,
 * so every context gets its own database.
 */
package crawler.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soso.crawler.model.Crawler_ScheduleTable;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.Test;

public class JobSchedulerTest {

    /**
     * A context on the shipped settings and a new in-memory H2 database; settings are pairs of
     * name and value that replace the shipped ones.
     */
    static CrawlerContext newContext(String... settings) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = CrawlerContext.class.getResourceAsStream("/crawler.properties")) {
            properties.load(in);
        }
        // A random name per call keeps databases apart; DB_CLOSE_DELAY=-1 keeps H2's in-memory
        // data alive between Dao calls, which each close their manager.
        properties.setProperty("javax.jdo.option.ConnectionURL",
            "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
        // Settings come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < settings.length; i += 2) {
            properties.setProperty(settings[i], settings[i + 1]);
        }
        return new CrawlerContext(properties);
    }

    @Test
    public void checkFiresARunningOneShotScheduleAtItsMinuteOnly() throws Exception {
        CrawlerContext context = newContext();
        ScheduleService service = context.getScheduleModule().getScheduleService();
        JobScheduler scheduler = context.getScheduleModule().getScheduler();
        Long id = service.createCrawlSchedule(1L, null, "2027-01-02", "01:30");
        Long paused = service.createCrawlSchedule(2L, null, "2027-01-02", "01:30");
        // The second site is paused, so its schedule must never fire even though it is due.
        service.pauseCrawl(2L);
        Date minute = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-01-02 01:30");

        // A minute early nothing fires; twenty seconds into the scheduled minute the running
        // schedule fires.
        scheduler.check(new Date(minute.getTime() - 60000));
        assertNull(scheduler.getFireTime(id));

        scheduler.check(new Date(minute.getTime() + 20000));
        assertNotNull(scheduler.getFireTime(id));
        assertNull(scheduler.getFireTime(paused));
        Crawler_ScheduleTable stored = service.findSchedules(1L).get(0);
        assertEquals(scheduler.getFireTime(id), (Long) stored.getLastTime().getTime());
        // Once fired, a one-shot schedule gets Long.MAX_VALUE as next time and no longer appears
        // among the due jobs a minute later.
        assertEquals(Long.MAX_VALUE, (long) stored.getNextTime());
        for (Job job : service.findDueJobs(minute.getTime() + 60000)) {
            assertNotEquals(id, job.getId());
        }
    }

    @Test
    public void fixedDateTriggerFiresTheAdvanceMinutesEarlyInTheGivenTimeZone() throws Exception {
        Job job = new Job() {
            @Override
            public int getAdvanceMinutes() {
                // Overrides the getter because Job has no setter for the advance.
                return 10;
            }
        };
        job.setScheduleTime("2027-01-02 01:30");
        TimeZone zone = TimeZone.getTimeZone("GMT+14:00");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(zone);
        List<Trigger> triggers = Arrays.<Trigger>asList(new FixedDateTrigger());

        // With 10 minutes' advance, ten minutes after the scheduled minute does not fire and ten
        // minutes before it does; both times are parsed in GMT+14, so a match shows the trigger
        // read the schedule in the passed zone.
        assertFalse(new TriggerChain(triggers)
            .fireNext(job, zone, format.parse("2027-01-02 01:40")));
        assertTrue(new TriggerChain(triggers)
            .fireNext(job, zone, format.parse("2027-01-02 01:20")));
    }
}
