/*
 * Unchecked wrapper RemoteServiceFactory throws for any failure of a Hessian call.
 */
package crawler.schedule;

/**
 * 远程调用异常; its message names the class of its cause.
 */
public class RemoteCallException extends RuntimeException {

    public RemoteCallException(Throwable cause) {
        super(cause);
    }
}
