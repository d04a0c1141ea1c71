/*
 * Holds one painting's identifier together with its rating, view and customer-rating figures, all
 * kept as raw strings. Every field except the id starts as null and is filled in afterwards
 * through its setter; ParsingUtil builds one of these for each Paint element it reads.
 */
package com.brilavex.painteasy.data;

public class PaintData {
	
	/**
	 * Fixed at construction, with no setter; ParsingUtil only constructs these with a non-empty
	 * id.
	 */
	private String paintId = null;
	private String aveargeRating = null;
	private String totalRating = null;
	private String totalViews = null;
	private String encodedPaintData = null;
	private String customerRating = null;
	
	public PaintData( String paintId ) {
		this.paintId = paintId;
	}

	public String getPaintId() {
		return paintId;
	}

	public String getAveargeRating() {
		return aveargeRating;
	}

	public void setAveargeRating( String aveargeRating ) {
		this.aveargeRating = aveargeRating;
	}

	public String getTotalRating() {
		return totalRating;
	}

	public void setTotalRating( String totalRating ) {
		this.totalRating = totalRating;
	}

	public String getTotalViews() {
		return totalViews;
	}

	public void setTotalViews( String totalViews ) {
		this.totalViews = totalViews;
	}

	public String getEncodedPaintData() {
		return encodedPaintData;
	}

	public void setEncodedPaintData( String encodedPaintData ) {
		this.encodedPaintData = encodedPaintData;
	}

	public String getCustomerRating() {
		return customerRating;
	}

	public void setCustomerRating( String customerRating ) {
		this.customerRating = customerRating;
	}

	/**
	 * Used when lists are logged or printed; any field that was never set prints as "null".
	 */
	@Override
	public String toString() {
		return "PaintData [paintId=" + paintId + ", aveargeRating="
				+ aveargeRating + ", totalRating=" + totalRating
				+ ", totalViews=" + totalViews + ", encodedPaintData="
				+ encodedPaintData + ", customerRating=" + getCustomerRating() + "]";
	}
	
	
}
