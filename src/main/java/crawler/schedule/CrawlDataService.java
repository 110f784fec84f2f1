/*
 * Remote call that hands the crawl parameters to the Hessian endpoint at hessianUrl.
 */
package crawler.schedule;

import java.util.Map;

/**
 * 采集数据回传服务, the remote interface of the customer's Hessian service
 */
public interface CrawlDataService {

    String sendData(Map<String, String> params, String hessianUrl);
}
