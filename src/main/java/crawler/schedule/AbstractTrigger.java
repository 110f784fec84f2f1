package crawler.schedule;

/**
 * 触发器基类
 */
public abstract class AbstractTrigger implements Trigger {
}
