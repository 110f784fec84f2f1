/*
 * Sends the crawled fields for one page back to a callback endpoint, together with paging and
 * status parameters. returnCrawlData optionally runs the context's data checker, adds parameters
 * to the CallbackRequest in place, turns the rows into a message with MessageBuilder, then calls
 * sendCrawlData. sendCrawlData uses either the remote CrawlDataService or the context's data
 * sender, depending on sendMode. If that call throws a RemoteCallException whose message names a
 * Hessian protocol exception, postCrawlData sends the same request parameters and payload again as
 * an HTTP POST.
 */
package crawler.schedule;

import com.soso.crawler.bean.CrawlField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 采集数据回传接口
 */
public final class CrawlDataReturn {

    /**
     * Returns the remote response text. It returns null when the callback request or its URL is
     * missing, or when a send path swallows an IOException. It returns the exception message when
     * the remote call fails for any reason other than a Hessian protocol error.
     */
    public static final String returnCrawlData(
        CrawlerContext context,
        Site site,
        CrawlCallback callback,
        CallbackRequest requestEntity,
        UrlIndex urlIndex,
        Long originalURLId, String originalURL, String crawlURL,
        List<List<CrawlField>> fieldList,
        String status, String nextLink,
        String hessianUrl, Integer pageTimes, boolean nextPage,
        Long crawlDataLogId, boolean isFirstResult, int exceptionTimes,
        int sendMode) {

        // Without a target URL there is nowhere to send the data, so the method logs and returns
        // before any parameter is added to requestEntity.
        if (requestEntity == null || requestEntity.getUrl() == null) {
            CrawlerLog.info(
                MessageResources.getMessage(
                    "crawlDataReturn.callback.info.error"));
            return null;
        }

        String crawlData = null;
        // 错误标志
        boolean isError = false;
        // 错误日志
        String errorLog = null;

        // 数据检查
        if (callback != null && site != null) {
            // pageSize is the number of pages (inner lists) in fieldList, or 0 when fieldList is
            // null; for example, three pages give 3.
            int pageSize = 0;
            if (fieldList != null) {
                pageSize = fieldList.size();
            }

            // The checker runs only when both callback and site are present; otherwise isError
            // stays false and the data is always built and sent.
            CheckResult result = context.getDataChecker()
                .check(
                    site, fieldList, originalURLId, crawlURL,
                    callback.getCheckConfig(), pageSize);
            isError = result.isError();
            if (isError) {
                errorLog = result.getErrorLog();
            }
        }

        // 增加回调参数
        if (nextLink != null) {
            requestEntity.addParameter("nextLink", nextLink);
        }
        if (pageTimes != null) {
            requestEntity.addParameter(
                "pageTimes", String.valueOf(pageTimes));
        }
        if (crawlDataLogId != null) {
            requestEntity.addParameter(
                "crawlDataLogId", String.valueOf(crawlDataLogId));
        }
        // isFirstReturn is added only when true, while exceptionTimes below is always added, even
        // when it is 0.
        if (isFirstResult) {
            requestEntity.addParameter(
                "isFirstReturn", String.valueOf(isFirstResult));
        }
        requestEntity.addParameter(
            "exceptionTimes", String.valueOf(exceptionTimes));

        // rulesVerId and countRows start at 0 and are still sent when the check failed or there is
        // no data, so both parameters are always present.
        Long rulesVerId = 0L;
        int countRows = 0;
        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        if (!isError) {
            if (fieldList != null
                && !fieldList.isEmpty()) {
                // 字段长度检查
                CrawlFieldUtils
                    .checkFieldLength(context, fieldList);
                // The rule version comes from the first field of the first page, so that page must
                // hold at least one field.
                rulesVerId = fieldList.get(0).get(0).getRulesVerId();
                // With nextPage every page becomes one row; without it only the first page is
                // sent. For example, with 3 pages countRows is 3 when nextPage is true and 1 when
                // it is false.
                if (nextPage) {
                    for (List<CrawlField> list : fieldList) {
                        dataList.add(
                            CrawlFieldUtils.toDataMap(list));
                        countRows++;
                    }
                } else {
                    dataList.add(
                        CrawlFieldUtils.toDataMap(
                            fieldList.get(0)));
                    countRows++;
                }
                // 构造消息体
                if (!dataList.isEmpty()) {
                    // crawlData stays null when the check failed or fieldList was empty, and that
                    // null is still put into the send parameters.
                    crawlData = MessageBuilder
                        .build(dataList);
                }
            }
        }

        requestEntity.addParameter(
            "rulesVerId", String.valueOf(rulesVerId));
        if (status != null) {
            requestEntity.addParameter("status", status);
        }
        // The count sent is this call's rows plus the running total from urlIndex; for example, 3
        // new rows with urlIndex at 10 sends 13. urlIndex must not be null.
        requestEntity.addParameter(
            "countRows", String.valueOf(
                countRows + urlIndex.getCountRows()));

        String result = null;
        try {
            return sendCrawlData(
                context, requestEntity, originalURLId,
                originalURL, crawlURL, crawlData,
                hessianUrl, sendMode, isError, errorLog);
        } catch (RemoteCallException e) {
            ExceptionLogger.log(e);
            // The Hessian fallback is chosen by finding the exception class name inside the
            // message text, and it reuses the already built crawlData and parameters.
            if (e.getMessage().indexOf(
                "com.caucho.hessian.io.HessianProtocolException") != -1) {
                result = postCrawlData(
                    context, requestEntity, crawlData,
                    originalURLId, originalURL, crawlURL, isError,
                    errorLog);
            } else {
                result = e.getMessage();
            }
        }
        return result;
    }

