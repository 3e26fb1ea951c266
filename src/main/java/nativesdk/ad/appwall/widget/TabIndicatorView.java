package nativesdk.ad.appwall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import nativesdk.ad.common.util2.SdkPreferences;

public class TabIndicatorView extends View {

	private int position;
	  private float positionOffset;
	  private boolean movingForward = true;
	  int direction=0;
	  float dragStartPosition=0;

	  Paint paint = new Paint();

	  public TabIndicatorView(Context context) {
	    super(context);
	    paint.setColor(SdkPreferences.getMarketStyle(context, "table_indicator_color"));
	  }

	  private void updateState(int position, float positionOffset, boolean movingForward) {
	    this.position = position;
	    this.positionOffset = positionOffset;
	    this.movingForward = movingForward;

	    invalidate();
	  }

	  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	    if(positionOffset == 0f)
	    {

	    	direction=0;
	    	dragStartPosition = position;
		}
	    if(direction == 0&& positionOffset != 0f)
	    {

	    	if(position+positionOffset < dragStartPosition)
	    	{
	    		direction = -1;
	    	}
	    	else
	    	{
	    		direction = 1;
	    	}
	    }
	    updateState(position, positionOffset, direction >= 0);
	  }

	  @Override
	  protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);

	    float blockSize = getMeasuredWidth()/3;

	    float segmentOffset=0, widthOffset=0;
	    int left, right;
	    if (movingForward) {
	      if (positionOffset < 0.7f) {
	        // Line the left edge of the indicator up with the correct tab
	        left = (int) (position*blockSize);
	      } else {
	        // Make the indicator "grow" into its final position once it's moved 70% of the way
	        segmentOffset = (positionOffset - 0.7f) * blockSize / 0.3f;
	        left = (int) (position*blockSize + segmentOffset);
	      }

	      right = (int) ((position + 1 + positionOffset) * blockSize);
	    } else {
	      if (positionOffset > 0.3f) {
	        // Line the right edge of the indicator up with the correct tab
	        right = (int) ((position+2) * blockSize);
	      } else {
	        // Shift the right edge within the first 30% of the way
	        widthOffset = (positionOffset - 0.3f) * blockSize / 0.3f;
	        right = (int) ((position+2)*blockSize + widthOffset);
	      }

	      left = (int) ((position + positionOffset) * blockSize);
	    }

	    canvas.drawRect(left, 0, right, getMeasuredHeight(), paint);
	  }
}
