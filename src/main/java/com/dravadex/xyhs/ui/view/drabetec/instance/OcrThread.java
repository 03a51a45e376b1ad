/*
 * Parses the JSON reply of an OCR request into an OcrInfo owned by this thread, taking the return
 * code, the ID fields on success and the info text. Of its methods, only parseResult reads or
 * writes data: run has an empty body, _SendEntity returns false and postRequest returns true.
 */
package com.dravadex.xyhs.ui.view.drabetec.instance;

import android.content.Context;
import android.os.Handler;

import com.x.util.BaseThread;
import com.dravadex.xyhs.ui.view.drabetec.bean.EnumInstance;
import com.dravadex.xyhs.ui.view.drabetec.bean.OcrInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrThread extends BaseThread {
	
	private static String TAG = "OcrThread";
	public final static String URL_CHILD_PATH = "ocr";
	
	protected Context mCtx = null;
	protected Handler mHandler = null;
	
		protected int iTryCount = 1 ;
		/**
		 * Created once per thread and reused by every parseResult call, so a value absent from a
		 * later reply keeps what an earlier reply put there.
		 */
		private OcrInfo mInfo = new OcrInfo();
		
		public OcrThread(Context mCtx,Handler mHandler){
			super();
			this.mCtx = mCtx;
			this.mHandler = mHandler;
		}
	
		private boolean _SendEntity(){
			
			
			return false;
		}
		

	 @Override
	 public void run(){

	 }

	 protected boolean postRequest() {
	
	 return true;       
	 }

	
	//解析ocr返回结果
	protected boolean parseResult(String result) 
	{
		// Returns true whenever the text is a JSON object with an integer "code"; any
		// JSONException, such as a missing "code", is printed and gives false, with mInfo keeping
		// whatever was set before the throw.
		try 
		{
			JSONObject jsonObject = new JSONObject(result);
			mInfo.setiReturn(jsonObject.getInt("code"));
			
			if(mInfo.getiReturn() == EnumInstance.RT_Success){
				// Each ID field is copied only if its key exists; a reply carrying just "name"
				// updates only the name.
				if(jsonObject.has("data"))
			     {
					JSONObject data = jsonObject.getJSONObject("data");
					if(data.has("certid"))
				     {
				    	 mInfo.setIdNum(data.getString("certid"));
				     }
					if(data.has("name"))
				     {
				    	 mInfo.setIdName(data.getString("name"));
				     }
					if(data.has("birthday"))
				     {
				    	 mInfo.setBirthday(data.getString("birthday"));
				     }
					if(data.has("fork"))
				     {
				    	 mInfo.setFork(data.getString("fork"));
				     }
					if(data.has("sex"))
				     {
				    	 mInfo.setSex(data.getString("sex"));
				     }
					if(data.has("address"))
				     {
				    	 mInfo.setAddress(data.getString("address"));
				     }
			     }
				
			}else{
				// A non-success code wipes the ID fields, yet "info" below is still read, so the
				// error text survives.
				mInfo.clearData();
			}
			
			if(jsonObject.has("info"))
		     {
		    	 mInfo.setStrInfo(jsonObject.getString("info"));
		     }
			
			
			return true;
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return false;
	}

}
