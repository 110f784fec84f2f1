/*
 * Wires the back end from one Properties object and hands its parts around; settings such as proxy
 * and field length are read from the properties again on every call.
 */
package crawler.schedule;

import java.util.Properties;

/**
 * 爬虫上下文: built from the settings of crawler.properties, it creates and hands on the parts
 * of the back end.
 */
public class CrawlerContext {

    private final Properties properties;

    private final Dao dao;

    private final ScheduleModule scheduleModule;

    private final DataChecker dataChecker = new DataChecker();

    private final RemoteServiceFactory remoteServiceFactory = new RemoteServiceFactory();

    /**
     * Field initialisers run before the constructor body, so DataSender receives this before
     * properties is assigned; it only stores the reference.
     */
    private final DataSender dataSender = new DataSender(this);

    private final HttpClient httpClient = new HttpClient();

    public CrawlerContext(Properties properties) {
        this.properties = properties;
        this.dao = new Dao(properties);
        // Built after dao, so ScheduleService receives a context whose Dao is already set.
        this.scheduleModule = new ScheduleModule(new ScheduleService(this));
    }

    public Dao getDao() {
        return dao;
    }

    public ScheduleModule getScheduleModule() {
        return scheduleModule;
    }

    public DataChecker getDataChecker() {
        return dataChecker;
    }

    public RemoteServiceFactory getRemoteServiceFactory() {
        return remoteServiceFactory;
    }

    public DataSender getDataSender() {
        return dataSender;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public String getProxyHost() {
        return properties.getProperty("proxy.host");
    }

    public int getProxyPort() {
        // Defaults to 0; HttpClient ignores the port unless a proxy host is set.
        return Integer.parseInt(properties.getProperty("proxy.port", "0"));
    }

    public String getProxyAuth() {
        return properties.getProperty("proxy.auth");
    }

    /**
     * 字段最大长度
     */
    public int getMaxFieldLength() {
        // Has no default: a missing or non-numeric setting throws NumberFormatException.
        return Integer.parseInt(properties.getProperty("field.maxLength"));
    }
}
