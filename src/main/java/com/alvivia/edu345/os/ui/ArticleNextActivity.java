/*
 * Finishes publishing an article that arrives as a serialized Article in the INTENT_DATA extra.
 * The user picks private or public, and a push checkbox is shown only for public. Confirm runs one
 * doAsync job. That job uploads any attachments first, then saves a new article or updates an
 * existing one, depending on the boolean INTENT_TYPE extra. The job returns a string, which goes
 * to the callback: an error goes to mHandler, and otherwise the screen finishes with RESULT_OK.
 */
package com.alvivia.edu345.os.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.resting.component.EncodingTypes;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ArticleBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.entity.FileBean;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;
import com.alvivia.edu345.os.util.file.FileUtils;
import com.alvivia.edu345.os.util.file.ImageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.entity.ContentType;

public class ArticleNextActivity extends InnerParentActivity {

    private TextView tvTitle, tvOperBtn;

    private RadioGroup mRadioGroup;

    /**
     * Container for the push checkbox; the radio listener hides it for private and shows it for
     * public.
     */
    private FrameLayout frameCbox;
    private CheckBox mCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_next);
        // Listeners are attached only after initControl has looked up the views they use.
        initControl();
        addListeners();
    }

    private void initControl() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvOperBtn = (TextView) findViewById(R.id.tv_operbtn);

        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        frameCbox = (FrameLayout) findViewById(R.id.frame_cbox);
        mCheckBox = (CheckBox) findViewById(R.id.cbox_push);

        tvTitle.setText(R.string.publish_article);
        tvOperBtn.setText(R.string.confirm);
    }

    private void addListeners() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves the container as it is, so its starting visibility comes
                // from the layout.
                switch (checkedId) {
                    case R.id.btn_private:
                        UI.hideView(frameCbox);
                        break;
                    case R.id.btn_public:
                        UI.showView(frameCbox);
                        break;
                }
            }
        });
        tvOperBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                push();
            }
        });
    }

    private void push() {
        // The string returned by the Callable is passed as result to the Callback given second.
        doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {

            @Override
            public String call() throws Exception {
                UserEntity user = PreferencesUtil.getUserEntity(ArticleNextActivity.this);
                Article article = (Article) getIntent().getSerializableExtra(INTENT_DATA);

                ArticleBiz articleBiz = new ArticleBiz(ArticleNextActivity.this);
                String errorMsg = "##";
                // Set to false only when the attachment upload result is flagged by
                // StringHelper.isError. The article is then not saved, and the upload result is
                // returned instead.
                boolean isSave=true;
                // A null or empty fileList skips the upload entirely and goes straight to saving.
                if (article.fileList != null && !article.fileList.isEmpty()) {
                    Map<String, File> mHashMap = new HashMap<String, File>();
                    Map<String, ContentType> types = new HashMap<String, ContentType>();

                    for (FileBean bean : article.fileList) {
                        String targetName = FileUtils.getFileName(bean.gres_local);
                        targetName = FileUtils.getFullName(".attachment", targetName);
                        // Each local file is written under a name built from its own file name and
                        // ".attachment"; the path in params[0] is what gets uploaded.
                        String[] params = ImageUtil.saveQualFile(bean.gres_local, targetName,
                                4194304);

                        File file = new File(params[0]);
                        // Files and content types are keyed by gres_id, so a repeated id keeps
                        // only the last bean's file and type.
                        mHashMap.put(bean.gres_id, file);
                        types.put(bean.gres_id,
                                ContentType.create(bean.gres_type, EncodingTypes.UTF8.getName()));
                    }
                    // All attachments go in one call, tied to the article's itemID.
                    String result = articleBiz.doPostFile(article.itemID, mHashMap, types);
                    if (StringHelper.isError(result)) {
                        errorMsg = result;
                        isSave=false;
                    }
                }
                if (isSave) {
                    int id = mRadioGroup.getCheckedRadioButtonId();
                    // Private sets only the CLOSE status and leaves itemPublic as received. Any
                    // other state, including no checked button (-1), counts as public and sets
                    // itemPublic from the checkbox.
                    if (id == R.id.btn_private) {
                        article.itemSta = DataTypeEnum.ArticleOpenStatus.CLOSE.getValue();
                    } else {
                        article.itemSta = DataTypeEnum.ArticleOpenStatus.OPEN.getValue();
    
                        if (mCheckBox.isChecked()) {
                            article.itemPublic = DataTypeEnum.SubmissionStatus.SUBMISS.getValue();
                        } else {
                            article.itemPublic = DataTypeEnum.SubmissionStatus.UNSUBMISS.getValue();
                        }
                    }
    
                    article.itemOwn = user.userID;
                    // A missing INTENT_TYPE extra defaults to false, which treats the article as
                    // new.
                    boolean isEdit = getIntent().getBooleanExtra(INTENT_TYPE, false);
    
                    // The first date is set to now only for a new article; the last date always.
                    if (!isEdit) {
                        article.itemFirstDate = DateUtils.getCurrentTime();
                    }
                    article.itemLastDate = DateUtils.getCurrentTime();
    
                    // The string from updArticle or saveArticle becomes the task result checked in
                    // the callback.
                    if (isEdit) {
                        errorMsg = articleBiz.updArticle(article);
                    } else {
                        errorMsg = articleBiz.saveArticle(article);
                    }
                }
                return errorMsg;
            }

        }, new Callback<String>() {

            @Override
            public void onCallback(String result) {
                // Errors go to the handler's String overload, which strips the "##" and shows
                // either a mapped code or the text. On success the caller receives RESULT_OK.
                if(StringHelper.isError(result)){
                    mHandler.sendErrorMessage(result);
                }else{
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
