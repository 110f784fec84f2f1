/*
 * Unchecked wrapper for a failure raised while a trigger fires a job.
 */
package crawler.schedule;

/**
 * 触发器异常
 */
public class TriggerException extends RuntimeException {

    public TriggerException(Throwable cause) {
        super(cause);
    }
}
