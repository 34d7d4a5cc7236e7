/*
 * Bean for one parameter in a method view: its name, its type as text and its description.
 */
package kd.bos.mservice.catalog.view;

/**
 * View of one parameter of a service method.
 */
public class MParamterInfo {
    private String name;
    /**
     * For defined services the test expects the definition's typeStr here, e.g. java.lang.Long,
     * and desc takes its describe.
     */
    private String type;
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
