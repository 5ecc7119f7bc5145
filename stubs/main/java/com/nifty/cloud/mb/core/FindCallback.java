// Stand-in for the NCMB push backend SDK (not served here): the result of a query.
package com.nifty.cloud.mb.core;

import java.util.List;

public interface FindCallback<T> {
    void done(List<T> results, NCMBException e);
}
