// Stand-in for the NCMB push backend SDK (not served here): how a push dialog is shown.
package com.nifty.cloud.mb.core;

public class NCMBDialogPushConfiguration {
    private int displayType;

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }
}
