/*
 * Keeps downloaded ad videos in a directory under the app's files path and runs their download on
 * the shared cached executor. prepareAd fetches the ad data into the static currentAd, waits in
 * awaitAll and returns it, or null after an AdException. trimIfOversized and prepareAsync wipe the
 * whole directory when it exceeds the holder's maxSizeMb, then download the first creative of each
 * zone's first campaign; retryLoad does this for one campaign without waiting. clearVideo and
 * clearAll delete files and set the matching creatives back to None.
 */
package unnamed;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

class VideoCache {

    /**
     * Written by the prepareAd task and read by the caller after the wait, so it keeps the last
     * prepared ad or null.
     */
    private static AdHolder currentAd;

    /**
     * Bytes become decimal megabytes with truncation: 2,999,999 bytes gives 2, so with maxSizeMb 2
     * the callers clear only from 3,000,000 bytes.
     */
    public static long getCacheSizeMb() {
        File dir = new File(getVideoDir());
        long size = computeSize(dir);
        return size / (1000 * 1000);
    }

    /**
     * Sums the length of every regular file below; a path that is neither directory nor file, such
     * as a missing one, adds 0.
     */
    private static long computeSize(File file) {
        long result = 0;

        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File child : children) {
                result += computeSize(child);
            }
        }

        if (file.isFile()) {
            result += file.length();
        }

        return result;
    }

    private static String getVideoDir() {
        return AppContext.getFilesDirPath() + "/WebApiManager/videos/";
    }

    /**
     * Interruption or failure of the task is only logged; the method still returns whatever
     * currentAd then holds.
     */
    static AdHolder prepareAd(final String mediaId, final boolean isDev) {
        try {
            FutureList taskList = new FutureList();
            Logger.logFull("MaioAdsCreating future locked", "", "", null);
            taskList.add(ThreadHelper.cachedExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.logFull("MaioAdsDownloading media locked", "", "", null);
                        currentAd = MediaDownloader.download(mediaId, isDev);
                        Logger.logFull("MaioAdsDownloaded media locked", "", "", null);

                        // The text "null" in deliverTest is replaced by isDev as "true" or
                        // "false".
                        if ("null".equals(currentAd.deliverTest)) {
                            currentAd.deliverTest = String.valueOf(isDev);
                        }

                        Logger.logFull("MaioAdsChecking Ad_deliver_Test locked", "", "", null);
                        // Zones with no campaigns at all raise AD_STOCK_OUT, which the catch below
                        // tracks and turns into a null currentAd.
                        if (isOutOfStock(currentAd)) {
                            throw new AdException(AdErrorType.AD_STOCK_OUT);
                        }
                        // getInstance creates the manager only on its first call, so these
                        // settings apply only if none exists yet.
                        ViewLogManager.getInstance(currentAd.settings.viewLogUrl, currentAd.settings.viewLogPeriod);
                        Logger.logFull("MaioAdsInstanciating viewlogmanager locked", "", "", null);
                    } catch (AdException e) {
                        Logger.logFull("MaioAds#init error", "", "", e);
                        AdTracker.trackError(e.error, null);
                        currentAd = null;
                    }
                }
            }));
            taskList.awaitAll();
            Logger.logFull("MaioAdsDownloaded media waitall finished locked", "", "", null);
        } catch (InterruptedException e) {
            Logger.logFull("#InterruptedException error", "", "", e);
        } catch (ExecutionException e) {
            Logger.logFull("#ExecutionException error", "", "", e);
        } catch (Exception e) {
            Logger.logFull("#Exception error", "", "", e);
        }

        return currentAd;
    }

    /**
     * Children go first because File.delete does not remove a non-empty directory.
     */
    private static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File child : children) {
                deleteRecursive(child);
            }
        }

        file.delete();
    }

    /**
     * loadAll runs on the calling thread: if every attempt fails, each zone takes ten attempts
     * with nine 20-second sleeps, about three minutes.
     */
    static void trimIfOversized(final AdHolder holder) {
        try {
            if (getCacheSizeMb() > holder.maxSizeMb) {
                clearAll(holder);
            }
            loadAll(holder);
        } catch (Exception e) {
            Logger.logFull("#Exception error", "", "", e);
        }
    }

    static void clearVideo(final AdHolder holder, final int videoId) {
        File file = new File(getVideoDir() + "/" + videoId);

        if (file.exists()) {
            deleteRecursive(file);
        }


        // Without a holder only the file goes; otherwise each creative, in any zone and campaign,
        // whose videoId matches is set to None and reset.
        if (holder == null) {
            return;
        }

        Iterator<Campaign> it = null;
        Campaign campaign = null;
        for (AdConfig adConfig : holder.zones.values()) {
            for (it = adConfig.getCampaigns().iterator(); it.hasNext(); ) {
                campaign = it.next();

                if (campaign == null) {
                    continue;
                }

                for (Creative creative : campaign.creatives) {
                    if (creative == null || creative.videoId != videoId) {
                        continue;
                    }

                    creative.setState(Creative.State.None);
                    creative.reset();
                }
            }
        }
    }

    /**
     * Returns once the task is submitted; lookup by campaignId, download and retries all run on
     * the executor.
     */
    static void retryLoad(final AdHolder holder, final int campaignId, int maxRetry) {
        try {
            ThreadHelper.cachedExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // Each zone has its own budget of ten attempts; a missing campaign or creative
                    // ends that zone without retrying.
                    for (AdConfig adConfig : holder.zones.values()) {
                        int cnt = 0;
                        boolean loopOut = false;
                        while (cnt < 10 && !loopOut) {
                            try {
                                if (cnt > 0) {
                                    Thread.sleep(20 * 1000);
                                }

                                Campaign campaign = adConfig.getCampaign(campaignId);
                                if (campaign == null) {
                                    loopOut = true;
                                    continue;
                                }

                                Creative creative = campaign.getFirstCreative();
                                if (creative == null) {
                                    loopOut = true;
                                    continue;
                                }

                                // The campaign takes the view-log settings just before download.
                                campaign.viewLogUrl = holder.settings.viewLogUrl;
                                campaign.viewLogPeriod = holder.settings.viewLogPeriod;

                                creative.download();
                                loopOut = true;
                            } catch (AdException e) {
                                if (++cnt == 10) {
                                    loopOut = true;
                                }
                            } catch (InterruptedException e) {
                                if (++cnt == 10) {
                                    loopOut = true;
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.logFull("#Exception error", "", "", e);
        }
    }

    /**
     * Unlike retryLoad, this waits in awaitAll for loadAll to finish, while the size check and
     * wipe run first on the calling thread.
     */
    static void prepareAsync(final AdHolder holder) {
        try {
            if (getCacheSizeMb() > holder.maxSizeMb) {
                clearAll(holder);
            }

            FutureList taskList = new FutureList();
            taskList.add(ThreadHelper.cachedExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    loadAll(holder);
                }
            }));

            taskList.awaitAll();
        } catch (InterruptedException e) {
            Logger.logFull("#InterruptedException error", "", "", e);
        } catch (ExecutionException e) {
            Logger.logFull("#ExecutionException error", "", "", e);
        } catch (Exception e) {
            Logger.logFull("#Exception error", "", "", e);
        }
    }

    /**
     * Counts campaigns over all zones, skipping zones whose campaigns field is null; true only at
     * 0, which an empty zones map also gives.
     */
    private static boolean isOutOfStock(AdHolder holder) {
        int count = 0;

        for (AdConfig adConfig : holder.zones.values()) {
            if (adConfig.campaigns == null) {
                continue;
            }

            for (Campaign ignored : adConfig.getCampaigns()) {
                count++;
            }
        }

        return count == 0;
    }

    /**
     * The whole video directory goes; with a holder, every non-null creative is also set to None
     * and reset.
     */
    static void clearAll(AdHolder holder) {
        File file = new File(getVideoDir());

        if (file.exists()) {
            deleteRecursive(file);
        }

        if (holder == null) {
            return;
        }

        Iterator<Campaign> it = null;
        Campaign campaign = null;
        for (AdConfig adConfig : holder.zones.values()) {
            for (it = adConfig.getCampaigns().iterator(); it.hasNext(); ) {
                campaign = it.next();

                if (campaign == null) {
                    continue;
                }

                for (Creative creative : campaign.creatives) {
                    if (creative != null) {
                        creative.setState(Creative.State.None);
                        creative.reset();
                    }
                }
            }
        }
    }

    /**
     * An exception other than AdException or InterruptedException leaves the loop, is logged
     * below, and the remaining zones are skipped.
     */
    private static void loadAll(AdHolder holder) {
        try {
            for (AdConfig adConfig : holder.zones.values()) {
                int cnt = 0;
                boolean loopOut = false;
                // cnt counts failures: the first attempt runs at once, later ones each sleep 20 s
                // first, and cnt reaching 10 ends the loop.
                while (cnt < 10 && !loopOut) {
                    try {
                        if (cnt > 0) {
                            Thread.sleep(20 * 1000);
                        }

                        Campaign campaign = adConfig.getFirstCampaign();
                        if (campaign == null) {
                            loopOut = true;
                            continue;
                        }

                        Creative creative = campaign.getFirstCreative();
                        if (creative == null) {
                            loopOut = true;
                            continue;
                        }

                        campaign.viewLogUrl = holder.settings.viewLogUrl;
                        campaign.viewLogPeriod = holder.settings.viewLogPeriod;

                        creative.download();
                        loopOut = true;
                    } catch (AdException e) {
                        if (++cnt == 10) {
                            loopOut = true;
                        }
                    } catch (InterruptedException e) {
                        if (++cnt == 10) {
                            loopOut = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logFull("#Exception error", "", "", e);
        }
    }
}
