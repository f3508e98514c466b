// Stand-in for the Umeng analytics SDK's page statistics (an analytics service, not served):
// it keeps the mode it is given and collects nothing.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    public static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
