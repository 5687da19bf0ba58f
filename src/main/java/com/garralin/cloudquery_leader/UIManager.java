/*
 * Keeps one lazily built instance of each screen manager and tracks which screen is on top. Each
 * manager getter builds its manager on the first call, passing the shared Context, the shared
 * container ViewGroup and this UIManager, stores it in a field, and returns that same object on
 * every later call. The constructor builds no manager, so a screen costs nothing until something
 * asks for it. A separate ordered list of BaseUIMgr entries treats its last entry as the top
 * screen; getTopUIMgr and isTopVisible read that end. Only the two tuban detail getters choose
 * between instances; every other getter simply builds once.
 */
package com.garralin.cloudquery_leader;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader.check.CheckListDKMgr;
import com.garralin.cloudquery_leader.check.CheckListMapMgr;
import com.garralin.cloudquery_leader.check.CheckListMgr;
import com.garralin.cloudquery_leader.check.CheckTaskListMgr;
import com.garralin.cloudquery_leader.check.CheckTubanDetailMgr;
import com.garralin.cloudquery_leader.cloud.CloudAdvQueryMgr;
import com.garralin.cloudquery_leader.cloud.CloudAnalyseDetailMgr;
import com.garralin.cloudquery_leader.cloud.CloudHistoryImgMgr;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailChartMgr;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailMgr2;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.cloud.CloudServicesOnMapMgr;
import com.garralin.cloudquery_leader.cloud.CloudVipDescribeMgr;
import com.garralin.cloudquery_leader.cloud.CloudVipDetailMgr;
import com.garralin.cloudquery_leader.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_leader.cloud.CloudVipDetailNewMgr2;
import com.garralin.cloudquery_leader.cloud.CloudVipMultipleMgr;
import com.garralin.cloudquery_leader.cloud.MeasureMgr;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr2;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr3;
import com.garralin.cloudquery_leader.configtask.ui.ConfigGdzldjPlotAreaMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigGzlqPlotAreaMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigGzlqPlotScreenShotMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskAutoListMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskPlotAreaMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskPlotMultiMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanMapMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigZjdCompPlotAreaMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigZjdPlotAreaMgr;
import com.garralin.cloudquery_leader.configtask.ui.GzlqShotScreenMgr;
import com.garralin.cloudquery_leader.configtask.ui.MountMediaMgr;
import com.garralin.cloudquery_leader.configtask.ui.ShotScreenMg;
import com.garralin.cloudquery_leader.dailytask.DailyTaskListAllMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskListMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskListSettingMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskLoadMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjAddMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjListMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskTbListMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskTbMapMgr;
import com.garralin.cloudquery_leader.dailytask.TaskGroupList2Mgr;
import com.garralin.cloudquery_leader.dailytask.TaskGroupListMgr;
import com.garralin.cloudquery_leader.dailytask.TaskGroupListNewMgr;
import com.garralin.cloudquery_leader.dailytask._3DTitleShowMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.DescEditMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.PlotAreaMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.QuickSnapMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapStepMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapToTaskMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapToTaskPrjListMgr;
import com.garralin.cloudquery_leader.gaodePoi.GPoiResultListMgr;
import com.garralin.cloudquery_leader.gaodePoi.GPoiSearchMgr;
import com.garralin.cloudquery_leader.interestpoint.MapInterestPointMgr;
import com.garralin.cloudquery_leader.interestpoint.mgr.AddNewGroupMgr;
import com.garralin.cloudquery_leader.interestpoint.mgr.ChoseGroupMgr;
import com.garralin.cloudquery_leader.interestpoint.mgr.InterestPointShowMap;
import com.garralin.cloudquery_leader.interestpoint.mgr.NewInterestPointMgr;
import com.garralin.cloudquery_leader.iquery.ui.IQueryAddMgr;
import com.garralin.cloudquery_leader.iquery.ui.IQueryCardMgr;
import com.garralin.cloudquery_leader.iquery.ui.IQueryDetailMgr;
import com.garralin.cloudquery_leader.iquery.ui.IQueryListMgr;
import com.garralin.cloudquery_leader.location.precise.PreciseDeviceInstructionMgr;
import com.garralin.cloudquery_leader.location.precise.PreciseDeviceListMgr;
import com.garralin.cloudquery_leader.manager.TaskManagerGroupListMgr;
import com.garralin.cloudquery_leader.mgr.GeometrySplitMgr;
import com.garralin.cloudquery_leader.mgr.GridInspectionListMgr;
import com.garralin.cloudquery_leader.mgr.LayerSwitchMgr;
import com.garralin.cloudquery_leader.mgr.PlatformMgr;
import com.garralin.cloudquery_leader.mgr.UserMgr;
import com.garralin.cloudquery_leader.mgr.WebH5Mgr;
import com.garralin.cloudquery_leader.pathplan.PathPlanMgr;
import com.garralin.cloudquery_leader.patrol.PatrolApproveDetailMgr;
import com.garralin.cloudquery_leader.patrol.PatrolApproveListMgr;
import com.garralin.cloudquery_leader.patrol.PatrolApproveRecordListMgr;
import com.garralin.cloudquery_leader.patrol.PatrolConfigTaskAutoListMgr;
import com.garralin.cloudquery_leader.patrol.PatrolPlanDescMgr;
import com.garralin.cloudquery_leader.patrol.PatrolPlanListMgr;
import com.garralin.cloudquery_leader.patrol.PatrolQuickSnapMgr;
import com.garralin.cloudquery_leader.patrol.PatrolStatisticsMgr;
import com.garralin.cloudquery_leader.patrol.PatrolSubmitTaskMgr;
import com.garralin.cloudquery_leader.patrol.PatrolTaskListMgr;
import com.garralin.cloudquery_leader.patrol.TrackViewMgr;
import com.garralin.cloudquery_leader.poi.PoiSearchMgr;
import com.garralin.cloudquery_leader.poi.mgr.PoiResultListMgr;
import com.garralin.cloudquery_leader.wyjz.ChooseTypeMgr;
import com.garralin.cloudquery_leader.wyjz.MissionDetailMgr;
import com.garralin.cloudquery_leader.wyjz.MissionListMgr;
import com.garralin.cloudquery_leader.wyjz.NewMissionMgr;
import com.garralin.cloudquery_leader.wyjz.TaskOnMapMgr;
import com.garralin.cloudquery_leader.wyjz.WyMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no UI of its own. Its state is the two constructor arguments handed to every manager, the
 * screen list, and one cached slot per manager type. ConfigTaskTubanNewDetailMgr is the exception
 * with three slots.
 */
