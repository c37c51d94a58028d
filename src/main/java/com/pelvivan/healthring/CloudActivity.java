/*
 * Syncs the ring's local step, sleep and food records and the user's profile settings with a cloud
 * server over HTTP POST, and pulls step and food records back into the local database. A button
 * tap opens a single-choice dialog, and the chosen index travels as dataflag into a background
 * thread that runs the upload or download steps in a fixed order. Each step posts username and
 * token from softApplication and needs the JSON reply's "msg" to equal OK, ignoring case; any
 * failure is rethrown as RuntimeException so the thread's catch reports it. Results return to the
 * UI thread as msg_handler codes 10000 to 10003, which dismiss the progress dialog and show a
 * toast.
 */
package com.pelvivan.healthring;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.pelvivan.healthring.framework.BaseActivity;
import com.pelvivan.healthring.utils.ApplicationConstant;
import com.pelvivan.healthring.utils.AppDataBaseHelper;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudActivity extends BaseActivity {

	private Button btn_cloud_title_back;
	private Button btn_cloud_upload;
	private Button btn_cloud_download;
	
	@Override
	public void setContentLayout() {
		isCanKeyBack = true;
		isShowExitDialog = false;
		isAllowFullScreen = false;
		isKeepScreenOn = true;
		setContentView(R.layout.activity_cloud);
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		btn_cloud_title_back = (Button) findViewById(R.id.btn_cloud_title_back);
		btn_cloud_upload = (Button) findViewById(R.id.btn_cloud_upload);
		btn_cloud_download = (Button) findViewById(R.id.btn_cloud_download);
	}

	@Override
	public void dealLogicAfterInitView() {
		// All three buttons share this activity as their listener, and onClickEvent tells them
		// apart by view id.
		btn_cloud_title_back.setOnClickListener(this);
		btn_cloud_upload.setOnClickListener(this);
		btn_cloud_download.setOnClickListener(this);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_cloud_title_back:
			finish();
			break;
		case R.id.btn_cloud_upload:
			String[] uploadlist = new String[] { "最近三天","最近七天", "全部" };
			AlertDialog.Builder dialogBuilder_upload = new AlertDialog.Builder(CloudActivity.this);
			dialogBuilder_upload.setTitle("请选择上传时间");
			// Tapping an item starts the upload at once, since there is no confirm button; which
			// (0, 1 or 2) becomes dataflag, and createstep and createfood use it to pick the date
			// range.
			dialogBuilder_upload.setSingleChoiceItems(uploadlist, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The progress dialog is shown before the thread starts and is dismissed only
					// when msg_handler gets a result code.
					showProgressDialog("数据上传中，请稍后。。。");
					cloudUpload(which);
					dialog.dismiss();
				}
			});
			dialogBuilder_upload.setNegativeButton("取消", null);
			dialogBuilder_upload.show();
			break;
		case R.id.btn_cloud_download:
			String[] downloadlist = new String[] { "以服务器数据为准","以手机数据为准" };
			AlertDialog.Builder dialogBuilder_down = new AlertDialog.Builder(CloudActivity.this);
			dialogBuilder_down.setTitle("请选择");
			// Here which is only 0 or 1, and no date range is chosen from it; cloudDownload passes
			// it unchanged into the insertOrUpdate calls of mHelper.
			dialogBuilder_down.setSingleChoiceItems(downloadlist, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showProgressDialog("数据下载中，请稍后...");
					cloudDownload(which);
					dialog.dismiss();
				}
			});
			dialogBuilder_down.setNegativeButton("取消", null);
			dialogBuilder_down.show();
			break;
		}
	}
	/**
	 * Runs on the UI thread, because msg_handler calls it on code 10000.
	 */
	public void uploadover(){
		dismissProgressDialog();
		showToastLong("上传数据完成！");
	}
	public void downloadover(){
		dismissProgressDialog();
		showToastLong("下载数据完成！");
	}
	 /**
	  * Network I/O runs off the UI thread. The steps go in order: steps, food, profile, photo,
	  * then the server date. The first step that throws skips the rest, so steps already finished
	  * stay sent while the user sees the failure toast. updateserverdate catches its own errors,
	  * so it never turns a finished upload into code 10002.
	  */
	 public void cloudUpload(int dataflag){
		 Thread thread = new Thread(){
				@Override
				public void run() {
					try {
						uploadstep(dataflag);
						uploadfood(dataflag);
						uploadinfo();
						uploadphoto();
						updateserverdate();
						msg_handler.sendEmptyMessage(10000);
					} catch (Exception e) {
						e.printStackTrace();
						msg_handler.sendEmptyMessage(10002);
					}
				}
			};
			thread.start();
	}
	// dataflag: 0 = last three days, 1 = last seven days, 2 = all data
	private JSONObject createstep(int dataflag){
		JSONObject resjson = new JSONObject();
		JSONArray datajson = new JSONArray();
		List<AppDataBaseHelper.Step_Data> mstepDatas;
		Calendar date = Calendar.getInstance();
		// Any dataflag other than 1 or 2 falls into the three-day branch. For example, with the
		// clock on day 10 of a month, dataflag 1 queries from day 3 to day 10. Calendar.add
		// borrows from the previous month, so day 2 minus 3 days lands at the end of the prior
		// month.
		if(dataflag == 2){
			mstepDatas = mHelper.getAllStepData();
		}else{
			String endDateTime;
			String startDatetime;
			if(dataflag == 1){
				endDateTime = sdateformat.format(date.getTime());
				date.add(Calendar.DAY_OF_MONTH, -7);
				startDatetime = sdateformat.format(date.getTime());
				mstepDatas = mHelper.getAllStepData(startDatetime,endDateTime);
			}else{
				endDateTime = sdateformat.format(date.getTime());
				date.add(Calendar.DAY_OF_MONTH, -3);
				startDatetime = sdateformat.format(date.getTime());
				mstepDatas = mHelper.getAllStepData(startDatetime,endDateTime);
				
			}
		}
		// Each database row becomes one JSON object. A row whose put fails is logged and dropped,
		// and the loop goes on with the next row.
		for(AppDataBaseHelper.Step_Data stepdata : mstepDatas){
			 try {
				JSONObject dayjson = new JSONObject();
				dayjson.put("datetime", stepdata.datetime);
				dayjson.put("manstep", stepdata.manstep);
				dayjson.put("mandeepsleep", stepdata.mandeepsleep);
				dayjson.put("manshallowsleep", stepdata.manshallowsleep);
				dayjson.put("handinterval", stepdata.handinterval);
				dayjson.put("maninfo", stepdata.maninfo);
				datajson.put(dayjson);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		 // The result is always shaped {"data":[...]}. An empty query still gives {"data":[]}, and
		 // that is still posted.
		 try {
			resjson.put("data", datajson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resjson;
	}
	 /**
	  * Sends three form fields, username, token and the step JSON as text, UTF-8 form-encoded to
	  * addDeviceData.php. If the reply is not JSON, has no "msg", or has a msg other than OK, this
	  * throws. The exception is wrapped in a RuntimeException so the catch in cloudUpload sends
	  * 10002.
	  */
	 private void uploadstep(int dataflag){
		 try {
			 String url = ApplicationConstant.CLOUD_SERVER_ADDRESS + "addDeviceData.php";
			 HttpPost httpPost = new HttpPost(url);
			 //请求参数  
			 JSONObject param = createstep(dataflag);
			 List<NameValuePair> params = new ArrayList<NameValuePair>(); 
			 params.add(new BasicNameValuePair("username",softApplication.username)); 
			 params.add(new BasicNameValuePair("token", softApplication.token));
			 params.add(new BasicNameValuePair("data", param.toString()));  
			 httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			 HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);  
			 JSONObject result = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
			 if(!result.getString("msg").equalsIgnoreCase("OK")){
				 throw new Exception(result.getString("msg"));
			 }
		 } catch (Exception e) {  
			 e.printStackTrace();  
			 throw new RuntimeException(e);
		 }  
	 }
	/**
	 * Uses the same date ranges as createstep, with the same fallback to three days.
	 */
	private JSONObject createfood(int dataflag){
		JSONObject resjson = new JSONObject();
		JSONArray datajson = new JSONArray();
		Calendar date = Calendar.getInstance();
		List<AppDataBaseHelper.Food_Data> mfoodDatas;
		if(dataflag == 2){
			mfoodDatas = mHelper.getAllFoodData();
		}else{
			String endDateTime;
			String startDatetime;
			if(dataflag == 1){
				endDateTime = sdateformat.format(date.getTime());
				date.add(Calendar.DAY_OF_MONTH, -7);
				startDatetime = sdateformat.format(date.getTime());
				mfoodDatas = mHelper.getAllFoodData(startDatetime,endDateTime);
			}else{
				endDateTime = sdateformat.format(date.getTime());
				date.add(Calendar.DAY_OF_MONTH, -3);
				startDatetime = sdateformat.format(date.getTime());
				mfoodDatas = mHelper.getAllFoodData(startDatetime,endDateTime);
				
			}
		}
		for(AppDataBaseHelper.Food_Data fooddata : mfoodDatas){
			 try {
				JSONObject dayjson = new JSONObject();
				dayjson.put("datetime", fooddata.datetime);
				// The food name is URL-encoded here, and the whole data field is form-encoded
				// again later, so the server gets it encoded twice. processfood URL-decodes
				// FOODNAME to undo this layer on download.
				dayjson.put("foodname", URLEncoder.encode(fooddata.foodname,"UTF-8"));
				dayjson.put("foodKcal", fooddata.foodKcal);
				dayjson.put("foodnum", fooddata.foodnum);
				datajson.put(dayjson);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		 try {
			resjson.put("data", datajson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resjson;
	}
	/**
	 * Same request and reply check as uploadstep, with the food payload posted to addfood.php.
	 */
	private void uploadfood(int dataflag){
		 try {
			 String url = ApplicationConstant.CLOUD_SERVER_ADDRESS + "addfood.php";
			 HttpPost httpPost = new HttpPost(url);
			 //请求参数  
			 JSONObject param = createfood(dataflag);
			 List<NameValuePair> params = new ArrayList<NameValuePair>(); 
			 params.add(new BasicNameValuePair("username",softApplication.username)); 
			 params.add(new BasicNameValuePair("token", softApplication.token));
			 params.add(new BasicNameValuePair("data", param.toString()));  
			 httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			 HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);  
			 JSONObject result = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
			 if(!result.getString("msg").equalsIgnoreCase("OK")){
				 throw new Exception(result.getString("msg"));
			 }
		 } catch (Exception e) {  
			 e.printStackTrace();  
			 throw new RuntimeException(e);
		 }  
	 }
	/**
	 * Builds one flat JSON object from sharedPrefHelper, turning the first-start boolean into 1 or
	 * 0. Name is URL-encoded in the same way as food names. One try wraps every put, so an
	 * exception partway through returns the object with the remaining keys left out.
	 */
	private JSONObject createinfo(){
		JSONObject resjson = new JSONObject();
		try {
			if(sharedPrefHelper.isFirstStart()){
				resjson.put("IsFirstStart", 1);
			}else{
				resjson.put("IsFirstStart", 0);
			}
			resjson.put("PlaceSetting", sharedPrefHelper.getPlaceSetting());
			resjson.put("SportSetting", sharedPrefHelper.getSportSetting());
			resjson.put("StepPlan", sharedPrefHelper.getStepPlan());
			
			resjson.put("Height", sharedPrefHelper.getHeight());
			resjson.put("Sex", sharedPrefHelper.getSex());
			resjson.put("Birthday", sharedPrefHelper.getBirthday());
			resjson.put("Name", URLEncoder.encode(sharedPrefHelper.getUserName(),"UTF-8"));
			resjson.put("UserPhoto", sharedPrefHelper.getUserPhoto());
			resjson.put("Weight", sharedPrefHelper.getWeight());
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return resjson;
	 }
	 /**
	  * Same request and reply check as uploadstep, with the profile object posted to update.php.
	  */
	 private void uploadinfo(){
		 try {
			 String url = ApplicationConstant.CLOUD_SERVER_ADDRESS + "update.php";
			 HttpPost httpPost = new HttpPost(url);
			 //请求参数  
			 JSONObject param = createinfo();
			 List<NameValuePair> params = new ArrayList<NameValuePair>(); 
			 params.add(new BasicNameValuePair("username",softApplication.username)); 
			 params.add(new BasicNameValuePair("token", softApplication.token));
			 params.add(new BasicNameValuePair("data", param.toString()));  
			 httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			 HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);  
			 JSONObject result = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
			 if(!result.getString("msg").equalsIgnoreCase("OK")){
				 throw new Exception(result.getString("msg"));
			 }
		 } catch (Exception e) {  
			 e.printStackTrace();  
			 throw new RuntimeException(e);
		 }  
	 }
	 private void uploadphoto(){
		 // If no user photo is stored, this returns without a request. Otherwise the bytes come
		 // from the fixed faceImage.png path below, not from the stored value.
		 if(sharedPrefHelper.getUserPhoto().equals("")){
			return;
		 }
		 String uploadFile = Environment.getExternalStorageDirectory().getPath() + "/healthRing/faceImage.png";    
		 try {
			 String postUrl = ApplicationConstant.CLOUD_SERVER_ADDRESS + "upload.php";
			 String end = "\r\n"; 
			 String twoHyphens = "--"; 
			 String boundary = "*****"; 
			 URL urlphp = new URL(postUrl); 
			 // The multipart body is written by hand: a boundary line, a Content-Disposition that
			 // names field uploadedfile with the file name username_faceImage.png, a blank line,
			 // the raw bytes, CRLF, then the closing boundary, which ends with "--". The boundary
			 // here must match the one in the Content-Type header.
			 HttpURLConnection con = (HttpURLConnection)urlphp.openConnection(); 
			 con.setDoOutput(true); 
			 con.setDoInput(true); 
			 con.setUseCaches(false); 
			 con.setRequestMethod("POST");    
			 con.setRequestProperty("Connection", "Keep-Alive"); 
			 con.setRequestProperty("Charset", "UTF-8");  
			 con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary); 
			
			 DataOutputStream ds = new DataOutputStream(con.getOutputStream()); 
			 ds.writeBytes(twoHyphens + boundary + end); 
			 ds.writeBytes("Content-Disposition: form-data; " +"name=\"uploadedfile\";filename=\"" 
			 + softApplication.username + "_faceImage.png" +"\""+ end); 
			 ds.writeBytes(end);    
			  
			 // If the image file is missing, this throws FileNotFoundException, which becomes a
			 // RuntimeException and then upload failure code 10002.
			 FileInputStream fStream = new FileInputStream(uploadFile); 
			 /* 设置每次写入8192bytes */ 
			 int bufferSize = 8192; 
			 byte[] buffer = new byte[bufferSize]; 
			 int length = -1; 
			  
			 // Copies the file in chunks of up to 8192 bytes; read returns -1 at end of file.
			 while((length = fStream.read(buffer)) != -1) 
			 { 
				    /* 将资料写入DataOutputStream中 */ 
				    ds.write(buffer, 0, length); 
			 } 
			 ds.writeBytes(end); 
			 ds.writeBytes(twoHyphens + boundary + twoHyphens + end); 
			
			 /* close streams */ 
			 fStream.close(); 
			 ds.close(); 
			
			 // getInputStream completes the request and waits for the reply; an HTTP error status
			 // throws IOException here. The reply is gathered into b one byte at a time, but its
			 // content is never checked.
			 InputStream is = con.getInputStream(); 
			 int ch; 
			 StringBuffer b =new StringBuffer(); 
			 while( ( ch = is.read() ) != -1 ) 
			 { 
				    b.append( (char)ch ); 
			 } 
		} catch (Exception e) {  
			 e.printStackTrace();  
			 throw new RuntimeException(e);
		}  
	 }
	 /**
	  * Asks getNewDate.php for the user's latest server time and stores the DATETIME of the first
	  * returned record in softApplication.serverDate. If msg is not OK or data is an empty array,
	  * it returns quietly and serverDate keeps its old value.
	  */
	 private void updateserverdate(){
		 try {
			 String url = ApplicationConstant.CLOUD_SERVER_ADDRESS + "getNewDate.php";
			 HttpPost httpPost = new HttpPost(url);
			 List<NameValuePair> params = new ArrayList<NameValuePair>(); 
			 params.add(new BasicNameValuePair("username",softApplication.username)); 
			 params.add(new BasicNameValuePair("token", softApplication.token));
			 httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			 HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);  
			 String retSrc = EntityUtils.toString(httpResponse.getEntity());
			 JSONObject result = new JSONObject(retSrc); 
			 if(!((String)result.get("msg")).equalsIgnoreCase("OK")){
				 return;
			 }
			 if(result.getString("data").equals("[]") || result.getString("data").length()<=0){
				 return;
			 }
			 JSONArray resUserInfos = result.getJSONArray("data");
			 // getString on an object element gives its JSON text, which is parsed again here to
			 // read DATETIME.
			 JSONObject resUserInfo = new JSONObject(resUserInfos.getString(0));
			 softApplication.serverDate = resUserInfo.getString("DATETIME");
		 } catch (Exception e) {  
			 e.printStackTrace();  
		 }
	 }
	 /**
	  * Created while the activity is built on the UI thread, so it handles messages there and
	  * worker threads can touch views through it. Codes: 10000 upload done, 10001 download done,
	  * 10002 upload failed, 10003 download failed.
	  */
	 private Handler msg_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				uploadover();
				break;
			case 10001:
				downloadover();
				break;
			case 10002:
				dismissProgressDialog();
				showToastLong("上传数据失败！");
				break;
			case 10003:
				dismissProgressDialog();
				showToastLong("下载数据失败！");
				break;
			}
		}
	};
	/**
	 * Downloads steps and then food. If the step download fails, food is skipped and code 10003 is
	 * sent, but step rows already written stay in the database.
	 */
	public void cloudDownload(int dataflag){
		 Thread thread = new Thread(){
				@Override
				public void run() {
					try {
						downloadstep(dataflag);
						downloadfood(dataflag);
						msg_handler.sendEmptyMessage(10001);
					} catch (Exception e) {
						e.printStackTrace();
						msg_handler.sendEmptyMessage(10003);
					}
				}
			};
			thread.start();
	}
	/**
	 * Only username and token are sent, with no date range, so the dialog choice matters only when
	 * the rows are written locally.
	 */
	private void downloadstep(int dataflag){
		try {
			 String url = ApplicationConstant.CLOUD_SERVER_ADDRESS + "getDeviceData.php";
			 HttpPost httpPost = new HttpPost(url);
			 List<NameValuePair> params = new ArrayList<NameValuePair>(); 
			 params.add(new BasicNameValuePair("username",softApplication.username)); 
			 params.add(new BasicNameValuePair("token", softApplication.token)); 
			 httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			 HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);  
			 String retSrc = EntityUtils.toString(httpResponse.getEntity());
			 processstep(retSrc,dataflag);
		 } catch (Exception e) {  
			 e.printStackTrace();  
			 throw new RuntimeException(e);
		 }  
	}
	/**
	 * The reply must use uppercase keys. Each record is passed to mHelper.insertOrUpdateStepData,
	 * where maninfo comes before handinterval, the reverse of the JSON order. A record missing a
	 * key or holding a non-numeric value stops the loop, and earlier records stay written.
	 */
	private void processstep(String strResult,int dataflag){
		try {
			 JSONObject result = new JSONObject(strResult);
			 if(!result.getString("msg").equalsIgnoreCase("OK")){
				throw new Exception(result.getString("msg")); 
			 }
			 JSONArray jsonObjs = result.getJSONArray("data");
			 for(int i = 0; i < jsonObjs.length() ; i++){
				 JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				 String datetime = jsonObj.getString("DATETIME");
				 int manstep = jsonObj.getInt("MANSTEP");
				 int mandeepsleep = jsonObj.getInt("MANDEEPSLEEP");
				 int manshallowsleep = jsonObj.getInt("MANSHALLOWSLEEP");
				 int handinterval  = jsonObj.getInt("HANDINTERVAL");
				 String maninfo = jsonObj.getString("MANINFO");
				 mHelper.insertOrUpdateStepData(datetime,manstep,mandeepsleep,manshallowsleep,maninfo,handinterval,dataflag);
			 }
		 } catch (Exception e) {  
			 e.printStackTrace();  
			 throw new RuntimeException(e);
		 }  
	}
	private void downloadfood(int dataflag){
		try {
			 String url = ApplicationConstant.CLOUD_SERVER_ADDRESS + "getfood.php";
			 HttpPost httpPost = new HttpPost(url);
			 List<NameValuePair> params = new ArrayList<NameValuePair>(); 
			 params.add(new BasicNameValuePair("username",softApplication.username)); 
			 params.add(new BasicNameValuePair("token", softApplication.token)); 
			 httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			 HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);  
			 String retSrc = EntityUtils.toString(httpResponse.getEntity());
			 processfood(retSrc,dataflag);
		 } catch (Exception e) {  
			e.printStackTrace();  
			throw new RuntimeException(e);
		 }
	}
	/**
	 * Same flow as processstep. FOODNAME is URL-decoded back to text, and foodnum is passed before
	 * foodname in the helper call.
	 */
	private void processfood(String strResult,int dataflag){
		try {
			 JSONObject result = new JSONObject(strResult);
			 if(!result.getString("msg").equalsIgnoreCase("OK")){
				 throw new Exception(result.getString("msg")); 
			 }
			 JSONArray jsonObjs = result.getJSONArray("data");
			 for(int i = 0; i < jsonObjs.length() ; i++){
				 JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				 String datetime = jsonObj.getString("DATETIME");
				 String foodname = URLDecoder.decode(jsonObj.getString("FOODNAME"),"UTF-8");
				 int foodnum  = jsonObj.getInt("FOODNUM");
				 int foodkcal  = jsonObj.getInt("FOODKCAL");
				 mHelper.insertOrUpdateFoodData(datetime,foodnum,foodname,foodkcal,dataflag);
			 }
		} catch (Exception e) {  
			e.printStackTrace();  
			throw new RuntimeException(e);
		}
	}
}
