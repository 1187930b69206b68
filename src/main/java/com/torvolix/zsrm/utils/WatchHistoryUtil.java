/*
 * Stores play history in the SQLite table "watch_history", one row per globalid, and turns rows
 * back into AllHistoryBean list items. addData keeps globalid unique by deleting any existing row
 * before inserting. deteleData prunes by date, reading every row with alterAllData and then
 * deleting rows one at a time. On their normal paths, methods open the database through the shared
 * sqLiteUtil and close it before returning.
 */
package com.torvolix.zsrm.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvolix.zsrm.bean.AllHistoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 进行观看历史的增删查改的数据库操作
 * 
 *
 */
public class WatchHistoryUtil {
	public static final String TAG="WatchHistoryUtil";
	
	private SQLiteUtil sqLiteUtil;
	/**
	 * Only the helper is kept here; no database is opened until a method runs.
	 */
	public WatchHistoryUtil(Context context){
		sqLiteUtil=new SQLiteUtil(context);
	}
	/**
	 * 先判断GlobalId是否已存在，如果存在就删除再添加，如果不存在直接添加
	 *
	 * @param title			标题
	 * @param url			url
	 * @param progress		进度
	 * @param currentTime	当前播放时长
	 * @param totalTime		总时长
	 * @param date			添加时间
	 * @param photo			图片
	 * @param globalid		视频唯一标识
	 * @param type			资源类型
	 * @return				插入的行号，失败返回-1
     */
	public long addData(String title,String url,String progress,String currentTime,String totalTime,String date,String photo,String globalid,String type){

		// An existing row is deleted first, so re-adding a video replaces its record. If that
		// delete removes no rows, -1 is returned and nothing is inserted.
		if(isExist(globalid)){
			int result=deteleDataFromGlobalid(globalid);
			if(result==0){
				return -1;
			}
		}

		SQLiteDatabase sqLiteDatabase=sqLiteUtil.getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put("title", title);
		contentValues.put("url", url);
		contentValues.put("progress",progress);
		contentValues.put("date",date);
		contentValues.put("photo",photo);
		contentValues.put("globalid",globalid);
		contentValues.put("type",type);
		// Play position and length are stored in current_time and total_time; the readers map them
		// back as watch_length and total_length.
		contentValues.put("current_time",currentTime);
		contentValues.put("total_time",totalTime);
		// insert gives the new row id, or -1 on failure, and that value becomes the method result.
		long result=sqLiteDatabase.insert("watch_history",null,contentValues);
		sqLiteDatabase.close();
		return result;
	}

	//删除掉某一天时间段之前的历史记录
	public void deteleData(String orgDate){
		// Dates are compared after conversion by TimeUtil.stringToLong, not as strings.
		long orgLong = TimeUtil.stringToLong(orgDate);
		AllHistoryBean allHistoryBean = alterAllData();
		int size = allHistoryBean.getResult().getList().size();
		if (size > 0){
			SQLiteDatabase sqLiteDatabase= sqLiteUtil.getWritableDatabase();
			for (int i = 0;i < size;i++){
				AllHistoryBean.ResultBean.ListBean listBean = allHistoryBean.getResult().getList().get(i);
				String date = listBean.getDate();
				String globalId = listBean.getGlobalId();
				long dateLong = TimeUtil.stringToLong(date);
				//如果当前的时间戳不大于指定时间戳就把这条记录删除
				if (dateLong <= orgLong){
					// Each delete opens and closes its own database through
					// deteleDataFromGlobalid.
					deteleDataFromGlobalid(globalId);
				}
			}
			sqLiteDatabase.close();
		}
	}

