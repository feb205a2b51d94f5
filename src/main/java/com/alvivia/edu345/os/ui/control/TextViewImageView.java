/*
 * A LinearLayout row built from textview_imageview that holds a title, content text, an image, a
 * divider and a checkbox. The two-argument constructor also reads the TextViewImageView attributes
 * from XML to set the texts, colors, sizes, images, divider visibility and checkbox drawable. The
 * one-argument constructor skips these attributes. A checkbox click is passed to the registered
 * OnItemClickListener together with the current title text. The setters change the parts at run
 * time.
 */
package com.alvivia.edu345.os.ui.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;

public class TextViewImageView extends LinearLayout {
    private Context context;
    private TextView textTitle = null;
    private TextView textContent = null;
    private ImageView imageView = null;
    private View dividerLine = null;
    private CheckBox checkBox = null;
    public boolean checked = false;

    /**
     * XML attributes are not applied here, so the parts keep the layout file's defaults.
     */
    public TextViewImageView(Context context){
        super(context);
        initView(context);
    }

    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
    }

    private View initView(Context context){
        // Inflating with this as root adds the layout's views to this LinearLayout and returns
        // this. That is why the lookups on view and on this find the same children.
        View view = View.inflate(context, R.layout.textview_imageview, this);
        textTitle = (TextView) findViewById(R.id.text_title);
        textContent = (TextView) view.findViewById(R.id.text_content);
        imageView = (ImageView) view.findViewById(R.id.bg_background);
        dividerLine = view.findViewById(R.id.divider_line);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // Kept for the resource-id overloads of setTextTitle and setTextContent.
        this.context = context;

        // The listener field is read at click time, so setOnClick can be called after
        // construction.
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCheckBoxClick(v, textTitle.getText().toString());
                }
            }
        });
        return view;
    }


    public TextViewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initWidget(context, attrs);
    }

    private void initWidget(Context context, AttributeSet attrs){
        // Each numeric index below is a position in R.styleable.TextViewImageView. Colors default
        // to black.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewImageView);
        int defaultColor = context.getResources().getColor(R.color.black);
        //标题
        String strTitle = typedArray.getString(0);
        textTitle.setText(strTitle);

        // Holds a color value, not a resource id, despite the variable name.
        int resId = typedArray.getColor(2, defaultColor);
        textTitle.setTextColor(resId);

        // The pixel value is applied in px; the fallback of 14 is read in sp.
        resId = typedArray.getDimensionPixelOffset(1, 14);
        textTitle.setTextSize(typedArray.hasValue(1) ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP, resId);

        //内容
        String strContent = typedArray.getString(3);
        textContent.setText(strContent);

        resId = typedArray.getColor(5, defaultColor);
        textContent.setTextColor(resId);

        // Uses the same px-or-sp rule as the title. For example, 18px is applied as 18 px, and a
        // missing value becomes 14 sp.
        resId = typedArray.getDimensionPixelOffset(4, 14);
        textContent.setTextSize(typedArray.hasValue(4) ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP, resId);

        //背景图片
        int imageSrc = typedArray.getResourceId(6, 0);
        int imageBackground = typedArray.getResourceId(7, 0);
        imageView.setImageResource(imageSrc);
        imageView.setBackgroundResource(imageBackground);

        //是否显示线条
        boolean flag = typedArray.getBoolean(10, true);
        if(flag){
            dividerLine.setVisibility(View.VISIBLE);
        }else{
            dividerLine.setVisibility(View.GONE);
        }

        //CheckBox的选中时显示的背景
        int buttonDrawable = typedArray.getResourceId(11, 0);
        checkBox.setButtonDrawable(buttonDrawable);

        // Must come after the last read, because the array cannot be used once recycled.
        typedArray.recycle();
    }

    public interface OnItemClickListener{
        void onCheckBoxClick(View view, String title);
    }
    /**
     * Null until setOnClick is called. The click handler checks for null, so clicks before then
     * are dropped.
     */
    OnItemClickListener listener = null;

    public void setOnClick(OnItemClickListener listener){
        this.listener = listener;
    }

    public void setTextTitle(String str){
        this.textTitle.setText(str);
    }

    public void setTextTitle(int resId){
        setTextTitle(context.getString(resId));
    }

    /**
     * Takes a color value, which goes straight to setTextColor.
     */
    public void setTitleColor(int resId){
        textTitle.setTextColor(resId);
    }

    /**
     * setTextSize(float) reads the value in sp, unlike the pixel path used for XML sizes.
     */
    public void setTitleSize(int textSize){
        textTitle.setTextSize(textSize);
    }

    public void setTextContent(String str){
        this.textContent.setText(str);
    }

    public void setTextContent(int resId){
        setTextContent(context.getString(resId));
    }

    public void setContentColor(int resId){
        textContent.setTextColor(resId);
    }

    public void setContentSize(int textSize){
        textContent.setTextSize(textSize);
    }

    public void setCheckBox(boolean isChecked){
        checkBox.setChecked(isChecked);
    }

    /**
     * Sets the background, not the image source, so an image set from XML is still drawn on top.
     */
    public void setImageView(Drawable drawable){
        imageView.setBackgroundDrawable(drawable);
    }

    public void setImageView(int resId){
        imageView.setBackgroundResource(resId);
    }

}