public class UIManager {
	/**
	 * Ordered oldest to newest, so index size-1 is the entry getTopUIMgr returns. This class never
	 * adds to or removes from it itself; any push or pop has to go through the reference that
	 * getUIMgrList hands out.
	 */
	private List<BaseUIMgr> uiMgrList;

	/**
	 * Passed unchanged as the first constructor argument to every manager built here. It is set
	 * once in the constructor and never reassigned in this class, so all cached managers share it.
	 */
	private Context mContext;
	/**
	 * Every manager receives this same ViewGroup as its second constructor argument. Like the
	 * context, it is assigned only in the constructor.
	 */
	private ViewGroup mUiContainer;
	private UserMgr userMgr;
	private LayerSwitchMgr layerSwitchMgr;

	private PlatformMgr platformMgr;

	private GridInspectionListMgr gridInspectionListMgr;

	private CheckListDKMgr mCheckListDKMgr;

	private CheckListMgr mCheckListMgr;
	private CheckTaskListMgr checkTaskListMgr;
	private CheckListMapMgr checkListMapMgr;
	private CheckTubanDetailMgr checkTubanDetailMgr;

	private ConfigTaskListMgr configTaskListMgr;
	private ConfigTaskAutoListMgr configTaskAutoListMgr;
	private ConfigTaskPlotAreaMgr configTaskPlotAreaMgr;
	private ConfigTaskPlotMultiMgr configTaskPlotMultiMgr;
	/**
	 * Declared as ConfigZjdPlotAreaMgr, but getConfigZjdPlotAreaMgr fills it with a
	 * ConfigZjdCompPlotAreaMgr. Calls through this field therefore reach that subclass's
	 * overrides.
	 */
	private ConfigZjdPlotAreaMgr configZjdPlotAreaMgr;
	private ConfigGzlqPlotAreaMgr configGzlqPlotAreaMgr;
	private ConfigGdzldjPlotAreaMgr configGdzldjPlotAreaMgr;
	private ConfigTaskTubanMapMgr configTaskTubanMapMgr;
	private ConfigTaskTubanDetailMgr configTaskTubanDetailMgr;
	private ConfigGzlqPlotScreenShotMgr configGzlqPlotScreenShotMgr;
	/**
	 * Main instance for the new tuban detail screen. getConfigTaskTubanNewDetailMgr creates it on
	 * first use even when it goes on to return the child slot instead.
	 */
	private ConfigTaskTubanNewDetailMgr configTaskTubanNewDetailMgr;
	/**
	 * Second slot of the same type as configTaskTubanNewDetailMgr. When it is non-null and its
	 * getIsChild() is true, getConfigTaskTubanNewDetailMgr returns it in place of the main
	 * instance. It is the only cached manager that can be replaced from outside, through
	 * setChildConfigTaskTubanNewDetailMgr.
	 */
	private ConfigTaskTubanNewDetailMgr childConfigTaskTubanNewDetailMgr;
	/**
	 * Third instance of the same type. It can be reached only through
	 * getGrandChildConfigTaskTubanNewDetailMgr; the routing in getConfigTaskTubanNewDetailMgr
	 * never looks at it.
	 */
	private ConfigTaskTubanNewDetailMgr grandChildConfigTaskTubanNewDetailMgr;
	
	private QuickSnapMgr quickSnapMgr;
	private ShotScreenMg shotScreenMg;
	private PlotAreaMgr plotAreaMgr;
	private DescEditMgr descEditMgr;
	private MountMediaMgr mountMediaMgr;
	private SnapToTaskMgr snapToTaskMgr;
	private SnapDetailMgr snapDetailMgr;
	private SnapStepMgr snapStepMgr;
	private GzlqShotScreenMgr gzlqShotScreenMgr;
	
    private TaskGroupListMgr taskGroupListMgr;
	private TaskGroupList2Mgr taskGroupList2Mgr;

	private TaskGroupListNewMgr taskGroupListNewMgr;


	//智能巡检
	private PatrolTaskListMgr patrolTaskListMgr;
	private PatrolQuickSnapMgr patrolQuickSnapMgr;
	private PatrolStatisticsMgr patrolStatisticsMgr;
	private PatrolSubmitTaskMgr patrolSubmitTaskMgr;
	private PatrolConfigTaskAutoListMgr patrolConfigTaskAutoListMgr;
	private PatrolPlanListMgr patrolPlanListMgr;
	private PatrolPlanDescMgr patrolPlanDescMgr;

	private PatrolApproveListMgr patrolApproveListMgr;
	private PatrolApproveDetailMgr patrolApproveDetailMgr;
	private PatrolApproveRecordListMgr patrolApproveRecordListMgr;
	//网约监执
	private WyMgr mWyMgr;
	private MissionDetailMgr missionDetailMgr;
	private TaskOnMapMgr taskOnMapMgr;
	private NewMissionMgr newMissionMgr;
	private MissionListMgr missionListMgr;
	private ChooseTypeMgr chooseTypeMgr;
	//精准设备
	private PreciseDeviceListMgr preciseDeviceListMgr;
	private PreciseDeviceInstructionMgr preciseDeviceInstructionMgr;

	private GeometrySplitMgr geometrySplitMgr;

