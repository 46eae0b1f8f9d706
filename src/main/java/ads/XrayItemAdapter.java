/*
 * Binds a list of ad items to RecyclerView rows that show a title, a price with an optional
 * struck-through discount, an icon, a call-to-action (CTA) button and a main image.
 * onCreateViewHolder inflates either a supplied layout or one of two default layouts, and the
 * holder finds its views by tag, so any view a layout lacks is skipped or hidden during binding.
 * onBindViewHolder fills the text views directly and hands icon and image URLs to loadImages.
 * loadImages downloads them and, in its callback, either decodes a bitmap into an ImageView or
 * plays a GIF in a container. On live TV in television mode, a tap anywhere on the row goes to the
 * player control; outside live TV, only the CTA view responds, through a click handler whose
 * callback informs the player control and then the item listener.
 */
package ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.jioads.R;
import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.adinterfaces.JioAds;
import com.galsavik.jioads.util.Utility;

import app.nativead.NativeAdTracker;
import app.nativeads.GifRequest;
import app.nativeads.GifViewHolder;
import app.player.PlayerControl;
import app.timer.ClickHandler;
import app.timer.Logger;
import ads.request.CacheDownloader;

import java.math.BigDecimal;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Each position gets its own view type (see getItemViewType), so a recycled holder is only rebound
 * to a position of the same type. This pairs with the bind code, which skips downloads when the
 * icon slot already has a child or the main image already has a drawable.
 */
