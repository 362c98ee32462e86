/*
 * Drives a favourites list screen that covers four kinds of holdings: bank products, funds,
 * private funds and trusts. The constructor builds one adapter over four data lists and four
 * selection lists, then wires click and long-click handling onto the fragment's list view.
 * CallInterface fills one list from a sorted server request, and the fragment's moduleIndex picks
 * which list the clicks read. A long click offers removal, which collapses the row and then
 * deletes the favourite. In select mode, taps toggle items in the selection lists, and
 * recommendStepAfterSelect sends those selections on to the confirm screen.
 */
package com.allemex.P.Controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;

import com.allemex.P.ActivityStack;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.NavigateHelper;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.collects.AddCollectionDelegate;
import com.allemex.P.activity.collects.CollectHelper;
import com.allemex.P.activity.collects.CollectListFragment;
import com.allemex.P.activity.customer.RecommendComfirmActivity;
import com.allemex.P.adapter.CollectsListViewAdapter;

import java.util.ArrayList;
import java.util.UUID;

public class CollectsListController {

	/**
	 * Host fragment; its moduleIndex and its isRemoveState, isRecommend and isCurrentPageRecommend
	 * flags decide how every click is handled.
	 */
	private CollectListFragment thisActivity;
	private Activity context;
	/**
	 * Random UUID made once per controller and passed with every list request this controller
	 * makes.
	 */
	private String workId;
	private BusinessHelper helper;
	/**
	 * 银行理财产品的SortKey
	 */
	private String productsortColumnArr[];
	/**
	 * 基金SortKey
	 */
	private String fundsortColumnArr[];
	/**
	 * 私募SortKey
	 */
	private String privatesortColumnArr[];
	/**
	 * 信托SortKey
	 */
	private String trustsortColumnArr[];

	/**
	 * Data lists shared by reference with the adapter; they are only ever cleared and refilled,
	 * never reassigned, so the adapter keeps seeing the live contents.
	 */
	public ArrayList<MProduct> pdtArrayList;
	public ArrayList<MFund> fundArrayList;
	public ArrayList<MTrustPEInfo> prateArrayList;
	public ArrayList<MTrustPEInfo> trustArrayList;

	/**
	 * Items ticked in select mode; their combined size is the number shown on the confirm button.
	 */
	public ArrayList<MProduct> selectedProductArray;
	public ArrayList<MFund> selectedFundArray;
	public ArrayList<MTrustPEInfo> selectedPrivateArray;
	public ArrayList<MTrustPEInfo> selectedTrustArray;

	public CollectsListViewAdapter adapter;

	/**
	 * setSortArray runs first so the sort keys exist before any CallInterface call; the adapter is
	 * handed these exact list instances, so later edits plus notifyDataSetChanged are enough to
	 * redraw the list.
	 */
	public CollectsListController(CollectListFragment activity) {
		this.setSortArray();
		this.thisActivity = activity;
		this.context = activity.getActivity();
		this.workId = UUID.randomUUID().toString();
		this.helper = new BusinessHelper();

		this.pdtArrayList = new ArrayList<MProduct>();
		this.fundArrayList = new ArrayList<MFund>();
		this.prateArrayList = new ArrayList<MTrustPEInfo>();
		this.trustArrayList = new ArrayList<MTrustPEInfo>();

		this.selectedProductArray = new ArrayList<MProduct>();
		this.selectedFundArray = new ArrayList<MFund>();
		this.selectedPrivateArray = new ArrayList<MTrustPEInfo>();
		this.selectedTrustArray = new ArrayList<MTrustPEInfo>();

		this.adapter = new CollectsListViewAdapter(this.context,
				this.fundArrayList, this.pdtArrayList, this.prateArrayList,
				this.trustArrayList, this.selectedFundArray,
				this.selectedProductArray, this.selectedPrivateArray,
				this.selectedTrustArray);
		thisActivity.collectModel.collectProductView.setAdapter(this.adapter);
		this.setListViewEvent();
	}