	private CloudServicesOnMapMgr cloudServicesOnMapMgr;
	private CloudServicesMgr cloudServicesMgr;
	private CloudServiceDetailMgr cloudServiceDetailMgr;
	private CloudServiceDetailMgr2 cloudServiceDetailMgr2;
	private CloudServiceDetailChartMgr cloudServiceDetailChartMgr;
	private CloudVipDescribeMgr cloudVipDescribeMgr;
	private CloudHistoryImgMgr cloudHistoryImgMgr;
	private CloudAdvQueryMgr cloudAdvQueryMgr;
	private CloudVipDetailMgr cloudVipDetailMgr;
	private CloudVipDetailNewMgr cloudVipDetailNewMgr;
	private CloudVipDetailNewMgr2 cloudVipDetailNewMgr2;
	private CloudVipMultipleMgr cloudVipMultipleMgr;
	private CloudAnalyseDetailMgr mCloudAnalyseDetailMgr;
	private MeasureMgr measureMgr;

	/**
	 * Holds a NewCloudMgr2 and is served by getNewCloudMgr. The NewCloudMgr3 instance lives
	 * separately in newCloudMgr3.
	 */
	private NewCloudMgr2 newCloudMgr;
	private NewCloudMgr3 newCloudMgr3;

	/**
	 * Typed _3DTitleShowMgr; its getter is getTitleShowMgr.
	 */
	private _3DTitleShowMgr titleShowMgr;
	/**
	 * Served by getInterestPointShowMap.
	 */
	private InterestPointShowMap pointShowMap;


	private PoiSearchMgr poiSearchMgr;
	private PoiResultListMgr poiResultListMgr;
    private TrackViewMgr trackViewMgr;
    private WebH5Mgr webH5Mgr;
    private PathPlanMgr pathPlanMgr;
	private MapInterestPointMgr mapInterestPointMgr;
	private NewInterestPointMgr newInterestPointMgr;
	private AddNewGroupMgr addNewGroupMgr;
	private ChoseGroupMgr choseGroupMgr;
	private GPoiSearchMgr gPoiSearchMgr;
	private GPoiResultListMgr gPoiResultListMgr;
	private TaskManagerGroupListMgr taskManagerGroupListMgr;
	private IQueryCardMgr iQueryCardMgr;
	private IQueryListMgr iQueryListMgr;
	private IQueryAddMgr iQueryAddMgr;
	private IQueryDetailMgr iQueryDetailMgr;

	//日常任务
	private DailyTaskListAllMgr dailyTaskListAllMgr;
	private DailyTaskListMgr dailyTaskListMgr;
	private DailyTaskPrjListMgr dailyTaskPrjListMgr;
	private DailyTaskListSettingMgr dailyTaskListSettingMgr;
	private DailyTaskLoadMgr dailyTaskLoadMgr;
	private DailyTaskTbMapMgr dailyTaskTbMapMgr;
	private DailyTaskTbListMgr dailyTaskTbListMgr;
	private DailyTaskPrjAddMgr dailyTaskPrjAddMgr;
	private DailyTaskPrjTbDetailMgr dailyTaskPrjTbDetailMgr;
	//随手拍补充任务
	private SnapToTaskPrjListMgr snapToTaskPrjListMgr;

	/**
	 * Only stores the two shared arguments and creates an empty screen list. Each manager is built
	 * by the first call to its getter. Until something adds to the list, getTopUIMgr returns null
	 * and isTopVisible returns false.
	 */
	public UIManager(Context mContext, ViewGroup mUiContainer) {
		super();
		this.mContext = mContext;
		this.mUiContainer = mUiContainer;

		// Starts empty rather than null, so the size checks in getTopUIMgr and isTopVisible need
		// no null guard.
		uiMgrList = new ArrayList<BaseUIMgr>();
	}

	/**
	 * Every manager getter from here on follows this pattern. A null field means the manager has
	 * not been built yet. The getter constructs it with the shared context, the shared container
	 * and this UIManager, caches it, and returns the cached object from then on. Apart from the
	 * child tuban slot, which has a setter, nothing in this class clears these fields, so an
	 * instance and whatever it holds are reused each time its screen is requested.
	 */
	public AddNewGroupMgr getAddNewGroupMgr(){
		if(addNewGroupMgr == null){
			addNewGroupMgr = new AddNewGroupMgr(mContext, mUiContainer, this);
		}
		return addNewGroupMgr;
	}

	/**
	 * Backed by the m-prefixed field mCheckListDKMgr. This is a separate instance from
	 * CheckListMgr and CheckListMapMgr, so building one never builds the others.
	 */
	public CheckListDKMgr getCheckListDKMgr() {
		if (mCheckListDKMgr == null) {
			mCheckListDKMgr = new CheckListDKMgr(mContext, mUiContainer, this);
		}
		return mCheckListDKMgr;
	}

	public CheckListMapMgr getCheckListMapMgr() {
		if (checkListMapMgr == null) {
			checkListMapMgr = new CheckListMapMgr(mContext, mUiContainer, this);
		}
		return checkListMapMgr;
	}

	public CheckListMgr getCheckListMgr() {
		if (mCheckListMgr == null) {
			mCheckListMgr = new CheckListMgr(mContext, mUiContainer, this);
		}
		return mCheckListMgr;
	}

	public CheckTaskListMgr getCheckTaskListMgr() {
		if (checkTaskListMgr == null) {
			checkTaskListMgr = new CheckTaskListMgr(mContext, mUiContainer, this);
		}
		return checkTaskListMgr;
	}

	public CheckTubanDetailMgr getCheckTubanDetailMgr() {
		if (checkTubanDetailMgr == null) {
			checkTubanDetailMgr = new CheckTubanDetailMgr(mContext, mUiContainer, this);
		}
		return checkTubanDetailMgr;
	}

	/**
	 * Builds a child instance on first call without looking at getIsChild. Calling this before the
	 * setter leaves a child in place, and that child's own flag then decides whether
	 * getConfigTaskTubanNewDetailMgr starts returning it.
	 */
	public ConfigTaskTubanNewDetailMgr getChildConfigTaskTubanNewDetailMgr(){
		if (childConfigTaskTubanNewDetailMgr == null) {
			childConfigTaskTubanNewDetailMgr = new ConfigTaskTubanNewDetailMgr(mContext, mUiContainer, this);
		}
		return childConfigTaskTubanNewDetailMgr;
	}

