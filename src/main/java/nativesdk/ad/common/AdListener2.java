package nativesdk.ad.common;

/**
 * 初始化SDK时传入的监听器
 */
public interface AdListener2 {
	/**
	 * 初始化成功的回调
	 */
	public void onLoaded();

	/**
	 * 初始化失败的回调
	 */
	public void onError(String error);
}
