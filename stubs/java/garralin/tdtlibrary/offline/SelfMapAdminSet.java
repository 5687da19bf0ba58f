/*
 * Stand-in for the map library's SelfMapAdminSet (garralin.tdtlibrary): a province (or the group
 * of municipalities) of the offline map list with its cities and its tick in the list.
 */
package garralin.tdtlibrary.offline;

import garralin.tdtlibrary.offline.TOfflineMapInfo.CheckStatus;

import java.util.ArrayList;

public class SelfMapAdminSet {
    private String name;
    private int type;
    private ArrayList<SelfCity> selfCities = new ArrayList<>();
    private CheckStatus checkStatus = CheckStatus.NOTCHECK;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<SelfCity> getSelfCities() {
        return selfCities;
    }

    public void setSelfCities(ArrayList<SelfCity> selfCities) {
        this.selfCities = selfCities;
        for (SelfCity selfCity : selfCities) {
            selfCity.setParent(this);
        }
    }

    /**
     * 每个城市包成一个未勾选的 SelfCity
     */
    public void setCities(ArrayList<TOfflineMapManager.City> cities) {
        ArrayList<SelfCity> list = new ArrayList<>();
        if (cities != null) {
            for (TOfflineMapManager.City city : cities) {
                SelfCity selfCity = new SelfCity();
                selfCity.setCity(city);
                list.add(selfCity);
            }
        }
        setSelfCities(list);
    }

    public CheckStatus getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(CheckStatus checkStatus) {
        this.checkStatus = checkStatus;
    }
}
