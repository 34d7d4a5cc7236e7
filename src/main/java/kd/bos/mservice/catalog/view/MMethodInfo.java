/*
 * Mutable bean for one method in a service view; the test reads these back from view catalog nodes
 * as JSON through JSONUtils.
 */
package kd.bos.mservice.catalog.view;

import java.util.ArrayList;
import java.util.List;

/**
 * View of one method of a registered service.
 */
public class MMethodInfo {
    private String methodName;
    /**
     * Type as plain text with generic arguments kept. For example, the test expects
     * java.util.List<java.lang.Long>, and for defined services it expects the definition's return
     * type, such as boolean.
     */
    private String returnType;
    private String paramModel;
    private String returnValModel;
    private String desc;
    /**
     * Starts as an empty mutable list, so addParameter works at once. After setParameters with an
     * immutable list such as List.of, addParameter throws UnsupportedOperationException; after
     * setParameters with null, it throws NullPointerException.
     */
    private List<MParamterInfo> parameters = new ArrayList<>();

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getParamModel() {
        return paramModel;
    }

    public void setParamModel(String paramModel) {
        this.paramModel = paramModel;
    }

    public String getReturnValModel() {
        return returnValModel;
    }

    public void setReturnValModel(String returnValModel) {
        this.returnValModel = returnValModel;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<MParamterInfo> getParameters() {
        return parameters;
    }

    public void setParameters(List<MParamterInfo> parameters) {
        this.parameters = parameters;
    }

    public void addParameter(MParamterInfo parameter) {
        parameters.add(parameter);
    }
}
