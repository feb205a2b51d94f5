/*
 * Binds a list of ArticleExperience posts to a CustomListView, one row per post showing the
 * author's avatar, identity label, name, time, body, location, like count, delete action and image
 * grid. Rows are recycled through an ArticleViewHolder stored in the view's tag. Avatars come from
 * AsyncImageLoader's cache or load in the background, and the load listener finds the target
 * ImageView again by looking up the URL tag inside the list view. Like and delete taps call the
 * server through ActivityUtils.doAsync, then either update the row and its ArticleExperience or
 * pass the error text to MyHandler, which shows it as a tip.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ExperienceBiz;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.ArticleExperience;
import com.alvivia.edu345.os.entity.FileBean;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.ExpertDetailActivity;
import com.alvivia.edu345.os.ui.PhotoBrowser;
import com.alvivia.edu345.os.ui.UserCenterActivity;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.control.ExpandGridView;
import com.alvivia.edu345.os.ui.viewholder.ArticleViewHolder;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.ScreenUtils;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

public class ArticleExperienceAdapter extends BaseAdapter {

    /**
     * Backing data. changeDataSources may swap it for the caller's list, and the delete callback
     * removes entries from it directly.
     */
    private List<ArticleExperience> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private CustomListView mListView;
    /**
     * One loader serves every row. The dirName passed with each request comes back in the
     * listener, which uses it to choose a fallback image.
     */
    public AsyncImageLoader mImageLoader;
    private Resources mRes;
    /**
     * Receives error strings from the async callbacks and shows them with UI.showTip.
     */
    public MyHandler mHandler = new MyHandler();
    /**
     * Holds an empty string when no user is stored, so the equals call in getView still has a
     * receiver.
     */
    private String mCurUserId;
    /**
     * True only when the stored user's userIsAdmin equals the AdminIdentity.YES name; admins see
     * the delete action on every row.
     */
    private boolean mIsAdmin;

    public ArticleExperienceAdapter(Context context, List<ArticleExperience> list,
            CustomListView listView) {
        mContext = context;
        mRes = context.getResources();
        UserEntity entity = PreferencesUtil.getUserEntity(context);
        mCurUserId = (entity == null) ? "" : entity.userID;
        mIsAdmin = (entity == null) ? false : DataTypeEnum.AdminIdentity.YES.getName().equals(
                entity.userIsAdmin);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
        mListView = listView;
        mImageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        if (mList == null || mList.isEmpty())
            return 0;
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mList == null || mList.isEmpty())
            return null;
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ArticleViewHolder viewHolder;
        // Recycled rows already carry their holder in the tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView != null) {
            viewHolder = (ArticleViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.article_detail_experience_listview_item,
                    parent, false);
            viewHolder = new ArticleViewHolder();
            viewHolder.headPhotoImageView = (ImageView) convertView.findViewById(R.id.img_header);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_author_name);
            viewHolder.tvDelivertTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
            viewHolder.tvExperienceContent = (TextView) convertView
                    .findViewById(R.id.tv_experience_content);
            viewHolder.tvGps = (TextView) convertView.findViewById(R.id.tv_gps);
            viewHolder.tvLikeNum = (TextView) convertView.findViewById(R.id.tv_likes_num);
            viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            viewHolder.tvIdentity = (TextView) convertView.findViewById(R.id.tv_identity);
            viewHolder.imgGridView = (ExpandGridView) convertView.findViewById(R.id.gv_imgs);
            viewHolder.imgSignle = (ImageView) convertView.findViewById(R.id.img_signle);
            viewHolder.frameGv = (FrameLayout) convertView.findViewById(R.id.frame_gv_imgs);
            viewHolder.pos = position;
            convertView.setTag(viewHolder);
        }
        // The like count and identity label are made visible on every bind, whatever the post
        // contains.
        UI.showView(viewHolder.tvLikeNum);
        UI.showView(viewHolder.tvIdentity);
        final ArticleExperience experience = mList.get(position);
        // A null entry skips all binding, and the view is returned as it is.
        if (experience != null) {
            String headUrl = StringHelper.disposeImg(experience.itemPhoto_r);
            setPhoto(viewHolder.headPhotoImageView, headUrl, R.mipmap.default_head_image,
                    ".header");

            // Experts open ExpertDetailActivity; every other type opens UserCenterActivity with
            // "_type" 1. Both receive the post owner's id as "_item_id".
            viewHolder.headPhotoImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // 专家
                    if (DataTypeEnum.Identity.EXPERT.getName().equals(experience.itemUserType_r)) {
                        intent.setClass(mContext, ExpertDetailActivity.class);
                    } else { // 家长或者老师
                        intent.putExtra("_type", 1);
                        intent.setClass(mContext, UserCenterActivity.class);
                    }
                    intent.putExtra("_item_id", experience.itemOwn);
                    mContext.startActivity(intent);
                }
            });

            // 身份
            if (DataTypeEnum.Identity.EXPERT.getName().equals(experience.itemUserType_r)) {
                viewHolder.tvIdentity.setText(R.string.expert);
            } else if (DataTypeEnum.Identity.TEACHER.getName().equals(experience.itemUserType_r)) {
                viewHolder.tvIdentity.setText(R.string.teacher);
            } else {
                // Any other user type, including null, falls back to the parents label.
                viewHolder.tvIdentity.setText(R.string.parents);
            }
            // 发表者名字
            viewHolder.tvName.setText(experience.itemOwnName_r);
            // 发表时间
            String formateTime = DateUtils.formatToSortDate(mContext, experience.itemLastDate);
            viewHolder.tvDelivertTime.setText(formateTime);
            viewHolder.tvExperienceContent.setText(experience.itemBody);

            // gps位置
            if (StringHelper.isEmpty(experience.itemGpsName)) {
                // The location is hidden when empty so that a recycled row does not keep showing a
                // previous post's place.
                UI.hideView(viewHolder.tvGps);
            } else {
                UI.showView(viewHolder.tvGps);
                viewHolder.tvGps.setText(experience.itemGpsName);
            }

            // 点赞
            viewHolder.tvLikeNum.setText(experience.itemLikesCount_r + "");
            // The id and like state are copied into the holder because the like click reads them
            // from there and toggles isLike in place.
            viewHolder.articleId = experience.itemID;
            viewHolder.isLike = experience.itemIsLike_r;
            // Only "1" shows the liked icon and colour; any other value shows the unliked style.
            if ("1".equals(viewHolder.isLike)) {
                // 图标为已赞
                UI.addDrawable(mRes, viewHolder.tvLikeNum, R.mipmap.like, DataTypeEnum.Position.LEFT);
                viewHolder.tvLikeNum.setTextColor(mRes.getColor(R.color.main_color));
            } else {
                // 图标为未赞
                UI.addDrawable(mRes, viewHolder.tvLikeNum, R.mipmap.un_like,
                        DataTypeEnum.Position.LEFT);
                viewHolder.tvLikeNum.setTextColor(mRes.getColor(R.color.content));
            }

            // Delete is offered to admins and to the post's owner.
            if (mIsAdmin || mCurUserId.equals(experience.itemOwn)) {
                UI.showView(viewHolder.tvDelete);
            } else {
                UI.hideView(viewHolder.tvDelete);
            }

            // Deleting asks for confirmation first. OK dismisses the dialog and runs delExperience
            // in the background; Cancel only dismisses.
            viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UI.simpleAlertDialog((Activity) mContext, R.string.tip, R.string.del_record,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The final null means no exception callback is given for the
                                    // delete.
                                    ActivityUtils.doAsync(mContext, R.string.nullvalue,
                                            R.string.deleting, new Callable<String>() {

                                                @Override
                                                public String call() throws Exception {
                                                    ExperienceBiz expBiz = new ExperienceBiz(
                                                            mContext);
                                                    return expBiz
                                                            .delExperience(experience.itemID);
                                                }
                                            }, new Callback<String>() {

                                                @Override
                                                public void onCallback(String result) {
                                                    // An error result leaves the list untouched and only
                                                    // shows the message.
                                                    if (StringHelper.isError(result)) {
                                                        Message msg = new Message();
                                                        msg.obj = result;
                                                        mHandler.sendMessage(msg);
                                                    } else {
                                                        // List.remove(Object) drops the first element equal
                                                        // to this post; notifyDataSetChanged then rebinds
                                                        // the visible rows.
                                                        mList.remove(experience);
                                                        ArticleExperienceAdapter.this
                                                                .notifyDataSetChanged();
                                                    }
                                                }
                                            }, null);
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null, true);

                }
            });

            viewHolder.tvLikeNum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Like toggle: the server call runs in the background with a loading message,
                    // and the row is updated only after success.
                    ActivityUtils.doAsync(mContext, R.string.nullvalue, R.string.loading_data,
                            new Callable<String>() {

                                @Override
                                public String call() throws Exception {
                                    UserBiz userBiz = new UserBiz(mContext);
                                    String result = "";
                                    // Only "0" sends likes; any other value, including "1", sends
                                    // unLikes.
                                    if ("0".equals(viewHolder.isLike)) {
                                        // 赞
                                        result = userBiz.likes(viewHolder.articleId);
                                    } else {
                                        // 取消赞
                                        result = userBiz.unLikes(viewHolder.articleId);
                                    }
                                    return result;
                                }
                            }, new Callback<String>() {

                                @Override
                                public void onCallback(String result) {
                                    if (StringHelper.isError(result)) {
                                        Message msg = new Message();
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        // The current count is parsed back from the label, which
                                        // getView filled with the integer itemLikesCount_r. For
                                        // example, with text "5" and isLike "0", the label becomes
                                        // "6" in the liked colour and isLike becomes "1".
                                        int supportNum = Integer.valueOf(viewHolder.tvLikeNum
                                                .getText().toString());
                                        if ("0".equals(viewHolder.isLike)) {
                                            viewHolder.tvLikeNum.setText(++supportNum + "");
                                            viewHolder.tvLikeNum.setTextColor(mRes
                                                    .getColor(R.color.main_color));
                                            viewHolder.isLike = "1";
                                            UI.addDrawable(mRes, viewHolder.tvLikeNum,
                                                    R.mipmap.like, DataTypeEnum.Position.LEFT);

                                        } else {
                                            viewHolder.tvLikeNum.setText(--supportNum + "");
                                            viewHolder.tvLikeNum.setTextColor(mRes
                                                    .getColor(R.color.content));
                                            viewHolder.isLike = "0";
                                            UI.addDrawable(mRes, viewHolder.tvLikeNum,
                                                    R.mipmap.un_like, DataTypeEnum.Position.LEFT);
                                        }
                                        // Writing the new state back to the model keeps it when
                                        // this row is bound again after scrolling.
                                        experience.itemIsLike_r = viewHolder.isLike;
                                        experience.itemLikesCount_r = supportNum;
                                    }
                                }
                            }, new Callback<Exception>() {

                                @Override
                                public void onCallback(Exception pCallbackValue) {
                                    // On an exception the stack trace is printed and the row stays
                                    // unchanged.
                                    pCallbackValue.printStackTrace();
                                }
                            });
                }
            });

            // gridView
            List<FileBean> fileBeanList = experience.getFileBeans();

            // A post with no files hides the whole grid frame.
            if (fileBeanList == null || fileBeanList.size() == 0) {
                UI.hideView(viewHolder.frameGv);
            } else {
                UI.showView(viewHolder.frameGv);
                UI.showView(viewHolder.imgGridView);

                // A new grid adapter is built on every bind, over this post's own file list.
                GridViewImageAdapter gridAdapter = new GridViewImageAdapter(mContext, fileBeanList,
                        viewHolder.imgGridView);
                viewHolder.imgGridView.setAdapter(gridAdapter);
                viewHolder.imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // This inner viewHolder shadows the row holder; its list is the grid
                        // item's full image list.
                        GridViewImageAdapter.ViewImageHolder viewHolder =
                                (GridViewImageAdapter.ViewImageHolder) view.getTag();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        int index = 0;
                        // Images are packed into the bundle under keys "0", "1", and so on, and
                        // "image_index" marks the one tapped. With three images, tapping the
                        // second gives keys "0" to "2" and image_index 1.
                        for (FileBean bean : viewHolder.list) {
                            bundle.putSerializable(index++ + "", bean);
                        }
                        intent.putExtra("image_index", position);
                        intent.putExtra("_data", bundle);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not
                        // an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(mContext, PhotoBrowser.class);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * The URL is set as the view's tag before loading so the listener can find this view later.
     * The default image is shown first; a cache hit replaces it at once, while a miss starts an
     * async load. An empty URL only gets the default.
     */
    public void setPhoto(ImageView view, String url, int defaultPhotoRes, String dirName) {
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(defaultPhotoRes);
        } else {
            view.setImageResource(defaultPhotoRes);
            Bitmap bm = mImageLoader.getBitmapFromCache(url, dirName);
            if (bm == null) {
                mImageLoader.loadImage(dirName, url, imageLoadListener);
            } else {
                view.setImageBitmap(bm);
            }
        }
    }

    /**
     * Receives finished loads and looks the view up by URL tag within mListView. A null result
     * means no view currently has that tag, for example because its row was rebound to another
     * URL, and the image is dropped.
     */
    AsyncImageLoader.OnImageLoadListener imageLoadListener = new AsyncImageLoader.OnImageLoadListener() {

        @Override
        public void onImageLoad(String imageUrl, Bitmap bm, String dirName) {
            View view = mListView.findViewWithTag(imageUrl);
            if (view != null) {
                ImageView iv = (ImageView) view;
                // When the bitmap is null, ".attachment" loads get the attachment placeholder and
                // all other loads get the default head image.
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
        public void onError(String imageUrl, String loadType) {
            View view = mListView.findViewWithTag(imageUrl);
            if (view != null) {
                ImageView iv = (ImageView) view;
                // Failures pick the fallback the same way, using loadType in place of dirName.
                if (".attachment".equals(loadType)) {
                    iv.setImageResource(R.mipmap.default_annex_image);
                } else {
                    iv.setImageResource(R.mipmap.default_head_image);
                }
            }
        }
    };

    /**
     * If the current list is null or empty, the incoming list itself becomes the backing list,
     * even when it is null. Otherwise a refresh clears first and then appends. For example, with
     * 10 items and 5 incoming, paging gives 15 and a refresh gives 5.
     */
    public void changeDataSources(List<ArticleExperience> list, boolean isOnRefresh) {
        if (mList == null || mList.isEmpty()) {
            mList = list;
            notifyDataSetChanged();
            return;
        }

        if (isOnRefresh) {
            mList.clear();
        }

        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
        }

        notifyDataSetChanged();
    }

    /**
     * get adapter's data
     **/
    public List<ArticleExperience> getAdapterData() {
        return mList;
    }

    /**
     * The size is half of the screen height minus two margins. For example, a height of 1920 with
     * a margin of 20 gives (1920 - 40) / 2 = 940.
     */
    public int getWidthHeight() {
        // 计算动态宽高 : 屏幕高度减去padding等属性
        int width = ScreenUtils.getScreenHeight(mContext);
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.margin);
        return (width - margin * 2) / 2;
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = (String) msg.obj;
            UI.showTip(mContext, message);
        }
    }
}
