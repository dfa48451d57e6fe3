/*
 * Shows a rating dialog with three star bars (feature, mouth feel, best buys), each with a live
 * text label, and hands the chosen ratings to an EvaluationListener as score strings. The
 * constructor builds and wires everything in init, so the dialog is ready to show once created.
 * Each bar's change listener keeps the rating at one star or more and updates its label. The
 * confirm button turns each bar into a score through ratingToScore and calls onConfirm, and the
 * close icon calls onCancel; both dismiss first.
 */
package com.pelvaro.smokepay.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelvaro.smokepay.R;

public class EvaluationDialog extends Dialog {

    /**
     * Receives the outcome of both buttons and must be non-null, since the click handlers call it
     * without a check.
     */
    private final EvaluationListener listener;
    private View contentView;
    /**
     * 香烟描述
     */
    private TextView titleView;
    /**
     * 关闭按钮
     */
    private ImageView closeView;
    /**
     * 确定按钮
     */
    private Button confirmButton;
    /**
     * 香烟名字
     */
    private String title;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 产品性能显示
     */
    private RatingBar featureBar;
    /**
     * 产品性能显示
     */
    private TextView featureText;
    /**
     * 抽吸口感显示
     */
    private RatingBar mouthFeelBar;
    /**
     * 抽吸口感显示
     */
    private TextView mouthFeelText;
    /**
     * 性价比
     */
    private RatingBar bestBuysBar;
    /**
     * 性价比
     */
    private TextView bestBuysText;

    /**
     * A non-empty title replaces the title text from the layout; a null or empty title leaves the
     * layout's text in place.
     */
    public EvaluationDialog(Context context, String title, EvaluationListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.title = title;
        this.listener = listener;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_smoke_evalution, null);
        super.setContentView(contentView);
        // Outside touches are ignored, so the user leaves through the two buttons or the back key,
        // which cancels without calling the listener.
        this.setCanceledOnTouchOutside(false);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        titleView = (TextView) findViewById(R.id.tvTitle);
        closeView = (ImageView) findViewById(R.id.ivClose);

        featureBar = (RatingBar) findViewById(R.id.rbFeature);
        featureText = (TextView) findViewById(R.id.tvFeature);

        mouthFeelBar = (RatingBar) findViewById(R.id.rbMouthFeel);
        mouthFeelText = (TextView) findViewById(R.id.tvMouthFeel);

        bestBuysBar = (RatingBar) findViewById(R.id.rbBestBuys);
        bestBuysText = (TextView) findViewById(R.id.tvBestBuys);

        confirmButton = (Button) findViewById(R.id.btnConfirm);

        closeView = (ImageView) findViewById(R.id.ivClose);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // All three bar listeners follow the same pattern: zero is pushed back up to one star, and
        // whole ratings 1 to 5 pick a label from low to high, so 4 stars on this bar shows "较高". A
        // rating that is not a whole number matches no branch and leaves the label unchanged.
        bestBuysBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Setting one star reports a non-user change back into this listener with rating
                // 1, and that nested call writes the lowest label; this outer call then matches no
                // branch.
                if (rating == 0) {
                    bestBuysBar.setRating(1);
                }
                if (rating == 1) {
                    bestBuysText.setText("很低");
                } else if (rating == 2) {
                    bestBuysText.setText("较低");
                } else if (rating == 3) {
                    bestBuysText.setText("一般");
                } else if (rating == 4) {
                    bestBuysText.setText("较高");
                } else if (rating == 5) {
                    bestBuysText.setText("极高");
                }

            }
        });
        // Same pattern as the best-buys bar, with the mouth-feel labels.
        mouthFeelBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating == 0) {
                    mouthFeelBar.setRating(1);
                }
                if (rating == 1) {
                    mouthFeelText.setText("很差");
                } else if (rating == 2) {
                    mouthFeelText.setText("较差");
                } else if (rating == 3) {
                    mouthFeelText.setText("一般");
                } else if (rating == 4) {
                    mouthFeelText.setText("推荐");
                } else if (rating == 5) {
                    mouthFeelText.setText("力推");
                }
            }
        });
        // Same pattern again, with the feature labels.
        featureBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating == 0) {
                    featureBar.setRating(1);
                }
                if (rating == 1) {
                    featureText.setText("简陋");
                } else if (rating == 2) {
                    featureText.setText("较差");
                } else if (rating == 3) {
                    featureText.setText("一般");
                } else if (rating == 4) {
                    featureText.setText("精美");
                } else if (rating == 5) {
                    featureText.setText("精致");
                }
            }
        });

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 90% of the screen width, truncated to int: a 1080-pixel screen gives 972.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
        window.setAttributes(lp);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before reporting, then reads all three bars at click time; ratings 3,
                // 5 and 1 produce "6", "10" and "2".
                dismiss();
                listener.onConfirm(ratingToScore(featureBar), ratingToScore(mouthFeelBar), ratingToScore(bestBuysBar));
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
    }

    @Override
    public void show() {
        // Animations are set on the window before super.show() so they apply to this showing.
        getWindow().setWindowAnimations(R.style.dialog_my);
        super.show();
    }

    /**
     * Maps a whole star count n from 1 to 5 to the string 2n. Any other value, including 0 or a
     * fraction, falls through to "10".
     */
    private String ratingToScore(RatingBar bar) {
        if (bar.getRating() == 1) {
            return "2";
        } else if (bar.getRating() == 2) {
            return "4";
        } else if (bar.getRating() == 3) {
            return "6";
        } else if (bar.getRating() == 4) {
            return "8";
        } else if (bar.getRating() == 5) {
            return "10";
        } else {
            return "10";
        }
    }

    /**
     * Scores arrive as strings in the order feature, mouth feel, best buys.
     */
    public interface EvaluationListener {
        void onConfirm(String feature, String mouthFeeling, String bestBuys);

        void onCancel();
    }
}