    /**
     * POST方式采集数据回传接口
     * 
     * @param context
     * @param requestEntity
     * @param crawlData
     * @param originalURLId
     * @param originalURL
     * @param crawlURL
     * @param isError
     * @param errorLog
     * @return
     */
    private static final String postCrawlData(
        CrawlerContext context,
        CallbackRequest requestEntity,
        String crawlData,
        Long originalURLId,
        String originalURL, String crawlURL,
        boolean isError, String errorLog) {

        String result = null;
        // Each callback parameter is wrapped in a one-element array because the POST request takes
        // multi-valued parameters.
        Map<String, String[]> params = new HashMap<String, String[]>();
        if (requestEntity.getParameters() != null
            && !requestEntity.getParameters().isEmpty()) {
            for (String key : requestEntity.getParameters().keySet()) {
                params.put(key, new String[] {
                    requestEntity.getParameters().get(key) });
            }
        }

        // These payload keys are put after the callback parameters are copied, so here they
        // override any callback parameter with the same name.
        params.put("crawlData", new String[] { crawlData });
        params.put("crawlUrl", new String[] { crawlURL });
        params.put("originalUrl", new String[] { originalURL });
        params.put(
            "originalUrlId", new String[] {
                String.valueOf(originalURLId) });
        params.put("isError", new String[] { String.valueOf(isError) });
        if (errorLog != null) {
            params.put("errorLog", new String[] { errorLog });
        }

        // POST方式采集数据回传接口
        final HttpPostRequest httpPost =
            new HttpPostRequest(HttpConfig.getDefault());
        // 设置URL
        httpPost.setUrl(requestEntity.getUrl());
        // 设置参数
        httpPost.setParameters(params);
        // 设置代理服务器
        httpPost.setProxyHost(context.getProxyHost());
        httpPost.setProxyPort(context.getProxyPort());
        httpPost.setProxyAuth(context.getProxyAuth());

        try {
            // An IOException is logged and swallowed, so result stays null; that null is still
            // logged and returned.
            result = context.getHttpClient()
                .execute(httpPost).getResponseBody();
        } catch (IOException e) {
            ExceptionLogger.log(e);
        }
        CrawlerLog.info(result);
        return result;
    }

    /**
     * Hessian接口方式采集数据回传
     * @param context
     * @param requestEntity
     * @param originalURLId
     * @param originalURL
     * @param crawlURL
     * @param crawlData
     * @param hessianUrl
     * @param sendMode
     * @param isError
     * @param errorLog
     * @return
     */
    private static final String sendCrawlData(
        CrawlerContext context,
        CallbackRequest requestEntity,
        Long originalURLId,
        String originalURL, String crawlURL,
        String crawlData,
        String hessianUrl,
        int sendMode, boolean isError, String errorLog) {

        String result = null;
        // The payload keys match those of postCrawlData, which keeps the two send paths
        // interchangeable for the fallback.
        Map<String, String> params = new HashMap<String, String>();
        params.put("crawlData", crawlData);
        params.put("crawlUrl", crawlURL);
        params.put("originalUrl", originalURL);
        params.put("originalUrlId", String.valueOf(originalURLId));
        params.put("isError", String.valueOf(isError));
        if (errorLog != null) {
            params.put("errorLog", errorLog);
        }

        try {
            if (sendMode == 0) {
                CrawlDataService service =
                    context.getRemoteServiceFactory()
                        .getCrawlDataService();
                // putAll runs after the payload keys, so in this mode a callback parameter with
                // the same name overrides a crawl field, the opposite precedence to postCrawlData.
                params.putAll(requestEntity.getParameters());
                result = service.sendData(params, hessianUrl);
            } else {
                // In any sendMode other than 0, the callback parameters are not merged;
                // requestEntity is passed to the data sender alongside the payload map.
                result = context.getDataSender()
                    .send(
                        requestEntity, params, hessianUrl);
            }
        } catch (IOException e) {
            // Only IOException is handled here; RemoteCallException propagates to returnCrawlData,
            // which decides on the POST fallback.
            ExceptionLogger.log(e);
        }

        return result;
    }
}
