/*
 * Caches single objects and lists as JSON strings in preferences, under a key chosen by the
 * caller. Reads go through JsonParser and writes through Common.writeValueAsString. The prepend
 * save, update and remove methods each load the whole stored list, change it in memory and write
 * the whole string back. update and remove cast elements to ParentBean and match them by getId.
 */
package com.huawei.limousine_driver.util;

import com.huawei.limousine_driver.PreferencesWrapper;
import com.huawei.limousine_driver.entity.ParentBean;
import com.huawei.limousine_driver.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class CacheDataUtil<T> {
	public T get(String strClassName,Class<T> clazz)
	{
		// Returns null when the stored value is null; otherwise the parser builds a single T from
		// the string.
		String strCaheData=PreferencesWrapper.getInstance().getPreferenceStringValue(strClassName);
		if (strCaheData!=null) 
		{
			return new JsonParser<T>().parser(strCaheData, clazz);
		}
		else {
			return null;
		}
	}
	
	public List<T> getList(String strClassName,Class<T[]> clazz)
	{
		String strCaheData=PreferencesWrapper.getInstance().getPreferenceStringValue(strClassName);
		if (strCaheData!=null) 
		{
			return new JsonParser<T>().parserListWithoutResult(strCaheData, clazz);
		}
		else 
		{
			// A missing value gives a new empty ArrayList instead of null, so the save, update and
			// remove methods can scan or add to the result directly.
			return new ArrayList<T>();
		}
	}
	
	public void save(String strClassName,T t)
	{
		String strJson=Common.writeValueAsString(t);
		PreferencesWrapper.getInstance().setPreferenceStringValue(strClassName, strJson);
	}
	
	public void save(String strClassName,Class<T[]> clazz,T t)
	{
		List<T> listT=getList(strClassName,clazz);
		// New items go to index 0, so the stored list runs newest first.
		listT.add(0, t);
		String strJson=Common.writeValueAsString(listT);
		PreferencesWrapper.getInstance().setPreferenceStringValue(strClassName, strJson);
	}
	
	public void save(String strClassName,List<T> listT)
	{
		String strJson=Common.writeValueAsString(listT);
		PreferencesWrapper.getInstance().setPreferenceStringValue(strClassName, strJson);
	}

	public void update(String strClassName, Class<T[]> clazz, T t) {
		List<T> list=getList(strClassName,clazz);
		boolean exitFlag=false;
		int index=0;
		for(T t1:list)
		{ 
			// Matches on id only. With stored ids [3,5,7] and t.id 5, the loop stops at index 1.
			// With t.id 9, it ends with index 3 and exitFlag false. Each T must be a ParentBean or
			// the cast throws.
			if (((ParentBean) t).getId().intValue()==((ParentBean) t1).getId().intValue()) {
				exitFlag=true;
				break;
			}
			index++;
		}
		if (exitFlag&&list.size()>index) {
			list.remove(index);
		}
		// Inserts at the found position, so a replaced item keeps its place. When no id matched,
		// index equals the list size and t is appended.
		list.add(index, t);
		save(strClassName,list);
		
	}

	public void remove(String strClassName, Class<T[]> clazz,int id) {
		List<T> list=getList(strClassName,clazz);
		int index=0;
		T Te=null;
		for(T t1:list)
		{
			// Only the first element with this id is taken out; if none matches, the list is
			// written back unchanged.
			if (((ParentBean) t1).getId().intValue()==id) {
				Te=t1;
				break;
			}
			index++;
			
		}
		if (Te!=null) {
			list.remove(Te);
		}
		String strJson=Common.writeValueAsString(list);
		PreferencesWrapper.getInstance().setPreferenceStringValue(strClassName, strJson);
	}
}
