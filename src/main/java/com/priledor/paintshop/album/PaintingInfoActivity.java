/*
 * Displays the view count, vote count, average rating and customer rating for one painting, read
 * from the static paintData field. A caller must set paintData before starting the activity; if it
 * is null, onCreate finishes without loading a layout. Ratings go to two RatingBars as floats and
 * to two TextViews as "(x/5)" text. The close button finishes the activity.
 */
package com.priledor.paintshop.album;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.utils.Logger;
import com.common.utils.StringUtils;
import com.priledor.paintshop.BasicActivity;
import com.priledor.paintshop.R;
import com.brilavex.painteasy.data.PaintData;

public class PaintingInfoActivity extends BasicActivity implements View.OnClickListener{
	
	/**
	 * Static, so it outlives the activity and keeps whichever painting was set last.
	 */
	public static PaintData paintData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(paintData == null){
			Logger.log("paintData is null in PaintingInfoActivity");
			finish();
		} else {
			
			setContentView(R.layout.paint_info);
			
			findViewById(R.id.closeBtn).setOnClickListener(this);
			
			setTextViewValues();
			setRatingValues();
			
		}
	}
	
	private void setRatingValues(){
		
		final RatingBar overAllRating = (RatingBar) findViewById(R.id.overallRatingBar);
		
		// Each view lookup is null-checked, so a layout without that view just skips the value.
		if(overAllRating != null){
			
			String aveargeRating = paintData.getAveargeRating();
			
			// The average rating arrives as a string and is parsed to a float for the bar.
			final float completedRating = StringUtils.getFloat(aveargeRating);
			overAllRating.setRating(completedRating);
		}
		
		final RatingBar customerRating = (RatingBar) findViewById(R.id.customerRatingBar);
		
		if(customerRating != null){
			
			String customerRatingStr = paintData.getCustomerRating();

			final float completedRating = StringUtils.getFloat(customerRatingStr);
			customerRating.setRating(completedRating);
		}
	}
	
	private void setTextViewValues(){
		
		final TextView totalView = (TextView) findViewById(R.id.totalView);
		
		if(totalView != null){
			totalView.setText(String.valueOf(paintData.getTotalViews()) 
					+ " " + getString(R.string.views));
		}
		
		final TextView totalRating = (TextView) findViewById(R.id.totalRating);
		
		if(totalRating != null){
			totalRating.setText(String.valueOf(paintData.getTotalRating()) 
					+ " " + getString(R.string.votes));
		}
		
		// A null result from the formatter leaves the label's layout text in place.
		String formattedAvg = StringUtils.getFormattedDecimal(paintData.getAveargeRating(), true);
		
		final TextView overallRating = (TextView) findViewById(R.id.overallRating);
		
		if(overallRating != null && formattedAvg != null){
			overallRating.setText("(" + formattedAvg + "/5)");
		}

		// The variable is reused for the customer rating, with the same null rule.
		formattedAvg = StringUtils.getFormattedDecimal(paintData.getCustomerRating(), true);
		
		final TextView customerRating = (TextView) findViewById(R.id.customerRating);
		
		if(customerRating != null && formattedAvg != null){
			customerRating.setText("(" + formattedAvg + "/5)");
		}
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.closeBtn:
			finish();
			break;

		default:
			break;
		}
	}

}
