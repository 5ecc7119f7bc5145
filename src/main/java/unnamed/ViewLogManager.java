/*
 * Keeps a list of view-log entries, saves it to a file by Java serialization and posts unsent
 * entries to a server on a timer. getInstance builds one instance, whose init and start load the
 * saved list and schedule the send; addLog appends an entry unless its token exists, prunes old
 * sent ones and saves. The timer only hands each round to the cached executor, which posts unsent
 * payloads from a copy and marks each sent on HTTP 200. Both sides share viewLogs under the
 * instance lock, and addLog clears accepting while it edits.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class ViewLogManager {
    private static String logFilePath = AppContext.getFilesDirPath() + "/WebApiManager/viewlog/viewlog.log";

    private String logFileName = "viewlog.log";
    private Timer timer;
    private TimerTask sendTask;
    /**
     * Several methods lock on this; the sending thread walks a copy taken under the lock.
     */
    private ArrayList<ViewLogEntry> viewLogs = new ArrayList();
    // Cleared while a log is being added so the sender pauses
    private volatile boolean accepting = true;
    private static ViewLogManager instance;

    private ViewLogManager() {
        super();
    }

    /**
     * Any failure, including the EOFException that an empty, freshly created file gives, yields an
     * empty list.
     */
    @SuppressWarnings("unchecked")
    private synchronized ArrayList<ViewLogEntry> loadLogs() {
        ArrayList<ViewLogEntry> logs = new ArrayList<ViewLogEntry>();

        try {
            FileInputStream fileIn = new FileInputStream(new File(logFilePath));
            ObjectInputStream in = new ObjectInputStream(fileIn);

            logs = (ArrayList<ViewLogEntry>) in.readObject();

            in.close();
            fileIn.close();
        } catch (Exception e) {
        }

        return logs;
    }

    /**
     * Only the first call creates and starts the manager; later calls ignore their writeUri and
     * period.
     */
    public static synchronized ViewLogManager getInstance(String writeUri, int period) {
        if (instance == null) {
            instance = new ViewLogManager();
            instance.init(writeUri, period);
        }

        return instance;
    }

    /**
     * Overwrites the file with the whole current list; a failure is only printed.
     */
    private synchronized void saveLogs() {
        try {
            FileOutputStream fileOut = new FileOutputStream(new File(logFilePath));
            ObjectOutputStream out = new ObjectOutputStream(fileOut);

            out.writeObject(viewLogs);

            out.close();
            fileOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops entries that are both sent and timestamped more than omitMinutes ago; unsent ones stay
     * whatever their age. With 60, a sent entry from 90 minutes ago goes and one from 30 minutes
     * ago stays. removeAll matches by equals, which ViewLogEntry leaves as identity.
     */
    private synchronized void removeOlderThan(int omitMinutes) {
        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.MINUTE, -omitMinutes);
        ArrayList<ViewLogEntry> removeEnt = new ArrayList<ViewLogEntry>();

        for (int i = viewLogs.size() - 1; i >= 0; i--) {
            ViewLogEntry ent = viewLogs.get(i);
            if (cal1.getTime().after(ent.timestamp) && ent.sent){
                removeEnt.add(ent);
            }
        }

        if(!removeEnt.isEmpty()) {
            viewLogs.removeAll(removeEnt);
        }
    }

    private void startSendTask(final String writeUri) {
        sendTask = new TimerTask() {
            @Override
            public synchronized void run() {
                // Only enqueueing happens on the timer thread; the network work runs on the
                // executor.
                ThreadHelper.cachedExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ViewLogEntry> logs;
                        // The copy is shallow: it holds the same entry objects, so setting sent on
                        // one below changes the entry in viewLogs that saveLogs writes.
                        synchronized (ViewLogManager.this) {
                            logs = new ArrayList<ViewLogEntry>(viewLogs);
                        }
                        // A round is skipped with no entries, an empty network type, or while
                        // addLog is editing the list.
                        if (logs.isEmpty() || DeviceInfo.getNetworkType().equals("") || !accepting) {
                            return;
                        }

                        // Only the newest entry is checked: when it is already sent, the round
                        // ends even if an older entry is still unsent.
                        if (logs.get(logs.size() - 1).sent) {
                            return;
                        }

                        HttpURLConnection connection = null;
                        try {

                            // The loop also stops once accepting turns false, leaving the rest for
                            // a later round.
                            for (Iterator<ViewLogEntry> it = logs.iterator(); it.hasNext() && accepting; ) {
                                ViewLogEntry viewLog = it.next();

                                if (viewLog.sent) {
                                    continue;
                                }

                                URL url = new URL(writeUri);
                                if (connection != null) {
                                    connection.disconnect();
                                }
                                connection = (HttpURLConnection) url.openConnection();
                                connection.setRequestMethod("POST");
                                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                                connection.setRequestProperty("Content-Length", "" + viewLog.payload.getBytes().length);
                                connection.setUseCaches(false);
                                connection.setDoInput(true);
                                connection.setDoOutput(true);

                                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                                wr.writeBytes(viewLog.payload);
                                wr.flush();
                                wr.close();

                                InputStream inputStream;
                                try {
                                    // The response body is read to the end before the status is
                                    // taken; an IOException here, which HttpURLConnection throws
                                    // for error statuses, skips only this entry.
                                    inputStream = connection.getInputStream();
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                                    String line;
                                    StringBuffer response = new StringBuffer();
                                    while ((line = reader.readLine()) != null) {
                                        response.append(line);
                                        response.append('\r');
                                    }
                                    reader.close();
                                    inputStream.close();

                                    String responseCode = String.valueOf(connection.getResponseCode());

                                    // Only status 200 marks an entry sent; the flag is written
                                    // under the instance lock that addLog and removeOlderThan also
                                    // hold.
                                    if (responseCode.equals("200")) {
                                        synchronized (ViewLogManager.this) {
                                            viewLog.sent = true;
                                        }
                                        Logger.logThrowable("Send View Log", responseCode, null);
                                    }
                                } catch (IOException err) {
                                    Logger.logThrowable("Send View Log Exception", err.getMessage(), null);
                                }
                            }
                        } catch (Exception err) {
                            Logger.logThrowable("Send View Log Exception", err.getMessage(), null);
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }

                            // Saving in finally keeps the sent flags of this round, even when an
                            // exception ended it early.
                            saveLogs();
                        }
                    }
                });
            }
        };
    }

    /**
     * Runs only while no timer exists; it creates the log file and its parent directories when
     * missing, ignoring failures, then starts the timer through the static instance, which
     * getInstance has just set to this object.
     */
    private synchronized void init(String uri, int sec) {
        if (timer == null) {
            File logFile = new File(logFilePath);
            if (!logFile.exists()) {
                try {
                    logFile.getParentFile().mkdirs();
                    logFile.createNewFile();
                } catch (Exception e) {
                }
            }

            instance.start(uri, sec);
        }
    }

    /**
     * Linear scan comparing tokens with equals; the first match makes the new entry a duplicate.
     */
    private synchronized boolean hasLog(ViewLogEntry viewLog) {
        Logger.logFull("MaioViewLogManager", "", String.format("viewLogToken: %s", viewLog.token), null);

        String targetToken = viewLog.token;

        for (int i = 0; i < viewLogs.size(); i++) {
            ViewLogEntry ent = viewLogs.get(i);
            if (ent.token.equals(targetToken)) {
                Logger.logFull("MaioViewLogManager", "", "viewLog exists", null);
                return true;
            }
        }
        Logger.logFull("MaioViewLogManager", "", "viewLog does not exist", null);
        return false;
    }

    private void start(String uri, int sec) {
        viewLogs = loadLogs();

        timer = new Timer();

        startSendTask(uri);

        // A period under one second falls back to 20, so sec 0 schedules every 20,000 ms; the
        // first run comes at once with delay 0.
        if (sec < 1) {
            sec = 20;
        }
        timer.schedule(sendTask, 0, sec * 1000);
    }

    /**
     * Counts views of this campaign that were not skipped and came after since.
     */
    public synchronized int countViewsSince(Date since, String campaignId) {
        int cnt = 0;
        for (ViewLogEntry ent: viewLogs) {
            if(ent.adId.equals(campaignId) && !ent.skipped && since.before(ent.timestamp)) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Looks at the entry added last for this campaign, scanning from the end: true when openTime
     * is at or after its timestamp, so openTime one minute before it gives false; a campaign with
     * no entry gives true.
     */
    public synchronized boolean canViewAgain(Date openTime, String campaignId) {
        for (int i = viewLogs.size() - 1; i >= 0; i--) {
            ViewLogEntry ent = viewLogs.get(i);
            if (ent.adId.equals(campaignId)) {
                return !openTime.before(ent.timestamp);
            }
        }

        return true;
    }

    public synchronized boolean addLog(ViewLogEntry viewLog, int omitMinutes) {
        // A duplicate token returns false and leaves the list and file untouched.
        if (hasLog(viewLog)) {
            return false;
        }
        // The sender is paused, but it can still be partway through its copy of the list.
        accepting = false;

        // Failures in pruning, adding or saving are swallowed, the method still returns true, and
        // finally always re-enables the sender.
        try {
            removeOlderThan(omitMinutes);
            viewLogs.add(viewLog);
            saveLogs();

            Logger.logThrowable("Add Log", "", null);
        } catch (Exception e) {
        } finally {
            accepting = true;
        }

        return true;
    }
}
