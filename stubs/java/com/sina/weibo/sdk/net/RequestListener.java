// Stand-in for the Sina Weibo SDK interface com.sina.weibo.sdk.net.RequestListener, see
// com.sina.weibo.sdk.openapi.StatusesAPI.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
