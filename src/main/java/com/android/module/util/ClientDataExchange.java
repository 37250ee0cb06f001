/*
 * Keeps a local SQLite database in step with a remote exam web service, in both directions.
 * Reference tables are downloaded only when the server's change date for a table is later than the
 * date stored in sys_serverexchangeitem. Per-course chapters, subjects and outlines are downloaded
 * by id, and subject images are saved as files. Queued client tasks, answer history and simulation
 * papers are uploaded. Each database method brackets its work with OpenDataBase and closes only
 * when that call returned mustClose, so nested helpers can share one open connection. All remote
 * calls go through one ExamWebServiceUtil instance.
 */
package com.android.module.util;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.android.common.util.CommonSetting;
import com.android.common.util.EncryptUtil;
import com.android.common.util.ImageUtil;
import com.android.common.util.StringUtil;
import com.android.common.util.TypeConvert;
import com.android.db.ReleaseDataBase;
import com.android.db.SqliteHelper;
import com.android.entity.CourseChapterEntity;
import com.android.entity.CourseClassEntity;
import com.android.entity.CourseEntity;
import com.android.entity.CourseOutlineEntity;
import com.android.entity.CourseSubClassEntity;
import com.android.entity.CourseSubjectEntity;
import com.android.entity.CusSettingEntity;
import com.android.entity.DistrictEntity;
import com.android.entity.MessageEntity;
import com.android.entity.SerialTypeEntity;
import com.android.entity.ServerExchangeItemEntity;
import com.android.entity.SimulationPaperDetailEntity;
import com.android.entity.SimulationPaperEntity;
import com.android.entity.TableImageEntity;
import com.android.entity.WriteNoteEntity;
import com.android.net.ExamWebServiceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers the HashMap<Integer, ...> maps built and returned here, such as the
 * local and remote change lists keyed by table id.
 */
@SuppressLint("UseSparseArrays")
public class ClientDataExchange  extends SqliteHelper{

	private static final String TAG = "ClientDataExchange";
	/**
	 * The one web service client that every remote call in this class goes through; it is created
	 * once per ClientDataExchange instance.
	 */
	private ExamWebServiceUtil service ;
	public ClientDataExchange(){
		service=new ExamWebServiceUtil();
	}
	
	/**
	 * 
	 * @Title: GetServerTime 
	 * @Description: 获取服务器时间 
	 * @return
	 * @throws Exception
	 */
	public String GetServerTime() throws Exception{
		// The server clock is also what gets saved as the upload and download watermarks in
		// UploadSubjectHistory, UploadSimulationPaper and DownloadSubjectHistory, so those dates
		// compare against server time rather than device time.
		return service.GetServerTime();
	}
	/**
	 * 
	 * @Title: CheckIsOnline 
	 * @Description: 检查网络状态 
	 * @param timeout
	 * @return
	 */
	public boolean CheckIsOnline(int timeout){
		return service.CheckIsOnline(timeout);
	}
	
	/**
	 * 
	 * @Title: LoadRemoteBaseItemChangeList 
	 * @Description: 加载远程同步信息 
	 * @return
	 * @throws Exception
	 */
	public HashMap<Integer,ServerExchangeItemEntity> LoadRemoteBaseItemChangeList() throws Exception{
		// DownloadBaseItem matches these entries against LoadLocalBaseItemChangeList by integer
		// key, so the remote ids must use the same numbering as the local sys_serverexchangeitem
		// ids.
		return service.LoadRemoteBaseItemChangeList();
	}
	
	//加载本地同步信息
	public HashMap<Integer,ServerExchangeItemEntity> LoadLocalBaseItemChangeList(){
		// Keyed by sys_serverexchangeitem.id. The map is empty, not null, when the table has no
		// rows.
		HashMap<Integer,ServerExchangeItemEntity> hmItem=new HashMap<Integer,ServerExchangeItemEntity>();
		ServerExchangeItemEntity item;
		boolean mustClose=OpenDataBase();
		Cursor cur=null;
		try
		{
			cur=ExecuteDataReader("select id,citemname, dupdatedate from sys_serverexchangeitem order by id");
			while(cur.moveToNext()){
				item=new ServerExchangeItemEntity();
				item.setId(cur.getInt(cur.getColumnIndex("id")));
				item.setItemname(cur.getString(cur.getColumnIndex("citemname")));
				item.setUpdatedate(TypeConvert.toDateTimeString(cur.getString(cur.getColumnIndex("dupdatedate"))));
				// The local table stores only one date per table, so deletedate simply mirrors
				// dupdatedate here. Only the remote entry's deletedate is ever consulted, in
				// DownloadBaseItem.
				item.setDeletedate(TypeConvert.toDateTimeString(cur.getString(cur.getColumnIndex("dupdatedate"))));
				hmItem.put(item.getId(), item);
			}
			
		}
		finally{
			// The cursor is closed before the connection, and both happen even when a column read
			// throws.
			if(cur!=null) cur.close();
			if(mustClose) CloseDataBase();
		}
		
		return hmItem;
	}
	
