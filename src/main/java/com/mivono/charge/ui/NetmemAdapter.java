/*
 * A list adapter whose rows come from a NetMemManager and which pages in more data when the last
 * row is drawn. loadMore starts a LoadDataTask unless the manager reports that everything has been
 * fetched. The task fetches through loadNexts in the background, then adds the results with
 * addNexts on the UI thread and redraws. A task started while mLoading is set cancels itself in
 * onPreExecute. Subclasses supply the row views through makeConverView.
 */
package com.mivono.charge.ui;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivono.charge.mode.NetMemManager;

import java.io.Serializable;

/**
 * 自动更新的网络数据adapter
 *
 * @param <T>
 */
public abstract class NetmemAdapter<T extends Serializable> extends BaseAdapter {

	private NetMemManager<T> mManager;
	private OnAdapterLoadListener mLoadListener;
	/**
	 * Set in onPreExecute and cleared at the end of onPostExecute, both on the UI thread.
	 */
	private boolean mLoading;

	public NetmemAdapter(NetMemManager<T> manager, OnAdapterLoadListener listener) {
		mManager = manager;
		mLoadListener = listener;
	}

	public NetMemManager<T> getManager() {
		return mManager;
	}

	/**
	 * Called from doInBackground, off the UI thread; fetched members show in the list only after
	 * addNexts runs on the UI thread.
	 */
	protected boolean loadNexts() throws Exception {
		return mManager.loadNexts();
	}

	protected void addNexts() {
		mManager.addNexts();
	}
	
	public boolean hasGotAll() {
		return mManager.hasGotAll();
	}
	
	@Override
	public int getCount() {
		return mManager.getAllMembers().size();
	}

	@Override
	public T getItem(int position) {
		return mManager.getAllMembers().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = makeConverView(position, convertView, parent);
		// Drawing the last row requests the next page; with 20 members, position 19 calls
		// loadMore.
		if (position == getCount() - 1) {
			loadMore();
		}
		return view;
	}
	
	public abstract View makeConverView(int position, View convertView, ViewGroup parent);

	public void setOnAdapterLoadListener(OnAdapterLoadListener listener) {
		mLoadListener = listener;
	}
	
	/**
	 * 重新刷新
	 */
	public void refresh() {
		// Empties the manager and redraws before loading again from the start.
		mManager.clear();
		notifyDataSetChanged();
		loadMore();
	}
	
	public void loadMore() {
		// Once everything is fetched, the listener gets a completion call with no matching start
		// call.
		if (!hasGotAll()) {
			LoadDataTask lTask = new LoadDataTask();
			lTask.execute();
		} else {
			if (mLoadListener != null) {
				mLoadListener.onAdapterLoadComplete(this);
			}
		}
	}
	
	private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// A task cancelled here never runs doInBackground or onPostExecute, so it does not
			// clear mLoading.
			if (mLoading)
				cancel(true);
			else {
				if (mLoadListener!=null){
					mLoadListener.onAdapterLoadStart(NetmemAdapter.this);
				}
				mLoading = true;
				super.onPreExecute();
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isSucced = false;
			// Up to 5 attempts. Only an exception retries; a call that returns true or false ends
			// the loop.
			for(int lTimes=0; lTimes<5;++lTimes) {
				try {
					isSucced = loadNexts();
					break;
				} catch (Exception e) {
					// retry; after the last failed attempt the result stays false
				}
			}
			return isSucced;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Members are added and the list redrawn only on success, so a failed load does not
			// redraw the last row and start another; the listener is told either way.
			if (result) {
				addNexts();
				notifyDataSetChanged();
			}
			if (mLoadListener != null)
				mLoadListener.onAdapterLoadComplete(NetmemAdapter.this);
			// Cleared only after the listener runs, so a loadMore called from
			// onAdapterLoadComplete starts a task that cancels itself.
			mLoading = false;
		}
		
	}

	public interface OnAdapterLoadListener {

		void onAdapterLoadStart(NetmemAdapter<?> adapter);
		void onAdapterLoadComplete(NetmemAdapter<?> adapter);
		
	}

}
