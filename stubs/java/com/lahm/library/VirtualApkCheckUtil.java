// Stand-in for the EasyProtector multi-open checks. An app copied into a container runs from the
// container's storage and under its user id, so each check looks for one trace of that:
// a private directory inside another app's data, an installed code file that names another
// package, this app's code loaded from outside the installed apps, or another app's process
// under the same user id. Each returns true, and tells the callback if one is given, when it
// finds such a trace.
package com.lahm.library;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VirtualApkCheckUtil {

    private static final VirtualApkCheckUtil INSTANCE = new VirtualApkCheckUtil();
    /** 私有目录 /data/data/包名 或 /data/user/N/包名 */
    private static final Pattern DATA_DIR = Pattern.compile("^/data/(?:data|user/\\d+)/([^/]+)");
    private static final Pattern PACKAGE = Pattern.compile("^[a-zA-Z]\\w*(?:\\.\\w+)+$");

    public static VirtualApkCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    private static boolean found(VirtualCheckCallback callback) {
        if (callback != null) {
            callback.findSuspect();
        }
        return true;
    }

    public boolean checkByPrivateFilePath(Context context, VirtualCheckCallback callback) {
        Matcher m = DATA_DIR.matcher(context.getFilesDir().getAbsolutePath());
        return m.find() && !m.group(1).equals(context.getPackageName()) && found(callback);
    }

    public boolean checkByOriginApkPackageName(Context context, VirtualCheckCallback callback) {
        String codePath = context.getPackageCodePath();
        if (codePath == null || !new File(codePath).isFile()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(codePath, 0);
        return info != null && !context.getPackageName().equals(info.packageName) && found(callback);
    }

    public boolean checkByMultiApkPackageName(VirtualCheckCallback callback) {
        String pkg = packageOf(Process.myPid());
        if (pkg == null) {
            return false;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int i = line.indexOf('/');
                String path = i < 0 ? "" : line.substring(i);
                if (path.endsWith(".apk") && path.contains("/" + pkg) && !path.startsWith("/data/app/")) {
                    return found(callback);
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    public boolean checkByHasSameUid(VirtualCheckCallback callback) {
        String pkg = packageOf(Process.myPid());
        File[] procs = new File("/proc").listFiles();
        if (pkg == null || procs == null) {
            return false;
        }
        for (File proc : procs) {
            if (!proc.getName().matches("\\d+") || Integer.parseInt(proc.getName()) == Process.myPid()) {
                continue;
            }
            String other = packageOf(Integer.parseInt(proc.getName()));
            if (other != null && !other.equals(pkg) && uidOf(proc) == Process.myUid()) {
                return found(callback);
            }
        }
        return false;
    }

    /** 进程名中的包名（去掉 ":进程" 后缀），不像包名时为 null */
    private static String packageOf(int pid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            String name = line.split("\u0000")[0].split(":")[0];
            return PACKAGE.matcher(name).matches() ? name : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static int uidOf(File proc) {
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(proc, "status")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
        return -1;
    }
}
