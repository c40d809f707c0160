// Stand-in for the fbp base module's InvocationTaskVO: a service call to retry later.
package kd.tmc.fbp.common.constant;

import java.util.List;

/**
 * Plain bean holding a service call's target, retry limit and string parameters; setters do no
 * checks.
 */
public class InvocationTaskVO {

	private String cloudId;

	private String appId;

	private String serviceName;

	private String methodName;

	private int maxRetryCount;

	private List<String> params;

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public int getMaxRetryCount() {
		return maxRetryCount;
	}

	public void setMaxRetryCount(int maxRetryCount) {
		this.maxRetryCount = maxRetryCount;
	}

	public List<String> getParams() {
		return params;
	}

	public void setParams(List<String> params) {
		this.params = params;
	}
}
