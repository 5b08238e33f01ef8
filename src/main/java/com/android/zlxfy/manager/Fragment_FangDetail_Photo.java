/*
 * Shows the images named in the comma-separated "imgs" argument in a grid, or a no-data label when
 * there are none. The list is filled once: otherInit runs after the views are found and only while
 * the list is empty, so a retained instance whose view is rebuilt does not add the images twice.
 */
package com.android.zlxfy.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.zlxfy.R;
import com.android.zlxfy.adapter.Adapter_GridView_Pic;
import com.android.zlxfy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class Fragment_FangDetail_Photo extends Fragment{
	
	private View view;
	private GridView gridView;
	private TextView noData;
	private String imgs;
	private List<String> list = new ArrayList<String>();
	private Adapter_GridView_Pic adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is reused and detached from any earlier parent before being returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_fangdetail_photo, container, false);
		}

		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findById();
		click();
		otherInit();
	}

	private void findById() {
		gridView = (GridView) view.findViewById(R.id.gridView);
		noData = (TextView) view.findViewById(R.id.noData);
	}

	private void click() {
				
	}
	
	private void otherInit(){
		Bundle bundle = getArguments();
		// The isEmpty guard stops a second onActivityCreated on the same instance from appending
		// the same images again.
		if(bundle != null && list.isEmpty()){
			imgs = bundle.getString("imgs");
			
			// strToArray is called for the check, for the loop bound and for each element, each
			// time on the same imgs string; a null or empty string, or a split with no parts,
			// shows noData.
			if(!Utils.isEmpty(imgs) && Utils.strToArray(imgs, ",").length != 0){
				for(int i=0;i<Utils.strToArray(imgs, ",").length;i++){
					list.add(Utils.strToArray(imgs, ",")[i]);
				}
				adapter = new Adapter_GridView_Pic(getContext(), list);
				gridView.setAdapter(adapter);	
			} else {
				noData.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
