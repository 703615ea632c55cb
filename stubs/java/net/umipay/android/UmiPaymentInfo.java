package net.umipay.android;

/**
 * Stand-in for the umipay billing service's payment description.
 */
public class UmiPaymentInfo {

	private String customInfo;
	private String roleId;

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
}
