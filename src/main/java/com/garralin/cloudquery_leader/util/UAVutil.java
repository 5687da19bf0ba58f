package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.view.ApkSelectDialog;
import com.garralin.cloudquery_leader.view.FileShareDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAVutil {
    /**
     * Called right after the launch intent is sent. It is not called on any toast-and-stop path,
     * nor when the selection dialog is closed without a choice, since the dismiss listeners are
     * empty.
     */
    public interface AfterGotoApp{
        void afterGotoApp();
    }

    /**
     * Builds the shape file names from year, month, day, hour, minute and second, then
     * milliseconds padded to at least two digits, plus ".txt". One static instance is shared by
     * every call.
     */
    private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.getDefault());

    /**
     * 调用无人机
     */
    public static void callUAV(Context context, Gallery dataPtr,  AfterGotoApp of, ConfigTaskInfo answeringConfigInfo) {
        // Prefers shape1 when it is non-empty, else shape, and prefers the task name, else the
        // gallery name. The tag is passed as null, so goToThirdApp builds the URI form without a
        // tag.
        UAVutil.callUAV(
                context,
                dataPtr.getId(),
                TextUtils.isEmpty(dataPtr.getShape1()) ? dataPtr.getShape() : dataPtr.getShape1(),
                null,
                TextUtils.isEmpty(dataPtr.getTaskName()) ? dataPtr.getGalleryName() : dataPtr.getTaskName(),
                answeringConfigInfo,
                of
        );
    }


    /**
     * 带shape的调无人机
     */
    public static void callUAV(final Context context, final String id, String shape, String tag, String taskName, ConfigTaskInfo answeringConfigInfo, final AfterGotoApp of) {
        // Holds the toast text for each failure branch; the success branch returns before the
        // toast is shown.
        String msg = null;
        // Maps each supported package to the URI scheme it is started with; both autopilot
        // packages share the "garralin" scheme.
        final Map<String, String> appInfoMap = new HashMap<>();
        appInfoMap.put("com.tescomm.sofly0", "tudou");
        appInfoMap.put("com.ztsw.uav.zngl", "ztsw");
        appInfoMap.put("com.kingoit.drone.module", "kingoit");
        appInfoMap.put("com.garralin.autopilot", "garralin");
        appInfoMap.put("com.garralin.autopilotv5", "garralin");
        // Filled in HashMap key order, not in the order of the puts, so the dialog lists packages
        // in that key order.
        final List<String> installedPkgNames = new ArrayList<>();
        Set<String> keys = appInfoMap.keySet();
        for (String key : keys) {
            if (FileShareDialog.isInstallApp(context, key)) {
                installedPkgNames.add(key);
            }
        }
        // The checks run in this order, so a missing app wins over an empty shape and the user is
        // first told to install an app.
        if (CollectionUtil.isEmpty(installedPkgNames)) {
            msg = "请先安装飞控应用";
        } else if (TextUtils.isEmpty(shape)) {
            msg = "请先勾绘图斑";
        } else {
            // Removes the space after commas, so "1 2, 3 4" becomes "1 2,3 4". This compacted text
            // is both written to the file and passed to goToThirdApp.
            final String shapeStr = shape.replace(", ", ",");
            final String shapeFileName = sdf.format(new Date()) + ".txt";
            // The file is written once, before any choice, so whichever package the user later
            // picks receives this same file name.
            if (FileUtil.writeStrToFile(shapeStr, PubDef.SHAPE_PATH, shapeFileName)) {
                // 如果安装多个飞控应用，弹框选择


                if (installedPkgNames.size() == 1) {
                    // With only one package installed it is started without asking, and of runs
                    // right after startActivity returns.
                    goToThirdApp(context, id, tag, taskName, appInfoMap, installedPkgNames.get(0), shapeStr, shapeFileName, answeringConfigInfo);
                    if (of != null) {
                        of.afterGotoApp();
                    }
                } else {
                    // With several packages the method returns as soon as the dialog is shown, so
                    // the launch and the of callback happen later, inside choice.
                    final ApkSelectDialog dialog = new ApkSelectDialog(context, installedPkgNames);
                    dialog.setOnChoiceDialogListener(new ApkSelectDialog.OnChoiceDialogListener() {
                        @Override
                        public void choice(final String packageName) {
                            UAVutil.goToThirdApp(context, id, tag, taskName, appInfoMap, packageName, shapeStr, shapeFileName, answeringConfigInfo);
                            if (dialog != null)
                                dialog.dismiss();
                            if (of != null) {
                                of.afterGotoApp();
                            }
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    });
                    dialog.show();
                    dialog.setWidth(0.5);
                }
                // Skips the toast below, which serves only the failure branches.
                return;
            } else {
                msg = "图斑边界信息写入本地失败!";
            }
        }
        ToastUtil.showMsgInCenterLong(context, msg);
    }

    /**
     * Escapes only the characters that end or split a query value (&, # and =); other text, such
     * as Chinese names, is passed as it is. A null value still gives "null".
     */
    private static String queryValue(Object value) {
        // For example, "a&b=c" becomes "a%26b%3Dc".
        return value == null ? null : value.toString().replace("&", "%26").replace("#", "%23").replace("=", "%3D");
    }

    //发送文件事件
    private static void goToThirdApp(Context context, String id, String tag,
                                     String taskName, Map<String, String> appInfoMap,
                                     String packageName, String shapeStr,
                                     String shapeFileName, ConfigTaskInfo answeringInfo) {
        // An empty ConfigTaskInfo replaces null so the f_bizid and f_bizname reads below do not
        // throw.
        if(answeringInfo ==null){
            answeringInfo = new ConfigTaskInfo();
        }

        Intent send = new Intent();
        // The user's name and id come from the "user" preferences with "" as the default; the
        // token comes from the app's current account.
        String srcUserName = (String) SharedPrefrencesUtil.getData(context,"user",
                "rname","");
        String token = StringUtil.getString(((SurveyApp)context.getApplicationContext()).getMyAccount().token, "null", "");
        String userId = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
        // There are four URI forms: with or without a tag, and for the two autopilot packages an
        // extra userid, username, token, appkey and name. The shape parameter is always empty,
        // because the boundary reaches the app through the shapefile path. The scheme is looked up
        // in appInfoMap by package.
        if (TextUtils.isEmpty(tag)) {
            if ("com.garralin.autopilot".equals(packageName) || "com.garralin.autopilotv5".equals(packageName))
                send.setData(Uri.parse(String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&id=%s&&shape=%s&&shapefile=%s" +
                                "&userid=%s&username=%s&token=%s&&appkey=%s&&name=%s&&bizId=%s&&bizName=%s", appInfoMap.get
                        (packageName),
                        "0", queryValue(id), "", PubDef.SHAPE_PATH + File.separator + shapeFileName, queryValue(userId), queryValue(srcUserName), queryValue(token), "YOUR_APP_KEY", queryValue(taskName), queryValue(answeringInfo.f_bizid), queryValue(answeringInfo.f_bizname))));
            else
                send.setData(Uri.parse(String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&id=%s&&shape=%s&&shapefile=%s&&bizId=%s&&bizName=%s", appInfoMap.get
                        (packageName),
                        "0", queryValue(id), "", PubDef.SHAPE_PATH + File.separator + shapeFileName, queryValue(answeringInfo.f_bizid), queryValue(answeringInfo.f_bizname))));
        } else {
            if ("com.garralin.autopilot".equals(packageName)|| "com.garralin.autopilotv5".equals(packageName))
                send.setData(Uri.parse(String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&id=%s&&shape=%s&&tag=%s&&shapefile=%s" +
                                "&userid=%s&username=%s&token=%s&&appkey=%s&&name=%s&&bizId=%s&&bizName=%s", appInfoMap.get
                        (packageName),
                        "0", queryValue(id), "", queryValue(tag), PubDef.SHAPE_PATH + File.separator + shapeFileName, queryValue(userId), queryValue(srcUserName), queryValue(token), "YOUR_APP_KEY", queryValue(taskName), queryValue(answeringInfo.f_bizid), queryValue(answeringInfo.f_bizname))));
            else
                send.setData(Uri.parse(String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&id=%s&&shape=%s&&tag=%s&&shapefile=%s&&bizId=%s&&bizName=%s", appInfoMap.get
                        (packageName),
                        "0", queryValue(id), "", queryValue(tag), PubDef.SHAPE_PATH + File.separator + shapeFileName, queryValue(answeringInfo.f_bizid), queryValue(answeringInfo.f_bizname))));
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        // setPackage pins the intent to the chosen app, which matters because both autopilot
        // packages answer the same garralin scheme.
        send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        send.setPackage(packageName);
        context.startActivity(send);
    }


    /**
     * 按图斑列表调用无人机
     *
     * @param nameFieldName 取图斑名称的字段名
     * @param tag           标签
     */
    public static void callUAV(final Context context, final List<ConfigTaskTuban> mTasks, String nameFieldName, String tag, ConfigTaskInfo answeringConfigInfo, final AfterGotoApp of) {
        // An empty selection stops before any package check.
        if (CollectionUtil.isEmpty(mTasks)) {
            ToastUtil.showMsgInCenterLong(context, "请先选择图斑");
            return;
        }
        final Map<String, String> appInfoMap = new HashMap<>();
        appInfoMap.put("com.tescomm.sofly0", "tudou");
        appInfoMap.put("com.ztsw.uav.zngl", "ztsw");
        appInfoMap.put("com.kingoit.drone.module", "kingoit");
        appInfoMap.put("com.garralin.autopilot", "garralin");
        appInfoMap.put("com.garralin.autopilotv5", "garralin");
        final List<String> installedPkgNames = new ArrayList<>();
        Set<String> keys = appInfoMap.keySet();
        for (String key : keys) {
            if (FileShareDialog.isInstallApp(context, key)) {
                installedPkgNames.add(key);
            }
        }
        if (CollectionUtil.isEmpty(installedPkgNames)) {
            ToastUtil.showMsgInCenterLong(context, "请先安装飞控应用");
            return;
        }
        // Built side by side: each entry of shapes holds id, wkt and tag, while shapes2 also adds
        // name and is sent only to the two autopilot packages.
        JSONArray shapes = new JSONArray();
        JSONArray shapes2 = new JSONArray();
        String shape = null;
        String id = null;
        String taskName;
        //遍历所有图斑，找出wkt、主键和名称
        for (ConfigTaskTuban taskTuban : mTasks) {
            // Reset for each item so a value found on one item never carries over to the next.
            shape = null;
            id = null;
            taskName = "";
            // Counts the three wanted fields so the scan can stop early. When nameFieldName is
            // empty only two can match, so every field is scanned.
            int count = 0;
            List<TaskField> taskFields = taskTuban.getTaskFields();
            for (TaskField field : taskFields) {
                if (field.f_fieldname.equals("f_shape")) {
                    shape = String.valueOf(field.getValue());
                    count++;
                } else if (field.f_fieldname.equals("f_id")) {
                    id = String.valueOf(field.getValue());
                    count++;
                } else if (!TextUtils.isEmpty(nameFieldName) && field.f_fieldname.equals(nameFieldName)) {
                    // The name uses getShowText, while shape and id use getValue.
                    taskName = String.valueOf(field.getShowText());
                    count++;
                }
                if (count == 3)
                    break;
            }
            //图斑没有重要字段，结束
            if (TextUtils.isEmpty(shape)) {
                ToastUtil.showMsgInCenterLong(context, "请先勾绘图斑");
                return;
            }
            if (TextUtils.isEmpty(id)) {
                ToastUtil.showMsgInCenterLong(context, "图斑没有主键");
                return;
            }

            JSONObject json = new JSONObject();
            JSONObject json2 = new JSONObject();
            try {
                json.put("id", id);
                json.put("wkt", shape.replace(", ", ","));
                // With org.json, putting a null value removes the key, so a null tag leaves no tag
                // entry in either object.
                json.put("tag", tag);
                shapes.put(json);

                json2.put("id", id);
                json2.put("wkt", shape.replace(", ", ","));
                // Empty when nameFieldName is empty or no field matched it.
                json2.put("name", taskName);
                json2.put("tag", tag);
                shapes2.put(json2);
            } catch (JSONException e) {
                // A JSON failure stops the call before any file is written.
                ToastUtil.showMsgInCenterLong(context, "构造json失败");
                e.printStackTrace();
                return;
            }

        }


        // 如果安装多个飞控应用，弹框选择
        if (installedPkgNames.size() == 1) {
            String shapeStr = null;
            if ("com.garralin.autopilot".equals(installedPkgNames.get(0))|| "com.garralin.autopilotv5".equals(installedPkgNames.get(0))) {
                // shapestr 添加 名称
                shapeStr = shapes2.toString();
            } else {
                shapeStr = shapes.toString();
            }
            if (TextUtils.isEmpty(shapeStr)) {
                ToastUtil.showMsgInCenterLong(context, "请先勾绘图斑");
                return;
            }
            // Runs over the whole JSON text, so a ", " inside a name or tag is compacted too.
            shapeStr = shapeStr.replace(", ", ",");

            final String shapeFileName = sdf.format(new Date()) + ".txt";
            if (!FileUtil.writeStrToFile(shapeStr, PubDef.SHAPE_PATH, shapeFileName)) {
                ToastUtil.showMsgInCenterLong(context, "图斑边界信息写入本地失败!");
                return;
            }
            UAVutil.goToThirdApp(context, appInfoMap, installedPkgNames.get(0), shapeFileName, answeringConfigInfo);
            if (of != null) {
                of.afterGotoApp();
            }
        } else {
            final ApkSelectDialog dialog = new ApkSelectDialog(context, installedPkgNames);
            // Final copies captured by the listener below.
            final JSONArray finalShapes = shapes;
            final JSONArray finalShapes1 = shapes2;
            final ConfigTaskInfo finalAnsweringConfigInfo = answeringConfigInfo;
            dialog.setOnChoiceDialogListener(new ApkSelectDialog.OnChoiceDialogListener() {
                @Override
                public void choice(final String packageName) {
                    String shapeStr = null;
                    if ("com.garralin.autopilot".equals(packageName)|| "com.garralin.autopilotv5".equals(packageName))
                        shapeStr = finalShapes1.toString();
                    else
                        shapeStr = finalShapes.toString();
                    if (TextUtils.isEmpty(shapeStr)) {
                        ToastUtil.showMsgInCenterLong(context, "请先勾绘图斑");
                        // Closes the dialog on failure as well, so it does not stay open behind
                        // the toast.
                        dialog.dismiss();
                        return;
                    }
                    shapeStr = shapeStr.replace(", ", ",");

                    // The file name is taken when the user makes a choice, not when the dialog
                    // opens.
                    final String shapeFileName = sdf.format(new Date()) + ".txt";
                    if (!FileUtil.writeStrToFile(shapeStr, PubDef.SHAPE_PATH, shapeFileName)) {
                        ToastUtil.showMsgInCenterLong(context, "图斑边界信息写入本地失败!");
                        dialog.dismiss();
                        return;
                    }
                    // The five-argument goToThirdApp puts no id, name or tag in the URI; those
                    // travel inside the JSON file.
                    UAVutil.goToThirdApp(context, appInfoMap, packageName, shapeFileName, finalAnsweringConfigInfo);
                    if (dialog != null)
                        dialog.dismiss();
                    if (of != null) {
                        of.afterGotoApp();
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            dialog.show();
            dialog.setWidth(0.5);
        }
    }

    //发送文件事件
    private static void goToThirdApp(Context context, Map<String, String> appInfoMap,
                                     String packageName,
                                     String shapeFileName, ConfigTaskInfo answeringInfo) {
        // Uses the same user name, user id and token lookup as the nine-argument overload.
        Intent send = new Intent();
        String srcUserName = (String) SharedPrefrencesUtil.getData(context, "user",
                "rname", "");
        String token = StringUtil.getString(((SurveyApp) context.getApplicationContext()).getMyAccount().token, "null", "");
        String userId = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");

        // There are two URI forms: the autopilot packages also get userid, username, token and
        // appkey, while the others get only businesstype, shapefile and the business id and name.
        if ("com.garralin.autopilot".equals(packageName)|| "com.garralin.autopilotv5".equals(packageName))
            send.setData(Uri.parse(String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&shapefile=%s" +
                            "&userid=%s&username=%s&token=%s&&appkey=%s&&bizId=%s&&bizName=%s", appInfoMap.get
                    (packageName),
                    "0", PubDef.SHAPE_PATH + File.separator + shapeFileName, queryValue(userId), queryValue(srcUserName), queryValue(token), "YOUR_APP_KEY", queryValue(answeringInfo.f_bizid), queryValue(answeringInfo.f_bizname))));
        else
            send.setData(Uri.parse(String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&shapefile=%s&&bizId=%s&&bizName=%s", appInfoMap.get
                    (packageName),
                    "0", PubDef.SHAPE_PATH + File.separator + shapeFileName, queryValue(answeringInfo.f_bizid), queryValue(answeringInfo.f_bizname))));
        // Uses the same flags and package pinning as the other overload, so the launch works from
        // a non-Activity context and reaches only the chosen app.
        send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        send.setPackage(packageName);
        context.startActivity(send);
    }


}
