/*
 * Four public strings, consult_link, consult, title and link, given as BaseEntity's type argument.
 */
package com.dravadex.xyhs.entity;

public class WebViewDataEntity extends BaseEntity<WebViewDataEntity.WebViewData> {

    public static class WebViewData {
        public String consult_link;
        public String consult;
        public String title;
        public String link;
    }
}
