/*
 * Shows a video's title and introduction, taken from the "_data" string array argument once the
 * view exists. Clicks on both text views are routed to onClick.
 */
package com.alvivia.edu345.os.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvivia.edu345.os.R;

/**
 * @Description: 视频详情界面
 */
public class VideoIntroductionFragment extends BaseFragment implements View.OnClickListener{

    private TextView videoTitle;
    private TextView videoIntroduceDetail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_introduction_fragment,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initControl(view);
        addListener();
        // initData comes after initControl because it writes into the two views found there.
        initData();
    }

    private void initControl(View view) {
        videoTitle = (TextView) view.findViewById(R.id.video_title);
        videoIntroduceDetail = (TextView) view.findViewById(R.id.video_introduce_detail);
    }

    private void addListener(){
        videoTitle.setOnClickListener(this);
        videoIntroduceDetail.setOnClickListener(this);
    }

    private void initData(){
        // Index 0 is the title and index 1 the introduction. An array with fewer than two entries
        // throws ArrayIndexOutOfBoundsException, and a missing array throws NullPointerException.
        String[] params = getArguments().getStringArray("_data");
        videoTitle.setText(params[0]);
        videoIntroduceDetail.setText(params[1]);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

        }
    }
}
