/*
 * A list that builds on PullToRefreshListView and adds load-more at the bottom through a footer
 * holding a spinner and a text. The class keeps the caller's scroll listener for itself and
 * registers superOnScrollListener with the parent class. That internal listener forwards every
 * event, then adds, fills or removes the footer. mIsLoading is set when the bottom is reached and
 * stays set until onLoadMoreComplete, and isCanLoadMore decides between calling onLoadMore and
 * showing the end text.
 */
package com.android.zlxfy.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.zlxfy.R;

/**
 * 自定义的ListView控件，集成下拉刷新和加载更多功能
 */
public class PullRefreshAndLoadMoreListView extends PullToRefreshListView {
	protected static final String TAG = "LoadMoreListView";
	
	private Context context;
	
	private ImageView loadingImg;
	
	private TextView loadingText;

	private View mFooterView;

	private OnLoadMoreListener mOnLoadMoreListener;

	private AbsListView.OnScrollListener mOnScrollListener;

	private int mCurrentScrollState;

	private boolean mIsLoading = false;

	// 这个变量控制是否能加载更多
	private boolean isCanLoadMore = true;
	//判断是否加了footer
	private boolean isAddFooter = false;

	public PullRefreshAndLoadMoreListView(Context context) {
		super(context);
		// This runs before init, so it only resets isAddFooter and removes any footer the parent
		// class added; mFooterView does not exist yet.
		removeFooter();
		init(context);
	}

	public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		removeFooter();
		init(context);
	}

	public PullRefreshAndLoadMoreListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		removeFooter();
		init(context);
	}

	private void init(Context context) {
		this.context=context;
		// 加载尾布局
		mFooterView = View.inflate(context, R.layout.refresh_more_footer, null);
		loadingText=(TextView)mFooterView.findViewById(R.id.load_more_tv);
		loadingImg=(ImageView)mFooterView.findViewById(R.id.load_more_pb);
		Animation hyperspaceJumpAnimation = AnimationUtils
				.loadAnimation(context, R.anim.loading_animation);
		loadingImg.startAnimation(hyperspaceJumpAnimation);
		// Registers the internal listener on the parent class directly, because this class's own
		// setOnScrollListener only stores the listener it is given.
		super.setOnScrollListener(superOnScrollListener);
	}
	
	/**
	 * 隐藏加载动画
	 */
	private void hideFooterView() {
		// The animation is cleared before hiding the image, so the spinner does not keep running
		// while it is gone.
		loadingImg.clearAnimation();
		loadingImg.setVisibility(View.GONE);
		loadingText.setText("\u5df2\u7ecf\u6ca1\u6709\u66f4\u591a\u4e86");
	}
	/**
	 * 显示加载动画
	 */
	private void showFooterView() {
		loadingImg.setVisibility(View.VISIBLE);
		// The animation is restarted because hideFooterView may have cleared it.
		loadingImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		loadingText.setText("\u6b63\u5728\u52a0\u8f7d");
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		// The listener is never attached to the parent class; it only receives calls that
		// superOnScrollListener forwards.
		mOnScrollListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/**
	 * 加载完成后调用该方法，表示当前已经加载完了
	 */
	public void onLoadMoreComplete() {
		// Must be called after each load, or mIsLoading stays true and onLoadMore never fires
		// again.
		mIsLoading = false;
	}

	/**
	 * 设置是否能加载更多
	 * 
	 * @param isCanLoad 是否能加载更多
	 */
	public void setOnCanLoadMore(boolean isCanLoad) {
		isCanLoadMore = isCanLoad;
	}

	/**
	 * 移除尾布局
	 */
	public void removeFooter() {
		isAddFooter=false;
		// getFooterViewsCount counts every footer view, so removal is only tried when at least one
		// is present.
		if(getFooterViewsCount()>0){
			removeFooterView(mFooterView);
		}
	}

	/**
	 * 设置listView的适配器
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A new adapter starts with no footer; the footer is added again when the list reaches its
		// bottom.
		removeFooter();
	}

	private AbsListView.OnScrollListener superOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mCurrentScrollState = scrollState;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
			// While the flag says no footer has been added, any footer still present is removed
			// when the scroll state changes.
			if(!isAddFooter){
				removeFooter();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
			// For example, with 5 rows that all fit on screen, visible 5 equals total 5, so the
			// footer is removed and no load is started.
			if(visibleItemCount==totalItemCount){//如果数据全部可见，隐藏footview
				removeFooter();
			}
			else if (!mIsLoading && firstVisibleItem + visibleItemCount >= totalItemCount) {// 滑到底部后就开始加载更多，将mIsLoading置为true
				
				// Example: with first 10, visible 8 and total 18, the sum 18 is at least 18 and
				// this branch runs, but only once until onLoadMoreComplete clears the flag.
				mIsLoading = true;
				if(!isAddFooter){
					// Passing false makes the footer not selectable, and isAddFooter stops the
					// same view from being added twice.
					addFooterView(mFooterView, null, false);
					isAddFooter=true;
				}
				if (isCanLoadMore) {
					// 弹出来,还有更多条信息加载
					showFooterView();
					if (mOnLoadMoreListener != null) {
						mOnLoadMoreListener.onLoadMore();
					}
				} else {
					// mIsLoading stays true here as well, so the end text stays in place until
					// onLoadMoreComplete is called.
					hideFooterView();
				}
			}
		}
	};

	/**
	 * 加载更多数据的监听接口
	 * 
	 */
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

}
