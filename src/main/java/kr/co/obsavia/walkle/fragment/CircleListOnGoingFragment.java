/*
 * Fragment that inflates the shared circle-list layout into m_vRoot and then looks up its
 * ListView. initControls depends on m_vRoot being set first. No adapter or listeners are attached
 * here.
 */
package kr.co.obsavia.walkle.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import kr.co.obsavia.walkle.R;

public class CircleListOnGoingFragment extends BaseFragment{
	private ListView m_vList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		m_vRoot = (ViewGroup)inflater.inflate(R.layout.fragment_circle_list_common, container, false);
		initControls();
		initListeners();
		return m_vRoot;
	}

	@Override
	protected void initControls() {
		m_vList = (ListView)m_vRoot.findViewById(R.id.CircleListCommonFragment_ListView);
	}

	@Override
	protected void initListeners() {
		
	}
}
