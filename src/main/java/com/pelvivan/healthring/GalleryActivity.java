/*
 * Shows every file in the healthRing folder on external storage in a Gallery widget. Tapping a
 * file opens it in an external image viewer, and the delete button removes the selected file after
 * a confirmation. refreshGallery rebuilds the adapter from a fresh folder listing and selects the
 * last item; it runs when the views are set up and after each successful delete. The delete button
 * is enabled only while something is listed. GalleryAdapter builds a full path for each position
 * by joining the folder path with the listed file name.
 */
package com.pelvivan.healthring;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvivan.healthring.framework.BaseActivity;

import java.io.File;

public class GalleryActivity extends BaseActivity {

	private Gallery gallery;
	private GalleryAdapter gAdapter;
	private Button btn_gallery_delete;
	@Override
	public void setContentLayout() {
		isCanKeyBack = true;
		isShowExitDialog = false;
		isAllowFullScreen = false;
		isKeepScreenOn = true;
		setContentView(R.layout.activity_gallery);
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		gallery = (Gallery)findViewById(R.id.g_photo);
		Button btn_gallery_title_back = (Button) findViewById(R.id.btn_gallery_title_back);
		btn_gallery_title_back.setOnClickListener(this);
		btn_gallery_delete = (Button) findViewById(R.id.btn_gallery_delete);
		btn_gallery_delete.setOnClickListener(this);
		refreshGallery();
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only files that still exist are opened, so an entry removed from disk since the
				// last listing is ignored.
				File file = new File(gAdapter.getPath(position));
				if(file.exists()){
					Intent intent = new Intent(Intent.ACTION_VIEW); 
		            Uri mUri = Uri.fromFile(file);
		            intent.setDataAndType(mUri , "image/*");
		            startActivity(intent);
				}
			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {
		
	}

	@Override
	public void onClickEvent(View v) {
		if(v.getId() == R.id.btn_gallery_title_back){
			finish();
		}else if(v.getId() == R.id.btn_gallery_delete){
			// The path is captured before the dialog opens, so the confirmed delete acts on the
			// item that was selected when the button was pressed.
			final int si = gallery.getSelectedItemPosition();
			final String path = gAdapter.getPath(si);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("删除提醒");
			dialogBuilder.setMessage("确定要删除当前照片吗？");
			dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 File file = new File(path);
					 if(file.delete()){
						 // The duration 1 equals Toast.LENGTH_LONG.
						 Toast.makeText(GalleryActivity.this, "删除成功！", 1).show();
						 Log.i("111111111111111111111","delete ok :" + gAdapter.getCount());
						 // After a delete the adapter is rebuilt from disk rather than just losing
						 // one entry, so the selection jumps to the new last item.
						 refreshGallery();
						 Log.i("111111111111111111111","refresh :" + gAdapter.getCount());
					 }else{
						 Toast.makeText(GalleryActivity.this, "删除失败！", 1).show();
					 }
					 dialog.dismiss();
				 }
			});
			dialogBuilder.setNegativeButton("取消", null);
			dialogBuilder.show();
		}
	}
	
	public void refreshGallery(){
		 // File.list() gives no fixed order, so gallery positions follow whatever order the
		 // filesystem returns.
		 gAdapter = new GalleryAdapter(this,Environment.getExternalStorageDirectory() + "/healthRing/");
		 gallery.setAdapter(gAdapter);
		 if(gallery.getCount() > 0){
			 gallery.setSelection(gallery.getCount()- 1); 
			 btn_gallery_delete.setEnabled(true);
		 }else{
			 btn_gallery_delete.setEnabled(false);
		 }
	}
	public class GalleryAdapter extends BaseAdapter {
		private Context context;
		private String imagePath;
		/**
		 * Starts empty, so getCount is 0 and the delete button stays disabled when the folder
		 * can't be listed.
		 */
		private String[] myImages = new String[]{};
		public GalleryAdapter(Context c, String iPath) {
			context = c;
			imagePath =iPath;
			File folder = new File(imagePath);
			// list() returns null when the folder is missing; keep the empty array then
			String[] files = folder.list();
			if(files != null){
				myImages = files;
			}
		}
		public String getPath(int position){
			String result = "";
			// Positions outside the listing, such as -1 when nothing is selected, never index
			// myImages.
			if(-1<position&& position<myImages.length){
				result = imagePath+myImages[position];
			}
			return result;
		}

		@Override
		public int getCount() {
			return myImages.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself and not the file; callers use getPath to reach the file.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a new view and decodes the file at full size (sample size 1).
			// decodeFile returns null for a file it can't decode, which leaves the view blank.
			ImageView imageView = new ImageView(context);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			Bitmap bm = BitmapFactory.decodeFile(imagePath+myImages[position],options);
			imageView.setImageBitmap(bm);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return imageView;
		}

	}
}
