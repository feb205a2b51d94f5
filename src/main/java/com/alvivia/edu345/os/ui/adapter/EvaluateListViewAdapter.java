/*
 * Binds the questions of one sub-paper to the rows of an evaluation form, where each row shows the
 * question text and rebuilds its answer controls on every bind. Question type 0 gets a RadioGroup;
 * every other type gets a column of check boxes. The check listeners write into each ChoiceItem's
 * testItemCheck, so the answers live in the shared entity objects held by
 * EvaluateModeActivity.mList, not in the views. A recycled row therefore shows the saved state
 * again when it is rebuilt.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.ChoiceItem;
import com.alvivia.edu345.os.entity.TestQuestion;
import com.alvivia.edu345.os.entity.TestSubPaper;
import com.alvivia.edu345.os.ui.EvaluateModeActivity;
import com.alvivia.edu345.os.util.UI;

public class EvaluateListViewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private TestQuestion[] mList;

    /**
     * parentsNo must hold at least three indices (list entry, paper, body). For example {0, 1, 2}
     * reads mList.get(0).papers[1].testBody[2], and any index out of range throws here.
     */
    public EvaluateListViewAdapter(Context context, int[] parentsNo) {
        // 获得父级的parentNo
        TestSubPaper subPaper = EvaluateModeActivity.mList
                .get(parentsNo[0]).papers[parentsNo[1]].testBody[parentsNo[2]];
        // Holds the sub-paper's own array, so choices ticked in this list change the same
        // TestQuestion objects the activity keeps.
        mList = subPaper.answers;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList == null || mList.length == 0 ? 0 : mList.length;
    }

    @Override
    public Object getItem(int position) {
        return mList != null && mList.length != 0 ? mList[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.evaluateing_list_item, parent, false);
            viewHolder.tvQuestion = (TextView) convertView.findViewById(R.id.tv_question);
            viewHolder.divierLine = convertView.findViewById(R.id.divider_line);
            viewHolder.layoutItems = (LinearLayout) convertView.findViewById(R.id.layout_choice_item);
            // The inflated row's original layout params and divider visibility are saved once. A
            // recycled row that was restyled for a multi-choice question can then be reset for a
            // single-choice one.
            viewHolder.questionParams = viewHolder.tvQuestion.getLayoutParams();
            viewHolder.dividerVisibility = viewHolder.divierLine.getVisibility();

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TestQuestion quest = (TestQuestion) getItem(position);
        viewHolder.tvQuestion.setText((quest.testQuestionNo + "." + quest.testQuestionName));

        // A recycled row still holds the previous question's choice views, and without clearing
        // them the new choices would stack below the old ones.
        if (viewHolder.layoutItems.getChildCount() > 0) {
            viewHolder.layoutItems.removeAllViews();
        }
        //选择单选添加
        if (quest.testQuestionType == 0) {
            // Single-choice questions show only the name, and the saved params and divider
            // visibility undo any multi-choice styling left on a reused row.
            viewHolder.tvQuestion.setText((quest.testQuestionName));
            viewHolder.tvQuestion.setLayoutParams(viewHolder.questionParams);
            viewHolder.divierLine.setVisibility(viewHolder.dividerVisibility);

            // Null comes back when the question has no choices, and the row is then left with no
            // controls.
            View radioGroup = createRadio(quest.choiceItems);
            if (radioGroup != null) {
                viewHolder.layoutItems.addView(radioGroup);
            }
        }
        // 是否多选
        else {
            viewHolder.tvQuestion.setText(quest.testQuestionNo+"."+quest.testQuestionName);
            // Multi-choice rows get fresh params with a top margin of R.dimen.pad and a visible
            // divider, which the single-choice branch resets.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin=mContext.getResources().getDimensionPixelOffset(R.dimen.pad);
            viewHolder.tvQuestion.setLayoutParams(params);
            UI.showView(viewHolder.divierLine);
            createChecked(viewHolder.layoutItems, quest.choiceItems);
        }

        convertView.setTag(viewHolder);

        return convertView;
    }

    /**
     * Returns null for a null or empty choice array. Otherwise it returns a full-width group
     * holding, for each choice, a button followed by a divider view.
     */
    private View createRadio(final ChoiceItem[] mList) {
        RadioGroup rg=null;
        if(mList== null||mList.length==0){
            return rg;
        }

        rg=new RadioGroup(mContext);
        rg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        int i=0;
        for(final  ChoiceItem item:mList){
            i++;
            RadioButton btn=(RadioButton)mInflater.inflate(R.layout.item_radio,rg,false);
            btn.setText(item.testItemNo+" "+item.testItemName);
            // Buttons get IDs 1 to n within their own group, so three choices get IDs 1, 2 and 3.
            btn.setId(i);
            // The saved state is applied before the listener is attached, so restoring it does not
            // write back into the item.
            btn.setChecked(item.testItemCheck);
            btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When the group unchecks the previously selected button, this listener fires
                    // for it as well, which also clears that item's flag.
                    item.testItemCheck=isChecked;
                }
            });
           rg.addView(btn);

            View dividerView=mInflater.inflate(R.layout.evaluate_divider_line,rg,false);
            rg.addView(dividerView);
        }
        return rg;
    }

    /**
     * Adds one inflated check-box row per choice directly into the given layout. Nothing is added
     * for a null or empty array.
     */
    private void createChecked(LinearLayout mLayout, final ChoiceItem[] mList) {
       if(mList== null||mList.length==0){
           return;
       }
        for(final  ChoiceItem item:mList){
            // The row is inflated with no parent, so it takes the layout's default params when
            // added.
            View view=mInflater.inflate(R.layout.item_check,null,false);
            CheckBox btn=(CheckBox)view.findViewById(R.id.cbox_item);
            btn.setText(item.testItemNo+" "+item.testItemName);
            btn.setChecked(item.testItemCheck);
            btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.testItemCheck=isChecked;
                }
            });
            mLayout.addView(view);
        }
    }

    /**
     * Stored as the row's tag and read back when the list hands in a recycled convertView.
     */
    public class ViewHolder {
        public TextView tvQuestion;
        public LinearLayout layoutItems;
        public View divierLine;
        public ViewGroup.LayoutParams questionParams;
        public int dividerVisibility;
    }


}
