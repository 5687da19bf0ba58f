/*
 * Holds one biz's descriptive fields and counters, plus the order and selection inherited from
 * BizRoot. DailyTaskListSettingMgr uses its id as the preference key and sets its order from saved
 * settings. Apart from canAddPrj and canAddTb it does no work: times are kept as strings and
 * counters as ints, with no checks. Each field is zero, false or null until set.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class TaskBiz extends BizRoot {

    /**
     * Time values are plain strings with no parsing or format check here.
     */
    private String endtime;
    /**
     * Key for the saved show or hide order in DailyTaskListSettingMgr; a null or empty id means a
     * toggle is not saved.
     */
    private String id;
    private String img;
    private String loadtime;
    private String name;
    /**
     * Counters default to 0 and are only stored and returned here; nothing in this class sums or
     * checks them.
     */
    private int numAll;
    private int numJflzFw;
    private int numJflzTb;
    private int numMyCreate;
    private int numMyTask;
    private int numWdc;
    private int numWttz;
    private int numXf;
    private int numsubmit;
    private String ori;
    private String remark;
    private String starttime;
    /**
     * Only zero versus nonzero matters inside this class, through canAddPrj.
     */
    private int type;
    /**
     * Defaults to false and is only stored and returned here.
     */
    private boolean current;
    private long lastMsgTime;
    private long syncTime;

    /**
     * 有项目层级的业务（type 不为 0）可以新建项目
     */
    public boolean canAddPrj() {
        return type != 0;
    }

    /**
     * Always true, whatever the type, unlike canAddPrj.
     */
    public boolean canAddTb() {
        return true;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getId() {
        return id;
    }

    /**
     * Changing the id after settings are saved points the biz at a different preference entry, so
     * its shown or hidden state follows the new key.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLoadtime() {
        return loadtime;
    }

    public void setLoadtime(String loadtime) {
        this.loadtime = loadtime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumAll() {
        return numAll;
    }

    public void setNumAll(int numAll) {
        this.numAll = numAll;
    }

    public int getNumJflzFw() {
        return numJflzFw;
    }

    public void setNumJflzFw(int numJflzFw) {
        this.numJflzFw = numJflzFw;
    }

    public int getNumJflzTb() {
        return numJflzTb;
    }

    public void setNumJflzTb(int numJflzTb) {
        this.numJflzTb = numJflzTb;
    }

    public int getNumMyCreate() {
        return numMyCreate;
    }

    public void setNumMyCreate(int numMyCreate) {
        this.numMyCreate = numMyCreate;
    }

    public int getNumMyTask() {
        return numMyTask;
    }

    public void setNumMyTask(int numMyTask) {
        this.numMyTask = numMyTask;
    }

    public int getNumWdc() {
        return numWdc;
    }

    public void setNumWdc(int numWdc) {
        this.numWdc = numWdc;
    }

    public int getNumWttz() {
        return numWttz;
    }

    public void setNumWttz(int numWttz) {
        this.numWttz = numWttz;
    }

    public int getNumXf() {
        return numXf;
    }

    public void setNumXf(int numXf) {
        this.numXf = numXf;
    }

    public int getNumsubmit() {
        return numsubmit;
    }

    public void setNumsubmit(int numsubmit) {
        this.numsubmit = numsubmit;
    }

    public String getOri() {
        return ori;
    }

    public void setOri(String ori) {
        this.ori = ori;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }
}
