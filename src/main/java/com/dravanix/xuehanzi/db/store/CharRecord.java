/*
 * Holds one character's stored data: the character and its pinyin, plus level, duration, order,
 * flag, type and update time. One constructor sets character, pinyin, order and level. The other
 * sets character, pinyin and update time and zeroes the rest. Setters exist for level, duration,
 * order, flag and type only, so character, pinyin and update time keep their constructed values.
 */
package com.dravanix.xuehanzi.db.store;

public class CharRecord {
	private String hanzi;
	private String pinyin;
	
	//字的级别
	private int level;
	
	private long duration;
	
	//字的顺序序号
	private int order;
	
	//字的标志位
	private int flag;
	
	//字的类型
	private int type;
	
	private long updateTime;
	
	/**
	 * Leaves both strings null and every number at 0.
	 */
	public CharRecord()
	{
		
	}
	public CharRecord(String hanzi,String pinyin,int order,int level)
	{
		this.hanzi=hanzi;
		this.pinyin=pinyin;
		this.order=order;
		this.level=level;
		
	}
	
	public CharRecord(String hanzi,String pinyin,long updateTime)
	{
		this.hanzi=hanzi;
		this.pinyin=pinyin;
		this.level=0;
		this.duration=0;
		this.order=0;
		this.flag=0;
		this.updateTime=updateTime;
	}
	
	public String getHanzi() {
		return hanzi;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public int getLevel() {
		return level;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public long getDuration() {
		return duration;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getOrder() {
		return order;
	}
	
	public int getFlag() {
		return flag;
	}
	public int getType() {
		return type;
	}
	
	public long getUpdateTime() {
		return updateTime;
	}
}