	public ChooseTypeMgr getChooseTypeMgr(){
		if(chooseTypeMgr == null){
			chooseTypeMgr = new ChooseTypeMgr(mContext, mUiContainer, this);
		}
		return chooseTypeMgr;
	}

	public ChoseGroupMgr getChoseGroupMgr(){
		if (choseGroupMgr == null) {
			choseGroupMgr = new ChoseGroupMgr(mContext, mUiContainer, this);
		}
		return choseGroupMgr;
	}

	public CloudAdvQueryMgr getCloudAdvQueryMgr() {
		if (cloudAdvQueryMgr == null) {
			cloudAdvQueryMgr = new CloudAdvQueryMgr(mContext, mUiContainer, this);
		}
		return cloudAdvQueryMgr;
	}

	/**
	 * Backed by the m-prefixed field mCloudAnalyseDetailMgr.
	 */
	public CloudAnalyseDetailMgr getCloudAnalyseDetailMgr(){
		if (mCloudAnalyseDetailMgr == null) {
			mCloudAnalyseDetailMgr = new CloudAnalyseDetailMgr(mContext, mUiContainer, this);
		}
		return mCloudAnalyseDetailMgr;
	}

	public CloudHistoryImgMgr getCloudHistoryImgMgr() {
		if (cloudHistoryImgMgr == null) {
			cloudHistoryImgMgr = new CloudHistoryImgMgr(mContext, mUiContainer, this);
		}
		return cloudHistoryImgMgr;
	}

	public CloudServiceDetailChartMgr getCloudServiceDetailChartMgr() {
		if (cloudServiceDetailChartMgr == null) {
			cloudServiceDetailChartMgr = new CloudServiceDetailChartMgr(mContext, mUiContainer, this);
		}
		return cloudServiceDetailChartMgr;
	}

	/**
	 * CloudServiceDetailMgr and CloudServiceDetailMgr2 are cached in separate fields. Asking for
	 * one neither builds nor replaces the other.
	 */
	public CloudServiceDetailMgr getCloudServiceDetailMgr() {
		if (cloudServiceDetailMgr == null) {
			cloudServiceDetailMgr = new CloudServiceDetailMgr(mContext, mUiContainer, this);
		}
		return cloudServiceDetailMgr;
	}

	public CloudServiceDetailMgr2 getCloudServiceDetailMgr2() {
		if (cloudServiceDetailMgr2 == null) {
			cloudServiceDetailMgr2 = new CloudServiceDetailMgr2(mContext, mUiContainer, this);
		}
		return cloudServiceDetailMgr2;
	}

	public CloudServicesMgr getCloudServicesMgr() {
		if (cloudServicesMgr == null) {
			cloudServicesMgr = new CloudServicesMgr(mContext, mUiContainer, this);
		}
		return cloudServicesMgr;
	}

	public CloudServicesOnMapMgr getCloudServicesOnMapMgr() {
		if (cloudServicesOnMapMgr == null) {
			cloudServicesOnMapMgr = new CloudServicesOnMapMgr(mContext, mUiContainer, this);
		}
		return cloudServicesOnMapMgr;
	}

	public CloudVipDescribeMgr getCloudVipDescribeMgr() {
		if (cloudVipDescribeMgr == null) {
			cloudVipDescribeMgr = new CloudVipDescribeMgr(mContext, mUiContainer, this);
		}
		return cloudVipDescribeMgr;
	}

	public CloudVipDetailMgr getCloudVipDetailMgr() {
		if (cloudVipDetailMgr == null) {
			cloudVipDetailMgr = new CloudVipDetailMgr(mContext, mUiContainer, this);
		}
		return cloudVipDetailMgr;
	}

	/**
	 * CloudVipDetailMgr, CloudVipDetailNewMgr and CloudVipDetailNewMgr2 each have their own slot.
	 * A caller gets whichever class it names, with no fallback between them.
	 */
	public CloudVipDetailNewMgr getCloudVipDetailNewMgr() {
		if (cloudVipDetailNewMgr == null) {
			cloudVipDetailNewMgr = new CloudVipDetailNewMgr(mContext, mUiContainer, this);
		}
		return cloudVipDetailNewMgr;
	}

	public CloudVipDetailNewMgr2 getCloudVipDetailNewMgr2() {
		if (cloudVipDetailNewMgr2 == null) {
			cloudVipDetailNewMgr2 = new CloudVipDetailNewMgr2(mContext, mUiContainer, this);
		}
		return cloudVipDetailNewMgr2;
	}

	public CloudVipMultipleMgr getCloudVipMultipleMgr() {
		if (cloudVipMultipleMgr == null) {
			cloudVipMultipleMgr = new CloudVipMultipleMgr(mContext, mUiContainer, this);
		}
		return cloudVipMultipleMgr;
	}

	public ConfigGdzldjPlotAreaMgr getConfigGdzldjPlotAreaMgr() {
		if (configGdzldjPlotAreaMgr == null) {
			configGdzldjPlotAreaMgr = new ConfigGdzldjPlotAreaMgr(mContext, mUiContainer, this);
		}
		return configGdzldjPlotAreaMgr;
	}

	public ConfigGzlqPlotAreaMgr getConfigGzlqPlotAreaMgr() {
		if (configGzlqPlotAreaMgr == null) {
			configGzlqPlotAreaMgr = new ConfigGzlqPlotAreaMgr(mContext, mUiContainer, this);
		}
		return configGzlqPlotAreaMgr;
	}

	public ConfigGzlqPlotScreenShotMgr getConfigGzlqPlotScreenShotMgr() {
		if (configGzlqPlotScreenShotMgr == null) {
			configGzlqPlotScreenShotMgr = new ConfigGzlqPlotScreenShotMgr(mContext, mUiContainer, this);
		}
		return configGzlqPlotScreenShotMgr;
	}

