/*
 * Thread that sends comparison data and hands the outcome to a Handler. run exits at once if no
 * AllCompareInfp was given, calls _SendEntity, then repeats postRequest until IsExit() reports
 * exit, calling ThreadEnd after each true result. _ParseCompareResult copies a JSON reply into the
 * shared AllCompareInfp, and _sendFinishMsg posts its result code and text to the handler unless
 * bForceBreak is set.
 */
package com.dravadex.xyhs.ui.view.drabetec.instance;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.x.util.BaseThread;
import com.dravadex.xyhs.ui.view.drabetec.bean.AllCompareInfp;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoThread extends BaseThread {
	 private Handler mHandler = null;
	 private int iTryCount = 1 ;
	 private byte[] mSelfBuf;
	 private String mStrBodyData;
	 private AllCompareInfp mAllCompareInfo;
	 /**
	  * Cleared in the constructor; while it is true, _sendFinishMsg sends nothing.
	  */
	 private boolean bForceBreak;
	 
	 public UploadPhotoThread(AllCompareInfp info,Handler mHandler){
			super();
			mAllCompareInfo = info;
			this.mHandler = mHandler;
			bForceBreak = false;
		}
	
	private boolean _SendEntity(){
		return false;
	}
		
	 @Override
	 public void run(){
		 if(mAllCompareInfo == null) return;
		 _SendEntity();
		 while(!IsExit()){
			 // Each true result calls ThreadEnd; the loop keeps calling postRequest until IsExit()
			 // becomes true.
			 if(postRequest()){
				 ThreadEnd();
			 } 
		 }
	 }


	protected boolean postRequest() {
		 return true;
	}
	
	
	private boolean _ParseCompareResult(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			// The nested "o_response" block is read only when "result" is present, whereas "info"
			// is read in all cases.
			if(jsonObject.has("result")){
				mAllCompareInfo.setiCompareSucess(jsonObject.getInt("result"));
				Log.e("wsl", "jsonObject.has(result)==="+jsonObject.getInt("result"));
			if(jsonObject.has("o_response")){
				JSONObject o_response_json = jsonObject.getJSONObject("o_response");
				
				// Levels l1 to l3, and the code and info within each, are all optional; a missing
				// one leaves its old value in mAllCompareInfo.
				if(o_response_json.has("response_l1")){
					JSONObject response_l1_json = o_response_json.getJSONObject("response_l1");
					if(response_l1_json.has("code")){
					mAllCompareInfo.setResponse_l1_code(response_l1_json.getInt("code"));
					
					}
					if(response_l1_json.has("info")){
						mAllCompareInfo.setResponse_l1_info(response_l1_json.getString("info"));
					}
				}
				
				if(o_response_json.has("response_l2")){
					JSONObject response_l2_json = o_response_json.getJSONObject("response_l2");
					if(response_l2_json.has("code")){
						mAllCompareInfo.setResponse_l2_code(response_l2_json.getInt("code"));
						
					}
					if(response_l2_json.has("info")){
						mAllCompareInfo.setResponse_l2_info(response_l2_json.getString("info"));
					}
				}
				
				if(o_response_json.has("response_l3")){
					JSONObject response_l3_json = o_response_json.getJSONObject("response_l3");
					if(response_l3_json.has("code")){
						mAllCompareInfo.setResponse_l3_code(response_l3_json.getInt("code"));
			         }
					if(response_l3_json.has("info")){
						mAllCompareInfo.setResponse_l3_info(response_l3_json.getString("info"));
					}
				}
				
			}
			}
			
			if(jsonObject.has("info")){
				mAllCompareInfo.setStrCompareResult(jsonObject.getString("info"));
			}
			
			return true;
		} catch (JSONException e) {
			// A JSONException, such as a non-integer "result", returns false and keeps any fields
			// set before it.
			e.printStackTrace();
		}
		return false;
	}
		
	private void _sendFinishMsg(boolean bEmptyMsg) {
		if (bForceBreak)
			return;

		if (mAllCompareInfo != null) {
			// An empty message carries only the result code as what; the other form also sets obj
			// to the compare result text.
			if (bEmptyMsg) {
				mHandler.sendEmptyMessage(mAllCompareInfo.getiCompareSucess());
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = mAllCompareInfo.getiCompareSucess();
				msg.obj = mAllCompareInfo.getStrCompareResult();
				mHandler.sendMessage(msg);
			}
		}
	}
	
	public void breakOff() {

	}
}
