/*
 * A list dialog in the MyDialog style, sized to 80% of the screen width. The rows come from a
 * supplied adapter if there is one, otherwise from an item array, otherwise from a string-array
 * resource. The last two are wrapped in CustomDialogAdapter together with filterItems. Clicking a
 * position listed in filterItems does nothing. Any other click dismisses the dialog and then
 * passes the click to the registered listener. The list is set up in onCreate, which Dialog runs
 * at the first show, so the listener must be set before that.
 */
package com.alvivia.edu345.os.ui.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ui.adapter.CustomDialogAdapter;
import com.alvivia.edu345.os.util.TelInfo;

public class CustomDialog extends Dialog {

    private Context mContext;

    private AdapterView.OnItemClickListener onItemClick;

    private String[] mItems;

    /**
     * Read only when neither an adapter nor an item array was given.
     */
    private int resArrayId;

    private BaseAdapter baseAdapter;

    /**
     * Positions whose clicks are ignored. They are also handed to CustomDialogAdapter when that
     * adapter is built here.
     */
    private int[] filterItems;

    public CustomDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
    }

    public CustomDialog(Context context, int resId) {
        this(context);
        resArrayId = resId;
    }

    public CustomDialog(Context context, String[] items) {
        this(context);
        mItems = items;
    }

    public  CustomDialog(Context context, BaseAdapter baseAdapter){
        this(context);
        this.baseAdapter = baseAdapter;
    }

    public  CustomDialog(Context context, BaseAdapter baseAdapter, int[] filterItems){
        this(context, baseAdapter);
        this.filterItems = filterItems;
    }

    public  CustomDialog(Context context, int resId, int[] filterItems){
        this(context, resId);
        this.filterItems = filterItems;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.dialog);

        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // 获取手机屏幕的一些属性
        TelInfo info = new TelInfo(mContext);
        int w = info.getWindowWidth();
        // For example, a width of 1080 gives 864. The cast drops any fraction.
        p.width = (int) (w * 0.8);
        getWindow().setAttributes(p); // 设置生效

        initControl();
    }

    private void initControl() {

        ListView listview = (ListView) findViewById(R.id.listview_my_dialog);

        // A supplied adapter takes priority over an item array, and an item array over a resource
        // id.
        if(baseAdapter == null){
            if (mItems == null) {
                String[] items = getContext().getResources().getStringArray(resArrayId);
                CustomDialogAdapter adapter = new CustomDialogAdapter(mContext, items, filterItems);
                listview.setAdapter(adapter);
            } else {
                CustomDialogAdapter adapter = new CustomDialogAdapter(mContext,
                        mItems, filterItems);
                listview.setAdapter(adapter);
            }
        }else{
            listview.setAdapter(baseAdapter);
        }


        // The listener is read only at this point, so one set after the first show is never
        // attached.
        if (onItemClick != null) {
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(filterItems == null){
                        // The dialog is dismissed before the listener runs.
                        dismiss();
                        onItemClick.onItemClick(parent, view,position, id);
                    }else{
                        boolean isFlag = true;
                        // The scan does not stop at a match, and duplicate positions give the same
                        // result.
                        for(int item : filterItems){
                            if(item == position){
                                isFlag = false;
                            }
                        }
                        // A filtered position consumes the click and leaves the dialog open.
                        if(isFlag){
                            dismiss();
                            onItemClick.onItemClick(parent, view, position, id);
                        }
                    }
                }
            });
        }

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClick = listener;
    }

}
