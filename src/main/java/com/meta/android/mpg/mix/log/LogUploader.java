package com.meta.android.mpg.mix.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.meta.android.mpg.mix.collector.LogCollector;
import com.meta.android.mpg.mix.util.LogContentBuilder;

/**
 * Sends each older daily log file to the collector and deletes the files that it took.
 */
public final class LogUploader {
    public File logDir = null;
    public LogCollector collector = null;

    public LogUploader(String logDir, LogCollector collector) {
        this.logDir = new File(logDir);
        this.collector = collector;
    }


    public static String buildErrorJson(String content) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "id");
            obj.put("error", content);
        } catch (Exception e) {
            return "";
        }
        return obj.toString();
    }

    public static void upload(LogUploader logUploader) throws JSONException {
        logUploader.uploadPendingLogs();
    }

    /**
     * Synchronized so two upload threads cannot read and delete the same files at once.
     */
    private synchronized void uploadPendingLogs() throws JSONException {
        if (logDir == null) {
            return;
        }
        if (!logDir.exists() || !logDir.isDirectory() || logDir.list().length == 0) {
            return;
        }
        List<String> fileNames = new ArrayList<>();
        for (String fileName : logDir.list()) {
            fileNames.add(fileName);
        }
        // Sorting by name puts date-named files in date order.
        Collections.sort(fileNames);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date currentDate = Calendar.getInstance().getTime();
        //从需要批量上报的日志中删除当天日志
        String todayFileName = sdf.format(currentDate) + ".log";
        // Each older file is sent on its own and deleted only once the collector has taken it, so
        // a refused file stays for a later try.
        for (String fileName : fileNames) {
            if (fileName.equals(todayFileName)) {
                continue;
            }
            String errorInfo = LogContentBuilder.build(logDir.getAbsolutePath(), fileName);
            String errorJson = buildErrorJson(errorInfo);
            boolean collected = collector.logCollect(errorJson);
            if (collected) {
                new File(logDir, fileName).delete();
            }
        }
    }

    public final void startUpload() {
        new Thread(new UploadTask(this)).start();
    }
}
