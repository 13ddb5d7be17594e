package com.garnotia.coupon.lib.network.http;

import java.util.List;

/**
 * The JD search page's data, read from its _sfpageinit({...}); call.
 */
public class JdSoResponse {
    public List<JdParagraph> Paragraph;

    /**
     * One search hit: its content and price.
     */
    public static class JdParagraph {
        public JdContent Content;
        public float dredisprice;

        @Override
        public String toString() {
            return "JdParagraph{warename=" + (Content == null ? null : Content.getWarename())
                    + ", dredisprice=" + dredisprice + "}";
        }
    }

    public static class JdContent {
        private String warename;

        public String getWarename() {
            return warename;
        }
    }
}