	public ConfigTaskAutoListMgr getConfigTaskAutoListMgr() {
		if (configTaskAutoListMgr == null) {
			configTaskAutoListMgr = new ConfigTaskAutoListMgr(mContext, mUiContainer, this);
		}
		return configTaskAutoListMgr;
	}

	public ConfigTaskListMgr getConfigTaskListMgr() {
		if (configTaskListMgr == null) {
			configTaskListMgr = new ConfigTaskListMgr(mContext, mUiContainer, this);
		}
		return configTaskListMgr;
	}

	public ConfigTaskPlotAreaMgr getConfigTaskPlotAreaMgr() {
		if (configTaskPlotAreaMgr == null) {
			configTaskPlotAreaMgr = new ConfigTaskPlotAreaMgr(mContext, mUiContainer, this);
		}
		return configTaskPlotAreaMgr;
	}

	public ConfigTaskPlotMultiMgr getConfigTaskPlotMultiMgr() {
		if (configTaskPlotMultiMgr == null) {
			configTaskPlotMultiMgr = new ConfigTaskPlotMultiMgr(mContext, mUiContainer, this);
		}
		return configTaskPlotMultiMgr;
	}

	/**
	 * Chooses between the two tuban detail screens and returns either through their common
	 * BaseUIMgr type. true goes through getConfigTaskTubanNewDetailMgr, so the child routing there
	 * still applies. false returns the cached ConfigTaskTubanDetailMgr. Only the chosen branch
	 * runs, so the other manager is not built by this call.
	 */
	public BaseUIMgr getConfigTaskTubanDetailMgr(boolean useIndependentMgr) {
		return useIndependentMgr ? getConfigTaskTubanNewDetailMgr() : getConfigTaskTubanDetailMgr();
	}

	public ConfigTaskTubanDetailMgr getConfigTaskTubanDetailMgr() {
		if (configTaskTubanDetailMgr == null) {
			configTaskTubanDetailMgr = new ConfigTaskTubanDetailMgr(mContext, mUiContainer, this);
		}
		return configTaskTubanDetailMgr;
	}

	public ConfigTaskTubanMapMgr getConfigTaskTubanMapMgr() {
		if (configTaskTubanMapMgr == null) {
			configTaskTubanMapMgr = new ConfigTaskTubanMapMgr(mContext, mUiContainer, this);
		}
		return configTaskTubanMapMgr;
	}

	public ConfigTaskTubanNewDetailMgr getConfigTaskTubanNewDetailMgr() {
		// The main instance is created even on calls that end up returning the child. After the
		// first call this field is therefore never null.
		if (configTaskTubanNewDetailMgr == null) {
			configTaskTubanNewDetailMgr = new ConfigTaskTubanNewDetailMgr(mContext, mUiContainer, this);
		}

		// The child is returned only when it exists and its own getIsChild() reports true. With
		// the child unset, the call returns the main instance. After
		// setChildConfigTaskTubanNewDetailMgr(x) with x.getIsChild() true, it returns x. If x
		// later reports false, calls fall back to the main instance without clearing x.
		if(childConfigTaskTubanNewDetailMgr != null && childConfigTaskTubanNewDetailMgr.getIsChild()){
			// The child field is already non-null on this path, so going through the getter only
			// returns it and builds nothing new.
			return getChildConfigTaskTubanNewDetailMgr();
		}else {
			return configTaskTubanNewDetailMgr;
		}
	}

	/**
	 * The return type is the base ConfigZjdPlotAreaMgr.
	 */
	public ConfigZjdPlotAreaMgr getConfigZjdPlotAreaMgr() {
		if (configZjdPlotAreaMgr == null) {
			// Builds the ConfigZjdCompPlotAreaMgr subclass into the base-typed slot. Callers get
			// the subclass's behaviour for overridden methods, but must cast to use anything that
			// only ConfigZjdCompPlotAreaMgr declares.
			configZjdPlotAreaMgr = new ConfigZjdCompPlotAreaMgr(mContext, mUiContainer, this);
		}
		return configZjdPlotAreaMgr;
	}

	public DailyTaskListAllMgr getDailyTaskListAllMgr() {
		if (dailyTaskListAllMgr == null) {
			dailyTaskListAllMgr = new DailyTaskListAllMgr(mContext, mUiContainer, this);
		}
		return dailyTaskListAllMgr;
	}

	/**
	 * DailyTaskListAllMgr, DailyTaskListMgr and DailyTaskListSettingMgr are independent cached
	 * instances; none of these getters builds another.
	 */
	public DailyTaskListMgr getDailyTaskListMgr() {
		if (dailyTaskListMgr == null) {
			dailyTaskListMgr = new DailyTaskListMgr(mContext, mUiContainer, this);
		}
		return dailyTaskListMgr;
	}

	public DailyTaskListSettingMgr getDailyTaskListSettingMgr() {
		if (dailyTaskListSettingMgr == null) {
			dailyTaskListSettingMgr = new DailyTaskListSettingMgr(mContext, mUiContainer, this);
		}
		return dailyTaskListSettingMgr;
	}

	public DailyTaskLoadMgr getDailyTaskLoadMgr() {
		if (dailyTaskLoadMgr == null) {
			dailyTaskLoadMgr = new DailyTaskLoadMgr(mContext, mUiContainer, this);
		}
		return dailyTaskLoadMgr;
	}

	public DailyTaskPrjAddMgr getDailyTaskPrjAddMgr() {
		if(dailyTaskPrjAddMgr==null){
			dailyTaskPrjAddMgr = new DailyTaskPrjAddMgr(mContext, mUiContainer, this);
		}
		return dailyTaskPrjAddMgr;
	}

	public DailyTaskPrjListMgr getDailyTaskPrjListMgr() {
		if (dailyTaskPrjListMgr == null) {
			dailyTaskPrjListMgr = new DailyTaskPrjListMgr(mContext, mUiContainer, this);
		}
		return dailyTaskPrjListMgr;
	}

	public DailyTaskPrjTbDetailMgr getDailyTaskPrjTbDetailMgr() {
		if(dailyTaskPrjTbDetailMgr==null){
			dailyTaskPrjTbDetailMgr = new DailyTaskPrjTbDetailMgr(mContext, mUiContainer, this);
		}
		return dailyTaskPrjTbDetailMgr;
	}