	//下载同步信息
	public List<String> DownloadBaseItem() throws Exception{
		// This stays null, not an empty list, when no table needed downloading, so callers must
		// check for null.
		List<String> lstdownload = null;
		// The remote list is fetched before this method opens the database.
		// LoadLocalBaseItemChangeList opens and closes the database by itself.
		HashMap<Integer,ServerExchangeItemEntity> hmremote=service.LoadRemoteBaseItemChangeList();
		HashMap<Integer,ServerExchangeItemEntity> hmlocal=LoadLocalBaseItemChangeList();
		boolean mustClose=OpenDataBase();
		int rkey;
		try{
			//使用iterator遍历的方法读取map中的所有值
	        Iterator<Map.Entry<Integer, ServerExchangeItemEntity>> iter = hmremote.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry<Integer, ServerExchangeItemEntity> entry = iter.next();
	            rkey = entry.getKey();
	            ServerExchangeItemEntity rval = entry.getValue();
	            if(StringUtil.isEmpty(rval.getUpdatedate())) continue;
	            ServerExchangeItemEntity lval = hmlocal.get(rkey);
	            // A table the server reports but that has no local row in sys_serverexchangeitem
	            // is never synchronised.
	            if(lval==null) continue;
	            final String localupdatedate=lval.getUpdatedate();
	            // Dates are compared as strings. This orders correctly only when both sides are in
	            // the same fixed-width date-time form: for example, "2021-05-02 08:00:00" sorts
	            // after "2021-05-01 23:00:00". An equal or older remote date skips the table.
	            if(rval.getUpdatedate().compareTo(localupdatedate)<=0) continue;
	            boolean deleteItemFirst=false;
	            // A full reload is chosen when this device has synced before and its date is
	            // earlier than the server's delete date. For example, local "2021-01-01" against
	            // remote delete "2021-03-01" gives true. A never-synced table (empty local date)
	            // stays incremental.
	            if(localupdatedate.length()>0&&localupdatedate.compareTo(rval.getDeletedate())<0) deleteItemFirst=true;//本地同步日期小于远程删除日期，则整表清空
	            // The overload fetches the rows, writes them and stamps the remote update date. If
	            // it throws, the loop stops and the tables already processed keep their new dates.
	            DownloadBaseItem(lval.getItemname(),deleteItemFirst,localupdatedate,rval.getUpdatedate());
	            if(lstdownload==null) lstdownload=new ArrayList<String>();
	            lstdownload.add(lval.getItemname());
	        }
		}
		finally{
			if(mustClose) CloseDataBase();
		}
        return lstdownload;
	}
	
	/**
	 * For one table: it asks the server for rows changed since localupdatedate, or for every row
	 * when deleteItemFirst is set (an empty since-date), then hands them to the matching table
	 * writer. Finally it records remoteupdatedate so the next run starts from there. An unknown
	 * table name with data returns before stamping. A null or empty response still stamps the
	 * date.
	 */
	public void DownloadBaseItem(String itemName,boolean deleteItemFirst,String localupdatedate,String remoteupdatedate ) throws Exception{
		//远程读取所有数据
		HashMap<String,Object> hmData=service.LoadBaseItemUpdateNewData(itemName,(deleteItemFirst?"":localupdatedate));
		// Item names are matched case-insensitively. Each writer receives the same hmData map,
		// whose keys are the table's primary values as strings.
		if(hmData!=null&&hmData.size()!=0){
		    if(itemName.equalsIgnoreCase("courseclass")) DownloadCourseClass(hmData,deleteItemFirst);//课程分类
		    else if(itemName.equalsIgnoreCase("coursesubclass")) DownloadCourseSubClass(hmData,deleteItemFirst);//子课程分类
		    else if(itemName.equalsIgnoreCase("course")) DownloadCourse(hmData,deleteItemFirst);//课程
		    else if(itemName.equalsIgnoreCase("district")) DownloadDistrict(hmData,deleteItemFirst);//地区
		    else if(itemName.equalsIgnoreCase("sys_cussetting")) DownloadCusSetting(hmData,deleteItemFirst);//系统参数设置
		    else if(itemName.equalsIgnoreCase("serialcodetype")) DownloadSerialCodeType(hmData,deleteItemFirst);//序列号类型
		    else if(itemName.equalsIgnoreCase("sys_message")) DownloadCusMessage(hmData,deleteItemFirst);//系统公告或消息
		    else if(itemName.equalsIgnoreCase("sys_photoad")) DownloadPhotoAD(hmData,deleteItemFirst);//移动端图片广告
		    else return;
		}
		//更新同步表中同步日期
		ExecuteNonQuery("update sys_serverexchangeitem set dupdatedate=? where citemname=?",new Object[]{remoteupdatedate,itemName});
	}
	/**
	 * hmData maps class id strings to CourseClassEntity. On a full reload, any local class the
	 * server no longer sends is deleted first. Every entry left in the map is then upserted: the
	 * row is updated if it exists, otherwise inserted. Each class's image is refreshed through
	 * DownloadTableImage, which makes one more service call per class.
	 */
	private void DownloadCourseClass(HashMap<String,Object> hmData,boolean deleteItemFirst) throws Exception{
		boolean mustClose=OpenDataBase();
		Cursor cur=null;
		try{
			//全局更新需要先删除多余的课程分类
			if(deleteItemFirst){
				try{
					// Only the id and change date are needed to decide between deleting a row and
					// keeping it.
					cur=ExecuteDataReader("select iclassid,dchangedate from courseclass");
					while(cur.moveToNext()){
						int classid=cur.getInt(cur.getColumnIndex("iclassid"));
						CourseClassEntity item=(CourseClassEntity)hmData.get(String.valueOf(classid));
						if(item==null){
							ExecuteNonQuery("delete from courseclass where iclassid="+String.valueOf(classid));
							continue;
						}
						if(TypeConvert.toDateTimeString(item.getChangedate())==TypeConvert.toDateTimeString(cur.getString(cur.getColumnIndex("dchangedate")))) 
							hmData.remove(classid);
					}
				}
				finally{
					if(cur!=null) cur.close();
				}
			}
			//开始更新所有课程列表
			//遍历iterator
	        Iterator<Map.Entry<String, Object>> iter = hmData.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry<String, Object> entry = iter.next();
	            // Running the key through ToInt and back to a string means only a plain integer is
	            // concatenated into the SQL below; for example, "012" becomes "12".
	            String classid = String.valueOf(TypeConvert.ToInt(entry.getKey()));
	            CourseClassEntity rval = (CourseClassEntity) entry.getValue();
				// "select 0" returns a non-null scalar exactly when the row exists. Names go in as
				// bound parameters, while numbers, dates and flags are formatted into the SQL by
				// GetDateStringInSql and GetBooleanValueInSql.
				if(ExecuteScalar("select 0 from courseclass where iclassid="+classid)!=null) ExecuteNonQuery("update courseclass set "+
						" ccoursecname=?,"+
						"csubjecttypes=?,"+
						"dchangedate="+GetDateStringInSql(rval.getChangedate())+","+
						"iindex="+String.valueOf(rval.getIndex())+","+
						"bstopflag="+GetBooleanValueInSql(rval.isStopflag())+
				        " where iclassid="+classid,
				        new Object[]{rval.getCoursecname(),rval.getSubjecttypes()});
				else ExecuteNonQuery("insert into courseclass(iclassid, ccoursecname, csubjecttypes,dchangedate, iindex, bstopflag) values ("+
				        classid+",?,?,"+GetDateStringInSql(rval.getChangedate())+","+String.valueOf(rval.getIndex())+","+
				        GetBooleanValueInSql(rval.isStopflag())+
				        ")",
				        new Object[]{rval.getCoursecname(),rval.getSubjecttypes()});
				//下载课程分类图片
                DownloadTableImage("courseclass",classid);
	        }
		}
		finally{
			if(mustClose) CloseDataBase();
		}
	}
	/**
	 * Same two-phase flow as DownloadCourseClass (prune on a full reload, then upsert) for course
	 * subclasses keyed by subclass id. No images are fetched here.
	 */
	private void DownloadCourseSubClass(HashMap<String,Object> hmData,boolean deleteItemFirst) throws Exception{
		boolean mustClose=OpenDataBase();
		Cursor cur=null;
		try{
			//全局更新需要先删除多余的课程子分类
			if(deleteItemFirst){
				try{
					cur=ExecuteDataReader("select isubclassid,dchangedate from coursesubclass");
					while(cur.moveToNext()){
						int subclassid=cur.getInt(cur.getColumnIndex("isubclassid"));
						CourseSubClassEntity item=(CourseSubClassEntity)hmData.get(String.valueOf(subclassid));
						if(item==null){
							ExecuteNonQuery("delete from coursesubclass where isubclassid="+String.valueOf(subclassid));
							continue;
						}
						if(TypeConvert.toDateTimeString(item.getChangedate())==TypeConvert.toDateTimeString(cur.getString(cur.getColumnIndex("dchangedate")))) 
							hmData.remove(subclassid);
					}
				}
				finally{
					if(cur!=null) cur.close();
				}
			}
			//开始更新所有课程列表
			//遍历iterator
	        Iterator<Map.Entry<String, Object>> iter = hmData.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry<String, Object> entry = iter.next();
	            // Normalised through ToInt so that only an integer id is concatenated into the
	            // SQL.
	            String subclassid = String.valueOf(TypeConvert.ToInt(entry.getKey()));
	            CourseSubClassEntity rval = (CourseSubClassEntity) entry.getValue();
				if(ExecuteScalar("select 0 from coursesubclass where isubclassid="+subclassid)!=null) ExecuteNonQuery("update coursesubclass set "+
						" csubclassname=?,"+
						"iclassid="+String.valueOf(rval.getClassid())+","+
						"dchangedate="+GetDateStringInSql(rval.getChangedate())+","+
						"iindex="+String.valueOf(rval.getIndex())+","+
						"bstopflag="+GetBooleanValueInSql(rval.isStopflag())+
				        " where isubclassid="+subclassid,
				        new Object[]{rval.getSubclassname()});
				else ExecuteNonQuery("insert into coursesubclass(isubclassid, csubclassname,iclassid,dchangedate, iindex, bstopflag) values ("+
						subclassid+",?,'"+String.valueOf(rval.getClassid())+"',"+GetDateStringInSql(rval.getChangedate())+","+String.valueOf(rval.getIndex())+","+
				        GetBooleanValueInSql(rval.isStopflag())+
				        ")",
				        new Object[]{rval.getSubclassname()});
	        }
		}
		finally{
			if(mustClose) CloseDataBase();
		}
	}
	/**
	 * Same prune-then-upsert flow for courses, keyed by course id. The buy URL and exam date
	 * columns are written only when the server sends a non-empty value, so on update an empty
	 * server value leaves the stored value alone. New rows get ihadbuy set to -1.
	 */
	private void DownloadCourse(HashMap<String,Object> hmData,boolean deleteItemFirst) throws Exception{
		boolean mustClose=OpenDataBase();
		Cursor cur=null;
		try{
			//全局更新需要先删除多余的课程列表
			if(deleteItemFirst){
				try{
					cur=ExecuteDataReader("select icourseid,dchangedate from course");
					while(cur.moveToNext()){
						int courseid=cur.getInt(cur.getColumnIndex("icourseid"));
						CourseEntity item=(CourseEntity)hmData.get(String.valueOf(courseid));
						if(item==null){
							ExecuteNonQuery("delete from course where icourseid="+String.valueOf(courseid));
							continue;
						}
						if(TypeConvert.toDateTimeString(item.getChangedate())==TypeConvert.toDateTimeString(cur.getString(cur.getColumnIndex("dchangedate")))) 
							hmData.remove(courseid);
					}
				}
				finally{
					if(cur!=null) cur.close();
				}
			}
			//开始更新所有课程列表
			//遍历iterator
	        Iterator<Map.Entry<String, Object>> iter = hmData.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry<String, Object> entry = iter.next();
	            String courseid = String.valueOf(TypeConvert.ToInt(entry.getKey()));
	            CourseEntity rval = (CourseEntity) entry.getValue();
	            // The parameter order must follow the placeholders: the name first, then the buy
	            // URL, then the exam date, each added under the same emptiness test that adds its
	            // "=?" or ",?" fragment. For example, with no buy URL the array is [name,
	            // examdate].
	            List<Object> paras=new ArrayList<Object>();
	            paras.add(rval.getCoursename());
	            if(!StringUtil.isEmpty(rval.getBuyurl())) paras.add(rval.getBuyurl());
	            if(!StringUtil.isEmpty(rval.getExamdate())) paras.add(rval.getExamdate());
				// The update and the insert share the paras array, so both statements must add
				// their optional columns in the same order.
				if(ExecuteScalar("select 0 from course where icourseid="+courseid)!=null) ExecuteNonQuery("update course set "+
						"iclassid="+String.valueOf(rval.getClassid())+","+
						"isubclassid="+String.valueOf(rval.getSubclassid())+","+
						" ccoursename=?,"+
						"ballowtest="+GetBooleanValueInSql(rval.isAllowtest())+","+
						"itotalprice="+String.valueOf(rval.getTotalprice())+","+
						"ichapterprice="+String.valueOf(rval.getChapterprice())+","+
						"iretailprice="+String.valueOf(rval.getRetailprice())+","+
						"iindex="+String.valueOf(rval.getIndex())+","+
						"bstopflag="+GetBooleanValueInSql(rval.isStopflag())+","+
						"bdistrict="+GetBooleanValueInSql(rval.isDistrict())+","+
						"dchangedate="+GetDateStringInSql(rval.getChangedate())+","+
						"dcreatedate="+GetDateStringInSql(rval.getCreatedate())+
						(!StringUtil.isEmpty(rval.getBuyurl())?",cbuyurl=?":"")+
						(!StringUtil.isEmpty(rval.getExamdate())?",cexamdate=?":"")+
				        " where icourseid="+courseid,paras.toArray());
				else ExecuteNonQuery("insert into course(icourseid, iclassid, isubclassid,"+
						" ccoursename, ballowtest, itotalprice, ichapterprice, iretailprice,"+
				        " iindex, bstopflag,bdistrict, dchangedate, dcreatedate,ihadbuy"+
						(!StringUtil.isEmpty(rval.getBuyurl())?",cbuyurl":"")+
						(!StringUtil.isEmpty(rval.getExamdate())?",cexamdate":"")+")"+
				        " values ("+courseid+","+String.valueOf(rval.getClassid())+","+String.valueOf(rval.getSubclassid())+","+
				        "?,"+GetBooleanValueInSql(rval.isAllowtest())+","+
				        String.valueOf(rval.getTotalprice())+","+String.valueOf(rval.getChapterprice())+","+String.valueOf(rval.getRetailprice())+","+
				        String.valueOf(rval.getIndex())+","+GetBooleanValueInSql(rval.isStopflag())+","+GetBooleanValueInSql(rval.isDistrict())+","+
				        GetDateStringInSql(rval.getChangedate())+","+GetDateStringInSql(rval.getCreatedate())+",-1"+
						(!StringUtil.isEmpty(rval.getBuyurl())?",?":"")+
						(!StringUtil.isEmpty(rval.getExamdate())?",?":"")+")",
				        paras.toArray());
	        }
		}
		finally{
			if(mustClose) CloseDataBase();
		}
	}
	/**
	 * District rows are keyed by district code. A full reload empties the whole table first, and
	 * the existence probe is then skipped because no row can exist, so every entry is inserted.
	 * The code is escaped for the probe but bound as a parameter in the update and insert.
	 */
	private void DownloadDistrict(HashMap<String,Object> hmData,boolean deleteItemFirst) throws Exception{
		boolean mustClose=OpenDataBase();
		try{
			//全局更新需要先删除多余的地区列表
			if(deleteItemFirst) ExecuteNonQuery("delete from district");
			//开始更新所有地区列表
			//遍历iterator
	        Iterator<Map.Entry<String, Object>> iter = hmData.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry<String, Object> entry = iter.next();
	            String dccode = entry.getKey();
	            DistrictEntity rval = (DistrictEntity) entry.getValue();
				// The short-circuit on deleteItemFirst saves one query per row after the table has
				// been cleared.
				if(!deleteItemFirst&&ExecuteScalar("select 0 from district where cdccode='"+StringUtil.RepairStringInSQL(dccode)+"'")!=null) 
					ExecuteNonQuery("update district set cdcname=?,bendgrade=?,igrade=?,cmemo=?,dchangedate=? where cdccode=?",
							new Object[]{rval.getDcname(),rval.isEndgrade(),rval.getGrade(),rval.getMemo(),rval.getChangedate(),dccode});
				else ExecuteNonQuery("insert into district(cdccode, cdcname, bendgrade,igrade,cmemo, dchangedate) values (?,?,?,?,?,?)",
						new Object[]{dccode,rval.getDcname(),rval.isEndgrade(),rval.getGrade(),rval.getMemo(),rval.getChangedate()});
	        }
		}
		finally{
			if(mustClose) CloseDataBase();
		}
	}
	/**
	 * Same clear-or-upsert flow as DownloadDistrict for system settings, keyed by setting name
	 * (cname). Values and change dates are bound as parameters.
	 */
	private void DownloadCusSetting(HashMap<String,Object> hmData,boolean deleteItemFirst) throws Exception{
		boolean mustClose=OpenDataBase();
		try{
			//全局更新需要先删除多余的系统参数
			if(deleteItemFirst) ExecuteNonQuery("delete from sys_cussetting");
			//开始更新所有系统参数列表
			//遍历iterator
	        Iterator<Map.Entry<String, Object>> iter = hmData.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry<String, Object> entry = iter.next();
	            String itemname = entry.getKey();
	            CusSettingEntity rval = (CusSettingEntity) entry.getValue();
				if(!deleteItemFirst&&ExecuteScalar("select 0 from sys_cussetting where cname='"+StringUtil.RepairStringInSQL(itemname)+"'")!=null) 
					ExecuteNonQuery("update sys_cussetting set cvalue=?,dchangedate=? where cname=?",
							new Object[]{rval.getValue(),rval.getChangedate(),itemname});
				else ExecuteNonQuery("insert into sys_cussetting(cname, cvalue, dchangedate) values (?,?,?)",
						new Object[]{itemname,rval.getValue(),rval.getChangedate()});
	        }
		}
		finally{
			if(mustClose) CloseDataBase();
		}
	}
	/**
	 * Same clear-or-upsert flow for serial code types, keyed by type code. Period, unit, month,
	 * price and change date are bound in the order the column lists give.
	 */
	private void DownloadSerialCodeType(HashMap<String,Object> hmData,boolean deleteItemFirst) throws Exception{
		boolean mustClose=OpenDataBase();
		try{
			//全局更新需要先删除多余的序列号类型
			if(deleteItemFirst) ExecuteNonQuery("delete from serialcodetype");
			//开始更新所有序列号类型
			//遍历iterator
	        Iterator<Map.Entry<String, Object>> iter = hmData.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry<String, Object> entry = iter.next();
	            String itemname = entry.getKey();
	            SerialTypeEntity rval = (SerialTypeEntity) entry.getValue();
				if(!deleteItemFirst&&ExecuteScalar("select 0 from serialcodetype where ctypecode='"+StringUtil.RepairStringInSQL(itemname)+"'")!=null) 
					ExecuteNonQuery("update serialcodetype set ctypename=?,iperiod=?,cunit=?,imonth=?,dprice=?,dchangedate=? where ctypecode=?",
							new Object[]{rval.getTypeName(),rval.getPeriod(),rval.getUnit(),rval.getMonth(),rval.getPrice(),rval.getChangedate(),itemname});
				else ExecuteNonQuery("insert into serialcodetype(ctypecode, ctypename, iperiod, cunit, imonth, dprice, dchangedate) values (?,?,?,?,?,?,?)",
						new Object[]{itemname,rval.getTypeName(),rval.getPeriod(),rval.getUnit(),rval.getMonth(),rval.getPrice(),rval.getChangedate()});
	        }
		}
		finally{
			if(mustClose) CloseDataBase();
		}
	}
	/**
	 * Same clear-or-upsert flow for system messages, keyed by message id. The start and end dates
	 * are stored as the entity gives them, without passing through GetDateStringInSql.
	 */
	private void DownloadCusMessage(HashMap<String,Object> hmData,boolean deleteItemFirst) throws Exception{
		boolean mustClose=OpenDataBase();
		try{
			//全局更新需要先删除多余的系统公告或消息
			if(deleteItemFirst) ExecuteNonQuery("delete from sys_message");
			//开始更新所有系统公告或消息
			//遍历iterator
	        Iterator<Map.Entry<String, Object>> iter = hmData.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry<String, Object> entry = iter.next();
	            String msgId = entry.getKey();
	            MessageEntity rval = (MessageEntity) entry.getValue();
				if(!deleteItemFirst&&ExecuteScalar("select 0 from sys_message where cmsgid='"+StringUtil.RepairStringInSQL(msgId)+"'")!=null) 
					ExecuteNonQuery("update sys_message set cmsgtitle=?,cmsgurl=?,ctype=?,iindex=?,icourseid=?,bstopflag=?,dchangedate=?,dstartdate=?,denddate=? where cmsgid=?",
							new Object[]{rval.getMsgtitle(),rval.getMsgurl(),rval.getType(),rval.getIndex(),rval.getCourseid(),rval.isStopflag(),rval.getChangedate(),rval.getStartdate(),rval.getEnddate(),msgId});
				else ExecuteNonQuery("insert into sys_message(cmsgid, cmsgtitle, cmsgurl, ctype, iindex, icourseid,bstopflag, dchangedate,dstartdate,denddate) values (?,?,?,?,?,?,?,?,?,?)",
						new Object[]{msgId,rval.getMsgtitle(),rval.getMsgurl(),rval.getType(),rval.getIndex(),rval.getCourseid(),rval.isStopflag(),rval.getChangedate(),rval.getStartdate(),rval.getEnddate()});
	        }
		}
		finally{
			if(mustClose) CloseDataBase();
		}
	}
	private void DownloadPhotoAD(HashMap<String,Object> hmData,boolean deleteItemFirst) throws Exception{
		
	}
	
	//更新本地图片
	public void DownloadTableImage(String tableName,String sourceId) throws Exception{
		// If the service returns no entity, the local image row is left as it is. An entity whose
		// bitmap is null is handled by the overload as a deletion.
		TableImageEntity tableImage=service.LoadTableImage(tableName,sourceId);
		if(tableImage!=null) DownloadTableImage(tableImage,tableName,sourceId);
	}
	/**
	 * Stores one image per (table name, source id) pair in sys_tableimage. The bitmap is turned
	 * into bytes using its extension, then the row is updated or inserted. Inserts take their
	 * dchangedate from the SQL expression returned by ServerTimeFunctionName(). Any exception
	 * during conversion or writing is caught and dropped, so the caller carries on.
	 */
	public void DownloadTableImage(TableImageEntity tableImage,String tableName,String sourceId){
		if(tableImage.getImage()==null) {
			//服务器上图片已经删除，则本地也删除
			ExecuteNonQuery("delete from sys_tableimage where ctblname=? and csourceid=?",new Object[]{tableName,sourceId});
			return;
		}
		try{
			// The conversion happens before the existence probe, so a failed conversion writes
			// nothing.
			byte[] b = TypeConvert.BitmapToBytes(tableImage.getImage(), tableImage.getExtname());
			if (ExecuteScalar("select 0 from sys_tableimage where ctblname='" + StringUtil.RepairStringInSQL(tableName)+ "' and csourceid='" + StringUtil.RepairStringInSQL(sourceId)+"'") != null)
				ExecuteNonQuery("update sys_tableimage set pimage=?,cextname=? where ctblname=? and csourceid=?",new Object[]{b,tableImage.getExtname(),tableName,sourceId});
			else
				ExecuteNonQuery("insert into sys_tableimage(ctblname,csourceid,pimage,cextname,dchangedate) values (?,?,?,?,"+ServerTimeFunctionName()+")",new Object[]{tableName,sourceId,b,tableImage.getExtname()});
			// The bitmap is recycled and the reference cleared once its bytes are stored, so the
			// entity no longer holds pixel memory.
			tableImage.getImage().recycle();
			tableImage.setImage(null);
		}
		catch(Exception e){
		}
	}
	
	/**
	 * 
	 * Title: LoadCourseChapterIdNeedDownload
	 * 
	 * Description: 获取需要下载或更新的章节id
	 * 
	 * @param courseId
	 * @param courseType
	 * @param district
	 * @param isFirstDownload
	 * @param sblastdatestr
	 * @return
	 * @throws Exception
	 */
	public ArrayList LoadCourseChapterIdNeedDownload(int courseId,int courseType,String district,boolean isFirstDownload,StringBuilder sblastdatestr) throws Exception{
		// Works out the since-date for the chapter request. On a first download, or when the
		// course has no recorded dchapterchange, it falls back to "2000-01-01".
		String lastdatestr = "";
		if (!isFirstDownload) {
			String lastdate = ExecuteScalar("select dchapterchange from course where icourseid="+ String.valueOf(courseId));
			lastdatestr = TypeConvert.toDateTimeString(lastdate);
		}
		if (lastdatestr.length() == 0)lastdatestr = "2000-01-01";

		// sblastdatestr is the caller's own builder: it is cleared and refilled with the
		// since-date actually used, then passed to the service call.
		sblastdatestr.delete(0, sblastdatestr.length());
		sblastdatestr.append(lastdatestr);
		
		return service.LoadNewCourseChapter_HadDistrice(courseId,courseType,district,sblastdatestr);
		
	}
	
	/**
	 * 
	 * Title: LoadCourseSubjectIdNeedDownload
	 * 
	 * Description: 获取需要下载或更新的题目id
	 * 
	 * @param courseId
	 * @param courseType
	 * @param district
	 * @param isFirstDownload
	 * @param sblastdatestr
	 * @return
	 * @throws Exception
	 */
	public ArrayList LoadCourseSubjectIdNeedDownload(int courseId,int courseType,String district,boolean isFirstDownload,StringBuilder sblastdatestr,boolean isReturnEntity) throws Exception {
		// Same since-date logic as the chapter variant, using the course's dsubjectchange column.
		// isReturnEntity is passed straight through to the service.
		String lastdatestr = "";
		if (!isFirstDownload) {
			String lastdate = ExecuteScalar("select dsubjectchange from course where icourseid="
					+ String.valueOf(courseId));
			lastdatestr = TypeConvert.toDateTimeString(lastdate);
		}
		if (lastdatestr.length() == 0)
			lastdatestr = "2000-01-01";

		sblastdatestr.delete(0, sblastdatestr.length());
		sblastdatestr.append(lastdatestr);

		return service.LoadNewCourseSubject_HadDistrict(courseId,
				courseType, district, sblastdatestr, isReturnEntity);
	}
	/**
	 * Lists local subject ids of the course still marked cmaker='downloading', which is the mark
	 * DownloadCourseSubjectSimple sets and DownloadCourseSubject clears. filterOfSubject is
	 * appended as a raw extra SQL condition; an empty string adds nothing. The ids are added as
	 * boxed Integers.
	 */
	public ArrayList LoadCourseSubjectIdNeedDownload(int courseId,int courseType,String filterOfSubject) throws Exception {
		ArrayList lstDownload = new ArrayList();
		boolean mustClose=OpenDataBase();
		Cursor cur=null;
		try{
			cur=ExecuteDataReader("select isubjectid from coursesubject where icourseid="+String.valueOf(courseId)+" and cmaker='downloading'"+(filterOfSubject.length()>0?" and "+filterOfSubject:""));
			while(cur.moveToNext()){
				lstDownload.add(cur.getInt(0));
			}
		}
		finally{
			if(cur!=null) cur.close();
			if(mustClose) CloseDataBase();
		}
		return lstDownload;
	}
	
	/**
	 * 
	 * Title: LoadCourseOutlineIdNeedDownload
	 * 
	 * Description: 获取需要下载或更新的知识点id
	 * 
	 * @param courseId
	 * @param courseType
	 * @param district
	 * @param isFirstDownload
	 * @param sblastdatestr
	 * @return
	 * @throws Exception
	 */
	public ArrayList LoadCourseOutlineIdNeedDownload(int courseId,int courseType,String district,boolean isFirstDownload,StringBuilder sblastdatestr) throws Exception{
		// Same since-date logic for outlines, using the course's doutlinechange column.
		String lastdatestr = "";
		if (!isFirstDownload) {
			String lastdate = ExecuteScalar("select doutlinechange from course where icourseid="+ String.valueOf(courseId));
			lastdatestr = TypeConvert.toDateTimeString(lastdate);
		}
		if (lastdatestr.length() == 0)lastdatestr = "2000-01-01";

		sblastdatestr.delete(0, sblastdatestr.length());
		sblastdatestr.append(lastdatestr);

		return service.LoadNewCourseOutline(courseId,courseType,district,sblastdatestr);
	}
	
	/**
	 * 清空本地章节(不包括画面中正在下载)
	 * @param courseId
	 * @param lstDownload
	 */
	public void ClearLocalChapter(int courseId,ArrayList lstDownload){
		// Deletes every chapter of the course whose id is not in lstDownload; a null list deletes
		// them all. contains works on boxed Integer values, so the list must hold Integers. For
		// example, with list [3,5] and chapters 3, 4 and 5, only chapter 4 is deleted.
		boolean mustClose=OpenDataBase();
		Cursor cur=null;
		try{
			cur=ExecuteDataReader("select ichapterid from coursechapter where icourseid="+String.valueOf(courseId));
			while(cur.moveToNext()){
				if(lstDownload!=null&&lstDownload.contains(cur.getInt(0))) continue;
				ExecuteNonQuery("delete from coursechapter where ichapterid="+String.valueOf(cur.getInt(0)));
			}
		}
		finally{
			if(cur!=null) cur.close();
			if(mustClose) CloseDataBase();
		}
	}
	/**
	 * Removes every chapter of the course, with no exceptions.
	 */
	public void ClearLocalChapter(int courseId){
		ExecuteNonQuery("delete from coursechapter where icourseid="+String.valueOf(courseId));
	}
	/**
	 * Same deletion as the two-argument ClearLocalChapter: chapters of the course whose id is
	 * absent from lstDownload are removed.
	 */
	public void ClearLocalExceptionChapter(int courseId,ArrayList lstDownload){
		boolean mustClose=OpenDataBase();
		Cursor cur=null;
		try{
			cur=ExecuteDataReader("select ichapterid from coursechapter where icourseid="+String.valueOf(courseId));
			while(cur.moveToNext()){
				if(lstDownload!=null&&lstDownload.contains(cur.getInt(0))) continue;
				ExecuteNonQuery("delete from coursechapter where ichapterid="+String.valueOf(cur.getInt(0)));
			}
		}
		finally{
			if(cur!=null) cur.close();
			if(mustClose) CloseDataBase();
		}
	}
	
	/**
	 * 清空本地题目
	 * @param courseId
	 */
	public void ClearLocalSubject(int courseId){
		// Removes every subject of the course, including any answer history stored in those rows.
		ExecuteNonQuery("delete from coursesubject where icourseid="+String.valueOf(courseId));
	}
	/**
	 * Keeps the course's subjects whose Integer id is in lstDownload and deletes the rest; a null
	 * list deletes them all.
	 */
	public void ClearLocalExceptionSubject(int courseId,ArrayList lstDownload){
		boolean mustClose=OpenDataBase();
		Cursor cur=null;
		try{
			cur=ExecuteDataReader("select isubjectid from coursesubject where icourseid="+String.valueOf(courseId));
			while(cur.moveToNext()){
				if(lstDownload!=null&&lstDownload.contains(cur.getInt(0))) continue;
				ExecuteNonQuery("delete from coursesubject where isubjectid="+String.valueOf(cur.getInt(0)));
			}
		}
		finally{
			if(cur!=null) cur.close();
			if(mustClose) CloseDataBase();
		}
	}
	//删除之中没有的实体
	public void ClearLocalExceptionSubjectByEntity(int courseId,ArrayList lstDownload){
		// For a null or empty list, one statement removes every subject of the course, without
		// opening a cursor.
		if(lstDownload==null||lstDownload.size()==0) {
			ExecuteNonQuery("delete from coursesubject where icourseid="+String.valueOf(courseId));
			return;
		}
		boolean mustClose=OpenDataBase();
		Cursor cur=null;
		try{
			cur=ExecuteDataReader("select isubjectid from coursesubject where icourseid="+String.valueOf(courseId));
			while(cur.moveToNext()){
				// Each local id is checked against the subjectid of every CourseSubjectEntity in
				// the list, a linear scan per row. The list must therefore hold only
				// CourseSubjectEntity objects, or the cast throws.
				int curid=cur.getInt(0);
				if(lstDownload!=null){
					boolean had=false;
					for(int i=0;i<lstDownload.size();i++){
						CourseSubjectEntity item=(CourseSubjectEntity)lstDownload.get(i);
						if(item.getSubjectid()==curid){
							had=true;
							break;
						}
					}
					if(had) continue;
				}
				ExecuteNonQuery("delete from coursesubject where isubjectid="+String.valueOf(curid));
			}
		}
		finally{
			if(cur!=null) cur.close();
			if(mustClose) CloseDataBase();
		}
	}
	/**
	 * The same pruning, but the list holds plain subject ids.
	 */
	public void ClearLocalExceptionSubjectByEntity(int courseId,List<Integer> lstDownload){
		if(lstDownload==null||lstDownload.size()==0) {
			ExecuteNonQuery("delete from coursesubject where icourseid="+String.valueOf(courseId));
			return;
		}
		boolean mustClose=OpenDataBase();
		Cursor cur=null;
		try{
			cur=ExecuteDataReader("select isubjectid from coursesubject where icourseid="+String.valueOf(courseId));
			while(cur.moveToNext()){
				int curid=cur.getInt(0);
				if(lstDownload!=null){
					boolean had=false;
					for(int i=0;i<lstDownload.size();i++){
						// The Integer element is unboxed for ==, so values are compared, not
						// object identities.
						if(lstDownload.get(i)==curid){
							had=true;
							break;
						}
					}
					if(had) continue;
				}
				ExecuteNonQuery("delete from coursesubject where isubjectid="+String.valueOf(curid));
			}
		}
		finally{
			if(cur!=null) cur.close();
			if(mustClose) CloseDataBase();
		}
	}
	
	/**
	 * 清空本地知识点
	 * @param courseId
	 */
	public void ClearLocalOutline(int courseId){
		ExecuteNonQuery("delete from courseoutline where icourseid="+String.valueOf(courseId));
	}
	/**
	 * Keeps the course's outlines whose Integer id is in lstDownload and deletes the rest; a null
	 * list deletes them all.
	 */
	public void ClearLocalExceptionOutline(int courseId,ArrayList lstDownload){
		boolean mustClose=OpenDataBase();
		Cursor cur=null;
		try{
			cur=ExecuteDataReader("select ioutlineid from courseoutline where icourseid="+String.valueOf(courseId));
			while(cur.moveToNext()){
				if(lstDownload!=null&&lstDownload.contains(cur.getInt(0))) continue;
				ExecuteNonQuery("delete from courseoutline where ioutlineid="+String.valueOf(cur.getInt(0)));
			}
		}
		finally{
			if(cur!=null) cur.close();
			if(mustClose) CloseDataBase();
		}
	}
	
	//检测更新日期
	public boolean CheckCourseHadNewUpdate(int courseId,int courseType) throws Exception{
		// Picks the latest of the three local change dates and notes which one it was (0 chapter,
		// 1 subject, 2 outline), then asks the server whether anything is newer. For example,
		// chapter "2021-01-05", subject "2021-02-01" and outline "2021-01-20" send the subject
		// date with updateobj 1. Ties keep the lower index, and a missing course row sends "" with
		// 0.
		String date;
		String lastdatestr = "";
		int updateobj=0;
		
		boolean mustClose=OpenDataBase();
		Cursor cur=null;
		try{
			cur=ExecuteDataReader("select dchapterchange,dsubjectchange,doutlinechange from course where icourseid="+String.valueOf(courseId));
			while(cur.moveToNext()){
				date=TypeConvert.toDateTimeString(cur.getString(0));
				// An empty chapter or subject date returns true without asking the server; the
				// finally block still closes the cursor. An empty outline date is just never
				// greater, so it doesn't stop the check.
				if(date.length()==0) return true;
				if(lastdatestr.compareTo(date)<0){lastdatestr=date;updateobj=0;}
				date=TypeConvert.toDateTimeString(cur.getString(1));
				if(date.length()==0) return true;
				if(lastdatestr.compareTo(date)<0){lastdatestr=date;updateobj=1;}
				date=TypeConvert.toDateTimeString(cur.getString(2));
				if(lastdatestr.compareTo(date)<0){lastdatestr=date;updateobj=2;}
				// Only the first row is used; icourseid is expected to select a single course.
				break;
			}
		}
		finally{
			if(cur!=null) cur.close();
			if(mustClose) CloseDataBase();
		}
		return service.CheckCourseHadNewUpdate(courseId,courseType,updateobj,lastdatestr);	
	}
	
	//检查课程是否有区域限制
	public boolean CheckHadDistrictInCourse(int courseId){
		// The bdistrict flag of the course, converted by TypeConvert.toBool.
		return TypeConvert.toBool(ExecuteScalar("select bdistrict from course where icourseid="+String.valueOf(courseId)));
	}
    
	//检查是否已经执行了更新信息下载
	public boolean CheckHadDownloadLog(int courseId,int downloadObject){
		// Codes 0, 1 and 2 map to the chapter, subject and outline date columns. Any other code
		// returns true, as if the log were present. Otherwise the result is whether that date
		// column is non-empty.
		String field="";
		if(downloadObject==0) field="dchapterchange";
		else if(downloadObject==1) field="dsubjectchange";
		else if(downloadObject==2) field="doutlinechange";
		if(field.length()==0) return true;
		return !StringUtil.isEmpty(ExecuteScalar("select "+field+" from course where icourseid="+String.valueOf(courseId)));
	}
	//检查本地更新日期
	public String GetCourseLocalUpdateDate(int courseId,int downloadObject){
		// Like CheckHadDownloadLog, except that code 11 also maps to the subject date. An unknown
		// code returns "", while a missing course row can give null, which
		// CheckCourseHadExceptionDownload converts to "".
		String field="";
		if(downloadObject==0) field="dchapterchange";
		else if(downloadObject==1||downloadObject==11) field="dsubjectchange";
		else if(downloadObject==2) field="doutlinechange";
		if(field.length()==0) return "";
		return ExecuteScalar("select "+field+" from course where icourseid="+String.valueOf(courseId));
	}
	
	//检测是否有异常下载
	public String CheckCourseHadExceptionDownload(int courseId,int downloadObject){
		// Returns a since-date when the content table holds rows of this course changed after the
		// course's recorded date, which points to a download that stopped before its date was
		// stored. Otherwise it returns "". For example, recorded "2021-03-01" with a chapter dated
		// "2021-04-01" returns "2021-03-01". With no recorded date, such rows give "2000-01-01".
		String date=GetCourseLocalUpdateDate(courseId,downloadObject);
		if(date==null) date="";
		String tablename="";
		if(downloadObject==0) tablename="coursechapter";
		else if(downloadObject==1) tablename="coursesubject";
		else if(downloadObject==2) tablename="courseoutline";
		// Code 11 finds a subject date in GetCourseLocalUpdateDate but has no table here, so it
		// returns "".
		if(tablename.length()==0) return "";
		if(ExecuteScalar("select 0 from "+tablename+" where icourseid="+String.valueOf(courseId)+" and dchangedate>'"+date+"' limit 1")!=null){
			if(StringUtil.isEmpty(date)) date="2000-01-01";
		}
		else{
			date="";
		}
		return date;
	}
	//检测某一条内容是否已经下载
	public boolean CheckCourseItemHadDownloaded(int itemid,String localLastUpdateDate,int downloadObject){
		// True when the item's row exists with a dchangedate later than localLastUpdateDate. The
		// comparison is a string comparison inside SQLite, so both sides must share one date
		// format.
		String tablename="";
		String field="";
		if(downloadObject==0){
			tablename="coursechapter";
			field="ichapterid";
		}
		else if(downloadObject==1){
			tablename="coursesubject";
			field="isubjectid";
		}
		else if(downloadObject==2){
			tablename="courseoutline";
			field="ioutlineid";
		}
		return ExecuteScalar("select 0 from "+tablename+" where "+field+"="+String.valueOf(itemid)+" and dchangedate>'"+localLastUpdateDate+"' limit 1")!=null;
	}
	
	//将客户端任务上传到服务器,并清空客户端数据
	public void UploadTaskToServer() throws Exception{
		// Tasks are replayed oldest first by dchangedate. Each one is removed only after its
		// upload returns, so a failure stops the loop and leaves that task and the ones after it
		// queued for the next call.
		boolean mustClose=OpenDataBase();
		Cursor cur=null;
		try{
			cur=ExecuteDataReader("select citemname,cprimaryvalue from sys_exchangeclienttask order by dchangedate");
			while(cur.moveToNext()){
				UploadTaskToServer(cur.getString(0),cur.getString(1));
			}
		}
		finally{
			if(cur!=null) cur.close();
			if(mustClose) CloseDataBase();
		}
	}
	/**
	 * Reads the source row by its primary value and calls the matching upload service. The task
	 * row is deleted after the try block. So a missing source row, or an item name other than the
	 * three handled, still removes the task, while an exception from the upload skips the delete.
	 */
	private void UploadTaskToServer(String itemName,String primaryKeyValue) throws Exception{
		Cursor cur=null;
		try{
			if(itemName.equalsIgnoreCase("cs_writenote")){
				cur=ExecuteDataReader("select * from cs_writenote where id="+primaryKeyValue);
				// If the note was deleted locally, nothing is uploaded, but the task is still
				// removed below.
				if(cur.moveToNext()){
					service.UploadWriteNote(
							TypeConvert.ToLng(primaryKeyValue),
							cur.getInt(cur.getColumnIndex("isubjectid")),
							cur.getString(cur.getColumnIndex("cnotetext")),
							TypeConvert.toDate(cur.getString(cur.getColumnIndex("dchangedate"))),
							getUserId());
				}
			}
			else if(itemName.equalsIgnoreCase("cs_writeerror")){
				cur=ExecuteDataReader("select * from cs_writeerror where id="+primaryKeyValue);
				if(cur.moveToNext()){
					service.UploadWriteError(
							TypeConvert.ToLng(primaryKeyValue),
							cur.getInt(cur.getColumnIndex("isubjectid")),
							cur.getInt(cur.getColumnIndex("ierrortype")),
							cur.getString(cur.getColumnIndex("cerrortext")),
							TypeConvert.toDate(cur.getString(cur.getColumnIndex("dchangedate"))),
							getUserId());
				}
			}
			else if(itemName.equalsIgnoreCase("simulationlog")){
				cur=ExecuteDataReader("select * from simulationlog where id="+primaryKeyValue);
				if(cur.moveToNext()){
					service.UploadSimulationLog(
							cur.getInt(cur.getColumnIndex("icourseid")),
							cur.getString(cur.getColumnIndex("ccuscode")),
							cur.getString(cur.getColumnIndex("cuserid")),
							cur.getString(cur.getColumnIndex("cchaptername")),
							cur.getInt(cur.getColumnIndex("iusetime")),
							cur.getDouble(cur.getColumnIndex("imyscore")),
							cur.getDouble(cur.getColumnIndex("itotalscore")),
							cur.getInt(cur.getColumnIndex("itestcount")),
							cur.getDouble(cur.getColumnIndex("dprescore")),
							TypeConvert.toDate(cur.getString(cur.getColumnIndex("dchangedate"))));
				}
			}
		}
		finally{
			if(cur!=null) cur.close();
		}
		//删除上传成功的任务
		ExecuteNonQuery("delete from sys_exchangeclienttask where cprimaryvalue=? and citemname=?",new Object[]{primaryKeyValue,itemName});
	}
	
	/**
	 * 
	 * Title: UploadUserDataToServer
	 * 
	 * Description: 上传用户数据
	 * 
	 * @param cusId
	 * @param courseId
	 * @param clearOldData
	 * @param machineId
	 * @throws Exception
	 */
	public void UploadUserDataToServer(int cusId,int courseId,boolean clearOldData,String machineId) throws Exception{
		//先上传任务
		UploadTaskToServer();
		//上传做题记录
		UploadSubjectHistory(cusId,courseId,clearOldData,machineId);
		//上传模拟考试
		UploadSimulationPaper(cusId,courseId,clearOldData,machineId);
	}
	
	/**
	 * 
	 * Title: DownloadUserDataFromServer
	 * 
	 * Description: 下载用户数据
	 * 
	 * @param cusId
	 * @throws Exception
	 */
	public void DownloadUserDataFromServer(int cusId) throws Exception{
		//下载做题记录
		DownloadSubjectHistory(cusId,"","");
		//下载模拟考试
		DownloadSimulationPaperHistory(cusId,"","");
		//下载笔记
		DownloadWriteNoteHistory();
	}
	
	/**
	 * 
	 * Title: UploadSubjectHistory
	 * 
	 * Description: 上传做题记录(包括做过和记住)
	 * 
	 * @param cusId
	 * @param clearOldData
	 * @throws Exception
	 */
	public void UploadSubjectHistory(int cusId,int courseId,boolean clearOldData,String machineId) throws Exception{
		// The upload watermark is stored per course under "uploadsubjectdate" plus the course id.
		// clearOldData ignores it, so everything is sent again.
		CusSettingUtil dal=new CusSettingUtil();
		String startDate="";
		if(!clearOldData) startDate=dal.getValue("uploadsubjectdate"+String.valueOf(courseId));
		// Because of this fallback, the date filter below is always applied; "2000-01-01" makes it
		// cover the whole history.
		if(startDate.length()==0) startDate="2000-01-01";
		// Lists longer than 500 are sent in batches.
		int minsize=500;
		List<CourseSubjectEntity> lstSubject=new ArrayList<CourseSubjectEntity>();
		boolean mustClose = OpenDataBase();
		Cursor cur = null;
		try {
			// Picks subjects remembered or answered on or after the watermark, carrying the
			// remember, collect, wrong-count, answer and score fields.
			cur = ExecuteDataReader("select isubjectid,icourseid,bremember,bcollect,drememberdate,iwrong,cmyanswer,bcorrect,imyscore,danswerdate from coursesubject where icourseid="+ String.valueOf(courseId)
					+(startDate.length()>0?" and (drememberdate>="+GetDateStringInSql(startDate)+" or danswerdate>="+GetDateStringInSql(startDate)+")":""));
			while (cur.moveToNext()) {
				CourseSubjectEntity item=new CourseSubjectEntity();
				item.setSubjectid(cur.getInt(cur.getColumnIndex("isubjectid")));
				item.setCourseid(cur.getInt(cur.getColumnIndex("icourseid")));
				item.setRemember(cur.getInt(cur.getColumnIndex("bremember"))==1);
				item.setCollect(cur.getInt(cur.getColumnIndex("bcollect"))==1);
				item.setRememberdate(TypeConvert.toDateTimeString(cur.getString(cur.getColumnIndex("drememberdate"))));
				item.setWrong(cur.getInt(cur.getColumnIndex("iwrong")));
				item.setMyanswer(cur.getString(cur.getColumnIndex("cmyanswer")));
				item.setCorrect(cur.getInt(cur.getColumnIndex("bcorrect"))==1);
				item.setMyscore(cur.getDouble(cur.getColumnIndex("imyscore")));
				item.setAnswerdate(TypeConvert.toDateTimeString(cur.getString(cur.getColumnIndex("danswerdate"))));
				lstSubject.add(item);
			}
		}
		finally{
			if(cur!=null) cur.close();
			if(mustClose) CloseDataBase();
		}

		// The server's whole history for the customer is cleared before the fresh upload, so the
		// two together replace it.
		if(clearOldData) service.ClearSubjectHistory(cusId);//清空所有的做题记录
		// A list of up to 500 goes in one call, and an empty list is still sent.
		if(lstSubject.size()<=minsize) service.UploadSubjectHistory(cusId,machineId,lstSubject);
		else{
			List<CourseSubjectEntity> lstTmp=new ArrayList<CourseSubjectEntity>();
			int totalcount=lstSubject.size();
			for(int i=0;i<totalcount;i++){
				lstTmp.add(lstSubject.get(i));
				// A batch is flushed when i is a positive multiple of 500 or the last index. With
				// 1200 items, calls happen at i=500 (501 items), i=1000 (500) and i=1199 (199).
				// The list is cleared after each call, which relies on the service not keeping a
				// reference to it.
				if(i>0&&(i==totalcount-1||i%minsize==0)){
					service.UploadSubjectHistory(cusId,machineId,lstTmp);
					lstTmp.clear();
				}
			}
		}
		
		// The watermark moves only after every batch succeeds, so a failure leaves the old date
		// and the same rows are resent next time.
		dal.setValue("uploadsubjectdate"+String.valueOf(courseId), GetServerTime());
	}
	
	/**
	 * 
	 * Title: UploadSimulationPaper
	 * 
	 * Description: 上传模拟考试
	 * 
	 * @param cusId
	 * @param clearOldData
	 */
	public void UploadSimulationPaper(int cusId,int courseId,boolean clearOldData,String machineId) throws Exception{
		// The paper watermark is stored under "uploadpaperdate" plus the course id. Unlike subject
		// history it has no fallback date, so an empty value uploads every paper of the course.
		CusSettingUtil dal=new CusSettingUtil();
		String startDate="";
		if(!clearOldData) startDate=dal.getValue("uploadpaperdate"+String.valueOf(courseId));
		boolean mustClose = OpenDataBase();
		Cursor cur = null;
		Cursor curdetail = null;
		try {
			cur = ExecuteDataReader("select * from simulationpaper where icourseid="+ String.valueOf(courseId)
					+(startDate.length()>0?" and (dcreatedate>="+GetDateStringInSql(startDate)+" or dexamtime>="+GetDateStringInSql(startDate)+")":""));
			while(cur.moveToNext()){
				List<SimulationPaperDetailEntity> lstDetail=new ArrayList<SimulationPaperDetailEntity>();
				lstDetail.clear();
				// Each paper's detail rows are read into a fresh list through a second cursor.
				// That cursor is closed before the next paper is processed, and the finally block
				// closes it if an exception interrupts the loop.
				curdetail=ExecuteDataReader("select * from simulationpaperdetail where ipaperid="+ String.valueOf(cur.getInt(cur.getColumnIndex("ipaperid"))));
				while(curdetail.moveToNext()){
					SimulationPaperDetailEntity item=new SimulationPaperDetailEntity();
					item.setId(curdetail.getInt(curdetail.getColumnIndex("id")));
					item.setPaperid(curdetail.getInt(curdetail.getColumnIndex("ipaperid")));
					item.setIndex(curdetail.getInt(curdetail.getColumnIndex("iindex")));
					item.setSubjectid(curdetail.getInt(curdetail.getColumnIndex("isubjectid")));
					item.setMyanswer(curdetail.getString(curdetail.getColumnIndex("cmyanswer")));
					item.setCorrect(curdetail.getInt(curdetail.getColumnIndex("bcorrect"))==1);
					item.setScore(curdetail.getDouble(curdetail.getColumnIndex("iscore")));
					item.setMyscore(curdetail.getDouble(curdetail.getColumnIndex("imyscore")));
					lstDetail.add(item);
				}
				curdetail.close();
				// Both the local ipaperid and the stored iserverpaperid are sent with the header
				// fields and the details, one service call per paper.
				service.UploadSimulationPaper(cusId,machineId,
						cur.getInt(cur.getColumnIndex("ipaperid")),
						cur.getInt(cur.getColumnIndex("icourseid")),
						cur.getString(cur.getColumnIndex("cpapername")),
						cur.getInt(cur.getColumnIndex("itotaltime")),
						cur.getDouble(cur.getColumnIndex("itotalscore")),
						cur.getDouble(cur.getColumnIndex("iscore")),
						cur.getInt(cur.getColumnIndex("iexam")),
						cur.getInt(cur.getColumnIndex("ifromchapter")),
						cur.getInt(cur.getColumnIndex("isubjectcount")),
						cur.getInt(cur.getColumnIndex("itype0count")),
						cur.getInt(cur.getColumnIndex("itype1count")),
						cur.getInt(cur.getColumnIndex("itype2count")),
						cur.getInt(cur.getColumnIndex("itype3count")),
						cur.getInt(cur.getColumnIndex("itype4count")),
						cur.getInt(cur.getColumnIndex("itype5count")),
						cur.getString(cur.getColumnIndex("dcreatedate")),
						cur.getString(cur.getColumnIndex("dexamtime")),
						cur.getInt(cur.getColumnIndex("iusetime")),
						cur.getLong(cur.getColumnIndex("iserverpaperid")),
						lstDetail);
			}
		}
		finally{
			if(curdetail!=null) curdetail.close();
			if(cur!=null) cur.close();
			if(mustClose) CloseDataBase();
		}
		// The watermark is written only after all papers have uploaded without an exception.
		dal.setValue("uploadpaperdate"+String.valueOf(courseId), GetServerTime());
	}
	
	/**
	 * 
	 * Title: DownloadSubjectHistory
	 * 
	 * Description: 下载做题记录
	 * 
	 * @param cusId
	 * @param machineId
	 * @param startDate
	 * @throws Exception
	 */
	public void DownloadSubjectHistory(int cusId,String machineId,String startDate) throws Exception{
		// Each downloaded entry updates the existing coursesubject row with the same isubjectid.
		// Subjects not present locally match no row and are skipped. The "downloadsubjectdate"
		// stamp is written only when the service returns a list, even an empty one.
		List<CourseSubjectEntity> lstSubject=service.DownloadSubjectHistory(cusId,machineId,startDate);
		if(lstSubject!=null){
			for(CourseSubjectEntity item:lstSubject) ExecuteNonQuery("update coursesubject set bremember="+GetBooleanValueInSql(item.isRemember())+",bcollect="+GetBooleanValueInSql(item.isCollect())+",drememberdate="+GetDateStringInSql(item.getRememberdate())+",iwrong="+String.valueOf(item.getWrong())+",cmyanswer=?"+",bcorrect="+GetBooleanValueInSql(item.isCorrect())+",imyscore="+String.valueOf(item.getMyscore())+",danswerdate="+GetDateStringInSql(item.getAnswerdate())+" where isubjectid="+String.valueOf(item.getSubjectid()),new Object[]{item.getMyanswer()});
			//记录结束同步日期
			CusSettingUtil dal=new CusSettingUtil();
			dal.setValue("downloadsubjectdate", GetServerTime());
		}
	}
	
	/**
	 * 
	 * Title: DownloadSimulationPaperHistory
	 * 
	 * Description: 下载模拟考试
	 * 
	 * @param cusId
	 * @param machineId
	 * @param startDate
	 * @throws Exception
	 */
	public void DownloadSimulationPaperHistory(int cusId,String machineId,String startDate) throws Exception{
		// The database stays open for the whole method so that last_insert_rowid() below reads
		// from the same connection as the insert.
		boolean mustClose=OpenDataBase();
		try{
			List<SimulationPaperEntity> lstPaper=service.DownloadSimulationPaperHistory(cusId,machineId,startDate);
			if(lstPaper!=null){		
				int paperid=0;
				for(SimulationPaperEntity item:lstPaper){
					// In SQL, AND binds tighter than OR, so this matches iserverpaperid = server
					// id, or the combination of local paper id, course and name. A positive result
					// means an existing local paper is reused.
					paperid=TypeConvert.ToInt(ExecuteScalar("select ipaperid from simulationpaper where (iserverpaperid="+String.valueOf(item.getServerpaperid())+" or ipaperid="+String.valueOf(item.getPaperid())+" and icourseid="+String.valueOf(item.getCourseid())+" and cpapername='"+StringUtil.RepairStringInSQL(item.getPapername())+"')"));
					if(paperid>0){
						ExecuteNonQuery("update simulationpaper set itotaltime="+String.valueOf(item.getTotaltime())+",itotalscore="+String.valueOf(item.getTotalscore())+",iscore="+String.valueOf(item.getScore())+",iexam="+String.valueOf(item.getExam())+",ifromchapter="+String.valueOf(item.getFromchapter())+",isubjectcount="+String.valueOf(item.getSubjectcount())+",itype0count="+String.valueOf(item.getType0count())+",itype1count="+String.valueOf(item.getType1count())+",itype2count="+String.valueOf(item.getType2count())+",itype3count="+String.valueOf(item.getType3count())+",itype4count="+String.valueOf(item.getType4count())+",itype5count="+String.valueOf(item.getType5count())+",dcreatedate="+GetDateStringInSql(item.getCreatedate())+",dexamtime="+GetDateStringInSql(item.getExamtime())+",iusetime="+String.valueOf(item.getUsetime())+",iserverpaperid="+String.valueOf(item.getServerpaperid())+" where ipaperid="+String.valueOf(paperid));
						// The old details of a matched paper are removed, because the server's
						// detail list is inserted afresh below.
						ExecuteNonQuery("delete from simulationpaperdetail where ipaperid="+String.valueOf(paperid));
					}
					else{
						ExecuteNonQuery("insert into simulationpaper(cpapername,icourseid,itotaltime,itotalscore,iscore,iexam,ifromchapter,isubjectcount,itype0count,itype1count,itype2count,itype3count,itype4count,itype5count,dcreatedate,dexamtime,iusetime,iserverpaperid) values (?,"+String.valueOf(item.getCourseid())
								+","+String.valueOf(item.getTotaltime())+","+String.valueOf(item.getTotalscore())+","+String.valueOf(item.getScore())+","+String.valueOf(item.getExam())+","+String.valueOf(item.getFromchapter())
								+","+String.valueOf(item.getSubjectcount())+","+String.valueOf(item.getType0count())+","+String.valueOf(item.getType1count())+","+String.valueOf(item.getType2count())+","+String.valueOf(item.getType3count())+","+String.valueOf(item.getType4count())+","+String.valueOf(item.getType5count())
								+","+GetDateStringInSql(item.getCreatedate())+","+GetDateStringInSql(item.getExamtime())+","+String.valueOf(item.getUsetime())+","+String.valueOf(item.getServerpaperid())+")",new Object[]{item.getPapername()});
						// The new row's id is read back so that the detail rows can reference it.
						paperid=TypeConvert.ToInt(ExecuteScalar("select last_insert_rowid()"));
					}
					// Details are fetched by server paper id, one service call per paper.
					List<SimulationPaperDetailEntity> lstDetail=service.DownloadSimulationPaperDetailHistory(item.getServerpaperid());
					for(SimulationPaperDetailEntity detail:lstDetail) ExecuteNonQuery("insert into simulationpaperdetail(ipaperid,iindex,isubjectid,cmyanswer,bcorrect,iscore,imyscore) values ("+String.valueOf(paperid)+","+String.valueOf(detail.getIndex())+","+String.valueOf(detail.getSubjectid())+",?,"+GetBooleanValueInSql(detail.isCorrect())+","+String.valueOf(detail.getScore())+","+String.valueOf(detail.getMyscore())+")",new Object[]{detail.getMyanswer()});
				}
			}
		}
		finally{
			if(mustClose) CloseDataBase();
		}
	}
	
	//下载笔记
	public void DownloadWriteNoteHistory() throws Exception{
		// Notes are fetched for the login name, or for the device id when no one is logged in.
		String userid=getUserId();
		List<WriteNoteEntity> lstDetail=service.DownloadWriteNoteHistory(userid);
		if(lstDetail==null||lstDetail.size()==0) return;
		for(WriteNoteEntity item:lstDetail){
			// A note is inserted only when no local note has the same subject and exactly the same
			// text, so downloading again doesn't create duplicates.
			if(StringUtil.isEmpty(ExecuteScalar("select 0 from cs_writenote where isubjectid="+String.valueOf(item.getSubjectid())+" and cnotetext='"+StringUtil.RepairStringInSQL(item.getNotetext())+"'"))) ExecuteNonQuery("insert into cs_writenote(isubjectid,cnotetext,dchangedate,istatus) values ("+String.valueOf(item.getSubjectid())+",'"+StringUtil.RepairStringInSQL(item.getNotetext())+"',"+GetDateStringInSql(item.getChangedate())+","+String.valueOf(item.getStatus())+")");
		}
	}
	
	//获取笔记和错误审核标记
	public void DownloadWriteNoteAndErrorAuditStatus() throws Exception{
		// Marks local errors and notes as audited (istatus=1) when they are still unaudited (null
		// or 0), have no pending upload task, and the server reports them audited. Because &&
		// short-circuits, items still queued for upload never cause a server query.
		String userid=getUserId();
		boolean mustClose=OpenDataBase();
		Cursor cur=null;
		try{
			cur=ExecuteDataReader("select id from cs_writeerror where istatus is null or istatus=0");
			while(cur.moveToNext()){
				//如果任务列表中没有且服务器上已经通过审核，则标记为已通过
				if(StringUtil.isEmpty(ExecuteScalar("select 0 from sys_exchangeclienttask where cprimaryvalue='"+String.valueOf(cur.getLong(0))+"' and citemname='cs_writeerror'"))&&service.CheckWriteErrorIsAudited(userid,cur.getLong(0))) ExecuteNonQuery("update cs_writeerror set istatus=1 where id="+String.valueOf(cur.getLong(0)));				
			}
			// The first cursor is closed before the variable is reused; the finally block closes
			// the second.
			if(cur!=null) cur.close();
			cur=ExecuteDataReader("select id from cs_writenote where istatus is null or istatus=0");
			while(cur.moveToNext()){
				//如果任务列表中没有且服务器上已经通过审核，则标记为已通过
				if(StringUtil.isEmpty(ExecuteScalar("select 0 from sys_exchangeclienttask where cprimaryvalue='"+String.valueOf(cur.getLong(0))+"' and citemname='cs_writenote'"))&&service.CheckWriteNoteIsAudited(userid,cur.getLong(0))) ExecuteNonQuery("update cs_writenote set istatus=1 where id="+String.valueOf(cur.getLong(0)));
			}
		}
		finally{
			if(cur!=null) cur.close();
			if(mustClose) CloseDataBase();
		}
	}
	
	private String getUserId(){
		// The login name when it is non-empty, otherwise the device id; uploads and audit checks
		// are tied to this value.
		return CommonSetting.loginUserName.length()>0?CommonSetting.loginUserName:CommonSetting.DeviceId;
	}
	
	public void DownloadCourseChapter(int chapterId) throws Exception{
		// A null result from the server means the chapter no longer exists there, so the local row
		// is deleted.
		CourseChapterEntity rval=service.LoadCourseChapterInfo(chapterId);
		if(rval==null) {
			ExecuteNonQuery("delete from coursechapter where ichapterid="+String.valueOf(chapterId));
			return;
		}
		//如果有重复的唯一标识ichapterid，但是内容不一致，则删除掉老的
		int oldchapterid=TypeConvert.ToInt(ExecuteScalar("select ichapterid from coursechapter where icourseid="+String.valueOf(rval.getCourseid())+" and cchaptercode='"+StringUtil.RepairStringInSQL(rval.getChaptercode())+"' and itype="+String.valueOf(rval.getType())));
		// oldchapterid is the local chapter with the same course, code and type. Deletion happens
		// when that id differs from chapterId, or when no such chapter exists but a row with
		// chapterId does. For example, server chapter 42 with code "A1" against local chapter 17
		// with code "A1" deletes both 17 and 42, then inserts 42.
		if((oldchapterid>0&&oldchapterid!=chapterId)||(oldchapterid==0&&ExecuteScalar("select 0 from coursechapter where ichapterid="+String.valueOf(chapterId))!=null)) ExecuteNonQuery("delete from coursechapter where ichapterid in ("+String.valueOf(chapterId)+","+String.valueOf(oldchapterid)+")");
		// Only an exact match on both the id and the code/type key is updated in place; every
		// other case falls through to a fresh insert with bdownload 0.
		if(oldchapterid==chapterId){
			ExecuteNonQuery("update coursechapter set cchaptername=?"+
					",bendgrade="+GetBooleanValueInSql(rval.isEndgrade())+
					", igrade="+String.valueOf(rval.getGrade())+
					",icount="+String.valueOf(rval.getCount())+
					",iexamtime="+String.valueOf(rval.getExamtime())+
					",cdcname=?"+
					",cmemo=?"+
					",ballowtest="+GetBooleanValueInSql(rval.isAllowtest())+
					",bstopflag="+GetBooleanValueInSql(rval.isStopflag())+
					",dchangedate="+GetDateStringInSql(rval.getChangedate())+
					" where ichapterid="+String.valueOf(chapterId),
					new Object[]{rval.getChaptername(),rval.getDcname(),rval.getMemo()});
		}
		else{
			ExecuteNonQuery("insert into coursechapter(icourseid, cchaptercode,itype,cchaptername,bendgrade,igrade,icount,iexamtime,cdcname,cmemo,ichapterid,ballowtest,bstopflag,dchangedate, bdownload) values ("+
			String.valueOf(rval.getCourseid())+",?"+
			","+String.valueOf(rval.getType())+
			",?,"+
			GetBooleanValueInSql(rval.isEndgrade())+","+String.valueOf(rval.getGrade())+","+
			String.valueOf(rval.getCount())+","+String.valueOf(rval.getExamtime())+","+
			"?,?,"+
			String.valueOf(rval.getChapterid())+","+GetBooleanValueInSql(rval.isAllowtest())+","+
			GetBooleanValueInSql(rval.isStopflag())+","+GetDateStringInSql(rval.getChangedate())+",0)",
			new Object[]{rval.getChaptercode(),rval.getChaptername(),rval.getDcname(),rval.getMemo()});
		}
	}
	
	///更新课程章节版本号
	public void UpdateCourseChapterChangeDate(int courseId,String lastUpdateDate){
		// The trimmed date is parsed and written as the course's chapter version, which
		// LoadCourseChapterIdNeedDownload reads as its next since-date.
		ExecuteNonQuery("update course set dchapterchange="+GetDateStringInSql(TypeConvert.toDate(lastUpdateDate.trim()))+" where icourseid="+String.valueOf(courseId));
	}
	
	///下载课程中题目
	public void DownloadCourseSubject(int courseId,List<Integer> lstSubjectId) throws Exception{
		// One service call loads all the requested subjects, and each is written through the
		// entity overload while the database stays open. An exception is printed and swallowed, so
		// the remaining entries are skipped and the caller isn't told.
		HashMap<Integer,CourseSubjectEntity> lstSubjectEntity=service.LoadCourseSubjectListInfo(courseId,lstSubjectId);
		if(lstSubjectEntity==null||lstSubjectEntity.size()==0) return;
		boolean mustClose=OpenDataBase();
		try{
			//使用iterator遍历的方法读取map中的所有值
			CourseSubjectEntity item;
	        Iterator<Map.Entry<Integer, CourseSubjectEntity>> iter = lstSubjectEntity.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry<Integer, CourseSubjectEntity> entry = iter.next();
	            item=entry.getValue();
	            DownloadCourseSubject(item);
	        }
		}
		catch (Exception x) {
			x.printStackTrace();
		}
		finally{
			if (mustClose)
				CloseDataBase();
		}
	}
	/**
	 * Marks a subject as waiting for download. An existing row just gets cmaker='downloading'.
	 * Otherwise a skeleton row is inserted with an encrypted fixed title, empty content, change
	 * date "2000-01-01" and zeroed history. Because the date is that old, DownloadCourseSubject
	 * later sees a differing date and fills the row in.
	 */
	public void DownloadCourseSubjectSimple(int courseId,int subjectId,int chapterId,int index,int subjectType,double score) throws Exception{
		if(!StringUtil.isEmpty(ExecuteScalar("select 0 from coursesubject where isubjectid="+String.valueOf(subjectId)))) ExecuteNonQuery("update coursesubject set cmaker='downloading' where isubjectid="+String.valueOf(subjectId));
		else ExecuteNonQuery("insert into coursesubject(isubjectid, icourseid,ichapterid,isubjecttype,ichaptertype,iindex,iscore,ctitle,cquestion,canswer,ianswercount,cdescription,csubjecttype,bpicquestion,bpicanswer,bstopflag,dchangedate,cmaker,bremember,bcollect,iwrong) values ("+
				String.valueOf(subjectId)+","+String.valueOf(courseId)+","+String.valueOf(chapterId)+","+String.valueOf(subjectType)+
				",0,"+String.valueOf(index)+","+String.valueOf(score)+",'"+EncryptUtil.Encrypt("题库未下载！")+
				"','','',4,'','',0,0,0,'2000-01-01','downloading',0,0,0)");
	}
	/**
	 * A null result from the server deletes the local subject instead of downloading it.
	 */
	public void DownloadCourseSubject(int subjectId) throws Exception{		
		CourseSubjectEntity rval=service.LoadCourseSubjectInfo(subjectId);
		if(rval==null) {
			ExecuteNonQuery("delete from coursesubject where isubjectid="+String.valueOf(subjectId));
			return;
		}
        DownloadCourseSubject(rval);
	}
	public void DownloadCourseSubject(CourseSubjectEntity rval) throws Exception{
		// The local change date decides everything that follows: if it is empty, the row is
		// missing and gets inserted; if it equals the server date, the download is skipped.
		int subjectId=rval.getSubjectid();
		String localDate=ExecuteScalar("select dchangedate from coursesubject where isubjectid="+String.valueOf(subjectId));
		// An unchanged subject isn't downloaded again. When DownloadSubjectType is 1, its cmaker
		// mark is cleared so it no longer shows up as pending.
		if(!StringUtil.isEmpty(localDate)&&TypeConvert.toDate(localDate).equals(rval.getChangedate())) {
			if(CommonSetting.DownloadSubjectType == 1)
			   ExecuteNonQuery("update coursesubject set cmaker='' where isubjectid="+String.valueOf(subjectId));//重置自动下载标记
			return;
		}
		//如果答案为图片则下载
		if(rval.isPicanswer()||rval.isPicquestion()){
			//读取图片描述
			ArrayList<TableImageEntity> lstImg = service.LoadSubjectImageList(subjectId);
			if(lstImg!=null&&lstImg.size()>0){
				// Image files go in a folder per course, DATABASE_PATH + "image/<courseId>/".
				// Creating it is serialised on the class lock so that parallel downloads don't
				// create it concurrently.
				String pathInHtml = GetImageRelativePath(rval.getCourseid(),false);
				File file = new File(pathInHtml);
				if (!file.exists()){
	                synchronized (ClientDataExchange.class) {
	                    file.mkdirs();
	                }
	            }
				for (int i = 0; i < lstImg.size(); i++) {
					// This rewrites rval's title, question or description to point at the saved
					// files, which is why images are handled before the row is written below.
					DownloadSubjectTableImage(rval,lstImg.get(i),pathInHtml,subjectId);
					if(lstImg.get(i).getImage()!=null) lstImg.get(i).getImage().recycle();
				}			
			}
		}
		// The title and description are stored through EncryptUtil.Encrypt, the question and
		// answer are escaped, and cmaker is emptied to mark the download complete. New rows start
		// with bremember, bcollect and iwrong set to 0.
		if(!StringUtil.isEmpty(localDate))
		ExecuteNonQuery("update coursesubject set ctitle='"+EncryptUtil.Encrypt(rval.getTitle())
				+"',cquestion='"+StringUtil.RepairStringInSQL(rval.getQuestion())
				+"',canswer='"+StringUtil.RepairStringInSQL(rval.getAnswer())
				+"',icourseid="+String.valueOf(rval.getCourseid())
				+",ichapterid="+String.valueOf(rval.getChapterid())
				+",isubjecttype="+String.valueOf(rval.getSubjecttype())
				+",ichaptertype="+String.valueOf(rval.getChaptertype())
				+",iindex="+String.valueOf(rval.getIndex())
				+",iscore="+String.valueOf(rval.getScore())
				+",ianswercount="+String.valueOf(rval.getAnswercount())
				+",cdescription='"+EncryptUtil.Encrypt(rval.getDescription())
				+"',csubjecttype=?"
				+",cmaker='"//下载完成，取消标记
				+"',bpicquestion="+GetBooleanValueInSql(rval.isPicquestion())
				+",bpicanswer="+GetBooleanValueInSql(rval.isPicanswer())
				+",bstopflag="+GetBooleanValueInSql(rval.isStopflag())
				+",dchangedate="+GetDateStringInSql(rval.getChangedate())
		        +" where isubjectid="+String.valueOf(subjectId),
		        new Object[]{rval.getSubjecttypestring()});
		else ExecuteNonQuery("insert into coursesubject(isubjectid, icourseid,ichapterid,isubjecttype,ichaptertype,iindex,iscore,ctitle,cquestion,canswer,ianswercount,cdescription,csubjecttype,bpicquestion,bpicanswer,bstopflag,dchangedate,cmaker,bremember,bcollect,iwrong) values ("+
				String.valueOf(rval.getSubjectid())+","+String.valueOf(rval.getCourseid())+","+String.valueOf(rval.getChapterid())+","+String.valueOf(rval.getSubjecttype())+
				","+String.valueOf(rval.getChaptertype())+","+String.valueOf(rval.getIndex())+","+String.valueOf(rval.getScore())+",'"+EncryptUtil.Encrypt(rval.getTitle())+
				"','"+StringUtil.RepairStringInSQL(rval.getQuestion())+"','"+StringUtil.RepairStringInSQL(rval.getAnswer())+"',"+String.valueOf(rval.getAnswercount())+",'"+
				EncryptUtil.Encrypt(rval.getDescription())+"',?,"+GetBooleanValueInSql(rval.isPicquestion())+","+
				GetBooleanValueInSql(rval.isPicanswer())+","+GetBooleanValueInSql(rval.isStopflag())+","+GetDateStringInSql(rval.getChangedate())+
				",'',0,0,0)",
				new Object[]{rval.getSubjecttypestring()});
	}
	public String GetImageRelativePath(int courseId,boolean isPathInHtml){
		return (isPathInHtml?"file://":"")+ReleaseDataBase.DATABASE_PATH+"image/"+String.valueOf(courseId)+"/";
	}
	
    ///下载图片 
	private void DownloadSubjectTableImage(CourseSubjectEntity subjectEntity,TableImageEntity imageEntity,String path, int subjectId){
		// Saves one subject image as a file and puts a reference to it into the subject's text.
		Bitmap img = imageEntity.getImage();
		if (img != null) {
			String extname = imageEntity.getExtname();
			// Characters after position 13 of the table name carry the image type and index. A
			// suffix of "1_2" gives type 1 and index 2; a one-character suffix like "2" gives type
			// 2 and index 0. A name shorter than 13 characters throws
			// StringIndexOutOfBoundsException.
			String flag = imageEntity.getTblname().substring(13);
			int type = 0;// 0题目，1选项，2答案，3题解
			int index = 0;// 排序编号，0为单个，如题目为单个{图}
			if (flag.length() > 1) {
				String[] aryFlag = flag.split("_");
				if (aryFlag.length >= 2) {
					type = TypeConvert.ToInt(aryFlag[0]);
					index = TypeConvert.ToInt(aryFlag[1]);
				} else {
					type = TypeConvert.ToInt(flag);
				}
			} else {
				type = TypeConvert.ToInt(flag);
			}
			
			//图片名称=题目id_type_index
			String filename=String.valueOf(subjectId)+"_"+String.valueOf(type)+(index>0?"_"+String.valueOf(index):"")+(extname.length()>0?"."+extname:"");
			// The file is named subjectId_type[_index][.ext]; for example, subject 305, type 1,
			// index 2 and extension "png" give "305_1_2.png". An existing file of that name is
			// deleted first.
			String fullfilename=path+filename;
			File file = new File(fullfilename);
			if (file.exists())
				file.delete();
			try {
				// An IOException or OutOfMemoryError is printed and the text is still rewritten to
				// point at the file, so a failed save leaves a reference to a missing image.
				ImageUtil.saveBitmapToFile(fullfilename, extname, img);
				if(img!=null&&!img.isRecycled()){
					img.recycle();
					System.gc();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// The stored reference is a file URL so that HTML rendering can load it.
			fullfilename="file://"+fullfilename;
			// The placeholder is "{图}" for index 0 and "{图N}" otherwise, for example "{图2}".
			String imgflag="{图"+(index==0?"":String.valueOf(index))+"}";
			// Type 0 images belong in the title or question; if neither contains the placeholder,
			// the image is appended to the title. Every other type goes in the description,
			// appended there if no placeholder exists.
			if(type==0){
				boolean hadImageFlag=false;
				if(subjectEntity.getTitle().indexOf(imgflag)!=-1){
					subjectEntity.setTitle(ReplaceSubjectImageString(subjectEntity.getTitle(), imgflag, fullfilename));
					hadImageFlag=true;
				}
				if(subjectEntity.getQuestion().indexOf(imgflag)!=-1){
					subjectEntity.setQuestion(ReplaceSubjectImageString(subjectEntity.getQuestion(), imgflag, fullfilename));
					hadImageFlag=true;
				}
				if(!hadImageFlag) subjectEntity.setTitle(ReplaceSubjectImageString(subjectEntity.getTitle()+imgflag, imgflag, fullfilename));
			}
			else {
				if(subjectEntity.getDescription().indexOf(imgflag)!=-1){
					subjectEntity.setDescription(ReplaceSubjectImageString(subjectEntity.getDescription(), imgflag, fullfilename));
				}
				else subjectEntity.setDescription(ReplaceSubjectImageString(subjectEntity.getDescription()+imgflag, imgflag, fullfilename));
			}
		}
	}
	/**
	 * If the placeholder appears anywhere inside double quotes, such as an existing src attribute,
	 * every occurrence becomes just the URL; otherwise each occurrence becomes an img tag. Empty
	 * text, or text without the placeholder, comes back unchanged.
	 */
	private String ReplaceSubjectImageString(String text,String imgflag,String imgfilenameInHtml){
		if(text.length()==0||text.indexOf(imgflag)==-1) return text;
		if(text.indexOf("\""+imgflag+"\"")!=-1) text=text.replace(imgflag, imgfilenameInHtml);
		else text=text.replace(imgflag, "<img border='0' alt='' src='"+imgfilenameInHtml+"'/>");
		return text;
	}
	
	///更新题目版本号
	public void UpdateCourseSubjectChangeDate(int courseId,String lastUpdateDate){
		// Writes the course's subject version date, read back by LoadCourseSubjectIdNeedDownload
		// and CheckCourseHadNewUpdate.
		ExecuteNonQuery("update course set dsubjectchange="+GetDateStringInSql(TypeConvert.toDate(lastUpdateDate.trim()))+" where icourseid="+String.valueOf(courseId));
	}
	
	///下载课程中知识点
	public void DownloadCourseOutline(int outlineId) throws Exception{
		// Same replace-or-update flow as DownloadCourseChapter. Here the match is by course and
		// outline code only, not type, and a null server result deletes the local outline.
		CourseOutlineEntity rval=service.LoadCourseOutlineInfo(outlineId);
		if(rval==null) {
			ExecuteNonQuery("delete from courseoutline where ioutlineid="+String.valueOf(outlineId));
			return;
		}
		//如果有重复的唯一标识ioutlineid，但是内容不一致，则删除掉老的
		int oldoutlineid=TypeConvert.ToInt(ExecuteScalar("select ioutlineid from courseoutline where icourseid="+String.valueOf(rval.getCourseid())+" and coutlinecode='"+StringUtil.RepairStringInSQL(rval.getOutlinecode())+"'"));
		// A different local id with the same code, or a row with this id but a different code,
		// leads to both ids being deleted before the insert below.
		if((oldoutlineid>0&&oldoutlineid!=outlineId)||(oldoutlineid==0&&ExecuteScalar("select 0 from courseoutline where ioutlineid="+String.valueOf(outlineId))!=null)) ExecuteNonQuery("delete from courseoutline where ioutlineid in ("+String.valueOf(outlineId)+","+String.valueOf(oldoutlineid)+")");
		if(oldoutlineid==outlineId){
			ExecuteNonQuery("update courseoutline set coutlinename=?"+
					",bendgrade="+GetBooleanValueInSql(rval.isEndgrade())+
					", igrade="+String.valueOf(rval.getGrade())+
					",itype="+String.valueOf(rval.getType())+
					",cdcname=?"+
					",curl='"+StringUtil.RepairStringInSQL(rval.getUrl())+
					"',ctext='"+StringUtil.RepairStringInSQL(rval.getText())+
					"',ballowtest="+GetBooleanValueInSql(rval.isAllowtest())+
					",bstopflag="+GetBooleanValueInSql(rval.isStopflag())+
					",dchangedate="+GetDateStringInSql(rval.getChangedate())+
					" where ioutlineid="+String.valueOf(outlineId),
					new Object[]{rval.getOutlinename(),rval.getDcname()});
		}
		else{
			ExecuteNonQuery("insert into courseoutline(icourseid, coutlinecode,itype,coutlinename,bendgrade,igrade,cdcname,curl,ctext,ioutlineid,ballowtest,bstopflag,dchangedate) values ("+
			String.valueOf(rval.getCourseid())+",?"+
			","+String.valueOf(rval.getType())+
			",?,"+
			GetBooleanValueInSql(rval.isEndgrade())+","+String.valueOf(rval.getGrade())+","+
			"?,'"+StringUtil.RepairStringInSQL(rval.getUrl())+"','"+
			StringUtil.RepairStringInSQL(rval.getText())+"',"+
			String.valueOf(rval.getOutlineid())+","+GetBooleanValueInSql(rval.isAllowtest())+","+
			GetBooleanValueInSql(rval.isStopflag())+","+GetDateStringInSql(rval.getChangedate())+")",
			new Object[]{rval.getOutlinecode(),rval.getOutlinename(),rval.getDcname()});
		}
	}
	
	///更新知识点版本号
	public void UpdateCourseOutlineChangeDate(int courseId,String lastUpdateDate){
		// Writes the course's outline version date, which LoadCourseOutlineIdNeedDownload reads as
		// its next since-date.
		ExecuteNonQuery("update course set doutlinechange="+GetDateStringInSql(TypeConvert.toDate(lastUpdateDate.trim()))+" where icourseid="+String.valueOf(courseId));
	}
	
}
