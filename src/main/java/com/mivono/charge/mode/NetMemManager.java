/*
 * Pages through a server-backed list for subclasses that supply requestNexts and parseMember. A
 * fetch takes two steps. First loadNexts sends skip and rows, then parses the reply into the
 * pending page mNexts. Then addNexts appends that page to mMembers and clears it. No load runs
 * while a page is pending, so addNexts must run between loads. startRefresh drops any pending page
 * and reloads from offset 0, and the next addNexts replaces the whole list.
 */
package com.mivono.charge.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：网络成员管理器，统一进行网络成员的分页访问和管理
 * 泛型:Mode
 */
public abstract class NetMemManager<T extends Serializable> implements Serializable {

	private static final long serialVersionUID = -6595249441079549864L;

	private int mPageRows = 20; // 每次访问返回的成员数量
	protected boolean mHasGotAll = false; // 是否已经到最后
	private List<T> mMembers = new LinkedList<T>(); // 已经获取的成员列表，LinkedList为链表结构，添加效率高
	protected List<T> mNexts; // 当次访问获取的成员列表
	protected boolean mRefresh; // 是否进行刷新访问

	// 是否已经到最后
	public boolean hasGotAll() {
		return mHasGotAll;
	}

	// 设置每次访问的成员数量
	public void setPageRows(int pageRows) {
		if (pageRows < 1)
			throw new RuntimeException("the page rows should bigger than 0 !");
		mPageRows = pageRows;
	}

	// 获取每次访问的成员数量
	public int getPageRows() {
		return mPageRows;
	}

	// 返回成员列表
	public List<T> getAllMembers() {
		return mMembers;
	}

	// 清空列表
	public void clear() {
		mMembers.clear();
		mHasGotAll = false;
	}

	// 开始刷新，重新访问
	public synchronized boolean startRefresh() throws Exception{
        mRefresh = true;
        mHasGotAll = false;
        mNexts = null; // 丢弃尚未添加的旧页，刷新从头请求
		return loadNexts();
	}

	// 加载下一页
	public synchronized boolean loadNexts() throws Exception {
		// Refuses when the end has been reached and no refresh is under way, or when a page is
		// still waiting for addNexts.
		if ((hasGotAll() && (!mRefresh)) || mNexts != null)
			return false;

		JSONObject params = new JSONObject();
		params.accumulate("skip", mRefresh ? 0 : mMembers.size());
		params.accumulate("rows",mPageRows);
		JSONArray nextArray = requestNexts(params); // 向服务器请求得到JSON列表，params为json参数列表
		if(nextArray == null)
			return false;

		// A short page marks the end: with 20 rows, a reply of 7 items sets mHasGotAll, but a
		// reply of exactly 20 does not, even if it was the last.
		if(nextArray.length() != mPageRows)
			mHasGotAll = true;

		mNexts = new ArrayList<T>();
		for(int i=0; i<nextArray.length(); i++) {
			JSONObject obj = nextArray.optJSONObject(i); // 检查新增成员 (T)
			if(obj == null)
				continue;
			T member = parseMember(obj);
			if(member != null)
				mNexts.add(member);
		}

		return true;
	}

	// 向服务器请求下一页成员
	protected abstract JSONArray requestNexts(JSONObject params) throws Exception;

	// 添加到成员列表中
	public synchronized void addNexts() {
		if(mNexts != null) {
			try {
				if (mRefresh) {
				 mMembers.clear(); // 刷新全部记录，必须先清空原先的数据
				 mRefresh=false;
				}
					mMembers.addAll(mNexts); // 添加新增的成员
			} catch (Exception e) {
			}
			mNexts = null;
		}
	}

	// 解析新增成员
	public abstract T parseMember(JSONObject obj);


}
