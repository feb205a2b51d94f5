/*
 * Binds a list of Question objects to list rows showing the question text, publish time, answer
 * count, an answer button and an attachment image grid. getView reuses each row's
 * QuestionViewHolder through the view tag and rebinds it from getItem on every call. The answer
 * button forwards the question id to the ResponseListener set by setOnClickResponseListener, and
 * tapping a grid image opens PhotoBrowser with that question's files. setPhoto and
 * imageLoadListener work as a pair: the target ImageView is tagged with its URL, and when an async
 * load finishes it is found again in mListView by that tag.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.FileBean;
import com.alvivia.edu345.os.entity.Question;
import com.alvivia.edu345.os.ui.PhotoBrowser;
import com.alvivia.edu345.os.ui.callback.ResponseListener;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.control.ExpandGridView;
import com.alvivia.edu345.os.ui.viewholder.QuestionViewHolder;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.ToastUtils;
import com.alvivia.edu345.os.util.UI;

import java.util.List;

/**
 * 问题列表
 */
public class QuestionListListViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Two-character prefix; the highlight in getView colours characters 0 to 2, which is exactly
     * this prefix.
     */
    static private String ANSWER = "问：";
    private List<Question> mList;
    private LayoutInflater mInflater;
    /**
     * Mode string chosen by the caller: "1" adds the highlighted prefix, and the MINE enum name
     * hides the answer button.
     */
    private String flag;
    /**
     * Used only to find ImageViews by their URL tag when an async image load completes.
     */
    private CustomListView mListView;
    private ResponseListener responseListener; //点击回答回调监听器


    public QuestionListListViewAdapter(Context context, List<Question> list, String flag, CustomListView mListView) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = list;
        this.flag = flag;
        this.mListView = mListView;
        this.mImageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list, so getView is never called in either case.
        return mList == null || mList.isEmpty() ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is empty; getView checks for null before binding.
        return mList == null || mList.isEmpty() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final QuestionViewHolder viewHolder;
        // A recycled row already carries its holder, stored by setTag at the end of getView.
        if (convertView != null) {
            viewHolder = (QuestionViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.question_list_listview_item, parent, false);
            viewHolder = new QuestionViewHolder();
            viewHolder.tvAnswerTip = (TextView) convertView.findViewById(R.id.tv_answer_tip);
            viewHolder.tvArticleTitle = (TextView) convertView.findViewById(R.id.tv_article_title);
            viewHolder.tvPublishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
            viewHolder.llResponseNumber = (LinearLayout) convertView.findViewById(R.id.ll_response_number);
            viewHolder.tvResponseNumber = (TextView) convertView.findViewById(R.id.tv_response_number);
            viewHolder.tvResponseInfo = (TextView) convertView.findViewById(R.id.tv_response_info);
            viewHolder.llToAnswer = (LinearLayout) convertView.findViewById(R.id.ll_to_answer);
            viewHolder.imgGridView = (ExpandGridView) convertView.findViewById(R.id.gv_imgs);
            viewHolder.imgSignle = (ImageView) convertView.findViewById(R.id.img_signle);
            viewHolder.frameGv = (FrameLayout) convertView.findViewById(R.id.frame_gv_imgs);
            // Attached once per inflated row. It reads the tapped cell's own holder, so it uses
            // the files of whichever question is bound to the row now.
            viewHolder.imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GridViewImageAdapter.ViewImageHolder viewHolder = (GridViewImageAdapter.ViewImageHolder) view.getTag();
                    Intent mIntent = new Intent();
                    Bundle data = new Bundle();
                    int index = 0;
                    for (FileBean file : viewHolder.list) {
                        // Each file is stored under its index as a string; three files give the
                        // keys "0", "1" and "2". "image_index" is the tapped cell's position.
                        data.putSerializable(index + "", file);
                        index++;
                    }
                    mIntent.putExtra("image_index", position);
                    mIntent.putExtra("_data", data);
                    //启动Activity
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.setClass(mContext, PhotoBrowser.class);
                    mContext.startActivity(mIntent);
                }
            });

        }

        Question article = (Question) getItem(position);
        if (article != null) {
            // The question id and acceptance status are stored on the holder so the click listener
            // reads the values for the question currently bound, not one captured when the row was
            // first inflated.
            viewHolder.questionId = article.itemID;
            viewHolder.itemIsAccept_r = article.itemIsAccept_r;
            final QuestionViewHolder holder = viewHolder;
            viewHolder.llToAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called only when one is set and the question's acceptance
                    // status equals the NO enum name. Otherwise, including when no listener is
                    // set, the was_adopted toast is shown.
                    if (responseListener != null && DataTypeEnum.EduStatus.NO.getName().equals(holder.itemIsAccept_r)) {
                        responseListener.showResponseView(holder.questionId);
                    }

                    else {
                        ToastUtils.showToast(mContext, R.string.was_adopted);
                    }

                }
            });

            // In mode "1" the text becomes ANSWER plus the body, with the first two characters
            // coloured main_color.
            if ("1".equals(flag)) {
                SpannableStringBuilder spannableStr = StringHelper.highlight(mContext, 0, 2,
                        ANSWER + article.itemBody, R.color.main_color);
                viewHolder.tvArticleTitle.setText(spannableStr);
            } else {
                viewHolder.tvArticleTitle.setText(article.itemBody);
            }

            String formateTime = DateUtils.formatToSortDate(mContext, article.itemFirstDate);
            viewHolder.tvPublishTime.setText(formateTime);
            viewHolder.tvResponseNumber.setText(article.itemTotalAnswer_r + "");
            // The response info is forced visible on every bind because rows are recycled.
            UI.showView(viewHolder.tvResponseInfo);

            boolean isMineFragment = DataTypeEnum.QuestionSearchType.MINE.getName().equals(flag) ? true : false;

            // In MINE mode the answer button is hidden and the answer-count block is aligned to
            // the parent's right edge.
            if (isMineFragment) {
                UI.hideView(viewHolder.llToAnswer);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.llResponseNumber.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                viewHolder.llResponseNumber.setLayoutParams(params);
            }

            List<FileBean> fileBeanList = article.fileBeanList;
            // With no attachments the whole grid frame is hidden. Otherwise the grid is shown, the
            // single-image view is hidden, and a new GridViewImageAdapter is set for this
            // question's files.
            if (fileBeanList == null || fileBeanList.size() == 0) {
                UI.hideView(viewHolder.frameGv);
            } else {
                UI.showView(viewHolder.frameGv);
                UI.showView(viewHolder.imgGridView);
                UI.hideView(viewHolder.imgSignle);

                GridViewImageAdapter gridAdapter = new GridViewImageAdapter(mContext,
                        fileBeanList, viewHolder.imgGridView);
                viewHolder.imgGridView.setAdapter(gridAdapter);

            }
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    public AsyncImageLoader mImageLoader;

    /**
     * The URL is tagged on the view first, so imageLoadListener can find the view later. An empty
     * URL decodes defaultPhotoRes directly. A cache hit for the URL and dirName is shown at once,
     * and a miss starts an async load that reports back through imageLoadListener.
     */
    public void setPhoto(ImageView view, String url, int defaultPhotoRes, String dirName) {
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            Bitmap bitmap;
            if (dirName.equals(".header")) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), defaultPhotoRes);
            } else {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), defaultPhotoRes);
            }
            view.setImageBitmap(bitmap);
        } else {
            Bitmap bm = mImageLoader.getBitmapFromCache(url, dirName);
            if (bm == null) {
                mImageLoader.loadImage(dirName, url, imageLoadListener);
            } else {
                view.setImageBitmap(bm);
            }
        }
    }

    /**
     * If the row has scrolled away or been retagged, findViewWithTag returns null and the result
     * is dropped. A null bitmap or an error falls back to the annex default for ".attachment" and
     * to the head default for any other directory.
     */
    AsyncImageLoader.OnImageLoadListener imageLoadListener = new AsyncImageLoader.OnImageLoadListener() {
        @Override
        public void onImageLoad(String imageUrl, Bitmap bm, String dirName) {
            View view = mListView.findViewWithTag(imageUrl);
            if (view != null) {
                ImageView iv = (ImageView) view;
                if (bm == null) {
                    if (".attachment".equals(dirName)) {
                        iv.setImageResource(R.mipmap.default_annex_image);
                    } else {
                        iv.setImageResource(R.mipmap.default_head_image);
                    }
                } else {
                    iv.setImageBitmap(bm);
                }
            }
        }

        @Override
        public void onError(String imageUrl, String dirName) {
            View view = mListView.findViewWithTag(imageUrl);
            if (view != null) {
                ImageView iv = (ImageView) view;
                if (".attachment".equals(dirName)) {
                    iv.setImageResource(R.mipmap.default_annex_image);
                } else {
                    iv.setImageResource(R.mipmap.default_head_image);
                }
            }
        }
    };


    /**
     * If the current list is null or empty, the adapter adopts the given list reference, which may
     * itself be null. Otherwise isNew clears the list first and a non-empty list is appended; for
     * example, 10 items plus 5 new with isNew false gives 15. The list view is refreshed in every
     * case.
     */
    public void changeDataSources(List<Question> list, boolean isNew) {
        if (mList == null || mList.isEmpty()) {
            mList = list;
        } else {
            if (isNew == true) {
                mList.clear();
            }
            if (list == null || list.isEmpty()) {
            } else {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    public List<Question> getAdapterData() {
        return mList;
    }

    /**
     * The listener receives the question id when the answer button is tapped on an unaccepted
     * question.
     */
    public void setOnClickResponseListener(ResponseListener listener) {
        this.responseListener = listener;
    }
}
