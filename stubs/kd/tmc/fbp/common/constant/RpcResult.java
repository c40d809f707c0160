// Stand-in for the fbp base module's RpcResult: the answer of a remote call.
package kd.tmc.fbp.common.constant;

public class RpcResult {

	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
