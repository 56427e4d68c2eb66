// Stand-in for AndroidPicker 1.5 (cn.qqtheme.framework), not served by Maven Central: the address picker over the bundled city.json.
package cn.qqtheme.framework.entity;

/** One region of city.json: its code and its name. */
public abstract class Area {
    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
