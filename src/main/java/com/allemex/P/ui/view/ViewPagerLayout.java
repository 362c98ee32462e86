/*
 * Shows a row of image views as a looping, auto-advancing carousel with a row of dot indicators
 * beside it. Callers add images one at a time through notifyDataSetChanged(ImageView), then build
 * the matching dots with InitSelImageView. Once there is more than one image, the adapter reports
 * an effectively endless page count, so page indices wrap around the image list by modulo. A
 * static Handler reached through a weak reference drives autoplay. The page-change listener gives
 * it the selected index and pauses or resumes it around drags, while each MSG_UPDATE_IMAGE
 * advances one page and queues the next one.
 */
package com.allemex.P.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allemex.P.R;
import com.allemex.P.utils.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ViewPagerLayout extends LinearLayout {

	private View view;

	public ViewPager llAdvertisement;// 图片
	/**
	 * Shared by reference with the adapter, so adding to this list and notifying the adapter is
	 * enough to show a new page.
	 */
	public ArrayList<ImageView> adArray = new ArrayList<ImageView>();

	/**
	 * Each instance keeps its own adapter and dot list; the static handler reaches them through
	 * its layout.
	 */
	private ArrayList<ImageView> imgSelView = new ArrayList<ImageView>();
	private MyViewPagerAdapter adapter;
	// //////////////////viewPager滚动及适配器相关
	private LinearLayout llAdPoint;
	public ImageHandler imageHandler;
	private ViewOnPageChangeListener viewOnPageChange;
	/**
	 * X position of the last ACTION_DOWN, compared on ACTION_MOVE to tell the drag direction.
	 */
	private float startX;
	
	public ViewPagerLayout(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with no parent and then added, so the layout's own root layout params are not
		// applied.
		view = LayoutInflater.from(context).inflate(R.layout.viewpage_layoutui,
				null);
		addView(view);
		llAdvertisement = (ViewPager) view.findViewById(R.id.NavigationPager);
		llAdPoint = (LinearLayout) view.findViewById(R.id.ll_Point);
		adArray.clear();
		InitAdView();
	}

	public ViewPagerLayout(final Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		view = LayoutInflater.from(context).inflate(R.layout.viewpage_layoutui,
				null);
		addView(view);
		llAdvertisement = (ViewPager) view.findViewById(R.id.NavigationPager);
		llAdPoint = (LinearLayout) view.findViewById(R.id.ll_Point);
		adArray.clear();
		InitAdView();
	}
	
	/**
	 * Called from both constructors and again by the handler's START and INIT messages; each call
	 * replaces the adapter, listener and handler, so any messages queued on the old handler go to
	 * that object.
	 */
	public void InitAdView() {
		adapter = new MyViewPagerAdapter(adArray);
		llAdvertisement.setAdapter(adapter);
		llAdvertisement.setCurrentItem(0);
		viewOnPageChange = new ViewOnPageChangeListener();
		llAdvertisement.setOnPageChangeListener(viewOnPageChange);
		imageHandler = new ImageHandler(new WeakReference<ViewPagerLayout>(this));
	}

	/**
	 * Rebuilds one dot per page and highlights the first; maxCount should match adArray's size,
	 * because onPageSelected takes the page index modulo this list's size.
	 */
	public void InitSelImageView(int maxCount) {
		llAdPoint.removeAllViews();
		imgSelView = new ArrayList<ImageView>();
		// Converts 8 dp to pixels so the dots keep the same physical size on any screen density.
		int width = DisplayUtil.dip2px(getContext(), 8);//sel width && height size
		for (int i = 0; i <maxCount; i++) {
			ImageView iv = new ImageView(getContext());
			iv.setPadding(3, 3, 0, 3);
			LayoutParams lParams = new LinearLayout.LayoutParams(width,width);
			lParams.setMargins(5, 0, 0, 0);
			iv.setLayoutParams(lParams);
			iv.setBackgroundColor(Color.GRAY);
			if (i == 0) {
				iv.setBackgroundColor(Color.parseColor("#FE662C"));
			}
			imgSelView.add(iv);
			llAdPoint.addView(iv);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 每添加一个view调用一次
	 */
	public void notifyDataSetChanged(ImageView view){
		adArray.add(view);
		adapter.notifyDataSetChanged();
	}
	/**
	 * 复写了onInterceptTouchEvent方法，控制父 View 是否拦截滑动事件
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false keeps the events flowing to the pager; this method only decides whether
		// the parent may take them.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//记录按下点的横坐标
			startX=ev.getX();
			//通过这个方法父 View 就不会拦截子 View的事件
			getParent().requestDisallowInterceptTouchEvent(true); 
			break;
		case MotionEvent.ACTION_MOVE:
			// On the first page, a finger moving right (startX less than the current x) lets the
			// parent intercept; every other drag stays with the pager.
			if(llAdvertisement.getCurrentItem() == 0){//判断是不是第一页
				//判断点击点的横坐标，以便判断你是向左滑还是向右滑
				 if(startX<ev.getX())
					 getParent().requestDisallowInterceptTouchEvent(false); 
				 else
					 getParent().requestDisallowInterceptTouchEvent(true); 
			}
			else 
				getParent().requestDisallowInterceptTouchEvent(true); 
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false); 
			break;
		default:
			break;
		}
		return false;
		}
	private class MyViewPagerAdapter extends PagerAdapter {

		private ArrayList<ImageView> listViews;

		public MyViewPagerAdapter(ArrayList<ImageView> arrayList) {
			this.listViews = arrayList;
		}

		public int getCount() {
			// With two or more images the count becomes Integer.MAX_VALUE so the pager can keep
			// moving forward; a single image gives a count of 1 and no looping.
			return listViews.size() > 1 ? Integer.MAX_VALUE: listViews.size();
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// Maps the virtual position onto a real image, e.g. position 5 with 3 images gives
			// index 2.
			int pos = position % listViews.size();
			if (pos < 0) {
				pos = listViews.size() + pos;
			}
			ImageView view = listViews.get(pos);
			// Each ImageView is reused for every virtual position that maps to it, so it is
			// detached from any previous parent before it is added again.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			container.addView(view);
			return view;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// 视图在 instantiateItem 中复用，这里不移除
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	public static class ImageHandler extends android.os.Handler {

		/**
		 * 请求更新显示的View。
		 */
		public static final int MSG_UPDATE_IMAGE = 0x01;
		public static final int MSG_KEEP_SILENT = 0x02;
		public static final int MSG_BREAK_SILENT = 0x03;
		public static final int MSG_PAGE_CHANGED = 0x04;
		public static final int MSG_START_SILENT=0x05;
		public static final int MSG_INIT_SILENT=0x06;
		
		/**
		 * Three seconds between automatic page turns.
		 */
		public static long MSG_DELAY = 1000 * 3;
		/**
		 * Virtual page index, kept in step with the pager through MSG_PAGE_CHANGED, so autoplay
		 * continues from a page chosen by a swipe.
		 */
		private int currentItem = 0;

		private WeakReference<ViewPagerLayout> weakReference;

		public ImageHandler(WeakReference<ViewPagerLayout> wk) {
			weakReference = wk;
		}

		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ViewPagerLayout activity = weakReference.get();
			if (activity == null||activity.imageHandler==null) {
				//View已经回收，无需再处理UI了
				return ;
			}
			//检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
			if (activity.imageHandler.hasMessages(MSG_UPDATE_IMAGE)) {
				activity.imageHandler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// With one image the count is 1, so no step is queued and autoplay stops.
				if (activity.adapter.getCount() > 1) {
					currentItem++;
					activity.llAdvertisement.setCurrentItem(currentItem);
					//准备下次播放
					activity.imageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				}
				break;
			case MSG_KEEP_SILENT:
				//只要不发送消息就暂停了
				break;
			case MSG_BREAK_SILENT:
				activity.imageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				//记录当前的页号，避免播放的时候页面显示不正确。
				currentItem = msg.arg1;
				break;
			// Restarts from page 0 with the first dot lit and schedules autoplay; INIT_SILENT
			// below does the same without scheduling.
			case MSG_START_SILENT:
				if(activity.llAdvertisement.getAdapter().getCount()>1){
					activity.InitAdView();
					currentItem=0;
					for (int i = 0; i <activity.imgSelView.size(); i++) {
						ImageView currTopTitle = activity.imgSelView.get(i);
						currTopTitle.setBackgroundColor(Color.GRAY);
					}
					ImageView currTopTitle = activity.imgSelView.get(currentItem);
					currTopTitle.setBackgroundColor(Color.parseColor("#FE662C"));
					activity.imageHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
				}
				break;
			case MSG_INIT_SILENT:
				if(activity.llAdvertisement.getAdapter().getCount()>1){
					activity.InitAdView();
					currentItem=0;
					for (int i = 0; i <activity.imgSelView.size(); i++) {
						ImageView currTopTitle = activity.imgSelView.get(i);
						currTopTitle.setBackgroundColor(Color.GRAY);
					}
					ImageView currTopTitle = activity.imgSelView.get(currentItem);
					currTopTitle.setBackgroundColor(Color.parseColor("#FE662C"));
				}
				break;
			default:
				break;
			}
		}
	}

	private class ViewOnPageChangeListener implements ViewPager.OnPageChangeListener{

		public void onPageScrollStateChanged(int arg0) {
			// Autoplay is paused while a drag is in progress (state 1) and rescheduled when the
			// pager settles to idle (state 0).
			if(adapter.getCount()>1){
				switch (arg0) {
				case 1:// 手势滑动中
					imageHandler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
					break;
				case 2:// 界面切换中
					break;
				case 0:// 滑动结束，即切换完毕或者加载完毕
					imageHandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
					break;
				}
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int currindex) {
			//currindex可能会大于bottom count，利用Message.obtain.arg记录真正的page位置
			imageHandler.sendMessage(Message.obtain(imageHandler, ImageHandler.MSG_PAGE_CHANGED, currindex, 0));
			// Turns the virtual index into a dot index, e.g. page 7 with 3 dots lights dot 1.
			int currentItem=currindex % imgSelView.size();
			if(currentItem<0){
				currentItem=imgSelView.size()+currentItem;
			}
			if(currentItem<imgSelView.size()){
				for (int i = 0; i <imgSelView.size(); i++) {
					ImageView currTopTitle = imgSelView.get(i);
					currTopTitle.setBackgroundColor(Color.GRAY);
				}
				ImageView currTopTitle = imgSelView.get(currentItem);
				currTopTitle.setBackgroundColor(Color.parseColor("#FE662C"));
			}
		}
	}
}
