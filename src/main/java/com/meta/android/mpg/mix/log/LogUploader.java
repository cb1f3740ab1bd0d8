/*
 * Uploads the newest finished daily log file from a directory through a LogCollector and then
 * deletes older files. startUpload runs the work on a new thread via UploadTask, which enters the
 * synchronized uploadPendingLogs through the static upload method, so concurrent runs on one
 * instance wait for each other. File names are sorted as strings, and a file named after today's
 * date in the yyyyMMdd.log form is neither uploaded nor deleted. Only one file's content is sent
 * per run; older files are removed without being uploaded.
 */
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

public final class LogUploader {
    public File logDir = null;
    public LogCollector collector = null;

    public LogUploader(String logDir, LogCollector collector) {
        this.logDir = new File(logDir);
        this.collector = collector;
    }


    public static String buildErrorJson(String content) {
        JSONObject json = new JSONObject();
        try {
            // The JSON carries a fixed type "id" and the content under "error". Any exception
            // while building it yields an empty string instead.
            json.put("type", "id");
            json.put("error", content);
        } catch (Exception e) {
            return "";
        }
        return json.toString();
    }

    public static void upload(LogUploader logUploader) throws JSONException {
        logUploader.uploadPendingLogs();
    }

    private synchronized void uploadPendingLogs() throws JSONException {
        if (logDir == null) {
            return;
        }
        // A missing, non-directory or empty log directory leaves nothing to upload.
        if (!logDir.exists() || !logDir.isDirectory() || logDir.list().length == 0) {
            return;
        }
        List<String> fileNames = new ArrayList<>();
        for (String fileName : logDir.list()) {
            fileNames.add(fileName);
        }
        // Date-named files sort oldest first, so the last name is the newest file.
        Collections.sort(fileNames);

        //最后一个log收集
        String lastFileName = fileNames.get(fileNames.size() - 1);
        // Files at indexes below deleteCount are deleted at the end. Starting at the full count
        // would delete every file, including the one uploaded.
        int deleteCount = fileNames.size();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date currentDate = Calendar.getInstance().getTime();
        //从需要批量上报的日志中删除当天日志
        if (lastFileName.equals(sdf.format(currentDate) + ".log")) {
            if (fileNames.size() < 2) {
                return;
            }
            lastFileName = fileNames.get(fileNames.size() - 2);
            deleteCount--;
        }

        String errorInfo = LogContentBuilder.build(logDir.getAbsolutePath(), lastFileName);
        String errorJson = buildErrorJson(errorInfo);
        boolean collected = collector.logCollect(errorJson);
        // On a failed collection one more file is spared. The uploaded file is always the last one
        // in the deletion range, so it stays for another attempt. Example: with files A, B and
        // today's, B is uploaded, A is deleted either way, and B is deleted only if collected.
        if (!collected) {
            deleteCount--;
        }
        for (int i = 0; i < deleteCount; i++) {
            String fileName = fileNames.get(i);
            File logFile = new File(logDir, fileName);
            logFile.delete();
        }
    }

    public final void startUpload() {
        // Each call starts a new thread; any exception is logged by UploadTask.
        new Thread(new UploadTask(this)).start();
    }
}
