/*
 * Status reply with a list payload that starts empty; addData appends and getData returns the same
 * live list.
 */
package com.ixvinia.yoyo.api.server.beans;

import com.ixvinia.yoyo.api.json.JSONMessageUtil;

import java.util.ArrayList;
import java.util.List;

public class DataListMessage<T> extends JSONMessageUtil.BasicJSONMessage {
	
	List<T> data = new ArrayList<T>();
	
	public void addData( List<T> myData) {
		data.addAll(myData);
	}
	
	public List<T> getData() {
		return data;
	}
}
