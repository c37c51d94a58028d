/*
 * Shows a list of food rows, each held as a string map, with name, calories and count, and sends
 * taps on a row back to the hosting AddFoodActivity. getView fills a row and gives each tappable
 * view a listener that remembers the row's position. The listener picks an action by the id of the
 * clicked view. Delete asks for confirmation before calling the activity's deleteFood. Update
 * opens a number picker set to the current count and passes the chosen value to updateFood.
 */
package com.pelvivan.healthring.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelvivan.healthring.AddFoodActivity;
import com.pelvivan.healthring.R;
import com.pelvivan.healthring.widget.FoodNumPickerDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class FoodAdapter extends BaseAdapter{
	/**
	 * Each map must hold the LISTITEM_FOOD_NAME, _KCAL, _NUMBER and _ID keys; _ID and _NUMBER must
	 * parse as integers, or the click handlers throw NumberFormatException.
	 */
	private ArrayList<HashMap<String, String>> data;            //传入的数据源
	private AddFoodActivity mActivity;
    /**
     * Static, so every FoodAdapter shares one inflater, and each new adapter replaces it.
     */
    private static LayoutInflater inflater = null;       //LayoutInflater主要是把xml文件当成View来处理

    @Override
	public int getCount() {
        return data.size();                                //返回数据的数量
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);                    //返回传入位置的数据
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public HashMap<String, String> getItemData(int position){
		return data.get(position);
	}
	/**
	 * A recycled convertView is reused as it is; every text and listener is set again below, so a
	 * reused row never keeps the position of the row it showed before.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;                             //创建view实例
        if(convertView==null)                            
            vi = inflater.inflate(R.layout.listitem_food, null);    //填充成view的实例，即把XML文件作为view
  
   		TextView tv_listitem_food_name =(TextView) vi.findViewById(R.id.tv_listitem_food_name); 
   		TextView tv_listitem_food_kcal =(TextView) vi.findViewById(R.id.tv_listitem_food_kcal);  
   		TextView tv_listitem_food_number =(TextView) vi.findViewById(R.id.tv_listitem_food_number); 
   		
   		Button btn_listitem_food_update =(Button) vi.findViewById(R.id.btn_listitem_food_update); 
   		Button btn_listitem_food_delete =(Button) vi.findViewById(R.id.btn_listitem_food_delete); 
   		
        
		HashMap<String, String> itemmap = data.get(position);                     //获取指定位置position的数据 
		tv_listitem_food_name.setText(itemmap.get("LISTITEM_FOOD_NAME"));
		tv_listitem_food_kcal.setText(itemmap.get("LISTITEM_FOOD_KCAL"));
		tv_listitem_food_number.setText(itemmap.get("LISTITEM_FOOD_NUMBER"));
		
        //给按钮加上对应的监听器，listitemListener是本类新建的。
		tv_listitem_food_number.setOnClickListener(new listitemListener(position));
		btn_listitem_food_delete.setOnClickListener(new listitemListener(position));
		btn_listitem_food_update.setOnClickListener(new listitemListener(position));
   		return vi;
	}

	 
	/**
	 * The cast needs the context to be an AddFoodActivity; any other context throws
	 * ClassCastException here.
	 */
	public FoodAdapter(Context context, ArrayList<HashMap<String, String>> items) {
		mActivity = (AddFoodActivity) context;
        data = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	// 监听器，监听listitem上按钮的点击事件
	class listitemListener implements View.OnClickListener {
		private int position;   // 用来接收各个列表项的位置信息
		
		listitemListener(int pos) {
			position = pos;   // 将按钮所在列表项的位置信息赋给成员变量
		}

		/**
		 * The same listener class serves all three views; a view with any other id does nothing.
		 */
		@Override
		public void onClick(View v) {
			// 点击了删除食物按钮
			if (v.getId() == R.id.btn_listitem_food_delete){   
				deletefood(position);
			}else if (v.getId() == R.id.tv_listitem_food_number){
				updatefood(position);
			}else if (v.getId() == R.id.btn_listitem_food_update){
				updatefood(position);
			}
		}
	}
	
	private void deletefood(final int pos){
		// 获取指定位置的数据
		HashMap<String, String> itemmap = data.get(pos);
		// The food id is read when the dialog opens, so confirming deletes the row that was shown
		// at that moment.
		final int foodid = Integer.parseInt(itemmap.get("LISTITEM_FOOD_ID"));
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
		dialogBuilder.setTitle("删除提醒");
		dialogBuilder.setMessage("确定要删除食物“" + itemmap.get("LISTITEM_FOOD_NAME") + "”吗？");
		dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.deleteFood(foodid);
				dialog.dismiss();
			}
		});
		dialogBuilder.setNegativeButton("取消", null);
		dialogBuilder.show();		
	}
	
	/**
	 * For example, a row with count "3" opens the picker at 3; choosing 5 calls updateFood(id, 5);
	 * dismissing the picker without choosing calls nothing here.
	 */
	private void updatefood(final int pos){
		HashMap<String, String> itemmap = data.get(pos);
		final int foodid = Integer.parseInt(itemmap.get("LISTITEM_FOOD_ID"));
		int foodnum = Integer.parseInt(itemmap.get("LISTITEM_FOOD_NUMBER"));
		
		FoodNumPickerDialog foodpicker = new FoodNumPickerDialog(mActivity, new FoodNumPickerDialog.OnValueSetListener(){
			@Override
			public void onValueSet(NumberPicker view, int number) {
				mActivity.updateFood(foodid, number);
			}
		}, foodnum);
		foodpicker.show();			
	}
}
