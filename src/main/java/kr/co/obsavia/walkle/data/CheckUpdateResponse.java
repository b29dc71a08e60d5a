/*
 * Response to an update check: whether a newer version exists, whether updating is forced, and a
 * message and link to show, on top of the BaseResponse fields.
 */
package kr.co.obsavia.walkle.data;

public class CheckUpdateResponse extends BaseResponse {
    private boolean hasNewVersion;
    /**
     * The getter and setter for this field drop the "is" prefix, as isForceUpdate and
     * setForceUpdate.
     */
    private boolean isForceUpdate;
    private String updateMSG;
    private String updateURL;

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    public String getUpdateMSG() {
        return updateMSG;
    }

    public void setUpdateMSG(String updateMSG) {
        this.updateMSG = updateMSG;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }
}
