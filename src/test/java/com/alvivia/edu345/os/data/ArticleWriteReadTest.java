package com.alvivia.edu345.os.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A REST write then reads through BasicBiz: an article saved by ArticleBiz is listed and shown. */
@RunWith(RobolectricTestRunner.class)
public class ArticleWriteReadTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedArticleIsListedAndShown() {
        assertEquals("", new UserBiz(context).login("10001", "parent123"));
        Article article = new Article();
        article.itemID = StringHelper.getUUID();
        article.itemName = "Pumpkin lanterns " + article.itemID;
        article.itemBody = "We carved pumpkins together.";
        article.itemOwn = "10001";
        article.itemSta = DataTypeEnum.ArticleOpenStatus.OPEN.getValue();
        article.itemPublic = DataTypeEnum.SubmissionStatus.UNSUBMISS.getValue();
        article.itemFirstDate = DateUtils.getCurrentTime();
        article.itemLastDate = article.itemFirstDate;
        ArticleBiz biz = new ArticleBiz(context);
        assertFalse(StringHelper.isError(biz.saveArticle(article)));

        List<Article> list = biz.getArticleList("", DataTypeEnum.ArticleSearchType.ALL.getName(), article.itemName, true);
        assertEquals(1, list.size());
        assertEquals(article.itemID, list.get(0).itemID);
        assertEquals("Wang Fang", list.get(0).itemOwnName_r);

        Article detail = biz.getArticleDetail(article.itemID);
        assertEquals(article.itemName, detail.itemName);
        assertEquals(article.itemBody, detail.itemBody);
        assertEquals(0, detail.itemIsLikes_r);
    }
}
