// Stand-in for ShareSDK's OnekeyShare (a share service, not served by any registry): show() shares nothing
// outside; it records what would have been shared, readable through getShared(), and says so in a Toast.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnekeyShare {

    private static final List<OnekeyShare> shared = Collections.synchronizedList(new ArrayList<OnekeyShare>());

    private String platform;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        shared.add(this);
        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
    }

    /** Every share shown so far, oldest first. */
    public static List<OnekeyShare> getShared() {
        return shared;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
