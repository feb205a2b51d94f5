/*
 * Shows one row per KPI entity with its name, last month's score and a SeekBar for the new score,
 * keyed by the entity's dbKey. Each bar change stores the progress in mHashMap under the bar's tag
 * and moves a number label inside the row's TextMoveLayout so it sits over the thumb. getValues
 * hands that map to the caller. The label's geometry comes from screenWidth, moveStep and bottom,
 * which a pre-draw listener measures once and every row then shares. Because the map outlives row
 * recycling, getView restores each bar from it, or sets 0 when the key is unset.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.KpiEntity;
import com.alvivia.edu345.os.ui.control.TextMoveLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KpiListAdapter extends BaseAdapter {
    private List<KpiEntity> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Scores picked by the user, keyed by KpiEntity.dbKey; entries are only added or overwritten,
     * never removed.
     */
    private Map<String, Integer> mHashMap = new HashMap<>();
    private Resources mRes;
    /**
     * Measurements shared by all rows: screenWidth is the TextMoveLayout width, moveStep is a
     * tenth of it rounded up, and bottom is its bottom edge.
     */
    private int screenWidth, bottom, mColor, moveStep;

    public KpiListAdapter(Context context, List<KpiEntity> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
        mContext = context;
        mRes = context.getResources();
        mColor = mRes.getColor(R.color.main_color);
    }

    @Override
    public int getCount() {
        return mList != null && !mList.isEmpty() ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null && !mList.isEmpty() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        KpiViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new KpiViewHolder();
            convertView = mInflater.inflate(R.layout.kpi_item, parent, false);
            viewHolder.seekBar = (SeekBar) convertView.findViewById(R.id.seek_score);
            viewHolder.tvKpiName = (TextView) convertView.findViewById(R.id.tv_kpi_name);
            viewHolder.tvPrevMOnth = (TextView) convertView.findViewById(R.id.prev_month);
            viewHolder.moveLayout = (TextMoveLayout) convertView.findViewById(R.id.tv_move_text);

            // The only child of moveLayout, read back with getChildAt(0) when the bar moves.
            TextView text = new TextView(mContext);
            text.setTextColor(mColor);
            text.setTextSize(14.0f);
            text.setGravity(Gravity.RIGHT);
            text.setPadding(0, 0, 0, 0);
            viewHolder.moveLayout.addView(text);
        } else {
            viewHolder = (KpiViewHolder) convertView.getTag();
        }

        KpiViewHolder holder = viewHolder;
        ViewTreeObserver vto = viewHolder.moveLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The "2" tag marks that measurements were taken, so a layout is measured at most
                // once; the listener also removes itself after its first pre-draw. E.g. a width of
                // 500 gives moveStep = ceil(50.0) = 50.
                if (holder.moveLayout.getTag() == null) {
                    holder.moveLayout.setTag("2");
                    screenWidth = holder.moveLayout.getWidth();
                    moveStep = (int) Math.ceil(screenWidth / 10.0f);
                    bottom = holder.moveLayout.getBottom();
                }
                holder.moveLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        KpiEntity entity = (KpiEntity) getItem(position);

        viewHolder.tvKpiName.setText(entity.displayName);
        viewHolder.tvKpiName.setTag(entity.dbKey);
        viewHolder.tvPrevMOnth.setText(mRes.getString(R.string.prev_month_score, entity.value));
        // The tag is set before setProgress, so on a recycled row the listener left from the
        // earlier binding stores the progress under this row's key.
        viewHolder.seekBar.setTag(entity.dbKey);
        if (mHashMap.containsKey(entity.dbKey)) {
            viewHolder.seekBar.setProgress(mHashMap.get(entity.dbKey));
        } else {
            viewHolder.seekBar.setProgress(0);
        }

        viewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is stored, including ones from setProgress, so the map holds the
                // latest value of each bar shown.
                mHashMap.put(seekBar.getTag().toString(), progress);
                TextView text = (TextView) holder.moveLayout.getChildAt(0);
                // Each case picks the label's left and right edges from moveStep so the number
                // tracks the thumb, with small offsets for low values. With moveStep 50, progress
                // 1 spans 62 to 100, progress 2 spans 50 to 124, progress 7 spans 300 to 350, and
                // progress 10 spans 50 to screenWidth.
                if (progress == 0) {
                    text.layout(0, 0, (progress + 1) * moveStep, bottom);
                    text.setGravity(Gravity.LEFT);
                } else if (progress == 1) {
                    text.layout((moveStep + 12) * (progress), 0, (progress + 1) * moveStep, bottom);
                    text.setGravity(Gravity.LEFT);
                } else if (progress == 2) {
                    text.setGravity(Gravity.RIGHT);
                    text.layout((progress - 1) * moveStep, 0, (moveStep + 12) * progress, bottom);
                } else if (progress == 3) {
                    text.setGravity(Gravity.RIGHT);
                    text.layout((progress - 1) * moveStep, 0, (moveStep + 6) * progress, bottom);
                } else if (progress == 4 || progress == 5) {
                    text.setGravity(Gravity.RIGHT);
                    text.layout((progress - 1) * moveStep, 0, (moveStep + 3) * progress, bottom);
                } else if (progress == 10) {
                    text.layout((moveStep), 0, screenWidth, bottom);
                    text.setGravity(Gravity.RIGHT);
                } else {
                    text.setGravity(Gravity.RIGHT);
                    text.layout((progress - 1) * moveStep, 0, (moveStep) * progress, bottom);
                }

                text.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Returns the live map, not a copy; a key appears only after onProgressChanged has run for
     * that bar.
     */
    public Map<String, Integer> getValues() {
        return mHashMap;
    }

    public static class KpiViewHolder {
        public SeekBar seekBar;
        public TextMoveLayout moveLayout;
        public TextView tvKpiName;
        public TextView tvPrevMOnth;
    }
}
