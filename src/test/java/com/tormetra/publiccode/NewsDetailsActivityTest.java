/*
 * Opens NewsDetailsActivity with newsId "3-2" and checks that it requests /service/getnewsdetails
 * with that id. It then checks the title, the source-and-time line and the article HTML in the
 * WebView. The test waits on the last loadDataWithBaseURL call, which Robolectric's WebView shadow
 * records, because the details arrive asynchronously.
 */
package com.tormetra.publiccode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tormetra.publiccode.activity.news.NewsDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsActivityTest extends StubServerTest {

    @Test
    public void showsTheArticleOfTheGivenId() throws Exception {
        Intent intent = new Intent(context, NewsDetailsActivity.class).putExtra("newsId", "3-2");
        NewsDetailsActivity activity = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.deta_title_text);
        WebView content = activity.findViewById(R.id.webview_deta);
        CoreTestSupport.waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);

        assertEquals("3-2", server.requests("/service/getnewsdetails").get(0).param("newsid"));
        assertEquals("新闻 3-2", title.getText().toString());
        // The source and the publish time are expected to be joined by two spaces.
        assertEquals("示例日报  2024-05-01 08:00", ((TextView) activity.findViewById(R.id.deta_thim_tv)).getText().toString());
        // The body HTML is expected to reach the WebView unchanged, as the data argument of
        // loadDataWithBaseURL.
        assertEquals("<p>新闻 3-2 的正文。</p><p><img src='http://static.cdn.example/news/3/2-1.jpg'></p>",
                shadowOf(content).getLastLoadDataWithBaseURL().data);
    }
}
