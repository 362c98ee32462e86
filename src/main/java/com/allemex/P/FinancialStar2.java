/*
 * Same five-star rating logic as FinancialStar, but inflated from the financial_star_2 layout, so
 * only the look of the stars can differ.
 */
package com.allemex.P;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FinancialStar2 extends FrameLayout {
    private ImageView ivStar1;
    private ImageView ivStar2;
    private ImageView ivStar3;
    private ImageView ivStar4;
    private ImageView ivStar5;

    /**
     * The five star views exist only when this constructor runs; the other two constructors leave
     * them null.
     */
    public FinancialStar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.financial_star_2, this);
        ivStar1 = (ImageView) findViewById(R.id.ivStar1);
        ivStar2 = (ImageView) findViewById(R.id.ivStar2);
        ivStar3 = (ImageView) findViewById(R.id.ivStar3);
        ivStar4 = (ImageView) findViewById(R.id.ivStar4);
        ivStar5 = (ImageView) findViewById(R.id.ivStar5);
    }

    public FinancialStar2(Context context) {
        super(context);
    }

    public FinancialStar2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each star's threshold is its position minus 0.5. A value exactly on the threshold shows
     * starhalfgray, a higher value shows starorange, and a lower one changes nothing. For 4.5,
     * stars one to four fill and star five is half-filled; for 2.0, only stars one and two fill.
     * The Double is unboxed, so null is not accepted.
     */
    public void setStarLeval(Double leval) {
        if (leval == 0.5) {
            ivStar1.setImageResource(R.drawable.starhalfgray);
        } else if (leval > 0.5) {
            ivStar1.setImageResource(R.drawable.starorange);
        }

        if (leval == 1.5) {
            ivStar2.setImageResource(R.drawable.starhalfgray);
        } else if (leval > 1.5) {
            ivStar2.setImageResource(R.drawable.starorange);
        }

        if (leval == 2.5) {
            ivStar3.setImageResource(R.drawable.starhalfgray);
        } else if (leval > 2.5) {
            ivStar3.setImageResource(R.drawable.starorange);
        }

        if (leval == 3.5) {
            ivStar4.setImageResource(R.drawable.starhalfgray);
        } else if (leval > 3.5) {
            ivStar4.setImageResource(R.drawable.starorange);
        }

        if (leval == 4.5) {
            ivStar5.setImageResource(R.drawable.starhalfgray);
        } else if (leval > 4.5) {
            ivStar5.setImageResource(R.drawable.starorange);
        }
    }
}
