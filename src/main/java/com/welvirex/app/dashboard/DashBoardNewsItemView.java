/*
 * Builds one dashboard news card from a GoogleRSS item: the constructor inflates the layout, looks
 * up the child views and then fills them. Title, source name and a relative publish time are set
 * at once, while the image is loaded with Glide only when the item has an image URL, on the image
 * view's first pre-draw pass. Tapping the card opens NewsWebViewActivity with the whole item as an
 * extra.
 */
package com.welvirex.app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvirex.app.R;
import com.welvirex.app.news.NewsWebViewActivity;
import com.welvirex.app.news.models.GoogleRSS;
import com.welvirex.app.utils.Utils;

public class DashBoardNewsItemView extends FrameLayout {

  public ImageView mNewsItemImageView;
  public TextView mNewsItemTitle;
  public TextView mNewsItemtime;
  public TextView mNewsItemSource;
  private Context mContext;
  private GoogleRSS googleRSS;

  public DashBoardNewsItemView(Context context, GoogleRSS googleRSS) {
    super(context);
    // Inflation has to come before loadLayouts, because findViewById finds nothing until the
    // layout's children have been added to this view.
    inflate(context, R.layout.dashboard_news_item, this);

    mContext = context;
    this.googleRSS = googleRSS;
    loadLayouts();
    // Runs after the fields are set, since it reads googleRSS, mContext and the looked-up views.
    initialize();
  }

  private void loadLayouts() {
    mNewsItemImageView = findViewById(R.id.news_image);
    mNewsItemTitle = findViewById(R.id.news_title);
    mNewsItemSource = findViewById(R.id.news_source);
    mNewsItemtime = findViewById(R.id.news_timeago);
  }

  private void initialize() {

    // With no image URL no load is started, and the image view keeps whatever the layout gives it.
    if (googleRSS.getImageUrl() != null) {
      ViewTreeObserver observer = mNewsItemImageView.getViewTreeObserver();
      observer.addOnPreDrawListener(
          new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
              // Removing the listener first makes this run only once; left in place, it would
              // start a new Glide load on every frame.
              mNewsItemImageView
                  .getViewTreeObserver()
                  .removeOnPreDrawListener(this);
              int width =
                  mNewsItemImageView.getWidth();
              String url = googleRSS.getImageUrl();
              Resources resources = mContext.getResources();
              int margin =
                  resources.getDimensionPixelSize(R.dimen.grid_half);
              Glide
                  .with(mContext)
                  .load(url)
                  .into(mNewsItemImageView);
              // Returning true lets the current draw pass go ahead.
              return true;
            }
          });
    }
    mNewsItemTitle.setText(googleRSS.getTitle());
    mNewsItemSource.setText(googleRSS.getSource().getName());
    String timeAgo = Utils.getTimeAgo(googleRSS.getPublishedDate(), 1);
    mNewsItemtime.setText(timeAgo);
    this.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(mContext, NewsWebViewActivity.class);
        intent.putExtra(NewsWebViewActivity.NEWS_URL, googleRSS);
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
      }
    });
  }
}
