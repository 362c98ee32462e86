/*
 * Builds and shows a small PopupWindow menu of text options and reports which one was tapped.
 * Options appear either in a ListView backed by an ArrayAdapter or as rows inflated one by one
 * into a LinearLayout, chosen by showAs. The window is created lazily by the first show call and
 * reused until destroy clears it or notifyDataSetChanged rebuilds it. A tap dismisses the window,
 * then passes the title array and the tapped index to onPopupItemClickListener.
 */
package com.allemex.P.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allemex.P.R;

public class PopupHelper {
	public static final int SHOW_AS_LV = 0;// 显示为LV的形式
	public static final int SHOW_AS_LL = 1;// 显示为自定义LL的形式
	public static final int ITEM_HEIGHT = 60;

	/**
	 * Defaults to the LinearLayout style; only the four-argument constructor can select the
	 * ListView style.
	 */
	private int showAs = SHOW_AS_LL;

	private Context context;

	private String funcTitles[];
	private ListView listView;
	private ArrayAdapter<String> adapter = null;

	private LinearLayout llContainer;
	private PopupWindow popupWin;

	public OnPopupItemClickListener onPopupItemClickListener;

    /**
	 * 扩展接口，提供给外部设置popupWindow的样式
	 */
	public static interface PopupWillShowListener {
		void setPopupLookLike(PopupWindow popupWin);
	}

	/**
	 * OnPopupItemClickListener接口用来处理item的点击事件
	 */
	public interface OnPopupItemClickListener {
		void onItemClick(String[] funcTitles, int position);
	}

	public PopupHelper(Context context, String[] funcTitles,
			PopupHelper.OnPopupItemClickListener onPopupItemClickListener) {
		super();
		this.context = context;
		this.funcTitles = funcTitles;
		this.onPopupItemClickListener = onPopupItemClickListener;

		// False here, since showAs still holds its SHOW_AS_LL default, so this constructor creates
		// no adapter.
		if (showAs == SHOW_AS_LV) {
			adapter = new ArrayAdapter<String>(this.context,
					R.layout.popup_item, R.id.tv_text, funcTitles);
		}
	}
	
	public PopupHelper(Context context, String[] funcTitles,
			OnPopupItemClickListener onPopupItemClickListener, int showAs) {
		super();
		this.context = context;
		this.funcTitles = funcTitles;
		this.onPopupItemClickListener = onPopupItemClickListener;
		
		this.showAs = showAs;

		if (this.showAs == SHOW_AS_LV) {
			adapter = new ArrayAdapter<String>(this.context,
					R.layout.popup_item, R.id.tv_text, funcTitles);
		}
	}

