/*
 * Stand-in for the map library's SelfCity (garralin.tdtlibrary): a city of the offline map list
 * with its tick in the list.
 */
package garralin.tdtlibrary.offline;

import garralin.tdtlibrary.offline.TOfflineMapInfo.CheckStatus;

public class SelfCity {
    private TOfflineMapManager.City city;
    private CheckStatus checkStatus = CheckStatus.NOTCHECK;
    private SelfMapAdminSet parent;

    public TOfflineMapManager.City getCity() {
        return city;
    }

    public void setCity(TOfflineMapManager.City city) {
        this.city = city;
    }

    public CheckStatus getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(CheckStatus checkStatus) {
        this.checkStatus = checkStatus;
    }

    /**
     * 所属的省，未归入省时为 null
     */
    public SelfMapAdminSet getParent() {
        return parent;
    }

    void setParent(SelfMapAdminSet parent) {
        this.parent = parent;
    }
}
