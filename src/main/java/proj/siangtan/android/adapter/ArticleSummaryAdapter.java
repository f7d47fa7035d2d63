/*
 * Binds article summaries to list rows, choosing one of three row styles from the article's
 * category and loading a focus image for the two ordinary styles. getView reuses inflated rows
 * through a ViewHolder kept in the row's tag. For images it checks an in-memory LRU cache before
 * starting a Downloader. The Downloader fetches on a background thread and hands the Drawable back
 * through a Handler, after which the callback caches it and shows it only if the row's ImageView
 * still carries the same URL as its tag.
 */
package proj.siangtan.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import proj.siangtan.android.R;
import proj.siangtan.android.domain.ArticleSummary;

public class ArticleSummaryAdapter extends ArrayAdapter<ArticleSummary> {
    private int resourceId;
    private LruCache<String, Drawable> imageCache;

    public ArticleSummaryAdapter(Context context, int viewItemResourceId, List<ArticleSummary> objects) {
        super(context, viewItemResourceId, objects);
        resourceId = viewItemResourceId;
        // LruCache counts each Drawable as one unit by default, so it holds at most 15 images and
        // drops the least recently used.
        int maxCache = 15;
        imageCache = new LruCache<String, Drawable>(maxCache);
    }

    /**
     * View references found once per inflated row and stored in the row's tag, so a recycled row
     * skips the findViewById lookups.
     */
    class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView source;
        public TextView publishTime;
        public LinearLayout tradeLayout;
        public TextView tradeSource;
        public TextView tradePublishTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ArticleSummary article = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.image = convertView.findViewById(R.id.article_image);
            viewHolder.title = convertView.findViewById(R.id.article_title);
            viewHolder.source = convertView.findViewById(R.id.article_source);
            viewHolder.publishTime = convertView.findViewById(R.id.article_publishTime);
            viewHolder.tradeLayout = convertView.findViewById(R.id.article_trade_layout);
            viewHolder.tradeSource = convertView.findViewById(R.id.article__trade_source);
            viewHolder.tradePublishTime = convertView.findViewById(R.id.article_trade_publishTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Every branch sets the visibility of source, publishTime and tradeLayout and the title's
        // single-line mode, because a recycled row keeps whatever the previous article set.
        if (article.getCategory().equals("biddingRoom")) {
            viewHolder.source.setVisibility(View.GONE);
            viewHolder.publishTime.setVisibility(View.GONE);
            viewHolder.tradeLayout.setVisibility(View.VISIBLE);
            // Bidding-room rows reuse the trade slots: the open time shows where the source would,
            // and the category text where the time would.
            viewHolder.title.setText(article.getRoom() + " " + article.getTitle());
            viewHolder.tradeSource.setText(article.getOpenTime());
            viewHolder.tradePublishTime.setText(article.getCategoryText());
            viewHolder.title.setSingleLine(false);
            // No image for these rows; clearing the tag keeps a pending download off this view.
            viewHolder.image.setTag(null);
            viewHolder.image.setVisibility(View.GONE);
        } else {
            viewHolder.title.setText(article.getTitle());
            if (article.getCategory().startsWith("trade") || article.getCategory().equals("company")) {
                viewHolder.source.setVisibility(View.GONE);
                viewHolder.publishTime.setVisibility(View.GONE);
                viewHolder.tradeLayout.setVisibility(View.VISIBLE);
                viewHolder.tradeSource.setText(article.getSource());
                viewHolder.tradePublishTime.setText(article.getPublishTime());
                viewHolder.title.setSingleLine();
                viewHolder.title.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                viewHolder.source.setVisibility(View.VISIBLE);
                viewHolder.publishTime.setVisibility(View.VISIBLE);
                viewHolder.tradeLayout.setVisibility(View.GONE);
                viewHolder.title.setSingleLine(false);
                viewHolder.source.setText(article.getSource());
                viewHolder.publishTime.setText(article.getPublishTime());
            }
            // The URL tag records which image this row currently wants. It is set even when the
            // URL is null or empty, so a late callback for an earlier article fails its check.
            viewHolder.image.setTag(article.getFocusImage());
            if (article.getFocusImage() != null && !article.getFocusImage().equals("")) {
                // INVISIBLE rather than GONE keeps the image's space reserved while it loads.
                viewHolder.image.setVisibility(View.INVISIBLE);
                Drawable image = imageCache.get(article.getFocusImage());
                if (image != null) {
                    viewHolder.image.setImageDrawable(image);
                    viewHolder.image.setVisibility(View.VISIBLE);
                } else {
                    final ViewHolder holder = viewHolder;
                    // Each cache miss starts its own download, so two rows showing the same
                    // uncached URL fetch it twice.
                    Downloader downloader = new Downloader(article.getFocusImage());
                    downloader.get(new ImageCallback() {
                        @Override
                        public void download(Drawable drawable) {
                            // A decode failure gives null. Nothing is cached, the image stays
                            // invisible and the next bind of this article tries again.
                            if (drawable == null) {
                                return;
                            }
                            imageCache.put(article.getFocusImage(), drawable);
                            // the view may have been recycled for another article meanwhile
                            if (article.getFocusImage().equals(holder.image.getTag())) {
                                holder.image.setImageDrawable(drawable);
                                holder.image.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            } else {
                viewHolder.image.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Clean up the image cache and the list items.
     */
    public void cleanup() {
        imageCache.evictAll();
        clear();
    }

    interface ImageCallback {
        void download(Drawable drawable);
    }

    class Downloader {
        private String imageUrl;

        public Downloader(String url) {
            imageUrl = url;
        }

        public void get(final ImageCallback callback) {
            // Created on the calling thread, which for getView is the UI thread, so handleMessage
            // and the callback run there and may update views.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    callback.download((Drawable)message.obj);
                }
            };
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // On any exception no message is sent and the callback never runs, so the
                    // row's image stays hidden.
                    try (InputStream stream = new URL(imageUrl).openStream()) {
                        // createFromStream returns null when the bytes cannot be decoded; the
                        // callback checks for that.
                        Drawable d = Drawable.createFromStream(stream, "");
                        Message message = Message.obtain();
                        message.obj = d;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }
}