	public void setListViewEvent() {
		// A long click opens the collect dialog for the pressed item unless the fragment is in
		// remove state; the dialog's remove callback collapses that row through deleteRowAni.
		thisActivity.collectModel.collectProductView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int index, long arg3) {
				// The list position is reduced by one before it indexes the data lists, so
				// position 1 maps to element 0 of the active module's list.
				int tempindex = index - 1;

				if (thisActivity.moduleIndex == 0) {
					Object obj = pdtArrayList.get(tempindex);
					if (obj != null) {
						if (!thisActivity.isRemoveState) {

							CollectHelper.showCollectDialog(
									thisActivity.getActivity(), obj, true,
									new AddCollectionDelegate() {
										@Override
										public void doRemoveFromCollection(
												Object obj) {
											deleteRowAni(view, obj);
										}

										@Override
										public void doAddToCollection(
												Object obj) {

										}
									});
							// Returning true consumes the long click; every other path returns
							// false and leaves it unconsumed.
							return true;
						}
					}
				} else if (thisActivity.moduleIndex == 1) {
					Object obj = fundArrayList.get(tempindex);
					if (obj != null) {
						if (!thisActivity.isRemoveState) {
							CollectHelper.showCollectDialog(
									thisActivity.getActivity(), obj, true,
									new AddCollectionDelegate() {
										@Override
										public void doRemoveFromCollection(
												Object obj) {
											deleteRowAni(view, obj);
										}

										@Override
										public void doAddToCollection(
												Object obj) {

										}
									});
							return true;
						}
					}

				} else if (thisActivity.moduleIndex == 2) {
					Object obj = prateArrayList.get(tempindex);
					if (obj != null) {
						if (!thisActivity.isRemoveState) {
							CollectHelper.showCollectDialog(
									thisActivity.getActivity(), obj, true,
									new AddCollectionDelegate() {
										@Override
										public void doRemoveFromCollection(
												Object obj) {
											deleteRowAni(view, obj);
										}

										@Override
										public void doAddToCollection(
												Object obj) {

										}
									});
							return true;
						}
					}

				} else if (thisActivity.moduleIndex == 3) {
					Object obj = trustArrayList.get(tempindex);
					if (obj != null) {
						if (!thisActivity.isRemoveState) {
							CollectHelper.showCollectDialog(
									thisActivity.getActivity(), obj, true,
									new AddCollectionDelegate() {
										@Override
										public void doRemoveFromCollection(
												Object obj) {
											deleteRowAni(view, obj);
										}

										@Override
										public void doAddToCollection(
												Object obj) {

										}
									});
							return true;
						}
					}

				}
				return false;
			}
		});
		// A tap either toggles the item's selection (when any of the three select-related flags is
		// set) or opens the item's detail page; which list is read depends on moduleIndex 0 to 3.
		thisActivity.collectModel.collectProductView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				int tempindex = index - 1;
				if (thisActivity.moduleIndex == 0) {
					MProduct product = pdtArrayList.get(tempindex);

					if (product != null) {
						// Stopped-sale ("停售") and expired ("过期") products are ignored in select
						// mode only when recommending, but outside select mode they are always
						// ignored, so they never open a detail page.
						if(thisActivity.isCurrentPageRecommend || thisActivity.isRemoveState || thisActivity.isRecommend){
							if (thisActivity.isRecommend
									&& (product.GetProductState().equals("停售") || product
											.GetProductState().equals("过期"))) {
								return;
							}
						} else {
							if((product.GetProductState().equals("停售") || product
									.GetProductState().equals("过期"))) {
								return;
							}
						}
						if (thisActivity.isCurrentPageRecommend || thisActivity.isRemoveState || thisActivity.isRecommend){

						// Toggle: a second tap on the same product removes it, relying on the
						// list's contains and remove matching the product object.
						if (selectedProductArray.contains(product)) {
							selectedProductArray.remove(product);
						} else {
							selectedProductArray.add(product);
						}
						adapter.notifyDataSetChanged();
						// The count spans all four selection lists, e.g. 2 products and 1 fund
						// give "确定(3)", or "推荐产品(3)" while recommending; the confirm view shows
						// when the count is above zero and hides at zero.
						int theCount = selectedProductArray.size()
								+ selectedFundArray.size()
								+ selectedPrivateArray.size()
								+ selectedTrustArray.size();
						if (thisActivity.isRecommend) {
							thisActivity.collectModel.btnComfirm
									.setText("推荐产品(" + theCount + ")");
						} else {
							thisActivity.collectModel.btnComfirm.setText("确定("
									+ theCount + ")");
						}

						if (theCount > 0) {
							thisActivity.showComfirmView();
						} else {
							thisActivity.hideComfirmView();
						}
					} else {
						NavigateHelper.gotoProductDetail(
								context, product);
					}
					}
				} else if (thisActivity.moduleIndex == 1) {
					MFund fund = fundArrayList.get(tempindex);

					if (fund != null) {
						// Funds toggle under any of the three flags, with no sale-state check,
						// unlike products.
						if (thisActivity.isCurrentPageRecommend || thisActivity.isRemoveState || thisActivity.isRecommend) {
							if (selectedFundArray.contains(fund)) {
								selectedFundArray.remove(fund);
							} else {
								selectedFundArray.add(fund);
							}
							adapter.notifyDataSetChanged();

							int theCount = selectedProductArray.size() + selectedFundArray.size() + selectedPrivateArray.size() + selectedTrustArray.size();
							if (thisActivity.isRecommend) {
								thisActivity.collectModel.btnComfirm.setText("推荐产品(" + theCount + ")");
							} else {
								thisActivity.collectModel.btnComfirm.setText("确定(" + theCount + ")");
							}

							if (theCount > 0) {
								thisActivity.showComfirmView();
							} else {
								thisActivity.hideComfirmView();
							}
						} else {
							NavigateHelper.gotoFundDetail(context, fund);
						}
					}
				} else if (thisActivity.moduleIndex == 2) {
					MTrustPEInfo prat = prateArrayList.get(tempindex);

					if (prat != null) {
						if (thisActivity.isCurrentPageRecommend || thisActivity.isRemoveState || thisActivity.isRecommend) {
							// Private items are toggled only in remove state; with just the
							// recommend flags set, a tap here does nothing and does not open the
							// detail page.
							if (thisActivity.isRemoveState) {
								if (selectedPrivateArray.contains(prat)) {
									selectedPrivateArray.remove(prat);
								} else {
									selectedPrivateArray.add(prat);
								}
								adapter.notifyDataSetChanged();

								int theCount = selectedProductArray.size() + selectedFundArray.size() + selectedPrivateArray.size() + selectedTrustArray.size();
								if (thisActivity.isRecommend) {
									thisActivity.collectModel.btnComfirm.setText("推荐产品(" + theCount + ")");
								} else {
									thisActivity.collectModel.btnComfirm.setText("确定(" + theCount + ")");
								}

								if (theCount > 0) {
									thisActivity.showComfirmView();
								} else {
									thisActivity.hideComfirmView();
								}
							}
						} else {
							NavigateHelper.gotoPrivateDetail(context, prat);
						}
					}
				} else if (thisActivity.moduleIndex == 3) {
					MTrustPEInfo trust = trustArrayList.get(tempindex);

					if (trust != null) {
						if (thisActivity.isCurrentPageRecommend || thisActivity.isRemoveState || thisActivity.isRecommend) {
							// Trusts follow the same rule as private items: they toggle only in
							// remove state, and a tap with only the recommend flags set has no
							// effect.
							if (thisActivity.isRemoveState) {
								if (selectedTrustArray.contains(trust)) {
									selectedTrustArray.remove(trust);
								} else {
									selectedTrustArray.add(trust);
								}
								adapter.notifyDataSetChanged();

								int theCount = selectedProductArray.size()
										+ selectedFundArray.size()
										+ selectedPrivateArray.size()
										+ selectedTrustArray.size();
								if (thisActivity.isRecommend) {
									thisActivity.collectModel.btnComfirm
											.setText("推荐产品(" + theCount + ")");
								} else {
									thisActivity.collectModel.btnComfirm
											.setText("确定(" + theCount + ")");
								}

								if (theCount > 0) {
									thisActivity.showComfirmView();
								} else {
									thisActivity.hideComfirmView();
								}
							}
						} else {
							NavigateHelper.gotoTrustDetail(context, trust);
						}
					}
				}
			}
		});
	}

	/**
	 * Collapses the pressed row, and only after the animation ends deletes the favourite on the
	 * server side and drops the object from its data list; the deletion waits for the end so the
	 * row finishes shrinking first.
	 */
	private void deleteRowAni(final View v, final Object obj) {
		final Animation.AnimationListener al = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The object's runtime type picks the delete call and the list; MTrustPEInfo
				// covers both private and trust items.
				if (obj instanceof MProduct) {
					MProduct product = (MProduct) obj;
					LogManager.getInstance().saveLogToFile(
							"MyProductDelete" + "@" + product.code);
					BusinessHelper.getInstance().deleteProductFavorites(null,
							null, product.code, product.pdtName);
					pdtArrayList.remove(product);

					CollectsListViewAdapter.ProductModel vh = (CollectsListViewAdapter.ProductModel) v
							.getTag();

					// The row's height was changed by the animation, so its holder is flagged for
					// re-inflation before the adapter reuses that view.
					vh.needInflate = true;
					adapter.notifyDataSetChanged();
				} else if (obj instanceof MFund) {
					MFund fund = (MFund) obj;
					LogManager.getInstance().saveLogToFile(
							"MyFundDelete" + "@" + fund.code);
					BusinessHelper.getInstance().deleteFundFavorites(null,
							null, fund.code, fund.fundName);
					fundArrayList.remove(fund);

					CollectsListViewAdapter.FundModel vh = (CollectsListViewAdapter.FundModel) v
							.getTag();

					vh.needInflate = true;
					adapter.notifyDataSetChanged();
				} else if (obj instanceof MTrustPEInfo) {
					MTrustPEInfo info = (MTrustPEInfo) obj;
					BusinessHelper.getInstance().deleteTrsutFavorites(null,
							null, info.InnerCode, info.TrustName);

					// IsPe equal to "1" marks a private item; any other value is treated as a
					// trust. Either way the view holder is not flagged for re-inflation here.
					if (info.IsPe.equals("1")) {
						prateArrayList.remove(info);
					} else {
						trustArrayList.remove(info);
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		};

		// Height is captured before the view is changed, because every animation frame scales from
		// this starting value.
		final int initialHeight = v.getMeasuredHeight();

		// The row is hidden at once, so only its shrinking space is animated, not its content.
		v.setVisibility(View.INVISIBLE);
		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					// Height shrinks linearly with the interpolated time, e.g. from 120 px at 0.25
					// it becomes 120 - 30 = 90 px; at exactly 1 the view is set GONE instead.
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}

		};

		if (al != null) {
			anim.setAnimationListener(al);
		}

		// A 50 ms duration makes the collapse nearly instant.
		anim.setDuration(50);
		v.startAnimation(anim);
	}

	/**
	 * Each array is filled only while it is still null, so repeated calls keep the first arrays;
	 * the position of each key is the sortInt that CallInterface uses, e.g. sortInt 1 in module 0
	 * selects "ManagePeriod".
	 */
	public void setSortArray() {
		if (this.fundsortColumnArr == null) {
			this.fundsortColumnArr = new String[] { "netWorth",// 最新净值
					"oneMonthYield",// 近1月收益率
					"threeMonthYield",// 近3月收益率
					"sixMonthYield",// 近6月收益率
			};
		}

		if (this.productsortColumnArr == null) {
			this.productsortColumnArr = new String[] {
					"expectAmount",// 预期收益率
					"ManagePeriod",// 投资期限
					"hotStateValue"// 热销指数
			};
		}

		if (this.privatesortColumnArr == null) {
			this.privatesortColumnArr = new String[] {
					"UntNet",// 最新净值
					"MonthGrFac",// 近一月增长率
					"Month3GrFac",// 近三月增长率
					"HalfAnnuGrFac"// 近半年增长率
			};
		}

		if (this.trustsortColumnArr == null) {
			this.trustsortColumnArr = new String[] {
					"ExpectAmountMin",// 预期收益率
					"TrustPeri",// 投资期限
					"PayInterests"// 付息方式
			};
		}
	}

	/**
	 * modelInt picks the module (0 products, 1 funds, 2 private, 3 trusts), and sortInt must lie
	 * within that module's sort array: 3 keys for products and trusts, 4 for funds and private.
	 * The adapter is told the module and sort index before the request starts.
	 */
	public void CallInterface(int modelInt, int sortInt, String isAsc) {
		this.adapter.fundIndex = modelInt;
		this.adapter.setSortIndex(sortInt);
		if (modelInt == 0) {
			String sortString = this.productsortColumnArr[sortInt];
			this.helper.getMyProductList(this.context, this.workId, sortString,
					isAsc, new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							// The list is cleared before the result is copied in, so a null result
							// leaves it empty and brings up the empty-state image.
							CollectsListController.this.pdtArrayList.clear();
							if (result != null) {
								ArrayList<MProduct> array = (ArrayList<MProduct>) result;
								CollectsListController.this.pdtArrayList
										.addAll(array);
							}

							if (CollectsListController.this.pdtArrayList.size() == 0) {
								CollectsListController.this.thisActivity.collectModel.nondataiImageView
										.setImageResource(R.drawable.nonmine);
								CollectsListController.this.thisActivity.collectModel.nondataiImageView
										.setVisibility(View.VISIBLE);
								// When the adapter is not in select mode, an empty list hides the
								// confirm view and a non-empty one shows it.
								if (!CollectsListController.this.adapter.isShow) {
									thisActivity.hideComfirmView();
								}
							} else {
								CollectsListController.this.thisActivity.collectModel.nondataiImageView
										.setVisibility(View.GONE);

								if (!CollectsListController.this.adapter.isShow) {
									thisActivity.showComfirmView();
								}
							}

							adapter.notifyDataSetChanged();
						}
					});
		} else if (modelInt == 1) {
			String sortString = this.fundsortColumnArr[sortInt];
			this.helper.getMyFundList(this.context, this.workId, sortString,
					isAsc, new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							// Same refresh as for products: clear, copy the result in if it is not
							// null, then toggle the empty-state image on size.
							CollectsListController.this.fundArrayList.clear();
							if (result != null) {
								ArrayList<MFund> array = (ArrayList<MFund>) result;
								CollectsListController.this.fundArrayList
										.addAll(array);
							}

							if (CollectsListController.this.fundArrayList
									.size() == 0) {
								CollectsListController.this.thisActivity.collectModel.nondataiImageView
										.setImageResource(R.drawable.nonmine);
								CollectsListController.this.thisActivity.collectModel.nondataiImageView
										.setVisibility(View.VISIBLE);
								if (!CollectsListController.this.adapter.isShow) {
									thisActivity.hideComfirmView();
								}
							} else {
								CollectsListController.this.thisActivity.collectModel.nondataiImageView
										.setVisibility(View.GONE);

								if (!CollectsListController.this.adapter.isShow) {
									thisActivity.showComfirmView();
								}
							}

							adapter.notifyDataSetChanged();
						}
					});
		} else if (modelInt == 2) {
			String sortString = this.privatesortColumnArr[sortInt];
			this.helper.getMyPrivateList(this.context, this.workId, sortString,
					isAsc, new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							// For private items, the confirm view is hidden in both the empty and
							// the non-empty case while the adapter is not in select mode.
							CollectsListController.this.prateArrayList.clear();
							if (result != null) {
								ArrayList<MTrustPEInfo> array = (ArrayList<MTrustPEInfo>) result;
								CollectsListController.this.prateArrayList
										.addAll(array);
							}

							if (CollectsListController.this.prateArrayList
									.size() == 0) {
								CollectsListController.this.thisActivity.collectModel.nondataiImageView
										.setImageResource(R.drawable.nonmine);
								CollectsListController.this.thisActivity.collectModel.nondataiImageView
										.setVisibility(View.VISIBLE);
								if (!CollectsListController.this.adapter.isShow) {
									thisActivity.hideComfirmView();
								}
							} else {
								CollectsListController.this.thisActivity.collectModel.nondataiImageView
										.setVisibility(View.GONE);

								if (!CollectsListController.this.adapter.isShow) {
									thisActivity.hideComfirmView();
								}
							}

							adapter.notifyDataSetChanged();
						}
					});
		} else if (modelInt == 3) {
			String sortString = this.trustsortColumnArr[sortInt];
			this.helper.getMyTrustList(this.context, this.workId, sortString,
					isAsc, new CallBackFunction() {

						@Override
						public void OnBusinessReturn(Object result) {
							// Trusts follow the private-item pattern: the confirm view is hidden
							// whether or not the list is empty, unless the adapter is in select
							// mode.
							CollectsListController.this.trustArrayList.clear();
							if (result != null) {
								ArrayList<MTrustPEInfo> array = (ArrayList<MTrustPEInfo>) result;
								CollectsListController.this.trustArrayList
										.addAll(array);
							}

							if (CollectsListController.this.trustArrayList
									.size() == 0) {
								CollectsListController.this.thisActivity.collectModel.nondataiImageView
										.setImageResource(R.drawable.nonmine);
								CollectsListController.this.thisActivity.collectModel.nondataiImageView
										.setVisibility(View.VISIBLE);
								if (!CollectsListController.this.adapter.isShow) {
									thisActivity.hideComfirmView();
								}
							} else {
								CollectsListController.this.thisActivity.collectModel.nondataiImageView
										.setVisibility(View.GONE);

								if (!CollectsListController.this.adapter.isShow) {
									thisActivity.hideComfirmView();
								}
							}

							adapter.notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * Only sets the adapter's flag; the list redraws in select mode after the next
	 * notifyDataSetChanged.
	 */
	public void setSelectStatus(boolean isselect) {
		this.adapter.isShow = isselect;
	}

	/**
	 * Leaves recommend mode and select mode before opening the confirm screen, so the list is back
	 * in normal mode when the user returns.
	 */
	public void recommendStepAfterSelect() {
		// Activities tracked by ActivityStack are cleared before the confirm screen starts.
		ActivityStack.instance.clearTask();

		thisActivity.isRecommend = false;
		setSelectStatus(false);

		thisActivity.UpdateHeadState(false);

		Activity activity = thisActivity.getActivity();
		// The customer ids are read from the intent that launched the host activity and passed on
		// unchanged.
		Intent data = activity.getIntent();

		//选中了
		Intent intent = new Intent(activity,
				RecommendComfirmActivity.class);

		ArrayList<String> customerIds = data.getStringArrayListExtra("customerIds");
		intent.putExtra("customerIds", customerIds);
		// Funds and bank products are sent by their code, while private and trust items are sent
		// by InnerCode; each list may be empty but is always put on the intent.
		ArrayList<String> fundIds = new ArrayList<String>();
		if(selectedFundArray != null) {
			for (MFund fund: selectedFundArray)
				fundIds.add(fund.code);
		}
		intent.putExtra("fundIds", fundIds);

		ArrayList<String> bankProductIds = new ArrayList<String>();
		if(selectedProductArray != null) {
			for (MProduct product : selectedProductArray)
				bankProductIds.add(product.code);
		}
		intent.putExtra("bankProductIds", bankProductIds);

		ArrayList<String> privateIds = new ArrayList<String>();
		if(selectedPrivateArray != null) {
			for (MTrustPEInfo privateitem : selectedPrivateArray)
				privateIds.add(privateitem.InnerCode);
		}
		intent.putExtra("privateIds", privateIds);

		ArrayList<String> trustIds = new ArrayList<String>();
		if(selectedTrustArray != null) {
			for (MTrustPEInfo trust : selectedTrustArray)
				trustIds.add(trust.InnerCode);
		}
		intent.putExtra("trustIds", trustIds);

		thisActivity.startActivity(intent);
	}
}
