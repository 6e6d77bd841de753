/*
 * Stand-in for at.markushi:circlebutton's CircleButton, which no registry here serves: an ImageView
 * that draws a filled circle behind its image, so it shows as a round button.
 */
package at.markushi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF2E7D32);
        setScaleType(ScaleType.CENTER);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
        super.onDraw(canvas);
    }
}
