// Stand-in for the Vloud client SDK's CPU/memory helper. App CPU comes from this process's CPU time, system CPU from /proc/stat (an exception where it cannot be read), memory from ActivityManager; all in percent.
package org.dalsano.webrtc.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CpuUtil {
    private static long lastAppCpu = -1;
    private static long lastAppWall;
    private static long lastSysTotal = -1;
    private static long lastSysIdle;

    /**
     * Share of one core used by this process since the previous call.
     */
    public static synchronized int getAppCpuUsage() {
        long cpu = Process.getElapsedCpuTime();
        long wall = SystemClock.elapsedRealtime();
        int usage = 0;
        if (lastAppCpu >= 0 && wall > lastAppWall) {
            usage = (int) ((cpu - lastAppCpu) * 100 / (wall - lastAppWall));
        }
        lastAppCpu = cpu;
        lastAppWall = wall;
        return usage;
    }

    /**
     * Busy share of all cores since the previous call.
     */
    public static synchronized int getSystemCpuUsage() throws IOException {
        String[] fields;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            fields = reader.readLine().trim().split("\\s+");
        }
        long total = 0;
        for (int i = 1; i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        long idle = Long.parseLong(fields[4]);
        int usage = 0;
        if (lastSysTotal >= 0 && total > lastSysTotal) {
            usage = (int) (100 - (idle - lastSysIdle) * 100 / (total - lastSysTotal));
        }
        lastSysTotal = total;
        lastSysIdle = idle;
        return usage;
    }

    public static int getMemUsage(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return 0;
        }
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }
}
