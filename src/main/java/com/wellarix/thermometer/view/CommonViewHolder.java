package com.wellarix.thermometer.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * common recycler view holder that caches child views by id
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

	/** the current root view, e.g. the layout of a list-item */
	private View rootView;

	/** small cache for quick access the items of current root view */
	private SparseArray<View> viewCache;

	/** common constructor */
	private CommonViewHolder(View rootView) {
		// Private, so holders come only from inflate2() or fromView().
		super(rootView);
		this.rootView = rootView;
		this.viewCache = new SparseArray<>();
	}

	/**
	 * inflate a layout res into this holder
	 * 
	 * @param context
	 *            the context
	 * @param layoutRes
	 *            the layout resource
	 * @param parent
	 *            the parent view
	 * @return the new loaded holder object
	 */
	public static CommonViewHolder inflate2(Context context, int layoutRes, ViewGroup parent) {
		// attachToRoot is false because RecyclerView attaches the item itself. parent only
		// supplies layout params.
		View rootView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
		return new CommonViewHolder(rootView);
	}

	/**
	 * wrap an inflated view into a view holder
	 * 
	 * @param view
	 *            the inflated view
	 * @return a non-null view holder 
	 */
	public static CommonViewHolder fromView(View view) {
		return new CommonViewHolder(view);
	}

	/**
	 * return the second child of the root view if it has exactly two children, else null
	 */
	public View getExtraView() {
		// The root must be a ViewGroup, otherwise this cast throws ClassCastException.
		ViewGroup vg = (ViewGroup) rootView;
		if (vg.getChildCount() == 2) {
			return vg.getChildAt(1);
		}
		return null;
	}

	/**
	 * find a view by id in this holder
	 * 
	 * @param id
	 *            the view id to find
	 */
	public <T extends View> T findView(int id) {
		// SparseArray returns null both for a missing key and for a stored null. An id absent from
		// the layout is therefore looked up again on every call.
		View res = viewCache.get(id);
		if (res == null) {
			res = rootView.findViewById(id);
			viewCache.put(id, res);
		}
		// Unchecked cast: a wrong target type fails with ClassCastException at the caller's
		// assignment.
		return (T) res;
	}

	public View getRootView() {
		return rootView;
	}

	public void setText2(int viewId, String res) {
		((TextView) findView(viewId)).setText(res);
	}

	/**
	 * res is a string resource id; setText2() takes the literal text.
	 */
	public void setTextRes(int viewId, int res) {
		((TextView) findView(viewId)).setText(res);
	}

	/**
	 * res is a colour value, not a colour resource id; setTextColor2() takes the same kind of
	 * value.
	 */
	public void setBackgroundColor2(int viewId, int res) {
		findView(viewId).setBackgroundColor(res);
	}

	public void setTextColor2(int viewId, int res) {
		((TextView) findView(viewId)).setTextColor(res);
	}

	public void setBackgroundRes(int viewId, int res) {
		findView(viewId).setBackgroundResource(res);
	}

	public void setOnClickListener2(int viewId, View.OnClickListener clickListener) {
		findView(viewId).setOnClickListener(clickListener);
	}

}
