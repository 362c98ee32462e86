/*
 * Five-star rating view inflated from financial_star, whose star images are set by setStarLeval.
 */
package com.allemex.P;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FinancialStar extends FrameLayout {
    private ImageView ivStar1;
    private ImageView ivStar2;
    private ImageView ivStar3;
    private ImageView ivStar4;
    private ImageView ivStar5;

    /**
     * Only this constructor inflates the layout and binds the five star views that setStarLeval
     * uses.
     */
    public FinancialStar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.financial_star, this);
        ivStar1 = (ImageView) findViewById(R.id.ivStar1);
        ivStar2 = (ImageView) findViewById(R.id.ivStar2);
        ivStar3 = (ImageView) findViewById(R.id.ivStar3);
        ivStar4 = (ImageView) findViewById(R.id.ivStar4);
        ivStar5 = (ImageView) findViewById(R.id.ivStar5);
    }

    public FinancialStar(Context context) {
        super(context);
    }

    public FinancialStar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Star n is compared with n - 0.5. An equal value gives the half image, a greater one gives
     * the orange star, and a lower one leaves the current image. For 3.5, stars one to three turn
     * orange, star four becomes half and star five is unchanged. For 3.2, stars one to three turn
     * orange and four and five are left alone, so half stars appear only on exact x.5 values.
     * leval must be non-null, since it is unboxed.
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
