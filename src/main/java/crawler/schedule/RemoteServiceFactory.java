/*
 * Hands out a CrawlDataService that builds a Hessian proxy for the given URL at each call, so one
 * instance serves any endpoint.
 */
package crawler.schedule;

import com.caucho.hessian.client.HessianProxyFactory;

/**
 * 远程服务工厂
 */
public class RemoteServiceFactory {

    private final HessianProxyFactory proxyFactory = new HessianProxyFactory();

    /**
     * Calls the crawl data service at hessianUrl through a Hessian proxy; every failure comes out
     * as a RemoteCallException.
     */
    public CrawlDataService getCrawlDataService() {
        return (params, hessianUrl) -> {
            try {
                CrawlDataService service =
                    (CrawlDataService) proxyFactory.create(CrawlDataService.class, hessianUrl);
                // The URL goes both to the proxy and, as an argument, to the remote method.
                return service.sendData(params, hessianUrl);
            } catch (Exception e) {
                throw new RemoteCallException(e);
            }
        };
    }
}
