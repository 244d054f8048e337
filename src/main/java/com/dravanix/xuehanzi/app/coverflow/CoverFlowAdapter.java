package com.dravanix.xuehanzi.app.coverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The base for Adapters used for the {@link CoverFlow}.
 */
public abstract class CoverFlowAdapter extends BaseAdapter {

	/**
	 * Returns the item from getCoverFlowItem() inside a CoverFlowItemWrapper.
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// parent must be a CoverFlow; the cast throws otherwise.
		CoverFlow coverFlow = (CoverFlow) parent;
		View coverFlowItem = null;
		CoverFlowItemWrapper reflectionItem = null;

		// 如果使用了recycling，那么需要将CoverFlowItem从CoverFlowItemWrapper中取出来
		if (convertView != null) {
			// 对于使用了recycling的view 比它们的结构将应该是wrapper > coverflowitem
			reflectionItem = (CoverFlowItemWrapper) convertView;
			coverFlowItem = reflectionItem.getChildAt(0);
			// Detaches the old item so it can be passed back for reuse and re-added below. A view
			// cannot have two parents.
			reflectionItem.removeAllViews();
		} else {
			// 第一次new时的创建只是一个空的wrapper 然后在方法结束之前通过addView方法将CoverFlowItem放置到wrapper中
			reflectionItem = new CoverFlowItemWrapper(parent.getContext());
		}

		// method call to the implemented CoverFlowAdapter
		coverFlowItem = getCoverFlowItem(position, coverFlowItem, parent);

		// Subclasses must always return a view, including for recycled positions.
		if (coverFlowItem == null)
			throw new NullPointerException("getCoverFlowItem() was expected to return a view, but null was returned.");

		boolean reflectionEnabled = coverFlow.isReflectionEnabled();

		// This is set on every bind because a recycled wrapper keeps the settings from its
		// previous position.
		reflectionItem.setReflectionEnabled(reflectionEnabled);
		if (reflectionEnabled) {
			reflectionItem.setReflectionGap(coverFlow.getReflectionGap());
			reflectionItem.setHiddenFraction(coverFlow.getReflectionRatio());
		}

		// 向wrapper中加入coverFlowItem
		reflectionItem.addView(coverFlowItem);
		// 将reflectionItem的布局设置成与coverFlowItem一样
		reflectionItem.setLayoutParams(coverFlowItem.getLayoutParams());

		return reflectionItem;
	}

	/**
	 * @param position
	 * @param convertView
	 *            - view that should be reused, may be null
	 * @param parent
	 * @return The view that shows at the given position.
	 */
	public abstract View getCoverFlowItem(int position, View convertView, ViewGroup parent);
}
