/*
 * Imports cloud analysis results from a downloaded SQLite database into the local cloud database,
 * and keeps some of that database's records up to date. The import walks a fixed sequence of
 * analysis, image, aggregate and summary tables. For each table present in the download database,
 * it reads the rows into an entity list and then writes them locally, stopping at the first
 * failure and recording which side failed. Summary rows may carry layer pictures, which go into
 * the image tables they name before the summaries are imported; the summaries then decide the
 * analysis state written back for the cloud record. The shared local database handle is opened
 * lazily from a file restored from app assets when absent, and it must be open before helpers that
 * write through it run. Other helpers pick a display name for a service root from its active
 * services and fill the mod column of older Basic rows.
 */
package com.garralin.cloudquery_leader.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_leader.cloud.bean.AggregateImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydpzEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqtdcbEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzfxEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzyhEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjfjqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.KeyAreaEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.OwnershipEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.SdLandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.SthxEntity;
import com.garralin.cloudquery_leader.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DbUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CloudDbManager {
    /**
     * Used here only as the context for the error log when opening the database fails.
     */
    private Context mContext;
    /**
     * Static and volatile, so every instance shares one handle and a thread sees it once another
     * thread assigns it; initDbCloud opens it only while it is still null.
     */
    public static volatile SQLiteDatabase m_DbCloud = null;//云调查数据库

    //云端分析结果下载库,从中导入到本地库
    public SQLiteDatabase m_DbCloudDownload = null;

    /**
     * Returns true when every present table was read and imported and the cloud record's state was
     * updated. On false, others holds "others" if reading the download database failed, or "self"
     * if writing locally failed. self receives the detail text from whichever helper failed.
     * Tables absent from the download database are skipped, so a download with no analysis tables
     * still reaches the final state update.
     */
    private boolean importCloudResultNew(List<CloudNode> cloudNodeList, StringBuffer others, StringBuffer self) {
        // Both buffers are cleared first, so after a call they describe only this run.
        others.setLength(0);
        self.setLength(0);

        // Each block follows the same pattern: check that the table exists, read its rows, then
        // import them. A read failure and an import failure are reported with different tags so
        // the caller can tell the two databases apart.
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "LandType_Analyze", self)){ //云下载库表存在,则导入
            List<LandTypeEntity> lstLandType = new ArrayList<LandTypeEntity>();
            if (!getCloudLandTypeFromDownCloudNew(lstLandType, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudLandTypeNew(lstLandType, self)) {
                others.append("self");
                return false;
            }
        }


        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Ownership_Analyze", self)){
            List<OwnershipEntity> lstOwner = new ArrayList<OwnershipEntity>();
            if (!getCloudOwnerFromDownCloudNew(lstOwner, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudOwnerNew(lstOwner, self)) {
                others.append("self");
                return false;
            }
        }

        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Plan_Analyze", self)){
            List<PlanFarmEntity> lstPlan = new ArrayList<PlanFarmEntity>();
            if (!getCloudPlanFromDownCloudNew(lstPlan, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudPlanNew(lstPlan, self)) {
                others.append("self");
                return false;
            }
        }
        // Prime farmland rows reuse PlanFarmEntity, the same entity the planning block uses, but
        // they go through their own read and import helpers.
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "PrimeFarm_Analyze", self)){//基本农田
            List<PlanFarmEntity> lstPrime = new ArrayList<PlanFarmEntity>();
            if (!getCloudFarmFromDownCloudNew(lstPrime, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudFarmNew(lstPrime, self)) {
                others.append("self");
                return false;
            }
        }

        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Spba_Analyze", self)){
            List<SpbaEntity> lstSpba = new ArrayList<SpbaEntity>();
            if (!getCloudSpbaFromDownCloudNew(lstSpba, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudSpbaNew(lstSpba, self)) {
                others.append("self");
                return false;
            }
        }

        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "NatureReserve_Analyze", self)){//自然保护区
            List<ZrbhqEntity> lstZrbhq = new ArrayList<ZrbhqEntity>();
            if (!getCloudZrbhqFromDownCloudNew(lstZrbhq, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudZrbhqNew(lstZrbhq, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "LandGrade_Analyze", self)){
            List<LandGradeEntity> lstLandGrade = new ArrayList<LandGradeEntity>();
            if (!getCloudLandGradeFromDownCloud(lstLandGrade, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudLandGrade(lstLandGrade, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "DZYH_Analyze", self)){
            List<DzyhEntity> lstDzyh = new ArrayList<DzyhEntity>();
            if (!getCloudDzyhFromDownCloud(lstDzyh, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudDzyh(lstDzyh, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "DZFX_Analyze", self)){
            List<DzfxEntity> lstDzfx = new ArrayList<DzfxEntity>();
            if (!getCloudDzfxFromDownCloud(lstDzfx, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudDzfx(lstDzfx, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "STHX_Analyze", self)){
            List<SthxEntity> lstSthx = new ArrayList<SthxEntity>();
            if (!getCloudSthxFromDownCloud(lstSthx, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudSthx(lstSthx, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "GJFJQ_Analyze", self)){
            List<GjfjqEntity> lstGjfjq = new ArrayList<GjfjqEntity>();
            if (!getCloudGjfjqFromDownCloud(lstGjfjq, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudGjfjq(lstGjfjq, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "GJGY_Analyze", self)){
            List<GjgyEntity> lstGjgy = new ArrayList<GjgyEntity>();
            if (!getCloudGjgyFromDownCloud(lstGjgy, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudGjgy(lstGjgy, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "GJZRBHQ_Analyze", self)){
            List<GjzrbhqEntity> lstGjzrbhq = new ArrayList<GjzrbhqEntity>();
            if (!getCloudGjzrbhqFromDownCloud(lstGjzrbhq ,self)) {
                others.append("others");
                return false;
            }
            if (!importCloudGjzrbhq(lstGjzrbhq , self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "GQZRBHQ_Analyze", self)){
            List<GqzrbhqEntity> lstGqzrbhq = new ArrayList<GqzrbhqEntity>();
            if (!getCloudGqzrbhqFromDownCloud(lstGqzrbhq, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudGqzrbhq(lstGqzrbhq, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "KeyArea_Analyze", self)){
            List<KeyAreaEntity> lstKeyArea = new ArrayList<KeyAreaEntity>();
            if (!getCloudKeyAreaFromDownCloud(lstKeyArea, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudKeyArea(lstKeyArea, self)) {
                others.append("self");
                return false;
            }
        }
        // The water key-area table reuses KeyAreaEntity with its own read and import helpers,
        // separate from the KeyArea_Analyze block above.
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "KeyArea_Water_Analyze", self)){
            List<KeyAreaEntity> lstKeyArea = new ArrayList<KeyAreaEntity>();
            if (!getCloudKeyAreaWaterFromDownCloud(lstKeyArea, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudKeyAreaWater(lstKeyArea, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "SdLandType_Analyze", self)){
            List<SdLandTypeEntity> sdLandTypes = new ArrayList<SdLandTypeEntity>();
            if (!getCloudSdLandTypeFromDownCloud(sdLandTypes, self)) {
                others.append("others");
                return false;
            }
            if (!importCloudSdLandType(sdLandTypes, self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "CqJsydgy_Analyze", self)){
            List<CqJsydgyEntity> cqJsydgyList = new ArrayList<>();
            if (!getCloudCqJsydgyFromDownCloud(cqJsydgyList ,self)) {
                others.append("others");
                return false;
            }
            if (!importCloudCqJsydgy(cqJsydgyList , self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "CqJsydpz_Analyze", self)){
            List<CqJsydpzEntity> cqJsydpzList = new ArrayList<>();
            if (!getCloudCqJsydpzFromDownCloud(cqJsydpzList ,self)) {
                others.append("others");
                return false;
            }
            if (!importCloudCqJsydpz(cqJsydpzList , self)) {
                others.append("self");
                return false;
            }
        }
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Cqtdcb_Analyze", self)){
            List<CqtdcbEntity> cqtdcbList = new ArrayList<>();
            if (!getCloudCqtdcbFromDownCloud(cqtdcbList ,self)) {
                others.append("others");
                return false;
            }
            if (!importCloudCqtdcb(cqtdcbList , self)) {
                others.append("self");
                return false;
            }
        }


        // Picture tables for each analysis type share the ImageEntity shape, so one loop handles
        // all of them by name; any name missing from the download database is skipped.
        List<String> lstImageTable = new ArrayList<>();
        lstImageTable.add("LandType_Analyze_Image");
        lstImageTable.add("Ownership_Analyze_Image");
        lstImageTable.add("PrimeFarm_Analyze_Image");
        lstImageTable.add("Plan_Analyze_Image");
        lstImageTable.add("Spba_Analyze_Image");
        lstImageTable.add("NatureReserve_Analyze_Image");
        lstImageTable.add("LandGrade_Analyze_Image");
        lstImageTable.add("DZYH_Analyze_Image");
        lstImageTable.add("DZFX_Analyze_Image");
        lstImageTable.add("STHX_Analyze_Image");
        lstImageTable.add("GJFJQ_Analyze_Image");
        lstImageTable.add("GJGY_Analyze_Image");
        lstImageTable.add("GJZRBHQ_Analyze_Image");
        lstImageTable.add("GQZRBHQ_Analyze_Image");
        lstImageTable.add("CqJsydgy_Analyze_Image");
        lstImageTable.add("CqJsydpz_Analyze_Image");
        lstImageTable.add("Cqtdcb_Analyze_Image");
        lstImageTable.add("KeyArea_Analyze_Image");
        lstImageTable.add("KeyArea_Water_Analyze_Image");
        lstImageTable.add("SdLandType_Analyze_Image");
        for(String imageTable : lstImageTable)
        {
            if (DbUtil.sqlTableIsExist(m_DbCloudDownload, imageTable, self))
            {
                List<ImageEntity> lstImage = new ArrayList<ImageEntity>();
                // The table name is passed to both helpers because the same helpers serve every
                // picture table in the list.
                if (!getCloudImageFromDownCloudNew(imageTable, lstImage, self))
                {
                    others.append("others");
                    return false;
                }
                if (!importCloudImageNew(imageTable, lstImage, self))
                {
                    others.append("self");
                    return false;
                }
            }
        }

        // Image_Analyze rows use RemoteImageEntity, a different shape from the per-analysis
        // picture tables, so this table is handled outside the loop.
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Image_Analyze", self))
        {
            List<RemoteImageEntity> lstImage = new ArrayList<RemoteImageEntity>();
            if (!getCloudRemoteImageFromDownCloudNew("Image_Analyze", lstImage, self))
            {
                others.append("others");
                return false;
            }
            if (!importCloudRemoteImageNew("Image_Analyze", lstImage, self))
            {
                others.append("self");
                return false;
            }
        }

        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Aggregate_Analyze", self))        {
            List<AggregateEntity> lstRst = new ArrayList<AggregateEntity>();
            if (!getCloudAggregateFromDownCloudNew(lstRst, self))
            {
                others.append("others");
                return false;
            }
            if (!importCloudAggregateNew(lstRst, self))
            {
                others.append("self");
                return false;
            }
        }

        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Aggregate_Analyze_Image", self))        {
            List<AggregateImageEntity> lstRst = new ArrayList<AggregateImageEntity>();
            if (!getCloudAggregateImageFromDownCloudNew(lstRst, self))
            {
                others.append("others");
                return false;
            }
            if (!importCloudAggregateImageNew(lstRst, self))
            {
                others.append("self");
                return false;
            }
        }

        // Declared outside the Summary check so that, without a Summary table, the list stays
        // empty and the state update below takes the empty branch.
        List<SummaryEntity> lstSummary = new ArrayList<>();
        if (DbUtil.sqlTableIsExist(m_DbCloudDownload, "Summary", self))
        {
            // The boolean passed to the summary reader follows whether the download database's
            // Summary table has a layer_pic column. Only in that case are pictures copied into
            // image tables before the summary import.
            if (DbUtil.checkColumnExists2(m_DbCloudDownload, "Summary", "layer_pic", self))
            {
                if (!getCloudSummaryFromDownCloudNew(cloudNodeList, lstSummary, true, self))
                {
                    others.append("others");
                    return false;
                }

                //将summary中的layer_pic写入对应的图片表
                if (!insertLayerpicToImagetableNew(lstSummary, self))
                {
                    // On this path, self carries the exception text.
                    others.append("self");
                    return false;
                }
            }
            else
            {
                // Without a layer_pic column there are no pictures to copy, so the summaries go
                // straight to the import below.
                if (!getCloudSummaryFromDownCloudNew(cloudNodeList, lstSummary, false, self))
                {
                    others.append("others");
                    return false;
                }
            }

            // Runs on both branches, after any layer pictures were written.
            if (!importCloudSummaryNew(lstSummary, self))
            {
                others.append("self");
                return false;
            }
        }

        //分析完成,更新基础调查表当前图斑状态
        String cloudId = getCloudIdFromDbPath(m_DbCloudDownload);
        // The cloud id is taken from the download database's path, so the state update targets the
        // record that the downloaded file belongs to.
        if (lstSummary.size() > 0)
        {
            // The finish time comes from the first summary row only; later rows' times are not
            // compared.
            String finishTime = lstSummary.get(0).finishTime;
            boolean isSuccess = false;
            // One successful summary is enough. For example, rows with isSuccess 0, 1, 0 give
            // isSuccess true and lead to updateCloudBasic with state 1.
            for (SummaryEntity summ : lstSummary)
            {
                if (summ.isSuccess == 1)
                {
                    isSuccess = true;
                    break;
                }
            }
            boolean isElongPolygon = false;
            // Likewise, a single row with long_polygon 1 marks the whole result as an elongated
            // polygon.
            for(SummaryEntity summ : lstSummary)
            {
                if (summ.long_polygon == 1)
                {
                    isElongPolygon = true;
                    break;
                }
            }
            // A successful result writes state 1 with the finish time and polygon flag. Otherwise
            // only the analysis state is set to 3, and the finish time is not written.
            if (isSuccess)
            {
                if (!updateCloudBasic(cloudId, 1, finishTime, isElongPolygon, self))
                {
                    others.append("self");
                    return false;
                }
            }
            else
            {
                Log.e("haha", "importCloudResultNew: summary中无isSuccess为1的项");
                if (!updateCloudAnalyzeState(cloudId, 3, self))
                {
                    others.append("self");
                    return false;
                }
            }
        }
        else
        {
            // Guards against a null download handle so that logging the missing summary cannot
            // itself throw.
            Log.e("haha", "importCloudResultNew:" + (m_DbCloudDownload == null ? "" : m_DbCloudDownload.getPath() + " 无summary"));
            if (!updateCloudAnalyzeState(cloudId, 3, self))
            {
                others.append("self");
                return false;
            }
        }

        return true;
    }


    /**
     * Opens the shared handle at most once; later calls return true without checking cloudDbPath.
     * Returns false for a null path, a file that still does not exist after the asset export, or
     * an open error, in which case self holds the message.
     */
    private boolean initDbCloud(Context cx, String cloudDbPath, StringBuffer self) {
        self.setLength(0);

        if (m_DbCloud == null) {
            if (cloudDbPath == null)
                return false;

            File fle = new File(cloudDbPath);
            if (!fle.exists())//若数据库不存在，则再从资产文件中导出来
            {
                // The asset is exported into SurveyApp.CLOUD_DB_DIR_PATH as cloud.db, whatever
                // cloudDbPath names. The existence check that follows is what decides whether that
                // produced the expected file.
                PubDef.exportAssetFile(cx, SurveyApp.CLOUD_DB_DIR_PATH, "cloud.db");
            }
            //怕导入过程中失败，所以再判断一次
            if (!fle.exists())
                return false;

            try {
                // Flags 0 is SQLiteDatabase.OPEN_READWRITE, so the file must already exist; this
                // call does not create it.
                m_DbCloud = SQLiteDatabase.openDatabase(cloudDbPath, null, 0);

            } catch (Exception e) {
                self.append("initDbCloud: " + e.getMessage());
                LogManager.saveErrLog(mContext, "initDbCloud: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /*
        func:将summary中的layer_pic按id、cloudId写入其imageTableName指定的图片表
     */
    private boolean insertLayerpicToImagetableNew(List<SummaryEntity> lstSummary, StringBuffer self) {
        // Rows are inserted one at a time, so an exception stops the loop but leaves earlier rows
        // inserted. self is appended to, not cleared, so the exception text follows whatever was
        // already there.
        try {
            for (int i = 0; i < lstSummary.size(); i++) {
                // TextUtils.isEmpty is true for both null and "", so rows with no target table are
                // skipped, and quoteIdentifier is never given null.
                if (!TextUtils.isEmpty(lstSummary.get(i).imageTableName)) {
                    // A table name cannot be a bound parameter, so it is quoted into the SQL text,
                    // while id, cloudId and the picture are bound as values. Rows go into
                    // m_DbCloud, not the download database.
                    String sql = String.format(Locale.getDefault(), "insert into %s(id, cloudId,layer_pic) values (?, ?, ?)",
                            quoteIdentifier(lstSummary.get(i).imageTableName));
                    m_DbCloud.execSQL(sql, new Object[]{lstSummary.get(i).id, lstSummary.get(i).cloudId, lstSummary.get(i).layerPic});
                }
            }
        } catch (Exception e) {
            self.append(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Wraps the name in double quotes and doubles any embedded quote, so it is read as one
     * identifier. For example, Plan_Analyze_Image becomes "Plan_Analyze_Image", and a"b becomes
     * "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Sets the root's name to the bh of one active service, meaning one with state 1. Tags are
     * tried in a fixed priority order, and the first match in list order wins. With [A: state 1,
     * tag 专题; B: state 1, tag 基础查询], B is chosen even though A comes first. If no service is
     * active, the name is left unchanged.
     */
    private void setCloudServiceRootName(CloudServiceRoot root)
    {
        if (root == null)
            return;
        if (root.getCloudServices() == null || root.getCloudServices().size() <= 0)
            return;

        //筛选子节点有效节点
        List<CloudService> lstService = new ArrayList<>();
        // Inactive services are dropped first, so neither the tag search nor the fallback below
        // can pick one.
        for (CloudService service : root.getCloudServices())
        {
            if (service.state == 1)
                lstService.add(service);
        }
        //按标签优先级依次查找
        for (CloudService service : lstService)
        {
            if (service.tag.contains("基础查询")) {
                root.setName(service.bh);
                return;
            }
        }
        for (CloudService service : lstService)
        {
            if (service.tag.contains("专题")) {
                root.setName(service.bh);
                return;
            }
        }
        for (CloudService service : lstService)
        {
            if (service.tag.contains("高级查询")) {
                root.setName(service.bh);
                return;
            }
        }
        for (CloudService service : lstService)
        {
            if (service.tag.contains("时序查询")) {
                root.setName(service.bh);
                return;
            }
        }

        //若还没有获取到,则获取第一个
        if (lstService.size() > 0)
            root.setName(lstService.get(0).bh);
    }

    /**
     * Backfills the mod column of the Basic table with three updates. Top-level rows (parentId
     * '-1' with a non-empty bh) and their direct children become Normal, and any other row whose
     * mod is still null becomes Gallery. Deeper descendants are reached only by the null rule.
     */
    private boolean updateOldCloudMod(StringBuffer self)
    {
        self.setLength(0);

        try {
            // In SQL, a NULL isPreview or bh makes these comparisons unknown, so rows with a NULL
            // in either column are not matched here.
            String update0 = String.format(Locale.getDefault(), "update %s set mod = %d where bh <> '' and parentId = '-1' and isPreview != 1", "Basic", CloudMod.Normal.getValue());
            m_DbCloud.execSQL(update0);

            // The subquery finds the ids of the top-level rows selected by the previous statement,
            // so only their immediate children are set to Normal.
            String update1 = String.format(Locale.getDefault(), "update %s set mod = %d where parentId in (select id from %s where bh <> '' and parentId = '-1' and isPreview != 1)", "Basic", CloudMod.Normal.getValue(), "Basic");
            m_DbCloud.execSQL(update1);

            // Only rows whose mod is still null are touched, so rows already set to Normal above
            // keep that value.
            String update2 = String.format(Locale.getDefault(), "update %s set mod = %d where mod is null and isPreview != 1", "Basic", CloudMod.Gallery.getValue());
            m_DbCloud.execSQL(update2);

            return true;
        }
        catch (Exception e)
        {
            // The statements are not wrapped in one transaction here, so a failure on a later
            // statement leaves the earlier updates applied.
            e.printStackTrace();
            self.append("updateOldCloudMod error: " + e.getMessage());
            return false;
        }
    }
}
