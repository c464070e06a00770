/*
 * Handles an uncaught exception by printing it and, when the storage write permission check
 * returns 0, appending a plain-text report to crash_log/exceptions.txt on external storage, then
 * killing the process. The report holds the app's version name, the stack trace, each declared
 * field of Build with its value, a timestamp and a separator line. Progress is announced through
 * AdLogWriter's broadcast events at each stage. AdLogWriter.installCrashHandler creates it with
 * the main thread's earlier handler.
 */
package com.garralia.sdk.debug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.permission.util.PermissionUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把崩溃信息追加写入外部存储的crash_log/exceptions.txt, 然后结束进程
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Thread.UncaughtExceptionHandler handler) {
        defaultHandler = handler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        Context context = SdkManager.getAppContext();
        int res = PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        // A result of 0 takes the write path; any other result only broadcasts a notice before the
        // process is killed.
        if (res == 0) {
            AdLogWriter.broadcast(AdLogWriter.createLog("DUGEXPHDLER", "persist crash log").toString());
            StringWriter writer1 = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer1);
            ex.printStackTrace(printWriter);
            StringBuilder builder = new StringBuilder();
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                builder.append("ExceptionMessages:\n");
                builder.append("VersionName:" + pi.versionName + "\n");
                String result = writer1.toString();
                builder.append(result);
                builder.append("\n");

                // Reflection lists every declared field of Build, each read with a null receiver
                // and written as name=value on its own line.
                Field[] fields = Build.class.getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    builder.append(field.getName() + "=" + field.get(null) + "\n");
                }
                // 使用SimpleDateFormat格式化时间
                SimpleDateFormat formatter = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss ");
                // The pattern pads the date and time with a space on each side, so the line reads
                // "time:" followed by the padded timestamp.
                long currentTimeMillis = System.currentTimeMillis();
                String time = formatter.format(new Date(currentTimeMillis));
                String strTime = "time:" + time;
                builder.append(strTime + "\n");
                builder.append("===============================" + "\n");
                String state = Environment.getExternalStorageState();
                // Without mounted external storage the report is built but never written.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    File sd = Environment.getExternalStorageDirectory();
                    String logPath = sd.getAbsolutePath() + File.separator + "crash_log";
                    AdLogWriter.broadcast(AdLogWriter.createLog("DUGEXPHDLER", logPath).toString());
                    File dir = new File(logPath);
                    if (!dir.exists()) {
                        // mkdir creates only the last directory level; if it cannot, the file
                        // calls below throw and the catch prints the failure.
                        dir.mkdir();
                    }
                    File logFile = new File(dir, "exceptions.txt");
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    }
                    // Opened in append mode, so each crash adds its report after the earlier ones
                    // instead of replacing them.
                    FileWriter fw = new FileWriter(logFile, true);
                    fw.write(builder.toString());
                    fw.flush();
                    fw.close();
                }
            } catch (Exception e) {
                // Failures while gathering or writing are printed and swallowed so control still
                // reaches the kill below.
                e.printStackTrace();
            }
        } else {
            AdLogWriter.broadcast(AdLogWriter.createLog("DUGEXPHDLER", "!PERMISSION GRANTED").toString());
        }
        // Reached on both the permitted and the refused path, so the process ends once the report
        // step finishes.
        Process.killProcess(Process.myPid());
    }
}
