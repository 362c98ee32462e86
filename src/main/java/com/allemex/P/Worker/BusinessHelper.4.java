package com.allemex.P.Worker;

import android.app.Activity;
import com.allemex.P.Cache.ChatCache;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.FundCache;
import com.allemex.P.Cache.ProductCache;
import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.Cache.TrustCache;
import com.allemex.P.Cache.ViewManager;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.Model.ChatMessage;
import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.WebServiceType;
import com.allemex.P.activity.customer.CustomerHomeFragment;
import com.allemex.P.chat.XmppConnection;
import com.allemex.P.ws.Volley.VolleyHelper;
import com.allemex.P.ws.WebServiceCallback;
import com.allemex.P.ws.WebServiceHelper;
import com.allemex.P.ws.WebServiceManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import org.json.JSONObject;

public class BusinessHelper {

	private WebServiceHelper serviceHelper = new WebServiceHelper();

	/**
	 * Handles a customer-update notice. It acknowledges the notice, merges the server data into
	 * the cache or adds a new customer, posts a change message, and refreshes the UI.
	 */
	public void handleUpdateCustomer(final String receiverId,
			String senderId, String CreateDate, JSONObject json) {
		if (json != null) {
			// 向发送方回复消息确认
			ChatMessage msg = new ChatMessage();
			msg.mediaType = 5;
			msg.senderId = receiverId;
			msg.receiverId = senderId;
			msg.content = CreateDate;
			// Acknowledges the update to the sender. Sender and receiver are swapped from the
			// incoming message, and CreateDate is echoed back as the content.
			sendMsg(null, null, msg, null);
			// 获取客户最新信息,存入本地
			MCustomer cus = MCustomer.getModelFromServerModel(json);
			if (cus != null) {
				MCustomer customer = CustomerCache.getInstance()
						.GetCustomerById(cus.customerId);
				if (customer != null) {
					customer.picUrl = cus.picUrl;
					customer.phoneNo = cus.phoneNo;
					customer.pinYin = cus.pinYin;
					customer.nickName = cus.nickName;
					customer.remark = cus.remark;
					customer.sex = cus.sex;
					customer.qrCodeUrl = cus.qrCodeUrl;
					customer.cityCode = cus.cityCode;
					customer.cityName = cus.cityName;
					customer.Gold = cus.Gold;
					// A null or empty score from the server does not overwrite the locally known
					// risk score.
					if (cus.riskTest_TotalScore != null
							&& !cus.riskTest_TotalScore.isEmpty()) {
						customer.riskTest_TotalScore = cus.riskTest_TotalScore;
					}
					// The server model is what goes to UpdateCustomer, not the merged cached
					// object.
					CustomerCache.getInstance().UpdateCustomer(cus);
					String name = customer.remarkName;
					// A remark name of null, empty or "--" counts as no remark, so the nickname
					// with the prefix is used instead.
					if (name == null || name.isEmpty() || name.equals("--")) {
						name = "您的一位客户" + customer.nickName;
					}
					if (name == null || name.isEmpty()) {
						name = "您的一位客户";
					}
					String message = name + "的信息发生变更！";

					sendMessageReal(message, "示例平台", message, "chat", 17,
							customer.customerId);
				} else {
					// An unknown customer is stored as new with state 3 and source 0, and gets a
					// new-customer red dot.
					cus.customerSource = 0;
					cus.stateDate = System.currentTimeMillis();
					cus.createDate = new Date();
					cus.state = 3;
					CustomerCache.getInstance().SaveCustomer(cus);
					// 增加新客户的小红点
					RedPointCache.getInstance().AddNewCustomer(cus.customerId);
					String name = cus.remarkName;
					if (name == null || name.isEmpty() || name.equals("--")) {
						name = "您的一位客户" + cus.nickName;
					}
					if (name == null || name.isEmpty()) {
						name = "您的一位客户";
					}
					String message = name + "的信息发生变更！";
					sendMessageReal(message, "示例平台", message, "chat", 17,
							cus.customerId);
				}
				// The list and red-dot refresh is posted only while the main activity exists,
				// because fragments and views are touched on the UI thread.
				if (MainLeftMenuActivity.instance != null) {
					MainLeftMenuActivity.instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 跟新列表及红点状态
							CustomerHomeFragment fragment = (CustomerHomeFragment) MainLeftMenuActivity.instance
									.getFragment("planner");
							if (fragment != null) {
								fragment.RefreshChatData();
							}
							// instance is read again because it may have been cleared between
							// posting and running.
							MainLeftMenuActivity mainActivity = MainLeftMenuActivity.instance;
							if (mainActivity != null) {
								mainActivity.RefChatRedDot();
							}
							if (ViewManager.getInstance().webHomePageFragment != null) {
								ViewManager.getInstance().webHomePageFragment
										.RefRedDot();
							}
							if (ViewManager.getInstance().newCustomerActivity != null) {
								ViewManager.getInstance().newCustomerActivity
										.RefreshData();
							}
						}
					});
				}

			}
		}
	}

	/**
	 * 发送消息给客户端
	 */
	public void sendMsg(final Activity activity, String workId,
			final ChatMessage chat, final ChatCallbackFunction callbackFun) {
		if (chat == null) {
			return;
		}
		// 去除不安全字符
		if (chat.mediaType == 1) {
			// For mediaType 1, content must be non-null. Backslashes, angle brackets and both
			// quote marks are removed before the text is sent or stored.
			String msgText = chat.content.replace("\\", "");
			msgText = msgText.replace("<", "");
			msgText = msgText.replace(">", "");
			msgText = msgText.replace("\"", "");
			msgText = msgText.replace("'", "");
			chat.content = msgText;
		}

		// An existing MessageId is kept so that a resend carries the same id into the cache check
		// below.
		chat.MessageId = (chat.MessageId == null) ? UUID.randomUUID()
				.toString() : chat.MessageId;
		chat.senderId = chat.senderId == null ? getUserInfo().uid
				: chat.senderId;
		// The timestamp is always reset to now, even for resends.
		chat.time = new Date().getTime();
		// 发送消息确认
		if (chat.mediaType == 5) {
			XmppConnection.getInstance().SendMessage(chat.receiverId,
					"MessageVerify@" + chat.content, true);
		} else {
			// A message already in the local cache is not added again, so a resend with the same
			// MessageId is not stored twice.
			boolean isSaveLocal = ChatCache.getInstance().isMsgReceived(
					chat.MessageId);
			if (!isSaveLocal) {
				// A type-0 message that is not yet cached returns here without being sent or
				// queued.
				if (chat != null && chat.mediaType == 0) {
					return;
				} else if (chat.mediaType == 1 || chat.mediaType == 4
						|| chat.mediaType == 6 || chat.mediaType == 7
						|| chat.mediaType == 2 || chat.mediaType == 3
						|| chat.mediaType == 9 || chat.mediaType == 8) {
					ChatCache.getInstance().addMsg(chat);
				}
			}
			XmppWriteWorkerManager.getInstance().AddWork(activity, true,
					new Object[] { chat }, new ChatMessageWorkFunction() {
						@Override
						public Object OnWorkFunction(Object object) {
							Object[] objArray = (Object[]) object;
							ChatMessage model = ((ChatMessage) objArray[0]);
							int msgCount = 0;
							if (objArray.length > 1) {
								// An optional second element carries a count. It is parsed as a
								// double so values like "3.0" are accepted, then truncated to an
								// int.
								msgCount = (int) Double.parseDouble(objArray[1]
										.toString());
							}
							if (model.mediaType == 1 || model.mediaType == 4
									|| model.mediaType == 6
									|| model.mediaType == 7
									|| model.mediaType == 9
									|| model.mediaType == 8) {
								// 直接发送消息内容
								JSONObject json = ChatMessage
										.getSendDictionary(model);
								XmppConnection.getInstance().SendMessage(
										model.receiverId, json.toString(), null);
							} else if (model.mediaType == 2
									|| model.mediaType == 3) {
								// 找到要上传的图片或语音的文件名称
								final ChatMessage finalChat = model;
								String[] imageFile = model.localFileName
										.split("/");
								String file = imageFile[imageFile.length - 1];
								// The file name is the last path segment without its extension, so
								// "a/b/x.png" gives "x". A name with no "." makes lastIndexOf
								// return -1 and substring throw.
								String fileName = file.substring(0,
										file.lastIndexOf("."));
								WebServiceManager.Instance
										.CallWebService(
												activity,
												WebServiceType.WebServiceType_UploadFile,
												new Object[] {
														model.localFileName,
														fileName,
														file
																.contains("png") ? "png"
																: "amr" },
												new WebServiceCallback() {
													@Override
													public void OnWebServiceReturn(
															Object object) {
														if (object != null) {
															ChatMessage chatMessage = finalChat;
															String imageUrl = object
																	.toString();
															if (imageUrl != null
																	&& !imageUrl
																			.isEmpty()) {
																chatMessage.url = imageUrl;
																chatMessage.status = 1;
																JSONObject json = ChatMessage
																		.getSendDictionary(chatMessage);
																XmppConnection
																		.getInstance()
																		.SendMessage(
																				chatMessage.receiverId,
																				json.toString(),
																				null);
																// callbackFun must be non-null for media types 2 and
																// 3, because it is called here without a check.
																callbackFun.OnReceiveMessage(chatMessage);
															}
														}
													}
												});
							}
							// Above 10 the message is marked with status 2. This happens after the
							// send has already been attempted.
							if (msgCount > 10) {
								model.status = 2;
							}
							return model;
						}
					}, callbackFun, workId);
		}

	}

	/**
	 * Resolves a customer by id asynchronously and caches the result.
	 */
	public void GetCustomerByServiceId(final Activity activity, String workId,
			String customerId, final CallBackFunction callback) {
		// Id "0" is a fixed local customer that is saved and returned without any network call.
		// customerId must not be null.
		if (customerId.equals("0")) {
			MCustomer customer = new MCustomer();
			customer.nickName = "示例平台客户：小萌";
			customer.customerId = "0";
			customer.state = 0;
			CustomerCache.getInstance().SaveCustomer(customer);
			callback.OnBusinessReturn(customer);
			return;
		} else {
			VolleyHelper
					.getInstance()
					.VolleyMethodRequestToJson(
							1,
							WebServiceType.WebServiceType_GetCustomerById,
							customerId, new CallBackFunction() {
								@Override
								public void OnBusinessReturn(Object object) {
									JSONObject account = ((JSONObject) object);
									MCustomer customer = null;
									// A null response reaches the callback as null. Otherwise the
									// parsed customer is cached with state 3.
									if (account != null) {
										customer = MCustomer
												.getModelFromServerModel(account);
										customer.state = 3;
										CustomerCache.getInstance()
												.SaveCustomer(customer);
									}
									callback.OnBusinessReturn(customer);
								}
							});
		}
	}

	public MCustomer GetCustomerServicebyId(String customerId) {
		// This is a synchronous call, unlike the Volley-based lookups above. A non-null response
		// is assumed to parse into a non-null customer.
		JSONObject object = (JSONObject) serviceHelper.callWebService(
				WebServiceType.WebServiceType_GetCustomerById,
				new Object[] { customerId });
		MCustomer customer = null;
		if (object != null) {
			customer = MCustomer.getModelFromServerModel(object);
			customer.state = 3;
			// 存入缓存
			CustomerCache.getInstance().SaveCustomer(customer);
		}
		return customer;
	}

	/**
	 * 清除客户的财务消息提醒气泡
	 */
	public void RemoveCustomerMessage(Activity activity, String workId,
			final String customerId, final CallBackFunction callback) {
		// This uses getInstance rather than the local-works queue. It clears the customer's
		// financial messages and both interest red points.
		BusinessWorkManager.getInstance().AddWork(activity,
				new Object[] { customerId }, new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] objArray = (Object[]) object;
						String cusId = (String) objArray[0];
						ChatCache.getInstance().RemoveFinancialMessage(cusId);
						RedPointCache.getInstance().ReadCustomerInterest(cusId);
						RedPointCache.getInstance().ReadChatMessageInterest(
								cusId);
						return null;
					}
				}, callback, workId);
	}

	/**
	 * 更新一条客户数据
	 */
	public void UpdateCustomerByServiceId(final Activity activity,
			String workId, String id, final CallBackFunction callback) {
		VolleyHelper.getInstance().VolleyMethodRequestToJson(
				1,
				WebServiceType.WebServiceType_GetCustomerById, id,
				new CallBackFunction() {
					@Override
					public void OnBusinessReturn(Object object) {
						JSONObject json = (JSONObject) object;
						if (json == null) {
							if (callback != null) {
								callback.OnBusinessReturn(null);
							}
						} else {
							MCustomer cus = MCustomer
									.getModelFromServerModel(json);
							// The customer must already be in the cache, since the fields are
							// copied onto the cached object without a null check. Here the risk
							// score is copied even when empty.
							MCustomer customer = CustomerCache.getInstance()
									.GetCustomerById(cus.customerId);
							customer.picUrl = cus.picUrl;
							customer.phoneNo = cus.phoneNo;
							customer.cityCode = cus.cityCode;
							customer.riskTest_TotalScore = cus.riskTest_TotalScore;
							customer.nickName = cus.nickName;
							customer.Gold = cus.Gold;
							customer.sex = cus.sex;
							CustomerCache.getInstance().SaveCustomer(customer);
							// The callback always receives null, on success as well as on failure.
							if (callback != null) {
								callback.OnBusinessReturn(null);
							}
						}
					}
				});
	}

	public void getAllProductList(Activity activity, String workId,
			final String pageIndex, final String[] bankCode,
			final String cityCode, final String sortcolumn, final String desc,
			final CallBackFunction callback) {
		// The argument array is unpacked by index inside the worker, so its order must match the
		// casts below.
		BusinessWorkManager.getLocalWorksInstance().AddWork(activity,
				new Object[] { bankCode, cityCode, sortcolumn, desc, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						String[] bank = (String[]) array[0];
						String city = (String) array[1];
						String sortClm = (String) array[2];
						String sortDesc = (String) array[3];
						// The page index arrives as a string, so a non-numeric value throws
						// NumberFormatException.
						int pindex = Integer.valueOf(array[4].toString()); // 页码
						return ProductCache
								.getInstance()
								.getProductAllBank(pindex, city, bank, sortClm,
										sortDesc);

					}
				}, callback, workId);
	}

	public void searchProductList(Activity activity, String workId,
			final int pageIndex, final String searchKey, final String sortcolumn,
			final String desc, final CallBackFunction callback) {
		BusinessWorkManager.getLocalWorksInstance().AddWork(
				activity,
				new Object[] { pageIndex, sortcolumn, desc, searchKey },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						int pindex = Integer.valueOf(array[0].toString()); // 页码
						String sortClm = (String) array[1];
						String sortDesc = (String) array[2];
						String search =  (String) array[3];
						return ProductCache.getInstance().SearchProduct(pindex,search,sortClm,sortDesc);
					}
				}, callback, workId);
	}

	public void filterProductList(final Activity activity, String workId,
			final int pageIndex, final String[] bankCode, final String city,
			final String profit, final String manageperiodToDay,
			final String currency, final String isProtect,
			final String sortClm, final String desc, final int amount,
			final CallBackFunction callback) {
		BusinessWorkManager.getLocalWorksInstance().AddWork(
				activity,
				new Object[] { bankCode, city, profit, manageperiodToDay,
						currency, isProtect, sortClm, desc, amount, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						String[] bankCode = (String[]) array[0];
						String city = (String) array[1];
						String profit = (String) array[2];
						String manageperiodToDay = (String) array[3];
						String currency = (String) array[4];
						String isProtect = (String) array[5];
						String sortClm = (String) array[6];
						String desc = (String) array[7];
						// int arguments are autoboxed into the array, which is why they are read
						// back with (Integer) casts.
						int amount = (Integer) array[8];
						int page = (Integer) array[9]; // 分页页数

						return ProductCache.getInstance().FilterProduct(page,
								city, bankCode, profit, amount,
								manageperiodToDay, currency, isProtect,
								sortClm, desc);
					}
				}, callback, workId);
	}

	public void getFundList(Activity activity, String workId, int pageIndex,
			String keyword, String orderClm, String desc,
			CallBackFunction callBack) {
		BusinessWorkManager.getLocalWorksInstance().AddWork(activity,
				new Object[] { keyword, orderClm, desc, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						String key = (String) array[0]; // 关键字
						String orderCloumn = (String) array[1]; // 排序字段
						String orderDesc = (String) array[2]; // 升降序
						int pindex = Integer.valueOf(array[3].toString());

						// 获取本地基金
						return FundCache.getInstance().getFundListByIndex(
								pindex, key, orderCloumn, orderDesc);
					}
				}, callBack, workId);
	}

	public void getSearchFundList(Activity activity, String workId,
			int pageIndex, String keyword, String orderClm, String desc,
			CallBackFunction callBack) {
		BusinessWorkManager.getLocalWorksInstance().AddWork(activity,
				new Object[] { keyword, orderClm, desc, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						String key = (String) array[0]; // 关键字
						String orderCloumn = (String) array[1]; // 排序字段
						String orderDesc = (String) array[2]; // 升降序
						int pindex = Integer.valueOf(array[3].toString());

						// 获取本地基金
						return FundCache.getInstance()
								.getSearchFundListByString(pindex, key,
										orderCloumn, orderDesc);
					}
				}, callBack, workId);
	}

	/**
	 * This overload has no keyword and lists funds by paging and sort order only.
	 */
	public void getFundList(Activity activity, String workId, int pageIndex,
			String orderClm, String desc, CallBackFunction callBack) {
		BusinessWorkManager.getLocalWorksInstance().AddWork(activity,
				new Object[] { orderClm, desc, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						String orderCloumn = (String) array[0]; // 排序字段
						String orderDesc = (String) array[1]; // 升降序
						int pindex = Integer.valueOf(array[2].toString());

						// 获取本地基金
						return FundCache.getInstance().getFundList(pindex,
								orderCloumn, orderDesc);
					}
				}, callBack, workId);
	}

	/**
	 * The filter lists are passed by reference into the worker and read there, not copied.
	 */
	public void getFilterFundlist(Activity activity, String workId,
			int pageIndex, ArrayList<String> fundtype, String fundscope,
			ArrayList<String> fundCompany, String expect, String orderClm,
			String desc, final CallBackFunction callback) {
		BusinessWorkManager.getLocalWorksInstance().AddWork(
				activity,
				new Object[] { fundtype, fundscope, fundCompany, expect,
						orderClm, desc, pageIndex },

				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						ArrayList<String> type = (ArrayList<String>) array[0];
						String fundscope = (String) array[1];
						ArrayList<String> fundCompany = (ArrayList<String>) array[2];
						String expect = (String) array[3];
						String orderClm = (String) array[4]; // 排序字段
						String orderDesc = (String) array[5]; // 升降序
						int pindex = Integer.valueOf(array[6].toString());
						return FundCache.getInstance()
								.getFilterFundListByFundType(pindex, type,
										fundscope, fundCompany, expect,
										orderClm, orderDesc);
					}
				}, callback, workId);
	}

	public void getTrustList(Activity activity, String workId,
			final String keyword, final String orderClm, final String desc,
			int pageIndex, final CallBackFunction callBack) {
		BusinessWorkManager.getLocalWorksInstance().AddWork(activity,
				new Object[] { keyword, orderClm, desc, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						String key = (String) array[0]; // 关键字
						String orderCloumn = (String) array[1]; // 排序字段
						String orderDesc = (String) array[2]; // 升降序
						// pageIndex is boxed as an Integer, so it is cast directly rather than
						// parsed from a string.
						int pageindex = (Integer) array[3];
						return TrustCache.getInstance().getTrustListByIndex(
								key, orderCloumn, orderDesc, pageindex);
					}
				}, callBack, workId);
	}

	public void getSearchTrustList(Activity activity, String workId,
			final String keyword, final String orderClm, final String desc,
			int pageIndex, final CallBackFunction callBack) {
		BusinessWorkManager.getLocalWorksInstance().AddWork(activity,
				new Object[] { keyword, orderClm, desc, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						String key = (String) array[0]; // 关键字
						String orderCloumn = (String) array[1]; // 排序字段
						String orderDesc = (String) array[2]; // 升降序
						int pageindex = (Integer) array[3];
						return TrustCache.getInstance()
								.getSearchTrustListByString(key, orderCloumn,
										orderDesc, pageindex);
					}
				}, callBack, workId);
	}

	public void getFilterTrustPElist(Activity activity, String workId,
			ArrayList<String> TrustCompany, ArrayList<String> MinCap,
			ArrayList<String> TrustPeri, ArrayList<String> TrustType,
			String IsStru, String orderClm, String desc, int pageIndex,
			final CallBackFunction callback) {
		BusinessWorkManager.getLocalWorksInstance().AddWork(
				activity,
				new Object[] { TrustCompany, MinCap, TrustPeri, TrustType,
						IsStru, orderClm, desc, pageIndex },
				new BusinessCallbackFunction() {
					@Override
					public Object OnBusinessReturn(Object object) {
						Object[] array = (Object[]) object;
						ArrayList<String> TrustCompany = (ArrayList<String>) array[0];
						ArrayList<String> MinCap = (ArrayList<String>) array[1];
						ArrayList<String> TrustPeri = (ArrayList<String>) array[2];
						ArrayList<String> TrustType = (ArrayList<String>) array[3];
						String IsStru = (String) array[4];
						String orderClm = (String) array[5]; // 排序字段
						String orderDesc = (String) array[6]; // 升降序
						int pageindex = (Integer) array[7];

						return TrustCache.getInstance()
								.getFilterTrustPEListByTrustPEType(
										TrustCompany, MinCap, TrustPeri,
										TrustType, IsStru, orderClm, orderDesc,
										pageindex);
					}
				}, callback, workId);
	}
}