	public DailyTaskTbListMgr getDailyTaskTbListMgr() {
		if (dailyTaskTbListMgr == null) {
			dailyTaskTbListMgr = new DailyTaskTbListMgr(mContext, mUiContainer, this);
		}
		return dailyTaskTbListMgr;
	}

	public DailyTaskTbMapMgr getDailyTaskTbMapMgr() {
		if (dailyTaskTbMapMgr == null) {
			dailyTaskTbMapMgr = new DailyTaskTbMapMgr(mContext, mUiContainer, this);
		}
		return dailyTaskTbMapMgr;
	}

	public DescEditMgr getDescEditMgr() {
		if (descEditMgr == null) {
			descEditMgr = new DescEditMgr(mContext, mUiContainer, this);
		}
		return descEditMgr;
	}

	public GeometrySplitMgr getGeometrySplitMgr(){
		if(geometrySplitMgr == null){
			geometrySplitMgr = new GeometrySplitMgr(mContext, mUiContainer, this);
		}
		return geometrySplitMgr;
	}

	/**
	 * Independent of both the main and child slots. It is built on first call and never consulted
	 * by the routing, so code that needs this instance must ask for it by name.
	 */
	public ConfigTaskTubanNewDetailMgr getGrandChildConfigTaskTubanNewDetailMgr() {
		if (grandChildConfigTaskTubanNewDetailMgr == null) {
			grandChildConfigTaskTubanNewDetailMgr = new ConfigTaskTubanNewDetailMgr(mContext, mUiContainer, this);
		}
		return grandChildConfigTaskTubanNewDetailMgr;
	}
    	
	public GridInspectionListMgr getGridInspectionListMgr(){
		if(gridInspectionListMgr == null){
			gridInspectionListMgr = new GridInspectionListMgr(mContext, mUiContainer, this);
		}
		return gridInspectionListMgr;
	}

	/**
	 * GzlqShotScreenMgr is a different class and slot from ShotScreenMg and from
	 * ConfigGzlqPlotScreenShotMgr. Each of the three is built only by its own getter.
	 */
	public GzlqShotScreenMgr getGzlqShotScreenMgr(){
		if (gzlqShotScreenMgr == null) {
			gzlqShotScreenMgr = new GzlqShotScreenMgr(mContext, mUiContainer, this);
		}
		return gzlqShotScreenMgr;
	}

	public IQueryAddMgr getIQueryAddMgr(){
    	if(iQueryAddMgr == null){
    		iQueryAddMgr = new IQueryAddMgr(mContext, mUiContainer, this);
		}
    	return iQueryAddMgr;
	}

	public IQueryDetailMgr getIQueryDetailMgr(){
    	if(iQueryDetailMgr == null){
    		iQueryDetailMgr = new IQueryDetailMgr(mContext, mUiContainer, this);
		}
    	return iQueryDetailMgr;
	}


	/**
	 * Returns the InterestPointShowMap cached in pointShowMap. It is separate from
	 * MapInterestPointMgr and NewInterestPointMgr.
	 */
	public InterestPointShowMap getInterestPointShowMap(){
		if(pointShowMap == null){
			pointShowMap = new InterestPointShowMap(mContext, mUiContainer, this);
		}
		return pointShowMap;
	}

	public LayerSwitchMgr getLayerSwitchMgr() {
		if (layerSwitchMgr == null) {
			layerSwitchMgr = new LayerSwitchMgr(mContext, mUiContainer, this);
		}
		return layerSwitchMgr;
	}

	public MapInterestPointMgr getMapInterestPointMgr(){
		if(mapInterestPointMgr == null){
			mapInterestPointMgr = new MapInterestPointMgr(mContext, mUiContainer, this);
		}
		return mapInterestPointMgr;
	}

	public MeasureMgr getMeasureMgr() {
		if (measureMgr == null) {
			measureMgr = new MeasureMgr(mContext, mUiContainer, this);
		}
		return measureMgr;
	}

	public MissionDetailMgr getMissionDetailMgr() {
		if (missionDetailMgr == null) {
			missionDetailMgr = new MissionDetailMgr(mContext, mUiContainer, this);
		}
		return missionDetailMgr;
	}

	public MissionListMgr getMissionListMgr(){
    	if (missionListMgr == null) {
    		missionListMgr = new MissionListMgr(mContext, mUiContainer, this);
		}
    	return missionListMgr;
	}

	public MountMediaMgr getMountMediaMgr(){
		if (mountMediaMgr == null) {
			mountMediaMgr = new MountMediaMgr(mContext,mUiContainer, this);
		}
		return mountMediaMgr;
	}

	/**
	 * Returns a NewCloudMgr2. NewCloudMgr3 has its own getter and slot, so the two never share an
	 * instance through this class.
	 */
	public NewCloudMgr2 getNewCloudMgr() {
		if (newCloudMgr == null) {
			newCloudMgr = new NewCloudMgr2(mContext, mUiContainer, this);
		}
		return newCloudMgr;
	}

	public NewCloudMgr3 getNewCloudMgr3(){
		if(newCloudMgr3 == null){
			newCloudMgr3 = new NewCloudMgr3(mContext, mUiContainer, this);
		}
		return newCloudMgr3;
	}

	public NewInterestPointMgr getNewInterestPointMgr(){
		if(newInterestPointMgr == null){
			newInterestPointMgr = new NewInterestPointMgr(mContext, mUiContainer, this);
		}
		return newInterestPointMgr;
	}

	public NewMissionMgr getNewMissionMgr() {
		if (newMissionMgr == null) {
			newMissionMgr = new NewMissionMgr(mContext, mUiContainer, this);
		}
		return newMissionMgr;
	}

	public PathPlanMgr getPathPlanMgr(){
		if(pathPlanMgr == null){
			pathPlanMgr = new PathPlanMgr(mContext, mUiContainer, this);
		}
		return pathPlanMgr;
	}

