/*
 * Handles one-off jobs whose schedule time is a literal "yyyy-MM-dd HH:mm" timestamp. firing
 * parses that timestamp in the given time zone, truncates fromDate to the minute and shifts it
 * forward by the job's advance minutes. It fires only when the two instants are exactly equal, and
 * passes schedule strings of any other form to the next trigger in the chain. On a match it
 * records the trigger time and marks the job as non-repeating with the largest possible next time.
 */
package crawler.schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 精确时间触发器 
 *
 */
public class FixedDateTrigger
    extends AbstractTrigger
    implements Trigger {

    /**
     * The pattern is anchored at both ends, so strings with extra text or seconds fall through to
     * the next trigger.
     */
    private static final String DATE_TIME_REGEX =
        "^(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2})$";

    private static final SimpleDateFormat DATE_FORMAT =
        new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public boolean firing(Job job, TimeZone timeZone,
            Date fromDate, TriggerChain chain) {
        
        Pattern dateTimePattern = Pattern.compile(DATE_TIME_REGEX,
                Pattern.DOTALL);
        Matcher matcher = dateTimePattern.matcher(job.getScheduleTime());
        if (!matcher.find()) {
            return chain.fireNext(job, timeZone,
                    fromDate);
        }

        // 执行时间匹配
        String formatDateTime = matcher.group(1);
        Date fixedTriggerDate = null;
        try {
            // The formatter is static and shared, and its zone is reset before each parse so that
            // the timestamp is read in the caller's time zone.
            DATE_FORMAT.setTimeZone(timeZone);
            fixedTriggerDate = DATE_FORMAT.parse(formatDateTime);
        } catch (ParseException e) {
            throw new TriggerException(e);
        }

        final Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(fromDate);
        // 只需要到分钟
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        if (job.getAdvanceMinutes() > 0) {
            // 提前触发时间
            fromCalendar.add(Calendar.MINUTE, job.getAdvanceMinutes());
        }

        // The check is exact to the minute; for example, with an advance of 5, a fromDate of
        // 09:55:40 becomes 10:00:00 and matches a schedule time of 10:00 on that day.
        if (fixedTriggerDate.compareTo(fromCalendar.getTime()) != 0) {
            // 时间不匹配
            return false;
        }

        // 记录实际触发时间
        final Calendar triggerCal = new GregorianCalendar();
        // lastTime is the current clock time rather than the scheduled time, with milliseconds
        // cleared but seconds kept.
        triggerCal.set(Calendar.MILLISECOND, 0);
        job.setLastTime(triggerCal.getTime());
        // MAXVALUE，不会再执行了
        job.setNextTime(Long.MAX_VALUE);
        // 单次执行
        job.setRepeat(false);

        return true;
    }

}
