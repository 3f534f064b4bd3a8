/*
 * Data for one community entry: nick_name, avatar_src, addtime and word, the flags isown and
 * iszan, two image lists, and a list of CommunityTalkMode entries.
 */
package com.mivono.charge.mode;

import java.util.ArrayList;
import java.util.List;

public class CommunityModel extends Mode {
	private String avatar_src;
	private String nick_name;
	private String isown;
	private String addtime;
	private String word;
	/**
	 * iszan is an int while isown is a String, so each must be compared using its own type.
	 */
	private int iszan;
	/**
	 * The three lists start as empty ArrayLists, so their getters return a usable list until a
	 * setter stores null.
	 */
	private List<String> image = new ArrayList<String>();
	private int content_id;
	private int count;
	private List<String> pic_original = new ArrayList<String>();
	private boolean havetalk;
	private List<CommunityTalkMode> talklist = new ArrayList<CommunityTalkMode>();
	public boolean isHavetalk() {
		return havetalk;
	}

	public void setHavetalk(boolean havetalk) {
		this.havetalk = havetalk;
	}

	/**
	 * Returns the stored list itself, so a caller that adds to it changes this model.
	 */
	public List<CommunityTalkMode> getTalklist() {
		return talklist;
	}

	/**
	 * Keeps the caller's list reference without copying, so later changes the caller makes show up
	 * here.
	 */
	public void setTalklist(List<CommunityTalkMode> talklist) {
		this.talklist = talklist;
	}
	public int getIszan() {
		return iszan;
	}

	public void setIszan(int iszan) {
		this.iszan = iszan;
	}

	public String getIsown() {
		return isown;
	}

	public void setIsown(String isown) {
		this.isown = isown;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getAvatar_src() {
		return avatar_src;
	}

	public void setAvatar_src(String avatar_src) {
		this.avatar_src = avatar_src;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getContent_id() {
		return content_id;
	}

	public void setContent_id(int content_id) {
		this.content_id = content_id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<String> getImage() {
		return image;
	}

	public void setImage(List<String> image) {
		this.image = image;
	}

	public List<String> getPic_original() {
		return pic_original;
	}

	public void setPic_original(List<String> pic_original) {
		this.pic_original = pic_original;
	}

	
}
