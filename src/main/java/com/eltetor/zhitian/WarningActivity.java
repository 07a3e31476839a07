/*
 * Shows weather warnings of four kinds read from web pages. Each of the four buttons hides the
 * card's picture, starts a background request for its page, tints the card and plays a circular
 * reveal. When the reply arrives, getWarningContent picks a title and body out of the HTML with
 * Jsoup and writes them to the text view on the UI thread. A long press on the text spins the
 * card, clears the text and, once the spin ends, fetches another page and loads the first picture
 * found there into the card's image view. ButterKnife binds the views in onCreate, which must run
 * before any handler touches them.
 */
package com.eltetor.zhitian;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.eltetor.zhitian.util.HttpUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WarningActivity extends AppCompatActivity {

    @BindView(R.id.warning_content)
    TextView warningContentTv;
    @BindView(R.id.warning_card_layout)
    CardView warningCardView;
    @BindView(R.id.tool_bar)
    Toolbar toolbar;
    @BindView(R.id.warning_card_iv)
    ImageView warningCardIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);
        ButterKnife.bind(this);

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("天气预警");
        // Lets a long warning scroll inside the text view itself.
        warningContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        getEasterEgg();
    }
    // Long press on the content spins the card and then loads an image into it
    private void getEasterEgg () {
        warningContentTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Two full turns, 0 to 720 degrees, over 1500 ms with a bouncing ease.
                ObjectAnimator animator = ObjectAnimator.ofFloat(warningCardView, "rotation", 0f, 720f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The text stays empty after the spin until one of the buttons fills it
                        // again.
                        warningContentTv.setText("");
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The picture request starts only once the spin is over.
                        getEasterEggImage();
                        Toast.makeText(WarningActivity.this, "(๑´ڡ`๑)", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.setDuration(1500);
                animator.setInterpolator(new BounceInterpolator());
                animator.start();
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    @OnClick(R.id.warning_temp_bt)
    public void warningTemp() {
        // Hides any picture left by the long-press spin so only the warning text shows on the
        // card.
        warningCardIv.setVisibility(View.GONE);
        final String tempUrl = "http://www.nmc.cn/publish/country/warning/megatemperature.html";
        // The request runs in the background, so the text arrives later, after the card has been
        // tinted and its reveal has started.
        getWarningContent(tempUrl);
        warningCardView.setCardBackgroundColor(getResources().getColor(R.color.warning_temp));
        // Tag 0 reveals from the top-left corner.
        startCardAnimator(0);
    }

    @OnClick(R.id.warning_rain_bt)
    public void warningRain() {
        warningCardIv.setVisibility(View.GONE);
        final String rainUrl = "http://www.nmc.cn/publish/country/warning/downpour.html";
        getWarningContent(rainUrl);
        warningCardView.setCardBackgroundColor(getResources().getColor(R.color.warning_rain));
        // Tag 1 reveals from the top-right corner.
        startCardAnimator(1);
    }

    @OnClick(R.id.warning_duiliu_bt)
    public void warningDuiliu() {
        warningCardIv.setVisibility(View.GONE);
        final String duiliuUrl = "http://www.nmc.cn/publish/country/warning/strong_convection.html";
        getWarningContent(duiliuUrl);
        warningCardView.setCardBackgroundColor(getResources().getColor(R.color.warning_duiliu));
        // Tag 2 reveals from the bottom-left corner.
        startCardAnimator(2);
    }

    @OnClick(R.id.warning_sand_bt)
    public void warningSand() {
        warningCardIv.setVisibility(View.GONE);
        final String sandUrl = "http://www.nmc.cn/publish/country/warning/dust.html";
        getWarningContent(sandUrl);
        warningCardView.setCardBackgroundColor(getResources().getColor(R.color.warning_sand));
        // Tag 3 reveals from the bottom-right corner.
        startCardAnimator(3);
    }

    // Scrapes the warning title and body paragraphs from the page
    private void getWarningContent(String url) {
        HttpUtil.doGetAsyn(url, new HttpUtil.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // A null result leaves the screen as it was.
                if (result != null) {
                    Document doc = Jsoup.parse(result);
                    Element textE = doc.getElementById("text");
                    // The text is taken from an element with id "text" holding a "writing" block:
                    // its first two p are the title and body. A page without them, such as an
                    // error page, leaves the previous text in place too.
                    Element writingE = textE == null ? null : textE.getElementsByClass("writing").first();
                    if (writingE == null) {
                        return;
                    }
                    Elements ps = writingE.getElementsByTag("p");
                    if (ps.size() < 2) {
                        return;
                    }
                    final String title = ps.get(0).text();
                    final String content = ps.get(1).text();
                    // Views are changed only inside runOnUiThread, so the update works whichever
                    // thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            warningContentTv.setText("");
                            warningContentTv.setTextColor(Color.WHITE);
                            // Title and body are joined with no separator between them.
                            warningContentTv.setText(title + content);
                        }
                    });

                }
            }
        });
    }

    // Circular reveal starting from a different card corner for each warning type
    private void startCardAnimator(int tag) {
        // Each tag sets a corner as the centre and grows the radius from 0 to the card's height.
        // For example, tag 3 on a 600 by 400 px card centres at (600, 400) and ends at radius 400.
        Animator animator = null;
        // The callers pass only tags 0 to 3, one for each button.
        switch (tag) {
            case 0:
                animator = ViewAnimationUtils.createCircularReveal(warningCardView, 0, 0, 0, warningCardView.getHeight());
                animator.setInterpolator(new LinearInterpolator());
                break;
            case 1:
                animator = ViewAnimationUtils.createCircularReveal(warningCardView, warningCardView.getWidth(), 0, 0, warningCardView.getHeight());
                animator.setInterpolator(new BounceInterpolator());
                break;
            case 2:
                animator = ViewAnimationUtils.createCircularReveal(warningCardView, 0, warningCardView.getHeight(), 0, warningCardView.getHeight());
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                break;
            case 3:
                animator = ViewAnimationUtils.createCircularReveal(warningCardView, warningCardView.getWidth(), warningCardView.getHeight(), 0, warningCardView.getHeight());
                animator.setInterpolator(new OvershootInterpolator());
                break;
        }
        // All four reveals last 1200 ms.
        animator.setDuration(1200);
        animator.start();
    }

    /**
     * Fetches a fixed page and shows the first picture of its first post in the card's image view.
     */
    private void getEasterEggImage() {
        HttpUtil.doGetAsyn("http://m.mm131.com/", new HttpUtil.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                if (result != null) {
                    Document doc = Jsoup.parse(result);
                    // A page without the content element or a post, such as an error page, shows
                    // no picture.
                    Element content = doc.getElementById("content");
                    Element post = content == null ? null : content.getElementsByClass("post").first();
                    if (post == null) {
                        return;
                    }
                    Elements postTexts = post
                            .getElementsByClass("post-content post-text");
                    if (postTexts.isEmpty()) {
                        return;
                    }
                    // Only the src of an img inside the first post-text block is used.
                    final String imageUrl = postTexts.first().select("img").attr("src");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Glide refuses a screen that the user has already left.
                            if (isDestroyed()) {
                                return;
                            }
                            Glide.with(WarningActivity.this)
                                    .load(imageUrl)
                                    .into(warningCardIv);
                            // Glide loads the image in the background, so the view can become
                            // visible before the picture arrives.
                            warningCardIv.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }
}