	public PatrolApproveDetailMgr getPatrolApproveDetailMgr(){
		if(patrolApproveDetailMgr == null){
			patrolApproveDetailMgr = new PatrolApproveDetailMgr(mContext, mUiContainer, this);
		}
		return patrolApproveDetailMgr;
	}

	public PatrolApproveListMgr getPatrolApproveListMgr(){
		if(patrolApproveListMgr == null){
			patrolApproveListMgr = new PatrolApproveListMgr(mContext, mUiContainer, this);
		}
		return patrolApproveListMgr;
	}

	public PatrolApproveRecordListMgr getPatrolApproveRecordListMgr(){
		if(patrolApproveRecordListMgr == null){
			patrolApproveRecordListMgr = new PatrolApproveRecordListMgr(mContext, mUiContainer, this);
		}
		return patrolApproveRecordListMgr;
	}

	public PatrolConfigTaskAutoListMgr getPatrolConfigTaskAutoListMgr(){
		if (patrolConfigTaskAutoListMgr == null) {
			patrolConfigTaskAutoListMgr = new PatrolConfigTaskAutoListMgr(mContext, mUiContainer, this);
		}
		return patrolConfigTaskAutoListMgr;
	}

	public PatrolPlanDescMgr getPatrolPlanDescMgr(){
		if(patrolPlanDescMgr == null){
			patrolPlanDescMgr = new PatrolPlanDescMgr(mContext, mUiContainer, this);
		}
		return patrolPlanDescMgr;
	}

	public PatrolPlanListMgr getPatrolPlanListMgr(){
		if(patrolPlanListMgr == null){
			patrolPlanListMgr = new PatrolPlanListMgr(mContext, mUiContainer, this);
		}
		return patrolPlanListMgr;
	}

	public PatrolQuickSnapMgr getPatrolQuickSnapMgr(){
		if (patrolQuickSnapMgr == null) {
			patrolQuickSnapMgr = new PatrolQuickSnapMgr(mContext, mUiContainer, this);
		}
		return patrolQuickSnapMgr;
	}

	public PatrolStatisticsMgr getPatrolStatisticsMgr(){
		if(patrolStatisticsMgr == null){
			patrolStatisticsMgr = new PatrolStatisticsMgr(mContext, mUiContainer, this);
		}
		return patrolStatisticsMgr;
	}

	public PatrolSubmitTaskMgr getPatrolSubmitTaskMgr(){
		if (patrolSubmitTaskMgr == null) {
			patrolSubmitTaskMgr = new PatrolSubmitTaskMgr(mContext, mUiContainer, this);
		}
		return patrolSubmitTaskMgr;
	}

	public PatrolTaskListMgr getPatrolTaskListMgr(){
		if (patrolTaskListMgr == null) {
			patrolTaskListMgr = new PatrolTaskListMgr(mContext, mUiContainer, this);
		}
		return patrolTaskListMgr;
	}

	public PlatformMgr getPlatformMgr() {
		if (platformMgr == null) {
			platformMgr = new PlatformMgr(mContext, mUiContainer, this);
		}
		return platformMgr;
	}

	public PlotAreaMgr getPlotAreaMgr(){
		if (plotAreaMgr == null) {
			plotAreaMgr = new PlotAreaMgr(mContext,mUiContainer, this);
		}
		return plotAreaMgr;
	}

	/**
	 * PoiResultListMgr and PoiSearchMgr are separate from the GPoiResultListMgr and GPoiSearchMgr
	 * served by the lowercase-g getters near the end.
	 */
	public PoiResultListMgr getPoiResultListMgr() {
		if(poiResultListMgr == null){
			poiResultListMgr = new PoiResultListMgr(mContext, mUiContainer, this);
		}
		return poiResultListMgr;
	}

	public PoiSearchMgr getPoiSearchMgr() {
		if(poiSearchMgr == null){
			poiSearchMgr = new PoiSearchMgr(mContext, mUiContainer, this);
		}
		return poiSearchMgr;
	}

	public PreciseDeviceInstructionMgr getPreciseDeviceInstructionMgr(){
		if (preciseDeviceInstructionMgr == null) {
			preciseDeviceInstructionMgr = new PreciseDeviceInstructionMgr(mContext, mUiContainer, this);
		}
		return preciseDeviceInstructionMgr;
	}

	public PreciseDeviceListMgr getPreciseDeviceListMgr(){
		if(preciseDeviceListMgr == null){
			preciseDeviceListMgr = new PreciseDeviceListMgr(mContext,mUiContainer, this);
		}
		return preciseDeviceListMgr;
	}

	public QuickSnapMgr getQuickSnapMgr(){
		if (quickSnapMgr == null) {
			quickSnapMgr = new QuickSnapMgr(mContext,mUiContainer,this);
		}
		return quickSnapMgr;
	}

	/**
	 * Returns the ShotScreenMg type exactly as named, cached in shotScreenMg.
	 */
	public ShotScreenMg getShotScreenMg(){
		if(shotScreenMg == null){
			shotScreenMg = new ShotScreenMg(mContext, mUiContainer, this);
		}
		return  shotScreenMg;
	}

	public SnapDetailMgr getSnapDetailMgr(){
		if (snapDetailMgr == null) {
			snapDetailMgr = new SnapDetailMgr(mContext, mUiContainer, this);
		}
		return snapDetailMgr;
	}

	public SnapStepMgr getSnapStepMgr(){
		if (snapStepMgr == null) {
			snapStepMgr = new SnapStepMgr(mContext,mUiContainer, this);
		}
		return snapStepMgr;
	}

	public SnapToTaskMgr getSnapToTaskMgr(){
		if(snapToTaskMgr == null){
			snapToTaskMgr = new SnapToTaskMgr(mContext,mUiContainer,this);
		}
		return snapToTaskMgr;
	}

	/**
	 * Sits under the snap-to-task heading but has its own slot. It is not built or reset by
	 * getSnapToTaskMgr.
	 */
	public SnapToTaskPrjListMgr getSnapToTaskPrjListMgr(){
		if(snapToTaskPrjListMgr == null){
			snapToTaskPrjListMgr = new SnapToTaskPrjListMgr(mContext,mUiContainer,this);
		}
		return  snapToTaskPrjListMgr;
	}

