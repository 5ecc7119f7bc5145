// Stand-in for the NCMB push backend SDK (not served here): the end of a save or registration.
package com.nifty.cloud.mb.core;

public interface DoneCallback {
    void done(NCMBException e);
}
