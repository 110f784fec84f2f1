/*
 * One extracted field of a page: name, value and rules version id; only the value is mutable, so
 * CrawlFieldUtils can cut over-long values in place.
 */
package com.soso.crawler.bean;

/**
 * 采集字段
 */
public class CrawlField {

    private final String name;

    private String value;

    private final Long rulesVerId;

    public CrawlField(String name, String value, Long rulesVerId) {
        this.name = name;
        this.value = value;
        this.rulesVerId = rulesVerId;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Long getRulesVerId() {
        return rulesVerId;
    }
}