	//删除历史记录
	public int deteleDataFromGlobalid(String globalid){
		SQLiteDatabase sqLiteDatabase= sqLiteUtil.getWritableDatabase();
		// Returns the number of rows removed, which is 0 when no row has that globalid.
		int result= sqLiteDatabase.delete("watch_history","globalid=?",new String[]{globalid});
		sqLiteDatabase.close();
		return result;
	}
	//查询是否有相应记录
	private boolean isExist(String globalid){
		SQLiteDatabase sqLiteDatabase= sqLiteUtil.getReadableDatabase();
		try{
			// Any exception here is reported as false, so addData then inserts without first
			// deleting.
			Cursor cursor= sqLiteDatabase.query("watch_history",null,"globalid=?",new String[]{globalid},null,null,null);
			if (cursor != null){
				if (cursor.moveToNext()){
					PrintUtil.i(TAG,"查到相关数据");
					cursor.close();
					sqLiteDatabase.close();
					return true;
				}else{
					PrintUtil.i(TAG,"未查到相关数据");
					cursor.close();
					sqLiteDatabase.close();
					return false;
				}
			}else {
				PrintUtil.i(TAG,"未查到相关数据");
				return false;
			}
		}catch (Exception e){
			return false;
		}

	}
	/**
	 * 查找某一类型的历史数据
     */
	public AllHistoryBean alterData(String type){

		SQLiteDatabase sqLiteDatabase= sqLiteUtil.getReadableDatabase();
		Cursor cursor= sqLiteDatabase.query("watch_history",null,"type=?",new String[]{type},null,null,null);
		// A query with no rows still yields a bean holding an empty list; null comes back only
		// when the query gives no cursor. Unlike alterAllData, this method does not copy the type
		// column into the beans.
		if (cursor != null){
			AllHistoryBean allData = new AllHistoryBean();
			AllHistoryBean.ResultBean resultBean = new AllHistoryBean.ResultBean();
			List<AllHistoryBean.ResultBean.ListBean> mList = new ArrayList<>();
			while(cursor.moveToNext()){
				AllHistoryBean.ResultBean.ListBean listBean = new AllHistoryBean.ResultBean.ListBean();
				PrintUtil.i(TAG,"尝试拿数据："+cursor.getString(cursor.getColumnIndex("globalid")));
				listBean.setGlobalId(cursor.getString(cursor.getColumnIndex("globalid")));
				listBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				listBean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				listBean.setDate(cursor.getString(cursor.getColumnIndex("date")));
				listBean.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
				listBean.setProgress(cursor.getString(cursor.getColumnIndex("progress")));
				listBean.setWatch_length(cursor.getString(cursor.getColumnIndex("current_time")));
				listBean.setTotal_length(cursor.getString(cursor.getColumnIndex("total_time")));
				mList.add(listBean);
			}
			resultBean.setList(mList);
			allData.setResult(resultBean);
			cursor.close();
			sqLiteDatabase.close();
			return allData;

		}else {
			return null;
		}
	}
	/**
	 * 取出一条想要的数据
     */
	public AllHistoryBean.ResultBean.ListBean alterItemData(String globalid){
		SQLiteDatabase sqLiteDatabase= sqLiteUtil.getReadableDatabase();
		Cursor cursor= sqLiteDatabase.query("watch_history",null,"globalid=?",new String[]{globalid},null,null,null);
		if (cursor != null){
			AllHistoryBean.ResultBean.ListBean listBean = new AllHistoryBean.ResultBean.ListBean();
			// Only the first matching row is read, and no match returns null. The type field is
			// left unset here.
			if (cursor.moveToNext()){
				PrintUtil.i(TAG,"尝试拿数据："+cursor.getString(cursor.getColumnIndex("globalid")));
				listBean.setGlobalId(cursor.getString(cursor.getColumnIndex("globalid")));
				listBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				listBean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				listBean.setDate(cursor.getString(cursor.getColumnIndex("date")));
				listBean.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
				listBean.setProgress(cursor.getString(cursor.getColumnIndex("progress")));
				listBean.setWatch_length(cursor.getString(cursor.getColumnIndex("current_time")));
				listBean.setTotal_length(cursor.getString(cursor.getColumnIndex("total_time")));
				cursor.close();
				sqLiteDatabase.close();
				return listBean;
			}else{
				cursor.close();
				sqLiteDatabase.close();
			}
		}
		return null;
	}
	/**
	 * 查出所有的历史记录
	 */
	public AllHistoryBean alterAllData(){
		SQLiteDatabase sqLiteDatabase= sqLiteUtil.getReadableDatabase();
		Cursor cursor= sqLiteDatabase.query("watch_history",null,null,null,null,null,null);
		if (cursor != null){
			AllHistoryBean allData = new AllHistoryBean();
			AllHistoryBean.ResultBean resultBean = new AllHistoryBean.ResultBean();
			List<AllHistoryBean.ResultBean.ListBean> mList = new ArrayList<>();
			while(cursor.moveToNext()){
				AllHistoryBean.ResultBean.ListBean listBean = new AllHistoryBean.ResultBean.ListBean();
				listBean.setGlobalId(cursor.getString(cursor.getColumnIndex("globalid")));
				listBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				listBean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				listBean.setDate(cursor.getString(cursor.getColumnIndex("date")));
				listBean.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
				// Of the three readers, only this one fills the type field.
				listBean.setType(cursor.getString(cursor.getColumnIndex("type")));
				listBean.setProgress(cursor.getString(cursor.getColumnIndex("progress")));
				listBean.setWatch_length(cursor.getString(cursor.getColumnIndex("current_time")));
				listBean.setTotal_length(cursor.getString(cursor.getColumnIndex("total_time")));
				mList.add(listBean);
			}
			resultBean.setList(mList);
			allData.setResult(resultBean);
			cursor.close();
			sqLiteDatabase.close();
			return allData;

		}else{
			return null;
		}
	}

}
