/*
 * Posts text, or text with an image, to Sina Weibo through the Weibo SDK, and authorizes first
 * when needed. Each public shareSinaWB overload reads the stored access token. If the token is
 * missing or invalid, or was stamped on a different calendar day, it runs the SDK authorize flow,
 * saves the new token and day stamp, and then goes on to the matching doShare method. The optional
 * ShareListener gets onAuthStart and onAuthComplete around authorization, and onShareStart and
 * onShareComplete around the post. mAccessToken is shared state: every share call overwrites it,
 * and the doShare methods build their StatusesAPI from it when they run.
 */
package com.allemex.P.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.AccessTokenKeeper;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SinaWeibo {
	/**
	 * Comma-separated permission scopes given to WeiboAuth in the constructor, so every
	 * authorization started here requests them.
	 */
	public final static String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog,"
					+ "invitation_write";
	
    /** 微博授权类 */
    private WeiboAuth mWeiboAuth;
    /** AccessToken，第三方为了方便应用使用的消息的封装类。 */
    private Oauth2AccessToken mAccessToken;
    /** 上下文 */
    private Context context;
    
    /**
     * Application key and redirect address given to WeiboAuth for every authorization this class
     * starts.
     */
    private static final String APP_KEY      = "YOUR_APP_KEY";
    private static final String REDIRECT_URL = "http://www.share-redirect.example";
    
    /**
     * Keeps the context because token preferences and image resources are read from it later, and
     * builds the single WeiboAuth that all three share overloads reuse.
     */
    public SinaWeibo(Context context) {
    	LogManager.getInstance().saveLogToFile("Sina");
    	this.context = context;
        // 创建微博授权类
        mWeiboAuth = new WeiboAuth(context, APP_KEY, REDIRECT_URL, SCOPE);
    }
      
    /**
     * Stores the current time in milliseconds in a private preferences file; in the shown code it
     * is called only after a newly authorized token has been written.
     */
    private void setMyTokenTime() {
    	SharedPreferences sharedPref = context.getSharedPreferences("sinawb_token_time", Context.MODE_PRIVATE);
    	sharedPref.edit().putLong("sinawb_token_time", System.currentTimeMillis()).commit();
    }
    
    /**
     * Returns 0 when no stamp was ever written, and checkMyTokenExpired treats 0 as expired.
     */
    private long getMyTokenTime() {
    	SharedPreferences sharedPref = context.getSharedPreferences("sinawb_token_time", Context.MODE_PRIVATE);
		return sharedPref.getLong("sinawb_token_time", 0);
    }
    
    /**
     * Compares calendar days in the default time zone as yyyy-MM-dd strings, not elapsed time, so
     * a token stamped late one evening counts as expired a few minutes after midnight, while one
     * stamped just after midnight lasts almost a whole day.
     */
    private boolean checkMyTokenExpired() {
    	long time = getMyTokenTime();
    	if(time == 0) {
    		return true;
    	}
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	String lastTime = sdf.format(new Date(time));
    	String now = sdf.format(new Date());
    	
    	return (lastTime.equals(now) == false);
    }
    
    /**
     * Shares plain text. The SDK validity check and the same-day check must both pass to skip
     * authorization, and either failure leads to the authorize flow.
     */
    public void shareSinaWB(final Activity activity, final String text, final ShareListener listener) {
		boolean needReAuth = true;
		
    	//判断是否需要重新授权
        mAccessToken = AccessTokenKeeper.readAccessToken(context);
        if(mAccessToken != null && mAccessToken.isSessionValid()) {
        	needReAuth = false;
        	if(checkMyTokenExpired()) {
        		needReAuth = true;
        	}
        }
        
        if(needReAuth == false) {
        	//分享
        	doShareText(text, listener);
        }
        else {
        	//重新授权&分享
    		if(listener != null) {
    			// Fires before the authorization screen is shown, so the caller hears of it before
    			// control leaves for the login flow.
    			listener.onAuthStart();
    		}
    		mWeiboAuth.authorize(new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException e) {
                	// The exception is logged and its message translated by getErrorMessage, which
                	// may return null.
                	FoundationalTools.markException(e);
                	if(listener != null) {
                		listener.onAuthComplete(false, getErrorMessage(e));
                	}
                }

                @Override
                public void onComplete(Bundle values) {
                	// Authorization is reported as successful before the bundle is parsed; if the
                	// parsed token is not valid, nothing is saved or shared and the listener gets
                	// no further call.
                	if(listener != null) {
                		listener.onAuthComplete(true, null);
                	}
                	mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                    if (mAccessToken.isSessionValid()) {
                    	// The token and the day stamp are saved before sharing, so later calls on
                    	// the same day skip authorization.
                    	AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
                    	setMyTokenTime();
                        doShareText(text, listener);
                    }
                }

                @Override
                public void onCancel() {
                	if(listener != null) {
                		// Cancelling ends the flow with a failed auth result and a fixed message,
                		// and no share is attempted.
                		listener.onAuthComplete(false, "分享已取消");
                	}
                }
            }, 1);
        }
    }

    /**
     * Same flow as the text overload, but it shares an image decoded from the given drawable
     * resource id.
     */
    public void shareSinaWB(final Activity activity, final String text, final int resid, final ShareListener listener) {
   		boolean needReAuth = true;
   		
       	//判断是否需要重新授权
        mAccessToken = AccessTokenKeeper.readAccessToken(context);
        if(mAccessToken != null && mAccessToken.isSessionValid()) {
        	needReAuth = false;
        	if(checkMyTokenExpired()) {
        		needReAuth = true;
        	}
        }
        
        if(needReAuth == false) {
        	//分享
        	doShareImage(text, resid, listener);
        }
        else {
        	//重新授权&分享
    		if(listener != null) {
    			listener.onAuthStart();
    		}
    		mWeiboAuth.authorize(new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException e) {
                	FoundationalTools.markException(e);
                	if(listener != null) {
                		listener.onAuthComplete(false, getErrorMessage(e));
                	}
                }

                @Override
                public void onComplete(Bundle values) {
                	if(listener != null) {
                		listener.onAuthComplete(true, null);
                	}
                	mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                    if (mAccessToken.isSessionValid()) {
                    	AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
                    	setMyTokenTime();
                        doShareImage(text, resid, listener);
                    }
                }

                @Override
                public void onCancel() {
                	if(listener != null) {
                		listener.onAuthComplete(false, "分享已取消");
                	}
                }
            }, 1);
        }
    }
    
    /**
     * Same flow for a bitmap the caller supplies; bmpNeedRecycle decides whether the upload
     * failure handler may recycle it.
     */
    public void shareSinaWB(final Activity activity, final String text, final Bitmap bmp, final boolean bmpNeedRecycle, final ShareListener listener) {
   		boolean needReAuth = true;
   		
       	//判断是否需要重新授权
        mAccessToken = AccessTokenKeeper.readAccessToken(context);
        if(mAccessToken != null && mAccessToken.isSessionValid()) {
        	needReAuth = false;
        	if(checkMyTokenExpired()) {
        		needReAuth = true;
        	}
        }
        
        if(needReAuth == false) {
        	//分享
        	doShareImage(text, bmp, bmpNeedRecycle, listener);
        }
        else {
        	//重新授权&分享
    		if(listener != null) {
    			listener.onAuthStart();
    		}
    		mWeiboAuth.authorize(new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException e) {
                	FoundationalTools.markException(e);
                	if(listener != null) {
                		listener.onAuthComplete(false, getErrorMessage(e));
                	}
                }

                @Override
                public void onComplete(Bundle values) {
                	if(listener != null) {
                		listener.onAuthComplete(true, null);
                	}
                	mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                    if (mAccessToken.isSessionValid()) {
                    	AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
                    	setMyTokenTime();
                        doShareImage(text, bmp, bmpNeedRecycle, listener);
                    }
                }

                @Override
                public void onCancel() {
                	if(listener != null) {
                		listener.onAuthComplete(false, "分享已取消");
                	}
                }
            }, 1);
        }
    }

    /**
     * Needs mAccessToken to already hold the token that passed the checks, because StatusesAPI is
     * built from it at call time.
     */
    private void doShareText(final String text, final ShareListener listener) {
    	if(listener != null) {
    		listener.onShareStart();
    	}
    	StatusesAPI api = new StatusesAPI(mAccessToken);
    	// The result comes back through RequestListener; on success the response body is ignored
    	// and only a true result is reported.
    	api.update(text, "", "", new RequestListener() {
			@Override
			public void onWeiboException(WeiboException e) {
				if(listener != null) {
					listener.onShareComplete(false, getErrorMessage(e));
				}
			}
			
			@Override
			public void onComplete(String response) {
				if(listener != null) {
					listener.onShareComplete(true, null);
				}
			}
		});
	}
    
	/**
	 * Decodes the resource at full size before uploading; this method created the bitmap, so its
	 * failure handler recycles it without asking the caller.
	 */
	private void doShareImage(final String text, final int resid, final ShareListener listener) {
    	if(listener != null) {
    		listener.onShareStart();
    	}
    	
    	StatusesAPI api = new StatusesAPI(mAccessToken);
    	// decodeResource can return null for a resource it cannot decode, which is why the failure
    	// handler checks for null before recycling.
    	final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resid);
    	api.upload(text, bitmap, "", "", new RequestListener() {
			@Override
			public void onWeiboException(WeiboException e) {
				if(bitmap != null && bitmap.isRecycled() == false) {
					bitmap.recycle();
		      }
				
				if(listener != null) {
					listener.onShareComplete(false, getErrorMessage(e));
				}
			}
			
			@Override
			public void onComplete(String response) {
				if(listener != null) {
					listener.onShareComplete(true, null);
				}
			}
		});
    }
    
    /**
     * The bitmap belongs to the caller and is recycled on failure only when needRecycleBmp is true
     * and it is not already recycled.
     */
    private void doShareImage(final String text, final Bitmap bmp, final boolean needRecycleBmp, final ShareListener listener) {
    	if(listener != null) {
    		listener.onShareStart();
    	}
    	
    	StatusesAPI api = new StatusesAPI(mAccessToken);
    	api.upload(text, bmp, "", "", new RequestListener() {
			@Override
			public void onWeiboException(WeiboException e) {
				if(needRecycleBmp && bmp != null && bmp.isRecycled() == false) {
					bmp.recycle();
		        }
				
				if(listener != null) {
					listener.onShareComplete(false, getErrorMessage(e));
				}
			}
			
			@Override
			public void onComplete(String response) {
				if(listener != null) {
					listener.onShareComplete(true, null);
				}
			}
		});
    }
    
    /**
     * Parses the exception message as JSON and maps error_code to text: three listed codes get
     * fixed messages, and any other code gets a generic prefix followed by the raw message. If the
     * message is not JSON or has no error_code, the swallowed exception leaves result null, so
     * listeners must accept a null message on failure.
     */
    private String getErrorMessage(WeiboException ex) {
		String result = null;
		String message = ex.getMessage();
		try {
			JSONObject json = new JSONObject(message);
			long code = json.getLong("error_code");
			if(code == 20019) {
				result = "提交相同的信息";
			}
			else if(code == 20006) {
				result = "图片太大"; 
			}
			else if(code == 10001) {
				result = "系统错误"; 
			}
			else {
				result = "分享发生异常，" + ex.getMessage();
			}
		}
		catch(Exception ex02) {
		}
		
		return result;
	}
}