	/**
	 * 显示PopupWindow
	 * 
	 * @param parent
	 * @param x
	 * @param y
	 */
	public void showPopupAtLocation(View parent, int x, int y,
			PopupWillShowListener popupWillShowListener) {
		// The window is built once and reused; later calls only restyle and reposition it.
		if (popupWin == null) {
			buildPopupWindow();
		}
		if (popupWillShowListener != null) {
			// Called after the window exists and before it is shown, so styling done here applies
			// to this showing.
			popupWillShowListener.setPopupLookLike(getCurrentPopupWindow());
		}
		// x and y are offsets from the top-left corner of the window that parent belongs to.
		popupWin.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);		
	}

	/**
	 * 弹出PopupWindow
	 * 
	 * @param anchor
	 */
	public void showPopupAsDropDown(View anchor,
			PopupWillShowListener popupWillShowListener) {
		if (popupWin == null) {
			buildPopupWindow();
		}
		popupWin.showAsDropDown(anchor);
	}

	/**
	 * 获取当前的PopupWindow对象
	 */
	public PopupWindow getCurrentPopupWindow() {
		return popupWin;
	}

	/**
	 * 注册选项点击事件
	 */
	public void setOnPopupItemClickListener(
			OnPopupItemClickListener onPopupItemClickListener) {
		this.onPopupItemClickListener = onPopupItemClickListener;
	}

	/**
	 * 初始化
	 */
	private void buildPopupWindow() {
		// Each call ends by creating a new PopupWindow and replacing popupWin with it.
		if (showAs == SHOW_AS_LV) {
			llContainer = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.popup, null);
			llContainer.setFocusableInTouchMode(true);
			listView = (ListView) llContainer.findViewById(R.id.listView1);

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					popupWin.dismiss();

					if (onPopupItemClickListener != null) {
						onPopupItemClickListener.onItemClick(funcTitles,
								position);
					}
				}
			});
		} else if (showAs == SHOW_AS_LL) {
			// The container is reused across rebuilds and is first detached from any earlier
			// window's view tree, because a view can have only one parent.
			if (llContainer == null) {
				llContainer = (LinearLayout) LayoutInflater.from(context)
						.inflate(R.layout.popup_v2, null);
				llContainer.setFocusableInTouchMode(true);
			} else if (llContainer.getParent() != null) {
				((ViewGroup) llContainer.getParent()).removeView(llContainer);
			}
			
			// Clears rows from the previous build so titles are not added twice.
			llContainer.removeAllViews();
			

			for (int i = 0; i < funcTitles.length; i++) {
				String text = funcTitles[i];				
				View view = LayoutInflater.from(context).inflate(R.layout.popup_v2_item, null);
				((TextView)(view.findViewById(R.id.func_name))).setText(text);
				// The divider is hidden on the last row only, so three titles show two dividers.
				if(i==funcTitles.length-1){
					view.findViewById(R.id.line).setVisibility(View.GONE);
				}
				llContainer.addView(view);
				// Anonymous listeners need a final copy, which gives each row its own index.
				final int position = i;
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// popupWin is read at click time, so whichever window is current gets
						// dismissed.
						popupWin.dismiss();

						if (onPopupItemClickListener != null) {
							onPopupItemClickListener.onItemClick(funcTitles,
									position);
						}
						
					}
				});
			}
		}

		popupWin = new PopupWindow(context);
		// A background drawable is set so that touches outside the window can dismiss it.
		popupWin.setBackgroundDrawable(new BitmapDrawable());
		popupWin.setWidth(LayoutParams.WRAP_CONTENT);
		popupWin.setHeight(LayoutParams.WRAP_CONTENT);
		popupWin.setOutsideTouchable(true);
		popupWin.setFocusable(true);

		popupWin.setContentView(llContainer);
	}

	/**
	 * Total list height at ITEM_HEIGHT per title, so five titles give 300, and 0 when funcTitles
	 * is null.
	 */
	private int getLvHeight() {
		return funcTitles != null ? funcTitles.length * ITEM_HEIGHT : 0;
	}

	/**
	 * 销毁PopupWindow
	 */
	public void destroy() {
		// Clearing popupWin makes the next show call build a new window.
		listView = null;
		if (popupWin != null) {
			popupWin.dismiss();
		}
		popupWin = null;
	}

	/**
	 * 修改数据
	 * 
	 * @param datas
	 */
	public void notifyDataSetChanged(String[] datas) {
		this.funcTitles = datas;
		// In the ListView style a new adapter replaces the old one; if the window was never built,
		// building it first gives listView a value before setAdapter.
		if (showAs == SHOW_AS_LV) {
			adapter = new ArrayAdapter<String>(this.context,
					R.layout.popup_item, R.id.tv_text, this.funcTitles);
			if (listView == null) {
				buildPopupWindow();
			}
			listView.setAdapter(adapter);
		} else if (showAs == SHOW_AS_LL) {
			// In the row style the open window is closed and a new one is built with the new
			// titles; it appears on the next show call.
			if (popupWin != null) {
				popupWin.dismiss();
			}
			buildPopupWindow();
		}
	}
}