public final class XrayItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Items to display; the list is stored as given, not copied, so later changes to it show up in
   * getItemCount and binding.
   */
  private final List<AdData> items;
  
  private final Context context;
  
  /**
   * Layout for each row; when it is 0, onCreateViewHolder picks one of the two default layouts
   * according to liveTv instead.
   */
  private final Integer layoutResId;
  
  /**
   * Ad view passed to the click handler; the non-live CTA path throws if it is null.
   */
  private final JioAdView adInterface;
  
  /**
   * Receives the CTA URL, tracker and click. It also gates image delivery: downloaded images are
   * dropped when it is null or reports itself destroyed.
   */
  private final PlayerControl xrayActionListener;
  
  /**
   * Told of a non-live CTA click, after the player control has been given the URL and tracker.
   */
  private final XrayItemListener itemListener;
  
  /**
   * Width of the default non-live row, of the main image's layout outside live TV, and of the main
   * image's bitmap decode target.
   */
  private final Integer itemWidth;
  
  /**
   * Height of the main image's layout outside live TV and of its bitmap decode target; the default
   * row height is wrap content instead.
   */
  private final Integer itemHeight;
  
  /**
   * Switches both the default layout and how the row and CTA respond to input.
   */
  private final boolean liveTv;
  
  private final String tag;
  
  private Integer lastWidth;
  
  private Integer lastHeight;
  
  /**
   * list, context and the item listener must be non-null, and the checks throw otherwise; the
   * remaining arguments are stored as given.
   */
  public XrayItemAdapter(List<? extends AdData> list, Context context, Integer layoutResId, JioAdView adInterface, PlayerControl xrayActionListener, XrayItemListener onRecyclerViewItemListener, Integer itemWidth, Integer itemHeight, boolean liveTv) {
    Intrinsics.checkNotNullParameter(list, "list");
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(onRecyclerViewItemListener, "onRecyclerViewItemListener");
    this.items = (List)list;
    this.context = context;
    this.layoutResId = layoutResId;
    this.adInterface = adInterface;
    this.xrayActionListener = xrayActionListener;
    this.itemListener = onRecyclerViewItemListener;
    this.itemWidth = itemWidth;
    this.itemHeight = itemHeight;
    this.liveTv = liveTv;
    this.tag = "XrayItemAdapter";
    this.lastHeight = this.lastWidth = Integer.valueOf(0);
    this.lastWidth = itemWidth;
    this.lastHeight = itemHeight;
  }
  
  /**
   * Downloads every non-null request in one CacheDownloader run, keyed by the same map keys, and
   * applies each result to its request's view in the completion callback. Requests mapped to null
   * are left out of the download and ignored in the callback.
   */
  private final void loadImages(final HashMap<String, GifRequest> requests) {
    HashMap<String, String> urls = new HashMap<String, String>();
    for (String key : requests.keySet()) {
      GifRequest gifRequest = requests.get(key);
      if (gifRequest != null) {
        Intrinsics.checkNotNullExpressionValue(key, "key");
        urls.put(key, gifRequest.getCacheKey());
      } 
    } 
    Intrinsics.checkNotNull(this.context);
    JioAds.MediaType mediaType = JioAds.MediaType.IMAGE;
    // The callback matches downloaded entries back to requests by map key. A key missing from the
    // result, or an entry without data, leaves that request's view as it was, e.g. still showing
    // the placeholder.
    CacheDownloader.Callback callback = new CacheDownloader.Callback() {
        @Override
        public void onComplete(Map<String, CacheDownloader.CacheEntry> entries) {
          PlayerControl playerControl = XrayItemAdapter.this.xrayActionListener;
          // Nothing is applied once the player control is absent or destroyed, or when the
          // download reports no entries, so views are not touched after the player has gone.
          if (playerControl != null && !playerControl.isDestroyed() && entries != null) {
            for (String key : requests.keySet()) {
              GifRequest gifRequest = requests.get(key);
              if (gifRequest != null && entries.containsKey(key)) {
                CacheDownloader.CacheEntry entry = entries.get(key);
                if ((entry == null ? null : entry.getData()) != null) {
                  byte[] data = (byte[])entry.getData();
                  Intrinsics.checkNotNull(data);
                  gifRequest.setImageBytes(data);
                  byte[] bytes = gifRequest.getImageBytes();
                  // A container request (a GIF) gets a fresh GIF view that replaces everything the
                  // container held, e.g. the placeholder ImageView when the container is the main
                  // image's parent. The bytes are set before load() is called.
                  if (gifRequest.isUsesContainer()) {
                    Logger.writer.debug("isGif");
                    ViewGroup container = gifRequest.getContainer();
                    if (container != null) {
                      GifViewHolder.GifDelegate gifView = new GifViewHolder(XrayItemAdapter.this.context).getDelegate();
                      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                      container.removeAllViews();
                      container.addView((View)gifView, layoutParams);
                      container.setVisibility(View.VISIBLE);
                      Intrinsics.checkNotNull(gifView);
                      gifView.setBytes(bytes);
                      gifView.load();
                    } 
                    continue;
                  } 
                  // A bitmap request is decoded by the Utility helper using the request's width
                  // and height, e.g. 200x300 for a non-GIF icon. It is then set with FIT_XY, so it
                  // is stretched to fill the ImageView.
                  Bitmap bitmap = Utility.decodeSampledBitmapFromStream(bytes, 0, bytes.length, gifRequest.getWidth(), gifRequest.getHeight());
                  // Building the drawable with the context's resources gives it the screen's
                  // density.
                  BitmapDrawable drawable = new BitmapDrawable(XrayItemAdapter.this.context.getResources(), bitmap);
                  ImageView imageView = gifRequest.getImageView();
                  Intrinsics.checkNotNull(imageView);
                  imageView.setAdjustViewBounds(true);
                  imageView = gifRequest.getImageView();
                  Intrinsics.checkNotNull(imageView);
                  imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                  imageView = gifRequest.getImageView();
                  Intrinsics.checkNotNull(imageView);
                  imageView.setImageDrawable(drawable);
                } 
              } 
            } 
          } 
        }
      };
    (new CacheDownloader(this.context, urls, "", "", false, mediaType, callback, true, "")).start();
  }
  
  /**
   * Handles a live-TV row tap in television mode. It picks the primary URL, or the fallback when
   * the primary is null or empty, e.g. an empty primary sends the fallback. It gives the player
   * control the URL and the CTA tracker before onCtaClicked, so both are set when the click is
   * handled. With no player control, the method does nothing.
   */
  private static final void onLiveTvItemClick(AdData xrayResponseModel, XrayItemAdapter adapter, View view) {
    Intrinsics.checkNotNullParameter(xrayResponseModel, "$xrayResponseModel");
    Intrinsics.checkNotNullParameter(adapter, "this$0");
    String ctaUrl = !TextUtils.isEmpty(xrayResponseModel.getPrimaryUrl()) ? xrayResponseModel.getPrimaryUrl() : xrayResponseModel.getFallbackUrl();
    PlayerControl playerControl = adapter.xrayActionListener;
    if (playerControl != null)
      playerControl.setCtaUrl(ctaUrl); 
    playerControl = adapter.xrayActionListener;
    if (playerControl != null)
      playerControl.setCtaTracker(xrayResponseModel.getCtaTracker()); 
    playerControl = adapter.xrayActionListener;
    if (playerControl != null)
      playerControl.onCtaClicked(); 
  }
  
  /**
   * Swaps the CTA background between the focused and normal drawables as the row gains and loses
   * focus; a layout without a CTA view is left alone.
   */
  private static final void onLiveTvItemFocusChange(XrayItemViewHolder holder, View view, boolean hasFocus) {
    Intrinsics.checkNotNullParameter(holder, "$holder");
    TextView textView;
    int backgroundRes;
    if (hasFocus) {
      textView = holder.getCtaView();
      if (textView == null)
        return; 
      backgroundRes = R.drawable.xray_cta_button_focused;
    } else {
      textView = holder.getCtaView();
      if (textView == null)
        return; 
      backgroundRes = R.drawable.xray_cta_button;
    } 
    textView.setBackgroundResource(backgroundRes);
  }
  
  /**
   * Handles a non-live CTA tap and throws first if the ad view or player control is null. It runs
   * a ClickHandler with the item's primary and fallback URLs and its click tracking URL. When the
   * handler calls back, the player control must still be alive. The URL is then chosen as on live
   * TV, the tracker is set and onCtaClicked runs, and only after that is the item listener told.
   */
  private static final void onCtaClick(final XrayItemAdapter adapter, final AdData xrayResponseModel, final int position, View view) {
    Intrinsics.checkNotNullParameter(adapter, "this$0");
    Intrinsics.checkNotNullParameter(xrayResponseModel, "$xrayResponseModel");
    JioAdView jioAdView = adapter.adInterface;
    Intrinsics.checkNotNull(jioAdView);
    PlayerControl playerControl = adapter.xrayActionListener;
    Intrinsics.checkNotNull(playerControl);
    String primaryUrl = xrayResponseModel.getPrimaryUrl();
    String fallbackUrl = xrayResponseModel.getFallbackUrl();
    ClickHandler.ClickListener callback = new ClickHandler.ClickListener() {
        @Override
        public void onClick() {
          PlayerControl control = adapter.xrayActionListener;
          if (control != null && !control.isDestroyed()) {
            String ctaUrl = !TextUtils.isEmpty(xrayResponseModel.getPrimaryUrl()) ? xrayResponseModel.getPrimaryUrl() : xrayResponseModel.getFallbackUrl();
            control = adapter.xrayActionListener;
            if (control != null)
              control.setCtaUrl(ctaUrl); 
            control = adapter.xrayActionListener;
            if (control != null)
              control.setCtaTracker(xrayResponseModel.getCtaTracker()); 
            control = adapter.xrayActionListener;
            if (control != null)
              control.onCtaClicked(); 
            // position is the value captured when the row was bound, not re-read from the holder.
            XrayItemListener listener = adapter.itemListener;
            if (listener != null)
              listener.onItemClick(xrayResponseModel, position); 
          } 
        }
      };
    // The click tracking URL goes to the handler; the CTA tracker is handed to the player control
    // only inside the callback.
    String trackingUrl = xrayResponseModel.getClickTrackingUrl();
    (new ClickHandler(adapter.context, jioAdView, playerControl, "", primaryUrl, fallbackUrl, "", "", 1, false, callback, trackingUrl)).handleClick();
  }
  
  public int getItemCount() {
    return this.items.size();
  }
  
  /**
   * Ids equal positions, so an item's id changes if it moves within the list.
   */
  public long getItemId(int position) {
    return position;
  }
  
  /**
   * Returning the position gives each row a distinct view type, so RecyclerView only hands a
   * recycled holder back to that same position; onCreateViewHolder ignores the type.
   */
  public int getItemViewType(int position) {
    return position;
  }
  
  /**
   * Fills each view the holder found, in this order: title, price and discount, icon, CTA, then
   * main image. Optional parts whose data is missing are hidden. The body is wrapped so that any
   * throwable, including a checked MalformedURLException from an image URL, leaves through
   * sneakyThrow unchanged.
   */
  @SuppressLint({"ResourceAsColor"})
  public void onBindViewHolder(RecyclerView.ViewHolder holderMain, final int position) {
    try {
      Intrinsics.checkNotNullParameter(holderMain, "holderMain");
      final AdData xrayResponseModel = this.items.get(position);
      // Every holder comes from onCreateViewHolder, which only builds XrayItemViewHolder
      // instances, so the cast holds.
      final XrayItemViewHolder xrayItemViewHolder = (XrayItemViewHolder)holderMain;
      if (xrayItemViewHolder.getTitleView() != null) {
        TextView textView = xrayItemViewHolder.getTitleView();
        if (textView != null)
          textView.setMaxLines(2); 
        textView = xrayItemViewHolder.getTitleView();
        if (textView != null)
          textView.setVisibility(View.VISIBLE); 
        textView = xrayItemViewHolder.getTitleView();
        if (textView != null)
          textView.setText(xrayResponseModel.getHeadline()); 
      } 
      if (xrayItemViewHolder.getPriceView() != null) {
        TextView textView = xrayItemViewHolder.getPriceView();
        if (textView != null)
          textView.setVisibility(View.VISIBLE); 
        // The amount here comes from getAmount() as a long, so its scale is 0 and the grouped
        // integer format applies. For example, 1500 shows as "Rs. 1,500", using the default
        // locale's grouping separator.
        BigDecimal bigDecimal = BigDecimal.valueOf(xrayResponseModel.getAmount());
        Intrinsics.checkNotNullExpressionValue(bigDecimal, "valueOf(this.toLong())");
        // A positive amount is shown directly; an amount of zero or less falls through to the
        // price string in the else branch below.
        if (bigDecimal.intValue() > 0) {
          if (bigDecimal.scale() > 1) {
            textView = xrayItemViewHolder.getPriceView();
            if (textView != null) {
              String str = String.format("Rs. %.2f", bigDecimal);
              Intrinsics.checkNotNullExpressionValue(str, "format(format, *args)");
              textView.setText(str);
            } 
          } else {
            textView = xrayItemViewHolder.getPriceView();
            if (textView != null) {
              String str = String.format("Rs. %,d", bigDecimal.intValue());
              Intrinsics.checkNotNullExpressionValue(str, "format(format, *args)");
              textView.setText(str);
            } 
          } 
          // Only when the layout has a discount view: a positive discount shows the original price
          // struck through, followed by the percentage; otherwise the view is hidden.
          if (xrayItemViewHolder.getDiscountView() != null) {
            if (xrayResponseModel.getDiscount() > 0) {
              textView = xrayItemViewHolder.getDiscountView();
              if (textView != null)
                textView.setVisibility(View.VISIBLE); 
              String priceText;
              // The price string's own scale decides: any decimal digit shows as two, e.g. "1875.5"
              // as "Rs. 1875.50".
              BigDecimal priceValue = new BigDecimal(xrayResponseModel.getPrice());
              if (priceValue.scale() > 0) {
                priceText = String.format("Rs. %.2f", priceValue);
              } else {
                String price = xrayResponseModel.getPrice();
                Intrinsics.checkNotNullExpressionValue(price, "xrayResponseModel.price");
                // In this branch the price has no decimal digits, so parseInt reads it.
                priceText = String.format("Rs. %,d", Integer.parseInt(price));
              } 
              Intrinsics.checkNotNullExpressionValue(priceText, "format(format, *args)");
              // Builds text such as "Rs. 1,500 (20% Off)", where getDiscount() supplies the
              // percentage.
              Spannable spannable = new SpannableString(priceText + " (" + xrayResponseModel.getDiscount() + "% Off)");
              // For "Rs. 1,800 (25% Off)", characters 0 to 8 are struck through. The colour span
              // starts at the first "(", index 10, which the price text never contains, and runs
              // to the end.
              spannable.setSpan(new StrikethroughSpan(), 0, priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              // The two-argument getColor with a theme exists from API 23; older versions use the
              // one-argument form for the same colour.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int color = this.context.getResources().getColor(R.color.jio_xray_cta_color, null);
                spannable.setSpan(new ForegroundColorSpan(color), StringsKt.indexOf(spannable, "(", 0, false), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              } else {
                int color = this.context.getResources().getColor(R.color.jio_xray_cta_color);
                spannable.setSpan(new ForegroundColorSpan(color), StringsKt.indexOf(spannable, "(", 0, false), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              } 
              textView = xrayItemViewHolder.getDiscountView();
              if (textView != null)
                textView.setText(spannable); 
            } else {
              textView = xrayItemViewHolder.getDiscountView();
              if (textView != null)
                textView.setVisibility(View.GONE); 
            } 
          } 
        } else {
          // With no positive amount, the price string is parsed instead, e.g. "999" shows as "Rs.
          // 999" and "999.9" as "Rs. 999.90". A non-numeric string throws NumberFormatException
          // out of the bind.
          String price = xrayResponseModel.getPrice();
          Intrinsics.checkNotNullExpressionValue(price, "xrayResponseModel.price");
          bigDecimal = new BigDecimal(price);
          if (bigDecimal.scale() > 0) {
            textView = xrayItemViewHolder.getPriceView();
            if (textView != null) {
              String str = String.format("Rs. %.2f", bigDecimal);
              Intrinsics.checkNotNullExpressionValue(str, "format(format, *args)");
              textView.setText(str);
            } 
          } else {
            textView = xrayItemViewHolder.getPriceView();
            if (textView != null) {
              String str = String.format("Rs. %,d", bigDecimal.intValue());
              Intrinsics.checkNotNullExpressionValue(str, "format(format, *args)");
              textView.setText(str);
            } 
          } 
          // The discount view keeps its current visibility here but gets empty text.
          textView = xrayItemViewHolder.getDiscountView();
          if (textView != null)
            textView.setText(""); 
        } 
      } 
      // The icon layout is shown only when the item has an icon URL and the layout has an icon
      // slot; otherwise it is hidden.
      if (xrayResponseModel.getIconimage() != null && xrayItemViewHolder.getIconLayout() != null) {
        FrameLayout frameLayout1 = xrayItemViewHolder.getIconLayout();
        if (frameLayout1 != null)
          frameLayout1.setVisibility(View.VISIBLE); 
        String iconUrl = xrayResponseModel.getIconimage();
        Intrinsics.checkNotNullExpressionValue(iconUrl, "xrayResponseModel.iconimage");
        // A URL ending in ".svg", in any letter case, is shown in a WebView that loads the URL
        // itself rather than going through loadImages.
        if (StringsKt.endsWith(iconUrl, ".svg", true)) {
          WebView webView = new WebView(this.context);
          frameLayout1 = xrayItemViewHolder.getIconLayout();
          // Content goes in only while the slot is empty, so rebinding the same holder neither
          // stacks views nor reloads; the WebView created above is left unused then.
          boolean iconSlotEmpty = frameLayout1 != null && frameLayout1.getChildCount() == 0;
          if (iconSlotEmpty) {
            frameLayout1 = xrayItemViewHolder.getIconLayout();
            if (frameLayout1 != null)
              frameLayout1.addView(webView); 
            webView.loadUrl(xrayResponseModel.getIconimage());
          } 
        } else {
          ImageView imageView = new ImageView(this.context);
          imageView.setBackgroundColor(this.context.getResources().getColor(R.color.exo_white));
          FrameLayout frameLayout2 = xrayItemViewHolder.getIconLayout();
          boolean iconSlotEmpty = frameLayout2 != null && frameLayout2.getChildCount() == 0;
          if (iconSlotEmpty) {
            frameLayout2 = xrayItemViewHolder.getIconLayout();
            if (frameLayout2 != null)
              frameLayout2.addView(imageView); 
            HashMap<String, GifRequest> requests = new HashMap<String, GifRequest>();
            String str = xrayResponseModel.getIconimage();
            if (str != null)
              str = StringsKt.trim((CharSequence) str).toString(); 
            // A null, blank or whitespace-only URL skips the download and leaves the white
            // ImageView empty. The URL is built from the untrimmed string, and a malformed one
            // throws out of the bind.
            if (!TextUtils.isEmpty(str)) {
              GifRequest gifRequest;
              str = xrayResponseModel.getIconimage();
              URL url = new URL(str);
              str = url.getPath();
              String fileName = Utility.getName(str);
              Intrinsics.checkNotNull(fileName);
              fileName = fileName.toLowerCase();
              Intrinsics.checkNotNullExpressionValue(fileName, "this as java.lang.String).toLowerCase()");
              // The file name comes from the URL path, which excludes any query string. It is
              // lowercased before the ".gif" check, so an upper-case ".GIF" also matches.
              if (StringsKt.contains(fileName, ".gif", false)) {
                str = xrayResponseModel.getIconimage();
                // GIFs are requested at 400x500 and played; other icons are decoded down to about
                // 200x300. A GIF is played in a view that replaces the icon layout's children.
                gifRequest = new GifRequest(str, xrayItemViewHolder.getIconLayout(), 400, 500, true);
              } else {
                str = xrayResponseModel.getIconimage();
                gifRequest = new GifRequest(str, imageView, 200, 300, false);
              } 
              // The icon and the main image both use the key "iconByteArray", which does not clash
              // because each loadImages call gets its own map.
              requests.put("iconByteArray", gifRequest);
              loadImages(requests);
            } 
          } 
        } 
      } else {
        FrameLayout frameLayout = xrayItemViewHolder.getIconLayout();
        if (frameLayout != null)
          frameLayout.setVisibility(View.GONE); 
      } 
      if (xrayItemViewHolder.getCtaView() != null && !TextUtils.isEmpty(xrayResponseModel.getBody())) {
        TextView textView = xrayItemViewHolder.getCtaView();
        if (textView != null)
          textView.setVisibility(View.VISIBLE); 
        textView = xrayItemViewHolder.getCtaView();
        if (textView != null)
          textView.setText(xrayResponseModel.getBody()); 
        // Live-TV rows react only in television UI mode, where the whole row takes clicks and
        // focus changes restyle the CTA; in any other mode, an earlier row click listener is
        // removed.
        if (this.liveTv) {
          if (Utility.getCurrentUIModeType(this.context) == Configuration.UI_MODE_TYPE_TELEVISION) {
            xrayItemViewHolder.itemView.setOnClickListener(view -> onLiveTvItemClick(xrayResponseModel, this, view));
            xrayItemViewHolder.itemView.setOnFocusChangeListener((view, hasFocus) -> onLiveTvItemFocusChange(xrayItemViewHolder, view, hasFocus));
          } else {
            xrayItemViewHolder.itemView.setOnClickListener(null);
          } 
        } else {
          // Outside live TV, only the CTA view takes clicks, wired to onCtaClick with this item
          // and position.
          textView = xrayItemViewHolder.getCtaView();
          if (textView != null)
            textView.setOnClickListener(view -> onCtaClick(this, xrayResponseModel, position, view)); 
        } 
      } else {
        // Without a CTA view or body text, the CTA is hidden and no listener is set.
        TextView textView = xrayItemViewHolder.getCtaView();
        if (textView != null)
          textView.setVisibility(View.GONE); 
      } 
      // The main image loads only when the item has image data, the layout has an image view, and
      // that view has no drawable yet.
      if (xrayResponseModel.getImageData() != null && xrayItemViewHolder.getImageView() != null) {
        ImageView imageView = xrayItemViewHolder.getImageView();
        Drawable drawable = null;
        if (imageView != null)
          drawable = imageView.getDrawable(); 
        // The placeholder set below makes the drawable non-null, so later binds of this holder
        // skip the download; with per-position view types, that holder only comes back to this
        // item.
        if (drawable == null) {
          // Outside live TV, the image is sized to itemWidth x itemHeight, e.g. 300x200 pixels,
          // before the placeholder goes in.
          if (!this.liveTv) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.itemWidth.intValue(), this.itemHeight.intValue());
            imageView = xrayItemViewHolder.getImageView();
            if (imageView != null)
              imageView.setLayoutParams(layoutParams); 
          } 
          imageView = xrayItemViewHolder.getImageView();
          if (imageView != null)
            imageView.setImageResource(R.drawable.placeholder); 
          HashMap<String, GifRequest> requests = new HashMap<String, GifRequest>();
          String str = xrayResponseModel.getImageData();
          if (str != null)
            str = StringsKt.trim((CharSequence) str).toString(); 
          if (!TextUtils.isEmpty(str)) {
            GifRequest gifRequest;
            str = xrayResponseModel.getImageData();
            URL url = new URL(str);
            str = url.getPath();
            String fileName = Utility.getName(str);
            Intrinsics.checkNotNull(fileName);
            fileName = fileName.toLowerCase();
            Intrinsics.checkNotNullExpressionValue(fileName, "this as java.lang.String).toLowerCase()");
            if (StringsKt.contains(fileName, ".gif", false)) {
              str = xrayResponseModel.getImageData();
              imageView = xrayItemViewHolder.getImageView();
              // A GIF is played in a view that replaces the children of the image's parent.
              gifRequest = new GifRequest(str, (View)imageView.getParent(), 400, 500, true);
            } else {
              str = xrayResponseModel.getImageData();
              imageView = xrayItemViewHolder.getImageView();
              // The bitmap decode targets the adapter's item size, not the 200x300 used for icons.
              gifRequest = new GifRequest(str, imageView, this.itemWidth.intValue(), this.itemHeight.intValue(), false);
            } 
            requests.put("iconByteArray", gifRequest);
            loadImages(requests);
          } 
        } 
      } 
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    } 
  }
  
  /**
   * A non-zero layoutResId inflates that layout without attaching it to the parent. Zero picks the
   * live-TV default, or else the standard default, which is itemWidth wide, as tall as its content
   * and centred horizontally. itemWidth must be non-null on that last path because intValue() is
   * called on it.
   */
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Intrinsics.checkNotNullParameter(parent, "parent");
    Integer layoutId = this.layoutResId;
    if (layoutId == null || layoutId.intValue() != 0) {
      XrayItemViewHolder xrayItemViewHolder = null;
      View view;
      if (layoutId == null) {
        view = null;
      } else {
        view = LayoutInflater.from(parent.getContext()).inflate(layoutId.intValue(), parent, false);
      } 
      if (view != null)
        xrayItemViewHolder = new XrayItemViewHolder(view); 
      Intrinsics.checkNotNull(xrayItemViewHolder);
      return xrayItemViewHolder;
    } 
    // With layout 0 on live TV, the row keeps the layout parameters that inflation gives it.
    if (this.liveTv) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.default_xray_item_livetv, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "itemView");
      return new XrayItemViewHolder(view);
    } 
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.default_xray_item, parent, false);
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.itemWidth.intValue(), ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    if (view != null)
      view.setLayoutParams(layoutParams); 
    Intrinsics.checkNotNullExpressionValue(view, "itemView");
    return new XrayItemViewHolder(view);
  }
  
  // Rethrows checked exceptions (such as a malformed image URL) without declaring them.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as it
    // is and no value is ever returned; callers write "throw sneakyThrow(t)" so the compiler sees
    // the path end.
    throw (T)thrown;
  }
  
  /**
   * Holds a row's views, each found by a tag from the native ad tag constants. A tag the layout
   * lacks leaves that field null, and binding then skips or hides that part. A tagged view must be
   * of the matching widget type, or the cast throws.
   */
  private static final class XrayItemViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    
    private TextView priceView;
    
    private TextView ctaView;
    
    private ImageView imageView;
    
    private FrameLayout iconLayout;
    
    private TextView discountView;
    
    public final TextView getTitleView() {
      return this.titleView;
    }
    
    public final TextView getPriceView() {
      return this.priceView;
    }
    
    public final TextView getCtaView() {
      return this.ctaView;
    }
    
    public final TextView getDiscountView() {
      return this.discountView;
    }
    
    public final ImageView getImageView() {
      return this.imageView;
    }
    
    public final FrameLayout getIconLayout() {
      return this.iconLayout;
    }
    
    public XrayItemViewHolder(View view) {
      super(view);
      Intrinsics.checkNotNullParameter(view, "view");
      NativeAdTracker.NativeViewIds.ViewIdConstants viewIdConstants = NativeAdTracker.NativeViewIds.Companion.getNativeTag();
      this.titleView = (TextView)view.findViewWithTag(viewIdConstants.getTitleTag());
      this.priceView = (TextView)view.findViewWithTag(viewIdConstants.getPriceTag());
      this.ctaView = (TextView)view.findViewWithTag(viewIdConstants.getCtaTag());
      this.imageView = (ImageView)view.findViewWithTag(viewIdConstants.getImageTag());
      this.iconLayout = (FrameLayout)view.findViewWithTag(viewIdConstants.getIconTag());
      this.discountView = (TextView)view.findViewWithTag(viewIdConstants.getDiscountTag());
    }
  }
  
  /**
   * Receives the tapped item and the position it was bound at, after the player control has
   * handled the CTA.
   */
  public static interface XrayItemListener {
    void onItemClick(AdData adData, int position);
  }
}