	/**
	 * TaskGroupListMgr, TaskGroupList2Mgr, TaskGroupListNewMgr and TaskManagerGroupListMgr each
	 * have their own cached slot. A caller gets only the class it asks for.
	 */
	public TaskGroupList2Mgr getTaskGroupList2Mgr() {
		if (taskGroupList2Mgr == null) {
			taskGroupList2Mgr = new TaskGroupList2Mgr(mContext, mUiContainer, this);
		}
		return taskGroupList2Mgr;
	}

	public TaskGroupListMgr getTaskGroupListMgr(){
		if(taskGroupListMgr == null){
			taskGroupListMgr = new TaskGroupListMgr(mContext, mUiContainer, this);
		}
		return taskGroupListMgr;
	}

	public TaskGroupListNewMgr getTaskGroupListNewMgr(){
		if(taskGroupListNewMgr == null){
			taskGroupListNewMgr = new TaskGroupListNewMgr(mContext, mUiContainer, this);
		}
		return taskGroupListNewMgr;
	}

	public TaskManagerGroupListMgr getTaskManagerGroupListMgr(){
		if(taskManagerGroupListMgr == null){
			taskManagerGroupListMgr = new TaskManagerGroupListMgr(mContext, mUiContainer, this);
		}
		return taskManagerGroupListMgr;
	}

	public TaskOnMapMgr getTaskOnMapMgr(){
    	if (taskOnMapMgr == null) {
    		taskOnMapMgr = new TaskOnMapMgr(mContext, mUiContainer, this);
		}
    	return taskOnMapMgr;
	}

	/**
	 * Returns the _3DTitleShowMgr cached in titleShowMgr.
	 */
	public _3DTitleShowMgr getTitleShowMgr(){
		if(titleShowMgr == null){
			titleShowMgr = new _3DTitleShowMgr(mContext, mUiContainer, this);
		}
		return  titleShowMgr;
	}

	/*获取当前显示的mgr*/
	public BaseUIMgr getTopUIMgr() {
		// The last element is the top. With three screens [A, B, C], size is 3 and get(2) yields
		// C. The size check keeps an empty list from reaching get(-1), which would throw
		// IndexOutOfBoundsException.
		if (uiMgrList.size() > 0)
			return uiMgrList.get(uiMgrList.size() - 1);

		// Reached only when the list is empty, so callers must handle null before using the
		// result.
		return null;
	}

	public TrackViewMgr getTrackViewMgr(){
		if(trackViewMgr == null){
			trackViewMgr = new TrackViewMgr(mContext, mUiContainer, this);
		}
		return trackViewMgr;
	}

	/**
	 * Hands out the live list, not a copy. Adds and removes made through it are exactly what
	 * getTopUIMgr and isTopVisible see on their next call.
	 */
	public List<BaseUIMgr> getUIMgrList() {
		return uiMgrList;
	}

	public UserMgr getUserMgr() {
		if (userMgr == null) {
			userMgr = new UserMgr(mContext, mUiContainer, this);
		}
		return userMgr;
	}

	public WebH5Mgr getWebH5Mgr(){
		if(webH5Mgr == null){
			webH5Mgr = new WebH5Mgr(mContext, mUiContainer, this);
		}
		return webH5Mgr;
	}

	/**
	 * Backed by the m-prefixed field mWyMgr.
	 */
	public WyMgr getWyMgr() {
		if (mWyMgr == null) {
			mWyMgr = new WyMgr(mContext, mUiContainer, this);
		}
		return mWyMgr;
	}

	/**
	 * Lowercase g after get, unlike most getters here. Returns the GPoiResultListMgr cached in
	 * gPoiResultListMgr.
	 */
	public GPoiResultListMgr getgPoiResultListMgr() {
		if(gPoiResultListMgr == null){
			gPoiResultListMgr = new GPoiResultListMgr(mContext, mUiContainer, this);
		}
		return gPoiResultListMgr;
	}

	public GPoiSearchMgr getgPoiSearchMgr() {
		if(gPoiSearchMgr == null){
			gPoiSearchMgr = new GPoiSearchMgr(mContext, mUiContainer, this);
		}
		return gPoiSearchMgr;
	}

	/**
	 * Lowercase i after get, unlike getIQueryAddMgr and getIQueryDetailMgr. Each of the four
	 * IQuery getters still caches its own instance.
	 */
	public IQueryCardMgr getiQueryCardMgr() {
    	if(iQueryCardMgr == null){
    		iQueryCardMgr = new IQueryCardMgr(mContext, mUiContainer, this);
		}
    	return iQueryCardMgr;
	}

	public IQueryListMgr getiQueryListMgr() {
    	if(iQueryListMgr == null){
    		iQueryListMgr = new IQueryListMgr(mContext, mUiContainer, this);
		}
    	return iQueryListMgr;
	}

	public boolean isTopVisible() {
		// Delegates to the top screen's own isVisible(). For [A, B] with B hidden the result is
		// false, even if A is visible, because only the last entry is checked.
		if (uiMgrList.size() > 0)
			return uiMgrList.get(uiMgrList.size() - 1).isVisible();

		// An empty list also yields false. From this result alone a caller cannot tell "no screen"
		// from "top screen hidden"; getTopUIMgr returning null distinguishes the two.
		return false;
	}

    /**
     * Replaces the child slot outright and drops whatever instance was there. Passing null
     * restores plain behaviour: getConfigTaskTubanNewDetailMgr returns the main instance again,
     * and the next getChildConfigTaskTubanNewDetailMgr call builds a fresh child.
     */
    public void setChildConfigTaskTubanNewDetailMgr(ConfigTaskTubanNewDetailMgr childConfigTaskTubanNewDetailMgr) {
        this.childConfigTaskTubanNewDetailMgr = childConfigTaskTubanNewDetailMgr;
    }
}
